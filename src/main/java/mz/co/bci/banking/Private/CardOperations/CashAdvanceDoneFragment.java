/*
 * Shows the last step of a card cash-advance flow. It reads the request, the server's response and
 * the card details from the launching intent, highlights the third step indicator, and shows the
 * success or pending state with the account, amount, cost and operation number. When the status is
 * success, a bottom menu can fetch the operation details, which open the history details screen,
 * or a PDF proof. Both requests run on one SpiceManager that is started in onCreate and stopped in
 * onDestroy. The confirm button and the back key both return to the private area.
 */
package mz.co.bci.banking.Private.CardOperations;

import android.content.Intent;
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
import mz.co.bci.jsonparser.RequestObjects.RequestCashAdvance;
import mz.co.bci.jsonparser.RequestObjects.RequestOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseCashAdvance;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationProof;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;

public class CashAdvanceDoneFragment extends SessionActivity {
	
	protected String tag = "CashAdvanceDoneFragment";
	
	private String cardAccountName, cardAccountNumber, cardAccountCurrency, assocAccCard;
	private ResponseCashAdvance response;
	/**
	 * One manager serves both the proof and the detail requests. It is built here but can only run
	 * requests after start(this) in onCreate.
	 */
	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
	/**
	 * Set from the response in onCreate and again by getOperationDetail.
	 * onRequestOperationDetailComplete reads it when it launches the details screen.
	 */
	private String logId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(tag, "CashAdvanceDoneFragment onCreate");
		 // The manager is started before listeners are attached or requests are executed, because
		 // both need a running service.
		 spiceManager.start(this);
		 
		 // Reattaches a fresh listener to a proof request of this type that is still pending, so a
		 // result started before the activity was recreated still reaches this instance.
		 spiceManager.addListenerIfPending(ResponseOperationProof.class, null, 
				  new OperationProofSpiceRequestListener());

		 spiceManager.addListenerIfPending(ResponseOperationDetail.class, null, 
				  new OperationDetailRequestListener());
		
		// The layout is set before any findViewById call below. Those calls return views from this
		// content.
		setContentView(R.layout.cash_advance_done_fragment_layout);
		
		// The request is read in both branches because formatConfirmationFields always uses its
		// amount. The intent must carry it even when the error branch runs.
		RequestCashAdvance request = (RequestCashAdvance) getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
		ImageView image = (ImageView) findViewById(R.id.imageViewCheck);
		TextView textViewCheck = (TextView) findViewById(R.id.textViewCheck);
		
		// When ErrorHandler reports pending messages for step 3, the response is never read. The
		// cost and operation-number fields and the whole bottom menu stay hidden.
		if(!ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP3_TAG, this)){
	
			response = (ResponseCashAdvance) getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);
	
			cardAccountName = getIntent().getStringExtra(ActivitiesWorkFlow.CARD_ACCOUNT_NAME_TAG);
			cardAccountNumber = getIntent().getStringExtra(ActivitiesWorkFlow.CARD_ACCOUNT_NUMBER_TAG);
			cardAccountCurrency = getIntent().getStringExtra(ActivitiesWorkFlow.CARD_ACCOUNT_CURRENCY_TAG);
			assocAccCard = getIntent().getStringExtra("ASSOCI_CARD");
			
			// Statuses other than success or pending leave the image and text as the layout
			// defines them.
			if(response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)){
				image.setImageResource(R.drawable.check);
				textViewCheck.setText(getResources().getString(R.string.transfers_success));
			}
			else if(response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)){
				image.setImageResource(R.drawable.pending_symbol);
				textViewCheck.setText(getResources().getString(R.string.transfers_pending));
			}
			// A pending response also hides both menu entries. formatBottomMenu still wires its
			// listeners, but only onto views that are now gone.
			if(!response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)){
				hideBottomMenu();
			}
			// Called on every non-error path, so the response must be non-null here. A null status
			// would throw at the status checks above.
			formatBottomMenu(response);
			logId = response.getLogId();
		}
		else{
			// A null response makes formatConfirmationFields hide the cost and operation-number
			// rows.
			response = null;
			hideBottomMenu();
		}
		
		formatTopMenu();
		
		formatConfirmationFields(request, response);
		
		Button buttonConfirm = (Button) findViewById(R.id.buttonConfirm);
		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the application context, so the private area is opened without this
				// activity as the starting context.
				ActivitiesWorkFlow.privateActivity(getApplicationContext());
			}
		});
	}
	
	@Override
	public void onResume() {
		Log.d(tag, "CashAdvanceDoneFragment onResume");
		super.onResume();
		 // Set on every resume, so the toolbar shows the card-operations titles again after
		 // returning from the details or PDF screens.
		 ActionBarTitle.setToolBarTitle(this,getResources().getString(R.string.card_operations_title), getResources().getString(R.string.card_operations_menu_cash_advance));
		 showActionBarItens(R.drawable.bci_logo_selector, null, false);	
	}
	
	/**
	 * Marks the flow as on its third of three steps. The first two indicators lose their
	 * background and turn gray, and the third gets the rounded shape with white text.
	 */
	private void formatTopMenu(){

		TextView firstIndicator = (TextView) findViewById(R.id.firstIndicator);
		firstIndicator.setBackgroundDrawable(null);
		firstIndicator.setTextColor(getResources().getColor(R.color.gray_color));
		
		TextView secondIndicator = (TextView) findViewById(R.id.secondIndicator);
		secondIndicator.setBackgroundDrawable(null);
		secondIndicator.setTextColor(getResources().getColor(R.color.gray_color));
		
		TextView thirdIndicator = (TextView) findViewById(R.id.thirdIndicator);
		thirdIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
		thirdIndicator.setTextColor(getResources().getColor(R.color.white));
	}
	
	private void formatConfirmationFields(RequestCashAdvance request, ResponseCashAdvance response) {
		TextView accountName = (TextView) findViewById(R.id.textViewAccountNameValue);
		accountName.setText(cardAccountName);
		
		TextView accountNumber = (TextView) findViewById(R.id.textViewAccountNumberValue);
		accountNumber.setText(FormatterClass.formatNumberToGroupBy3(cardAccountNumber));
		
		TextView cardCurrentAccount = (TextView) findViewById(R.id.textViewCardCurrentAccountNameValue);
		cardCurrentAccount.setText(FormatterClass.formatNumberToGroupBy3(assocAccCard));			
		
		TextView amountValue = (TextView) findViewById(R.id.textViewAmountValue);
		// The amount string is parsed into a BigDecimal. A non-numeric or null amount throws
		// before the rest of the fields are filled.
		amountValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(request.getAmount())));
		
		TextView amountCurrency = (TextView) findViewById(R.id.textViewAmountCurrency);
		amountCurrency.setText(cardAccountCurrency);
		
		TextView operationExpensesValue = (TextView) findViewById(R.id.textViewOperationExpensesValue);
		
		TextView operationNumberValue = (TextView) findViewById(R.id.textViewOperationNumberValue);
		
		TextView operationExpensesCurrency = (TextView) findViewById(R.id.textViewOperationExpensesCurrency); 	
		
		if(response != null){
			// The cost amount is parsed the same way, so the response must carry a numeric cost
			// string.
			operationExpensesValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(response.getCostAmount())));	
			operationExpensesCurrency.setText(response.getCostCur());
			operationNumberValue.setText(FormatterClass.formatNumberToGroupBy3(response.getTrfNum()));	
		}else{
			// Both labels and both value views are hidden, so no empty rows appear when there is
			// no response.
			findViewById(R.id.textViewOperationExpensesLabel).setVisibility(View.GONE);
			findViewById(R.id.textViewOperationNumberLabel).setVisibility(View.GONE);
			operationExpensesValue.setVisibility(View.GONE);
			operationNumberValue.setVisibility(View.GONE);
		}
	}
	
	private void hideBottomMenu(){
		
		LinearLayout seeHistoricLayout = (LinearLayout) findViewById(R.id.seeHistoricLayout);
		LinearLayout generateProofLayout = (LinearLayout) findViewById(R.id.generateProofLayout);
		
		seeHistoricLayout.setVisibility(View.GONE);
		generateProofLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Both menu entries reuse the same bottomMenuImage and bottomMenuText ids. Each lookup is
	 * therefore scoped to its own LinearLayout rather than to the activity.
	 */
	private void formatBottomMenu(final ResponseCashAdvance response){
		
		LinearLayout seeHistoricLayout = (LinearLayout) findViewById(R.id.seeHistoricLayout);

		ImageView bottomMenuImage = (ImageView) seeHistoricLayout.findViewById(R.id.bottomMenuImage);
		bottomMenuImage.setImageResource(R.drawable.ic_details);
		
		TextView bottomMenuText = (TextView) seeHistoricLayout.findViewById(R.id.bottomMenuText);
		bottomMenuText.setText(getResources().getString(R.string.transfers_see_historic));

		seeHistoricLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(tag, "bottomMenuTextHistoric clicked");
				// Uses the captured response parameter, not the field, so the date and log id come
				// from the cash-advance result.
				getOperationDetail(response.getOperDate(), response.getLogId());
			}
		});
		
		LinearLayout generateProofLayout = (LinearLayout) findViewById(R.id.generateProofLayout);
		
		// A pending operation has no proof to generate, so only that entry is hidden. The history
		// entry was already hidden by hideBottomMenu for pending.
		if(response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)){
			generateProofLayout.setVisibility(View.GONE);
		}
		
		ImageView generateProofImage = (ImageView) generateProofLayout.findViewById(R.id.bottomMenuImage);
		generateProofImage.setImageResource(R.drawable.ic_pdf);
		
		TextView generateProofText = (TextView) generateProofLayout.findViewById(R.id.bottomMenuText);
		generateProofText.setText(getResources().getString(R.string.transfers_generate_proof));
		
		
		generateProofLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Log.d(tag, "bottomMenuTextProof clicked");
				
				// The data array goes in the order log id, then operation date. getOperationDetail
				// takes the date first.
				getOperationProof(new String[]{response.getLogId(), response.getOperDate()});
			}
		});
	}
	
	// Method to make request for opening Operation Proof.
	private void getOperationProof(String[] cardOpProofData) 
	{
		// Builds a PDF request for the proof endpoint from the log id and date array. It uses the
		// fragment manager, presumably for loading UI.
		GetPdfSpiceRequest<ResponseOperationProof> request = new GetPdfSpiceRequest<ResponseOperationProof>(
				ResponseOperationProof.class, getSupportFragmentManager(),
				cardOpProofData, "priv/operproof?", getApplicationContext());
		request.setRetryPolicy(null); // disabling retries
		
		spiceManager.execute(request,new OperationProofSpiceRequestListener());
	}	

	/**
	 * Progress updates go to LoadingFragmentHandler. Failures go to ErrorHandler with no response
	 * object. Successes are delegated to onRequestOperationProofComplete.
	 */
	private final class OperationProofSpiceRequestListener implements
			RequestProgressListener, RequestListener<ResponseOperationProof> {

		@Override
		public void onRequestFailure(SpiceException exception) {

			ErrorHandler.handlePrivateError(null, CashAdvanceDoneFragment.this, exception);

		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {

			LoadingFragmentHandler.handleProgress(progress, CashAdvanceDoneFragment.this);
		}

		@Override
		public void onRequestSuccess(ResponseOperationProof response) {
			onRequestOperationProofComplete(response);
			
		}
	}
	
	public void onRequestOperationProofComplete(ResponseOperationProof response) 
	{
		// A response with a non-null type is treated as a server error. Only a non-null response
		// without a type has its file opened as a PDF.
		if (response == null || response.getType() != null)
			ErrorHandler.handlePrivateError(response, this);
		else
			PdfReader.openPdf(response.getFile(), this);
	}
	
	private void getOperationDetail(String date, String logId) 
	{
		// Stored so onRequestOperationDetailComplete can forward the log id, since
		// ResponseOperationDetail is passed on without it.
		this.logId = logId;

		RequestOperationDetail request = new RequestOperationDetail(date, logId);

		// Posts a RequestOperationDetail built from the operation date and log id to the customer
		// operation-detail endpoint.
		BasePostSpiceRequest<ResponseOperationDetail> spiceRequest = new BasePostSpiceRequest<ResponseOperationDetail>(
				ResponseOperationDetail.class, request, getSupportFragmentManager(),
				"json/priv/cust/opdet");

		spiceManager.execute(spiceRequest,
				new OperationDetailRequestListener());
	}	

	/**
	 * Mirrors the proof listener: progress goes to the loading handler, failures and successes go
	 * to ErrorHandler or onRequestOperationDetailComplete.
	 */
	private final class OperationDetailRequestListener implements
			RequestProgressListener, RequestListener<ResponseOperationDetail> {


		@Override
		public void onRequestFailure(SpiceException exception) {

			ErrorHandler.handlePrivateError(null, CashAdvanceDoneFragment.this, exception);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {

			LoadingFragmentHandler.handleProgress(progress, CashAdvanceDoneFragment.this);
		}

		@Override
		public void onRequestSuccess(ResponseOperationDetail response) {
			
			onRequestOperationDetailComplete(response);
		}
	}

	public void onRequestOperationDetailComplete(ResponseOperationDetail response) 
	{
		// The same error test as for the proof: a null response or one with a type goes to
		// ErrorHandler, and no screen is opened.
		if (response == null || response.getType() != null)
			ErrorHandler.handlePrivateError(response, this);
		else {
			Intent intent = new Intent(this,OperationHistoricDetailsFragment.class);
			intent.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_DETAILS_TAG, response);
			// Reads the field, not the response, so the log id shown is the one stored by
			// getOperationDetail or onCreate.
			intent.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_LOG_ID_TAG, this.logId);
			startActivity(intent);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the private area instead of returning to earlier steps. Returning
		// true consumes the event so the default finish does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivitiesWorkFlow.privateActivity(getApplicationContext());
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	 @Override
	    public void onDestroy() {
	       // The stop is skipped if the manager never started, and it runs before super.onDestroy.
	       if (spiceManager.isStarted() ) {
	           spiceManager.shouldStop();    
	       }
	       super.onDestroy();
	     }
}
