/*
 * Shows the beneficiary list inside a dialog hosted by Private2Activity. The fragment lifecycle
 * runs onCreate first, which reads the flags from the arguments, resolves the listener and starts
 * the spice manager that every request uses. onCreateView then inflates a hidden layout. onResume
 * requests the list once, and onRequestBeneficiariesListComplete reveals the layout, filters the
 * reply by the two flags and fills the list, with this dialog as the adapter's listener.
 */
package mz.co.bci.banking.Private.Transfers;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.ArrayList;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.Private.Private2Activity;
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

/**
 * Tablet dialog version of the beneficiary list. The flags and the selection listener come through
 * the constructor; a recreated dialog takes the listener from the transfers pane. A selection is
 * forwarded to that listener, then the dialog closes.
 */
public class BeneficiariesListFragmentTablet extends DialogFragment implements EndlessListView.EndlessListener, BeneficiariesEndlessAdapter.BenefeciaresListDialogListener {

    protected final String TAG = "BeneficiariesListFragment";

    /**
     * Same routing as the activity's listener, with this dialog as the context for error and
     * progress handling.
     */
    private final class BeneficiariesListRequestListener implements
            RequestProgressListener, RequestListener<ResponseBeneficiariesList> {

        @Override
        public void onRequestSuccess(ResponseBeneficiariesList response) {
            onRequestBeneficiariesListComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException ex) {
            ErrorHandler.handlePrivateError(null, BeneficiariesListFragmentTablet.this, ex);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress,
                    BeneficiariesListFragmentTablet.this);
        }
    }

    private EndlessListView listview;
    private SpiceManager spiceManager = new SpiceManager(
            InMemorySpringAndroidSpiceService.class);
    private BeneficiariesEndlessAdapter listviewAdapter;
    private String pageKey = null;
    private View noTransactionsView;
    /**
     * Root of the inflated layout; every view lookup goes through it, and it stays GONE until
     * onRequestBeneficiariesListComplete runs.
     */
    private LinearLayout ll;
    /**
     * Host activity cast to Private2Activity in onCreateView; its fragment manager, context and
     * error handling serve requests, the adapter and failures, so any other host throws
     * ClassCastException.
     */
    private Private2Activity fa;
    private boolean isExternalTransfer = false;
    private boolean isInternalNibTransfer = false;
    /**
     * Receives the chosen beneficiary; set by the three-argument constructor or looked up in
     * onCreate.
     */
    private BeneficiariesEndlessAdapter.BenefeciaresListDialogListener benefeciaresListDialogListener;

    /**
     * The system uses this constructor when it recreates the dialog; onCreate then restores the
     * flags from the saved arguments.
     */
    public BeneficiariesListFragmentTablet() {
    }

    /**
     * The listener cannot go into the Bundle, which is why onCreate looks it up again when it is
     * null.
     */
    public BeneficiariesListFragmentTablet(boolean isExternalTransfer, boolean isInternalNibTransfer,
                                           BeneficiariesEndlessAdapter.BenefeciaresListDialogListener benefeciaresListDialogListener) {
        this.isExternalTransfer = isExternalTransfer;
        this.isInternalNibTransfer = isInternalNibTransfer;
        this.benefeciaresListDialogListener = benefeciaresListDialogListener;
        // Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putBoolean(ActivitiesWorkFlow.IS_EXTERNAL_TRANSFER_TAG, isExternalTransfer);
        arguments.putBoolean(ActivitiesWorkFlow.IS_INTERNAL_NIB_TRANSFER_TAG, isInternalNibTransfer);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "BeneficiariesListFragment onCreate");

        // getActivity returns the host here because the fragment is attached by the time its view
        // is created.
        fa = (Private2Activity) super.getActivity();

        ll = (LinearLayout) inflater.inflate(R.layout.beneficiaries_list_fragment_layout, container, false);
        // Hidden so no empty list shows while the request is in flight;
        // onRequestBeneficiariesListComplete makes it visible for success and error alike.
        ll.setVisibility(View.GONE);
        // A window feature must be requested before the window's content is set, which is why this
        // happens while the view is being created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return ll;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "BeneficiariesListFragment onResume");
        super.onResume();

        noTransactionsView = ll.findViewById(R.id.noTransactionsView);
        listview = (EndlessListView) ll.findViewById(R.id.listViewBeneficiaries);
        listview.setListener(this);
        // Fetches only while no adapter is set, so resuming after the first reply does not fetch
        // again.
        if (listview.getAdapter() == null) {
            getBeneficiariesList(pageKey);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home closes only this dialog, not the host activity.
            dismiss();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getBeneficiariesList(String pageKey) {

        RequestBeneficiariesList req = new RequestBeneficiariesList();
        // Uses the host activity's fragment manager and no retry policy, so a failure reaches
        // onRequestFailure at once.
        BasePostSpiceRequest<ResponseBeneficiariesList> request = new BasePostSpiceRequest<ResponseBeneficiariesList>(
                ResponseBeneficiariesList.class, req, fa.getSupportFragmentManager(),
                "json/priv/cust/fb/lst");
        request.setRetryPolicy(null);
        spiceManager.execute(request, new BeneficiariesListRequestListener());
    }

    /**
     * Success means a non-null reply with a null type; anything else goes to ErrorHandler with the
     * host activity as context.
     */
    public void onRequestBeneficiariesListComplete(ResponseBeneficiariesList resp) {
        ll.setVisibility(View.VISIBLE);
        if (resp != null && resp.getType() == null) {
            if (resp.getBenefList().isEmpty() && (listviewAdapter == null || listviewAdapter.getCount() == 0)) {
                EmptyViewHelper.showEmptyView(listview, noTransactionsView, getResources().getString(R.string.beneficiaries_empty));
            } else {
                EmptyViewHelper.hideEmptyView(noTransactionsView, listview);
                List<FreqBenef> listTmp = new ArrayList<>();

                // The branch depends on both flags. External only keeps every NIB entry with no
                // prefix check. Internal NIB only keeps NIB entries starting with "0008". Both
                // false or both true fall to the Account branch; for example,
                // isExternalTransfer=true with isInternalNibTransfer=true keeps only Account
                // entries.
                if (this.isExternalTransfer && !isInternalNibTransfer) {
                    for (int i = 0; i < resp.getBenefList().size(); i++) {
                        if (resp.getBenefList().get(i).getType() != null && resp.getBenefList().get(i).getType().equalsIgnoreCase("Nib")) {
                            listTmp.add(resp.getBenefList().get(i));
                        }
                    }
                } else if (isInternalNibTransfer && !this.isExternalTransfer) {
                    // The adapter then handles these entries as it does an external list.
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
                // Passing this dialog as the adapter's listener routes a choice through
                // onFinishEditDialog here.
                if (listview.getAdapter() == null) {
                    listviewAdapter = new BeneficiariesEndlessAdapter(fa, new ArrayList<FreqBenef>(
                            listTmp), isExternalTransfer, this);
                    listview.setAdapter(listviewAdapter);
                } else {
                    listview.addNewData(new ArrayList<FreqBenef>(listTmp));
                }
            }
        } else {
            ErrorHandler.handlePrivateError(resp, fa);
        }
    }

    @Override
    public void loadData() {
        Log.d(TAG, "LoadData");
        // The loading footer is set before the request goes out, and a request is made only while
        // pageKey is non-null.
        if (pageKey != null) {
            listview.setLoadingView(R.layout.loading_layout);
            getBeneficiariesList(pageKey);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getBoolean returns false for a key the arguments do not hold.
        isExternalTransfer = getArguments().getBoolean(ActivitiesWorkFlow.IS_EXTERNAL_TRANSFER_TAG);
        isInternalNibTransfer = getArguments().getBoolean(ActivitiesWorkFlow.IS_INTERNAL_NIB_TRANSFER_TAG);
        // A recreated dialog gets no listener: it is the transfer form shown in the transfers pane.
        if (benefeciaresListDialogListener == null) benefeciaresListDialogListener = (BeneficiariesEndlessAdapter.BenefeciaresListDialogListener) getParentFragmentManager().findFragmentById(R.id.content_frame_transfers);
        // Started with the host activity before the pending-request listener is re-attached, so a
        // reply to an earlier request still reaches this instance.
        spiceManager.start(getActivity());
        spiceManager.addListenerIfPending(ResponseBeneficiariesList.class, null,
                new BeneficiariesListRequestListener());

    }

    @Override
    public void onDestroy() {
        // Guarded by isStarted so shouldStop is called only on a manager that was started.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    @Override
    public void onFinishEditDialog(String beneficiariesListCRUDValue, String description) {
        // Forwards first and then dismisses; the listener has to be non-null here because no check
        // is made.
        this.benefeciaresListDialogListener.onFinishEditDialog(beneficiariesListCRUDValue, description);
        this.dismiss();
    }
}
