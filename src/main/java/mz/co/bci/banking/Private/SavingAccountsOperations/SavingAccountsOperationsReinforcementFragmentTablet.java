/*
 * Lets the user choose a current account to debit and a savings account to reinforce, enter an
 * amount, optionally pick a start date and accept an agreement, then asks the server for a
 * reinforcement simulation. onCreate starts the SpiceManager and reattaches any pending list
 * requests, and onCreateView inflates the layout and fires the savings and current account list
 * requests. onResume looks up the views and binds the confirm button. The list responses fill the
 * two spinners, whose selection callbacks write the account names, numbers and currency into
 * fields that the simulation request reads later. A successful simulation replaces this fragment
 * with the confirmation fragment, passing it the same request object plus the response.
 */
package mz.co.bci.banking.Private.SavingAccountsOperations;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

import mz.co.bci.R;
import mz.co.bci.components.Adapters.CurrentAccountsSpinnerAdapter;
import mz.co.bci.components.Adapters.SavingAccountsWithBalanceSpinnerAdapter;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.RequestObjects.RequestCurrentAccountsList;
import mz.co.bci.jsonparser.RequestObjects.RequestSavingAccountsList;
import mz.co.bci.jsonparser.RequestObjects.RequestSavingsAccountReinforcement;
import mz.co.bci.jsonparser.Responseobjs.ResponseCurrentAccountsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseSavingAccountsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseSavingsAccountReinforcement;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EditTextFormatterListener;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.utils.FormatterClass;

import net.simonvt.datepicker.DatePickerDialogFragment;

public class SavingAccountsOperationsReinforcementFragmentTablet extends Fragment implements DatePickerDialogFragment.OnDatePickerClickInterface {

    protected final String TAG = SavingAccountsOperationsReinforcementFragmentTablet.class.getSimpleName();

    /**
     * Root view of the form, kept across view re-creation so it can be detached from its old
     * parent; the response callbacks also hand it to EmptyViewHelper.
     */
    private LinearLayout ll;
    /**
     * The inflater and container from onCreateView are kept so the asynchronous response callbacks
     * can swap in a full-screen empty view.
     */
    private LayoutInflater inflater;
    private ViewGroup container;

    private Spinner spinnerAccountChooser;
    private Spinner spinnerSavigsAccountChooser;
    private EditText amountEt;
    private TextView curr;
    private CheckBox checkBox;

    /**
     * The five fields below are copied from the selected spinner rows and stay null until a
     * selection callback runs; getReinforcementSimulation reads them to build the request.
     */
    private String debAccNumber;
    private String debAccName;
    private String currency;
    private String savingsAccName;
    private String savingsAccNumber;
    /**
     * Kept after the simulation call so the exact request that was simulated can be handed to the
     * confirmation fragment.
     */
    RequestSavingsAccountReinforcement requestSimulate;

    /**
     * Initial and last-chosen date picker values, with the month zero-based as Calendar gives it;
     * formatDatePickers resets them to today.
     */
    private int mYearStart;
    private int mMonthStart;
    private int mDayStart;
    BigDecimal rate = null;
    /**
     * Start date in server format, or null when no date is chosen; it is sent as-is in the
     * simulation request.
     */
    private String requestStartDate = null;

    /**
     * Formats the amount field while the user types; its getFormattedText value, not the raw text,
     * is what gets validated and sent.
     */
    private EditTextFormatterListener etTransferAmountListener;

    /**
     * Bound to the in-memory spice service; it is started in onCreate and stopped in onDestroy, so
     * every request here runs within that span.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    private Button buttonSelectedStartDate;

    /**
     * Last selected spinner positions, with -1 meaning none yet; they are reapplied when the
     * adapters are rebuilt after the view is recreated.
     */
    private int spinnerAccountChooserPosition = -1;
    private int spinnerSavingAccountChooserPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SavingAccountsOpr", "SavingAccountsOperationsReinforcementFragmentTablet onCreate");
        // Must be started before execute or addListenerIfPending is called on it.
        spiceManager.start(getActivity());
        // Reconnects listeners to list requests still in flight from an earlier instance, so their
        // results are not lost; the null argument is the cache key.
        spiceManager.addListenerIfPending(ResponseSavingAccountsList.class, null, new SavingAccountsListRequestListener());
        spiceManager.addListenerIfPending(ResponseCurrentAccountsList.class, null, new CurrentAccountsListSpiceRequestListener());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Log.d("SavingAccountsOpr", "TransfersSameBankFragment onCreateView");
        this.inflater = inflater;
        this.container = container;
        // When the view is recreated, the old root may still sit in its previous parent, so it is
        // detached before a new root is inflated.
        if (ll != null) {
            ViewGroup parent = (ViewGroup) ll.getParent();
            if (parent != null) {
                parent.removeView(ll);
            }
        }

        // Inflate the layout for this fragment
        ll = (LinearLayout) inflater
                .inflate(R.layout.saving_accounts_opr_reinforcement_fragment_layout, container, false);

        // Both list requests run on every onCreateView; their listeners fill the spinners when the
        // responses arrive.
        getSavingsAccounts();

        getAccountsList();

        return ll;
    }

    @Override
    public void onResume() {
        Log.d("SavingAccountsOpr", "SavingAccountsOperationsReinforcementFragmentTablet onResume");
        super.onResume();

        spinnerAccountChooser = (Spinner) ll.findViewById(R.id.spinnerAccountChooser);
        spinnerSavigsAccountChooser = (Spinner) ll.findViewById(R.id.spinnerSavingsAccountChooser);
        curr = (TextView) ll.findViewById(R.id.constitutionValueCurrency);
        // The formatter is recreated only on first use or when the amount EditText is a new
        // instance, so resuming with the same view does not attach a second formatter.
        EditText previousAmountEt = amountEt;
        amountEt = (EditText) ll.findViewById(R.id.constitutionTransferValue);
        if (etTransferAmountListener == null || previousAmountEt != amountEt) {
            etTransferAmountListener = new EditTextFormatterListener(amountEt, EditTextFormatterListener.TYPE_AMOUNT);
            etTransferAmountListener.startListener();
        }
        checkBox = (CheckBox) ll.findViewById(R.id.checkboxAgreement);

        // Rebinds the date controls on every resume and resets the picker's initial date to today.
        formatDatePickers();

        Button buttonConfirm = (Button) ll.findViewById(R.id.buttonConfirm);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText term = (EditText) ll.findViewById(R.id.constitution_term_et);
                String amount = etTransferAmountListener.getFormattedText();

                // The simulation request is sent only when validateFields finds no errors;
                // otherwise it shows an error dialog.
                if (validateFields(amount)) {
                    getReinforcementSimulation(amount);
                }

            }
        });

    }

    /**
     * Calls the spice request to get the savings accounts list
     */
    private void getSavingsAccounts() {
        RequestSavingAccountsList request = new RequestSavingAccountsList();
        // The string is the relative endpoint path for the savings account list; the parent
        // fragment manager is passed to the request along with it.
        BasePostSpiceRequest spiceRequest = new BasePostSpiceRequest<>(
                ResponseSavingAccountsList.class, request, getParentFragmentManager(), "json/priv/cust/saccl");

        // A null retry policy means RoboSpice does not retry, so a failure reaches
        // onRequestFailure after a single attempt.
        spiceRequest.setRetryPolicy(null);

        spiceManager.execute(spiceRequest, new SavingAccountsListRequestListener());
    }

    /**
     * Method that loads the savings accounts list to the respective spinner
     * 
     */
    public void onRequestSavingAccountsListComplete(final ResponseSavingAccountsList response) {
        // A response with a null type counts as success. A null response or one with any type set
        // shows the empty view and is passed to the error handler.
        if (response != null && response.getType() == null) {
            if (response.getSavAccLst() != null && !response.getSavAccLst().isEmpty()) {
                formatSavingsAccountChooser(response);
            } else {
                // An empty or missing list replaces the form with a full-screen message, since
                // nothing can be reinforced.
                EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                        getResources().getString(R.string.no_saving_accounts));
            }
        } else {
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                    getResources().getString(R.string.no_saving_accounts));
            ErrorHandler.handlePrivateError(response, this);
            return;
        }
    }

    private void formatSavingsAccountChooser(final ResponseSavingAccountsList response) {
        // The adapter and the selection callback share the same response list, so a callback
        // position indexes straight into getSavAccLst.
        spinnerSavigsAccountChooser.setAdapter(new SavingAccountsWithBalanceSpinnerAdapter(getActivity(),
                R.layout.row_spinner_account_chooser, response.getSavAccLst()));
        // Restores the earlier choice without animation, for example position 2 after the view is
        // rebuilt. It runs before the listener is attached, and the name and number fields are set
        // only from the listener.
        if (spinnerSavingAccountChooserPosition != -1) {
            spinnerSavigsAccountChooser.setSelection(spinnerSavingAccountChooserPosition, false);
        }
        spinnerSavigsAccountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                savingsAccName = response.getSavAccLst().get(position).getAccName();
                savingsAccNumber = response.getSavAccLst().get(position).getAccNum();
                // Remembered so formatSavingsAccountChooser can reselect this row the next time
                // the list arrives.
                spinnerSavingAccountChooserPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Calls the spice request to get the accounts list
     */
    private void getAccountsList() {
        RequestCurrentAccountsList request = new RequestCurrentAccountsList();
        BasePostSpiceRequest spiceRequest = new BasePostSpiceRequest<>(
                ResponseCurrentAccountsList.class, request, getParentFragmentManager(), "json/priv/cust/caccl");

        spiceRequest.setRetryPolicy(null);

        spiceManager.execute(spiceRequest, new CurrentAccountsListSpiceRequestListener());
    }

    /**
     * Method that loads the accounts list to the respective spinner
     * 
     */
    public void onRequestCurrentAccountsListComplete(final ResponseCurrentAccountsList response) {
        // Uses the same success rule as the savings list: a non-null response whose type is null.
        if (response != null && response.getType() == null) {
            if (response.getCurrentAccount() != null && !response.getCurrentAccount().isEmpty()) {
                formatAccountChooser(response);
            } else {
                // This branch shows the no_saving_accounts text as well, for an empty current
                // account list.
                EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                        getResources().getString(R.string.no_saving_accounts));
            }
        } else {
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                    getResources().getString(R.string.no_saving_accounts));
            ErrorHandler.handlePrivateError(response, this);
            return;
        }
    }

    private void formatAccountChooser(final ResponseCurrentAccountsList response) {
        spinnerAccountChooser.setAdapter(new CurrentAccountsSpinnerAdapter(getActivity(),
                R.layout.row_spinner_account_chooser, response.getCurrentAccount()));
        if (spinnerAccountChooserPosition != -1) {
            spinnerAccountChooser.setSelection(spinnerAccountChooserPosition, false);
        }
        spinnerAccountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                debAccName = response.getCurrentAccount().get(position).getAccName();
                debAccNumber = response.getCurrentAccount().get(position).getAccNum();
                // The debit account's base currency is shown beside the amount field and later
                // sent as the request currency.
                currency = response.getCurrentAccount().get(position).getBaseCur();
                curr.setText(currency);
                spinnerAccountChooserPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Binds the open and clear buttons of the start date filter and restores the label of a date
     * already chosen.
     */
    private void formatDatePickers() {

        LinearLayout filterStartDate = (LinearLayout) ll.findViewById(R.id.filterStartDateLayout);
        buttonSelectedStartDate = (Button) filterStartDate.findViewById(R.id.buttonSelectedDate);
        buttonSelectedStartDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The tag passed here is the same one onDatePickerClick checks, which links this
                // dialog to that callback.
                new DatePickerDialogFragment(getActivity(), mDateSetListenerStartDate, mYearStart, mMonthStart, mDayStart,
                        SavingAccountsOperationsReinforcementFragmentTablet.this, ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG).show(
                        getParentFragmentManager(), ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG);
                Log.d("SavingAccountsOpr", "Opening datePickerStartDate");
            }
        });

        Button removeStartData = (Button) filterStartDate.findViewById(R.id.imageButtonRemove);
        removeStartData.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing resets only the server date and the label; the picker fields keep their
                // values until the next formatDatePickers call.
                if (requestStartDate != null) {
                    requestStartDate = null;
                    buttonSelectedStartDate.setText(getResources().getString(R.string.no_date_selected));
                }
            }
        });
        // Restores the chosen date's label when the view is rebuilt, because the button text comes
        // from a fresh layout.
        if (requestStartDate != null) {
            buttonSelectedStartDate.setText(FormatterClass.formatDateToDisplay(requestStartDate));
        }

        // Runs on each resume, so the picker opens at today even when an earlier date was chosen.
        Calendar calendar = Calendar.getInstance();
        mYearStart = calendar.get(Calendar.YEAR);
        mMonthStart = calendar.get(Calendar.MONTH);
        mDayStart = calendar.get(Calendar.DAY_OF_MONTH);

    }

    private DatePickerDialogFragment.OnDateSetListener mDateSetListenerStartDate = new DatePickerDialogFragment.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Only stores the picked values; requestStartDate is built later, in
            // onDatePickerClick.
            mYearStart = year;
            mMonthStart = monthOfYear;
            mDayStart = dayOfMonth;

            // One is added to the month for the log, because the picker month is zero-based.
            Log.d("SavingAccountsOpr", "Selected start date: " + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

        }
    };

    @Override
    public void onDatePickerClick(String tag) {
        if (tag.equals(ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG)) {
            // The picker month is zero-based, so a monthOfYear of 0 becomes 1. Parts are joined
            // without zero padding, so month 3 is written as "3", not "03".
            int correctMonth = mMonthStart + 1;
            String date = mYearStart + "-" + correctMonth + "-" + mDayStart;
            // The server-format string goes into the request, while the button shows the
            // unconverted year-month-day text.
            requestStartDate = FormatterClass.formatDateToServer(date);
            buttonSelectedStartDate.setText(date);
        }
    }

    private Boolean validateFields(String amount) {
        // All failed checks are collected first so the user sees them together in one dialog.
        ArrayList<String> errorList = new ArrayList<String>();

        // Validate amount
        if (amount == null || amount.equalsIgnoreCase("") || Double.parseDouble(amount) <= 0) {
            errorList.add(getResources().getString(R.string.error_invalid_amount));
        }

        // Validate checkbox
        if (!checkBox.isChecked()) {
            errorList.add(getResources().getString(R.string.error_agreement));
        }

        if (!errorList.isEmpty()) {
            new DynamicErrorDialogFragment(getResources().getString(R.string.error), errorList, (AppCompatActivity) getActivity()).show();
            return false;
        }

        return true;
    }

    private void getReinforcementSimulation(String amount) {
        // Uses whatever the spinner callbacks last stored plus the optional start date; the last
        // two constructor arguments are passed as null.
        requestSimulate = new RequestSavingsAccountReinforcement(savingsAccNumber, debAccNumber, amount, currency, requestStartDate,
                null, null);

        BasePostSpiceRequest spiceRequest = new BasePostSpiceRequest<>(
                ResponseSavingsAccountReinforcement.class, requestSimulate, getParentFragmentManager(),
                "json/priv/savings/reinforcement/simul");

        // No retry, as with the list requests.
        spiceRequest.setRetryPolicy(null);

        spiceManager.execute(spiceRequest, new ReinforcementSimulateRequestListener());

    }

    /**
     * Method that opens the reinforcement confirmation with the simulation result
     * 
     */
    public void onRequestReinforcementSimulateComplete(ResponseSavingsAccountReinforcement response) {
        // On success the confirmation fragment gets the simulated request, the response and the
        // display names gathered from the spinners.
        if (response != null && response.getType() == null) {

            // Put fragment details
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            SavingAccountsOperationsReinforcementConfirmationFragmentTablet detailFragmentTablet = new SavingAccountsOperationsReinforcementConfirmationFragmentTablet(
                    requestSimulate, response, debAccName, currency, savingsAccName);

            // Add fragment to the transaction
            fragmentTransaction.replace(R.id.content_frame_savings_operations, detailFragmentTablet,
                    SavingAccountsOperationsReinforcementConfirmationFragmentTablet.class.getName());
            // Add transaction to history (back key)
            fragmentTransaction.addToBackStack("savingsReinforcement");
            // Uses the activity's fragment manager, not the parent fragment manager that the
            // requests were given.
            fragmentTransaction.commit();

        } else {
            ErrorHandler.handlePrivateError(response, this);
            return;
        }
    }

    @Override
    public void onDestroy() {
        // shouldStop is called only if the manager was started, pairing with the start in
        // onCreate.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * Called when the savings accounts list is being requested
     */
    private final class SavingAccountsListRequestListener implements RequestProgressListener, RequestListener<ResponseSavingAccountsList> {
        @Override
        public void onRequestSuccess(final ResponseSavingAccountsList response) {
            onRequestSavingAccountsListComplete(response);
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            // A transport failure is treated like an empty list, so the form is replaced by the
            // no-accounts message.
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                    getResources().getString(R.string.no_saving_accounts));
            ErrorHandler.handlePrivateError(null, SavingAccountsOperationsReinforcementFragmentTablet.this, spiceException);
            return;
        }

        @Override
        public void onRequestProgressUpdate(final RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, SavingAccountsOperationsReinforcementFragmentTablet.this);
        }
    }

    /**
     * Called when the accounts list is being requested
     */
    private final class CurrentAccountsListSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseCurrentAccountsList> {
        @Override
        public void onRequestSuccess(final ResponseCurrentAccountsList response) {
            onRequestCurrentAccountsListComplete(response);
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                    getResources().getString(R.string.no_saving_accounts));
            ErrorHandler.handlePrivateError(null, SavingAccountsOperationsReinforcementFragmentTablet.this, spiceException);
            return;
        }

        @Override
        public void onRequestProgressUpdate(final RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, SavingAccountsOperationsReinforcementFragmentTablet.this);
        }
    }

    /**
     * Called when the reinforcement simulation is being requested
     */
    private final class ReinforcementSimulateRequestListener implements RequestProgressListener,
            RequestListener<ResponseSavingsAccountReinforcement> {
        @Override
        public void onRequestSuccess(final ResponseSavingsAccountReinforcement response) {
            // The response goes to onRequestReinforcementSimulateComplete, which opens the
            // confirmation fragment or reports the error.
            onRequestReinforcementSimulateComplete(response);
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, SavingAccountsOperationsReinforcementFragmentTablet.this, spiceException);
            return;
        }

        @Override
        public void onRequestProgressUpdate(final RequestProgress progress) {
            // Progress handling matches the list requests, so a loading indicator can show while
            // the simulation runs.
            LoadingFragmentHandler.handleProgress(progress, SavingAccountsOperationsReinforcementFragmentTablet.this);
        }
    }

}
