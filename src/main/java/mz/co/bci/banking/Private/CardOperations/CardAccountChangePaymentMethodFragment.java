/*
 * Lets the customer pick one of their card accounts, set its minimum-payment percentage and submit
 * the change. Three RoboSpice POST requests run in a chain. The account list loads in onCreate and
 * fills the spinner. Each spinner selection fetches that account's detail, which positions the
 * seek bar and checks the matching radio button. The confirm button sends the seek-bar choice as
 * the new payment mode. The fields cardAccountNumber, paymentAmount and thumb carry state between
 * these steps. A successful or unknown-outcome submission opens
 * CardAccountChangePaymentMethodDoneFragment with these values.
 */
package mz.co.bci.banking.Private.CardOperations;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.CardAccountsListSpinnerAdapter;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.controller.ErrorStatus;
import mz.co.bci.jsonparser.RequestObjects.RequestCardAccountChangePaymentMode;
import mz.co.bci.jsonparser.RequestObjects.RequestCardAccountDetail;
import mz.co.bci.jsonparser.RequestObjects.RequestCardAccountsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseCardAccountChangePaymentMode;
import mz.co.bci.jsonparser.Responseobjs.ResponseCardAccountDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseCardAccountsList;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EmptyViewHelper;

public class CardAccountChangePaymentMethodFragment extends SessionActivity {

	protected final String TAG = getClass().getSimpleName();

	/**
	 * The latest seek-bar thumb position, used as an index into R.array.array_seek_bar on confirm.
	 * It stays 0 until the user drags the thumb.
	 */
	private int thumb;

	/**
	 * The account picked in the spinner. It is null until the first selection, and while it is
	 * null the confirm button does nothing.
	 */
	private String cardAccountNumber;
	/**
	 * The chosen option text from the array, percent sign included. It is forwarded to the done
	 * screen as is.
	 */
	private String paymentAmount;

	private IndicatorSeekBar seekBar;

	private RadioButton radioButton1;
	private RadioButton radioButton2;
	private RadioButton radioButton3;
	private RadioButton radioButton4;
	private RadioButton radioButton5;

	private RadioGroup radioGroup;
	private Spinner spinnerAccountChooser;

	/**
	 * Tied to this activity's lifecycle: started in onCreate and stopped in onDestroy.
	 */
	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "CardOperationsChangePaymentOptionFragment onCreate");

		// The manager must be started before any listener is attached or any request is executed.
		spiceManager.start(this);

		// Attaches a fresh listener to any still-pending request of each response type, so a
		// result started before the activity was recreated reaches this instance.
		spiceManager.addListenerIfPending(ResponseCardAccountsList.class, null, new CardAccountsListRequestListener());
		spiceManager.addListenerIfPending(ResponseCardAccountDetail.class, null, new CardAccountDetailRequestListener());

		spiceManager.addListenerIfPending(ResponseCardAccountChangePaymentMode.class, null, new CardAccountChangePaymentModeRequestListener());

		setContentView(R.layout.card_operations_change_payment_option_fragment_layout);

		// The list request is asynchronous. Its handler uses spinnerAccountChooser, which is only
		// assigned in onResume, so filling the spinner relies on onResume having run before the
		// response arrives.
		getCardAccountsList();

		
		seekBar = (IndicatorSeekBar) findViewById(R.id.seekBar);
		seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
		    @Override
		    public void onSeeking(SeekParams seekParams) {
		        // Only the position is recorded here. Nothing is sent until confirm is pressed.
		        thumb=seekParams.thumbPosition;
		        Log.d("SEEKBAR", ""+seekParams.thumbPosition);
		        
		    }
		    @Override
		    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

		    }

		    @Override
		    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

		    }
		  });
		

		radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
		radioButton2 = (RadioButton) findViewById(R.id.radioButton2);
		radioButton3 = (RadioButton) findViewById(R.id.radioButton3);
		radioButton4 = (RadioButton) findViewById(R.id.radioButton4);
		radioButton5 = (RadioButton) findViewById(R.id.radioButton5);


		// The first option is styled as selected from the start, because the group listener that
		// keeps the styles in step is only attached in onResume.
		setCheckedAppearance(radioButton1);

	}

	@Override
	public void onResume() {
		Log.d(TAG, "CardOperationsChangePaymentOptionFragment onResume");
		super.onResume();

		ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.card_operations_title),
				getResources().getString(R.string.card_operations_menu_change));
		showActionBarItens(R.drawable.bci_logo_selector, null,true);

		// These lookups and listeners are set on every resume. setOnCheckedChangeListener replaces
		// the previous listener rather than adding another one.
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Every button is restyled on each change, not just the old and the new one. The
				// checked button ends bold and white and the rest light.
				if (radioButton1.isChecked()) {
					setCheckedAppearance(radioButton1);
				} else {
					unsetCheckedAppearance(radioButton1);
				}
				if (radioButton2.isChecked()) {
					setCheckedAppearance(radioButton2);
				} else {
					unsetCheckedAppearance(radioButton2);
				}
				if (radioButton3.isChecked()) {
					setCheckedAppearance(radioButton3);
				} else {
					unsetCheckedAppearance(radioButton3);
				}
				if (radioButton4.isChecked()) {
					setCheckedAppearance(radioButton4);
				} else {
					unsetCheckedAppearance(radioButton4);
				}
				if (radioButton5.isChecked()) {
					setCheckedAppearance(radioButton5);
				} else {
					unsetCheckedAppearance(radioButton5);
				}

			}

		});





		spinnerAccountChooser = (Spinner) findViewById(R.id.spinnerAccountChooser);

		Button confirmButton = (Button) findViewById(R.id.buttonConfirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Nothing is submitted until an account has been selected in the spinner.
				if (cardAccountNumber == null) {
					return;
				}
				// The thumb position picks the option text. For example, thumb 2 takes the third
				// entry of array_seek_bar.
				paymentAmount = getResources().getStringArray(R.array.array_seek_bar)[thumb];
				getCardAccountChangePaymentMode(cardAccountNumber, paymentAmount);

			}
		});

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's home arrow finishes this activity.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return (super.onOptionsItemSelected(item));
	}

	private void formatAccountChooser(final ResponseCardAccountsList response) {
		// Spinner positions follow response.getCardAccLst(), so a selected position maps straight
		// to a list entry.
		spinnerAccountChooser.setAdapter(new CardAccountsListSpinnerAdapter(this, R.layout.row_spinner_account_chooser, response.getCardAccLst()));
		spinnerAccountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Each selection stores the account and requests its detail. This includes the
				// selection the spinner reports when its adapter is first set.
				cardAccountNumber = response.getCardAccLst().get(position).getAccNum();
				getCardAccountDetail(cardAccountNumber);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void setCheckedAppearance(RadioButton radioButton) {
		radioButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
		radioButton.setTextColor(getResources().getColor(R.color.white));
	}

	private void unsetCheckedAppearance(RadioButton radioButton) {
		radioButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
		radioButton.setTextColor(getResources().getColor(R.color.strip_bar_text));
	}

	private void getCardAccountsList() {
		Class<ResponseCardAccountsList> clazz = ResponseCardAccountsList.class;
		String path = "json/priv/cust/caaccl";
		RequestCardAccountsList request = new RequestCardAccountsList();
		BasePostSpiceRequest<ResponseCardAccountsList> spiceRequest = new BasePostSpiceRequest<ResponseCardAccountsList>(
				clazz, request, getSupportFragmentManager(), path);
		// With a null retry policy, a failed request is not retried.
		spiceRequest.setRetryPolicy(null);
		spiceManager.execute(spiceRequest, new CardAccountsListRequestListener());
	}

	public void onRequestCardAccountsListComplete(ResponseCardAccountsList response) {

		// A response counts as successful only when it is present and getType() is null. Otherwise
		// the full-screen empty view replaces the content, and the error handler gets the
		// response, which may be null.
		if (response != null && response.getType() == null) {
			// A missing or empty list shows the no-credit-cards empty view instead of the spinner.
			if (response.getCardAccLst() != null && !response.getCardAccLst().isEmpty()) {

				// Create and fill a dropdown with the credit cards
				formatAccountChooser(response);

			} else {
				EmptyViewHelper.inflateActivityFullScreenEmptyView(this, getResources().getString(R.string.no_credit_cards),
						getResources().getString(R.string.card_operations_title),
						getResources().getString(R.string.card_operations_menu_change));
			}
		} else {
			EmptyViewHelper.inflateActivityFullScreenEmptyView(this, getResources().getString(R.string.no_credit_cards), getResources()
					.getString(R.string.card_operations_title), getResources().getString(R.string.card_operations_menu_change));
			ErrorHandler.handlePrivateError(response, this);
		}

	}

	private final class CardAccountsListRequestListener implements RequestListener<ResponseCardAccountsList>, RequestProgressListener {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Request failures go to the error handler with a null response and the exception.
			ErrorHandler.handlePrivateError(null, CardAccountChangePaymentMethodFragment.this, spiceException);
		}

		@Override
		public void onRequestSuccess(ResponseCardAccountsList response) {
			onRequestCardAccountsListComplete(response);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			// In all three listeners, progress updates go to
			// LoadingFragmentHandler.handleProgress.
			LoadingFragmentHandler.handleProgress(progress, CardAccountChangePaymentMethodFragment.this);
		}
	}

	private void getCardAccountDetail(String cardAccountNumber) {
		Class<ResponseCardAccountDetail> clazz = ResponseCardAccountDetail.class;
		String path = "json/priv/cust/caaccd";
		RequestCardAccountDetail request = new RequestCardAccountDetail(cardAccountNumber);
		BasePostSpiceRequest<ResponseCardAccountDetail> spiceRequest = new BasePostSpiceRequest<ResponseCardAccountDetail>(
				clazz, request, getSupportFragmentManager(), path);
		spiceRequest.setRetryPolicy(null);
		spiceManager.execute(spiceRequest, new CardAccountDetailRequestListener());
	}

	public void onRequestCardAccountDetailComplete(ResponseCardAccountDetail response) {

		if (response != null && response.getType() == null) {
			
			// The percentage arrives as a string and must parse as a float for the first
			// setProgress.
			String otpPercentage = response.getPaymentOption();
			
			// Progress is first set to the raw value, then three values are remapped. "25" ends at
			// 33, "50" at 55 and "75" at 78. Any other value, such as "100", keeps its parsed
			// value.
			seekBar.setProgress(Float.valueOf(otpPercentage));
			if(otpPercentage.equals("25")){
				seekBar.setProgress(33);
			}
			if(otpPercentage.equals("50")){
				seekBar.setProgress(55);
			}
			if(otpPercentage.equals("75")){
				seekBar.setProgress(78);
			}

			seekBar.setThumbAdjustAuto(true);
			TextView currentPaymentOpTextView = (TextView) findViewById(R.id.currentPaymentOptionValue);
			// Shown with a space, for example "50 %", while the radio match below needs the text
			// without one, "50%".
			currentPaymentOpTextView.setText(otpPercentage + " %");
			// Checking a button fires the group listener set in onResume, which restyles the
			// buttons. If no button's text matches, the current selection stays as it is.
			for (int i = 0; i < radioGroup.getChildCount(); i++) {
				RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
				if (((String) rb.getText()).equals(otpPercentage + "%")) {
					rb.setChecked(true);
				}
			}
		} else {
			EmptyViewHelper.inflateActivityFullScreenEmptyView(this, getResources().getString(R.string.no_credit_cards), getResources()
					.getString(R.string.card_operations_title), getResources().getString(R.string.card_operations_menu_change));
			ErrorHandler.handlePrivateError(response, this);
		}
	}

	private final class CardAccountDetailRequestListener implements RequestListener<ResponseCardAccountDetail>, RequestProgressListener {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ErrorHandler.handlePrivateError(null, CardAccountChangePaymentMethodFragment.this, spiceException);
		}

		@Override
		public void onRequestSuccess(ResponseCardAccountDetail response) {
			onRequestCardAccountDetailComplete(response);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, CardAccountChangePaymentMethodFragment.this);
		}
	}

	private void getCardAccountChangePaymentMode(String cardAccountNumber, String paymentAmount) {
		Class<ResponseCardAccountChangePaymentMode> clazz = ResponseCardAccountChangePaymentMode.class;
		String path = "json/priv/card/cacpm/exec";
		// The server gets the bare number, so "50%" becomes "50", while the field keeps the sign
		// for the done screen.
		String newAmount = paymentAmount.replace("%", "");
		RequestCardAccountChangePaymentMode request = new RequestCardAccountChangePaymentMode(cardAccountNumber, newAmount);
		BasePostSpiceRequest<ResponseCardAccountChangePaymentMode> spiceRequest = new BasePostSpiceRequest<ResponseCardAccountChangePaymentMode>(
				clazz, request, getSupportFragmentManager(), path);
		spiceRequest.setRetryPolicy(null);
		spiceManager.execute(spiceRequest, new CardAccountChangePaymentModeRequestListener());
	}

	public void onRequestCardAccountChangePaymentModeComplete(ResponseCardAccountChangePaymentMode response) {

		if (response != null && response.getType() == null) {
			// The done screen receives the field values. The confirm handler passed these same
			// fields into the request.
			Intent intent = new Intent(this, CardAccountChangePaymentMethodDoneFragment.class);
			intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_NUMBER_TAG, cardAccountNumber);
			intent.putExtra(ActivitiesWorkFlow.PAYMENT_AMOUNT_TAG, paymentAmount);
			// The status comes from the response, and the done screen uses it to choose between
			// success and pending.
			intent.putExtra(ActivitiesWorkFlow.STATUS_TAG, response.getStatus());
			startActivity(intent);
		} else {
			ErrorHandler.handlePrivateError(response, this);
		}

	}

	/**
	 * Only an unknown-result status leads on to the done screen, with the status forced to
	 * pending. For any other error code the user stays on this form after the error handler has
	 * run.
	 */
	public void onRequestCardAccountChangePaymentModeError(ErrorStatus errorStatus) {
		// Error code 4: outcome unknown, show the operation as pending
		if (errorStatus.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {
			Intent intent = new Intent(this, CardAccountChangePaymentMethodDoneFragment.class);
			intent.putExtra(ActivitiesWorkFlow.CARD_ACCOUNT_NUMBER_TAG, cardAccountNumber);
			intent.putExtra(ActivitiesWorkFlow.PAYMENT_AMOUNT_TAG, paymentAmount);
			intent.putExtra(ActivitiesWorkFlow.STATUS_TAG, ActivitiesWorkFlow.STATUS_PENDING);
			startActivity(intent);
		}
	}

	private final class CardAccountChangePaymentModeRequestListener implements RequestListener<ResponseCardAccountChangePaymentMode>,
			RequestProgressListener {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// The status returned by the error handler decides whether the pending screen follows.
			onRequestCardAccountChangePaymentModeError(ErrorHandler.handlePrivateError(null, CardAccountChangePaymentMethodFragment.this,
					spiceException));
		}

		@Override
		public void onRequestSuccess(ResponseCardAccountChangePaymentMode response) {
			onRequestCardAccountChangePaymentModeComplete(response);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, CardAccountChangePaymentMethodFragment.this);
		}
	}

	@Override
	public void onDestroy() {
		// shouldStop is called only on a started manager, and before the base class teardown.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onDestroy();
	}
}
