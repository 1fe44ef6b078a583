/*
 * Shows a screen listing every entity from EntitiesData in an endless list, or an empty-state
 * message when there are none. onResume finds the views, registers the screen as the list's
 * EndlessListener and builds the adapter once, and loadData is the list's paging callback. A
 * SpiceManager runs from onStart to onStop, and the action bar's home button closes the screen.
 */
package mz.co.bci.banking.Private.ServicePayments;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.octo.android.robospice.SpiceManager;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.EntitiesEndlessAdapter;
import mz.co.bci.db.EntitiesData;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.widget.EndlessListView;

public class EntitiesListFragment extends SessionActivity implements EndlessListView.EndlessListener {

    protected final String TAG = "EntitiesListFragment";
    private EndlessListView listview;
    private EntitiesEndlessAdapter listviewAdapter;
    private View noTransactionsView;
    private String pageKey = null;
    /**
     * Request manager bound to an in-memory Spring Android service; onStart starts it and onStop
     * stops it.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d(TAG, "EntitiesListFragment onCreate");
        setContentView(R.layout.entities_list_fragment_layout);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "EntitiesListFragment onResume");
        super.onResume();

        showActionBarItens(R.drawable.bci_logo_selector, null, true);

        ActionBarTitle.setActionBarTitle(this,
                getResources().getString(R.string.entities_list_title), getResources().getString(R.string.entities_list_select));

        noTransactionsView = findViewById(R.id.noTransactionsView);

        listview = (EndlessListView) findViewById(R.id.listViewEntities);
        listview.setListener(this);

        // Only the first resume builds the adapter, and later resumes keep the one already
        // attached. So the entity list is read from EntitiesData once per view, and the
        // empty-state check is not repeated.
        if (listview.getAdapter() == null) {
            EntitiesEndlessAdapter listviewAdapter = new EntitiesEndlessAdapter(this, EntitiesData.getAllEntities());

            listview.setAdapter(listviewAdapter);

            // With zero entities the list is swapped for the empty-state view carrying the
            // entities_empty text; otherwise that view is hidden and the list shown.
            if (listviewAdapter.getCount() == 0) {
                EmptyViewHelper.showEmptyView(listview, noTransactionsView, getResources().getString(R.string.entities_empty));
            } else {
                EmptyViewHelper.hideEmptyView(noTransactionsView, listview);
            }

        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; close this screen.
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void loadData() {

        Log.d(TAG, "LoadData");

        // The loading footer is attached only when a next-page key is present.
        if (pageKey != null) {
            listview.setLoadingView(R.layout.loading_layout);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(this);
    }

    @Override
    public void onStop() {
        // Guarded so a stop is requested only while the manager is running.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }

        super.onStop();
    }
}
