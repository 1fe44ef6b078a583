/*
 * Runs a screen that lets the user open a savings deposit by choosing a debit account, an interest
 * account, a product, an amount, a term and an optional start date. When the screen is created it
 * requests the current-account list and the product list. Choosing a product then requests that
 * product's interest-rate brackets. The Confirm button checks the form against those brackets and
 * posts a subscription simulation. A successful simulation opens the confirmation screen with the
 * request, the response and the names picked here. Each request runs through one SpiceManager and
 * reports back through a private listener class that forwards to a matching on...Complete method.
 */
package mz.co.bci.banking.Private.SavingAccountsOperations;

import android.content.Intent;
import android.net.Uri;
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
import mz.co.bci.components.Adapters.ProductListSpinnerAdapter;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.PersistentData;
import mz.co.bci.db.ServiceInfoData;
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

/**
 * Activity that also serves as the date picker's click callback, so the picker can report back
 * through onDatePickerClick.
 */
public class SavingAccountsOperationsSubscriptionFragment extends SessionActivity implements DatePickerDialogFragment.OnDatePickerClickInterface {

    protected final String TAG = getClass().getSimpleName();

    private Spinner spinnerAccountChooser;
    private Spinner spinnerInterestAccountChooser;
    private Spinner spinnerProductChooser;

    /**
     * These are filled only by the spinner selection handlers, and Confirm reads them as they
     * stand. They stay null until the matching list has loaded and an item has been selected.
     */
    private String debAccName;
    private String debAccNumber;
    private String prod;
    private String prodComp;
    private String prodDesc;
    private String currency;
    private String interestAccNumber;
    private String interestAccName;

    private CheckBox checkBox;

    /**
     * Kept after a simulation is sent so the success handler can pass the same request object on
     * to the confirmation screen.
     */
    private RequestSavingsAccountSubscribe requestSimulate;
    /**
     * Rate from the bracket found by the most recent validation. It stays null when no bracket
     * fits or no rate list has loaded.
     */
    private BigDecimal rate = null;
    private TextView curr;

    private EditTextFormatterListener etTransferAmountListener;

    /**
     * Last non-empty rate list received. It is replaced on each successful load for a newly chosen
     * product, and it is also passed to the product-details screen.
     */
    private ResponseInterestRateList responseInterestRate;

    private Button buttonSelectedStartDate;

    /**
     * Date the picker opens on. Month is zero-based, as in Calendar, so 1 is added wherever it is
     * shown. formatDatePickers sets these to today.
     */
    private int mYearStart;
    private int mMonthStart;
    private int mDayStart;

    /**
     * Server-formatted start date sent with the simulation. It is null until a date is confirmed
     * and becomes null again when the remove button is pressed.
     */
    private String requestStartDate = null;

    /**
     * Service
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    /**
     * Only stores the picked date. The label and requestStartDate change later, in
     * onDatePickerClick.
     */
    private DatePickerDialogFragment.OnDateSetListener mDateSetListenerStartDate =
            new DatePickerDialogFragment.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    mYearStart = year;
                    mMonthStart = monthOfYear;
                    mDayStart = dayOfMonth;

                    Log.d(TAG, "Selected start date: "+year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "CardOperationsChangePaymentOptionFragment onCreate");

        // The manager must be started before any execute call below, and onDestroy stops it only
        // if it was started.
        spiceManager.start(this);

        // If a request of each response type is still pending, a fresh listener is attached to it
        // so its result still reaches this activity.
        spiceManager.addListenerIfPending(ResponseCurrentAccountsList.class, null,
                new CurrentAccountsListSpiceRequestListener());

        spiceManager.addListenerIfPending(ResponseAvailableProductsList.class, null,
                new AvailableProductsListSpiceRequestListener());

        spiceManager.addListenerIfPending(ResponseInterestRateList.class, null,
                new InterestRateListSpiceRequestListener());

        // The layout is set before the two list requests start, but their spinners are looked up
        // in onResume. The response handlers depend on those fields already being assigned.
        setContentView(R.layout.saving_accounts_opr_subscription_fragment_layout);

        // Both lists are requested at once. The interest-rate list waits until the product spinner
        // reports a selection.
        getAccountsList();
        getProductsList();
    }

    @Override
    public void onResume() {

        Log.d(TAG, "CardOperationsChangePaymentOptionFragment onResume");

        super.onResume();
        ActionBarTitle.setToolBarTitle(this,
                getResources().getString(R.string.saving_account_opr_title),
                getResources().getString(R.string.saving_account_opr_menu_constitution));

        // Sets the toolbar logo and item. The argument meanings belong to SessionActivity.
        showActionBarItens(R.drawable.bci_logo_selector, null, true);

        // Views and listeners are looked up and created again on every resume, not once in
        // onCreate. Only the amount formatter is attached once, so watchers do not pile up.
        spinnerAccountChooser = (Spinner) findViewById(R.id.spinnerAccountChooser);
        spinnerInterestAccountChooser = (Spinner) findViewById(R.id.spinnerInterestAccountChooser);
        spinnerProductChooser = (Spinner) findViewById(R.id.spinnerProductChooser);
        curr = (TextView) findViewById(R.id.constitutionValueCurrency);

        EditText etTransferAmount = (EditText) findViewById(R.id.constitutionTransferValue);
        if (etTransferAmountListener == null) {
            etTransferAmountListener = new EditTextFormatterListener(etTransferAmount, EditTextFormatterListener.TYPE_AMOUNT);
            etTransferAmountListener.startListener();
        }

        checkBox = (CheckBox) findViewById(R.id.checkboxAgreement);
        Button termsOfUse = (Button) findViewById(R.id.termsOfUse);

        // Opens the terms-and-conditions address from ServiceInfoData in whatever app handles
        // ACTION_VIEW for it.
        termsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(ServiceInfoData.getTermsAndConditions()));
                startActivity(browserIntent);

            }
        });

        // Runs on every resume, so the picker's initial date goes back to today each time. Any
        // requestStartDate already confirmed is kept.
        formatDatePickers();

        Button buttonProductDetails = (Button) findViewById(R.id.buttonProductDetails);

        buttonProductDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SavingAccountsOperationsSubscriptionFragment.this,
                        SavingAccountsOperationsInterestRateFragment.class);
                // Passes the latest rate list. If no list has loaded yet, the extra is null.
                intent.putExtra(SavingAccountsOperationsInterestRateFragment.INTEREST_PRODUCT,
                        responseInterestRate);
                startActivity(intent);
            }
        });

        Button buttonConfirm = (Button) findViewById(R.id.buttonConfirm);

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The term field is looked up on each click rather than cached.
                EditText etTerm = (EditText) findViewById(R.id.constitution_term_et);

                // The amount comes from the formatter listener rather than straight from the
                // EditText. Validation and the request both use this text.
                String amount = etTransferAmountListener.getFormattedText();
                String term = etTerm.getText().toString().trim();

                Boolean isValid = validateFields(term, amount);

                if (isValid) {
                    // Sends the values the spinners last stored. requestStartDate may be null when
                    // no date was picked.
                    getSubscriptionSimulation(debAccNumber, prod, prodComp, amount, currency,
                            requestStartDate, term, interestAccNumber);
                }
            }
        });

        ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP1_TAG, this);

    }

    /**
     * Posts an empty current-accounts request. The result arrives on
     * CurrentAccountsListSpiceRequestListener and goes to onRequestCurrentAccountsListComplete.
     */
    private void getAccountsList() {
        RequestCurrentAccountsList requestBody = new RequestCurrentAccountsList();

        BasePostSpiceRequest<ResponseCurrentAccountsList> listSpiceRequest
                = new BasePostSpiceRequest<>(ResponseCurrentAccountsList.class,
                requestBody,
                getSupportFragmentManager(),
                CurrentAccountsListSpiceRequestListener.REST_URL);
        // With a null retry policy RoboSpice does not retry, so a failed request goes straight to
        // onRequestFailure.
        listSpiceRequest.setRetryPolicy(null);
        // This static flag is set true for both startup lists. It is set back to false only when
        // the interest-rate request starts.
        LoadingFragmentHandler.keepLoadingAlive = true;
        spiceManager.execute(listSpiceRequest, new CurrentAccountsListSpiceRequestListener());
    }

    /**
     * A response whose type is null counts as success. A non-null type, or a null response, takes
     * the error path.
     */
    public void onRequestCurrentAccountsListComplete(final ResponseCurrentAccountsList response) {

        if (response != null && response.getType() == null) {

            // A successful but empty account list covers the whole screen with the no-accounts
            // view, and no error handler runs.
            if (response.getCurrentAccount() != null
                    && !response.getCurrentAccount().isEmpty()) {
                formatAccountChooser(response);
            } else {
                EmptyViewHelper.inflateActivityFullScreenEmptyView(this,
                        getResources().getString(R.string.no_saving_accounts),
                        getResources().getString(R.string.saving_account_opr_title),
                        getResources().getString(R.string.saving_account_opr_menu_constitution));
            }
        } else {

            EmptyViewHelper.inflateActivityFullScreenEmptyView(this,
                    getResources().getString(R.string.no_saving_accounts),
                    getResources().getString(R.string.saving_account_opr_title),
                    getResources().getString(R.string.saving_account_opr_menu_constitution));

            // The full-screen empty view is shown first, then the response is handed to the shared
            // error handler, which may be null.
            ErrorHandler.handlePrivateError(response, SavingAccountsOperationsSubscriptionFragment.this);
        }
    }

    /**
     * Fills both account spinners from the same list, so the debit and interest accounts can be
     * the same account.
     */
    private void formatAccountChooser(final ResponseCurrentAccountsList response) {
        /* ACCOUNT CHOOSER */
        spinnerAccountChooser.setAdapter(new CurrentAccountsSpinnerAdapter(
                this,
                R.layout.row_spinner_account_chooser,
                response.getCurrentAccount()));


        spinnerAccountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The spinner position is used as an index into the response list. This holds
                // because the adapter was built from that same list.
                debAccName = response.getCurrentAccount().get(position).getAccName();
                debAccNumber = response.getCurrentAccount().get(position).getAccNum();
                currency = response.getCurrentAccount().get(position).getBaseCur();
                // The debit account's base currency is shown next to the amount field and is later
                // sent as the request currency.
                curr.setText(currency);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        /* INTEREST ACCOUNT CHOOSER */
        spinnerInterestAccountChooser.setAdapter(new CurrentAccountsSpinnerAdapter(
                this,
                R.layout.row_simple_spinner,
                response.getCurrentAccount()));


        // Only the name and number are taken here. The request currency always follows the debit
        // account.
        spinnerInterestAccountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                interestAccName = response.getCurrentAccount().get(position).getAccName();
                interestAccNumber = response.getCurrentAccount().get(position).getAccNum();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
    }

    private void getProductsList() {
        // Requests the product list with the fixed code "DP". The result goes to
        // onRequestAvailableProductsListComplete.
        RequestAvailableProductsList requestBody = new RequestAvailableProductsList("DP");

        BasePostSpiceRequest<ResponseAvailableProductsList> listSpiceRequest
                = new BasePostSpiceRequest<>(ResponseAvailableProductsList.class,
                requestBody,
                getSupportFragmentManager(),
                AvailableProductsListSpiceRequestListener.REST_URL);
        listSpiceRequest.setRetryPolicy(null);
        LoadingFragmentHandler.keepLoadingAlive = true;
        spiceManager.execute(listSpiceRequest, new AvailableProductsListSpiceRequestListener());
    }

    /**
     * Mirrors the account handler: an empty list or an error covers the screen with the
     * no-saving-accounts view.
     */
    public void onRequestAvailableProductsListComplete(final ResponseAvailableProductsList response) {

        if (response != null && response.getType() == null) {

            if (response.getProductsLst() != null
                    && !response.getProductsLst().isEmpty()) {
                formatProductChooser(response);
            } else {

                EmptyViewHelper.inflateActivityFullScreenEmptyView(this,
                        getResources().getString(R.string.no_saving_accounts),
                        getResources().getString(R.string.saving_account_opr_title),
                        getResources().getString(R.string.saving_account_opr_menu_constitution));
            }
        } else {

            EmptyViewHelper.inflateActivityFullScreenEmptyView(this,
                    getResources().getString(R.string.no_saving_accounts),
                    getResources().getString(R.string.saving_account_opr_title),
                    getResources().getString(R.string.saving_account_opr_menu_constitution));

            ErrorHandler.handlePrivateError(response, SavingAccountsOperationsSubscriptionFragment.this);
        }
    }

    private void formatProductChooser(final ResponseAvailableProductsList response) {
        /* PRODUCT CHOOSER */
        spinnerProductChooser.setAdapter(new ProductListSpinnerAdapter(
                this,
                R.layout.row_simple_spinner,
                response.getProductsLst()));

        // Android fires this handler for the first item once the adapter is set, so the rates for
        // the first product load without any user action.
        spinnerProductChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                prod = response.getProductsLst().get(position).getProd();
                prodComp = response.getProductsLst().get(position).getComp();
                prodDesc = response.getProductsLst().get(position).getDesc();

                // A new rate request is sent on every product change. responseInterestRate is
                // replaced only if the new list comes back non-empty.
                getInterestRateList(prod, prodComp);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
    }

    /**
     * Fetches the term and amount brackets for one product and component pair. The result goes to
     * onRequestInterestRateListComplete.
     */
    private void getInterestRateList(String prodCode, String prodCompCode) {
        RequestInterestRateList requestBody = new RequestInterestRateList(prodCode, prodCompCode);

        BasePostSpiceRequest<ResponseInterestRateList> listSpiceRequest
                = new BasePostSpiceRequest<>(ResponseInterestRateList.class,
                requestBody,
                getSupportFragmentManager(),
                InterestRateListSpiceRequestListener.REST_URL);
        listSpiceRequest.setRetryPolicy(null);
        // Unlike the startup lists, this request clears the static keep-alive flag before it runs.
        LoadingFragmentHandler.keepLoadingAlive = false;
        spiceManager.execute(listSpiceRequest, new InterestRateListSpiceRequestListener());
    }

    /**
     * Wires the select and remove buttons inside the start-date filter layout, then sets the
     * picker's initial date to today.
     */
    private void formatDatePickers() {

        /* DATE PICKER START DATE */
        LinearLayout filterStartDate = (LinearLayout) findViewById(R.id.filterStartDateLayout);
        buttonSelectedStartDate = ((Button) filterStartDate.findViewById(R.id.buttonSelectedDate));
        buttonSelectedStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the stored date. This activity and FRAGMENT_TRANSFERS_TAG go
                // in as the click interface and id, and onDatePickerClick later matches that id.
                DatePickerDialogFragment dialog =
                        new DatePickerDialogFragment(SavingAccountsOperationsSubscriptionFragment.this,
                                mDateSetListenerStartDate, mYearStart, mMonthStart, mDayStart,
                                SavingAccountsOperationsSubscriptionFragment.this, ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG);
                dialog.show(getSupportFragmentManager(), ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG);

                Log.d(TAG, "Opening datePickerStartDate");
            }
        });

        Button buttonRemoveFilterStartDate = (Button) filterStartDate.findViewById(R.id.imageButtonRemove);
        buttonRemoveFilterStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the chosen date and resets the label. When no date was set it does
                // nothing.
                if (requestStartDate != null) {
                    requestStartDate = null;
                    buttonSelectedStartDate.setText(getResources().getString(R.string.no_date_selected));
                }
            }
        });

        final Calendar calendar = Calendar.getInstance();
        mYearStart = calendar.get(Calendar.YEAR);
        mMonthStart = calendar.get(Calendar.MONTH);
        mDayStart = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Called by the picker with the id it was given. Only FRAGMENT_TRANSFERS_TAG is handled, and
     * other ids are ignored.
     */
    @Override
    public void onDatePickerClick(String datePickerId) {

        if (datePickerId.equals(ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG)) {
            // Builds the date without zero padding from the values onDateSet last stored. For
            // example, month index 0 and day 5 give a string ending in "-1-5".
            String approxDate = (mYearStart + "-" + (mMonthStart + 1) + "-" + mDayStart);
            // The label shows the readable form. The request carries the server format that
            // FormatterClass produces.
            requestStartDate = FormatterClass.formatDateToServer(approxDate);
            buttonSelectedStartDate.setText(approxDate);
        }
    }

    /**
     * Collects every problem before showing any, so one dialog lists all of them. It returns true
     * only when the list ends up empty, and it sets rate as a side effect.
     */
    private Boolean validateFields(String term, String amount) {

        ArrayList<String> errorList = new ArrayList<>();

        // Rejects an empty term or exactly "0". Other text reaches Integer.valueOf further down.
        if (term == null || term.equalsIgnoreCase("") || term.equalsIgnoreCase("0")) {
            errorList.add(getResources().getString(R.string.error_invalid_term));
        }
        // The amount is checked with parseDouble, so a value like "0.00" is also rejected as not
        // positive.
        if (amount == null || amount.equalsIgnoreCase("") || Double.parseDouble(amount) <= 0) {
            errorList.add(getResources().getString(R.string.error_invalid_amount));
        }

        // Bracket matching runs only when term and amount have both passed, because it needs them
        // as numbers.
        if (errorList.isEmpty()) {
            int intTerm = Integer.valueOf(term);
            BigDecimal bigDecimalAmount = new BigDecimal(amount);

            // drop any rate matched by an earlier validation
            rate = null;

            // When no rate list has loaded, the loop body never runs and rate stays null. That
            // produces the date/amount error.
            for (int i = 0; responseInterestRate != null
                    && i < responseInterestRate.getIntRateLst().size(); i++) {

                // Every bound is inclusive and the first bracket that fits wins. For example, a
                // term of 90 and an amount of 5000 match a bracket of 31 to 180 days and 1000 to
                // 10000, because both values fall within both ranges.
                if (intTerm >= responseInterestRate.getIntRateLst().get(i).getDaysFrom()
                        && intTerm <= responseInterestRate.getIntRateLst().get(i).getDaysTo()) {
                    if (bigDecimalAmount.compareTo(responseInterestRate.getIntRateLst().get(i).
                            getAmountFrom()) >= 0) {
                        if (bigDecimalAmount.compareTo(responseInterestRate.getIntRateLst().get(i).
                                getAmountTo()) <= 0) {

                            rate = responseInterestRate.getIntRateLst().get(i).getIntRate();

                            break;
                        }
                    }
                }
            }

            // A term and amount that are each valid on their own can still fail here when no
            // single bracket covers both.
            if (rate == null) {
                errorList.add(getResources().getString(R.string.error_saving_account_opr_subs_invalid_date_amount));
            }
        }

        // The agreement box is checked whatever the other results, so its error can appear
        // alongside the rest.
        if (!checkBox.isChecked()) {
            errorList.add(getResources().getString(R.string.error_agreement));
        }

        if (!errorList.isEmpty()) {
            // The dialog lists every collected message under the generic error title.
            DynamicErrorDialogFragment dialog = new DynamicErrorDialogFragment(
                    getResources().getString(R.string.error),
                    errorList,
                    SavingAccountsOperationsSubscriptionFragment.this);
            dialog.show();
            return false;
        }

        return true;
    }

    /**
     * Builds and posts the simulation request. The reply goes through
     * SubscriptionSimulateRequestListener to onRequestSubscribeSimulateComplete.
     */
    private void getSubscriptionSimulation(String debitAccNum, String prod, String prodComp,
                                           String amount, String curr, String startDate,
                                           String term, String interestAccNum) {

        AuthenticationMethod authenticationMethod =
                PersistentData.getSingleton().getDefaultAuthenticationMethod();

        // The credential carries only the type of the stored default authentication method. With
        // no default method, the request is sent with a null credential.
        FilledCredential locFilledCredential = null;
        if (authenticationMethod != null) {
            locFilledCredential = new FilledCredential(String.valueOf(authenticationMethod.getType()));
        }

        // The request is stored in requestSimulate before it is sent, so the success handler can
        // forward it unchanged.
        requestSimulate = new RequestSavingsAccountSubscribe(debitAccNum, prod, prodComp, amount,
                curr, startDate, term, interestAccNum, locFilledCredential,
                null);

        BasePostSpiceRequest<ResponseSavingsAccountSubscribe> restRequest
                = new BasePostSpiceRequest<> (ResponseSavingsAccountSubscribe.class,
                requestSimulate,
                getSupportFragmentManager(),
                SubscriptionSimulateRequestListener.REST_URL);
        restRequest.setRetryPolicy(null);
        // The keep-alive flag is not touched here, so it keeps whatever value the last list
        // request left.
        spiceManager.execute (restRequest, new SubscriptionSimulateRequestListener());
    }

    /**
     * On success the confirmation screen receives the server response, the original request, and
     * the display names that only this screen knows.
     */
    public void onRequestSubscribeSimulateComplete(final ResponseSavingsAccountSubscribe response) {

        if (response != null && response.getType() == null) {

            final Intent intent = new Intent(this,
                    SavingAccountsOperationsSubscriptionConfirmationFragment.class);
            intent.putExtra(SavingAccountsOperationsSubscriptionConfirmationFragment.RESPONSE_SIMULATE, response);
            intent.putExtra(SavingAccountsOperationsSubscriptionConfirmationFragment.REQUEST_SIMULATE, requestSimulate);
            // The rate matched during validation is sent as display text with 3 as the
            // FormatterClass precision argument.
            intent.putExtra(SavingAccountsOperationsSubscriptionConfirmationFragment.RATE,
                    FormatterClass.formatNumberToDisplay(rate, 3));
            intent.putExtra(SavingAccountsOperationsSubscriptionConfirmationFragment.DEB_ACCOUNT_NAME,
                    debAccName);
            intent.putExtra(SavingAccountsOperationsSubscriptionConfirmationFragment.DEB_ACCOUNT_CUR,
                    currency);
            intent.putExtra(SavingAccountsOperationsSubscriptionConfirmationFragment.INTEREST_ACCOUNT_NAME,
                    interestAccName);
            intent.putExtra(SavingAccountsOperationsSubscriptionConfirmationFragment.PRODUCT_DESC,
                    prodDesc);
            startActivity(intent);
        } else {

            // A failed simulation keeps the user on the form. The form is not replaced by the
            // empty view.
            ErrorHandler.handlePrivateError(response, SavingAccountsOperationsSubscriptionFragment.this);
        }
    }

    /**
     * Only a non-empty list replaces responseInterestRate. An empty list or an error covers the
     * screen with the no-interest-rate view.
     */
    public void onRequestInterestRateListComplete(final ResponseInterestRateList response) {

        if (response != null && response.getType() == null) {

            if (response.getIntRateLst() != null
                    && !response.getIntRateLst().isEmpty()) {
                responseInterestRate = response;
            } else {
                EmptyViewHelper.inflateActivityFullScreenEmptyView(this,
                        getResources().getString(R.string.no_interest_rate),
                        getResources().getString(R.string.saving_account_opr_title),
                        getResources().getString(R.string.saving_account_opr_menu_constitution));
            }
        } else {

            EmptyViewHelper.inflateActivityFullScreenEmptyView(this,
                    getResources().getString(R.string.no_interest_rate),
                    getResources().getString(R.string.saving_account_opr_title),
                    getResources().getString(R.string.saving_account_opr_menu_constitution));

            ErrorHandler.handlePrivateError(response, SavingAccountsOperationsSubscriptionFragment.this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home button closes this screen. All other items go to SessionActivity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {

        // Stops the manager only if onCreate started it.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }

        super.onDestroy();
    }

    /**
     * Each listener is an inner class, so its callbacks run against this activity. The REST_URL
     * constant gives the endpoint path the matching request is built with.
     */
    private final class SubscriptionSimulateRequestListener
            implements RequestProgressListener, RequestListener<ResponseSavingsAccountSubscribe> {

        public static final String REST_URL = "json/priv/savings/subscribe/simul";

        @Override
        public void onRequestSuccess(final ResponseSavingsAccountSubscribe response) {
            onRequestSubscribeSimulateComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A transport failure during simulation only reports the error, and the form stays
            // visible.
            ErrorHandler.handlePrivateError(null, SavingAccountsOperationsSubscriptionFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, SavingAccountsOperationsSubscriptionFragment.this);
        }

    }

    /**
     * On success it forwards to onRequestCurrentAccountsListComplete. On failure it shows the same
     * empty view that handler uses for an error reply.
     */
    private final class CurrentAccountsListSpiceRequestListener
            implements RequestProgressListener, RequestListener<ResponseCurrentAccountsList> {

        public static final String REST_URL = "json/priv/cust/caccl";

        @Override
        public void onRequestSuccess(final ResponseCurrentAccountsList response) {
            onRequestCurrentAccountsListComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            EmptyViewHelper.inflateActivityFullScreenEmptyView(SavingAccountsOperationsSubscriptionFragment.this,
                    getResources().getString(R.string.no_saving_accounts),
                    getResources().getString(R.string.saving_account_opr_title),
                    getResources().getString(R.string.saving_account_opr_menu_constitution));

            ErrorHandler.handlePrivateError(null, SavingAccountsOperationsSubscriptionFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            // All four listeners pass progress updates to the shared loading handler for this
            // activity.
            LoadingFragmentHandler.handleProgress(progress, SavingAccountsOperationsSubscriptionFragment.this);
        }
    }

    /**
     * Forwards to onRequestAvailableProductsListComplete and handles failures the same way as the
     * account listener.
     */
    private final class AvailableProductsListSpiceRequestListener
            implements RequestProgressListener, RequestListener<ResponseAvailableProductsList> {

        public static final String REST_URL = "json/priv/cust/aprdl";

        @Override
        public void onRequestSuccess(final ResponseAvailableProductsList response) {
            onRequestAvailableProductsListComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            EmptyViewHelper.inflateActivityFullScreenEmptyView(SavingAccountsOperationsSubscriptionFragment.this,
                    getResources().getString(R.string.no_saving_accounts),
                    getResources().getString(R.string.saving_account_opr_title),
                    getResources().getString(R.string.saving_account_opr_menu_constitution));

            ErrorHandler.handlePrivateError(null, SavingAccountsOperationsSubscriptionFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, SavingAccountsOperationsSubscriptionFragment.this);
        }
    }

    /**
     * Forwards to onRequestInterestRateListComplete on success.
     */
    private final class InterestRateListSpiceRequestListener
            implements RequestProgressListener, RequestListener<ResponseInterestRateList> {

        public static final String REST_URL = "json/priv/cust/sairol";

        @Override
        public void onRequestSuccess(final ResponseInterestRateList response) {
            onRequestInterestRateListComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // On failure this shows the no-saving-accounts text, while the error reply path in
            // onRequestInterestRateListComplete shows the no-interest-rate text.
            EmptyViewHelper.inflateActivityFullScreenEmptyView(SavingAccountsOperationsSubscriptionFragment.this,
                    getResources().getString(R.string.no_saving_accounts),
                    getResources().getString(R.string.saving_account_opr_title),
                    getResources().getString(R.string.saving_account_opr_menu_constitution));

            ErrorHandler.handlePrivateError(null, SavingAccountsOperationsSubscriptionFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, SavingAccountsOperationsSubscriptionFragment.this);
        }
    }
}
