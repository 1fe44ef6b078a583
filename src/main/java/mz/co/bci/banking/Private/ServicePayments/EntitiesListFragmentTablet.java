/*
 * Shows the same entity list as a title-less dialog and passes the chosen entity back to whoever
 * opened it. onCreateView inflates the shared layout, and onResume wires the endless list and
 * builds the adapter once, giving it this dialog as its selection listener. A selection arrives in
 * onFinishEditDialog, which forwards it to a resolved listener and then dismisses the dialog.
 */
package mz.co.bci.banking.Private.ServicePayments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import mz.co.bci.R;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.Adapters.EntitiesEndlessAdapter;
import mz.co.bci.db.EntitiesData;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.widget.EndlessListView;

public class EntitiesListFragmentTablet extends DialogFragment implements EndlessListView.EndlessListener,
        EntitiesEndlessAdapter.EntitiesListDialogListener {

    protected final String TAG = "EntitiesListFragment";
    private EndlessListView listview;
    private LinearLayout ll;
    private View noTransactionsView;
    private String pageKey = null;

    /**
     * No-argument constructor for the framework's own recreation of the dialog; a dialog built
     * this way looks up its listener on the first selection.
     */
    public EntitiesListFragmentTablet() {
    }

    public EntitiesListFragmentTablet(EntitiesEndlessAdapter.EntitiesListDialogListener entitiesListDialogListener) {
        this.entitiesListDialogListener = entitiesListDialogListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "EntitiesListFragment onCreate");

        ll = (LinearLayout) inflater.inflate(
                R.layout.entities_list_fragment_layout, container, false);

        // Removes the dialog window's title bar, so only the inflated layout is shown.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return ll;

    }

    @Override
    public void onResume() {
        Log.d(TAG, "EntitiesListFragment onResume");
        super.onResume();

        // Views are looked up inside the inflated layout rather than the activity, since they
        // belong to the dialog's own view tree.
        noTransactionsView = ll.findViewById(R.id.noTransactionsView);

        listview = (EndlessListView) ll.findViewById(R.id.listViewEntities);
        listview.setListener(this);

        if (listview.getAdapter() == null) {
            // The hosting activity is cast to Private2Activity, so showing this dialog from any
            // other activity throws a ClassCastException. Passing this dialog as the adapter's
            // EntitiesListDialogListener routes selections to onFinishEditDialog below.
            EntitiesEndlessAdapter listviewAdapter = new EntitiesEndlessAdapter((Private2Activity) getActivity(), EntitiesData.getAllEntities(), this);

            listview.setAdapter(listviewAdapter);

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
                // app icon in action bar clicked; close the dialog.
                dismiss();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void loadData() {

        Log.d(TAG, "LoadData");

        if (pageKey != null) {
            listview.setLoadingView(R.layout.loading_layout);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Receiver of the chosen entity, set by the constructor or resolved on the first selection.
     */
    private EntitiesEndlessAdapter.EntitiesListDialogListener entitiesListDialogListener;

    @Override
    public void onFinishEditDialog(String inputText, String second) {
        // Without a listener from the constructor, the target fragment is tried first, then the
        // parent fragment, then the activity. The first one that implements the interface is kept
        // for later calls.
        if (entitiesListDialogListener == null) {
            if (getTargetFragment() instanceof EntitiesEndlessAdapter.EntitiesListDialogListener) {
                entitiesListDialogListener = (EntitiesEndlessAdapter.EntitiesListDialogListener) getTargetFragment();
            } else if (getParentFragment() instanceof EntitiesEndlessAdapter.EntitiesListDialogListener) {
                entitiesListDialogListener = (EntitiesEndlessAdapter.EntitiesListDialogListener) getParentFragment();
            } else if (getActivity() instanceof EntitiesEndlessAdapter.EntitiesListDialogListener) {
                entitiesListDialogListener = (EntitiesEndlessAdapter.EntitiesListDialogListener) getActivity();
            }
        }
        // If no listener was found, the selection is dropped, but the dialog still closes.
        if (entitiesListDialogListener != null) {
            entitiesListDialogListener.onFinishEditDialog(inputText, second);
        }

        dismiss();
    }
}
