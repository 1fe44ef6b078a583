/*
 * Shows the confirmation step of a card cash advance and submits it. onCreate reads the pending
 * RequestCashAdvance, the previous ResponseCashAdvance and the card details from the Intent, and
 * fills the summary. It then picks one of three confirmation modes from the response: a one-time
 * token (reqCred2 type "3" or "4"), a PIN (reqCred type "1"), or a single button. In token mode
 * the token is first posted for operation authorisation. Once the token is accepted, the flow
 * moves to PIN entry or straight to execution. Execution posts the request with the credential and
 * operation id, and a success opens CashAdvanceDoneFragment and closes this screen.
 */
package mz.co.bci.banking.Private.CardOperations;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.math.BigDecimal;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.controller.ErrorStatus;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.RequestObjects.RequestCashAdvance;
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseCashAdvance;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PinMenu;
import mz.co.bci.utils.main.DialogPopup;

/**
 * Runs as an activity: it extends SessionActivity, sets its own content view, reads its Intent and
 * closes itself with finish.
 */
public class CashAdvanceConfirmationFragment extends SessionActivity {

    protected String tag = "CashAdvanceConfirmationFragment";

    private String cardAccountName;
    private String cardAccountNumber;
    private String creditLimit;
    private String creditAvailable;
    private String creditAvailableSig;
    private String cardAccountCurrency;
    private String assocAccCard;

    /**
     * Request built by the previous step. It is changed in place here, with the filled credential
     * and operation id set before each post, and it is forwarded to the done screen.
     */
    private RequestCashAdvance requestTransfer;
    /**
     * Response of the previous step. It carries the operation id and the credentials (reqCred,
     * reqCred2) the server asks for, and it is only read here.
     */
    private ResponseCashAdvance responseTransfer;

    /**
     * Created only when PIN entry is shown. While it is null, execution sends a null credential
     * value and the failure paths skip clearPin.
     */
    private PinMenu pinMenu;

    /**
     * Looked up in onCreate in every mode, but only made visible by formatReqCred2 in token mode.
     */
    private LinearLayout smsConfirmationLayout;
    private Button newSmsTokenBtn;
    private Button newEmailTokenBtn;
    private EditText smsTokenEt;

    /**
     * One request manager shared by the execution, authorisation and new-token calls. It is
     * started in onCreate and stopped in onDestroy.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    /**
     * True while a token still has to be authorised. The confirm buttons read it on each click, so
     * clearing it after a good authorisation sends the next click to execution instead.
     */
    private boolean isOperAuth = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "CashAdvanceConfirmationFragment onCreate");
        // The manager must be started before execute or addListenerIfPending is called on it.
        spiceManager.start(CashAdvanceConfirmationFragment.this);
        // Re-attaches an execution listener to any ResponseCashAdvance request still pending in
        // the service, so the result of a request sent by an earlier instance of this screen still
        // arrives here.
        spiceManager.addListenerIfPending(ResponseCashAdvance.class, null, new CashAdvacneExecutionRequestListener());
        setContentView(R.layout.cash_advance_confirmation_fragment_layout);
        smsConfirmationLayout = (LinearLayout) findViewById(R.id.sms_confirmation_layout);

        // The request extra must be present, because formatConfirmationFields reads its amount
        // right away.
        requestTransfer = (RequestCashAdvance) getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
        cardAccountName = getIntent().getStringExtra("CARD_NAME");
        cardAccountNumber = getIntent().getStringExtra("CARD_NUMBER");
        cardAccountCurrency = getIntent().getStringExtra(ActivitiesWorkFlow.CARD_ACCOUNT_CURRENCY_TAG);
        creditLimit = getIntent().getStringExtra("CREDIT_LIMIT");
        creditAvailable = getIntent().getStringExtra("AVAILABLE_BALANCE");
        creditAvailableSig = getIntent().getStringExtra("AVAILABLE_BALANCE_SIG");
        assocAccCard = getIntent().getStringExtra("CARD_ACCOUNT_NUMBER");
        // Runs after every displayed field has been read. The amount must be a numeric string,
        // since it is parsed with new BigDecimal. The available balance is shown as sign then
        // value, so "-" and "250.00" display as "-250.00".
        formatConfirmationFields(requestTransfer);

        // May be absent. A null response fails both credential checks below and leaves only the
        // single confirm button.
        responseTransfer = (ResponseCashAdvance) getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);
        formatTopMenu();

        // Token mode takes precedence: when reqCred2 is type 3 or 4 the PIN branch is skipped
        // here. A PIN required by reqCred type 1 is set up later, by OperAuthRequestListener,
        // after the token is accepted.
        if(responseTransfer != null && responseTransfer.getReqCred2() != null && responseTransfer.getReqCred2().getType() != null
                && (responseTransfer.getReqCred2().getType().equals("3")
                || responseTransfer.getReqCred2().getType().equals("4") ) ) {
            isOperAuth = true;
            formatReqCred2();
            // The confirm button is looked up inside the token layout; if that layout is not in
            // the view, no click listener is attached.
            if(smsConfirmationLayout != null)
                initButtonConfirmEvent((Button) smsConfirmationLayout.findViewById(R.id.confirmButton));
            // Type 4 keeps the token field but hides new_sms_container.
            if(responseTransfer.getReqCred2().getType().equals("4"))
                ((LinearLayout) findViewById(R.id.new_sms_container)).setVisibility(View.GONE);
        } else if (responseTransfer != null && responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType() != null
                && responseTransfer.getReqCred().getType().equals("1") ){
            // PIN mode: PinMenu is set up with reqCred's val, and the PIN entered there is read
            // back by getCashAdvanceExecution.
            LinearLayout pinConfirmationLayout = (LinearLayout) findViewById(R.id.pin_confirmation_layout);
            pinConfirmationLayout.setVisibility(View.VISIBLE);
            pinMenu = new PinMenu(CashAdvanceConfirmationFragment.this);
            pinMenu.formatMenu(responseTransfer.getReqCred().getVal());
            initButtonConfirmEvent((Button) pinConfirmationLayout.findViewById(R.id.buttonConfirm));
        } else {
            // Fallback when no known credential type is requested or no response was passed; a
            // click then goes straight to execution.
            Button singleButtonConfirm = (Button) findViewById(R.id.singleButtonConfirm);
            singleButtonConfirm.setVisibility(View.VISIBLE);
            initButtonConfirmEvent(singleButtonConfirm);
        }
    }

    private void initButtonConfirmEvent(Button btnConfirm){
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The mode is decided at click time. In token mode an empty field shows the error
                // dialog and posts nothing, while a field holding "123456" calls getOperAuth.
                if(!isOperAuth)
                    getCashAdvanceExecution(responseTransfer);
                else if(smsTokenEt != null && !smsTokenEt.getText().toString().isEmpty()) {
                    getOperAuth();
                } else {
                    CustomDialogFragment dialog = new CustomDialogFragment(getResources().getString(R.string.error), getResources().getString(R.string.rsa_error_empty_token));
                    dialog.show(getSupportFragmentManager(), "error");
                }
            }

        });
    }
    @Override
    public void onResume() {
        Log.d(tag, "CashAdvanceConfirmationFragment onResume");
        super.onResume();
        ActionBarTitle.setToolBarTitle(CashAdvanceConfirmationFragment.this, getResources().getString(R.string.card_operations_title),
                getResources().getString(R.string.card_operations_menu_cash_advance));

        // Home is handled in onOptionsItemSelected.
        showActionBarItens(R.drawable.bci_logo_selector, null, true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home only closes this screen and sends no request, returning to the previous step.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Format the top menu.
     *
     */
    private void formatTopMenu() {

        // Step indicators: only the second of the three is highlighted, marking confirmation as
        // the middle step.
        TextView firstIndicator = (TextView) findViewById(R.id.firstIndicator);
        firstIndicator.setBackgroundDrawable(null);
        firstIndicator.setTextColor(getResources().getColor(R.color.gray_color));

        TextView secondIndicator = (TextView) findViewById(R.id.secondIndicator);
        secondIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        secondIndicator.setTextColor(getResources().getColor(R.color.white));

        TextView thirdIndicator = (TextView) findViewById(R.id.thirdIndicator);
        thirdIndicator.setBackgroundDrawable(null);
        thirdIndicator.setTextColor(getResources().getColor(R.color.gray_color));

    }


    /**
     * Set all confirmation fields.
     *
     */
    private void formatConfirmationFields(RequestCashAdvance requestCashAdvance){

        ((TextView)findViewById(R.id.textViewAccountNameValue)).setText(cardAccountName);
        ((TextView)findViewById(R.id.textViewAccountNumberValue)).setText(FormatterClass.formatNumberToGroupBy3(cardAccountNumber));
        ((TextView)findViewById(R.id.textViewLimitValue)).setText(creditLimit);
        ((TextView)findViewById(R.id.textViewLimitCurrency)).setText(cardAccountCurrency);
        ((TextView)findViewById(R.id.textViewAvailableBalanceValue)).setText(creditAvailableSig + creditAvailable);
        ((TextView)findViewById(R.id.textViewAvailableBalanceCurrency)).setText(cardAccountCurrency);
        ((TextView)findViewById(R.id.textViewCardCurrentAccountNameValue)).setText(FormatterClass.formatNumberToGroupBy3(assocAccCard));
        ((TextView)findViewById(R.id.textViewAmountValue)).setText(FormatterClass.formatNumberToDisplay(new BigDecimal(requestCashAdvance.getAmount())));
        ((TextView)findViewById(R.id.textViewAmountCurrency)).setText(cardAccountCurrency);

    }

    /**
     * Execute the cash advance.
     *
     * @param responseTransfer
     */
    private void getCashAdvanceExecution(ResponseCashAdvance responseTransfer) {

        // Without the previous response there is no operation id, so nothing is posted and the
        // click does nothing.
        if(responseTransfer != null){

            // A credential is built only when reqCred has both a type and a key. Its value is the
            // PIN from pinMenu, or null when no PIN entry was shown; otherwise the whole
            // credential is null.
            FilledCredential filledCred = (responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType() != null && responseTransfer.getReqCred().getKey() != null) ? new FilledCredential(responseTransfer.getReqCred().getType(), responseTransfer.getReqCred().getKey(), pinMenu != null ? pinMenu.getPin() : null) : null;

            requestTransfer.setFilledCred(filledCred);
            // The operation id ties this execution to the operation the previous step created.
            requestTransfer.setOprId(responseTransfer.getOprId());

            BasePostSpiceRequest<ResponseCashAdvance> requestExecuteTransfer = new BasePostSpiceRequest<ResponseCashAdvance>(ResponseCashAdvance.class,
                    requestTransfer, getSupportFragmentManager(), "json/priv/payment/chad/exec");
            // A null retry policy stops the post from being sent again automatically, so a timeout
            // surfaces as a failure rather than a second execution attempt.
            requestExecuteTransfer.setRetryPolicy(null);
            spiceManager.execute(requestExecuteTransfer, new CashAdvacneExecutionRequestListener());
        }

    }

    /**
     * Listener for the cash advance execution request.
     *
     */
    private final class CashAdvacneExecutionRequestListener implements RequestProgressListener, RequestListener<ResponseCashAdvance> {

        @Override
        public void onRequestSuccess(ResponseCashAdvance responseCashAdvance) {
            onRequestCashAdvanceExecutionComplete(responseCashAdvance);
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            // The entered PIN is cleared on failure, so any new attempt needs it typed again.
            if(pinMenu != null) pinMenu.clearPin();
            onRequestCashAdvanceExecutionError(ErrorHandler.handlePrivateError(null, CashAdvanceConfirmationFragment.this, e));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            // Progress updates drive the shared loading indicator for this screen.
            LoadingFragmentHandler.handleProgress(progress, CashAdvanceConfirmationFragment.this);
        }

	}

    /**
     * The request has been completed
     *
     * @param responseTransfer
     */
    public void onRequestCashAdvanceExecutionComplete(ResponseCashAdvance responseTransfer) {

        // A non-null type on the response marks a server-side error even when the call itself
        // succeeded; a null response is handled the same way.
        if (responseTransfer == null || responseTransfer.getType() != null) {
            if(pinMenu != null) pinMenu.clearPin();
            onRequestCashAdvanceExecutionError(ErrorHandler.handlePrivateError(responseTransfer, this));
            return;
        }

        // On success the response, request and card details go to the done screen, and this screen
        // finishes so Back cannot return to an operation that was already executed.
        Intent mIntent = new Intent(CashAdvanceConfirmationFragment.this, CashAdvanceDoneFragment.class);
        mIntent.putExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, responseTransfer);
        mIntent.putExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, requestTransfer);
        mIntent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_NAME_TAG, cardAccountName);
        mIntent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_NUMBER_TAG, cardAccountNumber);
        mIntent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_CURRENCY_TAG, cardAccountCurrency);
        mIntent.putExtra("ASSOCI_CARD", assocAccCard);
        startActivity(mIntent);
        finish();

    }

    /**
     * The request has failed
     *
     * @param errorStatus
     */
    public void onRequestCashAdvanceExecutionError(ErrorStatus errorStatus) {

        // An unknown result opens the done screen with only the request, without a response, and
        // leaves this screen open. A business error shows the server's message in a dialog. Any
        // other code gets no handling here.
        if(errorStatus.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {
            Intent i = new Intent(this, CashAdvanceDoneFragment.class);
            i.putExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, requestTransfer);
            startActivity(i);
        } else if(errorStatus.getErrorCode() == ErrorHandler.BUSINESS_ERROR){
            new DialogPopup(CashAdvanceConfirmationFragment.this, getSupportFragmentManager()).dialogException(this, errorStatus.getErrorResponse().getMessage());
        }

    }

    @Override
    public void onDestroy() {
        // shouldStop is called only on a manager that is running.
        if(spiceManager.isStarted())
            spiceManager.shouldStop();
        super.onDestroy();
    }

    private void formatReqCred2() {
        // Reached only from onCreate's token branch; the token field and both resend buttons are
        // looked up inside the token layout.
        smsConfirmationLayout.setVisibility(View.VISIBLE);
        smsTokenEt = (EditText) smsConfirmationLayout.findViewById(R.id.sms_token_et);
        newSmsTokenBtn = (Button) smsConfirmationLayout.findViewById(R.id.new_sms_token_btn);
        newEmailTokenBtn = (Button) smsConfirmationLayout.findViewById(R.id.new_email_token_btn);
        initOTPComponent();
    }

    /**
     * Initializes the OTP component.
     */
    private void initOTPComponent(){
        // The saved default method decides which resend button shows first, then each method in
        // the saved list shows its own button. With default email and a list holding SMS and
        // email, both buttons show. With default SMS and an empty or null list, only SMS shows.
        List<AuthenticationMethod> authenticationMethodsList = PersistentData.getSingleton().getAuthenticationMethods();
        AuthenticationMethod defauthenticationMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
        // Fixed SMS and email options; their types are sent by the buttons and matched against the
        // default and the list.
        final AuthenticationMethod smsAuthenticationOption = AuthenticationMethod.getSMSInstance();
        final AuthenticationMethod emailAuthenticationOption = AuthenticationMethod.getEmailInstance();

        newSmsTokenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewOTP(smsAuthenticationOption);
            }
        });
        newEmailTokenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewOTP(emailAuthenticationOption);
            }
        });
        // Without a default, the SMS button is shown and the email button keeps the visibility set
        // in the layout.
        if(defauthenticationMethod != null){
            // The default's button is shown and the other is hidden; the list checks below can
            // show the hidden one again.
            if(smsAuthenticationOption.getType() == defauthenticationMethod.getType()){
                newSmsTokenBtn.setVisibility(View.VISIBLE);
                newEmailTokenBtn.setVisibility(View.GONE);
            }
            if(emailAuthenticationOption.getType() == defauthenticationMethod.getType()){
                newEmailTokenBtn.setVisibility(View.VISIBLE);
                newSmsTokenBtn.setVisibility(View.GONE);
            }
            if(authenticationMethodsList != null && hasMethod(smsAuthenticationOption.getType(), authenticationMethodsList))
                newSmsTokenBtn.setVisibility(View.VISIBLE);
            if(authenticationMethodsList != null && hasMethod(emailAuthenticationOption.getType(), authenticationMethodsList))
                newEmailTokenBtn.setVisibility(View.VISIBLE);
        } else newSmsTokenBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Validation of the type of Authentication methods selected.
     *
     * @param code type of the Authentication Method
     * @return true if the type Authentication Methods exists
     */
    private boolean hasMethod(int code, List<AuthenticationMethod> authenticationMethodsList) {
        // Linear scan that returns on the first method with the given type; an empty list gives
        // false.
        for(AuthenticationMethod authenticationMethod: authenticationMethodsList) {
            if(authenticationMethod.getType() == code) return true;
        }
        return false;
    }

    /**
     * Request for the RSA AUth.
     *
     */
    private void getOperAuth() {
        // Authorisation needs the previous response's operation id; without it the click posts
        // nothing.
        if(responseTransfer != null) {
            // The entered token becomes the value of a credential with reqCred2's type and key.
            // The credential is null if reqCred2 or its type is missing.
            FilledCredential filledCredential = (responseTransfer.getReqCred2() != null && responseTransfer.getReqCred2().getType() != null && smsTokenEt != null) ? new FilledCredential(responseTransfer.getReqCred2().getType(), responseTransfer.getReqCred2().getKey(), smsTokenEt.getText().toString()) : null;
            RequestOperAuth requestOperAuth = new RequestOperAuth(responseTransfer.getOprId(), filledCredential);
            BasePostSpiceRequest<ResponseOperAuth> operAuth = new BasePostSpiceRequest<ResponseOperAuth>(ResponseOperAuth.class,
                    requestOperAuth, getSupportFragmentManager(), "json/priv/rsa/oper/auth");
            operAuth.setRetryPolicy(null);
            spiceManager.execute(operAuth, new OperAuthRequestListener());
        }
    }

    private final class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth> {

        @Override
        public void onRequestSuccess(ResponseOperAuth responseOperAuth) {
            // Accepted only when a response arrives with no error type. isOperAuth is cleared
            // first, so later clicks execute instead of authorising again.
            if(responseOperAuth != null && responseOperAuth.getType() == null) {
                isOperAuth = false;
                // If a PIN is also required, the token layout is swapped for the PIN layout and
                // the user must confirm again; execution waits for that click.
                if(responseTransfer != null && responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType() != null
                        && responseTransfer.getReqCred().getType().equals("1") ){
                    smsConfirmationLayout.setVisibility(View.GONE);
                    LinearLayout pinConfirmationLayout = (LinearLayout) findViewById(R.id.pin_confirmation_layout);
                    pinConfirmationLayout.setVisibility(View.VISIBLE);
                    pinMenu = new PinMenu(CashAdvanceConfirmationFragment.this);
                    pinMenu.formatMenu(responseTransfer.getReqCred().getVal());
                    initButtonConfirmEvent((Button) pinConfirmationLayout.findViewById(R.id.buttonConfirm));
                    return;
                }

                // No PIN needed: execution follows right away, with reqCred's credential if one is
                // defined.
                getCashAdvanceExecution(responseTransfer);
                return;
            }
            // A rejected token or error response goes through the same error handling as
            // execution, and token mode stays active so the user can try again.
            onRequestCashAdvanceExecutionError(ErrorHandler.handlePrivateError(responseOperAuth, CashAdvanceConfirmationFragment.this));
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            // Transport failures use the same handling as execution failures.
            onRequestCashAdvanceExecutionError(ErrorHandler.handlePrivateError(null, CashAdvanceConfirmationFragment.this, e));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, CashAdvanceConfirmationFragment.this);
        }

    }

    private void getNewOTP(AuthenticationMethod authenticationMethod){
        // Nothing is posted without a pending request.
        if(requestTransfer != null){
            // The challenge reuses the pending request with the current operation id and switches
            // the credential type to the chosen delivery method, creating the credential when it is
            // missing. The execution path overwrites it at setFilledCred, so this type never
            // reaches the execution call.
            requestTransfer.setOprId(responseTransfer.getOprId());
            if (requestTransfer.getFilledCred() == null) {
                requestTransfer.setFilledCred(new FilledCredential(String.valueOf(authenticationMethod.getType())));
            } else {
                requestTransfer.getFilledCred().setType(String.valueOf(authenticationMethod.getType()));
            }
            // The challenge response only signals whether a new token was sent; it does not
            // replace responseTransfer.
            BasePostSpiceRequest<ResponseCashAdvance> requestTransferChall = new BasePostSpiceRequest<ResponseCashAdvance>(ResponseCashAdvance.class,
                    requestTransfer, getSupportFragmentManager(), "json/priv/trf/external/chall");
            requestTransferChall.setRetryPolicy(null);
            spiceManager.execute(requestTransferChall, new NewSmsTokenRequestListener());
        }
    }

    /**
     * Listener for the new token request.
     *
     */
    private final class NewSmsTokenRequestListener implements RequestProgressListener, RequestListener<ResponseCashAdvance> {
        @Override
        public void onRequestSuccess(ResponseCashAdvance responseTransfer) {
            // Only an explicit error type counts as failure here. The parameter shadows the
            // responseTransfer field, so that field is left unchanged.
            if (responseTransfer != null && responseTransfer.getType() != null) {
                onRequestCashAdvanceExecutionError(ErrorHandler.handlePrivateError(responseTransfer, CashAdvanceConfirmationFragment.this));
                return;
            }
            CustomDialogFragment dialog = new CustomDialogFragment(getResources().getString(R.string.success), getResources().getString(R.string.rsa_new_sms_sent));
            // While the app is in the background, the success dialog is queued with ErrorHandler
            // instead of being shown now.
            if (!ApplicationClass.isBackground) {
                dialog.show(getSupportFragmentManager(), "success");
            } else {
                ErrorHandler.addToPendingDialogs(dialog);
            }
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            // Failures use the same handling as execution failures; the PIN is not cleared here.
            onRequestCashAdvanceExecutionError(ErrorHandler.handlePrivateError(null, CashAdvanceConfirmationFragment.this, e));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, CashAdvanceConfirmationFragment.this);
        }
    }

}
