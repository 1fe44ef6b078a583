/*
 * Lets the user fill in a transfer between accounts of the same bank, check it, and post it as a
 * simulation request; a successful simulation opens TransfersSameBankConfirmationFragment with
 * both the response and the request. onCreate starts the SpiceManager, requests the current
 * accounts and sets up the account-or-NIB and frequency spinners and the text formatters. onResume
 * wires the buttons, date pickers, price list and transfer type spinner. Spinner and picker
 * listeners write shared fields (trfType, trfPeriodType, isAccount, requestStartDate,
 * requestTrfDueDate, beneficiaryAccountNumber), and getInternalTransferSimulation reads them when
 * the confirm button is pressed. The last simulated type and period are kept in SharedPreferences
 * and preselected the next time the spinners are built.
 */
package mz.co.bci.banking.Private.Transfers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.AccountOrNibSpinnerAdapter;
import mz.co.bci.components.Adapters.CurrentAccountsSpinnerAdapter;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.components.Object.User;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.PersistentData;
import mz.co.bci.db.ServiceInfoData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.RequestObjects.RequestCurrentAccountsList;
import mz.co.bci.jsonparser.RequestObjects.RequestInternalTransfer;
import mz.co.bci.jsonparser.Responseobjs.ResponseCurrentAccountsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseInternalTransferSimulation;
import mz.co.bci.jsonparser.Responseobjs.ResponsePriceList;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.DownloadPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.spiceRequests.PriceListRequestListener;
import mz.co.bci.utils.EditTextFormatterListener;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.ValidationClass;

import net.simonvt.datepicker.DatePickerDialogFragment;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;

public class TransfersSameBankFragment extends SessionActivity implements DatePickerDialogFragment.OnDatePickerClickInterface {

	/**
	 * Tag used for every Log call in this class.
	 */
	protected final String TAG = "TransfersSameBkFragment";
	/**
	 * Name of the SharedPreferences file that holds the last simulated transfer type and period,
	 * under the keys "trfTypeItent" and "trfPeriodTypeItent".
	 */
	private final String TRANSFER_TYPE_CONS = "transferTypeContext";

	/**
	 * Runs every network request of this screen; started in onCreate and stopped in onDestroy.
	 */
	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

	public String transferPrefixDescription;

	private CheckBox checkBox;
	private ConstraintLayout AccountOrNibChooserSec;
	private Spinner spinnerDebitedAccountChooser, trfPeriodTypeSpinner, spinnerAccountOrNibChooser;
	/**
	 * debitAccountNumber and debitAccountCurrency come from the debit account spinner. trfType is
	 * "E" or "P" and comes from the transfer type spinner.
	 */
	private String debitAccountNumber, debitAccountCurrency, trfType;
	private Button buttonSelectedStartDate, dueDateButton;
	/**
	 * Picker seeds for the start date and the due date. Months are zero-based as in Calendar. They
	 * are set to today by formatDatePickers and formatDatePickers2, overwritten by the date-set
	 * listeners, and turned into request dates in onDatePickerClick.
	 */
	private int mYearStart, mMonthStart, mDayStart, mDayDueStart, mMonthDueStart, mYearDueStart;
	private EditText edittextTransferAmount, edittextCreditAccount, edittextCreditNib, edittextNotificationEmail, editTextJustificationField;
	/**
	 * requestStartDate and requestTrfDueDate hold server-formatted dates for the request and are
	 * null for eventual transfers. trfPeriodType holds the one-letter frequency code.
	 */
	private String requestStartDate = null, trfPeriodType, trfDueDate, requestTrfDueDate;
	private EditTextFormatterListener etTransferAmountListener, etCreditDescriptionPrefixListener, etCreditAccountListener, etDebitDescriptionPrefixListener, etCreditNibListener;
	private LinearLayout eventual_transfers_1, periodic_transfers_2, periodic_transfers_3, justificationLayout;
	private SharedPreferences transferTypeContext;
	private LinearLayout transfersBeneficiaryButton;
	private LinearLayout transfersBeneficiaryButtonRemove;
	/**
	 * Built by getInternalTransferSimulation and kept so that the simulation success handler can
	 * pass it on to the confirmation screen.
	 */
	private RequestInternalTransfer request;
	/**
	 * True when the account-or-NIB spinner is at position 0 (account number) and false for NIB. It
	 * decides which credit field is read and which extra the beneficiary list receives.
	 */
	private boolean isAccount;
	private TextView textViewBeneficiaryCreditAccount;
	/**
	 * Set when a beneficiary is picked and cleared by the remove button. While it is non-null it
	 * replaces whatever was typed in the credit account or NIB field.
	 */
	private String beneficiaryAccountNumber = null;
	private Calendar DueDate;

	@Override

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.d(TAG, "TransfersSameBankFragment onCreate");
		// The manager must be started before the listeners are attached and before any request is
		// executed below.
		spiceManager.start(this);
		// These calls reattach listeners to requests of these response types that are still
		// pending, so results that arrive after the activity is recreated still reach this screen.
		spiceManager.addListenerIfPending(ResponseCurrentAccountsList.class, null, new CurrentAccountsListSpiceRequestListener());
		spiceManager.addListenerIfPending(ResponseInternalTransferSimulation.class, null, new InternalTransferSimulationRequestListener());
		spiceManager.addListenerIfPending(ResponsePriceList.class, null, new PriceListRequestListener(this));

		// The layout must be set before the findViewById calls here and in the helper methods
		// below.
		setContentView(R.layout.transfers_same_bank_fragment_layout);

		transferTypeContext = getApplicationContext().getSharedPreferences(TRANSFER_TYPE_CONS, Context.MODE_PRIVATE);

		// The accounts result is handled asynchronously by formatAccountChooser, which uses
		// spinnerDebitedAccountChooser; that view is looked up in onResume, not here.
		getAccountsList();
		getAccountOrNibSpinnerData();
		// onResume calls this again. Each call builds a new adapter and reapplies the saved
		// period.
		getFrequencyPeriodTransfers();

		edittextCreditAccount = (EditText) findViewById(R.id.editTextCreditAccount);
		// Formats the typed credit account number in groups of three.
		// etCreditAccountListener.getFormattedText() later supplies the value sent to the server.
		etCreditAccountListener = new EditTextFormatterListener(edittextCreditAccount, EditTextFormatterListener.TYPE_GROUPBY3);
		etCreditAccountListener.startListener();

		edittextCreditNib = (EditText) findViewById(R.id.editTextCreditNib);
		etCreditNibListener = new EditTextFormatterListener(edittextCreditNib, EditTextFormatterListener.TYPE_NIB);
		etCreditNibListener.startListener();

		edittextTransferAmount = (EditText) findViewById(R.id.editTextTransferValue);

		justificationLayout = findViewById(R.id.justificationLayout);
		editTextJustificationField = (EditText) findViewById(R.id.editTextJustificationField);
		User user = PersistentData.getSingleton().getUser();

		// The justification watcher is attached for user type 1 always, and for user type 2 only
		// when the justification state key is "1". For any other user the justification field
		// never appears from amount edits.
		if ((user.getType() == 2) && ServiceInfoData.getJustificationStateKey().equals("1")) {
			addEventListener();
		} else if (user.getType() == 1) {
			addEventListener();
		}

		etTransferAmountListener = new EditTextFormatterListener(edittextTransferAmount, EditTextFormatterListener.TYPE_AMOUNT);
		etTransferAmountListener.startListener();

		// This local variable shadows the field of the same name. The prefix it holds is given
		// only to the two description formatters.
		String transferPrefixDescription = ServiceInfoData.getTransferPrefix();

		EditText editTextDebitDescription = (EditText) findViewById(R.id.editTextDebitDescription);
		// Keeps the service-defined prefix in the debit description field. getFormattedText()
		// returns the value that is sent.
		etDebitDescriptionPrefixListener = new EditTextFormatterListener(editTextDebitDescription, EditTextFormatterListener.TYPE_DESCRIPTION_PREFIX, transferPrefixDescription);
		etDebitDescriptionPrefixListener.startListener();

		EditText editTextCreditDescription = (EditText) findViewById(R.id.editTextCreditDescription);
		etCreditDescriptionPrefixListener = new EditTextFormatterListener(editTextCreditDescription, EditTextFormatterListener.TYPE_DESCRIPTION_PREFIX, transferPrefixDescription);
		etCreditDescriptionPrefixListener.startListener();

	}

	/**
	 * Shows the justification field when the amount is greater than
	 * ServiceInfoData.getJustificationLimitKey() and hides it otherwise. Example: with a limit of
	 * "50000", an amount of 60000 shows the field, while exactly 50000 hides it, because the
	 * comparison is strictly greater than. A blank amount, a blank limit or a null layout leaves
	 * the visibility unchanged.
	 */
	private void addEventListener() {

		edittextTransferAmount.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				// Runs before every edit of the amount. It uses etCreditDescriptionPrefixListener,
				// which onCreate assigns only after this watcher is attached, so the amount must
				// not change before onCreate has finished.
				etCreditDescriptionPrefixListener.startListener();


			}

			@Override
			public void afterTextChanged(Editable editable) {
				String str = editable.toString();
				if (StringUtils.isNotBlank(str)) {
					BigDecimal minValue;
					minValue = FormatterClass.formatNumberToServer(str);
					String justificationLimite = ServiceInfoData.getJustificationLimitKey();
					if (StringUtils.isNotBlank(justificationLimite) && justificationLayout != null) {

						// The limit is parsed with Double.parseDouble, so a limit that is not
						// numeric throws NumberFormatException here.
						if (minValue.compareTo(BigDecimal.valueOf(Double.parseDouble(justificationLimite))) > 0) {
							// Any justification already typed is erased on every amount edit while
							// the amount stays above the limit.
							editTextJustificationField.setText("");
							justificationLayout.setVisibility(View.VISIBLE);
						} else {
							justificationLayout.setVisibility(View.GONE);
						}
					}
				}
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}
		});
	}


	@Override
	public void onResume() {

		Log.d(TAG, "TransfersSameBankFragment onResume");
		super.onResume();
		// The toolbar title and action bar are set on each resume.
		ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.transfers_common_title), getResources().getString(R.string.transfers_same_bank));
		showActionBarItens(R.drawable.bci_logo_selector, null, true);

		// These views are looked up on every resume. Other methods rely on them:
		// formatAccountChooser, the remove handler, activityResult and
		// getInternalTransferSimulation.
		spinnerDebitedAccountChooser = (Spinner) findViewById(R.id.spinnerDebitedAccountChooser);
		spinnerAccountOrNibChooser = (Spinner) findViewById(R.id.spinnerAccountOrNibChooser);
		AccountOrNibChooserSec = (ConstraintLayout) findViewById(R.id.AccountOrNibChooserSec);
		edittextNotificationEmail = (EditText) findViewById(R.id.editTextNotificationEmail);

		eventual_transfers_1 = (LinearLayout) findViewById(R.id.eventual_transfers_1);
		checkBox = findViewById(R.id.checkboxAgreement);
		transfersBeneficiaryButton = findViewById(R.id.transfersBeneficiaryButton);
		initTransfersBeneficiaryButton();
		// The remove button must be assigned before initTransfersBeneficiaryButtonRemove attaches
		// its listener.
		transfersBeneficiaryButtonRemove = findViewById(R.id.transfersBeneficiaryButtonRemove);
		initTransfersBeneficiaryButtonRemove();

		Button buttonCreateTransfer = (Button) findViewById(R.id.buttonConfirm);
		buttonCreateTransfer.setOnClickListener(new View.OnClickListener() {
			// when pressed to go to next Fragment (info verfication)
			@Override
			public void onClick(View v) {

				getInternalTransferSimulation();
			}
		});

		// Both picker setups reset their seeds to today on every resume, so a date chosen earlier
		// is not kept as the next picker default.
		formatDatePickers();
		formatDatePickers2();

		// Both of these calls look up views that exist only after setContentView.
		formatPriceList();
		getListTransfersType();

		getFrequencyPeriodTransfers();
		// Shows any error messages queued for the first transfer step.
		ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP1_TAG, this);
	}

	/**
	 * Opens BeneficiariesListFragment. In account mode it passes IS_EXTERNAL_TRANSFER_TAG=false,
	 * and in NIB mode it passes IS_INTERNAL_NIB_TRANSFER_TAG=true. The chosen beneficiary comes
	 * back through activityResultLauncher and is handled by activityResult.
	 */
	private void initTransfersBeneficiaryButton() {
		transfersBeneficiaryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TransfersSameBankFragment.this, BeneficiariesListFragment.class);
				if (isAccount) {
					intent.putExtra(ActivitiesWorkFlow.IS_EXTERNAL_TRANSFER_TAG, false);
				} else {
					intent.putExtra(ActivitiesWorkFlow.IS_INTERNAL_NIB_TRANSFER_TAG, true);
				}
				activityResultLauncher.launch(intent);
			}
		});
	}

	/**
	 * Undoes a beneficiary selection. It clears beneficiaryAccountNumber, hides the beneficiary
	 * text, shows an empty manual field for the current mode again, shows the chooser again and
	 * swaps the add and remove buttons back.
	 */
	private void initTransfersBeneficiaryButtonRemove() {
		transfersBeneficiaryButtonRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				beneficiaryAccountNumber = null;

				textViewBeneficiaryCreditAccount = (TextView) findViewById(R.id.textViewCreditAccount);
				textViewBeneficiaryCreditAccount.setVisibility(View.GONE);

				// Position 0 of the chooser is account number and position 1 is NIB, following the
				// order in createAccountTypeSpinnerData.
				if (spinnerAccountOrNibChooser.getSelectedItemPosition() == 0) {
					edittextCreditAccount.setText("");
					edittextCreditAccount.setVisibility(View.VISIBLE);
				} else {
					edittextCreditNib.setText("");
					edittextCreditNib.setVisibility(View.VISIBLE);
				}

				AccountOrNibChooserSec.setVisibility(View.VISIBLE);
				spinnerAccountOrNibChooser.setVisibility(View.VISIBLE);

				transfersBeneficiaryButtonRemove = (LinearLayout) findViewById(R.id.transfersBeneficiaryButtonRemove);
				transfersBeneficiaryButtonRemove.setVisibility(View.GONE);
				transfersBeneficiaryButton.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Stores the returned beneficiary number and shows it. It is grouped in threes when the
	 * chooser is at position 0 and formatted as a NIB otherwise. The manual fields and the chooser
	 * are hidden, so the mode, and with it isAccount, cannot change while a beneficiary is set;
	 * getInternalTransferSimulation therefore puts the number in the matching request field.
	 */
	private void activityResult(Intent data) {
		beneficiaryAccountNumber = data.getStringExtra(ActivitiesWorkFlow.BENEFICIARIES_ACCOUNT_NUMBER_TAG);

		textViewBeneficiaryCreditAccount = (TextView) findViewById(R.id.textViewCreditAccount);
		textViewBeneficiaryCreditAccount.setVisibility(View.VISIBLE);
		if (spinnerAccountOrNibChooser.getSelectedItemPosition() == 0) {
			textViewBeneficiaryCreditAccount.setText(FormatterClass.formatNumberToGroupBy3(beneficiaryAccountNumber));
		} else {
			textViewBeneficiaryCreditAccount.setText(FormatterClass.formatNumberToNib(beneficiaryAccountNumber));
		}
		edittextCreditAccount.setVisibility(View.GONE);
		edittextCreditNib.setVisibility(View.GONE);
		spinnerAccountOrNibChooser.setVisibility(View.GONE);
		AccountOrNibChooserSec.setVisibility(View.GONE);

		transfersBeneficiaryButtonRemove = (LinearLayout) findViewById(R.id.transfersBeneficiaryButtonRemove);
		transfersBeneficiaryButtonRemove.setVisibility(View.VISIBLE);
		transfersBeneficiaryButton.setVisibility(View.GONE);
	}

	/**
	 * registerForActivityResult has to be called before the activity is started, so the launcher
	 * is created in a field initializer.
	 */
	private final ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					// Only a RESULT_OK result that carries data applies a beneficiary. A cancelled
					// selection leaves the form as it was.
					if (result != null && result.getData() != null && result.getResultCode() == Activity.RESULT_OK) {
						activityResult(result.getData());
					}
				}
			});

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar home button closes this screen.
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Wires the start date picker. The date button and the remove button open the same dialog
	 * seeded with mYearStart, mMonthStart and mDayStart. mDateSetListenerStartDate stores the
	 * choice, and the dialog then calls onDatePickerClick with FRAGMENT_TRANSFERS_TAG.
	 */
	private void formatDatePickers() {

		LinearLayout btDatePickerStartDateLayout = (LinearLayout) findViewById(R.id.filterStartDateLayout);
		buttonSelectedStartDate = btDatePickerStartDateLayout.findViewById(R.id.buttonSelectedDate);
		buttonSelectedStartDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DatePickerDialogFragment mDialogStartDate = new DatePickerDialogFragment(TransfersSameBankFragment.this, mDateSetListenerStartDate, mYearStart, mMonthStart, mDayStart,
						TransfersSameBankFragment.this, ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG);
				mDialogStartDate.show(getSupportFragmentManager(), ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG);
				Log.d(TAG, "Opening datePickerStartDate");
			}
		});

		Button imageButtonRemove = (Button) btDatePickerStartDateLayout.findViewById(R.id.imageButtonRemove);
		imageButtonRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DatePickerDialogFragment mDialogStartDate = new DatePickerDialogFragment(TransfersSameBankFragment.this, mDateSetListenerStartDate, mYearStart, mMonthStart, mDayStart,
						TransfersSameBankFragment.this, ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG);
				mDialogStartDate.show(getSupportFragmentManager(), ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG);
				Log.d(TAG, "Opening datePickerStartDate");
			}
		});

		// The seeds are set to today after the listeners are wired; the listeners read them only
		// on a later click.
		final Calendar cal = Calendar.getInstance();
		mYearStart = cal.get(Calendar.YEAR);
		mMonthStart = cal.get(Calendar.MONTH);
		mDayStart = cal.get(Calendar.DAY_OF_MONTH);

	}

	/**
	 * Same setup as formatDatePickers, for the due date. It uses the mYearDueStart, mMonthDueStart
	 * and mDayDueStart seeds, mDateSetListenerDuetDate and FRAGMENT_TRANSFERS_DUE_DATE_TAG.
	 */
	private void formatDatePickers2() {

		LinearLayout dueDatePickerLayout = (LinearLayout) findViewById(R.id.filterDueDateLayout);
		dueDateButton = dueDatePickerLayout.findViewById(R.id.buttonSelectedDate);
		dueDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DatePickerDialogFragment mDialogStartDate = new DatePickerDialogFragment(TransfersSameBankFragment.this, mDateSetListenerDuetDate, mYearDueStart, mMonthDueStart, mDayDueStart,
						TransfersSameBankFragment.this, ActivitiesWorkFlow.FRAGMENT_TRANSFERS_DUE_DATE_TAG);
				mDialogStartDate.show(getSupportFragmentManager(), ActivitiesWorkFlow.FRAGMENT_TRANSFERS_DUE_DATE_TAG);
				Log.d(TAG, "Opening datePickerStartDate");
			}
		});

		Button imageButtonRemove = (Button) dueDatePickerLayout.findViewById(R.id.imageButtonRemove);
		imageButtonRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DatePickerDialogFragment mDialogStartDate = new DatePickerDialogFragment(TransfersSameBankFragment.this, mDateSetListenerDuetDate, mYearDueStart, mMonthDueStart, mDayDueStart,
						TransfersSameBankFragment.this, ActivitiesWorkFlow.FRAGMENT_TRANSFERS_DUE_DATE_TAG);
				mDialogStartDate.show(getSupportFragmentManager(), ActivitiesWorkFlow.FRAGMENT_TRANSFERS_DUE_DATE_TAG);
				Log.d(TAG, "Opening datePickerStartDate");
			}
		});

		final Calendar cal = Calendar.getInstance();
		mYearDueStart = cal.get(Calendar.YEAR);
		mMonthDueStart = cal.get(Calendar.MONTH);
		mDayDueStart = cal.get(Calendar.DAY_OF_MONTH);

	}

	/**
	 * Only stores the picked values. No request date is set until onDatePickerClick runs.
	 * monthOfYear is zero-based, so the log line adds 1.
	 */
	private DatePickerDialogFragment.OnDateSetListener mDateSetListenerStartDate = new DatePickerDialogFragment.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
		                      int dayOfMonth) {
			mYearStart = year;
			mMonthStart = monthOfYear;
			mDayStart = dayOfMonth;
			Log.d(TAG, "Selected start date: " + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
		}

	};

	/**
	 * Stores the picked due date values for onDatePickerClick to format. Like the start listener,
	 * its log message says "start date".
	 */
	private DatePickerDialogFragment.OnDateSetListener mDateSetListenerDuetDate = new DatePickerDialogFragment.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
		                      int dayOfMonth) {
			mYearDueStart = year;
			mMonthDueStart = monthOfYear;
			mDayDueStart = dayOfMonth;
			Log.d(TAG, "Selected start date: " + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
		}

	};

	/**
	 * Labels the price list button. A click downloads the PDF from
	 * ServiceInfoData.getPriceListUrl() as "BCI_pricing.pdf" without retries and hands the result
	 * to PriceListRequestListener.
	 */
	private void formatPriceList() {
		LinearLayout btPriceList = (LinearLayout) findViewById(R.id.priceListLayout);

		TextView buttonText = btPriceList.findViewById(R.id.bottomMenuText);
		buttonText.setText(getResources().getString(R.string.transfers_consult_price_list));

		btPriceList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DownloadPdfSpiceRequest downloadPdfSpiceRequest = new DownloadPdfSpiceRequest<ResponsePriceList>(ResponsePriceList.class, getSupportFragmentManager(), ServiceInfoData.getPriceListUrl(), "BCI_pricing.pdf", getApplicationContext());
				downloadPdfSpiceRequest.setRetryPolicy(null);
				spiceManager.execute(downloadPdfSpiceRequest, new PriceListRequestListener(TransfersSameBankFragment.this));
			}
		});
	}

	/**
	 * Fills the debit spinner from the accounts response. The position passed to onItemSelected
	 * indexes the same list given to the adapter, so the selected row maps straight to its account
	 * number and base currency. The currency is also shown next to the amount field.
	 */
	private void formatAccountChooser(final ResponseCurrentAccountsList response) {

		//******************** set view to chooser through custom adapter **************************
		spinnerDebitedAccountChooser.setAdapter(new CurrentAccountsSpinnerAdapter(this, R.layout.row_spinner_account_chooser, response.getCurrentAccount()));

		//******************** set listener and populate other views **********************************
		spinnerDebitedAccountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				debitAccountNumber = response.getCurrentAccount().get(position).getAccNum();
				debitAccountCurrency = response.getCurrentAccount().get(position).getBaseCur();

				TextView transferCurrency = (TextView) findViewById(R.id.textViewTransferValueCurrency);
				transferCurrency.setText(debitAccountCurrency);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	//********** get list of transfer types and associated fields **********************
	private void getListTransfersType() {
		// Builds the transfer type spinner and shows or hides the date and frequency sections to
		// match it.
		Spinner periodTrf = findViewById(R.id.Transfer_type);
		eventual_transfers_1 = (LinearLayout) findViewById(R.id.eventual_transfers_1);
		periodic_transfers_2 = (LinearLayout) findViewById(R.id.periodic_transfers_2);
		periodic_transfers_3 = (LinearLayout) findViewById(R.id.periodic_transfers_3);


		// Get transfer type options
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.type_transfers, R.layout.simple_adaptive_spinner_item);
		adapter.setDropDownViewResource(R.layout.simple_adaptive_spinner_dropdown_item);

		periodTrf.setAdapter(adapter);

		periodTrf.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Show/hide fields based on selected tranfer type (Eventual or Periodic)
				if (Objects.equals(parent.getSelectedItem().toString(), getResources().getString(R.string.eventual_text))) {
					trfType = "E";
					requestTrfDueDate = null;
					eventual_transfers_1.setVisibility(View.VISIBLE);
					periodic_transfers_2.setVisibility(View.GONE);
					periodic_transfers_3.setVisibility(View.GONE);
					initDatePickerForEventualTransfer();
				} else {
					if (Objects.equals(parent.getSelectedItem().toString(), getResources().getString(R.string.periodic_text))) {
						trfType = "P";
						eventual_transfers_1.setVisibility(View.VISIBLE);
						periodic_transfers_2.setVisibility(View.VISIBLE);
						periodic_transfers_3.setVisibility(View.VISIBLE);
						initDatePickersForPeriodicTransfer();

					} else {
						eventual_transfers_1.setVisibility(View.GONE);
						periodic_transfers_2.setVisibility(View.GONE);
						periodic_transfers_3.setVisibility(View.GONE);
					}

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {


			}
		});


		// Preselects the type from the last simulation, defaulting to "E". "E", in any case,
		// selects position 0 and any other saved value selects position 1; for example, a saved
		// "P" gives position 1.
		String transferTypeIntent = transferTypeContext.getString("trfTypeItent", "E");
		if (Objects.nonNull(transferTypeIntent)) {
			periodTrf.setSelection(transferTypeIntent.equalsIgnoreCase("E") ? 0 : 1);
		} else {
			periodTrf.setSelection(0);
		}
	}

	/**
	 * Defaults both request dates to tomorrow, but shows the "select" text on both buttons;
	 * validateFields rejects a periodic transfer until both buttons show a picked date. Joda
	 * months start at 1, so no +1 is needed here, and plusDays rolls over month ends, for example
	 * from the last day of a month to the 1st of the next.
	 */
	private void initDatePickersForPeriodicTransfer() {
		LocalDate defaultDate = LocalDate.now().plusDays(1);
		// The date string is not zero-padded, for example month 3 and day 7 become "...-3-7".
		// formatDateToServer receives it in the same form that onDatePickerClick builds.
		String defaultDateStr = defaultDate.getYear() + "-" + defaultDate.getMonthOfYear() + "-" + defaultDate.getDayOfMonth();
		dueDateButton.setText(getResources().getText(R.string.generic_select));
		buttonSelectedStartDate.setText(getResources().getText(R.string.generic_select));
		requestStartDate = FormatterClass.formatDateToServer(defaultDateStr);
		requestTrfDueDate = FormatterClass.formatDateToServer(defaultDateStr);
	}

	/**
	 * Eventual transfers send no dates by default. The start date section stays visible, though,
	 * so picking a date through onDatePickerClick still sets requestStartDate.
	 */
	private void initDatePickerForEventualTransfer() {
		buttonSelectedStartDate.setText(getResources().getText(R.string.no_date_selected));
		requestStartDate = null;
		requestTrfDueDate = null;
	}

	/**
	 * Builds the frequency spinner and maps each label to a code: daily D, weekly W, fortnightly
	 * Q, monthly M, quarterly T, semester S, yearly Y, end of month U. A label that matches none
	 * of them leaves trfPeriodType unchanged.
	 */
	private void getFrequencyPeriodTransfers() {

		Spinner periodTrfFrequency = findViewById(R.id.Transfer_frequency);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.type_period, R.layout.simple_adaptive_spinner_item);
		adapter.setDropDownViewResource(R.layout.simple_adaptive_spinner_dropdown_item);
		periodTrfFrequency.setAdapter(adapter);
		periodTrfFrequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (Objects.equals(parent.getSelectedItem().toString(), getResources().getString(R.string.daily))) {
					trfPeriodType = "D";
				} else if (Objects.equals(parent.getSelectedItem().toString(), getResources().getString(R.string.weekly))) {
					trfPeriodType = "W";
				} else if (Objects.equals(parent.getSelectedItem().toString(), getResources().getString(R.string.fortnightly))) {
					trfPeriodType = "Q";
				} else if (Objects.equals(parent.getSelectedItem().toString(), getResources().getString(R.string.monthly))) {
					trfPeriodType = "M";
				} else if (Objects.equals(parent.getSelectedItem().toString(), getResources().getString(R.string.quarterly))) {
					trfPeriodType = "T";
				} else if (Objects.equals(parent.getSelectedItem().toString(), getResources().getString(R.string.semester))) {
					trfPeriodType = "S";
				} else if (Objects.equals(parent.getSelectedItem().toString(), getResources().getString(R.string.yearly))) {
					trfPeriodType = "Y";
				} else if (Objects.equals(parent.getSelectedItem().toString(), getResources().getString(R.string.end_of_month))) {
					trfPeriodType = "U";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Preselects the last simulated period, defaulting to "D". The positions 0 to 7 must
		// follow the entry order of R.array.type_period; an unknown code falls back to position 0.
		String trfPeriodTypeIntent = transferTypeContext.getString("trfPeriodTypeItent", "D");
		if (Objects.nonNull(trfPeriodTypeIntent)) {
			int implPeriod;
			if (trfPeriodTypeIntent.equalsIgnoreCase("D")) {
				implPeriod = 0;
			} else if (trfPeriodTypeIntent.equalsIgnoreCase("W")) {
				implPeriod = 1;
			} else if (trfPeriodTypeIntent.equalsIgnoreCase("Q")) {
				implPeriod = 2;
			} else if (trfPeriodTypeIntent.equalsIgnoreCase("M")) {
				implPeriod = 3;
			} else if (trfPeriodTypeIntent.equalsIgnoreCase("T")) {
				implPeriod = 4;
			} else if (trfPeriodTypeIntent.equalsIgnoreCase("S")) {
				implPeriod = 5;
			} else if (trfPeriodTypeIntent.equalsIgnoreCase("Y")) {
				implPeriod = 6;
			} else if (trfPeriodTypeIntent.equalsIgnoreCase("U")) {
				implPeriod = 7;
			} else {
				implPeriod = 0;
			}
			periodTrfFrequency.setSelection(implPeriod);
		}
	}

	/**
	 * Returns the current moment with only the year, zero-based month and day replaced; the time
	 * of day stays as it is now.
	 */
	protected Calendar getCalendar(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		return cal;
	}

	@Override
	public void onDatePickerClick(String tag) {
		if (tag.equals(ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG)) {
			String strDate = mYearStart + "-" + (mMonthStart + 1 ) + "-" + mDayStart;
			requestStartDate = FormatterClass.formatDateToServer(strDate);
			buttonSelectedStartDate.setText(strDate);
		}
		if (tag.equals(ActivitiesWorkFlow.FRAGMENT_TRANSFERS_DUE_DATE_TAG)) {
			String strDate = mYearDueStart + "-" + (mMonthDueStart + 1) + "-" + mDayDueStart;
			requestTrfDueDate = FormatterClass.formatDateToServer(strDate);
			dueDateButton.setText(strDate);
		}
	}

	/**
	 * Posts an empty RequestCurrentAccountsList to "json/priv/cust/caccl" without retries. The
	 * result goes to onRequestCurrentAccountsListComplete.
	 */
	private void getAccountsList() {

		RequestCurrentAccountsList request = new RequestCurrentAccountsList();

		String requestUrl = "json/priv/cust/caccl";
		BasePostSpiceRequest<ResponseCurrentAccountsList> currentAccountsListSpiceRequest = new BasePostSpiceRequest<>(ResponseCurrentAccountsList.class, request, getSupportFragmentManager(), requestUrl);
		currentAccountsListSpiceRequest.setRetryPolicy(null);
		spiceManager.execute(currentAccountsListSpiceRequest, new CurrentAccountsListSpiceRequestListener());
	}

	/**
	 * A failed accounts request replaces the screen with the no-accounts view and reports the
	 * error. Progress updates drive the shared loading indicator.
	 */
	private final class CurrentAccountsListSpiceRequestListener implements
			RequestProgressListener, RequestListener<ResponseCurrentAccountsList> {
		@Override
		public void onRequestFailure(SpiceException error) {

			EmptyViewHelper.inflateActivityFullScreenEmptyView(TransfersSameBankFragment.this, getResources().getString(R.string.transfers_no_accounts), getResources().getString(R.string.transfers_common_title), getResources().getString(R.string.transfers_same_bank));
			ErrorHandler.handlePrivateError(null, TransfersSameBankFragment.this, error);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, TransfersSameBankFragment.this);
		}

		@Override
		public void onRequestSuccess(ResponseCurrentAccountsList result) {

			onRequestCurrentAccountsListComplete(result);
		}
	}

	/**
	 * A null response or one with a non-null type is treated as a server error: the no-accounts
	 * view is shown and the error is reported. An empty or missing account list shows the same
	 * view without an error. Otherwise the debit spinner is filled.
	 */
	public void onRequestCurrentAccountsListComplete(ResponseCurrentAccountsList response) {

		// error
		if (response == null || response.getType() != null) {

			EmptyViewHelper.inflateActivityFullScreenEmptyView(TransfersSameBankFragment.this, getResources().getString(R.string.transfers_no_accounts), getResources().getString(R.string.transfers_common_title), getResources().getString(R.string.transfers_same_bank));
			ErrorHandler.handlePrivateError(response, TransfersSameBankFragment.this);
			return;
		}

		// unexpected result
		if (response.getCurrentAccount() == null || response.getCurrentAccount().isEmpty()) {
			EmptyViewHelper.inflateActivityFullScreenEmptyView(this, getResources().getString(R.string.transfers_no_accounts), getResources().getString(R.string.transfers_common_title), getResources().getString(R.string.transfers_same_bank));
		} else {
			formatAccountChooser(response);
		}

	}

	/**
	 * Sets up the account-or-NIB chooser. Switching mode hides the other field and clears it, so a
	 * value typed in the hidden field is never sent.
	 */
	private void getAccountOrNibSpinnerData() {

		spinnerAccountOrNibChooser = (Spinner) findViewById(R.id.spinnerAccountOrNibChooser);
		//******************** set view to chooser through custom adapter **************************
		spinnerAccountOrNibChooser.setAdapter(new AccountOrNibSpinnerAdapter(this, R.layout.row_spinner_account_nib_chooser, createAccountTypeSpinnerData()));
		spinnerAccountOrNibChooser.setSelection(0);

		//******************** set listener and populate other views **********************************
		spinnerAccountOrNibChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				switch (position) {
					case 0:
						isAccount = true;
						edittextCreditNib.setVisibility(View.GONE);
						edittextCreditNib.setText("");
						edittextCreditAccount.setVisibility(View.VISIBLE);

						break;
					case 1:
						isAccount = false;
						edittextCreditAccount.setVisibility(View.GONE);
						edittextCreditAccount.setText("");
						edittextCreditNib.setVisibility(View.VISIBLE);

						break;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	/**
	 * The order of these strings sets the positions used everywhere: 0 is account number and 1 is
	 * NIB.
	 */
	private String[] createAccountTypeSpinnerData() {
		return new String[]{getResources().getString(R.string.transfers_spinner_account), getResources().getString(R.string.transfers_spinner_nib)};
	}

	/**
	 * Collects every failed rule and shows them together in one dialog. It returns true only when
	 * none failed. Only these are checked: the credit account or NIB, the amount, the email, the
	 * agreement, the periodic dates and the justification.
	 */
	private boolean validateFields(String creditAccountNumber, String transferAmount, String debitdescriptionPrefix,
	                               String crediedescriptionPrefix, String notificationEmail, boolean agreement,
	                               String nib, String type, String periodType, String dueDatee, String editTextJustificationField) {

		ArrayList<String> errorMsg = new ArrayList<String>();

		// getInternalTransferSimulation leaves the unused credit field as "", so this fails only
		// when the one that applies is empty as well.
		if (creditAccountNumber.equalsIgnoreCase("") && nib.equalsIgnoreCase("")) {
			errorMsg.add(getResources().getString(R.string.error_invalid_credit_account));
		}

		// The amount must parse as a number above zero; "0.00" fails. Text that is not numeric
		// throws NumberFormatException from parseDouble.
		if (transferAmount == null || transferAmount.equalsIgnoreCase("") || Double.parseDouble(transferAmount) <= 0) {
			errorMsg.add(getResources().getString(R.string.error_invalid_amount));
		}

		// The notification email is optional and is validated only when it is not empty.
		if (!notificationEmail.equalsIgnoreCase("") && !ValidationClass.isValidEmail(notificationEmail)) {
			errorMsg.add(getResources().getString(R.string.error_invalid_email));
		}

		if (agreement == false) {
			errorMsg.add(getResources().getString(R.string.error_agreement));
		}

		// For periodic transfers, both date buttons must have left the "select" text. After that,
		// a start date or due date equal to today is rejected. All three dates go through
		// formatDateToDisplay, so they are compared in the same format.
		if (type.equalsIgnoreCase("P")) {
			if (this.dueDateButton.getText().equals(getResources().getString(R.string.generic_select))
					|| this.buttonSelectedStartDate.getText().equals(getResources().getString(R.string.generic_select))) {
				errorMsg.add(getResources().getString(R.string.invalid_date_error));
			}
			LocalDate today = LocalDate.now();
			String todayStr = today.getYear() + "-" + today.getMonthOfYear() + "-" + today.getDayOfMonth();
			String selectedStartDate = FormatterClass.formatDateToDisplay(this.requestStartDate);
			String selectedDueDate = FormatterClass.formatDateToDisplay(this.requestTrfDueDate);
			todayStr = FormatterClass.formatDateToDisplay(todayStr);

			if ((selectedStartDate != null && selectedStartDate.equals(todayStr))
					|| selectedDueDate != null && selectedDueDate.equals(todayStr)) {
				errorMsg.add(getResources().getString(R.string.error_invalid_date_oper));
			}


		}

		// A justification is required only while its field is visible, that is, while the amount
		// is above the limit.
		if (justificationLayout.getVisibility() == View.VISIBLE) {
			if (StringUtils.isBlank(editTextJustificationField)) {
				errorMsg.add(getString(R.string.justification_error));
			}
		}

		if (!errorMsg.isEmpty()) { // at least one error exist
			DynamicErrorDialogFragment errorFragment = new DynamicErrorDialogFragment(getResources().getString(R.string.error), errorMsg, this);
			errorFragment.show();
			return false;
		} else {
			return true; // no error message were recorded
		}
	}

	/**
	 * Runs when the confirm button is pressed. A picked beneficiary takes precedence over typed
	 * input. isAccount decides whether the value goes into the account number or the NIB, and the
	 * other one stays "". The formatted texts are validated, the request is built and the
	 * simulation is posted.
	 */
	private void getInternalTransferSimulation() {

		String creditAccountNumber = "";
		String creditNib = "";
		if (beneficiaryAccountNumber != null) {
			if (!isAccount) {
				creditNib = beneficiaryAccountNumber;
			} else {
				creditAccountNumber = beneficiaryAccountNumber;
			}
		} else {
			if (!isAccount) {
				creditNib = etCreditNibListener.getFormattedText();
			} else {
				creditAccountNumber = etCreditAccountListener.getFormattedText();
			}
		}

		String transferAmount = etTransferAmountListener.getFormattedText();
		String debitDescriptionPrefix = etDebitDescriptionPrefixListener.getFormattedText();
		String creditdescriptionPrefix = etCreditDescriptionPrefixListener.getFormattedText();
		String notificationEmail = edittextNotificationEmail.getText().toString();
		String trfJustification = editTextJustificationField.getText().toString();

		if (validateFields(creditAccountNumber, transferAmount, debitDescriptionPrefix, creditdescriptionPrefix,
				notificationEmail, checkBox.isChecked(), creditNib, trfType, trfPeriodType, trfDueDate, trfJustification)) {

			// validation completed, no errors, invoke request

			request = new RequestInternalTransfer(null, null, debitAccountNumber, creditAccountNumber, transferAmount, debitAccountCurrency, debitDescriptionPrefix, creditdescriptionPrefix, this.requestStartDate, notificationEmail, creditNib, trfType, trfPeriodType, requestTrfDueDate, trfJustification);

			// When a default authentication method exists, the request carries a FilledCredential
			// holding that method's type.
			AuthenticationMethod authenticationMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();

			if (authenticationMethod != null) {
				FilledCredential tempFillCred = new FilledCredential(String.valueOf(authenticationMethod.getType()));
				request.setFilledCred(tempFillCred);
			}

			// get data from service and send request
			String requestUrl = "json/priv/trf/internal/simul";
			// The simulation is posted without retries. InternalTransferSimulationRequestListener
			// forwards the result to onRequestInternalTransferSimulationComplete.
			BasePostSpiceRequest<ResponseInternalTransferSimulation> internalTransferRequest = new BasePostSpiceRequest<>(ResponseInternalTransferSimulation.class, request, getSupportFragmentManager(), requestUrl);
			internalTransferRequest.setRetryPolicy(null);
			spiceManager.execute(internalTransferRequest, new InternalTransferSimulationRequestListener());
			return;
		}
	}

	/**
	 * Forwards a successful simulation, reports a failed one and drives the loading indicator with
	 * progress updates.
	 */
	private final class InternalTransferSimulationRequestListener implements RequestProgressListener, RequestListener<ResponseInternalTransferSimulation> {

		@Override
		public void onRequestSuccess(ResponseInternalTransferSimulation result) {
			onRequestInternalTransferSimulationComplete(result);
		}

		@Override
		public void onRequestFailure(SpiceException error) {
			ErrorHandler.handlePrivateError(null, TransfersSameBankFragment.this, error);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, TransfersSameBankFragment.this);
		}
	}

	public void onRequestInternalTransferSimulationComplete(ResponseInternalTransferSimulation response) {
		// A null response or one with a non-null type is reported as an error, and the screen
		// stays open.
		if (response == null || response.getType() != null) {
			ErrorHandler.handlePrivateError(response, TransfersSameBankFragment.this);
			return;
		}

		Intent intent = new Intent(TransfersSameBankFragment.this, TransfersSameBankConfirmationFragment.class);
		intent.putExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, response);
		intent.putExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, request);
		// The type and period are saved only after a successful simulation; getListTransfersType
		// and getFrequencyPeriodTransfers preselect them the next time they run. apply() writes to
		// disk in the background.
		SharedPreferences.Editor transferTypeContextEditor = transferTypeContext.edit();
		transferTypeContextEditor.putString("trfTypeItent", trfType);
		transferTypeContextEditor.putString("trfPeriodTypeItent", trfPeriodType);
		transferTypeContextEditor.apply();

		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		// Stops the manager only if onCreate got as far as starting it.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onDestroy();
	}
}
