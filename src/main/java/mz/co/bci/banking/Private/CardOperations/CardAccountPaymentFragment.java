/*
 * Lets the user pay a card account in three network steps, all sent through one SpiceManager.
 * onCreate starts the manager, re-attaches listeners to requests still pending and asks for the
 * card account list. A successful list fills the spinner, and each selection stores that account's
 * name, number and currency, then requests its last extract detail. When the detail arrives,
 * formatBody shows it and it is kept for later. The confirm button sends a payment simulation with
 * the formatted amount. A successful simulation starts the confirmation activity, carrying the
 * selected account, detail, amount, currency, simulation result and request in its extras.
 */
package mz.co.bci.banking.Private.CardOperations;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.math.BigDecimal;
import java.util.ArrayList;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.CardAccountsListSpinnerAdapter;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.RequestObjects.RequestCardAccountLastExtractDetail;
import mz.co.bci.jsonparser.RequestObjects.RequestCardAccountPayment;
import mz.co.bci.jsonparser.RequestObjects.RequestCardAccountsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseCardAccountLastExtractDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseCardAccountPaymentSimulation;
import mz.co.bci.jsonparser.Responseobjs.ResponseCardAccountsList;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EditTextFormatterListener;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.utils.FormatterClass;

public class CardAccountPaymentFragment extends SessionActivity {
	
	protected final String TAG = getClass().getSimpleName();
	/**
	 * Bound to InMemorySpringAndroidSpiceService; started in onCreate before any request is
	 * executed and stopped in onDestroy, so every request and listener of this screen lives within
	 * that span.
	 */
	private SpiceManager spiceManager = new SpiceManager(
			InMemorySpringAndroidSpiceService.class);
	private EditTextFormatterListener edittextAmountListener;
	private Spinner spinnerCardAccountChooser;
	/**
	 * Set together from the spinner's selected item; all three are forwarded to the confirmation
	 * screen, and accountCurrency is also shown beside every amount in formatBody.
	 */
	private String cardAccountName,cardAccountNumber,accountCurrency;
	/**
	 * Last simulation request built by getCardAccountPaymentSimulation; forwarded to the
	 * confirmation screen alongside the simulation result.
	 */
	private RequestCardAccountPayment request;
	private String simulatedAmount;
	/**
	 * Null from each new selection until that account's detail loads;
	 * getCardAccountPaymentSimulation does nothing while it is null.
	 */
	private ResponseCardAccountLastExtractDetail responseCardAccountLastExtractDetail;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "CardAccountPaymentFragment onCreate");
		// Must run before addListenerIfPending and execute, which both need a started manager.
		spiceManager.start(this);
		// Each call attaches a fresh listener to a still-pending request of that response type
		// (null cache key), so results of requests sent before the activity was recreated still
		// reach this screen.
		spiceManager.addListenerIfPending(ResponseCardAccountsList.class,
				null, new CardAccountsListRequestListener());
		spiceManager.addListenerIfPending(
				ResponseCardAccountLastExtractDetail.class, null,
				new CardAccountLastExtractDetailRequestListener());
		spiceManager.addListenerIfPending(ResponseCardAccountPaymentSimulation.class, null, new CardAccountPaymentSimulationRequestListener());
			
		// The layout is set before the list request is sent, so the views the listeners fill
		// already exist when a response arrives.
		setContentView(R.layout.card_account_payments_fragment_layout);
		getCardAccountsList();	

		// Attaches the formatter to the amount field; getFormattedText on it later yields the
		// amount sent in the simulation request.
		edittextAmountListener = new EditTextFormatterListener(
				(EditText) findViewById(R.id.editTextCardPaymentValue),
				1);
		final EditText text = (EditText) findViewById(R.id.editTextCardPaymentValue);

		edittextAmountListener.startListener();

	}

	
	@Override
	public void onResume(){
		Log.d(TAG, "CardAccountPaymentFragment onResume");

		super.onResume();
		ActionBarTitle.setToolBarTitle(this,getResources().getString(R.string.card_operations_title), getResources().getString(R.string.card_operations_menu_payment));
		showActionBarItens(R.drawable.bci_logo_selector, null, true);
		
		// formatAccountChooser uses this field, so the spinner must be looked up here before the
		// account list is handled.
		spinnerCardAccountChooser = (Spinner) findViewById(R.id.spinnerCardAccountChooser);
		Button button = (Button) findViewById(R.id.buttonConfirm);
		// Re-set on each resume; each press goes through getCardAccountPaymentSimulation, which
		// may send nothing.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getCardAccountPaymentSimulation();
			}
		});
		
		//handle errors
		ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP1_TAG, this);;
	}
	


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The toolbar home item just finishes this activity.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	/**
	 * Handles the account list request; on failure the screen is replaced by the full-screen empty
	 * view before the error is reported.
	 */
	private final class CardAccountsListRequestListener implements
			RequestProgressListener, RequestListener<ResponseCardAccountsList> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			EmptyViewHelper.inflateActivityFullScreenEmptyView(
					CardAccountPaymentFragment.this,
					getResources().getString(R.string.no_credit_cards),
					getResources().getString(R.string.card_operations_title),
					getResources().getString(R.string.card_operations_menu_payment));
			ErrorHandler.handlePrivateError(null,CardAccountPaymentFragment.this,spiceException);
		}

		@Override
		public void onRequestSuccess(ResponseCardAccountsList result) {
			onRequestCardAccountsListComplete(result);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress arg0) {
			// Progress updates drive the shared loading indicator for this activity.
			LoadingFragmentHandler.handleProgress(arg0,
					CardAccountPaymentFragment.this);
		}
	}

	/**
	 * Binds the account list to the spinner; the selection callback indexes the same list by
	 * position, so the adapter and the lookups stay aligned.
	 */
	private void formatAccountChooser(final ResponseCardAccountsList cal) {

		
		spinnerCardAccountChooser.setAdapter(new CardAccountsListSpinnerAdapter(
				this, R.layout.row_spinner_account_chooser, cal.getCardAccLst()));
		spinnerCardAccountChooser
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Example: choosing position 1 stores item 1's name, currency and number,
						// clears the stored detail and asks for item 1's extract detail.
						cardAccountName= cal.getCardAccLst().get(
								arg2).getAccountName();
						accountCurrency = cal.getCardAccLst().get(
								arg2).getAccountCur();
						cardAccountNumber = cal.getCardAccLst().get(
								arg2).getAccNum();
						// Cleared before the new request, so the previous account's detail is not
						// paired with the new account number while the new request is outstanding.
						responseCardAccountLastExtractDetail = null;
						getCardAccountsExtractDetail(cal.getCardAccLst().get(
								arg2).getAccNum());
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

	}
	
	/**
	 * Fills the extract panel: both dates go through formatDateToDisplay, and balance and minimum
	 * payment are turned into BigDecimal from their string forms and then formatted for display.
	 */
	private void formatBody(ResponseCardAccountLastExtractDetail accountDetails){
		//create formated string
		String formatedExtractDate = FormatterClass.formatDateToDisplay(accountDetails.getExtractDate());
		String formatedLimitDate = FormatterClass.formatDateToDisplay(accountDetails.getLimitDate());
		
		String extractBalance=accountDetails.getBalance().toString();
		
		String formatedMinPayment=String.valueOf(accountDetails.getMinPayment());
		formatedMinPayment = FormatterClass
				.formatNumberToDisplay(new BigDecimal(formatedMinPayment));
		
		extractBalance = FormatterClass
				.formatNumberToDisplay(new BigDecimal(extractBalance));
		
		
		//initiate text views
		TextView textviewExtractDate = (TextView) findViewById(R.id.textViewCardExtractDateValue);
		TextView textviewLimitDate=(TextView) findViewById(R.id.textViewCardNextPaymentDateValue);
		TextView textviewAvailableBalance=(TextView) findViewById(R.id.textViewCardExtractBalanceValue);
		TextView textviewAvailableBalanceCurrency=(TextView) findViewById(R.id.textViewCardExtractBalanceCurrency);
		TextView textviewMinPayment=(TextView) findViewById(R.id.textViewCardMinPaymentValue);
		TextView textviewMinPaymentCurrency=(TextView) findViewById(R.id.textViewCardMinPaymentCurrency);
		TextView textviewPaymentCurrency=(TextView) findViewById(R.id.textViewCardPaymentCurrency);
		
		textviewExtractDate.setText(formatedExtractDate);
		textviewLimitDate.setText(formatedLimitDate);
		textviewAvailableBalance.setText(extractBalance);
		// The same selected currency labels the balance, the minimum payment and the payment
		// field.
		textviewAvailableBalanceCurrency.setText(String.valueOf(accountCurrency));
		textviewMinPayment.setText(formatedMinPayment);
		textviewMinPaymentCurrency.setText(String.valueOf(accountCurrency));
		textviewPaymentCurrency.setText(String.valueOf(accountCurrency));
	}
	
	
	
	/**
	 * Only a null formatted amount counts as an error; then one message is shown in a dialog and
	 * false is returned, otherwise true.
	 */
	private boolean validateFields(String formatedAmount){
		ArrayList<String> errorsList=new ArrayList<String>();
		
		//validate amount
		if(formatedAmount==null){
			errorsList.add(getResources().getString(R.string.error_invalid_amount));
		}
		
		// if there are some error field we show
				// on fragmentDialog
				if (!errorsList.isEmpty()) {
					new DynamicErrorDialogFragment(
							getResources().getString(R.string.error),
							errorsList, this).show();
					return false;
				} else {
					return true;
				}
	}
	

	/**
	 * Posts an empty list request to the account list endpoint; the null retry policy means a
	 * failed call is not retried automatically.
	 */
	private void getCardAccountsList() {
		Class<ResponseCardAccountsList> responseClass=ResponseCardAccountsList.class;
			RequestCardAccountsList request = new RequestCardAccountsList();
			
			//execute request
			BasePostSpiceRequest<ResponseCardAccountsList> spiceRequest = new BasePostSpiceRequest<ResponseCardAccountsList>(responseClass, request, getSupportFragmentManager(),"json/priv/cust/caaccl");
			spiceRequest.setRetryPolicy(null);
			spiceManager.execute(spiceRequest, new CardAccountsListRequestListener());
	}
	
	/**
	 * A non-null type on the response marks a service error: the empty view is shown and the error
	 * handled. A null or empty list shows only the empty view, without an error message.
	 */
	public void onRequestCardAccountsListComplete(ResponseCardAccountsList result) {
		if (result != null && result.getType() == null) {
			if (result.getCardAccLst() != null	&& !result.getCardAccLst().isEmpty()) {
				formatAccountChooser(result);
			} else {
				EmptyViewHelper.inflateActivityFullScreenEmptyView(
						CardAccountPaymentFragment.this,
						getResources().getString(R.string.no_credit_cards),
						getResources().getString(R.string.card_operations_title),
						getResources().getString(R.string.card_operations_menu_payment));
			}

		} else {
			EmptyViewHelper.inflateActivityFullScreenEmptyView(
					CardAccountPaymentFragment.this,
					getResources().getString(R.string.no_credit_cards),
					getResources().getString(R.string.card_operations_title),
					getResources().getString(R.string.card_operations_menu_payment));
			ErrorHandler.handlePrivateError(result, CardAccountPaymentFragment.this);
		}
	}
	
	/**
	 * Requests the last extract of the given account number, with no automatic retries.
	 */
	private void getCardAccountsExtractDetail(String accountNumber) {
		Class<ResponseCardAccountLastExtractDetail> responseClass=ResponseCardAccountLastExtractDetail.class;
			RequestCardAccountLastExtractDetail request = new RequestCardAccountLastExtractDetail(accountNumber);
			
			//execute request
			BasePostSpiceRequest<ResponseCardAccountLastExtractDetail> spiceRequest = new BasePostSpiceRequest<ResponseCardAccountLastExtractDetail>(responseClass, request, getSupportFragmentManager(),"json/priv/cust/caaccled");
			spiceRequest.setRetryPolicy(null);
			spiceManager.execute(spiceRequest, new CardAccountLastExtractDetailRequestListener());
	}
	
	/**
	 * Unlike the list listener, a failure here only reports the error; the screen stays in place
	 * and the stored detail stays null.
	 */
	private final class CardAccountLastExtractDetailRequestListener implements
			RequestProgressListener, RequestListener<ResponseCardAccountLastExtractDetail> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ErrorHandler.handlePrivateError(null,CardAccountPaymentFragment.this,spiceException);
		}

		@Override
		public void onRequestSuccess(ResponseCardAccountLastExtractDetail result) {
			onRequestCardAccountsExtractDetailComplete(result);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress arg0) {
			LoadingFragmentHandler.handleProgress(arg0,
					CardAccountPaymentFragment.this);
		}
	}
	
	public void onRequestCardAccountsExtractDetailComplete(ResponseCardAccountLastExtractDetail result) {
		// On a service error the detail is not stored, so confirming stays inert until another
		// selection loads successfully.
		if (result != null && result.getType() == null) {
				formatBody(result);
				// Stored only after formatBody succeeds. This is the detail object forwarded to
				// the confirmation screen; until it loads, confirming sends nothing.
				responseCardAccountLastExtractDetail=result;
		} else {
			ErrorHandler.handlePrivateError(result, CardAccountPaymentFragment.this);
		}
	}
	
	/**
	 * Builds and sends the simulation only when the selected account's detail has loaded and the
	 * amount validates.
	 */
	private void getCardAccountPaymentSimulation() {
		String formatedAmount=edittextAmountListener.getFormattedText();
		//validate fields
		if (responseCardAccountLastExtractDetail != null && validateFields(formatedAmount)) {
			//process request
			request = new RequestCardAccountPayment(null,null,cardAccountNumber,formatedAmount);
			// Kept in step with the request just built, so the amount forwarded later matches what
			// was simulated even if the field changes meanwhile.
			simulatedAmount = formatedAmount;
			
			//execute request
			BasePostSpiceRequest<ResponseCardAccountPaymentSimulation> spiceRequest = new BasePostSpiceRequest<ResponseCardAccountPaymentSimulation>(ResponseCardAccountPaymentSimulation.class, request, getSupportFragmentManager(),"json/priv/payment/cardacc/simul");
			spiceRequest.setRetryPolicy(null);
			spiceManager.execute(spiceRequest, new CardAccountPaymentSimulationRequestListener());

		}
	}


	/**
	 * Handles the simulation request; failures only report the error, and this screen stays open.
	 */
	private final class CardAccountPaymentSimulationRequestListener implements
			RequestProgressListener, RequestListener<ResponseCardAccountPaymentSimulation> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// show error message(s)
			ErrorHandler.handlePrivateError(null,CardAccountPaymentFragment.this,spiceException);
		}

		@Override
		public void onRequestSuccess(ResponseCardAccountPaymentSimulation result) {
			onRequestCardAccountPaymentSimulationComplete(result);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress arg0) {
			LoadingFragmentHandler.handleProgress(arg0,
					CardAccountPaymentFragment.this);
		}
	}
	/**
	 * On success, packs the selection, detail, amount, currency, simulation result and request
	 * into extras and starts the confirmation activity without finishing this one.
	 */
	public void onRequestCardAccountPaymentSimulationComplete(ResponseCardAccountPaymentSimulation result) {
		if (result != null && result.getType() == null) {
			//Start confirmation fragment 
			Intent intent = new Intent(
				CardAccountPaymentFragment.this,CardAccountPaymentConfirmationFragment.class);
			intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_NAME_TAG,
				cardAccountName);
			intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_NUMBER_TAG,
					cardAccountNumber);
			intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_DETAILS_TAG,
					responseCardAccountLastExtractDetail);
			// The amount is the one kept when the simulated request was built, not read again
			// from the field.
			intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_AMOUNT_TAG,
					simulatedAmount);
			intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_CURRENCY_TAG,
					accountCurrency);
			// The simulation result and its request travel under the transfer confirmation and
			// request tags.
			intent.putExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, result);
			intent.putExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, request);
		
			startActivity(intent);
		} else {
			ErrorHandler.handlePrivateError(result, CardAccountPaymentFragment.this);
		}
	}
	
	@Override
	public void onDestroy() {
		// Stops the manager only if onCreate managed to start it.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onDestroy();
	}

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides the new-message action on this screen each time the menu is prepared.
		menu.findItem(R.id.menu_action_new_message).setVisible(false);
		return false;
	}
}
