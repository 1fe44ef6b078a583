/*
 * Lets a signed-in customer change the access password in up to three server steps sent through
 * RoboSpice. A first confirm posts the old and new password to the simulation endpoint. If the
 * reply carries a second credential of type "3", an OTP section appears, and the next confirm
 * posts the typed code to the operation authorization endpoint; when that succeeds, the change
 * itself is posted with the operation id taken from the simulation. The flags isFirstTime and
 * isOperAuth, the stored simulation reply and the shared request object carry state between these
 * steps, and init resets the form and the flow after success or a failed request. The user can
 * also ask for a new code by SMS or e-mail, which reuses the same operation id.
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

import androidx.annotation.NonNull;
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
import mz.co.bci.jsonparser.RequestObjects.RequestChangePassword;
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseChangePassword;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;

public class ChangePasswordFragment extends BaseFragment {


    protected final String TAG = "ChangePasswordFragment";
    private EditText oldPwEt;
    private EditText newPwEt;
    private EditText smsTokenEt;
    private EditText confirmNewPwET;
    /**
     * True from the moment a simulation reply demands the second credential until authorization
     * succeeds; setChangePassword checks isFirstTime before this flag, so a stale true left after
     * init has no effect.
     */
    private boolean isOperAuth;
    private Button changeBtn;
    private Button newSmsTokenBtn;
    private Button newEmailTokenBtn;
    private LinearLayout smsConfirmationLayout;
    /**
     * Reply kept from the last change-password call whose type is null; authorization, execution
     * and new-code requests all read its operation id.
     */
    private ResponseChangePassword responseChangePassword;
    /**
     * Rebuilt on each confirm click; getNewOTP and callServiceExec then change its credential and
     * operation id in place.
     */
    private RequestChangePassword request;
    /**
     * True while the next confirm must simulate; it is cleared only when a simulation reply
     * demands the second credential, and init sets it again.
     */
    private boolean isFirstTime;
    private SpiceManager spiceManager;

    private View fragmentView;

    public ChangePasswordFragment() {
        // The manager is created here but can run requests only after onCreate starts it against
        // the activity; onDestroy stops it.
        spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
        isOperAuth = false;
        isFirstTime = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "ChangePasswordFragment onCreate");

        spiceManager.start(getActivity());

        // Reattaches a listener to a change-password request still pending in the service, so a
        // reply that arrives after the fragment is recreated is still handled.
        spiceManager.addListenerIfPending(
                ResponseChangePassword.class, null,
                new ChangePasswordSpiceRequestListener());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "ChangePasswordFragment onCreateView");

        // A view kept from an earlier call is detached from its old parent before a new one is
        // inflated in its place.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null)
                parent.removeView(fragmentView);
        }
        try {
            fragmentView = inflater.inflate(R.layout.personalization_change_password_fragment, container, false);
        } catch (InflateException e) {
            Log.e(TAG, "Could not inflate the change password layout", e);
            throw e;
        }
        if (fragmentView == null) {
            return null;
        } else {

            return fragmentView;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        // The fields are looked up on fragmentView, which is the view onCreateView returned, so it
        // matches the view parameter.
        changeBtn = (Button) fragmentView.findViewById(R.id.buttonConfirm);
        oldPwEt = (EditText) fragmentView.findViewById(R.id.change_password_old);
        newPwEt = (EditText) fragmentView.findViewById(R.id.change_password_new);
        smsTokenEt = (EditText) fragmentView.findViewById(R.id.sms_token_et);
        confirmNewPwET = (EditText) fragmentView.findViewById(R.id.change_password_confirm_new);
        smsConfirmationLayout = (LinearLayout) fragmentView.findViewById(R.id.sms_confirmation_layout);
        changeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String oldPw = oldPwEt.getText().toString();
                String newPw = newPwEt.getText().toString();
                String confirmNewPw = confirmNewPwET.getText().toString();

                if (validateFields(oldPw, newPw, confirmNewPw)) {
                    setChangePassword(oldPw, newPw);
                }
            }
        });
    }

    @Override
    public void onResume() {
        Log.d(TAG, "ChangePasswordFragment onResume");
        super.onResume();

        ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity) getActivity(), getResources().getString(R.string.side_menu_section3_1), null);

        readSMS(smsTokenEt);
    }

    /**
     * Collects every failed rule and shows them together in one dialog. An empty field takes
     * precedence over the mismatch check, but the length limit is checked regardless: an empty old
     * password with an 11-character new password yields two errors.
     */
    private Boolean validateFields(String oldPw, String newPw, String confirmNewPw) {
        ArrayList<String> errors = new ArrayList<>();
        if (oldPw.equalsIgnoreCase("") || newPw.equalsIgnoreCase("") || confirmNewPw.equalsIgnoreCase(""))
            errors.add(getResources().getString(R.string.error_empty));
        else if (!newPw.equals(confirmNewPw)) errors.add(getResources().getString(R.string.error_password_match));

        // Eleven or more characters fail; exactly ten characters pass.
        if (newPw.length() > 10)
            errors.add(getResources().getString(R.string.error_max_access_char));

        if (!errors.isEmpty()) {
            new DynamicErrorDialogFragment(getResources().getString(R.string.error), errors, (AppCompatActivity) getActivity()).show();
            return false;
        }
        return true;
    }

    /**
     * Picks the step from the flags: a first click simulates, a click after the challenge
     * authorizes the typed code, and otherwise the change is posted directly.
     */
    private void setChangePassword(String oldPw, String newPw) {
        request = new RequestChangePassword(newPw, oldPw);
        if (isFirstTime) {
            callService("json/priv/cust/chgpwd/simul");
        } else if (isOperAuth) {
            getOperAuth();
        } else {
            callService("json/priv/cust/chgpwd");
        }
    }

    /**
     * Execution sends no credential, only the operation id from the simulation reply, and it does
     * nothing if no reply was stored.
     */
    private void callServiceExec() {
        if (responseChangePassword != null) {
            request.setFilledCred(null);
            request.setOprId(responseChangePassword.getOprId());
            callService("json/priv/cust/chgpwd");
        }
    }

    private void callService(String url) {

        BasePostSpiceRequest<ResponseChangePassword> spiceRequest = new BasePostSpiceRequest<>(ResponseChangePassword.class, request,
                getParentFragmentManager(), url);

        // A null retry policy stops RoboSpice from resending a failed post.
        spiceRequest.setRetryPolicy(null);

        spiceManager.execute(spiceRequest,
                new ChangePasswordSpiceRequestListener());
    }


    public void onRequestChangePasswordComplete(ResponseChangePassword response) {

        // A reply with a non-null type is an error reply; like a null reply, it goes to the error
        // handler without being stored.
        if (response != null && response.getType() == null) {
            responseChangePassword = response;

            // The isFirstTime check stops a later execution reply that still carries the type "3"
            // credential from rebuilding the OTP section.
            if (showRsa(response) && isFirstTime) {
                isOperAuth = true;
                isFirstTime = false;
                formatReqCred2();


                if (smsConfirmationLayout != null) {
                    Button confirmButton = smsConfirmationLayout.findViewById(R.id.confirmButton);
                    initButtonConfirmEvent(confirmButton);
                }
            }
            // Success ends the flow: init clears the fields and sets isFirstTime, so the next
            // confirm starts a new simulation. While the app is in the background, the dialog is
            // queued with ErrorHandler instead of being shown.
            if (response.isSuccess()) {
                init();
                CustomDialogFragment dialog = new CustomDialogFragment(getResources().getString(R.string.success), getResources().getString(R.string.personalization_change_password_success));
                if (!ApplicationClass.isBackground)
                    dialog.show(getParentFragmentManager(), "success");
                else ErrorHandler.addToPendingDialogs(dialog);
            }

        } else {
            ErrorHandler.handlePrivateError(response, ChangePasswordFragment.this);
        }
    }

    /**
     * Gives the confirm button inside the OTP section the same validation and dispatch as the main
     * button, then hides the main button so only the section's button remains.
     */
    private void initButtonConfirmEvent(Button button) {

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String oldPw = oldPwEt.getText().toString();
                String newPw = newPwEt.getText().toString();
                String confirmNewPw = confirmNewPwET.getText().toString();

                if (validateFields(oldPw, newPw, confirmNewPw)) {
                    setChangePassword(oldPw, newPw);
                }
            }
        });
        changeBtn.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        if (spiceManager.isStarted())
            spiceManager.shouldStop();

        super.onDestroy();
    }

    /**
     * Only two codes are acted on: UNKNOWN_RESULT is only logged and BUSINESS_ERROR closes the
     * hosting activity, while any other code does nothing here.
     */
    public void onRequestChangePasswordExecutionError(ErrorStatus status) {

        if (status.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {
            Log.d(TAG,
                    "onRequestChangeConfirmationCodeExecutionError: UNKNOWN_RESULT");

        } else if (status.getErrorCode() == ErrorHandler.BUSINESS_ERROR) {
            Log.d(TAG,
                    "onRequestChangeConfirmationCodeExecutionError: UNKNOWN_RESULT");
            getActivity().finish();
        }
    }


    private final class ChangePasswordSpiceRequestListener implements
            RequestProgressListener, RequestListener<ResponseChangePassword> {

        @Override
        public void onRequestFailure(SpiceException arg0) {
            // A transport failure resets the form and sets isFirstTime, so the next confirm
            // restarts with a simulation.
            init();
            onRequestChangePasswordExecutionError(ErrorHandler.handlePrivateError(null, ChangePasswordFragment.this, arg0));
        }

        @Override
        public void onRequestSuccess(ResponseChangePassword arg0) {

            onRequestChangePasswordComplete(arg0);

        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {

            LoadingFragmentHandler.handleProgress(requestProgress, ChangePasswordFragment.this);

        }
    }


    /**
     * Returns the inputs and the flow to the first step and hides the OTP section, leaving
     * isOperAuth untouched.
     */
    private void init() {
        oldPwEt.setText("");
        newPwEt.setText("");
        confirmNewPwET.setText("");
        smsTokenEt.setText("");
        isFirstTime = true;
        changeBtn.setVisibility(View.VISIBLE);
        smsConfirmationLayout.setVisibility(View.GONE);
    }

    /**
     * Reveals the OTP section and looks up its new-code buttons before initOTPComponent wires
     * them.
     */
    private void formatReqCred2() {

        smsConfirmationLayout.setVisibility(View.VISIBLE);
        newSmsTokenBtn = smsConfirmationLayout.findViewById(R.id.new_sms_token_btn);
        newEmailTokenBtn = smsConfirmationLayout.findViewById(R.id.new_email_token_btn);

        initOTPComponent();
    }

    /**
     * Decides which new-code buttons to show from the stored authentication methods. The default
     * method shows its own button and hides the other, then every method found in the list is
     * shown as well; for example, a default of SMS with a list holding an e-mail method shows both
     * buttons. With no default, only the SMS button is made visible and the e-mail button keeps
     * its layout visibility.
     */
    private void initOTPComponent(){
        List<AuthenticationMethod> list = PersistentData.getSingleton().getAuthenticationMethods();
        AuthenticationMethod method = PersistentData.getSingleton().getDefaultAuthenticationMethod();
        AuthenticationMethod SMS =  AuthenticationMethod.getSMSInstance();
        AuthenticationMethod EMAIL = AuthenticationMethod.getEmailInstance();

        newSmsTokenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getNewOTP(SMS);
            }
        });

        newEmailTokenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getNewOTP(EMAIL);
            }
        });

        if (method != null) {
            if (SMS.getType() == method.getType()) {
                newSmsTokenBtn.setVisibility(View.VISIBLE);
                newEmailTokenBtn.setVisibility(View.GONE);
            }
            if (EMAIL.getType() ==  method.getType()) {
                newEmailTokenBtn.setVisibility(View.VISIBLE);
                newSmsTokenBtn.setVisibility(View.GONE);
            }

            if (list != null && hasMethod(SMS.getType(), list))
                newSmsTokenBtn.setVisibility(View.VISIBLE);

            if (list != null && hasMethod(EMAIL.getType(), list))
                newEmailTokenBtn.setVisibility(View.VISIBLE);

        } else {
            newSmsTokenBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear scan comparing types; an empty list gives false.
     */
    private boolean hasMethod(int type,List<AuthenticationMethod> list){
        for(AuthenticationMethod method : list){
            if(method.getType() == type)
                return true;
        }

        return false;
    }


    /**
     * Asks the server for a new code through the chosen channel and tags the request's credential
     * with the method's type as a string. Nothing is sent before a simulation reply exists,
     * because the operation id comes from it.
     */
    private void getNewOTP(AuthenticationMethod method) {
        if (responseChangePassword != null) {
            request.setOprId(responseChangePassword.getOprId());
            if (request.getFilledCred() == null) {
                request.setFilledCred(new FilledCredential(String.valueOf(method.getType())));
            } else {
                request.getFilledCred().setType(String.valueOf(method.getType()));
            }
        } else {
            return;
        }

        BasePostSpiceRequest<ResponseChangePassword> spiceRequest = new BasePostSpiceRequest<>(ResponseChangePassword.class, request,
                getParentFragmentManager(), "json/priv/cust/chgpwd/chall");

        spiceRequest.setRetryPolicy(null);

        spiceManager.execute(spiceRequest, new NewSmsTokenRequestListener());
    }

    /**
     * Builds a separate authorization request from the simulation reply's operation id. When that
     * reply names a second credential type, the request also gets a credential with that type, its
     * key and the code typed in the token field; otherwise the credential is null. Nothing is sent
     * if no simulation reply is stored.
     */
    private void getOperAuth() {

        if (responseChangePassword != null) {
            RequestOperAuth request;
            FilledCredential filledCredential = null;
            if (responseChangePassword.getReqCred2() != null && responseChangePassword.getReqCred2().getType() != null) {
                if (smsTokenEt != null) {
                    String type = responseChangePassword.getReqCred2().getType();
                    String key = responseChangePassword.getReqCred2().getKey();
                    String otpCode = smsTokenEt.getText().toString();
                    filledCredential = new FilledCredential(type, key, otpCode);
                }
            }
            request = new RequestOperAuth(responseChangePassword.getOprId(), filledCredential);

            BasePostSpiceRequest<ResponseOperAuth> spiceRequest = new BasePostSpiceRequest<>(ResponseOperAuth.class, request,
                    getParentFragmentManager(), "json/priv/rsa/oper/auth");

            spiceRequest.setRetryPolicy(null);

            spiceManager.execute(spiceRequest, new OperAuthRequestListener());
        }
    }

    /**
     * True only when the reply's second credential has the type "3"; a null at any level gives
     * false.
     */
    private boolean showRsa(ResponseChangePassword response) {
        return response != null && response.getReqCred2() != null && response.getReqCred2().getType() != null && response.getReqCred2().getType().equals("3");
    }

    private final class NewSmsTokenRequestListener implements
            RequestProgressListener, RequestListener<ResponseChangePassword> {

        /**
         * Unlike the change-password listener, a failure here leaves the form and the flow state
         * untouched.
         */
        @Override
        public void onRequestFailure(SpiceException arg0) {
            onRequestChangePasswordExecutionError(ErrorHandler.handlePrivateError(null, ChangePasswordFragment.this, arg0));
        }

        /**
         * Shows a confirmation, or the error. The flow state is not touched, so the next confirm still
         * performs the authorization.
         */
        @Override
        public void onRequestSuccess(ResponseChangePassword arg0) {
            if (arg0 != null && arg0.getType() != null) {
                onRequestChangePasswordExecutionError(ErrorHandler.handlePrivateError(arg0, ChangePasswordFragment.this));
                return;
            }
            CustomDialogFragment dialog = new CustomDialogFragment(getResources().getString(R.string.success), getResources().getString(R.string.rsa_new_sms_sent));
            if (!ApplicationClass.isBackground)
                dialog.show(getParentFragmentManager(), "success");
            else ErrorHandler.addToPendingDialogs(dialog);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {

            LoadingFragmentHandler.handleProgress(requestProgress, ChangePasswordFragment.this);


        }
    }

    private final class OperAuthRequestListener implements
            RequestProgressListener, RequestListener<ResponseOperAuth> {

        /**
         * A failed authorization keeps isOperAuth set, so the next confirm authorizes again with
         * whatever code is then in the field.
         */
        @Override
        public void onRequestFailure(SpiceException arg0) {
            onRequestChangePasswordExecutionError(ErrorHandler.handlePrivateError(null, ChangePasswordFragment.this, arg0));
        }

        @Override
        public void onRequestSuccess(ResponseOperAuth arg0) {

            // isOperAuth is cleared before execution, so a later confirm goes straight to
            // execution. A null response, or one with an error type, shows the error and leaves
            // it set, so the next confirm authorizes again.
            if (arg0 != null && arg0.getType() == null) {
                isOperAuth = false;
                callServiceExec();
            } else {
                onRequestChangePasswordExecutionError(ErrorHandler.handlePrivateError(arg0, ChangePasswordFragment.this));
            }
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {

            LoadingFragmentHandler.handleProgress(requestProgress, ChangePasswordFragment.this);

        }
    }
}
