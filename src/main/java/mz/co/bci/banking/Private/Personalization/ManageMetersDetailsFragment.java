/*
 * Lets the user add a new frequent meter, or view, edit and remove an existing one, depending on
 * whether the launching intent carries a FrequentMeter under ACCOUNTANT_TAG. On create it starts a
 * SpiceManager, asks the server for meter types and fills the spinner when they arrive; with a
 * meter present, the fields are filled and locked, and Edit and Delete replace Add. Pressing Edit
 * unlocks the fields and reveals Save. Each action validates input or asks for confirmation, then
 * posts a request to a json/priv/accountants/fa endpoint. A successful reply sets RESULT_OK,
 * raises a flag in shared preferences and finishes the screen.
 */
package mz.co.bci.banking.Private.Personalization;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Objects;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.MetersTypeSpinnerAdapter;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.jsonparser.RequestObjects.FrequentMeter;
import mz.co.bci.jsonparser.RequestObjects.RequestCreateAccountant;
import mz.co.bci.jsonparser.RequestObjects.RequestCredelecListTypes;
import mz.co.bci.jsonparser.RequestObjects.RequestEditAccountant;
import mz.co.bci.jsonparser.RequestObjects.RequestRemoveFrequentAccountant;
import mz.co.bci.jsonparser.Responseobjs.CredelecType;
import mz.co.bci.jsonparser.Responseobjs.ResponseCreateAccountant;
import mz.co.bci.jsonparser.Responseobjs.ResponseCredelecListTypes;
import mz.co.bci.jsonparser.Responseobjs.ResponseEditAccountant;
import mz.co.bci.jsonparser.Responseobjs.ResponseRemoveFrequentAccountant;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;

import org.apache.commons.lang3.StringUtils;

public class ManageMetersDetailsFragment extends SessionActivity {

    private EditText accountantNumber;
    private EditText accountantDesc;
    private Button buttonAddAccountant;
    private Button buttonDelete;
    private Button buttonSave;
    private Button buttonEdit;
    private Spinner metersTypeSpinner;
    /**
     * Non-null only in edit mode; it supplies the id for update and removal and the type code used
     * to preselect the spinner.
     */
    private FrequentMeter favoriteMeter;
    /**
     * Stays null until the types list loads and the spinner reports a selection; while null, both
     * validators add the missing-type message and no request is sent.
     */
    private CredelecType selectedItem;
    /**
     * Started in onCreate before any request is executed and stopped in onDestroy; every server
     * call in this screen goes through it.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personalization_manage_accountents_details_fragment_layout);
        // Must run before consultAccountantTypes below, since that executes a request on this
        // manager.
        spiceManager.start(this);
        metersTypeSpinner = findViewById(R.id.spinnerTypeChooser);
        accountantNumber = findViewById(R.id.accountant_number);
        accountantDesc = findViewById(R.id.accountant_desc);
        buttonAddAccountant = findViewById(R.id.buttonAddAccountant);
        // The reply is handled asynchronously by ConsultAccountantTypesListener, which reads
        // favoriteMeter (set by initAccountantDetails below) to preselect the meter's type.
        consultAccountantTypes();
        // Wired in both modes; in edit mode the Add button is hidden, so only add mode can reach
        // validateFieldsToAdd.
        addAccountantButtonListener();

        initAccountantDetails();
    }

    private void initAccountantDetails() {

        Intent intent = getIntent();

        // The assignment inside the condition stores the extra in favoriteMeter; when there are no
        // extras or no meter under the tag, the field stays null and the screen remains in add
        // mode.
        if (Objects.nonNull(intent.getExtras()) && Objects.nonNull(favoriteMeter = (FrequentMeter) intent.getSerializableExtra(ActivitiesWorkFlow.ACCOUNTANT_TAG))) {
            accountantNumber.setText(String.valueOf(favoriteMeter.getNumero()));
            accountantDesc.setText(favoriteMeter.getDescricao());
            // Edit, Delete and Save are looked up only here, so in add mode these fields remain
            // null and are never touched.
            buttonEdit = findViewById(R.id.buttonEdit);
            buttonDelete = findViewById(R.id.buttonDelete);
            buttonSave = findViewById(R.id.buttonSave);
            buttonEdit.setVisibility(View.VISIBLE);
            buttonDelete.setVisibility(View.VISIBLE);
            buttonAddAccountant.setVisibility(View.GONE);

            removeAccountantButtonListener(favoriteMeter.getId());
            initEditAccountantButtonListener();

            // The fields stay read-only until the user presses Edit.
            metersTypeSpinner.setEnabled(false);
            accountantNumber.setEnabled(false);
            accountantDesc.setEnabled(false);
        }
    }

    /**
     * Edit switches to editing: it hides Edit and Delete, shows Save, unlocks the three inputs and
     * only then attaches the Save handler.
     */
    private void initEditAccountantButtonListener() {
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonEdit.setVisibility(View.GONE);
                buttonDelete.setVisibility(View.GONE);
                buttonSave.setVisibility(View.VISIBLE);

                metersTypeSpinner.setEnabled(true);
                accountantNumber.setEnabled(true);
                accountantDesc.setEnabled(true);
                initUpdateAccountantButtonListener();
            }
        });
    }

    private void initUpdateAccountantButtonListener() {
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateFieldsToUpdate();
            }
        });
    }

    /**
     * Collects every problem before showing a single dialog. Example: type chosen, number "12345",
     * description "x": the number is numeric, but 5 is below 8, so only the incomplete-number
     * message appears and nothing is sent.
     */
    private void validateFieldsToUpdate() {
        String number = accountantNumber.getText().toString();
        String description = accountantDesc.getText().toString();
        // This placeholder is never sent, because a null selectedItem also adds an error and the
        // request branch is skipped.
        String type = "0";
        ArrayList<String> errors = new ArrayList<>();

        if (Objects.nonNull(selectedItem)) {
            type = selectedItem.getCode();
        } else {
            errors.add(getResources().getString(R.string.no_frequent_meters_types));
        }

        // StringUtils.isNumeric accepts only digits, so input such as "12.5" or "-1" gets the
        // invalid-number message.
        if (Objects.isNull(number) || number.isEmpty() || !StringUtils.isNumeric(number)) {
            errors.add(getResources().getString(R.string.error_invalid_number));
        }

        // Editing needs at least 8 digits, while adding needs 13 digits. An empty number gets both
        // the invalid and the incomplete message.
        if (Objects.nonNull(number) && number.length() < 8) {
            errors.add(getResources().getString(R.string.error_incomplet_number));
        }

        if (StringUtils.isEmpty(description)) {
            errors.add(getResources().getString(R.string.error_invalid_description));
        }

        if (!errors.isEmpty()) {
            DynamicErrorDialogFragment d = new DynamicErrorDialogFragment(getResources().getString(R.string.error), errors, this);
            errors.clear();
            d.show();
        } else {
            RequestEditAccountant s = new RequestEditAccountant();
            // favoriteMeter is non-null here because Save can only be reached in edit mode.
            s.setId(favoriteMeter.getId());
            s.setDescription(description);
            s.setNumber(number);
            // The type code is parsed as a long, so a type code that is not all digits would throw
            // NumberFormatException here.
            s.setType(Long.parseLong(type));
            initAccountantUpdateListener(s);
        }
    }

    private void initAccountantUpdateListener(RequestEditAccountant s) {
        Class<ResponseEditAccountant> responseClass = ResponseEditAccountant.class;
        String urlEndPoint = "json/priv/accountants/fa/edit";
        BasePostSpiceRequest<ResponseEditAccountant> request = new BasePostSpiceRequest<>(responseClass, s, getSupportFragmentManager(), urlEndPoint);
        // A null retry policy turns off RoboSpice's automatic retries, so a failed call reaches
        // the listener's onRequestFailure directly.
        request.setRetryPolicy(null);
        spiceManager.execute(request, new EditAccountantListener());
    }

    /**
     * The id is captured by the click handler; removal is posted only after the user answers Yes,
     * and No just closes the dialog.
     */
    private void removeAccountantButtonListener(int id) {
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(ManageMetersDetailsFragment.this);
                alertDialogBuilder.setTitle(R.string.remove_accountant_title).setMessage(R.string.remove_accountant_question).setPositiveButton(getResources().getText(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        invokeRemoveWs(id);
                    }
                }).setNegativeButton(getResources().getText(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        });
    }

    /**
     * Posts the removal of the meter with this id; RemoveAccountantListener finishes the screen
     * only when the server confirms.
     */
    private void invokeRemoveWs(int id) {
        Class<ResponseRemoveFrequentAccountant> responseClass = ResponseRemoveFrequentAccountant.class;
        String urlEndPoint = "json/priv/accountants/fa/remove";
        RequestRemoveFrequentAccountant s = new RequestRemoveFrequentAccountant(id);
        BasePostSpiceRequest<ResponseRemoveFrequentAccountant> request = new BasePostSpiceRequest<>(responseClass, s, getSupportFragmentManager(), urlEndPoint);
        request.setRetryPolicy(null);
        spiceManager.execute(request, new RemoveAccountantListener());
    }

    private void addAccountantButtonListener() {
        buttonAddAccountant.setOnClickListener(view -> {
            validateFieldsToAdd();
        });
    }

    /**
     * Same checks as the update path, but with a 13-character minimum. Example: type chosen,
     * "1234567890123" and a description pass; "123456789012" (12 characters) gets the
     * incomplete-number message.
     */
    private void validateFieldsToAdd() {
        String number = accountantNumber.getText().toString();
        String description = accountantDesc.getText().toString();
        // type can only be null when selectedItem is null, and that case always adds an error, so
        // the create request never carries a null type.
        String type = Objects.nonNull(selectedItem) ? selectedItem.getCode() : null;
        ArrayList<String> errors = new ArrayList<>();

        // The types list may not have loaded yet
        if (Objects.isNull(selectedItem)) {
            errors.add(getResources().getString(R.string.no_frequent_meters_types));
        }

        if (Objects.isNull(number) || number.isEmpty() || !StringUtils.isNumeric(number)) {
            errors.add(getResources().getString(R.string.error_invalid_number));
        }

        // The length check also runs on non-numeric input, so "abc" gets both the invalid and the
        // incomplete message.
        if (Objects.nonNull(number) && number.length() < 13) {
            errors.add(getResources().getString(R.string.error_incomplet_number));
        }

        if (StringUtils.isEmpty(description)) {
            errors.add(getResources().getString(R.string.error_invalid_description));
        }

        if (!errors.isEmpty()) {
            DynamicErrorDialogFragment d = new DynamicErrorDialogFragment(getResources().getString(R.string.error), errors, this);
            errors.clear();
            d.show();
        } else {
            initAccountantInsertListener(number, type, description);
        }
    }

    private void initAccountantInsertListener(String number, String type, String description) {
        Class<ResponseCreateAccountant> responseClass = ResponseCreateAccountant.class;
        String urlEndPoint = "json/priv/accountants/fa/create";
        RequestCreateAccountant s = new RequestCreateAccountant(number, type, description);
        BasePostSpiceRequest<ResponseCreateAccountant> request = new BasePostSpiceRequest<>(responseClass, s, getSupportFragmentManager(), urlEndPoint);
        request.setRetryPolicy(null);
        spiceManager.execute(request, new CreateAccountantListener());
    }

    /**
     * Each successful create, edit or remove writes PROCESS_STATE = true to the
     * ACCOUNTANTS_PROCESS preferences before the screen finishes; apply() writes to disk in the
     * background.
     */
    private void storeSuccessProcessState() {
        SharedPreferences prefs = Objects.requireNonNull(this).getSharedPreferences("ACCOUNTANTS_PROCESS", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("PROCESS_STATE", true);
        prefsEditor.apply();
    }

    private void consultAccountantTypes() {
        Class<ResponseCredelecListTypes> responseClass = ResponseCredelecListTypes.class;
        String urlEndPoint = "json/priv/accountants/fa/types";
        RequestCredelecListTypes s = new RequestCredelecListTypes();
        BasePostSpiceRequest<ResponseCredelecListTypes> request = new BasePostSpiceRequest<>(responseClass, s, getSupportFragmentManager(), urlEndPoint);
        request.setRetryPolicy(null);
        spiceManager.execute(request, new ConsultAccountantTypesListener());
    }

    /**
     * Shows one message in the same error dialog the validators use.
     */
    private void showError(String errorMessage) {
        ArrayList<String> errors = new ArrayList<>();
        errors.add(errorMessage);
        DynamicErrorDialogFragment alertDialog = new DynamicErrorDialogFragment(getResources().getString(R.string.error), errors, this);
        alertDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without setting a result, so the caller receives the
        // default RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // shouldStop is called only when the manager was started.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title and action bar items are reapplied on each resume.
        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.side_menu_section3_4), null);
        showActionBarItens(R.drawable.bci_logo_selector, null, true);
    }

    private class RemoveAccountantListener implements RequestListener<ResponseRemoveFrequentAccountant> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            showError(getString(R.string.update_data_default_error));
        }

        @Override
        public void onRequestSuccess(ResponseRemoveFrequentAccountant s) {
            // The screen finishes only when the reply exists and reports removal; otherwise it
            // stays open with no message.
            if (Objects.nonNull(s) && s.isWasRemoved()) {
                ManageMetersDetailsFragment.this.setResult(RESULT_OK);
                storeSuccessProcessState();
                ManageMetersDetailsFragment.this.finish();
            }
        }
    }

    private class EditAccountantListener implements RequestListener<ResponseEditAccountant> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            showError(getString(R.string.update_data_default_error));
        }

        @Override
        public void onRequestSuccess(ResponseEditAccountant s) {
            // Any non-null reply counts as success; its contents are not checked.
            if (Objects.nonNull(s)) {
                ManageMetersDetailsFragment.this.setResult(RESULT_OK);
                storeSuccessProcessState();
                ManageMetersDetailsFragment.this.finish();
            }
        }
    }

    private class CreateAccountantListener implements RequestListener<ResponseCreateAccountant> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            showError(getString(R.string.update_data_default_error));
        }

        @Override
        public void onRequestSuccess(ResponseCreateAccountant s) {
            // When the server rejects the creation, its own message is shown and the screen stays
            // open for correction.
            if (s.isSuccess()) {
                ManageMetersDetailsFragment.this.setResult(RESULT_OK);
                storeSuccessProcessState();
                ManageMetersDetailsFragment.this.finish();
            } else {
                showError(s.getMessage());
            }
        }
    }

    private class ConsultAccountantTypesListener implements RequestListener<ResponseCredelecListTypes> {

        /**
         * A failed types request is ignored, which leaves the spinner empty and selectedItem null,
         * so any later save or add shows the missing-type message.
         */
        @Override
        public void onRequestFailure(SpiceException spiceException) {

        }

        @Override
        public void onRequestSuccess(ResponseCredelecListTypes s) {
            // The adapter is built from the server list, so spinner positions match indexes in
            // getCredelecTypeList, which the preselection below relies on.
            metersTypeSpinner.setAdapter(new MetersTypeSpinnerAdapter(ManageMetersDetailsFragment.this, R.layout.row_spinner_account_nib, s.getCredelecTypeList()));
            metersTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // selectedItem is updated only through this listener, by reading the spinner's
                    // current item.
                    selectedItem = (CredelecType) metersTypeSpinner.getSelectedItem();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Preselection happens only in edit mode.
            if (Objects.nonNull(favoriteMeter)) {
                int index = -1;
                for (CredelecType c : s.getCredelecTypeList()) {
                    // The meter's type code is compared as text against each type code. The first
                    // match wins.
                    if (c.getCode().equals(String.valueOf(favoriteMeter.getTipo()))) {
                        // Example: codes "1", "2", "3" and a meter tipo of 2: String.valueOf gives
                        // "2", which matches at index 1, so the spinner shows the second type.
                        index = s.getCredelecTypeList().indexOf(c);
                        break;
                    }
                }
                // When no code matches, the spinner keeps its default first item.
                if (index > -1) {
                    metersTypeSpinner.setSelection(index);
                }
            }
        }
    }
}
