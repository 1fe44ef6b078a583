/*
 * Shows a pending commodity exchange for approval and collects the credential the server asked for
 * before posting the approval. The earlier step's response, request and exchange arrive as intent
 * extras. initRsaComponents reads reqCred2 and reqCred from the response and picks an OTP layout,
 * a PIN layout or a single confirm button, and all of these share one click handler. While
 * isOperAuth is true, a click first posts the typed code to the operation-auth endpoint. Once that
 * passes, the PIN step or the approval execution follows, and a successful or unknown-result
 * execution opens the done screen.
 */
package mz.co.bci.banking.Private.CommodityExchange;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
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
import mz.co.bci.jsonparser.RequestObjects.RequestAuthorizeCommodityExchange;
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseAuthorizeCommodityExchange;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.jsonparser.Responseobjs.updateData.CommodityExchange;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PinMenu;

/**
 * Runs as an activity. Its spiceManager is shared by the three request kinds it posts, and each
 * result comes back to one of the inner listeners below.
 */
public class CommodityExchangeAuthorizeConfirmationFragment extends SessionActivity {
    /**
     * Starts as the earlier step's response, read from the intent. A successful execution replaces
     * it so the done screen receives the execution's result. Its oprId is copied into every
     * request this screen sends.
     */
    private ResponseAuthorizeCommodityExchange responseAuthorizeCommodityExchange;
    /**
     * Carried over from the earlier step. The execution and new-code calls change and resend this
     * same object instead of building a new one.
     */
    private RequestAuthorizeCommodityExchange requestAuthorizeCommodityExchange;
    private CommodityExchange commodityExchange;
    /**
     * Stays null unless the PIN layout was set up. When it is null, the execution still sends
     * reqCred's type and key but with a null value.
     */
    private PinMenu pinMenu;

    /**
     * Started in onCreate and stopped in onDestroy.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    /**
     * True while a second credential of type "3" or "4" still has to be checked. It decides what
     * every confirm click does, and it is cleared only after an accepted operation-auth answer.
     */
    private boolean isOperAuth = false;

    private LinearLayout smsConfirmationLayout;

    /**
     * Holds the typed code. onResume may repoint it at the field inside smsMenuLayout, so the code
     * read on confirm comes from whichever field was assigned last.
     */
    private EditText smsTokenEt;
    private Button newSmsTokenBtn;
    private Button newEmailTokenBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started before any button wired by initRsaComponents can execute a request.
        spiceManager.start(this);
        // On tablets the orientation lock is lifted. On other devices the requested orientation is
        // left as it was.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        setContentView(R.layout.commodity_exchange_authorize_confirmation_fragment);
        // Looked up before initRsaComponents, which shows this layout and binds its OTP controls.
        smsConfirmationLayout = (LinearLayout) findViewById(R.id.sms_confirmation_layout);

        // The response field is read from the intent first, so this call takes the branch that
        // matches the server's requested credentials. onResume repeats it while an OTP is pending.
        responseAuthorizeCommodityExchange = (ResponseAuthorizeCommodityExchange) getIntent().getSerializableExtra(
                ActivitiesWorkFlow.COMMODITY_EXCHANGE_RESPONSE_TAG);
        initRsaComponents();

    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionBarTitle.setToolBarTitle(this, getString(R.string.commodity_exchange_title), null);
        showActionBarItens(R.drawable.bci_logo_selector, null, true);
        // The extras are read again on every resume, so the response field is reset to the
        // intent's copy here.
        commodityExchange = (CommodityExchange) getIntent().getSerializableExtra(
                ActivitiesWorkFlow.COMMODITY_EXCHANGE_TAG);
        responseAuthorizeCommodityExchange = (ResponseAuthorizeCommodityExchange) getIntent().getSerializableExtra(
                ActivitiesWorkFlow.COMMODITY_EXCHANGE_RESPONSE_TAG);
        requestAuthorizeCommodityExchange = (RequestAuthorizeCommodityExchange) getIntent().getSerializableExtra(
                ActivitiesWorkFlow.COMMODITY_EXCHANGE_REQUEST_TAG);
        // The summary views are filled only when the exchange extra is present.
        if (commodityExchange != null) {
            initFields();
        }


        // This runs after the extras are read, so the branch chosen matches the server's requested
        // credentials. It is skipped once the OTP check has passed.
        if (isOperAuth) {
            initRsaComponents();
        }

        // If the layout has an smsMenuLayout, its token field replaces the one bound by
        // formatReqCred2.
        LinearLayout smsReadLayout = (LinearLayout) findViewById(R.id.smsMenuLayout);
        if (smsReadLayout != null) {
            smsTokenEt = (EditText) smsReadLayout.findViewById(R.id.sms_token_et);
        }

        // The field is passed as it stands after the lookups above, and it may be null.
        readSMS(smsTokenEt);

    }

    /**
     * Chooses the credential UI from the response, checking reqCred2 before reqCred. A reqCred2 of
     * type "3" or "4" wins even when reqCred is type "1", and that PIN step is handled later by
     * OperAuthRequestListener. For example, reqCred2 type "4" with reqCred type "1" first gives
     * the OTP layout without the new_sms_container, then the PIN layout once the code passes. Any
     * other case, including a null response, ends in the single confirm button.
     */
    private void initRsaComponents() {
        if (responseAuthorizeCommodityExchange != null &&
                responseAuthorizeCommodityExchange.getReqCred2() != null
                && responseAuthorizeCommodityExchange.getReqCred2().getType() != null
                && (responseAuthorizeCommodityExchange.getReqCred2().getType().equals("3") || responseAuthorizeCommodityExchange.getReqCred2().getType().equals("4"))) {
            isOperAuth = true;
            formatReqCred2();
            if (smsConfirmationLayout != null) {
                initButtonConfirmEvent((Button) smsConfirmationLayout.findViewById(R.id.confirmButton));
            }
            // Type "4" hides new_sms_container. Type "3" leaves it visible.
            if (responseAuthorizeCommodityExchange.getReqCred2().getType().equals("4")) {
                LinearLayout newSMSContainer = (LinearLayout) findViewById(R.id.new_sms_container);
                newSMSContainer.setVisibility(View.GONE);
            }
        } else if (responseAuthorizeCommodityExchange != null &&
                responseAuthorizeCommodityExchange.getReqCred() != null
                && responseAuthorizeCommodityExchange.getReqCred().getType() != null
                && responseAuthorizeCommodityExchange.getReqCred().getType().equals("1")) {
            LinearLayout confirmationLayout = (LinearLayout) findViewById(R.id.pin_confirmation_layout);
            confirmationLayout.setVisibility(View.VISIBLE);
            pinMenu = new PinMenu(this);
            // The PIN menu is laid out from the value the server sent with reqCred.
            pinMenu.formatMenu(responseAuthorizeCommodityExchange.getReqCred().getVal());
            initButtonConfirmEvent((Button) confirmationLayout.findViewById(R.id.buttonConfirm));
        } else {
            Button singleButtonConfirm = (Button) findViewById(R.id.singleButtonConfirm);
            singleButtonConfirm.setVisibility(View.VISIBLE);
            initButtonConfirmEvent(singleButtonConfirm);
        }
    }


    /**
     * All confirm buttons share this handler. Its action is chosen from isOperAuth at click time,
     * not when it was attached, so a button wired during the OTP step executes the approval once
     * isOperAuth is cleared.
     */
    private void initButtonConfirmEvent(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOperAuth) {
                    getCommodityExchangeAuthorizeExecution();
                } else if (smsTokenEt != null && !smsTokenEt.getText().toString().isEmpty()) {
                    getOperAuth();
                } else {
                    CustomDialogFragment dialog = new CustomDialogFragment(getResources().getString(R.string.error), getResources().getString(R.string.rsa_error_empty_token));
                    dialog.show(getSupportFragmentManager(), "error");
                }
            }
        });
    }

    /**
     * Builds the credential from reqCred's type and key plus the PIN from pinMenu. If reqCred
     * lacks a type or key, the request goes out with a null credential, which replaces any
     * credential set earlier by getNewOTP. Nothing is sent when the response is null.
     */
    private void getCommodityExchangeAuthorizeExecution() {
        if (responseAuthorizeCommodityExchange != null) {
            FilledCredential filledCredential = null;
            if (responseAuthorizeCommodityExchange.getReqCred() != null
                    && responseAuthorizeCommodityExchange.getReqCred().getType() != null
                    && responseAuthorizeCommodityExchange.getReqCred().getKey() != null) {
                String type = responseAuthorizeCommodityExchange.getReqCred().getType();
                String key = responseAuthorizeCommodityExchange.getReqCred().getKey();
                String value = pinMenu != null ? pinMenu.getPin() : null;
                filledCredential = new FilledCredential(type, key, value);
            }
            requestAuthorizeCommodityExchange.setFilledCred(filledCredential);
            // The operation id from the response ties this execution to the operation the server
            // opened.
            requestAuthorizeCommodityExchange.setOprId(responseAuthorizeCommodityExchange.getOprId());
            BasePostSpiceRequest<ResponseAuthorizeCommodityExchange> spiceRequest = new BasePostSpiceRequest<>(
                    ResponseAuthorizeCommodityExchange.class, requestAuthorizeCommodityExchange, getSupportFragmentManager(),
                    "json/priv/commodity/exchange/approval/execute");
            // The retry policy is cleared, so a failed approval is not posted again automatically.
            spiceRequest.setRetryPolicy(null);
            spiceManager.execute(spiceRequest, new CommodityExchangeAuthorizeExecutionListener());
        }
    }

    /**
     * Sends the typed code under reqCred2's type and key, together with the response's oprId. If
     * reqCred2 or its type is missing, the oprId goes out with a null credential. Only the type is
     * checked, so the key may be null.
     */
    private void getOperAuth() {
        if (responseAuthorizeCommodityExchange != null) {
            FilledCredential filledCredential = null;
            if (responseAuthorizeCommodityExchange.getReqCred2() != null
                    && responseAuthorizeCommodityExchange.getReqCred2().getType() != null
                    && smsTokenEt != null) {
                String type = responseAuthorizeCommodityExchange.getReqCred2().getType();
                String key = responseAuthorizeCommodityExchange.getReqCred2().getKey();
                String value = smsTokenEt.getText().toString();
                filledCredential = new FilledCredential(type, key, value);
            }

            RequestOperAuth operAuth = new RequestOperAuth(responseAuthorizeCommodityExchange.getOprId(), filledCredential);
            BasePostSpiceRequest<ResponseOperAuth> spiceRequest = new BasePostSpiceRequest<>(
                    ResponseOperAuth.class, operAuth, getSupportFragmentManager(),
                    "json/priv/rsa/oper/auth");
            spiceRequest.setRetryPolicy(null);
            spiceManager.execute(spiceRequest, new OperAuthRequestListener());
        }
    }

    /**
     * Receives the result of the code check and decides whether the approval can go ahead.
     */
    private final class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth> {


        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorStatus errorStatus = ErrorHandler.handlePrivateError(null, CommodityExchangeAuthorizeConfirmationFragment.this, spiceException);
            // An unknown outcome is treated as possibly completed. The done screen is opened with
            // the response field as it stands, which is the earlier response and not an execution
            // result.
            if (errorStatus.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {
                redirectToSuccess();
            }
        }

        @Override
        public void onRequestSuccess(ResponseOperAuth responseOperAuth) {
            // A response without a type counts as acceptance. isOperAuth is cleared first, so the
            // next confirm executes the approval instead of checking a code again.
            if (responseOperAuth != null && responseOperAuth.getType() == null) {
                isOperAuth = false;
                // If reqCred also asks for type "1", the OTP layout is swapped for the PIN layout
                // and its button is wired. Otherwise the approval is executed at once, without
                // another click.
                if (responseAuthorizeCommodityExchange != null
                        && responseAuthorizeCommodityExchange.getReqCred() != null &&
                        responseAuthorizeCommodityExchange.getReqCred().getType() != null
                        && responseAuthorizeCommodityExchange.getReqCred().getType().equals("1")) {
                    smsConfirmationLayout.setVisibility(View.GONE);

                    LinearLayout confirmationLayout =
                            (LinearLayout) findViewById(R.id.pin_confirmation_layout);
                    confirmationLayout.setVisibility(View.VISIBLE);
                    pinMenu = new PinMenu(CommodityExchangeAuthorizeConfirmationFragment.this);
                    pinMenu.formatMenu(responseAuthorizeCommodityExchange.getReqCred().getVal());
                    initButtonConfirmEvent((Button) confirmationLayout.findViewById(R.id.buttonConfirm));
                } else {
                    getCommodityExchangeAuthorizeExecution();
                }
            } else {
                // A null response or an error answer (e.g. a wrong code) is reported.
                ErrorHandler.handlePrivateError(responseOperAuth, CommodityExchangeAuthorizeConfirmationFragment.this);
            }

        }


        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, CommodityExchangeAuthorizeConfirmationFragment.this);
        }
    }

    /**
     * Handles the approval execution. It opens the done screen on success or on an unknown result,
     * and otherwise clears the PIN.
     */
    public class CommodityExchangeAuthorizeExecutionListener implements RequestProgressListener, RequestListener<ResponseAuthorizeCommodityExchange> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The entered PIN is wiped on any failure, so a retry starts empty.
            if (pinMenu != null) {
                pinMenu.clearPin();
            }
            ErrorStatus errorStatus = ErrorHandler.handlePrivateError(null, CommodityExchangeAuthorizeConfirmationFragment.this, spiceException);
            if (errorStatus.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {
                redirectToSuccess();
            }
        }

        @Override
        public void onRequestSuccess(ResponseAuthorizeCommodityExchange responseAuthorizeCommodityExchange) {
            if (responseAuthorizeCommodityExchange != null && responseAuthorizeCommodityExchange.getType() == null) {
                // The done screen reads the execution's status, logId and operDate.
                CommodityExchangeAuthorizeConfirmationFragment.this.responseAuthorizeCommodityExchange = responseAuthorizeCommodityExchange;
                redirectToSuccess();
            } else if (pinMenu != null) {
                pinMenu.clearPin();
            }
        }


        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, CommodityExchangeAuthorizeConfirmationFragment.this);
        }

    }

    /**
     * Opens the done screen without finishing this one. It passes the current response field
     * together with the exchange.
     */
    private void redirectToSuccess() {
        Intent goToCommodityExchangeAuthorizeDone = new Intent(CommodityExchangeAuthorizeConfirmationFragment.this, CommodityExchangeAuthorizeDoneFragment.class);
        goToCommodityExchangeAuthorizeDone.putExtra(ActivitiesWorkFlow.COMMODITY_EXCHANGE_RESPONSE_TAG, responseAuthorizeCommodityExchange);
        goToCommodityExchangeAuthorizeDone.putExtra(ActivitiesWorkFlow.COMMODITY_EXCHANGE_TAG, commodityExchange);
        startActivity(goToCommodityExchangeAuthorizeDone);
    }

    /**
     * Shows the OTP layout and binds its field and both new-code buttons. These must be assigned
     * before initOTPComponent attaches listeners to them.
     */
    private void formatReqCred2() {
        smsConfirmationLayout.setVisibility(View.VISIBLE);
        smsTokenEt = (EditText) smsConfirmationLayout.findViewById(R.id.sms_token_et);
        newSmsTokenBtn = (Button) smsConfirmationLayout.findViewById(R.id.new_sms_token_btn);
        newEmailTokenBtn = (Button) smsConfirmationLayout.findViewById(R.id.new_email_token_btn);
        initOTPComponent();
    }


    /**
     * Decides which new-code buttons appear, using the stored default method and the list of
     * allowed methods. The default first shows its own button and hides the other, and then each
     * type found in the list is made visible. For example, a default of SMS with a list holding
     * only the email type leaves both buttons visible. With no default, only the SMS button is set
     * visible and the list is not consulted, so the email button keeps its layout visibility.
     */
    private void initOTPComponent() {
        List<AuthenticationMethod> authenticationMethods = PersistentData
                .getSingleton().getAuthenticationMethods();
        AuthenticationMethod defaultAuthenticationMethod = PersistentData
                .getSingleton().getDefaultAuthenticationMethod();

        // Only the int types of these instances are compared, and each is also handed to getNewOTP
        // as the chosen method.
        final AuthenticationMethod SMS = AuthenticationMethod
                .getSMSInstance();
        final AuthenticationMethod EMAIL = AuthenticationMethod
                .getEmailInstance();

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
        // These checks run in order, so a later match can make visible a button that an earlier
        // one hid.
        if (defaultAuthenticationMethod != null) {
            if (SMS.getType() == defaultAuthenticationMethod.getType()) {
                newSmsTokenBtn.setVisibility(View.VISIBLE);
                newEmailTokenBtn.setVisibility(View.GONE);
            }

            if (EMAIL.getType() == defaultAuthenticationMethod.getType()) {
                newEmailTokenBtn.setVisibility(View.VISIBLE);
                newSmsTokenBtn.setVisibility(View.GONE);
            }

            if (authenticationMethods != null
                    && hasMethod(SMS.getType(), authenticationMethods)) {
                newSmsTokenBtn.setVisibility(View.VISIBLE);
            }

            if (authenticationMethods != null
                    && hasMethod(EMAIL.getType(), authenticationMethods)) {
                newEmailTokenBtn.setVisibility(View.VISIBLE);
            }

        } else {
            newSmsTokenBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A linear scan that compares int types. An empty list returns false.
     */
    private boolean hasMethod(int auth, List<AuthenticationMethod> authMethods) {


        for (AuthenticationMethod authenticationMethod : authMethods) {
            if (authenticationMethod.getType() == auth) {
                return true;
            }

        }
        return false;

    }

    /**
     * Reuses the pending request and only changes its credential type to the chosen method (a
     * missing credential is created). For
     * example, an SMS instance whose type is 2 would be sent as "2". The request is then posted to
     * the challenge endpoint, which sends a new code.
     */
    private void getNewOTP(AuthenticationMethod method) {
        // The oprId is refreshed from the response so the challenge names the same operation as
        // the approval.
        requestAuthorizeCommodityExchange.setOprId(responseAuthorizeCommodityExchange.getOprId());
        if (requestAuthorizeCommodityExchange.getFilledCred() == null) {
            requestAuthorizeCommodityExchange.setFilledCred(new FilledCredential(String.valueOf(method.getType())));
        } else {
            requestAuthorizeCommodityExchange.getFilledCred().setType(
                    String.valueOf(method.getType()));
        }

        BasePostSpiceRequest<ResponseAuthorizeCommodityExchange> spiceRequest = new BasePostSpiceRequest<>(
                ResponseAuthorizeCommodityExchange.class, requestAuthorizeCommodityExchange, getSupportFragmentManager(),
                "json/priv/commodity/exchange/approval/challenge");
        // Retries are disabled so one tap asks for at most one new code.
        spiceRequest.setRetryPolicy(null);
        spiceManager.execute(spiceRequest, new NewSmsTokenRequestListener());
    }

    /**
     * Reports the result of asking for a new code. Both error paths go through redirectFragment.
     */
    private class NewSmsTokenRequestListener implements
            RequestProgressListener, RequestListener<ResponseAuthorizeCommodityExchange> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {

            ErrorStatus status = ErrorHandler.handlePrivateError(null, CommodityExchangeAuthorizeConfirmationFragment.this, spiceException);
            redirectFragment(status);
        }

        @Override
        public void onRequestSuccess(ResponseAuthorizeCommodityExchange responseOperAuth) {
            // A typed answer is an error reply. A null response falls through to the success
            // dialog.
            if (responseOperAuth != null && responseOperAuth.getType() != null) {
                redirectFragment(ErrorHandler.handlePrivateError(responseOperAuth, CommodityExchangeAuthorizeConfirmationFragment.this));
                return;
            }
            CustomDialogFragment dialog = new CustomDialogFragment(getResources().getString(R.string.success), getResources().getString(R.string.rsa_new_sms_sent));

            // When the app is in the background, the dialog is queued in ErrorHandler instead of
            // being shown.
            if (!ApplicationClass.isBackground)
                dialog.show(getSupportFragmentManager(), "success");
            else ErrorHandler.addToPendingDialogs(dialog);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, CommodityExchangeAuthorizeConfirmationFragment.this);
        }

        /**
         * Only an unknown result reopens this activity with the same response, request and
         * exchange extras, so the screen is rebuilt from those values. Any other status is left to
         * what handlePrivateError has already done.
         */
        private void redirectFragment(ErrorStatus status) {

            if (status.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {
                Intent intent = new Intent(CommodityExchangeAuthorizeConfirmationFragment.this, CommodityExchangeAuthorizeConfirmationFragment.class);
                intent.putExtra(ActivitiesWorkFlow.COMMODITY_EXCHANGE_RESPONSE_TAG, responseAuthorizeCommodityExchange);
                intent.putExtra(ActivitiesWorkFlow.COMMODITY_EXCHANGE_REQUEST_TAG, requestAuthorizeCommodityExchange);
                intent.putExtra(ActivitiesWorkFlow.COMMODITY_EXCHANGE_TAG, commodityExchange);
                startActivity(intent);

            }

        }

    }

    /**
     * Copies the exchange into the summary views. Only the amount goes through FormatterClass; the
     * fee is shown in its String.valueOf form.
     */
    private void initFields() {
        TextView orderId = (TextView) findViewById(R.id.textOrderId);
        TextView orderDate = (TextView) findViewById(R.id.orderDate);
        TextView account = (TextView) findViewById(R.id.textViewAccount);
        TextView requestTypeDescription = (TextView) findViewById(R.id.textViewRequestTypeDesc);
        TextView amount = (TextView) findViewById(R.id.textViewAmount);
        TextView currency = (TextView) findViewById(R.id.textViewCurrency);
        TextView descriptive = (TextView) findViewById(R.id.textDescriptive);
        TextView fee = (TextView) findViewById(R.id.textViewFee);

        orderId.setText(commodityExchange.getPurchaseId());
        orderDate.setText(commodityExchange.getRequestDate());
        account.setText(commodityExchange.getPayerAccount());
        requestTypeDescription.setText(commodityExchange.getRequestTypeDesc());
        currency.setText(commodityExchange.getCurrency());
        fee.setText(String.valueOf(commodityExchange.getFee()));
        amount.setText(FormatterClass.formatNumberToDisplay(commodityExchange.getAmountToAuthorize() ));
        descriptive.setText(commodityExchange.getDescriptive());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home item closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The isStarted check means a manager that was never started is not told to stop, and it
        // is stopped before super.onDestroy runs.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }
}
