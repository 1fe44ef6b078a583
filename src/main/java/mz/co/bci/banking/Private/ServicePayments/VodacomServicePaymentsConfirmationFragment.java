/*
 * Runs the confirmation step of a service payment as its own screen, using the request and the
 * earlier confirmation response passed in the intent extras to fill a summary. The response's
 * credential fields pick one of three confirmation modes: a one-time token when reqCred2 has type
 * "3" or "4", a PIN when reqCred has type "1", or a plain button. A confirm click either posts the
 * execution request or first posts an operation-auth request with the typed token; a successful
 * auth then opens the PIN step or executes directly. The flags isOperAuth and operAuthDone carry
 * that progress across clicks and resumes, and every request goes through one SpiceManager that is
 * started in onCreate and stopped in onDestroy.
 */
package mz.co.bci.banking.Private.ServicePayments;

import android.content.Intent;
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
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.RequestObjects.RequestServicePaymentVodacom;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseServicePaymentVodacom;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PinMenu;
import mz.co.bci.utils.main.DialogPopup;

/**
 * Despite its name it acts as a screen in its own right: it sets its own content view, reads its
 * intent extras and starts the next screen through an Intent.
 */
public class VodacomServicePaymentsConfirmationFragment extends SessionActivity {

    protected final String TAG = "ServicePaymentsConfirmationFragment";
    /**
     * One manager per instance; the execution, operation-auth and new-token requests all run
     * through it, so it must be started before any click can fire a request.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    /**
     * Display text read from the intent; shown in the entity field and forwarded unchanged to the
     * done screen.
     */
    private String identifierTypeValue;
    /**
     * Mutated in place before sending (filledCred, oprId, credential type), then forwarded to the
     * done screen, so the done screen sees the last values set here.
     */
    private RequestServicePaymentVodacom requestTransfer;
    /**
     * Source of the operation id and of both credential requirements (reqCred for the PIN,
     * reqCred2 for the token) that decide the confirmation mode.
     */
    private ResponseServicePaymentVodacom responseTransfer;
    private PinMenu pinMenu;
    private LinearLayout smsConfirmationLayout;
    private Button newSmsTokenBtn, newEmailTokenBtn;
    private EditText smsTokenEt;
    /**
     * While true, a confirm click sends the typed token to the operation-auth endpoint instead of
     * executing the payment.
     */
    private boolean isOperAuth = false;
    /**
     * Set once the token has been accepted, so later calls to onResume no longer choose the token
     * mode.
     */
    private boolean operAuthDone = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets are locked to landscape; phones keep whatever orientation the manifest or system
        // gives.
        if(getResources().getBoolean(R.bool.isTablet)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // The manager has to be running before a listener can be attached, so start precedes
        // addListenerIfPending; this lets a still-pending execution request report to a fresh
        // listener.
        spiceManager.start(this);

        spiceManager.addListenerIfPending(ResponseServicePaymentVodacom.class, null, new ServicePaymentExecutionRequestListener());
        setContentView(R.layout.service_payments_confirmation_fragment_layout);
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBarTitle.setToolBarTitle(VodacomServicePaymentsConfirmationFragment.this, getResources().getString(R.string.service_payments_title), null);
        showActionBarItens(R.drawable.bci_logo_selector, null, true);

        // The request extras are reread on every resume. The confirmation response is read once, so
        // changes made on this screen are kept.
        requestTransfer = (RequestServicePaymentVodacom) getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
        // Must be read before formatConfirmationFields, which puts this value into the entity
        // field; read later, the field would show null.
        identifierTypeValue = getIntent().getStringExtra(ActivitiesWorkFlow.IDENTIFIER_TYPE_VALUE);
        smsConfirmationLayout = findViewById(R.id.sms_confirmation_layout);

        // Uses only requestTransfer and identifierTypeValue, both set just above, so it can run
        // before the response is read.
        formatConfirmationFields(requestTransfer);

        if (responseTransfer == null) {
            responseTransfer = (ResponseServicePaymentVodacom) getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);
        }
        // Highlights the second of the three step indicators.
        formatTopMenu();

        //O reqCred2 é utilizado para OTP na confirmação de uma operação

        if(!operAuthDone && responseTransfer != null && responseTransfer.getReqCred2() != null && responseTransfer.getReqCred2().getType() != null && (responseTransfer.getReqCred2().getType().equals("3") || responseTransfer.getReqCred2().getType().equals("4"))) {
            isOperAuth = true;
            // Binds smsTokenEt and the resend buttons; it must run before the confirm button is
            // wired, because a click reads smsTokenEt.
            formatReqCred2();

            if (smsConfirmationLayout != null) {
                initButtonConfirmEvent(smsConfirmationLayout.findViewById(R.id.confirmButton));
            }
            // Type "4" only hides the new-SMS container; initOTPComponent has already set up the
            // resend buttons.
            if(responseTransfer.getReqCred2().getType().equals("4")) {
                LinearLayout smsLayout = findViewById(R.id.new_sms_container);
                smsLayout.setVisibility(View.GONE);
            }

        }else if (responseTransfer != null && responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType() != null && responseTransfer.getReqCred().getType().equals("1")) {

            // Reached only when the token branch did not apply, either because reqCred2 is missing
            // or because operAuthDone is already set.
            LinearLayout pinLayout = findViewById(R.id.pin_confirmation_layout);
            pinLayout.setVisibility(View.VISIBLE);

            // A new PinMenu is built on each resume, replacing any PIN typed before the pause.
            pinMenu = new PinMenu(this);
            pinMenu.formatMenu(responseTransfer.getReqCred().getVal());

            Button registerButton = pinLayout.findViewById(R.id.buttonConfirm);
            initButtonConfirmEvent(registerButton);

        } else{
            // Fallback when neither credential applies; a click then executes without any filled
            // credential.
            Button singleConfirmButton = findViewById(R.id.singleButtonConfirm);
            singleConfirmButton.setVisibility(View.VISIBLE);
            initButtonConfirmEvent(singleConfirmButton);

        }

        // If smsMenuLayout exists, the token field inside it replaces the one formatReqCred2
        // bound; otherwise the earlier value, possibly null, is kept and handed to readSMS.
        LinearLayout smsLayout = findViewById(R.id.smsMenuLayout);
        if (smsLayout != null){
            smsTokenEt = smsLayout.findViewById(R.id.sms_token_et);
        }
        readSMS(smsTokenEt);
    }

    /**
     * Each call replaces the button's click listener. The mode is checked at click time through
     * isOperAuth, so one listener switches from token verification to execution once auth
     * succeeds.
     */
    private void initButtonConfirmEvent(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isOperAuth){
                    getServicePaymentExecution(responseTransfer);

                }else{
                    // An absent or empty token field stops here with an error dialog, and no
                    // request is sent.
                    if ((smsTokenEt == null)
                            || (smsTokenEt.getText().toString().isEmpty())) {

                        CustomDialogFragment errorDialogFragment = new CustomDialogFragment(getResources().getString(R.string.error), getResources().getString(R.string.rsa_error_empty_token));
                        errorDialogFragment.show(getSupportFragmentManager(), "error");
                    } else {
                        getOperAuth();
                    }

                }
            }
        });
    }

    /**
     * Decides which resend buttons show. Example: default method SMS and a stored list holding
     * EMAIL gives SMS visible, EMAIL first hidden and then shown again by the list check. With no
     * default, only SMS is forced visible and EMAIL keeps its layout visibility.
     */
    private void initOTPComponent(){
        List<AuthenticationMethod> authenticationMethods = PersistentData.getSingleton().getAuthenticationMethods();
        AuthenticationMethod defaultMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
        // Held in locals because the click listeners below capture them.
        final AuthenticationMethod SMS = AuthenticationMethod.getSMSInstance();
        final AuthenticationMethod EMAIL = AuthenticationMethod.getEmailInstance();

        newSmsTokenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewOTP(SMS);
            }
        });

        newEmailTokenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewOTP(EMAIL);
            }
        });

        if (defaultMethod != null){
            // Types are compared as ints; when neither matches the default, both buttons keep
            // their layout visibility until the list checks below.
            if (SMS.getType() == defaultMethod.getType()){
                newSmsTokenBtn.setVisibility(View.VISIBLE);
                newEmailTokenBtn.setVisibility(View.GONE);
            }

            if (EMAIL.getType() == defaultMethod.getType()){
                newEmailTokenBtn.setVisibility(View.VISIBLE);
                newSmsTokenBtn.setVisibility(View.GONE);
            }

            if (authenticationMethods != null && hasMethod(SMS.getType(), authenticationMethods)){
                newSmsTokenBtn.setVisibility(View.VISIBLE);
            }

            if (authenticationMethods != null && hasMethod(EMAIL.getType(), authenticationMethods)){
                newEmailTokenBtn.setVisibility(View.VISIBLE);
            }
        } else{
            newSmsTokenBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear scan by type; an empty list gives false. Callers check the list for null before
     * calling.
     */
    private boolean hasMethod(int type, List<AuthenticationMethod> authenticationMethods) {
        for (AuthenticationMethod authenticationMethod : authenticationMethods){
            if (authenticationMethod.getType() == type){
                return true;
            }
        }
        return false;
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar home button closes this screen and returns to the previous one.
        if(menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void formatTopMenu() {
        TextView firstIndicator = findViewById(R.id.firstIndicator);
        // Only the middle indicator gets the rounded background; the outer two have theirs
        // removed.
        firstIndicator.setBackgroundDrawable(null);
        firstIndicator.setTextColor(getResources().getColor(R.color.white));

        TextView secondIndicator = findViewById(R.id.secondIndicator);
        secondIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        secondIndicator.setTextColor(getResources().getColor(R.color.white));

        TextView thirdIndicator = findViewById(R.id.thirdIndicator);
        thirdIndicator.setBackgroundDrawable(null);
        thirdIndicator.setTextColor(getResources().getColor(R.color.white));
    }

    private void formatConfirmationFields(RequestServicePaymentVodacom requestTransfer) {
        // debit account
        TextView textViewDebitAccountValue = findViewById(R.id.textViewDebitAccountValue);
        // The account number is shown grouped in threes by FormatterClass.
        textViewDebitAccountValue.setText(FormatterClass.formatNumberToGroupBy3(requestTransfer.getAccount()));

        // identifier type
        TextView textViewEntityValue = findViewById(R.id.textViewEntityValue);
        textViewEntityValue.setText(identifierTypeValue);

        // e.g. payment reference number
        TextView textViewReferenceValue =  findViewById(R.id.textViewReferenceValue);
        textViewReferenceValue.setText(requestTransfer.getReference());

        TextView textViewTransferValueValue = findViewById(R.id.textViewTransferValueValue);
        // The amount goes through BigDecimal before display formatting, so FormatterClass gets an
        // exact decimal value.
        textViewTransferValueValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(requestTransfer.getAmount())));

        TextView textViewTransferValueCurrency = findViewById(R.id.textViewTransferValueCurrency);
        textViewTransferValueCurrency.setText(requestTransfer.getCurrency());

        TextView textViewEntityLabel = findViewById(R.id.textViewEntityLabel);
        TextView textViewReferenceLabel = findViewById(R.id.textViewReferenceLabel);

                // The entity and reference labels are always set to the identifier-type and
                // identifier strings.
                textViewEntityLabel .setText(getString(R.string.identifier_type_label));
                textViewReferenceLabel.setText(getString(R.string.identifier_label));

    }


    /**
     * Does nothing when responseTransfer is null. The filled credential combines reqCred's type
     * and key with the current PIN, or null when no PinMenu exists. When reqCred is incomplete the
     * credential is set to null, which clears any type left by getNewOTP.
     */
    private void getServicePaymentExecution(ResponseServicePaymentVodacom responseTransfer) {

        if (responseTransfer != null) {

            FilledCredential filedCredential = null;
            if (responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType() != null && responseTransfer.getReqCred().getKey() != null) {
                String credType = responseTransfer.getReqCred().getType();
                String credKey = responseTransfer.getReqCred().getKey();
                String credValue = pinMenu != null ? pinMenu.getPin() : null;
                filedCredential = new FilledCredential(credType, credKey, credValue);
            }

            requestTransfer.setFilledCred(filedCredential);
            // The operation id ties this execution to the operation the confirmation response
            // opened.
            requestTransfer.setOprId(responseTransfer.getOprId());

            BasePostSpiceRequest<ResponseServicePaymentVodacom> request = new BasePostSpiceRequest<>(ResponseServicePaymentVodacom.class, requestTransfer, getSupportFragmentManager(), "json/priv/payment/service/bprt/exec");
            request.setRetryPolicy(null);  //Sem retry em caso de falha
            spiceManager.execute(request, new ServicePaymentExecutionRequestListener());
        }
    }


    /**
     * Serves both the live execution request and any pending one re-attached in onCreate; the
     * progress updates drive the shared loading handler.
     */
    private final class ServicePaymentExecutionRequestListener implements RequestProgressListener, RequestListener<ResponseServicePaymentVodacom> {

        @Override
        public void onRequestSuccess(ResponseServicePaymentVodacom result) {
            onRequestServicePaymentExecutionComplete(result);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Clearing the PIN forces it to be typed again before another attempt.
            if (pinMenu != null) {
                pinMenu.clearPin();
            }
            onRequestServicePaymentExecutionError(ErrorHandler.handlePrivateError(null, VodacomServicePaymentsConfirmationFragment.this , spiceException));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, VodacomServicePaymentsConfirmationFragment.this);
        }
    }

    public void onRequestServicePaymentExecutionComplete(ResponseServicePaymentVodacom result) {
        // A non-null result with a null type counts as success; a result with a type, or a null
        // result, goes to the error handler.
        if(result != null && result.getType() == null){
            Intent i = new Intent(this, VodacomServicePaymentsDoneFragment.class);

            // The done screen gets the execution result, the request as last mutated here, and the
            // identifier text.
            i.putExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, result);
            i.putExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, requestTransfer);
            i.putExtra(ActivitiesWorkFlow.IDENTIFIER_TYPE_VALUE, identifierTypeValue);
            startActivity(i);
        }else{
            if (pinMenu != null) {
                pinMenu.clearPin();
            }
            onRequestServicePaymentExecutionError(ErrorHandler.handlePrivateError(result, this));
        }

    }

    public void onRequestServicePaymentExecutionError(ErrorStatus errorStatus) {

        // An unknown result still leads to the done screen, passing the earlier confirmation
        // response instead of an execution result. Business errors show the server message in a
        // popup; any other code is not handled here.
        if(errorStatus.getErrorCode() == ErrorHandler.UNKNOWN_RESULT){

            Intent i = new Intent(this, VodacomServicePaymentsDoneFragment.class);
            i.putExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, requestTransfer);
            i.putExtra(ActivitiesWorkFlow.PAYMENT_CONFIRMATION_TAG, responseTransfer);
            i.putExtra(ActivitiesWorkFlow.IDENTIFIER_TYPE_VALUE, identifierTypeValue);
            startActivity(i);

        }else if(errorStatus.getErrorCode() == ErrorHandler.BUSINESS_ERROR){
            Log.d("ServicePaymentsConfirmationFragment", "onRequestVMPaymentExecutionError: UNKNOWN_RESULT");
            DialogPopup dialogPopup = new DialogPopup(this, getSupportFragmentManager());
            dialogPopup.dialogSimpleException(this, errorStatus.getErrorResponse().getMessage());
        }
    }

    public void onDestroy() {
        // The manager is stopped before super.onDestroy, and only if it was started.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    private void formatReqCred2() {
        // Must run before initOTPComponent, which sets listeners on the resend buttons bound here;
        // otherwise those fields would still be null.
        smsConfirmationLayout.setVisibility(View.VISIBLE);

        smsTokenEt = smsConfirmationLayout.findViewById(R.id.sms_token_et);
        newSmsTokenBtn = smsConfirmationLayout.findViewById(R.id.new_sms_token_btn);
        newEmailTokenBtn = smsConfirmationLayout.findViewById(R.id.new_email_token_btn);

        initOTPComponent();

    }

    /**
     * Does nothing without a response. The token credential uses reqCred2's type and key, where
     * the type may have been changed by getNewOTP. If reqCred2 or the field is missing, the
     * request is still sent with a null credential.
     */
    private void getOperAuth() {
        if (responseTransfer != null) {
            FilledCredential credOneTimePass = null;

            if (responseTransfer.getReqCred2() != null && responseTransfer.getReqCred2().getType() != null && smsTokenEt != null) {
                String credType = responseTransfer.getReqCred2().getType();
                String credKey = responseTransfer.getReqCred2().getKey();
                String credValue = smsTokenEt.getText().toString();
                credOneTimePass = new FilledCredential(credType, credKey, credValue);
            }
            RequestOperAuth requestOperAuth = new RequestOperAuth(responseTransfer.getOprId(), credOneTimePass);
            BasePostSpiceRequest<ResponseOperAuth> loginRequest = new BasePostSpiceRequest<>(ResponseOperAuth.class, requestOperAuth, getSupportFragmentManager(), "json/priv/rsa/oper/auth");
            loginRequest.setRetryPolicy(null);
            spiceManager.execute(loginRequest, new OperAuthRequestListener());
        }

    }

    /**
     * Copies the chosen method's type, as a decimal string, into both the request credential and
     * reqCred2. The resend request and the later operation auth then both name the channel the
     * token went through. Example: choosing EMAIL sets both types to
     * String.valueOf(EMAIL.getType()).
     */
    private void getNewOTP(AuthenticationMethod value){

        if (requestTransfer != null){
            requestTransfer.setOprId(responseTransfer.getOprId());
            if (requestTransfer.getFilledCred() == null) {
                requestTransfer.setFilledCred(new FilledCredential(String.valueOf(value.getType())));
            } else {
                requestTransfer.getFilledCred().setType(String.valueOf(value.getType()));
            }

            if (responseTransfer != null && responseTransfer.getReqCred2() != null) {
                responseTransfer.getReqCred2().setType(String.valueOf(value.getType()));
            }

            // Posts the mutated request to the challenge endpoint; the reply is only checked for
            // an error type.
            BasePostSpiceRequest<ResponseServicePaymentVodacom> getNewOTPRequest = new BasePostSpiceRequest<>(ResponseServicePaymentVodacom.class,requestTransfer,getSupportFragmentManager(), "json/priv/payment/service/bprt/chall");
            getNewOTPRequest.setRetryPolicy(null);
            spiceManager.execute(getNewOTPRequest, new NewSmsTokenRequestListener());

        }

    }

    private final class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth> {
        @Override
        public void onRequestSuccess(ResponseOperAuth result) {
            // On success the flags flip first, so a click on the button wired next executes the
            // payment instead of re-sending the token.
            if(result != null && result.getType() == null){
                isOperAuth = false;
                operAuthDone = true;
                if(responseTransfer != null &&responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType() != null && responseTransfer.getReqCred().getType().equals("1")){
                    // When a PIN is also required, the token layout is swapped for the PIN layout
                    // and its button is wired, so execution waits for the PIN.
                    smsConfirmationLayout.setVisibility(View.GONE);

                    LinearLayout pinLayout = findViewById(R.id.pin_confirmation_layout);
                    pinLayout.setVisibility(View.VISIBLE);

                    pinMenu = new PinMenu(VodacomServicePaymentsConfirmationFragment.this);
                    pinMenu.formatMenu(responseTransfer.getReqCred().getVal());

                    Button registerButton = pinLayout.findViewById(R.id.buttonConfirm);
                    initButtonConfirmEvent(registerButton);
                    return;

                }else{
                    // With no PIN required, execution follows the accepted token at once; the
                    // return skips the error call below.
                    getServicePaymentExecution(responseTransfer);
                    return;
                }

            }
            // Reached for a null result or one carrying a type, meaning the token was not
            // accepted.
            onRequestServicePaymentExecutionError(ErrorHandler.handlePrivateError(result, VodacomServicePaymentsConfirmationFragment.this));


        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            onRequestServicePaymentExecutionError(ErrorHandler.handlePrivateError(null, VodacomServicePaymentsConfirmationFragment.this, spiceException));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, VodacomServicePaymentsConfirmationFragment.this);
        }
    }
    private final class NewSmsTokenRequestListener implements RequestProgressListener, RequestListener<ResponseServicePaymentVodacom> {
        @Override
        public void onRequestSuccess(ResponseServicePaymentVodacom result) {
            // Only a result that carries a type counts as an error; a null result still shows the
            // success dialog.
            if (result != null && result.getType() != null) {
                onRequestServicePaymentExecutionError(ErrorHandler.handlePrivateError(result, VodacomServicePaymentsConfirmationFragment.this));
                return;
            }
            CustomDialogFragment successDialogFragment = new CustomDialogFragment(getResources().getString(R.string.success), getResources().getString(R.string.rsa_new_sms_sent));

            // While the app is in the background, the dialog is queued through ErrorHandler
            // instead of being shown.
            if (!ApplicationClass.isBackground) {
                successDialogFragment.show(getSupportFragmentManager(),"success");
            }
            else {
                ErrorHandler.addToPendingDialogs(successDialogFragment);
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Transport failures of the resend request go through the same error dispatch as
            // execution failures.
            onRequestServicePaymentExecutionError(ErrorHandler.handlePrivateError(null, VodacomServicePaymentsConfirmationFragment.this , spiceException));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, VodacomServicePaymentsConfirmationFragment.this);
        }
    }
}
