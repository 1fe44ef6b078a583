/*
 * Lists frequent meters, one row per FrequentMeter, showing its description and number. Count,
 * item and id lookups read directly from the list given to the constructor, and getView inflates a
 * fresh frequent_accountant_row for each position.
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
import mz.co.bci.jsonparser.RequestObjects.FrequentMeter;

public class ManageAccountantsEndlessAdapter extends ArrayAdapter<FrequentMeter> {

    private final Activity context;
    private final List<FrequentMeter> response;

    public ManageAccountantsEndlessAdapter(Activity context, List<FrequentMeter> response) {
        super(context, R.layout.frequent_accountant_row, response);
        this.context = context;
        this.response = response;
    }

    @Override
    public int getCount() {
        return this.response.size();
    }

    @Override
    public FrequentMeter getItem(final int position) {
        return response.get(position);
    }


    @Override
    public long getItemId(int position) {
        // Ids come from each meter's hashCode, so equal meters share an id.
        return response.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // convertView is ignored, so a new row is built on every call.
        View rowView = inflater.inflate(R.layout.frequent_accountant_row, parent, false);

        final String description = response.get(position).getDescricao();
        // Appending an empty string turns the number into its text form, whatever its type.
        final String number = response.get(position).getNumero()+"";

        TextView textViewDescription = (TextView) rowView.findViewById(R.id.textViewDescription);
        TextView textViewNumber = (TextView) rowView.findViewById(R.id.textViewNumber);

        textViewDescription.setText(description);
        textViewNumber.setText(number);

        return rowView;


    }

}
