/*
 * Lists frequent meters for picking: each row shows the meter's description and number, and
 * tapping a row hands the number back to the activity that started this one. The click sets
 * RESULT_OK with the number under ACCOUNTANT_TAG and finishes the host activity, so the adapter
 * needs an activity that was started for a result. A new row is inflated on every call.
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
import mz.co.bci.jsonparser.RequestObjects.FrequentMeter;

public class MetersEndlessAdapter extends ArrayAdapter<FrequentMeter> {

    private final Activity context;
    private final List<FrequentMeter> response;

    public MetersEndlessAdapter(Activity context, List<FrequentMeter> response) {
        super(context, R.layout.row_accountants_list, response);
        this.context = context;
        this.response = response;
    }

    @Override
    public int getCount() {
        return response.size();
    }

    @Override
    public FrequentMeter getItem(int position) {
        return response.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode rather than its position.
        return response.get(position).hashCode();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_accountants_list, parent, false);

        String description = response.get(position).getDescricao();
        // Converted to a string here and kept final so the click lambda can capture it.
        final String number = "" + response.get(position).getNumero();

        TextView textViewDescription = (TextView) rowView.findViewById(R.id.textViewDescription);
        textViewDescription.setText(description);

        TextView textViewAccount = (TextView) rowView.findViewById(R.id.textViewAccount);
        textViewAccount.setText(number);

        LinearLayout linearLayoutRow = (LinearLayout) rowView.findViewById(R.id.accountantRow);

        linearLayoutRow.setOnClickListener(v -> {

            Intent intent = new Intent();
            intent.putExtra(ActivitiesWorkFlow.ACCOUNTANT_TAG, number);
            // setResult must come before finish for the caller to receive the number.
            context.setResult(Activity.RESULT_OK, intent);
            context.finish();

        });

        return rowView;
    }

    public interface AccountantsListDialogListener {
        void onFinishEditDialog(String tag, String label);
    }

}
