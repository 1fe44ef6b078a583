package mz.co.bci.banking.Private.OperationsHistoric;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.util.ArrayList;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.components.CustomDialogMultiChoiceFragment;
import mz.co.bci.components.Object.Server;
import mz.co.bci.components.Object.User;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.Objects.OperationDetail;
import mz.co.bci.jsonparser.Objects.TransactionType;
import mz.co.bci.jsonparser.RequestObjects.RequestPendingOperationTreatment;
import mz.co.bci.jsonparser.RequestObjects.RequestTransactionTypesList;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationDetail;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationProof;
import mz.co.bci.jsonparser.Responseobjs.ResponsePendingOperationTreatment;
import mz.co.bci.jsonparser.Responseobjs.ResponseTransactionsTypesList;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PdfReader;

import org.apache.commons.lang3.StringUtils;

/**
 * Activity, not a fragment: it extends SessionActivity, sets its own content view and is started
 * and finished through intents.
 */
public class OperationHistoricDetailsFragment extends SessionActivity {

    /**
     * Registered as a field initializer, so registration happens when the activity is constructed,
     * before it starts, as AndroidX requires. The callback only reacts to RESULT_OK from the
     * confirmation screen; a null result or any other code leaves this screen open.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result != null && result.getResultCode() == Activity.RESULT_OK) {
                        // Passes the same OK outcome on to whoever started this screen, then
                        // closes it, so a completed approval does not leave this detail behind on
                        // the back stack.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }
            }
    );

    /**
     * Visibility of the proof button is written in several places and the last write wins:
     * formatPendingOperationButtons hides it, the loop in formatFields may show it again, and the
     * status "P" check at the end of formatFields hides it once more.
     */
    private LinearLayout buttonOperationHistoricPDF;
    /**
     * Sent as the type field of the treatment request and stored in requestOperType; APPROVE also
     * selects the simulation endpoint in executePendingOperationTreatment.
     */
    private static final String APPROVE = "A";
    /**
     * Sent as the type field of the treatment request; CANCEL selects the direct treatment
     * endpoint and the cancel dialog after the response.
     */
    private static final String CANCEL = "C";
    /**
     * Transaction codes compared case-insensitively in formatExtraFields; PAGS and PGS2 both lead
     * to the same layout block and formatter.
     */
    private static final String PAGS = "PAGS";
    private static final String PGS2 = "PGS2";
    private static final String PTFI = "PTFI";
    private static final String PTFO = "PTFO";
    private static final String TFCD = "TFCD";
    private static final String CREC = "CREC";

    /**
     * Record identifier taken from the intent; it is shown in the record number field, sent with
     * treatment and proof requests, and passed to the authorizations and confirmation screens.
     */
    private String logId;
    /**
     * Read from the intent with a default of false; when true the approve and cancel buttons are
     * shown and the proof button is kept hidden.
     */
    private boolean isPendingOperation;
    /**
     * Written in three places: formatFields copies it from the transaction type matching this
     * operation, executePendingOperationTreatment overwrites it from the "AOPP" entry, and a
     * treatment response whose reqCred2 type is "3" forces it to true. Only the dialog branch of
     * onRequestPendingOperationTreatmentComplete reads it.
     */
    private boolean transReq2LevelPwd;
    /**
     * Null until executePendingOperationTreatment runs; restored in onCreate so a treatment
     * response delivered after the activity is recreated still knows which action was requested.
     */
    private String requestOperType;
    /**
     * Operation detail from the intent, reread on every onResume;
     * onRequestPendingOperationTreatmentComplete has a parameter with the same name, so that
     * method reaches this field through this.response.
     */
    private ResponseOperationDetail response;
    private FragmentActivity sessionActivity;
    /**
     * Either the list passed in the intent or, when that extra is absent, the list received from
     * the transaction types request; formatFields and transReq2LevelPwd() iterate it and need it
     * to be non-null.
     */
    private ArrayList<TransactionType> filteredTrxList;

    /**
     * Layout resource passed to setContentView in onCreate.
     */
    protected int layout_2 = R.layout.operation_historic_details_fragment_layout;
    protected SessionActivity confirmScreen = new OperationHistoricConfirmationDetailsFragment();
    /**
     * Only the class of this instance is used, as the target of the intent built by the
     * authorizations button; the instance itself is never started.
     */
    protected SessionActivity authorizationsScreen = new OperationsHistoricDetailsAuthorizationsFragment();

    /**
     * Used as the log tag and, with "Dialog" appended, as the fragment tag of the treatment result
     * dialog.
     */
    protected String tag = "OpHistDetailsFragment";
    /**
     * Bound to InMemorySpringAndroidSpiceService; it must be started in onCreate before any
     * execute or addListenerIfPending call, and it is stopped in onDestroy.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "OperationHistoricDetailsFragment onCreate");

        // Only requestOperType is restored; every other field is rebuilt from the intent in
        // onResume.
        if (savedInstanceState != null)
            requestOperType = savedInstanceState.getString("requestOperType");

        // start the spicemanager
        spiceManager.start(this);
        // Reattaches listeners to proof and treatment requests still running from a previous
        // instance of this activity, so their results reach the new instance. The transaction
        // types request is not reattached; onResume simply issues it again while the list is
        // missing.
        spiceManager.addListenerIfPending(ResponseOperationProof.class, null,
                new OperationProofSpiceRequestListener());
        spiceManager.addListenerIfPending(ResponsePendingOperationTreatment.class, null,
                new PendingOperationTreatmentSpiceRequestListener());

        // set view
        setContentView(layout_2);
    }

    /**
     * All intent reading and view setup happens here rather than in onCreate, so it repeats on
     * every resume, including a return from the authorizations screen: the detail is reread, the
     * pending buttons get new listeners and, without a list in the intent, the transaction types
     * are requested again.
     */
    @Override
    public void onResume() {
        super.onResume();

        sessionActivity = this;

        // get response from previous activity
        response = (ResponseOperationDetail) getIntent()
                .getSerializableExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_DETAILS_TAG);
        // May be null if the extra is absent; it is then shown as empty text and sent as null in
        // requests.
        logId = getIntent().getStringExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_LOG_ID_TAG);
        // Unchecked cast of the serializable extra; null when the launcher did not pass a list,
        // which triggers the server request below.
        filteredTrxList = (ArrayList<TransactionType>) getIntent()
                .getSerializableExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_FILTERED_TRANSACTIONS_TAG);

        // Defaults to false, so an intent without the flag gives the plain historic view.
        isPendingOperation = getIntent().getBooleanExtra(ActivitiesWorkFlow.PENDING_OPERATIONS_TAG, false);

        // Must be looked up before formatPendingOperationButtons and formatFields, which both
        // change its visibility and contents.
        buttonOperationHistoricPDF = findViewById(R.id.buttonOperationHistoricPDF);

        // format pending operation buttons
        if (isPendingOperation)
            formatPendingOperationButtons();

        // set tool bar title
        ActionBarTitle.setToolBarTitle(this, response.getName(),
                getResources().getString(R.string.operation_historic_details_title));
        // Shows the logo item and the home affordance handled in onOptionsItemSelected.
        showActionBarItens(R.drawable.bci_logo_selector, null, true);

        // check if transaction list was already received
        if (filteredTrxList == null)
            getTransactionTypesList();
        else
            formatFields();
    }

    /**
     * The home item finishes without calling setResult, so the caller receives the default
     * RESULT_CANCELED.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any other item is left to SessionActivity.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Both action buttons include the same child ids, bottomMenuImage and bottomMenuText, so each
     * lookup is scoped to its own button layout rather than to the activity. Each button opens a
     * confirmation dialog, and only its confirm button sends the treatment request.
     */
    private void formatPendingOperationButtons() {
        // hide view operation detail button in pending operation detail
        buttonOperationHistoricPDF.setVisibility(View.GONE);

        // The variable name is reused for the cancel button further down.
        LinearLayout header = findViewById(R.id.buttonAuthorize);
        header.setVisibility(View.VISIBLE);
        ImageView imageLeft = header.findViewById(R.id.bottomMenuImage);
        if (imageLeft != null)
            imageLeft.setImageResource(R.drawable.ic_baseline_check_24);
        TextView headerText = header.findViewById(R.id.bottomMenuText);
        // Text comes from resources, so it follows the device locale.
        headerText.setText(getResources().getString(R.string.operation_historic_details_authorize));

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every click, so repeated taps each get a fresh dialog
                // with its own confirm listener.
                final CustomDialogMultiChoiceFragment customDialogFragment = new CustomDialogMultiChoiceFragment(
                        getResources().getString(R.string.confirmation),
                        getResources().getString(R.string.pending_operations_approve_confirmation_message));
                customDialogFragment.setButtonConfirmOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads date, log id and transaction code at click time, so they reflect
                        // the detail loaded by the latest onResume; the dialog is dismissed after
                        // the request is queued.
                        executePendingOperationTreatment(response.getDateTime(), logId, APPROVE, response.getTrxCode());
                        customDialogFragment.dismiss();
                    }
                });
                customDialogFragment.show(getSupportFragmentManager(), "customDialogFragment");
            }
        });

        // Same lookup pattern as the authorize button, now for the cancel button.
        header = findViewById(R.id.buttonCancel);
        header.setVisibility(View.VISIBLE);
        imageLeft = header.findViewById(R.id.bottomMenuImage);
        imageLeft.setImageResource(R.drawable.ic_cancel);
        headerText = header.findViewById(R.id.bottomMenuText);
        headerText.setText(getResources().getString(R.string.operation_historic_details_cancel));

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomDialogMultiChoiceFragment customDialogFragment = new CustomDialogMultiChoiceFragment(
                        getResources().getString(R.string.confirmation),
                        getResources().getString(R.string.pending_operations_cancel_confirmation_message));
                customDialogFragment.setButtonConfirmOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same request as the approve path except for the CANCEL type, which also
                        // selects the other endpoint.
                        executePendingOperationTreatment(response.getDateTime(), logId, CANCEL, response.getTrxCode());
                        customDialogFragment.dismiss();
                    }
                });
                customDialogFragment.show(getSupportFragmentManager(), "customDialogFragment");
            }
        });
    }

    /**
     * Needs both response and filteredTrxList to be non-null; it runs from onResume when the list
     * came with the intent, or from onRequestTransactionsTypesListComplete once the list arrives.
     */
    private void formatFields() {
        String operationNumber = response.getOperationId();
        final String date = response.getDateTime();
        String user = response.getCreatedBy();
        String transactionType = response.getTrxCode();
        String state = response.getStatus();
        String stateUser = response.getLastChangedBy();
        String stateDate = response.getStatusDate();
        // StringUtils.join separates the rules with ", ", so a list of r1 and r2 becomes "r1, r2";
        // a null list gives null and an empty list gives "", and both hide the authorizations row
        // below.
        String authorizationsAllowed = StringUtils.join(response.getAuthRulesList(), ", ");

        ((TextView) findViewById(R.id.textViewRecordNumberValue)).setText(logId);
        ((TextView) findViewById(R.id.textViewOperationNumberValue)).setText(operationNumber);
        ((TextView) findViewById(R.id.textViewDateValue))
                .setText(FormatterClass.formatDateTimeToDisplay(date));
        ((TextView) findViewById(R.id.textViewUserValue)).setText(user);
        ((TextView) findViewById(R.id.textViewStateValue))
                .setText(FormatterClass.formatStatusCode(state.charAt(0)));
        ((TextView) findViewById(R.id.textViewStateUserValue)).setText(stateUser);
        ((TextView) findViewById(R.id.textViewStateDateValue))
                .setText(FormatterClass.formatDateTimeToDisplay(stateDate));

        //set buttons
        ImageView image = buttonOperationHistoricPDF.findViewById(R.id.bottomMenuImage);
        // The proof button reuses the shared bottom menu item layout, so its icon and label are
        // set here at runtime.
        image.setImageResource(R.drawable.ic_pdf_32);
        TextView text = buttonOperationHistoricPDF.findViewById(R.id.bottomMenuText);
        text.setText(getResources().getString(R.string.transfers_generate_proof));

        // Must run before the loop below, because formatExtraFields matches the raw transaction
        // code and the loop replaces transactionType with the readable name.
        formatExtraFields(transactionType);

        // The loop has no break, so if several entries share the code the last one decides; if
        // none matches, the raw code stays as the displayed type, the proof button keeps its
        // current visibility and transReq2LevelPwd keeps its previous value.
        for (TransactionType trx : filteredTrxList){
            if (trx.getTrxCode().equals(response.getTrxCode())) {
                // The proof button is shown only for a transaction type that has a proof and only
                // outside the pending view.
                if (trx.isHasProof() && !isPendingOperation)
                    buttonOperationHistoricPDF.setVisibility(View.VISIBLE);
                else
                    buttonOperationHistoricPDF.setVisibility(View.GONE);
                // From here on transactionType holds the display name, which is also what the
                // authorizations screen receives.
                transactionType = trx.getName();
                transReq2LevelPwd = trx.isReq2LevelPwd();
            }
        }

        ((TextView) findViewById(R.id.textViewTransactionTypeValue)).setText(transactionType);
        // The value view is looked up before the check but only written when there is text to
        // show.
        TextView textView = findViewById(R.id.textViewAuthorizationsValue);
        // The null check covers a null auth rules list, for which join returns null.
        if ((authorizationsAllowed == null) || authorizationsAllowed.isEmpty()) {
            findViewById(R.id.layoutAuthorizationsAllowed).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layoutAuthorizationsAllowed).setVisibility(View.VISIBLE);
            textView.setText(authorizationsAllowed);
        }

        // Reads the logged-in user stored in the PersistentData singleton; a missing user skips
        // the authorizations button.
        User storedUser = PersistentData.getSingleton().getUser();
        // The authorizations button appears only when the detail carries an auth list and the
        // stored user's type is exactly 2.
        if(response.getAuthList() != null && storedUser != null && storedUser.getType() == 2){
            formatAuthorizationsButton(transactionType, operationNumber);
        }

        //get operation proof
        buttonOperationHistoricPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The proof request gets the log id and the operation date passed through
                // formatDateToDisplay, not the date-time formatter used for the displayed date
                // field.
                getOperationProof(new String[]{logId, FormatterClass.formatDateToDisplay(date)});
            }
        });

        //change visibility of elements based on conditions
        if (response != null && response.getStatus().equals("P")){
            //hide generate proof button in pending operation detail
            buttonOperationHistoricPDF.setVisibility(View.GONE);
        }
    }

    /**
     * Looks only at the "AOPP" entry of the list, whatever the operation's own code is, and
     * returns false when no entry has that code.
     */
    private boolean transReq2LevelPwd() {
        // Needs filteredTrxList to be non-null; it runs when a treatment is sent, which is only
        // possible after formatFields has used the same list.
        for (TransactionType trx : filteredTrxList) {
            if (trx.getTrxCode().equals("AOPP"))
                return trx.isReq2LevelPwd();
        }
        return false;
    }

    /**
     * The type label and operation number are captured as final parameters; only the type label is
     * put into the intent.
     */
    private void formatAuthorizationsButton(final String transactionType, final String operationNumber) {
        LinearLayout header = findViewById(R.id.buttonShowAuthorizations);
        header.setVisibility(View.VISIBLE);
        ImageView imageLeft = header.findViewById(R.id.bottomMenuImage);
        imageLeft.setImageResource(R.drawable.ic_seeauthorizations);
        TextView headerText = header.findViewById(R.id.bottomMenuText);
        headerText.setText(getResources().getString(R.string.operation_historic_details_show_authorizations));

        header.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Started with startActivity rather than the result launcher, so nothing comes
                // back from the authorizations screen.
                Intent intent = new Intent(OperationHistoricDetailsFragment.this, authorizationsScreen.getClass());
                intent.putExtra(ActivitiesWorkFlow.OPERATIONS_DETAILS_NUMBER_TAG, logId);
                intent.putExtra(ActivitiesWorkFlow.TRANSACTION_TYPE_TAG, transactionType);
                // The auth list is read from response at click time.
                intent.putExtra(ActivitiesWorkFlow.OPERATIONS_DETAILS_AUTH_TAG, response.getAuthList());
                startActivity(intent);
            }
        });
    }

    /**
     * Compares case-insensitively, so "pgs2" and "PGS2" pick the same block; a code matching none
     * of the constants reveals no extra block at all.
     */
    private void formatExtraFields(final String transactionType) {
        if (transactionType.equalsIgnoreCase(PGS2) || transactionType.equalsIgnoreCase(PAGS)) {
            formatFieldsPGS2(response.getOtherFields());
        } else if (transactionType.equalsIgnoreCase(PTFI)) {
            formatFieldsPTFI(response.getOtherFields());
        } else if (transactionType.equalsIgnoreCase(PTFO)) {
            formatFieldsPTFO(response.getOtherFields());
        } else if (transactionType.equalsIgnoreCase(TFCD)) {
            formatFieldsTFCD(response.getOtherFields());
        } else if (transactionType.equalsIgnoreCase(CREC)) {
            formatFieldsCREC(response.getOtherFields());
        }
    }

    /**
     * Every extra block reuses the same child ids, such as layoutDebitAccount, so all lookups are
     * scoped to layoutContainer. otherFields is dereferenced directly and must be non-null.
     */
    private void formatFieldsPGS2(OperationDetail otherFields) {

        //show PGS2 fields
        View layoutContainer = findViewById(R.id.layoutPGS2);
        // The block is presumably hidden by default in the layout and is only revealed for its
        // transaction code.
        layoutContainer.setVisibility(View.VISIBLE);

        //get data
        String contaDebitar = otherFields.getContaDebitar();
        String entity = otherFields.getEntidade();
        String reference = otherFields.getReferencia();
        BigDecimal value = otherFields.getValor();
        String currency = otherFields.getMoeda();

        // set view
        // debit account
        View view = layoutContainer.findViewById(R.id.layoutDebitAccount);
        TextView textView = layoutContainer.findViewById(R.id.textViewDebitAccountValue);
        // Rows are hidden when their value is null or empty; the account number is shown through
        // formatNumberToGroupBy3.
        if (contaDebitar != null && contaDebitar.length() > 0)
            textView.setText(FormatterClass.formatNumberToGroupBy3(contaDebitar));
        else
            view.setVisibility(View.GONE);

        // entity
        view = layoutContainer.findViewById(R.id.layoutEntity);
        textView = layoutContainer.findViewById(R.id.textViewEntityValue);
        // Unlike the account and reference, the entity is shown as received.
        if (entity != null && entity.length() > 0)
            textView.setText(entity);
        else
            view.setVisibility(View.GONE);

        // reference
        view = layoutContainer.findViewById(R.id.layoutReference);
        textView = layoutContainer.findViewById(R.id.textViewReferenceValue);
        // The reference uses the same grouping formatter as the account number.
        if (reference != null && reference.length() > 0)
            textView.setText(FormatterClass.formatNumberToGroupBy3(reference));
        else
            view.setVisibility(View.GONE);

        // transfer value
        view = layoutContainer.findViewById(R.id.layoutValue);
        TextView textViewValue = layoutContainer.findViewById(R.id.textViewTransferValueValue);
        TextView textViewCurrency = layoutContainer.findViewById(R.id.textViewTransferValueCurrency);
        // The value row is hidden only when the amount is null; the currency is written next to it
        // even if it is null.
        if (value != null) {
            textViewValue.setText(FormatterClass.formatNumberToDisplay(value));
            textViewCurrency.setText(currency);
        } else
            view.setVisibility(View.GONE);

    }

    /**
     * Same pattern as the PGS2 block: rows are hidden for null or empty values and every lookup
     * stays inside layoutPTFI.
     */
    @SuppressLint("SetTextI18n")
    private void formatFieldsPTFI(OperationDetail otherFields) {

        //show PTFI fields
        View layoutContainer = findViewById(R.id.layoutPTFI);
        layoutContainer.setVisibility(View.VISIBLE);

        //get data
        String contaDebitar = otherFields.getContaDebitar();
        String contaCreditar = otherFields.getContaCreditar();
        String nomeTitular1 = otherFields.getNomeTitular1();
        String descricao = otherFields.getDescricao();
        String tipoTransf = otherFields.getTipoTransf();
        String dataTransf = otherFields.getDataTransf();
        String dataVencimento = otherFields.getDataVencimento();
        String periodicidade = otherFields.getPeriod();
        String notificationEmail = otherFields.getEmail();
        BigDecimal value = otherFields.getValor();
        String currency = otherFields.getMoeda();
        // The justification comes from the top-level detail, not from otherFields.
        String justification = response.getJustification();

        // set view
        // justification
        LinearLayout layout = layoutContainer.findViewById(R.id.layoutJustification);
        // The check is isEmpty, so a whitespace-only justification is still shown.
        if (justification != null && !justification.isEmpty()) {
            TextView textViewJustification = layoutContainer.findViewById(R.id.textViewJustificationValue);
            textViewJustification.setText(justification);
        } else {
            layout.setVisibility(View.GONE);
        }

        // debit account
        View view = layoutContainer.findViewById(R.id.layoutDebitAccount);
        TextView textView = layoutContainer.findViewById(R.id.textViewDebitAccountValue);
        // Debit and credit accounts both go through formatNumberToGroupBy3.
        if (contaDebitar != null && contaDebitar.length() > 0)
            textView.setText(FormatterClass.formatNumberToGroupBy3(contaDebitar));
        else
            view.setVisibility(View.GONE);

        // credit account
        view = layoutContainer.findViewById(R.id.layoutCreditAccount);
        textView = layoutContainer.findViewById(R.id.textViewCreditAccountValue);
        if (contaCreditar != null && contaCreditar.length() > 0)
            textView.setText(FormatterClass.formatNumberToGroupBy3(contaCreditar));
        else
            view.setVisibility(View.GONE);

        // credit account holder
        view = layoutContainer.findViewById(R.id.layoutCreditAccountHolder);
        textView = layoutContainer.findViewById(R.id.textViewCreditAccountHolderValue);
        // The holder name is shown without formatting.
        if (nomeTitular1 != null && nomeTitular1.length() > 0)
            textView.setText(nomeTitular1);
        else
            view.setVisibility(View.GONE);

        // transfer value
        view = layoutContainer.findViewById(R.id.layoutValue);
        TextView textViewValue = layoutContainer.findViewById(R.id.textViewTransferValueValue);
        TextView textViewCurrency = layoutContainer.findViewById(R.id.textViewTransferValueCurrency);
        // As in the other blocks, a null amount hides the row and the currency is written even
        // when null.
        if (value != null){
            textViewValue.setText(FormatterClass.formatNumberToDisplay(value));
            textViewCurrency.setText(currency);
        } else
            view.setVisibility(View.GONE);

        // debit description
        view = layoutContainer.findViewById(R.id.layoutDebitDescription);
        textView = layoutContainer.findViewById(R.id.textViewDebitDescriptionValue);
        if (descricao != null && descricao.length() > 0)
            textView.setText(descricao);
        else
            view.setVisibility(View.GONE);

        // transfer type
        view = layoutContainer.findViewById(R.id.layoutTransferType);
        textView = layoutContainer.findViewById(R.id.textViewTransferTypeValue);
        if (tipoTransf != null && tipoTransf.length() > 0)
            textView.setText(tipoTransf);
        else
            view.setVisibility(View.GONE);

        // transfer date
        view = layoutContainer.findViewById(R.id.layoutTransferDate);
        textView = layoutContainer.findViewById(R.id.textViewTransferDateValue);
        // Transfer and due dates go through formatDateToDisplay, and their rows are hidden when
        // the string is null or empty.
        if (dataTransf != null && dataTransf.length() > 0)
            textView.setText(FormatterClass.formatDateToDisplay(dataTransf));
        else
            view.setVisibility(View.GONE);

        // due date
        view = layoutContainer.findViewById(R.id.layoutDueDate);
        textView = layoutContainer.findViewById(R.id.textViewDueDateValue);
        if (dataVencimento != null && dataVencimento.length() > 0)
            textView.setText(FormatterClass.formatDateToDisplay(dataVencimento));
        else
            view.setVisibility(View.GONE);

        // periodicity
        view = layoutContainer.findViewById(R.id.layoutPeriodicity);
        textView = layoutContainer.findViewById(R.id.textViewPeriodicityValue);
        // Periodicity and notification email are shown as received.
        if (periodicidade != null && periodicidade.length() > 0)
            textView.setText(periodicidade);
        else
            view.setVisibility(View.GONE);

        // notification email
        view = layoutContainer.findViewById(R.id.layoutNotificationEmail);
        textView = layoutContainer.findViewById(R.id.textViewNotificationEmailValue);
        if (notificationEmail != null && notificationEmail.length() > 0)
            textView.setText(notificationEmail);
        else
            view.setVisibility(View.GONE);
    }

    /**
     * Same structure as PTFI, with destination NIB, beneficiary and order fields instead of credit
     * account and holder.
     */
    @SuppressLint("SetTextI18n")
    private void formatFieldsPTFO(OperationDetail otherFields) {

        //show PTFO fields
        View layoutContainer = findViewById(R.id.layoutPTFO);
        layoutContainer.setVisibility(View.VISIBLE);

        //get data
        String contaDebitar = otherFields.getContaDebitar();
        String nibDest = otherFields.getNibDest();
        String nomeBenef = otherFields.getNomeBenef();
        String descricaoOrd = otherFields.getDescricaoOrd();
        String descricaoBenef = otherFields.getDescricaoBenef();
        String tipoTransf = otherFields.getTipoTransf();
        String dataTransf = otherFields.getDataTransf();
        String dataVencimento = otherFields.getDataVencimento();
        String periodicidade = otherFields.getPeriod();
        String notificationEmail = otherFields.getEmail();
        BigDecimal value = otherFields.getValor();
        String currency = otherFields.getMoeda();
        // Like PTFI, the justification is read from the top-level detail.
        String justification = response.getJustification();

        // set view
        // justification
        LinearLayout layout = layoutContainer.findViewById(R.id.layoutJustification);
        if (justification != null && !justification.isEmpty()) {
            TextView textViewJustification = layoutContainer.findViewById(R.id.textViewJustificationValue);
            textViewJustification.setText(justification);
        } else {
            layout.setVisibility(View.GONE);
        }

        // debit account
        View view = layoutContainer.findViewById(R.id.layoutDebitAccount);
        TextView textView = layoutContainer.findViewById(R.id.textViewDebitAccountValue);
        if (contaDebitar != null && contaDebitar.length() > 0)
            textView.setText(FormatterClass.formatNumberToGroupBy3(contaDebitar));
        else
            view.setVisibility(View.GONE);

        // destination nib
        view = layoutContainer.findViewById(R.id.layoutDestinationNib);
        textView = layoutContainer.findViewById(R.id.textViewDestinationNibValue);
        // The NIB uses formatNumberToNib instead of the group-by-three formatter used for account
        // numbers.
        if (nibDest != null && nibDest.length() > 0)
            textView.setText(FormatterClass.formatNumberToNib(nibDest));
        else
            view.setVisibility(View.GONE);

        // transfer value
        view = layoutContainer.findViewById(R.id.layoutValue);
        TextView textViewValue = layoutContainer.findViewById(R.id.textViewTransferValueValue);
        TextView textViewCurrency = layoutContainer.findViewById(R.id.textViewTransferValueCurrency);
        if (value != null) {
            textViewValue.setText(FormatterClass.formatNumberToDisplay(value));
            textViewCurrency.setText(currency);
        } else
            view.setVisibility(View.GONE);

        // beneficiary name
        view = layoutContainer.findViewById(R.id.layoutBeneficiaryName);
        textView = layoutContainer.findViewById(R.id.textViewBeneficiaryNameValue);
        // Beneficiary name and the two descriptions are shown as received, each hidden when null
        // or empty.
        if (nomeBenef != null && nomeBenef.length() > 0)
            textView.setText(nomeBenef);
        else
            view.setVisibility(View.GONE);

        // order description
        view = layoutContainer.findViewById(R.id.layoutOrderDescription);
        textView = layoutContainer.findViewById(R.id.textViewOrderDescriptionValue);
        if (descricaoOrd != null && descricaoOrd.length() > 0)
            textView.setText(descricaoOrd);
        else
            view.setVisibility(View.GONE);

        // beneficiary description
        view = layoutContainer.findViewById(R.id.layoutBeneficiaryDescription);
        textView = layoutContainer.findViewById(R.id.textViewBeneficiaryDescriptionValue);
        if (descricaoBenef != null && descricaoBenef.length() > 0)
            textView.setText(descricaoBenef);
        else
            view.setVisibility(View.GONE);

        // transfer type
        view = layoutContainer.findViewById(R.id.layoutTransferType);
        textView = layoutContainer.findViewById(R.id.textViewTransferTypeValue);
        if (tipoTransf != null && tipoTransf.length() > 0)
            textView.setText(tipoTransf);
        else
            view.setVisibility(View.GONE);

        // transfer date
        view = layoutContainer.findViewById(R.id.layoutTransferDate);
        textView = layoutContainer.findViewById(R.id.textViewTransferDateValue);
        // Dates follow the same formatter and hiding rule as in the PTFI block.
        if (dataTransf != null && dataTransf.length() > 0)
            textView.setText(FormatterClass.formatDateToDisplay(dataTransf));
        else
            view.setVisibility(View.GONE);

        // due date
        view = layoutContainer.findViewById(R.id.layoutDueDate);
        textView = layoutContainer.findViewById(R.id.textViewDueDateValue);
        if (dataVencimento != null && dataVencimento.length() > 0)
            textView.setText(FormatterClass.formatDateToDisplay(dataVencimento));
        else
            view.setVisibility(View.GONE);

        // periodicity
        view = layoutContainer.findViewById(R.id.layoutPeriodicity);
        textView = layoutContainer.findViewById(R.id.textViewPeriodicityValue);
        if (periodicidade != null && periodicidade.length() > 0)
            textView.setText(periodicidade);
        else
            view.setVisibility(View.GONE);

        // notification email
        view = layoutContainer.findViewById(R.id.layoutNotificationEmail);
        textView = layoutContainer.findViewById(R.id.textViewNotificationEmailValue);
        if (notificationEmail != null && notificationEmail.length() > 0)
            textView.setText(notificationEmail);
        else
            view.setVisibility(View.GONE);

    }

    /**
     * Smallest block: debit account, credit account and amount, with the same
     * hide-on-null-or-empty rule.
     */
    private void formatFieldsTFCD(OperationDetail otherFields) {
        //show TFCD fields
        View layoutContainer = findViewById(R.id.layoutTFCD);
        layoutContainer.setVisibility(View.VISIBLE);

        //get data
        String contaDebitar = otherFields.getContaDebitar();
        String contaCreditar = otherFields.getContaCreditar();
        BigDecimal value = otherFields.getValor();
        String currency = otherFields.getMoeda();

        // set view
        // debit account
        View view = layoutContainer.findViewById(R.id.layoutDebitAccount);
        TextView textView = layoutContainer.findViewById(R.id.textViewDebitAccountValue);
        // Both accounts are grouped with formatNumberToGroupBy3.
        if (contaDebitar != null && contaDebitar.length() > 0)
            textView.setText(FormatterClass.formatNumberToGroupBy3(contaDebitar));
        else
            view.setVisibility(View.GONE);

        // credit account
        view = layoutContainer.findViewById(R.id.layoutCreditAccount);
        textView = layoutContainer.findViewById(R.id.textViewCreditAccountValue);
        if (contaCreditar != null && contaCreditar.length() > 0)
            textView.setText(FormatterClass.formatNumberToGroupBy3(contaCreditar));
        else
            view.setVisibility(View.GONE);

        // transfer value
        view = layoutContainer.findViewById(R.id.layoutValue);
        TextView textViewValue = layoutContainer.findViewById(R.id.textViewTransferValueValue);
        TextView textViewCurrency = layoutContainer.findViewById(R.id.textViewTransferValueCurrency);
        // The amount row hides only on a null value.
        if (value != null) {
            textViewValue.setText(FormatterClass.formatNumberToDisplay(value));
            textViewCurrency.setText(currency);
        } else
            view.setVisibility(View.GONE);
    }

    /**
     * Unlike the other blocks, most rows here use StringUtils.isNotBlank, so whitespace-only
     * values are hidden too, and rows are set explicitly to VISIBLE when they have content.
     */
    @SuppressLint("SetTextI18n")
    private void formatFieldsCREC(OperationDetail otherFields) {
        //show CREC fields
        View layoutContainer = findViewById(R.id.layoutCREC);
        layoutContainer.setVisibility(View.VISIBLE);

        //get data
        String debitAccount = otherFields.getContaDebitar();
        String entity = otherFields.getEntidade();
        String descricaoRecarga = otherFields.getDescricaoRecarga();
        BigDecimal purchaseValue = otherFields.getValor();
        String purchaseValueCurrency = otherFields.getMoeda();
        String customerPhoneNumber = otherFields.getTelefone();
        String customerAdditionalInfoLabel = otherFields.getCampoAdicional();
        String customerAdditionalInfoValue = otherFields.getValorAdicional();
        String recargaReferencia = otherFields.getReferenciaRecarga();
        String recargaCodigo = otherFields.getCodigoRecarga();
        String recargaValorEnergia = otherFields.getValorEnergia();
        String recargaIva = otherFields.getIva();
        String recargaDivida = otherFields.getDivida();
        String recargaTaxaRadio = otherFields.getTaxaRadio();
        String recargaTaxaLixo = otherFields.getTaxaLixo();
        String recargaEnergia = otherFields.getEnergia();
        String recargaReferenciaPagamento = otherFields.getReferenciaPagamento();
        String recargaNumeroRecibo = otherFields.getNumeroRecibo();

        // set view
        // debit account
        View view = layoutContainer.findViewById(R.id.layoutDebitAccount);
        TextView textView = layoutContainer.findViewById(R.id.textViewDebitAccountValue);
        // The debit account still uses the length check, so a whitespace-only account is shown
        // while a whitespace-only entity is not.
        if (debitAccount != null && debitAccount.length() > 0)
            textView.setText(FormatterClass.formatNumberToGroupBy3(debitAccount));
        else
            view.setVisibility(View.GONE);

        // entity
        view = layoutContainer.findViewById(R.id.layoutEntity);
        textView = layoutContainer.findViewById(R.id.textViewEntityValue);
        if (StringUtils.isNotBlank(entity))
            textView.setText(entity);
        else
            view.setVisibility(View.GONE);

        // voucher description
        view = layoutContainer.findViewById(R.id.layoutVoucherDescription);
        textView = layoutContainer.findViewById(R.id.textViewVoucherDescriptionValue);
        // The voucher description row and its value view are hidden unconditionally;
        // descricaoRecarga only appears below, in place of a missing purchase value.
        view.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);

        // purchase value
        TextView textViewValue = layoutContainer.findViewById(R.id.textViewPurchaseValueValue);
        TextView textViewCurrency = layoutContainer.findViewById(R.id.textViewPurchaseValueCurrency);
        // The purchase value row is never hidden: with a null amount its value view shows
        // descricaoRecarga and the currency view keeps whatever text it already had.
        if (purchaseValue != null){
            textViewValue.setText(FormatterClass.formatNumberToDisplay(purchaseValue));
            textViewCurrency.setText(purchaseValueCurrency);
        } else
            textViewValue.setText(descricaoRecarga);

        // customer phone number
        view = layoutContainer.findViewById(R.id.layoutPhoneNumber);
        textView = layoutContainer.findViewById(R.id.textViewPhoneNumberValue);
        // Each response row sets VISIBLE as well as GONE, so its state does not depend on the
        // layout default.
        if (StringUtils.isNotBlank(customerPhoneNumber)) {
            textView.setText(customerPhoneNumber);
            view.setVisibility(View.VISIBLE);
        } else
            view.setVisibility(View.GONE);

        // customer additional info
        view = layoutContainer.findViewById(R.id.layoutAdditionalField);
        TextView textViewLabel = layoutContainer.findViewById(R.id.textViewAdditionalFieldLabel);
        textView = layoutContainer.findViewById(R.id.textViewAdditionalFieldValue);
        if (StringUtils.isNotBlank(customerAdditionalInfoLabel)){
            // Looks up a string resource named after the label, trimmed and lowercased with
            // "_label" appended, so a label of "Meter " looks for meter_label. getIdentifier
            // returns 0 when no such resource exists, and the trimmed raw label is shown instead.
            int id = getResources().getIdentifier(customerAdditionalInfoLabel.trim().toLowerCase() + "_label", "string", getPackageName());
            textViewLabel.setText(id == 0 ? customerAdditionalInfoLabel.trim() : getResources().getString(id));
            textView.setText(customerAdditionalInfoValue);
            view.setVisibility(View.VISIBLE);
        } else
            view.setVisibility(View.GONE);

        // response reference
        view = layoutContainer.findViewById(R.id.layoutResponseReference);
        textView = layoutContainer.findViewById(R.id.textViewResponseReferenceValue);
        // The reference is shown only when no voucher code is present, so at most one of the
        // reference and voucher code rows is visible.
        if (StringUtils.isNotBlank(recargaReferencia) && StringUtils.isBlank(recargaCodigo)) {
            textView.setText(recargaReferencia);
            view.setVisibility(View.VISIBLE);
        } else
            view.setVisibility(View.GONE);

        // response voucher code
        view = layoutContainer.findViewById(R.id.layoutResponseVoucherCode);
        textView = layoutContainer.findViewById(R.id.textViewResponseVoucherCodeValue);
        // A non-blank voucher code always shows its own row and hides the reference row above.
        if (StringUtils.isNotBlank(recargaCodigo)) {
            textView.setText(recargaCodigo);
            view.setVisibility(View.VISIBLE);
        } else
            view.setVisibility(View.GONE);

        // response electricity value
        view = layoutContainer.findViewById(R.id.layoutResponseElectricityValue);
        textView = layoutContainer.findViewById(R.id.textViewResponseElectricityValueValue);
        // The electricity, tax and receipt values below are shown as received strings, without
        // number formatting, each hidden when blank.
        if (StringUtils.isNotBlank(recargaValorEnergia)) {
            textView.setText(recargaValorEnergia);
            view.setVisibility(View.VISIBLE);
        } else
            view.setVisibility(View.GONE);

        // response iva
        view = layoutContainer.findViewById(R.id.layoutResponseVat);
        textView = layoutContainer.findViewById(R.id.textViewResponseVatValue);
        if (StringUtils.isNotBlank(recargaIva)) {
            textView.setText(recargaIva);
            view.setVisibility(View.VISIBLE);
        } else
            view.setVisibility(View.GONE);

        // response debt
        view = layoutContainer.findViewById(R.id.layoutResponseDebt);
        textView = layoutContainer.findViewById(R.id.textViewResponseDebtValue);
        if (StringUtils.isNotBlank(recargaDivida)) {
            textView.setText(recargaDivida);
            view.setVisibility(View.VISIBLE);
        } else
            view.setVisibility(View.GONE);

        // response tax radio
        view = layoutContainer.findViewById(R.id.layoutResponseRadioRate);
        textView = layoutContainer.findViewById(R.id.textViewResponseRadioRateValue);
        if (StringUtils.isNotBlank(recargaTaxaRadio)) {
            textView.setText(recargaTaxaRadio);
            view.setVisibility(View.VISIBLE);
        } else
            view.setVisibility(View.GONE);

        // response tax lixo
        view = layoutContainer.findViewById(R.id.layoutResponseGarbageRate);
        textView = layoutContainer.findViewById(R.id.textViewResponseGarbageRateValue);
        if (StringUtils.isNotBlank(recargaTaxaLixo)) {
            textView.setText(recargaTaxaLixo);
            view.setVisibility(View.VISIBLE);
        } else
            view.setVisibility(View.GONE);

        // response energia
        view = layoutContainer.findViewById(R.id.layoutResponseEnergy);
        textView = layoutContainer.findViewById(R.id.textViewResponseEnergyValue);
        if (StringUtils.isNotBlank(recargaEnergia)) {
            textView.setText(recargaEnergia);
            view.setVisibility(View.VISIBLE);
        } else
            view.setVisibility(View.GONE);

        // response payment reference
        view = layoutContainer.findViewById(R.id.layoutResponsePaymentReference);
        textView = layoutContainer.findViewById(R.id.textViewResponsePaymentReferenceValue);
        if (StringUtils.isNotBlank(recargaReferenciaPagamento)) {
            textView.setText(recargaReferenciaPagamento);
            view.setVisibility(View.VISIBLE);
        } else
            view.setVisibility(View.GONE);

        // response payment receipt
        view = layoutContainer.findViewById(R.id.layoutResponsePaymentReceipt);
        textView = layoutContainer.findViewById(R.id.textViewResponsePaymentReceiptValue);
        if (StringUtils.isNotBlank(recargaNumeroRecibo)) {
            textView.setText(recargaNumeroRecibo);
            view.setVisibility(View.VISIBLE);
        } else
            view.setVisibility(View.GONE);
    }

    /**
     * Public entry point used by both dialog confirm buttons; requestOperType is set before the
     * request is queued so the listener later knows which action the response belongs to.
     */
    public void executePendingOperationTreatment(String date, String log, String type, String trxCode) {
        AuthenticationMethod authMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
        // The credential only carries the default authentication method's type as a string;
        // without a default method the request is built with a null credential.
        FilledCredential filledCredential = authMethod != null ? new FilledCredential(String.valueOf(authMethod.getType())) : null;
        // The second constructor argument is always an empty string here.
        RequestPendingOperationTreatment requestPendingOperationTreatment = new RequestPendingOperationTreatment(filledCredential, "", date, log, type, trxCode);
        requestOperType = type;
        // Recomputes the flag from the "AOPP" entry, overwriting the value formatFields took from
        // the operation's own transaction type.
        transReq2LevelPwd = transReq2LevelPwd();

        // APPROVE goes to the simulation endpoint and CANCEL to the direct treatment endpoint; any
        // other type leaves the path empty.
        String url = "";
        if (requestOperType.equals(APPROVE))
            url = "json/priv/auth/treatment/simul";
        else if (requestOperType.equals(CANCEL))
            url = "json/priv/auth/treatment";

        BasePostSpiceRequest spiceRequest =
                new BasePostSpiceRequest<>(ResponsePendingOperationTreatment.class, requestPendingOperationTreatment, getSupportFragmentManager(), url);
        // Clearing the retry policy means a failed call is not repeated by RoboSpice and goes
        // straight to the listener's onRequestFailure.
        spiceRequest.setRetryPolicy(null);
        // A new listener is created for each request; it only forwards to this activity's methods.
        spiceManager.execute(spiceRequest, new PendingOperationTreatmentSpiceRequestListener());
    }

    /**
     * Success means a non-null response whose type is null; anything else goes to ErrorHandler.
     * The parameter shadows the detail field, which is why the detail is passed as this.response.
     */
    public void onRequestPendingOperationTreatmentComplete(ResponsePendingOperationTreatment response) {
        if (response != null && response.getType() == null) {
            // A reqCred2 credential of type "3" forces the flag on, whatever the transaction list
            // said.
            if (response != null && response.getReqCred2() != null && response.getReqCred2().getType() != null
                    && response.getReqCred2().getType().equals("3"))
                transReq2LevelPwd = true;
            // After an approval simulation the confirmation screen gets the detail, the simulation
            // response, the log id and the transaction list; it is started through the launcher so
            // its OK result closes this screen too.
            if (requestOperType.equals(APPROVE)) {
                Intent intent = new Intent(this, OperationHistoricConfirmationDetailsFragment.class);
                intent.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_DETAILS_TAG, this.response);
                intent.putExtra(ActivitiesWorkFlow.OPERATIONS_TREATMENT_TAG, response);
                intent.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_LOG_ID_TAG, logId);
                intent.putExtra(ActivitiesWorkFlow.OPERATIONS_HISTORIC_FILTERED_TRANSACTIONS_TAG, filteredTrxList);
                if (requestOperType.equals("P"))
                    intent.putExtra(ActivitiesWorkFlow.PENDING_OPERATIONS_TAG, true);
                activityResultLauncher.launch(intent);
            } else {
                final CustomDialogFragment errorDialog;
                if (requestOperType.equalsIgnoreCase(APPROVE) && transReq2LevelPwd) {
                    errorDialog = new CustomDialogFragment(getResources()
                            .getString(R.string.pending_operations_approve_dialog_title),
                            getResources().getString(R.string.pending_operations_approve_dialog_message));
                } else if (requestOperType.equals(CANCEL)) {
                    // For a cancellation a dialog is shown; its confirm button returns RESULT_OK
                    // with an empty "result" extra and finishes this screen.
                    errorDialog = new CustomDialogFragment(getResources()
                            .getString(R.string.pending_operations_cancel_dialog_title),
                            getResources().getString(R.string.pending_operations_cancel_dialog_message));
                } else
                    return;
                errorDialog.setButtonConfirmOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("result", "");
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                });
                // The dialog is attached to this activity's fragment manager under the class tag
                // plus "Dialog".
                errorDialog.show(getSupportFragmentManager(), tag + "Dialog");
            }
        } else
            ErrorHandler.handlePrivateError(response, this);
    }

    /**
     * Parameters are the log id and display date built in formatFields; the request class receives
     * the application context together with the proof path.
     */
    private void getOperationProof(String[] parameters) {
        GetPdfSpiceRequest spiceRequest = new GetPdfSpiceRequest<>(ResponseOperationProof.class,
                getSupportFragmentManager(), parameters, "priv/operproof?",
                getApplicationContext());
        // As with the other requests, no retry policy is set, so failures reach the listener
        // directly.
        spiceRequest.setRetryPolicy(null);
        spiceManager.execute(spiceRequest, new OperationProofSpiceRequestListener());
    }

    /**
     * A result with a null type counts as success and its file is handed to PdfReader with this
     * activity; otherwise the result goes to ErrorHandler.
     */
    private void onRequestOperationProofComplete(ResponseOperationProof result) {
        if (result != null && (result.getType() == null)) {
            PdfReader.openPdf(result.getFile(), this);
        } else
            ErrorHandler.handlePrivateError(result, this);
    }

    /**
     * Sends an empty RequestTransactionTypesList to the public list endpoint; the reply is handled
     * in onRequestTransactionsTypesListComplete.
     */
    private void getTransactionTypesList() {
        RequestTransactionTypesList parameters = new RequestTransactionTypesList();

        // use the spice request to fetch the transaction types list
        BasePostSpiceRequest spiceRequest =
                new BasePostSpiceRequest<>(ResponseTransactionsTypesList.class, parameters,
                        getSupportFragmentManager(), "json/pub/gen/trx/lst");
        spiceRequest.setRetryPolicy(null);
        spiceManager.execute(spiceRequest, new TransactionsTypesListSpiceRequestListener());
    }

    /**
     * On success it stores a Server built from the reply in the PersistentData singleton, uses the
     * whole received list as filteredTrxList through an unchecked cast, and only then calls
     * formatFields, which needs that list.
     */
    public void onRequestTransactionsTypesListComplete(ResponseTransactionsTypesList result) {
        if (result != null && result.getType() == null) {
            Server server = new Server(result);
            PersistentData.getSingleton().setServer(server);
            filteredTrxList = (ArrayList<TransactionType>) result.getTrxList();
            formatFields();
        } else
            ErrorHandler.handlePrivateError(result, this);
    }

    /**
     * Only requestOperType is saved, because every other field is rebuilt from the intent on the
     * next onResume.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("requestOperType", requestOperType);
    }

    /**
     * shouldStop is called only when the manager was started and before super.onDestroy, so the
     * service binding is released while the activity still exists.
     */
    @Override
    public void onDestroy() {
        // reset the spiceservice
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * From Android 11 on it checks all-files access through Environment.isExternalStorageManager;
     * on older versions both read and write external storage must be granted for it to return
     * true.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return (result == PackageManager.PERMISSION_GRANTED
                    && result1 == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * Listener for proof requests; it is also reattached in onCreate to a proof request still
     * pending from a previous instance.
     */
    private final class OperationProofSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseOperationProof> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A FileNotFoundException cause shows the storage permission alert only when that
            // permission is missing. If the permission is granted, the general error is shown.
            if (spiceException.getCause() instanceof FileNotFoundException) {
                if (!checkPermission()) {
                    ErrorHandler.handlePrivateError(getResources().getString(R.string.manage_permission_alert_2), OperationHistoricDetailsFragment.this, spiceException);
                } else
                    ErrorHandler.handlePrivateError(null, OperationHistoricDetailsFragment.this, spiceException);
            } else
                ErrorHandler.handlePrivateError(null, OperationHistoricDetailsFragment.this, spiceException);
        }

        /**
         * Every progress update is handed to LoadingFragmentHandler together with this activity.
         */
        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, OperationHistoricDetailsFragment.this);
        }

        /**
         * Success goes to onRequestOperationProofComplete, which checks the result's type itself.
         */
        @Override
        public void onRequestSuccess(ResponseOperationProof result) {
            onRequestOperationProofComplete(result);
        }
    }

    /**
     * Listener for approve and cancel requests; failures always go to the general error handler,
     * with no special case for the cause.
     */
    private final class PendingOperationTreatmentSpiceRequestListener implements RequestProgressListener, RequestListener<ResponsePendingOperationTreatment> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, OperationHistoricDetailsFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            // Same progress handling as the proof listener.
            LoadingFragmentHandler.handleProgress(progress, OperationHistoricDetailsFragment.this);
        }

        @Override
        public void onRequestSuccess(ResponsePendingOperationTreatment result) {
            // The result goes to onRequestPendingOperationTreatmentComplete, which uses
            // requestOperType to decide what follows.
            onRequestPendingOperationTreatmentComplete(result);
        }
    }

    /**
     * Listener for the transaction types request; it is not reattached in onCreate because
     * onResume requests the list again while it is missing.
     */
    private final class TransactionsTypesListSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseTransactionsTypesList> {

        @Override
        public void onRequestSuccess(ResponseTransactionsTypesList result) {
            // Success leads to formatFields once the list is stored.
            onRequestTransactionsTypesListComplete(result);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // On failure the list stays null and the detail fields are not filled.
            ErrorHandler.handlePrivateError(null, OperationHistoricDetailsFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, OperationHistoricDetailsFragment.this);
        }
    }
}
