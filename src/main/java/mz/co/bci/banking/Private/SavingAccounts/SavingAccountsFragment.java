/*
 * Lists the customer's saving accounts in a spinner and routes to the details and statements
 * screens for the selected one. Every onResume relabels the bottom menu, posts an empty request to
 * "json/priv/cust/saccl" and resets the toolbar title. A non-empty reply feeds the spinner, and
 * each selection fills the balance, rate, number and currency views. Each selection also rebinds
 * the two bottom buttons to that account, which then start SavingAccountDetailsFragment or
 * AccountStatementsFragment with it as an extra. An empty list or a failed call replaces the
 * screen with a full-screen empty view. The spice manager lives from onCreate to onDestroy.
 */
package mz.co.bci.banking.Private.SavingAccounts;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import mz.co.bci.banking.Private.CurrentAccounts.AccountStatementsFragment;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.SavingAccountsSpinnerAdapter;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Objects.SavingAccountDetail;
import mz.co.bci.jsonparser.RequestObjects.RequestSavingAccountsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseSavingAccountsList;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.utils.FormatterClass;

public class SavingAccountsFragment extends Fragment {

    protected final String TAG = SavingAccountsFragment.class.getSimpleName();

    // The instance of View to be used for fragment creation
    private View fragmentView;
    /**
     * Set in onActivityCrtd, so it is null until the first onResume. The request callbacks and
     * click handlers all reach views and resources through it.
     */
    private FragmentActivity activity;
    private Spinner savingAccountsSpinner;
    /**
     * Saved in onCreateView so the request callbacks can later inflate the full-screen empty view
     * into the same container.
     */
    private LayoutInflater inflater;
    private ViewGroup container;

    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    public SavingAccountsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "SavingAccountsFragment onCreate");
        // The manager is bound to the host activity's context and must be started before the
        // execute call in getSavingAccountsList.
        spiceManager.start(getActivity());
        // Reconnects a new listener to a list request still pending from an earlier instance, so
        // its reply is not lost.
        spiceManager.addListenerIfPending(ResponseSavingAccountsList.class, null, new SavingAccountsListRequestListener());
        // Without this flag onPrepareOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "SavingAccountsFragment onCreateView");
        this.inflater = inflater;
        this.container = container;
        // Detach a previously created view from its old parent
        if (this.fragmentView != null) {
            ViewGroup parent = (ViewGroup) this.fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
        }

        // An inflation failure is logged and rethrown, so the fragment never returns a view
        // without its spinner.
        try {
            // Inflate the layout for this fragment
            this.fragmentView = inflater.inflate(R.layout.saving_accounts_fragment_layout, container, false);
            savingAccountsSpinner = (Spinner) this.fragmentView.findViewById(R.id.savingAccountSpinner);
        } catch (InflateException e) {
            Log.e(TAG, "Could not inflate the saving accounts layout", e);
            throw e;
        }
        return this.fragmentView;
    }

    /**
     * Runs on every resume, so the list is fetched again each time the fragment comes back. The
     * activity is cached first because the title call and the request callbacks depend on it.
     */
    private void onActivityCrtd() {
        activity = getActivity();
        formatBottomMenu();
        getSavingAccountsList();
        ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity) activity, getResources().getString(R.string.saving_accounts_title), null);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "SavingAccountsFragment onResume");
        super.onResume();
        onActivityCrtd();
    }

    /**
     * Both bottom buttons reuse a layout with the same child ids, so each label is looked up
     * inside its own button. Only the first button's image and side view are hidden, and only if
     * the layout contains them.
     */
    private void formatBottomMenu() {
        LinearLayout menuButton1 = fragmentView.findViewById(R.id.linearLayoutAccountDetails);
        TextView menuText1 = menuButton1.findViewById(R.id.bottomMenuText);
        menuText1.setText(getResources().getString(R.string.current_accounts_details));

        LinearLayout menuButton2 = fragmentView.findViewById(R.id.linearLayoutAccountStatements);
        TextView menuText2 = menuButton2.findViewById(R.id.bottomMenuText);
        menuText2.setText(getResources().getString(R.string.current_accounts_statements));

        ImageView menuImage1 = menuButton1.findViewById(R.id.bottomMenuImage);
        if(menuImage1 != null){
            menuImage1.setVisibility(View.GONE);
        }

        View lateralView = menuButton1.findViewById(R.id.lateral_view);
        if(lateralView != null){
            lateralView.setVisibility(View.GONE);
        }
    }

    /**
     * The list request carries no arguments. With a null retry policy a failure is reported once,
     * without retries.
     */
    private void getSavingAccountsList(){
        RequestSavingAccountsList requestSavingAccountsListWrapper = new RequestSavingAccountsList();
        BasePostSpiceRequest springAndroidSpiceRequest = new BasePostSpiceRequest(ResponseSavingAccountsList.class, requestSavingAccountsListWrapper,
                getParentFragmentManager(), "json/priv/cust/saccl");
        springAndroidSpiceRequest.setRetryPolicy(null);
        spiceManager.execute(springAndroidSpiceRequest, new SavingAccountsListRequestListener());
    }

    @Override
    public void onDestroy() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the new-message action on this screen; this relies on the options menu containing
        // that item.
        MenuItem menuItem = menu.findItem(R.id.menu_action_new_message);
        menuItem.setVisible(false);
    }

    private final class SavingAccountsListRequestListener implements RequestProgressListener, RequestListener<ResponseSavingAccountsList> {

        @Override
        public void onRequestSuccess(ResponseSavingAccountsList response) {
            onRequestSavingAccountsListComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // On failure the empty view replaces the content first, and the error is then reported
            // through the cached activity.
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container,
                    fragmentView, activity.getResources().getString(R.string.no_saving_accounts));
            ErrorHandler.handlePrivateError(null, SavingAccountsFragment.this.activity, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, SavingAccountsFragment.this);
        }

        /**
         * A non-empty list builds the chooser, and a null or empty list shows the empty view. A
         * null response or one with a type set is not handled by this method.
         */
        private void onRequestSavingAccountsListComplete(ResponseSavingAccountsList response) {
            if(response != null && response.getType() == null) {
                if (response.getSavAccLst() != null && !response.getSavAccLst().isEmpty()) {
                    formatAccountChooser(response);
                }
                else{
                    EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container,
                            fragmentView, activity.getResources().getString(R.string.no_saving_accounts));
                }
            }
        }

        private void formatAccountChooser(final ResponseSavingAccountsList response){
            // The adapter wraps the response list directly, so spinner positions match list
            // indices and onItemSelected can index getSavAccLst by position.
            SavingAccountsSpinnerAdapter adapter = new SavingAccountsSpinnerAdapter(getContext(), R.layout.row_spinner_saving_accounts_chooser, response.getSavAccLst());
            savingAccountsSpinner.setAdapter(adapter);

            // The spinner also reports its initial selection after the adapter is set, so the
            // first account is shown and the buttons are bound without any user action.
            savingAccountsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String balance = FormatterClass.formatNumberToDisplay(response.getSavAccLst().get(position).getAmount());
                    String accountNumber = response.getSavAccLst().get(position).getAccNum();
                    String accountRate = response.getSavAccLst().get(position).getIntRate();
                    String baseCurr = response.getSavAccLst().get(position).getBaseCur();

                    // These views are looked up through the activity rather than fragmentView, so
                    // they must be present in the activity's current view hierarchy.
                    TextView balanceView = (TextView) activity.findViewById(R.id.textViewBalanceValue);
                    TextView accountRateView = (TextView) activity.findViewById(R.id.textViewAccountRateValue);
                    TextView accountNumberView = (TextView) activity.findViewById(R.id.textViewAccountNumberValue);
                    balanceView.setText(balance);
                    accountRateView.setText(accountRate + " %");
                    accountNumberView.setText(FormatterClass.formatNumberToGroupBy3(accountNumber));

                    // Each id in this array gets the account's currency text; there is one entry,
                    // the balance currency view.
                    int[] currencyViewIds = {R.id.textViewBalanceCurrency};
                    for(int currencyViewId : currencyViewIds){
                        TextView accountName = activity.findViewById(currencyViewId);
                        accountName.setText(baseCurr);
                    }

                    // Rebinding on every selection replaces the earlier click listeners, so both
                    // buttons always act on the account currently selected.
                    formatDetailsButton(response.getSavAccLst().get(position));
                    formatStatementsButton(response.getSavAccLst().get(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        private void renderData(ResponseSavingAccountsList response, int listPos){
            String balance = FormatterClass.formatNumberToDisplay(response.getSavAccLst().get(listPos).getAmount());
            String accountNumber = response.getSavAccLst().get(listPos).getAccNum();
            String accountRate = response.getSavAccLst().get(listPos).getIntRate();
            String baseCurr = response.getSavAccLst().get(listPos).getBaseCur();

            TextView balanceView = activity.findViewById(R.id.textViewBalanceValue);
            TextView accountRateView = activity.findViewById(R.id.textViewAccountRateValue);
            TextView accountNumberView = activity.findViewById(R.id.textViewAccountNumberValue);
            balanceView.setText(balance);
            accountRateView.setText(accountRate + " %");
            accountNumberView.setText(FormatterClass.formatNumberToGroupBy3(accountNumber));

            int[] currencyViewIds = {R.id.textViewBalanceCurrency};
            for(int currencyViewId : currencyViewIds){
                TextView accountName = activity.findViewById(currencyViewId);
                accountName.setText(baseCurr);
            }

            formatDetailsButton(response.getSavAccLst().get(listPos));
            formatStatementsButton(response.getSavAccLst().get(listPos));
        }

        /**
         * The account is captured in the click handler and sent as a serializable extra under
         * SAVING_ACCOUNT_DETAILS_TAG, the key SavingAccountDetailsFragment reads in onCreate.
         */
        private void formatDetailsButton(final SavingAccountDetail savingAccountDetail){
            LinearLayout detailsButton = (LinearLayout) activity.findViewById(R.id.linearLayoutAccountDetails);
            detailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "formatDetailsButton clicked");
                    Intent intent = new Intent(activity, SavingAccountDetailsFragment.class);
                    intent.putExtra(ActivitiesWorkFlow.SAVING_ACCOUNT_DETAILS_TAG, savingAccountDetail);
                    activity.startActivity(intent);
                }
            });
        }

        /**
         * Besides the account, this sends a caller identifier built with Class.toString(). That
         * string is "class " followed by the fully qualified name, e.g. "class
         * mz.co.bci.banking.Private.SavingAccounts.SavingAccountsFragment".
         */
        private void formatStatementsButton(final SavingAccountDetail savingAccountDetail){
            LinearLayout accountStatements = (LinearLayout) activity.findViewById(R.id.linearLayoutAccountStatements);
            accountStatements.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "formatStatementsButton clicked");
                    Intent intent = new Intent(activity, AccountStatementsFragment.class);
                    intent.putExtra(ActivitiesWorkFlow.ACCOUNT_STATEMENTS_TAG, savingAccountDetail);
                    intent.putExtra(ActivitiesWorkFlow.FRAGMENT_IDENTIFIER_TAG, SavingAccountsFragment.class.toString());
                    activity.startActivity(intent);
                }
            });
        }
    }
}
