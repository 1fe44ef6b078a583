/*
 * Runs the confirmation step of a service payment on tablet layouts. It fills a summary from the
 * stored request, then picks a confirmation mode from the earlier response: a one-time token
 * check, PIN entry, or a single confirm button. Confirm presses either send the token through
 * getOperAuth or execute the payment through getServicePaymentExecution; a successful token check
 * then either shows PIN entry or executes at once. The isOperAuth and operAuthDone flags decide
 * what a press does, and all requests share one SpiceManager whose inner listeners move to the
 * done screen or hand errors to onRequestServicePaymentExecutionError.
 */
package mz.co.bci.banking.Private.ServicePayments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.math.BigDecimal;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.banking.Private.Private2Activity;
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

public class VodacomServicePaymentsConfirmationFragmentTablet extends Fragment {
    
    /**
     * One manager serves the execution, token-check and new-token requests; it is started in
     * onCreate and stopped in onDestroy, so requests can only run between those two calls.
     */
    private final SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    
    /**
     * Changed in place before each send: getServicePaymentExecution and getNewOTP write the
     * operation id and filled credential into it, so later sends carry those values.
     */
    private RequestServicePaymentVodacom requestVodacomPayment;
    /**
     * Response from the previous step; its reqCred2 and reqCred decide the confirmation mode, and
     * its oprId ties every later request to the same operation.
     */
    private ResponseServicePaymentVodacom responseVodacomPayment;
    private String selectedIdentifierTypeValue;
    
    /**
     * Root view from onCreateView; the summary fields, step indicators and single confirm button
     * are looked up under it.
     */
    private LinearLayout ll;
    
    private Private2Activity fa;
    
    private PinMenu pinMenu;
    
    private Button newSmsTokenBtn;
    private Button newEmailTokenBtn;
    private LinearLayout smsConfirmationLayout;
    private EditText smsTokenEt;
    /**
     * While true, confirm presses send the token through getOperAuth instead of executing the
     * payment; set in onResume and cleared by a successful token check.
     */
    private boolean isOperAuth = false;
    /**
     * Set once the token check succeeds, so a later onResume skips the token branch and shows PIN
     * entry or the single button instead.
     */
    private boolean operAuthDone = false;
    
    
    
    /**
     * Used when the system recreates the fragment; the three values then come back from the
     * arguments in onCreate.
     */
    public VodacomServicePaymentsConfirmationFragmentTablet() {
    }

    public VodacomServicePaymentsConfirmationFragmentTablet(RequestServicePaymentVodacom requestVodacomPayment, ResponseServicePaymentVodacom responseVodacomPayment, String selectedIdentifierTypeValue) {
        this.requestVodacomPayment = requestVodacomPayment;
        this.responseVodacomPayment = responseVodacomPayment;
        this.selectedIdentifierTypeValue = selectedIdentifierTypeValue;
        // Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, requestVodacomPayment);
        arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, responseVodacomPayment);
        arguments.putString(ActivitiesWorkFlow.IDENTIFIER_TYPE_VALUE, selectedIdentifierTypeValue);
        setArguments(arguments);
    }
    
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fa = (Private2Activity) super.getActivity();
        // A root left over from an earlier inflation is detached from its parent first, so the old
        // LinearLayout does not stay attached while a new one is inflated.
        if (ll != null) {
            ViewGroup parent = (ViewGroup) ll.getParent();
            if (parent != null) {
                parent.removeView(ll);
            }
        }
        
        ll = (LinearLayout) inflater.inflate(R.layout.service_payments_confirmation_fragment_layout, container, false);
        
        return ll;
    }
    
    
    @Override 
	public void onResume() { 
    	super.onResume();

        // Found in the activity rather than in ll, so the token layout sits outside this
        // fragment's own view.
        smsConfirmationLayout = getActivity().findViewById(R.id.sms_confirmation_layout);
    	
        ActionBarTitle.setActionBarTitle(fa, getResources().getString(R.string.service_payments_title), null);

        formatConfirmationFields(this.requestVodacomPayment);
        formatTopMenu();

        // Token mode is chosen when reqCred2 has type "3" or "4" and the check is not done yet;
        // PIN mode when reqCred has type "1"; otherwise the single button. For example, reqCred2
        // "4" with reqCred "1" shows the token field first, and after a successful check a later
        // resume takes the PIN branch because operAuthDone is true.
        if (!operAuthDone && responseVodacomPayment != null && responseVodacomPayment.getReqCred2() != null && responseVodacomPayment.getReqCred2().getType() != null &&
                (responseVodacomPayment.getReqCred2().getType().equals("3") || responseVodacomPayment.getReqCred2().getType().equals("4"))) {
            isOperAuth = true;
            formatReqCred2();
            initButtonConfirmEvent(smsConfirmationLayout.findViewById(R.id.confirmButton));

            // Type "4" hides the new-SMS container in ll; type "3" leaves it shown.
            if(responseVodacomPayment.getReqCred2().getType().equals("4"))
                ll.findViewById(R.id.new_sms_container).setVisibility(View.GONE);

        } else if (responseVodacomPayment != null && responseVodacomPayment.getReqCred() != null && responseVodacomPayment.getReqCred().getType() != null && responseVodacomPayment.getReqCred().getType().equals("1")) {
            LinearLayout pinCode = fa.findViewById(R.id.pin_confirmation_layout);
            pinCode.setVisibility(View.VISIBLE);
            pinMenu = new PinMenu(fa);
            pinMenu.formatMenu(this.responseVodacomPayment.getReqCred().getVal());
            initButtonConfirmEvent(pinCode.findViewById(R.id.buttonConfirm));
        } else {
            Button singleConfirmButton = ll.findViewById(R.id.singleButtonConfirm);
            singleConfirmButton.setVisibility(View.VISIBLE);
            initButtonConfirmEvent(singleConfirmButton);
        }

        // Whatever branch ran above, ll's own buttonConfirm also gets the same branching handler.
        final Button buttonConfirm = (Button)ll.findViewById(R.id.buttonConfirm);

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isOperAuth) {
                    getServicePaymentExecution(responseVodacomPayment);
                } else {
                    // In token mode a missing field or empty text shows an error dialog and
                    // nothing is sent.
                    if (smsTokenEt != null && !smsTokenEt.getText().toString().isEmpty())
                        getOperAuth();
                            else {
                        CustomDialogFragment customDialogFragment = new CustomDialogFragment(getResources().getString(R.string.error), getResources().getString(R.string.rsa_error_empty_token));
                        customDialogFragment.show(getParentFragmentManager(), "error");
                    }
                }
            }
        });
    }

    /**
     * isOperAuth is read when the button is clicked, not when the handler is set, so the same
     * handler switches from sending the token to executing the payment once the token check
     * succeeds.
     */
    private void initButtonConfirmEvent(Button buttonConfirm) {
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isOperAuth) {
                    getServicePaymentExecution(responseVodacomPayment);
                } else {
                    if (smsTokenEt != null && !smsTokenEt.getText().toString().isEmpty())
                        getOperAuth();
                    else {
                        CustomDialogFragment customDialogFragment = new CustomDialogFragment(getResources().getString(R.string.error), getResources().getString(R.string.rsa_error_empty_token));
                        customDialogFragment.show(getParentFragmentManager(), "error");
                    }
                }
            }
        });
    }
    
    /**
     * Marks the second of the three step indicators as the current one: it gets the rounded
     * background and white text, while the first and third get no background and dark grey text.
     */
    private void formatTopMenu() {
        TextView firstIndicator = (TextView) ll.findViewById(R.id.firstIndicator);
        firstIndicator.setBackgroundDrawable(null);
        firstIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));
        
        TextView secondIndicator = (TextView) ll.findViewById(R.id.secondIndicator);
        secondIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        secondIndicator.setTextColor(getResources().getColor(R.color.white));

        TextView thirdIndicator = (TextView) ll.findViewById(R.id.thirdIndicator);
        thirdIndicator.setBackgroundDrawable(null);
        thirdIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));
    }
    
    /**
     * The entity line shows selectedIdentifierTypeValue, not a field of the request, and both
     * labels are replaced with the identifier-type and identifier texts.
     */
    private void formatConfirmationFields(RequestServicePaymentVodacom requestVodacomPayment) {
        TextView fromAccount = (TextView) ll.findViewById(R.id.textViewDebitAccountValue);
        fromAccount.setText(FormatterClass.formatNumberToGroupBy3(requestVodacomPayment.getAccount()));
        TextView toAccount = (TextView) ll.findViewById(R.id.textViewEntityValue);
        toAccount.setText(selectedIdentifierTypeValue);
        TextView reference = (TextView) ll.findViewById(R.id.textViewReferenceValue);
        reference.setText(requestVodacomPayment.getReference());
        //FORMAT AMOUNT
        TextView amount = (TextView) ll.findViewById(R.id.textViewTransferValueValue);
        amount.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(requestVodacomPayment.getAmount())));
        //FORMAT CURRENCY
        TextView amountCurrency = (TextView) ll.findViewById(R.id.textViewTransferValueCurrency);
        amountCurrency.setText(requestVodacomPayment.getCurrency());
        
        TextView accountType = (TextView) ll.findViewById(R.id.textViewEntityLabel);
        TextView reason = (TextView) ll.findViewById(R.id.textViewReferenceLabel);
        
        accountType.setText(getString(R.string.identifier_type_label));
        reason.setText(getString(R.string.identifier_label));
        
    }
    
    
    /**
     * Does nothing when there is no earlier response. Otherwise it sends the request, carrying the
     * operation id and the PIN credential, to the execution endpoint; the result arrives in
     * ServicePaymentExecutionRequestListener.
     */
    private void getServicePaymentExecution(ResponseServicePaymentVodacom responseVodacomPayment) {
        if(responseVodacomPayment == null)
            return;
        
        // Stays null unless reqCred has both a type and a key. pinMenu is only created on the
        // type "1" path, so without it the value is null.
        FilledCredential filledCredential = null;
        if (responseVodacomPayment.getReqCred() != null && responseVodacomPayment.getReqCred().getType() != null && responseVodacomPayment.getReqCred().getKey() != null) {
            String type = responseVodacomPayment.getReqCred().getType();
            String filledCredentialKey = responseVodacomPayment.getReqCred().getKey();
            String credentialValue = pinMenu != null ? pinMenu.getPin() : null;
            filledCredential = new FilledCredential(type, filledCredentialKey, credentialValue);
        }
        
        // Set even when null, so a credential placed by getNewOTP is replaced here, with null when
        // reqCred lacks a type or a key.
        requestVodacomPayment.setFilledCred(filledCredential);
        requestVodacomPayment.setOprId(responseVodacomPayment.getOprId());
        
        BasePostSpiceRequest<ResponseServicePaymentVodacom> servicePaymentExecutionRequest = new BasePostSpiceRequest<ResponseServicePaymentVodacom>(ResponseServicePaymentVodacom.class, requestVodacomPayment, getParentFragmentManager(), "json/priv/payment/service/bprt/exec");
        // With no retry policy, a failed execution is reported to the listener instead of being
        // resent.
        servicePaymentExecutionRequest.setRetryPolicy(null);
        spiceManager.execute(servicePaymentExecutionRequest, new ServicePaymentExecutionRequestListener());
    }
    
    
    /**
     * Success means a non-null response whose type is null; then the done fragment replaces the
     * card-payments content frame and gets this new response. Otherwise the PIN is cleared, so a
     * retry starts empty, and ErrorHandler turns the response into an ErrorStatus.
     */
    public void onRequestServicePaymentExecutionComplete(ResponseServicePaymentVodacom responseVodacomPayment) {
        if(responseVodacomPayment != null && responseVodacomPayment.getType() == null) {
            VodacomServicePaymentsDoneFragmentTablet transfersSameBankDoneFragmentTablet = new VodacomServicePaymentsDoneFragmentTablet(this.requestVodacomPayment, responseVodacomPayment, selectedIdentifierTypeValue);
            FragmentTransaction fragmentTransaction = fa.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame_card_payments, transfersSameBankDoneFragmentTablet, "transfersSameBankDoneFragmentTablet");
            fragmentTransaction.commit();
        } else {
            if(pinMenu != null) {
                pinMenu.clearPin();
            }
            ErrorStatus errorStatus = ErrorHandler.handlePrivateError(responseVodacomPayment, this);
            onRequestServicePaymentExecutionError(errorStatus);
        }
    }
    
    /**
     * Also attached in onCreate through addListenerIfPending, so a recreated fragment can still
     * receive the result of an execution that is still pending.
     */
    private final class ServicePaymentExecutionRequestListener implements RequestProgressListener, RequestListener<ResponseServicePaymentVodacom> {
        
        @Override
        public void onRequestFailure(SpiceException e) {
            if(pinMenu != null) {
                pinMenu.clearPin();
            }
            // For network or parsing failures there is no response, so only the exception is
            // passed to ErrorHandler.
            ErrorStatus errorStatus = ErrorHandler.handlePrivateError(null, VodacomServicePaymentsConfirmationFragmentTablet.this, e);
            onRequestServicePaymentExecutionError(errorStatus);
        }
        
        @Override
        public void onRequestSuccess(ResponseServicePaymentVodacom responseVodacomPayment) {
            onRequestServicePaymentExecutionComplete(responseVodacomPayment);
        }
        
        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, VodacomServicePaymentsConfirmationFragmentTablet.this);
        }
    }
    
    /**
     * Shared by all three listeners. UNKNOWN_RESULT shows the done screen with the stored request
     * and the earlier response, not a new one. BUSINESS_ERROR pops the back stack to leave this
     * screen. Any other code leaves the screen as it is.
     */
    public void onRequestServicePaymentExecutionError(ErrorStatus errorStatus) {
        if (errorStatus.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {
            VodacomServicePaymentsDoneFragmentTablet transfersSameBankDoneFragmentTablet = new VodacomServicePaymentsDoneFragmentTablet(this.requestVodacomPayment, this.responseVodacomPayment, selectedIdentifierTypeValue);
            
            FragmentTransaction fragmentTransaction = fa.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame_card_payments, transfersSameBankDoneFragmentTablet, "transfersSameBankDoneFragmentTablet");
            fragmentTransaction.commit();
        } else if (errorStatus.getErrorCode() == ErrorHandler.BUSINESS_ERROR){
            fa.getSupportFragmentManager().popBackStack();
        }
    }
    
    
    
  
    
    // Start the SpiceManager on create and stop it on destroy
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by the three-argument constructor; they replace whatever the
        // fields held, which also restores them after recreation.
        requestVodacomPayment = (RequestServicePaymentVodacom) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
        responseVodacomPayment = (ResponseServicePaymentVodacom) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);
        selectedIdentifierTypeValue = getArguments().getString(ActivitiesWorkFlow.IDENTIFIER_TYPE_VALUE);
        // The activity is the context. The null cache key passed to addListenerIfPending matches a
        // pending request of this response type.
        spiceManager.start(getActivity());
        spiceManager.addListenerIfPending(ResponseServicePaymentVodacom.class, null, new ServicePaymentExecutionRequestListener());
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
        // shouldStop is only called on a started manager.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * Must run before a confirm press in token mode, because it sets smsTokenEt, which the confirm
     * handler reads. All three views are looked up in the activity.
     */
    private void formatReqCred2() {
        smsConfirmationLayout.setVisibility(View.VISIBLE);
        smsTokenEt = getActivity().findViewById(R.id.sms_token_et);
        newSmsTokenBtn = getActivity().findViewById(R.id.new_sms_token_btn);
        newEmailTokenBtn = getActivity().findViewById(R.id.new_email_token_btn);
        initOTPComponent();
    }

    /**
     * With a default method, its button is shown and the other hidden, then every method also in
     * the available list gets its button shown. Example: default SMS with available [SMS, EMAIL]
     * shows both; default EMAIL with a null list shows only email. With no default, only the SMS
     * button is made visible and the email button keeps its layout visibility.
     */
    private void initOTPComponent(){
        List<AuthenticationMethod> availableMethods = PersistentData.getSingleton().getAuthenticationMethods();
        AuthenticationMethod defaultMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
        final AuthenticationMethod SMS = AuthenticationMethod.getSMSInstance();
        final AuthenticationMethod EMAIL = AuthenticationMethod.getEmailInstance();
        // The SMS and EMAIL instances are captured once, so each button always asks for a token by
        // the same method.
        newSmsTokenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getNewOTP(SMS);
            }
        });
        newEmailTokenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getNewOTP(EMAIL);
            }
        });
        if(defaultMethod!=null){
            // Types are ints compared with ==.
            if(SMS.getType() == defaultMethod.getType()) {
                newSmsTokenBtn.setVisibility(View.VISIBLE);
                newEmailTokenBtn.setVisibility(View.GONE);
            }
            if(EMAIL.getType() == defaultMethod.getType()) {
                newEmailTokenBtn.setVisibility(View.VISIBLE);
                newSmsTokenBtn.setVisibility(View.GONE);
            }

            if(availableMethods!=null && hasMethod(SMS.getType(), availableMethods))
                newSmsTokenBtn.setVisibility(View.VISIBLE);
            if(availableMethods!=null && hasMethod(EMAIL.getType(), availableMethods))
                newEmailTokenBtn.setVisibility(View.VISIBLE);
        }else {
            newSmsTokenBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when any entry has the searched type; the loop always runs through the whole
     * list, and an empty list gives false.
     */
    private boolean hasMethod(int searchedMethod, List<AuthenticationMethod> methods){
        boolean found = false;
        for (AuthenticationMethod method :
                methods) {
            if(method.getType() == searchedMethod)
                found = true;
        }

        return found;
    }

    /**
     * Does nothing when there is no earlier response. It posts the operation id and a credential
     * to the token-check endpoint, with no retry policy. The credential uses reqCred2's type and
     * key and the typed token; it stays null when reqCred2 has no type.
     */
    private void getOperAuth() {
        if(responseVodacomPayment == null)
            return;

        FilledCredential filledCredential = null;

        if (responseVodacomPayment.getReqCred2() != null && responseVodacomPayment.getReqCred2().getType() != null && smsTokenEt != null) {
            String type = responseVodacomPayment.getReqCred2().getType();
            String filledCredentialKey = responseVodacomPayment.getReqCred2().getKey();
            String credentialValue = smsTokenEt.getText().toString();
            filledCredential = new FilledCredential(type, filledCredentialKey, credentialValue);
        }

        RequestOperAuth requestOperAuth = new RequestOperAuth(responseVodacomPayment.getOprId(),filledCredential);
        final BasePostSpiceRequest<ResponseOperAuth> recoverUsernameRequest = new BasePostSpiceRequest<ResponseOperAuth>(ResponseOperAuth.class, requestOperAuth, getParentFragmentManager(), "json/priv/rsa/oper/auth");
        recoverUsernameRequest.setRetryPolicy(null);
        spiceManager.execute(recoverUsernameRequest, new OperAuthRequestListener());
    }

    /**
     * Asks the server to send a new token by the given method. It reuses the payment request with
     * its operation id and credential type set, and posts it to the challenge endpoint with no
     * retry policy. Does nothing when the request is null.
     */
    private void getNewOTP(AuthenticationMethod authMethod){
        if(requestVodacomPayment == null)
            return;

        requestVodacomPayment.setOprId(responseVodacomPayment.getOprId());
        // A missing filled credential is created. Its type becomes the method's int type as a
        // string.
        if (requestVodacomPayment.getFilledCred() == null)
            requestVodacomPayment.setFilledCred(new FilledCredential(String.valueOf(authMethod.getType())));
        else
            requestVodacomPayment.getFilledCred().setType(String.valueOf(authMethod.getType()));

        final BasePostSpiceRequest<ResponseServicePaymentVodacom> newSmsRequest = new BasePostSpiceRequest<ResponseServicePaymentVodacom>(ResponseServicePaymentVodacom.class, requestVodacomPayment, getParentFragmentManager(), "json/priv/payment/service/bprt/chall");
        newSmsRequest.setRetryPolicy(null);
        spiceManager.execute(newSmsRequest, new NewSmsTokenRequestListener());
    }

    /**
     * Handles the reply to a request for a new token.
     */
    private final class NewSmsTokenRequestListener implements RequestProgressListener, RequestListener<ResponseServicePaymentVodacom>{
        public NewSmsTokenRequestListener(){
        }
        @Override
        public void onRequestFailure(SpiceException e) {
            ErrorStatus errorStatus = ErrorHandler.handlePrivateError(null, VodacomServicePaymentsConfirmationFragmentTablet.this, e);
            onRequestServicePaymentExecutionError(errorStatus);
        }

        @Override
        public void onRequestSuccess(ResponseServicePaymentVodacom responseServicePaymentVodacom) {
            // A reply that carries a type is treated as an error and goes through the shared error
            // path.
            if (responseServicePaymentVodacom != null && responseServicePaymentVodacom.getType() != null) {
                ErrorStatus errorStatus = ErrorHandler.handlePrivateError(responseServicePaymentVodacom, VodacomServicePaymentsConfirmationFragmentTablet.this);
                onRequestServicePaymentExecutionError(errorStatus);
                return;
            }
            CustomDialogFragment customDialogFragment = new CustomDialogFragment(getResources().getString(R.string.success), getResources().getString(R.string.rsa_new_sms_sent));
            // When the app is in the background, the success dialog is queued through ErrorHandler
            // instead of being shown now.
            if (!ApplicationClass.isBackground)
                customDialogFragment.show(getParentFragmentManager(), "success");
            else
                ErrorHandler.addToPendingDialogs(customDialogFragment);

        }

        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, VodacomServicePaymentsConfirmationFragmentTablet.this);
        }

    }

    /**
     * Handles the token-check reply.
     */
    private final class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth>{
        public OperAuthRequestListener(){
        }

        public void onRequestFailure(SpiceException spiceException) {
            ErrorStatus errorStatus = ErrorHandler.handlePrivateError(null, VodacomServicePaymentsConfirmationFragmentTablet.this, spiceException);
            onRequestServicePaymentExecutionError(errorStatus);
        }

        public void onRequestSuccess(ResponseOperAuth result) {
            // On success the fragment leaves token mode and marks the check as done, then either
            // asks for the PIN or executes the payment.
            if (result != null && result.getType() == null) {
                isOperAuth = false;
                operAuthDone = true;
                if (responseVodacomPayment != null && responseVodacomPayment.getReqCred() != null &&
                        responseVodacomPayment.getReqCred().getType() != null && responseVodacomPayment.getReqCred().getType().equals("1")) {
                    // With reqCred type "1", the token layout is hidden, PIN entry appears, and
                    // the PIN layout's confirm button gets the shared handler, which now executes
                    // because isOperAuth is false.
                    smsConfirmationLayout.setVisibility(View.GONE);
                    LinearLayout pinCode = fa.findViewById(R.id.pin_confirmation_layout);
                    pinCode.setVisibility(View.VISIBLE);
                    pinMenu = new PinMenu(fa);
                    pinMenu.formatMenu(responseVodacomPayment.getReqCred().getVal());
                    initButtonConfirmEvent(pinCode.findViewById(R.id.buttonConfirm));
                    return;
                } else {
                    // No PIN is required, so the payment runs at once; pinMenu is still null here,
                    // so any credential built from reqCred has a null value.
                    getServicePaymentExecution(responseVodacomPayment);
                    return;
                }
            }

            // Reached when result is null or carries an error.
            ErrorStatus errorStatus = ErrorHandler.handlePrivateError(result, VodacomServicePaymentsConfirmationFragmentTablet.this);
            onRequestServicePaymentExecutionError(errorStatus);
        }

        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, VodacomServicePaymentsConfirmationFragmentTablet.this);
        }

    }
  
}
