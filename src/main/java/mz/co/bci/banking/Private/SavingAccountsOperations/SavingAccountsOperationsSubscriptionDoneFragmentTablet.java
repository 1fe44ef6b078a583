/*
 * Shows the last step of a tablet savings-account subscription, built from the subscribe request,
 * the server's response and display names that the constructor receives and `onCreate` reads back
 * from the fragment arguments. On each resume it sets the action bar title, the step indicators,
 * the result icon and the summary fields, and it either sets up or hides the history and proof
 * entries at the bottom. Those entries start RoboSpice requests: one for the operation detail,
 * shown as a dialog, and one for the proof PDF, which is opened. Both listener classes pass
 * results to the matching `onRequest...Complete` method, and failures go to ErrorHandler. One
 * SpiceManager serves both requests; it is started in `onCreate`, where listeners are reattached
 * to pending requests, and stopped in `onDestroy`.
 */
package mz.co.bci.banking.Private.SavingAccountsOperations;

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
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.RequestObjects.RequestOperationDetail;
import mz.co.bci.jsonparser.RequestObjects.RequestSavingsAccountSubscribe;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationProof;
import mz.co.bci.jsonparser.Responseobjs.ResponseSavingsAccountSubscribe;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;

public class SavingAccountsOperationsSubscriptionDoneFragmentTablet extends Fragment {
    /**
     * Tag passed to every Log.d call in this class.
     */
    protected final String TAG = "CashAdvanceDoneFragment";

    public static String DEB_ACCOUNT_NAME = "deb_account_name";
    public static String DEB_ACCOUNT_CUR = "deb_account_cur";
    public static String REQUEST_EXECUTE = "request_simulate";
    public static String RESPONSE_EXECUTE = "response_simulate";
    public static String INTEREST_ACCOUNT_NAME = "interest_account_name";

    /**
     * Root view from `onCreateView`. `onResume` and every format and hide method look up their
     * views through it, so they need `onCreateView` to have run first.
     */
    private LinearLayout ll;

    /**
     * Created with the fragment but used only between `start` in `onCreate` and `shouldStop` in
     * `onDestroy`.
     */
    private SpiceManager spiceManager = new SpiceManager(
            InMemorySpringAndroidSpiceService.class);

    /**
     * Set in `onCreateView` from the fragment the nav host shows, so that its transfer buttons can
     * be disabled.
     */
    SavingAccountsOperationsMenuFragmentTablet savingAccountsOperationsMenuFragmentTablet;

    private String currency;
    private String debAccountName;
    private RequestSavingsAccountSubscribe request;
    private ResponseSavingsAccountSubscribe response;
    /**
     * Log id of the last detail request, saved by `getOperationDetail` so that
     * `onRequestOperationDetailComplete` can pass it to the dialog.
     */
    private String logId;
    private String prodDesc;
    private String interesAccountName;


    /**
     * Used when the system recreates the fragment; every field is then filled only from the
     * arguments in `onCreate`.
     */
    public SavingAccountsOperationsSubscriptionDoneFragmentTablet() {
    }

    /**
     * The fields are set directly here and also written to the arguments under the keys of
     * SavingAccountsOperationsSubscriptionDoneFragment. `onCreate` must read them back with those
     * same keys.
     */
    public SavingAccountsOperationsSubscriptionDoneFragmentTablet(RequestSavingsAccountSubscribe request, ResponseSavingsAccountSubscribe response, String debAccountName, String currency, String prodDesc, String interesAccountName){
        this.request = request;
        this.response = response;
        this.debAccountName = debAccountName;
        this.interesAccountName = interesAccountName;
        this.currency = currency;
        this.prodDesc = prodDesc;
        // Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putSerializable(SavingAccountsOperationsSubscriptionDoneFragment.REQUEST_EXECUTE, request);
        arguments.putSerializable(SavingAccountsOperationsSubscriptionDoneFragment.RESPONSE_EXECUTE, response);
        arguments.putString(SavingAccountsOperationsSubscriptionDoneFragment.DEB_ACCOUNT_NAME, debAccountName);
        arguments.putString(SavingAccountsOperationsSubscriptionDoneFragment.DEB_ACCOUNT_CUR, currency);
        arguments.putString(SavingAccountsOperationsSubscriptionDoneFragment.PRODUCT_DESC, prodDesc);
        arguments.putString(SavingAccountsOperationsSubscriptionDoneFragment.INTEREST_ACCOUNT_NAME, interesAccountName);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments. A fragment made with the empty constructor and no setArguments call
        // gets null from getArguments and throws NullPointerException here.
        request = (RequestSavingsAccountSubscribe) getArguments().getSerializable(SavingAccountsOperationsSubscriptionDoneFragment.REQUEST_EXECUTE);
        response = (ResponseSavingsAccountSubscribe) getArguments().getSerializable(SavingAccountsOperationsSubscriptionDoneFragment.RESPONSE_EXECUTE);
        debAccountName = getArguments().getString(SavingAccountsOperationsSubscriptionDoneFragment.DEB_ACCOUNT_NAME);
        currency = getArguments().getString(SavingAccountsOperationsSubscriptionDoneFragment.DEB_ACCOUNT_CUR);
        prodDesc = getArguments().getString(SavingAccountsOperationsSubscriptionDoneFragment.PRODUCT_DESC);
        interesAccountName = getArguments().getString(SavingAccountsOperationsSubscriptionDoneFragment.INTEREST_ACCOUNT_NAME);

        Log.d(TAG, "CashAdvanceDoneFragment onCreate");

        // Started before the two addListenerIfPending calls below, which look up requests through
        // the running manager.
        spiceManager.start(getActivity());

        // The null cache key matches any pending request of this response type. A proof request
        // still running when the fragment was recreated therefore gets a new listener, and its PDF
        // still opens.
        spiceManager.addListenerIfPending(ResponseOperationProof.class, null,
                new OperationProofSpiceRequestListener());

        // Same reattachment for a detail request, so its dialog can still be shown after
        // recreation.
        spiceManager.addListenerIfPending(ResponseOperationDetail.class, null,
                new OperationDetailRequestListener());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "TransfersSameBankFragment onCreate");

        Fragment fragment;

        // `ll` can survive from an earlier view, so it is removed from its old parent before a new
        // layout is inflated.
        if (ll != null) {
            ViewGroup parent = (ViewGroup) ll.getParent();
            if (parent != null)
                parent.removeView(ll);
        }

        // attachToRoot is false because the fragment system attaches the returned view to the
        // container itself.
        ll = (LinearLayout) inflater.inflate(R.layout.saving_accounts_opr_subscription_done_fragment_layout, container, false);

        // The fragment the nav host shows must be the savings menu fragment, or this cast throws
        // ClassCastException.
        fragment = ActivitiesWorkFlow.shownFragment(getActivity());

        this.savingAccountsOperationsMenuFragmentTablet = (SavingAccountsOperationsMenuFragmentTablet) fragment;

        // Keeps the menu's transfer buttons disabled while this result screen is shown.
        this.savingAccountsOperationsMenuFragmentTablet.disableTransferButtons();

        return ll;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "CashAdvanceDoneFragment onResume");
        super.onResume();

        // The host activity must be a Private2Activity, or this cast throws ClassCastException.
        ActionBarTitle.setActionBarTitle((Private2Activity) getActivity(), getResources().getString(R.string.saving_account_opr_title),
                getResources().getString(R.string.saving_account_opr_menu_constitution));

        ImageView imageViewCheck = (ImageView) ll.findViewById(R.id.imageViewCheck);
        TextView textViewCheck = (TextView) ll.findViewById(R.id.textViewCheck);


        // Messages queued under the transfer step 3 tag are shown first. If there are any, now or
        // on an earlier resume, the response is dropped and the history and proof entries are
        // hidden.
        boolean hasErrors = ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP3_TAG, (Private2Activity) this.getActivity());

        // The icon and bottom menu are set only when there is a response and no pending message
        // was shown.
        if (response != null && !hasErrors) {

            // The status is compared ignoring case and must not be null. Any status other than
            // success or pending keeps the layout's own icon and text, but the bottom menu is
            // still set up.
            if (response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)) {
                imageViewCheck.setImageResource(R.drawable.check);
                textViewCheck.setText(getResources().getString(R.string.transfers_success));
            } else if (response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)) {
                imageViewCheck.setImageResource(R.drawable.pending_symbol);
                textViewCheck.setText(getResources().getString(R.string.transfers_pending));
            }
            formatBottomMenu(response);
        } else {
            // With `response` cleared, `formatConfirmationFields` shows today's date as the start
            // date and leaves the rate and operation number empty. Later resumes also take this
            // branch.
            response = null;
            hideBottomMenu();
        }
        // Runs in both branches, after `response` has its final value for this resume.
        formatTopMenu();
        formatConfirmationFields();

        Button button = (Button) ll.findViewById(R.id.buttonConfirm);
        // A new listener replaces the old one on every resume.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Leaves the flow through ActivitiesWorkFlow, passing the application context, not
                // the activity.
                ActivitiesWorkFlow.privateActivity(getActivity().getApplicationContext());

            }
        });
    }

    /**
     * Marks step three of three as current: the first two indicators lose their background and
     * turn dark grey, and the third gets a rounded shape and white text.
     */
    private void formatTopMenu() {
        TextView view = (TextView) ll.findViewById(R.id.firstIndicator);
        view.setBackgroundDrawable(null);
        view.setTextColor(getResources().getColor(R.color.text_grey_dark));
        view = (TextView) ll.findViewById(R.id.secondIndicator);
        view.setBackgroundDrawable(null);
        view.setTextColor(getResources().getColor(R.color.text_grey_dark));
        view = (TextView) ll.findViewById(R.id.thirdIndicator);
        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        view.setTextColor(getResources().getColor(R.color.white));
    }

    private void formatConfirmationFields() {

        //debit account name + " - " + debit account number
        TextView textView = (TextView) ll.findViewById(R.id.accountNameValueTv);
        // `request` must not be null here or anywhere below; the debit account number is grouped
        // by threes by FormatterClass.
        textView.setText(debAccountName + " - " + FormatterClass.formatNumberToGroupBy3(request.getDebAcc()));

        //product desc
        textView = (TextView) ll.findViewById(R.id.productValueTv);
        textView.setText(this.prodDesc);

        //amount value
        textView = (TextView) ll.findViewById(R.id.amountValueTv);
        // If the amount is text, it must parse as a decimal, or the BigDecimal constructor throws
        // NumberFormatException.
        textView.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(request.getAmount())));

        //amount currency
        textView = (TextView) ll.findViewById(R.id.amountCurrencyValueTv);
        textView.setText(this.currency);

        //start date
        textView = (TextView) ll.findViewById(R.id.startDateValueTv);
        // Falls back to today's date when there is no response or it has no start date.
        textView.setText(response == null || response.getStartDate() == null ? FormatterClass.getCurrentDateFormattedToDisplay() :
                FormatterClass.formatDateToDisplay(response.getStartDate()));

        //term in days
        textView = (TextView) ll.findViewById(R.id.termValueTv);
        // The term is the request's day count followed by the localized "days" string, for example
        // 90 and that string with a space between them.
        textView.setText(request.getNumOfDays() + " " + getResources().getString(R.string.saving_account_opr_subs_days));

        //interest rate
        textView = (TextView) ll.findViewById(R.id.rateValueTv);
        // Empty when there is no response. Otherwise the rate is passed to formatNumberToDisplay
        // with 3 as the second argument, and "%" is appended.
        textView.setText(response == null ? "" : FormatterClass.formatNumberToDisplay(response.getInterestRate(), 3) + "%");

        //interest account
        textView = (TextView) ll.findViewById(R.id.interestAccountValue);
        textView.setText( this.interesAccountName + " - " + FormatterClass.formatNumberToGroupBy3(request.getInterestCredAccount()));


        //LogId value
        textView = (TextView) ll.findViewById(R.id.operationNumberValueTv);
        // Operation number shown to the user; it stays empty when the response was dropped.
        textView.setText(response == null ? "" : response.getLogId());
    }

    /**
     * Hides both bottom entries, so no detail or proof request can be started without a response.
     */
    private void hideBottomMenu() {
        LinearLayout seeHistoricLayout = (LinearLayout) ll.findViewById(R.id.seeHistoricLayout);
        LinearLayout generateProofLayout = (LinearLayout) ll.findViewById(R.id.generateProofLayout);

        seeHistoricLayout.setVisibility(View.GONE);
        generateProofLayout.setVisibility(View.GONE);
    }

    /**
     * The final parameter is captured by both click listeners, so clicks keep using this response
     * even after the field is later set to null.
     */
    private void formatBottomMenu(final ResponseSavingsAccountSubscribe response) {

        ImageView image;
        TextView textView;

        //HISTORIC DETAILS MENU
        LinearLayout seeHistoricLayout = (LinearLayout) ll.findViewById(R.id.seeHistoricLayout);
        image = (ImageView) seeHistoricLayout.findViewById(R.id.bottomMenuImage);
        image.setImageResource(R.drawable.ic_details);
        textView = (TextView) seeHistoricLayout.findViewById(R.id.bottomMenuText);
        textView.setText(getResources().getString(R.string.transfers_see_historic));

        seeHistoricLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "bottomMenuTextHistoric clicked");

                // Uses today's date at click time, not the start date, together with the
                // response's log id.
                getOperationDetail(FormatterClass.getCurrentDateFormattedToDisplay(), response.getLogId());
            }
        });


        //GENERATE PROOF MENU
        LinearLayout generateProofLayout = (LinearLayout) ll.findViewById(R.id.generateProofLayout);

        // Only pending results hide the proof entry; its icon, text and listener are still set
        // below.
        if (ActivitiesWorkFlow.STATUS_PENDING.equalsIgnoreCase(response.getStatus())) {
            generateProofLayout.setVisibility(View.GONE);
        }

        image = (ImageView) generateProofLayout.findViewById(R.id.bottomMenuImage);
        image.setImageResource(R.drawable.ic_pdf);
        textView = (TextView) generateProofLayout.findViewById(R.id.bottomMenuText);
        textView.setText(getResources().getString(R.string.transfers_generate_proof));

        generateProofLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "bottomMenuTextProof clicked");
                // Parameter order for the proof request is log id first, then date; the detail
                // request takes them in the opposite order.
                getOperationProof(new String[]{response.getLogId(), FormatterClass.getCurrentDateFormattedToDisplay()});

            }
        });
    }

    /* SPICE MANAGER METHODS */

    private void getOperationProof(String[] params) {
        // Fetches the proof PDF from the "priv/operproof?" endpoint using the given parameters and
        // the parent fragment manager.
        GetPdfSpiceRequest request = new GetPdfSpiceRequest<ResponseOperationProof>(ResponseOperationProof.class, getParentFragmentManager(), params,
                "priv/operproof?", getContext());
        // With no retry policy, a failed proof request goes to onRequestFailure at once instead of
        // being retried.
        request.setRetryPolicy(null);
        spiceManager.execute(request, new OperationProofSpiceRequestListener());
    }

    /**
     * A non-null result with a null type counts as success and its file is opened. A null result
     * or any set type goes to handlePrivateError.
     */
    public void onRequestOperationProofComplete(ResponseOperationProof result) {
        if (result != null && result.getType() == null) {
            PdfReader.openPdf(result.getFile(), this.getContext());
        } else {
            ErrorHandler.handlePrivateError(result, this);
        }
    }

    private void getOperationDetail(String date, String logId) {
        // Stored before the request is sent, because the completion callback reads it to build the
        // dialog.
        this.logId = logId;
        BasePostSpiceRequest<ResponseOperationDetail> request = new BasePostSpiceRequest<ResponseOperationDetail>(
                ResponseOperationDetail.class, new RequestOperationDetail(date, logId), getParentFragmentManager(),
                "json/priv/cust/opdet");

        // Each call sends a new request with its own listener.
        spiceManager.execute(request, new OperationDetailRequestListener());
    }

    public void onRequestOperationDetailComplete(ResponseOperationDetail result) {
        // Same success rule as the proof: a non-null result with a null type. Anything else is
        // passed to the error handler.
        if (result != null && result.getType() == null) {
            OperationDetailsFragmentTablet detailsDialog;
            // The dialog gets the detail and the saved log id, and is shown on the parent fragment
            // manager with no tag.
            detailsDialog = new OperationDetailsFragmentTablet(result, logId);
            detailsDialog.show(getParentFragmentManager(), null);
        } else {
            ErrorHandler.handlePrivateError(result, this);
        }
    }

    @Override
    public void onDestroy() {
        // Stopped only if started, which pairs with the start in `onCreate`.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /* SPICE MANAGER LISTENER DECLARATIONS */
    private final class OperationProofSpiceRequestListener implements
            RequestProgressListener,
            RequestListener<ResponseOperationProof> {

        @Override
        public void onRequestFailure(SpiceException e) {
            // Failures pass a null result together with the exception, unlike the completion
            // methods, which pass the result.
            ErrorHandler.handlePrivateError(null, SavingAccountsOperationsSubscriptionDoneFragmentTablet.this, e);
        }

        @Override
        public void onRequestSuccess(ResponseOperationProof result) {
            onRequestOperationProofComplete(result);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            // Progress updates go to LoadingFragmentHandler with this fragment, as they do for
            // detail requests.
            LoadingFragmentHandler.handleProgress(progress, SavingAccountsOperationsSubscriptionDoneFragmentTablet.this);
        }
    }



    /**
     * Mirrors the proof listener for detail requests, used both for new requests and for
     * reattachment in `onCreate`.
     */
    private final class OperationDetailRequestListener implements
            RequestProgressListener,
            RequestListener<ResponseOperationDetail> {

        @Override
        public void onRequestFailure(SpiceException e) {
            ErrorHandler.handlePrivateError(null, SavingAccountsOperationsSubscriptionDoneFragmentTablet.this, e);
        }

        @Override
        public void onRequestSuccess(ResponseOperationDetail result) {
            onRequestOperationDetailComplete(result);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, SavingAccountsOperationsSubscriptionDoneFragmentTablet.this);

        }
    }
}
