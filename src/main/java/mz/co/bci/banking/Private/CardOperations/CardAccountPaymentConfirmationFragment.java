/*
 * Shows a card-account payment summary for confirmation and then executes the payment, optionally
 * after a one-time-token check. onResume reads the account data, the payment request and the
 * simulation response from the launching Intent, fills the summary views, and picks one of three
 * confirm layouts from the simulation's credential types. All confirm buttons share one click
 * handler: it either posts the token to the operation-auth endpoint or posts the payment to the
 * execution endpoint. A successful auth clears isOperAuth and sets operAuthDone, so later taps and
 * resumes skip the token step. Payment results and unknown-result errors open
 * CardAccountPaymentDoneFragment, business errors close the screen, and every request runs through
 * one SpiceManager started in onCreate and stopped in onDestroy.
 */
package mz.co.bci.banking.Private.CardOperations;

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
import mz.co.bci.jsonparser.RequestObjects.RequestCardAccountPayment;
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseCardAccountLastExtractDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseCardAccountPaymentExecution;
import mz.co.bci.jsonparser.Responseobjs.ResponseCardAccountPaymentSimulation;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PinMenu;

/**
 * Extends SessionActivity, so it is started by an Intent, and its fields persist across the
 * lifecycle callbacks below while onResume rebuilds the views each time.
 */
public class CardAccountPaymentConfirmationFragment extends SessionActivity {

	protected String tag = "CardAccountPaymentConfirmationFragment";
	/**
	 * Shared by the three request kinds (payment execution, operation auth and new token); it is
	 * started in onCreate and stopped in onDestroy, so requests are only executed between those
	 * two calls.
	 */
	private final SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
	private PinMenu pinMenu;
	private String cardAccountName;
	private String cardAccountNumber;
	private String amount;
	private String accountCurrency;
	/**
	 * True while a confirm tap must first submit the token; the click handler reads it at tap
	 * time, so flipping it changes what an already-bound button does.
	 */
	private boolean isOperAuth = false;
	/**
	 * Set once the token is accepted, so a later onResume does not show the token step again for
	 * the same operation.
	 */
	private boolean operAuthDone = false;

	/**
	 * Payment request taken from the Intent; getCardAccountPayment fills in the operation id and
	 * credential before posting it, and getNewOTP also changes it in place.
	 */
	private RequestCardAccountPayment requestTransfer;
	/**
	 * Simulation response supplying the operation id and two credential descriptions: reqCred
	 * (type "1" is handled as a PIN) and reqCred2 (type "3" or "4" is handled as a token).
	 */
	private ResponseCardAccountPaymentSimulation responseTransfer;
	private LinearLayout smsConfirmationLayout;
	private EditText smsTokenEt;
	private Button newSmsTokenBtn;
	private Button newEmailTokenBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(tag, "TransfersSameBankFragment onCreate");
		spiceManager.start(this);
		// Re-attaches a payment listener to an execution request still pending in the spice
		// service, so a result arriving after the activity is recreated still reaches
		// onRequestCardAccountPaymentComplete.
		spiceManager.addListenerIfPending(ResponseCardAccountPaymentExecution.class, null, new CardAccountPaymentRequestListener());
		// The layout must be set here because onResume and the listeners look up every view with
		// findViewById.
		setContentView(R.layout.card_account_payments_confirmation_fragment_layout);
	}

	@Override
	public void onResume() {
		Log.d(tag, "TransfersSameBankFragment onResume");
		super.onResume();
		ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.card_operations_title), getResources().getString(R.string.card_operations_menu_payment));
		showActionBarItens(R.drawable.bci_logo_selector, null, true);
		formatTopMenu();

		// Extras are read again on every resume and overwrite the fields; details must be present
		// because formatBody dereferences it without a null check.
		Intent intent = getIntent();
		ResponseCardAccountLastExtractDetail details = (ResponseCardAccountLastExtractDetail) intent.getSerializableExtra(ActivitiesWorkFlow.CARD_ACCOUNT_DETAILS_TAG);
		smsConfirmationLayout = (LinearLayout) findViewById(R.id.sms_confirmation_layout);
		cardAccountName = intent.getStringExtra(ActivitiesWorkFlow.CARD_ACCOUNT_NAME_TAG);
		cardAccountNumber = intent.getStringExtra(ActivitiesWorkFlow.CARD_ACCOUNT_NUMBER_TAG);
		amount = intent.getStringExtra(ActivitiesWorkFlow.CARD_ACCOUNT_AMOUNT_TAG);
		accountCurrency = intent.getStringExtra(ActivitiesWorkFlow.CARD_ACCOUNT_CURRENCY_TAG);
		requestTransfer = (RequestCardAccountPayment) getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
		responseTransfer = (ResponseCardAccountPaymentSimulation) getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);
		
		formatBody(cardAccountName, cardAccountNumber, details, amount, accountCurrency);

		// Branch choice, e.g. reqCred2 type "3" gives the token layout with new-token buttons;
		// type "4" gives the same but hides the new-SMS container; else reqCred type "1" gives the
		// PIN layout; anything else gives a single confirm button. Once operAuthDone is true the
		// first branch is skipped.
		if (!operAuthDone && responseTransfer != null && responseTransfer.getReqCred2() != null && responseTransfer.getReqCred2().getType() != null && (responseTransfer.getReqCred2().getType().equals("3") || responseTransfer.getReqCred2().getType().equals("4"))) {
			isOperAuth = true;
			formatReqCred2();
			// The token-step confirm button lives inside this layout, so it is looked up there and
			// bound only when the layout exists.
			if (smsConfirmationLayout!=null) {
				Button button = (Button) smsConfirmationLayout.findViewById(R.id.confirmButton);
				initButtonConfirmEvent(button);
			}
			// type 4 offers no new sms token
			if (responseTransfer.getReqCred2().getType().equals("4")) {
				LinearLayout newSmsContainer = (LinearLayout) findViewById(R.id.new_sms_container);
				newSmsContainer.setVisibility(View.GONE);
			}
			
		} else if (responseTransfer != null && responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType() != null && responseTransfer.getReqCred().getType().equals("1")) {// if no need for sms token, we render a pin menu
			LinearLayout pinconfirmation_layout = (LinearLayout) findViewById(R.id.pin_confirmation_layout);
			pinconfirmation_layout.setVisibility(View.VISIBLE);
			
			// The PIN menu is built from the credential's val and is read back by
			// getCardAccountPayment when the payment is posted.
			pinMenu = new PinMenu(this);
			pinMenu.formatMenu(responseTransfer.getReqCred().getVal());
			
			Button button = (Button) pinconfirmation_layout.findViewById(R.id.buttonConfirm);
			initButtonConfirmEvent(button);
		}else {
			// Fallback when neither credential asks for input: the payment is posted with whatever
			// credential getCardAccountPayment can build, which has a null PIN because no PIN menu
			// exists.
			Button button = (Button) findViewById(R.id.singleButtonConfirm);
			button.setVisibility(View.VISIBLE);		
			initButtonConfirmEvent(button);
		}
	}
	
	/**
	 * Binds the one click behaviour used by all three confirm buttons; the decision between token
	 * check and payment is taken when the button is tapped, not when it is bound.
	 */
	private void initButtonConfirmEvent(Button button){
		
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isOperAuth) {
					getCardAccountPayment(responseTransfer);
				} else {
					// An empty or missing token field shows an error dialog and sends nothing.
					if (smsTokenEt != null && !smsTokenEt.getText().toString().isEmpty()) {
						getOperAuth();
					} else {
						CustomDialogFragment customDialogFragment = new CustomDialogFragment(getResources().getString(R.string.error), getResources().getString(R.string.rsa_error_empty_token));
						customDialogFragment.show(getSupportFragmentManager(), "error");
					}
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home/up action just closes this screen; any other item goes to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Styles the three step indicators at the top: only the second gets the rounded background,
	 * and all three get white text.
	 */
	private void formatTopMenu() {
		TextView firstIndicatorTV = (TextView) findViewById(R.id.firstIndicator);
		firstIndicatorTV.setBackgroundDrawable(null);
		firstIndicatorTV.setTextColor(getResources().getColor(R.color.white));

		TextView secondIndicatorTV = (TextView) findViewById(R.id.secondIndicator);
		secondIndicatorTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
		secondIndicatorTV.setTextColor(getResources().getColor(R.color.white));

		TextView thirdIndicatorTV = (TextView) findViewById(R.id.thirdIndicator);
		thirdIndicatorTV.setBackgroundDrawable(null);
		thirdIndicatorTV.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * Fills the summary; balance, minimum payment and the typed amount go through BigDecimal, so
	 * each must be a numeric string such as "1500.50", and all three amounts are shown with the
	 * same account currency.
	 */
	private void formatBody(String cardAccountName, String cardAccountNumber, ResponseCardAccountLastExtractDetail details, String amount, String accountCurrency) {

		String extractDate = FormatterClass.formatDateToDisplay(details.getExtractDate());
		String nextPaymentDate = FormatterClass.formatDateToDisplay(details.getLimitDate());
		String extractBalance = details.getBalance().toString();
		String minPayment = String.valueOf(details.getMinPayment());

		TextView textViewCardAccountNumberValueTV = (TextView) findViewById(R.id.textViewCardAccountNumberValue);
		TextView textViewCardAccountNameValueTV = (TextView) findViewById(R.id.textViewCardAccountNameValue);
		TextView textViewCardExtractDateValueTV = (TextView) findViewById(R.id.textViewCardExtractDateValue);
		TextView textViewCardNextPaymentDateValueTV = (TextView) findViewById(R.id.textViewCardNextPaymentDateValue);
		TextView textViewCardExtractBalanceValueTV = (TextView) findViewById(R.id.textViewCardExtractBalanceValue);
		TextView textViewCardExtractBalanceCurrencyTV = (TextView) findViewById(R.id.textViewCardExtractBalanceCurrency);
		TextView textViewCardMinPaymentValueTV = (TextView) findViewById(R.id.textViewCardMinPaymentValue);
		TextView textViewCardMinPaymentCurrencyTV = (TextView) findViewById(R.id.textViewCardMinPaymentCurrency);
		TextView textViewCardPaymentValueTV = (TextView) findViewById(R.id.textViewCardPaymentValue);
		TextView textViewCardPaymentCurrencyTV = (TextView) findViewById(R.id.textViewCardPaymentCurrency);

		textViewCardAccountNumberValueTV.setText(FormatterClass.formatNumberToGroupBy3(cardAccountNumber));
		textViewCardAccountNameValueTV.setText(cardAccountName);
		textViewCardExtractDateValueTV.setText(extractDate);
		textViewCardNextPaymentDateValueTV.setText(nextPaymentDate);
		textViewCardExtractBalanceValueTV.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(extractBalance)));
		textViewCardExtractBalanceCurrencyTV.setText(accountCurrency);
		textViewCardMinPaymentValueTV.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(minPayment)));
		textViewCardMinPaymentCurrencyTV.setText(accountCurrency);
		textViewCardPaymentValueTV.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(amount)));
		textViewCardPaymentCurrencyTV.setText(accountCurrency);

	}
	
	/**
	 * This method makes a request to cardaccount API to pay on credit card
	 * 
	 * @param responseTransfers the payment simulation response
	 */
	private void getCardAccountPayment(ResponseCardAccountPaymentSimulation responseTransfers) {
		// With no simulation response nothing is posted.
		if (responseTransfers != null) {
			FilledCredential filledCredential = null;
			// A credential is sent only when reqCred has both type and key; otherwise the request
			// goes out with a null filled credential.
			if (responseTransfers.getReqCred() != null && responseTransfers.getReqCred().getType() != null && responseTransfers.getReqCred().getKey() != null) {
				String type = responseTransfers.getReqCred().getType();
				String key = responseTransfers.getReqCred().getKey();
				// pinMenu is built in the type "1" branch of onResume or after operAuth succeeds.
				// The PIN read here is whatever the user entered in that menu, or null when no menu was built.
				String pin = pinMenu != null ? pinMenu.getPin() : null;
				filledCredential = new FilledCredential(type, key, pin);
			}
			// The operation id from the simulation links this execution to the simulated
			// operation, and setting the credential here replaces any credential left by
			// getNewOTP.
			requestTransfer.setOprId(responseTransfers.getOprId());
			requestTransfer.setFilledCred(filledCredential);

			BasePostSpiceRequest<ResponseCardAccountPaymentExecution> baseRequest = new BasePostSpiceRequest<ResponseCardAccountPaymentExecution>(ResponseCardAccountPaymentExecution.class, requestTransfer,
					getSupportFragmentManager(), "json/priv/payment/cardacc/exec");
			// Clearing the retry policy makes RoboSpice try the execution only once, so a failed
			// payment post is not sent again automatically.
			baseRequest.setRetryPolicy(null);
			spiceManager.execute(baseRequest, new CardAccountPaymentRequestListener());
		}
	}

	/**
	 * Receives the execution result; it is also the listener re-attached in onCreate for a request
	 * still pending.
	 */
	private final class CardAccountPaymentRequestListener implements RequestProgressListener, RequestListener<ResponseCardAccountPaymentExecution> {

		@Override
		public void onRequestSuccess(ResponseCardAccountPaymentExecution result) {
			onRequestCardAccountPaymentComplete(result);
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Clearing the PIN after a failure makes the user enter it again before the next try.
			if (pinMenu != null) {
				pinMenu.clearPin();
			}
			// The exception is turned into an ErrorStatus by ErrorHandler and then routed through
			// the same error method as a failed response.
			onRequestCardAccountPaymentError(ErrorHandler.handlePrivateError(null, CardAccountPaymentConfirmationFragment.this, spiceException));
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, CardAccountPaymentConfirmationFragment.this);
		}
	}

	/**
	 * A non-null result with a null type counts as success; a non-null type means the server
	 * returned an error, and a null result is also passed to ErrorHandler.
	 */
	public void onRequestCardAccountPaymentComplete(ResponseCardAccountPaymentExecution result) {
		if (result != null && result.getType() == null) {
			Intent intent = new Intent(CardAccountPaymentConfirmationFragment.this, CardAccountPaymentDoneFragment.class);
			intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_NAME_TAG, cardAccountName);
			intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_NUMBER_TAG, cardAccountNumber);
			// The execution response is sent under the details key, next to the same account name,
			// number, amount and currency this screen received.
			intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_DETAILS_TAG, result);
			intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_AMOUNT_TAG, amount);
			intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_CURRENCY_TAG, accountCurrency);
			startActivity(intent);
		} else {
			if (pinMenu != null) {
				pinMenu.clearPin();
			}
			ErrorStatus errorStatus = ErrorHandler.handlePrivateError(result, CardAccountPaymentConfirmationFragment.this);
			onRequestCardAccountPaymentError(errorStatus);
		}
	}

	public void onRequestCardAccountPaymentError(ErrorStatus errorStatus) {
		// For any code other than UNKNOWN_RESULT or BUSINESS_ERROR this method does nothing more,
		// leaving the user on this screen to try again.
		if (errorStatus.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {// with error code 4 the
												// payment done screen is
												// presented anyway
			Intent intent = new Intent(CardAccountPaymentConfirmationFragment.this, CardAccountPaymentDoneFragment.class);
			intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_NAME_TAG, cardAccountName);
			intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_NUMBER_TAG, cardAccountNumber);
			// Here the error response from the ErrorStatus is sent in place of an execution
			// result.
			intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_DETAILS_TAG, errorStatus.getErrorResponse());
			intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_AMOUNT_TAG, amount);
			intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_CURRENCY_TAG, accountCurrency);
			startActivity(intent);
		} else if (errorStatus.getErrorCode() == ErrorHandler.BUSINESS_ERROR) {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		// shouldStop is called only on a started manager, since onCreate may not have reached
		// start.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onDestroy();
	}
	
	/**
	 * Must run after onResume has assigned smsConfirmationLayout; it also sets smsTokenEt, which
	 * the click handler needs before it can send a token.
	 */
	private void formatReqCred2() {
		smsConfirmationLayout.setVisibility(View.VISIBLE);
		smsTokenEt = (EditText) smsConfirmationLayout.findViewById(R.id.sms_token_et);
		newSmsTokenBtn = (Button) smsConfirmationLayout.findViewById(R.id.new_sms_token_btn);
		newEmailTokenBtn = (Button) smsConfirmationLayout.findViewById(R.id.new_email_token_btn);
		initOTPComponent();
	}

	/**
	 * Decides which new-token buttons to show. For example, with default SMS and a method list
	 * holding EMAIL, the default check hides email, then hasMethod shows it again, so both appear.
	 * With no default only the SMS button is made visible.
	 */
	private void initOTPComponent() {
		List<AuthenticationMethod> authenticationMethods = PersistentData.getSingleton().getAuthenticationMethods();
		AuthenticationMethod defaultAuthenticationMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
		// Kept final so the anonymous click listeners below can capture them.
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

		if (defaultAuthenticationMethod == null) {// no default method: show the
													// sms button
			newSmsTokenBtn.setVisibility(View.VISIBLE);
		} else {
			if (SMS.getType() == defaultAuthenticationMethod.getType()) {
				newSmsTokenBtn.setVisibility(View.VISIBLE);
				newEmailTokenBtn.setVisibility(View.GONE);
			}
			if (EMAIL.getType() == defaultAuthenticationMethod.getType()) {
				newEmailTokenBtn.setVisibility(View.VISIBLE);
				newSmsTokenBtn.setVisibility(View.GONE);
			}
			// These checks only make buttons visible, so a method in the list is always offered
			// even when it is not the default.
			if (authenticationMethods != null) {
				if (hasMethod(SMS.getType(), authenticationMethods)) {
					newSmsTokenBtn.setVisibility(View.VISIBLE);
				}
				if (hasMethod(EMAIL.getType(), authenticationMethods)) {
					newEmailTokenBtn.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Linear search that stops at the first method with a matching type; an empty list returns
	 * false.
	 */
	private boolean hasMethod(int type, List<AuthenticationMethod> methods) {
		boolean hasMethod = false;
		for (AuthenticationMethod method : methods) {
			if (method.getType() == type) {
				hasMethod = true;
				break;
			}
		}
		return hasMethod;
	}

	/**
	 * Called when user tries to confirm payment. It requests operAuth with the
	 * entered token, or calls getCardAccountPayment directly when there is no
	 * simulation response.
	 */
	private void getOperAuth() {
		// Posts the entered token together with the simulation's operation id to the
		// operation-auth endpoint; the payment itself is sent only after this succeeds.
		if (responseTransfer != null) {
			FilledCredential filledCredential = null;
			// The token is sent with the second credential's type and key.
			if (responseTransfer.getReqCred2() != null && responseTransfer.getReqCred2().getType() != null && smsTokenEt != null) {
				String type = responseTransfer.getReqCred2().getType();
				String key = responseTransfer.getReqCred2().getKey();
				String pass = smsTokenEt.getText().toString();
				filledCredential = new FilledCredential(type, key, pass);
			}

			// If reqCred2 has no type the auth request is still sent, but with a null credential.
			BasePostSpiceRequest<ResponseOperAuth> baseRequest = new BasePostSpiceRequest<ResponseOperAuth>(ResponseOperAuth.class, new RequestOperAuth(responseTransfer.getOprId(), filledCredential), getSupportFragmentManager(),
					"json/priv/rsa/oper/auth");
			// As with the payment, only one attempt is made.
			baseRequest.setRetryPolicy(null);
			spiceManager.execute(baseRequest, new OperAuthRequestListener());
		} else {// this should never happen
			getCardAccountPayment(responseTransfer);
		}
	}

	/**
	 * Receives the token check result; success moves the flow on to the PIN or to the payment, and
	 * errors go through the shared payment error method.
	 */
	private final class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth> {

		@Override
		public void onRequestSuccess(ResponseOperAuth result) {
			if (result != null && result.getType() == null) {
				// Once the token is accepted, the next confirm tap goes straight to the payment.
				// If the first credential is a PIN (type "1"), the token layout is swapped for the
				// PIN layout. Otherwise the payment is executed at once.
				isOperAuth = false;
				operAuthDone = true;
				if (responseTransfer != null && responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType() != null && responseTransfer.getReqCred().getType().equals("1")) {// if
																																	// no
																																	// need
																																	// for
																																	// sms
																																	// token,
																																	// we
																																	// render
																																	// a
																																	// pin
																																	// menu
					LinearLayout smsLayout = (LinearLayout) findViewById(R.id.sms_confirmation_layout);
					// The token layout is hidden so only the PIN step remains on screen.
					smsLayout.setVisibility(View.GONE);

					LinearLayout pinconfirmation_layout = (LinearLayout) findViewById(R.id.pin_confirmation_layout);
					pinconfirmation_layout.setVisibility(View.VISIBLE);
					
					pinMenu = new PinMenu(CardAccountPaymentConfirmationFragment.this);
					pinMenu.formatMenu(responseTransfer.getReqCred().getVal());
					
					Button button = (Button) pinconfirmation_layout.findViewById(R.id.buttonConfirm);
					// Re-binding is harmless because isOperAuth is now false, so a tap on this
					// button posts the payment.
					initButtonConfirmEvent(button);
					
				} else {
					getCardAccountPayment(responseTransfer);
				}
			} else {
				// A rejected token is handled like a payment error, so BUSINESS_ERROR closes the
				// screen and UNKNOWN_RESULT opens the done screen.
				onRequestCardAccountPaymentError(ErrorHandler.handlePrivateError(result, CardAccountPaymentConfirmationFragment.this));
			}
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			onRequestCardAccountPaymentError(ErrorHandler.handlePrivateError(null, CardAccountPaymentConfirmationFragment.this, spiceException));
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, CardAccountPaymentConfirmationFragment.this);
		}
	}

	/**
	 * Asks the challenge endpoint to send a new token by the chosen method, reusing the payment
	 * request with the simulation's operation id.
	 */
	private void getNewOTP(AuthenticationMethod auth) {
		if (requestTransfer != null) {
			requestTransfer.setOprId(responseTransfer.getOprId());
			// The filled credential's type is set to the chosen method's type (a missing credential
			// is created) before the same request is posted to the challenge endpoint.
			if (requestTransfer.getFilledCred() == null) {
				// The method type is stored as its decimal string, and the credential change stays
				// on requestTransfer until getCardAccountPayment replaces it.
				requestTransfer.setFilledCred(new FilledCredential(String.valueOf(auth.getType())));
			} else {
				requestTransfer.getFilledCred().setType(String.valueOf(auth.getType()));
			}

			BasePostSpiceRequest<ResponseCardAccountPaymentSimulation> baseRequest = new BasePostSpiceRequest<ResponseCardAccountPaymentSimulation>(ResponseCardAccountPaymentSimulation.class, requestTransfer,
					getSupportFragmentManager(), "json/priv/payment/cardacc/chall");
			baseRequest.setRetryPolicy(null);
			// Uses its own listener, so a new-token response never reaches the payment or auth
			// handling.
			spiceManager.execute(baseRequest, new NewSmsTokenRequestListener());
		}
	}

	/**
	 * Reports whether a new token was sent: a response with a type is an error, and anything else,
	 * including a null result, counts as success.
	 */
	private final class NewSmsTokenRequestListener implements RequestProgressListener, RequestListener<ResponseCardAccountPaymentSimulation> {

		@Override
		public void onRequestSuccess(ResponseCardAccountPaymentSimulation result) {
			if (result != null && result.getType() != null) {
				onRequestCardAccountPaymentError(ErrorHandler.handlePrivateError(result, CardAccountPaymentConfirmationFragment.this));
				return;
			}
			CustomDialogFragment customDialogFragment = new CustomDialogFragment(getResources().getString(R.string.success), getResources().getString(R.string.rsa_new_sms_sent));
			// While the app is in the background the success dialog is handed to ErrorHandler's
			// pending list instead of being shown directly.
			if (!ApplicationClass.isBackground) {
				customDialogFragment.show(getSupportFragmentManager(), "success");
			} else {
				ErrorHandler.addToPendingDialogs(customDialogFragment);
			}
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Transport failures use the same error routing as the other two listeners.
			onRequestCardAccountPaymentError(ErrorHandler.handlePrivateError(null, CardAccountPaymentConfirmationFragment.this, spiceException));
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, CardAccountPaymentConfirmationFragment.this);
		}
	}
}
