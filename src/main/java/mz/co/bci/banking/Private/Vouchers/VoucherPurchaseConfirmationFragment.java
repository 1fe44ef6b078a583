/*
 * Shows the confirmation step of a voucher purchase and drives it through up to two credential
 * checks to the execution request. onResume reads the purchase request and its simulation result
 * from the intent extras, fills the summary views and picks which confirm control to wire. If the
 * simulation's second credential has type "3" or "4" and no operation authorisation has succeeded
 * yet, a token is first checked through the oper/auth endpoint. Otherwise a PIN entry (first
 * credential type "1") or a single confirm button sends the exec request. The flags isOperAuth and
 * operAuthDone are shared by the click handler and OperAuthRequestListener and decide which
 * request a confirm click sends. Requests run on a RoboSpice SpiceManager started in onCreate and
 * stopped in onDestroy; results open VoucherPurchaseDoneFragment or close this screen.
 */
package mz.co.bci.banking.Private.Vouchers;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.math.BigDecimal;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.controller.ErrorStatus;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.Objects.Voucher;
import mz.co.bci.jsonparser.RequestObjects.RequestOperAuth;
import mz.co.bci.jsonparser.RequestObjects.RequestVoucherPurchase;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperAuth;
import mz.co.bci.jsonparser.Responseobjs.ResponseVoucherPurchaseExecution;
import mz.co.bci.jsonparser.Responseobjs.ResponseVoucherPurchaseSimulation;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.PinMenu;

import org.apache.commons.lang3.StringUtils;

/**
 * Runs as an Activity: it extends SessionActivity, sets its own content view, and is reached
 * through Intent extras named in ActivitiesWorkFlow. Every extra it reads is forwarded to the done
 * screen on success.
 */
public class VoucherPurchaseConfirmationFragment extends SessionActivity {
    // /////////////////////////////////////////////
    // Attributes
    // /////////////////////////////////////////////
    /**
     * Tag to be used by the Logger
     */
    protected final String TAG = VoucherPurchaseConfirmationFragment.class.getSimpleName();
    /**
     * The VoucherPurchase simulation response
     */
    private ResponseVoucherPurchaseSimulation responsePurchase;
    /**
     * The VoucherPurchase request
     */
    private RequestVoucherPurchase requestPurchase;
    /**
     * Manager responsible for executing and handling all the requests sent to server, it is started on the onCreate method and closed
     * when onDestroy
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    /**
     * The name of the selected Entity
     */
    private String entityName;
    /**
     * The number of the selected Entity
     */
    private String entityNumber;
    /**
     * The description of the selected Voucher
     */
    private String voucherDescription;
    /**
     * The Object of the selected VoucherOption
     */
    private Voucher voucher;


    /**
     * Token refresh buttons are looked up only in formatReqCred2, so they stay null unless an
     * operation authorisation step is shown. initOTPComponent decides which of them is visible.
     */
    private Button newSmsTokenBtn, newEmailTokenBtn;
    /**
     * Set by formatReqCred2, then replaced in onResume when a smsMenuLayout exists. If it is still
     * null when a token is required, a confirm click shows the empty token error instead of
     * sending anything.
     */
    private EditText smsTokenEt;
    private LinearLayout smsConfirmationLayout;
    /**
     * Read from the intent only to be passed on to the done screen.
     */
    private String selectedCountryCode;
    /**
     * Defaults to false when the extra is absent. It decides whether the voucher's own description
     * or the value row is shown in formatConfirmationFields.
     */
    private boolean isPinLess;

    /**
     * While true, a confirm click validates the token through getOperAuth instead of executing the
     * purchase.
     */
    private boolean isOperAuth = false;
    /**
     * Set once the token is accepted and never cleared in this instance, so a later onResume skips
     * the token step and shows the PIN or single button branch.
     */
    private boolean operAuthDone = false;

    /**
     * Created only when the first credential has type "1". getVoucherPurchaseExecution reads the
     * PIN from it, and every error path clears it so the user must type the PIN again.
     */
    private PinMenu pinMenu;

    // /////////////////////////////////////////////
    // Activity LifeCycle Methods
    // /////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "VoucherPurchaseConfirmationFragment onCreate");
        // Tablets are locked to landscape before the layout is set.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        spiceManager.start(this);
        // The manager must be started before this call. It re-attaches a listener to an execution
        // request of this response type that is still pending, so a purchase result is not lost
        // when the activity is recreated mid-request.
        spiceManager.addListenerIfPending(ResponseVoucherPurchaseExecution.class, null, new VoucherPurchaseExecutionRequestListener());

        setContentView(R.layout.voucher_purchase_confirmation_fragment_layout);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "VoucherPurchaseConfirmationFragment onResume");
        super.onResume();
        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.voucher_operations_title), null);
        showActionBarItens(R.drawable.bci_logo_selector, null, true);

        // Extras are read again on every resume, which is why the views and confirm buttons are
        // rebuilt here rather than in onCreate.
        requestPurchase = (RequestVoucherPurchase) getIntent().getSerializableExtra(ActivitiesWorkFlow.VOUCHER_PURCHASE_REQUEST_TAG);
        entityName = getIntent().getStringExtra(ActivitiesWorkFlow.ENTITY_NAME_TAG);
        voucherDescription = getIntent().getStringExtra(ActivitiesWorkFlow.VOUCHER_DESCRIPTION_TAG);
        isPinLess = getIntent().getBooleanExtra(ActivitiesWorkFlow.VOUCHER_PIN_LESS_TAG, false);
        voucher = (Voucher) getIntent().getSerializableExtra(ActivitiesWorkFlow.VOUCHER_PURCHASE_TAG);

        smsConfirmationLayout = (LinearLayout) findViewById(R.id.sms_confirmation_layout);
        selectedCountryCode = getIntent().getStringExtra(ActivitiesWorkFlow.SERVICE_INFO_TRANSFER_PREFIX_TAG);

        // This first call runs before responsePurchase is read on the first resume, so
        // formatPrepaidGasDetails sees no simulation. The repeated call after loading it is what
        // fills the prepaid gas rows.
        formatConfirmationFields(requestPurchase);

        entityNumber = getIntent().getStringExtra(ActivitiesWorkFlow.ENTITY_NUMBER_TAG);
        responsePurchase = (ResponseVoucherPurchaseSimulation) getIntent().getSerializableExtra(ActivitiesWorkFlow.VOUCHER_PURCHASE_CONFIRMATION_TAG);
        formatConfirmationFields(requestPurchase);

        formatTopMenu();

        // There is OperAuth
        if (!operAuthDone && (responsePurchase != null) && (responsePurchase.getReqCred2() != null) && (responsePurchase.getReqCred2().getType() != null)
                && ((responsePurchase.getReqCred2().getType().equals("3")) || (responsePurchase.getReqCred2().getType().equals("4")))) {
            // This branch is reached when no authorisation has succeeded yet and reqCred2 has type
            // "3" or "4". The token layout's confirm button is wired here, and the click handler
            // then routes to getOperAuth.
            isOperAuth = true;
            formatReqCred2();
            if (smsConfirmationLayout != null) {
                Button smsConfirmButton = (Button) smsConfirmationLayout.findViewById(R.id.confirmButton);
                initButtonConfirmEvent(smsConfirmButton);
            }
            // Type "4" keeps the token entry but hides the container holding the new-token
            // buttons.
            if (responsePurchase.getReqCred2().getType().equals("4")) {
                LinearLayout container = (LinearLayout) findViewById(R.id.new_sms_container);
                container.setVisibility(View.GONE);
            }

        } else {
            // First request Credential
            if ((responsePurchase != null) && (responsePurchase.getReqCred() != null) && (responsePurchase.getReqCred().getType() != null)
                    && (responsePurchase.getReqCred().getType().equals("1"))) {
                // The PIN menu is built from the first credential's val, and its confirm button
                // sends the execution.
                LinearLayout pinConfirmationLayout = (LinearLayout) findViewById(R.id.pin_confirmation_layout);
                pinConfirmationLayout.setVisibility(View.VISIBLE);
                pinMenu = new PinMenu(this);
                pinMenu.formatMenu(responsePurchase.getReqCred().getVal());

                // Initialize the confirm button to execute the purchase
                Button confirmButton = (Button) pinConfirmationLayout.findViewById(R.id.buttonConfirm);
                initButtonConfirmEvent(confirmButton);
            } else {
                // This is used when there is no type "1" credential: a single button executes the
                // purchase with no credential filled in.
                Button singleConfirmButton = (Button) findViewById(R.id.singleButtonConfirm);
                singleConfirmButton.setVisibility(View.VISIBLE);
                initButtonConfirmEvent(singleConfirmButton);
            }
        }

        // When this layout exists, its token field replaces any one found by formatReqCred2.
        LinearLayout smsMenuLayout = (LinearLayout) findViewById(R.id.smsMenuLayout);
        if (smsMenuLayout != null) {
            smsTokenEt = (EditText) smsMenuLayout.findViewById(R.id.sms_token_et);
        }

        // readSMS receives the token field chosen above, which is null when neither layout holds
        // one.
        readSMS(smsTokenEt);
    }

    /**
     * Sets the confirm button to execute the purchase or, when OperAuth is pending, to validate the sms token
     *
     * @param confirmButton
     */
    private void initButtonConfirmEvent(final Button confirmButton) {
        // The listener reads isOperAuth at click time, not when it is attached. A button wired
        // before authorisation therefore executes the purchase once OperAuthRequestListener clears
        // the flag.
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!isOperAuth) {
                    getVoucherPurchaseExecution(responsePurchase);
                } else {
                    // An empty or absent token only shows an error dialog; no request is sent.
                    if ((smsTokenEt == null) || (smsTokenEt.getText().toString().isEmpty())) {
                        CustomDialogFragment dialogfragement = new CustomDialogFragment(getResources().getString(R.string.error), getResources()
                                .getString(R.string.rsa_error_empty_token));
                        dialogfragement.show(getSupportFragmentManager(), "error");
                    } else {
                        getOperAuth();
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up item closes this screen. Any other item falls through to SessionActivity's
        // handling.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Of the three step indicators, only the second gets the rounded background, marking this as
     * the middle step.
     */
    private void formatTopMenu() {
        TextView firstIndicator = (TextView) findViewById(R.id.firstIndicator);
        firstIndicator.setBackgroundDrawable(null);

        TextView secondIndicator = (TextView) findViewById(R.id.secondIndicator);
        secondIndicator.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rounded_corners));

        TextView thirdIndicator = (TextView) findViewById(R.id.thirdIndicator);
        thirdIndicator.setBackgroundDrawable(null);
    }

    /**
     * Method to format the debit account, entity, voucher description, purchase value and additional fields of the purchase
     *
     * @param requestPurchase
     */
    private void formatConfirmationFields(RequestVoucherPurchase requestPurchase) {
        // Purchase Account
        TextView purchaseAccountValueTextView = (TextView) findViewById(R.id.textViewDebitAccountValue);
        // requestPurchase is dereferenced with no null check, so the request extra must be
        // present. The account number is shown in groups of three digits.
        purchaseAccountValueTextView.setText(FormatterClass.formatNumberToGroupBy3(requestPurchase.getDebAccount()));

        // Entity
        TextView entityValueTextView = (TextView) findViewById(R.id.textViewEntityValue);
        entityValueTextView.setText(entityName);

        // Voucher Description
        TextView overrideVoucherDescription = (TextView) findViewById(R.id.textViewVoucherDescriptionValue);
        TextView voucherDescriptionLabel = (TextView) findViewById(R.id.textViewVoucherDescriptionLabel);
        final TextView purchaseValueLabel = (TextView) findViewById(R.id.textViewPurchaseValueLabel);
        final LinearLayout purchaseValueContainer = (LinearLayout) findViewById(R.id.textViewPurchaseValueContainer);

        // Both description views start hidden, and only the pin-less case with a non-empty voucher
        // description shows them again.
        overrideVoucherDescription.setVisibility(View.GONE);
        voucherDescriptionLabel.setVisibility(View.GONE);

        if (isPinLess) {
            if (voucher != null) {
                if ((voucher.getDescription() != null) && !voucher.getDescription().isEmpty()) {
                    overrideVoucherDescription.setVisibility(View.VISIBLE);
                    voucherDescriptionLabel.setVisibility(View.VISIBLE);
                    overrideVoucherDescription.setText(voucher.getDescription());
                }
            }
        } else {
            // Outside the pin-less case, the value label is hidden first. With a description extra
            // such as "Recarga 100", the value container is hidden too; with an empty or missing
            // one, the value stays and the description stays hidden.
            purchaseValueLabel.setVisibility(View.GONE);
            if ((voucherDescription != null) && !voucherDescription.isEmpty()) {
                purchaseValueContainer.setVisibility(View.GONE);
            } else {
                overrideVoucherDescription.setVisibility(View.GONE);
            }

        }

        // Purchase Value
        TextView purchaseTextView = (TextView) findViewById(R.id.textViewPurchaseValueValue);
        // The request's value is wrapped in a BigDecimal before it is formatted for display; the
        // currency is shown next to it unchanged.
        purchaseTextView.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(requestPurchase.getValue())));

        // Currency
        TextView purchaseValueCurrencyTextView = (TextView) findViewById(R.id.textViewPurchaseValueCurrency);
        purchaseValueCurrencyTextView.setText(requestPurchase.getCurrency());

        TextView phoneNumberLabel = (TextView) findViewById(R.id.textViewPhoneNumberLabel);
        TextView phoneNumber = (TextView) findViewById(R.id.textViewPhoneNumberValue);
        TextView additionalFieldLabel = (TextView) findViewById(R.id.textViewAdditionalFieldLabel);
        TextView additionalField = (TextView) findViewById(R.id.textViewAdditionalFieldValue);

        // StringUtils.isNotBlank treats null, empty and whitespace-only as absent, which hides
        // both additional field views.
        if (StringUtils.isNotBlank(requestPurchase.getAdditionalField())) {
            // Get the key to obtain the correct label in the Strings file
            String additionalFieldLabelStringKey = requestPurchase.getAdditionalField().trim().toLowerCase() + "_label";
            // Obtain the id of the string
            int additionalFieldResID = getResources().getIdentifier(additionalFieldLabelStringKey, "string", getPackageName());
            // Decide which label has to show
            String label = additionalFieldResID == 0 ? requestPurchase.getAdditionalField().trim() : getResources().getString(additionalFieldResID);
            additionalFieldLabel.setText(label);
            additionalField.setText(requestPurchase.getAdditionalValue());

            additionalFieldLabel.setVisibility(View.VISIBLE);
            additionalField.setVisibility(View.VISIBLE);
        } else {
            // The value text is cleared as well as hidden, so no text left over from an earlier
            // resume remains.
            additionalField.setText("");

            additionalFieldLabel.setVisibility(View.GONE);
            additionalField.setVisibility(View.GONE);
        }

        // The phone number row is always made visible, even when the request carries no number.
        phoneNumber.setText(requestPurchase.getPhoneNumber());
        phoneNumberLabel.setVisibility(View.VISIBLE);
        phoneNumber.setVisibility(View.VISIBLE);

        // The value label comes back only if the container survived the rules above. That happens
        // in the pin-less case, or when no description extra was given.
        if (purchaseValueContainer.getVisibility() == View.VISIBLE) {
            purchaseValueLabel.setVisibility(View.VISIBLE);
        }

        // This runs last so that, for prepaid gas, it can override the value row visibility set
        // above.
        formatPrepaidGasDetails(requestPurchase);

    }

    /**
     * A non-null dealerId marks a prepaid gas purchase. The details block then stays visible only
     * when the simulation has both energy and customer name, and the value row is forced visible
     * whatever formatConfirmationFields decided.
     */
    private void formatPrepaidGasDetails(RequestVoucherPurchase requestPurchase) {
        LinearLayout prepaidGasDetails = (LinearLayout) findViewById(R.id.prepaidGasDetails);
        TextView purchaseValueLabel = (TextView) findViewById(R.id.textViewPurchaseValueLabel);
        LinearLayout purchaseValueContainer = (LinearLayout) findViewById(R.id.textViewPurchaseValueContainer);
        if ((requestPurchase != null) && (requestPurchase.getDealerId() != null)) {
            // The user is buying Prepaid Gas
            prepaidGasDetails.setVisibility(View.VISIBLE);
            TextView gasVolumeField = (TextView) findViewById(R.id.gasVolumeFieldValue);
            TextView customerNameField = (TextView) findViewById(R.id.customerNameFieldValue);
            TextView debitAmountField = (TextView) findViewById(R.id.debitAmountFieldValue);
            TextView debitAmountFieldCurrency = (TextView) findViewById(R.id.debitAmountFieldValueCurrency);

            if (responsePurchase != null) {
                if (responsePurchase.getEnergy() != null) {
                    // Energy and its unit are joined with a space; for example, energy "12.5" and
                    // unit "m3" show "12.5 m3".
                    gasVolumeField.setText(responsePurchase.getEnergy().concat(" " + responsePurchase.getEnergyUnit()));
                }
                if (responsePurchase.getDebtAmount() != null) {
                    debitAmountField.setText(FormatterClass.formatNumberToDisplay(responsePurchase.getDebtAmount()));
                }
                if (responsePurchase.getCustomerName() != null) {
                    customerNameField.setText(responsePurchase.getCustomerName());
                }

                // The debit amount currency label is a fixed string resource, not taken from the
                // simulation.
                debitAmountFieldCurrency.setText(getString(R.string.gas_debit_amount_mzn));

                // Hide whole view if either Energy or Customer Name is null
                if ((responsePurchase.getEnergy() == null) || (responsePurchase.getCustomerName() == null)) {
                    prepaidGasDetails.setVisibility(View.GONE);
                }

            } else {
                prepaidGasDetails.setVisibility(View.GONE);
            }

            // This forces the value row back on for gas purchases even when a description extra
            // hid it earlier.
            purchaseValueLabel.setVisibility(View.VISIBLE);
            purchaseValueContainer.setVisibility(View.VISIBLE);

        } else {
            prepaidGasDetails.setVisibility(View.GONE);
        }
    }

    // /////////////////////////////////////////////
    // Private Bean Methods
    // /////////////////////////////////////////////
    /**
     * a method that will request the voucher purchase execution to the server
     *
     * @param responseConfirmation
     */
    private void getVoucherPurchaseExecution(ResponseVoucherPurchaseSimulation responseConfirmation) {
        // With no simulation, nothing is sent and the click has no visible effect.
        if (responseConfirmation != null) {
            FilledCredential filledCredential = null;
            String type, key, val;
            if ((responseConfirmation.getReqCred() != null) && (responseConfirmation.getReqCred().getType() != null)
                    && (responseConfirmation.getReqCred().getKey() != null)) {
                type = responseConfirmation.getReqCred().getType();
                key = responseConfirmation.getReqCred().getKey();
                // The PIN is null when no PIN menu exists, yet a credential is still built
                // whenever reqCred has a type and key.
                val = pinMenu != null ? pinMenu.getPin() : null;
                filledCredential = new FilledCredential(type, key, val);
            }

            // A null credential is stored when reqCred lacks a type or key. This replaces anything
            // earlier stored on the request, such as the one set by getNewOTP.
            requestPurchase.setFilledCred(filledCredential);
            requestPurchase.setOprId(responseConfirmation.getOprId());

            // The request is posted to the purchase exec path, with the request object carrying
            // the operation id from the simulation.
            BasePostSpiceRequest<ResponseVoucherPurchaseExecution> request = new BasePostSpiceRequest<ResponseVoucherPurchaseExecution>(
                    ResponseVoucherPurchaseExecution.class, requestPurchase, getSupportFragmentManager(),
                    "json/priv/voucher/purchase/exec");
            // Do not retry this request
            request.setRetryPolicy(null);
            // Each execution gets a fresh listener. Its progress updates drive the loading
            // fragment, and its results go to onRequestVoucherPurchaseExecutionComplete or the
            // error path.
            spiceManager.execute(request, new VoucherPurchaseExecutionRequestListener());
        }
    }

    /**
     * Method to be called when VoucherPurchaseExecution request retrieves from the server, it will start the done screen on
     * success or handle the error otherwise
     *
     * @param responseVoucherPurchaseExecution
     */
    public void onRequestVoucherPurchaseExecutionComplete(ResponseVoucherPurchaseExecution responseVoucherPurchaseExecution) {
        // Success means a non-null response whose type is null. A response with a type set is
        // treated as a server error and passed to ErrorHandler.
        if ((responseVoucherPurchaseExecution != null) && (responseVoucherPurchaseExecution.getType() == null)) {
            // It went well so start the next Activity
            Intent startNewVoucherPurchaseDone = new Intent(this, VoucherPurchaseDoneFragment.class);
            // The execution response goes under the same confirmation key that this screen read
            // its simulation from, next to every extra received here.
            startNewVoucherPurchaseDone.putExtra(ActivitiesWorkFlow.VOUCHER_PURCHASE_CONFIRMATION_TAG, responseVoucherPurchaseExecution);
            startNewVoucherPurchaseDone.putExtra(ActivitiesWorkFlow.VOUCHER_PURCHASE_REQUEST_TAG, requestPurchase);
            startNewVoucherPurchaseDone.putExtra(ActivitiesWorkFlow.ENTITY_NAME_TAG, entityName);
            startNewVoucherPurchaseDone.putExtra(ActivitiesWorkFlow.VOUCHER_DESCRIPTION_TAG, voucherDescription);
            startNewVoucherPurchaseDone.putExtra(ActivitiesWorkFlow.VOUCHER_PIN_LESS_TAG, isPinLess);
            startNewVoucherPurchaseDone.putExtra(ActivitiesWorkFlow.VOUCHER_PURCHASE_TAG, voucher);
            startNewVoucherPurchaseDone.putExtra(ActivitiesWorkFlow.ENTITY_NUMBER_TAG, entityNumber);
            startNewVoucherPurchaseDone.putExtra(ActivitiesWorkFlow.SERVICE_INFO_TRANSFER_PREFIX_TAG, selectedCountryCode);
            startActivity(startNewVoucherPurchaseDone);
        } else {

            // The PIN is cleared before the error is handled, so any retry needs the PIN typed
            // again.
            if (pinMenu != null) {
                pinMenu.clearPin();
            }

            ErrorStatus errorStatus = ErrorHandler.handlePrivateError(responseVoucherPurchaseExecution, this);
            onRequestVoucherPurchaseExecutionError(errorStatus);
        }

    }

    /**
     * Method to be called when a request of this screen has a failure error
     */
    public void onRequestVoucherPurchaseExecutionError(ErrorStatus errorStatus) {
        // An unknown result still opens the done screen, but without an execution response and
        // with only three extras. A business error closes this screen, and any other code leaves
        // the user here.
        if (errorStatus.getErrorCode() == ErrorHandler.UNKNOWN_RESULT) {
            Intent voucherPurchaseDone = new Intent(this, VoucherPurchaseDoneFragment.class);
            voucherPurchaseDone.putExtra(ActivitiesWorkFlow.VOUCHER_PURCHASE_REQUEST_TAG, requestPurchase);
            voucherPurchaseDone.putExtra(ActivitiesWorkFlow.ENTITY_NAME_TAG, entityName);
            voucherPurchaseDone.putExtra(ActivitiesWorkFlow.VOUCHER_DESCRIPTION_TAG, voucherDescription);
            startActivity(voucherPurchaseDone);
        } else if (errorStatus.getErrorCode() == ErrorHandler.BUSINESS_ERROR) {
            finish();
        }
    }

    // /////////////////////////////////////////////
    // Private Classes
    // /////////////////////////////////////////////
    /**
     * Implements the listener that listens to the server response if something goes wrong or it goes well
     */
    private final class VoucherPurchaseExecutionRequestListener implements RequestProgressListener, RequestListener<ResponseVoucherPurchaseExecution> {

        /**
         * Also receives results re-attached by addListenerIfPending in onCreate.
         */
        @Override
        public void onRequestSuccess(ResponseVoucherPurchaseExecution responseVoucherPurchaseExecution) {
            onRequestVoucherPurchaseExecutionComplete(responseVoucherPurchaseExecution);

        }

        @Override
        public void onRequestFailure(SpiceException exception) {
            // Transport failures clear the PIN just like server errors, then pass the exception to
            // ErrorHandler with no response.
            if (pinMenu != null) {
                pinMenu.clearPin();
            }

            ErrorStatus errorStatus = ErrorHandler.handlePrivateError(null, VoucherPurchaseConfirmationFragment.this, exception);
            onRequestVoucherPurchaseExecutionError(errorStatus);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            // Progress updates show or hide the loading fragment for this activity.
            LoadingFragmentHandler.handleProgress(progress, VoucherPurchaseConfirmationFragment.this);
        }
    }

    /**
     * smsConfirmationLayout must already be found, as onResume does before calling this. The token
     * field and both refresh buttons come from inside it.
     */
    private void formatReqCred2() {
        smsConfirmationLayout.setVisibility(View.VISIBLE);
        smsTokenEt = (EditText) smsConfirmationLayout.findViewById(R.id.sms_token_et);

        newSmsTokenBtn = (Button) smsConfirmationLayout.findViewById(R.id.new_sms_token_btn);
        newEmailTokenBtn = (Button) smsConfirmationLayout.findViewById(R.id.new_email_token_btn);

        initOTPComponent();
    }

    /**
     * Both buttons get a listener first; visibility is settled afterwards. With SMS as default and
     * EMAIL among the methods, SMS is shown by default and EMAIL by the list, so both appear. With
     * no default, only the SMS button is made visible and the email button keeps its layout
     * visibility.
     */
    private void initOTPComponent() {
        List<AuthenticationMethod> methods = PersistentData.getSingleton().getAuthenticationMethods();
        AuthenticationMethod defaultMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
        final AuthenticationMethod SMS = AuthenticationMethod.getSMSInstance();
        final AuthenticationMethod EMAIL = AuthenticationMethod.getEmailInstance();

        newSmsTokenBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getNewOTP(SMS);

            }
        });

        newEmailTokenBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getNewOTP(EMAIL);

            }
        });

        if (defaultMethod != null) {
            // The default method shows its own button and hides the other; the checks below can
            // then only add buttons back.
            if (SMS.getType() == defaultMethod.getType()) {
                newSmsTokenBtn.setVisibility(View.VISIBLE);
                newEmailTokenBtn.setVisibility(View.GONE);
            }

            if (EMAIL.getType() == defaultMethod.getType()) {
                newEmailTokenBtn.setVisibility(View.VISIBLE);
                newSmsTokenBtn.setVisibility(View.GONE);
            }

            if ((methods != null) && hasMethod(SMS.getType(), methods)) {
                newSmsTokenBtn.setVisibility(View.VISIBLE);
            }

            if ((methods != null) && hasMethod(EMAIL.getType(), methods)) {
                newEmailTokenBtn.setVisibility(View.VISIBLE);
            }

        } else {
            newSmsTokenBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear scan of the stored methods, returning true on the first one whose type matches.
     */
    private boolean hasMethod(int type, List<AuthenticationMethod> methods) {
        for (AuthenticationMethod method : methods) {
            if (method.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the typed token with the simulation's operation id. If reqCred2 has no type or the
     * field is missing, a null credential is sent.
     */
    private void getOperAuth() {
        if (responsePurchase != null) {
            FilledCredential filledCredential = null;
            String type, key, val;
            if ((responsePurchase.getReqCred2() != null) && (responsePurchase.getReqCred2().getType() != null) && (smsTokenEt != null)) {
                type = responsePurchase.getReqCred2().getType();
                key = responsePurchase.getReqCred2().getKey();
                val = smsTokenEt.getText().toString();
                filledCredential = new FilledCredential(type, key, val);
            }

            RequestOperAuth requestOperAuth = new RequestOperAuth(responsePurchase.getOprId(), filledCredential);

            // Posted to the oper/auth path with no retry. A fresh OperAuthRequestListener
            // continues the flow.
            BasePostSpiceRequest<ResponseOperAuth> request = new BasePostSpiceRequest<ResponseOperAuth>(ResponseOperAuth.class, requestOperAuth,
                    getSupportFragmentManager(), "json/priv/rsa/oper/auth");
            // Do not retry this request
            request.setRetryPolicy(null);
            spiceManager.execute(request, new OperAuthRequestListener());
        }
    }

    private final class OperAuthRequestListener implements RequestProgressListener, RequestListener<ResponseOperAuth> {

        @Override
        public void onRequestSuccess(final ResponseOperAuth responseOperAuth) {
            // An accepted token clears isOperAuth and sets operAuthDone. The next step is either a
            // PIN entry, when the first credential has type "1", or an immediate purchase
            // execution.
            if (responseOperAuth != null && responseOperAuth.getType() == null) {
                isOperAuth = false;
                operAuthDone = true;
                if ((responsePurchase != null) && (responsePurchase.getReqCred() != null) && (responsePurchase.getReqCred().getType() != null)
                        && (responsePurchase.getReqCred().getType().equals("1"))) {
                    // The token layout is swapped for the PIN layout, and its confirm button,
                    // wired while isOperAuth is false, now sends the execution.
                    smsConfirmationLayout.setVisibility(View.GONE);
                    LinearLayout pinConfirmationLayout = (LinearLayout) findViewById(R.id.pin_confirmation_layout);
                    pinConfirmationLayout.setVisibility(View.VISIBLE);
                    pinMenu = new PinMenu(VoucherPurchaseConfirmationFragment.this);
                    pinMenu.formatMenu(responsePurchase.getReqCred().getVal());

                    // Initialize the confirm button to execute the purchase
                    Button confirmButton = (Button) pinConfirmationLayout.findViewById(R.id.buttonConfirm);
                    initButtonConfirmEvent(confirmButton);
                    return;
                } else {
                    getVoucherPurchaseExecution(responsePurchase);
                    return;
                }
            }

            // A null or typed response is handled like an execution error. An unknown result can
            // therefore open the done screen without any purchase having been sent.
            ErrorStatus errorStatus = ErrorHandler.handlePrivateError(responseOperAuth, VoucherPurchaseConfirmationFragment.this);
            onRequestVoucherPurchaseExecutionError(errorStatus);
        }

        @Override
        public void onRequestFailure(SpiceException exception) {
            ErrorStatus errorStatus = ErrorHandler.handlePrivateError(null, VoucherPurchaseConfirmationFragment.this, exception);
            onRequestVoucherPurchaseExecutionError(errorStatus);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, VoucherPurchaseConfirmationFragment.this);
        }
    }

    @Override
    public void onDestroy() {
        // shouldStop is called only on a started manager.
        if (spiceManager.isStarted())
            spiceManager.shouldStop();
        super.onDestroy();
    }

    /**
     * Asks the challenge endpoint to send a fresh token through the chosen method. The method's
     * int type is turned into a string and written both into the request's credential and into the
     * simulation's reqCred2, so a later getOperAuth sends the same type.
     */
    private void getNewOTP(AuthenticationMethod type) {
        if (requestPurchase != null) {

            // The operation id is copied from the simulation so the challenge targets the current
            // operation.
            requestPurchase.setOprId(responsePurchase.getOprId());
            FilledCredential filledCredential = requestPurchase.getFilledCred();
            String typeStr = String.valueOf(type.getType());
            if (filledCredential == null) {
                requestPurchase.setFilledCred(new FilledCredential(typeStr));
            } else {
                filledCredential.setType(typeStr);
            }

            if ((responsePurchase != null) && (responsePurchase.getReqCred2() != null)) {
                // This changes the stored simulation, so the type checked by onResume on a later
                // resume is the one chosen here.
                responsePurchase.getReqCred2().setType(typeStr);
            }

            BasePostSpiceRequest<ResponseVoucherPurchaseSimulation> request = new BasePostSpiceRequest<ResponseVoucherPurchaseSimulation>(
                    ResponseVoucherPurchaseSimulation.class, requestPurchase, getSupportFragmentManager(),
                    "json/priv/voucher/purchase/chall");
            // Do not retry this request
            request.setRetryPolicy(null);
            // The challenge response is only acknowledged with a dialog; responsePurchase is kept
            // as it was.
            spiceManager.execute(request, new NewSmsTokenRequestListener());
        }
    }

    private final class NewSmsTokenRequestListener implements RequestProgressListener, RequestListener<ResponseVoucherPurchaseSimulation> {

        @Override
        public void onRequestSuccess(ResponseVoucherPurchaseSimulation responseVoucherPurchase) {
            // A response with a type set is an error and goes through the shared error path, where
            // an unknown result opens the done screen.
            if (responseVoucherPurchase != null && responseVoucherPurchase.getType() != null) {
                ErrorStatus errorStatus = ErrorHandler.handlePrivateError(responseVoucherPurchase, VoucherPurchaseConfirmationFragment.this);
                onRequestVoucherPurchaseExecutionError(errorStatus);
                return;
            }
            CustomDialogFragment dialogfragement = new CustomDialogFragment(getResources().getString(R.string.success), getResources().getString(
                    R.string.rsa_new_sms_sent));
            // While the app is in the background, the success dialog is queued in ErrorHandler's
            // pending dialogs instead of being shown.
            if (!ApplicationClass.isBackground) {
                dialogfragement.show(getSupportFragmentManager(), "success");
            } else {
                ErrorHandler.addToPendingDialogs(dialogfragement);
            }
        }

        @Override
        public void onRequestFailure(SpiceException exception) {
            ErrorStatus errorStatus = ErrorHandler.handlePrivateError(null, VoucherPurchaseConfirmationFragment.this, exception);
            onRequestVoucherPurchaseExecutionError(errorStatus);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, VoucherPurchaseConfirmationFragment.this);

        }
    }
}
