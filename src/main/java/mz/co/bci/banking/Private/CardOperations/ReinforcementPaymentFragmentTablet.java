/*
 * Lets a user make a reinforcement payment toward a card account from a tablet layout, driving
 * each step through RoboSpice requests. Building the view requests the card accounts. Choosing an
 * account clears the earlier card choice and statement, then requests that account's last
 * statement and its cards, whose responses fill the statement figures and the card spinner. The
 * confirm button checks the amount and, once a statement has loaded, sends a payment simulation. A
 * successful simulation replaces this screen with a confirmation fragment that receives the chosen
 * account, card, statement, amounts, request and response. Selections live in fields that the
 * nested listener classes and the fragment share.
 */
package mz.co.bci.banking.Private.CardOperations;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.math.BigDecimal;
import java.util.ArrayList;

import mz.co.bci.R;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.Adapters.CardAccountsListSpinnerAdapter;
import mz.co.bci.components.Adapters.CreditCardsSpinnerAdapter;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Objects.CardAccountDetail;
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
 * The SpiceManager is started in onCreate and stopped in onDestroy, not tied to the view, so
 * requests outlive a rebuilt view. Every response is handled by one of the four inner listener
 * classes, which write into the fragment's fields.
 */
public class ReinforcementPaymentFragmentTablet extends Fragment {

    protected String tag = "ReinforcementPaymentFragment";
    /**
     * Root of the current view. Listeners look up widgets in it, and onCreateView detaches an
     * older root from its parent before replacing it.
     */
    private LinearLayout ll;
    private Private2Activity fa;
    /**
     * Kept from onCreateView, together with container, so list failures can later inflate a
     * full-screen empty view over ll.
     */
    private LayoutInflater inflater;
    private ViewGroup container;
    private Spinner spinnerCardAccountChooser;
    /**
     * Index of the last chosen card account, or -1 before any choice. It lets formatAccountChooser
     * reselect that account when the list is loaded again for a new view.
     */
    private int spinnerCardAccountChooserPosition = -1;
    /**
     * Statement of the selected account. It is cleared on every account selection and set only by
     * a successful statement response, and no simulation is sent while it is null.
     */
    private ResponseCardAccountLastExtractDetail responseCardAccountLastExtractDetail;
    private LinearLayout emptyView;
    private EditTextFormatterListener edittextAmountListener;
    /**
     * orderAccountCardNumber and cardNum go into the simulation request. orderAccountCardNumber is
     * the chosen card's associated account, or the selected card account when no card was picked.
     * cardNum stays null until a card is chosen, or becomes "0" through the fallback.
     */
    private String orderAccountCardNumber, cardName, cardNum;
    private Spinner spinnerCardhooser;
    /**
     * The first three hold fields of the selected card account. amountPayedValue is the formatted
     * paid amount from its statement and is passed on to the confirmation fragment.
     */
    private String cardAccountName, accountCurrency, amountPayedValue, cardAccountNumber;
    /**
     * The exact request and amount that were simulated. They are kept so the confirmation fragment
     * gets them, not values rebuilt from the screen afterwards.
     */
    private RequestCreditCardPayment request;
    private String simulatedAmount;
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);


    /**
     * Fills the statement section of ll from a successful statement response. getBalance is called
     * with toString, so it must not return null. Each amount becomes a BigDecimal before
     * FormatterClass formats it. The three currency labels show accountCurrency from the account
     * selection. Because String.valueOf is used, they read "null" if no currency was set.
     */
    private void formatBody(ResponseCardAccountLastExtractDetail accountExtractDetail) {

        String cardExtractDate = accountExtractDetail.getExtractDate(), lastPaymentDate = accountExtractDetail.getLimitDate();
        String extractDate = FormatterClass.formatDateToDisplay(cardExtractDate);
        String lastPaymentDay = FormatterClass.formatDateToDisplay(lastPaymentDate);
        String balance = accountExtractDetail.getBalance().toString();
        String extractBalance = FormatterClass.formatNumberToDisplay(new BigDecimal(balance));
        String minPayment = String.valueOf(accountExtractDetail.getMinPayment());
        String formattedMinPayment = FormatterClass.formatNumberToDisplay(new BigDecimal(minPayment));

        TextView textViewNextPaymentDateCurrency = ll.findViewById(R.id.textViewCardNextPaymentDateValue);
        TextView textViewExtractDateCurrency = ll.findViewById(R.id.textViewCardExtractDateValue);
        TextView textViewExtractBalanceValueCurrency = ll.findViewById(R.id.textViewCardExtractBalanceValue);
        TextView textViewExtractBalanceCurrency = ll.findViewById(R.id.textViewCardExtractBalanceCurrency);
        TextView textViewCardMinPaymentValueCurrency = ll.findViewById(R.id.textViewCardMinPaymentValue);
        TextView textViewCardMinPaymentCurrency = ll.findViewById(R.id.textViewCardMinPaymentCurrency);
        TextView textViewCardPaymentCurrency = ll.findViewById(R.id.textViewCardPaymentCurrency);

        textViewExtractDateCurrency.setText(extractDate);
        textViewNextPaymentDateCurrency.setText(lastPaymentDay);
        textViewExtractBalanceValueCurrency.setText(extractBalance);
        textViewExtractBalanceCurrency.setText(String.valueOf(accountCurrency));
        textViewCardMinPaymentValueCurrency.setText(formattedMinPayment);
        textViewCardMinPaymentCurrency.setText(String.valueOf(accountCurrency));
        textViewCardPaymentCurrency.setText(String.valueOf(accountCurrency));

    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The manager must be started before the pending-listener registrations below and before
        // any execute call.
        spiceManager.start(getActivity());
        // Reconnects fresh listeners to any request of each response type that is still pending. A
        // result that arrives after the fragment is recreated still reaches this instance's
        // handlers.
        spiceManager.addListenerIfPending(ResponseCardAccountsList.class, null, new CardAccountsListRequestListener());
        spiceManager.addListenerIfPending(ResponseCardAccountLastExtractDetail.class, null, new CardAccountLastExtractDetailRequestListener());
        spiceManager.addListenerIfPending(ResponseCreditCardsList.class, null, new CreditCardsListRequestListener());
        spiceManager.addListenerIfPending(ResponseCreditCardPayment.class, null, new CreditCardPaymentSimulationRequestListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(tag, "ReinforcementPaymentFragment onCreateView");

        this.inflater = inflater;
        this.container = container;

        // The cast ties this fragment to Private2Activity. Any other host activity throws
        // ClassCastException here.
        fa = (Private2Activity) super.getActivity();
        // A root left over from an earlier view may still be attached to its old parent, so it is
        // removed before ll is replaced.
        if (ll != null) {
            ViewGroup parent = (ViewGroup) ll.getParent();
            if (parent != null) {
                parent.removeView(ll);
            }
        }

        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.reinforcement_payment_fragment_layout, container, false);
        layout = (LinearLayout) inflater.inflate(R.layout.reinforcement_payment_fragment_layout, container, false);
        emptyView = layout.findViewById(R.id.empty_layout_id);

        ll = layout;

        // The account list is requested again each time a view is built. Its handler sets adapters
        // on the spinner fields that onResume looks up.
        getCardAccountsList();

        // The amount field is formatted by this listener, and getCreditCardPaymentSimulation reads
        // the amount back through getFormattedText.
        edittextAmountListener = new EditTextFormatterListener((EditText) ll.findViewById(R.id.editTextCardPaymentValue), 1);
        edittextAmountListener.startListener();


        return layout;
    }

    @Override
    public void onResume() {
        Log.d(tag, "ReinforcementPaymentFragment onResume");
        super.onResume();

        // The spinner fields are filled here rather than in onCreateView. Both list handlers set
        // adapters and selection listeners on these references.
        spinnerCardAccountChooser = ll.findViewById(R.id.spinnerCardAccountChooser);
        spinnerCardhooser = ll.findViewById(R.id.spinnerCardhooser);

        Button buttonConfirm = ll.findViewById(R.id.buttonConfirm);
        // setOnClickListener replaces any earlier listener, so repeated resumes leave a single
        // confirm handler.
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCreditCardPaymentSimulation();
            }
        });
        ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP1_TAG, fa);
    }

    /**
     * Runs the payment simulation. The amount check runs first, and its error dialog shows before
     * anything is sent. When no card has been picked, cardNum becomes "0" and the order account is
     * the selected card account. Selecting a card account clears cardNum, so this fallback runs
     * again for the new account until a card is selected.
     */
    private void getCreditCardPaymentSimulation() {

        String amount = edittextAmountListener.getFormattedText();
        boolean areFieldsFilled = validateFields(amount);

        // Example: the user picks account X, chooses no card and confirms. cardNum is blank, so it
        // becomes "0" and orderAccountCardNumber becomes X. If X's statement has loaded and the
        // amount is non-null, the request carries X, "0" and the amount.
        if (StringUtils.isBlank(cardNum)) {
            cardNum = "0";
            if (spinnerCardAccountChooser.getSelectedItem() instanceof CardAccountDetail) {
                CardAccountDetail item = (CardAccountDetail) spinnerCardAccountChooser.getSelectedItem();
                orderAccountCardNumber = item.getAccNum();
            }
        }

        // Both conditions gate the send. A null amount has already shown its dialog, and a
        // statement still loading, or a failed statement load, means the click sends nothing.
        if (areFieldsFilled && responseCardAccountLastExtractDetail != null) {
            request = new RequestCreditCardPayment("",
                    null, orderAccountCardNumber, cardNum, amount);
            // Saved next to request so the confirmation uses the simulated amount even if the
            // field is edited before the response arrives.
            simulatedAmount = amount;
            BasePostSpiceRequest basePostSpiceRequest = new BasePostSpiceRequest<ResponseCreditCardPayment>(ResponseCreditCardPayment.class, request,
                    getParentFragmentManager(), "json/priv/payment/cardr/simul");
            basePostSpiceRequest.setRetryPolicy(null);
            spiceManager.execute(basePostSpiceRequest, new CreditCardPaymentSimulationRequestListener());
        }
    }

    public void onRequestCreditCardPaymentSimulationComplete(ResponseCreditCardPayment result) {
        // A null type marks success. A null result, or one with a type set, goes to ErrorHandler
        // together with the result.
        if (result != null && result.getType() == null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // The simulation is sent only once the selected account's statement has loaded. The
            // amount is the one placed in the simulation request, not the field's current text.
            ReinforcementPaymentConfirmationFragmentTablet newFragment = new ReinforcementPaymentConfirmationFragmentTablet(cardAccountName, cardAccountNumber, cardName, cardNum,
                    responseCardAccountLastExtractDetail, simulatedAmount, amountPayedValue, accountCurrency, request, result);
            transaction.replace(R.id.content_frame_card_operations, newFragment, ReinforcementPaymentConfirmationFragmentTablet.class.getName());
            // Added to the back stack, so going back from the confirmation returns to this
            // fragment. That rebuilds its view and reloads the account list.
            transaction.addToBackStack("cardAccountPayment");
            transaction.commit();

        } else
            ErrorHandler.handlePrivateError(result, this);
    }

    private boolean validateFields(String amount) {
        final ArrayList<String> errors = new ArrayList<>();

        // The only rule checked is a null amount. Any non-null text passes.
        if (amount == null)
            errors.add(getResources().getString(R.string.error_invalid_amount));

        if (!errors.isEmpty()) {
            // The dialog lists every collected message under the generic error title. The cast
            // requires the host to be an AppCompatActivity.
            DynamicErrorDialogFragment fragment = new DynamicErrorDialogFragment(getResources().getString(R.string.error), errors, (AppCompatActivity) getActivity());
            fragment.show();
            return false;
        } else
            return true;
    }

    private void getCardAccountsList() {
        RequestCardAccountsList requestCardAccountsList = new RequestCardAccountsList();
        BasePostSpiceRequest basePostSpiceRequest = new BasePostSpiceRequest<ResponseCardAccountsList>(ResponseCardAccountsList.class,
                requestCardAccountsList, fa.getSupportFragmentManager(), "json/priv/cust/caaccl");
        // The flag is set for the account-list request and cleared in getCardAccountsExtractDetail
        // once an account is selected. So it stays true from the list request until the first
        // statement request.
        LoadingFragmentHandler.keepLoadingAlive = true;
        basePostSpiceRequest.setRetryPolicy(null);
        spiceManager.execute(basePostSpiceRequest, new CardAccountsListRequestListener());
    }

    private final class CardAccountsListRequestListener implements RequestProgressListener, RequestListener<ResponseCardAccountsList> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A transport failure replaces the screen with the no-cards empty view and passes the
            // exception to ErrorHandler with this fragment.
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll, getActivity().getResources().getString(R.string.no_credit_cards));
            ErrorHandler.handlePrivateError(null, ReinforcementPaymentFragmentTablet.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, ReinforcementPaymentFragmentTablet.this);
        }

        @Override
        public void onRequestSuccess(ResponseCardAccountsList result) {
            onRequestCardAccountsListComplete(result);
        }

        private void onRequestCardAccountsListComplete(ResponseCardAccountsList result) {
            // Three outcomes are possible. A list with entries fills the chooser. An empty or null
            // list shows the empty view and stops the progress dialog. A null result or a typed
            // error shows the empty view and goes to ErrorHandler with the activity.
            if (result != null && result.getType() == null) {
                if (result.getCardAccLst() != null && !result.getCardAccLst().isEmpty()) {
                    formatAccountChooser(result);
                } else {
                    EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll, getActivity().getResources().getString(R.string.no_credit_cards));
                    LoadingFragmentHandler.stopProgressDialogOnError();
                }
            } else {
                EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll, getActivity().getResources().getString(R.string.no_credit_cards));
                ErrorHandler.handlePrivateError(result, fa);
            }
        }

        private void formatAccountChooser(final ResponseCardAccountsList result) {
            // The adapter and the selection listener share result.getCardAccLst(), so a spinner
            // position indexes the same entry in both.
            spinnerCardAccountChooser.setAdapter(new CardAccountsListSpinnerAdapter(fa, R.layout.row_spinner_account_chooser, result.getCardAccLst()));

            spinnerCardAccountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {

                    // The name, currency and number are copied before the requests start. Later
                    // handlers such as formatBody and the statement currency labels read them from
                    // these fields.
                    cardAccountName = result.getCardAccLst().get(position).getAccountName();
                    accountCurrency = result.getCardAccLst().get(position).getAccountCur();
                    cardAccountNumber = result.getCardAccLst().get(position).getAccNum();
                    // The card choice and the statement of the previous account are cleared. This
                    // keeps a simulation from pairing the new account with an old card or
                    // statement.
                    cardNum = null;
                    cardName = null;
                    responseCardAccountLastExtractDetail = null;

                    // The statement and card requests are both issued for the newly selected
                    // account number.
                    getCardAccountsExtractDetail(result.getCardAccLst().get(position).getAccNum());

                    spinnerCardAccountChooserPosition = position;
                    getCreditCardsList(cardAccountNumber);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // After a rebuilt view reloads the list, this restores the account chosen before. That
            // selection runs onItemSelected again, which clears the card choice and reloads the
            // statement and cards.
            if (spinnerCardAccountChooserPosition != -1)
                spinnerCardAccountChooser.setSelection(spinnerCardAccountChooserPosition);
        }

        private void getCreditCardsList(String cardAccountNumber) {
            // Requests the cards of the given card account. The response fills the card spinner
            // and may hide it.
            RequestCreditCardsList requestCreditCardsList = new RequestCreditCardsList(cardAccountNumber);
            BasePostSpiceRequest basePostSpiceRequest = new BasePostSpiceRequest<ResponseCreditCardsList>(ResponseCreditCardsList.class,
                    requestCreditCardsList, getParentFragmentManager(), "json/priv/cust/ccardl");
            basePostSpiceRequest.setRetryPolicy(null);
            spiceManager.execute(basePostSpiceRequest, new CreditCardsListRequestListener());
        }

        private void getCardAccountsExtractDetail(String accNum) {
            RequestCardAccountLastExtractDetail requestCardAccountLastExtractDetail = new RequestCardAccountLastExtractDetail(accNum);
            BasePostSpiceRequest basePostSpiceRequest = new BasePostSpiceRequest<ResponseCardAccountLastExtractDetail>(ResponseCardAccountLastExtractDetail.class,
                    requestCardAccountLastExtractDetail, fa.getSupportFragmentManager(), "json/priv/cust/caaccled");
            basePostSpiceRequest.setRetryPolicy(null);
            // Clearing the flag before this request ends the stretch during which the account-list
            // request set it.
            LoadingFragmentHandler.keepLoadingAlive = false;
            spiceManager.execute(basePostSpiceRequest, new CardAccountLastExtractDetailRequestListener());
        }
    }

    private final class CardAccountLastExtractDetailRequestListener implements RequestProgressListener, RequestListener<ResponseCardAccountLastExtractDetail> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, ReinforcementPaymentFragmentTablet.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, ReinforcementPaymentFragmentTablet.this);
        }

        @Override
        public void onRequestSuccess(ResponseCardAccountLastExtractDetail result) {
            onRequestCardAccountsExtractDetailComplete(result);
        }

        private void onRequestCardAccountsExtractDetailComplete(ResponseCardAccountLastExtractDetail result) {
            // The view is filled first. Storing the result then makes the statement available to
            // getCreditCardPaymentSimulation and to the confirmation fragment.
            if (result != null && result.getType() == null) {
                formatBody(result);
                responseCardAccountLastExtractDetail = result;

                TextView textViewPayedAmount = ll.findViewById(R.id.textViewCardPayedValue);
                TextView textViewPayedCurrency = ll.findViewById(R.id.textViewCardPayedCurrency);

                // The paid amount is formatted once and kept as text. The same string is shown
                // here and passed to the confirmation fragment.
                String payedAmount = String.valueOf(result.getValuePayed());
                String formattedPayedAmount = FormatterClass.formatNumberToDisplay(new BigDecimal(payedAmount));
                amountPayedValue = formattedPayedAmount;

                textViewPayedAmount.setText(formattedPayedAmount);
                // Uses the currency stored when the account was selected, the same one formatBody
                // applies to the other labels.
                textViewPayedCurrency.setText(String.valueOf(accountCurrency));
            } else
                ErrorHandler.handlePrivateError(result, fa);
        }
    }

    private final class CreditCardsListRequestListener implements RequestListener<ResponseCreditCardsList>, RequestProgressListener {

        @Override
        public void onRequestSuccess(ResponseCreditCardsList result) {
            onRequestCreditCardsListComplete(result);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Unlike the account-list failure, this only reveals the empty view inside the layout
            // and sets its message. The rest of the screen stays in place.
            emptyView.setVisibility(View.VISIBLE);
            TextView noTransactions = ll.findViewById(R.id.noTransactionsTextView);
            noTransactions.setText(getResources().getString(R.string.no_credit_cards));
            ErrorHandler.handlePrivateError(null, ReinforcementPaymentFragmentTablet.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, ReinforcementPaymentFragmentTablet.this);
        }

        private void onRequestCreditCardsListComplete(ResponseCreditCardsList result) {
            if (result != null && result.getType() == null) {

                formatCardChooser(result);

                // The spinner is hidden when the account has no cards left after filtering. Its
                // adapter is still set above.
                if (result.getCardLst() != null && !result.getCardLst().isEmpty()) {
                    spinnerCardhooser.setVisibility(View.VISIBLE);
                } else {
                    spinnerCardhooser.setVisibility(View.GONE);
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
                TextView noTransactions = ll.findViewById(R.id.noTransactionsTextView);
                noTransactions.setText(getResources().getString(R.string.no_credit_cards));
                // A null result or a typed error shows the same in-layout empty view and goes to
                // ErrorHandler with this fragment.
                ErrorHandler.handlePrivateError(result, ReinforcementPaymentFragmentTablet.this);
            }
        }

        private void formatCardChooser(final ResponseCreditCardsList result) {

            if (result != null) {
                // Drop cards that have no associated card account
                for (int i = result.getCardLst().size() - 1; i >= 0; i--) {
                    // Walking from the end keeps the indices of unvisited entries valid when one
                    // is removed. "000" parses to 0 and is dropped, while "00012" parses to 12 and
                    // is kept. A value that is not numeric throws NumberFormatException.
                    if (Long.valueOf(result.getCardLst().get(i).getAssocCardAccNum()) == 0) {
                        result.getCardLst().remove(result.getCardLst().get(i));
                    }
                }

                // The adapter and the selection listener share this filtered list, so spinner
                // positions match list indices. Visibility is set from the filtered list afterwards.
                spinnerCardhooser.setAdapter(new CreditCardsSpinnerAdapter((Private2Activity) getActivity(), R.layout.row_spinner_account_chooser, result.getCardLst()));

                spinnerCardhooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                        // Choosing a card replaces the "0" fallback and the account-based order
                        // account with this card's own values.
                        cardNum = result.getCardLst().get(position).getCardNum();
                        cardName = result.getCardLst().get(position).getCardName1();
                        // The order account becomes the card's associated account. After
                        // filtering, that value is never one that parses to zero.
                        orderAccountCardNumber = result.getCardLst().get(position).getAssocCardAccNum();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }

                });
            }
        }
    }

    private final class CreditCardPaymentSimulationRequestListener implements RequestProgressListener, RequestListener<ResponseCreditCardPayment> {
        @Override
        public void onRequestSuccess(ResponseCreditCardPayment result) {
            // Only success is routed through the fragment's completion method, which either opens
            // the confirmation or reports the error.
            onRequestCreditCardPaymentSimulationComplete(result);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A transport failure of the simulation leaves this screen as it is and only reports
            // the exception.
            ErrorHandler.handlePrivateError(null, ReinforcementPaymentFragmentTablet.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, ReinforcementPaymentFragmentTablet.this);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the manager only if onCreate started it, right before the fragment is destroyed.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

}
