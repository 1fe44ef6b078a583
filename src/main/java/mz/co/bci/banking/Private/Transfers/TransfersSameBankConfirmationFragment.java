/*
 * Runs the confirmation step of a same-bank transfer. onResume reads the transfer request and the
 * simulation response from the launching intent, fills the summary views and picks one of three
 * confirmation paths. When the simulation's second credential has type "3" or "4", the user must
 * first enter a token, and getOperAuth posts it for authorisation; only after that succeeds does
 * the PIN pad appear or the execution request go out. Otherwise the PIN pad or a single confirm
 * button leads straight to getInternalTransferExecution. The flags isOperAuth and operAuthDone are
 * shared by onResume, the click handler and the listeners and track which step is current, while a
 * successful execution passes request and response on to TransfersSameBankDoneFragment.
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
import mz.co.bci.jsonparser.RequestObjects.RequestInternalTransfer;
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseInternalTransferExecution;
import mz.co.bci.jsonparser.Responseobjs.ResponseInternalTransferSimulation;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.DateUtils;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PinMenu;
import mz.co.bci.utils.main.DialogPopup;

import org.apache.commons.lang3.StringUtils;

/**
 * Uses intent extras, setContentView and finish() through SessionActivity; the request and
 * response fields are set in onResume and reused by every later backend call in this class.
 */
public class TransfersSameBankConfirmationFragment extends SessionActivity {
    protected final String TAG = "TransfersSameBankConfirmationFragment";
    private PinMenu pinMenu;
    /**
     * Started in onCreate with this screen and stopped in onDestroy only if still started; each
     * backend call in this class is executed through it.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    /**
     * Mutated in place after it is read: the operation id and filled credential are set on it
     * before execution and before asking for a new token.
     */
    private RequestInternalTransfer requestTransfer;
    /**
     * Simulation result that supplies oprId, reqCred and reqCred2; getNewOTP rewrites reqCred2's
     * type so later token checks use the chosen method.
     */
    private ResponseInternalTransferSimulation responseTransfer;

    private LinearLayout smsConfirmationLayout;
    private EditText smsTokenEt;

    private Button newSmsTokenBtn;
    private Button newEmailTokenBtn;


    /**
     * True while the token step is pending; the confirm click then validates the token and calls
     * getOperAuth instead of executing the transfer.
     */
    private boolean isOperAuth=false;
    /**
     * Set once token authorisation succeeds, so a later onResume skips the token branch and shows
     * the PIN pad or single button instead.
     */
    private boolean operAuthDone=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, TAG + " onCreate");
        spiceManager.start(this);

        // Reattaches an execution listener to a matching request still pending in the spice
        // manager, so its result reaches the same completion and error handlers as a new request.
        spiceManager.addListenerIfPending(ResponseInternalTransferExecution.class, null, new InternalTransferExecutionRequestListener());


        setContentView(R.layout.transfers_same_bank_confirmation_fragment_layout);

    }

    @Override
    public void onResume() {
        Log.d(TAG, TAG + " onResume");
        super.onResume();

        ActionBarTitle.setToolBarTitle(this,getResources().getString(R.string.transfers_common_title),getResources().getString(R.string.transfers_same_bank));


        showActionBarItens(R.drawable.bci_logo_selector,null,true);

        Intent intent = getIntent();
        // Both extras are read on every resume, so the summary views and the confirmation branch
        // below are rebuilt each time the screen comes back to the front.
        requestTransfer = (RequestInternalTransfer) intent.getSerializableExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);

        formatConfirmationFields(requestTransfer);

        responseTransfer = (ResponseInternalTransferSimulation) intent.getSerializableExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);

        formatTopMenu();

        // Looked up before the branch because formatReqCred2 and OperAuthRequestListener both rely
        // on this layout.
        smsConfirmationLayout =((LinearLayout) findViewById(R.id.sms_confirmation_layout));

        // The token step is chosen only before it has succeeded and only when reqCred2 has type
        // "3" or "4"; the getters are null-checked in order, so any missing part falls through to
        // the else branch.
        if (!operAuthDone && responseTransfer!=null && responseTransfer.getReqCred2()!=null && responseTransfer.getReqCred2().getType()!=null && (responseTransfer.getReqCred2().getType().equals("3")||responseTransfer.getReqCred2().getType().equals("4"))){
            isOperAuth=true;
            formatReqCred2();
            if (smsConfirmationLayout!=null)
                initButtonConfirmEvent((Button) smsConfirmationLayout.findViewById(R.id.confirmButton));
            // Type "4" hides new_sms_container; type "3" leaves it as initOTPComponent set it.
            if (responseTransfer.getReqCred2().getType().equals("4"))
                ((LinearLayout) findViewById(R.id.new_sms_container)).setVisibility(View.GONE);

        }else {
            // Without the token step, a reqCred of type "1" shows the PIN pad built from reqCred's
            // value and wires its confirm button; any other case, including a null response, shows
            // a single confirm button that executes directly.
            if (responseTransfer!=null && responseTransfer.getReqCred()!=null && responseTransfer.getReqCred().getType()!=null && responseTransfer.getReqCred().getType().equals("1")){
                LinearLayout linearLayout =  (LinearLayout) findViewById(R.id.pin_confirmation_layout);
                linearLayout.setVisibility(View.VISIBLE);
                pinMenu = new PinMenu(this);
                pinMenu.formatMenu(responseTransfer.getReqCred().getVal());

                initButtonConfirmEvent((Button) linearLayout.findViewById(R.id.buttonConfirm));
            }else{

                Button confirmBtn = (Button) findViewById(R.id.singleButtonConfirm);
                confirmBtn.setVisibility(View.VISIBLE);
                initButtonConfirmEvent(confirmBtn);

            }
        }

        // smsTokenEt may already hold the field found by formatReqCred2; it is replaced whenever
        // smsMenuLayout exists, and readSMS receives whichever field results, possibly null.
        LinearLayout smsMenuL= (LinearLayout) findViewById(R.id.smsMenuLayout);
        if (smsMenuL!=null)
            smsTokenEt =((EditText) smsMenuL.findViewById(R.id.sms_token_et));
        readSMS(smsTokenEt);

    }

    /**
     * isOperAuth is read inside the handler, not when binding, so a button bound during the token
     * step acts on the flag's value at click time.
     */
    private void initButtonConfirmEvent(Button buttonConfirm) {
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOperAuth){
                    // An absent or empty token field shows an error dialog and sends nothing.
                    if (smsTokenEt == null || smsTokenEt.getText().toString().isEmpty()) {

                        new CustomDialogFragment(getResources().getString(R.string.error), getResources().getString(R.string.rsa_error_empty_token)).show(getSupportFragmentManager(), "error");
                    }else
                        getOperAuth();

                }else
                    getInternalTransferExecution(responseTransfer);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up/Home only finishes this screen; all other items go to the superclass.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Gives the second of three step indicators the rounded background and clears the other two.
     */
    private void formatTopMenu() {
        //Clear first icon background
        TextView tv = (TextView) findViewById(R.id.firstIndicator);
        tv.setBackgroundDrawable(null);

        //Set second icon as the current one
        tv = (TextView) findViewById(R.id.secondIndicator);
        tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));

        //Clear third icon background
        tv = (TextView) findViewById(R.id.thirdIndicator);
        tv.setBackgroundDrawable(null);
    }

    /**
     * Copies the request into the summary views. The credit side shows the account number when
     * creAcc is non-empty and otherwise the NIB, and a null transfer date shows the current date.
     * Type "E", matched ignoring case, shows the eventual label and hides frequency and due date
     * with their labels; any other type shows the periodic label and fills due date and frequency
     * only when they are present.
     */
    private void formatConfirmationFields(RequestInternalTransfer requestTransfer) {
        TextView tv = (TextView) findViewById(R.id.textViewDebitAccountValue);
        tv.setText(FormatterClass.formatNumberToGroupBy3(requestTransfer.getDebAcc()));

        tv = (TextView) findViewById(R.id.textViewCreditAccountValue);
        if (!requestTransfer.getCreAcc().isEmpty()) {
            tv.setText(FormatterClass.formatNumberToGroupBy3(requestTransfer.getCreAcc()));
        } else {
            tv.setText(FormatterClass.formatNumberToNib(requestTransfer.getNib()));
        }

        tv = (TextView) findViewById(R.id.textViewTransferValueValue);
        tv.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(requestTransfer.getAmount())));

        tv = (TextView) findViewById(R.id.textViewTransferValueCurrency);
        tv.setText(requestTransfer.getCur());

        tv = (TextView) findViewById(R.id.textViewDebitDescriptionValue);
        tv.setText(requestTransfer.getDesc());

        tv = (TextView) findViewById(R.id.textViewCreditDescriptionValue);
        tv.setText(requestTransfer.getCreDesc());

        String displayDate;
        if (requestTransfer.getTrfDate()==null)
            displayDate=FormatterClass.getCurrentDateFormattedToDisplay();
        else
            displayDate=FormatterClass.formatDateToDisplay(requestTransfer.getTrfDate());

        tv = (TextView) findViewById(R.id.textViewTransferDateValue);
        tv.setText(displayDate);


        tv = (TextView) findViewById(R.id.textViewNotificationEmailValue);
        tv.setText(requestTransfer.getEmail());

        //transfer type
        TextView typeTv = (TextView) findViewById(R.id.textViewTrfTypeValue);
        TextView freqTv = (TextView) findViewById(R.id.textViewTrfTypeFrequencyValue);
        TextView dueDateTv = (TextView) findViewById(R.id.textViewTrfDueDateValue);
        TextView freqTvLabel = (TextView) findViewById(R.id.textViewTrfTypeFrequencyLabel);
        TextView dueDateTvLabel = (TextView) findViewById(R.id.textViewTrfDueDateLabel);
        String textToDisplay = getString(R.string.periodic_text);
        if (requestTransfer.getTrfType().equalsIgnoreCase("E")){
            textToDisplay = getString(R.string.eventual_text);
            //set views as gone accordingly
            dueDateTv.setVisibility(View.GONE);
            freqTv.setVisibility(View.GONE);
            freqTvLabel.setVisibility(View.GONE);
            dueDateTvLabel.setVisibility(View.GONE);

        } else {
            if (requestTransfer.getTrfDueDate()!=null)
                dueDateTv.setText(FormatterClass.formatDateToDisplay(requestTransfer.getTrfDueDate()));

            if (requestTransfer.getTrfPeriodType()!=null)
                freqTv.setText(new DateUtils().processTrfPeriodType(requestTransfer.getTrfPeriodType()));

        }
        typeTv.setText(textToDisplay);

        final LinearLayout justLayout = (LinearLayout) findViewById(R.id.justificationLayout);
        //show the justification only when one was given
        if(requestTransfer.getJustification()!= null && StringUtils.isNotBlank(requestTransfer.getJustification())){
            justLayout.setVisibility(View.VISIBLE);
            tv = (TextView) findViewById(R.id.justificationDescriptionValue);
            tv.setText(requestTransfer.getJustification());
        } else {
            justLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Does nothing when the simulation response is null. Otherwise it sets the simulation's
     * operation id and, when reqCred has both type and key, a credential built from them plus the
     * typed PIN; if either is missing the filled credential is set to null, replacing any
     * credential getNewOTP left on the request. The post goes to the internal exec endpoint and
     * its result goes to InternalTransferExecutionRequestListener.
     */
    private void getInternalTransferExecution(ResponseInternalTransferSimulation responseTransfer) {
        if (responseTransfer!=null) {
            FilledCredential filledCredential = null;
            if (responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType()!=null && responseTransfer.getReqCred().getKey()!=null) {

                String type = responseTransfer.getReqCred().getType();
                String key = responseTransfer.getReqCred().getKey();
                // The credential value is the PIN typed into pinMenu, or null when no PIN pad was
                // built.
                String val = pinMenu != null ? pinMenu.getPin() : null;

                filledCredential = new FilledCredential(type, key, val);
            }
            requestTransfer.setOprId(responseTransfer.getOprId());
            requestTransfer.setFilledCred(filledCredential);
            BasePostSpiceRequest<ResponseInternalTransferExecution> internalTransferExecution = new BasePostSpiceRequest<ResponseInternalTransferExecution>(ResponseInternalTransferExecution.class, requestTransfer, getSupportFragmentManager(), "json/priv/trf/internal/exec");
            // With no retry policy, a failed execution post is not sent again automatically.
            internalTransferExecution.setRetryPolicy(null);
            spiceManager.execute(internalTransferExecution, new InternalTransferExecutionRequestListener());
        }
    }

    /**
     * Routes execution results: success goes to onRequestInternalTransferExecutionComplete,
     * failure clears the entered PIN and passes the ErrorHandler status to the shared error
     * handler, and progress goes to LoadingFragmentHandler.
     */
    private final class InternalTransferExecutionRequestListener implements RequestProgressListener, RequestListener<ResponseInternalTransferExecution> {
        @Override
        public void onRequestSuccess(ResponseInternalTransferExecution resp) {
            onRequestInternalTransferExecutionComplete(resp);
        }

        @Override
        public void onRequestFailure(SpiceException exc) {
            if (pinMenu!=null)
                pinMenu.clearPin();
            onRequestInternalTransferExecutionError(ErrorHandler.handlePrivateError(null, TransfersSameBankConfirmationFragment.this, exc));
        }

        @Override
        public void onRequestProgressUpdate(final RequestProgress progress)
        {
            LoadingFragmentHandler.handleProgress(progress,TransfersSameBankConfirmationFragment.this);
        }
    }

    /**
     * A non-null response with no type counts as success and opens the done screen with both
     * response and request; a null response or one carrying a type clears the PIN and takes the
     * same error path as a transport failure.
     */
    public void onRequestInternalTransferExecutionComplete(ResponseInternalTransferExecution resp) {

        if (resp!=null && resp.getType()==null){
            Intent intent = new Intent(this, TransfersSameBankDoneFragment.class);
            intent.putExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, resp);
            intent.putExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, requestTransfer);
            startActivity(intent);
        }else {
            if (pinMenu!=null)
                pinMenu.clearPin();
            onRequestInternalTransferExecutionError(ErrorHandler.handlePrivateError(resp, TransfersSameBankConfirmationFragment.this));
        }

    }

    /**
     * Only two codes act here: UNKNOWN_RESULT still opens the done screen, carrying just the
     * request, and BUSINESS_ERROR shows the response message in a popup; any other code does
     * nothing. The token-authorisation and new-token listeners also call this, so an
     * UNKNOWN_RESULT from them opens the done screen too.
     */
    public void onRequestInternalTransferExecutionError(ErrorStatus errorStatus) {
        int errorCode = errorStatus.getErrorCode();
        if (errorCode == ErrorHandler.UNKNOWN_RESULT) {
            //Go to Done
            Intent intent = new Intent(this, TransfersSameBankDoneFragment.class);
            intent.putExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, requestTransfer);
            startActivity(intent);
        } else if (errorCode == ErrorHandler.BUSINESS_ERROR) {
            DialogPopup alerta = new DialogPopup(this, getSupportFragmentManager());
            alerta.dialogSimpleException(this, errorStatus.getErrorResponse().getMessage());
        }
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        /* cancel ongoing requests on SpiceManager */
        if(spiceManager.isStarted())
            spiceManager.shouldStop();
        super.onDestroy();
    }

    /**
     * Shows the token layout and looks up its field and both resend buttons inside it;
     * initOTPComponent attaches listeners to those buttons, so these lookups must run first.
     */
    private void formatReqCred2() {
        smsConfirmationLayout.setVisibility(View.VISIBLE);

        smsTokenEt =((EditText) smsConfirmationLayout.findViewById(R.id.sms_token_et));
        newSmsTokenBtn = (Button) smsConfirmationLayout.findViewById(R.id.new_sms_token_btn);
        newEmailTokenBtn = (Button) smsConfirmationLayout.findViewById(R.id.new_email_token_btn);

        initOTPComponent();
    }

    /**
     * Decides which resend buttons appear. With a default method, its button is shown and the
     * other hidden, then each of SMS and email found in the stored list is shown as well; for
     * example, default SMS with a list holding SMS and email shows both. With no default, only the
     * SMS button is made visible and email keeps its layout visibility.
     */
    private void initOTPComponent() {
        List<AuthenticationMethod> authenticationMethodList = PersistentData.getSingleton().getAuthenticationMethods();

        AuthenticationMethod defaultAuthenticationMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();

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

        //init OTP component
        if (defaultAuthenticationMethod!=null) {

            if (SMS.getType() == defaultAuthenticationMethod.getType()) {
                newSmsTokenBtn.setVisibility(View.VISIBLE);
                newEmailTokenBtn.setVisibility(View.GONE);
            }

            if (EMAIL.getType() == defaultAuthenticationMethod.getType()) {
                newEmailTokenBtn.setVisibility(View.VISIBLE);
                newSmsTokenBtn.setVisibility(View.GONE);
            }

            if (authenticationMethodList!=null && hasMethod(SMS.getType(), authenticationMethodList))
                newSmsTokenBtn.setVisibility(View.VISIBLE);

            if (authenticationMethodList!=null && hasMethod(EMAIL.getType(), authenticationMethodList))
                newEmailTokenBtn.setVisibility(View.VISIBLE);

        }else
            newSmsTokenBtn.setVisibility(View.VISIBLE);

    }

    /**
     * Linear scan that returns true on the first method whose type matches; an empty list returns
     * false. Callers check the list for null before calling.
     */
    private boolean hasMethod(int searchedMethod, List<AuthenticationMethod> authenticationMethodList) {
        for (AuthenticationMethod authMethod : authenticationMethodList) {
            if (authMethod.getType() == searchedMethod)
                return true;
        }
        return false;
    }

    /**
     * Does nothing without a simulation response. Otherwise it sends the typed token with
     * reqCred2's type and key, against the simulation's operation id, to the oper-auth endpoint
     * with no retry policy; when reqCred2, its type or the field is missing, the request carries a
     * null credential.
     */
    private void getOperAuth() {
        if (responseTransfer != null) {
            FilledCredential filledCredential = null;
            if (responseTransfer.getReqCred2() != null && responseTransfer.getReqCred2().getType() != null && smsTokenEt != null) {
                String type = responseTransfer.getReqCred2().getType();
                String key = responseTransfer.getReqCred2().getKey();
                String val = smsTokenEt.getText().toString();

                filledCredential = new FilledCredential(type, key, val);

            }
            RequestOperAuth requestOperAuth = new RequestOperAuth(responseTransfer.getOprId(), filledCredential);
            BasePostSpiceRequest<ResponseOperAuth> operAuth = new BasePostSpiceRequest<ResponseOperAuth>(ResponseOperAuth.class, requestOperAuth, getSupportFragmentManager(), "json/priv/rsa/oper/auth");
            operAuth.setRetryPolicy(null);
            spiceManager.execute(operAuth, new OperAuthRequestListener());
        }
    }


    /**
     * On success it clears isOperAuth and sets operAuthDone, then either swaps in the PIN pad or
     * executes at once; a response carrying a type, or a failure, goes to the shared error
     * handler.
     */
    private final class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth> {
        @Override
        public void onRequestSuccess(ResponseOperAuth resp) {
            if (resp != null && resp.getType() == null) {
                isOperAuth = false;
                operAuthDone = true;
                // When reqCred is type "1", the token layout is replaced by the PIN pad; a fresh
                // PinMenu is assigned so getInternalTransferExecution later reads this pad's PIN.
                if (responseTransfer != null && responseTransfer.getReqCred() != null && responseTransfer.getReqCred().getType() != null && responseTransfer.getReqCred().getType().equals("1")){
                    smsConfirmationLayout.setVisibility(View.GONE);
                    LinearLayout linearLayout =  (LinearLayout) findViewById(R.id.pin_confirmation_layout);
                    linearLayout.setVisibility(View.VISIBLE);
                    pinMenu = new PinMenu(TransfersSameBankConfirmationFragment.this);
                    pinMenu.formatMenu(responseTransfer.getReqCred().getVal());

                    initButtonConfirmEvent((Button) linearLayout.findViewById(R.id.buttonConfirm));
                    // Returning here leaves execution to the PIN confirm button, whose click now
                    // sees isOperAuth as false.
                    return;
                }
                // Without a PIN requirement the transfer is executed right after the token is
                // accepted.
                getInternalTransferExecution(responseTransfer);
                return;
            }
            onRequestInternalTransferExecutionError(ErrorHandler.handlePrivateError(resp, TransfersSameBankConfirmationFragment.this));
        }

        @Override
        public void onRequestFailure(SpiceException exc) {
            onRequestInternalTransferExecutionError(ErrorHandler.handlePrivateError(null, TransfersSameBankConfirmationFragment.this, exc));
        }

        @Override
        public void onRequestProgressUpdate(final RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress,TransfersSameBankConfirmationFragment.this);
        }
    }

    /**
     * Requests a new token by the chosen method from the challenge endpoint. It sets the operation
     * id and stores the method's type as a string in the request's filled credential, creating one
     * if absent, and also rewrites reqCred2's type so a later getOperAuth sends that method's
     * type. Results go to NewSmsTokenRequestListener.
     */
    private void getNewOTP(AuthenticationMethod authenticationMethod) {
        if (requestTransfer != null){
            requestTransfer.setOprId(responseTransfer.getOprId());
            if (requestTransfer.getFilledCred() == null) {
                requestTransfer.setFilledCred(new FilledCredential(String.valueOf(authenticationMethod.getType())));
            } else {
                requestTransfer.getFilledCred().setType(String.valueOf(authenticationMethod.getType()));
            }
            if (responseTransfer != null &&responseTransfer.getReqCred2()!=null)
               responseTransfer.getReqCred2().setType(String.valueOf(authenticationMethod.getType()));

            BasePostSpiceRequest<ResponseInternalTransferSimulation> transferSimulation = new BasePostSpiceRequest<ResponseInternalTransferSimulation>(ResponseInternalTransferSimulation.class, requestTransfer, getSupportFragmentManager(), "json/priv/trf/internal/chall");
            transferSimulation.setRetryPolicy(null);
            spiceManager.execute(transferSimulation,new NewSmsTokenRequestListener());
        }
    }

    /**
     * Handles the new-token reply and passes progress to LoadingFragmentHandler; failures go to
     * the shared error handler.
     */
    private final class NewSmsTokenRequestListener implements RequestProgressListener, RequestListener<ResponseInternalTransferSimulation> {
        @Override
        public void onRequestSuccess(ResponseInternalTransferSimulation resp) {
            // Only a non-null response carrying a type is treated as an error, so a null response
            // also reaches the success dialog.
            if (resp != null && resp.getType() != null) {
                onRequestInternalTransferExecutionError(ErrorHandler.handlePrivateError(resp, TransfersSameBankConfirmationFragment.this));
                return;
            }
            CustomDialogFragment success = new CustomDialogFragment(getResources().getString(R.string.success), getResources().getString(R.string.rsa_new_sms_sent));
            // When the application flag marks it as in the background, the success dialog is
            // handed to ErrorHandler's pending dialogs instead of being shown now.
            if (!ApplicationClass.isBackground)
                success.show(getSupportFragmentManager(), "success");
            else
                ErrorHandler.addToPendingDialogs(success);

        }

        @Override
        public void onRequestFailure(SpiceException exc) {
            onRequestInternalTransferExecutionError(ErrorHandler.handlePrivateError(null,TransfersSameBankConfirmationFragment.this,exc));
        }

        @Override
        public void onRequestProgressUpdate(final RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress,TransfersSameBankConfirmationFragment.this);
        }
    }


}
