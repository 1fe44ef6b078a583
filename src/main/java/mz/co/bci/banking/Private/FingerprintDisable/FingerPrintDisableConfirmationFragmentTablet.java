/*
 * Runs the confirmation step that switches biometric sign-in on or off, using the request and
 * simulation response handed to the constructor. onResume picks a mode from the required
 * credentials: an OTP form, a PIN pad, or a single confirm button. Every confirm click goes
 * through initButtonConfirmEvent, which either posts the OTP check (getOperAuth) or the final
 * execution (getVoucherPurchaseExecution). A successful OTP check clears isOperAuth and sets
 * operAuthDone, then shows the PIN pad or executes at once. A successful execution writes the new
 * status to shared preferences and swaps in BiometryDoneFragmentTablet. All requests share one
 * SpiceManager, started in onCreate and stopped in onDestroy.
 */
package mz.co.bci.banking.Private.FingerprintDisable;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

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
import mz.co.bci.components.Object.User;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.controller.ErrorStatus;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.RequestObjects.RequestActiveBiometry;
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseBiometryExecution;
import mz.co.bci.jsonparser.Responseobjs.ResponseBiometrySimulation;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.PinMenu;

public class FingerPrintDisableConfirmationFragmentTablet extends Fragment {

    protected String tag = "FingerPrintDisableConfirmationFragment";

    private View viewContainer;
    private Context context;
    private FragmentActivity activity;
    private Private2Activity parentActivity;
    private LinearLayout smsConfirmationLayout;
    /**
     * One manager per fragment instance, bound to the in-memory service. onCreate starts it,
     * onCreateView only starts it if it is not running, and onDestroy asks it to stop.
     */
    private SpiceManager spiceManager = new SpiceManager(
            InMemorySpringAndroidSpiceService.class);
    private EditText smsTokenEt;
    private Button newSmsTokenBtn;
    private Button newEmailTokenBtn;
    private PinMenu pinMenu;
    /**
     * True while the OTP step is pending. The click listener reads it at click time, so the same
     * button posts the OTP check instead of the execution.
     */
    private boolean isOperAuth = false;
    /**
     * Set once the OTP check succeeds, so a later onResume does not show the OTP form again.
     */
    private boolean operAuthDone = false;

    /**
     * Changed in place before each post: getVoucherPurchaseExecution and getNewOTP both set its
     * operation id and filled credential.
     */
    private RequestActiveBiometry requestActiveBiometry;
    private ResponseBiometrySimulation responseBiometrySimulation;

    /**
     * Used by the system when it recreates the fragment. The fields are then filled from the
     * arguments in onCreate.
     */
    public FingerPrintDisableConfirmationFragmentTablet() {
    }

    public FingerPrintDisableConfirmationFragmentTablet(RequestActiveBiometry requestActiveBiometry, ResponseBiometrySimulation responseBiometrySimulation) {
        this.requestActiveBiometry = requestActiveBiometry;
        this.responseBiometrySimulation = responseBiometrySimulation;
        // Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putSerializable(ActivitiesWorkFlow.BIOMETRY_REQUEST_TAG, requestActiveBiometry);
        arguments.putSerializable(ActivitiesWorkFlow.BIOMETRY_CONFIRMATION_TAG, responseBiometrySimulation);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        viewContainer = inflater.inflate(
                R.layout.fragment_finger_print_disable_confirmation, container,
                false);
        context = getContext();
        activity = this.getActivity();
        // Requires the host to be a Private2Activity; any other host makes this cast throw.
        parentActivity = (Private2Activity) super.getActivity();

        smsConfirmationLayout = viewContainer.findViewById(R.id.sms_confirmation_layout);
        // onCreate has started the manager already; a second start throws.
        if (!spiceManager.isStarted())
            spiceManager.start(context);
        return viewContainer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by the two-argument constructor. The fields are read from the
        // arguments on every creation, so a recreated fragment gets the same objects back.
        requestActiveBiometry = (RequestActiveBiometry) getArguments().getSerializable(ActivitiesWorkFlow.BIOMETRY_REQUEST_TAG);
        responseBiometrySimulation = (ResponseBiometrySimulation) getArguments().getSerializable(ActivitiesWorkFlow.BIOMETRY_CONFIRMATION_TAG);
        Log.d(tag, "FingerPrintDisableConfirmationFragment onCreate");
        spiceManager.start(getContext());

        // Reattaches a listener to an execution request that is still pending, so its result
        // reaches onRequestBiometryExecutionComplete after the fragment is rebuilt.
        spiceManager.addListenerIfPending(ResponseBiometryExecution.class,
                null, new BiometryExecutionRequestListener());
    }

    @Override
    public void onResume() {
        Log.d(tag, "FingerPrintDisableConfirmationFragment onResume");
        super.onResume();
        // Only the second step indicator gets the rounded background; the first and third are
        // cleared.
        formatTopMenu();

        // The OTP branch needs OTP not yet done and reqCred2 of type "3" or "4". Otherwise a
        // reqCred of type "1" shows the PIN pad, and anything else shows the single button.
        // Example: reqCred2 "4" with reqCred "1" shows the OTP form first; after OTP succeeds, the
        // listener switches to the PIN pad.
        if (!operAuthDone && responseBiometrySimulation != null && responseBiometrySimulation.getReqCred2() != null && responseBiometrySimulation.getReqCred2().getType() != null && (responseBiometrySimulation.getReqCred2().getType().equals("3") || responseBiometrySimulation.getReqCred2().getType().equals("4"))) {
            isOperAuth = true;
            formatReqCred2();
            initButtonConfirmEvent(smsConfirmationLayout.findViewById(R.id.confirmButton));

            // Type "4" keeps the OTP form but hides the container for requesting a new SMS token.
            if(responseBiometrySimulation.getReqCred2().getType().equals("4")) {
                viewContainer.findViewById(R.id.new_sms_container).setVisibility(View.GONE);
            }

        } else if (responseBiometrySimulation != null && responseBiometrySimulation.getReqCred() != null && responseBiometrySimulation.getReqCred().getType() != null && responseBiometrySimulation.getReqCred().getType().equals("1")) {
            LinearLayout pinConfirmationLayout = viewContainer.findViewById(R.id.pin_confirmation_layout);
            pinConfirmationLayout.setVisibility(View.VISIBLE);
            // The pad is formatted from the value of reqCred. Its entered PIN is read later in
            // getVoucherPurchaseExecution.
            pinMenu = new PinMenu(activity);
            pinMenu.formatMenu(responseBiometrySimulation.getReqCred().getVal());

            initButtonConfirmEvent(pinConfirmationLayout.findViewById(R.id.buttonConfirm));
        } else {
            Button singleButton = viewContainer.findViewById(R.id.singleButtonConfirm);
            singleButton.setVisibility(View.VISIBLE);
            initButtonConfirmEvent(singleButton);
        }

    }

    /**
     * If the token field is missing or empty, the OTP path shows an error dialog and sends
     * nothing.
     */
    private void initButtonConfirmEvent(Button viewById) {
        viewById.setOnClickListener(view -> {
            if (!isOperAuth) {
                getVoucherPurchaseExecution(responseBiometrySimulation);
            } else {
                if (smsTokenEt != null && !smsTokenEt.getText().toString().isEmpty())
                    getOperAuth();
                else
                    new CustomDialogFragment(getResources().getString(R.string.error), getResources().getString(R.string.rsa_error_empty_token)).show(getParentFragmentManager(), "error");
            }
        });
    }

    private void formatTopMenu() {
        ((TextView) viewContainer.findViewById(R.id.firstIndicator)).setBackgroundDrawable(null);
        ((TextView) viewContainer.findViewById(R.id.secondIndicator)).setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        ((TextView) viewContainer.findViewById(R.id.thirdIndicator)).setBackgroundDrawable(null);
    }


    /**
     * Builds the credential only when reqCred has both a type and a key. It takes the PIN when a
     * pad exists and null when there is none. Without a type or key the credential stays null, and
     * that null replaces any credential getNewOTP had set.
     */
    private void getVoucherPurchaseExecution(ResponseBiometrySimulation responseBiometrySimulation) {
        if (responseBiometrySimulation != null) {

            FilledCredential filledCred = null;
            if (responseBiometrySimulation.getReqCred() != null && responseBiometrySimulation.getReqCred().getType() != null && responseBiometrySimulation.getReqCred().getKey() != null) {

                String credentialType = responseBiometrySimulation.getReqCred().getType();
                String credentialKey = responseBiometrySimulation.getReqCred().getKey();
                String credentialVal = pinMenu != null ? pinMenu.getPin() : null;
                filledCred = new FilledCredential(credentialType, credentialKey, credentialVal);
            }

            requestActiveBiometry.setFilledCred(filledCred);
            requestActiveBiometry.setOprId(responseBiometrySimulation.getOprId());

            BasePostSpiceRequest request = new BasePostSpiceRequest<>(
                    ResponseBiometryExecution.class, requestActiveBiometry,
                    getParentFragmentManager(), "json/priv/biometry/enable/disable");

            // A null retry policy stops the manager from retrying a failed post.
            request.setRetryPolicy(null);
            spiceManager.execute(request,
                    new BiometryExecutionRequestListener());
        }

    }

    /**
     * Only a non-null response with a null type counts as success. Anything else clears the
     * entered PIN, so the user types it again, and goes to the error path.
     */
    public void onRequestBiometryExecutionComplete(ResponseBiometryExecution response) {

        if (response == null || response.getType() != null) {
            if (pinMenu != null)
                pinMenu.clearPin();

            onRequestBiometryExecutionError(ErrorHandler.handlePrivateError(response, parentActivity));
        } else {

            // The biometry flag is stored under a key taken from a string resource. It is true
            // only when the status equals "S" ignoring case; for example "s" gives true and "N"
            // gives false.
            SharedPreferences settings = context.getSharedPreferences("bbox", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            User user = PersistentData.getSingleton().getUser();
            editor.putBoolean(getResources().getString(R.string.vai_daki_biometry), response.getBiometriaStatus().equalsIgnoreCase("S"));
            editor.putInt("entityType", user.getType());
            editor.apply();
            // Written through a second editor and applied on its own, after the flag and entity
            // type.
            SharedPreferences.Editor editorOne = settings.edit();
            editorOne.putString("alreadyAskedForBiometry", "S");
            editorOne.apply();

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // The done screen receives the same boolean that was just stored.
            transaction.replace(R.id.frameContent, new BiometryDoneFragmentTablet(response.getBiometriaStatus().equalsIgnoreCase("S")));
            transaction.commit();
        }

    }

    /**
     * Only UNKNOWN_RESULT changes the screen. It replaces this fragment with a new copy built from
     * the same request and simulation, and adds that to the back stack under "Biometry". Any other
     * code leaves the current screen as it is.
     */
    public void onRequestBiometryExecutionError(ErrorStatus error) {

        if (error.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frameContent, new FingerPrintDisableConfirmationFragmentTablet(requestActiveBiometry, responseBiometrySimulation));
            transaction.addToBackStack("Biometry");
            transaction.commit();
        }
    }

    /**
     * Handles the execution post from both getVoucherPurchaseExecution and the pending-request
     * reattach in onCreate.
     */
    private final class BiometryExecutionRequestListener implements RequestListener<ResponseBiometryExecution>, RequestProgressListener {

        @Override
        public void onRequestFailure(SpiceException exception) {
            // A transport failure also clears the PIN before the error is handled.
            if (pinMenu != null)
                pinMenu.clearPin();
            onRequestBiometryExecutionError(ErrorHandler.handlePrivateError(null, parentActivity, exception));
        }

        @Override
        public void onRequestSuccess(ResponseBiometryExecution response) {
            onRequestBiometryExecutionComplete(response);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            // Lets the shared loading handler show or hide progress for this fragment.
            LoadingFragmentHandler.handleProgress(progress, FingerPrintDisableConfirmationFragmentTablet.this);
        }

    }

    @Override
    public void onDestroy() {
        // Skips the stop call when the manager never started.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * These views are looked up through the activity, not viewContainer. They must be in the
     * activity's view tree when onResume calls this.
     */
    private void formatReqCred2() {
        smsConfirmationLayout.setVisibility(View.VISIBLE);
        smsTokenEt = getActivity().findViewById(R.id.sms_token_et);
        newSmsTokenBtn = getActivity().findViewById(R.id.new_sms_token_btn);
        newEmailTokenBtn = getActivity().findViewById(R.id.new_email_token_btn);

        initOTPComponent();
    }

    /**
     * The default method picks which single resend button shows first. Then every method found in
     * the list turns its button on too. Example: default SMS with a list holding email shows both
     * buttons. With no default, only the SMS button is set visible, and the email button keeps its
     * layout visibility.
     */
    private void initOTPComponent() {
        List<AuthenticationMethod> authenticationMethods = PersistentData.getSingleton().getAuthenticationMethods();
        AuthenticationMethod authenticationMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();

        AuthenticationMethod smsMethod = AuthenticationMethod.getSMSInstance();
        AuthenticationMethod emailMethod = AuthenticationMethod.getEmailInstance();

        newSmsTokenBtn.setOnClickListener(view -> {
                    getNewOTP(smsMethod);
        });
        newEmailTokenBtn.setOnClickListener(view -> {
            getNewOTP(emailMethod);
        });

        if (authenticationMethod != null) {
            // Types are compared as ints with ==; a later matching check can override an earlier
            // one.
            if (smsMethod.getType() == authenticationMethod.getType()) {
                newSmsTokenBtn.setVisibility(View.VISIBLE);
                newEmailTokenBtn.setVisibility(View.GONE);
            }
            if (emailMethod.getType() == authenticationMethod.getType()) {
                newEmailTokenBtn.setVisibility(View.VISIBLE);
                newSmsTokenBtn.setVisibility(View.GONE);
            }
            if (authenticationMethods != null && hasMethod(smsMethod.getType(), authenticationMethods)) {
                newSmsTokenBtn.setVisibility(View.VISIBLE);
            }
            if (authenticationMethods != null && hasMethod(emailMethod.getType(), authenticationMethods)) {
                newEmailTokenBtn.setVisibility(View.VISIBLE);
            }
        } else {
            newSmsTokenBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear scan by type; an empty list gives false.
     */
    private boolean hasMethod(int type, List<AuthenticationMethod> authenticationMethods) {
        for (AuthenticationMethod method : authenticationMethods) {
            if (method.getType() == type) return true;
        }
        return false;
    }


    /**
     * The credential uses reqCred2's type and key (the key may be null) with the text typed in the
     * token field. A missing reqCred2 type sends a null credential with the operation id.
     */
    private void getOperAuth() {

        if (responseBiometrySimulation != null) {

            FilledCredential filledCred = null;
            if (responseBiometrySimulation.getReqCred2() != null && responseBiometrySimulation.getReqCred2().getType() != null && smsTokenEt != null) {

                String credentialType = responseBiometrySimulation.getReqCred2().getType();
                String credentialKey = responseBiometrySimulation.getReqCred2().getKey();
                String credentialVal = smsTokenEt.getText().toString();
                filledCred = new FilledCredential(credentialType, credentialKey, credentialVal);
            }

            RequestOperAuth requestOperAuth = new RequestOperAuth(responseBiometrySimulation.getOprId(), filledCred);

            BasePostSpiceRequest request = new BasePostSpiceRequest<>(
                    ResponseOperAuth.class, requestOperAuth,
                    getParentFragmentManager(),
                    "json/priv/rsa/oper/auth");

            request.setRetryPolicy(null);
            spiceManager.execute(
                    request,
                    new OperAuthRequestListener()
            );
        }
    }


    private final class OperAuthRequestListener implements RequestListener<ResponseOperAuth>, RequestProgressListener {

        @Override
        public void onRequestFailure(final SpiceException exception) {
            onRequestBiometryExecutionError(ErrorHandler.handlePrivateError(null, context, exception));
        }

        @Override
        public void onRequestSuccess(final ResponseOperAuth result) {
            // Success here means a non-null result with a null type. Clearing isOperAuth sends the
            // next click on any confirm button down the execution path.
            if (result != null && result.getType() == null) {
                isOperAuth = false;
                operAuthDone = true;
                // When a PIN is also required, the OTP form is hidden and the PIN pad shown, with
                // a new listener on its own button. Otherwise the execution is posted right away.
                if (responseBiometrySimulation != null && responseBiometrySimulation.getReqCred() != null && responseBiometrySimulation.getReqCred().getType() != null && responseBiometrySimulation.getReqCred().getType().equals("1")) {
                    LinearLayout smsConfirmationLayout = viewContainer.findViewById(R.id.sms_confirmation_layout);
                    smsConfirmationLayout.setVisibility(View.GONE);

                    LinearLayout pinConfirmationLayout = viewContainer.findViewById(R.id.pin_confirmation_layout);
                    pinConfirmationLayout.setVisibility(View.VISIBLE);
                    pinMenu = new PinMenu(activity);
                    pinMenu.formatMenu(responseBiometrySimulation.getReqCred().getVal());
                    initButtonConfirmEvent(pinConfirmationLayout.findViewById(R.id.buttonConfirm));
                } else {
                    getVoucherPurchaseExecution(responseBiometrySimulation);
                }



            } else {
                // A null result, or one with an error type, goes through the same error path as a
                // failed execution.
                onRequestBiometryExecutionError(ErrorHandler.handlePrivateError(result, context));
            }
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, FingerPrintDisableConfirmationFragmentTablet.this);
        }
    }

    /**
     * Receives the reply to a resend request made in getNewOTP. The reply is not stored; it only
     * drives the dialog or the error path.
     */
    private final class NewSmsTokenRequestListener implements RequestListener<ResponseBiometrySimulation>, RequestProgressListener {

        @Override
        public void onRequestFailure(final SpiceException exception) {
            onRequestBiometryExecutionError(ErrorHandler.handlePrivateError(null, FingerPrintDisableConfirmationFragmentTablet.this, exception));
        }

        @Override
        public void onRequestSuccess(final ResponseBiometrySimulation result) {
            // A non-null result with a type is an error. A null result falls through and still
            // shows the success dialog.
            if (result != null && result.getType() != null) {
                onRequestBiometryExecutionError(ErrorHandler.handlePrivateError(result, context));
                return;
            }
            final CustomDialogFragment customDialog = new CustomDialogFragment(getResources().getString(R.string.success), getResources().getString(R.string.rsa_new_sms_sent));
            // While the app is in the background the dialog is queued with ErrorHandler instead of
            // shown at once.
            if (!ApplicationClass.isBackground)
                customDialog.show(getParentFragmentManager(), "success");
            else
                ErrorHandler.addToPendingDialogs(customDialog);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, FingerPrintDisableConfirmationFragmentTablet.this);
        }

    }

    /**
     * Reuses the main request object to ask for a new OTP. It sets the operation id and writes the
     * chosen method's type, as text, into the filled credential. It posts to the challenge path,
     * not the execution path.
     */
    private void getNewOTP(AuthenticationMethod authenticationMethod) {

        if (requestActiveBiometry != null) {
            requestActiveBiometry.setOprId(responseBiometrySimulation.getOprId());
            // A missing filled credential is created. Its type is overwritten with the method
            // type and stays on the object until getVoucherPurchaseExecution sets a new credential.
            if (requestActiveBiometry.getFilledCred() == null) {
                // A missing filled credential is created holding only the method type.
                requestActiveBiometry.setFilledCred(new FilledCredential(String.valueOf(authenticationMethod.getType())));
            } else {
                requestActiveBiometry.getFilledCred().setType(String.valueOf(authenticationMethod.getType()));
            }
            BasePostSpiceRequest request = new BasePostSpiceRequest<>(
                    ResponseBiometrySimulation.class, requestActiveBiometry,
                    getParentFragmentManager(), "json/priv/biometry/enable/disable/chall");

            request.setRetryPolicy(null);
            // No retry is set, like the other posts, so each click on a resend button sends
            // exactly one request.
            spiceManager.execute(request, new FingerPrintDisableConfirmationFragmentTablet.NewSmsTokenRequestListener());

        }

    }
}
