/*
 * Drives a screen that shows, edits, deletes or creates a frequent beneficiary identified either
 * by an account number or by a NIB. When the launching intent carries extras, onResume reads a
 * FreqBenef from them and starts in a read-only view with Edit and Delete; when it carries none,
 * it starts in add mode with a spinner choosing the identifier kind. Save and Add both call
 * validateFields, which checks the input and stores the identifier split into benefAccNumber and
 * benefNib, and only then is a request built from those fields and posted through the
 * SpiceManager. Every request reports to BenefRequestListener, whose success path sets RESULT_OK
 * and closes the activity.
 */
package mz.co.bci.banking.Private.Personalization;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.ArrayList;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.GroupSpinnerAdapter;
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
import mz.co.bci.widget.TypefacedEditTextView;

public class ManageBeneficiariesDetailsFragmentTablet extends SessionActivity {
    protected final String TAG = "CardAccountPaymentConfirmationFragment";



    /**
     * One manager per activity instance, bound to the in-memory spice service; onCreate starts it
     * before any click handler can call execute, and onDestroy stops it.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);



    private TypefacedEditTextView benefNameEt;
    private TypefacedEditTextView benefAccNumberEt;
    private TypefacedEditTextView benefAccDescEt;

    private Spinner typeSpinner;

    private Button buttonEdit;
    private Button buttonSave;
    private Button buttonDelete;

    private Button buttonAdd;

    /**
     * Read from the launching intent; it stays null in add mode, and the edit and delete requests
     * take their id from it.
     */
    private FreqBenef benef;

    /**
     * Set only by a successful validateFields: one of the pair holds the user's entry and the
     * other holds the string "0". For example, a NIB entry leaves benefAccNumber as "0", so
     * Long.valueOf gives 0 in the request.
     */
    private String benefAccNumber;
    private String benefNib;

    ///////////////////////////helpers////////////////////////
    private static final int ACCOUNT_NUMER = 0;
    /**
     * Spinner positions, in the same order as spinnerValues: index 0 is the account-number entry
     * and index 1 is the NIB entry.
     */
    private static final int NIB = 1;

    /**
     * Chooses which validation rule applies and which field of the pair receives the entry. It
     * starts false, which means NIB rules; formatBody sets it to true for a saved beneficiary that
     * has an account number, and the spinner's selection callback sets it in add mode.
     */
    private Boolean isAccNumber = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "TransfersSameBankFragment onCreate");

        // Must run before addListenerIfPending and before any execute call, since both need a
        // started manager.
        spiceManager.start(this);

        // Attaches a listener to a ResponseManageBenef request that may still be pending, with
        // null passed as the cache key, so its result still reaches onRequestBenef.
        spiceManager.addListenerIfPending(ResponseManageBenef.class, null, new BenefRequestListener());

        setContentView(R.layout.personalization_manage_beneficiaries_details_fragment_layout);
    }



    @Override
    public void onResume() {
        Log.d(TAG, "TransfersSameBankFragment onResume");

        super.onResume();

        showActionBarItens(R.drawable.bci_logo_selector, null, true);
        ActionBarTitle.setActionBarTitle(
                ManageBeneficiariesDetailsFragmentTablet.this,
                getResources().getString(R.string.side_menu_section3_3),
                getResources().getString(R.string.side_menu_section3_3));

        /////////////////////////////page components/////////////////////////////////
        buttonSave = (Button)findViewById(R.id.buttonSave);
        // All lookups and listeners are set up in onResume, so they run again on each resume, and
        // in view mode, before Edit is tapped, the saved beneficiary values are written back into the fields.
        buttonDelete = (Button)findViewById(R.id.buttonDelete);
        buttonAdd = (Button)findViewById(R.id.buttonAdd);
        buttonEdit = (Button)findViewById(R.id.buttonEdit);
        benefNameEt = (TypefacedEditTextView)findViewById(R.id.benf_name);
        benefAccNumberEt = (TypefacedEditTextView)findViewById(R.id.benf_acc_number);
        benefAccDescEt = (TypefacedEditTextView)findViewById(R.id.benf_acc_desc);
        // The mode depends on whether the intent has any extras at all. An intent with extras but
        // no beneficiary under BENEFICIARY_TAG matches neither branch: the buttons keep their
        // layout visibility and get no click listeners.
        Intent intent = getIntent();
        if(intent.getExtras() != null){
            benef = (FreqBenef) intent.getSerializableExtra(ActivitiesWorkFlow.BENEFICIARY_TAG);
            if(benef != null){
                // Edit stays visible only until it is tapped. This reset to read-only runs on
                // first display and on any resume before editing, and is skipped once editing has
                // started, so typed changes survive a resume.
                if(buttonEdit.getVisibility() == View.VISIBLE){
                buttonAdd.setVisibility(View.GONE);
                buttonSave.setVisibility(View.GONE);

                benefNameEt.setEnabled(false);
                benefAccNumberEt.setEnabled(false);
                benefAccDescEt.setEnabled(false);

                formatBody();
                }

                // Switches to edit mode by enabling the fields and swapping Edit and Delete for
                // Save. Nothing here switches back, so leaving the screen is the only exit.
                buttonEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        benefNameEt.setEnabled(true);
                        benefAccNumberEt.setEnabled(true);
                        benefAccDescEt.setEnabled(true);

                        buttonSave.setVisibility(View.VISIBLE);

                        buttonDelete.setVisibility(View.GONE);
                        buttonEdit.setVisibility(View.GONE);
                    }
                });

                buttonSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = benefNameEt.getText().toString().trim();
                        String accNumber = benefAccNumberEt.getText().toString().trim();
                        String desc = benefAccDescEt.getText().toString().trim();

                        try{

                            // validateFields both checks the input and fills benefAccNumber and
                            // benefNib. The request must use those fields rather than the local
                            // accNumber, because which of the two gets the input depends on
                            // isAccNumber.
                            if(validateFields(name, accNumber)){

                            // Long.valueOf throws NumberFormatException for an account entry that
                            // is not all digits, such as "12AB"; the catch below turns that into
                            // the invalid-number message.
                            RequestBenefEdit requestBenefEdit = new RequestBenefEdit(benef.getBenefId(),
                                    Long.valueOf(benefAccNumber),
                                    benefNib, "BF",
                                    name,
                                    desc);

                            BasePostSpiceRequest<ResponseManageBenef> request = new BasePostSpiceRequest<>
                                    (ResponseManageBenef.class, requestBenefEdit, getSupportFragmentManager(), "json/priv/cust/fb/edit");
                            // Clearing the retry policy means a failed edit is reported once
                            // through onRequestFailure instead of being sent again automatically.
                            request.setRetryPolicy(null);

                            spiceManager.execute(request, new ManageBeneficiariesDetailsFragmentTablet.BenefRequestListener());

                            }


                        } catch (Exception e){
                            // A malformed number gets its own message; any other exception thrown
                            // while building or sending the request gets the generic update error.
                            if(e instanceof NumberFormatException){
                                ErrorHandler.handlePrivateError(null,
                                        ManageBeneficiariesDetailsFragmentTablet.this,
                                        getString(R.string.beneficiaries_invalid_number));
                            }else {
                                ErrorHandler.handlePrivateError(null,
                                        ManageBeneficiariesDetailsFragmentTablet.this,
                                        getString(R.string.update_data_default_error));
                            }
                        }
                    }
                });

                buttonDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)  {
                                // The delete request is sent only from the dialog's confirm
                                // button, so dismissing the dialog any other way leaves the
                                // beneficiary untouched.
                                final CustomDialogMultiChoiceFragment customDialogFragment = new CustomDialogMultiChoiceFragment(getResources().getString(R.string.confirmation),
                                        getResources().getString(R.string.personalization_manage_beneficiaries_delete_confirmation));

                                customDialogFragment.setButtonConfirmOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        RequestBenefDelete requestBenefDelete = new RequestBenefDelete(benef.getBenefId());

                                        BasePostSpiceRequest<ResponseManageBenef> request = new BasePostSpiceRequest<>
                                                (ResponseManageBenef.class, requestBenefDelete, getSupportFragmentManager(), "json/priv/cust/fb/remove");
                                        request.setRetryPolicy(null);

                                        spiceManager.execute(request, new ManageBeneficiariesDetailsFragmentTablet.BenefRequestListener());

                                        // The dialog closes right after the request is queued,
                                        // without waiting for the response; progress and the final
                                        // result arrive through BenefRequestListener.
                                        customDialogFragment.dismiss();
                                    }
                                });

                                customDialogFragment.show(getSupportFragmentManager(), "customDialogFragment");
                            }
                        });
                    }
                }else{//add a beneficiary

                    // Add mode hides the view and edit controls and the type label, since a
                    // beneficiary being created has no saved type to show.
                    buttonEdit.setVisibility(View.GONE);
                    buttonSave.setVisibility(View.GONE);
                    buttonDelete.setVisibility(View.GONE);
                    findViewById(R.id.benf_type).setVisibility(View.GONE);


                    // Works like Save but has no beneficiary id and posts to the create endpoint;
                    // the same validation and error mapping apply.
                    buttonAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v){

                            String name = benefNameEt.getText().toString().trim();
                            String accNumber = benefAccNumberEt.getText().toString().trim();
                            String desc = benefAccDescEt.getText().toString().trim();

                            try{

                                if(validateFields(name, accNumber)){

                                    RequestBenefAdd requestBenefAdd = new RequestBenefAdd(Long.valueOf(benefAccNumber),
                                            benefNib, "BF",
                                            name,
                                            desc);

                                    BasePostSpiceRequest<ResponseManageBenef> request = new BasePostSpiceRequest<>
                                            (ResponseManageBenef.class, requestBenefAdd, getSupportFragmentManager(), "json/priv/cust/fb/create");
                                    // As with edit and delete, a failed create is not resent
                                    // automatically.
                                    request.setRetryPolicy(null);

                                    spiceManager.execute(request, new ManageBeneficiariesDetailsFragmentTablet.BenefRequestListener());

                                }
                            } catch (Exception e){
                                if(e instanceof NumberFormatException){
                                    ErrorHandler.handlePrivateError(null,
                                            ManageBeneficiariesDetailsFragmentTablet.this,
                                            getString(R.string.beneficiaries_invalid_number));
                                }else {
                                    ErrorHandler.handlePrivateError(null,
                                            ManageBeneficiariesDetailsFragmentTablet.this,
                                            getString(R.string.update_data_default_error));
                                }
                            }
                        }
                    });

                    typeSpinner = (Spinner) findViewById(R.id.spinnerTypeChooser);
                    typeSpinner.setVisibility(View.VISIBLE);

                    final String spinnerValues[] = {
                            getResources().getString(R.string.personalization_manage_beneficiaries_beneficiary_acc_number),
                            getResources().getString(R.string.current_accounts_nib)
                    };

                    // The adapter is set only once, so a repeated onResume does not replace it.
                    // The selection listener, however, is assigned again on each resume.
                    if(typeSpinner.getAdapter() == null)
                    typeSpinner.setAdapter(new GroupSpinnerAdapter(this, R.layout.row_spinner_group_chooser, spinnerValues));
                    typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> typeSpinner, View selectedItemView, int i, long l) {
                            TextView accNumberOrNibTv = (TextView)findViewById(R.id.acc_number_or_nibTv);

                            // Each selection clears the field and sets its length limit, 14 for an
                            // account number and 21 for a NIB. Because validateFields requires at
                            // least 21 characters for a NIB, a NIB entered here must be exactly 21
                            // characters.
                            if (i == ACCOUNT_NUMER) {
                                isAccNumber = true;
                                benefAccNumberEt.setText("");
                                benefAccNumberEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(14) });
                                accNumberOrNibTv.setText(getResources().getString(R.string.personalization_manage_beneficiaries_beneficiary_acc_number));

                            } else if (i == NIB) {
                                isAccNumber = false;
                                benefAccNumberEt.setText("");
                                benefAccNumberEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(21) });
                                accNumberOrNibTv.setText(getResources().getString(R.string.current_accounts_nib));
                            }
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                }
    }

    ///////////////////////////////////////////////////////handle bank action bar//////////////////////////////////////////////////
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closing through the home button sets no result, so the caller receives RESULT_CANCELED.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fills the read-only view from benef; it expects all the field views to have been looked up
     * already, which onResume does first.
     */
    private void formatBody() {

        TextView typeTv = (TextView)findViewById(R.id.benf_type);
        TextView accNumberOrNibTv = (TextView)findViewById(R.id.acc_number_or_nibTv);


            benefNameEt.setText(benef.getName());

            // An account number of "0" marks a beneficiary identified by NIB. In that case the
            // label switches to NIB, the NIB is shown, and isAccNumber keeps its current value,
            // false unless set earlier, so a later Save validates the entry under NIB rules.
            if(!benef.getAccNum().equalsIgnoreCase("0")){
                isAccNumber = true;
                benefAccNumberEt.setText(benef.getAccNum());
            }else {
                accNumberOrNibTv.setText(getResources().getString(R.string.current_accounts_nib));
                benefAccNumberEt.setText(benef.getNib());
            }
            benefAccDescEt.setText(benef.getDesc());

            typeTv.setText(benef.getType());



    }

    /**
     * Gathers every failed rule into one list and shows them together in a single dialog. The
     * rules are a non-empty name, an account number of 1 to 14 characters, or a NIB of at least 21
     * characters. A valid identifier is stored even when the name fails. For example, account mode
     * with "1234567" and an empty name sets benefAccNumber to "1234567" and benefNib to "0", yet
     * returns false.
     */
    private Boolean validateFields(String name, String benefAccNumber) {

        ArrayList<String> errorList = new ArrayList<>();

        if(name.isEmpty()){
            errorList.add(getResources().getString(R.string.error_invalid_beneficiary_name));
        }

        if(isAccNumber){
            if(TextUtils.isEmpty(benefAccNumber) || benefAccNumber.length() > 14){
                errorList.add(getResources().getString(R.string.error_invalid_acc_number));
            }else{
                this.benefAccNumber = benefAccNumber;
                this.benefNib = "0";
            }
        }else{
            if(TextUtils.isEmpty(benefAccNumber) || benefAccNumber.length() < 21){
                errorList.add(getResources().getString(R.string.error_invalid_nib));
            } else {
                this.benefAccNumber = "0";
                this.benefNib = benefAccNumber;
            }
        }

        // Callers send a request only when this returns true, so a failed check shows only this
        // dialog.
        if (!errorList.isEmpty()) {
            (new DynamicErrorDialogFragment(
                    getResources().getString(R.string.error),
                    errorList,
                    this)).show();
            return false;
        }
        return true;
    }

    ////////////////////////////////request//////////////////////////////////
    private final class BenefRequestListener implements RequestProgressListener, RequestListener<ResponseManageBenef> {
        @Override
        public void onRequestSuccess(final ResponseManageBenef response) {
            // Success and failure are handled separately: a response that arrives goes to
            // onRequestBenef, and a transport or parsing failure goes to onRequestFailure.
            onRequestBenef(response);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Failures are passed to the shared error handler with no response object, and the
            // screen stays open so the user can retry.
            ErrorHandler.handlePrivateError(null, ManageBeneficiariesDetailsFragmentTablet.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            // Forwards RoboSpice progress to the loading handler, which shows or hides the loading
            // indicator for the running request.
            LoadingFragmentHandler.handleProgress(progress, ManageBeneficiariesDetailsFragmentTablet.this);

        }
    }

    /**
     * A successful response reports RESULT_OK and closes the screen, so the caller can refresh its
     * list. A null response goes to the error handler, while a non-null response that is not
     * successful leads to no action here.
     */
    public void onRequestBenef(ResponseManageBenef response){
        if (response != null) {
            if (response.isSuccess()) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else {
            ErrorHandler.handlePrivateError(response, this);
        }
    }

    @Override
    public void onDestroy(){
        // Stops the manager only if it was started, so teardown does not call shouldStop on a
        // manager that never started.
        if(spiceManager.isStarted())
        {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }
}
