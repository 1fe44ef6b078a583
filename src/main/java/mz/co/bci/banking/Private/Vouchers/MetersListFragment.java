/*
 * Shows a searchable list of frequent meters fetched from the server, keeping only those whose
 * type equals a long extra passed in the launching intent. onCreate starts the spice manager, and
 * onResume wires the views and requests the list only while the list view has no adapter. The
 * response listener fills the shared list field and builds the adapter over it. Search text then
 * rebuilds the adapter from a filtered subset of that same list, and onDestroy stops the manager.
 */
package mz.co.bci.banking.Private.Vouchers;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.MetersEndlessAdapter;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.jsonparser.RequestObjects.FrequentMeter;
import mz.co.bci.jsonparser.RequestObjects.RequestMeterList;
import mz.co.bci.jsonparser.Responseobjs.ResponseMeterList;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.widget.EndlessListView;

import org.apache.commons.lang3.StringUtils;

public class MetersListFragment extends SessionActivity implements EndlessListView.EndlessListener {

    protected final String TAG = "AccountantListFragment";
    private EndlessListView listView;
    private MetersEndlessAdapter listViewAdapter;
    /**
     * Started in onCreate and stopped in onDestroy, so requests can only be executed between those
     * two calls.
     */
    private SpiceManager spiceManager = new SpiceManager(
            InMemorySpringAndroidSpiceService.class);
    private View noTransactionsView;
    /**
     * Holds the type-filtered meters from the first successful response. Search builds adapters
     * over this list or over subsets of it, but never changes its contents.
     */
    private List<FrequentMeter> list = new ArrayList<FrequentMeter>();

    @Override
    public void loadData() {
        // Callback from the endless list; it only shows the loading layout and sends no request.
        listView.setLoadingView(R.layout.loading_layout);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spiceManager.start(this);
        setContentView(R.layout.accountant_list_fragment_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.frequent_meter_list_title), getResources().getString(R.string.frequent_meter_list_select));
        showActionBarItens(R.drawable.bci_logo_selector, null, true);

        noTransactionsView = findViewById(R.id.noTransactionsView);

        listView = (EndlessListView) findViewById(R.id.listViewAccountants);
        listView.setListener(this);

        // onResume runs again whenever the activity returns to the foreground; the adapter check
        // keeps an already filled list from being fetched again.
        if (listView.getAdapter() == null) {
            consultAccountantList();
        }

        final SearchView searchView = (SearchView) findViewById(R.id.searchField);
        // Both submitting and every text change re-filter, so the list follows each keystroke;
        // returning false leaves the SearchView's own handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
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

    private void consultAccountantList() {
        Class<ResponseMeterList> clazz = ResponseMeterList.class;

        RequestMeterList requestSubmitBankVoucher = new RequestMeterList();

        BasePostSpiceRequest<ResponseMeterList> submitBankVoucherReq = new BasePostSpiceRequest<ResponseMeterList>(
                clazz, requestSubmitBankVoucher, getSupportFragmentManager(),
                "json/priv/accountants/fa/lst");
        submitBankVoucherReq.setRetryPolicy(null);
        spiceManager.execute(submitBankVoucherReq, new ConsultAccountantListListener());

    }

    private class ConsultAccountantListListener implements
            RequestListener<ResponseMeterList> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            EmptyViewHelper.showEmptyView(listView, noTransactionsView, getResources().getString(R.string.beneficiaries_empty));
        }

        @Override
        public void onRequestSuccess(ResponseMeterList responseDTO) {
            if (Objects.nonNull(responseDTO)) {
                // A first load, or a load into an empty list, builds the filtered list and a new
                // adapter. Later responses go to addNewData as received, without the type filter.
                if (Objects.isNull(listView.getAdapter()) || list.isEmpty()) {
                    // getExtras() must not be null here, so the caller has to put
                    // ACCOUNTANT_TYPE_TAG into the intent.
                    long accountantType = getIntent().getExtras().getLong(ActivitiesWorkFlow.ACCOUNTANT_TYPE_TAG);
                    for (FrequentMeter meter : responseDTO.getList()) {
                        // For example, with accountantType 2, a meter with tipo 2 is kept and one
                        // with tipo 3 is dropped.
                        if (meter.getTipo() == accountantType)
                            list.add(meter);
                    }
                    listViewAdapter = new MetersEndlessAdapter(MetersListFragment.this, list);
                    listView.setAdapter(listViewAdapter);
                } else {
                    if (listView != null)
                        listView.addNewData(new ArrayList<>(responseDTO.getList()));
                }
            } else {
                EmptyViewHelper.showEmptyView(listView, noTransactionsView, getResources().getString(R.string.beneficiaries_empty));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // shouldStop is only called when the manager is running, which covers a start in onCreate
        // that never happened.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    private List<FrequentMeter> findFrequentMeterList(String query) {
        // The query is trimmed, so " 1234 " matches the numero "00123456". Numero matching is
        // case-sensitive, while both descriptions are matched ignoring case.
        String text = query.trim();
        Predicate<FrequentMeter> filterCriteria = meter -> meter.getNumero().contains(text) || StringUtils.containsIgnoreCase(meter.getDescricao(), text) || StringUtils.containsIgnoreCase(meter.getDescricaoTipo(), text);
        return list.stream().filter(filterCriteria).collect(Collectors.toList());
    }

    private void collectResult(String query) {
        // A null, empty or whitespace-only query restores the full list. Either way a fresh
        // adapter replaces the current one rather than updating it.
        List<FrequentMeter> newList = StringUtils.isNotBlank(query) ? findFrequentMeterList(query) : this.list;
        listViewAdapter = new MetersEndlessAdapter(MetersListFragment.this, newList);
        listView.setAdapter(listViewAdapter);
    }

}
