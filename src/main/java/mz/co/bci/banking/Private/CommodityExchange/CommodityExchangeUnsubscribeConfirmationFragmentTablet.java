/*
 * Drives the final confirmation screen for cancelling a commodity exchange subscription, using the
 * request and response handed over by the previous step. The screen shows the entity and NUIT from
 * that response. From the response's credential fields it sets up a token step, a PIN pad or a
 * plain confirm button. A confirm tap either posts the token to the operation authorization
 * endpoint, whose success leads to the PIN pad or straight to the cancel execution, or posts the
 * execution directly. The listeners share the isOperAuth flag, pinMenu and the mutable request
 * object with the methods that start each call, and all three network calls go through the one
 * SpiceManager started in onCreateView and stopped in onDestroy.
 */
package mz.co.bci.banking.Private.CommodityExchange;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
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
 * Only the two-argument constructor gives the fragment its data, and it is not stored in
 * arguments. An instance the framework recreates through the empty constructor therefore has a
 * null request and response. That instance shows only a single confirm button, and a tap on it
 * sends nothing because getSubscribeExecution ignores null data.
 */
public class CommodityExchangeUnsubscribeConfirmationFragmentTablet extends Fragment {

    private View viewContainer;
    private Context context;
    private Activity activity;
    private Private2Activity parentActivity;
    private Button newSmsTokenBtn;
    private Button newEmailTokenBtn;
    /**
     * Each fragment instance has its own manager. onCreateView starts it only when it is not yet
     * started, so a view recreated from the back stack does not start it twice. onDestroy asks it
     * to stop.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    private PinMenu pinMenu;

    // Sms related
    private LinearLayout smsConfirmationLayout;
    private EditText smsTokenEt;
    /**
     * Holds true while the screen waits for the token of a reqCred2 of type "3" or "4", and
     * confirm taps then go to getOperAuth. OperAuthRequestListener sets it back to false once the
     * token is accepted, so later taps go to the execution.
     */
    private boolean isOperAuth = false;

    /**
     * The request from the previous step is reused for both cancel calls. getNewOTP writes the
     * operation id and the chosen method type into it. getSubscribeExecution then overwrites its
     * filled credential, operation id and NUIT before posting it.
     */
    private RequestSubscribeCommodityExchange requestSubscribeCommodityExchange = null;
    private ResponseSubscribeCommodityExchange responseSubscribeCommodityExchange = null;

    public CommodityExchangeUnsubscribeConfirmationFragmentTablet() {
    }

    public CommodityExchangeUnsubscribeConfirmationFragmentTablet(RequestSubscribeCommodityExchange requestSubscribeCommodityExchange, ResponseSubscribeCommodityExchange responseCommodityExchange) {
        this.requestSubscribeCommodityExchange = requestSubscribeCommodityExchange;
        this.responseSubscribeCommodityExchange = responseCommodityExchange;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context and activity kept here are used later by the listeners and dialogs, which
        // run after this method has returned.
        viewContainer = inflater.inflate(R.layout.commodity_exchange_subscribe_confirmation_fragment, container, false);
        context = getContext();
        activity = getActivity();
        if (!spiceManager.isStarted())
            spiceManager.start(context);
        return viewContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast throws ClassCastException if another activity hosts the fragment.
        // parentActivity is read only when the success dialog is dismissed.
        parentActivity = (Private2Activity) super.getActivity();

        smsConfirmationLayout = viewContainer.findViewById(R.id.sms_confirmation_layout);

        TextView contaText = viewContainer.findViewById(R.id.textViewEntityValue);
        TextView nuitText = viewContainer.findViewById(R.id.textViewNuitValue);

        // Without a response the two labels keep their layout text, and initPinComponents then
        // falls through to the single confirm button.
        if (responseSubscribeCommodityExchange != null) {
            contaText.setText(responseSubscribeCommodityExchange.getEntity());
            nuitText.setText(responseSubscribeCommodityExchange.getNuit());
        }

        initPinComponents();

    }


    //region PIN

    /**
     * Inits PIN components and elements
     */
    private void initPinComponents() {
        // Three layouts are checked in order: a reqCred2 of type "3" or "4" shows the token step,
        // otherwise a reqCred of type "1" shows the PIN pad, otherwise only a single confirm
        // button appears. The token step wins even when reqCred is also "1"; the PIN pad for that
        // case is built after the token is accepted.
        if (responseSubscribeCommodityExchange != null && responseSubscribeCommodityExchange.getReqCred2() != null &&
                responseSubscribeCommodityExchange.getReqCred2().getType() != null &&
                (responseSubscribeCommodityExchange.getReqCred2().getType().equals("3") || responseSubscribeCommodityExchange.getReqCred2().getType().equals("4"))) {

            isOperAuth = true;

            formatReqCred2();

            if (smsConfirmationLayout != null) {
                initButtonConfirmEvent(smsConfirmationLayout.findViewById(R.id.confirmButton));
            }
            // For type "4" the new_sms_container is hidden; for type "3" it keeps its layout
            // visibility.
            if (responseSubscribeCommodityExchange.getReqCred2().getType().equals("4")) {
                LinearLayout newOtp = viewContainer.findViewById(R.id.new_sms_container);
                newOtp.setVisibility(View.GONE);
            }
        } else if (responseSubscribeCommodityExchange != null && responseSubscribeCommodityExchange.getReqCred() != null &&
                responseSubscribeCommodityExchange.getReqCred().getType() != null && responseSubscribeCommodityExchange.getReqCred().getType().equals("1")) {
            LinearLayout pinConfirmationLayout = viewContainer.findViewById(R.id.pin_confirmation_layout);
            pinConfirmationLayout.setVisibility(View.VISIBLE);


            // The PIN pad is built from reqCred's val, and getSubscribeExecution later reads the
            // entered PIN from this same pinMenu.
            pinMenu = new PinMenu(activity);
            pinMenu.formatMenu(responseSubscribeCommodityExchange.getReqCred().getVal());
            initButtonConfirmEvent(pinConfirmationLayout.findViewById(R.id.buttonConfirm));
        } else {
            // Here no credential input is shown; the execution still builds a credential if
            // reqCred has a type and key, with a null value since no pinMenu exists.
            Button singleButton = viewContainer.findViewById(R.id.singleButtonConfirm);
            singleButton.setVisibility(View.VISIBLE);
            initButtonConfirmEvent(singleButton);
        }
    }

    /**
     * set confirm pin event
     */
    private void initButtonConfirmEvent(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The branch is chosen at tap time from isOperAuth. Example: with reqCred2 "3" and
                // reqCred "1", a first tap with a typed token calls getOperAuth. After success the
                // PIN button gets a new listener of this kind, and a tap on it, with isOperAuth
                // now false, calls getSubscribeExecution. An empty or missing token field only
                // shows an error dialog.
                if (!isOperAuth) {
                    getSubscribeExecution(responseSubscribeCommodityExchange);
                } else if (smsTokenEt == null || smsTokenEt.getText().toString().isEmpty()) {
                    new CustomDialogFragment(getResources().getString(R.string.error), getResources().getString(R.string.rsa_error_empty_token)).show(getParentFragmentManager(), "error");
                } else {
                    getOperAuth();
                }
            }
        });
    }

    /**
     * Sends the SMS/e-mail token for operation authorization
     */
    private void getOperAuth() {
        // Nothing is sent when there is no response. The credential pairs reqCred2's type and key
        // with the typed token. If reqCred2 has no type, the request carries a null credential
        // alongside the response's operation id.
        if (responseSubscribeCommodityExchange != null) {
            FilledCredential filledCredential2 = null;

            if (responseSubscribeCommodityExchange.getReqCred2() != null && responseSubscribeCommodityExchange.getReqCred2().getType() != null && smsTokenEt != null) {
                String type = responseSubscribeCommodityExchange.getReqCred2().getType();
                String key = responseSubscribeCommodityExchange.getReqCred2().getKey();
                String val = smsTokenEt.getText().toString();
                filledCredential2 = new FilledCredential(type, key, val);
            }

            RequestOperAuth requestOperAuth = new RequestOperAuth(
                    responseSubscribeCommodityExchange.getOprId(),
                    filledCredential2
            );

            BasePostSpiceRequest request = new BasePostSpiceRequest<ResponseOperAuth>(ResponseOperAuth.class, requestOperAuth, getParentFragmentManager(), "json/priv/rsa/oper/auth");
            // With a null retry policy RoboSpice does not retry a failed request, so each tap
            // posts at most once; the other two calls are set up the same way.
            request.setRetryPolicy(null);
            spiceManager.execute(request, new OperAuthRequestListener());
        }
    }


    /**
     * Executes the unsubscription with the filled PIN credential
     */
    private void getSubscribeExecution(ResponseSubscribeCommodityExchange data) {
        if (data != null) {
            FilledCredential filledCredential = null;

            // The credential is built only when reqCred has a type and a key. Otherwise the
            // execution request carries a null filled credential. The PIN value is read from
            // pinMenu, or is null when no PIN pad was built.
            if (data.getReqCred() != null && data.getReqCred().getType() != null && data.getReqCred().getKey() != null) {
                String type = data.getReqCred().getType();
                String key = data.getReqCred().getKey();
                String val = pinMenu != null ? pinMenu.getPin() : null;
                filledCredential = new FilledCredential(type, key, val);
            }
            // Any credential that getNewOTP left on the request is replaced here, possibly by
            // null.
            requestSubscribeCommodityExchange.setFilledCred(filledCredential);
            requestSubscribeCommodityExchange.setOprId(data.getOprId());
            // The NUIT comes from the field rather than from data; both callers pass that same
            // field, so the two match.
            requestSubscribeCommodityExchange.setNuit(responseSubscribeCommodityExchange.getNuit());

            // The result of the cancel execution goes to
            // CommodityExchangeSubscribeRequestListener.
            BasePostSpiceRequest request = new BasePostSpiceRequest<ResponseSubscribeCommodityExchange>(ResponseSubscribeCommodityExchange.class, requestSubscribeCommodityExchange, getParentFragmentManager(), "json/priv/commodity/exchange/cancel/execute");
            request.setRetryPolicy(null);
            spiceManager.execute(request, new CommodityExchangeUnsubscribeConfirmationFragmentTablet.CommodityExchangeSubscribeRequestListener());
        }

    }

    //endregion



    public class CommodityExchangeSubscribeRequestListener implements RequestProgressListener, RequestListener<ResponseSubscribeCommodityExchange> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // When a PIN pad exists, a failure also clears the entered PIN so the user can retry
            // on the same screen. The error handler and redirect always run.
            if (pinMenu != null)
                pinMenu.clearPin();
            onRequestBiometryExecutionError(ErrorHandler.handlePrivateError(null, CommodityExchangeUnsubscribeConfirmationFragmentTablet.this, spiceException));
        }

        @Override
        public void onRequestSuccess(ResponseSubscribeCommodityExchange response) {
            // A null response leaves the screen as it is, with no dialog and no navigation.
            if (response != null) {
                String title = getString(R.string.commodity_unsubscribe_success_title);
                String operStatusDesc = getString(R.string.commodity_unsubscribe_success_message);

                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context).setTitle(title)
                        .setMessage(operStatusDesc)
                        .setPositiveButton(context.getResources().getText(R.string.close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                // The navigation sits in the dismiss listener, so it runs however the dialog
                // closes, whether through the close button or otherwise.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ActivitiesWorkFlow.privateActivity(parentActivity);
                    }
                });
                builder.create().show();
            }
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            // Progress events go to LoadingFragmentHandler with this fragment, whereas
            // NewSmsTokenRequestListener passes the activity.
            LoadingFragmentHandler.handleProgress(requestProgress, CommodityExchangeUnsubscribeConfirmationFragmentTablet.this);
        }
    }

    /**
     * Handles an error of the unsubscription execution
     *
     * @param errorStatus error status code
     */
    public void onRequestBiometryExecutionError(ErrorStatus errorStatus) {

        // Only two codes act here. UNKNOWN_RESULT shows a popup through DialogPopup built from the
        // commodity_subscribe_success strings, and BUSINESS_ERROR replaces this screen. Any other
        // code does nothing in this method.
        if (errorStatus.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {
            new DialogPopup((FragmentActivity) activity, getParentFragmentManager())
                    .dialogMessage(context, getString(R.string.commodity_subscribe_success_message), getString(R.string.commodity_subscribe_success_title), false);

        } else if (errorStatus.getErrorCode() == ErrorHandler.BUSINESS_ERROR) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();


            // The new instance gets the same request and response, so confirmation restarts from
            // initPinComponents with the original credential requirements. The request still holds
            // whatever credential and operation id were last written to it. The back stack entry
            // lets back reverse the replace.
            CommodityExchangeUnsubscribeConfirmationFragmentTablet commodityExchangeFragment = new CommodityExchangeUnsubscribeConfirmationFragmentTablet(requestSubscribeCommodityExchange, responseSubscribeCommodityExchange);
            ft.replace(R.id.frameContent, commodityExchangeFragment);
            ft.addToBackStack("CommodityExchangeUnsubscribe");
            ft.commit();
        }
    }

    // region SMS RELATED

    /**
     * Format reqCred2
     */
    private void formatReqCred2() {
        // This must run after onViewCreated has looked up smsConfirmationLayout. The token field
        // found here is what the confirm click and getOperAuth read.
        smsConfirmationLayout.setVisibility(View.VISIBLE);
        smsTokenEt = smsConfirmationLayout.findViewById(R.id.sms_token_et);
        newSmsTokenBtn = smsConfirmationLayout.findViewById(R.id.new_sms_token_btn);
        newEmailTokenBtn = smsConfirmationLayout.findViewById(R.id.new_email_token_btn);
        initOTPComponent();
    }

    /**
     * Init a New SMS event
     */
    private void initOTPComponent() {
        // Both values are read from the PersistentData singleton once, at setup, and button
        // visibility is decided only here. The click listeners capture the SMS and EMAIL instances
        // created on this call.
        List<AuthenticationMethod> authenticationMethods = PersistentData.getSingleton().getAuthenticationMethods();
        AuthenticationMethod defaultAuthenticationMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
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
        // Visibility is decided in steps, and the later steps only ever show buttons. The default
        // method's button is shown and the other hidden, then any method present in the stored
        // list is shown as well. Example: with EMAIL as default and a list holding the SMS type,
        // email is shown and SMS hidden, then SMS is shown again, so both appear. With no default
        // only the SMS button is made visible, and the email button keeps its layout visibility.
        if (defaultAuthenticationMethod != null) {
            if (SMS.getType() == defaultAuthenticationMethod.getType()) {
                newSmsTokenBtn.setVisibility(View.VISIBLE);
                newEmailTokenBtn.setVisibility(View.GONE);
            }

            if (EMAIL.getType() == defaultAuthenticationMethod.getType()) {
                newEmailTokenBtn.setVisibility(View.VISIBLE);
                newSmsTokenBtn.setVisibility(View.GONE);
            }

            if (authenticationMethods != null && hasMethod(SMS.getType(), authenticationMethods))
                newSmsTokenBtn.setVisibility(View.VISIBLE);
            if (authenticationMethods != null && hasMethod(EMAIL.getType(), authenticationMethods))
                newEmailTokenBtn.setVisibility(View.VISIBLE);
        } else {
            newSmsTokenBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Verify if has a specific method
     *
     * @return boolean result
     */
    private boolean hasMethod(int type, List<AuthenticationMethod> authenticationMethods) {
        // A linear scan stops at the first entry whose int type matches, and an empty list gives
        // false. Both callers check the list for null first.
        boolean result = false;
        for (AuthenticationMethod am : authenticationMethods) {
            if (am.getType() == type) {
                result = true;
                break;
            }
        }
        return result;
    }

    private void getNewOTP(AuthenticationMethod authenticationMethod) {

        // The challenge request reuses the unsubscribe request object. The chosen method type is
        // written into its filled credential, which is created when missing.
        requestSubscribeCommodityExchange.setOprId(responseSubscribeCommodityExchange.getOprId());
        if (requestSubscribeCommodityExchange.getFilledCred() == null) {
            requestSubscribeCommodityExchange.setFilledCred(new FilledCredential(String.valueOf(authenticationMethod.getType())));
        } else {
            requestSubscribeCommodityExchange.getFilledCred().setType(String.valueOf(authenticationMethod.getType()));
        }

        // The challenge endpoint only asks for a new token; its listener never changes isOperAuth
        // or starts the execution.
        BasePostSpiceRequest request = new BasePostSpiceRequest<ResponseSubscribeCommodityExchange>(ResponseSubscribeCommodityExchange.class, requestSubscribeCommodityExchange, getParentFragmentManager(), "json/priv/commodity/exchange/cancel/challenge");
        request.setRetryPolicy(null);
        spiceManager.execute(request, new NewSmsTokenRequestListener());

    }

    /**
     * New token request listener
     */
    private final class NewSmsTokenRequestListener implements RequestProgressListener, RequestListener<ResponseSubscribeCommodityExchange> {

        public void onRequestFailure(SpiceException spiceException) {
            requestFailureRedirect(ErrorHandler.handlePrivateError(null, context, spiceException));
        }

        public void onRequestSuccess(ResponseSubscribeCommodityExchange responseSubscribeCommodityExchange) {
            // A response with a non-null type is treated as an error, handed to ErrorHandler, and
            // redirected by its code. A null response falls through to the success dialog.
            if (responseSubscribeCommodityExchange != null && responseSubscribeCommodityExchange.getType() != null) {
                requestFailureRedirect(ErrorHandler.handlePrivateError(responseSubscribeCommodityExchange, context));
                return;
            }
            CustomDialogFragment customDialog = new CustomDialogFragment(getResources().getString(R.string.success), getResources().getString(R.string.rsa_new_sms_sent));

            // While ApplicationClass.isBackground is set, the dialog is queued with
            // ErrorHandler.addToPendingDialogs instead of being shown now.
            if (!ApplicationClass.isBackground)
                customDialog.show(getParentFragmentManager(), "success");
            else
                ErrorHandler.addToPendingDialogs(customDialog);
        }

        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, activity);
        }
    }

    /**
     * OperAuth request listener
     */
    private final class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth> {


        @Override
        public void onRequestFailure(SpiceException spiceException) {
            requestFailureRedirect(ErrorHandler.handlePrivateError(null, context, spiceException));
        }

        @Override
        public void onRequestSuccess(ResponseOperAuth data) {
            // A non-null response with no type means the token was accepted. A reqCred of type "1"
            // then swaps the token step for a PIN pad built as in initPinComponents, which waits
            // for another tap. Any other reqCred sends the execution at once. With no PIN pad, the
            // value of any credential built there is null.
            if (data != null && data.getType() == null) {
                isOperAuth = false;
                if (responseSubscribeCommodityExchange != null && responseSubscribeCommodityExchange.getReqCred() != null &&
                        responseSubscribeCommodityExchange.getReqCred().getType() != null && responseSubscribeCommodityExchange.getReqCred().getType().equals("1")) {
                    smsConfirmationLayout.setVisibility(View.GONE);

                    LinearLayout pinConfirmationLayout = viewContainer.findViewById(R.id.pin_confirmation_layout);
                    pinConfirmationLayout.setVisibility(View.VISIBLE);

                    pinMenu = new PinMenu(activity);
                    pinMenu.formatMenu(responseSubscribeCommodityExchange.getReqCred().getVal());
                    initButtonConfirmEvent(pinConfirmationLayout.findViewById(R.id.buttonConfirm));
                    return;
                } else {
                    getSubscribeExecution(responseSubscribeCommodityExchange);
                    return;
                }
            }
            // This is reached when data is null or carries an error.
            // requestFailureRedirect acts only on error code 4.
            requestFailureRedirect(ErrorHandler.handlePrivateError(data, context));
        }


        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, CommodityExchangeUnsubscribeConfirmationFragmentTablet.this);
        }
    }
    //endregion

    private void requestFailureRedirect(ErrorStatus errorStatus) {
        // On UNKNOWN_RESULT the screen is replaced in frameContent by a new
        // CommodityExchangeFragment. The back stack entry uses the same name as the business error
        // path.
        if (errorStatus.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();


            CommodityExchangeFragment commodityExchangeFragment = new CommodityExchangeFragment();
            ft.replace(R.id.frameContent, commodityExchangeFragment);
            ft.addToBackStack("CommodityExchangeUnsubscribe");
            ft.commit();
        }
    }

    @Override
    public void onDestroy() {
        // shouldStop is called only when the manager is started, matching the guarded start in
        // onCreateView. Because it runs in onDestroy rather than onDestroyView, the manager
        // outlives a view kept on the back stack.
        if (spiceManager.isStarted())
            spiceManager.shouldStop();
        super.onDestroy();
    }
}
