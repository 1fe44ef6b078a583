/*
 * Shows the closing screen of a savings account mobilization. It reads the request, the response,
 * the currency and two account names from the launching intent, marks the outcome as success or
 * pending, and fills in the summary fields. If ErrorHandler shows pending messages for the
 * transfer step instead, the response is dropped and the history and proof buttons are hidden. The
 * two bottom buttons send an operation-detail request or a PDF proof request through a
 * SpiceManager that is started in onCreate and stopped in onDestroy. Each request's listener
 * passes its result to a handler that either opens the detail screen or the PDF, or hands the
 * response to ErrorHandler.
 */
package mz.co.bci.banking.Private.SavingAccountsOperations;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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
import mz.co.bci.jsonparser.RequestObjects.RequestOperationDetail;
import mz.co.bci.jsonparser.RequestObjects.RequestSavingsAccountMobilization;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationProof;
import mz.co.bci.jsonparser.Responseobjs.ResponseSavingsAccountMobilization;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;

/**
 * Built as a SessionActivity, so it owns its layout, its intent and its key handling, and it
 * launches other activities directly.
 */
public class SavingAccountsOperationsMobilizationDoneFragment extends SessionActivity {

    /**
     * Log tag for the lifecycle and click messages below.
     */
    protected final String						TAG							    = "SavMobDoneFrag";

    private ResponseSavingsAccountMobilization	response;

    /**
     * Intent extra keys the launching screen has to use. The request and response are read as
     * Serializable extras and the other three as strings.
     */
    public static String				        REQUEST_EXECUTE		        	= "request_simulate";
    public static String				        RESPONSE_EXECUTE		        = "response_simulate";
    public static String				        DEB_ACCOUNT_CUR		        	= "deb_account_cur";
    public static String				        DEB_ACCOUNT_NAME		    	= "deb_account_name";
    public static String				        SAVINGS_ACCOUNT_NAME		    = "savings_account_name";

    private String    						savingsAccountName;
    private String    						debAccountName;
    private String    						currency;
    /**
     * Log id of the operation whose details were last requested. getOperationDetail sets it, it is
     * saved with the instance state, and it is passed on to the detail screen.
     */
    private String								logId;
    /**
     * The service connection is tied to this activity: start in onCreate, and stop in onDestroy
     * only if it was started.
     */
    private SpiceManager						spiceManager				= new SpiceManager(InMemorySpringAndroidSpiceService.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is non-null only when the activity is recreated. Restoring logId here lets a
        // detail response that arrives after recreation still send the right id.
        if (savedInstanceState != null) {
            logId = savedInstanceState.getString("log_id");
        }
        Log.d(TAG, "SavingMobilizationDoneFragment onCreate");

        // Must run before the listener attachments and before any execute call, because both use
        // the started manager.
        spiceManager.start(SavingAccountsOperationsMobilizationDoneFragment.this);

        // Attaches fresh listeners to proof or detail requests that may still be pending from a
        // previous instance, so their results reach this instance.
        spiceManager.addListenerIfPending(ResponseOperationProof.class, null, new OperationProofSpiceRequestListener());

        spiceManager.addListenerIfPending(ResponseOperationDetail.class, null, new OperationDetailRequestListener());

        setContentView(R.layout.saving_accounts_opr_mobilization_done_fragment_layout);

        // Read whatever the branch below decides, because formatConfirmationFields dereferences
        // it, so this extra is required.
        RequestSavingsAccountMobilization request = (RequestSavingsAccountMobilization) getIntent().getSerializableExtra(REQUEST_EXECUTE);

        ImageView imageViewCheck = (ImageView) findViewById(R.id.imageViewCheck);

        TextView textViewCheck = (TextView) findViewById(R.id.textViewCheck);

        // When pending messages for the transfer step were shown, the response extra is ignored
        // and the screen shows only the request data.
        if (!ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP3_TAG, this)) {

            response = (ResponseSavingsAccountMobilization) getIntent().getSerializableExtra(RESPONSE_EXECUTE);

            currency = getIntent().getStringExtra(DEB_ACCOUNT_CUR);

            debAccountName = getIntent().getStringExtra(DEB_ACCOUNT_NAME);

            savingsAccountName = getIntent().getStringExtra(SAVINGS_ACCOUNT_NAME);

            // If the status is neither success nor pending, the layout's default image and text
            // stay in place. Both checks ignore case.
            if (response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)) {
                imageViewCheck.setImageResource(R.drawable.check);
                textViewCheck.setText(getResources().getString(R.string.transfers_success));
            } else if (response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)) {
                imageViewCheck.setImageResource(R.drawable.pending_symbol);
                textViewCheck.setText(getResources().getString(R.string.transfers_pending));
            }
            formatBottomMenu(response);
        } else {
            // Left null on purpose, so that formatConfirmationFields shows an empty operation
            // number.
            response = null;

            hideBottomMenu();
        }

        // Runs on both paths, so the step indicator is correct even when the bottom menu is
        // hidden.
        formatTopMenu();

        formatConfirmationFields(request, response);

        // Confirm leaves this flow and goes back to the private area, the same as the back key.
        Button buttonConfirm = (Button) findViewById(R.id.buttonConfirm);

        buttonConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivitiesWorkFlow.privateActivity(getApplicationContext());
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps logId across recreation. onCreate reads it back under the same key.
        outState.putString("log_id", logId);
    }

    @Override
    public void onResume() {

        Log.d(TAG, "SavingMobilizationDoneFragment onResume");

        super.onResume();
        // Set in onResume rather than onCreate, so the toolbar title is applied again each time
        // the activity comes back to the front.
        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.saving_account_opr_title),getResources().getString(R.string.saving_account_opr_menu_mobilization));

        showActionBarItens(R.drawable.bci_logo_selector, null, false);
    }

    /**
     * Clears the background on the first two step indicators and gives the third the rounded
     * shape, so the last of the three steps is shown as current.
     */
    private void formatTopMenu() {

        TextView firstIndicator = (TextView) this.findViewById(R.id.firstIndicator);
        firstIndicator.setBackgroundDrawable(null);
        firstIndicator.setTextColor(getResources().getColor(R.color.white));

        TextView secondIndicator = (TextView) this.findViewById(R.id.secondIndicator);
        secondIndicator.setBackgroundDrawable(null);
        secondIndicator.setTextColor(getResources().getColor(R.color.white));

        TextView thirdIndicator = (TextView) this.findViewById(R.id.thirdIndicator);
        thirdIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        thirdIndicator.setTextColor(getResources().getColor(R.color.white));

    }

    /**
     * Fills the summary from the request and the intent strings. The account numbers are grouped
     * by FormatterClass, and the amount is parsed into a BigDecimal before formatting. The
     * response is used only for the operation number and may be null.
     */
    private void formatConfirmationFields(RequestSavingsAccountMobilization request, ResponseSavingsAccountMobilization response){

        TextView savingsAccountValue = (TextView) this.findViewById(R.id.savingsAccountValue);
        savingsAccountValue.setText(savingsAccountName + " - "+FormatterClass.formatNumberToGroupBy3(request.getSavAcc()));

        TextView accountNameValueTv =  (TextView) this.findViewById(R.id.accountNameValueTv);
        accountNameValueTv.setText(debAccountName + " - " + FormatterClass.formatNumberToGroupBy3(request.getCredAcc()));

        TextView amountValueTv =  (TextView) this.findViewById(R.id.amountValueTv);
        amountValueTv.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(request.getAmount())));

        TextView amountCurrencyValueTv =  (TextView) this.findViewById(R.id.amountCurrencyValueTv);
        amountCurrencyValueTv.setText(currency);

        TextView startDateValueTv =  (TextView) this.findViewById(R.id.startDateValueTv);
        // A request without a value date is shown with today's date instead of an empty field.
        startDateValueTv.setText(request.getValueDate()==null?FormatterClass.getCurrentDateFormattedToDisplay():FormatterClass.formatDateToDisplay(request.getValueDate()));

        TextView operationNumberValueTv =  (TextView) this.findViewById(R.id.operationNumberValueTv);
        // response is null when pending messages were shown instead
        operationNumberValueTv.setText(response == null ? null : response.getLogId());

    }
    /**
     * Used when no response is available, because both buttons need the response's log id.
     */
    private void hideBottomMenu(){
        LinearLayout historicLayout = (LinearLayout) this.findViewById(R.id.seeHistoricLayout);
        LinearLayout proofLayout = (LinearLayout) this.findViewById(R.id.generateProofLayout);

        historicLayout.setVisibility(View.GONE);
        proofLayout.setVisibility(View.GONE);
    }

    /**
     * Sets up the history and proof buttons. Both click listeners capture the final response
     * parameter, so they keep working even though the field could change later.
     */
    private void formatBottomMenu(final ResponseSavingsAccountMobilization response) {

        LinearLayout historicLayout = (LinearLayout) this.findViewById(R.id.seeHistoricLayout);
        ImageView historicImage = (ImageView) historicLayout.findViewById(R.id.bottomMenuImage);
        historicImage.setImageResource(R.drawable.ic_details);
        TextView historicText = (TextView) historicLayout.findViewById(R.id.bottomMenuText);
        historicText.setText(getResources().getString(R.string.transfers_see_historic));
        historicLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "bottomMenuTextHistoric clicked");

                // Today's date is sent as the operation date together with the response's log id,
                // which assumes the operation was made today.
                getOperationDetail(FormatterClass.getCurrentDateFormattedToDisplay(), response.getLogId());
            }
        });

        LinearLayout proofLayout = (LinearLayout) this.findViewById(R.id.generateProofLayout);

        // A pending operation gets no proof button, but the layout below is still filled in and
        // its click listener still set.
        if (response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)) {
            proofLayout.setVisibility(View.GONE);
        }

        ImageView proofImage = (ImageView) proofLayout.findViewById(R.id.bottomMenuImage);
        proofImage.setImageResource(R.drawable.ic_pdf);
        TextView proofText = (TextView) proofLayout.findViewById(R.id.bottomMenuText);
        proofText.setText(getResources().getString(R.string.transfers_generate_proof));

        proofLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "bottomMenuTextProof clicked");

                // The proof parameters are ordered log id first and then date, which is the
                // reverse of the detail call's argument order.
                getOperationProof(new String[]{response.getLogId(),FormatterClass.getCurrentDateFormattedToDisplay()});
            }
        });


    }

    /**
     * Sends the proof request to the operproof path with the given parameters. With a null retry
     * policy, a failure reaches onRequestFailure without any retries.
     */
    private void getOperationProof(String[] params) {

        GetPdfSpiceRequest<ResponseOperationProof> operationProofRequest = new GetPdfSpiceRequest<ResponseOperationProof>(
                ResponseOperationProof.class, getSupportFragmentManager(), params, "priv/operproof?", SavingAccountsOperationsMobilizationDoneFragment.this.getApplicationContext());

        operationProofRequest.setRetryPolicy(null);

        spiceManager.execute(operationProofRequest, new OperationProofSpiceRequestListener());
    }

    /**
     * A non-null result with a null type counts as success, and its bytes are opened as a PDF. A
     * null result or one with a type set is passed to ErrorHandler.
     */
    public void onRequestOperationProofComplete(ResponseOperationProof result) {

        if (result != null && result.getType() == null) {
            byte[] proof = result.getFile();

            PdfReader.openPdf(proof, this);

        } else {
            ErrorHandler.handlePrivateError(result, this);
        }
    }

    /**
     * Connects the proof request to this activity. Progress drives the shared loading handler, and
     * success and failure go to the completion handler or to ErrorHandler.
     */
    private final class OperationProofSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseOperationProof> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, SavingAccountsOperationsMobilizationDoneFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {

            LoadingFragmentHandler.handleProgress(progress, SavingAccountsOperationsMobilizationDoneFragment.this);
        }

        @Override
        public void onRequestSuccess(ResponseOperationProof result) {

            onRequestOperationProofComplete(result);

        }
    }

    /**
     * Stores the log id before sending, so the completion handler can pass it to the detail
     * screen. This POST goes to the customer operation-detail path.
     */
    private void getOperationDetail(String operationDate, String operationLogId) {

        logId = operationLogId;

        RequestOperationDetail operationDetailRequest = new RequestOperationDetail(
                operationDate, logId);

        BasePostSpiceRequest<ResponseOperationDetail> operationDetailRequestSpiced = new BasePostSpiceRequest<ResponseOperationDetail>(
                ResponseOperationDetail.class, operationDetailRequest,
                getSupportFragmentManager(), "json/priv/cust/opdet");

        spiceManager.execute(operationDetailRequestSpiced, new OperationDetailRequestListener());
    }

    /**
     * Success is judged by the same rule as the proof (non-null result, null type). On success the
     * detail response and the stored logId are forwarded to OperationHistoricDetailsFragment.
     */
    public void onRequestOperationDetailComplete(ResponseOperationDetail result) {

        if (result != null && result.getType() == null) {

            Intent intent = new Intent(SavingAccountsOperationsMobilizationDoneFragment.this, OperationHistoricDetailsFragment.class);
            intent.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_DETAILS_TAG, result);
            intent.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_LOG_ID_TAG, logId);
            startActivity(intent);


        } else {
            ErrorHandler.handlePrivateError(result, SavingAccountsOperationsMobilizationDoneFragment.this);
        }

    }

    /**
     * Same wiring as the proof listener, but for the operation detail request.
     */
    private final class OperationDetailRequestListener implements RequestProgressListener, RequestListener<ResponseOperationDetail> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, SavingAccountsOperationsMobilizationDoneFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {

            LoadingFragmentHandler.handleProgress(progress, SavingAccountsOperationsMobilizationDoneFragment.this);
        }

        @Override
        public void onRequestSuccess(ResponseOperationDetail result) {

            onRequestOperationDetailComplete(result);

        }
    }

    /**
     * Back is consumed and sends the user to the private area, so the earlier steps of the flow
     * cannot be reached again with back. Every other key uses the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            ActivitiesWorkFlow.privateActivity(getApplicationContext());

            return true;

        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Stops the manager only if it was started, then lets the superclass finish tearing down.
     */
    @Override
    public void onDestroy() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

}
