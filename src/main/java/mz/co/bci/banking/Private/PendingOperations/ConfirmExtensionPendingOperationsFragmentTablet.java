/*
 * Runs the confirmation step for approving a pending operation on a tablet. onSimulateComplete
 * stores the simulation result, shows the confirm panel and picks the credential the user must
 * give: an SMS token, a PIN, both in that order, or none. The confirm button then either checks
 * the token through getOperAuth or sends the approval through executePendingOperationTreatment.
 * All requests go through one SpiceManager, and inner listeners receive the replies to show
 * dialogs, report errors or move the flow on. The steps share state through responseTreatment,
 * response, logId, isOperAuth and pinMenu.
 */
package mz.co.bci.banking.Private.PendingOperations;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import mz.co.bci.R;
import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.RequestObjects.RequestPendingOperationTreatment;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponsePendingOperationTreatment;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.PinMenu;

public class ConfirmExtensionPendingOperationsFragmentTablet extends PendingOperationsFragmentTablet {

    protected final String TAG = "OpHistConfirmDetlsFrag";

    private ResponsePendingOperationTreatment responseTreatment;
    private ResponseOperationDetail response;
    private String requestOperType;

    /**
     * One manager per fragment instance; requests can only run between start in onCreate and
     * shouldStop in onDestroy.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    /**
     * When true, the confirm button checks the SMS token with getOperAuth instead of sending the
     * approval. The auth listener sets it back to false once a reply arrives.
     */
    private boolean isOperAuth = false;

    /**
     * Taken from the simulation result and sent again with both the approval request and the
     * new-token request.
     */
    private String logId;

    private PinMenu pinMenu;

    private EditText smsTokenEt;
    private Button newSmsTokenBtn;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        spiceManager.start(getContext());

        // Attaches a listener to any ResponsePendingOperationTreatment request still running, for
        // example after the fragment is recreated, so its result still reaches
        // onConfirmRequestPendingOperationTreatmentComplete.
        spiceManager.addListenerIfPending( ResponsePendingOperationTreatment.class, null, new onConfirmPendingOperationTreatmentSpiceRequestListener());
    }

    @Override
    public void onDestroy(){
        if(spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    @Override
    public void onSimulateComplete(ResponsePendingOperationTreatment responsePendingOperationTreatment, ResponseOperationDetail response, String logId){
        this.logId = logId;
        this.responseTreatment = responsePendingOperationTreatment;
        this.response = response;

        // Only the confirm panel stays visible; the list and detail panels are hidden.
        layoutOperationAuthorizations.setVisibility(View.GONE);
        layoutOperationDetail.setVisibility(View.GONE);
        layoutOperationConfirm.setVisibility(View.VISIBLE);

        formatFields(response,layoutOperationConfirm);

        // A reqCred2 of type "3" is checked before a reqCred of type "1". When both are present,
        // the SMS token is asked for first and the PIN panel only appears after the token is
        // accepted in onConfirmOperAuthRequestListener.
        if(responsePendingOperationTreatment != null && responsePendingOperationTreatment.getReqCred2() != null && responsePendingOperationTreatment.getReqCred2().getType() != null && responsePendingOperationTreatment.getReqCred2().getType().equals("3")) {
            isOperAuth = true;
            formatReqCred2();

        } else if(responsePendingOperationTreatment != null && responsePendingOperationTreatment.getReqCred() != null && responsePendingOperationTreatment.getReqCred().getType() != null && responsePendingOperationTreatment.getReqCred().getType().equals("1")){
            // This branch runs only when no type "3" token is needed, so the PIN panel is shown at
            // once and pinMenu is built from the credential value.
            LinearLayout smsConfirmation_ll2 = (LinearLayout) layoutOperationConfirm.findViewById(R.id.pin_confirmation_layout);
            smsConfirmation_ll2.setVisibility(View.VISIBLE);
            pinMenu = new PinMenu(getActivity());
            pinMenu.formatMenu(responsePendingOperationTreatment.getReqCred().getVal());
        }

        final Button button = (Button) layoutOperationConfirm.findViewById(R.id.buttonConfirm);
        button.setVisibility(View.VISIBLE);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isOperAuth is read at click time. While it is true, an empty token field shows
                // an error dialog and sends nothing.
                if(!isOperAuth) {
                    executePendingOperationTreatment(responseTreatment, response);
                }else{
                    if(smsTokenEt != null && !smsTokenEt.getText().toString().isEmpty()) {
                        getOperAuth();

                    }else{
                        CustomDialogFragment error = new CustomDialogFragment(getResources().getString(R.string.error), getResources().getString(R.string.rsa_error_empty_token));
                        error.show(getParentFragmentManager(), "error");
                    }
                }
            }
        });
    }

    /**
     * Sends the typed SMS token for checking. fillCred stays null if reqCred2 has no type or the
     * token field was never set up, and nothing is sent if responseTreatment is null.
     */
    private void getOperAuth(){
        if(responseTreatment != null) {
            FilledCredential fillCred = null;
            if(responseTreatment.getReqCred2() != null && responseTreatment.getReqCred2().getType() != null){
                if(smsTokenEt !=null) {
                    String type = responseTreatment.getReqCred2().getType();
                    String id = responseTreatment.getReqCred2().getKey();
                    String credential = smsTokenEt.getText().toString();
                    fillCred = new FilledCredential(type, id, credential);
                }
            }

            RequestOperAuth requestOperAuth = new RequestOperAuth(responseTreatment.getOprId(),fillCred);

            BasePostSpiceRequest<ResponseOperAuth> req = new BasePostSpiceRequest<>(ResponseOperAuth.class, requestOperAuth, getParentFragmentManager(), "json/priv/rsa/oper/auth");
            // A null retry policy stops RoboSpice from resending the request on failure, so the
            // credential is submitted only once per click.
            req.setRetryPolicy(null);
            spiceManager.execute(req, new onConfirmOperAuthRequestListener());
        }

    }

    /**
     * Shows the SMS token panel and wires the field and the new-token button. It is called only
     * when reqCred2 is of type "3".
     */
    private void formatReqCred2(){
        LinearLayout smsConfirmation_ll = (LinearLayout) layoutOperationConfirm.findViewById(R.id.sms_confirmation_layout);
        smsConfirmation_ll.setVisibility(View.VISIBLE);

        smsTokenEt = (EditText) layoutOperationConfirm.findViewById(R.id.sms_token_et);

        // Formats "Request new token" item
        newSmsTokenBtn = layoutOperationConfirm.findViewById(R.id.new_sms_token_btn);
        newSmsTokenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getNewSmsToken();
            }
        });
    }

    private void getNewSmsToken(){
        // Asks the challenge endpoint to send a new token. Only the operation id and logId carry
        // values; the other fields are null or empty strings. responseTreatment is not
        // null-checked here, but the button exists only after onSimulateComplete set it.
        RequestPendingOperationTreatment requestPendingOperationTreatment = new RequestPendingOperationTreatment(null, responseTreatment.getOprId(), "", logId, "", "");
        BasePostSpiceRequest<ResponsePendingOperationTreatment> req = new BasePostSpiceRequest<>(ResponsePendingOperationTreatment.class, requestPendingOperationTreatment, this.getParentFragmentManager(), "json/priv/auth/treatment/chall");
        req.setRetryPolicy(null);
        spiceManager.execute(req, new NewSmsTokenRequestListener());
    }


    /**
     * Sends the approval ("A"). A credential is attached only when reqCred has both a type and a
     * key, and its value is the PIN entered in pinMenu, or null when no PIN menu is shown.
     */
    public void executePendingOperationTreatment(ResponsePendingOperationTreatment responsePendingOperationTreatment, ResponseOperationDetail detail){

        // With no simulation result, no request is sent and the method returns silently.
        if(responsePendingOperationTreatment != null) {
            FilledCredential fillCred = null;
            if(responsePendingOperationTreatment !=null && responsePendingOperationTreatment.getReqCred() !=null && responsePendingOperationTreatment.getReqCred().getType() !=null){
                if(responsePendingOperationTreatment.getReqCred().getKey() != null){
                    String type = responsePendingOperationTreatment.getReqCred().getType();
                    String id = responsePendingOperationTreatment.getReqCred().getKey();
                    String credential = pinMenu != null ? pinMenu.getPin() : null;
                    fillCred = new FilledCredential(type,id,credential);
                }
            }

            // detail is dereferenced without a null check for its date, transaction code and the
            // PTFI/PTFO test.
            RequestPendingOperationTreatment requestPendingOperationTreatment = new RequestPendingOperationTreatment(fillCred, responsePendingOperationTreatment.getOprId(), detail.getDateTime(), logId, "A", detail.getTrxCode());
            // Recorded so the completion handler can pick the approval dialog. Any value other
            // than "A" or "C" makes it return without a dialog.
            requestOperType = "A";
            // Only the PTFI and PTFO transaction codes also carry the debitAccount field inherited
            // from the parent.
            if(detail.getTrxCode().equals("PTFI") || detail.getTrxCode().equals("PTFO")) {
              requestPendingOperationTreatment.setDebitAccount(debitAccount);
            }
            BasePostSpiceRequest<ResponsePendingOperationTreatment> req = new BasePostSpiceRequest<>(ResponsePendingOperationTreatment.class, requestPendingOperationTreatment, this.getParentFragmentManager(), "json/priv/auth/treatment/exec");
            req.setRetryPolicy(null);
            spiceManager.execute(req, new onConfirmPendingOperationTreatmentSpiceRequestListener());
        }
    }


    public void onConfirmRequestPendingOperationTreatmentComplete(ResponsePendingOperationTreatment pendingOperationTreatment) {
        // Success means a non-null reply whose type is null. Any other reply, including null, goes
        // to ErrorHandler.
        if (pendingOperationTreatment != null && pendingOperationTreatment.getType() == null) {

            CustomDialogFragment dialog;
            if("A".equals(requestOperType)) {
                dialog = new CustomDialogFragment(getResources().getString(R.string.pending_operations_approve_dialog_title), getResources().getString(R.string.pending_operations_approve_dialog_message));
            } else if("C".equals(requestOperType)){
                dialog = new CustomDialogFragment(getResources().getString(R.string.pending_operations_cancel_dialog_title), getResources().getString(R.string.pending_operations_cancel_dialog_message));
            } else {
                // An unknown operation type ends the handler with no dialog and no list refresh.
                return;
            }
            final CustomDialogFragment finalDialog = dialog;
            dialog.setButtonConfirmOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming the dialog resets the screen: it hides all panels, clears the
                    // date filters and paging key, rebuilds the date pickers, drops the adapter
                    // and reloads the pending list from the first page.
                    layoutOperationAuthorizations.setVisibility(View.GONE);
                    layoutOperationDetail.setVisibility(View.GONE);
                    layoutOperationConfirm.setVisibility(View.GONE);
                    requestStartDate = null;
                    requestEndDate = null;
                    pageKey = null;
                    formatDatePickers();
                    listviewAdapter = null;
                    getPendingOperationList(pageKey, requestStartDate, requestEndDate);
                    finalDialog.dismiss();
                }
            });
            dialog.show(this.getParentFragmentManager(), "OpHistConfirmDetlsFragDialog");

        } else{
            ErrorHandler.handlePrivateError(pendingOperationTreatment, this);
        }
    }



    /**
     * Handles approval replies, including those re-attached in onCreate. Failures go to
     * ErrorHandler with the exception, and progress updates drive the loading indicator.
     */
    private final class onConfirmPendingOperationTreatmentSpiceRequestListener implements RequestProgressListener, RequestListener<ResponsePendingOperationTreatment> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, ConfirmExtensionPendingOperationsFragmentTablet.this, spiceException);
        }

        @Override
        public void onRequestSuccess(ResponsePendingOperationTreatment pendingOperationTreatment) {
            onConfirmRequestPendingOperationTreatmentComplete(pendingOperationTreatment);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, ConfirmExtensionPendingOperationsFragmentTablet.this);
        }
    }

    /**
     * Handles the reply from the token check.
     */
    private final class onConfirmOperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, ConfirmExtensionPendingOperationsFragmentTablet.this, spiceException);
        }

        @Override
        public void onRequestSuccess(ResponseOperAuth responseOpperAuth) {


            // A null reply is passed to ErrorHandler, and the flow stays on the token step with
            // isOperAuth still true.
            if (responseOpperAuth != null) {
                // Cleared first, so the next confirm click sends the approval instead of another
                // token check.
                isOperAuth = false;

                // If a type "1" PIN is also needed, the SMS panel is swapped for the PIN panel and
                // the flow waits for another click. Otherwise the approval is sent at once with no
                // PIN.
                if(responseTreatment !=null
                        && responseTreatment.getReqCred() !=null
                        && responseTreatment.getReqCred().getType() !=null
                        && responseTreatment.getReqCred().getType().equals("1")) {

                    ((LinearLayout)layoutOperationConfirm.findViewById(R.id.sms_confirmation_layout)).setVisibility(View.GONE);
                    ((LinearLayout)layoutOperationConfirm.findViewById(R.id.pin_confirmation_layout)).setVisibility(View.VISIBLE);

                    pinMenu = new PinMenu(getActivity());
                    pinMenu.formatMenu(responseTreatment.getReqCred().getVal());

                } else{
                    executePendingOperationTreatment(responseTreatment, response);
                }
            } else {
                ErrorHandler.handlePrivateError(responseOpperAuth, ConfirmExtensionPendingOperationsFragmentTablet.this);
            }
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, ConfirmExtensionPendingOperationsFragmentTablet.this);
        }
    }

    private final class NewSmsTokenRequestListener implements RequestProgressListener, RequestListener<ResponsePendingOperationTreatment> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, ConfirmExtensionPendingOperationsFragmentTablet.this, spiceException);
        }

        @Override
        public void onRequestSuccess(ResponsePendingOperationTreatment pendingOperationTreatment) {
            CustomDialogFragment sentNewSmsDialog = new CustomDialogFragment(getResources().getString(R.string.success), getResources().getString(R.string.rsa_new_sms_sent));
            // While the app is in the background, the success dialog is queued through
            // ErrorHandler.addToPendingDialogs instead of being shown.
            if(!ApplicationClass.isBackground) {
                sentNewSmsDialog.show(ConfirmExtensionPendingOperationsFragmentTablet.this.getParentFragmentManager(), "success");
            }
            else
                ErrorHandler.addToPendingDialogs(sentNewSmsDialog);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, ConfirmExtensionPendingOperationsFragmentTablet.this);
        }
    }
}
