/*
 * Shows the card account payment result as a fragment inside a Private2Activity host. The
 * five-argument constructor stores the data in fields and in the arguments bundle. onCreate reads
 * the data back from the arguments and starts a SpiceManager on the host, and onCreateView
 * inflates the layout and fills the header, step indicators, body and bottom menu from those
 * fields. The bottom options fetch the operation's details, shown with
 * OperationDetailsFragmentTablet on the parent fragment manager, or its PDF proof, opened with
 * PdfReader. Inner listener classes forward each outcome to an onRequest...Complete method or to
 * ErrorHandler, and creating the view also clears the card operations menu selection when that
 * menu is shown.
 */
package mz.co.bci.banking.Private.CardOperations;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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

import mz.co.bci.R;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.banking.Private.Transfers.OperationDetailsFragmentTablet;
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
 * Tablet fragment for the card account payment result. Its data comes through the constructor and
 * is held in fields and in the arguments.
 */
public class CardAccountPaymentDoneFragmentTablet extends Fragment {

    protected final String TAG = "CardAccPayDoneFragment";
    /**
     * Started in onCreate with the host activity and stopped in onDestroy; requests may only run
     * between the two.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    /**
     * Set only in getOperationDetail and read when the details succeed, so it holds the log id of
     * the latest details request.
     */
    private String logId;

    private String cardAccountName;
    private String cardAccountNumber;
    /**
     * Cleared to null in onCreateView when pending messages are shown, which makes formatBody hide
     * the response section.
     */
    private ResponseCardAccountPaymentExecution cardAccountPayment;
    private String paymentAmount;
    private String accountCurrency;

    /**
     * Root of the inflated layout. Every findViewById here searches it, so the format methods may
     * only run after onCreateView has inflated it.
     */
    private LinearLayout rootLayout;
    /**
     * Host, cast in onCreateView. The fragment must be hosted by a Private2Activity or the cast
     * throws ClassCastException. Its fragment manager is used for requests, and its application
     * context for returning to the private area.
     */
    private Private2Activity activity;

    /**
     * Constructor the system uses when it recreates the fragment. It sets no arguments, so a
     * fragment built with it must be given the arguments bundle, because onCreate reads
     * getArguments() without a null check.
     */
    public CardAccountPaymentDoneFragmentTablet() {
    }

    /**
     * The fields set here are overwritten in onCreate with the same values read from the bundle.
     */
    public CardAccountPaymentDoneFragmentTablet(String cardAccountName, String cardAccountNumber,
                                                ResponseCardAccountPaymentExecution cardAccountPayment,
                                                String paymentAmount, String accountCurrency) {
        super();
        this.cardAccountName = cardAccountName;
        this.cardAccountNumber = cardAccountNumber;
        this.cardAccountPayment = cardAccountPayment;
        this.paymentAmount = paymentAmount;
        this.accountCurrency = accountCurrency;
        // Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putString(ActivitiesWorkFlow.CARD_ACCOUNT_NAME_TAG, cardAccountName);
        arguments.putString(ActivitiesWorkFlow.CARD_ACCOUNT_NUMBER_TAG, cardAccountNumber);
        arguments.putSerializable(ActivitiesWorkFlow.CARD_ACCOUNT_DETAILS_TAG, cardAccountPayment);
        arguments.putString(ActivitiesWorkFlow.CARD_ACCOUNT_AMOUNT_TAG, paymentAmount);
        arguments.putString(ActivitiesWorkFlow.CARD_ACCOUNT_CURRENCY_TAG, accountCurrency);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading from the arguments covers both ways of creation. After the five-argument
        // constructor the values are the same; after recreation the fields are empty and only the
        // bundle holds them.
        cardAccountName = getArguments().getString(ActivitiesWorkFlow.CARD_ACCOUNT_NAME_TAG);
        cardAccountNumber = getArguments().getString(ActivitiesWorkFlow.CARD_ACCOUNT_NUMBER_TAG);
        cardAccountPayment = (ResponseCardAccountPaymentExecution) getArguments().getSerializable(ActivitiesWorkFlow.CARD_ACCOUNT_DETAILS_TAG);
        paymentAmount = getArguments().getString(ActivitiesWorkFlow.CARD_ACCOUNT_AMOUNT_TAG);
        accountCurrency = getArguments().getString(ActivitiesWorkFlow.CARD_ACCOUNT_CURRENCY_TAG);
        // Started with the host activity as context. The listeners below re-attach to any proof or
        // details request that is still running, so its result reaches this new instance.
        spiceManager.start(getActivity());
        spiceManager.addListenerIfPending(ResponseOperationProof.class, null, new OperationProofSpiceRequestListener());
        spiceManager.addListenerIfPending(ResponseOperationDetail.class, null, new OperationDetailRequestListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "CardAccountPaymentDoneFragment onCreate");
        activity = (Private2Activity) getActivity();

        // A view left from an earlier onCreateView is removed from its parent before a new one is
        // inflated. Inflating with attachToRoot false leaves adding the new view to the fragment
        // manager.
        if (rootLayout != null) {
            ViewGroup parent = (ViewGroup) rootLayout.getParent();

            if (parent != null)
                parent.removeView(rootLayout);
        }

        rootLayout = (LinearLayout) inflater.inflate(R.layout.card_account_payments_done_fragment_layout, container, false);

        ImageView imageViewCheck = (ImageView) rootLayout.findViewById(R.id.imageViewCheck);
        TextView textViewCheck = (TextView) rootLayout.findViewById(R.id.textViewCheck);
        // When pending messages are shown for the transfer step 3 tag, the bottom menu is hidden
        // and the payment is cleared. Otherwise the payment must not be null, because its status
        // is read without a check. A status other than success or pending (compared ignoring case)
        // leaves the layout's default icon and text.
        if (ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP3_TAG, activity)) {
            hideBottomMenu();
            cardAccountPayment = null;
        }
        else {
            if (cardAccountPayment.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)) {
                imageViewCheck.setImageResource(R.drawable.check);
                textViewCheck.setText(getResources().getString(R.string.transfers_success));
            } else if (cardAccountPayment.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)) {
                imageViewCheck.setImageResource(R.drawable.pending_symbol);
                textViewCheck.setText(getResources().getString(R.string.transfers_pending));
            }
            formatBottomMenu(cardAccountPayment);
        }
        formatTopMenu();
        formatBody(cardAccountPayment, cardAccountName, cardAccountNumber, paymentAmount, accountCurrency);

        Button buttonConfirm = (Button) rootLayout.findViewById(R.id.buttonConfirm);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns to the private area using the host's application context.
                ActivitiesWorkFlow.privateActivity(activity.getApplicationContext());
            }
        });

        // This only acts when the fragment the nav host shows is the card operations menu. Any other
        // fragment there is left as it is.
        Fragment currentFragment = ActivitiesWorkFlow.shownFragment(activity);

        // Clear the selection in the card operations menu, if it is the one shown
        if(currentFragment != null && (currentFragment instanceof CardOperationsMenuFragmentTablet)) {
            CardOperationsMenuFragmentTablet cardOperationsMenuFragmentTablet = (CardOperationsMenuFragmentTablet) currentFragment;
            cardOperationsMenuFragmentTablet.releaseSelectedTransferButton();
        }

        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fills the body as on the phone screen. The amount must be a decimal string such as
     * "1250.50", because new BigDecimal throws NumberFormatException for null or other text, which
     * would abort onCreateView.
     */
    private void formatBody(ResponseCardAccountPaymentExecution cardAccountPayment, String cardAccountName, String cardAccountNumber, String cardAccountAmount, String cardAccountCurrency) {
        TextView textViewOperationNumber = (TextView) rootLayout.findViewById(R.id.textViewOperationNumberValue);
        if(cardAccountPayment!=null)
            textViewOperationNumber.setText(cardAccountPayment.getLogId());
        else{
            LinearLayout linearLayoutForResponse = (LinearLayout) rootLayout.findViewById(R.id.linearLayoutForResponse);
            linearLayoutForResponse.setVisibility(View.GONE);
        }

        TextView textViewCardAccountName = (TextView) rootLayout.findViewById(R.id.textViewCardAccountNameValue);
        TextView textViewCardAccountNumber = (TextView) rootLayout.findViewById(R.id.textViewCardAccountNumberValue);
        TextView textViewPaymentAmount = (TextView) rootLayout.findViewById(R.id.textViewPaymentAmountValue);
        TextView textViewPaymentAmountCurrency = (TextView) rootLayout.findViewById(R.id.textViewPaymentAmountCurrency);
        textViewCardAccountName.setText(cardAccountName);
        textViewCardAccountNumber.setText(FormatterClass.formatNumberToGroupBy3(cardAccountNumber));

        BigDecimal amount = new BigDecimal(cardAccountAmount);
        textViewPaymentAmount.setText(FormatterClass.formatNumberToDisplay(amount));
        textViewPaymentAmountCurrency.setText(cardAccountCurrency);
    }

    /**
     * Highlights the third of three step indicators with the rounded shape and white text. The
     * first two lose their background and use the dark grey text colour.
     */
    private void formatTopMenu() {
        TextView firstIndicator = (TextView) rootLayout.findViewById(R.id.firstIndicator);
        firstIndicator.setBackgroundDrawable(null);
        firstIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));
        TextView secondIndicator = (TextView) rootLayout.findViewById(R.id.secondIndicator);
        secondIndicator.setBackgroundDrawable(null);
        secondIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));
        TextView thirdIndicator = (TextView) rootLayout.findViewById(R.id.thirdIndicator);
        thirdIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        thirdIndicator.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Hides both bottom options when pending messages replace the result.
     */
    private void hideBottomMenu() {
        LinearLayout seeHistoric = (LinearLayout) rootLayout.findViewById(R.id.seeHistoricLayout);
        LinearLayout generateProof = (LinearLayout) rootLayout.findViewById(R.id.generateProofLayout);
        seeHistoric.setVisibility(View.GONE);
        generateProof.setVisibility(View.GONE);
    }

    /**
     * Needs a non-null payment. Both click listeners capture the payment passed in and use its log
     * id and operation date.
     */
    private void formatBottomMenu(final ResponseCardAccountPaymentExecution cardAccountPayment) {
        LinearLayout seeHistoric = (LinearLayout) rootLayout.findViewById(R.id.seeHistoricLayout);
        ImageView imageOptSeeHistoric = (ImageView) seeHistoric.findViewById(R.id.bottomMenuImage);
        imageOptSeeHistoric.setImageResource(R.drawable.ic_details);
        TextView textOptSeeHistoric = (TextView) seeHistoric.findViewById(R.id.bottomMenuText);
        textOptSeeHistoric.setText(getResources().getString(R.string.operation_historic_details_title));

        seeHistoric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "bottomMenuTextHistoric clicked");
                getOperationDetail(cardAccountPayment.getOperDate(), cardAccountPayment.getLogId());
            }
        });

        LinearLayout generateProof = (LinearLayout) rootLayout.findViewById(R.id.generateProofLayout);
        // The constant comes first, so a null status keeps the proof option visible instead of
        // throwing. The match ignores case, like the header checks.
        if (ActivitiesWorkFlow.STATUS_PENDING.equalsIgnoreCase(cardAccountPayment.getStatus())) {
            generateProof.setVisibility(View.GONE);
        }
        ImageView imageOptGenerateProof = (ImageView) generateProof.findViewById(R.id.bottomMenuImage);
        imageOptGenerateProof.setImageResource(R.drawable.ic_pdf);
        TextView textOptGenerateProof = (TextView) generateProof.findViewById(R.id.bottomMenuText);
        textOptGenerateProof.setText(getResources().getString(R.string.transfers_generate_proof));

        generateProof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "bottomMenuTextProof clicked");
                // Proof parameters go log id first, then operation date, unlike the argument order
                // of the details request.
                String[] pdfParameters = {cardAccountPayment.getLogId(), cardAccountPayment.getOperDate()};
                getOperationProof(pdfParameters);

            }
        });
    }

    /**
     * Builds the request with the host's fragment manager and the fragment's context. A null retry
     * policy makes RoboSpice skip retries, so a failure reaches the listener once.
     */
    private void getOperationProof(String[] pdfParameters) {
        String url = "priv/operproof?";
        GetPdfSpiceRequest<ResponseOperationProof> request = new GetPdfSpiceRequest<ResponseOperationProof>(ResponseOperationProof.class, activity.getSupportFragmentManager(), pdfParameters, url, getContext());
        request.setRetryPolicy(null);
        spiceManager.execute(request, new CardAccountPaymentDoneFragmentTablet.OperationProofSpiceRequestListener());
    }


    /**
     * Success means a non-null result with no type, and then the file bytes are opened with the
     * fragment's context. Otherwise the result, possibly null, goes to ErrorHandler together with
     * the fragment itself.
     */
    public void onRequestOperationProofComplete(ResponseOperationProof result) {

        if (result != null && result.getType() == null) {

            byte[] file = result.getFile();
            PdfReader.openPdf(file, getContext());

        } else {
            ErrorHandler.handlePrivateError(result, this);
        }
    }

    /**
     * Stores logId before posting because the success handler reads it from the field. The request
     * goes to json/priv/cust/opdet with the date and log id.
     */
    private void getOperationDetail(String date, String logId) {
        this.logId = logId;
        Class clazz = ResponseOperationDetail.class;
        RequestOperationDetail request = new RequestOperationDetail(date, logId);
        BasePostSpiceRequest<ResponseOperationDetail> operationDetail = new BasePostSpiceRequest<ResponseOperationDetail>(clazz, request, activity.getSupportFragmentManager(), "json/priv/cust/opdet");
        spiceManager.execute(operationDetail, new CardAccountPaymentDoneFragmentTablet.OperationDetailRequestListener());
    }

    /**
     * Shows the details through show on the parent fragment manager, so they stay within this host
     * instead of opening a new activity as the phone screen does.
     */
    public void onRequestOperationDetailComplete(ResponseOperationDetail result) {
        if (result != null && result.getType() == null) {
            OperationDetailsFragmentTablet operationDetailsFragment = new OperationDetailsFragmentTablet(result, logId);
            operationDetailsFragment.show(getParentFragmentManager(), null);
        } else {
            ErrorHandler.handlePrivateError(result, this);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the manager only if it was started, before the superclass is destroyed.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * Routes details outcomes: success goes to onRequestOperationDetailComplete, a failure goes to
     * ErrorHandler with a null result and the exception, and progress goes to
     * LoadingFragmentHandler for the loading indicator.
     */
    private final class OperationDetailRequestListener implements RequestProgressListener, RequestListener<ResponseOperationDetail> {

        @Override
        public void onRequestSuccess(ResponseOperationDetail result) {
            onRequestOperationDetailComplete(result);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, CardAccountPaymentDoneFragmentTablet.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, CardAccountPaymentDoneFragmentTablet.this);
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
            ErrorHandler.handlePrivateError(null, CardAccountPaymentDoneFragmentTablet.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, CardAccountPaymentDoneFragmentTablet.this);
        }
    }

}
