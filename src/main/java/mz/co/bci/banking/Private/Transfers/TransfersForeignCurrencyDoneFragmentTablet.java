/*
 * Shows the final step of a foreign currency transfer on a tablet: a result icon and message, the
 * transfer's accounts, amounts, taxes and currencies, and bottom-menu items that open the
 * operation's details or a proof PDF. The fragment is built from the transfer request and either
 * an execution response or a simulation response; when no execution response is used, a pending
 * execution response is assembled from the simulation. onCreate restores these from the arguments
 * bundle and starts the SpiceManager, onCreateView fills the layout, and the bottom-menu clicks
 * send detail or proof requests whose listeners call back into this fragment. The confirm button,
 * the back key and the home item all return to the private area through
 * ActivitiesWorkFlow.privateActivity.
 */
package mz.co.bci.banking.Private.Transfers;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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

import java.io.Serializable;
import java.math.BigDecimal;

import mz.co.bci.R;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.RequestObjects.RequestForeignCurrencyTransfer;
import mz.co.bci.jsonparser.RequestObjects.RequestOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseForeignCurrencyTransferExecution;
import mz.co.bci.jsonparser.Responseobjs.ResponseForeignCurrencyTransferSimulation;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationProof;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;

public class TransfersForeignCurrencyDoneFragmentTablet extends Fragment {
	
	protected final String TAG = "TransForCurDoneFrag";
	/**
	 * Host activity, cast and stored in onCreateView; the click handlers and error callbacks use
	 * it, so it is null until the view has been created.
	 */
	private Private2Activity fa;
	/**
	 * Root view of the layout; every findViewById in the format methods is scoped to it, so they
	 * must run after it is inflated.
	 */
	private LinearLayout ll;
	private RequestForeignCurrencyTransfer request;
	/**
	 * Execution result; onCreateView replaces it with a pending response assembled from the
	 * simulation when it takes its fallback path.
	 */
	private ResponseForeignCurrencyTransferExecution response;
	private ResponseForeignCurrencyTransferSimulation responseTransferSimulation;
	private String creditAccountCurrency;
	/**
	 * Lives from onCreate, where it is started, to onDestroy, where it is stopped; requests can
	 * only be executed in between.
	 */
	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
	/**
	 * Set by getOperationDetail, because the detail callback runs later and needs it to build the
	 * dialog.
	 */
	private String logId;
	
	/**
	 * Leaves every field null; onCreate reads them from the arguments, so arguments must already
	 * be set, as the other two constructors do.
	 */
	public TransfersForeignCurrencyDoneFragmentTablet() {
	}

	public TransfersForeignCurrencyDoneFragmentTablet(RequestForeignCurrencyTransfer request,
			ResponseForeignCurrencyTransferExecution response, String creditAccountCurrency) {
		this.request = request;
		this.response = response;
		this.creditAccountCurrency = creditAccountCurrency ;
		// Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
		Bundle arguments = new Bundle();
		arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, request);
		arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, response);
		arguments.putString(ActivitiesWorkFlow.TRANSFER_FINAL_CURR_TAG, creditAccountCurrency);
		setArguments(arguments);
	}
	
	/**
	 * With only a simulation, response stays null, so onCreateView fills the screen from the
	 * simulation on its pending path.
	 */
	public TransfersForeignCurrencyDoneFragmentTablet(RequestForeignCurrencyTransfer request,
			ResponseForeignCurrencyTransferSimulation responseTransferSimulation, String creditAccountCurrency) {
		this.request = request;
		this.responseTransferSimulation = responseTransferSimulation;
		this.creditAccountCurrency = creditAccountCurrency ;
		// Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
		Bundle arguments = new Bundle();
		arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, request);
		arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, responseTransferSimulation);
		arguments.putString(ActivitiesWorkFlow.TRANSFER_FINAL_CURR_TAG, creditAccountCurrency);
		setArguments(arguments);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "TransfersForeignCurrencyDoneFragment onCreate");
		fa = (Private2Activity) super.getActivity();
		
		// Detaches the root kept from an earlier view creation from its old parent before a new
		// root replaces it.
		if(this.ll != null) {
			ViewGroup parent = (ViewGroup) this.ll.getParent();
			if(parent != null) {
				parent.removeView(this.ll);
			}
		}
		
		// Clears the selected state of the transfer button in the menu fragment, but only when
		// that menu is the fragment the nav host shows.
		Fragment f = ActivitiesWorkFlow.shownFragment(fa);
		
		if (f != null && f instanceof TransfersMenuFragmentTablet) {
			((TransfersMenuFragmentTablet) f).releaseSelectedTransferButton();
		}
		
        this.ll = (LinearLayout) inflater.inflate(R.layout.transfers_foreign_currency_done_fragment_layout, container, false);
							
		ImageView imageViewCheck = (ImageView) ll.findViewById(R.id.imageViewCheck);
		TextView textViewCheck = (TextView) ll.findViewById(R.id.textViewCheck);
		
		// Check for pending messages, and for a response (none came when the result is unknown)
		if(!ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP3_TAG, fa) && response != null) {
			// The status is matched case-insensitively; a status that is neither success nor
			// pending keeps the layout's default icon and text but still gets the bottom menu.
			if(response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)) {
				imageViewCheck.setImageResource(R.drawable.check);
				textViewCheck.setText(getResources().getString(R.string.transfers_success));
				
			} else if(response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)) {
				imageViewCheck.setImageResource(R.drawable.pending_symbol);
				textViewCheck.setText(getResources().getString(R.string.transfers_pending));
				
				LinearLayout linearLayoutPDF = (LinearLayout) ll.findViewById(R.id.generateProofLayout);
				// formatBottomMenu hides this same layout again for a pending status.
				linearLayoutPDF.setVisibility(LinearLayout.GONE);
			}
			
			formatBottomMenu(response);
			
		} else {
			// Without an execution response there is no logId for the detail or proof requests, so
			// both bottom-menu items are hidden.
			hideBottomMenu();
			// The assembled response has status pending and a null logId, so
			// formatConfirmationFields later hides the operation-number row; all amounts and taxes
			// come from the simulation.
			response = new ResponseForeignCurrencyTransferExecution(ActivitiesWorkFlow.STATUS_PENDING, null,
					responseTransferSimulation.getOperDate(), responseTransferSimulation.getReqCred(),
					responseTransferSimulation.getFinalAmount(), responseTransferSimulation.getFinalTax(),
					responseTransferSimulation.getInterAmount(), responseTransferSimulation.getInterTax(),
					responseTransferSimulation.getCostAmount(), responseTransferSimulation.getLiquidAmount());
		}
		
		formatTopMenu();
		// On both paths response is non-null here, either the execution response or the one just
		// assembled.
		formatConfirmationFields(request, response);
		
		Button confirmButton = (Button) ll.findViewById(R.id.buttonConfirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivitiesWorkFlow.privateActivity(fa.getApplicationContext());
			}

		});
	
		// Consumes every back key event, down and up alike, and leaves other keys to default
		// handling.
		ll.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					ActivitiesWorkFlow.privateActivity(fa.getApplicationContext());
					return true;
				}
				return false;
			}
		});
		
		return ll;
	}

	@Override
	public void onResume() {
		Log.d(TAG, "TransfersForeignCurrencyDoneFragment onResume");
		// Set action bar title
		super.onResume();
		// Runs after onCreateView, so fa is already set when the title is applied.
		ActionBarTitle.setActionBarTitle(this.fa, getResources().getString(R.string.transfers_common_title), 
				getResources().getString(R.string.transfers_currency_conversion));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
	   	switch (item.getItemId()) {
	   		case android.R.id.home:
	   			// Even after navigating, the result of super.onOptionsItemSelected is returned
	   			// rather than true.
	   			ActivitiesWorkFlow.privateActivity(fa.getApplicationContext());
	   			break;
		
        	default:
           	 	break;
	   }

	   return super.onOptionsItemSelected(item);
	}
	 
	/**
	 * Marks the third of the three step indicators as current: the first two lose their background
	 * and turn dark grey, the third gets the rounded background and white text.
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
	
	/**
	 * The parameters shadow the fields of the same names. Transfer value and total expenses are
	 * labelled with the request's currency, final and net amounts with creditAccountCurrency;
	 * taxes are shown as received, without number formatting.
	 */
	private void formatConfirmationFields(RequestForeignCurrencyTransfer request, ResponseForeignCurrencyTransferExecution response) {
		
		TextView textViewDebitAccountValue = (TextView) ll.findViewById(R.id.textViewDebitAccountValue);
		textViewDebitAccountValue.setText(FormatterClass.formatNumberToGroupBy3(request.getDebAcc()));
		
		TextView textViewCreditAccountValue = (TextView) ll.findViewById(R.id.textViewCreditAccountValue);
		textViewCreditAccountValue.setText(FormatterClass.formatNumberToGroupBy3(request.getCreAcc()));
		
		TextView textViewTransferValueValue = (TextView) ll.findViewById(R.id.textViewTransferValueValue);
		textViewTransferValueValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(request.getAmount())));
		TextView textViewTransferValueCurrency = (TextView) ll.findViewById(R.id.textViewTransferValueCurrency);
		textViewTransferValueCurrency.setText(request.getCur());
		
		TextView textViewFinalValueValue = (TextView) ll.findViewById(R.id.textViewFinalValueValue);
		textViewFinalValueValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(response.getFinalAmount())));
		TextView textViewFinalValueCurrency = (TextView) ll.findViewById(R.id.textViewFinalValueCurrency);
		textViewFinalValueCurrency.setText(creditAccountCurrency);
		TextView textViewFinalTaxValue = (TextView) ll.findViewById(R.id.textViewFinalTaxValue);
		textViewFinalTaxValue.setText(response.getFinalTax());
		
		TextView textViewInterValueValue = (TextView) ll.findViewById(R.id.textViewInterValueValue);
		textViewInterValueValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(response.getInterAmount())));
		TextView textViewInterTaxValue = (TextView) ll.findViewById(R.id.textViewInterTaxValue);
		textViewInterTaxValue.setText(response.getInterTax());
		
		TextView textViewTotalExpensesValue = (TextView) ll.findViewById(R.id.textViewTotalExpensesValue);
		textViewTotalExpensesValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(response.getCostAmount())));
		TextView textViewTotalExpensesCurrency = (TextView) ll.findViewById(R.id.textViewTotalExpensesCurrency);
		textViewTotalExpensesCurrency.setText(request.getCur());
		
		TextView textViewLiquidValueValue = (TextView) ll.findViewById(R.id.textViewLiquidValueValue);
		textViewLiquidValueValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(response.getLiquidAmount())));
		TextView textViewLiquidValueCurrency = (TextView) ll.findViewById(R.id.textViewLiquidValueCurrency);
		textViewLiquidValueCurrency.setText(creditAccountCurrency);
		
		TextView textViewOperationNumberValue = (TextView) ll.findViewById(R.id.textViewOperationNumberValue);
		// A null logId hides the whole operation-number row; for the response assembled from the
		// simulation this is always the case.
		if(response.getLogId() != null) {
			textViewOperationNumberValue.setText(response.getLogId());
		} else {
			LinearLayout linearLayout = (LinearLayout)ll.findViewById(R.id.linearLayoutForResponse);
			linearLayout.setVisibility(LinearLayout.GONE);
		}
	}
	
	private void hideBottomMenu() {
		LinearLayout seeHistoricLayout = (LinearLayout) ll.findViewById(R.id.seeHistoricLayout);
		LinearLayout pdfLayout = (LinearLayout) ll.findViewById(R.id.generateProofLayout);
		
		seeHistoricLayout.setVisibility(LinearLayout.GONE);
		pdfLayout.setVisibility(LinearLayout.GONE);
	}
	
	/**
	 * Both menu items contain child views with the same ids, so each lookup is scoped to its own
	 * layout. The click handlers capture this parameter, not the field.
	 */
	private void formatBottomMenu(final ResponseForeignCurrencyTransferExecution response) {
		LinearLayout seeHistoricLayout = (LinearLayout) ll.findViewById(R.id.seeHistoricLayout);
		ImageView bottomMenuImageSee = (ImageView) seeHistoricLayout.findViewById(R.id.bottomMenuImage);
		bottomMenuImageSee.setImageResource(R.drawable.ic_details);
		TextView bottomMenuTextSee = (TextView) seeHistoricLayout.findViewById(R.id.bottomMenuText);
		bottomMenuTextSee.setText(getResources().getString(R.string.operation_historic_details_title));
		seeHistoricLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getOperationDetail(response.getOperDate(), response.getLogId());
			}
		});
		
		LinearLayout pdfLayout = (LinearLayout) ll.findViewById(R.id.generateProofLayout);
		
		// The proof item is hidden for a pending status, but its icon, text and click handler are
		// still set below.
		if(ActivitiesWorkFlow.STATUS_PENDING.equalsIgnoreCase(response.getStatus())) {
			pdfLayout.setVisibility(LinearLayout.GONE);
		}
		
		ImageView bottomMenuImageProof = (ImageView) pdfLayout.findViewById(R.id.bottomMenuImage);
		bottomMenuImageProof.setImageResource(R.drawable.ic_pdf);
		TextView bottomMenuTextProof = (TextView) pdfLayout.findViewById(R.id.bottomMenuText);
		bottomMenuTextProof.setText(getResources().getString(R.string.transfers_generate_proof));
		pdfLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "bottomMenuTextProof clicked");
				// The array order is logId then operDate, the reverse of getOperationDetail's
				// arguments.
				getOperationProof(new String[]{response.getLogId(), response.getOperDate()});
			}
		});
	}
	
	private void getOperationProof(String[] json) {
		
		GetPdfSpiceRequest<ResponseOperationProof> req;
		
		req = new GetPdfSpiceRequest<ResponseOperationProof>(ResponseOperationProof.class, fa.getSupportFragmentManager(),
				json, "priv/operproof?", getContext());
        // A null retry policy means a failed proof request is not retried.
        req.setRetryPolicy(null);
		spiceManager.execute(req, new OperationProofSpiceRequestListener());
		
	}
	
	/* Callback from getOperationProof */
	public void onRequestOperationProofComplete(ResponseOperationProof responseOperationProof) {
		// Success means a non-null response whose type is null; a null response or any non-null
		// type is passed to handlePrivateError with the activity.
		if(responseOperationProof != null && responseOperationProof.getType() == null) {
			PdfReader.openPdf(responseOperationProof.getFile(), getContext());
			
		} else {
			ErrorHandler.handlePrivateError(responseOperationProof, fa);
		}
	}
	
	private void getOperationDetail(String operDate, String logId) {
		// A second click before the first reply arrives overwrites this value, and both dialogs
		// then use the later logId.
		this.logId = logId;
		
		String postAction = "json/priv/cust/opdet";
		// These locals shadow the response and request fields; inside this method they are the
		// result class and the detail request.
		Class<ResponseOperationDetail> response = ResponseOperationDetail.class;
		RequestOperationDetail request = new RequestOperationDetail(operDate, logId);
		BasePostSpiceRequest<ResponseOperationDetail> req = new BasePostSpiceRequest<ResponseOperationDetail>(response,
				request, fa.getSupportFragmentManager(), postAction);
        spiceManager.execute(req, new OperationDetailRequestListener());
	}
	
	/* Callback from getOperationDetail */
	public void onRequestOperationDetailComplete(ResponseOperationDetail responseOperationDetail) {
		if(responseOperationDetail != null && responseOperationDetail.getType() == null) {
			// The dialog is shown on the parent fragment manager with no tag.
			OperationDetailsFragmentTablet dialog = new OperationDetailsFragmentTablet(responseOperationDetail, this.logId);
			dialog.show(this.getParentFragmentManager(), null);
		} else {
			ErrorHandler.handlePrivateError(responseOperationDetail, fa);
		}
	}
	
	/**
	 * Forwards failures and progress to the shared error and loading handlers with this fragment,
	 * and passes a successful proof to onRequestOperationProofComplete.
	 */
	private final class OperationProofSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseOperationProof> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Transport failures go to handlePrivateError with a null response, this fragment and
			// the exception, unlike onRequestOperationProofComplete, which passes the activity.
			ErrorHandler.handlePrivateError(null, TransfersForeignCurrencyDoneFragmentTablet.this, spiceException);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, TransfersForeignCurrencyDoneFragmentTablet.this);
		}

		@Override
		public void onRequestSuccess(ResponseOperationProof responseOperationProof) {
			TransfersForeignCurrencyDoneFragmentTablet.this.onRequestOperationProofComplete(responseOperationProof);
		}
		
	}
	
	/**
	 * Same routing as the proof listener, ending in onRequestOperationDetailComplete on success.
	 */
	private final class OperationDetailRequestListener implements RequestProgressListener, RequestListener<ResponseOperationDetail> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ErrorHandler.handlePrivateError(null, TransfersForeignCurrencyDoneFragmentTablet.this, spiceException);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, TransfersForeignCurrencyDoneFragmentTablet.this);
		}

		@Override
		public void onRequestSuccess(ResponseOperationDetail responseOperationDetail) {
			TransfersForeignCurrencyDoneFragmentTablet.this.onRequestOperationDetailComplete(responseOperationDetail);
		}
		
	}
	
	@Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView and overwrites the fields the constructor set with the
        // argument values, which are the only source after the system recreates the fragment.
        request = (RequestForeignCurrencyTransfer) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG);
        // Either constructor keeps its response under the same key, as the phone screen's extra does.
        Serializable confirmation = getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);
        // A null under the key fails instanceof, so response is set to null and onCreateView takes
        // its fallback path.
        if(confirmation instanceof ResponseForeignCurrencyTransferSimulation) {
            responseTransferSimulation = (ResponseForeignCurrencyTransferSimulation) confirmation;
        } else {
            response = (ResponseForeignCurrencyTransferExecution) confirmation;
        }
        creditAccountCurrency = getArguments().getString(ActivitiesWorkFlow.TRANSFER_FINAL_CURR_TAG);
        spiceManager.start( getActivity() );
        // Attaches new listeners to any pending proof or detail request, so a result still in
        // flight is delivered to this fragment.
        spiceManager.addListenerIfPending(ResponseOperationProof.class, null,
				new OperationProofSpiceRequestListener());
        spiceManager.addListenerIfPending(ResponseOperationDetail.class, null,
				new OperationDetailRequestListener());
    }
    
    @Override
    public void onDestroy () {
        // Only a started manager is asked to stop, and this happens before super.onDestroy.
        if ( spiceManager.isStarted() ) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

}
