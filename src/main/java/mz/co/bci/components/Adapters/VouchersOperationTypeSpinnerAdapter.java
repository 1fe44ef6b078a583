/*
 * Feeds a spinner from a plain array of strings, drawing each one into the operation-type row
 * layout for both the closed spinner and its drop-down list.
 */
package mz.co.bci.components.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import mz.co.bci.R;
import mz.co.bci.jsonparser.Objects.Voucher;

public class VouchersOperationTypeSpinnerAdapter extends ArrayAdapter<Voucher> {

    private String[] items = new String[]{};
    private int textViewResourceId;
    private Context context;
    private boolean noSelectionOnFirst = false;

    public VouchersOperationTypeSpinnerAdapter(@NonNull Context context, String[] items){
        // No list is handed to the ArrayAdapter, so its own items stay empty; getCount and
        // getCustomView read the items array instead.
        super(context, R.layout.row_spinner_vouchers_operation_type_chooser);
        this.context = context;
        this.items = items;
        this.textViewResourceId = R.layout.row_spinner_vouchers_operation_type_chooser;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        return getCustomView(position, convertView, parent);
    }

    @Override
    public int getCount(){
        // The count follows the array length, so an empty array gives a spinner with no rows.
        return items.length;
    }

    /**
     * Inflates a new row on every call and puts items[position] into textViewDescription; the
     * position must be below items.length.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(noSelectionOnFirst){
            if(position > 0){
                position--;
            }
        }

        View rowView = inflater.inflate(textViewResourceId, parent, false);
        String entry = items[position];

        TextView textView = rowView.findViewById(R.id.textViewDescription);

        textView.setText(entry);

        return rowView;
    }
}
