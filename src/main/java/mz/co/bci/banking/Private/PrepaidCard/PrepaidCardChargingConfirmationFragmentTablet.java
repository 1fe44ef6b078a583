/*
 * Runs the confirmation step of a prepaid card charge on tablets. It fills the screen from the
 * payment request and marks the second of three step indicators. Then, depending on the simulation
 * response's credentials, it asks for a token, a PIN or just a tap before posting the payment for
 * execution. The request and the simulation come in through the constructor and are read back from
 * the arguments in onCreate, before onResume uses them. A token step posts to an authorisation
 * endpoint, and its success switches the shared confirm handler over to execution, with a PIN step
 * first if the simulation asks for one. One SpiceManager, started in onCreate and stopped in
 * onDestroy, carries the execution, authorisation and new-token requests.
 */
package mz.co.bci.banking.Private.PrepaidCard;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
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
import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.controller.ErrorStatus;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.RequestObjects.RequestServicePayment;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseServicePaymentExecution;
import mz.co.bci.jsonparser.Responseobjs.ResponseServicePaymentSimulation;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PinMenu;

public class PrepaidCardChargingConfirmationFragmentTablet extends Fragment {

    /** Payment request being confirmed */
    private RequestServicePayment requestTransfer;

    /** Simulation response for the payment */
    private ResponseServicePaymentSimulation responseTransfer;

    /**
     * Inflated screen, reused across view passes. Step indicators and confirmation values are
     * looked up inside it.
     */
    private LinearLayout rootLayout;
    /**
     * Set in onCreateView. Used for the fragment manager and for finding the PIN and single-button
     * views in the activity's whole view hierarchy.
     */
    private Private2Activity activity;
    /**
     * Null until a PIN step is shown. Execution then sends a null credential value, and failures
     * clear the PIN only when it exists.
     */
    private PinMenu pinMenu;
    protected final String TAG = "PrepaidCardChargingConfirmationFragmentTablet";
    /**
     * Bound to the in-memory service. It is started in onCreate and stopped in onDestroy, so
     * requests may only be executed between those two calls.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    /**
     * Set only by formatReqCred2 and looked up in the activity, so they stay null when no token
     * step is shown.
     */
    private Button newEmailTokenBtn, newSmsTokenBtn;
    /**
     * Null outside the token step. The confirm handler treats a null field the same as an empty
     * one and shows the empty-token dialog.
     */
    private EditText smsTokenEt;
    private LinearLayout smsConfirmationLayout;
    /**
     * Chooses what the shared confirm button sends. True sends the token to the authorisation
     * endpoint; false posts the payment for execution.
     */
    private boolean isOperAuth = false;
    /**
     * True once the token step has passed, so a resume does not bring it back.
     */
    private boolean operAuthDone = false;

    /**
     * Used when the system recreates the fragment. The two fields are then filled from the
     * arguments in onCreate.
     */
    public PrepaidCardChargingConfirmationFragmentTablet() {
    }

    public PrepaidCardChargingConfirmationFragmentTablet(
            RequestServicePayment requestTransfer,
            ResponseServicePaymentSimulation responseTransfer) {
        this.requestTransfer = requestTransfer;
        this.responseTransfer = responseTransfer;
        // Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, requestTransfer);
        arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, responseTransfer);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "PrepaidCardChargingConfirmationFragmentTablet onCreate");
        // The host must be a Private2Activity, or this cast throws ClassCastException.
        activity = (Private2Activity) super.getActivity();

        // If a layout from an earlier view pass is still attached to a parent, it is detached
        // before a new one is inflated in its place.
        if (rootLayout != null){
            ViewGroup parent = (ViewGroup) rootLayout.getParent();
            if (parent != null) {
                parent.removeView(rootLayout);
            }
        }

        /** Inflate screen layout */
        rootLayout = (LinearLayout) inflater.inflate(R.layout.prepaid_card_charging_confirmation_fragment_layout, container,false);

        return rootLayout;
    }

    @Override
    public void onResume(){
        Log.d(TAG, "PrepaidCardChargingConfirmationFragmentTablet onResume");
        super.onResume();
        // Title is set on every resume, so it is restored when the fragment comes back to the
        // front.
        ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity) getActivity(),getResources().getString(R.string.prepaid_card_title), null);
        // Reads requestTransfer, which onCreate restored from the arguments before the first
        // resume.
        formatConfirmationFields(requestTransfer);
        formatTopMenu();
        // Found on the activity and kept in a field, so onRequestOperAuthComplete can hide it when
        // the PIN step takes over.
        smsConfirmationLayout = (LinearLayout) getActivity().findViewById(R.id.sms_confirmation_layout);

        // The token credential (reqCred2) is checked before the PIN credential (reqCred), so when
        // both are present the token is asked for first and the PIN step is only shown after the
        // token succeeds. Once the token step has passed, a resume goes straight to the PIN step.
        if(!operAuthDone && responseTransfer != null &&
                responseTransfer.getReqCred2() != null &&
                responseTransfer.getReqCred2().getType() != null &&
                (responseTransfer.getReqCred2().getType().equals("3") || responseTransfer.getReqCred2().getType().equals("4"))) {

            // Makes the next confirm tap send the token via getOperAuth instead of executing the
            // payment.
            isOperAuth = true;

            formatReqCred2();

            // The confirm button inside the token layout gets the same shared handler as the other
            // two paths.
            Button btn = smsConfirmationLayout.findViewById(R.id.confirmButton);
            initButtonConfirmEvent(btn);

            // For type "4" the new_sms_container in rootLayout is hidden; for type "3" it stays as
            // laid out.
            if (responseTransfer.getReqCred2().getType().equals("4")){
                ((LinearLayout)rootLayout.findViewById(R.id.new_sms_container)).setVisibility(View.GONE);
            }

        }else if(responseTransfer != null && responseTransfer.getReqCred() != null &&
                responseTransfer.getReqCred().getType() != null &&
                responseTransfer.getReqCred().getType().equals("1")){
            // PIN path. The PIN menu is built from the credential's val, and execution reads the
            // entered PIN back from it through getPin.
            LinearLayout pinConfirmationLayout = (LinearLayout) activity.findViewById(R.id.pin_confirmation_layout);
            pinConfirmationLayout.setVisibility(View.VISIBLE);
            pinMenu = new PinMenu(activity);
            pinMenu.formatMenu(responseTransfer.getReqCred().getVal());

            Button btn =  pinConfirmationLayout.findViewById(R.id.buttonConfirm);
            initButtonConfirmEvent(btn);

        }else{
            // Path with neither credential. Only a single confirm button is shown. Execution still
            // builds a credential when reqCred has a type and a key, but with a null value. For
            // example, type "2" with key "k" gives ("2","k",null).
            Button btn = (Button) activity.findViewById(R.id.singleButtonConfirm);
            btn.setVisibility(View.VISIBLE);
            initButtonConfirmEvent(btn);
        }

    }

    private void initButtonConfirmEvent(Button btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing is decided at tap time, not when the handler is set. So a button bound
                // during the token step executes the payment once onRequestOperAuthComplete has
                // cleared isOperAuth.
                if(!isOperAuth){
                    getServicePaymentExecution(responseTransfer);
                }else{
                    // A blank token sends no request and shows an error dialog instead.
                    if(smsTokenEt != null && !smsTokenEt.getText().toString().isEmpty()) {
                        getOperAuth();
                    }else{
                        CustomDialogFragment dialogFragment = new CustomDialogFragment(getResources().getString(R.string.error),
                                getResources().getString(R.string.rsa_error_empty_token));
                        dialogFragment.show(getParentFragmentManager(), "error");
                    }
                }
            }
        });
    }

    /**
     * Marks the second of three step indicators as current with the rounded shape and white text.
     * The first and third are set to plain dark grey text.
     */
    private void formatTopMenu() {
        TextView tv = (TextView) rootLayout.findViewById(R.id.firstIndicator);
        tv.setBackgroundDrawable(null);
        tv.setTextColor(getResources().getColor(R.color.text_grey_dark));

        tv = (TextView) rootLayout.findViewById(R.id.secondIndicator);
        tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        tv.setTextColor(getResources().getColor(R.color.white));

        tv = (TextView) rootLayout.findViewById(R.id.thirdIndicator);
        tv.setBackgroundDrawable(null);
        tv.setTextColor(getResources().getColor(R.color.text_grey_dark));
    }


    /**
     * Format Confirmation Views with values from the request that was made by user
     * @param requestTransfer request object
     */
    private void formatConfirmationFields(RequestServicePayment requestTransfer) {
        /** Debit Account Formatting */
        TextView textView = (TextView) (rootLayout.findViewById(R.id.textViewDebitAccountValue));
        // Debit account number is shown grouped in threes by FormatterClass.
        String valueToBeFormated = requestTransfer.getDebAcc();
        String acc = FormatterClass.formatNumberToGroupBy3(valueToBeFormated);
        textView.setText(acc);

        /** Charging Model Formatting */
        if (requestTransfer.getEntityType().equals("BC")) {
            // Entity type "BC" shows the entity and reference container. Any other value shows the
            // NIB container. Only the chosen container is made visible here.
            rootLayout.findViewById(R.id.bc_charging_container).setVisibility(View.VISIBLE);

            textView = (TextView) (rootLayout.findViewById(R.id.textViewEntityValue));
            textView.setText(requestTransfer.getEnt());

            textView = (TextView) (rootLayout.findViewById(R.id.textViewReferenceValue));
            textView.setText(FormatterClass.formatNumberToGroupBy3(requestTransfer.getRef()));
        } else {
            rootLayout.findViewById(R.id.ec_charging_container).setVisibility(View.VISIBLE);

            textView = (TextView) (rootLayout.findViewById(R.id.textViewNibValue));
            textView.setText(FormatterClass.formatNumberToNib(requestTransfer.getNib()));
        }

        /** Amount Formatting */
        BigDecimal valueBigDecimal = new BigDecimal(requestTransfer.getAmount());
        // The amount string is parsed into a BigDecimal before display formatting, so a
        // non-numeric amount throws NumberFormatException here.
        String valueToDisplay = FormatterClass.formatNumberToDisplay(valueBigDecimal);
        textView = (TextView) (rootLayout.findViewById(R.id.textViewTransferValueValue));
        textView.setText(valueToDisplay);

        /** Currency formatting */
        textView = (TextView) (rootLayout.findViewById(R.id.textViewTransferValueCurrency));
        textView.setText(requestTransfer.getCur());
    }


    /** FUNCTIONALITY METHODS */

    private void getServicePaymentExecution(ResponseServicePaymentSimulation packetData) {
        // With no simulation, nothing is sent and the screen stays as it is.
        if (packetData != null) {

            // A credential is built only when reqCred has both a type and a key. Otherwise
            // filledCred becomes null, replacing any credential that getNewOTP put on the request
            // earlier.
            FilledCredential filledCredential = null;
            if (packetData.getReqCred() != null) {
                if (packetData.getReqCred().getType() != null) {
                    if (packetData.getReqCred().getKey() != null) {
                        String type = packetData.getReqCred().getType();
                        String key = packetData.getReqCred().getKey();
                        // The value is the entered PIN, or null when no PIN step was shown.
                        String val = pinMenu != null ? pinMenu.getPin() : null;
                        filledCredential = new FilledCredential(type, key, val);
                    }
                }
            }
            requestTransfer.setFilledCred(filledCredential);
            // The simulation's operation id ties this execution to the simulated payment.
            requestTransfer.setOprId(packetData.getOprId());

            final BasePostSpiceRequest<ResponseServicePaymentExecution> spiceRequest = new BasePostSpiceRequest<>(ResponseServicePaymentExecution.class, requestTransfer, getParentFragmentManager(), "json/priv/payment/service/exec");
            // In RoboSpice a null retry policy turns off automatic retries, so a failed execution
            // post is not resent by the library.
            spiceRequest.setRetryPolicy(null);
            spiceManager.execute(spiceRequest, new ServicePaymentExecutionRequestListener());
        }
    }

    /**
     * Handles the service payment execution result
     */
    public void onRequestServicePaymentExecutionComplete(ResponseServicePaymentExecution responseServicePaymentExecution) {
        // Success means a non-null response whose type is unset. A set type marks an error
        // payload, which goes to ErrorHandler.
        if (responseServicePaymentExecution != null && responseServicePaymentExecution.getType() == null) {
            PrepaidCardChargingDoneFragmentTablet prepaidCardChargingDoneFragment = new PrepaidCardChargingDoneFragmentTablet(requestTransfer, responseServicePaymentExecution);
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame_prepaid_card, prepaidCardChargingDoneFragment, "transfersSameBankDoneFragmentTablet");
            fragmentTransaction.commit();

        } else {
            // A failed execution clears the PIN so it must be typed again before the next attempt.
            if (pinMenu != null)
                pinMenu.clearPin();

            onRequestServicePaymentExecutionError(ErrorHandler.handlePrivateError(responseServicePaymentExecution, this));
        }
    }

    public void onRequestServicePaymentExecutionError(ErrorStatus errorModel ) {
        // An unknown result still opens the done screen, with a null response, because the
        // payment's outcome was not learned. Error codes other than these two leave the screen as
        // it is.
        if (errorModel.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {
            PrepaidCardChargingDoneFragmentTablet prepaidCardChargingDoneFragment = new PrepaidCardChargingDoneFragmentTablet(requestTransfer, null);
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame_prepaid_card, prepaidCardChargingDoneFragment, "PrepaidCardChargingConfirmationFragmentTablet");
            fragmentTransaction.commit();
        }else if(errorModel.getErrorCode() == ErrorHandler.BUSINESS_ERROR) {
            // A business error pops the back stack and leaves this confirmation step.
            activity.getSupportFragmentManager().popBackStack();
        }
    }


    /**
     * Service payment execution request listener
     */
    private final class ServicePaymentExecutionRequestListener implements RequestProgressListener, RequestListener<ResponseServicePaymentExecution> {
        /**
         * Also attached again in onCreate to a pending execution request, so results arriving
         * after recreation come here too.
         */
        @Override
        public void onRequestSuccess(ResponseServicePaymentExecution responseServicePaymentExecution) {
            onRequestServicePaymentExecutionComplete(responseServicePaymentExecution);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if (pinMenu != null) {
                pinMenu.clearPin();
            }
            // A transport failure passes a null response plus the exception to the error handler,
            // which yields the error code tested above.
            onRequestServicePaymentExecutionError(ErrorHandler.handlePrivateError(null, PrepaidCardChargingConfirmationFragmentTablet.this, spiceException));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            // Progress updates go to LoadingFragmentHandler for this fragment.
            LoadingFragmentHandler.handleProgress(progress, PrepaidCardChargingConfirmationFragmentTablet.this);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments set, as the two-argument constructor does. getArguments is dereferenced
        // without a null check.
        requestTransfer = (RequestServicePayment) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
        responseTransfer = (ResponseServicePaymentSimulation) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);
        spiceManager.start(getActivity());
        // Reattaches a listener to any pending execution request of this response class. The
        // new-token and authorisation requests get no such reattachment.
        spiceManager.addListenerIfPending(ResponseServicePaymentExecution.class, null, new ServicePaymentExecutionRequestListener());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (spiceManager.isStarted()) {
            // shouldStop is called only when the manager is started.
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    private void formatReqCred2() {

        // Shows the token layout found in onResume. The token field and buttons below are then
        // looked up in the activity.
        smsConfirmationLayout.setVisibility(View.VISIBLE);

        smsTokenEt = (EditText) getActivity().findViewById(R.id.sms_token_et);
        newSmsTokenBtn = (Button) getActivity().findViewById(R.id.new_sms_token_btn);
        newEmailTokenBtn = (Button) getActivity().findViewById(R.id.new_email_token_btn);

        initOTPComponent();
    }

    private void initOTPComponent() {
        // Allowed methods and the default method come from the PersistentData singleton and decide
        // which request-new-token buttons show.
        List<AuthenticationMethod> authenticationMethodList = PersistentData.getSingleton().getAuthenticationMethods();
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

        // Visibility example: with default SMS and a list holding EMAIL, SMS is shown, then EMAIL
        // is shown too. With no default, only SMS is forced visible and the email button keeps its
        // layout visibility.
        if (defaultMethod != null) {
            // Types are compared as int values, so matching depends only on getType and not on
            // object identity.
            if (SMS.getType() == defaultMethod.getType()) {
                newSmsTokenBtn.setVisibility(View.VISIBLE);
                newEmailTokenBtn.setVisibility(View.GONE);
            }
            if (EMAIL.getType() == defaultMethod.getType()) {
                newEmailTokenBtn.setVisibility(View.VISIBLE);
                newSmsTokenBtn.setVisibility(View.GONE);
            }

            if ((authenticationMethodList != null) && hasMethod(SMS.getType(), authenticationMethodList)) {
                newSmsTokenBtn.setVisibility(View.VISIBLE);
            }
            if ((authenticationMethodList != null) && hasMethod(EMAIL.getType(), authenticationMethodList)) {
                newEmailTokenBtn.setVisibility(View.VISIBLE);
            }
        } else {
            newSmsTokenBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear scan that returns true on the first method with the given type. An empty list returns
     * false.
     */
    private boolean hasMethod(final int _type, List<AuthenticationMethod> _authenticationMethodList) {
        for (AuthenticationMethod authMethod : _authenticationMethodList) {
            if (authMethod.getType() == _type) {
                return true;
            }
        }

        return false;
    }

    /**
     * OPERAUTH
     */
    private void getOperAuth() {
        // With no simulation, no authorisation request is sent.
        if (responseTransfer != null) {
            FilledCredential filledCredential = null;
            // The token credential needs only a type and the field; a null key is passed along as
            // is. If these are missing, the request carries a null credential.
            if (responseTransfer.getReqCred2() != null &&
                    responseTransfer.getReqCred2().getType() != null &&
                    smsTokenEt != null) {
                String type = responseTransfer.getReqCred2().getType();
                String key = responseTransfer.getReqCred2().getKey();
                String val = smsTokenEt.getText().toString();
                filledCredential = new FilledCredential(type, key, val);
            }
            // The operation id from the simulation links this authorisation to the pending
            // payment.
            final RequestOperAuth requestData = new RequestOperAuth(responseTransfer.getOprId(), filledCredential);
            final BasePostSpiceRequest<ResponseOperAuth> spiceRequest = new BasePostSpiceRequest<>(ResponseOperAuth.class, requestData, getParentFragmentManager(), "json/priv/rsa/oper/auth");
            spiceRequest.setRetryPolicy(null);
            spiceManager.execute(spiceRequest, new OperAuthRequestListener());

        }
    }

    private final class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth> {
        @Override
        public void onRequestSuccess(ResponseOperAuth responseObject) {
            // An accepted code goes on to the PIN step or the execution; an error goes to the error handler
            if (responseObject != null && responseObject.getType() == null) {
                // The boolean result of onRequestOperAuthComplete is not used here.
                this.onRequestOperAuthComplete(responseObject);
                return;
            }
            // Authorisation errors use the execution error handler. An unknown result opens the
            // done screen and a business error pops the back stack.
            onRequestServicePaymentExecutionError(ErrorHandler.handlePrivateError(responseObject, PrepaidCardChargingConfirmationFragmentTablet.this));
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            onRequestServicePaymentExecutionError(ErrorHandler.handlePrivateError(null, PrepaidCardChargingConfirmationFragmentTablet.this, spiceException));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, PrepaidCardChargingConfirmationFragmentTablet.this);
        }


        /**
         * @return true if the PIN confirmation step was shown
         */
        private boolean onRequestOperAuthComplete( ResponseOperAuth result){

            // isOperAuth false makes the next tap execute. operAuthDone true keeps onResume from
            // showing the token step again.
            isOperAuth = false;
            operAuthDone = true;
            if(responseTransfer != null && responseTransfer.getReqCred() != null &&
                    responseTransfer.getReqCred().getType() != null &&
                    responseTransfer.getReqCred().getType().equals("1")){

                // The token layout is hidden and the PIN layout shown in its place, with the PIN
                // button bound to the same handler.
                smsConfirmationLayout.setVisibility(View.GONE);
                LinearLayout pinConfirmationLayout = (LinearLayout) activity.findViewById(R.id.pin_confirmation_layout);
                pinConfirmationLayout.setVisibility(View.VISIBLE);
                pinMenu = new PinMenu(activity);
                pinMenu.formatMenu(responseTransfer.getReqCred().getVal());

                Button btn =  pinConfirmationLayout.findViewById(R.id.buttonConfirm);
                initButtonConfirmEvent(btn);
                return true;

            }else{
                // Without a PIN credential, the payment is executed at once after the token is
                // accepted.
                getServicePaymentExecution(responseTransfer);
                return false;
            }
        }
    }

    /**
     * NEW OTP
     */
    private void getNewOTP(AuthenticationMethod authenticationMethod) {
        // Does nothing without a request. responseTransfer is read here without a null check.
        if (requestTransfer != null) {

            // Asking for a new token reposts the payment request to the challenge endpoint,
            // carrying the simulation's operation id and the chosen method's type (a missing
            // credential is created). The returned simulation is used only for its type: an error
            // type goes to the error handler, else a dialog is shown.
            requestTransfer.setOprId(responseTransfer.getOprId());
            if (requestTransfer.getFilledCred() == null) {
                // A new credential carries only the method type; an existing one keeps its key and
                // value and gets the type replaced.
                requestTransfer.setFilledCred(new FilledCredential(String.valueOf(authenticationMethod.getType())));
            } else {
                requestTransfer.getFilledCred().setType(String.valueOf(authenticationMethod.getType()));
            }

            final BasePostSpiceRequest<ResponseServicePaymentSimulation> spiceRequest = new BasePostSpiceRequest<>(ResponseServicePaymentSimulation.class, requestTransfer, getParentFragmentManager(), "json/priv/payment/service/chall");
            // Retries are off here too, so one tap posts one new-token request.
            spiceRequest.setRetryPolicy(null);
            spiceManager.execute(spiceRequest, new NewSmsTokenRequestListener());
        }
    }

    private final class NewSmsTokenRequestListener implements RequestProgressListener, RequestListener<ResponseServicePaymentSimulation> {
        @Override
        public void onRequestSuccess(final ResponseServicePaymentSimulation response) {
            // Inverse of the other listeners' test: a set type is an error and goes to the shared
            // error handler.
            if (response != null && response.getType() != null) {
                onRequestServicePaymentExecutionError(ErrorHandler.handlePrivateError(response, PrepaidCardChargingConfirmationFragmentTablet.this));
                return;
            }
            this.onRequestNewOTPCompleted();
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            // Transport failures of the new-token request reach the same handler as execution
            // failures.
            onRequestServicePaymentExecutionError(ErrorHandler.handlePrivateError(null, PrepaidCardChargingConfirmationFragmentTablet.this, spiceException));

        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, PrepaidCardChargingConfirmationFragmentTablet.this);
        }


        private void onRequestNewOTPCompleted() {
            CustomDialogFragment myDialog = new CustomDialogFragment(getResources().getString(R.string.success),
                    getResources().getString(R.string.rsa_new_sms_sent));
            // While the app is in the background the success dialog is queued with ErrorHandler
            // instead of being shown.
            if (!ApplicationClass.isBackground) {
                myDialog.show(getParentFragmentManager(), "success");
            } else {
                ErrorHandler.addToPendingDialogs(myDialog);
            }
        }
    }
}
