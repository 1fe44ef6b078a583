/*
 * Shows the user's collected update data as a read-only summary list and lets them enter an email
 * and a cell phone number with a dialing code before confirming. onInit fills the summary from
 * getUserData() and loads the country list from numbered string resources into the spinner,
 * defaulting to 258. isValid acts as a two-pass gate: a first passing check posts the email and
 * phone to the confirm endpoint and returns false. Only after a successful response sets
 * didCallService and re-clicks the activity's confirm button does isValid return true. The
 * SpiceManager is started in onStart and stopped in onStop, so the confirm request can only run
 * while the fragment is started.
 */
package mz.co.bci.banking.Public.data;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.ArrayList;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.components.Adapters.CountryCodeSpinnerAdapter;
import mz.co.bci.components.Adapters.DataConfirmationAdapter;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.components.NonScrollListView;
import mz.co.bci.controller.DataUpdateErrorHandler;
import mz.co.bci.db.CountryCodeData;
import mz.co.bci.jsonparser.Objects.CountryCode;
import mz.co.bci.jsonparser.Objects.UserData;
import mz.co.bci.jsonparser.RequestObjects.updateData.RequestValidate;
import mz.co.bci.jsonparser.Responseobjs.updateData.ResponseValidate;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.ViewHelper;

import org.apache.commons.lang3.StringUtils;

import uk.co.androidalliance.edgeeffectoverride.EdgeEffectScrollView;

public class UpdateDataConfirmationFragment extends AbstractUpdateDataFragment {
    protected final String TAG = "UpdateDataConfFrag";

    private final String YES = "S";

    private EditText editTextEmail;
    private EditText editTextCellPhone;
    private NonScrollListView listView;
    private Spinner spinnerCountryCode;
    private EditText editTextCountryCode;
    private List<CountryCode> countryCodes;

    /**
     * Compared against codes with the "+" removed, so it holds digits only; it is also the
     * spinner's default selection.
     */
    private final String MOZ_PHONE_CODE = "258";
    private final String MOZ_ISO_CODE = "MZ";
    private final String MOZ_PHONE_NUMEBER_REGEX = "^8[0-9]{8}$";
    private final String INT_PHONE_NUMEBER_REGEX = "\\d+";
    /**
     * Applied by setCountryCode as a LengthFilter cap on the phone field: 9 characters when the
     * code is 258, 14 for any other code.
     */
    private final int MOZ_PHONE_NUMBER_LENGHT = 9;
    private final int INT_PHONE_NUMBER_LENGHT = 14;

    /**
     * Stays false until the confirm request succeeds and is never reset in this class, so once
     * set, every later passing isValid call returns true without sending again.
     */
    boolean didCallService = false;
    /**
     * Reused across onInit calls and cleared there first, so re-creating the view does not
     * duplicate rows.
     */
    private List<DataConfirmationAdapter.ConfirmationValue> confirmationValues = new ArrayList<>();

    /**
     * Usable only between start in onStart and shouldStop in onStop.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    private String lastValidCountryCode = null;
    /**
     * Spinner position from the latest selection callback; stays -1 until the first one fires.
     */
    private int spinnerCountryCodePosition = -1;

    /**
     * Kept so onStop can cancel a confirm request that is still in flight.
     */
    private BasePostSpiceRequest<ResponseValidate> validateDataBasePostSpiceRequest;

    /**
     * Requires both limits at once: a 360x640dp screen is not small because its height exceeds
     * 616, while 360x600 is.
     */
    private boolean isSmallDisplayScreen() {
        Configuration config = getResources().getConfiguration();
        return (config.screenHeightDp <= 616 && config.screenWidthDp <= 360);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v;

        // Both layouts must supply every view id looked up below, or the casts and later calls on
        // these fields fail.
        if (isSmallDisplayScreen()) {
            v = inflater.inflate(R.layout.update_data_confirmation_fragment_adaptive, container, false);
        } else {
            v = inflater.inflate(R.layout.update_data_confirmation_fragment, container, false);
        }

        listView = (NonScrollListView) v.findViewById(R.id.listView);
        editTextEmail = (EditText) v.findViewById(R.id.email_edit_text);
        editTextCellPhone =  v.findViewById(R.id.cell_phone_edit_text);
        editTextCountryCode =  v.findViewById(R.id.editTextCountryCode);
        spinnerCountryCode = v.findViewById(R.id.spinnerCountryCode);

        return v;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        onInit();

        // Posting defers the scroll until after the pending layout pass, so fullScroll sees the
        // filled list; the scroll view and confirm button belong to the activity's layout, not
        // this fragment's.
        getActivity().findViewById(R.id.scrollView).post(new Runnable() {
            @Override
            public void run() {
                ((EdgeEffectScrollView) getActivity().findViewById(R.id.scrollView)).fullScroll(ScrollView.FOCUS_UP);
            }
        });

        //accept_button
        Button confirmButton = (Button) getActivity().findViewById(R.id.buttonUserDataConfirm);
        // The activity's shared confirm button is retitled for this step; its click is what
        // onConfirmSuccess triggers later.
        confirmButton.setText(getResources().getString(R.string.update_data_confirm));
    }

    /**
     * Rows are added in display order, and several are conditional, so the list length varies with
     * the user's data.
     */
    private void onInit() {
        UserData userData = getUserData();

        confirmationValues.clear();

        confirmationValues.add(new DataConfirmationAdapter.ConfirmationValue(getString(R.string.update_data_name), userData.getInfoValidation().getFullname()));

        confirmationValues.add(new DataConfirmationAdapter.ConfirmationValue(getString(R.string.update_data_nuit), userData.getPersonalData().getNuit()));
        confirmationValues.add(new DataConfirmationAdapter.ConfirmationValue(getString(R.string.update_data_document_type), userData.getLabels().getIdentityDocType()));
        confirmationValues.add(new DataConfirmationAdapter.ConfirmationValue(getString(R.string.update_data_doc_number), userData.getPersonalData().getIdentityDocNumber()));
        confirmationValues.add(new DataConfirmationAdapter.ConfirmationValue(getString(R.string.update_data_from_date), userData.getPersonalData().getIssueDate()));
        confirmationValues.add(new DataConfirmationAdapter.ConfirmationValue(getString(R.string.update_data_thru_date), userData.getPersonalData().getExpiryDate()));
        confirmationValues.add(new DataConfirmationAdapter.ConfirmationValue(getString(R.string.update_data_country_of_issue), userData.getLabels().getCountryOfIssue()));
        confirmationValues.add(new DataConfirmationAdapter.ConfirmationValue(getString(R.string.update_data_place_of_issue), userData.getPersonalData().getPlaceOfIssue()));
        confirmationValues.add(new DataConfirmationAdapter.ConfirmationValue(getString(R.string.update_data_marital_status), userData.getLabels().getMaritalStatus()));
        // Province, district and city rows appear only when the address id is non-null and
        // non-empty, yet each row shows the label from getLabels(), not the id itself.
        if (userData.getAddressData().getProvince() != null && !userData.getAddressData().getProvince().equals("")) {
            confirmationValues.add(new DataConfirmationAdapter.ConfirmationValue(getString(R.string.update_data_province), userData.getLabels().getProvince()));
        }
        if (userData.getAddressData().getDistrict() != null && !userData.getAddressData().getDistrict().equals("")) {
            confirmationValues.add(new DataConfirmationAdapter.ConfirmationValue(getString(R.string.update_data_district), userData.getLabels().getDistrict()));
        }
        if (userData.getAddressData().getCity() != null && !userData.getAddressData().getCity().equals("")) {
            confirmationValues.add(new DataConfirmationAdapter.ConfirmationValue(getString(R.string.update_data_city), userData.getLabels().getCity()));
        }
        confirmationValues.add(new DataConfirmationAdapter.ConfirmationValue(getString(R.string.update_data_address), userData.getAddressData().getAddress()));

        // Employed adds employer, position and contract type, plus contract duration only when the
        // contract type id equals index 1 of contract_type_ids; self-employed adds a trade name
        // instead; any other activity adds neither.
        if (userData.getIncomeData().getProActivity() != null && userData.getIncomeData().getProActivity().equals(getString(R.string.pro_activity_employed_id))) {
            confirmationValues.add(new DataConfirmationAdapter.ConfirmationValue(getString(R.string.update_data_employer), userData.getIncomeData().getCompany()));
            confirmationValues.add(new DataConfirmationAdapter.ConfirmationValue(getString(R.string.update_data_position), userData.getIncomeData().getPosition()));
            confirmationValues.add(new DataConfirmationAdapter.ConfirmationValue(getString(R.string.update_data_contract_type), userData.getLabels().getContractTypeId()));
            if (userData.getIncomeData().getContractTypeId() != null && userData.getIncomeData().getContractTypeId().equals(getResources().getStringArray(R.array.contract_type_ids)[1])) {
                confirmationValues.add(new DataConfirmationAdapter.ConfirmationValue(getString(R.string.update_data_contract_duration), userData.getIncomeData().getContractDuration()));
            }
        } else if (userData.getIncomeData().getProActivity() != null && userData.getIncomeData().getProActivity().equals(getString(R.string.pro_activity_self_employed_id))) {
            confirmationValues.add(new DataConfirmationAdapter.ConfirmationValue(getString(R.string.update_data_trade_name), userData.getIncomeData().getTradeName()));
        }

        if (userData.getIncomeData().getProActivity() != null) {
            confirmationValues.add(new DataConfirmationAdapter.ConfirmationValue(getString(R.string.update_data_professional_activity), userData.getLabels().getProActivity()));
        }

        if (userData.getIncomeData().getNetMonthlyIncome() != null) {
            // Amount and currency are joined with no separator: amount 5000 with currency ABC
            // displays as 5000ABC.
            confirmationValues.add(new DataConfirmationAdapter.ConfirmationValue(getString(R.string.update_data_net_salary), userData.getIncomeData().getNetMonthlyIncome() + userData.getIncomeData().getIncomeCurrency()));
        }

        // Both other-income rows appear together only when a non-empty source exists; the amount
        // is formatted like net salary.
        if (userData.getIncomeData().getOtherIncomeSource() != null && userData.getIncomeData().getOtherIncomeSource().length() > 0) {
            confirmationValues.add(new DataConfirmationAdapter.ConfirmationValue(getString(R.string.update_data_other_income), userData.getIncomeData().getOtherIncome() + userData.getIncomeData().getOtherIncomeCurrency()));
            confirmationValues.add(new DataConfirmationAdapter.ConfirmationValue(getString(R.string.update_data_source_of_other_income), userData.getIncomeData().getOtherIncomeSource()));
        }

        // Also selects the default 258 code and sets its length cap before the list adapter is
        // attached.
        setCountryCodeAdapter();

        DataConfirmationAdapter adapter = new DataConfirmationAdapter(getActivity(), confirmationValues);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean isValid() {
        errors.clear();
        // The 3 is passed through to ViewHelper.evaluate unchanged; any messages it reports go
        // into errors, which is cleared first so messages from an earlier attempt do not linger.
        ViewHelper.evaluate(getContext(), editTextCellPhone, 3, R.string.error_invalid_phone_number, errors);
        if (!errors.isEmpty()) {
            DynamicErrorDialogFragment dialog = new DynamicErrorDialogFragment(getResources().getString(R.string.error), getErrors(),
                    (AppCompatActivity) getActivity());
            dialog.show();
            return false;
        } else {
            // On the first passing check the request is sent and false is returned so the caller
            // does not move on; true comes only after onConfirmSuccess has set the flag.
            if (!didCallService) {
                sendData();
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * The spinner items and the positions read by onItemSelected and sendData all come from
     * countryCodes, so the adapter and that field must hold the same list.
     */
    private void setCountryCodeAdapter() {
        countryCodes = getCountryCodes();

        spinnerCountryCode.setAdapter(new CountryCodeSpinnerAdapter(getActivity(), R.layout.row_spinner_country_code_chooser, countryCodes));

        CountryCode mozCode = new CountryCode();
        mozCode.setCode(MOZ_PHONE_CODE);
        mozCode.setName(getResources().getString(R.string.voucher_phone_default_country));
        mozCode.setIso(MOZ_ISO_CODE);
        spinnerCountryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Position indexes countryCodes because that list backs the adapter; passing false
                // keeps setCountryCode from calling setSelection, which would fire this listener
                // again.
                String countryCode = "" + countryCodes.get(position).getCode();
                setCountryCode(countryCode, false);
                spinnerCountryCodePosition = position;
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {

            }
        });

        // Passing true moves the spinner to the 258 entry, which getCountryCodes guarantees is in
        // the list.
        setCountryCode(MOZ_PHONE_CODE, true);
    }

    /**
     * Reads countries from string resources named code_NNN, name_NNN and iso_NNN with a
     * three-digit, zero-padded counter starting at 001, so numbers from 001 up to 999 keep the
     * three-digit form. A missing resource makes getIdentifier return 0, which turns that value
     * into an empty string.
     */
    private List<CountryCode> getCountryCodes() {
        Log.d(TAG, "getCountryCodeList!");
        List<CountryCode> result = new ArrayList<>();
        Integer contCountryCode = 1;
        String paddedContCountryCode = StringUtils.leftPad("" + contCountryCode, 3, "0");
        int resId = getResources().getIdentifier("code_" + paddedContCountryCode, "string", getActivity().getPackageName());
        String intCountryCode = resId == 0 ? "" : (String) getResources().getText(resId);
        resId = getResources().getIdentifier("name_" + paddedContCountryCode, "string", getActivity().getPackageName());
        String countryName = resId == 0 ? "" : (String) getResources().getText(resId);
        resId = getResources().getIdentifier("iso_" + paddedContCountryCode, "string", getActivity().getPackageName());
        String internationalCode = resId == 0 ? "" : (String) getResources().getText(resId);

        // Stops at the first index whose code or name is blank, while an empty iso is still
        // accepted. If code_001 to code_003 and their names exist but code_004 does not, three
        // countries are read.
        while (StringUtils.isNotBlank(intCountryCode) && StringUtils.isNotBlank(countryName)) {
            CountryCode country = new CountryCode();
            country.setCode(intCountryCode);
            country.setName(countryName);
            country.setIso(internationalCode);

            result.add(country);

            contCountryCode++;
            paddedContCountryCode = StringUtils.leftPad("" + contCountryCode, 3, "0");

            try {
                resId = getResources().getIdentifier("code_" + paddedContCountryCode, "string", getActivity().getPackageName());
                intCountryCode = resId == 0 ? "" : (String) getResources().getText(resId);
                resId = getResources().getIdentifier("name_" + paddedContCountryCode, "string", getActivity().getPackageName());
                countryName = resId == 0 ? "" : (String) getResources().getText(resId);
                resId = getResources().getIdentifier("iso_" + paddedContCountryCode, "string", getActivity().getPackageName());
                internationalCode = resId == 0 ? "" : (String) getResources().getText(resId);

            } catch (Resources.NotFoundException e) {
                // values not yet read keep their previous content
            }
        }

        CountryCode mozCode = new CountryCode();
        mozCode.setCode(MOZ_PHONE_CODE);
        mozCode.setName(getResources().getString(R.string.voucher_phone_default_country));
        mozCode.setIso(MOZ_ISO_CODE);

        // Membership follows CountryCode.equals; when no equal entry exists the 258 entry is
        // appended at the end, so the returned list is never empty.
        if (result.isEmpty() || !result.contains(mozCode)) {
            result.add(mozCode);
        }

        // Registers the list in CountryCodeData, whose getAllCountryCodes is what setCountryCode
        // searches when syncing the spinner.
        CountryCodeData.addCountryCodes(result);

        return result;
    }

    /**
     * Accepts a code with or without "+", shows it in the code field, sizes the phone field for
     * it, and optionally moves the spinner to it; a null code changes nothing.
     */
    private void setCountryCode(String countryCode, boolean updateSpinnerIndex) {
        if (countryCode == null) {
            return;
        }

        // keep value of last valid code code before update
        lastValidCountryCode = countryCode.replace("+", "");

        // The field always shows exactly one leading "+": "258" becomes "+258" and "+351" stays
        // "+351".
        String tmp = countryCode;
        if (!tmp.startsWith("+")) {
            tmp = "+" + tmp;
        }
        editTextCountryCode.setText(tmp);

        String country_code = tmp.replace("+", "");
        InputFilter[] filterArray = new InputFilter[1];
        if (MOZ_PHONE_CODE.equals(country_code)) {
            filterArray[0] = new InputFilter.LengthFilter(MOZ_PHONE_NUMBER_LENGHT);
        } else {
            filterArray[0] = new InputFilter.LengthFilter(INT_PHONE_NUMBER_LENGHT);
        }
        // setFilters replaces any filters already on the field, so switching between 258 and
        // another code swaps the 9 and 14 character caps.
        editTextCellPhone.setFilters(filterArray);
        if (updateSpinnerIndex) {
            CountryCode tmpCC = new CountryCode();
            tmpCC.setCode(country_code);
            // The index comes from CountryCodeData's list, matched on a CountryCode with only its
            // code set; an unmatched code leaves the current selection in place.
            int index = CountryCodeData.getAllCountryCodes().indexOf(tmpCC);
            if (index > -1) {
                spinnerCountryCode.setSelection(index);
            }
        }
    }

    /**
     * Builds the confirm request from the form and runs it asynchronously; the result arrives in
     * ConfirmRequestListener.
     */
    private void sendData() {
        UserData u = getUserData();

        RequestValidate t = new RequestValidate();
        // The dialing code comes from the spinner's selection, not the code text field, and is
        // joined without "+": code 258 and number 841234567 give 258841234567.
        String phoneNr = countryCodes.get(spinnerCountryCode.getSelectedItemPosition()).getCode() + editTextCellPhone.getText().toString();
        t.setEmail(editTextEmail.getText().toString());
        t.setPhoneNr(phoneNr);
        t.setEntityBankId(u.getPersonalData().getEntityBankId());

        validateDataBasePostSpiceRequest = new BasePostSpiceRequest<>(ResponseValidate.class, t, getParentFragmentManager(),
                "json/pub/update/entityInfo/confirm");
        // A null retry policy means no automatic retries: a failed attempt goes straight to
        // onRequestFailure.
        validateDataBasePostSpiceRequest.setRetryPolicy(null);
        spiceManager.execute(validateDataBasePostSpiceRequest, new ConfirmRequestListener());
    }

    /**
     * Routes the confirm response to onConfirmSuccess, failures to the shared error handler and
     * progress to the loading UI; one instance is created per execute and per reattach in onStart.
     */
    private final class ConfirmRequestListener implements RequestProgressListener, RequestListener<ResponseValidate> {

        @Override
        public void onRequestSuccess(final ResponseValidate responseValidate) {
            onConfirmSuccess(responseValidate);
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            // Network or parse failures go to DataUpdateErrorHandler rather than the dialog
            // onConfirmSuccess shows for a rejected response.
            DataUpdateErrorHandler.handlePrivateError(null, getActivity(), spiceException);
        }

        @Override
        public void onRequestProgressUpdate(final RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, UpdateDataConfirmationFragment.this);
        }
    }

    @Override
    public ArrayList<String> getErrors() {
        return errors;
    }

    /**
     * A response can arrive with wasSuccessfully false; that case shows the server's error
     * description and leaves didCallService false, so the next confirm sends again.
     */
    private void onConfirmSuccess(ResponseValidate responseValidate) {
        if (responseValidate.wasSuccessfully()) {
            didCallService = true;
            // The flag is set before the click so that, if the button's handler calls isValid
            // again, it returns true instead of posting another request.
            getActivity().findViewById(R.id.buttonUserDataConfirm).callOnClick();
        } else {
            // This local list shadows the errors field, so the validation errors shown by isValid
            // are not touched.
            ArrayList<String> errors = new ArrayList<>();
            errors.add(responseValidate.getErrorDescription(getContext()));
            DynamicErrorDialogFragment dialog = new DynamicErrorDialogFragment(
                    getResources().getString(R.string.error), errors, (AppCompatActivity) getActivity());
            dialog.show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The manager must be started before addListenerIfPending, which needs a running service.
        spiceManager.start(getActivity());
        // Reattaches to a pending ResponseValidate request with no cache key, so a response that
        // completes after the fragment restarts still reaches onConfirmSuccess.
        spiceManager.addListenerIfPending(ResponseValidate.class, null, new ConfirmRequestListener());
    }

    @Override
    public void onStop() {
        Log.d(getFragmentName(), "ContactsFragment onStop");
        // The in-flight request is cancelled before the manager stops; null means no request was
        // sent since this instance was created.
        if (validateDataBasePostSpiceRequest != null) {
            validateDataBasePostSpiceRequest.cancel();
        }
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    @Override
    public String getFragmentTitle() {
        return getString(R.string.update_data_confirm_data_title);
    }

    @Override
    public String getFragmentName() {
        return "UpdateDataConfirmationFragment";
    }

    /**
     * This fragment exposes no request or response text; its only request is built in sendData.
     */
    @Override
    public String getRequest() {
        return null;
    }

    @Override
    public String getResponse() {
        return null;
    }

    /**
     * Left empty because the confirm request is sent from isValid through sendData.
     */
    @Override
    public void sendRequest() {

    }

}
