/*
 * Lists scheduled movements per client group, chosen through a spinner. Each onResume runs
 * onActivityCrtd, which builds clients from the stored user, fills the spinner and requests the
 * current accounts list. The accounts response fills accountsList, index-aligned with clients,
 * then loads movements for position 0. Later spinner selections load the movements for their
 * position. Tapping a row opens ScheduledMovementsDetailsFragment with request code 0. Both
 * network calls go through spiceManager, started in onCreate and stopped in onDestroy.
 */
package mz.co.bci.banking.Private.ScheduledMovements;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.ClientSpinnerAdapter;
import mz.co.bci.components.Adapters.ScheduledMovementsListViewAdapter;
import mz.co.bci.components.Object.User;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.CurrentAccountDetail;
import mz.co.bci.jsonparser.Objects.ScheduledMovement;
import mz.co.bci.jsonparser.RequestObjects.RequestCurrentAccountsList;
import mz.co.bci.jsonparser.RequestObjects.RequestScheduledMovements;
import mz.co.bci.jsonparser.Responseobjs.ResponseCurrentAccountsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseScheduledMovements;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.widget.EndlessListView;

/**
 * loadData from EndlessListener only logs, so scrolling to the end fetches nothing more.
 */
public class ScheduledMovementsFragment extends Fragment implements
        EndlessListView.EndlessListener {

    private static String TAG = "ScheduledMovementsFragment";
    private SpiceManager spiceManager = new SpiceManager(
            InMemorySpringAndroidSpiceService.class);

    /**
     * Last movement list received. The item click listener indexes into it by row position.
     */
    private List<ScheduledMovement> scheduledMovements;
    /**
     * Same length and order as clients, holding one account number or null per client. It stays
     * null until the accounts response arrives, and the spinner listener checks that.
     */
    private List<String> accountsList;
    private EndlessListView listview;
    private LayoutInflater inflater;
    private ViewGroup container;
    private View fragmentView;
    private View noTransactionsView;
    private Spinner spinnerClientChooser;
    /**
     * Index 0 is the user's default group; the rest are the user's group list in order.
     */
    private String[] clients;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, TAG + " onCreateView");

        this.inflater = inflater;
        this.container = container;
        // Because the instance is retained, a view from an earlier creation may still be attached.
        // It is detached from its parent, and a new view is inflated in its place.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
        }
        try {
            fragmentView = inflater.inflate(
                    R.layout.scheduled_movements_fragment_layout, container, false);
        } catch (InflateException e) {
            Log.e(TAG, "Could not inflate the scheduled movements layout", e);
            // Rethrown after logging, so inflation failures still surface.
            throw e;
        }

        if(fragmentView == null){
            return null;
        }
        noTransactionsView = fragmentView.findViewById(R.id.noTransactionsView);

        return fragmentView;
    }

    /**
     * Runs on every onResume. It rebinds the list view, rebuilds clients and the spinner adapter,
     * and requests the accounts list again, so each resume refetches from the server.
     */
    private void onActivityCrtd() {

        listview = (EndlessListView) fragmentView.findViewById(R.id.listViewScheduledMovements);
        listview.setListener(this);

        spinnerClientChooser = (Spinner) fragmentView.
                findViewById(R.id.spinnerClientChooser);
        createClientArray();

        spinnerClientChooser.setAdapter(new ClientSpinnerAdapter(getActivity(),
                R.layout.row_spinner_client_chooser, clients));
        spinnerClientChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parentView,
                                       View selectedItemView, int position, long id) {

                // Selections arriving before the first accounts response are ignored. position
                // indexes both clients and accountsList.
                if (accountsList!=null)
                    getScheduledMovements(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        getAccountsList();
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        Log.d(TAG, "RenumerationScheduleFragment onCreate");
        // The fragment instance and its fields survive activity recreation. With the
        // pending-listener calls below, results of requests still running reach this instance.
        setRetainInstance(true);
        spiceManager.start(getActivity());
        // Reattaches listeners to any pending accounts or movements request of these response
        // types.
        spiceManager.addListenerIfPending(ResponseCurrentAccountsList.class, null, new CurrentAccountsListSpiceRequestListener());
        spiceManager.addListenerIfPending(ResponseScheduledMovements.class, null, new ScheduledMovementsSpiceRequestListener());


    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "RenumerationScheduleFragment onResume");
        ActionBarTitle.setToolBarTitleAndHamburgerIcon(
                (AppCompatActivity) getActivity(), getResources().
                        getString(R.string.scheduled_movements_title), null);

        onActivityCrtd();
    }

    /**
     * Builds clients from the stored user. With no user, getDefaultGroup throws and is caught,
     * leaving "0", and the group list counts as empty, so clients is ["0"]. For example, default
     * "12" with groups ["34","56"] gives ["12","34","56"].
     */
    private void createClientArray(){
        User user = PersistentData.getSingleton().getUser();

        String defaultGroup = "0";
        try{
            defaultGroup = user.getDefaultGroup();
        }catch(NullPointerException e){
            Log.e(TAG, "NullPointerException getting default group: " + e.getMessage());
        }

        int groupListSize=0;
        if (user != null && user.getGroupLst()!=null)
            groupListSize = user.getGroupLst().size();
        clients = new String[groupListSize+1];
        clients[0] = defaultGroup;

        for (int i = 1 ; i < clients.length ; i++) {
            clients[i] = user.getGroupLst().get(i-1);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_action_new_message).setVisible(false);

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "RenumerationScheduleFragment onPause");
    }

    @Override
    public void onDestroy() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 0 is the one formatListView uses to open the detail screen, which sets
        // RESULT_OK only after a successful cancel.
        if (requestCode == 0) {

            if(resultCode == Activity.RESULT_OK) {
                onActivityCreated(null);
            }

        }
    }

    /**
     * A new adapter is built on each response. The click passes the movement at that row as a
     * Serializable extra.
     */
    private void formatListView() {
        listview.setAdapter(new ScheduledMovementsListViewAdapter(getActivity(), scheduledMovements));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), ScheduledMovementsDetailsFragment.class);
                intent.putExtra(ActivitiesWorkFlow.SCHEDULED_MOVEMENT_TAG, (Serializable) scheduledMovements.get(position));
                startActivityForResult(intent, 0);
            }
        });
    }
    /**
     * For each entry of clients, in order, this keeps the first account whose number starts with
     * that entry. A client with no matching account adds a null entry. For example, clients ["12","34"]
     * and accounts ["120001","340002","120003"] give ["120001","340002"].
     */
    private void createListOfFirstClientAccount(List<CurrentAccountDetail> accounts) {

        accountsList = new ArrayList<String>();

        String clientNumber;
        for(int i = 0 ; i < clients.length ; i++){

            clientNumber = clients[i];

            for (CurrentAccountDetail currentAccDetail : accounts) {

                if (currentAccDetail.getAccNum().startsWith(clientNumber)){
                    accountsList.add(currentAccDetail.getAccNum());
                    break;
                }
            }
            // Each client adds exactly one entry, a match or null. That keeps accountsList.get(i)
            // paired with clients[i] for the spinner position lookup.
            if (accountsList.size() == i) accountsList.add(null);
        }

    }

    @Override
    public void loadData() {

        Log.d(TAG, "LoadData");

    }

    private void getAccountsList() {

        RequestCurrentAccountsList requestCurrentAccountsList = new RequestCurrentAccountsList();

        BasePostSpiceRequest<ResponseCurrentAccountsList> request = new BasePostSpiceRequest<ResponseCurrentAccountsList>(
                ResponseCurrentAccountsList.class, requestCurrentAccountsList, getParentFragmentManager(), "json/priv/cust/caccl");

        request.setRetryPolicy(null);
        // Set true here and set false again in getScheduledMovements. It is true only between the
        // accounts request and the movements request chained after it.
        LoadingFragmentHandler.keepLoadingAlive = true;

        spiceManager.execute(request, new CurrentAccountsListSpiceRequestListener());
    }

    private void getScheduledMovements(int position) {

        // A client with no matching account sends no request. The loading indicator is stopped and
        // the no-transactions view shown.
        if (accountsList.get(position) == null) {
            LoadingFragmentHandler.keepLoadingAlive = false;
            LoadingFragmentHandler.stopProgress();
            EmptyViewHelper.showEmptyView(listview, noTransactionsView,
                    getResources().getString(R.string.scheduled_movements_no_transactions));
            return;
        }
        // Group and account are taken from the same spinner position, e.g. position 1 sends
        // clients[1] with accountsList.get(1).
        String groupNo = clients[position];
        RequestScheduledMovements requestScheduledMovements = new RequestScheduledMovements(
                groupNo, accountsList.get(position));

        BasePostSpiceRequest<ResponseScheduledMovements> request = new BasePostSpiceRequest<ResponseScheduledMovements>(
                ResponseScheduledMovements.class, requestScheduledMovements, getParentFragmentManager(), "json/priv/cust/schedm");

        request.setRetryPolicy(null);
        LoadingFragmentHandler.keepLoadingAlive = false;
        spiceManager.execute(request, new ScheduledMovementsSpiceRequestListener());
    }

    public void onRequestCurrentAccountsListComplete(
            ResponseCurrentAccountsList response) {

        // Success means non-null with a null type. A successful but empty account list shows the
        // full-screen empty view instead of loading movements.
        if (response != null && response.getType() == null) {
            if(response.getCurrentAccount() != null && !response.getCurrentAccount().isEmpty()){

                createListOfFirstClientAccount(response.getCurrentAccount());
                // The first client is loaded automatically, matching the spinner's initial
                // position 0.
                getScheduledMovements(0);
            }else{
                EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater,
                        container, fragmentView, getActivity().getResources().
                                getString(R.string.no_saving_accounts));
            }

        } else {
            // On an error response the full-screen empty view is shown first, then ErrorHandler
            // runs.
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater,
                    container, fragmentView, getActivity().
                            getResources().getString(R.string.no_saving_accounts));
            ErrorHandler.handlePrivateError(response, getActivity());
        }
    }

    public void onRequestScheduledMovementsComplete(
            ResponseScheduledMovements response) {

        if (response != null && response.getType() == null) {

            // A null or empty movement list shows the empty view. Otherwise the empty view is
            // hidden and the list rebuilt from the new data.
            if (response.getMovLst() != null && !response.getMovLst().isEmpty()){
                EmptyViewHelper.hideEmptyView(noTransactionsView, listview);
                scheduledMovements = response.getMovLst();
                formatListView();
            }else{
                EmptyViewHelper.
                        showEmptyView(listview, noTransactionsView,
                                getResources().
                                        getString(R.string.scheduled_movements_no_transactions));
            }

        } else {
            ErrorHandler.handlePrivateError(response, getActivity());
        }
    }

    /**
     * Routes the movements request's success to onRequestScheduledMovementsComplete, failures to
     * ErrorHandler with the exception, and progress to LoadingFragmentHandler.
     */
    private final class ScheduledMovementsSpiceRequestListener implements RequestProgressListener,
            RequestListener<ResponseScheduledMovements> {

        @Override
        public void onRequestSuccess(ResponseScheduledMovements response) {

            onRequestScheduledMovementsComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, getActivity(), spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, ScheduledMovementsFragment.this);
        }

    }

    private final class CurrentAccountsListSpiceRequestListener implements RequestProgressListener,
            RequestListener<ResponseCurrentAccountsList> {

        @Override
        public void onRequestSuccess(ResponseCurrentAccountsList response) {
            onRequestCurrentAccountsListComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failed accounts request leaves nothing to pick from, so the full-screen empty view
            // replaces the content before the error is reported.
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater,
                    container, fragmentView, getActivity().getResources().
                            getString(R.string.no_saving_accounts));
            ErrorHandler.handlePrivateError(null, getActivity(), spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, ScheduledMovementsFragment.this);
        }
    }
}
