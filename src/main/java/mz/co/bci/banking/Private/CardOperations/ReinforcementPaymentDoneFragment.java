/*
 * Shows the final step of a card reinforcement payment: it reads the card and account details and
 * a serialized payment response from the launching intent, shows a success or pending status, and
 * fills in the summary. Two bottom-menu actions send RoboSpice requests through the shared
 * spiceManager, one for the operation detail and one for a PDF proof. Their results come back
 * through the inner listener classes to onRequestOperationDetailComplete or
 * onRequestOperationProofComplete, which open the detail screen or the PDF, or hand the result to
 * ErrorHandler. The manager is started in onCreate before any request can be sent, and stopped in
 * onDestroy. logId is shared state: it is set from the payment response, replaced by each detail
 * request, and forwarded to the detail screen.
 */
package mz.co.bci.banking.Private.CardOperations;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import mz.co.bci.jsonparser.RequestObjects.RequestOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseCreditCardPayment;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationProof;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;

public class ReinforcementPaymentDoneFragment extends SessionActivity {

	protected String tag = "RforcPaymentDoneFragment";
    /**
     * Runs every network request on this screen through InMemorySpringAndroidSpiceService; its
     * lifetime is bounded by the start call in onCreate and the shouldStop call in onDestroy.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
	/**
	 * Holds the log id from the payment response, overwritten by getOperationDetail, and read by
	 * onRequestOperationDetailComplete when it builds the detail intent.
	 */
	private String logId;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(tag, "ReinforcementPaymentDoneFragment onCreate");

        // The manager must be started before addListenerIfPending and before execute are called on
        // it.
        spiceManager.start(this);
        // Reattaches listeners to any proof or detail request still pending for these response
        // types, so a result that arrives after this screen is recreated is still handled here.
        spiceManager.addListenerIfPending(ResponseOperationProof.class, null, new ReinforcementPaymentDoneFragment.OperationProofSpiceRequestListener());
        spiceManager.addListenerIfPending(ResponseOperationDetail.class, null, new ReinforcementPaymentDoneFragment.OperationDetailRequestListener());

		// The layout must be inflated before any findViewById call below, or those views would be
		// null.
		setContentView(R.layout.reinforcement_payment_done_fragment_layout);

		// Recover passed intent parameters
		String cardAccountName = getIntent().getStringExtra(ActivitiesWorkFlow.CARD_ACCOUNT_NAME_TAG);
		String cardAccountNumber = getIntent().getStringExtra(ActivitiesWorkFlow.CARD_ACCOUNT_NUMBER_TAG);
		String cardName = getIntent().getStringExtra(ActivitiesWorkFlow.CARD_NAME_TAG);
		String cardNumber = getIntent().getStringExtra(ActivitiesWorkFlow.CARD_NUMBER_TAG);
		// The amount must be a decimal string, because formatBody passes it to new BigDecimal,
		// which throws on null or on non-numeric text.
		String cardAccountAmount = getIntent().getStringExtra(ActivitiesWorkFlow.CARD_ACCOUNT_AMOUNT_TAG);
		String cardAccountCurrency = getIntent().getStringExtra(ActivitiesWorkFlow.CARD_ACCOUNT_CURRENCY_TAG);

		ImageView imageViewCheck = (ImageView) findViewById(R.id.imageViewCheck);
		TextView textViewCheck = (TextView) findViewById(R.id.textViewCheck);
		
		// Stays null when pending messages were shown; formatBody then hides the response section
		// instead of printing a log id.
		ResponseCreditCardPayment response = null;

		// When ErrorHandler reports pending messages for this step key, the serialized response is
		// never read and both bottom actions are hidden.
		if (!ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP3_TAG, ReinforcementPaymentDoneFragment.this)) {
			
			response = (ResponseCreditCardPayment) getIntent().getSerializableExtra(ActivitiesWorkFlow.CARD_ACCOUNT_DETAILS_TAG);
			
			// Only success and pending change the icon and text; any other status leaves them as
			// the layout defines them.
			if (response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)) {
				imageViewCheck.setImageResource(R.drawable.check);
				textViewCheck.setText(getResources().getString(R.string.transfers_success));
			} else if (response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)) {
				imageViewCheck.setImageResource(R.drawable.pending_symbol);
				textViewCheck.setText(getResources().getString(R.string.transfers_pending));
			}
			formatBottomMenu(response);
			logId = response.getLogId();
		} else {
			// Hide bottom menu
			hideBottomMenu();
		}		

		// Marks the third step as the current one in the step indicator.
		formatTopMenu();
		// Display results
		formatBody(response, cardAccountName, cardAccountNumber, cardName, cardNumber, cardAccountAmount, cardAccountCurrency);

		Button buttonConfirm = (Button) findViewById(R.id.buttonConfirm);
		buttonConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming leaves this screen for the private area through ActivitiesWorkFlow;
				// there is no way back to the payment steps from here.
				ActivitiesWorkFlow.privateActivity(getApplicationContext());
			}
		});
	}

	@Override
	protected void onResume() {

		Log.d(tag, "ReinforcementPaymentDoneFragment onResume");
		super.onResume();

		// Set in onResume rather than onCreate, so the title and logo are applied again each time
		// the screen comes back to the front.
		ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.card_operations_title),
				getResources().getString(R.string.card_operations_menu_reinforcement_payment_option));
		showActionBarItens(R.drawable.bci_logo_selector, null, false);
	}

	/**
	 * Fills the summary from the intent values; for example, an amount of "1500.00" becomes
	 * BigDecimal 1500.00 before formatNumberToDisplay formats it, while both numbers go through
	 * group-by-three formatting.
	 */
	private void formatBody(ResponseCreditCardPayment response, String cardAccountName, String cardAccountNumber, String cardName,
			String cardNumber, String cardAccountAmount, String cardAccountCurrency) {

		TextView textViewOperationNumberValue = (TextView) findViewById(R.id.textViewOperationNumberValue);

		if (response != null) {
			textViewOperationNumberValue.setText(response.getLogId());
			
		} else {
			LinearLayout linearLayoutForResponse = (LinearLayout) findViewById(R.id.linearLayoutForResponse);
			linearLayoutForResponse.setVisibility(View.GONE);
		}

		TextView textViewCardAccountNameValue = (TextView) findViewById(R.id.textViewCardAccountNameValue);
		TextView textViewCardAccountNumberValue = (TextView) findViewById(R.id.textViewCardAccountNumberValue);
		TextView textViewCardNameValue = (TextView) findViewById(R.id.textViewCardNameValue);
		TextView textViewCardNumberValue = (TextView) findViewById(R.id.textViewCardNumberValue);
		TextView textViewPaymentAmountValue = (TextView) findViewById(R.id.textViewPaymentAmountValue);
		TextView textViewPaymentAmountCurrency = (TextView) findViewById(R.id.textViewPaymentAmountCurrency);

		textViewCardAccountNameValue.setText(cardAccountName);
		textViewCardAccountNumberValue.setText(FormatterClass.formatNumberToGroupBy3(cardAccountNumber));
		textViewCardNameValue.setText(cardName);
		textViewCardNumberValue.setText(FormatterClass.formatNumberToGroupBy3(cardNumber));
		textViewPaymentAmountValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(cardAccountAmount)));
		textViewPaymentAmountCurrency.setText(cardAccountCurrency);
	}

	private void formatTopMenu() {

		TextView firstIndicator = (TextView) findViewById(R.id.firstIndicator);
		// Clearing the background removes the highlight from the first two steps, leaving only the
		// third with the rounded shape.
		firstIndicator.setBackgroundDrawable(null);
		firstIndicator.setTextColor(getResources().getColor(R.color.gray_color));
		
		TextView secondIndicator = (TextView) findViewById(R.id.secondIndicator);
		secondIndicator.setBackgroundDrawable(null);
		secondIndicator.setTextColor(getResources().getColor(R.color.gray_color));
		
		TextView thirdIndicator = (TextView) findViewById(R.id.thirdIndicator);
		thirdIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
		thirdIndicator.setTextColor(getResources().getColor(R.color.white));
	}
	
	/**
	 * Used when no response is shown, because both actions need the response's log id and
	 * operation date.
	 */
	private void hideBottomMenu(){
		LinearLayout bottomMenuHistoric = (LinearLayout) findViewById(R.id.seeHistoricLayout);
		LinearLayout bottomMenuProof = (LinearLayout) findViewById(R.id.generateProofLayout);
		bottomMenuHistoric.setVisibility(View.GONE);
		bottomMenuProof.setVisibility(View.GONE);
	}
	
	/**
	 * The response is final so the click listeners can capture it; its log id and operation date
	 * feed both requests.
	 */
	private void formatBottomMenu(final ResponseCreditCardPayment response){
		
		LinearLayout bottomMenuHistoric = (LinearLayout) findViewById(R.id.seeHistoricLayout);

		ImageView bottomMenuImageViewHistoric = (ImageView) bottomMenuHistoric.findViewById(R.id.bottomMenuImage);
		bottomMenuImageViewHistoric.setImageResource(R.drawable.ic_details);

		TextView bottomMenuTextViewHistoric = (TextView) bottomMenuHistoric.findViewById(R.id.bottomMenuText);
		bottomMenuTextViewHistoric.setText(getResources().getString(R.string.transfers_see_historic));

		bottomMenuHistoric.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(tag, "bottomMenuTextHistoric clicked");

				getOperationDetail(response.getOperDate(), response.getLogId());
			}
		});
		
		LinearLayout bottomMenuProof = (LinearLayout) findViewById(R.id.generateProofLayout);
		
		// A pending payment has no proof yet, so the proof action is hidden. Its icon, text and
		// listener are still set up below, but the view stays gone.
		if(response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)){
			//If pending, hide the see proof layout
			bottomMenuProof.setVisibility(View.GONE);
		}

		ImageView bottomMenuImageViewProof = (ImageView) bottomMenuProof.findViewById(R.id.bottomMenuImage);
		bottomMenuImageViewProof.setImageResource(R.drawable.ic_pdf);

		TextView bottomMenuTextViewProof = (TextView) bottomMenuProof.findViewById(R.id.bottomMenuText);
		bottomMenuTextViewProof.setText(getResources().getString(R.string.transfers_generate_proof));

		bottomMenuProof.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.d(tag, "bottomMenuTextProof clicked");
				// The order matters: the log id comes first and the operation date second, as
				// GetPdfSpiceRequest expects for the proof query.
				getOperationProof(new String[] { response.getLogId(), response.getOperDate() });

			}
		});
	}

	/**
	 * Stores the log id before sending the request, so onRequestOperationDetailComplete can
	 * forward the same id that was requested.
	 */
	private void getOperationDetail(String operDate, String logId) {
		
		this.logId = logId;

		Class<ResponseOperationDetail> clazz = ResponseOperationDetail.class;
		RequestOperationDetail requestOperationDetail = new RequestOperationDetail(operDate, logId);
		String url = "json/priv/cust/opdet";

		// Posts the date and log id to the relative detail URL; the fragment manager lets the
		// request show its loading UI.
		BasePostSpiceRequest<ResponseOperationDetail> request = new BasePostSpiceRequest<ResponseOperationDetail>(
				clazz, requestOperationDetail, getSupportFragmentManager(), url);

		spiceManager.execute(request, new ReinforcementPaymentDoneFragment.OperationDetailRequestListener());
    }
	
	/**
	 * Requests the proof PDF through the operproof endpoint using the log id and date in
	 * parameters.
	 */
	private void getOperationProof(String[] parameters) {

		GetPdfSpiceRequest<ResponseOperationProof> request = new GetPdfSpiceRequest<ResponseOperationProof>(
				ResponseOperationProof.class, getSupportFragmentManager(), parameters, "priv/operproof?", this.getApplicationContext());
		// With no retry policy, a failed proof download is reported once through onRequestFailure
		// and is not sent again.
		request.setRetryPolicy(null);

		spiceManager.execute(request, new ReinforcementPaymentDoneFragment.OperationProofSpiceRequestListener());

	}
	
    public void onRequestOperationProofComplete(ResponseOperationProof result) {

		// A response with a null type counts as success; a null result or one with a type set goes
		// to the private error handler.
		if(result != null && result.getType() == null)
	    	PdfReader.openPdf(result.getFile(), this);
	    else
	    	ErrorHandler.handlePrivateError(result, this);
    }
    
    public void onRequestOperationDetailComplete(ResponseOperationDetail result) {

        // Uses the same success rule as the proof result; on success it opens the history detail
        // screen with the response and the stored log id.
        if(result != null && result.getType() == null) {

            Intent detailActivity = new Intent(this, OperationHistoricDetailsFragment.class);
            detailActivity.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_DETAILS_TAG, result);
            detailActivity.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_LOG_ID_TAG, logId);
            startActivity(detailActivity);
        } else {
            ErrorHandler.handlePrivateError(result, this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button sends the user to the private area, and the event is still passed to
        // super afterwards.
        if (item.getItemId() == android.R.id.home) {
            ActivitiesWorkFlow.privateActivity(getApplicationContext());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {

        // The manager is stopped only if it was started, matching the start call in onCreate, and
        // this happens before the activity is torn down.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }

        super.onDestroy();
    }


	/*
		Private Spice request listeners
	 */
    private final class OperationProofSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseOperationProof> {

        /**
         * Both listeners pass results back to the outer activity, so result handling for proofs
         * and details lives in one place.
         */
        @Override
        public void onRequestSuccess(ResponseOperationProof result) {

            ReinforcementPaymentDoneFragment.this.onRequestOperationProofComplete(result);
        }

        public void onRequestFailure(SpiceException spiceException) {

            // A transport failure has no response object, so null is passed with the exception to
            // the error handler.
            ErrorHandler.handlePrivateError(null, ReinforcementPaymentDoneFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            // Progress updates drive the loading fragment for the duration of the request.
            LoadingFragmentHandler.handleProgress(progress, ReinforcementPaymentDoneFragment.this);
        }

	}

    /**
     * Used both by getOperationDetail and by addListenerIfPending in onCreate, so a pending detail
     * request ends in the same handler.
     */
    private final class OperationDetailRequestListener implements RequestProgressListener, RequestListener<ResponseOperationDetail> {

        @Override
        public void onRequestSuccess(ResponseOperationDetail result) {

            ReinforcementPaymentDoneFragment.this.onRequestOperationDetailComplete(result);
        }

        public void onRequestFailure(SpiceException spiceException) {

            // Detail failures are reported the same way as proof failures, with a null response
            // and the exception.
            ErrorHandler.handlePrivateError(null, ReinforcementPaymentDoneFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, ReinforcementPaymentDoneFragment.this);
        }
    }
}
