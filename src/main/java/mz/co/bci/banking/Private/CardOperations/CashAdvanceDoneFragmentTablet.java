/*
 * Shows the last step of a card cash advance on a tablet. It reads the card account, the amount,
 * the associated account and the server response back from the fragment arguments, then fills a
 * confirmation screen with a success or pending mark and the operation's cost and number. When
 * ErrorHandler shows pending messages for the step-three tag, the response is dropped, the history
 * and proof buttons are hidden and the cost and number rows are removed. The history button posts
 * an operation-detail request and shows the result in a dialog, and the proof button requests a
 * PDF and opens it. Both requests go through one SpiceManager, which is started in onCreate and
 * stopped in onDestroy.
 */
package mz.co.bci.banking.Private.CardOperations;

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
import mz.co.bci.banking.Private.Transfers.OperationDetailsFragmentTablet;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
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

public class CashAdvanceDoneFragmentTablet extends Fragment {

	protected String tag="CashAdvanceDoneFragment";

	private View fragmentView;
	/**
	 * Set by getOperationDetail just before the detail request goes out and read when the result
	 * arrives, so it is null until the history button has been pressed.
	 */
	private String logId;
	private String cardAccountName;
	private String cardAccountNumber;
	private String amount;
	private String assocAccCard;
	/**
	 * Becomes null in onCreateView when pending messages are shown, and formatConfirmationFields
	 * reads null as cost and operation number being unknown.
	 */
	private ResponseCashAdvance response;
	private String cardAccountCurrency;

	/**
	 * Built with the fragment but usable only after start() in onCreate; both click handlers
	 * execute requests on it.
	 */
	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

	/**
	 * The framework uses this constructor when it recreates the fragment, and onCreate then reads
	 * every value from getArguments(), so arguments must already be set before onCreate runs.
	 */
	public CashAdvanceDoneFragmentTablet() {
	}

	/**
	 * These values are kept in fields and in the arguments, and feed every field on the confirmation screen.
	 */
	public CashAdvanceDoneFragmentTablet(String cardAccountName, String cardAccountNumber, String cardAccountCurrency, String amount, String assocAccCard, ResponseCashAdvance response){
		super();

		this.cardAccountName=cardAccountName;
		this.cardAccountNumber=cardAccountNumber;
		this.cardAccountCurrency=cardAccountCurrency;
		this.amount=amount;
		this.assocAccCard=assocAccCard;
		this.response=response;
		// Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
		Bundle arguments = new Bundle();
		arguments.putString(ActivitiesWorkFlow.CARD_ACCOUNT_NAME_TAG, cardAccountName);
		arguments.putString(ActivitiesWorkFlow.CARD_ACCOUNT_NUMBER_TAG, cardAccountNumber);
		arguments.putString(ActivitiesWorkFlow.CARD_ACCOUNT_CURRENCY_TAG, cardAccountCurrency);
		// The keys "amount" and "ASSOCI_CARD" are literals that onCreate reads back with the same
		// spelling, so renaming one side alone leaves the field null.
		arguments.putString("amount", amount);
		arguments.putString("ASSOCI_CARD", assocAccCard);
		arguments.putSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, response);
		setArguments(arguments);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// This overwrites the fields set by the constructor with the same values, and after
		// recreation it is their only source.
		cardAccountName = getArguments().getString(ActivitiesWorkFlow.CARD_ACCOUNT_NAME_TAG);
		cardAccountNumber = getArguments().getString(ActivitiesWorkFlow.CARD_ACCOUNT_NUMBER_TAG);
		cardAccountCurrency = getArguments().getString(ActivitiesWorkFlow.CARD_ACCOUNT_CURRENCY_TAG);
		amount = getArguments().getString("amount");
		assocAccCard = getArguments().getString("ASSOCI_CARD");
		response = (ResponseCashAdvance) getArguments().getSerializable(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG);
		Log.d(tag, "CashAdvanceDoneFragment onCreate");

		// Must come before the addListenerIfPending calls and before any execute in the click
		// handlers.
		spiceManager.start(getActivity());

		// Attaches new listeners to a proof or detail request still running from an earlier
		// instance, so its result reaches this one; the null key matches the execute calls below,
		// which pass no cache key.
		spiceManager.addListenerIfPending(ResponseOperationProof.class, null, new OperationProofSpiceRequestListener());
		spiceManager.addListenerIfPending(ResponseOperationDetail.class, null, new OperationDetailRequestListener());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		Log.d(tag, "CardAccountPaymentDoneFragment onCreate");

		// A view kept from an earlier call is detached from its old parent before the field is
		// replaced by a new inflation.
		if (fragmentView != null) {
			ViewGroup parent = (ViewGroup) fragmentView.getParent();
			if (parent != null)
				parent.removeView(fragmentView);
		}
		// The cast requires the layout's root to be a LinearLayout; attachToRoot is false because
		// the fragment manager adds the returned view to the container itself.
		fragmentView = (LinearLayout)inflater.inflate(R.layout.cash_advance_done_fragment_layout, container, false);

		ImageView img=(ImageView)fragmentView.findViewById(R.id.imageViewCheck);
		TextView txt=(TextView)fragmentView.findViewById(R.id.textViewCheck);

		// A true result means messages were shown for step three, so the response is not used and
		// the history and proof actions are taken away.
		if(ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP3_TAG, (Private2Activity) getActivity())){
			/*if there are pending messages*/
			response=null;

			hideBottomMenu();

		}else{

			// In this branch the response and its status must not be null; a status other than
			// success or pending keeps the image and text that the layout defines.
			if(response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)){
				img.setImageResource(R.drawable.check);
				txt.setText(getResources().getString(R.string.transfers_success));
			}else if(response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)){
				img.setImageResource(R.drawable.pending_symbol);
				txt.setText(getResources().getString(R.string.transfers_pending));
			}

			formatBottomMenu(response);
		}

		// Both calls run in either branch, so formatConfirmationFields may receive the null set
		// above.
		formatTopMenu();
		formatConfirmationFields(response);

		Button b=(Button)fragmentView.findViewById(R.id.buttonConfirm);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves the flow for the private area through ActivitiesWorkFlow, using the
				// application context rather than the activity.
				ActivitiesWorkFlow.privateActivity(getActivity().getApplicationContext());
			}
		});

		return fragmentView;
	}

	@Override
	public void onResume() {
		Log.d(tag, "CashAdvanceDoneFragment onResume");
		super.onResume();
	}

	/**
	 * Marks the third of three step indicators as current: the first two lose their background and
	 * turn dark grey, and the third gets the rounded shape and white text.
	 */
	private void formatTopMenu(){
		TextView t1=(TextView)fragmentView.findViewById(R.id.firstIndicator);
		t1.setBackgroundDrawable(null);
		t1.setTextColor(getResources().getColor(R.color.text_grey_dark));

		TextView t2=(TextView)fragmentView.findViewById(R.id.secondIndicator);
		t2.setBackgroundDrawable(null);
		t2.setTextColor(getResources().getColor(R.color.text_grey_dark));

		TextView t3=(TextView)fragmentView.findViewById(R.id.thirdIndicator);
		t3.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));
		t3.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * The parameter hides the response field, so a caller decides whether cost and number are
	 * shown by passing null or not.
	 */
	private void formatConfirmationFields(ResponseCashAdvance response){

		TextView textViewAccountNameValue=(TextView)fragmentView.findViewById(R.id.textViewAccountNameValue);
		textViewAccountNameValue.setText(cardAccountName);

		TextView textViewAccountNumberValue=(TextView)fragmentView.findViewById(R.id.textViewAccountNumberValue);
		String value=FormatterClass.formatNumberToGroupBy3(cardAccountNumber);
		textViewAccountNumberValue.setText(value);

		TextView textViewCardAccountNameValue=(TextView)fragmentView.findViewById(R.id.textViewCardCurrentAccountNameValue);
		String value2= FormatterClass.formatNumberToGroupBy3(assocAccCard);
		textViewCardAccountNameValue.setText(value2);

		TextView textViewAmountValue=(TextView)fragmentView.findViewById(R.id.textViewAmountValue);
		// new BigDecimal throws NumberFormatException on null or non-numeric text, so the amount
		// must be a plain decimal string such as "250.00".
		value=FormatterClass.formatNumberToDisplay(new BigDecimal(amount));
		textViewAmountValue.setText(value);

		TextView textViewAmountCurrency=(TextView)fragmentView.findViewById(R.id.textViewAmountCurrency);
		textViewAmountCurrency.setText(cardAccountCurrency);

		TextView textViewOperationExpensesValue=(TextView)fragmentView.findViewById(R.id.textViewOperationExpensesValue);

		TextView textViewOperationNumberValue=(TextView)fragmentView.findViewById(R.id.textViewOperationNumberValue);
		TextView textViewOperationExpensesCurrency=(TextView)fragmentView.findViewById(R.id.textViewOperationExpensesCurrency);
		// With a response, the cost is parsed and formatted like the amount and the operation
		// number is grouped by three; without one, the labels and values for both are hidden.
		if(response!=null){

			textViewOperationExpensesValue.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(response.getCostAmount())));
			textViewOperationExpensesCurrency.setText(response.getCostCur());

			String transferNumber=FormatterClass.formatNumberToGroupBy3(response.getTrfNum());
			textViewOperationNumberValue.setText(transferNumber);
		}else{

			//hide messages, but expenses information is not known
			fragmentView.findViewById(R.id.textViewOperationExpensesLabel).setVisibility(View.GONE);
			fragmentView.findViewById(R.id.textViewOperationNumberLabel).setVisibility(View.GONE);

			textViewOperationExpensesValue.setVisibility(View.GONE);
			textViewOperationNumberValue.setVisibility(View.GONE);
		}
	}

	/**
	 * Used only when pending messages were shown, since there is then no response to give a log id
	 * or date for history or proof.
	 */
	private void hideBottomMenu(){
		LinearLayout seeHistoricLayout=(LinearLayout)fragmentView.findViewById(R.id.seeHistoricLayout);
		LinearLayout generateProofLayout=(LinearLayout)fragmentView.findViewById(R.id.generateProofLayout);

		seeHistoricLayout.setVisibility(View.GONE);
		generateProofLayout.setVisibility(View.GONE);
	}

	/**
	 * Both bottom layouts contain views with the same bottomMenuImage and bottomMenuText ids, so
	 * each lookup is scoped to its own layout rather than to fragmentView; the click handlers
	 * capture this response.
	 */
	private void formatBottomMenu(final ResponseCashAdvance  response) {

		/*OnClick see historic*/
		final LinearLayout seeHistoricLayout=(LinearLayout)fragmentView.findViewById(R.id.seeHistoricLayout);

		/*image*/
		ImageView bottomMenuImage=(ImageView) seeHistoricLayout.findViewById(R.id.bottomMenuImage);
		bottomMenuImage.setImageResource(R.drawable.ic_details);

		/*text*/
		TextView bottomMenuText=(TextView)seeHistoricLayout.findViewById(R.id.bottomMenuText);
		bottomMenuText.setText(getResources().getString(R.string.transfers_see_historic));

		seeHistoricLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Log.d(tag, "bottomMenuTextHistoric clicked");

				// The date goes first and the log id second, which is the opposite order from the
				// proof array.
				getOperationDetail(response.getOperDate(), response.getLogId());

			}
		});

		/*OnClick generateProof*/

		final LinearLayout generateProofLayout=(LinearLayout)fragmentView.findViewById(R.id.generateProofLayout);

		/*if the operation is pending, it should not have the generate proof button*/
		if(response.getStatus().equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING))generateProofLayout.setVisibility(View.GONE);

		/*image*/
		ImageView bottomMenuImage2=(ImageView) generateProofLayout.findViewById(R.id.bottomMenuImage);
		bottomMenuImage2.setImageResource(R.drawable.ic_pdf);

		/*text*/
		TextView bottomMenuText2=(TextView)generateProofLayout.findViewById(R.id.bottomMenuText);
		bottomMenuText2.setText(getResources().getString(R.string.transfers_generate_proof));

		generateProofLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(tag, "bottomMenuTextProof clicked");

				String logId=response.getLogId();
				String date= response.getOperDate();

				// The order matters: the log id goes first and the operation date second.
				String[] operProof= new String[]{logId,date};

				getOperationProof(operProof);
			}
		});

	}

	/********************************************************PRIVATE WEBSERVICE CALLS*****************************************************************/

	/*call to get operation proof*/
	private void getOperationProof(String[] operProof) {

		// Sends the log id and date array to the "priv/operproof?" path, and a null retry policy
		// reports a failure once instead of retrying.
		GetPdfSpiceRequest req = new GetPdfSpiceRequest<ResponseOperationProof>(ResponseOperationProof.class, getParentFragmentManager(), operProof, "priv/operproof?", getContext());
		req.setRetryPolicy(null);

		spiceManager.execute(req, new OperationProofSpiceRequestListener());

	}

	/**
	 * A result counts as a success only when it is non-null and has no type; anything else,
	 * including null, goes to the error handler with this fragment.
	 */
	public void onRequestOperationProofComplete(ResponseOperationProof result) {
		if(result != null && result.getType() == null){
			byte[] pdf = result.getFile();
			PdfReader.openPdf(pdf, getContext());
		}else{
			ErrorHandler.handlePrivateError(result, this);
		}
	}

	//call to get operation detail
	private void getOperationDetail(String operationDate, String logID) {

		// Stored because the response listener needs it later to open the details dialog.
		this.logId=logID;

		// Posts the date and log id as a RequestOperationDetail to "json/priv/cust/opdet" with the
		// parent fragment manager.
		BasePostSpiceRequest<ResponseOperationDetail> req = new BasePostSpiceRequest<ResponseOperationDetail>(ResponseOperationDetail.class, 
				new RequestOperationDetail(operationDate, logID), 
				getParentFragmentManager(),
				"json/priv/cust/opdet");

		spiceManager.execute(req, new OperationDetailRequestListener());
	}

	/**
	 * The same non-null, no-type test as for the proof decides success, and the details dialog is
	 * given the log id saved before the request.
	 */
	public void onRequestOperationDetailComplete(ResponseOperationDetail result) {
		if(result != null && result.getType() == null){
			new OperationDetailsFragmentTablet(result, logId).show(getParentFragmentManager(), null);
		}else{
			ErrorHandler.handlePrivateError(result, this);
		}
	}

	/********************************************************SPICE REQUEST LISTENERS*****************************************************************/

	private final class OperationProofSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseOperationProof> {

		@Override
		public void onRequestFailure(SpiceException e) {
			// A transport failure has no response object, so null is passed with the exception.
			ErrorHandler.handlePrivateError(null, CashAdvanceDoneFragmentTablet.this, e);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			// Progress events are passed to LoadingFragmentHandler together with this fragment.
			LoadingFragmentHandler.handleProgress(progress, CashAdvanceDoneFragmentTablet.this);
		}

		@Override
		public void onRequestSuccess(ResponseOperationProof proof) {
			onRequestOperationProofComplete(proof);		
		}

	}

	/**
	 * Mirrors the proof listener for detail requests, and onCreate also creates one to reattach to
	 * a pending detail request.
	 */
	private final class OperationDetailRequestListener implements RequestProgressListener, RequestListener<ResponseOperationDetail>{

		@Override
		public void onRequestFailure(SpiceException e) {
			// As with the proof request, null stands for the missing response and the exception is
			// passed along.
			ErrorHandler.handlePrivateError(null, CashAdvanceDoneFragmentTablet.this, e);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, CashAdvanceDoneFragmentTablet.this);
		}

		@Override
		public void onRequestSuccess(ResponseOperationDetail detail) {
			onRequestOperationDetailComplete(detail);	
		}

	}

	@Override
	public void onDestroy() {
		// The check skips stopping only when onCreate did not reach start().
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onDestroy();
	}

}
