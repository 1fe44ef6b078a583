/*
 * Shows the statement list of a credit card account and lets the user download a single statement
 * as a PDF. onCreate reads the account from the intent, starts the RoboSpice manager, builds the
 * start and end date filters, and posts the first list request using the default start date and no
 * end date. Date pickers write both the picker fields and the day-month-year request strings. The
 * search button resets the list state and requests again with those strings. Tapping a row sends a
 * PDF request for that row's date, and a successful response is opened with PdfReader.
 */
package mz.co.bci.banking.Private.CardAccounts;

import android.graphics.Typeface;
import android.icu.util.Calendar;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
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
import mz.co.bci.components.Adapters.CardAccountExtractEndlessAdapter;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Objects.CreditCardExtract;
import mz.co.bci.jsonparser.RequestObjects.RequestCreditCardExtractList;
import mz.co.bci.jsonparser.Responseobjs.ResponseCardAccountDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseCreditCardExtract;
import mz.co.bci.jsonparser.Responseobjs.ResponseCreditCardExtractList;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;
import mz.co.bci.widget.EndlessListView;

import net.simonvt.datepicker.DatePickerDialogFragment;

/**
 * Activity implementing the endless-list callback (loadData) and the date picker confirm callback
 * (onDatePickerClick), both routed back into the same list request.
 */
public class CardAccountExtractFragment extends SessionActivity
        implements EndlessListView.EndlessListener, DatePickerDialogFragment.OnDatePickerClickInterface {

    protected static final String TAG = "CrdAccExtractFragment";

    private EndlessListView listView;
    /**
     * Rows of the last successful list response. The row click handler indexes it by list
     * position, so it must hold the same rows the adapter shows; search sets it to null before
     * refetching.
     */
    private List<CreditCardExtract> extractList;
    /**
     * Lives from start() in onCreate to shouldStop() in onDestroy; every request in this activity
     * runs through it.
     */
    private SpiceManager spiceManager = new SpiceManager(
            InMemorySpringAndroidSpiceService.class);

    private LinearLayout filtersMainLayout;

    private Button buttonSelectedStartDate;
    private Button buttonSelectedEndDate;

    /**
     * loadData fetches another page only while this is non-null; a search resets it to null.
     */
    private String pageKey = null;

    private View noTransactionsView;
    private ResponseCardAccountDetail cardAccountDetail;
    private String accountCurrency;
    private CardAccountExtractEndlessAdapter listViewAdapter;

    /**
     * Day-month-year string sent as the start of the range; null after the user removes the start
     * date.
     */
    private String requestStartDate = "01-01-2015";
    /**
     * Sent as null until an end date is picked; it is set back to null by the remove button.
     */
    private String requestEndDate = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "CardAccountExtractFragment onCreate");

        // The manager must be started before the addListenerIfPending and execute calls below use
        // it.
        spiceManager.start(this);

        // Reattaches listeners to requests of these response types still in flight under a null
        // cache key, so a request started by an earlier instance of this activity still reaches
        // the current one.
        spiceManager.addListenerIfPending(ResponseCreditCardExtractList.class,
                null, new CreditCardExtractListRequestListener());
        spiceManager.addListenerIfPending(ResponseCreditCardExtract.class,
                null, new CreditCardExtractRequestListener());

        setContentView(R.layout.card_account_extract_fragment_layout);

        // Required extra: getAccNum() is called on it further down without a null check.
        this.cardAccountDetail = (ResponseCardAccountDetail) getIntent()
                .getSerializableExtra(
                        ActivitiesWorkFlow.CARD_ACCOUNT_DETAILS_TAG);
        this.accountCurrency = getIntent().getStringExtra(
                ActivitiesWorkFlow.CARD_ACCOUNT_CURRENCY_TAG);

        showActionBarItens(R.drawable.bci_logo_selector, null, true);
        ActionBarTitle.setActionBarTitle(this, getResources().getString(
                R.string.credit_cards_title), null);

        this.filtersMainLayout = (LinearLayout) this
                .findViewById(R.id.filtersMainLayout);

        this.noTransactionsView = this.findViewById(R.id.noTransactionsView);

        listView = (EndlessListView) findViewById(R.id.listViewCardAccountExtract);
        listView.setListener(this);

        // Builds the filter buttons and seeds the picker fields before the first request, so the
        // filters work as soon as the list appears.
        formatDatePickers();
        getCreditCardExtractList(cardAccountDetail.getAccNum(),
                requestStartDate, requestEndDate);
    }

    /**
     * Both filter layouts reuse the same child ids (textViewLabel, buttonSelectedDate,
     * imageButtonRemove), so each lookup is scoped to its own layout. initDatePickers runs last,
     * but the click listeners read the picker fields only when tapped, by which time they are set.
     */
    private void formatDatePickers() {
        LinearLayout filterStartDateLayout = (LinearLayout) this
                .findViewById(R.id.filterStartDateLayout);
        TextView labelStartDate = (TextView) filterStartDateLayout
                .findViewById(R.id.textViewLabel);
        labelStartDate.setText(getResources().getString(
                R.string.account_statements_start_date));
        this.buttonSelectedStartDate = (Button) filterStartDateLayout
                .findViewById(R.id.buttonSelectedDate);
        buttonSelectedStartDate.setText(getResources().getString(
                R.string.no_date_defined));
        buttonSelectedStartDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens on today's date the first time and on the last chosen start
                // date afterwards. Changes go to mDateSetListenerStartDate; the confirm tap
                // reaches onDatePickerClick with FRAGMENT_START_DATE_TAG.
                DatePickerDialogFragment dateTimeDialogFragmentStartDate = new DatePickerDialogFragment(
                        CardAccountExtractFragment.this, mDateSetListenerStartDate,
                        initialPickerYear, initialPickerMonth, initialPickerDay,
                        CardAccountExtractFragment.this,
                        ActivitiesWorkFlow.FRAGMENT_START_DATE_TAG);
                dateTimeDialogFragmentStartDate.show(
                        getSupportFragmentManager(),
                        ActivitiesWorkFlow.FRAGMENT_START_DATE_TAG);
                Log.d(TAG, "Opening datePickerStartDate");
            }
        });
        initImageButtonRemoveInitialDate(filterStartDateLayout);

        LinearLayout filterEndDateLayout = (LinearLayout) this
                .findViewById(R.id.filterEndDateLayout);
        initFinalFilterDate(filterEndDateLayout);
        initImageButtonRemoveFinalDate(filterEndDateLayout);
        initDatePickers();
    }

    /**
     * A field initializer, so it exists before onCreate runs and before any dialog is built with
     * it.
     */
    private DatePickerDialogFragment.OnDateSetListener mDateSetListenerStartDate = new DatePickerDialogFragment.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month,
                              int day) {
            initialPickerYear = year;
            initialPickerMonth = month;
            initialPickerDay = day;

            // DatePicker months are zero-based, hence the +1. Day and month are not zero-padded:
            // picking 5 March 2015 arrives as month 2 and gives "5-3-2015".
            requestStartDate = day + "-" + (month + 1) + "-" + year;
            Log.d(TAG, "Selected start date: " + year + "-" + (month + 1) + "-"
                    + day);
        }
    };

    /**
     * Same as the start listener, but for the end date fields. Choosing 31 December 2015 (month
     * 11) gives "31-12-2015".
     */
    private DatePickerDialogFragment.OnDateSetListener mDateSetListenerEndDate = new DatePickerDialogFragment.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month,
                              int day) {
            finalPickerYear = year;
            finalPickerMonth = month;
            finalPickerDay = day;

            requestEndDate = day + "-" + (month + 1) + "-" + year;
            Log.d(TAG, "Selected end date: " + year + "-" + (month + 1) + "-" + day);
        }
    };

    /**
     * Opens both pickers on today's date. This Calendar is the android.icu one, which requires API
     * level 24 or higher.
     */
    private void initDatePickers() {
        Calendar now = Calendar.getInstance();

        initialPickerYear = now.get(Calendar.YEAR);
        initialPickerMonth = now.get(Calendar.MONTH);
        initialPickerDay = now.get(Calendar.DAY_OF_MONTH);
        finalPickerYear = now.get(Calendar.YEAR);
        finalPickerMonth = now.get(Calendar.MONTH);
        finalPickerDay = now.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Clearing changes only the filter state and the button. The list is not refetched until the
     * next search.
     */
    private void initImageButtonRemoveInitialDate(
            LinearLayout filterDateLayout) {
        Button imageButtonRemove = (Button) filterDateLayout
                .findViewById(R.id.imageButtonRemove);

        imageButtonRemove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only when a start date is set. It resets the label to "no date" and uses
                // the thin font that marks an unset date.
                if (requestStartDate != null) {
                    requestStartDate = null;
                    buttonSelectedStartDate.setText(getResources().getString(
                            R.string.no_date_defined));
                    Typeface font = Typeface.createFromAsset(getAssets(),
                            "fonts/Roboto-Thin.ttf");
                    buttonSelectedStartDate.setTypeface(font);
                }

            }
        });

    }

    /**
     * Same setup as the start filter in formatDatePickers, applied to the end-date layout.
     */
    private void initFinalFilterDate(LinearLayout filterDateLayout) {
        TextView labelEndDate = (TextView) filterDateLayout
                .findViewById(R.id.textViewLabel);
        labelEndDate.setText(getResources().getString(
                R.string.account_statements_end_date));
        this.buttonSelectedEndDate = (Button) filterDateLayout
                .findViewById(R.id.buttonSelectedDate);
        buttonSelectedEndDate.setText(getResources().getString(
                R.string.no_date_defined));
        buttonSelectedEndDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens on today's date at first, then on the last chosen end date. Confirming
                // calls onDatePickerClick with FRAGMENT_END_DATE_TAG.
                DatePickerDialogFragment dateTimeDialogFragmentEndDate = new DatePickerDialogFragment(
                        CardAccountExtractFragment.this, mDateSetListenerEndDate,
                        finalPickerYear, finalPickerMonth, finalPickerDay,
                        CardAccountExtractFragment.this,
                        ActivitiesWorkFlow.FRAGMENT_END_DATE_TAG);
                dateTimeDialogFragmentEndDate
                        .show(getSupportFragmentManager(),
                                ActivitiesWorkFlow.FRAGMENT_END_DATE_TAG);
                Log.d(TAG, "Opening datePickerTo");

            }
        });
    }

    /**
     * Mirrors initImageButtonRemoveInitialDate for the end date.
     */
    private void initImageButtonRemoveFinalDate(LinearLayout filterDateLayout) {
        Button imageButtonRemove = (Button) filterDateLayout
                .findViewById(R.id.imageButtonRemove);

        imageButtonRemove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a set end date is cleared; a second tap does nothing.
                if (requestEndDate != null) {
                    requestEndDate = null;
                    buttonSelectedEndDate.setText(getResources().getString(
                            R.string.no_date_defined));
                    Typeface font = Typeface.createFromAsset(getAssets(),
                            "fonts/Roboto-Thin.ttf");
                    buttonSelectedEndDate.setTypeface(font);
                }
            }
        });
    }

    /**
     * Listener for the PDF request. Success goes to onRequestCreditCardExtractComplete, a
     * transport failure goes to ErrorHandler with no response object, and progress drives the
     * loading fragment.
     */
    private final class CreditCardExtractRequestListener
            implements RequestListener<ResponseCreditCardExtract>,
            RequestProgressListener {

        @Override
        public void onRequestSuccess(ResponseCreditCardExtract res) {
            onRequestCreditCardExtractComplete(res);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null,
                    CardAccountExtractFragment.this, spiceException);
        }

		/*
         * Loading view
		 */

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress,
                    CardAccountExtractFragment.this);
        }
    }

    /**
     * Listener for the list request, built the same way as the PDF listener.
     */
    private final class CreditCardExtractListRequestListener
            implements RequestListener<ResponseCreditCardExtractList>,
            RequestProgressListener {

        @Override
        public void onRequestSuccess(ResponseCreditCardExtractList res) {
            onRequestCreditCardExtractListComplete(res);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null,
                    CardAccountExtractFragment.this, spiceException);
        }

		/*
         * Loading view
		 */

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress,
                    CardAccountExtractFragment.this);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Binds the search click listener again on every resume, replacing the previous one.
        formatSearchButton();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the activity. The filters item shows the date filter panel or
        // hides it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.menu_action_filters) {
            if (filtersMainLayout.getVisibility() == View.VISIBLE) {
                filtersMainLayout.setVisibility(View.GONE);
            } else {
                filtersMainLayout.setVisibility(View.VISIBLE);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Two outcomes. An empty result shows the "no extract" view and hides the toolbar, but only
     * when no adapter exists yet. Otherwise a new adapter replaces any earlier one and receives
     * the rows. For example, a search returning 0 rows after an earlier non-empty result takes the
     * else branch, because listViewAdapter is already set, and shows an empty list.
     */
    private void formatBody(ResponseCreditCardExtractList extractList) {

        if (extractList.getExtrLst().isEmpty() && listViewAdapter == null) {
            EmptyViewHelper.showEmptyView(listView, noTransactionsView,
                    getResources().getString(R.string.credit_cards_no_extract));
            noTransactionsView.setVisibility(View.VISIBLE);
            View toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
        } else {
            EmptyViewHelper.hideEmptyView(noTransactionsView, listView);
            // The adapter starts empty: the list view adds a copy of the response list to it (an
            // adapter holding the rows as well would show each of them twice).
            listViewAdapter = new CardAccountExtractEndlessAdapter(this,
                    new ArrayList<>(), accountCurrency);
            listView.setAdapter(listViewAdapter);
            listView.addNewData(new ArrayList<>(extractList.getExtrLst()));

            // Position i indexes this.extractList, which onRequestCreditCardExtractListComplete
            // sets just before calling formatBody, so it matches the row tapped.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                                        int i, long l) {
                    Log.d(TAG, "Card Account Extract List item clicked: " + i);
                    String accountNum =
                            cardAccountDetail.getAccNum();
                    String date =
                            FormatterClass.formatDateToDisplay(CardAccountExtractFragment.this.extractList.get(i).getDate());
                    String accountName =
                            cardAccountDetail.getAccountName();
                    // Passed to GetPdfSpiceRequest in this order: account number,
                    // display-formatted row date, account name.
                    String[] selectedDateAndAccountNum = { accountNum, date, accountName };
                    getCreditCardExtract(selectedDateAndAccountNum);
                }
            });
        }

    }

    /**
     * The search tap runs in this order: drop the cached rows and page key, empty the current
     * adapter, refetch with the current filter strings, then hide the filter panel.
     */
    private void formatSearchButton() {
        Button buttonSearch = (Button) this.findViewById(R.id.buttonSearch);

        buttonSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                extractList = null;
                pageKey = null;
                if (listViewAdapter != null) {
                    listViewAdapter.clear();
                }
                getCreditCardExtractList(cardAccountDetail.getAccNum(),
                        requestStartDate, requestEndDate);
                filtersMainLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Posts a RequestCreditCardExtractList to the relative path "json/priv/cust/ccardel". The
     * start and end strings go into the dateOfArrival and dateOfDebit parameters.
     */
    private void getCreditCardExtractList(String accNumber, String dateOfArrival, String dateOfDebit) {

        Class<ResponseCreditCardExtractList> responseClass = ResponseCreditCardExtractList.class;
        RequestCreditCardExtractList objRequest = new RequestCreditCardExtractList(accNumber, dateOfArrival, dateOfDebit);

        BasePostSpiceRequest<ResponseCreditCardExtractList> spiceRequest = new BasePostSpiceRequest<>(
                responseClass, objRequest,
                this.getSupportFragmentManager(), "json/priv/cust/ccardel");
        // A null retry policy means RoboSpice does not resend a failed request, so the failure
        // reaches onRequestFailure at once.
        spiceRequest.setRetryPolicy(null);

        // A new listener for each call. Each execute reports only to its own listener.
        CreditCardExtractListRequestListener listener = new CreditCardExtractListRequestListener();
        spiceManager.execute(spiceRequest, listener);
    }

    /**
     * A non-null response with a null type counts as success. Anything else, including a null
     * response, goes to ErrorHandler.
     */
    public void onRequestCreditCardExtractListComplete(
            ResponseCreditCardExtractList extractList) {

        if (extractList != null && extractList.getType() == null) {
            // Stored before formatBody so the row click handler indexes the same rows.
            this.extractList = extractList.getExtrLst();
            formatBody(extractList);

        } else {
            ErrorHandler.handlePrivateError(extractList,
                    CardAccountExtractFragment.this);
        }

    }

    /**
     * Runs the PDF download for the chosen row against "priv/ccext?", using the application
     * context. Results come back through CreditCardExtractRequestListener.
     */
    private void getCreditCardExtract(String[] selectedDateAndAccountNum) {
        GetPdfSpiceRequest<ResponseCreditCardExtract> spicerequest
                = new GetPdfSpiceRequest<>(ResponseCreditCardExtract.class,
                this.getSupportFragmentManager(),
                selectedDateAndAccountNum,
                "priv/ccext?", this.getApplicationContext());
        spicerequest.setRetryPolicy(null);

        CreditCardExtractRequestListener listener
                = new CreditCardExtractRequestListener();
        spiceManager.execute(spicerequest, listener);

    }

    /**
     * Applies the same success test as the list: a null type opens the returned file with
     * PdfReader, and anything else goes to ErrorHandler.
     */
    public void onRequestCreditCardExtractComplete(
            ResponseCreditCardExtract pdf) {
        if (pdf != null && pdf.getType() == null) {
            PdfReader.openPdf(pdf.getFile(), this);

        } else {
            ErrorHandler.handlePrivateError(pdf, CardAccountExtractFragment.this);
        }

    }

    /**
     * EndlessListView calls this when the list is scrolled to its end. It shows the loading row
     * and reposts the same account and dates, but only while pageKey is non-null.
     */
    @Override
    public void loadData() {
        Log.d(TAG, "LoadData");
        if (pageKey != null) {
            listView.setLoadingView(R.layout.loading_layout);
            getCreditCardExtractList(cardAccountDetail.getAccNum(),
                    requestStartDate, requestEndDate);
        }
    }

    // DatePickers

    private int initialPickerYear;
    /**
     * The initial* fields hold the start picker's date and the final* fields the end picker's,
     * with zero-based months as DatePicker reports them. initDatePickers seeds them with today,
     * and the OnDateSetListener fields overwrite them.
     */
    private int initialPickerMonth;
    private int initialPickerDay;
    private int finalPickerYear;
    private int finalPickerMonth;
    private int finalPickerDay;

    /**
     * Confirm callback from either dialog. It rebuilds the day-month-year string from the picker
     * fields, shows it on the matching button, and switches to the regular font that marks a set
     * date. An unknown tag changes nothing; a null tag would throw.
     */
    @Override
    public void onDatePickerClick(String tagOfFragment) {
        if (tagOfFragment
                .equals(ActivitiesWorkFlow.FRAGMENT_START_DATE_TAG)) {
            // Uses the same format as onDateSet: initialPickerDay 7, month 0, year 2016 gives
            // "7-1-2016".
            requestStartDate = initialPickerDay + "-" + (initialPickerMonth + 1)
                    + "-" + initialPickerYear;
            buttonSelectedStartDate.setText(initialPickerDay + "-"
                    + (initialPickerMonth + 1) + "-" + initialPickerYear);
            Typeface font = Typeface.createFromAsset(getAssets(),
                    "fonts/Roboto-Regular.ttf");
            buttonSelectedStartDate.setTypeface(font);
        }
        if (tagOfFragment.equals(ActivitiesWorkFlow.FRAGMENT_END_DATE_TAG)) {
            requestEndDate = finalPickerDay + "-" + (finalPickerMonth + 1) + "-"
                    + finalPickerYear;
            buttonSelectedEndDate.setText(finalPickerDay + "-"
                    + (finalPickerMonth + 1) + "-" + finalPickerYear);
            Typeface font = Typeface.createFromAsset(getAssets(),
                    "fonts/Roboto-Regular.ttf");
            buttonSelectedEndDate.setTypeface(font);
        }
        Log.d(TAG, "DatePicker Click");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The result comes from SessionActivity's handling of the inflated menu.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows only the filters item and hides new message. Both ids must exist in R.menu.main,
     * because findItem results are used without a null check. Returning true keeps the menu
     * displayed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "CurrentAccounts onPrepareOptionsMenu");
        MenuItem filtersItem = menu.findItem(R.id.menu_action_filters);
        filtersItem.setVisible(true);
        MenuItem newMessage = menu.findItem(R.id.menu_action_new_message);
        newMessage.setVisible(false);
        return true;
    }

    @Override
    public void onDestroy() {
        // Stops the manager only if it was started, and does so before the superclass tears the
        // activity down.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

}
