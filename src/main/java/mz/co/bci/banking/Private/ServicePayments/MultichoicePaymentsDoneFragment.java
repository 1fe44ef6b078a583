/*
 * An activity showing the final step of a multichoice TV service payment. It reads from its
 * launching Intent the payment request, the account, the payment response, the entity list and an
 * optional TV Cabo lookup. It shows a status icon and text for the response status and fills the
 * confirmation fields, resolving service, package and period descriptions from the dealer list. A
 * bottom menu can fetch the operation detail or a PDF proof through a SpiceManager that is started
 * in onCreate and stopped in onDestroy. The back key, the home item and the finish button all lead
 * to ActivitiesWorkFlow.privateActivity.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import mz.co.bci.R;
import mz.co.bci.banking.Private.OperationsHistoric.OperationHistoricDetailsFragment;
import mz.co.bci.banking.Private.Transfers.OperationDetailsFragmentTablet;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Objects.CurrentAccountDetail;
import mz.co.bci.jsonparser.Objects.Package;
import mz.co.bci.jsonparser.Objects.Period;
import mz.co.bci.jsonparser.Objects.Service;
import mz.co.bci.jsonparser.RequestObjects.RequestMultichoicePayment;
import mz.co.bci.jsonparser.RequestObjects.RequestOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseMultichoiceEntityList;
import mz.co.bci.jsonparser.Responseobjs.ResponseMultichoicePayment;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationProof;
import mz.co.bci.jsonparser.Responseobjs.ResponseTVCaboLookup;
import mz.co.bci.jsonparser.communication.TransactionCode;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;

public class MultichoicePaymentsDoneFragment extends SessionActivity {

    protected final String TAG = "MultChPayDFrag";
    /**
     * Bound to InMemorySpringAndroidSpiceService; requests can only be executed between start in
     * onCreate and shouldStop in onDestroy.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    /**
     * Index into the entity list's dealer list; it is 0 when the Intent carries no dealer position
     * extra.
     */
    private int dealerPosition;
    private RequestMultichoicePayment requestTransfer;
    private CurrentAccountDetail currentAccountDetail;
    private ResponseMultichoicePayment responseTransfer;
    /**
     * These four values are set only by getDealerValues and keep their defaults (null or 0) when
     * no matching service, package or period is found.
     */
    private String serviceDesc;
    private String packageDesc;
    private String periodDesc;
    private double amount;
    private String amountCurrency;
    private ResponseMultichoiceEntityList responseEntities;
    private ResponseTVCaboLookup responseTVCaboLookup;
    private String cardNumber;
    /**
     * Set by getOperationDetail so the completion callback, which receives only the response, can
     * pass the log id on to the detail screen.
     */
    private String logId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "MultichoicePaymentsDoneFragment onCreate");
        // Tablets are locked to landscape before the layout is inflated.
        if (getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The manager must be started before listeners are added or requests executed; the two
        // calls after it attach fresh listeners to any pending proof or detail request, so results
        // from a request already in flight still reach this instance.
        spiceManager.start(this);
        spiceManager.addListenerIfPending(ResponseOperationProof.class, null, new OperationProofSpiceRequestListener());
        spiceManager.addListenerIfPending(ResponseOperationDetail.class, null, new OperationDetailRequestListener());
        setContentView(R.layout.multichoice_payments_done_fragment_layout);
        cardNumber = getIntent().getStringExtra(ActivitiesWorkFlow.CARD_NUMBER_TAG);
        dealerPosition = getIntent().getIntExtra(ActivitiesWorkFlow.DEALER_POS_TAG, 0);
        // responseTransfer and requestTransfer are read without null checks below, so the Intent
        // must carry both, along with the account details.
        requestTransfer = (RequestMultichoicePayment) getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
        currentAccountDetail = (CurrentAccountDetail) getIntent().getSerializableExtra(ActivitiesWorkFlow.ACCOUNT_DETAILS_TAG);
        responseTransfer = (ResponseMultichoicePayment) getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);
        responseEntities = (ResponseMultichoiceEntityList) getIntent().getSerializableExtra(ActivitiesWorkFlow.ENTITY_LIST_TAG);
        ImageView checkImage = findViewById(R.id.imageViewCheck);
        TextView checkText = findViewById(R.id.textViewCheck);
        responseTVCaboLookup = (ResponseTVCaboLookup) getIntent().getSerializableExtra(ActivitiesWorkFlow.TV_CABO_LOOKUP_DETAILS_TAG);
        // When ErrorHandler shows pending messages for step 3, the status block and favourite
        // setup are skipped and the bottom actions are hidden.
        if (!ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP3_TAG, this)) {
            // Status is compared case-insensitively; a status matching none of the three branches
            // leaves the check image and text as the layout defines them.
            if (responseTransfer.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)) {
                checkImage.setImageResource(R.drawable.check);
                checkText.setText(getResources().getString(R.string.transfers_success));
            } else if (responseTransfer.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)) {
                checkImage.setImageResource(R.drawable.pending_symbol);
                checkText.setText(getResources().getString(R.string.transfers_pending));
            } else if (responseTransfer.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING_CAPTIVE)) {
                checkImage.setImageResource(R.drawable.pending_symbol);
                checkText.setText(getResources().getString(R.string.transfers_pending_captive));
            }

            // Only a successful payment keeps the historic and proof actions; the hide runs before
            // formatBottomMenu, which never makes a layout visible again.
            if (!responseTransfer.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS))
                hideBottomMenu();
            initFavoriteComponent(requestTransfer, TransactionCode.SERVICE_PAYMENT_TV);
            formatBottomMenu(responseTransfer);
        } else
            hideBottomMenu();
        // These run on both branches, so the step indicator and the confirmation fields always
        // need responseTransfer and requestTransfer to be present.
        formatTopMenu();
        formatConfirmationFields(requestTransfer);
        Button buttonFinish = findViewById(R.id.buttonConfirm);
        // Finishing goes to the private area using the application context.
        buttonFinish.setOnClickListener(v -> ActivitiesWorkFlow.privateActivity(getApplicationContext()));
    }

    /**
     * The dialog is shown with the title doubling as its fragment tag.
     */
    private void showError(String title, String errorCode) {
        CustomDialogFragment f = new CustomDialogFragment(title, errorCode);
        f.show(Objects.requireNonNull(getSupportFragmentManager()), title);
    }

    private void formatConfirmationFields(RequestMultichoicePayment transferRequest) {
        // Must run before the field setters below, because it fills serviceDesc, packageDesc,
        // periodDesc, amount and amountCurrency from the dealer list.
        getDealerValues(requestTransfer.getServiceId(), requestTransfer.getPackageId(), requestTransfer.getPeriodId());
        LinearLayout llTvCaboDetails = findViewById(R.id.linearLayoutTvCaboDetails);
        LinearLayout llNonTvCaboDetails = findViewById(R.id.linearLayoutNonTvCaboDetails);
        // The TV Cabo section starts hidden and is shown only when the lookup returned details; in
        // that case the non TV Cabo section is hidden instead.
        llTvCaboDetails.setVisibility(View.GONE);
        TextView textViewAccountNumberValue = findViewById(R.id.textViewAccountNumberValue);
        // Account number is shown grouped in threes by FormatterClass.
        textViewAccountNumberValue.setText(FormatterClass.formatNumberToGroupBy3(currentAccountDetail.getAccNum()));
        TextView textViewServiceCodeValue = findViewById(R.id.textViewServiceCodeValue);
        textViewServiceCodeValue.setText(serviceDesc);
        TextView textViewPackageValue = findViewById(R.id.textViewPackageValue);
        textViewPackageValue.setText(packageDesc);
        TextView textViewPeriodValue = findViewById(R.id.textViewPeriodValue);
        textViewPeriodValue.setText(periodDesc);
        TextView textViewTransferValue = findViewById(R.id.textViewTransferValueValue);
        TextView textViewTransferCurrency = findViewById(R.id.textViewTransferValueCurrency);
        // The amount passes through double and BigDecimal.valueOf, so a request value of 1500.50
        // reaches the formatter as 1500.5; if no period matched, amount stays 0.
        textViewTransferValue.setText(FormatterClass.formatNumberToDisplay(BigDecimal.valueOf(amount)));
        textViewTransferCurrency.setText(String.valueOf(amountCurrency));
        TextView textViewRefNumberValue = findViewById(R.id.textViewCardNumberValue);
        // getCardNum must be non-null, since toString is called on it directly.
        textViewRefNumberValue.setText(FormatterClass.formatNumberToGroupBy3(transferRequest.getCardNum().toString()));
        TextView textViewOpNumberValue = findViewById(R.id.textViewOpNumberValue);
        textViewOpNumberValue.setText(String.valueOf(responseTransfer.getOperNum()));
        TextView textViewReferenceValue = findViewById(R.id.textViewReferenceValue);
        textViewReferenceValue.setText(responseTransfer.getReference());
        TextView cardNumberLabel = findViewById(R.id.textViewCardNumberLabel);
        // A non-null lookup with null details is treated the same as no lookup, keeping the card
        // number label and the non TV Cabo section.
        if (responseTVCaboLookup != null && responseTVCaboLookup.getLookupResultDetails() != null) {
            // With TV Cabo details the card number row is relabelled as a reference, and the
            // client name and services come from the lookup.
            cardNumberLabel.setText(R.string.multichoice_tv_cabo_reference);
            TextView textViewName = findViewById(R.id.textViewName);
            textViewName.setText(responseTVCaboLookup.getLookupResultDetails().getClientName());
            TextView textViewServices = findViewById(R.id.textViewServices);
            textViewServices.setText(responseTVCaboLookup.getLookupResultDetails().getAccServices());
            llTvCaboDetails.setVisibility(View.VISIBLE);
            llNonTvCaboDetails.setVisibility(View.GONE);
        }
    }

    /**
     * Walks dealer → service → package → period, matching each level by id, using the dealer at
     * dealerPosition. get throws if dealerPosition is outside the list. The loops never break, so
     * with duplicate ids the last match wins. Example: serviceId 3, packageId 7, periodId 1 sets
     * serviceDesc from service 3, packageDesc from its package 7, then periodDesc and currency
     * from its period 1. If period 1 is absent, the service and package descriptions are still set
     * but amount stays 0.
     */
    private void getDealerValues(int serviceId, int packageId, int periodId) {
        if (responseEntities != null && responseEntities.getDealerList() != null) {
            List<Service> serviceList = responseEntities.getDealerList().get(dealerPosition).getServiceList();
            for (Service s : serviceList) {
                if (s.getId() == serviceId) {
                    this.serviceDesc = s.getDescription();
                    List<Package> packageList = new ArrayList<>();
                    packageList = s.getPackageList();
                    for (Package p : packageList) {
                        if (p.getId() == packageId) {
                            this.packageDesc = p.getDescription();
                            List<Period> periodList = new ArrayList<>();
                            periodList = p.getPeriodList();
                            for (Period pr : periodList) {
                                if (pr.getId() == periodId) {
                                    this.periodDesc = pr.getDescription();
                                    // The amount comes from the request, not from the period; only
                                    // the currency is taken from the matched period.
                                    this.amount = requestTransfer.getValue().doubleValue();
                                    this.amountCurrency = pr.getCurrency();
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Marks the third step of the flow: the first two indicators lose their background and the
     * third gets the rounded shape with white text.
     */
    private void formatTopMenu() {
        TextView circleIndicatorOne = findViewById(R.id.firstIndicator);
        circleIndicatorOne.setBackgroundDrawable(null);
        TextView circleIndicatorTwo = findViewById(R.id.secondIndicator);
        circleIndicatorTwo.setBackgroundDrawable(null);
        TextView circleIndicatorThree = findViewById(R.id.thirdIndicator);
        circleIndicatorThree.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        circleIndicatorThree.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Hides both bottom actions; callers use it for non-success statuses and for the
     * pending-message path.
     */
    private void hideBottomMenu() {
        LinearLayout seeHistoric = findViewById(R.id.seeHistoricLayout);
        LinearLayout generateProof = findViewById(R.id.generateProofLayout);
        seeHistoric.setVisibility(View.GONE);
        generateProof.setVisibility(View.GONE);
    }

    /**
     * Both bottom layouts contain children with the same ids, so image and text lookups are scoped
     * to each layout rather than the activity.
     */
    private void formatBottomMenu(final ResponseMultichoicePayment response) {
        LinearLayout seeHistoric = findViewById(R.id.seeHistoricLayout);
        ImageView seeHistoricImage = seeHistoric.findViewById(R.id.bottomMenuImage);
        seeHistoricImage.setImageResource(R.drawable.ic_details);
        TextView seeHistoricText = seeHistoric.findViewById(R.id.bottomMenuText);
        seeHistoricText.setText(getResources().getString(R.string.transfers_see_historic));
        seeHistoric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "bottomMenuTextHistoric clicked");
                // The click uses the date and log id captured from the payment response passed in,
                // not the current field values.
                getOperationDetail(response.getOperDate(), response.getLogId());
            }
        });

        LinearLayout generateProof = findViewById(R.id.generateProofLayout);
        ImageView generateProofImage = generateProof.findViewById(R.id.bottomMenuImage);
        generateProofImage.setImageResource(R.drawable.ic_pdf);
        TextView generateProofText = generateProof.findViewById(R.id.bottomMenuText);
        // A plain pending status hides the proof action; pending captive does not reach this hide.
        if (response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)) {
            generateProof.setVisibility(View.GONE);
        }

        generateProofText.setText(getResources().getString(R.string.transfers_generate_proof));
        generateProof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "bottomMenuTextProof clicked");
                // Passes the log id first and the date second, the reverse of the argument order
                // used for the detail request.
                getOperationProof(new String[]{response.getLogId(), response.getOperDate()});

            }
        });
    }

    /**
     * The log id is stored before executing, so it is available when
     * onRequestOperationDetailComplete runs.
     */
    private void getOperationDetail(String operDate, String logId) {
        this.logId = logId;
        RequestOperationDetail requestOperationDetail = new RequestOperationDetail(operDate, logId);
        // Posts the date and log id to the json/priv/cust/opdet endpoint and expects a
        // ResponseOperationDetail.
        BasePostSpiceRequest<ResponseOperationDetail> request = new BasePostSpiceRequest<>(ResponseOperationDetail.class, requestOperationDetail, getSupportFragmentManager(), "json/priv/cust/opdet");
        spiceManager.execute(request, new OperationDetailRequestListener());
    }

    private void getOperationProof(String[] ids) {
        GetPdfSpiceRequest<ResponseOperationProof> request = new GetPdfSpiceRequest<>(ResponseOperationProof.class, getSupportFragmentManager(), ids, "priv/operproof?", getApplicationContext());
        // A null retry policy makes RoboSpice run the proof download once without retrying.
        request.setRetryPolicy(null);
        spiceManager.execute(request, new OperationProofSpiceRequestListener());
    }

    /**
     * A null response or one with a non-null type is handed to ErrorHandler as an error. Otherwise
     * tablets show the details in a dialog fragment and phones open the historic details activity
     * with the response and the stored log id.
     */
    public void onRequestOperationDetailComplete(ResponseOperationDetail response) {
        if ((response == null) || (response.getType() != null)) {
            ErrorHandler.handlePrivateError(response, this);
            return;
        }
        if (getResources().getBoolean(R.bool.isTablet)) {
            OperationDetailsFragmentTablet newFragment = new OperationDetailsFragmentTablet(response, logId);
            newFragment.show(getSupportFragmentManager(), null);
        } else {
            Intent intent = new Intent(this, OperationHistoricDetailsFragment.class);
            intent.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_DETAILS_TAG, response);
            intent.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_LOG_ID_TAG, logId);
            startActivity(intent);
        }
    }

    /**
     * Uses the same error test as the detail callback; on success the returned file is opened with
     * PdfReader.
     */
    public void onRequestOperationProofComplete(ResponseOperationProof response) {
        if ((response == null) || (response.getType() != null)) {
            ErrorHandler.handlePrivateError(response, this);
            return;
        }
        PdfReader.openPdf(response.getFile(), this);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "ServicePaymentsDoneFragment onResume");
        super.onResume();
        // Title and action bar items are reapplied on every resume, not only on creation.
        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.multichoice_payments_title), null);
        showActionBarItens(R.drawable.bci_logo_selector, null, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes to the private area but still falls through to the superclass and returns its
        // result.
        if (item.getItemId() == android.R.id.home) {
            ActivitiesWorkFlow.privateActivity(getApplicationContext());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the default back navigation to the previous
        // payment step never runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            ActivitiesWorkFlow.privateActivity(getApplicationContext());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // shouldStop is called only if the manager was started, and before super.onDestroy.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * Routes proof request events: failures go to ErrorHandler with a null response and the
     * exception, successes go to onRequestOperationProofComplete, and progress drives the loading
     * indicator.
     */
    public final class OperationProofSpiceRequestListener implements RequestProgressListener,
            RequestListener<ResponseOperationProof> {

        /* @see RequestListener#onRequestFailure(SpiceException) */
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, MultichoicePaymentsDoneFragment.this, spiceException);
        }

        /* @see RequestListener#onRequestSuccess(Object) */
        @Override
        public void onRequestSuccess(ResponseOperationProof response) {
            MultichoicePaymentsDoneFragment.this.onRequestOperationProofComplete(response);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, MultichoicePaymentsDoneFragment.this);
        }
    }

    /**
     * Same routing as the proof listener, applied to operation detail requests, with successes
     * going to onRequestOperationDetailComplete.
     */
    public final class OperationDetailRequestListener implements RequestProgressListener, RequestListener<ResponseOperationDetail> {

        /* @see RequestListener#onRequestFailure(SpiceException) */
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, MultichoicePaymentsDoneFragment.this, spiceException);
        }

        /* @see RequestListener#onRequestSuccess(Object) */
        @Override
        public void onRequestSuccess(ResponseOperationDetail response) {
            MultichoicePaymentsDoneFragment.this.onRequestOperationDetailComplete(response);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, MultichoicePaymentsDoneFragment.this);
        }
    }
}
