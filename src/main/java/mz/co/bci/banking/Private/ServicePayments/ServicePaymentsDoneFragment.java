/*
 * Shows the last step of a service payment and offers follow-up actions. onCreate reads the
 * payment request and its execution response from the Intent extras, sets the status icon and
 * text, and fills the summary fields. When the payment succeeded it also wires two bottom actions.
 * One posts an operation-detail request and the other fetches a PDF proof, both through the shared
 * SpiceManager. Each request's listener routes failures to ErrorHandler and successes to the
 * matching completion method, which opens the PDF or shows the details. The manager is started in
 * onCreate before any request can run and is stopped in onDestroy.
 */
package mz.co.bci.banking.Private.ServicePayments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import mz.co.bci.banking.Private.Transfers.OperationDetailsFragmentTablet;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.RequestObjects.RequestOperationDetail;
import mz.co.bci.jsonparser.RequestObjects.RequestServicePayment;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationProof;
import mz.co.bci.jsonparser.Responseobjs.ResponseServicePaymentExecution;
import mz.co.bci.jsonparser.communication.TransactionCode;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;

public class ServicePaymentsDoneFragment extends SessionActivity {

    /**
     * Created in the constructor but only usable after start(this) in onCreate, because starting
     * needs a Context; every request in this class goes through it.
     */
    private SpiceManager spiceManager;
    /**
     * The payment request taken from the Intent; it must be present, since
     * formatConfirmationFields dereferences it on every path.
     */
    private RequestServicePayment request;

    /**
     * Written by getOperationDetail just before the request runs and read by
     * onRequestOperationDetailComplete, which has no other way to get the id.
     */
    private String logId;


    protected final String TAG = "SrvPayDoneFragment";

    public ServicePaymentsDoneFragment() {
        super();
        spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "ServicePaymentsDoneFragment onCreate");
        // Tablet layouts are forced into landscape before the content view is inflated.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Starting must come before addListenerIfPending below and before any execute call, or the
        // manager cannot run or track requests.
        spiceManager.start(this);
        // reattach listeners to requests still pending from a previous instance
        this.spiceManager.addListenerIfPending(ResponseOperationProof.class, null, new OperationProofSpiceRequestListener());
        this.spiceManager.addListenerIfPending(ResponseOperationDetail.class, null, new OperationDetailRequestListener());

        setContentView(R.layout.service_payments_done_fragment_layout);

        request = (RequestServicePayment) getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);

        ImageView imageCheck = (ImageView) findViewById(R.id.imageViewCheck);
        TextView textCheck = (TextView) findViewById(R.id.textViewCheck);

        // When ErrorHandler reports it handled pending messages for the step-3 tag, no response is
        // read, no favorite component is set up and both bottom actions are hidden; the summary
        // fields below are still filled from the request.
        if (!ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP3_TAG, this)) {
            ResponseServicePaymentExecution response = (ResponseServicePaymentExecution) getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);

            // Statuses are compared ignoring case; a status matching none of the three branches
            // leaves the image and text as the layout defines them.
            if (response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)) {
                imageCheck.setImageResource(R.drawable.check);
                textCheck.setText(getResources().getString(R.string.transfers_success));
            } else if (response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)) {
                imageCheck.setImageResource(R.drawable.pending_symbol);
                textCheck.setText(getResources().getString(R.string.transfers_pending));
            } else if (response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING_CAPTIVE)) {
                imageCheck.setImageResource(R.drawable.pending_symbol);
                textCheck.setText(getResources().getString(R.string.transfers_pending_captive));
            }

            // Any non-success status, including both pending kinds, hides the two actions.
            // formatBottomMenu only ever sets GONE and never restores visibility, so this hiding
            // stays in effect.
            if (!response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)) {
                hideBottomMenu();
            }

            initFavoriteComponent(request, TransactionCode.SERVICE_PAYMENT);

            // The click listeners set up here capture this response, so a later click uses its
            // operation date and log id.
            formatBottomMenu(response);
        } else {
            hideBottomMenu();
        }

        formatTopMenu();

        // Runs on both branches, so it relies only on the request and never on the response.
        formatConfirmationFields(request);

        Button confirmButton = (Button) findViewById(R.id.buttonConfirm);
        // Confirming leaves this screen for the private area, the same destination used by the
        // home button and the back key.
        confirmButton.setOnClickListener(view -> ActivitiesWorkFlow.privateActivity(getApplicationContext()));
    }

    @Override
    public void onResume() {
        Log.d(TAG, "ServicePaymentsDoneFragment onResume");
        super.onResume();

        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.service_payments_title), null);

        showActionBarItens(R.drawable.bci_logo_selector, null, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Navigates to the private area and then still lets the superclass handle the item,
            // because the switch breaks instead of returning.
            case android.R.id.home:
                ActivitiesWorkFlow.privateActivity(getApplicationContext());
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the background of the first two step indicators and greys their text, then gives the
     * third a rounded background with white text, marking it as the current step.
     */
    private void formatTopMenu() {
        TextView firstIndicator = (TextView) findViewById(R.id.firstIndicator);
        firstIndicator.setBackgroundDrawable(null);
        firstIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));

        TextView secondIndicator = (TextView) findViewById(R.id.secondIndicator);
        secondIndicator.setBackgroundDrawable(null);
        secondIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));

        TextView thirdIndicator = (TextView) findViewById(R.id.thirdIndicator);
        thirdIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        thirdIndicator.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * The debit account and reference pass through formatNumberToGroupBy3, while the entity and
     * currency are shown as they are. The amount string is parsed into a BigDecimal first, so
     * "1500.5" becomes the value 1500.5 before formatting; a string that is not a number throws
     * NumberFormatException.
     */
    private void formatConfirmationFields(RequestServicePayment requestServicePayment) {
        TextView accountValue = (TextView) findViewById(R.id.textViewDebitAccountValue);
        accountValue.setText(FormatterClass.formatNumberToGroupBy3(requestServicePayment.getDebAcc()));

        TextView entityValue = (TextView) findViewById(R.id.textViewEntityValue);
        entityValue.setText(requestServicePayment.getEnt());

        TextView referenceValue = (TextView) findViewById(R.id.textViewReferenceValue);
        referenceValue.setText(FormatterClass.formatNumberToGroupBy3(requestServicePayment.getRef()));

        TextView amountValue = (TextView) findViewById(R.id.textViewTransferValueValue);
        amountValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(requestServicePayment.getAmount())));

        TextView currency = (TextView) findViewById(R.id.textViewTransferValueCurrency);
        currency.setText(requestServicePayment.getCur());
    }

    private void hideBottomMenu() {
        LinearLayout bottomMenu1 = (LinearLayout) findViewById(R.id.seeHistoricLayout);
        LinearLayout bottomMenu2 = (LinearLayout) findViewById(R.id.generateProofLayout);

        bottomMenu1.setVisibility(View.GONE);
        bottomMenu2.setVisibility(View.GONE);
    }

    /**
     * Both layouts contain children with the same ids, bottomMenuImage and bottomMenuText, so each
     * child is looked up inside its own layout, and the bottomMenu variable is reused for the
     * second one.
     */
    private void formatBottomMenu(ResponseServicePaymentExecution response) {
        LinearLayout bottomMenu;
        bottomMenu = (LinearLayout) findViewById(R.id.seeHistoricLayout);
        ImageView imageHistoric = (ImageView) bottomMenu.findViewById(R.id.bottomMenuImage);
        imageHistoric.setImageResource(R.drawable.ic_details);
        TextView bottomMenuTextHistoric = (TextView) bottomMenu.findViewById(R.id.bottomMenuText);
        bottomMenuTextHistoric.setText(getResources().getString(R.string.transfers_see_historic));
        bottomMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "bottomMenuTextHistoric clicked");
                getOperationDetail(response.getOperDate(), response.getLogId());
            }
        });

        bottomMenu = (LinearLayout) findViewById(R.id.generateProofLayout);
        ImageView imageProof = (ImageView) bottomMenu.findViewById(R.id.bottomMenuImage);
        imageProof.setImageResource(R.drawable.ic_pdf);
        TextView bottomMenuTextProof = (TextView) bottomMenu.findViewById(R.id.bottomMenuText);

        // An exact, case-sensitive match, unlike the equalsIgnoreCase checks in onCreate; only
        // STATUS_PENDING hides the proof action here.
        if (Objects.equals(response.getStatus(), ActivitiesWorkFlow.STATUS_PENDING)) {
            bottomMenu.setVisibility(View.GONE);
        }

        bottomMenuTextProof.setText(getResources().getString(R.string.transfers_generate_proof));
        bottomMenu.setOnClickListener(v -> {
            Log.d(TAG, "bottomMenuTextProof clicked");
            // The proof request takes the log id first and the date second, the reverse of the
            // argument order passed to getOperationDetail.
            getOperationProof(new String[]{response.getLogId(), response.getOperDate()});
        });
    }


    private void getOperationProof(String[] requestParams) {
        // Builds a GET for a PDF against the "priv/operproof?" endpoint with the two parameters.
        // The null retry policy is passed on to the request object as is.
        GetPdfSpiceRequest<ResponseOperationProof> request = new GetPdfSpiceRequest<>(ResponseOperationProof.class, getSupportFragmentManager(), requestParams, "priv/operproof?", getApplicationContext());
        request.setRetryPolicy(null);
        spiceManager.execute(request, new OperationProofSpiceRequestListener());
    }

    /**
     * A null result or one with a non-null type is treated as an error; otherwise the returned
     * file is opened with PdfReader.
     */
    public void onRequestOperationProofComplete(ResponseOperationProof result) {
        if (result == null || result.getType() != null) {
            ErrorHandler.handlePrivateError(result, this);
        } else {
            PdfReader.openPdf(result.getFile(), this);
        }
    }


    private void getOperationDetail(String operDate, String logId) {
        // Saved before executing so the completion handler can pass the same id on to the details
        // screen.
        this.logId = logId;

        RequestOperationDetail request = new RequestOperationDetail(operDate, logId);

        // Posts a RequestOperationDetail holding the date and log id as the body to
        // "json/priv/cust/opdet".
        BasePostSpiceRequest<ResponseOperationDetail> postRequest = new BasePostSpiceRequest<>(ResponseOperationDetail.class, request, getSupportFragmentManager(), "json/priv/cust/opdet");

        spiceManager.execute(postRequest, new OperationDetailRequestListener());
    }

    public void onRequestOperationDetailComplete(ResponseOperationDetail result) {
        if (result == null || result.getType() != null) {
            ErrorHandler.handlePrivateError(result, this);
        } else {
            // Tablets show the details as a dialog over this screen; phones start a separate
            // activity that gets the result and the log id as extras.
            if (getResources().getBoolean(R.bool.isTablet)) {
                OperationDetailsFragmentTablet details = new OperationDetailsFragmentTablet(result, logId);
                details.show(getSupportFragmentManager(), null);
            } else {
                Intent intent = new Intent(this, OperationHistoricDetailsFragment.class);
                intent.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_DETAILS_TAG, result);
                intent.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_LOG_ID_TAG, logId);
                startActivity(intent);
            }
        }
    }

    /**
     * Sends failures to ErrorHandler with a null result plus the exception, sends progress updates
     * to the loading indicator, and sends successes to onRequestOperationProofComplete. A fresh
     * instance is also registered in onCreate for a proof request still pending, so such a
     * response reaches the same handler.
     */
    public final class OperationProofSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseOperationProof> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, ServicePaymentsDoneFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, ServicePaymentsDoneFragment.this);
        }

        @Override
        public void onRequestSuccess(ResponseOperationProof result) {
            onRequestOperationProofComplete(result);
        }
    }

    /**
     * Same routing as the proof listener, but for operation-detail responses, which end in
     * onRequestOperationDetailComplete.
     */
    public final class OperationDetailRequestListener implements RequestProgressListener, RequestListener<ResponseOperationDetail> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, ServicePaymentsDoneFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, ServicePaymentsDoneFragment.this);
        }

        @Override
        public void onRequestSuccess(ResponseOperationDetail result) {
            onRequestOperationDetailComplete(result);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {

        // The back key is consumed and always leads to the private area, so it never returns to
        // the earlier payment steps.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            ActivitiesWorkFlow.privateActivity(getApplicationContext());
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // shouldStop is called only on a manager that was started, which is done before the
        // superclass tears the activity down.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }
}
