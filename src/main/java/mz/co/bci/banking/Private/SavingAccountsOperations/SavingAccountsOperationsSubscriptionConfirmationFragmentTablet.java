/*
 * Drives the tablet confirmation step of a savings-account subscription: it shows the simulated
 * subscription, collects any required credential and posts the execution. The simulate request and
 * response come in through the constructor and its argument Bundle, are reloaded in onCreate and
 * shown in onResume, which also picks between an SMS-code step and a PIN step. Confirming either
 * posts the SMS code to oper/auth, which on success leads to the PIN step or to execution, or
 * posts straight to subscribe/exec with the PIN. A successful or unknown-result execution replaces
 * the content frame with the done fragment, and a business error pops the back stack.
 */
package mz.co.bci.banking.Private.SavingAccountsOperations;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.math.BigDecimal;

import mz.co.bci.R;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.banking.Private.PrivateActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.controller.ErrorStatus;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.RequestObjects.RequestSavingsAccountSubscribe;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseSavingsAccountSubscribe;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PinMenu;

public class SavingAccountsOperationsSubscriptionConfirmationFragmentTablet extends Fragment {
	protected final String TAG ="CashAdvanceConfirmationFragment";
	public static String REQUEST_SIMULATE = "request_simulate";
	public static String RESPONSE_SIMULATE = "response_simulate";
	public static String DEB_ACCOUNT_NAME = "deb_account_name";
	public static String INTEREST_ACCOUNT_NAME = "interest_account_name";
	public static String PRODUCT_DESC = "product_desc";
	public static String RATE = "rate";
	public static String DEB_ACCOUNT_CUR = "deb_account_cur";
	
	private Button newSmsTokenBtn;
	private EditText smsTokenEt;
	/**
	 * Started in onCreate and stopped in onDestroy; every post in this class runs through it, so
	 * it must be started before the confirm button can be used.
	 */
	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
	private LinearLayout ll;
	/**
	 * Built only when the PIN step is shown, in onResume or after oper/auth succeeds; otherwise it
	 * stays null and execution sends no PIN value.
	 */
	private PinMenu pinMenu ;
	/**
	 * True while the SMS code must be validated through oper/auth before execution; the confirm
	 * button checks it to choose which request to send.
	 */
	private boolean isOperAuth = false;
	/**
	 * Set once oper/auth succeeds so that a later onResume does not show the SMS step again and
	 * falls through to the PIN check instead.
	 */
	private boolean operAuthDone = false;
	
	private RequestSavingsAccountSubscribe requestSimulate;
	private ResponseSavingsAccountSubscribe responseSimulate;
	private String debAccountName,prodDesc;
	private String rate,currency;
	private String interesAccountName;
	/**
	 * Assigned in onCreateView and used in onResume and onStop, so those callbacks depend on
	 * onCreateView having run first.
	 */
	private SavingAccountsOperationsMenuFragmentTablet savingAccountsOperationsMenuFragmentTablet;
	/**
	 * Needed so the system can recreate the fragment; the state then comes back from the argument
	 * Bundle in onCreate.
	 */
	public SavingAccountsOperationsSubscriptionConfirmationFragmentTablet() {
	}

	public SavingAccountsOperationsSubscriptionConfirmationFragmentTablet (	RequestSavingsAccountSubscribe requestSimulate, ResponseSavingsAccountSubscribe responseSimulate,String debAccountName, String currency,String prodDesc,String rate,String interesAccountName){
		this.requestSimulate = requestSimulate;
		this.responseSimulate = responseSimulate;
		this.debAccountName = debAccountName;
		this.interesAccountName = interesAccountName;
		this.rate = rate;
		this.currency = currency;
		this.prodDesc = prodDesc;
		// Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
		Bundle arguments = new Bundle();
		// The keys are the constants on SavingAccountsOperationsSubscriptionConfirmationFragment,
		// and onCreate reads with the same ones; both sides must change together.
		arguments.putSerializable(SavingAccountsOperationsSubscriptionConfirmationFragment.REQUEST_SIMULATE, requestSimulate);
		arguments.putSerializable(SavingAccountsOperationsSubscriptionConfirmationFragment.RESPONSE_SIMULATE, responseSimulate);
		arguments.putString(SavingAccountsOperationsSubscriptionConfirmationFragment.DEB_ACCOUNT_NAME, debAccountName);
		arguments.putString(SavingAccountsOperationsSubscriptionConfirmationFragment.DEB_ACCOUNT_CUR, currency);
		arguments.putString(SavingAccountsOperationsSubscriptionConfirmationFragment.PRODUCT_DESC, prodDesc);
		arguments.putString(SavingAccountsOperationsSubscriptionConfirmationFragment.RATE, rate);
		arguments.putString(SavingAccountsOperationsSubscriptionConfirmationFragment.INTEREST_ACCOUNT_NAME, interesAccountName);
		setArguments(arguments);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Overwrites the fields set by the constructor with the same values from the Bundle, so a
		// new and a recreated fragment end up in the same state.
		requestSimulate = (RequestSavingsAccountSubscribe) getArguments().getSerializable(SavingAccountsOperationsSubscriptionConfirmationFragment.REQUEST_SIMULATE);
		responseSimulate = (ResponseSavingsAccountSubscribe) getArguments().getSerializable(SavingAccountsOperationsSubscriptionConfirmationFragment.RESPONSE_SIMULATE);
		debAccountName = getArguments().getString(SavingAccountsOperationsSubscriptionConfirmationFragment.DEB_ACCOUNT_NAME);
		currency = getArguments().getString(SavingAccountsOperationsSubscriptionConfirmationFragment.DEB_ACCOUNT_CUR);
		prodDesc = getArguments().getString(SavingAccountsOperationsSubscriptionConfirmationFragment.PRODUCT_DESC);
		rate = getArguments().getString(SavingAccountsOperationsSubscriptionConfirmationFragment.RATE);
		interesAccountName = getArguments().getString(SavingAccountsOperationsSubscriptionConfirmationFragment.INTEREST_ACCOUNT_NAME);
		Log.d(TAG, "CashAdvanceConfirmationFragment onCreate");
		spiceManager.start(getActivity());

	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(TAG, "TransfersSameBankFragment onCreate");
		
		// Detaches a view kept from an earlier onCreateView from its old parent before a fresh
		// layout is inflated into the field.
		if(ll != null){
	        ViewGroup parent = (ViewGroup) ll.getParent();
	        if(parent != null)
	            parent.removeView(ll);
	    }
		ll = (LinearLayout) inflater.inflate(R.layout.saving_accounts_opr_subscription_confirmation_fragment_layout, container, false);
		
		// Assumes the nav host shows the menu fragment. Its buttons stay disabled while this step
		// is shown and are re-enabled in onStop.
		savingAccountsOperationsMenuFragmentTablet = (SavingAccountsOperationsMenuFragmentTablet)ActivitiesWorkFlow.shownFragment(getActivity());
		savingAccountsOperationsMenuFragmentTablet.disableTransferButtons();
		
		return ll;
	}
	
	@Override
	public void onResume() {
		Log.d(TAG, "CashAdvanceConfirmationFragment onResume");
		super.onResume();
				
		// The host activity must be a Private2Activity, or this cast fails.
		ActionBarTitle.setActionBarTitle( (Private2Activity)getActivity(),getResources().getString(R.string.saving_account_opr_title),getResources().getString(R.string.saving_account_opr_menu_constitution));

		formatConfirmationFields();
		// Marks the second of the three step indicators, the confirmation step, as the current
		// one.
		formatTopMenu();
		savingAccountsOperationsMenuFragmentTablet.disableTransferButtons();
		// The PIN step appears only when the required credential type is "1". Otherwise the PIN
		// layout stays hidden and no PinMenu is built here. A second credential of type "3" or "4"
		// asks the SMS code, sent to oper/auth before the execution.
		if(!operAuthDone && responseSimulate != null && responseSimulate.getReqCred2() != null && responseSimulate.getReqCred2().getType() != null && (responseSimulate.getReqCred2().getType().equals("3") || responseSimulate.getReqCred2().getType().equals("4"))){
			isOperAuth = true;
			LinearLayout sms_confirmation_layout = (LinearLayout) ll.findViewById(R.id.sms_confirmation_layout);
			sms_confirmation_layout.setVisibility(View.VISIBLE);
			smsTokenEt = (EditText) sms_confirmation_layout.findViewById(R.id.sms_token_et);
		} else if(responseSimulate != null && responseSimulate.getReqCred()!= null && responseSimulate.getReqCred().getType() != null && responseSimulate.getReqCred().getType().equals("1")){
			LinearLayout pin_confirmation_layout = (LinearLayout) ll.findViewById(R.id.pin_confirmation_layout);
			pin_confirmation_layout.setVisibility(View.VISIBLE);
			pinMenu = new PinMenu(getActivity());
			pinMenu.formatMenu(responseSimulate.getReqCred().getVal());
		}

		// The listener is set again on each resume and replaces the previous one; it reads
		// isOperAuth at click time, not at resume time.
		Button buttonConfirm = (Button) ll.findViewById(R.id.buttonConfirm);
		buttonConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!isOperAuth){
					getSubscriptionExecution(responseSimulate);
					
				} else {
					// An empty or missing SMS code sends nothing and shows an error dialog; the
					// user stays on this step.
					if(smsTokenEt != null && !smsTokenEt.getText().toString().isEmpty()){
						getOperAuth();
					} else {
			           	  CustomDialogFragment dialog = new CustomDialogFragment (
	    							getResources().getString(
	    				    				R.string.error),
	    				    				getResources().getString(
	    				    						R.string.rsa_error_empty_token));
	    		          dialog.show(getParentFragmentManager(), "error");
					}
				}


			}
		});
		
		
		
	}
	
	/**
	 * Resets the first and third indicators to plain grey text and gives the second a rounded
	 * background with white text.
	 */
	private void formatTopMenu(){
		TextView tv = (TextView)ll.findViewById(R.id.firstIndicator);
		tv.setBackgroundDrawable(null);
		tv.setTextColor(getResources().getColor(R.color.text_grey_dark));
		TextView tv2 = (TextView)ll.findViewById(R.id.secondIndicator);
		tv2.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
		tv2.setTextColor(getResources().getColor(R.color.white));
		TextView tv3 = (TextView)ll.findViewById(R.id.thirdIndicator);
		tv3.setBackgroundDrawable(null);
		tv3.setTextColor(getResources().getColor(R.color.text_grey_dark));
	}

	private void formatConfirmationFields() {
		
		
		TextView accountNameValueTv = (TextView) ll
				.findViewById(R.id.accountNameValueTv);
		// Shows the account as "name - number", with the number grouped in threes by
		// FormatterClass.
		accountNameValueTv.setText(debAccountName+" - "+FormatterClass.formatNumberToGroupBy3(requestSimulate.getDebAcc()));
		
		TextView productValueTv = (TextView) ll
				.findViewById(R.id.productValueTv);
		productValueTv.setText(prodDesc);
		
		TextView amountValueTv = (TextView) ll
				.findViewById(R.id.amountValueTv);
		amountValueTv.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(requestSimulate.getAmount())));
		
		TextView amountCurrencyValueTv = (TextView) ll
				.findViewById(R.id.amountCurrencyValueTv);
		amountCurrencyValueTv.setText(currency);
		
		
		TextView startDateValueTv = (TextView) ll
				.findViewById(R.id.startDateValueTv);
		// A null start date shows today's date instead.
		startDateValueTv.setText(requestSimulate.getStartDate() == null ? FormatterClass.getCurrentDateFormattedToDisplay() : FormatterClass.formatDateToDisplay(requestSimulate.getStartDate()));
		
		TextView termValueTv = (TextView) ll
				.findViewById(R.id.termValueTv);
		// Example: 90 days gives "90 " followed by the localised days word.
		termValueTv.setText(requestSimulate.getNumOfDays()+" "+ getResources().getString(R.string.saving_account_opr_subs_days));
		
		TextView rateValueTv = (TextView) ll
				.findViewById(R.id.rateValueTv);
		// The rate string is shown as given with a percent sign added, so "3.5" becomes "3.5%".
		rateValueTv.setText(rate+"%");
		
		TextView interestAccountValue = (TextView) ll
				.findViewById(R.id.interestAccountValue);
		interestAccountValue.setText(interesAccountName+" - "+ FormatterClass.formatNumberToGroupBy3(requestSimulate.getInterestCredAccount()));
		
	}


	private void getSubscriptionExecution(ResponseSavingsAccountSubscribe responseSimulate) {
		if (responseSimulate != null) {
			FilledCredential filledCredential = null;
			// A credential is sent only when the required credential has both a type and a key;
			// its value is the entered PIN, or null when no PIN menu was built. If the credential
			// lacks a type or key, the request carries a null credential.
			if (responseSimulate.getReqCred() != null
					&& responseSimulate.getReqCred().getType() != null
					&& responseSimulate.getReqCred().getKey() != null) {
				final String type = responseSimulate.getReqCred().getType();
				final String key = responseSimulate.getReqCred().getKey();
				final String val = pinMenu != null ? pinMenu.getPin() : null;
				filledCredential = new FilledCredential(type, key, val);
			}
			requestSimulate.setFilledCred(filledCredential);
			// The operation id from the simulation ties this execution to the simulated
			// subscription.
			requestSimulate.setOprId(responseSimulate.getOprId());
			
			BasePostSpiceRequest<ResponseSavingsAccountSubscribe> transferRequest = new BasePostSpiceRequest<ResponseSavingsAccountSubscribe>(
					ResponseSavingsAccountSubscribe.class, requestSimulate,
					getParentFragmentManager(), "json/priv/savings/subscribe/exec");
			// With a null retry policy RoboSpice does not resend the post after a failure.
			transferRequest.setRetryPolicy(null);
			spiceManager.execute(transferRequest,
					new SubscriptionExecutionRequestListener());
		}

	}
	
	/**
	 * Forwards the execution result to the fragment's completion and error methods and shows
	 * loading progress while the request runs.
	 */
	private final class SubscriptionExecutionRequestListener implements
	RequestProgressListener,
	RequestListener<ResponseSavingsAccountSubscribe> {

	@Override
	public void onRequestSuccess(ResponseSavingsAccountSubscribe response) {
		onRequestSavingsAccountSubscribeExecutionComplete(response);

	}

	@Override
	public void onRequestFailure(SpiceException exception) {
		// Clears the entered PIN so the user types it again after a failed request.
		if(pinMenu != null){
			pinMenu.clearPin();
		}
		onRequestSavingsAccountSubscribeExecutionError(ErrorHandler
				.handlePrivateError(null,
						SavingAccountsOperationsSubscriptionConfirmationFragmentTablet.this,
						exception));

	}

	@Override
	public void onRequestProgressUpdate(RequestProgress progress) {
		LoadingFragmentHandler.handleProgress(progress,
				SavingAccountsOperationsSubscriptionConfirmationFragmentTablet.this);

	}

}

	
	public void onRequestSavingsAccountSubscribeExecutionComplete(
			ResponseSavingsAccountSubscribe response) {
		// Success means a non-null response whose type is null; a response carrying a type is
		// passed to the error handler instead.
		if(response != null && response.getType() == null){
			FragmentManager manager;
			FragmentTransaction transaction ;
			manager = getActivity().getSupportFragmentManager();
			transaction = manager .beginTransaction();
			// The done fragment gets the execution response here and replaces the content frame
			// without a back-stack entry.
			SavingAccountsOperationsSubscriptionDoneFragmentTablet doneFragment = new SavingAccountsOperationsSubscriptionDoneFragmentTablet(
					requestSimulate,response,debAccountName,currency ,prodDesc,interesAccountName);
			transaction.replace(R.id.content_frame_savings_operations,
					doneFragment,
					SavingAccountsOperationsSubscriptionDoneFragmentTablet.class.getName());
			transaction.commit();
		} else {
			if(pinMenu != null){
				pinMenu.clearPin();
			}
			onRequestSavingsAccountSubscribeExecutionError(ErrorHandler
					.handlePrivateError(response, this));
		}

		
	}


	public  void onRequestSavingsAccountSubscribeExecutionError(ErrorStatus handleError
			) {
		
		// UNKNOWN_RESULT still shows the done fragment, built with the simulate response because
		// there is no execution response; BUSINESS_ERROR returns to the previous back-stack entry,
		// and any other code leaves this screen as it is.
		if(handleError.getErrorCode() == ErrorHandler.UNKNOWN_RESULT){
			FragmentManager manager;
			FragmentTransaction transaction ;
			manager = getActivity().getSupportFragmentManager();
			transaction = manager .beginTransaction();
			SavingAccountsOperationsSubscriptionDoneFragmentTablet doneFragment = new SavingAccountsOperationsSubscriptionDoneFragmentTablet(
					requestSimulate,responseSimulate,debAccountName,currency ,prodDesc,interesAccountName);
			transaction.replace(R.id.content_frame_savings_operations,
					doneFragment,
					SavingAccountsOperationsSubscriptionDoneFragmentTablet.class.getName());
			transaction.commit();
		} else if(handleError.getErrorCode() == ErrorHandler.BUSINESS_ERROR){
			getActivity().getSupportFragmentManager().popBackStack();

		}
	}
	@Override
	public void onDestroy() {
		// shouldStop is called only for a started manager, so a fragment destroyed before onCreate
		// finished does not stop it.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onDestroy();
	}
	private void getOperAuth() {

		if (responseSimulate != null) {
			FilledCredential filledCredential = null;
			// The SMS credential needs a type and the token field; its key may be null and is sent
			// as it is.
			if (responseSimulate.getReqCred2() != null
					&& responseSimulate.getReqCred2().getType() != null
					&& smsTokenEt != null) {
				final String type = responseSimulate.getReqCred2().getType();
				final String key = responseSimulate.getReqCred2().getKey();
				final String val = smsTokenEt.getText().toString();
				filledCredential = new FilledCredential(type, key, val);
			}

			// The simulation's operation id links the SMS validation to the same operation that
			// exec later completes.
			RequestOperAuth transactionValidateRequest = new RequestOperAuth(
					this.responseSimulate.getOprId(), filledCredential);
			BasePostSpiceRequest<ResponseOperAuth> transferRequest = new BasePostSpiceRequest<ResponseOperAuth>(
					ResponseOperAuth.class, transactionValidateRequest,
					getParentFragmentManager(),
					"json/priv/rsa/oper/auth");
			transferRequest.setRetryPolicy(null);
			spiceManager.execute(transferRequest, new OperAuthRequestListener());

		}

	}
	/**
	 * Handles the oper/auth reply: on success it either shows the PIN step or starts execution,
	 * and any failure goes to the shared error method.
	 */
	private final class OperAuthRequestListener implements
			RequestProgressListener,
			RequestListener<ResponseOperAuth> {

		@Override
		public void onRequestSuccess(ResponseOperAuth response) {

			if(response != null && response.getType() == null){
				// Clearing isOperAuth makes the next confirm click run execution instead of
				// oper/auth.
				isOperAuth = false;
				operAuthDone = true;
				if(responseSimulate != null && responseSimulate.getReqCred()!= null && responseSimulate.getReqCred().getType() != null && responseSimulate.getReqCred().getType().equals("1")){
					// A PIN is still required: swap the SMS step for the PIN step
					LinearLayout old_confirmation_layout = (LinearLayout) ll.findViewById(R.id.sms_confirmation_layout);
					old_confirmation_layout.setVisibility(View.GONE);
					LinearLayout new_confirmation_layout = (LinearLayout) ll.findViewById(R.id.pin_confirmation_layout);
					new_confirmation_layout.setVisibility(View.VISIBLE);
					pinMenu = new PinMenu(getActivity());
					pinMenu.formatMenu(responseSimulate.getReqCred().getVal());
					return;
					
				} else {
					// No PIN is required, so execution starts at once with pinMenu still null.
					getSubscriptionExecution(responseSimulate);
					return;
				}



			}

			// Reached for a null response or one carrying a type, both treated as a failed
			// validation.
			onRequestSavingsAccountSubscribeExecutionError(ErrorHandler
					.handlePrivateError(response,
							SavingAccountsOperationsSubscriptionConfirmationFragmentTablet.this));

		}

		@Override
		public void onRequestFailure(SpiceException exception) {
			// Unlike execution failures, nothing is cleared here, so the SMS field keeps its text.
			onRequestSavingsAccountSubscribeExecutionError(ErrorHandler
					.handlePrivateError(null,
							SavingAccountsOperationsSubscriptionConfirmationFragmentTablet.this,
							exception));

		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress,
					SavingAccountsOperationsSubscriptionConfirmationFragmentTablet.this);
		}
	}
	@Override
	public void onStop() {
		// Private2Activity, the tablet host, has no key-down listener to restore.
		if (getActivity() instanceof PrivateActivity)
			((PrivateActivity)getActivity()).restoreDefaultOnKeyDownListner();
		// Re-enables the menu buttons disabled in onCreateView and onResume; this needs the menu
		// fragment found in onCreateView.
		savingAccountsOperationsMenuFragmentTablet.enableTransferButtons();
		super.onStop();
	}
}
