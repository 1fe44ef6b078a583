/*
 * Lists the user's saved favorites of one type at a time, with paging, text search, adding and
 * multi-select removal, all backed by JSON POST requests sent through a SpiceManager that runs
 * from onCreate to onDestroy. onViewCreated binds the views and asks for the favorite types; when
 * they arrive, the spinner is filled and its first entry selected, which requests that type's
 * favorites. The first page goes straight to the list adapter, unless its first entry is a TV
 * service payment, in which case a dealer list is fetched first. Later pages are requested by
 * loadData as the endless list asks for more, and are appended by SearchFavoriteListListener.
 * Search, long-press selection and cancel each rebuild the adapter over the shared list, types and
 * dealerList fields, and dialogs call back through ListInterface to refresh the spinner.
 */
package mz.co.bci.banking.Private.Personalization;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import mz.co.bci.R;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.ManageFavoritesEndlessAdapter;
import mz.co.bci.components.Adapters.ManageMeterTypeAdapter;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.components.QuestionDialog;
import mz.co.bci.components.favorite.utils.FavoriteCustomDialog;
import mz.co.bci.components.interfaces.ListInterfaceAdapter;
import mz.co.bci.components.interfaces.QuestionDialogInterface;
import mz.co.bci.jsonparser.Objects.Dealer;
import mz.co.bci.jsonparser.RequestObjects.RequestFavoriteList;
import mz.co.bci.jsonparser.RequestObjects.RequestFavoriteTypes;
import mz.co.bci.jsonparser.RequestObjects.RequestMultichoiceEntityList;
import mz.co.bci.jsonparser.Responseobjs.FavoriteMeter;
import mz.co.bci.jsonparser.Responseobjs.MeterType;
import mz.co.bci.jsonparser.Responseobjs.ResponseFavoriteList;
import mz.co.bci.jsonparser.Responseobjs.ResponseFavoriteTypes;
import mz.co.bci.jsonparser.Responseobjs.ResponseMultichoiceEntityList;
import mz.co.bci.jsonparser.communication.TransactionCode;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.utils.KeyBoardEvent;
import mz.co.bci.widget.EndlessFavoriteListView;

import org.apache.commons.lang3.StringUtils;

public class ManageMetersFragment extends Fragment implements EndlessFavoriteListView.EndlessFavoriteListener {

    private Context context;
    private Activity activity;

    /**
     * Favorite types from the type-list response; spinner positions index into this list, so
     * typeIndex and the adapters all rely on it staying the same list.
     */
    private List<MeterType> types;
    /**
     * Rebuilt rather than updated on every mode change (normal, selection, search), so select-all
     * and removal act on whichever adapter is current.
     */
    private ManageFavoritesEndlessAdapter listViewAdapter;

    /**
     * Started in onCreate and stopped in onDestroy; every request in this screen runs through it.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    private View fragmentView;

    //Views
    private EndlessFavoriteListView listView;
    private Spinner spinnerTypeChooser;
    private LinearLayout spinnerLayout;
    private LinearLayout searchLayout;
    private FloatingActionButton add;
    private LinearLayout bottomMenu;
    private LinearLayout selectAllLayout;
    private ImageView uncheckedAll;
    private ImageView checkedAll;
    private View noTransactionsView;
    private Toolbar toolbar;
    private LinearLayout cancelOption;
    private LinearLayout removeOption;
    /**
     * Favorites of the selected type taken from the first page of the latest type query; search
     * filters this list, and the adapters are built over it.
     */
    private List<FavoriteMeter> list = new ArrayList<>();
    /**
     * Dealers fetched for TV service payment favorites; stays empty for other types so the
     * adapters always get a non-null list.
     */
    private List<Dealer> dealerList = new ArrayList<>();
    private Drawable fabImage;

    /**
     * Stays -1 until the user or the code selects a type; initAccountantTypeSpinner selects the
     * first type automatically only while it is still negative.
     */
    private int spinnerAccountChooserPosition = -1;
    /**
     * Position of the selected type in types, used by loadData to request further pages for the
     * same type.
     */
    private int typeIndex;
    /**
     * Most recent page of favorites; loadData reads its hasMore flag and last id to build the next
     * page request.
     */
    private ResponseFavoriteList responseFavoriteList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The type list can answer before onResume (while the screen's enter animation runs).
        context = getContext();

        // Starting here, before any view exists, lets the type request sent from onViewCreated run
        // at once.
        spiceManager.start(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read because the context captured in onCreate can change if the fragment is detached
        // and attached again.
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("CreateView", "ManageAccountantsFragment onCreateView");
        ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity) requireActivity(),
                getResources().getString(R.string.side_menu_section3_4), null);
        // A view kept from an earlier pass is detached from its old parent before a new one is
        // inflated into the field.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null)
                parent.removeView(fragmentView);
        }
        try {
            // Inflation failures are logged with the layout's purpose and then rethrown, so a
            // broken layout still stops the screen instead of leaving fragmentView null.
            fragmentView = inflater.inflate(R.layout.personalization_manage_accountants_list_fragment_layout, container, false);
        } catch (InflateException e) {
            Log.e("ManageMetersFragment", "Could not inflate the manage meters layout", e);
            throw e;
        }
        if (fragmentView == null)
            return null;
        else
            return fragmentView;
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spinnerTypeChooser = fragmentView.findViewById(R.id.spinnerTypeChooser);
        searchLayout = fragmentView.findViewById(R.id.searchLayout);
        spinnerLayout = fragmentView.findViewById(R.id.spinnerLayout);
        add = fragmentView.findViewById(R.id.buttonAddAccountants);
        bottomMenu = fragmentView.findViewById(R.id.bottomMenu);
        selectAllLayout = fragmentView.findViewById(R.id.selectAllLayout);
        uncheckedAll = fragmentView.findViewById(R.id.uncheckedAll);
        checkedAll = fragmentView.findViewById(R.id.checkedAll);
        cancelOption = fragmentView.findViewById(R.id.cancelOption);
        removeOption = fragmentView.findViewById(R.id.removeOption);
        // Needs add to be bound first, because it sets the tinted icon on that button.
        initFabComponent();

        noTransactionsView = fragmentView.findViewById(R.id.noTransactionsView);
        toolbar = fragmentView.findViewById(R.id.toolbar);

        listView = fragmentView.findViewById(R.id.listViewAccountants);
        listView.setListener(this);

        // Async; its listener fills the spinner and sets up search, and selecting a type then
        // triggers the favorites request.
        consultAccountTypeList();

        initEmptyScreen();

        add.setOnClickListener(view1 -> {
            // The null second argument and true flag open the dialog for creating a new favorite;
            // the dialog reports back through ListInterface so the spinner can be refreshed.
            FavoriteCustomDialog contactCustomDialog = new FavoriteCustomDialog(context, null, true);
            contactCustomDialog.setListInterface(new ListInterface());
            contactCustomDialog.show(getParentFragmentManager(), "ManageMetersFragment");
        });

        popupOptionMenu();

        initCheckAll();

        initRemoveListener();
    }

    /**
     * The "?1" placeholder in the message is replaced with an empty string because the message
     * covers every selected favorite, not one name; confirming calls removeFavorite on the current
     * adapter.
     */
    private void initRemoveListener(){
        removeOption.setOnClickListener(view -> new QuestionDialog(context, getString(R.string.remove_favorite_title),
                context.getString(R.string.remove_favorite_message).replace("?1", ""), false, new QuestionDialogInterfaceAd()).dialog());
    }

    /**
     * The two icons swap visibility so exactly one is shown while selection mode is on, and each
     * tap checks or unchecks every row through the current adapter.
     */
    private void initCheckAll() {
        uncheckedAll.setOnClickListener(view -> {
            uncheckedAll.setVisibility(View.GONE);
            checkedAll.setVisibility(View.VISIBLE);
            checkAllList(true);
        });
        checkedAll.setOnClickListener(view -> {
            uncheckedAll.setVisibility(View.VISIBLE);
            checkedAll.setVisibility(View.GONE);
            checkAllList(false);
        });
    }

    /**
     * Only works once a selection-mode adapter exists, which initLongClick creates before showing
     * these icons.
     */
    private void checkAllList(boolean isChecked) {
        listViewAdapter.performCheckAll(isChecked);
    }

    /**
     * Cancel leaves selection mode by rebuilding the adapter with selection off and no preselected
     * row (false, -1), then restoring the add button and hiding the bottom menu and select-all
     * controls.
     */
    private void popupOptionMenu() {
        if (cancelOption != null)
            cancelOption.setOnClickListener(view -> {
                bottomMenu.setVisibility(View.GONE);
                listViewAdapter = new ManageFavoritesEndlessAdapter(getActivity(), list, types, getParentFragmentManager(), false, -1);
                listViewAdapter.setListInterface(new ListInterface());
                listView.setAdapter(listViewAdapter);
                add.setVisibility(View.VISIBLE);
                selectAllLayout.setVisibility(View.GONE);
                checkedAll.setVisibility(View.GONE);
                uncheckedAll.setVisibility(View.GONE);
            });
    }

    /**
     * Rebuilds the spinner adapter over the current types and restores the position that was
     * selected before, so the type list redraws without changing which type is chosen.
     */
    private void selectSameIndex() {
        int position = spinnerTypeChooser.getSelectedItemPosition();
        spinnerTypeChooser.setAdapter(new ManageMeterTypeAdapter(context, R.layout.row_spinner_meter_type, types, false));
        spinnerTypeChooser.setSelection(position);
    }

    /**
     * Reads the count and items from the old adapter before replacing it, then selects the row
     * whose id matches the given type; e.g. with types A (id 3) and B (id 7), passing B selects
     * position 1. Nothing happens if there is no adapter yet or the type is null.
     */
    private void setTypeSelection(MeterType type) {
        SpinnerAdapter typeSpinnerAdapter = spinnerTypeChooser.getAdapter();
        if (typeSpinnerAdapter != null && type != null) {
            int itemCount = typeSpinnerAdapter.getCount();
            spinnerTypeChooser.setAdapter(new ManageMeterTypeAdapter(context, R.layout.row_spinner_meter_type, types, false));
            for (int i = 0; i < itemCount; i++) {
                MeterType item = (MeterType) typeSpinnerAdapter.getItem(i);
                if (item.getId().equals(type.getId())) {
                    spinnerTypeChooser.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Each listener hides the soft keyboard on touch but returns false, so the touch still reaches
     * the view's normal handling (scrolling, spinner opening).
     */
    private void initEmptyScreen() {

        noTransactionsView.setOnTouchListener((view, motionEvent) -> {
            KeyBoardEvent.hideKeyBoard(activity);
            return false;
        });
        listView.setOnTouchListener((view, motionEvent) -> {
            KeyBoardEvent.hideKeyBoard(activity);
            return false;
        });

        spinnerTypeChooser.setOnTouchListener((view, motionEvent) -> {
            KeyBoardEvent.hideKeyBoard(activity);
            return false;
        });

        LinearLayout list = fragmentView.findViewById(R.id.listViewLayout);
        list.setOnTouchListener((view, motionEvent) -> {
            KeyBoardEvent.hideKeyBoard(activity);
            return false;
        });


    }

    /**
     * mutate() keeps the white SRC_IN tint from changing other users of the same plus drawable; if
     * the resource cannot be loaded, the button keeps its default image.
     */
    private void initFabComponent() {
        fabImage = ContextCompat.getDrawable(activity, R.drawable.ic_plus);
        if (fabImage != null) {
            fabImage.mutate().setColorFilter(Color.argb(255, 255, 255, 255), PorterDuff.Mode.SRC_IN);
            add.setImageDrawable(fabImage);
        }
    }

    /**
     * Called by the endless list when it needs more rows; it only requests a page when the last
     * response reported more (hasMore > 0) and was not empty. For example, if the last page ended
     * with favorite id 57, the next request asks for the selected type after lastId 57.
     */
    @Override
    public void loadData() {
        List<FavoriteMeter> favoritesList = responseFavoriteList.getFavorites();
        if (responseFavoriteList.getHasMore() > 0 && !favoritesList.isEmpty()) {
            int lastIndex = favoritesList.size() - 1;
            int lastId = favoritesList.get(lastIndex).getId();
            RequestFavoriteList requestFavoriteList = new RequestFavoriteList(types.get(typeIndex).getId());
            requestFavoriteList.setLastId(lastId);
            // Shows a loading row at the list's end while the next page is requested.
            listView.setLoadingView(R.layout.loading_layout);
            searchFavoriteList(requestFavoriteList);
        }
    }

    @Override
    public void onDestroy() {
        // shouldStop only runs if the manager was started, so a fragment destroyed before onCreate
        // finished does not try to stop it.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the new-message action from the host menu while this screen is shown.
        menu.findItem(R.id.menu_action_new_message).setVisible(false);
    }

    private void consultAccountTypeList() {
        Class<ResponseFavoriteTypes> responseFavoriteTypesClass = ResponseFavoriteTypes.class;
        RequestFavoriteTypes requestFavoriteTypes = new RequestFavoriteTypes();
        BasePostSpiceRequest<ResponseFavoriteTypes> responseFavoriteTypesBasePostSpiceRequest = new BasePostSpiceRequest<>(responseFavoriteTypesClass,
                requestFavoriteTypes, getParentFragmentManager(), "json/priv/favorite/type/lst");
        // A null retry policy means each of these requests is tried once; failures go straight to
        // the listener.
        responseFavoriteTypesBasePostSpiceRequest.setRetryPolicy(null);
        spiceManager.execute(responseFavoriteTypesBasePostSpiceRequest, new ConsultAccountantTypeListListener());
    }


    /**
     * Used for the first page of a type; its listener replaces list, unlike searchFavoriteList,
     * whose listener appends the page to the list view.
     */
    private void consultAccountantList(RequestFavoriteList requestFavoriteList) {
        BasePostSpiceRequest<ResponseFavoriteList> responseFavoriteListBasePostSpiceRequest = new BasePostSpiceRequest<>(ResponseFavoriteList.class, requestFavoriteList,
                getParentFragmentManager(), "json/priv/favorite/lst");
        responseFavoriteListBasePostSpiceRequest.setRetryPolicy(null);
        spiceManager.execute(responseFavoriteListBasePostSpiceRequest, new ConsultAccountantListListener());
    }

    private void searchFavoriteList(RequestFavoriteList requestFavoriteList) {
        BasePostSpiceRequest<ResponseFavoriteList> responseFavoriteListBasePostSpiceRequest = new BasePostSpiceRequest<>(ResponseFavoriteList.class,
                requestFavoriteList, getParentFragmentManager(), "json/priv/favorite/lst");
        responseFavoriteListBasePostSpiceRequest.setRetryPolicy(null);
        spiceManager.execute(responseFavoriteListBasePostSpiceRequest, new SearchFavoriteListListener());
    }

    /**
     * On failure the whole screen falls back to an unavailable message with the toolbar, search,
     * spinner and add button hidden, since nothing can be listed without types.
     */
    private class ConsultAccountantTypeListListener implements RequestListener<ResponseFavoriteTypes> {
        @Override
        public void onRequestFailure(SpiceException e) {
            EmptyViewHelper.showEmptyView(listView, noTransactionsView, getResources().getString(R.string.favorite_unavailable));
            toolbar.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            spinnerLayout.setVisibility(View.GONE);
            add.setVisibility(View.GONE);
        }

        @Override
        public void onRequestSuccess(ResponseFavoriteTypes types) {
            // Search is only wired up once types have loaded, so filtering never runs before the
            // first adapter can exist.
            initAccountantTypeSpinner(types);
            initSearchView();
        }
    }

    private void showError(String title, String message){
        CustomDialogFragment dialogFragment = new CustomDialogFragment(title, message);
        dialogFragment.show(Objects.requireNonNull(getParentFragmentManager()), title);
    }

    /**
     * Does nothing when the response or its type list is null or empty, leaving the spinner
     * without an adapter.
     */
    private void initAccountantTypeSpinner(ResponseFavoriteTypes types) {
        if (types != null) {
            this.types = types.getTypes();
            if (this.types != null && !this.types.isEmpty()) {
                spinnerTypeChooser.setAdapter(new ManageMeterTypeAdapter(context, R.layout.row_spinner_meter_type, types.getTypes(), false));
                spinnerTypeChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // A valid position saves the type, clears any empty message and requests
                        // that type's first page.
                        if (position > -1) {
                            typeIndex = position;
                            spinnerAccountChooserPosition = position;
                            EmptyViewHelper.hideEmptyView(noTransactionsView, listView);
                            consultAccountantList(new RequestFavoriteList(ManageMetersFragment.this.types.get(position).getId()));
                            // Clicking cancel leaves selection mode, so checks made under the
                            // previous type do not carry over.
                            if (cancelOption != null)
                                cancelOption.performClick();
                        } else {
                            // Spinner positions are never below -1 here; this branch clears the
                            // list and shows a no-result message.
                            listView.addNewData(new ArrayList<>());
                            listView.setVisibility(View.GONE);
                            EmptyViewHelper.showEmptyView(listView, noTransactionsView, getResources().getString(R.string.no_result));
                            toolbar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                // Selects the first type only on the first load; on later loads the spinner keeps
                // the position set by the user.
                if (spinnerAccountChooserPosition < 0) {
                    SpinnerAdapter adapter = spinnerTypeChooser.getAdapter();
                    if (adapter != null)
                        if (adapter.getCount() > 0) {
                            spinnerTypeChooser.setSelection(0);
                        }
                }
            }
        }
    }

    /**
     * Long-press rebuilds the adapter in selection mode with the pressed row as the starting
     * selection and passes dealerList, then shows the bottom menu and select-all controls and
     * hides the add button.
     */
    private void initLongClick() {
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            listViewAdapter = new ManageFavoritesEndlessAdapter(getActivity(), list, types, getParentFragmentManager(), true, position, dealerList);
            listViewAdapter.setListInterface(new ListInterface());
            listView.setAdapter(listViewAdapter);

            bottomMenu.setVisibility(View.VISIBLE);
            add.setVisibility(View.GONE);

            selectAllLayout.setVisibility(View.VISIBLE);
            uncheckedAll.setVisibility(View.VISIBLE);
            // Returns false, so the long click is not reported as consumed.
            return false;
        });

    }

    private class ConsultAccountantListListener implements RequestListener<ResponseFavoriteList> {
        @Override
        public void onRequestFailure(SpiceException e) {
            showError(getResources().getString(R.string.error),
                    getResources().getString(R.string.query_favorites_error));
        }

        @Override
        public void onRequestSuccess(ResponseFavoriteList responseFavoriteList) {
            if (Objects.nonNull(responseFavoriteList) && Objects.nonNull(responseFavoriteList.getFavorites()) &&
                    !responseFavoriteList.getFavorites().isEmpty()) {
                ManageMetersFragment.this.responseFavoriteList = responseFavoriteList;
                list = responseFavoriteList.getFavorites();
                // All favorites in a page share the requested type, so the first entry decides
                // whether dealers must be loaded before the list is built.
                FavoriteMeter favoriteMeter = list.get(0);
                if (favoriteMeter != null && favoriteMeter.getType().equals(TransactionCode.SERVICE_PAYMENT_TV))
                    getTVEntityList();
                else
                    initListViewAdapter(new ArrayList<>());
            } else {
                EmptyViewHelper.showEmptyView(listView, noTransactionsView,
                        getString(R.string.favorites_empty));
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    private void getTVEntityList() {
        Class<ResponseMultichoiceEntityList> responseMultichoiceEntityListClass = ResponseMultichoiceEntityList.class;
        RequestMultichoiceEntityList requestMultichoiceEntityList = new RequestMultichoiceEntityList();
        BasePostSpiceRequest<ResponseMultichoiceEntityList> responseMultichoiceEntityListBasePostSpiceRequest =
                new BasePostSpiceRequest<>(responseMultichoiceEntityListClass, requestMultichoiceEntityList, getParentFragmentManager(),
                        "json/priv/cust/mcae");
        // Cleared before this request; onRequestProgressUpdate in the listener passes its progress
        // to LoadingFragmentHandler.
        LoadingFragmentHandler.keepLoadingAlive = false;
        responseMultichoiceEntityListBasePostSpiceRequest.setRetryPolicy(null);
        spiceManager.execute(responseMultichoiceEntityListBasePostSpiceRequest, new EntityListSpiceRequestListener());
    }

    /**
     * Its own dealerList field hides the fragment's field; it starts empty, so a failure or a null
     * response still builds the list with no dealers.
     */
    private class EntityListSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseMultichoiceEntityList> {

        private List<Dealer> dealerList = new ArrayList<>();

        @Override
        public void onRequestFailure(SpiceException requestException) {
            initListViewAdapter(dealerList);
        }

        @Override
        public void onRequestSuccess(ResponseMultichoiceEntityList multichoiceEntityList) {
            if (multichoiceEntityList != null && multichoiceEntityList.getDealerList() != null) {
                dealerList = multichoiceEntityList.getDealerList();
            }
            initListViewAdapter(dealerList);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, getActivity());
        }
    }

    /**
     * Stores the dealers for later adapter rebuilds (search, long-press), builds a normal-mode
     * adapter over list, and arms long-press; it must run after list is set by the first-page
     * listener.
     */
    private void initListViewAdapter(List<Dealer> dealerList) {
        this.dealerList = dealerList;
        listViewAdapter = new ManageFavoritesEndlessAdapter(getActivity(), list, types, getParentFragmentManager(), false, -1, dealerList);
        listViewAdapter.setListInterface(new ListInterface());
        listView.setAdapter(listViewAdapter);
        // Multiple choice lets selection mode check several rows at once for removal.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        initLongClick();

        noTransactionsView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Callback handed to the dialogs and adapters; -1 keeps the current type selected and only
     * redraws the spinner, while any other value selects types.get(lastIndex), for example after a
     * favorite is saved under another type.
     */
    public class ListInterface implements ListInterfaceAdapter {
        @Override
        public void resetList(int lastIndex) {
            if (lastIndex == -1) {
                selectSameIndex();
            } else {
                if (types != null && !types.isEmpty())
                    setTypeSelection(types.get(lastIndex));
            }
        }
    }

    private class QuestionDialogInterfaceAd implements QuestionDialogInterface {

        @Override
        public void executePositive() {
            // Removes whatever rows are checked in the current adapter; the confirmation is only
            // reachable from the bottom menu shown in selection mode.
            listViewAdapter.removeFavorite();
        }

        @Override
        public void executeNegative() {
        }
    }

    private class SearchFavoriteListListener implements RequestListener<ResponseFavoriteList> {
        @Override
        public void onRequestFailure(SpiceException e) {
            showError(getResources().getString(R.string.error),
                    getResources().getString(R.string.query_favorites_error)
            );
        }

        @Override
        public void onRequestSuccess(ResponseFavoriteList responseFavoriteList) {
            if (Objects.nonNull(responseFavoriteList) && Objects.nonNull(responseFavoriteList.getFavorites())
                    && listView.getAdapter() != null && !responseFavoriteList.getFavorites().isEmpty()) {
                ManageMetersFragment.this.responseFavoriteList = responseFavoriteList;
                listView.addNewData(new ArrayList<>(responseFavoriteList.getFavorites()));
            }
        }
    }

    private void initSearchView() {
        SearchView searchView = fragmentView.findViewById(R.id.searchField);
        // Filtering runs on every change as well as on submit; returning false leaves SearchView's
        // own handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                collectResult(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                collectResult(s);
                return false;
            }
        });
    }

    /**
     * A blank or whitespace-only query shows the full list; anything else shows the matches, and
     * the adapter is rebuilt either way with the current dealers.
     */
    private void collectResult(String query) {
        List<FavoriteMeter> newList = StringUtils.isNotBlank(query) ? findFrequentMeterList(query) : list;
        listViewAdapter = new ManageFavoritesEndlessAdapter(getActivity(), newList, types, getParentFragmentManager(), false, -1, dealerList);
        listViewAdapter.setListInterface(new ListInterface());
        listView.setAdapter(listViewAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    /**
     * Matches the trimmed query case-insensitively against the description and, when data is
     * present, the reference, entity, NIB and amount; Objects.toString(x, null) keeps null fields
     * as null, which containsIgnoreCase treats as no match. For example " 123 " becomes "123" and
     * matches a reference "MZ1234".
     */
    private List<FavoriteMeter> findFrequentMeterList(String query) {
        String trimmedQuery = query.trim();
        return list
                .stream()
                .filter(favoriteMeter -> StringUtils.containsIgnoreCase(favoriteMeter.getDescription(), trimmedQuery) ||
                        (favoriteMeter.getData() != null && (
                                StringUtils.containsIgnoreCase(favoriteMeter.getData().getReference(), trimmedQuery) ||
                                        StringUtils.containsIgnoreCase(Objects.toString(favoriteMeter.getData().getEntity(), null), trimmedQuery) ||
                                        StringUtils.containsIgnoreCase(Objects.toString(favoriteMeter.getData().getNib(), null), trimmedQuery) ||
                                        StringUtils.containsIgnoreCase(Objects.toString(favoriteMeter.getData().getAmount(), null), trimmedQuery)
                        )))
                .collect(Collectors.toList());
    }

}
