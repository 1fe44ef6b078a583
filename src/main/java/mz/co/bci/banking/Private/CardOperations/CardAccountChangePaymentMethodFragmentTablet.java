/*
 * Lets the user pick one of their card accounts and change its payment option, using three chained
 * POST requests run by a RoboSpice SpiceManager. Creating the view fetches the account list. A
 * successful list fills the spinner, and each spinner selection stores the account number and
 * fetches that account's detail, whose current option is shown and pre-checked among five radio
 * buttons. The confirm button reads the checked button's label and, once an account number is
 * known, sends the change request. A successful change, or a failure the error handler reports as
 * an unknown result, replaces this screen with the done fragment; the fields paymentAmount and
 * cardAccountNumber carry state between the UI callbacks and the listeners.
 */
package mz.co.bci.banking.Private.CardOperations;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import mz.co.bci.R;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.Adapters.CardAccountsListSpinnerAdapter;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.controller.ErrorStatus;
import mz.co.bci.jsonparser.RequestObjects.RequestCardAccountChangePaymentMode;
import mz.co.bci.jsonparser.RequestObjects.RequestCardAccountDetail;
import mz.co.bci.jsonparser.RequestObjects.RequestCardAccountsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseCardAccountChangePaymentMode;
import mz.co.bci.jsonparser.Responseobjs.ResponseCardAccountDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseCardAccountsList;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EmptyViewHelper;

/**
 * Card Operations Change Payment Option Fragment
 *
 */

public class CardAccountChangePaymentMethodFragmentTablet extends Fragment {

    protected final String TAG = "CardOperationsChangePaymentOptionFragment";
    /**
     * Runs every request of this screen; it is started in onCreate and stopped in onDestroy, so
     * requests can only be executed between those two calls.
     */
    private SpiceManager spiceManager = new SpiceManager(
            InMemorySpringAndroidSpiceService.class);
    private Spinner spinnerAccountChooser;
    private RadioButton radioButton1,radioButton2,radioButton3,radioButton4,radioButton5;
    /**
     * cardAccountNumber is set by the spinner selection and gates the confirm button;
     * paymentAmount holds the checked radio label, percent sign included, and is later passed to
     * the done fragment.
     */
    private String paymentAmount,cardAccountNumber;
    private RadioGroup radioGroup;
    /**
     * Root view of the layout; it is reused by every findViewById call and passed to
     * EmptyViewHelper when an empty screen must replace the content.
     */
    private LinearLayout ll;
    /**
     * The inflater and container from onCreateView are kept so the request listeners can inflate
     * the full-screen empty view later.
     */
    private LayoutInflater inflater;
    private ViewGroup container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager must be started before any listener is attached or request executed.
        spiceManager.start(getActivity());
        // Attaches fresh listeners to any request of these three response types still pending in
        // the manager, so a result can still reach this fragment after it is recreated.
        spiceManager.addListenerIfPending(ResponseCardAccountsList.class, null,
                new CardAccountsListRequestListener());
        spiceManager.addListenerIfPending(ResponseCardAccountDetail.class, null,
                new CardAccountDetailRequestListener());
        spiceManager.addListenerIfPending(ResponseCardAccountChangePaymentMode.class, null,
                new CardAccountChangePaymentModeRequestListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, TAG + " onCreateView");
        this.inflater = inflater;
        this.container = container;

        // If an earlier root view still has a parent, it is detached before a new one is inflated,
        // so the old layout is not left in the container.
        if(ll!=null){
            ViewGroup parent = (ViewGroup)ll.getParent();
            if(parent != null){
                parent.removeView(ll);
            }
        }
        ((Private2Activity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Inflate the main layout for this fragment
        ll = (LinearLayout) inflater.inflate(
                R.layout.card_operations_change_payment_option_fragment_layout, container, false);

        // The list request is asynchronous, so the radio buttons below are looked up before any
        // response can use them.
        getCardAccountsList();

        radioButton1 = (RadioButton) ll.findViewById(R.id.radioButton1);
        radioButton2= (RadioButton) ll.findViewById(R.id.radioButton2);
        radioButton3= (RadioButton) ll.findViewById(R.id.radioButton3);
        radioButton4= (RadioButton) ll.findViewById(R.id.radioButton4);
        radioButton5= (RadioButton) ll.findViewById(R.id.radioButton5);

        // Gives the first option the selected style at start, before any check change has fired
        // the group listener.
        setCheckedAppearance(radioButton1);

        return ll;

    }

    @Override
    public void onResume() {
        Log.d(TAG, TAG + " onResume");
        super.onResume();

        radioGroup = (RadioGroup) ll.findViewById(R.id.radioGroup);
        // On any check change all five buttons are restyled, so exactly the checked one is bold
        // and white and the rest are light with the strip bar text colour.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if(radioButton1.isChecked())
                    setCheckedAppearance(radioButton1);
                else
                    unsetCheckedAppearance(radioButton1);

                if(radioButton2.isChecked())
                    setCheckedAppearance(radioButton2);
                else
                    unsetCheckedAppearance(radioButton2);

                if(radioButton3.isChecked())
                    setCheckedAppearance(radioButton3);
                else
                    unsetCheckedAppearance(radioButton3);

                if(radioButton4.isChecked())
                    setCheckedAppearance(radioButton4);
                else
                    unsetCheckedAppearance(radioButton4);

                if(radioButton5.isChecked())
                    setCheckedAppearance(radioButton5);
                else
                    unsetCheckedAppearance(radioButton5);


            }
        });

        // The list-response path reads this field when filling the spinner, so it must be assigned
        // before that response is handled.
        spinnerAccountChooser = (Spinner) ll.findViewById(R.id.spinnerAccountChooser);

        Button buttonConfirm = (Button)ll.findViewById(R.id.buttonConfirm);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Maps the checked id to its child index and back to the button to read its text,
                // for example "10%", which becomes paymentAmount.
                int selectedId = radioGroup.getCheckedRadioButtonId();

                View radioButton = radioGroup.findViewById(selectedId);
                int radioId = radioGroup.indexOfChild(radioButton);
                RadioButton btn = (RadioButton) radioGroup.getChildAt(radioId);
                String selection = (String) btn.getText();

                paymentAmount = selection;


                // Until a spinner selection has set an account number, confirming only records the
                // choice and sends nothing.
                if (cardAccountNumber == null) {
                    return;
                }
                getCardAccountChangePaymentMode(cardAccountNumber,paymentAmount);

            }
        });

    }

    /**
     * The adapter and the selection listener share the same response list, so a spinner position
     * maps directly to an entry of getCardAccLst.
     */
    private void formatAccountChooser(final ResponseCardAccountsList response){
        SpinnerAdapter adapter = new CardAccountsListSpinnerAdapter(
                (Private2Activity) getActivity(),
                R.layout.row_spinner_account_chooser, response.getCardAccLst());
        spinnerAccountChooser.setAdapter(adapter);
        spinnerAccountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedView, int position, long id) {

                // Android's Spinner also reports its initial selection, so the first account's
                // detail is normally fetched as soon as the adapter is set.
                cardAccountNumber = response.getCardAccLst().get(position).getAccNum();

                getCardAccountDetail(cardAccountNumber);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });
    }

    /**
     * Selected style: bold font from the assets and white text.
     */
    private void setCheckedAppearance(RadioButton radioButton){
        radioButton.setTypeface(Typeface.createFromAsset((
                (Private2Activity)getActivity()).getAssets(), "fonts/Roboto-Bold.ttf"));
        radioButton.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Unselected style: light font from the assets and the strip bar text colour.
     */
    private void unsetCheckedAppearance(RadioButton radioButton){
        radioButton.setTypeface(Typeface.createFromAsset((
                (Private2Activity)getActivity()).getAssets(), "fonts/Roboto-Light.ttf"));
        radioButton.setTextColor(getResources().getColor(R.color.strip_bar_text));
    }


    /**
     * Requests the list of credit cards associated with client profile
     */
    private void getCardAccountsList(){

        BasePostSpiceRequest<ResponseCardAccountsList> request = new
                BasePostSpiceRequest<ResponseCardAccountsList>(
                ResponseCardAccountsList.class, new RequestCardAccountsList(),
                ((Private2Activity)getActivity()).getSupportFragmentManager(),
                "json/priv/cust/caaccl");

        // The shared static flag is set to true for the list call, while the detail call that
        // follows an account choice sets it back to false.
        LoadingFragmentHandler.keepLoadingAlive = true;

        // A null retry policy stops RoboSpice from retrying a failed call.
        request.setRetryPolicy(null);

        spiceManager.execute(request, new CardAccountsListRequestListener());

    }

    /**
     * Card Accounts List Request Listener
     */
    private final class CardAccountsListRequestListener implements
            RequestProgressListener, RequestListener<ResponseCardAccountsList> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {

            // A transport failure shows the no-cards empty view, closes the progress dialog and
            // hands the exception to the shared error handler.
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                    getActivity().getResources().getString(R.string.no_credit_cards));
            LoadingFragmentHandler.stopProgressDialogOnError();

            ErrorHandler.handlePrivateError(null, CardAccountChangePaymentMethodFragmentTablet.this,
                    spiceException);
        }

        @Override
        public void onRequestSuccess(ResponseCardAccountsList responseObject) {
            onRequestCardAccountsListComplete(responseObject);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            // Progress updates from all three requests go to the shared loading handler with this
            // fragment.
            LoadingFragmentHandler.handleProgress(progress,
                    CardAccountChangePaymentMethodFragmentTablet.this);
        }
    }


    public void onRequestCardAccountsListComplete(ResponseCardAccountsList response){

        // A response counts as successful only when it is non-null and its type is null; otherwise
        // the empty view is shown and the response goes to the error handler.
        if(response!=null && response.getType()==null){

            // A null or empty account list is shown as the no-cards screen without calling the
            // error handler.
            if(response.getCardAccLst()==null || response.getCardAccLst().size()==0){
                EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                        getActivity().getResources().getString(R.string.no_credit_cards));
                LoadingFragmentHandler.stopProgressDialogOnError();
            }
            else{
                formatAccountChooser(response);
            }
        }
        else{
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                    getActivity().getResources().getString(R.string.no_credit_cards));
            LoadingFragmentHandler.stopProgressDialogOnError();

            ErrorHandler.handlePrivateError(response,
                    CardAccountChangePaymentMethodFragmentTablet.this);
        }

    }


    /**
     * Requests the detail of the given card account
     */
    private void getCardAccountDetail(String cardId){

        BasePostSpiceRequest<ResponseCardAccountDetail> request = new
                BasePostSpiceRequest<ResponseCardAccountDetail>(
                ResponseCardAccountDetail.class, new RequestCardAccountDetail(cardId),
                ((Private2Activity)getActivity()).getSupportFragmentManager(),
                "json/priv/cust/caaccd");

        LoadingFragmentHandler.keepLoadingAlive = false;

        request.setRetryPolicy(null);

        spiceManager.execute(request, new CardAccountDetailRequestListener());

    }

    /**
     * Card Account Detail Request Listener
     */
    private final class CardAccountDetailRequestListener implements
            RequestProgressListener, RequestListener<ResponseCardAccountDetail> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {

            ErrorHandler.handlePrivateError(null, CardAccountChangePaymentMethodFragmentTablet.this,
                    spiceException);
        }

        @Override
        public void onRequestSuccess(ResponseCardAccountDetail responseObject) {
            onRequestCardAccountDetailComplete(responseObject);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress,
                    CardAccountChangePaymentMethodFragmentTablet.this);
        }
    }


    public void onRequestCardAccountDetailComplete(ResponseCardAccountDetail response){

        // Uses the same success test as the list response: non-null with a null type.
        if(response!=null && response.getType()==null){

            TextView currentTariValue = (TextView) ll.findViewById(R.id.currentPaymentOptionValue);

            String paymentOption = response.getPaymentOption();


            // The label adds a space before the sign, for example option "10" is shown as "10 %".
            currentTariValue.setText(paymentOption + " %");

            // Radio labels are matched without a space, so option "10" checks the button whose
            // text is exactly "10%"; if no label matches, the current check is left as it was.
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                RadioButton radButton = (RadioButton) radioGroup.getChildAt(i);
                if(((String)radButton.getText()).equals(paymentOption+"%"))
                    radButton.setChecked(true);

            }

        }
        else
            ErrorHandler.handlePrivateError(response, CardAccountChangePaymentMethodFragmentTablet.this);

    }


    /**
     * Change the current credit card payment mode
     */
    private void getCardAccountChangePaymentMode(String cardId, String tarryChoice){

        // The label is sent without its percent sign, for example "10%" becomes "10", while
        // paymentAmount keeps the original "10%".
        tarryChoice  = tarryChoice.replace("%", "");

        BasePostSpiceRequest<ResponseCardAccountChangePaymentMode> request = new
                BasePostSpiceRequest<ResponseCardAccountChangePaymentMode>(
                ResponseCardAccountChangePaymentMode.class,
                new RequestCardAccountChangePaymentMode(cardId, tarryChoice),
                ((Private2Activity)getActivity()).getSupportFragmentManager(),
                "json/priv/card/cacpm/exec");

        request.setRetryPolicy(null);

        spiceManager.execute(request, new CardAccountChangePaymentModeRequestListener());

    }

    /**
     * Card Account Change Payment Mode Request Listener
     */
    private final class CardAccountChangePaymentModeRequestListener implements
            RequestProgressListener, RequestListener<ResponseCardAccountChangePaymentMode> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {

            // The error handler's returned status decides whether a failed change is still shown
            // as pending.
            onRequestCardAccountChangePaymentModeError(
                    ErrorHandler.handlePrivateError(null,
                            CardAccountChangePaymentMethodFragmentTablet.this, spiceException));
        }

        @Override
        public void onRequestSuccess(ResponseCardAccountChangePaymentMode responseObject) {
            onRequestCardAccountChangePaymentModeComplete(responseObject);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress,
                    CardAccountChangePaymentMethodFragmentTablet.this);
        }
    }


    public void onRequestCardAccountChangePaymentModeComplete(ResponseCardAccountChangePaymentMode response){

        // On success the screen is replaced inside the card operations frame by the done fragment,
        // tagged with its class name, using the server-returned status.
        if(response!=null && response.getType()==null){

            FragmentTransaction ft = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            Fragment f = new CardAccountChangePaymentMethodDoneFragmentTablet(cardAccountNumber,
                    paymentAmount, response.getStatus());
            ft.replace(R.id.content_frame_card_operations, f,
                    CardAccountChangePaymentMethodDoneFragmentTablet.class.getName());
            ft.commit();

        }
        else
            ErrorHandler.handlePrivateError(response,
                    CardAccountChangePaymentMethodFragmentTablet.this);

    }

    /**
     * When an error occurs this method is responsible to handle the error depending on errorStatus
     * @param errorStatus status returned by the error handler
     */
    public void onRequestCardAccountChangePaymentModeError(ErrorStatus errorStatus){
        // Only an unknown result moves on to the done screen, with the pending workflow status;
        // any other error code leaves this screen in place after the error handler has run.
        if (errorStatus.getErrorCode() == ErrorHandler.UNKNOWN_RESULT){// Transacção Pendente
            FragmentTransaction ft = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            Fragment f = new CardAccountChangePaymentMethodDoneFragmentTablet(cardAccountNumber,
                    paymentAmount, ActivitiesWorkFlow.STATUS_PENDING);
            ft.replace(R.id.content_frame_card_operations, f,
                    CardAccountChangePaymentMethodDoneFragmentTablet.class.getName());
            ft.commit();
        }
    }


    @Override
    public void onDestroy() {
        // Stop the spice manager
        if (spiceManager.isStarted()) {
            // The manager is stopped only if it was started, just before the fragment itself is
            // destroyed.
            spiceManager.shouldStop();
        }


        super.onDestroy();
    }

}
