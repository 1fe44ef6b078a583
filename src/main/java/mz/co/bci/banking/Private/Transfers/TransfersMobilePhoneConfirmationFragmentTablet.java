/*
 * Runs the confirmation step of a mobile phone transfer on a tablet. It shows the simulated
 * transfer, collects the credential the simulation response asks for, and posts the execution. The
 * request and the simulation response come in through the constructor and arguments, are restored
 * in onCreate, and are shared by every handler. onResume picks one of three flows: a one-time
 * token checked by an operation-authorisation call first (reqCred2 type "3" or "4"), a PIN pad
 * (reqCred type "1"), or a single confirm button. The isOperAuth and operAuthDone flags carry
 * state from the token step to the final execution, and every network call goes through the spice
 * manager started in onCreate.
 */
package mz.co.bci.banking.Private.Transfers;

import android.os.Bundle;
import android.util.Log;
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

/**
 * The host must be a Private2Activity, because onCreateView casts the activity to it and the
 * result handlers use its fragment manager to swap in the done screen.
 */
public class TransfersMobilePhoneConfirmationFragmentTablet extends Fragment{
	
	// Log tag 
	protected final String TAG = "TransfersMobilePhoneConfirmationFragmenTablet";	//$NON-NLS-1$
	
	/**
	 * Set in onCreateView, so it is null until the view has been created; every later handler
	 * assumes it is set.
	 */
	private Private2Activity private2Activity;
	/*
	 * Objects
	 */
	
	// Custom PIN menu
	private PinMenu pinMenu;
	// Request object
	private RequestMobilePhoneTransfer requestTransfer;
	// Response object
	private ResponseMobilePhoneTransferSimulation responseTransfer;
	//spice manager
	private SpiceManager spiceManager = new SpiceManager(
			InMemorySpringAndroidSpiceService.class);
	/**
	 * Resolved only in formatReqCred2, so this and the SMS button stay null in the PIN and
	 * single-button flows.
	 */
	private Button newEmailTokenBtn;
	private Button newSmsTokenBtn;
	private LinearLayout smsConfirmationLayout;
	/**
	 * Non-null only in the token flow; the confirm click handler checks it for null before reading
	 * the token.
	 */
	private EditText smsTokenEt;
	/**
	 * Root of the inflated layout; nearly all view lookups go through it, so none of them work
	 * before onCreateView.
	 */
	private LinearLayout ll;
	/**
	 * True while a token must be verified before execution; the confirm click handler uses it to
	 * choose between the token check and the transfer execution.
	 */
	private boolean isOperAuth = false;
	/**
	 * Set once the token is accepted, so a later onResume skips the token step and goes to the PIN
	 * or single-button flow.
	 */
	private boolean operAuthDone = false;
	/**
	 * Filled by formatConfirmationFields and handed to the done screen; it stays null when the
	 * simulation returns no beneficiary name.
	 */
	private String beneficiaryName;
	

	/*
	 * Constructor
	 */	
	public TransfersMobilePhoneConfirmationFragmentTablet() {
	}

	/**
	 * Fragment constructor
	 * 
	 * @param requestTransfer
	 *            Mobile phone transfer request
	 * @param responseTransfer
	 *            Mobile phone transfer simulation response
	 */	
	public TransfersMobilePhoneConfirmationFragmentTablet(RequestMobilePhoneTransfer requestTransfer, ResponseMobilePhoneTransferSimulation responseTransfer) {
		
		// onCreate reassigns both fields from the arguments bundle, so the bundle is what the rest
		// of the code actually reads.
		this.requestTransfer = requestTransfer;
		this.responseTransfer = responseTransfer;
		// Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
		Bundle arguments = new Bundle();
		arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, requestTransfer);
		arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, responseTransfer);
		setArguments(arguments);
	}

	
	/*
	 * Methods
	 */
	
	// onCreateView
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Logging
		Log.d(TAG, "TransfersMobilePhoneConfirmationFragmenTablet onCreate"); //$NON-NLS-1$
		// Throws ClassCastException if the fragment is hosted by any other activity.
		private2Activity = (Private2Activity) super.getActivity();

		// A layout kept from an earlier call is detached from its old parent before a fresh one
		// replaces it.
		if(ll != null){
			ViewGroup parent = (ViewGroup) ll.getParent();
			if(parent != null){
				parent.removeView(ll);
			}
		}

        // Not attached here, because the fragment manager attaches the returned view itself.
        ll = (LinearLayout) inflater.inflate(R.layout.transfers_mobile_phone_confirmation_fragment_layout, container, false);
		return ll;
	}
	
	// onResume
	@Override
	public void onResume() {
		
		// Logging
		Log.d(TAG, "TransfersMobilePhoneConfirmationFragmenTablet onResume"); //$NON-NLS-1$
		
		super.onResume();
		
		// Set Action Bar Title
		ActionBarTitle.setActionBarTitle(private2Activity, getResources().getString(

				R.string.transfers_common_title), getResources().getString(R.string.transfers_mobile_phone));
		
		// SMS confirmation layout
		smsConfirmationLayout = (LinearLayout) this.getActivity().findViewById(R.id.sms_confirmation_layout);

		// Format fields
		formatConfirmationFields(requestTransfer);
		
		// Highlights the middle of the three step indicators, marking confirmation as the second
		// step.
		formatTopMenu();
		
		// The token flow runs only if the token has not been accepted yet and reqCred2 has type
		// "3" or "4"; otherwise the PIN or single-button flow runs.
		if(!operAuthDone && responseTransfer != null && responseTransfer.getReqCred2() != null && responseTransfer.getReqCred2().getType() != null
				&& (responseTransfer.getReqCred2().getType().equals("3") || responseTransfer.getReqCred2().getType().equals("4"))){

			isOperAuth = true;
			formatReqCred2();
			// In this flow the confirm button inside the SMS layout is wired, so a click goes to
			// the token check.
			Button confirmBtn = (Button) smsConfirmationLayout.findViewById(R.id.confirmButton);
			initButtonConfirmEvent(confirmBtn);

			// For type "4" the new-token container is hidden, so no fresh token can be requested
			// from this screen.
			if(responseTransfer.getReqCred2().getType().equals("4")){
				LinearLayout newSmsTokenContainer = (LinearLayout) ll.findViewById(R.id.new_sms_container);
				newSmsTokenContainer.setVisibility(View.GONE);
			}

		}else{

			// reqCred type "1" selects the PIN pad; the PIN it collects is read later in
			// getMobilePhoneTransferExecution.
			if(responseTransfer != null && responseTransfer.getReqCred() != null && responseTransfer.getReqCred() != null
					&& responseTransfer.getReqCred().getType() != null && responseTransfer.getReqCred().getType().equals("1")){

				LinearLayout pinConfirmationLayout = (LinearLayout) this.getActivity().findViewById(R.id.pin_confirmation_layout);
				pinConfirmationLayout.setVisibility(View.VISIBLE);
				pinMenu = new PinMenu(private2Activity);
		        this.pinMenu.formatMenu(responseTransfer.getReqCred().getVal());
				Button confirmBtn = (Button) pinConfirmationLayout.findViewById(R.id.buttonConfirm);
				initButtonConfirmEvent(confirmBtn);

			}else{

				// Fallback with no PIN pad: if reqCred still has a type and key, the execution
				// sends a credential whose value is null.
				Button singleBtnConfirm = (Button) ll.findViewById(R.id.singleButtonConfirm);
				singleBtnConfirm.setVisibility(View.VISIBLE);
				initButtonConfirmEvent(singleBtnConfirm);
			}
		}
	}

	/**
	 * All three flows share this handler; the isOperAuth value at click time decides what a tap
	 * does, not the button it was wired to.
	 */
	private void initButtonConfirmEvent(Button confirmButton) {

		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// When isOperAuth is false the transfer is executed straight away with whatever
				// PIN has been entered.
				if(!isOperAuth){
					getMobilePhoneTransferExecution(responseTransfer);
				}else{

					// An empty token field shows an error dialog and sends nothing.
					if(smsTokenEt != null && !smsTokenEt.getText().toString().isEmpty()){
						getOperAuth();
					}else{
						CustomDialogFragment dialogError = new CustomDialogFragment(getResources().getString(R.string.error), getResources().getString(R.string.rsa_error_empty_token));
						dialogError.show((getParentFragmentManager()), "error");
					}
				}
			}
		});
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Requires an arguments bundle, so a fragment made with the no-arg constructor and no
	    // setArguments call fails here with a NullPointerException.
	    requestTransfer = (RequestMobilePhoneTransfer) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
	    responseTransfer = (ResponseMobilePhoneTransferSimulation) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);

	    // start the spice manager and reattach pending execution requests
	    spiceManager.start(getActivity()); 
	    // Reattaches a listener to an execution request that is still in flight, for example after
	    // the fragment is recreated, so its result still reaches this screen.
	    spiceManager.addListenerIfPending(ResponseMobilePhoneTransferExecution.class, null,new MobilePhoneTransferExecutionRequestListener());
		
	}	

	@Override
	public void onDestroy() {
		// stop the spice manager started in onCreate
		if (spiceManager.isStarted()) {
			// Balances the start in onCreate; the isStarted check keeps the stop from running
			// twice.
			spiceManager.shouldStop();
		}
		super.onDestroy();
	}

	//formatTopMenu
	private void formatTopMenu() {

		// The first and third indicators are cleared to plain grey text while the second gets the
		// rounded white-text style.
		TextView firstTextView = (TextView) ll.findViewById(R.id.firstIndicator);
		firstTextView.setBackgroundDrawable(null);
		firstTextView.setTextColor(this.getResources().getColor(R.color.text_grey_dark));

		TextView middleTextView = (TextView) ll.findViewById(R.id.secondIndicator);
		middleTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
		middleTextView.setTextColor(this.getResources().getColor(R.color.white));

		TextView lastTextView = (TextView) ll.findViewById(R.id.thirdIndicator);
		lastTextView.setBackgroundDrawable(null);
		lastTextView.setTextColor(this.getResources().getColor(R.color.text_grey_dark));

	}
	
	// getMobilePhoneTransferExecution 
		private void getMobilePhoneTransferExecution(ResponseMobilePhoneTransferSimulation responseTransfer){

			// With no simulation response nothing is sent and the tap does nothing.
			if (responseTransfer != null){

				FilledCredential pinCredential = null;
				// A credential is built only when reqCred has both a type and a key; the value is
				// null when no PIN pad exists.
				if (responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType() != null && responseTransfer.getReqCred().getKey() != null ){
					
					String pinType = responseTransfer.getReqCred().getType();
					String pinKey = responseTransfer.getReqCred().getKey();
					String pinVal = pinMenu != null ? pinMenu.getPin() : null;

					pinCredential = new FilledCredential(pinType, pinKey, pinVal);	
				}

				// This replaces any filled credential that getNewOTP wrote earlier, so the
				// execution carries the PIN credential or null.
				requestTransfer.setOprId(responseTransfer.getOprId());
				requestTransfer.setFilledCred(pinCredential);
				// Add request to the queue
				BasePostSpiceRequest<ResponseMobilePhoneTransferExecution> requestNew = new BasePostSpiceRequest<ResponseMobilePhoneTransferExecution>(
						ResponseMobilePhoneTransferExecution.class, requestTransfer, private2Activity.getSupportFragmentManager(), "json/priv/trf/mobile/exec");
				// No retry policy, so a failed execution is not sent again automatically.
				requestNew
						.setRetryPolicy(null);
				spiceManager
						.execute(requestNew, new MobilePhoneTransferExecutionRequestListener());
			}
		}
	
	// onRequestMobilePhoneTransferExecutionComplete
	// Executed on JSON success
	public void onRequestMobilePhoneTransferExecutionComplete(
			ResponseMobilePhoneTransferExecution response) {		
		
		// Parse response
		if (response != null && response.getType() == null) {

			// Success means a non-null response with no type; the done screen replaces this
			// fragment in the transfers frame.
			TransfersMobilePhoneDoneFragmentTablet transfersMobilePhoneDoneFragmentTablet= new TransfersMobilePhoneDoneFragmentTablet( requestTransfer, response, beneficiaryName);

			FragmentTransaction ft = private2Activity.getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame_transfers, transfersMobilePhoneDoneFragmentTablet, "transfersMobilePhoneDoneFragmentTablet");
			ft.commit();
		}else{

			// The PIN is cleared so it must be typed again after a failed execution.
			if(pinMenu != null){
				pinMenu.clearPin();
			}


			// A null response also ends up here, and ErrorHandler turns it into an ErrorStatus.
			ErrorStatus errorStatus = ErrorHandler.handlePrivateError(response, this);
			onRequestMobilePhoneTransferExecutionError(errorStatus);	
		}
	}

	// onRequestMobilePhoneTransferExecutionError
	public void onRequestMobilePhoneTransferExecutionError(
			ErrorStatus errorStatus) {

		// With an unknown result the done screen is shown with a null response, because the
		// outcome of the transfer cannot be confirmed.
		if (errorStatus.getErrorCode() == ErrorHandler.UNKNOWN_RESULT){

			//response done block without execution response
			TransfersMobilePhoneDoneFragmentTablet transfersMobilePhoneDoneFragmentTablet= new TransfersMobilePhoneDoneFragmentTablet( requestTransfer, null, beneficiaryName);
			FragmentTransaction ft = private2Activity.getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame_transfers, transfersMobilePhoneDoneFragmentTablet, "transfersMobilePhoneDoneFragmentTablet");
			ft.commit();
		}else{

			// A business error pops back to the previous screen; any other code leaves this screen
			// as it is.
			if (errorStatus.getErrorCode() == ErrorHandler.BUSINESS_ERROR){

				private2Activity.getSupportFragmentManager().popBackStack();
			}
		}
	}
	
	//formatConfirmationFields
		private void formatConfirmationFields(
				RequestMobilePhoneTransfer requestMobilePhoneTransfer) {
			// Needs ll from onCreateView; the amount string is parsed as a BigDecimal, so a
			// non-numeric amount throws here.
			TextView tempTv = (TextView)ll.findViewById(R.id.textViewDebitAccountValue);
			tempTv.setText(FormatterClass.formatNumberToGroupBy3(requestMobilePhoneTransfer.getDebAcc()));
			tempTv = (TextView)ll.findViewById(R.id.textViewTransferValueValue);
			tempTv.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(requestMobilePhoneTransfer.getAmount())));
			tempTv = (TextView)ll.findViewById(R.id.textViewTransferValueCurrency);
			tempTv.setText(requestMobilePhoneTransfer.getCur());
			tempTv = (TextView)ll.findViewById(R.id.textViewMobileNumberValue);
			tempTv.setText(requestMobilePhoneTransfer.getMobileNumber());
			tempTv = (TextView)ll.findViewById(R.id.textViewTypeMobileTransferValue);
			tempTv.setText(FormatterClass.formatNumberToGroupBy3(requestMobilePhoneTransfer.getType()));
			
			// The beneficiary row stays hidden unless the simulation returns a name, and only then
			// is beneficiaryName recorded.
			if(responseTransfer != null && responseTransfer.getBeneficiaryName() != null){
				
				tempTv = (TextView)ll.findViewById(R.id.textViewBeneficiaryNameValue);
				TextView tempTvBenef = (TextView)ll.findViewById(R.id.textViewBeneficiaryNameLabel);
				tempTvBenef.setVisibility(View.VISIBLE);
				tempTv.setVisibility(View.VISIBLE);
				tempTv.setText(responseTransfer.getBeneficiaryName());
				
				beneficiaryName = responseTransfer.getBeneficiaryName();
				
			}
			
			
		}
		
	/**
	 * Must run after onCreateView, because it looks up the token field and buttons in ll before
	 * initOTPComponent wires them.
	 */
	private void formatReqCred2() {
			
		smsConfirmationLayout.setVisibility(View.VISIBLE);
		smsTokenEt = (EditText) ll.findViewById(R.id.sms_token_et);
		newSmsTokenBtn = (Button) ll.findViewById(R.id.new_sms_token_btn);
		newEmailTokenBtn = (Button) ll.findViewById(R.id.new_email_token_btn);
		
		initOTPComponent();
		
	}
	
	private  void initOTPComponent() {

		// Despite its name, this holds the list of authentication methods available to the user
		// and is used only for membership checks.
		List<AuthenticationMethod> hasMultipleOTP = PersistentData.getSingleton().getAuthenticationMethods();
		AuthenticationMethod defaultMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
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

		// Example: with SMS as the default and a list holding SMS and EMAIL, the first check hides
		// the email button and the list check shows it again, so both appear. With no default,
		// only the SMS button is forced visible.
		if(defaultMethod != null){

			if(SMS.getType() == defaultMethod.getType()){
				newSmsTokenBtn.setVisibility(View.VISIBLE);
				newEmailTokenBtn.setVisibility(View.GONE);
			}

			if(EMAIL.getType() == defaultMethod.getType()){
				newEmailTokenBtn.setVisibility(View.VISIBLE);
				newSmsTokenBtn.setVisibility(View.GONE);
			}

			if(hasMultipleOTP != null){

				if(hasMethod(SMS.getType(), hasMultipleOTP)){
					newSmsTokenBtn.setVisibility(View.VISIBLE);
				}

				if(hasMethod(EMAIL.getType(), hasMultipleOTP)){
					newEmailTokenBtn.setVisibility(View.VISIBLE);
				}
			}
		}else{

			newSmsTokenBtn.setVisibility(View.VISIBLE);
		}
	}




	/**
	 * Linear scan that stops at the first method whose type matches; an empty list gives false.
	 */
	private boolean hasMethod(int type, List<AuthenticationMethod> hasMultipleOTP) {

		boolean hasMethod = false;

		for(AuthenticationMethod method : hasMultipleOTP){

			if(method.getType() == type){
				hasMethod = true;
				break;
			}
		}

		return hasMethod;
	}
	
/**
 * Asks for a new token through the chall endpoint; the reply is handled by
 * NewSmsTokenRequestListener.
 */
private void getNewOTP(AuthenticationMethod authenticationMethod) {
		
		if (requestTransfer != null){

			// requestTransfer is checked for null but responseTransfer is not, so this assumes a
			// simulation response is present.
			requestTransfer.setOprId(responseTransfer.getOprId());
			// The chosen method's type is written into the request's filled credential, which is
			// created when the request carries none.
			if (requestTransfer.getFilledCred() == null) {
				requestTransfer.setFilledCred(new FilledCredential(String.valueOf(authenticationMethod.getType())));
			} else {
				requestTransfer.getFilledCred().setType(String.valueOf(authenticationMethod.getType()));
			}

			// Add request to the queue
			BasePostSpiceRequest<ResponseMobilePhoneTransferSimulation> requestNew = new BasePostSpiceRequest<ResponseMobilePhoneTransferSimulation>(
					ResponseMobilePhoneTransferSimulation.class, requestTransfer, private2Activity.getSupportFragmentManager(), "json/priv/trf/mobile/chall");
			requestNew
			.setRetryPolicy(null);
			spiceManager
			.execute(requestNew, new NewSmsTokenRequestListener());
		}
	}

/**
 * Handles the reply to a new-token request. Its error method below shadows the fragment's method
 * of the same name, so every call inside this class goes there.
 */
private final class NewSmsTokenRequestListener implements RequestProgressListener, RequestListener<ResponseMobilePhoneTransferSimulation> {

	@Override
	public void onRequestSuccess(ResponseMobilePhoneTransferSimulation response) {

		// A non-null type marks an error reply, which goes to the error branch instead of showing
		// the sent message.
		if (response != null && response.getType() != null) {
			onRequestMobilePhoneTransferExecutionError(ErrorHandler.handlePrivateError(response, TransfersMobilePhoneConfirmationFragmentTablet.this));
			return;
		}

		// Create response string
		String strMessage = getResources().getString(R.string.rsa_new_sms_sent);

		String title = getResources().getString(R.string.success);

		CustomDialogFragment dialog = new CustomDialogFragment(title, strMessage);

		// While the app is in the background, the dialog is queued with ErrorHandler instead of
		// being shown now.
		if (!ApplicationClass.isBackground) {
			dialog.show((getParentFragmentManager()), "success"); //$NON-NLS-1$
		} else {
			ErrorHandler.addToPendingDialogs(dialog);
		}
	}


	// Error
	@Override
	public void onRequestFailure(SpiceException spiceException) {

		// A transport failure goes through the same handler with a null response, and the
		// exception is passed along.
		ErrorStatus errorStatus = ErrorHandler.handlePrivateError(null, TransfersMobilePhoneConfirmationFragmentTablet.this, spiceException);
		onRequestMobilePhoneTransferExecutionError(errorStatus);
	}

	@Override
	public void onRequestProgressUpdate(RequestProgress progress) {
		LoadingFragmentHandler.handleProgress(progress, TransfersMobilePhoneConfirmationFragmentTablet.this);
	}

	// onRequestMobilePhoneTransferExecutionError
	public void onRequestMobilePhoneTransferExecutionError(
			ErrorStatus errorStatus) {

		// Same branches as the fragment's own error method: an unknown result shows the done
		// screen without a response, and a business error pops the back stack.
		if (errorStatus.getErrorCode() == ErrorHandler.UNKNOWN_RESULT){

			//response done block without execution response
			TransfersMobilePhoneDoneFragmentTablet transfersMobilePhoneDoneFragmentTablet= new TransfersMobilePhoneDoneFragmentTablet( requestTransfer, null, beneficiaryName);
			FragmentTransaction ft = private2Activity.getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame_transfers, transfersMobilePhoneDoneFragmentTablet, "transfersMobilePhoneDoneFragmentTablet");
			ft.commit();
		}else{

			if (errorStatus.getErrorCode() == ErrorHandler.BUSINESS_ERROR){

				private2Activity.getSupportFragmentManager().popBackStack();
			}
		}
	}

}

/**
 * Handles the reply to the token check; on success it moves from the token step to the PIN step or
 * straight to execution.
 */
private final class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth> {

		
		@Override
		public void onRequestSuccess(ResponseOperAuth response) {
			
			// Only a non-null response with no type counts as an accepted token.
			if(response != null && response.getType() == null){

				// Both flags change together so the click handler and onResume stop treating this
				// as the token step.
				isOperAuth = false;
				operAuthDone = true;
				
				
				if(responseTransfer != null && responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType() != null 
						&& responseTransfer.getReqCred().getType().equals("1")){

					// The SMS layout is swapped for the PIN layout, and the PIN confirm button
					// then executes the transfer.
					smsConfirmationLayout.setVisibility(View.GONE);
					LinearLayout pinConfirmationLayout = (LinearLayout) getActivity().findViewById(R.id.pin_confirmation_layout);
					pinConfirmationLayout.setVisibility(View.VISIBLE);

					pinMenu = new PinMenu(private2Activity);
					pinMenu.formatMenu(responseTransfer.getReqCred().getVal());
					Button confirmBtn = (Button) pinConfirmationLayout.findViewById(R.id.buttonConfirm);
					initButtonConfirmEvent(confirmBtn);
					return;

				}else{

					// With no PIN required, an accepted token is enough and the transfer is
					// executed at once.
					getMobilePhoneTransferExecution(responseTransfer);
					return;
				}
			}

			// A rejected or null response is routed through the same error handling as an
			// execution failure.
			ErrorStatus errorStatus = ErrorHandler.handlePrivateError(response, TransfersMobilePhoneConfirmationFragmentTablet.this);
			onRequestMobilePhoneTransferExecutionError(errorStatus);

		}

		// Error
		@Override
		public void onRequestFailure(SpiceException spiceException) {

			ErrorStatus errorStatus = ErrorHandler.handlePrivateError(null, TransfersMobilePhoneConfirmationFragmentTablet.this, spiceException);
			onRequestMobilePhoneTransferExecutionError(errorStatus);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, TransfersMobilePhoneConfirmationFragmentTablet.this);
		}
	}

/**
 * getOperAuth()
 */
private void getOperAuth() {

	// Sends nothing when there is no simulation response.
	if (responseTransfer != null){

		FilledCredential filled2Cred = null;

		// The token credential is built from reqCred2's type and key plus the typed token; the key
		// may still be null, since only the type is checked.
		if (responseTransfer.getReqCred2() != null && responseTransfer.getReqCred2().getType() != null && smsTokenEt != null){

			String pinType = responseTransfer.getReqCred2().getType();
			String pinKey = responseTransfer.getReqCred2().getKey();
			String pinValue = smsTokenEt.getText().toString();
			filled2Cred = new FilledCredential(pinType, pinKey, pinValue);
		}

		// Add request to the queue
		BasePostSpiceRequest<ResponseOperAuth> requestNew = new BasePostSpiceRequest<ResponseOperAuth>(
				ResponseOperAuth.class, new RequestOperAuth(responseTransfer.getOprId(), filled2Cred), getParentFragmentManager(), "json/priv/rsa/oper/auth");
		// No retry policy, so a token check is sent only once per tap.
		requestNew
		.setRetryPolicy(null);
		spiceManager
		.execute(requestNew, new OperAuthRequestListener());
	}
	
}
	
	// spice request listener
		private final class MobilePhoneTransferExecutionRequestListener implements RequestProgressListener, RequestListener<ResponseMobilePhoneTransferExecution> {

			@Override
			public void onRequestSuccess(ResponseMobilePhoneTransferExecution response) {
				
				// Delegates to the fragment, which opens the done screen or handles the error.
				onRequestMobilePhoneTransferExecutionComplete(response);
			}


			// Error
			@Override
			public void onRequestFailure(SpiceException spiceException) {

				// A failed request also clears the PIN so it has to be typed again.
				if(pinMenu != null){

					pinMenu.clearPin();
				}



				ErrorStatus errorStatus = ErrorHandler.handlePrivateError(null, TransfersMobilePhoneConfirmationFragmentTablet.this, spiceException);
				onRequestMobilePhoneTransferExecutionError(errorStatus);
			}

			@Override
			public void onRequestProgressUpdate(RequestProgress progress) {
				LoadingFragmentHandler.handleProgress(progress, TransfersMobilePhoneConfirmationFragmentTablet.this);
			}

		}
	
}
