/*
 * Shows the outcome of a card account payment as a full screen. onCreate reads the account name,
 * number, amount, currency and the payment execution result from the launching intent, then fills
 * the status header, step indicators, body and bottom menu. Unless pending messages are shown
 * instead, the bottom menu offers two server calls through one SpiceManager that lives from
 * onCreate to onDestroy. One is a POST for the operation's details, which opens the historic
 * details screen; the other downloads the PDF proof, which PdfReader opens. Each request reports
 * to an inner listener that forwards success to an onRequest...Complete method and failure to
 * ErrorHandler, and the confirm button, home item and back key all return to the private area.
 */
package mz.co.bci.banking.Private.CardOperations;

import android.content.Intent;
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
import java.util.Objects;

import mz.co.bci.R;
import mz.co.bci.banking.Private.OperationsHistoric.OperationHistoricDetailsFragment;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.RequestObjects.RequestOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseCardAccountPaymentExecution;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationProof;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;

/**
 * Runs as an activity, since it extends SessionActivity, and keeps no payment state beyond logId;
 * everything it shows comes from the launching intent.
 */
public class CardAccountPaymentDoneFragment extends SessionActivity {

    protected String tag = "CAccPaymentDoneFragment";
    /**
     * Started in onCreate and stopped in onDestroy, so requests can only be executed between those
     * two calls.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    /**
     * Log id sent with the details result to the historic details screen. It is set from the
     * payment in onCreate and set again in getOperationDetail, so it matches the most recent
     * details request.
     */
    private String logId;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "CardAccountPaymentDoneFragment onCreate");
        // The manager must be started before listeners are added or requests are run.
        spiceManager.start(this);
        // Re-attaches the handlers to a proof or details request of that result type that is still
        // running, so a response that arrives after the activity is recreated still reaches this
        // screen.
        spiceManager.addListenerIfPending(ResponseOperationProof.class, null, new OperationProofSpiceRequestListener());
        spiceManager.addListenerIfPending(ResponseOperationDetail.class, null, new OperationDetailRequestListener());
        setContentView(R.layout.card_account_payments_done_fragment_layout);
        String cardAccountName = getIntent().getStringExtra(ActivitiesWorkFlow.CARD_ACCOUNT_NAME_TAG);
        String cardAccountNumber = getIntent().getStringExtra(ActivitiesWorkFlow.CARD_ACCOUNT_NUMBER_TAG);
        String cardAccountAmount = getIntent().getStringExtra(ActivitiesWorkFlow.CARD_ACCOUNT_AMOUNT_TAG);
        String cardAccountCurrency = getIntent().getStringExtra(ActivitiesWorkFlow.CARD_ACCOUNT_CURRENCY_TAG);
        ResponseCardAccountPaymentExecution cardAccountPayment = null;

        ImageView imageViewCheck = (ImageView) findViewById(R.id.imageViewCheck);
        TextView textViewCheck = (TextView) findViewById(R.id.textViewCheck);
        // When ErrorHandler shows pending messages for the transfer step 3 tag, the payment extra
        // is never read. cardAccountPayment stays null, so formatBody hides the response section,
        // logId keeps its null value and the bottom menu is hidden.
        if (ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP3_TAG, this)) {
            hideBottomMenu();
        }
        else {
            // Objects.requireNonNull makes a missing payment extra fail at once with a
            // NullPointerException. A status that is neither success nor pending (compared
            // ignoring case) leaves the layout's default icon and text.
            cardAccountPayment = (ResponseCardAccountPaymentExecution) getIntent().getSerializableExtra(ActivitiesWorkFlow.CARD_ACCOUNT_DETAILS_TAG);
            if (Objects.requireNonNull(cardAccountPayment).getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)) {
                imageViewCheck.setImageResource(R.drawable.check);
                textViewCheck.setText(getResources().getString(R.string.transfers_success));
            } else if (Objects.requireNonNull(cardAccountPayment).getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)) {
                imageViewCheck.setImageResource(R.drawable.pending_symbol);
                textViewCheck.setText(getResources().getString(R.string.transfers_pending));
            }
            formatBottomMenu(cardAccountPayment);
            logId = cardAccountPayment.getLogId();
        }
        formatTopMenu();
        // Runs on both paths; with a null payment only the account name, number, amount and
        // currency are filled.
        formatBody(cardAccountPayment, cardAccountName, cardAccountNumber, cardAccountAmount, cardAccountCurrency);

        Button buttonConfirm = (Button)findViewById(R.id.buttonConfirm);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm, like the home item and the back key, leaves for the private area.
                ActivitiesWorkFlow.privateActivity(getApplicationContext());
            }
        });
    }

    @Override
    public void onResume() {
        Log.d(tag, "CardAccountPaymentDoneFragment onResume");
        super.onResume();
        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.card_operations_title),
                getResources().getString(R.string.card_operations_menu_payment));
        showActionBarItens(R.drawable.bci_logo_selector, null, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes to the private area, yet the item is still passed to the superclass and its
        // result returned.
        if(item.getItemId() == android.R.id.home){
            ActivitiesWorkFlow.privateActivity(getApplicationContext());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the result body. The amount must be a decimal string such as "1250.50", because new
     * BigDecimal throws NumberFormatException for null or any other text, which would abort
     * onCreate.
     */
    private void formatBody(ResponseCardAccountPaymentExecution cardAccountPayment, String cardAccountName, String cardAccountNumber, String cardAccountAmount, String cardAccountCurrency) {
        TextView textViewOperationNumber = (TextView) findViewById(R.id.textViewOperationNumberValue);
        if(cardAccountPayment != null)
            textViewOperationNumber.setText(cardAccountPayment.getLogId());
        else{
            LinearLayout linearLayoutForResponse = (LinearLayout) findViewById(R.id.linearLayoutForResponse);
            linearLayoutForResponse.setVisibility(View.GONE);
        }

        TextView textViewCardAccountName = (TextView) findViewById(R.id.textViewCardAccountNameValue);
        TextView textViewCardAccountNumber = (TextView) findViewById(R.id.textViewCardAccountNumberValue);
        TextView textViewPaymentAmount = (TextView) findViewById(R.id.textViewPaymentAmountValue);
        TextView textViewPaymentAmountCurrency = (TextView) findViewById(R.id.textViewPaymentAmountCurrency);
        textViewCardAccountName.setText(cardAccountName);
        textViewCardAccountNumber.setText(FormatterClass.formatNumberToGroupBy3(cardAccountNumber));
        BigDecimal amount = new BigDecimal(cardAccountAmount);
        textViewPaymentAmount.setText(FormatterClass.formatNumberToDisplay(amount));
        textViewPaymentAmountCurrency.setText(cardAccountCurrency);
    }

    /**
     * Marks the last of the three step indicators as the current one. The first two lose their
     * background and the third gets the rounded shape; all three use white text.
     */
    private void formatTopMenu() {
        TextView firstIndicator = (TextView) findViewById(R.id.firstIndicator);
        firstIndicator.setBackgroundDrawable(null);
        firstIndicator.setTextColor(getResources().getColor(R.color.white));
        TextView secondIndicator = (TextView) findViewById(R.id.secondIndicator);
        secondIndicator.setBackgroundDrawable(null);
        secondIndicator.setTextColor(getResources().getColor(R.color.white));
        TextView thirdIndicator = (TextView) findViewById(R.id.thirdIndicator);
        thirdIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        thirdIndicator.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Hides both bottom options when pending messages replace the result.
     */
    private void hideBottomMenu() {
        LinearLayout seeHistoric = (LinearLayout) findViewById(R.id.seeHistoricLayout);
        LinearLayout generateProof = (LinearLayout) findViewById(R.id.generateProofLayout);
        seeHistoric.setVisibility(View.GONE);
        generateProof.setVisibility(View.GONE);
    }

    /**
     * Sets up the two bottom options and needs a non-null payment. Both click listeners capture
     * this payment, so a click uses the log id and operation date it had when the screen was
     * built.
     */
    private void formatBottomMenu(final ResponseCardAccountPaymentExecution cardAccountPayment) {
        LinearLayout seeHistoric = (LinearLayout) findViewById(R.id.seeHistoricLayout);
        ImageView imageOptSeeHistoric = (ImageView) seeHistoric.findViewById(R.id.bottomMenuImage);
        imageOptSeeHistoric.setImageResource(R.drawable.ic_details);
        TextView textOptSeeHistoric = (TextView) seeHistoric.findViewById(R.id.bottomMenuText);
        textOptSeeHistoric.setText(getResources().getString(R.string.transfers_see_historic));

        seeHistoric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(tag, "bottomMenuTextHistoric clicked");
                getOperationDetail(cardAccountPayment.getOperDate(), cardAccountPayment.getLogId());
            }
        });

        LinearLayout generateProof = (LinearLayout) findViewById(R.id.generateProofLayout);
        // This check ignores case, like the status checks in onCreate: a STATUS_PENDING status
        // hides the proof option. A hidden option is still given its icon, text and
        // listener below.
        if (cardAccountPayment.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)) {
            generateProof.setVisibility(View.GONE);
        }
        ImageView imageOptGenerateProof = (ImageView) generateProof.findViewById(R.id.bottomMenuImage);
        imageOptGenerateProof.setImageResource(R.drawable.ic_pdf_32);
        TextView textOptGenerateProof = (TextView) generateProof.findViewById(R.id.bottomMenuText);
        textOptGenerateProof.setText(getResources().getString(R.string.transfers_generate_proof));

        generateProof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(tag, "bottomMenuTextProof clicked");
                // Proof parameters are the log id first, then the operation date, the reverse of
                // the details request's argument order.
                String[] pdfParameters = {cardAccountPayment.getLogId(), cardAccountPayment.getOperDate()};
                getOperationProof(pdfParameters);

            }
        });
    }

    /**
     * Fetches the proof PDF for the given parameters from the relative url. setRetryPolicy(null)
     * makes RoboSpice skip retries, so a single failure goes straight to onRequestFailure.
     */
    private void getOperationProof(String[] pdfParameters) {
        String url = "priv/operproof?";
        GetPdfSpiceRequest<ResponseOperationProof> request = new GetPdfSpiceRequest<ResponseOperationProof>(ResponseOperationProof.class, getSupportFragmentManager(), pdfParameters, url, getApplicationContext());
        request.setRetryPolicy(null);
        spiceManager.execute(request, new CardAccountPaymentDoneFragment.OperationProofSpiceRequestListener());
    }


    /**
     * Called by the proof listener. A non-null result with no type counts as success, and its
     * bytes are opened by PdfReader. A null result, or one that carries a type, goes to
     * ErrorHandler as an error response.
     */
    public void onRequestOperationProofComplete(ResponseOperationProof result) {

        if(result != null && result.getType() == null) {

            byte[] file = result.getFile();
            PdfReader.openPdf(file, this);

        }else{
            ErrorHandler.handlePrivateError(result, this);
        }
    }

    /**
     * Posts a RequestOperationDetail built from the date and log id to json/priv/cust/opdet. logId
     * is stored first because the success handler reads it from the field, not from the response.
     */
    private void getOperationDetail(String date, String logId) {
        this.logId = logId;
        Class clazz = ResponseOperationDetail.class;
        RequestOperationDetail request = new RequestOperationDetail(date, logId);
        BasePostSpiceRequest<ResponseOperationDetail> operationDetail = new BasePostSpiceRequest<ResponseOperationDetail>(clazz, request, getSupportFragmentManager(), "json/priv/cust/opdet");
        spiceManager.execute(operationDetail, new CardAccountPaymentDoneFragment.OperationDetailRequestListener());
    }

    /**
     * On success, opens OperationHistoricDetailsFragment as a new activity with the response and
     * the stored logId as extras. Any other result takes the same error path as the proof.
     */
    public void onRequestOperationDetailComplete(ResponseOperationDetail result) {
        if(result != null && result.getType() == null) {
            Intent intent = new Intent(this, OperationHistoricDetailsFragment.class);
            intent.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_DETAILS_TAG, result);
            intent.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_LOG_ID_TAG, logId);
            startActivity(intent);
        }else{
            ErrorHandler.handlePrivateError(result, this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, because true is returned, so the default back navigation never
        // runs and the private area opens instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivitiesWorkFlow.privateActivity(getApplicationContext());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // shouldStop is called only on a started manager, and the superclass is destroyed last.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * Forwards a details result to onRequestOperationDetailComplete. A request failure reaches
     * ErrorHandler with a null result and the exception, and progress updates drive the loading
     * indicator through LoadingFragmentHandler.
     */
    private final class OperationDetailRequestListener implements RequestProgressListener, RequestListener<ResponseOperationDetail> {

        @Override
        public void onRequestSuccess(ResponseOperationDetail result) {
            onRequestOperationDetailComplete(result);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, CardAccountPaymentDoneFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress,CardAccountPaymentDoneFragment.this);
        }
    }

    /**
     * Routes the PDF proof request the same way, to onRequestOperationProofComplete, ErrorHandler
     * or LoadingFragmentHandler.
     */
    private final class OperationProofSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseOperationProof> {

        @Override
        public void onRequestSuccess(ResponseOperationProof result) {
            onRequestOperationProofComplete(result);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, CardAccountPaymentDoneFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress,CardAccountPaymentDoneFragment.this);
        }
    }
}
