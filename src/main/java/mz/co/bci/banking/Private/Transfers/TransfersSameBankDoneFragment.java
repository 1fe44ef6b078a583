/*
 * Shows the result screen of a same-bank transfer, built from the submitted transfer request and
 * the execution response that arrive as intent extras. onCreate sets the status icon and text,
 * fills the detail fields and sets up a bottom menu with history and proof buttons. Those buttons
 * send RoboSpice requests through one SpiceManager, started in onCreate and stopped in onDestroy.
 * The two listener classes pass results to completion methods, which either open a PDF proof or
 * start the operation-details screen, or hand errors to ErrorHandler. The confirm button, the home
 * item and the back key all return to the private area through ActivitiesWorkFlow.
 */
package mz.co.bci.banking.Private.Transfers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.math.BigDecimal;

import mz.co.bci.R;
import mz.co.bci.banking.Private.OperationsHistoric.OperationHistoricDetailsFragment;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.RequestObjects.RequestInternalTransfer;
import mz.co.bci.jsonparser.RequestObjects.RequestOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseInternalTransferExecution;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationProof;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.DateUtils;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;

import org.apache.commons.lang3.StringUtils;

/**
 * Runs as an activity: it extends SessionActivity and uses setContentView, getIntent and
 * startActivity directly.
 */
public class TransfersSameBankDoneFragment extends SessionActivity {

    /**
     * One manager serves both the proof and the detail requests; it lives from onCreate until
     * onDestroy.
     */
    private SpiceManager spiceManager = new SpiceManager(
            InMemorySpringAndroidSpiceService.class);
    protected final String TAG = "TransSBkDoneFragment";

    /**
     * Kept as a field because the status branches in onCreate, hideBottomMenu and formatBottomMenu
     * all change its visibility; it is assigned before any of them runs.
     */
    private LinearLayout generateProofLayout;

    /**
     * Written by getOperationDetail and read when the detail response arrives, so it holds the id
     * of the most recent detail request.
     */
    private String logId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "TransfersSameBankDoneFragment onCreate");

        // The manager is started before listeners are attached, so the addListenerIfPending calls
        // can reach the service for pending proof and detail requests.
        spiceManager.start(this);
        spiceManager.addListenerIfPending(ResponseOperationProof.class,
                null, new OperationProofSpiceRequestListener());
        spiceManager.addListenerIfPending(ResponseOperationDetail.class,
                null, new OperationDetailRequestListener());

        setContentView(R.layout.transfers_same_bank_done_fragment_layout);

        // Read without a null check, and formatConfirmationFields dereferences it, so a missing
        // extra throws NullPointerException.
        RequestInternalTransfer requestInternalTransfer = (RequestInternalTransfer) getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);

        ImageView imageViewCheck = (ImageView)findViewById(R.id.imageViewCheck);
        TextView textViewCheck = (TextView)findViewById(R.id.textViewCheck);
        generateProofLayout = (LinearLayout)findViewById(R.id.generateProofLayout);

        ResponseInternalTransferExecution responseInternalTransferExecution = null;

        // When pending step-3 messages are shown, the execution response is never read and stays
        // null; the bottom menu is hidden, and formatConfirmationFields later hides the response
        // block.
        if(ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP3_TAG, this)){
            hideBottomMenu();
        }
        else {

            responseInternalTransferExecution = (ResponseInternalTransferExecution) getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);

            if(responseInternalTransferExecution!=null){
                // Statuses are compared ignoring case; a status that matches no branch keeps the
                // layout's default icon and text.
                if (responseInternalTransferExecution.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)){
                    imageViewCheck.setImageResource(R.drawable.check);
                    textViewCheck.setText(getResources().getString(R.string.transfers_success));
                }
                else if (responseInternalTransferExecution.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING) || responseInternalTransferExecution.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING_CAPTIVE)){
                    imageViewCheck.setImageResource(R.drawable.pending_symbol);
                    textViewCheck.setText(getResources().getString(R.string.transfers_pending));
                    generateProofLayout.setVisibility(View.GONE);
                }
                else if (responseInternalTransferExecution.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_NEED_AUTHORIZATION)){
                    generateProofLayout.setVisibility(View.GONE);
                }

                // formatBottomMenu never makes the proof button visible again, so a GONE set by
                // the status branches above stays in effect.
                formatBottomMenu(requestInternalTransfer,responseInternalTransferExecution);
            }else
                hideBottomMenu();
        }

        formatTopMenu();

        // The response may be null here, either after pending messages or when the extra is
        // absent.
        formatConfirmationFields(requestInternalTransfer,responseInternalTransferExecution);

        // Confirming only navigates back to the private area; no request is sent.
        final Button btnConfirm = (Button) findViewById(R.id.buttonConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivitiesWorkFlow.privateActivity(getApplicationContext());
            }
        });

        // After the screen is built, every entry in the "transferTypeContext" preferences is
        // removed; apply writes the change in the background.
        SharedPreferences prefs = getSharedPreferences("transferTypeContext", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "TransfersSameBankDoneFragment onResume");
        super.onResume();
        // Set in onResume rather than onCreate, so the title and action bar items are restored
        // each time the screen returns to the foreground.
        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.transfers_common_title), getResources().getString(R.string.transfers_same_bank));
        showActionBarItens(R.drawable.bci_logo_selector, null, false);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home starts the private area, and the call still falls through to the superclass, whose
        // result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivitiesWorkFlow.privateActivity(getApplicationContext());
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the backgrounds of the first two step indicators and gives the third a rounded shape,
     * marking the last step as current.
     */
    private void formatTopMenu(){
        TextView firstIndicator = (TextView)findViewById(R.id.firstIndicator);
        firstIndicator.setBackgroundDrawable(null);
        TextView secondIndicator = (TextView)findViewById(R.id.secondIndicator);
        secondIndicator.setBackgroundDrawable(null);
        TextView thirdIndicator = (TextView)findViewById(R.id.thirdIndicator);
        thirdIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
    }

    /**
     * Fills the summary from the request; only the account holder and operation number come from
     * the response, and their block is hidden when the response is null.
     */
    private void formatConfirmationFields(RequestInternalTransfer requestInternalTransfer, ResponseInternalTransferExecution responseInternalTransferExecution){

        TextView textViewAccountHolderValue = (TextView)findViewById(R.id.textViewAccountHolderValue);
        TextView textViewOperationNumberValue = (TextView)findViewById(R.id.textViewOperationNumberValue);
        if(responseInternalTransferExecution!=null){
            textViewAccountHolderValue.setText(responseInternalTransferExecution.getAccHolder1());
            textViewOperationNumberValue.setText(responseInternalTransferExecution.getTrfNum());
        }else{
            LinearLayout linearLayoutForResponse = (LinearLayout)findViewById(R.id.linearLayoutForResponse);
            linearLayoutForResponse.setVisibility(View.GONE);
        }

        TextView  textViewDebitAccountValue = (TextView)findViewById(R.id.textViewDebitAccountValue);
        // The debit account is shown through formatNumberToGroupBy3.
        textViewDebitAccountValue.setText(FormatterClass.formatNumberToGroupBy3(requestInternalTransfer.getDebAcc()));

        TextView  textViewCreditAccountValue = (TextView)findViewById(R.id.textViewCreditAccountValue);
        // An empty credit account falls back to the NIB, so transfers keyed by NIB still show a
        // destination; a null account would throw.
        if(!(requestInternalTransfer.getCreAcc().isEmpty()))
            textViewCreditAccountValue.setText(FormatterClass.formatNumberToGroupBy3(requestInternalTransfer.getCreAcc()));
        else
            textViewCreditAccountValue.setText(FormatterClass.formatNumberToGroupBy3(requestInternalTransfer.getNib()));

        TextView  textViewTransferValueValue = (TextView)findViewById(R.id.textViewTransferValueValue);
        // The amount string is parsed into a BigDecimal, so a non-numeric value throws
        // NumberFormatException.
        textViewTransferValueValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(requestInternalTransfer.getAmount())));

        TextView  textViewTransferValueCurrency = (TextView)findViewById(R.id.textViewTransferValueCurrency);
        textViewTransferValueCurrency.setText(requestInternalTransfer.getCur());

        TextView  textViewDebitDescriptionValue = (TextView)findViewById(R.id.textViewDebitDescriptionValue);
        textViewDebitDescriptionValue.setText(requestInternalTransfer.getDesc());

        TextView  textViewCreditDescriptionValue = (TextView)findViewById(R.id.textViewCreditDescriptionValue);
        textViewCreditDescriptionValue.setText(requestInternalTransfer.getCreDesc());

        // get controls within the layout
        TextView textViewTrfType = (TextView)findViewById(R.id.textViewTrfTypeValue);
        TextView textViewTrfTypeFrequencyValue = (TextView)findViewById(R.id.textViewTrfTypeFrequencyValue);
        TextView textViewTrfDueDateValue = (TextView)findViewById(R.id.textViewTrfDueDateValue);

        TextView textViewTrfTypeFreqLabel = (TextView)findViewById(R.id.textViewTrfTypeFrequencyLabel);
        TextView textViewTrfDueDateLabel = (TextView)findViewById(R.id.textViewTrfDueDateLabel);


        // set values
        String trfType;

        // Periodic is the default, and only type "E" in any case counts as eventual; for example
        // "e" hides the due date and frequency rows, while "P" keeps them.
        trfType = getString(R.string.periodic_text);
        if (requestInternalTransfer.getTrfType().equalsIgnoreCase("E")) {
            trfType = getString(R.string.eventual_text);

            // hide other values
            textViewTrfDueDateValue.setVisibility(View.GONE);
            textViewTrfTypeFrequencyValue.setVisibility(View.GONE);
            textViewTrfTypeFreqLabel.setVisibility(View.GONE);
            textViewTrfDueDateLabel.setVisibility(View.GONE);
        } else {
            // The due date and frequency are filled only when present; otherwise those views keep
            // their layout text.
            if (requestInternalTransfer.getTrfDueDate() != null) {
                textViewTrfDueDateValue.setText(FormatterClass.formatDateToDisplay(requestInternalTransfer.getTrfDueDate()));
            }
            if (requestInternalTransfer.getTrfPeriodType() != null) {
                DateUtils DU = new DateUtils();
                textViewTrfTypeFrequencyValue.setText(DU.processTrfPeriodType(requestInternalTransfer.getTrfPeriodType()));
            }

        }

        textViewTrfType.setText(trfType);

        String trfDate;

        // Without a transfer date, today's formatted date is shown instead.
        if (requestInternalTransfer.getTrfDate() == null) {
            trfDate = FormatterClass.getCurrentDateFormattedToDisplay();
        }
        else {
            trfDate = FormatterClass.formatDateToDisplay(requestInternalTransfer.getTrfDate());
        }

        TextView textViewTransferDateValue = (TextView)findViewById(R.id.textViewTransferDateValue);
        textViewTransferDateValue.setText(trfDate);

        TextView textViewNotificationEmailValue = (TextView)findViewById(R.id.textViewNotificationEmailValue);
        textViewNotificationEmailValue.setText(requestInternalTransfer.getEmail());
    }


    /**
     * Used when there is no execution response, because both buttons read fields from that
     * response.
     */
    private void hideBottomMenu() {
        LinearLayout seeHistoricLayout = (LinearLayout) findViewById(R.id.seeHistoricLayout);
        seeHistoricLayout.setVisibility(View.GONE);

        generateProofLayout.setVisibility(View.GONE);
    }

    /**
     * The response is final because both click listeners capture it; it must not be null.
     */
    private void formatBottomMenu(RequestInternalTransfer requestInternalTransfer, final ResponseInternalTransferExecution response) {

        LinearLayout seeHistoricLayout = (LinearLayout) findViewById(R.id.seeHistoricLayout);

        ImageView imageView = (ImageView) seeHistoricLayout.findViewById(R.id.bottomMenuImage);
        imageView.setImageResource(R.drawable.ic_statements);

        TextView textView = (TextView) seeHistoricLayout.findViewById(R.id.bottomMenuText);
        textView.setText(getResources().getString(R.string.transfers_see_historic));

        seeHistoricLayout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Log.d(TAG, "bottomMenuTextHistoric clicked");
                // The detail lookup is keyed by the response's operation date and log id.
                getOperationDetail(response.getOperDate(), response.getLogId());
            }

        });

        TextView textViewForProof = (TextView) generateProofLayout.findViewById(R.id.bottomMenuText);
        textViewForProof.setText(getResources().getString(R.string.transfers_generate_proof));
        generateProofLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "bottomMenuTextProof clicked");
                // Parameters are passed to the PDF request as log id first, then operation date.
                String [] parameters=new String[2];
                parameters[0]=response.getLogId();
                parameters[1] = response.getOperDate();
                getOperationProof(parameters);
            }
        });

        // Unlike the status checks in onCreate, this one is case-sensitive, although it only
        // repeats the hide for the pending status.
        if (response.getStatus().equals(ActivitiesWorkFlow.STATUS_PENDING)) {
            generateProofLayout.setVisibility(View.GONE);
        }

        LinearLayout justificationLayout = (LinearLayout)findViewById(R.id.justificationLayout);
        // The justification block is shown only when the text has a non-whitespace character;
        // otherwise it is hidden.
        if(requestInternalTransfer.getJustification()!=null && StringUtils.isNotBlank(requestInternalTransfer.getJustification())){
            justificationLayout.setVisibility(View.VISIBLE);
            TextView justificationDescriptionValue = (TextView)findViewById(R.id.justificationDescriptionValue);
            justificationDescriptionValue.setText(requestInternalTransfer.getJustification());
        }else{
            justificationLayout.setVisibility(View.GONE);
        }

    }

    private void getOperationProof(String [] parameters) {

        // Builds a PDF request to "priv/operproof?" with the log id and date; progress is shown
        // through the support fragment manager.
        GetPdfSpiceRequest request = new GetPdfSpiceRequest<ResponseOperationProof>(
                ResponseOperationProof.class,
                getSupportFragmentManager(),
                parameters,
                "priv/operproof?",
                getApplicationContext()
        );
        // With a null retry policy, RoboSpice does not retry a failed proof request.
        request.setRetryPolicy(null);

        spiceManager.execute(request, new OperationProofSpiceRequestListener());
    }

    /**
     * A response counts as a success only when it is non-null and its type is null; a null
     * response or any set type goes to ErrorHandler.
     */
    public void onRequestOperationProofComplete(final ResponseOperationProof responseOperationProof) {
        if(responseOperationProof!=null && responseOperationProof.getType()==null){
            PdfReader.openPdf(responseOperationProof.getFile(),this);
        }else{
            ErrorHandler.handlePrivateError(responseOperationProof, TransfersSameBankDoneFragment.this);
        }
    }

    private void getOperationDetail(String operdate, String logId) {
        // Stored before the request is sent, so the completion method can forward the id that was
        // asked for.
        this.logId = logId;
        RequestOperationDetail operationDetail = new RequestOperationDetail(operdate, logId);

        // Posts the date and log id as a RequestOperationDetail to "json/priv/cust/opdet".
        BasePostSpiceRequest request = new BasePostSpiceRequest<ResponseOperationDetail>(
                ResponseOperationDetail.class,
                operationDetail,
                getSupportFragmentManager(),
                "json/priv/cust/opdet"
        );

        spiceManager.execute(request, new OperationDetailRequestListener());
    }


    public void onRequestOperationDetailComplete(final ResponseOperationDetail responseOperationDetail) {
        // The same success rule as the proof: non-null with a null type.
        if(responseOperationDetail!=null && responseOperationDetail.getType()==null){
            // Opens the details screen with the detail response and the stored logId as extras.
            Intent operationHistoricDetails = new Intent(this, OperationHistoricDetailsFragment.class);
            operationHistoricDetails.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_DETAILS_TAG, responseOperationDetail);
            operationHistoricDetails.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_LOG_ID_TAG, logId);
            this.startActivity(operationHistoricDetails);
        }else{
            ErrorHandler.handlePrivateError(responseOperationDetail, TransfersSameBankDoneFragment.this);
        }
    }



    /**
     * Network failures go to ErrorHandler with a null response and the exception, progress updates
     * drive the loading display, and successes go to onRequestOperationDetailComplete.
     */
    private final class OperationDetailRequestListener implements RequestProgressListener,
            RequestListener<ResponseOperationDetail> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null,
                    TransfersSameBankDoneFragment.this, spiceException);

        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, TransfersSameBankDoneFragment.this);
        }

        @Override
        public void onRequestSuccess(ResponseOperationDetail responseOperationDetail) {
            onRequestOperationDetailComplete(responseOperationDetail);
        }
    }

    /**
     * Handles the proof request the same way as the detail listener, but sends successes to
     * onRequestOperationProofComplete.
     */
    private final class OperationProofSpiceRequestListener implements RequestProgressListener,
            RequestListener<ResponseOperationProof> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null,
                    TransfersSameBankDoneFragment.this, spiceException);

        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, TransfersSameBankDoneFragment.this);
        }

        @Override
        public void onRequestSuccess(ResponseOperationProof responseOperationProof) {

            onRequestOperationProofComplete(responseOperationProof);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            // Back is consumed by returning true, and the app goes to the private area instead of
            // the previous screen.
            case KeyEvent.KEYCODE_BACK:
                ActivitiesWorkFlow.privateActivity(getApplicationContext());
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // shouldStop is called only on a started manager, then the superclass finishes the
        // teardown.
        if(spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

}
