/*
 * Collects a customer's professional situation and income, checks it and posts it along with an
 * attached wage document. Choosing a status in the top spinner shows one of three sub-forms:
 * employed, self-employed or other. Each sub-form has its own amount fields, currency and activity
 * spinners, an optional other-income block and an attachment row. Currency and
 * professional-activity lists are fetched once in onCreate and given to every sub-form's spinners
 * with a placeholder at index 0, so a spinner position indexes those lists directly. isValid
 * checks the shown sub-form, posts the data and returns false; the post's success handler then
 * clicks the activity's confirm button again, and with didCallService set a later isValid returns
 * true.
 */
package mz.co.bci.banking.Public.data;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.components.Adapters.CurrencySpinnerAdapter;
import mz.co.bci.components.Adapters.ProfessionalActivitySpinnerAdapter;
import mz.co.bci.components.Adapters.SimpleSpinnerAdapter;
import mz.co.bci.components.CustomButtonsDialogMultiChoiceFragment;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.controller.DataUpdateErrorHandler;
import mz.co.bci.jsonparser.Objects.UserData;
import mz.co.bci.jsonparser.RequestObjects.updateData.RequestWageData;
import mz.co.bci.jsonparser.Responseobjs.updateData.ResponseCurrenciesList;
import mz.co.bci.jsonparser.Responseobjs.updateData.ResponseProfessionalActivities;
import mz.co.bci.jsonparser.Responseobjs.updateData.ResponseSendWageData;
import mz.co.bci.spiceRequests.BaseGetSpiceRequest;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.DataUpdateEditTextFormatterListener;
import mz.co.bci.utils.ImageUtils;
import mz.co.bci.utils.ViewHelper;

public class UpdateIncomeDataFragment extends AbstractUpdateDataFragment {

    protected final String TAG = "UpdateIncomeDataFrag";
    /**
     * Request codes that onActivityResult uses to tell a camera capture (100) from a gallery pick
     * (101). Both activities are started from this fragment, so their results come back to its
     * onActivityResult.
     */
    static final int REQUEST_IMAGE_CAPTURE = 100;
    static final int REQUEST_IMAGE_PICKER = 101;
    private Spinner employerStatusSpinner;
    private LinearLayout employedLayout;
    private CheckBox otherIncomeCheck;
    private CheckBox othersOtherIncomeCheck;
    private CheckBox selfEmployedOtherIncomeCheck;
    private LinearLayout employedContractDurationLayout;
    private LinearLayout employedOtherIncomeLayout;
    private LinearLayout selfEmployedOtherIncomeLayout;
    private LinearLayout othersOtherIncomeLayout;
    private LinearLayout updateDataOtherIncomeValuesLayout;
    private LinearLayout selfEmployedUpdateDataOtherIncomeValuesLayout;
    private LinearLayout othersUpdateDataOtherIncomeValuesLayout;
    private LinearLayout othersEmployedLayout;
    private LinearLayout selfEmployedLayout;
    private LinearLayout fileAttachEmployed;
    private LinearLayout fileAttachSelfEmployed;
    private LinearLayout fileAttachOther;
    private TextView bottomMenuTextEmployed;
    private TextView bottomMenuTextSelfEmployed;
    private TextView bottomMenuTextOther;
    private TextView textViewSelfEmployedDownloadExample;
    private TextView textViewOthersDownloadExample;
    private Spinner employedContractTypeSpinner;
    private Spinner selfEmployedProfessionalActivitySpinner;
    private EditText selfEmployedTradeNameEditText;
    private Spinner selfEmployedOtherIncomeCurrencySpinner;
    private Spinner selfEmployedCurrencySpinner;
    private EditText selfEmployedOtherIncomeEditText;
    private EditText selfEmployedSourceOfIncomeEditText;
    private EditText selfEmployedNetSalaryEditText;
    private EditText employedContractDurationEditText;
    private Spinner employedProfessionalActivitySpinner;
    private EditText employedEmployerEditText;
    private EditText employedPositionEditText;
    private EditText employedSourceOfIncomeEditText;
    private EditText employedNetSalaryEditText;
    private EditText employedOtherIncomeEditText;
    private Spinner employedCurrencySpinner;
    private Spinner employedOtherIncomeCurrencySpinner;
    private Spinner othersProfessionalActivitySpinner;
    private Spinner othersCurrencySpinner;
    private Spinner othersOtherIncomeCurrencySpinner;
    private EditText othersNetSalaryEditText;
    private EditText othersOtherIncomeEditText;
    private EditText othersSourceOfIncomeEditText;
    private DataUpdateEditTextFormatterListener employedNetSalaryListener;
    private DataUpdateEditTextFormatterListener employedNetOtherIncomeListener;
    private DataUpdateEditTextFormatterListener selfEmployedOtherIncomeListener;
    private DataUpdateEditTextFormatterListener selfEmployedNetSalaryListener;
    private DataUpdateEditTextFormatterListener othersOtherIncomeListener;
    private DataUpdateEditTextFormatterListener othersNetSalaryListener;
    private BaseGetSpiceRequest currencySpiceRequest;
    private BaseGetSpiceRequest professionalActivitySpiceRequest;
    /**
     * Target file of the latest camera capture. It is created before the camera starts and read in
     * onActivityResult, because the camera writes the photo into it instead of returning the image
     * in the result intent.
     */
    private File photoFile;
    /**
     * Attachment per sub-form: either a camera file's absolute path or a picked image's URI
     * string. The matching *SelectedUri field keeps the picker URI, and imageTypeOf compares the
     * two to tell which source produced the path.
     */
    private String employedSelectedImage;
    private String selfEmployedSelectedImage;
    private String othersSelectedImage;
    private Uri selfEmployedSelectedUri;
    private Uri employedSelectedUri;
    private Uri othersSelectedUri;
    /**
     * Source of the most recent attachment, set in onActivityResult. Encoding and naming work out
     * each sub-form's own source with imageTypeOf instead.
     */
    private int imageType;
    /**
     * True only after the wage data has been posted successfully since the last resume. isValid
     * passes only then, and onResume clears it, so coming back to the screen posts again.
     */
    boolean didCallService = false;
    private BasePostSpiceRequest<ResponseSendWageData> sendWageDataBasePostSpiceRequest;
    /**
     * Cleared only when the user declines the wage-update prompt, which lets isValid pass without
     * checking or sending. Each new view sets it back to true.
     */
    boolean mustCallService = true;
    /**
     * Bound to the host activity in onStart and told to stop in onStop. The two list requests and
     * the wage post all run through it.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    /**
     * Once a response has been handled, these hold the server lists with a placeholder at index 0,
     * so a spinner position is a direct index into them. While a list is still empty, no response
     * for it has been applied yet.
     */
    private List<ResponseProfessionalActivities.ProfessionalActivity> professionalActivities = new ArrayList<>();
    private List<ResponseCurrenciesList.Currency> currencies = new ArrayList<>();

    /**
     * Inflates the layout and resolves the status spinner, the three sub-form containers and their
     * attach rows. Each attach row contains its own view with id bottomMenuText, so the label is
     * looked up inside each row to get three distinct TextViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.update_income_data_fragment, container, false);
        employerStatusSpinner = view.findViewById(R.id.employer_type_spinner);
        employedLayout = view.findViewById(R.id.employed_layout);
        othersEmployedLayout = view.findViewById(R.id.un_employed_layout);
        selfEmployedLayout = view.findViewById(R.id.self_employed_layout);
        fileAttachEmployed = view.findViewById(R.id.employed_income_file_attach_layout);
        fileAttachSelfEmployed = view.findViewById(R.id.self_employed_income_file_attach_layout);
        fileAttachOther = view.findViewById(R.id.non_employed_income_file_attach_layout);
        bottomMenuTextEmployed = fileAttachEmployed.findViewById(R.id.bottomMenuText);
        bottomMenuTextSelfEmployed = fileAttachSelfEmployed.findViewById(R.id.bottomMenuText);
        bottomMenuTextOther = fileAttachOther.findViewById(R.id.bottomMenuText);
        return view;
    }


    /**
     * Both list requests start here rather than per view. A view rebuilt after the lists have
     * arrived reuses them (see onViewCreated) instead of fetching them again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callService();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces a fresh post of the wage data each time the fragment resumes, even after an
        // earlier successful post.
        didCallService = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new view starts with checking and sending enabled; only the decline button of the
        // prompt below turns them off.
        mustCallService = true;
        bottomMenuTextEmployed.setText(getString(R.string.update_data_attach_wage_file));
        bottomMenuTextSelfEmployed.setText(getString(R.string.update_data_attach_wage_file));
        bottomMenuTextOther.setText(getString(R.string.update_data_attach_wage_file));
        // onInit must run first because it sets the status spinner's adapter, and the prompt check
        // below reads that spinner's position. The three sub-form inits resolve the views that the
        // list handlers further down fill.
        onInit();
        onInitEmployed();
        onInitUnEmployed();
        onInitSelfEmployed();
        // The prompt appears only when the server marks the wage statement as already updated and
        // no status has been chosen yet (position 0).
        if (getUserData().getInfoValidation().isWageStatementUpdated() && employerStatusSpinner.getSelectedItemPosition() == 0) {
            CustomButtonsDialogMultiChoiceFragment dialog = new CustomButtonsDialogMultiChoiceFragment(getString(R.string.info), getString(R.string.update_data_wage_updated_info), getString(R.string.yes), getString(R.string.no));
            dialog.setCancelable(false);
            // Declining skips this step. With mustCallService false, the confirm click makes
            // isValid return true without checking or posting anything.
            dialog.setSecondButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mustCallService = false;
                    getActivity().findViewById(R.id.buttonUserDataConfirm).callOnClick();
                    dialog.dismiss();
                }
            });
            dialog.setFirstButtonOnClickListener(null);
            dialog.show(getChildFragmentManager(), "CustomDialogMultiChoiceFragment");
        }
        // A non-empty list means the currency response was handled before this view existed. The
        // stored list goes back through the handler to fill the new spinners. The index-0
        // placeholder is first dropped from it, because the handler inserts one.
        if (currencies.size() > 0) {
            ResponseCurrenciesList responseCurrenciesList = new ResponseCurrenciesList();
            responseCurrenciesList.setCurrencies(currencies);
            currencies.remove(0);
            onRequestCurrenciesListComplete(responseCurrenciesList);
        }
        // Same replay for professional activities. Here the placeholder is removed before the list
        // is wrapped, so after the handler's insert there is exactly one placeholder.
        if (professionalActivities.size() > 0) {
            ResponseProfessionalActivities responseProfessionalActivities = new ResponseProfessionalActivities();
            professionalActivities.remove(0);
            responseProfessionalActivities.setProfessionalActivities(professionalActivities);
            onRequestProfessionalActivitiesListComplete(responseProfessionalActivities);
        }
    }

    /**
     * Returns true only when the step may move on. Errors collect in the inherited errors list,
     * which is cleared first so messages from an earlier attempt don't carry over. With
     * mustCallService false nothing is checked. Otherwise the shown sub-form is checked, and any
     * error shows a dialog and returns false. A form with no errors that hasn't been posted yet is
     * sent and false is returned, so the step waits for the server reply.
     */
    @Override
    public boolean isValid() {
        errors.clear();
        ViewHelper.evaluate(getContext(), employerStatusSpinner, 1, R.string.error_invalid_pro_situation, errors);
        int position = employerStatusSpinner.getSelectedItemPosition();
        if (mustCallService) {
            // The position picks the sub-form to check and matches showForm: 1 is employed, 2
            // self-employed and 3 other. At position 0 only the status check above applies.
            switch (position) {
                case 1:
                    evaluateEmployed();
                    break;
                case 2:
                    evaluateSelfEmployed();
                    break;
                case 3:
                    evaluateOther();
                    break;
                default:
                    break;
            }
            if (!errors.isEmpty()) {
                DynamicErrorDialogFragment dialog = new DynamicErrorDialogFragment(getResources().getString(R.string.error), getErrors(), (AppCompatActivity) getActivity());
                dialog.show();
                return false;
            } else {
                // The first time the form passes, it is posted and the step is held back.
                // onRequestWagePersonalData sets didCallService on success and clicks confirm
                // again, which lets a later call return true.
                if (!didCallService) {
                    sendData();
                    return false;
                }
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Builds the wage request from the visible sub-form. Spinner positions index the string arrays
     * and fetched lists directly. For example, employer position 2 sends employer_type_ids[2], and
     * currency position n sends currencies.get(n).getId(). Display labels for contract type and
     * activity are written into the user data next to the ids. The request is also stored as the
     * user's income data and bundled before it is posted.
     */
    public void sendData() {
        UserData userData = getUserData();
        RequestWageData data = new RequestWageData();
        data.setEntityBankId(userData.getPersonalData().getEntityBankId());
        data.setProActivity(getResources().getStringArray(R.array.employer_type_ids)[employerStatusSpinner.getSelectedItemPosition()]);
        data.setCaptchaId(getCaptchaValue());
        // isShown is true only when the spinner and all its ancestors are visible. showForm leaves
        // at most one sub-form visible, so at most one of these branches fills the request.
        if (employedProfessionalActivitySpinner.isShown()) {
            // The attachment is encoded using the source worked out from this sub-form's own path
            // and URI, not from the shared imageType.
            String file = ImageUtils.getFileBase64(employedSelectedImage, imageTypeOf(employedSelectedImage, employedSelectedUri), getActivity());
            String fileExtension = ImageUtils.getFileExtension(employedSelectedImage, imageTypeOf(employedSelectedImage, employedSelectedUri));
            data.setFile(file);
            data.setFileExtension(fileExtension);
            data.setContractTypeId(getResources().getStringArray(R.array.contract_type_ids)[employedContractTypeSpinner.getSelectedItemPosition()]);
            userData.getLabels().setContractTypeId(getResources().getStringArray(R.array.contract_types)[employedContractTypeSpinner.getSelectedItemPosition()]);
            data.setContractDuration(employedContractDurationEditText.getText().toString());
            data.setCompany(employedEmployerEditText.getText().toString());
            // The activity spinner's adapter wraps professionalActivities, so its selected
            // position indexes the same list for both the id and the label.
            data.setActivity(professionalActivities.get(employedProfessionalActivitySpinner.getSelectedItemPosition()).getId());
            userData.getLabels().setProActivity(professionalActivities.get(employedProfessionalActivitySpinner.getSelectedItemPosition()).getDescription());
            data.setCompany(employedEmployerEditText.getText().toString());
            data.setPosition(employedPositionEditText.getText().toString());
            data.setNetMonthlyIncome(employedNetSalaryEditText.getText().toString());
            data.setIncomeCurrency(currencies.get(employedCurrencySpinner.getSelectedItemPosition()).getId());
            // The other-income fields are read whatever the checkbox state; they are only checked
            // when it is ticked.
            data.setOtherIncome(employedOtherIncomeEditText.getText().toString());
            data.setOtherIncomeSource(employedSourceOfIncomeEditText.getText().toString());
            data.setOtherIncomeCurrency(currencies.get(employedOtherIncomeCurrencySpinner.getSelectedItemPosition()).getId());
        } else if (othersProfessionalActivitySpinner.isShown()) {
            String file = ImageUtils.getFileBase64(othersSelectedImage, imageTypeOf(othersSelectedImage, othersSelectedUri), getActivity());
            String fileExtension = ImageUtils.getFileExtension(othersSelectedImage, imageTypeOf(othersSelectedImage, othersSelectedUri));
            data.setFile(file);
            data.setFileExtension(fileExtension);
            data.setActivity(professionalActivities.get(othersProfessionalActivitySpinner.getSelectedItemPosition()).getId());
            userData.getLabels().setProActivity(professionalActivities.get(othersProfessionalActivitySpinner.getSelectedItemPosition()).getDescription());
            data.setNetMonthlyIncome(othersNetSalaryEditText.getText().toString());
            data.setIncomeCurrency(currencies.get(othersCurrencySpinner.getSelectedItemPosition()).getId());
            data.setOtherIncome(othersOtherIncomeEditText.getText().toString());
            data.setOtherIncomeSource(othersSourceOfIncomeEditText.getText().toString());
            data.setOtherIncomeCurrency(currencies.get(othersOtherIncomeCurrencySpinner.getSelectedItemPosition()).getId());
        }
        // This is a separate if rather than an else-if. It still fills at most one sub-form,
        // because only one layout is visible at a time.
        if (selfEmployedProfessionalActivitySpinner.isShown()) {
            String file = ImageUtils.getFileBase64(selfEmployedSelectedImage, imageTypeOf(selfEmployedSelectedImage, selfEmployedSelectedUri), getActivity());
            String fileExtension = ImageUtils.getFileExtension(selfEmployedSelectedImage, imageTypeOf(selfEmployedSelectedImage, selfEmployedSelectedUri));
            data.setFile(file);
            data.setFileExtension(fileExtension);
            data.setActivity(professionalActivities.get(selfEmployedProfessionalActivitySpinner.getSelectedItemPosition()).getId());
            userData.getLabels().setProActivity(professionalActivities.get(selfEmployedProfessionalActivitySpinner.getSelectedItemPosition()).getDescription());
            data.setNetMonthlyIncome(selfEmployedNetSalaryEditText.getText().toString());
            data.setIncomeCurrency(currencies.get(selfEmployedCurrencySpinner.getSelectedItemPosition()).getId());
            data.setTradeName(selfEmployedTradeNameEditText.getText().toString());
            data.setOtherIncome(selfEmployedOtherIncomeEditText.getText().toString());
            data.setOtherIncomeSource(selfEmployedSourceOfIncomeEditText.getText().toString());
            data.setOtherIncomeCurrency(currencies.get(selfEmployedOtherIncomeCurrencySpinner.getSelectedItemPosition()).getId());
        }
        // The request object doubles as the saved income data. onRequestCurrenciesListComplete
        // reads its currencies to preselect the spinners when the lists are applied again.
        userData.setIncomeData(data);
        setBundle(userData);
        sendWageDataBasePostSpiceRequest = new BasePostSpiceRequest<>(ResponseSendWageData.class, data, getParentFragmentManager(), "json/pub/update/entityInfo/wageStatement");
        // With a null retry policy the post is tried once, and a failure goes straight to the
        // listener's error handler.
        sendWageDataBasePostSpiceRequest.setRetryPolicy(null);
        spiceManager.execute(sendWageDataBasePostSpiceRequest, new SaveWageDataRequestListener());
    }

    /**
     * Tells a picked path from a camera path. A pick stores the URI and uses its string as the
     * path, so the two match. A later photo for the same sub-form replaces only the path, so the
     * old URI no longer matches. Example: after a pick, path and uri are both content string X,
     * giving IMAGE_PICKER. After a photo is then taken, the path becomes the file's absolute path,
     * giving IMAGE_CAMERA.
     */
    private int imageTypeOf(String path, Uri uri) {
        return uri != null && uri.toString().equals(path) ? ImageUtils.IMAGE_PICKER : ImageUtils.IMAGE_CAMERA;
    }

    /**
     * Checks the employed sub-form. Each failing ViewHelper.evaluate call adds its message to
     * errors, so the dialog lists every problem at once instead of stopping at the first.
     */
    private void evaluateEmployed() {
        ViewHelper.evaluate(getContext(), employedContractTypeSpinner, 1, R.string.error_invalid_contract_type, errors);
        ViewHelper.evaluate(getContext(), employedProfessionalActivitySpinner, 1, R.string.error_invalid_professional_activity, errors);
        ViewHelper.evaluate(getContext(), employedEmployerEditText, 1, R.string.error_invalid_employer, errors);
        ViewHelper.evaluate(getContext(), employedPositionEditText, 1, R.string.error_invalid_position, errors);
        ViewHelper.evaluate(getContext(), employedNetSalaryEditText, 1, R.string.error_invalid_net_salary, errors);
        ViewHelper.evaluate(getContext(), employedCurrencySpinner, 1, R.string.error_invalid_currency, errors);
        ViewHelper.evaluate(getContext(), fileAttachEmployed, employedSelectedImage, R.string.error_invalid_attach_wage, errors);

        // Contract duration is required only for contract-type position 1, the same position that
        // makes its input visible in onInitEmployed.
        if (employedContractTypeSpinner.getSelectedItemPosition() == 1) {
            ViewHelper.evaluate(getContext(), employedContractDurationEditText, 1, R.string.error_invalid_contract_duration, errors);
        }
        evaluateOtherIncome(otherIncomeCheck, employedOtherIncomeEditText, employedSourceOfIncomeEditText, employedOtherIncomeCurrencySpinner);
    }

    /**
     * Checks the other sub-form, which has no employer, position or contract fields.
     */
    private void evaluateOther() {
        ViewHelper.evaluate(getContext(), othersProfessionalActivitySpinner, 1, R.string.error_invalid_professional_activity, errors);
        ViewHelper.evaluate(getContext(), othersCurrencySpinner, 1, R.string.error_invalid_currency, errors);
        ViewHelper.evaluate(getContext(), othersNetSalaryEditText, 1, R.string.error_invalid_net_salary, errors);
        ViewHelper.evaluate(getContext(), fileAttachOther, othersSelectedImage, R.string.error_invalid_attach_wage, errors);
        evaluateOtherIncome(othersOtherIncomeCheck, othersOtherIncomeEditText, othersSourceOfIncomeEditText, othersOtherIncomeCurrencySpinner);
    }

    /**
     * Checks the self-employed sub-form, where the trade name takes the place of the employer
     * fields.
     */
    private void evaluateSelfEmployed() {
        ViewHelper.evaluate(getContext(), selfEmployedTradeNameEditText, 1, R.string.error_invalid_trade_name, errors);
        ViewHelper.evaluate(getContext(), selfEmployedProfessionalActivitySpinner, 1, R.string.error_invalid_professional_activity, errors);
        ViewHelper.evaluate(getContext(), selfEmployedNetSalaryEditText, 1, R.string.error_invalid_net_salary, errors);
        ViewHelper.evaluate(getContext(), selfEmployedCurrencySpinner, 1, R.string.error_invalid_currency, errors);
        ViewHelper.evaluate(getContext(), fileAttachSelfEmployed, selfEmployedSelectedImage, R.string.error_invalid_attach_wage, errors);
        evaluateOtherIncome(selfEmployedOtherIncomeCheck, selfEmployedOtherIncomeEditText, selfEmployedSourceOfIncomeEditText, selfEmployedOtherIncomeCurrencySpinner);
    }

    /**
     * The other-income fields are checked only when the sub-form's checkbox is ticked. An unticked
     * block adds no errors, even if its fields hold text.
     */
    private void evaluateOtherIncome(CheckBox view, EditText otherIncomeEditText, EditText sourceOfIncomeEditText, Spinner spinner) {
        if (view.isChecked()) {
            ViewHelper.evaluate(getContext(), otherIncomeEditText, 1, R.string.error_invalid_other_income_source_net_salary, errors);
            ViewHelper.evaluate(getContext(), sourceOfIncomeEditText, 1, R.string.error_invalid_other_income_source, errors);
            ViewHelper.evaluate(getContext(), spinner, 1, R.string.error_invalid_currency, errors);
        }
    }

    /**
     * Fires the currency and professional-activity GETs through the spice manager with retries
     * off. Each listener fills its spinners when its answer arrives, and the two answers may come
     * back in either order.
     */
    private void callService() {
        currencySpiceRequest = new BaseGetSpiceRequest(ResponseCurrenciesList.class, getChildFragmentManager(), null, "json/pub/update/entityInfo/cfg/currency/lst");
        LoadingFragmentHandler.keepLoadingAlive = false;
        currencySpiceRequest.setRetryPolicy(null);
        spiceManager.execute(currencySpiceRequest, new CurrenciesSpiceRequestListener());
        professionalActivitySpiceRequest = new BaseGetSpiceRequest(ResponseProfessionalActivities.class, getChildFragmentManager(), null, "json/pub/update/entityInfo/cfg/profActivity/lst");
        LoadingFragmentHandler.keepLoadingAlive = false;
        professionalActivitySpiceRequest.setRetryPolicy(null);
        spiceManager.execute(professionalActivitySpiceRequest, new ProfessionalActivitiesSpiceRequestListener());
    }

    /**
     * Sets up the status spinner, whose selection switches the visible sub-form through showForm,
     * and the click handlers of the three attach rows.
     */
    private void onInit() {
        employerStatusSpinner.setAdapter(new SimpleSpinnerAdapter(getContext(), getResources().getStringArray(R.array.employer_types)));
        employerStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showForm(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        Log.v(TAG, "UpdateAddressDataFragment getProvinceList");
        // All three rows open the same chooser. The sub-form that receives the file is decided
        // later, in onActivityResult, from the status spinner's position.
        fileAttachSelfEmployed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePicker();
            }
        });
        fileAttachEmployed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePicker();
            }
        });
        fileAttachOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePicker();
            }
        });
    }

    /**
     * The other-income views are looked up inside this sub-form's own container, because the
     * sub-forms reuse the same child ids. Both amount fields get formatting listeners, and the
     * checkbox toggles the value block.
     */
    private void onInitUnEmployed() {
        othersOtherIncomeLayout = othersEmployedLayout.findViewById(R.id.un_employed_other_income_layout);
        othersCurrencySpinner = othersEmployedLayout.findViewById(R.id.non_employed_currency_spinner);
        othersProfessionalActivitySpinner = othersEmployedLayout.findViewById(R.id.non_employed_professional_activity_spinner);
        othersNetSalaryEditText = othersEmployedLayout.findViewById(R.id.un_employed_net_salary_edit_text);
        textViewOthersDownloadExample = othersEmployedLayout.findViewById(R.id.textViewUnemployedDownloadExample);
        othersOtherIncomeCheck = othersOtherIncomeLayout.findViewById(R.id.other_income_check);
        othersUpdateDataOtherIncomeValuesLayout = othersOtherIncomeLayout.findViewById(R.id.update_data_other_income_values_layout);
        othersOtherIncomeCurrencySpinner = othersOtherIncomeLayout.findViewById(R.id.other_income_currency_spinner);
        othersOtherIncomeEditText = othersOtherIncomeLayout.findViewById(R.id.other_income_edit_text);
        othersSourceOfIncomeEditText = othersOtherIncomeLayout.findViewById(R.id.source_of_income_edit_text);
        othersOtherIncomeListener = new DataUpdateEditTextFormatterListener(othersOtherIncomeEditText, DataUpdateEditTextFormatterListener.TYPE_AMOUNT);
        othersNetSalaryListener = new DataUpdateEditTextFormatterListener(othersNetSalaryEditText, DataUpdateEditTextFormatterListener.TYPE_AMOUNT);
        othersOtherIncomeListener.startListener();
        othersNetSalaryListener.startListener();
        // The block is hidden first and shown again if ticked, so its visibility always follows
        // the checkbox state.
        othersOtherIncomeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                othersUpdateDataOtherIncomeValuesLayout.setVisibility(View.GONE);
                if (isChecked) {
                    othersUpdateDataOtherIncomeValuesLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // After a view rebuild, this shows the name of an attachment chosen earlier. A picker URI
        // is shown by its display name and a camera file by its file name.
        if (currencies.size() > 0 && othersSelectedImage != null) {
            String fileExtension = new File(othersSelectedImage).getName();
            if (imageTypeOf(othersSelectedImage, othersSelectedUri) == ImageUtils.IMAGE_PICKER) {
                fileExtension = ImageUtils.getFileName(othersSelectedUri, getActivity());
            }
            bottomMenuTextOther.setText(fileExtension);
        }
        // The string holds HTML. LinkMovementMethod makes its links respond to taps instead of
        // showing as plain styled text.
        Spanned sanitizedText = Html.fromHtml(getString(R.string.update_data_download_wage_declaration_example), Html.FROM_HTML_MODE_LEGACY);
        textViewOthersDownloadExample.setText(sanitizedText);
        textViewOthersDownloadExample.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Same setup as the other sub-form, plus the trade name field. Its other-income views are
     * again resolved inside its own container because the child ids repeat.
     */
    private void onInitSelfEmployed() {
        selfEmployedOtherIncomeLayout = selfEmployedLayout.findViewById(R.id.self_employed_other_income_layout);
        selfEmployedTradeNameEditText = selfEmployedLayout.findViewById(R.id.self_employed_trade_name_edit_text);
        selfEmployedNetSalaryEditText = selfEmployedLayout.findViewById(R.id.self_employed_net_salary_edit_text);
        textViewSelfEmployedDownloadExample = selfEmployedLayout.findViewById(R.id.textViewSelfEmployedDownloadExample);
        selfEmployedCurrencySpinner = selfEmployedLayout.findViewById(R.id.self_employed_net_currency_spinner);
        selfEmployedOtherIncomeCheck = selfEmployedOtherIncomeLayout.findViewById(R.id.other_income_check);
        selfEmployedUpdateDataOtherIncomeValuesLayout = selfEmployedOtherIncomeLayout.findViewById(R.id.update_data_other_income_values_layout);
        selfEmployedOtherIncomeCurrencySpinner = selfEmployedOtherIncomeLayout.findViewById(R.id.other_income_currency_spinner);
        selfEmployedProfessionalActivitySpinner = selfEmployedLayout.findViewById(R.id.self_employed_professional_activity_spinner);
        selfEmployedOtherIncomeEditText = selfEmployedOtherIncomeLayout.findViewById(R.id.other_income_edit_text);
        selfEmployedSourceOfIncomeEditText = selfEmployedOtherIncomeLayout.findViewById(R.id.source_of_income_edit_text);
        selfEmployedOtherIncomeListener = new DataUpdateEditTextFormatterListener(selfEmployedOtherIncomeEditText, DataUpdateEditTextFormatterListener.TYPE_AMOUNT);
        selfEmployedNetSalaryListener = new DataUpdateEditTextFormatterListener(selfEmployedNetSalaryEditText, DataUpdateEditTextFormatterListener.TYPE_AMOUNT);
        selfEmployedOtherIncomeListener.startListener();
        selfEmployedNetSalaryListener.startListener();
        selfEmployedOtherIncomeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selfEmployedUpdateDataOtherIncomeValuesLayout.setVisibility(View.GONE);
                if (isChecked) {
                    selfEmployedUpdateDataOtherIncomeValuesLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Same restore of the chosen attachment's name as in onInitUnEmployed, for the
        // self-employed row.
        if (currencies.size() > 0 && selfEmployedSelectedImage != null) {
            String fileExtension = new File(selfEmployedSelectedImage).getName();
            if (imageTypeOf(selfEmployedSelectedImage, selfEmployedSelectedUri) == ImageUtils.IMAGE_PICKER) {
                fileExtension = ImageUtils.getFileName(selfEmployedSelectedUri, getActivity());
            }
            bottomMenuTextSelfEmployed.setText(fileExtension);
        }
        Spanned sanitizedText = Html.fromHtml(getString(R.string.update_data_download_wage_declaration_example), Html.FROM_HTML_MODE_LEGACY);
        textViewSelfEmployedDownloadExample.setText(sanitizedText);
        textViewSelfEmployedDownloadExample.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The employed sub-form also has a contract-type spinner fed from a fixed array. Choosing
     * position 1 reveals the contract duration field, which isValid then requires.
     */
    private void onInitEmployed() {
        employedContractDurationLayout = employedLayout.findViewById(R.id.employed_contract_duration_layout);
        employedCurrencySpinner = employedLayout.findViewById(R.id.employed_currency_spinner);
        employedContractTypeSpinner = employedLayout.findViewById(R.id.employed_contract_type_spinner);
        employedOtherIncomeLayout = employedLayout.findViewById(R.id.employed_other_income_layout);
        otherIncomeCheck = employedOtherIncomeLayout.findViewById(R.id.other_income_check);
        updateDataOtherIncomeValuesLayout = employedOtherIncomeLayout.findViewById(R.id.update_data_other_income_values_layout);
        employedOtherIncomeCurrencySpinner = employedOtherIncomeLayout.findViewById(R.id.other_income_currency_spinner);
        employedProfessionalActivitySpinner = employedLayout.findViewById(R.id.employed_professional_activity_spinner);
        employedEmployerEditText = employedLayout.findViewById(R.id.employed_employer_edit_text);
        employedPositionEditText = employedLayout.findViewById(R.id.employed_position_edit_text);
        employedContractDurationEditText = employedLayout.findViewById(R.id.employed_contract_duration_edit_text);
        employedNetSalaryEditText = employedLayout.findViewById(R.id.employed_net_salary_edit_text);
        employedOtherIncomeEditText = updateDataOtherIncomeValuesLayout.findViewById(R.id.other_income_edit_text);
        employedSourceOfIncomeEditText = updateDataOtherIncomeValuesLayout.findViewById(R.id.source_of_income_edit_text);
        employedContractTypeSpinner.setAdapter(new SimpleSpinnerAdapter(getContext(), getResources().getStringArray(R.array.contract_types)));
        employedNetOtherIncomeListener = new DataUpdateEditTextFormatterListener(employedOtherIncomeEditText, DataUpdateEditTextFormatterListener.TYPE_AMOUNT);
        employedNetSalaryListener = new DataUpdateEditTextFormatterListener(employedNetSalaryEditText, DataUpdateEditTextFormatterListener.TYPE_AMOUNT);
        employedNetOtherIncomeListener.startListener();
        employedNetSalaryListener.startListener();
        employedContractTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The layout is hidden first, so switching away from position 1 hides the duration
                // field again.
                employedContractDurationLayout.setVisibility(View.GONE);
                if (position == 1) {
                    employedContractDurationLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        otherIncomeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateDataOtherIncomeValuesLayout.setVisibility(View.GONE);
                if (isChecked) {
                    updateDataOtherIncomeValuesLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Restores the employed row's attachment name after a view rebuild. A picker URI is shown
        // by its display name and a camera file by its file name.
        if (currencies.size() > 0 && employedSelectedImage != null) {
            String fileExtension = new File(employedSelectedImage).getName();
            if (imageTypeOf(employedSelectedImage, employedSelectedUri) == ImageUtils.IMAGE_PICKER) {
                fileExtension = ImageUtils.getFileName(employedSelectedUri, getActivity());
            }
            bottomMenuTextEmployed.setText(fileExtension);
        }
    }


    /**
     * Hides all three sub-forms, then shows the one for the position. Position 0, or any position
     * above 3, leaves none visible, and sendData's isShown checks then fill no sub-form fields.
     */
    private void showForm(int position) {
        employedLayout.setVisibility(View.GONE);
        othersEmployedLayout.setVisibility(View.GONE);
        selfEmployedLayout.setVisibility(View.GONE);
        switch (position) {
            case 1:
                employedLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                othersEmployedLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                selfEmployedLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Applies a currency list. It keeps the list, inserts a placeholder with an empty id at index
     * 0, and gives each of the six currency spinners its own adapter over that one list, so
     * positions match list indexes. A response with null currencies changes nothing.
     */
    private void onRequestCurrenciesListComplete(ResponseCurrenciesList response) {
        if (response.getCurrencies() != null) {
            currencies = response.getCurrencies();
            currencies.add(0, new ResponseCurrenciesList.Currency("", getString(R.string.provinces_list_select)));
            employedCurrencySpinner.setAdapter(new CurrencySpinnerAdapter(getActivity(), R.layout.row_spinner_simple_chooser, currencies));
            employedOtherIncomeCurrencySpinner.setAdapter(new CurrencySpinnerAdapter(getActivity(), R.layout.row_spinner_simple_chooser, currencies));
            selfEmployedCurrencySpinner.setAdapter(new CurrencySpinnerAdapter(getActivity(), R.layout.row_spinner_simple_chooser, currencies));
            selfEmployedOtherIncomeCurrencySpinner.setAdapter(new CurrencySpinnerAdapter(getActivity(), R.layout.row_spinner_simple_chooser, currencies));
            othersCurrencySpinner.setAdapter(new CurrencySpinnerAdapter(getActivity(), R.layout.row_spinner_simple_chooser, currencies));
            othersOtherIncomeCurrencySpinner.setAdapter(new CurrencySpinnerAdapter(getActivity(), R.layout.row_spinner_simple_chooser, currencies));
            // Default for spinners with no saved currency: the index of MZN, or 0 (the
            // placeholder) when the list lacks it.
            int pos = getCurrencyPosition("MZN");
            UserData userData = getUserData();
            // Currencies saved in the income data by an earlier send take priority over the
            // default. The net-income and other-income currencies are restored independently of
            // each other.
            if (userData.getIncomeData().getIncomeCurrency() != null) {
                employedCurrencySpinner.setSelection(getCurrencyPosition(userData.getIncomeData().getIncomeCurrency()));
                selfEmployedCurrencySpinner.setSelection(getCurrencyPosition(userData.getIncomeData().getIncomeCurrency()));
                othersCurrencySpinner.setSelection(getCurrencyPosition(userData.getIncomeData().getIncomeCurrency()));
            } else {
                employedCurrencySpinner.setSelection(pos);
                selfEmployedCurrencySpinner.setSelection(pos);
                othersCurrencySpinner.setSelection(pos);
            }
            if (userData.getIncomeData().getOtherIncomeCurrency() != null) {
                employedOtherIncomeCurrencySpinner.setSelection(getCurrencyPosition(userData.getIncomeData().getOtherIncomeCurrency()));
                selfEmployedOtherIncomeCurrencySpinner.setSelection(getCurrencyPosition(userData.getIncomeData().getOtherIncomeCurrency()));
                othersOtherIncomeCurrencySpinner.setSelection(getCurrencyPosition(userData.getIncomeData().getOtherIncomeCurrency()));
            } else {
                employedOtherIncomeCurrencySpinner.setSelection(pos);
                selfEmployedOtherIncomeCurrencySpinner.setSelection(pos);
                othersOtherIncomeCurrencySpinner.setSelection(pos);
            }
        }
    }

    /**
     * Linear search over currencies by id, placeholder included. Example: for the list
     * [placeholder "", USD, MZN], "MZN" gives 2, and an id not in the list gives 0, the
     * placeholder. value must not be null, because equals is called on it.
     */
    public int getCurrencyPosition(String value) {
        int position = 0;
        for (ResponseCurrenciesList.Currency currency : currencies) {
            if (value.equals(currency.getId())) {
                return position;
            }
            position++;
        }
        return 0;
    }

    /**
     * Same pattern as currencies: a placeholder with an empty id at index 0, and one adapter per
     * sub-form's activity spinner. No item is preselected, so each spinner starts on the
     * placeholder.
     */
    private void onRequestProfessionalActivitiesListComplete(ResponseProfessionalActivities response) {
        if (response.getProfessionalActivities() != null) {
            professionalActivities = response.getProfessionalActivities();
            professionalActivities.add(0, new ResponseProfessionalActivities.ProfessionalActivity("", getString(R.string.provinces_list_select)));
            employedProfessionalActivitySpinner.setAdapter(new ProfessionalActivitySpinnerAdapter(getActivity(), R.layout.row_spinner_simple_chooser, professionalActivities));
            selfEmployedProfessionalActivitySpinner.setAdapter(new ProfessionalActivitySpinnerAdapter(getActivity(), R.layout.row_spinner_simple_chooser, professionalActivities));
            othersProfessionalActivitySpinner.setAdapter(new ProfessionalActivitySpinnerAdapter(getActivity(), R.layout.row_spinner_simple_chooser, professionalActivities));
        }
    }

    /**
     * Binds the spice manager to the activity, then attaches new listeners to any pending request
     * of each response type. A request still running from before a stop then delivers its result
     * to this fragment.
     */
    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
        spiceManager.addListenerIfPending(ResponseCurrenciesList.class, null, new CurrenciesSpiceRequestListener());
        spiceManager.addListenerIfPending(ResponseProfessionalActivities.class, null, new ProfessionalActivitiesSpiceRequestListener());
        spiceManager.addListenerIfPending(ResponseSendWageData.class, null, new SaveWageDataRequestListener());
    }

    /**
     * Cancels both list requests and asks the spice manager to stop. The wage post is not
     * cancelled here; if it is still pending, onStart's listener picks it up.
     */
    @Override
    public void onStop() {
        Log.d(TAG, "ContactsFragment onStop");
        if (currencySpiceRequest != null) {
            currencySpiceRequest.cancel();
        }
        if (professionalActivitySpiceRequest != null) {
            professionalActivitySpiceRequest.cancel();
        }
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    @Override
    public String getFragmentTitle() {
        return getString(R.string.update_data_wage_data_title);
    }

    @Override
    public String getRequest() {
        return null;
    }

    @Override
    public String getResponse() {
        return null;
    }

    @Override
    public String getFragmentName() {
        return "UpdateIncomeDataFragment";
    }

    @Override
    public void sendRequest() {
    }

    /**
     * Asks whether to use the camera or storage. The first button launches the camera and the
     * second launches the system image picker over external images. Both results return to
     * onActivityResult under their own request codes.
     */
    private void showImagePicker() {
        CustomButtonsDialogMultiChoiceFragment dialog = new CustomButtonsDialogMultiChoiceFragment(getString(R.string.info), getString(R.string.update_data_pick_from), getString(R.string.update_data_pick_from_camera), getString(R.string.update_data_pick_from_storage));
        dialog.setFirstButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchTakePictureIntent(REQUEST_IMAGE_CAPTURE);
                dialog.dismiss();
            }
        });
        dialog.setSecondButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, REQUEST_IMAGE_PICKER);
                dialog.dismiss();
            }
        });

        dialog.show(getChildFragmentManager(), "CustomDialogMultiChoiceFragment");
    }

    /**
     * Launches the camera only if some app can handle the capture intent. The photo goes to a new
     * file shared through the FileProvider authority so the camera app can write to it, and the
     * file is kept in photoFile for onActivityResult.
     */
    public void dispatchTakePictureIntent(int requestCode) {
        Intent takeNPicturesIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takeNPicturesIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            try {
                photoFile = ImageUtils.createImageFile(getActivity());
            } catch (IOException e) {

            }
            // Without a file the camera is not started, since it would have nowhere to write the
            // photo.
            if (photoFile != null) {
                Uri photoFileUri = FileProvider.getUriForFile(getActivity(), getString(R.string.file_provider_authorities), photoFile);
                takeNPicturesIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
                startActivityForResult(takeNPicturesIntent, requestCode);
            }
        }
    }

    /**
     * Handles the wage post's reply. Success sets didCallService and clicks the activity's confirm
     * button again, so the next isValid returns true. A failure shows the server's error
     * description in a dialog and keeps the user on this step.
     */
    private void onRequestWagePersonalData(ResponseSendWageData responseTcs) {
        if (responseTcs.wasSuccessfully()) {
            didCallService = true;
            getActivity().findViewById(R.id.buttonUserDataConfirm).callOnClick();
        } else {
            ArrayList<String> errs = new ArrayList<>();
            errs.add(responseTcs.getErrorDescription(getContext()));
            DynamicErrorDialogFragment dialog = new DynamicErrorDialogFragment(getResources().getString(R.string.error), errs, (AppCompatActivity) getActivity());
            dialog.show();
        }
    }

    /**
     * imageType records the source of the latest pick: 2 for a camera file path and 1 for a picker
     * content URI. Encoding and naming take each sub-form's own source from imageTypeOf, since
     * a sub-form's path is its picker URI only when picked. The file name is shown on all three attach
     * labels, but the path is kept only for the sub-form selected at that moment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE_CAPTURE:
                    // The camera wrote into photoFile, so its name and path are used; the result
                    // intent's data is not read.
                    imageType = ImageUtils.IMAGE_CAMERA;
                    bottomMenuTextEmployed.setText(photoFile.getName());
                    bottomMenuTextSelfEmployed.setText(photoFile.getName());
                    bottomMenuTextOther.setText(photoFile.getName());
                    // The path goes to the sub-form selected now. With status position 0 no path
                    // is stored, although the labels still change.
                    switch (employerStatusSpinner.getSelectedItemPosition()) {
                        case 1:
                            employedSelectedImage = photoFile.getAbsolutePath();
                            break;
                        case 2:
                            selfEmployedSelectedImage = photoFile.getAbsolutePath();
                            break;
                        case 3:
                            othersSelectedImage = photoFile.getAbsolutePath();
                            break;
                        default:
                            break;
                    }
                    break;
                case REQUEST_IMAGE_PICKER:
                    // The picked content URI is kept, and its string doubles as the path, which
                    // makes imageTypeOf report a pick for this sub-form.
                    Uri uri = data.getData();
                    imageType = ImageUtils.IMAGE_PICKER;
                    // Right after a pick, the label shows the raw URI string; a rebuilt view shows
                    // the URI's display name instead.
                    bottomMenuTextEmployed.setText(uri.toString());
                    bottomMenuTextSelfEmployed.setText(uri.toString());
                    bottomMenuTextOther.setText(uri.toString());
                    switch (employerStatusSpinner.getSelectedItemPosition()) {
                        case 1:
                            employedSelectedUri = uri;
                            employedSelectedImage = employedSelectedUri.toString();
                            break;
                        case 2:
                            selfEmployedSelectedUri = uri;
                            selfEmployedSelectedImage = selfEmployedSelectedUri.toString();
                            break;
                        case 3:
                            othersSelectedUri = uri;
                            othersSelectedImage = othersSelectedUri.toString();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Currency list listener. Failures go to DataUpdateErrorHandler, progress goes to
     * LoadingFragmentHandler with this fragment, and success goes to
     * onRequestCurrenciesListComplete.
     */
    private final class CurrenciesSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseCurrenciesList> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            DataUpdateErrorHandler.handlePrivateError(null, getActivity(), spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, UpdateIncomeDataFragment.this);
        }

        @Override
        public void onRequestSuccess(ResponseCurrenciesList tcs) {
            onRequestCurrenciesListComplete(tcs);
        }
    }

    /**
     * Wage post listener. A response counts as delivered even when the server reports an error, so
     * onRequestWagePersonalData checks the response's own success flag.
     */
    private final class SaveWageDataRequestListener implements RequestProgressListener, RequestListener<ResponseSendWageData> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            DataUpdateErrorHandler.handlePrivateError(null, getActivity(), spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, UpdateIncomeDataFragment.this);
        }

        @Override
        public void onRequestSuccess(ResponseSendWageData tcs) {
            onRequestWagePersonalData(tcs);
        }
    }

    /**
     * Professional-activity list listener. It handles failures and progress the same way as the
     * currency listener and passes successful results to
     * onRequestProfessionalActivitiesListComplete.
     */
    private final class ProfessionalActivitiesSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseProfessionalActivities> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            DataUpdateErrorHandler.handlePrivateError(null, getActivity(), spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, UpdateIncomeDataFragment.this);
        }

        @Override
        public void onRequestSuccess(ResponseProfessionalActivities tcs) {
            onRequestProfessionalActivitiesListComplete(tcs);
        }
    }
}
