/*
 * Shows the confirmation screen for a service payment that has already been simulated, then runs
 * whatever authentication is still needed and posts the payment for execution. The request and the
 * simulation result come from the launching intent, and onResume picks one of three paths from the
 * simulation's credential requirements: a one-time token step (reqCred2 type "3" or "4"), a PIN
 * step (reqCred type "1"), or a plain confirm button. The token step posts to the operation-auth
 * endpoint, and on success it either swaps in the PIN step or executes at once. The flags
 * isOperAuth and operAuthDone are shared by the click handler, onResume and the listeners so that
 * each knows which step is active. All three requests run through one SpiceManager, started in
 * onCreate and stopped in onDestroy, and their errors end in the same dialog method.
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
import mz.co.bci.jsonparser.RequestObjects.RequestServicePayment;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseServicePaymentExecution;
import mz.co.bci.jsonparser.Responseobjs.ResponseServicePaymentSimulation;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PinMenu;
import mz.co.bci.utils.main.DialogPopup;

/**
 * Runs as a screen of its own: it extends SessionActivity, sets its own content view and is
 * launched by intent.
 */
public class ServicePaymentsConfirmationFragment extends SessionActivity  {

    protected final String TAG = "ServicePaymentsConfirmationFragment";

    /**
     * Simulation result read from the intent. It supplies the operation id, the PIN requirement
     * (reqCred) and the token requirement (reqCred2). getNewOTP changes reqCred2's type in place.
     */
    private ResponseServicePaymentSimulation responseTransfer;
    /**
     * Original payment request from the intent. It is reused as the body of both the execution
     * post and the new-token post, and it is forwarded to the done screen.
     */
    private RequestServicePayment requestTransfer;

    /**
     * Stays null unless a PIN step was shown; in that case execution sends a credential with a
     * null PIN.
     */
    private PinMenu pinMenu;
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    private LinearLayout smsConfirmationLayout;
    private Button newSmsTokenBtn;
    private Button newEmailTokenBtn;
    private EditText smsTokenEt;

    /**
     * True while the token step is active; a confirm click then posts the token instead of
     * executing the payment.
     */
    private boolean isOperAuth = false;
    /**
     * Set after a successful token check so that a later onResume, which reruns the branching
     * below, does not show the token step again.
     */
    private boolean operAuthDone = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "ServicePaymentsConfirmationFragment onCreate");

        if (getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        spiceManager.start(this);
        // Reattaches a listener to an execution request already pending in the service, so a
        // result that arrives after the screen is recreated still reaches this screen.
        spiceManager.addListenerIfPending(ResponseServicePaymentExecution.class, null, new ServicePaymentExecutionRequestListener());

        setContentView(R.layout.service_payments_confirmation_fragment_layout);

    }

    @Override
    public void onResume() {
        Log.d(TAG, "ServicePaymentsConfirmationFragment onResume");
        super.onResume();
        ActionBarTitle.setToolBarTitle(this,getResources().getString(R.string.service_payments_title),null);
        showActionBarItens(R.drawable.bci_logo_selector,null,true);

        // Views and extras are bound in onResume rather than onCreate, so every resume rereads
        // both extras and rebuilds the chosen step.
        requestTransfer = (RequestServicePayment)getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
        smsConfirmationLayout = (LinearLayout) findViewById(R.id.sms_confirmation_layout);
        formatConfirmationFields(requestTransfer);
        responseTransfer = (ResponseServicePaymentSimulation)getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);

        formatTopMenu();
        // Credential types "3" and "4" require a one-time token before the PIN / execution step
        if (!operAuthDone && responseTransfer!=null && responseTransfer.getReqCred2()!=null && responseTransfer.getReqCred2().getType()!=null
                && (responseTransfer.getReqCred2().getType().equals("3") || responseTransfer.getReqCred2().getType().equals("4"))) {
            isOperAuth = true;
            formatReqCred2();
            if(smsConfirmationLayout != null)
                initButtonConfirmEvent((Button)smsConfirmationLayout.findViewById(R.id.confirmButton));
            // Type "4" keeps the token field but hides the resend container; type "3" leaves it
            // visible.
            if (responseTransfer.getReqCred2().getType().equals("4")){
                LinearLayout newSMSLayout = (LinearLayout) findViewById(R.id.new_sms_container);
                newSMSLayout.setVisibility(View.GONE);
            }
        }else if(responseTransfer!=null && responseTransfer.getReqCred()!=null && responseTransfer.getReqCred().getType()!=null
                && responseTransfer.getReqCred().getType().equals("1")) {
            LinearLayout pinConfirmationLayout = (LinearLayout) findViewById(R.id.pin_confirmation_layout);
            pinConfirmationLayout.setVisibility(View.VISIBLE);
            pinMenu = new PinMenu(this);
            pinMenu.formatMenu(responseTransfer.getReqCred().getVal());

            initButtonConfirmEvent((Button)pinConfirmationLayout.findViewById(R.id.buttonConfirm));
        }else{
            Button buttonConfirm = (Button)findViewById(R.id.singleButtonConfirm);
            buttonConfirm.setVisibility(View.VISIBLE);
            initButtonConfirmEvent(buttonConfirm);
        }
        // When smsMenuLayout exists, this lookup replaces the field that formatReqCred2 may have
        // set, so the token is then read from the field inside smsMenuLayout.
        LinearLayout smsMenuLayout = (LinearLayout) findViewById(R.id.smsMenuLayout);
        if (smsMenuLayout != null){
            smsTokenEt = (EditText)smsMenuLayout.findViewById(R.id.sms_token_et);
        }

        readSMS(smsTokenEt);
    }

    @Override
    public void onDestroy() {
        if(spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * The click handler reads isOperAuth at click time, so the same listener switches from token
     * submission to execution once the flag is cleared. An empty token shows an error dialog and
     * sends nothing.
     */
    private void initButtonConfirmEvent(Button buttonConfirm){
        buttonConfirm.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0)  {
                if (!isOperAuth)
                    getServicePaymentExecution(responseTransfer);
                else
                    if(smsTokenEt != null && !smsTokenEt.getText().toString().isEmpty())
                        getOperAuth();
                    else
                        new CustomDialogFragment(getResources().getString(R.string.error), getResources().getString(R.string.rsa_error_empty_token)).show(getSupportFragmentManager(), "error");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes this screen; any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Of the three step indicators, only the second gets the rounded background, marking
     * confirmation as the second step.
     */
    private void formatTopMenu(){
        TextView firstIndicator = (TextView)findViewById(R.id.firstIndicator);
        firstIndicator.setBackgroundDrawable(null);
        firstIndicator.setTextColor(getResources().getColor(R.color.white));

        TextView secondIndicator = (TextView)findViewById(R.id.secondIndicator);
        secondIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        secondIndicator.setTextColor(getResources().getColor(R.color.white));

        TextView thirdIndicator = (TextView)findViewById(R.id.thirdIndicator);
        thirdIndicator.setBackgroundDrawable(null);
        thirdIndicator.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Fills the read-only summary from the request. Debit account and reference are grouped in
     * threes, and the amount passes through BigDecimal before display formatting.
     */
    private void formatConfirmationFields(RequestServicePayment transferRequest){
        TextView textViewDebitAccountValue = (TextView)findViewById(R.id.textViewDebitAccountValue);
        textViewDebitAccountValue.setText(FormatterClass.formatNumberToGroupBy3(transferRequest.getDebAcc()));

        TextView textViewFundsEntity = (TextView)findViewById(R.id.textViewEntityValue);
        textViewFundsEntity.setText(transferRequest.getEnt());


        TextView textViewDestinationAccountValue = (TextView)findViewById(R.id.textViewReferenceValue);
        textViewDestinationAccountValue.setText(FormatterClass.formatNumberToGroupBy3(transferRequest.getRef()));

        TextView textViewTransferValueValue = (TextView)findViewById(R.id.textViewTransferValueValue);
        textViewTransferValueValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(transferRequest.getAmount())));

        TextView textViewTransferValueCurrency = (TextView)findViewById(R.id.textViewTransferValueCurrency);
        textViewTransferValueCurrency.setText(transferRequest.getCur());
    }

    /**
     * Builds the credential only when reqCred has both a type and a key; otherwise filledCred is
     * set to null, replacing any credential getNewOTP stored earlier. The simulation's operation
     * id ties the execution to the simulated payment.
     */
    private void getServicePaymentExecution(ResponseServicePaymentSimulation ext){
        //build Filled credentials
        if(ext!=null){

            FilledCredential credential = null;
            if(ext.getReqCred() != null && ext.getReqCred().getType() != null && ext.getReqCred().getKey() != null)
                credential = new FilledCredential(ext.getReqCred().getType(),ext.getReqCred().getKey(),pinMenu != null ? pinMenu.getPin() : null);
            requestTransfer.setFilledCred(credential);
            requestTransfer.setOprId(ext.getOprId());
            BasePostSpiceRequest spiceRequest
                    = new BasePostSpiceRequest<>(ResponseServicePaymentExecution.class,requestTransfer,getSupportFragmentManager(), "json/priv/payment/service/exec");
            // A null retry policy stops RoboSpice from resending the execution request on its own.
            spiceRequest.setRetryPolicy(null);
            spiceManager.execute(spiceRequest, new ServicePaymentExecutionRequestListener());
        }
    }

    public void onRequestServicePaymentExecutionComplete(ResponseServicePaymentExecution response){
        // Success means a non-null response with no type; a present type marks a server-side
        // error.
        if(response != null && response.getType() == null) {
            Intent intent = new Intent(ServicePaymentsConfirmationFragment.this,ServicePaymentsDoneFragment.class);
            intent.putExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG,response);
            intent.putExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG,requestTransfer);
            startActivity(intent);
        }else {
            // The entered PIN is cleared on any failure, so the user must type it again before
            // retrying.
            if (pinMenu != null) {
                pinMenu.clearPin();
            }
            ErrorStatus errorStatus=ErrorHandler.handlePrivateError(response,this);

            onRequestServicePaymentExecutionError(errorStatus);
        }
    }

    public void onRequestServicePaymentExecutionError(ErrorStatus errorStatus){
        // Only UNKNOWN_RESULT and BUSINESS_ERROR show a dialog here; any other error code shows
        // nothing from this method.
        if(errorStatus.getErrorCode()==ErrorHandler.UNKNOWN_RESULT) {
            Log.d(TAG, "onRequestServicePaymentExecutionError: UNKNOWN_RESULT");
            new DialogPopup(this,getSupportFragmentManager()).dialogException(this, errorStatus.getErrorResponse().getMessage());
        } else if(errorStatus.getErrorCode()==ErrorHandler.BUSINESS_ERROR) {
            Log.d(TAG, "onRequestServicePaymentExecutionError: UNKNOWN_RESULT");
            new DialogPopup(this,getSupportFragmentManager()).dialogSimpleException(this, errorStatus.getErrorResponse().getMessage());
        }
    }

    /**
     * Shared by the execute call and the pending-request reattachment in onCreate. Progress
     * updates go to the loading-dialog handler.
     */
    private final class ServicePaymentExecutionRequestListener implements RequestProgressListener, RequestListener<ResponseServicePaymentExecution> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if(pinMenu != null) {
                pinMenu.clearPin();
            }
            onRequestServicePaymentExecutionError(ErrorHandler.handlePrivateError(null,ServicePaymentsConfirmationFragment.this,spiceException));
        }

        @Override
        public void onRequestSuccess(ResponseServicePaymentExecution billList) {
            onRequestServicePaymentExecutionComplete(billList);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress,ServicePaymentsConfirmationFragment.this);
        }
    }

    /**
     * Shows the token layout and binds its field and resend buttons. This must run before
     * initOTPComponent, which puts listeners on those buttons.
     */
    private void formatReqCred2(){
        smsConfirmationLayout.setVisibility(View.VISIBLE);
        smsTokenEt = (EditText)smsConfirmationLayout.findViewById(R.id.sms_token_et);
        newSmsTokenBtn = (Button) smsConfirmationLayout.findViewById(R.id.new_sms_token_btn);
        newEmailTokenBtn = (Button) smsConfirmationLayout.findViewById(R.id.new_email_token_btn);
        initOTPComponent();
    }

    /**
     * Sets which resend buttons are shown. The button of the default method is shown and the other
     * is hidden, then any method in the stored list is shown again. Example: default SMS with
     * EMAIL in the list leaves both visible. With no default, only the SMS button is made visible,
     * and the email button keeps its layout visibility.
     */
    private void initOTPComponent(){
        final List<AuthenticationMethod> authenticationMethods = PersistentData.getSingleton().getAuthenticationMethods();
        final AuthenticationMethod defaultAuthenticationMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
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

        if (defaultAuthenticationMethod != null) {
            if (SMS.getType() == defaultAuthenticationMethod.getType()) {
                newSmsTokenBtn.setVisibility(View.VISIBLE);
                newEmailTokenBtn.setVisibility(View.GONE);
            }
            if (EMAIL.getType() == defaultAuthenticationMethod.getType()) {
                newEmailTokenBtn.setVisibility(View.VISIBLE);
                newSmsTokenBtn.setVisibility(View.GONE);
            }

            if ( authenticationMethods!= null && hasMethod(SMS.getType(), authenticationMethods) ) {
                newSmsTokenBtn.setVisibility(View.VISIBLE);
            }

            if ( authenticationMethods!= null && hasMethod(EMAIL.getType(), authenticationMethods) ) {
                newEmailTokenBtn.setVisibility(View.VISIBLE);
            }

        } else {
            newSmsTokenBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear scan on the integer type; an empty list gives false.
     */
    private boolean hasMethod(int type, List<AuthenticationMethod> list){
        boolean result = false;
        for (AuthenticationMethod method:list) {
            if(method.getType() == type){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * The credential pairs reqCred2's type and key with the typed token. It stays null if reqCred2
     * or its type is missing, and the post is still sent with the operation id.
     */
    private void getOperAuth() {
        if (responseTransfer != null) {
            FilledCredential credential = null;
            if (responseTransfer.getReqCred2() != null && responseTransfer.getReqCred2().getType() != null && smsTokenEt!=null)
                credential = new FilledCredential(responseTransfer.getReqCred2().getType(),responseTransfer.getReqCred2().getKey(),smsTokenEt.getText().toString());

            BasePostSpiceRequest spiceRequest
                    = new BasePostSpiceRequest<>(ResponseOperAuth.class, new RequestOperAuth(responseTransfer.getOprId(), credential), getSupportFragmentManager(), "json/priv/rsa/oper/auth");
            spiceRequest.setRetryPolicy(null);
            spiceManager.execute(spiceRequest, new OperAuthRequestListener());
        }
    }

    /**
     * Reuses and mutates the original request. It sets the simulation's operation id and
     * overwrites the filled credential's type with the chosen method, creating the credential when
     * it is missing.
     */
    private void getNewOTP(AuthenticationMethod method) {
        if (requestTransfer != null) {
            requestTransfer.setOprId(responseTransfer.getOprId());
            if (requestTransfer.getFilledCred() == null) {
                requestTransfer.setFilledCred(new FilledCredential(String.valueOf(method.getType())));
            } else {
                requestTransfer.getFilledCred().setType(String.valueOf(method.getType()));
            }
            // Changing reqCred2's type here means a token later checked by getOperAuth carries the
            // type of the method chosen for resend.
            if (responseTransfer != null && responseTransfer.getReqCred2() != null)
                responseTransfer.getReqCred2().setType(String.valueOf(method.getType()));
            BasePostSpiceRequest spiceRequest
                    = new BasePostSpiceRequest<>(ResponseServicePaymentSimulation.class,requestTransfer,getSupportFragmentManager(), "json/priv/payment/service/chall");
            spiceRequest.setRetryPolicy(null);
            spiceManager.execute(spiceRequest, new NewSmsTokenRequestListener());
        }
    }

    /**
     * Handles the resend response: a response carrying a type is an error; otherwise a
     * confirmation dialog is shown.
     */
    private final class NewSmsTokenRequestListener implements RequestProgressListener,RequestListener<ResponseServicePaymentSimulation> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            onRequestServicePaymentExecutionError(ErrorHandler.handlePrivateError(null,ServicePaymentsConfirmationFragment.this,spiceException));
        }

        @Override
        public void onRequestSuccess(ResponseServicePaymentSimulation billList) {
            if (billList != null && billList.getType() != null) {
                onRequestServicePaymentExecutionError(ErrorHandler.handlePrivateError(billList,ServicePaymentsConfirmationFragment.this));
                return;
            }
            CustomDialogFragment dialog = new CustomDialogFragment(getResources().getString(R.string.success), getResources().getString(R.string.rsa_new_sms_sent));
            // While the app is in the background, the dialog goes to ErrorHandler's pending queue
            // instead of being shown through the fragment manager.
            if(!ApplicationClass.isBackground) {
                dialog.show(getSupportFragmentManager(), "success");
            } else {
                ErrorHandler.addToPendingDialogs(dialog);
            }

        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress,ServicePaymentsConfirmationFragment.this);
        }
    }

    /**
     * Handles the token check. Passing it clears isOperAuth, so the next confirm click executes
     * the payment.
     */
    private final class OperAuthRequestListener implements RequestProgressListener,RequestListener<ResponseOperAuth> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            onRequestServicePaymentExecutionError(ErrorHandler.handlePrivateError(null,ServicePaymentsConfirmationFragment.this,spiceException));
        }

        @Override
        public void onRequestSuccess(ResponseOperAuth responseOperAuth) {
            if(responseOperAuth!=null && responseOperAuth.getType() == null) {
                isOperAuth = false;
                operAuthDone = true;
                // A PIN is still required: switch from the token step to the PIN step
                if(responseTransfer != null && responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType() != null
                        && responseTransfer.getReqCred().getType().equals("1")) {
                    smsConfirmationLayout.setVisibility(View.GONE);
                    LinearLayout pinConfirmationLayout = (LinearLayout) findViewById(R.id.pin_confirmation_layout);
                    pinConfirmationLayout.setVisibility(View.VISIBLE);
                    pinMenu = new PinMenu(ServicePaymentsConfirmationFragment.this);
                    pinMenu.formatMenu(responseTransfer.getReqCred().getVal());

                    initButtonConfirmEvent((Button)pinConfirmationLayout.findViewById(R.id.buttonConfirm));
                    return;
                }else
                    getServicePaymentExecution(responseTransfer);
                return;
            }
            // A null response or one with a type is mapped to an error; the flags stay unchanged,
            // so the token can be entered again.
            onRequestServicePaymentExecutionError(ErrorHandler.handlePrivateError(responseOperAuth,ServicePaymentsConfirmationFragment.this));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress,ServicePaymentsConfirmationFragment.this);
        }
    }
}
