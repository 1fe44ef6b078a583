/*
 * Shows a read-only list of label/value pairs, each row inflated from
 * list_view_confirmation_picker with the label and the value placed into two TextViews. getView
 * and getDropDownView both go through getCustomView. The items are ConfirmationValue holders kept
 * in the list given to the constructor, and each row reads its pair by position from that list.
 */
package mz.co.bci.components.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mz.co.bci.R;

public class DataConfirmationAdapter extends ArrayAdapter<DataConfirmationAdapter.ConfirmationValue> {

    private final static String TAG = "DataConfirmationAdapter";

    private Context context;
    private List<ConfirmationValue> spinnerData;


    public DataConfirmationAdapter(Context context, List<ConfirmationValue> objects) {
        // The row layout is fixed, so callers pass only the context and the pairs.
        super(context, R.layout.list_view_confirmation_picker, objects);
        this.context = context;
        this.spinnerData = objects;
    }

    //Dropdown View
    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {

        return getCustomView(i, view, viewGroup);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    // Builds a row with a label and its value
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        // Because convertView is never reused, this log line fires on every getView or
        // getDropDownView call, once per row built.
        Log.d(TAG, "Creating View");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myRow = inflater.inflate(R.layout.list_view_confirmation_picker, parent, false);

        TextView textViewLabel = (TextView) myRow.findViewById(R.id.textViewLabel);
        TextView textViewValue = (TextView) myRow.findViewById(R.id.textViewValue);


        // The label and value are copied into the TextViews here. A later setLabel or setValue
        // shows up only when the row is built again.
        textViewLabel.setText(spinnerData.get(position).getLabel());
        textViewValue.setText(spinnerData.get(position).getValue());

        return myRow;
    }




    //Data Class
    public static class ConfirmationValue{

        /**
         * Both strings are mutable through the setters below, and each is read by getCustomView
         * when a row is built.
         */
        private String label;
        private String value;

        public ConfirmationValue(String label, String value) {
            this.label = label;
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
