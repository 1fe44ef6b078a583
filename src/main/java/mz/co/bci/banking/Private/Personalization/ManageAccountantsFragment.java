/*
 * Shows the customer's meters fetched from the accountants endpoint, filters them as the user
 * types in the search field, and opens the details screen either without an extra from the add
 * button or with the tapped meter as an extra. The fetched list is kept in a field, and each
 * filter builds a new adapter over a subset of it, while a refetch reapplies the current query.
 * Returning from the details screen with request code 1 and RESULT_OK clears the adapter and
 * refetches. It also shows a success dialog once if the details screen left a flag in shared
 * preferences.
 */
package mz.co.bci.banking.Private.Personalization;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import mz.co.bci.R;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.ManageAccountantsEndlessAdapter;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.jsonparser.RequestObjects.FrequentMeter;
import mz.co.bci.jsonparser.RequestObjects.RequestMeterList;
import mz.co.bci.jsonparser.Responseobjs.ResponseMeterList;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.widget.EndlessListView;

import org.apache.commons.lang3.StringUtils;

public class ManageAccountantsFragment extends Fragment implements EndlessListView.EndlessListener {

    private View fragmentView;
    private SpiceManager spiceManager;
    private EndlessListView listView;
    private View noTransactionsView;
    private ManageAccountantsEndlessAdapter listViewAdapter;
    /**
     * Full list from the last successful fetch; it starts empty, so a search before any reply
     * shows nothing.
     */
    private List<FrequentMeter> list;

    public ManageAccountantsFragment() {
        this.spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
        this.list = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spiceManager.start(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set again on every resume. Submitting and changing the text filter
        // alike, and returning false leaves the search view's default handling in place.
        SearchView searchField = fragmentView.findViewById(R.id.searchField);
        searchField.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                collectResult(newText);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                collectResult(newText);
                return false;
            }

        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("CreateView", "ManageAccountantsFragment onCreateView");
        ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity) requireActivity(), getResources().getString(R.string.side_menu_section3_6), null);



        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null)
                parent.removeView(fragmentView);
        }

        try {
            fragmentView = inflater.inflate(R.layout.manage_accountants_list_fragment_layout, container, false);
        } catch (InflateException e) {
            Log.e("ManageAccountantsFragment", "Could not inflate the manage accountants layout", e);
            throw e;
        }

        if (fragmentView == null) {
            return null;
        } else {

            return fragmentView;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button addMeterButton = fragmentView.findViewById(R.id.buttonAddAccountants);
        // Request code 1 ties this launch to onActivityResult, which refetches when the details
        // screen returns RESULT_OK.
        addMeterButton.setOnClickListener(clickedButton -> startActivityForResult(new Intent(getActivity(), ManageMetersDetailsFragment.class), 1));

        noTransactionsView = fragmentView.findViewById(R.id.noTransactionsView);
        listView = fragmentView.findViewById(R.id.listViewAccountants);
        listView.setListener(this);
        // Fetches only when the list view has no adapter yet; the success listener relies on that
        // missing adapter to show the full list instead of reapplying the search.
        if (Objects.isNull(listView.getAdapter()))
            consultAccountantList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Dropping the adapter makes the success listener build a fresh one over the full
            // list.
            listView.setAdapter(null);
            consultAccountantList();
            // The details screen's outcome is read from a flag in this preferences file; clear
            // removes every key in the file, so the success dialog appears once per completed
            // process.
            SharedPreferences preferences = requireActivity().getSharedPreferences("ACCOUNTANTS_PROCESS", Context.MODE_PRIVATE);
            if (preferences.getBoolean("PROCESS_STATE", false)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();
                editor.apply();
                showError(getResources().getString(R.string.success), getResources().getString(R.string.transfers_success));
            }
        }
    }

    private void consultAccountantList() {
        RequestMeterList request = new RequestMeterList();
        BasePostSpiceRequest<ResponseMeterList> spiceRequest = new BasePostSpiceRequest<ResponseMeterList>(ResponseMeterList.class, request, getParentFragmentManager(), "json/priv/accountants/fa/lst");
        spiceRequest.setRetryPolicy(null);
        spiceManager.execute(spiceRequest, new ConsultAccountantListListener());
    }

    private void showError(String title, String description) {
        CustomDialogFragment dialog = new CustomDialogFragment(title, description);
        // The title doubles as the dialog's fragment tag.
        dialog.show(Objects.requireNonNull(getParentFragmentManager()), title);
    }

    @Override
    public void onDestroy() {
        if (spiceManager.isStarted())
            spiceManager.shouldStop();
        super.onDestroy();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the new-message action on this screen; the menu must contain that item.
        menu.findItem(R.id.menu_action_new_message).setVisible(false);
    }


    /**
     * A meter matches when its number contains the trimmed key exactly, or when its description or
     * type description contains the key ignoring case. For example, the key " 12 " becomes "12"
     * and matches the number "0012"; a null description simply does not match.
     */
    private List<FrequentMeter> findFrequentMeterList(String key) {
        final String filter = key.trim();

        Predicate<FrequentMeter> condition = frequentMeter ->
                frequentMeter.getNumero().contains(filter) ||
                        StringUtils.containsIgnoreCase(frequentMeter.getDescricao(), filter) ||
                        StringUtils.containsIgnoreCase(frequentMeter.getDescricaoTipo(), filter);

        return list.stream().filter(condition).collect(Collectors.toList());
    }

    private void collectResult(String filter) {
        // A blank filter, including one of only spaces, shows the whole list. Otherwise a new
        // filtered list is built, so the field itself is never narrowed.
        List<FrequentMeter> list = StringUtils.isNotBlank(filter) ? findFrequentMeterList(filter) : this.list;
        listViewAdapter = new ManageAccountantsEndlessAdapter(getActivity(), list);
        listView.setAdapter(listViewAdapter);

    }

    /**
     * Requests from the endless list for more items load nothing; every item comes from
     * consultAccountantList.
     */
    @Override
    public void loadData() {

    }

    private class ConsultAccountantListListener implements RequestListener<ResponseMeterList> {

        @Override
        public void onRequestFailure(SpiceException e) {
            showError(getResources().getString(R.string.error), getResources().getString(R.string.frequent_meters_error));
        }

        @Override
        public void onRequestSuccess(ResponseMeterList response) {
            if (Objects.nonNull(response)) {
                // The field is replaced before any adapter is built, so later searches filter the
                // new data.
                list = response.getList();
                // The click listener is set on the list view and keeps working after
                // collectResult swaps adapters.
                listView.setOnItemClickListener((parent, itemView, position, id) -> initDetailsFragment(position));
                // A list view without an adapter gets the full list, while one that already has an
                // adapter keeps the user's filter by reapplying the current query.
                if (Objects.isNull(listView.getAdapter())) {
                    listViewAdapter = new ManageAccountantsEndlessAdapter(getActivity(), response.getList());

                    listView.setAdapter(listViewAdapter);
                } else {
                    SearchView searchField = fragmentView.findViewById(R.id.searchField);
                    collectResult(searchField.getQuery().toString());
                }
            } else {
                // A null reply shows the empty view with the no-meters message.
                EmptyViewHelper.showEmptyView(listView, noTransactionsView, getResources().getString(R.string.meter_empty));
            }
        }

        /**
         * Opens the details screen for the tapped meter, passed as an extra, with request code 1
         * so that a RESULT_OK return refreshes the list.
         */
        private void initDetailsFragment(int position) {
            Intent intent = new Intent(getActivity(), ManageMetersDetailsFragment.class);
            // The item is taken from the current adapter, so a position in a filtered list maps to
            // the right meter.
            FrequentMeter frequentMeter = (FrequentMeter) listView.getAdapter().getItem(position);
            intent.putExtra(ActivitiesWorkFlow.ACCOUNTANT_TAG, frequentMeter);
            startActivityForResult(intent, 1);
        }
    }

}
