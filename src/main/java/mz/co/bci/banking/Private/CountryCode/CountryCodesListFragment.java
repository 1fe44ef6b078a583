/*
 * Shows every stored country code in an endless list inside a session activity, with an empty-view
 * message when none are stored. The list is built from local data on the first resume and reused
 * on later resumes. The toolbar title, home button, view lookups and list listener are set again
 * on each resume. A SpiceManager is started in onStart and stopped in onStop.
 */
package mz.co.bci.banking.Private.CountryCode;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.octo.android.robospice.SpiceManager;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.CountryCodeEndlessAdapter;
import mz.co.bci.db.CountryCodeData;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.widget.EndlessListView;

public class CountryCodesListFragment extends SessionActivity implements EndlessListView.EndlessListener {

    protected String tag = "CoutryCodesListFragment";
    private EndlessListView listview;
    private String pageKey = null;
    private View noTransactionsView;
    private SpiceManager spiceManager = new SpiceManager(
            InMemorySpringAndroidSpiceService.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "CoutryCodesListFragment onCreate");
        setContentView(R.layout.country_codes_list_fragment_layout);
    }

    @Override
    public void onResume() {
        Log.d(tag, "CoutryCodesListFragment onResume");
        super.onResume();
        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.countrycodes_list_title), getResources().getString(R.string.countrycodes_list_select));
        showActionBarItens(R.drawable.bci_logo_selector, null, true);
        noTransactionsView = findViewById(R.id.noTransactionsView);
        listview = (EndlessListView) findViewById(R.id.listViewCountryCodes);
        // Registers this activity as the list's EndlessListener, whose loadData is implemented
        // below.
        EndlessListView.EndlessListener l = (EndlessListView.EndlessListener) this;
        this.listview.setListener(l);
        // The adapter is built only when none is set, so a later resume neither reloads the
        // country codes nor resets the list; the empty-view check also runs only with that first
        // adapter.
        if (listview.getAdapter() == null) {
            CountryCodeEndlessAdapter adapter = new CountryCodeEndlessAdapter(this, CountryCodeData.getAllCountryCodes());
            listview.setAdapter(adapter);
            if (adapter.getCount() == 0)
                EmptyViewHelper.showEmptyView(listview, noTransactionsView, getResources().getString(R.string.countrycodes_empty));
            else
                EmptyViewHelper.hideEmptyView(noTransactionsView, listview);
        }

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void loadData() {
        Log.d(tag, "LoadData");
        // The loading footer is shown only when pageKey is non-null; with a null key nothing
        // changes.
        if (pageKey != null) {
            listview.setLoadingView(R.layout.loading_layout);
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Started with this activity as context and paired with onStop, so the manager runs only
        // while the activity is visible.
        spiceManager.start(this);
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted())
            spiceManager.shouldStop();
        super.onStop();
    }
}
