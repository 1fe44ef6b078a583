/*
 * Runs the screen that simulates a transfer from one of the customer's current accounts to a
 * mobile wallet. On create it loads the accounts. A successful account list fills the account
 * spinner and then requests the wallet list, which fills the wallet spinner. Spinner selections
 * write the shared fields debitAccountNumber, debitAccountCurrency, mobileWallet and trx, which
 * the confirm button reads when it builds, validates and posts a simulation request. A successful
 * simulation opens the confirmation screen with the response, the request and the chosen wallet
 * label, and the favorites screen can prefill wallet, amount and number through an activity
 * result.
 */
package mz.co.bci.banking.Private.Transfers;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;
import com.octo.android.robospice.request.listener.RequestStatus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import mz.co.bci.R;
import mz.co.bci.banking.Private.component.FavoriteComponentList;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.CurrentAccountsSpinnerAdapter;
import mz.co.bci.components.Adapters.MobileWalletSimpleSpinnerAdapter;
import mz.co.bci.components.ContactFactorComponent;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.PersistentData;
import mz.co.bci.db.ServiceInfoData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.Objects.MobileWallet;
import mz.co.bci.jsonparser.RequestObjects.RequestCurrentAccountsList;
import mz.co.bci.jsonparser.RequestObjects.RequestMobilePhoneTransfer;
import mz.co.bci.jsonparser.Responseobjs.FavoriteMeterData;
import mz.co.bci.jsonparser.Responseobjs.ResponseCurrentAccountsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseMobilePhoneTransferSimulation;
import mz.co.bci.jsonparser.Responseobjs.ResponseMobileWalletEntityList;
import mz.co.bci.jsonparser.Responseobjs.ResponsePriceList;
import mz.co.bci.jsonparser.communication.TransactionCode;
import mz.co.bci.spiceRequests.BaseGetSpiceRequest;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.DownloadPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.spiceRequests.PriceListRequestListener;
import mz.co.bci.utils.EditTextFormatterListener;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.main.DialogPopup;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class TransfersMobilePhoneFragment extends SessionActivity {

    protected static final String TAG = "TfsMobPhFrag"; //limit is 23

    /**
     * Carries every network request of this screen, including the price-list download. It is
     * started in onCreate before any listener is attached and stopped in onDestroy.
     */
    private final SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    /**
     * Two-digit prefixes accepted by validateFields after "+258" is stripped from the number. A
     * number whose first two digits are not among these six fails validation whatever wallet is
     * chosen.
     */
    private List<String> operadorasMZ = Arrays.asList("82", "83", "84", "85", "86", "87");

    // ********************* PERMISSION REQUEST CODES
    public static final int PERMISSIONS_REQUEST_READ_CONTACTS = 1;

    /**
     * Text of the wallet spinner's selected row, captured during validateFields and forwarded to
     * the confirmation screen. It holds the row label, not an entity id.
     */
    private String selectedMobileWallet;
    private Spinner spinnerAccountChooser, mobileTransferTypeSpinner;
    private ContactFactorComponent contactFactorComponent;
    private CheckBox checkBox;
    private EditText editTextTransferValue;
    private TextView editTextMobileNumberCode;
    private EditTextFormatterListener etTransferAmountListener;
    /**
     * Last simulation request that was sent, kept so the success handler can pass the same object
     * on to the confirmation screen.
     */
    private RequestMobilePhoneTransfer request;
    private LinearLayout selectContactsButton;
    private LinearLayout selectFavoritesButton;

    private TextView editTextMobileNumber;
    /**
     * Set by the account spinner's selection listener, so it stays null until an account row has
     * been reported as selected.
     */
    private String debitAccountNumber;
    private String debitAccountCurrency;
    /**
     * Overwritten only when the phone field is non-empty, so an empty field keeps the number from
     * an earlier press. The length check in validateFields still rejects an empty field.
     */
    private String mobileNumber;
    private String amount;
    /**
     * Wallet object for the chosen spinner row. A later selection of position 0 clears trx but
     * leaves this field as it was.
     */
    private MobileWallet mobileWallet;
    /**
     * Transaction code of the chosen wallet. It stays null while no wallet, or a wallet with an
     * unrecognised entity id, is selected, and the favorites button refuses to open in that case.
     */
    private String trx = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "TransfersMobilePhoneFragment onCreate");
        // The manager must be started before listeners can be attached or requests executed.
        spiceManager.start(this);
        // Re-attaches a listener to any request of each response type that is still pending in the
        // service. The null cache key is passed for all four types.
        spiceManager.addListenerIfPending(ResponseCurrentAccountsList.class, null, new
                CurrentAccountsListSpiceRequestListener());
        spiceManager.addListenerIfPending(ResponseMobilePhoneTransferSimulation.class, null, new
                MobilePhoneTransferRequestListener());
        spiceManager.addListenerIfPending(ResponsePriceList.class, null, new
                PriceListRequestListener(this));
        spiceManager.addListenerIfPending(ResponseMobileWalletEntityList.class, null, new
                MobileWalletEntitySpiceRequestListener());
        // The layout must be set before ContactFactorComponent and the findViewById calls below
        // can resolve their views.
        setContentView(R.layout.transfers_mobile_phone_fragment_layout);

        contactFactorComponent = new ContactFactorComponent(this, this, R.id.editTextPhoneNumberValue);

        // Starts the load chain. The wallet list is requested only after this account list
        // succeeds and is not empty.
        getAccountsList();

        editTextTransferValue = (EditText) findViewById(R.id.editTextTransferValue);
        // The formatter's getFormattedText is what the confirm handler later sends as the amount,
        // not the raw field text.
        etTransferAmountListener = new EditTextFormatterListener(editTextTransferValue, EditTextFormatterListener.TYPE_AMOUNT);
        etTransferAmountListener.startListener();

        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.transfers_mobile_phone), null);
        showActionBarItens(R.drawable.bci_logo_selector, null, true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        selectFavoritesButton = findViewById(R.id.selectFavoritesButton);
        selectFavoritesButton.setOnClickListener(v ->
        {
            // trx is non-null only after a wallet with a known entity id is selected, so favorites
            // can only be browsed for a specific wallet.
            if (trx != null)
            {
                Intent intent = new Intent(getBaseContext(), FavoriteComponentList.class);
                // Hands the wallet's transaction code to the favorites list under the "TRX" extra.
                // The reply comes back through accountantBaseActivityResultLauncher.
                intent.putExtra("TRX", trx);
                accountantBaseActivityResultLauncher.launch(intent);
            } else
                new DialogPopup(this, getSupportFragmentManager())
                        .dialogError(this, getString(R.string.select_wallet_type_erro), false);
        });

        formatPriceList();
    }

    /**
     * Labels the price-list row and makes a tap download the pricing PDF. The same listener type
     * handles the result as the one re-attached for pending price-list requests in onCreate.
     */
    private void formatPriceList() {
        View v = findViewById(R.id.priceListLayout);
        ((TextView) v.findViewById(R.id.bottomMenuText)).setText(getResources().getString(R.string.transfers_consult_price_list));
        v.setOnClickListener(v1 -> {
            DownloadPdfSpiceRequest d = new DownloadPdfSpiceRequest<>(
                    ResponsePriceList.class,
                    getSupportFragmentManager(),
                    ServiceInfoData.getPriceListUrl(),
                    "BCI_pricing.pdf",
                    getApplicationContext());

            // A null retry policy means a failed download is reported once to the listener rather
            // than retried. The other requests in this screen use the same setting.
            d.setRetryPolicy(null);
            spiceManager.execute(d, new PriceListRequestListener(this));
        });
    }

    @Override
    public void onResume() {
        Log.d(TAG, "TransfersMobilePhoneFragment onResume");
        super.onResume();
        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.transfers_mobile_phone), getResources().getString(R.string
                .transfers_mobile_phone));
        showActionBarItens(R.drawable.bci_logo_selector, null, true);
        // Both spinners are bound here rather than in onCreate. The response handlers that fill
        // them run later on the main thread, after onResume has assigned these fields.
        spinnerAccountChooser = (Spinner) findViewById(R.id.spinnerAccountChooser);
        mobileTransferTypeSpinner = (Spinner) findViewById(R.id.spinnerTypeMobileTransferChooser);
        checkBox = (CheckBox) findViewById(R.id.checkboxAgreement);
        editTextMobileNumberCode = (EditText) findViewById(R.id.editTextMobileNumberCode);
        // The country-code box is display-only; the "+258" prefix is added in code when the
        // simulation request is built.
        editTextMobileNumberCode.setEnabled(false);
        editTextMobileNumber = (EditText) findViewById(R.id.editTextPhoneNumberValue);
        Button buttonConfirm = (Button) findViewById(R.id.buttonConfirm);
        buttonConfirm.setOnClickListener(v -> getMobilePhoneTransferSimulation());
        selectContactsButton = findViewById(R.id.selectContactsButton);
        selectContactsButton.setOnClickListener(v -> {
            if (contactFactorComponent != null) {
                // Opens the contact picker with the "258" code. If the contacts permission has to
                // be requested first, onRequestPermissionsResult continues the flow.
                contactFactorComponent.dialogContactList("258", true);
            }
        });

        // Shows any messages queued for this transfer step under TRANSFER_STEP1_TAG.
        ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP1_TAG, this);
    }

    /**
     * Collects amount and number from the fields, validates them against the selected wallet, and
     * posts the simulation only when validation returns true. Nothing happens if the amount
     * formatter was never created.
     */
    private void getMobilePhoneTransferSimulation() {

        if (etTransferAmountListener != null) {
            // An empty field resets the amount from an earlier press to null, as a wallet change
            // does.
            if (editTextTransferValue != null && editTextTransferValue.getText() != null && !editTextTransferValue.getText().toString().isEmpty()) {
                amount = etTransferAmountListener.getFormattedText();
            } else {
                amount = null;
            }

            if (editTextMobileNumber != null && editTextMobileNumber.getText() != null && !editTextMobileNumber.getText().toString().isEmpty()) {
                // Builds the international number, for example "841234567" becomes
                // "+258841234567". That is the 13 characters the per-wallet validators require,
                // and substring(4, 6) of it gives the prefix "84".
                mobileNumber = "+258" + editTextMobileNumber.getText().toString();
            }
            contactFactorComponent.setContactInfoList(null);

            if (validateFields(amount, mobileNumber, checkBox.isChecked(), mobileWallet)) {
                request = new RequestMobilePhoneTransfer(null, null, debitAccountNumber, amount, debitAccountCurrency, mobileNumber,
                        mobileWallet.getEntityId());
                // The request carries a FilledCredential only when a default authentication method
                // exists. Its type is sent as a string, and with no default the credential is left
                // unset.
                AuthenticationMethod authenticationMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
                if (authenticationMethod != null) {
                    FilledCredential filledCredential = new FilledCredential(String.valueOf(authenticationMethod.getType()));
                    request.setFilledCred(filledCredential);
                }
                // Posts the request to the simulation endpoint. The response, or a failure, is
                // routed through MobilePhoneTransferRequestListener.
                BasePostSpiceRequest<ResponseMobilePhoneTransferSimulation> mobilePhoneTransferSimulationRequest = new
                        BasePostSpiceRequest<>
                                (ResponseMobilePhoneTransferSimulation.class, request, getSupportFragmentManager(),
                                        "json/priv/trf/mobile/simul");
                mobilePhoneTransferSimulationRequest.setRetryPolicy(null);
                spiceManager.execute(mobilePhoneTransferSimulationRequest, new MobilePhoneTransferRequestListener());
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes this screen. The method returns true for every item, so no menu event is
        // passed on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Chooses the per-wallet checks by comparing the selected row's label with three string
     * resources, and lets them append messages. The later checks clear the list and leave only
     * their own message, so the last failing check wins. For example, "+258911234567" fails the
     * prefix test on "91" and only error_phone_number is shown. A label matching none of the three
     * runs no amount or agreement check. Returns true only when no message remains, and otherwise
     * shows them in one dialog.
     */
    private boolean validateFields(String amount, String MobilePhone, boolean agreement, MobileWallet selectedMobileWallet) {


        ArrayList<String> errorMessages = new ArrayList<>();
        // getSelectedView returns null when the spinner has no rows, and then the wallet-specific
        // checks are skipped entirely.
        View entitySelected = mobileTransferTypeSpinner.getSelectedView();

        if (entitySelected != null) {
            TextView mobilePrefix = entitySelected.findViewById(R.id.typeMobileTransferTextView);
            String selected = mobilePrefix.getText().toString();
            this.selectedMobileWallet = selected;

            if (this.selectedMobileWallet.equalsIgnoreCase(getString(R.string.transfers_mobile_phone_conta_movel))) {
                errorMessages.clear();
                validateContaMovel(amount, MobilePhone, agreement, selectedMobileWallet, errorMessages);
            } else if (this.selectedMobileWallet.equalsIgnoreCase(getString(R.string.transfers_amount_to_transfer_mpesa))) {
                errorMessages.clear();
                validateMpesa(amount, MobilePhone, agreement, selectedMobileWallet, errorMessages);
            } else if (this.selectedMobileWallet.equalsIgnoreCase(getString(R.string.transfers_amount_to_transfer_emola))) {
                errorMessages.clear();
                validateEmola(amount, MobilePhone, agreement, selectedMobileWallet, errorMessages);
            }

            // The placeholder label replaces any wallet messages with a single request to pick an
            // account type.
            if (mobilePrefix.getText().toString().equalsIgnoreCase(getString(R.string.error_select_entity))) {
                errorMessages.clear();
                errorMessages.add(getString(R.string.select_any_movel_account));
            }
        }

        // A null number stays null through removeStart and substring, so contains is false and the
        // prefix error is raised.
        String _mobilePhone = StringUtils.removeStart(MobilePhone, "+258");

        if (!operadorasMZ.contains(StringUtils.substring(_mobilePhone, 0, 2))) {
            errorMessages.clear();
            errorMessages.add(getString(R.string.error_phone_number));
        }

        // Checks the raw field text, not mobileNumber. This catches an emptied field whose earlier
        // number is still stored in mobileNumber.
        if (editTextMobileNumber.getText().toString().length() < 9) {
            errorMessages.clear();
            errorMessages.add(getString(R.string.error_phone_number));
        }

        if (!errorMessages.isEmpty()) {
            DynamicErrorDialogFragment errorDialog =
                    new DynamicErrorDialogFragment(getResources().getString(R.string.error), errorMessages, this);
            errorDialog.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Adds messages to the given list and returns that same list; the caller ignores the return
     * value. isNumber is false for a null amount, so the numeric checks are skipped and the null
     * check below adds the invalid-amount message. An amount above getMaxAuthorized gets a message
     * with the limit formatted to two decimals in place of "{1}". This validator has no minimum
     * check.
     */
    private ArrayList<String> validateContaMovel(String amount, String MobilePhone, boolean agreement, MobileWallet selectedMobileWallet,
                                                 ArrayList<String> errorMessages) {

        if (NumberUtils.isNumber(amount)) {
            if (new BigDecimal(amount).compareTo(BigDecimal.ZERO) <= 0) {
                errorMessages.add(getResources().getString(R.string.error_invalid_amount));
            }

            if (selectedMobileWallet != null && new BigDecimal(amount).compareTo(selectedMobileWallet.getMaxAuthorized()) > 0) {
                errorMessages.add(getResources().getString(R.string.error_maximum_amount_authorized_conta_movel).replace("{1}",
                        FormatterClass.formatNumberToDisplay(selectedMobileWallet.getMaxAuthorized(), 2)));
            }
        }

        if (amount == null || amount.equalsIgnoreCase("")) {
            errorMessages.add(getResources().getString(R.string.error_invalid_amount));
        }

        try {
            if (MobilePhone != null && !MobilePhone.equals("")) {
                // Characters 4 and 5 of "+258XXXXXXXXX" are the two digits after the country code.
                // A number shorter than six characters throws here and is caught below as a phone
                // error.
                String mobilePrefix = MobilePhone.substring(4, 6);
                boolean serverPrefix = ServiceInfoData.getMovelPrefix().contains(mobilePrefix);
                // Both the total length of 13 and membership in the server-provided movel prefixes
                // are required.
                if (MobilePhone.length() != 13 || !serverPrefix) {
                    errorMessages.add(getResources().getString(R.string.error_phone_number));
                }
            } else {
                errorMessages.add(getResources().getString(R.string.error_phone_number));
            }
        } catch (StringIndexOutOfBoundsException e) {
            errorMessages.add(getResources().getString(R.string.error_phone_number));
        }

        if (!agreement) {
            errorMessages.add(getResources().getString(R.string.error_agreement));
        }

        return errorMessages;
    }

    /**
     * Same structure as validateContaMovel, plus a minimum check: for example, with a minimum of
     * 1.00 an amount of "0.50" adds the minimum message with "1.00" in place of "{1}". The sign
     * test uses Double while the limit tests use BigDecimal. The phone prefix is checked against
     * getMpesaPrefix.
     */
    private ArrayList<String> validateMpesa(String amount, String MobilePhone, boolean agreement, MobileWallet selectedMobileWallet, ArrayList<String>
            errorMessages) {

        if (NumberUtils.isNumber(amount)) {
            if (Double.parseDouble(amount) <= 0) {
                errorMessages.add(getResources().getString(R.string.error_invalid_amount));
            }

            if (selectedMobileWallet != null && new BigDecimal(amount).compareTo(selectedMobileWallet.getMaxAuthorized()) > 0) {
                errorMessages.add(getResources().getString(R.string.error_maximum_amount_authorized_mpesa).replace("{1}", FormatterClass
                        .formatNumberToDisplay(selectedMobileWallet.getMaxAuthorized(), 2)));
            }

            if (selectedMobileWallet != null && selectedMobileWallet.getMinAuthorized().compareTo(new BigDecimal(amount)) > 0) {
                errorMessages.add(getResources().getString(R.string.error_minimum_amount_authorized_mpesa).replace("{1}", FormatterClass
                        .formatNumberToDisplay(selectedMobileWallet.getMinAuthorized(), 2)));
            }
        }

        if (amount == null || amount.equalsIgnoreCase("")) {
            errorMessages.add(getResources().getString(R.string.error_invalid_amount));
        }
        try {
            if (MobilePhone != null && !MobilePhone.equals("")) {
                String mobilePrefix = MobilePhone.substring(4, 6);
                boolean serverPrefix = ServiceInfoData.getMpesaPrefix().contains(mobilePrefix);
                if (MobilePhone.length() != 13 || !serverPrefix) {
                    errorMessages.add(getResources().getString(R.string.error_phone_number));
                }
            } else {
                errorMessages.add(getResources().getString(R.string.error_phone_number));
            }
        } catch (StringIndexOutOfBoundsException e) {
            errorMessages.add(getResources().getString(R.string.error_phone_number));
        }

        if (!agreement) {
            errorMessages.add(getResources().getString(R.string.error_agreement));
        }

        return errorMessages;
    }

    /**
     * Same checks and the same mpesa message resources as validateMpesa, but the phone prefix is
     * checked against getEmolaPrefix.
     */
    private ArrayList<String> validateEmola(String amount, String MobilePhone, boolean agreement, MobileWallet selectedMobileWallet, ArrayList<String>
            errorMessages) {


        if (NumberUtils.isNumber(amount)) {
            if (Double.parseDouble(amount) <= 0) {
                errorMessages.add(getResources().getString(R.string.error_invalid_amount));
            }

            if (selectedMobileWallet != null && new BigDecimal(amount).compareTo(selectedMobileWallet.getMaxAuthorized()) > 0) {
                errorMessages.add(getResources().getString(R.string.error_maximum_amount_authorized_mpesa).replace("{1}", FormatterClass
                        .formatNumberToDisplay(selectedMobileWallet.getMaxAuthorized(), 2)));
            }

            if (selectedMobileWallet != null && selectedMobileWallet.getMinAuthorized().compareTo(new BigDecimal(amount)) > 0) {
                errorMessages.add(getResources().getString(R.string.error_minimum_amount_authorized_mpesa).replace("{1}", FormatterClass
                        .formatNumberToDisplay(selectedMobileWallet.getMinAuthorized(), 2)));
            }
        }

        if (amount == null || amount.equalsIgnoreCase("")) {
            errorMessages.add(getResources().getString(R.string.error_invalid_amount));
        }
        try {
            if (MobilePhone != null && !MobilePhone.equals("")) {
                String mobilePrefix = MobilePhone.substring(4, 6);
                boolean serverPrefix = ServiceInfoData.getEmolaPrefix().contains(mobilePrefix);
                if (MobilePhone.length() != 13 || !serverPrefix) {
                    errorMessages.add(getResources().getString(R.string.error_phone_number));
                }
            } else {
                errorMessages.add(getResources().getString(R.string.error_phone_number));
            }
        } catch (StringIndexOutOfBoundsException e) {
            errorMessages.add(getResources().getString(R.string.error_phone_number));
        }

        if (!agreement) {
            errorMessages.add(getResources().getString(R.string.error_agreement));
        }

        return errorMessages;
    }

    /**
     * Posts an empty account-list request. Success and failure both go through
     * CurrentAccountsListSpiceRequestListener, which leads on to the wallet list.
     */
    private void getAccountsList() {
        RequestCurrentAccountsList request = new RequestCurrentAccountsList();
        BasePostSpiceRequest<ResponseCurrentAccountsList> accountsListResponse = new BasePostSpiceRequest<>
                (ResponseCurrentAccountsList.class, request, getSupportFragmentManager(), "json/priv/cust/caccl");
        accountsListResponse.setRetryPolicy(null);
        spiceManager.execute(accountsListResponse, new CurrentAccountsListSpiceRequestListener());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only the contacts permission code is handled. A denial, or a cancelled request with
            // empty results, does nothing, and the picker is not opened.
            case PERMISSIONS_REQUEST_READ_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Shows the loading state before the contact list is built off the UI thread
                    // by runDialogThread.
                    LoadingFragmentHandler.handleProgress(new RequestProgress(RequestStatus.PENDING), this);
                    contactFactorComponent.runDialogThread("258", true);
                }
                return;
            }
        }
    }


    /**
     * Uses a GET on a public endpoint with no request body, unlike the two private POST requests.
     * It runs only from a successful, non-empty account response.
     */
    private void getMobileWalletEntityList() {
        Log.v(TAG, "TransferMobilePhoneFragment getMobileWalletEntityList");
        BaseGetSpiceRequest<ResponseMobileWalletEntityList> mobileWalletEntityList =
                new BaseGetSpiceRequest<>
                        (ResponseMobileWalletEntityList.class, getSupportFragmentManager(), null,
                                "json/pub/transfer/mobile/wallet/lst");
        // Resets the shared static loading flag before this request is queued.
        LoadingFragmentHandler.keepLoadingAlive = false;
        mobileWalletEntityList.setRetryPolicy(null);
        spiceManager.execute(mobileWalletEntityList, new MobileWalletEntitySpiceRequestListener());
    }

    @Override
    public void onDestroy() {
        // Stops the manager before the superclass teardown, and only if onCreate got as far as
        // starting it.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }

        super.onDestroy();
    }

    /**
     * A non-null response whose type is null counts as success; a non-null type is treated as an
     * error payload. Only a non-empty account list fills the spinner and moves on to the wallet
     * request. An empty list or an error replaces the screen with the no-accounts view.
     */
    public void onRequestCurrentAccountsListComplete(ResponseCurrentAccountsList response) {
        if (response != null && response.getType() == null) {
            if (response.getCurrentAccount() != null && !response.getCurrentAccount().isEmpty()) {
                formatAccountChooser(response);
                getMobileWalletEntityList();
            } else {
                EmptyViewHelper.inflateActivityFullScreenEmptyView(this, getResources().getString(R.string.transfers_no_accounts),
                        getResources().getString(R.string.transfers_mobile_phone), null);
            }
        } else {
            EmptyViewHelper.inflateActivityFullScreenEmptyView(this, getResources().getString(R.string.transfers_no_accounts),
                    getResources().getString(R.string.transfers_mobile_phone), null);
            ErrorHandler.handlePrivateError(response, this);
        }
    }

    /**
     * Unlike the account handler, this does not inspect getType. Any non-null response with
     * wallets fills the spinner.
     */
    public void onRequestMobileWalletEntityListComplete(ResponseMobileWalletEntityList response) {
        if (response != null) {
            if (response.getMobileWallets() != null && !response.getMobileWallets().isEmpty()) {

                formatMobileWalletEntityChooser(response);
            } else {
                EmptyViewHelper.inflateActivityFullScreenEmptyView(this, getResources().getString(R.string.transfers_no_types_mobile_transfer),
                        getResources().getString(R.string.transfers_mobile_phone), null);
            }
        } else {
            EmptyViewHelper.inflateActivityFullScreenEmptyView(this, getResources().getString(R.string.transfers_no_types_mobile_transfer),
                    getResources().getString(R.string.transfers_mobile_phone), null);
            ErrorHandler.handlePrivateError(response, this);
        }
    }


    /**
     * When the adapter is set, Android reports the initial selection, so the first account becomes
     * the debit account without a user tap. Each later selection replaces the number and currency
     * and updates the currency label beside the amount.
     */
    private void formatAccountChooser(final ResponseCurrentAccountsList response) {
        CurrentAccountsSpinnerAdapter spinnerAdapter = new CurrentAccountsSpinnerAdapter(this, R.layout.row_spinner_account_chooser,
                response.getCurrentAccount());
        spinnerAccountChooser.setAdapter(spinnerAdapter);
        spinnerAccountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                debitAccountNumber = response.getCurrentAccount().get(position).getAccNum();
                debitAccountCurrency = response.getCurrentAccount().get(position).getBaseCur();
                TextView currency = (TextView) findViewById(R.id.textViewTransferValueCurrency);
                currency.setText(debitAccountCurrency);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The adapter is built with true and rows are read with position - 1, so spinner row 0 carries
     * no wallet and row n maps to list index n-1; for example, row 2 picks wallets.get(1). Every
     * selection, the initial one included, clears trx, the number and amount fields and the stored
     * amount before a new wallet is applied.
     */
    private void formatMobileWalletEntityChooser(final ResponseMobileWalletEntityList response) {
        mobileTransferTypeSpinner.setAdapter(new MobileWalletSimpleSpinnerAdapter(this, R.layout.row_spinner_mobile_type_transfer_chooser,
                response.getMobileWallets(), true));
        mobileTransferTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                trx = null;
                editTextMobileNumber.setText("");
                editTextTransferValue.setText("");
                amount = null;
                if (position > 0) {
                    mobileWallet = response.getMobileWallets().get(position - 1);

                    if (mobileWallet != null) {
                        // Only EMOLA, MPESA and MOVEL get a transaction code. Any other entity id
                        // leaves trx null, which blocks the favorites button.
                        switch (mobileWallet.getEntityId()) {
                            case "EMOLA":
                                trx = TransactionCode.MOBILE_TRANSFER_EMOLA;
                                break;
                            case "MPESA":
                                trx = TransactionCode.MOBILE_TRANSFER_MPESA;
                                break;
                            case "MOVEL":
                                trx = TransactionCode.MOBILE_TRANSFER_TCML;
                                break;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Success uses the same null-type rule as the account list. The confirmation screen gets the
     * simulation response, the exact request that produced it, and the wallet row label.
     */
    public void onRequestMobilephoneTransferSimulationComplete(ResponseMobilePhoneTransferSimulation response) {
        if (response != null && response.getType() == null) {
            Intent intent = new Intent(this, TransfersMobilePhoneConfirmationFragment.class);
            intent.putExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, response);
            intent.putExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, request);
            intent.putExtra(ActivitiesWorkFlow.SELECTED_MOBILE_WALLET, selectedMobileWallet);
            startActivity(intent);
        } else {
            ErrorHandler.handlePrivateError(response, this);
        }
    }

    /**
     * Forwards success to the simulation handler. On failure it passes the exception to
     * ErrorHandler with a null response, and it drives the loading indicator from progress
     * updates.
     */
    private final class MobilePhoneTransferRequestListener implements RequestProgressListener, RequestListener<ResponseMobilePhoneTransferSimulation> {

        @Override
        public void onRequestSuccess(ResponseMobilePhoneTransferSimulation response) {
            onRequestMobilephoneTransferSimulationComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, TransfersMobilePhoneFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, TransfersMobilePhoneFragment.this);
        }
    }

    /**
     * Failure also replaces the screen with the no-accounts view, matching the empty-list path in
     * the success handler.
     */
    private final class CurrentAccountsListSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseCurrentAccountsList> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            EmptyViewHelper.inflateActivityFullScreenEmptyView(TransfersMobilePhoneFragment.this, getResources().getString(R.string
                    .transfers_no_accounts), getResources().getString(R.string.transfers_mobile_phone), null);
            ErrorHandler.handlePrivateError(null, TransfersMobilePhoneFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, TransfersMobilePhoneFragment.this);
        }

        @Override
        public void onRequestSuccess(ResponseCurrentAccountsList response) {
            onRequestCurrentAccountsListComplete(response);
        }
    }

    /**
     * Remembers the latest progress and forwards only PENDING updates while the request runs. The
     * remembered progress is forwarded after the wallet list has been applied, so the loading
     * state is updated only once the spinner is filled. reqProgress is still null if success
     * arrives before any update.
     */
    private final class MobileWalletEntitySpiceRequestListener implements RequestProgressListener, RequestListener<ResponseMobileWalletEntityList> {

        private RequestProgress reqProgress;

        @Override
        public void onRequestSuccess(ResponseMobileWalletEntityList response) {
            onRequestMobileWalletEntityListComplete(response);
            LoadingFragmentHandler.handleProgress(reqProgress, TransfersMobilePhoneFragment.this);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failure shows the no-server view, unlike the account listener's no-accounts
            // message.
            EmptyViewHelper.inflateActivityFullScreenEmptyView(TransfersMobilePhoneFragment.this, getResources().getString(R.string.no_server), getResources().getString(R.string
                    .transfers_mobile_phone), null);
            ErrorHandler.handlePrivateError(null, TransfersMobilePhoneFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            if (requestProgress.getStatus() == RequestStatus.PENDING) {
                LoadingFragmentHandler.handleProgress(requestProgress, TransfersMobilePhoneFragment.this);
            }
            reqProgress = requestProgress;
        }
    }

    /**
     * Registered as a field initializer, which meets the AndroidX rule that launchers are
     * registered before the activity starts. Only a RESULT_OK result with data is used. The
     * favorite arrives as JSON under FAVORITE_OBJECT_DATA_TAG, and Gson turns it into
     * FavoriteMeterData.
     */
    private final ActivityResultLauncher<Intent> accountantBaseActivityResultLauncher = registerForActivityResult(new ActivityResultContracts
            .StartActivityForResult(), result -> {
        if (result != null) {
            Intent data = result.getData();
            if (data != null) {
                int resultCode = result.getResultCode();
                if (resultCode == RESULT_OK) {

                    String resultData = data.getStringExtra(ActivitiesWorkFlow.FAVORITE_OBJECT_DATA_TAG);
                    FavoriteMeterData favoriteMeterData = new Gson().fromJson(resultData, FavoriteMeterData.class);

                    if (mobileTransferTypeSpinner.getAdapter() != null) {
                        SpinnerAdapter mobileWalletSimpleSpinnerAdapter = mobileTransferTypeSpinner.getAdapter();

                        // The loop reads adapter items 0 to getCount() - 2 and selects spinner
                        // position i + 1, the same one-row offset used when a wallet is picked.
                        // For example, with four rows count is 3, and a match at i = 1 selects
                        // position 2.
                        int count = mobileWalletSimpleSpinnerAdapter.getCount() - 1;

                        for (int i = 0; i < count; i++) {
                            MobileWallet object = (MobileWallet) mobileWalletSimpleSpinnerAdapter.getItem(i);
                            if (object != null && Objects.equals(object.getEntityId(), favoriteMeterData.getAdditionalField())) {
                                mobileTransferTypeSpinner.setSelection(i + 1);
                            }
                        }
                    }

                    // The amount field is prefilled only when the favorite stores an amount.
                    if (favoriteMeterData.getAmount() != null) {
                        editTextTransferValue.setText(favoriteMeterData.getAmount());
                    }

                    // Strips the country code so the field holds only the local part, for example
                    // "+258841234567" becomes "841234567". A missing number gives null, which the
                    // check below skips.
                    String mobile = StringUtils.removeStart(favoriteMeterData.getPhoneNumber(), "+258");
                    if (mobile != null) {
                        editTextMobileNumber.setText(mobile);
                    }
                }
            }
        }
    });
}
