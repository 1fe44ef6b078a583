/*
 * Drives the tablet form for a transfer to another account at the same bank. It loads the user's
 * debit accounts, lets the user type a credit account or NIB or pick a saved beneficiary, choose
 * an eventual or periodic schedule and a start date, and then sends a simulation request. Every
 * request goes through one RoboSpice SpiceManager, which is started in onCreate and stopped in
 * onDestroy. onCreateView inflates the layout and wires the spinners and formatters, while
 * onResume, through onActivityCrtd, binds the remaining views and replays any chosen beneficiary
 * and date, so choices kept in fields outlive the view being recreated. A successful simulation
 * replaces this fragment with the confirmation fragment and passes it the built request and the
 * response.
 */
package mz.co.bci.banking.Private.Transfers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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
import java.util.Calendar;

import mz.co.bci.R;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.AccountOrNibSpinnerAdapter;
import mz.co.bci.components.Adapters.BeneficiariesEndlessAdapter;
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
import mz.co.bci.widget.TypefacedTextView;

import net.simonvt.datepicker.DatePickerDialogFragment;

import org.apache.commons.lang3.StringUtils;

/**
 * Receives date picks through onDatePickerClick and beneficiary choices from the list dialog
 * through onFinishEditDialog; both write into fields that onActivityCrtd replays.
 */
public class TransfersSameBankFragmentTablet extends Fragment implements DatePickerDialogFragment.OnDatePickerClickInterface, BeneficiariesEndlessAdapter.BenefeciaresListDialogListener {

	protected final String TAG = "TransfersSameBankFragment";

	/**
	 * Created with the fragment but usable only between spiceManager.start in onCreate and
	 * shouldStop in onDestroy.
	 */
	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

	private Private2Activity fa;
	private LayoutInflater inflater;
	private ViewGroup container;
	private LinearLayout ll;
	/**
	 * Set to "E" or "P" only when the selected label matches the eventual or periodic string; any
	 * other label leaves it at its previous value, which is null until one of those two is picked.
	 */
	private String trfType;

	private LinearLayout eventual_transfers_1;
	private LinearLayout eventual_transfers_2;
	private LinearLayout periodic_transfers_2;
	private LinearLayout periodic_transfers_3;
	private Spinner trfPeriodTypeSpinner;
	/**
	 * One-letter code chosen by label in getFrequencyPeriodTransfers; an unmatched label leaves
	 * the previous value, null at first.
	 */
	private String trfPeriodType;
	private String trfDueDate = null;
	/**
	 * Non-null while a saved beneficiary is chosen; it then takes precedence over the typed
	 * account or NIB when the request is built.
	 */
	private String beneficiaryAccountNumber = null;
	private Spinner spinnerAccountChooser;
	private Spinner spinnerAccountOrNibChooser;
	private CheckBox checkBox;
	private String creditAccount;
	private String creditNib;
	private String creditDescription;
	private String debitDescription;
	private String debitAccountNumber;
	private String debitAccountCurrency;
	private EditText edittextCreditAccount;
	private EditText edittextCreditNib;
	private EditText edittextTransferAmount;
	private EditText edittextNotificationEmail;
	private String transferAmount;
	private String notificationEmail;
	private Button buttonSelectedStartDate;
	/**
	 * Start date in server format, or null when none is chosen; validateFields fills in today's
	 * date when it is still null.
	 */
	private String requestStartDate = null;
	/**
	 * Set by onDatePickerClick; while non-null, formatDatePickers keeps the stored date instead of
	 * today and onActivityCrtd replays the pick.
	 */
	private String dateFragmentTag;
	private LinearLayout transfersBeneficiaryButton;
	private LinearLayout transfersBeneficiaryButtonRemove;
	private TextView textViewBeneficiaryCreditAccount;
	/**
	 * Initial values handed to the date picker and written back by mDateSetListenerStartDate;
	 * onDatePickerClick formats them into the button text.
	 */
	private int mYearStart;
	private int mMonthStart;
	private int mDayStart;
	private LinearLayout justificationLayout;
	private EditText editTextJustificationField;

	private EditTextFormatterListener etCreditAccountListener;

	private EditTextFormatterListener etCreditNibListener;

	private EditTextFormatterListener etTransferAmountListener;

	private EditTextFormatterListener etDebitDescriptionPrefixListener;

	private EditTextFormatterListener etCreditDescriptionPrefixListener;

	/**
	 * True when position 0 (account) of the account/NIB spinner is selected; decides which text
	 * becomes creditAccount or creditNib and which beneficiary list mode opens.
	 */
	private boolean isAccount;

	// /All of the requests
	private RequestInternalTransfer request;

	/**
	 * -1 means no debit account has been selected yet; otherwise the last position, kept so
	 * formatAccountChooser can restore it after the view is rebuilt.
	 */
	private int spinnerAccountChooserPosition = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(TAG, "TransfersSameBankFragment onCreate");
		this.inflater = inflater;
		this.container = container;
		fa = (Private2Activity) (super.getActivity());

		// A layout kept from an earlier view creation may still be attached to its old parent, so
		// it is detached before the field takes a fresh inflation.
		if (ll != null) {
			ViewGroup parent = (ViewGroup) ll.getParent();
			if (parent != null)
				parent.removeView(ll);
		}
		ll = (LinearLayout) inflater.inflate(R.layout.transfers_same_bank_fragment_layout, container, false);

		// Starts the asynchronous account load; the result arrives through
		// CurrentAccountsListSpiceRequestListener in onRequestCurrentAccountsListComplete.
		getAccountsList();
		getListTransfersType();
		getFrequencyPeriodTransfers();
		getAccountOrNibSpinnerData();

		edittextCreditAccount = (EditText) ll.findViewById(R.id.editTextCreditAccount);
		etCreditAccountListener = new EditTextFormatterListener(edittextCreditAccount, EditTextFormatterListener.TYPE_GROUPBY3);
		etCreditAccountListener.startListener();

		edittextCreditNib = (EditText) ll.findViewById(R.id.editTextCreditNib);
		etCreditNibListener = new EditTextFormatterListener(edittextCreditNib, EditTextFormatterListener.TYPE_NIB);
		etCreditNibListener.startListener();

		edittextTransferAmount = (EditText) ll.findViewById(R.id.editTextTransferValue);
		edittextTransferAmount = (EditText) ll.findViewById(R.id.editTextTransferValue);

		justificationLayout = (LinearLayout) ll.findViewById(R.id.justificationLayout);
		editTextJustificationField = (EditText) ll.findViewById(R.id.editTextJustificationField);

		// The justification watcher is attached for user type 1 always, and for type 2 only when
		// the service flag equals "1"; other users get no watcher, so the justification layout
		// keeps its layout-defined visibility.
		User user = PersistentData.getSingleton().getUser();
		if(user.getType() == 2 && ServiceInfoData.getJustificationStateKey().equals("1")){
			addEventListener();
		}else if(user.getType() == 1){
			addEventListener();
		}


		etTransferAmountListener = new EditTextFormatterListener(edittextTransferAmount, EditTextFormatterListener.TYPE_AMOUNT);
		etTransferAmountListener.startListener();

		// The same prefix is applied to both the debit and the credit description fields.
		String prefix = ServiceInfoData.getTransferPrefix();

		EditText editTextDebitDescription = (EditText) ll.findViewById(R.id.editTextDebitDescription);
		etDebitDescriptionPrefixListener = new EditTextFormatterListener(editTextDebitDescription,
				EditTextFormatterListener.TYPE_DESCRIPTION_PREFIX, prefix);

		etDebitDescriptionPrefixListener.startListener();

		EditText editTextCreditDescription = (EditText) ll.findViewById(R.id.editTextCreditDescription);
		etCreditDescriptionPrefixListener = new EditTextFormatterListener(editTextCreditDescription,
				EditTextFormatterListener.TYPE_DESCRIPTION_PREFIX, prefix);

		etCreditDescriptionPrefixListener.startListener();

		return ll;
	}

	/**
	 * Shows the justification section when the typed amount is above the service limit and hides
	 * it otherwise; validateFields then requires a justification only while that section is
	 * visible.
	 */
	private void addEventListener(){
		// Handle limits for justification field
		edittextTransferAmount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				String value = s.toString();
				// A blank amount changes nothing, so the section keeps whatever visibility it had.
				if(StringUtils.isNotBlank(value)){
					final BigDecimal number = FormatterClass.formatNumberToServer(value);
					String limitValue = ServiceInfoData.getJustificationLimitKey();
					if(StringUtils.isNotBlank(limitValue) && justificationLayout!= null){
						// Example: with a limit of "1000", an amount of 1500 shows the section and
						// 1000 hides it, because only a strictly greater value counts. Each edit
						// that leaves the amount above the limit clears the justification text
						// again.
						if(number.compareTo(BigDecimal.valueOf(Double.parseDouble(limitValue))) > 0) {
							editTextJustificationField.setText("");
							justificationLayout.setVisibility(View.VISIBLE);
						}else {
							justificationLayout.setVisibility(View.GONE);
						}
					}
				}
			}
		});
	}

	/**
	 * Runs on every onResume, so it rebinds the views and click listeners against the current
	 * layout, then re-applies the chosen beneficiary and date from fields.
	 */
	private void onActivityCrtd() {
		ActionBarTitle.setActionBarTitle(fa, getResources().getString(R.string.transfers_common_title),
				getResources().getString(R.string.transfers_same_bank));
		spinnerAccountChooser = (Spinner) ll.findViewById(R.id.spinnerAccountChooser);
		spinnerAccountOrNibChooser = (Spinner) ll.findViewById(R.id.spinnerAccountOrNibChooser);
		edittextNotificationEmail = (EditText) ll.findViewById(R.id.editTextNotificationEmail);

		checkBox = (CheckBox) ll.findViewById(R.id.checkboxAgreement);

		TypefacedTextView textAgreement = ((TypefacedTextView) ll.findViewById(R.id.textAgreement));
		textAgreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the agreement text toggles the checkbox, the same as tapping the box.
				checkBox.setChecked(!checkBox.isChecked());
			}
		});

		transfersBeneficiaryButton = (LinearLayout) ll.findViewById(R.id.transfersBeneficiaryButton);
		transfersBeneficiaryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BeneficiariesListFragmentTablet beneficiariesListFragment;
				// The second constructor flag is the inverse of isAccount; the dialog reports back
				// through onFinishEditDialog because this fragment is passed as its listener.
				if (isAccount)
					beneficiariesListFragment = new BeneficiariesListFragmentTablet(false, false, TransfersSameBankFragmentTablet.this);
				else
					beneficiariesListFragment = new BeneficiariesListFragmentTablet(false, true, TransfersSameBankFragmentTablet.this);

				beneficiariesListFragment.show( fa.getSupportFragmentManager().beginTransaction(), "beneficiariesListFragmentTablet" );
			}
		});
		transfersBeneficiaryButtonRemove = (LinearLayout) ll.findViewById(R.id.transfersBeneficiaryButtonRemove);
		transfersBeneficiaryButtonRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dropping the beneficiary brings back manual entry on whichever field matches the
				// current spinner position, starting empty.
				beneficiaryAccountNumber = null;
				textViewBeneficiaryCreditAccount = (TextView) ll.findViewById(R.id.textViewCreditAccount);
				textViewBeneficiaryCreditAccount.setVisibility(View.GONE);
				if (spinnerAccountOrNibChooser.getSelectedItemPosition() == 0) {
					edittextCreditAccount.setText("");
					edittextCreditAccount.setVisibility(View.VISIBLE);
				} else {
					edittextCreditNib.setText("");
					edittextCreditNib.setVisibility(View.VISIBLE);
				}
				spinnerAccountOrNibChooser.setVisibility(View.VISIBLE);
				transfersBeneficiaryButtonRemove = (LinearLayout) ll.findViewById(R.id.transfersBeneficiaryButtonRemove);
				transfersBeneficiaryButtonRemove.setVisibility(View.GONE);
				transfersBeneficiaryButton.setVisibility(View.VISIBLE);
			}
		});
		Button buttonConfirm = (Button) ll.findViewById(R.id.buttonConfirm);
		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming only validates and simulates; the simulation response leads to the
				// confirmation screen.
				getInternalTransferSimulation();
			}
		});

		formatDatePickers();

		formatPriceList();

		ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP1_TAG, fa);

		// Re-applies a beneficiary chosen before the view was rebuilt; a null name is enough
		// because onFinishEditDialog does not use it.
		if(beneficiaryAccountNumber != null)
			onFinishEditDialog(null, beneficiaryAccountNumber);
		// Must stay after formatDatePickers, which assigns buttonSelectedStartDate and defaults
		// mYearStart, mMonthStart and mDayStart while no date was chosen. The replay formats
		// whatever those fields hold at this point.
		if(dateFragmentTag != null)
			onDatePickerClick(dateFragmentTag);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 carries a beneficiary picked in another activity; its extras go through
		// the same path as the dialog choice.
		switch (requestCode) {

			case 1: // Select beneficiary

				if (resultCode == Activity.RESULT_OK) {
					onFinishEditDialog(data.getStringExtra(ActivitiesWorkFlow.BENEFICIARIES_NAME_TAG),
							data.getStringExtra(ActivitiesWorkFlow.BENEFICIARIES_ACCOUNT_NUMBER_TAG));
				}
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		switch (id) {

			// The home button finishes the whole hosting activity rather than popping this
			// fragment.
			case android.R.id.home:
				fa.finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only stores the picked values; the button text and requestStartDate are set in
	 * onDatePickerClick, which the picker calls with its tag.
	 */
	private DatePickerDialogFragment.OnDateSetListener mDateSetListenerStartDate = new DatePickerDialogFragment.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYearStart = year;
			mMonthStart = monthOfYear;
			mDayStart = dayOfMonth;
			Log.d(TAG, "Selected start date: " + mYearStart + "-" + (mMonthStart + 1) + "-" + mDayStart);
		}
	};

	private void formatDatePickers() {
		LinearLayout filterStartDateLayout = (LinearLayout) ll.findViewById(R.id.filterStartDateLayout);
		buttonSelectedStartDate = (Button) filterStartDateLayout.findViewById(R.id.buttonSelectedDate);
		buttonSelectedStartDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on the stored date and reports back under
				// FRAGMENT_TRANSFERS_TAG, the tag onDatePickerClick checks.
				DatePickerDialogFragment newFragment = new DatePickerDialogFragment(fa, mDateSetListenerStartDate, mYearStart, mMonthStart, mDayStart,
						TransfersSameBankFragmentTablet.this, ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG);
				newFragment.show(fa.getSupportFragmentManager(), ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG);
				Log.d(TAG, "Opening datePickerStartDate");
			}
		});
		Button removeTransfersDate = (Button) filterStartDateLayout.findViewById(R.id.imageButtonRemove);
		removeTransfersDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears only the request date and the label; the picker fields keep the last
				// date, so reopening the picker starts there.
				if (requestStartDate != null) {
					requestStartDate = null;
					buttonSelectedStartDate.setText(getResources().getString(R.string.no_date_selected));
				}
			}
		});
		// Defaults the picker to today while no date has been chosen. Calendar.MONTH is
		// zero-based, matching the picker.
		if (dateFragmentTag == null) {
			final Calendar c = Calendar.getInstance();
			mYearStart = c.get(Calendar.YEAR);
			mMonthStart = c.get(Calendar.MONTH);
			mDayStart = c.get(Calendar.DAY_OF_MONTH);
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		onActivityCrtd();
	}

	private void formatPriceList() {
		LinearLayout priceListLayout = (LinearLayout) ll.findViewById(R.id.priceListLayout);
		ImageView imageView = ((ImageView) priceListLayout.findViewById(R.id.bottomMenuImage));
		imageView.setImageResource(R.drawable.ic_pdf);
		TextView textView = (TextView) priceListLayout.findViewById(R.id.bottomMenuText);
		textView.setText(getResources().getString(R.string.transfers_consult_price_list));
		priceListLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Downloads the price list PDF with retries disabled; PriceListRequestListener
				// handles the result and is also re-attached in onCreate while a download is
				// pending.
				DownloadPdfSpiceRequest rq = new DownloadPdfSpiceRequest<ResponsePriceList>(ResponsePriceList.class,
						TransfersSameBankFragmentTablet.this.fa.getSupportFragmentManager(), ServiceInfoData.getPriceListUrl(), "BCI_pricing.pdf",
						getContext());
				// For avoid automatic start request retry
				rq.setRetryPolicy(null);
				spiceManager.execute(rq, new PriceListRequestListener(fa));
			}
		});
	}

	/**
	 * Formats and fills in the spinner component with the account data. Sets
	 * the onselection listener.
	 *
	 * @param response
	 *            {@link ResponseCurrentAccountsList}
	 */
	private void formatAccountChooser(final ResponseCurrentAccountsList response) {

		// The listener indexes the same response list by position, so the adapter must present the
		// accounts in list order.
		spinnerAccountChooser.setAdapter(new CurrentAccountsSpinnerAdapter(fa,
				R.layout.row_spinner_account_chooser, response.getCurrentAccount()));
		spinnerAccountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				debitAccountNumber = response.getCurrentAccount().get(position).getAccNum();
				// The debit currency is sent with the request and shown beside the amount field.
				debitAccountCurrency = response.getCurrentAccount().get(position).getBaseCur();
				((TextView) ll.findViewById(R.id.textViewTransferValueCurrency)).setText(debitAccountCurrency);
				spinnerAccountChooserPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Restores the account chosen before the view was rebuilt.
		if (spinnerAccountChooserPosition != -1) {
			spinnerAccountChooser.setSelection(spinnerAccountChooserPosition);
		}
	}

	private void getListTransfersType() {
		final Spinner options = (Spinner) ll.findViewById(R.id.Transfer_type);
		eventual_transfers_1 = (LinearLayout) ll.findViewById(R.id.eventual_transfers_1);
		eventual_transfers_2 = (LinearLayout) ll.findViewById(R.id.eventual_transfers_2);
		periodic_transfers_2 = (LinearLayout) ll.findViewById(R.id.periodic_transfers_2);
		periodic_transfers_3 = (LinearLayout) ll.findViewById(R.id.periodic_transfers_3);
		// Choices are matched by comparing the displayed label with string resources, so the array
		// entries must equal those strings exactly.
		final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.type_transfers,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		options.setAdapter(adapter);
		options.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {
				if (parent.getSelectedItem().toString().equals(getResources().getString(R.string.eventual_text))) {
					trfType = "E";
					eventual_transfers_1.setVisibility(View.VISIBLE);
					eventual_transfers_2.setVisibility(View.VISIBLE);
					periodic_transfers_2.setVisibility(View.GONE);
					periodic_transfers_3.setVisibility(View.GONE);
				} else if (parent.getSelectedItem().toString().equals(getResources().getString(R.string.periodic_text))) {
					trfType = "P";
					eventual_transfers_1.setVisibility(View.GONE);
					eventual_transfers_2.setVisibility(View.GONE);
					periodic_transfers_2.setVisibility(View.VISIBLE);
					periodic_transfers_3.setVisibility(View.VISIBLE);
				} else {
					eventual_transfers_1.setVisibility(View.GONE);
					eventual_transfers_2.setVisibility(View.GONE);
					periodic_transfers_2.setVisibility(View.GONE);
					periodic_transfers_3.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing
			}

		});
	}

	private void getFrequencyPeriodTransfers() {
		final Spinner options = (Spinner) ll.findViewById(R.id.Transfer_frequency);
		final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.type_period,
				android.R.layout.simple_spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		options.setAdapter(adapter);
		options.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {
				// Each frequency label maps to one letter; for example weekly gives "W" and
				// fortnightly gives "Q".
				if (parent.getSelectedItem().toString().equals(getResources().getString(R.string.daily))) {
					trfPeriodType = "D";
				} else if (parent.getSelectedItem().toString().equals(getResources().getString(R.string.weekly))) {
					trfPeriodType = "W";
				} else if (parent.getSelectedItem().toString().equals(getResources().getString(R.string.fortnightly))) {
					trfPeriodType = "Q";
				} else if (parent.getSelectedItem().toString().equals(getResources().getString(R.string.monthly))) {
					trfPeriodType = "M";
				} else if (parent.getSelectedItem().toString().equals(getResources().getString(R.string.quarterly))) {
					trfPeriodType = "T";
				} else if (parent.getSelectedItem().toString().equals(getResources().getString(R.string.semester))) {
					trfPeriodType = "S";
				} else if (parent.getSelectedItem().toString().equals(getResources().getString(R.string.yearly))) {
					trfPeriodType = "Y";
				} else if (parent.getSelectedItem().toString().equals(getResources().getString(R.string.end_of_month))) {
					trfPeriodType = "U";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing
			}

		});
	}

	@Override
	public void onDatePickerClick(String dateTag) {
		// Storing the tag lets onActivityCrtd replay this formatting after the view is rebuilt.
		dateFragmentTag = dateTag;
		String buttonText;
		StringBuilder selectedLocalDate = null;
		if (dateTag.equals(ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG)) {
			// Builds an unpadded year-month-day string with the month shifted to one-based; for
			// example month index 0, day 5 of year Y gives "Y-1-5". It is shown on the button and
			// converted for the server.
			selectedLocalDate = new StringBuilder(mYearStart + "-" + (mMonthStart + 1) + "-" + mDayStart);
			requestStartDate = FormatterClass.formatDateToServer(selectedLocalDate.toString());
			buttonText = selectedLocalDate.toString();
			buttonSelectedStartDate.setText(buttonText);
		}
	}

	private void getAccountsList() {
		RequestCurrentAccountsList requestData = new RequestCurrentAccountsList();		
		// Retries are off, so a failure reaches onRequestFailure once, and that shows the empty
		// view.
		BasePostSpiceRequest<ResponseCurrentAccountsList> rq = new BasePostSpiceRequest<ResponseCurrentAccountsList>(
				ResponseCurrentAccountsList.class, requestData, fa.getSupportFragmentManager(), "json/priv/cust/caccl");
		// Note: For avoid automatic start request retry
		rq.setRetryPolicy(null);
		spiceManager.execute(rq, new CurrentAccountsListSpiceRequestListener());
	}

	public void onRequestCurrentAccountsListComplete(final ResponseCurrentAccountsList responseData) {

		// A null response type means success; a null response or a set type shows the empty view
		// and goes to the error handler.
		if (responseData != null && responseData.getType() == null) {
			// An empty or missing account list replaces the form with a full-screen no-accounts
			// message.
			if (responseData.getCurrentAccount() == null || responseData.getCurrentAccount().size() == 0) {
				EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
						getResources().getString(R.string.transfers_no_accounts));
			} else
				formatAccountChooser(responseData);
		} else {
			EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
					getResources().getString(R.string.transfers_no_accounts));
			ErrorHandler.handlePrivateError(responseData, fa);
		}
	}

	private void getAccountOrNibSpinnerData() {
		spinnerAccountOrNibChooser = (Spinner) ll.findViewById(R.id.spinnerAccountOrNibChooser);
		spinnerAccountOrNibChooser.setAdapter(new AccountOrNibSpinnerAdapter(fa,
				R.layout.row_spinner_account_nib_chooser, createAccountTypeSpinnerData()));
		// Starts on account entry; the listener sets isAccount to match.
		spinnerAccountOrNibChooser.setSelection(0);
		spinnerAccountOrNibChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is account entry and 1 is NIB; switching hides and empties the other
				// field, so only one of them ever holds text.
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
	 * The order fixes the positions that the spinner listener and onFinishEditDialog rely on:
	 * account first, NIB second.
	 */
	private String[] createAccountTypeSpinnerData() {
		return new String[] { getResources().getString(R.string.transfers_spinner_account),
				getResources().getString(R.string.transfers_spinner_nib) };
	}

	/**
	 * Collects every failing check and shows them together in one dialog; returns true only when
	 * the list is empty.
	 */
	private boolean validateFields(String creditAccount, String transferAmount, String debitDescription, String creditDescription,
								   String notificationEmail, boolean agreement, String creditNib, String trfType, String trfPeriodType, String justification) {
		ArrayList<String> errorMessages = new ArrayList<String>();

		// One of the two is always empty by construction, so this checks whichever one the user
		// chose.
		if (creditAccount.equalsIgnoreCase("") && creditNib.equalsIgnoreCase(""))
			errorMessages.add(getResources().getString(R.string.error_invalid_credit_account));
		// The formatted amount is parsed with Double.parseDouble, so it must be plain numeric
		// text; a value of 0 or below is rejected.
		if (transferAmount == null || transferAmount.equalsIgnoreCase("") || Double.parseDouble(transferAmount) <= 0)
			errorMessages.add(getResources().getString(R.string.error_invalid_amount));
		// The email is optional; it is checked only when something was typed.
		if (!notificationEmail.equalsIgnoreCase(""))
			if (!ValidationClass.isValidEmail(notificationEmail))
				errorMessages.add(getResources().getString(R.string.error_invalid_email));
		if (!agreement)
			errorMessages.add(getResources().getString(R.string.error_agreement));
		if (justificationLayout.getVisibility() == View.VISIBLE) {
			if (StringUtils.isBlank(justification)) {
				errorMessages.add(getString(R.string.justification_error));
			}
		}

		// Defaults the start date to today in server format; this runs even when errors were
		// found, and the default then stays in the field.
		if(this.requestStartDate == null){
			final Calendar c = Calendar.getInstance();
			this.requestStartDate =FormatterClass.formatDateToServer(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH));
		}

		if (!errorMessages.isEmpty()) {
			DynamicErrorDialogFragment errorMessage = new DynamicErrorDialogFragment(getResources().getString(R.string.error), errorMessages,
					(AppCompatActivity) getActivity());
			errorMessage.show();
			return false;
		}
		return true;
	}

	/**
	 * Resolves the credit side first: a chosen beneficiary wins over typed text, and isAccount
	 * decides whether it fills creditAccount or creditNib, leaving the other empty.
	 */
	private void getInternalTransferSimulation() {
		if (beneficiaryAccountNumber == null) {
			if (isAccount) {
				creditAccount = etCreditAccountListener.getFormattedText();
				creditNib = "";
			} else {
				creditAccount = "";
				creditNib = etCreditNibListener.getFormattedText();
			}
		} else {
			if (isAccount) {
				creditAccount = beneficiaryAccountNumber;
				creditNib = "";
			} else {
				creditNib = beneficiaryAccountNumber;
				creditAccount = "";
			}
		}

		transferAmount = etTransferAmountListener.getFormattedText();
		debitDescription = etDebitDescriptionPrefixListener.getFormattedText();
		creditDescription = etCreditDescriptionPrefixListener.getFormattedText();
		notificationEmail = edittextNotificationEmail.getText().toString();
		String justification = editTextJustificationField.getText().toString();
		if (validateFields(creditAccount, transferAmount, debitDescription, creditDescription, notificationEmail, checkBox.isChecked(), creditNib,
				trfType, trfPeriodType, justification)) {
			// The credential carries only the default authentication method's type and stays null
			// when the user has no default method.
			FilledCredential credential = null;
			AuthenticationMethod defaultMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
			if (defaultMethod != null) {
				credential = new FilledCredential(String.valueOf(defaultMethod.getType()));
			}
			// Instantiate main Request object
			this.request = new RequestInternalTransfer(null, credential, debitAccountNumber, creditAccount, transferAmount, debitAccountCurrency,
					debitDescription, creditDescription, requestStartDate, notificationEmail, creditNib, trfType, trfPeriodType,
					null, justification);

			// The request built above is kept in a field because
			// onRequestInternalTransferSimulationComplete hands that same object to the
			// confirmation fragment.
			BasePostSpiceRequest<ResponseInternalTransferSimulation> rq = new BasePostSpiceRequest<ResponseInternalTransferSimulation>(
					ResponseInternalTransferSimulation.class, this.request, fa.getSupportFragmentManager(), "json/priv/trf/internal/simul");
			// Note: For avoid automatic start request retry
			rq.setRetryPolicy(null);
			spiceManager.execute(rq, new InternalTransferSimulationRequestListener());
		}
	}

	public void onRequestInternalTransferSimulationComplete(final ResponseInternalTransferSimulation responseData) {
		// On success the confirmation fragment replaces this one on the back stack, so going back
		// returns to this form.
		if (responseData != null && responseData.getType() == null) {
			FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			fragmentTransaction
			.replace(
					R.id.content_frame_transfers,
					new TransfersSameBankConfirmationFragmentTablet(request, responseData));
			fragmentTransaction.addToBackStack("transferOperationSameBank");
			fragmentTransaction.commit();
		} else {
			ErrorHandler.handlePrivateError(responseData, fa);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Start SpiceManager service
		spiceManager.start(getActivity());

		spiceManager.addListenerIfPending(ResponseCurrentAccountsList.class, null, new CurrentAccountsListSpiceRequestListener());
		spiceManager.addListenerIfPending(ResponseInternalTransferSimulation.class, null, new InternalTransferSimulationRequestListener());
		spiceManager.addListenerIfPending(ResponsePriceList.class, null, new PriceListRequestListener((Private2Activity) getActivity()));
	}

	@Override
	public void onDestroy() {
		// shouldStop is called only when the manager was started.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onDestroy();
	}

	/**
	 * Routes progress to the loading handler and treats a failure like an error response: the form
	 * is replaced by the no-accounts view.
	 */
	private final class CurrentAccountsListSpiceRequestListener implements RequestProgressListener,
	RequestListener<ResponseCurrentAccountsList> {


		@Override
		public void onRequestFailure(SpiceException spiceException) {

			EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
					getResources().getString(R.string.transfers_no_accounts));
			ErrorHandler.handlePrivateError(null, TransfersSameBankFragmentTablet.this, spiceException);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, TransfersSameBankFragmentTablet.this);
		}

		@Override
		public void onRequestSuccess(ResponseCurrentAccountsList objData) {
			onRequestCurrentAccountsListComplete(objData);
		}

	}

	/**
	 * On failure only the error handler runs; the form stays as filled in.
	 */
	private final class InternalTransferSimulationRequestListener implements RequestProgressListener,
	RequestListener<ResponseInternalTransferSimulation> {


		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ErrorHandler.handlePrivateError(null, TransfersSameBankFragmentTablet.this, spiceException);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, TransfersSameBankFragmentTablet.this);
		}

		@Override
		public void onRequestSuccess(ResponseInternalTransferSimulation objData) {
			onRequestInternalTransferSimulationComplete(objData);
		}

	}

	@Override
	public void onFinishEditDialog(String beneficiaryName, String beneficiaryAccountNumber) {
		this.beneficiaryAccountNumber = beneficiaryAccountNumber;
		textViewBeneficiaryCreditAccount = (TextView) ll.findViewById(R.id.textViewCreditAccount);
		textViewBeneficiaryCreditAccount.setVisibility(View.VISIBLE);
		if (spinnerAccountOrNibChooser.getSelectedItemPosition() == 0)
			this.textViewBeneficiaryCreditAccount.setText(FormatterClass.formatNumberToGroupBy3(beneficiaryAccountNumber));
		else
			this.textViewBeneficiaryCreditAccount.setText(FormatterClass.formatNumberToNib(beneficiaryAccountNumber));
		edittextCreditAccount.setVisibility(View.GONE);
		edittextCreditNib.setVisibility(View.GONE);
		spinnerAccountOrNibChooser.setVisibility(View.GONE);
		transfersBeneficiaryButtonRemove = (LinearLayout) ll.findViewById(R.id.transfersBeneficiaryButtonRemove);
		transfersBeneficiaryButtonRemove.setVisibility(View.VISIBLE);
		transfersBeneficiaryButton.setVisibility(View.GONE);
	}
}
