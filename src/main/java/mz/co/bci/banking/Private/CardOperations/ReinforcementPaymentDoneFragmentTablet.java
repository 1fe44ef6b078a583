/*
 * Shows the outcome of a credit card payment on a tablet layout and offers two follow-up actions
 * on it. The payment response, card and account data, amount and currency come through the
 * constructor, are copied into the arguments bundle and are read back in onCreate. onCreateView
 * builds the screen: a status icon and text, the operation number, the card and account rows, and
 * a bottom menu. One bottom entry posts an operation-detail request and shows the result in a
 * dialog fragment. The other fetches a PDF proof and opens it. The shared SpiceManager runs these
 * requests; it is started in onCreate and stopped in onDestroy.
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
import mz.co.bci.jsonparser.Responseobjs.ResponseCreditCardPayment;
import mz.co.bci.jsonparser.Responseobjs.ResponseObjects;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationProof;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;

public class ReinforcementPaymentDoneFragmentTablet extends Fragment {

    /**
     * Tag for the Log.d calls in this class.
     */
    protected final String TAG = "RfmentPayDoneFragment";

    /**
     * Created with the fragment, but it only runs requests between spiceManager.start in onCreate
     * and shouldStop in onDestroy.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    /**
     * Kept across onCreateView calls, so a view from an earlier call can still be attached;
     * onCreateView detaches it before inflating a new one.
     */
    private LinearLayout rootLayout;

    /**
     * Set by getOperationDetail just before the request is sent, so
     * onRequestOperationDetailComplete can hand the same id to the details dialog. It is not
     * stored in the arguments bundle.
     */
    private String logId;
    private String cardAccountName;
    private String cardAccountNumber;
    private String cardName;
    private String cardNumber;
    /**
     * Comes from the constructor or the arguments. onCreateView sets it to null when pending
     * messages are shown, and formatBody then hides the response section.
     */
    private ResponseCreditCardPayment creditCardPayment;
    /**
     * Parsed with new BigDecimal in formatBody, so it must be a decimal string such as "1500.50".
     * A null or non-numeric value throws while the view is built.
     */
    private String paymentAmount;
    private String accountCurrency;


    /**
     * Assigned by a cast in onCreateView. The request methods and click handlers use it for the
     * fragment manager and context, so they need onCreateView to have run first.
     */
    private Private2Activity activity;


    /**
     * Used when the fragment is created without data; every field then comes only from the
     * arguments read in onCreate.
     */
    public ReinforcementPaymentDoneFragmentTablet() {
    }

    /**
     * The payment is passed as the general ResponseObjects type and cast here, so any other
     * subtype throws ClassCastException.
     */
    public ReinforcementPaymentDoneFragmentTablet(String cardAccountName, String cardAccountNumber,
                                                  String cardName, String cardNumber, ResponseObjects creditCardPayment,
                                                  String paymentAmount, String accountCurrency) {

        this.cardAccountName = cardAccountName;
        this.cardAccountNumber = cardAccountNumber;
        this.cardName = cardName;
        this.cardNumber = cardNumber;
        this.creditCardPayment = (ResponseCreditCardPayment) creditCardPayment;
        this.paymentAmount = paymentAmount;
        this.accountCurrency = accountCurrency;
        // Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putString(ActivitiesWorkFlow.CARD_ACCOUNT_NAME_TAG, cardAccountName);
        arguments.putString(ActivitiesWorkFlow.CARD_ACCOUNT_NUMBER_TAG, cardAccountNumber);
        arguments.putString(ActivitiesWorkFlow.CARD_NAME_TAG, cardName);
        arguments.putString(ActivitiesWorkFlow.CARD_NUMBER_TAG, cardNumber);
        arguments.putSerializable(ActivitiesWorkFlow.CARD_ACCOUNT_DETAILS_TAG, this.creditCardPayment);
        arguments.putString(ActivitiesWorkFlow.CARD_ACCOUNT_AMOUNT_TAG, paymentAmount);
        arguments.putString(ActivitiesWorkFlow.CARD_ACCOUNT_CURRENCY_TAG, accountCurrency);
        setArguments(arguments);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the fields set by the constructor with the copies in the arguments. A
        // recreated fragment therefore sees the same values, but getArguments() must not be null
        // here.
        cardAccountName = getArguments().getString(ActivitiesWorkFlow.CARD_ACCOUNT_NAME_TAG);
        cardAccountNumber = getArguments().getString(ActivitiesWorkFlow.CARD_ACCOUNT_NUMBER_TAG);
        cardName = getArguments().getString(ActivitiesWorkFlow.CARD_NAME_TAG);
        cardNumber = getArguments().getString(ActivitiesWorkFlow.CARD_NUMBER_TAG);
        creditCardPayment = (ResponseCreditCardPayment) getArguments().getSerializable(ActivitiesWorkFlow.CARD_ACCOUNT_DETAILS_TAG);
        paymentAmount = getArguments().getString(ActivitiesWorkFlow.CARD_ACCOUNT_AMOUNT_TAG);
        accountCurrency = getArguments().getString(ActivitiesWorkFlow.CARD_ACCOUNT_CURRENCY_TAG);

        // The manager is started before listeners are attached. The two calls below reattach new
        // listener instances, with no cache key, to proof or detail requests still pending, so
        // their results reach this instance.
        spiceManager.start(getActivity());

        spiceManager.addListenerIfPending(ResponseOperationProof.class, null, new OperationProofSpiceRequestListener());
        spiceManager.addListenerIfPending(ResponseOperationDetail.class, null, new OperationDetailRequestListener());

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "ReinforcementPaymentDoneFragment onCreate");

        activity = (Private2Activity) getActivity();


        // A reused rootLayout may still be attached to a parent from an earlier view, so it is
        // removed before the new layout is inflated.
        if(rootLayout != null) {
            ViewGroup parent = (ViewGroup) rootLayout.getParent();

            if (parent != null)
                parent.removeView(rootLayout);
        }


        // attachToRoot is false: container only supplies layout parameters, and the framework
        // attaches the returned view itself.
        rootLayout = (LinearLayout) inflater.inflate(
                R.layout.reinforcement_payment_done_fragment_layout, container, false);

        ImageView imageCheck = (ImageView) rootLayout.findViewById(R.id.imageViewCheck);
        TextView textViewCheck = (TextView) rootLayout.findViewById(R.id.textViewCheck);


        // When showPendingMessages returns true, the follow-up actions are hidden and the payment
        // is dropped, so no operation number or status is shown.
        if(ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP3_TAG, activity)){

            hideBottomMenu();
            creditCardPayment = null;

        }  else {


            // Only reached when no pending messages are shown, and creditCardPayment and its
            // status must then be non-null. The status match ignores case; a status other than
            // success or pending keeps the icon and text from the layout.
            if (creditCardPayment.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)) {
                imageCheck.setImageResource(R.drawable.check);
                textViewCheck.setText(getResources().getString(R.string.transfers_success));
            } else if (creditCardPayment.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)) {
                imageCheck.setImageResource(R.drawable.pending_symbol);
                textViewCheck.setText(getResources().getString(R.string.transfers_pending));
            }

            // The bottom menu is wired only on this branch. On the other branch hideBottomMenu has
            // already hidden it.
            formatBottomMenu(creditCardPayment);
        }

        // Both run on either branch; formatBody receives the possibly nulled payment and uses it
        // to decide whether the response section shows.
        formatTopMenu();
        formatBody(creditCardPayment, cardAccountName, cardAccountNumber,
                cardName, cardNumber, paymentAmount, accountCurrency);





        // The confirm button calls ActivitiesWorkFlow.privateActivity with the application
        // context, not this fragment's activity.
        Button confirm = (Button) rootLayout.findViewById(R.id.buttonConfirm);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ActivitiesWorkFlow.privateActivity(activity.getApplicationContext());

            }
        });


        // If the nav host shows the menu fragment, its selected button is released.
        Fragment fragment = ActivitiesWorkFlow.shownFragment(activity);

        // Only a CardOperationsMenuFragmentTablet has its selected button released; any other
        // shown fragment, or none, is left unchanged.
        if (fragment != null && fragment instanceof CardOperationsMenuFragmentTablet) {

            CardOperationsMenuFragmentTablet cardOperationsMenuFragment = (CardOperationsMenuFragmentTablet) fragment;
            cardOperationsMenuFragment.releaseSelectedTransferButton();
        }




        return rootLayout;


    }



    /**
     * Fills the summary rows. A null payment means pending messages were shown, so the response
     * block with the operation number is hidden instead of filled.
     */
    private void formatBody(ResponseCreditCardPayment creditCardPayment, String cardAccountName, String cardAccountNumber,
                            String cardName, String cardNumber, String paymentAmount, String accountCurrency){

        TextView textViewOperationNumberValue = (TextView) rootLayout.findViewById(R.id.textViewOperationNumberValue);

        if(creditCardPayment != null){

            textViewOperationNumberValue.setText(creditCardPayment.getLogId());

        } else {

            /** if there are pending messages, the operation number cannot be shown */


            LinearLayout linearLayoutForResponse = (LinearLayout) rootLayout.findViewById(R.id.linearLayoutForResponse);


            linearLayoutForResponse.setVisibility(View.GONE);


        }



        TextView textViewCardAccountNameValue = (TextView) rootLayout.findViewById(R.id.textViewCardAccountNameValue);
        TextView textViewCardAccountNumberValue = (TextView) rootLayout.findViewById(R.id.textViewCardAccountNumberValue);
        TextView textViewCardNameValue = (TextView) rootLayout.findViewById(R.id.textViewCardNameValue);
        TextView textViewCardNumberValue = (TextView) rootLayout.findViewById(R.id.textViewCardNumberValue);
        TextView textViewPaymentAmountValue = (TextView) rootLayout.findViewById(R.id.textViewPaymentAmountValue);
        TextView textViewPaymentAmountCurrency = (TextView) rootLayout.findViewById(R.id.textViewPaymentAmountCurrency);




        textViewCardAccountNameValue.setText(cardAccountName);
        // Account and card numbers go through FormatterClass.formatNumberToGroupBy3 for display;
        // names and currency are shown as given.
        textViewCardAccountNumberValue.setText(FormatterClass.formatNumberToGroupBy3(cardAccountNumber));

        textViewCardNameValue.setText(cardName);
        textViewCardNumberValue.setText(FormatterClass.formatNumberToGroupBy3(cardNumber));

        // For example "1500.50" becomes the BigDecimal 1500.50, and its display text comes from
        // FormatterClass.formatNumberToDisplay.
        BigDecimal paymentAmountBD = new BigDecimal(paymentAmount);

        textViewPaymentAmountValue.setText(FormatterClass.formatNumberToDisplay(paymentAmountBD));
        textViewPaymentAmountCurrency.setText(accountCurrency);


    }




    /**
     * Marks the third of three step indicators as current. The first two lose their background and
     * get dark grey text, and the third gets the rounded shape and white text.
     */
    private void formatTopMenu(){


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
     * Hides both bottom entries. onCreateView calls it when pending messages are shown and the
     * payment has no data for them.
     */
    private void hideBottomMenu(){

        LinearLayout seeHistoricLayout = (LinearLayout) rootLayout.findViewById(R.id.seeHistoricLayout);

        LinearLayout generateProofLayout = (LinearLayout) rootLayout.findViewById(R.id.generateProofLayout);

        seeHistoricLayout.setVisibility(View.GONE);

        generateProofLayout.setVisibility(View.GONE);

    }

    /**
     * Both click listeners capture the parameter, not the field. Later changes to
     * creditCardPayment do not change what a click sends.
     */
    private void formatBottomMenu(final ResponseCreditCardPayment responseCreditCardPayment){




        /** AccountHistoric Details **/

        LinearLayout seeHistoricLayout = (LinearLayout) rootLayout.findViewById(R.id.seeHistoricLayout);

        ImageView bottomMenuImageViewHistoric = (ImageView) seeHistoricLayout.findViewById(R.id.bottomMenuImage);
        bottomMenuImageViewHistoric.setImageResource(R.drawable.ic_details);
        TextView bottomMenuTextHistoric = (TextView) seeHistoricLayout.findViewById(R.id.bottomMenuText);
        bottomMenuTextHistoric.setText(getResources().getString(R.string.operation_historic_details_title));


        seeHistoricLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Log.d(TAG, "bottomMenuTextHistoric clicked");

                // Argument order is operation date, then log id, matching getOperationDetail's
                // parameters.
                getOperationDetail(responseCreditCardPayment.getOperDate(), responseCreditCardPayment.getLogId());
            }
        });




        /** Generate proof **/
        LinearLayout generateProofLayout = (LinearLayout) rootLayout.findViewById(R.id.generateProofLayout);


        // The match ignores case. A STATUS_PENDING status hides the proof entry; its icon, text
        // and listener are still set up below.
        if(responseCreditCardPayment.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)){

            // Only the visibility depends on the status; the icon, text and listener below are set
            // up either way.
            generateProofLayout.setVisibility(View.GONE);
        }
        ImageView bottomMenuImageViewProof = (ImageView) generateProofLayout.findViewById(R.id.bottomMenuImage);
        bottomMenuImageViewProof.setImageResource(R.drawable.ic_pdf);
        TextView bottomMenuTextProof = (TextView) generateProofLayout.findViewById(R.id.bottomMenuText);
        bottomMenuTextProof.setText(getResources().getString(R.string.transfers_generate_proof));

        generateProofLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "bottomMenuTextProof clicked");
          // The proof request takes log id first and operation date second, the reverse of the
          // detail call. GetPdfSpiceRequest receives the array in this order.
          getOperationProof(new String[]{responseCreditCardPayment.getLogId(), responseCreditCardPayment.getOperDate()});

            }
        });




    }


    /**
     * Posts a RequestOperationDetail built from the date and log id to the json/priv/cust/opdet
     * path, with the activity's fragment manager. The result goes to
     * OperationDetailRequestListener.
     */
    private void getOperationDetail(final String operDate, String logId){

        // Must be stored before the request runs, because the success callback reads this field
        // rather than the response for the id.
        this.logId = logId;

        BasePostSpiceRequest<ResponseOperationDetail> responseOperationDetailBasePostSpiceRequest = new BasePostSpiceRequest<ResponseOperationDetail>(ResponseOperationDetail.class,
                new RequestOperationDetail(operDate, logId),
                activity.getSupportFragmentManager(), "json/priv/cust/opdet");

        spiceManager.execute(responseOperationDetailBasePostSpiceRequest, new OperationDetailRequestListener());


    }

    /**
     * Requests the proof PDF from the priv/operproof? path with the given parameters. A successful
     * response is opened by onRequestOperationProofComplete.
     */
    private void getOperationProof(String[] params) {


        GetPdfSpiceRequest<ResponseOperationProof> requestOperationProof = new GetPdfSpiceRequest<ResponseOperationProof>(ResponseOperationProof.class, activity.getSupportFragmentManager(), params, "priv/operproof?", getContext());

        // With a null RoboSpice retry policy, a failed proof download is reported once and not
        // retried.
        requestOperationProof.setRetryPolicy(null);
        spiceManager.execute(requestOperationProof, new OperationProofSpiceRequestListener());

    }




    /**
     * Sends proof request failures to ErrorHandler with no response object, successes to
     * onRequestOperationProofComplete, and progress updates to LoadingFragmentHandler for this
     * fragment.
     */
    private final class OperationProofSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseOperationProof> {


        @Override
        public void onRequestFailure(SpiceException spiceException) {


            ErrorHandler.handlePrivateError(null, ReinforcementPaymentDoneFragmentTablet.this, spiceException);

        }

        @Override
        public void onRequestSuccess(ResponseOperationProof responseOperationProof) {

            onRequestOperationProofComplete(responseOperationProof);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {

            LoadingFragmentHandler.handleProgress(requestProgress, ReinforcementPaymentDoneFragmentTablet.this);



        }

    }


    /**
     * Same routing as the proof listener, for the operation-detail request: failure to
     * ErrorHandler, success to onRequestOperationDetailComplete, progress to
     * LoadingFragmentHandler.
     */
    private final class OperationDetailRequestListener implements RequestProgressListener, RequestListener<ResponseOperationDetail> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {


            ErrorHandler.handlePrivateError(null, ReinforcementPaymentDoneFragmentTablet.this, spiceException);


        }

        @Override
        public void onRequestSuccess(ResponseOperationDetail responseOperationDetail) {

            onRequestOperationDetailComplete(responseOperationDetail);

        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {

            LoadingFragmentHandler.handleProgress(requestProgress, ReinforcementPaymentDoneFragmentTablet.this);


        }
    }



    /**
     * A response with a null type counts as success. A null response, or one whose type is set,
     * goes to ErrorHandler instead of the PDF reader.
     */
    public void onRequestOperationProofComplete(ResponseOperationProof responseOperationProof){


        if(responseOperationProof != null && responseOperationProof.getType() == null){


            // The returned file is handed to PdfReader together with the current context.
            PdfReader.openPdf(responseOperationProof.getFile(), getContext());


        } else {

            ErrorHandler.handlePrivateError(responseOperationProof, this);

        }


    }

    public void onRequestOperationDetailComplete(ResponseOperationDetail responseOperationDetail){



        // As with the proof, a null type means success; a null response or a set type goes to
        // ErrorHandler.
        if(responseOperationDetail != null && responseOperationDetail.getType() == null){

            // The log id is the one stored by getOperationDetail, not read from the response.
            OperationDetailsFragmentTablet operationDetailsFragment =  new OperationDetailsFragmentTablet(responseOperationDetail, logId);

            // Shown as a dialog through the parent fragment manager, without a tag.
            operationDetailsFragment.show(getParentFragmentManager(), null);


        } else {

            ErrorHandler.handlePrivateError(responseOperationDetail, this);

        }




    }



    /**
     * Only defers to the superclass; no state is refreshed here.
     */
    @Override
    public void onResume() {
        super.onResume();



    }

    @Override
    public void onDestroy() {
        // shouldStop is called only on a started manager, which stops the request service for this
        // fragment.
        if(spiceManager.isStarted()){
            spiceManager.shouldStop();


        }
        super.onDestroy();
    }
}
