/*
 * Runs a voucher purchase screen: it loads the current accounts, then the purchase entities, then
 * shows the chosen entity's vouchers with amount, country code, phone and optional extra-field
 * inputs. Each spinner selection drives the next step. The account spinner sets the debit account
 * and currency, the entity spinner loads vouchers into the shared VouchersData store and shows or
 * hides fields, and the voucher spinner records the voucher id and amount. For pinless entities a
 * purchase-type spinner switches between getting a code and auto recharge by taking the last
 * voucher out of VouchersData or putting it back. A favourite from another activity pre-fills
 * entity, voucher, country and phone; the selectedFavorite flag keeps entity changes from clearing
 * those fields. Confirm validates the inputs, posts a simulation and, on success, opens the
 * confirmation activity.
 */
package mz.co.bci.banking.Private.Vouchers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;
import com.octo.android.robospice.request.listener.RequestStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import mz.co.bci.R;
import mz.co.bci.banking.Private.component.FavoriteComponentList;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.CountryCodeSpinnerAdapter;
import mz.co.bci.components.Adapters.CurrentAccountsSpinnerAdapter;
import mz.co.bci.components.Adapters.VoucherPurchaseEntitySpinnerAdapter;
import mz.co.bci.components.Adapters.VouchersOperationTypeSpinnerAdapter;
import mz.co.bci.components.Adapters.VouchersSpinnerAdapter;
import mz.co.bci.components.ContactFactorComponent;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.CountryCodeData;
import mz.co.bci.db.PersistentData;
import mz.co.bci.db.ServiceInfoData;
import mz.co.bci.db.VoucherEntitiesData;
import mz.co.bci.db.VouchersData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.CountryCode;
import mz.co.bci.jsonparser.Objects.CurrentAccountDetail;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.Objects.Voucher;
import mz.co.bci.jsonparser.Objects.VoucherPurchaseEntity;
import mz.co.bci.jsonparser.RequestObjects.RequestCredelecListTypes;
import mz.co.bci.jsonparser.RequestObjects.RequestCurrentAccountsList;
import mz.co.bci.jsonparser.RequestObjects.RequestVoucherPurchase;
import mz.co.bci.jsonparser.RequestObjects.RequestVoucherPurchaseEntityList;
import mz.co.bci.jsonparser.Responseobjs.CredelecType;
import mz.co.bci.jsonparser.Responseobjs.FavoriteMeterData;
import mz.co.bci.jsonparser.Responseobjs.ResponseCountryCodeList;
import mz.co.bci.jsonparser.Responseobjs.ResponseCredelecListTypes;
import mz.co.bci.jsonparser.Responseobjs.ResponseCurrentAccountsList;
import mz.co.bci.jsonparser.Responseobjs.ResponsePriceList;
import mz.co.bci.jsonparser.Responseobjs.ResponseVoucher;
import mz.co.bci.jsonparser.Responseobjs.ResponseVoucherPurchaseEntity;
import mz.co.bci.jsonparser.Responseobjs.ResponseVoucherPurchaseSimulation;
import mz.co.bci.jsonparser.communication.TransactionCode;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.DownloadPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.spiceRequests.PriceListRequestListener;
import mz.co.bci.utils.EditTexBlanktFormatterListener;
import mz.co.bci.utils.EmptyViewHelper;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Lifecycle order matters: onCreate starts the SpiceManager, onCreateView inflates the layout,
 * onViewCreated binds views and fires the accounts and accountant-type requests and builds the
 * country list, and onResume rebinds the spinners and wires the activity's confirm button.
 */
public class VoucherPurchaseFragment extends Fragment {

    /**
     * Log tag used by every Log call in this fragment.
     */
    protected final String tag = "VouchersFragment";
    /**
     * Default dialling code without a plus sign; setCountryCode and validateFields compare the
     * stripped country code against it.
     */
    private final String MOZ_PHONE_CODE = "258";
    private final String MOZ_ISO_CODE = "MZ";
    /**
     * A Mozambican number must be an 8 followed by eight digits, nine digits in all, which matches
     * MOZ_PHONE_NUMBER_LENGHT; for example 841234567 passes and 912345678 fails.
     */
    private final String MOZ_PHONE_NUMEBER_REGEX = "^8[0-9]{8}$";
    /**
     * Any other country only has to be all digits; validateFields applies this check to every
     * number, including Mozambican ones.
     */
    private final String INT_PHONE_NUMEBER_REGEX = "\\d+";
    private final int MOZ_PHONE_NUMBER_LENGHT = 9;
    private final int INT_PHONE_NUMBER_LENGHT = 14;
    public static final int PERMISSIONS_REQUEST_READ_CONTACTS = 1;


    /**
     * One SpiceManager serves every request on this screen; it is started in onCreate and stopped
     * in onDestroy, so requests can only run between those calls.
     */
    private final SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    private EditText edittextTransferAmount;
    private RequestVoucherPurchase request;
    Voucher voucher = null;
    private String debitAccountNumber;
    private String debitAccountCurrency;
    private String entityNumber = null;
    private String entityName = null;
    private String selectedVoucherId = null;
    private String voucherDescription = null;
    private String lastValidCountryCode = null;
    /**
     * Id of the selected entity, sent to the meters list; it stays 0 until an entity is picked.
     */
    private int selectedPurchaseEntityId;
    /**
     * True when the selected entity is flagged pinless; this decides whether the voucher spinner
     * has a prompt row at position 0 and whether a pinless amount is read.
     */
    private boolean isPinless = false;
    /**
     * Spinner positions start at -1 meaning nothing selected yet; formatAccountChooser only
     * restores the account position when it is not -1.
     */
    private int spinnerAccountChooserPosition = -1;
    private int spinnerVoucherEntityPosition = -1;
    private int spinnerVoucherPosition = -1;
    private int spinnerCountryCodePosition = -1;
    /**
     * Defaults to 0, the company placeholder row, so the confirm button does nothing until a real
     * entity is chosen.
     */
    private int spinnerVoucherDealerPosition;
    private String selectedVoucherRef;
    private String voucherDesc = null;
    private double spinnerVoucherAmount;
    /**
     * True when the purchase-type spinner is on position 1, auto recharge; separate from
     * isPinless, which only says the entity supports it.
     */
    private boolean isPinLessSelected = false;
    /**
     * While true, entity changes keep the phone, amount and additional field values and do not
     * move the country spinner.
     */
    private boolean selectedFavorite = false;
    /**
     * Last favourite returned from the favourites list; populateSpinnerVoucher and
     * getEntityVouchersList read it while selectedFavorite is true.
     */
    private FavoriteMeterData favoriteMeterData;

    private EditText editTextAdditionalFieldValue;
    private EditText editTextPinLessValue;
    private EditText editTextPhoneNumberValue;
    private EditText editTextCountryCode;
    private LinearLayout metersButton;
    private EditTexBlanktFormatterListener etTransferAmountListener;
    private EditTexBlanktFormatterListener etTransferPinLessAmountListener;
    private LinearLayout additionalLayout;
    private Spinner spinnerCountryCode;
    private Spinner spinnerVoucher;
    private Spinner spinnerVoucherDealer;
    private LinearLayout linearLayoutSpinnerVoucher;
    private LinearLayout linearLayoutPurchaseType;
    private Spinner spinnerPurchaseType;
    private LinearLayout phoneNumberValueContainer;
    private LinearLayout linearLayoutTransferValue;
    private CheckBox checkBox;
    private TextView textViewTransferValueCurrency;
    private TextView textViewPinLessValueCurrency;
    private TextView textVoucherTypeLabel;
    private TextView textViewAmountLabel;
    private TextView textViewPhoneLabel;
    private LinearLayout linearLayoutAmount;
    private TextView textViewAdditionalFieldLabel;
    private ResponseCredelecListTypes responseCredelecList;

    /**
     * Voucher taken off the end of VouchersData when the purchase type is get voucher code, kept
     * here so auto recharge can add it back and the simulation can copy its identity.
     */
    private Voucher pinLessVoucher;

    private ResponseCurrentAccountsList responseCurrentAccountsList;

    private LayoutInflater inflater;
    private Spinner spinnerAccountChooser;

    private View fragmentView;
    private ViewGroup container;

    /**
     * Voucher description captured at confirm time; passed to validation and to the confirmation
     * activity.
     */
    private String confirmationVoucherDescription;
    private ContactFactorComponent contactFactorComponent;
    /**
     * Last country code picked in the country spinner, without a plus sign; given to the contacts
     * component and to the confirmation activity.
     */
    private String selectedCountryCode;

    private final ActivityResultLauncher<Intent> baseActivityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result != null && result.getData() != null && result.getResultCode() == Activity.RESULT_OK) {
                        LoadingFragmentHandler.handleProgress(new RequestProgress(RequestStatus.PENDING), getActivity());
                        contactFactorComponent.runDialogThread(selectedCountryCode, isPinLessSelected);
                    }
                }

            });

    /**
     * Receives the number chosen in the meters list and shows it in the additional field, making
     * the field and its label visible even if the entity has no extra field.
     */
    private final ActivityResultLauncher<Intent> accountantBaseActivityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result != null && result.getData() != null && result.getResultCode() == Activity.RESULT_OK) {
                        String accountantNumber = result.getData().getStringExtra(ActivitiesWorkFlow.ACCOUNTANT_TAG);
                        textViewAdditionalFieldLabel.setVisibility(View.VISIBLE);
                        additionalLayout.setVisibility(View.VISIBLE);
                        editTextAdditionalFieldValue.setText(accountantNumber);

                    }
                }

            });

    /**
     * Parses the favourite returned as JSON with Gson and hands it to populateFavoriteData.
     */
    private final ActivityResultLauncher<Intent> favoriteBaseActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result != null && result.getData() != null && result.getResultCode() == Activity.RESULT_OK) {
            String favoriteObject = result.getData().getStringExtra(ActivitiesWorkFlow.FAVORITE_OBJECT_DATA_TAG);
            FavoriteMeterData selectedFavoriteData = new Gson().fromJson(favoriteObject, FavoriteMeterData.class);
            // Set before the null check, so any returned favourite stops entity changes from
            // clearing fields and from resetting the country spinner. populateSpinnerVoucher sets it
            // back to false once the favourite's voucher is selected.
            selectedFavorite = true;
            if (selectedFavoriteData != null) {
                populateFavoriteData(selectedFavoriteData);
            }
        }
    });

    /**
     * Binds the form views and click listeners, sets the default country code and starts the data
     * loads; views must be bound before the requests start because their callbacks write into
     * them.
     */
    private void onActivityCrtd() {

        edittextTransferAmount = (EditText) fragmentView.findViewById(R.id.editTextTransferValue);

        editTextPinLessValue = (EditText) fragmentView.findViewById(R.id.editTextPinLessValue);

        linearLayoutPurchaseType = (LinearLayout) fragmentView.findViewById(R.id.linearLayoutPurchaseType);
        linearLayoutAmount = (LinearLayout) fragmentView.findViewById(R.id.linearLayoutAmount);
        phoneNumberValueContainer = (LinearLayout) fragmentView.findViewById(R.id.phoneNumberValueContainer);
        linearLayoutTransferValue = (LinearLayout) fragmentView.findViewById(R.id.linearLayoutTransferValue);

        // The amount fields are wrapped in formatters; the simulation reads amounts from
        // getFormattedText rather than from the raw field text.
        etTransferAmountListener = new EditTexBlanktFormatterListener(edittextTransferAmount, EditTexBlanktFormatterListener.TYPE_AMOUNT);

        etTransferPinLessAmountListener = new EditTexBlanktFormatterListener(editTextPinLessValue, EditTexBlanktFormatterListener.TYPE_AMOUNT);
        etTransferPinLessAmountListener.startListener();
        etTransferAmountListener.startListener();

        textVoucherTypeLabel = (TextView) fragmentView.findViewById(R.id.textVoucherTypeLabel);
        textViewAmountLabel = (TextView) fragmentView.findViewById(R.id.textViewAmountLabel);
        textViewAdditionalFieldLabel = (TextView) fragmentView.findViewById(R.id.textViewAdditionalFieldLabel);
        editTextAdditionalFieldValue = (EditText) fragmentView.findViewById(R.id.editTextAdditionalFieldValue);
        textViewPinLessValueCurrency = (TextView) fragmentView.findViewById(R.id.textViewPinLessValueCurrency);

        additionalLayout = (LinearLayout) fragmentView.findViewById(R.id.additionalLayout);
        metersButton = (LinearLayout) fragmentView.findViewById(R.id.accountantsButton);
        textViewPhoneLabel = (TextView) fragmentView.findViewById(R.id.editTextPhoneLabel);

        editTextCountryCode = (EditText) fragmentView.findViewById(R.id.editTextCountryCode);
        editTextPhoneNumberValue = (EditText) fragmentView.findViewById(R.id.editTextPhoneNumberValue);
        textViewCountryFieldLabel = (TextView) fragmentView.findViewById(R.id.textViewCountryFieldLabel);
        spinnerCountryCode = (Spinner) fragmentView.findViewById(R.id.spinnerCountryCode);

        // Contacts and favourites buttons are only needed for their click listeners, so they are
        // not kept as fields.
        LinearLayout selectContactsButton = (LinearLayout) fragmentView.findViewById(R.id.selectContactsButton);
        LinearLayout selectFavoritesButton = (LinearLayout) fragmentView.findViewById(R.id.selectFavoritesButton);

        // add FocusChangeListener to editTextCountryCode
        editTextCountryCode.setOnFocusChangeListener((view, b) -> {
            // if focus changes
            Log.d(tag, "Edittext has Focus? R: " + b);
            // Validation runs only when the country code field loses focus.
            if (!b) {
                String fwValue = editTextCountryCode.getText().toString();
                // check value for valid country code
                if (CountryCodeData.getCountryCode(fwValue) != null) {
                    // Moves the spinner only when the code differs from the last valid one:
                    // leaving the field with +351 after +258 compares 351 with 258 and updates it,
                    // while leaving +258 unchanged only rewrites the text.
                    setCountryCode(fwValue, !fwValue.replace("+", "").equals(lastValidCountryCode));
                } else {
                    Log.d(tag, "ChangeFocus");
                    // An unknown code shows an error dialog tied to the country code field and
                    // leaves the field's text as typed.
                    CustomDialogFragment clientCodesList = new CustomDialogFragment(getResources().getString(R.string.error),
                            getResources().getString(R.string.country_code_unknown), editTextCountryCode);
                    clientCodesList.show(getParentFragmentManager(), "Unknown country code");
                }
            }
        });

        // The contact component is given the phone field's id along with the context and activity.
        contactFactorComponent = new ContactFactorComponent(getContext(), getActivity(), R.id.editTextPhoneNumberValue);

        // The contact list is opened with the current country code and purchase type.
        selectContactsButton.setOnClickListener(view -> {
            contactFactorComponent.dialogContactList(selectedCountryCode, isPinLessSelected);
        });

        selectFavoritesButton.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), FavoriteComponentList.class);
            // Asks the favourites list for mobile voucher purchase favourites; the result comes
            // back to favoriteBaseActivityResultLauncher.
            intent.putExtra("TRX", TransactionCode.MOBILE_VOUCHER_PURCHASE);
            favoriteBaseActivityResultLauncher.launch(intent);
        });


        metersButton.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), MetersListFragment.class);
            // The entity id is boxed to Long for the accountant type extra; it is 0 if no entity
            // was chosen yet.
            intent.putExtra(ActivitiesWorkFlow.ACCOUNTANT_TYPE_TAG, Long.valueOf(selectedPurchaseEntityId));
            accountantBaseActivityResultLauncher.launch(intent);
        });

        // Puts +258 in the field before the country list exists; getCountryCodeList selects the
        // matching spinner row once the list is built.
        setCountryCode(MOZ_PHONE_CODE, true);

        // Only the accounts request is started here; the entity list request is chained from its
        // success callback.
        getAccountsList();
        getCountryCodeList();
        consultAccountantTypes();
    }

    /**
     * Applies a favourite by selecting its entity in the dealer spinner, copying its amount and,
     * where the entity matched, its pinless and additional values, then its purchase type, country
     * and phone number.
     */
    private void populateFavoriteData(FavoriteMeterData selectedFavoriteData) {
        favoriteMeterData = selectedFavoriteData;

        // Does nothing until the dealer spinner is bound.
        if (spinnerVoucherDealer != null) {
            SpinnerAdapter adapter = spinnerVoucherDealer.getAdapter();
            int entityCount = adapter.getCount();
            VoucherPurchaseEntity favoriteCredelecEntity = new VoucherPurchaseEntity();
            boolean entitiesMatch = false;
            // Stops at the first matching entity; with no match the dealer selection stays as it
            // was.
            for (int j = 0; j < entityCount; j++) {
                favoriteCredelecEntity = (VoucherPurchaseEntity) adapter.getItem(j);
                // The dealer id wins when both ids are positive; this path does not set
                // entitiesMatch, so only the plain amount is copied below.
                if (favoriteCredelecEntity.getId() > 0 && selectedFavoriteData.getDealerId() > 0 && favoriteCredelecEntity.getId() == (selectedFavoriteData.getDealerId())) {
                    spinnerVoucherDealer.setSelection(j);
                    break;
                } else if (selectedFavoriteData.getEntity() != null && favoriteCredelecEntity.getId() == Integer.parseInt(selectedFavoriteData.getEntity())) {
                    spinnerVoucherDealer.setSelection(j);
                    entitiesMatch = true;
                    break;
                }
            }


            if (entitiesMatch) {

                // The pinless amount and additional value are only copied when the favourite
                // carries an amount.
                if (selectedFavoriteData.getAmount() != null) {
                    edittextTransferAmount.setText("");
                    edittextTransferAmount.setText(selectedFavoriteData.getAmount());
                    // The pinless amount field is only filled while it is visible.
                    if (editTextPinLessValue.getVisibility() == View.VISIBLE) {
                        editTextPinLessValue.setText("");
                        editTextPinLessValue.setText(selectedFavoriteData.getAmount());
                    }

                    editTextAdditionalFieldValue.setText("");
                    editTextAdditionalFieldValue.setText(selectedFavoriteData.getAdditionalValue());
                }

            } else {
                if (selectedFavoriteData.getAmount() != null) {
                    edittextTransferAmount.setText("");
                    edittextTransferAmount.setText(selectedFavoriteData.getAmount());
                }

            }

            // A null pinless flag leaves the purchase type alone; true selects position 1, auto
            // recharge, false position 0, get voucher code.
            if (spinnerPurchaseType != null && selectedFavoriteData.getPinless() != null) {
                if (selectedFavoriteData.getPinless()) {
                    spinnerPurchaseType.setSelection(1);
                } else {
                    spinnerPurchaseType.setSelection(0);
                }
            }


            // Finds the country row whose code equals the favourite's prefix and selects it; its
            // listener then writes the code into the text field.
            SpinnerAdapter spinnerCountryCodeAdapter = spinnerCountryCode.getAdapter();
            if (spinnerCountryCodeAdapter != null && selectedFavoriteData.getPrefix() != null) {
                int itensInSpinner = spinnerCountryCodeAdapter.getCount();
                CountryCode countryCode;
                for (int i = 0; i < itensInSpinner; i++) {
                    countryCode = (CountryCode) spinnerCountryCodeAdapter.getItem(i);
                    if (countryCode != null && countryCode.getCode() != null && countryCode.getCode().equals(selectedFavoriteData.getPrefix())) {
                        spinnerCountryCode.setSelection(i);
                        break;
                    }
                }
            }

            // Strips the prefix from the stored number: with prefix 258, +258841234567 becomes
            // 841234567, and 258841234567 also becomes 841234567.
            if (selectedFavoriteData.getPhoneNumber() != null && selectedFavoriteData.getPrefix() != null){
                String countryCode = selectedFavoriteData.getPrefix();
                String editedPhoneNumber;
                if(selectedFavoriteData.getPhoneNumber().contains("+")){
                    editedPhoneNumber = StringUtils.removeStart(selectedFavoriteData.getPhoneNumber(), "+"+countryCode);
                }else{
                    editedPhoneNumber = StringUtils.removeStart(selectedFavoriteData.getPhoneNumber(), selectedFavoriteData.getPrefix());
                }
                editTextPhoneNumberValue.setText(editedPhoneNumber);
            }

        }
    }

    /**
     * Builds the form first and then the purchase-type spinner, because initSpinnerPurchaseType
     * uses views bound by onActivityCrtd.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onActivityCrtd();
        initSpinnerPurchaseType();
    }

    /**
     * Gives the purchase-type spinner a fresh adapter and listener; the entity listener calls it
     * again to reset the purchase type whenever a pinless entity is chosen.
     */
    private void initSpinnerPurchaseType() {
        spinnerPurchaseType = (Spinner) fragmentView.findViewById(R.id.spinnerPurchaseType);
        spinnerPurchaseType.setSelection(0, false);

        // The order of the two labels fixes the positions: 0 is get voucher code and 1 is auto
        // recharge.
        VouchersOperationTypeSpinnerAdapter vouchersOperationTypeSpinnerAdapter = new VouchersOperationTypeSpinnerAdapter(getContext(),
                new String[]{getString(R.string.voucher_pin_less_get_voucher_code), getString(R.string.voucher_pin_less_auto_recharge)});
        spinnerPurchaseType.setAdapter(vouchersOperationTypeSpinnerAdapter);
        // The listener below and the request callbacks can run before onResume binds these (the
        // fragment resumes only after its enter animation).
        spinnerVoucher = (Spinner) fragmentView.findViewById(R.id.spinnerVoucher);
        linearLayoutSpinnerVoucher = (LinearLayout) fragmentView.findViewById(R.id.linearLayoutSpinnerVoucher);
        spinnerAccountChooser = (Spinner) fragmentView.findViewById(R.id.spinnerAccountChooser);
        spinnerVoucherDealer = (Spinner) fragmentView.findViewById(R.id.spinnerVoucherDealer);

        spinnerPurchaseType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every selection hides the amount row; the voucher spinner listener shows it
                // again for a zero-amount pinless voucher.
                isPinLessSelected = (position == 1);
                linearLayoutAmount.setVisibility(View.GONE);

                // For get voucher code, the last voucher is set aside as the pinless voucher.
                if (position == 0 && !VouchersData.getAllVouchers().isEmpty()) {
                    int lastElement = VouchersData.getAllVouchers().size() - 1;
                    pinLessVoucher = VouchersData.getAllVouchers().get(lastElement); // The last element is the pinless voucher
                    linearLayoutSpinnerVoucher.setVisibility(View.VISIBLE);
                    // With vouchers [A, B, P], P is removed leaving [A, B] and the row is shown;
                    // with only [P] it is kept and the row hidden.
                    if (VouchersData.getAllVouchers().size() > 1) {
                        VouchersData.removeVoucher(lastElement);
                        linearLayoutPurchaseType.setVisibility(View.VISIBLE);
                    } else {
                        linearLayoutPurchaseType.setVisibility(View.GONE);
                    }

                    textViewPhoneLabel.setText(R.string.voucher_phone_number);
                } else {
                    // For auto recharge the set-aside voucher is appended again when more than one
                    // voucher remains, for example [A, B] becomes [A, B, P].
                    if(VouchersData.getAllVouchers().size() > 1) {
                        VouchersData.addVoucherToDatabase(pinLessVoucher);
                    }
                    textViewPhoneLabel.setText(R.string.voucher_phone_number_to_recharge);
                }

                // The voucher spinner is rebuilt from the current VouchersData list so it shows
                // the list as changed above.
                spinnerVoucher.setAdapter(new VouchersSpinnerAdapter(getActivity(),
                        R.layout.row_spinner_vouchers_chooser, VouchersData.getAllVouchers(), isPinless));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /*
     * Private Listeners
     * */
    private final class CurrentAccountsListSpiceRequestListener implements
            RequestProgressListener, RequestListener<ResponseCurrentAccountsList> {

        /**
         * A failed accounts load replaces the screen with a full-screen no-accounts message and
         * passes the exception to the error handler.
         */
        @Override
        public void onRequestFailure(SpiceException e) {
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, fragmentView,
                    getActivity().getResources().getString(R.string.transfers_no_accounts));
            ErrorHandler.handlePrivateError(null, getActivity(), e);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, VoucherPurchaseFragment.this);
        }

        @Override
        public void onRequestSuccess(ResponseCurrentAccountsList responseCurrentAccountsList) {
            onRequestCurrentAccountsListComplete(responseCurrentAccountsList);
        }
    }

    /**
     * Callbacks for the purchase-entity list request.
     */
    private final class VoucherPurchaseEntitySpiceRequestListener implements
            RequestProgressListener, RequestListener<ResponseVoucherPurchaseEntity> {

        @Override
        public void onRequestFailure(SpiceException e) {
            // On failure the screen shows a no-entities message and the progress dialog is
            // stopped.
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, fragmentView,
                    getActivity().getResources().getString(R.string.transfers_no_voucher_entities));
            LoadingFragmentHandler.stopProgressDialogOnError();
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, VoucherPurchaseFragment.this);
        }

        @Override
        public void onRequestSuccess(ResponseVoucherPurchaseEntity responseVoucherPurchaseEntity) {
            onRequestVoucherPurchaseEntityListComplete(responseVoucherPurchaseEntity);
        }
    }

    /**
     * Callbacks for the purchase simulation request; failures go straight to the error handler.
     */
    private final class VoucherPurchaseSimulationRequestListener implements
            RequestProgressListener, RequestListener<ResponseVoucherPurchaseSimulation> {

        @Override
        public void onRequestFailure(SpiceException e) {
            ErrorHandler.handlePrivateError(null, getActivity(), e);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, VoucherPurchaseFragment.this);
        }

        @Override
        public void onRequestSuccess(ResponseVoucherPurchaseSimulation responseVoucherPurchaseSimulation) {
            onRequestVoucherPurchaseSimulationComplete(responseVoucherPurchaseSimulation);
        }
    }
    /*
     * Overrides
     * */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Starts the SpiceManager here so requests made from onViewCreated already have a running
        // manager.
        super.onCreate(savedInstanceState);
        Log.d(tag, "VouchersFragment onCreate");

        spiceManager.start(getActivity());
        // Re-attaches a listener to an accounts request still pending with a null cache key, so
        // its result still reaches this fragment.
        spiceManager.addListenerIfPending(ResponseCurrentAccountsList.class, null,
                new CurrentAccountsListSpiceRequestListener());

        // this fragment takes part in the options menu
        setHasOptionsMenu(true);
    }

    /**
     * Inflates the form layout; the inflater and container are kept because the empty-view helper
     * needs them later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(tag, "VouchersFragment onCreateView");
        this.inflater = inflater;
        this.container = container;
        // A view left from an earlier call is detached from its old parent before a new one is
        // inflated.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null)
                parent.removeView(fragmentView);
        }
        // An inflation failure is logged and rethrown, so the fragment does not continue without a
        // view.
        try {
            fragmentView = inflater.inflate(R.layout.vouchers_fragment_layout, container, false);
        } catch (InflateException e) {
            Log.e(tag, "Could not inflate the voucher purchase layout", e);
            throw e;
        }

        return fragmentView == null ? null : fragmentView;
    }

    /**
     * Sets the toolbar title, rebinds the spinners, sets up the price list link and wires the
     * activity's confirm button.
     */
    @Override
    public void onResume() {
        Log.d(tag, "VouchersFragment onResume");
        super.onResume();

        ActionBarTitle.setToolBarTitleAndHamburgerIcon(((AppCompatActivity) this.getActivity()),
                getResources().getString(R.string.voucher_operations_title), null);

        // These views are bound again here; initSpinnerPurchaseType binds the ones the listeners
        // and request callbacks can reach before this runs.
        spinnerAccountChooser = (Spinner) fragmentView.findViewById(R.id.spinnerAccountChooser);
        spinnerVoucherDealer = (Spinner) fragmentView.findViewById(R.id.spinnerVoucherDealer);
        spinnerVoucher = (Spinner) fragmentView.findViewById(R.id.spinnerVoucher);
        linearLayoutSpinnerVoucher = (LinearLayout) fragmentView.findViewById(R.id.linearLayoutSpinnerVoucher);

        // Sets up the price list link each time the fragment resumes.
        formatPriceList();

        checkBox = (CheckBox) fragmentView.findViewById(R.id.checkboxAgreement);

        // The confirm button belongs to the activity layout, not to this fragment's view.
        Button buttonConfirm = (Button) getActivity().findViewById(R.id.buttonConfirm);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Position 0 is the company placeholder, so a simulation is only requested once a
                // real entity is selected.
                if (spinnerVoucherDealerPosition > 0) {
                    getVoucherPurchaseSimulation();
                }
            }
        });

        // Shows error messages queued under the transfer step tag.
        ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP1_TAG, getActivity());
    }

    /*
     * Public - Request's Callback
     * */

    public void onRequestCurrentAccountsListComplete(ResponseCurrentAccountsList response) {

        // A response with a non-null type is treated as an error; a null response is also treated
        // as an error.
        boolean isNonRegularAccount = true;
        if(response != null){
            isNonRegularAccount = response.getType() != null;
        }

        // Errors show the no-accounts screen and go to the error handler, and no entity request is
        // made.
        if (response == null || isNonRegularAccount) {
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, fragmentView,
                    getActivity().getResources().getString(R.string.transfers_no_accounts));

            ErrorHandler.handlePrivateError(response, getActivity());
            return;
        }

        // An empty account list shows the same screen but only stops the progress dialog.
        if (response.getCurrentAccount() == null || response.getCurrentAccount().isEmpty()) {
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, fragmentView,
                    getActivity().getResources().getString(R.string.transfers_no_accounts));
            LoadingFragmentHandler.stopProgressDialogOnError();
        } else {
            responseCurrentAccountsList = response;
            formatAccountChooser(response);
            // The entity list is requested only after accounts have been shown, so the two loads
            // run one after the other.
            getVoucherPurchaseEntityList();
        }
        // Runs after both branches so a simulation still pending from an earlier instance reaches
        // this fragment.
        spiceManager.addListenerIfPending(ResponseVoucherPurchaseSimulation.class, null,
                new VoucherPurchaseSimulationRequestListener());
    }

    /**
     * Prepares the entity list for the dealer spinner, or passes an error response on to the error
     * handler.
     */
    public void onRequestVoucherPurchaseEntityListComplete(ResponseVoucherPurchaseEntity response) {
        if (response != null) {

            // Placeholder entity with id 0 labelled with the company code text; it becomes spinner
            // position 0.
            VoucherPurchaseEntity companyEntity = new VoucherPurchaseEntity();
            companyEntity.setId(0);
            companyEntity.setDescription(getResources().getString(R.string.company_code));

            if (response.getVoucherPurchaseEntities() != null) {
                // Inserted at index 0 before storing, so spinner positions equal list indexes and
                // the placeholder can be found by id 0.
                response.getVoucherPurchaseEntities().add(0, companyEntity);

                VoucherEntitiesData.addEntities(response.getVoucherPurchaseEntities());
            }

            // A null type means success; the chooser is built and the method returns before the
            // error handler.
            if (response.getType() == null) {
                // Once the placeholder is added the list is non-empty, so this check only skips a
                // null list.
                if (response.getVoucherPurchaseEntities() != null && !response.getVoucherPurchaseEntities().isEmpty()) {
                    formatVoucherPuschaseEntityChooser(response);
                }
                return;
            } else {
                // An error response re-attaches any pending price list listener and then falls
                // through to the error handler, as a null response also does.
                spiceManager.addListenerIfPending(ResponsePriceList.class, null,
                        new PriceListRequestListener(getActivity()));
            }
        }

        ErrorHandler.handlePrivateError(response, getActivity());
    }

    /*
     * Private - Server Requests
     * */

    private void getAccountsList() {
        // Posts an empty request to the current accounts endpoint.
        RequestCurrentAccountsList currentAccountsList = new RequestCurrentAccountsList();
        BasePostSpiceRequest<ResponseCurrentAccountsList> request = new BasePostSpiceRequest<ResponseCurrentAccountsList>(
                ResponseCurrentAccountsList.class,
                currentAccountsList,
                getParentFragmentManager(),
                "json/priv/cust/caccl");

        // Set here and cleared when the entity list request starts.
        LoadingFragmentHandler.keepLoadingAlive = true;
        // A null retry policy means RoboSpice does not retry a failed call; every request in this
        // fragment is built this way.
        request.setRetryPolicy(null);
        spiceManager.execute(request, new CurrentAccountsListSpiceRequestListener());
    }

    /**
     * Labels the price list link and makes a tap download the price list PDF.
     */
    private void formatPriceList() {

        LinearLayout priceListLayout;
        priceListLayout = (LinearLayout) fragmentView.findViewById(R.id.priceListLayout);

        TextView tv = (TextView) priceListLayout.findViewById(R.id.bottomMenuText);
        tv.setText(getResources().getString(R.string.transfers_consult_price_list));

        priceListLayout.setOnClickListener(v -> {

            // Downloads the PDF from the URL held in ServiceInfoData under a fixed file name; the
            // result goes to PriceListRequestListener.
            DownloadPdfSpiceRequest<ResponsePriceList> request = new DownloadPdfSpiceRequest<ResponsePriceList>(
                    ResponsePriceList.class,
                    getParentFragmentManager(),
                    ServiceInfoData.getPriceListUrl(),
                    "BCI_pricing.pdf",
                    getContext());

            request.setRetryPolicy(null);
            // starts request
            spiceManager.execute(request, new PriceListRequestListener(getActivity()));
        });
    }

    /**
     * Binds the accounts to the account spinner and keeps the debit account and currency in step
     * with the selection.
     */
    private void formatAccountChooser(final ResponseCurrentAccountsList response) {
        spinnerAccountChooser.setAdapter(new CurrentAccountsSpinnerAdapter(getActivity(),
                R.layout.row_spinner_account_chooser, response.getCurrentAccount()));
        spinnerAccountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list given to the adapter.
                debitAccountNumber = response.getCurrentAccount().get(position).getAccNum();
                debitAccountCurrency = response.getCurrentAccount().get(position).getBaseCur();
                textViewTransferValueCurrency = (TextView) fragmentView.findViewById(R.id.textViewTransferValueCurrency);
                textViewTransferValueCurrency.setText(debitAccountCurrency);
                // Both currency labels show the selected account's base currency.
                textViewPinLessValueCurrency.setText(debitAccountCurrency);
                spinnerAccountChooserPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Restores the account chosen before when the chooser is built again.
        if (spinnerAccountChooserPosition != -1) {
            spinnerAccountChooser.setSelection(spinnerAccountChooserPosition);
        }
    }

    /**
     * Binds entities to the dealer spinner; each selection resets the voucher state, loads that
     * entity's vouchers and adjusts the purchase type.
     */
    private void formatVoucherPuschaseEntityChooser(final ResponseVoucherPurchaseEntity response) {

        spinnerVoucherDealer.setAdapter(new VoucherPurchaseEntitySpinnerAdapter(getActivity(),
                R.layout.row_spinner_voucher_purchase_entity_chooser, response.getVoucherPurchaseEntities()));
        spinnerVoucherDealer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                spinnerVoucherDealerPosition = position;
                // The placeholder hides the purchase type and voucher rows.
                if (position == 0) {
                    linearLayoutPurchaseType.setVisibility(View.GONE);
                    linearLayoutSpinnerVoucher.setVisibility(View.GONE);
                }

                // The position is a direct index because the placeholder sits at index 0 of the
                // same list.
                VoucherPurchaseEntity selectedEntity = response.getVoucherPurchaseEntities().get(position);
                isPinless = response.getVoucherPurchaseEntities().get(position).isPinLess();
                // The voucher position is reset on each entity change.
                spinnerVoucherPosition = 0;

                // setEntity parses "id - description" back and clears entityNumber and entityName
                // when the id is not above 0; for the placeholder "0 - ..." both end up null.
                entityNumber = selectedEntity.getId() + "";
                selectedPurchaseEntityId = selectedEntity.getId();
                entityName = selectedEntity.getDescription();
                setEntity(entityNumber + " - " + entityName);
                // Vouchers are loaded into VouchersData first, so the voucher spinner built next
                // reads this entity's vouchers.
                if (position > 0) {
                    getEntityVouchersList();
                    ResponseVoucher entityVouchers = new ResponseVoucher();
                    entityVouchers.setVouchers(VouchersData.getAllVouchers());
                    formatVoucherChooser(entityVouchers);
                } else {
                    hideVoucherFields();
                }

                // A pinless entity resets the purchase type unless a favourite is being applied,
                // which sets its own purchase type.
                if (isPinless && !selectedFavorite) {
                    // With a single voucher only auto recharge applies, so position 1 is selected
                    // and the row hidden; otherwise position 0 is selected, whose listener sets
                    // the last voucher aside, and the row is shown.
                    if (VouchersData.getAllVouchers().size() == 1) {
                        initSpinnerPurchaseType();
                        spinnerPurchaseType.setSelection(1);
                        linearLayoutPurchaseType.setVisibility(View.GONE);
                    } else {
                        initSpinnerPurchaseType();
                        spinnerPurchaseType.setSelection(0);
                        linearLayoutPurchaseType.setVisibility(View.VISIBLE);
                    }
                }

                // The amount row starts hidden after any entity change; the voucher listener may
                // show it again.
                linearLayoutAmount.setVisibility(View.GONE);
                spinnerVoucherEntityPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Fetches the accountant types and keeps the response in responseCredelecList; failures are
     * ignored.
     */
    private void consultAccountantTypes() {
        RequestCredelecListTypes requestCredelecList = new RequestCredelecListTypes();
        BasePostSpiceRequest<ResponseCredelecListTypes> request = new BasePostSpiceRequest<ResponseCredelecListTypes>(
                ResponseCredelecListTypes.class,
                requestCredelecList,
                getParentFragmentManager(),
                "json/priv/accountants/fa/types");
        request.setRetryPolicy(null);
        spiceManager.execute(request, new ConsultAccountantTypesListener());
    }

    private class ConsultAccountantTypesListener implements RequestListener<ResponseCredelecListTypes> {

        @Override
        public void onRequestFailure(SpiceException e) {
        }

        @Override
        public void onRequestSuccess(ResponseCredelecListTypes responseCredelecListTypes) {
            // Only stores the response; nothing else in this listener reacts to it.
            responseCredelecList = responseCredelecListTypes;
        }
    }

    private void initFrequentMetersActions(VoucherPurchaseEntity selectedCredelecEntity) {
        boolean clientHasAccountantFrequentActions = false;

        if (responseCredelecList != null && !responseCredelecList.getCredelecTypeList().isEmpty()) {
            for (CredelecType credelecEntityСhosen : responseCredelecList.getCredelecTypeList()) {

                if (credelecEntityСhosen.getCode().equals(String.valueOf(selectedCredelecEntity.getId()))) {
                    clientHasAccountantFrequentActions = true;
                    break;
                }

            }
        }

        if (clientHasAccountantFrequentActions) {

            List<CurrentAccountDetail> clientAccounts = new ArrayList<>();
            for (CurrentAccountDetail currentAccounts : responseCurrentAccountsList.getCurrentAccount()) {
                if (currentAccounts.getBaseCur().equalsIgnoreCase("MZN")) {
                    clientAccounts.add(currentAccounts);
                }
            }
            responseCurrentAccountsList.setCurrentAccount(clientAccounts);
        }

    }

    /**
     * Selects the favourite's voucher in the voucher spinner and then clears selectedFavorite,
     * which ends the favourite's hold on entity changes.
     */
    private void populateSpinnerVoucher() {
        if (spinnerVoucher != null) {
            // Loops over adapter items, comparing each voucher id with the favourite's.
            SpinnerAdapter adapter = spinnerVoucher.getAdapter();

            // for a pinless entity the first element is default text, we must skip it
            int itensInSpinner = isPinless ? adapter.getCount() - 1 : adapter.getCount();
            if (itensInSpinner > 0) {

                int i = 0;
                Voucher voucherInSpinner = null;
                while (i < itensInSpinner) {
                    voucherInSpinner = (Voucher) adapter.getItem(i);
                    // Null items are skipped.
                    if (voucherInSpinner == null) {
                        i++;
                        continue;
                    } else if (voucherInSpinner.getVoucherId() == favoriteMeterData.getVoucherId()) {
                        // Adapter item i is the voucher shown at spinner position i + 1 when the
                        // prompt row is at position 0, at position i otherwise.
                        spinnerVoucher.setSelection(isPinless ? i + 1 : i); //plus 1 to not select default text
                        // A zero-amount voucher takes its amount from the favourite's pinless
                        // value.
                        if (voucherInSpinner.getAmount() == 0) {
                            editTextPinLessValue.setText(favoriteMeterData.getAmount());
                        }
                        // Clearing the flag here lets later entity changes clear fields and move
                        // the country spinner again.
                        selectedFavorite = false;
                        break;
                    }
                    i++;

                }
            }
        }
    }

    /**
     * Binds vouchers to the voucher spinner and records the chosen voucher's id, reference,
     * description and amount.
     */
    private void formatVoucherChooser(final ResponseVoucher response) {
        spinnerVoucher.setAdapter(new VouchersSpinnerAdapter(getActivity(),
                R.layout.row_spinner_vouchers_chooser, response.getVouchers(), isPinless));
        spinnerVoucher.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For a pinless entity the adapter puts a prompt row at position 0, so positions
                // from 1 are shifted down by one. Positions 0 and 1 then both resolve to index 0.
                if (isPinless && position >= 1) {
                    position = position - 1;
                }
                // Id, reference and description come from VouchersData, and the amount from the
                // response list at the same index.
                final String selectedVoucher = VouchersData.getAllVouchers().get(position).getVoucherId() + "";
                selectedVoucherRef = VouchersData.getAllVouchers().get(position).getReference();
                final String selectedVoucherDescription = VouchersData.getAllVouchers().get(position).getDescription();

                setVoucher(selectedVoucher, selectedVoucherDescription);
                voucherDesc = selectedVoucherDescription;

                // A zero amount for a pinless entity shows the amount row; a positive amount hides
                // it and clears the pinless value; a zero amount for other entities leaves it as
                // the entity listener set it.
                spinnerVoucherAmount = response.getVouchers().get(position).getAmount();

                if (spinnerVoucherAmount == 0 && isPinless) {
                    linearLayoutAmount.setVisibility(View.VISIBLE);
                }
                if (spinnerVoucherAmount > 0) {
                    linearLayoutAmount.setVisibility(View.GONE);
                    editTextPinLessValue.setText("");
                }
                spinnerVoucherPosition = position;

                // While a favourite is being applied, the first voucher selection hands over to
                // populateSpinnerVoucher to pick the favourite's voucher.
                if (selectedFavorite) {
                    if (favoriteMeterData != null) {
                        populateSpinnerVoucher();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Label of the country code row; shown and hidden with the other phone fields.
     */
    private TextView textViewCountryFieldLabel;

    /**
     * Binds the country list to the country spinner; each selection stores the code and writes it
     * with a plus sign into the text field.
     */
    private void formatCountryCodeChooser(final ResponseCountryCodeList response) {

        spinnerCountryCode.setAdapter(new CountryCodeSpinnerAdapter(getActivity(),
                R.layout.row_spinner_country_code_chooser, response.getCountryCodes()));
        spinnerCountryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected code is kept in a local first and then stored in the field of the
                // same name.
                final String selectedCountryCode = response.getCountryCodes().get(position).getCode() + "";
                VoucherPurchaseFragment.this.selectedCountryCode = selectedCountryCode;
                // Passes false so setCountryCode does not select the spinner again from inside its
                // own listener.
                setCountryCode(selectedCountryCode, false);
                spinnerCountryCodePosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Requests the purchase entity list; the response goes to
     * onRequestVoucherPurchaseEntityListComplete.
     */
    private void getVoucherPurchaseEntityList() {
        Log.v(this.tag, "EntitiesListFragment getVoucherPurchaseEntityList");

        RequestVoucherPurchaseEntityList voucherPurchase = new RequestVoucherPurchaseEntityList();

        BasePostSpiceRequest<ResponseVoucherPurchaseEntity> request = new BasePostSpiceRequest<ResponseVoucherPurchaseEntity>(
                ResponseVoucherPurchaseEntity.class,
                voucherPurchase,
                getParentFragmentManager(),
                "json/priv/voucher/purchase/entl");
        LoadingFragmentHandler.keepLoadingAlive = false;
        request.setRetryPolicy(null);
        spiceManager.execute(request, new VoucherPurchaseEntitySpiceRequestListener());
    }

    /**
     * Shows the fields that fit the selected entity's vouchers and stores those vouchers in
     * VouchersData.
     */
    private void getEntityVouchersList() {
        // A null or non-numeric entity number, as after the placeholder, skips everything
        // including the purchase-type row.
        if (StringUtils.isNotBlank(entityNumber) && StringUtils.isNumeric(entityNumber)) {

            VoucherPurchaseEntity entity = VoucherEntitiesData.getEntity(Integer.parseInt(this.entityNumber));
            if (entity != null) {
                // An entity without vouchers hides all voucher, phone and additional fields.
                if (entity.getVouchers() != null && !entity.getVouchers().isEmpty()) {

                    // The first voucher decides the layout and the additional field for the whole
                    // entity.
                    Voucher firstVoucher = entity.getVouchers().get(0);

                    // Old amount, phone and additional values are cleared unless a favourite is
                    // being applied.
                    if (!selectedFavorite) {
                        edittextTransferAmount.setText("");
                    }

                    // The country resets to +258 on every entity change; the spinner only moves
                    // when no favourite is being applied.
                    setCountryCode(MOZ_PHONE_CODE, true);

                    if(!selectedFavorite) {
                        editTextPhoneNumberValue.setText("");
                        editTextAdditionalFieldValue.setText("");
                    }

                    // A first voucher with amount 0.0 on a non-pinless entity gives a free-amount
                    // form with no voucher spinner; an amount of 50 shows the spinner instead.
                    if (!(firstVoucher.getAmount() > 0) && !isPinless) {
                        textVoucherTypeLabel.setVisibility(View.GONE);
                        spinnerVoucher.setVisibility(View.GONE);
                        linearLayoutSpinnerVoucher.setVisibility(View.GONE);
                        linearLayoutTransferValue.setVisibility(View.VISIBLE);
                        edittextTransferAmount.setVisibility(View.VISIBLE);
                        textViewTransferValueCurrency.setVisibility(View.VISIBLE);
                        textViewAmountLabel.setVisibility(View.VISIBLE);
                        // The spinner is hidden, so its listener will not set the voucher; the id
                        // and description come straight from the first voucher.
                        selectedVoucherId = firstVoucher.getVoucherId() + "";
                        voucherDescription = firstVoucher.getDescription();
                    } else {
                        textVoucherTypeLabel.setVisibility(View.VISIBLE);
                        linearLayoutSpinnerVoucher.setVisibility(View.VISIBLE);
                        spinnerVoucher.setVisibility(View.VISIBLE);
                        edittextTransferAmount.setVisibility(View.GONE);
                        linearLayoutTransferValue.setVisibility(View.GONE);
                        textViewTransferValueCurrency.setVisibility(View.GONE);
                        textViewAmountLabel.setVisibility(View.GONE);
                    }

                    // The entity's vouchers go into VouchersData, which the voucher spinner and
                    // the simulation read.
                    VouchersData.addVouchers(entity.getVouchers());

                    if (StringUtils.isNotBlank(firstVoucher.getField())) {
                        // The label is looked up as the field name trimmed and lower-cased plus
                        // "_label", so a field " Nib " looks for nib_label; without that resource
                        // the trimmed field name is shown.
                        int resourceId = getResources().getIdentifier(firstVoucher.getField().trim().toLowerCase() + "_label", "string",
                                getActivity().getPackageName());

                        String label;
                        if (resourceId == 0) {
                            label = firstVoucher.getField().trim();
                        } else {
                            label = getResources().getString(resourceId);
                        }

                        textViewAdditionalFieldLabel.setText(label);
                        textViewAdditionalFieldLabel.setVisibility(View.VISIBLE);

                        // The length filter is set before the favourite's value is written, so a
                        // longer value is cut to the voucher's maximum field size.
                        InputFilter[] filterArray = new InputFilter[1];
                        filterArray[0] = new InputFilter.LengthFilter(firstVoucher.getFieldMaxSize());

                        editTextAdditionalFieldValue.setFilters(filterArray);
                        editTextAdditionalFieldValue.setVisibility(View.VISIBLE);

                        if(selectedFavorite){
                            if(favoriteMeterData.getAdditionalValue() != null){
                                editTextAdditionalFieldValue.setText(favoriteMeterData.getAdditionalValue());
                            }
                        }

                        additionalLayout.setVisibility(View.VISIBLE);
                    } else {
                        textViewAdditionalFieldLabel.setText("");
                        textViewAdditionalFieldLabel.setVisibility(View.GONE);

                        // A LengthFilter of 0 blocks all typing while the field is hidden; a
                        // favourite's value is not cleared first.
                        if(!selectedFavorite) {
                            editTextAdditionalFieldValue.setText("");
                        }

                        InputFilter[] filterArray = new InputFilter[1];
                        filterArray[0] = new InputFilter.LengthFilter(0);

                        editTextAdditionalFieldValue.setFilters(filterArray);
                        editTextAdditionalFieldValue.setVisibility(View.GONE);

                        additionalLayout.setVisibility(View.GONE);
                    }

                    // A voucher entity always shows the phone fields.
                    textViewPhoneLabel.setVisibility(View.VISIBLE);
                    textViewCountryFieldLabel.setVisibility(View.VISIBLE);
                    spinnerCountryCode.setVisibility(View.VISIBLE);
                    editTextCountryCode.setVisibility(View.VISIBLE);
                    editTextPhoneNumberValue.setVisibility(View.VISIBLE);
                    phoneNumberValueContainer.setVisibility(View.VISIBLE);

                } else {
                    hideVoucherFields();
                }

            }

            // The purchase-type row follows the entity's pinless flag even when the entity has no
            // vouchers.
            if (entity != null && entity.isPinLess()) {
                linearLayoutPurchaseType.setVisibility(View.VISIBLE);
            } else {
                linearLayoutPurchaseType.setVisibility(View.GONE);
            }


        }
    }

    /**
     * Builds the country list from numbered string resources code_NNN, name_NNN and iso_NNN,
     * starting at 001 and stopping at the first number whose code or name is blank or missing; for
     * example i = 12 reads code_012.
     */
    private void getCountryCodeList() {
        Log.d(tag, "getCountryCodeList!");
        // local list var
        List<CountryCode> cList = new ArrayList<>();
        // i-iterator
        Integer i = 1;
        // merge code prefix
        String sCode = "code_" + StringUtils.leftPad("" + i, 3, "0");
        // merge name prefix
        String sName = "name_" + StringUtils.leftPad("" + i, 3, "0");
        // merge iso prefix
        String sIso = "iso_" + StringUtils.leftPad("" + i, 3, "0");
        // identifier for country code
        int rCode = getResources().getIdentifier(sCode, "string", this.getActivity().getPackageName());
        // resolve code text, empty when missing
        String sCodeText = rCode == 0 ? "" : (String) getResources().getText(rCode);
        // identifier for country name
        int rName = getResources().getIdentifier(sName, "string", this.getActivity().getPackageName());
        // resolve name text, empty when missing
        String sNameText = rName == 0 ? "" : (String) getResources().getText(rName);
        // identifier for country iso
        int rIso = getResources().getIdentifier(sIso, "string", this.getActivity().getPackageName());
        // resolve iso text, empty when missing
        String sIsoText = rIso == 0 ? "" : (String) getResources().getText(rIso);
        // loop thru all possible entries
        while (StringUtils.isNotBlank(sCodeText) && StringUtils.isNotBlank(sNameText)) {
            // country code row local variable
            CountryCode accRow = new CountryCode();
            // The ISO text can be empty, because the loop only needs a code and a name.
            accRow.setCode(sCodeText);
            accRow.setName(sNameText);
            accRow.setIso(sIsoText);
            // add row to local list
            cList.add(accRow);
            // increase iterator
            i++;
            // merge code prefix
            sCode = "code_" + StringUtils.leftPad("" + i, 3, "0");
            // merge name prefix
            sName = "name_" + StringUtils.leftPad("" + i, 3, "0");
            // merge iso prefix
            sIso = "iso_" + StringUtils.leftPad("" + i, 3, "0");
            // try to catch errors

            try {
                // identifier for country code
                rCode = getResources().getIdentifier(sCode, "string", this.getActivity().getPackageName());
                // resolve code text, empty when missing
                sCodeText = rCode == 0 ? "" : (String) getResources().getText(rCode);
                // identifier for country name
                rName = getResources().getIdentifier(sName, "string", this.getActivity().getPackageName());
                // resolve name text, empty when missing
                sNameText = rName == 0 ? "" : (String) getResources().getText(rName);
                // identifier for country iso
                rIso = getResources().getIdentifier(sIso, "string", this.getActivity().getPackageName());
                // resolve iso text, empty when missing
                sIsoText = rIso == 0 ? "" : (String) getResources().getText(rIso);
            } catch (Resources.NotFoundException ex) {
            }
        }

        // default country entry
        CountryCode mofCountry = new CountryCode();
        // Default country entry using the Mozambique code and ISO.
        mofCountry.setCode(MOZ_PHONE_CODE);
        mofCountry.setName(getResources().getString(R.string.voucher_phone_default_country));
        mofCountry.setIso(MOZ_ISO_CODE);

        // The default is appended only when an equal entry is not already in the list.
        if (cList.isEmpty() || !cList.contains(mofCountry)) {
            cList.add(mofCountry);
        }

        // populate data
        CountryCodeData.addCountryCodes(cList);

        // The list goes both into CountryCodeData, which setCountryCode searches, and into the
        // spinner.
        ResponseCountryCodeList response = new ResponseCountryCodeList();
        response.setCountryCodes(cList);
        formatCountryCodeChooser(response);

        // The default is selected unless a favourite is being applied.
        int mofCountryPosition = cList.indexOf(mofCountry);
        if (mofCountryPosition > -1 && !selectedFavorite) {
            spinnerCountryCode.setSelection(mofCountryPosition);
        }

    }

    /**
     * Gathers the form into a voucher purchase simulation request, validates it, and posts it when
     * validation passes.
     */
    private void getVoucherPurchaseSimulation() {
        // Kept in a local because validateFields may set this.entityNumber to null.
        final String selectedVoucherDtaaEntityId = this.entityNumber;

        // Kept so the confirmation activity gets the description that was validated.
        confirmationVoucherDescription = voucherDescription;

        if (StringUtils.isNotBlank(selectedVoucherId)) {
            // A serialized copy of the stored voucher is changed below, so the voucher held in
            // VouchersData keeps its own amount and identity.
            this.voucher = SerializationUtils.clone(VouchersData.getVoucher(Long.parseLong(selectedVoucherId)));
            // For auto recharge the amount comes from the pinless field, or 0.00 when it is empty
            // or the entity is not pinless; a zero amount makes the next block read the visible
            // amount fields.
            if (voucher != null && isPinLessSelected) {
                if (!etTransferPinLessAmountListener.getFormattedText().equals("") && isPinless) {
                    this.voucher.setAmount(Double.parseDouble(etTransferPinLessAmountListener.getFormattedText()));
                } else {
                    this.voucher.setAmount(0.00);
                }
            }
        }

        String extraPhoneNumber = "";

        final String phoneNumber;
        // A blank phone gives an empty number, which validation reports.
        if (StringUtils.isNotBlank(editTextPhoneNumberValue.getText().toString())) {
            phoneNumber = editTextPhoneNumberValue.getText().toString();

            // The prefix text and number are joined, so +258 and 841234567 give +258841234567.
            extraPhoneNumber = editTextCountryCode.getText().toString() + phoneNumber;
        } else {
            phoneNumber = "";
        }

        String selectedAmount = "";
        if (voucher != null && voucher.getAmount() > 0) {
            // A positive voucher amount wins and is turned into text, so 150.5 becomes "150.5".
            selectedAmount += voucher.getAmount();

        } else {
            if (linearLayoutAmount.getVisibility() == View.VISIBLE) {
                selectedAmount = etTransferPinLessAmountListener.getFormattedText();
            }

            // When both amount rows are visible the transfer value, checked last, wins.
            if (linearLayoutTransferValue.getVisibility() == View.VISIBLE) {

                selectedAmount = etTransferAmountListener.getFormattedText();
            }
            // With both rows hidden the spinner voucher's amount is used, so 0.0 becomes "0.0" and
            // fails the amount check when a description is set.
            if (linearLayoutAmount.getVisibility() == View.GONE && linearLayoutTransferValue.getVisibility() == View.GONE) {
                selectedAmount = "" + spinnerVoucherAmount;
            }
        }

        String additionalFieldVoucherCode = "";
        String regExp = "";
        String additionalFieldValue = "";
        // The additional value, pattern and field code are read only when the voucher defines a
        // field.
        if (voucher != null) {
            if (StringUtils.isNotBlank(voucher.getField())) {
                additionalFieldValue = editTextAdditionalFieldValue.getText().toString();
                regExp = voucher.getRegularExpression();
                additionalFieldVoucherCode = voucher.getField();
            }
        }

        // Validation sees the voucher before the pinless swap below.
        boolean passedValidation = validateFields(voucher, entityNumber, confirmationVoucherDescription,
                additionalFieldValue, regExp, additionalFieldVoucherCode, selectedAmount, phoneNumber,
                checkBox.isChecked());

        // For auto recharge the copy takes the set-aside voucher's reference, id, description and
        // field while keeping the amount set above; selectedVoucherId follows so the request
        // carries that id.
        if (spinnerPurchaseType.getSelectedItemPosition() == 1) {
            if (voucher != null && pinLessVoucher != null && isPinLessSelected) {
                if (!VouchersData.getAllVouchers().isEmpty()) {
                    this.voucher.setReference(pinLessVoucher.getReference());
                    this.voucher.setVoucherId(pinLessVoucher.getVoucherId());
                    this.voucher.setDescription(pinLessVoucher.getDescription());
                    this.voucher.setField(pinLessVoucher.getField());
                    selectedVoucherId = String.valueOf(pinLessVoucher.getVoucherId());
                }
            }
        }

        if (passedValidation) {

            if (voucher != null) {
                // The voucher's phone flag "S" is sent as "true" and anything else as "false".
                String phone = "false";
                if (Objects.requireNonNull(voucher.getPhone()).trim().equals("S")) {
                    phone = "true";
                }

                // Amount, phone and additional value are sent as text; the first two arguments are
                // null.
                request = new RequestVoucherPurchase(null, null,
                        this.debitAccountNumber,
                        selectedVoucherDtaaEntityId,
                        selectedVoucherId,
                        voucher.getReference(),
                        selectedAmount,
                        voucher.getCurrency(),
                        extraPhoneNumber,
                        phone,
                        voucher.getField(),
                        additionalFieldValue);

                // The default authentication type, if any, is attached as the filled credential.
                AuthenticationMethod auth = PersistentData.getSingleton().getDefaultAuthenticationMethod();
                if( auth != null){
                    request.setFilledCred(new FilledCredential(String.valueOf(auth.getType())));
                }

                // The response goes to onRequestVoucherPurchaseSimulationComplete through the
                // simulation listener.
                BasePostSpiceRequest<ResponseVoucherPurchaseSimulation> sRequest = new BasePostSpiceRequest<>(
                        ResponseVoucherPurchaseSimulation.class,
                        request,
                        getParentFragmentManager(),
                        "json/priv/voucher/purchase/simul");
                sRequest.setRetryPolicy(null);
                spiceManager.execute(sRequest, new VoucherPurchaseSimulationRequestListener());
            }

        }
    }

    /**
     * On success opens the confirmation activity with the simulation, request and selections;
     * otherwise passes the response on to the error handler.
     */
    public void onRequestVoucherPurchaseSimulationComplete(ResponseVoucherPurchaseSimulation response) {
        Log.d(tag, "onRequestVoucherPurchaseSimulationComplete: " + response);
        if (response != null) {
            if (response.getType() == null) {
                // Restores the description chosen in the voucher spinner, which the pinless swap
                // may have replaced, before the voucher is sent.
                voucher.setDescription(voucherDesc);
                startActivity(new Intent(getActivity(), VoucherPurchaseConfirmationFragment.class)
                        .putExtra(ActivitiesWorkFlow.VOUCHER_PURCHASE_CONFIRMATION_TAG, response)
                        .putExtra(ActivitiesWorkFlow.VOUCHER_PURCHASE_REQUEST_TAG, request)
                        .putExtra(ActivitiesWorkFlow.ENTITY_NAME_TAG, entityName)
                        .putExtra(ActivitiesWorkFlow.VOUCHER_DESCRIPTION_TAG, confirmationVoucherDescription)
                        .putExtra(ActivitiesWorkFlow.VOUCHER_PIN_LESS_TAG, spinnerPurchaseType.getSelectedItemPosition() == 1)
                        .putExtra(ActivitiesWorkFlow.VOUCHER_PURCHASE_TAG, voucher)
                        .putExtra(ActivitiesWorkFlow.ENTITY_NUMBER_TAG, entityNumber)
                        .putExtra(ActivitiesWorkFlow.SERVICE_INFO_TRANSFER_PREFIX_TAG, selectedCountryCode));
                return;
            } else {
                // An error response re-attaches any pending entity list listener and falls through
                // to the error handler, as a null response does.
                spiceManager.addListenerIfPending(ResponseVoucherPurchaseEntity.class, null,
                        new VoucherPurchaseEntitySpiceRequestListener());
            }
        }

        ErrorHandler.handlePrivateError(response, getActivity());
    }

    /**
     * Collects every problem into one list and shows them together in a single dialog, returning
     * false when any were found.
     */
    private boolean validateFields(final Voucher voucher, final String entityNumber, final String voucherDescription, final String additionalFieldValue,
                                   final String regExp, final String additionalFieldVoucherCode, final String amount, final String phoneNumber,
                                   final boolean isChecked) {

        boolean passedValidation = true;
        final ArrayList<String> errors = new ArrayList<>();

        // An unknown entity also clears this.entityNumber.
        if (StringUtils.isBlank(entityNumber) || VoucherEntitiesData.getEntity(Integer.parseInt(entityNumber)) == null) {
            errors.add(getResources().getString(R.string.error_invalid_entity));
            this.entityNumber = null;
        }

        // A missing voucher or description is only an error for pinless entities.
        if ((voucher == null || StringUtils.isBlank(voucherDescription)) && isPinless) {
            errors.add(getResources().getString(R.string.error_invalid_voucher));
        }

        // With a description set the amount must be a number above zero, so "0.00" or "" fails.
        if (StringUtils.isNotBlank(voucherDescription)) {
            // Checks if amount is blank or less than or equal to zero

            if (StringUtils.isBlank(amount) || Double.parseDouble(amount) <= 0) {
                errors.add(getResources().getString(R.string.error_invalid_amount));
            }
        }

        // The stored voucher is only read to name the error when the additional value fails its
        // pattern.
        Voucher voucherSelected = VouchersData.getVoucher(Long.parseLong(selectedVoucherId));

        if (StringUtils.isBlank(phoneNumber)) {
            errors.add(getResources().getString(R.string.error_phone_number));
        }

        // For +258 the number must match the Mozambican pattern, and every number must be digits
        // only; +351 with 912345678 passes, +258 with 912345678 fails.
        if (StringUtils.isNotBlank(phoneNumber)) {
            String countryCode = editTextCountryCode.getText().toString().replace("+", "");
            if (StringUtils.isBlank(countryCode)) {
                errors.add(getResources().getString(R.string.country_code_unknown));
            } else if ((MOZ_PHONE_CODE.equals(countryCode) && !phoneNumber.matches(MOZ_PHONE_NUMEBER_REGEX))
                    || !phoneNumber.matches(INT_PHONE_NUMEBER_REGEX)) {
                errors.add(getResources().getString(R.string.error_phone_number));
            }
        }

        // The additional value must match the voucher's pattern in full; the error text comes from
        // a "<field>_error" resource or falls back to the trimmed field name.
        if (StringUtils.isNotBlank(regExp) && !additionalFieldValue.matches(regExp)) {
            int ResourceId = getResources().getIdentifier(voucherSelected.getField().trim().toLowerCase() + "_error", "string",
                    getActivity().getPackageName());
            String error;

            if (ResourceId == 0) {
                error = voucherSelected.getField().trim();
            } else {
                error = getResources().getString(ResourceId);
            }

            errors.add(error);
        }

        // The agreement checkbox must be ticked.
        if (!isChecked) {
            errors.add(getResources().getString(R.string.error_agreement));

        }

        if (!errors.isEmpty()) {
            DynamicErrorDialogFragment errorDialog = new DynamicErrorDialogFragment(getResources().getString(R.string.error),
                    errors, (AppCompatActivity) getActivity());
            errorDialog.show();
            passedValidation = false;
        }

        return passedValidation;
    }

    @Override
    public void onDestroy() {
        // Stops the SpiceManager only if it was started.
        if (spiceManager.isStarted())
            spiceManager.shouldStop();
        super.onDestroy();
    }

    /*
     * Public - Getters and Setters
     * */

    public void setEntity(String entity) {
        // "12 - Name" gives number "12" and name "Name".
        entityNumber = parseEntityNumber(entity);
        entityName = parseEntityName(entity);
        VoucherPurchaseEntity entityTemp = VoucherEntitiesData.getEntity(Integer.parseInt(entityNumber));
        // A missing entity or an id of 0 or less, such as the placeholder, clears both values.
        if (entityTemp == null || entityTemp.getId() <= 0) {
            entityNumber = null;
            entityName = null;
        }
    }

    /**
     * Records the chosen voucher's id and description for the simulation.
     */
    public void setVoucher(String voucher, String description) {
        selectedVoucherId = voucher;
        voucherDescription = description;
    }

    /**
     * Writes a code into the country field with a plus sign and, when asked, selects the matching
     * spinner row; a null code changes nothing.
     */
    private void setCountryCode(String countryCode, boolean shouldUpdateCountryCode) {
        if (countryCode == null) {
            return;
        }
        // Stored without the plus sign; the focus listener compares against this value.
        lastValidCountryCode = countryCode.replace("+", "");
        if (!countryCode.startsWith("+")) {
            countryCode = "+" + countryCode;
        }
        editTextCountryCode.setText(countryCode);
        String stripedCountryCode = countryCode.replace("+", "");

        InputFilter[] filterArray = new InputFilter[1];
        if (MOZ_PHONE_CODE.equals(stripedCountryCode)) {
            filterArray[0] = new InputFilter.LengthFilter(MOZ_PHONE_NUMBER_LENGHT);
        } else {
            filterArray[0] = new InputFilter.LengthFilter(INT_PHONE_NUMBER_LENGHT);
        }

        // The lookup object holds only the stripped code; when found, and no favourite is being
        // applied, its row is selected.
        if (shouldUpdateCountryCode) {
            CountryCode tempConstry = new CountryCode();
            tempConstry.setCode(countryCode.replace("+", ""));
            int mofCountryPosition = CountryCodeData.getAllCountryCodes().indexOf(tempConstry);

            if (mofCountryPosition > -1 && !selectedFavorite) {
                spinnerCountryCode.setSelection(mofCountryPosition);
            }
        }
    }

    private String parseEntityNumber(String entity) {
        // Splits on "-" and drops spaces from the first part, so "12 - Name" gives "12".
        String[] chunks = entity.split("-");
        return chunks[0].replace(" ", "");
    }

    private String parseEntityName(String entity) {
        // Splits on " - " and returns the second part, so the input needs that separator.
        String[] entityParts = entity.split(" - ");

        return entityParts[1];
    }

    /**
     * Clears the selected voucher, hides voucher, amount, phone and additional fields, and hands
     * VouchersData an empty list.
     */
    private void hideVoucherFields() {
        voucherDescription = null;
        selectedVoucherId = null;

        textVoucherTypeLabel.setVisibility(View.GONE);
        spinnerVoucher.setVisibility(View.GONE);
        edittextTransferAmount.setText("");
        edittextTransferAmount.setVisibility(View.GONE);
        linearLayoutTransferValue.setVisibility(View.GONE);
        textViewTransferValueCurrency.setVisibility(View.GONE);
        textViewAmountLabel.setVisibility(View.GONE);
        VouchersData.addVouchers(new ArrayList<>());

        // Phone and additional fields are hidden with the voucher fields.
        hidePhoneFields();
        hideAdditionalFields();
    }

    private void hidePhoneFields() {
        textViewPhoneLabel.setVisibility(View.GONE);
        spinnerCountryCode.setVisibility(View.GONE);
        textViewCountryFieldLabel.setVisibility(View.GONE);
        // Hiding the phone fields also resets the country code to +258.
        setCountryCode(MOZ_PHONE_CODE, true);
        editTextCountryCode.setVisibility(View.GONE);
        editTextPhoneNumberValue.setVisibility(View.GONE);
        phoneNumberValueContainer.setVisibility(View.GONE);
    }

    private void hideAdditionalFields() {
        textViewAdditionalFieldLabel.setText("");
        textViewAdditionalFieldLabel.setVisibility(View.GONE);

        editTextAdditionalFieldValue.setText("");

        // A LengthFilter of 0 blocks typing while the field is hidden.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(0);

        editTextAdditionalFieldValue.setFilters(filterArray);
        editTextAdditionalFieldValue.setVisibility(View.GONE);
        additionalLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // setHasOptionsMenu in onCreate makes this run; it hides the new-message menu item on this
        // screen.
        MenuItem refresh = menu.findItem(R.id.menu_action_new_message);
        refresh.setVisible(false);
    }

}
