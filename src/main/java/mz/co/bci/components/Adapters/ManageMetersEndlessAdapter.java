/*
 * Draws each favorite meter as a read-only row showing its description, with its numeric id in the
 * account field. It indexes the given list directly and inflates a new row on every call, so no
 * views are recycled.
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
import mz.co.bci.jsonparser.Responseobjs.FavoriteMeter;

public class ManageMetersEndlessAdapter extends ArrayAdapter<FavoriteMeter> {

    private final Activity context;
    private final List<FavoriteMeter> response;

    public ManageMetersEndlessAdapter(Activity context, List<FavoriteMeter> response) {
        super(context, R.layout.row_accountants_list, response);
        this.context = context;
        this.response = response;
    }

    @Override
    public int getCount() {
        return response.size();
    }

    @Override
    public FavoriteMeter getItem(int position) {
        return response.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode, not its position.
        return response.get(position).hashCode();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_accountants_list, parent, false);

        String description = response.get(position).getDescription();
        // String concatenation turns the int id into text for the account field.
        String number = "" + response.get(position).getId();

        TextView textViewDescription = (TextView) rowView.findViewById(R.id.textViewDescription);
        textViewDescription.setText(description);

        TextView textViewAccount = (TextView) rowView.findViewById(R.id.textViewAccount);
        textViewAccount.setText(number);

        return rowView;
    }
}
