/*
 * An activity that lets the user pick one saved favorite and hands its data back to the caller. On
 * every resume it posts a first-page request to "json/priv/favorite/lst" with the transaction code
 * from the intent and shows the reply in an endless list. Tapping a row returns that favorite's
 * data as JSON through setResult and finishes. More pages are requested through loadData, using
 * the last received id as a cursor, and are appended to the current adapter. A search field, wired
 * only after a first page arrives, rebuilds the adapter from the locally held favorites filtered
 * by text.
 */
package mz.co.bci.banking.Private.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.gson.Gson;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.ManageFavoritesEndlessAdapter;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.jsonparser.Objects.Dealer;
import mz.co.bci.jsonparser.RequestObjects.RequestFavoriteList;
import mz.co.bci.jsonparser.Responseobjs.FavoriteMeter;
import mz.co.bci.jsonparser.Responseobjs.MeterType;
import mz.co.bci.jsonparser.Responseobjs.ResponseFavoriteList;
import mz.co.bci.jsonparser.Responseobjs.ResponseMultichoiceEntityList;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.widget.EndlessFavoriteListView;

import org.apache.commons.lang3.StringUtils;

public class FavoriteComponentList extends SessionActivity implements EndlessFavoriteListView.EndlessFavoriteListener {
    /**
     * Started in onCreate and stopped in onDestroy, so it serves both the first-page and the
     * paging requests for the activity's whole life.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    /**
     * Favorites from the most recent first-page reply; the first adapter and every search filter
     * start from this list.
     */
    private List<FavoriteMeter> list = new ArrayList<>();
    private EndlessFavoriteListView listView;
    private ManageFavoritesEndlessAdapter listViewAdapter;
    /**
     * Transaction code taken from the intent, reused by loadData so that each further page asks
     * for the same set of favorites.
     */
    private String trx;
    private View noTransactionsView;
    /**
     * Assigned only when a first page arrives, and before the adapter, click listener and search
     * field that use it are built.
     */
    private Activity activity;
    /**
     * Optional extra from the intent; when it has a dealer list, that list goes to every adapter,
     * otherwise an empty list is passed.
     */
    private ResponseMultichoiceEntityList entityList;
    /**
     * Latest page received; its hasMore flag and its last favorite decide whether loadData pages
     * and from which id.
     */
    private ResponseFavoriteList responseFavoriteList = new ResponseFavoriteList();

    /**
     * Called by the endless list view when it wants more rows. A request goes out only when the
     * latest page has hasMore equal to 1, with lastId set to the id of that page's final favorite.
     * For example, a page of 20 with hasMore 1 sends the id found at index 19. This relies on such
     * a page holding at least one favorite. The reply goes to SearchFavoriteListListener, which
     * appends to the list instead of rebuilding it.
     */
    @Override
    public void loadData() {
        List<FavoriteMeter> favoritesList = responseFavoriteList.getFavorites();
        if (responseFavoriteList.getHasMore() == 1) {
            int lastIndex = favoritesList.size() - 1;
            RequestFavoriteList requestFavoriteList = new RequestFavoriteList(this.trx);
            requestFavoriteList.setLastId(favoritesList.get(lastIndex).getId());
            listView.setLoadingView(R.layout.loading_layout);
            searchFavoriteList(requestFavoriteList);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spiceManager.start(this);
        setContentView(R.layout.favorite_list_component_layout);
    }

    @Override
    protected void onDestroy() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * Runs on every resume, so each return to this screen looks up the views again and requests
     * the first page, whose reply replaces the adapter.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ActionBarTitle.setToolBarTitle(this, getString(R.string.favorite_list_title), getString(R.string.favorite_choose));
        showActionBarItens(R.drawable.bci_logo_selector, null, true);
        noTransactionsView = findViewById(R.id.noTransactionsView);
        listView = findViewById(R.id.listViewFavorites);
        listView.setListener(this);
        entityList = (ResponseMultichoiceEntityList) getIntent().getSerializableExtra(ActivitiesWorkFlow.TV_ENTITIES);
        requestFavorites(getIntent().getStringExtra(ActivitiesWorkFlow.TRX));
    }

    /**
     * Stores trx for later paging, then sends the first-page request with its retry policy
     * cleared; ConsultAccountantListListener handles the reply.
     */
    private void requestFavorites(String trx) {
        this.trx = trx;
        RequestFavoriteList requestFavoriteList = new RequestFavoriteList(trx);
        BasePostSpiceRequest<ResponseFavoriteList> spiceRequest = new BasePostSpiceRequest<>(ResponseFavoriteList.class, requestFavoriteList, getSupportFragmentManager(), "json/priv/favorite/lst");
        spiceRequest.setRetryPolicy(null);
        spiceManager.execute(spiceRequest, new ConsultAccountantListListener());
    }


    /**
     * Both submitting and every text change rebuild the adapter through collectResult; returning
     * false leaves the SearchView's own handling in place.
     */
    private void initSearchField() {
        SearchView searchView = findViewById(R.id.searchField);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button acts like the back button, so the activity closes without
        // setting a result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the list for a first page. It stores the response for paging, keeps its favorites in
     * list, and passes an empty meter-type list and the dealer list to the adapter. It then swaps
     * the empty view for the list and attaches the click listener and search field. It must run
     * after activity is set, because both the adapter and the click listener use it.
     */
    private void initListViewAdapter(ResponseFavoriteList responseFavoriteList) {
        this.responseFavoriteList = responseFavoriteList;
        list = responseFavoriteList.getFavorites();
        List<MeterType> hashMapList = new ArrayList<>();
        List<Dealer> dealerList = new ArrayList<>();
        if (entityList != null && entityList.getDealerList() != null) {
            dealerList = entityList.getDealerList();
        }
        listViewAdapter = new ManageFavoritesEndlessAdapter(activity, list, hashMapList, getSupportFragmentManager(), false, -1, false, dealerList);
        listView.setAdapter(listViewAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        noTransactionsView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        addListItemClickListener(responseFavoriteList.getFavorites());
        initSearchField();
    }

    /**
     * The tapped position is looked up in the list passed here, so after a search it indexes the
     * filtered list the adapter is showing.
     */
    private void addListItemClickListener(List<FavoriteMeter> favoriteList) {
        listView.setOnItemClickListener((parent, view, position, id) -> {
            FavoriteMeter favoriteMeter;
            try {
                favoriteMeter = favoriteList.get(position);
                Intent returnIntent = new Intent();
                returnIntent.putExtra(ActivitiesWorkFlow.FAVORITE_OBJECT_DATA_TAG, new Gson().toJson(favoriteMeter.getData()));
                activity.setResult(Activity.RESULT_OK, returnIntent);
                activity.finish();
            } catch (Exception e) {
                // DO NOTHING
            }
        });
    }

    /**
     * A null, empty or whitespace-only query shows the full list again; any other query shows only
     * its matches. Each call installs a new adapter and a click listener bound to the list that
     * adapter shows.
     */
    private void collectResult(String query) {
        List<FavoriteMeter> mActivatedFavorites = list;
        if (StringUtils.isNotBlank(query)) {
            mActivatedFavorites = findFrequentMeterList(query);
        }
        List<Dealer> dealerList = new ArrayList<>();
        if (entityList != null && entityList.getDealerList() != null) {
            dealerList = entityList.getDealerList();
        }
        listViewAdapter = new ManageFavoritesEndlessAdapter(activity, mActivatedFavorites, new ArrayList<>(), getSupportFragmentManager(), false, -1, false, dealerList);
        listView.setAdapter(listViewAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        addListItemClickListener(mActivatedFavorites);
    }

    /**
     * Keeps the favorites whose description contains the trimmed query, ignoring case, or whose
     * data's reference, entity, nib or amount does. Those last three are turned into text, and a
     * null field becomes null and never matches. For example, the query " abc " becomes "abc" and
     * matches the description "ABC home". A favorite with null data can match only by its
     * description.
     */
    private List<FavoriteMeter> findFrequentMeterList(String query) {
        String cleanQuery = query.trim();

        return list.stream().filter(favoriteMeter -> StringUtils.containsIgnoreCase(favoriteMeter.getDescription(), cleanQuery)
                || (favoriteMeter.getData() != null
                && (StringUtils.containsIgnoreCase(favoriteMeter.getData().getReference(), cleanQuery)
                || StringUtils.containsIgnoreCase(Objects.toString(favoriteMeter.getData().getEntity(), null), cleanQuery)
                || StringUtils.containsIgnoreCase(Objects.toString(favoriteMeter.getData().getNib(), null), cleanQuery)
                || StringUtils.containsIgnoreCase(Objects.toString(favoriteMeter.getData().getAmount(), null), cleanQuery)))).collect(Collectors.toList());
    }

    private void showError(String title, String error) {
        CustomDialogFragment dialog = new CustomDialogFragment(title, error);
        // The dialog title is also used as the fragment tag.
        dialog.show(getSupportFragmentManager(), title);
    }

    /**
     * Handles the first-page reply; a failure shows an error dialog and leaves the views as they
     * are.
     */
    private class ConsultAccountantListListener implements RequestListener<ResponseFavoriteList> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            showError(FavoriteComponentList.this.getResources().getString(R.string.error), FavoriteComponentList.this.getResources().getString(R.string.frequent_meters_error));
        }

        @Override
        public void onRequestSuccess(ResponseFavoriteList responseFavoriteList) {

            // A null response or a null favorites list shows the empty view. An empty but non-null
            // list still builds the adapter and hides the empty view.
            if (Objects.nonNull(responseFavoriteList) && Objects.nonNull(responseFavoriteList.getFavorites())) {
                activity = FavoriteComponentList.this;
                initListViewAdapter(responseFavoriteList);
            } else {


                EmptyViewHelper.showEmptyView(listView, noTransactionsView,
                        getString(R.string.favorites_empty));
            }
        }
    }

    /**
     * Sends a paging request to the same endpoint as the first page, with its retry policy
     * cleared, but routes the reply to the appending listener.
     */
    private void searchFavoriteList(RequestFavoriteList request) {
        BasePostSpiceRequest<ResponseFavoriteList> spiceRequest = new BasePostSpiceRequest<>(ResponseFavoriteList.class, request, getSupportFragmentManager(), "json/priv/favorite/lst");
        spiceRequest.setRetryPolicy(null);
        spiceManager.execute(spiceRequest, new SearchFavoriteListListener());
    }


    private class SearchFavoriteListListener implements RequestListener<ResponseFavoriteList> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            showError(FavoriteComponentList.this.getResources().getString(R.string.error), FavoriteComponentList.this.getResources().getString(R.string.frequent_meters_error));
        }

        @Override
        public void onRequestSuccess(ResponseFavoriteList responseFavoriteList) {

            // A null page is ignored, so the previous responseFavoriteList, and with it the
            // previous hasMore flag, stays in force.
            if (Objects.isNull(responseFavoriteList) || Objects.isNull(responseFavoriteList.getFavorites())) {
                return;
            }
            // Stored before the append so that the next loadData uses this page's hasMore flag and
            // last id, even when the page is empty.
            FavoriteComponentList.this.responseFavoriteList = responseFavoriteList;
            // Appends a copy of the page, and only when an adapter already exists and the page has
            // favorites.
            if (listView.getAdapter() != null && !responseFavoriteList.getFavorites().isEmpty()) {
                listView.addNewData(new ArrayList<>(responseFavoriteList.getFavorites()));
            }
        }
    }
}
