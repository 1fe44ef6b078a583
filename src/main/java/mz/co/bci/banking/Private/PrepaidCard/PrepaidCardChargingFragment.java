/*
 * Drives the prepaid-card top-up form: it loads the customer's current accounts, then the payment
 * entity list, and lets the user pick a charging type, fill a reference or NIB and an amount, and
 * confirm. Requests run through a RoboSpice manager started in onCreate and stopped in onDestroy,
 * and each result reaches an inner listener class that calls the matching on...Complete method
 * here. The entity list is requested only after a non-empty account list arrives, and Confirm
 * validates the fields of the chosen type before posting a payment simulation. A successful
 * simulation opens the confirmation step with both the request and the response. Spinner
 * selections are kept in fields (account number and currency, entity code and limits, charging
 * type) that later steps read.
 */
package mz.co.bci.banking.Private.PrepaidCard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;
import com.octo.android.robospice.request.listener.RequestStatus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Objects;

import mz.co.bci.R;
import mz.co.bci.banking.Private.CardOperations.CashAdvanceConfirmationFragmentTablet;
import mz.co.bci.banking.Private.component.FavoriteComponentList;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.CurrentAccountsSpinnerAdapter;
import mz.co.bci.components.Adapters.EntityListSpinnerAdapter;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.PersistentData;
import mz.co.bci.db.ServiceInfoData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.Objects.PaymentEntity;
import mz.co.bci.jsonparser.RequestObjects.RequestCurrentAccountsList;
import mz.co.bci.jsonparser.RequestObjects.RequestServicePayment;
import mz.co.bci.jsonparser.Responseobjs.FavoriteMeterData;
import mz.co.bci.jsonparser.Responseobjs.ResponseCurrentAccountsList;
import mz.co.bci.jsonparser.Responseobjs.ResponsePaymentEntity;
import mz.co.bci.jsonparser.Responseobjs.ResponsePriceList;
import mz.co.bci.jsonparser.Responseobjs.ResponseServicePaymentSimulation;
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

public class PrepaidCardChargingFragment extends Fragment {

    protected final String TAG = "PrepaidCardChargingFragment";

    /**
     * Created per fragment instance; it is started in onCreate and stopped in onDestroy, so every
     * execute call here must fall between those two callbacks.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    private View fragmentView;

    private Spinner spinnerAccountChooser;

    private Spinner spinnerEntityListChooser;

    /**
     * Last selected row of the account spinner, or -1 before any selection; formatAccountChooser
     * uses it to reselect the same account when the adapter is set again.
     */
    private int spinnerAccountChooserPosition = -1;

    /**
     * Index into the entity list, not the spinner row: the spinner's first row is a hint, so row 3
     * stores 2 and the hint row stores -1. Validation rejects any negative value.
     */
    private int spinnerEntityListChooserPosition = -1;

    /**
     * Set together with debitAccountNumber by the account spinner listener and sent with the
     * simulation request; null until an account is selected.
     */
    private String debitAccountCurrency;

    private String debitAccountNumber;

    /**
     * Code of the selected entity, filled by the entity spinner listener; only the BC charging
     * path sends it.
     */
    private String entity;

    private String reference;

    private EditText ediTextTransferAmount;

    private EditText edittextReference;

    private EditText editTextNib;

    private EditTextFormatterListener etTransferAmountListener;

    private EditTextFormatterListener etReferenceListener;

    private CheckBox checkBox;

    private EditTextFormatterListener nibListener;

    private String transferAmount;

    private RequestServicePayment request;

    /**
     * Flag read from ServiceInfoData; null or "0" locks the form to the BC charging type and hides
     * the type chooser.
     */
    private String euroNetState;

    /**
     * Amount limits of the selected entity; the range check on the amount runs only when both are
     * non-null.
     */
    private BigDecimal minAuthorized;

    private BigDecimal maxAuthorized;

    /**
     * Transaction code passed to the favorites screen; set from whichever charging container is
     * visible when a favorites button is clicked, and read again when the result returns.
     */
    private String trx = null;

    /**
     * Charging type code: "BC" for row 1 of the type spinner, "EC" for row 2, null otherwise. It
     * is static, so one value is shared by every instance of this class;
     * getServicePaymentSimulation does nothing while it is null.
     */
    private static String chargingType;

    /**
     * Kept from onCreateView so the request callbacks can replace the form with a full-screen
     * empty view.
     */
    private LayoutInflater inflater;

    private ViewGroup container;

    private LinearLayout chargingTypeContainer;

    private LinearLayout normalChargingContainer;

    private LinearLayout nibChargingContainer;

    /**
     * Registered in a field initializer, which runs while the fragment is being created. It
     * receives the favorite chosen in FavoriteComponentList and copies it into the visible form.
     */
    private final ActivityResultLauncher<Intent> accountantBaseActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Cancelled or data-less results are ignored, so the form stays unchanged.
                if (result != null && result.getData() != null && result.getResultCode() == Activity.RESULT_OK) {
                    String fromFavoritesSelection = result.getData().getStringExtra(ActivitiesWorkFlow.FAVORITE_OBJECT_DATA_TAG);
                    // The favorite comes back as a JSON string extra and is parsed into
                    // FavoriteMeterData.
                    FavoriteMeterData favoritesMeter = new Gson().fromJson(fromFavoritesSelection, FavoriteMeterData.class);

                    // trx still holds the code sent when the list was opened; it decides whether
                    // the reference and entity or the NIB are filled.
                    if (trx != null && trx.equals(TransactionCode.PREPAID_CARD_CHARGING)) {
                        edittextReference.setText(favoritesMeter.getReference());
                        // Selects the favorite's entity in the entity spinner, provided the entity
                        // list has already been loaded into it.
                        initEntityListChooser(favoritesMeter);
                    } else if (trx != null && trx.equals(TransactionCode.PREPAID_CARD_CHARGING_NIB)) {
                        editTextNib.setText(favoritesMeter.getNib());
                    }

                    // A missing or empty amount clears the field rather than keeping the amount
                    // typed before.
                    if (favoritesMeter.getAmount() != null && !favoritesMeter.getAmount().isEmpty()) {
                        ediTextTransferAmount.setText(favoritesMeter.getAmount());
                    } else {
                        ediTextTransferAmount.setText("");
                    }
                }
            });


    public PrepaidCardChargingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started with the host activity before any request is executed.
        spiceManager.start(getActivity());

        // Each call attaches a fresh listener to a request of that response type that is still
        // pending, for example one sent by an earlier instance, so its result still reaches this
        // fragment.
        spiceManager.addListenerIfPending(ResponseCurrentAccountsList.class,
                null, new CurrentAccountsListSpiceRequestListener());

        spiceManager.addListenerIfPending(ResponsePaymentEntity.class,
                null, new PaymentEntityRequestListener());

        spiceManager.addListenerIfPending(ResponseServicePaymentSimulation.class,
                null, new ServicePaymentSimulationRequestListener());

        spiceManager.addListenerIfPending(ResponsePriceList.class, null, new PriceListRequestListener(getActivity()));

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "PrepaidCardChargingFragment onCreateView");
        this.inflater = inflater;
        this.container = container;
        // If a view from an earlier onCreateView still exists, it is detached from its old parent
        // before a new layout is inflated.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null)
                parent.removeView(fragmentView);
        }
        try {
            fragmentView = inflater.inflate(R.layout.prepaid_card_charging_fragment_layout, container, false);
        } catch (InflateException e) {
            Log.e(TAG, "Could not inflate the prepaid card charging layout", e);
            throw e;
        }

        return fragmentView == null ? null : fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActionBarTitle.setToolBarTitle((AppCompatActivity) getActivity(),
                getResources().getString(R.string.prepaid_card_title), null);

        spinnerAccountChooser = (Spinner) fragmentView.findViewById(R.id.spinnerAccountChooser);

        spinnerEntityListChooser = (Spinner) fragmentView.findViewById(R.id.spinnerEntityList);

        chargingTypeContainer = (LinearLayout) fragmentView.findViewById(R.id.chargingTypeContainer);

        // Read before initChargingSpinnerType, which uses it to decide whether the type chooser is
        // shown.
        euroNetState = ServiceInfoData.getPrepaidCardChargingKey();

        formatPriceList();

        checkBox = (CheckBox) fragmentView.findViewById(R.id.checkboxAgreement);
        Button buttonConfirm = (Button) fragmentView.findViewById(R.id.buttonConfirm);
        // Confirm does nothing while no charging type is set; otherwise it validates and sends the
        // simulation.
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getServicePaymentSimulation();
            }
        });

        ediTextTransferAmount = (EditText) fragmentView.findViewById(R.id.editTextTransferValue);
        // Each formatter listener formats its field as the user types; the text from its
        // getFormattedText, not the raw EditText, is what validation and the request use.
        etTransferAmountListener = new EditTextFormatterListener(ediTextTransferAmount, EditTextFormatterListener.TYPE_AMOUNT);
        etTransferAmountListener.startListener();

        edittextReference = (EditText) fragmentView.findViewById(R.id.editTextReference);
        etReferenceListener = new EditTextFormatterListener(edittextReference, EditTextFormatterListener.TYPE_GROUPBY3);
        etReferenceListener.startListener();

        editTextNib = (EditText) fragmentView.findViewById(R.id.editTextNib);
        nibListener = new EditTextFormatterListener(editTextNib, EditTextFormatterListener.TYPE_NIB);
        nibListener.startListener();

        // Starts the request chain: accounts first, then, on success, the entity list.
        getAccountsList();

        // Must run before the favorites buttons are usable, because their click handler reads the
        // containers looked up there.
        initChargingSpinnerType();

        LinearLayout selectFavoritesLayout = (LinearLayout) fragmentView.findViewById(R.id.selectFavoritesButton);
        LinearLayout selectNibFavoritesLayout = (LinearLayout) fragmentView.findViewById(R.id.selectNibFavoritesButton);

        // Both favorites buttons share one handler; which fields it fills is decided by the
        // visible container, not by the button pressed.
        addFavoriteClickListener(selectFavoritesLayout);
        addFavoriteClickListener(selectNibFavoritesLayout);

        // Shows any messages queued under the transfer step tag.
        ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP1_TAG, getActivity());
    }

    /**
     * Opens the favorites list with the TRX extra set to the code of the visible charging
     * container; when neither the normal nor the NIB container is visible and trx is still null,
     * an error dialog asks the user to choose a charging type first.
     */
    private void addFavoriteClickListener(LinearLayout selectNibFavoritesLayout) {
        selectNibFavoritesLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), FavoriteComponentList.class);

            if (normalChargingContainer.getVisibility() == View.VISIBLE) {
                trx = TransactionCode.PREPAID_CARD_CHARGING;
            } else if (nibChargingContainer.getVisibility() == View.VISIBLE) {
                trx = TransactionCode.PREPAID_CARD_CHARGING_NIB;
            }

            if (trx != null) {
                intent.putExtra("TRX", trx);
                accountantBaseActivityResultLauncher.launch(intent);
            } else {
                new DialogPopup(getActivity(), getParentFragmentManager()).dialogError(getContext(), getString(R.string.select_charging_type_erro), false);
            }

        });
    }

    @Override
    public void onResume() {
        Log.d(TAG, "PrepaidCardChargingFragment onResume");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Stops the manager started in onCreate.
        spiceManager.shouldStop();
        super.onDestroy();
    }

    /**
     * Finds the favorite's entity code among the adapter items and selects it. A match at adapter
     * index i selects spinner row i + 1, the same shift by one that the entity listener undoes, so
     * item 0 selects row 1. Nothing changes when the favorite has no entity, no adapter is set
     * yet, or no code matches.
     */
    private void initEntityListChooser(FavoriteMeterData favoritesMeter) {
        final SpinnerAdapter adapter = spinnerEntityListChooser.getAdapter();

        if (favoritesMeter.getEntity() != null && !favoritesMeter.getEntity().isEmpty() && adapter != null) {
            // Items 0 to count - 2 are checked; with a count of 4 that is items 0, 1 and 2.
            int n = adapter.getCount() - 1;

            for (int i = 0; i < n; i++) {
                PaymentEntity entity = (PaymentEntity) adapter.getItem(i);
                if (Objects.equals(favoritesMeter.getEntity(), entity.getCode())) {
                    spinnerEntityListChooser.setSelection(i + 1);
                    break;
                }
            }
        }
    }

    /**
     * Fills the type spinner from a resource array and toggles three containers by row: row 1
     * shows the normal and common fields (BC), row 2 the NIB and common fields (EC), and any other
     * row hides all three.
     */
    private void initChargingSpinnerType() {
        Spinner spinnerChargingType = (Spinner) fragmentView.findViewById(R.id.spinnerChargingType);

        // create array adapter from the charging types array and the adaptive spinner item layout
        ArrayAdapter<CharSequence> adapterBankList = ArrayAdapter.createFromResource(
                getContext(), R.array.charging_types, R.layout.simple_adaptive_spinner_item);

        adapterBankList.setDropDownViewResource(R.layout.simple_adaptive_spinner_dropdown_item);
        spinnerChargingType.setAdapter(adapterBankList);

        normalChargingContainer = (LinearLayout) fragmentView.findViewById(R.id.normal_charging_container);

        LinearLayout commonChargingContainer = (LinearLayout) fragmentView.findViewById(R.id.common_charging_container);

        nibChargingContainer = (LinearLayout) fragmentView.findViewById(R.id.nib_charging_container);

        spinnerChargingType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                       int position, long id) {
                if (position == 1) {
                    normalChargingContainer.setVisibility(View.VISIBLE);
                    commonChargingContainer.setVisibility(View.VISIBLE);
                    nibChargingContainer.setVisibility(View.GONE);
                    chargingType = "BC";
                } else if (position == 2) {
                    commonChargingContainer.setVisibility(View.VISIBLE);
                    nibChargingContainer.setVisibility(View.VISIBLE);
                    normalChargingContainer.setVisibility(View.GONE);
                    chargingType = "EC";
                } else {
                    normalChargingContainer.setVisibility(View.GONE);
                    commonChargingContainer.setVisibility(View.GONE);
                    nibChargingContainer.setVisibility(View.GONE);
                    chargingType = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });


        // When the flag is null or "0" the form is fixed to BC: row 1 is selected, the containers
        // are set directly and the whole type chooser is hidden, so the user cannot switch to EC.
        if (euroNetState == null || euroNetState.equals("0")) {
            spinnerChargingType.setSelection(1);
            normalChargingContainer.setVisibility(View.VISIBLE);
            commonChargingContainer.setVisibility(View.VISIBLE);
            nibChargingContainer.setVisibility(View.GONE);
            chargingTypeContainer.setVisibility(View.GONE);
            chargingType = "BC";

        }

    }

    /**
     * Binds the accounts to the spinner; its listener stores the chosen account's number and
     * currency and shows the currency next to the amount field.
     */
    private void formatAccountChooser(final ResponseCurrentAccountsList response) {

        spinnerAccountChooser.setAdapter(new CurrentAccountsSpinnerAdapter(getActivity(),
                R.layout.row_spinner_account_chooser,
                response.getCurrentAccount()));

        spinnerAccountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                       int position, long id) {
                debitAccountNumber = response.getCurrentAccount().get(position).getAccNum();
                debitAccountCurrency = response.getCurrentAccount().get(position).getBaseCur();
                TextView textViewTransferValueCurrency = (TextView) fragmentView.findViewById(R.id.textViewTransferValueCurrency);
                textViewTransferValueCurrency.setText(debitAccountCurrency);
                spinnerAccountChooserPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Reselects the previously chosen account when the adapter is rebuilt after a selection
        // was already made.
        if (spinnerAccountChooserPosition != -1) {
            spinnerAccountChooser.setSelection(spinnerAccountChooserPosition);
        }
    }

    /**
     * Sets the price-list row's icon and text, and makes a click download the price-list PDF from
     * the URL held in ServiceInfoData.
     */
    private void formatPriceList() {
        LinearLayout priceListLayout = (LinearLayout) fragmentView.findViewById(R.id.priceListLayout);
        ImageView bottomMenuImage = (ImageView) priceListLayout.findViewById(R.id.bottomMenuImage);
        bottomMenuImage.setImageResource(R.drawable.ic_pdf);

        TextView bottomMenuText = (TextView) priceListLayout.findViewById(R.id.bottomMenuText);
        bottomMenuText.setText(getResources().getString(R.string.transfers_consult_price_list));

        priceListLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DownloadPdfSpiceRequest downloadPdfSpiceRequest;
                downloadPdfSpiceRequest = new DownloadPdfSpiceRequest<>(
                        ResponsePriceList.class,
                        getParentFragmentManager(),
                        ServiceInfoData.getPriceListUrl(),
                        "BCI_pricing.pdf",
                        getContext());
                // With no retry policy, a failed download is not retried.
                downloadPdfSpiceRequest.setRetryPolicy(null);
                spiceManager.execute(downloadPdfSpiceRequest, new PriceListRequestListener(getActivity()));
            }
        });
    }

    private boolean validateFields(String entity, String reference, String transferAmount, boolean checkBox) {

        ArrayList<String> errorList = new ArrayList<String>();

        if (entity == null || entity.equalsIgnoreCase("")) {
            errorList.add(getResources().getString(R.string.error_invalid_entity));
        }

        if (reference.equalsIgnoreCase("")) {
            errorList.add(getResources().getString(R.string.error_invalid_reference));
        }

        if (transferAmount == null || transferAmount.equalsIgnoreCase("") ||
                Double.parseDouble(transferAmount) <= 0) {
            errorList.add(getResources().getString(R.string.error_invalid_amount));
        }

        if (minAuthorized != null && maxAuthorized != null && StringUtils.isNotBlank(transferAmount)) {
            BigDecimal authorizedAmount = new BigDecimal(transferAmount);
            if (!isBetween(authorizedAmount, minAuthorized, maxAuthorized)) {
                errorList.add(getResources().getString(R.string.error_invalid_min_max_amount)
                        .replace("{1}", FormatterClass.formatNumberToDisplay(minAuthorized, 2))
                        .replace("{2}", FormatterClass.formatNumberToDisplay(maxAuthorized, 2)));
            }
        }

        if (checkBox == false) {
            errorList.add(getResources().getString(R.string.error_agreement));
        }

        if (spinnerEntityListChooserPosition < 0) {
            errorList.add(getResources().getString(R.string.error_select_entity));
        }

        if (errorList.isEmpty() == false) {
            new DynamicErrorDialogFragment(getResources().getString(R.string.error), errorList,
                    (AppCompatActivity) getActivity()).show();
            return false;
        } else {
            return true;
        }

    }

    /**
     * Inclusive at both ends: with limits 100 and 5000, amounts 100 and 5000 pass and 99.99 fails.
     */
    private boolean isBetween(BigDecimal value, BigDecimal minimum, BigDecimal maximum) {
        return value.compareTo(minimum) >= 0 && value.compareTo(maximum) <= 0;
    }

    /**
     * Posts the current-accounts request. keepLoadingAlive is set to true here and back to false
     * in getPaymentEntityList, the request that follows on success.
     */
    private void getAccountsList() {
        RequestCurrentAccountsList requestObject = new RequestCurrentAccountsList();

        final BasePostSpiceRequest<ResponseCurrentAccountsList> currentAccountsListRequest =
                new BasePostSpiceRequest<ResponseCurrentAccountsList>(ResponseCurrentAccountsList.class,
                        requestObject, getParentFragmentManager(), "json/priv/cust/caccl");

        LoadingFragmentHandler.keepLoadingAlive = true;
        // No retry policy, so a failed request is reported once to the listener.
        currentAccountsListRequest.setRetryPolicy(null);
        spiceManager.execute(currentAccountsListRequest, new CurrentAccountsListSpiceRequestListener());
    }

    /**
     * A non-null response with no type counts as success. A non-empty account list fills the
     * account spinner and then requests the entity list; an empty list or an error replaces the
     * form with a full-screen no-accounts view, and the entity list is never requested.
     */
    public void onRequestCurrentAccountsListComplete(ResponseCurrentAccountsList response) {
        if (response != null && response.getType() == null) {
            if (response.getCurrentAccount() != null && response.getCurrentAccount().isEmpty() == false) {
                formatAccountChooser(response);
                getPaymentEntityList();
            } else {
                EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, fragmentView,
                        getActivity().getResources().getString(R.string.transfers_no_accounts));
                // No second request follows on this path, so the loading dialog is stopped here.
                LoadingFragmentHandler.stopProgressDialogOnError();
            }
        } else {
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, fragmentView,
                    getActivity().getResources().getString(R.string.transfers_no_accounts));
            ErrorHandler.handlePrivateError(response, getActivity());
        }
    }

    /**
     * Reads the formatted amount, builds a request for the current charging type and posts it to
     * the simulation endpoint only if that type's validation passes. The request is stored in the
     * field even when validation fails, so it always reflects the last Confirm press; it is the
     * object later passed to the confirmation step.
     */
    private void getServicePaymentSimulation() {
        transferAmount = etTransferAmountListener.getFormattedText();
        if (chargingType != null) {
            boolean validationSucceed = false;
            FilledCredential filledCredential = null;
            // The default authentication method's type becomes the credential; with no default
            // method the credential is null.
            final AuthenticationMethod defaultAuthenticationMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
            if (defaultAuthenticationMethod != null) {
                filledCredential = new FilledCredential(String.valueOf(defaultAuthenticationMethod.getType()));
            }
            // BC sends entity and reference; any other non-null type, which is EC, sends the NIB
            // through the other constructor.
            if (chargingType.equals("BC")) {
                reference = etReferenceListener.getFormattedText();
                validationSucceed = validateBCFields(entity, reference, transferAmount, checkBox.isChecked());
                request = new RequestServicePayment(null, filledCredential,
                        debitAccountNumber, entity, reference, transferAmount, debitAccountCurrency, chargingType);
            } else {
                String nib = nibListener.getFormattedText();
                validationSucceed = validateECFields(nib, transferAmount, checkBox.isChecked());
                request = new RequestServicePayment(null, filledCredential,
                        debitAccountNumber, transferAmount, debitAccountCurrency, chargingType, nib);
            }

            if (validationSucceed) {
                BasePostSpiceRequest<ResponseServicePaymentSimulation> servicePaymentSimulationRequest =
                        new BasePostSpiceRequest<>(ResponseServicePaymentSimulation.class, request,
                                getParentFragmentManager(), "json/priv/payment/service/simul");
                servicePaymentSimulationRequest.setRetryPolicy(null);
                spiceManager.execute(servicePaymentSimulationRequest, new ServicePaymentSimulationRequestListener());
            }
        }
    }

    /**
     * Checks amount, NIB and the agreement checkbox, collects one message per failure and shows
     * them all in one dialog. Example: amount "0" and a 15-character NIB give two messages and a
     * false result. Entity and amount limits are not checked for this type.
     */
    private boolean validateECFields(String nib, String transferAmount, boolean checkboxAgreement) {

        ArrayList<String> errorList = new ArrayList<String>();

        // Amounts that parse to zero or less, such as "0.00", are rejected.
        if (transferAmount == null || transferAmount.equalsIgnoreCase("") ||
                Double.parseDouble(transferAmount) <= 0) {
            errorList.add(getResources().getString(R.string.error_invalid_amount));
        }

        // A NIB of fewer than 21 characters, counting any formatting, is rejected.
        if (nib == null || nib.equalsIgnoreCase("") || StringUtils.isBlank(nib) ||
                nib.length() < 21) {
            errorList.add(getResources().getString(R.string.error_invalid_nib));
        }

        if (checkboxAgreement == false) {
            errorList.add(getResources().getString(R.string.error_agreement));
        }

        if (errorList.isEmpty() == false) {
            new DynamicErrorDialogFragment(getResources().getString(R.string.error), errorList,
                    (AppCompatActivity) getActivity()).show();
            return false;
        } else {
            return true;
        }

    }

    /**
     * Same pattern for BC: entity, reference, amount, entity limits, agreement and a chosen entity
     * row. Example: limits 100 and 5000 with amount "50" add the range message, with {1} and {2}
     * replaced by the limits formatted to two decimals.
     */
    private boolean validateBCFields(String entity, String reference, String transferAmount, boolean checkBox) {

        ArrayList<String> errorList = new ArrayList<String>();

        if (entity == null || entity.equalsIgnoreCase("")) {
            errorList.add(getResources().getString(R.string.error_invalid_entity));
        }

        if (reference.equalsIgnoreCase("")) {
            errorList.add(getResources().getString(R.string.error_invalid_reference));
        }

        if (transferAmount == null || transferAmount.equalsIgnoreCase("") ||
                Double.parseDouble(transferAmount) <= 0) {
            errorList.add(getResources().getString(R.string.error_invalid_amount));
        }

        // The range check is skipped when no entity with limits has been chosen or the amount is
        // blank.
        if (minAuthorized != null && maxAuthorized != null && StringUtils.isNotBlank(transferAmount)) {
            BigDecimal authorizedAmount = new BigDecimal(transferAmount);
            if (!isBetween(authorizedAmount, minAuthorized, maxAuthorized)) {
                errorList.add(getResources().getString(R.string.error_invalid_min_max_amount)
                        .replace("{1}", FormatterClass.formatNumberToDisplay(minAuthorized, 2))
                        .replace("{2}", FormatterClass.formatNumberToDisplay(maxAuthorized, 2)));
            }
        }

        if (checkBox == false) {
            errorList.add(getResources().getString(R.string.error_agreement));
        }

        // Catches the hint row, which stores -1.
        if (spinnerEntityListChooserPosition < 0) {
            errorList.add(getResources().getString(R.string.error_select_entity));
        }

        if (errorList.isEmpty() == false) {
            new DynamicErrorDialogFragment(getResources().getString(R.string.error), errorList,
                    (AppCompatActivity) getActivity()).show();
            return false;
        } else {
            return true;
        }

    }

    /**
     * On success the stored request and the response go to the confirmation step: tablets replace
     * the content frame and add the transaction to the back stack, so Back returns to this form,
     * while phones start a new activity with both as extras. Error responses go to ErrorHandler.
     */
    public void onRequestServicePaymentSimulationComplete(ResponseServicePaymentSimulation response) {
        if (response != null && response.getType() == null) {
            if (getResources().getBoolean(R.bool.isTablet)) {
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Fragment fragment = new PrepaidCardChargingConfirmationFragmentTablet(request, response);
                fragmentTransaction.replace(R.id.content_frame_prepaid_card, fragment, CashAdvanceConfirmationFragmentTablet.class.getName()).addToBackStack(null);
                fragmentTransaction.commit();
            } else {
                Intent confirmationActivity = new Intent(getActivity(), PrepaidCardChargingConfirmationFragment.class);
                confirmationActivity.putExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, response);
                confirmationActivity.putExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, request);
                startActivity(confirmationActivity);
            }
        } else {
            ErrorHandler.handlePrivateError(response, getActivity());
        }
    }

    /**
     * Plain GET of the public entity list, sent only after the accounts arrived.
     */
    private void getPaymentEntityList() {
        Log.v(TAG, "EntitiesListFragment getPaymentEntityList");

        BaseGetSpiceRequest<ResponsePaymentEntity> paymentEntityRequest =
                new BaseGetSpiceRequest<ResponsePaymentEntity>(ResponsePaymentEntity.class, getParentFragmentManager(),
                        null, "json/pub/payment/service/ppent/lst");
        // Lowered for this second request of the chain, after the accounts request raised it.
        LoadingFragmentHandler.keepLoadingAlive = false;
        paymentEntityRequest.setRetryPolicy(null);
        spiceManager.execute(paymentEntityRequest, new PaymentEntityRequestListener());
    }

    /**
     * Fills the entity spinner on success; a response with a type, or none, goes to ErrorHandler.
     */
    public void onRequestPaymentEntityComplete(ResponsePaymentEntity response) {
        if (response != null && response.getType() == null) {
            formatEntityListSpinnerDataChooser(response);
        } else {
            ErrorHandler.handlePrivateError(response, getActivity());
        }
    }

    /**
     * Binds the entity list to the spinner; its listener stores the chosen entity's code and
     * amount limits for validation and the request.
     */
    private void formatEntityListSpinnerDataChooser(final ResponsePaymentEntity response) {

        spinnerEntityListChooser.setAdapter(new EntityListSpinnerAdapter(getActivity(),
                R.layout.row_entities_list,
                response.getEntityList(), true));

        spinnerEntityListChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                       int position, long id) {

                // the first spinner row is a hint, so entity rows are shifted by one
                if (position <= response.getEntityList().size()) {
                    // Example with three entities: rows 0 to 3 become -1 to 2, so row 0, the hint,
                    // stores -1 and leaves entity and limits as they were.
                    position = position - 1;
                }
                spinnerEntityListChooserPosition = position;
                if (position >= 0) {
                    entity = response.getEntityList().get(position).getCode();
                    minAuthorized = response.getEntityList().get(position).getMinAuthorized();
                    maxAuthorized = response.getEntityList().get(position).getMaxAuthorized();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // A stored list index is turned back into a spinner row by adding one.
        if (spinnerEntityListChooserPosition != -1) {
            spinnerEntityListChooser.setSelection(spinnerEntityListChooserPosition + 1);
        }
    }

    /**
     * Routes account results: failures show the no-accounts view and the error, and progress goes
     * to the loading handler.
     */
    private final class CurrentAccountsListSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseCurrentAccountsList> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, fragmentView,
                    getActivity().getResources().getString(R.string.transfers_no_accounts));
            ErrorHandler.handlePrivateError(null, getActivity(), spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, PrepaidCardChargingFragment.this);
        }

        @Override
        public void onRequestSuccess(final ResponseCurrentAccountsList responseCurrentAccountsList) {
            onRequestCurrentAccountsListComplete(responseCurrentAccountsList);
        }
    }

    /**
     * Only PENDING progress is forwarded at once; the latest progress is kept and handed to the
     * loading handler after the spinner is filled, so the final update is handled after the
     * entities are shown.
     */
    private final class PaymentEntityRequestListener implements RequestProgressListener, RequestListener<ResponsePaymentEntity> {
        private RequestProgress reqProgress;

        @Override
        public void onRequestSuccess(final ResponsePaymentEntity responsePaymentEntity) {
            onRequestPaymentEntityComplete(responsePaymentEntity);
            LoadingFragmentHandler.handleProgress(reqProgress, PrepaidCardChargingFragment.this);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, getActivity(), spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {

            if (progress.getStatus() == RequestStatus.PENDING) {
                LoadingFragmentHandler.handleProgress(progress, PrepaidCardChargingFragment.this);
            }
            this.reqProgress = progress;
        }
    }

    /**
     * Hands a successful simulation to the confirmation step and failures to ErrorHandler, with
     * progress going to the loading handler.
     */
    private final class ServicePaymentSimulationRequestListener implements RequestProgressListener, RequestListener<ResponseServicePaymentSimulation> {

        @Override
        public void onRequestSuccess(final ResponseServicePaymentSimulation responseServicePaymentSimulation) {
            onRequestServicePaymentSimulationComplete(responseServicePaymentSimulation);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, getActivity(), spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, PrepaidCardChargingFragment.this);
        }
    }

}
