/*
 * Mobile-wallet transfer form for the tablet layout: the user picks a debit account and a wallet
 * operator, types an amount and a phone number, and the screen asks the server to simulate the
 * transfer. Data moves through a chain of RoboSpice calls. onCreateView requests the current
 * accounts. A successful reply fills the account spinner and then requests the wallet list, which
 * fills the wallet spinner. The confirm button validates the form, posts a simulation, and on
 * success replaces the content frame with the confirmation fragment. The spinner listeners write
 * the chosen account, currency and wallet into fields, and the confirm path reads them back.
 */
package mz.co.bci.banking.Private.Transfers;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.octo.android.robospice.request.listener.RequestStatus;

import java.math.BigDecimal;
import java.util.ArrayList;

import mz.co.bci.R;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.CurrentAccountsSpinnerAdapter;
import mz.co.bci.components.Adapters.MobileWalletSimpleSpinnerAdapter;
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
import mz.co.bci.jsonparser.Responseobjs.ResponseCurrentAccountsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseMobilePhoneTransferSimulation;
import mz.co.bci.jsonparser.Responseobjs.ResponseMobileWalletEntityList;
import mz.co.bci.jsonparser.Responseobjs.ResponsePriceList;
import mz.co.bci.spiceRequests.BaseGetSpiceRequest;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.DownloadPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.spiceRequests.PriceListRequestListener;
import mz.co.bci.utils.EditTextFormatterListener;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.widget.TypefacedTextView;

import org.apache.commons.lang3.math.NumberUtils;

public class TransfersMobilePhoneFragmentTablet extends Fragment {

    /**
     * Host activity, cast in onCreateView. Its fragment manager is passed to every request and it
     * is the target of error handling, so hosting this fragment in any other activity type throws
     * ClassCastException.
     */
    private Private2Activity fa;
    /**
     * Root view of the form. Every lookup, listener and empty-view replacement goes through it.
     */
    private LinearLayout ll;
    /**
     * Every request of this screen runs through this manager. onCreate starts it and onDestroy
     * asks it to stop, so requests only run between those two calls.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    /**
     * Set only by the account spinner listener and sent as the debit account of the simulation
     * request. It stays null until an account is selected.
     */
    private String debitAccountNumber;
    private Spinner spinnerAccountChooser;
    /**
     * Base currency of the selected account. It is shown beside the amount and sent with the
     * request.
     */
    private String debitAccountCurrency;
    private TextView editTextMobileNumberCode;
    private TextView editTextMobileNumber;
    private CheckBox checkBox;
    /**
     * Kept with container so the request callbacks can swap the form for a full-screen empty view.
     */
    private LayoutInflater inflater;
    private ViewGroup container;
    /**
     * Wallet chosen in the type spinner. It is null until the spinner fires a selection, and
     * validateFields rejects a null wallet.
     */
    private MobileWallet mobileWallet;
    private String amount;
    private String mobileNumber;
    /**
     * Formats the amount field as the user types. getFormattedText is read when the user confirms.
     */
    private EditTextFormatterListener etTransferAmountListener;
    /**
     * The last simulation request. It is kept so the confirmation fragment receives the same
     * object that was posted to the server.
     */
    private RequestMobilePhoneTransfer request;
    private Spinner mobileTransferTypeSpinner;
    protected final String TAG = "TransfersSameBankFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "TransfersMobilePhoneFragmentTablet onCreate");
        this.inflater = inflater;
        this.container = container;
        fa = (Private2Activity) super.getActivity();

        // A view inflated earlier is detached from its parent before a fresh layout replaces it,
        // so that view is not left attached to the old container.
        if (ll != null) {
            ViewGroup parent = (ViewGroup) ll.getParent();
            if (parent != null)
                parent.removeView(ll);
        }

        ll = (LinearLayout) inflater.inflate(R.layout.transfers_mobile_phone_fragment_layout, container, false);

        // Starts the load chain. Only an accounts reply with at least one account goes on to fetch
        // the wallet list.
        getAccountsList();

        EditText transferText = (EditText) ll.findViewById(R.id.editTextTransferValue);
        // TYPE_AMOUNT makes the listener treat the field as a money amount.
        // getMobilePhoneTransferSimulation reads its formatted text.
        etTransferAmountListener = new EditTextFormatterListener(transferText, EditTextFormatterListener.TYPE_AMOUNT);
        etTransferAmountListener.startListener();

        return ll;
    }

    /**
     * Turns the bottom menu item into a "consult price list" button, with a PDF icon and text,
     * that downloads the price list.
     */
    private void formatPriceList() {
        LinearLayout bottomMenu = (LinearLayout) ll.findViewById(R.id.priceListLayout);

        ImageView imageCode = (ImageView) bottomMenu.findViewById(R.id.bottomMenuImage);
        imageCode.setImageResource(R.drawable.ic_pdf);

        TextView txtCode = (TextView) bottomMenu.findViewById(R.id.bottomMenuText);
        txtCode.setText(this.getResources().getString(R.string.transfers_consult_price_list));

        bottomMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloads the price-list PDF from the URL in ServiceInfoData under the file name
                // given. PriceListRequestListener handles the result for the activity.
                DownloadPdfSpiceRequest request = new DownloadPdfSpiceRequest<>(ResponsePriceList.class,
                        fa.getSupportFragmentManager(),
                        ServiceInfoData.getPriceListUrl(),
                        "Sample_pricing.pdf",
                        getContext());

                // A null retry policy stops RoboSpice from retrying, so a failed download is
                // reported once and not repeated.
                request.setRetryPolicy(null);
                spiceManager.execute(request, new PriceListRequestListener(fa));
            }
        });
    }

    @Override
    public void onResume() {
        Log.d(TAG, "TransfersSameBankFragment onResume");
        super.onResume();

        // Shows any messages queued for the first transfer step, such as errors left by a later
        // screen when the user comes back.
        ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP1_TAG, fa);

        // This spinner is looked up on every resume, and the wallet-list callback needs it to be
        // assigned before the reply arrives.
        mobileTransferTypeSpinner = (Spinner) ll.findViewById(R.id.spinnerTypeChooser);
        mobileTransferTypeSpinner.setVisibility(View.VISIBLE);

        onActivityCrtd();
    }

    /**
     * Runs on every resume. It finds the form views again and sets the title and the click
     * handlers, so listeners always point at the current layout.
     */
    private void onActivityCrtd() {
        ActionBarTitle.setActionBarTitle(fa, getResources().getString(
                R.string.transfers_common_title), getResources().getString(R.string.transfers_mobile_phone));

        spinnerAccountChooser = (Spinner) ll.findViewById(R.id.spinnerAccountChooser);

        editTextMobileNumberCode = (EditText) ll.findViewById(R.id.editTextMobileNumberCode);
        // The country-code field is shown but cannot be edited. The prefix is always added in code
        // as "+258" before the typed number.
        editTextMobileNumberCode.setEnabled(false);

        editTextMobileNumber = (EditText) ll.findViewById(R.id.editTextPhoneNumberValue);

        checkBox = (CheckBox) ll.findViewById(R.id.checkboxAgreement);

        TypefacedTextView textArgreement = (TypefacedTextView) ll.findViewById(R.id.textAgreement);
        textArgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the agreement text toggles the checkbox, so the label works as part of
                // the checkbox.
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        Button buttonConfirm = (Button) ll.findViewById(R.id.buttonConfirm);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does not move to another screen here. It starts validation and the
                // simulation, and navigation happens only when the simulation succeeds.
                getMobilePhoneTransferSimulation();
            }
        });

        ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP1_TAG, fa);

        formatPriceList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Handle clicks on action bar elements.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The action-bar home button closes the whole host activity rather than popping this
        // fragment.
        if (itemId == android.R.id.home) {
            fa.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the account spinner from the reply's account list. The listener indexes that same
     * list, so position pos in the adapter and in the list always refer to the same account.
     */
    private void formatAccountChooser(final ResponseCurrentAccountsList response) {
        spinnerAccountChooser
                .setAdapter(new CurrentAccountsSpinnerAdapter(fa, R.layout.row_spinner_account_chooser, response
                        .getCurrentAccount()));

        spinnerAccountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // On selection, the account number and base currency are copied into fields that
                // the simulation request later reads.
                debitAccountNumber = response.getCurrentAccount().get(pos).getAccNum();
                debitAccountCurrency = response.getCurrentAccount().get(pos).getBaseCur();

                TextView textViewCurrency = (TextView) ll
                        .findViewById(R.id.textViewTransferValueCurrency);

                // The currency label next to the amount follows the chosen account, for example
                // showing that account's base currency once it is selected.
                textViewCurrency.setText(debitAccountCurrency);

                // Remembers the last position so that filling the spinner again restores the
                // user's choice instead of the first row.
                spinnerAccountChooserPosition = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // -1 means no selection has happened yet. In that case the spinner's own default selection
        // applies, which also fires the listener and sets the debit fields.
        if (spinnerAccountChooserPosition != -1){
            spinnerAccountChooser.setSelection(spinnerAccountChooserPosition);
        }
    }

    /**
     * Fills the wallet-operator spinner. Its listener stores the selected MobileWallet, whose
     * entity id, limits and minimums drive validation.
     */
    private void formatMobileWalletEntityChooser(final ResponseMobileWalletEntityList response) {
        mobileTransferTypeSpinner
                .setAdapter(new MobileWalletSimpleSpinnerAdapter(fa, R.layout.row_spinner_mobile_type_transfer_chooser, response
                        .getMobileWallets()));

        mobileTransferTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                mobileWallet = response.getMobileWallets().get(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the manager starts, addListenerIfPending reattaches listeners to requests of these
        // response types that are still pending. A request that was in flight when the fragment
        // was recreated still reaches this instance.
        spiceManager.start(getActivity());
        spiceManager.addListenerIfPending(ResponseCurrentAccountsList.class, null,
                new CurrentAccountsListSpiceRequestListener());
        // A pending simulation is reattached with MobilephoneTransferSimulationRequestListener,
        // while a fresh one uses MobilephoneTransferRequestListener. Both send success to
        // onRequestMobilephoneTransferSimulationComplete.
        spiceManager.addListenerIfPending(ResponseMobilePhoneTransferSimulation.class, null,
                new MobilephoneTransferSimulationRequestListener());
        spiceManager.addListenerIfPending(ResponsePriceList.class,
                null,
                new PriceListRequestListener((Private2Activity) getActivity()));
    }

    @Override
    public void onDestroy() {
        // The manager is asked to stop only if it started, which cuts this fragment off from its
        // requests' callbacks.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }


    /**
     * GET request for the wallet operators that can receive a transfer, sent to the public
     * transfer endpoint with no request body. It is only called after accounts have loaded.
     */
    private void getMobileWalletEntityList() {
        Log.v(TAG, "TransferMobilePhoneFragment getMobileWalletEntityList");

        BaseGetSpiceRequest request = new BaseGetSpiceRequest<ResponseMobileWalletEntityList>(
                ResponseMobileWalletEntityList.class, fa.getSupportFragmentManager(),
                null, "json/pub/transfer/mobile/wallet/lst");

        // Clears a static flag on LoadingFragmentHandler before this request. Being static, the
        // flag is shared by every user of that handler.
        LoadingFragmentHandler.keepLoadingAlive = false;
        request.setRetryPolicy(null);
        spiceManager.execute(request, new MobileWalletEntitySpiceRequestListener());
    }

    /**
     * POSTs an empty accounts-list request to the private endpoint. Replies go to
     * CurrentAccountsListSpiceRequestListener.
     */
    private void getAccountsList() {
        RequestCurrentAccountsList accountsList = new RequestCurrentAccountsList();
        BasePostSpiceRequest<ResponseCurrentAccountsList> request = new BasePostSpiceRequest<ResponseCurrentAccountsList>(
                ResponseCurrentAccountsList.class, accountsList, fa.getSupportFragmentManager(),
                "json/priv/cust/caccl");

        request.setRetryPolicy(null);
        spiceManager.execute(request, new CurrentAccountsListSpiceRequestListener());
    }

    /**
     * Index of the last chosen account, with -1 meaning none yet. It outlives any single reply, so
     * formatAccountChooser can restore the choice.
     */
    private int spinnerAccountChooserPosition = -1;

    public void onRequestCurrentAccountsListComplete(
            final ResponseCurrentAccountsList response) {

        // A reply counts as success only when it is non-null and its type is null. Any other reply
        // falls through to the error branch.
        if (response != null && response.getType() == null) {
            if (response.getCurrentAccount() == null
                    || response.getCurrentAccount().size() == 0) {
                // With no accounts nothing can be debited, so the form is replaced by a
                // full-screen message and the wallet list is never requested.
                EmptyViewHelper
                        .inflateFragmentFullScreenEmptyView(inflater, container, ll, getResources().getString(R.string.transfers_no_accounts));
            } else {
                formatAccountChooser(response);
                getMobileWalletEntityList();
            }
        } else {
            // For a failed or null reply, the form is replaced and ErrorHandler reports the reply.
            EmptyViewHelper
                    .inflateFragmentFullScreenEmptyView(inflater, container, ll, getResources().getString(R.string.transfers_no_accounts));
            ErrorHandler.handlePrivateError(response, fa);
        }
    }


    /**
     * Chooses the validator by wallet entity id, ignoring case, and shows every collected error in
     * one dialog. A null wallet returns false without a dialog. An id that matches none of the
     * three branches leaves the list empty and returns true.
     */
    private boolean validateFields(String amount, String number, MobileWallet mobileWallet, boolean checkBox) {
        ArrayList<String> errorList = new ArrayList<>();

        if (mobileWallet == null) {
            return false;
        }

        if (mobileWallet.getEntityId().equalsIgnoreCase("MOVEL")) {
            errorList.clear();
            errorList = validateContaMovel(amount, number, checkBox, mobileWallet, errorList);

        } else if (mobileWallet.getEntityId().equalsIgnoreCase("MPESA")) {
            errorList.clear();
            errorList = validateMpesa(amount, number, checkBox, mobileWallet, errorList);

        } else if (mobileWallet.getEntityId().equalsIgnoreCase("EMOLA")) {
            errorList.clear();
            errorList = validateEmola(amount, number, checkBox, mobileWallet, errorList);
        }

        // Every error message is gathered first, so the user sees all problems at once, for
        // example an invalid amount and a missing agreement together.
        if (!errorList.isEmpty()) {
            DynamicErrorDialogFragment dialog = new DynamicErrorDialogFragment
                    (getResources().getString(R.string.error), errorList, (AppCompatActivity) getActivity());
            dialog.show();
            return false;
        }

        return true;
    }

    /**
     * Validation for the "MOVEL" wallet: a positive amount within the wallet's maximum, a phone
     * number with prefix 82 to 87, and the agreement checkbox.
     */
    private ArrayList<String> validateContaMovel(String amount, String number, boolean checkBox, MobileWallet
            mobileWallet, ArrayList<String> errorList) {
        // The BigDecimal comparisons run only for a string NumberUtils accepts as a number. A null
        // or empty amount is caught by the check below instead.
        if (NumberUtils.isNumber(amount)) {
            if (new BigDecimal(amount).compareTo(BigDecimal.ZERO) <= 0) {
                errorList.add(getResources().getString(R.string.error_invalid_amount));
            }
            // For example, with a maximum of 25000 an amount of "30000" compares greater, and the
            // message has "{1}" replaced by the maximum formatted to two decimals.
            if (new BigDecimal(amount).compareTo(mobileWallet.getMaxAuthorized()) > 0) {
                errorList.add(getResources().getString(R.string.error_maximum_amount_authorized_conta_movel)
                        .replace("{1}", FormatterClass.formatNumberToDisplay(mobileWallet.getMaxAuthorized(), 2)));
            }
        }
        if (amount == null || amount.equalsIgnoreCase("")) {
            errorList.add(getResources().getString(R.string.error_invalid_amount));
        }

        // contacto – +258 e 9 dígitos, que se iniciam com 82 a 87.
        if (!number.isEmpty() && number.length() == 13 && NumberUtils.isDigits(number.substring(1, 6))) {
            int contactPrefix = Integer.parseInt(number.substring(1, 6));
            if (contactPrefix <= 25881 || contactPrefix >= 25888) {
                errorList.add(getResources().getString(R.string.error_phone_number));
            }
        } else {
            errorList.add(getResources().getString(R.string.error_phone_number));
        }

        // Leaving the agreement unchecked always adds an error, whatever the other fields hold.
        if (!checkBox) {
            errorList.add(getResources().getString(R.string.error_agreement));
        }

        return errorList;
    }

    /**
     * Validation for "MPESA": a positive amount between the wallet's minimum and maximum, and a
     * number whose first two digits after +258 are 84 or 85.
     */
    private ArrayList<String> validateMpesa(String amount, String number, boolean checkBox, MobileWallet
            mobileWallet, ArrayList<String> errorList) {
        if (NumberUtils.isNumber(amount)) {
            if (Double.parseDouble(amount) <= 0) {
                errorList.add(getResources().getString(R.string.error_invalid_amount));
            }
            if (new BigDecimal(amount).compareTo(mobileWallet.getMaxAuthorized()) > 0) {
                errorList.add(getResources().getString(R.string.error_maximum_amount_authorized_mpesa)
                        .replace("{1}", FormatterClass.formatNumberToDisplay(mobileWallet.getMaxAuthorized(), 2)));
            }
            // The minimum is checked with the wallet as the left operand. For example, with a
            // minimum of 10, an amount of "5" makes compareTo return positive and adds the minimum
            // message.
            if (mobileWallet.getMinAuthorized().compareTo(new BigDecimal(amount)) > 0) {
                errorList.add(getResources().getString(R.string.error_minimum_amount_authorized_mpesa)
                        .replace("{1}", FormatterClass.formatNumberToDisplay(mobileWallet.getMinAuthorized(), 2)));
            }
        }
        if (amount == null || amount.equalsIgnoreCase("")) {
            errorList.add(getResources().getString(R.string.error_invalid_amount));
        }

        // contacto – +258 e 9 dígitos, que se iniciam com 84 ou 85.
        if (number == null || number.equalsIgnoreCase("")
                || number.length() != 13
                || (!number.startsWith("+25884") && !number.startsWith("+25885"))) {
            errorList.add(getResources().getString(R.string.error_phone_number));
        }
        if (!checkBox) {
            errorList.add(getResources().getString(R.string.error_agreement));
        }

        return errorList;
    }

    /**
     * Validation for "EMOLA": the same amount bounds as MPESA, but the number must begin with
     * +25886 or +25887.
     */
    private ArrayList<String> validateEmola(String amount, String number, boolean checkBox, MobileWallet
            mobileWallet, ArrayList<String> errorList) {
        if (NumberUtils.isNumber(amount)) {
            if (Double.parseDouble(amount) <= 0) {
                errorList.add(getResources().getString(R.string.error_invalid_amount));
            }
            if (new BigDecimal(amount).compareTo(mobileWallet.getMaxAuthorized()) > 0) {
                errorList.add(getResources().getString(R.string.error_maximum_amount_authorized_mpesa)
                        .replace("{1}", FormatterClass.formatNumberToDisplay(mobileWallet.getMaxAuthorized(), 2)));
            }
            if (mobileWallet.getMinAuthorized().compareTo(new BigDecimal(amount)) > 0) {
                errorList.add(getResources().getString(R.string.error_minimum_amount_authorized_mpesa)
                        .replace("{1}", FormatterClass.formatNumberToDisplay(mobileWallet.getMinAuthorized(), 2)));
            }
        }
        if (amount == null || amount.equalsIgnoreCase("")) {
            errorList.add(getResources().getString(R.string.error_invalid_amount));
        }

        // contacto – +258 e 9 dígitos, que se iniciam com 86 ou 87.
        if (number == null || number.equalsIgnoreCase("")
                || number.length() != 13
                || (!number.startsWith("+25886") && !number.startsWith("+25887"))) {
            errorList.add(getResources().getString(R.string.error_phone_number));
        }
        if (!checkBox) {
            errorList.add(getResources().getString(R.string.error_agreement));
        }

        return errorList;
    }

    private void getMobilePhoneTransferSimulation() {
        // The amount is read through the formatter listener instead of the raw text, so the string
        // validated and sent is the listener's formatted form.
        amount = etTransferAmountListener.getFormattedText();

        // The fixed country code is added here, so the validators always see "+258" followed by
        // whatever the user typed.
        mobileNumber = "+258" + editTextMobileNumber.getText().toString();

        if (validateFields(amount, mobileNumber, mobileWallet, checkBox.isChecked())) {

            // The credential carries only the type of the default authentication method. With no
            // default method it is null.
            AuthenticationMethod athM = PersistentData.getSingleton().getDefaultAuthenticationMethod();

            FilledCredential credential = athM != null ? new FilledCredential(String.valueOf(athM.getType())) :
                    null;

            // The request is stored in a field before posting, so the confirmation screen gets the
            // same object the simulation used.
            request = new RequestMobilePhoneTransfer(null,
                    credential,
                    debitAccountNumber,
                    amount,
                    debitAccountCurrency,
                    mobileNumber,
                    mobileWallet.getEntityId());

            BasePostSpiceRequest<ResponseMobilePhoneTransferSimulation> spiceRequest =
                    new BasePostSpiceRequest<>(ResponseMobilePhoneTransferSimulation.class,
                            request, fa.getSupportFragmentManager(), "json/priv/trf/mobile/simul");

            // With no retries, a failed simulation is reported once through
            // MobilephoneTransferRequestListener.
            spiceRequest.setRetryPolicy(null);
            spiceManager.execute(spiceRequest, new MobilephoneTransferRequestListener());
        }
    }

    /**
     * Same success check as the other handlers. It navigates with a plain commit, which throws
     * IllegalStateException if the activity's state has already been saved.
     */
    public void onRequestInternalTransferSimulationComplete(
            final ResponseMobilePhoneTransferSimulation response) {

        if (response != null && response.getType() == null) {

            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame_transfers, new TransfersMobilePhoneConfirmationFragmentTablet
                    (request, response));
            ft.addToBackStack("transferOperationSameBank");
            ft.commit();
        } else {
            ErrorHandler.handlePrivateError(response, fa);
        }
    }

    /**
     * On success the confirmation fragment replaces this form and is added to the back stack, so
     * Back returns to the filled form.
     */
    public void onRequestMobilephoneTransferSimulationComplete(
            final ResponseMobilePhoneTransferSimulation response) {

        if (response != null && response.getType() == null) {

            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame_transfers, new TransfersMobilePhoneConfirmationFragmentTablet
                    (request, response));
            ft.addToBackStack("transferOperationMobilePhone");
            // commitAllowingStateLoss lets a reply that arrives after state saving still navigate.
            // The cost is that the transaction can be lost if the activity is later restored.
            ft.commitAllowingStateLoss();
        } else {
            ErrorHandler.handlePrivateError(response, fa);
        }
    }

    /**
     * Listener for the accounts list. A failure shows the no-accounts view, and success goes
     * through the same handler as a reply checked by type.
     */
    private final class CurrentAccountsListSpiceRequestListener implements RequestProgressListener,
            RequestListener<ResponseCurrentAccountsList> {

        @Override
        public void onRequestFailure(SpiceException exception) {
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                    getResources().getString(R.string.transfers_no_accounts));
            ErrorHandler.handlePrivateError(null, TransfersMobilePhoneFragmentTablet.this, exception);
        }

        @Override
        public void onRequestSuccess(ResponseCurrentAccountsList response) {
            onRequestCurrentAccountsListComplete(response);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            // Forwards every progress update so the shared loading indicator follows this request.
            LoadingFragmentHandler.handleProgress(progress, TransfersMobilePhoneFragmentTablet.this);
        }
    }

    /**
     * Used only for a simulation found pending in onCreate. Its behaviour matches
     * MobilephoneTransferRequestListener.
     */
    private final class MobilephoneTransferSimulationRequestListener implements
            RequestProgressListener, RequestListener<ResponseMobilePhoneTransferSimulation> {

        @Override
        public void onRequestFailure(SpiceException exception) {
            ErrorHandler.handlePrivateError(null, TransfersMobilePhoneFragmentTablet.this, exception);
        }

        @Override
        public void onRequestSuccess(ResponseMobilePhoneTransferSimulation response) {
            onRequestMobilephoneTransferSimulationComplete(response);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, TransfersMobilePhoneFragmentTablet.this);
        }
    }

    /**
     * Listener attached when the user confirms. Success leads to
     * onRequestMobilephoneTransferSimulationComplete and failure to ErrorHandler.
     */
    private final class MobilephoneTransferRequestListener implements
            RequestProgressListener, RequestListener<ResponseMobilePhoneTransferSimulation> {

        @Override
        public void onRequestFailure(SpiceException exception) {
            ErrorHandler.handlePrivateError(null, TransfersMobilePhoneFragmentTablet.this, exception);
        }

        @Override
        public void onRequestSuccess(ResponseMobilePhoneTransferSimulation response) {
            onRequestMobilephoneTransferSimulationComplete(response);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, TransfersMobilePhoneFragmentTablet.this);
        }
    }

    /**
     * Unlike the accounts handler, this one does not check getType(). Any non-null reply with at
     * least one wallet fills the spinner.
     */
    public void onRequestMobileWalletEntityListComplete(final ResponseMobileWalletEntityList response) {
        if (response != null) {
            if (response.getMobileWallets() == null
                    || response.getMobileWallets().size() == 0) {
                EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                        getResources().getString(R.string.transfers_no_types_mobile_transfer));
            } else {
                formatMobileWalletEntityChooser(response);
            }
        } else {
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                    getResources().getString(R.string.transfers_no_types_mobile_transfer));
            ErrorHandler.handlePrivateError(response, TransfersMobilePhoneFragmentTablet.this);
        }
    }

    /**
     * Listener for the wallet list, the last request of the load chain. It controls when the
     * loading indicator gets progress updates.
     */
    private final class MobileWalletEntitySpiceRequestListener implements RequestProgressListener,
            RequestListener<ResponseMobileWalletEntityList> {

        /**
         * Holds the last progress update. Success passes it on, so the loading indicator sees the
         * final state only after the spinner is filled.
         */
        private RequestProgress reqProgress;

        @Override
        public void onRequestFailure(SpiceException exception) {
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, ll,
                    getResources().getString(R.string.transfers_no_types_mobile_transfer));
            ErrorHandler.handlePrivateError(null, TransfersMobilePhoneFragmentTablet.this, exception);
        }

        @Override
        public void onRequestSuccess(ResponseMobileWalletEntityList response) {
            onRequestMobileWalletEntityListComplete(response);
            // If no progress update ever arrived, reqProgress is still null and that null is what
            // gets passed to handleProgress.
            LoadingFragmentHandler.handleProgress(reqProgress, TransfersMobilePhoneFragmentTablet.this);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            // Only PENDING updates reach the handler while the request runs. Later states are only
            // stored and are passed on after success.
            if (requestProgress.getStatus() == RequestStatus.PENDING) {
                LoadingFragmentHandler.handleProgress(requestProgress, TransfersMobilePhoneFragmentTablet.this);
            }
            reqProgress = requestProgress;
        }
    }
}
