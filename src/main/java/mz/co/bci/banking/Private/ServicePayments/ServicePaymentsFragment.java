/*
 * Lets the user simulate a service payment: pick a debit account, choose between an
 * entity-and-reference payment and an identifier-based payment, fill the form, and send a
 * simulation request whose answer opens a confirmation screen. When the view is created, the
 * fragment asks the spice manager for the current accounts, builds the service and identifier
 * choosers, and wires the price-list download and the favourites picker. When ServiceInfoData's
 * prefix is "0", it instead fixes the entity form and hides the chooser. The spinner listeners
 * keep servicePaymentType, the identifier type and the debit account fields in step with the
 * screen, and getServicePaymentSimulation reads those fields to pick a validator, a request class
 * and an endpoint. Both simulation listeners end in onRequestServicePaymentSimulationComplete,
 * which replaces the content frame on tablets or starts a confirmation activity on phones. The
 * spice manager is started in onCreate, before any request, and stopped in onDestroy.
 */
package mz.co.bci.banking.Private.ServicePayments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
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
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;
import com.octo.android.robospice.request.listener.RequestStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import mz.co.bci.R;
import mz.co.bci.banking.Private.CardOperations.CashAdvanceConfirmationFragmentTablet;
import mz.co.bci.banking.Private.component.FavoriteComponentList;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.CurrentAccountsSpinnerAdapter;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.EntitiesData;
import mz.co.bci.db.PersistentData;
import mz.co.bci.db.ServiceInfoData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.RequestObjects.RequestCurrentAccountsList;
import mz.co.bci.jsonparser.RequestObjects.RequestServicePayment;
import mz.co.bci.jsonparser.RequestObjects.RequestServicePaymentVodacom;
import mz.co.bci.jsonparser.Responseobjs.FavoriteMeterData;
import mz.co.bci.jsonparser.Responseobjs.ResponseCurrentAccountsList;
import mz.co.bci.jsonparser.Responseobjs.ResponsePaymentEntity;
import mz.co.bci.jsonparser.Responseobjs.ResponsePriceList;
import mz.co.bci.jsonparser.Responseobjs.ResponseServicePaymentSimulation;
import mz.co.bci.jsonparser.Responseobjs.ResponseServicePaymentVodacom;
import mz.co.bci.jsonparser.communication.TransactionCode;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.DownloadPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.spiceRequests.PriceListRequestListener;
import mz.co.bci.utils.EditTextFormatterListener;
import mz.co.bci.utils.EmptyViewHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * Screen for the service payment form, driven by spinner listeners and RoboSpice callbacks that
 * share the fields below.
 */
public class ServicePaymentsFragment extends Fragment {
    protected static final String TAG = "ServicePaymentsFragment";
    /**
     * Runs every network call of this screen; it must be started (onCreate) before execute is
     * called and is stopped in onDestroy.
     */
    private final SpiceManager spiceManager = new SpiceManager(
            InMemorySpringAndroidSpiceService.class);
    /**
     * Identifier labels shown by spinnerIdentifierChooser; the same list object backs its adapter,
     * so removals here change what the spinner shows. It stays null when the identifier chooser is
     * never built (prefix "0").
     */
    List<CharSequence> lst;
    private String debitAccountNumber, debitAccountCurrency;
    private EditText editTextTransferAmount, editTextIdentifierNumber;
    private EditTextFormatterListener etTransferAmountListener, etReferenceListener;
    private LinearLayout transfersBeneficiaryButtonRemove;
    private TextView textViewEntity;
    private Spinner spinnerAccountChooser;
    private Spinner spinnerServiceChooser;
    private Spinner spinnerIdentifierChooser;
    private EditText editTextEntity, editTextReference;
    private CheckBox checkBox;
    private String transferAmount, entity, reference;
    private RequestServicePayment request;
    private RequestServicePaymentVodacom requestServicePaymentVodacom;
    private LinearLayout vodacomPaymentContainer, normalServicePaymentContainer,
            baseContainer, transfersBeneficiaryButton;
    /**
     * Last chosen account position, kept so a reloaded account list can restore the choice; -1
     * means nothing was chosen yet.
     */
    private int spinnerAccountChooserPosition = -1;
    private View fragmentView;
    private LayoutInflater inflater;
    private ViewGroup container;
    /**
     * servicePaymentType is null (nothing chosen), "NORMAL" (entity/reference form) or the value
     * set by service chooser position 2. selectedIdentifierType is the code sent in the request,
     * and selectedIdentifierTypeValue is its label, passed on to the confirmation screen.
     */
    private String servicePaymentType = null, selectedIdentifierType = null, selectedIdentifierTypeValue = null;
    /**
     * Favourite chosen while the entity form was hidden; it is applied by the service chooser
     * listener after resetScreenFields has cleared the form.
     */
    private FavoriteMeterData pendingFavorite;

    /**
     * Receives the favourite picked in FavoriteComponentList, which is launched from the search
     * layout in onActivityCrtd.
     */
    private final ActivityResultLauncher<Intent> accountantBaseActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Only a confirmed result that carries data is used; a cancelled picker leaves the
                // form untouched.
                if (result != null && result.getData() != null && result.getResultCode() == Activity.RESULT_OK) {
                    // The favourite travels as a JSON string extra and is turned back into
                    // FavoriteMeterData with Gson.
                    String object = result.getData().getStringExtra(ActivitiesWorkFlow.FAVORITE_OBJECT_DATA_TAG);
                    FavoriteMeterData paymentData = new Gson().fromJson(object, FavoriteMeterData.class);
                    result.getData().getIntExtra(ActivitiesWorkFlow.SELECTED_SERVICE_PAYMENT_TYPE_TAG, 0);

                    // The form state is read before setSelection(1), because switching the chooser
                    // runs its listener, which changes servicePaymentType and clears the fields.
                    boolean formShown = "NORMAL".equals(servicePaymentType);
                    // Favourites always go to the entity/reference form, so the service chooser is
                    // moved to position 1. If it is already there, a spinner does not call its
                    // listener again, which is why formShown fills the fields directly.
                    spinnerServiceChooser.setSelection(1);
                    Log.i("LOG", String.valueOf(servicePaymentType));
                    if (paymentData != null) {
                        // When the form is not shown yet, the fields are filled once the chooser
                        // has switched and cleared them.
                        if (formShown)
                            fillFavoriteFields(paymentData);
                        else
                            pendingFavorite = paymentData;
                    }
                }
            }
    );

    /**
     * The life cycle call to onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Fragment creation: starts the spice manager, reattaches listeners and enables the
        // options menu.
        super.onCreate(savedInstanceState);

        Log.d(TAG, TAG + " onCreate");
        // The manager is started here, before any execute call in onViewCreated and later
        // callbacks.
        spiceManager.start(getActivity());
        // With a null cache key, these calls reattach a listener to any request of the given
        // response type that is still running. A request started before the fragment was recreated
        // then still reaches this instance.
        spiceManager.addListenerIfPending(ResponseCurrentAccountsList.class, null, new CurrentAccountsListSpiceRequestListener());
        spiceManager.addListenerIfPending(ResponseServicePaymentSimulation.class, null, new ServicePaymentSimulationRequestListener());
        spiceManager.addListenerIfPending(ResponsePriceList.class, null, new PriceListRequestListener(getActivity()));
        // Without this, onPrepareOptionsMenu below would not be called.
        setHasOptionsMenu(true);
    }

    /**
     * The life cycle call to onCreateView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, TAG + " onCreateView");
        // Kept so the empty-view helper can inflate into the same parent when no accounts come
        // back.
        this.inflater = inflater;
        this.container = container;
        // Clean view state
        if (fragmentView != null) {
            // A view can have only one parent, so a view kept from an earlier creation is detached
            // before a new one is inflated.
            ViewGroup parentViewGroup = (ViewGroup) fragmentView.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeView(fragmentView);
            }
        }
        // inflate content
        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            fragmentView = inflater.inflate(R.layout.service_payments_fragment_layout,
                    container, false);
        } catch (InflateException inflateException) {
            Log.e(TAG, "Could not inflate the service payments layout", inflateException);
            throw inflateException;
        }

        if (fragmentView == null) {
            return null;
        }

        return fragmentView;
    }

    @Override
    public void onResume() {
        Log.d(TAG, TAG + " onResume");
        super.onResume();
        // The action bar title is set on every resume, so it is correct again when returning from
        // the confirmation screen.
        ActionBarTitle
                .setActionBarTitle((AppCompatActivity) getActivity(),
                        getResources().getString(R.string.service_payments_title),
                        null);
    }

    /**
     * Called once the fragment view has been created.
     */
    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        // View setup: binds the form, then shows any messages queued for the transfer step-one
        // tag.
        super.onViewCreated(view, savedInstanceState);
        // Runs only once the view exists, because it looks up views both through fragmentView and
        // through the activity.
        onActivityCrtd();
        ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP1_TAG, this.getActivity());

    }

    /**
     * Binds the views and prepares the screen objects.
     */
    private void onActivityCrtd() {

        // Binds the views, formatters and click handlers, starts the account request, and decides
        // which payment form is visible.
        editTextTransferAmount = getActivity().findViewById(
                R.id.editTextTransferValue);
        // The amount field gets an amount formatter, and the later read goes through
        // getFormattedText, not the raw text.
        etTransferAmountListener = new EditTextFormatterListener(
                editTextTransferAmount, EditTextFormatterListener.TYPE_AMOUNT);
        etTransferAmountListener.startListener();

        editTextEntity = getActivity().findViewById(R.id.editTextCreditAccount);

        editTextReference = getActivity().findViewById(R.id.editTextReference);
        // The reference is grouped in threes while typing; getServicePaymentSimulation reads it
        // back through etReferenceListener.getFormattedText.
        etReferenceListener = new EditTextFormatterListener(
                editTextReference, EditTextFormatterListener.TYPE_GROUPBY3);
        etReferenceListener.startListener();

        transfersBeneficiaryButtonRemove = getActivity().findViewById(
                R.id.transfersBeneficiaryButtonRemove);

        // Removing a chosen beneficiary swaps the read-only entity text for an empty editable
        // field and swaps the remove button for the add button.
        transfersBeneficiaryButtonRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewEntity = getActivity().findViewById(
                        R.id.textViewCreditAccount);
                textViewEntity.setVisibility(View.GONE);
                editTextEntity.setText("");
                editTextEntity.setVisibility(View.VISIBLE);
                transfersBeneficiaryButtonRemove = getActivity().findViewById(
                        R.id.transfersBeneficiaryButtonRemove);
                transfersBeneficiaryButtonRemove.setVisibility(View.GONE);
                transfersBeneficiaryButton.setVisibility(View.VISIBLE);
            }
        });

        // These lookups go through fragmentView, so they work whatever the activity hierarchy
        // holds.
        spinnerAccountChooser = fragmentView.findViewById(R.id.spinnerAccountChooser);
        spinnerServiceChooser = fragmentView.findViewById(R.id.spinnerServiceChooser);
        spinnerIdentifierChooser = fragmentView.findViewById(R.id.spinnerIdentifierChooser);
        vodacomPaymentContainer = fragmentView.findViewById(R.id.vodacom_payment);
        normalServicePaymentContainer = fragmentView.findViewById(R.id.normal_payment);
        baseContainer = fragmentView.findViewById(R.id.base_container);
        editTextIdentifierNumber = fragmentView.findViewById(R.id.editTextIdentifierNumber);

        // The request is asynchronous; the account spinner is only filled when
        // CurrentAccountsListSpiceRequestListener reports success.
        getAccountsList();

        // A prefix of "0" means only the entity/reference form exists. The type is fixed to
        // "NORMAL", the service chooser row is hidden, and the identifier chooser is never built,
        // so lst stays null.
        if (ServiceInfoData.getVmRealTimePrefix().equals("0")) {
            normalServicePaymentContainer.setVisibility(View.VISIBLE);
            vodacomPaymentContainer.setVisibility(View.GONE);
            baseContainer.setVisibility(View.VISIBLE);
            servicePaymentType = "NORMAL";

            selectedIdentifierType = null;
            selectedIdentifierTypeValue = null;
            LinearLayout serviceChooser = fragmentView.findViewById(R.id.serviceChooser);
            serviceChooser.setVisibility(View.GONE);
        } else {
            // The service chooser is set up before the identifier chooser. Its position-2 branch
            // reads lst, which formatIdentifierChooser fills straight after in this same call,
            // before any selection callback can run.
            formatServiceTypeChooser();
            formatIdentifierChooser();
        }
        // The price-list link is wired in both modes.
        formatPriceList();


        checkBox = getActivity().findViewById(R.id.checkboxAgreement);

        Button confirmButton = getActivity().findViewById(
                R.id.buttonConfirm);
        // Confirm only starts validation and the simulation request; the payment itself happens on
        // the confirmation screen.
        confirmButton.setOnClickListener(view -> getServicePaymentSimulation());

        LinearLayout searchLayout = fragmentView.findViewById(R.id.searchLayout);
        // Opens the favourites list for service payments, passing the current service chooser
        // position; the result comes back in accountantBaseActivityResultLauncher.
        searchLayout.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), FavoriteComponentList.class);
            intent.putExtra("TRX",  TransactionCode.SERVICE_PAYMENT);
            intent.putExtra(ActivitiesWorkFlow.SELECTED_SERVICE_PAYMENT_TYPE_TAG,  spinnerServiceChooser.getSelectedItemPosition());
            accountantBaseActivityResultLauncher.launch(intent);
        });
    }

    /**
     * Formats the accounts chooser.
     */
    private void formatAccountChooser(final ResponseCurrentAccountsList response) {

        // The adapter and the listener both index response.getCurrentAccount(), so a spinner
        // position maps straight to an account in that list.
        spinnerAccountChooser.setAdapter(new CurrentAccountsSpinnerAdapter(getActivity(),
                R.layout.row_spinner_account_chooser, response.getCurrentAccount()));

        spinnerAccountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // The selected account number and its base currency are kept in fields, because
                // getServicePaymentSimulation puts them into either request.
                debitAccountNumber = response.getCurrentAccount()
                        .get(position).getAccNum();

                debitAccountCurrency = response.getCurrentAccount().get(position).getBaseCur();

                TextView textViewTransferValueCurrency = fragmentView.
                        findViewById(R.id.textViewTransferValueCurrency);
                textViewTransferValueCurrency.setText(debitAccountCurrency);

                // Remembered so the choice can be restored if the account list is loaded again.
                spinnerAccountChooserPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // Restores the earlier choice after a reload; on the first load the spinner keeps its
        // default first item.
        if (spinnerAccountChooserPosition != -1) {
            spinnerAccountChooser.setSelection(spinnerAccountChooserPosition);
        }

    }

    /**
     * Returns the position of the entry in lst whose text equals the string resource index, or -1
     * when none matches. For example, if that label sits at position 2, the loop finds it there
     * and indexOf returns 2.
     */
    private int getIndex(List<CharSequence> lst, int index) {
        int i = -1;
        for (CharSequence s : lst) {
            // Comparison is by text, so it works after earlier removals have shifted positions.
            if (s.equals(getString(index))) i = lst.indexOf(s);
        }
        return i;
    }

    private void formatIdentifierChooser() {
        // The labels are copied into a mutable ArrayList, because entries are removed below and
        // Arrays.asList alone cannot shrink.
        lst = new ArrayList<CharSequence>(Arrays.asList(getResources().getStringArray(R.array.identifier_types)));

        // The adapter wraps lst itself, so the removals below show up in the spinner.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getContext(), R.layout.simple_adaptive_spinner_item, lst);
        adapter.setDropDownViewResource(R.layout.simple_adaptive_spinner_dropdown_item);

        boolean shouldNotify = false;
        // Each lookup runs after any earlier removal, so its index already reflects the shifted
        // list. For example, once the invoice label at position 1 is removed, a reference label at
        // position 2 is found at 1.
        int invoiceNumberIndex = getIndex(lst, R.string.invoice_nr);
        if (ServiceInfoData.getVmRealTimeInvoiceKey().equals("0") && invoiceNumberIndex >= 0) {
            lst.remove(invoiceNumberIndex);
            shouldNotify = true;
        }
        // A key of "0" in ServiceInfoData hides that identifier type; a label that is not in the
        // list (index -1) is left alone.
        int referenceNumberIndex = getIndex(lst, R.string.reference_nr);
        if (ServiceInfoData.getVmRealTimeReferenceKey().equals("0") && referenceNumberIndex >= 0) {
            lst.remove(referenceNumberIndex);
            shouldNotify = true;
        }
        int msisdnIndex = getIndex(lst, R.string.msisdn);
        if (ServiceInfoData.getVmRealTimeMsisdmKey().equals("0") && msisdnIndex >= 0) {
            lst.remove(msisdnIndex);
            shouldNotify = true;
        }
        int vaNbrIndex = getIndex(lst, R.string.va_account_nr);
        if (ServiceInfoData.getVmRealTimeAccountKey().equals("0") && vaNbrIndex >= 0) {
            lst.remove(vaNbrIndex);
            shouldNotify = true;
        }


        // Tells the adapter that lst changed, only when something was removed.
        if (shouldNotify)
            adapter.notifyDataSetChanged();

        spinnerIdentifierChooser.setAdapter(adapter);

        // Maps the chosen label, not its position, to the identifier code and label, since
        // positions vary with what was removed. Any choice clears the identifier text so a number
        // typed for one type is not sent as another.
        spinnerIdentifierChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The label is compared against each known string resource in turn; the first
                // match sets both the request code and the display label.
                if (lst.get(position).toString().equals(getString(R.string.invoice_nr))) {
                    selectedIdentifierType = "INVOICE_NR";
                    selectedIdentifierTypeValue = getString(R.string.invoice_nr);
                    editTextIdentifierNumber.setText("");
                } else if (lst.get(position).toString().equals(getString(R.string.reference_nr))) {
                    selectedIdentifierType = "REFERENCE_NR";
                    selectedIdentifierTypeValue = getString(R.string.reference_nr);
                    editTextIdentifierNumber.setText("");
                } else if (lst.get(position).toString().equals(getString(R.string.msisdn))) {
                    selectedIdentifierType = "MSISDN";
                    selectedIdentifierTypeValue = getString(R.string.msisdn);
                    editTextIdentifierNumber.setText("");
                } else if (lst.get(position).toString().equals(getString(R.string.va_account_nr))) {
                    selectedIdentifierType = "VA_ACCOUNT_NR";
                    selectedIdentifierTypeValue = getString(R.string.va_account_nr);
                    editTextIdentifierNumber.setText("");
                } else {
                    // Any other label, such as a leading prompt entry, clears the type;
                    // validateVMFields then reports a missing identifier type.
                    selectedIdentifierType = null;
                    selectedIdentifierTypeValue = null;
                    editTextIdentifierNumber.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Clears the whole form whenever the service chooser changes, so values from one form are
     * never sent with the other.
     */
    private void resetScreenFields() {
        // Moving to position 0 also runs the identifier listener when the position changes, which
        // clears the identifier type state.
        spinnerIdentifierChooser.setSelection(0);
        editTextIdentifierNumber.setText("");
        editTextEntity.setText("");
        editTextReference.setText("");
        editTextTransferAmount.setText("");
    }

    /**
     * Copies a favourite into the entity/reference form; callers must show that form first, or
     * resetScreenFields would wipe the values.
     */
    private void fillFavoriteFields(FavoriteMeterData paymentData) {
        editTextEntity.setText(String.valueOf(paymentData.getEntity()));
        // A favourite with no reference keeps whatever the reference field holds; after a reset
        // that is empty.
        if (paymentData.getReference() != null)
            editTextReference.setText(paymentData.getReference());
        // A missing or empty amount blanks the amount field, so no earlier amount is left behind.
        if ((paymentData.getAmount() != null) && !paymentData.getAmount().isEmpty())
            editTextTransferAmount.setText(paymentData.getAmount());
        else
            editTextTransferAmount.setText("");
    }

    /**
     * Builds the service type chooser from R.array.services_types; its listener is the only place,
     * outside prefix "0", that sets servicePaymentType.
     */
    private void formatServiceTypeChooser() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.services_types, R.layout.simple_adaptive_spinner_item);
        adapter.setDropDownViewResource(R.layout.simple_adaptive_spinner_dropdown_item);

        spinnerServiceChooser.setAdapter(adapter);

        spinnerServiceChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of R.array.services_types. 0 hides every form and
                // clears the type. 1 shows the entity/reference form. 2 shows the identifier-based
                // form and sets the identifier type from the first identifier label.
                switch (position) {
                    case 0:
                        normalServicePaymentContainer.setVisibility(View.GONE);
                        vodacomPaymentContainer.setVisibility(View.GONE);
                        baseContainer.setVisibility(View.GONE);

                        // Position 0 hides every form, so confirming now falls to the
                        // entity/reference branch with empty fields and fails validation.
                        servicePaymentType = null;

                        selectedIdentifierType = null;
                        selectedIdentifierTypeValue = null;
                        break;

                    case 1:
                        normalServicePaymentContainer.setVisibility(View.VISIBLE);
                        vodacomPaymentContainer.setVisibility(View.GONE);
                        baseContainer.setVisibility(View.VISIBLE);

                        // The identifier type is cleared because the entity/reference form does
                        // not use it.
                        servicePaymentType = "NORMAL";

                        selectedIdentifierType = null;
                        selectedIdentifierTypeValue = null;
                        break;

                    case 2:
                        vodacomPaymentContainer.setVisibility(View.VISIBLE);
                        normalServicePaymentContainer.setVisibility(View.GONE);
                        baseContainer.setVisibility(View.VISIBLE);

                        // getServicePaymentSimulation compares this value without regard to case
                        // to choose the identifier request.
                        servicePaymentType = "VODACOM";
                        // The identifier listener is called by hand for position 0, because a
                        // spinner that already shows position 0 does not call it again, and the
                        // type must match the visible first label. The isEmpty guard avoids get(0)
                        // on an empty list.
                        if (!lst.isEmpty())
                            spinnerIdentifierChooser.getOnItemSelectedListener().onItemSelected(spinnerIdentifierChooser, null, 0, 0);
                        break;
                }
                // Runs after the visibility change for every position, including right after the
                // identifier listener above; pending favourite values are applied only after this
                // reset.
                resetScreenFields();
                // A favourite picked while another form was visible is applied once, then dropped
                // so a later switch to position 1 does not refill it.
                if (position == 1 && pendingFavorite != null) {
                    fillFavoriteFields(pendingFavorite);
                    pendingFavorite = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Turns the bottom price-list row into a PDF download link.
     */
    private void formatPriceList() {

        LinearLayout priceList = getActivity()
                .findViewById(R.id.priceListLayout);
        ImageView bottomMenuImage = priceList
                .findViewById(R.id.bottomMenuImage);
        bottomMenuImage.setImageResource(R.drawable.ic_pdf);
        TextView bottomMenuText = priceList
                .findViewById(R.id.bottomMenuText);
        bottomMenuText.setText(getResources().getString(
                R.string.transfers_consult_price_list));
        priceList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Downloads the price list PDF from the URL held in ServiceInfoData;
                // PriceListRequestListener handles the result, and onCreate reattaches it if the
                // download is still running.
                DownloadPdfSpiceRequest spiceRequest = new DownloadPdfSpiceRequest<>(
                        ResponsePriceList.class, getParentFragmentManager(), ServiceInfoData.getPriceListUrl(),
                        "BCI_pricing.pdf", getContext());
                // A null retry policy means a failed download is not retried automatically.
                spiceRequest.setRetryPolicy(null);
                spiceManager.execute(spiceRequest,
                        new PriceListRequestListener(getActivity()));
            }
        });

    }

    /**
     * Validates the identifier-based form. identifierType carries the typed identifier number,
     * while the chosen type is checked through the selectedIdentifierType field. All failures are
     * gathered into one dialog, and true means the request may be sent.
     */
    private boolean validateVMFields(String identifierType, String amount, boolean checkBox) {
        ArrayList<String> errors = new ArrayList<>();


        // Null here means no identifier label was matched, or position 0 or a prompt entry was
        // chosen.
        if (selectedIdentifierType == null) {
            errors.add(getResources().getString(R.string.error_invalid_identifier_type));
        }

        // The number is required whatever type was chosen; no format check is made here.
        if (Objects.isNull(identifierType) || identifierType.isEmpty())
            errors.add(getResources().getString(R.string.error_invalid_identifier));

        // The null and empty checks come first, so Double.parseDouble only sees non-empty text. An
        // amount such as "0" or "-5" is rejected by the <= 0 test.
        if (amount == null
                || amount.equalsIgnoreCase("")
                || Double.parseDouble(amount) <= 0) {
            errors.add(getResources().getString(
                    R.string.error_invalid_amount));
        }

        if (!checkBox) {
            errors.add(getResources().getString(R.string.error_agreement));
        }

        // Errors are shown together, not one at a time, so the user sees every missing field at
        // once.
        if (!errors.isEmpty()) {
            DynamicErrorDialogFragment error = new DynamicErrorDialogFragment(
                    getResources().getString(R.string.error),
                    errors,
                    (AppCompatActivity) getActivity());
            error.show();
            return false;
        }
        return true;
    }

    /**
     * Validates the entity/reference form the same way: collect every error, show one dialog, and
     * return true only when the list is empty.
     */
    private boolean validateFields(String entity, String reference, String amount, boolean checkBox) {
        ArrayList<String> errors = new ArrayList<>();

        // entity is already trimmed by the caller, so a field of only spaces counts as empty.
        if (entity.equalsIgnoreCase("")) {
            errors.add(getResources().getString(R.string.error_invalid_entity));
        }

        if (reference.equalsIgnoreCase("")) {
            errors.add(getResources().getString(R.string.error_invalid_reference));
        }

        // Same amount rule as validateVMFields: missing, empty, zero or negative values are
        // rejected.
        if (amount == null
                || amount.equalsIgnoreCase("")
                || Double.parseDouble(amount) <= 0) {
            errors.add(getResources().getString(
                    R.string.error_invalid_amount));
        }

        if (!checkBox) {
            errors.add(getResources().getString(R.string.error_agreement));
        }

        if (!errors.isEmpty()) {
            DynamicErrorDialogFragment error = new DynamicErrorDialogFragment(
                    getResources().getString(R.string.error),
                    errors,
                    (AppCompatActivity) getActivity());
            error.show();
            return false;
        }
        return true;
    }

    /**
     * Gets the accounts list for the account chooser.
     */
    private void getAccountsList() {
        // Posts an empty current-accounts request to the private customer accounts endpoint; the
        // answer goes to CurrentAccountsListSpiceRequestListener.
        RequestCurrentAccountsList request = new RequestCurrentAccountsList();
        BasePostSpiceRequest<ResponseCurrentAccountsList> spiceRequest = new BasePostSpiceRequest<>(
                ResponseCurrentAccountsList.class, request, getParentFragmentManager(),
                "json/priv/cust/caccl");
        // No automatic retry on failure.
        spiceRequest.setRetryPolicy(null);
        spiceManager.execute(spiceRequest,
                new CurrentAccountsListSpiceRequestListener());
    }

    /**
     * Called when request the current accounts list completes.
     */
    public void onRequestCurrentAccountsListComplete(
            final ResponseCurrentAccountsList response) {

        // A non-null response with no type is a success; a set type marks an error answer from the
        // server.
        if (response != null && response.getType() == null) {
            if (response.getCurrentAccount() != null
                    && !response.getCurrentAccount().isEmpty()) {
                formatAccountChooser(response);
            } else {
                // An empty account list replaces the screen with a full-screen empty message,
                // since no payment can be made without a debit account.
                EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, fragmentView,
                        getActivity().getResources().getString(R.string.transfers_no_accounts));
                LoadingFragmentHandler.stopProgressDialogOnError();
            }
        } else {
            // Both a null response and a typed error show the same empty view, then pass the
            // response to ErrorHandler.
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, fragmentView,
                    getActivity().getResources().getString(R.string.transfers_no_accounts));
            ErrorHandler.handlePrivateError(response,
                    getActivity());
        }

    }

    /**
     * The spice request listener for the current accounts list request.
     *
     */
    private final class CurrentAccountsListSpiceRequestListener implements
            RequestProgressListener, RequestListener<ResponseCurrentAccountsList> {

        /**
         * Last progress seen, handed back to LoadingFragmentHandler once the list has been
         * processed.
         */
        private RequestProgress reqProgress;


        @Override
        public void onRequestFailure(SpiceException error) {
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater, container, fragmentView,
                    getActivity().getResources().getString(R.string.transfers_no_accounts));
            ErrorHandler.handlePrivateError(null,
                    getActivity(), error);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            // Only the pending status is forwarded while the request runs; every status is still
            // recorded.
            if (progress.getStatus() == RequestStatus.PENDING) {
                LoadingFragmentHandler.handleProgress(progress, ServicePaymentsFragment.this);
            }
            // Keeps the latest progress for onRequestSuccess.
            reqProgress = progress;
        }

        @Override
        public void onRequestSuccess(ResponseCurrentAccountsList response) {
            onRequestCurrentAccountsListComplete(response);
            // Called after the chooser is built, so the loading state is updated only once the
            // list is on screen.
            LoadingFragmentHandler.handleProgress(reqProgress, ServicePaymentsFragment.this);
        }
    }

    /**
     * Gets the transferSimulation response.
     */
    private void getServicePaymentSimulation() {
        //Get values
        entity = editTextEntity.getText().toString().trim();
        // Text from the formatter, not the raw EditText, is what goes into the request and the
        // validator.
        reference = etReferenceListener.getFormattedText();
        transferAmount = etTransferAmountListener.getFormattedText();
        boolean checkbox = checkBox.isChecked();

        // Only the case-2 type takes the identifier path. "NORMAL" and a null type both use the
        // entity/reference validator and endpoint.
        if (servicePaymentType != null && StringUtils.equalsIgnoreCase(servicePaymentType, "VODACOM")) {
            String identifier = editTextIdentifierNumber.getText().toString();

            //validate fields
            if (validateVMFields(identifier, transferAmount, checkbox)) {
                // The request is kept in a field, because
                // onRequestServicePaymentSimulationComplete passes this same object to the
                // confirmation screen. It carries the selected account, the identifier type code,
                // the number, the amount and the account currency.
                requestServicePaymentVodacom = new RequestServicePaymentVodacom(null,
                        this.debitAccountNumber,
                        this.selectedIdentifierType,
                        identifier,
                        this.transferAmount,
                        this.debitAccountCurrency,
                        null);

                //Sets filled credential
                AuthenticationMethod defaultAuthMet =
                        PersistentData.getSingleton().getDefaultAuthenticationMethod();
                // The credential type is only attached when a default authentication method
                // exists; otherwise the request goes without one.
                if (defaultAuthMet != null) {
                    requestServicePaymentVodacom.setFilledCred(new FilledCredential((String.valueOf(defaultAuthMet
                            .getType()))));
                }

                //Execute request
                BasePostSpiceRequest<ResponseServicePaymentVodacom> spiceRequest =
                        new BasePostSpiceRequest<>(
                                ResponseServicePaymentVodacom.class,
                                requestServicePaymentVodacom,
                                getParentFragmentManager(),
                                "json/priv/payment/service/bprt/simul");
                // Simulation requests are not retried automatically, so a failed call is not sent
                // twice.
                spiceRequest.setRetryPolicy(null);
                spiceManager.execute(spiceRequest,
                        new VodacomServicePaymentSimulationRequestListener());
            }
        } else {
            //validate fields
            if (validateFields(entity, reference, transferAmount, checkbox)) {
                // Also stored in a field for the confirmation screen. It is built with setters:
                // account, entity, reference, amount and currency from the selected account.
                request = new RequestServicePayment();

                AuthenticationMethod defaultAuthMet =
                        PersistentData.getSingleton().getDefaultAuthenticationMethod();

                request.setOprId(null);

                if (defaultAuthMet != null) {
                    request.setFilledCred(new FilledCredential((String.valueOf(defaultAuthMet
                            .getType()))));
                }


                request.setDebAcc(this.debitAccountNumber);
                request.setEnt(entity);
                request.setRef(reference);
                request.setAmount(transferAmount);
                request.setCur(this.debitAccountCurrency);
                // Every request from this form is sent with entity type "BC".
                request.setEntityType("BC");


                //Execute request
                BasePostSpiceRequest<ResponseServicePaymentSimulation> spiceRequest = new BasePostSpiceRequest<>(
                        ResponseServicePaymentSimulation.class, request, getParentFragmentManager(),
                        "json/priv/payment/service/simul");
                // Posted to the simulation endpoint with no retry; the answer reaches
                // ServicePaymentSimulationRequestListener.
                spiceRequest.setRetryPolicy(null);
                spiceManager.execute(spiceRequest, new ServicePaymentSimulationRequestListener());
            }
        }


    }

    /**
     * Switch activity depending if it's a tablet or not.
     */
    private void onRequestServicePaymentSimulationComplete(final ResponseServicePaymentSimulation simulation, ResponseServicePaymentVodacom responseServicePaymentVodacom) {
        // Exactly one argument is non-null, depending on which listener called: the first for the
        // entity form, the second for the identifier form. Success is a present response with no
        // type.
        if ((simulation != null && simulation.getType() == null) || (responseServicePaymentVodacom != null && responseServicePaymentVodacom.getType() == null)
        ) {
            // The isTablet resource decides between an in-place fragment swap and a new activity.
            if (getResources().getBoolean(R.bool.isTablet)) {
                FragmentTransaction fragmentTransaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                // The entity-form confirmation receives the stored request and the simulation.
                if (simulation != null) {

                    ServicePaymentsConfirmationFragmentTablet service_payments_confirmation_fragment_tablet = new ServicePaymentsConfirmationFragmentTablet(
                            request, simulation);

                    // The confirmation replaces the content frame and is added to the back stack,
                    // so Back returns to this form.
                    fragmentTransaction
                            .replace(
                                    R.id.content_frame_card_payments,
                                    service_payments_confirmation_fragment_tablet,
                                    CashAdvanceConfirmationFragmentTablet.class.getName())
                            .addToBackStack(null);
                } else {

                    VodacomServicePaymentsConfirmationFragmentTablet vm_service_payments_confirmation_fragment_tablet =
                            new VodacomServicePaymentsConfirmationFragmentTablet(
                                    requestServicePaymentVodacom, responseServicePaymentVodacom,
                                    selectedIdentifierTypeValue
                            );

                    fragmentTransaction
                            .replace(
                                    R.id.content_frame_card_payments,
                                    vm_service_payments_confirmation_fragment_tablet,
                                    CashAdvanceConfirmationFragmentTablet.class.getName())
                            .addToBackStack(null);
                }

                fragmentTransaction.commit();

            } else {
                // On phones, the simulation and the request it answers travel to the confirmation
                // activity as intent extras.
                Intent service_payments_confirmation_activity;

                if (simulation != null) {
                    service_payments_confirmation_activity = new Intent(
                            getActivity(), ServicePaymentsConfirmationFragment.class);
                    service_payments_confirmation_activity.putExtra(
                            ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG,
                            simulation);
                    service_payments_confirmation_activity.putExtra(
                            ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, request);
                } else {

                    // The identifier-form confirmation activity gets the identifier response and
                    // the stored request.
                    service_payments_confirmation_activity = new Intent(
                            getActivity(), VodacomServicePaymentsConfirmationFragment.class);

                    service_payments_confirmation_activity.putExtra(
                            ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG,
                            responseServicePaymentVodacom);


                    service_payments_confirmation_activity.putExtra(
                            ActivitiesWorkFlow.TRANSFER_REQUEST_TAG,
                            requestServicePaymentVodacom);

                    // The identifier label, not its code, is passed so the confirmation can show
                    // it.
                    service_payments_confirmation_activity.putExtra(
                            ActivitiesWorkFlow.IDENTIFIER_TYPE_VALUE,
                            selectedIdentifierTypeValue);
                }

                startActivity(service_payments_confirmation_activity);
            }
        } else {
            // Error answers go to ErrorHandler with whichever response is present.
            if (simulation != null)
                ErrorHandler.handlePrivateError(simulation, getActivity());
            else
                ErrorHandler.handlePrivateError(responseServicePaymentVodacom, getActivity());
        }
    }

    /**
     * Receives the identifier-form simulation answer; it passes null as the first argument, so the
     * completion handler takes the identifier branch.
     */
    private class VodacomServicePaymentSimulationRequestListener implements
            RequestProgressListener, RequestListener<ResponseServicePaymentVodacom> {

        @Override
        public void onRequestFailure(SpiceException error) {
            ErrorHandler.handlePrivateError(null,
                    getActivity(), error);
        }

        @Override
        public void onRequestSuccess(ResponseServicePaymentVodacom response) {
            // Always called with a null simulation, so the completion handler reads this response.
            onRequestServicePaymentSimulationComplete(null, response);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            // Every progress update is forwarded, unlike the account list listener, which forwards
            // only the pending status.
            LoadingFragmentHandler.handleProgress(progress, ServicePaymentsFragment.this);
        }

    }


    /**
     * The spice request listener for the service payment simulation.
     *
     */
    private final class ServicePaymentSimulationRequestListener implements
            RequestProgressListener, RequestListener<ResponseServicePaymentSimulation> {

        /**
         * A transport failure has no response body, so ErrorHandler receives null with the
         * exception.
         */
        @Override
        public void onRequestFailure(SpiceException error) {
            ErrorHandler.handlePrivateError(null,
                    getActivity(), error);
        }

        @Override
        public void onRequestSuccess(ResponseServicePaymentSimulation response) {
            // Calls the completion handler with a null identifier response, which selects the
            // entity-form branch.
            onRequestServicePaymentSimulationComplete(response, null);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, ServicePaymentsFragment.this);
        }

    }

    //Payment entity List update

    /**
     * Called when request the Entity List completes.
     */
    public void onRequestPaymentEntityComplete(
            final ResponsePaymentEntity response) {
        // On success the entity list is added to EntitiesData; a null or typed response goes to
        // ErrorHandler.
        if (response != null && response.getType() == null) {
            EntitiesData.addEntities(response.getEntityList());
        } else {
            ErrorHandler.handlePrivateError(response, getActivity());
        }

    }

    //End Entity List Update

    @Override
    public void onDestroy() {
        // shouldStop is only called when the manager was started, which onCreate does.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The new-message action is hidden on this screen; setHasOptionsMenu in onCreate makes
        // this run.
        menu.findItem(R.id.menu_action_new_message).setVisible(false);
    }

}
