/*
 * Collects the fields of an interbank transfer, loads the customer's current accounts and sends a
 * simulation request. When the simulation succeeds, the fragment is replaced by a confirmation
 * fragment. onCreate starts the SpiceManager and reattaches any pending listeners. onCreateView
 * inflates the layout, fires the accounts request and wires the NIB, amount and description
 * formatters. onResume then runs onActivityCrtd, which binds the remaining views and spinners and
 * replays a chosen beneficiary or date. The values picked along the way (debit account,
 * beneficiary, type, period, dates) are kept in fields that getExternalTransferSimulation reads
 * into one RequestExternalTransfer.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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

/**
 * Acts as the date picker's click callback and as the beneficiary list dialog's listener, so both
 * dialogs report back into this fragment's fields.
 */
public class TransfersExternalFragmentTablet extends Fragment
        implements DatePickerDialogFragment.OnDatePickerClickInterface, BeneficiariesEndlessAdapter.BenefeciaresListDialogListener {

    protected final String TAG = "TransfersExternalFragment";
    /**
     * Kept with container so the spice listeners can swap ll for a full-screen empty view when no
     * accounts can be shown.
     */
    private LayoutInflater inflater;
    private ViewGroup container;
    /**
     * Root of the inflated form; every view lookup in this class goes through it, except the due
     * date layout.
     */
    private LinearLayout ll;
    /**
     * Host activity, cast to Private2Activity, so any other host activity throws
     * ClassCastException in onCreateView.
     */
    private Private2Activity fa;
    /**
     * Index of the last debit account picked in the spinner; -1 means none yet, and
     * formatAccountChooser reselects it when the list is bound again.
     */
    protected int spinnerAccountChooserPosition = -1;
    private Spinner spinnerAccountChooser;
    /**
     * Number and base currency of the selected debit account, written by the spinner listener and
     * copied into the simulation request; they stay null until a selection is reported.
     */
    private String debitAccountNumber;
    private String debitAccountCurrency;

    private EditText edittextBeneficiaryName;
    private EditText edittextTransferAmount;
    private EditText edittextNotificationEmail;
    private EditText edittextBeneficiaryDescription;
    private EditText edittextCreditAccount;


    /**
     * Formatters attached to the credit account, amount and payer description fields; their
     * getFormattedText values, not the raw text, are what gets validated and sent.
     */
    private EditTextFormatterListener etDestinationNibListener;
    private EditTextFormatterListener etTransferAmountListener;
    private EditTextFormatterListener etPayerDescriptionListener;

    private CheckBox checkBox;
    private LinearLayout transfersBeneficiaryButton;
    private LinearLayout transfersBeneficiaryButtonRemove;

    public static final String PREFS_KEY = "PREFIX";
    /**
     * Runs the accounts, simulation and price list requests; it is started in onCreate and stopped
     * in onDestroy.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    /**
     * Null while the user types the NIB by hand; once a saved beneficiary is chosen it holds that
     * account, and it takes precedence over the typed NIB.
     */
    private String beneficiaryAccountNumber = null;
    private TextView textViewBeneficiaryCreditAccount;
    /**
     * Server-formatted start date, null when no date is chosen; only onDatePickerClick sets it and
     * only the start date remove button clears it.
     */
    private String requestStartDate = null;
    private String RquestTrfDueDate = null;

    private Button buttonSelectedStartDate;
    private Calendar DueDate;
    /**
     * Start date parts as Calendar gives them, with a zero-based month, so the picker opens on the
     * last chosen or seeded date.
     */
    private int mDayStart;
    private int mMonthStart;
    private int mYearStart;
    /**
     * Tag of the last date picker click, replayed on resume.
     */
    private String dateFragmentTag;

    private String creditAccount;
    private String transferAmount;
    private String beneficiaryName;
    private String beneficiaryDescription;
    private String payerDescription;
    private String notificationEmail;
    /**
     * Held in a field so the confirmation fragment gets the same request object that was
     * simulated.
     */
    private RequestExternalTransfer request;
    private LinearLayout periodic_transfers_2;
    private LinearLayout periodic_transfers_3;
    /**
     * Transfer type code: "E" for eventual, "P" for periodic; it stays null until the type spinner
     * reports one of those two entries.
     */
    private String trfType;
    /**
     * One-letter period code set by the frequency spinner and sent as is.
     */
    private String trfPeriodType;
    /**
     * Server-formatted due date; while it is null, formatDatePickers2 reseeds the due picker to
     * today.
     */
    private String trfDueDate;
    public String transferPrefixDescription;
    private Spinner trfPeriodTypeSpinner;
    private Button dueDateButton;
    private int mYearDueStart;
    private int mMonthDueStart;
    private int mDayDueStart;
    private LinearLayout eventual_transfers_1;
    private EditText editTextJustificationField;
    private LinearLayout justificationLayout;
    private LinearLayout AccountOrNibChooserSec;

    /**
     * Only records the picked due date parts; onDatePickerClick with the due date tag turns them
     * into trfDueDate and the button text.
     */
    private DatePickerDialogFragment.OnDateSetListener mDateSetListenerDuetDate = new DatePickerDialogFragment.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYearDueStart = year;
            mMonthDueStart = monthOfYear;
            mDayDueStart = dayOfMonth;
            Log.d(TAG, "Selected start date: " + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
        }
    };

    /**
     * Only records the picked start date parts; onDatePickerClick with the start tag turns them
     * into requestStartDate and the button text.
     */
    private DatePickerDialogFragment.OnDateSetListener mDateSetListenerStartDate = new DatePickerDialogFragment.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYearStart = year;
            mMonthStart = monthOfYear;
            mDayStart = dayOfMonth;
            Log.d(TAG, "Selected start date: " + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
        }
    };



    /**
     * Builds the form view, starts loading accounts and attaches the field formatters; buttons,
     * spinners and dates are wired later in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d(TAG, "TransfersExternalFragment onCreate");
        this.inflater = inflater;
        this.container = container;
        fa = (Private2Activity) super.getActivity();

        // A view kept from an earlier onCreateView may still sit in its old parent, so it is
        // detached before ll is replaced.
        if (ll != null) {
            ViewGroup parent = (ViewGroup) ll.getParent();
            if (parent != null) {
                parent.removeView(ll);
            }
        }

        // Not attached to container here, because the fragment manager attaches the returned view
        // itself.
        ll = (LinearLayout) inflater.inflate(R.layout.transfers_external_fragment_layout, container, false);

        //Populating accounts
        getAccountsList();



        edittextCreditAccount = (EditText) ll.findViewById(R.id.editTextCreditAccount);
        // Formats the typed destination NIB; its formatted text becomes the credit account when no
        // beneficiary is selected.
        etDestinationNibListener = new EditTextFormatterListener(edittextCreditAccount, EditTextFormatterListener.TYPE_NIB);
        etDestinationNibListener.startListener();

        edittextTransferAmount = (EditText) ll.findViewById(R.id.editTextTransferValueInterBank);
        justificationLayout = (LinearLayout) ll.findViewById(R.id.justificationLayout);
        editTextJustificationField = (EditText) ll.findViewById(R.id.editTextJustificationField);
        User user = PersistentData.getSingleton().getUser();

        // The amount watcher that can show the justification field is added for type 1 users
        // always and for type 2 users only when the justification state key is "1". For any other
        // type it is not added, so justificationLayout keeps its layout visibility.
        if (user.getType() == 2 && ServiceInfoData.getJustificationStateKey().equals("1"))
            addEventListener();
        else if (user.getType() == 1)
            addEventListener();

        // Its formatted text is the transferAmount that validateFields parses with
        // Double.parseDouble.
        etTransferAmountListener = new EditTextFormatterListener(edittextTransferAmount, EditTextFormatterListener.TYPE_AMOUNT);
        etTransferAmountListener.startListener();

        String prefix = ServiceInfoData.getTransferPrefix();
        EditText etDescription;
        etDescription = (EditText) ll.findViewById(R.id.editTextPayerDescription);
        // The description formatter works with the transfer prefix from ServiceInfoData, and the
        // payer description is read back through it.
        etPayerDescriptionListener = new EditTextFormatterListener(etDescription, EditTextFormatterListener.TYPE_DESCRIPTION_PREFIX, prefix);
        etPayerDescriptionListener.startListener();



        return ll;
    }

    /**
     * Shows the justification field when the typed amount exceeds the configured limit, and hides
     * it otherwise.
     */
    private void addEventListener() {
        edittextTransferAmount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                String input = s.toString();
                // A blank amount leaves the justification layout as it was.
                if (StringUtils.isNotBlank(input)) {

                    BigDecimal amount = FormatterClass.formatNumberToServer(input);


                    // Without a limit or a justification layout nothing changes. With a limit of
                    // "50000", an amount of 50000.01 compares greater and shows the field, while
                    // exactly 50000 hides it.
                    String limit = ServiceInfoData.getJustificationLimitKey();
                    if (StringUtils.isNotBlank(limit) && justificationLayout != null) {
                        if (amount.compareTo(BigDecimal.valueOf(Double.parseDouble(limit))) > 0) {
                            // The justification text is cleared on every change that keeps the
                            // amount above the limit, so it is best filled in after the amount.
                            editTextJustificationField.setText("");
                            justificationLayout.setVisibility(View.VISIBLE);
                        } else {
                            // Once hidden, validateFields no longer requires a justification.
                            justificationLayout.setVisibility(View.GONE);
                        }
                    }


                }
            }
        });
    }


    /**
     * Runs on every resume, so it rebinds the views and replays any state the fields kept while
     * the view was gone.
     */
    private void onActivityCrtd() {
        ActionBarTitle.setActionBarTitle(fa, getResources().getString(R.string.transfers_common_title),
                getResources().getString(R.string.transfers_interbank));



        // formatAccountChooser binds its adapter to this spinner, so the spinner has to be
        // assigned before the accounts response is handled.
        spinnerAccountChooser = (Spinner) ll.findViewById(R.id.spinnerInterBankAccountChooser);

        edittextBeneficiaryName = (EditText) ll.findViewById(R.id.editTextBeneficiaryName);
        edittextBeneficiaryDescription = (EditText) ll.findViewById(R.id.editTextBeneficiaryDescription);
        edittextNotificationEmail = (EditText) ll.findViewById(R.id.editTextNotificationEmailInterBank);
        checkBox = (CheckBox) ll.findViewById(R.id.checkboxAgreement);

        transfersBeneficiaryButton = (LinearLayout) ll.findViewById(R.id.transfersBeneficiaryButton);
        // Opens the beneficiary list as a dialog with this fragment as listener, and the choice
        // arrives in onFinishEditDialog.
        transfersBeneficiaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BeneficiariesListFragmentTablet beneficiariesListFragmentTablet = new BeneficiariesListFragmentTablet(true, false, TransfersExternalFragmentTablet.this);
                FragmentManager fm = fa.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                beneficiariesListFragmentTablet.show(ft, "beneficiariesListFragmentTablet");
            }
        });

        transfersBeneficiaryButtonRemove = (LinearLayout) ll.findViewById(R.id.transfersBeneficiaryButtonRemove);
        // Returns the form to manual NIB entry by undoing what onFinishEditDialog showed.
        transfersBeneficiaryButtonRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With this null, getExternalTransferSimulation reads the typed NIB again.
                beneficiaryAccountNumber = null;
                textViewBeneficiaryCreditAccount = (TextView) ll.findViewById(R.id.textViewCreditAccount);
                textViewBeneficiaryCreditAccount.setVisibility(View.GONE);
                edittextCreditAccount.setVisibility(View.VISIBLE);
                edittextBeneficiaryName.setText("");
                transfersBeneficiaryButtonRemove = (LinearLayout) ll.findViewById(R.id.transfersBeneficiaryButtonRemove);
                transfersBeneficiaryButtonRemove.setVisibility(View.GONE);
                transfersBeneficiaryButton.setVisibility(View.VISIBLE);
            }
        });

        Button buttonConfirm = (Button) ll.findViewById(R.id.buttonConfirm);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation comes first, and only valid input is sent to the server.
                getExternalTransferSimulation();

            }
        });


        // Binds the price list row, the type spinner, the due date picker and the frequency
        // spinner; the two spinner setups return early when their adapter is already set.
        formatPriceList();
        getListTransfersType();
        formatDatePickers2();
        getFrequencyPeriodTransfers();

        // Shows messages queued for the first transfer step.
        ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP1_TAG, fa);

        // Re-applies a beneficiary chosen before the pause, keeping the name the field holds.
        if (beneficiaryAccountNumber != null) {
            onFinishEditDialog(edittextBeneficiaryName.getText().toString(), beneficiaryAccountNumber);
        }

        // Re-runs the last date click so its date text is shown again after a resume. A due date
        // is replayed from the fields formatDatePickers2 keeps once a due date was picked.
        if(dateFragmentTag != null){
            onDatePickerClick(dateFragmentTag);
        }





    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 carries a beneficiary name and account in the result Intent, which is
        // applied the same way as a dialog pick.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String name = data.getStringExtra(ActivitiesWorkFlow.BENEFICIARIES_NAME_TAG);
            String account = data.getStringExtra(ActivitiesWorkFlow.BENEFICIARIES_ACCOUNT_NUMBER_TAG);

            onFinishEditDialog(name, account);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();

        switch (id) {
            // The home button closes the whole host activity, not just this fragment.
            case android.R.id.home:
                fa.finish();
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Wires the start date picker row and seeds it with today, with a zero-based month.
     */
    private void formatDatePickers() {
        LinearLayout datePickerLayout = (LinearLayout) ll.findViewById(R.id.accountant_number);
        buttonSelectedStartDate = (Button) datePickerLayout.findViewById(R.id.buttonSelectedDate);
        buttonSelectedStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialogFragment startDateDialogFragment = new DatePickerDialogFragment(
                        fa, mDateSetListenerStartDate, mYearStart, mMonthStart, mDayStart, TransfersExternalFragmentTablet.this, ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG);
                startDateDialogFragment.show(fa.getSupportFragmentManager(), ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG);
                Log.d(TAG, "Opening datePickerStartDate");
            }
        });

        Button imageButtonRemove = (Button) datePickerLayout.findViewById(R.id.imageButtonRemove);
        imageButtonRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the start date and restores the placeholder text, but only when a date is
                // set.
                if (requestStartDate != null) {
                    requestStartDate = null;
                    buttonSelectedStartDate.setText(getResources().getString(R.string.no_date_selected));
                }
            }
        });

        Calendar cal = Calendar.getInstance();
        mYearStart = cal.get(Calendar.YEAR);
        mMonthStart = cal.get(Calendar.MONTH);
        mDayStart = cal.get(Calendar.DAY_OF_MONTH);

    }

    /**
     * Turns the bottom menu row into a price list link, and a tap downloads the price list PDF
     * from the URL in ServiceInfoData.
     */
    private void formatPriceList() {
        LinearLayout paymentServiceOptionsLayout = (LinearLayout) ll.findViewById(R.id.priceListLayout);
        ImageView image = (ImageView) paymentServiceOptionsLayout.findViewById(R.id.bottomMenuImage);
        image.setImageResource(R.drawable.ic_pdf);
        TextView text = (TextView) paymentServiceOptionsLayout.findViewById(R.id.bottomMenuText);
        text.setText(getResources().getString(R.string.transfers_consult_price_list));

        paymentServiceOptionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                DownloadPdfSpiceRequest request = new DownloadPdfSpiceRequest<ResponsePriceList>(ResponsePriceList.class,
                        fa.getSupportFragmentManager(), ServiceInfoData.getPriceListUrl(),
                        "BCI_pricing.pdf", getContext());
                // A null retry policy makes RoboSpice try the download only once.
                request.setRetryPolicy(null);
                spiceManager.execute(request, new PriceListRequestListener(fa));
            }
        });

    }

    /**
     * Fills the debit account spinner from the response.
     */
    private void formatAccountChooser(final ResponseCurrentAccountsList response) {
        spinnerAccountChooser.setAdapter(new CurrentAccountsSpinnerAdapter(fa, R.layout.row_spinner_account_chooser, response.getCurrentAccount()));
        spinnerAccountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int itemPosition, long id) {
                // The adapter and the listener use the same list, so the spinner position indexes
                // straight into getCurrentAccount.
                debitAccountNumber = response.getCurrentAccount().get(itemPosition).getAccNum();
                debitAccountCurrency = response.getCurrentAccount().get(itemPosition).getBaseCur();
                TextView textViewCurrencyLeft = (TextView) ll.findViewById(R.id.textViewTransferValueCurrencyInterBank);
                // The currency label next to the amount follows the selected debit account.
                textViewCurrencyLeft.setText(debitAccountCurrency);
                spinnerAccountChooserPosition = itemPosition;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        // Reselects the previous account when the list is bound again, so a reload does not fall
        // back to the first entry.
        if (spinnerAccountChooserPosition != -1) {
            spinnerAccountChooser.setSelection(spinnerAccountChooserPosition);
        }
    }

    /**
     * Binds the transfer type spinner and shows the section that matches the chosen type.
     */
    private void getListTransfersType(){
        final Spinner spinner = (Spinner) ll.findViewById(R.id.Transfer_type);
        eventual_transfers_1 = (LinearLayout) ll.findViewById(R.id.eventual_transfers_1);
        periodic_transfers_2= (LinearLayout) ll.findViewById(R.id.periodic_transfers_2);
        periodic_transfers_3 = (LinearLayout) ll.findViewById(R.id.periodic_transfers_3);
        // Set up once per view, so a resume keeps the type chosen.
        if (spinner.getAdapter() != null) return;

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.type_transfers,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                // Entries are matched by their shown text against string resources, so the array
                // entries must equal those strings. Any other entry hides all three sections and
                // leaves trfType unchanged.
                if(parent.getSelectedItem().toString().equals(getResources().getString(R.string.eventual_text))){
                    trfType = "E";
                    eventual_transfers_1.setVisibility(View.VISIBLE);
                    periodic_transfers_2.setVisibility(View.GONE);
                    periodic_transfers_3.setVisibility(View.GONE);
                }
                else  if(parent.getSelectedItem().toString().equals(getResources().getString(R.string.periodic_text))){
                    trfType = "P";
                    eventual_transfers_1.setVisibility(View.GONE);
                    periodic_transfers_2.setVisibility(View.VISIBLE);
                    periodic_transfers_3.setVisibility(View.VISIBLE);
                }
                else{
                    eventual_transfers_1.setVisibility(View.GONE);
                    periodic_transfers_2.setVisibility(View.GONE);
                    periodic_transfers_3.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Maps the chosen frequency to the code sent as trfPeriodType.
     */
    private void getFrequencyPeriodTransfers(){
        final Spinner spinner = (Spinner) ll.findViewById(R.id.Transfer_frequency);
        // Set up once per view, so a resume keeps the frequency chosen.
        if (spinner.getAdapter() != null) return;
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.type_period,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                // Matching is by shown text, for example fortnightly gives "Q", quarterly gives
                // "T" and end of month gives "U". An entry that matches none of the strings leaves
                // the previous code.
                if(parent.getSelectedItem().toString().equals(getResources().getString(R.string.daily))){
                    trfPeriodType = "D";
                }
                else  if(parent.getSelectedItem().toString().equals(getResources().getString(R.string.weekly))){
                    trfPeriodType = "W";
                }
                else  if(parent.getSelectedItem().toString().equals(getResources().getString(R.string.fortnightly))){
                    trfPeriodType = "Q";
                }
                else  if(parent.getSelectedItem().toString().equals(getResources().getString(R.string.monthly))){
                    trfPeriodType = "M";
                }
                else  if(parent.getSelectedItem().toString().equals(getResources().getString(R.string.quarterly))){
                    trfPeriodType = "T";
                }
                else  if(parent.getSelectedItem().toString().equals(getResources().getString(R.string.semester))){
                    trfPeriodType = "S";
                }
                else  if(parent.getSelectedItem().toString().equals(getResources().getString(R.string.yearly))){
                    trfPeriodType = "Y";
                }
                else  if(parent.getSelectedItem().toString().equals(getResources().getString(R.string.end_of_month))){
                    trfPeriodType = "U";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }



    /**
     * Binds the due date row; the layout is found in the activity's view tree, not in ll, so the
     * fragment view must be attached, as it is when onResume runs.
     */
    private void formatDatePickers2() {
        LinearLayout datePickerLayout = (LinearLayout) getActivity().findViewById(R.id.filterDueDateLayout);
        dueDateButton = (Button) datePickerLayout.findViewById(R.id.buttonSelectedDate);
        dueDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialogFragment startDateDialogFragment = new DatePickerDialogFragment(
                        getContext(), mDateSetListenerDuetDate, mYearDueStart, mMonthDueStart, mDayDueStart, TransfersExternalFragmentTablet.this, ActivitiesWorkFlow.FRAGMENT_TRANSFERS_DUE_DATE_TAG);
                startDateDialogFragment.show(getActivity().getSupportFragmentManager(), ActivitiesWorkFlow.FRAGMENT_TRANSFERS_DUE_DATE_TAG);
                Log.d(TAG, "Opening datePickerStartDate");
            }
        });

        // The second button in this row opens the same due date picker as the main button.
        Button imageButtonRemove = (Button) datePickerLayout.findViewById(R.id.imageButtonRemove);
        imageButtonRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialogFragment startDateDialogFragment = new DatePickerDialogFragment(
                        getContext(), mDateSetListenerDuetDate, mYearDueStart, mMonthDueStart, mDayDueStart, TransfersExternalFragmentTablet.this, ActivitiesWorkFlow.FRAGMENT_TRANSFERS_DUE_DATE_TAG);
                startDateDialogFragment.show(getActivity().getSupportFragmentManager(), ActivitiesWorkFlow.FRAGMENT_TRANSFERS_DUE_DATE_TAG);
                Log.d(TAG, "Opening datePickerStartDate");

            }
        });

        // The due date picker starts from today until a due date is picked; the month is
        // zero-based as Calendar returns it.
        if (trfDueDate == null) {
            Calendar cal = Calendar.getInstance();
            mYearDueStart = cal.get(Calendar.YEAR);
            mMonthDueStart = cal.get(Calendar.MONTH);
            mDayDueStart = cal.get(Calendar.DAY_OF_MONTH);
        }

    }

    /**
     * Formats the picked date as year-month-day with a one-based month and no zero padding, so
     * month index 2 and day 5 give "...-3-5". The formatted date is then converted for the server
     * and shown on the matching button.
     */
    @Override
    public void onDatePickerClick(String tag) {
        // The tag is kept so onActivityCrtd can replay it after a resume.
        // FRAGMENT_TRANSFERS_TAG updates the start date and FRAGMENT_TRANSFERS_DUE_DATE_TAG the
        // due date; other tags are just recorded.
        dateFragmentTag = tag;
        if (tag.equals(ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG)) {
            String date = mYearStart+"-"+(mMonthStart+1)+"-"+mDayStart;
            requestStartDate = FormatterClass.formatDateToServer(date);
            Log.d(TAG, "Date: " + requestStartDate);
            buttonSelectedStartDate.setText(date);
        }
        if (tag.equals(ActivitiesWorkFlow.FRAGMENT_TRANSFERS_DUE_DATE_TAG)) {
            String date = mYearDueStart+"-"+(mMonthDueStart+1)+"-"+mDayDueStart;
            trfDueDate = FormatterClass.formatDateToServer(date);
            dueDateButton.setText(date);
        }

    }

    /**
     * Collects every failed rule and shows them together in one error dialog; it returns true only
     * when the list is empty.
     */
    private boolean validateFields(String creditAccount, String transferAmount, String beneficiaryName, String beneficiaryDescription,
                                   String payerDescription, String notificationEmail, boolean isCheckboxChecked, String justificationText) {
        ArrayList<String> errorMessages = new ArrayList<String>();

        // A credit account shorter than 21 characters is rejected, and longer values are let
        // through.
        if (creditAccount.length() < 21) {
            errorMessages.add(getResources().getString(R.string.error_invalid_nib));
        }
        // The formatted amount must parse to a value above zero, so "0" fails.
        if (transferAmount == null || transferAmount.equalsIgnoreCase("") || Double.parseDouble(transferAmount) <= 0) {
            errorMessages.add(getResources().getString(R.string.error_invalid_amount));
        }
        // Only an empty name is rejected; the two descriptions are passed in but not checked.
        if (beneficiaryName.equalsIgnoreCase("")) {
            errorMessages.add(getResources().getString(R.string.error_invalid_beneficiary_name));
        }

        // The notification email is optional, and its format is checked only when something was
        // typed.
        if (!notificationEmail.equalsIgnoreCase("")) {
            if (!ValidationClass.isValidEmail(notificationEmail)) {
                errorMessages.add(getResources().getString(R.string.error_invalid_email));
            }
        }

        if (!isCheckboxChecked) {
            errorMessages.add(getResources().getString(R.string.error_agreement));
        }

        // The justification is required only while the over-limit field is visible.
        if (justificationLayout.getVisibility() == View.VISIBLE && StringUtils.isBlank(justificationText))
            errorMessages.add(getString(R.string.justification_error));


        if (!errorMessages.isEmpty()) {
            DynamicErrorDialogFragment errorDialogFragment = new DynamicErrorDialogFragment(getResources().getString(R.string.error),
                    errorMessages, (AppCompatActivity) getActivity());
            errorDialogFragment.show();
            return false;
        } else {
            return true;
        }

    }

    /**
     * Posts an empty current accounts request, and CurrentAccountsListSpiceRequestListener handles
     * the answer.
     */
    private void getAccountsList() {

        RequestCurrentAccountsList postObject = new RequestCurrentAccountsList();
        BasePostSpiceRequest<ResponseCurrentAccountsList> request = new BasePostSpiceRequest<ResponseCurrentAccountsList>(
                ResponseCurrentAccountsList.class,
                postObject, fa.getSupportFragmentManager(), "json/priv/cust/caccl");
        request.setRetryPolicy(null);
        spiceManager.execute(request, new CurrentAccountsListSpiceRequestListener());
    }

    private final class CurrentAccountsListSpiceRequestListener implements RequestProgressListener,
            RequestListener<ResponseCurrentAccountsList> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // On a network failure the form is replaced by an empty view, and the error goes to
            // ErrorHandler.
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                    getResources().getString(R.string.transfers_no_accounts));
            ErrorHandler.handlePrivateError(null, TransfersExternalFragmentTablet.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, TransfersExternalFragmentTablet.this);
        }

        @Override
        public void onRequestSuccess(ResponseCurrentAccountsList responseObject) {
            TransfersExternalFragmentTablet.this.onRequestCurrentAccountsListComplete(responseObject);
        }
    }

    /**
     * A null type means success. An empty or missing list gives the empty view, and a non-null
     * type shows the empty view and hands the response to ErrorHandler.
     */
    public void onRequestCurrentAccountsListComplete(ResponseCurrentAccountsList responseObject) {
        if (responseObject != null && responseObject.getType() == null) {
            if (responseObject.getCurrentAccount() == null || responseObject.getCurrentAccount().isEmpty()) {
                EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                        getResources().getString(R.string.transfers_no_accounts));
            } else {
                formatAccountChooser(responseObject);
            }
        } else {
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                    getResources().getString(R.string.transfers_no_accounts));

            ErrorHandler.handlePrivateError(responseObject, fa);

        }
    }

    /**
     * Reads the form into fields, validates it and posts the simulation.
     */
    private void getExternalTransferSimulation() {

        // A saved beneficiary's account wins over the typed NIB.
        if (beneficiaryAccountNumber == null) {
            creditAccount = etDestinationNibListener.getFormattedText();
        } else {
            creditAccount = beneficiaryAccountNumber;
        }
        Log.d(TAG, "NIB: " + beneficiaryAccountNumber);


        transferAmount = etTransferAmountListener.getFormattedText();


        beneficiaryName = edittextBeneficiaryName.getText().toString();
        beneficiaryDescription = edittextBeneficiaryDescription.getText().toString();
        payerDescription = etPayerDescriptionListener.getFormattedText();
        notificationEmail = edittextNotificationEmail.getText().toString();
        String justificationText = editTextJustificationField.getText().toString();

        if (validateFields(creditAccount, transferAmount, beneficiaryName, beneficiaryDescription,
                payerDescription, notificationEmail, checkBox.isChecked(), justificationText)) {

            PersistentData flashData = PersistentData.getSingleton();
            AuthenticationMethod am = flashData.getDefaultAuthenticationMethod();

            // With no default authentication method the request carries no credential.
            FilledCredential fcred = null;
            if (am != null) {
                fcred = new FilledCredential(String.valueOf(am.getType()));
            }

            // Bundles the debit side, the form values and the type, period and date fields; any of
            // these left unset goes as null.
            request = new RequestExternalTransfer(null, fcred, debitAccountNumber, creditAccount,
                    transferAmount, debitAccountCurrency, beneficiaryName, payerDescription, beneficiaryDescription,
                    requestStartDate, notificationEmail, trfType, trfPeriodType, trfDueDate, justificationText);

            // The simulation is posted to the external transfer endpoint.
            BasePostSpiceRequest<ResponseExternalTransferSimulation> spiceRequest = new BasePostSpiceRequest<ResponseExternalTransferSimulation>(
                    ResponseExternalTransferSimulation.class, request, fa.getSupportFragmentManager(), "json/priv/trf/external/simul");
            spiceRequest.setRetryPolicy(null);
            spiceManager.execute(spiceRequest, new ExternalTransferRequestListener());
        }
    }

    private final class ExternalTransferRequestListener implements RequestProgressListener,
            RequestListener<ResponseExternalTransferSimulation> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, TransfersExternalFragmentTablet.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, TransfersExternalFragmentTablet.this);
        }

        @Override
        public void onRequestSuccess(ResponseExternalTransferSimulation responseObject) {
            onRequestExternalTransferSimulationComplete(responseObject);

        }

        /**
         * A null type means the simulation passed, and the confirmation fragment replaces this one
         * inside content_frame_transfers. Any other response goes to ErrorHandler.
         */
        private void onRequestExternalTransferSimulationComplete(ResponseExternalTransferSimulation responseObject) {
            if (responseObject != null && responseObject.getType() == null) {


                FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                        .beginTransaction();

                TransfersExternalConfirmationFragmentTablet transferNacionalConfirmation = new
                        TransfersExternalConfirmationFragmentTablet(request, responseObject);


                    transaction.replace(R.id.content_frame_transfers,
                            transferNacionalConfirmation);

                    // Kept on the back stack so back returns to this form, where onResume replays
                    // the kept beneficiary and date.
                    transaction.addToBackStack("transferOperationExternal");

                transaction.commit();



            } else {
                ErrorHandler.handlePrivateError(responseObject, fa);
            }
        }
    }

    /**
     * Starts the SpiceManager before any request is made.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spiceManager.start(getActivity());
        // Reattaches listeners, with no cache key, to any pending accounts, simulation or price
        // list requests, so their results still reach this fragment.
        spiceManager.addListenerIfPending(ResponseCurrentAccountsList.class,
                null, new CurrentAccountsListSpiceRequestListener());
        spiceManager.addListenerIfPending(ResponseExternalTransferSimulation.class,
                null, new ExternalTransferRequestListener());
        spiceManager.addListenerIfPending(ResponsePriceList.class,
                null, new PriceListRequestListener((Private2Activity) getActivity()));
    }

    @Override
    public void onDestroy() {
        // Stops the SpiceManager only if it was started.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * Switches the form to saved-beneficiary mode: the formatted account replaces the NIB field,
     * the name is filled in, and the remove button replaces the pick button. It is called from the
     * dialog, from onActivityResult and from the resume replay.
     */
    @Override
    public void onFinishEditDialog(String name, String account) {
        beneficiaryAccountNumber = account;

        textViewBeneficiaryCreditAccount = (TextView) ll.findViewById(R.id.textViewCreditAccount);
        textViewBeneficiaryCreditAccount.setVisibility(View.VISIBLE);
        textViewBeneficiaryCreditAccount.setText(FormatterClass.formatNumberToNib(account));
        edittextCreditAccount.setVisibility(View.GONE);
        edittextBeneficiaryName.setText(name);
        transfersBeneficiaryButtonRemove = (LinearLayout) ll.findViewById(R.id.transfersBeneficiaryButtonRemove);
        transfersBeneficiaryButtonRemove.setVisibility(View.VISIBLE);
        transfersBeneficiaryButton.setVisibility(View.GONE);


    }

    @Override
    public void onResume() {
        // onActivityCrtd runs after super.onResume, on the first display and on every return from
        // the back stack.
        super.onResume();
        onActivityCrtd();

    }
}
