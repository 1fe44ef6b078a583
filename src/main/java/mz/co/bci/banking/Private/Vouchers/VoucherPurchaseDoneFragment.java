/*
 * Shows the outcome of a voucher purchase as the last step of a flow. The activity reads the
 * purchase request, the chosen voucher, entity data and the server's execution result from its
 * launching intent, then fills the confirmation layout. The execution status picks the icon and
 * message, and only a success status keeps the bottom menu that links to the operation's history
 * detail and to a PDF proof. Both links run network requests through one SpiceManager that is
 * started in onCreate and stopped in onDestroy, and their listeners hand results to
 * onRequestOperationDetailComplete and onRequestOperationProofComplete. Back, home and the confirm
 * button all lead to the private area through ActivitiesWorkFlow.privateActivity.
 */
package mz.co.bci.banking.Private.Vouchers;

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

import androidx.core.content.ContextCompat;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import mz.co.bci.R;
import mz.co.bci.banking.Private.OperationsHistoric.OperationHistoricDetailsFragment;
import mz.co.bci.banking.Private.Transfers.OperationDetailsFragmentTablet;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Objects.Voucher;
import mz.co.bci.jsonparser.RequestObjects.RequestOperationDetail;
import mz.co.bci.jsonparser.RequestObjects.RequestVoucherPurchase;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationProof;
import mz.co.bci.jsonparser.Responseobjs.ResponseVoucherPurchaseExecution;
import mz.co.bci.jsonparser.communication.TransactionCode;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;

import org.apache.commons.lang3.StringUtils;

public class VoucherPurchaseDoneFragment extends SessionActivity {

    /**
     * Every request of this screen is executed through this one manager, between its start in
     * onCreate and its stop in onDestroy.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    protected static final String TAG = "VoucherPurDoneFragment";

    /**
     * Looked up once in onCreate because both hideBottomMenu and formatBottomMenu change it, so it
     * must be assigned before either of them runs.
     */
    private LinearLayout generateProofLayout;

    /**
     * Shared state between getOperationDetail, which stores the log id of the requested operation,
     * and onRequestOperationDetailComplete, which passes it on to the detail screen.
     */
    private String logId;

    /**
     * Stays null when the intent lacks the extra, and formatConfirmationFields checks for that
     * before reading the description.
     */
    private Voucher voucher = null;

    private TextView textViewVoucherDescriptionValue;
    private String voucherDescription;

    /**
     * The name fills the entity row; the number is only placed in the map handed to the favorite
     * component.
     */
    private String entityName, entityNumber;
    /**
     * Defaults to false when the intent has no such extra; it decides whether the description
     * shown comes from the voucher object.
     */
    private boolean isPinLess;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d(TAG, "VoucherPurchaseDoneFragment onCreate");

        // Tablets are locked to landscape before the layout is set.
        if (getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Started before listeners are attached and before any click can execute a request through
        // it.
        spiceManager.start(this);

        // Attaches a fresh listener to a pending proof request of this result type, if one exists,
        // so its result reaches this instance.
        spiceManager.addListenerIfPending(ResponseOperationProof.class, null, new OperationProofSpiceRequestListener());

        spiceManager.addListenerIfPending(ResponseOperationDetail.class, null, new OperationDetailRequestListener());
        // The layout must be set before any of the findViewById calls below, which would otherwise
        // find nothing.
        setContentView(R.layout.voucher_purchase_done_fragment_layout);

        // The same request object feeds both the summary rows and the favorite component.
        RequestVoucherPurchase requestVoucherPurchase = (RequestVoucherPurchase) getIntent()
                .getSerializableExtra(ActivitiesWorkFlow.VOUCHER_PURCHASE_REQUEST_TAG);

        voucher = (Voucher) getIntent().getSerializableExtra(ActivitiesWorkFlow.VOUCHER_PURCHASE_TAG);
        entityName = getIntent().getStringExtra(ActivitiesWorkFlow.ENTITY_NAME_TAG);
        entityNumber = getIntent().getStringExtra(ActivitiesWorkFlow.ENTITY_NUMBER_TAG);
        String prefix = getIntent().getStringExtra(ActivitiesWorkFlow.SERVICE_INFO_TRANSFER_PREFIX_TAG);

        generateProofLayout = (LinearLayout) findViewById(R.id.generateProofLayout);
        textViewVoucherDescriptionValue = (TextView) findViewById(R.id.textViewVoucherDescriptionValue);
        isPinLess = getIntent().getBooleanExtra(ActivitiesWorkFlow.VOUCHER_PIN_LESS_TAG, false);

        // The description extra is read only for vouchers that are not pin-less; pin-less ones
        // take their description from the voucher object instead.
        if (!isPinLess)
            voucherDescription = getIntent().getStringExtra(ActivitiesWorkFlow.VOUCHER_DESCRIPTION_TAG);

        ImageView imageView = (ImageView) findViewById(R.id.imageViewCheck);
        TextView textView = (TextView) findViewById(R.id.textViewCheck);

        ResponseVoucherPurchaseExecution responseVoucherPurchaseExecution = null;

        // When ErrorHandler reports it will show pending messages, the execution result is never
        // read: the response stays null, the bottom menu is hidden, and formatConfirmationFields
        // receives null, which hides the operation number and commission rows and skips the whole
        // result block.
        boolean willShowDialog = ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP3_TAG, this);

        if (!willShowDialog) {

            responseVoucherPurchaseExecution = (ResponseVoucherPurchaseExecution) getIntent()
                    .getSerializableExtra(ActivitiesWorkFlow.VOUCHER_PURCHASE_CONFIRMATION_TAG);

            // Comparisons ignore case. A status matching none of the three constants leaves the
            // icon and text as the layout defines them.
            if (responseVoucherPurchaseExecution.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)) {
                imageView.setImageResource(R.drawable.check);
                textView.setText(getResources().getString(R.string.voucher_purchase_success));
            } else if (responseVoucherPurchaseExecution.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)) {
                imageView.setImageResource(R.drawable.pending_symbol);
                textView.setText(getResources().getString(R.string.voucher_purchase_pending));
            } else if (responseVoucherPurchaseExecution.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING_CAPTIVE)) {
                imageView.setImageResource(R.drawable.pending_symbol);
                textView.setText(getResources().getString(R.string.transfers_pending_captive));
                // Only the pending-captive message gets this 18 sp size; the other statuses keep
                // the layout's size.
                textView.setTextSize(18f);
            }

            // Any status other than success hides the history and proof links, so these are
            // offered only for a successful purchase.
            if (!responseVoucherPurchaseExecution.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS))
                hideBottomMenu();

            // isPinLess is stored as the string "true" or "false"; the entity number and prefix
            // entries hold null when those extras are missing.
            Map<String, String> map = new HashMap<String, String>();
            map.put(ActivitiesWorkFlow.VOUCHER_PIN_LESS_TAG, String.valueOf(isPinLess));
            map.put(ActivitiesWorkFlow.ENTITY_NUMBER_TAG, entityNumber);
            map.put(ActivitiesWorkFlow.SERVICE_INFO_TRANSFER_PREFIX_TAG, prefix);
            initFavoriteComponent(requestVoucherPurchase, map, TransactionCode.MOBILE_VOUCHER_PURCHASE);
            // Called only in this branch because it reads the execution response, which is null in
            // the other branch.
            formatBottomMenu(responseVoucherPurchaseExecution);

        } else
            hideBottomMenu();

        // Both calls run whichever branch was taken above; formatConfirmationFields copes with a
        // null execution response.
        formatTopMenu();
        formatConfirmationFields(requestVoucherPurchase, responseVoucherPurchaseExecution);

        Button buttonConfirm = (Button) findViewById(R.id.buttonConfirm);
        // Confirming leaves this screen for the private area, the same target as the back key and
        // the home button.
        buttonConfirm.setOnClickListener(v -> ActivitiesWorkFlow.privateActivity(getApplicationContext()));

    }

    @Override
    public void onResume() {

        Log.d(TAG, "VoucherPurchaseDoneFragment onResume");

        super.onResume();

        // The title is set again on each resume, after super.onResume has run.
        ActionBarTitle.setToolBarTitle(this, getResources()
                .getString(R.string.voucher_operations_title), null);

        showActionBarItens(R.drawable.bci_logo_selector, null, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home goes to the private area, but the item still reaches super and its result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            ActivitiesWorkFlow.privateActivity(getApplicationContext());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the third of the three step indicators as current: only it gets the rounded
     * background, the first two have theirs cleared.
     */
    private void formatTopMenu() {

        TextView firstIndicator = (TextView) findViewById(R.id.firstIndicator);
        TextView secondIndicator = (TextView) findViewById(R.id.secondIndicator);
        TextView thirdIndicator = (TextView) findViewById(R.id.thirdIndicator);

        firstIndicator.setBackgroundDrawable(null);
        secondIndicator.setBackgroundDrawable(null);
        thirdIndicator.setBackgroundDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.shape_rounded_corners));

    }

    /**
     * Fills the summary from the request and, when the result is present and successful, from the
     * execution result. The request must be non-null since its getters are called unconditionally,
     * while the execution may be null. Optional rows are hidden, with their text cleared, unless
     * they have data, so each label follows its value's visibility.
     */
    private void formatConfirmationFields(RequestVoucherPurchase voucherPurchaseRequest, ResponseVoucherPurchaseExecution voucherPurchaseExecution) {

        TextView textViewDebitAccountValue = (TextView) findViewById(R.id.textViewDebitAccountValue);
        TextView textViewEntityValue = (TextView) findViewById(R.id.textViewEntityValue);
        TextView textViewVoucherDescriptionLabel = (TextView) findViewById(R.id.textViewVoucherDescriptionLabel);
        TextView textViewPurchaseValueValue = (TextView) findViewById(R.id.textViewPurchaseValueValue);
        TextView textViewPurchaseValueCurrency = (TextView) findViewById(R.id.textViewPurchaseValueCurrency);
        TextView textViewPhoneNumberLabel = (TextView) findViewById(R.id.textViewPhoneNumberLabel);
        TextView textViewPhoneNumberValue = (TextView) findViewById(R.id.textViewPhoneNumberValue);
        TextView textViewAdditionalFieldLabel = (TextView) findViewById(R.id.textViewAdditionalFieldLabel);
        TextView textViewAdditionalFieldValue = (TextView) findViewById(R.id.textViewAdditionalFieldValue);
        TextView textViewResponseReferenceLabel = (TextView) findViewById(R.id.textViewResponseReferenceLabel);
        TextView textViewResponseReferenceValue = (TextView) findViewById(R.id.textViewResponseReferenceValue);
        TextView textViewResponseOperationNumberLabel = (TextView) findViewById(R.id.textViewResponseOperationNumberLabel);
        TextView textViewResponseOperationNumberValue = (TextView) findViewById(R.id.textViewResponseOperationNumberValue);
        TextView textViewResponseCommissionLabel = (TextView) findViewById(R.id.textViewResponseCommissionLabel);
        TextView textViewResponseCommissionValue = (TextView) findViewById(R.id.textViewResponseCommissionValue);
        TextView textViewResponseCommissionCurrency = (TextView) findViewById(R.id.textViewResponseCommissionCurrency);

        textViewDebitAccountValue.setText(FormatterClass.formatNumberToGroupBy3(voucherPurchaseRequest.getDebAccount()));
        textViewEntityValue.setText(entityName);
        // The description row starts hidden and is shown only for a pin-less voucher whose
        // description is non-null and non-empty; for other vouchers it stays hidden here.
        textViewVoucherDescriptionLabel.setVisibility(View.GONE);
        textViewVoucherDescriptionValue.setVisibility(View.GONE);
        if (isPinLess) {
            if (voucher != null && voucher.getDescription() != null && !voucher.getDescription().isEmpty()) {
                textViewVoucherDescriptionValue.setText(voucher.getDescription());
                textViewVoucherDescriptionLabel.setVisibility(View.VISIBLE);
                textViewVoucherDescriptionValue.setVisibility(View.VISIBLE);
            }
        }

        // The amount is wrapped in a BigDecimal before formatting; the currency comes straight
        // from the request.
        textViewPurchaseValueValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(voucherPurchaseRequest.getValue())));
        textViewPurchaseValueCurrency.setText(voucherPurchaseRequest.getCurrency());
        // The phone number row is shown for every outcome, including a null execution.
        textViewPhoneNumberLabel.setVisibility(View.VISIBLE);
        textViewPhoneNumberValue.setText(voucherPurchaseRequest.getPhoneNumber());
        textViewPhoneNumberValue.setVisibility(View.VISIBLE);

        // isNotBlank treats null, empty and whitespace-only strings alike as absent, so a field of
        // "  " takes the else branch.
        if (StringUtils.isNotBlank(voucherPurchaseRequest.getAdditionalField())) {

            // Builds a string resource name from the field. For example, " Meter " becomes
            // "meter_label"; when no such string exists getIdentifier returns 0 and the label
            // shows the trimmed raw text "Meter" instead.
            int resId = getResources().getIdentifier(voucherPurchaseRequest.getAdditionalField().trim().toLowerCase() + "_label", "string", this.getPackageName());

            textViewAdditionalFieldLabel.setText(resId == 0 ? voucherPurchaseRequest.getAdditionalField().trim() : getResources().getString(resId));
            textViewAdditionalFieldValue.setText(voucherPurchaseRequest.getAdditionalValue());
            textViewAdditionalFieldLabel.setVisibility(View.VISIBLE);
            textViewAdditionalFieldValue.setVisibility(View.VISIBLE);

        } else {

            textViewAdditionalFieldValue.setText("");
            textViewAdditionalFieldLabel.setVisibility(View.GONE);
            textViewAdditionalFieldValue.setVisibility(View.GONE);
        }

        // A null or non-success execution hides the operation number, commission and commission
        // currency rows and clears their text.
        if (voucherPurchaseExecution == null || !voucherPurchaseExecution.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)) {

            textViewResponseOperationNumberLabel.setVisibility(View.GONE);
            textViewResponseOperationNumberValue.setVisibility(View.GONE);
            textViewResponseOperationNumberValue.setText("");

            textViewResponseCommissionLabel.setVisibility(View.GONE);
            textViewResponseCommissionValue.setVisibility(View.GONE);
            textViewResponseCommissionValue.setText("");

            textViewResponseCommissionCurrency.setVisibility(View.GONE);
            textViewResponseCommissionCurrency.setText("");


        } else {

            textViewResponseOperationNumberLabel.setVisibility(View.VISIBLE);
            textViewResponseOperationNumberValue.setVisibility(View.VISIBLE);
            textViewResponseOperationNumberValue.setText(String.valueOf(voucherPurchaseExecution.getOperationNum()));

            textViewResponseCommissionLabel.setVisibility(View.VISIBLE);
            textViewResponseCommissionValue.setVisibility(View.VISIBLE);
            // The commission is trimmed before parsing, so " 15.50 " becomes 15.50; an empty or
            // non-numeric string makes the BigDecimal constructor throw NumberFormatException.
            textViewResponseCommissionValue.setText
                    (FormatterClass.formatNumberToDisplay(new BigDecimal(voucherPurchaseExecution.getCommission().trim())));

            textViewResponseCommissionCurrency.setVisibility(View.VISIBLE);
            // The commission currency is taken from the request, not from the execution response.
            textViewResponseCommissionCurrency.setText(voucherPurchaseRequest.getCurrency());

        }

        // The result rows below are filled only for a successful execution; otherwise they keep
        // the visibility the layout gives them.
        if (voucherPurchaseExecution != null && voucherPurchaseExecution.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)) {

            TextView textViewResponseVoucherCodeLabel = (TextView) findViewById(R.id.textViewResponseVoucherCodeLabel);
            TextView textViewResponseVoucherCodeValue = (TextView) findViewById(R.id.textViewResponseVoucherCodeValue);

            // The voucher code and the reference are shown exclusively: a non-blank code hides the
            // reference row, otherwise the trimmed reference is shown and the code row is hidden.
            if (StringUtils.isNotBlank(voucherPurchaseExecution.getVoucherCode())) {

                textViewResponseVoucherCodeValue.setText(voucherPurchaseExecution.getVoucherCode());
                textViewResponseVoucherCodeLabel.setVisibility(View.VISIBLE);
                textViewResponseVoucherCodeValue.setVisibility(View.VISIBLE);
                textViewResponseReferenceLabel.setVisibility(View.GONE);
                textViewResponseReferenceValue.setVisibility(View.GONE);
                textViewResponseReferenceValue.setText("");

            } else {

                textViewResponseReferenceLabel.setVisibility(View.VISIBLE);
                textViewResponseReferenceValue.setVisibility(View.VISIBLE);
                textViewResponseReferenceValue.setText(voucherPurchaseExecution.getReference().trim());
                textViewResponseVoucherCodeValue.setText("");
                textViewResponseVoucherCodeLabel.setVisibility(View.GONE);
                textViewResponseVoucherCodeValue.setVisibility(View.GONE);
            }

            // This row and each row after it follow one pattern: a non-blank response value is
            // shown as is, with its label; a blank one clears the text and hides both views.
            TextView textViewResponseElectricityValueLabel = (TextView) findViewById(R.id.textViewResponseElectricityValueLabel);
            TextView textViewResponseElectricityValueValue = (TextView) findViewById(R.id.textViewResponseElectricityValueValue);

            if (StringUtils.isNotBlank(voucherPurchaseExecution.getAmountEnergy())) {

                textViewResponseElectricityValueValue.setText(voucherPurchaseExecution.getAmountEnergy());
                textViewResponseElectricityValueLabel.setVisibility(View.VISIBLE);
                textViewResponseElectricityValueValue.setVisibility(View.VISIBLE);
            } else {

                textViewResponseElectricityValueValue.setText("");
                textViewResponseElectricityValueLabel.setVisibility(View.GONE);
                textViewResponseElectricityValueValue.setVisibility(View.GONE);

            }

            TextView textViewResponseVatLabel = (TextView) findViewById(R.id.textViewResponseVatLabel);
            TextView textViewResponseVatValue = (TextView) findViewById(R.id.textViewResponseVatValue);

            if (StringUtils.isNotBlank(voucherPurchaseExecution.getVat())) {

                textViewResponseVatValue.setText(voucherPurchaseExecution.getVat());
                textViewResponseVatLabel.setVisibility(View.VISIBLE);
                textViewResponseVatValue.setVisibility(View.VISIBLE);
            } else {

                textViewResponseVatValue.setText("");
                textViewResponseVatLabel.setVisibility(View.GONE);
                textViewResponseVatValue.setVisibility(View.GONE);
            }

            TextView textViewResponseDebtLabel = (TextView) findViewById(R.id.textViewResponseDebtLabel);
            TextView textViewResponseDebtValue = (TextView) findViewById(R.id.textViewResponseDebtValue);

            if (StringUtils.isNotBlank(voucherPurchaseExecution.getDebt())) {

                textViewResponseDebtValue.setText(voucherPurchaseExecution.getDebt());
                textViewResponseDebtLabel.setVisibility(View.VISIBLE);
                textViewResponseDebtValue.setVisibility(View.VISIBLE);
            } else {

                textViewResponseDebtValue.setText("");
                textViewResponseDebtLabel.setVisibility(View.GONE);
                textViewResponseDebtValue.setVisibility(View.GONE);
            }

            TextView textViewResponseRadioRateLabel = (TextView) findViewById(R.id.textViewResponseRadioRateLabel);
            TextView textViewResponseRadioRateValue = (TextView) findViewById(R.id.textViewResponseRadioRateValue);

            if (StringUtils.isNotBlank(voucherPurchaseExecution.getRadioRate())) {

                textViewResponseRadioRateValue.setText(voucherPurchaseExecution.getRadioRate());
                textViewResponseRadioRateLabel.setVisibility(View.VISIBLE);
                textViewResponseRadioRateValue.setVisibility(View.VISIBLE);
            } else {

                textViewResponseRadioRateValue.setText("");
                textViewResponseRadioRateLabel.setVisibility(View.GONE);
                textViewResponseRadioRateValue.setVisibility(View.GONE);
            }

            TextView textViewResponseGarbageRateLabel = (TextView) findViewById(R.id.textViewResponseGarbageRateLabel);
            TextView textViewResponseGarbageRateValue = (TextView) findViewById(R.id.textViewResponseGarbageRateValue);

            if (StringUtils.isNotBlank(voucherPurchaseExecution.getGarbageRate())) {

                textViewResponseGarbageRateValue.setText(voucherPurchaseExecution.getGarbageRate());
                textViewResponseGarbageRateLabel.setVisibility(View.VISIBLE);
                textViewResponseGarbageRateValue.setVisibility(View.VISIBLE);
            } else {

                textViewResponseGarbageRateValue.setText("");
                textViewResponseGarbageRateLabel.setVisibility(View.GONE);
                textViewResponseGarbageRateValue.setVisibility(View.GONE);
            }

            TextView textViewResponseEnergyLabel = (TextView) findViewById(R.id.textViewResponseEnergyLabel);
            TextView textViewResponseEnergyValue = (TextView) findViewById(R.id.textViewResponseEnergyValue);

            if (StringUtils.isNotBlank(voucherPurchaseExecution.getEnergy())) {

                textViewResponseEnergyValue.setText(voucherPurchaseExecution.getEnergy());
                textViewResponseEnergyLabel.setVisibility(View.VISIBLE);
                textViewResponseEnergyValue.setVisibility(View.VISIBLE);
            } else {

                textViewResponseEnergyValue.setText("");
                textViewResponseEnergyLabel.setVisibility(View.GONE);
                textViewResponseEnergyValue.setVisibility(View.GONE);
            }

            TextView textViewResponsePaymentReferenceLabel = (TextView) findViewById(R.id.textViewResponsePaymentReferenceLabel);
            TextView textViewResponsePaymentReferenceValue = (TextView) findViewById(R.id.textViewResponsePaymentReferenceValue);

            if (StringUtils.isNotBlank(voucherPurchaseExecution.getPaymentReference())) {

                textViewResponsePaymentReferenceValue.setText(voucherPurchaseExecution.getPaymentReference());
                textViewResponsePaymentReferenceLabel.setVisibility(View.VISIBLE);
                textViewResponsePaymentReferenceValue.setVisibility(View.VISIBLE);
            } else {

                textViewResponsePaymentReferenceValue.setText("");
                textViewResponsePaymentReferenceLabel.setVisibility(View.GONE);
                textViewResponsePaymentReferenceValue.setVisibility(View.GONE);
            }

            // The receipt number is the last optional row, handled in the same way as the rows
            // above it.
            TextView textViewResponsePaymentReceiptLabel = (TextView) findViewById(R.id.textViewResponsePaymentReceiptLabel);
            TextView textViewResponsePaymentReceiptValue = (TextView) findViewById(R.id.textViewResponsePaymentReceiptValue);

            if (StringUtils.isNotBlank(voucherPurchaseExecution.getReceiptNumber())) {

                textViewResponsePaymentReceiptValue.setText(voucherPurchaseExecution.getReceiptNumber());
                textViewResponsePaymentReceiptLabel.setVisibility(View.VISIBLE);
                textViewResponsePaymentReceiptValue.setVisibility(View.VISIBLE);
            } else {

                textViewResponsePaymentReceiptValue.setText("");
                textViewResponsePaymentReceiptLabel.setVisibility(View.GONE);
                textViewResponsePaymentReceiptValue.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Hides both bottom links; it relies on generateProofLayout having been assigned in onCreate.
     */
    private void hideBottomMenu() {

        LinearLayout seeHistoric = (LinearLayout) findViewById(R.id.seeHistoricLayout);
        seeHistoric.setVisibility(View.GONE);

        generateProofLayout.setVisibility(View.GONE);
    }

    /**
     * The click listeners capture the execution response, so each later click uses its log id and
     * operation date. The caller must pass a non-null response.
     */
    private void formatBottomMenu(final ResponseVoucherPurchaseExecution voucherPurchaseExecution) {

        LinearLayout seeHistoric = (LinearLayout) findViewById(R.id.seeHistoricLayout);

        // Child lookups are scoped to each layout because the history and proof layouts reuse the
        // same child ids, such as bottomMenuText.
        ImageView bottomMenuImage = (ImageView) seeHistoric.findViewById(R.id.bottomMenuImage);
        bottomMenuImage.setImageResource(R.drawable.ic_details);

        TextView bottomMenuText = (TextView) seeHistoric.findViewById(R.id.bottomMenuText);
        bottomMenuText.setText(getResources().getString(R.string.transfers_see_historic));

        seeHistoric.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "bottomMenuTextHistoric clicked");
                // Arguments go in the order operation date, then log id.
                getOperationDetail(voucherPurchaseExecution.getOperDate(), voucherPurchaseExecution.getLogId());
            }
        });

        TextView bottomMenuTextProof = (TextView) generateProofLayout.findViewById(R.id.bottomMenuText);

        // Pending and pending-captive statuses hide the proof link here, independently of
        // hideBottomMenu.
        if (voucherPurchaseExecution.getStatus().equals(ActivitiesWorkFlow.STATUS_PENDING) || voucherPurchaseExecution.getStatus().equals(ActivitiesWorkFlow.STATUS_PENDING_CAPTIVE))
            generateProofLayout.setVisibility(View.GONE);

        bottomMenuTextProof.setText(getResources().getString(R.string.transfers_generate_proof));

        generateProofLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "bottomMenuTextProof clicked");
                // The array holds the log id first and the operation date second, the reverse of
                // getOperationDetail's parameter order.
                getOperationProof(new String[]{voucherPurchaseExecution.getLogId(), voucherPurchaseExecution.getOperDate()});
            }
        });
    }

    /**
     * Failures go to ErrorHandler with no response, progress updates go to LoadingFragmentHandler,
     * and successes go to onRequestOperationProofComplete.
     */
    public final class OperationProofSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseOperationProof> {

        @Override
        public void onRequestFailure(SpiceException ex) {
            ErrorHandler.handlePrivateError(null, VoucherPurchaseDoneFragment.this, ex);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, VoucherPurchaseDoneFragment.this);
        }

        @Override
        public void onRequestSuccess(ResponseOperationProof result) {
            onRequestOperationProofComplete(result);
        }

    }

    /**
     * Builds a PDF request for the "priv/operproof?" path with the given parameter array, then
     * executes it with a new listener.
     */
    private void getOperationProof(String[] param) {

        GetPdfSpiceRequest<ResponseOperationProof> request = new GetPdfSpiceRequest<ResponseOperationProof>(ResponseOperationProof.class,
                getSupportFragmentManager(), param, "priv/operproof?", getApplicationContext());
        // The request is left with no retry policy.
        request.setRetryPolicy(null);
        spiceManager.execute(request, new OperationProofSpiceRequestListener());
    }

    public void onRequestOperationProofComplete(ResponseOperationProof responseOperationProof) {

        // A null response, or one whose type is set, is handed to ErrorHandler and no PDF is
        // opened.
        if (responseOperationProof == null || responseOperationProof.getType() != null) {
            ErrorHandler.handlePrivateError(responseOperationProof, this);
            return;
        }

        PdfReader.openPdf(responseOperationProof.getFile(), this);
    }

    /**
     * Routes a detail request's failure, progress and success the same way as the proof listener,
     * with successes going to onRequestOperationDetailComplete.
     */
    public final class OperationDetailRequestListener implements RequestProgressListener, RequestListener<ResponseOperationDetail> {

        @Override
        public void onRequestFailure(SpiceException ex) {
            ErrorHandler.handlePrivateError(null, VoucherPurchaseDoneFragment.this, ex);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, VoucherPurchaseDoneFragment.this);
        }

        @Override
        public void onRequestSuccess(ResponseOperationDetail result) {
            onRequestOperationDetailComplete(result);
        }
    }

    private void getOperationDetail(String operDate, String logId) {
        // Stored before the request is sent so the result handler can pass it on; a later click
        // overwrites it.
        this.logId = logId;
        RequestOperationDetail requestObj = new RequestOperationDetail(operDate, logId);
        // Posts the operation date and log id to "json/priv/cust/opdet".
        BasePostSpiceRequest<ResponseOperationDetail> request = new BasePostSpiceRequest<ResponseOperationDetail>(ResponseOperationDetail.class,
                requestObj, getSupportFragmentManager(), "json/priv/cust/opdet");
        spiceManager.execute(request, new OperationDetailRequestListener());
    }

    public void onRequestOperationDetailComplete(ResponseOperationDetail responseObj) {

        // A null response, or one whose type is set, goes to ErrorHandler and nothing is shown.
        if (responseObj == null || responseObj.getType() != null) {

            ErrorHandler.handlePrivateError(responseObj, this);
            return;
        }

        // Tablets show the detail as a dialog over this screen, while phones start a separate
        // activity carrying the response and the stored log id.
        if (getResources().getBoolean(R.bool.isTablet)) {

            OperationDetailsFragmentTablet operationDetails = new OperationDetailsFragmentTablet(responseObj, logId);
            operationDetails.show(getSupportFragmentManager(), null);
        } else {

            Intent historicDetail = new Intent(this, OperationHistoricDetailsFragment.class);
            historicDetail.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_DETAILS_TAG, responseObj);
            historicDetail.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_LOG_ID_TAG, logId);
            this.startActivity(historicDetail);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the back key, so the default back handling does not run and the
        // user lands in the private area; other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivitiesWorkFlow.privateActivity(getApplicationContext());
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onDestroy() {

        // The manager is stopped only if it was started, and before super.onDestroy runs.
        if (spiceManager.isStarted())
            spiceManager.shouldStop();

        super.onDestroy();

    }

}
