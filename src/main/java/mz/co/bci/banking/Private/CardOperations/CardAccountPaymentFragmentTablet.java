/*
 * Lets the user pick a card account, shows that account's last statement, and simulates a payment
 * of the typed amount before opening a confirmation screen. Three requests run through one
 * SpiceManager, which is started in onCreate and stopped in onDestroy: the account list when the
 * view is created, the statement detail on each spinner selection, and the simulation when confirm
 * is pressed. Each listener passes success to its matching on...Complete method. That method
 * treats a non-null response with a null type as success and otherwise hands it to ErrorHandler.
 * The fields set on selection are shared state that the simulation and the confirmation fragment
 * read later.
 */
package mz.co.bci.banking.Private.CardOperations;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.math.BigDecimal;
import java.util.ArrayList;

import mz.co.bci.R;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.Adapters.CardAccountsListSpinnerAdapter;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Objects.CardAccountDetail;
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

public class CardAccountPaymentFragmentTablet extends Fragment {

	private LayoutInflater inflater;
	private ViewGroup container;
	private LinearLayout ll;
	/**
	 * Host activity cast in onCreateView, so hosting this fragment in any other activity throws
	 * ClassCastException there.
	 */
	private Private2Activity fa;

	protected String tag = "CardAccountPaymentFragment";
	/**
	 * -1 means no account has been chosen yet; otherwise it is the spinner index that
	 * formatAccountChooser restores when it rebuilds the list.
	 */
	protected int spinnerCardAccountChooserPosition = -1;

	private Spinner spinnerCardAccountChooser;

	private EditTextFormatterListener edittextAmountListener;
	private String accountCurrency;
	private String cardAccountNumber;
	private String cardAccountName;

	/**
	 * Null while the selected account's statement is loading or after it failed;
	 * getCardAccountPaymentSimulation does nothing while it is null.
	 */
	private ResponseCardAccountLastExtractDetail responseCardAccountLastExtractDetail;

	/**
	 * Kept with simulatedAmount so the confirmation fragment receives exactly the request that
	 * produced the simulation.
	 */
	private RequestCardAccountPayment request;
	private String simulatedAmount;

	/**
	 * Created with the fragment but usable only between spiceManager.start in onCreate and
	 * shouldStop in onDestroy.
	 */
	private SpiceManager spiceManager = new SpiceManager(
			InMemorySpringAndroidSpiceService.class);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(tag, "TransfersSameBankFragment onCreateView");

		this.inflater = inflater;
		this.container = container;

		fa = (Private2Activity) super.getActivity();

		// A view kept from an earlier onCreateView may still sit in its old parent; it is detached
		// before ll is replaced by a fresh inflation.
		if (ll != null) {
			ViewGroup parent = (ViewGroup) ll.getParent();
			if (parent != null) {
				parent.removeView(ll);
			}
		}

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		ll =  (LinearLayout) inflater.inflate(
				R.layout.card_account_payments_fragment_layout, container,
				false);

		// The list is applied through formatAccountChooser, which uses the spinner that onResume
		// looks up.
		getCardAccountsList();
		// Wraps the amount field; its getFormattedText is the amount that the simulation sends.
		edittextAmountListener = new EditTextFormatterListener(
				(EditText) ll.findViewById(R.id.editTextCardPaymentValue),
				1);
		edittextAmountListener.startListener();
		return ll;
	}

	@Override
	public void onResume() {
		Log.d(tag, "TransfersSameBankFragment onResume");
		super.onResume();

		spinnerCardAccountChooser = (Spinner) ll
				.findViewById(R.id.spinnerCardAccountChooser);

		// Re-registered on each resume, which replaces the previous click listener.
		Button buttonConfirm = (Button) ll.findViewById(R.id.buttonConfirm);
		buttonConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getCardAccountPaymentSimulation();
			}
		});

		// Shows messages that ErrorHandler queued under the transfer step-one tag while the
		// fragment was not visible.
		ErrorHandler.showPendingMessages(
				ActivitiesWorkFlow.TRANSFER_STEP1_TAG, fa);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case android.R.id.home:
				// The home button closes the whole host activity, not just this fragment.
				fa.finish();
				return true;
		}

		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Builds the spinner from the account list. Each selection stores the account's name, currency
	 * and number, clears the old statement, fetches the new one and remembers the index. Android's
	 * Spinner also reports its initial selection through this listener, so the first account's
	 * statement loads without the user acting.
	 */
	private void formatAccountChooser(
			final ResponseCardAccountsList response) {

		CardAccountsListSpinnerAdapter cardAccountChooserDataAdapter = new CardAccountsListSpinnerAdapter(
				fa, R.layout.row_spinner_account_chooser,
				response.getCardAccLst());
		spinnerCardAccountChooser
				.setAdapter(cardAccountChooserDataAdapter);
		spinnerCardAccountChooser
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
											   int position, long arg3) {
						cardAccountName = response.getCardAccLst().get(position)
								.getAccountName();
						accountCurrency = response.getCardAccLst().get(position)
								.getAccountCur();
						cardAccountNumber = response.getCardAccLst().get(position)
								.getAccNum();
						// Cleared before the fetch so that confirm cannot pair the new account
						// number with the previous account's statement.
						responseCardAccountLastExtractDetail = null;
						getCardAccountsExtractDetail(response.getCardAccLst()
								.get(position).getAccNum());
						spinnerCardAccountChooserPosition = position;
				}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						// nothing to do

					}
				});

		// After returning from the confirmation screen the view is rebuilt. Restoring the index,
		// for example 2, calls onItemSelected for index 2 and reloads that account's statement.
		if (spinnerCardAccountChooserPosition != -1) {
			spinnerCardAccountChooser
					.setSelection(spinnerCardAccountChooserPosition);
		}

	}

	/**
	 * Fills the statement panel. Balance and minimum payment are turned into BigDecimal before
	 * display formatting, and both dates go through formatDateToDisplay.
	 */
	private void formatBody(
			final ResponseCardAccountLastExtractDetail response) {

		String extractDate = response.getExtractDate();
		String limitdate = response.getLimitDate();
		String balance = (response.getBalance()).toString();
		String minPayment = String.valueOf(response.getMinPayment());

		// Formatting the amount and adding the thousand separator as well as
		// decimal point
		BigDecimal amount = new BigDecimal(balance);
		BigDecimal minAmount = new BigDecimal(minPayment);
		String formattedBalance = FormatterClass
				.formatNumberToDisplay(amount);
		String formattedMinPayment = FormatterClass
				.formatNumberToDisplay(minAmount);

		TextView textViewExtractDate = (TextView) ll
				.findViewById(R.id.textViewCardExtractDateValue);
		TextView textViewLimitDate = (TextView) ll
				.findViewById(R.id.textViewCardNextPaymentDateValue);
		TextView textViewBalance = (TextView) ll
				.findViewById(R.id.textViewCardExtractBalanceValue);
		TextView textViewCurrByBanlance = (TextView) ll
				.findViewById(R.id.textViewCardExtractBalanceCurrency);
		TextView textViewMinPayment = (TextView) ll
				.findViewById(R.id.textViewCardMinPaymentValue);
		TextView textViewCurrByMinPayment = (TextView) ll
				.findViewById(R.id.textViewCardMinPaymentCurrency);
		TextView textViewCurrPaymentValue = (TextView) ll
				.findViewById(R.id.textViewCardPaymentCurrency);
		extractDate = FormatterClass.formatDateToDisplay(extractDate);
		limitdate = FormatterClass.formatDateToDisplay(limitdate);

		textViewExtractDate.setText(extractDate);
		textViewLimitDate.setText(limitdate);
		textViewBalance.setText(formattedBalance);
		// The currency comes from the selected account, not from the statement, and is written to
		// all three currency labels, including the one beside the payment input.
		textViewCurrByBanlance.setText(String.valueOf(accountCurrency));
		textViewMinPayment.setText(formattedMinPayment);
		textViewCurrByMinPayment.setText(String.valueOf(accountCurrency));
		textViewCurrPaymentValue.setText(String.valueOf(accountCurrency));

	}

	/**
	 * A null amount is the only case that counts as an error; when there is one, an error dialog
	 * lists it and false blocks the simulation.
	 */
	private boolean validateFields(String amount) {
		ArrayList<String> errors = new ArrayList<String>();
		if (amount == null) {
			errors.add(getResources().getString(R.string.error_invalid_amount));
		}

		if (!errors.isEmpty()) {
			DynamicErrorDialogFragment errorDialog = new DynamicErrorDialogFragment(

					getResources().getString(R.string.error), errors,
					(AppCompatActivity) getActivity());
			errorDialog.show();
			return false;
		}
		return true;
	}

	private void getCardAccountsList() {
		RequestCardAccountsList requestCardAccountList = new RequestCardAccountsList();
		BasePostSpiceRequest<ResponseCardAccountsList> requestInternal = new BasePostSpiceRequest<ResponseCardAccountsList>(
				ResponseCardAccountsList.class, requestCardAccountList,
				fa.getSupportFragmentManager(),
				"json/priv/cust/caaccl");
		// Set before the list request; the statement request that follows a selection sets it back
		// to false.
		LoadingFragmentHandler.keepLoadingAlive = true;
		// A null retry policy makes RoboSpice try the request only once.
		requestInternal.setRetryPolicy(null);
		spiceManager.execute(requestInternal, new CardAccountsListRequestListener());
	}

	public void onRequestCardAccountsListComplete(
			ResponseCardAccountsList response) {
		// A null type marks a successful response; any other type, or a null response, is an
		// error.
		if (response != null && response.getType() == null) {

			if (response.getCardAccLst() != null && !response.getCardAccLst().isEmpty()) {
				formatAccountChooser(response);
			} else {
				// With no card accounts no statement request will follow, so the progress dialog
				// is stopped here.
				EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater,
						container, ll, getActivity().getResources().getString(
								R.string.no_credit_cards));
				LoadingFragmentHandler.stopProgressDialogOnError();
			}

		} else {
			// The empty view is shown before the error is reported, so the screen does not keep a
			// half-built form.
			EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater,
					container, ll, getActivity().getResources().getString(
							R.string.no_credit_cards));
			ErrorHandler.handlePrivateError(response, fa);
		}
	}

	/**
	 * Called on each spinner selection with the chosen account's number.
	 */
	private void getCardAccountsExtractDetail(String creditCardAccountNumber) {
		RequestCardAccountLastExtractDetail requestCardAccountExtractDetail = new RequestCardAccountLastExtractDetail(
				creditCardAccountNumber);
		BasePostSpiceRequest<ResponseCardAccountLastExtractDetail> requestInternal = new BasePostSpiceRequest<ResponseCardAccountLastExtractDetail>(
				ResponseCardAccountLastExtractDetail.class,
				requestCardAccountExtractDetail,
				fa.getSupportFragmentManager(),
				"json/priv/cust/caaccled");
		requestInternal.setRetryPolicy(null);
		LoadingFragmentHandler.keepLoadingAlive = false;
		spiceManager.execute(requestInternal,
				new CardAccountLastExtractDetailRequestListener());
	}

	/**
	 * On failure the statement field stays null from the selection, so confirm keeps doing
	 * nothing.
	 */
	public void onRequestCardAccountsExtractDetailComplete(
			ResponseCardAccountLastExtractDetail response) {

		if (response != null && response.getType() == null) {
			formatBody(response);
			// Stored only after formatBody completes. Until the selected account's statement loads,
			// confirming sends nothing.
			responseCardAccountLastExtractDetail = response;
		} else {
			ErrorHandler.handlePrivateError(response, fa);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bound to the activity so requests run in the in-memory service for the fragment's
		// lifetime.
		spiceManager.start(getActivity());
		// Attaches new listeners to list or statement requests still pending under a null cache
		// key, so their results reach this instance.
		spiceManager.addListenerIfPending(ResponseCardAccountsList.class, null,
				new CardAccountsListRequestListener());
		spiceManager.addListenerIfPending(
				ResponseCardAccountLastExtractDetail.class, null,
				new CardAccountLastExtractDetailRequestListener());
	}

	@Override
	public void onDestroy() {
		// shouldStop is called only if start ran, which avoids stopping a manager that is not
		// running.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onDestroy();
	}

	private void getCardAccountPaymentSimulation() {

		// Taken from the formatter, not from the raw EditText text.
		String amount = edittextAmountListener.getFormattedText();

		if (responseCardAccountLastExtractDetail != null && validateFields(amount)) {

			request = new RequestCardAccountPayment(null, null, cardAccountNumber,amount);
			// Captured now so that later edits to the field do not change the amount passed on.
			simulatedAmount = amount;
			BasePostSpiceRequest<ResponseCardAccountPaymentSimulation> requestInternal = new BasePostSpiceRequest<ResponseCardAccountPaymentSimulation>(
					ResponseCardAccountPaymentSimulation.class, request,
					getParentFragmentManager(),
					"json/priv/payment/cardacc/simul");
			requestInternal.setRetryPolicy(null);
			spiceManager.execute(requestInternal,
					new CardAccountPaymentSimulationRequestListener());
		}

	}

	/**
	 * On success, replaces content_frame_card_operations with the confirmation fragment and adds
	 * it to the back stack as "cardAccountPayment", so Back returns here and the view is rebuilt
	 * by onCreateView.
	 */
	public void onRequestCardAccountPaymentSimulationComplete(
			ResponseCardAccountPaymentSimulation response) {

		if (response != null && response.getType() == null) {
			FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			// The amount is the one placed in the simulation request, not the field's current
			// text.
			CardAccountPaymentConfirmationFragmentTablet cardAccountPaymentConfirmationFragmentTablet = new CardAccountPaymentConfirmationFragmentTablet(
					cardAccountName, cardAccountNumber,
					responseCardAccountLastExtractDetail,
					simulatedAmount, accountCurrency,
					request, response);
			fragmentTransaction.replace(R.id.content_frame_card_operations, cardAccountPaymentConfirmationFragmentTablet, CardAccountPaymentConfirmationFragmentTablet.class.getName());
			fragmentTransaction.addToBackStack("cardAccountPayment");
			fragmentTransaction.commit();
		} else {
			ErrorHandler.handlePrivateError(response, this);
		}
	}

	/**
	 * Forwards list results and progress to the fragment; a transport failure shows the same empty
	 * view as an error response.
	 */
	private final class CardAccountsListRequestListener implements
			RequestProgressListener,
			RequestListener<ResponseCardAccountsList> {

		@Override
		public void onRequestSuccess(ResponseCardAccountsList response) {
			onRequestCardAccountsListComplete(response);
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater,
					container, ll, getActivity().getResources().getString(
							R.string.no_credit_cards));
			ErrorHandler.handlePrivateError(null,
					CardAccountPaymentFragmentTablet.this,
					spiceException);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress,
					CardAccountPaymentFragmentTablet.this);

		}
	}

	/**
	 * Forwards statement results and progress; a failure only reports the error and leaves the
	 * current panel as it is.
	 */
	private final class CardAccountLastExtractDetailRequestListener implements
			RequestProgressListener,
			RequestListener<ResponseCardAccountLastExtractDetail> {

		@Override
		public void onRequestSuccess(ResponseCardAccountLastExtractDetail response) {
			onRequestCardAccountsExtractDetailComplete(response);

		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {

			ErrorHandler.handlePrivateError(null,
					CardAccountPaymentFragmentTablet.this,
					spiceException);

		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress,
					CardAccountPaymentFragmentTablet.this);

		}
	}

	/**
	 * Forwards simulation results and progress; a failure reports the error and leaves the form in
	 * place for another try.
	 */
	private final class CardAccountPaymentSimulationRequestListener implements
			RequestProgressListener,
			RequestListener<ResponseCardAccountPaymentSimulation> {

		@Override
		public void onRequestSuccess(
				ResponseCardAccountPaymentSimulation response) {
			onRequestCardAccountPaymentSimulationComplete(response);

		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {

			ErrorHandler.handlePrivateError(null,
					CardAccountPaymentFragmentTablet.this,
					spiceException);

		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress,
					CardAccountPaymentFragmentTablet.this);
		}
	}


}
