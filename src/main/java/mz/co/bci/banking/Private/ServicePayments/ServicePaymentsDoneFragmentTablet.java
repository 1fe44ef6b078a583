/*
 * Shows the last step of a service payment on a tablet: a status icon and text picked from the
 * execution response, the debit account, entity, reference, amount and currency from the payment
 * request, and a three-step indicator with the third step lit. If no pending messages are shown,
 * it also sets up a bottom menu that loads the operation detail or a PDF proof through a RoboSpice
 * manager. In that case it also asks the server for favourite types, so the add-to-favourites
 * button can work. The request and response fields are refilled from the arguments in onCreate,
 * which runs before onCreateView. The spice manager runs from onCreate to onDestroy, and new
 * listeners attach there to any request still pending for the detail and proof response types.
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
import java.util.List;
import java.util.Objects;

import mz.co.bci.R;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.banking.Private.Transfers.OperationDetailsFragmentTablet;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.components.FavoriteDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.RequestObjects.RequestFavoriteTypes;
import mz.co.bci.jsonparser.RequestObjects.RequestOperationDetail;
import mz.co.bci.jsonparser.RequestObjects.RequestServicePayment;
import mz.co.bci.jsonparser.Responseobjs.MeterType;
import mz.co.bci.jsonparser.Responseobjs.ResponseFavoriteTypes;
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

public class ServicePaymentsDoneFragmentTablet extends Fragment {

    /**
     * Log tag for lifecycle and click messages.
     */
    protected final String TAG = "ServPaysDFrag";

    /**
     * One manager per fragment instance, tied to the in-memory service; requests can only run
     * between the start in onCreate and the stop in onDestroy.
     */
    private final SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    /**
     * Payment as sent; it fills the confirmation fields and is handed to the favourites dialog.
     */
    private RequestServicePayment request;
    /**
     * Execution result; its status picks the icon and text, and its log id and operation date
     * drive the detail and proof requests.
     */
    private ResponseServicePaymentExecution response;

    /**
     * Set in onCreateView by casting the host, so the host must be a Private2Activity or the cast
     * throws ClassCastException.
     */
    private Private2Activity activity;
    /**
     * Kept across view creations so that an old view still in a parent can be detached before a
     * new one is inflated.
     */
    private LinearLayout rootLayout;
    /**
     * Log id of the last detail request, stored so the detail dialog built on completion gets it.
     */
    private String logId;

    /**
     * Used when the framework recreates the fragment; the fields are then read back from the
     * arguments in onCreate.
     */
    public ServicePaymentsDoneFragmentTablet() {
    }

    public ServicePaymentsDoneFragmentTablet(RequestServicePayment request, ResponseServicePaymentExecution response) {
        this.request = request;
        this.response = response;
        // Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, request);
        arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, response);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "ServicePaymentsDoneFragment onCreate");

        activity = (Private2Activity) super.getActivity();
        // A root left over from an earlier onCreateView may still sit in a parent; removing it
        // first keeps a view from having two parents.
        if (rootLayout != null) {
            ViewGroup parent = (ViewGroup) rootLayout.getParent();
            if (parent != null)
                parent.removeView(rootLayout);
        }

        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        rootLayout = (LinearLayout) inflater.inflate(R.layout.service_payments_done_fragment_layout, container, false);

        ImageView imageViewCheck = rootLayout.findViewById(R.id.imageViewCheck);
        TextView textViewCheck = rootLayout.findViewById(R.id.textViewCheck);

        // When showPendingMessages returns true, the status icon, favourites lookup and bottom
        // menu are all skipped and the menu is hidden instead.
        if (!ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP3_TAG, activity)) {
            // Statuses are compared ignoring case; a status matching none of the three leaves the
            // layout's default icon and text.
            if (response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)) {
                imageViewCheck.setImageResource(R.drawable.check);
                textViewCheck.setText(getResources().getString(R.string.transfers_success));
            } else if (response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)) {
                imageViewCheck.setImageResource(R.drawable.pending_symbol);
                textViewCheck.setText(getResources().getString(R.string.transfers_pending));
            } else if (response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING_CAPTIVE)) {
                imageViewCheck.setImageResource(R.drawable.pending_symbol);
                textViewCheck.setText(getResources().getString(R.string.transfers_pending_captive));
            }

            formatBottomMenu(response);
            // Runs asynchronously; the favourite button gets a click listener only if a non-empty
            // type list comes back.
            consultAccountTypeList();
        } else {
            hideBottomMenu();
        }

        // The step indicator and the payment fields are filled on both branches.
        formatTopMenu();
        formatConfirmationFields(request);

        Button buttonConfirm = rootLayout.findViewById(R.id.buttonConfirm);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the private area through ActivitiesWorkFlow, using the application
                // context.
                ActivitiesWorkFlow.privateActivity(activity.getApplicationContext());
            }
        });

        return rootLayout;
    }

    /**
     * Posts an empty favourite-types request to the type-list endpoint; the answer goes to
     * ConsultAccountantTypeListListener.
     */
    private void consultAccountTypeList() {
        RequestFavoriteTypes request = new RequestFavoriteTypes();

        BasePostSpiceRequest<ResponseFavoriteTypes> requestQuery =
                new BasePostSpiceRequest<>(ResponseFavoriteTypes.class, request, getParentFragmentManager(), "json/priv/favorite/type/lst");
        // With the retry policy cleared, a failed call is not retried and goes straight to
        // onRequestFailure.
        requestQuery.setRetryPolicy(null);
        this.spiceManager.execute(requestQuery, new ConsultAccountantTypeListListener());
    }

    private void showError(String title, String message) {
        // The dialog is shown with its title as the fragment tag.
        CustomDialogFragment cdf = new CustomDialogFragment(title, message);
        cdf.show(Objects.requireNonNull(getParentFragmentManager()), title);
    }

    private void initAddFavoriteButton(List<MeterType> typeList, String transactType) {
        Button addFavoritesButton = rootLayout.findViewById(R.id.addFavoriteButton);
        // The dialog gets the server's types, the transaction code and the payment request, so the
        // completed payment can be saved as a favourite.
        addFavoritesButton.setOnClickListener(v -> {
            FavoriteDialogFragment dialog = new FavoriteDialogFragment(getString(R.string.addition),
                    typeList, getContext(), transactType, request);

            dialog.show(getParentFragmentManager(), "PrepaidCardChargingDoneFragment");
        });
    }

    @Override
    public void onResume() {
        Log.d(TAG, "ServicePaymentsDoneFragment onResume");
        super.onResume();

        // Set on each resume, so the title comes back after another screen has changed it.
        String title = getResources().getString(R.string.service_payments_title);

        ActionBarTitle.setActionBarTitle(activity, title, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home goes back to the private area, but the item is still passed to the superclass,
            // whose result is returned.
            ActivitiesWorkFlow.privateActivity(activity.getApplicationContext());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The first two steps are shown plain grey and the third gets the rounded shape with white
     * text, marking the final step.
     */
    private void formatTopMenu() {
        TextView textViewFirst = rootLayout.findViewById(R.id.firstIndicator);
        textViewFirst.setBackgroundDrawable(null);
        textViewFirst.setTextColor(this.getResources().getColor(R.color.text_grey_dark));

        TextView textViewSecond = rootLayout.findViewById(R.id.secondIndicator);
        textViewSecond.setBackgroundDrawable(null);
        textViewSecond.setTextColor(this.getResources().getColor(R.color.text_grey_dark));

        TextView textViewThird = rootLayout.findViewById(R.id.thirdIndicator);
        textViewThird.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.shape_rounded_corners));
        textViewThird.setTextColor(this.getResources().getColor(R.color.white));
    }

    private void formatConfirmationFields(RequestServicePayment request) {
        TextView debitAccountText = rootLayout.findViewById(R.id.textViewDebitAccountValue);
        // Account and reference are shown grouped in threes by FormatterClass.
        debitAccountText.setText(FormatterClass.formatNumberToGroupBy3(request.getDebAcc()));

        TextView entityText = rootLayout.findViewById(R.id.textViewEntityValue);
        entityText.setText(request.getEnt());

        TextView refText = rootLayout.findViewById(R.id.textViewReferenceValue);
        refText.setText(FormatterClass.formatNumberToGroupBy3(request.getRef()));

        TextView amountText = rootLayout.findViewById(R.id.textViewTransferValueValue);
        // The amount string must be a valid decimal, since new BigDecimal throws
        // NumberFormatException otherwise.
        amountText.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(request.getAmount())));

        TextView currencyText = rootLayout.findViewById(R.id.textViewTransferValueCurrency);
        currencyText.setText(request.getCur());
    }

    /**
     * Used when pending messages were shown, so neither detail nor proof can be opened.
     */
    private void hideBottomMenu() {
        LinearLayout historicLayout = rootLayout.findViewById(R.id.seeHistoricLayout);
        LinearLayout proofLayout = rootLayout.findViewById(R.id.generateProofLayout);

        historicLayout.setVisibility(View.GONE);
        proofLayout.setVisibility(View.GONE);
    }

    /**
     * Both entries reuse the same item layout, so bottomMenuImage and bottomMenuText are looked up
     * inside each container rather than from the root.
     */
    private void formatBottomMenu(final ResponseServicePaymentExecution response) {
        LinearLayout seeHistoricLayout = rootLayout.findViewById(R.id.seeHistoricLayout);
        ImageView imageDetails = seeHistoricLayout.findViewById(R.id.bottomMenuImage);
        imageDetails.setImageResource(R.drawable.ic_details);
        TextView textViewDetails = seeHistoricLayout.findViewById(R.id.bottomMenuText);
        textViewDetails.setText(getResources().getString(R.string.transfers_see_historic));

        seeHistoricLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "bottomMenuTextHistoric clicked");
                // Detail is requested with the operation date first and the log id second.
                getOperationDetail(response.getOperDate(), response.getLogId());
            }
        });

        LinearLayout generateProofLayout = rootLayout.findViewById(R.id.generateProofLayout);
        ImageView imagePdf = generateProofLayout.findViewById(R.id.bottomMenuImage);
        imagePdf.setImageResource(R.drawable.ic_pdf);
        TextView textViewPdf = generateProofLayout.findViewById(R.id.bottomMenuText);
        // Only the exact, case-sensitive PENDING status hides the proof; a pending-captive status
        // keeps it visible.
        if (response.getStatus().equals(ActivitiesWorkFlow.STATUS_PENDING)) {
            generateProofLayout.setVisibility(View.GONE);
        }

        textViewPdf.setText(getResources().getString(R.string.transfers_generate_proof));

        generateProofLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "bottomMenuTextProof clicked");
                // The array holds the log id first and the operation date second, the reverse of
                // the detail request's argument order.
                getOperationProof(new String[]{response.getLogId(), response.getOperDate()});
            }
        });

    }

    private void getOperationProof(String[] request) {
        // The PDF request gets the fragment manager and context along with the two query values
        // and the proof path.
        GetPdfSpiceRequest<ResponseOperationProof> requestPdf = new GetPdfSpiceRequest<>(ResponseOperationProof.class, getParentFragmentManager(), request, "priv/operproof?", getContext());
        requestPdf.setRetryPolicy(null);
        this.spiceManager.execute(requestPdf, new OperationProofSpiceRequestListener());
    }

    /**
     * A response with a null type counts as success and its file is opened; a null response or one
     * with a type goes to the error handler.
     */
    public void onRequestOperationProofComplete(ResponseOperationProof response) {
        if (response != null && response.getType() == null) {
            PdfReader.openPdf(response.getFile(), getContext());
        } else {
            ErrorHandler.handlePrivateError(response, activity);
        }
    }

    private void getOperationDetail(String date, String logId) {
        // Stored before sending, because the completion callback needs it to build the detail
        // dialog.
        this.logId = logId;
        RequestOperationDetail request = new RequestOperationDetail(date, logId);
        BasePostSpiceRequest<ResponseOperationDetail> requestQuery = new BasePostSpiceRequest<>(ResponseOperationDetail.class, request, getParentFragmentManager(), "json/priv/cust/opdet");
        // Unlike the other two requests, this one keeps its default retry policy.
        this.spiceManager.execute(requestQuery, new OperationDetailRequestListener());
    }

    public void onRequestOperationDetailComplete(ResponseOperationDetail response) {
        if (response != null && response.getType() == null) {
            // The detail is shown as a dialog with no tag.
            OperationDetailsFragmentTablet dialog = new OperationDetailsFragmentTablet(response, logId);
            dialog.show(getParentFragmentManager(), null);
        } else {
            ErrorHandler.handlePrivateError(response, activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here because the framework rebuilds the fragment through the
        // no-argument constructor.
        request = (RequestServicePayment) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
        response = (ResponseServicePaymentExecution) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);
        // The manager must start before any execute call in onCreateView or in the click handlers.
        spiceManager.start(getActivity());
        // A null cache key and new listeners let a request still running from a previous instance
        // deliver its result to this one.
        spiceManager.addListenerIfPending(ResponseOperationProof.class, null, new OperationProofSpiceRequestListener());
        spiceManager.addListenerIfPending(ResponseOperationDetail.class, null, new OperationDetailRequestListener());
    }

    @Override
    public void onDestroy() {
        // Stopped only if it was started, so onDestroy can follow a failed onCreate.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * A failure shows a generic error dialog; a null or empty type list leaves the favourite
     * button without a listener.
     */
    private class ConsultAccountantTypeListListener implements RequestListener<ResponseFavoriteTypes> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            showError(getResources().getString(R.string.error), getResources().getString(R.string.update_data_default_error));
        }

        @Override
        public void onRequestSuccess(ResponseFavoriteTypes response) {
            if (response != null && response.getTypes() != null && !response.getTypes().isEmpty()) {
                initAddFavoriteButton(response.getTypes(), TransactionCode.SERVICE_PAYMENT);
            }
        }
    }

    /**
     * Progress updates go to LoadingFragmentHandler; a failure goes to the error handler with no
     * response and the exception.
     */
    public final class OperationDetailRequestListener implements RequestProgressListener, RequestListener<ResponseOperationDetail> {
        @Override
        public void onRequestSuccess(ResponseOperationDetail detail) {
            onRequestOperationDetailComplete(detail);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, ServicePaymentsDoneFragmentTablet.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, ServicePaymentsDoneFragmentTablet.this);
        }
    }

    /**
     * Same wiring as the detail listener, but a success opens the PDF proof.
     */
    public final class OperationProofSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseOperationProof> {

        @Override
        public void onRequestSuccess(ResponseOperationProof result) {
            onRequestOperationProofComplete(result);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, ServicePaymentsDoneFragmentTablet.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, ServicePaymentsDoneFragmentTablet.this);
        }
    }
}
