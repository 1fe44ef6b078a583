/*
 * Lists frequent beneficiaries, one row per FreqBenef, showing the name and a formatted account
 * identifier. The list passed to the constructor backs the count, item and id lookups. getView
 * chooses the NIB when one is present and otherwise the account number. A listener can be supplied
 * through the second constructor and is stored but not called here.
 */
package mz.co.bci.components.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mz.co.bci.R;
import mz.co.bci.jsonparser.Objects.FreqBenef;
import mz.co.bci.utils.FormatterClass;

public class ManageBeneficiariesEndlessAdapter extends ArrayAdapter<FreqBenef> {

    private final Activity context;
    private final List<FreqBenef> response;
    private BenefeciaresListDialogListener benefeciaresListDialogListener= null;

    public ManageBeneficiariesEndlessAdapter(Activity context, List<FreqBenef> response) {
        super(context, R.layout.row_beneficiaries_list, response);
        this.context = context;
        this.response = response;
        this.benefeciaresListDialogListener = null;
    }

    public ManageBeneficiariesEndlessAdapter(Activity context, List<FreqBenef> response, BenefeciaresListDialogListener benefeciaresListDialogListener) {
        super(context, R.layout.row_beneficiaries_list, response);
        this.context = context;
        this.response = response;
        this.benefeciaresListDialogListener = benefeciaresListDialogListener;
    }

    @Override
    public int getCount() {
        return this.response.size();
    }

    @Override
    public FreqBenef getItem(final int position) {
        return response.get(position);
    }


    @Override
    public long getItemId(int position) {
        // Ids come from each beneficiary's hashCode, so equal entries share an id.
        return response.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // convertView is ignored, so every call inflates a fresh row.
        View rowView = inflater.inflate(R.layout.row_beneficiaries_list, parent, false);

        final String name = response.get(position).getName();
        final String accnum = response.get(position).getAccNum();
        final String nib = response.get(position).getNib();

        TextView tvName = (TextView) rowView.findViewById(R.id.textViewBeneficiaryName);
        TextView tvAccnum = (TextView) rowView.findViewById(R.id.textViewBeneficiaryAccountNumber);

        tvName.setText(name);

        // prefer the NIB, fall back to the account number
        if(!nib.isEmpty()){
            tvAccnum.setText(FormatterClass.formatNumberToNib(nib));
        }else if(!accnum.isEmpty()){
            // The account number is formatted by formatNumberToGroupBy3, while the NIB uses its
            // own NIB formatter.
            tvAccnum.setText(FormatterClass.formatNumberToGroupBy3(accnum));
        }

        return rowView;


    }

    public interface BenefeciaresListDialogListener {
        void onFinishEditDialog(String splitTag, String returnData);
    }
}
