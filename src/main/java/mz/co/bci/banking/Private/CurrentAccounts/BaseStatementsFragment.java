package mz.co.bci.banking.Private.CurrentAccounts;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.EndlessAdapter;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Responseobjs.ResponseObjects;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.DateFilterHelper;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.widget.EndlessListView;

/**
 * Lists the movements of one account or card, a page at a time, with an optional start and end
 * date filter that the filters menu item shows or hides. Each screen reads its account or card
 * from ACCOUNT_STATEMENTS_TAG, builds the request of its service and reads the movements from its
 * response; a tapped movement opens the screen's detail screen with the movement in
 * ACCOUNT_STATEMENTS_TAG (no detail screen: rows are not tappable).
 */
public abstract class BaseStatementsFragment<T extends ResponseObjects> extends SessionActivity
        implements EndlessListView.EndlessListener {

    private static final String TAG = "BaseStatementsFragment";

    private SpiceManager spiceManager = new SpiceManager(
            InMemorySpringAndroidSpiceService.class);

    private EndlessListView listView;
    private EndlessAdapter listViewAdapter;
    private View noTransactionsView;
    private LinearLayout filtersMainLayout;
    private final DateFilterHelper dateFilter = new DateFilterHelper();

    private final Class<T> responseClass;
    private final String service;
    private final Class<?> detailScreen;

    // A null pageKey asks for the first page.
    private String pageKey = null;

    protected BaseStatementsFragment(Class<T> responseClass, String service, Class<?> detailScreen) {
        this.responseClass = responseClass;
        this.service = service;
        this.detailScreen = detailScreen;
    }

    /**
     * The request of one page: null dates mean no filter, a null pageKey asks for the first page.
     */
    protected abstract Object newRequest(String startDate, String endDate, String pageKey);

    protected abstract List<?> getMovLst(T response);

    protected abstract String getPageKey(T response);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, getClass().getSimpleName() + " onCreate");

        spiceManager.start(this);
        spiceManager.addListenerIfPending(responseClass, null, new StatementsRequestListener());

        setContentView(R.layout.account_statements_fragment_layout);
    }

    /**
     * Called from the screen's onCreate once it has read its account or card: titles the screen,
     * sets up the list and the filters and asks for the first page.
     */
    protected void showStatements(String title, String subTitle) {
        ActionBarTitle.setToolBarTitle(this, title, subTitle);
        showActionBarItens(R.drawable.bci_logo_selector, null, true);

        filtersMainLayout = (LinearLayout) findViewById(R.id.filtersMainLayout);
        noTransactionsView = findViewById(R.id.noTransactionsView);

        listView = (EndlessListView) findViewById(R.id.listViewAccountStatements);
        listView.setListener(this);
        if (detailScreen != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    Log.d(TAG, "Statement clicked: " + position);
                    Intent intent = new Intent(BaseStatementsFragment.this, detailScreen);
                    intent.putExtra(ActivitiesWorkFlow.ACCOUNT_STATEMENTS_TAG,
                            (Serializable) listViewAdapter.getItem(position));
                    startActivity(intent);
                }
            });
        }

        dateFilter.formatDatePickers(findViewById(android.R.id.content), getSupportFragmentManager());
        formatSearchButton();

        getStatements(pageKey);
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
                getStatements(pageKey);
                filtersMainLayout.setVisibility(View.GONE);
            }
        });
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
            getStatements(pageKey);
        }
    }

    private void getStatements(String pageKeyString) {
        BasePostSpiceRequest<T> spiceRequest = new BasePostSpiceRequest<T>(responseClass,
                newRequest(dateFilter.getRequestStartDate(), dateFilter.getRequestEndDate(), pageKeyString),
                getSupportFragmentManager(), service);
        spiceRequest.setRetryPolicy(null);
        spiceManager.execute(spiceRequest, new StatementsRequestListener());
    }

    private final class StatementsRequestListener implements
            RequestListener<T>, RequestProgressListener {

        @Override
        public void onRequestSuccess(T response) {
            onRequestStatementsComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, BaseStatementsFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, BaseStatementsFragment.this);
        }
    }

    public void onRequestStatementsComplete(T response) {
        if (response != null && response.getType() == null) {
            // The empty view shows only when nothing has been loaded at all.
            List<?> movLst = getMovLst(response);
            if ((movLst != null && !movLst.isEmpty())
                    || (listViewAdapter != null && listViewAdapter.getCount() > 0)) {
                EmptyViewHelper.hideEmptyView(noTransactionsView, listView);
                pageKey = getPageKey(response);

                ArrayList<Object> movements = movLst != null
                        ? new ArrayList<Object>(movLst) : new ArrayList<Object>();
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
            ErrorHandler.handlePrivateError(response, BaseStatementsFragment.this);
        }
    }

}
