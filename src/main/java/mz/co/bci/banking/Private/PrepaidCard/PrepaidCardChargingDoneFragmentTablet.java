/*
 * Shows the final result screen of a prepaid card charge on a tablet, built from the payment
 * request and the execution response. onCreate reads both back from the fragment arguments and
 * starts the SpiceManager, and onCreateView then builds the screen from them. Unless pending
 * messages are shown or no response exists, the screen shows the status, fetches favourite types
 * for the add-favourite button, and wires the history and proof entries. Each entry starts a
 * server call whose listener hands the result back to this fragment. The result opens either a
 * details dialog or a PDF, and errors go to ErrorHandler.
 */
package mz.co.bci.banking.Private.PrepaidCard;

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

import androidx.appcompat.app.AppCompatActivity;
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
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;

public class PrepaidCardChargingDoneFragmentTablet extends Fragment {
    protected final String TAG = "SrvPaymentsDoneFragment";
    private LinearLayout rootLayout;
    private Private2Activity activity;
    private RequestServicePayment request;
    private ResponseServicePaymentExecution response;
    /**
     * Set by getOperationDetail before the request is sent, then read when the response arrives,
     * to pass the same log id to the details dialog.
     */
    private String logId;
    /**
     * One manager per fragment: it is started in onCreate and stopped in onDestroy, so requests
     * can only be executed between those two callbacks.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    public PrepaidCardChargingDoneFragmentTablet() {
    }

    public PrepaidCardChargingDoneFragmentTablet(RequestServicePayment request,
                                                 ResponseServicePaymentExecution response) {
        this.request = request;
        this.response = response;
        // Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, request);
        arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, response);
        setArguments(arguments);
    }

    /**
     * Posts an empty RequestFavoriteTypes to the favourite type list endpoint. With a null retry
     * policy a failed call is not retried, and ConsultAccountantTypeListListener receives the
     * outcome.
     */
    private void consultAccountTypeList() {
        RequestFavoriteTypes creditCardsRequest = new RequestFavoriteTypes();
        BasePostSpiceRequest<ResponseFavoriteTypes> request =
                new BasePostSpiceRequest<>(ResponseFavoriteTypes.class, creditCardsRequest,
                        getParentFragmentManager(), "json/priv/favorite/type/lst");
        request.setRetryPolicy(null);
        spiceManager.execute(request, new ConsultAccountantTypeListListener());
    }

    private class ConsultAccountantTypeListListener implements RequestListener<ResponseFavoriteTypes> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failed lookup only shows an error dialog; the add-favourite button is left without
            // a click listener.
            showError(getResources().getString(R.string.error), getResources().getString(R.string.update_data_default_error));
        }

        @Override
        public void onRequestSuccess(ResponseFavoriteTypes responseFavoriteTypes) {
            // Only a non-null, non-empty type list wires the add-favourite button. Otherwise the
            // button stays in the layout but does nothing when tapped.
            if (responseFavoriteTypes != null && responseFavoriteTypes.getTypes() != null && !responseFavoriteTypes.getTypes().isEmpty()) {
                String favoriteType = null;
                // The request's entity type picks the favourite type: "BC" gives "PGS2", "EC"
                // gives "BCPP", and any other value passes null to the dialog.
                String entityType = request.getEntityType();
                if (entityType.equals("BC")) {
                    favoriteType = "PGS2";
                } else if (entityType.equals("EC")) {
                    favoriteType = "BCPP";
                }

                initAddFavoriteButton(responseFavoriteTypes.getTypes(), favoriteType);
            }
        }
    }

    private void showError(String title, String message) {
        CustomDialogFragment dialog = new CustomDialogFragment(title, message);
        // The title doubles as the fragment tag of the dialog.
        dialog.show(Objects.requireNonNull(getParentFragmentManager()), title);
    }

    private void initAddFavoriteButton(List<MeterType> types, String favoriteType) {

        Button button = (Button) rootLayout.findViewById(R.id.addFavoriteButton);

        // Each tap creates a new FavoriteDialogFragment from the fetched types, the chosen
        // favourite type and the original payment request, so the favourite is built from what was
        // paid.
        button.setOnClickListener((View v) -> {
            FavoriteDialogFragment dialog = new FavoriteDialogFragment(getString(R.string.addition), types, getActivity(),
                    favoriteType, request);
            dialog.show(getParentFragmentManager(), "PrepaidCardChargingDoneFragment");
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "ServicePaymentsDoneFragment onCreate");
        activity = (Private2Activity) super.getActivity();

        // A rootLayout kept from an earlier view creation may still be attached to its old parent,
        // so it is detached before a new layout replaces the field.
        if (rootLayout != null) {
            ViewGroup parent = (ViewGroup) rootLayout.getParent();
            if (parent != null)
                parent.removeView(rootLayout);
        }

        rootLayout = (LinearLayout) inflater.inflate(R.layout.service_payments_done_fragment_layout, container, false);
        ImageView confirmationImage = (ImageView) rootLayout.findViewById(R.id.imageViewCheck);
        TextView confirmationText = (TextView) rootLayout.findViewById(R.id.textViewCheck);

        // When pending messages are shown, or no response came (unknown result), the status icon
        // and text keep their layout defaults, favourite types are not fetched, and the history and
        // proof entries are hidden.
        boolean showPendingMessages = ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP3_TAG, activity);

        // Only SUCCESS, PENDING and PENDING_CAPTIVE (compared ignoring case) change the icon and
        // text. Any other status keeps the layout defaults but still fetches favourites and sets
        // up the bottom menu.
        if (!showPendingMessages && response != null) {
            if (response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)) {
                confirmationImage.setImageResource(R.drawable.check);
                confirmationText.setText(getResources().getString(R.string.transfers_success));
            } else if (response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)) {
                confirmationImage.setImageResource(R.drawable.pending_symbol);
                confirmationText.setText(getResources().getString(R.string.transfers_pending));
            } else if (response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING_CAPTIVE)) {
                confirmationImage.setImageResource(R.drawable.pending_symbol);
                confirmationText.setText(getResources().getString(R.string.transfers_pending_captive));
            }

            consultAccountTypeList();
            formatBottomMenu(response);
        } else {
            hideBottomMenu();
        }

        // Runs in every case, marking the third step of the three-step indicator as current.
        formatTopMenu();

        // Filled from the request alone, so the paid data shows even when no response exists.
        formatConfirmationFields(request);

        Button buttonConfirm = rootLayout.findViewById(R.id.buttonConfirm);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm returns to the private area through the application context.
                ActivitiesWorkFlow.privateActivity(activity.getApplicationContext());
            }
        });

        return rootLayout;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "ServicePaymentsDoneFragment onResume");
        super.onResume();
        ActionBarTitle.setToolBarTitleAndHamburgerIcon((AppCompatActivity) getActivity(), getResources()
                .getString(R.string.service_payments_title), null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button navigates the same way as Confirm; the method still returns whatever
            // the superclass returns.
            case android.R.id.home: {
                ActivitiesWorkFlow.privateActivity(activity.getApplicationContext());
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void formatTopMenu() {
        TextView firstIndicator = (TextView) rootLayout.findViewById(R.id.firstIndicator);
        // The first two step labels lose their background and turn dark grey; only the third gets
        // the rounded highlight and white text.
        firstIndicator.setBackgroundDrawable(null);
        firstIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));
        TextView secondIndicator = (TextView) rootLayout.findViewById(R.id.secondIndicator);
        secondIndicator.setBackgroundDrawable(null);
        secondIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));
        TextView thirdIndicator = (TextView) rootLayout.findViewById(R.id.thirdIndicator);
        thirdIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        thirdIndicator.setTextColor(getResources().getColor(R.color.white));
    }

    private void formatConfirmationFields(RequestServicePayment request) {
        TextView textViewDebitAccountValue = (TextView) rootLayout.findViewById(R.id.textViewDebitAccountValue);
        // The debit account and the reference go through formatNumberToGroupBy3 for grouped
        // display. The amount is turned into a BigDecimal before formatNumberToDisplay, and the
        // currency is shown as given.
        textViewDebitAccountValue.setText(FormatterClass.formatNumberToGroupBy3(request.getDebAcc()));

        TextView textViewEntityValue = (TextView) rootLayout.findViewById(R.id.textViewEntityValue);
        textViewEntityValue.setText(request.getEnt());

        TextView textViewReferenceValue = (TextView) rootLayout.findViewById(R.id.textViewReferenceValue);
        textViewReferenceValue.setText(FormatterClass.formatNumberToGroupBy3(request.getRef()));

        TextView textViewTransferValueValue = (TextView) rootLayout.findViewById(R.id.textViewTransferValueValue);
        textViewTransferValueValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(request.getAmount())));

        TextView textViewTransferValueCurrency = (TextView) rootLayout.findViewById(R.id.textViewTransferValueCurrency);
        textViewTransferValueCurrency.setText(request.getCur());
    }

    private void hideBottomMenu() {
        // Used when the result is unknown or pending messages are shown, so neither the history
        // nor the proof entry can be opened.
        LinearLayout seeHistoricLayout = (LinearLayout) rootLayout.findViewById(R.id.seeHistoricLayout);
        LinearLayout generateProofLayout = (LinearLayout) rootLayout.findViewById(R.id.generateProofLayout);
        seeHistoricLayout.setVisibility(View.GONE);
        generateProofLayout.setVisibility(View.GONE);
    }

    /**
     * Both entries include the same sub-layout with ids bottomMenuImage and bottomMenuText, so
     * each lookup is done inside its own container to reach the right pair. The click listeners
     * capture transferResponse, so they use the response given here.
     */
    private void formatBottomMenu(final ResponseServicePaymentExecution transferResponse) {
        LinearLayout seeHistoricLayout = (LinearLayout) rootLayout.findViewById(R.id.seeHistoricLayout);
        ImageView bottomMenuImageHistoric = (ImageView) seeHistoricLayout.findViewById(R.id.bottomMenuImage);
        bottomMenuImageHistoric.setImageResource(R.drawable.ic_details);
        TextView bottomMenuTextHistoric = (TextView) seeHistoricLayout.findViewById(R.id.bottomMenuText);
        bottomMenuTextHistoric.setText(getResources().getString(R.string.transfers_see_historic));
        seeHistoricLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "bottomMenuTextHistoric clicked");
                getOperationDetail(transferResponse.getOperDate(), transferResponse.getLogId());
            }
        });
        LinearLayout generateProofLayout = (LinearLayout) rootLayout.findViewById(R.id.generateProofLayout);
        ImageView bottomMenuImageProof = (ImageView) generateProofLayout.findViewById(R.id.bottomMenuImage);
        bottomMenuImageProof.setImageResource(R.drawable.ic_pdf);
        TextView bottomMenuTextProof = (TextView) generateProofLayout.findViewById(R.id.bottomMenuText);
        // The proof entry is hidden only for STATUS_PENDING. A PENDING_CAPTIVE or successful
        // result keeps it visible.
        if (ActivitiesWorkFlow.STATUS_PENDING.equalsIgnoreCase(transferResponse.getStatus())) {
            generateProofLayout.setVisibility(View.GONE);
        }
        bottomMenuTextProof.setText(getResources().getString(R.string.transfers_generate_proof));
        generateProofLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "bottomMenuTextProof clicked");
                // The parameter order for the proof is log id first, then operation date, which is
                // the reverse of the order getOperationDetail takes them in.
                getOperationProof(new String[]{transferResponse.getLogId(), transferResponse.getOperDate()});
            }
        });
    }

    /**
     * Builds a GetPdfSpiceRequest on the "priv/operproof?" path with the given parameters; as with
     * the favourites call, retry is switched off.
     */
    private void getOperationProof(String[] requestParams) {
        GetPdfSpiceRequest<ResponseOperationProof> request = new GetPdfSpiceRequest<>(ResponseOperationProof.class
                , getParentFragmentManager(), requestParams,
                "priv/operproof?", getContext());
        request.setRetryPolicy(null);
        spiceManager.execute(request, new OperationProofSpiceRequestListener());
    }

    public void onRequestOperationProofComplete(final ResponseOperationProof result) {
        // A non-null result with no type counts as success and its file is opened as a PDF. A
        // typed result, or a null one, goes to ErrorHandler instead.
        if (result != null && result.getType() == null) {
            PdfReader.openPdf(result.getFile(), getContext());
        } else {
            ErrorHandler.handlePrivateError(result, activity);
        }
    }

    private void getOperationDetail(String operDate, String logId) {
        this.logId = logId;
        // The detail request is posted with the default retry policy, unlike the other two calls
        // here.
        RequestOperationDetail requestOperationDetail = new RequestOperationDetail(operDate, logId);
        BasePostSpiceRequest<ResponseOperationDetail> request =
                new BasePostSpiceRequest<>(ResponseOperationDetail.class, requestOperationDetail, getParentFragmentManager(), "json/priv/cust/opdet");
        spiceManager.execute(request, new OperationDetailRequestListener());
    }

    public void onRequestOperationDetailComplete(ResponseOperationDetail responseOperationDetail) {
        // Same convention as the proof: a null type means success. The details dialog receives the
        // logId stored when the request was sent.
        if (responseOperationDetail != null && responseOperationDetail.getType() == null) {
            OperationDetailsFragmentTablet operationDetailsFragment = new OperationDetailsFragmentTablet(responseOperationDetail,
                    logId);
            operationDetailsFragment.show(getParentFragmentManager(), null);
        } else {
            ErrorHandler.handlePrivateError(responseOperationDetail, activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These reads overwrite anything the two-argument constructor set. When the system
        // recreates the fragment through the no-argument constructor, the arguments are the only
        // source.
        request = (RequestServicePayment) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
        response = (ResponseServicePaymentExecution) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);
        spiceManager.start(getActivity());
        // Re-attaches fresh listeners to any proof or detail request of those result classes still
        // pending, so a result that arrives after the fragment was recreated still reaches
        // onRequest...Complete.
        spiceManager.addListenerIfPending(ResponseOperationProof.class, null,
                new OperationProofSpiceRequestListener());
        spiceManager.addListenerIfPending(ResponseOperationDetail.class, null,
                new OperationDetailRequestListener());
    }

    @Override
    public void onDestroy() {
        // shouldStop is called only if the manager was started, which pairs it with the start in
        // onCreate.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * Progress updates drive the loading indicator through LoadingFragmentHandler. A failure goes
     * to ErrorHandler with this fragment and the exception, and a result is passed to
     * onRequestOperationProofComplete.
     */
    public final class OperationProofSpiceRequestListener implements RequestProgressListener,
            RequestListener<ResponseOperationProof> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, PrepaidCardChargingDoneFragmentTablet.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, PrepaidCardChargingDoneFragmentTablet.this);
        }

        @Override
        public void onRequestSuccess(ResponseOperationProof result) {
            onRequestOperationProofComplete(result);
        }
    }

    /**
     * Same pattern as the proof listener: progress goes to LoadingFragmentHandler, failures to
     * ErrorHandler, and results to onRequestOperationDetailComplete.
     */
    public final class OperationDetailRequestListener implements RequestProgressListener,
            RequestListener<ResponseOperationDetail> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, PrepaidCardChargingDoneFragmentTablet.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, PrepaidCardChargingDoneFragmentTablet.this);
        }

        @Override
        public void onRequestSuccess(ResponseOperationDetail responseOperationDetail) {
            onRequestOperationDetailComplete(responseOperationDetail);
        }
    }
}
