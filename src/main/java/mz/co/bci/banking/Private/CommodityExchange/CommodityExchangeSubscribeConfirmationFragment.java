/*
 * Confirms a commodity exchange subscription that was simulated on the previous screen. It shows
 * the entity and NUIT, collects whatever credential the simulation response asks for, and posts
 * the execution request. When reqCred2 has type "3" or "4", a typed code is first checked at the
 * operation-auth endpoint. After that check succeeds, the screen either shows a PIN pad (reqCred
 * type "1") or executes at once. The serialized simulation request is reused and changed in place
 * by both the resend-code call and the execute call. Every call goes through one SpiceManager, and
 * the three inner listeners send their errors through ErrorHandler.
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

/**
 * It is started with an Intent that carries the two serialized extras read in onResume; without
 * them nothing is shown or sent.
 */
public class CommodityExchangeSubscribeConfirmationFragment extends SessionActivity {

    /**
     * Simulation result. It is the source of the oprId, the NUIT and the credential requirements
     * (reqCred, reqCred2). It is null when the extra is missing.
     */
    private ResponseSubscribeCommodityExchange responseSubscribeCommodityExchange;
    /**
     * Simulation request, reused as the body of the challenge and execute calls. Those calls
     * overwrite its oprId, NUIT and filled credential, and read it without a null check, so the
     * extra must be present before any confirm or resend button is pressed.
     */
    private RequestSubscribeCommodityExchange requestSubscribeCommodityExchange;

    /**
     * Stays null until a PIN pad is built, so onResume uses it to tell whether the credential step
     * already exists.
     */
    private PinMenu pinMenu;
    private EditText smsTokenEt;
    private Button newSmsTokenBtn, newEmailTokenBtn;
    private LinearLayout smsConfirmationLayout;
    /**
     * True while the code step is pending. The confirm listener reads it at click time, and a
     * successful operation-auth response sets it back to false.
     */
    private boolean isOperAuth = false;

    /**
     * One manager per screen: started in onCreate, stopped in onDestroy, and used by every request
     * here.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    /**
     * Both fields hold this activity; the dialogs and callbacks use them.
     */
    private Context context;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commodity_exchange_subscribe_confirmation_fragment);
        // Only tablets get an unspecified orientation; on other devices the orientation is left
        // unchanged here.
        if (getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Must run before any execute call, because all three request paths use this manager.
        spiceManager.start(this);
        this.context = this;
        this.activity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, so the extras are read again and the credential step is
        // rebuilt from them unless a PIN pad is already shown.
        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.commodity_exchange_title), null);
        showActionBarItens(R.drawable.bci_logo_selector, null, true);

        //receive the simulation response and request from the previous screen
        responseSubscribeCommodityExchange = (ResponseSubscribeCommodityExchange) getIntent().getSerializableExtra("CommodityExchangeAccessionSimulate");
        requestSubscribeCommodityExchange = (RequestSubscribeCommodityExchange) getIntent().getSerializableExtra("CommodityExchangeAccessionSimulateRequest");

        TextView textViewEntityValue = (TextView) findViewById(R.id.textViewEntityValue);
        TextView textViewNuitValue = (TextView) findViewById(R.id.textViewNuitValue);

        smsConfirmationLayout = findViewById(R.id.sms_confirmation_layout);

        // With no simulation response the two labels keep their layout text, and the fallback
        // single button below becomes the only control.
        if (responseSubscribeCommodityExchange != null) {
            textViewEntityValue.setText(responseSubscribeCommodityExchange.getEntity());
            textViewNuitValue.setText(responseSubscribeCommodityExchange.getNuit());
        }

        if (pinMenu == null)
            initPinComponents();

        // If the layout has smsMenuLayout, smsTokenEt is re-pointed to its field, replacing the
        // one formatReqCred2 took from the confirmation layout; otherwise the earlier reference,
        // or null, is kept.
        LinearLayout smsMenuLayout = (LinearLayout) findViewById(R.id.smsMenuLayout);
        if(smsMenuLayout != null)
            smsTokenEt = (EditText) smsMenuLayout.findViewById(R.id.sms_token_et);

        // smsTokenEt may still be null here when neither layout supplied a token field.
        readSMS(smsTokenEt);
    }

    /**
     * Picks one of three confirmation paths. For example, reqCred2 type "4" with reqCred type "1"
     * shows the code layout without the new-SMS container, and the PIN pad appears only after the
     * code is accepted. No reqCred2 with reqCred "1" shows the PIN pad directly. Anything else,
     * including a null response, shows the single confirm button.
     */
    private void initPinComponents() {
        if (responseSubscribeCommodityExchange != null && responseSubscribeCommodityExchange.getReqCred2() != null && responseSubscribeCommodityExchange.getReqCred2().getType() != null && (responseSubscribeCommodityExchange.getReqCred2().getType().equals("3") || responseSubscribeCommodityExchange.getReqCred2().getType().equals("4"))) {
            isOperAuth = true;
            // formatReqCred2 uses smsConfirmationLayout without a check, so the layout must
            // contain sms_confirmation_layout on this path.
            formatReqCred2();

            if(smsConfirmationLayout != null) {
                Button enterOTPBtn = (Button) smsConfirmationLayout.findViewById(R.id.confirmButton);
                initButtonConfirmEvent(enterOTPBtn);
            }

            // Only type "4" hides the new-SMS container. Type "3" keeps it, so the resend buttons
            // chosen in initOTPComponent stay reachable.
            if (responseSubscribeCommodityExchange.getReqCred2().getType().equals("4"))
                findViewById(R.id.new_sms_container).setVisibility(View.GONE);
        } else {
            if (responseSubscribeCommodityExchange != null && responseSubscribeCommodityExchange.getReqCred() != null && responseSubscribeCommodityExchange.getReqCred().getType() != null && responseSubscribeCommodityExchange.getReqCred().getType().equals("1")) {
                LinearLayout pinConfirmationLayout = (LinearLayout) findViewById(R.id.pin_confirmation_layout);
                pinConfirmationLayout.setVisibility(View.VISIBLE);
                pinMenu = new PinMenu(this);
                pinMenu.formatMenu(responseSubscribeCommodityExchange.getReqCred().getVal());
                Button enterPinBtn = (Button) pinConfirmationLayout.findViewById(R.id.buttonConfirm);
                initButtonConfirmEvent(enterPinBtn);
            } else {
                // Fallback path. Clicking goes to getSubscribeExecution, which returns without
                // sending when the response is null.
                Button singleBtn = (Button) findViewById(R.id.singleButtonConfirm);
                singleBtn.setVisibility(View.VISIBLE);
                initButtonConfirmEvent(singleBtn);
            }
        }
    }

    /**
     * Every confirm button gets this same listener. Because isOperAuth is read on each click, the
     * listener first sends the typed code and, once the code has been accepted, executes the
     * subscription. An empty or missing token field shows an error dialog and sends nothing.
     */
    private void initButtonConfirmEvent(Button btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if(isOperAuth) {
                    if(smsTokenEt == null || smsTokenEt.getText().toString().isEmpty()) {
                        new CustomDialogFragment(getResources().getString(R.string.error), getResources().getString(R.string.rsa_error_empty_token)).show(getSupportFragmentManager(), "error");
                    }else {
                        getOperAuth();
                    }
                }else {
                    getSubscribeExecution(responseSubscribeCommodityExchange);
                }
            }
        });
    }

    /**
     * The credential is built only when reqCred2 has a type and the token field exists. Otherwise
     * the request goes out with a null credential. The call does nothing when there is no
     * simulation response.
     */
    private void getOperAuth() {
        if(responseSubscribeCommodityExchange != null) {
            RequestOperAuth requestOperAuth;

            FilledCredential filledCredential = null;

            if (responseSubscribeCommodityExchange.getReqCred2() != null && responseSubscribeCommodityExchange.getReqCred2().getType() != null && smsTokenEt != null) {
                String type = responseSubscribeCommodityExchange.getReqCred2().getType();
                String key = responseSubscribeCommodityExchange.getReqCred2().getKey();
                String value = smsTokenEt.getText().toString();
                filledCredential = new FilledCredential(type, key, value);
            }

            // The simulation's oprId links this check to the operation that will later be
            // executed.
            requestOperAuth = new RequestOperAuth(responseSubscribeCommodityExchange.getOprId(), filledCredential);

            BasePostSpiceRequest<ResponseOperAuth> request = new BasePostSpiceRequest<>(ResponseOperAuth.class, requestOperAuth, getSupportFragmentManager(), "json/priv/rsa/oper/auth");
            // With a null retry policy, RoboSpice sends the request once and does not retry it
            // after a failure.
            request.setRetryPolicy(null);
            spiceManager.execute(request, new OperAuthRequestListener());
        }
    }

    /**
     * Sends the final execution. A credential is attached only when reqCred has both a type and a
     * key, and its value is the PIN, or null when no PIN pad was built.
     */
    private void getSubscribeExecution(ResponseSubscribeCommodityExchange responseCommodityExchangeSimulate) {
        if(responseCommodityExchangeSimulate == null)
            return;

        FilledCredential filledCredential = null;

        if (responseCommodityExchangeSimulate.getReqCred() != null && responseCommodityExchangeSimulate.getReqCred().getType() != null && responseCommodityExchangeSimulate.getReqCred().getKey() != null) {
            String type = responseCommodityExchangeSimulate.getReqCred().getType();
            String key = responseCommodityExchangeSimulate.getReqCred().getKey();
            String value = pinMenu != null ? pinMenu.getPin() : null;
            filledCredential = new FilledCredential(type, key, value);
        }

        // Always overwrites the filled credential, possibly with null. Because of this, a
        // credential left on the request by getNewOTP never reaches the execute endpoint.
        requestSubscribeCommodityExchange.setFilledCred(filledCredential);
        requestSubscribeCommodityExchange.setOprId(responseCommodityExchangeSimulate.getOprId());
        // The NUIT comes from the field, not the parameter. In every call shown here both are the
        // same object.
        requestSubscribeCommodityExchange.setNuit(responseSubscribeCommodityExchange.getNuit());

        BasePostSpiceRequest<ResponseSubscribeCommodityExchange> request = new BasePostSpiceRequest<>(ResponseSubscribeCommodityExchange.class, requestSubscribeCommodityExchange, getSupportFragmentManager(), "json/priv/commodity/exchange/accession/execute");
        request.setRetryPolicy(null);
        spiceManager.execute(request, new CommodityExchangeSubscribeRequestListener());
    }

    /**
     * Handles errors from the execute call after ErrorHandler has classified them. UNKNOWN_RESULT
     * shows the subscription success title and message, BUSINESS_ERROR closes the screen, and any
     * other code is not acted on here.
     */
    public void onRequestBiometryExecutionError(ErrorStatus errorStatus) {

        if (errorStatus.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {
            DialogPopup dialogPopup = new DialogPopup((FragmentActivity) activity, getSupportFragmentManager());
            dialogPopup.dialogMessage(context, getString(R.string.commodity_subscribe_success_message), getString(R.string.commodity_subscribe_success_title), false);
        } else if (errorStatus.getErrorCode() == ErrorHandler.BUSINESS_ERROR) {
            finish();
        }
    }

    /**
     * Shows the code layout and binds its token field and the two resend buttons, which
     * initOTPComponent needs to be non-null.
     */
    private void formatReqCred2() {
        smsConfirmationLayout.setVisibility(View.VISIBLE);
        smsTokenEt = smsConfirmationLayout.findViewById(R.id.sms_token_et);
        newSmsTokenBtn = smsConfirmationLayout.findViewById(R.id.new_sms_token_btn);
        newEmailTokenBtn = smsConfirmationLayout.findViewById(R.id.new_email_token_btn);
        initOTPComponent();
    }

    /**
     * Sets which resend buttons are shown from the stored default method and method list. For
     * example, with SMS as the default and a list that holds EMAIL, SMS is shown and email is
     * hidden, then email is shown again by the list check. With no default, only SMS is made
     * visible and email keeps its layout visibility.
     */
    private void initOTPComponent() {
        List<AuthenticationMethod> otpAuthenticationMethods = PersistentData.getSingleton().getAuthenticationMethods();
        AuthenticationMethod defaulMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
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
        // Method types are compared as ints, so the two fixed SMS and email instances match any
        // stored method of the same type.
        if (defaulMethod != null) {
            if (SMS.getType() == defaulMethod.getType()) {
                newSmsTokenBtn.setVisibility(View.VISIBLE);
                newEmailTokenBtn.setVisibility(View.GONE);
            }
            if (EMAIL.getType() == defaulMethod.getType()) {
                newEmailTokenBtn.setVisibility(View.VISIBLE);
                newSmsTokenBtn.setVisibility(View.GONE);
            }

            // The list can only add buttons, never hide them, so any method in the list ends up
            // visible whatever the default is.
            if (otpAuthenticationMethods != null && hasMethod(SMS.getType(), otpAuthenticationMethods))
                newSmsTokenBtn.setVisibility(View.VISIBLE);
            if (otpAuthenticationMethods != null && hasMethod(EMAIL.getType(), otpAuthenticationMethods))
                newEmailTokenBtn.setVisibility(View.VISIBLE);
        } else
            newSmsTokenBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Linear scan that returns true on the first matching type. An empty list gives false.
     */
    private boolean hasMethod(int type, List<AuthenticationMethod> authenticationMethods) {
        for (AuthenticationMethod authenticationMethod : authenticationMethods)
            if (authenticationMethod.getType() == type)
                return true;
        return false;
    }

    /**
     * Asks the challenge endpoint for a new OTP through the chosen method. It does this by
     * changing (or, when missing, creating) the credential on the shared subscription request.
     */
    private void getNewOTP(AuthenticationMethod authenticationMethod) {
        requestSubscribeCommodityExchange.setOprId(responseSubscribeCommodityExchange.getOprId());
        // The chosen method's int type is stored as a string in the credential type. An existing
        // credential keeps its key and value, and only its type changes.
        if (requestSubscribeCommodityExchange.getFilledCred() == null) {
            requestSubscribeCommodityExchange.setFilledCred(new FilledCredential(String.valueOf(authenticationMethod.getType())));
        } else {
            requestSubscribeCommodityExchange.getFilledCred().setType(String.valueOf(authenticationMethod.getType()));
        }

        BasePostSpiceRequest<ResponseSubscribeCommodityExchange> request = new BasePostSpiceRequest<>(ResponseSubscribeCommodityExchange.class, requestSubscribeCommodityExchange, getSupportFragmentManager(), "json/priv/commodity/exchange/accession/challenge");
        request.setRetryPolicy(null);
        spiceManager.execute(request, new NewSmsTokenRequestListener());
    }

    /**
     * Only error code 4 opens CommodityExchangeFragment, and this screen is not finished. Every
     * other code is left to what ErrorHandler has already done.
     */
    private void requestFailureRedirect(ErrorStatus errorStatus) {
        switch (errorStatus.getErrorCode()) {
            case 4:
                startActivity(new Intent(this, CommodityExchangeFragment.class));
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow closes the screen without sending anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Guarded by isStarted so that a manager which never started is not told to stop.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * Receives the execute result. A non-null response shows a success dialog, and a null response
     * shows nothing.
     */
    public class CommodityExchangeSubscribeRequestListener implements RequestProgressListener, RequestListener<ResponseSubscribeCommodityExchange> {

        @Override
        public void onRequestSuccess(ResponseSubscribeCommodityExchange responseSubscribeCommodityExchange) {

            if (responseSubscribeCommodityExchange != null) {
                String title = getString(R.string.commodity_subscribe_success_title);
                String message = getString(R.string.commodity_subscribe_success_message);

                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(context.getResources().getText(R.string.close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });

                // Closing the dialog without the button, for example by cancelling it, also
                // finishes the screen, so the screen never stays behind a confirmed subscription.
                dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });

                dialogBuilder.create().show();
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // When a PIN pad exists, a failure also clears the entered PIN. The error always goes
            // through ErrorHandler.
            if(pinMenu != null)
                pinMenu.clearPin();
            onRequestBiometryExecutionError(mz.co.bci.controller.ErrorHandler.handlePrivateError(null, CommodityExchangeSubscribeConfirmationFragment.this, spiceException));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            // Passes each progress update, with this activity, to LoadingFragmentHandler; the
            // other two listeners do the same.
            LoadingFragmentHandler.handleProgress(progress, CommodityExchangeSubscribeConfirmationFragment.this);
        }
    }

    /**
     * Receives the resend-code result. A response whose type is set is an error answer and is
     * routed to requestFailureRedirect instead of showing success.
     */
    private final class NewSmsTokenRequestListener implements RequestProgressListener,
            RequestListener<ResponseSubscribeCommodityExchange> {

        @Override
        public void onRequestSuccess(ResponseSubscribeCommodityExchange responseCommodityExchangeSimulate) {
            if (responseCommodityExchangeSimulate != null && responseCommodityExchangeSimulate.getType() != null) {
                requestFailureRedirect(ErrorHandler.handlePrivateError(responseCommodityExchangeSimulate, CommodityExchangeSubscribeConfirmationFragment.this));
                return;
            }
            CustomDialogFragment dialogFragment = new CustomDialogFragment(getResources().getString(R.string.success), getResources().getString(R.string.rsa_new_sms_sent));
            // When the app is in the background the success dialog is queued with ErrorHandler
            // instead of being shown on a fragment manager that may not be active.
            if (!ApplicationClass.isBackground)
                dialogFragment.show(getSupportFragmentManager(), "success");
            else
                ErrorHandler.addToPendingDialogs(dialogFragment);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            requestFailureRedirect(ErrorHandler.handlePrivateError(null, CommodityExchangeSubscribeConfirmationFragment.this, spiceException));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, CommodityExchangeSubscribeConfirmationFragment.this);
        }

    }

    /**
     * Receives the code check. A non-null response with a null type counts as accepted, and then
     * the screen moves on to the PIN step or to execution.
     */
    private final class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth> {

        @Override
        public void onRequestSuccess(ResponseOperAuth responseOperAuth) {

            if (responseOperAuth != null && responseOperAuth.getType() == null) {
                isOperAuth = false;
                if (responseSubscribeCommodityExchange != null && responseSubscribeCommodityExchange.getReqCred() != null && responseSubscribeCommodityExchange.getReqCred().getType() != null && responseSubscribeCommodityExchange.getReqCred().getType().equals("1")) {
                    // The code layout is hidden so that only the PIN pad and its confirm button
                    // remain. With isOperAuth now false, that button executes the subscription.
                    smsConfirmationLayout.setVisibility(View.GONE);
                    LinearLayout pinConfirmationLayout = (LinearLayout) findViewById(R.id.pin_confirmation_layout);
                    if(pinConfirmationLayout != null)
                        pinConfirmationLayout.setVisibility(View.VISIBLE);
                    // Setting pinMenu here also stops a later onResume from rebuilding the
                    // credential step.
                    pinMenu = new PinMenu(CommodityExchangeSubscribeConfirmationFragment.this);
                    pinMenu.formatMenu(responseSubscribeCommodityExchange.getReqCred().getVal());

                    Button enterPinBtn = (Button) pinConfirmationLayout.findViewById(R.id.buttonConfirm);
                    initButtonConfirmEvent(enterPinBtn);
                    return;
                } else {
                    // Without a PIN step, execution is sent right away.
                    getSubscribeExecution(responseSubscribeCommodityExchange);
                    return;
                }
            }
            // A null response or an error answer (e.g. a wrong code) ends up here.
            requestFailureRedirect(ErrorHandler.handlePrivateError(responseOperAuth, CommodityExchangeSubscribeConfirmationFragment.this));
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Transport failures take the same redirect path as error answers, so only code 4
            // moves the user to CommodityExchangeFragment.
            requestFailureRedirect(ErrorHandler.handlePrivateError(null, CommodityExchangeSubscribeConfirmationFragment.this, spiceException));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, CommodityExchangeSubscribeConfirmationFragment.this);
        }
    }
}
