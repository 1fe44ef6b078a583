/*
 * Runs an interbank transfer form as an activity. On creation it starts a RoboSpice manager,
 * requests the customer's current accounts and attaches formatters to the NIB, amount and payer
 * description fields. The first resume builds the transfer type and frequency spinners and the two
 * date pickers, and restores the type and frequency last saved in private preferences. Confirming
 * reads the fields, validates them and posts a simulation request. A successful simulation opens
 * the confirmation screen with the response and the request, and saves the chosen type and
 * frequency. A beneficiary picked from the list screen replaces the typed NIB until it is removed.
 */
package mz.co.bci.banking.Private.Transfers;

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
import mz.co.bci.jsonparser.RequestObjects.RequestExternalTransfer;
import mz.co.bci.jsonparser.Responseobjs.ResponseCurrentAccountsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseExternalTransferSimulation;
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

/**
 * Implements OnDatePickerClickInterface so each date dialog can call onDatePickerClick with the
 * tag it was created with, which picks the start date or due date branch.
 */
public class TransfersExternalFragment extends SessionActivity implements DatePickerDialogFragment.OnDatePickerClickInterface {

    protected final String TAG = "TransfersExtFragment";
    /**
     * Name of the private SharedPreferences file that keeps the keys "trfTypeItent" and
     * "trfPeriodTypeItent" between visits to this screen.
     */
    private final String TRANSFER_TYPE_CONS = "transferTypeContext";

    //SpiceRequests
    private final SpiceManager spiceManager = new
            SpiceManager(InMemorySpringAndroidSpiceService.class);
    /**
     * Formatter for the amount field; getFormattedText() returns the amount string that is
     * validated and sent in the request.
     */
    private EditTextFormatterListener etTransferAmountListener;
    private EditTextFormatterListener etPayerDescriptionListener;
    /**
     * Null while the user types the NIB by hand; set only by a beneficiary picked from the list.
     * While it is non-null it takes precedence over the typed NIB.
     */
    private String beneficiaryAccountNumber = null;

    // Request Obj
    private RequestExternalTransfer request;
    private TextView textViewBeneficiaryCreditAccount;
    private EditText edittextBeneficiaryName;
    private EditText edittextBeneficiaryDescription;
    private EditText edittextNotificationEmail;
    private Spinner spinnerAccountChooser;
    private LinearLayout transfersBeneficiaryButton;
    private LinearLayout transfersBeneficiaryButtonRemove;
    private Button buttonSelectedStartDate;
    private Spinner trfPeriodTypeSpinner;
    private ConstraintLayout AccountOrNibChooserSec;
    private LinearLayout eventual_transfers_1;
    private LinearLayout periodic_transfers_2;
    private LinearLayout periodic_transfers_3;
    private Button dueDateButton;
    /**
     * Set from the due date fields when a due date is confirmed; trfDueDate holds its
     * Calendar.toString() text.
     */
    private Calendar DueDate;
    private String trfDueDate;
    private String debitAccountNumber;
    private String debitAccountCurrency;
    private EditText edittextCreditAccount;
    /**
     * Dates in server format produced by FormatterClass.formatDateToServer. They are null for an
     * eventual transfer until a start date is picked, and both default to tomorrow when the type
     * switches to periodic.
     */
    private String requestStartDate = null;
    private String requestTrfDueDate = null;
    private CheckBox checkBox;
    /**
     * "E" or "P", written by the transfer type spinner listener and read by validateFields and the
     * simulation request.
     */
    private String trfType;
    /**
     * One-letter frequency code (D, W, Q, M, T, S, Y or U) written by the frequency spinner
     * listener.
     */
    private String trfPeriodType;
    private SharedPreferences transferTypeContext;
    private EditTextFormatterListener etDestinationNibListener;
    private EditText edittextTransferAmount;
    private LinearLayout justificationLayout;
    private EditText editTextJustificationField;
    /**
     * Guards the one-time spinner and date picker setup in onResume so later resumes do not reset
     * the user's choices.
     */
    private boolean formInitialised;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView comes after the RoboSpice listeners are attached and before any
        // findViewById, because every view lookup below needs the inflated layout.
        super.onCreate(savedInstanceState);
        Log.d(TAG, "TransfersExternalFragment onCreate");

        // The manager must be started before listeners are attached or requests are executed;
        // onDestroy stops it.
        spiceManager.start(this);

        // Reattaches fresh listeners to any account, simulation or price list request of these
        // response types still pending in the service, so a recreated activity still receives the
        // result.
        spiceManager.addListenerIfPending(ResponseCurrentAccountsList.class, null, new CurrentAccountsListSpiceRequestListener());
        spiceManager.addListenerIfPending(ResponseExternalTransferSimulation.class, null, new ExternalTransferRequestListener());
        spiceManager.addListenerIfPending(ResponsePriceList.class, null, new PriceListRequestListener(this));
        setContentView(R.layout.transfers_external_fragment_layout);

        // The account request is asynchronous; its success path fills spinnerAccountChooser, which
        // is only assigned in onResume.
        getAccountsList();

        transferTypeContext = getApplicationContext().getSharedPreferences(TRANSFER_TYPE_CONS, Context.MODE_PRIVATE);

        edittextCreditAccount = findViewById(R.id.editTextCreditAccount);
        etDestinationNibListener = new EditTextFormatterListener(edittextCreditAccount, EditTextFormatterListener.TYPE_NIB);
        etDestinationNibListener.startListener();

        edittextTransferAmount = findViewById(R.id.editTextTransferValueInterBank);

        justificationLayout = findViewById(R.id.justificationLayout);
        editTextJustificationField = findViewById(R.id.editTextJustificationField);

        User user = PersistentData.getSingleton().getUser();
        // The justification watcher is attached for user type 1 always, and for type 2 only when
        // the service's justification state key equals "1". For any other case the watcher is
        // never added, so nothing here shows the justification layout.
        if (user.getType() == 2 && ServiceInfoData.getJustificationStateKey().equals("1")) {
            addEventListener();
        } else if (user.getType() == 1) {
            addEventListener();
        }

        etTransferAmountListener = new EditTextFormatterListener(edittextTransferAmount, EditTextFormatterListener.TYPE_AMOUNT);
        etTransferAmountListener.startListener();

        String mdsPrefix = ServiceInfoData.getTransferPrefix();

        EditText etPayerDescription = findViewById(R.id.editTextPayerDescription);
        // The payer description formatter is given the service transfer prefix, and its formatted
        // text is what goes into the request.
        etPayerDescriptionListener = new EditTextFormatterListener(etPayerDescription, EditTextFormatterListener.TYPE_DESCRIPTION_PREFIX, mdsPrefix);
        etPayerDescriptionListener.startListener();
    }

    // Shows the justification field when the amount exceeds the configured limit
    private void addEventListener() {
        edittextTransferAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Not used
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Not used
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Despite the name, this is the raw field text; formatNumberToServer turns it into
                // a BigDecimal. A blank field changes nothing, so the layout keeps its last
                // visibility.
                String amountWithoutMask = editable.toString();
                if (StringUtils.isNotBlank(amountWithoutMask)) {
                    BigDecimal transferAmount = FormatterClass.formatNumberToServer(amountWithoutMask);
                    String keyJustificationLimit = ServiceInfoData.getJustificationLimitKey();
                    // With no configured limit, or no justification layout in the view, the
                    // visibility is left as it is.
                    if(StringUtils.isNotBlank(keyJustificationLimit) && justificationLayout != null) {
                        // The limit string is parsed as a double and compared as a BigDecimal.
                        // With a limit of "1000", an amount of 1000.01 shows the field and an
                        // amount of exactly 1000 hides it. Each change that leaves the amount
                        // above the limit clears the justification text again.
                        if(transferAmount.compareTo(BigDecimal.valueOf(Double.parseDouble(keyJustificationLimit))) > 0) {
                            editTextJustificationField.setText("");
                            justificationLayout.setVisibility(View.VISIBLE);
                        } else {
                            justificationLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        Log.d(TAG, "TransfersExternalFragment onResume");
        super.onResume();

        //Action bar
        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.transfers_common_title), getResources().getString(R.string.transfers_interbank));
        // The view lookups and click listeners below are bound on every resume. Only the block
        // guarded by formInitialised runs once.
        showActionBarItens(R.drawable.bci_logo_selector, null, true);

        // The views and listeners are looked up again on every resume. The spinners and date
        // pickers are set up only on the first resume, so the transfer type and frequency are read
        // from preferences and the pickers start at today once; later resumes keep the choices.
        spinnerAccountChooser = findViewById(R.id.spinnerAccountChooser);
        edittextBeneficiaryName = findViewById(R.id.editTextBeneficiaryName);
        edittextBeneficiaryDescription = findViewById(R.id.editTextBeneficiaryDescription);
        edittextNotificationEmail = findViewById((R.id.editTextNotificationEmailInterBank));
        checkBox = findViewById(R.id.checkboxAgreement);

        transfersBeneficiaryButton = findViewById(R.id.transfersBeneficiaryButton);
        initTransfersBeneficiaryButtonRemove();

        Button confirmButton = findViewById(R.id.buttonConfirm);
        // Confirm does not send the transfer directly. It validates the fields and requests a
        // simulation, whose success opens the confirmation screen.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getExternalTransferSimulation();
            }
        });

        initTransfersBeneficiaryButton();
        if (!formInitialised) {
            // formatDatePickers must run before getListTransfersType, because the type handlers
            // write into buttonSelectedStartDate. getListTransfersType also restores the saved
            // type, which fires its selection listener.
            formatDatePickers();
            formatPriceList();
            getListTransfersType();
            formatDatePickers2();
            getFrequencyPeriodTransfers();
            formInitialised = true;
        }
    }

    private void initTransfersBeneficiaryButton() {
        transfersBeneficiaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the beneficiary list flagged as an external transfer; the selection comes
                // back through activityResultLauncher.
                Intent intent = new Intent(TransfersExternalFragment.this, BeneficiariesListFragment.class);

                intent.putExtra(ActivitiesWorkFlow.IS_EXTERNAL_TRANSFER_TAG, true);

                activityResultLauncher.launch(intent);
            }
        });
    }

    private void initTransfersBeneficiaryButtonRemove() {
        // Undoes a picked beneficiary: it clears beneficiaryAccountNumber so the typed NIB field
        // is used again, clears the name and swaps the add and remove buttons back.
        transfersBeneficiaryButtonRemove = findViewById(R.id.transfersBeneficiaryButtonRemove);
        transfersBeneficiaryButtonRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beneficiaryAccountNumber = null;
                textViewBeneficiaryCreditAccount = findViewById(R.id.textViewCreditAccount);
                textViewBeneficiaryCreditAccount.setVisibility(View.GONE);
                edittextCreditAccount.setVisibility(View.VISIBLE);
                edittextBeneficiaryName.setText("");

                transfersBeneficiaryButtonRemove = findViewById(R.id.transfersBeneficiaryButtonRemove);
                transfersBeneficiaryButtonRemove.setVisibility(View.GONE);
                transfersBeneficiaryButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Registered in a field initializer so registration happens while the activity is constructed,
     * before it is started, as the Activity Result API requires.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only an OK result that carries data is applied; a cancelled pick leaves the
                    // form unchanged.
                    if (result != null && result.getData() != null && result.getResultCode() == RESULT_OK) {
                        activityResult(result.getData());
                    }
                }
            });

    private void activityResult(Intent data) {
        // Stores the picked account number and shows it formatted as a NIB in place of the
        // editable field. The beneficiary name from the list fills the name field, which the user
        // can still edit.
        beneficiaryAccountNumber = data.getStringExtra(ActivitiesWorkFlow.BENEFICIARIES_ACCOUNT_NUMBER_TAG);
        textViewBeneficiaryCreditAccount = findViewById(R.id.textViewCreditAccount);
        textViewBeneficiaryCreditAccount.setVisibility(View.VISIBLE);
        textViewBeneficiaryCreditAccount.setText(FormatterClass.formatNumberToNib(beneficiaryAccountNumber));
        edittextCreditAccount.setVisibility(View.GONE);
        edittextBeneficiaryName.setText(data.getStringExtra(ActivitiesWorkFlow.BENEFICIARIES_NAME_TAG));

        transfersBeneficiaryButtonRemove = findViewById(R.id.transfersBeneficiaryButtonRemove);
        transfersBeneficiaryButtonRemove.setVisibility(View.VISIBLE);
        transfersBeneficiaryButton.setVisibility(View.GONE);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar home button closes this screen without saving anything.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ------------------------------------------ METHODS --------------------------------------------------

    private DatePickerDialogFragment.OnDateSetListener mDateSetListenerStartDate;
    /**
     * The name is kept as declared. This listener receives the due date and writes the
     * mYearDueStart, mMonthDueStart and mDayDueStart fields.
     */
    private DatePickerDialogFragment.OnDateSetListener mDateSetListenerDuetDate;
    /**
     * The picker fields use Calendar conventions: month is zero-based, so 0 means January.
     * onDatePickerClick adds 1 when it builds the date text.
     */
    private int mYearDueStart;
    private int mYearStart;
    private int mMonthStart;
    private int mDayStart;

    private int mMonthDueStart;
    private int mDayDueStart;

    {
        // Runs in the instance initializer so both listeners exist before any dialog can be
        // opened. They only record the picked values; onDatePickerClick turns those values into
        // request dates and button text.
        mDateSetListenerStartDate = new DatePickerDialogFragment.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                mYearStart = year;

                mMonthStart = month;
                mDayStart = day;
                Log.d(TAG, "Selected start date: " + year + "-" + (month + 1) + "-" + day);
            }
        };

        mDateSetListenerDuetDate = new DatePickerDialogFragment.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                mYearDueStart = year;

                mMonthDueStart = month;
                mDayDueStart = day;
                Log.d(TAG, "Selected start date: " + year + "-" + (month + 1) + "-" + day);
            }
        };
    }

    private void formatDatePickers() {

        LinearLayout filterStartDateLayout = findViewById(R.id.filterStartDateLayout);

        buttonSelectedStartDate = filterStartDateLayout.findViewById(R.id.buttonSelectedDate);
        buttonSelectedStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens at the stored start values and reports back to this activity
                // with FRAGMENT_TRANSFERS_TAG, which routes onDatePickerClick to the start date
                // branch.
                DatePickerDialogFragment newFragment = new DatePickerDialogFragment(TransfersExternalFragment.this,
                        mDateSetListenerStartDate,
                        mYearStart,
                        mMonthStart,
                        mDayStart,
                        TransfersExternalFragment.this,
                        ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG);
                newFragment.show(getSupportFragmentManager(), ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG);
                Log.d(TAG, "Opening datePickerStartDate");
            }
        });

        Button imageButtonClear = filterStartDateLayout.findViewById(R.id.imageButtonRemove);
        imageButtonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The remove button does not clear the date; it reopens the same start date picker
                // with the same tag.
                DatePickerDialogFragment newFragment = new DatePickerDialogFragment(TransfersExternalFragment.this,
                        mDateSetListenerStartDate,
                        mYearStart,
                        mMonthStart,
                        mDayStart,
                        TransfersExternalFragment.this,
                        ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG);
                newFragment.show(getSupportFragmentManager(), ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG);
            }
        });

        // The start picker opens on today. This runs only on the first resume, so a previously
        // picked value is kept when the screen resumes.
        Calendar c = Calendar.getInstance();
        mYearStart = c.get(Calendar.YEAR);
        mMonthStart = c.get(Calendar.MONTH);
        mDayStart = c.get(Calendar.DAY_OF_MONTH);
    }

    private void formatPriceList() {

        LinearLayout priceList = findViewById(R.id.priceListLayout);

        TextView bottomMenuText = priceList.findViewById(R.id.bottomMenuText);
        bottomMenuText.setText(getResources().getString(R.string.transfers_consult_price_list));

        priceList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Downloads the price list PDF from the service URL under the file name given
                // here. The result is handled by PriceListRequestListener, the same listener type
                // onCreate reattaches if a download is still pending.
                DownloadPdfSpiceRequest downloadRequest = new DownloadPdfSpiceRequest<>(ResponsePriceList.class,
                        getSupportFragmentManager(),
                        ServiceInfoData.getPriceListUrl(),
                        "BCI_pricing.pdf",
                        TransfersExternalFragment.this.getApplicationContext());

                // No retry policy, so a failed download is reported to the listener at once.
                downloadRequest.setRetryPolicy(null);
                spiceManager.execute(downloadRequest,
                        new PriceListRequestListener(TransfersExternalFragment.this));
            }
        });
    }

    private void formatAccountChooser(final ResponseCurrentAccountsList response) {

        // The adapter and the listener both read response.getCurrentAccount(), so a spinner
        // position indexes the same account list.
        spinnerAccountChooser.setAdapter(new CurrentAccountsSpinnerAdapter(this, R.layout.row_spinner_account_chooser, response.getCurrentAccount()));
        spinnerAccountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Selecting an account sets the debit account number and currency sent with the
                // request and shows the currency beside the amount.
                debitAccountNumber = response.getCurrentAccount().get(position).getAccNum();
                debitAccountCurrency = response.getCurrentAccount().get(position).getBaseCur();
                TextView debitCurrencyTextField = findViewById(R.id.textViewTransferValueCurrencyInterBank);
                debitCurrencyTextField.setText(debitAccountCurrency);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void getListTransfersType() {
        Spinner trfTypeSpinner = findViewById(R.id.Transfer_type);

        eventual_transfers_1 = findViewById(R.id.eventual_transfers_1);
        periodic_transfers_2 = findViewById(R.id.periodic_transfers_2);
        periodic_transfers_3 = findViewById(R.id.periodic_transfers_3);

        ArrayAdapter<CharSequence> adapterAcc = ArrayAdapter.createFromResource(this, R.array.type_transfers, R.layout.simple_adaptive_spinner_item);
        adapterAcc.setDropDownViewResource(R.layout.simple_adaptive_spinner_dropdown_item);
        trfTypeSpinner.setAdapter(adapterAcc);
        trfTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The mode is chosen by comparing the selected item's text with localized strings,
                // so the entries in R.array.type_transfers must match R.string.eventual_text and
                // R.string.periodic_text exactly.
                if (adapterView.getSelectedItem().toString().equals(getResources().getString(R.string.eventual_text))) {
                    trfType = "E";
                    eventual_transfers_1.setVisibility(View.VISIBLE);
                    periodic_transfers_2.setVisibility(View.GONE);
                    periodic_transfers_3.setVisibility(View.GONE);
                    // Eventual shows only the first section and clears both request dates.
                    initDatePickerForEventualTransfer();
                } else if (adapterView.getSelectedItem().toString().equals(getResources().getString(R.string.periodic_text))) {
                    trfType = "P";
                    eventual_transfers_1.setVisibility(View.VISIBLE);
                    periodic_transfers_2.setVisibility(View.VISIBLE);
                    periodic_transfers_3.setVisibility(View.VISIBLE);
                    // Periodic shows all three sections and defaults the request dates to
                    // tomorrow. This needs dueDateButton and buttonSelectedStartDate to have been
                    // assigned.
                    initDatePickersForPeriodicTransfer();
                } else {
                    // For any other entry all sections are hidden and trfType keeps its previous
                    // value.
                    eventual_transfers_1.setVisibility(View.GONE);
                    periodic_transfers_2.setVisibility(View.GONE);
                    periodic_transfers_3.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Restores the last successfully simulated type, defaulting to "E": "E" selects position 0
        // and any other value selects position 1. The selection fires the listener above, which
        // applies the matching visibility and dates.
        String trfTypeItent = transferTypeContext.getString("trfTypeItent", "E");
        if (Objects.nonNull(trfTypeItent)) {
            int spinnerPosition = trfTypeItent.equalsIgnoreCase("E") ? 0 : 1;
            trfTypeSpinner.setSelection(spinnerPosition);
        } else {
            trfTypeSpinner.setSelection(0);
        }
    }

    private void initDatePickersForPeriodicTransfer() {
        // Joda LocalDate months are one-based, so unlike the Calendar fields no +1 is needed when
        // building this date text.
        LocalDate localDate = LocalDate.now();
        localDate = localDate.plusDays(1);

        String tempStartDate = "" + localDate.getYear() + "-" + localDate.getMonthOfYear() + "-" + localDate.getDayOfMonth();

        // Both buttons show the "select" prompt, which validateFields rejects for periodic
        // transfers, so the user must pick both dates even though the request dates default to
        // tomorrow.
        dueDateButton.setText(getResources().getText(R.string.generic_select));
        buttonSelectedStartDate.setText(getResources().getText(R.string.generic_select));

        requestStartDate = FormatterClass.formatDateToServer(tempStartDate);
        requestTrfDueDate = FormatterClass.formatDateToServer(tempStartDate);
    }

    private void initDatePickerForEventualTransfer() {
        // Only the start button is reset here; the due date button keeps its text because its
        // section is hidden for eventual transfers.
        buttonSelectedStartDate.setText(getResources().getText(R.string.no_date_selected));
        requestStartDate = null;
        requestTrfDueDate = null;
    }

    private void getFrequencyPeriodTransfers() {
        Spinner periodTransfersSpinner = findViewById(R.id.Transfer_frequency);
        ArrayAdapter<CharSequence> adapterSpinner = ArrayAdapter.createFromResource(this, R.array.type_period, R.layout.simple_adaptive_spinner_item);

        adapterSpinner.setDropDownViewResource(R.layout.simple_adaptive_spinner_dropdown_item);
        periodTransfersSpinner.setAdapter(adapterSpinner);
        periodTransfersSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Codes are chosen by the displayed text. An entry that matches none of these
                // strings leaves trfPeriodType unchanged.
                if (adapterView.getSelectedItem().toString().equals(getResources().getString(R.string.daily))) {
                    trfPeriodType = "D";
                } else if (adapterView.getSelectedItem().toString().equals(getResources().getString(R.string.weekly))) {
                    trfPeriodType = "W";
                } else if (adapterView.getSelectedItem().toString().equals(getResources().getString(R.string.fortnightly))) {
                    trfPeriodType = "Q";
                } else if (adapterView.getSelectedItem().toString().equals(getResources().getString(R.string.monthly))) {
                    trfPeriodType = "M";
                } else if (adapterView.getSelectedItem().toString().equals(getResources().getString(R.string.quarterly))) {
                    trfPeriodType = "T";
                } else if (adapterView.getSelectedItem().toString().equals(getResources().getString(R.string.semester))) {
                    trfPeriodType = "S";
                } else if (adapterView.getSelectedItem().toString().equals(getResources().getString(R.string.yearly))) {
                    trfPeriodType = "Y";
                } else if (adapterView.getSelectedItem().toString().equals(getResources().getString(R.string.end_of_month))) {
                    trfPeriodType = "U";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Maps the saved code back to a position, defaulting to "D". Positions 0 to 7 follow D, W,
        // Q, M, T, S, Y, U, so R.array.type_period must list its entries in that order for the
        // restored selection to match the saved code.
        String trfPeriodTypeItent = transferTypeContext.getString("trfPeriodTypeItent", "D");
        if (Objects.nonNull(trfPeriodTypeItent)) {
            int spinnerPosition = 0;
            if (!trfPeriodTypeItent.equalsIgnoreCase("D")) {
                if (trfPeriodTypeItent.equalsIgnoreCase("W")) {
                    spinnerPosition = 1;
                } else if (trfPeriodTypeItent.equalsIgnoreCase("Q")) {
                    spinnerPosition = 2;
                } else if (trfPeriodTypeItent.equalsIgnoreCase("M")) {
                    spinnerPosition = 3;
                } else if (trfPeriodTypeItent.equalsIgnoreCase("T")) {
                    spinnerPosition = 4;
                } else if (trfPeriodTypeItent.equalsIgnoreCase("S")) {
                    spinnerPosition = 5;
                } else if (trfPeriodTypeItent.equalsIgnoreCase("Y")) {
                    spinnerPosition = 6;
                } else if (trfPeriodTypeItent.equalsIgnoreCase("U")) {
                    spinnerPosition = 7;
                }
            }
            periodTransfersSpinner.setSelection(spinnerPosition);
        }

    }

    private void formatDatePickers2() {

        LinearLayout filterDueDateLayout = findViewById(R.id.filterDueDateLayout);

        // Both the date button and the remove button in the due date layout open a picker that
        // reports to mDateSetListenerDuetDate with FRAGMENT_TRANSFERS_DUE_DATE_TAG.
        dueDateButton = filterDueDateLayout.findViewById(R.id.buttonSelectedDate);
        dueDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialogFragment newFragment = new DatePickerDialogFragment(TransfersExternalFragment.this,
                        mDateSetListenerDuetDate,
                        mYearStart,
                        mMonthStart,
                        mDayStart,
                        TransfersExternalFragment.this,
                        ActivitiesWorkFlow.FRAGMENT_TRANSFERS_DUE_DATE_TAG);
                newFragment.show(getSupportFragmentManager(), ActivitiesWorkFlow.FRAGMENT_TRANSFERS_DUE_DATE_TAG);
                Log.d(TAG, "Opening datePickerStartDate");
            }
        });

        Button imageButtonClear = filterDueDateLayout.findViewById(R.id.imageButtonRemove);
        imageButtonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DatePickerDialogFragment newFragment = new DatePickerDialogFragment(TransfersExternalFragment.this,
                        mDateSetListenerDuetDate,
                        mYearDueStart,
                        mMonthDueStart,
                        mDayDueStart,
                        TransfersExternalFragment.this,
                        ActivitiesWorkFlow.FRAGMENT_TRANSFERS_DUE_DATE_TAG);
                newFragment.show(getSupportFragmentManager(), ActivitiesWorkFlow.FRAGMENT_TRANSFERS_DUE_DATE_TAG);
                Log.d(TAG, "Opening datePickerStartDate");
            }
        });

        // The due picker's fallback values also start at today.
        Calendar c = Calendar.getInstance();
        mYearDueStart = c.get(Calendar.YEAR);
        mMonthDueStart = c.get(Calendar.MONTH);
        mDayDueStart = c.get(Calendar.DAY_OF_MONTH);
    }

    protected Calendar getCalendar(int year, int monthOfYear, int dayOfMonth) {
        // Starts from the current instant and overrides only year, month and day, so the
        // time-of-day fields stay at the moment of the call. monthOfYear is zero-based, as
        // Calendar expects.
        Calendar date = Calendar.getInstance();
        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, monthOfYear);
        date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return date;
    }

    @Override
    public void onDatePickerClick(String tag) {

        // The tag says which dialog closed. The date text is built from the fields that the
        // matching OnDateSetListener last wrote; for example, month index 2 with day 5 gives
        // "year-3-5". The same text is shown on the button and sent to formatDateToServer.
        if (tag.equals(ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG)) {
            String date = mYearStart + "-" + (mMonthStart + 1) + "-" + mDayStart;

            requestStartDate = FormatterClass.formatDateToServer(date);

            Log.d(TAG, "Date: " + requestStartDate);
            buttonSelectedStartDate.setText(date);
        }
        // A due date also refreshes DueDate and its string form trfDueDate, which the start branch
        // does not touch.
        if (tag.equals(ActivitiesWorkFlow.FRAGMENT_TRANSFERS_DUE_DATE_TAG)) {
            String date = mYearDueStart + "-" + (mMonthDueStart + 1) + "-" + mDayDueStart;

            requestTrfDueDate = FormatterClass.formatDateToServer(date);

            dueDateButton.setText(date);
            DueDate = getCalendar(mYearDueStart, mMonthDueStart, mDayDueStart);
            trfDueDate = DueDate.toString();
        }
    }


    private boolean validateFields(String beneficiaryCreditAccount, String transferAmount,
                                   String beneficiaryName, String notificationEmail, boolean checkbox, String justification) {

        ArrayList<String> errors = new ArrayList<>();

        // Only a minimum length of 21 characters is checked here; the value is either the picked
        // beneficiary number or the formatter's text.
        if (beneficiaryCreditAccount.length() < 21) {
            errors.add(getResources().getString(R.string.error_invalid_nib));
        }
        // A null, blank, zero or negative amount is rejected. The string is parsed as a double, so
        // it must already be in the formatter's numeric form.
        if (transferAmount == null || StringUtils.isEmpty(transferAmount.trim()) || Double.parseDouble(transferAmount) <= 0) {
            errors.add(getResources().getString(R.string.error_invalid_amount));
        }

        if (beneficiaryName.trim().isEmpty()) { //Beneficiary name
            errors.add(getResources().getString(R.string.error_invalid_beneficiary_name));
        }
        // The email is optional: an empty field passes, and a non-empty one must pass
        // ValidationClass.isValidEmail.
        if (!notificationEmail.trim().isEmpty()) {
            if (!ValidationClass.isValidEmail(notificationEmail)) {   //if email not empty but bad format
                errors.add(getResources().getString(R.string.error_invalid_email));
            }
        }
        if (!checkbox) {    //Agreement
            errors.add(getResources().getString(R.string.error_agreement));
        }
        // The date rules apply only to periodic transfers. Both buttons must show a picked date,
        // and neither the start date nor the due date may equal today, compared in display format.
        if (trfType.equalsIgnoreCase("P")) {

            if (dueDateButton.getText().equals(getResources().getString(R.string.generic_select)) || buttonSelectedStartDate.getText().equals(getResources().getString(R.string.generic_select))) {
                errors.add(getResources().getString(R.string.invalid_date_error));
            }

            LocalDate localDate = LocalDate.now();

            String strLocalDateParsed = FormatterClass.formatDateToDisplay(localDate.getYear() + "-" + localDate.getMonthOfYear() + "-" + localDate.getDayOfMonth());
            String startBciDate = FormatterClass.formatDateToDisplay(requestStartDate);
            String dueBciDate = FormatterClass.formatDateToDisplay(requestTrfDueDate);

            if (startBciDate != null && startBciDate.equals(strLocalDateParsed) || dueBciDate != null && dueBciDate.equals(strLocalDateParsed)) {
                errors.add(getResources().getString(R.string.error_invalid_date_oper));
            }
        }
        // A justification is required only while its layout is visible, that is, after the amount
        // watcher found the amount above the limit.
        if(justificationLayout.getVisibility() == View.VISIBLE &&
                StringUtils.isBlank(justification)) {
            errors.add(getString(R.string.justification_error));
        }

        // Every failed rule is collected first, so the user sees all the errors together in one
        // dialog, and no request is sent.
        if (!errors.isEmpty()) {
            DynamicErrorDialogFragment dialogFragment =
                    new DynamicErrorDialogFragment(getResources().getString(R.string.error), errors, TransfersExternalFragment.this);
            dialogFragment.show();
            return false;
        }
        return true;
    }

    // ------------------------------------------ REQUESTS & RESPONSES --------------------------------------------------

    //ACCOUNT LIST
    private void getAccountsList() {
        RequestCurrentAccountsList requestCurrentAccountsList = new RequestCurrentAccountsList();

        // Posts an empty account list request; success and failure both go through
        // CurrentAccountsListSpiceRequestListener.
        BasePostSpiceRequest<ResponseCurrentAccountsList> request = new BasePostSpiceRequest<>(
                ResponseCurrentAccountsList.class,
                requestCurrentAccountsList,
                this.getSupportFragmentManager(),
                "json/priv/cust/caccl");

        request.setRetryPolicy(null);
        spiceManager.execute(request, new CurrentAccountsListSpiceRequestListener());
    }

    private final class CurrentAccountsListSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseCurrentAccountsList> {

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            // With no accounts the form is useless, so a failure replaces the whole screen with
            // the empty view before the shared error handling runs.
            EmptyViewHelper.inflateActivityFullScreenEmptyView(TransfersExternalFragment.this, getResources().getString(R.string.transfers_no_accounts),
                    getResources().getString(R.string.transfers_common_title),
                    getResources().getString(R.string.transfers_interbank));

            ErrorHandler.handlePrivateError(null, TransfersExternalFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(final RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, TransfersExternalFragment.this);
        }

        @Override
        public void onRequestSuccess(final ResponseCurrentAccountsList responseCurrentAccountsList) {
            onRequestCurrentAccountsListComplete(responseCurrentAccountsList);
        }
    }

    public void onRequestCurrentAccountsListComplete(ResponseCurrentAccountsList responseCurrentAccountsList) {

        // A response with a null type counts as success. An empty account list shows the empty
        // view without an error, while a typed response also goes to ErrorHandler.
        if (responseCurrentAccountsList != null && responseCurrentAccountsList.getType() == null) {

            if (responseCurrentAccountsList.getCurrentAccount() != null
                    && !responseCurrentAccountsList.getCurrentAccount().isEmpty()) {
                formatAccountChooser(responseCurrentAccountsList);
            } else {
                EmptyViewHelper.inflateActivityFullScreenEmptyView(this, getResources().getString(R.string.transfers_no_accounts), getResources().getString(R.string.transfers_common_title), getResources().getString(R.string.transfers_interbank));
            }
        } else {
            EmptyViewHelper.inflateActivityFullScreenEmptyView(this, getResources().getString(R.string.transfers_no_accounts), getResources().getString(R.string.transfers_common_title), getResources().getString(R.string.transfers_interbank));

            ErrorHandler.handlePrivateError(responseCurrentAccountsList, this);
        }
    }

    //EXTERNAL TRANSFER SIMULATION
    private void getExternalTransferSimulation() {
        // A picked beneficiary takes precedence; the typed NIB is used only when no beneficiary is
        // selected.
        String beneficiaryCreditAccount = beneficiaryAccountNumber;
        if(beneficiaryAccountNumber==null) {
            beneficiaryCreditAccount= etDestinationNibListener.getFormattedText();
        }
        Log.d(TAG, "NIB: "+beneficiaryAccountNumber);
        String transferAmount = etTransferAmountListener.getFormattedText();
        String beneficiaryName = edittextBeneficiaryName.getText().toString();
        String beneficiaryDescription = edittextBeneficiaryDescription.getText().toString();
        String payerDescription = etPayerDescriptionListener.getFormattedText();
        String notificationEmail = edittextNotificationEmail.getText().toString();
        boolean checkbox = checkBox.isChecked();
        String justification = editTextJustificationField.getText().toString();

        if (validateFields(beneficiaryCreditAccount, transferAmount, beneficiaryName, notificationEmail, checkbox, justification)) {
            // The fields go into the request as read. For eventual transfers both dates may be
            // null, and trfPeriodType holds whatever the frequency spinner last set.
            request = (
                    new RequestExternalTransfer(
                            null,
                            null,
                            debitAccountNumber,
                            beneficiaryCreditAccount,
                            transferAmount,
                            debitAccountCurrency,
                            beneficiaryName,
                            payerDescription,
                            beneficiaryDescription,
                            requestStartDate,
                            notificationEmail,
                            trfType,
                            trfPeriodType,
                            requestTrfDueDate,
                            justification
                    )
            );

            // When a default authentication method is stored, its type is attached as a filled
            // credential so the simulation knows which method will authorize the transfer.
            AuthenticationMethod m = PersistentData.getSingleton().getDefaultAuthenticationMethod();
            if (m != null) {
                FilledCredential fillCred = new FilledCredential(String.valueOf(m.getType()));
                request.setFilledCred(fillCred);
            }

            BasePostSpiceRequest<ResponseExternalTransferSimulation> respInterbank = new BasePostSpiceRequest<>(ResponseExternalTransferSimulation.class,
                    request,
                    this.getSupportFragmentManager(),
                    "json/priv/trf/external/simul");

            // No retries; the spinner-driven progress and errors go through
            // ExternalTransferRequestListener.
            respInterbank.setRetryPolicy(null);
            spiceManager.execute(respInterbank, new ExternalTransferRequestListener());

        }
    }

    private final class ExternalTransferRequestListener implements RequestProgressListener,
            RequestListener<ResponseExternalTransferSimulation> {

        @Override
        public void onRequestProgressUpdate(final RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, TransfersExternalFragment.this);
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, TransfersExternalFragment.this, spiceException);
        }

        @Override
        public void onRequestSuccess(final ResponseExternalTransferSimulation responseExternalTransferSimulation) {
            onRequestExternalTransferSimulationComplete(responseExternalTransferSimulation);
        }

    }

    public void onRequestExternalTransferSimulationComplete(ResponseExternalTransferSimulation response) {

        // A null response type means the simulation succeeded. The confirmation screen gets the
        // simulation, the request that produced it, and the type and frequency codes.
        if (response != null && response.getType() == null) {

            Intent intent = new Intent(TransfersExternalFragment.this, TransfersExternalConfirmationFragment.class);
            intent.putExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, response);
            intent.putExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, request);
            intent.putExtra(ActivitiesWorkFlow.TRANSFER_TYPE_TAG, trfType);
            intent.putExtra(ActivitiesWorkFlow.TRANSFER_PERIOD_TYPE_TAG, trfPeriodType);

            // The type and frequency are saved only after a successful simulation, so
            // getListTransfersType and getFrequencyPeriodTransfers restore them on the next visit.
            SharedPreferences.Editor editor = transferTypeContext.edit();
            editor.putString("trfTypeItent", trfType);
            editor.putString("trfPeriodTypeItent", trfPeriodType);
            editor.apply();

            startActivity(intent);

        } else {
            ErrorHandler.handlePrivateError(response, this);
        }
    }

    //on DESTROY ACTIVITY METHOD
    @Override
    public void onDestroy() {
        // Stops the manager only if onCreate got far enough to start it.
        if (spiceManager.isStarted())
            spiceManager.shouldStop();

        super.onDestroy();
    }
}
