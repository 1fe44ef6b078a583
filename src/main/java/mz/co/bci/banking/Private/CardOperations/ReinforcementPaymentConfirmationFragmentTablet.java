/*
 * Shows the confirmation step of a card account reinforcement payment on tablets and then sends
 * the payment for execution. The previous step's data, including the simulation request and
 * response, comes in through the constructor and is read back from the fragment arguments in
 * onCreate. onResume picks a confirmation mode from the simulation response: a one-time token
 * (reqCred2 type "3" or "4"), a PIN pad (reqCred type "1"), or a single confirm button. A token is
 * first checked against the auth endpoint, and an accepted token leads to the PIN pad or straight
 * to execution. The execution and auth listeners send results to
 * onRequestCreditCardPaymentComplete or onRequestCreditCardPaymentError, which open the done
 * fragment or pop the back stack, while isOperAuth and operAuthDone carry the progress between
 * clicks, resumes and listeners.
 */
package mz.co.bci.banking.Private.CardOperations;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.controller.ErrorStatus;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.RequestObjects.RequestCreditCardPayment;
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseCardAccountLastExtractDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseCreditCardPayment;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PinMenu;

/**
 * Must be shown while a CardOperationsMenuFragmentTablet is the fragment returned by
 * ActivitiesWorkFlow.shownFragment, because onCreateView casts that result and the lifecycle
 * methods disable and re-enable its transfer buttons.
 */
public class ReinforcementPaymentConfirmationFragmentTablet extends Fragment {

	protected String tag = "ReinforcementPaymentConfirmationFragment";

	private LinearLayout rootLayout;
	private Private2Activity activity;
	/**
	 * Created with the fragment, started in onCreate and stopped in onDestroy only if it was
	 * started; the execution, auth and new-token requests all run through it.
	 */
	private SpiceManager spiceManager = new SpiceManager(
			InMemorySpringAndroidSpiceService.class);

	private PinMenu pinMenu;

	private LinearLayout smsConfirmationLayout;
	private EditText smsTokenEt;
	private Button newSmsTokenBtn;
	private Button newEmailTokenBtn;
	/**
	 * True while a token still has to be verified: onResume sets it when it takes the token branch
	 * and a successful auth response clears it; the confirm click reads it to choose between auth
	 * and execution.
	 */
	private boolean isOperAuth = false;
	/**
	 * Set once a token was accepted, so a later onResume does not show the token form again and
	 * falls through to the PIN or single-button branch.
	 */
	private boolean operAuthDone = false;
	/**
	 * Assigned in onCreateView and used again in onResume and onStop.
	 */
	private CardOperationsMenuFragmentTablet cardOperationsMenuFragmentTablet;

	private String cardAccountName;
	private String cardAccountNumber;
	private String cardName;
	private String cardNumber;
	private ResponseCardAccountLastExtractDetail cardAccountLastExtractDetail;
	/**
	 * Parsed with new BigDecimal in formatBody, so it must be a numeric string; amountPayed is
	 * shown exactly as given.
	 */
	private String amount;
	private String amountPayed;
	private String accountCurrency;

	/**
	 * The request that produced responseTransfer; it is reused and changed in place, since
	 * execution and new-token posts both set its operation id and credential before sending it.
	 */
	private RequestCreditCardPayment requestTransfer;
	private ResponseCreditCardPayment responseTransfer;

	/**
	 * onCreate reads every field from getArguments, so this constructor only suits the system
	 * restoring a fragment whose arguments were saved.
	 */
	public ReinforcementPaymentConfirmationFragmentTablet() {
	}

	/**
	 * responseTransfer is the simulation response whose oprId, reqCred and reqCred2 drive the
	 * confirmation mode and the execution request.
	 */
	public ReinforcementPaymentConfirmationFragmentTablet(
			String cardAccountName, String cardAccountNumber, String cardName,
			String cardNumber,
			ResponseCardAccountLastExtractDetail cardAccountLastExtractDetail,
			String amount, String amountPayed, String accountCurrency,
			RequestCreditCardPayment requestTransfer,
			ResponseCreditCardPayment responseTransfer) {
		super();
		this.cardAccountName = cardAccountName;
		this.cardAccountNumber = cardAccountNumber;
		this.cardName = cardName;
		this.cardNumber = cardNumber;
		this.cardAccountLastExtractDetail = cardAccountLastExtractDetail;
		this.amount = amount;
		this.amountPayed = amountPayed;
		this.accountCurrency = accountCurrency;
		this.requestTransfer = requestTransfer;
		this.responseTransfer = responseTransfer;
		// Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
		Bundle arguments = new Bundle();
		arguments.putString(ActivitiesWorkFlow.CARD_ACCOUNT_NAME_TAG, cardAccountName);
		arguments.putString(ActivitiesWorkFlow.CARD_ACCOUNT_NUMBER_TAG, cardAccountNumber);
		arguments.putString(ActivitiesWorkFlow.CARD_NAME_TAG, cardName);
		arguments.putString(ActivitiesWorkFlow.CARD_NUMBER_TAG, cardNumber);
		arguments.putSerializable(ActivitiesWorkFlow.CARD_ACCOUNT_DETAILS_TAG, cardAccountLastExtractDetail);
		arguments.putString(ActivitiesWorkFlow.CARD_ACCOUNT_AMOUNT_TAG, amount);
		arguments.putString(ActivitiesWorkFlow.LAST_PAYMENT_TAG, amountPayed);
		arguments.putString(ActivitiesWorkFlow.CARD_ACCOUNT_CURRENCY_TAG, accountCurrency);
		arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, requestTransfer);
		arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, responseTransfer);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reading every field back from the arguments gives the same values as the constructor on
		// first creation and is what fills them after the system recreates the fragment.
		cardAccountName = getArguments().getString(ActivitiesWorkFlow.CARD_ACCOUNT_NAME_TAG);
		cardAccountNumber = getArguments().getString(ActivitiesWorkFlow.CARD_ACCOUNT_NUMBER_TAG);
		cardName = getArguments().getString(ActivitiesWorkFlow.CARD_NAME_TAG);
		cardNumber = getArguments().getString(ActivitiesWorkFlow.CARD_NUMBER_TAG);
		cardAccountLastExtractDetail = (ResponseCardAccountLastExtractDetail) getArguments().getSerializable(ActivitiesWorkFlow.CARD_ACCOUNT_DETAILS_TAG);
		amount = getArguments().getString(ActivitiesWorkFlow.CARD_ACCOUNT_AMOUNT_TAG);
		amountPayed = getArguments().getString(ActivitiesWorkFlow.LAST_PAYMENT_TAG);
		accountCurrency = getArguments().getString(ActivitiesWorkFlow.CARD_ACCOUNT_CURRENCY_TAG);
		requestTransfer = (RequestCreditCardPayment) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
		responseTransfer = (ResponseCreditCardPayment) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);
		// Started with the activity as context before any request is executed or any listener is
		// attached.
		spiceManager.start(getActivity());
		// Attaches a fresh execution listener to a payment request of this response type that is
		// still pending, with no cache key given, so a result that arrives after recreation still
		// reaches this instance.
		spiceManager.addListenerIfPending(
				ResponseCreditCardPayment.class,
				null,
				new ReinforcementPaymentConfirmationFragmentTablet.CreditCardPaymentExecutionRequestListener());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(tag, "TransfersSameBankFragment onCreate");

		activity = (Private2Activity) getActivity();

		// A rootLayout kept from an earlier view is detached from its old parent; the field is
		// then replaced by a new inflation, so the old view is not reused.
		if (rootLayout != null) {
			ViewGroup parent = (ViewGroup) rootLayout.getParent();
			if (parent != null)
				parent.removeView(rootLayout);
		}

		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		rootLayout = (LinearLayout) inflater.inflate(
				R.layout.reinforcement_payment_confirmation_fragment_layout,
				container, false);

		smsConfirmationLayout = (LinearLayout) rootLayout
				.findViewById(R.id.sms_confirmation_layout);

		// Casts whatever fragment the workflow reports as shown; its transfer buttons stay
		// disabled until onStop re-enables them.
		cardOperationsMenuFragmentTablet = (CardOperationsMenuFragmentTablet) ActivitiesWorkFlow.shownFragment(activity);
		cardOperationsMenuFragmentTablet.disableTransferButtons();
		return rootLayout;
	}

	@Override
	public void onResume() {
		Log.d(tag, "TransfersSameBankFragment onResume");

		super.onResume();

		formatTopMenu();
		cardOperationsMenuFragmentTablet.disableTransferButtons();

		// Runs on every resume, so the summary is redrawn from the fields each time the screen
		// comes back.
		formatBody(cardAccountName, cardAccountNumber,
				cardAccountLastExtractDetail, amount, accountCurrency);

		// Example: operAuthDone false and reqCred2 type "4" take this branch and also hide the
		// new-token container; type "3" keeps those buttons. After an accepted token, operAuthDone
		// sends the next resume to the PIN or single-button branch.
		if (!operAuthDone && responseTransfer != null && responseTransfer.getReqCred2() != null
				&& responseTransfer.getReqCred2().getType() != null
				&& (responseTransfer.getReqCred2().getType().equals("3") || responseTransfer
						.getReqCred2().getType().equals("4"))) {
			isOperAuth = true;
			formatReqCred2();

			if (smsConfirmationLayout != null) {
				Button confirmButton = (Button) smsConfirmationLayout
						.findViewById(R.id.confirmButton);
				initButtonConfirmEvent(confirmButton);
			}
			// For type "4" the whole container of new-token buttons is hidden, so no fresh token
			// can be asked for on this screen.
			if (responseTransfer.getReqCred2().getType().equals("4")) {
				LinearLayout newSmsContainer = (LinearLayout) rootLayout
						.findViewById(R.id.new_sms_container);
				newSmsContainer.setVisibility(View.GONE);

			}

		} else if (responseTransfer != null
				&& responseTransfer.getReqCred() != null
				&& responseTransfer.getReqCred().getType() != null
				&& responseTransfer.getReqCred().getType().equals("1")) {
			// PIN branch: no pending token and reqCred type "1"; the PinMenu is built from
			// reqCred's val and getCreditCardPayment later reads its PIN for the credential.
			LinearLayout pinConfirmationLayout = (LinearLayout) rootLayout
					.findViewById(R.id.pin_confirmation_layout);
			pinConfirmationLayout.setVisibility(View.VISIBLE);

			pinMenu = new PinMenu(activity);
			pinMenu.formatMenu(responseTransfer.getReqCred().getVal());

			Button buttonConfirm = (Button) pinConfirmationLayout
					.findViewById(R.id.buttonConfirm);
			initButtonConfirmEvent(buttonConfirm);

		} else {
			// Neither token nor PIN: one button sends the execution right away, and a credential
			// is still built when reqCred has a type and key, with a null PIN if no PinMenu
			// exists.
			Button singleButtonConfirm = (Button) rootLayout
					.findViewById(R.id.singleButtonConfirm);
			singleButtonConfirm.setVisibility(View.VISIBLE);
			initButtonConfirmEvent(singleButtonConfirm);

		}
	}

	/**
	 * The click reads isOperAuth when it happens, not when the listener is set, so the same token
	 * button turns into an execution button after a successful auth. An empty or missing token
	 * shows an error dialog and sends nothing.
	 */
	private void initButtonConfirmEvent(Button button) {
		button.setOnClickListener(v -> {
			if (!isOperAuth)
				getCreditCardPayment(responseTransfer);
			else {
				if (smsTokenEt != null
						&& !smsTokenEt.getText().toString().isEmpty())
					getOperAuth();
				else
					new CustomDialogFragment(
							getResources().getString(R.string.error),
							getResources().getString(
									R.string.rsa_error_empty_token))
													.show(getParentFragmentManager(),
															"error");
			}
		});
	}

	/**
	 * Sends the payment execution. A credential is built only when reqCred carries both a type and
	 * a key. Its PIN comes from pinMenu, or is null when no PIN branch created one.
	 * Otherwise a null credential is set, which replaces any credential already on
	 * requestTransfer.
	 */
	private void getCreditCardPayment(ResponseCreditCardPayment response) {
		// A null response sends nothing and gives the user no feedback.
		if (response != null) {

			FilledCredential filledCred = null;
			if (response.getReqCred() != null
					&& response.getReqCred().getType() != null
					&& response.getReqCred().getKey() != null) {
				String type = response.getReqCred().getType();
				String key = response.getReqCred().getKey();
				String pin = pinMenu != null ? pinMenu.getPin() : null;
				filledCred = new FilledCredential(type, key, pin);
			}

			// Copies the simulation's operation id into the reused request before posting it.
			requestTransfer.setOprId(response.getOprId());
			requestTransfer.setFilledCred(filledCred);

			BasePostSpiceRequest<ResponseCreditCardPayment> request = new BasePostSpiceRequest<ResponseCreditCardPayment>(
					ResponseCreditCardPayment.class, requestTransfer,
					getParentFragmentManager(), "json/priv/payment/cardr/exec");
			// No retry policy is set, so a failed post is reported to the listener rather than
			// sent again by the library.
			request.setRetryPolicy(null);
			spiceManager
					.execute(request,
							new CreditCardPaymentExecutionRequestListener());
            }

	}

	/**
	 * Posts the typed token for the simulation's operation id to the auth endpoint; the credential
	 * holds reqCred2's type and key with the token as value. If reqCred2 or its type is missing,
	 * the request goes out with a null credential. It is reached only from the click handler after
	 * the token field was found non-empty.
	 */
	private void getOperAuth() {
		if (responseTransfer != null) {
			FilledCredential filledCred = null;
			if (responseTransfer.getReqCred2() != null
					&& responseTransfer.getReqCred2().getType() != null
					&& smsTokenEt != null) {
				String type = responseTransfer.getReqCred2().getType();
				String key = responseTransfer.getReqCred2().getKey();
				String otp = smsTokenEt.getText().toString();
				filledCred = new FilledCredential(type, key, otp);
			}
			RequestOperAuth requestOperAuth = new RequestOperAuth(
					responseTransfer.getOprId(), filledCred);

			BasePostSpiceRequest<ResponseOperAuth> request = new BasePostSpiceRequest<ResponseOperAuth>(
					ResponseOperAuth.class, requestOperAuth,
					getParentFragmentManager(), "json/priv/rsa/oper/auth");
			request.setRetryPolicy(null);
			spiceManager.execute(request, new OperAuthRequestListener());
		}
	}

	/**
	 * Shows the token form and binds its field and both new-token buttons; this must happen before
	 * any click, because the click handler and getOperAuth read smsTokenEt.
	 */
	private void formatReqCred2() {
		smsConfirmationLayout.setVisibility(View.VISIBLE);
		smsTokenEt = (EditText) smsConfirmationLayout
				.findViewById(R.id.sms_token_et);

		newSmsTokenBtn = (Button) smsConfirmationLayout
				.findViewById(R.id.new_sms_token_btn);
		newEmailTokenBtn = (Button) smsConfirmationLayout
				.findViewById(R.id.new_email_token_btn);

		initOTPComponent();

	}

	/**
	 * The default method's button is shown and the other hidden, then each method found in the
	 * stored list is shown again. Example: default SMS with a list holding SMS and email leaves
	 * both visible; default email with a null list leaves only email. With no default only SMS is
	 * made visible and email keeps its layout visibility.
	 */
	private void initOTPComponent() {
		List<AuthenticationMethod> authenticationMethods = PersistentData
				.getSingleton().getAuthenticationMethods();
		AuthenticationMethod defaultAuthenticationMethod = PersistentData
				.getSingleton().getDefaultAuthenticationMethod();
		AuthenticationMethod smsAuthenticationMethod = AuthenticationMethod
				.getSMSInstance();
		AuthenticationMethod emailAuthenticationMethod = AuthenticationMethod
				.getEmailInstance();

		// Both buttons get listeners even when hidden, so making one visible later needs no extra
		// wiring.
		newSmsTokenBtn.setOnClickListener(v -> getNewOTP(smsAuthenticationMethod));
		newEmailTokenBtn.setOnClickListener(v -> getNewOTP(emailAuthenticationMethod));

		if (defaultAuthenticationMethod != null) {
			if (smsAuthenticationMethod.getType() == defaultAuthenticationMethod
					.getType()) {
				newSmsTokenBtn.setVisibility(View.VISIBLE);
				newEmailTokenBtn.setVisibility(View.GONE);

			}
			if (emailAuthenticationMethod.getType() == defaultAuthenticationMethod
					.getType()) {
				newEmailTokenBtn.setVisibility(View.VISIBLE);
				newSmsTokenBtn.setVisibility(View.GONE);

			}
			if (authenticationMethods != null
					&& hasMethod(smsAuthenticationMethod.getType(),
							authenticationMethods))
				newSmsTokenBtn.setVisibility(View.VISIBLE);
			if (authenticationMethods != null
					&& hasMethod(emailAuthenticationMethod.getType(),
							authenticationMethods))
				newEmailTokenBtn.setVisibility(View.VISIBLE);
		} else
			newSmsTokenBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Linear scan that returns true at the first entry whose type equals amCode; an empty list
	 * gives false. The list must not be null, which both callers check first.
	 */
	private boolean hasMethod(int amCode,
			List<AuthenticationMethod> authenticationMethods) {
		for (AuthenticationMethod authenticationMethod : authenticationMethods)
			if (authenticationMethod.getType() == amCode)
				return true;
		return false;
	}

	/**
	 * Re-posts the simulation with the credential type switched to the chosen channel, so a new
	 * token is sent that way. The response only triggers the success dialog (or the error handler
	 * when it carries a type), and responseTransfer is not replaced. A missing filled credential
	 * is created.
	 */
	private void getNewOTP(AuthenticationMethod authenticationMethod) {

		if (requestTransfer != null) {
			requestTransfer.setOprId(responseTransfer.getOprId());
			// A missing credential is made holding only the type; an existing one has its type
			// overwritten. Execution is not affected, since getCreditCardPayment always sets its
			// own credential.
			if (requestTransfer.getFilledCred() == null)
				requestTransfer.setFilledCred(new FilledCredential(
						String.valueOf(authenticationMethod.getType())));
			else
				requestTransfer.getFilledCred().setType(
						String.valueOf(authenticationMethod.getType()));

			// Posts to the simulation endpoint, not execution, so no payment is made by this
			// request.
			BasePostSpiceRequest<ResponseCreditCardPayment> request = new BasePostSpiceRequest<ResponseCreditCardPayment>(
					ResponseCreditCardPayment.class, requestTransfer,
					getParentFragmentManager(), "json/priv/payment/cardr/simul");
			request.setRetryPolicy(null);
			spiceManager.execute(request,
					new ReinforcementPaymentConfirmationFragmentTablet.NewSmsTokenRequestListener());
		}
	}

	/**
	 * cardName, cardNumber and amountPayed come from the fields rather than parameters. Balance
	 * and minimum payment go through their string form into BigDecimal before formatting, so both
	 * must print as plain numbers, and the extract detail must not be null.
	 */
	private void formatBody(String cardAccountName, String cardAccountNumber,
			ResponseCardAccountLastExtractDetail accountLastExtract,
			String amount, String accountCurrency) {

		String extractDate = FormatterClass
				.formatDateToDisplay(accountLastExtract.getExtractDate());
		String nextPaymentDate = FormatterClass
				.formatDateToDisplay(accountLastExtract.getLimitDate());

		String balance = accountLastExtract.getBalance().toString();
		String minimalPayment = String.valueOf(accountLastExtract
				.getMinPayment());

		TextView textViewCardAccountNumberValue = (TextView) rootLayout
				.findViewById(R.id.textViewCardAccountNumberValue);
		TextView textViewCardAccountNameValue = (TextView) rootLayout
				.findViewById(R.id.textViewCardAccountNameValue);
		TextView textViewCardNumberValue = (TextView) rootLayout
				.findViewById(R.id.textViewCardNumberValue);
		TextView textViewCardNameValue = (TextView) rootLayout
				.findViewById(R.id.textViewCardNameValue);
		TextView textViewCardExtractDateValue = (TextView) rootLayout
				.findViewById(R.id.textViewCardExtractDateValue);
		TextView textViewCardNextPaymentDateValue = (TextView) rootLayout
				.findViewById(R.id.textViewCardNextPaymentDateValue);
		TextView textViewCardExtractBalanceValue = (TextView) rootLayout
				.findViewById(R.id.textViewCardExtractBalanceValue);
		TextView textViewCardExtractBalanceCurrency = (TextView) rootLayout
				.findViewById(R.id.textViewCardExtractBalanceCurrency);
		TextView textViewCardMinPaymentValue = (TextView) rootLayout
				.findViewById(R.id.textViewCardMinPaymentValue);
		TextView textViewCardMinPaymentCurrency = (TextView) rootLayout
				.findViewById(R.id.textViewCardMinPaymentCurrency);
		TextView textViewCardPayedValue = (TextView) rootLayout
				.findViewById(R.id.textViewCardPayedValue);
		TextView textViewCardPayedCurrency = (TextView) rootLayout
				.findViewById(R.id.textViewCardPayedCurrency);
		TextView textViewCardPaymentValue = (TextView) rootLayout
				.findViewById(R.id.textViewCardPaymentValue);
		TextView textViewCardPaymentCurrency = (TextView) rootLayout
				.findViewById(R.id.textViewCardPaymentCurrency);

		// Account and card numbers are grouped by FormatterClass.formatNumberToGroupBy3 for
		// display.
		textViewCardAccountNumberValue.setText(FormatterClass
				.formatNumberToGroupBy3(cardAccountNumber));
		textViewCardAccountNameValue.setText(cardAccountName);
		textViewCardNumberValue.setText(FormatterClass
				.formatNumberToGroupBy3(cardNumber));
		textViewCardNameValue.setText(cardName);
		textViewCardExtractDateValue.setText(extractDate);
		textViewCardNextPaymentDateValue.setText(nextPaymentDate);
		textViewCardExtractBalanceValue.setText(FormatterClass
				.formatNumberToDisplay(new BigDecimal(balance)));
		textViewCardExtractBalanceCurrency.setText(accountCurrency);
		textViewCardMinPaymentValue.setText(FormatterClass
				.formatNumberToDisplay(new BigDecimal(minimalPayment)));
		textViewCardMinPaymentCurrency.setText(accountCurrency);
		textViewCardPayedValue.setText(amountPayed);
		textViewCardPayedCurrency.setText(accountCurrency);
		textViewCardPaymentValue.setText(FormatterClass
				.formatNumberToDisplay(new BigDecimal(amount)));
		textViewCardPaymentCurrency.setText(accountCurrency);

	}

	/**
	 * Marks the second of three step indicators as current: only it gets the rounded background
	 * and white text, while the other two lose their background and use dark grey text.
	 */
	private void formatTopMenu() {
		TextView firstIndicator = (TextView) rootLayout
				.findViewById(R.id.firstIndicator);
		firstIndicator.setBackgroundDrawable(null);
		firstIndicator
				.setTextColor(this.getResources().getColor(R.color.text_grey_dark));

		TextView secondIndicator = (TextView) rootLayout
				.findViewById(R.id.secondIndicator);
		secondIndicator.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.shape_rounded_corners));
		secondIndicator.setTextColor(this.getResources().getColor(R.color.white));

		TextView thirdIndicator = (TextView) rootLayout
				.findViewById(R.id.thirdIndicator);
		thirdIndicator.setBackgroundDrawable(null);
		thirdIndicator
				.setTextColor(this.getResources().getColor(R.color.text_grey_dark));
	}

	/**
	 * Only two codes act here: UNKNOWN_RESULT still opens the done fragment with the error's
	 * response, and BUSINESS_ERROR pops the back stack to leave this screen; any other code is
	 * left without further action in this method.
	 */
	public void onRequestCreditCardPaymentError(ErrorStatus error) {
		if (error.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {
			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			ReinforcementPaymentDoneFragmentTablet cardAccountPaymentDoneFragment = new ReinforcementPaymentDoneFragmentTablet(
					cardAccountName, cardAccountNumber, cardName, cardNumber,
					error.getErrorResponse(),
					amount, accountCurrency);
			transaction.replace(R.id.content_frame_card_operations,
					cardAccountPaymentDoneFragment,
					ReinforcementPaymentDoneFragmentTablet.class.getName());
			transaction.commit();
		} else if (error.getErrorCode() == ErrorHandler.BUSINESS_ERROR) {
			getFragmentManager().popBackStack();
		}

	}

	/**
	 * A non-null response without a type counts as success and replaces this screen in the card
	 * operations frame with the done fragment; a null or typed response is turned into an
	 * ErrorStatus by ErrorHandler and passed to the error method.
	 */
	public void onRequestCreditCardPaymentComplete(
			ResponseCreditCardPayment response) {
		if (response != null && response.getType() == null) {

			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			ReinforcementPaymentDoneFragmentTablet cardAccountPaymentDoneFragment = new ReinforcementPaymentDoneFragmentTablet(
					cardAccountName, cardAccountNumber, cardName, cardNumber,
					response, amount, accountCurrency);
			transaction.replace(R.id.content_frame_card_operations,
					cardAccountPaymentDoneFragment,
					CardAccountPaymentConfirmationFragmentTablet.class.getName());
			transaction.commit();

		} else
			onRequestCreditCardPaymentError(ErrorHandler
					.handlePrivateError(response,activity));

	}

	/**
	 * Home closes the whole activity, not just this step.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			activity.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Re-enables the menu's transfer buttons, pairing with the disable calls in onCreateView and
	 * onResume.
	 */
	@Override
	public void onStop() {
		cardOperationsMenuFragmentTablet.enableTransferButtons();
		super.onStop();
	}

	/**
	 * shouldStop is called only when the manager was started, matching the start in onCreate.
	 */
	@Override
	public void onDestroy() {
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onDestroy();
	}

	/**
	 * Used both for new execution requests and for the listener reattached in onCreate; progress
	 * updates drive the shared loading handler for this fragment.
	 */
	private final class CreditCardPaymentExecutionRequestListener implements
			RequestProgressListener, RequestListener<ResponseCreditCardPayment> {

		@Override
		public void onRequestSuccess(ResponseCreditCardPayment arg0) {
			onRequestCreditCardPaymentComplete(arg0);
		}

		@Override
		public void onRequestFailure(SpiceException arg0) {
			onRequestCreditCardPaymentError(ErrorHandler.handlePrivateError(null,
					ReinforcementPaymentConfirmationFragmentTablet.this, arg0));

		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress,
					ReinforcementPaymentConfirmationFragmentTablet.this);

		}

	}

	/**
	 * Handles the token check: failures and typed responses go through the payment error path, so
	 * a BUSINESS_ERROR there pops the back stack.
	 */
	private final class OperAuthRequestListener implements
			RequestProgressListener, RequestListener<ResponseOperAuth> {

		@Override
		public void onRequestSuccess(ResponseOperAuth arg0) {
			// An auth response without an error type clears isOperAuth, so the next confirm click
			// goes straight to payment execution. If reqCred also asks for a PIN, the token layout
			// is swapped for the PIN pad and execution waits for that click. The PIN layout is
			// looked up through the activity, not rootLayout.
			if (arg0 != null && arg0.getType() == null) {
				isOperAuth = false;
				operAuthDone = true;
				if (responseTransfer != null
						&& responseTransfer.getReqCred() != null
						&& responseTransfer.getReqCred().getType() != null
						&& responseTransfer.getReqCred().getType().equals("1")) {
					smsConfirmationLayout.setVisibility(View.GONE);
					// The found button is rebound through initButtonConfirmEvent, and with
					// isOperAuth now false its click runs execution with the PinMenu just created.
					LinearLayout pinConfirmationLayout = (LinearLayout) activity
							.findViewById(R.id.pin_confirmation_layout);
					pinConfirmationLayout.setVisibility(View.VISIBLE);

					pinMenu = new PinMenu(activity);
					pinMenu.formatMenu(responseTransfer.getReqCred().getVal());

					Button buttonConfirm = (Button) pinConfirmationLayout
							.findViewById(R.id.buttonConfirm);
					initButtonConfirmEvent(buttonConfirm);
					return;
				} else
					getCreditCardPayment(responseTransfer);
				return;
			}
			// A null or typed auth response is converted by ErrorHandler and handled like a
			// payment error.
			onRequestCreditCardPaymentError(ErrorHandler.handlePrivateError(arg0,
					ReinforcementPaymentConfirmationFragmentTablet.this));
		}

		@Override
		public void onRequestFailure(SpiceException arg0) {
			onRequestCreditCardPaymentError(ErrorHandler.handlePrivateError(null,
					ReinforcementPaymentConfirmationFragmentTablet.this, arg0));

		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress,
					ReinforcementPaymentConfirmationFragmentTablet.this);

		}

	}

	/**
	 * Handles new-token requests; on success responseTransfer and the token form are left as they
	 * are, so the user types the new token into the same field.
	 */
	private final class NewSmsTokenRequestListener implements
			RequestProgressListener, RequestListener<ResponseCreditCardPayment> {

		@Override
		public void onRequestSuccess(ResponseCreditCardPayment arg0) {
			// A typed response is an error and takes the payment error path, so BUSINESS_ERROR
			// also leaves this screen.
			if (arg0 != null && arg0.getType() != null) {
				onRequestCreditCardPaymentError(ErrorHandler.handlePrivateError(arg0,
						ReinforcementPaymentConfirmationFragmentTablet.this));
				return;
			}
			CustomDialogFragment customDialog = new CustomDialogFragment(
					getResources().getString(R.string.success), getResources()
							.getString(R.string.rsa_new_sms_sent));
			// While the app is in the background the success dialog is queued with
			// ErrorHandler.addToPendingDialogs instead of being shown now.
			if (!ApplicationClass.isBackground)
				customDialog.show(getParentFragmentManager(), "success");
			else {
				ErrorHandler.addToPendingDialogs(customDialog);
			}

		}

		/**
		 * A transport failure of the new-token request is handled like a failed payment.
		 */
		@Override
		public void onRequestFailure(SpiceException arg0) {
			onRequestCreditCardPaymentError(ErrorHandler.handlePrivateError(null,
					ReinforcementPaymentConfirmationFragmentTablet.this, arg0));

		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress,
					ReinforcementPaymentConfirmationFragmentTablet.this);

		}

	}
}
