/*
 * Collects the input for moving money from a current account into a savings account and asks the
 * server to simulate that transfer. On creation it starts a RoboSpice manager and posts two list
 * requests, one for savings accounts and one for current accounts. Their listeners fill two
 * spinners, and each spinner's selection stores account numbers, names and currency in fields. The
 * confirm button checks the amount and the agreement checkbox, then posts a reinforcement
 * simulation built from those fields, the optional start date and a credential for the default
 * authentication method. A successful simulation opens the confirmation screen, passing the
 * request and response as extras.
 */
package mz.co.bci.banking.Private.SavingAccountsOperations;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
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
import java.util.Calendar;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.CurrentAccountsSpinnerAdapter;
import mz.co.bci.components.Adapters.SavingAccountsWithBalanceSpinnerAdapter;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.FilledCredential;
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

/**
 * Implements the date picker click callback so that a picked date is only committed to the request
 * when the dialog reports a click with this screen's tag.
 */
public class SavingAccountsOperationsReinforcementFragment extends SessionActivity implements DatePickerDialogFragment.OnDatePickerClickInterface{

    protected final String TAG = getClass().getSimpleName();

    private Spinner spinnerAccountChooser;
    private Spinner spinnerSavigsAccountChooser;
    private TextView curr;
    /**
     * Filled only by the two spinner selection listeners; until a selection event fires they stay
     * null, and getReinforcementSimulation sends them as they are.
     */
    private String currency, savingsAccNumber, debAccNumber, savingsAccName, debAccName;
    private EditTextFormatterListener etTransferAmountListener;
    private CheckBox checkBox;
    private BigDecimal rate = null;
    private Button buttonSelectedStartDate;
    /**
     * Null means no start date; set in onDatePickerClick, cleared by the remove button, and sent
     * unchanged in the simulation request.
     */
    private String requestStartDate = null;
    /**
     * Kept as a field so the exact object sent for simulation can be handed to the confirmation
     * screen once the response arrives.
     */
    private RequestSavingsAccountReinforcement requestSimulate;

    /**
     * Started in onCreate before any request is executed and stopped in onDestroy, so requests
     * only run while this screen exists.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    /**
     * Date shown when the picker opens; the month is zero-based, as in Calendar and DatePicker, so
     * one is added wherever it is turned into text.
     */
    private int mYearStart, mMonthStart, mDayStart;

    /**
     * Only records the dialog's values; requestStartDate and the button label change later, in
     * onDatePickerClick.
     */
    private DatePickerDialogFragment.OnDateSetListener mDateSetListenerStartDate = new DatePickerDialogFragment.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            mYearStart = year;
            mMonthStart = monthOfYear;
            mDayStart = dayOfMonth;
            Log.d(TAG, "Selected start date: " + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d(TAG,"CardOperationsChangePaymentOptionFragment onCreate");

        // The manager must be started before addListenerIfPending and execute; the two
        // addListenerIfPending calls attach fresh listeners to any list request of those response
        // types still pending, so its result still reaches this screen.
        spiceManager.start(SavingAccountsOperationsReinforcementFragment.this);
        spiceManager.addListenerIfPending(ResponseSavingAccountsList.class, null, new SavingAccountsListRequestListener());
        spiceManager.addListenerIfPending(ResponseCurrentAccountsList.class, null, new CurrentAccountsListSpiceRequestListener());

        // The layout must be set before any findViewById call below, or those lookups find
        // nothing.
        setContentView(R.layout.saving_accounts_opr_reinforcement_fragment_layout);

        spinnerAccountChooser = (Spinner) findViewById(R.id.spinnerAccountChooser1);
        spinnerSavigsAccountChooser = (Spinner) findViewById(R.id.spinnerSavingsAccountChooser);
        curr = (TextView) findViewById(R.id.constitutionValueCurrency);

        EditText etTransferAmount = (EditText) findViewById(R.id.constitutionTransferValue);
        // The formatter listener reshapes the text as it is typed; getFormattedText later supplies
        // the value that is validated and sent.
        etTransferAmountListener = new EditTextFormatterListener(etTransferAmount, EditTextFormatterListener.TYPE_AMOUNT);
        etTransferAmountListener.startListener();

        checkBox = (CheckBox) findViewById(R.id.checkboxAgreement);

        // Both list requests run at the same time and may finish in either order; each listener
        // fills only its own spinner.
        getSavingsAccounts();
        getAccountsList();
    }

    @Override
    public void onResume()
    {
        Log.d(TAG,"CardOperationsChangePaymentOptionFragment onResume");
        super.onResume();

        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.saving_account_opr_title), getResources().getString(R.string.saving_account_opr_menu_reinforcement));
        showActionBarItens(R.drawable.bci_logo_selector, null, true);

        // Runs on every resume, so the button listeners are rebound and the picker's opening date
        // goes back to today, while requestStartDate keeps any date already chosen.
        formatDatePickers();

        Button buttonConfirm = (Button) findViewById(R.id.buttonConfirm);

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String transValue = etTransferAmountListener.getFormattedText();

                // validateFields shows its own error dialog, so a false result just stops here
                // with no request sent.
                if (validateFields(transValue))
                    getReinforcementSimulation(transValue);
            }
        });

        //show pending messages, if any
        ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP1_TAG, this);
    }

    private void getSavingsAccounts()
    {
        RequestSavingAccountsList req = new RequestSavingAccountsList();

        // The request posts the empty list request object to this relative path; a null retry
        // policy means a failed call is reported once rather than retried.
        BasePostSpiceRequest postRequest = new BasePostSpiceRequest<>(ResponseSavingAccountsList.class, req, getSupportFragmentManager(), "json/priv/cust/saccl");

        postRequest.setRetryPolicy(null);

        spiceManager.execute(postRequest, new SavingAccountsOperationsReinforcementFragment.SavingAccountsListRequestListener());
    }

    /**
     * A non-null response with a null type counts as success; a null response or any type value is
     * treated as an error, giving the empty view plus the shared error handling.
     */
    public void onRequestSavingAccountsListComplete(final ResponseSavingAccountsList response)
    {
        if(response != null && response.getType() == null)
        {
            // An empty or missing list replaces the whole screen with the empty view, so the form
            // cannot be used without a savings account.
            if (response.getSavAccLst() != null && !response.getSavAccLst().isEmpty())
            {
                formatSavingsAccountChooser(response);
            }
            else
                EmptyViewHelper.inflateActivityFullScreenEmptyView(SavingAccountsOperationsReinforcementFragment.this, getResources().getString(R.string.no_saving_accounts), getResources().getString(R.string.saving_account_opr_title), getResources().getString(R.string.saving_account_opr_menu_reinforcement));
        }
        else
        {
            EmptyViewHelper.inflateActivityFullScreenEmptyView(SavingAccountsOperationsReinforcementFragment.this, getResources().getString(R.string.no_saving_accounts), getResources().getString(R.string.saving_account_opr_title), getResources().getString(R.string.saving_account_opr_menu_reinforcement));
            ErrorHandler.handlePrivateError(response, SavingAccountsOperationsReinforcementFragment.this);
        }
    }

    /**
     * Simply formats the spinnerSavingAccountChooser
     * @param response response object from the RESTful Service
     */
    private void formatSavingsAccountChooser(final ResponseSavingAccountsList response)
    {
        // The adapter and the listener both index the same captured list, so a spinner position
        // maps straight to the list entry it shows.
        spinnerSavigsAccountChooser.setAdapter(new SavingAccountsWithBalanceSpinnerAdapter(this, R.layout.row_spinner_account_chooser, response.getSavAccLst()));
        spinnerSavigsAccountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                savingsAccName = response.getSavAccLst().get(position).getAccName();
                savingsAccNumber = response.getSavAccLst().get(position).getAccNum();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
    }

    private void getAccountsList()
    {
        RequestCurrentAccountsList req = new RequestCurrentAccountsList();

        BasePostSpiceRequest postRequest = new BasePostSpiceRequest<>(ResponseCurrentAccountsList.class, req, getSupportFragmentManager(), "json/priv/cust/caccl");

        postRequest.setRetryPolicy(null);

        spiceManager.execute(postRequest, new SavingAccountsOperationsReinforcementFragment.CurrentAccountsListSpiceRequestListener());
    }

    /**
     * Same success rule as the savings list: non-null response with null type; anything else gives
     * the empty view and the shared error handling.
     */
    public void onRequestCurrentAccountsListComplete(final ResponseCurrentAccountsList response)
    {
        if(response != null && response.getType() == null)
        {
            if (response.getCurrentAccount() != null && !response.getCurrentAccount().isEmpty())
            {
                formatAccountChooser(response);
            }
            else
                EmptyViewHelper.inflateActivityFullScreenEmptyView(SavingAccountsOperationsReinforcementFragment.this, getResources().getString(R.string.no_saving_accounts), getResources().getString(R.string.saving_account_opr_title), getResources().getString(R.string.saving_account_opr_menu_reinforcement));
        }
        else
        {
            EmptyViewHelper.inflateActivityFullScreenEmptyView(SavingAccountsOperationsReinforcementFragment.this, getResources().getString(R.string.no_saving_accounts), getResources().getString(R.string.saving_account_opr_title), getResources().getString(R.string.saving_account_opr_menu_reinforcement));
            ErrorHandler.handlePrivateError(response, SavingAccountsOperationsReinforcementFragment.this);
        }
    }
    /**
     * Simply formats the spinnerAccountChooser
     * @param response response object from the RESTful Service
     */
    private void formatAccountChooser(final ResponseCurrentAccountsList response)
    {
        // Besides the account, the selection sets the currency shown next to the amount, and that
        // same currency goes into the simulation request and the confirmation extras.
        spinnerAccountChooser.setAdapter(new CurrentAccountsSpinnerAdapter(this, R.layout.row_simple_spinner, response.getCurrentAccount()));
        spinnerAccountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                debAccName = response.getCurrentAccount().get(position).getAccName();
                debAccNumber = response.getCurrentAccount().get(position).getAccNum();
                currency = response.getCurrentAccount().get(position).getBaseCur();
                curr.setText(currency);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
    }

    private void formatDatePickers()
    {
        // Both buttons are looked up inside the start date row, since their ids are scoped to that
        // layout.
        LinearLayout filterStartDateLayout = (LinearLayout) findViewById(R.id.filterStartDateLayout);

        buttonSelectedStartDate = (Button) filterStartDateLayout.findViewById(R.id.buttonSelectedDate);
        buttonSelectedStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                showDatePickerDialog();
            }
        });

        Button btnRemoveDateFilter1 = (Button) filterStartDateLayout.findViewById(R.id.imageButtonRemove);
        btnRemoveDateFilter1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Clearing only touches the request date and label; the picker keeps its last
                // values, so reopening it starts from the date that was removed.
                if (requestStartDate != null)
                {
                    requestStartDate = null;
                    buttonSelectedStartDate.setText(getResources().getString(R.string.no_date_selected));
                }
            }
        });

        // The picker opens at today's date until the user sets another one.
        Calendar c = Calendar.getInstance();
        mYearStart = c.get(Calendar.YEAR);
        mMonthStart = c.get(Calendar.MONTH);
        mDayStart = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Create and show the DatePickerDialog
     */
    private void showDatePickerDialog()
    {
        // Passes this screen as the click callback together with the transfers tag, which
        // onDatePickerClick checks before using the date.
        DatePickerDialogFragment frag = new DatePickerDialogFragment(this, mDateSetListenerStartDate, mYearStart, mMonthStart, mDayStart, this, ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG);
        frag.show(getSupportFragmentManager(), ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG);
        Log.d(TAG, "Opening datePickerStartDate");
    }

    @Override
    public void onDatePickerClick(String tag)
    {
        // Clicks carrying any other tag are ignored, so only this picker changes the request date.
        if (tag.equals(ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG))
        {
            // Builds the date without zero padding: year Y, month index 2 and day 5 give "Y-3-5";
            // the server form comes from formatDateToServer, while the unformatted text is what
            // the button shows.
            String date = mYearStart + "-" + (mMonthStart + 1) + "-" + mDayStart;
            requestStartDate = FormatterClass.formatDateToServer(date);

            buttonSelectedStartDate.setText(date);
        }
    }

    /**
     * Fields Validator
     */
    private Boolean validateFields(String transValue)
    {
        // All errors are gathered first, so one dialog can list a bad amount and an unticked
        // agreement together.
        ArrayList<String> alErrors = new ArrayList<>();

        // The null and empty checks come first so parseDouble never sees them; zero or a negative
        // amount is also rejected.
        if (transValue == null || transValue.equalsIgnoreCase("") || Double.parseDouble(transValue) <= 0)
            alErrors.add(getResources().getString(R.string.error_invalid_amount));

        if (!checkBox.isChecked())
            alErrors.add(getResources().getString(R.string.error_agreement));

        if (!alErrors.isEmpty())
        {
            DynamicErrorDialogFragment dialog = new DynamicErrorDialogFragment(getResources().getString(R.string.error), alErrors, this);
            dialog.show();
            return false;
        }
        else
            return true;
    }

    /**
     * Simulate reinforcement request
     */
    private void getReinforcementSimulation(String transValue)
    {
        // Stays null when no default authentication method is stored, and the request then carries
        // no credential.
        FilledCredential filled = null;

        AuthenticationMethod defaultAuth = PersistentData.getSingleton().getDefaultAuthenticationMethod();
        if(defaultAuth != null)
            filled = new FilledCredential(String.valueOf(defaultAuth.getType()));

        // Uses whatever the spinners and date button last stored; the amount is sent as the
        // formatted text.
        requestSimulate = new RequestSavingsAccountReinforcement(savingsAccNumber, debAccNumber, transValue, currency, requestStartDate, filled, null);

        BasePostSpiceRequest request = new BasePostSpiceRequest<>(ResponseSavingsAccountReinforcement.class, requestSimulate, getSupportFragmentManager(), "json/priv/savings/reinforcement/simul");

        request.setRetryPolicy(null);

        spiceManager.execute(request, new ReinforcementSimulateRequestListener());
    }

    public void onRequestSubscribeSimulateComplete(final ResponseSavingsAccountReinforcement response)
    {
        // On an error the handler reports it and the form stays open with its input, so the user
        // can try again.
        if(response == null || response.getType() != null)
        {
            ErrorHandler.handlePrivateError(response, this);
        }
        else
        {
            //save request and response on separate intent extras
            Intent intent = new Intent(this, SavingAccountsOperationsReinforcementConfirmationFragment.class);
            // The confirmation screen reads these extras under its own keys; the request is sent
            // too so the confirm step can reuse what was simulated.
            intent.putExtra(SavingAccountsOperationsReinforcementConfirmationFragment.RESPONSE_SIMULATE, response);
            intent.putExtra(SavingAccountsOperationsReinforcementConfirmationFragment.REQUEST_SIMULATE, requestSimulate);
            intent.putExtra(SavingAccountsOperationsReinforcementConfirmationFragment.DEB_ACCOUNT_NAME, debAccName);
            intent.putExtra(SavingAccountsOperationsReinforcementConfirmationFragment.DEB_ACCOUNT_CUR, currency);
            intent.putExtra(SavingAccountsOperationsReinforcementConfirmationFragment.SAVINGS_ACCOUNT_NAME, savingsAccName);

            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            // The toolbar home button closes this screen and returns to the previous one.
            case android.R.id.home:

                this.finish();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy()
    {
        // The manager is only stopped if it was started, then the superclass teardown runs.
        if(spiceManager.isStarted())
            spiceManager.shouldStop();

        super.onDestroy();
    }

    /**
     * Request Listener to be passed when a request is executed
     */
    private final class SavingAccountsListRequestListener implements RequestProgressListener, RequestListener<ResponseSavingAccountsList>
    {
        /**
         * Routes RoboSpice callbacks for the savings list back into the activity: success to the
         * completion method, failure to the empty view and error handler, progress to the loading
         * indicator.
         */
        @Override
        public void onRequestSuccess( final ResponseSavingAccountsList result)
        {
            onRequestSavingAccountsListComplete(result);
        }
        @Override
        public void onRequestFailure( final SpiceException spiceException)
        {
            //inflate a screen with no accounts
            EmptyViewHelper.inflateActivityFullScreenEmptyView(SavingAccountsOperationsReinforcementFragment.this, getResources().getString(R.string.no_saving_accounts), getResources().getString(R.string.saving_account_opr_title), getResources().getString(R.string.saving_account_opr_menu_reinforcement));
            // A transport failure has no response object, so null is passed along with the
            // exception.
            ErrorHandler.handlePrivateError(null, SavingAccountsOperationsReinforcementFragment.this, spiceException);
        }
        @Override
        public void onRequestProgressUpdate( final RequestProgress progress)
        {
            // Progress updates drive the shared loading indicator for this activity.
            LoadingFragmentHandler.handleProgress(progress, SavingAccountsOperationsReinforcementFragment.this);
        }
    }

    /**
     * Same routing as the savings listener, but for the current accounts list and its completion
     * method.
     */
    private final class CurrentAccountsListSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseCurrentAccountsList>
    {
        @Override
        public void onRequestSuccess( final ResponseCurrentAccountsList result)
        {
            onRequestCurrentAccountsListComplete(result);
        }
        @Override
        public void onRequestFailure( final SpiceException spiceException)
        {
            //inflate a screen with no accounts
            EmptyViewHelper.inflateActivityFullScreenEmptyView(SavingAccountsOperationsReinforcementFragment.this, getResources().getString(R.string.no_saving_accounts), getResources().getString(R.string.saving_account_opr_title), getResources().getString(R.string.saving_account_opr_menu_reinforcement));
            ErrorHandler.handlePrivateError(null, SavingAccountsOperationsReinforcementFragment.this, spiceException);
        }
        @Override
        public void onRequestProgressUpdate( final RequestProgress progress)
        {
            LoadingFragmentHandler.handleProgress(progress, SavingAccountsOperationsReinforcementFragment.this);
        }
    }

    /**
     * Request Listener to be passed when a request is executed
     */
    private final class ReinforcementSimulateRequestListener implements RequestProgressListener, RequestListener<ResponseSavingsAccountReinforcement>
    {
        /**
         * Handles the simulation call; unlike the list listeners it never shows the empty view, so
         * the form stays usable after a failure.
         */
        @Override
        public void onRequestSuccess( final ResponseSavingsAccountReinforcement result)
        {
            onRequestSubscribeSimulateComplete(result);
        }
        @Override
        public void onRequestFailure( final SpiceException spiceException)
        {
            // Network or parsing failures go to the shared error handler with a null response,
            // leaving the entered data in place.
            ErrorHandler.handlePrivateError(null, SavingAccountsOperationsReinforcementFragment.this, spiceException);
        }
        @Override
        public void onRequestProgressUpdate( final RequestProgress progress)
        {
            // Shows progress for the simulation request the same way as for the list requests.
            LoadingFragmentHandler.handleProgress(progress, SavingAccountsOperationsReinforcementFragment.this);
        }
    }
}
