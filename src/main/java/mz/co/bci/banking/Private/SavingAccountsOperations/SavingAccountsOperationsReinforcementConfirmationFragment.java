/*
 * Shows the confirmation screen for a savings account reinforcement that has already been
 * simulated, asks for the required credentials, and then posts the execution. onCreate reads the
 * simulate request and response from the Intent, fills the summary fields, and uses the credential
 * types in the simulate response to show either an SMS token field or a PIN pad. The confirm
 * button either posts the execution at once or first posts the SMS token to oper/auth, whose
 * listener then shows the PIN pad or runs the execution. Both request paths share requestSimulate,
 * responseSimulate, pinMenu and isOperAuth, and each one ends in the done screen or in the shared
 * error routing.
 */
package mz.co.bci.banking.Private.SavingAccountsOperations;

import android.content.Intent;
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
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.controller.ErrorStatus;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.RequestObjects.RequestSavingsAccountReinforcement;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseSavingsAccountReinforcement;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PinMenu;

public class SavingAccountsOperationsReinforcementConfirmationFragment extends SessionActivity{

	protected final String TAG = "CashAdvanceConfirmationFragment";
	/**
	 * Started in onCreate and stopped in onDestroy, so requests can only be executed between those
	 * two calls, which here means from button clicks.
	 */
	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

	/**
	 * These are the Intent extra keys the launching screen must supply. REQUEST_SIMULATE must be
	 * present because formatConfirmationFields reads requestSimulate without a null check.
	 */
	public static String DEB_ACCOUNT_NAME = "deb_account_name";
	public static String DEB_ACCOUNT_CUR = "deb_account_cur";
	public static String SAVINGS_ACCOUNT_NAME = "interest_account_name";
	public static String REQUEST_SIMULATE = "request_simulate";
	public static String RESPONSE_SIMULATE = "response_simulate";

	private String debAccountName;
	private String savingsAccountName;
	private String currency;
	private PinMenu pinMenu;
	private RequestSavingsAccountReinforcement requestSimulate;
	private ResponseSavingsAccountReinforcement responseSimulate;
	private EditText smsTokenEt;
	private Button newSmsTokenBtn;
	/**
	 * True while the SMS step is still pending. It is set in onCreate when the second credential
	 * type is "3" or "4", read by the confirm button to pick a path, and cleared by
	 * OperAuthRequestListener after a successful auth.
	 */
	private boolean isOperAuth = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, TAG + " onCreate");

		// Started before the layout is built, so the manager is running before any click can
		// execute a request.
		spiceManager.start(this);

		setContentView(R.layout.saving_accounts_opr_reinforcement_confirmation_fragment_layout);

		this.currency = getIntent().getStringExtra(DEB_ACCOUNT_CUR);
		this.debAccountName = getIntent().getStringExtra(DEB_ACCOUNT_NAME);
		this.savingsAccountName = getIntent().getStringExtra(SAVINGS_ACCOUNT_NAME);
		this.requestSimulate = (RequestSavingsAccountReinforcement)getIntent().getSerializableExtra(REQUEST_SIMULATE);
		this.responseSimulate = (ResponseSavingsAccountReinforcement)getIntent().getSerializableExtra(RESPONSE_SIMULATE);

		// Runs before the credential block, and it only needs requestSimulate and the names read
		// just above.
		formatConfirmationFields();
		formatTopMenu();

		// A second credential of type "3" or "4" asks the SMS code, sent to oper/auth before the
		// execution.
		// The PIN pad is built only when the credential type is "1". In every other case pinMenu
		// stays null, which is why the failure paths check it before clearing.
		if(responseSimulate != null && responseSimulate.getReqCred2() != null && responseSimulate.getReqCred2().getType() != null &&
				(responseSimulate.getReqCred2().getType().equals("3") || responseSimulate.getReqCred2().getType().equals("4"))){
			isOperAuth = true;
			LinearLayout smsConfirmationLayout = (LinearLayout) findViewById(R.id.sms_confirmation_layout);
			smsConfirmationLayout.setVisibility(View.VISIBLE);
			smsTokenEt = (EditText) smsConfirmationLayout.findViewById(R.id.sms_token_et);
		} else if(responseSimulate != null && responseSimulate.getReqCred() != null &&
				responseSimulate.getReqCred().getType() != null && responseSimulate.getReqCred().getType().equals("1")){
			((LinearLayout) findViewById(R.id.pin_confirmation_layout)).setVisibility(View.VISIBLE);
			pinMenu = new PinMenu(this);
			pinMenu.formatMenu(responseSimulate.getReqCred().getVal());
		}
		Button confirmBtn = (Button) findViewById(R.id.buttonConfirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no SMS step pending, execution is posted directly, carrying the PIN from
				// pinMenu or a null value when no pad was built.
				if(!isOperAuth) {
					getReinforcementExecution(responseSimulate);
				} else {
					// An empty token shows an error dialog and sends nothing, so oper/auth is
					// never called with a blank value.
					if(smsTokenEt != null && !smsTokenEt.getText().toString().isEmpty()) {
						getOperAuth();
					} else {
						CustomDialogFragment customDialogFragment = 
								new CustomDialogFragment(getResources().getString(R.string.error), getResources().getString(R.string.rsa_error_empty_token));
						customDialogFragment.show(getSupportFragmentManager(), "error");
					}
				}
			}
		});
		
	}

	@Override
	public void onResume() {

		Log.d(TAG, TAG + " onResume");

		super.onResume();

		ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.saving_account_opr_title), 
																			getResources().getString(R.string.saving_account_opr_menu_reinforcement));
		showActionBarItens(R.drawable.bci_logo_selector, null, true);

	}

	@Override
	public boolean onOptionsItemSelected(final android.view.MenuItem item) {
		// The toolbar home arrow simply finishes this activity, leaving the simulate data behind.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Marks the second of three step indicators as current by giving it the rounded background and
	 * white text, and clears the background of the other two.
	 */
	private void formatTopMenu() {
		TextView firstIndicator = (TextView)findViewById(R.id.firstIndicator);
		firstIndicator.setBackgroundDrawable(null);

		TextView secondIndicator = (TextView)findViewById(R.id.secondIndicator);
		secondIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
		secondIndicator.setTextColor(getResources().getColor(R.color.white));

		TextView thirdIndicator = (TextView)findViewById(R.id.thirdIndicator);
		thirdIndicator.setBackgroundDrawable(null);
	}

	private void formatConfirmationFields() {
		TextView savingsAccountValueTv = ((TextView)findViewById(R.id.savingsAccountValue));
		// Each account line reads as its display name, a dash, and the account number passed
		// through the group-by-three formatter.
		savingsAccountValueTv.setText(savingsAccountName + " - " + FormatterClass.formatNumberToGroupBy3(requestSimulate.getSavAcc()));

		TextView accountNameValueTv = ((TextView)findViewById(R.id.accountNameValueTv));
		accountNameValueTv.setText(debAccountName + " - " + FormatterClass.formatNumberToGroupBy3(requestSimulate.getDebAcc()));

		TextView amountValueTv = ((TextView)findViewById(R.id.amountValueTv));
		// The amount is wrapped in a BigDecimal so that FormatterClass can format it for display.
		amountValueTv.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(requestSimulate.getAmount())));
		
		TextView amountCurrencyValueTv = ((TextView)findViewById(R.id.amountCurrencyValueTv));
		amountCurrencyValueTv.setText(this.currency);

		TextView startDateValueTv = ((TextView)findViewById(R.id.startDateValueTv));
		// A null value date falls back to today's formatted date, so the field is never left
		// blank.
		startDateValueTv.setText(requestSimulate.getValueDate() == null ? FormatterClass.getCurrentDateFormattedToDisplay() : FormatterClass.formatDateToDisplay(requestSimulate.getValueDate()));

	}

	/**
	 * Fills in the credential and operation id on the simulate request and posts it to the
	 * execution endpoint. If reqCred lacks a type or key, filledCred stays null and the request
	 * goes out without a credential. The retry policy is set to null so that a failed execution is
	 * not resent automatically.
	 */
	private void getReinforcementExecution(ResponseSavingsAccountReinforcement response) {

		if(response != null) {

			FilledCredential filledCred = null;
			if(response.getReqCred() != null &&
					response.getReqCred().getType() != null && response.getReqCred().getKey() != null) {
				String type = response.getReqCred().getType();
				String key = response.getReqCred().getKey();
				String val = pinMenu != null ? pinMenu.getPin() : null;
				filledCred = new FilledCredential(type, key, val);
			}

			// The credential is overwritten on every confirm, so a second attempt after a failure
			// replaces the earlier PIN instead of keeping it.
			requestSimulate.setFilledCred(filledCred);
			// The oprId from the simulate response ties this execution to the operation that was
			// simulated.
			requestSimulate.setOprId(response.getOprId());
			BasePostSpiceRequest request = 
					new BasePostSpiceRequest<>(ResponseSavingsAccountReinforcement.class, 
							requestSimulate, getSupportFragmentManager(), "json/priv/savings/reinforcement/exec");
			request.setRetryPolicy(null);
			spiceManager.execute(request, new ReinforcementExecutionRequestListener());
		}

	}

	/**
	 * Handles the execution result: success goes to the completion handler, a transport failure
	 * clears the PIN before error routing, and progress updates drive the loading overlay.
	 */
	private final class ReinforcementExecutionRequestListener implements RequestProgressListener, RequestListener<ResponseSavingsAccountReinforcement> {

		@Override
		public void onRequestSuccess(ResponseSavingsAccountReinforcement result) {
			onRequestSavingsAccountReinforcementExecutionComplete(result);
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// pinMenu is null whenever no PIN pad was built, for example on the SMS-only path.
			if(pinMenu != null) {
				pinMenu.clearPin();
			}
			onRequestSavingsAccountReinforcementExecutionError(ErrorHandler.handlePrivateError(null, SavingAccountsOperationsReinforcementConfirmationFragment.this, spiceException));
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, SavingAccountsOperationsReinforcementConfirmationFragment.this);
		}
	}

	/**
	 * A non-null response whose type is null counts as success. The done screen receives the
	 * execution response, the request, and the display names and currency, and finish() keeps this
	 * screen out of the back stack. Any other response clears the PIN and goes to error routing.
	 */
	public void onRequestSavingsAccountReinforcementExecutionComplete(ResponseSavingsAccountReinforcement response) {
		
		if(response != null && response.getType() == null) {
			Intent fragment = new Intent(this, SavingAccountsOperationsReinforcementDoneFragment.class);
			fragment.putExtra(SavingAccountsOperationsReinforcementDoneFragment.RESPONSE_EXECUTE, response);
			fragment.putExtra(SavingAccountsOperationsReinforcementDoneFragment.REQUEST_EXECUTE, requestSimulate);
			fragment.putExtra(SavingAccountsOperationsReinforcementDoneFragment.SAVINGS_ACCOUNT_NAME, savingsAccountName);
			fragment.putExtra(SavingAccountsOperationsReinforcementDoneFragment.DEB_ACCOUNT_NAME, debAccountName);
			fragment.putExtra(SavingAccountsOperationsReinforcementDoneFragment.DEB_ACCOUNT_CUR, currency);
			startActivity(fragment);
			finish();
		} else {
			if(pinMenu != null) {
				pinMenu.clearPin();
			}
			onRequestSavingsAccountReinforcementExecutionError(ErrorHandler.handlePrivateError(response, this));
		}

	}

	/**
	 * Acts on only two codes. UNKNOWN_RESULT starts
	 * SavingAccountsOperationsSubscriptionDoneFragment with the request and keeps this screen
	 * open, while BUSINESS_ERROR closes this screen. Any other code leaves the screen as it is so
	 * the user can try again.
	 */
	public void onRequestSavingsAccountReinforcementExecutionError(ErrorStatus errorStatus) {

		if(errorStatus.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {
			Intent subscriptionFragment = new Intent(this, SavingAccountsOperationsSubscriptionDoneFragment.class);
			subscriptionFragment.putExtra(SavingAccountsOperationsSubscriptionDoneFragment.REQUEST_EXECUTE, requestSimulate);
			startActivity(subscriptionFragment);
		} else if(errorStatus.getErrorCode() == ErrorHandler.BUSINESS_ERROR) {
			finish();
		}

	}

	@Override
	public void onDestroy() {
		// Stops the manager only if it was started, which avoids calling shouldStop on a manager
		// that never ran.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onDestroy();
	}

	/**
	 * Sends the SMS token together with the simulated oprId to oper/auth. filledCred stays null
	 * when reqCred2 or its type is missing, and the key is not checked, so it may be sent as null.
	 */
	private void getOperAuth() {

		if(responseSimulate != null) {

			FilledCredential filledCred = null;
			if(responseSimulate.getReqCred2() != null &&
					responseSimulate.getReqCred2().getType() != null &&
					smsTokenEt != null) {
				String type = responseSimulate.getReqCred2().getType();
				String key = responseSimulate.getReqCred2().getKey();
				String val = smsTokenEt.getText().toString();
				filledCred = new FilledCredential(type, key, val);
			}

			RequestOperAuth contents = new RequestOperAuth(responseSimulate.getOprId(), filledCred);
			BasePostSpiceRequest request = 
					new BasePostSpiceRequest<>(ResponseOperAuth.class, 
							contents, getSupportFragmentManager(), "json/priv/rsa/oper/auth");
			request.setRetryPolicy(null);
			spiceManager.execute(request, new OperAuthRequestListener());
		}

	}

	private final class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth> {

		@Override
		public void onRequestSuccess(ResponseOperAuth response) {

			// As with execution, a non-null response whose type is null means the token was
			// accepted.
			if(response != null && response.getType() == null) {

				// Clearing the flag sends the next confirm click straight to execution.
				isOperAuth = false;

				// When the first credential is a PIN (type "1"), the SMS block is swapped for the
				// PIN pad and the method returns, so execution waits for a second confirm click.
				// Otherwise execution is posted right away.
				if(responseSimulate != null && responseSimulate.getReqCred() != null &&
						responseSimulate.getReqCred().getType() != null && responseSimulate.getReqCred().getType().equals("1")) {
					((LinearLayout) findViewById(R.id.sms_confirmation_layout)).setVisibility(View.GONE);
					((LinearLayout) findViewById(R.id.pin_confirmation_layout)).setVisibility(View.VISIBLE);
					pinMenu = new PinMenu(SavingAccountsOperationsReinforcementConfirmationFragment.this);
					pinMenu.formatMenu(responseSimulate.getReqCred().getVal());
					return;
				} else {
					getReinforcementExecution(responseSimulate);
					return;
				}
			}

			// A null response or one with a type set is routed to error handling. No PIN is
			// cleared here because the pad has not been built yet on this path.
			onRequestSavingsAccountReinforcementExecutionError(ErrorHandler.handlePrivateError(response, SavingAccountsOperationsReinforcementConfirmationFragment.this));
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// A transport failure on oper/auth goes through the same error routing as an execution
			// failure, with the exception passed to the handler.
			onRequestSavingsAccountReinforcementExecutionError(ErrorHandler.handlePrivateError(null, SavingAccountsOperationsReinforcementConfirmationFragment.this, spiceException));
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, SavingAccountsOperationsReinforcementConfirmationFragment.this);
		}
	}

}
