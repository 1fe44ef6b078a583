/*
 * Shows the last step of an external (interbank) transfer on a tablet and lets the user look up
 * that operation's details or download its PDF proof. The constructor stores the transfer request
 * and execution response in the fragment arguments, and onCreate reads them back and starts the
 * RoboSpice manager. onCreateView then fills the layout from the request and, when a result is
 * available, from the response. The bottom menu actions send requests through the same
 * spiceManager, and their listeners pass results to the two public complete handlers. onDestroy
 * stops the manager.
 */
package mz.co.bci.banking.Private.Transfers;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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
import java.util.Objects;

import mz.co.bci.R;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.RequestObjects.RequestExternalTransfer;
import mz.co.bci.jsonparser.RequestObjects.RequestOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseExternalTransferExecution;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationProof;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;

import org.apache.commons.lang3.StringUtils;

public class TransfersExternalDoneFragmentTablet extends Fragment {

	/**
	 * Debug log tag used by every Log.d call in this class.
	 */
	protected final String TAG = "TransIntrBankDFrag";
	/**
	 * Set in onCreateView by casting the host activity, so the host must be a Private2Activity or
	 * the cast throws ClassCastException; the click handlers and error handling use it later.
	 */
	private Private2Activity activity;
	private LinearLayout rootLayout;
	/**
	 * May be set to null in onCreateView when the result is dropped; after that,
	 * formatConfirmationFields hides the response section.
	 */
	ResponseExternalTransferExecution response;
	RequestExternalTransfer request;
	/**
	 * Written by getOperationDetail and read back in onRequestOperationDetailComplete, so the
	 * details dialog gets the logId of the most recent detail request.
	 */
	private String logId;
	/**
	 * Shared by both spice requests; it is started in onCreate and stopped in onDestroy, and no
	 * request can run outside that window.
	 */
	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

	/**
	 * Needed so the system can recreate the fragment; the transfer data then comes only from the
	 * arguments that onCreate reads.
	 */
	public TransfersExternalDoneFragmentTablet() {
	}

	/**
	 * The request and response come from the caller. The view is built from these fields, which
	 * onCreate reads back from the arguments.
	 */
	public TransfersExternalDoneFragmentTablet(
			RequestExternalTransfer requestBean,
			ResponseExternalTransferExecution responseBean) {
		super();
		this.request = requestBean;
		this.response = responseBean;
		// Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
		Bundle arguments = new Bundle();
		arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, requestBean);
		arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, responseBean);
		setArguments(arguments);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG,"TransfersInterBankDoneFragment onCreate");
		activity = (Private2Activity) super.getActivity();

		// Remove views in case they already exist (i.e. in case of screen rotation)
		if(rootLayout!=null) {
			ViewGroup parent = (ViewGroup) rootLayout.getParent();
			if(parent != null) parent.removeView(rootLayout);
		}

		// Unselect the transfer button in the menu shown beside this fragment
        Fragment fragment = ActivitiesWorkFlow.shownFragment(activity);
        if(fragment != null && fragment instanceof TransfersMenuFragmentTablet ){
            ((TransfersMenuFragmentTablet)fragment).releaseSelectedTransferButton();
        }

		// Inflated with attachToRoot false because the fragment framework attaches the returned
		// view itself.
		rootLayout = (LinearLayout) inflater.inflate(R.layout.transfers_external_done_fragment_layout, container, false);
		ImageView icon = (ImageView) rootLayout.findViewById(R.id.imageViewCheck);
		TextView doneMessage = (TextView) rootLayout.findViewById(R.id.textViewCheck);
		LinearLayout layoutGenerateProof = (LinearLayout) rootLayout.findViewById(R.id.generateProofLayout);
		// Hidden at first; formatBottomMenu shows it again only for a non-pending status, and
		// hideBottomMenu leaves it hidden.
		layoutGenerateProof.setVisibility(View.GONE);

		// When pending messages are shown for step 3, or no response came (unknown result), the
		// result is dropped. Clearing response here, before formatConfirmationFields, is what hides
		// the order and operation number section. The bottom menu is never wired in that case, so
		// its listeners never read the nulled response.
		if(!ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP3_TAG,activity) && response != null) {
            // Matched without regard to case. A status that is neither success nor pending keeps
            // the layout's default icon and text, but the bottom menu is still built.
            if (response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)) {
                icon.setImageResource(R.drawable.check);
                doneMessage.setText(getResources().getString(R.string.transfers_in_validation));
            } else if (response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)) {
                icon.setImageResource(R.drawable.pending_symbol);
                doneMessage.setText(getResources().getString(R.string.transfers_pending));
            }
            formatBottomMenu(response,request);
        } else {
		    response = null;
		    hideBottomMenu();
        }

		formatTopMenu();
		// Must run after the branch above, since that branch may null the response; the request
		// has to be non-null because its getters are called without checks.
		formatConfirmationFields(request, response);

		Button proceedButton = (Button) rootLayout.findViewById(R.id.buttonConfirm);
		// Finishing goes to the private area using the application context instead of popping the
		// fragment stack.
		proceedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                ActivitiesWorkFlow.privateActivity(activity.getApplicationContext());
			}
		});

		rootLayout.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed (true) and sends the user to the private area, so it cannot
                // step back into the confirmation screen; other keys fall through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ActivitiesWorkFlow.privateActivity(activity.getApplicationContext());
                    return true;
                }
                return false;
			}
		});

		return rootLayout;
	}


	@Override
    public void onResume() {
        Log.d(TAG,"TransfersInterBankDoneFragment onResume");
        super.onResume();
        // Set in onResume so the title comes back whenever the fragment returns to the foreground.
        ActionBarTitle.setActionBarTitle(activity,
                getResources().getString(R.string.transfers_common_title),
                getResources().getString(R.string.transfers_interbank));
    }


	/**
	 * Of the three step indicators, only the third gets the rounded background, which marks this
	 * screen as the final step.
	 */
	private void formatTopMenu() {
		TextView firstIndicator = (TextView) rootLayout.findViewById(R.id.firstIndicator);
		firstIndicator.setBackgroundDrawable(null);
		TextView secondIndicator = (TextView) rootLayout.findViewById(R.id.secondIndicator);
		secondIndicator.setBackgroundDrawable(null);
		TextView thirdIndicator = (TextView) rootLayout.findViewById(R.id.thirdIndicator);
		thirdIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
	}

	/**
	 * Every field except the order and operation numbers comes from the request; a null response
	 * hides the whole section that holds those two numbers.
	 */
	private void formatConfirmationFields(RequestExternalTransfer request, ResponseExternalTransferExecution response) {

		TextView trfNum = (TextView) rootLayout.findViewById(R.id.textViewTeiOrderNumberValue);
		// This local holds a TextView and hides the logId field only inside this method; the field
		// is left unchanged.
		TextView logId = (TextView) rootLayout.findViewById(R.id.textViewOperationNumberValue);
		if (response!=null) {
			trfNum.setText(response.getTrfNum());
			logId.setText(response.getLogId());
		} else {
			LinearLayout forResponse = (LinearLayout) rootLayout.findViewById(R.id.linearLayoutForResponse);
			forResponse.setVisibility(View.GONE);
		}

		TextView debitAccount = (TextView) rootLayout.findViewById(R.id.textViewDebitAccountValue);
		debitAccount.setText(FormatterClass.formatNumberToGroupBy3(request.getDebAcc()));

		TextView destinationNib = (TextView) rootLayout.findViewById(R.id.textViewDestinationNibValue);
		destinationNib.setText(FormatterClass.formatNumberToNib(request.getNib()));	

		TextView transferValue = (TextView) rootLayout.findViewById(R.id.textViewTransferValueValue);
		// The amount is turned into a BigDecimal before display formatting, so the text shown
		// follows FormatterClass's display rules, not the raw request value.
		transferValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(request.getAmount())));
		TextView transferCurrency = (TextView) rootLayout.findViewById(R.id.textViewTransferValueCurrency);
		transferCurrency.setText(request.getCur());

		TextView beneficiaryName = (TextView) rootLayout.findViewById(R.id.textViewBeneficiaryNameValue);
		beneficiaryName.setText(request.getBenefName());	

		TextView beneficiaryDescription = (TextView) rootLayout.findViewById(R.id.textViewBeneficiaryDescriptionValue);
		beneficiaryDescription.setText(request.getDescBenef());	

		TextView payerDescription = (TextView) rootLayout.findViewById(R.id.textViewPayerDescriptionValue);
		payerDescription.setText(request.getDescOrderer());	

        String trfDate;
		// With no transfer date in the request, today's date is shown in its place.
		if (request.getTrfDate()==null) {
            trfDate = FormatterClass.getCurrentDateFormattedToDisplay();
        } else {
            trfDate = FormatterClass.formatDateToDisplay(request.getTrfDate());
        }

        TextView transferDate = (TextView) rootLayout.findViewById(R.id.textViewTransferDateValue);
		transferDate.setText(trfDate);

		TextView notificationMail = (TextView) rootLayout.findViewById(R.id.textViewNotificationEmailValue);
		notificationMail.setText(request.geteMail());
	}
	
	/**
	 * Hides both actions, the historic details and the proof; the justification block is left as
	 * the layout defines it.
	 */
	private void hideBottomMenu() {
		LinearLayout seeHistoricLayout = (LinearLayout) rootLayout.findViewById(R.id.seeHistoricLayout);
		LinearLayout generateProofLayout = (LinearLayout) rootLayout.findViewById(R.id.generateProofLayout);
		seeHistoricLayout.setVisibility(View.GONE);
		generateProofLayout.setVisibility(View.GONE);
	}
	
	private void formatBottomMenu(final ResponseExternalTransferExecution response, RequestExternalTransfer request) {

		LinearLayout seeFullStatementLayout = (LinearLayout) rootLayout.findViewById(R.id.seeHistoricLayout);
		// Both menu entries use the same child ids (bottomMenuImage, bottomMenuText), so each
		// lookup is made inside its own layout to reach the right entry.
		ImageView  seeFullStatementImage = (ImageView) seeFullStatementLayout.findViewById(R.id.bottomMenuImage);
		seeFullStatementImage.setImageResource(R.drawable.ic_details);
		TextView bottomMenuTextHistoric = (TextView) seeFullStatementLayout.findViewById(R.id.bottomMenuText);
		bottomMenuTextHistoric.setText(getResources().getString(R.string.operation_historic_details_title));
		seeFullStatementLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG,"bottomMenuTextHistoric clicked");
				// The response is captured as a final parameter, so the click uses the same result
				// that built the menu.
				getOperationDetail(response.getOperDate(),response.getLogId());
			}
		});

		final LinearLayout generateProofLayout = (LinearLayout) rootLayout.findViewById(R.id.generateProofLayout);
		// This is an exact, case-sensitive match, while onCreateView compares statuses without
		// regard to case; only an exact pending status hides the proof action here.
		if(Objects.equals(response.getStatus(), ActivitiesWorkFlow.STATUS_PENDING)){
			generateProofLayout.setVisibility(View.GONE);
		} else {
			generateProofLayout.setVisibility(View.VISIBLE);
		}
		ImageView  generateProofImage = (ImageView) generateProofLayout.findViewById(R.id.bottomMenuImage);
		generateProofImage.setImageResource(R.drawable.ic_pdf);
		TextView bottomMenuTextProof = (TextView) generateProofLayout.findViewById(R.id.bottomMenuText);
		bottomMenuTextProof.setText(getResources().getString(R.string.transfers_generate_proof));
		generateProofLayout.setOnClickListener(view -> {
            Log.d(TAG,"bottomMenuTextProof clicked");
            // Parameters go in positional order, logId first and then operDate, which is the
            // reverse of the order used for the detail request.
            getOperationProof(new String[]{response.getLogId(),response.getOperDate()});
        });
		LinearLayout justificationLayout = (LinearLayout)rootLayout.findViewById(R.id.justificationLayout);
		// The justification block is shown only when the justification has non-whitespace text; an
		// empty or null value hides it.
		if ((request.getJustification()!=null) && (StringUtils.isNotBlank(request.getJustification()))) {
			justificationLayout.setVisibility(View.VISIBLE);
			TextView justificationDescritpionValue = (TextView) rootLayout.findViewById(R.id.justificationDescriptionValue);
			justificationDescritpionValue.setText(request.getJustification());
		} else {
			justificationLayout.setVisibility(View.GONE);
		}		
	}


	// ********* SPICE REQUESTS **********

	private final class OperationProofSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseOperationProof> {
		@Override
		public void onRequestFailure(SpiceException e) {
			// A transport failure has no response object, so null is passed along with the
			// fragment and the exception.
			ErrorHandler.handlePrivateError(null, TransfersExternalDoneFragmentTablet.this, e);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			// Progress updates go to LoadingFragmentHandler, which is given this fragment.
			LoadingFragmentHandler.handleProgress(progress, TransfersExternalDoneFragmentTablet.this);
		}

		@Override
		public void onRequestSuccess(ResponseOperationProof result) {
			onRequestOperationProofComplete(result);
		}
	}

	private void getOperationProof(String[] params) {
		// The PDF proof is fetched from the operproof endpoint with the given parameters, using
		// the activity's fragment manager.
		GetPdfSpiceRequest req = new GetPdfSpiceRequest<>(ResponseOperationProof.class, activity.getSupportFragmentManager(), params, "priv/operproof?" ,getContext());
		// A null retry policy means a failed proof download is not retried.
		req.setRetryPolicy(null);

		spiceManager.execute(req, new OperationProofSpiceRequestListener());
	}

	public void onRequestOperationProofComplete(ResponseOperationProof response) {
		// Success needs a non-null response whose type is null; a set type marks a server-side
		// error, and ErrorHandler handles that case and the null-response case alike.
		if (response != null && response.getType()==null) {
			PdfReader.openPdf(response.getFile(), getContext());
			return;
		}
		ErrorHandler.handlePrivateError(response,activity);
	}

	/**
	 * Works the same way as the proof listener, but for the operation detail request.
	 */
	private final class OperationDetailRequestListener implements RequestProgressListener, RequestListener<ResponseOperationDetail> {
		@Override
		public void onRequestFailure(SpiceException e) {
			ErrorHandler.handlePrivateError(null, TransfersExternalDoneFragmentTablet.this, e);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, TransfersExternalDoneFragmentTablet.this);
		}

		@Override
		public void onRequestSuccess(ResponseOperationDetail result) {
			onRequestOperationDetailComplete(result);
		}
	}

	private void getOperationDetail(String operdate, String logId) {
		// Saved before the request starts because the success callback receives only the response,
		// not the logId.
		this.logId = logId;
		RequestOperationDetail request = new RequestOperationDetail(operdate,logId);

		BasePostSpiceRequest cacheRequest;
		// Posts the operation date and logId as a RequestOperationDetail to the opdet endpoint.
		cacheRequest = new BasePostSpiceRequest<>(ResponseOperationDetail.class, request, activity.getSupportFragmentManager(), "json/priv/cust/opdet");
		spiceManager.execute(cacheRequest, new OperationDetailRequestListener());
	}

	public void onRequestOperationDetailComplete(ResponseOperationDetail response) {
		if (response != null && response.getType()==null) {
			// The dialog receives the detail response and the stored logId, and it is shown
			// through the parent fragment manager.
			OperationDetailsFragmentTablet operationDetailsFragmentTablet = new OperationDetailsFragmentTablet(response, logId);
			operationDetailsFragmentTablet.show(getParentFragmentManager(),null);
		} else {
			ErrorHandler.handlePrivateError(response,activity);
		}
	}


	@Override
	public void onCreate(Bundle inState) {
		super.onCreate(inState);
		// getArguments must be non-null here, so an instance made with the no-argument constructor
		// needs these two arguments set before it is added.
		request = (RequestExternalTransfer) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
		response = (ResponseExternalTransferExecution) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);
		// Started before any request can be executed, since the menu clicks that send requests
		// exist only after onCreateView.
		spiceManager.start(getActivity());
		// Attaches fresh listeners to any proof or detail request still pending, so a recreated
		// fragment still gets results from a request it started earlier.
		spiceManager.addListenerIfPending(ResponseOperationProof.class, null,new OperationProofSpiceRequestListener());
		spiceManager.addListenerIfPending(ResponseOperationDetail.class, null,new OperationDetailRequestListener());
	}

	@Override
	public void onDestroy() {
		// shouldStop is called only when the manager is running, so destroying the fragment before
		// onCreate finished does not stop a manager that never started.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onDestroy();
	}
	
}
