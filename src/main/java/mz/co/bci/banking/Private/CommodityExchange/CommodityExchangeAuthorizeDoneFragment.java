/*
 * Shows the result of a commodity exchange authorization and offers follow-up actions on it. In
 * onResume the exchange and the server's authorization response are read from the launching
 * intent, the status icon and text are chosen from the response status, and the detail fields are
 * filled from the exchange. Two bottom entries are wired up: one requests the operation detail and
 * one requests a PDF proof. Both requests run through the SpiceManager, which is started in
 * onCreate and stopped in onDestroy. Each inner listener forwards a success to an
 * onRequest...Complete method, which opens the detail screen or the PDF, or passes the data to
 * ErrorHandler.
 */
package mz.co.bci.banking.Private.CommodityExchange;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.time.LocalDate;

import mz.co.bci.R;
import mz.co.bci.banking.Private.OperationsHistoric.OperationHistoricDetailsFragment;
import mz.co.bci.banking.Private.Transfers.OperationDetailsFragmentTablet;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.RequestObjects.RequestOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseAuthorizeCommodityExchange;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationProof;
import mz.co.bci.jsonparser.Responseobjs.updateData.CommodityExchange;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;

public class CommodityExchangeAuthorizeDoneFragment extends SessionActivity {

	/**
	 * Set only in onResume from intent extras. A null value here means no response extra was
	 * supplied, which selects the branch that hides the bottom menu.
	 */
	private ResponseAuthorizeCommodityExchange responseAuthorizeCommodityExchange;
	private CommodityExchange commodityExchange;
	private LinearLayout generateProofLayout;
	private Button buttonConfirm;
	/**
	 * Shared by both request types. It must be started, as in onCreate, before the click handlers
	 * set up in onResume can execute requests.
	 */
	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spiceManager.start(this);
		// On tablets the orientation is left to the system; on other devices this method changes
		// nothing.
		if (getResources().getBoolean(R.bool.isTablet))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		setContentView(R.layout.commodity_exchange_authorize_done_fragment);

	}

	@Override
	protected void onResume() {
		super.onResume();
		ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.side_menu_section2_7), null);

		// Two different tags carry the exchange that was authorized and the server response. Both
		// are reread on every resume.
		commodityExchange = (CommodityExchange) getIntent().getSerializableExtra(ActivitiesWorkFlow.COMMODITY_EXCHANGE_TAG);
		responseAuthorizeCommodityExchange = (ResponseAuthorizeCommodityExchange) getIntent().getSerializableExtra(
				ActivitiesWorkFlow.COMMODITY_EXCHANGE_RESPONSE_TAG);

		ImageView checkImage = (ImageView) findViewById(R.id.imageViewCheck);
		TextView checkText = (TextView) findViewById(R.id.textViewCheck);

		generateProofLayout = (LinearLayout) findViewById(R.id.generateProofLayout);

		if (responseAuthorizeCommodityExchange != null) {
			// All status checks here ignore case. Success keeps the proof entry visible. The two
			// pending states hide it and show a pending icon and text. Need-authorization only
			// hides it, leaving the icon and text as laid out. Any other status changes none of
			// these.
			if (responseAuthorizeCommodityExchange.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)) {
				checkImage.setImageResource(R.drawable.check);
				checkText.setText(getResources().getString(R.string.transfers_success));
			}

			else if (responseAuthorizeCommodityExchange.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)) {
				checkImage.setImageResource(R.drawable.pending_symbol);
				checkText.setText(getResources().getString(R.string.transfers_pending));
				generateProofLayout.setVisibility(View.GONE);
			}

			else if (responseAuthorizeCommodityExchange.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING_CAPTIVE)) {
				checkImage.setImageResource(R.drawable.pending_symbol);
				checkText.setText(getResources().getString(R.string.transfers_pending_captive));
				generateProofLayout.setVisibility(View.GONE);
			}

			else if (responseAuthorizeCommodityExchange.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_NEED_AUTHORIZATION)) {
				generateProofLayout.setVisibility(View.GONE);
			}
			// Runs for every non-null response, whichever status branch matched, so the click
			// handlers are set even for a status not listed above.
			formatBottomMenu();
		}

		else {
			// Without a response the historic entry is still labelled, but hideBottomMenu then
			// hides it together with the proof entry, and no click handlers are attached.
			LinearLayout historicLayout = (LinearLayout) findViewById(R.id.seeHistoricLayout);
			((ImageView) historicLayout.findViewById(R.id.bottomMenuImage)).setImageResource(R.drawable.ic_statements);
			((TextView) historicLayout.findViewById(R.id.bottomMenuText)).setText(getResources().getString(R.string.transfers_see_historic));
			hideBottomMenu();
		}

		// Fills the detail views from commodityExchange in both branches.
		formatFields();
		// This runs after the status branches; without a response the proof entry stays
		// hidden.
		if (generateProofLayout != null && responseAuthorizeCommodityExchange == null)
			generateProofLayout.setVisibility(View.GONE);
		// The confirm button leaves this screen through ActivitiesWorkFlow.privateActivity, using
		// the application context.
		buttonConfirm = (Button) findViewById(R.id.buttonConfirm);
		buttonConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivitiesWorkFlow.privateActivity(getApplicationContext());
			}
		});
	}

	/**
	 * Copies exchange fields straight into the summary views. The fee is shown through
	 * String.valueOf with no number formatting, while the amount goes through
	 * FormatterClass.formatNumberToDisplay.
	 */
	private void formatFields() {
		TextView fromAcc = (TextView) findViewById(R.id.textViewAccountValue);
		TextView order = (TextView) findViewById(R.id.textViewOrderValue);
		TextView orderType = (TextView) findViewById(R.id.textViewOrderTypeValue);
		TextView amount = (TextView) findViewById(R.id.textViewAmountValue);
		TextView description = (TextView) findViewById(R.id.textViewDescriptiveValue);
		TextView data = (TextView) findViewById(R.id.textViewDataValue);
		TextView fee = (TextView) findViewById(R.id.textViewFee);

		fromAcc.setText(commodityExchange.getPayerAccount());
		order.setText(commodityExchange.getPurchaseId());
		orderType.setText(commodityExchange.getRequestTypeDesc());
		description.setText(commodityExchange.getDescriptive());
		data.setText(commodityExchange.getRequestDate());
		fee.setText(String.valueOf(commodityExchange.getFee()));
		amount.setText(FormatterClass.formatNumberToDisplay(commodityExchange.getAmountToAuthorize()));		

	}
	
	/**
	 * Used only when there is no response, so neither bottom entry becomes visible or clickable.
	 */
	private void hideBottomMenu() {
		LinearLayout historicLayout = (LinearLayout) findViewById(R.id.seeHistoricLayout);
		historicLayout.setVisibility(View.GONE);
		generateProofLayout.setVisibility(View.GONE);
	}

	/**
	 * Format the bottom menu
	 */
	private void formatBottomMenu() {
		LinearLayout historicLayout = (LinearLayout) findViewById(R.id.seeHistoricLayout);
		((ImageView) historicLayout.findViewById(R.id.bottomMenuImage)).setImageResource(R.drawable.ic_statements);
		((TextView) historicLayout.findViewById(R.id.bottomMenuText)).setText(getResources().getString(R.string.transfers_see_historic));

		historicLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The operation date and log id are read when the click happens and passed as the
				// date and id of the detail request.
				getOperationDetail(responseAuthorizeCommodityExchange.getOperDate(), responseAuthorizeCommodityExchange.getLogId());
			}
		});

		((TextView) generateProofLayout.findViewById(R.id.bottomMenuText)).setText(getResources()
				.getString(R.string.transfers_generate_proof));

		generateProofLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the response has no operation date, or an empty one, the proof is requested
				// for the current date in LocalDate's ISO yyyy-MM-dd form. The parameter order is
				// log id first, then date.
				String date = responseAuthorizeCommodityExchange.getOperDate();
				if (date == null || date.isEmpty())
					date = LocalDate.now().toString();
				getOperationProof(new String[] { responseAuthorizeCommodityExchange.getLogId(), date });
			}
		});

		// This check uses case-sensitive equals, unlike the equalsIgnoreCase checks in onResume. A
		// pending status in different letter case has already hidden the entry there.
		if (responseAuthorizeCommodityExchange.getStatus().equals(ActivitiesWorkFlow.STATUS_PENDING)
				|| responseAuthorizeCommodityExchange.getStatus().equals(ActivitiesWorkFlow.STATUS_PENDING_CAPTIVE)) {
			generateProofLayout.setVisibility(View.GONE);
		}

	}  

	private void getOperationDetail(String date, String id) {
		// Posts the date and id as JSON to the operation detail path.
		// OperationDetailRequestListener routes the outcome to onRequestOperationDetailComplete.
		RequestOperationDetail requestOperationDetail = new RequestOperationDetail(date, id);

		BasePostSpiceRequest<ResponseOperationDetail> request = new BasePostSpiceRequest<ResponseOperationDetail>(
				ResponseOperationDetail.class, requestOperationDetail, getSupportFragmentManager(), "json/priv/cust/opdet");
		spiceManager.execute(request, new OperationDetailRequestListener());
	}

	/**
	 * Called on request completion and process the response
	 */
	private void onRequestOperationDetailComplete(ResponseOperationDetail data) {
		// A response whose type is null counts as success. A null response, or one with a type
		// set, goes to ErrorHandler.
		if (data != null && data.getType() == null) {
			// Tablets show the details in a dialog fragment. Phones open a separate activity with
			// the detail data and the log id as extras.
			if (getResources().getBoolean(R.bool.isTablet)) {
				new OperationDetailsFragmentTablet(data, responseAuthorizeCommodityExchange.getLogId()).show(getSupportFragmentManager(),
						null);
			} else {
				Intent intent = new Intent(this, OperationHistoricDetailsFragment.class);
				intent.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_DETAILS_TAG, data);
				intent.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_LOG_ID_TAG, responseAuthorizeCommodityExchange.getLogId());

				startActivity(intent);
			}
		} else {
			ErrorHandler.handlePrivateError(data, this);
		}
	}

	private void getOperationProof(String[] params) {
		// The two-element params array and the "priv/operproof?" prefix are handed to
		// GetPdfSpiceRequest, which builds the request from them.
		GetPdfSpiceRequest<ResponseOperationProof> requestData = new GetPdfSpiceRequest<ResponseOperationProof>(
				ResponseOperationProof.class, getSupportFragmentManager(), params, "priv/operproof?", getApplicationContext());
		// A null retry policy makes RoboSpice try the request only once.
		requestData.setRetryPolicy(null);
		spiceManager.execute(requestData, new OperationProofSpiceRequestListener());
	}

	/**
	 * Called on request completion and process the response
	 */
	private void onRequestOperationProofComplete(ResponseOperationProof data) {
		// On success the returned file is opened through PdfReader. Otherwise ErrorHandler
		// receives the data, which may be null.
		if (data != null && data.getType() == null) {
			PdfReader.openPdf(data.getFile(), this);
		} else {
			ErrorHandler.handlePrivateError(data, this);
		}
	}

	/**
	 * Sends failures to ErrorHandler with the exception, sends progress to LoadingFragmentHandler
	 * for the loading indicator, and passes successful proof responses to
	 * onRequestOperationProofComplete.
	 */
	public final class OperationProofSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseOperationProof> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ErrorHandler.handlePrivateError(null, CommodityExchangeAuthorizeDoneFragment.this, spiceException);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, CommodityExchangeAuthorizeDoneFragment.this);
		}

		@Override
		public void onRequestSuccess(ResponseOperationProof data) {
			onRequestOperationProofComplete(data);
		}
	}

	/**
	 * Same routing as the proof listener, but for operation detail responses, which go to
	 * onRequestOperationDetailComplete.
	 */
	public final class OperationDetailRequestListener implements RequestProgressListener, RequestListener<ResponseOperationDetail> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ErrorHandler.handlePrivateError(null, CommodityExchangeAuthorizeDoneFragment.this, spiceException);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, CommodityExchangeAuthorizeDoneFragment.this);
		}

		@Override
		public void onRequestSuccess(ResponseOperationDetail data) {
			onRequestOperationDetailComplete(data);
		}
	}

	@Override
	public void onDestroy() {
		// The manager is stopped only if it was started, and before super.onDestroy runs.
		if (spiceManager.isStarted())
			spiceManager.shouldStop();
		super.onDestroy();
	}

}
