/*
 * Shows the last step of a Vodacom service payment. onCreate reads the submitted request and two
 * confirmation responses from the launching Intent, sets a success or pending banner from the
 * status, fills the summary fields and decides which bottom actions appear. Both bottom actions
 * send RoboSpice requests through one SpiceManager, which is started in onCreate and stopped in
 * onDestroy: history fetches operation details and proof fetches a PDF. Each request reports to an
 * inner listener that forwards success to an on...Complete method, which either shows the result
 * or hands the response to ErrorHandler.
 */
package mz.co.bci.banking.Private.ServicePayments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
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
import mz.co.bci.banking.Private.Transfers.OperationDetailsFragmentTablet;
import mz.co.bci.banking.SessionActivity;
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

/**
 * Runs as an activity built on SessionActivity. The Done button, the back key and the home item
 * each call ActivitiesWorkFlow.privateActivity instead of going back to the earlier payment steps.
 */
public class VodacomServicePaymentsDoneFragment extends SessionActivity
{

    protected final String TAG = "SrvPayDoneFragment";
    /**
     * Bound to InMemorySpringAndroidSpiceService. It must be started before execute or
     * addListenerIfPending are called, which onCreate does first.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    /**
     * Read from the PAYMENT_CONFIRMATION_TAG extra. It is used only as the fallback source of
     * operation date and log id for the history action when the TRANSFER_CONFIRMATION_TAG extra is
     * absent.
     */
    private ResponseServicePaymentVodacom confirmationResponse;
    /**
     * Taken from the IDENTIFIER_TYPE_VALUE extra and shown as the entity value.
     */
    private String identifierTypeValue;
    /**
     * getOperationDetail sets this just before sending its request, and
     * onRequestOperationDetailComplete reads it, because the listener callback receives only the
     * response.
     */
    private String logId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "ServicePaymentsDoneFragment onCreate");

        if (getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // The manager is started first so the listeners below can be re-attached to any proof or
        // detail request still pending when the activity is created again.
        spiceManager.start(this);
        spiceManager.addListenerIfPending(ResponseOperationProof.class, null, new OperationProofSpiceRequestListener());
        spiceManager.addListenerIfPending(ResponseOperationDetail.class, null, new OperationDetailRequestListener());

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.service_payments_done_fragment_layout);

        RequestServicePaymentVodacom paymentRequest = (RequestServicePaymentVodacom) getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
        this.identifierTypeValue = getIntent().getStringExtra(ActivitiesWorkFlow.IDENTIFIER_TYPE_VALUE);
        confirmationResponse = (ResponseServicePaymentVodacom) getIntent().getSerializableExtra(ActivitiesWorkFlow.PAYMENT_CONFIRMATION_TAG);
        ImageView imageViewCheck = (ImageView)findViewById(R.id.imageViewCheck);
        TextView textViewCheck = (TextView)findViewById(R.id.textViewCheck);

        // The banner and bottom menu are configured only when showPendingMessages returns false.
        // Otherwise both bottom actions are hidden and the banner keeps its layout defaults.
        if(!ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP3_TAG, VodacomServicePaymentsDoneFragment.this))
        {
            // The banner and the proof action are driven by this extra, not by
            // confirmationResponse.
            ResponseServicePaymentVodacom paymentConfirmation = (ResponseServicePaymentVodacom) getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);

            if (paymentConfirmation != null)
            {
                // Statuses are compared case-insensitively. A status matching none of the three
                // constants leaves the image and text as the layout set them.
                if (paymentConfirmation.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS))
                {
                    imageViewCheck.setImageResource(R.drawable.check);
                    textViewCheck.setText(getResources().getString(R.string.transfers_success));
                }
                else if (paymentConfirmation.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING))
                {
                    imageViewCheck.setImageResource(R.drawable.pending_symbol);
                    textViewCheck.setText(getResources().getString(R.string.transfers_pending));

                }
                else if (paymentConfirmation.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING_CAPTIVE))
                {
                    imageViewCheck.setImageResource(R.drawable.pending_symbol);
                    textViewCheck.setText(getResources().getString(R.string.transfers_pending_captive));
                }

                // Any status other than success hides both bottom actions. For example,
                // PENDING_CAPTIVE shows its banner with no history or proof link.
                if (!paymentConfirmation.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS))
                {
                    hideBottomMenu();
                }
            }
            else
            {
                // With no confirmation extra the screen shows pending but keeps the bottom menu,
                // and its history action then takes date and log id from confirmationResponse.
                imageViewCheck.setImageResource(R.drawable.pending_symbol);
                textViewCheck.setText(getResources().getString(R.string.transfers_pending));
            }

            // This also runs when the status already hid the menu. It only attaches content and
            // listeners and never sets the layouts visible again, so hidden actions stay hidden.
            formatBottomMenu(paymentConfirmation);
        }
        else
        {
            hideBottomMenu();
        }


        formatTopMenu();

        // Runs on both branches and requires the TRANSFER_REQUEST_TAG extra, since it reads
        // account, reference, amount and currency from it.
        formatConfirmationFields(paymentRequest);

        (findViewById(R.id.buttonConfirm)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Returns to the private area main view, the same as the back key and the home
                // item.
                ActivitiesWorkFlow.privateActivity(getApplicationContext());
            }
        });

    }

    /**
     * The title and action bar items are set here so they are restored each time the screen comes
     * back to the front.
     */
    @Override
    public void onResume()
    {
        Log.d(TAG, "ServicePaymentsDoneFragment onResume");

        super.onResume();
        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.service_payments_title), null);

        showActionBarItens(R.drawable.bci_logo_selector, null, false);

    }

    /**
     * The home item starts the private area but still falls through to super, and super's result
     * is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                ActivitiesWorkFlow.privateActivity(getApplicationContext());
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the third step indicator as current. The first two lose their background and turn dark
     * grey, and the third gets the rounded shape with white text.
     */
    private void formatTopMenu()
    {
        TextView firstIndicator = (TextView)findViewById(R.id.firstIndicator);
        firstIndicator.setBackgroundDrawable(null);
        firstIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));

        TextView secondIndicator = (TextView)findViewById(R.id.secondIndicator);
        secondIndicator.setBackgroundDrawable(null);
        secondIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));

        TextView thirdIndicator = (TextView)findViewById(R.id.thirdIndicator);
        thirdIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        thirdIndicator.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Fills the summary from the submitted request. The account is grouped in threes by
     * FormatterClass, the amount is converted to BigDecimal before display formatting, and the
     * currency is shown as given. Both labels are set in code, replacing whatever the layout
     * holds.
     */
    private void formatConfirmationFields(RequestServicePaymentVodacom paymentRequest)
    {
        TextView debitAccountValue = (TextView) findViewById(R.id.textViewDebitAccountValue);
        debitAccountValue.setText(FormatterClass.formatNumberToGroupBy3(paymentRequest.getAccount()));

        TextView entityValue = (TextView) findViewById(R.id.textViewEntityValue);
        entityValue.setText(identifierTypeValue);

        TextView referenceValue = (TextView) findViewById(R.id.textViewReferenceValue);
        referenceValue.setText(paymentRequest.getReference());

        TextView transferValueValue = (TextView)findViewById(R.id.textViewTransferValueValue);
        transferValueValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(paymentRequest.getAmount())));

        TextView transferValueCurrency = (TextView)findViewById(R.id.textViewTransferValueCurrency);
        transferValueCurrency.setText(paymentRequest.getCurrency());

        TextView textViewEntityLabel = (TextView) findViewById(R.id.textViewEntityLabel);
        TextView textViewReferenceLabel = (TextView) findViewById(R.id.textViewReferenceLabel);

        textViewEntityLabel.setText(getString(R.string.identifier_type_label));
        textViewReferenceLabel.setText(getString(R.string.identifier_label));
    }

    /**
     * GONE is used so the hidden actions take no space in the layout.
     */
    private void hideBottomMenu()
    {
        ((LinearLayout)findViewById(R.id.seeHistoricLayout)).setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.generateProofLayout)).setVisibility(View.GONE);
    }

    /**
     * The history action is always wired, using the argument or else confirmationResponse. The
     * proof action is hidden when there is no confirmation or its status equals STATUS_PENDING
     * exactly, a case-sensitive check unlike those in onCreate. It gets its text and listener only
     * when a confirmation exists.
     */
    private void formatBottomMenu(final ResponseServicePaymentVodacom paymentConfirmation)
    {
        LinearLayout seeHistoric = (LinearLayout)findViewById(R.id.seeHistoricLayout);
        // Each bottom layout holds its own bottomMenuImage and bottomMenuText, so they are looked
        // up inside that layout rather than across the whole activity.
        ImageView bottomMenuImageHistoric = (ImageView)seeHistoric.findViewById(R.id.bottomMenuImage);
        bottomMenuImageHistoric.setImageResource(R.drawable.ic_details);
        TextView bottomMenuTextHistoric = (TextView)seeHistoric.findViewById(R.id.bottomMenuText);
        bottomMenuTextHistoric.setText(getResources().getString(R.string.transfers_see_historic));

        seeHistoric.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.d(TAG, "bottomMenuTextHistoric clicked");
                // The final parameter captured here may be null, so the listener picks the source
                // each time it is clicked.
                if (paymentConfirmation != null)
                    getOperationDetail(paymentConfirmation.getOperDate(), paymentConfirmation.getLogId());
                else
                    getOperationDetail(confirmationResponse.getOperDate(), confirmationResponse.getLogId());
            }
        });


        LinearLayout generateProof = (LinearLayout)findViewById(R.id.generateProofLayout);
        ImageView bottomMenuImageProof = (ImageView)generateProof.findViewById(R.id.bottomMenuImage);
        bottomMenuImageProof.setImageResource(R.drawable.ic_pdf);
        TextView bottomMenuTextProof = (TextView)generateProof.findViewById(R.id.bottomMenuText);

        if (paymentConfirmation == null || paymentConfirmation.getStatus().equals(ActivitiesWorkFlow.STATUS_PENDING))
            generateProof.setVisibility(View.GONE);

        if (paymentConfirmation != null)
        {
            bottomMenuTextProof.setText(getResources().getString(R.string.transfers_generate_proof));
            generateProof.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d(TAG, "bottomMenuTextProof clicked");
                    // Proof keys are the operation logId and the operation date from the
                    // confirmation.
                    getOperationProof(new String[]{paymentConfirmation.getLogId(), paymentConfirmation.getOperDate()});
                }
            });
        }
    }

    /**
     * Requests the proof PDF for the given keys from the priv/operproof? path. The result goes to
     * a new OperationProofSpiceRequestListener.
     */
    private void getOperationProof(String[] keys)
    {
        GetPdfSpiceRequest pdfRequest = new GetPdfSpiceRequest<>(ResponseOperationProof.class, this.getSupportFragmentManager(),
                keys, "priv/operproof?", this.getApplicationContext());

        // Clearing the retry policy means RoboSpice makes a single attempt, and any failure goes
        // straight to onRequestFailure.
        pdfRequest.setRetryPolicy(null);
        spiceManager.execute(pdfRequest, new VodacomServicePaymentsDoneFragment.OperationProofSpiceRequestListener());

    }


    /**
     * A response whose type is null counts as success, and its file is opened with PdfReader. A
     * null response or one with a type set goes to handlePrivateError.
     */
    public void onRequestOperationProofComplete(ResponseOperationProof responseOperationProof)
    {
        if (responseOperationProof != null && responseOperationProof.getType() == null)
            PdfReader.openPdf(responseOperationProof.getFile(), this);
        else
            ErrorHandler.handlePrivateError(responseOperationProof, this);
    }


    /**
     * Posts a RequestOperationDetail built from date and log id to json/priv/cust/opdet.
     */
    private void getOperationDetail(String operDate, String logId)
    {
        this.logId = logId;
        RequestOperationDetail operDetailRequest = new RequestOperationDetail(operDate, logId);

        BasePostSpiceRequest op = new BasePostSpiceRequest<>(
                ResponseOperationDetail.class, operDetailRequest, this.getSupportFragmentManager(), "json/priv/cust/opdet");

        spiceManager.execute(op, new VodacomServicePaymentsDoneFragment.OperationDetailRequestListener());
    }


    /**
     * Uses the same success rule as the proof result: a non-null response with a null type.
     */
    public void onRequestOperationDetailComplete(ResponseOperationDetail responseOperationDetail)
    {
        if (responseOperationDetail != null && responseOperationDetail.getType() == null)
        {
            // Tablets show the detail as a dialog over this screen. Phones start
            // OperationHistoricDetailsFragment with the response and the stored logId as extras.
            if (getResources().getBoolean(R.bool.isTablet))
            {
                OperationDetailsFragmentTablet operationDetailDialog;
                operationDetailDialog = new OperationDetailsFragmentTablet(responseOperationDetail, logId);
                operationDetailDialog.show(getSupportFragmentManager(), null);
            }
            else
            {
                Intent operationHistoricDetailActivity = new Intent(this, OperationHistoricDetailsFragment.class);
                operationHistoricDetailActivity.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_DETAILS_TAG, responseOperationDetail);
                operationHistoricDetailActivity.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_LOG_ID_TAG, logId);

                startActivity(operationHistoricDetailActivity);
            }
        }
        else
            ErrorHandler.handlePrivateError(responseOperationDetail, this);
    }

    /**
     * The back key is consumed and leads to the private area, and every other key is left to
     * super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result=false;
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:// returns to private area main view
            {
                ActivitiesWorkFlow.privateActivity(getApplicationContext());
                result = true;
                break;
            }
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Also re-attached in onCreate to pending proof requests. A failure passes a null response
     * along with the exception, and progress updates drive LoadingFragmentHandler.
     */
    public final class OperationProofSpiceRequestListener implements RequestProgressListener,
            RequestListener<ResponseOperationProof>
    {
        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            ErrorHandler.handlePrivateError(null, VodacomServicePaymentsDoneFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress)
        {
            LoadingFragmentHandler.handleProgress(progress, VodacomServicePaymentsDoneFragment.this);
        }

        @Override
        public void onRequestSuccess(ResponseOperationProof responseOperationProof)
        {
            onRequestOperationProofComplete(responseOperationProof);
        }
    }

    /**
     * Follows the same pattern as the proof listener, and its success leads to
     * onRequestOperationDetailComplete.
     */
    public final class OperationDetailRequestListener implements RequestProgressListener,
            RequestListener<ResponseOperationDetail>
    {
        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            ErrorHandler.handlePrivateError(null, VodacomServicePaymentsDoneFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress)
        {
            LoadingFragmentHandler.handleProgress(progress, VodacomServicePaymentsDoneFragment.this);
        }

        @Override
        public void onRequestSuccess(ResponseOperationDetail responseOperationDetail)
        {
            onRequestOperationDetailComplete(responseOperationDetail);
        }
    }

    /**
     * shouldStop is called only when the manager was started, and before super.onDestroy.
     */
    @Override
    public void onDestroy()
    {
        if(spiceManager.isStarted())
            spiceManager.shouldStop();

        super.onDestroy();
    }
}
