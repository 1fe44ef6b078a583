/*
 * Presents a favorite-editing form for prepaid card charging in one of two modes, chosen by the
 * transaction code passed to enableVisualComponent: an entity spinner plus a reference field, or a
 * single NIB field. Construction inflates the layout, attaches formatter listeners to the text
 * fields and starts an asynchronous request for the payment entity list. When the response
 * arrives, the spinner is filled, its selection listener records the chosen entity code and amount
 * bounds, and any favorite passed in prefills the fields. getRequestData and validateFields both
 * read trxCode, so enableVisualComponent must run before either of them.
 */
package mz.co.bci.components.favorite.utils.subcomponents;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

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
import mz.co.bci.components.Adapters.EntityListSpinnerAdapter;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.components.favorite.utils.Utils;
import mz.co.bci.components.favorite.utils.bind.UiBinderInterface;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.Objects.PaymentEntity;
import mz.co.bci.jsonparser.Responseobjs.FavoriteMeter;
import mz.co.bci.jsonparser.Responseobjs.FavoriteMeterData;
import mz.co.bci.jsonparser.Responseobjs.ResponsePaymentEntity;
import mz.co.bci.jsonparser.communication.TransactionCode;
import mz.co.bci.spiceRequests.BaseGetSpiceRequest;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EditTextFormatterListener;
import mz.co.bci.utils.FormatterClass;

import org.apache.commons.lang3.StringUtils;

public class PrepaidCardComponent extends LinearLayout implements UiBinderInterface {


    private final View view;
    private final Activity context;
    private final FavoriteMeter meter;
    private final SpiceManager spiceManager;
    private final FragmentManager fragmentManager;
    private LinearLayout normalLayout;
    private LinearLayout nibLayout;
    private Spinner spinnerEntityListChooser;
    private EditText editTextReference;
    private EditText editTextNib;
    /**
     * Null until enableVisualComponent stores it. It decides which sub-layout is shown, which
     * fields getRequestData writes and which validation runs.
     */
    private String trxCode;
    /**
     * Code of the entity chosen in the spinner. It stays null until a row other than the first is
     * selected.
     */
    private String entity;
    /**
     * Entity index, which is the spinner position minus one, or -1 while none is chosen.
     * validateBCFields reports an error while it is negative.
     */
    private int spinnerEntityListChooserPosition = -1;
    private EditTextFormatterListener nibListener;
    private EditTextFormatterListener etReferenceListener;

    /**
     * Inclusive amount bounds of the selected entity. When either bound is null, the amount range
     * check is skipped.
     */
    private BigDecimal minAuthorized;
    private BigDecimal maxAuthorized;

    public PrepaidCardComponent(FragmentManager fragmentManager, SpiceManager spiceManager, Activity context, FavoriteMeter favoriteMeter) {
        super(context);
        this.fragmentManager = fragmentManager;
        this.spiceManager = spiceManager;
        this.context = context;
        this.meter = favoriteMeter;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate adds the layout's children to this component and returns
        // this component, so view and this are the same object.
        view = inflater.inflate(R.layout.prepaid_charging_layout_container, this, true);

        // Binding must come first, because initBoundLayoutComponents and the response handling use
        // the fields it assigns.
        bindComponents();
        initBoundLayoutComponents();
    }

    private void initBoundLayoutComponents() {
        getPaymentEntityList();
        hideKeyBoard(context);
    }

    private void bindComponents() {
        normalLayout = view.findViewById(R.id.normal_charging_container);
        nibLayout = view.findViewById(R.id.nib_charging_container);

        spinnerEntityListChooser = normalLayout.findViewById(R.id.spinnerEntityList);
        editTextReference = normalLayout.findViewById(R.id.editTextReference);

        editTextNib = nibLayout.findViewById(R.id.editTextNib);

        // Reference text is grouped in threes while typed. getRequestData reads values back
        // through these listeners' getFormattedText rather than from the EditTexts.
        etReferenceListener = new EditTextFormatterListener(editTextReference, EditTextFormatterListener.TYPE_GROUPBY3);
        etReferenceListener.startListener();

        nibListener = new EditTextFormatterListener(editTextNib, EditTextFormatterListener.TYPE_NIB);
        nibListener.startListener();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(view, 0);
    }

    @Override
    public FavoriteMeter getRequestData() { /* TODO Avoid continuos creation of Objects */
        FavoriteMeter meter = new FavoriteMeter();
        if (this.meter != null) {
            meter = this.meter;
        }
        FavoriteMeterData data = meter.getData();
        if (data == null){
            data = new FavoriteMeterData();
        }


        if (trxCode.equals(TransactionCode.PREPAID_CARD_CHARGING)) {

            // A null entity leaves any entity already stored in the data unchanged.
            if (this.entity != null) {
                data.setEntity(this.entity);
            }
            data.setReference(etReferenceListener.getFormattedText());

        }

        if (trxCode.equals(TransactionCode.PREPAID_CARD_CHARGING_NIB)) {
            data.setNib(nibListener.getFormattedText());
        }
        meter.setData(data);
        return meter;
    }

    @Override
    public boolean validateFields(FavoriteMeter fMeter) {
        if (trxCode.equals(TransactionCode.PREPAID_CARD_CHARGING)) {
            return validateBCFields(fMeter);
        } else {
            return validateECFields(fMeter);
        }
    }

    private boolean validateECFields(FavoriteMeter fMeter) {
        ArrayList<String> errors = new ArrayList<>();
        String nib = fMeter.getData().getNib();

        // Rejects a NIB that is null, empty, blank or shorter than 21 characters. For example, a
        // 20-character NIB fails and a 21-character one passes.
        if (nib == null || nib.equalsIgnoreCase("") || StringUtils.isBlank(nib) || nib.length() < 21) {
            errors.add(getResources().getString(R.string.error_invalid_nib));
        }

        if (!errors.isEmpty()) {
            DynamicErrorDialogFragment errorMessage = new DynamicErrorDialogFragment(getResources().getString(R.string.error), errors, (AppCompatActivity) context);
            errorMessage.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks entity, reference, amount range and spinner choice, collecting every failure so that
     * one dialog lists them all.
     */
    private boolean validateBCFields(FavoriteMeter fMeter) {

        ArrayList<String> errors = new ArrayList<>();

        String reference = fMeter.getData().getReference();
        // The amount is read from the passed favorite; this component never sets it.
        String amount = fMeter.getData().getAmount();

        if (entity == null || entity.equalsIgnoreCase("")) {
            errors.add(getResources().getString(R.string.error_invalid_entity));
        }

        if (reference.equalsIgnoreCase("")) {
            errors.add(getResources().getString(R.string.error_invalid_reference));
        }
        // Example: with bounds 100 and 5000 and amount "50", the min/max message is added with {1}
        // and {2} replaced by the two bounds formatted to two decimals. A blank amount skips this
        // check.
        if (minAuthorized != null && maxAuthorized != null && StringUtils.isNotBlank(amount)) {
            if (!isBetween(new BigDecimal(amount), minAuthorized, maxAuthorized)) {
                errors.add(getResources().getString(R.string.error_invalid_min_max_amount)
                        .replace("{1}", FormatterClass.formatNumberToDisplay(minAuthorized, 2))
                        .replace("{2}", FormatterClass.formatNumberToDisplay(maxAuthorized, 2)));
            }
        }
        if (spinnerEntityListChooserPosition < 0) {
            errors.add(getResources().getString(R.string.error_select_entity));
        }


        if (!errors.isEmpty()) {
            DynamicErrorDialogFragment errorMessage = new DynamicErrorDialogFragment(getResources().getString(R.string.error), errors, (AppCompatActivity) context);
            errorMessage.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Inclusive at both ends. compareTo ignores scale, so 100.00 counts as equal to a bound of
     * 100.
     */
    private boolean isBetween(BigDecimal valueToCheck, BigDecimal min, BigDecimal max) {
        return valueToCheck.compareTo(min) >= 0 && valueToCheck.compareTo(max) <= 0;
    }

    @Override
    public void enableVisualComponent(String trxCode) {
        this.setVisibility(View.VISIBLE);
        this.trxCode = trxCode;
        if (trxCode.equals(TransactionCode.PREPAID_CARD_CHARGING)) {
            normalLayout.setVisibility(View.VISIBLE);
            nibLayout.setVisibility(View.GONE);
        } else {
            nibLayout.setVisibility(View.VISIBLE);
            normalLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideKeyBoard(Activity context) {
        Utils.hideKeyBoard(context, view);
    }


    /**
     * Sends the entity list GET through the SpiceManager; the result comes back to
     * PaymentEntityRequestListener.
     */
    private void getPaymentEntityList() {
        BaseGetSpiceRequest request
                = new BaseGetSpiceRequest<>(ResponsePaymentEntity.class, fragmentManager, null, "json/pub/payment/service/ppent/lst");
        // Static flag shared with LoadingFragmentHandler, cleared before this request starts.
        LoadingFragmentHandler.keepLoadingAlive = false;
        // With no retry policy, a failed request is not retried and goes straight to
        // onRequestFailure.
        request.setRetryPolicy(null);
        spiceManager.execute(request, new PaymentEntityRequestListener());
    }


    private void onRequestPaymentEntityComplete(ResponsePaymentEntity response) {
        // A response with no type set counts as success. A null response, or one carrying a type,
        // goes to the error handler.
        if (response != null && response.getType() == null) {
            formatEntityListSpinnerDataChooser(response);
        } else { //TODO - make it independent from this class to be reused if needed
            ErrorHandler.handlePrivateError(response, context);
        }
    }

    private void formatEntityListSpinnerDataChooser(ResponsePaymentEntity responsePaymentEntity) {


        // The selection listener below treats spinner position 0 as no entity and position n as
        // list index n - 1.
        spinnerEntityListChooser.setAdapter(new EntityListSpinnerAdapter(context, R.layout.row_entities_list, responsePaymentEntity.getEntityList(), true));
        spinnerEntityListChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: with 3 entities, position 0 becomes -1 (nothing chosen) and position 2
                // becomes index 1. Positions beyond the list size are left unchanged.
                if (position <= responsePaymentEntity.getEntityList().size()) {
                    position -= 1;
                }
                spinnerEntityListChooserPosition = position;
                // On -1, the entity and bounds keep their previous values; only the stored
                // position shows that nothing is chosen.
                if (position >= 0) {
                    entity = responsePaymentEntity.getEntityList().get(position).getCode();
                    minAuthorized = responsePaymentEntity.getEntityList().get(position).getMinAuthorized();
                    maxAuthorized = responsePaymentEntity.getEntityList().get(position).getMaxAuthorized();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                /// when nothing is selected
            }
        });
        // On the first load the stored position is still -1, so this step only restores a choice
        // already made, adding one to turn it back into a spinner position.
        if (spinnerEntityListChooserPosition != -1) {
            spinnerEntityListChooser.setSelection(spinnerEntityListChooserPosition + 1);
        }
        // Prefill happens here, after the adapter is set, because matching the saved entity needs
        // the loaded list.
        if (meter != null) {
            initPrepaidEditFields();
        }
    }

    /**
     * Restores a saved favorite. When it has an entity, this selects the matching spinner row and
     * fills the reference; otherwise it fills the NIB field.
     */
    private void initPrepaidEditFields() {
        final SpinnerAdapter adapter = spinnerEntityListChooser.getAdapter();
        FavoriteMeterData data = meter.getData();
        if (data.getEntity() != null && !data.getEntity().isEmpty()) {
            if (adapter != null) {
                // The loop covers adapter items 0 through count minus 2. A match at item i selects
                // spinner position i + 1, the same offset the selection listener undoes.
                int size = adapter.getCount() - 1;
                for (int i = 0; i < size; i++) {
                    PaymentEntity item = (PaymentEntity) adapter.getItem(i);
                    if (Objects.equals(data.getEntity(), item.getCode())) {
                        spinnerEntityListChooser.setSelection(i + 1);
                        break;
                    }
                }
            }
            editTextReference.setText(data.getReference());

        } else {
            editTextNib.setText(data.getNib());
        }


        //Amount not reused
    }

    //on request success/failure listener
    private class PaymentEntityRequestListener implements RequestProgressListener, RequestListener<ResponsePaymentEntity> {

        /**
         * Latest progress seen. onRequestSuccess hands it to LoadingFragmentHandler after the
         * response is processed.
         */
        private RequestProgress requestProgress;

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            ErrorHandler.handlePrivateError(null, PrepaidCardComponent.this.context, spiceException); //WILL NOT CALL ON REQUESTS THAT GET CANCELLED
        }

        @Override
        public void onRequestSuccess(ResponsePaymentEntity paymentEntity) {
            onRequestPaymentEntityComplete(paymentEntity);
            LoadingFragmentHandler.handleProgress(requestProgress, PrepaidCardComponent.this.context);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            // Only PENDING updates are passed to the handler here, but every update is remembered.
            if (requestProgress.getStatus() == RequestStatus.PENDING) {
                LoadingFragmentHandler.handleProgress(requestProgress, PrepaidCardComponent.this.context);
            }
            this.requestProgress = requestProgress;
        }
    }
}
