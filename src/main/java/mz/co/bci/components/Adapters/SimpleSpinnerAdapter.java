/*
 * Shows plain strings in a spinner, using one row layout for both the closed spinner and its
 * dropdown. The list and array constructors both end up with a List that getCustomView reads by
 * position.
 */
package mz.co.bci.components.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mz.co.bci.R;

public class SimpleSpinnerAdapter extends ArrayAdapter<String> {

    private static final String TAG = "BasicSpinnerAdapter";
    /**
     * Static, so every instance uses this layout, both in the super call and in getCustomView.
     */
    private static int textViewResourceId = R.layout.row_spinner_simple_chooser;
    private Context context;
    private List<String> spinnerData = new ArrayList<>();

    public SimpleSpinnerAdapter(Context context, List<String> spinnerData) {
        super(context, textViewResourceId , spinnerData);
        this.context = context;
        this.spinnerData = spinnerData;
    }

    public SimpleSpinnerAdapter(Context context, String[] spinnerData) {
        super(context, textViewResourceId , spinnerData);
        this.context = context;
        // Arrays.asList returns a fixed-size list backed by the array, so changes to array
        // elements show in the rows.
        this.spinnerData = Arrays.asList(spinnerData);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent)
    {
        // Logs each time a row is built, including every dropdown row.
        Log.d(TAG, "Creating View");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // A new row is inflated on every call; convertView is not reused.
        View row = inflater.inflate(R.layout.row_spinner_simple_chooser, parent, false);

        TextView textView = row.findViewById(R.id.textViewSimple);
        textView.setText(spinnerData.get(position));

        return row;
    }
}
