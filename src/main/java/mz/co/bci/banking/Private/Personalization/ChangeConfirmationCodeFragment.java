/*
 * Runs the screen that changes the customer's confirmation code as up to three server calls in
 * order: a simulation, an optional operation authorization with a one-time code, then the
 * execution. The confirm buttons validate the form and call setChangePassword, which uses
 * isFirstTime and isOperAuth to choose the next call. The reply to the simulation or the execution
 * is stored in responseChangePassword; its operation id and second-credential data feed the later
 * calls. When the simulation asks for a type "3" credential, the one-time-code panel is shown and
 * its own confirm button takes over. A successful reply resets the form and the flags.
 */
package mz.co.bci.banking.Private.Personalization;

import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.ArrayList;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.banking.BaseFragment;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.controller.ErrorStatus;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.RequestObjects.RequestChangeConfirmationCode;
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseChangePassword;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;

/**
 * Holds the form fields, the request body being built, the last accepted server reply and two
 * flags that track progress through the change.
 */
public class ChangeConfirmationCodeFragment extends BaseFragment {
    protected final String TAG = "ChangePasswordFragment";
    private View fragmentView;
    private EditText oldPwEt;
    private EditText newPwEt;
    private EditText confirmNewPwET;
    private EditText smsTokenEt;
    private Button changeBtn;
    /**
     * Body reused across calls; callServiceExec and getNewOTP set the operation id and credential
     * on it before posting.
     */
    private RequestChangeConfirmationCode request;
    /**
     * Last accepted simulation or execution reply; getOperAuth, callServiceExec and getNewOTP do
     * nothing while it is null.
     */
    private ResponseChangePassword responseChangePassword;
    /**
     * Bound to the fragment's lifecycle: started in onCreate and stopped in onDestroy.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    private Button newSmsTokenBtn;
    private Button newEmailTokenBtn;
    private LinearLayout smsConfirmationLayout;
    /**
     * True after the simulation has asked for a type "3" credential, until an authorization reply
     * comes back without an error type.
     */
    private boolean isOperAuth = false;
    /**
     * While true, the next confirm press runs the simulation; init sets it back to true.
     */
    private boolean isFirstTime = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "ChangePasswordFragment onCreate");
        // The manager must be started before any request is executed or any pending listener is
        // attached.
        spiceManager.start(getActivity());
        // Attaches a listener to a ResponseChangePassword request that may still be running from
        // an earlier instance, so its reply still reaches onRequestChangeConfirmationCodeComplete.
        spiceManager.addListenerIfPending(ResponseChangePassword.class, null, new
                ChangeConfirmationCodeSpiceRequestListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "ChangePasswordFragment onCreateView");
        // A kept view that is still attached to an old parent is detached before a new view is
        // inflated.
        if (fragmentView != null) {

            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
        }
        try {
            fragmentView = inflater.inflate(R.layout.personalization_change_confirmation_code_fragment, container, false);
        } catch (InflateException e) {
            Log.e(TAG, "Could not inflate the change confirmation code layout", e);
            throw e;
        }

        if (fragmentView == null) {
            return null;
        } else {
            return fragmentView;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Looks up views in fragmentView, which is the same view onCreateView just returned.
        changeBtn = fragmentView.findViewById(R.id.buttonConfirm);
        oldPwEt = fragmentView.findViewById(R.id.change_password_old);
        newPwEt = fragmentView.findViewById(R.id.change_password_new);
        smsTokenEt = fragmentView.findViewById(R.id.sms_token_et);
        confirmNewPwET = fragmentView.findViewById(R.id.change_password_confirm_new);
        smsConfirmationLayout = (LinearLayout) fragmentView.findViewById(R.id.sms_confirmation_layout);

        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldpw = oldPwEt.getText().toString();
                String newpw = newPwEt.getText().toString();
                String confirmPW = confirmNewPwET.getText().toString();
                if (validateFields(oldpw, newpw, confirmPW)) setChangePassword(oldpw, newpw);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //set title in action bar
        ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity) getActivity(), getResources().getString(R.string.side_menu_section3_2), null);
        readSMS(smsTokenEt);
    }

    /**
     * Collects every message before showing them in a single dialog. Empty fields give one
     * message, and the mismatch check runs only when no field is empty. Returns false whenever a
     * dialog was shown.
     */
    private Boolean validateFields(String oldpw, String newpw, String confirmPW) {
        ArrayList<String> errorMessages = new ArrayList<>();
        if (oldpw.equalsIgnoreCase("") || newpw.equalsIgnoreCase("") || confirmPW.equalsIgnoreCase("")) {
            errorMessages.add(getResources().getString(R.string.error_empty));
        } else if (!newpw.equals(confirmPW)) {
            errorMessages.add(getResources().getString(R.string.error_code_match));
        }

        // Caps the new code at seven characters: "1234567" passes, "12345678" adds a message, even
        // when the empty or mismatch message is also present.
        if (newpw.length() > 7) {
            errorMessages.add(getResources().getString(R.string.error_max_confirmation_char));
        }
        if (!errorMessages.isEmpty()) {
            DynamicErrorDialogFragment errorDialogFragment = new DynamicErrorDialogFragment(getResources().getString(R.string.error), errorMessages, (AppCompatActivity) getActivity());
            errorDialogFragment.show();
            return false;
        }
        return true;
    }

    /**
     * A fresh body is built on every press, so the operation id and credential are set again by
     * the call that follows. isFirstTime is checked before isOperAuth.
     */
    private void setChangePassword(String oldpw, String newpw) {
        request = new RequestChangeConfirmationCode(newpw, oldpw);
        if (isFirstTime) {
            callService("json/priv/cust/chgckey/simul");
        } else if (isOperAuth) {
            getOperAuth();
        } else {
            callServiceExec();
        }

    }

    /**
     * Posts the execution with the operation id from the last accepted reply. Its reply goes back
     * through onRequestChangeConfirmationCodeComplete.
     */
    private void callServiceExec() {
        if (responseChangePassword != null) {
            request.setOprId(responseChangePassword.getOprId());
            callService("json/priv/cust/chgckey");
        }
    }

    private void callService(String path) {
        // The local request shadows the field; this.request is the body that gets posted.
        BasePostSpiceRequest<ResponseChangePassword> request = new BasePostSpiceRequest<ResponseChangePassword>(ResponseChangePassword.class, this.request, this.getParentFragmentManager(), path);
        // A null retry policy keeps RoboSpice from retrying the post on failure.
        request.setRetryPolicy(null);
        spiceManager.execute(request, new ChangeConfirmationCodeSpiceRequestListener());
    }

    /**
     * Handles replies to both the simulation and the execution. A reply counts as accepted only
     * when it is non-null and its type is null.
     */
    public void onRequestChangeConfirmationCodeComplete(ResponseChangePassword response) {
        if (response != null && response.getType() == null) {
            responseChangePassword = response;

            // Runs only on the first reply. If the simulation does not ask for a type "3"
            // credential, isFirstTime stays true and the next press simulates again.
            if (showRsa(responseChangePassword) && isFirstTime) {
                isOperAuth = true;
                isFirstTime = false;
                formatReqCred2();

                // The panel's confirm button replaces changeBtn from here on, until init shows
                // changeBtn again.
                if(smsConfirmationLayout!=null){
                    Button confirmButton = (Button) smsConfirmationLayout.findViewById(R.id.confirmButton);
                    initButtonConfirmEvent(confirmButton);
                }

            }

            // Checked for every accepted reply, so a successful simulation also resets the form.
            if (response.isSuccess()) {
                init();
                CustomDialogFragment custom = new CustomDialogFragment(getResources().getString(R.string.success), getResources().getString(R.string.personalization_change_code_success));
                // While the app is in the background, the dialog is queued with ErrorHandler
                // instead of shown.
                if(!ApplicationClass.isBackground){
                    custom.show(getParentFragmentManager(), "success");
                }else {
                    ErrorHandler.addToPendingDialogs(custom);
                }

            }


        } else {
            // A null response or an error answer (type set) goes to the handler.
            ErrorHandler.handlePrivateError(response, this);
        }
    }

    /**
     * The panel button runs the same validation and dispatch as changeBtn. Hiding changeBtn leaves
     * only one way to submit while the code panel is shown.
     */
    private void initButtonConfirmEvent(Button confirmButton) {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldpw = oldPwEt.getText().toString();
                String newpw = newPwEt.getText().toString();
                String confirmPW = confirmNewPwET.getText().toString();
                if (validateFields(oldpw, newpw, confirmPW)) setChangePassword(oldpw, newpw);
            }
        });

        changeBtn.setVisibility(View.GONE);
    }

    /**
     * Clears all four fields and hides the code panel. It resets isFirstTime but leaves isOperAuth
     * untouched.
     */
    private void init(){
        oldPwEt.setText("");
        newPwEt.setText("");
        confirmNewPwET.setText("");
        smsTokenEt.setText("");
        smsConfirmationLayout.setVisibility(View.GONE);
        isFirstTime = true;
        changeBtn.setVisibility(View.VISIBLE);

    }

    @Override
    public void onDestroy() {
        // Stops the manager only if onCreate started it.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * Only two codes are acted on. UNKNOWN_RESULT is logged and leaves the screen as it is.
     * BUSINESS_ERROR also closes the host activity, and any other code does nothing.
     */
    public void onRequestChangeConfirmationCodeExecutionError(ErrorStatus errorStatus) {
        if (errorStatus.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {
            Log.d(TAG, "onRequestChangeConfirmationCodeExecutionError: UNKNOWN_RESULT");
        } else if (errorStatus.getErrorCode() == ErrorHandler.BUSINESS_ERROR) {
            Log.d(TAG, "onRequestMultichoicePaymentExecutionError: UNKNOWN_RESULT");
            getActivity().finish();
        }
    }

    /**
     * Shows the code panel and looks up its resend buttons before initOTPComponent wires them,
     * since that method uses both fields.
     */
    private void formatReqCred2(){
        smsConfirmationLayout.setVisibility(View.VISIBLE);
        newSmsTokenBtn = (Button) smsConfirmationLayout.findViewById(R.id.new_sms_token_btn);
        newEmailTokenBtn = (Button) smsConfirmationLayout.findViewById(R.id.new_email_token_btn);
        initOTPComponent();
    }

    /**
     * Serves both the simulation and the execution calls; progress updates drive the shared
     * loading indicator.
     */
    private final class ChangeConfirmationCodeSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseChangePassword> {

        @Override
        public void onRequestSuccess(ResponseChangePassword aResponse) {
            onRequestChangeConfirmationCodeComplete(aResponse);
        }

        @Override
        public void onRequestFailure(SpiceException exception) {
            // A transport failure resets the form first, so the next press starts again with a
            // simulation.
            init();
            ErrorHandler.handlePrivateError(null, getActivity(), exception);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, ChangeConfirmationCodeFragment.this);
        }
    }

    // Shows the buttons for requesting a new OTP by SMS or e-mail, depending on the available methods
    private void initOTPComponent() {
        // Fixed SMS and e-mail instances are compared with these by their integer type.
        List<AuthenticationMethod> methods = PersistentData.getSingleton().getAuthenticationMethods();
        AuthenticationMethod mainMethodReq2 = PersistentData.getSingleton().getDefaultAuthenticationMethod();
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

        // The default method first shows its own button and hides the other. The list then adds
        // back any method it holds. Example: default e-mail with a list containing SMS shows both
        // buttons.
        if (mainMethodReq2 != null) {
            if (SMS.getType() == mainMethodReq2.getType()) {
                newSmsTokenBtn.setVisibility(View.VISIBLE);
                newEmailTokenBtn.setVisibility(View.GONE);
            }

            if (EMAIL.getType() == mainMethodReq2.getType()) {
                newEmailTokenBtn.setVisibility(View.VISIBLE);
                newSmsTokenBtn.setVisibility(View.GONE);
            }

            if (methods != null && hasMethod(SMS.getType(), methods)) {
                newSmsTokenBtn.setVisibility(View.VISIBLE);
            }

            if (methods != null && hasMethod(EMAIL.getType(), methods)) {
                newEmailTokenBtn.setVisibility(View.VISIBLE);
            }
        } else {
            // With no default method, only the SMS button is made visible; the e-mail button keeps
            // the state it had.
            newSmsTokenBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scans the whole list without stopping early. It returns true if any entry has the given
     * type, and false for an empty list.
     */
    private boolean hasMethod(int type, List<AuthenticationMethod> methods) {
        boolean isContained = false;
        for (AuthenticationMethod method : methods) {
            if (method.getType() == type) {
                isContained = true;
            }
        }
        return isContained;
    }

    /**
     * Reuses the last submitted body with the current operation id, adding a credential of the
     * chosen type or changing the type of the one already there. It then asks the challenge
     * endpoint to send a new code.
     */
    private void getNewOTP(AuthenticationMethod method) {
        if (responseChangePassword != null) {
            request.setOprId(responseChangePassword.getOprId());
            if (request.getFilledCred() == null) {
                request.setFilledCred(new FilledCredential(String.valueOf(method.getType())));
            } else {
                request.getFilledCred().setType(String.valueOf(method.getType()));
            }
            // Again the local shadows the field; the reply goes to NewSmsTokenRequestListener,
            // which only reports the result and does not change the flow state.
            BasePostSpiceRequest<ResponseChangePassword> request = new BasePostSpiceRequest<ResponseChangePassword>(ResponseChangePassword.class, this.request, this.getParentFragmentManager(), "json/priv/cust/chgckey/chall");
            request.setRetryPolicy(null);
            spiceManager.execute(request, new NewSmsTokenRequestListener());
        }
    }

    /**
     * Authorizes the operation with the code typed into smsTokenEt, using the type and key from
     * the simulation's second credential.
     */
    private void getOperAuth() {
        if (responseChangePassword != null) {
            String path = "json/priv/rsa/oper/auth";
            FilledCredential filledCredential = null;
            // If the reply lacks a second credential or its type, the authorization is sent with a
            // null credential.
            if ((responseChangePassword.getReqCred2() != null) && (responseChangePassword.getReqCred2().getType()!=null) && (smsTokenEt!=null)) {
                String type = responseChangePassword.getReqCred2().getType();
                String key = responseChangePassword.getReqCred2().getKey();
                String value = smsTokenEt.getText().toString();
                filledCredential = new FilledCredential(type, key, value);
            }

            // The operation id comes from the stored reply, not from the change request body.
            RequestOperAuth request = new RequestOperAuth(responseChangePassword.getOprId(), filledCredential);
            BasePostSpiceRequest<ResponseOperAuth> requestReq2 = new BasePostSpiceRequest<ResponseOperAuth>(ResponseOperAuth.class, request, this.getParentFragmentManager(), path);
            requestReq2.setRetryPolicy(null);
            spiceManager.execute(requestReq2, new OperAuthRequestListener());
        }

    }

    /**
     * Reports whether a new one-time code was requested; the form and the flags stay as they are.
     */
    private final class NewSmsTokenRequestListener implements RequestProgressListener, RequestListener<ResponseChangePassword> {

        @Override
        public void onRequestSuccess(ResponseChangePassword responseChangePassword) {
            // A reply with an error type goes to the shared handler, and the code it returns is
            // passed to onRequestChangeConfirmationCodeExecutionError. A null reply counts as
            // success here.
            if (responseChangePassword != null && responseChangePassword.getType() != null) {
                onRequestChangeConfirmationCodeExecutionError(ErrorHandler.handlePrivateError(responseChangePassword, ChangeConfirmationCodeFragment.this));
                return;
            }
            CustomDialogFragment custom = new CustomDialogFragment(getResources().getString(R.string.success), getResources().getString(R.string.rsa_new_sms_sent));
            if(!ApplicationClass.isBackground){
                custom.show(getParentFragmentManager(), "success");
            }else {
                ErrorHandler.addToPendingDialogs(custom);
            }
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            onRequestChangeConfirmationCodeExecutionError(ErrorHandler.handlePrivateError(null, ChangeConfirmationCodeFragment.this, e));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, ChangeConfirmationCodeFragment.this);
        }
    }

    /**
     * Moves the flow to the execution only after an authorization reply that has no error type.
     */
    private final class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth> {

        @Override
        public void onRequestSuccess(ResponseOperAuth responseOperAuth) {
            // A null response, or one with an error type, shows the error and leaves isOperAuth
            // true, so the next confirm press runs authorization again instead of executing.
            if (responseOperAuth != null && responseOperAuth.getType() == null) {
                isOperAuth = false;
                callServiceExec();
            } else {
                onRequestChangeConfirmationCodeExecutionError(ErrorHandler.handlePrivateError(responseOperAuth, ChangeConfirmationCodeFragment.this));
            }
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            // A transport failure keeps both flags, so the next press retries the authorization.
            onRequestChangeConfirmationCodeExecutionError(ErrorHandler.handlePrivateError(null, ChangeConfirmationCodeFragment.this, e));
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, ChangeConfirmationCodeFragment.this);
        }
    }

    /**
     * True only when the reply carries a second credential whose type is exactly the string "3";
     * any null along the way gives false.
     */
    private boolean showRsa(ResponseChangePassword responseChangePassword) {
        if(responseChangePassword!=null && responseChangePassword.getReqCred2()!=null && responseChangePassword.getReqCred2().getType()!=null && responseChangePassword.getReqCred2().getType().equals("3")){
            return true;
        }

        return false;
    }
}
