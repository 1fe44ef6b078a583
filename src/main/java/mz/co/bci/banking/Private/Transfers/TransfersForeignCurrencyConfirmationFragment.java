/*
 * Shows the confirmation step of a foreign currency transfer and executes it once the required
 * credentials are given. The screen fills its fields from the transfer request and the simulation
 * result passed in the Intent. When the simulation asks for a second credential of type "3" or
 * "4", a one-time code is first checked against the oper auth endpoint. After that check, either
 * the PIN panel is shown (reqCred type "1") or the transfer is executed at once. Without that
 * step, type "1" shows the PIN panel and any other case shows a single confirm button. The flags
 * isOperAuth and operAuthDone decide which request the confirm button sends, and every request
 * runs through one SpiceManager, started in onCreate and stopped in onDestroy.
 */
package mz.co.bci.banking.Private.Transfers;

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
import mz.co.bci.utils.main.DialogPopup;

/**
 * Launched by an Intent whose extras carry the transfer request, the simulation response and the
 * credit account currency; onResume reads all three.
 */
public class TransfersForeignCurrencyConfirmationFragment extends SessionActivity {

    protected final String TAG = "TransfersForeignCurencyConfirmationFragment";
    /**
     * Runs every network call of this screen, so it must be started before any execute or listener
     * attachment.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    /**
     * Simulation result whose oprId ties the oper auth, new-code and execution requests to one
     * operation; its reqCred and reqCred2 decide which confirmation panel appears, and getNewOTP
     * changes the reqCred2 type in place.
     */
    private ResponseForeignCurrencyTransferSimulation responseTransfer;
    /**
     * Built on the earlier screen and sent again with changes: the execution and new-code requests
     * each set oprId and filledCred on it before posting it.
     */
    private RequestForeignCurrencyTransfer requestTransfer;
    /**
     * Only set when the PIN panel is shown; otherwise it stays null and execution sends a null PIN
     * value.
     */
    private PinMenu pinMenu;
    private String creditAccountCurrency;
    private LinearLayout smsConfirmationLayout;
    private EditText smsTokenEt;
    private Button newSmsTokenBtn;
    private Button newEmailTokenBtn;
    /**
     * True while a one-time code still has to be checked; the confirm button then posts oper auth
     * instead of executing the transfer.
     */
    private boolean isOperAuth = false;
    /**
     * Set after a successful code check so that onResume, which runs again whenever the screen
     * comes back, does not show the code panel a second time.
     */
    private boolean operAuthDone = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, TAG + " onCreate");

        // Must come before addListenerIfPending, which reattaches the execution listener to a
        // still-pending execution request so that a result arriving after the activity is
        // recreated still reaches this screen.
        spiceManager.start(this);

        spiceManager.addListenerIfPending(ResponseForeignCurrencyTransferExecution.class, null,
                new ForeignCurrencyTransferExecutionRequestListener());

        // Only the layout is set here; all views are looked up and bound in onResume.
        setContentView(R.layout.transfers_foreign_currency_confirmation_fragment_layout);
    }

    @Override
    public void onResume() {
        Log.d(TAG, TAG + " onResume");
        super.onResume();

        ActionBarTitle.setToolBarTitle(this,
                getResources().getString(R.string.transfers_common_title),
                getResources().getString(R.string.transfers_currency_conversion));
        showActionBarItens(R.drawable.bci_logo_selector, null, true);

        // The extras are read on every resume, not once, and both objects must be present because
        // formatConfirmationFields dereferences them without checks.
        requestTransfer = (RequestForeignCurrencyTransfer) getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
        creditAccountCurrency = getIntent().getStringExtra(ActivitiesWorkFlow.TRANSFER_FINAL_CURR_TAG);

        responseTransfer = (ResponseForeignCurrencyTransferSimulation) getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);

        smsConfirmationLayout = (LinearLayout) findViewById(R.id.sms_confirmation_layout);

        formatConfirmationFields(requestTransfer, responseTransfer);
        formatTopMenu();

        // Chooses the panel. Example: reqCred2 type "4" and reqCred type "1" give the code panel
        // without resend buttons, then the PIN panel after the code is accepted. With reqCred2
        // type "3" and no reqCred, the code panel is shown with resend buttons, and execution
        // starts right after the code is accepted. Once operAuthDone is true this branch is
        // skipped.
        if(!operAuthDone && responseTransfer != null && responseTransfer.getReqCred2() != null && responseTransfer.getReqCred2().getType() != null
                && (responseTransfer.getReqCred2().getType().equals("3") || responseTransfer.getReqCred2().getType().equals("4"))) {
            isOperAuth = true;
            formatReqCred2();
            if(smsConfirmationLayout != null) {
                Button buttonSmsConf = (Button) smsConfirmationLayout.findViewById(R.id.confirmButton);
                // Binds the confirm button inside the code panel; the click reads isOperAuth,
                // which is true here, so it posts oper auth.
                initButtonConfirmEvent(buttonSmsConf);

            }
            // Type "4" hides the resend container, so no new code can be asked for from this
            // screen.
            if (responseTransfer.getReqCred2().getType().equals("4")) {
                LinearLayout containerBtns = (LinearLayout) findViewById(R.id.new_sms_container);
                containerBtns.setVisibility(View.GONE);
            }
        }
        else if (responseTransfer != null && responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType() != null
                && responseTransfer.getReqCred().getType().equals("1")) {
            LinearLayout pinConfirmationLayout = (LinearLayout) findViewById(R.id.pin_confirmation_layout);

            pinConfirmationLayout.setVisibility(View.VISIBLE);

            pinMenu = new PinMenu(this);
            // The PIN keypad is laid out from reqCred's val; the entered PIN is read back with
            // getPin only at execution.
            pinMenu.formatMenu(responseTransfer.getReqCred().getVal());

            Button buttonConfirm = (Button) pinConfirmationLayout.findViewById(R.id.buttonConfirm);
            initButtonConfirmEvent(buttonConfirm);
        } else {
            // Neither credential applies, so the single confirm button executes directly because
            // isOperAuth stays false.
            Button buttonConfirm  = (Button) findViewById(R.id.singleButtonConfirm);
            buttonConfirm.setVisibility(View.VISIBLE);
            initButtonConfirmEvent(buttonConfirm);

        }
    }

    private void initButtonConfirmEvent(Button buttonConfirm) {
        // The listener checks isOperAuth at click time, not when bound, so the same button
        // executes the transfer once a code check clears the flag.
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOperAuth) {
                    getForeignCurrencyTransferExecution(responseTransfer);
                } else {
                    // An empty or unbound code field shows an error dialog and sends nothing.
                    if (smsTokenEt != null && !smsTokenEt.getText().toString().isEmpty()) {
                        getOperAuth();
                    } else {
                        CustomDialogFragment customDialogFragment = new CustomDialogFragment(getResources().getString(R.string.error), getResources().getString(R.string.rsa_error_empty_token));
                        customDialogFragment.show(getSupportFragmentManager(), "error");
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes this screen without executing anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the second of the three step indicators as current by giving only it the rounded
     * background.
     */
    private void formatTopMenu() {
        ((TextView) findViewById(R.id.firstIndicator)).setBackgroundDrawable(null);
        ((TextView) findViewById(R.id.secondIndicator)).setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        ((TextView) findViewById(R.id.thirdIndicator)).setBackgroundDrawable(null);
    }

    /**
     * Amount strings are parsed with new BigDecimal, so a null amount throws NullPointerException
     * and a non-numeric one throws NumberFormatException. The transfer value and total expenses
     * are labelled with the request currency; the final and liquid values use the credit account
     * currency. The two tax fields are shown as received.
     */
    private void formatConfirmationFields(RequestForeignCurrencyTransfer requestTransfer, ResponseForeignCurrencyTransferSimulation responseTransfer) {

        ((TextView) findViewById(R.id.textViewDebitAccountValue)).setText(FormatterClass.formatNumberToGroupBy3(requestTransfer.getDebAcc()));
        ((TextView) findViewById(R.id.textViewCreditAccountValue)).setText(FormatterClass.formatNumberToGroupBy3(requestTransfer.getCreAcc()));

        ((TextView) findViewById(R.id.textViewTransferValueValue)).setText(FormatterClass.formatNumberToDisplay(new BigDecimal(requestTransfer.getAmount())));
        ((TextView) findViewById(R.id.textViewTransferValueCurrency)).setText(requestTransfer.getCur());

        ((TextView) findViewById(R.id.textViewFinalValueValue)).setText(FormatterClass.formatNumberToDisplay(new BigDecimal(responseTransfer.getFinalAmount())));
        ((TextView) findViewById(R.id.textViewFinalValueCurrency)).setText(creditAccountCurrency);
        ((TextView) findViewById(R.id.textViewFinalTaxValue)).setText(responseTransfer.getFinalTax());

        ((TextView) findViewById(R.id.textViewInterValueValue)).setText(FormatterClass.formatNumberToDisplay(new BigDecimal(responseTransfer.getInterAmount())));
        ((TextView) findViewById(R.id.textViewInterTaxValue)).setText(responseTransfer.getInterTax());

        ((TextView) findViewById(R.id.textViewTotalExpensesValue)).setText(FormatterClass.formatNumberToDisplay(new BigDecimal(responseTransfer.getCostAmount())));
        ((TextView) findViewById(R.id.textViewTotalExpensesCurrency)).setText(requestTransfer.getCur());

        ((TextView) findViewById(R.id.textViewLiquidValueValue)).setText(FormatterClass.formatNumberToDisplay(new BigDecimal(responseTransfer.getLiquidAmount())));
        ((TextView) findViewById(R.id.textViewLiquidValueCurrency)).setText(creditAccountCurrency);
    }

    private void getForeignCurrencyTransferExecution(ResponseForeignCurrencyTransferSimulation responseTransfer) {

        // With no simulation result nothing is sent and the user gets no feedback.
        if (responseTransfer != null) {
            //set fields
            FilledCredential filledCred = null;
            // The PIN credential is built only when reqCred has both a type and a key. Otherwise a
            // null credential is sent. pinMenu is created only in the PIN branches, where reqCred
            // type is "1"; without it the PIN value is null.
            if (responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType() != null && responseTransfer.getReqCred().getKey() != null) {

                String type = responseTransfer.getReqCred().getType();
                String key = responseTransfer.getReqCred().getKey();
                String val = pinMenu != null ? pinMenu.getPin() : null;

                filledCred = new FilledCredential(type, key, val);
            }

            // Replaces any credential that getNewOTP placed on the request with the PIN
            // credential, or with null.
            requestTransfer.setFilledCred(filledCred);
            // The simulation's oprId links this execution to the operation that was simulated.
            requestTransfer.setOprId(responseTransfer.getOprId());

            BasePostSpiceRequest<ResponseForeignCurrencyTransferExecution> request = new BasePostSpiceRequest<>(ResponseForeignCurrencyTransferExecution.class,
                    requestTransfer, getSupportFragmentManager(), "json/priv/trf/foreigncur/exec");

            // A null retry policy makes RoboSpice not resend a failed post automatically.
            request.setRetryPolicy(null);
            spiceManager.execute(request, new ForeignCurrencyTransferExecutionRequestListener());
        }
    }

    public void onRequestForeignCurrencyTransferExecutionComplete(ResponseForeignCurrencyTransferExecution responseForeignCurrencyTransferExecution) {

        // A response whose type is null counts as success; a non-null type, or a null response,
        // goes through ErrorHandler instead.
        if (responseForeignCurrencyTransferExecution != null && responseForeignCurrencyTransferExecution.getType() == null) {

            Intent i = new Intent(TransfersForeignCurrencyConfirmationFragment.this, TransfersForeignCurrencyDoneFragment.class);

            // The done screen gets the execution response under the confirmation key, plus the
            // request and the credit currency.
            i.putExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, responseForeignCurrencyTransferExecution);
            i.putExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, requestTransfer);
            i.putExtra(ActivitiesWorkFlow.TRANSFER_FINAL_CURR_TAG, creditAccountCurrency);

            startActivity(i);
        } else {
            onRequestForeignCurrencyTransferExecutionError(ErrorHandler.handlePrivateError(responseForeignCurrencyTransferExecution, this));
        }
    }

    public void onRequestForeignCurrencyTransferExecutionError(ErrorStatus errorStatus) {
        // On an unknown result the done screen still opens, but with the simulation response under
        // the confirmation key, because no execution response exists. For codes other than these
        // two, this method does nothing.
        if(errorStatus.getErrorCode() == ErrorHandler.UNKNOWN_RESULT){
            Intent i = new Intent(TransfersForeignCurrencyConfirmationFragment.this, TransfersForeignCurrencyDoneFragment.class);
            i.putExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, responseTransfer);
            i.putExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, requestTransfer);
            i.putExtra(ActivitiesWorkFlow.TRANSFER_FINAL_CURR_TAG, creditAccountCurrency);

            startActivity(i);
        }else if (errorStatus.getErrorCode() == ErrorHandler.BUSINESS_ERROR){
            DialogPopup popup = new DialogPopup(this,getSupportFragmentManager());
            // Business errors show the server's message in a simple popup and keep this screen
            // open.
            popup.dialogSimpleException(this,errorStatus.getErrorResponse().getMessage());
        }
    }

    @Override
    public void onDestroy() {
        // shouldStop runs only on a started manager and comes before super.onDestroy.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }

        super.onDestroy();
    }

    /**
     * Shared by requests made here and pending ones reattached in onCreate: success and failure go
     * to the screen's handlers, and progress updates drive the loading indicator.
     */
    private final class ForeignCurrencyTransferExecutionRequestListener implements RequestProgressListener, RequestListener<ResponseForeignCurrencyTransferExecution> {

        @Override
        public void onRequestSuccess(ResponseForeignCurrencyTransferExecution responseForeignCurrencyTransferExecution) {
            onRequestForeignCurrencyTransferExecutionComplete(responseForeignCurrencyTransferExecution);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Transport failures carry no response, so the exception alone sets the error status.
            onRequestForeignCurrencyTransferExecutionError(ErrorHandler.handlePrivateError(null, TransfersForeignCurrencyConfirmationFragment.this, spiceException));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, TransfersForeignCurrencyConfirmationFragment.this);

        }
    }

    private void formatReqCred2() {

        // Looks the layout up again and shows it, then binds the code field and both resend
        // buttons. smsTokenEt must be set before the confirm click, or the click reports an empty
        // code.
        smsConfirmationLayout = (LinearLayout) findViewById(R.id.sms_confirmation_layout);

        smsConfirmationLayout.setVisibility(View.VISIBLE);
        smsTokenEt = (EditText) smsConfirmationLayout.findViewById(R.id.sms_token_et);
        newSmsTokenBtn = (Button) smsConfirmationLayout.findViewById(R.id.new_sms_token_btn);
        newEmailTokenBtn = (Button) smsConfirmationLayout.findViewById(R.id.new_email_token_btn);
        initOTPComponent();
    }

    /**
     * Both buttons always get click handlers; only visibility depends on the stored methods.
     * Example: default SMS with a stored list holding only EMAIL shows the SMS button from the
     * default and the email button from the list. With no default, only the SMS button is made
     * visible and the email button keeps its layout visibility.
     */
    private void initOTPComponent() {
        List<AuthenticationMethod> authenticationMethods = PersistentData.getSingleton().getAuthenticationMethods();
        AuthenticationMethod defaultMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();

        final AuthenticationMethod SMS = AuthenticationMethod.getSMSInstance();
        final AuthenticationMethod EMAIL = AuthenticationMethod.getEmailInstance();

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

        if (defaultMethod != null) {

            if (SMS.getType() == defaultMethod.getType()) {
                newSmsTokenBtn.setVisibility(View.VISIBLE);
                newEmailTokenBtn.setVisibility(View.GONE);
            }

            if (EMAIL.getType() == defaultMethod.getType()) {
                newEmailTokenBtn.setVisibility(View.VISIBLE);
                newSmsTokenBtn.setVisibility(View.GONE);
            }

            // The stored list can only add buttons, never hide one that the default showed.
            if (authenticationMethods != null && hasMethod(SMS.getType(), authenticationMethods))
                newSmsTokenBtn.setVisibility(View.VISIBLE);

            if (authenticationMethods != null && hasMethod(EMAIL.getType(), authenticationMethods))
                newEmailTokenBtn.setVisibility(View.VISIBLE);
        } else {
            newSmsTokenBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear scan by integer type; an empty list returns false.
     */
    private boolean hasMethod(int type, List<AuthenticationMethod> authenticationMethods) {
        for (AuthenticationMethod authenticationMethod : authenticationMethods) {
            if (authenticationMethod.getType() == type)
                return true;
        }
        return false;
    }

    private void getOperAuth() {
        if (responseTransfer != null) {
            FilledCredential filledCredential = null;
            // Unlike the PIN credential, a null key is allowed here; the value is the code as
            // typed. Without reqCred2, oper auth is posted with a null credential.
            if (responseTransfer.getReqCred2() != null && responseTransfer.getReqCred2().getType() != null && smsTokenEt != null) {
                String type = responseTransfer.getReqCred2().getType();
                String key = responseTransfer.getReqCred2().getKey();
                String val = smsTokenEt.getText().toString();

                filledCredential = new FilledCredential(type, key, val);
            }

            // Only the operation id and the code credential are sent, not the transfer request.
            RequestOperAuth requestOperAuth = new RequestOperAuth(responseTransfer.getOprId(), filledCredential);
            BasePostSpiceRequest<ResponseOperAuth> request = new BasePostSpiceRequest<>(ResponseOperAuth.class, requestOperAuth, getSupportFragmentManager(), "json/priv/rsa/oper/auth");
            request.setRetryPolicy(null);
            spiceManager.execute(request, new OperAuthRequestListener());
        }
    }

    /**
     * Asks for a fresh one-time code by the chosen method. The method's type is written into the
     * pending filled credential and into reqCred2, so a later getOperAuth sends that type.
     * A request without a filled credential gets one.
     */
    private void getNewOTP(AuthenticationMethod authenticationMethod) {
        if (requestTransfer != null) {
            requestTransfer.setOprId(responseTransfer.getOprId());
            if (requestTransfer.getFilledCred() == null) {
                // A request without a credential gets one holding only the method's type, written
                // as a decimal string.
                requestTransfer.setFilledCred(new FilledCredential(String.valueOf(authenticationMethod.getType())));
            } else {
                requestTransfer.getFilledCred().setType(String.valueOf(authenticationMethod.getType()));
            }

            if (responseTransfer != null && responseTransfer.getReqCred2() != null) {
                responseTransfer.getReqCred2().setType(String.valueOf(authenticationMethod.getType()));
            }

            // The challenge endpoint replies in the simulation shape, but only its type is read;
            // the listener's parameter shadows the field, so the stored simulation is not
            // replaced.
            BasePostSpiceRequest<ResponseForeignCurrencyTransferSimulation> request = new BasePostSpiceRequest<>(ResponseForeignCurrencyTransferSimulation.class,
                    requestTransfer, getSupportFragmentManager(), "json/priv/trf/foreigncur/chall");

            request.setRetryPolicy(null);
            // Retries are off, so each resend tap makes exactly one request.
            spiceManager.execute(request, new NewSmsTokenRequestListener());
        }
    }

    private final class NewSmsTokenRequestListener implements RequestProgressListener, RequestListener<ResponseForeignCurrencyTransferSimulation> {

        @Override
        public void onRequestSuccess(ResponseForeignCurrencyTransferSimulation responseTransfer) {
            // A non-null type marks a server-side error and goes to the shared error handler
            // without a success dialog.
            if (responseTransfer != null && responseTransfer.getType() != null) {
                onRequestForeignCurrencyTransferExecutionError(ErrorHandler.handlePrivateError(responseTransfer, TransfersForeignCurrencyConfirmationFragment.this));
                return;
            }
            CustomDialogFragment customDialogFragment = new CustomDialogFragment(getResources().getString(R.string.success), getResources().getString(R.string.rsa_new_sms_sent));
            // While the app is in the background the success dialog is queued with ErrorHandler
            // instead of shown.
            if (!(ApplicationClass.isBackground)) {
                customDialogFragment.show(getSupportFragmentManager(), "success");
            } else {
                ErrorHandler.addToPendingDialogs(customDialogFragment);
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            onRequestForeignCurrencyTransferExecutionError(ErrorHandler.handlePrivateError(null, TransfersForeignCurrencyConfirmationFragment.this, spiceException));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, TransfersForeignCurrencyConfirmationFragment.this);
        }
    }

    private final class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth> {

        @Override
        public void onRequestSuccess(ResponseOperAuth responseOperAuth) {
            // Both flags change before the next step is chosen: isOperAuth off so the confirm
            // button executes, and operAuthDone on so a later onResume skips the code panel.
            if (responseOperAuth != null && responseOperAuth.getType() == null) {
                isOperAuth = false;
                operAuthDone = true;
                if (responseTransfer != null && responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType() != null
                        && responseTransfer.getReqCred().getType().equals("1")) {
                    // Swaps the code panel for the PIN panel and binds its confirm button; the
                    // transfer then waits for the PIN and a tap.
                    smsConfirmationLayout.setVisibility(View.GONE);
                    LinearLayout pinConfirmationLayout = (LinearLayout) findViewById(R.id.pin_confirmation_layout);
                    pinConfirmationLayout.setVisibility(View.VISIBLE);

                    pinMenu = new PinMenu(TransfersForeignCurrencyConfirmationFragment.this);
                    pinMenu.formatMenu(responseTransfer.getReqCred().getVal());

                    Button buttonConfirm = (Button) pinConfirmationLayout.findViewById(R.id.buttonConfirm);
                    initButtonConfirmEvent(buttonConfirm);
                    return;
                } else {
                    // No PIN is needed, so execution starts at once with no further tap.
                    getForeignCurrencyTransferExecution(responseTransfer);
                    return;
                }
            }
            // Reached for a null response or one whose type is set; the user stays on the code
            // panel.
            onRequestForeignCurrencyTransferExecutionError(ErrorHandler.handlePrivateError(responseOperAuth, TransfersForeignCurrencyConfirmationFragment.this));
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            onRequestForeignCurrencyTransferExecutionError(ErrorHandler.handlePrivateError(null, TransfersForeignCurrencyConfirmationFragment.this, spiceException));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, TransfersForeignCurrencyConfirmationFragment.this);
        }
    }
}
