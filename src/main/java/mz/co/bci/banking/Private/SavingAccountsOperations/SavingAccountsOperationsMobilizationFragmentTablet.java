/*
 * Collects the inputs for a savings-account mobilization simulation on tablet and hands the result
 * to a confirmation screen. When the view is created it fires two RoboSpice POST requests, one for
 * saving accounts and one for current accounts, and their listeners fill the two spinners. The
 * spinner and date-picker callbacks write the chosen account numbers, names, currency and start
 * date into fields. On confirm, validateFields gates getMobilizationSimulation, which builds the
 * request from those fields. A successful response replaces the content frame with the
 * confirmation fragment. The spinner fields that the list callbacks use are assigned in onResume,
 * and the SpiceManager runs from onCreate until onDestroy.
 */
package mz.co.bci.banking.Private.SavingAccountsOperations;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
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
import java.util.Calendar;

import mz.co.bci.R;
import mz.co.bci.components.Adapters.CurrentAccountsSpinnerAdapter;
import mz.co.bci.components.Adapters.SavingAccountsWithBalanceSpinnerAdapter;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.CurrentAccountDetail;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.Objects.SavingAccountDetail;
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

public class SavingAccountsOperationsMobilizationFragmentTablet extends Fragment implements DatePickerDialogFragment.OnDatePickerClickInterface {

    /**
     * Date the picker dialog opens on. The month is zero-based, as Calendar and DatePicker give
     * it, so onDatePickerClick adds 1 when it builds the date string.
     */
    private int mYearStart;
    private int mMonthStart;
    private int mDayStart;
    //date listener
    private DatePickerDialogFragment.OnDateSetListener mDateSetListenerStartDate = new DatePickerDialogFragment.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            mYearStart = year;
            mMonthStart = monthOfYear;
            mDayStart = dayOfMonth;

            // Because monthOfYear is zero-based, a picked March (index 2) is logged as month 3.
            Log.d(TAG, "Selected start date: " + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
        }
    };
    private Button buttonSelectedStartDate;

    //spinner search
    private Spinner spinnerSavigsAccountChooser;
    private Spinner spinnerAccountChooser;
    private TextView curr;
    private EditText amountEt;
    private EditTextFormatterListener etTransferAmountListener;
    private CheckBox checkBox;

    /**
     * The account, name and currency fields stay null until a spinner reports a selection.
     * getMobilizationSimulation and the confirmation fragment read them as they are at that
     * moment.
     */
    private String savingsAccNumber;
    private String savingsAccName;
    private String debAccNumber;
    private String debAccName;
    private String currency;

    /**
     * A null value means no start date is chosen, and the request is then sent with a null date.
     * onDatePickerClick sets it in server format, and the remove button clears it.
     */
    private String requestStartDate = null;
    BigDecimal rate = null;

    //variables for spice
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    protected final String TAG = "SavingAccountsOperationsMobilizationFragmentTablet";

    /**
     * The inflater and container are kept so the list callbacks can later swap ll for a
     * full-screen empty view.
     */
    private LayoutInflater inflater;
    private ViewGroup container;
    private LinearLayout ll;

    /**
     * A value of -1 means no selection to restore. Otherwise the index is reapplied when the
     * adapter is rebuilt after the view is recreated, for example on returning from the back
     * stack.
     */
    private int spinnerSavingAccountChooserPosition=-1;
    private int spinnerAccountChooserPosition=-1;

    /**
     * Kept as a field so the confirmation fragment receives exactly the request that produced the
     * simulation response.
     */
    RequestSavingsAccountMobilization requestSimulate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, TAG + " onCreate");

        //init spices
        spiceManager.start(getActivity());
        spiceManager.addListenerIfPending(ResponseSavingAccountsList.class, null, new SavingAccountsListRequestListener());
        spiceManager.addListenerIfPending(ResponseCurrentAccountsList.class,  null,  new CurrentAccountsListSpiceRequestListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        Log.d(TAG, "TransfersSameBankFragment onCreateView");
        this.inflater = inflater;
        this.container = container;

        // When the fragment comes back from the back stack, ll still holds the old view. It is
        // detached from its old parent first, and a fresh layout is then inflated in its place.
        if (ll != null) {
            ViewGroup parent = (ViewGroup) ll.getParent();

            if (parent != null) {
                parent.removeView(ll);
            }
        }

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        ll = (LinearLayout) inflater.inflate(R.layout.saving_accounts_opr_mobilization_fragment_layout, container, false);

        // Both lists are requested again on every view creation; their results arrive only through
        // the listener classes below.
        getSavingsAccounts();
        getAccountsList();

        return ll;
    }

    @Override
    public void onResume() {
        Log.d(TAG, TAG + " onResume");

        super.onResume();

        // Views are looked up again on each resume because ll may be a newly inflated layout.
        spinnerAccountChooser = (Spinner) ll.findViewById(R.id.spinnerAccountChooser);
        spinnerSavigsAccountChooser = (Spinner) ll.findViewById(R.id.spinnerSavingsAccountChooser);
        curr = (TextView) ll.findViewById(R.id.constitutionValueCurrency);
        // A formatter listener is created only the first time or when the amount field is a
        // different view, so the same EditText never gets two formatters attached.
        EditText previousAmountEt = amountEt;
        amountEt = (EditText)ll.findViewById(R.id.constitutionTransferValue);
        if (etTransferAmountListener == null || previousAmountEt != amountEt) {
            etTransferAmountListener = new EditTextFormatterListener(amountEt, EditTextFormatterListener.TYPE_AMOUNT);
            etTransferAmountListener.startListener();
        }
        checkBox = (CheckBox)ll.findViewById(R.id.checkboxAgreement);

        formatDatePickers();

        Button buttonNext = (Button) ll.findViewById(R.id.buttonConfirm);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText term = (EditText)ll.findViewById(R.id.constitution_term_et);
                // The amount is read through the formatter rather than straight from the EditText.
                // validateFields then parses it with Double.parseDouble.
                String amount =  etTransferAmountListener.getFormattedText();
                if(validateFields(amount)){
                    getMobilizationSimulation(amount);
                }
            }
        });
    }

    private void getSavingsAccounts() {

        RequestSavingAccountsList requestSavingAccountsList = new RequestSavingAccountsList();

        Class<ResponseSavingAccountsList> responseSavingAccountsListClass = ResponseSavingAccountsList.class;

        BasePostSpiceRequest<ResponseSavingAccountsList> savingAccountsRequest = new BasePostSpiceRequest<>(responseSavingAccountsListClass,
                requestSavingAccountsList, getParentFragmentManager(), "json/priv/cust/saccl");
        savingAccountsRequest.setRetryPolicy(null);
        spiceManager.execute(savingAccountsRequest, new SavingAccountsListRequestListener());
    }

    public void onRequestSavingAccountsListComplete(ResponseSavingAccountsList responseSavingAccountsList) {

        // A null getType() is treated as success; any non-null type marks an error response.
        if (responseSavingAccountsList != null && responseSavingAccountsList.getType() == null ) {

            if (responseSavingAccountsList.getSavAccLst() != null && !responseSavingAccountsList.getSavAccLst().isEmpty()) {
                formatSavingsAccountChooser(responseSavingAccountsList);
            }
            else {  // (list is empty)

                // An empty list replaces the whole form with a full-screen message, so no
                // simulation can be started.
                EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                        getResources().getString(R.string.no_saving_accounts));
            }
        }
        else { // (no response or has errors)

            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                    getResources().getString(R.string.no_saving_accounts));
            // A missing or error response both shows the empty view and hands the response,
            // possibly null, to ErrorHandler.
            ErrorHandler.handlePrivateError(responseSavingAccountsList, this);
        }
    }

    private void formatSavingsAccountChooser(ResponseSavingAccountsList responseSavingAccountsList){
        spinnerSavigsAccountChooser.setAdapter(new SavingAccountsWithBalanceSpinnerAdapter(getActivity(), R.layout.row_spinner_account_chooser, responseSavingAccountsList.getSavAccLst()));
        // Restores the previously chosen index without animation when the view is rebuilt.
        if(spinnerSavingAccountChooserPosition!=-1){
            spinnerSavigsAccountChooser.setSelection(spinnerSavingAccountChooserPosition, false);
        }

        spinnerSavigsAccountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {

                // The index is looked up in the same list the adapter was built from, so spinner
                // positions map one to one onto list entries.
                savingsAccName = responseSavingAccountsList.getSavAccLst().get(index).getAccName();
                savingsAccNumber= responseSavingAccountsList.getSavAccLst().get(index).getAccNum();


                spinnerSavingAccountChooserPosition = index;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void getAccountsList() {

        Class<ResponseCurrentAccountsList> responseCurrentAccountsList = ResponseCurrentAccountsList.class;
        RequestCurrentAccountsList requestCurrentAccountsList = new RequestCurrentAccountsList();

        BasePostSpiceRequest<ResponseCurrentAccountsList> currentAccountSpiceRequest = new BasePostSpiceRequest<>(
                responseCurrentAccountsList, requestCurrentAccountsList, getParentFragmentManager(),
                "json/priv/cust/caccl");
        currentAccountSpiceRequest.setRetryPolicy(null);
        spiceManager.execute(currentAccountSpiceRequest, new CurrentAccountsListSpiceRequestListener());
    }

    public void onRequestCurrentAccountsListComplete(ResponseCurrentAccountsList responseCurrentAccountsList) {

        if (responseCurrentAccountsList != null && responseCurrentAccountsList.getType() == null ) {

            // Same pattern as the saving-accounts callback: success with a non-empty list fills
            // the spinner, and every other case replaces the form with the empty view.
            if (responseCurrentAccountsList.getCurrentAccount() != null && !responseCurrentAccountsList.getCurrentAccount().isEmpty()) {
                formatAccountChooser(responseCurrentAccountsList);
            }
            else { // (list is empty)
                EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                        getResources().getString(R.string.no_saving_accounts));
            }
        }
        else {
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                    getResources().getString(R.string.no_saving_accounts));
            ErrorHandler.handlePrivateError(responseCurrentAccountsList, this );
        }
    }

    private void formatAccountChooser(ResponseCurrentAccountsList responseCurrentAccountsList){

        spinnerAccountChooser.setAdapter(new CurrentAccountsSpinnerAdapter(getActivity(), R.layout.row_spinner_account_chooser, responseCurrentAccountsList.getCurrentAccount()));

        if(spinnerAccountChooserPosition!=-1){
            spinnerAccountChooser.setSelection(spinnerAccountChooserPosition,false);
        }

        spinnerAccountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                debAccName=responseCurrentAccountsList.getCurrentAccount().get(index).getAccName();
                debAccNumber = responseCurrentAccountsList.getCurrentAccount().get(index).getAccNum();
                // The currency comes from the selected debit account's base currency. It is shown
                // beside the amount field and later sent in the request.
                currency=responseCurrentAccountsList.getCurrentAccount().get(index).getBaseCur();
                curr.setText(currency);

                spinnerAccountChooserPosition = index;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void formatDatePickers() {
        //1st row
        LinearLayout filterStartDateLayout = (LinearLayout) ll.findViewById(R.id.filterStartDateLayout);
        buttonSelectedStartDate = (Button) filterStartDateLayout.findViewById(R.id.buttonSelectedDate);
        buttonSelectedStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens at the stored date and registers this fragment as the click interface,
                // with FRAGMENT_TRANSFERS_TAG as the type that onDatePickerClick checks for.
                DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment(getActivity(), mDateSetListenerStartDate,
                        mYearStart, mMonthStart, mDayStart, SavingAccountsOperationsMobilizationFragmentTablet.this, ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG);
                dialogFragment.show(getParentFragmentManager(), ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG);

                Log.d(TAG, "Opening datePickerStartDate");
            }
        });
        Button removeDate = (Button) filterStartDateLayout.findViewById(R.id.imageButtonRemove);
        removeDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The label is reset only when a date was actually set.
                if(requestStartDate!=null){
                    requestStartDate=null;
                    buttonSelectedStartDate.setText(getResources().getString(R.string.no_date_selected));
                }
            }
        });
        // After a view recreation, a previously chosen date is shown again in display format.
        if(requestStartDate!=null){
            buttonSelectedStartDate.setText(FormatterClass.formatDateToDisplay(requestStartDate));
        }

        //initialize date
        final Calendar calendar = Calendar.getInstance();
        mYearStart = calendar.get(Calendar.YEAR);
        mMonthStart = calendar.get(Calendar.MONTH);
        mDayStart = calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onDatePickerClick(String type) {
        if (type.equals(ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG)) {
            // The date string is built without zero padding: month index 0 and day 5 give
            // "<year>-1-5". It is converted to server format for the request, while the button
            // shows the raw string.
            String date = mYearStart + "-" + (mMonthStart+1) + "-" + mDayStart;
            requestStartDate = FormatterClass.formatDateToServer(date);
            buttonSelectedStartDate.setText(date);
        }
    }

    private Boolean validateFields(String amount){

        ArrayList<String> errorList = new ArrayList<>();

        // Short-circuit order means an empty string never reaches parseDouble. "0" and "-3" fail
        // the last test and add the invalid-amount message.
        if(amount==null || amount.equalsIgnoreCase("") || Double.parseDouble(amount)<=0){
            errorList.add(getResources().getString(R.string.error_invalid_amount));
        }

        // Errors are collected rather than returned early, so a bad amount and an unticked box
        // appear together in one dialog.
        if(!checkBox.isChecked()){
            errorList.add(getResources().getString(R.string.error_agreement));
        }

        if(!errorList.isEmpty()){
            DynamicErrorDialogFragment endTransferDialogFragment = new DynamicErrorDialogFragment
                    (getResources().getString(R.string.error),
                            errorList, (AppCompatActivity) getActivity());
            endTransferDialogFragment.show();
            return false;
        }

        return true;
    }

    private void getMobilizationSimulation(String amount){


        // Only the type of the default authentication method goes into the credential. With no
        // default method, filledCredential stays null and is sent as such.
        AuthenticationMethod authenticationMethod = null;
        authenticationMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
        FilledCredential filledCredential = null;

        if (authenticationMethod != null) {
            filledCredential = new FilledCredential(String.valueOf(authenticationMethod.getType()));
        }

        // The saving and debit account numbers are taken as last set by the spinner listeners.
        requestSimulate = new RequestSavingsAccountMobilization(savingsAccNumber, debAccNumber, amount,
                currency, requestStartDate, filledCredential, null);

        // Posted without retries, like the two list requests, and answered through
        // MobilizationSimulateRequestListener.
        BasePostSpiceRequest<ResponseSavingsAccountMobilization> mobilizationSimulateSpiceRequest = new BasePostSpiceRequest<>(
                ResponseSavingsAccountMobilization.class, requestSimulate, getParentFragmentManager(), "json/priv/savings/liquidate/simul");
        mobilizationSimulateSpiceRequest.setRetryPolicy(null);
        spiceManager.execute(mobilizationSimulateSpiceRequest, new MobilizationSimulateRequestListener());

    }

    public void onRequestMobilizationSimulateComplete(ResponseSavingsAccountMobilization responseSavingsAccountMobilization) {
        // Success uses the same rule as the list callbacks: a non-null response whose type is
        // null.
        if (responseSavingsAccountMobilization != null && responseSavingsAccountMobilization.getType() == null) {
            //open new frag
            FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
            // The request is passed along with the display names and currency, so the confirmation
            // screen needs no further lookups.
            Fragment frag = new SavingAccountsOperationsMobilizationConfirmationFragmentTablet(requestSimulate,
                    responseSavingsAccountMobilization, debAccName, currency, savingsAccName);
            trans.replace(R.id.content_frame_savings_operations, frag, SavingAccountsOperationsMobilizationConfirmationFragmentTablet.class.getName());
            // Adding to the back stack lets Back return to this form. That path is why
            // onCreateView detaches the old ll and why the spinner positions are restored.
            trans.addToBackStack("savingsMobilization");
            trans.commit();
        }
        else {
            ErrorHandler.handlePrivateError(responseSavingsAccountMobilization, this);
        }

    }

    @Override
    public void onDestroy() {
        // shouldStop is called only when the manager was started, then the superclass teardown
        // follows.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * Success is delegated to onRequestSavingAccountsListComplete. Failure shows the empty view
     * and passes the exception to ErrorHandler, and progress updates go to LoadingFragmentHandler.
     */
    private final class SavingAccountsListRequestListener implements RequestProgressListener, RequestListener<ResponseSavingAccountsList> {

        @Override
        public void onRequestSuccess(final ResponseSavingAccountsList responseSavingAccountsList) {
            onRequestSavingAccountsListComplete(responseSavingAccountsList);
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                    getResources().getString(R.string.no_saving_accounts));
            ErrorHandler.handlePrivateError(null, SavingAccountsOperationsMobilizationFragmentTablet.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, SavingAccountsOperationsMobilizationFragmentTablet.this);
        }
    }

    /**
     * Mirrors the saving-accounts listener for the current-accounts list. Failure shows the same
     * empty view and reports the exception through ErrorHandler.
     */
    private final class CurrentAccountsListSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseCurrentAccountsList> {

        @Override
        public void onRequestSuccess(final ResponseCurrentAccountsList result) {
            onRequestCurrentAccountsListComplete(result);
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                    getResources().getString(R.string.no_saving_accounts));
            ErrorHandler.handlePrivateError(null, SavingAccountsOperationsMobilizationFragmentTablet.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, SavingAccountsOperationsMobilizationFragmentTablet.this);
        }
    }

    /**
     * Unlike the list listeners, a simulation failure only reports the error and leaves the form
     * as filled in.
     */
    private final class MobilizationSimulateRequestListener implements  RequestProgressListener, RequestListener<ResponseSavingsAccountMobilization> {

        @Override
        public void onRequestSuccess(final ResponseSavingsAccountMobilization responseSavingsAccountMobilization) {
            onRequestMobilizationSimulateComplete(responseSavingsAccountMobilization);
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {

            // A null response is passed together with the exception, so ErrorHandler reports from
            // the exception alone.
            ErrorHandler.handlePrivateError(null, SavingAccountsOperationsMobilizationFragmentTablet.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            // Progress for the simulation request goes through the same loading handler as the
            // list requests.
            LoadingFragmentHandler.handleProgress(progress, SavingAccountsOperationsMobilizationFragmentTablet.this);
        }
    }

}
