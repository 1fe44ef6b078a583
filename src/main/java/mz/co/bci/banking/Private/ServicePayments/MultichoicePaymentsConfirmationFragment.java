/*
 * Screen that shows a payment built on an earlier screen, collects whatever confirmation the
 * server asked for, and sends the payment. onCreate reads the request, prior response, account and
 * dealer data from the Intent extras, fills the summary, then picks one of three modes from
 * responseTransfer: a one-time token (reqCred2 type "3" or "4"), a PIN (reqCred type "1"), or a
 * plain confirm button. In token mode a tap first posts to the operation-authorization endpoint;
 * once that succeeds the same button either reveals the PIN step or executes the payment.
 * Execution success opens MultichoicePaymentsDoneFragment with the same extras; errors go through
 * ErrorHandler into dialogs. The SpiceManager is started in onCreate and stopped in onDestroy, and
 * every request runs through it.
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
import mz.co.bci.jsonparser.Objects.CurrentAccountDetail;
import mz.co.bci.jsonparser.Objects.Dealer;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.Objects.Period;
import mz.co.bci.jsonparser.Objects.Service;
import mz.co.bci.jsonparser.RequestObjects.RequestMultichoicePayment;
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseMultichoiceEntityList;
import mz.co.bci.jsonparser.Responseobjs.ResponseMultichoicePayment;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseTVCaboLookup;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PinMenu;
import mz.co.bci.utils.main.DialogPopup;

public class MultichoicePaymentsConfirmationFragment extends SessionActivity {
	protected final String TAG = "TVPaysConfFrag";
	
	private LinearLayout smsConfirmationLayout;

	
	private ResponseTVCaboLookup responseTVCaboLookup;
	private CurrentAccountDetail currentAccountDetail;
	/**
	 * Response from the previous step: it supplies oprId and the credential requirements (reqCred,
	 * reqCred2) that choose the confirmation mode, and getNewOTP rewrites its reqCred2 type.
	 */
	private ResponseMultichoicePayment responseTransfer;
	private ResponseMultichoiceEntityList responseEntities;
	
	private String cardNumber;
	/**
	 * True while a token step is still owed; set in onCreate for reqCred2 type "3" or "4", cleared
	 * in OperAuthRequestListener on success, and read at click time by the confirm buttons.
	 */
	private boolean isOperAuth;
	
	/**
	 * Index into responseEntities' dealer list; falls back to 0 when the extra is absent.
	 */
	private int dealerPosition;
	
	/**
	 * The four fields below are filled by getDealerValues and stay null or 0.0 when no matching
	 * service, package or period is found.
	 */
	private String serviceDesc; 
	private String packageDesc;
	private String periodDesc;
	private double amount;
	private String amountCurrency;
	
	private Button newSmsTokenBtn;
	private Button newEmailTokenBtn;
	private EditText smsTokenEt;
    /**
     * Null unless the PIN step is shown, so every use checks for null first.
     */
    private PinMenu pinMenu;
	/**
	 * Payment request passed in from the previous screen; it is reused for both the execution and
	 * the new-token calls, which set its oprId and filled credential.
	 */
	private RequestMultichoicePayment requestTransfer;
	private SpiceManager spiceManager;
	
	/**
	 * The SpiceManager is only built here; it is not usable until start(this) runs in onCreate.
	 */
	public MultichoicePaymentsConfirmationFragment(){
		spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
		isOperAuth = false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "MultichoicePaymentsConfirmationFragment onCreate");
		// Tablets are locked to landscape.
		if (getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// Must run before addListenerIfPending and before any execute call, which need a started
		// manager.
		spiceManager.start(this);
		
        // Reattaches a result listener to a payment execution that is still pending, for example
        // when the activity is recreated, so the result still reaches
        // onRequestMultichoiceExecutionComplete.
        spiceManager.addListenerIfPending(ResponseMultichoicePayment.class, null, new MultichoicePaymentExecutionRequestListener());

        setContentView(R.layout.multichoice_payments_confirmation_fragment_layout);
		cardNumber = this.getIntent().getStringExtra(ActivitiesWorkFlow.CARD_NUMBER_TAG);
		dealerPosition = this.getIntent().getIntExtra(ActivitiesWorkFlow.DEALER_POS_TAG, 0);
		requestTransfer = (RequestMultichoicePayment) this.getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
		currentAccountDetail = (CurrentAccountDetail) this.getIntent().getSerializableExtra(ActivitiesWorkFlow.ACCOUNT_DETAILS_TAG);
		responseTransfer = (ResponseMultichoicePayment) this.getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);
		responseEntities = (ResponseMultichoiceEntityList) this.getIntent().getSerializableExtra(ActivitiesWorkFlow.ENTITY_LIST_TAG);
		responseTVCaboLookup = (ResponseTVCaboLookup) this.getIntent().getSerializableExtra(ActivitiesWorkFlow.TV_CABO_LOOKUP_DETAILS_TAG);
		
		smsConfirmationLayout = (LinearLayout)findViewById(R.id.sms_confirmation_layout);
		// Has to follow the extra reads, since it dereferences requestTransfer,
		// currentAccountDetail and responseEntities.
		formatConfirmationFields();
		
		formatTopMenu();
		
		// reqCred2 is checked before reqCred, so a response with reqCred2 type "3" and reqCred
		// type "1" shows the token step first and the PIN step only after operation authorization
		// succeeds.
		if(responseTransfer != null && responseTransfer.getReqCred2() != null && responseTransfer.getReqCred2().getType() != null && 
				(responseTransfer.getReqCred2().getType().equals("3") || responseTransfer.getReqCred2().getType().equals("4"))) {
            isOperAuth = true;
            formatReqCred2();

            if(smsConfirmationLayout != null){
                Button confirmOTPBtn = smsConfirmationLayout.findViewById(R.id.confirmButton);

                initButtonConfirmEvent(confirmOTPBtn);
            }

            // For type "4" the new_sms_container view is hidden.
            if(responseTransfer.getReqCred2().getType().equals("4")){
                LinearLayout containerLl = findViewById(R.id.new_sms_container);
                containerLl.setVisibility(View.GONE);
            }
        }else if(responseTransfer != null && responseTransfer.getReqCred() != null
                && responseTransfer.getReqCred().getType() != null
                && responseTransfer.getReqCred().getType().equals("1")) {
            LinearLayout pinLl = findViewById(R.id.pin_confirmation_layout);

            pinLl.setVisibility(View.VISIBLE);

            pinMenu = new PinMenu(this);
            pinMenu.formatMenu(responseTransfer.getReqCred().getVal());

            Button confirmPINBtn = pinLl.findViewById(R.id.buttonConfirm);

            initButtonConfirmEvent(confirmPINBtn);
        }else{
            Button singleConfirmBtn = findViewById(R.id.singleButtonConfirm);

            singleConfirmBtn.setVisibility(View.VISIBLE);

            initButtonConfirmEvent(singleConfirmBtn);
        }

        // When this layout exists, smsTokenEt is re-bound from it, replacing the field found in
        // formatReqCred2.
        LinearLayout smsMenuLayout = (LinearLayout)findViewById(R.id.smsMenuLayout);

        if(smsMenuLayout != null){
            smsTokenEt = smsMenuLayout.findViewById(R.id.sms_token_et);


        }

        // smsTokenEt is still null here unless one of the layouts above supplied it.
        readSMS(smsTokenEt);




	}
	
	/**
	 * The same listener serves the token, PIN and single buttons; isOperAuth is read on each tap,
	 * so after authorization clears it a tap on the token button executes the payment.
	 */
	private void initButtonConfirmEvent(Button confirmOTPBtn){
        confirmOTPBtn.setOnClickListener(v -> {
            if (!isOperAuth){
                getMultichoicePaymentExecution(responseTransfer);
            } else {
                // An empty or missing token only shows an error dialog; no request is sent.
                if(smsTokenEt == null || smsTokenEt.getText().toString().isEmpty()){
                    new CustomDialogFragment(this.getResources().getString(R.string.error), getResources().getString(R.string.rsa_error_empty_token)).show(getSupportFragmentManager(), "error");
                } else {
                    getOperAuth();

                }
            }
        });
    }

	
	@Override
	public void onResume() {
		Log.d(TAG, "MultichoicePaymentsConfirmationFragment onResume");
		super.onResume();
		// set action bar title
        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.multichoice_payments_title), null);
        showActionBarItens(R.drawable.bci_logo_selector, null, true); // show bci logo
	}
	
	/**
	 * Builds the execution request: a FilledCredential from reqCred type and key plus the entered
	 * PIN, or null when reqCred, its type or its key is missing, replacing any credential
	 * getNewOTP stored. Sends nothing when responseTransfer is null.
	 */
	private void getMultichoicePaymentExecution(ResponseMultichoicePayment responseTransfer) {

		FilledCredential filledCredential = null;

		if(responseTransfer != null){

		    if(responseTransfer.getReqCred() != null
		            && responseTransfer.getReqCred().getType() != null
                    && responseTransfer.getReqCred().getKey() != null){

		        String type = responseTransfer.getReqCred().getType();
		        String key = responseTransfer.getReqCred().getKey();
		        // PIN is null when no PinMenu exists, e.g. single-button mode where reqCred still
		        // carries a type and key.
		        String pin = pinMenu != null ? pinMenu.getPin() : null;

		        filledCredential = new FilledCredential(type, key, pin);

            }

		    requestTransfer.setFilledCred(filledCredential);
		    // oprId links this execution to the operation from the previous step.
		    requestTransfer.setOprId(responseTransfer.getOprId());

			BasePostSpiceRequest<ResponseMultichoicePayment> initialAuthRequest = new BasePostSpiceRequest<ResponseMultichoicePayment>(ResponseMultichoicePayment.class, requestTransfer, getSupportFragmentManager(), "json/priv/payment/mca/exec");

			// With no retry policy the payment post is sent once rather than repeated after a
			// failure.
			initialAuthRequest.setRetryPolicy(null);
			spiceManager.execute(initialAuthRequest, new MultichoicePaymentExecutionRequestListener());
		}



	}

    /**
     * Sends the typed token as a FilledCredential of reqCred2's type and key, together with the
     * operation id; if reqCred2 or the token field is missing the credential is null. The reply
     * goes to OperAuthRequestListener.
     */
    private void getOperAuth(){
	    if (responseTransfer != null) {

            FilledCredential filledCredential = null;

            if (responseTransfer.getReqCred2() != null
                    && responseTransfer.getReqCred2().getType() != null
                    && smsTokenEt != null) {

                String type = responseTransfer.getReqCred2().getType();
                String key = responseTransfer.getReqCred2().getKey();
                String token = smsTokenEt.getText().toString();

                filledCredential = new FilledCredential(type, key, token);

            }

            RequestOperAuth requestOperAuth = new RequestOperAuth(responseTransfer.getOprId(), filledCredential);

            BasePostSpiceRequest<ResponseOperAuth> initialAuthRequest = new BasePostSpiceRequest<ResponseOperAuth>(ResponseOperAuth.class, requestOperAuth, getSupportFragmentManager(), "json/priv/rsa/oper/auth");

            initialAuthRequest.setRetryPolicy(null);
            spiceManager.execute(initialAuthRequest, new OperAuthRequestListener());
        }
    }

	
	/**
	 * Shows the token layout and binds its field and both buttons; initOTPComponent must come
	 * after, since it uses the button fields set here.
	 */
	private void formatReqCred2(){
		smsConfirmationLayout.setVisibility(View.VISIBLE);

        smsTokenEt = smsConfirmationLayout.findViewById(R.id.sms_token_et);

        newSmsTokenBtn = smsConfirmationLayout.findViewById(R.id.new_sms_token_btn);
        newEmailTokenBtn = smsConfirmationLayout.findViewById(R.id.new_email_token_btn);

        initOTPComponent();
	}
	
	/**
	 * Decides which new-token buttons show. Example: default method SMS and a list holding only
	 * SMS gives SMS visible and email GONE; a list holding both makes both visible. With no
	 * default, only SMS is made visible and email keeps its layout visibility.
	 */
	private void initOTPComponent(){
        List<AuthenticationMethod> authenticationMethods = PersistentData.getSingleton().getAuthenticationMethods();
        AuthenticationMethod defaultAuthenticationMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();

        AuthenticationMethod smsAuthenticationMethod = AuthenticationMethod.getSMSInstance();
        AuthenticationMethod emailAuthenticationMethod = AuthenticationMethod.getEmailInstance();

        newSmsTokenBtn.setOnClickListener(v -> {
            getNewOTP(smsAuthenticationMethod);
        });

        newEmailTokenBtn.setOnClickListener(v -> {
            getNewOTP(emailAuthenticationMethod);
        });

        if(defaultAuthenticationMethod != null){
            if(smsAuthenticationMethod.getType() == defaultAuthenticationMethod.getType()){
                newSmsTokenBtn.setVisibility(View.VISIBLE);

                newEmailTokenBtn.setVisibility(View.GONE);
            }

            if(emailAuthenticationMethod.getType() == defaultAuthenticationMethod.getType()){
                newEmailTokenBtn.setVisibility(View.VISIBLE);

                newSmsTokenBtn.setVisibility(View.GONE);
            }

            // These checks run after the default-method checks, so a method present in the user's
            // list is shown even if the default branch hid it.
            if(authenticationMethods != null && hasMethod(smsAuthenticationMethod.getType(), authenticationMethods)){
                newSmsTokenBtn.setVisibility(View.VISIBLE);
            }

            if(authenticationMethods != null && hasMethod(emailAuthenticationMethod.getType(), authenticationMethods)){
                newEmailTokenBtn.setVisibility(View.VISIBLE);
            }
        }else{
            newSmsTokenBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear scan by type; an empty list gives false.
     */
    private boolean hasMethod(int type, List<AuthenticationMethod> methods){
	    for(AuthenticationMethod method:methods){
	        if(method.getType() == type)
	            return true;
        }

	    return false;
    }

    /**
     * Asks the server for a fresh challenge over the chosen channel, writing that method's type
     * into the request's filled credential and into reqCred2, so a later getOperAuth sends the
     * matching type. The credential set here stays on requestTransfer until execution replaces it.
     */
    private void getNewOTP(AuthenticationMethod authenticationMethod){
        if (requestTransfer != null) {
            requestTransfer.setOprId(responseTransfer.getOprId());
            if (requestTransfer.getFilledCred() == null) {
                requestTransfer.setFilledCred(new FilledCredential(String.valueOf(authenticationMethod.getType())));
            } else {
                requestTransfer.getFilledCred().setType(String.valueOf(authenticationMethod.getType()));
            }

            if(responseTransfer != null && responseTransfer.getReqCred2() != null){
                responseTransfer.getReqCred2().setType(String.valueOf(authenticationMethod.getType()));
            }


            BasePostSpiceRequest<ResponseMultichoicePayment> initialAuthRequest = new BasePostSpiceRequest<ResponseMultichoicePayment>(ResponseMultichoicePayment.class, requestTransfer, getSupportFragmentManager(), "json/priv/payment/mca/chall");

            initialAuthRequest.setRetryPolicy(null);
            spiceManager.execute(initialAuthRequest, new NewSmsTokenRequestListener());
        }
    }

	
	/**
	 * Highlights the second of three step indicators by giving it the rounded background and white
	 * text while clearing the others.
	 */
	private void formatTopMenu(){
		
		TextView firstIndicator = (TextView)findViewById(R.id.firstIndicator);
		firstIndicator.setBackgroundDrawable(null);
		
		TextView secondIndicator = (TextView)findViewById(R.id.secondIndicator);
    	secondIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
    	secondIndicator.setTextColor(getResources().getColor(R.color.white));

    	TextView thirdIndicator = (TextView)findViewById(R.id.thirdIndicator);
    	thirdIndicator.setBackgroundDrawable(null);
	}
	
	/**
	 * Fills the summary. Lookup details, when present, relabel the card number as a reference,
	 * show client name and services, and switch which of the two detail blocks is visible.
	 */
	private void formatConfirmationFields() {

        getDealerValues(requestTransfer.getServiceId(), requestTransfer.getPackageId(), requestTransfer.getPeriodId());
        
        LinearLayout  linearLayoutTvCaboDetails = (LinearLayout)findViewById(R.id.linearLayoutTvCaboDetails);
        LinearLayout  linearLayoutNonTvCaboDetails = (LinearLayout)findViewById(R.id.linearLayoutNonTvCaboDetails);

        TextView textViewAccountNumber = (TextView)findViewById(R.id.textViewAccountNumber);
        textViewAccountNumber.setText(FormatterClass.formatNumberToGroupBy3(currentAccountDetail.getAccNum()));
        
        TextView textViewServiceCode = (TextView)findViewById(R.id.textViewServiceCode);
        textViewServiceCode.setText(serviceDesc);

        
        TextView textViewPackageCode = (TextView)findViewById(R.id.textViewPackageCode);
        textViewPackageCode.setText(packageDesc);
        
        TextView textViewPeriodCode = (TextView)findViewById(R.id.textViewPeriodCode);
        textViewPeriodCode.setText(periodDesc);

        TextView textViewTransferValue = (TextView)findViewById(R.id.textViewTransferValueValue);
        textViewTransferValue.setText(FormatterClass.formatNumberToDisplay(BigDecimal.valueOf(amount)));
        
        TextView textViewTransferValueCurrency = (TextView)findViewById(R.id.textViewTransferValueCurrency);
        textViewTransferValueCurrency.setText(amountCurrency);
        
        TextView textViewCardNumber = (TextView)findViewById(R.id.textViewCardNumber);
        textViewCardNumber.setText(FormatterClass.formatNumberToGroupBy3(requestTransfer.getCardNum().toString()));
        
        TextView textViewCardNumberLabel = (TextView)findViewById(R.id.textViewCardNumberLabel);
        if( responseTVCaboLookup != null && responseTVCaboLookup.getLookupResultDetails() != null){
            
        	textViewCardNumberLabel.setText(R.string.multichoice_tv_cabo_reference);
        	
            TextView textViewName = (TextView)findViewById(R.id.textViewName);
            textViewName.setText(responseTVCaboLookup.getLookupResultDetails().getClientName());
            
            TextView textViewServices = (TextView)findViewById(R.id.textViewServices);
            textViewServices.setText(responseTVCaboLookup.getLookupResultDetails().getAccServices());
            
        	linearLayoutTvCaboDetails.setVisibility(View.VISIBLE);
        	linearLayoutNonTvCaboDetails.setVisibility(View.GONE);
        	
        }  else {
        	linearLayoutTvCaboDetails.setVisibility(View.GONE);
        	linearLayoutNonTvCaboDetails.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * Walks dealer at dealerPosition, then the service matching serviceId, its package matching
	 * packageId and its period matching periodId. The amount comes from the request value and only
	 * the currency from the period; on several matches the last one wins, and with no period match
	 * amount stays 0.0.
	 */
	private void getDealerValues(int serviceId, int packageId, int periodId) {
    	
		Dealer dealer;
    	Service service;
    	mz.co.bci.jsonparser.Objects.Package packageMultichoice;
    	
    	dealer = responseEntities.getDealerList().get(dealerPosition);
    	for (int i = 0; i < dealer.getServiceList().size(); i++) {
    		service = dealer.getServiceList().get(i);
    		if(service.getId() == serviceId) {
    			serviceDesc = service.getDescription();
    			for (int y = 0; y < service.getPackageList().size(); y++) {
    	    		packageMultichoice = service.getPackageList().get(y);
    				if(packageMultichoice.getId() == packageId) {
    					packageDesc = packageMultichoice.getDescription();
    	    			for (int z = 0; z < packageMultichoice.getPeriodList().size(); z++) {
    	    				Period period;
    	    	    		period = packageMultichoice.getPeriodList().get(z);
    	    				if(period.getId() == periodId) {
    	    					periodDesc = period.getDescription();
    	    					amount = requestTransfer.getValue().doubleValue();
    	    					amountCurrency = period.getCurrency();
    	    				}
    	    			}
    				}
    			}
    		}
			
		}
	}
    
    /**
     * A non-null response with a null type counts as success; any other result, including null,
     * goes to ErrorHandler.
     */
    public void onRequestMultichoiceExecutionComplete(ResponseMultichoicePayment response) {
        if((response != null) && (response.getType() == null) ) {
					Intent i = new Intent(this, MultichoicePaymentsDoneFragment.class);
					i.putExtra(ActivitiesWorkFlow.CARD_NUMBER_TAG, cardNumber);
					i.putExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, response);
					i.putExtra(ActivitiesWorkFlow.ACCOUNT_DETAILS_TAG, currentAccountDetail);
					i.putExtra(ActivitiesWorkFlow.ENTITY_LIST_TAG, responseEntities);
					i.putExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, requestTransfer);
					i.putExtra(ActivitiesWorkFlow.DEALER_POS_TAG, dealerPosition);
					i.putExtra(ActivitiesWorkFlow.TV_CABO_LOOKUP_DETAILS_TAG, responseTVCaboLookup);
					startActivity(i);
        } else {

            // Clears the PIN so it has to be typed again before the next try.
            if(pinMenu != null){
                pinMenu.clearPin();
            }
        	
        	ErrorStatus errorStatus = ErrorHandler.handlePrivateError(response, this);
        	onRequestMultichoicePaymentExecutionError(errorStatus);
        }
    }

	/**
	 * Only UNKNOWN_RESULT and BUSINESS_ERROR open a dialog, with the full and simple exception
	 * popups respectively; other codes show nothing here.
	 */
	public void onRequestMultichoicePaymentExecutionError(ErrorStatus errorStatus) {
        if (errorStatus.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {
            Log.d(TAG, "onRequestMultichoicePaymentExecutionError: " + "UNKNOWN_RESULT");
            new DialogPopup(this,getSupportFragmentManager()).dialogException(this, errorStatus.getErrorResponse().getMessage());
        } else if (errorStatus.getErrorCode() == ErrorHandler.BUSINESS_ERROR) {
            Log.d(TAG, "onRequestMultichoicePaymentExecutionError: " + "UNKNOWN_RESULT");
            new DialogPopup(this,getSupportFragmentManager()).dialogSimpleException(this, errorStatus.getErrorResponse().getMessage());
        }
    }

	@Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar home button closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
	
	@Override
    public void onDestroy() {
		// Stops the SpiceManager only if onCreate got far enough to start it, and does so before
		// the activity is torn down.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onDestroy();
	};
	
	/**
	 * Handles execution results, both for new requests and for the pending request reattached in
	 * onCreate; failures clear the PIN and pass the exception to ErrorHandler with no response.
	 */
	private final class MultichoicePaymentExecutionRequestListener implements RequestProgressListener, RequestListener<ResponseMultichoicePayment> {

	    @Override
	    public void onRequestSuccess(final ResponseMultichoicePayment result) {
	    	onRequestMultichoiceExecutionComplete(result);
	    }

	    @Override
	    public void onRequestFailure(final SpiceException spiceException) {

	        if(pinMenu != null){
                pinMenu.clearPin();
            }

	        ErrorStatus errorStatus = ErrorHandler.handlePrivateError(null, MultichoicePaymentsConfirmationFragment.this, spiceException);
	        onRequestMultichoicePaymentExecutionError(errorStatus);
	    }

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, MultichoicePaymentsConfirmationFragment.this);
		}
	}

    /**
     * On a non-null result with null type the token step is done: if reqCred asks for a PIN, the
     * token layout is swapped for the PIN layout and its button wired; otherwise the payment is
     * executed at once. Any other result is reported as an error.
     */
    private final class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth> {

        @Override
        public void onRequestSuccess(final ResponseOperAuth result) {
            if(result != null && result.getType() == null){
                isOperAuth = false;

                if(responseTransfer != null && responseTransfer.getReqCred() != null
                        && responseTransfer.getReqCred().getType() != null
                        && responseTransfer.getReqCred().getType().equals("1")) {
                    LinearLayout smsLl = findViewById(R.id.sms_confirmation_layout);

                    smsLl.setVisibility(View.GONE);

                    LinearLayout pinLl = findViewById(R.id.pin_confirmation_layout);

                    pinLl.setVisibility(View.VISIBLE);

                    pinMenu = new PinMenu(MultichoicePaymentsConfirmationFragment.this);
                    pinMenu.formatMenu(responseTransfer.getReqCred().getVal());

                    Button confirmPINBtn = pinLl.findViewById(R.id.buttonConfirm);

                    initButtonConfirmEvent(confirmPINBtn);
                    return;
                }else{
                    getMultichoicePaymentExecution(responseTransfer);
                    return;
                }
            }

            ErrorStatus errorStatus = ErrorHandler.handlePrivateError(result, MultichoicePaymentsConfirmationFragment.this);
            onRequestMultichoicePaymentExecutionError(errorStatus);
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            ErrorStatus errorStatus = ErrorHandler.handlePrivateError(null, MultichoicePaymentsConfirmationFragment.this, spiceException);
            onRequestMultichoicePaymentExecutionError(errorStatus);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, MultichoicePaymentsConfirmationFragment.this);
        }
    }

    /**
     * A result with a non-null type is an error; otherwise, null result included, a success dialog
     * is shown, or queued through ErrorHandler while the app is in the background.
     */
    private final class NewSmsTokenRequestListener implements RequestProgressListener, RequestListener<ResponseMultichoicePayment> {

        @Override
        public void onRequestSuccess(final ResponseMultichoicePayment result) {
            if (result != null && result.getType() != null) {
                ErrorStatus errorStatus = ErrorHandler.handlePrivateError(result, MultichoicePaymentsConfirmationFragment.this);
                onRequestMultichoicePaymentExecutionError(errorStatus);
                return;
            }
            CustomDialogFragment customDialogFragment = new CustomDialogFragment(getResources().getString(R.string.success), getResources().getString(R.string.rsa_new_sms_sent));

            if(!ApplicationClass.isBackground){
                customDialogFragment.show(getSupportFragmentManager(), "success");
            }else{
                ErrorHandler.addToPendingDialogs(customDialogFragment);
            }

        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            ErrorStatus errorStatus = ErrorHandler.handlePrivateError(null, MultichoicePaymentsConfirmationFragment.this, spiceException);
            onRequestMultichoicePaymentExecutionError(errorStatus);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, MultichoicePaymentsConfirmationFragment.this);
        }
    }
}
