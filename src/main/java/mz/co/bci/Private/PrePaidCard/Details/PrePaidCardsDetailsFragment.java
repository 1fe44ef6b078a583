/*
 * Shows the customer's prepaid cards. On each resume it sets the toolbar and bottom bar, then
 * posts a list request through a RoboSpice manager that is started in onCreate and stopped in
 * onDestroy. When the list arrives, a spinner is filled with the cards. Each selection requests
 * that card's details and rewires the statements bar to open statements for the chosen card. The
 * details response fills the name, PAN, issue date, NUIT and balance fields. An empty list, an
 * error reply or a request failure replaces the content with a full-screen empty view, and request
 * progress is passed to a shared loading handler.
 */
package mz.co.bci.Private.PrePaidCard.Details;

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

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import mz.co.bci.R;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.PrePaidCardsSpinnerAdapter;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Objects.PrePaidCardDetail;
import mz.co.bci.jsonparser.RequestObjects.RequestPrePaidCardDetails;
import mz.co.bci.jsonparser.RequestObjects.RequestPrePaidCardsList;
import mz.co.bci.jsonparser.Responseobjs.ResponsePrePaidCardDetails;
import mz.co.bci.jsonparser.Responseobjs.ResponsePrePaidCardsList;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.widget.EndlessListView;

import net.simonvt.datepicker.DatePickerDialogFragment;

public class PrePaidCardsDetailsFragment extends Fragment implements DatePickerDialogFragment.OnDatePickerClickInterface,
        EndlessListView.EndlessListener {

    /**
     * Computed per instance from the runtime class, so a subclass would log under its own
     * canonical name.
     */
    protected final String TAG = getClass().getCanonicalName();

    /**
     * Kept across onCreateView calls so a view left from an earlier call can be detached from its
     * old parent.
     */
    private  View fragmentView;
    private  Spinner prepaidCardSpinner;
    /**
     * Container and inflater are saved here because the request listeners pass them to
     * EmptyViewHelper when they swap in the empty view.
     */
    private  ViewGroup container;
    private  LayoutInflater inflater;

    //Spice Manager
    private  SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"PrePaidCardsDetailsFragment onCreate");

        // The manager must be started before listeners are attached. These calls reattach fresh
        // listeners to any request for these two response types that is still pending with a null
        // cache key, which is how the requests below are executed. A result started before the
        // fragment was recreated therefore still reaches this instance.
        spiceManager.start(getActivity());
        spiceManager.addListenerIfPending(ResponsePrePaidCardsList.class, null, new PrePaidCardsListSpiceRequestListener());
        spiceManager.addListenerIfPending(ResponsePrePaidCardDetails.class, null, new PrePaidCardDetailsSpiceRequestListener());
        // Needed for onPrepareOptionsMenu to be called on this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d(TAG,"PrePaidCardsDetailsFragment onCreateView");

        this.container = container;
        this.inflater = inflater;

        // A view kept from an earlier onCreateView is removed from its previous parent before a
        // new layout is inflated in its place.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null)
                parent.removeView(fragmentView);
        }

        try{
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            fragmentView = inflater.inflate(R.layout.pre_paid_cards_details_fragment_layout, container, false);

            prepaidCardSpinner = (Spinner) fragmentView.findViewById(R.id.prepaidCardSpinner);
        } catch (InflateException e) {
            Log.e(TAG, "Could not inflate the pre paid cards details layout", e);
            throw e;
        }

        return fragmentView == null ? null : fragmentView;
    }

    /**
     * Runs from onResume, so the toolbar title and bottom bar are reset and the card list is
     * fetched again every time the fragment comes back to the foreground.
     */
    private void onActivityCrtd(){
        //Setting toolbar
        ActionBarTitle.setToolBarTitleAndHamburgerIcon(((AppCompatActivity) getActivity()), getResources().getString(R.string
                .pre_paid_cards_title), null);

        formatBottomMenu();

        //Making network call
        getCardsList();
    }

    /**
     * Relabels the bottom bar as a statements button. The icon and lateral view are hidden only if
     * the layout contains them, but the container and its text view are required.
     */
    private void formatBottomMenu(){
        LinearLayout linearLayoutAccountStatements = (LinearLayout)fragmentView.findViewById(R.id
                .linearLayoutAccountStatements);

        TextView bottomMenuText = (TextView)linearLayoutAccountStatements.findViewById(R.id.bottomMenuText);
        bottomMenuText.setText(getResources().getString(R.string.current_accounts_statements));

        ImageView currentAccountsStatementsImgView = (ImageView)linearLayoutAccountStatements.findViewById(R.id.bottomMenuImage);
        if(currentAccountsStatementsImgView != null)
            currentAccountsStatementsImgView.setVisibility(View.GONE);

        View lateralView = linearLayoutAccountStatements.findViewById(R.id.lateral_view);
        if(lateralView != null)
            lateralView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Only a started manager is stopped. shouldStop is RoboSpice's stop call that does not
        // wait for the service to unbind.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        onActivityCrtd();
    }

    private void getCardsList(){
        Class<ResponsePrePaidCardsList> clasz = ResponsePrePaidCardsList.class;
        RequestPrePaidCardsList requestData = new RequestPrePaidCardsList();
        // Posts an empty RequestPrePaidCardsList to the relative list path, with
        // ResponsePrePaidCardsList as the expected reply type.
        BasePostSpiceRequest<ResponsePrePaidCardsList> request = new BasePostSpiceRequest<ResponsePrePaidCardsList>(clasz,
                requestData, getParentFragmentManager(), "json/priv/cust/ppcard/lst");

        // With a null retry policy RoboSpice makes one attempt, so a single failure goes straight
        // to onRequestFailure.
        request.setRetryPolicy(null);
        spiceManager.execute(request, new PrePaidCardsListSpiceRequestListener());
    }

    /**
     * Handles the card-list request, both when it is launched here and when onCreate reattaches to
     * a pending one. On success it fills the spinner, and each selection starts a details request.
     */
    private final class PrePaidCardsListSpiceRequestListener implements RequestProgressListener, RequestListener<ResponsePrePaidCardsList> {

        public void onRequestSuccess(final ResponsePrePaidCardsList response) {
            onRequestPrePaidCardsListComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // show the server error message in the empty view
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, fragmentView, fragmentView
                            .getResources().getString(R.string.no_server));

            // No response object exists on a transport failure, so null is passed along with the
            // exception.
            ErrorHandler.handlePrivateError(null, getActivity(), spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            // Both listeners report progress through the same handler, so list and details
            // requests drive the same loading display for this fragment.
            LoadingFragmentHandler.handleProgress(progress,PrePaidCardsDetailsFragment.this);
        }

        private void onRequestPrePaidCardsListComplete(ResponsePrePaidCardsList response){
            // A non-null type marks an error reply. Only a response whose type is null is treated
            // as data.
            if (response != null && response.getType() == null){
                // A null or empty list only shows the no-cards empty view. ErrorHandler is not
                // called because nothing failed.
                if(response.getPrepaidcardList() != null && !response.getPrepaidcardList().isEmpty()) {

                    Log.d(TAG, response.getPrepaidcardList().toString());

                    formatCardChooser(response);

                } else {
                    EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, fragmentView, fragmentView.getResources()
                            .getString(R.string.no_pre_paid_cards));
                }
            } else {
                EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, fragmentView, fragmentView.getResources()
                        .getString(R.string.no_pre_paid_cards));

                // An error reply gets the same no-cards empty view first, and then the error
                // handling for the response.
                ErrorHandler.handlePrivateError(response,getActivity());
            }
        }

        private void formatCardChooser(final ResponsePrePaidCardsList response){
            PrePaidCardsSpinnerAdapter adapter = new PrePaidCardsSpinnerAdapter(getActivity(),
                    R.layout.row_spinner_pre_paid_card_chooser, response.getPrepaidcardList());

            prepaidCardSpinner.setAdapter(adapter);
            // Android calls onItemSelected for the initial position once the adapter is set, so
            // the first card's details load without user action.
            prepaidCardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // position indexes the same list given to the adapter, so the spinner row and
                    // the card match. Each selection starts a new details request, and earlier
                    // ones are not cancelled.
                    getPrePaidCardDetails(response.getPrepaidcardList().get(position).getPan());

                    // Rebinding on every selection keeps the statements bar pointed at the card
                    // most recently chosen.
                    formatStatementsButton(response.getPrepaidcardList().get(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }

        /**
         * Requests one card's details by its PAN, with no retries, using the same path-based post
         * request as the list call.
         */
        private void getPrePaidCardDetails(String pan){
            Class<ResponsePrePaidCardDetails> clasz = ResponsePrePaidCardDetails.class;
            RequestPrePaidCardDetails requestData = new RequestPrePaidCardDetails(pan);
            BasePostSpiceRequest<ResponsePrePaidCardDetails> request = new BasePostSpiceRequest<ResponsePrePaidCardDetails>(clasz,
                    requestData, getParentFragmentManager(), "json/priv/cust/ppcard/dtl");

            request.setRetryPolicy(null);
            spiceManager.execute(request, new PrePaidCardDetailsSpiceRequestListener());
        }

        private void formatStatementsButton(final PrePaidCardDetail prePaidCardDetail){
            LinearLayout linearLayoutAccountStatements = (LinearLayout) fragmentView.findViewById(R.id.linearLayoutAccountStatements);
            linearLayoutAccountStatements.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.d(TAG, "formatStatementsButton clicked");

                    Intent nextActivity = new Intent(getActivity(),PrePaidCardsStatementsFragment.class);
                    // The selected card travels as an extra under the statements tag. The
                    // identifier extra is Class.toString(), which is the word "class" followed by
                    // the fully qualified class name.
                    nextActivity.putExtra(ActivitiesWorkFlow.ACCOUNT_STATEMENTS_TAG, prePaidCardDetail);
                    nextActivity.putExtra(ActivitiesWorkFlow.FRAGMENT_IDENTIFIER_TAG, PrePaidCardsStatementsFragment
                            .class.toString());
                    getActivity().startActivity(nextActivity);
                }
            });
        }
    }

    /**
     * Handles the details request started on each spinner selection, and any pending one
     * reattached in onCreate.
     */
    private final class PrePaidCardDetailsSpiceRequestListener implements RequestProgressListener, RequestListener<ResponsePrePaidCardDetails> {

        public void onRequestSuccess(final ResponsePrePaidCardDetails response) {
            onRequestPrePaidCardsDetailComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // show the server error message in the empty view
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, fragmentView, fragmentView
                    .getResources().getString(R.string.no_server));

            ErrorHandler.handlePrivateError(null, getActivity(), spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress,PrePaidCardsDetailsFragment.this);
        }

        private void onRequestPrePaidCardsDetailComplete(ResponsePrePaidCardDetails response){
            // Unlike the list handler, an error reply does not swap in an empty view. Fields
            // already filled from an earlier card stay on screen while ErrorHandler reports the
            // error.
            if (response != null && response.getType() == null){
                formatBody(response);

            } else {
                ErrorHandler.handlePrivateError(response,getActivity());
            }
        }

        /**
         * Copies each value into its TextView exactly as returned by the response, with no
         * formatting applied.
         */
        private void formatBody(final ResponsePrePaidCardDetails response){

            TextView name = (TextView) fragmentView.findViewById(R.id.textViewNameValue);
            name.setText(response.getEntityName());

            TextView pan = (TextView) fragmentView.findViewById(R.id.textViewPANValue);
            pan.setText(response.getPan());

            TextView issueDate = (TextView) fragmentView.findViewById(R.id.textViewIssueDateValue);
            issueDate.setText(response.getIssueDate());

            TextView nuit = (TextView) fragmentView.findViewById(R.id.textViewNUITValue);
            nuit.setText(response.getNuit());

            TextView textIssueDateValue = (TextView) fragmentView.findViewById(R.id.textViewIssueDateValue);
            textIssueDateValue.setText(response.getIssueDate());

            TextView availableBalanceValue = (TextView) fragmentView.findViewById(R.id.textViewAvailableBalanceValue);
            availableBalanceValue.setText(response.getAvailableBalance());

            TextView accountBalanceValue = (TextView) fragmentView.findViewById(R.id.textViewContabilisticBalanceValue);
            accountBalanceValue.setText(response.getAccountBalance());
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the new-message action in the options menu while this fragment is shown.
        MenuItem menuItem = menu.findItem(R.id.menu_action_new_message);
        menuItem.setVisible(false);
    }

    //----------------------------------------------
    //Implementing DatePickerDialogFragment interface

    @Override
    public void onDatePickerClick(String tag) {

    }
    //End implementing DatePickerDialogFragment interface
    //----------------------------------------------


    //----------------------------------------------
    //Implementing EndlessListener interface

    @Override
    public void loadData() {

    }
    //End implementing EndlessListener interface
    //----------------------------------------------
}
