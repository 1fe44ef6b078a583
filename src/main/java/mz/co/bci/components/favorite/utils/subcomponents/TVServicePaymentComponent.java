/*
 * Builds an inflated form that lets the user pick a dealer, one of its services, a package of that
 * service and a period of that package, all from a list fetched once by a POST request; it also
 * shows the period's amount and takes a card number. The four spinners cascade: choosing an item
 * stores its index in a position field and loads the next spinner's adapter from the stored
 * response, and the period choice refreshes the amount label. When an existing FavoriteMeter is
 * supplied, its saved ids steer each spinner back to the stored choice as the adapters are filled.
 * getRequestData and validateFields read the same response and the same four position fields, so
 * both depend on the request having succeeded.
 */
package mz.co.bci.components.favorite.utils.subcomponents;

import android.app.Activity;
import android.content.Context;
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

import java.math.BigDecimal;
import java.util.ArrayList;

import mz.co.bci.R;
import mz.co.bci.components.Adapters.PackagesSpinnerAdapter;
import mz.co.bci.components.Adapters.PeriodsSpinnerAdapter;
import mz.co.bci.components.Adapters.ServiceCodeSpinnerAdapter;
import mz.co.bci.components.Adapters.TVDealerCodeSpinnerAdapter;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.components.favorite.utils.Utils;
import mz.co.bci.components.favorite.utils.bind.UiBinderInterface;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Objects.Dealer;
import mz.co.bci.jsonparser.Objects.Package;
import mz.co.bci.jsonparser.Objects.Period;
import mz.co.bci.jsonparser.Objects.Service;
import mz.co.bci.jsonparser.RequestObjects.RequestMultichoiceEntityList;
import mz.co.bci.jsonparser.Responseobjs.FavoriteMeter;
import mz.co.bci.jsonparser.Responseobjs.FavoriteMeterData;
import mz.co.bci.jsonparser.Responseobjs.ResponseMultichoiceEntityList;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.ValidationClass;

/**
 * Implements UiBinderInterface, through which callers read the entered data, validate it, show the
 * view and hide the keyboard.
 */
public class TVServicePaymentComponent extends LinearLayout implements UiBinderInterface {

    private final Activity context;
    private final View view;
    /**
     * Favorite being edited, or null for a new one; when non-null it selects the saved spinner
     * items and is the object that getRequestData fills and returns.
     */
    private final FavoriteMeter meter;
    private Spinner paymentCompanyCode;
    private Spinner spinnerServiceCodeChooser, spinnerPackageChooser, spinnerPeriodChooser;
    private TextView textViewAmountValue;
    private EditText textViewCardNumber;
    /**
     * Response from the entity-list request; stays null until onRequestEntityListComplete accepts
     * a result, and every lookup below indexes into its dealer list.
     */
    private ResponseMultichoiceEntityList responseEntityList;

    private final FragmentManager fragmentManager;
    private final SpiceManager spiceManager;

    /**
     * These indexes walk the nested lists of responseEntityList: the dealer, then the service
     * within that dealer, the package within that service and the period within that package. Each
     * starts at 0, so the first fill of each spinner shows the first entry of the first parent.
     */
    private int spinnerTVDealerChooserPosition = 0;
    private int spinnerServiceCodeChooserPosition = 0;
    private int spinnerPackagesChooserPosition = 0;
    private int spinnerPeriodsChooserPosition = 0;

    /**
     * Inflates the layout with this view as root, finds the widgets, then starts the entity-list
     * request; the spinners stay empty until that request answers.
     */
    public TVServicePaymentComponent(FragmentManager fragmentManager, SpiceManager spiceManager, Activity context, FavoriteMeter meter) {
        super(context);
        this.fragmentManager = fragmentManager;
        this.spiceManager = spiceManager;
        this.context = context;
        this.meter = meter;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = inflater.inflate(R.layout.tv_payment_container, this, true);

        // Widgets are looked up before the request starts because its callbacks write into them.
        bindComponents();
        initBoundLayoutComponents();
    }

    /**
     * Fields are filled from the inflated layout; the casts assume each id names a widget of that
     * type.
     */
    private void bindComponents() {
        paymentCompanyCode = (Spinner) this.findViewById(R.id.payment_company_code);
        spinnerServiceCodeChooser = (Spinner) this.findViewById(R.id.spinnerServiceCodeChooser);
        spinnerPackageChooser = (Spinner) this.findViewById(R.id.spinnerPackagesChooser);
        spinnerPeriodChooser = (Spinner) this.findViewById(R.id.spinnerPeriodChooser);
        textViewAmountValue = (TextView) this.findViewById(R.id.textViewAmountValue);
        textViewCardNumber = (EditText) this.findViewById(R.id.textViewCardNumber);
    }

    /**
     * The request is only dispatched here, so hiding the keyboard does not wait for the response.
     */
    private void initBoundLayoutComponents() {
        getTVEntityList(spiceManager);
        hideKeyBoard(context);
    }

    /**
     * Posts an empty RequestMultichoiceEntityList to the entity-list endpoint and routes progress,
     * success and failure to EntityListSpiceRequestListener.
     */
    private void getTVEntityList(SpiceManager spiceManager) {
        Class<ResponseMultichoiceEntityList> responsePrivateClass = ResponseMultichoiceEntityList.class;
        RequestMultichoiceEntityList requestObject = new RequestMultichoiceEntityList();
        BasePostSpiceRequest<ResponseMultichoiceEntityList> request = new BasePostSpiceRequest<>(responsePrivateClass, requestObject, fragmentManager, "json/priv/cust/mcae");
        LoadingFragmentHandler.keepLoadingAlive = false;
        // With no retry policy set, a failed call goes to onRequestFailure without being retried.
        request.setRetryPolicy(null);
        spiceManager.execute(request, new EntityListSpiceRequestListener());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(view, 0);
    }

    /**
     * Reuses the supplied meter when there is one, so editing overwrites that object's data in
     * place; otherwise a fresh FavoriteMeter and data object are built.
     */
    @Override
    public FavoriteMeter getRequestData() {
        FavoriteMeter savedElement = new FavoriteMeter();
        if (meter != null) {
            savedElement = meter;
        }

        FavoriteMeterData data = savedElement.getData();
        if (data == null) {
            data = new FavoriteMeterData();
        }
        String cardNumber = textViewCardNumber.getText().toString();
        // Without a loaded, non-empty dealer list, only the card number is stored and any saved
        // ids and amount are left as they were.
        if (responseEntityList == null || responseEntityList.getDealerList() == null || responseEntityList.getDealerList().isEmpty()) {
            data.setCardNum(cardNumber);
            savedElement.setData(data);
            return savedElement;
        }
        // Each id walks the nested lists with the current positions; for example, positions 1, 0,
        // 2, 0 take the second dealer, its first service, that service's third package and the
        // package's first period.
        int dealerId = responseEntityList.getDealerList().get(spinnerTVDealerChooserPosition).getId();
        int serviceId = responseEntityList.getDealerList().get(spinnerTVDealerChooserPosition).getServiceList().get(spinnerServiceCodeChooserPosition).getId();
        int packageId = responseEntityList.getDealerList().get(spinnerTVDealerChooserPosition).getServiceList().get(spinnerServiceCodeChooserPosition).getPackageList().get(spinnerPackagesChooserPosition).getId();
        int periodId = responseEntityList.getDealerList().get(spinnerTVDealerChooserPosition).getServiceList().get(spinnerServiceCodeChooserPosition).getPackageList().get(spinnerPackagesChooserPosition).getPeriodList().get(spinnerPeriodsChooserPosition).getId();
        // BigDecimal.valueOf goes through the double's shortest decimal form, so an amount of
        // 150.5 is stored as the string 150.5.
        BigDecimal amount = BigDecimal.valueOf(responseEntityList.getDealerList().get(spinnerTVDealerChooserPosition).getServiceList().get(spinnerServiceCodeChooserPosition).getPackageList().get(spinnerPackagesChooserPosition).getPeriodList().get(spinnerPeriodsChooserPosition).getAmount());

        // The dealer id is written both as the entity string and as the numeric dealer id.
        data.setEntity(String.valueOf(dealerId));
        data.setDealerId(dealerId);
        data.setServiceId(serviceId);
        data.setPackageId(packageId);
        data.setPeriodId(periodId);
        data.setCardNum(cardNumber);
        data.setAmount(String.valueOf(amount));
        savedElement.setData(data);

        return savedElement;
    }


    @Override
    public boolean validateFields(FavoriteMeter meter) {
        // Returns false without any message when the entity list never loaded or was empty.
        if (responseEntityList == null || responseEntityList.getDealerList() == null || responseEntityList.getDealerList().isEmpty()) {
            return false;
        }
        String cardNumber = meter.getData().getCardNum();
        ArrayList<String> alertMessages = new ArrayList<>();

        String mandatory = responseEntityList.getDealerList().get(spinnerTVDealerChooserPosition).getServiceList().get(spinnerServiceCodeChooserPosition).getMandatory();
        String regularExpression = responseEntityList.getDealerList().get(spinnerTVDealerChooserPosition).getServiceList().get(spinnerServiceCodeChooserPosition).getRegularExpression();

        // "S" marks the card number as mandatory for the selected service
        if (!cardNumber.equalsIgnoreCase("") || !mandatory.equals("S")) {
            if (!ValidationClass.isValidExpression(regularExpression, cardNumber) && mandatory.equals("S")) {
                alertMessages.add(getResources().getString(R.string.error_invalid_cardNumber));
            }

        } else if (cardNumber.equalsIgnoreCase("") && mandatory.equals("S")) {
            alertMessages.add(getResources().getString(R.string.error_invalid_cardNumber));
        }

        // All collected messages are shown in a single error dialog, and the method reports
        // failure.
        if (!alertMessages.isEmpty()) {
            DynamicErrorDialogFragment dialogFragment = new DynamicErrorDialogFragment(getResources().getString(R.string.error), alertMessages, (AppCompatActivity) context);
            dialogFragment.show();
            return false;
        }
        return true;
    }

    @Override
    public void enableVisualComponent(String requiredSelection) {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void hideKeyBoard(Activity activity) {
        // Uses the inflated view as the reference for hiding the keyboard.
        Utils.hideKeyBoard(activity, view);
    }

    /**
     * Receives the entity-list callbacks: progress updates go to the shared loading handler and
     * failures to the error handler.
     */
    private class EntityListSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseMultichoiceEntityList> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, context, spiceException);
        }

        @Override
        public void onRequestSuccess(ResponseMultichoiceEntityList responseMultichoiceEntityList) {
            onRequestEntityListComplete(responseMultichoiceEntityList);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, context);

        }
    }

    /**
     * A null result, or one whose type is set, is treated as an error response, and the stored
     * list is left unchanged.
     */
    private void onRequestEntityListComplete(ResponseMultichoiceEntityList result) {
        if (result == null || result.getType() != null) {
            ErrorHandler.handlePrivateError(result, context);
            return;
        }
        // The result is kept even when its dealer list is empty; in that case only the loading
        // dialog is stopped and the spinners stay unfilled.
        responseEntityList = result;
        if (result.getDealerList() != null && !result.getDealerList().isEmpty())
            formatEntitiesTV(result);
        else {
            LoadingFragmentHandler.stopProgressDialogOnError();
        }
    }


    /**
     * Fills the four spinners in parent-to-child order using positions that still hold their
     * initial values. When editing, it then selects the saved dealer and restores the saved card
     * number; the deeper spinners are restored by their parents' listeners as selections are
     * reported.
     */
    private void formatEntitiesTV(ResponseMultichoiceEntityList response) {
        formatDealerCompanies(response);
        formatDealerServices(response);
        formatDealerPackages(response);
        formatDealerPeriods(response);
        if (meter != null) {
            initProviderSpinner();
            if (meter.getData() != null) {
                textViewCardNumber.setText(meter.getData().getCardNum());
            }
        }
    }

    private void formatDealerCompanies(ResponseMultichoiceEntityList response) {
        paymentCompanyCode.setAdapter(new TVDealerCodeSpinnerAdapter(context, R.layout.row_spinner_service_code_chooser, response.getDealerList()));
        paymentCompanyCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A new dealer replaces the service adapter, and the service spinner's own
                // listener then rebuilds the package list when it reports its selection. When
                // editing, the saved service is selected here.
                spinnerTVDealerChooserPosition = i;
                spinnerServiceCodeChooser.setAdapter(new ServiceCodeSpinnerAdapter(context, R.layout.row_spinner_service_code_chooser, response.getDealerList().get(spinnerTVDealerChooserPosition).getServiceList()));
                if (meter != null) {
                    initServiceSpinner();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void formatDealerServices(ResponseMultichoiceEntityList response) {
        spinnerServiceCodeChooser.setAdapter(new ServiceCodeSpinnerAdapter(context, R.layout.row_spinner_service_code_chooser, response.getDealerList().get(spinnerTVDealerChooserPosition).getServiceList()));
        spinnerServiceCodeChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                spinnerServiceCodeChooserPosition = i;
                // A new service replaces the package adapter; when editing, the saved package is
                // then selected.
                spinnerPackageChooser.setAdapter(new PackagesSpinnerAdapter(context, R.layout.row_spinner_packages_chooser, response.getDealerList().get(spinnerTVDealerChooserPosition).getServiceList().get(spinnerServiceCodeChooserPosition).getPackageList()));
                if (meter != null) {
                    initPackageSpinner();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void formatDealerPackages(ResponseMultichoiceEntityList response) {
        spinnerPackageChooser.setAdapter(new PackagesSpinnerAdapter(context, R.layout.row_spinner_packages_chooser, response.getDealerList().get(spinnerTVDealerChooserPosition).getServiceList().get(spinnerServiceCodeChooserPosition).getPackageList()));
        spinnerPackageChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                spinnerPackagesChooserPosition = i;

                // Rebuilding the period adapter lets the period listener update the amount once a
                // period is reported as selected.
                spinnerPeriodChooser.setAdapter(new PeriodsSpinnerAdapter(context, R.layout.row_spinner_periods_chooser, response.getDealerList().get(spinnerTVDealerChooserPosition).getServiceList().get(spinnerServiceCodeChooserPosition).getPackageList().get(spinnerPackagesChooserPosition).getPeriodList()));
                if (meter != null) {
                    initPeriodSpinner();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void formatDealerPeriods(ResponseMultichoiceEntityList response) {
        spinnerPeriodChooser.setAdapter(new PeriodsSpinnerAdapter(context, R.layout.row_spinner_periods_chooser, response.getDealerList().get(spinnerTVDealerChooserPosition).getServiceList().get(spinnerServiceCodeChooserPosition).getPackageList().get(spinnerPackagesChooserPosition).getPeriodList()));
        spinnerPeriodChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                spinnerPeriodsChooserPosition = i;
                // Each period choice refreshes the amount label from the response captured by this
                // listener.
                setAmount(response);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Formats the selected period's amount for display; an index that no longer fits the lists is
     * only logged, and the label keeps its previous text.
     */
    private void setAmount(ResponseMultichoiceEntityList response) {
        if (textViewAmountValue != null) {
            try {
                double myAmount = response.getDealerList().get(spinnerTVDealerChooserPosition).getServiceList().get(spinnerServiceCodeChooserPosition).getPackageList().get(spinnerPackagesChooserPosition).getPeriodList().get(spinnerPeriodsChooserPosition).getAmount();
                BigDecimal displayAmount = new BigDecimal(myAmount);
                textViewAmountValue.setText(FormatterClass.formatNumberToDisplay(displayAmount));
            } catch (IndexOutOfBoundsException e) {
                Log.i("TVComponent", e.getMessage());
            }
        }
    }

    /**
     * Selects the dealer whose id matches the saved dealer id and records its index. If several
     * match, the last one wins, and with no match the selection stays where it was.
     */
    private void initProviderSpinner() {
        SpinnerAdapter adapter = paymentCompanyCode.getAdapter();
        if (adapter != null) {
            FavoriteMeterData data = meter.getData();
            int count = adapter.getCount();
            for (int i = 0; i <= count - 1; i++) {
                Dealer dealer = (Dealer) adapter.getItem(i);
                if (dealer != null && data.getDealerId() == dealer.getId()) {
                    spinnerTVDealerChooserPosition = i;
                    paymentCompanyCode.setSelection(i);
                }
            }
        }
    }

    /**
     * Uses the same matching as initProviderSpinner for the service list and runs each time the
     * dealer listener fires while editing.
     */
    private void initServiceSpinner() {
        FavoriteMeterData data = meter.getData();
        SpinnerAdapter adapter = spinnerServiceCodeChooser.getAdapter();
        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                Service service = (Service) adapter.getItem(i);
                if (service != null && service.getId() == data.getServiceId()) {
                    spinnerServiceCodeChooserPosition = i;
                    spinnerServiceCodeChooser.setSelection(i);
                }
            }
        }
    }

    /**
     * Matches the saved package id in the same way, running after each service selection while
     * editing.
     */
    private void initPackageSpinner() {
        FavoriteMeterData data = meter.getData();
        SpinnerAdapter adapter = spinnerPackageChooser.getAdapter();
        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i <= count - 1; i++) {
                Package pack = (Package) adapter.getItem(i);
                if (pack != null && pack.getId() == data.getPackageId()) {
                    spinnerPackagesChooserPosition = i;
                    spinnerPackageChooser.setSelection(i);
                }
            }
        }
    }

    /**
     * Only matches when a period id was saved; a null saved id leaves the period selection
     * unchanged.
     */
    private void initPeriodSpinner() {
        FavoriteMeterData data = meter.getData();
        SpinnerAdapter adapter = spinnerPeriodChooser.getAdapter();
        if (adapter != null) {
            int count = adapter.getCount();

            for (int i = 0; i <= count - 1; i++) {
                Period period = (Period) adapter.getItem(i);
                if (period != null && (data.getPeriodId() != null && data.getPeriodId() == period.getId())) {
                    spinnerPeriodsChooserPosition = i;
                    spinnerPeriodChooser.setSelection(i);
                }
            }
        }
    }
}
