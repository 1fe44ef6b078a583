/*
 * Shows the outcome of an external transfer: it renders the transfer request and execution
 * response passed in the Intent, and offers two follow-up actions that call the server through a
 * RoboSpice manager. onCreate reads both extras and checks for pending step-3 messages. It then
 * picks the status icon and text and which bottom actions stay visible, and fills the detail
 * fields. "See historic" posts an operation-detail request whose success opens
 * OperationHistoricDetailsFragment with the result and the stored logId; "generate proof"
 * downloads a PDF and opens it. Both the confirm button and the back key call
 * ActivitiesWorkFlow.privateActivity.
 */
package mz.co.bci.banking.Private.Transfers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import mz.co.bci.banking.Private.OperationsHistoric.OperationHistoricDetailsFragment;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.RequestObjects.RequestExternalTransfer;
import mz.co.bci.jsonparser.RequestObjects.RequestOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseExternalTransferExecution;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationProof;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.DateUtils;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;

import org.apache.commons.lang3.StringUtils;

public class TransfersExternalDoneFragment extends SessionActivity {

	protected final String TAG = "TraIntBankDoneFrag";
	/**
	 * Bound to InMemorySpringAndroidSpiceService; it is started in onCreate before any request or
	 * listener uses it, and stopped in onDestroy.
	 */
	private SpiceManager spiceManager = new SpiceManager(
			InMemorySpringAndroidSpiceService.class);
	private LinearLayout  generateProofLayout;
	/**
	 * Log id of the operation whose details were last requested; getOperationDetail sets it and
	 * onRequestOperationDetailComplete forwards it, so it must survive recreation between the two.
	 */
	private String logId;
	private static final String LOG_ID_STATE_KEY = "logId";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Persists logId so a detail response that arrives after the activity is recreated can
		// still be forwarded with its log id.
		outState.putString(LOG_ID_STATE_KEY, logId);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restored before the listeners are re-attached below, so a pending detail response
			// delivered to the new instance sees the same logId.
			logId = savedInstanceState.getString(LOG_ID_STATE_KEY);
		}

		Log.d(TAG, "TransfersInterBankDoneFragment onCreate");
		
		// start must come before addListenerIfPending; the two calls re-attach this instance's
		// listeners to proof and detail requests still running from a previous instance.
		spiceManager.start(this);
		spiceManager.addListenerIfPending(ResponseOperationProof.class, null, new OperationProofSpiceRequestListener());
		spiceManager.addListenerIfPending(ResponseOperationDetail.class, null, new OperationDetailRequestListener());


		setContentView(R.layout.transfers_external_done_fragment_layout);

		// The request extra is dereferenced without a null check in formatConfirmationFields, so
		// the caller must always supply it.
		RequestExternalTransfer request = (RequestExternalTransfer) getIntent().getSerializableExtra(
				ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
		
		ImageView imageCheck = (ImageView) findViewById(R.id.imageViewCheck);
		TextView textCheck = (TextView) findViewById(R.id.textViewCheck);
		generateProofLayout= (LinearLayout) findViewById(R.id.generateProofLayout);
		ResponseExternalTransferExecution response = null;

		// When showPendingMessages returns true, the response extra is never read. The response
		// stays null, so both bottom actions are hidden and formatConfirmationFields hides the
		// response block.
		if (!ErrorHandler.showPendingMessages(
				ActivitiesWorkFlow.TRANSFER_STEP3_TAG, this)) {
			response = (ResponseExternalTransferExecution) getIntent().getSerializableExtra(
					ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);

			if (response != null) {
				// Status matching here ignores case. SUCCESS shows the check and the in-validation
				// text, PENDING or PENDING_CAPTIVE show the pending symbol and hide the proof
				// action, and NEED_AUTHORIZATION only hides the proof action. Any other status
				// keeps the image and text from the layout.
				if (response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)) {
					imageCheck.setImageResource(R.drawable.check);
					textCheck.setText(getResources().getString(
									R.string.external_transfers_in_validation));
				
				} else if (response.getStatus().equalsIgnoreCase(
								ActivitiesWorkFlow.STATUS_PENDING)
						|| response.getStatus().equalsIgnoreCase(
								ActivitiesWorkFlow.STATUS_PENDING_CAPTIVE)) {
					imageCheck.setImageResource(R.drawable.pending_symbol);
					textCheck
							.setText(getResources().getString(
									R.string.transfers_pending));
					generateProofLayout.setVisibility(View.GONE);
				} else if(response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_NEED_AUTHORIZATION))
				{
					generateProofLayout.setVisibility(View.GONE);
				}
				// Runs for every non-null response; formatBottomMenu repeats the pending check
				// with exact-case equals, so a lowercase "pending" is hidden only by the branch
				// above.
				formatBottomMenu(response, request);
			} else {
				hideBottomMenu();
			}
		} else {
			hideBottomMenu();

		}

		formatTopMenu();
		// The response may be null here, which formatConfirmationFields handles by hiding the
		// order and operation numbers.
		formatConfirmationFields(request, response);

		Button confirmButton = (Button) findViewById(R.id.buttonConfirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivitiesWorkFlow
						.privateActivity(getApplicationContext());
			}
		});

	}

	@Override
	public void onResume() {
		Log.d(TAG, "TransfersInterBankDoneFragment onResume");
		super.onResume();
		ActionBarTitle.setToolBarTitle(
				this,
				getResources().getString(R.string.transfers_common_title),
				getResources().getString(R.string.transfers_interbank));
		showActionBarItens(R.drawable.bci_logo_selector, null, false);

		// Every key in the "transferTypeContext" preferences is removed each time this screen
		// resumes; apply writes the change asynchronously.
		SharedPreferences preferences = getSharedPreferences("transferTypeContext",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.clear();
		edit.apply();

	}

	/**
	 * Clears the backgrounds of the first two step indicators and rounds the third, marking this
	 * as the third step; the suppression covers setBackgroundDrawable and getDrawable.
	 */
	@SuppressWarnings("deprecation")
	private void formatTopMenu() {
		TextView firstIndicator = (TextView) findViewById(R.id.firstIndicator);
		firstIndicator.setBackgroundDrawable(null);

		TextView secondIndicator = (TextView) findViewById(R.id.secondIndicator);
		secondIndicator.setBackgroundDrawable(null);

		TextView thirdIndicator = (TextView) findViewById(R.id.thirdIndicator);
		thirdIndicator.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.shape_rounded_corners));
	}

	private void formatConfirmationFields(
			RequestExternalTransfer request,
			ResponseExternalTransferExecution response) {

		TextView teiOrderNumberValueText = (TextView) findViewById(R.id.textViewTeiOrderNumberValue);
		TextView operationNumberValueText = (TextView) findViewById(R.id.textViewOperationNumberValue);

		// The order number and log id come only from the server response; without one, the whole
		// block is hidden instead of left blank.
		if (response != null) {
			teiOrderNumberValueText.setText(response.getTrfNum());
			operationNumberValueText.setText(response.getLogId());

		} else {
			LinearLayout linearLayoutForResponse = (LinearLayout) findViewById(R.id.linearLayoutForResponse);
			linearLayoutForResponse.setVisibility(View.GONE);
		}

		TextView debitAccountValueText = (TextView) findViewById(R.id.textViewDebitAccountValue);
		debitAccountValueText.setText(FormatterClass
				.formatNumberToGroupBy3(request.getDebAcc()));

		TextView destinationNibValueText = (TextView) findViewById(R.id.textViewDestinationNibValue);
		destinationNibValueText.setText(FormatterClass
				.formatNumberToNib(request.getNib()));

		TextView transferValueValueText = (TextView) findViewById(R.id.textViewTransferValueValue);
		// The amount goes through BigDecimal before display formatting, so it is never formatted
		// as a binary floating-point value.
		transferValueValueText.setText(FormatterClass
				.formatNumberToDisplay(new BigDecimal(request.getAmount())));

		TextView transferValueCurrencyText = (TextView) findViewById(R.id.textViewTransferValueCurrency);
		transferValueCurrencyText.setText(request.getCur());

		TextView beneficiaryNameValueText = (TextView) findViewById(R.id.textViewBeneficiaryNameValue);
		beneficiaryNameValueText.setText(request.getBenefName());

		TextView beneficiaryDescriptionValueText = (TextView) findViewById(R.id.textViewBeneficiaryDescriptionValue);
		beneficiaryDescriptionValueText.setText(request.getDescBenef());

		TextView descOrdererValueText = (TextView) findViewById(R.id.textViewPayerDescriptionValue);
		descOrdererValueText.setText(request.getDescOrderer());
		
		TextView textViewTrfTypeValue = (TextView) findViewById(R.id.textViewTrfTypeValue);

		TextView textViewTrfDueDateValue = (TextView) findViewById(R.id.textViewTrfDueDateValue);

		TextView textViewTrfTypeFrequencyValue = (TextView) findViewById(R.id.textViewTrfTypeFrequencyValue);

		TextView textViewTrfTypeFrequencyLabel = (TextView) findViewById(R.id.textViewTrfTypeFrequencyLabel);

		TextView textViewTrfDueDateLabel = (TextView) findViewById(R.id.textViewTrfDueDateLabel);

		// Defaults to the periodic label. A type of "E" (any case) switches to the eventual label
		// and hides the due date and frequency rows. Otherwise each of those fields is filled only
		// when its value is non-null, leaving the layout text in place otherwise.
		String typeText = getString(R.string.periodic_text);

		if (request.getTrfType().equalsIgnoreCase("E")) {
			typeText = getString(R.string.eventual_text);
			textViewTrfDueDateValue.setVisibility(View.GONE);
			textViewTrfTypeFrequencyValue.setVisibility(View.GONE);
			textViewTrfTypeFrequencyLabel.setVisibility(View.GONE);
			textViewTrfDueDateLabel.setVisibility(View.GONE);
		} else {

			if (request.getTrfDueDate() != null)
				textViewTrfDueDateValue.setText(FormatterClass
						.formatDateToDisplay(request.getTrfDueDate()));

			if (request.getTrfPeriodType() != null)
				textViewTrfTypeFrequencyValue.setText(new DateUtils()
						.processTrfPeriodType(request.getTrfPeriodType()));

		}

		textViewTrfTypeValue.setText(typeText);

		String transferDate = "";

		// With no transfer date in the request, the current date is shown instead, formatted the
		// same way.
		if (request.getTrfDate() == null) {
			transferDate = FormatterClass.getCurrentDateFormattedToDisplay();
		} else {
			transferDate = FormatterClass.formatDateToDisplay(request
					.getTrfDate());
		}

		TextView transferDateValueText = (TextView) findViewById(R.id.textViewTransferDateValue);
		transferDateValueText.setText(transferDate);

		TextView notificationEmailValueText = (TextView) findViewById(R.id.textViewNotificationEmailValue);
		notificationEmailValueText.setText(request.geteMail());

		LinearLayout justificationLayout = (LinearLayout) findViewById(R.id.justificationLayout);

		// The justification row appears only for text with non-whitespace content; for example, "
		// " or null hides it.
		if (request.getJustification() != null
				&& StringUtils.isNotBlank(request.getJustification())) {
			justificationLayout.setVisibility(View.VISIBLE);

			TextView justificationTextView = (TextView) findViewById(R.id.justificationDescriptionValue);
			justificationTextView.setText(request.getJustification());
		} else {
			justificationLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides both bottom actions; used when no response is available to supply the date and log id
	 * they need.
	 */
	private void hideBottomMenu() {

		LinearLayout seeHistoricLayout = (LinearLayout) findViewById(R.id.seeHistoricLayout);
		seeHistoricLayout.setVisibility(View.GONE);

			generateProofLayout.setVisibility(View.GONE);
		
	}

	/**
	 * response is final because both click listeners read its operation date and log id later,
	 * when the user taps.
	 */
	private void formatBottomMenu(
			final ResponseExternalTransferExecution response,
			RequestExternalTransfer request) {

		LinearLayout seeHistoricLayout = (LinearLayout) findViewById(R.id.seeHistoricLayout);

		ImageView bottomMenuImage = (ImageView) seeHistoricLayout
				.findViewById(R.id.bottomMenuImage);
		bottomMenuImage.setImageResource(R.drawable.ic_details);

		TextView bottomMenuText = (TextView) seeHistoricLayout
				.findViewById(R.id.bottomMenuText);
		bottomMenuText
				.setText(getResources().getString(R.string.transfers_see_historic));
		seeHistoricLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "bottomMenuTextHistoric clicked");

				// The detail request takes the date first and the log id second, the reverse of
				// the array order the proof request uses below.
				getOperationDetail(response.getOperDate() ,response.getLogId());
			}
		});

		bottomMenuText = (TextView) generateProofLayout
				.findViewById(R.id.bottomMenuText);
		bottomMenuText.setText(getResources().getString(
				R.string.transfers_generate_proof));
		generateProofLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				Log.d(TAG, "bottomMenuTextProof clicked");
				// The PDF request receives its parameters as an array ordered log id, then
				// operation date.
				getOperationProof(new String[]{response.getLogId(),response.getOperDate()});

				
			}
		});

		if (response.getStatus().equals(ActivitiesWorkFlow.STATUS_PENDING)
				|| response.getStatus().equals(ActivitiesWorkFlow.STATUS_PENDING_CAPTIVE)) {
			// Applies even if onCreate already hid the proof layout; the historic action stays
			// available for pending transfers.
			generateProofLayout.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Builds a GET for "priv/operproof?" with the log id and date array. The retry policy is
	 * cleared, so a failed download is reported once through onRequestFailure instead of being
	 * retried.
	 */
	private void getOperationProof(String[] logIdAndOperationDate) {
		GetPdfSpiceRequest<ResponseOperationProof> request = 
				new GetPdfSpiceRequest<ResponseOperationProof>(ResponseOperationProof.class,
						 getSupportFragmentManager(),logIdAndOperationDate,"priv/operproof?",getApplicationContext());
		request.setRetryPolicy(null);
		
		spiceManager.execute(request, new OperationProofSpiceRequestListener());
	}
	
	/**
	 * Progress updates drive LoadingFragmentHandler. A failure passes a null response plus the
	 * exception to ErrorHandler, and success delegates to onRequestOperationProofComplete.
	 */
	private final class OperationProofSpiceRequestListener implements
			RequestProgressListener,
			RequestListener<ResponseOperationProof> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ErrorHandler.handlePrivateError(null,
					TransfersExternalDoneFragment.this, spiceException);

			
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {

			LoadingFragmentHandler.handleProgress(progress,
					TransfersExternalDoneFragment.this);
		}

		@Override
		public void onRequestSuccess(ResponseOperationProof result) {

			onRequestOperationProofComplete(result);

		}

	}
	
	/**
	 * A non-null result with a null type counts as success and its file is opened as a PDF. A null
	 * result, or any result carrying a type, is passed to ErrorHandler instead.
	 */
	public void onRequestOperationProofComplete(ResponseOperationProof result) {

		if (result != null && result.getType() == null) {

			PdfReader.openPdf(result.getFile(),
					this);
		} else {
			ErrorHandler.handlePrivateError(result,
					this);
		}
	}
	
	
	/**
	 * logId is stored before the request is sent, because the success callback reads the field,
	 * not the argument, when it builds the next Intent.
	 */
	private void getOperationDetail(String operationDate,String logId) {
		this.logId=logId;
		RequestOperationDetail requestOperationDetail = new RequestOperationDetail(
				operationDate,logId);
		BasePostSpiceRequest<ResponseOperationDetail> request = new BasePostSpiceRequest<>(
				ResponseOperationDetail.class, requestOperationDetail,
				getSupportFragmentManager(),
				"json/priv/cust/opdet");
		spiceManager.execute(request, new OperationDetailRequestListener());
	}

	/**
	 * Mirrors the proof listener, but on success hands the detail response to
	 * onRequestOperationDetailComplete.
	 */
	private final class OperationDetailRequestListener implements
			RequestProgressListener,
			RequestListener<ResponseOperationDetail> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ErrorHandler.handlePrivateError(null,
					TransfersExternalDoneFragment.this, spiceException);

		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {

			LoadingFragmentHandler.handleProgress(progress,
					TransfersExternalDoneFragment.this);
		}

		@Override
		public void onRequestSuccess(ResponseOperationDetail result) {

			onRequestOperationDetailComplete(result);

		}

	}
	
	/**
	 * Uses the same success rule as the proof callback: a null type means success. The details
	 * screen then receives both the response and the stored logId as extras.
	 */
	public void onRequestOperationDetailComplete(
			ResponseOperationDetail result) {
		if (result != null && result.getType() == null) {
			Intent intent = new Intent(this,OperationHistoricDetailsFragment.class);
			
			intent.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_DETAILS_TAG, result);
			intent.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_LOG_ID_TAG,logId);
			startActivity(intent);

		} else {
			ErrorHandler.handlePrivateError(result, this);
		}
	}
	

	
	/**
	 * Back is consumed by returning true, so instead of popping to the earlier transfer steps it
	 * calls privateActivity, the same as the confirm button.
	 */
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    if (keyCode == KeyEvent.KEYCODE_BACK ) {
	    	ActivitiesWorkFlow.privateActivity(getApplicationContext());
	        return true;
	    } 

	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroy() {
		// shouldStop is called only on a started manager; listeners attached in onCreate are not
		// notified after this point.
		if(spiceManager.isStarted()){
		spiceManager.shouldStop();}
		super.onDestroy();
	}
}
