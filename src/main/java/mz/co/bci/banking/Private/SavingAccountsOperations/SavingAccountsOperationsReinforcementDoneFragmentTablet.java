/*
 * Shows the tablet result screen of a savings-account reinforcement: the debit and savings
 * accounts, the amount, the currency, the start date and the operation number, with a success or
 * pending mark. The constructor receives the request, the response and the account names, and
 * onCreate reads them back from the arguments. onResume fills the views on every resume and, when
 * the response is shown, wires a bottom menu whose history and proof actions each run a RoboSpice
 * request through the shared spiceManager. Their listeners open an operation-details dialog or a
 * PDF, or pass the result to ErrorHandler. The manager is started in onCreate and stopped in
 * onDestroy, and results of requests still running are reattached there.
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
import mz.co.bci.jsonparser.RequestObjects.RequestSavingsAccountReinforcement;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationProof;
import mz.co.bci.jsonparser.Responseobjs.ResponseSavingsAccountReinforcement;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;

/**
 * onCreate reads every field from the arguments bundle, so a new instance needs the five-argument
 * constructor. The empty constructor serves the system's recreation, which brings the saved
 * arguments back.
 */
public class SavingAccountsOperationsReinforcementDoneFragmentTablet extends Fragment {
    protected final String TAG = "CashAdvanceDoneFragment";
    private RequestSavingsAccountReinforcement request;
    private ResponseSavingsAccountReinforcement response;
    /**
     * Root view of the screen, kept on the instance so a later onCreateView can detach the
     * previous one. Every view lookup in onResume and the format methods goes through it.
     */
    private LinearLayout ll;
    /**
     * Bound to the in-memory Spring Android service; the proof and detail requests below both go
     * through this one manager.
     */
    private SpiceManager spiceManager = new SpiceManager(
            InMemorySpringAndroidSpiceService.class);
    SavingAccountsOperationsMenuFragmentTablet savingAccountsOperationsMenuFragmentTablet;
    /**
     * Operation id of the last history request. It is stored here so the detail response handler
     * can hand it to the dialog.
     */
    private String logId;
    private String debAccountName;
    private String savingsAccountName;
    private String currency;

    public SavingAccountsOperationsReinforcementDoneFragmentTablet() {
    }

    public SavingAccountsOperationsReinforcementDoneFragmentTablet(
            RequestSavingsAccountReinforcement request,
            ResponseSavingsAccountReinforcement response,
            String debAccountName,String currency,String savingsAccountName) {
        this.request = request;
        this.response = response;
        this.debAccountName = debAccountName;
        this.savingsAccountName = savingsAccountName;
        this.currency = currency;
        // Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
        Bundle arguments = new Bundle();
        // The keys are the constants of SavingAccountsOperationsReinforcementDoneFragment, so this
        // bundle uses that fragment's key layout.
        arguments.putSerializable(SavingAccountsOperationsReinforcementDoneFragment.REQUEST_EXECUTE, request);
        arguments.putSerializable(SavingAccountsOperationsReinforcementDoneFragment.RESPONSE_EXECUTE, response);
        arguments.putString(SavingAccountsOperationsReinforcementDoneFragment.DEB_ACCOUNT_NAME, debAccountName);
        arguments.putString(SavingAccountsOperationsReinforcementDoneFragment.DEB_ACCOUNT_CUR, currency);
        arguments.putString(SavingAccountsOperationsReinforcementDoneFragment.SAVINGS_ACCOUNT_NAME, savingsAccountName);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading from the arguments here, rather than trusting the constructor fields, gives
        // fresh and recreated instances the same path.
        request = (RequestSavingsAccountReinforcement) getArguments().getSerializable(SavingAccountsOperationsReinforcementDoneFragment.REQUEST_EXECUTE);
        response = (ResponseSavingsAccountReinforcement) getArguments().getSerializable(SavingAccountsOperationsReinforcementDoneFragment.RESPONSE_EXECUTE);
        debAccountName = getArguments().getString(SavingAccountsOperationsReinforcementDoneFragment.DEB_ACCOUNT_NAME);
        currency = getArguments().getString(SavingAccountsOperationsReinforcementDoneFragment.DEB_ACCOUNT_CUR);
        savingsAccountName = getArguments().getString(SavingAccountsOperationsReinforcementDoneFragment.SAVINGS_ACCOUNT_NAME);
        Log.d(TAG, "CashAdvanceDoneFragment onCreate");
        // Started before the listeners are attached below, since both calls work through the
        // running service.
        spiceManager.start(getActivity());

        // Both requests are executed without a cache key, so the null key here matches them. A
        // proof or detail request still in flight when the fragment was recreated reports to these
        // new listeners.
        spiceManager.addListenerIfPending(ResponseOperationProof.class,
                null, new OperationProofSpiceRequestListener());
        spiceManager.addListenerIfPending(ResponseOperationDetail.class, null,
                new OperationDetailRequestListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Log.d(TAG, "TransfersSameBankFragment onCreate");

        // When the view is rebuilt on the same instance, the old root may still sit in a parent;
        // it is detached before a new one is inflated.
        if (ll != null) {
            ViewGroup parent = (ViewGroup) ll.getParent();
            if (parent != null) {
                parent.removeView(ll);
            }
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ll = (LinearLayout) inflater.inflate(
                R.layout.saving_accounts_opr_reinforcement_done_fragment_layout,
                container, false);
        // Assumes the fragment the nav host shows is the operations menu; any other fragment there
        // makes this cast throw. Its transfer buttons stay disabled while this result screen is
        // shown.
        savingAccountsOperationsMenuFragmentTablet = (SavingAccountsOperationsMenuFragmentTablet)ActivitiesWorkFlow.shownFragment(getActivity());
        savingAccountsOperationsMenuFragmentTablet.disableTransferButtons();
        return ll;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "CashAdvanceDoneFragment onResume");
        super.onResume();
        // Requires a Private2Activity host, since the activity is cast before the title is set.
        ActionBarTitle.setActionBarTitle((Private2Activity)getActivity(), getResources().getString(R.string.saving_account_opr_title), getResources().getString(R.string.saving_account_opr_menu_reinforcement));
        ImageView checkImage = (ImageView) ll.findViewById(R.id.imageViewCheck);
        TextView checkText = (TextView) ll.findViewById(R.id.textViewCheck);
        // The status and the bottom menu are shown only when no pending messages were displayed
        // for the step-3 tag, now or on an earlier resume. Otherwise the history and proof actions
        // are hidden.
        if (response != null && !ErrorHandler
                .showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP3_TAG, (Private2Activity)getActivity())) {
            // getStatus must be non-null here. A status that is neither success nor pending keeps
            // the layout's default image and text, but the bottom menu is still built.
            if(response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)){
                checkImage.setImageResource(R.drawable.check);
                checkText.setText(getResources().getString(R.string.transfers_success));
            }else if(response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)){
                checkImage.setImageResource(R.drawable.pending_symbol);
                checkText.setText(getResources().getString(R.string.transfers_pending));
            }
            formatBottomMenu(response);
        }else{
            // Clearing the field makes formatConfirmationFields show today's date and an empty
            // operation number. Every later resume then also takes this branch, because the
            // response check fails.
            response = null;
            hideBottomMenu();
        }
        formatTopMenu();
        formatConfirmationFields();
        Button confirmButton = (Button)ll.findViewById(R.id.buttonConfirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the result screen for the private area through the application context.
                // No result is passed back to the menu.
                ActivitiesWorkFlow.privateActivity(getActivity().getApplicationContext());
            }
        });
    }

    /**
     * Marks step three of three: the first two indicators lose their background and turn dark
     * grey, and the third gets the rounded shape with white text.
     */
    private void formatTopMenu(){
        TextView firstIndicator = (TextView) ll.findViewById(R.id.firstIndicator);
        firstIndicator.setBackgroundDrawable(null);
        firstIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));
        TextView secondIndicator = (TextView) ll.findViewById(R.id.secondIndicator);
        secondIndicator.setBackgroundDrawable(null);
        secondIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));
        TextView thirdIndicator = (TextView) ll.findViewById(R.id.thirdIndicator);
        thirdIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
        thirdIndicator.setTextColor(getResources().getColor(R.color.white));
    }

    private void formatConfirmationFields(){
        TextView debAccountValue = (TextView) ll.findViewById(R.id.accountNameValueTv);
        // The account number is shown with its digits grouped in threes after the name, joined by
        // " - ".
        debAccountValue.setText(debAccountName + " - " + FormatterClass.formatNumberToGroupBy3(request.getDebAcc()));

        TextView amountValue = (TextView) ll.findViewById(R.id.amountValueTv);
        // The amount string is parsed as a BigDecimal, so a non-numeric amount throws
        // NumberFormatException here.
        amountValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(request.getAmount())));

        TextView currencyValue = (TextView) ll.findViewById(R.id.amountCurrencyValueTv);
        currencyValue.setText(this.currency);

        TextView startDateValue = (TextView) ll.findViewById(R.id.startDateValueTv);
        // Falls back to today's date when there is no response, or when the response carries no
        // start date.
        startDateValue.setText(response == null || response.getStartDate() == null ? FormatterClass.getCurrentDateFormattedToDisplay():FormatterClass.formatDateToDisplay(response.getStartDate() ));

        TextView savingsAccountValue = (TextView) ll.findViewById(R.id.savingsAccountValue);
        savingsAccountValue.setText(savingsAccountName  + " - " + FormatterClass.formatNumberToGroupBy3(request.getSavAcc()));

        TextView operationNumberValue = (TextView) ll.findViewById(R.id.operationNumberValueTv);
        // Empty when the response was cleared in onResume, so no operation number is shown.
        operationNumberValue.setText(response == null ? "" : response.getLogId());

    }

    /**
     * Hides both bottom actions, so neither the history nor the proof request can start without a
     * response.
     */
    private void hideBottomMenu(){
        LinearLayout seeHistoricLayout = (LinearLayout) ll.findViewById(R.id.seeHistoricLayout);
        LinearLayout generateProofLayout = (LinearLayout) ll.findViewById(R.id.generateProofLayout);
        seeHistoricLayout.setVisibility(View.GONE);
        generateProofLayout.setVisibility(View.GONE);
    }

    /**
     * The parameter shadows the field. The click handlers keep this object even if the field is
     * later set to null.
     */
    private void formatBottomMenu(final ResponseSavingsAccountReinforcement response) {
        //Setting the see historic button
        LinearLayout seeHistoricLayout = (LinearLayout) ll.findViewById(R.id.seeHistoricLayout);
        ImageView seeHistoricImageView = (ImageView) seeHistoricLayout.findViewById(R.id.bottomMenuImage);
        seeHistoricImageView.setImageResource(R.drawable.ic_details);
        TextView seeHistoricText = (TextView) seeHistoricLayout.findViewById(R.id.bottomMenuText);
        seeHistoricText.setText(getResources().getString(R.string.transfers_see_historic));
        seeHistoricLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "bottomMenuTextHistoric clicked");
                // The detail query uses today's date, not the response's start date, together with
                // the response's log id.
                getOperationDetail(FormatterClass.getCurrentDateFormattedToDisplay(), response.getLogId());
            }
        });
        //Setting the generate proof button
        LinearLayout generateProofLayout = (LinearLayout) ll.findViewById(R.id.generateProofLayout);
        // A pending operation keeps the history action but hides the proof action. For any other
        // status the proof layout keeps its layout visibility.
        if (ActivitiesWorkFlow.STATUS_PENDING.equalsIgnoreCase(response.getStatus())) {
            generateProofLayout.setVisibility(View.GONE);
        }
        ImageView generateProofImageView = (ImageView) generateProofLayout.findViewById(R.id.bottomMenuImage);
        generateProofImageView.setImageResource(R.drawable.ic_pdf);
        TextView generateProofText = (TextView) generateProofLayout.findViewById(R.id.bottomMenuText);
        generateProofText.setText(getResources().getString(R.string.transfers_generate_proof));
        generateProofLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "bottomMenuTextProof clicked");
                // The order is the log id first, then today's date.
                String[] params = new String[] { response.getLogId(), FormatterClass.getCurrentDateFormattedToDisplay() };
                getOperationProof(params);
            }
        });
    }

    private void getOperationProof(String[] params) {
        GetPdfSpiceRequest gesr = new GetPdfSpiceRequest<ResponseOperationProof>(
                ResponseOperationProof.class, getParentFragmentManager(), params,
                "priv/operproof?", getContext());
        // With a null retry policy, a failed PDF request is reported to the listener once instead
        // of being retried.
        gesr.setRetryPolicy(null);
        spiceManager.execute(gesr, new OperationProofSpiceRequestListener());
    }

    /**
     * Used both for new executions and for reattaching to a pending request in onCreate. Progress
     * updates drive the loading fragment, and success goes through
     * onRequestOperationProofComplete.
     */
    private final class OperationProofSpiceRequestListener implements
            RequestProgressListener,
            RequestListener<ResponseOperationProof> {

        @Override
        public void onRequestFailure(SpiceException exception) {
            // The failure carries no response object, so only the exception is passed to the
            // handler.
            ErrorHandler.handlePrivateError(null,
                    SavingAccountsOperationsReinforcementDoneFragmentTablet.this, exception);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress,
                    SavingAccountsOperationsReinforcementDoneFragmentTablet.this);
        }

        @Override
        public void onRequestSuccess(ResponseOperationProof proof) {
            onRequestOperationProofComplete(proof);
        }
    }

    public void onRequestOperationProofComplete(ResponseOperationProof result) {
        // A result with a null type counts as success and its file is opened as a PDF. A null
        // result, or one whose type is set, goes to the error handler.
        if (result != null && null == result.getType()) {
            PdfReader.openPdf(result.getFile(),getContext());
        } else {
            ErrorHandler.handlePrivateError(result, this);
        }
    }

    private void getOperationDetail(String startDate, String operationId) {
        // Stored before execution, since the response handler takes the id from this field rather
        // than from the reply.
        this.logId = operationId;
        BasePostSpiceRequest<ResponseOperationDetail> bsr = new BasePostSpiceRequest<ResponseOperationDetail>(
                ResponseOperationDetail.class, new RequestOperationDetail(
                startDate, operationId), getParentFragmentManager(),
                "json/priv/cust/opdet");
        // Executed without a cache key, which is what the null-key reattachment in onCreate
        // matches.
        spiceManager.execute(bsr, new OperationDetailRequestListener());
    }

    /**
     * Mirrors the proof listener, but a successful result is routed to the operation-details
     * handler.
     */
    private final class OperationDetailRequestListener implements
            RequestProgressListener,
            RequestListener<ResponseOperationDetail> {

        @Override
        public void onRequestFailure(SpiceException exception) {
            ErrorHandler.handlePrivateError(null,
                    SavingAccountsOperationsReinforcementDoneFragmentTablet.this, exception);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress,
                    SavingAccountsOperationsReinforcementDoneFragmentTablet.this);
        }

        @Override
        public void onRequestSuccess(ResponseOperationDetail detail) {
            onRequestOperationDetailComplete(detail);
        }
    }

    public void onRequestOperationDetailComplete(ResponseOperationDetail result) {
        // Same success rule as the proof: only a non-null result with a null type opens the
        // dialog.
        if (result != null && null == result.getType()) {
            // The dialog receives the response and the log id stored by getOperationDetail, and is
            // shown on the parent fragment manager without a tag.
            OperationDetailsFragmentTablet fragment = new OperationDetailsFragmentTablet(result,logId);
            fragment.show(getParentFragmentManager(), null);
        } else {
            ErrorHandler.handlePrivateError(result, this);
        }
    }

    @Override
    public void onDestroy() {
        // The manager is stopped only if onCreate got far enough to start it, before the fragment
        // itself is destroyed.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }
}
