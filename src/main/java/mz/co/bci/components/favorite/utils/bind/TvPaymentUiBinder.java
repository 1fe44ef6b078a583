/*
 * Runs the TV-payment section of a favorite form. It loads the dealer catalogue with one RoboSpice
 * request, then binds four chained spinners (dealer, service, package, period), where each
 * selection narrows the next list. The selected positions are kept as index fields into the shared
 * static response, and each accessor walks the same dealer, service, package, period path with
 * them. init must be called first, because it finds the spinners and starts the request.
 * validateFields, getRequestData and initEditLayout work only after the response has arrived and
 * each level has a selection.
 */
package mz.co.bci.components.favorite.utils.bind;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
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
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.components.Adapters.PackagesSpinnerAdapter;
import mz.co.bci.components.Adapters.PeriodsSpinnerAdapter;
import mz.co.bci.components.Adapters.ServiceCodeSpinnerAdapter;
import mz.co.bci.components.Adapters.TVDealerCodeSpinnerAdapter;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.components.favorite.utils.FavoriteValidatedFields;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Objects.Dealer;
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

public class TvPaymentUiBinder implements UiBinderInterface {

    /**
     * Set by init and used only to run the catalogue request. This class never starts or stops it.
     */
    SpiceManager spiceManager;
    private Spinner tvServicePaymentCompanyCodeSpinner;
    /**
     * Index into the dealer list. formatServiceTV resets it to -1, and the dealer spinner's
     * listener sets it to the chosen row.
     */
    private int spinnerTVDealerChooserPosition = 0;
    private Spinner spinnerServiceCodeChooser;
    /**
     * Index into the chosen dealer's service list. It is -1 until a service is picked and is reset
     * whenever the dealer changes.
     */
    private int spinnerServiceCodeChooserPosition = -1;
    private Spinner spinnerPackageChooser;
    /**
     * Index into the chosen service's package list, or -1 when no package is picked.
     */
    private int spinnerPackagesChooserPosition = -1;
    private Spinner spinnerPeriodChooser;
    /**
     * Index into the chosen package's period list, or -1 when no period is picked.
     */
    private int spinnerPeriodsChooserPosition = -1;
    /**
     * Static, so the last good catalogue is shared by every instance and outlives this binder.
     * Only a response with a non-empty dealer list replaces it.
     */
    private static ResponseMultichoiceEntityList responseMultichoiceEntityList;
    private LinearLayout tvPaymentLayout;
    private Activity activity;
    private FragmentManager fragmentManager;

    /**
     * The activity supplies resources, the adapters' context and the dialog host. The fragment
     * manager is passed on to the catalogue request.
     */
    public TvPaymentUiBinder(Activity activity, FragmentManager fragmentManager) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Must run after the layout is inflated. It resolves the four spinners by id before firing the
     * request whose response binds them, so calling any other method first meets null spinners or
     * a null catalogue.
     */
    public void init(LinearLayout layout, SpiceManager spiceManager) {
        this.tvPaymentLayout = layout;
        this.spiceManager = spiceManager;

        tvServicePaymentCompanyCodeSpinner = tvPaymentLayout.findViewById(R.id.payment_company_code);
        spinnerServiceCodeChooser = tvPaymentLayout.findViewById(R.id.spinnerServiceCodeChooser);
        spinnerPackageChooser = tvPaymentLayout.findViewById(R.id.spinnerPackagesChooser);
        spinnerPeriodChooser = tvPaymentLayout.findViewById(R.id.spinnerPeriodChooser);

        getMultiChoicePaymentSimulation(spiceManager);
    }

    /**
     * Preselects the stored favorite's dealer, service, package and period by scanning each
     * spinner's adapter for an item with the matching id. A spinner with no adapter or no match
     * keeps its current selection, and only the first matching row is used.
     */
    public void initEditLayout(FavoriteMeter favoriteMeter) {
        SpinnerAdapter dealerAdapter = tvServicePaymentCompanyCodeSpinner.getAdapter();
        if(dealerAdapter!=null) {
            int dealerCount = dealerAdapter.getCount();
            for( int i = 0 ; i < dealerCount; i++ ){
                // The cast relies on formatServiceTV having bound an adapter over the response's
                // Dealer objects. The same holds for the Service, Package and Period casts below.
                Dealer adapterItem = (Dealer) dealerAdapter.getItem(i);
                if(adapterItem.getId() == favoriteMeter.getData().getDealerId()){
                    tvServicePaymentCompanyCodeSpinner.setSelection(i);
                    break;
                }
            }
        }

        SpinnerAdapter serviceAdapter = spinnerServiceCodeChooser.getAdapter();
        if(serviceAdapter!=null) {
            int serviceCount = serviceAdapter.getCount();
            for( int i = 0 ; i < serviceCount; i++ ){
                Service adapterItem = (Service) serviceAdapter.getItem(i);
                if(adapterItem.getId() == favoriteMeter.getData().getServiceId()){
                    spinnerServiceCodeChooser.setSelection(i);
                    break;
                }
            }
        }

        SpinnerAdapter packageAdapter = spinnerPackageChooser.getAdapter();
        if(packageAdapter!=null) {
            int packageCount = packageAdapter.getCount();
            for( int i = 0 ; i < packageCount; i++ ){
                mz.co.bci.jsonparser.Objects.Package adapterItem = (mz.co.bci.jsonparser.Objects.Package) packageAdapter.getItem(i);
                if(adapterItem.getId() == favoriteMeter.getData().getPackageId()){
                    spinnerPackageChooser.setSelection(i);
                    break;
                }
            }
        }

        SpinnerAdapter periodAdapter = spinnerPeriodChooser.getAdapter();
        if(periodAdapter!=null) {
            int periodCount = periodAdapter.getCount();
            for( int i = 0 ; i < periodCount; i++ ){
                Period adapterItem = (Period) periodAdapter.getItem(i);
                if(adapterItem.getId() == favoriteMeter.getData().getPeriodId()){
                    spinnerPeriodChooser.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Collects every error before showing them together in one dialog. For example, an empty
     * mandatory card number plus amount "0" yields two messages at once. Returns true only with no
     * errors, and needs a dealer and a service already selected.
     */
    public boolean validateFields(FavoriteValidatedFields fields) {
        // Card number and amount come from the caller's fields object, not from the layout views.
        String accountNumberTV = fields.getCardNumber();
        String amount = fields.getTransferAmount();
        ArrayList<String> errors = new ArrayList<>();
        // The card rules come from the selected service. With the service index still -1 this
        // lookup throws an IndexOutOfBoundsException.
        String mandatory = responseMultichoiceEntityList.getDealerList().get(spinnerTVDealerChooserPosition).getServiceList()
                .get(spinnerServiceCodeChooserPosition).getMandatory();
        String regularExpression = responseMultichoiceEntityList.getDealerList().get(spinnerTVDealerChooserPosition).getServiceList()
                .get(spinnerServiceCodeChooserPosition).getRegularExpression();
        // The card number is checked only when the service's flag equals "S". An empty number gets
        // the error without running the expression; otherwise the text must match the service's
        // regular expression.
        if (accountNumberTV.equalsIgnoreCase("") && mandatory.equals("S")) {
            errors.add(activity.getResources().getString(R.string.error_invalid_cardNumber));
        } else if(!ValidationClass.isValidExpression(regularExpression, accountNumberTV) && mandatory.equals("S")){
            errors.add(activity.getResources().getString(R.string.error_invalid_cardNumber));
        }
        // A non-numeric amount is rejected with the same error. For example, "0" and "-5" are
        // rejected, and "12.5" passes.
        boolean invalidAmount;
        try {
            invalidAmount = amount.equalsIgnoreCase("") || Double.parseDouble(amount) <= 0;
        } catch (NumberFormatException e) {
            invalidAmount = true;
        }
        if (invalidAmount) {

            errors.add(activity.getResources().getString(R.string.error_invalid_amount));
        }

        if (!errors.isEmpty()) {
            // The cast requires the hosting activity to be an AppCompatActivity, otherwise a
            // ClassCastException is thrown before the dialog appears.
            final DynamicErrorDialogFragment dialogFragment = new DynamicErrorDialogFragment(activity.getResources().getString(R.string.error),
                    errors, ((AppCompatActivity) activity));
            dialogFragment.show();
            return false;
        }
        return  true;
    }


    /**
     * Builds the favorite payload from the current indices: the id at each level plus the card
     * number. The amount is the selected period's price, not any typed value. Each index must be 0
     * or more, because -1 makes the list lookups throw.
     */
    @Override
    public FavoriteMeter getRequestData(){
        FavoriteMeterData favoriteMeterData = new FavoriteMeterData();

        // Read from the layout at call time rather than from a validated fields object, so it is
        // whatever the view holds now.
        String cardNum = ((TextView) tvPaymentLayout.findViewById(R.id.textViewCardNumber)).getText().toString();
        int dealerId = responseMultichoiceEntityList.getDealerList().get(spinnerTVDealerChooserPosition).getId();
        int serviceId = responseMultichoiceEntityList.getDealerList().get(spinnerTVDealerChooserPosition)
                .getServiceList().get(spinnerServiceCodeChooserPosition).getId();
        int packageId = responseMultichoiceEntityList.getDealerList().get(spinnerTVDealerChooserPosition)
                .getServiceList().get(spinnerServiceCodeChooserPosition).getPackageList().get(spinnerPackagesChooserPosition).getId();
        int periodId = responseMultichoiceEntityList.getDealerList().get(spinnerTVDealerChooserPosition)
                .getServiceList().get(spinnerServiceCodeChooserPosition).getPackageList().get(spinnerPackagesChooserPosition)
                .getPeriodList().get(spinnerPeriodsChooserPosition).getId();
        BigDecimal bigDecimal;
        // BigDecimal.valueOf goes through the double's shortest decimal string. A period amount of
        // 1500.0 is therefore stored as "1500.0", and 0.1 as "0.1".
        bigDecimal = BigDecimal.valueOf(responseMultichoiceEntityList.getDealerList().get(spinnerTVDealerChooserPosition)
                .getServiceList().get(spinnerServiceCodeChooserPosition).getPackageList().get(spinnerPackagesChooserPosition)
                .getPeriodList().get(spinnerPeriodsChooserPosition).getAmount());
        responseMultichoiceEntityList.getDealerList().get(spinnerTVDealerChooserPosition)
                .getCurrency();
        favoriteMeterData.setDealerId(dealerId);
        favoriteMeterData.setServiceId(serviceId);
        favoriteMeterData.setPackageId(packageId);
        favoriteMeterData.setPeriodId(periodId);
        favoriteMeterData.setCardNum(cardNum);
        favoriteMeterData.setAmount(String.valueOf(bigDecimal));

        FavoriteMeter favoriteMeter = new FavoriteMeter();
        favoriteMeter.setData(favoriteMeterData);
        return favoriteMeter;
    }

    /**
     * No keyboard handling is done by this binder.
     */
    @Override
    public void hideKeyBoard(Activity activity) {

    }
    /**
     * No visual component is toggled by this binder, whatever type is passed.
     */
    @Override
    public void enableVisualComponent(String componentType) {

    }

    /**
     * Always reports invalid. This binder validates through the FavoriteValidatedFields overload
     * instead.
     */
    @Override
    public boolean validateFields(FavoriteMeter favoriteMeter) {
        return false;
    }

    /**
     * Posts an empty request object to the catalogue path and hands the result to the inner
     * listener. keepLoadingAlive is a static flag on the loading handler, cleared before each run.
     * The null retry policy means RoboSpice makes a single attempt.
     */
    private void getMultiChoicePaymentSimulation(SpiceManager spiceManager) {
        RequestMultichoiceEntityList requestMultichoiceEntityList = new RequestMultichoiceEntityList();
        BasePostSpiceRequest<ResponseMultichoiceEntityList> request = new BasePostSpiceRequest<>(
                ResponseMultichoiceEntityList.class, requestMultichoiceEntityList, this.fragmentManager, "json/priv/cust/mcae");
        LoadingFragmentHandler.keepLoadingAlive = false;
        request.setRetryPolicy(null);
        spiceManager.execute(request, new MultiChoiceEntityListSpiceRequestListener());
    }

    /**
     * A null response, or one carrying a type, goes to the error handler. Otherwise a non-empty
     * dealer list is stored in the static field and bound. An empty or null list only stops the
     * progress dialog, which leaves the spinners unbound and any earlier catalogue in place.
     */
    private void onRequestMultiChoiceEntityListComplete(final ResponseMultichoiceEntityList responseMultichoiceEntityList) {
        if (responseMultichoiceEntityList == null || responseMultichoiceEntityList.getType() != null) {
            ErrorHandler.handlePrivateError(responseMultichoiceEntityList, activity);
        } else {
            if (responseMultichoiceEntityList.getDealerList() != null && !responseMultichoiceEntityList.getDealerList().isEmpty()) {
                TvPaymentUiBinder.responseMultichoiceEntityList = responseMultichoiceEntityList;
                formatServiceTV(responseMultichoiceEntityList);
            } else {
                LoadingFragmentHandler.stopProgressDialogOnError();
            }
        }
    }

    /**
     * Binds the dealer list with a listener that records the chosen dealer and rebuilds the
     * service spinner. Every level follows the same pattern: reset the index, set the adapter,
     * then let the selection callback cascade to the next level.
     */
    private void formatServiceTV(final ResponseMultichoiceEntityList responseMultichoiceEntityService) {
        spinnerTVDealerChooserPosition = -1;
        tvServicePaymentCompanyCodeSpinner.setAdapter(new TVDealerCodeSpinnerAdapter(activity,
                R.layout.row_spinner_service_code_chooser, responseMultichoiceEntityService.getDealerList()));

        tvServicePaymentCompanyCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Recorded before rebuilding so that formatDealerSettingsChooser reads the new
                // dealer's services.
                spinnerTVDealerChooserPosition = position;
                formatDealerSettingsChooser(responseMultichoiceEntityService);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (spinnerTVDealerChooserPosition != -1) {
            tvServicePaymentCompanyCodeSpinner.setSelection(spinnerTVDealerChooserPosition);
        }
    }

    private void formatDealerSettingsChooser(final ResponseMultichoiceEntityList responseMultichoiceEntityService) {
        // Service, package and period indices belong to the previous dealer's lists. They are cleared
        // before the new service list is bound.
        spinnerServiceCodeChooserPosition = -1;
        spinnerPackagesChooserPosition = -1;
        spinnerPeriodsChooserPosition = -1;

        // The dealer index is valid here because the dealer listener sets it just before calling
        // this method.
        spinnerServiceCodeChooser.setAdapter(new ServiceCodeSpinnerAdapter(activity,
                R.layout.row_spinner_service_code_chooser, responseMultichoiceEntityService.getDealerList().get(spinnerTVDealerChooserPosition).getServiceList()));

        spinnerServiceCodeChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Set first, because formatDealerPackages looks up packages through this index.
                spinnerServiceCodeChooserPosition = position;
                formatDealerPackages(responseMultichoiceEntityService);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (spinnerServiceCodeChooserPosition != -1) {
            spinnerServiceCodeChooser.setSelection(spinnerServiceCodeChooserPosition);
        }
    }

    /**
     * Rebuilds the package list for the chosen service. Resetting the package index drops a
     * package choice that belonged to the previous service.
     */
    private void formatDealerPackages(final ResponseMultichoiceEntityList responseMultichoiceEntityService) {
        spinnerPackagesChooserPosition = -1;
        spinnerPackageChooser.setAdapter(new PackagesSpinnerAdapter(activity,
                R.layout.row_spinner_packages_chooser, responseMultichoiceEntityService.getDealerList().get(spinnerTVDealerChooserPosition)
                .getServiceList().get(spinnerServiceCodeChooserPosition).getPackageList()));

        spinnerPackageChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Set first, because formatDealerPeriods looks up periods through this index.
                spinnerPackagesChooserPosition = position;
                formatDealerPeriods(responseMultichoiceEntityService);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (spinnerPackagesChooserPosition != -1) {
            spinnerPackageChooser.setSelection(spinnerPackagesChooserPosition);
        }
    }

    /**
     * Binds the chosen package's periods. Picking a period is the last step of the cascade and
     * fills the amount field.
     */
    private void formatDealerPeriods(final ResponseMultichoiceEntityList responseMultichoiceEntityService) {
        spinnerPeriodsChooserPosition = -1;

        spinnerPeriodChooser.setAdapter(new PeriodsSpinnerAdapter(activity,
                R.layout.row_spinner_periods_chooser, responseMultichoiceEntityService.getDealerList().get(spinnerTVDealerChooserPosition)
                .getServiceList().get(spinnerServiceCodeChooserPosition).getPackageList().get(spinnerPackagesChooserPosition).getPeriodList()));

        spinnerPeriodChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The period index must be set before setAmount, which walks all four indices to
                // find the price.
                spinnerPeriodsChooserPosition = position;
                setAmount(responseMultichoiceEntityService);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (spinnerPeriodsChooserPosition != -1) {
            spinnerPeriodChooser.setSelection(spinnerPeriodsChooserPosition);
        }
    }

    /**
     * Shows the selected period's price in the amount view, formatted for display. Does nothing if
     * the layout has no textViewAmountValue view.
     */
    private void setAmount(final ResponseMultichoiceEntityList responseMultichoiceEntityService) {
        TextView amount = tvPaymentLayout.findViewById(R.id.textViewAmountValue);
        if( amount != null) {
            double amountValue = responseMultichoiceEntityService.getDealerList().get(spinnerTVDealerChooserPosition)
                    .getServiceList().get(spinnerServiceCodeChooserPosition).getPackageList().get(spinnerPackagesChooserPosition)
                    .getPeriodList().get(spinnerPeriodsChooserPosition).getAmount();
            amount.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(amountValue)));
        }
    }

    /**
     * Routes RoboSpice callbacks back into the binder. Progress updates drive the loading handler,
     * success goes to onRequestMultiChoiceEntityListComplete, and failure passes a null response
     * with the exception to the error handler.
     */
    private final class MultiChoiceEntityListSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseMultichoiceEntityList> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, activity, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, activity);
        }

        @Override
        public void onRequestSuccess(ResponseMultichoiceEntityList responseMultichoiceEntityService) {
            onRequestMultiChoiceEntityListComplete(responseMultichoiceEntityService);
        }
    }
}
