package mz.co.bci.banking.Private.DebitCards;

import android.content.Intent;
import android.graphics.Typeface;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.EndlessAdapter;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Objects.DebitCardDetail;
import mz.co.bci.jsonparser.Objects.DebitCardStatement;
import mz.co.bci.jsonparser.RequestObjects.RequestDebitCardsStatements;
import mz.co.bci.jsonparser.Responseobjs.ResponseDebitCardsStatements;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.widget.EndlessListView;

import net.simonvt.datepicker.DatePickerDialogFragment;

/**
 * Lists the movements of one debit card, a page at a time, with an optional start and end date
 * filter. Opened from DebitCardsFragment with the DebitCardDetail in ACCOUNT_STATEMENTS_TAG.
 * Tapping a movement opens DebitCardStatementDetailFragment.
 */
public class DebitCardsStatementsFragment extends SessionActivity
        implements EndlessListView.EndlessListener, DatePickerDialogFragment.OnDatePickerClickInterface {

    protected static final String TAG = "DebCardsStatementsFrag";

    private SpiceManager spiceManager = new SpiceManager(
            InMemorySpringAndroidSpiceService.class);

    private EndlessListView listView;
    private EndlessAdapter listViewAdapter;
    private View noTransactionsView;
    private LinearLayout filtersMainLayout;

    private Button buttonSelectedStartDate;
    private Button buttonSelectedEndDate;

    private String cardNum;

    // Request parameters. Null dates mean no filter; a null pageKey asks for the first page.
    private String requestStartDate = null;
    private String requestEndDate = null;
    private String pageKey = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "DebitCardsStatementsFragment onCreate");

        spiceManager.start(this);
        spiceManager.addListenerIfPending(ResponseDebitCardsStatements.class,
                null, new DebitCardStatementsRequestListener());

        setContentView(R.layout.account_statements_fragment_layout);

        DebitCardDetail debitCardDetail = (DebitCardDetail) getIntent()
                .getSerializableExtra(ActivitiesWorkFlow.ACCOUNT_STATEMENTS_TAG);
        cardNum = debitCardDetail.getCardNum();

        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.debit_cards_title),
                debitCardDetail.getCardName1());
        showActionBarItens(R.drawable.bci_logo_selector, null, true);

        filtersMainLayout = (LinearLayout) findViewById(R.id.filtersMainLayout);
        noTransactionsView = findViewById(R.id.noTransactionsView);

        listView = (EndlessListView) findViewById(R.id.listViewAccountStatements);
        listView.setListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Log.d(TAG, "Debit card statement clicked: " + position);
                Intent intent = new Intent(DebitCardsStatementsFragment.this, DebitCardStatementDetailFragment.class);
                intent.putExtra(ActivitiesWorkFlow.ACCOUNT_STATEMENTS_TAG,
                        (DebitCardStatement) listViewAdapter.getItem(position));
                startActivity(intent);
            }
        });

        formatDatePickers();
        formatSearchButton();

        getDebitCardStatements(pageKey);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.menu_action_filters) {
            // The filters item toggles the date filters panel.
            if (filtersMainLayout.getVisibility() == View.VISIBLE) {
                filtersMainLayout.setVisibility(View.GONE);
            } else {
                filtersMainLayout.setVisibility(View.VISIBLE);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem filtersItem = menu.findItem(R.id.menu_action_filters);
        filtersItem.setVisible(true);
        MenuItem newMessage = menu.findItem(R.id.menu_action_new_message);
        newMessage.setVisible(false);
        return true;
    }

    @Override
    public void onDestroy() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /*
     * Filters Formatting
     */
    private void formatDatePickers() {
        LinearLayout startDatePickerLayout = (LinearLayout) findViewById(R.id.filterStartDateLayout);
        TextView labelFrom = (TextView) startDatePickerLayout.findViewById(R.id.textViewLabel);
        labelFrom.setText(getResources().getString(R.string.account_statements_start_date));
        buttonSelectedStartDate = (Button) startDatePickerLayout.findViewById(R.id.buttonSelectedDate);
        buttonSelectedStartDate.setText(getResources().getString(R.string.no_date_defined));
        buttonSelectedStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment(
                        DebitCardsStatementsFragment.this, mDateSetListenerStartDate,
                        mYearStart, mMonthStart, mDayStart,
                        DebitCardsStatementsFragment.this, ActivitiesWorkFlow.FRAGMENT_START_DATE_TAG);
                datePickerDialogFragment.show(getSupportFragmentManager(), ActivitiesWorkFlow.FRAGMENT_START_DATE_TAG);
                Log.d(TAG, "Opening datePickerStartDate");
            }
        });
        Button imageButtonRemoveStart = (Button) startDatePickerLayout.findViewById(R.id.imageButtonRemove);
        imageButtonRemoveStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (requestStartDate != null) {
                    requestStartDate = null;
                    buttonSelectedStartDate.setText(getResources().getString(R.string.no_date_defined));
                    Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
                    buttonSelectedStartDate.setTypeface(font);
                }
            }
        });

        LinearLayout endDatePickerLayout = (LinearLayout) findViewById(R.id.filterEndDateLayout);
        TextView labelTo = (TextView) endDatePickerLayout.findViewById(R.id.textViewLabel);
        labelTo.setText(getResources().getString(R.string.account_statements_end_date));
        buttonSelectedEndDate = (Button) endDatePickerLayout.findViewById(R.id.buttonSelectedDate);
        buttonSelectedEndDate.setText(getResources().getString(R.string.no_date_defined));
        buttonSelectedEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment(
                        DebitCardsStatementsFragment.this, mDateSetListenerEndDate,
                        mYearEnd, mMonthEnd, mDayEnd,
                        DebitCardsStatementsFragment.this, ActivitiesWorkFlow.FRAGMENT_END_DATE_TAG);
                datePickerDialogFragment.show(getSupportFragmentManager(), ActivitiesWorkFlow.FRAGMENT_END_DATE_TAG);
                Log.d(TAG, "Opening datePickerEndDate");
            }
        });
        Button imageButtonRemoveEnd = (Button) endDatePickerLayout.findViewById(R.id.imageButtonRemove);
        imageButtonRemoveEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (requestEndDate != null) {
                    requestEndDate = null;
                    buttonSelectedEndDate.setText(getResources().getString(R.string.no_date_defined));
                    Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
                    buttonSelectedEndDate.setTypeface(font);
                }
            }
        });

        // Pickers open on today's date.
        final Calendar cal = Calendar.getInstance();
        mYearStart = cal.get(Calendar.YEAR);
        mMonthStart = cal.get(Calendar.MONTH);
        mDayStart = cal.get(Calendar.DAY_OF_MONTH);
        mYearEnd = cal.get(Calendar.YEAR);
        mMonthEnd = cal.get(Calendar.MONTH);
        mDayEnd = cal.get(Calendar.DAY_OF_MONTH);
    }

    private void formatSearchButton() {
        Button buttonSearch = (Button) findViewById(R.id.buttonSearch);
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new search starts again from the first page and drops the rows shown.
                pageKey = null;
                if (listViewAdapter != null) {
                    listViewAdapter.clear();
                }
                listViewAdapter = null;
                getDebitCardStatements(pageKey);
                filtersMainLayout.setVisibility(View.GONE);
            }
        });
    }

    // DatePickers
    private int mYearStart;
    private int mMonthStart;
    private int mDayStart;
    private int mYearEnd;
    private int mMonthEnd;
    private int mDayEnd;

    /**
     * Only stores the picked values; the request date is built in onDatePickerClick.
     */
    private DatePickerDialogFragment.OnDateSetListener mDateSetListenerStartDate = new DatePickerDialogFragment.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            mYearStart = year;
            mMonthStart = month;
            mDayStart = day;
            Log.d(TAG, "Selected start date: " + year + "-" + (month + 1) + "-" + day);
        }
    };

    private DatePickerDialogFragment.OnDateSetListener mDateSetListenerEndDate = new DatePickerDialogFragment.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            mYearEnd = year;
            mMonthEnd = month;
            mDayEnd = day;
            Log.d(TAG, "Selected end date: " + year + "-" + (month + 1) + "-" + day);
        }
    };

    @Override
    public void onDatePickerClick(String fragmentTag) {
        Log.d(TAG, "DatePicker Click");
        // The button shows the day as yyyy-MM-dd; the request carries the same day in the server's
        // ISO-8601 form.
        if (fragmentTag.equals(ActivitiesWorkFlow.FRAGMENT_START_DATE_TAG)) {
            Calendar c = Calendar.getInstance();
            c.set(mYearStart, mMonthStart, mDayStart);
            String date = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
            requestStartDate = FormatterClass.formatDateToServer(date);
            buttonSelectedStartDate.setText(date);
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
            buttonSelectedStartDate.setTypeface(font);
        }
        if (fragmentTag.equals(ActivitiesWorkFlow.FRAGMENT_END_DATE_TAG)) {
            Calendar c = Calendar.getInstance();
            c.set(mYearEnd, mMonthEnd, mDayEnd);
            String date = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
            requestEndDate = FormatterClass.formatDateToServer(date);
            buttonSelectedEndDate.setText(date);
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
            buttonSelectedEndDate.setTypeface(font);
        }
    }

    /*
     * Implement EndlessListener interface
     */
    @Override
    public void loadData() {
        Log.d(TAG, "LoadData");
        // A null key means the last page has been shown, so nothing more is requested.
        if (pageKey != null) {
            listView.setLoadingView(R.layout.loading_layout);
            getDebitCardStatements(pageKey);
        }
    }

    /*
     * Get Debit Card Statements
     */
    private void getDebitCardStatements(String pageKeyString) {
        Class<ResponseDebitCardsStatements> responseClass = ResponseDebitCardsStatements.class;
        RequestDebitCardsStatements request = new RequestDebitCardsStatements(cardNum,
                requestStartDate, requestEndDate, pageKeyString);
        BasePostSpiceRequest<ResponseDebitCardsStatements> spiceRequest = new BasePostSpiceRequest<ResponseDebitCardsStatements>(
                responseClass, request, getSupportFragmentManager(), "json/priv/cust/dcardm");
        spiceRequest.setRetryPolicy(null);
        spiceManager.execute(spiceRequest, new DebitCardStatementsRequestListener());
    }

    private final class DebitCardStatementsRequestListener implements
            RequestListener<ResponseDebitCardsStatements>, RequestProgressListener {

        @Override
        public void onRequestSuccess(ResponseDebitCardsStatements response) {
            onRequestDebitCardStatementsComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, DebitCardsStatementsFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, DebitCardsStatementsFragment.this);
        }
    }

    public void onRequestDebitCardStatementsComplete(ResponseDebitCardsStatements response) {
        if (response != null && response.getType() == null) {
            // The empty view shows only when nothing has been loaded at all.
            if ((response.getMovLst() != null && !response.getMovLst().isEmpty())
                    || (listViewAdapter != null && listViewAdapter.getCount() > 0)) {
                EmptyViewHelper.hideEmptyView(noTransactionsView, listView);
                pageKey = response.getPageKey();

                ArrayList<Object> movements = response.getMovLst() != null
                        ? new ArrayList<Object>(response.getMovLst()) : new ArrayList<Object>();
                // The first page gets a new adapter; later pages are appended to it.
                if (listViewAdapter == null) {
                    listViewAdapter = new EndlessAdapter(this, movements,
                            getSupportFragmentManager(), spiceManager);
                    listView.setAdapter(listViewAdapter);
                } else {
                    listView.addNewData(movements);
                }
            } else {
                pageKey = null;
                EmptyViewHelper.showEmptyView(listView, noTransactionsView,
                        getResources().getString(R.string.account_statements_no_movements));
            }
        } else {
            ErrorHandler.handlePrivateError(response, DebitCardsStatementsFragment.this);
        }
    }

}
