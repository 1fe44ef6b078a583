/*
 * Shows a credit simulation result and lets the user run it again by changing the net amount or
 * the loan term, each through a text field or a seek bar. onViewCreated fills every view from the
 * response handed to the constructor. Later edits build a RequestCreditSimulation from the
 * original request's salary, age and monthly charges plus the new amount and term. They post it
 * through the RoboSpice manager, which is started in onCreateView and stopped in onDestroy. Each
 * answer reaches CreditTermSimulationListener, which hands it to populateData to refill the views.
 * Two flags, set on focus and cleared by slider drags, decide whether a text change sends a
 * request, so a drag that rewrites the text sends only its own request on release.
 */
package mz.co.bci.banking.Public.simulator;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;
import com.octo.android.robospice.request.listener.RequestStatus;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Timer;
import java.util.TimerTask;

import mz.co.bci.R;
import mz.co.bci.banking.BaseActivity;
import mz.co.bci.banking.Public.PublicActivity2;
import mz.co.bci.banking.Public.data.AbstractUpdateDataFragment;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.RequestObjects.RequestCreditSimulation;
import mz.co.bci.jsonparser.Responseobjs.ResponseCreditSimulation;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EditTextFormatterListener;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.TextViewFormatterListener;

import org.apache.commons.lang3.StringUtils;

/**
 * Lets the user adjust a finished credit simulation by net amount or by term. Each change posts a
 * new simulation request, and the answer repopulates every field. Use the two-argument
 * constructor: with the no-argument one responseCreditSimulation stays null, and onViewCreated
 * dereferences it.
 */
public class SimulationConfirmationFragment extends AbstractUpdateDataFragment {

    private View fragment;
    private EditText netAmount;
    private EditText nominalRate;
    private EditText loanTerm;
    private LinearLayout totalBudgetContainer;
    private LinearLayout resultBudgetContainer;
    private AppCompatSeekBar appBudgetCompatSeekBar;
    private AppCompatSeekBar appTermCompatSeekBar;
    private TextView minNetAmount;
    private TextView maxNetAmount;
    private TextView maxlabel2;
    private TextView maxDueDate;
    private TextView minLoanTerm;
    private TextView maxLoanTerm;

    //Spice
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    //request and response

    private ResponseCreditSimulation responseCreditSimulation;
    /**
     * Request given at construction. createCreditSimulationRequest copies its salary, age and
     * monthly charges into every new request, so it must be non-null before any edit.
     */
    private RequestCreditSimulation requestCreditSimulation;
    /**
     * Last request built by the net-amount slider on release. The term slider's listener declares
     * its own field of the same name, which shadows this one inside that listener.
     */
    private RequestCreditSimulation request;

    /**
     * Formatters for the max label and the min and max net-amount labels. Each is started in
     * initTotalBudgetContainer before its label receives its first text.
     */
    private TextViewFormatterListener viewFormatterListener;
    private TextViewFormatterListener viewFormatterListener1;
    private TextViewFormatterListener viewFormatterListener2;
    private EditTextFormatterListener netFormatter;
    /**
     * Set true when netAmount gains focus and false when the user drags the budget slider. The
     * debounced net-amount watcher sends a request only while it is true, so text written by a
     * drag does not post a second request.
     */
    private boolean netAmountExecManually;
    /**
     * Last typed net amount that was sent. The watcher skips text equal to it, compared ignoring
     * case.
     */
    private String netAmountOldValue;
    private EditText loanAmount;
    private EditText totalTextField;
    private EditText insuranceRate;
    private EditText organizationExpenses;
    private EditText stampTaxFee;
    private EditText effortRate;
    private EditText dueDate;
    private EditText monthlyIncome;
    private EditTextFormatterListener loanAmountFormatter;
    private EditTextFormatterListener totalTextFieldFormatter;
    private EditTextFormatterListener insuranceRateFormatter;
    private EditTextFormatterListener organizationExpensesFormatter;
    private EditTextFormatterListener stampTaxFeeFormatter;
    private EditTextFormatterListener monthlyIncomeFormatter;
    /**
     * Last term sent from the text field, stored after clamping, so a typed 120 with a maximum of
     * 96 stores "96".
     */
    private String loanTermOldValue;
    /**
     * Term-field counterpart of netAmountExecManually: set on focus, cleared when the user drags
     * the term slider.
     */
    private boolean loanTermExecManually;


    @Override
    public String getFragmentTitle() {
        return null;
    }

    public SimulationConfirmationFragment(){
        super();
    }

    public SimulationConfirmationFragment(ResponseCreditSimulation respnce , RequestCreditSimulation request){
        responseCreditSimulation=respnce;
        requestCreditSimulation=request;

    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Casts the host to BaseActivity and calls changeLang before the layout is inflated. The
        // cast throws ClassCastException if the host is any other activity.
        FragmentActivity context = getActivity();
        if (context!=null) {
            ((BaseActivity)context).changeLang();
        }
       fragment = inflater.inflate(R.layout.fragment_simulation_confirmation, container, false);

        // The manager must be running before sendFixLoanRequest executes anything. The check stops
        // a second start when the view is recreated while this fragment instance, and its manager,
        // live on.
        if (!spiceManager.isStarted()){
            spiceManager.start(getActivity());
        }
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needed so that onOptionsItemSelected receives the home arrow that
        // setDisplayHomeAsUpEnabled shows.
        setHasOptionsMenu(true);
        setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow acts like the back button, which requires the host to be a
            // PublicActivity2.
            case android.R.id.home: {
                ((PublicActivity2)getActivity()).onBackPressed();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    private void setDisplayHomeAsUpEnabled(boolean visible) {
        // A null activity or a null support action bar leaves everything unchanged. A non-null
        // host other than PublicActivity2 makes the cast throw.
        PublicActivity2 activity = (PublicActivity2)getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {


                actionBar.setDisplayHomeAsUpEnabled(visible);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once per view and builds views and listeners. Keep this order: initLoanData
        // disables nominalRate, which is found in initResultBudgetContainer.
        initTotalBudgetContainer();
        initResultBudgetContainer();
        initLoanData();
        initLoanBills();
        // Reports a COMPLETE status for this fragment once every view holds the first response.
        LoadingFragmentHandler.handleProgress(new RequestProgress(RequestStatus.COMPLETE), this);
    }

    @Override
    public void sendRequest() {

    }

    /**
     * Finds the net-amount views, fills them from the first response and wires the amount text
     * field and the budget slider. The slider works in hundredths, so 1500.25 is progress 150025.
     */
    private void initTotalBudgetContainer() {
        //inicializar os elementos do total budget

        totalBudgetContainer = (LinearLayout) fragment.findViewById(R.id.total_budget_container);
        netAmount = (EditText) totalBudgetContainer.findViewById(R.id.textEdit);
        appBudgetCompatSeekBar = (AppCompatSeekBar) totalBudgetContainer.findViewById(R.id.slider);
        minNetAmount = (TextView) totalBudgetContainer.findViewById(R.id.minValue);
        maxNetAmount = (TextView) totalBudgetContainer.findViewById(R.id.maxValue);
        maxlabel2 = (TextView) totalBudgetContainer.findViewById(R.id.label2);
        viewFormatterListener = new TextViewFormatterListener(maxlabel2,TextViewFormatterListener.TYPE_AMOUNT,getString( R.string.credit_simulator_max_budget));
        viewFormatterListener.startListener();
        viewFormatterListener1 = new TextViewFormatterListener(minNetAmount,TextViewFormatterListener.TYPE_AMOUNT,null);
        viewFormatterListener1.startListener();
        viewFormatterListener2 = new TextViewFormatterListener(maxNetAmount,TextViewFormatterListener.TYPE_AMOUNT,null);
        viewFormatterListener2.startListener();

        minNetAmount.setText(String.valueOf(responseCreditSimulation.getMinNetAmount()));
        maxNetAmount.setText(String.valueOf(responseCreditSimulation.getMaxNetAmount()));
        maxlabel2.setText(String.valueOf(responseCreditSimulation.getMaxNetAmount()));
        // netFormatter is started before the first setText so it formats that value. The watcher
        // below is added after it, so the initial text schedules no request.
        netFormatter = new EditTextFormatterListener(netAmount,EditTextFormatterListener.TYPE_AMOUNT);
        netFormatter.startListener();
        netAmount.setText(String.valueOf(responseCreditSimulation.getNetAmount()));

        netAmount.addTextChangedListener(new TextWatcher() {
            // Each keystroke cancels the pending timer and starts a new one, so a request goes out
            // only after the text stays unchanged for DELAY ms. Typing 1, 5, 0, 0 quickly yields a
            // single check for 1500.
            private Timer timer = new Timer();
            private final long DELAY = 1000; // milliseconds

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                timer.cancel();
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                BigDecimal netVal;
                                String textoDigitado = netFormatter.getFormattedText();
                                // Sends only for typed text that is non-empty and differs from the
                                // last sent value. Values below the minimum are dropped without a
                                // request, and values above the maximum are clamped. For example,
                                // with min 5000 and max 200000, typing 3000 sends nothing and
                                // typing 250000 sends 200000.
                                if (netAmountExecManually && StringUtils.isNotEmpty(textoDigitado)
                                        && !textoDigitado.equalsIgnoreCase(netAmountOldValue)) {
                                    // Validar se o valor cabe neste intervalo
                                    //MIN _______VAL________MAX
                                    BigDecimal minNetValue = responseCreditSimulation.getMinNetAmount();
                                    BigDecimal maxNetValue = responseCreditSimulation.getMaxNetAmount();
                                    // new BigDecimal throws NumberFormatException if the
                                    // formatter's text is not a plain decimal number.
                                    netVal = new BigDecimal(textoDigitado);
                                    int partEncoder = 100;

                                    if (netVal.compareTo(minNetValue) >= 0) {
                                        if (netVal.compareTo(maxNetValue) > 0) {
                                            netVal = maxNetValue;
                                        }
                                    } else {
                                        return;
                                    }
                                    // Moves the slider to the clamped value in hundredths. The
                                    // request fixes the amount (fixLoanTerm false, fixLoanAmount
                                    // true) and takes the term from the term slider's current
                                    // position.
                                    appBudgetCompatSeekBar.setProgress((netVal.multiply(new BigDecimal(partEncoder))).intValue());
                                    RequestCreditSimulation request = createCreditSimulationRequest(false,true);
                                    request.setNetLoan(netVal);
                                    request.setLoanTerm(appTermCompatSeekBar.getProgress());

                                    // Stores the text as typed, not the clamped value, so retyping
                                    // the same over-maximum figure sends nothing.
                                    netAmountOldValue = textoDigitado;
                                    sendFixLoanRequest(request);
                                }

                            }
                        },
                        DELAY
                );
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Focus marks the text changes that follow as the user's own, enabling the watcher's
        // request.
        netAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    netAmountExecManually = true;
                }
            }
        });

        appBudgetCompatSeekBar.incrementProgressBy(1);

        // Bounds in hundredths: a minimum of 5000.00 becomes 500000. intValue keeps only the low
        // 32 bits, so this encoding covers amounts up to 21,474,836.47.
        int min = (responseCreditSimulation.getMinNetAmount().multiply(new BigDecimal(
                100))).intValue();
        int max = (responseCreditSimulation.getMaxNetAmount().multiply(new BigDecimal(
                100))).intValue();

        appBudgetCompatSeekBar.setMin(min);
        appBudgetCompatSeekBar.setMax(max);
        // The first position, like later positions in populateData, comes from the net amount.
        appBudgetCompatSeekBar.setProgress((responseCreditSimulation.getNetAmount().multiply(new BigDecimal(
                100))).intValue());


        appBudgetCompatSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags rewrite the text. setProgress calls from populateData and from
                // the text watcher arrive with fromUser false and change nothing here. Clearing
                // netAmountExecManually keeps the watcher from sending a request for the text set
                // below.
                if (fromUser) {
                    netAmountExecManually = false;
                    // Converts progress back to an amount: 150025 / 100 = 1500.25, scaled to two
                    // decimals rounding up, then raised to the minimum if it falls below it.
                    BigDecimal netLoan = (BigDecimal.valueOf(Double.parseDouble(String.valueOf(seekBar.getProgress())) / (double) 100)).setScale(2, RoundingMode.CEILING);
                    int ma = netLoan.compareTo(responseCreditSimulation.getMinNetAmount());
                    if (ma < 0) netLoan = responseCreditSimulation.getMinNetAmount();
                    netAmount.setText(String.valueOf(netLoan));
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, the slider's final position is sent once, whatever text changes the
                // drag caused. The term comes from the term slider.
                BigDecimal netLoan = (BigDecimal.valueOf(Double.parseDouble(String.valueOf(seekBar.getProgress())) / (double) 100)).setScale(2, RoundingMode.CEILING);
                int ma = netLoan.compareTo(responseCreditSimulation.getMinNetAmount());
                if (ma < 0) netLoan = responseCreditSimulation.getMinNetAmount();
                // Assigns the fragment's request field, not a local.
                request = createCreditSimulationRequest(false,true);
                request.setNetLoan(netLoan);
                request.setLoanTerm(appTermCompatSeekBar.getProgress());


                sendFixLoanRequest(request);

            }
        });

    }

    /**
     * Finds the nominal rate and term views, fills them from the first response and wires the term
     * text field and term slider in whole months. It uses the same debounce and flag scheme as the
     * net amount.
     */
    private void initResultBudgetContainer() {
        resultBudgetContainer = (LinearLayout) fragment.findViewById(R.id.result_budget_container);
        nominalRate = (EditText) resultBudgetContainer.findViewById(R.id.textEdit1);

        maxDueDate = (TextView) resultBudgetContainer.findViewById(R.id.label3);
        minLoanTerm = (TextView) resultBudgetContainer.findViewById(R.id.minvalue);
        maxLoanTerm = (TextView) resultBudgetContainer.findViewById(R.id.maxValue);
        loanTerm = (EditText) resultBudgetContainer.findViewById(R.id.textEdit2);
        appTermCompatSeekBar = (AppCompatSeekBar) resultBudgetContainer.findViewById(R.id.slider);

        // The rate gets a percent sign. Each term label joins a localized prefix, the month count
        // and a localized unit, each part separated by one space.
        nominalRate.setText(String.valueOf(responseCreditSimulation.getNominalRate()).concat("%"));
        maxDueDate.setText(getString(R.string.credit_simulator_deadline_label_max).concat(" "+responseCreditSimulation.getMaxLoanTerm()).concat(" "+getString(R.string.credit_simulator_months_label)));
        minLoanTerm.setText(getString(R.string.credit_simulator_min).concat(" "+responseCreditSimulation.getMinLoanTerm()).concat(" "+getString(R.string.credit_simulator_months_label)));
        maxLoanTerm.setText(getString(R.string.credit_simulator_max).concat(" "+responseCreditSimulation.getMaxLoanTerm()).concat(" "+getString(R.string.credit_simulator_months_label)));
        loanTerm.setText(String.valueOf(responseCreditSimulation.getLoanTerm()));
        loanTerm.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();
            private final long DELAY = 1000; // milliseconds
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                timer.cancel();
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                int term;
                                String textoDigitado = loanTerm.getText().toString();
                                // Also requires a non-empty net amount, because the request
                                // carries it as netLoan.
                                if (loanTermExecManually && StringUtils.isNotEmpty(textoDigitado) &&
                                        !textoDigitado.equalsIgnoreCase(loanTermOldValue)
                                        && StringUtils.isNotEmpty(netFormatter.getFormattedText())) {
                                    // Validar se o valor cabe neste intervalo
                                    //MIN _______VAL________MAX
                                    int minNetValue = responseCreditSimulation.getMinLoanTerm();
                                    int maxNetValue = responseCreditSimulation.getMaxLoanTerm();

                                    // parseInt throws NumberFormatException for text that is not a
                                    // whole number. Terms below the minimum send nothing, and
                                    // terms above the maximum are clamped. For example, with min
                                    // 12 and max 96, typing 6 sends nothing and typing 120 sends
                                    // 96.
                                    term = Integer.parseInt(textoDigitado);
                                    if (term >= minNetValue) {
                                        if (term > maxNetValue) {
                                            term = maxNetValue;
                                        }
                                    } else {
                                        return;
                                    }
                                    // Fixes the term; the amount is the current net-amount text.
                                    RequestCreditSimulation request = createCreditSimulationRequest(true, false);
                                    request.setLoanTerm(term);
                                    request.setNetLoan(new BigDecimal(netFormatter.getFormattedText()));
                                    loanTermOldValue = String.valueOf(term);
                                    sendFixLoanRequest(request);
                                }

                            }
                        },
                        DELAY
                );
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        loanTerm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                              @Override
                                              public void onFocusChange(View v, boolean hasFocus) {
                                                  if (hasFocus) {
                                                      loanTermExecManually = true;
                                                  }
                                              }
                                          });


        // Unlike the budget slider, this slider works directly in months, ranging from the first
        // response's minimum to its maximum term.
        appTermCompatSeekBar.setMin(responseCreditSimulation.getMinLoanTerm());
        appTermCompatSeekBar.setMax(responseCreditSimulation.getMaxLoanTerm());
        appTermCompatSeekBar.incrementProgressBy(1);

        appTermCompatSeekBar.setProgress(responseCreditSimulation.getLoanTerm());

        appTermCompatSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Built when the listener is created, so requestCreditSimulation must already be set.
            // onStopTrackingTouch replaces it, and inside this listener the name refers to this
            // field rather than the fragment's.
            RequestCreditSimulation request = createCreditSimulationRequest(true, false);

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // As with the budget slider, only user drags rewrite the text, and clearing the
                // flag stops the term watcher from sending for that text.
                if (fromUser) {
                    loanTermExecManually = false;
                    int losTerm = seekBar.getProgress();
                    int termVal = losTerm;
                    if (losTerm < responseCreditSimulation.getMinLoanTerm()) {
                        termVal = responseCreditSimulation.getMinLoanTerm();
                    }

                    loanTerm.setText(String.valueOf(termVal));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int losTerm = seekBar.getProgress();
                int termVal = losTerm;
                if (losTerm < responseCreditSimulation.getMinLoanTerm()) {
                    termVal = responseCreditSimulation.getMinLoanTerm();
                }
                // Nothing is sent while the net amount is empty, since the request needs it as
                // netLoan.
                if (StringUtils.isEmpty(netFormatter.getFormattedText())) return;
                request = createCreditSimulationRequest(true, false);
                request.setLoanTerm(termVal);
                request.setNetLoan(new BigDecimal(netFormatter.getFormattedText()));
                sendFixLoanRequest(request);
            }
        });
    }

    /**
     * Fills loan amount, monthly income, effort rate and due date, then makes these and
     * nominalRate read-only and grey. nominalRate must already have been found by
     * initResultBudgetContainer.
     */
    private void initLoanData() {

        // Both containers reuse the same child ids, so each lookup is scoped to its own container.
        LinearLayout ly1 = (LinearLayout) fragment.findViewById(R.id.data_loan_budget_container);
        LinearLayout ly2 = (LinearLayout) fragment.findViewById(R.id.data_loan_bill_container);
        TextView budget_texView = (TextView) ly1.findViewById(R.id.labelId1);
        TextView bill_textView = (TextView) ly2.findViewById(R.id.labelId1);
        loanAmount = (EditText) ly1.findViewById(R.id.budgetTextField);
        monthlyIncome = (EditText) ly2.findViewById(R.id.budgetTextField);
        loanAmountFormatter = new EditTextFormatterListener(loanAmount,  EditTextFormatterListener.TYPE_AMOUNT);
        loanAmountFormatter.startListener(); //ativa o listener
        monthlyIncomeFormatter = new EditTextFormatterListener(monthlyIncome, EditTextFormatterListener.TYPE_AMOUNT);
        monthlyIncomeFormatter.startListener(); //ativa o listener
        loanAmount.setText(String.valueOf(responseCreditSimulation.getLoanAmount()));
        monthlyIncome.setText(String.valueOf(responseCreditSimulation.getMonthlyIncome()));
        budget_texView.setText(getString(R.string.credit_simulator_loan_amount_label));
        bill_textView.setText(getString(R.string.credit_simulator_loan_monthly_amount_label));

        effortRate = (EditText) fragment.findViewById(R.id.efortTaxTextField);
        dueDate = (EditText) fragment.findViewById(R.id.dueDateTextField);

        effortRate.setText(String.valueOf(responseCreditSimulation.getEffortRate()).concat("%"));
        dueDate.setText("");
        dueDate.setText(FormatterClass.formatDate(responseCreditSimulation.getDueDate()));

        dueDate.setEnabled(false);
        effortRate.setEnabled(false);
        loanAmount.setEnabled(false);
        monthlyIncome.setEnabled(false);
        nominalRate.setEnabled(false);

        loanAmount.setTextColor(getResources().getColor(R.color.non_editable_label_color));
        monthlyIncome.setTextColor(getResources().getColor(R.color.non_editable_label_color));
        effortRate.setTextColor(getResources().getColor(R.color.non_editable_label_color));
        dueDate.setTextColor(getResources().getColor(R.color.non_editable_label_color));
        nominalRate.setTextColor(getResources().getColor(R.color.non_editable_label_color));

    }


    /**
     * Fills the expense fields from the first response and makes them read-only and grey, like
     * initLoanData.
     */
    private void initLoanBills() {
        totalTextField = (EditText) fragment.findViewById(R.id.totalTextField);
        insuranceRate = (EditText) fragment.findViewById(R.id.securityTaxTextField);
        organizationExpenses = (EditText) fragment.findViewById(R.id.orgTaxTextField);
        stampTaxFee = (EditText) fragment.findViewById(R.id.seloTextField);

        // Formatters are started before the first setText so the initial values are formatted too.
        totalTextFieldFormatter = new EditTextFormatterListener(totalTextField,  EditTextFormatterListener.TYPE_AMOUNT);
        totalTextFieldFormatter.startListener(); //ativa o listener
        organizationExpensesFormatter = new EditTextFormatterListener(organizationExpenses,  EditTextFormatterListener.TYPE_AMOUNT);
        organizationExpensesFormatter.startListener(); //ativa o listener
        insuranceRateFormatter = new EditTextFormatterListener(insuranceRate, EditTextFormatterListener.TYPE_AMOUNT);
        insuranceRateFormatter.startListener(); //ativa o listener
        stampTaxFeeFormatter = new EditTextFormatterListener(stampTaxFee, EditTextFormatterListener.TYPE_AMOUNT);
        stampTaxFeeFormatter.startListener(); //ativa o listener

        totalTextField.setText(String.valueOf(responseCreditSimulation.getTotalExpenses()));
        insuranceRate.setText(String.valueOf(responseCreditSimulation.getInsuranceAmount()));
        organizationExpenses.setText(String.valueOf(responseCreditSimulation.getOrganizationExpenses()));
        stampTaxFee.setText(String.valueOf(responseCreditSimulation.getCreditStampTax()));

        totalTextField.setEnabled(false);
        insuranceRate.setEnabled(false);
        organizationExpenses.setEnabled(false);
        stampTaxFee.setEnabled(false);

        totalTextField.setTextColor(getResources().getColor(R.color.non_editable_label_color));
        insuranceRate.setTextColor(getResources().getColor(R.color.non_editable_label_color));
        organizationExpenses.setTextColor(getResources().getColor(R.color.non_editable_label_color));
        stampTaxFee.setTextColor(getResources().getColor(R.color.non_editable_label_color));

    }

    @Override
    public void onDestroy() {
        // shouldStop runs only if onCreateView started the manager.
        if (spiceManager.isStarted())
            spiceManager.shouldStop();
        super.onDestroy();
    }


    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public String getRequest() {
        return null;
    }

    @Override
    public String getResponse() {
        return null;
    }

    /**
     * Makes a fresh request each time so earlier requests are never altered. It throws
     * NullPointerException if the fragment was built without a request.
     */
    private RequestCreditSimulation createCreditSimulationRequest(boolean fixLoanTerm,boolean fixLoanAmount) {

        /*** Criar uma instancia do request */
        RequestCreditSimulation request = new RequestCreditSimulation();
                request.setMonthlySalary(requestCreditSimulation.getMonthlySalary());
                request.setClientAge(requestCreditSimulation.getClientAge());
                request.setMonthlyCharges(requestCreditSimulation.getMonthlyCharges());
                request.setFixLoanAmount(fixLoanAmount);
                request.setFixLoanTerm(fixLoanTerm);

        return request;
    }

    /**
     * Posts the request to the relative path json/pub/credit/simulator and parses the answer as
     * ResponseCreditSimulation. Each call gets a new listener, so overlapping requests each refill
     * the views in the order their answers arrive.
     */
    public void sendFixLoanRequest(RequestCreditSimulation request){
        BasePostSpiceRequest spiceriquest = new BasePostSpiceRequest<ResponseCreditSimulation>(
                ResponseCreditSimulation.class,
                request,
                getFragmentManager(),
                "json/pub/credit/simulator");
        spiceriquest.setRetryPolicy(null);
        CreditTermSimulationListener listener =
                new CreditTermSimulationListener();
        spiceManager.execute(spiceriquest, listener);
    }

    /**
     * Clears the derived fields, then refills them from the answer. Setting netAmount and loanTerm
     * fires their watchers, which send again only if the matching flag is set and the new text
     * differs from the last sent value. Clamping bounds and slider ranges keep the first
     * response's values; only the labels show the new ones.
     */
    private void populateData(ResponseCreditSimulation response){
        clearFields();
        loanAmount.setText(String.valueOf(response.getLoanAmount()));

        totalTextField.setText(String.valueOf(response.getTotalExpenses()));
        insuranceRate.setText(String.valueOf(response.getInsuranceAmount()));
        organizationExpenses.setText(String.valueOf(response.getOrganizationExpenses()));
        stampTaxFee.setText(String.valueOf(response.getCreditStampTax()));

        effortRate.setText(String.valueOf(response.getEffortRate()).concat("%"));
        dueDate.setText("");
        dueDate.setText(FormatterClass.formatDate(response.getDueDate()));

        monthlyIncome.setText(String.valueOf(response.getMonthlyIncome()));
        nominalRate.setText(String.valueOf(response.getNominalRate()).concat("%"));
        maxDueDate.setText(getString(R.string.credit_simulator_deadline_label_max).concat(" "+response.getMaxLoanTerm()).concat(" "+getString(R.string.credit_simulator_months_label)));
        minLoanTerm.setText(getString(R.string.credit_simulator_min).concat(" "+response.getMinLoanTerm()).concat(" "+getString(R.string.credit_simulator_months_label)));
        maxLoanTerm.setText(getString(R.string.credit_simulator_max).concat(" "+response.getMaxLoanTerm()).concat(" "+getString(R.string.credit_simulator_months_label)));

        minNetAmount.setText(String.valueOf(response.getMinNetAmount()));
        maxNetAmount.setText(String.valueOf(response.getMaxNetAmount()));
        maxlabel2.setText(String.valueOf(response.getMaxNetAmount()));
        netAmount.setText(String.valueOf(response.getNetAmount()));

        // setProgress here reaches the listeners with fromUser false, so it sends no request. The
        // amount is given in hundredths, like the initial position.
        appBudgetCompatSeekBar.setProgress((response.getNetAmount().multiply(new BigDecimal(100))).intValue());
        loanTerm.setText(String.valueOf(response.getLoanTerm()));
        appTermCompatSeekBar.setProgress(response.getLoanTerm());



    }

    /**
     * Empties every derived field except netAmount and loanTerm, which populateData overwrites
     * directly.
     */
    private void clearFields(){
        loanAmount.setText("");
        totalTextField.setText("");
        insuranceRate.setText("");
        organizationExpenses.setText("");
        stampTaxFee.setText("");
        effortRate.setText("");
        dueDate.setText("");
        monthlyIncome.setText("");
        nominalRate.setText("");
        maxDueDate.setText("");
        minLoanTerm.setText("");
        maxLoanTerm.setText("");
        minNetAmount.setText("");
        maxNetAmount.setText("");
        maxlabel2.setText("");

    }

    @Override
    public String getFragmentName() {
        return null;
    }

    /**
     * Receives each simulation answer. RoboSpice calls onRequestSuccess and onRequestFailure on
     * the main thread, so populateData can set views from there.
     */
    public final class CreditTermSimulationListener implements RequestListener<ResponseCreditSimulation>, RequestProgressListener {


        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Hands the failure to ErrorHandler along with this fragment. The views keep their
            // last values.
            ErrorHandler.handlePrivateError(null, SimulationConfirmationFragment.this, spiceException);
        }

        @Override
        public void onRequestSuccess(ResponseCreditSimulation responseCreditSimulation) {
            // The parameter shadows the fragment's field of the same name, which keeps holding the
            // first response.
            populateData(responseCreditSimulation);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {

        }
    }
}
