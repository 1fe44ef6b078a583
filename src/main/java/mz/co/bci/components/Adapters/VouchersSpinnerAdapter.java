/*
 * Supplies spinner rows for a list of vouchers, writing each voucher's description into the row
 * layout given at construction. Both the closed view and the drop-down list are built by
 * getCustomView. With noSelectionOnFirst set, an extra placeholder row occupies position 0 and the
 * voucher list is read one position lower.
 */
package mz.co.bci.components.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import mz.co.bci.R;
import mz.co.bci.jsonparser.Objects.Voucher;

public class VouchersSpinnerAdapter extends ArrayAdapter<Voucher> {

    private final List<Voucher> response;
    private int textViewResourceId;
    private Context context;
    /**
     * Only getCount and the row views apply the one-slot shift this flag introduces.
     */
    private boolean noSelectionOnFirst = false;

    public VouchersSpinnerAdapter(@NonNull Context context, int textViewResourceId, List<Voucher> response){
        super(context, textViewResourceId, response);
        this.context = context;
        this.response = response;
        this.textViewResourceId = textViewResourceId;
    }

    public VouchersSpinnerAdapter(@NonNull Context context, int textViewResourceId, List<Voucher> response, boolean noSelectionOnFirst){
        super(context, textViewResourceId, response);
        this.context = context;
        this.response = response;
        this.textViewResourceId = textViewResourceId;
        this.noSelectionOnFirst = noSelectionOnFirst;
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
        if(this.noSelectionOnFirst){
            return (response.size() + 1);
        }
        return response.size();
    }

    /**
     * Each call inflates a new row instead of reusing convertView. Example with the placeholder on
     * and two vouchers: getCount is 3, position 0 gives the placeholder, and position 2 shows
     * response.get(1).
     */
    public View getCustomView(int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(noSelectionOnFirst) {
            if (position == 0) {
                return getNoSelectionView(parent);
            }
            position--;
        }

        View rowView = inflater.inflate(textViewResourceId, parent, false);
        Voucher voucher = response.get(position);

        // A null entry in the list still yields a row, left with whatever text the row layout
        // defines.
        if(voucher!=null){
            String description = voucher.getDescription();

            TextView textView = rowView.findViewById(R.id.textViewVoucherDescription);

            textView.setText(description);
        }

        return rowView;
    }

    /**
     * The placeholder comes from its own layout, so it needs no matching TextView in the row
     * layout.
     */
    private View getNoSelectionView(ViewGroup parent){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return inflater.inflate(R.layout.include_no_selection_textview, parent, false);
    }


}
