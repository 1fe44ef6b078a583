/*
 * Shows the outcome screen of a same-bank transfer on a tablet. It picks a success or pending icon
 * and text from the execution response's status, fills the confirmation fields from the transfer
 * request, and highlights the third step indicator. When there is a response and no pending
 * messages are shown for this step, a bottom menu lets the user fetch the operation detail or a
 * PDF proof through a RoboSpice manager. Inner listener classes pass each result to a matching
 * complete method, which shows the detail fragment, opens the PDF or hands the error to
 * ErrorHandler. onCreate rereads request and response from the arguments and starts the manager,
 * and onDestroy stops it.
 */
package mz.co.bci.banking.Private.Transfers;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.math.BigDecimal;

import mz.co.bci.R;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.RequestObjects.RequestInternalTransfer;
import mz.co.bci.jsonparser.RequestObjects.RequestOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseInternalTransferExecution;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationProof;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;

import org.apache.commons.lang3.StringUtils;

public class TransfersSameBankDoneFragmentTablet extends Fragment {
	
	protected final String TAG = "TransSaBankDoneFrag";
	private Private2Activity activity;
	private LinearLayout layout;
	/**
	 * One manager per fragment, bound to the in-memory Spring Android service. It is started in
	 * onCreate and stopped in onDestroy, so requests can only be executed between those two calls.
	 */
	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
	/**
	 * Set by getOperationDetail and read back in onRequestOperationDetailComplete, so it holds the
	 * id of the most recently requested operation detail.
	 */
	private String logId;
	
	/**
	 * Both fields are first set by the constructor and then reassigned from the arguments in
	 * onCreate. response is set to null in onCreateView when the result must be treated as
	 * unknown.
	 */
	RequestInternalTransfer request;
	ResponseInternalTransferExecution response;
	
	/**
	 * The no-argument form is the one the system uses when it recreates the fragment. The fields
	 * are then filled from the restored arguments in onCreate.
	 */
	public TransfersSameBankDoneFragmentTablet() {
	}

	public TransfersSameBankDoneFragmentTablet(RequestInternalTransfer request, ResponseInternalTransferExecution response){
		this.request = request;
		this.response = response;
		// Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
		Bundle arguments = new Bundle();
		arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, request);
		arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, response);
		setArguments(arguments);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "TransfersSameBankDoneFragment onCreate");
		// The cast assumes the host is a Private2Activity; any other host throws
		// ClassCastException here.
		activity = (Private2Activity) super.getActivity();
		
		// A view kept from an earlier onCreateView may still be attached to its old parent, so it
		// is detached before a new layout replaces it.
		if(layout != null) {
		    ViewGroup parent = (ViewGroup) layout.getParent();
		    if(parent != null){
		    	parent.removeView(layout);
		    }
		}

		// Get the top menu manager
		Fragment contentFrameFragment = ActivitiesWorkFlow.shownFragment(activity);
		// The selected transfer button in the menu is released only when the nav host shows
		// the transfers menu. Any other fragment there is left alone.
		if(contentFrameFragment != null && contentFrameFragment instanceof TransfersMenuFragmentTablet){
			TransfersMenuFragmentTablet transfersMenuFragment = (TransfersMenuFragmentTablet)contentFrameFragment;
			transfersMenuFragment.releaseSelectedTransferButton();
		}
		
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		layout = (LinearLayout)inflater.inflate(R.layout.transfers_same_bank_done_fragment_layout, container, false);
		
		ImageView imageView = (ImageView)layout.findViewById(R.id.imageViewCheck);
		TextView textView = (TextView)layout.findViewById(R.id.textViewCheck);
		// When pending messages are shown for this step, or no response came (unknown result), the
		// response is dropped. The bottom menu listeners are then never set, so no click can reach
		// the null response.
		if(!ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP3_TAG, activity) && response != null){
			// The comparison ignores case, so a status differing from STATUS_SUCCESS only in
			// letter case still counts as success. A status matching neither constant keeps the
			// layout's default icon and text, but it still gets the bottom menu.
			if(response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)){
				imageView.setImageResource(R.drawable.check);
				textView.setText(getResources().getString(R.string.transfers_success));
			}
			else if(response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)){
				imageView.setImageResource(R.drawable.pending_symbol);
				textView.setText(getResources().getString(R.string.transfers_pending));
				// The proof option is hidden here because formatBottomMenu checks with
				// case-sensitive equals. A pending status in a different case would therefore be
				// hidden only by this line.
				LinearLayout genProofLayout = (LinearLayout)layout.findViewById(R.id.generateProofLayout);
				genProofLayout.setVisibility(View.GONE);
			}
			
			formatBottomMenu(request, response);
		}
		else{
			// Clearing the field makes formatConfirmationFields hide the response-only section.
			response = null;
			hideBottomMenu();
		}
		
		// This runs after the branch above, so formatConfirmationFields sees the possibly cleared
		// response.
		formatTopMenu();
		formatConfirmationFields(request, response);
		
		//Confirm button click
		Button buttonConfirm = (Button)layout.findViewById(R.id.buttonConfirm);
		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the application context, so the call does not depend on this fragment's
				// activity still being in front.
				ActivitiesWorkFlow.privateActivity(activity.getApplicationContext());
			}
		});
		return layout;
	}
	
	@Override
	public void onResume() {
		Log.d(TAG, "TransfersSameBankDoneFragment onResume");
		super.onResume();
		// The title is set on every resume, so it comes back after another screen has changed it.
		ActionBarTitle.setActionBarTitle(activity, 
				getResources().getString(R.string.transfers_common_title), 
				getResources().getString(R.string.transfers_same_bank));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Home opens the private area, but the return value still comes from super. The event is
	    // therefore not reported as handled here.
	    switch (item.getItemId()) {
        case android.R.id.home:
            ActivitiesWorkFlow.privateActivity(activity.getApplicationContext());
            break;
        default:
            break;
	    }
	    return super.onOptionsItemSelected(item);	
	}
	
	/**
	 * Marks the third of three step indicators as current: the first two lose their background and
	 * turn dark grey, and the third gets the rounded shape and white text.
	 */
	private void formatTopMenu() {
		TextView firstIndicator = (TextView)layout.findViewById(R.id.firstIndicator);
		firstIndicator.setBackgroundDrawable(null);
		firstIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));
		TextView secondIndicator = (TextView)layout.findViewById(R.id.secondIndicator);
		secondIndicator.setBackgroundDrawable(null);
		secondIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));
		TextView thirdIndicator = (TextView)layout.findViewById(R.id.thirdIndicator);
		thirdIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
		thirdIndicator.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * request must be non-null, since its getters are called without checks. response may be null,
	 * in which case the account holder and operation number section is hidden.
	 */
	private void formatConfirmationFields(RequestInternalTransfer request, ResponseInternalTransferExecution response) {
		TextView textViewAccountHolder = (TextView)layout.findViewById(R.id.textViewAccountHolderValue);
		TextView textViewOperationNumber = (TextView)layout.findViewById(R.id.textViewOperationNumberValue);
		if(response != null){
			textViewAccountHolder.setText(response.getAccHolder1());
			textViewOperationNumber.setText(response.getTrfNum());
		}
		else{
			LinearLayout layoutResponse = (LinearLayout)layout.findViewById(R.id.linearLayoutForResponse);
			layoutResponse.setVisibility(View.GONE);
		}
			
		TextView textViewDebitAccount = (TextView)layout.findViewById(R.id.textViewDebitAccountValue);
		String debAcc = FormatterClass.formatNumberToGroupBy3(request.getDebAcc());
		textViewDebitAccount.setText(debAcc);
		
		TextView textViewCreditAccount = (TextView)layout.findViewById(R.id.textViewCreditAccountValue);
		// getCreAcc must be non-null for isEmpty. An empty credit account means the transfer went
		// by NIB, so the NIB is shown in its formatted form instead.
		if(!request.getCreAcc().isEmpty()){
			String creAcc = FormatterClass.formatNumberToGroupBy3(request.getCreAcc());
			textViewCreditAccount.setText(creAcc);
		}
		else{
			textViewCreditAccount.setText(FormatterClass.formatNumberToNib(request.getNib()));
		}
		
		TextView textViewTransferValueValue = (TextView)layout.findViewById(R.id.textViewTransferValueValue);
		// The amount is turned into a BigDecimal first so formatNumberToDisplay gets a numeric
		// value.
		BigDecimal amount = new BigDecimal(request.getAmount());
		textViewTransferValueValue.setText(FormatterClass.formatNumberToDisplay(amount));
		
		TextView textViewTransferValueCurrency = (TextView)layout.findViewById(R.id.textViewTransferValueCurrency);
		textViewTransferValueCurrency.setText(request.getCur());
		
		TextView textViewDebitDescriptionValue = (TextView)layout.findViewById(R.id.textViewDebitDescriptionValue);
		textViewDebitDescriptionValue.setText(request.getDesc());
		
		TextView textViewCreditDescriptionValue = (TextView)layout.findViewById(R.id.textViewCreditDescriptionValue);
		textViewCreditDescriptionValue.setText(request.getCreDesc());
		
		String convertedDate;
		// With no transfer date on the request, today's date is shown in the same display format.
		if(request.getTrfDate() == null){
			convertedDate = FormatterClass.getCurrentDateFormattedToDisplay();
		}
		else{
			convertedDate = FormatterClass.formatDateToDisplay(request.getTrfDate());
		}
		TextView textViewTransferDateValue = (TextView)layout.findViewById(R.id.textViewTransferDateValue);
		textViewTransferDateValue.setText(convertedDate);
		
		TextView textViewNotificationEmailValue = (TextView)layout.findViewById(R.id.textViewNotificationEmailValue);
		textViewNotificationEmailValue.setText(request.getEmail());
	}

	/**
	 * Hides only the detail and proof entries; the justification section keeps its layout default.
	 */
	private void hideBottomMenu(){
		LinearLayout seeHistoricLayout = (LinearLayout)layout.findViewById(R.id.seeHistoricLayout);
		LinearLayout generateProofLayout = (LinearLayout)layout.findViewById(R.id.generateProofLayout);

		seeHistoricLayout.setVisibility(View.GONE);
		generateProofLayout.setVisibility(View.GONE);
	}
	
	/**
	 * response is final so the click listeners can capture it. Its log id and operation date are
	 * read only at click time.
	 */
	private void formatBottomMenu(RequestInternalTransfer request, final ResponseInternalTransferExecution response) {
		LinearLayout seeHistoricLayout = (LinearLayout)layout.findViewById(R.id.seeHistoricLayout);
		ImageView bottomMenuImageHistoric = (ImageView)seeHistoricLayout.findViewById(R.id.bottomMenuImage);
		bottomMenuImageHistoric.setImageResource(R.drawable.ic_details);
		TextView bottomMenuTextHistoric = (TextView)seeHistoricLayout.findViewById(R.id.bottomMenuText);
		bottomMenuTextHistoric.setText(getResources().getString(R.string.operation_historic_details_title));
		seeHistoricLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG,"bottomMenuTextHistoric clicked");
				// The detail request takes the operation date first and the log id second.
				getOperationDetail(response.getOperDate(),response.getLogId());
			}
		});
		
		LinearLayout generateProofLayout = (LinearLayout)layout.findViewById(R.id.generateProofLayout);
		//if response is pending then remove the option to gen the proof
		if(response.getStatus().equals(ActivitiesWorkFlow.STATUS_PENDING)){
			generateProofLayout.setVisibility(View.GONE);
		}
		ImageView bottomMenuImageProof = (ImageView)generateProofLayout.findViewById(R.id.bottomMenuImage);
		bottomMenuImageProof.setImageResource(R.drawable.ic_pdf);
		TextView bottomMenuTextProof = (TextView)generateProofLayout.findViewById(R.id.bottomMenuText);
		bottomMenuTextProof.setText(getResources().getString(R.string.transfers_generate_proof));
		generateProofLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG,"bottomMenuTextProof clicked");
				// The proof request takes the log id first and the operation date second, the
				// reverse of the detail call.
				String[] params = {response.getLogId(), response.getOperDate()};
				getOperationProof(params);
			}
		});
		
		LinearLayout justificationLayout = (LinearLayout)layout.findViewById(R.id.justificationLayout);
		// The section is shown only for a non-blank justification; for example, a value of only
		// spaces hides it.
		if(request.getJustification() != null && StringUtils.isNotBlank(request.getJustification())){
			justificationLayout.setVisibility(View.VISIBLE);
			
			TextView textViewJustificationDesc = (TextView)layout.findViewById(R.id.justificationDescriptionValue);
			textViewJustificationDesc.setText(request.getJustification());
		}
		else{
			justificationLayout.setVisibility(View.GONE);
		}
	}
	
	private void getOperationProof(String[] params){
		@SuppressWarnings("unchecked")
		GetPdfSpiceRequest<ResponseOperationProof> request = new GetPdfSpiceRequest(ResponseOperationProof.class,
																							activity.getSupportFragmentManager(),
																							params, 
																							"priv/operproof?", 
																							getContext());
		// A null retry policy leaves the request with no retries, so one failure goes straight to
		// onRequestFailure.
		request.setRetryPolicy(null);
		spiceManager.execute(request, new OperationProofSpiceRequestListener());
	}
	
	/**
	 * A response counts as a success only when it is non-null and has no type. A null response or
	 * one with a type is passed to ErrorHandler.
	 */
	public void onRequestOperationProofComplete(ResponseOperationProof responseObject){
		if(responseObject != null && responseObject.getType() == null){
			PdfReader.openPdf(responseObject.getFile(), getContext());
		}
		else{
			ErrorHandler.handlePrivateError(responseObject, activity);
		}
	}
	
	private void getOperationDetail(String operDate, String logId){
		// Stored so the completion callback can pass the same log id to the detail fragment.
		this.logId = logId;
		BasePostSpiceRequest<ResponseOperationDetail> req = new BasePostSpiceRequest<ResponseOperationDetail>(ResponseOperationDetail.class,
				new RequestOperationDetail(operDate, logId), activity.getSupportFragmentManager(), "json/priv/cust/opdet");
		spiceManager.execute(req, new OperationDetailRequestListener());
	}
	
	/**
	 * Same rule as the proof: a non-null response with no type is shown through the parent
	 * fragment manager, and anything else goes to ErrorHandler.
	 */
	public void onRequestOperationDetailComplete(ResponseOperationDetail operDetail){
		if(operDetail != null && operDetail.getType() == null){
			OperationDetailsFragmentTablet operDetailsTablet = new OperationDetailsFragmentTablet(operDetail, this.logId);
		    operDetailsTablet.show(getParentFragmentManager(), null);
		}
		else{
			ErrorHandler.handlePrivateError(operDetail, activity);
		}
	}
	
	/**
	 * Progress updates go to LoadingFragmentHandler. A failure reaches ErrorHandler with a null
	 * response together with the exception.
	 */
	private final class OperationProofSpiceRequestListener implements RequestProgressListener ,RequestListener<ResponseOperationProof> {
		@Override
		public void onRequestFailure(SpiceException exception) {
			ErrorHandler.handlePrivateError(null,TransfersSameBankDoneFragmentTablet.this,exception);
		}
		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, TransfersSameBankDoneFragmentTablet.this);
		}
        @Override
        public void onRequestSuccess(ResponseOperationProof responseObject) {
        	onRequestOperationProofComplete(responseObject);
        }
	}
	
	/**
	 * Same shape as the proof listener, but its success callback routes to
	 * onRequestOperationDetailComplete.
	 */
	private final class OperationDetailRequestListener implements RequestProgressListener ,RequestListener<ResponseOperationDetail> {
		@Override
		public void onRequestFailure(SpiceException exception) {
			ErrorHandler.handlePrivateError(null,TransfersSameBankDoneFragmentTablet.this,exception);
		}
		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, TransfersSameBankDoneFragmentTablet.this);
		}
        @Override
        public void onRequestSuccess(ResponseOperationDetail responseObject) {
        	onRequestOperationDetailComplete(responseObject);
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads back what the constructor put into the arguments, so this works both for a new
		// fragment and a recreated one. getArguments must not be null here.
		request = (RequestInternalTransfer) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
		response = (ResponseInternalTransferExecution) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);
		// The manager must be started before any execute or addListenerIfPending call.
		spiceManager.start(getActivity());
		
		// Attaches new listeners to any still-pending request of these result types, so results
		// started before recreation still reach this instance.
		spiceManager.addListenerIfPending(ResponseOperationProof.class, null, new OperationProofSpiceRequestListener());
		spiceManager.addListenerIfPending(ResponseOperationDetail.class, null, new OperationDetailRequestListener());
	}
	
	@Override
	public void onDestroy() {
		// shouldStop is called only when the manager actually started.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onDestroy();
	}
}
