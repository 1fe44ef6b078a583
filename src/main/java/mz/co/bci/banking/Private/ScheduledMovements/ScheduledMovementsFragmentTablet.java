/*
 * Shows a client's scheduled movements on a tablet layout: a spinner of client group numbers, an
 * endless list of movements, and a detail panel for the selected movement. onResume wires the
 * views and requests the current-accounts list. That response maps each client to its first
 * account and loads movements for the first client. Later spinner selections load movements for
 * their position. Selecting a row fills the detail panel and arms the cancel button, whose
 * confirmed dialog posts a cancel request. On success the whole setup runs again, and three
 * listener classes route SpiceManager callbacks into the completion handlers.
 */
package mz.co.bci.banking.Private.ScheduledMovements;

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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.ClientSpinnerAdapter;
import mz.co.bci.components.Adapters.ScheduledMovementsListViewAdapter;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.components.CustomDialogMultiChoiceFragment;
import mz.co.bci.components.Object.User;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.CurrentAccountDetail;
import mz.co.bci.jsonparser.Objects.ScheduledMovement;
import mz.co.bci.jsonparser.RequestObjects.RequestCancelTransfer;
import mz.co.bci.jsonparser.RequestObjects.RequestCurrentAccountsList;
import mz.co.bci.jsonparser.RequestObjects.RequestScheduledMovements;
import mz.co.bci.jsonparser.Responseobjs.ResponseCancelTransfer;
import mz.co.bci.jsonparser.Responseobjs.ResponseCurrentAccountsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseScheduledMovements;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.widget.EndlessListView;

public class ScheduledMovementsFragmentTablet extends Fragment implements EndlessListView.EndlessListener {

    protected static final String TAG = "ScheduledMovementsFragmentTablet";
    /**
     * Movement type codes read by getTransactionName: CTFI and CTFO show the cancel button, while
     * CAGV hides it.
     */
    private static final  int CTFI = 1;
    private static final  int CAGV = 2;
    private static final  int CTFO = 3;
    private View fragmentView;
    /**
     * Started in onCreate and stopped in onDestroy; because the instance is retained, it outlives
     * activity recreation.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    /**
     * Replaced by each non-empty movements response; formatListView and the row click listener
     * index into it by list position.
     */
    private List<ScheduledMovement> scheduledMovements;
    private EndlessListView listview;
    private LayoutInflater inflater;
    private ViewGroup container;
    private Spinner spinnerClientChooser;
    /**
     * Index 0 holds the user's default group and the rest hold the group list in order; spinner
     * positions and accountsList indexes follow the same order.
     */
    private String[] clients;
    /**
     * Stays null until the accounts response arrives, so the spinner listener ignores any
     * selection made before then.
     */
    private List<String> accountsList;
    /**
     * Together with hideDetails, made visible when there are no movements to show and hidden once
     * a non-empty list arrives.
     */
    private View noTransactionsView;
    private View hideDetails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "ScheduledMovementsFragmentTablet onCreateView");
        this.inflater = inflater;
        this.container = container;
        // A retained instance may still hold the view from an earlier creation, so it is detached
        // from its old parent before a fresh layout replaces the reference.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null)
                parent.removeView(fragmentView);
        }
        try {
            fragmentView = inflater.inflate(R.layout.scheduled_movements_fragment_layout, container, false);
        } catch (InflateException e) {
            Log.e(TAG, "Could not inflate the scheduled movements layout", e);
            // Rethrown after logging, so a broken layout still fails instead of leaving a blank
            // fragment.
            throw e;
        }
        if(fragmentView == null) {
            return null;
        }
        noTransactionsView = fragmentView.findViewById(R.id.noTransactionsView);
        hideDetails = fragmentView.findViewById(R.id.hideDetails);
        return fragmentView;
    }

    /**
     * Looks views up through the activity, not fragmentView, so the layout must already be
     * attached; this is why it runs from onResume. It runs again after a successful cancel, and
     * each call rebuilds the spinner and refetches the accounts.
     */
    private void onActivityCrtd() {
        listview = (EndlessListView) getActivity().findViewById(R.id.listViewScheduledMovements);
        listview.setListener(this);
        spinnerClientChooser = ((Spinner) getActivity().findViewById(R.id.spinnerClientChooser));
        createClientArray();
        spinnerClientChooser.setAdapter(new ClientSpinnerAdapter(getActivity(), R.layout.row_spinner_client_chooser, clients));
        spinnerClientChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A selection that fires before the accounts response has built accountsList would
                // index a null list, so it is skipped; the accounts response starts the first load
                // itself.
                if (accountsList != null) {
                    getScheduledMovements(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Starts the chain: accounts response, then client-to-account mapping, then the movements
        // request.
        getAccountsList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "RenumerationScheduleFragment onCreate");
        // Keeps this instance, its fields and its SpiceManager across configuration changes, which
        // is why onCreateView may find an old fragmentView.
        setRetainInstance(true);
        spiceManager.start(getActivity());
        // addListenerIfPending reattaches a fresh listener to any request of each response type
        // still in flight (null cache key), so a result that lands during recreation is not lost.
        spiceManager.addListenerIfPending(ResponseCurrentAccountsList.class, null, new CurrentAccountsListSpiceRequestListener());
        spiceManager.addListenerIfPending(ResponseScheduledMovements.class, null, new ScheduledMovementsSpiceRequestListener());
        spiceManager.addListenerIfPending(ResponseCancelTransfer.class, null, new CancelTransferSpiceRequestListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "RenumerationScheduleFragment onResume");
        ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity) getActivity(),getResources().getString(R.string.scheduled_movements_title), null);
        // Runs on every resume, so returning to the screen always refetches accounts and
        // movements.
        onActivityCrtd();
    }


    /**
     * Builds the spinner entries from the stored user. Example: default group "100" with groups
     * ["200","300"] gives ["100","200","300"]. With no user, getDefaultGroup throws, the catch
     * keeps "0", and the size check yields ["0"].
     */
    private void createClientArray() {
        User user = PersistentData.getSingleton().getUser();
        String main = "0";
        try {
            main = user.getDefaultGroup();
        } catch (NullPointerException e) {
            Log.e(TAG, "NullPointerException getting default group: " + e.getMessage());
        }
        // Guards both a null user and a null group list, so the loop below only runs when
        // getGroupLst() is non-null.
        int subGroupsSize = user != null && user.getGroupLst() != null ? user.getGroupLst().size() : 0;
        clients = new String[subGroupsSize + 1];
        clients[0] = main;
        for (int i = 1; i < clients.length; i++) {
            clients[i] = user.getGroupLst().get(i - 1);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "RenumerationScheduleFragment onPrepareOptionsMenu");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "RenumerationScheduleFragment onPause");
    }

    @Override
    public void onDestroy() {
        // shouldStop lets the manager stop without forcing pending requests to be cancelled first.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();

        }
        super.onDestroy();
    }

    /**
     * Precondition: scheduledMovements is non-empty, which onRequestScheduledMovementsComplete
     * checks before calling. A new adapter is built for each response, and row 0 is preselected so
     * the detail panel is never left blank.
     */
    private void formatListView() {
        final ScheduledMovementsListViewAdapter adapter = new ScheduledMovementsListViewAdapter(getActivity(), scheduledMovements);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the row, redraws it, and refreshes the panel, which also re-targets the
                // cancel button to this movement.
                adapter.setItemSelected(position);
                adapter.notifyDataSetChanged();
                formatFields(scheduledMovements.get(position));
            }
        });
        adapter.setItemSelected(0);
        adapter.notifyDataSetChanged();
        formatFields(scheduledMovements.get(0));
    }

    /**
     * Builds one account per client, in the order of clients: for each client number, the first
     * account in the response whose number starts with it. For example, clients ["12","34"] and
     * accounts ["1200","3401","1299"] give ["1200","3401"]. A client with no matching account adds
     * null, so accountsList.get(i) always belongs to clients[i].
     */
    private void createListOfFirstClientAccount(List<CurrentAccountDetail> currentAccount) {
        accountsList = new ArrayList<String>();
        // For each client this scans every account and keeps the first match, so the cost is
        // clients times accounts.
        for(int i=0; i<clients.length; i++) {
            String clientNumber = clients[i];
            String firstAccount = null;
            for(CurrentAccountDetail cad : currentAccount) {
                // Matching is by prefix only; an account number that starts with another client's
                // number would also match that client.
                if(cad.getAccNum().startsWith(clientNumber)) {
                    firstAccount = cad.getAccNum();
                    break;
                }
            }
            accountsList.add(firstAccount);
        }
    }

    /**
     * Besides returning the label, this toggles the activity's cancel button. An unknown type
     * returns an empty string and leaves the button as it was.
     */
    private String getTransactionName(int movType) {
        switch (movType) {
            case CTFI:
                getActivity().findViewById(R.id.buttonCancel).setVisibility(View.VISIBLE);
                return getResources().getString(R.string.scheduled_movements_transfer_ctfi);
            case CAGV:
                getActivity().findViewById(R.id.buttonCancel).setVisibility(View.GONE);
                return getResources().getString(R.string.scheduled_movements_maturity);
            case CTFO:
                getActivity().findViewById(R.id.buttonCancel).setVisibility(View.VISIBLE);
                return getResources().getString(R.string.scheduled_movements_transfer_ctfo);
            default:
                return "";
        }
    }


    /**
     * Replaces the button's click listener each time it runs, so the button always cancels the
     * movement shown last; logId is that movement's reference number.
     */
    private void formatCancelButton(final String logId) {
        LinearLayout cancelButton = (LinearLayout) getActivity().findViewById(R.id.buttonCancel);
        ((ImageView)cancelButton.findViewById(R.id.bottomMenuImage)).setImageResource(R.drawable.ic_cancel);
        ((TextView)cancelButton.findViewById(R.id.bottomMenuText)).setText(getResources().getString(R.string.operation_historic_details_cancel));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomDialogMultiChoiceFragment customDialogFragment = new CustomDialogMultiChoiceFragment(
                        getResources().getString(R.string.confirmation),
                        getResources().getString(R.string.scheduled_movements_cancel_confirmation_message));
                customDialogFragment.setButtonConfirmOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The request is sent before dismissing; the outcome arrives later in
                        // CancelTransferSpiceRequestListener.
                        cancelTransfer(logId);
                        customDialogFragment.dismiss();
                    }
                });
                customDialogFragment.show(getParentFragmentManager(), "customDialogFragment");
            }
        });
    }

    /**
     * Fills the detail panel from one movement. getTransactionName runs first because it also sets
     * the cancel button's visibility.
     */
    private void formatFields(ScheduledMovement scheduledMovement) {
        String cType = getTransactionName(scheduledMovement.getMovType());
        String cRef = scheduledMovement.getNumRef();
        String cDescription = scheduledMovement.getDesc();
        String debitAccount = scheduledMovement.getDebAccount();
        String creditAccount = scheduledMovement.getCredAccount();
        BigDecimal debitAmount = scheduledMovement.getAmount();
        String debitCurrency = scheduledMovement.getAmountCur();
        String cNext = scheduledMovement.getNextDate();
        String cEnd = scheduledMovement.getEndDate();

        ((TextView) fragmentView.findViewById(R.id.textViewTransactionTypeValue)).setText(cType);
        ((TextView) fragmentView.findViewById(R.id.textViewNumberReferenceValue)).setText(cRef);
        ((TextView) fragmentView.findViewById(R.id.textViewDescriptionValue)).setText(cDescription);
        // An absent or empty description hides its whole row rather than showing an empty label.
        if(cDescription == null || cDescription.length() == 0) {
            fragmentView.findViewById(R.id.layoutDescription).setVisibility(View.GONE);
        } else {
            fragmentView.findViewById(R.id.layoutDescription).setVisibility(View.VISIBLE);
        }
        ((TextView) fragmentView.findViewById(R.id.textViewDebitAccountValue)).setText(FormatterClass.formatNumberToGroupBy3(debitAccount));
        ((TextView) fragmentView.findViewById(R.id.textViewCreditAccountValue)).setText(FormatterClass.formatNumberToGroupBy3(creditAccount));
        ((TextView) fragmentView.findViewById(R.id.textViewAmountValue)).setText(FormatterClass.formatNumberToDisplay(debitAmount));
        ((TextView) fragmentView.findViewById(R.id.textViewAmountCurrency)).setText(debitCurrency);
        ((TextView) fragmentView.findViewById(R.id.textViewNextValue)).setText(FormatterClass.formatDateToDisplay(cNext));
        ((TextView) fragmentView.findViewById(R.id.textViewEndValue)).setText(FormatterClass.formatDateToDisplay(cEnd));
        // The reference number doubles as the id that cancelTransfer posts.
        formatCancelButton(cRef);
    }

    @Override
    public void loadData() {
        Log.d(TAG, "LoadData");
    }

    /**Private service call
     *
     */

    private void getAccountsList() {
        Class<ResponseCurrentAccountsList> response = ResponseCurrentAccountsList.class;
        RequestCurrentAccountsList request = new RequestCurrentAccountsList();
        String url = "json/priv/cust/caccl";
        BasePostSpiceRequest myRequest = new BasePostSpiceRequest<>(response, request, getParentFragmentManager(), url);
        // With no retry policy, a failed post is reported once to onRequestFailure instead of
        // being retried.
        myRequest.setRetryPolicy(null);
        // Set here and cleared before the movements request, so the flag spans the two-step chain
        // of accounts then movements.
        LoadingFragmentHandler.keepLoadingAlive = true;
        spiceManager.execute(myRequest, new CurrentAccountsListSpiceRequestListener());
    }

    /**
     * Functionality to handle the getScheduledMovements private service
     */

    private void getScheduledMovements(int position) {
        Class<ResponseScheduledMovements> response = ResponseScheduledMovements.class;
        // Both arrays are indexed by the same position, which createListOfFirstClientAccount keeps
        // aligned.
        String groupNo = clients[position];
        String acctNo = accountsList.get(position);
        // A client with no matching account sends no request, so nothing else would end the
        // loading indicator; it is stopped here and the empty state is shown.
        if (acctNo == null) {
            LoadingFragmentHandler.keepLoadingAlive = false;
            LoadingFragmentHandler.stopProgress();
            EmptyViewHelper.showEmptyView(listview, noTransactionsView, getResources().getString(R.string.scheduled_movements_no_transactions));
            hideDetails.setVisibility(View.VISIBLE);
            return;
        }
        RequestScheduledMovements request = new RequestScheduledMovements(groupNo, acctNo);
        String url = "json/priv/cust/schedm";
        BasePostSpiceRequest myRequest = new BasePostSpiceRequest<>(response, request, getParentFragmentManager(), url);
        myRequest.setRetryPolicy(null);
        LoadingFragmentHandler.keepLoadingAlive = false;
        spiceManager.execute(myRequest, new ScheduledMovementsSpiceRequestListener());
    }
    /*

    Response Handlers

     */

    public void onRequestCurrentAccountsListComplete(ResponseCurrentAccountsList data) {
        // A null getType() marks a successful response; a null response or any type value goes to
        // ErrorHandler.
        if (data != null && data.getType() == null) {
            if(data.getCurrentAccount() != null && !data.getCurrentAccount().isEmpty()) {
                createListOfFirstClientAccount(data.getCurrentAccount());
                // Always loads the first client, whatever position the spinner currently shows.
                getScheduledMovements(0);
            } else {
                // An account list that is present but empty gets the same full-screen empty view
                // as the error branch, without the error handling.
                EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, fragmentView, getActivity().getResources().getString(R.string.no_saving_accounts));
            }
        } else {
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, fragmentView, getActivity().getResources().getString(R.string.no_saving_accounts));
            ErrorHandler.handlePrivateError(data, getActivity());
        }
    }

    public void onRequestScheduledMovementsComplete(ResponseScheduledMovements data) {
        if (data != null && data.getType() == null) {
            // An empty or missing list shows the empty view and hides the details instead of
            // calling formatListView, which needs at least one item.
            if(data.getMovLst() != null && data.getMovLst().size() != 0) {
                EmptyViewHelper.hideEmptyView(noTransactionsView, listview);
                hideDetails.setVisibility(View.GONE);
                scheduledMovements = data.getMovLst();
                formatListView();
            } else {
                EmptyViewHelper.showEmptyView(listview, noTransactionsView, getResources().getString(R.string.scheduled_movements_no_transactions));
                hideDetails.setVisibility(View.VISIBLE);
            }
        } else{
            ErrorHandler.handlePrivateError(data, getActivity());
        }
    }

    /**
     * priId is the scheduled movement's reference number, passed in by the cancel button's confirm
     * handler.
     */
    public void cancelTransfer(String priId) {
        Class<ResponseCancelTransfer> response = ResponseCancelTransfer.class;
        RequestCancelTransfer request = new RequestCancelTransfer(priId);
        String url = "json/priv/trf/cancel";
        BasePostSpiceRequest myRequest = new BasePostSpiceRequest<>(response, request, getParentFragmentManager(), url);
        myRequest.setRetryPolicy(null);
        spiceManager.execute(myRequest, new CancelTransferSpiceRequestListener());
    }

    public void onRequestCancelTransferComplete(ResponseCancelTransfer data) {
        if (data != null && data.getType() == null) {
            // Confirming the success dialog reruns the full setup, so the accounts and the
            // movement list are fetched again after the cancel.
            final CustomDialogFragment dialog = new CustomDialogFragment(getResources().getString(R.string.scheduled_movements_success_title), getResources().getString(R.string.scheduled_movements_success_message));
            dialog.setButtonConfirmOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onActivityCrtd();
                    dialog.dismiss();
                }
            });
            dialog.show(getParentFragmentManager(), "ScheduledMovementsFragmentTabletDialog");
        } else {
            ErrorHandler.handlePrivateError(data, getActivity());
        }
    }

    /*

    Listeners

     */

    private final class ScheduledMovementsSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseScheduledMovements> {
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
            // The fragment is passed as the progress owner here, while the cancel listener passes
            // the activity.
            LoadingFragmentHandler.handleProgress(progress, ScheduledMovementsFragmentTablet.this);
        }
    }

    private final class CurrentAccountsListSpiceRequestListener implements RequestProgressListener,
            RequestListener<ResponseCurrentAccountsList> {

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, ScheduledMovementsFragmentTablet.this);
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            // A failed accounts request gets the same full-screen empty view as an error response
            // before the error is handled.
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, fragmentView, getActivity().getResources().getString(R.string.no_saving_accounts));
            ErrorHandler.handlePrivateError(null, getActivity(), e);
        }

        @Override
        public void onRequestSuccess(ResponseCurrentAccountsList response) {
            onRequestCurrentAccountsListComplete(response);
        }

    }


    private final class CancelTransferSpiceRequestListener implements RequestProgressListener,
            RequestListener<ResponseCancelTransfer> {

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            // Unlike the other two listeners, this one reports progress against the activity
            // rather than the fragment.
            LoadingFragmentHandler.handleProgress(progress, getActivity());
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            // A failed cancel only reaches ErrorHandler; the list and the detail panel keep
            // showing the movement.
            ErrorHandler.handlePrivateError(null, getActivity(), e);
        }

        @Override
        public void  onRequestSuccess(ResponseCancelTransfer response) {
            onRequestCancelTransferComplete(response);
        }

    }
}
