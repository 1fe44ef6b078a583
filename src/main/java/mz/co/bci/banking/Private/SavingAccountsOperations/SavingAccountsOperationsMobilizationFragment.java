/*
 * Runs a screen where the user picks a current account and a savings account, enters an amount,
 * ticks an agreement and can pick a start date, then asks the server for a simulation of the
 * operation. onCreate starts the SpiceManager and fires the savings-list and current-list requests
 * together. Their handlers fill two spinners whose selection listeners write the chosen account
 * names, numbers and currency into fields. The confirm button reads those fields into a simulation
 * request, and a successful reply opens the confirmation activity with both the request and the
 * response. The list handlers use the spinner and label fields that onResume assigns.
 */
package mz.co.bci.banking.Private.SavingAccountsOperations;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.CurrentAccountsSpinnerAdapter;
import mz.co.bci.components.Adapters.SavingAccountsWithBalanceSpinnerAdapter;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.RequestObjects.RequestCurrentAccountsList;
import mz.co.bci.jsonparser.RequestObjects.RequestSavingAccountsList;
import mz.co.bci.jsonparser.RequestObjects.RequestSavingsAccountMobilization;
import mz.co.bci.jsonparser.Responseobjs.ResponseCurrentAccountsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseSavingAccountsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseSavingsAccountMobilization;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EditTextFormatterListener;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.utils.FormatterClass;

import net.simonvt.datepicker.DatePickerDialogFragment;

/**
 * Also acts as the date picker's click callback: DatePickerDialogFragment receives this activity
 * and calls onDatePickerClick with the tag it was opened with.
 */
public class SavingAccountsOperationsMobilizationFragment extends SessionActivity implements DatePickerDialogFragment.OnDatePickerClickInterface {

	protected final String TAG = this.getClass().getSimpleName();
	
	private TextView curr;
	private EditText amountEt;
	private Spinner spinnerAccountChooser, spinnerSavigsAccountChooser;
	private CheckBox checkBox;
	
	private Button buttonSelectedStartDate;
	/**
	 * Server-formatted start date sent in the simulation request; null means no date was chosen.
	 * onDatePickerClick sets it and the remove button clears it.
	 */
	private String requestStartDate = null;
	
	/**
	 * Written only by the two spinner selection listeners, so they stay null until a selection
	 * event has fired for each spinner. currency comes from the chosen debit account's base
	 * currency.
	 */
	private String debAccName, savingsAccName, currency, debAccNumber, savingsAccNumber;
	
	private EditTextFormatterListener etTransferAmountListener;
	
	BigDecimal rate = null;
	
	/**
	 * Picker state in Calendar terms, so the month is zero-based (0 to 11); onDatePickerClick adds
	 * one when building the date text.
	 */
	private int mYearStart;
	private int mMonthStart;
	private int mDayStart;
	
	/**
	 * Kept in a field so that onRequestMobilizationSimulateComplete can pass the exact request
	 * that was sent to the confirmation screen.
	 */
	RequestSavingsAccountMobilization requestSimulate;
	
	/**
	 * Bound to the in-memory service; it is started in onCreate and stopped in onDestroy, and
	 * every request on this screen goes through it.
	 */
	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
	 
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "CardOperationsChangePaymentOptionFragment onCreate");
		// The manager must be started before execute or addListenerIfPending is called. The two
		// addListenerIfPending calls attach fresh listeners to any request of that result type
		// that is still pending.
		spiceManager.start(this);
		spiceManager.addListenerIfPending(ResponseSavingAccountsList.class,
				null, new SavingAccountsListRequestListener());
		spiceManager.addListenerIfPending(ResponseCurrentAccountsList.class, null, new CurrentAccountsListSpiceRequestListener());
		
		setContentView(R.layout.saving_accounts_opr_mobilization_fragment_layout);
		
		// Both list requests run at the same time, and nothing fixes which reply arrives first;
		// each one fills only its own spinner.
		getSavingsAccounts();
		getAccountsList();

	}

	@Override
	public void onResume() {
		Log.d(TAG, "CardOperationsChangePaymentOptionFragment onResume");
		super.onResume();
		ActionBarTitle.setToolBarTitle(this,getResources().getString(R.string.saving_account_opr_title),getResources().getString(R.string.saving_account_opr_menu_mobilization));
		showActionBarItens(R.drawable.bci_logo_selector,null,true);
		
		// Views and the date picker are bound again on every resume; the amount formatter is
		// attached only once.
		spinnerAccountChooser = (Spinner) findViewById(R.id.spinnerAccountChooser);
		spinnerSavigsAccountChooser = (Spinner) findViewById(R.id.spinnerSavingsAccountChooser);
		
		curr = (TextView) findViewById(R.id.constitutionValueCurrency);
		
		amountEt = (EditText) findViewById(R.id.constitutionTransferValue);
		if (etTransferAmountListener == null) {
			etTransferAmountListener = new EditTextFormatterListener(amountEt,EditTextFormatterListener.TYPE_AMOUNT);
			etTransferAmountListener.startListener();
		}
		
		checkBox = (CheckBox) findViewById(R.id.checkboxAgreement);
		
		// Also resets the picker's year, month and day to today on every resume, while
		// requestStartDate keeps any date chosen earlier.
		formatDatePickers();
		
		Button next = (Button) findViewById(R.id.buttonConfirm);
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// validateFields parses this text with Double.parseDouble, so the formatter's
				// output must be a plain decimal string.
				String amount = etTransferAmountListener.getFormattedText();
				if(validateFields(amount))
					getMobilizationSimulation(amount);
			}
		});	
		
		// Shows any messages queued under the transfer step-one tag as soon as the screen is
		// visible.
		ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP1_TAG,this);
	}
	
	/**
	 * Posts an empty list request to the savings-list endpoint. A null retry policy means
	 * RoboSpice makes no retries, so a failed call goes straight to the listener's
	 * onRequestFailure.
	 */
	private void getSavingsAccounts() {

		BasePostSpiceRequest<ResponseSavingAccountsList> spiceRequest = null;

		spiceRequest = new BasePostSpiceRequest<ResponseSavingAccountsList>(
				ResponseSavingAccountsList.class, new RequestSavingAccountsList(),
				getSupportFragmentManager(),"json/priv/cust/saccl");
		spiceRequest.setRetryPolicy(null);
		spiceManager.execute(spiceRequest, new SavingAccountsListRequestListener());

	}
	/**
	 * A non-null getType() marks a server error. Only a reply with a non-null type, or a null
	 * reply, reaches ErrorHandler; an empty or missing list instead replaces the whole screen with
	 * the empty view.
	 */
	public void onRequestSavingAccountsListComplete(
			final ResponseSavingAccountsList response) {

		if (response != null&&response.getType()==null) {
			if (response.getSavAccLst() != null&& response.getSavAccLst().size() != 0) {
				formatSavingsAccountChooser(response);
				
			}
			else {
				EmptyViewHelper.inflateActivityFullScreenEmptyView(SavingAccountsOperationsMobilizationFragment.this,
						getResources().getString(R.string.no_saving_accounts),
						getResources().getString(R.string.saving_account_opr_title),
						getResources().getString(R.string.saving_account_opr_menu_mobilization));
				
			}

		} else {
			EmptyViewHelper.inflateActivityFullScreenEmptyView(this,
					getResources().getString(R.string.no_saving_accounts),
					getResources().getString(R.string.saving_account_opr_title),
					getResources().getString(R.string.saving_account_opr_menu_mobilization));
			ErrorHandler.handlePrivateError(response, this);
		}
	}
	
	/**
	 * The listener captures the same response object as the adapter, so the position it receives
	 * indexes the list the user sees. Android normally fires onItemSelected for the first row
	 * after layout, which fills the savings fields without a tap.
	 */
	private void formatSavingsAccountChooser(final ResponseSavingAccountsList response) {

		spinnerSavigsAccountChooser.setAdapter(new SavingAccountsWithBalanceSpinnerAdapter(this,
				R.layout.row_spinner_account_chooser,
				response.getSavAccLst()));

		spinnerSavigsAccountChooser
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						savingsAccName = response.getSavAccLst().get(position).getAccName();
						savingsAccNumber = response.getSavAccLst().get(position).getAccNum();
					
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

	}
	
	/**
	 * Same pattern as getSavingsAccounts, posted to the current-accounts endpoint.
	 */
	private void getAccountsList() {
		BasePostSpiceRequest<ResponseCurrentAccountsList> spiceRequest = null;

		spiceRequest = new BasePostSpiceRequest<ResponseCurrentAccountsList>(
				ResponseCurrentAccountsList.class, new RequestCurrentAccountsList(),
				getSupportFragmentManager(),"json/priv/cust/caccl");
		spiceRequest.setRetryPolicy(null);
		spiceManager.execute(spiceRequest, new CurrentAccountsListSpiceRequestListener());

	}

	/**
	 * Same checks as the savings handler. An empty current-account list also shows the
	 * no-savings-accounts text, because every branch here uses the same empty-view strings.
	 */
	public void onRequestCurrentAccountsListComplete(
			final ResponseCurrentAccountsList response) {

		if (response != null&&response.getType()==null) {
			if (response.getCurrentAccount() != null
					&& response.getCurrentAccount().size() != 0) {
				formatAccountChooser(response);
			} else

				EmptyViewHelper.inflateActivityFullScreenEmptyView(SavingAccountsOperationsMobilizationFragment.this,
						getResources().getString(R.string.no_saving_accounts),
						getResources().getString(R.string.saving_account_opr_title),
						getResources().getString(R.string.saving_account_opr_menu_mobilization));

		} else {
			EmptyViewHelper.inflateActivityFullScreenEmptyView(this,
					getResources().getString(R.string.no_saving_accounts),
					getResources().getString(R.string.saving_account_opr_title),
					getResources().getString(R.string.saving_account_opr_menu_mobilization));
			ErrorHandler.handlePrivateError(response, this);
		}
	}
	
	/**
	 * Besides the account name and number, a selection copies the account's base currency into
	 * currency and the label next to the amount. That currency is then sent in the simulation
	 * request.
	 */
	private void formatAccountChooser(final ResponseCurrentAccountsList response) {

		spinnerAccountChooser.setAdapter(new CurrentAccountsSpinnerAdapter(this,
				R.layout.row_spinner_saving_accounts,
				response.getCurrentAccount()));

		spinnerAccountChooser
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						debAccName = response.getCurrentAccount().get(position).getAccName();
						debAccNumber = response.getCurrentAccount().get(position).getAccNum();
						currency = response.getCurrentAccount().get(position).getBaseCur();
						curr.setText(currency);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

	}

	
	/**
	 * The open-picker listener reads mYearStart, mMonthStart and mDayStart when it is clicked, so
	 * the dialog starts at the last value set by onDateSet, or at today after a resume.
	 */
	private void formatDatePickers() {
		
		LinearLayout linearLayoutStartDate = (LinearLayout)findViewById(R.id.filterStartDateLayout);
		
		buttonSelectedStartDate = (Button)linearLayoutStartDate.findViewById(R.id.buttonSelectedDate);
		buttonSelectedStartDate.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The FRAGMENT_TRANSFERS_TAG passed here is the tag onDatePickerClick checks. Any
				// other tag would leave the chosen date unused.
				DatePickerDialogFragment newFragment = new DatePickerDialogFragment(SavingAccountsOperationsMobilizationFragment.this,mDateSetListenerStartDate,mYearStart, mMonthStart, mDayStart,SavingAccountsOperationsMobilizationFragment.this,ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG);
			    newFragment.show(getSupportFragmentManager(), ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG);
			    Log.d(TAG,"Opening datePickerStartDate");
			}
		});
		
		Button buttonRemove = (Button)linearLayoutStartDate.findViewById(R.id.imageButtonRemove);
		buttonRemove.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Clearing only when a date is set stops a redundant reset of the label.
				if(requestStartDate!=null){
					requestStartDate = null;
					buttonSelectedStartDate.setText(getResources().getString(R.string.no_date_selected));
				}
			}
			
		});
		
		final Calendar c = Calendar.getInstance();
		mYearStart = c.get(Calendar.YEAR);
		mMonthStart = c.get(Calendar.MONTH);
		mDayStart = c.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Only stores the picked values. requestStartDate and the button label change later, when the
	 * picker calls onDatePickerClick.
	 */
	private DatePickerDialogFragment.OnDateSetListener mDateSetListenerStartDate = new DatePickerDialogFragment.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			mYearStart = year;
			mMonthStart = monthOfYear;
			mDayStart = dayOfMonth;
			Log.d(TAG,"Selected start date: "+year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
		}
	};
	
	/**
	 * Builds year-month-day without zero padding; for example, month index 2 and day 5 give
	 * year-3-5. That text is shown on the button, and FormatterClass turns it into the server
	 * format.
	 */
	@Override
	public void onDatePickerClick(final String fragmentTag) {

		if (fragmentTag.equals(ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG)) {
			String date = mYearStart + "-" + (mMonthStart + 1) + "-" + mDayStart;
			requestStartDate = FormatterClass.formatDateToServer(date);
			buttonSelectedStartDate.setText(date);
		}
	}

	/**
	 * Collects every problem before showing one dialog, so a missing amount and an unticked
	 * agreement are reported together. The null and empty checks come first, so parseDouble never
	 * sees those values. For example, "0" fails and "10.50" passes.
	 */
	private Boolean validateFields(String value) {
		ArrayList<String> messages = new ArrayList<String>();
		if(value==null||value.equalsIgnoreCase("")||Double.parseDouble(value)<=0)
			messages.add(getResources().getString(R.string.error_invalid_amount));
		
		if (!checkBox.isChecked()) {
			messages.add(getResources().getString(R.string.error_agreement));	
		}
		if(messages.size()>0){
			new DynamicErrorDialogFragment(getResources().getString(R.string.error),messages,this).show();

			return false;
		}else
			return true;
	}
	
	/**
	 * The credential carries only the type of the stored default authentication method, and it is
	 * null when none is stored. The account numbers and currency come from the spinner fields as
	 * they are when this runs.
	 */
	private void getMobilizationSimulation(String amount) {
		
		AuthenticationMethod authMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
		FilledCredential filledCredential = null;
		
		if (authMethod != null) {
			filledCredential = new FilledCredential(String.valueOf(authMethod.getType()));
		}
				
		requestSimulate = new RequestSavingsAccountMobilization(savingsAccNumber,debAccNumber, amount, currency,requestStartDate,filledCredential,null);

		BasePostSpiceRequest<ResponseSavingsAccountMobilization> spiceRequest = null;
		
		spiceRequest = new BasePostSpiceRequest<ResponseSavingsAccountMobilization>(
				ResponseSavingsAccountMobilization.class,requestSimulate,
						getSupportFragmentManager(),"json/priv/savings/liquidate/simul");
		spiceRequest.setRetryPolicy(null);
		spiceManager.execute(spiceRequest, new MobilizationSimulateRequestListener());
		
	}

	/**
	 * On success, this passes the response, the stored request and the display names to the
	 * confirmation activity. Any other reply goes to ErrorHandler, and the form stays as it was.
	 */
	public void onRequestMobilizationSimulateComplete(final ResponseSavingsAccountMobilization simulateResponse) {
		
		if (simulateResponse != null&&simulateResponse.getType()==null) {

				// passar para confirmation
				Intent intent = new Intent(SavingAccountsOperationsMobilizationFragment.this,SavingAccountsOperationsMobilizationConfirmationFragment.class);
				intent.putExtra(SavingAccountsOperationsMobilizationConfirmationFragment.RESPONSE_SIMULATE, simulateResponse);
				intent.putExtra(SavingAccountsOperationsMobilizationConfirmationFragment.REQUEST_SIMULATE, requestSimulate);

				intent.putExtra(SavingAccountsOperationsMobilizationConfirmationFragment.DEB_ACCOUNT_NAME,debAccName);
				intent.putExtra(SavingAccountsOperationsMobilizationConfirmationFragment.DEB_ACCOUNT_CUR,currency);
				
				intent.putExtra(SavingAccountsOperationsMobilizationConfirmationFragment.SAVINGS_ACCOUNT_NAME, savingsAccName);
				
				startActivity(intent);

		} else {
			ErrorHandler.handlePrivateError(simulateResponse, this);
		}
				
	}


	/**
	 * Home closes this activity and reports the item as handled. Every other item goes to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onDestroy() {
		// shouldStop is called only if the manager was started.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onDestroy();
	}

	/**
	 * Success goes to the activity's list handler. Failure shows the same full-screen empty view
	 * as an empty list and passes the exception to ErrorHandler with a null response. Progress
	 * updates drive LoadingFragmentHandler.
	 */
	private final class SavingAccountsListRequestListener implements
			RequestProgressListener,
			RequestListener<ResponseSavingAccountsList> {

		@Override
		public void onRequestSuccess(final ResponseSavingAccountsList accounts) {
			onRequestSavingAccountsListComplete(accounts);
		}

		@Override
		public void onRequestFailure(SpiceException exception) {
			EmptyViewHelper.inflateActivityFullScreenEmptyView(SavingAccountsOperationsMobilizationFragment.this,
					getResources().getString(R.string.no_saving_accounts),
					getResources().getString(R.string.saving_account_opr_title),
					getResources().getString(R.string.saving_account_opr_menu_mobilization));
			ErrorHandler.handlePrivateError(null,
					SavingAccountsOperationsMobilizationFragment.this, exception);

		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress,
					SavingAccountsOperationsMobilizationFragment.this);

		}
	}

	/**
	 * Mirrors SavingAccountsListRequestListener for the current-accounts request.
	 */
	private final class CurrentAccountsListSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseCurrentAccountsList> {

		@Override
		public void onRequestSuccess(ResponseCurrentAccountsList response) {
			onRequestCurrentAccountsListComplete(response);
		}

		@Override
		public void onRequestFailure(SpiceException exception) {
			EmptyViewHelper.inflateActivityFullScreenEmptyView(SavingAccountsOperationsMobilizationFragment.this,
					getResources().getString(R.string.no_saving_accounts),
					getResources().getString(R.string.saving_account_opr_title),
					getResources().getString(R.string.saving_account_opr_menu_mobilization));
			ErrorHandler.handlePrivateError(null, SavingAccountsOperationsMobilizationFragment.this, exception);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress,SavingAccountsOperationsMobilizationFragment.this);
		}
	}
	
	/**
	 * Unlike the list listeners, a failure here does not replace the screen with the empty view;
	 * only ErrorHandler reports it, so the filled form remains.
	 */
	private final class MobilizationSimulateRequestListener implements RequestProgressListener, RequestListener<ResponseSavingsAccountMobilization> {

		@Override
		public void onRequestSuccess(ResponseSavingsAccountMobilization response) {
			onRequestMobilizationSimulateComplete(response);
		}

		@Override
		public void onRequestFailure(SpiceException exception) {
			ErrorHandler.handlePrivateError(null,SavingAccountsOperationsMobilizationFragment.this, exception);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress,SavingAccountsOperationsMobilizationFragment.this);
		}
	}

}
