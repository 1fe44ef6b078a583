/*
 * Runs the screen that confirms cancelling a commodity exchange subscription, using the simulated
 * response and request that the launching intent supplies. onResume fills in the entity and nuit
 * labels. Through initPinComponents it then picks one of three confirmation modes from the
 * credentials the response asks for: an OTP step (reqCred2 type "3" or "4"), a PIN menu (reqCred
 * type "1"), or a single confirm button. A confirm tap either posts the typed OTP to the operation
 * auth endpoint or posts the cancel execution. After a successful OTP, isOperAuth is cleared and
 * the screen shows the PIN menu or executes at once. All requests run through one SpiceManager
 * that is started in onCreate and stopped in onDestroy, and the inner listener classes read and
 * write this activity's fields directly.
 */
package mz.co.bci.banking.Private.CommodityExchange;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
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
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.controller.ErrorStatus;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.RequestObjects.RequestSubscribeCommodityExchange;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseSubscribeCommodityExchange;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.PinMenu;
import mz.co.bci.utils.main.DialogPopup;

public class CommodityExchangeUnsubscribeConfirmationFragment extends SessionActivity {

    private LinearLayout smsConfirmationLayout;
    private EditText smsTokenEt;
    private Context context;
    private Activity activity;
    /**
     * Every request on this screen is executed through this manager, and its listeners change the
     * views below, so it must be started before the first request and stopped with the activity.
     */
    private final SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    private Button newSmsTokenBtn;
    private Button newEmailTokenBtn;
    /**
     * True while the OTP step is pending. The confirm listener reads it at tap time to choose
     * between the OTP auth and the cancel execution.
     */
    private boolean isOperAuth = false;
    /**
     * Set once the OTP has been accepted, so that later runs of initPinComponents (each onResume)
     * skip the OTP branch.
     */
    private boolean operAuthDone = false;
    /**
     * Simulation result from the intent. It is the source of the oprId, the credential
     * requirements, the entity and the nuit.
     */
    private ResponseSubscribeCommodityExchange responseSubscribeCommodityExchange;
    /**
     * Request object from the intent. The same instance is changed and posted again by both the
     * new-OTP challenge and the cancel execution.
     */
    private RequestSubscribeCommodityExchange requestSubscribeCommodityExchange;
    /**
     * Created only when a type "1" PIN credential is required. While it is null, the execution
     * sends a null PIN value.
     */
    private PinMenu pinMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commodity_exchange_subscribe_confirmation_fragment);
        // On tablets the orientation is left to the system; on other devices whatever orientation
        // was already requested stays in force.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // Started here so that requests made from onResume onward have a running manager.
        spiceManager.start(this);
        // Kept as fields so that dialogs built inside the request listeners can use the activity.
        context = this;
        activity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();

        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.commodity_exchange_title), null);
        showActionBarItens(R.drawable.bci_logo_selector, null, true);

        // Looked up before initPinComponents, because the OTP branch and formatReqCred2 use this
        // layout.
        smsConfirmationLayout = findViewById(R.id.sms_confirmation_layout);

        // The launching screen must put both extras under these keys. They are read again on every
        // resume.
        responseSubscribeCommodityExchange = (ResponseSubscribeCommodityExchange) getIntent().getSerializableExtra("CommodityExchangeUnsubscribeSimulate");
        requestSubscribeCommodityExchange = (RequestSubscribeCommodityExchange) getIntent().getSerializableExtra("CommodityExchangeUnsubscribeSimulateRequest");

        TextView mTextViewEntity = findViewById(R.id.textViewEntityValue);
        TextView mTextViewNuit = findViewById(R.id.textViewNuitValue);

        // Without a response the labels keep their layout text, and initPinComponents falls
        // through to single-button mode.
        if (responseSubscribeCommodityExchange != null) {
            mTextViewEntity.setText(responseSubscribeCommodityExchange.getEntity());
            mTextViewNuit.setText(responseSubscribeCommodityExchange.getNuit());
        }

        // Runs on every resume and rebinds the confirm listeners; operAuthDone stops the OTP step
        // from coming back after it has succeeded.
        initPinComponents();

        LinearLayout smsMenuLayout = findViewById(R.id.smsMenuLayout);

        // When this menu layout exists, its token field replaces the one bound in formatReqCred2,
        // and getOperAuth then reads the token from it.
        if (smsMenuLayout != null)
            smsTokenEt = smsMenuLayout.findViewById(R.id.sms_token_et);

        // The token field passed here may be null when neither lookup found it.
        readSMS(smsTokenEt);
    }

    private void initPinComponents() {
        // Example: reqCred2 type "4" with reqCred type "1" takes this branch first (OTP with the
        // new-SMS container hidden); after the OTP succeeds, the listener shows the PIN menu.
        if (!operAuthDone && responseSubscribeCommodityExchange != null && responseSubscribeCommodityExchange.getReqCred2() != null
                && responseSubscribeCommodityExchange.getReqCred2().getType() != null
                && (responseSubscribeCommodityExchange.getReqCred2().getType().equals("3") || responseSubscribeCommodityExchange.getReqCred2().getType().equals("4"))) {
            isOperAuth = true;

            formatReqCred2();

            // The confirm button inside the OTP layout is wired only when that layout was found.
            if (smsConfirmationLayout != null)
                initButtonConfirmEvent((Button) smsConfirmationLayout.findViewById(R.id.confirmButton));

            // For type "4" the new-SMS container is hidden, leaving the token field and the
            // confirm button.
            if (responseSubscribeCommodityExchange.getReqCred2().getType().equals("4")) {
                LinearLayout smsTokenContainer = findViewById(R.id.new_sms_container);
                smsTokenContainer.setVisibility(View.GONE);
            }
        } else if (responseSubscribeCommodityExchange != null && responseSubscribeCommodityExchange.getReqCred() != null &&
                responseSubscribeCommodityExchange.getReqCred().getType() != null && responseSubscribeCommodityExchange.getReqCred().getType().equals("1")) {
            // This branch is also the one taken on a resume after a successful OTP, because
            // operAuthDone then skips the first branch.
            LinearLayout pinConfirmationLayout = findViewById(R.id.pin_confirmation_layout);
            pinConfirmationLayout.setVisibility(View.VISIBLE);
            // Create an instance of Pin Menu and display it
            pinMenu = new PinMenu(this);
            pinMenu.formatMenu(responseSubscribeCommodityExchange.getReqCred().getVal());
            initButtonConfirmEvent((Button) pinConfirmationLayout.findViewById(R.id.buttonConfirm));
        } else {
            // Fallback when no OTP or PIN is asked for: a tap executes at once, with any reqCred
            // credential carrying a null value.
            Button singleButtonConfirm = findViewById(R.id.singleButtonConfirm);
            singleButtonConfirm.setVisibility(View.VISIBLE);
            initButtonConfirmEvent(singleButtonConfirm);
        }
    }

    private void initButtonConfirmEvent(Button confirmButton) {
        // The same button can start with the OTP step and later run the execution, because
        // isOperAuth is checked on each click.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOperAuth) {
                    getSubscribeExecution(responseSubscribeCommodityExchange);
                } else {
                    // An empty or missing token shows an error dialog and sends no request.
                    if (smsTokenEt != null && !smsTokenEt.getText().toString().isEmpty()) {
                        getOperAuth();
                    } else {
                        CustomDialogFragment alertDialog = new CustomDialogFragment(getResources().getString(R.string.error), getResources().getString(R.string.rsa_error_empty_token));
                        alertDialog.show(getSupportFragmentManager(), "error");
                    }
                }
            }
        });
    }

    private void getOperAuth() {
        if (responseSubscribeCommodityExchange != null) {
            // Stays null, and is sent as null, when reqCred2 has no type or no token field was
            // bound.
            FilledCredential filledPinCredential = null;

            if (responseSubscribeCommodityExchange.getReqCred2() != null && responseSubscribeCommodityExchange.getReqCred2().getType() != null && smsTokenEt != null) {
                filledPinCredential = new FilledCredential(responseSubscribeCommodityExchange.getReqCred2().getType(),
                        responseSubscribeCommodityExchange.getReqCred2().getKey(), smsTokenEt.getText().toString());
            }

            // The oprId links this authorisation to the simulated operation.
            RequestOperAuth requestOperAuth = new RequestOperAuth(responseSubscribeCommodityExchange.getOprId(), filledPinCredential);
            BasePostSpiceRequest<ResponseOperAuth> mOperAuthSpiceRequest = new BasePostSpiceRequest<>(ResponseOperAuth.class, requestOperAuth, getSupportFragmentManager(), "json/priv/rsa/oper/auth");
            mOperAuthSpiceRequest.setRetryPolicy(null);
            spiceManager.execute(mOperAuthSpiceRequest, new OperAuthRequestListener());
        }
    }

    /**
     * The parameter shadows the field, but every caller passes the field itself, so the nuit read
     * through this comes from the same object.
     */
    private void getSubscribeExecution(ResponseSubscribeCommodityExchange responseSubscribeCommodityExchange) {
        if (responseSubscribeCommodityExchange != null) {
            FilledCredential filledPinCredential = null;

            // A credential is built only when both type and key are present. Its value is the
            // typed PIN, or null when no PIN menu was created.
            if (responseSubscribeCommodityExchange.getReqCred() != null && responseSubscribeCommodityExchange.getReqCred().getType() != null && responseSubscribeCommodityExchange.getReqCred().getKey() != null) {
                filledPinCredential = new FilledCredential(responseSubscribeCommodityExchange.getReqCred().getType(), responseSubscribeCommodityExchange.getReqCred().getKey(), pinMenu != null ? pinMenu.getPin() : null);
            }

            // Passing a null credential here also clears any credential that getNewOTP set on the
            // shared request.
            requestSubscribeCommodityExchange.setFilledCred(filledPinCredential);
            requestSubscribeCommodityExchange.setOprId(responseSubscribeCommodityExchange.getOprId());
            requestSubscribeCommodityExchange.setNuit(this.responseSubscribeCommodityExchange.getNuit());

            BasePostSpiceRequest<ResponseSubscribeCommodityExchange> commodityExchangeSubscribeRequest = new BasePostSpiceRequest<>(ResponseSubscribeCommodityExchange.class, requestSubscribeCommodityExchange, getSupportFragmentManager(), "json/priv/commodity/exchange/cancel/execute");
            commodityExchangeSubscribeRequest.setRetryPolicy(null);
            // The result is handled by CommodityExchangeSubscribeRequestListener, which either
            // shows the success dialog or reports the error.
            spiceManager.execute(commodityExchangeSubscribeRequest, new CommodityExchangeSubscribeRequestListener());
        }
    }

    /**
     * Failures are reported to the user, and isOperAuth stays true so the next confirm tap tries
     * the OTP step again.
     */
    private final class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // With no response object, the error status comes from the exception alone.
            ErrorHandler.handlePrivateError(null, CommodityExchangeUnsubscribeConfirmationFragment.this, spiceException);
        }

        @Override
        public void onRequestSuccess(final ResponseOperAuth responseOperAuth) {
            // A non-null response with a null type counts as accepted.
            if (responseOperAuth != null && responseOperAuth.getType() == null) {
                // The flags change before any rebinding, so the next confirm tap runs the
                // execution rather than the OTP again.
                isOperAuth = false;
                operAuthDone = true;

                // When a PIN is also required, the OTP layout is swapped for the PIN menu and its
                // confirm button becomes the execution trigger.
                if (responseSubscribeCommodityExchange != null && responseSubscribeCommodityExchange.getReqCred() != null &&
                        responseSubscribeCommodityExchange.getReqCred().getType() != null && responseSubscribeCommodityExchange.getReqCred().getType().equals("1")) {
                    LinearLayout smsConfirmationLayout = findViewById(R.id.sms_confirmation_layout);
                    smsConfirmationLayout.setVisibility(View.GONE);
                    LinearLayout pinConfirmationLayout = findViewById(R.id.pin_confirmation_layout);
                    pinConfirmationLayout.setVisibility(View.VISIBLE);
                    // Create an instance of Pin Menu and display it
                    pinMenu = new PinMenu(CommodityExchangeUnsubscribeConfirmationFragment.this);
                    pinMenu.formatMenu(responseSubscribeCommodityExchange.getReqCred().getVal());
                    initButtonConfirmEvent((Button) pinConfirmationLayout.findViewById(R.id.buttonConfirm));
                } else {
                    // With no PIN required, the cancellation runs straight after the OTP.
                    getSubscribeExecution(responseSubscribeCommodityExchange);
                }
            } else {
                // A null response or an error answer (e.g. a wrong code) is reported.
                ErrorHandler.handlePrivateError(responseOperAuth, CommodityExchangeUnsubscribeConfirmationFragment.this);
            }
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            // Progress goes to the shared loading handler, as in the other two listeners.
            LoadingFragmentHandler.handleProgress(progress, CommodityExchangeUnsubscribeConfirmationFragment.this);
        }
    }

    public class CommodityExchangeSubscribeRequestListener implements RequestProgressListener, RequestListener<ResponseSubscribeCommodityExchange> {

        /**
         * When a PIN menu exists, a failure clears the entered PIN so it can be typed again.
         * Error handling always runs.
         */
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if (pinMenu != null) {
                pinMenu.clearPin();
            }
            ErrorStatus status = ErrorHandler.handlePrivateError(null, CommodityExchangeUnsubscribeConfirmationFragment.this, spiceException);
            // The status that handlePrivateError returns decides whether a dialog is shown or the
            // screen closes.
            onRequestBiometryExecutionError(status);
        }

        @Override
        public void onRequestSuccess(final ResponseSubscribeCommodityExchange responseSubscribeCommodityExchange) {
            // A null response leaves the screen open with no dialog.
            if (responseSubscribeCommodityExchange != null) {
                String title = getString(R.string.commodity_unsubscribe_success_title);
                String message = getString(R.string.commodity_unsubscribe_success_message);
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context)
                        .setTitle(title).setMessage(message).setPositiveButton(context.getResources().getText(R.string.close),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                // Because the dismiss listener also calls finish, every way of closing the dialog
                // ends this screen, not just the close button.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                builder.create().show();
            }
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, CommodityExchangeUnsubscribeConfirmationFragment.this);
        }
    }

    /**
     * Reacts to the status of a failed execution: an unknown result shows a dialog with the
     * subscribe success title and message, a business error closes the screen, and any other code
     * does nothing more.
     */
    public void onRequestBiometryExecutionError(ErrorStatus status) {
        if (status.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {
            new DialogPopup((FragmentActivity) activity, getSupportFragmentManager()).dialogMessage(context, getString(R.string.commodity_subscribe_success_message), getString(R.string.commodity_subscribe_success_title), false);
        } else if (status.getErrorCode() == ErrorHandler.BUSINESS_ERROR) {
            finish();
        }
    }

    /**
     * Shows the OTP layout and binds its token field and new token buttons
     */
    private void formatReqCred2() {
        smsConfirmationLayout.setVisibility(View.VISIBLE);

        // OTP Layout
        smsTokenEt = smsConfirmationLayout.findViewById(R.id.sms_token_et);
        newSmsTokenBtn = smsConfirmationLayout.findViewById(R.id.new_sms_token_btn);
        newEmailTokenBtn = smsConfirmationLayout.findViewById(R.id.new_email_token_btn);

        initOTPComponent();
    }


    private void initOTPComponent() {
        // The available methods and the default method both come from the PersistentData singleton
        // and may be null.
        List<AuthenticationMethod> authenticationMethods = PersistentData.getSingleton().getAuthenticationMethods();
        AuthenticationMethod authenticationMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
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

        // Example: default SMS with a list holding EMAIL shows SMS and hides email, then the list
        // check shows email again, so both are visible. The list can only add buttons, never hide
        // them.
        if (authenticationMethod != null) {
            if (SMS.getType() == authenticationMethod.getType()) {
                newSmsTokenBtn.setVisibility(View.VISIBLE);
                newEmailTokenBtn.setVisibility(View.GONE);
            }
            if (EMAIL.getType() == authenticationMethod.getType()) {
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
            // With no default method, only the SMS button is set visible; the email button keeps
            // its layout visibility.
            newSmsTokenBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear scan by type. An empty list gives false, and callers check the list for null first.
     */
    private boolean hasMethod(int type, List<AuthenticationMethod> authenticationMethods) {
        for (AuthenticationMethod authenticationMethod : authenticationMethods) {
            if (authenticationMethod.getType() == type)
                return true;
        }
        return false;
    }

    /**
     * Fetch new OTP
     */
    private void getNewOTP(AuthenticationMethod authenticationMethod) {
        // This reuses the shared request object. The credential type becomes the method's type as
        // a string, e.g. a type of 2 is sent as "2" (a missing credential is created). That
        // credential is replaced later in getSubscribeExecution.
        requestSubscribeCommodityExchange.setOprId(responseSubscribeCommodityExchange.getOprId());
        // A credential is created only when none exists yet; otherwise only its type changes.
        if (requestSubscribeCommodityExchange.getFilledCred() == null) {
            requestSubscribeCommodityExchange.setFilledCred(new FilledCredential(String.valueOf(authenticationMethod.getType())));
        } else {
            requestSubscribeCommodityExchange.getFilledCred().setType(String.valueOf(authenticationMethod.getType()));
        }
        // Posted to the cancel challenge endpoint with the same request object that the execution
        // sends later.
        BasePostSpiceRequest<ResponseSubscribeCommodityExchange> newSmsTokenSpiceRequest = new BasePostSpiceRequest<>(ResponseSubscribeCommodityExchange.class, requestSubscribeCommodityExchange, getSupportFragmentManager(), "json/priv/commodity/exchange/cancel/challenge");
        newSmsTokenSpiceRequest.setRetryPolicy(null);
        spiceManager.execute(newSmsTokenSpiceRequest, new NewSmsTokenRequestListener());
    }

    /**
     * Redirects to the commodity exchange screen when the error code is 4
     */
    private void requestFailureRedirect(ErrorStatus status) {
        // Any other code does nothing beyond what handlePrivateError already did. Starting the
        // commodity exchange screen does not finish this one.
        if (status.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {
            startActivity(new Intent(this, CommodityExchangeFragment.class));
        }
    }

    /**
     * New OTP request listener
     */
    private final class NewSmsTokenRequestListener implements RequestProgressListener, RequestListener<ResponseSubscribeCommodityExchange> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The status that handlePrivateError returns for the exception is what decides the
            // redirect.
            requestFailureRedirect(ErrorHandler.handlePrivateError(null, CommodityExchangeUnsubscribeConfirmationFragment.this, spiceException));
        }

        @Override
        public void onRequestSuccess(ResponseSubscribeCommodityExchange responseSubscribeCommodityExchange) {
            // As with the OTP auth, a response that carries a type is treated as an error and sent
            // through the same redirect check.
            if (responseSubscribeCommodityExchange != null && responseSubscribeCommodityExchange.getType() != null) {
                requestFailureRedirect(ErrorHandler.handlePrivateError(responseSubscribeCommodityExchange, CommodityExchangeUnsubscribeConfirmationFragment.this));
                return;
            }
            CustomDialogFragment alertDialog = new CustomDialogFragment(getResources().getString(R.string.success), getResources().getString(R.string.rsa_new_sms_sent));

            // While the app is in the background, the success dialog is queued through
            // addToPendingDialogs instead of being shown now.
            if (!ApplicationClass.isBackground)
                alertDialog.show(getSupportFragmentManager(), "success");
            else
                ErrorHandler.addToPendingDialogs(alertDialog);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, CommodityExchangeUnsubscribeConfirmationFragment.this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow closes this screen; any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // shouldStop is called only on a started manager, before the superclass tears the activity
        // down.
        if (spiceManager.isStarted())
            spiceManager.shouldStop();

        super.onDestroy();
    }
}
