/*
 * Lists frequent beneficiaries and turns a tap on a row into a choice. Each row shows the name
 * plus either the NIB formatted by formatNumberToNib or the account number grouped by threes. A
 * tap either returns the choice to the hosting Activity as a RESULT_OK Intent and finishes it, or,
 * when a BenefeciaresListDialogListener was supplied, hands name and number to that listener
 * instead. The isExternalTransfer flag, fixed at construction, picks NIB or account number
 * consistently for both display and result.
 */
package mz.co.bci.components.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import mz.co.bci.R;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.jsonparser.Objects.FreqBenef;
import mz.co.bci.utils.FormatterClass;

public class BeneficiariesEndlessAdapter extends ArrayAdapter<FreqBenef> {

    /**
     * A listener that will inform the containing activity when a result has been got from the dialog
     */
    public interface BenefeciaresListDialogListener {
        /**
         * Receives the chosen beneficiary's name and, depending on the adapter's
         * isExternalTransfer flag, either its NIB or its account number.
         */
        void onFinishEditDialog(String name, String accNum);
    }

    //Variable to hold the current context
    private final Activity context;

    //Variable to hold the parser response
    private final List<FreqBenef> response;

    //Variable to hold transfer type info
    private final boolean isExternalTransfer;

    /**
     * Null selects the Activity-result path in the click handler; non-null routes the selection to
     * this listener and the handler does not finish the Activity.
     */
    private BenefeciaresListDialogListener benefeciaresListDialogListener;

    public BeneficiariesEndlessAdapter(Activity context, List<FreqBenef> response,
                                       boolean isExternalTransfer) {
        super(context, R.layout.row_beneficiaries_list, response);

        //Initialize variables values
        this.context = context;
        this.response = response;
        this.isExternalTransfer = isExternalTransfer;
        this.benefeciaresListDialogListener = null;
    }

    public BeneficiariesEndlessAdapter(Activity context, List<FreqBenef> response,
                                       boolean isExternalTransfer, BenefeciaresListDialogListener benefeciaresListDialogListener) {
        super(context, R.layout.row_beneficiaries_list, response);

        //Initialize variables values
        this.context = context;
        this.response = response;
        this.isExternalTransfer = isExternalTransfer;
        this.benefeciaresListDialogListener = benefeciaresListDialogListener;
    }

    @Override
    public int getCount() {
        return response.size();
    }

    @Override
    public FreqBenef getItem(int position) {
        return response.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode widened to long, so two items with equal hash codes share
        // an id.
        return response.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row;

        row = inflater.inflate(R.layout.row_beneficiaries_list, parent, false);


        // Declared final so the anonymous click listener below can capture this row's values.
        final String name, accountNumber, nib;

        name = response.get(position).getName();
        accountNumber = response.get(position).getAccNum();
        nib = response.get(position).getNib();

        LinearLayout beneficiaryLayout = (LinearLayout) row.findViewById(R.id.beneficiariesLayout);
        beneficiaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(benefeciaresListDialogListener == null) {
                    Intent intent=new Intent();
                    intent.putExtra(ActivitiesWorkFlow.BENEFICIARIES_NAME_TAG, name);
                    // Both branches write under BENEFICIARIES_ACCOUNT_NUMBER_TAG, so the receiver
                    // reads one key whether it holds a NIB or an account number.
                    if(isExternalTransfer) {
                        intent.putExtra(ActivitiesWorkFlow.BENEFICIARIES_ACCOUNT_NUMBER_TAG, nib);
                    } else {
                        intent.putExtra(ActivitiesWorkFlow.BENEFICIARIES_ACCOUNT_NUMBER_TAG, accountNumber);
                    }

                    // Delivers the choice to the Activity that started this one for a result, then
                    // closes this screen.
                    context.setResult(Activity.RESULT_OK, intent);
                    context.finish();
                } else {
                    if(isExternalTransfer) {
                        benefeciaresListDialogListener.onFinishEditDialog(name, nib);
                    } else {
                        benefeciaresListDialogListener.onFinishEditDialog(name, accountNumber);
                    }
                }
            }
        });

        TextView nameView = (TextView) row.findViewById(R.id.textViewBeneficiaryName);
        nameView.setText(name);

        TextView accountNumberView = (TextView) row.findViewById(R.id.textViewBeneficiaryAccountNumber);
        // Display follows the same flag as the click result, so the number shown is the kind of
        // number returned on tap.
        if(isExternalTransfer) {
            accountNumberView.setText(FormatterClass.formatNumberToNib(nib));
        } else {
            accountNumberView.setText(FormatterClass.formatNumberToGroupBy3(accountNumber));
        }


        return row;
    }
}
