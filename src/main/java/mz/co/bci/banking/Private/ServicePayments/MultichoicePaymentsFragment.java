/*
 * Runs the pay-TV payment form. It loads the customer's current accounts first and then the
 * dealers, each with services, packages and periods, and fills chained spinners where each choice
 * rebuilds the spinner below it, ending in the period amount to pay. One dealer, matched by id
 * against ServiceInfoData's TVCabo entity, replaces the chooser with a reference lookup that shows
 * subscriber details and an editable amount. Confirm validates the form, builds a
 * RequestMultichoicePayment from the selected list positions and posts it for simulation; a result
 * with no error opens the confirmation screen. A favorite picked from the favorites list
 * preselects dealer, service, package and period by id through the same chain, and one
 * SpiceManager started in onCreate and stopped in onDestroy carries every request.
 */
package mz.co.bci.banking.Private.ServicePayments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.math.BigDecimal;
import java.util.ArrayList;

import mz.co.bci.R;
import mz.co.bci.banking.Private.component.FavoriteComponentList;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.CurrentAccountsSpinnerAdapter;
import mz.co.bci.components.Adapters.PackagesSpinnerAdapter;
import mz.co.bci.components.Adapters.PeriodsSpinnerAdapter;
import mz.co.bci.components.Adapters.ServiceCodeSpinnerAdapter;
import mz.co.bci.components.Adapters.TVDealerCodeSpinnerAdapter;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.PersistentData;
import mz.co.bci.db.ServiceInfoData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.CurrentAccountDetail;
import mz.co.bci.jsonparser.Objects.Dealer;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.Objects.Package;
import mz.co.bci.jsonparser.Objects.Period;
import mz.co.bci.jsonparser.Objects.Service;
import mz.co.bci.jsonparser.RequestObjects.RequestCurrentAccountsList;
import mz.co.bci.jsonparser.RequestObjects.RequestMultichoiceEntityList;
import mz.co.bci.jsonparser.RequestObjects.RequestMultichoicePayment;
import mz.co.bci.jsonparser.RequestObjects.RequestTVCaboLookup;
import mz.co.bci.jsonparser.Responseobjs.FavoriteMeterData;
import mz.co.bci.jsonparser.Responseobjs.ResponseCurrentAccountsList;
import mz.co.bci.jsonparser.Responseobjs.ResponseMultichoiceEntityList;
import mz.co.bci.jsonparser.Responseobjs.ResponseMultichoicePayment;
import mz.co.bci.jsonparser.Responseobjs.ResponsePriceList;
import mz.co.bci.jsonparser.Responseobjs.ResponseTVCaboLookup;
import mz.co.bci.jsonparser.communication.TransactionCode;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.DownloadPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.spiceRequests.PriceListRequestListener;
import mz.co.bci.utils.EditTextFormatterListener;
import mz.co.bci.utils.EmptyViewHelper;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.ValidationClass;

import org.apache.commons.lang3.StringUtils;

public class MultichoicePaymentsFragment extends Fragment {

    public static final String TV_CABO_ID = "TVCabo";
    private EditText editTextCardNumber;
    /**
     * Card number put in the payment request and passed to the confirmation screen. It is set only
     * after validation passes, and an empty field is sent as "0".
     */
    private String longCardNumber;
    private Spinner spinnerAccountChooser;
    private Spinner spinnerServiceCodeChooser;
    private Spinner spinnerPackageChooser;
    private Spinner spinnerPeriodChooser;
    private Spinner tvServicePaymentCompanyCodeSpinner;
    private Button buttonConfirm;
    private LinearLayout priceListLayout;
    private CheckBox checkBox;
    private AppCompatImageButton buttonTvCaboSearch;
    protected final String TAG = "TVPayssFra";
    /**
     * Last account list response, kept even when it carries an error. The confirmation step reads
     * the account at spinnerAccountChooserPosition from it.
     */
    private ResponseCurrentAccountsList responseCurrentAccountsList;
    private RequestMultichoicePayment requestMultichoicePayment;
    /**
     * Dealer tree that every position lookup in this class indexes into. It is null until the
     * second request of the load chain returns, so dealer-dependent code such as isTVCaboEntity
     * must not run before that.
     */
    private ResponseMultichoiceEntityList responseMultichoiceEntityList;
    /**
     * Set only by a successful lookup, and passed to the confirmation activity on phones.
     */
    private ResponseTVCaboLookup responseTVCaboLookup;
    private RequestTVCaboLookup requestTVCaboLookup;
    /**
     * One manager serves every request in this class. It is started in onCreate and stopped in
     * onDestroy, so requests can only be executed between those two calls.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    /**
     * Account number and currency of the account picked in the account spinner. The number is
     * later parsed with Long.valueOf for the payment request, and the currency is shown next to
     * amounts.
     */
    private String debitAccountNumber;
    private String debitAccountCurrency;
    /**
     * Selected indexes into the dealer tree, one per spinner level. The dealer index starts at 0;
     * the other levels use -1 for nothing chosen and are reset to -1 whenever the level above is
     * rebuilt, until their own spinner reports a selection.
     */
    private int spinnerTVDealerChooserPosition = 0;
    private int spinnerAccountChooserPosition = -1;
    private int spinnerServiceCodeChooserPosition = -1;
    private int spinnerPackagesChooserPosition = -1;
    private int spinnerPeriodsChooserPosition = -1;
    /**
     * Inflated root, kept across view recreations. It is also the view that the full-screen empty
     * view is built over when loading fails.
     */
    private View fragmentView;
    private ViewGroup container;
    private LayoutInflater inflater;
    /**
     * Formats typed input in the TVCabo amount field; its getFormattedText is what the TVCabo path
     * parses as the amount to pay.
     */
    private EditTextFormatterListener etTransferAmountListener;
    /**
     * Amount for the regular path, written by setAmount from the selected period. A successful
     * TVCabo lookup also writes the looked-up account amount here.
     */
    private double amount;

    private LinearLayout linearLayoutTVCaboDetails;

    private LinearLayout linearLayoutTvCabo;
    private LinearLayout linearLayoutNonTvCabo;

    private LinearLayout linearLayoutTVCaboAmount;

    private LinearLayout linearLayoutAgreement;

    private EditText editTextTvCaboReference;
    private EditText editTextTvCaboAmount;
    private TextView textViewTvCaboSubscriber;
    private TextView textViewTVCaboServices;
    private TextView textViewTVCaboAmount;
    private TextView textViewTVCaboAmountCurrency;
    /**
     * Favorite returned by the favorites list. While it is not null, each spinner level selects
     * the entry whose id matches it instead of keeping its default entry; it is cleared each time
     * the list is opened again.
     */
    private FavoriteMeterData data;
    /**
     * Receives the favorite picked in the favorites list and preselects its values
     */
    private final ActivityResultLauncher<Intent> accountantBaseActivityResultLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(), result -> {
                        if (result != null) {
                            if (result.getData() != null) {
                                if (result.getResultCode() == Activity.RESULT_OK) {
                                    Intent data = result.getData();
                                    // The favorite arrives as JSON under FAVORITE_OBJECT_DATA_TAG
                                    // and is parsed with Gson. A null extra makes fromJson return
                                    // null, so data stays null and nothing is preselected.
                                    String data1 = data.getStringExtra(ActivitiesWorkFlow.FAVORITE_OBJECT_DATA_TAG);
                                    Gson gson = new Gson();
                                    this.data = gson.fromJson(data1, FavoriteMeterData.class);
                                    if (this.data != null) {

                                        if (this.data.getCardNum() != null) {
                                            editTextCardNumber.setText(this.data.getCardNum());
                                        }

                                        // Rebuilding the dealer spinner starts the chain. Its
                                        // selection listener, still attached from formatServiceTV,
                                        // rebuilds the services and, with data set, selects the
                                        // matching service, which then does the same for packages
                                        // and periods.
                                        initProviderSpinner();
                                    }

                                }
                            }
                        }
                    }
            );

    public static FragmentActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "MultichoicePaymentsFragment onCreate");

        // Started with the host activity. Every execute call below needs the manager running.
        spiceManager.start(getActivity());

        // Reattaches a listener of this fragment to any request of each of the four response types
        // still pending in the service. A result for a request issued before the fragment was
        // recreated is then still handled here.
        spiceManager.addListenerIfPending(ResponseCurrentAccountsList.class, null,
                new MultichoicePaymentsFragment.CurrentAccountsListSpiceRequestListener());
        spiceManager.addListenerIfPending(ResponseMultichoiceEntityList.class, null,
                new MultichoicePaymentsFragment.MultichoiceEntityListSpiceRequestListener());
        spiceManager.addListenerIfPending(ResponseMultichoicePayment.class, null,
                new MultichoicePaymentsFragment.MultichoicePaymentSimulationRequestListener());
        spiceManager.addListenerIfPending(ResponseTVCaboLookup.class, null,
                new MultichoicePaymentsFragment.TVCaboLookupRequestListener());

        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Binds the views, then runs setup in an order later steps rely on. formatPriceList reads
        // views through the activity, getAccountsList starts the account-then-entity request
        // chain, and initTvCaboFields runs before any dealer is known.
        super.onViewCreated(view, savedInstanceState);

        spinnerAccountChooser = view.findViewById(R.id.spinnerAccountChooser);
        editTextCardNumber = view.findViewById(R.id.textViewCardNumber);
        spinnerServiceCodeChooser = view.findViewById(R.id.spinnerServiceCodeChooser);
        spinnerPackageChooser = view.findViewById(R.id.spinnerPackagesChooser);
        spinnerPeriodChooser = view.findViewById(R.id.spinnerPeriodChooser);
        tvServicePaymentCompanyCodeSpinner = view.findViewById(R.id.payment_company_code);
        priceListLayout = view.findViewById(R.id.priceListLayout);

        linearLayoutTVCaboDetails = view.findViewById(R.id.linearLayoutTVCaboDetails);

        linearLayoutTvCabo = view.findViewById(R.id.linearLayoutTvCabo);
        linearLayoutNonTvCabo = view.findViewById(R.id.linearLayoutNonTvCabo);

        linearLayoutTVCaboAmount = view.findViewById(R.id.linearLayoutTVCaboAmount);

        linearLayoutAgreement = view.findViewById(R.id.linearLayoutAgreement);

        editTextTvCaboReference = view.findViewById(R.id.editTextTvCaboReference);
        editTextTvCaboAmount = view.findViewById(R.id.editTextTvCaboAmount);
        buttonConfirm = view.findViewById(R.id.buttonConfirm);
        buttonTvCaboSearch = view.findViewById(R.id.buttonTvCaboSearch);
        textViewTvCaboSubscriber = view.findViewById(R.id.textViewTvCaboSubscriber);
        textViewTVCaboAmount = view.findViewById(R.id.textViewTVCaboAmount);
        textViewTVCaboServices = view.findViewById(R.id.textViewTVCaboServices);
        textViewTVCaboAmountCurrency = view.findViewById(R.id.textViewTVCaboAmountCurrency);

        checkBox = view.findViewById(R.id.checkboxAgreement);

        etTransferAmountListener = new EditTextFormatterListener(
                editTextTvCaboAmount,
                EditTextFormatterListener.TYPE_AMOUNT);
                // Must start before the user types, otherwise getFormattedText has nothing to
                // parse on confirm.
                etTransferAmountListener.startListener();
        ActionBarTitle.setToolBarTitle(
                ((AppCompatActivity) getActivity()),
                getResources().getString(R.string.multichoice_payments_title),
                null);
        formatPriceList();

        // The confirm button is this fragment's own (on a tablet the activity can hold another
        // form's button too). The price list layout and the amount and currency views found later
        // are looked up through the activity, so they have to be reachable in its hierarchy.
        Button confirmButton = (Button) view.findViewById(R.id.buttonConfirm);
        // Every confirm goes through getMultichoicePaymentSimulation, which turns into a lookup
        // while a TVCabo dealer has no details shown.
        confirmButton.setOnClickListener(v -> getMultichoicePaymentSimulation());
        // Only the account request starts here; the dealer list is requested from its result.
        getAccountsList();

        initTvCaboFields();

        initSearchLayoutEvent();
    }

    /**
     * Relies on fragmentView, which onCreateView sets. Opening the favorites list clears data
     * first, so a cancelled pick leaves no preselection active. The dealer tree and the TV payment
     * transaction code go along with the intent.
     */
    private void initSearchLayoutEvent() {
        LinearLayout searchLayout = (LinearLayout) fragmentView.findViewById(R.id.searchLayout);
        searchLayout.setOnClickListener(v -> {
            data = null;
            Intent entityIntent = new Intent(getContext(), FavoriteComponentList.class);
            entityIntent.putExtra(ActivitiesWorkFlow.TRX, TransactionCode.SERVICE_PAYMENT_TV);
            entityIntent.putExtra(ActivitiesWorkFlow.TV_ENTITIES, responseMultichoiceEntityList);
            accountantBaseActivityResultLauncher.launch(entityIntent);
        });
    }



    /**
     * Sets a fresh dealer adapter over the loaded dealer list and selects the dealer whose id
     * equals the favorite's dealer id. Needs the entity list loaded. The loop does not stop at a
     * match, so with duplicate ids the last one wins; with no match no selection is made here and
     * the spinner shows its first entry.
     */
    private void initProviderSpinner() {

        tvServicePaymentCompanyCodeSpinner.setAdapter(new TVDealerCodeSpinnerAdapter(getActivity(), R.layout.row_spinner_service_code_chooser, responseMultichoiceEntityList.getDealerList()));
        SpinnerAdapter adapter = tvServicePaymentCompanyCodeSpinner.getAdapter();
        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                Dealer item = (Dealer) adapter.getItem(i);
                if (item == null) {
                    continue;
                }
                if (data.getDealerId() == item.getId()) {
                    spinnerTVDealerChooserPosition = i;
                    tvServicePaymentCompanyCodeSpinner.setSelection(i);
                }

            }
        }
    }

    /**
     * Selects the service whose id matches the favorite, in the adapter the dealer listener has
     * just set; skipped when data is null. As in the other preselect methods, a later match
     * overrides an earlier one, and the service spinner's listener carries on to the packages.
     */
    private void initServiceSpinner() {
        SpinnerAdapter adapter = spinnerServiceCodeChooser.getAdapter();
        if (adapter != null && data != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                Service item = (Service) adapter.getItem(i);
                if (item == null) {
                    continue;
                }
                if (item.getId() == data.getServiceId()) {
                    spinnerServiceCodeChooserPosition = i;
                    spinnerServiceCodeChooser.setSelection(i);
                }
            }
        }
    }

    /**
     * Called only from the service listener when data is set, so data is not checked for null
     * here. Selecting the match lets the package listener rebuild the periods and pick the
     * favorite's period.
     */
    private void initPackageSpinner() {
        SpinnerAdapter adapter = spinnerPackageChooser.getAdapter();
        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                Package item = (Package) adapter.getItem(i);
                if (item == null) {
                    continue;
                }
                if (item.getId() == data.getPackageId()) {
                    spinnerPackagesChooserPosition = i;
                    spinnerPackageChooser.setSelection(i);
                }
            }
        }
    }

    /**
     * The favorite's period id may be null; then no period is selected here and the spinner keeps
     * its default entry. A selection reaches setAmount through the period listener.
     */
    private void initPeriodSpinner() {
        SpinnerAdapter adapter = spinnerPeriodChooser.getAdapter();
        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                Period item = (Period) adapter.getItem(i);
                if (item == null) {
                    continue;
                }
                if (data.getPeriodId() != null) {
                    if (data.getPeriodId().intValue() == item.getId()) {
                        spinnerPeriodsChooserPosition = i;
                        spinnerPeriodChooser.setSelection(i);
                    }
                }
            }
        }
    }

    /**
     * First request of the load chain; its result triggers the entity list request.
     * keepLoadingAlive is set true here and set false again before the entity request that
     * follows.
     */
    private void getAccountsList() {
        RequestCurrentAccountsList requestCurrentAccountsList = new RequestCurrentAccountsList();
        BasePostSpiceRequest<ResponseCurrentAccountsList> postSpiceRequest =
                new BasePostSpiceRequest<>(ResponseCurrentAccountsList.class,
                        requestCurrentAccountsList, getParentFragmentManager(),
                        "json/priv/cust/caccl");
        LoadingFragmentHandler.keepLoadingAlive = true;
        // With no retry policy, RoboSpice does not retry a failed request, so a failure goes
        // straight to onRequestFailure.
        postSpiceRequest.setRetryPolicy(null);
        spiceManager.execute(postSpiceRequest, new CurrentAccountsListSpiceRequestListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "MultichoicePaymentsFragment onCreateView");
        // Inflater and container are kept so the empty-view helper can later build its view in the
        // same container.
        this.inflater = inflater;
        this.container = container;

        // The view is kept in a field across recreations, and the old one is detached from its
        // parent before a new one is inflated.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();

            if (parent != null)
                parent.removeView(fragmentView);
        }

        try {
            fragmentView = inflater.inflate(R.layout.multichoice_payments_fragment_layout,
                    container, false);
        } catch (InflateException e) {
            // Inflation failures are logged and rethrown, so the fragment does not come up without
            // its form.
            Log.e(TAG, "Could not inflate the multichoice payments layout", e);
            throw e;
        }


        if (fragmentView == null) {
            return null;
        }
        return fragmentView;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "ServicePaymentsFragment onResume");
        super.onResume();
    }

    private void initTvCaboFields() {
        // Starts in the regular layout with the details hidden and the button reading purchase.
        // Both visibility calls pass false, which ends their condition before isTVCaboEntity is
        // reached; that matters because no dealer list exists yet.
        setTVCaboVisibility(false);


        setTVCaboDetailsVisibility(false);
        // The amount row is always visible; the TVCabo and regular blocks around it are what
        // switch.
        linearLayoutTVCaboAmount.setVisibility(View.VISIBLE);


        // The lookup reads the reference field at the moment of the tap.
        buttonTvCaboSearch.setOnClickListener(v -> getTVCaboLookup(editTextTvCaboReference.getText().toString()));

    }

    private void getTVCaboLookup(String caboContractNo) {
        // StringUtils.isNumeric passes only digit strings, so an empty field, a sign or a decimal
        // point shows the invalid-reference dialog instead. Long.parseLong then throws
        // NumberFormatException for digits beyond the long range.
        if (StringUtils.isNumeric(caboContractNo)) {

            // The reference is copied into the card number field, and that field is what the
            // payment request later sends as the card number.
            editTextCardNumber.setText(caboContractNo);

            RequestTVCaboLookup requestTVCaboLookup = new RequestTVCaboLookup();
            requestTVCaboLookup.setContractNo(Long.parseLong(caboContractNo));
            BasePostSpiceRequest<ResponseTVCaboLookup> postSpiceRequest =
                    new BasePostSpiceRequest<>(ResponseTVCaboLookup.class,
                            requestTVCaboLookup, getParentFragmentManager(),
                            "json/priv/lookup/tvcabo");
            LoadingFragmentHandler.keepLoadingAlive = true;
            postSpiceRequest.setRetryPolicy(null);
            spiceManager.execute(postSpiceRequest, new TVCaboLookupRequestListener());
        } else {
            ArrayList<String> errorMessages = new ArrayList<>();
            errorMessages.add(getString(R.string.error_invalid_reference));
            DynamicErrorDialogFragment dialog1 = new DynamicErrorDialogFragment(getResources().getString(R.string.error), errorMessages, (AppCompatActivity) getActivity());
            dialog1.show();

        }

    }

    /**
     * Switches between the TVCabo and the regular form. For a TVCabo dealer whose details are not
     * shown yet, the button reads search and the agreement, price list and details are hidden,
     * with the reference cleared; in every other case they are shown and the button reads
     * purchase. isShown is true only when the view and all its ancestors are visible and attached.
     */
    private void setTVCaboVisibility(boolean isTvCaboEntity) {
        buttonConfirm.setText(isTvCaboEntity && !linearLayoutTVCaboDetails.isShown() ? R.string.search : R.string.purchase);
        if (!isTvCaboEntity || !isTVCaboEntity() || linearLayoutTVCaboDetails.isShown()) {
            checkBox.setVisibility(View.VISIBLE);
            linearLayoutAgreement.setVisibility(View.VISIBLE);
            priceListLayout.setVisibility(View.VISIBLE);
            linearLayoutTVCaboDetails.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
            linearLayoutAgreement.setVisibility(View.GONE);
            priceListLayout.setVisibility(View.GONE);
            linearLayoutTVCaboDetails.setVisibility(View.GONE);
            editTextTvCaboReference.setText("");
        }
        linearLayoutTvCabo.setVisibility(isTvCaboEntity ? View.VISIBLE : View.GONE);
        linearLayoutNonTvCabo.setVisibility(!isTvCaboEntity ? View.VISIBLE : View.GONE);
    }

    private void setTVCaboDetailsVisibility(boolean isDetailsVisible) {
        // Visibility is set first, so the isShown calls below already reflect it. After a
        // successful lookup, with the TVCabo block visible, the button reads purchase and the
        // agreement and price list appear.
        linearLayoutTVCaboDetails.setVisibility(isDetailsVisible ? View.VISIBLE : View.GONE);
        buttonConfirm.setText(isDetailsVisible && !linearLayoutTVCaboDetails.isShown() ? R.string.search : R.string.purchase);
        if (!isDetailsVisible || !isTVCaboEntity() || linearLayoutTVCaboDetails.isShown()) {
            checkBox.setVisibility(View.VISIBLE);
            linearLayoutAgreement.setVisibility(View.VISIBLE);
            priceListLayout.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
            linearLayoutAgreement.setVisibility(View.GONE);
            priceListLayout.setVisibility(View.GONE);
        }
    }

    //Handles the simulation result and opens the confirmation screen
    public void onRequestMultichoicePaymentSimulationComplete(ResponseMultichoicePayment result) {
        //Check if result has no errors
        if (result != null && result.getType() == null) {
            // Both branches read the account at spinnerAccountChooserPosition and pass the dealer
            // index, so the confirmation shows the choices that were simulated. Tablets replace
            // the card payments frame in place and record the transaction on the back stack; the
            // tablet constructor is not given the lookup response.
            if (getResources().getBoolean(R.bool.isTablet)) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                MultichoicePaymentsConfirmationFragmentTablet multichoicePaymentsConfirmationFragmentTablet = new
                        MultichoicePaymentsConfirmationFragmentTablet(longCardNumber.toString(),
                        responseCurrentAccountsList.getCurrentAccount().get(spinnerAccountChooserPosition),
                        result,
                        responseMultichoiceEntityList,
                        requestMultichoicePayment,
                        spinnerTVDealerChooserPosition);
                fragmentTransaction.replace(R.id.content_frame_card_payments, multichoicePaymentsConfirmationFragmentTablet,
                        MultichoicePaymentsConfirmationFragmentTablet.class.getName()).addToBackStack(null);
                fragmentTransaction.commit();
            } else {
                String cardNumber = longCardNumber.toString();
                CurrentAccountDetail transferFromDetails = responseCurrentAccountsList.getCurrentAccount().
                        get(spinnerAccountChooserPosition);

                // Phones open the confirmation as a new activity, with every value needed for the
                // payment passed as an intent extra.
                Intent confirmIntent = new Intent(getActivity(), MultichoicePaymentsConfirmationFragment.class);
                confirmIntent.putExtra(ActivitiesWorkFlow.CARD_NUMBER_TAG, cardNumber);
                confirmIntent.putExtra(ActivitiesWorkFlow.ACCOUNT_DETAILS_TAG, transferFromDetails);
                confirmIntent.putExtra(ActivitiesWorkFlow.TRANSFER_CONFIRMATION_TAG, result);
                confirmIntent.putExtra(ActivitiesWorkFlow.ENTITY_LIST_TAG, responseMultichoiceEntityList);
                confirmIntent.putExtra(ActivitiesWorkFlow.DEALER_POS_TAG, spinnerTVDealerChooserPosition);
                confirmIntent.putExtra(ActivitiesWorkFlow.TRANSFER_REQUEST_TAG, requestMultichoicePayment);
                confirmIntent.putExtra(ActivitiesWorkFlow.TV_CABO_LOOKUP_DETAILS_TAG, responseTVCaboLookup);
                startActivity(confirmIntent);
            }
        } else {
            // An error type or a null result goes to the shared private error handler, and the
            // form stays as it was.
            ErrorHandler.handlePrivateError(result, getActivity());
        }
    }

    //Get Price List from bottom menu
    private void formatPriceList() {
        LinearLayout priceListLayout = (LinearLayout) getActivity().findViewById(R.id.priceListLayout);
        ImageView imageView = (ImageView) priceListLayout.findViewById(R.id.bottomMenuImage);
        imageView.setImageResource(R.drawable.ic_pdf);
        TextView textView = (TextView) priceListLayout.findViewById(R.id.bottomMenuText);
        textView.setText(getResources().getString(R.string.transfers_consult_price_list));

        // Each tap starts a new PDF download of the price list from ServiceInfoData's URL under a
        // fixed file name; PriceListRequestListener handles the result.
        priceListLayout.setOnClickListener(v -> {
            DownloadPdfSpiceRequest spiceRequest = new DownloadPdfSpiceRequest<>
                    (ResponsePriceList.class, getParentFragmentManager(),
                            ServiceInfoData.getPriceListUrl(), "BCI_pricing.pdf", getContext());
            spiceRequest.setRetryPolicy(null);
            spiceManager.execute(spiceRequest, new PriceListRequestListener(getActivity()));
        });
    }

    //Validates the form and requests the payment simulation; for TVCabo without details it runs the lookup first
    private void getMultichoicePaymentSimulation() {
        // A TVCabo dealer without details turns confirm into the lookup, which reads the reference
        // field.
        if (isTVCaboEntity() && !linearLayoutTVCaboDetails.isShown()) {
            buttonTvCaboSearch.callOnClick();
            return;
        }
        String cardNumber = editTextCardNumber.getText().toString();
        // Validation runs, and may show its error dialog, before the TVCabo checks below. The
        // amount validated is the typed TVCabo amount when that block is visible, and otherwise
        // the stored period amount.
        boolean validationResult = validateFields(cardNumber,
                linearLayoutTvCabo.isShown() ? getTvCaboTypedAmount() : amount, checkBox.isChecked());
        Dealer d = responseMultichoiceEntityList.getDealerList().get(spinnerTVDealerChooserPosition);
        if (linearLayoutTvCabo.isShown()) {
            // A TVCabo form without details stops here, after validation; the check at the top of
            // the method already sends a TVCabo dealer without details to the lookup.
            if (!linearLayoutTVCaboDetails.isShown()) {
                return;
            }
            // TVCabo has no service, package or period choice on screen, so these three positions
            // are reset to the first entry and the ids sent below are those of the dealer's first
            // service, package and period. This happens after validateFields, which has already
            // used the previous service position. The account position follows the account spinner.
            spinnerPackagesChooserPosition = 0;
            spinnerPeriodsChooserPosition = 0;
            spinnerServiceCodeChooserPosition = 0;
            spinnerAccountChooserPosition = spinnerAccountChooser.getSelectedItemPosition();
        }
        if (validationResult) {
            //In this case there is no error, than we call a service and receive verification data
            if (cardNumber.isEmpty()) {
                longCardNumber = String.valueOf(0);
            } else {
                longCardNumber = cardNumber;
            }

            // debitAccountNumber comes from the account spinner's listener and must hold a numeric
            // account number for Long.valueOf to succeed.
            Long debitAccNum = Long.valueOf(debitAccountNumber);
            // Every id is read at the current positions, so all four positions must be valid
            // indexes at this point; on the TVCabo path three of them were just set to 0.
            int dealerId = responseMultichoiceEntityList.getDealerList().get(spinnerTVDealerChooserPosition).getId();
            int serviceId = responseMultichoiceEntityList.getDealerList().get(spinnerTVDealerChooserPosition).getServiceList().get(spinnerServiceCodeChooserPosition).getId();
            int packageId = responseMultichoiceEntityList.getDealerList().get(spinnerTVDealerChooserPosition).getServiceList().get(spinnerServiceCodeChooserPosition).getPackageList().get(spinnerPackagesChooserPosition).getId();
            int periodId = responseMultichoiceEntityList.getDealerList().get(spinnerTVDealerChooserPosition).getServiceList().get(spinnerServiceCodeChooserPosition).getPackageList().get(spinnerPackagesChooserPosition).getPeriodList().get(spinnerPeriodsChooserPosition).getId();
            // For TVCabo the typed amount is parsed again; validation already required it to be
            // above zero, so the formatter returned text. Otherwise the period amount is read
            // again from the tree, e.g. a period amount of 250.0 gives BigDecimal.valueOf(250.0),
            // which is 250.0.
            BigDecimal transAmt = linearLayoutTvCabo.isShown() ?
                    BigDecimal.valueOf(Double.parseDouble(etTransferAmountListener.getFormattedText())) :
                    BigDecimal.valueOf(responseMultichoiceEntityList.getDealerList().get(spinnerTVDealerChooserPosition)
                            .getServiceList().get(spinnerServiceCodeChooserPosition)
                            .getPackageList().get(spinnerPackagesChooserPosition)
                            .getPeriodList().get(spinnerPeriodsChooserPosition).getAmount());
            // The currency comes from the dealer, not from the debit account shown on screen.
            String transCurrency = responseMultichoiceEntityList.getDealerList().get(spinnerTVDealerChooserPosition).getCurrency();
            requestMultichoicePayment = new RequestMultichoicePayment(
                    "",
                    null,
                    longCardNumber,
                    debitAccNum,
                    dealerId,
                    serviceId,
                    packageId,
                    periodId,
                    transCurrency,
                    transAmt);

            // When a default authentication method exists, its type is attached in string form as
            // a FilledCredential; otherwise the request is sent without one.
            AuthenticationMethod authenticationMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();
            if (authenticationMethod != null)
                requestMultichoicePayment.setFilledCred(new FilledCredential(String.valueOf(authenticationMethod.getType())));

            BasePostSpiceRequest<ResponseMultichoicePayment> postSpiceRequest =
                    new BasePostSpiceRequest<>(ResponseMultichoicePayment.class,
                            requestMultichoicePayment, getParentFragmentManager(),
                            "json/priv/payment/mca/simul");
            postSpiceRequest.setRetryPolicy(null);
            // The result goes to onRequestMultichoicePaymentSimulationComplete through the
            // listener.
            spiceManager.execute(postSpiceRequest, new MultichoicePaymentSimulationRequestListener());
        }
    }

    private boolean isTVCaboEntity() {
        // Compares the selected dealer's id with the TVCabo entity id from ServiceInfoData. It
        // needs the entity list loaded and a valid dealer position. validateFields recognises
        // TVCabo by the dealer description instead.
        return responseMultichoiceEntityList.getDealerList().get(spinnerTVDealerChooserPosition).getId() == ServiceInfoData.getTvCaboEntity().intValue();
    }

    private double getTvCaboTypedAmount() {
        // The formatter gives null when fewer than three digits are typed, e.g. an empty field.
        String typed = etTransferAmountListener.getFormattedText();
        // A missing amount becomes 0, which the amount check in validateFields then rejects.
        return typed != null ? Double.parseDouble(typed) : 0;
    }

    //Validate the card number, amount and agreement, showing an error dialog when any of them fails
    private boolean validateFields(String cardNumber, Double transferAmount, boolean hasAgreedTerms) {
        boolean result = true;
        //Create a list
        ArrayList<String> errorMessages = new ArrayList<>();
        // transferAmount is a boxed Double, so its string is never empty, and the amount check in
        // effect rejects values of zero or less, such as 0.0. For TVCabo the value is the
        // amount typed in the amount field; otherwise it is the period amount stored by setAmount.
        String toSendAmount = transferAmount.toString();

        // mandatory and regularExpression belong to the selected service. The card number is
        // checked only when mandatory is "S": first for emptiness, then against the expression,
        // and either failure adds the same message.
        String mandatory = responseMultichoiceEntityList.getDealerList().get(spinnerTVDealerChooserPosition)
                .getServiceList().get(spinnerServiceCodeChooserPosition).getMandatory();
        String regularExpression = responseMultichoiceEntityList.getDealerList().get(spinnerTVDealerChooserPosition)
                .getServiceList().get(spinnerServiceCodeChooserPosition).getRegularExpression();

        //The card number is not checked for TVCabo
        if (!responseMultichoiceEntityList.getDealerList().get(spinnerTVDealerChooserPosition).getDescription().equalsIgnoreCase("TVCabo")) {
            //It was never set to anything, nothing was inserted
            if (cardNumber.equalsIgnoreCase("")
                    && mandatory.equals("S")) {
                errorMessages.add(getResources().getString(R.string.error_invalid_cardNumber));
            } //It was set with a value that does not match the expected format
            else if (!ValidationClass.isValidExpression(regularExpression, cardNumber)
                    && mandatory.equals("S")) {
                errorMessages.add(getResources().getString(R.string.error_invalid_cardNumber));
            }
        }
        //No valid amount was set
        if (toSendAmount.equalsIgnoreCase("")
                || Double.parseDouble(toSendAmount) <= 0) {
            errorMessages.add(getResources().getString(R.string.error_invalid_amount));
        }
        //The agreement checkbox has to be selected
        if (!hasAgreedTerms) {
            errorMessages.add(getResources().getString(R.string.error_agreement));
        }

        // All failures are gathered first, so several problems appear together in one dialog.
        if (!errorMessages.isEmpty()) {
            result = false;
            DynamicErrorDialogFragment dialog = new DynamicErrorDialogFragment(
                    getResources().getString(R.string.error), errorMessages, (AppCompatActivity) getActivity());
            dialog.show();
        }
        return result;
    }

    public void onRequestCurrentAccountsListComplete(ResponseCurrentAccountsList result) {
        // The response is stored before it is checked, so the field may hold an error response.
        responseCurrentAccountsList = result; //Response data

        if (result != null && result.getType() == null) {
            // Only a non-empty account list fills the account spinner and moves on to the dealer
            // list. An empty list or an error replaces the form with a full-screen no-accounts
            // view.
            if (result.getCurrentAccount() != null && !result.getCurrentAccount().isEmpty()) {
                formatAccountChooser(result);
                getMultichoiceEntityList();
            } else {
                EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater,
                        container, fragmentView, getActivity().getResources().getString(R.string.transfers_no_accounts));
                // The chain stops here, so no entity request follows this one.
                LoadingFragmentHandler.stopProgressDialogOnError();
            }
        } else {
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater,
                    container, fragmentView, getActivity().getResources().getString(R.string.transfers_no_accounts));
            ErrorHandler.handlePrivateError(result, getActivity());
        }
    }

    private void getMultichoiceEntityList() {
        //Get the multichoice entities available for the current user
        RequestMultichoiceEntityList requestMultichoiceEntityList = new RequestMultichoiceEntityList();
        BasePostSpiceRequest<ResponseMultichoiceEntityList> postSpiceRequest =
                new BasePostSpiceRequest<>(ResponseMultichoiceEntityList.class,
                        requestMultichoiceEntityList, getParentFragmentManager(),
                        "json/priv/cust/mcae");
        // Set false before the last request of the load chain, after getAccountsList set it true.
        LoadingFragmentHandler.keepLoadingAlive = false;
        postSpiceRequest.setRetryPolicy(null);
        spiceManager.execute(postSpiceRequest, new MultichoicePaymentsFragment.MultichoiceEntityListSpiceRequestListener());
    }

    public void onRequestMultichoiceEntityListComplete(ResponseMultichoiceEntityList result) {
        // Stored first, even on error. As with the accounts, only a non-empty dealer list fills
        // the dealer spinner; anything else shows the no-entities view.
        responseMultichoiceEntityList = result; //Response data

        if (result != null && result.getType() == null) {
            if (result.getDealerList() != null && !result.getDealerList().isEmpty()) {
                formatServiceTV(result);
            } else {
                EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater,
                        container, fragmentView, getActivity().getResources().getString(R.string.transfers_no_multichoice_entities));
                LoadingFragmentHandler.stopProgressDialogOnError();
            }
        } else {
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater,
                    container, fragmentView, getActivity().getResources().getString(R.string.transfers_no_multichoice_entities));
            ErrorHandler.handlePrivateError(result, getActivity());
        }
    }

    /**
     * Forwards a successful entity list to onRequestMultichoiceEntityListComplete. A transport
     * failure shows the same no-entities view as an empty list, and progress updates go to
     * LoadingFragmentHandler as in the other listeners.
     */
    private final class MultichoiceEntityListSpiceRequestListener implements RequestProgressListener,
            RequestListener<ResponseMultichoiceEntityList> {

        @Override
        public void onRequestSuccess(ResponseMultichoiceEntityList result) {
            MultichoicePaymentsFragment.this.onRequestMultichoiceEntityListComplete(result);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater,
                    container, fragmentView, getActivity().getResources().getString(R.string.transfers_no_multichoice_entities));
            ErrorHandler.handlePrivateError(null, getActivity(), spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, MultichoicePaymentsFragment.this);
        }
    }

    public final class CurrentAccountsListSpiceRequestListener implements RequestProgressListener,
            RequestListener<ResponseCurrentAccountsList> {

        @Override
        public void onRequestSuccess(ResponseCurrentAccountsList result) {
            MultichoicePaymentsFragment.this.onRequestCurrentAccountsListComplete(result);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failed account request replaces the form with the no-accounts view, like an empty
            // result.
            EmptyViewHelper.inflateFragmentFullScreenEmptyView(inflater,
                    container, fragmentView, getActivity().getResources().getString(R.string.transfers_no_accounts));
            ErrorHandler.handlePrivateError(null, getActivity(), spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, MultichoicePaymentsFragment.this);
        }
    }


    private final class MultichoicePaymentSimulationRequestListener implements RequestProgressListener,
            RequestListener<ResponseMultichoicePayment> {

        @Override
        public void onRequestSuccess(ResponseMultichoicePayment result) {
            MultichoicePaymentsFragment.this.onRequestMultichoicePaymentSimulationComplete(result);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failed simulation only reports the error; the form stays filled, so confirm can be
            // tapped again.
            ErrorHandler.handlePrivateError(null, getActivity(), spiceException);

        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, MultichoicePaymentsFragment.this);
        }
    }

    //get tv cabo account information
    private final class TVCaboLookupRequestListener implements RequestProgressListener,
            RequestListener<ResponseTVCaboLookup> {

        @Override
        public void onRequestSuccess(ResponseTVCaboLookup result) {
            // Only errorCode "0" with details counts as found. Any other response leaves the
            // details hidden and shows the invalid-reference message.
            if (result != null && result.getErrorCode() != null &&
                    result.getErrorCode().equals("0") && result.getLookupResultDetails() != null) {
                // Shown before the fields are filled, which also switches the button to purchase
                // and reveals the agreement.
                setTVCaboDetailsVisibility(true);
                responseTVCaboLookup = result;
                // amount takes the looked-up account amount. The edit field gets the same value as
                // the starting point for the amount actually paid.
                amount = responseTVCaboLookup.getLookupResultDetails().getAccAmt().doubleValue();
                editTextTvCaboAmount.setText(result.getLookupResultDetails().getAccAmt().toString());
                // The currency shown is that of the selected debit account, not one from the
                // lookup.
                textViewTVCaboAmountCurrency.setText(debitAccountCurrency);
                textViewTvCaboSubscriber.setText(result.getLookupResultDetails().getClientName());
                textViewTVCaboServices.setText(result.getLookupResultDetails().getAccServices());
                textViewTVCaboAmount.setText(
                        FormatterClass.formatNumberToDisplay(result.getLookupResultDetails().getAccAmt()).concat(debitAccountCurrency));
            } else {
                ArrayList<String> errorMessages = new ArrayList<>();
                errorMessages.add(getString(R.string.error_invalid_reference));
                DynamicErrorDialogFragment dialog = new DynamicErrorDialogFragment(getResources().getString(R.string.error), errorMessages, (AppCompatActivity) getActivity());
                dialog.show();
            }
            // The lookup set keepLoadingAlive to true, and this call follows either outcome of a
            // response.
            LoadingFragmentHandler.stopProgressDialogOnError();
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A transport failure leaves the details hidden and is reported through ErrorHandler.
            ErrorHandler.handlePrivateError(null, getActivity(), spiceException);

        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, MultichoicePaymentsFragment.this);
        }
    }

    private void formatDealerSettingsChooser(ResponseMultichoiceEntityList result) {

        // Reset until the rebuilt spinner reports its own selection.
        spinnerServiceCodeChooserPosition = -1;

        // Services come from the dealer at the current dealer position, so the dealer position
        // must be set before this runs.
        spinnerServiceCodeChooser.setAdapter(new ServiceCodeSpinnerAdapter(getActivity(), R.layout.row_spinner_service_code_chooser, result.getDealerList().get(spinnerTVDealerChooserPosition).getServiceList()));

        // A service selection rebuilds the packages and, with a favorite set, preselects the
        // matching package. The listener uses the list passed in, not the field.
        spinnerServiceCodeChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
                spinnerServiceCodeChooserPosition = pos;
                formatDealerPackages(result);
                if (data != null) {
                    initPackageSpinner();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
                //do nothing
            }
        });

        if (spinnerServiceCodeChooserPosition != -1 && data == null)
            spinnerServiceCodeChooser.setSelection(spinnerServiceCodeChooserPosition);
    }

    private void formatServiceTV(ResponseMultichoiceEntityList result) {

        // Reset until the spinner reports its selection; isTVCaboEntity must not run in between.
        spinnerTVDealerChooserPosition = -1;

        tvServicePaymentCompanyCodeSpinner.setAdapter(new TVDealerCodeSpinnerAdapter(getActivity(), R.layout.row_spinner_service_code_chooser, result.getDealerList()));

        // Entry of the spinner chain after the dealer list loads. A dealer selection rebuilds the
        // services, preselects the favorite's service when data is set, and switches between the
        // TVCabo and regular layouts by the selected dealer's id.
        tvServicePaymentCompanyCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
                spinnerTVDealerChooserPosition = pos;
                formatDealerSettingsChooser(result);
                if (data != null) {
                    initServiceSpinner();
                }
                setTVCaboVisibility(isTVCaboEntity());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
                //do nothing
            }
        });

        if (spinnerTVDealerChooserPosition != -1 && data == null)
            tvServicePaymentCompanyCodeSpinner.setSelection(spinnerTVDealerChooserPosition);
    }

    private void formatDealerPackages(ResponseMultichoiceEntityList result) {

        // Same pattern one level down, for the packages of the current dealer and service.
        spinnerPackagesChooserPosition = -1;

        spinnerPackageChooser.setAdapter(new PackagesSpinnerAdapter(getActivity(), R.layout.row_spinner_packages_chooser, result.getDealerList().get(spinnerTVDealerChooserPosition).getServiceList().get(spinnerServiceCodeChooserPosition).getPackageList()));

        // A package selection rebuilds the periods and, with a favorite set, preselects the
        // matching period.
        spinnerPackageChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
                spinnerPackagesChooserPosition = pos;
                formatDealerPeriods(result);
                if (data != null) {
                    initPeriodSpinner();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
                //do nothing
            }
        });

        if (spinnerPackagesChooserPosition != -1 && data == null)
            spinnerPackageChooser.setSelection(spinnerPackagesChooserPosition);

    }

    private void formatDealerPeriods(ResponseMultichoiceEntityList result) {

        // Last level: the periods of the current package.
        spinnerPeriodsChooserPosition = -1;

        spinnerPeriodChooser.setAdapter(new PeriodsSpinnerAdapter(getActivity(), R.layout.row_spinner_periods_chooser, result.getDealerList().get(spinnerTVDealerChooserPosition).getServiceList().get(spinnerServiceCodeChooserPosition).getPackageList().get(spinnerPackagesChooserPosition).getPeriodList()));

        // A period selection stores its amount through setAmount.
        spinnerPeriodChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
                spinnerPeriodsChooserPosition = pos;
                setAmount(result);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
                //do nothing
            }
        });

        if (spinnerPeriodsChooserPosition != -1 && data == null)
            spinnerPeriodChooser.setSelection(spinnerPeriodsChooserPosition);
    }

    private void setAmount(ResponseMultichoiceEntityList result) {
        // Reads the amount of the selected period into amount, the value validated for regular
        // payments, and shows it formatted in the activity's amount view. Example: a period amount
        // of 100.0 sets amount to 100.0 and shows FormatterClass's display form of 100.
        TextView textViewTransferAmountValue = (TextView) getActivity().findViewById(R.id.textViewAmountValue);
        amount = result.getDealerList().get(spinnerTVDealerChooserPosition).getServiceList().get(spinnerServiceCodeChooserPosition).getPackageList().get(spinnerPackagesChooserPosition).getPeriodList().get(spinnerPeriodsChooserPosition).getAmount();
        BigDecimal stringAmount = new BigDecimal(amount);
        textViewTransferAmountValue.setText(FormatterClass.formatNumberToDisplay(stringAmount));
    }

    private void formatAccountChooser(ResponseCurrentAccountsList result) {
        spinnerAccountChooser.setAdapter(new CurrentAccountsSpinnerAdapter(getActivity(), R.layout.row_spinner_account_chooser, result.getCurrentAccount()));

        // Each selection records the account number, currency and index used by the payment
        // request and the confirmation step, and shows the currency next to the amount. A spinner
        // reports its first item once laid out, so the first account is recorded without a tap.
        spinnerAccountChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
                debitAccountNumber = result.getCurrentAccount().get(pos).getAccNum();
                debitAccountCurrency = result.getCurrentAccount().get(pos).getBaseCur();
                TextView textViewTransferValueCurrency = (TextView) getActivity().findViewById(R.id.textViewTransferValueCurrency);
                textViewTransferValueCurrency.setText(debitAccountCurrency);
                spinnerAccountChooserPosition = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
                //do nothing
            }
        });

        // A position kept from an earlier load is restored, as when the accounts are requested
        // again for a recreated view.
        if (spinnerAccountChooserPosition != -1)
            spinnerAccountChooser.setSelection(spinnerAccountChooserPosition);
    }

    @Override
    public void onDestroy() {
        // Pairs with the start in onCreate; the isStarted check keeps a manager that is not
        // running from being stopped.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }
}
