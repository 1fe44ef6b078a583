/*
 * Shows the customer's beneficiaries as a searchable list. On each resume it reads the
 * transfer-kind flags from the launching intent. If the list view has no adapter yet, it posts one
 * beneficiaries request through the spice manager started in onCreate. The reply reaches
 * onRequestBeneficiariesListComplete through the inner listener, which keeps only the entries that
 * match the transfer kind, stores them in listBenefs and fills the list. Typing in the search
 * field then filters listBenefs in memory and swaps in a fresh adapter, with no further request.
 */
package mz.co.bci.banking.Private.Transfers;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.BeneficiariesEndlessAdapter;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Objects.FreqBenef;
import mz.co.bci.jsonparser.RequestObjects.RequestBeneficiariesList;
import mz.co.bci.jsonparser.Responseobjs.ResponseBeneficiariesList;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.widget.EndlessListView;

import org.apache.commons.lang3.StringUtils;

public class BeneficiariesListFragment extends SessionActivity implements EndlessListView.EndlessListener {

    protected final String TAG = "BeneficiariesListFragment";

    /**
     * Routes spice callbacks back to this activity: a success goes to
     * onRequestBeneficiariesListComplete, while failures and progress updates go to the shared
     * error and loading helpers with this activity as context.
     */
    private final class BeneficiariesListRequestListener implements
            RequestProgressListener, RequestListener<ResponseBeneficiariesList> {

        @Override
        public void onRequestSuccess(ResponseBeneficiariesList response) {
            onRequestBeneficiariesListComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException ex) {
            ErrorHandler.handlePrivateError(null, BeneficiariesListFragment.this, ex);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, BeneficiariesListFragment.this);
        }
    }

    private EndlessListView listview;
    /**
     * Tied to this activity's lifecycle: started in onCreate and stopped in onDestroy, so requests
     * can only go through it between those two calls.
     */
    private SpiceManager spiceManager = new SpiceManager(
            InMemorySpringAndroidSpiceService.class);
    private BeneficiariesEndlessAdapter listviewAdapter;
    /**
     * Checked by loadData, which issues another request only while this is non-null.
     */
    private String pageKey = null;
    private View noTransactionsView;
    /**
     * Both flags are read from the launching intent in onResume and choose the filter applied to
     * each reply; isExternalTransfer is also the value the adapter is built with.
     */
    private boolean isExternalTransfer = false;
    private boolean isInternalNibTransfer = false;
    /**
     * Filtered beneficiaries of the last reply; the search field filters this list, and an empty
     * query shows all of it.
     */
    private List<FreqBenef> listBenefs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "BeneficiariesListFragment onCreate");

        // Started before the listener is re-attached, so a request of this response type that is
        // still pending delivers its result to this instance.
        spiceManager.start(this);
        spiceManager.addListenerIfPending(ResponseBeneficiariesList.class, null,
                new BeneficiariesListRequestListener());

        setContentView(R.layout.beneficiaries_list_fragment_layout);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "BeneficiariesListFragment onResume");
        super.onResume();

        ActionBarTitle.setToolBarTitle(this,
                getResources().getString(R.string.beneficiaries_list_title),
                getResources().getString(R.string.beneficiaries_list_select));
        showActionBarItens(R.drawable.bci_logo_selector, null, true);
        // Re-read on every resume, which also resets isExternalTransfer after
        // onRequestBeneficiariesListComplete has set it to true for an internal NIB list.
        this.isExternalTransfer = getIntent().getBooleanExtra(ActivitiesWorkFlow.IS_EXTERNAL_TRANSFER_TAG, false);
        this.isInternalNibTransfer = getIntent().getBooleanExtra(ActivitiesWorkFlow.IS_INTERNAL_NIB_TRANSFER_TAG, false);

        noTransactionsView = findViewById(R.id.noTransactionsView);
        listview = (EndlessListView) findViewById(R.id.listViewBeneficiaries);
        listview.setListener(this);
        // A fetch happens only while no adapter is set, so coming back to the screen after a reply
        // keeps the current list.
        if (listview.getAdapter() == null) {
            getBeneficiariesList(pageKey);
        }

        SearchView searchField = findViewById(R.id.searchField);
        // Submitting and every text change both filter; returning false leaves SearchView's
        // default handling in place.
        searchField.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                collectResult(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                collectResult(newText);
                return false;
            }
        });
    }

    /**
     * Trims the query, then keeps an entry if its account number contains it (case-sensitive) or
     * its description, name or NIB contains it ignoring case; StringUtils.containsIgnoreCase gives
     * false for a null field. For example " ab " becomes "ab" and matches a name "Abel".
     */
    private List<FreqBenef> findFrequentMeterList(String search) {
        search = search.trim();
        // search is reassigned above, so the lambda needs this effectively final copy.
        String finalSearch = search;
        return listBenefs.stream().filter(f -> f.getAccNum().contains(finalSearch) || StringUtils.containsIgnoreCase(f.getDesc(), finalSearch) || StringUtils.containsIgnoreCase(f.getName(), finalSearch) || StringUtils.containsIgnoreCase(f.getNib(), finalSearch)).collect(Collectors.toList());
    }

    /**
     * A null or blank query (isNotBlank is false) shows the whole of listBenefs, otherwise only
     * the matches; a new adapter is built and set on every call, replacing the previous one.
     */
    private void collectResult(String newText) {
        List<FreqBenef> list = listBenefs;
        if (StringUtils.isNotBlank(newText)) {
            list = findFrequentMeterList(newText);
        }
        listviewAdapter = new BeneficiariesEndlessAdapter(this, list, this.isExternalTransfer);
        this.listview.setAdapter(listviewAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getBeneficiariesList(String pageKey) {

        RequestBeneficiariesList req = new RequestBeneficiariesList();
        BasePostSpiceRequest<ResponseBeneficiariesList> request = new BasePostSpiceRequest<ResponseBeneficiariesList>(
                ResponseBeneficiariesList.class, req, getSupportFragmentManager(),
                "json/priv/cust/fb/lst");
        // With no retry policy a failed call goes straight to onRequestFailure instead of being
        // retried.
        request.setRetryPolicy(null);
        spiceManager.execute(request, new BeneficiariesListRequestListener());
    }

    /**
     * A reply counts as a success only when it is non-null and its type is null; anything else
     * goes to ErrorHandler. The empty view appears only when the raw list is empty and nothing is
     * already shown, so an empty later reply keeps the rows already on screen.
     */
    public void onRequestBeneficiariesListComplete(ResponseBeneficiariesList resp) {
        if (resp != null && resp.getType() == null) {
            if (resp.getBenefList().isEmpty() && (listviewAdapter == null || listviewAdapter.getCount() == 0)) {
                EmptyViewHelper.showEmptyView(listview, noTransactionsView, getResources().getString(R.string.beneficiaries_empty));
            } else {
                EmptyViewHelper.hideEmptyView(noTransactionsView, listview);
                List<FreqBenef> listTmp = new ArrayList<>();

                // External: NIB entries whose NIB does not start with "0008"; internal NIB: NIB
                // entries whose NIB does start with it; otherwise only Account entries. An entry
                // with a null type is skipped in every branch.
                if (this.isExternalTransfer) {
                    for (int i = 0; i < resp.getBenefList().size(); i++) {
                        if (resp.getBenefList().get(i).getType() != null && resp.getBenefList().get(i).getType().equalsIgnoreCase("Nib") && !resp.getBenefList().get(i).getNib().startsWith("0008")) {
                            listTmp.add(resp.getBenefList().get(i));
                        }
                    }
                } else if (this.isInternalNibTransfer) {
                    // The adapter is then built with true, the same as for an external list.
                    isExternalTransfer = true;
                    for (int i = 0; i < resp.getBenefList().size(); i++) {
                        if (resp.getBenefList().get(i).getType() != null && resp.getBenefList().get(i).getType().equalsIgnoreCase("Nib") && resp.getBenefList().get(i).getNib().startsWith("0008")) {
                            listTmp.add(resp.getBenefList().get(i));
                        }
                    }

                } else {
                    for (int i = 0; i < resp.getBenefList().size(); i++) {
                        if (resp.getBenefList().get(i).getType() != null && resp.getBenefList().get(i).getType().equalsIgnoreCase("Account")) {
                            listTmp.add(resp.getBenefList().get(i));
                        }
                    }
                }
                // Replaced rather than appended, so search covers only the latest reply.
                listBenefs = listTmp;
                // The first reply sets an adapter holding its own copy of the list; later replies
                // append through addNewData.
                if (listview.getAdapter() == null) {
                    listviewAdapter = new BeneficiariesEndlessAdapter(this, new ArrayList<FreqBenef>(
                            listTmp), isExternalTransfer);
                    listview.setAdapter(listviewAdapter);
                } else {
                    listview.addNewData(new ArrayList<FreqBenef>(listTmp));
                }
            }
        } else {
            ErrorHandler.handlePrivateError(resp, BeneficiariesListFragment.this);
        }
    }

    @Override
    public void loadData() {
        Log.d(TAG, "LoadData");
        // The loading footer is set before the request goes out, so it shows while the next reply
        // is pending.
        if (pageKey != null) {
            listview.setLoadingView(R.layout.loading_layout);
            getBeneficiariesList(pageKey);
        }
    }

    @Override
    public void onDestroy() {
        // Guarded by isStarted so shouldStop is called only on a manager that was started.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }
}
