/*
 * Shows the final screen of a savings-account mobilization on a tablet and serves its two
 * follow-up actions, operation history and a PDF proof. Data travels from the constructor's
 * arguments into fields in onCreate. onCreateView inflates the root layout once per view creation,
 * and onResume fills the status, step indicator, summary and bottom actions from those fields. A
 * click on the history or proof action runs a request on the fragment's own SpiceManager, and its
 * listener hands the result to a completion method. That method either opens the PDF or shows a
 * details dialog, or passes the error to ErrorHandler. The SpiceManager must be started in
 * onCreate before any request runs, and it is stopped in onDestroy.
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
import mz.co.bci.jsonparser.RequestObjects.RequestSavingsAccountMobilization;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationProof;
import mz.co.bci.jsonparser.Responseobjs.ResponseSavingsAccountMobilization;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;

/**
 * Last step of a savings-account mobilization on tablet. It shows the outcome and a summary of the
 * operation, and offers the operation history and a PDF proof. All data comes in through the
 * constructor, which keeps it in the arguments too.
 */
public class SavingAccountsOperationsMobilizationDoneFragmentTablet extends Fragment {

    /**
     * Root view of the screen; every view lookup below goes through it, so it must be set by
     * onCreateView before onResume runs.
     */
    private LinearLayout ll;
	private RequestSavingsAccountMobilization request;
	private ResponseSavingsAccountMobilization response;
	private String debAccountName;
	private String savingsAccountName;
    private String currency;
	/**
	 * Set in onCreateView from the fragment the workflow reports as shown.
	 */
	SavingAccountsOperationsMenuFragmentTablet savingAccountsOperationsMenuFragmentTablet;
	
	/**
	 * Leaves all data fields null; onCreate reads them from the arguments, so this path needs
	 * arguments under the same keys set before the fragment is created.
	 */
	public SavingAccountsOperationsMobilizationDoneFragmentTablet() {
        spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
	}

	public SavingAccountsOperationsMobilizationDoneFragmentTablet(
            RequestSavingsAccountMobilization request,
            ResponseSavingsAccountMobilization response,
            String debAccountName,
            String currency,
            String savingsAccountName) {
        // Each instance owns its own SpiceManager; onCreate starts it and onDestroy stops it.
        spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
        this.request = request;
        this.response = response;
        this.debAccountName = debAccountName;
        this.savingsAccountName = savingsAccountName;
        this.currency = currency;
        // Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
        Bundle arguments = new Bundle();
        // The keys are the phone fragment's constants, and onCreate reads them back with the same
        // keys.
        arguments.putSerializable(SavingAccountsOperationsMobilizationDoneFragment.REQUEST_EXECUTE, request);
        arguments.putSerializable(SavingAccountsOperationsMobilizationDoneFragment.RESPONSE_EXECUTE, response);
        arguments.putString(SavingAccountsOperationsMobilizationDoneFragment.DEB_ACCOUNT_NAME, debAccountName);
        arguments.putString(SavingAccountsOperationsMobilizationDoneFragment.DEB_ACCOUNT_CUR, currency);
        arguments.putString(SavingAccountsOperationsMobilizationDoneFragment.SAVINGS_ACCOUNT_NAME, savingsAccountName);
        setArguments(arguments);
    }

    /**
	 * the tag to be used in this's log file.
	 */
	protected final String TAG = "CashAdvanceDoneFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fields are read back from the arguments even when the constructor already set them,
		// so both creation paths end in the same state.
		request = (RequestSavingsAccountMobilization) getArguments().getSerializable(SavingAccountsOperationsMobilizationDoneFragment.REQUEST_EXECUTE);
		response = (ResponseSavingsAccountMobilization) getArguments().getSerializable(SavingAccountsOperationsMobilizationDoneFragment.RESPONSE_EXECUTE);
		debAccountName = getArguments().getString(SavingAccountsOperationsMobilizationDoneFragment.DEB_ACCOUNT_NAME);
		currency = getArguments().getString(SavingAccountsOperationsMobilizationDoneFragment.DEB_ACCOUNT_CUR);
		savingsAccountName = getArguments().getString(SavingAccountsOperationsMobilizationDoneFragment.SAVINGS_ACCOUNT_NAME);
		Log.d(TAG, "CashAdvanceDoneFragment onCreate");
		// Starting the manager binds it to the activity; it has to come before the listeners below
		// are attached and before any execute call.
		spiceManager.start(this.getActivity());
		// Reattaches to a proof or detail request still running, for example after the fragment is
		// recreated, so its result still reaches this fragment; both requests run without a cache
		// key, which is why null is passed.
		spiceManager.addListenerIfPending(ResponseOperationProof.class, null, new OperationProofSpiceRequestListener());
		spiceManager.addListenerIfPending(ResponseOperationDetail.class, null, new OperationDetailRequestListener());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(TAG, "TransfersSameBankFragment onCreate");
		// A root view from an earlier onCreateView may still sit in its old container; it is
		// detached before a fresh layout replaces it.
		if (ll != null) {
			ViewGroup parent = (ViewGroup) ll.getParent();
			if (parent != null)
				parent.removeView(ll);
		}
		// The layout is not attached to the container here; the fragment manager adds the returned
		// view.
		ll = (LinearLayout) inflater.inflate(R.layout.saving_accounts_opr_mobilization_done_fragment_layout, container,
                false);
		// Assumes the fragment the nav host shows is the savings menu. Its transfer buttons stay
		// disabled while this outcome is shown.
		savingAccountsOperationsMenuFragmentTablet = (SavingAccountsOperationsMenuFragmentTablet) ActivitiesWorkFlow.shownFragment(getActivity());
		savingAccountsOperationsMenuFragmentTablet.disableTransferButtons();
		return ll;
	}
	
	@Override
	public void onResume() {
		Log.d(TAG, "CashAdvanceDoneFragment onResume");
		super.onResume();
		
		// The cast requires the host activity to be Private2Activity.
		ActionBarTitle.setActionBarTitle(
                (Private2Activity) getActivity(),
                (getResources().getString(R.string.saving_account_opr_title)),
                (getResources().getString(R.string.saving_account_opr_menu_mobilization)));
        // If the status matches neither success nor pending, these views keep whatever the layout
        // defines.
        ImageView imageViewCheck = (ImageView) ll.findViewById(R.id.imageViewCheck);
        TextView textViewCheck = (TextView) ll.findViewById(R.id.textViewCheck);
		
		// When pending messages were shown for this step, now or on an earlier resume, the response
		// is dropped and the history and proof actions are hidden.
		if (response != null && !ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP3_TAG,
				(Private2Activity) getActivity())) {
			// The status comparison ignores case, so a status matching STATUS_SUCCESS in any
			// casing gets the check icon.
			if (response.getStatus().equalsIgnoreCase(
					ActivitiesWorkFlow.STATUS_SUCCESS)) {
				imageViewCheck.setImageResource(R.drawable.check);
				textViewCheck.setText(getResources().getString(
                        R.string.transfers_success));
			} else if (response.getStatus().equalsIgnoreCase(
					ActivitiesWorkFlow.STATUS_PENDING)) {
				imageViewCheck.setImageResource(R.drawable.pending_symbol);
				textViewCheck.setText(getResources().getString(
                        R.string.transfers_pending));
			}
			// The response passed here is the one the click listeners capture for the log id and
			// status.
			formatBottomMenu(response);
		} else {
			// With the response cleared, formatConfirmationFields shows today's date and no
			// operation number.
			response = null;
            hideBottomMenu();
		}
		// The step indicator and the summary are filled on every resume, whatever the outcome.
		formatTopMenu();
		formatConfirmationFields();
		
		
		// The confirm button leaves this flow and returns to the private area through the
		// workflow, using the application context.
		Button buttonConfirm = (Button) ll.findViewById(R.id.buttonConfirm);
		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                ActivitiesWorkFlow.privateActivity(getActivity().getApplicationContext());
			}
		});		
		
		
	}
	
	/**
	 * Highlights the third of three step indicators and shows the first two plain, marking this
	 * screen as the last step.
	 */
	private void formatTopMenu() {
		
		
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
	
	private void formatConfirmationFields() {

        TextView accountNameValueTv = (TextView) ll.findViewById(R.id.accountNameValueTv);
        // The summary is built from the request that was sent, so it shows even when the response
        // is dropped; the credit account number is grouped by threes.
        accountNameValueTv.setText(debAccountName + " - " + FormatterClass.formatNumberToGroupBy3(request.getCredAcc()));

        TextView amountValueTv = (TextView) ll.findViewById(R.id.amountValueTv);
        // The amount is first turned into a BigDecimal, so it must parse as a decimal number
        // before display formatting.
        amountValueTv.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(request.getAmount())));

        TextView amountCurrencyValueTv = (TextView) ll.findViewById(R.id.amountCurrencyValueTv);
        amountCurrencyValueTv.setText(currency);

        TextView startDateValueTv = (TextView) ll.findViewById(R.id.startDateValueTv);
        // When there is no response or it carries no start date, today's date is shown.
        if (response == null || response.getStartDate() == null) {
            startDateValueTv.setText(FormatterClass.getCurrentDateFormattedToDisplay());
        } else {
            startDateValueTv.setText(FormatterClass.formatDateToDisplay(response.getStartDate()));
        }

        TextView savingsAccountValue = (TextView) ll.findViewById(R.id.savingsAccountValue);
        savingsAccountValue.setText(savingsAccountName + " - " + FormatterClass.formatNumberToGroupBy3(request.getSavAcc()));

		TextView operationNumberValueTv = (TextView) ll.findViewById(R.id.operationNumberValueTv);
		// Null when the response was dropped, which leaves the operation number empty.
		operationNumberValueTv.setText(response != null ? response.getLogId() : null);
	}

    private void hideBottomMenu() {
        final LinearLayout seeHistoricLayout = (LinearLayout) ll.findViewById(R.id.seeHistoricLayout);
        final LinearLayout generateProofLayout = (LinearLayout) ll.findViewById(R.id.generateProofLayout);
        seeHistoricLayout.setVisibility(View.GONE);
        generateProofLayout.setVisibility(View.GONE);
    }
	
	private void formatBottomMenu(
            final ResponseSavingsAccountMobilization response) {
		// Both bottom actions use a layout with the same child ids, so each lookup is scoped to
		// its own action layout rather than to the root.
		final LinearLayout seeHistoricLayout = (LinearLayout) ll.findViewById(R.id.seeHistoricLayout);
		((ImageView) seeHistoricLayout.findViewById(R.id.bottomMenuImage)).setImageResource(R.drawable.ic_details);
        ((TextView) seeHistoricLayout.findViewById(R.id.bottomMenuText)).setText(getResources().getString(R.string.transfers_see_historic));
		seeHistoricLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "bottomMenuTextHistoric clicked");
                // The history request sends today's formatted date together with the log id from
                // the response.
                getOperationDetail(
                        FormatterClass.getCurrentDateFormattedToDisplay(),
                        response.getLogId());
			}
		});
		LinearLayout generateProofLayout = (LinearLayout) ll.findViewById(R.id.generateProofLayout);
		// A pending operation gets no proof action; the history action stays visible.
		if (ActivitiesWorkFlow.STATUS_PENDING.equalsIgnoreCase(response.getStatus())){
			generateProofLayout.setVisibility(View.GONE);
		}
		((ImageView) generateProofLayout.findViewById(R.id.bottomMenuImage)).setImageResource(R.drawable.ic_pdf);
		((TextView) generateProofLayout.findViewById(R.id.bottomMenuText)).setText(getResources().getString(R.string.transfers_generate_proof));
		generateProofLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "bottomMenuTextProof clicked");
				// The proof parameters go in the order log id, then date, which is the reverse of
				// the argument order getOperationDetail takes.
				getOperationProof(new String[] {response.getLogId(),FormatterClass.getCurrentDateFormattedToDisplay()});
			}
		});
	}
	
	// ************************************************
	// PDFGENERATE
	// ************************************************
	
	/**
	 * start the generation of the operation proof pdf
	 * 
	 * @param requestOperationProof
	 */
	private void getOperationProof(String[] requestOperationProof) {
		// The parameter array, endpoint path and fragment manager are handed to the PDF request,
		// which fetches the proof for this operation.
		GetPdfSpiceRequest request = new GetPdfSpiceRequest<>(
				ResponseOperationProof.class, getParentFragmentManager(),
				requestOperationProof,
				"priv/operproof?",
				getContext());
		// With no retry policy, a failed proof call goes straight to onRequestFailure instead of
		// being retried.
		request.setRetryPolicy(null);
		// The same listener type is attached in onCreate for pending requests, so a fresh or a
		// reattached request both reach onRequestOperationProofComplete.
		spiceManager.execute(request, new OperationProofSpiceRequestListener());
	}

	/**
	 * the Request listener used to started the pdf's generation
	 */
	private final class OperationProofSpiceRequestListener implements
			RequestProgressListener,
			RequestListener<ResponseOperationProof> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// A failed call gives the handler no response, only the exception.
			ErrorHandler.handlePrivateError(null,SavingAccountsOperationsMobilizationDoneFragmentTablet.this,spiceException);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			// Progress goes to the loading handler, which ties the loading indicator to this
			// fragment.
			LoadingFragmentHandler.handleProgress(progress,SavingAccountsOperationsMobilizationDoneFragmentTablet.this);
		}

		@Override
		public void onRequestSuccess(final ResponseOperationProof result) {
			onRequestOperationProofComplete(result);
		}
	}

	/**
	 * Treat the result obtained in the onRequestOperationProofComplete
	 * 
	 * @param responseOperationProof
	 */
	public void onRequestOperationProofComplete(
			ResponseOperationProof responseOperationProof) {
		// A response whose type is null counts as success and its file is opened; a null response
		// or one with any type set goes to the error handler.
		if (responseOperationProof != null && responseOperationProof.getType() == null) {
			PdfReader.openPdf(responseOperationProof.getFile(),
					this.getContext());
		} else {
			ErrorHandler.handlePrivateError(responseOperationProof,SavingAccountsOperationsMobilizationDoneFragmentTablet.this);
		}
	}
	
	// ************************************************
	// HISTORIC
	// ************************************************

	/**
	 * start the request for the operation details
	 * 
	 * @param date
	 * @param logId
	 */
	private void getOperationDetail(String date,String logId) {
		// The completion method receives only the response, so the log id is kept here for the
		// details dialog; if the action is clicked twice, the last log id wins.
		this.logId = logId;
		RequestOperationDetail requestOperationDetail = new RequestOperationDetail(date, logId);
		BasePostSpiceRequest request = new BasePostSpiceRequest<>(
				ResponseOperationDetail.class, requestOperationDetail, getParentFragmentManager(), "json/priv/cust/opdet");
		// The result arrives through OperationDetailRequestListener, the same type onCreate
		// attaches for pending detail requests.
		spiceManager.execute(request, new OperationDetailRequestListener());
	}

	/**
	 * the Request listener used to started the history's generation
	 */
	private final class OperationDetailRequestListener implements
			RequestProgressListener,
			RequestListener<ResponseOperationDetail> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// As with the proof request, a failure reaches the handler with a null response and
			// the exception.
			ErrorHandler.handlePrivateError(null,SavingAccountsOperationsMobilizationDoneFragmentTablet.this,spiceException);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress,SavingAccountsOperationsMobilizationDoneFragmentTablet.this);
		}

		@Override
		public void onRequestSuccess(final ResponseOperationDetail result) {
			onRequestOperationDetailComplete(result);
		}
	}

	/**
	 * Treat the result obtained in the onRequestOperationDetailComplete
	 * 
	 * @param responseOperationDetail
	 */
	public void onRequestOperationDetailComplete(
			ResponseOperationDetail responseOperationDetail) {
		// Same success rule as the proof: a null type means the details are shown, anything else
		// goes to the error handler.
		if (responseOperationDetail != null && responseOperationDetail.getType() == null) {
			OperationDetailsFragmentTablet operationDetails = new OperationDetailsFragmentTablet(
					responseOperationDetail,logId);
			// The details open as a dialog on the parent fragment manager, with no tag.
			operationDetails.show(getParentFragmentManager(), null);
		} else {
			ErrorHandler.handlePrivateError(responseOperationDetail,SavingAccountsOperationsMobilizationDoneFragmentTablet.this);
		}
	}

	// ************************************************
	// ONDESTROY
	// ************************************************
    private String logId;
    private SpiceManager spiceManager;

    @Override
	public void onDestroy() {
		// The manager is stopped only if it was started, which happens in onCreate.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onDestroy();
	}

}
