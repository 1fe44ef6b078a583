/*
 * Runs the confirmation step for adding a WhatsApp number. It reads the add request and the first
 * server response from the launching intent, shows the number, and uses the response's credential
 * types to choose between a one-time token step and a PIN step. Confirming a token posts to the
 * oper/auth endpoint; on success that either reveals the PIN layout or posts the create request
 * directly. New tokens can be asked for by SMS or email through the create/chall endpoint. All
 * posts share one SpiceManager, started in onCreate and stopped in onDestroy. The isOperAuth flag
 * decides what the shared confirm handler sends.
 */
package mz.co.bci.banking.Private.WhatsappPhoneNumber;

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
import mz.co.bci.jsonparser.RequestObjects.RequestAddWhatsAppNumber;
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseAddWhatsAppNumber;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.PinMenu;

public class WhatsappPhoneNumberConfirmationFragment extends SessionActivity {

    /**
     * Tag for Log calls in this activity.
     */
    protected final  String                     TAG                           = "WPPhoNumConfirmFrag";
    /**
     * Response from the previous step, read once from the intent. Its oprId, reqCred and reqCred2
     * drive every later request.
     */
    private ResponseAddWhatsAppNumber responseAddWhatsAppNumber;
    /**
     * Request read from the intent. It is changed in place by getNewOTP and
     * getWhatsAppNumberExecution and reused for each post, so every post carries the latest oprId
     * and credential.
     */
    private RequestAddWhatsAppNumber requestAddWhatsAppNumber;

    private Button newEmailTokenBtn;
    private Button                              newSmsTokenBtn;
    private EditText                            smsTokenEt;
    /**
     * Bound to this activity: started in onCreate and stopped in onDestroy, so a request's
     * callbacks reach this instance.
     */
    private SpiceManager                        spiceManager                  = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    private LinearLayout                        smsConfirmationLayout;
    /**
     * True while the token step is pending. It is set in onCreate when reqCred2 has type "3" or
     * "4", and cleared when oper auth succeeds.
     */
    private boolean                             isOperAuth                    = false;
    /**
     * Stays null unless a PIN layout has been shown. Readers check for null before using it.
     */
    private PinMenu pinMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "TransfersMobilePhoneConfirmationFragment onCreate");
        // Must start before addListenerIfPending and before any execute call, or requests cannot
        // run.
        spiceManager.start(this);
        // Reattaches to a pending create request for this response class, so a result that arrives
        // after the activity is recreated is still handled here.
        spiceManager.addListenerIfPending(ResponseAddWhatsAppNumber.class, null, new WhatsAppExecutionRequestListener());
        setContentView(R.layout.whatsapp_banking_add_number_confirmation_fragment_layout);

        // This extra must be present: formatConfirmationFields reads the phone number from it on
        // the next lines.
        requestAddWhatsAppNumber = (RequestAddWhatsAppNumber) getIntent().getSerializableExtra(ActivitiesWorkFlow.WHATSAPP_NUMBER_REQUEST_TAG);
        smsConfirmationLayout = (LinearLayout) findViewById(R.id.sms_confirmation_layout);
        formatConfirmationFields(requestAddWhatsAppNumber);

        responseAddWhatsAppNumber = (ResponseAddWhatsAppNumber) getIntent().getSerializableExtra(ActivitiesWorkFlow.WHATSAPP_NUMBER_RESPONSE_TAG);
        // Sets the three-step indicator before either credential branch runs.
        formatTopMenu();
        //For Operauth
        if (responseAddWhatsAppNumber != null && responseAddWhatsAppNumber.getReqCred2() != null && responseAddWhatsAppNumber.getReqCred2().getType() != null &&
                (responseAddWhatsAppNumber.getReqCred2().getType().equals("3") || responseAddWhatsAppNumber.getReqCred2().getType().equals("4"))) {
            // The token branch is tested first. If a response has both a reqCred2 of type "3" or
            // "4" and a reqCred of type "1", the token step is shown now, and
            // OperAuthRequestListener reveals the PIN step later.
            isOperAuth = true;
            formatReqCred2();
            if (smsConfirmationLayout != null) {
                Button confirmButton = (Button) smsConfirmationLayout.findViewById(R.id.confirmButton);
                initButtonConfirmEvent(confirmButton);
            }

            // For type "4", the container holding the resend buttons is hidden, so no new token
            // can be requested from this screen.
            if (responseAddWhatsAppNumber.getReqCred2().getType().equals("4")) {
                LinearLayout container = (LinearLayout) findViewById(R.id.new_sms_container);
                container.setVisibility(View.GONE);
            }
            // For PIN
        } else if (responseAddWhatsAppNumber != null && responseAddWhatsAppNumber.getReqCred() != null && responseAddWhatsAppNumber.getReqCred().getType() != null && responseAddWhatsAppNumber.getReqCred().getType().equals("1")) {
            // PIN-only path: isOperAuth stays false, so the confirm button posts the create
            // request straight away.
            LinearLayout pinConfirmationLayout = (LinearLayout) this.findViewById(R.id.pin_confirmation_layout);
            pinConfirmationLayout.setVisibility(View.VISIBLE);
            pinMenu = new PinMenu(this);
            // The PIN menu is formatted with the reqCred value from the response.
            pinMenu.formatMenu(responseAddWhatsAppNumber.getReqCred().getVal());

            Button confirmButton = (Button) pinConfirmationLayout.findViewById(R.id.buttonConfirm);
            initButtonConfirmEvent(confirmButton);
        }

        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.whatsapp_banking_sub_menu_title), null);
    }

    /**
     * Shows the token layout and binds its views. This must run before initOTPComponent, which
     * uses the two buttons bound here.
     */
    private void formatReqCred2() {
        smsConfirmationLayout.setVisibility(View.VISIBLE);
        smsTokenEt = (EditText) smsConfirmationLayout.findViewById(R.id.sms_token_et);
        newSmsTokenBtn = (Button) smsConfirmationLayout.findViewById(R.id.new_sms_token_btn);
        newEmailTokenBtn = (Button) smsConfirmationLayout.findViewById(R.id.new_email_token_btn);
        initOTPComponent();
    }

    /**
     * Wires the resend buttons and chooses which are visible. The default method's button is shown
     * and the other hidden, then any method in the stored list is shown as well. Example: default
     * SMS and a list holding EMAIL makes both visible. Default EMAIL and a list holding only EMAIL
     * shows email and hides SMS. With no default, only SMS is set visible and email keeps its
     * layout visibility.
     */
    private void initOTPComponent() {
        List<AuthenticationMethod> authenticationMethods = PersistentData.getSingleton().getAuthenticationMethods();
        AuthenticationMethod defaultAuthenticationMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
        // Declared final so the anonymous click listeners below can capture them.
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

        if (defaultAuthenticationMethod != null) {
            // Types are compared as ints with ==. Both checks can run, but only one matches a
            // single default.
            if (SMS.getType() == defaultAuthenticationMethod.getType()) {
                newSmsTokenBtn.setVisibility(View.VISIBLE);
                newEmailTokenBtn.setVisibility(View.GONE);

            }
            if (EMAIL.getType() == defaultAuthenticationMethod.getType()) {
                newEmailTokenBtn.setVisibility(View.VISIBLE);
                newSmsTokenBtn.setVisibility(View.GONE);

            }
            if (authenticationMethods != null && hasMethod(SMS.getType(), authenticationMethods)) {
                newSmsTokenBtn.setVisibility(View.VISIBLE);
            }

            if (authenticationMethods != null && hasMethod(EMAIL.getType(), authenticationMethods)) {
                newEmailTokenBtn.setVisibility(View.VISIBLE);
            }
        } else {
            newSmsTokenBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear scan by int type. It returns false for an empty list and true at the first match, so
     * duplicates make no difference.
     */
    private boolean hasMethod(int type, List<AuthenticationMethod> authmethods) {
        for (AuthenticationMethod authenticationMethod : authmethods) {
            if (authenticationMethod.getType() == type) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the SMS menu layout exists, the token field is rebound from it before being passed
        // to readSMS.
        LinearLayout smsMenu = (LinearLayout) this.findViewById(R.id.smsMenuLayout);
        if (smsMenu != null) {
            smsTokenEt = (EditText) smsMenu.findViewById(R.id.sms_token_et);
        }

        // readSMS is inherited and receives whatever field is bound at this point, which can be
        // the one bound in formatReqCred2.
        readSMS(smsTokenEt);
    }

    @Override
    protected void onDestroy() {
        // shouldStop is only called if start ran, leaving the manager alone otherwise.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    private void getNewOTP(AuthenticationMethod authMethod) {
        // Reuses the request object held by the activity. It takes the operation id from the first
        // response and the chosen channel as the credential type. A missing filled credential is
        // created.
        if (requestAddWhatsAppNumber != null) {
            requestAddWhatsAppNumber.setOprId(responseAddWhatsAppNumber.getOprId());
            if (requestAddWhatsAppNumber.getFilledCred() == null) {
                requestAddWhatsAppNumber.setFilledCred(new FilledCredential(String.valueOf(authMethod.getType())));
            } else {
                requestAddWhatsAppNumber.getFilledCred().setType(String.valueOf(authMethod.getType()));
            }
            // Posts the mutated request to the challenge endpoint. The reply goes to
            // NewSmsTokenRequestListener, which only reports success or an error and does not
            // change isOperAuth.
            BasePostSpiceRequest<ResponseAddWhatsAppNumber> transfersOwnAccountsRequest = new BasePostSpiceRequest<ResponseAddWhatsAppNumber>(ResponseAddWhatsAppNumber.class, requestAddWhatsAppNumber, getSupportFragmentManager(),
                    "json/priv/whtsapp/create/chall");
            // A null retry policy means the library does not post again after a failure, so each
            // tap sends at most one challenge.
            transfersOwnAccountsRequest.setRetryPolicy(null);
            spiceManager.execute(transfersOwnAccountsRequest, new NewSmsTokenRequestListener());
        }
    }

    /**
     * Builds the token credential from reqCred2's type and key plus the text typed in the token
     * field. If reqCred2 or the field is missing, the credential is null. It is sent with the
     * response's oprId to oper/auth, and the reply goes to OperAuthRequestListener.
     */
    private void getOperAuth() {
        if (responseAddWhatsAppNumber != null) {
            FilledCredential filledCred = null;
            if (responseAddWhatsAppNumber.getReqCred2() != null && responseAddWhatsAppNumber.getReqCred2().getType() != null && smsTokenEt != null) {
                filledCred = new FilledCredential(responseAddWhatsAppNumber.getReqCred2().getType(), responseAddWhatsAppNumber.getReqCred2().getKey(), smsTokenEt.getText().toString());
            }

            RequestOperAuth request = new RequestOperAuth(responseAddWhatsAppNumber.getOprId(), filledCred);
            BasePostSpiceRequest<ResponseOperAuth> transfersOwnAccountsRequest = new BasePostSpiceRequest<ResponseOperAuth>(ResponseOperAuth.class, request, getSupportFragmentManager(), "json/priv/rsa/oper/auth");
            transfersOwnAccountsRequest.setRetryPolicy(null);
            spiceManager.execute(transfersOwnAccountsRequest, new OperAuthRequestListener());
        }
    }

    /**
     * Builds the final create request. The filledCred set by getNewOTP is always replaced here,
     * with null when reqCred lacks a type or key. The oprId is refreshed from the given response
     * before posting to the create endpoint.
     */
    private void getWhatsAppNumberExecution(ResponseAddWhatsAppNumber responseAddWhatsAppNumber ) {
        if (responseAddWhatsAppNumber != null) {
            FilledCredential filledCred = null;
            if (responseAddWhatsAppNumber.getReqCred() != null && responseAddWhatsAppNumber.getReqCred().getType() != null && responseAddWhatsAppNumber.getReqCred().getKey() != null) {
                // The PIN comes from pinMenu, which is created only on the paths that show the PIN
                // layout. Without it the PIN value is null.
                String val = pinMenu != null ? pinMenu.getPin() : null;
                filledCred = new FilledCredential(responseAddWhatsAppNumber.getReqCred().getType(), responseAddWhatsAppNumber.getReqCred().getKey(), val);
            }
            requestAddWhatsAppNumber.setFilledCred(filledCred);
            requestAddWhatsAppNumber.setOprId(responseAddWhatsAppNumber.getOprId());
            BasePostSpiceRequest<ResponseAddWhatsAppNumber> transfersOwnAccountsRequest = new BasePostSpiceRequest<ResponseAddWhatsAppNumber>(ResponseAddWhatsAppNumber.class, requestAddWhatsAppNumber, getSupportFragmentManager(), "json/priv/whtsapp/create");
            transfersOwnAccountsRequest.setRetryPolicy(null);
            spiceManager.execute(transfersOwnAccountsRequest, new WhatsAppPhoneNumberExecutionRequestListener());
        }
    }

    /**
     * Shows the phone number held in the request. A null request would throw here.
     */
    private void formatConfirmationFields(RequestAddWhatsAppNumber transferPhoneNumRequest) {
        TextView phoneNumberField = (TextView) findViewById(R.id.textViewWhatsappNumber);
        phoneNumberField.setText(transferPhoneNumRequest.getPhoneNumber());
    }

    /**
     * Only UNKNOWN_RESULT is acted on here. It relaunches this screen with the current, possibly
     * mutated, request and the original response, so the user can confirm again. Other codes lead
     * to no further action in this method.
     */
    public void onRequestWhatsAppNumberExecutionError(ErrorStatus status) {
        if (status.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {
            Intent intent = new Intent(this, WhatsappPhoneNumberConfirmationFragment.class);
            intent.putExtra(ActivitiesWorkFlow.WHATSAPP_NUMBER_REQUEST_TAG, requestAddWhatsAppNumber);
            intent.putExtra(ActivitiesWorkFlow.WHATSAPP_NUMBER_RESPONSE_TAG, responseAddWhatsAppNumber);
            startActivity(intent);
        }
    }

    /**
     * Step indicator: only the second of the three labels gets the rounded background, marking
     * this as the middle step. All three are set to white text.
     */
    private void formatTopMenu() {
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

    /**
     * A response counts as success when it is non-null and has no type. Example: a null type opens
     * the done screen with both objects. A response of null, or one with any type, clears the PIN
     * and goes through the error path.
     */
    public void onRequestWhatsAppExecutionComplete(ResponseAddWhatsAppNumber responseWhatsAppNumber) {
        if (responseWhatsAppNumber != null && responseWhatsAppNumber.getType() == null) {
            Intent intent = new Intent(this, WhatsappPhoneNumberDoneFragment.class);
            intent.putExtra(ActivitiesWorkFlow.WHATSAPP_NUMBER_RESPONSE_TAG, responseWhatsAppNumber);
            intent.putExtra(ActivitiesWorkFlow.WHATSAPP_NUMBER_REQUEST_TAG, requestAddWhatsAppNumber);
            startActivity(intent);
        } else {
            if (pinMenu != null) {
                pinMenu.clearPin();
            }
            ErrorStatus errorStatus = ErrorHandler.handlePrivateError(responseWhatsAppNumber, this);
            onRequestWhatsAppNumberExecutionError(errorStatus);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes this screen without sending anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The same handler is used for the token and PIN confirm buttons. It reads isOperAuth at click
     * time, so once oper auth has cleared the flag, a click on the PIN button posts the create
     * request. An empty token field shows an error dialog and sends nothing.
     */
    private void initButtonConfirmEvent(Button buttonConfirm) {
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOperAuth) {
                    getWhatsAppNumberExecution(responseAddWhatsAppNumber);
                }

                else if (smsTokenEt != null && !smsTokenEt.getText().toString().isEmpty()) {
                    getOperAuth();
                } else {
                    CustomDialogFragment customDialogFragment = new CustomDialogFragment(getResources().getString(R.string.error), getResources().getString(R.string.rsa_error_empty_token));
                    customDialogFragment.show(getSupportFragmentManager(), "error");
                }
            }

        });
    }

    /**
     * Handles replies to the create request started from this instance. Failures clear any typed
     * PIN before the error is handled.
     */
    private final class WhatsAppPhoneNumberExecutionRequestListener implements RequestProgressListener, RequestListener<ResponseAddWhatsAppNumber> {
        @Override
        public void onRequestSuccess(ResponseAddWhatsAppNumber response) {
            onRequestWhatsAppExecutionComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if (pinMenu != null) {
                pinMenu.clearPin();
            }
            ErrorStatus errorStatus = ErrorHandler.handlePrivateError(null, WhatsappPhoneNumberConfirmationFragment.this, spiceException);
            onRequestWhatsAppNumberExecutionError(errorStatus);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, WhatsappPhoneNumberConfirmationFragment.this);
        }
    }

    /**
     * Same handling as the listener above. This one is attached in onCreate to a create request
     * that is still pending from an earlier instance.
     */
    private final class WhatsAppExecutionRequestListener implements RequestProgressListener, RequestListener<ResponseAddWhatsAppNumber> {
        @Override
        public void onRequestSuccess(ResponseAddWhatsAppNumber response) {
            onRequestWhatsAppExecutionComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if (pinMenu != null) {
                pinMenu.clearPin();
            }
            ErrorStatus errorStatus = ErrorHandler.handlePrivateError(null, WhatsappPhoneNumberConfirmationFragment.this, spiceException);
            onRequestWhatsAppNumberExecutionError(errorStatus);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, WhatsappPhoneNumberConfirmationFragment.this);
        }
    }

    /**
     * Handles the token check. Success is a non-null reply with no type. Anything else goes to the
     * shared error path.
     */
    private final class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth> {

        @Override
        public void onRequestSuccess(ResponseOperAuth responseOperAuth) {
            if (responseOperAuth != null && responseOperAuth.getType() == null) {
                // Cleared first so the PIN button wired below posts the create request instead of
                // repeating the token check.
                isOperAuth = false;
                // When a PIN of type "1" is also required, the token layout is swapped for the PIN
                // layout and a new PinMenu is created from reqCred's value.
                if (responseAddWhatsAppNumber != null && responseAddWhatsAppNumber.getReqCred() != null && responseAddWhatsAppNumber.getReqCred().getType() != null && responseAddWhatsAppNumber.getReqCred().getType().equals("1")) {
                    smsConfirmationLayout.setVisibility(View.GONE);
                    LinearLayout pinConfirmationLayout = (LinearLayout) WhatsappPhoneNumberConfirmationFragment.this.findViewById(R.id.pin_confirmation_layout);
                    pinConfirmationLayout.setVisibility(View.VISIBLE);
                    pinMenu = new PinMenu(WhatsappPhoneNumberConfirmationFragment.this);
                    pinMenu.formatMenu(responseAddWhatsAppNumber.getReqCred().getVal());

                    Button confirmButton = (Button) pinConfirmationLayout.findViewById(R.id.buttonConfirm);
                    initButtonConfirmEvent(confirmButton);
                } else {
                    // No PIN step: the create request is posted at once. A credential is added
                    // only if reqCred has a type and key, and its value is null because no PinMenu
                    // was created on this path.
                    getWhatsAppNumberExecution(responseAddWhatsAppNumber);
                }
            } else {
                ErrorStatus errorStatus = ErrorHandler.handlePrivateError(responseOperAuth, WhatsappPhoneNumberConfirmationFragment.this);
                onRequestWhatsAppNumberExecutionError(errorStatus);
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorStatus errorStatus = ErrorHandler.handlePrivateError(null, WhatsappPhoneNumberConfirmationFragment.this, spiceException);
            onRequestWhatsAppNumberExecutionError(errorStatus);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, WhatsappPhoneNumberConfirmationFragment.this);
        }
    }

    /**
     * Handles the resend-token reply. A null reply or one with a type is treated as an error.
     * Otherwise a success dialog is shown.
     */
    private final class NewSmsTokenRequestListener implements RequestProgressListener, RequestListener<ResponseAddWhatsAppNumber> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorStatus errorStatus = ErrorHandler.handlePrivateError(null, WhatsappPhoneNumberConfirmationFragment.this, spiceException);
            onRequestWhatsAppNumberExecutionError(errorStatus);
        }

        @Override
        public void onRequestSuccess(ResponseAddWhatsAppNumber response) {
            if (response == null || response.getType() != null) {
                ErrorStatus errorStatus = ErrorHandler.handlePrivateError(response, WhatsappPhoneNumberConfirmationFragment.this);
                onRequestWhatsAppNumberExecutionError(errorStatus);
                return;
            }
            CustomDialogFragment customDialogFragment = new CustomDialogFragment(getResources().getString(R.string.success), getResources().getString(R.string.rsa_new_sms_sent));
            // While the app is in the background, the dialog is queued through ErrorHandler
            // instead of being shown now. Showing a dialog fragment after the activity's state has
            // been saved can fail.
            if (!(ApplicationClass.isBackground)) {
                customDialogFragment.show(WhatsappPhoneNumberConfirmationFragment.this.getSupportFragmentManager(), "success");
            } else {
                ErrorHandler.addToPendingDialogs(customDialogFragment);
            }
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, WhatsappPhoneNumberConfirmationFragment.this);
        }
    }

}
