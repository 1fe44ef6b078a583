/*
 * Builds a savings-account subscription form: it loads the customer's current accounts and the
 * available products from the server, and choosing a product fetches that product's interest-rate
 * options. On confirm it checks the term, the amount, a matching rate and the agreement checkbox,
 * then posts a simulation request and, on success, replaces the savings content frame with a
 * confirmation fragment. The SpiceManager is started in onCreate and stopped in onDestroy, and the
 * list requests are sent from onCreateView. The spinners are looked up in onResume, so the
 * response handlers rely on onResume having run before results arrive. Chosen spinner positions
 * live in fields so a rebuilt view restores earlier choices.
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
import mz.co.bci.components.Adapters.ProductListSpinnerAdapter;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.RequestObjects.RequestAvailableProductsList;
import mz.co.bci.jsonparser.RequestObjects.RequestCurrentAccountsList;
import mz.co.bci.jsonparser.RequestObjects.RequestInterestRateList;
import mz.co.bci.jsonparser.RequestObjects.RequestSavingsAccountSubscribe;
import mz.co.bci.jsonparser.Responseobjs.ResponseAvailableProductsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseCurrentAccountsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseInterestRateList;
import mz.co.bci.jsonparser.Responseobjs.ResponseSavingsAccountSubscribe;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EditTextFormatterListener;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.utils.FormatterClass;

import net.simonvt.datepicker.DatePickerDialogFragment;

public class SavingAccountsOperationsSubscriptionFragmentTablet extends Fragment implements DatePickerDialogFragment.OnDatePickerClickInterface {

    /**
     * Logging tag used by every Log.d call in this class.
     */
    protected final String TAG = "CardOperationsChangePaymentOptionFragment";

    /**
     * Kept from onCreateView so the failure handlers can inflate a full-screen empty view over the
     * form.
     */
    private LayoutInflater inflater;
    private ViewGroup container;
    /**
     * Root of the form. It survives view recreation, and every view lookup in onResume and
     * formatDatePickers runs against it.
     */
    private LinearLayout ll;
    private Spinner spinnerAccountChooser;
    private Spinner spinnerProductChooser;
    private CheckBox checkBox;
    private TextView curr;

    private EditText amountEt;

    /**
     * Date-picker fields. The month is zero-based as in Calendar, so onDatePickerClick adds one
     * before building the date text.
     */
    private int mDayStart;
    private int mMonthStart;
    private int mYearStart;


    /**
     * Shows the chosen start date. It is assigned in formatDatePickers and updated by the picker
     * and remove callbacks.
     */
    private Button buttonSelectedStartDate;
    private EditTextFormatterListener etTransferAmountListener;
    CurrentAccountsSpinnerAdapter currentAccountsSpinnerAdapter;

    private String currency;

    /**
     * Debit account, interest account and product values captured by the spinner listeners. They
     * feed the simulation request and the confirmation fragment.
     */
    private String debAccNumber;
    private String interestAccNumber;
    private String prod;
    private String prodComp;

    private String prodDesc;
    private String debAccName;
    private String interestAccName;

    /**
     * Rate options for the last selected product. Assigned only when a non-empty list arrives.
     * validateFields searches it, and the details button shows it.
     */
    ResponseInterestRateList responseInterestRate;
    ResponseCurrentAccountsList responseCurrentAccountsList;
    /**
     * Holds the request that was sent, so the confirmation fragment receives exactly the same
     * values.
     */
    RequestSavingsAccountSubscribe requestSimulate;

    /**
     * Rate found by validateFields. Shown with three decimals on the confirmation screen.
     */
    BigDecimal rate = null;

    private Spinner spinnerInterestAccountChooser;

    /**
     * -1 means nothing has been chosen yet. Any other value is reapplied when the spinners are
     * refilled after the view is rebuilt.
     */
    private int spinnerAccountChooserPosition = -1, spinnerInterestPosition = -1, spinnerProductPosition = -1;


    public SavingAccountsOperationsSubscriptionFragmentTablet() {
        super();
    }

    /**
     * Start date in server format, or null when none is chosen. It is sent as the startDate of the
     * simulation request.
     */
    private String requestStartDate = null;

    // The SpiceManager with which you are going to execute requests
    private SpiceManager spiceManager = new SpiceManager(
            InMemorySpringAndroidSpiceService.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, TAG + " onCreate");
        // The manager must be started before the execute calls in onCreateView.
        spiceManager.start(getActivity());

        // Reattaches listeners to requests of these response types that are still pending from an
        // earlier instance. No cache key is given (null).
        spiceManager.addListenerIfPending(ResponseCurrentAccountsList.class, null,
                new CurrentAccountsListSpiceRequestListener());

        spiceManager.addListenerIfPending(ResponseAvailableProductsList.class, null,
                new AvailableProductsListSpiceRequestListener());

        spiceManager.addListenerIfPending(ResponseInterestRateList.class, null,
                new InterestRateListSpiceRequestListener());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "TransfersSameBankFragment onCreateView");

        this.inflater = inflater;
        this.container = container;



        // When a previous root exists, it is removed from its old parent before a new root is
        // inflated and assigned to ll.
        if(ll != null) {
            ViewGroup parent = (ViewGroup) ll.getParent();
            if (parent != null)
                parent.removeView(ll);
        }

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        ll = (LinearLayout) inflater.inflate(
                R.layout.saving_accounts_opr_subscription_fragment_layout, container, false);

        // Both list requests run on every view creation. Their handlers fill the spinners that
        // onResume looks up.
        getAccountsList();
        getProductsList();

        return ll;
    }


    @Override
    public void onResume() {
        Log.d(TAG, TAG + " onResume");
        super.onResume();

        // Views are looked up again on each resume, against the current root.
        spinnerAccountChooser = (Spinner) ll.findViewById(R.id.spinnerAccountChooser);
        spinnerInterestAccountChooser = (Spinner) ll.findViewById(R.id.spinnerInterestAccountChooser);
        spinnerProductChooser = (Spinner) ll.findViewById(R.id.spinnerProductChooser);
        curr = (TextView) ll.findViewById(R.id.constitutionValueCurrency);

        // A new formatter listener is created only when the amount field is a different view from
        // the last one. This stops the same EditText from getting a second listener on every
        // resume.
        if (amountEt != ll.findViewById(R.id.constitutionTransferValue)) {
            amountEt = (EditText) ll.findViewById(R.id.constitutionTransferValue);
            etTransferAmountListener = new EditTextFormatterListener(amountEt, EditTextFormatterListener.TYPE_AMOUNT);
            etTransferAmountListener.startListener();
        }

        checkBox = (CheckBox) ll.findViewById(R.id.checkboxAgreement);

        // Also resets the date-picker defaults to today.
        formatDatePickers();

        // Get reference to buttons in view
        Button btnProductDetails = (Button) ll.findViewById(R.id.buttonProductDetails);

        btnProductDetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Passes responseInterestRate, which stays null until a non-empty rate list has
                // arrived for a selected product.
                new SavingAccountsOperationsInterestRateFragmentTablet(responseInterestRate).show(getActivity().getSupportFragmentManager().beginTransaction(), "beneficiariesListFragmentTablet");
            }
        });

        // Get reference to buttons in view
        Button btnConfirm = (Button) ll.findViewById(R.id.buttonConfirm);

        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                EditText termsEt = (EditText) ll.findViewById(R.id.constitution_term_et);


                // The amount is taken from the formatter's formatted text, not the raw field.
                // validateFields parses it with Double.parseDouble and BigDecimal.
                String amount = etTransferAmountListener.getFormattedText();
                String terms = termsEt.getText().toString().trim();

                // Validation also sets rate as a side effect. The confirmation screen needs that
                // value later.
                if ( validateFields(terms, amount)) {



                    // Every value comes from fields set by the spinner listeners and the date
                    // picker. requestStartDate may be null when no date was chosen.
                    getSubscriptionSimulation(debAccNumber, prod, prodComp, amount, currency, requestStartDate, terms, interestAccNumber);
                }
            }
        });

    }



    private void getAccountsList() {
        RequestCurrentAccountsList request = new RequestCurrentAccountsList();

        // Posts the request body to the given endpoint path. The parent fragment manager is passed
        // so the request can work with the loading view.
        BasePostSpiceRequest accountsListRequest = new BasePostSpiceRequest<>(ResponseCurrentAccountsList.class,
                request, getParentFragmentManager(), "json/priv/cust/caccl");
        // Disable retries
        accountsListRequest.setRetryPolicy(null);
        // We do manage our loading view
        LoadingFragmentHandler.keepLoadingAlive = true;
        // Success goes to onRequestCurrentAccountsListComplete, and progress updates go to
        // LoadingFragmentHandler.
        spiceManager.execute(accountsListRequest, new CurrentAccountsListSpiceRequestListener());
    }

    /**
     * Listener for the account list. Failure shows the empty view and reports the exception;
     * progress updates drive the loading view.
     */
    private final class CurrentAccountsListSpiceRequestListener
            implements RequestProgressListener, RequestListener<ResponseCurrentAccountsList> {

        @Override
        public void onRequestSuccess(ResponseCurrentAccountsList response) {
            onRequestCurrentAccountsListComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // On failure the form is replaced by the "no saving accounts" message before the error
            // is reported.
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                    getResources().getString(R.string.no_saving_accounts));
            ErrorHandler.handlePrivateError(null, SavingAccountsOperationsSubscriptionFragmentTablet.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress,
                    SavingAccountsOperationsSubscriptionFragmentTablet.this);

        }
    }

    public void onRequestCurrentAccountsListComplete(ResponseCurrentAccountsList response) {
        // A non-null type on the response is treated as an error. A null response and a typed
        // response both show the empty view and are passed to ErrorHandler.
        if (response == null || response.getType() != null) {
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                    getResources().getString(R.string.no_saving_accounts));
            ErrorHandler.handlePrivateError(response, SavingAccountsOperationsSubscriptionFragmentTablet.this);
        }

        else {
            // Only a non-empty account list fills the spinners. An empty list shows the empty view
            // without reporting an error.
            if (response.getCurrentAccount() != null && !response.getCurrentAccount().isEmpty()) {
                formatAccountChooser(response);
            }
            else
                EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                        getResources().getString(R.string.no_saving_accounts));
        }
    }

    private void formatAccountChooser(final ResponseCurrentAccountsList response){
        // Stored in a field so the debit listener reads its list from there.
        responseCurrentAccountsList = response;

        currentAccountsSpinnerAdapter =
                new CurrentAccountsSpinnerAdapter(getActivity(),
                        R.layout.row_spinner_account_chooser, response.getCurrentAccount());
        // Both spinners are filled from the same account list, and each chooses from it on its
        // own.
        spinnerAccountChooser.setAdapter(currentAccountsSpinnerAdapter);

        spinnerAccountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list given to the adapter, so name, number and
                // currency all belong to the same account.
                debAccName = responseCurrentAccountsList.getCurrentAccount().get(position).getAccName();
                debAccNumber = responseCurrentAccountsList.getCurrentAccount().get(position).getAccNum();
                currency = responseCurrentAccountsList.getCurrentAccount().get(position).getBaseCur();
                // The currency label follows the chosen debit account. The same currency is also
                // sent in the request.
                curr.setText(currency);
                spinnerAccountChooserPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Restores the debit choice from before the view was rebuilt. The false flag skips the
        // animation.
        if(spinnerAccountChooserPosition != -1)
            spinnerAccountChooser.setSelection(spinnerAccountChooserPosition, false);

        // A separate adapter instance over the same account list, so the interest spinner keeps
        // its own selection.
        spinnerInterestAccountChooser.setAdapter(new CurrentAccountsSpinnerAdapter(getActivity(),
                R.layout.row_spinner_account_chooser, response.getCurrentAccount()));

        spinnerInterestAccountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the captured response parameter, not from the field used by the debit
                // listener.
                interestAccName = response.getCurrentAccount().get(position).getAccName();
                interestAccNumber = response.getCurrentAccount().get(position).getAccNum();
                spinnerInterestPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if(spinnerInterestPosition != -1)
            spinnerInterestAccountChooser.setSelection(spinnerInterestPosition);

    }

    private void getProductsList() {
        // The product list request is built with a fixed type code.
        RequestAvailableProductsList request = new RequestAvailableProductsList("DP");

        // Same posting pattern as the account list, aimed at the products endpoint.
        BasePostSpiceRequest productsListRequest = new BasePostSpiceRequest<>(ResponseAvailableProductsList.class,
                request, getParentFragmentManager(), "json/priv/cust/aprdl");
        // Disable retries
        productsListRequest.setRetryPolicy(null);
        // We do manage our loading view
        if (spinnerProductPosition == -1)
            LoadingFragmentHandler.keepLoadingAlive = true;
        else
            LoadingFragmentHandler.keepLoadingAlive = false;
        // The keepLoadingAlive flag set above is true only while no product has been chosen. After
        // the first selection, getInterestRateList sets it false before its own request.
        spiceManager.execute(productsListRequest, new AvailableProductsListSpiceRequestListener());
    }

    /**
     * Listener for the product list, with the same failure and progress handling as the account
     * listener.
     */
    private final class AvailableProductsListSpiceRequestListener
            implements RequestProgressListener, RequestListener<ResponseAvailableProductsList> {

        @Override
        public void onRequestSuccess(ResponseAvailableProductsList response) {
            onRequestAvailableProductsListComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                    getResources().getString(R.string.no_saving_accounts));
            ErrorHandler.handlePrivateError(null, SavingAccountsOperationsSubscriptionFragmentTablet.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress,
                    SavingAccountsOperationsSubscriptionFragmentTablet.this);

        }
    }

    public void onRequestAvailableProductsListComplete(ResponseAvailableProductsList response) {
        // Same error test as the account list: a null response or a non-null type shows the empty
        // view and reports the error.
        if (response == null || response.getType() != null) {
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                    getResources().getString(R.string.no_saving_accounts));
            ErrorHandler.handlePrivateError(response, SavingAccountsOperationsSubscriptionFragmentTablet.this);
        }

        else {
            // An empty product list shows the empty view, so no rate request can be triggered.
            if (response.getProductsLst() != null && response.getProductsLst().size() != 0) {
                formatProductChooser(response);
            }
            else
                EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                        getResources().getString(R.string.no_saving_accounts));
        }
    }

    private void formatProductChooser(final ResponseAvailableProductsList response){
        // The adapter is set before the old position is restored, because setSelection needs items
        // to index.
        spinnerProductChooser.setAdapter(new ProductListSpinnerAdapter(getActivity(),
                R.layout.row_spinner_account_chooser, response.getProductsLst()));

        // The position is restored before the listener below is attached.
        if(spinnerProductPosition != -1)
            spinnerProductChooser.setSelection(spinnerProductPosition, false);

        spinnerProductChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection stores the product codes and immediately requests rates for that
                // product. responseInterestRate therefore holds the last rate response to arrive.
                prod = response.getProductsLst().get(position).getProd();
                prodComp = response.getProductsLst().get(position).getComp();
                prodDesc = response.getProductsLst().get(position).getDesc();
                getInterestRateList(prod, prodComp);
                // Saved so a rebuilt view restores this product.
                spinnerProductPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void getInterestRateList(String prod, String prodComp) {
        // Rates are requested for the product and comp pair of the current selection.
        RequestInterestRateList request = new RequestInterestRateList(prod, prodComp);

        BasePostSpiceRequest interestRateListRequest = new BasePostSpiceRequest<>(ResponseInterestRateList.class,
                request, getParentFragmentManager(), "json/priv/cust/sairol");
        // Disable retries
        interestRateListRequest.setRetryPolicy(null);
        // We do manage our loading view
        LoadingFragmentHandler.keepLoadingAlive = false;
        // Success goes to onRequestInterestRateListComplete, which replaces responseInterestRate
        // only when the list is non-empty.
        spiceManager.execute(interestRateListRequest, new InterestRateListSpiceRequestListener());
    }

    /**
     * Listener for the rate list. Failure shows the empty view and reports the exception.
     */
    private final class InterestRateListSpiceRequestListener
            implements RequestProgressListener, RequestListener<ResponseInterestRateList> {

        @Override
        public void onRequestSuccess(ResponseInterestRateList response) {
            onRequestInterestRateListComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                    getResources().getString(R.string.no_saving_accounts));
            ErrorHandler.handlePrivateError(null, SavingAccountsOperationsSubscriptionFragmentTablet.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress,
                    SavingAccountsOperationsSubscriptionFragmentTablet.this);

        }
    }

    public void onRequestInterestRateListComplete(ResponseInterestRateList response) {
        // On error or an empty list, an empty view is shown and responseInterestRate keeps its
        // earlier value.
        if (response == null || response.getType() != null) {
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                    getResources().getString(R.string.no_interest_rate));
            ErrorHandler.handlePrivateError(response, SavingAccountsOperationsSubscriptionFragmentTablet.this);
        }

        else {
            if (response.getIntRateLst() != null && response.getIntRateLst().size() != 0) {
                // Only a non-empty list is stored. Validation then searches exactly this list.
                responseInterestRate = response;
            }
            else
                EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                        getResources().getString(R.string.no_interest_rate));
        }
    }

    /**
     * Only records the picked year, month and day. requestStartDate is built later, in
     * onDatePickerClick.
     */
    private DatePickerDialogFragment.OnDateSetListener mDateSetListenerStartDate = new DatePickerDialogFragment.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // monthOfYear is zero-based, which the log line below corrects with +1.
            mYearStart = year;
            mMonthStart = monthOfYear;
            mDayStart = dayOfMonth;

            Log.d(TAG, "Selected start date: " + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
        }
    };

    /**
     * Wires the start-date button and the remove button, shows any date already chosen, and resets
     * the picker defaults to today.
     */
    private void formatDatePickers() {
        // Select start date filter
        LinearLayout filterStartLayout = (LinearLayout) ll.findViewById(
                R.id.filterStartDateLayout);
        buttonSelectedStartDate = (Button) filterStartLayout
                .findViewById(R.id.buttonSelectedDate);
        buttonSelectedStartDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The picker opens at the stored fields. This fragment is passed as the click
                // interface with the caller tag that onDatePickerClick checks.
                new DatePickerDialogFragment(getActivity(),
                        mDateSetListenerStartDate, mYearStart, mMonthStart,
                        mDayStart, SavingAccountsOperationsSubscriptionFragmentTablet.this,
                        ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG).show(
                        getParentFragmentManager(),
                        ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG);
                Log.d(TAG,
                        "Opening datePickerStartDate");
            }
        });
        Button imageButtonRemove = (Button) filterStartLayout
                .findViewById(R.id.imageButtonRemove);
        imageButtonRemove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clear the date only if one has been selected
                if(requestStartDate!=null) {
                    requestStartDate = null;
                    buttonSelectedStartDate.setText(getResources().getString(
                            R.string.no_date_selected));
                }
            }
        });
        // Shows the previously chosen date again when the view is rebuilt.
        if (requestStartDate != null) {
            buttonSelectedStartDate
                    .setText(FormatterClass.formatDateToDisplay (requestStartDate));
        }
        // The defaults are reset to today on every call, so after a resume the picker opens at
        // today rather than at the date last chosen.
        final Calendar c = Calendar.getInstance();
        mYearStart = c.get(Calendar.YEAR);
        mMonthStart = c.get(Calendar.MONTH);
        mDayStart = c.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onDatePickerClick(String callerTag) {
        // Reacts only to the tag given when the picker was opened.
        if (callerTag.equals(ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG)) {
            // Month is stored zero-based, so one is added. The parts are not zero-padded: a
            // zero-based month of 0 and day 5 give "…-1-5".
            String tempRequestStartDate = mYearStart + "-" + (mMonthStart+1)
                    + "-" + mDayStart;
            requestStartDate =
                    FormatterClass.formatDateToServer(tempRequestStartDate);
            // The button shows the unformatted y-m-d text, while the server-format value is kept
            // in requestStartDate.
            buttonSelectedStartDate.setText(tempRequestStartDate);
        }
    }

    /**
     * Collects every problem into one list and returns true only when the list is empty. It also
     * sets rate as a side effect.
     */
    private Boolean validateFields(String term, String amount) {
        ArrayList<String> errors = new ArrayList<String>();

        // Rejects an empty term or the literal "0".
        if(term == null || term.equalsIgnoreCase("") || term.equalsIgnoreCase("0")){
            errors.add(getResources().getString(R.string.error_invalid_term));
        }

        // The amount must parse as a number above zero. For example, "0.00" adds the
        // invalid-amount error.
        if(amount == null || amount.equalsIgnoreCase("") || Double.parseDouble(amount) <= 0 ){
            errors.add(getResources().getString(R.string.error_invalid_amount));
        }

        // The rate lookup runs only after both the term and the amount have passed, because it
        // parses them as numbers.
        if(errors.isEmpty()) {
            int domainDay = Integer.valueOf(term);
            BigDecimal domainAmount = new BigDecimal(amount);

            // Look up the rate for the current term and amount only
            rate = null;
            // Until a rate list is loaded no option matches. Both ranges are inclusive and the first
            // matching option wins. For example, an option with days 30..90 and amount 1000..5000
            // matches a term of 90 with an amount of 5000.
            for (int i = 0; responseInterestRate != null && i < responseInterestRate.getIntRateLst().size(); i++) {

                // Checks the term against the day range and the amount against the amount range of
                // option i.
                if (domainDay >= responseInterestRate.getIntRateLst().get(i).getDaysFrom()
                        && domainDay <= responseInterestRate.getIntRateLst().get(i).getDaysTo()
                        && domainAmount.compareTo(responseInterestRate.getIntRateLst().get(i).getAmountFrom()) >= 0
                        && domainAmount.compareTo(responseInterestRate.getIntRateLst().get(i).getAmountTo()) <= 0) {

                    // break keeps the first matching option, even when later options also match.
                    rate = responseInterestRate.getIntRateLst().get(i).getIntRate();
                    break;
                }
            }

            // When no option covers this term and amount, a dedicated error is added.
            if(rate == null){
                errors.add(getResources().getString(R.string.error_saving_account_opr_subs_invalid_date_amount));
            }

        }

        // The agreement check runs whatever the other results are, so its message can appear
        // together with the others.
        if(!checkBox.isChecked()){
            errors.add(getResources().getString(R.string.error_agreement));
        }

        if (errors.isEmpty()) {
            return true;
        }
        else {

                // All collected messages are shown together in a single dialog.
                new DynamicErrorDialogFragment(getResources()
                        .getString(R.string.error),
                        errors, (AppCompatActivity) getActivity()).show();
            return false;
        }
    }

    private void getSubscriptionSimulation( String debAccNumber, String prod, String prodComp, String amount, String currency,
                                            String startDate, String term, String interestAccNumber){
        // Credentials come from the persisted default authentication method. When none is set, the
        // request carries a null credential.
        AuthenticationMethod defaultAuthenticationMethod =
                PersistentData.getSingleton().getDefaultAuthenticationMethod();
        FilledCredential fillCredentials = null;

        if (defaultAuthenticationMethod != null) {
            fillCredentials = new FilledCredential(
                    String.valueOf(defaultAuthenticationMethod.getType()));
        }



        // The request is stored in requestSimulate so the confirmation fragment gets the same
        // object. The last argument is passed as null.
        requestSimulate = new RequestSavingsAccountSubscribe( debAccNumber, prod, prodComp, amount, currency,
                startDate, term, interestAccNumber,  fillCredentials, null);
        BasePostSpiceRequest<ResponseSavingsAccountSubscribe> requestCardList = new BasePostSpiceRequest<>(
                ResponseSavingsAccountSubscribe.class,  requestSimulate,
                getParentFragmentManager(), "json/priv/savings/subscribe/simul");
        // Disable retries
        requestCardList.setRetryPolicy(null);
        // Success goes to onRequestSubscribeSimulateComplete.
        spiceManager.execute(requestCardList, new SubscriptionSimulateRequestListener());
    }

    private final class SubscriptionSimulateRequestListener
            implements RequestProgressListener, RequestListener<ResponseSavingsAccountSubscribe> {

        @Override
        public void onRequestSuccess(ResponseSavingsAccountSubscribe response) {
            onRequestSubscribeSimulateComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Failure only reports the error. The form stays as it is, so the user can retry.
            ErrorHandler.handlePrivateError(null, SavingAccountsOperationsSubscriptionFragmentTablet.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress,
                    SavingAccountsOperationsSubscriptionFragmentTablet.this);

        }

    }

    public void onRequestSubscribeSimulateComplete(ResponseSavingsAccountSubscribe response) {

        // A null response or a non-null type is an error. The form stays, and the error goes to
        // ErrorHandler.
        if (response == null || response.getType() != null){
            ErrorHandler.handlePrivateError(response, SavingAccountsOperationsSubscriptionFragmentTablet.this);
        }

        else {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fts = fragmentManager.beginTransaction();
            // The confirmation fragment receives the sent request, the response, the chosen names,
            // the currency and the rate formatted to three decimals.
            fts.replace(R.id.content_frame_savings_operations, new SavingAccountsOperationsSubscriptionConfirmationFragmentTablet(requestSimulate,
                    response, debAccName, currency, prodDesc, FormatterClass.formatNumberToDisplay(rate, 3), interestAccName), SavingAccountsOperationsSubscriptionConfirmationFragmentTablet.class.getName());
            // Added to the back stack so going back returns to this form.
            fts.addToBackStack("savingsConstitution");
            fts.commit();
        }
    }

    @Override
    public void onDestroy() {
        // The manager is stopped only when it was started.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }
}
