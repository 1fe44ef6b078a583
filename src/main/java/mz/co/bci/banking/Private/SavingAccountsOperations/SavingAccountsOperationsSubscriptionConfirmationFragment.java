/*
 * Shows the last step before subscribing to a savings product that was simulated earlier. The
 * simulated request and response and some display strings come from the launching Intent, and the
 * summary views are filled from them. On confirm, the screen either posts the subscription to the
 * execution endpoint or first posts an SMS token to oper/auth and continues from that listener.
 * The fields isOperAuth, pinMenu, smsTokenEt, requestSimulate and responseSimulate are shared by
 * onCreate, the click handler and both listeners. A successful execution opens the done screen and
 * closes this one, and errors go through ErrorHandler.
 */
package mz.co.bci.banking.Private.SavingAccountsOperations;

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

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.controller.ErrorStatus;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.RequestObjects.RequestSavingsAccountSubscribe;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseSavingsAccountSubscribe;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PinMenu;

public class SavingAccountsOperationsSubscriptionConfirmationFragment extends SessionActivity {

    /**
     * Intent extra keys read in onCreate. The two simulate extras must hold Serializable objects
     * of the subscribe request and response types, since they are cast directly to those types.
     */
    public static String RATE = "rate";
    public static String DEB_ACCOUNT_CUR = "deb_account_cur";
    public static String DEB_ACCOUNT_NAME = "deb_account_name";
    public static String INTEREST_ACCOUNT_NAME = "interest_account_name";
    public static String PRODUCT_DESC = "product_desc";
    public static String REQUEST_SIMULATE = "request_simulate";
    public static String RESPONSE_SIMULATE = "response_simulate";

    /**
     * Result of the earlier simulation; its oprId and credential descriptors decide which inputs
     * are shown and are sent in both later requests.
     */
    private ResponseSavingsAccountSubscribe responseSimulate;
    /**
     * Reused as the body of the execution request. The filled credential and oprId are set on it
     * just before sending, and the same object is handed to the done screen.
     */
    private RequestSavingsAccountSubscribe requestSimulate;
    private String rate;
    private String currency;
    private String debAccountName;
    private String interesAccountName;
    private String prodDesc;

    /**
     * Created only when a PIN credential of type "1" is needed, so it stays null otherwise and
     * every use checks for null.
     */
    private PinMenu pinMenu;
    private Button newSmsTokenBtn;
    /**
     * Bound only in the SMS branch of onCreate; null when no SMS step is required.
     */
    private EditText smsTokenEt;

    protected final String TAG = "CashAdvanceConfirmationFragment";
    /**
     * Started in onCreate and stopped in onDestroy; both network calls of this screen run through
     * it.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    /**
     * True while the SMS step is still pending. The confirm button reads it to pick the endpoint,
     * and the oper/auth listener clears it after success so the next tap goes to execution.
     */
    private boolean isOperAuth = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, TAG + " onCreate");
        // Started before any request can be executed from the confirm button.
        spiceManager.start(this);
        setContentView(R.layout.saving_accounts_opr_subscription_confirmation_fragment_layout);

        rate = getIntent().getStringExtra(RATE);
        currency = getIntent().getStringExtra(DEB_ACCOUNT_CUR);
        debAccountName = getIntent().getStringExtra(DEB_ACCOUNT_NAME);
        interesAccountName = getIntent().getStringExtra(INTEREST_ACCOUNT_NAME);
        prodDesc = getIntent().getStringExtra(PRODUCT_DESC);
        requestSimulate = (RequestSavingsAccountSubscribe) getIntent().getSerializableExtra(REQUEST_SIMULATE);
        responseSimulate = (ResponseSavingsAccountSubscribe) getIntent().getSerializableExtra(RESPONSE_SIMULATE);

        // Requires requestSimulate to be present, because the formatter dereferences it without a
        // null check.
        formatConfirmationFields();
        formatTopMenu();

        // A second credential of type "3" or "4" asks the SMS code, sent to oper/auth before the
        // execution.
        if(null!=responseSimulate && null!=responseSimulate.getReqCred2() && null!=responseSimulate.getReqCred2().getType() && (responseSimulate.getReqCred2().getType().equals("3") || responseSimulate.getReqCred2().getType().equals("4")))
        {
            // The SMS branch wins over the PIN branch, so when both kinds of credential are
            // required only the SMS input shows here and the PIN input is shown later by
            // OperAuthRequestListener.
            isOperAuth = true;
            LinearLayout smsConfirmationLayout = (LinearLayout) findViewById(R.id.sms_confirmation_layout);
            smsConfirmationLayout.setVisibility(View.VISIBLE);
            smsTokenEt = (EditText) smsConfirmationLayout.findViewById(R.id.sms_token_et);
        }
        //tratando PIN
        else if(null!=responseSimulate && null!=responseSimulate.getReqCred() && null!=responseSimulate.getReqCred().getType() && responseSimulate.getReqCred().getType().equals("1"))
        {
            LinearLayout pinConfirmationLayout = (LinearLayout) findViewById(R.id.pin_confirmation_layout);
            pinConfirmationLayout.setVisibility(View.VISIBLE);

            // The PIN input is set up from the credential's val value.
            pinMenu = new PinMenu(this);
            pinMenu.formatMenu(responseSimulate.getReqCred().getVal());
        }

        Button buttonConfirm = (Button) findViewById(R.id.buttonConfirm);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a pending SMS step, the tap goes straight to execution with whatever PIN
                // pinMenu holds, or with no PIN value when there is no pinMenu.
                if(!isOperAuth)
                    getSubscriptionExecution(responseSimulate);
                else
                {
                    // An empty token shows an error dialog and sends nothing. Only isEmpty is
                    // checked, so text made only of spaces is still sent.
                    if (null != smsTokenEt && !smsTokenEt.getText().toString().isEmpty())
                        getOperAuth();
                    else {
                        CustomDialogFragment dialogFragment = new CustomDialogFragment(getResources().getString(R.string.error),getResources().getString(R.string.rsa_error_empty_token));
                        dialogFragment.show(getSupportFragmentManager(), "error");
                    }
                }
            }
        });

    }

    @Override
    public void onResume()
    {
        Log.d(TAG, TAG + " onResume");
        super.onResume();

        // Set in onResume so the title is restored whenever the screen returns to the foreground.
        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.saving_account_opr_title), getResources().getString(R.string.saving_account_opr_menu_constitution));
        showActionBarItens(R.drawable.bci_logo_selector, null, true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes this screen and returns to the previous one.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the middle of three step indicators: only the second gets the rounded background, and
     * all three get white text.
     */
    private void formatTopMenu(){
        TextView firstIndicator = (TextView) findViewById(R.id.firstIndicator);
        firstIndicator.setBackgroundDrawable(null);
        firstIndicator.setTextColor(getResources().getColor(R.color.white));
        TextView secondIndicator = (TextView) findViewById(R.id.secondIndicator);
        secondIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        secondIndicator.setTextColor(getResources().getColor(R.color.white));
        TextView thirdIndicator = (TextView) findViewById(R.id.thirdIndicator);
        thirdIndicator.setBackgroundDrawable(null);
        thirdIndicator.setTextColor(getResources().getColor(R.color.white));
    }

    /*
    Metodo que formata o texto explicativo da operazao para ser mostrado na pagina de confirmacao
    */
    private void formatConfirmationFields(){
        TextView accountNameValueTv = (TextView) findViewById(R.id.accountNameValueTv);
        // The debit account is shown as its name, a dash, and the account number grouped by
        // FormatterClass.
        accountNameValueTv.setText(debAccountName + " - " + FormatterClass.formatNumberToGroupBy3(requestSimulate.getDebAcc()));
        TextView productValueTv = (TextView) findViewById(R.id.productValueTv);
        productValueTv.setText(prodDesc);
        TextView amountValueTv = (TextView) findViewById(R.id.amountValueTv);
        // The amount is wrapped in a BigDecimal before display formatting.
        amountValueTv.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(requestSimulate.getAmount())));
        TextView amountCurrencyValueTv = (TextView) findViewById(R.id.amountCurrencyValueTv);
        amountCurrencyValueTv.setText(currency);

        TextView transfDateValueTv = (TextView) findViewById(R.id.startDateValueTv);
        // With no start date in the request, the current date is shown instead.
        transfDateValueTv.setText(requestSimulate.getStartDate()==null ? FormatterClass.getCurrentDateFormattedToDisplay(): FormatterClass.formatDateToDisplay(requestSimulate.getStartDate()));

        TextView opTermValueTv = (TextView) findViewById(R.id.termValueTv);
        // For example, 90 days gives "90 " followed by the localized days label.
        opTermValueTv.setText(requestSimulate.getNumOfDays() + " " + getResources().getString(R.string.saving_account_opr_subs_days));

        TextView rateValueTv = (TextView) findViewById(R.id.rateValueTv);
        // The rate is shown as received with a percent sign appended, so "4.5" becomes "4.5%".
        rateValueTv.setText(rate + "%");

        TextView interestAccountValue = (TextView) findViewById(R.id.interestAccountValue);
        interestAccountValue.setText(interesAccountName + " - " + FormatterClass.formatNumberToGroupBy3(requestSimulate.getInterestCredAccount()));
    }

    /**
     * Does nothing when the response is null. The parameter hides the field of the same name, and
     * both callers pass that field.
     */
    private void getSubscriptionExecution(ResponseSavingsAccountSubscribe responseSimulate) {
        if (null != responseSimulate) {

            FilledCredential pinCredential = null;
            // A PIN credential is built only when type and key are both present; otherwise a null
            // credential is sent.
            if (null != responseSimulate.getReqCred() && null != responseSimulate.getReqCred().getType() && null != responseSimulate.getReqCred().getKey()) {
                String type = responseSimulate.getReqCred().getType();
                String key = responseSimulate.getReqCred().getKey();
                String pin = null != pinMenu ? pinMenu.getPin() : null;
                pinCredential = new FilledCredential(type, key, pin);
            }

            // Mutates the shared request, so the copy passed to the done screen also carries the
            // credential and oprId.
            requestSimulate.setFilledCred(pinCredential);
            requestSimulate.setOprId(responseSimulate.getOprId());

            BasePostSpiceRequest<ResponseSavingsAccountSubscribe> spiceRequest = new BasePostSpiceRequest<>(ResponseSavingsAccountSubscribe.class, requestSimulate, getSupportFragmentManager(), "json/priv/savings/subscribe/exec");
            // A null retry policy stops RoboSpice from retrying, so a failed execution is not
            // resent on its own.
            spiceRequest.setRetryPolicy(null);
            spiceManager.execute(spiceRequest, new SubscriptionExecutionRequestListener());
        }
    }

    public void onRequestSavingsAccountSubscribeExecutionComplete(ResponseSavingsAccountSubscribe response){
        // Success means a non-null response whose type is null; any set type is treated as an
        // error.
        if(null != response && null == response.getType()) {
            Intent intent = new Intent(this, SavingAccountsOperationsSubscriptionDoneFragment.class);
            intent.putExtra(SavingAccountsOperationsSubscriptionDoneFragment.RESPONSE_EXECUTE, response);
            intent.putExtra(SavingAccountsOperationsSubscriptionDoneFragment.REQUEST_EXECUTE, requestSimulate);
            intent.putExtra(SavingAccountsOperationsSubscriptionDoneFragment.DEB_ACCOUNT_NAME, debAccountName);
            intent.putExtra(SavingAccountsOperationsSubscriptionDoneFragment.INTEREST_ACCOUNT_NAME, interesAccountName);
            intent.putExtra(SavingAccountsOperationsSubscriptionDoneFragment.DEB_ACCOUNT_CUR, currency);
            intent.putExtra(SavingAccountsOperationsSubscriptionDoneFragment.PRODUCT_DESC, prodDesc);
            startActivity(intent);
            finish();
        } else{
            // The PIN is cleared so the user must type it again before another attempt.
            if (null != pinMenu)
                pinMenu.clearPin();
            ErrorStatus error = ErrorHandler.handlePrivateError(response, this);
            onRequestSavingsAccountSubscribeExecutionError(error);
        }
    }

    public void onRequestSavingsAccountSubscribeExecutionError(ErrorStatus error){
        // UNKNOWN_RESULT opens the done screen with only the request and keeps this screen on the
        // back stack. BUSINESS_ERROR closes this screen, and other codes leave it open.
        if(error.getErrorCode() == ErrorHandler.UNKNOWN_RESULT)
        {
            Intent intent = new Intent(this, SavingAccountsOperationsSubscriptionDoneFragment.class);
            intent.putExtra(SavingAccountsOperationsSubscriptionDoneFragment.REQUEST_EXECUTE, requestSimulate);
            startActivity(intent);
        }
        else if(error.getErrorCode() == ErrorHandler.BUSINESS_ERROR)
            finish();
    }

    @Override
    public void onDestroy() {
        // Stopped only if it was started, so that onDestroy does not act on a manager that never
        // ran.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * Inner class so the callbacks can reach the activity's pinMenu and error methods.
     */
    private final class SubscriptionExecutionRequestListener implements RequestProgressListener, RequestListener<ResponseSavingsAccountSubscribe>
    {
        @Override
        public void onRequestSuccess(ResponseSavingsAccountSubscribe response) {
            onRequestSavingsAccountSubscribeExecutionComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if (null != pinMenu)
                pinMenu.clearPin();
            // A transport failure has no response body, so null is passed with the exception.
            ErrorStatus error = ErrorHandler.handlePrivateError(null, SavingAccountsOperationsSubscriptionConfirmationFragment.this, spiceException);
            onRequestSavingsAccountSubscribeExecutionError(error);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            // Progress updates go to the shared loading handler, which works with this activity.
            LoadingFragmentHandler.handleProgress(requestProgress, SavingAccountsOperationsSubscriptionConfirmationFragment.this);
        }
    }

    /**
     * requisica tansacao autorizada
     */
    private void getOperAuth(){
        // Unlike the PIN path, the token credential needs only a type, so its key may be null.
        if(null != responseSimulate) {
            FilledCredential smsTokenCredential = null;
            if (null != responseSimulate.getReqCred2() && null != responseSimulate.getReqCred2().getType() && null != smsTokenEt) {
                String type = responseSimulate.getReqCred2().getType();
                String key = responseSimulate.getReqCred2().getKey();
                String val = smsTokenEt.getText().toString();
                smsTokenCredential = new FilledCredential(type, key, val);
            }
            // The simulation's oprId ties the SMS authorization to the same operation that
            // execution will later use.
            RequestOperAuth req = new RequestOperAuth(responseSimulate.getOprId(), smsTokenCredential);
            BasePostSpiceRequest<ResponseOperAuth> spiceRequest = new BasePostSpiceRequest<>(ResponseOperAuth.class, req, getSupportFragmentManager(), "json/priv/rsa/oper/auth");
            // No automatic retry, so a failed token check is not sent twice.
            spiceRequest.setRetryPolicy(null);
            spiceManager.execute(spiceRequest, new OperAuthRequestListener());
        }
    }

    private final class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth> {
        @Override
        public void onRequestSuccess(ResponseOperAuth response) {
            // On success the pending flag is cleared first, so the next confirm tap goes to
            // execution.
            if(null != response && null == response.getType()) {
                isOperAuth = false;
                // When a PIN is also required, the SMS input is swapped for the PIN input and
                // execution waits for the next tap.
                if (null != responseSimulate && null != responseSimulate.getReqCred() && null != responseSimulate.getReqCred().getType() && responseSimulate.getReqCred().getType().equals("1")) {
                    ((LinearLayout) findViewById(R.id.sms_confirmation_layout)).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.pin_confirmation_layout)).setVisibility(View.VISIBLE);
                    pinMenu = new PinMenu(SavingAccountsOperationsSubscriptionConfirmationFragment.this);
                    pinMenu.formatMenu(responseSimulate.getReqCred().getVal());
                    return;
                }
                // With no PIN required, execution starts right away with a null credential.
                getSubscriptionExecution(responseSimulate);
                return;
            }
            // A typed error response goes through the same handler as execution, so BUSINESS_ERROR
            // closes the screen and UNKNOWN_RESULT opens the done screen.
            ErrorStatus errorStatus = ErrorHandler.handlePrivateError(response, SavingAccountsOperationsSubscriptionConfirmationFragment.this);
            onRequestSavingsAccountSubscribeExecutionError(errorStatus);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The SMS token and isOperAuth are left unchanged, so the user can tap confirm again
            // to resend the token.
            ErrorStatus errorStatus = ErrorHandler.handlePrivateError(null, SavingAccountsOperationsSubscriptionConfirmationFragment.this, spiceException);
            onRequestSavingsAccountSubscribeExecutionError(errorStatus);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, SavingAccountsOperationsSubscriptionConfirmationFragment.this);
        }
    }
}
