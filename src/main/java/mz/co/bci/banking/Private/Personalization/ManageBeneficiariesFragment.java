/*
 * Shows the user's frequent beneficiaries in an endless list, filters them locally from a search
 * field, and opens an add or edit screen on click. Data flows from getBeneficiariesList through
 * the spice manager to BeneficiariesListRequestListener and then to
 * onRequestBeneficiariesListComplete, which keeps the full response in list and builds or extends
 * the adapter. Search rebuilds the adapter over a filtered view of list. When the details screen
 * returns OK, the adapter is dropped and the list is fetched again. The spice manager must be
 * started in onCreate before any request, and it is stopped in onDestroy.
 */
package mz.co.bci.banking.Private.Personalization;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import mz.co.bci.R;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.ManageBeneficiariesEndlessAdapter;
import mz.co.bci.components.CustomDialogFragment;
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

public class ManageBeneficiariesFragment extends Fragment implements EndlessListView.EndlessListener {

    protected final String tag = "BeneficiariesListFragment";

    private View fragmentView;
    /**
     * Bound to the in-memory spice service. Requests only run between start in onCreate and
     * shouldStop in onDestroy.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    private EndlessListView listview;
    private ManageBeneficiariesEndlessAdapter listviewAdapter;
    private View noTransactionsView;
    /**
     * Holds the last full server list, replaced on each successful response. Search filters this
     * copy and never the adapter's data.
     */
    private List<FreqBenef> list = new ArrayList<>();
    /**
     * Gates loadData, so no further page is requested while it is null.
     */
    private String pageKey = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "BeneficiariesListFragment onCreate");
        spiceManager.start(getActivity());
        // Reattaches a fresh listener to a list request still pending with a null cache key, so a
        // result from before recreation still reaches this fragment.
        spiceManager.addListenerIfPending(ResponseBeneficiariesList.class, null, new BeneficiariesListRequestListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d(tag, "BeneficiariesListFragment onCreateView");

        ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity) getActivity(), getResources().getString(R.string.side_menu_section3_3), null);

        // Detaches a view kept from an earlier onCreateView from its old parent before a new view
        // replaces the field.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null)
                parent.removeView(fragmentView);
        }
        try {
            fragmentView = inflater.inflate(R.layout.personalization_manage_beneficiaries_list_fragment_layout, container, false);
        } catch (InflateException e) {
            Log.e(tag, "Could not inflate the manage beneficiaries layout", e);
            // Rethrown after logging so a broken layout still fails visibly.
            throw e;
        }
        return fragmentView == null ? null : fragmentView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        noTransactionsView = fragmentView.findViewById(R.id.noTransactionsView);
        listview = (EndlessListView) fragmentView.findViewById(R.id.listViewBeneficiaries);
        listview.setListener(this);

        Button add = (Button) fragmentView.findViewById(R.id.buttonAdd);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i;
                // The isTablet resource picks which details activity to start. Request code 1 is
                // the one onActivityResult handles.
                boolean isTablet = getResources().getBoolean(R.bool.isTablet);
                if(isTablet){
                    i = new Intent(getActivity(), ManageBeneficiariesDetailsFragmentTablet.class);
                } else{
                    i = new Intent(getActivity(), ManageBeneficiariesDetailsFragment.class);
                }
                startActivityForResult(i, 1);
            }
        });

        // Fetches only while the list has no adapter, so an adapter already set is not loaded a
        // second time.
        if (listview.getAdapter() == null) {
            getBeneficiariesList();
        }

    }

    @Override
    public void onResume() {
        Log.d(tag, "BeneficiariesListFragment onResume");
        super.onResume();
        SearchView field = (SearchView) fragmentView.findViewById(R.id.searchField);
        // Set again on each resume, replacing the previous listener. Both submit and each
        // keystroke refilter, and returning false leaves the SearchView's default handling in
        // place.
        field.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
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
     * Trims the query, then keeps entries whose account number contains it case-sensitively, or
     * whose description, name or NIB contain it ignoring case. StringUtils treats null fields as
     * no match. Example: " 0042 " becomes "0042" and matches account "1000423".
     */
    private List<FreqBenef> findFrequentMeterList(String param) {
        String filter = param.trim();
        return list.stream().filter(l -> l.getAccNum().contains(filter)
                || StringUtils.containsIgnoreCase(l.getDesc(), filter) || StringUtils.containsIgnoreCase(l.getName(), filter)
                || StringUtils.containsIgnoreCase(l.getNib(), filter)
        ).collect(Collectors.toList());
    }

    private void collectResult(String param) {
        // A null, empty or whitespace query shows the whole list. A new adapter is made each time,
        // and the existing item click listener then reads from it.
        List<FreqBenef> list2 = (StringUtils.isNotBlank(param)) ? findFrequentMeterList(param) : list;
        this.listviewAdapter = new ManageBeneficiariesEndlessAdapter(getActivity(), list2);
        this.listview.setAdapter(this.listviewAdapter);
    }

    private void getBeneficiariesList() {

        BasePostSpiceRequest<ResponseBeneficiariesList> request = new BasePostSpiceRequest<ResponseBeneficiariesList>(ResponseBeneficiariesList.class,
                new RequestBeneficiariesList(), getParentFragmentManager(), "json/priv/cust/fb/lst");
        // With no retry policy, a failed call goes straight to onRequestFailure.
        request.setRetryPolicy(null);
        spiceManager.execute(request, new BeneficiariesListRequestListener());

    }

    public void onRequestBeneficiariesListComplete(ResponseBeneficiariesList response) {
        // A non-null response with a null type counts as success. Anything else, including null,
        // goes to ErrorHandler.
        if (response != null && response.getType() == null) {

            this.list = response.getBenefList();

            // The empty view appears only if the server list is empty and nothing is displayed
            // yet. Returning early leaves the adapter untouched.
            if (response.getBenefList().isEmpty() && (this.listviewAdapter == null || this.listviewAdapter.getCount() == 0)) {
                EmptyViewHelper.showEmptyView(listview, noTransactionsView,
                        getResources().getString(R.string.beneficiaries_empty));
                return;
            }

            EmptyViewHelper.hideEmptyView(noTransactionsView, listview);

            // The first response creates the adapter from a copy of the list, and later pages are
            // appended through addNewData.
            if (listview.getAdapter() == null) {
                listviewAdapter = new ManageBeneficiariesEndlessAdapter(getActivity(),
                        new ArrayList<>(response.getBenefList()));
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        initBeneficiariesIntent(response, position);
                    }
                });

                listview.setAdapter(listviewAdapter);
            } else {
                listview.addNewData(new ArrayList<FreqBenef>(response.getBenefList()));
            }

        } else {
            ErrorHandler.handlePrivateError(response, this);
        }
    }

    private void initBeneficiariesIntent(ResponseBeneficiariesList response, int position) {
        Intent i;
        if (ManageBeneficiariesFragment.this.getResources().getBoolean(R.bool.isTablet)) {
            i = new Intent(getActivity(), ManageBeneficiariesDetailsFragmentTablet.class);
        } else {
            i = new Intent(getActivity(), ManageBeneficiariesDetailsFragment.class);
        }
        // The item comes from the list's current adapter, so a position in a filtered list opens
        // the filtered entry, not response's entry at that index.
        i.putExtra(ActivitiesWorkFlow.BENEFICIARY_TAG, (FreqBenef) listview.getAdapter().getItem(position));
        startActivityForResult(i, 1);
    }

    @Override
    public void loadData() {
        Log.d(tag, "LoadData");
        // Called by EndlessListView for more data. It shows the loading footer and requests again
        // only when a page key exists.
        if (this.pageKey != null) {
            listview.setLoadingView(R.layout.loading_layout);
            this.getBeneficiariesList();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // On OK, clearing the adapter makes the next response build a fresh adapter
                // instead of appending to stale rows.
                if (getActivity().RESULT_OK == resultCode) {
                    listview.setAdapter(null);
                    listviewAdapter = null;
                    getBeneficiariesList();
                    SharedPreferences preferences = requireContext().getSharedPreferences("BENEFICARIES_PROCESS", Context.MODE_PRIVATE);
                    CustomDialogFragment custom = new CustomDialogFragment(getResources().getString(R.string.success),
                            getResources().getString(R.string.transfers_success));
                    // The details flow's outcome is read from the BENEFICARIES_PROCESS
                    // preferences, defaulting to empty. The success dialog shows at once only for
                    // "success", and is otherwise queued in ErrorHandler's pending dialogs.
                    String state = preferences.getString("process_state", "");

                    if (!state.isEmpty() && !state.equals("") && state.equals("success")){
                        custom.show(getParentFragmentManager(), "success");
                    }else{
                        ErrorHandler.addToPendingDialogs(custom);
                    }
                }
                break;
        }

    }

    @Override
    public void onDestroy() {
        // Stops only a manager that was started, before the fragment itself is destroyed.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * Routes RoboSpice callbacks back into the enclosing fragment: results, failures and progress
     * for the loading indicator.
     */
    private final class BeneficiariesListRequestListener implements RequestProgressListener, RequestListener<ResponseBeneficiariesList> {

        @Override
        public void onRequestSuccess(ResponseBeneficiariesList result) {
            onRequestBeneficiariesListComplete(result);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Passes a null response together with the exception, unlike the server-error path.
            ErrorHandler.handlePrivateError(null, ManageBeneficiariesFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, ManageBeneficiariesFragment.this);
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the new-message action while this screen is shown.
        menu.findItem(R.id.menu_action_new_message).setVisible(false);
    }

}
