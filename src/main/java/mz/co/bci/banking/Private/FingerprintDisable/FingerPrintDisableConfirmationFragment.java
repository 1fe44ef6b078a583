/*
 * Confirms a biometry enable/disable operation the server has already simulated, collecting
 * whichever credential the simulation asks for before posting the execution. onResume reads the
 * request and simulation from the intent and picks one of three confirmation layouts: an OTP token
 * step when the second required credential has type "3" or "4", a PIN pad when the first has type
 * "1", or else a single confirm button. The OTP path first posts an operation authentication; its
 * success either reveals the PIN pad or goes straight to execution. A successful execution writes
 * the biometry flag and entity type to the "bbox" preferences and opens BiometryDoneFragment. One
 * SpiceManager, started in onCreate and stopped in onDestroy, runs every request.
 */
package mz.co.bci.banking.Private.FingerprintDisable;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.components.Object.User;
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

public class FingerPrintDisableConfirmationFragment extends SessionActivity
{
    /**
     * Stays null until a PIN layout is built, so the execution sends a null PIN value and the
     * failure paths open the done screen instead of clearing a PIN.
     */
    private PinMenu pinMenu;
    private ResponseBiometrySimulation responseBiometrySimulation;
    private RequestActiveBiometry requestActiveBiometry;
    private EditText smsTokenEt;
    private LinearLayout smsConfirmationLayout;
    private Button newSmsTokenBtn;
    private Button newEmailTokenBtn;
    protected String tag = "FingerPrintDisableConfirmationFragment";
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    /**
     * Read at click time by the confirm button: true routes the click to the OTP authentication,
     * false to the execution request.
     */
    private boolean isOperAuth = false;
    /**
     * Set once the OTP authentication succeeds so that a later onResume skips the OTP branch
     * instead of showing the token step again.
     */
    private boolean operAuthDone = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(tag, "FingerPrintDisableConfirmationFragment onCreate");

        if(getResources().getBoolean(R.bool.isTablet)){

            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        }
        setContentView(R.layout.fragment_finger_print_disable_confirmation);

        // The manager must be started before any execute call or listener attachment below and in
        // the click handlers.
        spiceManager.start(this);
        // Reattaches a listener to a pending execution request with no cache key, so a result
        // still in flight when the activity is recreated reaches this instance.
        spiceManager.addListenerIfPending(ResponseBiometryExecution.class, null, new BiometryExecutionRequestListener());
    }

    @Override
    public void onResume()
    {
        Log.d(tag, "FingerPrintDisableConfirmationFragment onResume");
        super.onResume();
        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.biometry_operations_title), null);
        // Both extras are read again on every resume, and the branch below depends on the
        // simulation just read, so the layout choice is redone each time the screen returns.
        requestActiveBiometry = (RequestActiveBiometry) getIntent().getSerializableExtra(ActivitiesWorkFlow.BIOMETRY_REQUEST_TAG);
        responseBiometrySimulation = (ResponseBiometrySimulation) getIntent().getSerializableExtra(
                ActivitiesWorkFlow.BIOMETRY_CONFIRMATION_TAG);
        smsConfirmationLayout = (LinearLayout) findViewById(R.id.sms_confirmation_layout);

        formatTopMenu();

        // The OTP check comes first, so a simulation asking for token type "3" and PIN type "1"
        // shows the token step now and the PIN pad only after OperAuthRequestListener succeeds.
        // Example: reqCred2 type "4" enters this branch and hides the SMS container; type "3"
        // keeps it visible.
        if (!operAuthDone && responseBiometrySimulation != null && responseBiometrySimulation.getReqCred2() != null && responseBiometrySimulation.getReqCred2().getType() != null
                && (responseBiometrySimulation.getReqCred2().getType().equals("3") || responseBiometrySimulation.getReqCred2().getType().equals("4")))
        {
            isOperAuth = true;
            formatReqCred2();

            if (smsConfirmationLayout != null)
            {
                Button btn = (Button) smsConfirmationLayout.findViewById(R.id.confirmButton);

                initButtonConfirmEvent(btn);
            }
            if(responseBiometrySimulation.getReqCred2().getType().equals("4")){
                LinearLayout smsLayout = (LinearLayout) findViewById(R.id.new_sms_container);
                smsLayout.setVisibility(View.GONE);
            }
        } else if (responseBiometrySimulation != null && responseBiometrySimulation.getReqCred() != null && responseBiometrySimulation.getReqCred().getType() != null
                && responseBiometrySimulation.getReqCred().getType().equals("1"))
        {
            // PIN-only case: isOperAuth stays false, so the confirm button goes straight to the
            // execution request carrying the typed PIN.
            LinearLayout pinConfirmationLayout = (LinearLayout) findViewById(R.id.pin_confirmation_layout);
            pinConfirmationLayout.setVisibility(View.VISIBLE);
            pinMenu = new PinMenu(this);
            pinMenu.formatMenu(responseBiometrySimulation.getReqCred().getVal());
            Button buttonConfirm = (Button) pinConfirmationLayout.findViewById(R.id.buttonConfirm);
            initButtonConfirmEvent(buttonConfirm);
        } else
        {
            // Neither credential matched, so a plain confirm button sends the execution with no
            // PIN value.
            Button btn = (Button) findViewById(R.id.singleButtonConfirm);
            btn.setVisibility(View.VISIBLE);

            initButtonConfirmEvent(btn);
        }
        // When the layout has this menu, its token field replaces the one bound by formatReqCred2,
        // and that field is then handed to the inherited readSMS.
        LinearLayout smsMenuLayout = (LinearLayout) findViewById(R.id.smsMenuLayout);
        if (smsMenuLayout != null)
            smsTokenEt = (EditText) smsMenuLayout.findViewById(R.id.sms_token_et);

        readSMS(smsTokenEt);

    }

    /**
     * The listener reads isOperAuth when clicked, not when attached, so a button wired during the
     * OTP step runs the execution once authentication has cleared the flag.
     */
    private void initButtonConfirmEvent(Button button)
    {
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!isOperAuth)
                {
                    getVoucherPurchaseExecution(responseBiometrySimulation);

                } else
                {
                    // An empty token shows an error dialog and sends nothing; the same happens
                    // when no token field was found.
                    if (smsTokenEt != null && !smsTokenEt.getText().toString().isEmpty())
                        getOperAuth();
                    else
                    {
                        CustomDialogFragment cdf = new CustomDialogFragment(getResources().getString(R.string.error), getResources().getString(R.string.rsa_error_empty_token));
                        cdf.show(getSupportFragmentManager(), "error");
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Marks the second of the three step indicators as current by giving only it the rounded
     * background.
     */
    private void formatTopMenu()
    {
        TextView firstIndic = (TextView) findViewById(R.id.firstIndicator);
        firstIndic.setBackgroundDrawable(null);
        TextView secondIndic = (TextView) findViewById(R.id.secondIndicator);
        secondIndic.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        TextView thirdIndic = (TextView) findViewById(R.id.thirdIndicator);
        thirdIndic.setBackgroundDrawable(null);
    }

    /**
     * Fills a credential only when the first required credential has both type and key; otherwise
     * a null credential is sent. requestActiveBiometry is used unchecked, so the intent must carry
     * it. The operation id from the simulation ties the execution to the simulated operation.
     */
    private void getVoucherPurchaseExecution(ResponseBiometrySimulation responseBiometrySimulation)
    {
        if (responseBiometrySimulation != null)
        {
            FilledCredential cred = null;
            String type, key, val;
            if (responseBiometrySimulation.getReqCred() != null && responseBiometrySimulation.getReqCred().getType() != null && responseBiometrySimulation.getReqCred().getKey() != null)
            {
                type = responseBiometrySimulation.getReqCred().getType();
                key = responseBiometrySimulation.getReqCred().getKey();
                // With no PIN pad the credential still carries type and key but a null value.
                val = pinMenu != null ? pinMenu.getPin() : null;
                cred = new FilledCredential(type, key, val);
            }
            requestActiveBiometry.setFilledCred(cred);
            requestActiveBiometry.setOprId(responseBiometrySimulation.getOprId());

            BasePostSpiceRequest request = new BasePostSpiceRequest<>(
                    ResponseBiometryExecution.class, requestActiveBiometry, getSupportFragmentManager(),
                    "json/priv/biometry/enable/disable");

            // With no retry policy a failed post is not resent automatically; the failure goes
            // straight to the listener.
            request.setRetryPolicy(null);

            spiceManager.execute(request, new BiometryExecutionRequestListener());
        }
    }

    /**
     * A non-null result whose type is null counts as success; a null result or one with a type set
     * takes the else branch.
     */
    public void onRequestBiometryExecutionComplete(ResponseBiometryExecution result)
    {
        if (result != null && result.getType() == null)
        {
            Intent intent = new Intent(FingerPrintDisableConfirmationFragment.this, BiometryDoneFragment.class);
            intent.putExtra(ActivitiesWorkFlow.BIOMETRY_CONFIRMATION_TAG, result);
            intent.putExtra(ActivitiesWorkFlow.BIOMETRY_REQUEST_TAG, requestActiveBiometry);
            SharedPreferences sp = getApplicationContext().getSharedPreferences("bbox", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // The state extra is a char defaulting to 'E'. Example: extra 'S' gives "S", storing
            // true and passing BiometryStatus true; a missing extra gives "E", so both are false.
            String biometryStatus = String.valueOf(getIntent().getCharExtra(ActivitiesWorkFlow.BIOMETRY_STATE_TAG, 'E'));

            // The user from PersistentData is dereferenced unchecked, so a session user must exist
            // here.
            User user = PersistentData.getSingleton().getUser();

            // Both editors write to the same "bbox" file in private mode. apply() saves in the
            // background, and the next activity starts without waiting for the write.
            editor.putBoolean(getResources().getString(R.string.vai_daki_biometry), biometryStatus.equalsIgnoreCase("S"));
            editor.putInt("entityType", user.getType());
            editor.apply();
            intent.putExtra("BiometryStatus", biometryStatus.equalsIgnoreCase("S"));
            /* Save on shared preferences the flag that indicates the user has
            already been asked about biometry */
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("bbox", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString("alreadyAskedForBiometry", "S");
            ed.apply();
            startActivity(intent);
        } else
        {
            // With a PIN pad the PIN is cleared and the screen stays for another attempt; without
            // one the done screen opens carrying only the request, not the result.
            if (pinMenu != null)
            {
                pinMenu.clearPin();
            } else
            {
                Intent intent = new Intent(FingerPrintDisableConfirmationFragment.this, BiometryDoneFragment.class);
                intent.putExtra(ActivitiesWorkFlow.BIOMETRY_REQUEST_TAG, requestActiveBiometry);
                startActivity(intent);
            }
        }
    }

    /**
     * Only two codes act: an unknown result opens the done screen with the request, a business
     * error closes this screen; any other code leaves it as it is. errorStatus must not be null.
     */
    public void onRequestBiometryExecutionError(ErrorStatus errorStatus)
    {
        if (errorStatus.getErrorCode() == ErrorHandler.UNKNOWN_RESULT)
        {
            Intent intent = new Intent(FingerPrintDisableConfirmationFragment.this, BiometryDoneFragment.class);
            intent.putExtra(ActivitiesWorkFlow.BIOMETRY_REQUEST_TAG, requestActiveBiometry);
            startActivity(intent);
        } else if (errorStatus.getErrorCode() == ErrorHandler.BUSINESS_ERROR)
        {
            finish();
        }
    }

    @Override
    public void onDestroy()
    {
        // Stops only a started manager, so a destroy that came before start in onCreate does not
        // stop it.
        if (spiceManager.isStarted())
        {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * The execution failure path clears the PIN and reports the error, or opens the done screen
     * when there is no PIN pad.
     */
    private final class BiometryExecutionRequestListener implements RequestProgressListener, RequestListener<ResponseBiometryExecution>
    {

        /**
         * Success, including a null or error-typed response, is handed whole to
         * onRequestBiometryExecutionComplete, which decides between done screen and retry.
         */
        @Override
        public void onRequestSuccess(ResponseBiometryExecution biometryExecution)
        {
            onRequestBiometryExecutionComplete(biometryExecution);
        }

        @Override
        public void onRequestFailure(SpiceException e)
        {
            if (pinMenu != null)
            {
                pinMenu.clearPin();
                // The handler turns the exception into an ErrorStatus that drives the same routing
                // as other errors.
                onRequestBiometryExecutionError(ErrorHandler.handlePrivateError(null, FingerPrintDisableConfirmationFragment.this, e));
            } else
            {
                Intent intent = new Intent(FingerPrintDisableConfirmationFragment.this, BiometryDoneFragment.class);
                intent.putExtra(ActivitiesWorkFlow.BIOMETRY_REQUEST_TAG, requestActiveBiometry);
                startActivity(intent);
            }
        }

        /**
         * Progress updates go to the shared loading handler for the whole request lifetime.
         */
        @Override
        public void onRequestProgressUpdate(RequestProgress progress)
        {
            LoadingFragmentHandler.handleProgress(progress, FingerPrintDisableConfirmationFragment.this);
        }
    }

    /**
     * Shows the OTP layout and rebinds the token field and both resend buttons to the views inside
     * it before initOTPComponent wires them.
     */
    private void formatReqCred2()
    {
        smsConfirmationLayout.setVisibility(View.VISIBLE);
        smsTokenEt = (EditText) smsConfirmationLayout.findViewById(R.id.sms_token_et);
        newSmsTokenBtn = (Button) smsConfirmationLayout.findViewById(R.id.new_sms_token_btn);
        newEmailTokenBtn = (Button) smsConfirmationLayout.findViewById(R.id.new_email_token_btn);

        initOTPComponent();

    }

    /**
     * The default method first decides which resend button shows and which is hidden; the list
     * checks after it can only make buttons visible. Example: default SMS with a list containing
     * email leaves both visible; a null default only makes the SMS button visible and leaves the
     * email button at its layout visibility.
     */
    private void initOTPComponent()
    {
        List<AuthenticationMethod> authenticationMethods = PersistentData.getSingleton().getAuthenticationMethods();
        AuthenticationMethod defaultAuthenticationMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();

        final AuthenticationMethod SMS = AuthenticationMethod.getSMSInstance();
        final AuthenticationMethod EMAIL = AuthenticationMethod.getEmailInstance();

        newSmsTokenBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getNewOTP(SMS);
            }
        });
        newEmailTokenBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getNewOTP(EMAIL);
            }
        });

        if (defaultAuthenticationMethod != null )
        {

            // Types are compared as ints with ==; when the default matches neither instance, only
            // the list checks below change visibility.
            if (SMS.getType() == defaultAuthenticationMethod.getType())
            {
                newSmsTokenBtn.setVisibility(View.VISIBLE);
                newEmailTokenBtn.setVisibility(View.GONE);
            }

            if (EMAIL.getType() == defaultAuthenticationMethod.getType())
            {
                newEmailTokenBtn.setVisibility(View.VISIBLE);
                newSmsTokenBtn.setVisibility(View.GONE);
            }
            if( authenticationMethods != null && hasMethod(SMS.getType(), authenticationMethods) ){
                newSmsTokenBtn.setVisibility(View.VISIBLE);
            }

            if( authenticationMethods != null && hasMethod(EMAIL.getType(), authenticationMethods) ){
                newEmailTokenBtn.setVisibility(View.VISIBLE);
            }

        }
        else{
            newSmsTokenBtn.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Linear scan returning on the first match; an empty list gives false.
     */
    private boolean hasMethod(int type, List<AuthenticationMethod> authenticationMethods )
    {
        for (AuthenticationMethod at : authenticationMethods)
        {
            if (at.getType() == type)
                return true;
        }

        return false;
    }

    /**
     * Builds the token credential from the second required credential's type and key plus the
     * typed token; the key is not checked, so it may be sent as null. A missing second credential
     * sends a null credential with the operation id.
     */
    private void getOperAuth()
    {
        if (responseBiometrySimulation != null)
        {
            FilledCredential credential = null;
            if (responseBiometrySimulation.getReqCred2() != null && responseBiometrySimulation.getReqCred2().getType() != null && smsTokenEt != null)
            {
                String type = responseBiometrySimulation.getReqCred2().getType();
                String key = responseBiometrySimulation.getReqCred2().getKey();
                String token = smsTokenEt.getText().toString();
                credential = new FilledCredential(type, key, token);
            }

            RequestOperAuth req = new RequestOperAuth(responseBiometrySimulation.getOprId(), credential);

            BasePostSpiceRequest request =
                    new BasePostSpiceRequest<>(ResponseOperAuth.class, req, getSupportFragmentManager(),
                            "json/priv/rsa/oper/auth");
            request.setRetryPolicy(null);

            // The reply goes to OperAuthRequestListener, which either continues to the PIN pad or
            // execution, or routes the error.
            spiceManager.execute(request, new OperAuthRequestListener());
        }
    }

    /**
     * Does nothing without a request, yet reads the simulation's operation id before its own null
     * check, so the simulation must be present too. Both the request credential and the
     * simulation's second credential take the chosen method's type, so a later getOperAuth sends
     * the token under that type.
     */
    private void getNewOTP(AuthenticationMethod method)
    {
        if (requestActiveBiometry != null)
        {
            requestActiveBiometry.setOprId(responseBiometrySimulation.getOprId());
            if (requestActiveBiometry.getFilledCred() == null)
            {
                requestActiveBiometry.setFilledCred(new FilledCredential(String.valueOf(method.getType())));
            } else
            {
                requestActiveBiometry.getFilledCred().setType(String.valueOf(method.getType()));
            }
            if (responseBiometrySimulation != null && responseBiometrySimulation.getReqCred2() != null)
            {
                responseBiometrySimulation.getReqCred2().setType(String.valueOf(method.getType()));
            }

            // Asks the server for a new challenge. The returned simulation is only checked for an
            // error, and otherwise a success dialog follows.
            BasePostSpiceRequest request =
                    new BasePostSpiceRequest<>(ResponseBiometrySimulation.class,
                            requestActiveBiometry, getSupportFragmentManager(),
                            "json/priv/biometry/enable/disable/chall");
            request.setRetryPolicy(null);
            spiceManager.execute(request, new NewSmsTokenRequestListener());
        }
    }

    /**
     * Handles the OTP authentication reply; only a non-null response with a null type counts as
     * passed.
     */
    private final class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth>
    {

        @Override
        public void onRequestSuccess(ResponseOperAuth responseOperAuth)
        {
            if (responseOperAuth != null && responseOperAuth.getType() == null)
            {
                // Clearing isOperAuth makes every confirm button run the execution from now on,
                // and operAuthDone stops onResume from rebuilding the OTP step.
                isOperAuth = false;
                operAuthDone = true;
                // When a PIN is also required, the OTP layout is hidden and a fresh PIN pad is
                // wired; otherwise the execution is posted at once without a further click.
                if (responseBiometrySimulation != null && responseBiometrySimulation.getReqCred() != null && responseBiometrySimulation.getReqCred().getType() != null
                        && responseBiometrySimulation.getReqCred().getType().equals("1"))
                {
                    LinearLayout smsMenuLayoutLayout = (LinearLayout) findViewById(R.id.sms_confirmation_layout);
                    smsMenuLayoutLayout.setVisibility(View.GONE);

                    LinearLayout pinConfirmationLayout = (LinearLayout) findViewById(R.id.pin_confirmation_layout);
                    pinConfirmationLayout.setVisibility(View.VISIBLE);
                    pinMenu = new PinMenu(FingerPrintDisableConfirmationFragment.this);
                    pinMenu.formatMenu(responseBiometrySimulation.getReqCred().getVal());
                    Button buttonConfirm = (Button) pinConfirmationLayout.findViewById(R.id.buttonConfirm);
                    initButtonConfirmEvent(buttonConfirm);
                } else
                    getVoucherPurchaseExecution(responseBiometrySimulation);
            } else
                onRequestBiometryExecutionError(ErrorHandler.handlePrivateError(responseOperAuth, FingerPrintDisableConfirmationFragment.this));
        }

        @Override
        public void onRequestFailure(SpiceException e)
        {
            // Transport failures take the same error routing as error-typed responses.
            onRequestBiometryExecutionError(ErrorHandler.handlePrivateError(null, FingerPrintDisableConfirmationFragment.this, e));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress)
        {
            LoadingFragmentHandler.handleProgress(progress, FingerPrintDisableConfirmationFragment.this);
        }
    }

    /**
     * Handles the resend-token reply; the returned simulation is only examined for an error type.
     */
    private final class NewSmsTokenRequestListener implements RequestProgressListener, RequestListener<ResponseBiometrySimulation>
    {

        @Override
        public void onRequestSuccess(ResponseBiometrySimulation result)
        {
            // A null result skips this check and falls through to the success dialog.
            if (result != null && result.getType() != null)
            {
                onRequestBiometryExecutionError(ErrorHandler.handlePrivateError(result, FingerPrintDisableConfirmationFragment.this));
                return;
            }
            CustomDialogFragment successDialog = new CustomDialogFragment(getResources().getString(R.string.success), getResources().getString(R.string.rsa_new_sms_sent));

            // While the app is in the background the dialog is queued through ErrorHandler instead
            // of being shown on this fragment manager.
            if (!ApplicationClass.isBackground)
            {
                successDialog.show(getSupportFragmentManager(), "success");
            } else
            {
                ErrorHandler.addToPendingDialogs(successDialog);
            }
        }

        @Override
        public void onRequestFailure(SpiceException e)
        {
            // A failed resend is routed like any execution error, so an unknown-result code opens
            // the done screen.
            onRequestBiometryExecutionError(ErrorHandler.handlePrivateError(null, FingerPrintDisableConfirmationFragment.this, e));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress)
        {
            // Shares the loading handler with the other two listeners, so all three requests drive
            // the same progress display.
            LoadingFragmentHandler.handleProgress(progress, FingerPrintDisableConfirmationFragment.this);
        }
    }
}
