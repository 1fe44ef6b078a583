/*
 * Confirms a savings account mobilization that has already been simulated, on the tablet layout.
 * It shows the accounts, amount, currency and value date from the simulated request, collects any
 * credentials the simulation response asks for, and posts the execution. If the second credential
 * is of type "3" or "4", the SMS code is first posted to oper/auth. After that succeeds, the PIN
 * pad is shown when the first credential is type "1"; otherwise execution is sent at once. Both
 * request listeners are inner classes that read and update this fragment's fields when their
 * callbacks run.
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
import mz.co.bci.jsonparser.RequestObjects.RequestSavingsAccountMobilization;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseSavingsAccountMobilization;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PinMenu;

public class SavingAccountsOperationsMobilizationConfirmationFragmentTablet extends Fragment {
    /**
     * Used only as the log tag. The value is kept as it stands.
     */
    protected final String TAG = "CashAdvanceConfirmationFragment";

    /**
     * Each fragment instance has its own manager. onCreate starts it against the activity and
     * onDestroy stops it, so both requests go out between those two calls.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    private EditText smsTokenEt;
    private Button newSmsTokenBtn;

    private LinearLayout ll;

    /**
     * Comes from the simulation and holds the required credentials and the operation id that
     * execution and oper/auth send back.
     */
    private ResponseSavingsAccountMobilization responseSimulate;
    /**
     * The simulated request is reused for execution: getSubscriptionExecution sets its filled
     * credential and operation id and posts it again.
     */
    private RequestSavingsAccountMobilization requestSimulate;
    private String savingsAccountName;
    private String debAccountName;
    private String currency;
    /**
     * Looked up in onCreateView from whatever fragment the activity shows. Its transfer buttons
     * are disabled while this screen is visible.
     */
    private SavingAccountsOperationsMenuFragmentTablet savingAccountsOperationsMenuFragmentTablet;
    /**
     * Stays null until a PIN pad is built, so every read checks it first.
     */
    private PinMenu pinMenu;
    /**
     * True while the SMS step is pending. The confirm click reads it to choose between oper/auth
     * and execution.
     */
    private boolean isOperAuth = false;
    /**
     * Set after oper/auth succeeds, so a later onResume skips the SMS branch and can reach the PIN
     * branch instead.
     */
    private boolean operAuthDone = false;

    /**
     * The system uses this constructor when it recreates the fragment. All state then has to come
     * from the arguments bundle that the other constructor stored.
     */
    public SavingAccountsOperationsMobilizationConfirmationFragmentTablet() {
    }

    /**
     * The bundle keys are constants of the phone confirmation fragment, so both fragments read one
     * bundle layout.
     */
    public SavingAccountsOperationsMobilizationConfirmationFragmentTablet(RequestSavingsAccountMobilization savingsAccountLiquidationRequest,
                                                                          ResponseSavingsAccountMobilization savingsAccountLiquidationResponse,
                                                                          String debAccountName, String currency, String savingsAccountName) {
        this.requestSimulate = savingsAccountLiquidationRequest;
        this.responseSimulate = savingsAccountLiquidationResponse;
        this.debAccountName = debAccountName;
        this.savingsAccountName = savingsAccountName;
        this.currency = currency;
        // Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putSerializable(SavingAccountsOperationsMobilizationConfirmationFragment.REQUEST_SIMULATE, savingsAccountLiquidationRequest);
        arguments.putSerializable(SavingAccountsOperationsMobilizationConfirmationFragment.RESPONSE_SIMULATE, savingsAccountLiquidationResponse);
        arguments.putString(SavingAccountsOperationsMobilizationConfirmationFragment.DEB_ACCOUNT_NAME, debAccountName);
        arguments.putString(SavingAccountsOperationsMobilizationConfirmationFragment.DEB_ACCOUNT_CUR, currency);
        arguments.putString(SavingAccountsOperationsMobilizationConfirmationFragment.SAVINGS_ACCOUNT_NAME, savingsAccountName);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reloads all five values from the arguments and overwrites what the constructor set. This
        // is why the request and response must be Serializable.
        requestSimulate = (RequestSavingsAccountMobilization) getArguments().getSerializable(SavingAccountsOperationsMobilizationConfirmationFragment.REQUEST_SIMULATE);
        responseSimulate = (ResponseSavingsAccountMobilization) getArguments().getSerializable(SavingAccountsOperationsMobilizationConfirmationFragment.RESPONSE_SIMULATE);
        debAccountName = getArguments().getString(SavingAccountsOperationsMobilizationConfirmationFragment.DEB_ACCOUNT_NAME);
        currency = getArguments().getString(SavingAccountsOperationsMobilizationConfirmationFragment.DEB_ACCOUNT_CUR);
        savingsAccountName = getArguments().getString(SavingAccountsOperationsMobilizationConfirmationFragment.SAVINGS_ACCOUNT_NAME);
        Log.d(TAG, TAG+" onCreate");
        spiceManager.start(getActivity() );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "TransfersSameBankFragment" + " onCreate");
        // A layout left over from an earlier onCreateView is detached from its parent. A new
        // layout is still inflated below it.
        if(ll != null){
            ViewGroup parent = (ViewGroup) ll.getParent();
            if(parent != null)
                parent.removeView(ll);
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ll = (LinearLayout) inflater.inflate(R.layout.saving_accounts_opr_mobilization_confirmation_fragment_layout, container, false);

        // This assumes the fragment the nav host shows is the operations menu, or the cast fails.
        // Its transfer buttons stay disabled until onStop enables them again.
        savingAccountsOperationsMenuFragmentTablet = (SavingAccountsOperationsMenuFragmentTablet) ActivitiesWorkFlow.shownFragment(getActivity());
        savingAccountsOperationsMenuFragmentTablet.disableTransferButtons();

        return ll;
    }


    @Override
    public void onResume() {
        Log.d(TAG, TAG + " onResume");
        super.onResume();
        // The host activity must be a Private2Activity, or this cast throws.
        ActionBarTitle.setActionBarTitle((Private2Activity )getActivity(), getResources()
                        .getString(R.string.saving_account_opr_title),
                getResources().getString(R.string.saving_account_opr_menu_mobilization));
        // Reads requestSimulate, so the arguments must have carried a non-null request.
        formatConfirmationFields();
        formatTopMenu();
        // Disabled again on every resume, because onStop enables the buttons each time the
        // fragment stops.
        savingAccountsOperationsMenuFragmentTablet.disableTransferButtons();
        // The PIN pad appears only when the required credential type is "1". Otherwise pinMenu
        // stays null. A second credential of type "3" or "4" asks the SMS code, sent to oper/auth
        // before the execution.
        if(!operAuthDone && responseSimulate != null && responseSimulate.getReqCred2() != null && responseSimulate.getReqCred2().getType() != null &&
                (responseSimulate.getReqCred2().getType().equals("3") || responseSimulate.getReqCred2().getType().equals("4"))) {
            isOperAuth = true;
            LinearLayout sms_confirmation_layout = (LinearLayout) ll.findViewById(R.id.sms_confirmation_layout);
            sms_confirmation_layout.setVisibility(View.VISIBLE);
            smsTokenEt = (EditText) sms_confirmation_layout.findViewById(R.id.sms_token_et);
        } else if(responseSimulate != null && responseSimulate.getReqCred() != null &&
                responseSimulate.getReqCred().getType() != null &&
                responseSimulate.getReqCred().getType().equals("1")) {
            LinearLayout pin_confirmation_layout = (LinearLayout) ll.findViewById(R.id.pin_confirmation_layout);
            pin_confirmation_layout.setVisibility(View.VISIBLE);
            pinMenu = new PinMenu(getActivity());
            pinMenu.formatMenu(responseSimulate.getReqCred().getVal());
        }

        // The listener is set again on every resume. isOperAuth is read at click time, so after
        // oper/auth succeeds the same button sends the execution.
        final Button button = (Button) ll.findViewById(R.id.buttonConfirm);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isOperAuth) {
                    getSubscriptionExecution(responseSimulate);
                } else {
                    // An empty or missing token shows an error dialog and sends no request.
                    if (smsTokenEt == null || smsTokenEt.getText().toString().isEmpty()) {
                        new CustomDialogFragment(getResources().getString(R.string.error),
                                getResources().getString(R.string.rsa_error_empty_token))
                                .show(getParentFragmentManager(), "error");
                        return;
                    }
                    getOperAuth();
                }
            }
        });
    }

    /**
     * Highlights the second of three step indicators and resets the first and third to plain grey
     * text, marking confirmation as the middle step.
     */
    private void formatTopMenu() {
        TextView firstIndicator = (TextView)ll.findViewById(R.id.firstIndicator);
        firstIndicator.setBackgroundDrawable(null);
        firstIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));
        TextView secondIndicator = (TextView)ll.findViewById(R.id.secondIndicator);
        secondIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        secondIndicator.setTextColor(getResources().getColor(R.color.white));
        TextView thirdIndicator = (TextView)ll.findViewById(R.id.thirdIndicator);
        thirdIndicator.setBackgroundDrawable(null);
        thirdIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));
    }

    /**
     * Fills the summary from requestSimulate and the passed names. Account numbers are grouped in
     * threes next to their names.
     */
    private void formatConfirmationFields() {
        TextView tvAccountFrom = ll.findViewById(R.id.accountNameValueTv);
        tvAccountFrom.setText(debAccountName + " - " + FormatterClass
                .formatNumberToGroupBy3(requestSimulate.getCredAcc() ));
        TextView tvAmount = ll.findViewById(R.id.amountValueTv);
        // The amount goes through BigDecimal before display formatting, so a value BigDecimal
        // cannot parse throws here.
        tvAmount.setText(FormatterClass.formatNumberToDisplay(
                new BigDecimal(requestSimulate.getAmount())));
        TextView tvAmountCurrency = ll.findViewById(R.id.amountCurrencyValueTv);
        tvAmountCurrency.setText(currency);
        TextView tvDate = ll.findViewById(R.id.startDateValueTv);
        // A null value date shows today's date instead of an empty field.
        tvDate.setText(requestSimulate.getValueDate() == null ? FormatterClass
                .getCurrentDateFormattedToDisplay() :
                FormatterClass.formatDateToDisplay(requestSimulate.getValueDate()));
        TextView tvAccountTo = ll.findViewById(R.id.savingsAccountValue);
        tvAccountTo.setText(savingsAccountName + " - "
                + FormatterClass.formatNumberToGroupBy3(requestSimulate.getSavAcc()));
    }

    /**
     * The parameter shadows the field of the same name. Callers pass the field, so both refer to
     * the same object.
     */
    private void getSubscriptionExecution(ResponseSavingsAccountMobilization responseSimulate) {
        FilledCredential filledCredential = null;
        if(responseSimulate != null) {
            // A credential is sent only when the first required credential has both a type and a
            // key. Its value is the entered PIN, or null when no PIN pad was built. Otherwise the
            // filled credential is null.
            if (responseSimulate.getReqCred() != null && responseSimulate.getReqCred().getType() != null
                    && responseSimulate.getReqCred().getKey() != null)
                filledCredential = new FilledCredential(responseSimulate.getReqCred().getType(),
                        responseSimulate.getReqCred().getKey(), pinMenu != null ? pinMenu.getPin() : null);

            requestSimulate.setFilledCred(filledCredential);
            // Copying the simulation's operation id ties this execution to the operation that was
            // simulated.
            requestSimulate.setOprId(responseSimulate.getOprId());

            String url = "json/priv/savings/liquidate/exec";
            BasePostSpiceRequest<ResponseSavingsAccountMobilization> request =
                    new BasePostSpiceRequest<>(ResponseSavingsAccountMobilization.class, requestSimulate,
                            getParentFragmentManager(), url);
            // A null retry policy turns off RoboSpice retries, so a failed execution post is not
            // resent by itself. The user has to tap confirm again.
            request.setRetryPolicy(null);

            spiceManager.execute(request, new SubscriptionExecutionRequestListener());
        }
    }

    /**
     * Success means a non-null result whose type is null. The done fragment then gets the
     * execution result in place of the simulation response.
     */
    public void onRequestSavingsAccountMobilizationExecutionComplete(ResponseSavingsAccountMobilization result) {
        if (result != null && result.getType() == null) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            SavingAccountsOperationsMobilizationDoneFragmentTablet savingsTransactionsFragment =
                    new SavingAccountsOperationsMobilizationDoneFragmentTablet(requestSimulate,
                            result, debAccountName, currency, savingsAccountName);
            fragmentTransaction.replace(R.id.content_frame_savings_operations,
                    savingsTransactionsFragment,
                    SavingAccountsOperationsMobilizationDoneFragmentTablet.class.getName());
            fragmentTransaction.commit();

        } else {
            // Any failure clears the PIN so it has to be typed again before a retry.
            if (pinMenu != null)
                pinMenu.clearPin();
            onRequestSavingsAccountMobilizationExecutionError(ErrorHandler
                    .handlePrivateError(result, this));
        }
    }

    /**
     * The error must be non-null. UNKNOWN_RESULT still opens the done fragment, but with the
     * simulation response because there is no execution result. BUSINESS_ERROR pops the back
     * stack. Any other code leaves this screen as it is.
     */
    public void onRequestSavingsAccountMobilizationExecutionError(ErrorStatus error) {
        if (error.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            SavingAccountsOperationsMobilizationDoneFragmentTablet savingsTransactionsFragment =
                    new SavingAccountsOperationsMobilizationDoneFragmentTablet(requestSimulate,
                            responseSimulate, debAccountName, currency, savingsAccountName);
            fragmentTransaction.replace(R.id.content_frame_savings_operations,
                    savingsTransactionsFragment,
                    SavingAccountsOperationsMobilizationDoneFragmentTablet.class.getName());
            fragmentTransaction.commit();
        } else if (error.getErrorCode() == ErrorHandler.BUSINESS_ERROR) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
    @Override
    public void onDestroy() {
        // shouldStop is called only on a manager that was started.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * As an inner class, it reads pinMenu and the other fragment fields as they are when the
     * callback runs, not when the request was sent.
     */
    private final class SubscriptionExecutionRequestListener implements RequestProgressListener,
            RequestListener<ResponseSavingsAccountMobilization> {

        @Override
        public void onRequestSuccess(ResponseSavingsAccountMobilization result) {
            onRequestSavingsAccountMobilizationExecutionComplete(result);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A transport failure clears the PIN as well, then goes through the same error routing
            // as a failed response.
            if (pinMenu != null)
                pinMenu.clearPin();

            onRequestSavingsAccountMobilizationExecutionError(ErrorHandler
                    .handlePrivateError(null,
                            SavingAccountsOperationsMobilizationConfirmationFragmentTablet.this,
                            spiceException));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            // Progress is handed to the loading handler together with this fragment.
            LoadingFragmentHandler.handleProgress(progress, SavingAccountsOperationsMobilizationConfirmationFragmentTablet.this);
        }
    }
    /**
     * Builds the second credential from the type and key of reqCred2 and the typed SMS code.
     * Unlike execution, its key is not checked for null. The credential is paired with the
     * simulation's operation id and posted once, with retries off.
     */
    private void getOperAuth() {
        if (responseSimulate != null) {
            FilledCredential filledCredential = null;
            if (responseSimulate.getReqCred2() != null && responseSimulate.getReqCred2().getType() != null
                    && smsTokenEt != null)
                filledCredential = new FilledCredential(responseSimulate.getReqCred2().getType(),
                        responseSimulate.getReqCred2().getKey(), smsTokenEt.getText().toString());

            RequestOperAuth oprAuth = new RequestOperAuth(responseSimulate.getOprId(), filledCredential);

            String url = "json/priv/rsa/oper/auth";
            BasePostSpiceRequest<ResponseOperAuth> request =
                    new BasePostSpiceRequest<>(ResponseOperAuth.class, oprAuth,
                            getParentFragmentManager(), url);
            request.setRetryPolicy(null);
            spiceManager.execute(request, new OperAuthRequestListener());
        }
    }

    @Override
    public void onStop() {
        // Enables the menu's transfer buttons again. This pairs with the disabling in onCreateView
        // and onResume.
        savingAccountsOperationsMenuFragmentTablet.enableTransferButtons();
        super.onStop();
    }

    private final class OperAuthRequestListener implements RequestProgressListener,
            RequestListener<ResponseOperAuth> {

        @Override
        public void onRequestSuccess(ResponseOperAuth result ) {
            // Clearing isOperAuth and setting operAuthDone before branching means the next confirm
            // click, or the next resume, takes the execution path.
            if (result != null && result.getType() == null) {
                isOperAuth = false;
                operAuthDone = true;
                // When a PIN is also required, the SMS layout is swapped for the PIN pad and the
                // code waits for another confirm tap. Otherwise execution is posted at once, with
                // no PIN in its credential.
                if(responseSimulate != null && responseSimulate.getReqCred() != null &&
                        responseSimulate.getReqCred().getType() != null &&
                        responseSimulate.getReqCred().getType().equals("1")) {
                    LinearLayout smsConfirmationLayout = (LinearLayout) ll.findViewById(R.id.sms_confirmation_layout);
                    smsConfirmationLayout.setVisibility(View.GONE);
                    LinearLayout pinConfirmationLayout = (LinearLayout) ll.findViewById(R.id.pin_confirmation_layout);
                    pinConfirmationLayout.setVisibility(View.VISIBLE);
                    pinMenu = new PinMenu(getActivity());
                    pinMenu.formatMenu(responseSimulate.getReqCred().getVal());
                    return;
                }else{
                    getSubscriptionExecution(responseSimulate);
                    return;
                }
            }
            // A null result or one with a non-null type reaches the same routing as an execution
            // error. So UNKNOWN_RESULT here still opens the done fragment with the simulation
            // response.
            onRequestSavingsAccountMobilizationExecutionError(ErrorHandler.handlePrivateError(result,
                            SavingAccountsOperationsMobilizationConfirmationFragmentTablet.this));
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A transport failure of oper/auth goes through the same error routing, with no
            // exception object lost: it is passed on to the handler.
            onRequestSavingsAccountMobilizationExecutionError(ErrorHandler.handlePrivateError(null,
                    SavingAccountsOperationsMobilizationConfirmationFragmentTablet.this, spiceException));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress,
                    SavingAccountsOperationsMobilizationConfirmationFragmentTablet.this);
        }
    }
}
