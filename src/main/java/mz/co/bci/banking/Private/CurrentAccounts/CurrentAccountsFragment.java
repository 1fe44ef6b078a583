/*
 * Shows a customer's current accounts. On every resume it POSTs for the account list and fills a
 * spinner with it, and each selection POSTs for that account's details, which fill the balance and
 * currency fields and set up the details and statements buttons. Requests run through a RoboSpice
 * SpiceManager that is started in onCreate and stopped in onDestroy. The listeners read fragment
 * fields set by onCreateView (inflater, container, fragmentView) and by onResume (activity). Error
 * responses and failures go to ErrorHandler. A failed or empty list load replaces the screen with
 * a full-screen empty view.
 */
package mz.co.bci.banking.Private.CurrentAccounts;

import android.content.Intent;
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
import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import mz.co.bci.R;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.CurrentAccountsSpinnerAdapter;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Objects.CurrentAccountDetail;
import mz.co.bci.jsonparser.RequestObjects.RequestCurrentAccountDetails;
import mz.co.bci.jsonparser.RequestObjects.RequestCurrentAccountsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseCurrentAccountDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseCurrentAccountDetails;
import mz.co.bci.jsonparser.Responseobjs.ResponseCurrentAccountsList;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.utils.FormatterClass;

public class CurrentAccountsFragment extends Fragment {

    /**
     * Log tag for every message from this fragment.
     */
    protected String tag= "CurrentAccountsFragment";
    /**
     * Created with the fragment but usable only between spiceManager.start in onCreate and
     * shouldStop in onDestroy.
     */
    private SpiceManager spiceManager= new SpiceManager(InMemorySpringAndroidSpiceService.class);
    /**
     * Root of the inflated layout; every find and setText call in this class goes through it, and
     * it is replaced on each onCreateView.
     */
    private View fragmentView;
    /**
     * Set in onActivityCrtd; the list listener's failure and empty-view code reads it, so it must
     * be set before a list response arrives.
     */
    private FragmentActivity activity;
    private Spinner currentAccountSpinner;
    /**
     * Kept from onCreateView so list failures can build the full-screen empty view later, outside
     * the view callbacks.
     */
    private LayoutInflater inflater;
    private ViewGroup container;

    /**
     * Runs from onResume, so the bottom menu is re-labelled and the account list is requested
     * again on every resume, not just once.
     */
    private void onActivityCrtd() {
        activity = getActivity();
        formatBottomMenu();
        getAccountsList();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "CurrentAccountsFragment onCreate");
        spiceManager.start(getActivity());

        // Re-attaches handlers to list or detail requests still running, e.g. after the fragment
        // is recreated. The null cache key matches requests executed without one, as
        // getAccountsList and getAccountDetail do.
        spiceManager.addListenerIfPending(ResponseCurrentAccountsList.class, null, new CurrentAccountsListSpiceRequestListener());
        spiceManager.addListenerIfPending(ResponseCurrentAccountDetail.class, null, new CurrentAccountDetailsSpiceRequestListener());
        // Needed so the system calls onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "CurrentAccountsFragment onCreateView");
        this.inflater= inflater;
        this.container= container;

    // A view kept from an earlier creation may still sit in its old parent; detaching it keeps
    // that parent from holding a stale view, since a new one is inflated below anyway.
    if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null)
                parent.removeView(fragmentView);
        }
        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            fragmentView = inflater.inflate(R.layout.current_accounts_fragment_layout, container, false);
            currentAccountSpinner=fragmentView.findViewById(R.id.currentAccountSpinner);
        } catch (InflateException e) {
            // The exception is logged and rethrown, so a broken layout still crashes rather than
            // leaving fragmentView half set.
            Log.e(tag, "Could not inflate the current accounts layout", e);
            throw e;
        }

        if(fragmentView==null) {
            return null;
        } else {
            return fragmentView;
        }
    }

    @Override
    public void onResume() {
        Log.d(tag, "CurrentAccountsFragment onResume");
        super.onResume();
        ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity) getActivity(),getResources().getString(R.string.current_accounts_title),null);
        // Also stored in the static ActivitiesWorkFlow.fragmentTitle, which other code can read
        // while this fragment is shown.
        ActivitiesWorkFlow.fragmentTitle= getString(R.string.current_accounts_title);
        onActivityCrtd();
    }

    /**
     * Both bottom entries reuse one row layout with bottomMenuText, bottomMenuImage and
     * lateral_view children. The statements entry hides its image and side line; the null checks
     * allow rows that lack them, but bottomMenuText must exist in both.
     */
    private void formatBottomMenu(){
        LinearLayout detailsLayout=fragmentView.findViewById(R.id.linearLayoutAccountDetails);
        ((TextView)detailsLayout.findViewById(R.id.bottomMenuText)).setText(getResources().getString(R.string.current_accounts_details));

        LinearLayout statementsLayout=fragmentView.findViewById(R.id.linearLayoutAccountStatements);
        ((TextView)statementsLayout.findViewById(R.id.bottomMenuText)).setText(getResources().getString(R.string.current_accounts_statements));
         ImageView statementImg1=statementsLayout.findViewById(R.id.bottomMenuImage);
         if(statementImg1!=null)
            statementImg1.setVisibility(View.GONE);
        View lateralView= statementsLayout.findViewById(R.id.lateral_view);
         if(lateralView!=null)
            lateralView.setVisibility(View.GONE);
        fragmentView.findViewById(R.id.divider_line);
    }

    private void formatAccountChooser(final ResponseCurrentAccountsList response){
        // The adapter and the listener below use the same list, so spinner positions line up with
        // list indexes.
        CurrentAccountsSpinnerAdapter adapter= new CurrentAccountsSpinnerAdapter(getContext(),R.layout.row_spinner_account_chooser,response.getCurrentAccount());
        currentAccountSpinner.setAdapter(adapter);
        currentAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Android spinners usually also report their first selection once an adapter is
                // set, so position 0's details load with no user action. Position 2 loads the
                // third account's number.
                CurrentAccountDetail detail=response.getCurrentAccount().get(position);
                getAccountDetail(detail.getAccNum());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Runs again for each detail response; setOnClickListener replaces the previous listener, so
     * the button always opens the account loaded most recently.
     */
    private void formatDetailsButton(final ResponseCurrentAccountDetail response){
    LinearLayout detailsLayout=fragmentView.findViewById(R.id.linearLayoutAccountDetails);
        detailsLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(tag, "formatDetailsButton clicked");
            Intent intent= new Intent(getActivity(),CurrentAccountDetailsFragment.class);
            // The whole detail response travels in the intent under ACCOUNT_DETAILS_TAG; the
            // receiving screen must read that key.
            intent.putExtra(ActivitiesWorkFlow.ACCOUNT_DETAILS_TAG,response);
            activity.startActivity(intent);
        }
    });
}

    /**
     * Sets the click on the same layout as formatDetailsButton, so whichever of the two ran last
     * owns it. This one passes the plural response type under ACCOUNT_DETAILS_TAGS.
     */
    private void formatDetailsDataButton(final ResponseCurrentAccountDetails response){
        LinearLayout detailsLayout=fragmentView.findViewById(R.id.linearLayoutAccountDetails);
        detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(tag, "formatDetailsButton clicked");
                Intent intent= new Intent(getActivity(),CurrentAccountDetailsFragment.class);
                intent.putExtra(ActivitiesWorkFlow.ACCOUNT_DETAILS_TAGS,response);
                activity.startActivity(intent);
            }
        });
    }

    private void formatStatementsButton(final ResponseCurrentAccountDetail response){
    LinearLayout statementsLayout=fragmentView.findViewById(R.id.linearLayoutAccountStatements);
        statementsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(tag, "formatStatementsButton clicked");
                Intent intent= new Intent(getActivity(),AccountStatementsFragment.class);
                intent.putExtra(ActivitiesWorkFlow.ACCOUNT_STATEMENTS_TAG,response);
                // Class.toString() gives "class " plus the full name, e.g. "class
                // mz.co.bci.banking.Private.CurrentAccounts.CurrentAccountsFragment", so the
                // receiver must compare against that form, not getName().
                intent.putExtra(ActivitiesWorkFlow.FRAGMENT_IDENTIFIER_TAG, CurrentAccountsFragment.class.toString());
                activity.startActivity(intent);
            }
        });
}

    @Override
    public void onDestroy() {
        Log.d(tag, "CurrentAccountsFragment onDestroy");
        // shouldStop matches the start in onCreate; the isStarted check avoids stopping a manager
        // that never started.
        if(spiceManager.isStarted())
            spiceManager.shouldStop();
        super.onDestroy();
    }

    private void formatBody(ResponseCurrentAccountDetail response){
        // The two balances are sign, a space, then the formatted amount, e.g. sign "-" gives "- "
        // plus the formatted bal1. Limit and the two captives show no sign.
        String contabBalan= response.getBalan1Sign()+" "+FormatterClass.formatNumberToDisplay(response.getBal1());
        String availBalan= response.getAvail1Sig()+" "+FormatterClass.formatNumberToDisplay(response.getAvail1());
        String limitValue= FormatterClass.formatNumberToDisplay(response.getLim1());
        String debitCaptives= FormatterClass.formatNumberToDisplay(response.getCaptDeb1());
        String creditCaptives= FormatterClass.formatNumberToDisplay(response.getCaptCred1());
        String baseCurr=response.getBaseCur();

        ((TextView)fragmentView.findViewById(R.id.textViewContabilisticBalanceValue)).setText(contabBalan);
        ((TextView)fragmentView.findViewById(R.id.textViewAvailableBalanceValue)).setText(availBalan);
        ((TextView)fragmentView.findViewById(R.id.textViewLimitValue)).setText(limitValue);
        ((TextView)fragmentView.findViewById(R.id.textViewDebitCaptivesValue)).setText(debitCaptives);
        ((TextView)fragmentView.findViewById(R.id.textViewCreditCaptivesValue)).setText(creditCaptives);

        // Each of the five currency labels beside the amounts gets the same base currency; the
        // order of the ids does not matter.
        int[] idArray={R.id.textViewContabilisticBalanceCurrency, R.id.textViewAvailableBalanceCurrency,R.id.textViewLimitCurrency,
                R.id.textViewDebitCaptivesCurrency, R.id.textViewCreditCaptivesCurrency};

        for(int id: idArray) {
            ((TextView)fragmentView.findViewById(id)).setText(baseCurr);
        }
        // Both buttons are re-bound to this response, so they always match the figures now on
        // screen.
        formatDetailsButton(response);
        formatStatementsButton(response);

    }

    private void getAccountsList(){
        Class clazz= ResponseCurrentAccountsList.class;
        RequestCurrentAccountsList request= new RequestCurrentAccountsList();
        // The raw Class is passed as the type the response body is read into. The path selects the
        // server's current-accounts list service.
        BasePostSpiceRequest<ResponseCurrentAccountsList> spiceRequest= new BasePostSpiceRequest<ResponseCurrentAccountsList>(clazz, request, getParentFragmentManager(), "json/priv/cust/caccl");
        // With the retry policy cleared, RoboSpice reports a failure after the first attempt
        // instead of retrying.
        spiceRequest.setRetryPolicy(null);

        // Progress from this request is shown by LoadingFragmentHandler through the listener.
        spiceManager.execute(spiceRequest, new CurrentAccountsListSpiceRequestListener());
    }

    private final class CurrentAccountsListSpiceRequestListener implements RequestProgressListener,
            RequestListener<ResponseCurrentAccountsList> {

        @Override
        public void onRequestSuccess(ResponseCurrentAccountsList result) {
            onRequestCurrentAccountsListComplete(result);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A transport failure replaces the screen with the empty view first, then lets
            // ErrorHandler report the exception.
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater,container,fragmentView,activity.getResources().getString(R.string.no_saving_accounts));
            ErrorHandler.handlePrivateError(null, activity, spiceException);

        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress,CurrentAccountsFragment.this);
        }

    }

    /**
     * Public callback for the list response. It picks one of three outcomes: error, empty, or fill
     * the spinner.
     */
    public void onRequestCurrentAccountsListComplete(ResponseCurrentAccountsList response){
        // A non-null type marks an error response. A null response takes the same path, so
        // ErrorHandler may receive null here.
        if(response==null || (response!=null && response.getType()!=null)){
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater,container,fragmentView,activity.getResources().getString(R.string.no_saving_accounts));
            ErrorHandler.handlePrivateError(response,getActivity());

        } else if(response.getCurrentAccount()==null || response.getCurrentAccount().isEmpty()) {
            // A valid response with no accounts only shows the empty view; no error is reported.
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater,container,fragmentView,activity.getResources().getString(R.string.no_saving_accounts));

        }
        else {
            // Only a non-empty list reaches the spinner, so position 0 always exists when the
            // first selection fires.
            formatAccountChooser(response);
        }
    }

    /**
     * Called for each spinner selection with that entry's account number; the response fills the
     * body and buttons through formatBody.
     */
    private void getAccountDetail(String accNum){
        Class clazz= ResponseCurrentAccountDetail.class;
        RequestCurrentAccountDetails request= new RequestCurrentAccountDetails(accNum);
        BasePostSpiceRequest<ResponseCurrentAccountDetail> spiceRequest= new BasePostSpiceRequest<ResponseCurrentAccountDetail>(clazz, request, getParentFragmentManager(), "json/priv/cust/caccd");
        spiceRequest.setRetryPolicy(null);

        // Progress for this request is ignored. The listener with progress handling is only
        // attached to pending requests in onCreate.
        spiceManager.execute(spiceRequest, new CurrentAccountDetailsSpiceRequestListeners());
    }

    /**
     * Used by getAccountDetail for new detail requests; it differs from
     * CurrentAccountDetailsSpiceRequestListener only in doing nothing with progress.
     */
    private class CurrentAccountDetailsSpiceRequestListeners implements RequestProgressListener,
            RequestListener<ResponseCurrentAccountDetail> {

        @Override
        public void onRequestSuccess(ResponseCurrentAccountDetail result) {
            onRequestCurrentAccountDetailComplete(result);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Unlike a list failure, no empty view is shown, so the previous account's figures and
            // buttons stay on screen.
            ErrorHandler.handlePrivateError(null, getActivity(), spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
        }

        private void onRequestCurrentAccountDetailComplete(ResponseCurrentAccountDetail response){
            // Same rule as the list: null or a non-null type is an error. Only a clean response
            // updates the body.
            if(response==null || (response!=null && response.getType()!=null)){
                ErrorHandler.handlePrivateError(response,getActivity());
            }
            else {
                formatBody(response);
            }
        }
    }

    /**
     * Attached only through addListenerIfPending in onCreate, for detail requests still running
     * when the fragment is created.
     */
    private final class CurrentAccountDetailsSpiceRequestListener implements RequestProgressListener,
            RequestListener<ResponseCurrentAccountDetail> {

        @Override
        public void onRequestSuccess(ResponseCurrentAccountDetail result) {
            onRequestCurrentAccountDetailComplete(result);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, getActivity(), spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            // Forwards progress so the loading UI tracks a detail request that was picked up
            // again.
            LoadingFragmentHandler.handleProgress(progress,CurrentAccountsFragment.this);
        }

        private void onRequestCurrentAccountDetailComplete(ResponseCurrentAccountDetail response){
        if(response==null || (response!=null && response.getType()!=null)){
        ErrorHandler.handlePrivateError(response,getActivity());
        }
        else {
            formatBody(response);
        }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The options menu must contain menu_action_new_message; it is hidden on this screen each
        // time the menu is prepared.
        menu.findItem(R.id.menu_action_new_message).setVisible(false);
    }

}
