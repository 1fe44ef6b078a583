/*
 * Runs the cash-advance screen for a credit card, driven by a chain of RoboSpice POST requests
 * whose listeners call back into the activity. On create it asks for the customer's card list, and
 * the response fills a spinner. Picking a card stores that card's fields and requests its account
 * detail, which fills the limit and available-credit labels. Confirm validates the form and posts
 * a simulation, and a successful simulation opens the confirmation screen. State is shared only
 * through fields set along the way, so the order list, then selection, then detail, then confirm
 * decides which values the confirmation intent carries.
 */
package mz.co.bci.banking.Private.CardOperations;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.ArrayList;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.CreditCardsSpinnerAdapter;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.ServiceInfoData;
import mz.co.bci.jsonparser.RequestObjects.RequestCardAccountDetail;
import mz.co.bci.jsonparser.RequestObjects.RequestCashAdvance;
import mz.co.bci.jsonparser.RequestObjects.RequestCreditCardsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseCardAccountDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseCashAdvance;
import mz.co.bci.jsonparser.Responseobjs.ResponseCreditCardsList;
import mz.co.bci.jsonparser.Responseobjs.ResponsePriceList;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.DownloadPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.spiceRequests.PriceListRequestListener;
import mz.co.bci.utils.EditTextFormatterListener;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.utils.FormatterClass;

public class CashAdvanceFragment extends SessionActivity {

	protected String tag = "CashAdvanceFragment";
	/**
	 * Bound to the in-memory spice service; it is started in onCreate before any request runs and
	 * stopped in onDestroy, and every request and price-list download on this screen goes through
	 * it.
	 */
	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

	private Spinner spinnerCardhooser;
	/**
	 * Wraps the amount field; validateFields reads its formatted text, not the raw EditText
	 * content.
	 */
	private EditTextFormatterListener etTransferAmountListener;
	private CheckBox checkBox;
	/**
	 * Kept as a field so the exact simulation request can be forwarded to the confirmation screen
	 * once the simulation succeeds.
	 */
	private RequestCashAdvance request;

	/**
	 * Holds the amount last read by validateFields, which getCashAdvanceSimulation then puts into
	 * the request.
	 */
	private String transferAmount;
	/**
	 * Set from the selected card's base currency; formatBody shows it next to each amount and the
	 * confirmation intent carries it.
	 */
	private String accountCur;
	/**
	 * These three hold the display-formatted strings from the last account-detail response, and
	 * they are passed to the confirmation screen unchanged.
	 */
	private String creditLimit;
	private String creditAvailable;
	private String creditAvailableSig;
	/**
	 * Component code of the selected card, checked in validateFields against the
	 * forbidden-component list.
	 */
	private String creditCardComponent;

	/**
	 * Set from the account-detail response before formatBody runs, because formatBody displays it.
	 */
	private String cardAccountNumber;
	private String cardNum;
	private String cardName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(tag, "ServicePaymentsFragment onCreate");
		setContentView(R.layout.cash_advance_fragment_layout);

		// Must run before addListenerIfPending and any execute call, since the manager only
		// dispatches requests while started.
		spiceManager.start(CashAdvanceFragment.this);

		// Registers a listener for each of the three response types in case a matching request is
		// still pending, so its result still reaches this activity.
		spiceManager.addListenerIfPending(ResponseCreditCardsList.class, null,
				new CreditCardsListRequestListener());
		spiceManager.addListenerIfPending(ResponseCardAccountDetail.class, null,
				new CardAccountDetailRequestListener());
		spiceManager.addListenerIfPending(ResponseCashAdvance.class, null,
				new CashAdvanceSimulationRequestListener());

		// Starts the chain with an empty inquiry string; the card-list response is what later
		// builds the spinner.
		getCreditCardsList("");

		formatPriceList();

		// Sets a Title to the Action Bar.
		ActionBarTitle.setToolBarTitle(this,
				getResources().getString(R.string.card_operations_title),
				getResources().getString(R.string.card_operations_menu_cash_advance));

		// Shows the App Logo in the Action Bar.
		showActionBarItens(R.drawable.bci_logo_selector, null, true);

		// formatCardChooser uses this spinner, and it is reached only from the card-list response,
		// so the view must be looked up before that response is handled.
		spinnerCardhooser = (Spinner) findViewById(R.id.spinnerCardhooser);

		EditText etTransferAmount = (EditText) findViewById(R.id.cashAdvanceTransferValue);
		etTransferAmountListener = new EditTextFormatterListener(
				etTransferAmount, 1);
		etTransferAmountListener.startListener();

		checkBox = (CheckBox) findViewById(R.id.checkboxAgreement);

		Button btnConfirm = (Button) findViewById(R.id.buttonConfirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getCashAdvanceSimulation();
			}
		});

		// Shows any messages queued under the transfer step-one tag.
		ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP1_TAG,
				CashAdvanceFragment.this);

	}

	@Override
	public void onResume() {
		Log.d(tag, "CashAdvanceFragment onResume");
		super.onResume();

	}

	/**
	 * Makes the first Service Call to get a List of Credit Cards.
	 */
	private void getCreditCardsList(String inquiry) {
		RequestCreditCardsList requestObject = new RequestCreditCardsList(
				inquiry);
		
		BasePostSpiceRequest<ResponseCreditCardsList> request = new BasePostSpiceRequest<ResponseCreditCardsList>(
				ResponseCreditCardsList.class, requestObject,
				getSupportFragmentManager(),
				"json/priv/cust/ccardl");

		// Clears the shared static flag on the loading handler before each request from this
		// screen.
		LoadingFragmentHandler.keepLoadingAlive = false;
		// Without a retry policy a failed call is not repeated and goes straight to the listener's
		// onRequestFailure.
		request.setRetryPolicy(null);
		spiceManager.execute(request,
				new CreditCardsListRequestListener());
	}

	public void onRequestCreditCardsListComplete(final ResponseCreditCardsList response) {

		// A null type marks success. A successful non-empty list builds the chooser; a successful
		// empty list shows the no-card-detail empty view; a null response or any set type shows
		// the no-cards view and hands the response to the error handler.
		if (response != null && response.getType() == null) {
			if (response.getCardLst() != null
					&& !response.getCardLst().isEmpty()) {
				formatCardChooser(response);
			} else {
				EmptyViewHelper
						.inflateActivityFullScreenEmptyView(
								this,
								getResources()
										.getString(
												R.string.no_credit_cards_detail),
								getResources()
										.getString(
												R.string.card_operations_title),
										getResources()
										.getString(
												R.string.card_operations_menu_cash_advance));
			}
		} else {
			EmptyViewHelper.inflateActivityFullScreenEmptyView(this,
					getResources().getString(R.string.no_credit_cards),
					getResources()
							.getString(R.string.card_operations_title),
							getResources()
							.getString(R.string.card_operations_menu_cash_advance));
			ErrorHandler.handlePrivateError(response, CashAdvanceFragment.this);
		}
	}

	/**
	 * Makes a Service Call to get the Detail of the Selected Credit Card.
	 */
	private void getCardAccountDetail(String inquiry) {

		RequestCardAccountDetail requestObject = new RequestCardAccountDetail(
				inquiry);
		BasePostSpiceRequest<ResponseCardAccountDetail> request = new BasePostSpiceRequest<ResponseCardAccountDetail>(
				ResponseCardAccountDetail.class, requestObject,
				getSupportFragmentManager(),
				"json/priv/cust/caaccd");

		LoadingFragmentHandler.keepLoadingAlive = false;
		request.setRetryPolicy(null);
		spiceManager.execute(request,
				new CardAccountDetailRequestListener());
	}

	/**
	 * Called for each spinner selection through the detail listener, so the labels always reflect
	 * the most recently answered detail request.
	 */
	public void onRequestCardAccountDetailComplete(
			ResponseCardAccountDetail response) {

		if (response != null && response.getType() == null) {
			// Assigned before formatBody because formatBody formats this number into the
			// credit-account label.
			cardAccountNumber = response.getCurrAccNum();
			formatBody(response);
		} else {
			EmptyViewHelper.inflateActivityFullScreenEmptyView(this,
					getResources().getString(R.string.no_credit_cards),
					getResources()
							.getString(R.string.card_operations_title),
							getResources()
							.getString(R.string.card_operations_menu_cash_advance));
			ErrorHandler.handlePrivateError(response, CashAdvanceFragment.this);
		}
	}

	/**
	 * Configures the bottom price-list row; tapping it downloads the pricing PDF from the
	 * configured URL and hands the result to the shared price-list listener.
	 */
	private void formatPriceList() {
		LinearLayout priceList = (LinearLayout) findViewById(R.id.priceListLayout);
		((ImageView) priceList.findViewById(R.id.bottomMenuImage))
				.setImageResource(R.drawable.ic_pdf);
		((TextView) priceList.findViewById(R.id.bottomMenuText))
				.setText(getResources().getString(
						R.string.transfers_consult_price_list));

		priceList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DownloadPdfSpiceRequest<ResponsePriceList> request = new DownloadPdfSpiceRequest<ResponsePriceList>(
						ResponsePriceList.class, getSupportFragmentManager(),
						ServiceInfoData.getPriceListUrl(),
						"BCI_pricing.pdf",
						getApplicationContext());

				request.setRetryPolicy(null);
				spiceManager.execute(request, new PriceListRequestListener(
						CashAdvanceFragment.this));
			}
		});
	}

	/**
	 * Stores the formatted limit, available balance and sign in fields, then writes them and the
	 * currency set at selection time into the labels.
	 */
	private void formatBody(ResponseCardAccountDetail response) {

		creditLimit = FormatterClass.formatNumberToDisplay(response
				.getCreditLimit());
		creditAvailable = FormatterClass
				.formatNumberToDisplay(response.getAvailBalance());
		creditAvailableSig = response.getAvailBalanceSig();

		((TextView) findViewById(R.id.cashAdvanceValueCurrency))
				.setText(accountCur);

		((TextView) findViewById(R.id.cashAdvanceLimitValue))
				.setText(creditLimit);
		((TextView) findViewById(R.id.cashAdvanceLimitCurrency))
				.setText(accountCur);

		((TextView) findViewById(R.id.cashAdvanceAvailableCreditValue))
				.setText(creditAvailableSig.concat(creditAvailable));
		((TextView) findViewById(R.id.cashAdvanceAvailableCreditCurrency))
				.setText(accountCur);

		((TextView) findViewById(R.id.tranfer_credit_account)).setText(FormatterClass.formatNumberToGroupBy3(cardAccountNumber));
	}

	/**
	 * Validates the Fields Data so that all of them are filled and valid in
	 * order to complete the simulation Service Call.
	 * 
	 * @return True in case the fields are valid. Otherwise returns False.
	 */
	private boolean validateFields() {

		// Refreshes the field from the formatter, so each confirm uses the amount as currently
		// typed.
		transferAmount = etTransferAmountListener.getFormattedText();

		ArrayList<String> errorList = new ArrayList<String>();

		// Rejects null, empty, and non-positive amounts; for example "0" or "-5" add the
		// invalid-amount error.
		if (transferAmount == null || transferAmount.equalsIgnoreCase("")
				|| Double.parseDouble(transferAmount) <= 0) {
			errorList.add(getResources().getString(
					R.string.error_invalid_amount));
		}

		if (!checkBox.isChecked()) {
			errorList.add(getResources().getString(R.string.error_agreement));
		}
		// Blocks cards whose component code appears in the forbidden list held by the service info
		// data.
		if (ServiceInfoData.getForbiddenComponent().contains(creditCardComponent)) {
		errorList.add(getResources().getString(
				R.string.card_operations_menu_cash_advance_forbidden_component));
		}

		// Returning false here stops getCashAdvanceSimulation from building or sending any
		// request.
		if (!errorList.isEmpty()) {
			DynamicErrorDialogFragment errorDialog = new DynamicErrorDialogFragment(
					getResources().getString(R.string.error), errorList, this);
			errorDialog.show();
			return false;
		}
		return true;
	}

	/**
	 * Generates a Spinner to List all Cards of the Customer.
	 * 
	 * @param response
	 *            Response from the Service Call that contains the list of
	 *            Credit Cards;
	 */
	private void formatCardChooser(final ResponseCreditCardsList response) {

		if (response != null) {
			// Walks the list backwards so removing an entry does not shift the indices still to be
			// visited; cards whose associated account number parses to 0 are dropped.
			for (int i = response.getCardLst().size() - 1; i >= 0; i--) {
				if (Long.valueOf(response.getCardLst().get(i)
						.getAssocCardAccNum()) == 0) {
					response.getCardLst().remove(response.getCardLst().get(i));
				}
			}
			// The adapter and the selection listener read the same filtered list, so a spinner
			// position maps to the same card in both.
			spinnerCardhooser.setAdapter(new CreditCardsSpinnerAdapter(CashAdvanceFragment.this,
					R.layout.row_spinner_account_chooser, response.getCardLst()));
			spinnerCardhooser
			.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Stores the picked card's currency, name, number and component before
					// requesting its account detail, because later steps read these fields.
					accountCur = response.getCardLst()
							.get(position).getBaseCur();
					cardName = response.getCardLst().get(position).getCardName1();
					cardNum = response.getCardLst().get(position)
							.getCardNum();
					creditCardComponent = response.getCardLst().get(position)
							.getCompCode();
					getCardAccountDetail(response.getCardLst().get(position)
							.getAssocCardAccNum());
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}

	}

	/**
	 * Gets the Information of the Fields of the Fragment in order to make the
	 * simulation Service Call.
	 */
	private void getCashAdvanceSimulation() {

		// Nothing is sent unless validation passes, and validation has just refreshed
		// transferAmount.
		if(validateFields()){
		// Overwrites the stored request on each confirm, so the confirmation screen receives the
		// one matching this simulation.
		request = new RequestCashAdvance("", null, cardNum, transferAmount);

		BasePostSpiceRequest<ResponseCashAdvance> requestObject = new BasePostSpiceRequest<ResponseCashAdvance>(
				ResponseCashAdvance.class, request, getSupportFragmentManager(),
						"json/priv/payment/chad/simul");
		requestObject.setRetryPolicy(null);
		spiceManager.execute(requestObject,
				new CashAdvanceSimulationRequestListener());
		}
	}

	public void onRequestCashAdvanceSimulationComplete(
			final ResponseCashAdvance response) {

		// Only a non-null response with no type opens the confirmation screen; anything else goes
		// to the error handler.
		if (response != null && response.getType() == null) {

			// Bundles the simulation response, the request and the card and balance fields
			// gathered earlier, so the confirmation screen can show them without new calls.
			final Intent intent = new Intent(CashAdvanceFragment.this,
					CashAdvanceConfirmationFragment.class);

			intent.putExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG,
					response);
			intent.putExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, request);
			intent.putExtra("CARD_NAME", cardName);
			intent.putExtra("CARD_NUMBER", cardNum);
			intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_CURRENCY_TAG,
					accountCur);

			intent.putExtra("CREDIT_LIMIT", creditLimit);

			intent.putExtra("AVAILABLE_BALANCE", creditAvailable);
			intent.putExtra("AVAILABLE_BALANCE_SIG", creditAvailableSig);
			intent.putExtra("CARD_ACCOUNT_NUMBER", cardAccountNumber);

			startActivity(intent);
		} else {
			ErrorHandler.handlePrivateError(response, CashAdvanceFragment.this);
		}
	}

	/**
	 * Forwards success to onRequestCreditCardsListComplete, sends failures to the error handler
	 * with a null response, and passes progress to the loading handler.
	 */
	private final class CreditCardsListRequestListener implements
	RequestListener<ResponseCreditCardsList>, RequestProgressListener {

		@Override
		public void onRequestSuccess(ResponseCreditCardsList result) {
			onRequestCreditCardsListComplete(result);
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ErrorHandler.handlePrivateError(null, CashAdvanceFragment.this,
					spiceException);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, CashAdvanceFragment.this);

		}
	}

	/**
	 * Same forwarding pattern for account detail, ending in onRequestCardAccountDetailComplete.
	 */
	private final class CardAccountDetailRequestListener implements
	RequestListener<ResponseCardAccountDetail>, RequestProgressListener {

		@Override
		public void onRequestSuccess(ResponseCardAccountDetail result) {
			onRequestCardAccountDetailComplete(result);
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ErrorHandler.handlePrivateError(null, CashAdvanceFragment.this,
					spiceException);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, CashAdvanceFragment.this);

		}
	}

	/**
	 * Same forwarding pattern for the simulation, ending in
	 * onRequestCashAdvanceSimulationComplete.
	 */
	private final class CashAdvanceSimulationRequestListener implements
	RequestListener<ResponseCashAdvance>, RequestProgressListener {

		@Override
		public void onRequestSuccess(ResponseCashAdvance result) {
			onRequestCashAdvanceSimulationComplete(result);
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ErrorHandler.handlePrivateError(null, CashAdvanceFragment.this,
					spiceException);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, CashAdvanceFragment.this);

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action-bar home button closes this screen; other items fall through to the session
		// activity.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDestroy() {
		// Stops the manager only if it was started, then lets the parent finish destruction.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onDestroy();
	}
}
