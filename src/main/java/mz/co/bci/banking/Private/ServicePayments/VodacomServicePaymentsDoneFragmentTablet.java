/*
 * Shows the last step of a Vodacom service payment on tablets. It picks a status icon and text
 * from the payment response, shows the request's account, identifier type, reference, amount and
 * currency, and highlights the third step indicator. Request, response and identifier type value
 * come in through the constructor and are read back from the fragment arguments in onCreate, which
 * runs before onCreateView uses them. The bottom menu fetches the operation detail or a PDF proof
 * through a SpiceManager that onCreate starts and onDestroy stops. Each request's listener sends
 * the result to a complete method, which either shows the result or passes it to ErrorHandler.
 */
package mz.co.bci.banking.Private.ServicePayments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.math.BigDecimal;

import mz.co.bci.R;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.banking.Private.Transfers.OperationDetailsFragmentTablet;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.RequestObjects.RequestOperationDetail;
import mz.co.bci.jsonparser.RequestObjects.RequestServicePaymentVodacom;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationProof;
import mz.co.bci.jsonparser.Responseobjs.ResponseServicePaymentVodacom;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;

public class VodacomServicePaymentsDoneFragmentTablet extends Fragment {

    /**
     * Log tag shared by the lifecycle logs and the click logs of the bottom menu.
     */
    protected final String TAG = "ServPaysDFrag";
    private LinearLayout layout;
    private Private2Activity activity;
    /**
     * Set by getOperationDetail just before the request is sent, because the detail callback gets
     * only the response and OperationDetailsFragmentTablet needs the log id too.
     */
    private String logId;
    private String selectedIdentifierTypeValue;
    private ResponseServicePaymentVodacom response;
    private RequestServicePaymentVodacom request;

    /**
     * Created with the fragment, but execute only works after onCreate has started it; requests
     * are sent only from click handlers, so this order holds.
     */
    private final SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    /**
     * The system uses this no-argument form when it recreates the fragment; the fields are then
     * filled only from the saved arguments in onCreate.
     */
    public VodacomServicePaymentsDoneFragmentTablet() {
    }

    /**
     * The values set here are read back from the arguments in onCreate, so both paths end with the
     * same three fields.
     */
    public VodacomServicePaymentsDoneFragmentTablet(RequestServicePaymentVodacom request, ResponseServicePaymentVodacom response, String selectedIdentifierTypeValue) {
        this.request = request;
        this.response = response;
        this.selectedIdentifierTypeValue = selectedIdentifierTypeValue;
        // Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, request);
        arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, response);
        arguments.putString(ActivitiesWorkFlow.IDENTIFIER_TYPE_VALUE, selectedIdentifierTypeValue);
        setArguments(arguments);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d(TAG, "ServicePaymentsDoneFragment onCreate");

        // The host must be a Private2Activity, or this cast throws a ClassCastException.
        activity = (Private2Activity) super.getActivity();

        // A view kept from an earlier onCreateView is removed from its old parent before the field
        // is replaced by a fresh inflate.
        if (layout != null) {
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null)
                parent.removeView(layout);
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        layout = (LinearLayout) inflater.inflate(
                R.layout.service_payments_done_fragment_layout, container, false);

        ImageView checkImage = (ImageView) layout.findViewById(R.id.imageViewCheck);
        TextView checkText = (TextView) layout.findViewById(R.id.textViewCheck);


        // When ErrorHandler.showPendingMessages returns true for the step-3 tag, the status icon
        // and text stay as the layout sets them and both bottom actions are hidden.
        if(!ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP3_TAG, activity)){
            // The status is compared without regard to case. A status that matches none of the
            // three leaves the icon and text from the layout, but the bottom menu is still built.
            if (response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS) ) {
                checkImage.setImageResource(R.drawable.check);
                checkText.setText(getResources().getString(R.string.transfers_success));
            } else if (response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)) {
                checkImage.setImageResource(R.drawable.pending_symbol);
                checkText.setText(getResources().getString(R.string.transfers_pending));
            } else if (response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING_CAPTIVE)) {
                checkImage.setImageResource(R.drawable.pending_symbol);
                checkText.setText(getResources().getString(R.string.transfers_pending_captive));
            }
            formatBottomMenu(response);
        }else {
            hideBottomMenu();
        }
        // The step indicator and the confirmation fields are filled in both branches.
        formatTopMenu();
        formatConfirmationFields(request);

        Button confirmButton = (Button) layout.findViewById(R.id.buttonConfirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The confirm button does the same as the home item in onOptionsItemSelected: it
                // returns to the private area using the application context.
                ActivitiesWorkFlow.privateActivity(activity.getApplicationContext());

            }
        });

        return layout;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "ServicePaymentsDoneFragment onResume");
        super.onResume();

        // The title is set on every resume, so coming back to this fragment restores it.
        ActionBarTitle.setActionBarTitle(activity, getResources().getString(R.string.service_payments_title), null);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch ( item.getItemId() ) {
            case android.R.id.home:
                // After this navigation the item is still passed to super, whose result is
                // returned.
                ActivitiesWorkFlow.privateActivity(activity.getApplicationContext());
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the background of the first and second indicators and greys their text, then gives
     * the third one the rounded shape and white text to mark it as the current step.
     */
    private void formatTopMenu() {

        TextView first = (TextView) layout.findViewById(R.id.firstIndicator);
        first.setBackgroundDrawable(null);
        first.setTextColor(getResources().getColor(R.color.text_grey_dark));

        TextView second = (TextView) layout.findViewById(R.id.secondIndicator);
        second.setBackgroundDrawable(null);
        second.setTextColor(getResources().getColor(R.color.text_grey_dark));

        TextView third = (TextView) layout.findViewById(R.id.thirdIndicator);
        third.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        third.setTextColor(getResources().getColor(R.color.white));


    }

    /**
     * The parameter has the same name as the field it hides, and the only caller passes that
     * field.
     */
    private void formatConfirmationFields(RequestServicePaymentVodacom request) {

        //debitAccount
        TextView debitAccountValue = (TextView) layout.findViewById(R.id.textViewDebitAccountValue);
        debitAccountValue.setText(FormatterClass.formatNumberToGroupBy3(request.getAccount()));

        TextView entity = (TextView) layout.findViewById(R.id.textViewEntityValue);
        entity.setText(selectedIdentifierTypeValue);

        //reference
        TextView entityValue = (TextView) layout.findViewById(R.id.textViewReferenceValue);
        entityValue.setText(request.getReference());

        //transferValue
        TextView transferValue = (TextView) layout.findViewById(R.id.textViewTransferValueValue);
        // The amount string goes through BigDecimal, so a value that is not a number throws a
        // NumberFormatException here.
        transferValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(request.getAmount())));

        //transferCurrency
        TextView transferCurrency = (TextView) layout.findViewById(R.id.textViewTransferValueCurrency);
        transferCurrency.setText(request.getCurrency());

        //Labels
        TextView entityLabel = (TextView) layout.findViewById(R.id.textViewEntityLabel);
        // Despite its name, this is the reference label. Both labels are replaced so the shared
        // layout reads as identifier type and identifier for this payment.
        TextView entityValueLabel = (TextView) layout.findViewById(R.id.textViewReferenceLabel);
        entityLabel.setText(getString(R.string.identifier_type_label));
        entityValueLabel.setText(getString(R.string.identifier_label));

    }

    /**
     * Used instead of formatBottomMenu when pending messages were shown, so neither the history
     * action nor the proof action is offered.
     */
    private void hideBottomMenu(){
        //seeHistoric
        LinearLayout seeHistoricLayout = (LinearLayout) layout.findViewById(R.id.seeHistoricLayout);
        LinearLayout generateProofLayout = (LinearLayout) layout.findViewById(R.id.generateProofLayout);
        seeHistoricLayout.setVisibility(View.GONE);
        generateProofLayout.setVisibility(View.GONE);
    }

    /**
     * response is final because both anonymous click listeners capture it.
     */
    private void formatBottomMenu(final ResponseServicePaymentVodacom response) {

        //seeHistoric
        LinearLayout seeHistoricLayout = (LinearLayout) layout.findViewById(R.id.seeHistoricLayout);
        ImageView imageHistoric = (ImageView) seeHistoricLayout.findViewById(R.id.bottomMenuImage);
        imageHistoric.setImageResource(R.drawable.ic_details);
        TextView bottomMenuTextHistoric = (TextView) seeHistoricLayout.findViewById(R.id.bottomMenuText);
        bottomMenuTextHistoric.setText(getResources().getString(R.string.transfers_see_historic));
        seeHistoricLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Log.d(TAG, "bottomMenuTextHistoric clicked");
                // The operation date and log id both come from the payment response; see
                // getOperationDetail for how the log id is kept.
                getOperationDetail(response.getOperDate(), response.getLogId());
            }
        });

        //generateProof
        LinearLayout generateProofLayout = (LinearLayout) layout.findViewById(R.id.generateProofLayout);
        ImageView imageProof = (ImageView) generateProofLayout.findViewById(R.id.bottomMenuImage);
        imageProof.setImageResource(R.drawable.ic_pdf);

        TextView bottomMenuTextProof = (TextView) generateProofLayout.findViewById(R.id.bottomMenuText);
        //Only give proof of successful transaction
        if(!response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)){
            generateProofLayout.setVisibility(View.GONE);
        }
        bottomMenuTextProof.setText(getResources().getString(R.string.transfers_generate_proof));
        generateProofLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Log.d(TAG, "bottomMenuTextProof clicked");
                // The array passed to GetPdfSpiceRequest holds the log id first and the operation
                // date second.
                String[] operProofReq = new String[]{response.getLogId(), response.getOperDate()};
                getOperationProof(operProofReq);
            }
        });
    }

    private void getOperationProof(String[] request) {

        GetPdfSpiceRequest operationProofSpiceRequest = new GetPdfSpiceRequest<>(ResponseOperationProof.class, getParentFragmentManager(), request, "priv/operproof?", getContext());
        // With a null retry policy, RoboSpice does not retry a failed proof download.
        operationProofSpiceRequest.setRetryPolicy(null);

        spiceManager.execute(operationProofSpiceRequest, new OperationProofSpiceRequestListener());

    }

    /**
     * Success needs a non-null response with no type set. Otherwise the response, which may be
     * null, goes to ErrorHandler.handlePrivateError along with the activity.
     */
    public void onRequestOperationProofComplete(ResponseOperationProof responseProofOperation) {
        if (responseProofOperation != null && responseProofOperation.getType() == null) {
            PdfReader.openPdf(responseProofOperation.getFile(), getContext());
        } else {
            ErrorHandler.handlePrivateError(responseProofOperation, activity);
        }
    }

    private void getOperationDetail(String operDate, String logId) {

        this.logId = logId;

        RequestOperationDetail request = new RequestOperationDetail(operDate, logId);
        // The operation date and log id are posted to the detail endpoint. Unlike the proof
        // request, this one keeps its default retry policy.
        BasePostSpiceRequest operationDetailSpiceRequest = new BasePostSpiceRequest<>(ResponseOperationDetail.class, request, getParentFragmentManager(), "json/priv/cust/opdet");
        spiceManager.execute(operationDetailSpiceRequest, new OperationDetailRequestListener());

    }

    public void onRequestOperationDetailComplete(ResponseOperationDetail responseOperationDetail) {
        if (responseOperationDetail != null && responseOperationDetail.getType() == null) {

            // The detail is shown through show on the parent fragment manager with no tag, using
            // the log id kept in the field.
            OperationDetailsFragmentTablet operationDetailsFragment = new OperationDetailsFragmentTablet(responseOperationDetail, logId);
            operationDetailsFragment.show(getParentFragmentManager(), null);

        } else {
            ErrorHandler.handlePrivateError(responseOperationDetail, activity);
        }
    }

    /**
     * Runs before onCreateView, so request, response and selectedIdentifierTypeValue are set
     * before the view reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = (RequestServicePaymentVodacom) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
        response = (ResponseServicePaymentVodacom) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);
        selectedIdentifierTypeValue = getArguments().getString(ActivitiesWorkFlow.IDENTIFIER_TYPE_VALUE);

        // Started with the host activity. Each addListenerIfPending call, with a null cache key,
        // attaches a new listener to a proof or detail request of that type that is still pending,
        // for example after the fragment is recreated.
        spiceManager.start(getActivity());
        spiceManager.addListenerIfPending(ResponseOperationProof.class, null, new OperationProofSpiceRequestListener());
        spiceManager.addListenerIfPending(ResponseOperationDetail.class, null, new OperationDetailRequestListener());
    }

    @Override
    public void onDestroy() {
        // shouldStop is called only when the manager was started, so a fragment destroyed before
        // onCreate finished skips it.
        if (spiceManager.isStarted())
            spiceManager.shouldStop();
        super.onDestroy();
    }

    /**
     * Failures go to ErrorHandler with the fragment and the exception but no response. Progress
     * updates go to LoadingFragmentHandler. A success goes to onRequestOperationProofComplete,
     * which checks it again.
     */
    public final class OperationProofSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseOperationProof> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, VodacomServicePaymentsDoneFragmentTablet.this, spiceException);

        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, VodacomServicePaymentsDoneFragmentTablet.this);

        }

        @Override
        public void onRequestSuccess(ResponseOperationProof responseOperationProof) {
            onRequestOperationProofComplete(responseOperationProof);

        }

    }

    /**
     * Works like the proof listener: failure and progress are handled the same way, and a success
     * goes to onRequestOperationDetailComplete.
     */
    public final class OperationDetailRequestListener implements RequestProgressListener, RequestListener<ResponseOperationDetail> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, VodacomServicePaymentsDoneFragmentTablet.this, spiceException);

        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, VodacomServicePaymentsDoneFragmentTablet.this);

        }

        @Override
        public void onRequestSuccess(ResponseOperationDetail responseOperationDetail) {
            onRequestOperationDetailComplete(responseOperationDetail);

        }

    }

}
