/*
 * Shows the last step of a TV subscription payment, as an activity. It reads the payment request,
 * debit account, payment response and dealer catalogue from the launching intent, looks up the
 * service, package and period descriptions and the amount in the catalogue, and fills a read-only
 * summary. The response status picks a success or pending icon and text. Unless ErrorHandler
 * reports pending messages for this step, it wires two bottom actions: one posts an
 * operation-detail request and shows the result, the other fetches a PDF proof and opens it. The
 * spice manager is started in onCreate before any request and stopped in onDestroy. logId is saved
 * before the detail request so that the success handler can pass it on.
 */
package mz.co.bci.banking.Private.ServicePayments;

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
import mz.co.bci.banking.Private.Transfers.OperationDetailsFragmentTablet;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Objects.CurrentAccountDetail;
import mz.co.bci.jsonparser.Objects.Period;
import mz.co.bci.jsonparser.Objects.Service;
import mz.co.bci.jsonparser.Objects.TVDealer;
import mz.co.bci.jsonparser.RequestObjects.RequestOperationDetail;
import mz.co.bci.jsonparser.RequestObjects.RequestTVPayment;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationProof;
import mz.co.bci.jsonparser.Responseobjs.ResponseTVPayment;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;

public class TVPaymentsDoneFragment extends SessionActivity{
	/**
	 * These four are read from intent extras in initDataFromExtra, and every later step
	 * dereferences them, so each extra must be present.
	 */
	private RequestTVPayment requestPayment;
	private ResponseTVPayment responsePayment;
	private CurrentAccountDetail currentAccountDetail;
	private TVDealer tvDealer;
	/**
	 * Filled by getDealerValues and getPeriodValues from tvDealer using the ids in requestPayment,
	 * then shown by formatConfirmationFields.
	 */
	private String serviceDesc;
	private String packageDesc;
	private String periodDesc;
	private double amount;
	private String amountCurrency;
	/**
	 * Created with the activity, started in initSpiceManagerListener and stopped in onDestroy;
	 * both request kinds and both pending-listener reattachments go through it.
	 */
	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
	private final static String TAG = "TVPaymentsDoneFragment";
	/**
	 * Set by getOperationDetail just before the request runs, and read when its response arrives
	 * to open the details screen.
	 */
	private String logId;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tv_payments_done_fragment_layout);
		
		// Order matters: the manager must be started before listeners attach, and the extras must
		// be loaded before the check and summary views read responsePayment, requestPayment,
		// currentAccountDetail and tvDealer.
		initSpiceManagerListener();
		initDataFromExtra();
		initViewCheckComponents();
		formatMenu();
		formatConfirmationFields();
		initButtonConfirmListener();
		
	}

	@Override
	public void onResume() {
		Log.d(TAG, "ServicePaymentsDoneFragment onResume");
		super.onResume();
		// Re-applied on every resume, so the action bar is also restored after returning from the
		// details activity.
		showActionBarItens(R.drawable.bci_logo_selector, null, false);
		ActionBarTitle.setActionBarTitle(this, getResources().getString(R.string.zap_payments_title), null);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item opens the private area, but the call still falls through to the superclass
		// result.
		if (item.getItemId() == android.R.id.home) {
			ActivitiesWorkFlow.privateActivity(getApplicationContext());
		} 
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event)  {
		// Back is consumed by returning true, so the default finish does not happen and the user
		// goes to the private area.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivitiesWorkFlow.privateActivity(getApplicationContext());
	        return true;
    	}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initSpiceManagerListener(){
		// start must come before addListenerIfPending, which needs a running manager.
		spiceManager.start(this);

		// Reattaches handlers to a proof or detail request with a null cache key that is still
		// pending in the spice service when this activity is created again; nothing happens if no
		// such request is running.
		spiceManager.addListenerIfPending(ResponseOperationProof.class, null, new OperationProofProcess());
		spiceManager.addListenerIfPending(ResponseOperationDetail.class, null, new OperationProofDetailProcess());
	}
	
	private void initDataFromExtra(){
		// A missing extra yields null here and only fails later, when it is dereferenced; an extra
		// of another type fails at the cast.
		requestPayment = (RequestTVPayment) getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
		currentAccountDetail =(CurrentAccountDetail) getIntent().getSerializableExtra(ActivitiesWorkFlow.ACCOUNT_DETAILS_TAG);
		responsePayment = (ResponseTVPayment) getIntent().getSerializableExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);
		tvDealer = (TVDealer) getIntent().getSerializableExtra(ActivitiesWorkFlow.ENTITY_LIST_TAG);
	}

	
	private void initViewCheckComponents(){
		ImageView imageViewCheck = ((ImageView)findViewById(R.id.imageViewCheck));
		TextView textViewCheck = ((TextView)findViewById(R.id.textViewCheck));
		
		// When pending messages are shown, the status icon and text keep their layout defaults and
		// both bottom actions are hidden.
		if (!ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP3_TAG, this)){
			//Verify status of the payment
			if (responsePayment.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)){
				imageViewCheck.setImageResource(R.drawable.check);
				textViewCheck.setText(getResources().getString(R.string.transfers_success));
				
			}else if (responsePayment.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)){
				imageViewCheck.setImageResource(R.drawable.pending_symbol);
				textViewCheck.setText(getResources().getString(R.string.transfers_pending));
				
			}else if (responsePayment.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING_CAPTIVE)){
				imageViewCheck.setImageResource(R.drawable.pending_symbol);
				textViewCheck.setText(getResources().getString(R.string.transfers_pending_captive));
			}
			formatBottomMenu(responsePayment);
		}else{
			hideBottomMenu();
		}
	}
	
	private void initButtonConfirmListener(){
		Button buttonConfirm =  (Button) findViewById(R.id.buttonConfirm); 
		buttonConfirm.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Confirm leads to the same place as back and home.
				ActivitiesWorkFlow.privateActivity(getApplicationContext());
				
			}
			
		});
	}
	
	private void formatMenu(){
		// The first two step indicators lose their background and turn grey, and only the third is
		// highlighted, which marks this as the final step.
		TextView firstIndicator = (TextView)findViewById(R.id.firstIndicator);
		firstIndicator.setBackgroundDrawable(null);
		firstIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));
		
		TextView secondIndicator = (TextView)findViewById(R.id.secondIndicator);
		secondIndicator.setBackgroundDrawable(null);
		secondIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));
		
		TextView thirdIndicator = (TextView)findViewById(R.id.thirdIndicator);
		thirdIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
		thirdIndicator.setTextColor(getResources().getColor(R.color.white));
	}
	
	private void formatConfirmationFields(){
		// This must run first, because the description, amount and currency fields it fills are
		// read by the setText calls below.
		getDealerValues(requestPayment.getServiceId(), requestPayment.getPackageId(), requestPayment.getPeriodId());
		((TextView)findViewById(R.id.textViewAccountNumberValue)).setText(
				FormatterClass.formatNumberToGroupBy3(currentAccountDetail.getAccNum()));
		((TextView)findViewById(R.id.textViewServiceCodeValue)).setText(serviceDesc);
		((TextView)findViewById(R.id.textViewPackageValue)).setText(packageDesc);
		((TextView)findViewById(R.id.textViewPeriodValue)).setText(periodDesc);
		
		TextView textViewTransferValueValue = ((TextView)findViewById(R.id.textViewTransferValueValue));
		TextView textViewTransferValueCurrency = ((TextView)findViewById(R.id.textViewTransferValueCurrency));
		// BigDecimal.valueOf(double) goes through Double.toString, so 150.5 stays 150.5 and does
		// not become a long binary expansion.
		textViewTransferValueValue.setText(FormatterClass.formatNumberToDisplay(BigDecimal.valueOf(amount)));
		// If no period matched, amountCurrency is still null and String.valueOf shows the text
		// "null".
		textViewTransferValueCurrency.setText(String.valueOf(amountCurrency));
		((TextView)findViewById(R.id.textViewCardNumberValue)).setText(
				FormatterClass.formatNumberToGroupBy3(requestPayment.getCardNum().toString()));
		((TextView)findViewById(R.id.textViewOpNumberValue)).setText(responsePayment.getOperNum());
		((TextView)findViewById(R.id.textViewReferenceValue)).setText(responsePayment.getReference());
	}
	
	private void formatBottomMenu(ResponseTVPayment responseTVPayment){
		initHistoricLayout(responseTVPayment);
		initProofLayout(responseTVPayment);
	}
	
	private void initProofLayout(final ResponseTVPayment response){
		final LinearLayout bottomMenuProof = (LinearLayout) findViewById(R.id.generateProofLayout);
		ImageView imageViewProof = (ImageView)bottomMenuProof.findViewById(R.id.bottomMenuImage);
				imageViewProof.setImageResource(R.drawable.ic_pdf);
		
				TextView bottomMenuTextProof = (TextView)bottomMenuProof.findViewById(R.id.bottomMenuText);
				// Unlike the status check above, this match is case-sensitive and covers only
				// plain pending, so a pending-captive payment still offers a proof. The click
				// listener is attached even when the view is hidden.
				if(response.getStatus().equals(ActivitiesWorkFlow.STATUS_PENDING)){
					bottomMenuProof.setVisibility(View.GONE);
				}
				bottomMenuTextProof.setText(getResources().getString(R.string.transfers_generate_proof));
				bottomMenuProof.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						Log.d(TAG, "bottomMenuTextProof clicked");
						// The proof request takes logId first and operDate second, which is the
						// reverse of the detail request.
						getOperationProof(new String[]{response.getLogId(), response.getOperDate()});
						
					}
			
		});
	}
	
	private void initHistoricLayout(final ResponseTVPayment response){
		final LinearLayout bottomMenuHistoric = (LinearLayout) findViewById(R.id.seeHistoricLayout);
		ImageView imageViewHistoric = (ImageView)bottomMenuHistoric.findViewById(R.id.bottomMenuImage);
				imageViewHistoric.setImageResource(R.drawable.ic_details);
		
				TextView bottomMenuTextHistoric = (TextView)bottomMenuHistoric.findViewById(R.id.bottomMenuText);
				bottomMenuTextHistoric.setText(getResources().getString(R.string.transfers_see_historic));
				bottomMenuHistoric.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						Log.d(TAG, "bottomMenuTextHistoric clicked");
						// The response values are captured when the layout is built, so a click
						// always uses the values from the payment shown.
						getOperationDetail(response.getOperDate(), response.getLogId());
					}
			
		});
	}
	
	private void hideBottomMenu(){
		final LinearLayout bottomMenuHistoric = (LinearLayout) findViewById(R.id.seeHistoricLayout);
		final LinearLayout bottomMenuProof = (LinearLayout) findViewById(R.id.generateProofLayout);
		bottomMenuHistoric.setVisibility(View.GONE);
		bottomMenuProof.setVisibility(View.GONE);
	}
	
	private void getOperationProof(String data[]){
		GetPdfSpiceRequest pdfSpiceRequest = new GetPdfSpiceRequest<ResponseOperationProof>(
				ResponseOperationProof.class,this.getSupportFragmentManager(),data,"priv/operproof?", getApplicationContext());
		// Null removes the retry policy, so a failed proof download goes straight to
		// onRequestFailure and is not retried.
		pdfSpiceRequest.setRetryPolicy(null);
		spiceManager.execute(pdfSpiceRequest, new OperationProofSpiceRequestListener());
	}
	
	private void getOperationDetail(String operDate, String logId){
		// Stored in a field because the detail listener gets only the response, not the logId that
		// was sent.
		this.logId = logId;
		RequestOperationDetail reqOpDet = new RequestOperationDetail(operDate, logId);
		BasePostSpiceRequest<ResponseOperationDetail> postSpiceRequest = new BasePostSpiceRequest<ResponseOperationDetail>(
				ResponseOperationDetail.class,reqOpDet,this.getSupportFragmentManager(),"json/priv/cust/opdet");
		spiceManager.execute(postSpiceRequest, new OperationDetailRequestListener());
	}
	
	
	/**
	 * Handles proof requests started on this screen. Progress updates drive the loading indicator,
	 * and transport failures go to ErrorHandler with a null response.
	 */
	private final class OperationProofSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseOperationProof>{
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ErrorHandler.handlePrivateError(null, TVPaymentsDoneFragment.this, spiceException);
		}

		@Override
		public void onRequestSuccess( ResponseOperationProof response ) {
			onOperationProofProcessSucceed(response);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, TVPaymentsDoneFragment.this);
		}
		
		private void onOperationProofProcessSucceed( ResponseOperationProof response ){
			// A response counts as success only when it is non-null and its type is null; a null
			// response or any type value goes to the error handler.
			if(response != null && response.getType() == null){
				PdfReader.openPdf(response.getFile(), TVPaymentsDoneFragment.this);
			}else{
				ErrorHandler.handlePrivateError(response,TVPaymentsDoneFragment.this);
			}
			
		}
	}
	
	/**
	 * Handles detail requests started on this screen and hands successful responses to the outer
	 * handler below.
	 */
	private final class OperationDetailRequestListener implements RequestProgressListener, RequestListener<ResponseOperationDetail>{
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ErrorHandler.handlePrivateError(null, TVPaymentsDoneFragment.this, spiceException);
		}

		@Override
		public void onRequestSuccess(ResponseOperationDetail response) {
			onOperationProofProcessSucceed(response);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, TVPaymentsDoneFragment.this);
		}
		
		
	}
	
	/**
	 * Shared by both detail listeners. A non-null response with a null type is treated as success;
	 * a null response or any type value goes to the error handler.
	 */
	private void onOperationProofProcessSucceed( ResponseOperationDetail operationDetail ){
		if(operationDetail != null && operationDetail.getType() == null){
			// The isTablet resource picks the form: a dialog fragment on this screen for tablets,
			// or a new activity for phones. Both receive the stored logId.
			if(getResources().getBoolean(R.bool.isTablet)){
				OperationDetailsFragmentTablet operationDetailsFragmentTablet= 
					new OperationDetailsFragmentTablet(operationDetail, logId);
				operationDetailsFragmentTablet.show(getSupportFragmentManager(), TAG);
			}else{
				Intent intent = new Intent(this, OperationHistoricDetailsFragment.class);
				intent.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_DETAILS_TAG, operationDetail);
				intent.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_LOG_ID_TAG, logId);
				this.startActivity(intent);
			}
		}else{
			ErrorHandler.handlePrivateError(operationDetail,this);
		}
	}
	
	/**
	 * Attached through addListenerIfPending in initSpiceManagerListener, for a proof request
	 * already running when this instance starts; it handles success, failure and progress in the
	 * same way as OperationProofSpiceRequestListener.
	 */
	private final class OperationProofProcess implements RequestProgressListener, RequestListener<ResponseOperationProof>{
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ErrorHandler.handlePrivateError(null, TVPaymentsDoneFragment.this, spiceException);
		}

		@Override
		public void onRequestSuccess( ResponseOperationProof response ) {
			onOperationProofProcessSucceed(response);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, TVPaymentsDoneFragment.this);
		}
		
		private void onOperationProofProcessSucceed( ResponseOperationProof response ){
			if(response != null && response.getType() == null){
				PdfReader.openPdf(response.getFile(), TVPaymentsDoneFragment.this);
			}else{
				ErrorHandler.handlePrivateError(response,TVPaymentsDoneFragment.this);
			}
			
		}
	}
	
	/**
	 * The pending-request counterpart for detail requests; it behaves like
	 * OperationDetailRequestListener.
	 */
	private final class OperationProofDetailProcess 
			implements RequestProgressListener, RequestListener<ResponseOperationDetail>{
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ErrorHandler.handlePrivateError(null, TVPaymentsDoneFragment.this, spiceException);
		}

		@Override
		public void onRequestSuccess( ResponseOperationDetail response ) {
			onOperationProofProcessSucceed(response);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, TVPaymentsDoneFragment.this);
		}
	}
	
	/**
	 * Only the first entry of the dealer's service list is searched. If
	 * no ids match, the fields keep their previous values, which are null and 0 on first use.
	 */
	private void getDealerValues(int serviceId, int packageId, int periodId) {
		// get(0) throws if the dealer's outer service list is empty. If several services share the
		// id, the last one sets serviceDesc, and every package of every matching service is
		// checked.
		for (Service s : tvDealer.getServiceList().get(0).getServiceList()) {
			if(s.getId() == serviceId){
				serviceDesc = s.getDescription();
				for (mz.co.bci.jsonparser.Objects.Package p : s.getPackageList()) {
					getPeriodValues(p, packageId, periodId);
				}
            }	
		}
	}
	
	/**
	 * Only a package with a matching id updates the fields. If several periods share periodId, the
	 * last one decides the amount and currency. Example: packageId 3 with periods 1 and 2 and
	 * periodId 2 takes period 2's description, amount and currency.
	 */
	private void getPeriodValues(mz.co.bci.jsonparser.Objects.Package p, int packageId, int periodId){
		if(p.getId() == packageId){
			packageDesc = p.getDescription();
			for(Period period : p.getPeriodList()){
				if (period.getId() == (periodId)) {
					periodDesc = period.getDescription();
					amount = period.getAmount();
					amountCurrency = period.getCurrency();
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// shouldStop is called only when the manager is running, so onDestroy also works if
		// onCreate failed before start.
		if(spiceManager.isStarted()){
			spiceManager.shouldStop();
		}
		super.onDestroy();
	}
}
