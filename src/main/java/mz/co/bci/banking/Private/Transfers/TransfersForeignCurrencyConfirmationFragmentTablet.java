/*
 * Runs the confirmation step of a foreign currency transfer on a tablet, from a transfer request
 * and its simulation result. It shows the debit and credit accounts, amounts, taxes and costs. It
 * then picks what the confirm button does: a one-time token check when the simulation asks for
 * one, a PIN entry, or a plain confirm. A token check that passes goes on to the PIN entry or
 * straight to execution. Requests run through a SpiceManager that is started in onCreate and
 * stopped in onDestroy. A successful or unknown execution result replaces the content frame with
 * the done screen, and a business error pops the back stack.
 */
package mz.co.bci.banking.Private.Transfers;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.math.BigDecimal;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.controller.ErrorStatus;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.RequestObjects.RequestForeignCurrencyTransfer;
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseForeignCurrencyTransferExecution;
import mz.co.bci.jsonparser.Responseobjs.ResponseForeignCurrencyTransferSimulation;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PinMenu;

public class TransfersForeignCurrencyConfirmationFragmentTablet extends Fragment {

    /**
     * Inflated view of this step. It is kept across onCreateView calls, so an earlier instance is
     * detached from its old parent before a new one is inflated.
     */
    private LinearLayout rootLayout;
    /**
     * Built only when the simulation asks for a PIN (reqCred type "1"), so it stays null on the
     * token and plain-confirm paths. Its PIN is read when the execution request is built.
     */
    private PinMenu pinMenu;
    /**
     * The same request object is changed in place: its credential and operation id are set before
     * execution and before a new token request.
     */
    private RequestForeignCurrencyTransfer requestTransfer;
    private Private2Activity activity;
    private ResponseForeignCurrencyTransferSimulation responseTransfer;
    private TransfersMenuFragmentTablet transfersMenuFragmentTablet;
    protected final String TAG = "TransfersForeignCurencyConfirmationFragment";
    /**
     * Currency shown next to the final and liquid amounts. The amount and total expenses show the
     * request's own currency.
     */
    private String creditAccountCurrency;
    /**
     * Looked up in the activity's view hierarchy rather than in rootLayout. It is only set once
     * onResume has run.
     */
    private LinearLayout smsConfirmationLayout;
    private EditText smsTokenEt;
    private Button newSmsTokenBtn;
    private Button newEmailTokenBtn;
    /**
     * One manager per fragment. Every request in this class goes through it.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    /**
     * While true, the confirm button sends the typed token for operation authorisation instead of
     * executing the transfer. The button listener reads this flag at click time.
     */
    private boolean isOperAuth = false;
    /**
     * Set after a token check succeeds, so a later onResume does not show the token step again.
     */
    private boolean operAuthDone = false;

    /**
     * Used when the system recreates the fragment. The fields are then filled from the arguments
     * in onCreate.
     */
    public TransfersForeignCurrencyConfirmationFragmentTablet() {
    }

    public TransfersForeignCurrencyConfirmationFragmentTablet(RequestForeignCurrencyTransfer requestTransfer,
                                                              ResponseForeignCurrencyTransferSimulation responseTransfer,
                                                              String creditAccountCurrency){
        this.requestTransfer = requestTransfer;
        this.responseTransfer = responseTransfer;
        this.creditAccountCurrency = creditAccountCurrency;
        // Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, requestTransfer);
        arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, responseTransfer);
        arguments.putString(ActivitiesWorkFlow.TRANSFER_FINAL_CURR_TAG, creditAccountCurrency);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "TransfersForeignCurencyConfirmationFragment onCreate");
        // The host must be a Private2Activity, or this cast throws.
        activity = (Private2Activity) super.getActivity();
        // When the fragment's view is created again, the previous root may still be attached to a
        // parent. It must be removed before a new root is returned.
        if (rootLayout != null) {
            ViewGroup parent = (ViewGroup) rootLayout.getParent();
            if (parent != null)
                parent.removeView(rootLayout);
        }
        // Inflated with attachToRoot false, because the framework attaches the returned view
        // itself.
        rootLayout = (LinearLayout) inflater.inflate(R.layout.transfers_foreign_currency_confirmation_fragment_layout, container, false);

        return rootLayout;
    }


    @Override
    public void onResume() {
        Log.d(TAG, "TransfersForeignCurencyConfirmationFragment onResume");
        super.onResume();
        // Looked up here rather than in onCreateView, because the activity's hierarchy holds the
        // view only once the fragment is attached.
        smsConfirmationLayout = getActivity().findViewById(R.id.sms_confirmation_layout);

        ActionBarTitle.setActionBarTitle(activity, getResources().getString(R.string.transfers_common_title),
                getResources().getString(R.string.transfers_currency_conversion));
        formatConfirmationFields(requestTransfer,responseTransfer);
        formatTopMenu();
        // Order of choice: a token challenge (reqCred2 type "3" or "4") wins unless it was already
        // passed. Next comes a PIN (reqCred type "1"), and otherwise a single confirm button. For
        // example, reqCred2 "4" with reqCred "1" shows the token entry first and the PIN only
        // after the token is accepted.
        if(!operAuthDone && responseTransfer != null && responseTransfer.getReqCred2() != null
                && responseTransfer.getReqCred2().getType() != null && (responseTransfer.getReqCred2().getType().equals("3") || responseTransfer.getReqCred2().getType().equals("4"))){
            isOperAuth = true;
            formatReqCred2();
            // With isOperAuth now true, a click on this button sends the token and does not
            // execute the transfer.
            initButtonConfirmEvent((Button) smsConfirmationLayout.findViewById(R.id.confirmButton));
            // For type "4" the new-token container is hidden, so the user cannot ask for another
            // token.
            if(responseTransfer.getReqCred2().getType().equals("4")){
                LinearLayout newSmsContainer = rootLayout.findViewById(R.id.new_sms_container);
                newSmsContainer.setVisibility(View.GONE);
            }
        }else if(responseTransfer != null && responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType() != null && responseTransfer.getReqCred().getType().equals("1")) {
            LinearLayout pinConfirmationLayout = (LinearLayout) getActivity().findViewById(R.id.pin_confirmation_layout);
            pinConfirmationLayout.setVisibility(View.VISIBLE);
            pinMenu = new PinMenu(activity);
            // The PIN menu is built from the value the simulation sent with reqCred.
            pinMenu.formatMenu(responseTransfer.getReqCred().getVal());
            initButtonConfirmEvent(pinConfirmationLayout.findViewById(R.id.buttonConfirm));
        }else{
            // Used when neither credential is required: one click executes the transfer directly.
            Button singleButtonConfirm = rootLayout.findViewById(R.id.singleButtonConfirm);
            singleButtonConfirm.setVisibility(View.VISIBLE);
            initButtonConfirmEvent(singleButtonConfirm);
        }

        // This expects the nav host to show a TransfersMenuFragmentTablet; any other fragment
        // there fails the cast. Its transfer buttons stay disabled while this step is shown.
        transfersMenuFragmentTablet = (TransfersMenuFragmentTablet) ActivitiesWorkFlow.shownFragment(activity);
        // Each path above binds a confirm button before this call.
        transfersMenuFragmentTablet.disableTransferButtons();
    }

    /**
     * Binds the click handling for any of the three confirm buttons. With isOperAuth false a click
     * executes at once. With it true, a non-empty token sends the authorisation request, and an
     * empty or missing token field only shows an error dialog and sends nothing.
     */
    private void initButtonConfirmEvent(Button buttonConfirm) {
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isOperAuth) {
                    getForeignCurrencyTransferExecution(responseTransfer);
                }else if(smsTokenEt != null && !smsTokenEt.getText().toString().isEmpty()){
                    getOperAuth();
                }else{
                    CustomDialogFragment errorDialog = new CustomDialogFragment(getResources().getString(R.string.error), getResources().getString(R.string.rsa_error_empty_token));
                    errorDialog.show(getParentFragmentManager(), "error");
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button closes the whole activity, not just this step.
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the second of the three step indicators as current: its background is filled and its
     * text is white. The first and third get no background and dark grey text.
     */
    private void formatTopMenu() {
        TextView firstIndicator = rootLayout.findViewById(R.id.firstIndicator);
        firstIndicator.setBackgroundDrawable(null);
        firstIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));
        TextView secondIndicator = rootLayout.findViewById(R.id.secondIndicator);
        secondIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        secondIndicator.setTextColor(getResources().getColor(R.color.white));
        TextView thirdIndicator = rootLayout.findViewById(R.id.thirdIndicator);
        thirdIndicator.setBackgroundDrawable(null);
        thirdIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));
    }

    /**
     * Fills every value on the confirmation screen. Both objects must be non-null, since every
     * line dereferences one of them. Account numbers are grouped in threes, and amounts go through
     * BigDecimal before display formatting.
     */
    private void formatConfirmationFields(RequestForeignCurrencyTransfer requestTransfer,ResponseForeignCurrencyTransferSimulation responseSimulationTransfer){
        TextView accountValue = rootLayout.findViewById(R.id.textViewDebitAccountValue);
        accountValue.setText(FormatterClass.formatNumberToGroupBy3(requestTransfer.getDebAcc()));
        accountValue = rootLayout.findViewById(R.id.textViewCreditAccountValue);
        accountValue.setText(FormatterClass.formatNumberToGroupBy3(requestTransfer.getCreAcc()));
        accountValue = rootLayout.findViewById(R.id.textViewTransferValueValue);
        accountValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(requestTransfer.getAmount())));
        accountValue = rootLayout.findViewById(R.id.textViewTransferValueCurrency);
        accountValue.setText((requestTransfer.getCur()));

        accountValue = rootLayout.findViewById(R.id.textViewFinalValueValue);
        accountValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(responseSimulationTransfer.getFinalAmount())));
        accountValue = rootLayout.findViewById(R.id.textViewFinalValueCurrency);
        accountValue.setText(creditAccountCurrency);

        accountValue = rootLayout.findViewById(R.id.textViewFinalTaxValue);
        // Tax values are shown exactly as the simulation returned them, with no number formatting.
        accountValue.setText(responseSimulationTransfer.getFinalTax());
        accountValue = rootLayout.findViewById(R.id.textViewInterValueValue);
        accountValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(responseSimulationTransfer.getInterAmount())));
        accountValue = rootLayout.findViewById(R.id.textViewInterTaxValue);
        accountValue.setText(responseSimulationTransfer.getInterTax());

        accountValue = rootLayout.findViewById(R.id.textViewTotalExpensesValue);
        accountValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(responseSimulationTransfer.getCostAmount())));
        accountValue = rootLayout.findViewById(R.id.textViewTotalExpensesCurrency);
        // Total expenses use the currency of the transfer request, not the credit account
        // currency.
        accountValue.setText(requestTransfer.getCur());

        accountValue = rootLayout.findViewById(R.id.textViewLiquidValueValue);
        accountValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(responseSimulationTransfer.getLiquidAmount())));
        accountValue = rootLayout.findViewById(R.id.textViewLiquidValueCurrency);
        accountValue.setText(creditAccountCurrency);
    }




    // foreign currency transfer execution
    private void getForeignCurrencyTransferExecution(ResponseForeignCurrencyTransferSimulation responseTransfer) {
        // With no simulation there is no operation id, so no request is sent.
        if (responseTransfer != null) {
            // Without a type and key in reqCred, the execution carries a null credential.
            // Otherwise the PIN is read from pinMenu, which is only built when reqCred has type
            // "1"; without it the PIN value is null.
            FilledCredential filledCredential = null;
            if(responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType() != null && responseTransfer.getReqCred().getKey() != null){
                filledCredential = new FilledCredential(responseTransfer.getReqCred().getType(),
                        responseTransfer.getReqCred().getKey(), pinMenu != null ? pinMenu.getPin() : null);
            }
            // Always overwrites the credential, including one set earlier by a new-token request,
            // possibly with null.
            requestTransfer.setFilledCred(filledCredential);
            // The simulation's operation id ties this execution to the simulated transfer.
            requestTransfer.setOprId(responseTransfer.getOprId());

            //request transfer
            BasePostSpiceRequest<ResponseForeignCurrencyTransferExecution> responseRequest = new BasePostSpiceRequest<ResponseForeignCurrencyTransferExecution>(ResponseForeignCurrencyTransferExecution.class,
                    requestTransfer, activity.getSupportFragmentManager(), "json/priv/trf/foreigncur/exec");
            // With no retry policy, RoboSpice does not resend a failed request, so one click posts
            // the execution at most once.
            responseRequest.setRetryPolicy(null);
            spiceManager.execute(responseRequest, new ForeignCurrencyTransferExecutionRequestListener());
        }
    }

    /**
     * A non-null response with a null type counts as success, and any type value marks an error
     * response. On success the content frame shows the done screen built from the execution
     * response.
     */
    public void onRequestForeignCurrencyTransferExecutionComplete(ResponseForeignCurrencyTransferExecution response) {
        if (response != null && response.getType() == null) {
                FragmentManager fragmentManager = getActivity()
                        .getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager
                        .beginTransaction();
                TransfersForeignCurrencyDoneFragmentTablet transfersForeignCurrencyDoneFragmentTablet = new TransfersForeignCurrencyDoneFragmentTablet(requestTransfer, response, creditAccountCurrency);
                fragmentTransaction.replace(R.id.content_frame_transfers, transfersForeignCurrencyDoneFragmentTablet);
                fragmentTransaction.commit();

        } else {
            // A null response also takes this branch and is passed to the error handler as null.
            ErrorStatus errorDescription = ErrorHandler.handlePrivateError(response, this);
            onRequestForeignCurrencyTransferExecutionError(errorDescription);
        }
    }

    /**
     * Navigation after an error code. UNKNOWN_RESULT still opens the done screen, but with the
     * simulation response because there is no execution response. BUSINESS_ERROR pops the back
     * stack to the previous step. Any other code leads to no navigation here.
     */
    public void onRequestForeignCurrencyTransferExecutionError(ErrorStatus errorDescription) {
        if (errorDescription.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {
                FragmentManager fragmentManager = getActivity()
                        .getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager
                        .beginTransaction();
                TransfersForeignCurrencyDoneFragmentTablet transfersForeignCurrencyDoneFragmentTablet = new TransfersForeignCurrencyDoneFragmentTablet(requestTransfer, responseTransfer, creditAccountCurrency);
                fragmentTransaction.replace(R.id.content_frame_transfers, transfersForeignCurrencyDoneFragmentTablet);
                fragmentTransaction.commit();
        }else if(errorDescription.getErrorCode() == ErrorHandler.BUSINESS_ERROR){
            activity.getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Routes the execution request's outcome into the two handlers above and passes its progress
     * to the loading handler.
     */
    private final class ForeignCurrencyTransferExecutionRequestListener implements RequestProgressListener, RequestListener<ResponseForeignCurrencyTransferExecution> {
        @Override
        public void onRequestSuccess(ResponseForeignCurrencyTransferExecution response) {
            onRequestForeignCurrencyTransferExecutionComplete(response);
        }
        @Override
        public void onRequestFailure(SpiceException e) {
            // A transport failure has no response body, so only the exception is given to the
            // error handler.
            ErrorStatus errorDescription = ErrorHandler.handlePrivateError(null, TransfersForeignCurrencyConfirmationFragmentTablet.this, e);
            onRequestForeignCurrencyTransferExecutionError(errorDescription);
        }
        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, TransfersForeignCurrencyConfirmationFragmentTablet.this);
        }
    }

    /**
     * Restores the transfer data from the arguments; getArguments must not be null here. It starts
     * the request manager with the activity. It also attaches a fresh listener to an execution
     * request still pending from before, so its result can still reach this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestTransfer = (RequestForeignCurrencyTransfer) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
        responseTransfer = (ResponseForeignCurrencyTransferSimulation) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);
        creditAccountCurrency = getArguments().getString(ActivitiesWorkFlow.TRANSFER_FINAL_CURR_TAG);
        spiceManager.start(getActivity());
        spiceManager.addListenerIfPending(ResponseForeignCurrencyTransferExecution.class,
                null, new ForeignCurrencyTransferExecutionRequestListener());
    }

    @Override
    public void onDestroy() {
        // Stops the manager only if it was started, pairing the start in onCreate.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Needs smsConfirmationLayout, which onResume looks up first. The token field and new-token
     * buttons are also taken from the activity's hierarchy, then the buttons are set up.
     */
    private void formatReqCred2(){
        smsConfirmationLayout.setVisibility(View.VISIBLE);
        smsTokenEt = getActivity().findViewById(R.id.sms_token_et);
        newSmsTokenBtn = getActivity().findViewById(R.id.new_sms_token_btn);
        newEmailTokenBtn = getActivity().findViewById(R.id.new_email_token_btn);
        initOTPComponent();
    }

    /**
     * Sets which new-token buttons show. The default method shows its own button and hides the
     * other. Then each of SMS and email in the user's method list is made visible. Example:
     * default SMS with a list holding EMAIL shows both buttons. With no default, only the SMS
     * button is made visible and the email button keeps its layout visibility.
     */
    private void initOTPComponent() {
        List<AuthenticationMethod> authenticationMethods = PersistentData.getSingleton().getAuthenticationMethods();
        AuthenticationMethod defaultAuthenticationMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
        // These two instances are captured by the click listeners below, and their types are
        // compared with the stored methods.
        AuthenticationMethod SMS = AuthenticationMethod.getSMSInstance();
        AuthenticationMethod EMAIL = AuthenticationMethod.getEmailInstance();

        newSmsTokenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewOTP(SMS);
            }
        });

        newEmailTokenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewOTP(EMAIL);
            }
        });

        if(defaultAuthenticationMethod != null){
            if(SMS.getType() == defaultAuthenticationMethod.getType()){
                newSmsTokenBtn.setVisibility(View.VISIBLE);
                newEmailTokenBtn.setVisibility(View.GONE);
            }

            if(EMAIL.getType() == defaultAuthenticationMethod.getType()){
                newEmailTokenBtn.setVisibility(View.VISIBLE);
                newSmsTokenBtn.setVisibility(View.GONE);
            }
            if(authenticationMethods != null && hasMethod(SMS.getType(), authenticationMethods)){
                newSmsTokenBtn.setVisibility(View.VISIBLE);
            }

            if(authenticationMethods != null && hasMethod(EMAIL.getType(), authenticationMethods)){
                newEmailTokenBtn.setVisibility(View.VISIBLE);
            }
        }else{
            newSmsTokenBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear scan that returns true on the first method with the given type. An empty list gives
     * false.
     */
    private boolean hasMethod(int method, List<AuthenticationMethod> authenticationMethods){
        for (AuthenticationMethod authenticationMethod: authenticationMethods){
            if(authenticationMethod.getType() == method){
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the credential from reqCred2's type and key plus the typed token. It sends them with
     * the simulation's operation id. If reqCred2 or its type is missing, the credential sent is
     * null.
     */
    private void getOperAuth() {
        if(responseTransfer != null){
            FilledCredential filledCredential = null;
            if (responseTransfer.getReqCred2() != null && responseTransfer.getReqCred2().getType() != null  && smsTokenEt != null){
                filledCredential = new FilledCredential(responseTransfer.getReqCred2().getType(),
                        responseTransfer.getReqCred2().getKey(), smsTokenEt.getText().toString());
            }
            RequestOperAuth requestOperAuth = new RequestOperAuth(responseTransfer.getOprId(), filledCredential);

            BasePostSpiceRequest<ResponseOperAuth> responseRequest = new BasePostSpiceRequest<ResponseOperAuth>(ResponseOperAuth.class,
                    requestOperAuth, getParentFragmentManager(), "json/priv/rsa/oper/auth");
            responseRequest.setRetryPolicy(null);
            // Success, errors and progress are handled by OperAuthRequestListener.
            spiceManager.execute(responseRequest, new OperAuthRequestListener());
        }
    }

    private void getNewOTP(AuthenticationMethod newAuthenticationMethod){
        if(requestTransfer != null){
            // A new token reuses the transfer request under the simulation's operation id. The
            // credential type is replaced by the chosen method's type as a decimal string, e.g. 2
            // becomes "2". A request without a credential gets one.
            requestTransfer.setOprId(responseTransfer.getOprId());
            if (requestTransfer.getFilledCred() == null) {
                requestTransfer.setFilledCred(new FilledCredential(String.valueOf(newAuthenticationMethod.getType())));
            } else {
                requestTransfer.getFilledCred().setType(String.valueOf(newAuthenticationMethod.getType()));
            }
            //request new OTP
            BasePostSpiceRequest<ResponseForeignCurrencyTransferSimulation> responseRequest = new BasePostSpiceRequest<ResponseForeignCurrencyTransferSimulation>(ResponseForeignCurrencyTransferSimulation.class,
                    requestTransfer, getParentFragmentManager(), "json/priv/trf/foreigncur/chall");
            responseRequest.setRetryPolicy(null);
            spiceManager.execute(responseRequest, new NewSmsTokenRequestListener());
        }
    }

    /**
     * Handles a new-token request. A response with a type is an error and goes to the shared error
     * handler, which may pop the back stack. The returned simulation is not stored, so
     * responseTransfer keeps its original operation id and credentials.
     */
    private final class NewSmsTokenRequestListener implements RequestProgressListener, RequestListener<ResponseForeignCurrencyTransferSimulation> {
        @Override
        public void onRequestSuccess(ResponseForeignCurrencyTransferSimulation response) {
            if (response != null && response.getType() != null) {
                onRequestForeignCurrencyTransferExecutionError(ErrorHandler.handlePrivateError(response, TransfersForeignCurrencyConfirmationFragmentTablet.this));
                return;
            }
            CustomDialogFragment newOtpSuccessDialog = new CustomDialogFragment(getResources().getString(R.string.success), getResources().getString(R.string.rsa_new_sms_sent));

            // While the app is in the background, the success dialog is queued with the error
            // handler instead of being shown now.
            if (!ApplicationClass.isBackground) {
                newOtpSuccessDialog.show(getParentFragmentManager(), "success");
            } else {
                ErrorHandler.addToPendingDialogs(newOtpSuccessDialog);
            }
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            ErrorStatus errorDescription = ErrorHandler.handlePrivateError(null, TransfersForeignCurrencyConfirmationFragmentTablet.this, e);
            onRequestForeignCurrencyTransferExecutionError(errorDescription);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, TransfersForeignCurrencyConfirmationFragmentTablet.this);
        }
    }

    /**
     * Handles the token check. On success the fragment leaves token mode and moves on to the PIN
     * step or the execution. Error responses and failures take the same error route as the
     * execution.
     */
    private final class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth> {

        @Override
        public void onRequestSuccess(ResponseOperAuth response) {
            if (response != null && response.getType() == null) {
                // Both flags change before any branch, so the rebound or existing confirm button
                // now executes, and onResume skips the token step.
                isOperAuth = false;
                operAuthDone = true;
                // If a PIN is also required, the token layout is swapped for the PIN layout and
                // its button is bound. The user must click again to execute.
                if(responseTransfer != null && responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType() != null
                        && responseTransfer.getReqCred().getType().equals("1")) {
                    smsConfirmationLayout.setVisibility(View.GONE);
                    LinearLayout pinConfirmationLayout = (LinearLayout) getActivity().findViewById(R.id.pin_confirmation_layout);
                    pinConfirmationLayout.setVisibility(View.VISIBLE);
                    pinMenu = new PinMenu(activity);
                    pinMenu.formatMenu(responseTransfer.getReqCred().getVal());
                    initButtonConfirmEvent(pinConfirmationLayout.findViewById(R.id.buttonConfirm));
                    return;
                }
                // With no PIN required, the transfer executes right after the token is accepted,
                // with no further click.
                getForeignCurrencyTransferExecution(responseTransfer);
                return;
            }
            ErrorStatus errorDescription = ErrorHandler.handlePrivateError(response, TransfersForeignCurrencyConfirmationFragmentTablet.this);
            onRequestForeignCurrencyTransferExecutionError(errorDescription);
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            ErrorStatus errorDescription = ErrorHandler.handlePrivateError(null, TransfersForeignCurrencyConfirmationFragmentTablet.this, e);
            onRequestForeignCurrencyTransferExecutionError(errorDescription);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, TransfersForeignCurrencyConfirmationFragmentTablet.this);
        }
    }
}
