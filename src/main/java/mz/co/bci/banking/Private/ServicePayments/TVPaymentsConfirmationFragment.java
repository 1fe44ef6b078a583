/*
 * Confirms a TV package payment prepared on an earlier screen, shows it, then sends it to the
 * server. Each onResume reads the payment request, account, earlier response and dealer catalog
 * from the intent, looks up the descriptions and amount in the catalog, and picks a credential
 * step from the earlier response: an SMS token step, a PIN step, or none. The confirm button
 * either executes the payment or first posts the SMS token for authorisation.
 * OperAuthRequestListener then either swaps in the PIN step or executes at once. All three posts
 * share requestTransfer, which is mutated with the operation id and credential before each post.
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

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.controller.ErrorStatus;
import mz.co.bci.jsonparser.Objects.CurrentAccountDetail;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.Objects.Period;
import mz.co.bci.jsonparser.Objects.Service;
import mz.co.bci.jsonparser.Objects.TVDealer;
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.RequestObjects.RequestTVPayment;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseTVPayment;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PinMenu;

public class TVPaymentsConfirmationFragment extends SessionActivity{
	
	private static final String TAG = "TVPaysConfFrag";

	/**
	 * Started in onCreate and stopped in onDestroy; it runs the execution, new-token and
	 * authorisation posts on the in-memory service.
	 */
	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
	
	/**
	 * Catalog from the intent; getDealerValues only reads the first entry of its service list.
	 */
	private TVDealer tvDealer;
	
	//temporary fields
	private String packageDesc;
	/**
	 * These four fields are filled by getPeriodValues only when service, package and period ids
	 * all match. Otherwise they stay null or 0, and the screen shows empty text and a zero amount.
	 */
	private String periodDesc;
	private String serviceDesc;
	private double amount;
	private String amountCurrency;
	/**
	 * True while the SMS step is pending; the confirm button checks it to choose between
	 * authorising and executing.
	 */
	private boolean isOperAuth = false;
	/**
	 * Set after a successful authorisation so that a later onResume does not show the SMS step
	 * again.
	 */
	private boolean operAuthDone = false;
	
	/**
	 * Bound in formatReqCred2 and again at the end of onResume; it stays null when neither layout
	 * has the field.
	 */
	private EditText smsTokenEt; //sms token edit text view
	
	private CurrentAccountDetail currentAccountDetail;
	private String cardNumber;
	/**
	 * Request built on the previous screen; its filled credential and operation id are overwritten
	 * before each post.
	 */
	private RequestTVPayment requestTransfer;
	/**
	 * Earlier response giving the operation id and the required credentials (reqCred for the PIN,
	 * reqCred2 for SMS).
	 */
	private ResponseTVPayment responseTransfer;

/**
 * Created only when reqCred has type "1"; while it is null, tvPaymentExecution sends a null PIN.
 */
private PinMenu pinMenu;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "Creating " + TAG);
		
		// Tablets, detected through a boolean resource, are locked to landscape.
		if(getResources().getBoolean(R.bool.isTablet))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		// The manager must be started before addListenerIfPending so that an execution request
		// still pending in the service reattaches to a new listener.
		spiceManager.start(this);
		spiceManager.addListenerIfPending(ResponseTVPayment.class, null, new TVPaymentExecutionRequestListener());
		setContentView(R.layout.tv_payments_confirmation_fragment);		
	}
	
	// Format top menu
	private void formatTopMenu(){
		// Highlights the second of the three step indicators and clears the other two.
		TextView indexOne = (TextView) findViewById(R.id.firstIndicator);
		indexOne.setBackgroundDrawable(null);
		TextView indexTwo = (TextView) findViewById(R.id.secondIndicator);
		indexTwo.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
		indexTwo.setTextColor(getResources().getColor(R.color.white));
		TextView indexThree = (TextView) findViewById(R.id.thirdIndicator);
		indexThree.setBackgroundDrawable(null);
	}
	
	@Override
	public void onResume() {
		Log.d(TAG, "TVPaymentsConfirmationFragment onResume");
		super.onResume();
		ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.zap_payments_title), null);
		showActionBarItens(R.drawable.bci_logo_selector, null, true);
		
		// The extras are re-read on every resume, so the request and response return to their
		// launch values; only the two auth flags and pinMenu persist.
		cardNumber = getIntent().getStringExtra(ActivitiesWorkFlow.CARD_NUMBER_TAG);
		requestTransfer = (RequestTVPayment) getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
		currentAccountDetail = (CurrentAccountDetail) getIntent().getSerializableExtra(ActivitiesWorkFlow.ACCOUNT_DETAILS_TAG);
		responseTransfer = (ResponseTVPayment) getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);
		tvDealer = (TVDealer) getIntent().getSerializableExtra(ActivitiesWorkFlow.ENTITY_LIST_TAG);
		
		formatTopMenu();
		
		formatConfirmationFields();
		
		// The SMS step is chosen when authorisation is not yet done and reqCred2 has type "3" or
		// "4". Otherwise the PIN step is chosen when reqCred has type "1". If neither matches,
		// confirm executes directly.
		if(!operAuthDone && responseTransfer!=null && responseTransfer.getReqCred2()!=null && responseTransfer.getReqCred2().getType()!=null
				&& (responseTransfer.getReqCred2().getType().equals("3") ||
				responseTransfer.getReqCred2().getType().equals("4"))){
			
			isOperAuth = true;
			
			formatReqCred2();
			// With type "4" the container holding the new-token button is hidden, so no new token
			// can be requested.
			if(responseTransfer.getReqCred2().getType().equals("4")){
				LinearLayout layout=(LinearLayout) findViewById(R.id.new_sms_container);
				layout.setVisibility(View.GONE);
			}
			
		}
		
		else if(responseTransfer!=null && responseTransfer.getReqCred()!=null && responseTransfer.getReqCred().getType()!=null
				&& responseTransfer.getReqCred().getType().equals("1")){
			
			LinearLayout layout=(LinearLayout) findViewById(R.id.pin_confirmation_layout);
			layout.setVisibility(View.VISIBLE);			
			
			pinMenu = new PinMenu(this);
			pinMenu.formatMenu(responseTransfer.getReqCred().getVal());
		}
		
		Button confirmButton = (Button) findViewById(R.id.buttonConfirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Outside the SMS step the payment executes. Inside it, a non-empty token is
				// required, and an empty one brings up an error dialog instead of a request.
				if(!isOperAuth)					
					tvPaymentExecution(responseTransfer);
				else if(smsTokenEt!=null && !smsTokenEt.getText().toString().isEmpty())
					getAuthentication();
				else{
					new CustomDialogFragment(getResources().getString(R.string.error), 
							getResources().getString(R.string.rsa_error_empty_token)).show(
	    							getSupportFragmentManager(), "error");
				}			
			}
		});
		
		// If this layout exists, its token field replaces the one bound in formatReqCred2.
		LinearLayout smsMenuLayout = (LinearLayout)findViewById(R.id.smsMenuLayout);
		
		if(smsMenuLayout!=null)
			smsTokenEt = (EditText) smsMenuLayout.findViewById(R.id.sms_token_et);
		
		//init sms receiver
		readSMS(smsTokenEt);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    	// The home button just finishes, returning to the previous screen.
	    	case android.R.id.home:
	    		finish();	    		
	    		return true;
	    	default:
	    		return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * A null response sends nothing. The filled credential is attached only when reqCred has both
	 * a type and a key, with a null PIN when no PIN menu exists; otherwise the request carries a
	 * null credential.
	 */
	private void tvPaymentExecution(ResponseTVPayment response){
		if(response!=null){
			FilledCredential filledCred = null;
			if(response.getReqCred()!=null && response.getReqCred().getType()!=null && response.getReqCred().getKey()!=null){
				filledCred = new FilledCredential(response.getReqCred().getType(), response.getReqCred().getKey(), pinMenu!=null ? pinMenu.getPin() : null);
			}
			
			// This replaces any SMS credential stored by getAuthentication, so the execution
			// carries only the PIN credential or null.
			requestTransfer.setFilledCred(filledCred);
			requestTransfer.setOprId(response.getOprId());
			
			
			BasePostSpiceRequest<ResponseTVPayment> request = new BasePostSpiceRequest<ResponseTVPayment>(ResponseTVPayment.class,
					requestTransfer, getSupportFragmentManager(),
					"json/priv/payment/zaps/exec");
			
			// A null retry policy means RoboSpice will not resend the payment post if it fails.
			request.setRetryPolicy(null);
			spiceManager.execute(request, new TVPaymentExecutionRequestListener());
		}		
	}
	
	private void formatConfirmationFields(){
		// Must run first, because the text views below read the fields it fills.
		getDealerValues(requestTransfer.getServiceId(), 
				requestTransfer.getPackageId(), requestTransfer.getPeriodId());
		
		//account number
		((TextView) findViewById(R.id.textViewAccountNumber)).setText(FormatterClass
				.formatNumberToGroupBy3(currentAccountDetail.getAccNum()));
		
		//service code
		((TextView) findViewById(R.id.textViewServiceCode)).setText(serviceDesc);
		
		//package
		((TextView) findViewById(R.id.textViewPackageCode)).setText(packageDesc);
		
		//period
		((TextView) findViewById(R.id.textViewPeriodCode)).setText(periodDesc);
		
		//transfer value value
		((TextView) findViewById(R.id.textViewTransferValueValue)).setText(FormatterClass
				.formatNumberToDisplay(BigDecimal.valueOf(amount)));
		
		//amount currency
		((TextView) findViewById(R.id.textViewTransferValueCurrency)).setText(amountCurrency);	
		
		//card number
		((TextView) findViewById(R.id.textViewCardNumber)).setText(FormatterClass
				.formatNumberToGroupBy3(requestTransfer.getCardNum().toString()));
	}
	
	/**
	 * get dealer values and set temporary fields					
	 *
	 */
	private void getDealerValues(int serviceId, int packageId, int periodId){
		// Nested scan in which each matching service passes all its packages to getPeriodValues.
		// On duplicate ids the last match wins. Example: serviceId 5 with packages 1 and 2 and
		// packageId 2 reads periods only from package 2.
		for(Service service : tvDealer.getServiceList().get(0).getServiceList()){
			if(service.getId() == serviceId){
				serviceDesc = service.getDescription();
				for(mz.co.bci.jsonparser.Objects.Package pack : service.getPackageList()){
					getPeriodValues(pack, packageId, periodId);
				}
			}
		}		
	}
	
	private void getPeriodValues(mz.co.bci.jsonparser.Objects.Package pack,
			int packageId, int periodId) {
		// A package whose id differs is skipped entirely; amount and currency come from the
		// matching period only.
		if(pack.getId() == packageId){
			packageDesc = pack.getDescription();
			for(Period period : pack.getPeriodList()){
				if(period.getId() == periodId){
					periodDesc = period.getDescription();
					amount = period.getAmount();
					amountCurrency = period.getCurrency();
				}				
			}
		}
	}
	
	/**
	 * If requCred2 != null setup sms authentication
	 */
	private void formatReqCred2(){
		
		// Shows the SMS layout, binds the token field and wires the new-token button.
		LinearLayout layout=(LinearLayout) findViewById(R.id.sms_confirmation_layout);
		layout.setVisibility(View.VISIBLE);
			
		smsTokenEt = (EditText) findViewById(R.id.sms_token_et);
				
		((Button) findViewById(R.id.new_sms_token_btn)).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				getNewSmsToken();
				
			}
		});
				
	}
	
	/**
	 * Make the request to get a new sms token
	 * 
	 */
	private void getNewSmsToken(){
		if(requestTransfer!=null) {			
			// The earlier operation id is reused, so the new token belongs to the same operation.
			requestTransfer.setOprId(responseTransfer.getOprId());
			
			BasePostSpiceRequest<ResponseTVPayment> request = new BasePostSpiceRequest<ResponseTVPayment>(ResponseTVPayment.class,
					requestTransfer, getSupportFragmentManager(),
					"json/priv/payment/zaps/chall");
			
			request.setRetryPolicy(null);
			// The same request body is posted to the challenge endpoint. Failures are reported,
			// and the progress dialog is stopped.
			spiceManager.execute(request, new NewSmsTokenRequestListener());
		}
	}
	
	/**
	 * Get sms authentication
	 * 
	 */
	private void getAuthentication(){
		FilledCredential filledCred = null;
		// When reqCred2 or its type is missing, or there is no token field, the authorisation is
		// posted with a null credential and requestTransfer is left unchanged.
		if(responseTransfer.getReqCred2()!=null && 
				responseTransfer.getReqCred2().getType()!=null && 
				smsTokenEt!=null){
			
			filledCred = new FilledCredential(responseTransfer.getReqCred2().getType(), 
					responseTransfer.getReqCred2().getKey(), smsTokenEt.getText().toString());
			requestTransfer.setFilledCred(filledCred);
			requestTransfer.setOprId(responseTransfer.getOprId());
		}
		
		BasePostSpiceRequest<ResponseOperAuth> request = new BasePostSpiceRequest<ResponseOperAuth>(
				ResponseOperAuth.class, new RequestOperAuth(responseTransfer.getOprId(), filledCred), 
				getSupportFragmentManager(), "json/priv/rsa/oper/auth");
		
		request.setRetryPolicy(null);
		spiceManager.execute(request, new OperAuthRequestListener());
	}
	
	@Override
	public void onDestroy() {
		// shouldStop is only called on a started manager.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onDestroy();
	}
	
	private final class TVPaymentExecutionRequestListener implements
	RequestProgressListener, RequestListener<ResponseTVPayment> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			
			// The entered PIN is cleared after a failure, so the user must enter it again.
			if(pinMenu!=null) pinMenu.clearPin();
			
			onRequestTVPaymentExecutionError(ErrorHandler.handlePrivateError(
					null, TVPaymentsConfirmationFragment.this,
					spiceException));
			

		}

		@Override
		public void onRequestSuccess(ResponseTVPayment tvPayExecuteresponse) {			
			onRequestTVExecutionComplete(tvPayExecuteresponse);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, TVPaymentsConfirmationFragment.this);
		}

		/**
		 * Complete tv payment execution
		 * 
		 * @param tvPayExecuteresponse the tv payment confirmation response
		 */
		private void onRequestTVExecutionComplete(ResponseTVPayment tvPayExecuteresponse) {
			// Success means a non-null response whose type is null. The next screen receives the
			// earlier responseTransfer, not this response, plus the other extras.
			if(tvPayExecuteresponse!=null && tvPayExecuteresponse.getType() == null){
							
				Intent intent = new Intent(TVPaymentsConfirmationFragment.this, TVPaymentsDoneFragment.class);
				intent.putExtra(ActivitiesWorkFlow.CARD_NUMBER_TAG, cardNumber);
				intent.putExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, responseTransfer);
				intent.putExtra(ActivitiesWorkFlow.ACCOUNT_DETAILS_TAG, currentAccountDetail);
				intent.putExtra(ActivitiesWorkFlow.ENTITY_LIST_TAG, tvDealer);
				intent.putExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, requestTransfer);
			
				startActivity(intent);			
				// Returning here keeps a successful response from reaching the PIN clearing and
				// error handling below.
				return;
			}
			
			// Otherwise the PIN is cleared and the execution response goes to the error handler.
			if(pinMenu!=null) pinMenu.clearPin();
			
			onRequestTVPaymentExecutionError(ErrorHandler.handlePrivateError(tvPayExecuteresponse, TVPaymentsConfirmationFragment.this));
		}
		
		/**
		 * Handle error with tv payment execution
		 * 
		 * @param errorStatus the status of the error
		 */
		private void onRequestTVPaymentExecutionError(ErrorStatus errorStatus) {
			
			
			
		}
		
	}
	/**
	 * Listen for sms token request complete
	 * 
	 *
	 */
	private final class NewSmsTokenRequestListener implements
	RequestProgressListener, RequestListener<ResponseTVPayment> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// The error is mapped first, and then the progress dialog is stopped, since no success
			// path ran.
			ErrorHandler.handlePrivateError(null, TVPaymentsConfirmationFragment.this, spiceException);
            LoadingFragmentHandler.stopProgressDialogOnError();			
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, TVPaymentsConfirmationFragment.this);			
		}

		@Override
		public void onRequestSuccess(ResponseTVPayment response) {
						
		}
		
	}
	
	/**
	 * Listen to request for OperAuth
	 * 
	 *
	 */
	private final class OperAuthRequestListener implements
	RequestProgressListener, RequestListener<ResponseOperAuth> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ErrorHandler.handlePrivateError(null, TVPaymentsConfirmationFragment.this, spiceException);
            LoadingFragmentHandler.stopProgressDialogOnError();			
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, TVPaymentsConfirmationFragment.this);			
		}

		@Override
		public void onRequestSuccess(ResponseOperAuth operAuthResponse) {						
            // A null response changes nothing. Otherwise the SMS step ends, and if a type "1" PIN
            // is also required, the layouts swap and a new PinMenu is created. In that case the
            // payment runs on the next confirm tap, since isOperAuth is now false. Without a PIN
            // it executes immediately.
            if(operAuthResponse != null){
            	isOperAuth=false;
            	operAuthDone=true;
            
            	if(responseTransfer!=null && responseTransfer.getReqCred()!=null && 
            			responseTransfer.getReqCred().getType()!=null && responseTransfer.getReqCred().getType().equals(String.valueOf(1))){
            		
            		LinearLayout smsLayout=(LinearLayout) findViewById(R.id.sms_confirmation_layout);
            		smsLayout.setVisibility(View.GONE);
            		
            		LinearLayout pinLayout=(LinearLayout) findViewById(R.id.pin_confirmation_layout);
            		pinLayout.setVisibility(View.VISIBLE);
            		
            		pinMenu = new PinMenu(TVPaymentsConfirmationFragment.this);
            		pinMenu.formatMenu(responseTransfer.getReqCred().getVal());
            	}                		
            	else
            		tvPaymentExecution(responseTransfer);
            }			
		}
	}
	
	

}
