/*
 * Shows the final result of a savings account subscription: the submitted request and the server
 * response come from the launching intent, a success or pending mark is set, and the summary
 * fields are filled. Two follow-up actions are wired: the history action posts an operation-detail
 * request and opens the details screen with the result, and the proof action fetches a PDF receipt
 * and opens it. Both requests run through one SpiceManager, which is started in onCreate and
 * stopped in onDestroy, and listeners are re-attached to requests still pending after recreation.
 * The back key and the confirm button both return to the private area.
 */
package mz.co.bci.banking.Private.SavingAccountsOperations;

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

public class SavingAccountsOperationsSubscriptionDoneFragment extends SessionActivity {

	/**
	 * Log tag used by every Log.d call in this class.
	 */
	protected final String TAG = "CashAdvanceDoneFragment";
	/**
	 * Shared by the proof and detail requests; it must be started before any execute call.
	 */
	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
	
	/**
	 * Intent extra keys the launching screen must fill; onCreate reads the request, response,
	 * debit currency, both account names and the product description under these keys.
	 */
	public static String REQUEST_EXECUTE = "request_simulate";
	public static String RESPONSE_EXECUTE = "response_simulate";
	public static String DEB_ACCOUNT_CUR = "deb_account_cur";
    public static String DEB_ACCOUNT_NAME = "deb_account_name";
    public static String INTEREST_ACCOUNT_NAME = "interest_account_name";
    public static String PRODUCT_DESC = "product_desc";
    
	
	private String currency;
	/**
	 * Log id of the operation whose details were last requested; it is saved with the instance
	 * state so that a detail response arriving after recreation still reaches the details screen
	 * with its id.
	 */
	private String logId;
	private String debAccountName;
	private String interesAccountName;
	private String prodDesc;
	/**
	 * Stays null when pending error messages were shown instead of a result.
	 */
	private ResponseSavingsAccountSubscribe response;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the log id kept by onSaveInstanceState.
		if (savedInstanceState != null) {
			logId = savedInstanceState.getString("log_id");
		}
		Log.d(TAG, "CashAdvanceDoneFragment onCreate");
		// Started before the listener re-attachment below and before either action can execute a
		// request.
		spiceManager.start(this);
		// With a null cache key, these calls attach fresh listeners to proof or detail requests
		// still running from before the activity was recreated.
		spiceManager.addListenerIfPending(ResponseOperationProof.class, null,
				new OperationProofSpiceRequestListener());
		spiceManager.addListenerIfPending(ResponseOperationDetail.class, null,
				new OperationDetailRequestListener());
		
		setContentView(R.layout.saving_accounts_opr_subscription_done_fragment_layout);
		RequestSavingsAccountSubscribe request = (RequestSavingsAccountSubscribe) getIntent().getSerializableExtra(REQUEST_EXECUTE);
		
		ImageView checkImage = ((ImageView)findViewById(R.id.imageViewCheck));
		TextView checkText = ((TextView)findViewById(R.id.textViewCheck));
		
		// When queued error messages exist for the transfer step three tag, they are shown
		// instead. The response is then not read, the bottom actions are hidden, and the rate and
		// operation number stay empty.
		if (!ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP3_TAG, SavingAccountsOperationsSubscriptionDoneFragment.this)) {
			response = (ResponseSavingsAccountSubscribe) getIntent().getSerializableExtra(RESPONSE_EXECUTE);
			currency = getIntent().getStringExtra(DEB_ACCOUNT_CUR);
			debAccountName = getIntent().getStringExtra(DEB_ACCOUNT_NAME);
			interesAccountName = getIntent().getStringExtra(INTEREST_ACCOUNT_NAME);
			prodDesc = getIntent().getStringExtra(PRODUCT_DESC);
			// A status that is neither success nor pending leaves the image and text as they are
			// in the layout.
			if (response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)){
				checkImage.setImageResource(R.drawable.check);
				checkText.setText(getResources().getString(R.string.transfers_success));
			}else if (response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)){
				checkImage.setImageResource(R.drawable.pending_symbol);
				checkText.setText(getResources().getString(R.string.transfers_pending));
			}
			formatBottomMenu(response);
		} else {
			response = null;
			hideBottomMenu();
		}
	    
		// The summary is filled after the intent extras are copied into the fields, because
		// formatConfirmationFields reads the names, currency and product from those fields rather
		// than from the intent.
		formatTopMenu();
		formatConfirmationFields(request,response);
		
	    // The button with the confirm id leaves this screen for the private area.
	    Button buttonBack = (Button) findViewById(R.id.buttonConfirm);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ActivitiesWorkFlow.privateActivity(getApplicationContext());
				
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("log_id", logId);
	}
	
	@Override
	public void onResume() {
		Log.d(TAG, "CashAdvanceDoneFragment onResume");
		super.onResume();
		ActionBarTitle.setToolBarTitle(this,getResources().getString(R.string.saving_account_opr_title),getResources().getString(R.string.saving_account_opr_menu_constitution));
		showActionBarItens(R.drawable.bci_logo_selector, null, true);
	}
	
	/**
	 * Highlights the third step of the three-step indicator: only the third indicator gets the
	 * rounded background, and the other two have theirs cleared.
	 */
	private void formatTopMenu(){
		TextView firstIndicator = (TextView)findViewById(R.id.firstIndicator);
		firstIndicator.setBackgroundDrawable(null);
		firstIndicator.setTextColor(getResources().getColor(R.color.white));
		TextView secondIndicator = (TextView)findViewById(R.id.secondIndicator);
		secondIndicator.setBackgroundDrawable(null);
		secondIndicator.setTextColor(getResources().getColor(R.color.white));
		TextView thirdIndicator = (TextView)findViewById(R.id.thirdIndicator);
		thirdIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
		thirdIndicator.setTextColor(getResources().getColor(R.color.white));
	}
	
	/**
	 * Both account lines are built as name plus " - " plus the grouped account number. A null
	 * start date shows today's date instead. The term appends the localized days word, so 90 days
	 * gives "90 " followed by that word.
	 */
	private void formatConfirmationFields(RequestSavingsAccountSubscribe request, ResponseSavingsAccountSubscribe response) {
		((TextView)findViewById(R.id.accountNameValueTv)).setText(debAccountName+" - "+FormatterClass.formatNumberToGroupBy3(request.getDebAcc()));
		((TextView)findViewById(R.id.productValueTv)).setText(prodDesc);
		((TextView)findViewById(R.id.amountValueTv)).setText(FormatterClass.formatNumberToDisplay(new BigDecimal(request.getAmount())));
		((TextView)findViewById(R.id.amountCurrencyValueTv)).setText(currency);
		((TextView)findViewById(R.id.startDateValueTv)).setText(request.getStartDate()==null?FormatterClass.getCurrentDateFormattedToDisplay():FormatterClass.formatDateToDisplay(request.getStartDate()));
		((TextView)findViewById(R.id.termValueTv)).setText(request.getNumOfDays() + " "+getResources().getString(R.string.saving_account_opr_subs_days));
		// The rate (formatted with a precision argument of 3, then a percent sign) and the
		// operation number come only from the response, so both are skipped when it is null.
		if (response != null)
			((TextView)findViewById(R.id.rateValueTv)).setText(FormatterClass.formatNumberToDisplay( response.getInterestRate(),3) + "%");
		((TextView)findViewById(R.id.interestAccountValue)).setText(interesAccountName+" - "+FormatterClass.formatNumberToGroupBy3(request.getInterestCredAccount()));
		if (response != null)
			((TextView)findViewById(R.id.operationNumberValueTv)).setText(response.getLogId());
	}
	
	
	/**
	 * Used when error messages replaced the result, so neither follow-up action is offered without
	 * a response to act on.
	 */
	private void hideBottomMenu(){
		LinearLayout historicLayout = (LinearLayout) findViewById(R.id.seeHistoricLayout);
		LinearLayout proofLayout = (LinearLayout) findViewById(R.id.generateProofLayout);
		historicLayout.setVisibility(View.GONE);
		proofLayout.setVisibility(View.GONE);
	}
	
	/**
	 * The click listeners capture the final response, so they always act on the operation shown
	 * here.
	 */
	private void formatBottomMenu(final ResponseSavingsAccountSubscribe response){
		LinearLayout historicLayout = (LinearLayout) findViewById(R.id.seeHistoricLayout);
		((ImageView)historicLayout.findViewById(R.id.bottomMenuImage)).setImageResource(R.drawable.ic_details);
		((TextView)historicLayout.findViewById(R.id.bottomMenuText)).setText(getResources().getString(R.string.transfers_see_historic));

		historicLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG,"bottomMenuTextHistoric clicked");
				// Today's date is sent as the operation date, alongside the response's log id.
				getOperationDetail(FormatterClass.getCurrentDateFormattedToDisplay(), response.getLogId());
			}
		});
		LinearLayout proofLayout = (LinearLayout) findViewById(R.id.generateProofLayout);
		
		// A pending operation gets no proof action, because the layout is hidden. Its icon, text
		// and listener are still set.
		if (response
				.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING))
			proofLayout.setVisibility(View.GONE);
		((ImageView)proofLayout.findViewById(R.id.bottomMenuImage)).setImageResource(R.drawable.ic_pdf);
		((TextView)proofLayout.findViewById(R.id.bottomMenuText)).setText(getResources().getString(R.string.transfers_generate_proof));
		
		proofLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG,"bottomMenuTextProof clicked");
				// The values are ordered log id, then date. This is the reverse of the argument
				// order used by getOperationDetail.
				getOperationProof(new String[] { response
						.getLogId(), FormatterClass.getCurrentDateFormattedToDisplay() });
			}
		});
	}

	/**
	 * Pede o comprovativo em pdf da operação
	 * 
	 * @param requestValueList
	 */
	private void getOperationProof(String[] requestValueList) {

		// The value list is passed to the request with the operproof path, and the result is
		// delivered to a new proof listener.
		GetPdfSpiceRequest<ResponseOperationProof> getProofRequest = new GetPdfSpiceRequest<ResponseOperationProof>(
				ResponseOperationProof.class, getSupportFragmentManager(),
				requestValueList, "priv/operproof?",
				getApplicationContext());
		// A null retry policy means a failed proof request is not retried.
		getProofRequest.setRetryPolicy(null);
		spiceManager.execute(getProofRequest, new OperationProofSpiceRequestListener());
	}
	
	/**
	 * Caso ocorra sucesso o pdf é gerado, senão mostra a mensagem de erro
	 * 
	 * @param responseProof
	 */
	public void onRequestOperationProofComplete(
			ResponseOperationProof responseProof) {
		// A non-null response with no type counts as success. A response with a type, or a null
		// one, goes to the error handler.
		if (responseProof != null && responseProof.getType() == null){
			PdfReader.openPdf(responseProof.getFile(), SavingAccountsOperationsSubscriptionDoneFragment.this);
			return;
		}
		
		ErrorHandler.handlePrivateError(responseProof, SavingAccountsOperationsSubscriptionDoneFragment.this);
	}
	
	/**
	 * Used both for new proof requests and for re-attaching to pending ones. Failure and progress
	 * are routed to the shared error and loading handlers.
	 */
	private final class OperationProofSpiceRequestListener implements
			RequestProgressListener, RequestListener<ResponseOperationProof> {

		@Override
		public void onRequestFailure(SpiceException arg0) {
			// Handle request error.
			ErrorHandler.handlePrivateError(null, SavingAccountsOperationsSubscriptionDoneFragment.this, arg0);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress arg0) {
			// Handle request progress.
			LoadingFragmentHandler.handleProgress(arg0, SavingAccountsOperationsSubscriptionDoneFragment.this);
		}

		@Override
		public void onRequestSuccess(ResponseOperationProof result) {
			// Handle request success
			onRequestOperationProofComplete(result);
		}
	}
	
	private void getOperationDetail(String date, String opereationLogId) {
		// Stored before the request starts, so the completion handler can pass it to the details
		// screen even after recreation.
		logId=opereationLogId;
		// This is what will be used as response object
		Class<ResponseOperationDetail> responseClass = ResponseOperationDetail.class;
		// This is the request object
		RequestOperationDetail requestObj = new RequestOperationDetail(date,
				opereationLogId);
		// Instantiate base request
		BasePostSpiceRequest<ResponseOperationDetail> getLastOperationsRequest = new BasePostSpiceRequest<ResponseOperationDetail>(
				responseClass, requestObj, getSupportFragmentManager(),
				"json/priv/cust/opdet");

		// The result is delivered to onRequestOperationDetailComplete through a new detail
		// listener.
		spiceManager.execute(getLastOperationsRequest,
				new OperationDetailRequestListener());
	}
	
	public void onRequestOperationDetailComplete(
			ResponseOperationDetail responseOperationDetail) {
		// Success follows the same rule as the proof: a non-null response with no type. The
		// details screen then receives both the detail response and the stored log id.
		if (responseOperationDetail != null
				&& responseOperationDetail.getType() == null) {
			Intent intent = new Intent(this,
					OperationHistoricDetailsFragment.class);
			intent.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_DETAILS_TAG,
					responseOperationDetail);
			intent.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_LOG_ID_TAG,
					logId);
			startActivity(intent);
			return;
		} 
		
		ErrorHandler.handlePrivateError(responseOperationDetail, SavingAccountsOperationsSubscriptionDoneFragment.this);
	}
	
	private final class OperationDetailRequestListener implements
	RequestProgressListener, RequestListener<ResponseOperationDetail> {

			@Override
			public void onRequestFailure(SpiceException arg0) {
				// Handle request error.
				ErrorHandler.handlePrivateError(null, SavingAccountsOperationsSubscriptionDoneFragment.this, arg0);
			}
			
			@Override
			public void onRequestProgressUpdate(RequestProgress arg0) {
				// Handle request progress.
				LoadingFragmentHandler.handleProgress(arg0, SavingAccountsOperationsSubscriptionDoneFragment.this);
			}
			
			@Override
			public void onRequestSuccess(ResponseOperationDetail result) {
				// Handle request success
				onRequestOperationDetailComplete(result);
			}
		}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes straight to the private area instead of returning to the earlier subscription
		// steps. The event is consumed, so the default back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivitiesWorkFlow.privateActivity(getApplicationContext());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroy() {
		// Stopped only if it was started, and before the superclass teardown.
		if (spiceManager.isStarted())
			spiceManager.shouldStop();
		super.onDestroy();
	}
}
