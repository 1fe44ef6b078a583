/*
 * Shows the details of the credit cards linked to one card account, in an activity that receives
 * that account through its intent. onCreate starts the RoboSpice manager, reads the account, sets
 * the toolbar title and asks the server for the account's card list. The listener hands the answer
 * to onRequestCreditCardsListComplete. That method fills the spinner, shows a full-screen empty
 * view, or passes the result to ErrorHandler. Picking a card in the spinner fills the detail text
 * views through formatBody. The manager is started in onCreate and stopped in onDestroy, which
 * ties its requests to this activity's lifetime.
 */
package mz.co.bci.banking.Private.CardAccounts;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.CreditCardsSpinnerAdapter;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Objects.CardAccountDetail;
import mz.co.bci.jsonparser.Objects.CreditCardDetail;
import mz.co.bci.jsonparser.RequestObjects.RequestCreditCardsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseCreditCardsList;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.utils.FormatterClass;

public class CardAccountDetailFragment extends SessionActivity {

    protected final String TAG = getClass().getSimpleName();
    /**
     * Runs this activity's network requests through the in-memory spice service; it has to be
     * started with the activity before execute is called, which is why onCreate starts it first.
     */
    private SpiceManager spiceManager = new SpiceManager(
            InMemorySpringAndroidSpiceService.class);

    Spinner spinnerAccountChooser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "CardAccountDetailFragment onCreate");
        spiceManager.start(this);
        // add listener if current activity has been kill by the OS
        spiceManager.addListenerIfPending(ResponseCreditCardsList.class, null,
                new CreditCardsListRequestListener());

        setContentView(R.layout.card_account_detail_fragment_layout);

        // The caller must put a CardAccountDetail under ACCOUNT_DETAILS_TAG; without it account is
        // null and the title call below throws.
        final CardAccountDetail account = (CardAccountDetail) getIntent()
                .getSerializableExtra(ActivitiesWorkFlow.ACCOUNT_DETAILS_TAG);
        ActionBarTitle.setToolBarTitle(this, account.getAccountName(), getResources()
                .getString(R.string.current_accounts_details));

        showActionBarItens(R.drawable.bci_logo_selector, null, true);

        // Kept in a field because formatAccountChooser fills it later, from the request callback
        // rather than from onCreate.
        spinnerAccountChooser = (Spinner) findViewById(R.id.spinnerAccountChooser);

        // The account number is the only request parameter; the result arrives asynchronously in
        // CreditCardsListRequestListener.
        getCreditCardsList(account.getAccNum());
    }

    @Override
    public void onResume() {
        Log.d(TAG, "CardAccountDetailFragment onResume");
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home icon finishes the activity; any other item is left to the superclass.
        if (item.getItemId() == android.R.id.home) {// home icon
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The same response object feeds the adapter and is captured by the selection listener, so a
     * spinner position indexes the same card list the adapter shows.
     */
    private void formatAccountChooser(
            final ResponseCreditCardsList response) {
        spinnerAccountChooser.setAdapter(new CreditCardsSpinnerAdapter(this,
                R.layout.row_spinner_account_chooser, response.getCardLst()));
        spinnerAccountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                // Android also reports the spinner's initial selection, so card 0 is displayed as
                // soon as the adapter is set, without a tap.
                formatBody(response.getCardLst().get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
    }

    /**
     * spiceManager methods
     **/

    private void getCreditCardsList(String accNum) {
        RequestCreditCardsList requestCardsListObj = new RequestCreditCardsList(accNum);
        BasePostSpiceRequest spiceRequest = new BasePostSpiceRequest(
                ResponseCreditCardsList.class, requestCardsListObj,
                getSupportFragmentManager(), "json/priv/cust/ccardl");
        // With a null retry policy RoboSpice does not retry, so a failed call goes straight to
        // onRequestFailure.
        spiceRequest.setRetryPolicy(null);
        spiceManager.execute(spiceRequest, new CreditCardsListRequestListener());
    }

    public void onRequestCreditCardsListComplete(ResponseCreditCardsList result) {
        // A response counts as success only when it exists and its type is null; any other case,
        // including a null result, goes to ErrorHandler.
        if ((result != null) && (result.getType() == null)) {
            // A null or empty card list shows the full-screen message with the no-cards text and
            // the details title instead of filling the spinner.
            if (result.getCardLst() != null && !result.getCardLst().isEmpty()){
                formatAccountChooser(result);
            }else {
                EmptyViewHelper.inflateActivityFullScreenEmptyView(this, getResources().getString(R.string.no_credit_cards_detail), getResources().
                        getString(R.string.current_accounts_details), null);
            }
        } else {
            ErrorHandler.handlePrivateError(result, this);
        }
    }

    /**
     * Helper methods
     **/

    private void formatBody(final CreditCardDetail card) {
        // Dates, expiry and credit limit go through the display formatters; situation and currency
        // are shown exactly as received.
        String expiryDate = FormatterClass.formatCardExpirationDateToDisplay(card.getExpirationYM());
        String creditCardCreditLimit = FormatterClass
                .formatNumberToDisplay(card.getCreditLimit());
        String issueDate = FormatterClass.formatDateToDisplay(card.getIssueDate());
        String situation = card.getSituation();
        String situationDate = FormatterClass.formatDateToDisplay(card.getSituationDate());
        String lastUsageDate = FormatterClass.formatDateToDisplay(card.getLastUsageDate());
        String currency = card.getBaseCur();

        // The views are looked up on every selection, so each pick overwrites the previously shown
        // card's values.
        TextView creditCardExpiryDateValue = (TextView) findViewById(R.id.creditCardExpiryDateValue);
        creditCardExpiryDateValue.setText(expiryDate);
        TextView creditCardCreditLimitValue = (TextView) findViewById(R.id.creditCardCreditLimitValue);
        creditCardCreditLimitValue.setText(creditCardCreditLimit);
        TextView creditCardCreditLimitCurrency = (TextView) findViewById(R.id.creditCardCreditLimitCurrency);
        creditCardCreditLimitCurrency.setText(currency);
        TextView creditCardIssueDateValue = (TextView) findViewById(R.id.creditCardIssueDateValue);
        creditCardIssueDateValue.setText(issueDate);
        TextView creditCardSituationValue = (TextView) findViewById(R.id.creditCardSituationValue);
        creditCardSituationValue.setText(situation);
        TextView creditCardSituationDateValue = (TextView) findViewById(R.id.creditCardSituationDateValue);
        creditCardSituationDateValue.setText(situationDate);

        TextView creditCardLastUsageDateValue = (TextView) findViewById(R.id.creditCardLastUsageDateValue);
        creditCardLastUsageDateValue.setText(lastUsageDate);
    }

    /**
     * Request Listeners
     **/

    private final class CreditCardsListRequestListener implements
            RequestListener<ResponseCreditCardsList>, RequestProgressListener {

        /**
         * All three callbacks reach the activity: success goes to
         * onRequestCreditCardsListComplete, failure goes to ErrorHandler with the exception and no
         * response, and progress goes to LoadingFragmentHandler.
         */
        @Override
        public void onRequestSuccess(final ResponseCreditCardsList result) {
            onRequestCreditCardsListComplete(result);
        }

        @Override
        public void onRequestFailure(SpiceException exception) {
            ErrorHandler.handlePrivateError(null, CardAccountDetailFragment.this,
                    exception);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress,
                    CardAccountDetailFragment.this);
        }
    }

    @Override
    protected void onDestroy() {
        // shouldStop runs only if the manager was started, pairing with the start call in
        // onCreate.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

}
