/*
 * Runs the confirmation step of a mobile-phone transfer. It takes the transfer request and its
 * simulation result from the intent extras, fills the summary fields, and picks one of three
 * confirmation panels from the simulation's credential types: a token panel (reqCred2 type "3" or
 * "4"), a PIN panel (reqCred type "1"), or a single confirm button. Confirm clicks go through one
 * listener. While a token is still pending, the typed token is posted for operation auth, and once
 * accepted the transfer is executed, possibly after a PIN step. All three POST requests run on
 * spiceManager, which is started in onCreate and stopped in onDestroy. Their listeners send
 * failures to onRequestMobilePhoneTransferExecutionError.
 */
package mz.co.bci.banking.Private.Transfers;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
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

import java.math.BigDecimal;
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
import mz.co.bci.jsonparser.RequestObjects.RequestMobilePhoneTransfer;
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseMobilePhoneTransferExecution;
import mz.co.bci.jsonparser.Responseobjs.ResponseMobilePhoneTransferSimulation;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PinMenu;
import mz.co.bci.utils.main.DialogPopup;

public class TransfersMobilePhoneConfirmationFragment extends SessionActivity {


    protected final String TAG = "TrfsMobilePhoConfirFrag";
    /**
     * Runs the challenge, operation-auth and execution requests. Its lifetime follows the
     * activity: start() in onCreate, shouldStop() in onDestroy.
     */
    private SpiceManager spiceManager = new SpiceManager(
            InMemorySpringAndroidSpiceService.class);
    /**
     * Comes from the intent extras. getNewOTP and getMobilePhoneTransferExecution change it in
     * place (oprId, filled credential), and the same object is then passed to the done screen.
     */
    private RequestMobilePhoneTransfer requestTransfer;
    /**
     * Simulation result whose reqCred and reqCred2 types decide the panel shown. getNewOTP
     * rewrites the reqCred2 type to the channel the user picks.
     */
    private ResponseMobilePhoneTransferSimulation responseTransfer;
    /**
     * Set only when the simulation carries a beneficiary name. Otherwise it stays null and null is
     * put in the done-screen intent.
     */
    private String beneficiaryName;
    /**
     * Null unless a PIN panel was built. Execution then sends a credential with a null PIN value.
     */
    private PinMenu pinMenu;
    /**
     * True while a token still has to be verified. The confirm listener checks it at click time,
     * so the same button posts the token first and only later executes.
     */
    private boolean isOperAuth = false;
    /**
     * Set once the token is accepted, so a later onResume does not switch the screen back into
     * token mode.
     */
    private boolean operAuthDone = false;
    private EditText smsTokenEt;
    private LinearLayout smsConfirmationLayout;
    /**
     * Never reassigned here, so isConfirmationFragment() always returns true.
     */
    private boolean isConfirmationFragment = true;
    private Button newEmailTokenBtn;
    private Button newSmsTokenBtn;
    private String selectedMobileWallet;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d(TAG, "TransfersMobilePhoneConfirmationFragment onCreate");

        // The manager is started before addListenerIfPending so that an execution request still
        // pending for this activity can be reattached to a new listener.
        spiceManager.start(this);
        spiceManager.addListenerIfPending(
                ResponseMobilePhoneTransferExecution.class, null,
                new MobilePhoneTransferExecutionRequestListener());

        setContentView(R.layout.transfers_mobile_phone_confirmation_fragment_layout);

        requestTransfer = (RequestMobilePhoneTransfer) getIntent().getSerializableExtra(
                ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);

        // responseTransfer is only read a few lines below, so this call sees it as null and hides
        // the beneficiary row. The row is filled when onResume repeats the call.
        formatConfirmationFields(requestTransfer);

        responseTransfer = (ResponseMobilePhoneTransferSimulation) getIntent().getSerializableExtra(
                ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);

        formatTopMenu();

        smsConfirmationLayout = (LinearLayout) findViewById(R.id.sms_confirmation_layout);

        // Panel choice, for example: reqCred2 type "3" with reqCred type "1" shows the token panel
        // now and the PIN panel only after operation auth succeeds. Without a type "3"/"4"
        // reqCred2, reqCred type "1" shows the PIN panel, and anything else shows the single
        // button.
        if (responseTransfer != null && responseTransfer.getReqCred2() != null && responseTransfer.getReqCred2().getType() != null && (responseTransfer.getReqCred2().getType().equals("3") || responseTransfer.getReqCred2().getType().equals("4"))) {
            isOperAuth = true;
            formatReqCred2();

            if (smsConfirmationLayout != null) {
                // Only the token panel's own confirm button is wired here, and only if the layout
                // has that panel.
                initButtonConfirmEvent((Button) smsConfirmationLayout.findViewById(R.id.confirmButton));
            }

            // For type "4" the container with the resend buttons is hidden, so the user can only
            // type a token.
            if (responseTransfer != null && responseTransfer.getReqCred2() != null && responseTransfer.getReqCred2().getType() != null && responseTransfer.getReqCred2().getType().equals("4")) {
                LinearLayout sms_container = (LinearLayout) findViewById(R.id.new_sms_container);
                sms_container.setVisibility(View.GONE);
            }

        } else if (responseTransfer != null && responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType() != null && responseTransfer.getReqCred().getType().equals("1")) {

            LinearLayout pin_layout = (LinearLayout) findViewById(R.id.pin_confirmation_layout);
            pin_layout.setVisibility(View.VISIBLE);

            pinMenu = new PinMenu(this);
            // The PIN panel is set up from the value the simulation sent in reqCred.
            pinMenu.formatMenu(responseTransfer.getReqCred().getVal());

            initButtonConfirmEvent((Button) pin_layout.findViewById(R.id.buttonConfirm));

        } else {
            // No credential is needed. isOperAuth stays false, so a click executes the transfer at
            // once.
            Button singleButtonConfirm = ((Button) findViewById(R.id.singleButtonConfirm));
            singleButtonConfirm.setVisibility(View.VISIBLE);
            initButtonConfirmEvent(singleButtonConfirm);
        }

    }

    /**
     * The listener reads isOperAuth and smsTokenEt at click time, not when it is bound. Binding
     * again replaces the button's earlier listener.
     */
    private void initButtonConfirmEvent(Button view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!isOperAuth) { //Operação já auth. Procede a execução
                    getMobilePhoneTransferExecution(responseTransfer);
                } else if (smsTokenEt != null && !smsTokenEt.getText().toString().isEmpty()) {//Fazer a operauth (token sms/email)
                    getOperAuth();
                } else {//Pedir que introduza o sms/email
                    new CustomDialogFragment(getResources().getString(R.string.error), getResources()
                            .getString(R.string.rsa_error_empty_token)).show(getSupportFragmentManager(), "error");
                }
            }
        });
    }

    @Override
    public void onResume() {
        Log.d(TAG, "TransfersMobilePhoneConfirmationFragment onResume");
        super.onResume();

        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.transfers_common_title), getResources().getString(R.string.transfers_mobile_phone));
        showActionBarItens(R.drawable.bci_logo_selector,null,true);

        // The extras are read and the summary formatted again on each resume. By now
        // responseTransfer has been set, so the beneficiary row can appear.
        requestTransfer = (RequestMobilePhoneTransfer) getIntent().getSerializableExtra(
                ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);

        formatConfirmationFields(requestTransfer);

        responseTransfer = (ResponseMobilePhoneTransferSimulation) getIntent().getSerializableExtra(
                ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);

        formatTopMenu();

        // Only type "3" brings back token mode here, not type "4". After a verified token,
        // operAuthDone lets the PIN branch run instead when reqCred is type "1".
        if (!operAuthDone && responseTransfer != null && responseTransfer.getReqCred2() != null && responseTransfer.getReqCred2().getType() != null && responseTransfer.getReqCred2().getType().equals("3")) {
            isOperAuth = true;
            formatReqCred2();
        } else if (responseTransfer != null && responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType() != null && responseTransfer.getReqCred().getType().equals("1")) {

            LinearLayout pin_layout = (LinearLayout) findViewById(R.id.pin_confirmation_layout);
            pin_layout.setVisibility(View.VISIBLE);

            // A new PinMenu is built on each resume that reaches this branch. It replaces the
            // previous one, so a PIN typed before the pause is not carried over.
            pinMenu = new PinMenu(this);
            pinMenu.formatMenu(responseTransfer.getReqCred().getVal());

            initButtonConfirmEvent((Button) pin_layout.findViewById(R.id.buttonConfirm));
        }


        // If smsMenuLayout is absent, smsTokenEt keeps whatever formatReqCred2 set, or null, and
        // that value is what readSMS receives.
        LinearLayout smsMenuLayout = (LinearLayout) findViewById(R.id.smsMenuLayout);
        if (smsMenuLayout != null) {
            smsTokenEt = (EditText) smsMenuLayout.findViewById(R.id.sms_token_et);
        }

        readSMS(smsTokenEt);

    }

    @Override
    public void onDestroy() {
        // shouldStop is called only on a started manager.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    // This method is called once the menu is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes this screen. Other items go to the superclass.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Highlights the second of the three step indicators and clears the other two.
     */
    private void formatTopMenu() {

        ((TextView) findViewById(R.id.firstIndicator)).setBackgroundDrawable(null);
        ((TextView) findViewById(R.id.secondIndicator)).setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        ((TextView) findViewById(R.id.thirdIndicator)).setBackgroundDrawable(null);

    }

    /**
     * Needs smsConfirmationLayout, which onCreate looks up. The token field and both resend
     * buttons are found inside that panel.
     */
    private void formatReqCred2() {
        smsConfirmationLayout.setVisibility(View.VISIBLE);

        smsTokenEt = (EditText) smsConfirmationLayout.findViewById(R.id.sms_token_et);
        newSmsTokenBtn = (Button) smsConfirmationLayout.findViewById(R.id.new_sms_token_btn);
        newEmailTokenBtn = (Button) smsConfirmationLayout.findViewById(R.id.new_email_token_btn);

        initOTPComponent();
    }

    /**
     * Sets which resend buttons show, using the stored default method and list of methods. For
     * example, default SMS with email also in the list leaves both visible. Default email with no
     * SMS in the list shows only email. With no default, only the SMS button is set visible and
     * the email button keeps its layout visibility.
     */
    private void initOTPComponent() {
        List<AuthenticationMethod> otpMethods = PersistentData.getSingleton().getAuthenticationMethods();
        AuthenticationMethod defaultMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
        final AuthenticationMethod smsMethod = AuthenticationMethod.getSMSInstance();
        final AuthenticationMethod emailMethod = AuthenticationMethod.getEmailInstance();
        newSmsTokenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewOTP(smsMethod);
            }
        });

        // Does the same as the SMS listener above, for the email method.
        newEmailTokenBtn.setOnClickListener(v -> getNewOTP(emailMethod));

        // The default-method checks run first. The list checks below can then only add buttons
        // back; they never hide one.
        if (defaultMethod != null) {
            if (smsMethod.getType() == defaultMethod.getType()) {
                newSmsTokenBtn.setVisibility(View.VISIBLE);
                newEmailTokenBtn.setVisibility(View.GONE);
            }

            if (emailMethod.getType() == defaultMethod.getType()) {
                newEmailTokenBtn.setVisibility(View.VISIBLE);
                newSmsTokenBtn.setVisibility(View.GONE);
            }
            if (otpMethods != null && hasMethod(smsMethod.getType(), otpMethods)) {
                newSmsTokenBtn.setVisibility(View.VISIBLE);
            }

            if (otpMethods != null && hasMethod(emailMethod.getType(), otpMethods)) {
                newEmailTokenBtn.setVisibility(View.VISIBLE);
            }

        } else {
            newSmsTokenBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares by integer type and returns on the first match. An empty list gives false.
     */
    private boolean hasMethod(final int code, List<AuthenticationMethod> otpMethods) {
        for (AuthenticationMethod method : otpMethods) {
            if (method.getType() == code) {
                return true;
            }
        }

        return false;
    }

    /**
     * Writes the chosen channel's type into both the request and the simulation response, so the
     * new challenge and the later operation auth agree on it. For example, picking email on a type
     * "3" screen rewrites both to the email method's type. responseTransfer must
     * be non-null here.
     */
    private void getNewOTP(AuthenticationMethod method) {

        // Nothing is sent without a request object.
        if (requestTransfer != null) {
            // Copies the simulation's operation id, so the new challenge refers to the same
            // operation being confirmed.
            requestTransfer.setOprId(responseTransfer.getOprId());
            // With no credential yet, one carrying only the channel type is created. Otherwise
            // only its type is changed.
            if (requestTransfer.getFilledCred() == null) {
                requestTransfer.setFilledCred(new FilledCredential(String.valueOf(method.getType())));
            } else {
                requestTransfer.getFilledCred().setType(String.valueOf(method.getType()));
            }

            if (responseTransfer != null && responseTransfer.getReqCred2() != null) {
                responseTransfer.getReqCred2().setType(String.valueOf(method.getType()));
            }

            // Posts the request to the challenge endpoint. The answer is read as a simulation
            // response, and a non-null type in it marks an error.
            BasePostSpiceRequest<ResponseMobilePhoneTransferSimulation> spiceRequest = new BasePostSpiceRequest<>(ResponseMobilePhoneTransferSimulation.class, requestTransfer, getSupportFragmentManager(), "json/priv/trf/mobile/chall");
            // With a null retry policy, a failed request is not sent again.
            spiceRequest.setRetryPolicy(null);
            spiceManager.execute(spiceRequest, new NewSmsTokenRequestListener());
        }


    }

    /**
     * Only reached from a click with a non-empty token. The typed token is sent with reqCred2's
     * type and key.
     */
    private void getOperAuth() {

        if (responseTransfer != null) {

            // If reqCred2 has no type or the token field is missing, the auth request carries a
            // null credential.
            FilledCredential filledCredentialTransf = null;

            if (responseTransfer.getReqCred2() != null && responseTransfer.getReqCred2().getType() != null && smsTokenEt != null) {
                filledCredentialTransf = new FilledCredential(responseTransfer.getReqCred2().getType(),
                        responseTransfer.getReqCred2().getKey(), smsTokenEt.getText().toString());
            }

            RequestOperAuth requestOperAuth = new RequestOperAuth(responseTransfer.getOprId(), filledCredentialTransf);

            // The result goes to OperAuthRequestListener, which either executes, shows the PIN
            // panel, or reports the error.
            BasePostSpiceRequest<ResponseOperAuth> spiceRequest = new BasePostSpiceRequest<>(ResponseOperAuth.class, requestOperAuth, getSupportFragmentManager(), "json/priv/rsa/oper/auth");
            spiceRequest.setRetryPolicy(null);
            spiceManager.execute(spiceRequest, new OperAuthRequestListener());
        }

    }

    /**
     * The parameter hides the field of the same name. Every caller passes the field itself.
     */
    private void getMobilePhoneTransferExecution(ResponseMobilePhoneTransferSimulation responseTransfer) {

        if (responseTransfer != null) {

            FilledCredential filledCredentialTransf = null;

            // A PIN credential is built only when reqCred has both a type and a key. Its value is
            // the PIN typed into pinMenu, or null when no type "1" PIN panel was shown.
            // Otherwise the request carries a null credential, which replaces any credential set
            // earlier by getNewOTP.
            if (responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType() != null && responseTransfer.getReqCred().getKey() != null) {
                filledCredentialTransf = new FilledCredential(responseTransfer.getReqCred().getType(),
                        responseTransfer.getReqCred().getKey(), pinMenu != null ? pinMenu.getPin() : null);
            }

            // This overwrites any credential getNewOTP put on the request, and the oprId is set
            // again from the simulation.
            requestTransfer.setFilledCred(filledCredentialTransf);
            requestTransfer.setOprId(responseTransfer.getOprId());

            // Posts the changed request to the execution endpoint. The listener that handles the
            // result is the same kind onCreate reattaches.
            BasePostSpiceRequest<ResponseMobilePhoneTransferExecution> spiceRequest = new BasePostSpiceRequest<>(ResponseMobilePhoneTransferExecution.class, requestTransfer, getSupportFragmentManager(), "json/priv/trf/mobile/exec");
            spiceRequest.setRetryPolicy(null);
            spiceManager.execute(spiceRequest, new MobilePhoneTransferExecutionRequestListener());
        }
    }

    /**
     * requestTransfer must be non-null, since each field is read without a check. The amount is
     * wrapped in a BigDecimal before formatting.
     */
    private void formatConfirmationFields(RequestMobilePhoneTransfer requestTransfer) {
        ((TextView) findViewById(R.id.textViewDebitAccountValue)).setText(FormatterClass.formatNumberToGroupBy3(requestTransfer.getDebAcc()));
        ((TextView)findViewById(R.id.textViewTransferValueValue)).setText(FormatterClass.formatNumberToDisplay(new BigDecimal(requestTransfer.getAmount())));
        ((TextView) findViewById(R.id.textViewTransferValueCurrency)).setText(requestTransfer.getCur());
        ((TextView) findViewById(R.id.textViewMobileNumberValue)).setText(requestTransfer.getMobileNumber());
        ((TextView) findViewById(R.id.textViewTypeMobileTransferValue)).setText(requestTransfer.getType());

        // The beneficiary row stays hidden unless the simulation named one. The name is also kept
        // for the done screen.
        if (responseTransfer != null && responseTransfer.getBeneficiaryName() != null) {
            TextView textViewBeneficiaryNameValue = (TextView) findViewById(R.id.textViewBeneficiaryNameValue);
            TextView textViewBeneficiaryNameLabel = (TextView) findViewById(R.id.textViewBeneficiaryNameLabel);
            textViewBeneficiaryNameValue.setVisibility(View.VISIBLE);
            textViewBeneficiaryNameLabel.setVisibility(View.VISIBLE);
            textViewBeneficiaryNameValue.setText(responseTransfer.getBeneficiaryName());
            beneficiaryName = responseTransfer.getBeneficiaryName();
        }
    }

    /**
     * Only two error codes get a response here; any other code is left unhandled in this method.
     */
    public void onRequestMobilePhoneTransferExecutionError(ErrorStatus error) {
        // 4: informative error, 3: exception
        if (error.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {
            // When the result is unknown, the done screen still opens but gets only the request,
            // with no execution response and no beneficiary name.
            Intent intent = new Intent(this, TransfersMobilePhoneDoneFragment.class);
            intent.putExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, requestTransfer);
            startActivity(intent);
        } else if (error.getErrorCode() == ErrorHandler.BUSINESS_ERROR) {
            // A business error shows the server's message in a dialog and keeps the user on this
            // screen.
            new DialogPopup(TransfersMobilePhoneConfirmationFragment.this, getSupportFragmentManager())
                    .dialogSimpleException(TransfersMobilePhoneConfirmationFragment.this, error.getErrorResponse().getMessage());
        }
    }

    public void onRequestMobilePhoneTransferExecutionComplete(ResponseMobilePhoneTransferExecution response) {
        // Success means a non-null response with no type set. A null response or one with a type
        // is an error.
        if (response != null && response.getType() == null) {
            Intent intent = new Intent(this, TransfersMobilePhoneDoneFragment.class);
            intent.putExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, response);
            intent.putExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, requestTransfer);
            intent.putExtra(ActivitiesWorkFlow.BENEFICIARY_NAME_TAG, beneficiaryName);
            startActivity(intent);
        } else {
            if (pinMenu != null) {
                // The typed PIN is cleared on failure, so a retry needs it typed again.
                pinMenu.clearPin();
            }
            // A null response also reaches handlePrivateError, passed as null.
            onRequestMobilePhoneTransferExecutionError(ErrorHandler.handlePrivateError(response, this));
        }
    }

    public boolean isConfirmationFragment() {
        return isConfirmationFragment;
    }

    /**
     * Handles execution results, both for new requests and for a pending request reattached in
     * onCreate.
     */
    private final class MobilePhoneTransferExecutionRequestListener implements
            RequestProgressListener,
            RequestListener<ResponseMobilePhoneTransferExecution> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The PIN is cleared before the error is mapped, the same as for an error response.
            if (pinMenu != null) {
                pinMenu.clearPin();
            }
            onRequestMobilePhoneTransferExecutionError(ErrorHandler
                    .handlePrivateError(null, TransfersMobilePhoneConfirmationFragment.this, spiceException));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            // Passes progress to the shared loading handler, which is given this activity.
            LoadingFragmentHandler.handleProgress(requestProgress,
                    TransfersMobilePhoneConfirmationFragment.this);
        }

        @Override
        public void onRequestSuccess(ResponseMobilePhoneTransferExecution response) {
            onRequestMobilePhoneTransferExecutionComplete(response);
        }
    }

    /**
     * Handles the result of posting the token for operation auth.
     */
    private final class OperAuthRequestListener implements
            RequestProgressListener,
            RequestListener<ResponseOperAuth> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // An auth failure is reported through the same handler as an execution failure.
            onRequestMobilePhoneTransferExecutionError(ErrorHandler.handlePrivateError(null, TransfersMobilePhoneConfirmationFragment.this, spiceException));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress,
                    TransfersMobilePhoneConfirmationFragment.this);
        }

        @Override
        public void onRequestSuccess(ResponseOperAuth response) {
            if (response != null && response.getType() == null) {
                // Once the token is accepted, the next confirm click executes. If a PIN (type "1")
                // is also required, the token panel is swapped for the PIN panel and execution
                // waits for another click. Otherwise execution starts at once. A null or error response
                // goes straight to the error handler.
                isOperAuth = false;
                operAuthDone = true;

                if (responseTransfer != null && responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType() != null && responseTransfer.getReqCred().getType().equals("1")) {

                    LinearLayout smsConfirmationLayout = (LinearLayout) findViewById(R.id.sms_confirmation_layout);
                    smsConfirmationLayout.setVisibility(View.GONE);

                    LinearLayout pinLayout = (LinearLayout) findViewById(R.id.pin_confirmation_layout);
                    pinLayout.setVisibility(View.VISIBLE);

                    pinMenu = new PinMenu(TransfersMobilePhoneConfirmationFragment.this);
                    pinMenu.formatMenu(responseTransfer.getReqCred().getVal());

                    initButtonConfirmEvent((Button) pinLayout.findViewById(R.id.buttonConfirm));
                    return;
                } else {
                    getMobilePhoneTransferExecution(responseTransfer);
                    return;
                }
            }

            // A null response, or one with a type set, is mapped as an error. isOperAuth then
            // stays true, so the next click posts the token again.
            onRequestMobilePhoneTransferExecutionError(ErrorHandler.handlePrivateError(response, TransfersMobilePhoneConfirmationFragment.this));
        }

    }

    /**
     * Handles the result of asking for a new token over SMS or email.
     */
    private final class NewSmsTokenRequestListener implements
            RequestProgressListener,
            RequestListener<ResponseMobilePhoneTransferSimulation> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failed resend request is reported through the same handler as an execution
            // failure.
            onRequestMobilePhoneTransferExecutionError(ErrorHandler.handlePrivateError(null, TransfersMobilePhoneConfirmationFragment.this, spiceException));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress,
                    TransfersMobilePhoneConfirmationFragment.this);
        }

        @Override
        public void onRequestSuccess(ResponseMobilePhoneTransferSimulation response) {
            // A non-null type marks an error response. No success dialog is shown for it.
            if (response != null && response.getType() != null) {
                onRequestMobilePhoneTransferExecutionError(ErrorHandler.handlePrivateError(response, TransfersMobilePhoneConfirmationFragment.this));
                return;
            }
            CustomDialogFragment dialog = new CustomDialogFragment(getResources().getString(R.string.success), getResources().getString(R.string.rsa_new_sms_sent));

            // While the app is in the background the success dialog is not shown. It is handed to
            // ErrorHandler.addToPendingDialogs instead.
            if (!ApplicationClass.isBackground) {
                dialog.show(getSupportFragmentManager(), "success");
            } else {
                ErrorHandler.addToPendingDialogs(dialog);
            }
        }
    }
}
