/*
 * Drives the confirm step of a service payment: it fills the screen from the stored request, picks
 * which confirmation controls to show from the simulation response, and posts the execution
 * through a RoboSpice manager tied to the fragment's lifecycle. When reqCred2 has type "3" or "4",
 * a token must first pass the operation-auth call. Its success listener then either brings up the
 * PIN pad (reqCred type "1") or runs the execution at once. isOperAuth and operAuthDone are shared
 * between onResume, the confirm click handler and the listeners, and they decide which request a
 * confirm tap sends. Execution results end in the done fragment, a back-stack pop, or no
 * navigation, depending on the mapped error code.
 */
package mz.co.bci.banking.Private.ServicePayments;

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

/**
 * Second step of the service payment flow on tablets. It shows the simulated payment, collects a
 * token and/or PIN when the simulation asks for one, then posts the execution. Both the request
 * and the simulation response come from the constructor, which also keeps them in the arguments.
 */
public class ServicePaymentsConfirmationFragmentTablet extends Fragment {
	
    /**
     * Log tag only; it does not take part in any fragment lookup.
     */
    protected final String TAG = "ServicePaymentsConfirmationFragment";
	
    /**
     * Requests run on an in-memory spice service; the manager is started in onCreate and asked to
     * stop in onDestroy, so requests can only be sent between those two calls.
     */
    private final SpiceManager spiceManager = new SpiceManager(
			InMemorySpringAndroidSpiceService.class);
    
    private RequestServicePayment requestTransfer;
    
    private LinearLayout rootLayout;
    
	private Private2Activity activity;
	
	private ResponseServicePaymentSimulation responseTransfer;
	
	/**
	 * While true, a confirm tap sends the token to the operation-auth call instead of executing
	 * the payment; onResume sets it and OperAuthRequestListener clears it on success.
	 */
	private boolean isOperAuth = false;
	
	/**
	 * True once OperAuthRequestListener has accepted the token, so the token step is not shown again.
	 */
	private boolean operAuthDone = false;
	
    /**
     * Stays null unless the PIN pad was built, so the code that reads or clears the PIN checks for
     * null first.
     */
    private PinMenu pinMenu;
    
    private LinearLayout smsConfirmationLayout;
	private Button      newSmsTokenBtn;
	private Button      newEmailTokenBtn;
	private EditText    smsTokenEt;
    
    public ServicePaymentsConfirmationFragmentTablet() {
    }

    public ServicePaymentsConfirmationFragmentTablet(RequestServicePayment requestTransfer, final ResponseServicePaymentSimulation responseTransfer) {
        this.requestTransfer = requestTransfer;
        this.responseTransfer = responseTransfer;
        // Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, requestTransfer);
        arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, responseTransfer);
        setArguments(arguments);
    }

    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "ServicePaymentsConfirmationFragment onCreate");
		
		// The cast assumes this fragment is only hosted by Private2Activity; any other host throws
		// ClassCastException here.
		activity = (Private2Activity) super.getActivity();
		
		// A view kept from an earlier onCreateView is detached from its old parent before a fresh
		// one replaces it.
		if (rootLayout != null) {
			ViewGroup parent = (ViewGroup) rootLayout.getParent();
			if (parent != null)
				parent.removeView(rootLayout);
		}
		rootLayout = (LinearLayout) inflater.inflate(R.layout.service_payments_confirmation_fragment_layout, container, false);
		return rootLayout;
	}
	
	@Override
	public void onResume() {
		Log.d(TAG, "ServicePaymentsConfirmationFragment onResume");
		super.onResume();
		
		// Looked up on the activity, not on rootLayout, so the token panel belongs to the hosting
		// layout and is shared with anything else shown there.
		smsConfirmationLayout = (LinearLayout) getActivity().findViewById(R.id.sms_confirmation_layout);
		
		ActionBarTitle.setActionBarTitle(activity, this.getResources().getString(R.string.service_payments_title), null);
		
		// Fields and the step indicator are refreshed on every resume, so returning to the
		// fragment shows the current request values.
		formatConfirmationFields(requestTransfer);
		formatTopMenu();
		// The token step wins over the PIN step: for reqCred2 type "3" or "4" only the token panel
		// is wired and the early return skips the PIN and single-button setup. Once operAuthDone
		// is true this branch is skipped, so a resume after a good token goes straight to the PIN
		// or single-button path.
		if(!operAuthDone && responseTransfer != null && responseTransfer.getReqCred2() != null && responseTransfer.getReqCred2().getType() != null && 
				(responseTransfer.getReqCred2().getType().equals("3") || responseTransfer.getReqCred2().getType().equals("4"))) {
			isOperAuth = true;
			formatReqCred2();
			initButtonConfirmEvent((Button) smsConfirmationLayout.findViewById(R.id.confirmButton));
			// With type "4" the token panel is still shown, but the new-SMS container is hidden.
			if(responseTransfer.getReqCred2().getType().equals("4")) {
				LinearLayout newSmsContainer = (LinearLayout) rootLayout.findViewById(R.id.new_sms_container);
				newSmsContainer.setVisibility(View.GONE);
			}
			return;
		}
		// Only reqCred type "1" shows the PIN pad; any other type, or no reqCred, gets the single
		// confirm button, and the execution then carries no PIN.
		if(responseTransfer != null && responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType() != null && responseTransfer.getReqCred().getType().equals("1")) {    		
    		LinearLayout pinMenuLayout = (LinearLayout) activity.findViewById(R.id.pin_confirmation_layout);
    		pinMenuLayout.setVisibility(View.VISIBLE);
    		
    		pinMenu = new PinMenu(activity);
    		pinMenu.formatMenu(responseTransfer.getReqCred().getVal());
    		
    		Button confirmButton = (Button) pinMenuLayout.findViewById(R.id.buttonConfirm);
    		initButtonConfirmEvent(confirmButton);
    	} else {
    		Button singleButtonConfirm = (Button) rootLayout.findViewById(R.id.singleButtonConfirm);
    		singleButtonConfirm.setVisibility(View.VISIBLE);
    		
    		initButtonConfirmEvent(singleButtonConfirm);
    	}
    }
	
	/**
	 * setOnClickListener replaces any earlier listener, so wiring the same button again on each
	 * resume leaves one handler. The handler reads isOperAuth at tap time, not when it was wired.
	 */
	private void initButtonConfirmEvent(Button confirmButton) {
    	confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isOperAuth) {
					getServicePaymentExecution(responseTransfer);
				} else {
					// An empty token field never reaches the server; the user gets an error dialog
					// and the screen stays as it is.
					if(smsTokenEt != null && !smsTokenEt.getText().toString().isEmpty()) {
						getOperAuth();
					} else {
						CustomDialogFragment errorDialog = new CustomDialogFragment(getResources().getString(R.string.error),
																					getResources().getString(R.string.rsa_error_empty_token));
						errorDialog.show(getParentFragmentManager(), "error");
					}
				}
			}
		});
	}
	
	/**
	 * Marks the second of the three step indicators as current by giving it the rounded background
	 * and white text, and greys the other two.
	 */
	private void formatTopMenu() {
		TextView firstIndicator = (TextView) rootLayout.findViewById(R.id.firstIndicator);
		firstIndicator.setBackgroundDrawable(null);
		firstIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));
		
		TextView secondIndicator = (TextView) rootLayout.findViewById(R.id.secondIndicator);
		secondIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
		secondIndicator.setTextColor(getResources().getColor(R.color.white));
		
		TextView thirdIndicator = (TextView) rootLayout.findViewById(R.id.thirdIndicator);
		thirdIndicator.setBackgroundDrawable(null);
		thirdIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));
	}

	/**
	 * Copies account, entity, reference, amount and currency from the request to the screen; the
	 * amount is parsed into a BigDecimal before display formatting, so it must hold a parseable
	 * number.
	 */
	private void formatConfirmationFields(RequestServicePayment requestTransfer) {        
        TextView tv = (TextView) rootLayout.findViewById(R.id.textViewDebitAccountValue);
        tv.setText(FormatterClass.formatNumberToGroupBy3(requestTransfer.getDebAcc()));
        
        tv = (TextView) rootLayout.findViewById(R.id.textViewEntityValue);
        tv.setText(requestTransfer.getEnt());
        
        tv = (TextView) rootLayout.findViewById(R.id.textViewReferenceValue);
        tv.setText(FormatterClass.formatNumberToGroupBy3(requestTransfer.getRef()));
        
        tv = (TextView) rootLayout.findViewById(R.id.textViewTransferValueValue);
        tv.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(requestTransfer.getAmount())));
        
        tv = (TextView) rootLayout.findViewById(R.id.textViewTransferValueCurrency);
        tv.setText(requestTransfer.getCur());
    }
    
	/**
	 * A null simulation response sends nothing, so a tap with no response is silently ignored.
	 */
	private void getServicePaymentExecution(ResponseServicePaymentSimulation responseTransfer) {
		if(responseTransfer == null)
			return;
		
		// filledCred stays null unless reqCred has a type and a key. It pairs those with the PIN
		// currently typed in the pad, or a null PIN when no pad was built.
		FilledCredential filledCred = null;
		String type, key, pin;
		if(responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType() != null && responseTransfer.getReqCred().getKey() != null) {
			type = responseTransfer.getReqCred().getType();
			key = responseTransfer.getReqCred().getKey();
			pin = pinMenu != null ? pinMenu.getPin() : null;
			filledCred = new FilledCredential(type, key, pin);
		}
		// filledCred and oprId are written into the shared request object, which is also the
		// payload that getNewOTP and the done fragment receive.
		this.requestTransfer.setFilledCred(filledCred);
		this.requestTransfer.setOprId(responseTransfer.getOprId());
		
		BasePostSpiceRequest<ResponseServicePaymentExecution> request = new BasePostSpiceRequest<>
			(ResponseServicePaymentExecution.class, requestTransfer, getParentFragmentManager(), "json/priv/payment/service/exec");
		// A null retry policy stops RoboSpice from re-sending a failed execution, so the payment
		// is posted at most once per tap.
		request.setRetryPolicy(null);
		spiceManager.execute(request, new ServicePaymentExecutionRequestListener());
	}

	/**
	 * A non-null response whose type is null counts as success; a null response or any set type is
	 * treated as an error.
	 */
	public void onRequestServicePaymentExecutionComplete(ResponseServicePaymentExecution response) {
		if(response != null && response.getType() == null) {
			ServicePaymentsDoneFragmentTablet servicePaymentNewFragment = new ServicePaymentsDoneFragmentTablet(requestTransfer, response);
			FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.content_frame_card_payments, servicePaymentNewFragment, "transfersSameBankDoneFragmentTablet");
			fragmentTransaction.commit();
		}
		else {
			
			// The typed PIN is cleared before error handling so a retry needs a fresh entry.
			if(pinMenu != null) {
				pinMenu.clearPin();
			}
			ErrorStatus errorStatus = ErrorHandler.handlePrivateError(response, this);
			onRequestServicePaymentExecutionError(errorStatus);
		}
	}
		
	/**
	 * Only two error codes navigate: UNKNOWN_RESULT opens the done screen with a null response
	 * because the outcome is not known, and BUSINESS_ERROR pops back to the previous step. Every
	 * other code leaves the user on this screen.
	 */
	public void onRequestServicePaymentExecutionError(ErrorStatus errorStatus) {
        if(errorStatus.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {
            ServicePaymentsDoneFragmentTablet servicePaymentNewFragment = new ServicePaymentsDoneFragmentTablet(requestTransfer, null);
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame_card_payments, servicePaymentNewFragment, "transfersSameBankDoneFragmentTablet");
            fragmentTransaction.commit();
        }
        else if (errorStatus.getErrorCode() == ErrorHandler.BUSINESS_ERROR)
        	activity.getSupportFragmentManager().popBackStack();
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores both objects from the arguments, so a recreated fragment built with the empty
		// constructor gets the same data. With no arguments set, getArguments() returns null and
		// this line throws.
		requestTransfer = (RequestServicePayment) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
		responseTransfer = (ResponseServicePaymentSimulation) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);
		spiceManager.start(getActivity());
		// Reattaches a listener to an execution request still pending, so a recreated fragment
		// still receives its result; the null cache key matches an uncached request.
		spiceManager.addListenerIfPending(ResponseServicePaymentExecution.class, null, new ServicePaymentExecutionRequestListener());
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
     * Execution callbacks feed the same completion and error paths as a direct call; a transport
     * failure clears the PIN before the error is mapped.
     */
    private final class ServicePaymentExecutionRequestListener implements RequestProgressListener, RequestListener<ResponseServicePaymentExecution> {		
		@Override
		public void onRequestSuccess(ResponseServicePaymentExecution serviceResponse) {
			onRequestServicePaymentExecutionComplete(serviceResponse);
		}
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			if(pinMenu != null)
				pinMenu.clearPin();
			ErrorStatus errorStatus = ErrorHandler.handlePrivateError(null, ServicePaymentsConfirmationFragmentTablet.this, spiceException);
			onRequestServicePaymentExecutionError(errorStatus);
		}		
		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, ServicePaymentsConfirmationFragmentTablet.this);
		}
	}
    
    /**
     * Handles the token check. On success it clears isOperAuth and sets operAuthDone, then moves
     * on to the PIN step or executes the payment.
     */
    private final class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth> {		
		@Override
		public void onRequestSuccess(ResponseOperAuth serviceResponse) {
			if(serviceResponse != null && serviceResponse.getType() == null) {
				isOperAuth = false;
				operAuthDone = true;
				// When a PIN is also required, the token panel is swapped for the PIN pad and the
				// confirm button is rewired; since isOperAuth is now false, the next tap executes
				// the payment with that PIN.
				if(responseTransfer != null && responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType() != null && responseTransfer.getReqCred().getType().equals("1")) {
					smsConfirmationLayout.setVisibility(View.GONE);
					
					LinearLayout pinMenuLayout = (LinearLayout) activity.findViewById(R.id.pin_confirmation_layout);
		    		pinMenuLayout.setVisibility(View.VISIBLE);
		    		
		    		pinMenu = new PinMenu(activity);
		    		pinMenu.formatMenu(responseTransfer.getReqCred().getVal());
		    		Button confirmButton = (Button) pinMenuLayout.findViewById(R.id.buttonConfirm);
		    		initButtonConfirmEvent(confirmButton);
					return;
				}
				// No PIN needed: the payment runs right after the token is accepted, without a
				// second tap.
				getServicePaymentExecution(responseTransfer);
				return;
			}
			// A response with a type set, or a null response, goes through the same error mapping
			// as a failed execution.
			ErrorStatus errorStatus = ErrorHandler.handlePrivateError(serviceResponse, ServicePaymentsConfirmationFragmentTablet.this);
			onRequestServicePaymentExecutionError(errorStatus);
		}
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ErrorStatus errorStatus = ErrorHandler.handlePrivateError(null, ServicePaymentsConfirmationFragmentTablet.this, spiceException);
			onRequestServicePaymentExecutionError(errorStatus);
		}		
		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, ServicePaymentsConfirmationFragmentTablet.this);
		}
	}
    
    /**
     * Handles a request for a new token. Any response without a type, including a null one, shows
     * the success dialog. The dialog is queued through ErrorHandler while the app is in the
     * background, since it cannot be shown until the app returns.
     */
    private final class NewSmsTokenRequestListener implements RequestProgressListener, RequestListener<ResponseServicePaymentSimulation> {
    	@Override
		public void onRequestSuccess(ResponseServicePaymentSimulation result) {
    		if(result != null && result.getType() != null) {
    			ErrorStatus errorStatus = ErrorHandler.handlePrivateError(result, ServicePaymentsConfirmationFragmentTablet.this);
    			onRequestServicePaymentExecutionError(errorStatus);
    			return;
    		}
    		CustomDialogFragment errorDialog = new CustomDialogFragment(getResources().getString(R.string.success), getResources().getString(R.string.rsa_new_sms_sent));
    		if(!ApplicationClass.isBackground)
    			errorDialog.show(getParentFragmentManager(), "success");
    		else
    			ErrorHandler.addToPendingDialogs(errorDialog);
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ErrorStatus errorStatus = ErrorHandler.handlePrivateError(null, ServicePaymentsConfirmationFragmentTablet.this, spiceException);
			onRequestServicePaymentExecutionError(errorStatus);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, ServicePaymentsConfirmationFragmentTablet.this);
		}
	}
    
    /**
     * The token views are looked up on the activity, like the panel, and must exist there before
     * initOTPComponent wires them.
     */
    private void formatReqCred2() {
    	
    	smsConfirmationLayout.setVisibility(View.VISIBLE);
    	
    	smsTokenEt = (EditText) getActivity().findViewById(R.id.sms_token_et);
    	newSmsTokenBtn = (Button) getActivity().findViewById(R.id.new_sms_token_btn);
    	newEmailTokenBtn = (Button) getActivity().findViewById(R.id.new_email_token_btn);
	
    	initOTPComponent();
	}
	
	/**
	 * Button visibility follows the stored methods. For example, with SMS as default and EMAIL in
	 * the method list, the default check shows SMS and hides EMAIL, then the list check shows
	 * EMAIL again, so both are visible. With no default, only the SMS button is set visible, and
	 * the email button keeps its layout visibility.
	 */
	private void initOTPComponent() {
		List<AuthenticationMethod> authenticationMethods = PersistentData.getSingleton().getAuthenticationMethods();
		AuthenticationMethod defaultAuthenticationMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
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
	
		if(defaultAuthenticationMethod != null) {
			// Method types are compared as ints with ==, the same way hasMethod compares them.
			if(SMS.getType() == defaultAuthenticationMethod.getType()) {
				newSmsTokenBtn.setVisibility(View.VISIBLE);
				newEmailTokenBtn.setVisibility(View.GONE);
			}
			
			if(EMAIL.getType() == defaultAuthenticationMethod.getType()) {
				newEmailTokenBtn.setVisibility(View.VISIBLE);
				newSmsTokenBtn.setVisibility(View.GONE);
			}
			
			if(authenticationMethods != null && hasMethod(SMS.getType(), authenticationMethods))
				newSmsTokenBtn.setVisibility(View.VISIBLE);
			
			if(authenticationMethods != null && hasMethod(EMAIL.getType(), authenticationMethods))
				newEmailTokenBtn.setVisibility(View.VISIBLE);
		} else
			newSmsTokenBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Linear scan that returns true on the first matching type; an empty list returns false.
	 */
	private boolean hasMethod(int methodType, List<AuthenticationMethod> authenticationMethods) {
		for(AuthenticationMethod authenticationMethod : authenticationMethods) {
			if(authenticationMethod.getType() == methodType)
				return true;
		}
		return false;
	}

	/**
	 * The operation-auth request carries the operation id from the simulation. filledCred stays
	 * null when reqCred2 has no type or the token field was never bound, and the key may be null
	 * when reqCred2 has none.
	 */
	private void getOperAuth() {
		if(responseTransfer == null)
			return;
		
		FilledCredential filledCred = null;
		String type, key, otp;
		if(responseTransfer.getReqCred2() != null && responseTransfer.getReqCred2().getType() != null && smsTokenEt != null) {
			type = responseTransfer.getReqCred2().getType();
			key = responseTransfer.getReqCred2().getKey();
			otp = smsTokenEt.getText().toString();
			filledCred = new FilledCredential(type, key, otp);
		}
		
		// The token is checked against the same operation id the execution will use later.
		RequestOperAuth requestOperAuth = new RequestOperAuth(responseTransfer.getOprId(), filledCred);
		
		BasePostSpiceRequest<ResponseOperAuth> request = new BasePostSpiceRequest<>
			(ResponseOperAuth.class, requestOperAuth, getParentFragmentManager(), "json/priv/rsa/oper/auth");
		request.setRetryPolicy(null);
		spiceManager.execute(request, new OperAuthRequestListener());
	}
	
	/**
	 * Asks the server for a new token by sending the payment request to the challenge endpoint,
	 * with the credential type set to the chosen method's type as a string.
	 */
	private void getNewOTP(AuthenticationMethod authenticationMethod) {
		if(requestTransfer == null)
			return;
		
		this.requestTransfer.setOprId(responseTransfer.getOprId());
		// If the request already has a credential from an earlier execution attempt, only its type
		// is changed and its other values are kept.
		if(this.requestTransfer.getFilledCred() == null)
			this.requestTransfer.setFilledCred(new FilledCredential(String.valueOf(authenticationMethod.getType())));
		else
			this.requestTransfer.getFilledCred().setType(String.valueOf(authenticationMethod.getType()));
		
		BasePostSpiceRequest<ResponseServicePaymentSimulation> request = new BasePostSpiceRequest<>
			(ResponseServicePaymentSimulation.class, requestTransfer, getParentFragmentManager(), "json/priv/payment/service/chall");
		// No automatic retry, so one tap sends at most one token request.
		request.setRetryPolicy(null);
		spiceManager.execute(request, new NewSmsTokenRequestListener());
	}
}
