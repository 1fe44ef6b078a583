/*
 * Shows the last step of a mobile phone transfer, built from the transfer request, the beneficiary
 * name and the execution response carried in the launching intent. The response status picks the
 * result icon and message and decides whether the proof entry stays visible. The summary fields
 * are filled from the request. The bottom menu posts an operation-detail request, whose result
 * opens as a dialog on tablets or as a new activity on phones, or fetches a proof PDF and opens
 * it. One SpiceManager carries both requests: it is started in onCreate and stopped in onDestroy,
 * and the logId field hands the log id from a detail request to its result handler.
 */
package mz.co.bci.banking.Private.Transfers;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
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
import mz.co.bci.jsonparser.RequestObjects.RequestMobilePhoneTransfer;
import mz.co.bci.jsonparser.RequestObjects.RequestOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseMobilePhoneTransferExecution;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationProof;
import mz.co.bci.jsonparser.communication.Constants;
import mz.co.bci.jsonparser.communication.TransactionCode;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;

/**
 * Back key, action-bar home and the confirm button all leave this screen through
 * ActivitiesWorkFlow.privateActivity rather than returning to the previous activity.
 */
public class TransfersMobilePhoneDoneFragment extends SessionActivity {

	/* Log helper */
	protected final String TAG = "TransMobPhoDoneFrag";

	/* BottomMenu views */
	private LinearLayout generateProofLayout;

	/* Spice */
	private SpiceManager spiceManager;

	/* other */
	private String beneficiaryName;

	/* detail operation log id */
	private String logId;
	
	/**
	 * The manager is only built here; it is bound to this activity by start(this) in onCreate and
	 * must be started before any request runs.
	 */
	public TransfersMobilePhoneDoneFragment() {
		spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "TransfersMobilePhoneDoneFragment onCreate");

		/* spice created */
		spiceManager.start(this);
		
		/* reattach listeners to requests still pending */
		spiceManager.addListenerIfPending(ResponseOperationProof.class, null,
				new OperationProofSpiceRequestListener());
		// Each call creates a new listener bound to this instance, so a request that finishes
		// after the activity is recreated still reports to the screen that is currently showing.
		spiceManager.addListenerIfPending(ResponseOperationDetail.class, null,
				new OperationDetailRequestListener());

		setContentView(R.layout.transfers_mobile_phone_done_fragment_layout);

		// formatConfirmationFields reads this request without a null check, so the launching
		// intent is expected to carry it.
		RequestMobilePhoneTransfer request = (RequestMobilePhoneTransfer) getIntent()
				.getSerializableExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);

		ImageView imageViewCheck = (ImageView) findViewById(R.id.imageViewCheck);
		TextView textViewCheck = (TextView) findViewById(R.id.textViewCheck);
		beneficiaryName = getIntent().getStringExtra(
				ActivitiesWorkFlow.BENEFICIARY_NAME_TAG);

		generateProofLayout = (LinearLayout) findViewById(R.id.generateProofLayout);

		// When messages are pending for transfer step 3, the response is never read and stays
		// null, the bottom menu is hidden and the favorite component is not set up.
		boolean hasError = ErrorHandler.showPendingMessages(
				ActivitiesWorkFlow.TRANSFER_STEP3_TAG, this);

		ResponseMobilePhoneTransferExecution response = null;
		if (!hasError) {

			response = (ResponseMobilePhoneTransferExecution) getIntent()
					.getSerializableExtra(
							ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);

			if (response != null) {
				// Success keeps the proof entry. Pending and pending-captive show the pending icon
				// and hide it. Need-authorization only hides the proof entry and keeps the
				// layout's own icon and text. Any other status changes nothing here.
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
					generateProofLayout.setVisibility(View.GONE);
				} else if (response.getStatus().equalsIgnoreCase(
						ActivitiesWorkFlow.STATUS_PENDING_CAPTIVE)) {
					imageViewCheck.setImageResource(R.drawable.pending_symbol);
					textViewCheck.setText(getResources().getString(
							R.string.transfers_pending_captive));
					generateProofLayout.setVisibility(View.GONE);
				} else if (response.getStatus().equalsIgnoreCase(
						ActivitiesWorkFlow.STATUS_NEED_AUTHORIZATION)) {
					generateProofLayout.setVisibility(View.GONE);
				}
				// This runs for every non-null response, including the need-authorization case
				// whose proof entry was hidden just above.
				formatBottomMenu(response);
			}
			/*
			 * response is null, so we hide the bottom menu
			 */
			else {
				// The see-historic entry gets its icon and text even though hideBottomMenu hides
				// it right after.
				LinearLayout seeHistoricLayout = (LinearLayout) findViewById(R.id.seeHistoricLayout);
				((ImageView) seeHistoricLayout
						.findViewById(R.id.bottomMenuImage))
						.setImageResource(R.drawable.ic_statements);
				((TextView) seeHistoricLayout
						.findViewById(R.id.bottomMenuText))
						.setText(getResources().getString(
								R.string.transfers_see_historic));

				hideBottomMenu();
			}

			// Each known type label maps to one transaction code, for example MPESA_LABEL to
			// MOBILE_TRANSFER_MPESA. An unknown type still reaches initFavoriteComponent, with a
			// null code.
			if (request != null && request.getType() != null) {
				String transactionCode = null;
				if (request.getType().equals(Constants.MOVEL_LABEL)) {
					transactionCode = TransactionCode.MOBILE_TRANSFER_TCML;
				} else if (request.getType().equals(Constants.MPESA_LABEL)) {
					transactionCode = TransactionCode.MOBILE_TRANSFER_MPESA;
				} else if (request.getType().equals(Constants.EMOLA_LABEL)) {
					transactionCode = TransactionCode.MOBILE_TRANSFER_EMOLA;
				}
				initFavoriteComponent(request, transactionCode);
			}
		} else {
			hideBottomMenu();
		}

		/* formatar IndicadorTopo */
		formatTopMenu();

		/* formatar campos de info */
		formatConfirmationFields(request, response);

		/* confirm button */
		Button confirmButton = (Button) findViewById(R.id.buttonConfirm);
		// The application context is used, so the destination activity does not depend on this
		// activity staying alive.
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* go to private type activite */
				ActivitiesWorkFlow.privateActivity(getApplicationContext());
			}
		});
	}

	@Override
	public void onResume() {
		Log.d(TAG, "TransfersMobilePhoneDoneFragment onResume");

		super.onResume();

		// The title is set in onResume, so it is applied again each time the activity comes back
		// to the foreground.
		ActionBarTitle.setToolBarTitle(this,
				getResources().getString(R.string.transfers_common_title),
				getResources().getString(R.string.transfers_mobile_phone));

		/* logo, and go back */
		showActionBarItens(R.drawable.bci_logo_selector, null, false);
	}

	/* Action Bar Handlers */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home is handled here, and the switch then still falls through to the superclass, whose
		// return value is used.
		case android.R.id.home:
			ActivitiesWorkFlow.privateActivity(getApplicationContext());
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Marks the third step of the top step indicator: the backgrounds of the first two are cleared
	 * and the third gets the rounded shape.
	 */
	private void formatTopMenu() {
		TextView oneTransfer;
		TextView secondTransfer;

		/* find first and second transfer */
		oneTransfer = (TextView) findViewById(R.id.firstIndicator);
		secondTransfer = (TextView) findViewById(R.id.secondIndicator);
		
		oneTransfer.setBackgroundDrawable(null);
		secondTransfer.setBackgroundDrawable(null);
		((TextView)findViewById(R.id.thirdIndicator)).setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
	}

	/**
	 * Format the mobile phone transfer fields
	 * 
	 * @param request the transfer request
	 * @param response the transfer execution response, may be null
	 */
	private void formatConfirmationFields(RequestMobilePhoneTransfer request,
			ResponseMobilePhoneTransferExecution response) {

		// mobile number
		TextView mobileNumber = (TextView) findViewById(R.id.textViewMobileNumberValue);
		mobileNumber.setText(request.getMobileNumber());

		// Transfer Value
		TextView transferValue = (TextView) findViewById(R.id.textViewTransferValueValue);
		// The amount is turned into a BigDecimal before FormatterClass formats it for display, and
		// the currency is shown in its own view.
		transferValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(request.getAmount())));
		TextView transferValueCurrency = (TextView) findViewById(R.id.textViewTransferValueCurrency);
		transferValueCurrency.setText(request.getCur());

		// Type Mobile Transfer
		TextView typeMobileTransferValue = (TextView) findViewById(R.id.textViewTypeMobileTransferValue);
		typeMobileTransferValue.setText(request.getType());

		// Debit Account
		TextView debitAccount = (TextView) findViewById(R.id.textViewDebitAccountValue);
		debitAccount.setText(request.getDebAcc());

		TextView operationIdValue = (TextView) findViewById(R.id.textViewOperationIdValue);
		// Operation Id
		if (response != null) {
			// The operation id row is hidden only when a response exists without an id. With a
			// null response the row keeps its layout state.
			if (response.getOprId() != null) {
				operationIdValue.setText(response.getOprId());
				
			} else {
				((LinearLayout) findViewById(R.id.linearLayoutForResponse))
						.setVisibility(View.GONE);
			}
		}

		// beneficiary name (favorite)
		if (beneficiaryName != null) {
			// The beneficiary label and value are shown only when the intent supplied a name.
			TextView beneficiaryNameValue = (TextView) findViewById(R.id.textViewBeneficiaryNameValue);
			TextView beneficiaryNameLabel = (TextView) findViewById(R.id.textViewBeneficiaryNameLabel);

			beneficiaryNameValue.setVisibility(View.VISIBLE);
			beneficiaryNameLabel.setVisibility(View.VISIBLE);

			beneficiaryNameValue.setText(beneficiaryName);
		}
	}

	/***
	 * Hides the see-historic and generate-proof entries of the bottom menu.
	 */
	private void hideBottomMenu() {
		((LinearLayout) findViewById(R.id.seeHistoricLayout))
				.setVisibility(View.GONE);
		// generateProofLayout is assigned in onCreate before any call to this method, including
		// the call made by the proof failure listener.
		generateProofLayout.setVisibility(View.GONE);
	}

	/**
	 * Format the bottom menu
	 * 
	 * @param response the transfer execution response
	 */
	private void formatBottomMenu(
			final ResponseMobilePhoneTransferExecution response) {
		LinearLayout seeHistoricLayout = (LinearLayout) findViewById(R.id.seeHistoricLayout);

		ImageView seeHistoricImage = (ImageView) seeHistoricLayout
				.findViewById(R.id.bottomMenuImage);
		seeHistoricImage.setImageResource(R.drawable.ic_statements);

		TextView bottomMenuTextDetails = (TextView) seeHistoricLayout
				.findViewById(R.id.bottomMenuText);
		bottomMenuTextDetails.setText(getResources().getString(
				R.string.transfers_see_historic));

		// The listener keeps the response, so a later tap passes its operation date as the start
		// date, together with its log id.
		seeHistoricLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getOperationDetail(response.getOperDate(), response.getLogId());
			}
		});

		TextView bottomMenuTextProof = (TextView) generateProofLayout
				.findViewById(R.id.bottomMenuText);
		bottomMenuTextProof.setText(getResources().getString(
				R.string.transfers_generate_proof));

		generateProofLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Log.d(TAG, "bottomMenuTextProof clicked");
				// The order here is log id first, then operation date, which is the reverse of the
				// arguments given to getOperationDetail.
				getOperationProof(new String[] { response.getLogId(),
						response.getOperDate() });
			}
		});
		
		// This check uses case-sensitive equals, while onCreate compares case-insensitively. A
		// status that differs only in case is hidden only by onCreate.
		if (response.getStatus().equals(ActivitiesWorkFlow.STATUS_PENDING)
				|| response.getStatus().equals(
						ActivitiesWorkFlow.STATUS_PENDING_CAPTIVE)) {
			generateProofLayout.setVisibility(View.GONE);
		}

	}

	/* SPICE2 */
	/**
	 * Requests the operation proof PDF
	 * 
	 * @param params log id and operation date
	 */
	private void getOperationProof(String[] params) {
		// The log id and the operation date are handed to the PDF request together with the
		// operproof endpoint.
		GetPdfSpiceRequest request = new GetPdfSpiceRequest<ResponseOperationProof>(
				ResponseOperationProof.class, getSupportFragmentManager(),
				params, "priv/operproof?",
				getApplicationContext());

		// With a null retry policy, RoboSpice does not retry a failed proof download by itself.
		request.setRetryPolicy(null);

		spiceManager.execute(request, new OperationProofSpiceRequestListener());
	}

	public void onRequestOperationProofComplete(ResponseOperationProof response) {

		// A response whose type is null counts as success and opens the PDF. A null response, or
		// one with a type set, goes to ErrorHandler.
		if (response != null && response.getType() == null) {
			PdfReader.openPdf(response.getFile(), this);
		} else {
			ErrorHandler.handlePrivateError(response, this);
		}
	}

	/**
	 * Forwards the proof request's progress to the loading handler and its result to
	 * onRequestOperationProofComplete.
	 */
	public final class OperationProofSpiceRequestListener implements
			RequestProgressListener,
			RequestListener<ResponseOperationProof> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			/*
			 * Before showing the alert, hide the bottom menu
			 */
			hideBottomMenu();
			// After a failed proof download, both bottom-menu entries are hidden before the error
			// is shown.
			ErrorHandler.handlePrivateError(null, TransfersMobilePhoneDoneFragment.this, spiceException);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			// Progress updates drive the loading indicator through LoadingFragmentHandler for this
			// activity.
			LoadingFragmentHandler.handleProgress(progress, TransfersMobilePhoneDoneFragment.this);
		}

		@Override
		public void onRequestSuccess(ResponseOperationProof result) {
			onRequestOperationProofComplete(result);
		}

	}


	private void getOperationDetail(
			final String startDate, final String logId) {

		// The log id is stored because the listener receives only the response, and
		// onRequestOperationDetailComplete needs it. A later tap overwrites it.
		this.logId = logId;
		RequestOperationDetail request = new RequestOperationDetail(startDate,
				logId);
		// The detail request is posted as JSON to the operation-detail endpoint, with the
		// operation date and log id as its body.
		BasePostSpiceRequest<ResponseOperationDetail> operationDetailRequest = new BasePostSpiceRequest<ResponseOperationDetail>(
				ResponseOperationDetail.class, request,
				getSupportFragmentManager(),
				"json/priv/cust/opdet");

		/*
		 * Executar pedido ao servidor para devolver os detalhes da operacao
		 */
		spiceManager.execute(operationDetailRequest,
				new OperationDetailRequestListener());
	}

	public void onRequestOperationDetailComplete(
			ResponseOperationDetail response) {
		// The same success rule as for the proof applies: a null type means details arrived.
		if (response != null && response.getType() == null) {

			// The boolean resource isTablet chooses between a dialog on this screen and a separate
			// details activity.
			if (getResources().getBoolean(R.bool.isTablet)) {
				new OperationDetailsFragmentTablet(response, logId).show(getSupportFragmentManager(),
						null);
			} else {
				/* instancia a nova activity */
				Intent intent = new Intent(this,
						OperationHistoricDetailsFragment.class);

				/*
				 * coloca os dados necessarios para mostrar detalhes da operacao
				 * na nova activity
				 */
				intent.putExtra(
						ActivitiesWorkFlow.OPERATIONS_HISTORIC_DETAILS_TAG,
						response);
				// The details activity gets both the response and the log id stored by
				// getOperationDetail.
				intent.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_LOG_ID_TAG,
						logId);

				startActivity(intent);
			}
		} else {
			ErrorHandler.handlePrivateError(response, this);
		}
	}

	public final class OperationDetailRequestListener implements
			RequestProgressListener, RequestListener<ResponseOperationDetail> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Unlike a proof failure, a detail failure leaves the bottom menu visible, so the user
			// can tap it again.
			ErrorHandler.handlePrivateError(null, TransfersMobilePhoneDoneFragment.this,
					spiceException);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, TransfersMobilePhoneDoneFragment.this);
		}

		@Override
		public void onRequestSuccess(ResponseOperationDetail result) {
			onRequestOperationDetailComplete(result);
		}
	}
	/* END_SPICE2 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default back handling does not run after
		// navigation goes to the private area.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivitiesWorkFlow.privateActivity(getApplicationContext());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		
		// shouldStop is called only on a started manager, unbinding it before the activity is
		// destroyed.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}

		super.onDestroy();
	}
}
