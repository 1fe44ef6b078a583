/*
 * Shows the last step of a foreign-currency transfer, built from the transfer request and the
 * execution response carried in the launching Intent. onCreate picks a success or pending icon,
 * fills the amount and account fields, and wires two bottom actions: one opens the operation's
 * history details, the other downloads a PDF proof. Both actions run through one RoboSpice
 * manager, which is started in onCreate and stopped in onDestroy. When the step-3 pending-message
 * check returns true, the bottom actions are hidden and the response is rebuilt as pending with no
 * log id. The log id is kept in a field that the detail request sets, the detail result reads, and
 * saved state preserves.
 */
package mz.co.bci.banking.Private.Transfers;

import static mz.co.bci.controller.ActivitiesWorkFlow.OPERATIONS_HISTORIC_DETAILS_TAG;
import static mz.co.bci.controller.ActivitiesWorkFlow.OPERATIONS_HISTORIC_LOG_ID_TAG;
import static mz.co.bci.controller.ActivitiesWorkFlow.STATUS_PENDING;
import static mz.co.bci.controller.ActivitiesWorkFlow.STATUS_PENDING_CAPTIVE;
import static mz.co.bci.controller.ActivitiesWorkFlow.STATUS_SUCCESS;
import static mz.co.bci.controller.ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG;
import static mz.co.bci.controller.ActivitiesWorkFlow.TRANSFER_FINAL_CURR_TAG;
import static mz.co.bci.controller.ActivitiesWorkFlow.TRANSFER_REQUEST_TAG;
import static mz.co.bci.controller.ActivitiesWorkFlow.TRANSFER_STEP3_TAG;
import static mz.co.bci.controller.ActivitiesWorkFlow.privateActivity;
import static mz.co.bci.controller.ErrorHandler.handlePrivateError;
import static mz.co.bci.utils.FormatterClass.formatNumberToDisplay;
import static mz.co.bci.utils.FormatterClass.formatNumberToGroupBy3;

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
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.RequestObjects.RequestForeignCurrencyTransfer;
import mz.co.bci.jsonparser.RequestObjects.RequestOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseForeignCurrencyTransferExecution;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationProof;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.PdfReader;

public class TransfersForeignCurrencyDoneFragment extends SessionActivity {
	
	protected final String TAG = "TransfersForeignCurrencyDoneFragment";
	/**
	 * Created with the activity, started in onCreate and stopped in onDestroy; requests are
	 * executed and listeners attached only between those calls.
	 */
	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
	/**
	 * Empty until onCreate reads it from the Intent; used as the currency label for the final and
	 * liquid amounts.
	 */
	private String creditAccountCurrency = "";
	/**
	 * Set only by getOperationDetail and restored from saved state, so a detail response that
	 * arrives after the activity is recreated can still forward it.
	 */
	private String logId;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Log.d(TAG, TAG+" onCreate");
			if(savedInstanceState != null) logId = savedInstanceState.getString(OPERATIONS_HISTORIC_LOG_ID_TAG);
			// The manager must be started before listeners are attached; addListenerIfPending
			// reattaches fresh listeners to proof or detail requests left running by an earlier
			// instance, so their results still reach this one.
			spiceManager.start(this);
			spiceManager.addListenerIfPending(ResponseOperationProof.class, null, new OperationProofSpiceRequestListener());
			spiceManager.addListenerIfPending(ResponseOperationDetail.class, null, new OperationDetailRequestListener());
			
			setContentView(R.layout.transfers_foreign_currency_done_fragment_layout);
			// Both this extra and the confirmation extra must be present, because
			// formatConfirmationFields dereferences them without a check.
			final RequestForeignCurrencyTransfer transferRequest = (RequestForeignCurrencyTransfer)getIntent().getSerializableExtra(TRANSFER_REQUEST_TAG);
			creditAccountCurrency = getIntent().getStringExtra(TRANSFER_FINAL_CURR_TAG);
			ImageView checkImage = (ImageView) findViewById(R.id.imageViewCheck);
			TextView checkText = (TextView) findViewById(R.id.textViewCheck);
			ResponseForeignCurrencyTransferExecution response;
			// A false result means the real execution response is shown; a true result switches to
			// the reduced pending view in the else branch.
			if(!ErrorHandler.showPendingMessages(TRANSFER_STEP3_TAG, this)){
				response = (ResponseForeignCurrencyTransferExecution)getIntent().getSerializableExtra(TRANSFER_CONFIRMATION_TAG);
				// Status is matched ignoring case; a status that is neither success nor one of the
				// two pending values leaves the icon and text at their layout defaults.
				if(response.getStatus().equalsIgnoreCase(STATUS_SUCCESS)){
					checkImage.setImageResource(R.drawable.check);
					checkText.setText(getResources().getString(R.string.transfers_success));
				}else if(response.getStatus().equalsIgnoreCase(STATUS_PENDING) || response.getStatus().equalsIgnoreCase(STATUS_PENDING_CAPTIVE)){
					checkImage.setImageResource(R.drawable.pending_symbol);
					checkText.setText(getResources().getString(R.string.transfers_pending));
					LinearLayout generateProofLayout = (LinearLayout) findViewById(R.id.generateProofLayout);
					// Hides the proof action for both pending statuses; formatBottomMenu hides it
					// again, but only for STATUS_PENDING.
					generateProofLayout.setVisibility(View.GONE);
				}
				formatBottomMenu(response);
			}else{
				hideBottomMenu();
				final ResponseForeignCurrencyTransferExecution temp = (ResponseForeignCurrencyTransferExecution)getIntent().getSerializableExtra(TRANSFER_CONFIRMATION_TAG);
				// Copies the amounts and date but forces STATUS_PENDING and a null log id, so
				// formatConfirmationFields hides the operation number row and the view reads as
				// pending.
				response = new ResponseForeignCurrencyTransferExecution(STATUS_PENDING, null, temp.getOperDate(), temp.getReqCred(), temp.getFinalAmount(), temp.getFinalTax(),
																																temp.getInterAmount(), temp.getInterTax(), temp.getCostAmount(), temp.getLiquidAmount());
			}
			// Runs on both branches, after the response has been chosen, so the fields always
			// match the status shown.
			formatTopMenu();
			formatConfirmationFields(transferRequest, response);
			final Button confirmButton = (Button) findViewById(R.id.buttonConfirm);
			confirmButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Leaves this screen through privateActivity, the same exit used by the home
					// item and the back key.
					privateActivity(getApplicationContext());
					
				}
			});
			
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Pairs with the restore in onCreate; without it, the detail screen would get a null
			// log id after a rotation.
			outState.putString(OPERATIONS_HISTORIC_LOG_ID_TAG, logId);
	}
	
	@Override
	public void onResume() {
			Log.d(TAG, TAG+" onResume");
			super.onResume();
			// Set in onResume rather than onCreate so the title is restored each time the screen
			// returns to the foreground.
			ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.transfers_common_title),
					getResources().getString(R.string.transfers_currency_conversion));
			showActionBarItens(R.drawable.bci_logo_selector, null, false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        		// Navigation happens first and the call still falls through to the superclass
	        		// handler, because the method returns its result.
	        		privateActivity(getApplicationContext());
	            break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	
	
	/**
	 * Clears the first two step indicators and gives the third the rounded highlight.
	 */
	private void formatTopMenu(){
		TextView indicatorImage1 = (TextView) findViewById(R.id.firstIndicator);
		indicatorImage1.setBackgroundDrawable(null);
		
		TextView indicatorImage2 = (TextView) findViewById(R.id.secondIndicator);
		indicatorImage2.setBackgroundDrawable(null);
		
		TextView indicatorImage3 = (TextView) findViewById(R.id.thirdIndicator);
		indicatorImage3.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
	}
	
	
	@SuppressWarnings("deprecation")
	private void formatConfirmationFields(RequestForeignCurrencyTransfer transferRequest, ResponseForeignCurrencyTransferExecution response){
		
		TextView textViewDebitAccount = (TextView)findViewById(R.id.textViewDebitAccountValue);
		// Account numbers are shown grouped in threes by formatNumberToGroupBy3.
		textViewDebitAccount.setText(formatNumberToGroupBy3(transferRequest.getDebAcc()));
		
		TextView textViewCreditAccount = (TextView)findViewById(R.id.textViewCreditAccountValue);
		textViewCreditAccount.setText(formatNumberToGroupBy3(transferRequest.getCreAcc()));
		
		TextView textViewTransferValue = (TextView)findViewById(R.id.textViewTransferValueValue);
		// Each amount is wrapped in a BigDecimal before formatNumberToDisplay; the two tax fields
		// below are shown exactly as the response gives them.
		textViewTransferValue.setText(formatNumberToDisplay(new BigDecimal(transferRequest.getAmount())));
		
		TextView textViewTransferValueCurrency = (TextView)findViewById(R.id.textViewTransferValueCurrency);
		// The transfer amount and total expenses use the request currency, while the final and
		// liquid amounts use the credit account currency.
		textViewTransferValueCurrency.setText(transferRequest.getCur());
		
		TextView textViewFinalValueValue = (TextView)findViewById(R.id.textViewFinalValueValue);
		textViewFinalValueValue.setText(formatNumberToDisplay(new BigDecimal(response.getFinalAmount())));
		
		TextView textViewFinalValueCurrency = (TextView)findViewById(R.id.textViewFinalValueCurrency);
		textViewFinalValueCurrency.setText(creditAccountCurrency);
		
		TextView textViewFinalTaxValue = (TextView)findViewById(R.id.textViewFinalTaxValue);
		textViewFinalTaxValue.setText(response.getFinalTax());
		
		TextView textViewInterValueValue = (TextView)findViewById(R.id.textViewInterValueValue);
		textViewInterValueValue.setText(formatNumberToDisplay(new BigDecimal(response.getInterAmount())));
		
		TextView textViewInterTaxValue = (TextView)findViewById(R.id.textViewInterTaxValue);
		textViewInterTaxValue.setText(response.getInterTax());
		
		TextView textViewTotalExpensesValue = (TextView)findViewById(R.id.textViewTotalExpensesValue);
		textViewTotalExpensesValue.setText(formatNumberToDisplay(new BigDecimal(response.getCostAmount())));
		
		TextView textViewTotalExpensesCurrency = (TextView)findViewById(R.id.textViewTotalExpensesCurrency);
		textViewTotalExpensesCurrency.setText(transferRequest.getCur());
		
		TextView textViewLiquidValueValue = (TextView)findViewById(R.id.textViewLiquidValueValue);
		textViewLiquidValueValue.setText(formatNumberToDisplay(new BigDecimal(response.getLiquidAmount())));
		
		TextView textViewLiquidValueCurrency = (TextView)findViewById(R.id.textViewLiquidValueCurrency);
		textViewLiquidValueCurrency.setText(creditAccountCurrency);
		
		TextView textViewOperationNumberValue = (TextView)findViewById(R.id.textViewOperationNumberValue);
		// The operation number row appears only when the response has a log id, which the pending
		// branch of onCreate always clears.
		if(response.getLogId() != null)
			textViewOperationNumberValue.setText(response.getLogId());
		else
			((LinearLayout)findViewById(R.id.linearLayoutForResponse)).setVisibility(View.GONE);	
		
	}
	
	/**
	 * Used only on the pending-message branch, where the rebuilt response has no log id to look up
	 * or prove.
	 */
	private void hideBottomMenu(){
		LinearLayout seeHistoricLayout = (LinearLayout) findViewById(R.id.seeHistoricLayout);
		LinearLayout generateProofLayout = (LinearLayout) findViewById(R.id.generateProofLayout);
		seeHistoricLayout.setVisibility(View.GONE);
		generateProofLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Both bottom layouts reuse the child ids bottomMenuImage and bottomMenuText, so each lookup
	 * is scoped to its own layout instead of the whole window.
	 */
	private void formatBottomMenu(final ResponseForeignCurrencyTransferExecution response){
		
		LinearLayout seeHistoricLayout = (LinearLayout) findViewById(R.id.seeHistoricLayout);
			
			ImageView bottomMenuImage = (ImageView) seeHistoricLayout.findViewById(R.id.bottomMenuImage);
			bottomMenuImage.setImageResource(R.drawable.ic_details);
			
			TextView bottomMenuText = (TextView) seeHistoricLayout.findViewById(R.id.bottomMenuText);
			bottomMenuText.setText(getResources().getString(R.string.transfers_see_historic));
		
		 seeHistoricLayout.setOnClickListener(new View.OnClickListener() {
			 	
	            @Override
	            public void onClick(View v) {
	            	// The response is captured by the final parameter, so the click uses the date
	            	// and log id this screen was built with.
	            	getOperationDetail(response.getOperDate(), response.getLogId());
	            }
			});
		 
		 LinearLayout generateProofLayout = (LinearLayout) findViewById(R.id.generateProofLayout);
		 // Hiding the layout does not skip the setup that follows; the icon, text and click
		 // listener are still set on the hidden view.
		 if(STATUS_PENDING.equalsIgnoreCase(response.getStatus())) generateProofLayout.setVisibility(View.GONE);
			ImageView bottomMenuImageProof = (ImageView) generateProofLayout.findViewById(R.id.bottomMenuImage);
			bottomMenuImageProof.setImageResource(R.drawable.ic_pdf);
			TextView bottomMenuTextProof = (TextView) generateProofLayout.findViewById(R.id.bottomMenuText);
			bottomMenuTextProof.setText(getResources().getString(R.string.transfers_generate_proof));
		 
			generateProofLayout.setOnClickListener(new View.OnClickListener() {
			 	
	            @Override
	            public void onClick(View v) {
	            	Log.d(TAG, "bottomMenuTextProof clicked");
	            	// The parameter order here is log id then date, the reverse of
	            	// getOperationDetail.
	            	getOperationProof(new String[] {response.getLogId(), response.getOperDate()});
	            	
	            }
			});
		
	}
	
	//***START HISTORIC REQUESTS SECTION***
	private void getOperationProof(String[] paramns){
		// Passes the log id and date to the proof path with the fragment manager, which the
		// request receives alongside the parameters.
		GetPdfSpiceRequest<ResponseOperationProof> request = new GetPdfSpiceRequest<ResponseOperationProof>(ResponseOperationProof.class, getSupportFragmentManager(), paramns, "priv/operproof?", getApplicationContext());
		// A null retry policy in RoboSpice means a failed proof request is not retried, so one
		// failure goes straight to onRequestFailure.
		request.setRetryPolicy(null);
		spiceManager.execute(request,new OperationProofSpiceRequestListener());
	}
	
	/**
	 * Routes failures to the shared error handler, progress to LoadingFragmentHandler, and success
	 * to onRequestOperationProofComplete on the enclosing activity.
	 */
	private final class OperationProofSpiceRequestListener implements RequestProgressListener,
			RequestListener<ResponseOperationProof> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ErrorHandler.handlePrivateError(null, TransfersForeignCurrencyDoneFragment.this, spiceException);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress arg0) {
			LoadingFragmentHandler.handleProgress(arg0, TransfersForeignCurrencyDoneFragment.this);
		}

		@Override
		public void onRequestSuccess(ResponseOperationProof responseProof) {
			TransfersForeignCurrencyDoneFragment.this.onRequestOperationProofComplete(responseProof);
		}	
	}
	
	public void onRequestOperationProofComplete(ResponseOperationProof proof){
		// A non-null proof with a null type counts as success and its file is opened; a null proof
		// or one carrying a type goes to handlePrivateError.
		if(proof!=null && proof.getType() == null){
			PdfReader.openPdf(proof.getFile(), TransfersForeignCurrencyDoneFragment.this);
		}else{
			handlePrivateError(proof, TransfersForeignCurrencyDoneFragment.this);
		}
	}
	
	
	private void getOperationDetail(String date , String logId){
		// Stored before the request is sent so the completion handler, possibly in a recreated
		// instance, can forward it to the details screen.
		this.logId = logId;
		Class clazz = ResponseOperationDetail.class;
		RequestOperationDetail authRequest = new RequestOperationDetail(date, logId);
		// Posts a RequestOperationDetail built from the date and log id to the operation-detail
		// path, expecting a ResponseOperationDetail.
		BasePostSpiceRequest<ResponseOperationDetail> request = new BasePostSpiceRequest<ResponseOperationDetail>(clazz, authRequest, getSupportFragmentManager(), "json/priv/cust/opdet");
		spiceManager.execute(request,new OperationDetailRequestListener());
	}
	
	/**
	 * Same routing as the proof listener, ending in onRequestOperationDetailComplete.
	 */
	private final class OperationDetailRequestListener implements RequestProgressListener,
    	RequestListener<ResponseOperationDetail> {
	
		@Override
		public void onRequestFailure(SpiceException spiceException) {
				ErrorHandler.handlePrivateError(null, TransfersForeignCurrencyDoneFragment.this, spiceException);
		}
		
		@Override
		public void onRequestProgressUpdate(RequestProgress arg0) {
			LoadingFragmentHandler.handleProgress(arg0, TransfersForeignCurrencyDoneFragment.this);
		}
		
		@Override
		public void onRequestSuccess(ResponseOperationDetail responseDetail) {
				TransfersForeignCurrencyDoneFragment.this.onRequestOperationDetailComplete(responseDetail);
		}	
	}
	
	public void onRequestOperationDetailComplete(ResponseOperationDetail detail){
		// Uses the same success rule as the proof result: a non-null detail with a null type opens
		// the details screen, anything else goes to handlePrivateError.
		if(detail!=null && detail.getType() == null){
			final Intent intent  = new Intent(this, OperationHistoricDetailsFragment.class);
			intent.putExtra(OPERATIONS_HISTORIC_DETAILS_TAG, detail);
			// The details screen receives both the response and the log id stored by
			// getOperationDetail.
			intent.putExtra(OPERATIONS_HISTORIC_LOG_ID_TAG, logId);
			startActivity(intent);
		}else{
			handlePrivateError(detail,this);
		}
	}
	//***END HISTORIC REQUESTS SECTION***
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    // Returning true consumes the back key, so the default back behaviour never runs and the
	    // user always goes to privateActivity.
	    if (keyCode == KeyEvent.KEYCODE_BACK ) {
	        privateActivity(getApplicationContext());
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		// shouldStop is called only when the manager was started, so onDestroy does not try to
		// stop a manager that was never started.
		if(spiceManager.isStarted()) spiceManager.shouldStop();
		super.onDestroy();
	}

	
}
