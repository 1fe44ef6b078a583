/*
 * Shows the confirmation step for adding a phone number: it displays the number from the add
 * request and, depending on the credentials the earlier add response asks for, shows either a
 * token form or a PIN menu. When the second credential has type "3" or "4", the token is checked
 * first through an operation-auth call. If that succeeds, the PIN form follows when the first
 * credential has type "1"; otherwise the add call is sent at once. The add request and response
 * live in fields restored from the fragment arguments in onCreate, and the request is changed in
 * place before each send. All calls share one SpiceManager, started in onCreate and stopped in
 * onDestroy, and every listener sends its errors through ErrorHandler and
 * onRequestWhatsAppNumberExecutionError.
 */
package mz.co.bci.banking.Private.WhatsappPhoneNumber;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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

public class WhatsappPhoneNumberConfirmationFragmentTablet extends Fragment {


    protected final String TAG = "WPPhoNumConfirmFrag";
    /**
     * One manager serves all four request types; it is bound to the activity in onCreate, so no
     * request can be executed before then.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    private RequestAddWhatsAppNumber requestAddWhatsAppNumber;
    private ResponseAddWhatsAppNumber responseAddWhatsAppNumber;
    private Private2Activity parentActivity;
    private View viewContainer;
    private PinMenu pinMenu;
    private TextView textViewWhatsappNumber;
    private LinearLayout pinConfirmationLayout, smsConfirmationLayout;
    private EditText smsTokenEt;
    private Button newSmsTokenBtn, newEmailTokenBtn;
    /**
     * True while the token form is the active step, so the shared confirm handler sends the
     * operation-auth call instead of the add call. OperAuthRequestListener sets it back to false
     * once the token is accepted.
     */
    private boolean isOperAuth = false;


    public WhatsappPhoneNumberConfirmationFragmentTablet() {
    }

    /**
     * Used when this step is opened and when the unknown-result error handler reopens it with the
     * same pair. Both objects must be Serializable for the arguments Bundle.
     */
    public WhatsappPhoneNumberConfirmationFragmentTablet(RequestAddWhatsAppNumber requestAddWhatsAppNumber, ResponseAddWhatsAppNumber responseAddWhatsAppNumber) {
        this.requestAddWhatsAppNumber = requestAddWhatsAppNumber;
        this.responseAddWhatsAppNumber = responseAddWhatsAppNumber;
        // Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putSerializable(ActivitiesWorkFlow.WHATSAPP_NUMBER_REQUEST_TAG, requestAddWhatsAppNumber);
        arguments.putSerializable(ActivitiesWorkFlow.WHATSAPP_NUMBER_RESPONSE_TAG, responseAddWhatsAppNumber);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view fields are filled here, before onViewCreated reads them. Layouts the inflated
        // view lacks come back null, which is why smsConfirmationLayout and smsTokenEt are
        // null-checked further down.
        this.viewContainer = inflater.inflate(R.layout.whatsapp_banking_add_number_confirmation_fragment_layout, container, false);
        this.pinConfirmationLayout = viewContainer.findViewById(R.id.pin_confirmation_layout);
        this.smsConfirmationLayout = viewContainer.findViewById(R.id.sms_confirmation_layout);
        this.smsTokenEt = viewContainer.findViewById(R.id.sms_token_et);
        this.newSmsTokenBtn = this.viewContainer.findViewById(R.id.new_sms_token_btn);
        this.newEmailTokenBtn = this.viewContainer.findViewById(R.id.new_email_token_btn);
        this.textViewWhatsappNumber = viewContainer.findViewById(R.id.textViewWhatsappNumber);

        return viewContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // Private2Activity. The field is later used for dialogs, PinMenu and progress handling.
        parentActivity = (Private2Activity) super.getActivity();
        // Needs a non-null add request, because formatConfirmationFields reads its phone number
        // straight away.
        formatConfirmationFields(requestAddWhatsAppNumber);
        formatTopMenu();



        // The second credential wins: if its type is "3" or "4", the token form is shown even when
        // the first credential would ask for a PIN. The PIN comes later, from
        // OperAuthRequestListener.
        if (this.responseAddWhatsAppNumber != null && this.responseAddWhatsAppNumber.getReqCred2() != null &&
                this.responseAddWhatsAppNumber.getReqCred2().getType() != null
                && (this.responseAddWhatsAppNumber.getReqCred2().getType().equals("3") || this.responseAddWhatsAppNumber.getReqCred2().getType().equals("4"))) {
            this.isOperAuth = true;
            formatReqCred2();
            if (this.smsConfirmationLayout != null) {
                Button confirmButton = this.smsConfirmationLayout.findViewById(R.id.confirmButton);
                // The confirm button is looked up inside the token layout; if
                // smsConfirmationLayout is null, no handler is attached and confirm does nothing.
                initButtonConfirmEvent(confirmButton);
            }
            // With type "4" the container holding the new-token buttons is hidden. The buttons
            // still get their listeners in initOTPComponent but cannot be reached.
            if(this.responseAddWhatsAppNumber.getReqCred2().getType().equals("4")){
                LinearLayout newSmsContainer = viewContainer.findViewById(R.id.new_sms_container);
                newSmsContainer.setVisibility(View.GONE);
            }
        } else if (this.responseAddWhatsAppNumber != null && this.responseAddWhatsAppNumber.getReqCred() != null &&
                this.responseAddWhatsAppNumber.getReqCred().getType() != null && this.responseAddWhatsAppNumber.getReqCred().getType().equals("1")) {
            // Only reached when no token step applies and the first credential has type "1"; with
            // any other combination neither form becomes visible.
            this.pinConfirmationLayout.setVisibility(View.VISIBLE);
            this.pinMenu = new PinMenu(parentActivity);
            // The menu is set up from the credential's val, and getWhatsAppNumberExecution later
            // reads the entered PIN back from this same PinMenu instance.
            this.pinMenu.formatMenu(this.responseAddWhatsAppNumber.getReqCred().getVal());
            Button confirmButton = pinConfirmationLayout.findViewById(R.id.buttonConfirm);
            initButtonConfirmEvent(confirmButton);
        }


        ActionBarTitle.setActionBarTitle(parentActivity, getResources().getString(R.string.whatsapp_banking_sub_menu_title), null);


    }


    /**
     * Each confirm button, in the PIN layout or the token layout, gets this same handler. It reads
     * isOperAuth when clicked, not when attached, so a button keeps working after the step
     * changes.
     */
    private void initButtonConfirmEvent(Button btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOperAuth)
                    getWhatsAppNumberExecution(responseAddWhatsAppNumber);
                else {
                    // Only an empty check is done here; a wrong token is reported by the server
                    // through OperAuthRequestListener.
                    if (smsTokenEt != null && !smsTokenEt.getText().toString().isEmpty())
                        getOperAuth();
                    else {

                        CustomDialogFragment cdf = new CustomDialogFragment(getResources().getString(R.string.error),
                                getResources().getString(R.string.rsa_error_empty_token));
                        cdf.show(parentActivity.getSupportFragmentManager(), "error");
                    }
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops the manager only if onCreate actually started it.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Restores the pair from the arguments on every creation, including when the system
        // recreates the fragment and only the default constructor has run.
        requestAddWhatsAppNumber = (RequestAddWhatsAppNumber) getArguments().getSerializable(ActivitiesWorkFlow.WHATSAPP_NUMBER_REQUEST_TAG);
        responseAddWhatsAppNumber = (ResponseAddWhatsAppNumber) getArguments().getSerializable(ActivitiesWorkFlow.WHATSAPP_NUMBER_RESPONSE_TAG);
        spiceManager.start(getActivity());
        // Reattaches a listener to an add request still pending under a null cache key, for
        // example one sent before a recreation, so its result still reaches
        // onRequestWhatsAppExecutionComplete.
        spiceManager.addListenerIfPending(ResponseAddWhatsAppNumber.class, null, new WhatsAppExecutionRequestListener());
    }



    private void formatReqCred2() {

        this.smsConfirmationLayout.setVisibility(View.VISIBLE);
        this.initOTPComponent();

    }

    private void initOTPComponent() {

        // Picks which new-token buttons to show from the stored methods. Example: default SMS and
        // a list holding only EMAIL: the SMS button is shown and the email button hidden, then the
        // list check shows the email button as well, so both are visible.
        List<AuthenticationMethod> authenticationMethods = PersistentData.getSingleton().getAuthenticationMethods();
        AuthenticationMethod defaultMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
        final AuthenticationMethod SMS = AuthenticationMethod.getSMSInstance();
        final AuthenticationMethod EMAIL = AuthenticationMethod.getEmailInstance();

        this.newSmsTokenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewOTP(SMS);
            }
        });

        this.newEmailTokenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewOTP(EMAIL);
            }
        });


        //We show the button of the default method first
        if (defaultMethod != null) {
            // If the default code is SMS we show Sms Button
            if (SMS.getType() == defaultMethod.getType()) {
                // The two type checks are separate ifs, so if both instances share one type the
                // second wins and only the email button stays visible.
                this.newSmsTokenBtn.setVisibility(View.VISIBLE);
                this.newEmailTokenBtn.setVisibility(View.GONE);
            }
            // If the default code is EMAIL we show Email Button
            if (EMAIL.getType() == defaultMethod.getType()) {
                this.newEmailTokenBtn.setVisibility(View.VISIBLE);
                this.newSmsTokenBtn.setVisibility(View.GONE);
            }

            // If we have available methods to send otp we show all available buttons
            if (authenticationMethods != null) {
                // This only adds buttons: a method missing from the list never hides a button the
                // default choice already showed.
                if (hasMethod(SMS.getType(), authenticationMethods))
                    this.newSmsTokenBtn.setVisibility(View.VISIBLE);
                if (hasMethod(EMAIL.getType(), authenticationMethods))
                    this.newEmailTokenBtn.setVisibility(View.VISIBLE);
            }
        } else
            this.newSmsTokenBtn.setVisibility(View.VISIBLE);

    }

    /**
     * Linear scan that stops at the first entry with a matching int type; an empty list gives
     * false.
     */
    private boolean hasMethod(int type, List<AuthenticationMethod> authenticationMethods) {
        boolean hasMethod = false;
        for (AuthenticationMethod am : authenticationMethods) {
            if (am.getType() == (type)) {
                hasMethod = true;
                break;
            }
        }
        return hasMethod;
    }


    /**
     * Asks for a new token through the chosen method. It reuses the add request, overwriting its
     * operation id and its credential type with the method's int type. Nothing is sent when the
     * request is null. A missing filled credential is created.
     */
    private void getNewOTP(AuthenticationMethod authenticationMethod) {

        if(requestAddWhatsAppNumber != null){
            // Ties the request for a new token to the operation id from the earlier add response.
            // The filled credential then carries the method type as a decimal string, for example
            // 2 becomes "2".
            requestAddWhatsAppNumber.setOprId(this.responseAddWhatsAppNumber.getOprId());
            if (requestAddWhatsAppNumber.getFilledCred() == null) {
                requestAddWhatsAppNumber.setFilledCred(new FilledCredential(String.valueOf(authenticationMethod.getType())));
            } else {
                requestAddWhatsAppNumber.getFilledCred().setType(String.valueOf(authenticationMethod.getType()));
            }

            Class clazz  = ResponseAddWhatsAppNumber.class;


            final BasePostSpiceRequest request = new BasePostSpiceRequest(clazz, requestAddWhatsAppNumber, parentActivity.getSupportFragmentManager(),
                    "json/priv/whtsapp/create/chall");
            // With no retry policy a failed request for a new token is reported once, and is not
            // resent in the background.
            request.setRetryPolicy(null);
            // Sent to the challenge endpoint, but the reply is parsed as an add response, whose
            // type field marks an error in NewSmsTokenRequestListener.
            this.spiceManager.execute(request, new NewSmsTokenRequestListener());
        }

    }

    private void getOperAuth() {

        if (responseAddWhatsAppNumber != null ) {
            FilledCredential fc = null;
            // If the second credential has no type, fc stays null and the call is still sent,
            // leaving the server to reject it.
            if (responseAddWhatsAppNumber.getReqCred2() != null && responseAddWhatsAppNumber.getReqCred2().getType() != null
                    && this.smsTokenEt != null) {
                String type = this.responseAddWhatsAppNumber.getReqCred2().getType();
                String key = this.responseAddWhatsAppNumber.getReqCred2().getKey();
                String val = this.smsTokenEt.getText().toString();
                fc = new FilledCredential(type, key, val);

            }

            // The add request gets the same credential and operation id, so it matches the
            // operation-auth call sent next.
            requestAddWhatsAppNumber.setFilledCred(fc);
            requestAddWhatsAppNumber.setOprId(this.responseAddWhatsAppNumber.getOprId());
            Class clazz = ResponseOperAuth.class;
            // The operation-auth call carries only the operation id and the token credential, not
            // the phone number.
            RequestOperAuth requestOperAuth = new RequestOperAuth(this.responseAddWhatsAppNumber.getOprId(), fc);
            BasePostSpiceRequest request = new BasePostSpiceRequest<>(clazz, requestOperAuth, parentActivity.getSupportFragmentManager(), "json/priv/rsa/oper/auth");

            request.setRetryPolicy(null);
            spiceManager.execute(request, new OperAuthRequestListener());
        }
    }

    /*
               try to add the WhatsApp number, validating the confirmation code
            */
    private void getWhatsAppNumberExecution(ResponseAddWhatsAppNumber previousResponseAddWhatsAppNumber) {

        // Builds the final add call. The PIN comes from pinMenu, and fc stays null when the first
        // credential lacks a type or key. A null previous response sends nothing.
        if (previousResponseAddWhatsAppNumber != null) {
            FilledCredential fc = null;
            if (previousResponseAddWhatsAppNumber.getReqCred() != null && previousResponseAddWhatsAppNumber.getReqCred().getType() != null
                    && previousResponseAddWhatsAppNumber.getReqCred().getKey() != null) {
                String type = previousResponseAddWhatsAppNumber.getReqCred().getType();
                String key = previousResponseAddWhatsAppNumber.getReqCred().getKey();
                String val = this.pinMenu != null ? this.pinMenu.getPin() : null;
                fc = new FilledCredential(type, key, val);
            }

            // The filled credential here replaces the token credential that getOperAuth set on the
            // same request object.
            requestAddWhatsAppNumber.setFilledCred(fc);
            requestAddWhatsAppNumber.setOprId(previousResponseAddWhatsAppNumber.getOprId());
            Class clazz = ResponseAddWhatsAppNumber.class;
            final BasePostSpiceRequest request = new BasePostSpiceRequest<>(clazz, requestAddWhatsAppNumber, parentActivity.getSupportFragmentManager(),
                    "json/priv/whtsapp/create");
            request.setRetryPolicy(null);
            spiceManager.execute(request, new WhatsAppPhoneNumberExecutionRequestListener());

        }
    }

    private void formatConfirmationFields(RequestAddWhatsAppNumber requestAddWhatsAppNumber) {

        // The number shown comes from the request, not from the server response.
        this.textViewWhatsappNumber.setText(requestAddWhatsAppNumber.getPhoneNumber());
    }

    /*
        WILL TREAT WEATHER IN CASE OF ERROR WE WANT A DEFINE THE VIEW FOR IT OR WE WANT A NEW FRAGMENT
     */
    public void onRequestWhatsAppNumberExecutionError(ErrorStatus es) {
        // Only an unknown result rebuilds the step: this fragment is replaced by a new instance
        // holding the current request and response, on the back stack. Any other code leaves the
        // view as it is here.
        if (es.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frameContent,
                    new WhatsappPhoneNumberConfirmationFragmentTablet(requestAddWhatsAppNumber, responseAddWhatsAppNumber));
            fragmentTransaction.addToBackStack("transferOperationSameBank");
            fragmentTransaction.commit();
        }
    }

    /**
     * Of the three step indicators, only the second is highlighted, marking confirmation as the
     * middle step.
     */
    private void formatTopMenu() {

        TextView firstIndicator = viewContainer.findViewById(R.id.firstIndicator);
        firstIndicator.setBackgroundDrawable(null);
        firstIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));

        TextView secondIndicator = viewContainer.findViewById(R.id.secondIndicator);
        secondIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        secondIndicator.setTextColor(getResources().getColor(R.color.white));

        TextView thirdIndicator = viewContainer.findViewById(R.id.thirdIndicator);
        thirdIndicator.setBackgroundDrawable(null);
        thirdIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));


    }


    public void onRequestWhatsAppExecutionComplete(ResponseAddWhatsAppNumber response) {

        if (response != null) {
            // A non-null response with no type counts as success and moves on to the done screen.
            // A null response or one with a type falls through to the error path.
            if (response.getType() == null) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // No back-stack entry is added here, so back from the done screen does not return
                // to this confirmation step.
                fragmentTransaction.replace(R.id.frameContent, new WhatsappPhoneNumberDoneFragmentTablet(requestAddWhatsAppNumber, response));
                fragmentTransaction.commit();
                return;
            }
        }

        // The PIN is cleared before the error is handled, so a retry starts from an empty entry.
        if(this.pinMenu != null) this.pinMenu.clearPin();
        ErrorStatus es = ErrorHandler.handlePrivateError(response, this.parentActivity);
        this.onRequestWhatsAppNumberExecutionError(es);
    }


    /**
     * Listener for add calls sent from this fragment's confirm flow; it shares its result handling
     * with the reattach listener.
     */
    private final class WhatsAppPhoneNumberExecutionRequestListener implements RequestProgressListener, RequestListener<ResponseAddWhatsAppNumber> {

        @Override
        public void onRequestSuccess(ResponseAddWhatsAppNumber result) {
            onRequestWhatsAppExecutionComplete(result);
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            if(pinMenu != null) pinMenu.clearPin();
            ErrorStatus es = ErrorHandler.handlePrivateError(null, parentActivity, e);
            onRequestWhatsAppNumberExecutionError(es);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, parentActivity);
        }
    }


    /**
     * Used only by addListenerIfPending in onCreate, to pick up an add result still pending from
     * before.
     */
    private final class WhatsAppExecutionRequestListener implements RequestProgressListener, RequestListener<ResponseAddWhatsAppNumber> {

        @Override
        public void onRequestSuccess(ResponseAddWhatsAppNumber result) {
            onRequestWhatsAppExecutionComplete(result);
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            if(pinMenu != null) pinMenu.clearPin();
            ErrorStatus es = ErrorHandler.handlePrivateError(null, parentActivity, e);
            onRequestWhatsAppNumberExecutionError(es);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, parentActivity);
        }
    }


    private final class NewSmsTokenRequestListener implements RequestProgressListener, RequestListener<ResponseAddWhatsAppNumber> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorStatus es = ErrorHandler.handlePrivateError(null, parentActivity, spiceException);
            onRequestWhatsAppNumberExecutionError(es);
        }

        @Override
        public void onRequestSuccess(ResponseAddWhatsAppNumber result) {
            // A reply with a type set is treated as a server error, the same way as in
            // onRequestWhatsAppExecutionComplete.
            if (result != null && result.getType() != null) {
                ErrorStatus es = ErrorHandler.handlePrivateError(result, parentActivity);
                onRequestWhatsAppNumberExecutionError(es);
                return;
            }
            CustomDialogFragment cdf = new CustomDialogFragment(getResources().getString(R.string.success),
                    getResources().getString(R.string.rsa_new_sms_sent));
            // While the app is in the background the success dialog is queued with ErrorHandler,
            // not shown on the fragment manager.
            if (!ApplicationClass.isBackground)
                cdf.show(parentActivity.getSupportFragmentManager(), "success");
            else
                ErrorHandler.addToPendingDialogs(cdf);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, parentActivity);
        }
    }

    private final class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth> {

        @Override
        public void onRequestSuccess(ResponseOperAuth result) {

            // A null result, or one with a type, is handed to the error handler as a failed check.
            if (result != null && result.getType() == null) {
                // Switching isOperAuth off before the PIN step makes the next confirm click send
                // the add call rather than another token check.
                isOperAuth = false;
                if (responseAddWhatsAppNumber != null && responseAddWhatsAppNumber.getReqCred() != null &&
                        responseAddWhatsAppNumber.getReqCred().getType() != null && responseAddWhatsAppNumber.getReqCred().getType().equals("1")) {
                    // The token form is swapped for the PIN form here, and the PIN confirm button
                    // gets its handler only now.
                    smsConfirmationLayout.setVisibility(View.GONE);
                    pinConfirmationLayout.setVisibility(View.VISIBLE);
                    pinMenu = new PinMenu(parentActivity);
                    pinMenu.formatMenu(responseAddWhatsAppNumber.getReqCred().getVal());
                    Button btnConfirm = pinConfirmationLayout.findViewById(R.id.buttonConfirm);
                    initButtonConfirmEvent(btnConfirm);
                } else {
                    // With no PIN required the add call goes out right away, carrying the
                    // credential built from the first credential and no PIN.
                    getWhatsAppNumberExecution(responseAddWhatsAppNumber);
                }

            } else {
                ErrorStatus es = ErrorHandler.handlePrivateError(result, parentActivity);
                onRequestWhatsAppNumberExecutionError(es);
            }
        }

        @Override
        public void onRequestFailure(SpiceException arg0) {
            ErrorStatus es = ErrorHandler.handlePrivateError(null, parentActivity, arg0);
            onRequestWhatsAppNumberExecutionError(es);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, parentActivity);
        }
    }

}
