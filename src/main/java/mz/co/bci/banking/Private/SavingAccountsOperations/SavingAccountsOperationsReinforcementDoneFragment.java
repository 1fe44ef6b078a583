/*
 * Shows the outcome of a savings-account reinforcement: it reads the executed request and the
 * server response from the launching Intent, sets the status icon and text, and fills the
 * confirmation fields. From there the user can open the operation's details or download its proof
 * as a PDF. Both requests run on one SpiceManager, which is started in onCreate and stopped in
 * onDestroy. The logId field carries the operation id from getOperationDetail to the details
 * result and survives recreation through the instance state. The back key and the confirm button
 * both leave the flow for the private area.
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
 * Activity that closes the reinforcement flow; it expects the Intent extras named by the constants
 * below and never returns to the previous screen.
 */
public class SavingAccountsOperationsReinforcementDoneFragment extends SessionActivity {
	
	/**
	 * Intent extra keys: the serialized request goes under REQUEST_EXECUTE, the serialized
	 * response under RESPONSE_EXECUTE, and currency and both account names as plain strings.
	 */
	public static String REQUEST_EXECUTE = "request_simulate";
	public static String RESPONSE_EXECUTE = "response_simulate";
	public static String DEB_ACCOUNT_CUR = "deb_account_cur";
	public static String DEB_ACCOUNT_NAME = "deb_account_name";
	public static String SAVINGS_ACCOUNT_NAME = "savings_account_name";
	
	protected final String TAG = "CashAdvanceDoneFragment";
	private String currency;
	private String debAccountName;
	private String savingsAccountName;
	private ResponseSavingsAccountReinforcement response;
	/**
	 * Started in onCreate and stopped in onDestroy, so proof and detail requests only run while
	 * this activity exists.
	 */
	private SpiceManager spiceManager = new SpiceManager(
			InMemorySpringAndroidSpiceService.class);
	/**
	 * Operation id of the last details request, which onRequestOperationDetailComplete forwards
	 * with the result; it is null until details are requested.
	 */
	private String logId;

	public SavingAccountsOperationsReinforcementDoneFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before the listeners are reattached, so a details result arriving after
		// recreation still has its id.
		if (savedInstanceState != null) {
			logId = savedInstanceState.getString("log_id");
		}

		Log.d(TAG, "CashAdvanceDoneFragment onCreate");

		// start must precede addListenerIfPending and execute; reattaching listeners for both
		// response types lets a proof or details request still running from before recreation
		// report to this instance.
		spiceManager.start(this);
		spiceManager.addListenerIfPending(ResponseOperationProof.class, null,
				new OperationProofSpiceRequestListener());
		spiceManager.addListenerIfPending(ResponseOperationDetail.class, null,
				new OperationDetailRequestListener());
		
		setContentView(R.layout.saving_accounts_opr_reinforcement_done_fragment_layout);	
		
		// Read on both branches below, because the confirmation fields always come from the
		// request.
		RequestSavingsAccountReinforcement requestExecute = (RequestSavingsAccountReinforcement) getIntent().getSerializableExtra(
				REQUEST_EXECUTE);
		ImageView check = (ImageView) findViewById(R.id.imageViewCheck);
		TextView textViewCheck = (TextView) findViewById(R.id.textViewCheck);
		// When pending messages for this step are shown, no response is read and the bottom
		// actions are hidden instead.
		if (!ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP3_TAG, this)){
			response = (ResponseSavingsAccountReinforcement) getIntent().getSerializableExtra(RESPONSE_EXECUTE);
			currency = getIntent().getStringExtra(DEB_ACCOUNT_CUR);
			debAccountName = getIntent().getStringExtra(DEB_ACCOUNT_NAME);
			savingsAccountName = getIntent().getStringExtra(SAVINGS_ACCOUNT_NAME);
			
			// Status is compared ignoring case; any status other than success or pending leaves
			// the image and text as the layout defines them.
			if(response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)){
				check.setImageResource(R.drawable.check);
				textViewCheck.setText(getResources().getString(R.string.transfers_success));	
			}
			else if(response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)){
				check.setImageResource(R.drawable.pending_symbol);
				textViewCheck.setText(getResources().getString(R.string.transfers_pending));	
			}
			
			// Only called here, because its click listeners dereference the response.
			formatBottomMenu(response);
		}else{
			// A null response tells formatConfirmationFields to leave the operation number empty.
			response = null;
			hideBottomMenu();
		}
		
		formatTopMenu();
		// Runs after the branch above, because it uses the currency and names read there.
		formatConfirmationFields(requestExecute, response);

		Button confirm = (Button) findViewById(R.id.buttonConfirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivitiesWorkFlow.privateActivity(getApplicationContext());
			}
		});
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// logId may still be null if details were never requested; it is restored in onCreate.
		outState.putString("log_id", logId);
	}

	@Override
	public void onResume() {
		Log.d(TAG, "CashAdvanceDoneFragment onResume");
		super.onResume();

		ActionBarTitle.setToolBarTitle(this,
				getResources().getString(R.string.saving_account_opr_title),
				getResources().getString(R.string.saving_account_opr_menu_reinforcement));
		showActionBarItens(
				R.drawable.bci_logo_selector, null, false);
	}

	/**
	 * Marks the third step indicator as current by giving it the rounded shape and white text, and
	 * clears the background of the first two.
	 */
	private void formatTopMenu() {
		TextView firstIndicator = (TextView) findViewById(R.id.firstIndicator);
		firstIndicator.setBackgroundDrawable(null);
		TextView secondIndicator = (TextView) findViewById(R.id.secondIndicator);
		secondIndicator.setBackgroundDrawable(null);
		TextView thirdIndicator = (TextView) findViewById(R.id.thirdIndicator);
		thirdIndicator.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.shape_rounded_corners));
		thirdIndicator.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * Account numbers are grouped by three after their names; a null value date shows today's
	 * date, otherwise the request's date is formatted for display.
	 */
	private void formatConfirmationFields(
			RequestSavingsAccountReinforcement requestfinal, ResponseSavingsAccountReinforcement responseExecute) {

		((TextView)findViewById(R.id.savingsAccountValue)).setText(savingsAccountName +" - "+FormatterClass.formatNumberToGroupBy3(requestfinal.getSavAcc()));
		((TextView)findViewById(R.id.accountNameValueTv)).setText(debAccountName +" - "+FormatterClass.formatNumberToGroupBy3(requestfinal.getDebAcc()));
		((TextView)findViewById(R.id.amountValueTv)).setText(FormatterClass.formatNumberToDisplay(new BigDecimal(requestfinal.getAmount())));
		((TextView)findViewById(R.id.amountCurrencyValueTv)).setText(currency);
		((TextView)findViewById(R.id.startDateValueTv)).setText((requestfinal.getValueDate() == null? FormatterClass.getCurrentDateFormattedToDisplay(): FormatterClass.formatDateToDisplay(requestfinal.getValueDate())));
		// responseExecute is null when pending messages were shown instead of the result
		if (responseExecute != null)
			((TextView)findViewById(R.id.operationNumberValueTv)).setText(responseExecute.getLogId());
	}
	
	private void hideBottomMenu() {
		LinearLayout historicLayout = (LinearLayout)findViewById(R.id.seeHistoricLayout);
		LinearLayout proofLayout = (LinearLayout)findViewById(R.id.generateProofLayout);		
		historicLayout.setVisibility(View.GONE);
		proofLayout.setVisibility(View.GONE);
	}

	/**
	 * The details action is always wired to the response's log id; the proof action is wired too
	 * but hidden for pending operations.
	 */
	private void formatBottomMenu(final ResponseSavingsAccountReinforcement response) {
		LinearLayout historicLayout = (LinearLayout)findViewById(R.id.seeHistoricLayout);
		((ImageView)historicLayout.findViewById(R.id.bottomMenuImage)).setImageResource(R.drawable.ic_details);
		((TextView)historicLayout.findViewById(R.id.bottomMenuText)).setText(getResources().getString(R.string.transfers_see_historic));
		historicLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Log.d(TAG, "bottomMenuTextHistoric clicked");
				// Details are queried with today's date, formatted for display, paired with the
				// log id.
				getOperationDetail(FormatterClass.getCurrentDateFormattedToDisplay(),
						response.getLogId());
			}
		});
		
		LinearLayout proofLayout = (LinearLayout)findViewById(R.id.generateProofLayout);
		// Pending operations get no proof, so the layout is hidden; its icon, text and listener
		// are still set below.
		if(ActivitiesWorkFlow.STATUS_PENDING.equalsIgnoreCase(response.getStatus()))
			proofLayout.setVisibility(View.GONE);	
		((ImageView)proofLayout.findViewById(R.id.bottomMenuImage)).setImageResource(R.drawable.ic_pdf);
		((TextView)proofLayout.findViewById(R.id.bottomMenuText)).setText(getResources().getString(R.string.transfers_generate_proof));
		proofLayout .setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Log.d(TAG, "bottomMenuTextProof clicked");
				// Parameter order is log id first, then today's date, as GetPdfSpiceRequest
				// receives them.
				getOperationProof(new String[] { response.getLogId(), FormatterClass.getCurrentDateFormattedToDisplay() });
			}
		});
	}
	
	/**
	 * A null retry policy means RoboSpice does not retry a failed PDF download; the listener
	 * reports failure at once.
	 */
	private void getOperationProof(String[] params) {
		GetPdfSpiceRequest request = new GetPdfSpiceRequest<ResponseOperationProof>(
				ResponseOperationProof.class, this.getSupportFragmentManager(),
				params, "priv/operproof?",this.getApplicationContext());
		request.setRetryPolicy(null);
		spiceManager.execute(request, new OperationProofSpiceRequestListener());
	}
	
	/**
	 * Success means a non-null result whose type is null; anything else, including a null result,
	 * goes to ErrorHandler.
	 */
	public void onRequestOperationProofComplete(ResponseOperationProof result) {

		if(result != null && result.getType() == null){
			PdfReader.openPdf(result.getFile(), this);
		}
		else{
			ErrorHandler.handlePrivateError(result, this);
		}
	}
	
	/**
	 * The id is stored first because the completion callback only receives the response and must
	 * forward the id to the details screen.
	 */
	private void getOperationDetail(String date, String logId) {
		this.logId = logId;
		RequestOperationDetail request = new RequestOperationDetail(date, logId);

		// Posts the date and log id as a RequestOperationDetail to the operation details endpoint.
		BasePostSpiceRequest<ResponseOperationDetail> spiceRequest = new BasePostSpiceRequest<ResponseOperationDetail>(
				ResponseOperationDetail.class, request, this.getSupportFragmentManager(),
				"json/priv/cust/opdet");

		spiceManager.execute(spiceRequest, new OperationDetailRequestListener());
	}

	/**
	 * On success it opens OperationHistoricDetailsFragment with the details and the stored logId;
	 * errors follow the same rule as the proof result.
	 */
	public void onRequestOperationDetailComplete(ResponseOperationDetail result) {
		if(result != null && result.getType() == null){
			Intent intent = new Intent(this, OperationHistoricDetailsFragment.class);
			intent.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_DETAILS_TAG, result);
			intent.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_LOG_ID_TAG, logId);
			startActivity(intent);
		}
		else{
			ErrorHandler.handlePrivateError(result, this);
		}
	}

	/**
	 * Consumes the back key and returns to the private area instead of the previous confirmation
	 * screen; returning true skips the default finish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivitiesWorkFlow.privateActivity(getApplicationContext());
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	/**
	 * Sends failures to ErrorHandler with a null result and the exception, progress to
	 * LoadingFragmentHandler, and successes to onRequestOperationProofComplete.
	 */
	private final class OperationProofSpiceRequestListener implements
	RequestProgressListener,
	RequestListener<ResponseOperationProof> {

		@Override
		public void onRequestFailure(SpiceException exception) {
			ErrorHandler.handlePrivateError(null,
					SavingAccountsOperationsReinforcementDoneFragment.this, exception);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress,
					SavingAccountsOperationsReinforcementDoneFragment.this);
		}

		@Override
		public void onRequestSuccess(ResponseOperationProof result) {
			onRequestOperationProofComplete(result);
		}
	}
	
	/**
	 * Same handling as the proof listener, but successes go to onRequestOperationDetailComplete.
	 */
	private final class OperationDetailRequestListener implements
	RequestProgressListener,
	RequestListener<ResponseOperationDetail> {

		@Override
		public void onRequestFailure(SpiceException exception) {
			ErrorHandler.handlePrivateError(null,
					SavingAccountsOperationsReinforcementDoneFragment.this, exception);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress,
					SavingAccountsOperationsReinforcementDoneFragment.this);
		}

		@Override
		public void onRequestSuccess(ResponseOperationDetail result) {
			onRequestOperationDetailComplete(result);
		}
	}	
	
	@Override
	public void onDestroy() {
		// Stops the manager only if it was started, before the activity itself is destroyed.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onDestroy();
	}

}
