/*
 * Shows the outcome screen of a prepaid card charging payment, built from the submitted payment
 * request and the execution response carried in the launching intent. onCreate picks the status
 * icon and text, fills the summary fields and wires a bottom menu. Its two actions send network
 * calls through one shared SpiceManager: one fetches a PDF proof, the other fetches the
 * operation's details. Each listener forwards a success to a matching onRequest...Complete method,
 * which opens the result or passes the error to ErrorHandler. The back key, the home icon and the
 * confirm button all return to the private home screen.
 */
package mz.co.bci.banking.Private.PrepaidCard;

import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import mz.co.bci.banking.Private.Transfers.OperationDetailsFragmentTablet;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.RequestObjects.RequestOperationDetail;
import mz.co.bci.jsonparser.RequestObjects.RequestServicePayment;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationProof;
import mz.co.bci.jsonparser.Responseobjs.ResponseServicePaymentExecution;
import mz.co.bci.jsonparser.communication.TransactionCode;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;

public class PrepaidCardChargingDoneFragment extends SessionActivity {

	/**
	 * Started in onCreate and stopped in onDestroy; the proof and detail requests both run on this
	 * one manager.
	 */
	private SpiceManager spiceManager = new SpiceManager(
			InMemorySpringAndroidSpiceService.class);
	/**
	 * Set by getOperationDetail just before its request runs, so onRequestOperationDetailComplete
	 * can pass it along with the response; it stays null until a details request has been made.
	 */
	private String logId;

	/**
	 * Read from the intent in onCreate and dereferenced later in onCreate and in
	 * formatConfirmationFields, so the launching intent must carry it.
	 */
	private RequestServicePayment request;
	protected final String TAG = "ServcPaysDneFrag";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "ServicePaymentsDoneFragment onCreate");
        // freeze rotation in tablets
        if (getResources().getBoolean(R.bool.isTablet)){
            // Landscape is forced only on tablets; phones keep their normal rotation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
		spiceManager.start(this);
		// With a null cache key, a listener is attached only if a matching request is still
		// pending, so a result started before the activity was recreated still reaches this
		// screen.
		spiceManager.addListenerIfPending(ResponseOperationProof.class,
				null, new OperationProofSpiceRequestListener());

		spiceManager.addListenerIfPending(ResponseOperationDetail.class,
				null, new OperationDetailRequestListener());
		setContentView(R.layout.service_payments_done_fragment_layout);

        request = (RequestServicePayment) getIntent()
                .getSerializableExtra(
                        ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);

		ImageView resultImage = (ImageView) findViewById(R.id.imageViewCheck);
		TextView resultText = (TextView) findViewById(R.id.textViewCheck);

		// A true result is treated as an error: the bottom menu is hidden and the favorite setup
		// is skipped.
		boolean error = ErrorHandler.showPendingMessages(
				ActivitiesWorkFlow.TRANSFER_STEP3_TAG, this);

		if (!error) {
			ResponseServicePaymentExecution response = (ResponseServicePaymentExecution) getIntent()
					.getSerializableExtra(
							ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);

			// Status names are matched ignoring case. Only success leaves the bottom menu visible;
			// pending, pending captive, any other status, or a missing response or status all hide
			// it.
			if (response != null && response.getStatus() != null) {
				if (response.getStatus().equalsIgnoreCase(
						ActivitiesWorkFlow.STATUS_SUCCESS)) {
					resultImage.setImageResource(R.drawable.check);
					resultText.setText(getResources().getString(
							R.string.transfers_success));
				} else if (response.getStatus().equalsIgnoreCase(
						ActivitiesWorkFlow.STATUS_PENDING)) {
					resultImage.setImageResource(R.drawable.pending_symbol);
					resultText.setText(getResources().getString(
							R.string.transfers_pending));
					hideBottomMenu();
				} else if (response.getStatus().equalsIgnoreCase(
						ActivitiesWorkFlow.STATUS_PENDING_CAPTIVE)) {
					resultImage.setImageResource(R.drawable.pending_symbol);
					resultText.setText(getResources().getString(
							R.string.transfers_pending_captive));
					hideBottomMenu();
				} else {
                    hideBottomMenu();
                }
			}else {
                hideBottomMenu();
            }
            // "BC" maps to the card charging code and "EC" to the NIB variant. Any other value,
            // null included, leaves trxcode null when it is handed to initFavoriteComponent.
            String entityType = request.getEntityType();
            String trxcode = null;
            if ("BC".equals(entityType))
                trxcode = TransactionCode.PREPAID_CARD_CHARGING;
            else if ("EC".equals(entityType))
                trxcode = TransactionCode.PREPAID_CARD_CHARGING_NIB;
            initFavoriteComponent(request, trxcode);
			// This only ever sets items to GONE, never to VISIBLE, so anything hidden above stays
			// hidden.
			formatBottomMenu(response);
		} else {
			hideBottomMenu();
		}

		formatTopMenu();
		// Runs on the error path too, so the summary is shown whatever the outcome.
		formatConfirmationFields(request);

		Button buttonConfirm = (Button) findViewById(R.id.buttonConfirm);

		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// reset to home private
				ActivitiesWorkFlow
						.privateActivity(getApplicationContext());

			}
		});

	}

	@Override
	public void onResume() {
		Log.d(TAG, "ServicePaymentsDoneFragment onResume");
		super.onResume();
		ActionBarTitle.setToolBarTitle(this, getResources().getString(
				R.string.service_payments_title), null);
		showActionBarItens(R.drawable.bci_logo_selector,
				null, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Touched on the app icon
		if (item.getItemId() == android.R.id.home) {
			// reset to home private
			ActivitiesWorkFlow
					.privateActivity(getApplicationContext());
		}

		// The superclass still receives the item after the home navigation has started.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Marks the third step of the three-step indicator as current by clearing the first two
	 * backgrounds and highlighting the third.
	 */
	private void formatTopMenu() {
		TextView tvFirstIndicator = (TextView) findViewById(R.id.firstIndicator);
		tvFirstIndicator.setBackgroundDrawable(null);

		TextView tvSecondIndicator = (TextView) findViewById(R.id.secondIndicator);
		tvSecondIndicator.setBackgroundDrawable(null);

		TextView tvThirdIndicator = (TextView) findViewById(R.id.thirdIndicator);
		tvThirdIndicator.setBackgroundDrawable(getDrawable(R.drawable.shape_rounded_corners));
		tvThirdIndicator.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * A null entity type or "BC" shows the card container with entity and reference. Any other
	 * non-null value, for example "EC", shows the NIB container instead. A null type therefore
	 * falls to the card layout here, while onCreate gives it no transaction code.
	 */
	private void formatConfirmationFields(RequestServicePayment request) {
		TextView tvDebitAccountValue = (TextView) findViewById(R.id.textViewDebitAccountValue);
		tvDebitAccountValue.setText(FormatterClass.formatNumberToGroupBy3(request
				.getDebAcc()));

		//Mostrar campos necessários com base no tipo de operação (BC ou NIB)
		if(request.getEntityType() != null
				&& !request.getEntityType().equals("BC")){
			findViewById(R.id.ec_charging_container).setVisibility(View.VISIBLE);

			TextView tvEntityValue = (TextView) findViewById(R.id.textViewNibValue);
			tvEntityValue.setText(request
					.getNib());
		} else {
			findViewById(R.id.bc_charging_container).setVisibility(View.VISIBLE);
			TextView tvEntityValue = (TextView) findViewById(R.id.textViewEntityValue);
			tvEntityValue.setText(request
					.getEnt());

			// Reference e Referencia
			TextView tvReferenceValue = (TextView) findViewById(R.id.textViewReferenceValue);
			tvReferenceValue.setText(FormatterClass
					.formatNumberToGroupBy3(request.getRef()));
		}

		TextView tvTransferValueValue = (TextView) findViewById(R.id.textViewTransferValueValue);
		// The amount is wrapped in a BigDecimal before display formatting; the currency code is
		// shown separately beside it.
		tvTransferValueValue.setText(FormatterClass
				.formatNumberToDisplay(new BigDecimal(request.getAmount())));

		TextView tvTransferValueCurrency = (TextView) findViewById(R.id.textViewTransferValueCurrency);
		tvTransferValueCurrency.setText(request.getCur());

	}

	private void hideBottomMenu() {
		LinearLayout historic = (LinearLayout) findViewById(R.id.seeHistoricLayout);
		LinearLayout proof = (LinearLayout) findViewById(R.id.generateProofLayout);
		historic.setVisibility(View.GONE);
		proof.setVisibility(View.GONE);
	}

	private void formatBottomMenu(
            final ResponseServicePaymentExecution response) {

		final LinearLayout seeHistoric = (LinearLayout) findViewById(R.id.seeHistoricLayout);
		ImageView seeHistoricImage = (ImageView) seeHistoric
				.findViewById(R.id.bottomMenuImage);
		seeHistoricImage.setImageResource(R.drawable.ic_details);
		TextView seeHistoricText = (TextView) seeHistoric
				.findViewById(R.id.bottomMenuText);
		seeHistoricText.setText(getResources().getString(
				R.string.transfers_see_historic));

		// Hidden when the response, its date or its log id is missing. The click listener below is
		// still attached, but a gone view cannot be clicked, so the null fields are never used.
		if (response == null
				|| response.getOperDate() == null
				|| response.getLogId() == null) {
			seeHistoric.setVisibility(View.GONE);
		}

		seeHistoric.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "bottomMenuTextHistoric clicked");
				getOperationDetail(response.getOperDate(),
						response.getLogId());
			}
		});

		final LinearLayout generateProof = (LinearLayout) findViewById(R.id.generateProofLayout);
		ImageView generateProofImage = (ImageView) generateProof
				.findViewById(R.id.bottomMenuImage);
		generateProofImage.setImageResource(R.drawable.ic_pdf);
		final TextView generateProofText = (TextView) generateProof
				.findViewById(R.id.bottomMenuText);

		// Hidden when there is no status or the status is pending. Pending captive is not excluded
		// here, but onCreate has already hidden it.
		if (response == null
				|| response.getStatus() == null
				|| response
                .getStatus()
                .equalsIgnoreCase(
                        ActivitiesWorkFlow.STATUS_PENDING)) {
			generateProof.setVisibility(View.GONE);
		}

        generateProofText.setText(getResources().getString(R.string.transfers_generate_proof));

        generateProof.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "bottomMenuTextProof clicked");
                // The log id comes first and the date second, the reverse of the argument order
                // used by getOperationDetail.
                getOperationProof(new String[] {
                        response.getLogId(), response.getOperDate()});
            }
        });
	}

	private void getOperationProof(String[] strings) {
		GetPdfSpiceRequest<ResponseOperationProof> request = new GetPdfSpiceRequest<ResponseOperationProof>(
				ResponseOperationProof.class, getSupportFragmentManager(),
				strings, "priv/operproof?", getApplicationContext());
		// A null retry policy in RoboSpice means a failed PDF fetch is not retried.
		request.setRetryPolicy(null);
		spiceManager.execute(request, new OperationProofSpiceRequestListener());
	}

	public void onRequestOperationProofComplete(ResponseOperationProof response) {
		// A null type marks success and the PDF bytes are opened. A null response or any type
		// value goes to the error handler.
		if (response != null && response.getType() == null) {
			PdfReader.openPdf(response.getFile(), this);
		} else {
			ErrorHandler.handlePrivateError(response, this);
		}
	}

	private void getOperationDetail(String operDate, String logId) {
		// Stored before the request is sent so the asynchronous completion can read it.
		this.logId = logId;

		BasePostSpiceRequest<ResponseOperationDetail> request = new BasePostSpiceRequest<ResponseOperationDetail>(
				ResponseOperationDetail.class, new RequestOperationDetail(
						operDate, logId), getSupportFragmentManager(),
				"json/priv/cust/opdet");
		spiceManager.execute(request, new OperationDetailRequestListener());
	}

	public void onRequestOperationDetailComplete(ResponseOperationDetail response) {
		if (response != null && response.getType() == null) {
			// Tablets show the details in a dialog fragment over this screen; phones open a
			// separate details activity with the response and log id as extras.
			if (getResources().getBoolean(R.bool.isTablet)){
				OperationDetailsFragmentTablet fragment = new OperationDetailsFragmentTablet(response, logId);
				fragment.show(getSupportFragmentManager(),null);
			}else{
				Intent intent = new Intent(this,
						OperationHistoricDetailsFragment.class);
				intent.putExtra(
						ActivitiesWorkFlow.OPERATIONS_HISTORIC_DETAILS_TAG,
						response);

				intent.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_LOG_ID_TAG, logId);

				startActivity(intent);
			}
		} else {
			ErrorHandler.handlePrivateError(response, this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the private home screen, and returning true stops the default back
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			ActivitiesWorkFlow
					.privateActivity(getApplicationContext());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		// Stopped only if it was started, which onCreate does unconditionally.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onDestroy();
	}

	/**
	 * Failures reach ErrorHandler with a null response and the exception, progress updates drive
	 * the shared loading indicator, and successes go to onRequestOperationProofComplete.
	 */
	public final class OperationProofSpiceRequestListener implements
			RequestProgressListener, RequestListener<ResponseOperationProof> {

		public void onRequestFailure(SpiceException exception) {
			ErrorHandler.handlePrivateError(null,
					PrepaidCardChargingDoneFragment.this, exception);
		}

		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress,
					PrepaidCardChargingDoneFragment.this);
		}

		public void onRequestSuccess(ResponseOperationProof response) {
			onRequestOperationProofComplete(response);
		}

	}

	/**
	 * Same routing as the proof listener, but successes go to onRequestOperationDetailComplete.
	 */
	public final class OperationDetailRequestListener implements
			RequestProgressListener,
			RequestListener<ResponseOperationDetail> {

		public void onRequestFailure(SpiceException exception) {
			ErrorHandler.handlePrivateError(null,
					PrepaidCardChargingDoneFragment.this, exception);
		}

		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress,
					PrepaidCardChargingDoneFragment.this);
		}

		public void onRequestSuccess(ResponseOperationDetail response) {
			onRequestOperationDetailComplete(response);
		}

	}

}
