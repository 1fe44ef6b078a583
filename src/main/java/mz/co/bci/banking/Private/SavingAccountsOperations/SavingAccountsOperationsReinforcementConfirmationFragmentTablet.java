/*
 * Shows the confirmation step for a savings account reinforcement on the tablet layout and
 * executes it once the user confirms. The fragment gets the simulated request and response plus
 * display names through its arguments, fills the summary fields, and shows an SMS token step, a
 * PIN step, or neither, depending on the credentials the simulation response asks for. Pressing
 * confirm either posts the SMS token to oper/auth first or posts the execution straight away, both
 * through the shared spiceManager. A successful execution replaces the savings content frame with
 * the done screen, and errors go through one handler that picks the next screen from the error
 * code. The two flags, isOperAuth and operAuthDone, carry the SMS step's progress between
 * onResume, the confirm button and the request listeners.
 */
package mz.co.bci.banking.Private.SavingAccountsOperations;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.math.BigDecimal;

import mz.co.bci.R;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.controller.ErrorStatus;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.RequestObjects.RequestSavingsAccountReinforcement;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseSavingsAccountReinforcement;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PinMenu;

/**
 * onCreate reads every field from getArguments(), so the fragment needs the arguments bundle that
 * the five-argument constructor sets.
 */
public class SavingAccountsOperationsReinforcementConfirmationFragmentTablet extends Fragment {

    protected final String TAG = "CashAdvanceConfirmationFragment";
    /**
     * Carries both POST requests. It is started with the activity in onCreate and, in onDestroy,
     * asked to stop only if it is still started.
     */
    private SpiceManager spiceManager = new SpiceManager(
            InMemorySpringAndroidSpiceService.class);
    /**
     * Holds the simulation request, which is reused as the execution body:
     * getSubscriptionExecution sets its filled credential and operation id before posting it.
     */
    private RequestSavingsAccountReinforcement requestSimulate;
    /**
     * Holds the simulation result, which supplies the requested credentials (reqCred for the PIN,
     * reqCred2 for the SMS token), the operation id and the start date.
     */
    private ResponseSavingsAccountReinforcement responseSimulate;
    private EditText smsTokenEt;
    private LinearLayout ll;
    private SavingAccountsOperationsMenuFragmentTablet savingAccountsOperationsMenuFragmentTablet;
    private String debAccountName;
    private String savingsAccountName;
    private String currency;
    private Button newSmsTokenBtn;
    /**
     * True while the SMS step is pending, so the confirm button calls getOperAuth. It becomes
     * false once oper/auth succeeds, which sends the next press to the execution.
     */
    private boolean isOperAuth = false;
    /**
     * Stays null unless a PIN credential is required. getPin supplies the credential value, and
     * clearPin empties it after a failed execution.
     */
    private PinMenu pinMenu;
    /**
     * Set after oper/auth succeeds so that a later onResume skips the SMS branch and can reach the
     * PIN branch.
     */
    private boolean operAuthDone = false;


    /**
     * Used when the system recreates the fragment. The arguments it had are restored, and onCreate
     * rebuilds the fields from them.
     */
    public SavingAccountsOperationsReinforcementConfirmationFragmentTablet() {
    }

    public SavingAccountsOperationsReinforcementConfirmationFragmentTablet(RequestSavingsAccountReinforcement requestSimulate, ResponseSavingsAccountReinforcement responseSimulate, String debAccountName, String currency, String savingsAccountName) {
        super();
        this.requestSimulate = requestSimulate;
        this.responseSimulate = responseSimulate;
        this.debAccountName = debAccountName;
        this.savingsAccountName = savingsAccountName;
        this.currency = currency;
        // Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putSerializable(SavingAccountsOperationsReinforcementConfirmationFragment.REQUEST_SIMULATE, requestSimulate);
        arguments.putSerializable(SavingAccountsOperationsReinforcementConfirmationFragment.RESPONSE_SIMULATE, responseSimulate);
        arguments.putString(SavingAccountsOperationsReinforcementConfirmationFragment.DEB_ACCOUNT_NAME, debAccountName);
        arguments.putString(SavingAccountsOperationsReinforcementConfirmationFragment.DEB_ACCOUNT_CUR, currency);
        arguments.putString(SavingAccountsOperationsReinforcementConfirmationFragment.SAVINGS_ACCOUNT_NAME, savingsAccountName);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every field is read back from the arguments on each create, so the values set by the
        // constructor and those of a recreated fragment come from the same place.
        requestSimulate = (RequestSavingsAccountReinforcement) getArguments().getSerializable(SavingAccountsOperationsReinforcementConfirmationFragment.REQUEST_SIMULATE);
        responseSimulate = (ResponseSavingsAccountReinforcement) getArguments().getSerializable(SavingAccountsOperationsReinforcementConfirmationFragment.RESPONSE_SIMULATE);
        debAccountName = getArguments().getString(SavingAccountsOperationsReinforcementConfirmationFragment.DEB_ACCOUNT_NAME);
        currency = getArguments().getString(SavingAccountsOperationsReinforcementConfirmationFragment.DEB_ACCOUNT_CUR);
        savingsAccountName = getArguments().getString(SavingAccountsOperationsReinforcementConfirmationFragment.SAVINGS_ACCOUNT_NAME);
        Log.d(TAG, TAG + " onCreate");
        spiceManager.start(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "TransfersSameBankFragment onCreate");

        // Check if we have saved a view in ll before and remove the parents
        if (ll != null) {
            ViewGroup viewGroup = (ViewGroup) ll.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(ll);
            }
        }
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // to the container itself.
        ll = (LinearLayout) inflater.inflate(
                R.layout.saving_accounts_opr_reinforcement_confirmation_fragment_layout,
                container, false);

        // The fragment the nav host shows is cast to the menu fragment, so this screen must sit
        // beside it. Its transfer buttons stay disabled until onStop.
        savingAccountsOperationsMenuFragmentTablet = (SavingAccountsOperationsMenuFragmentTablet) ActivitiesWorkFlow.shownFragment(getActivity());
        savingAccountsOperationsMenuFragmentTablet.disableTransferButtons();
        return ll;

    }

    @Override
    public void onResume() {
        Log.d(TAG, TAG + " onResume");
        super.onResume();
        // Assumes the host activity is a Private2Activity; any other host fails this cast.
        ActionBarTitle.setActionBarTitle((Private2Activity) getActivity(), getResources().getString(R.string.saving_account_opr_title),
                getResources().getString(R.string.saving_account_opr_menu_reinforcement));
        formatConfirmationFields();
        formatTopMenu();
        // Disabled again on each resume because onStop re-enables the menu's transfer buttons
        // whenever the screen stops.
        savingAccountsOperationsMenuFragmentTablet.disableTransferButtons();

        // A required credential of type "1" shows the PIN entry and builds pinMenu from the
        // credential's value. Because this runs on every resume, the menu is rebuilt each time.
        // A second credential of type "3" or "4" asks the SMS code, sent to oper/auth before the
        // execution.
        if(!operAuthDone && responseSimulate!=null && responseSimulate.getReqCred2() != null
                && responseSimulate.getReqCred2().getType() != null
                && (responseSimulate.getReqCred2().getType().equals("3") || responseSimulate.getReqCred2().getType().equals("4"))) {
            // From now on, confirm presses go to getOperAuth instead of the execution.
            isOperAuth = true;
            LinearLayout smsLL = ll.findViewById(R.id.sms_confirmation_layout);
            smsLL.setVisibility(View.VISIBLE);
            smsTokenEt = smsLL.findViewById(R.id.sms_token_et);
        } else if(responseSimulate!=null && responseSimulate.getReqCred() != null
                && responseSimulate.getReqCred().getType() != null
                && responseSimulate.getReqCred().getType().equals("1")) {

            LinearLayout pinLL = ll.findViewById(R.id.pin_confirmation_layout);
            pinLL.setVisibility(View.VISIBLE);
            pinMenu = new PinMenu(getActivity());
            pinMenu.formatMenu(responseSimulate.getReqCred().getVal());

        }

        Button confirmButton = (Button) ll.findViewById(R.id.buttonConfirm);
        // A new listener is set on each resume and replaces the previous one. It reads isOperAuth
        // at click time, so it follows changes made by the oper/auth listener.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isOperAuth) {
                    getSubscriptionExecution(responseSimulate);
                }else {
                    // When the token is null or empty, only an error dialog is shown and nothing
                    // is sent.
                    if (smsTokenEt != null && !smsTokenEt.getText().toString().isEmpty()) {
                        getOperAuth();
                    } else {
                        new CustomDialogFragment(getResources().getString(R.string.error),
                                getResources().getString(R.string.rsa_error_empty_token)).show(getParentFragmentManager(), "error");
                    }
                }
            }
        });
    }

    /**
     * Marks the second of the three step indicators as current, with a rounded background and
     * white text, and draws the first and third as plain grey text.
     */
    private void formatTopMenu() {
        TextView firstIndicator = (TextView) ll.findViewById(R.id.firstIndicator);
        firstIndicator.setBackgroundDrawable(null);
        firstIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));

        TextView secondIndicator = (TextView) ll.findViewById(R.id.secondIndicator);
        secondIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        secondIndicator.setTextColor(getResources().getColor(R.color.white));

        TextView thirdIndicator = (TextView) ll.findViewById(R.id.thirdIndicator);
        thirdIndicator.setBackgroundDrawable(null);
        thirdIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));
    }

    private void formatConfirmationFields() {
        TextView accountValue = ll.findViewById(R.id.accountNameValueTv);
        // Each account is shown as its name, a dash, and the account number grouped by
        // FormatterClass.formatNumberToGroupBy3.
        accountValue.setText(debAccountName+" - "+ FormatterClass.formatNumberToGroupBy3(requestSimulate.getDebAcc()));

        TextView amountValue = ll.findViewById(R.id.amountValueTv);
        // The request's amount is converted to a BigDecimal before it is formatted for display.
        amountValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(requestSimulate.getAmount())));

        TextView currencyValue = ll.findViewById(R.id.amountCurrencyValueTv);
        currencyValue.setText(currency);

        TextView dateValue = ll.findViewById(R.id.startDateValueTv);
        // When the simulation returned no start date, today's date is shown instead.
        dateValue.setText((responseSimulate.getStartDate() == null) ? FormatterClass.getCurrentDateFormattedToDisplay() : FormatterClass.formatDateToDisplay(responseSimulate.getStartDate()));

        TextView savingAccValueTV = ll.findViewById(R.id.savingsAccountValue);
        savingAccValueTV.setText(savingsAccountName+" - "+FormatterClass.formatNumberToGroupBy3(requestSimulate.getSavAcc()));

    }

    /**
     * Builds the credential only when reqCred has both a type and a key; otherwise the execution
     * is sent with a null credential. For example, reqCred type "1" with a key and a PIN entered
     * gives FilledCredential("1", key, pin), and with no PIN menu the value is null. Nothing is
     * sent when the response is null.
     */
    private void getSubscriptionExecution(ResponseSavingsAccountReinforcement response)
    {
        if(response != null)
        {
            FilledCredential filledCredential = null;
            if(response.getReqCred() != null
                    && response.getReqCred().getType() != null
                    && response.getReqCred().getKey() != null){

                String type = response.getReqCred().getType();
                String key = response.getReqCred().getKey();
                String val = pinMenu != null ? pinMenu.getPin() : null;
                filledCredential = new FilledCredential(type, key, val);
            }
            // This overwrites any credential left on the shared request, so a new attempt after a
            // failure carries the newly entered PIN.
            requestSimulate.setFilledCred(filledCredential);
            requestSimulate.setOprId(response.getOprId());

            BasePostSpiceRequest<ResponseSavingsAccountReinforcement> postRequest = new BasePostSpiceRequest<>(
                    ResponseSavingsAccountReinforcement.class,
                    requestSimulate,
                    getParentFragmentManager(), "json/priv/savings/reinforcement/exec");
            // A null RoboSpice retry policy means a failed execution POST is not sent again
            // automatically.
            postRequest.setRetryPolicy(null);
            spiceManager.execute(postRequest, new SubscriptionExecutionRequestListener());
        }
    }

    /**
     * Receives the outcome of the execution POST. Failures clear the entered PIN before the
     * exception is turned into an ErrorStatus, and progress updates drive the loading indicator.
     */
    private final class SubscriptionExecutionRequestListener
            implements RequestProgressListener, RequestListener<ResponseSavingsAccountReinforcement> {

        @Override
        public void onRequestSuccess(final ResponseSavingsAccountReinforcement response) {
            onRequestSavingsAccountReinforcementExecutionComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if(pinMenu != null){
                pinMenu.clearPin();
            }
            onRequestSavingsAccountReinforcementExecutionError(ErrorHandler.handlePrivateError(null, SavingAccountsOperationsReinforcementConfirmationFragmentTablet.this, spiceException));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, SavingAccountsOperationsReinforcementConfirmationFragmentTablet.this);
        }
    }


    /**
     * A response counts as success only when it is non-null and its type is null; a response with
     * any type set is handled as an error. On success, the done screen gets the execution
     * response, not the simulation one.
     */
    public void onRequestSavingsAccountReinforcementExecutionComplete(ResponseSavingsAccountReinforcement response){
        if(response != null && response.getType() == null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment fragment = new SavingAccountsOperationsReinforcementDoneFragmentTablet(requestSimulate, response, debAccountName, currency, savingsAccountName);
            ft.replace(R.id.content_frame_savings_operations, fragment, SavingAccountsOperationsReinforcementDoneFragmentTablet.class.getName());
            ft.commit();
        }else {
            if(pinMenu != null){
                pinMenu.clearPin();
            }

            // The response itself is handed to ErrorHandler so that its error data decides the
            // resulting ErrorStatus.
            onRequestSavingsAccountReinforcementExecutionError(ErrorHandler.handlePrivateError(response, this));
        }
    }



    /**
     * Only two codes change the screen. UNKNOWN_RESULT still opens the done screen, built with the
     * simulation response, and BUSINESS_ERROR pops the back stack. Any other code leaves this
     * screen in place.
     */
    public void onRequestSavingsAccountReinforcementExecutionError(ErrorStatus errorStatus){
        if(errorStatus.getErrorCode() == ErrorHandler.UNKNOWN_RESULT){
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment fragment = new SavingAccountsOperationsReinforcementDoneFragmentTablet(requestSimulate, responseSimulate, debAccountName, currency, savingsAccountName);
            ft.replace(R.id.content_frame_savings_operations, fragment, SavingAccountsOperationsReinforcementDoneFragmentTablet.class.getName());
            ft.commit();
        } else if (errorStatus.getErrorCode() == ErrorHandler.BUSINESS_ERROR){
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }




    @Override
    public void onDestroy() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();

        }
        super.onDestroy();
    }

    /**
     * Sends the simulation's operation id with the typed SMS token as a filled credential. Unlike
     * the execution, the key may be null here, and the credential is null when reqCred2 has no
     * type. It is called only after the confirm button has checked that the token is not empty.
     */
    private void getOperAuth(){
        if (responseSimulate != null) {
            FilledCredential filledCredential = null;
            if (responseSimulate.getReqCred2() != null && responseSimulate.getReqCred2().getType() != null
                    && smsTokenEt != null) {

                String type = responseSimulate.getReqCred2().getType();
                String key = responseSimulate.getReqCred2().getKey();
                String val = smsTokenEt.getText().toString();
                filledCredential = new FilledCredential(type, key, val);
            }

            RequestOperAuth requestOperAuth = new RequestOperAuth(responseSimulate.getOprId(), filledCredential);
            BasePostSpiceRequest<ResponseOperAuth> postRequest = new BasePostSpiceRequest<>(
                    ResponseOperAuth.class,
                    requestOperAuth,
                    getParentFragmentManager(), "json/priv/rsa/oper/auth");
            postRequest.setRetryPolicy(null);
            spiceManager.execute(postRequest, new OperAuthRequestListener());
        }
    }

    /**
     * Success again means a non-null response whose type is null. When a PIN is also required, the
     * SMS layout is swapped for the PIN layout and the flow waits for the next confirm press,
     * which now executes because isOperAuth is false. Otherwise the execution is posted at once,
     * without a PIN.
     */
    private final class OperAuthRequestListener implements RequestProgressListener,
            RequestListener<ResponseOperAuth> {
        @Override
        public void onRequestSuccess(final ResponseOperAuth response) {
            if (response != null && response.getType() == null) {
                isOperAuth = false;
                operAuthDone = true;
                if(responseSimulate!=null && responseSimulate.getReqCred() != null
                        && responseSimulate.getReqCred().getType() != null
                        && responseSimulate.getReqCred().getType().equals("1")) {

                    LinearLayout smsLL = ll.findViewById(R.id.sms_confirmation_layout);
                    smsLL.setVisibility(View.GONE);

                    LinearLayout pinLL = ll.findViewById(R.id.pin_confirmation_layout);
                    pinLL.setVisibility(View.VISIBLE);

                    pinMenu = new PinMenu(getActivity());
                    pinMenu.formatMenu(responseSimulate.getReqCred().getVal());
                    return;
                }
                getSubscriptionExecution(responseSimulate);
                return;
            }
            // Oper/auth errors reuse the execution error handler, so UNKNOWN_RESULT here also
            // opens the done screen and BUSINESS_ERROR pops the back stack.
            onRequestSavingsAccountReinforcementExecutionError(ErrorHandler.handlePrivateError(
                    response, SavingAccountsOperationsReinforcementConfirmationFragmentTablet.this));
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Unlike an execution failure, no PIN is cleared here, because this step runs before
            // any PIN is entered in this flow.
            onRequestSavingsAccountReinforcementExecutionError(ErrorHandler.handlePrivateError(
                    null, SavingAccountsOperationsReinforcementConfirmationFragmentTablet.this, spiceException));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, SavingAccountsOperationsReinforcementConfirmationFragmentTablet.this);
        }
    }

    @Override
    public void onStop() {
        // Pairs with the disabling in onCreateView and onResume, so the menu's transfer buttons
        // work again whenever this screen is no longer visible.
        savingAccountsOperationsMenuFragmentTablet.enableTransferButtons();
        super.onStop();
    }
}
