/*
 * Presents a favorite-editing form for service payment. A service-type spinner switches between a
 * hidden state, an entity-and-reference container (position 1) and a second container (position
 * 2). Construction inflates the layout, binds views and fills the service and identifier spinners;
 * when a favorite is given, it also preselects the service type and prefills entity and reference
 * from it. The identifier choices come from a string array, with entries removed according to keys
 * read from ServiceInfoData. getRequestData copies entity and reference into the favorite data,
 * and validateFields checks that both are non-empty, listing any failures in one error dialog.
 */
package mz.co.bci.components.favorite.utils.subcomponents;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.components.favorite.utils.Utils;
import mz.co.bci.components.favorite.utils.bind.UiBinderInterface;
import mz.co.bci.db.ServiceInfoData;
import mz.co.bci.jsonparser.Responseobjs.FavoriteMeter;
import mz.co.bci.jsonparser.Responseobjs.FavoriteMeterData;
import mz.co.bci.utils.EditTextFormatterListener;

public class ServicePaymentComponent extends LinearLayout implements UiBinderInterface {


    /**
     * Same object as this component, because inflate is called with attachToRoot true and so
     * returns the root.
     */
    private final View view;
    private final Activity context;
    private final FavoriteMeter meter;
    private Spinner spinnerServiceChooser;
    private LinearLayout vodacomPaymentContainer;
    private LinearLayout normalServicePaymentContainer;
    private EditText editTextReference;
    private EditText editTextEntity;
    private Spinner spinnerIdentifierChooser;
    /**
     * Groups the reference in threes as it is typed; getRequestData reads it back through
     * getFormattedText.
     */
    private EditTextFormatterListener etReferenceListener;

    public ServicePaymentComponent(FragmentManager fragmentManager, SpiceManager spiceManager, Activity context, FavoriteMeter favoriteMeter) {
        super(context);
        this.context = context;
        this.meter = favoriteMeter;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.service_payment_layout, this, true);

        bindComponents();
        initBoundLayoutComponents();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(view, 0);
    }

    private void bindComponents() {
        spinnerServiceChooser = view.findViewById(R.id.spinnerServiceChooser);
        spinnerIdentifierChooser = view.findViewById(R.id.spinnerIdentifierChooser);

        vodacomPaymentContainer = view.findViewById(R.id.vodacom_payment);
        normalServicePaymentContainer = view.findViewById(R.id.normal_payment);

        editTextEntity = view.findViewById(R.id.editTextCreditAccount);
        editTextReference = view.findViewById(R.id.editTextReference);

        etReferenceListener = new EditTextFormatterListener(editTextReference, EditTextFormatterListener.TYPE_GROUPBY3);
        etReferenceListener.startListener();

    }

    @Override
    public FavoriteMeter getRequestData() {
        FavoriteMeter meter = new FavoriteMeter();
        if (this.meter != null) {
            meter = this.meter;
        }
        String entity = editTextEntity.getText().toString();
        String reference = etReferenceListener.getFormattedText();

        FavoriteMeterData favoriteMeterData = meter.getData();
        if (favoriteMeterData == null){
            favoriteMeterData = new FavoriteMeterData();
        }

        favoriteMeterData.setEntity(entity);
        favoriteMeterData.setReference(reference);
        meter.setData(favoriteMeterData);

        return meter;
    }

    @Override
    public boolean validateFields(FavoriteMeter fMeter) {
        ArrayList<String> errors = new ArrayList<>();
        if (fMeter != null && fMeter.getData() != null) {
            FavoriteMeterData data = fMeter.getData();

            String entity = String.valueOf(data.getEntity());
            String reference = data.getReference();
            if (entity.equalsIgnoreCase("")) {
                errors.add(context.getString(R.string.error_invalid_entity));
            }

            if (reference.equalsIgnoreCase("")) {
                errors.add(context.getString(R.string.error_invalid_reference));
            }

            if (!errors.isEmpty()) {
                dialogMessages(errors);
                return false;
            } else {
                return true;
            }
        } else {
            errors.add(context.getString(R.string.invalid_data));
            dialogMessages(errors);
            return false;
        }
    }


    @Override
    public void enableVisualComponent(String trxCode) {
        this.setVisibility(View.VISIBLE);

        if (ServiceInfoData.getVmRealTimePrefix().equals("0")) {
            spinnerServiceChooser.setSelection(1);
            spinnerServiceChooser.setEnabled(false);
        }

    }

    @Override
    public void hideKeyBoard(Activity context) {
        Utils.hideKeyBoard(context, view);
    }

    /**
     * Shows every collected message in one dialog titled with the error string. The cast requires
     * the context to be an AppCompatActivity.
     */
    private void dialogMessages(ArrayList<String> errorsArray) {
        DynamicErrorDialogFragment errorMessage = new DynamicErrorDialogFragment(getResources().getString(R.string.error), errorsArray, (AppCompatActivity) context);
        errorMessage.show();
    }

    /**
     * Adapters and listeners are installed before prefill, so the selections made by
     * initServicePaymentEditFields land on populated spinners and reach the visibility listener.
     */
    private void initBoundLayoutComponents() {
        initServiceTypeChooser();
        initIdentifierChooser();
        hideKeyBoard(context);
        if (meter != null) {
            initServicePaymentEditFields();
        }
    }

    private void initServicePaymentEditFields() {
        // Both entity and reference must be non-empty to select position 1 and prefill the fields.
        // A favorite missing either one gets position 2, with nothing prefilled.
        FavoriteMeterData data = meter.getData();
        if (data.getEntity() != null && !data.getEntity().isEmpty() && data.getReference() != null && !data.getReference().isEmpty()) {
            spinnerServiceChooser.setSelection(1);
            editTextEntity.setText(String.valueOf(data.getEntity()));
            editTextReference.setText(data.getReference());
        } else {
            spinnerServiceChooser.setSelection(2);
        }
    }

    private void initIdentifierChooser() {

        // Copied into an ArrayList because the list from Arrays.asList has a fixed size, and the
        // removals below would throw on it.
        List<CharSequence> identifierList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.identifier_types)));

        // ArrayAdapter keeps a reference to identifierList, so the removals below change what the
        // spinner shows.
        ArrayAdapter<CharSequence> identifierSpinnerAdapter = new ArrayAdapter<>(getContext(),R.layout.simple_adaptive_spinner_item, identifierList);
        identifierSpinnerAdapter.setDropDownViewResource(R.layout.simple_adaptive_spinner_dropdown_item);

        //Remove invoice from identifiersList
        int invoicePosition = getIndex(identifierList, R.string.invoice_nr);
        boolean changes = false;
        // if the invoice key is zero, must hide invoice number
        if (ServiceInfoData.getVmRealTimeInvoiceKey() != null && ServiceInfoData.getVmRealTimeInvoiceKey().equals("0") && invoicePosition >= 0) {
            identifierList.remove(invoicePosition);
            changes = true;
        }

        // Each index is looked up only after the previous removal, because removing an entry
        // shifts later positions down by one. For example, if invoice sat at 0 and reference at 1,
        // removing invoice moves reference to 0.
        int referencePosition = getIndex(identifierList, R.string.reference_nr);
        // if the reference key is zero, must hide reference number
        if (ServiceInfoData.getVmRealTimeReferenceKey() != null && ServiceInfoData.getVmRealTimeReferenceKey().equals("0") && referencePosition >= 0) {
            identifierList.remove(referencePosition);
            changes = true;
        }

        int msisdmPosition = getIndex(identifierList, R.string.msisdn);
        // if the msisdm key is zero, must hide msisdm number
        if (ServiceInfoData.getVmRealTimeMsisdmKey() != null && ServiceInfoData.getVmRealTimeMsisdmKey().equals("0") && msisdmPosition >= 0) {
            identifierList.remove(msisdmPosition);
            changes = true;
        }

        int accountPosition = getIndex(identifierList, R.string.va_account_nr);
        // if the account key is zero, must hide account number
        if (ServiceInfoData.getVmRealTimeAccountKey() != null && ServiceInfoData.getVmRealTimeAccountKey().equals("0") && accountPosition >= 0) {
            identifierList.remove(accountPosition);
            changes = true;
        }


        if (changes) {
            identifierSpinnerAdapter.notifyDataSetChanged();
        }

        spinnerIdentifierChooser.setAdapter(identifierSpinnerAdapter);
        spinnerIdentifierChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Nothing happens
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Nothing happens
            }
        });

    }

    /**
     * We've only one position because no items will be repeated
     *
     * @param list  list to search
     * @param resId string resource to look for
     * @return index of the string on the list
     */
    private int getIndex(List<CharSequence> list, @StringRes int resId) {
        // Compares each entry with the resource string. indexOf returns the first equal entry, so
        // the result is the first matching index, or -1 when nothing matches.
        int index = -1;
        for (CharSequence charSequence : list) {
            if (charSequence.equals(getContext().getString(resId))) {
                index = list.indexOf(charSequence);
            }
        }
        return index;
    }

    private void initServiceTypeChooser() {

        // Entries come from the services_types array, and the listener below relies on its order
        // to map positions 0, 1 and 2.
        ArrayAdapter<CharSequence> serviceSpinnerAdapter = ArrayAdapter.createFromResource(getContext(), R.array.services_types, R.layout.simple_adaptive_spinner_item);
        serviceSpinnerAdapter.setDropDownViewResource(R.layout.simple_adaptive_spinner_dropdown_item);
        spinnerServiceChooser.setAdapter(serviceSpinnerAdapter);

        spinnerServiceChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 hides both containers; positions beyond 2 change nothing.
                switch (position) {
                    case 0:
                        normalServicePaymentContainer.setVisibility(View.GONE);
                        vodacomPaymentContainer.setVisibility(View.GONE);
                        break;
                    case 1:
                        normalServicePaymentContainer.setVisibility(View.VISIBLE);
                        vodacomPaymentContainer.setVisibility(View.GONE);
                        break;
                    case 2:
                        vodacomPaymentContainer.setVisibility(View.VISIBLE);
                        normalServicePaymentContainer.setVisibility(View.GONE);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //do nothing
            }
        });

    }
}
