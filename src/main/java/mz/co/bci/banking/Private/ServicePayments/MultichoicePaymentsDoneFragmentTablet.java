/*
 * Shows the result screen after a Multichoice payment has been submitted, together with links to
 * the operation detail and to a PDF proof. The constructor stores its inputs in the arguments, and
 * onCreate reads them back and starts the SpiceManager. onCreateView inflates the layout and picks
 * the status icon and text from the response status. When ErrorHandler.showPendingMessages returns
 * true, the bottom menu is hidden instead. The service, package, period and amount shown are
 * looked up by matching the request's IDs inside the dealer at dealerPosition. The bottom links
 * run requests through the one shared SpiceManager, whose listeners forward results to the two
 * onRequest...Complete methods; onDestroy stops the manager.
 */
package mz.co.bci.banking.Private.ServicePayments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

import mz.co.bci.R;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.banking.Private.Transfers.OperationDetailsFragmentTablet;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Objects.CurrentAccountDetail;
import mz.co.bci.jsonparser.Objects.Dealer;
import mz.co.bci.jsonparser.Objects.Period;
import mz.co.bci.jsonparser.Objects.Service;
import mz.co.bci.jsonparser.RequestObjects.RequestMultichoicePayment;
import mz.co.bci.jsonparser.RequestObjects.RequestOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseMultichoiceEntityList;
import mz.co.bci.jsonparser.Responseobjs.ResponseMultichoicePayment;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationProof;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;
import mz.co.bci.utils.PinMenu;

/**
 * Final confirmation step of the Multichoice payment flow on tablets. It shows the outcome and the
 * details of the payment just made, and offers links to the operation detail and to a PDF proof.
 * All input comes through the constructor, which also keeps it in the arguments Bundle.
 */
public class MultichoicePaymentsDoneFragmentTablet extends Fragment{

    /**
     * Root view of the screen. It is kept between onCreateView calls, so an older instance is
     * first detached from its previous parent before a new one is inflated.
     */
    private LinearLayout ll;
    private String cardNumber;
    private CurrentAccountDetail currentAccountDetail;
    private ResponseMultichoicePayment responseTransfer;
    private RequestMultichoicePayment requestTransfer;
    /**
     * Host activity, assigned in onCreateView. onResume, the click handlers and the error paths
     * all rely on it having been set there first.
     */
    private Private2Activity fa;
    protected final String TAG = "MultPaysDoneFragment";
    private Button newSmsTokenBtn;
    private EditText smsTokenEt;
    private PinMenu pinMenu;
    /**
     * Single request manager shared by the detail and proof requests. It is started in onCreate
     * with the activity and stopped in onDestroy.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    private boolean isOperAuth = false;
    /**
     * The fields from here to amount are filled only by getDealerValues. Any that find no matching
     * ID keep null, or 0.0 for amount.
     */
    private String serviceDesc;
    private String packageDesc;
    private String periodDesc;
    private String amountCurrency;
    private double amount;
    /**
     * Index into responseEntities.getDealerList() of the dealer the payment was made to.
     */
    private int dealerPosition;
    private ResponseMultichoiceEntityList responseEntities;
    /**
     * Set by getOperationDetail so that onRequestOperationDetailComplete can pass the same id on
     * to the detail dialog.
     */
    private String logId;

    /**
     * No-argument constructor used when the system recreates the fragment. Its fields are then
     * restored in onCreate from the arguments Bundle that the other constructor set.
     */
    public MultichoicePaymentsDoneFragmentTablet() {
    }

    public MultichoicePaymentsDoneFragmentTablet(String cardNumber, CurrentAccountDetail currentAccountDetail, ResponseMultichoicePayment responseTransfer, ResponseMultichoiceEntityList responseEntities, RequestMultichoicePayment requestTransfer,int dealerPosition) {
        super();
        this.cardNumber = cardNumber;
        this.currentAccountDetail = currentAccountDetail;
        this.responseTransfer = responseTransfer;
        this.requestTransfer = requestTransfer;
        this.responseEntities = responseEntities;
        this.dealerPosition = dealerPosition;
        // Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putString(ActivitiesWorkFlow.CARD_NUMBER_TAG, cardNumber);
        arguments.putSerializable(ActivitiesWorkFlow.ACCOUNT_DETAILS_TAG, currentAccountDetail);
        arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, responseTransfer);
        arguments.putSerializable(ActivitiesWorkFlow.ENTITY_LIST_TAG, responseEntities);
        arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, requestTransfer);
        arguments.putInt(ActivitiesWorkFlow.DEALER_POS_TAG, dealerPosition);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every value is read back from the arguments, so a fragment recreated by the system has
        // the same inputs as one built with the full constructor.
        cardNumber = getArguments().getString(ActivitiesWorkFlow.CARD_NUMBER_TAG);
        currentAccountDetail = (CurrentAccountDetail) getArguments().getSerializable(ActivitiesWorkFlow.ACCOUNT_DETAILS_TAG);
        responseTransfer = (ResponseMultichoicePayment) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);
        responseEntities = (ResponseMultichoiceEntityList) getArguments().getSerializable(ActivitiesWorkFlow.ENTITY_LIST_TAG);
        requestTransfer = (RequestMultichoicePayment) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
        dealerPosition = getArguments().getInt(ActivitiesWorkFlow.DEALER_POS_TAG);
        // Must run before any execute call on the manager.
        spiceManager.start(getActivity());
        // Reattaches fresh listeners to a proof or detail request that is still pending from an
        // earlier instance. Its result then reaches this instance's handlers.
        spiceManager.addListenerIfPending(ResponseOperationProof.class, null, new OperationProofSpiceRequestListener());
        spiceManager.addListenerIfPending(ResponseOperationDetail.class, null, new OperationDetailRequestListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "MultichoicePaymentsDoneFragment onCreate");
        // The host must be a Private2Activity, or this cast throws ClassCastException.
        fa = (Private2Activity) super.getActivity();

        if (ll != null) {
            ViewGroup parent = (ViewGroup) ll.getParent();
            if (parent != null) {
                parent.removeView(ll);
            }
        }

        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        ll = (LinearLayout) inflater.inflate(R.layout.multichoice_payments_done_fragment_layout, container, false);

        ImageView iv = (ImageView) ll.findViewById(R.id.imageViewCheck);
        TextView tv = (TextView) ll.findViewById(R.id.textViewCheck);
        /* Mostrar Mensagem e Checks de acordo ao estado*/
        if (!ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP3_TAG, fa)) {
            // Status is compared ignoring case. A status that matches none of the three branches
            // leaves the layout's default icon and text in place.
            if (responseTransfer.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)) {
                iv.setImageResource(R.drawable.check);
                tv.setText(getResources().getString(R.string.transfers_success));
            } else if (responseTransfer.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)) {
                iv.setImageResource(R.drawable.pending_symbol);
                tv.setText(getResources().getString(R.string.transfers_pending));
            } else if (responseTransfer.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING_CAPTIVE)) {
                iv.setImageResource(R.drawable.pending_symbol);
                tv.setText(getResources().getString(R.string.transfers_pending_captive));

            }
            // The detail and proof links are wired only when no pending messages were shown.
            // Otherwise both are hidden.
            formatBottomMenu(responseTransfer);
        } else {
            hideBottomMenu();
        }

        formatTopMenu();
        // Called after ll is inflated, because it looks up its TextViews inside ll.
        formatConfirmationFields(requestTransfer);

        Button backMainBtn = ll.findViewById(R.id.buttonConfirm);
        backMainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitiesWorkFlow.privateActivity(fa.getApplicationContext());
            }
        });

        return ll;
    }

    /**
     * Reads the requestTransfer field rather than its parameter. It calls getDealerValues first,
     * because the description, amount and currency fields it displays are filled only by that
     * lookup.
     */
    private void formatConfirmationFields(RequestMultichoicePayment requestTransfer2) {

        //Pesquisa as descrições do serviço, pacote e período escolhidos
        getDealerValues(requestTransfer.getServiceId(),requestTransfer.getPackageId(),requestTransfer.getPeriodId());
        TextView tv;
        tv = (TextView) ll.findViewById(R.id.textViewAccountNumberValue);
        tv.setText(FormatterClass.formatNumberToGroupBy3(currentAccountDetail.getAccNum()));

        tv = (TextView) ll.findViewById(R.id.textViewServiceCodeValue);
        tv.setText(serviceDesc);

        tv = (TextView) ll.findViewById(R.id.textViewPackageValue);
        tv.setText(packageDesc);

        tv = (TextView) ll.findViewById(R.id.textViewPeriodValue);
        tv.setText(periodDesc);


        TextView tvValue;
        TextView tvCurrency;

        tvValue = (TextView) ll.findViewById(R.id.textViewTransferValueValue);
        tvCurrency = (TextView) ll.findViewById(R.id.textViewTransferValueCurrency);
        // The amount shown comes from the matched period's amount, not from the request. With no
        // matching period it stays 0.0 and is displayed as zero.
        tvValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(amount)));
        // amountCurrency is a String, so this resolves to String.valueOf(Object). A currency left
        // null by the lookup therefore shows as the text "null".
        tvCurrency.setText((String.valueOf(amountCurrency)));

        tv = (TextView) ll.findViewById(R.id.textViewCardNumberValue);
        // The card number displayed is the one carried in the request, not the cardNumber field
        // restored from the arguments.
        tv.setText(FormatterClass.formatNumberToGroupBy3(requestTransfer.getCardNum().toString()));

        tv = (TextView) ll.findViewById(R.id.textViewRegistNumberValue);
        // Concatenating with an empty string turns operNum into text, whatever numeric type it
        // has.
        tv.setText("" + responseTransfer.getOperNum());

        tv = (TextView) ll.findViewById(R.id.textViewReferenceValue);
        tv.setText(responseTransfer.getReference());

    }

    /**
     * Walks dealer, then service, then package, then period, matching each ID in turn. For
     * example, with serviceId 5, packageId 12 and periodId 3, it finds service 5, then package 12
     * within that service, then period 3 within that package, and copies that period's
     * description, amount and currency. The loops never break, so among duplicate IDs the last
     * match wins. A service that matches while its package does not sets only serviceDesc.
     */
    private void getDealerValues(int serviceId, int packageId, int periodId) {
        // Throws IndexOutOfBoundsException if dealerPosition is outside the dealer list.
        Dealer dealer = responseEntities.getDealerList().get(dealerPosition);
        for (Service service : dealer.getServiceList()) {
            if (service.getId() == serviceId) {
                serviceDesc = service.getDescription();
                for (mz.co.bci.jsonparser.Objects.Package packg : service.getPackageList()) {
                    if (packg.getId() == packageId) {
                        packageDesc = packg.getDescription();
                        for (Period period : packg.getPeriodList()) {
                            if (period.getId() == periodId) {
                                periodDesc = period.getDescription();
                                amount = period.getAmount();
                                amountCurrency = period.getCurrency();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the third step indicator as the current one, with a rounded background and white text,
     * and clears the first two to plain dark grey.
     */
    private void formatTopMenu() {
        TextView ti = ll.findViewById(R.id.firstIndicator);
        ti.setBackgroundDrawable(null);
        ti.setTextColor(getResources().getColor(R.color.text_grey_dark));
        ti = ll.findViewById(R.id.secondIndicator);
        ti.setBackgroundDrawable(null);
        ti.setTextColor(getResources().getColor(R.color.text_grey_dark));
        ti = ll.findViewById(R.id.thirdIndicator);
        ti.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        ti.setTextColor(getResources().getColor(R.color.white));
    }

    /*
     * Metodo para esconder o menu de baixo quando existem mensagens pendentes
     * */
    private void hideBottomMenu() {
        LinearLayout seeHistoricLayout = ll.findViewById(R.id.seeHistoricLayout);
        LinearLayout generateProofLayout = ll.findViewById(R.id.generateProofLayout);

        seeHistoricLayout.setVisibility(View.GONE);
        generateProofLayout.setVisibility(View.GONE);

    }

    private void formatBottomMenu(final ResponseMultichoicePayment response) {
        TextView tv;
        ImageView iv;
        LinearLayout seeHistoricLayout = ll.findViewById(R.id.seeHistoricLayout);
        // Both bottom layouts use the same child IDs, bottomMenuImage and bottomMenuText, so each
        // lookup is scoped to its own layout.
        iv = seeHistoricLayout.findViewById(R.id.bottomMenuImage);
        iv.setImageResource(R.drawable.ic_details);
        tv = seeHistoricLayout.findViewById(R.id.bottomMenuText);
        tv.setText(getResources().getString(R.string.transfers_see_historic));
        seeHistoricLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "bottomMenuTextHistoric clicked");
                // operDate and logId come from the payment response captured as the final
                // parameter.
                getOperationDetail(response.getOperDate(), response.getLogId());
            }
        });

        LinearLayout generateProofLayout = ll.findViewById(R.id.generateProofLayout);
        iv = generateProofLayout.findViewById(R.id.bottomMenuImage);
        iv.setImageResource(R.drawable.ic_pdf);
        tv = generateProofLayout.findViewById(R.id.bottomMenuText);
        // The proof link is hidden only for STATUS_PENDING. STATUS_PENDING_CAPTIVE still shows it,
        // and the click listener below is attached either way.
        if (ActivitiesWorkFlow.STATUS_PENDING.equalsIgnoreCase(response.getStatus())) {
            generateProofLayout.setVisibility(View.GONE);
        }
        tv.setText(getResources().getString(R.string.transfers_generate_proof));
        generateProofLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "bottomMenuTextProof clicked");
                // The proof parameters are passed as logId followed by operDate, the reverse of
                // the argument order of getOperationDetail.
                getOperationProof(new String[]{response.getLogId(), response.getOperDate()});
            }
        });
    }


    private void getOperationDetail(String operDate, String logId) {
        this.logId = logId;
        RequestOperationDetail request = new RequestOperationDetail(operDate, logId);
        // Posts the operation date and log id to the operation-detail endpoint. The response is
        // parsed into ResponseOperationDetail.
        BasePostSpiceRequest<ResponseOperationDetail> spiceRequest = new BasePostSpiceRequest<ResponseOperationDetail>(ResponseOperationDetail.class, request, this.getParentFragmentManager(), "json/priv/cust/opdet");
        // A new listener is used for each call, and it reports back to this fragment through the
        // outer-class methods.
        spiceManager.execute(spiceRequest, new OperationDetailRequestListener());
    }


    private void getOperationProof(String[] params) {
        GetPdfSpiceRequest<ResponseOperationProof> request = new GetPdfSpiceRequest<ResponseOperationProof>(ResponseOperationProof.class, getParentFragmentManager(), params, "priv/operproof?", getContext());
        // With no retry policy set, a failed PDF request is not retried and goes straight to
        // onRequestFailure.
        request.setRetryPolicy(null);
        spiceManager.execute(request, new OperationProofSpiceRequestListener());
    }

    @Override
    public void onResume() {
        Log.d(TAG, "MultichoicePaymentsDoneFragment onResume");
        super.onResume();
        // Uses fa, which onCreateView has already assigned, since onCreateView runs before
        // onResume.
        ActionBarTitle.setActionBarTitle(fa, getResources().getString(R.string.multichoice_payments_title), null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go back to the private area.
                ActivitiesWorkFlow.privateActivity(fa.getApplicationContext());
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onRequestOperationDetailComplete(ResponseOperationDetail response) {

        // A non-null response with a null type is treated as success. A null response, or one
        // carrying a type, goes to ErrorHandler.
        if (response != null && response.getType() == null) {
            // The dialog receives the logId stored when the detail request was made.
            new OperationDetailsFragmentTablet(response, logId).show(getParentFragmentManager(), null);
        } else {
            ErrorHandler.handlePrivateError(response, fa);
        }
    }

    public void onRequestOperationProofComplete(ResponseOperationProof response) {
        if (response != null && response.getType() == null) {
            // The downloaded proof file is handed to PdfReader for display.
            PdfReader.openPdf(response.getFile(), getContext());
        } else {
            ErrorHandler.handlePrivateError(response, fa);

        }
    }

    @Override
    public void onDestroy() {
        // shouldStop is called only if start has actually run.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * Inner, non-static class, so its callbacks can reach the fragment through
     * MultichoicePaymentsDoneFragmentTablet.this. Progress updates drive the loading UI, failures
     * go to ErrorHandler with a null response and the exception, and successes are forwarded to
     * onRequestOperationDetailComplete.
     */
    public final class OperationDetailRequestListener implements RequestProgressListener,
            RequestListener<ResponseOperationDetail> {

        public OperationDetailRequestListener() {
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, MultichoicePaymentsDoneFragmentTablet.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, MultichoicePaymentsDoneFragmentTablet.this);
        }

        @Override
        public void onRequestSuccess(ResponseOperationDetail result) {
            onRequestOperationDetailComplete(result);
        }
    }

    /**
     * Same structure as OperationDetailRequestListener, but it forwards successes to
     * onRequestOperationProofComplete, which opens the returned PDF.
     */
    public final class OperationProofSpiceRequestListener implements RequestProgressListener,
            RequestListener<ResponseOperationProof> {

        public OperationProofSpiceRequestListener() {
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, MultichoicePaymentsDoneFragmentTablet.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, MultichoicePaymentsDoneFragmentTablet.this);

        }

        @Override
        public void onRequestSuccess(ResponseOperationProof result) {
            onRequestOperationProofComplete(result);
        }
    }

}
