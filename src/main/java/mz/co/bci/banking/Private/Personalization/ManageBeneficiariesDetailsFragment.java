/*
 * Shows one frequent beneficiary for viewing, editing and deletion when the starting intent
 * carries one, and otherwise offers a form to add a new one. onCreate starts the spice manager and
 * clears the shared process-state preferences, while onResume finds the views and wires every
 * button for the chosen mode. validateFields checks the typed name and number, then stores the
 * number in either benefAccNumber or benefNib with "0" in the other, and the add and edit requests
 * read those fields. Responses come back through BenefRequestListener to onRequestBenef, which on
 * success writes a success marker, returns RESULT_OK and finishes.
 */
package mz.co.bci.banking.Private.Personalization;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.ArrayList;
import java.util.Objects;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.GroupSpinnerManageBenAdapter;
import mz.co.bci.components.CustomDialogMultiChoiceFragment;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Objects.FreqBenef;
import mz.co.bci.jsonparser.RequestObjects.RequestBenefAdd;
import mz.co.bci.jsonparser.RequestObjects.RequestBenefDelete;
import mz.co.bci.jsonparser.RequestObjects.RequestBenefEdit;
import mz.co.bci.jsonparser.Responseobjs.ResponseManageBenef;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;

public class ManageBeneficiariesDetailsFragment extends SessionActivity {

    protected final String tag = "CardAccountPaymentConfirmationFragment";

    /**
     * Beneficiary read from the intent extra in onResume; it is null in add mode, and formatBody
     * and the edit and delete handlers read it.
     */
    private FreqBenef benef;

    private EditText benefNameEt, benefAccDescEt, benefAccNumberEt;

    /**
     * benefAccNumber and benefNib are filled only by validateFields, so each request must be built
     * after a successful validateFields call on the same click.
     */
    private String benfName, benefAccNumber, benefNib, benefAccDesc, benefType;

    /**
     * Started in onCreate and stopped in onDestroy; add, edit and delete requests all run through
     * this one manager.
     */
    private SpiceManager spiceManager =
            new SpiceManager(InMemorySpringAndroidSpiceService.class);

    private Button buttonEdit, buttonDelete, buttonAdd, buttonSave;

    /**
     * Spinner positions, matching the order of arraySpinner in add mode: 0 is the account-number
     * entry and 1 is the NIB entry.
     */
    private static final int ACCOUNT_NUMER = 0, NIB = 1;
    /**
     * Chooses which rule validateFields applies; in edit mode formatBody sets it, and in add mode
     * the spinner sets it.
     */
    private Boolean isAccNumber = false;
    private RelativeLayout RelativeSpinner;
    private Spinner typeSpinner;
    /**
     * Set by the Edit button so that a later onResume does not disable the fields again or
     * overwrite what the user typed.
     */
    private boolean isEditing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "TransfersSameBankFragment onCreate");

        // The manager must be started before the listener below is attached and before any request
        // is executed.
        spiceManager.start(this);

        // Asks the manager to attach a fresh listener to any pending request for this response
        // type, so its result still reaches onRequestBenef.
        spiceManager.addListenerIfPending(ResponseManageBenef.class, null, new BenefRequestListener());
        // Clears the process-state preferences when the screen is created;
        // storeSuccessProcessState later writes the success marker into the same file.
        SharedPreferences.Editor sharedPrefsEditor = Objects.requireNonNull(this).getSharedPreferences("BENEFICARIES_PROCESS",
                Context.MODE_PRIVATE).edit();
        sharedPrefsEditor.clear();
        sharedPrefsEditor.apply();


        setContentView(R.layout.personalization_manage_beneficiaries_details_fragment_layout);

    }

    @Override
    public void onResume() {

        Log.d(tag, "TransfersSameBankFragment onResume");
        super.onResume();

        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.side_menu_section3_3),
                getResources().getString(R.string.side_menu_section3_3));

        showActionBarItens(R.drawable.bci_logo_selector, null, true);


        buttonSave = (Button) findViewById(R.id.buttonSave);

        buttonDelete = (Button) findViewById(R.id.buttonDelete);

        buttonAdd = (Button) findViewById(R.id.buttonAdd);

        buttonEdit = (Button) findViewById(R.id.buttonEdit);

        benefNameEt = (EditText) findViewById(R.id.benf_name);

        benefAccNumberEt = (EditText) findViewById(R.id.benf_acc_number);

        benefAccDescEt = (EditText) findViewById(R.id.benf_acc_desc);

        Intent intent = getIntent();


        // The presence of any extras chooses view/edit/delete mode; with no extras the screen
        // becomes the add form.
        if (intent.getExtras() != null) {

            benef = (FreqBenef) intent.getSerializableExtra(ActivitiesWorkFlow.BENEFICIARY_TAG);

            // With extras but no beneficiary under the tag, none of the buttons get listeners.
            if (benef != null) {

                buttonAdd.setVisibility(View.GONE);

                // After the Edit button sets isEditing, a later resume leaves the enabled fields
                // and their contents as the user left them.
                if (!isEditing) {
                    buttonSave.setVisibility(View.GONE);

                    benefNameEt.setEnabled(false);

                    benefAccNumberEt.setEnabled(false);

                    benefAccDescEt.setEnabled(false);

                    formatBody();
                }

                // Edit only unlocks the fields and swaps Edit and Delete for Save; nothing is sent
                // until Save is pressed.
                buttonEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        benefNameEt.setEnabled(true);
                        benefAccNumberEt.setEnabled(true);
                        benefAccDescEt.setEnabled(true);
                        buttonSave.setVisibility(View.VISIBLE);
                        buttonDelete.setVisibility(View.GONE);
                        buttonEdit.setVisibility(View.GONE);
                        isEditing = true;
                    }
                });

                buttonSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = benefNameEt.getText().toString().trim();
                        String accNumber = benefAccNumberEt.getText().toString().trim();
                        String accDesc = benefAccDescEt.getText().toString().trim();

                        // validateFields shows its own error dialog on failure, so a false result
                        // needs no further handling here.
                        if (validateFields(name, accNumber)) {
                            try {
                                // benefAccNumber here is the field set by validateFields, not the
                                // local accNumber, so for a NIB beneficiary it is "0" and parses
                                // to 0. For an account number such as "12a", parseLong throws and
                                // the handler below shows the invalid-number message.
                                RequestBenefEdit requestBenefEdit = new RequestBenefEdit(benef.getBenefId(), Long.parseLong(benefAccNumber),
                                        benefNib, "BF", name, accDesc);

                                BasePostSpiceRequest<ResponseManageBenef> request = new
                                        BasePostSpiceRequest<>(ResponseManageBenef.class,
                                        requestBenefEdit, getSupportFragmentManager(), "json/priv/cust/fb/edit");
                                request.setRetryPolicy(null);
                                spiceManager.execute(request, new BenefRequestListener());
                            } catch (Exception e) {
                                // NumberFormatException comes from parsing the account number; any
                                // other exception gets the generic update error message.
                                if (e instanceof NumberFormatException) {
                                    ErrorHandler.handlePrivateError(null, ManageBeneficiariesDetailsFragment.this,
                                            getString(R.string.beneficiaries_invalid_number));
                                }else {
                                    ErrorHandler.handlePrivateError(null, ManageBeneficiariesDetailsFragment.this,
                                            getString(R.string.update_data_default_error));
                                }
                            }
                        }
                    }
                });

                // Delete first opens a confirmation dialog and sends the remove request only from
                // its confirm button.
                buttonDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final CustomDialogMultiChoiceFragment mDialogConfirmation = new CustomDialogMultiChoiceFragment(getResources().getString(R.string.confirmation),
                                getResources().getString(R.string.personalization_manage_beneficiaries_delete_confirmation));
                        // Sends the beneficiary id to the remove endpoint and then closes the
                        // dialog; the response goes through the same listener as edits.
                        mDialogConfirmation.setButtonConfirmOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                RequestBenefDelete requestBenefDelete = new RequestBenefDelete(benef.getBenefId());

                                BasePostSpiceRequest<ResponseManageBenef> request = new
                                        BasePostSpiceRequest<>(ResponseManageBenef.class,
                                        requestBenefDelete, getSupportFragmentManager(), "json/priv/cust/fb/remove");
                                request.setRetryPolicy(null);

                                spiceManager.execute(request, new BenefRequestListener());

                                mDialogConfirmation.dismiss();
                            }
                        });

                        mDialogConfirmation.show(getSupportFragmentManager(), "customDialogFragment");
                    }
                });
            }
        } else {

            // Add mode hides the edit, save and delete controls and the type label, because there
            // is no existing beneficiary to show.
            buttonEdit.setVisibility(View.GONE);
            buttonSave.setVisibility(View.GONE);
            buttonDelete.setVisibility(View.GONE);
            findViewById(R.id.benf_type).setVisibility(View.GONE);
            buttonAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = benefNameEt.getText().toString().trim();
                    String accNumber = benefAccNumberEt.getText().toString().trim();
                    String accDesc = benefAccDescEt.getText().toString().trim();

                    try {
                        // Unlike Save, validation runs inside the try block here, so any exception
                        // it throws also ends in an error dialog.
                        if (validateFields(name, accNumber)) {

                            // Uses the same convention as edit: the unused one of benefAccNumber
                            // and benefNib holds "0", and "0" parses to 0 for NIB entries.
                            RequestBenefAdd requestBenefAdd = new RequestBenefAdd(Long.parseLong(benefAccNumber), benefNib, "BF", name, accDesc);

                            BasePostSpiceRequest<ResponseManageBenef> request = new
                                    BasePostSpiceRequest<>(ResponseManageBenef.class,
                                    requestBenefAdd, getSupportFragmentManager(), "json/priv/cust/fb/create");
                            request.setRetryPolicy(null);
                            spiceManager.execute(request, new BenefRequestListener());
                        }
                    } catch (Exception e) {
                        if (e instanceof NumberFormatException) {
                            ErrorHandler.handlePrivateError(null, ManageBeneficiariesDetailsFragment.this,
                                    getString(R.string.beneficiaries_invalid_number));
                        } else {
                            ErrorHandler.handlePrivateError(null, ManageBeneficiariesDetailsFragment.this,
                                    getString(R.string.update_data_default_error));
                        }
                    }
                }
            });

            typeSpinner = (Spinner) findViewById(R.id.spinnerTypeChooser);

            RelativeSpinner = (RelativeLayout) findViewById(R.id.spinnerAccount);

            typeSpinner.setVisibility(View.VISIBLE);

            RelativeSpinner.setVisibility(View.VISIBLE);

            String[] arraySpinner = new String[]{
                    getResources().getString(R.string.personalization_manage_beneficiaries_beneficiary_acc_number), getResources().getString(R.string.current_accounts_nib)};

            // The adapter is set only once, so resuming does not replace it or lose the current
            // selection.
            if (typeSpinner.getAdapter() == null) {
                typeSpinner.setAdapter(new GroupSpinnerManageBenAdapter(this, R.layout.row_spinner_account_nib, arraySpinner));
            }

            // Each reported selection switches the mode, clears the field and sets a length limit
            // that matches the check in validateFields.
            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    TextView accNumberOrNibTv = (TextView) findViewById(R.id.acc_number_or_nibTv);

                    // With account number chosen, the field is limited to 14 characters, the same
                    // upper bound that validateFields accepts.
                    if (position == ACCOUNT_NUMER) {
                        isAccNumber = true;
                        benefAccNumberEt.setText("");
                        benefAccNumberEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
                        accNumberOrNibTv.setText(getResources().getString(R.string.personalization_manage_beneficiaries_beneficiary_acc_number));
                    } else if (position == NIB) {
                        isAccNumber = false;
                        benefAccNumberEt.setText("");
                        // The NIB entry is capped at 21 characters while validateFields requires
                        // at least 21, so only a full 21-character NIB passes.
                        benefAccNumberEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(21)});
                        accNumberOrNibTv.setText(getResources().getString(R.string.current_accounts_nib));

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /*
     * Limits the field to one line of the given length and drops typed special characters.
     */
    public void setLimitFormatted(int limit, EditText text) {
        // Drops the inserted text when the whole of it appears inside the specials string. Typing
        // "#" returns "" and removes it, and typing "a" returns null and keeps it. A deletion has
        // an empty source, and returning "" for it leaves the deletion as it is.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            boolean rtSource = true;
            String specials = "!@#$%^&*()~`-=_+[]{}|:\";',/<>?";
            if (source != null && specials.contains(source + "")) {
                rtSource = false;
            }
            return (rtSource) ? null : "";
        };
        // Setting filters replaces any filters the field already had, so this length limit
        // replaces the earlier one.
        text.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(limit)});
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setMaxLines(1);
    }


    /**
     * The home (up) button closes the screen without sending anything; other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the read-only view from benef and sets isAccNumber so that a later edit is validated
     * against the right rule.
     */
    private void formatBody() {

        TextView typeTv, accNumberOrNibTv;

        typeTv = (TextView) findViewById(R.id.benf_type);
        accNumberOrNibTv = (TextView) findViewById(R.id.acc_number_or_nibTv);

        benefNameEt.setText(benef.getName());

        // An account number of "0" marks a NIB-based beneficiary, the same convention
        // validateFields uses when it sends data. In that case isAccNumber stays false, and the
        // NIB is shown with the NIB label.
        if (!benef.getAccNum().equalsIgnoreCase("0")) {
            isAccNumber = true;
            benefAccNumberEt.setText(benef.getAccNum());
        } else {
            accNumberOrNibTv.setText(getResources().getString(R.string.current_accounts_nib));
            benefAccNumberEt.setText(benef.getNib());
        }

        benefAccDescEt.setText(benef.getDesc());


        String nib = getResources().getString(R.string.beneficiary_nib);

        // The type label is chosen by a case-insensitive match against the localized NIB string;
        // any other value shows the account label.
        if (benef.getType().equalsIgnoreCase(nib)) {
            typeTv.setText(nib);
        } else {
            typeTv.setText(getResources().getString(R.string.beneficiary_Account));
        }

    }

    /**
     * Collects every error before showing them, so a blank name and a bad number appear together
     * in one dialog. On success it also sets benefAccNumber and benefNib as a side effect.
     */
    private Boolean validateFields(String benefName, String benefAccNumber) {
        ArrayList<String> erros = new ArrayList<>();

        if (benefName.isEmpty()) {
            erros.add(getResources().getString(R.string.error_invalid_beneficiary_name));
        }
        // Account mode accepts 1 to 14 characters; for example, "123" sets benefAccNumber to "123"
        // and benefNib to "0".
        if (isAccNumber) {
            if (TextUtils.isEmpty(benefAccNumber) || benefAccNumber.length() > 14) {
                erros.add(getResources().getString(R.string.error_invalid_acc_number));
            } else {
                this.benefAccNumber = benefAccNumber;
                this.benefNib = "0";
            }
        } else {
            // NIB mode rejects anything shorter than 21 characters; a 21-character value becomes
            // benefNib, and benefAccNumber becomes "0".
            if (TextUtils.isEmpty(benefAccNumber) || benefAccNumber.length() < 21) {
                erros.add(getResources().getString(R.string.error_invalid_nib));
            } else {
                this.benefAccNumber = "0";
                this.benefNib = benefAccNumber;
            }
        }

        // The fields above may already have been updated even when the name check fails, but no
        // request is built then.
        if (!erros.isEmpty()) {

            DynamicErrorDialogFragment mDialog = new DynamicErrorDialogFragment(getResources().getString(R.string.error), erros, this);
            mDialog.show();
            return false;
        } else {

            return true;
        }
    }

    /**
     * Writes the success marker into the preferences file that onCreate clears.
     */
    private void storeSuccessProcessState() {
        SharedPreferences.Editor sharedPrefsEditor = Objects.requireNonNull(this).getSharedPreferences("BENEFICARIES_PROCESS",
                Context.MODE_PRIVATE).edit();
        sharedPrefsEditor.putString("process_state", "success");
        sharedPrefsEditor.apply();
    }

    /**
     * Shared end point for the add, edit and delete responses.
     */
    public void onRequestBenef(ResponseManageBenef responseBenef) {

        // A null or unsuccessful response goes to the error handler and the screen stays open;
        // success returns RESULT_OK and closes it.
        if (responseBenef != null && responseBenef.isSuccess()) {
            setResult(Activity.RESULT_OK);
            storeSuccessProcessState();
            finish();
        } else {
            ErrorHandler.handlePrivateError(responseBenef, this);
        }

    }

    /**
     * Stops the manager only if it was started, so destruction before start does not try to stop
     * it.
     */
    @Override
    public void onDestroy() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();

    }

    /**
     * Routes the request's success, failure and progress callbacks back to this activity.
     */
    private final class BenefRequestListener implements RequestProgressListener, RequestListener<ResponseManageBenef> {

        @Override
        public void onRequestSuccess(ResponseManageBenef responseBenef) {
            onRequestBenef(responseBenef);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Transport or service failures bypass onRequestBenef and go straight to the error
            // handler with the exception.
            ErrorHandler.handlePrivateError(null, ManageBeneficiariesDetailsFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, ManageBeneficiariesDetailsFragment.this);
        }

    }




}
