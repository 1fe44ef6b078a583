/*
 * Drives a transfer between the user's own accounts in different currencies, from account choice
 * to a simulation request that opens the confirmation screen. On creation it starts a RoboSpice
 * manager and asks the server for the current accounts list. The response fills two spinners: the
 * source spinner shows only non-MZN accounts, and each source choice rebuilds the destination
 * spinner without accounts in the source currency. The chosen numbers and currencies are kept in
 * fields that the confirm button validates and sends as a simulation request. A successful
 * simulation starts the confirmation screen with the response, the request and the destination
 * currency.
 */
package mz.co.bci.banking.Private.Transfers;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.ArrayList;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.CurrentAccountsSpinnerAdapter;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.CurrentAccountDetail;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.RequestObjects.RequestCurrentAccountsList;
import mz.co.bci.jsonparser.RequestObjects.RequestForeignCurrencyTransfer;
import mz.co.bci.jsonparser.Responseobjs.ResponseCurrentAccountsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseForeignCurrencyTransferSimulation;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EditTextFormatterListener;
import mz.co.bci.utils.EmptyViewHelper;

public class TransfersForeignCurrencyFragment extends SessionActivity {
    protected final String TAG = this.getClass().getSimpleName();
    /**
     * Bound to the in-memory spice service; it is started in onCreate before any request runs and
     * stopped in onDestroy.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    /**
     * Source choices, rebuilt from each accounts response; spinner position p maps to index p - 1
     * because position 0 is the hint.
     */
    List<CurrentAccountDetail> foreignAccountsList;
    /**
     * Destination choices, rebuilt on every source selection so they never share the source
     * account's currency.
     */
    List<CurrentAccountDetail> destinationAccountsList;
    private Spinner spinnerFromAccountChooser, spinnerDestinationAccountChooser;
    /**
     * Kept in a field so the simulation callback can forward the exact request it answers to the
     * confirmation screen.
     */
    private RequestForeignCurrencyTransfer request;
    private EditTextFormatterListener etTransferAmountListener;

    /**
     * Null until a real source row is picked; validateFields rejects the simulation while this or
     * creditAccountNumber is null.
     */
    private String debitAccountNumber;
    private String creditAccountNumber;
    /**
     * Set to "" rather than null when the source hint is chosen, so createDestinationAccountList
     * can still compare against it.
     */
    private String debitAccountCurrency;
    private String creditAccountCurrency;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "TransfersForeignCurrencyFragment onCreate");
        spiceManager.start(this);
        // Reattaches listeners to requests of these response types still in flight for this spice
        // manager, with a null cache key, so their results reach this screen.
        spiceManager.addListenerIfPending(ResponseCurrentAccountsList.class, null, new CurrentAccountsListSpiceRequestListener());
        spiceManager.addListenerIfPending(ResponseForeignCurrencyTransferSimulation.class, null, new ForeignCurrencyTransferSimulationRequestListener());

        setContentView(R.layout.transfers_foreign_currency_fragment_layout);

        // Asynchronous; its callback uses the spinner fields assigned in onResume, so the accounts
        // response must arrive after onResume has run.
        getAccountsList();

        EditText etTransferAmount = (EditText) findViewById(R.id.editTextTransferValue);
        // The formatter owns the amount field; getFormattedText later supplies the value that is
        // validated and sent.
        etTransferAmountListener = new EditTextFormatterListener(etTransferAmount, EditTextFormatterListener.TYPE_AMOUNT);
        etTransferAmountListener.startListener();
    }


    @Override
    public void onResume() {
        Log.d(TAG, "TransfersForeignCurrencyFragment onResume");
        super.onResume();

        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.transfers_common_title), getResources().getString(R.string.transfers_currency_conversion));
        showActionBarItens(R.drawable.bci_logo_selector, null, true);

        // Find ViewById
        spinnerFromAccountChooser = (Spinner) findViewById(R.id.spinnerFromAccountChooser);
        spinnerDestinationAccountChooser = (Spinner) findViewById(R.id.spinnerDestinationAccountChooser);

        // Shows messages queued for the first transfer step by other screens.
        ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP1_TAG, this);

        Button confirmBtn = (Button) findViewById(R.id.buttonConfirm);
        // The button only asks for a simulation; the transfer itself is confirmed on the next
        // screen.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getForeignCurrencyTransferSimulation();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home item closes this screen instead of navigating up.
            case android.R.id.home:
                // this takes the user 'back', as if within the app hierarchy
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The response is captured by both listeners, so every source change can rebuild destinations
     * from the full account list without a new request.
     */
    private void formatAccountChoosers(final ResponseCurrentAccountsList response) {
        // Must run first because the source adapter below is built from foreignAccountsList.
        createAccountsListByCurrency(response);
        // init adapters
        CurrentAccountsSpinnerAdapter strArrAdapter = new CurrentAccountsSpinnerAdapter(this, R.layout.row_simple_spinner, foreignAccountsList, true);
        spinnerFromAccountChooser.setAdapter(strArrAdapter);
        spinnerFromAccountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Log.d(TAG, "Item Selected : " + pos);
                // Picking the hint clears the source, and with currency "" every account with a
                // non-empty currency becomes a destination.
                if (pos == 0) {
                    debitAccountNumber = null;
                    debitAccountCurrency = "";
                    createDestinationAccountList(response);
                    updateDestinationSpinner(false);
                } else {
                    // Index pos - 1 skips the hint row; the currency also labels the amount field.
                    debitAccountNumber = foreignAccountsList.get(pos - 1).getAccNum();
                    debitAccountCurrency = foreignAccountsList.get(pos - 1).getBaseCur();
                    TextView transferCurrencyTV = (TextView) findViewById(R.id.textViewTransferValueCurrency);
                    transferCurrencyTV.setText(debitAccountCurrency);
                    createDestinationAccountList(response);
                    // Reselects the previous destination only if its currency differs from the new
                    // source. Example: source USD with earlier destination EUR keeps EUR selected;
                    // source changed to EUR drops it from the list, so the spinner is rebuilt with
                    // no preset.
                    if (creditAccountCurrency == null || debitAccountCurrency.equalsIgnoreCase(creditAccountCurrency)) {
                        updateDestinationSpinner(false);
                    } else {
                        updateDestinationSpinner(true);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerDestinationAccountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The hint position clears the last credit account and currency.
                if (pos == 0) {
                    // Both fields are cleared together, so a non-null creditAccountCurrency always
                    // comes with a non-null creditAccountNumber.
                    creditAccountNumber = null;
                    creditAccountCurrency = null;
                } else {
                    // Same pos - 1 mapping as the source spinner; this currency is passed to the
                    // confirmation screen.
                    creditAccountNumber = destinationAccountsList.get(pos - 1).getAccNum();
                    creditAccountCurrency = destinationAccountsList.get(pos - 1).getBaseCur();
                    String transferCurrency = destinationAccountsList.get(pos - 1).getBaseCur();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Always replaces the adapter, which drops any destination choice unless predefined finds the
     * remembered account number in the new list.
     */
    private void updateDestinationSpinner(boolean predefined) {
        CurrentAccountsSpinnerAdapter strArrAdapter;
        strArrAdapter = new CurrentAccountsSpinnerAdapter(TransfersForeignCurrencyFragment.this, R.layout.row_simple_spinner, destinationAccountsList, true);
        spinnerDestinationAccountChooser.setAdapter(strArrAdapter);
        if (predefined) {
            // Searches by account number, the first match wins, and the spinner position is the
            // list index plus one for the hint row.
            for (int i = 0, n = destinationAccountsList.size(); i < n; i++) {
                if (destinationAccountsList.get(i).getAccNum().equalsIgnoreCase(creditAccountNumber)) {
                    spinnerDestinationAccountChooser.setSelection(i + 1); // +1 because of the hint
                    return;
                }
            }
        }
    }

    /**
     * Keeps every account whose base currency is not MZN, case-insensitively, as a possible
     * source.
     */
    private void createAccountsListByCurrency(ResponseCurrentAccountsList response) {
        foreignAccountsList = new ArrayList<>();
        for (CurrentAccountDetail currentAccDetail : response.getCurrentAccount()) {
            String currency = currentAccDetail.getBaseCur();
            if (!currency.equalsIgnoreCase("MZN"))
                foreignAccountsList.add(currentAccDetail);
        }
        // With no foreign accounts the whole screen is covered by an empty view, though the
        // spinners are still set up from the empty list.
        if (foreignAccountsList.isEmpty()) {
            EmptyViewHelper.inflateActivityFullScreenEmptyView(TransfersForeignCurrencyFragment.this, getResources().getString(R.string.transfers_no_foreign_accounts), getResources().getString(R.string.transfers_common_title),
                    getResources().getString(R.string.transfers_currency_conversion));
        }
    }

    /**
     * Filters the full response by the current debitAccountCurrency, so it must be called after
     * that field is updated.
     */
    private void createDestinationAccountList(ResponseCurrentAccountsList response) {
        destinationAccountsList = new ArrayList<>();
        for (CurrentAccountDetail currentAccDetail : response.getCurrentAccount()) {
            String currency = currentAccDetail.getBaseCur();
            // Case-insensitive compare; accounts in the source currency, including the source
            // account itself, are excluded.
            if (!currency.equalsIgnoreCase(debitAccountCurrency))
                destinationAccountsList.add(currentAccDetail);
        }
    }

    /**
     * Get current accounts list
     */
    private void getAccountsList() {
        // Posts an empty accounts request to the endpoint shown; the fragment manager is handed
        // over, with progress updates going through LoadingFragmentHandler.
        BasePostSpiceRequest<ResponseCurrentAccountsList> acctListSpiceRequest =
                new BasePostSpiceRequest<>(ResponseCurrentAccountsList.class,
                        new RequestCurrentAccountsList(), getSupportFragmentManager(), "json/priv/cust/caccl");
        // A null retry policy is set, so a failed call reaches onRequestFailure without automatic
        // retries.
        acctListSpiceRequest.setRetryPolicy(null);
        spiceManager.execute(acctListSpiceRequest, new CurrentAccountsListSpiceRequestListener());
    }

    /**
     * A non-null response whose type is null counts as success; any other case shows the
     * no-accounts view and passes the response to the error handler.
     */
    public void onRequestCurrentAccountsListComplete(ResponseCurrentAccountsList response) {
        // check for success
        if (response != null && response.getType() == null) {
            // A successful but null or empty account list gets the same no-accounts view as a
            // failure, with no error handling.
            if (response.getCurrentAccount() == null || response.getCurrentAccount().isEmpty()) {
                EmptyViewHelper.inflateActivityFullScreenEmptyView(TransfersForeignCurrencyFragment.this, getResources().getString(R.string.transfers_no_accounts), getResources().getString(R.string.transfers_common_title),
                        getResources().getString(R.string.transfers_currency_conversion));
            } else {
                formatAccountChoosers(response);
            }
        } else {
            // The empty view is inflated before error handling, so the screen stays covered
            // whatever the handler shows.
            EmptyViewHelper.inflateActivityFullScreenEmptyView(TransfersForeignCurrencyFragment.this, getResources().getString(R.string.transfers_no_accounts), getResources().getString(R.string.transfers_common_title),
                    getResources().getString(R.string.transfers_currency_conversion));
            ErrorHandler.handlePrivateError(response, TransfersForeignCurrencyFragment.this);
        }
    }


    /**
     * Method used to validate the transfer amount entered by the user
     *
     * @param transferValue - Value to be transfered
     * @return boolean - true if all values are valid or false if not
     */
    private boolean validateFields(String transferValue) {
        // All problems are gathered first so the user sees one dialog listing every one of them.
        ArrayList<String> errors = new ArrayList<>();
        // Empty text or a parsed value of zero or less counts as invalid; example: "0.00" parses
        // to 0 and is rejected.
        if (transferValue == null || transferValue.equalsIgnoreCase("")
                || Double.parseDouble(transferValue) <= 0)
            errors.add(getResources().getString(R.string.error_invalid_amount));
        // Both a source and a destination must be real selections, not hint rows.
        if (debitAccountNumber == null || creditAccountNumber == null)
            errors.add(getResources().getString(R.string.select_any_account));

        // The dialog is the only feedback; a false return stops the request from being built.
        if (!errors.isEmpty()) {
            DynamicErrorDialogFragment dialogFragment = new DynamicErrorDialogFragment(getResources().getString(R.string.error), errors, TransfersForeignCurrencyFragment.this);
            dialogFragment.show();
            return false;
        }
        return true;
    }

    /**
     * Creates the Transfer Simulation Request and perform the SpiceRequest
     */
    private void getForeignCurrencyTransferSimulation() {
        // Takes the amount as the formatter produces it, which is also the string placed in the
        // request.
        String transferValue = etTransferAmountListener.getFormattedText();

        if (validateFields(transferValue)) {
            // The first two arguments are null; the amount is paired with the debit account's
            // currency.
            request = new RequestForeignCurrencyTransfer(null, null, debitAccountNumber, creditAccountNumber, transferValue, debitAccountCurrency);
            // When a default authentication method exists, its type is attached as a filled
            // credential; otherwise the request goes without one.
            AuthenticationMethod defaultAuthenticationMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
            if (defaultAuthenticationMethod != null) {
                FilledCredential cred = new FilledCredential(String.valueOf(defaultAuthenticationMethod.getType()));
                request.setFilledCred(cred);
            }
            BasePostSpiceRequest<ResponseForeignCurrencyTransferSimulation> spiceRequest =
                    new BasePostSpiceRequest<>(ResponseForeignCurrencyTransferSimulation.class, request, getSupportFragmentManager(), "json/priv/trf/foreigncur/simul");
            // No retry policy, as for the accounts request.
            spiceRequest.setRetryPolicy(null);
            spiceManager.execute(spiceRequest, new ForeignCurrencyTransferSimulationRequestListener());
        }
    }

    /**
     * Opens the confirmation screen on a successful simulation, otherwise handles the error
     *
     * @param response - deserialized Json Object
     */
    public void onRequestForeignCurrencyTransferSimulationComplete(ResponseForeignCurrencyTransferSimulation response) {
        // Same success rule as the accounts response: non-null with a null type.
        if (response != null && response.getType() == null) {
            Intent intent = new Intent(TransfersForeignCurrencyFragment.this, TransfersForeignCurrencyConfirmationFragment.class);
            // The response, the stored request and the destination currency travel as extras under
            // the workflow tags.
            intent.putExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, response);
            intent.putExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, request);
            intent.putExtra(ActivitiesWorkFlow.TRANSFER_FINAL_CURR_TAG, creditAccountCurrency);
            startActivity(intent);
        } else {
            ErrorHandler.handlePrivateError(response, TransfersForeignCurrencyFragment.this);
        }
    }

    @Override
    public void onDestroy() {
        // The manager is stopped only if it was started, before the activity's own teardown.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * Listener for the Transfer Simulation Request
     */
    private final class ForeignCurrencyTransferSimulationRequestListener implements RequestProgressListener, RequestListener<ResponseForeignCurrencyTransferSimulation> {

        /**
         * Forwards to the activity method, which decides between success and error.
         */
        @Override
        public void onRequestSuccess(ResponseForeignCurrencyTransferSimulation response) {
            onRequestForeignCurrencyTransferSimulationComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException exception) {
            // A transport failure has no response, so null is passed with the exception.
            ErrorHandler.handlePrivateError(null, TransfersForeignCurrencyFragment.this, exception);
        }

        @Override
        public void onRequestProgressUpdate(final RequestProgress progress) {
            // Both listeners route progress to the shared loading handler.
            LoadingFragmentHandler.handleProgress(progress, TransfersForeignCurrencyFragment.this);
        }
    }

    /**
     * Listener for the current accounts list request
     */
    private final class CurrentAccountsListSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseCurrentAccountsList> {
        @Override
        public void onRequestFailure(SpiceException e) {
            // Failure shows the same empty view as an unsuccessful response, then reports the
            // exception.
            EmptyViewHelper.inflateActivityFullScreenEmptyView(TransfersForeignCurrencyFragment.this, getResources().getString(R.string.transfers_no_accounts), getResources().getString(R.string.transfers_common_title),
                    getResources().getString(R.string.transfers_currency_conversion));
            ErrorHandler.handlePrivateError(null, TransfersForeignCurrencyFragment.this, e);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, TransfersForeignCurrencyFragment.this);
        }

        @Override
        public void onRequestSuccess(ResponseCurrentAccountsList response) {
            // All response checks live in onRequestCurrentAccountsListComplete.
            onRequestCurrentAccountsListComplete(response);
        }
    }
}
