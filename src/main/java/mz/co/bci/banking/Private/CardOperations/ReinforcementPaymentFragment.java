/*
 * Runs a card account payment screen. It loads the customer's card accounts; picking an account
 * fetches that account's last statement and its credit cards, and the confirm button posts a
 * payment simulation and then opens the confirmation screen. Every request goes through one
 * RoboSpice SpiceManager, started in onCreate and stopped in onDestroy. An inner listener class
 * passes each successful result to a matching onRequest...Complete method. Those handlers and the
 * spinner callbacks share the selection and statement fields, which are read last when the payment
 * request and the confirmation intent are built.
 */
package mz.co.bci.banking.Private.CardOperations;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.math.BigDecimal;
import java.util.ArrayList;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.CardAccountsListSpinnerAdapter;
import mz.co.bci.components.Adapters.CreditCardsSpinnerAdapter;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Objects.CardAccountDetail;
import mz.co.bci.jsonparser.Objects.CreditCardDetail;
import mz.co.bci.jsonparser.RequestObjects.RequestCardAccountLastExtractDetail;
import mz.co.bci.jsonparser.RequestObjects.RequestCardAccountsList;
import mz.co.bci.jsonparser.RequestObjects.RequestCreditCardPayment;
import mz.co.bci.jsonparser.RequestObjects.RequestCreditCardsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseCardAccountLastExtractDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseCardAccountsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseCreditCardPayment;
import mz.co.bci.jsonparser.Responseobjs.ResponseCreditCardsList;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EditTextFormatterListener;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.utils.FormatterClass;

import org.apache.commons.lang3.StringUtils;

/**
 * Spinner callbacks and response handlers write the fields below, and
 * getCreditCardPaymentSimulation and onRequestCreditCardPaymentSimulationComplete read them, so
 * each field holds whatever the latest selection or response put there.
 */
public class ReinforcementPaymentFragment extends SessionActivity{

    private EditText editTextCardPaymentValue;
    private Spinner spinnerCardhooser;
    private Spinner spinnerCardAccountChooser;
    /**
     * Set to null on every account selection and set again when that account's statement arrives.
     * While it is null, the confirm button sends nothing, and the value is passed on to the
     * confirmation screen.
     */
    private ResponseCardAccountLastExtractDetail responseCardAccountLastExtractDetail;
    /**
     * Display-formatted paid amount from the last statement, passed to the confirmation screen
     * under LAST_PAYMENT_TAG.
     */
    private String amountPayedValue;
    private LinearLayout emptyView;

    /**
     * Read again from the amount field on each confirm click and used both in the payment request
     * and in the confirmation intent.
     */
    private String amount;
    private String cardNum;
    /**
     * Account number sent as the payment's ordering account: the selected card's associated card
     * account, or the selected card account's own number when no card is chosen.
     */
    private String OrderAccountCardNumber;
    private String cardName;
    private String cardAccountName;
    private String cardAccountNumber;
    /**
     * Currency of the selected card account, written next to every amount label and passed on to
     * the confirmation screen.
     */
    private String accountCurrency;
    protected final String TAG = getClass().getSimpleName();
    /**
     * Bound to the in-memory spice service. It must be started before any execute or
     * addListenerIfPending call, which onCreate ensures.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    /**
     * The last payment request built; it is kept so the confirmation screen receives the exact
     * request that was simulated.
     */
    private RequestCreditCardPayment request;
	private EditTextFormatterListener edittextAmountListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "ServicePaymentsFragment onCreate");
        setContentView(R.layout.reinforcement_payment_fragment_layout);
        emptyView = (LinearLayout) findViewById(R.id.empty_layout_id);

        // Attaches a fresh listener to a pending request of each response type, if one is pending,
        // so results of requests started earlier still reach this screen's handlers.
        spiceManager.start(this);
        spiceManager.addListenerIfPending(ResponseCardAccountsList.class,
                null, new CardAccountsListRequestListener());
        spiceManager.addListenerIfPending(ResponseCardAccountLastExtractDetail.class,
                null, new CardAccountLastExtractDetailRequestListener());
        spiceManager.addListenerIfPending(ResponseCreditCardsList.class, null,
                new CreditCardsListRequestListener());
        spiceManager.addListenerIfPending(ResponseCreditCardPayment.class, null,
                new CreditCardPaymentSimulationRequestListener());

        // Starts the chain: account list, then statement and card list per selected account. The
        // spinners the handlers fill are looked up in onResume, not here.
        getCardAccountsList();
        
        // Wraps the amount field in a formatter listener with mode 1; its getFormattedText later
        // supplies the amount sent in the payment request.
        edittextAmountListener = new EditTextFormatterListener(((EditText)findViewById(R.id.editTextCardPaymentValue)), 1);
		editTextCardPaymentValue = (EditText)findViewById(R.id.editTextCardPaymentValue);
		edittextAmountListener.startListener();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "ReinforcementPaymentFragment onResume");
        super.onResume();
        ActionBarTitle.setToolBarTitle(this,
                getResources().getString(R.string.card_operations_title),
                getResources().getString(R.string.card_operations_menu_reinforcement_payment_option));
        showActionBarItens(R.drawable.bci_logo_selector, null, true);
        // Views are looked up again on every resume, and the confirm click listener is replaced
        // each time, so a click always runs the current simulation logic.
        spinnerCardAccountChooser = (Spinner) findViewById(R.id.spinnerCardAccountChooser);
        spinnerCardhooser = (Spinner) findViewById(R.id.spinnerCardhooser);
        final Button buttonConfirm = (Button) findViewById(R.id.buttonConfirm);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCreditCardPaymentSimulation();
            }
        });
        // Shows any messages queued under TRANSFER_STEP1_TAG once the screen is visible.
        ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP1_TAG, this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes this screen instead of passing the event to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {finish(); return true;}
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Stops the manager only when it is running, which ends its binding to the spice service
        // with the activity.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * A response counts as successful only when it is non-null and its type is null. A non-empty
     * list fills the account spinner. An empty list or a failed response shows the full-screen "no
     * credit cards" view, and a failure is also handed to ErrorHandler, possibly with a null
     * response.
     */
    public void onRequestCardAccountsListComplete(final ResponseCardAccountsList response) {
        if (response != null && response.getType() == null) {
            if(response.getCardAccLst() != null && !response.getCardAccLst().isEmpty()) {
                formatAccountChooser(response);
            } else{
                EmptyViewHelper.inflateActivityFullScreenEmptyView(this, getResources().getString(R.string.no_credit_cards),
                        getResources().getString(R.string.card_operations_title),
                        getResources().getString(R.string.card_operations_menu_reinforcement_payment_option));
            }
        } else {
            EmptyViewHelper.inflateActivityFullScreenEmptyView(this, getResources().getString(R.string.no_credit_cards),
                    getResources().getString(R.string.card_operations_title),
                    getResources().getString(R.string.card_operations_menu_reinforcement_payment_option));
            ErrorHandler.handlePrivateError(response, this);
        }
    }

    /**
     * Binds the account list to its spinner. Android reports the initial selection as well, so the
     * first account's statement and cards load without user action.
     */
    private void formatAccountChooser(final ResponseCardAccountsList response) {
                CardAccountsListSpinnerAdapter adapter = new CardAccountsListSpinnerAdapter(
                        this, R.layout.row_spinner_account_chooser, response.getCardAccLst());
                spinnerCardAccountChooser.setAdapter(adapter);
                spinnerCardAccountChooser
                        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(
                                    AdapterView<?> parent, View view,
                                    int position, long id) {
                                cardAccountName = response.getCardAccLst().get(position).getAccountName();
                                // Clears the previous account's card choice and statement first,
                                // so values from another account cannot end up in a payment
                                // request.
                                cardName = null;
                                cardNum = null;
                                OrderAccountCardNumber = null;
                                // Stays null until the new statement arrives, which keeps the
                                // confirm button from sending anything in between.
                                responseCardAccountLastExtractDetail = null;
                                accountCurrency = response.getCardAccLst().get(position).getAccountCur();
                                cardAccountNumber = response.getCardAccLst().get(position).getAccNum();
                                // The statement and card-list requests run concurrently, and their
                                // responses may arrive in either order.
                                getCardAccountsExtractDetail(response.getCardAccLst().get(position).getAccNum());
                            	getCreditCardsList(cardAccountNumber);
                            }

                            @Override
                            public void onNothingSelected(
                                    AdapterView<?> parent) {
                            }
                        });
    }

    /**
     * Filters the response's own card list in place, then binds it to the card spinner. The
     * selection listener keeps a reference to the same filtered list, so spinner positions match
     * list indices.
     */
    private void formatCardChooser(final ResponseCreditCardsList response) {
        if (response != null) {
        int length = response.getCardLst().size();
        // Walks backwards so that removing an entry does not shift indices still to be visited.
        int i = length-1;
        // drop cards without an associated card account
        while (i >= 0) {
        	// Long.valueOf throws NumberFormatException for null or non-numeric text, and that
        	// aborts the whole card list. Leading zeros are allowed.
        	long assocAccountNumber = Long.valueOf(response.getCardLst().get(i).getAssocCardAccNum());
        	// Example: associated numbers "123", "000", "45". At i=2, 45 is kept; at i=1, "000"
        	// parses to 0 and is removed; at i=0, 123 is kept. The result is the first and third
        	// cards.
        	if(assocAccountNumber == 0){
        		response.getCardLst().remove(response.getCardLst().get(i));
        	}
        	i--;
        }
        CreditCardsSpinnerAdapter adapter = new CreditCardsSpinnerAdapter(
                this, R.layout.row_spinner_account_chooser, response.getCardLst());
        spinnerCardhooser.setAdapter(adapter);
        spinnerCardhooser
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(
                            AdapterView<?> parent, View view,
                            int position, long id) {
                        // Records the chosen card; OrderAccountCardNumber becomes its associated
                        // card account, which the payment request uses.
                        cardName = response.getCardLst().get(position).getCardName1();
                        cardNum = response.getCardLst().get(position).getCardNum();
                        OrderAccountCardNumber = response.getCardLst().get(position).getAssocCardAccNum();
                    }

                    @Override
                    public void onNothingSelected(
                            AdapterView<?> parent) {
                    }
                });
        }
    }

    /**
     * The parameter receives the selected card account number, as formatAccountChooser passes it.
     * The request posts to the caaccled endpoint with no retry policy.
     */
    private void getCardAccountsExtractDetail(final String cardNumber) {
        final RequestCardAccountLastExtractDetail requestObject = new
                RequestCardAccountLastExtractDetail(cardNumber);
        final BasePostSpiceRequest<ResponseCardAccountLastExtractDetail> request
                = new BasePostSpiceRequest<ResponseCardAccountLastExtractDetail>(
                ResponseCardAccountLastExtractDetail.class,
                requestObject, getSupportFragmentManager(), "json/priv/cust/caaccled");
        request.setRetryPolicy(null);
        // Clears the shared static keepLoadingAlive flag before executing, as getCardAccountsList
        // does; getCreditCardsList and the simulation request leave it unchanged.
        LoadingFragmentHandler.keepLoadingAlive = false;
        spiceManager.execute(request, new CardAccountLastExtractDetailRequestListener());
    }

    public void onRequestCardAccountsExtractDetailComplete(final ResponseCardAccountLastExtractDetail response) {
        if(response != null && response.getType() == null) {
            formatBody(response);
            // Stored only after formatBody returns, which is what allows
            // getCreditCardPaymentSimulation to send a request.
            responseCardAccountLastExtractDetail = response;
            String payedAmount = String.valueOf(response.getValuePayed());
            // The paid value is turned into a BigDecimal through its string form so FormatterClass
            // can format it for display.
            BigDecimal payedValue = new BigDecimal(payedAmount);
            TextView cardPayedAmount = (TextView) findViewById(R.id.textViewCardPayedValue);
            TextView cardPayedCurrensy = (TextView) findViewById(R.id.textViewCardPayedCurrency);
            amountPayedValue = FormatterClass.formatNumberToDisplay(payedValue);
            cardPayedAmount.setText(amountPayedValue);
            cardPayedCurrensy.setText(String.valueOf(accountCurrency));

        } else {
            ErrorHandler.handlePrivateError(response, this);
        }
    }

    /**
     * Fills the statement section: statement and limit dates through the date formatter, balance
     * and minimum payment through BigDecimal and the number formatter, and the account currency in
     * three currency labels.
     */
    private void formatBody(ResponseCardAccountLastExtractDetail response) {
        String cardAccountExtractDate = FormatterClass.formatDateToDisplay(response.getExtractDate());
        String cardAccountNextPaymentDate = FormatterClass.formatDateToDisplay(response.getLimitDate());
        String cardAccountExtractBalanceAux = response.getBalance().toString();
        BigDecimal cardAccountExtractBalance = new BigDecimal(cardAccountExtractBalanceAux);
        cardAccountExtractBalanceAux = FormatterClass.formatNumberToDisplay(cardAccountExtractBalance);
        String cardAccountMinPaymentAux = String.valueOf(response.getMinPayment());
        BigDecimal cardAccountMinPayment = new BigDecimal(cardAccountMinPaymentAux);
        cardAccountMinPaymentAux = FormatterClass.formatNumberToDisplay(cardAccountMinPayment);

        TextView cardAccountExtractDateField = (TextView) findViewById(R.id.textViewCardExtractDateValue);
        TextView cardAccountNextPaymentDateField = (TextView) findViewById(R.id.textViewCardNextPaymentDateValue);
        TextView cardAccountExtractBalanceField = (TextView) findViewById(R.id.textViewCardExtractBalanceValue);
        TextView cardAccountExtractCurrencyField = (TextView) findViewById(R.id.textViewCardExtractBalanceCurrency);
        TextView cardAccountMinPaymentField = (TextView) findViewById(R.id.textViewCardMinPaymentValue);
        TextView cardAccountMinPaymentCurrencyField = (TextView) findViewById(R.id.textViewCardMinPaymentCurrency);
        TextView cardAccountPaymentCurrencyField = (TextView) findViewById(R.id.textViewCardPaymentCurrency);

        cardAccountExtractDateField.setText(cardAccountExtractDate);
        cardAccountNextPaymentDateField.setText(cardAccountNextPaymentDate);
        cardAccountExtractBalanceField.setText(cardAccountExtractBalanceAux);
        cardAccountExtractCurrencyField.setText(String.valueOf(accountCurrency));
        cardAccountMinPaymentField.setText(cardAccountMinPaymentAux);
        cardAccountMinPaymentCurrencyField.setText(String.valueOf(accountCurrency));
        cardAccountPaymentCurrencyField.setText(String.valueOf(accountCurrency));
    }

    /**
     * Fetches the customer's card accounts from the caaccl endpoint with no retries; its result
     * drives every later request.
     */
    private void getCardAccountsList() {
        RequestCardAccountsList request = new RequestCardAccountsList();
        final BasePostSpiceRequest<ResponseCardAccountsList> spiceRequest
                = new BasePostSpiceRequest<ResponseCardAccountsList>(
                ResponseCardAccountsList.class,
                request, getSupportFragmentManager(), "json/priv/cust/caaccl");
        LoadingFragmentHandler.keepLoadingAlive = false;
        spiceRequest.setRetryPolicy(null);
        spiceManager.execute(spiceRequest, new CardAccountsListRequestListener());
    }

    /**
     * Fetches the credit cards of the given card account from the ccardl endpoint with no retries.
     */
    private void getCreditCardsList(String selectedCardAccount) {
        RequestCreditCardsList request = new RequestCreditCardsList(selectedCardAccount);
        final BasePostSpiceRequest<ResponseCreditCardsList> spiceRequest
                = new BasePostSpiceRequest<ResponseCreditCardsList>(
                ResponseCreditCardsList.class,
                request, getSupportFragmentManager(), "json/priv/cust/ccardl");
        spiceRequest.setRetryPolicy(null);
        spiceManager.execute(spiceRequest, new CreditCardsListRequestListener());
    }

    public void onRequestCreditCardsListComplete(final ResponseCreditCardsList response) {
        if(response != null && response.getType() == null) {
            formatCardChooser(response);
            // Visibility is decided on the list size after formatCardChooser drops the entries
            // whose associated account number is 0.
            if(response.getCardLst() != null && !response.getCardLst().isEmpty()) {
                spinnerCardhooser.setVisibility(View.VISIBLE);
            } else{
                spinnerCardhooser.setVisibility(View.GONE);
            }
        } else {
        	// A failed card list shows the inline empty view with the "no credit cards" text, not
        	// the full-screen one used for accounts, so the account spinner stays usable.
        	emptyView.setVisibility(View.VISIBLE);
    		TextView emptyViewText = (TextView) findViewById(R.id.noTransactionsTextView);
    		String emptyCardAccountsText = getResources().getString(R.string.no_credit_cards);
            emptyViewText.setText(emptyCardAccountsText);
            ErrorHandler.handlePrivateError(response, this);
        }
    }

    public void onRequestCreditCardPaymentSimulationComplete(ResponseCreditCardPayment response) {
    	if(response != null && response.getType() == null) {
        	// Runs only after a successful simulation and passes the selection, the statement, the
        	// amount, the simulation response and its request to the confirmation screen.
        	Intent intent = new Intent(this, ReinforcementPaymentConfirmationFragment.class);
            intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_NAME_TAG,cardAccountName);
            intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_NUMBER_TAG,cardAccountNumber);
            intent.putExtra(ActivitiesWorkFlow.CARD_NAME_TAG,cardName);
            intent.putExtra(ActivitiesWorkFlow.CARD_NUMBER_TAG,cardNum);
            intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_DETAILS_TAG,responseCardAccountLastExtractDetail);
            // Taken from the amount field used to build the request.
            intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_AMOUNT_TAG,amount);
            intent.putExtra(ActivitiesWorkFlow.LAST_PAYMENT_TAG,amountPayedValue);
            intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_CURRENCY_TAG,accountCurrency);
            intent.putExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG,response);
            // The request field is sent exactly as it was built for this simulation.
            intent.putExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG,request);
            startActivity(intent);
    	} else {
    		ErrorHandler.handlePrivateError(response, this);
    	}
    }

    /**
     * On each confirm click: reads and validates the amount, applies the no-card fallback, and
     * sends the simulation only when validation passed and the statement is loaded.
     */
    private void getCreditCardPaymentSimulation() {
    amount = edittextAmountListener.getFormattedText();
           // A failed validation shows its error dialog inside validateFields, but the no-card
           // fallback below still runs.
           boolean result = validateFields(amount);
            // With no card selected, the payment is ordered as card number "0" against the
            // selected card account's number. Once set to "0", cardNum is no longer blank, so
            // later clicks skip this block until a card or card account selection changes it.
            if (StringUtils.isBlank(cardNum)) {
            	cardNum = "0";
            	// When the selected item is not a CardAccountDetail, OrderAccountCardNumber keeps
            	// its previous value.
            	if(spinnerCardAccountChooser.getSelectedItem() instanceof CardAccountDetail)
            		OrderAccountCardNumber = ((CardAccountDetail) spinnerCardAccountChooser.getSelectedItem()).getAccNum();
            }
            // When either condition fails, nothing is sent. For a missing statement the click does
            // nothing visible.
            if (result && responseCardAccountLastExtractDetail != null) {
                // The amount and card fields go last. The first two arguments are the fixed values
                // "" and null.
                request = new RequestCreditCardPayment("",null,OrderAccountCardNumber,cardNum,amount);
                final BasePostSpiceRequest<ResponseCreditCardPayment> spiceRequest
                        = new BasePostSpiceRequest<ResponseCreditCardPayment>(ResponseCreditCardPayment.class,
                        		request, getSupportFragmentManager(),
                        "json/priv/payment/cardr/simul");
                spiceRequest.setRetryPolicy(null);
                spiceManager.execute(spiceRequest, new CreditCardPaymentSimulationRequestListener());
            }
    }

    /**
     * Only a null amount is rejected. Any non-null text passes, and every error collected is shown
     * together in one dialog.
     */
    private boolean validateFields(String amountValue) {
        ArrayList<String> errorsList = new ArrayList<String>();
        if (amountValue == null) {
            errorsList.add(getResources().getString(R.string.error_invalid_amount));
        }
        if (!errorsList.isEmpty()) {
            DynamicErrorDialogFragment dialog = new DynamicErrorDialogFragment(
                    getResources().getString(R.string.error), errorsList, this);
            dialog.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Success goes to onRequestCreditCardPaymentSimulationComplete. A transport failure reaches
     * ErrorHandler with a null response plus the exception, and progress updates drive the shared
     * loading indicator.
     */
    private final class CreditCardPaymentSimulationRequestListener implements RequestProgressListener,
            RequestListener<ResponseCreditCardPayment> {
        @Override
        public void onRequestSuccess(ResponseCreditCardPayment response) {
            onRequestCreditCardPaymentSimulationComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, ReinforcementPaymentFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, ReinforcementPaymentFragment.this);
        }
    }

    /**
     * A transport failure is shown with the same inline empty view as an unsuccessful card-list
     * response, then reported through ErrorHandler.
     */
    private final class CreditCardsListRequestListener implements RequestListener<ResponseCreditCardsList>, RequestProgressListener {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
        	emptyView.setVisibility(View.VISIBLE);
    		TextView emptyViewText = (TextView) findViewById(R.id.noTransactionsTextView);
    		String emptyCardAccountsText = getResources().getString(R.string.no_credit_cards);
            emptyViewText.setText(emptyCardAccountsText);
            ErrorHandler.handlePrivateError(null, ReinforcementPaymentFragment.this, spiceException);
        }
        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, ReinforcementPaymentFragment.this);
        }
        @Override
        public void onRequestSuccess(ResponseCreditCardsList response) {
            onRequestCreditCardsListComplete(response);
        }
    }

    /**
     * Success goes to onRequestCardAccountsExtractDetailComplete. A failure leaves
     * responseCardAccountLastExtractDetail null, so the confirm button stays without effect for
     * that account.
     */
    private final class CardAccountLastExtractDetailRequestListener implements RequestProgressListener,
			RequestListener<ResponseCardAccountLastExtractDetail> {
		@Override
		public void onRequestSuccess(ResponseCardAccountLastExtractDetail response) {
			onRequestCardAccountsExtractDetailComplete(response);
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null,
                    ReinforcementPaymentFragment.this, spiceException);
		}
		@Override
		public void onRequestProgressUpdate(RequestProgress requestProgress) {
			LoadingFragmentHandler.handleProgress(requestProgress,
                    ReinforcementPaymentFragment.this);
		}
	}
    /**
     * A transport failure is shown with the same full-screen empty view as an unsuccessful or
     * empty account list.
     */
    private final class CardAccountsListRequestListener
    		implements RequestProgressListener, RequestListener<ResponseCardAccountsList> {
        @Override
        public void onRequestSuccess(ResponseCardAccountsList response) {
            onRequestCardAccountsListComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            EmptyViewHelper.inflateActivityFullScreenEmptyView(ReinforcementPaymentFragment.this,
                    getResources().getString(R.string.no_credit_cards),
                    getResources().getString(R.string.card_operations_title),
                    getResources().getString(R.string.card_operations_menu_reinforcement_payment_option));
            ErrorHandler.handlePrivateError(null,
                    ReinforcementPaymentFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress,
                    ReinforcementPaymentFragment.this);
        }
    }
}
