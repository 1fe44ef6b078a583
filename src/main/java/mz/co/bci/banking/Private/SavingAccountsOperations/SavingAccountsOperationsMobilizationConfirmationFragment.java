/*
 * Confirms a savings-account mobilization that was already simulated, then sends it for execution.
 * onCreate reads the simulation request and response from the intent extras, shows their values,
 * and opens an SMS-token panel or a PIN panel depending on the credentials the response asks for.
 * The confirm button either posts the SMS token to oper/auth or posts the execution to
 * liquidate/exec, and the isOperAuth flag decides which. A successful oper/auth clears that flag
 * and either shows the PIN panel or goes straight to execution. Execution results go to the done
 * screen, and errors go through one handler that may open another screen or finish this one.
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
import mz.co.bci.jsonparser.RequestObjects.RequestSavingsAccountMobilization;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseSavingsAccountMobilization;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PinMenu;

public class SavingAccountsOperationsMobilizationConfirmationFragment extends SessionActivity {

    /**
     * Log tag written by onCreate and onResume.
     */
    protected final String TAG = "CashAdvanceConfirmationFragment";
    /**
     * Simulation response. Its oprId ties the oper/auth and execution calls to the simulated
     * operation, and its reqCred and reqCred2 choose which credential panels appear.
     */
    private ResponseSavingsAccountMobilization responseSimulate;
    /**
     * Request built by the simulation step. It is reused as the execution body after its
     * filledCred and oprId are set, and it is then passed on to the next screen.
     */
    private RequestSavingsAccountMobilization requestSimulate;
    private String currency;
    private String debAccountName;
    private String savingsAccountName;

    /**
     * Intent extra keys that the launching screen must use to supply the account names, currency
     * and serialized simulation objects read in onCreate.
     */
    public static String DEB_ACCOUNT_NAME = "deb_account_name";
    public static String SAVINGS_ACCOUNT_NAME = "interest_account_name";
    public static String DEB_ACCOUNT_CUR = "deb_account_cur";
    public static String RESPONSE_SIMULATE = "response_simulate";
    public static String REQUEST_SIMULATE = "request_simulate";

    /**
     * Runs the POST requests from this screen. It is started in onCreate and stopped in onDestroy,
     * and both request listeners call back into this activity.
     */
    private SpiceManager spiceManager = new SpiceManager(
            InMemorySpringAndroidSpiceService.class);
    private PinMenu pinMenu;
    private EditText smsTokenEt;
    private Button newSmsTokenBtn;
    /**
     * True while an SMS token still has to be confirmed through oper/auth. It is set in onCreate
     * when reqCred2 has type "3" or "4" and cleared after oper/auth succeeds, which redirects the
     * confirm button to execution.
     */
    private boolean isOperAuth = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "CashAdvanceConfirmationFragment onCreate");
        // Started before any request can be issued from the confirm button.
        spiceManager.start(this);
        setContentView(R.layout.saving_accounts_opr_mobilization_confirmation_fragment_layout);

        currency = getIntent().getStringExtra(DEB_ACCOUNT_CUR);
        debAccountName = getIntent().getStringExtra(DEB_ACCOUNT_NAME);
        savingsAccountName = getIntent().getStringExtra(SAVINGS_ACCOUNT_NAME);
        // formatConfirmationFields dereferences this without a null check, so the extra must be
        // present; responseSimulate may be null, in which case neither request is ever sent.
        requestSimulate = (RequestSavingsAccountMobilization) getIntent().getSerializableExtra(REQUEST_SIMULATE);
        responseSimulate = (ResponseSavingsAccountMobilization) getIntent().getSerializableExtra(RESPONSE_SIMULATE);

        // Runs after the extras are read, because it displays their values.
        formatConfirmationFields();
        formatTopMenu();

        // A second credential of type "3" or "4" asks the SMS code, sent to oper/auth before the
        // execution.
        // The PIN panel and menu are shown only when the required credential type is "1"; the menu
        // is formatted from the credential's value.
        if (responseSimulate != null && responseSimulate.getReqCred2() != null && responseSimulate.getReqCred2().getType() != null && (responseSimulate.getReqCred2().getType().equals("3") || responseSimulate.getReqCred2().getType().equals("4"))) {
            isOperAuth = true;
            LinearLayout smsConfirmationLayout = (LinearLayout) findViewById(R.id.sms_confirmation_layout);
            smsConfirmationLayout.setVisibility(View.VISIBLE);
            smsTokenEt = (EditText) smsConfirmationLayout.findViewById(R.id.sms_token_et);
        } else if (responseSimulate != null && responseSimulate.getReqCred() != null && responseSimulate.getReqCred().getType() != null && responseSimulate.getReqCred().getType().equals("1")) {
            LinearLayout pinLayout = (LinearLayout) findViewById(R.id.pin_confirmation_layout);
            pinLayout.setVisibility(View.VISIBLE);
            pinMenu = new PinMenu(SavingAccountsOperationsMobilizationConfirmationFragment.this);
            pinMenu.formatMenu(responseSimulate.getReqCred().getVal());
        }

        Button mobilizationSimulationMakeBtn = (Button) findViewById(R.id.buttonConfirm);
        mobilizationSimulationMakeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no SMS step pending, the click goes straight to execution. Otherwise a
                // missing or empty token field shows an error dialog and nothing is sent, and any
                // non-empty text goes to oper/auth.
                if (!isOperAuth)
                    getMobilizationExecution(responseSimulate);
                else if (smsTokenEt == null || smsTokenEt.getText()
                        .toString()
                        .isEmpty())
                    new CustomDialogFragment(getResources().getString(R.string.error), getResources().getString(R.string.rsa_error_empty_token)).show(getSupportFragmentManager(), "error");
                else
                    getOperAuth();
            }
        });

    }

    @Override
    public void onResume() {
        Log.d(TAG, "CashAdvanceConfirmationFragment onResume");
        super.onResume();
        ActionBarTitle.setToolBarTitle(this,
                getResources().getString(R.string.saving_account_opr_title),
                getResources().getString(R.string.saving_account_opr_menu_mobilization));
        // Shows the logo with the home button enabled, which onOptionsItemSelected handles.
        showActionBarItens(R.drawable.bci_logo_selector, null, true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes this screen without sending anything; other items fall through to the
        // session activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Styles the three-step indicator so that only the second step gets the rounded-corner
     * background, marking confirmation as the current step.
     */
    private void formatTopMenu() {
        TextView indicator1 = (TextView) findViewById(R.id.firstIndicator);
        indicator1.setBackgroundDrawable(null);
        indicator1.setTextColor(getResources().getColor(R.color.white));

        TextView indicator2 = (TextView) findViewById(R.id.secondIndicator);
        indicator2.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        indicator2.setTextColor(getResources().getColor(R.color.white));

        TextView indicator3 = (TextView) findViewById(R.id.thirdIndicator);
        indicator3.setBackgroundDrawable(null);
        indicator3.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Fills the summary from the simulation request: each account is shown as its name followed by
     * the number grouped in threes, and the amount is converted to BigDecimal for display
     * formatting. When no value date was chosen, today's date is shown instead.
     */
    private void formatConfirmationFields() {
        ((TextView) findViewById(R.id.savingsAccountValue))
                .setText(savingsAccountName + " - " + FormatterClass.formatNumberToGroupBy3(requestSimulate.getSavAcc()));
        ((TextView) findViewById(R.id.accountNameValueTv))
                .setText(debAccountName + " - " + FormatterClass.formatNumberToGroupBy3(requestSimulate.getCredAcc()));
        ((TextView) findViewById(R.id.amountValueTv))
                .setText(FormatterClass.formatNumberToDisplay(new BigDecimal(requestSimulate.getAmount())));
        ((TextView) findViewById(R.id.amountCurrencyValueTv))
                .setText(currency);
        ((TextView) findViewById(R.id.startDateValueTv))
                .setText(requestSimulate.getValueDate() == null ? FormatterClass.getCurrentDateFormattedToDisplay() : FormatterClass.formatDateToDisplay(requestSimulate.getValueDate()));


    }


    /**
     * Does nothing when the simulation response is null.
     */
    private void getMobilizationExecution(ResponseSavingsAccountMobilization responseSimulate) {
        if (responseSimulate != null) {
            FilledCredential filledCred = null;

            // A credential is attached only when reqCred has both a type and a key. Its value is
            // the PIN typed in the PIN panel, or null if that panel was never created.
            if (responseSimulate.getReqCred() != null && responseSimulate.getReqCred().getType() != null && responseSimulate.getReqCred().getKey() != null) {
                String credType = responseSimulate.getReqCred().getType();
                String key = responseSimulate.getReqCred().getKey();
                String val = pinMenu != null ? pinMenu.getPin() : null;
                filledCred = new FilledCredential(credType, key, val);
            }
            // Set even when null, so a credential from an earlier attempt is replaced rather than
            // resent.
            requestSimulate.setFilledCred(filledCred);

            requestSimulate.setOprId(responseSimulate.getOprId());
            BasePostSpiceRequest<ResponseSavingsAccountMobilization> request = new BasePostSpiceRequest<>(ResponseSavingsAccountMobilization.class, requestSimulate, getSupportFragmentManager(), "json/priv/savings/liquidate/exec");
            // A null retry policy disables RoboSpice's automatic retries, so each click posts the
            // execution only once.
            request.setRetryPolicy(null);
            spiceManager.execute(request, new MobilizationExecutionRequestListener());
        }
    }

    /**
     * A response counts as successful only when it is non-null and carries no type; a non-null
     * type marks an error payload that is handed to ErrorHandler.
     */
    public void onRequestSavingsAccountMobilizationExecutionComplete(ResponseSavingsAccountMobilization responseExecute) {
        if (responseExecute != null && responseExecute.getType() == null) {
            Intent navigationIntent = new Intent(SavingAccountsOperationsMobilizationConfirmationFragment.this, SavingAccountsOperationsMobilizationDoneFragment.class);
            navigationIntent.putExtra(SavingAccountsOperationsSubscriptionDoneFragment.RESPONSE_EXECUTE, responseExecute);
            navigationIntent.putExtra(SavingAccountsOperationsMobilizationDoneFragment.REQUEST_EXECUTE, requestSimulate);
            navigationIntent.putExtra(SavingAccountsOperationsMobilizationDoneFragment.SAVINGS_ACCOUNT_NAME, savingsAccountName);
            navigationIntent.putExtra(SavingAccountsOperationsMobilizationDoneFragment.DEB_ACCOUNT_NAME, debAccountName);
            navigationIntent.putExtra(SavingAccountsOperationsMobilizationDoneFragment.DEB_ACCOUNT_CUR, currency);
            startActivity(navigationIntent);
            // Finishing removes the confirmation from the back stack, so back from the done screen
            // does not return here.
            finish();
        } else {
            // The PIN is cleared on failure so the user types it again before retrying.
            if (pinMenu != null)
                pinMenu.clearPin();
            onRequestSavingsAccountMobilizationExecutionError(ErrorHandler.handlePrivateError(responseExecute, SavingAccountsOperationsMobilizationConfirmationFragment.this));
        }
    }

    /**
     * UNKNOWN_RESULT opens the subscription done screen with only the request, and this screen
     * stays underneath. BUSINESS_ERROR closes this screen, while any other code leaves it open for
     * another attempt.
     */
    public void onRequestSavingsAccountMobilizationExecutionError(ErrorStatus errorStatus) {
        if (errorStatus.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {
            Intent tokenIntent = new Intent(SavingAccountsOperationsMobilizationConfirmationFragment.this, SavingAccountsOperationsSubscriptionDoneFragment.class);
            tokenIntent.putExtra(SavingAccountsOperationsSubscriptionDoneFragment.REQUEST_EXECUTE, requestSimulate);
            startActivity(tokenIntent);
        } else if (errorStatus.getErrorCode() == ErrorHandler.BUSINESS_ERROR) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the manager only if onCreate actually started it.
        if (spiceManager.isStarted()) spiceManager.shouldStop();
        super.onDestroy();
    }


    /**
     * Routes execution results: success goes to the completion handler, while failure clears any
     * PIN and maps the exception through ErrorHandler. Progress updates drive the loading
     * indicator.
     */
    private final class MobilizationExecutionRequestListener implements RequestProgressListener, RequestListener<ResponseSavingsAccountMobilization> {

        @Override
        public void onRequestSuccess(ResponseSavingsAccountMobilization result) {
            onRequestSavingsAccountMobilizationExecutionComplete(result);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if (pinMenu != null)
                pinMenu.clearPin();
            onRequestSavingsAccountMobilizationExecutionError(ErrorHandler.handlePrivateError(null, SavingAccountsOperationsMobilizationConfirmationFragment.this, spiceException));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, SavingAccountsOperationsMobilizationConfirmationFragment.this);
        }
    }

    /**
     * Handles the SMS-token check. On success, if a PIN (type "1") is also required, it swaps the
     * SMS panel for the PIN panel and waits for another click. If no PIN is needed, it starts
     * execution immediately.
     */
    private final class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth> {

        @Override
        public void onRequestSuccess(ResponseOperAuth result) {
            if (result != null && result.getType() == null) {

                // Cleared first so the next confirm click sends the execution instead of repeating
                // oper/auth.
                isOperAuth = false;

                if (responseSimulate != null && responseSimulate.getReqCred() != null && responseSimulate.getReqCred().getType() != null && responseSimulate.getReqCred().getType().equals("1")) {
                    LinearLayout smsConfirmation = (LinearLayout) findViewById(R.id.sms_confirmation_layout);
                    smsConfirmation.setVisibility(View.GONE);
                    LinearLayout pinLayout = (LinearLayout) findViewById(R.id.pin_confirmation_layout);
                    pinLayout.setVisibility(View.VISIBLE);
                    pinMenu = new PinMenu(SavingAccountsOperationsMobilizationConfirmationFragment.this);
                    pinMenu.formatMenu(responseSimulate.getReqCred().getVal());
                    return;
                }
                getMobilizationExecution(responseSimulate);
                return;
            }
            // A non-null result with a type, or a null result, is treated as an error through the
            // same handler used for execution errors.
            onRequestSavingsAccountMobilizationExecutionError(ErrorHandler.handlePrivateError(result, SavingAccountsOperationsMobilizationConfirmationFragment.this));
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            onRequestSavingsAccountMobilizationExecutionError(ErrorHandler.handlePrivateError(null, SavingAccountsOperationsMobilizationConfirmationFragment.this, spiceException));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, SavingAccountsOperationsMobilizationConfirmationFragment.this);
        }
    }

    /**
     * Sends the SMS token for the simulated operation's oprId. Unlike the PIN credential, this
     * credential requires only a type, not a key, and when the credential cannot be built the
     * request carries a null credential.
     */
    private void getOperAuth() {

        if (responseSimulate != null) {
            FilledCredential filledCred = null;

            if (responseSimulate.getReqCred2() != null && responseSimulate.getReqCred2().getType() != null && smsTokenEt != null) {
                String credType = responseSimulate.getReqCred2().getType();
                String key = responseSimulate.getReqCred2().getKey();
                String val = smsTokenEt.getText()
                        .toString();
                filledCred = new FilledCredential(credType, key, val);
            }

            RequestOperAuth requestOperAuth = new RequestOperAuth(responseSimulate.getOprId(), filledCred);
            BasePostSpiceRequest<ResponseOperAuth> request = new BasePostSpiceRequest<>(ResponseOperAuth.class, requestOperAuth, getSupportFragmentManager(), "json/priv/rsa/oper/auth");
            // Retries are disabled here as well, so each click submits the token once.
            request.setRetryPolicy(null);
            spiceManager.execute(request, new OperAuthRequestListener());
        }
    }

}
