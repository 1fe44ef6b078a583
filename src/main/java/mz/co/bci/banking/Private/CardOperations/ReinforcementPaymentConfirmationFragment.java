/*
 * Confirmation screen for a card-account reinforcement payment: it reads the prepared payment
 * request and the simulation response from the launching intent, shows a summary, and then asks
 * for whatever credential that response demands. A second credential of type "3" or "4" calls for
 * a typed token, checked at the operation-auth endpoint. A first credential of type "1" calls for
 * a PIN pad, and with neither a single confirm button is shown. The flags isOperAuth and
 * operAuthDone carry the token step across clicks and resumes, and after a successful token check
 * the PIN pad may follow before the payment request goes to the execution endpoint. Its answer
 * leads to the done screen, or to the error handler, whose unknown-result and business-error codes
 * open the done screen or close this one.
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

public class ReinforcementPaymentConfirmationFragment extends SessionActivity
{
	protected String tag = "ReinforcementPaymentConfirmationFragment";
	private RequestCreditCardPayment requestTransfer;
	private ResponseCreditCardPayment responseTransfer;
	private PinMenu pinMenu;
	private LinearLayout smsConfirmationLayout;
	/**
	 * True while a typed token must be verified before the payment may run; the confirm click
	 * checks it to choose between token auth and payment execution.
	 */
	private boolean isOperAuth = false;
	/**
	 * Set once the token check succeeds, so a later onResume does not bring the token layout back.
	 */
	private boolean operAuthDone = false;
	private EditText smsTokenEt;
	private Button newSmsTokenBtn;
	private Button newEmailTokenBtn;
	private String cardAccountName;
	private String cardAccountNumber;
	private String cardName;
	private String cardNumber;
	private String amount;
	private String amountPayed;
	private String accountCurrency;
	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(tag, "TransfersSameBankFragment onCreate");
		// The manager is started before the listener is attached, so a payment execution still
		// pending from an earlier instance of this screen can report to a fresh
		// CreditCardPaymentExecutionRequestListener.
		spiceManager.start(this);
		spiceManager.addListenerIfPending(ResponseCreditCardPayment.class, null, new CreditCardPaymentExecutionRequestListener());
		setContentView(R.layout.reinforcement_payment_confirmation_fragment_layout);
	}

	@Override
	protected void onResume()
	{
		Log.d(tag, "TransfersSameBankFragment onResume");
		super.onResume();
		// All layout state is rebuilt on each resume from the intent extras, including the choice
		// of confirmation path below.
		ActionBarTitle.setToolBarTitle(ReinforcementPaymentConfirmationFragment.this,
			getResources().getString(R.string.card_operations_title),  getResources().getString(R.string.card_operations_menu_reinforcement_payment_option));
		showActionBarItens(R.drawable.bci_logo_selector, null, true);
		smsConfirmationLayout = (LinearLayout) findViewById(R.id.sms_confirmation_layout);
		formatTopMenu();
		Intent intent = getIntent();
		ResponseCardAccountLastExtractDetail cardAccountLastExtractDetail = (ResponseCardAccountLastExtractDetail) intent
				.getSerializableExtra(ActivitiesWorkFlow.CARD_ACCOUNT_DETAILS_TAG);
		cardAccountName = intent.getStringExtra(ActivitiesWorkFlow.CARD_ACCOUNT_NAME_TAG);
		cardAccountNumber = intent.getStringExtra(ActivitiesWorkFlow.CARD_ACCOUNT_NUMBER_TAG);
		cardNumber = intent.getStringExtra(ActivitiesWorkFlow.CARD_NUMBER_TAG);
		cardName = intent.getStringExtra(ActivitiesWorkFlow.CARD_NAME_TAG);
		amount = intent.getStringExtra(ActivitiesWorkFlow.CARD_ACCOUNT_AMOUNT_TAG);
		amountPayed = intent.getStringExtra(ActivitiesWorkFlow.LAST_PAYMENT_TAG);
		accountCurrency = intent.getStringExtra(ActivitiesWorkFlow.CARD_ACCOUNT_CURRENCY_TAG);
		// This request object is shared: getCreditCardPayment and getNewOTP both set its operation
		// id and filled credential before posting it.
		requestTransfer=(RequestCreditCardPayment)getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
		responseTransfer=(ResponseCreditCardPayment)getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);
		// Runs after the extras are read because formatBody reads the amountPayed field as well as
		// its arguments.
		formatBody(cardAccountName, cardAccountNumber, cardAccountLastExtractDetail, amount, accountCurrency);
		// Token path: only when auth is not yet done and the second credential's type is "3" or
		// "4"; any other response falls through to the PIN check or the plain button.
		if (!operAuthDone && responseTransfer != null && responseTransfer.getReqCred2() != null && responseTransfer.getReqCred2().getType() != null &&
				(responseTransfer.getReqCred2().getType().equals("3") || responseTransfer.getReqCred2().getType().equals("4")))
		{
			isOperAuth = true;
			// Must run before the button is bound, since it finds the token field that the click
			// handler reads.
			formatReqCred2();
			if (smsConfirmationLayout != null)
			{
				Button button = (Button) smsConfirmationLayout.findViewById(R.id.confirmButton);
				initButtonConfirmEvent(button);
			}
			// Type "4" hides the container holding the new-token buttons, so no fresh token can be
			// requested from this screen.
			if (responseTransfer.getReqCred2().getType().equals("4"))
			{
				LinearLayout sms_container = (LinearLayout) findViewById(R.id.new_sms_container);
				sms_container.setVisibility(View.GONE);
			}
		}
		else if (responseTransfer != null && responseTransfer.getReqCred() != null
				&& responseTransfer.getReqCred().getType() != null
				&& responseTransfer.getReqCred().getType().equals("1"))
		{
			LinearLayout pinConfirmationLayout = (LinearLayout) findViewById(R.id.pin_confirmation_layout);
			pinConfirmationLayout.setVisibility(View.VISIBLE);
			pinMenu = new PinMenu(this);
			pinMenu.formatMenu(responseTransfer.getReqCred().getVal());
			Button button = (Button) pinConfirmationLayout.findViewById(R.id.buttonConfirm);
			initButtonConfirmEvent(button);
		}
		else
		{
			Button button = (Button) findViewById(R.id.singleButtonConfirm);
			button.setVisibility(View.VISIBLE);
			initButtonConfirmEvent(button);
		}
	}

	/**
	 * Binds the shared confirm action; the same handler serves the token, PIN and single buttons,
	 * and its branch is chosen at click time from isOperAuth.
	 */
	private void initButtonConfirmEvent(Button button)
	{
		button.setOnClickListener(v ->
		{
			if (!isOperAuth)
			{
				getCreditCardPayment(responseTransfer);
			}
			else
			{
				// An empty or missing token field shows an error dialog and sends nothing.
				if (smsTokenEt != null && !smsTokenEt.getText().toString().isEmpty())
				{
					getOperAuth();
				}
				else
				{
					CustomDialogFragment dialog = new CustomDialogFragment(getResources().getString(R.string.error),
							getResources().getString(R.string.rsa_error_empty_token));
					dialog.show(getSupportFragmentManager(), "error");
				}
			}
		});
	}

	/**
	 * Posts the operation id from the simulation response and the typed token to the auth
	 * endpoint; OperAuthRequestListener then moves on to the PIN pad or the payment.
	 */
	private void getOperAuth()
	{
		if (responseTransfer != null)
		{
			FilledCredential fc = null;
			// The credential key and type come from the second credential, while the value is the
			// typed token. If the second credential or its type is missing, the request goes out
			// with a null credential.
			if ((responseTransfer.getReqCred2() != null) && (responseTransfer.getReqCred2().getType() != null && smsTokenEt != null))
			{
				String type = responseTransfer.getReqCred2().getType();
				String key = responseTransfer.getReqCred2().getKey();
				String val = smsTokenEt.getText().toString();
				fc = new FilledCredential(type, key, val);
			}
			Class<ResponseOperAuth> clazz = ResponseOperAuth.class;
			RequestOperAuth requestOperAuth = new RequestOperAuth(responseTransfer.getOprId(), fc);

			BasePostSpiceRequest<ResponseOperAuth> request =
					new BasePostSpiceRequest<ResponseOperAuth>(clazz, requestOperAuth, getSupportFragmentManager(), "json/priv/rsa/oper/auth");
			// With a null retry policy RoboSpice does not resend the POST when it fails.
			request.setRetryPolicy(null);
			spiceManager.execute(request, new OperAuthRequestListener());
		}
		else
		{
			getCreditCardPayment(responseTransfer);
		}
	}

	/**
	 * Builds the filled credential from the first credential's type and key, with the PIN pad's
	 * value or null when no pad was shown, writes it and the operation id onto the stored request,
	 * and posts it to the execution endpoint. This replaces any credential that getNewOTP placed
	 * on the same request object.
	 */
	private void getCreditCardPayment(ResponseCreditCardPayment responseCreditCardPayment)
	{
		if (responseCreditCardPayment != null)
		{
			FilledCredential fc = null;
			// The credential is sent only when the first credential has both a type and a key;
			// otherwise the request carries a null credential.
			if ((responseCreditCardPayment.getReqCred() != null) && (responseCreditCardPayment.getReqCred().getType() != null
					&& responseCreditCardPayment.getReqCred().getKey() != null))
			{
				String type = responseCreditCardPayment.getReqCred().getType();
				String key = responseCreditCardPayment.getReqCred().getKey();
				String val = pinMenu != null ? pinMenu.getPin() : null;
				fc = new FilledCredential(type, key, val);
			}
			requestTransfer.setOprId(responseCreditCardPayment.getOprId());
			requestTransfer.setFilledCred(fc);
			BasePostSpiceRequest<ResponseCreditCardPayment> request = new BasePostSpiceRequest<ResponseCreditCardPayment>(
					ResponseCreditCardPayment.class, requestTransfer, getSupportFragmentManager(), "json/priv/payment/cardr/exec");
			request.setRetryPolicy(null);
			spiceManager.execute(request, new CreditCardPaymentExecutionRequestListener());
		}
	}

	/**
	 * Shows the token layout and looks up its field and new-token buttons, which initOTPComponent
	 * then wires.
	 */
	private void formatReqCred2()
	{
		smsConfirmationLayout.setVisibility(View.VISIBLE);
		smsTokenEt = (EditText) smsConfirmationLayout.findViewById(R.id.sms_token_et);
		newSmsTokenBtn = (Button) smsConfirmationLayout.findViewById(R.id.new_sms_token_btn);
		newEmailTokenBtn = (Button) smsConfirmationLayout.findViewById(R.id.new_email_token_btn);
		initOTPComponent();
	}

	/**
	 * Decides which new-token buttons appear. A default method shows its own button and hides the
	 * other; any method found in the stored list is then shown again, so the list can only add
	 * buttons. For example, default email with SMS in the list shows both. With no default, only
	 * the SMS button is made visible and the email button keeps its layout state.
	 */
	private void initOTPComponent()
	{
		List<AuthenticationMethod> methods = PersistentData.getSingleton().getAuthenticationMethods();
		AuthenticationMethod defaultMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
		final AuthenticationMethod SMS = AuthenticationMethod.getSMSInstance();
		final AuthenticationMethod EMAIL = AuthenticationMethod.getEmailInstance();
		newSmsTokenBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getNewOTP(SMS);
			}
		});

		newEmailTokenBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				getNewOTP(EMAIL);
			}
		});
		if (defaultMethod != null)
		{
			if (SMS.getType() == defaultMethod.getType())
			{
				newSmsTokenBtn.setVisibility(View.VISIBLE);
				newEmailTokenBtn.setVisibility(View.GONE);
			}

			if (EMAIL.getType() == defaultMethod.getType())
			{
				newEmailTokenBtn.setVisibility(View.VISIBLE);
				newSmsTokenBtn.setVisibility(View.GONE);
			}
			if (methods != null && hasMethod(SMS.getType(), methods))
			{
				newSmsTokenBtn.setVisibility(View.VISIBLE);
			}

			if (methods != null && hasMethod(EMAIL.getType(), methods))
			{
				newEmailTokenBtn.setVisibility(View.VISIBLE);
			}

		}
		else
		{
			newSmsTokenBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Linear scan comparing type codes; an empty list gives false.
	 */
	private boolean hasMethod(int type, List<AuthenticationMethod> list)
	{
		for (AuthenticationMethod method : list)
		{
			if (method.getType() == type)
				return true;
		}
		return false;
	}

	/**
	 * Re-sends the stored request to the simulation endpoint to obtain a fresh token. The method
	 * type, as a string such as "1" for type 1, replaces the credential type (a missing credential
	 * is created).
	 */
	private void getNewOTP(AuthenticationMethod method)
	{
		if (requestTransfer != null)
		{
			// Carries over the operation id from the simulation response before the request is
			// reposted.
			requestTransfer.setOprId(responseTransfer.getOprId());
			if (requestTransfer.getFilledCred() == null)
			{
				requestTransfer.setFilledCred(new FilledCredential(String.valueOf(method.getType())));
			}
			else
			{
				requestTransfer.getFilledCred().setType(String.valueOf(method.getType()));
			}
			BasePostSpiceRequest<ResponseCreditCardPayment> request = new BasePostSpiceRequest<ResponseCreditCardPayment>(
					ResponseCreditCardPayment.class, requestTransfer, getSupportFragmentManager(), "json/priv/payment/cardr/simul");
			request.setRetryPolicy(null);
			// Either method's success ends in the same "new SMS sent" dialog.
			spiceManager.execute(request, new NewSmsTokenRequestListener());
		}
	}

	/**
	 * Handles the answer to a new-token request; a non-null type on the result marks an error
	 * answer, which goes to the error handler instead of the success dialog.
	 */
	private final class NewSmsTokenRequestListener implements RequestProgressListener,
			RequestListener<ResponseCreditCardPayment>
	{
		public NewSmsTokenRequestListener()
		{
			super();
		}

		@Override
		public void onRequestSuccess(ResponseCreditCardPayment result)
		{
			if (result != null && result.getType() != null)
			{
				onRequestCreditCardPaymentError(ErrorHandler.handlePrivateError(result, ReinforcementPaymentConfirmationFragment.this));
				return;
			}
			CustomDialogFragment dialog = new CustomDialogFragment(getResources().getString(R.string.success),
					getResources().getString(R.string.rsa_new_sms_sent));
			// While the app is in the background the dialog is queued in the error handler's
			// pending list instead of shown.
			if (!ApplicationClass.isBackground)
			{
				dialog.show(getSupportFragmentManager(), "success");
			}
			else
			{
				ErrorHandler.addToPendingDialogs(dialog);
			}

		}

		@Override
		public void onRequestFailure(SpiceException spiceException)
		{
			onRequestCreditCardPaymentError(ErrorHandler.handlePrivateError(null, ReinforcementPaymentConfirmationFragment.this,
					spiceException));
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress)
		{
			LoadingFragmentHandler.handleProgress(progress, ReinforcementPaymentConfirmationFragment.this);
		}

	}

	private final class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth>
	{
		public OperAuthRequestListener()
		{
			super();
		}

		/**
		 * After a successful token auth, a first credential of type "1" swaps the token layout for
		 * the PIN pad and rebinds its confirm button; otherwise the payment is executed at once. A
		 * null body or an error answer goes through the error handler.
		 */
		@Override
		public void onRequestSuccess(ResponseOperAuth operAuth)
		{
			if (operAuth != null && operAuth.getType() == null)
			{
				// Clearing the flag sends the next confirm click to payment execution, not to
				// token auth again.
				isOperAuth = false;
				operAuthDone = true;
				if (responseTransfer != null && responseTransfer.getReqCred() != null
						&& responseTransfer.getReqCred().getType() != null
						&& responseTransfer.getReqCred().getType().equals("1"))
				{
					// The token layout is swapped for the PIN pad, and the pad's confirm button
					// gets the shared handler, which now runs the payment because isOperAuth is
					// false.
					smsConfirmationLayout.setVisibility(View.GONE);
					LinearLayout pinConfirmationLayout = (LinearLayout) findViewById(R.id.pin_confirmation_layout);
					pinConfirmationLayout.setVisibility(View.VISIBLE);
					pinMenu = new PinMenu(ReinforcementPaymentConfirmationFragment.this);
					pinMenu.formatMenu(responseTransfer.getReqCred().getVal());
					Button button = (Button) pinConfirmationLayout.findViewById(R.id.buttonConfirm);
					initButtonConfirmEvent(button);
				}
				else
				{
					getCreditCardPayment(responseTransfer);
				}
			}
			else
			{
				onRequestCreditCardPaymentError(ErrorHandler.handlePrivateError(operAuth, ReinforcementPaymentConfirmationFragment.this));
			}
		}

		@Override
		public void onRequestFailure(SpiceException spiceException)
		{
			onRequestCreditCardPaymentError(ErrorHandler.handlePrivateError(null, ReinforcementPaymentConfirmationFragment.this,
					spiceException));
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress)
		{
			LoadingFragmentHandler.handleProgress(progress, ReinforcementPaymentConfirmationFragment.this);

		}

	}

	/**
	 * Receives execution answers both from getCreditCardPayment and from a pending request
	 * reattached in onCreate.
	 */
	private final class CreditCardPaymentExecutionRequestListener implements RequestProgressListener,
			RequestListener<ResponseCreditCardPayment>
	{
		public CreditCardPaymentExecutionRequestListener()
		{
			super();
		}

		@Override
		public void onRequestSuccess(ResponseCreditCardPayment result)
		{
			onRequestCreditCardPaymentComplete(result);
		}

		@Override
		public void onRequestFailure(SpiceException spiceException)
		{
			// The entered PIN is wiped on a transport failure so it must be typed again.
			if (pinMenu != null)
				pinMenu.clearPin();
			onRequestCreditCardPaymentError(ErrorHandler.handlePrivateError(null, ReinforcementPaymentConfirmationFragment.this,
					spiceException));
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress)
		{
			LoadingFragmentHandler.handleProgress(progress, ReinforcementPaymentConfirmationFragment.this);
		}

	}

	/**
	 * Routes an error status by code: an unknown result opens the done screen with the error
	 * response as its details, since the payment may have gone through; a business error closes
	 * this screen; any other code leaves the screen as it is.
	 */
	public void onRequestCreditCardPaymentError(ErrorStatus errorStatus)
	{
		if (errorStatus.getErrorCode() == ErrorHandler.UNKNOWN_RESULT)
		{
			Intent intent = new Intent(this, ReinforcementPaymentDoneFragment.class);
			intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_NAME_TAG, cardAccountName);
			intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_NUMBER_TAG, cardAccountNumber);
			intent.putExtra(ActivitiesWorkFlow.CARD_NAME_TAG, cardName);
			intent.putExtra(ActivitiesWorkFlow.CARD_NUMBER_TAG, cardNumber);
			intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_DETAILS_TAG, errorStatus.getErrorResponse());
			intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_AMOUNT_TAG, amount);
			intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_CURRENCY_TAG, accountCurrency);
			startActivity(intent);
		}
		else if (errorStatus.getErrorCode() == ErrorHandler.BUSINESS_ERROR)
		{
			finish();
		}
	}

	/**
	 * The parameters share names with the fields, so these values come from the caller, while
	 * amountPayed is read from the field. The extract detail must be non-null, and its balance,
	 * its minimum payment and the amount must each give a string that BigDecimal can parse.
	 */
	private void formatBody(String cardAccountName, String cardAccountNumber, ResponseCardAccountLastExtractDetail result, String amount,
			String accountCurrency)
	{
		String extractDate = FormatterClass.formatDateToDisplay(result.getExtractDate());
		String nextPaymentDate = FormatterClass.formatDateToDisplay(result.getLimitDate());
		String extractBalance = result.getBalance().toString();
		// String.valueOf turns the minimum payment into text so it can be parsed into a BigDecimal
		// like the other amounts.
		String minPayment = String.valueOf(result.getMinPayment());

		TextView textViewCardAccountNumberValue = (TextView) findViewById(R.id.textViewCardAccountNumberValue);
		TextView textViewCardAccountNameValue = (TextView) findViewById(R.id.textViewCardAccountNameValue);
		TextView textViewCardNumberValue = (TextView) findViewById(R.id.textViewCardNumberValue);
		TextView textViewCardNameValue = (TextView) findViewById(R.id.textViewCardNameValue);
		TextView textViewCardExtractDateValue = (TextView) findViewById(R.id.textViewCardExtractDateValue);
		TextView textViewCardNextPaymentDateValue = (TextView) findViewById(R.id.textViewCardNextPaymentDateValue);
		TextView textViewCardExtractBalanceValue = (TextView) findViewById(R.id.textViewCardExtractBalanceValue);
		TextView textViewCardExtractBalanceCurrency = (TextView) findViewById(R.id.textViewCardExtractBalanceCurrency);
		TextView textViewCardMinPaymentValue = (TextView) findViewById(R.id.textViewCardMinPaymentValue);
		TextView textViewCardMinPaymentCurrency = (TextView) findViewById(R.id.textViewCardMinPaymentCurrency);
		TextView textViewCardPayedValue = (TextView) findViewById(R.id.textViewCardPayedValue);
		TextView textViewCardPayedCurrency = (TextView) findViewById(R.id.textViewCardPayedCurrency);
		TextView textViewCardPaymentValue = (TextView) findViewById(R.id.textViewCardPaymentValue);
		TextView textViewCardPaymentCurrency = (TextView) findViewById(R.id.textViewCardPaymentCurrency);

		textViewCardAccountNumberValue.setText(FormatterClass.formatNumberToGroupBy3(cardAccountNumber));
		textViewCardAccountNameValue.setText(cardAccountName);
		textViewCardNumberValue.setText(FormatterClass.formatNumberToGroupBy3(cardNumber));
		textViewCardNameValue.setText(cardName);
		textViewCardExtractDateValue.setText(extractDate);
		textViewCardNextPaymentDateValue.setText(nextPaymentDate);
		textViewCardExtractBalanceValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(extractBalance)));
		textViewCardExtractBalanceCurrency.setText(accountCurrency);
		textViewCardMinPaymentValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(minPayment)));
		textViewCardMinPaymentCurrency.setText(accountCurrency);
		// The last payment is shown as the raw extra, without the number formatting applied to the
		// other amounts.
		textViewCardPayedValue.setText(amountPayed);
		textViewCardPayedCurrency.setText(accountCurrency);
		textViewCardPaymentValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal((amount))));
		textViewCardPaymentCurrency.setText(accountCurrency);
	}

	/**
	 * Marks the second of three step indicators as current by giving it the rounded background and
	 * white text, and greys out the other two.
	 */
	private void formatTopMenu()
	{
		TextView firstIndicator = (TextView) findViewById(R.id.firstIndicator);
		firstIndicator.setBackgroundDrawable(null);
		firstIndicator.setTextColor(getResources().getColor(R.color.gray_color));
		TextView secondIndicator = (TextView) findViewById(R.id.secondIndicator);
		secondIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
		secondIndicator.setTextColor(getResources().getColor(R.color.white));
		TextView thirdIndicator = (TextView) findViewById(R.id.thirdIndicator);
		thirdIndicator.setBackgroundDrawable(null);
		thirdIndicator.setTextColor(getResources().getColor(R.color.gray_color));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The toolbar's home button closes this screen without sending anything.
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDestroy()
	{
		if (spiceManager.isStarted())
		{
			// Stops the manager started in onCreate.
			spiceManager.shouldStop();
		}
		super.onDestroy();
	}

	/**
	 * A non-null result with no type counts as success and opens the done screen with the result
	 * as its details. A null result or one carrying a type clears the PIN and goes through the
	 * private error handler.
	 */
	public void onRequestCreditCardPaymentComplete(ResponseCreditCardPayment result)
	{
		if (result != null && result.getType() == null)
		{
			Intent intent = new Intent(this, ReinforcementPaymentDoneFragment.class);
			intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_NAME_TAG, cardAccountName);
			intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_NUMBER_TAG, cardAccountNumber);
			intent.putExtra(ActivitiesWorkFlow.CARD_NAME_TAG, cardName);
			intent.putExtra(ActivitiesWorkFlow.CARD_NUMBER_TAG, cardNumber);
			intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_DETAILS_TAG, result);
			intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_AMOUNT_TAG, amount);
			intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_CURRENCY_TAG, accountCurrency);
			startActivity(intent);
		}
		else
		{
			if (pinMenu != null)
				pinMenu.clearPin();
			onRequestCreditCardPaymentError(ErrorHandler.handlePrivateError(result, this));
		}
	}
}
