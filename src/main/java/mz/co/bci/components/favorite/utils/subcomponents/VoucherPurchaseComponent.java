/*
 * Builds and runs a form for buying a voucher from a dealer entity, or for editing a saved
 * favorite of that kind, on top of an inflated layout. The constructor starts an asynchronous
 * entity-list request, then fills a country-code spinner from numbered string resources. When the
 * entity list arrives, it fills the dealer spinner. Picking a dealer loads its vouchers into the
 * shared VouchersData store and fills the voucher spinner from that store. The purchase-type
 * spinner switches between a voucher code and a pin-less recharge by taking the store's last
 * voucher out or putting it back. The fields, the spinners' listeners and the meter all share this
 * state, and getRequestData and validateFields read it back into a FavoriteMeter.
 */
package mz.co.bci.components.favorite.utils.subcomponents;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.ArrayList;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.components.Adapters.CountryCodeSpinnerAdapter;
import mz.co.bci.components.Adapters.VoucherPurchaseEntitySpinnerAdapter;
import mz.co.bci.components.Adapters.VouchersOperationTypeSpinnerAdapter;
import mz.co.bci.components.Adapters.VouchersSpinnerAdapter;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.components.favorite.utils.Utils;
import mz.co.bci.components.favorite.utils.bind.UiBinderInterface;
import mz.co.bci.db.CountryCodeData;
import mz.co.bci.db.VoucherEntitiesData;
import mz.co.bci.db.VouchersData;
import mz.co.bci.jsonparser.Objects.CountryCode;
import mz.co.bci.jsonparser.Objects.Voucher;
import mz.co.bci.jsonparser.Objects.VoucherPurchaseEntity;
import mz.co.bci.jsonparser.RequestObjects.RequestVoucherPurchaseEntityList;
import mz.co.bci.jsonparser.Responseobjs.FavoriteMeter;
import mz.co.bci.jsonparser.Responseobjs.FavoriteMeterData;
import mz.co.bci.jsonparser.Responseobjs.ResponseCountryCodeList;
import mz.co.bci.jsonparser.Responseobjs.ResponsePriceList;
import mz.co.bci.jsonparser.Responseobjs.ResponseVoucher;
import mz.co.bci.jsonparser.Responseobjs.ResponseVoucherPurchaseEntity;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.spiceRequests.PriceListRequestListener;
import mz.co.bci.utils.EditTexBlanktFormatterListener;

import org.apache.commons.lang3.StringUtils;

/**
 * The meter field selects the mode. When it is null, the spinner listeners pick defaults and
 * rebuild adapters. When it is non-null, its data prefills the form, the dealer spinner is locked,
 * and getRequestData writes into that same object.
 */
public class VoucherPurchaseComponent extends LinearLayout implements UiBinderInterface {
    private LinearLayout linearLayoutPurchaseType;
    private LinearLayout linearLayoutSpinnerVoucher;
    private LinearLayout linearLayoutTransferValue;
    private LinearLayout linearLayoutAmount;
    private LinearLayout phoneNumberValueContainer;

    private TextView textVoucherTypeLabel;
    private TextView textViewAmountLabel;
    private TextView textViewTransferValueCurrency;
    private TextView textViewAdditionalFieldLabel;
    private TextView textViewCountryFieldLabel;
    private TextView editTextPhoneLabel;

    private EditText editTextTransferValue;
    private EditText editTextPinLessValue;
    private EditText editTextAdditionalFieldValue;
    private EditText editTextCountryCode;
    private EditText editTextPhoneNumberValue;

    private Spinner spinnerVoucherDealer;
    private Spinner spinnerPurchaseType;
    private Spinner spinnerVoucher;
    private Spinner spinnerCountryCode;

    private LinearLayout additionalLayout;

    /**
     * Spinner index of the chosen voucher in the voucher list, or -1 before any choice. The dealer
     * listener resets it to 0 on every dealer change, and formatVoucherChooser reselects it for a
     * new favorite.
     */
    private int spinnerVoucherPosition = -1;

    /**
     * The last voucher of the store, set aside by the purchase-type listener when "get voucher
     * code" is chosen and put back when pin-less recharge is chosen.
     */
    private Voucher pinLessVoucher;

    /**
     * Id of the chosen dealer entity as a string, and its description. setEntity and
     * validateFields null them when the id does not name a stored entity with an id above zero.
     */
    private String entityNumber = null;
    private String entityName = null;
    private String voucherDesc = null;
    /**
     * Voucher id string of the last voucher spinner choice. getRequestData parses it with
     * Long.parseLong, so it must hold digits or be null or empty.
     */
    private String favoriteVoucherId;
    private String selectedVoucherId = null;

    private final FragmentManager fragmentManager;
    private final SpiceManager spiceManager;
    private final Activity activity;
    /**
     * Null for a new purchase. Otherwise it is the favorite being edited, whose data fills the
     * fields.
     */
    private final FavoriteMeter meter;

    /**
     * LayoutInflater.inflate with attachToRoot true returns the root, so this is the component
     * itself, and findViewById searches the inflated children.
     */
    private final View view;
    /**
     * Country dialing code from the last country spinner choice. It is stored as the prefix in
     * getRequestData.
     */
    private String code;
    private double spinnerVoucherAmount;
    private EditTexBlanktFormatterListener etTransferAmountListener;
    private EditTexBlanktFormatterListener etTransferPinLessAmountListener;
    /**
     * True while the chosen entity or purchase type is pin-less. It decides the voucher adapter's
     * layout, the amount field, and the labels on the phone number field.
     */
    private boolean isPinless = false;
    private String voucherDescription = null;

    /**
     * A Mozambican number has nine digits starting with 8, so "841234567" matches
     * MOZ_PHONE_NUMEBER_REGEX. Any other country only needs one or more digits.
     */
    private final String MOZ_PHONE_CODE = "258";
    private final String MOZ_PHONE_NUMEBER_REGEX = "^8[0-9]{8}$";
    private final String INT_PHONE_NUMEBER_REGEX = "\\d+";
    /**
     * Length caps chosen in setCountryCode: 9 for the code 258, and 14 for any other code.
     */
    private final int MOZ_PHONE_NUMBER_LENGHT = 9;
    private final int INT_PHONE_NUMBER_LENGHT = 14;
    private final String MOZ_ISO_CODE = "MZ";
    /**
     * Last country spinner position chosen, or -1 if none. formatCountryCodeChooser reselects it
     * for a new favorite.
     */
    private int spinnerCountryCodePosition = -1;

    /**
     * The views must be bound before initBoundLayoutComponents runs, because every init step
     * writes to them. The entity list is only requested here, and the dealer spinner stays empty
     * until the response arrives.
     */
    public VoucherPurchaseComponent(FragmentManager fragmentManager, SpiceManager spiceManager, Activity activity, FavoriteMeter meter) {
        super(activity);
        this.fragmentManager = fragmentManager;
        this.spiceManager = spiceManager;
        this.activity = activity;
        this.meter = meter;

        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = li.inflate(R.layout.voucher_purchase_component, this, true);
        bindComponents();
        initBoundLayoutComponents();
    }

    /**
     * The entity request is only started here and completes later through its listener. The
     * country codes, the amount formatters and the keyboard hiding all run right away.
     */
    private void initBoundLayoutComponents() {
        getVoucherPurchaseEntityList();
        getCountryCodeList();
        initGenericComponent();
        hideKeyBoard(activity);
    }

    /**
     * Both amount fields get an amount formatter. getRequestData reads the formatted text from
     * these listeners, not from the EditTexts.
     */
    private void initGenericComponent() {
        etTransferPinLessAmountListener = new EditTexBlanktFormatterListener(editTextPinLessValue,EditTexBlanktFormatterListener.TYPE_AMOUNT);
        etTransferPinLessAmountListener.startListener();

        etTransferAmountListener = new EditTexBlanktFormatterListener(editTextTransferValue,EditTexBlanktFormatterListener.TYPE_AMOUNT);
        etTransferAmountListener.startListener();
    }

    /**
     * Sends the entity-list request through the spice manager. The response is handed to
     * VoucherPurchaseEntitySpiceRequestListener, which calls
     * onRequestVoucherPurchaseEntityListComplete.
     */
    private void getVoucherPurchaseEntityList() {
        RequestVoucherPurchaseEntityList requestObj = new RequestVoucherPurchaseEntityList();
        BasePostSpiceRequest<ResponseVoucherPurchaseEntity> voucherPurchaseEntityRequest =
                new BasePostSpiceRequest<>(ResponseVoucherPurchaseEntity.class, requestObj, fragmentManager, "json/priv/voucher/purchase/entl");

        // The static loading flag is cleared before this request runs.
        LoadingFragmentHandler.keepLoadingAlive = false;
        voucherPurchaseEntityRequest.setRetryPolicy(null);

        spiceManager.execute(voucherPurchaseEntityRequest, new VoucherPurchaseEntitySpiceRequestListener());
    }

    /**
     * Every id lookup runs on the inflated layout, so this must come after inflation and before
     * anything that touches a field.
     */
    private void bindComponents() {
        spinnerVoucherDealer = view.findViewById(R.id.spinnerVoucherDealer);
        spinnerPurchaseType = view.findViewById(R.id.spinnerPurchaseType);
        spinnerVoucher = view.findViewById(R.id.spinnerVoucher);
        spinnerCountryCode = view.findViewById(R.id.spinnerCountryCode);

        linearLayoutPurchaseType = view.findViewById(R.id.linearLayoutPurchaseType);
        linearLayoutSpinnerVoucher = view.findViewById(R.id.linearLayoutSpinnerVoucher);
        linearLayoutTransferValue = view.findViewById(R.id.linearLayoutTransferValue);
        linearLayoutAmount = view.findViewById(R.id.linearLayoutAmount);
        phoneNumberValueContainer = view.findViewById(R.id.phoneNumberValueContainer);
        additionalLayout = view.findViewById(R.id.additionalLayout);

        textVoucherTypeLabel = view.findViewById(R.id.textVoucherTypeLabel);
        textViewAmountLabel = view.findViewById(R.id.textViewAmountLabel);
        textViewTransferValueCurrency = view.findViewById(R.id.textViewTransferValueCurrency);
        textViewAdditionalFieldLabel = view.findViewById(R.id.textViewAdditionalFieldLabel);
        textViewCountryFieldLabel = view.findViewById(R.id.textViewCountryFieldLabel);
        editTextPhoneLabel = view.findViewById(R.id.editTextPhoneLabel);

        editTextTransferValue = view.findViewById(R.id.editTextTransferValue);
        editTextPinLessValue = view.findViewById(R.id.editTextPinLessValue);
        editTextAdditionalFieldValue = view.findViewById(R.id.editTextAdditionalFieldValue);
        editTextCountryCode = view.findViewById(R.id.editTextCountryCode);
        editTextPhoneNumberValue = view.findViewById(R.id.editTextPhoneNumberValue);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(view, 0);
    }

    /**
     * Puts the form's state into a FavoriteMeter. When editing, this is the meter passed to the
     * constructor, changed in place. It takes the voucher-spinner branch when the voucher adapter
     * has two or more rows, and the free-amount branch otherwise.
     */
    @Override
    public FavoriteMeter getRequestData() {
        FavoriteMeter favoriteMeter = new FavoriteMeter();
        if (meter != null) {
            favoriteMeter = meter;
        }

        {
            // An existing favorite's data is reused, so fields not set below keep their saved
            // values.
            FavoriteMeterData favoriteMeterData = favoriteMeter.getData();

            if (favoriteMeterData == null)
                favoriteMeterData = new FavoriteMeterData();
            // The voucher id from the last spinner choice replaces the saved one, and the search
            // below then matches against it.
            if (favoriteVoucherId != null && !favoriteVoucherId.isEmpty())
                favoriteMeterData.setVoucherId(Long.parseLong(favoriteVoucherId));

            // The voucher adapter must already be set when this runs. It is set once the dealer
            // spinner has a choice above the prompt row or the purchase type changes.
            SpinnerAdapter spinnerVoucherAdapter = spinnerVoucher.getAdapter();
            // Only the first count minus one rows are searched. For example, with 3 rows, items 0
            // and 1 are compared, and no data is written if neither matches the voucher id.
            int size = spinnerVoucherAdapter.getCount() - 1;
            if (size > 0) {
                for (int count = 0; count < size; count++) {
                    Voucher voucher = (Voucher) spinnerVoucherAdapter.getItem(count);
                    if (voucher != null && voucher.getVoucherId() == favoriteMeterData.getVoucherId()) {
                        favoriteMeterData.setEntity(entityNumber);
                        favoriteMeterData.setVoucherId(voucher.getVoucherId());
                        favoriteMeterData.setAmount(String.valueOf(voucher.getAmount()));

                        // A pin-less voucher priced at zero takes the amount the user typed into
                        // the pin-less amount field.
                        if (voucher.getAmount() == 0 && isPinless) {
                            favoriteMeterData.setAmount(String.valueOf(etTransferPinLessAmountListener.getFormattedText()));
                        }

                        favoriteMeterData.setVoucherRef(voucher.getReference());
                        favoriteMeterData.setPhoneNumber(editTextPhoneNumberValue.getText().toString());
                        favoriteMeterData.setPinless(isPinless);
                        favoriteMeterData.setDealerId(voucher.getDealerId());
                        favoriteMeterData.setAdditionalField(entityName);
                        favoriteMeterData.setPrefix(code);
                        break;
                    }
                }
            } else {
                // With one voucher row or none, the entity is bought by a typed amount. The
                // amount, the additional field and the phone number come straight from their
                // fields.
                favoriteMeterData.setEntity(entityNumber);
                favoriteMeterData.setPhoneNumber(editTextPhoneNumberValue.getText().toString());
                favoriteMeterData.setAmount(etTransferAmountListener.getFormattedText());
                favoriteMeterData.setAdditionalValue(editTextAdditionalFieldValue.getText().toString());
                favoriteMeterData.setPrefix(code);
            }

            favoriteMeter.setData(favoriteMeterData);
        }
        return favoriteMeter;
    }

    /**
     * Collects every error before showing any. All messages then appear together in one dialog,
     * and the method returns false. It returns true only when the entity and phone checks all
     * pass.
     */
    @Override
    public boolean validateFields(FavoriteMeter mMeter) {
        ArrayList<String> errors = new ArrayList<>();

        FavoriteMeterData voucherFavoriteData = mMeter.getData();
        String strSpinnerVoucherDealer = voucherFavoriteData.getEntity();
        String phoneNumber = voucherFavoriteData.getPhoneNumber();

        // The entity must be a number naming an entity kept in VoucherEntitiesData. Clearing
        // entityNumber makes the next getRequestData send no entity.
        if (StringUtils.isBlank(strSpinnerVoucherDealer) || VoucherEntitiesData.getEntity(Integer.parseInt(strSpinnerVoucherDealer)) == null) {
            errors.add(getResources().getString(R.string.error_invalid_entity));
            entityNumber = null;
        }
        if(StringUtils.isBlank(phoneNumber)) {
            errors.add(getResources().getString(R.string.error_phone_number));
        }
        // The phone rule depends on the country field text with "+" removed. For example, "+258"
        // becomes "258" and needs the Mozambican pattern, while "+27" only needs digits.
        if (StringUtils.isNotBlank(phoneNumber)) {
            String strCountryCode = editTextCountryCode.getText().toString().replace("+","");
            if(StringUtils.isBlank(strCountryCode)) {
                errors.add(getResources().getString(R.string.country_code_unknown));
            } else {
                if(MOZ_PHONE_CODE.equals(strCountryCode)) {
                    if(!phoneNumber.matches(MOZ_PHONE_NUMEBER_REGEX)) {
                        errors.add(getResources().getString(R.string.error_phone_number));
                    }
                } else {
                    if(!phoneNumber.matches(INT_PHONE_NUMEBER_REGEX)) {
                        errors.add(getResources().getString(R.string.error_phone_number));
                    }
                }
            }
        }

        // The activity is cast to AppCompatActivity for the dialog, so this path needs an
        // AppCompatActivity host.
        if(!errors.isEmpty()) {
            DynamicErrorDialogFragment dlg = new DynamicErrorDialogFragment(getResources().getString(R.string.error), errors, (AppCompatActivity) activity);
            dlg.show();
            return false;
        }

        return true;
    }

    /**
     * The type argument is ignored, and the whole component is made visible.
     */
    @Override
    public void enableVisualComponent(String type) {
        setVisibility(VISIBLE);
    }

    @Override
    public void hideKeyBoard(Activity activity) {
        Utils.hideKeyBoard(activity, view);
    }

    /**
     * Selects the dealer row whose id equals the saved dealer id. The prompt row has id 0 and the
     * check needs ids above zero, so that row is never matched. With no match, the selection is
     * left as it is. As in getRequestData, the last adapter row is not compared.
     */
    private void initDealerIdSpinner(String dealerId) {
        SpinnerAdapter spinnerAdapter = spinnerVoucherDealer.getAdapter();

        if (spinnerAdapter != null) {
            int size = spinnerAdapter.getCount() - 1;

            for (int count = 0; count < size; count++) {
                VoucherPurchaseEntity voucherEntity = (VoucherPurchaseEntity) spinnerAdapter.getItem(count);

                if (dealerId != null) {
                    int dealerIdInt = Integer.parseInt(dealerId);
                    if (dealerIdInt > 0 && voucherEntity.getId() > 0 && dealerIdInt == voucherEntity.getId()) {
                        spinnerVoucherDealer.setSelection(count);
                        break;
                    }
                }
            }
        }
    }

    /**
     * A prompt entity with id 0 is inserted at index 0. Dealer spinner positions therefore line up
     * with list indexes, and position 0 means "nothing chosen". The full list, prompt included, is
     * stored in VoucherEntitiesData before the spinner is built from it.
     */
    private void onRequestVoucherPurchaseEntityListComplete(ResponseVoucherPurchaseEntity respEntity) {
        if (respEntity != null) {
            final VoucherPurchaseEntity all = new VoucherPurchaseEntity();
            all.setId(0);
            all.setDescription(getResources().getString(R.string.company_code));
            respEntity.getVoucherPurchaseEntities().add(0, all);

            VoucherEntitiesData.addEntities(respEntity.getVoucherPurchaseEntities());
            // The dealer spinner is only filled when the response has no type and a non-empty
            // list.
            if (respEntity.getType() == null) {
                if (respEntity.getVoucherPurchaseEntities() != null && !respEntity.getVoucherPurchaseEntities().isEmpty()) {
                    formatVoucherPuschaseEntityChooser(respEntity);
                }
            }

            // Attaches a price-list listener to any pending ResponsePriceList request, so its
            // result is still handled.
            spiceManager.addListenerIfPending(ResponsePriceList.class, null, new PriceListRequestListener(activity));
        }
    }

    /**
     * The purchase-type spinner is set up first, because the dealer listener below selects
     * positions in it. After the adapter is set, the spinner fires onItemSelected for its current
     * row, which starts the dealer-dependent loading.
     */
    private void formatVoucherPuschaseEntityChooser(ResponseVoucherPurchaseEntity respEntity) {

        initSpinnerPurchaseType();

        VoucherPurchaseEntitySpinnerAdapter vouEntits = new VoucherPurchaseEntitySpinnerAdapter(activity, R.layout.row_spinner_voucher_purchase_entity_chooser,
                respEntity.getVoucherPurchaseEntities());

        spinnerVoucherDealer.setAdapter(vouEntits);
        spinnerVoucherDealer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, int position, long id) {

                // The prompt row hides the purchase-type and voucher sections. The rest of the
                // listener still runs for it, and setEntity then clears the entity fields because
                // the id is 0.
                if (position == 0) {
                    linearLayoutPurchaseType.setVisibility(GONE);
                    linearLayoutSpinnerVoucher.setVisibility(GONE);
                }

                VoucherPurchaseEntity voucherPurchaseEntity = respEntity.getVoucherPurchaseEntities().get(position);

                // The pin-less flag follows the chosen entity and must be set before the voucher
                // adapter is built below, since the adapter's layout depends on it.
                VoucherPurchaseComponent.this.isPinless = respEntity.getVoucherPurchaseEntities().get(position).isPinLess();
                spinnerVoucherPosition = 0;

                entityNumber = voucherPurchaseEntity.getId() + "";
                entityName = voucherPurchaseEntity.getDescription();

                // Passing "id - description" through setEntity parses it back and checks it
                // against the stored entities. For example, "12 - Name" gives "12" and "Name". A
                // description that itself contains " - " keeps only its first part.
                setEntity(entityNumber + " - " + entityName);

                // getEntityVouchersList fills VouchersData from the entity first. The voucher
                // spinner is then built from that store.
                if (position > 0) {
                    getEntityVouchersList();

                    ResponseVoucher mRespVouc = new ResponseVoucher();
                    mRespVouc.setVouchers(VouchersData.getAllVouchers());
                    formatVoucherChooser(mRespVouc);

                } else {
                    hideVoucherFields();
                }

                // For a new pin-less purchase with a single voucher, auto recharge (position 1) is
                // forced and the choice is hidden. With more vouchers, "get voucher code"
                // (position 0) is preselected and the choice is shown.
                if (isPinless) {
                    if (meter == null) {
                        if(VouchersData.getAllVouchers().size() == 1) {
                            spinnerPurchaseType.setSelection(1);
                            linearLayoutPurchaseType.setVisibility(View.GONE);
                        } else {
                            spinnerPurchaseType.setSelection(0);
                            linearLayoutPurchaseType.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // The amount field stays hidden until a zero-priced pin-less voucher is chosen in
                // the voucher spinner.
                linearLayoutAmount.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }

        });

        // Editing a favorite selects its dealer and purchase type, then locks the dealer spinner
        // so the entity cannot change.
        if (meter != null) {
            FavoriteMeterData voucherFavoriteData = meter.getData();

            initDealerIdSpinner(voucherFavoriteData.getEntity());
            if(voucherFavoriteData.getPinless() != null && voucherFavoriteData.getPinless()) {
                spinnerPurchaseType.setSelection(1);
            } else {
                spinnerPurchaseType.setSelection(0);
            }
            spinnerVoucherDealer.setEnabled(false);
        }
    }

    /**
     * Only called when editing. It copies the saved additional value and amount into their fields,
     * leaving a field untouched when the saved value is null.
     */
    private void initVoucherPurchaseFields() {
        FavoriteMeterData favoriteMeterData = meter.getData();
        String amount = favoriteMeterData.getAmount();
        String additionalField = favoriteMeterData.getAdditionalValue();
        if (additionalField != null)
            editTextAdditionalFieldValue.setText(additionalField);
        if (amount != null)
            editTextTransferValue.setText(amount);
    }

    private void initSpinnerVoucher(FavoriteMeterData favoriteMeterData) {

        SpinnerAdapter spinnerEntityAdapter = spinnerVoucher.getAdapter();
        if (spinnerEntityAdapter != null) {
            // For a pin-less adapter the loop stops one row short of the count. For example, 4
            // rows gives items 0 to 2.
            int size = isPinless ? spinnerEntityAdapter.getCount() - 1 : spinnerEntityAdapter.getCount();
            for (int count = 0; count < size; count++) {
                Voucher voucherEntity = (Voucher) spinnerEntityAdapter.getItem(count);
                if (voucherEntity.getVoucherId() == favoriteMeterData.getVoucherId()) {
                    // The voucher at list index count is selected at spinner position count + 1
                    // behind the prompt row of a pin-less entity, at count otherwise, matching the
                    // shift undone in formatVoucherChooser. The loop does not stop at a match, so
                    // the last matching voucher wins.
                    spinnerVoucher.setSelection(isPinless ? count + 1 : count);
                }
            }
        }
    }

    /**
     * The two options are fixed by index: 0 is "get voucher code" and 1 is auto recharge. Other
     * code selects these positions by number.
     */
    private void initSpinnerPurchaseType() {
        // The purchase-type listener works by taking the store's last voucher out of VouchersData
        // or putting it back. For example, with vouchers [A, B, P], choosing 0 keeps P aside and
        // leaves [A, B], and choosing 1 then adds P back.
        spinnerPurchaseType.setSelection(0, false);

        VouchersOperationTypeSpinnerAdapter vouOpTypAdapter = new VouchersOperationTypeSpinnerAdapter(getContext(),
                new String[]{activity.getString(R.string.voucher_pin_less_get_voucher_code), activity.getString(R.string.voucher_pin_less_auto_recharge)});

        spinnerPurchaseType.setAdapter(vouOpTypAdapter);
        spinnerPurchaseType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Hides the amount field on every change, since a newly built voucher adapter
                // picks its own row.
                linearLayoutAmount.setVisibility(View.GONE);
                // With more than one voucher, the last one is removed from the store and the
                // choice stays visible. With exactly one, that voucher stays in the store and the
                // purchase-type row is hidden.
                if (position == 0 && !VouchersData.getAllVouchers().isEmpty()) {
                    int lastIndex = VouchersData.getAllVouchers().size() - 1;

                    pinLessVoucher = VouchersData.getAllVouchers().get(lastIndex);

                    linearLayoutSpinnerVoucher.setVisibility(View.VISIBLE);

                    if (VouchersData.getAllVouchers().size() > 1) {
                        VouchersData.removeVoucher(lastIndex);
                        linearLayoutPurchaseType.setVisibility(View.VISIBLE);
                    } else {
                        linearLayoutPurchaseType.setVisibility(View.GONE);
                    }

                    editTextPhoneLabel.setText(R.string.voucher_phone_number);
                    isPinless = false;
                } else {

                    // Also reached when the store is empty at position 0. The voucher is only
                    // added back when more than one remains, mirroring the removal rule.
                    isPinless = true;

                    if (VouchersData.getAllVouchers().size() > 1)
                        VouchersData.addVoucherToDatabase(pinLessVoucher);
                    editTextPhoneLabel.setText(R.string.voucher_phone_number_to_recharge);
                }

                // For a new purchase the voucher spinner is rebuilt from the changed store, in the
                // layout given by the new pin-less flag.
                if(meter == null)
                    spinnerVoucher.setAdapter(new VouchersSpinnerAdapter(activity, R.layout.row_spinner_vouchers_chooser, VouchersData.getAllVouchers(), isPinless));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Builds the voucher spinner from the given list. Its listener reads voucher ids and
     * descriptions from VouchersData, but amounts from mRespVou, so both lists are expected to
     * hold the same vouchers in the same order.
     */
    private void formatVoucherChooser(ResponseVoucher mRespVou) {
        spinnerVoucher.setAdapter(new VouchersSpinnerAdapter(activity, R.layout.row_spinner_vouchers_chooser, mRespVou.getVouchers(), isPinless));
        spinnerVoucher.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, int position, long id) {
                // When the adapter holds a prompt row at position 0 (it was built for a pin-less
                // entity), spinner positions from 1 on are shifted by one relative to the voucher
                // list. The row count tells, since isPinless may have changed since then.
                int realPosition = position < 1 || parent.getAdapter().getCount() == VouchersData.getAllVouchers().size() ? position : position - 1;

                // The chosen voucher's id and description become the current selection, through
                // setVoucher and favoriteVoucherId, which getRequestData uses.
                favoriteVoucherId = VouchersData.getAllVouchers().get(realPosition).getVoucherId() + "";
                String voucherDescription = VouchersData.getAllVouchers().get(realPosition).getDescription();
                setVoucher(favoriteVoucherId, voucherDescription);

                voucherDesc = voucherDescription;
                spinnerVoucherAmount = mRespVou.getVouchers().get(realPosition).getAmount();

                // A pin-less voucher with amount 0 takes a typed amount, so the amount field is
                // shown. A voucher with a fixed price hides that field and clears what was typed.
                if(spinnerVoucherAmount == 0 && isPinless) {
                    linearLayoutAmount.setVisibility(View.VISIBLE);
                }

                if (spinnerVoucherAmount > 0) {
                    linearLayoutAmount.setVisibility(View.GONE);
                    editTextPinLessValue.setText("");
                }

                spinnerVoucherPosition = realPosition;
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }

        });

        // For a new purchase, the last chosen row is reselected. After a dealer change this is 0,
        // because the dealer listener resets spinnerVoucherPosition.
        if (meter == null) {
            if (spinnerVoucherPosition != -1) {
                spinnerVoucher.setSelection(spinnerVoucherPosition);
            }
        }

        if(meter != null) {
            FavoriteMeterData favoriteMeterData = meter.getData();
            initSpinnerVoucher(favoriteMeterData);

            String phoneNumber = favoriteMeterData.getPhoneNumber();
            if (phoneNumber != null) {
                // A saved number keeps only its local part in the field. For example,
                // "+258841234567" becomes "841234567", and other prefixes are left as they are.
                phoneNumber = StringUtils.removeStart(phoneNumber, "+258");
                editTextPhoneNumberValue.setText(phoneNumber);
            }

            String amount = favoriteMeterData.getAmount();
            // The saved amount goes into the pin-less amount field only when the favorite is
            // pin-less.
            if(amount != null && !amount.isEmpty()) {
                if(favoriteMeterData.getPinless() != null && favoriteMeterData.getPinless())
                    editTextPinLessValue.setText(amount);
            }
        }
    }

    /**
     * Records the chosen voucher's id and description.
     */
    private void setVoucher(String id, String description) {
        selectedVoucherId = id;
        voucherDescription = description;
    }

    /**
     * Used when the dealer prompt row is chosen. It clears the selected voucher and empties and
     * hides the transfer amount, so no stale value is shown for the next dealer.
     */
    private void hideVoucherFields() {
        voucherDescription = null;
        selectedVoucherId = null;
        textVoucherTypeLabel.setVisibility(View.GONE);
        spinnerVoucher.setVisibility(View.GONE);
        editTextTransferValue.setText("");
        editTextTransferValue.setVisibility(View.GONE);
        linearLayoutTransferValue.setVisibility(View.GONE);
        textViewTransferValueCurrency.setVisibility(View.GONE);
        textViewAmountLabel.setVisibility(View.GONE);
    }

    /**
     * Takes "id - name" text. The entity is cleared when the id is not a stored entity or is 0 or
     * less, as for the prompt row. The id part must parse as an int, or Integer.parseInt throws.
     */
    private void setEntity(String item) {
        entityNumber = getEntityNumber(item);
        entityName = getEntityName(item);
        VoucherPurchaseEntity voucherPurchaseEntity = VoucherEntitiesData.getEntity(Integer.parseInt(entityNumber));
        if (voucherPurchaseEntity == null || voucherPurchaseEntity.getId() <= 0) {
            entityNumber = null;
            entityName = null;
        }
    }

    /**
     * Splits on "-" and removes spaces from the first part. For example, "12 - Name" gives "12".
     */
    private String getEntityNumber(String item) {
        String[] strArr = item.split("-");
        return strArr[0].replace(" ", "");
    }

    /**
     * Splits on " - " and returns the second part. The text must contain " - ", or there is no
     * index 1.
     */
    private String getEntityName(String item) {
        String[] strArr = item.split(" - ");
        return strArr[1];
    }


    /**
     * Handles the entity-list response. Success forwards to
     * onRequestVoucherPurchaseEntityListComplete, failure is only logged, and progress updates are
     * ignored.
     */
    private class VoucherPurchaseEntitySpiceRequestListener implements RequestListener<ResponseVoucherPurchaseEntity>, RequestProgressListener {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e("TAG", spiceException.getMessage());
        }

        @Override
        public void onRequestSuccess(final ResponseVoucherPurchaseEntity respEntity) {
            onRequestVoucherPurchaseEntityListComplete(respEntity);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
        }
    }

    /**
     * Shows the code with a leading "+", for example "258" becomes "+258". For a new purchase with
     * selectSpinnerItem set, it also moves the country spinner to the matching row. The spinner
     * listener passes false, so the spinner does not set its own selection again from inside that
     * listener.
     */
    private void setCountryCode(String countryCode, boolean selectSpinnerItem) {
        if(countryCode == null)
            return;

        if(!countryCode.startsWith("+"))
            countryCode = "+" + countryCode;
        editTextCountryCode.setText(countryCode);
        countryCode = countryCode.replace("+", "");

        InputFilter[] FilterArray = new InputFilter[1];

        if(MOZ_PHONE_CODE.equals(countryCode)) {
            FilterArray[0] = new InputFilter.LengthFilter(MOZ_PHONE_NUMBER_LENGHT);
        } else {
            FilterArray[0] = new InputFilter.LengthFilter(INT_PHONE_NUMBER_LENGHT);
        }

        if (selectSpinnerItem && meter == null) {
            CountryCode cc = new CountryCode();
            cc.setCode(countryCode);
            // indexOf goes by CountryCode.equals, with only the code set here. A match therefore
            // depends on how equals compares codes. With no match, the spinner keeps its row.
            int index = CountryCodeData.getAllCountryCodes().indexOf(cc);
            if (index > -1) {
                spinnerCountryCode.setSelection(index);
            }
        }
    }

    /**
     * Runs after a dealer is chosen. If the dealer has vouchers, its first voucher decides the
     * layout: a price above zero, or a pin-less dealer, shows the voucher spinner. A zero price
     * otherwise shows a typed amount and makes that voucher the selected one.
     */
    private void getEntityVouchersList() {
        if(StringUtils.isNotBlank(entityNumber) && StringUtils.isNumeric(entityNumber)) {
            VoucherPurchaseEntity voucherPurchaseEntity = VoucherEntitiesData.getEntity(Integer.parseInt(entityNumber));
            if (voucherPurchaseEntity != null && voucherPurchaseEntity.getVouchers() != null && !voucherPurchaseEntity.getVouchers().isEmpty()) {
                Voucher voucher = voucherPurchaseEntity.getVouchers().get(0);

                // Clears the previous dealer's inputs and resets the country to 258 before the new
                // layout is shown.
                editTextTransferValue.setText("");
                setCountryCode(MOZ_PHONE_CODE, true);
                editTextPhoneNumberValue.setText("");
                editTextAdditionalFieldValue.setText("");
                if (voucher.getAmount() > 0 || isPinless) {
                    textVoucherTypeLabel.setVisibility(VISIBLE);
                    linearLayoutSpinnerVoucher.setVisibility(VISIBLE);
                    spinnerVoucher.setVisibility(VISIBLE);
                    editTextTransferValue.setVisibility(View.GONE);
                    linearLayoutTransferValue.setVisibility(View.GONE);
                    textViewTransferValueCurrency.setVisibility(View.GONE);
                    textViewAmountLabel.setVisibility(GONE);
                } else {
                    textVoucherTypeLabel.setVisibility(View.GONE);
                    spinnerVoucher.setVisibility(View.GONE);
                    linearLayoutSpinnerVoucher.setVisibility(View.GONE);
                    linearLayoutTransferValue.setVisibility(VISIBLE);
                    editTextTransferValue.setVisibility(VISIBLE);
                    textViewTransferValueCurrency.setVisibility(View.VISIBLE);
                    textViewAmountLabel.setVisibility(View.VISIBLE);

                    selectedVoucherId = voucher.getVoucherId() + "";
                    voucherDescription = voucher.getDescription();
                }

                // The dealer's vouchers are put into the shared store. formatVoucherChooser and
                // the purchase-type listener then read from that store.
                VouchersData.addVouchers(voucherPurchaseEntity.getVouchers());

                // The label comes from a string resource named after the field, trimmed and
                // lowercased, plus "_label". For example, " Reference" looks up "reference_label".
                // When no such resource exists, the trimmed field text is shown as is.
                if (StringUtils.isNotBlank(voucher.getField())) {
                    int id = getResources().getIdentifier(voucher.getField().trim().toLowerCase() + "_label", "string", activity.getPackageName());

                    String field = id == 0 ? voucher.getField().trim() : getResources().getString(id);
                    textViewAdditionalFieldLabel.setText(field);
                    textViewAdditionalFieldLabel.setVisibility(VISIBLE);
                    // The additional input is capped at the voucher's field size. Without a field
                    // it is capped at 0 and hidden, so nothing can be typed into it.
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(voucher.getFieldMaxSize());
                    editTextAdditionalFieldValue.setFilters(FilterArray);
                    editTextAdditionalFieldValue.setVisibility(VISIBLE);
                    additionalLayout.setVisibility(VISIBLE);
                } else {
                    textViewAdditionalFieldLabel.setText("");
                    textViewAdditionalFieldLabel.setVisibility(GONE);
                    editTextAdditionalFieldValue.setText("");
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(0);
                    editTextAdditionalFieldValue.setFilters(FilterArray);
                    editTextAdditionalFieldValue.setVisibility(GONE);
                    additionalLayout.setVisibility(GONE);
                }
                // The phone and country inputs are shown for every dealer that has vouchers.
                editTextPhoneLabel.setVisibility(View.VISIBLE);
                textViewCountryFieldLabel.setVisibility(VISIBLE);
                spinnerCountryCode.setVisibility(VISIBLE);
                editTextCountryCode.setVisibility(VISIBLE);
                editTextPhoneNumberValue.setVisibility(VISIBLE);
                phoneNumberValueContainer.setVisibility(VISIBLE);
            }

            // The purchase-type row follows the dealer's pin-less flag. This runs even when the
            // dealer has no vouchers, hiding the row if the entity is missing.
            if (voucherPurchaseEntity != null && voucherPurchaseEntity.isPinLess()) {
                linearLayoutPurchaseType.setVisibility(VISIBLE);
            } else {
                linearLayoutPurchaseType.setVisibility(GONE);
            }
        }

        // When editing, the saved amount and additional value are filled in after the layout reset
        // above.
        if(meter != null) {
            initVoucherPurchaseFields();
        }
    }

    /**
     * Builds the country list from resources named code_NNN, name_NNN and iso_NNN, with NNN
     * counting up from 001. A missing resource reads as "". Reading stops at the first index whose
     * code or name is blank, so entries after a gap are not loaded.
     */
    private void getCountryCodeList() {
        List<CountryCode> countryCodes = new ArrayList<>();
        // The index is left-padded to three digits, so 1 gives "001" and 12 gives "012".
        int index = 1;
        String stringIndex = StringUtils.leftPad(index + "", 3, "0");
        int id = getResources().getIdentifier("code_" + stringIndex, "string", activity.getPackageName());
        String code = id == 0 ? "" : (String) getResources().getText(id);
        id = getResources().getIdentifier("name_" + stringIndex, "string", activity.getPackageName());
        String name = id == 0 ? "" : (String) getResources().getText(id);
        id = getResources().getIdentifier("iso_" + stringIndex, "string", activity.getPackageName());
        String iso = id == 0 ? "" : (String) getResources().getText(id);

        // Read numbered code_/name_/iso_ string resources until one is missing
        while (StringUtils.isNotBlank(code) && StringUtils.isNotBlank(name)) {
            CountryCode countryCode = new CountryCode();
            countryCode.setCode(code);
            countryCode.setName(name);
            countryCode.setIso(iso);
            countryCodes.add(countryCode);
            index++;

            stringIndex = StringUtils.leftPad(index + "", 3, "0");
            id = getResources().getIdentifier("code_" + stringIndex, "string", activity.getPackageName());
            try {
                code = id == 0 ? "" : (String) getResources().getText(id);
                id = getResources().getIdentifier("name_" + stringIndex, "string", activity.getPackageName());
                name = id == 0 ? "" : (String) getResources().getText(id);
                id = getResources().getIdentifier("iso_" + stringIndex, "string", activity.getPackageName());
                iso = id == 0 ? "" : (String) getResources().getText(id);
            } catch (Resources.NotFoundException ex) {
            }
        }

        // The Mozambique entry (258, MZ) is appended unless an equal entry was already loaded, so
        // the list always has one to preselect.
        CountryCode countryCode = new CountryCode();
        countryCode.setCode(MOZ_PHONE_CODE);
        countryCode.setName(getResources().getString(R.string.voucher_phone_default_country));
        countryCode.setIso(MOZ_ISO_CODE);
        if (countryCodes.isEmpty()||!countryCodes.contains(countryCode)) {
            countryCodes.add(countryCode);
        }

        // The list is stored in CountryCodeData, because setCountryCode searches that store for
        // spinner positions.
        CountryCodeData.addCountryCodes(countryCodes);

        ResponseCountryCodeList respCountryCodeList = new ResponseCountryCodeList();
        respCountryCodeList.setCountryCodes(countryCodes);
        formatCountryCodeChooser(respCountryCodeList);
        // indexOf returns the first entry equal to the Mozambique entry, either a loaded one or
        // the one just appended. A new purchase starts on that row.
        int selectedCountryCodePosition = countryCodes.indexOf(countryCode);
        if(selectedCountryCodePosition > -1) {
            if(meter == null)
                spinnerCountryCode.setSelection(selectedCountryCodePosition);
        }
    }


    /**
     * Sets up the country spinner. Its listener copies the chosen code into the code field, which
     * getRequestData stores as the prefix.
     */
    private void formatCountryCodeChooser(ResponseCountryCodeList respCountryCodeList) {
        spinnerCountryCode.setAdapter(new CountryCodeSpinnerAdapter(activity, R.layout.row_spinner_country_code_chooser, respCountryCodeList.getCountryCodes()));
        spinnerCountryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, int position, long id) {
                // Positions map directly to list indexes, since this adapter has no prompt row.
                VoucherPurchaseComponent.this.code = respCountryCodeList.getCountryCodes().get(position).getCode() + "";
                setCountryCode(code, false);

                spinnerCountryCodePosition = position;
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }

        });

        // Reselects the last chosen country for a new purchase. On the first build the position is
        // -1, so nothing changes.
        if (spinnerCountryCodePosition != -1) {
            if(meter == null)
                spinnerCountryCode.setSelection(spinnerCountryCodePosition);
        }

        // When editing, the first row whose code equals the saved prefix is selected. With no
        // saved prefix or no match, the spinner keeps its current row.
        if(meter != null) {
            SpinnerAdapter spinnerCCAdapter = spinnerCountryCode.getAdapter();
            FavoriteMeterData favoriteMeterData = meter.getData();
            if (spinnerCCAdapter != null) {
                int size = spinnerCCAdapter.getCount();
                for (int count = 0; count < size; count++) {
                    CountryCode voucherEntity = (CountryCode) spinnerCCAdapter.getItem(count);
                    if(voucherEntity != null && favoriteMeterData.getPrefix() != null) {
                        if (favoriteMeterData.getPrefix().equals(voucherEntity.getCode())) {
                            spinnerCountryCode.setSelection(count);
                            break;
                        }
                    }
                }
            }
        }
    }
}
