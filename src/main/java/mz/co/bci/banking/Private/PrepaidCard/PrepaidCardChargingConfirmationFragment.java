/*
 * Shows the confirmation step of a prepaid card charging payment that was already simulated, then
 * runs the remaining authentication and the execution request. onResume reads the payment request
 * and the simulation response from the launching Intent, fills the summary, and picks one of three
 * confirmation paths from the response's credential types: a one-time token checked at the oper
 * auth endpoint, a PIN, or a plain confirm button. The shared flags isOperAuth and operAuthDone
 * decide what a confirm click does; a passed token check either reveals the PIN step or executes
 * at once. Every request runs through the SpiceManager started in onCreate and stopped in
 * onDestroy.
 */
package mz.co.bci.banking.Private.PrepaidCard;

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

public class PrepaidCardChargingConfirmationFragment extends SessionActivity {

	protected final String TAG = PrepaidCardChargingConfirmationFragment.class.getSimpleName();
	/**
	 * Started in onCreate before any request can be made and stopped in onDestroy; the execution,
	 * token check and new-token requests all run through it.
	 */
	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
	/**
	 * Payment request taken from the Intent; it gets its filled credential and operation id before
	 * execution or a new-token request, and is passed on to the done screen.
	 */
	private RequestServicePayment requestTransfer;
	/**
	 * Simulation result whose reqCred and reqCred2 choose the confirmation path; getNewOTP
	 * rewrites the type of its reqCred2.
	 */
	private ResponseServicePaymentSimulation responseTransfer;
	/**
	 * Null unless the PIN step has been shown, in which case execution sends a null credential
	 * value.
	 */
	private PinMenu pinMenu;
	private LinearLayout smsConfirmationLayout;
	private EditText smsTokenEt;
	private Button newSmsTokenBtn,newEmailTokenBtn;
	/**
	 * True while a token must be checked; confirm clicks read it at click time to choose between
	 * getOperAuth and execution.
	 */
	private boolean isOperAuth = false;
	/**
	 * True once the token step has passed, so a resume does not bring it back.
	 */
	private boolean operAuthDone = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, TAG +" onCreate");
		// Tablets are held in landscape.
		if(getResources().getBoolean(R.bool.isTablet))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		spiceManager.start(this);
		// Reattaches a listener to an execution request still pending for this result type, so a
		// result that arrives after the activity is recreated still reaches
		// onRequestServicePaymentExecutionComplete.
		spiceManager.addListenerIfPending(ResponseServicePaymentExecution.class, null, new ServicePaymentExecutionRequestListener());
		this.setContentView(R.layout.prepaid_card_charging_confirmation_fragment_layout);
	}

	@Override
	public void onResume() {
		Log.d(TAG, TAG + " onResume");
		super.onResume();
		ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.prepaid_card_charging_title), null);
		showActionBarItens(R.drawable.bci_logo_selector, null, true);

		// Views are filled here rather than in onCreate, so they are rebuilt on every resume. The
		// request must be present in the Intent, because formatConfirmationFields reads it without
		// a null check.
		this.requestTransfer = (RequestServicePayment) getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
		this.smsConfirmationLayout = (LinearLayout) findViewById(R.id.sms_confirmation_layout);
		formatConfirmationFields(this.requestTransfer);
		
		this.responseTransfer = (ResponseServicePaymentSimulation) getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);
		this.formatTopMenu();

		// credential types "3" and "4" require a one-time token before the PIN step, unless that
		// step has already passed
		if(!this.operAuthDone && this.responseTransfer != null && 
			this.responseTransfer.getReqCred2() != null &&
			this.responseTransfer.getReqCred2().getType() != null &&
			(this.responseTransfer.getReqCred2().getType().equals("3") || this.responseTransfer.getReqCred2().getType().equals("4"))){
			// From here on, confirm clicks send the token instead of executing the payment.
			this.isOperAuth = true;
			formatReqCred2();
			if (this.smsConfirmationLayout != null) {
				Button confirmButton = (Button) this.smsConfirmationLayout.findViewById(R.id.confirmButton);

				// This button belongs to the token layout; with isOperAuth set, its click checks
				// the token first.
				this.initButtonConfirmEvent(confirmButton);
			}

			// For type "4" the new-SMS container is hidden, so only the other request buttons
			// inside the token layout can stay visible.
			if (this.responseTransfer.getReqCred2().getType().equals("4")) {
				LinearLayout newSmsContainer = (LinearLayout) findViewById(R.id.new_sms_container);
				newSmsContainer.setVisibility(View.GONE);
			}
		}else if(this.responseTransfer != null && this.responseTransfer.getReqCred() != null && this.responseTransfer.getReqCred().getType() != null &&
			this.responseTransfer.getReqCred().getType().equals("1")){
			// Reached when no token step is pending, either because reqCred2 asks for none or
			// because operAuthDone is set, and reqCred is type "1"; the PIN menu is built from
			// reqCred's val.
			LinearLayout pinConfirmation = (LinearLayout) findViewById(R.id.pin_confirmation_layout);
			pinConfirmation.setVisibility(View.VISIBLE);

			this.pinMenu = new PinMenu(this);
			this.pinMenu.formatMenu(this.responseTransfer.getReqCred().getVal());

			Button confirmButton = (Button) pinConfirmation.findViewById(R.id.buttonConfirm);
			this.initButtonConfirmEvent(confirmButton);
		}else{
			// Fallback when neither credential check matches; the click executes at once, with a
			// filled credential only if reqCred carries both a type and a key.
			Button singleButtonConfirm = (Button) findViewById(R.id.singleButtonConfirm);
			singleButtonConfirm.setVisibility(View.VISIBLE);
			this.initButtonConfirmEvent(singleButtonConfirm);
		}
		
		LinearLayout smsMenuLayout = (LinearLayout)findViewById(R.id.smsMenuLayout);
		
		// When this layout exists, its token field replaces the one bound by formatReqCred2, so
		// that field is what readSMS receives and what getOperAuth reads.
		if(smsMenuLayout != null)
			smsTokenEt = (EditText) smsMenuLayout.findViewById(R.id.sms_token_et);
		
		this.readSMS(smsTokenEt);
	}
	
	/**
	 * All three confirm buttons share this listener. Because isOperAuth is read on each click, the
	 * same button switches from token check to execution once the check passes. An empty token
	 * field shows an error dialog and sends nothing.
	 */
	private void initButtonConfirmEvent(Button confirmButton){
		confirmButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(!isOperAuth){
					getServicePaymentExecution(responseTransfer);
				}else{
					if(smsTokenEt != null && !smsTokenEt.getText().toString().isEmpty()){
						getOperAuth();
					}else{
						CustomDialogFragment dialogFragment = new CustomDialogFragment (getResources().getString(R.string.error),getResources().getString(R.string.rsa_error_empty_token));
						dialogFragment.show(getSupportFragmentManager(), "error");
					}
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home arrow closes this screen and returns to the previous one.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;	
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Marks the second of three step indicators as current by giving it the rounded background and
	 * white text, and clears the backgrounds of the other two.
	 */
	private void formatTopMenu() {
		TextView debitAccountIndicator = (TextView) findViewById(R.id.firstIndicator);
		debitAccountIndicator.setBackgroundDrawable(null);

		TextView confirmationIndicator = (TextView) findViewById(R.id.secondIndicator);
		confirmationIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
		@SuppressWarnings("deprecation")
		int whiteText = getResources().getColor(R.color.white);
		confirmationIndicator.setTextColor(whiteText);

		TextView doneIndicator = (TextView) findViewById(R.id.thirdIndicator);
		doneIndicator.setBackgroundDrawable(null);

	}

	private void formatConfirmationFields(RequestServicePayment requestTransfer){
		TextView debitAccount = (TextView) findViewById(R.id.textViewDebitAccountValue);
		debitAccount.setText(FormatterClass.formatNumberToGroupBy3(requestTransfer.getDebAcc()));

		// A null entity type falls into the else branch like "BC". For example, "BC" or null shows
		// the entity and reference, while any other value shows the NIB container.
		if(requestTransfer.getEntityType() != null && !requestTransfer.getEntityType().equals("BC")){
			LinearLayout ecContainer = (LinearLayout) findViewById(R.id.ec_charging_container);
			ecContainer.setVisibility(View.VISIBLE);

			TextView accountNumber = (TextView) findViewById(R.id.textViewNibValue);
			accountNumber.setText(FormatterClass.formatNumberToNib(requestTransfer.getNib()));
		}else{
			LinearLayout bcContainer = (LinearLayout) findViewById(R.id.bc_charging_container);
			bcContainer.setVisibility(View.VISIBLE);

			TextView entityTextView = (TextView) findViewById(R.id.textViewEntityValue);
			entityTextView.setText(requestTransfer.getEnt());

			TextView referenceTextView = (TextView) findViewById(R.id.textViewReferenceValue);
			referenceTextView.setText(FormatterClass.formatNumberToGroupBy3(requestTransfer.getRef()));
		}

		TextView transferValue = (TextView) findViewById(R.id.textViewTransferValueValue);
		// The amount is parsed into a BigDecimal before display formatting, so a non-numeric
		// amount throws here.
		transferValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(requestTransfer.getAmount())));

		TextView textViewTransferValueCurrency = (TextView) findViewById(R.id.textViewTransferValueCurrency);
		textViewTransferValueCurrency.setText(requestTransfer.getCur());
	}

	/**
	 * Does nothing when there is no simulation result. The filled credential is built only when
	 * reqCred has both a type and a key, and its value is the entered PIN, or null when no PIN
	 * menu exists. The simulation's operation id is copied onto the request before sending.
	 */
	private void getServicePaymentExecution(ResponseServicePaymentSimulation responseTransferF) {
		if (responseTransferF != null) {
			
			FilledCredential filledCred = null;
			if(responseTransferF.getReqCred() != null && responseTransferF.getReqCred().getType() != null && responseTransferF.getReqCred().getKey() != null){
				
				String type = responseTransferF.getReqCred().getType();
				String key = responseTransferF.getReqCred().getKey();
				String val = this.pinMenu != null ? this.pinMenu.getPin() : null;
				
				filledCred = new FilledCredential(type, key, val);
			}
			
			requestTransfer.setFilledCred(filledCred);
			requestTransfer.setOprId(responseTransferF.getOprId());
			
			BasePostSpiceRequest<ResponseServicePaymentExecution> request = new BasePostSpiceRequest<ResponseServicePaymentExecution>(
					ResponseServicePaymentExecution.class, requestTransfer,getSupportFragmentManager(), "json/priv/payment/service/exec");
			// A null retry policy stops RoboSpice from retrying, so each click sends the payment
			// at most once.
			request.setRetryPolicy(null);
			spiceManager.execute(request, new ServicePaymentExecutionRequestListener());
		}

	}

	/**
	 * Success means a non-null response with no type; any response carrying a type, or a null one,
	 * goes to error handling. The entered PIN is cleared in both cases.
	 */
	public void onRequestServicePaymentExecutionComplete(ResponseServicePaymentExecution responseTransferExecution) {
		if (responseTransferExecution != null && responseTransferExecution.getType() == null) {
			Intent intent = new Intent(this, PrepaidCardChargingDoneFragment.class);
			intent.putExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, responseTransferExecution);
			intent.putExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, this.requestTransfer);
			startActivity(intent);
		} else {
			ErrorStatus errorStatus = ErrorHandler.handlePrivateError(responseTransferExecution,this,false);
			onRequestServicePaymentExecutionError(errorStatus);
		}
		if(this.pinMenu != null)
			this.pinMenu.clearPin();
	}

	/**
	 * UNKNOWN_RESULT still opens the done screen, but only with the request and no execution
	 * response. BUSINESS_ERROR queues the server message as a dialog and closes this screen. Other
	 * codes cause no action here.
	 */
	public void onRequestServicePaymentExecutionError(ErrorStatus status) {
		if (status.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {
			Log.d(TAG, "onRequestServicePaymentExecutionError: UNKNOWN_RESULT");
			Intent intent = new Intent(this, PrepaidCardChargingDoneFragment.class);
			intent.putExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, this.requestTransfer);
			startActivity(intent);
		} else if (status.getErrorCode() == ErrorHandler.BUSINESS_ERROR) {
			ErrorHandler.addToPendingDialogs(new CustomDialogFragment(getResources().getString(R.string.error), status.getErrorResponse().getMessage()));
			Log.d(TAG, "onRequestServicePaymentExecutionError: UNKNOWN_RESULT");
			this.finish();
		}
	}

	@Override
	public void onDestroy() {
		// shouldStop is called only if the manager was started.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onDestroy();
	}
	
	/**
	 * Must run before initOTPComponent, which attaches listeners to the two buttons bound here.
	 */
	private void formatReqCred2(){
		this.smsConfirmationLayout.setVisibility(View.VISIBLE);
		
		smsTokenEt = (EditText) this.smsConfirmationLayout.findViewById(R.id.sms_token_et);
		newSmsTokenBtn = (Button) this.smsConfirmationLayout.findViewById(R.id.new_sms_token_btn);
		newEmailTokenBtn = (Button) this.smsConfirmationLayout.findViewById(R.id.new_email_token_btn);
		this.initOTPComponent();
	}
	
	/**
	 * Sets which new-token buttons are visible. With a default method, its own button is shown and
	 * the other hidden, then any method in the stored list is shown as well. For example, default
	 * SMS with EMAIL in the list shows both buttons, while default EMAIL and a list holding only
	 * EMAIL shows just the email button. With no default, only the SMS button is made visible.
	 */
	private void initOTPComponent(){
		
		List<AuthenticationMethod> list = PersistentData.getSingleton().getAuthenticationMethods();
		
		AuthenticationMethod defaultMtd = PersistentData.getSingleton().getDefaultAuthenticationMethod();
		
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
		
		if(defaultMtd != null){
			if(SMS.getType() == defaultMtd.getType()){
				newSmsTokenBtn.setVisibility(View.VISIBLE);
				newEmailTokenBtn.setVisibility(View.GONE);
			}
			
			if(EMAIL.getType() == defaultMtd.getType()){
				newEmailTokenBtn.setVisibility(View.VISIBLE);
				newSmsTokenBtn.setVisibility(View.GONE);
			}
			
			if(list != null && hasMethod(SMS.getType(),list)){
				newSmsTokenBtn.setVisibility(View.VISIBLE);
			}
			
			if(list != null && hasMethod(EMAIL.getType(),list)){
				newEmailTokenBtn.setVisibility(View.VISIBLE);
			}
				
		}
		else
			newSmsTokenBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Linear scan comparing int types; an empty list gives false.
	 */
	private boolean hasMethod(int type,List<AuthenticationMethod> list){
		boolean hasMethod = false;
		
		for(AuthenticationMethod obj : list){
			if(obj.getType() == type){
				hasMethod = true;
				break;
			}
		}
		
		return hasMethod;
	}

	/**
	 * Sends the operation id and the typed token. The credential is null when reqCred2 or its type
	 * is missing, yet the request is still sent. The key is not checked and may be null.
	 */
	private void getOperAuth() {
		if (this.responseTransfer != null) {
			FilledCredential filledCred = null;
			if(this.responseTransfer.getReqCred2() != null && this.responseTransfer.getReqCred2().getType() != null && this.smsTokenEt != null){
				
				String type = this.responseTransfer.getReqCred2().getType();
				String key = this.responseTransfer.getReqCred2().getKey();
				String val = this.smsTokenEt.getText().toString();
				
				filledCred = new FilledCredential(type, key, val);
			}
			
			RequestOperAuth requestOperauth = new RequestOperAuth(this.responseTransfer.getOprId(), filledCred);
			
			BasePostSpiceRequest<ResponseOperAuth> request = new BasePostSpiceRequest<ResponseOperAuth>(
					ResponseOperAuth.class, requestOperauth,getSupportFragmentManager(), "json/priv/rsa/oper/auth");
			request.setRetryPolicy(null);
			spiceManager.execute(request, new OperAuthRequestListener());
		}
	}
	
	/**
	 * The chosen method's type is written into both the request's filled credential (created when
	 * missing) and reqCred2.
	 * A later getOperAuth therefore sends the type of the channel that delivered the new token.
	 */
	private void getNewOTP(AuthenticationMethod method) {   
		if (this.requestTransfer != null) {      
			requestTransfer.setOprId(responseTransfer.getOprId());
			
			if (requestTransfer.getFilledCred() == null)
				requestTransfer.setFilledCred(new FilledCredential(String.valueOf(method.getType())));
			else
				requestTransfer.getFilledCred().setType(String.valueOf(method.getType()));
			
			if(this.responseTransfer != null && this.responseTransfer.getReqCred2() != null)
				this.responseTransfer.getReqCred2().setType(String.valueOf(method.getType()));		
			
			// Posts the payment request to the challenge endpoint; NewSmsTokenRequestListener
			// reports the outcome. Retries are disabled so that each click sends a single request.
			BasePostSpiceRequest<ResponseServicePaymentSimulation> request = new BasePostSpiceRequest<ResponseServicePaymentSimulation>(
					ResponseServicePaymentSimulation.class, requestTransfer,getSupportFragmentManager(), "json/priv/payment/service/chall");
			request.setRetryPolicy(null);
			spiceManager.execute(request, new NewSmsTokenRequestListener());
		}
	}
	
	/**
	 * Routes execution results, whether from a new request or one reattached in onCreate, into the
	 * completion and error handlers, and shows loading progress meanwhile.
	 */
	private final class ServicePaymentExecutionRequestListener implements RequestProgressListener, RequestListener<ResponseServicePaymentExecution> {

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, PrepaidCardChargingConfirmationFragment.this);
		}

		@Override
		public void onRequestFailure(SpiceException exception) {
			
			// The PIN is cleared before error handling, so a retry needs it entered again.
			if(pinMenu != null)
				pinMenu.clearPin();
			
			ErrorStatus errorStatus = ErrorHandler.handlePrivateError(null,PrepaidCardChargingConfirmationFragment.this,exception,false);
			onRequestServicePaymentExecutionError(errorStatus);
		}

		@Override
		public void onRequestSuccess(ResponseServicePaymentExecution data) {
			onRequestServicePaymentExecutionComplete(data);
		}
	}
	
	/**
	 * Handles the token check. Success ends the token step; any other outcome goes to the shared
	 * error handler.
	 */
	private final class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth> {

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, PrepaidCardChargingConfirmationFragment.this);
		}

		@Override
		public void onRequestFailure(SpiceException exception) {
			ErrorStatus errorStatus = ErrorHandler.handlePrivateError(null,PrepaidCardChargingConfirmationFragment.this, exception);
			onRequestServicePaymentExecutionError(errorStatus);
		}

		@Override
		public void onRequestSuccess(ResponseOperAuth data) {
			
			// A passed check clears isOperAuth so later clicks execute, and sets operAuthDone so a
			// resume does not show the token step again.
			if(data != null && data.getType() == null){
				isOperAuth = false;
				operAuthDone = true;
				if(responseTransfer != null && responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType() != null &&
					responseTransfer.getReqCred().getType().equals("1")){
				
					// The token layout is swapped for the PIN layout, and the PIN button gets the
					// shared listener, which now executes because isOperAuth is false.
					smsConfirmationLayout.setVisibility(View.GONE);
					LinearLayout pinConfirmation = (LinearLayout) findViewById(R.id.pin_confirmation_layout);
					pinConfirmation.setVisibility(View.VISIBLE);
		
					pinMenu = new PinMenu(PrepaidCardChargingConfirmationFragment.this);
					pinMenu.formatMenu(responseTransfer.getReqCred().getVal());
		
					Button confirmButton = (Button) pinConfirmation.findViewById(R.id.buttonConfirm);
					initButtonConfirmEvent(confirmButton);
					return;
				}else{
					// With no PIN required, execution starts right after the token passes.
					getServicePaymentExecution(responseTransfer);
					return;
				}
			}
			
			// A null response or one carrying a type falls through to this point and is treated as
			// an error.
			ErrorStatus errorStatus = ErrorHandler.handlePrivateError(data,PrepaidCardChargingConfirmationFragment.this);
			onRequestServicePaymentExecutionError(errorStatus);
		}
	}
	
	/**
	 * Handles the new-token request; failures and typed responses take the shared error path.
	 */
	private final class NewSmsTokenRequestListener implements RequestProgressListener, RequestListener<ResponseServicePaymentSimulation> {

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, PrepaidCardChargingConfirmationFragment.this);
		}

		@Override
		public void onRequestFailure(SpiceException exception) {
			ErrorStatus errorStatus = ErrorHandler.handlePrivateError(null,PrepaidCardChargingConfirmationFragment.this, exception);
			onRequestServicePaymentExecutionError(errorStatus);
		}

		@Override
		public void onRequestSuccess(ResponseServicePaymentSimulation data) {
			// A null response is treated as success here, and the "new SMS sent" dialog is shown.
			if (data != null && data.getType() != null) {
				ErrorStatus errorStatus = ErrorHandler.handlePrivateError(data,PrepaidCardChargingConfirmationFragment.this);
				onRequestServicePaymentExecutionError(errorStatus);
				return;
			}
			CustomDialogFragment dialogFragment = new CustomDialogFragment(getResources().getString(R.string.success),getResources().getString(R.string.rsa_new_sms_sent));
			// While the app is in the background the dialog is queued with the pending dialogs
			// instead of being shown through the fragment manager.
			if(!ApplicationClass.isBackground)
				dialogFragment.show(getSupportFragmentManager(), "success");
			else
				ErrorHandler.addToPendingDialogs(dialogFragment);
		}
	}

}
