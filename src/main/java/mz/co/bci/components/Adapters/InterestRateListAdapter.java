/*
 * Lists interest-rate tiers, one row per InterestRateOption. Each row shows a day range, a
 * starting amount and a rate, all formatted through FormatterClass. Count, items and ids are read
 * straight from the list given to the constructor. Even-numbered rows get a shaded background.
 */
package mz.co.bci.components.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import mz.co.bci.R;
import mz.co.bci.jsonparser.Objects.InterestRateOption;
import mz.co.bci.utils.FormatterClass;

public class InterestRateListAdapter extends ArrayAdapter<InterestRateOption> {

    private final Activity context;
    private final List<InterestRateOption> response;
    private BenefeciaresListDialogListener benefeciaresListDialogListener= null;

    public InterestRateListAdapter(Activity context, List<InterestRateOption> response) {
        // getView inflates its own row layout, so the resource passed here is not the one rows
        // use.
        super(context, R.layout.row_beneficiaries_list, response);
        this.context = context;
        this.response = response;
        this.benefeciaresListDialogListener = null;
    }

    public InterestRateListAdapter(Activity context, List<InterestRateOption> response, BenefeciaresListDialogListener benefeciaresListDialogListener) {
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
    public InterestRateOption getItem(final int position) {
        return response.get(position);
    }


    @Override
    public long getItemId(int position) {
        // Ids come from each option's hashCode, so two equal options report the same id.
        return response.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // A new row is inflated on every call, so no state carries over from a recycled view.
        View rowView = inflater.inflate(R.layout.row_interest_rate_list, parent, false);

        final int daysFrom = response.get(position).getDaysFrom();
        final int daysTo = response.get(position).getDaysTo();
        final String amount = FormatterClass.formatNumberToDisplay(response.get(position).getAmountFrom());
        // The rate is formatted with the extra argument 3, unlike the amount.
        final String rate = FormatterClass.formatNumberToDisplay(response.get(position).getIntRate(),3);

        LinearLayout rowLl = (LinearLayout) rowView.findViewById(R.id.rowLl);
        TextView durationTv = (TextView) rowView.findViewById(R.id.durationTv);
        TextView valueTv = (TextView) rowView.findViewById(R.id.valueTv);
        TextView rateTv = (TextView) rowView.findViewById(R.id.rateTv);

        // For days 30 and 90 this yields the interest_from text, then 30, then the interest_to
        // text, then 90.
        String durationText = context.getResources().getString(R.string.interest_from)+" "+daysFrom+" "+ context.getResources().getString(R.string.interest_to)+" "+daysTo ;
        durationTv.setText(durationText);
        valueTv.setText(amount);
        rateTv.setText(rate+"%");

        // alternate row background
        if((position % 2) == 0) {
            rowLl.setBackgroundColor(context.getResources().getColor(R.color.global_background_1));
        }

        return rowView;


    }

    /**
     * Callback type with a tag and a data string, stored by the second constructor.
     */
    public interface BenefeciaresListDialogListener {
        void onFinishEditDialog(String splitTag, String returnData);
    }
}
