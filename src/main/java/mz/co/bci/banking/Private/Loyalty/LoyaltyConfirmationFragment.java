/*
 * Confirms a loyalty biometry enable or disable operation, using the request and the server's
 * simulation result passed in the launching intent. onResume picks one of three confirmation modes
 * from the simulation's credentials. If the second credential has type "3" or "4", a token must be
 * authorised first. If the first credential has type "1", a PIN pad is shown. Otherwise a single
 * confirm button is shown. Confirm clicks either post the typed token to the authorisation
 * endpoint or post the execution request, and a successful authorisation then shows the PIN pad or
 * executes at once. Execution results open the done screen, while failures and error responses go
 * through ErrorHandler and then onRequestBiometryExecutionError, all over one SpiceManager that
 * lives from onCreate to onDestroy.
 */
package mz.co.bci.banking.Private.Loyalty;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.controller.ErrorStatus;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.RequestObjects.RequestActiveBiometry;
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseBiometryExecution;
import mz.co.bci.jsonparser.Responseobjs.ResponseBiometrySimulation;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.PinMenu;

public class LoyaltyConfirmationFragment extends SessionActivity {
    protected String tag = "LoyaltyConfirmationFragment";
    /**
     * One request manager shared by every call on this screen; it is started in onCreate and is
     * stopped in onDestroy only when it reports being started.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    /**
     * Simulation result read from the intent; its first and second credentials decide the
     * confirmation mode, its operation id is copied into every outgoing request, and getNewOTP
     * rewrites its second credential's type.
     */
    private ResponseBiometrySimulation responseBiometrySimulation;
    /**
     * Request read from the intent and changed in place: its filled credential and operation id
     * are set before it is posted as the execution or new-token body, and it is forwarded to the
     * done screen.
     */
    private RequestActiveBiometry requestActiveBiometry;
    private LinearLayout smsConfirmationLayout;
    private EditText smsTokenEt;
    private Button newSmsTokenBtn;
    private Button newEmailTokenBtn;
    private PinMenu pinMenu;
    /**
     * True while a token still has to be authorised; the shared confirm handler checks it on each
     * click, and a successful authorisation sets it back to false.
     */
    private boolean isOperAuth = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "LoyaltyConfirmationFragment onCreate");

        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        setContentView(R.layout.fragment_loyalty_confirmation);
        spiceManager.start(this);
        // Re-attaches the execution listener to a matching request still pending in the service,
        // so a result that arrives after the activity is recreated is still delivered to
        // onRequestBiometryExecutionComplete.
        spiceManager.addListenerIfPending(ResponseBiometryExecution.class, null, new LoyaltyExecutionRequestListener());
    }

    @Override
    public void onResume() {
        Log.d(tag, "LoyaltyConfirmationFragment onResume");
        super.onResume();
        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.loyalty_operations_title), null);

        // Both extras are read on every resume, so the fields are reassigned from the intent each
        // time the screen returns to the foreground, before the mode is chosen below.
        requestActiveBiometry = (RequestActiveBiometry) getIntent().getSerializableExtra(ActivitiesWorkFlow.LOYALTY_REQUEST_TAG);
        responseBiometrySimulation = (ResponseBiometrySimulation) getIntent().getSerializableExtra(ActivitiesWorkFlow.LOYALTY_CONFIRMATION_TAG);
        smsConfirmationLayout = (LinearLayout) findViewById(R.id.sms_confirmation_layout);

        formatTopMenu();

        // Token mode is chosen only while pinMenu is null, so once a successful authorisation has
        // switched to the PIN pad, a later resume takes the PIN branch instead. Example: second
        // credential type "4" with first credential type "1" shows the token layout first and the
        // PIN pad after authorisation.
        if (pinMenu == null && responseBiometrySimulation != null && responseBiometrySimulation.getReqCred2() != null && responseBiometrySimulation.getReqCred2().getType() != null
                && (responseBiometrySimulation.getReqCred2().getType().equals("3") || responseBiometrySimulation.getReqCred2().getType().equals("4"))) {
            isOperAuth = true;
            formatReqCred2();

            if (smsConfirmationLayout != null) {
                Button smsCofirmationBtn = smsConfirmationLayout.findViewById(R.id.confirmButton);
                initButtonConfirmEvent(smsCofirmationBtn);
            }

            // For type "4" the new-SMS container is hidden, leaving only the other resend controls
            // in the token layout.
            if (responseBiometrySimulation.getReqCred2().getType().equals("4")) {
                ((LinearLayout) findViewById(R.id.new_sms_container)).setVisibility(View.GONE);
            }
        } else if (responseBiometrySimulation != null && responseBiometrySimulation.getReqCred() != null && responseBiometrySimulation.getReqCred().getType() != null
                && responseBiometrySimulation.getReqCred().getType().equals("1")) {
            // PIN mode: the PinMenu is built from the first credential's value, and the PIN
            // entered there is read later by getVoucherPurchaseExecution.
            LinearLayout pinLayout = findViewById(R.id.pin_confirmation_layout);
            pinLayout.setVisibility(View.VISIBLE);
            pinMenu = new PinMenu(this);
            pinMenu.formatMenu(responseBiometrySimulation.getReqCred().getVal());
            initButtonConfirmEvent(pinLayout.findViewById(R.id.buttonConfirm));
        } else {
            // Fallback when neither credential asks for input: a single visible button sends the
            // execution request directly.
            Button cofirmButton = findViewById(R.id.singleButtonConfirm);
            cofirmButton.setVisibility(View.VISIBLE);
            initButtonConfirmEvent(cofirmButton);
        }

        // When this layout is absent, smsTokenEt keeps the field bound in formatReqCred2, and it
        // stays null in the PIN and single-button modes unless this layout supplies one.
        LinearLayout smsMenuLayout = findViewById(R.id.smsMenuLayout);

        if (smsMenuLayout != null) {
            smsTokenEt = smsMenuLayout.findViewById(R.id.sms_token_et);
        }

        readSMS(smsTokenEt);
    }


    /**
     * One handler serves all three confirm buttons and chooses its action at click time from
     * isOperAuth, so after authorisation the same button leads to execution. In token mode, an
     * empty or missing token field shows an error dialog and nothing is sent.
     */
    private void initButtonConfirmEvent(Button confirmButton) {
        confirmButton.setOnClickListener(confrimView -> {

            if (!isOperAuth) {
                getVoucherPurchaseExecution(responseBiometrySimulation);
            } else {
                if (smsTokenEt != null && !smsTokenEt.getText().toString().isEmpty()) {
                    getOperAuth();
                } else {
                    CustomDialogFragment smsEmptyError = new CustomDialogFragment(getResources().getString(R.string.error), getResources().getString(R.string.rsa_error_empty_token));
                    smsEmptyError.show(getSupportFragmentManager(), "error");
                }
            }
        });
    }

    /**
     * Highlights only the second step indicator and clears the other two, marking this as the
     * middle step; the done screen highlights the third.
     */
    private void formatTopMenu() {
        TextView firstIndicator = findViewById(R.id.firstIndicator);
        firstIndicator.setBackgroundDrawable(null);

        TextView secondIndicator = findViewById(R.id.secondIndicator);
        secondIndicator.setBackgroundDrawable(getDrawable(R.drawable.shape_rounded_corners));

        TextView thirdIndicator = findViewById(R.id.thirdIndicator);
        thirdIndicator.setBackgroundDrawable(null);
    }

    /**
     * The filled credential takes the first credential's type and key, plus the entered PIN, which
     * is null when no PIN pad exists. It stays null when the first credential, its type or its key
     * is missing. Nothing is sent when the simulation is null.
     */
    private void getVoucherPurchaseExecution(ResponseBiometrySimulation responseBiometrySimulation) {
        if (responseBiometrySimulation != null) {

            FilledCredential filledCredential = null;
            if (responseBiometrySimulation.getReqCred() != null && responseBiometrySimulation.getReqCred().getType() != null && responseBiometrySimulation.getReqCred().getKey() != null) {
                String type = responseBiometrySimulation.getReqCred().getType();
                String key = responseBiometrySimulation.getReqCred().getKey();
                String val = pinMenu != null ? pinMenu.getPin() : null;
                filledCredential = new FilledCredential(type, key, val);
            }

            // This always overwrites the filled credential, including one set earlier by
            // getNewOTP, and may set it to null.
            requestActiveBiometry.setFilledCred(filledCredential);
            requestActiveBiometry.setOprId(responseBiometrySimulation.getOprId());

            BasePostSpiceRequest request = new BasePostSpiceRequest<>(ResponseBiometryExecution.class, requestActiveBiometry, getSupportFragmentManager(),
                    "json/priv/biometry/enable/disable");

            // Clearing the retry policy keeps a failed execution post from being sent again
            // automatically.
            request.setRetryPolicy(null);
            spiceManager.execute(request, new LoyaltyConfirmationFragment.LoyaltyExecutionRequestListener());
        }
    }

    /**
     * Opens the done screen with the result only when the response carries no type; a response
     * with a type goes to the error handler. The PIN is cleared after every response, so another
     * attempt needs a fresh entry. Without a PIN menu, a null response opens the done screen with
     * the request alone.
     */
    public void onRequestBiometryExecutionComplete(ResponseBiometryExecution responseBiometryExecution) {
        if (responseBiometryExecution != null && responseBiometryExecution.getType() == null) {
            initDoneFragment(responseBiometryExecution);
        } else if (responseBiometryExecution != null) {
            onRequestBiometryExecutionError(ErrorHandler.handlePrivateError(responseBiometryExecution, this));
        }

        if (pinMenu != null) {
            pinMenu.clearPin();
        } else if (responseBiometryExecution == null) {
            Intent intent = new Intent(this, LoyaltyDoneFragment.class);
            intent.putExtra(ActivitiesWorkFlow.LOYALTY_REQUEST_TAG, requestActiveBiometry);
            startActivity(intent);
        }
    }

    /**
     * Before opening the done screen with both the response and the request, it stores "S" under
     * "alreadyAskedForLoyalty" in the "bbox" preferences; the done screen writes a separate
     * boolean key.
     */
    private void initDoneFragment(ResponseBiometryExecution responseBiometryExecution) {
        Intent intent = new Intent(this, LoyaltyDoneFragment.class);
        intent.putExtra(ActivitiesWorkFlow.LOYALTY_CONFIRMATION_TAG, responseBiometryExecution);
        intent.putExtra(ActivitiesWorkFlow.LOYALTY_REQUEST_TAG, requestActiveBiometry);

        SharedPreferences mPrefs = getSharedPreferences("bbox", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("alreadyAskedForLoyalty", "S");
        editor.apply();

        startActivity(intent);
    }

    /**
     * Only two error codes act here. An unknown result still opens the done screen with the
     * request alone, and a business error closes this screen; any other code leaves the screen
     * open for another attempt.
     */
    public void onRequestBiometryExecutionError(ErrorStatus status) {
        if (status.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {
            Intent intent = new Intent(this, LoyaltyDoneFragment.class);
            intent.putExtra(ActivitiesWorkFlow.LOYALTY_REQUEST_TAG, requestActiveBiometry);
            startActivity(intent);
        } else if (status.getErrorCode() == ErrorHandler.BUSINESS_ERROR) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * Shows the token layout and binds its token field and both resend buttons; this must run
     * before initOTPComponent, which attaches listeners to those buttons.
     */
    private void formatReqCred2() {
        smsConfirmationLayout.setVisibility(View.VISIBLE);
        smsTokenEt = smsConfirmationLayout.findViewById(R.id.sms_token_et);
        newSmsTokenBtn = smsConfirmationLayout.findViewById(R.id.new_sms_token_btn);
        newEmailTokenBtn = smsConfirmationLayout.findViewById(R.id.new_email_token_btn);

        initOTPComponent();
    }

    /**
     * When a default method exists, its button is shown and the other one is hidden; any method
     * found in the stored list is then shown as well. Example: default SMS with EMAIL in the list
     * shows both buttons. Without a default, only the SMS button is made visible, and the email
     * button keeps its layout visibility.
     */
    private void initOTPComponent() {
        List<AuthenticationMethod> authenticationMethods = PersistentData.getSingleton().getAuthenticationMethods();
        final AuthenticationMethod defaultAuthenticationMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();

        final AuthenticationMethod SMS = AuthenticationMethod.getSMSInstance();
        final AuthenticationMethod EMAIL = AuthenticationMethod.getEmailInstance();

        newSmsTokenBtn.setOnClickListener(getNewSmsTokenView -> {
            getNewOTP(SMS);
        });

        newEmailTokenBtn.setOnClickListener(getNewEmailTokenView -> {
            getNewOTP(EMAIL);
        });

        if (defaultAuthenticationMethod != null) {
            if (SMS.getType() == defaultAuthenticationMethod.getType()) {
                newSmsTokenBtn.setVisibility(View.VISIBLE);
                newEmailTokenBtn.setVisibility(View.GONE);
            }

            if (EMAIL.getType() == defaultAuthenticationMethod.getType()) {
                newEmailTokenBtn.setVisibility(View.VISIBLE);
                newSmsTokenBtn.setVisibility(View.GONE);
            }

            if (authenticationMethods != null && hasMethod(SMS.getType(), authenticationMethods)) {
                newSmsTokenBtn.setVisibility(View.VISIBLE);
            }

            if (authenticationMethods != null && hasMethod(EMAIL.getType(), authenticationMethods)) {
                newEmailTokenBtn.setVisibility(View.VISIBLE);
            }
        } else {
            newSmsTokenBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear scan that stops at the first entry whose type equals methodType; an empty list gives
     * false.
     */
    private boolean hasMethod(int methodType, List<AuthenticationMethod> authenticationMethods) {
        boolean hasMethod = false;
        for (AuthenticationMethod authenticationMethod : authenticationMethods) {
            if (authenticationMethod.getType() == methodType) {
                hasMethod = true;
                break;
            }
        }

        return hasMethod;
    }

    /**
     * Sends the second credential's type and key with the typed token. If the second credential or
     * its type is missing, a null credential is sent, and the operation id alone ties the call to
     * the simulated operation.
     */
    private void getOperAuth() {

        if (responseBiometrySimulation != null) {
            FilledCredential filledCredential = null;
            if (responseBiometrySimulation.getReqCred2() != null && responseBiometrySimulation.getReqCred2().getType() != null && smsTokenEt != null) {
                String reqCred2Type = responseBiometrySimulation.getReqCred2().getType();
                String reqCred2Key = responseBiometrySimulation.getReqCred2().getKey();
                String reqCred2Val = smsTokenEt.getText().toString();
                filledCredential = new FilledCredential(reqCred2Type, reqCred2Key, reqCred2Val);
            }

            RequestOperAuth requestOperAuth = new RequestOperAuth(responseBiometrySimulation.getOprId(), filledCredential);

            BasePostSpiceRequest request = new BasePostSpiceRequest<>(ResponseOperAuth.class, requestOperAuth, getSupportFragmentManager(),
                    "json/priv/rsa/oper/auth");

            // Clearing the retry policy keeps a token from being posted twice.
            request.setRetryPolicy(null);
            spiceManager.execute(request, new OperAuthRequestListener());
        }
    }

    /**
     * Asks for a new token through the challenge endpoint. The chosen method's type is written
     * into both the request credential and the simulation's second credential, so the later
     * authorisation sends that type. It expects responseBiometrySimulation to be present; a
     * missing filled credential is created.
     */
    private void getNewOTP(AuthenticationMethod authenticationMethod) {
        if (requestActiveBiometry != null) {
            requestActiveBiometry.setOprId(responseBiometrySimulation.getOprId());
            if (requestActiveBiometry.getFilledCred() == null) {
                requestActiveBiometry.setFilledCred(new FilledCredential(String.valueOf(authenticationMethod.getType())));
            } else {
                requestActiveBiometry.getFilledCred().setType(String.valueOf(authenticationMethod.getType()));
            }
            if (responseBiometrySimulation != null && responseBiometrySimulation.getReqCred2() != null) {
                responseBiometrySimulation.getReqCred2().setType(String.valueOf(authenticationMethod.getType()));
            }

            // The response is parsed as a simulation, but NewSmsTokenRequestListener uses it only
            // to detect an error type; the stored simulation field is not replaced.
            BasePostSpiceRequest request = new BasePostSpiceRequest<>(ResponseBiometrySimulation.class, requestActiveBiometry, getSupportFragmentManager(),
                    "json/priv/biometry/enable/disable/chall");

            request.setRetryPolicy(null);
            spiceManager.execute(request, new LoyaltyConfirmationFragment.NewSmsTokenRequestListener());
        }
    }

    /**
     * Handles a token resend. A response carrying a type is treated as an error. Otherwise a
     * success dialog is shown, or it is queued through ErrorHandler.addToPendingDialogs while
     * ApplicationClass.isBackground is set.
     */
    private final class NewSmsTokenRequestListener implements RequestProgressListener, RequestListener<ResponseBiometrySimulation> {

        @Override
        public void onRequestFailure(SpiceException exception) {
            onRequestBiometryExecutionError(ErrorHandler.handlePrivateError(null, LoyaltyConfirmationFragment.this, exception));
        }

        @Override
        public void onRequestSuccess(ResponseBiometrySimulation responseBiometrySimulation) {
            if (responseBiometrySimulation != null && responseBiometrySimulation.getType() != null) {
                onRequestBiometryExecutionError(ErrorHandler.handlePrivateError(responseBiometrySimulation, LoyaltyConfirmationFragment.this));
                return;
            }
            CustomDialogFragment smsEmptyError = new CustomDialogFragment(getResources().getString(R.string.success), getResources().getString(R.string.rsa_new_sms_sent));

            if (!ApplicationClass.isBackground) {
                smsEmptyError.show(getSupportFragmentManager(), "success");
            } else {
                ErrorHandler.addToPendingDialogs(smsEmptyError);
            }
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, LoyaltyConfirmationFragment.this);
        }
    }

    private final class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth> {
        @Override
        public void onRequestSuccess(ResponseOperAuth responseOperAuth) {
            // A null response, or one with an error type, is handled as an error rather than as a
            // success.
            if (responseOperAuth != null && responseOperAuth.getType() == null) {
                // Clearing the flag first makes the shared confirm handler send the execution
                // request on the next click instead of authorising again.
                isOperAuth = false;
                if (responseBiometrySimulation != null && responseBiometrySimulation.getReqCred() != null && responseBiometrySimulation.getReqCred().getType() != null
                        && responseBiometrySimulation.getReqCred().getType().equals("1")) {
                    // With a PIN credential, the token layout is swapped for the PIN pad and
                    // execution waits for the PIN. Otherwise execution starts right away with the
                    // current simulation.
                    smsConfirmationLayout.setVisibility(View.GONE);
                    LinearLayout pinLayout = findViewById(R.id.pin_confirmation_layout);
                    pinLayout.setVisibility(View.VISIBLE);
                    pinMenu = new PinMenu(LoyaltyConfirmationFragment.this);
                    pinMenu.formatMenu(responseBiometrySimulation.getReqCred().getVal());
                    initButtonConfirmEvent(pinLayout.findViewById(R.id.buttonConfirm));
                } else {
                    getVoucherPurchaseExecution(responseBiometrySimulation);
                }
            } else {
                onRequestBiometryExecutionError(ErrorHandler.handlePrivateError(responseOperAuth, LoyaltyConfirmationFragment.this));
            }
        }

        @Override
        public void onRequestFailure(SpiceException exception) {
            onRequestBiometryExecutionError(ErrorHandler.handlePrivateError(null, LoyaltyConfirmationFragment.this, exception));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, LoyaltyConfirmationFragment.this);
        }
    }

    /**
     * Serves both new execution requests and the pending one re-attached in onCreate, handing
     * every success to onRequestBiometryExecutionComplete.
     */
    private final class LoyaltyExecutionRequestListener implements RequestProgressListener, RequestListener<ResponseBiometryExecution> {

        @Override
        public void onRequestSuccess(ResponseBiometryExecution responseBiometryExecution) {
            onRequestBiometryExecutionComplete(responseBiometryExecution);
        }

        @Override
        public void onRequestFailure(SpiceException exception) {
            // With a PIN menu, a failure also clears the PIN so the user can try again on this
            // screen.
            if (pinMenu != null) {
                pinMenu.clearPin();
            }
            onRequestBiometryExecutionError(ErrorHandler.handlePrivateError(null, LoyaltyConfirmationFragment.this, exception));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, LoyaltyConfirmationFragment.this);
        }
    }
}
