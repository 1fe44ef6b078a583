/*
 * Shows the final step of a mobile-phone transfer on tablets. It reads the transfer request, its
 * execution response and the beneficiary name from the fragment arguments in onCreate, then builds
 * the result screen in onCreateView. The screen shows a status image and text, the transfer
 * fields, a three-step indicator with the last step highlighted, and two optional actions:
 * operation details and a PDF proof. Both actions send requests through one SpiceManager, which is
 * started in onCreate and stopped in onDestroy. Each request's listener routes its result to an
 * onRequest...Complete method, which either shows the result or passes it to ErrorHandler.
 */
package mz.co.bci.banking.Private.Transfers;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.RequestObjects.RequestMobilePhoneTransfer;
import mz.co.bci.jsonparser.RequestObjects.RequestOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseMobilePhoneTransferExecution;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationProof;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;

public class TransfersMobilePhoneDoneFragmentTablet extends Fragment {

	/**
	 * Root view of the screen, kept between onCreateView calls so a previous instance can be
	 * detached from its parent before a new one is inflated.
	 */
	private LinearLayout ll;
	private Private2Activity fa;
	protected final  String TAG="TransMobPhoDoFragTab";
	RequestMobilePhoneTransfer request;
	ResponseMobilePhoneTransferExecution response;
	/**
	 * Set by getOperationDetail just before the request is sent, and read when the detail result
	 * arrives, to pass to the dialog.
	 */
	private String logId;
	/**
	 * Created with the fragment. Requests can run only between start in onCreate and shouldStop in
	 * onDestroy.
	 */
	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
	private String beneficiaryName;
	
	/**
	 * Fragments the system recreates are built through this constructor, so the fields are then
	 * filled only from the arguments in onCreate.
	 */
	public TransfersMobilePhoneDoneFragmentTablet() {
	}

	public TransfersMobilePhoneDoneFragmentTablet(RequestMobilePhoneTransfer request, ResponseMobilePhoneTransferExecution response, String beneficiaryName) {
		this.request = request;
		this.response = response;
		this.beneficiaryName = beneficiaryName;
		// Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
		Bundle arguments = new Bundle();
		arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, request);
		arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, response);
		arguments.putString(ActivitiesWorkFlow.BENEFICIARY_NAME_TAG, beneficiaryName);
		setArguments(arguments);
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "TransfersMobilePhoneDoneFragmentTablet onCreate");

		// The cast assumes the host activity is a Private2Activity, and fails with
		// ClassCastException otherwise.
		fa = (Private2Activity) super.getActivity();
		
		if (ll != null){
			ViewGroup vp = (ViewGroup) ll.getParent();
			if (vp != null)
				vp.removeView(ll);
		}
		
		Fragment currentFragment = ActivitiesWorkFlow.shownFragment(fa);

		// The transfer menu's selected button is released only when the menu fragment is the one
		// the nav host shows. instanceof already rejects null.
		if(currentFragment != null && currentFragment instanceof TransfersMenuFragmentTablet) {
			((TransfersMenuFragmentTablet) currentFragment).releaseSelectedTransferButton();
		}
		
		ll = (LinearLayout) inflater.inflate(R.layout.transfers_mobile_phone_done_fragment_layout,
                container, false);
		
		ImageView imageViewCheck = (ImageView) ll
				.findViewById(R.id.imageViewCheck);
		
		TextView textViewCheck = (TextView) ll
				.findViewById(R.id.textViewCheck);
		// When step-3 messages are pending, or no response came (unknown result), the response is
		// not shown and both follow-up actions are hidden. formatConfirmationFields then skips the
		// operation id because the response is null. This must run after inflation, since
		// hideBottomMenu looks up views in ll.
		ResponseMobilePhoneTransferExecution shownResponse = response;
		// showPendingMessages is evaluated first, so it runs on every call, even when response is
		// null.
		if(ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP3_TAG, fa) || response == null) {
			shownResponse = null;
			hideBottomMenu();
		}
		else {
			// The comparison ignores case. Any status other than success or pending keeps the
			// image and text set in the layout.
			if(response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)) {
				imageViewCheck.setImageResource(R.drawable.check);
				textViewCheck.setText(getResources().getString(R.string.transfers_success));
			}
			else if(response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)) {		
				imageViewCheck.setImageResource(R.drawable.pending_symbol);
				textViewCheck.setText(getResources().getString(R.string.transfers_pending));
				// The proof action is hidden here by a case-insensitive match. formatBottomMenu
				// also hides it, but only on an exact match.
				LinearLayout layoutGenerateProof = (LinearLayout) ll.findViewById(R.id.generateProofLayout);
				layoutGenerateProof.setVisibility(View.GONE);
			}
			Log.d(TAG, request.toString());
			Log.d(TAG, response.toString());
			
			// Reached only with a non-null response, which the bottom-menu click handlers
			// dereference later.
			formatBottomMenu(request, response);
		}

		// Both calls run on every path. formatConfirmationFields always reads request, so request
		// must be non-null even when no response came.
		formatTopMenu();
		formatConfirmationFields(request, shownResponse);

		Button buttonConfirm = (Button) ll.findViewById(R.id.buttonConfirm);
		buttonConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirm button leaves this screen through privateActivity, using the
				// application context rather than the fragment's activity.
				ActivitiesWorkFlow.privateActivity(fa.getApplicationContext());
			}
		});
	
		return ll;
	}

	/**
	 * Both actions use the same inner ids, bottomMenuImage and bottomMenuText. Each lookup is
	 * therefore done on its own container, so the right child is found.
	 */
	private void formatBottomMenu(final RequestMobilePhoneTransfer request, final ResponseMobilePhoneTransferExecution response) {
		LinearLayout seeHistoricLayout = (LinearLayout) ll.findViewById(R.id.seeHistoricLayout);
		ImageView bottomMenuImageHistoric = (ImageView) seeHistoricLayout.findViewById(R.id.bottomMenuImage);
		bottomMenuImageHistoric.setImageResource(R.drawable.ic_details);
		TextView bottomMenuTextHistoric = (TextView) seeHistoricLayout.findViewById(R.id.bottomMenuText);
		bottomMenuTextHistoric.setText(getResources().getString(R.string.operation_historic_details_title));
		seeHistoricLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d(TAG, "bottomMenuTextHistoric clicked");
				// The operation date and log id come from the execution response captured when the
				// handler was created.
				getOperationDetail(response.getOperDate(), response.getLogId());
			}
		});

		LinearLayout generateProofLayout = (LinearLayout) ll.findViewById(R.id.generateProofLayout);
		if(response.getStatus().equals(ActivitiesWorkFlow.STATUS_PENDING)) {
			generateProofLayout.setVisibility(View.GONE);
		}
		ImageView bottomMenuImageProof = (ImageView) generateProofLayout.findViewById(R.id.bottomMenuImage);
		bottomMenuImageProof.setImageResource(R.drawable.ic_pdf);
		TextView bottomMenuTextProof = (TextView) generateProofLayout.findViewById(R.id.bottomMenuText);
		bottomMenuTextProof.setText(getResources().getString(R.string.transfers_generate_proof));
		generateProofLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.d(TAG, "bottomMenuTextProof clicked");
				// The proof parameters are ordered log id first, then date, which is the reverse
				// of the argument order of getOperationDetail.
				getOperationProof(new String[]{response.getLogId(), response.getOperDate()});
			}
		});
	}

    /**
     * Posts a RequestOperationDetail built from the date and log id to the operation-detail path.
     * The result arrives on OperationDetailRequestListener.
     */
    private void getOperationDetail(final String currentDate, final String logId) {

		this.logId = logId;
        Class<ResponseOperationDetail> retClass = ResponseOperationDetail.class;
        RequestOperationDetail request = new RequestOperationDetail(currentDate, logId);
        BasePostSpiceRequest<ResponseOperationDetail> bpsr = new BasePostSpiceRequest<>(
                retClass, request, fa.getSupportFragmentManager(),
				"json/priv/cust/opdet");
		spiceManager.execute(bpsr, new OperationDetailRequestListener());
    }

	/**
	 * A non-null result with a null type counts as success and opens the detail dialog with the
	 * stored logId. A null result, or a result with any type, goes to the error handler, and a
	 * null result is passed as null.
	 */
	public void onRequestOperationDetailComplete(ResponseOperationDetail result) {
		if (result != null && result.getType()  == null) {
			OperationDetailsFragmentTablet fragment = new OperationDetailsFragmentTablet(result, logId);
			fragment.show(this.getParentFragmentManager(), null);
		}
		else {
			ErrorHandler.handlePrivateError(result, fa);
		}
	}

	/**
	 * Failures go to the error handler with a null result and the exception, and progress goes to
	 * the loading handler. The listener is recreated in onCreate to reattach to a request still
	 * pending.
	 */
	private final class OperationDetailRequestListener implements
			RequestProgressListener, RequestListener<ResponseOperationDetail> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ErrorHandler.handlePrivateError(null, TransfersMobilePhoneDoneFragmentTablet.this, spiceException);
		}

		@Override
		public void onRequestProgressUpdate(
				RequestProgress requestProgress) {
			LoadingFragmentHandler.handleProgress(requestProgress,
					TransfersMobilePhoneDoneFragmentTablet.this);
		}

		@Override
		public void onRequestSuccess(ResponseOperationDetail result) {
			onRequestOperationDetailComplete(result);
		}
	}

	/**
	 * Builds a PDF request for the proof path with the given parameters and clears its retry
	 * policy before executing it.
	 */
	private void getOperationProof(String[] params) {
		GetPdfSpiceRequest<ResponseOperationProof> bpsr = new GetPdfSpiceRequest<>(ResponseOperationProof.class, fa.getSupportFragmentManager(), params, "priv/operproof?", getContext());
		bpsr.setRetryPolicy(null);
		spiceManager.execute(bpsr, new OperationProofSpiceRequestListener());
	}

	/**
	 * Uses the same success test as the detail result. On success the returned file is opened with
	 * PdfReader using the fragment's context.
	 */
	public void onRequestOperationProofComplete(ResponseOperationProof result) {
		if (result != null && result.getType() == null) {
			PdfReader.openPdf(result.getFile(), getContext());
		}
		else {
			ErrorHandler.handlePrivateError(result, fa);
		}
	}

	/**
	 * Mirrors OperationDetailRequestListener for proof results.
	 */
	private final class OperationProofSpiceRequestListener implements
			RequestProgressListener, RequestListener<ResponseOperationProof> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ErrorHandler.handlePrivateError(null, TransfersMobilePhoneDoneFragmentTablet.this, spiceException);
		}

		@Override
		public void onRequestProgressUpdate(
				RequestProgress requestProgress) {
			LoadingFragmentHandler.handleProgress(requestProgress,
					TransfersMobilePhoneDoneFragmentTablet.this);
		}

		@Override
		public void onRequestSuccess(ResponseOperationProof result) {
			onRequestOperationProofComplete(result);
		}
	}
	
	/**
	 * Must run after ll is inflated, because it looks up both action containers in ll.
	 */
	private void hideBottomMenu() {
		LinearLayout seeHistoricLayout = (LinearLayout) ll.findViewById(R.id.seeHistoricLayout);
		LinearLayout generateProofLayout = (LinearLayout) ll.findViewById(R.id.generateProofLayout);
		seeHistoricLayout.setVisibility(View.GONE);
		generateProofLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Marks the third step as current: the first two indicators lose their background and turn
	 * dark grey, and the third gets the rounded shape and white text.
	 */
	private void formatTopMenu() {
		TextView firstIndicator = (TextView) ll.findViewById(R.id.firstIndicator);
		firstIndicator.setBackgroundDrawable(null);
		firstIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));
		TextView secondIndicator = (TextView) ll.findViewById(R.id.secondIndicator);
		secondIndicator.setBackgroundDrawable(null);
		secondIndicator.setTextColor(getResources().getColor(R.color.text_grey_dark));
		TextView thirdIndicator = (TextView) ll.findViewById(R.id.thirdIndicator);
		thirdIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
		thirdIndicator.setTextColor(getResources().getColor(R.color.white));
	}
	private void formatConfirmationFields(RequestMobilePhoneTransfer request, ResponseMobilePhoneTransferExecution response) {
		TextView textViewMobileNumberValue = (TextView) ll
				.findViewById(R.id.textViewMobileNumberValue);
		textViewMobileNumberValue.setText(request.getMobileNumber());
		
		TextView textViewTransferValueValue = (TextView) ll
				.findViewById(R.id.textViewTransferValueValue);
		// The amount is converted to a BigDecimal before FormatterClass formats it for display.
		textViewTransferValueValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(request.getAmount())));

		TextView textViewTransferValueCurrency = (TextView) ll.findViewById(R.id.textViewTransferValueCurrency);
		textViewTransferValueCurrency.setText(request.getCur());
		
		TextView textViewTypeMobileTransferValue = (TextView) ll
				.findViewById(R.id.textViewTypeMobileTransferValue);
		textViewTypeMobileTransferValue.setText(request.getType());
		
		TextView textViewDebitAccountValue = (TextView) ll
				.findViewById(R.id.textViewDebitAccountValue);
		textViewDebitAccountValue.setText(request.getDebAcc());
		
		TextView textViewOperationIdValue = (TextView) ll
				.findViewById(R.id.textViewOperationIdValue);
		
		// A response with an operation id fills that row. A response without one hides the row's
		// layout. With no response, the row keeps its layout defaults.
		if(response != null){
			if(response.getOprId() != null){
				textViewOperationIdValue.setText(response.getOprId());
			} else {
				LinearLayout lay = (LinearLayout) ll.findViewById(R.id.linearLayoutForResponse);
				lay.setVisibility(View.GONE);
			}
		}
		
		// The beneficiary rows are shown only when a name is present. An empty string still makes
		// them visible, with empty text.
		if(beneficiaryName != null){
			TextView textViewBeneficiaryNameValue = (TextView) ll
					.findViewById(R.id.textViewBeneficiaryNameValue);
			TextView textViewBeneficiaryNameLabel = (TextView) ll
					.findViewById(R.id.textViewBeneficiaryNameLabel);

			textViewBeneficiaryNameValue.setVisibility(View.VISIBLE);
			textViewBeneficiaryNameLabel.setVisibility(View.VISIBLE);
			textViewBeneficiaryNameValue.setText(beneficiaryName);
		}
	}

	@Override
	public void onDestroy() {

		// shouldStop is called only on a started manager, and before super.onDestroy.
		if (spiceManager.isStarted()) {
        	spiceManager.shouldStop();        
        }
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Values are reloaded from the arguments set in the three-argument constructor, so
		// recreated and new fragments read them the same way.
		request = (RequestMobilePhoneTransfer) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
		response = (ResponseMobilePhoneTransferExecution) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);
		beneficiaryName = getArguments().getString(ActivitiesWorkFlow.BENEFICIARY_NAME_TAG);

        // The manager is started before listeners are reattached. addListenerIfPending with a null
        // cache key links fresh listeners to any pending proof or detail request, so a result that
        // arrives after recreation reaches this instance.
        spiceManager.start(this.getActivity());
		spiceManager.addListenerIfPending(ResponseOperationProof.class, null, new OperationProofSpiceRequestListener());
		spiceManager.addListenerIfPending(ResponseOperationDetail.class, null, new OperationDetailRequestListener());
    }

}
