/*
 * Shows the details of one scheduled movement and lets the user cancel it. onCreate reads the
 * ScheduledMovement from the starting Intent into a field, which formatFields, getTransactionName
 * and cancelTransfer all read. Confirming the cancel dialog posts a RequestCancelTransfer through
 * spiceManager. CancelTransferSpiceRequestListener hands the response to
 * onRequestCancelTransferComplete. On success a dialog is shown, and pressing its button finishes
 * with RESULT_OK. spiceManager must be started in onCreate before any request and is stopped in
 * onDestroy.
 */
package mz.co.bci.banking.Private.ScheduledMovements;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.components.CustomDialogMultiChoiceFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Objects.ScheduledMovement;
import mz.co.bci.jsonparser.RequestObjects.RequestCancelTransfer;
import mz.co.bci.jsonparser.Responseobjs.ResponseCancelTransfer;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;

public class ScheduledMovementsDetailsFragment extends SessionActivity {

    protected final String TAG = "RenumerationScheduleDetailFragment";

    /**
     * Every request of this screen goes through this manager. It is started in onCreate and
     * stopped in onDestroy.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    private ScheduledMovement scheduledMovement;
    /**
     * Movement type codes that getScheduledMovement's getMovType is matched against in
     * getTransactionName. Any other value gets an empty label and leaves the cancel button's
     * visibility as the layout sets it.
     */
    private static final int CTFI = 1;
    private static final int CAGV = 2;
    private static final int CTFO = 3;

    private String actionBarSubTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d(TAG, TAG + " on Create");

        setContentView(R.layout.scheduled_movements_detail_fragment_layout);

        // Started before the pending-listener call and before cancelTransfer can execute a
        // request.
        spiceManager.start(this);
        // Reattaches a listener to a cancel request of this response type that is still pending,
        // so its result still reaches onRequestCancelTransferComplete.
        spiceManager.addListenerIfPending(ResponseCancelTransfer.class, null, new CancelTransferSpiceRequestListener());

        Intent intent = getIntent();
        // The caller must put a ScheduledMovement under SCHEDULED_MOVEMENT_TAG. The next
        // statements dereference it without a null check.
        scheduledMovement = (ScheduledMovement) intent.getSerializableExtra(ActivitiesWorkFlow.SCHEDULED_MOVEMENT_TAG);


        actionBarSubTitle = scheduledMovement.getDesc();

        // With no description, the subtitle falls back to the credit account in 3-digit groups as
        // returned by FormatterClass.formatNumberToGroupBy3.
        if(actionBarSubTitle == null || actionBarSubTitle.length() == 0)
            actionBarSubTitle = FormatterClass.formatNumberToGroupBy3(scheduledMovement.getCredAccount());

        formatFields();

        formatCancelButton();


    }

    /**
     * Fills the bottom-menu layout's icon and label and wires the click. The click only opens a
     * confirmation dialog; the cancel request is sent only from that dialog's confirm button.
     */
    private void formatCancelButton(){
        LinearLayout buttonCancelLayout = (LinearLayout) findViewById(R.id.buttonCancel);
        ImageView cancelImageView = (ImageView) buttonCancelLayout.findViewById(R.id.bottomMenuImage);
        cancelImageView.setImageResource(R.drawable.ic_cancel);
        TextView cancelTextView = (TextView) buttonCancelLayout.findViewById(R.id.bottomMenuText);
        cancelTextView.setText(getResources().getString(
                R.string.operation_historic_details_cancel));

        buttonCancelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final CustomDialogMultiChoiceFragment customDialogFragment = new CustomDialogMultiChoiceFragment(getResources().
                        getString(R.string.confirmation), getResources().
                        getString(R.string.scheduled_movements_cancel_confirmation_message));

                customDialogFragment.setButtonConfirmOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request runs asynchronously, so the dialog is dismissed at once. The
                        // outcome arrives later through CancelTransferSpiceRequestListener.
                        cancelTransfer();
                        customDialogFragment.dismiss();
                    }
                });
                customDialogFragment.show(getSupportFragmentManager(), "customDialogFragment");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume so the title and subtitle are reapplied each time the screen returns to
        // the foreground. The subtitle was computed once in onCreate.
        ActionBarTitle.setToolBarTitle(this,
                getResources().getString(R.string.scheduled_movements_title), actionBarSubTitle);

        showActionBarItens(R.drawable.bci_logo_selector, null, true);
    }

    @Override
    public void onDestroy() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing here sets no result, so the caller never sees RESULT_OK for this path.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns the label for a movement type and, as a side effect, sets the cancel button's
     * visibility. For example, code 2 (CAGV) gives the maturity string and hides the button, while
     * codes 1 and 3 show it. Any other code returns "" and does not touch the button.
     */
    private String getTransactionName(int tranTypeCode) {
        String transactionName = "";
        switch (tranTypeCode) {
            case CTFI:
                transactionName = getResources().getString(R.string.scheduled_movements_transfer_ctfi);
                findViewById(R.id.buttonCancel).setVisibility(View.VISIBLE);
                break;

            case CAGV:
                transactionName = getResources().getString(R.string.scheduled_movements_maturity);
                findViewById(R.id.buttonCancel).setVisibility(View.GONE);
                break;

            case CTFO:
                transactionName = getResources().getString(R.string.scheduled_movements_transfer_ctfo);
                findViewById(R.id.buttonCancel).setVisibility(View.VISIBLE);
                break;

            default:
                transactionName = "";
        }

        return transactionName;
    }


    /**
     * Binds each field of scheduledMovement to its TextView. Accounts are grouped by 3, the amount
     * and dates go through FormatterClass, and the description row is hidden when the description
     * is empty.
     */
    private void formatFields() {
        String transactionType = getTransactionName(scheduledMovement.getMovType());

        String numberReference = scheduledMovement.getNumRef();
        String description = scheduledMovement.getDesc();
        String debitAccount = scheduledMovement.getDebAccount();
        String creditAccount = scheduledMovement.getCredAccount();
        BigDecimal amountValue =  scheduledMovement.getAmount();
        String amountCurrency = scheduledMovement.getAmountCur();
        String nextTransactionDate = scheduledMovement.getNextDate();
        String endDate = scheduledMovement.getEndDate();

        TextView textViewTransactionTypeValue = (TextView) findViewById(R.id.textViewTransactionTypeValue);
        textViewTransactionTypeValue.setText(transactionType);

        TextView textViewNumberReferenceValue = (TextView) findViewById(R.id.textViewNumberReferenceValue);
        textViewNumberReferenceValue.setText(numberReference);

        TextView textViewDescriptionValue = (TextView) findViewById(R.id.textViewDescriptionValue);
        textViewDescriptionValue.setText(description);

        if(description == null || description.length() == 0)
            findViewById(R.id.layoutDescription).setVisibility(View.GONE);

        TextView textViewDebitAccountValue = (TextView) findViewById(R.id.textViewDebitAccountValue);
        textViewDebitAccountValue.setText(FormatterClass.formatNumberToGroupBy3(debitAccount));

        TextView textViewCreditAccountValue = (TextView) findViewById(R.id.textViewCreditAccountValue);
        textViewCreditAccountValue.setText(FormatterClass.formatNumberToGroupBy3(creditAccount));

        TextView textViewAmountValue = (TextView) findViewById(R.id.textViewAmountValue);
        textViewAmountValue.setText(FormatterClass.formatNumberToDisplay(amountValue));

        TextView textViewAmountCurrency = (TextView) findViewById(R.id.textViewAmountCurrency);
        textViewAmountCurrency.setText(amountCurrency);

        TextView textViewNextValue = (TextView) findViewById(R.id.textViewNextValue);
        textViewNextValue.setText(FormatterClass.formatDateToDisplay(nextTransactionDate));

        TextView textViewEndValue = (TextView) findViewById(R.id.textViewEndValue);
        textViewEndValue.setText(FormatterClass.formatDateToDisplay(endDate));
    }

    public void cancelTransfer() {

        // The movement is identified to the server only by its reference number.
        RequestCancelTransfer requestCancelTransfer = new RequestCancelTransfer(scheduledMovement.getNumRef());

        BasePostSpiceRequest<ResponseCancelTransfer> request = new BasePostSpiceRequest<ResponseCancelTransfer>(
                ResponseCancelTransfer.class, requestCancelTransfer, getSupportFragmentManager(), "json/priv/trf/cancel");
        // A null retry policy means RoboSpice does not resend. A failed cancel is reported once
        // through onRequestFailure.
        request.setRetryPolicy(null);
        spiceManager.execute(request, new CancelTransferSpiceRequestListener());
    }

    public void onRequestCancelTransferComplete(ResponseCancelTransfer transferCallback) {
        // Success means a non-null response whose type is null. A null response or one carrying a
        // type goes to ErrorHandler.
        if (transferCallback != null && transferCallback.getType() == null) {
            CustomDialogFragment customDialogFragment = new CustomDialogFragment(getResources().
                    getString(R.string.scheduled_movements_success_title),
                    getResources().
                    getString(R.string.scheduled_movements_success_message));

            customDialogFragment.setButtonConfirmOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // RESULT_OK is set only on this path, after a successful cancel and the user's
                    // press of the dialog button.
                    Intent intent=new Intent();
                    intent.putExtra("result","");
                    setResult(RESULT_OK,intent);
                    finish();
                }
            });
            // The activity stays open until the user presses the success dialog's button.
            customDialogFragment.show(getSupportFragmentManager(), "RenumerationScheduleDetailFragmentDialog");
        } else {
            ErrorHandler.handlePrivateError(transferCallback, this);
        }
    }


    /**
     * Routes the cancel request's success to onRequestCancelTransferComplete, failures to
     * ErrorHandler with the exception, and progress updates to LoadingFragmentHandler.
     */
    private final class CancelTransferSpiceRequestListener implements RequestProgressListener,
            RequestListener<ResponseCancelTransfer> {

        @Override
        public void onRequestSuccess(ResponseCancelTransfer transferCallback) {
            onRequestCancelTransferComplete(transferCallback);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, ScheduledMovementsDetailsFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, ScheduledMovementsDetailsFragment.this);
        }
    }
}
