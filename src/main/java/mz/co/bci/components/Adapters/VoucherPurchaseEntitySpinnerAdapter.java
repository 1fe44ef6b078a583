/*
 * Supplies the rows of a spinner of voucher purchase entities, showing each entity's description
 * in the row layout given at construction. getView and getDropDownView both go through
 * getCustomView, so the closed spinner and its open list look the same. When noSelectionOnFirst is
 * set, getCount adds one slot and position 0 draws a placeholder row instead of an entity, so
 * every later position reads the list one index lower.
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
import mz.co.bci.jsonparser.Objects.VoucherPurchaseEntity;

public class VoucherPurchaseEntitySpinnerAdapter extends ArrayAdapter<VoucherPurchaseEntity> {

    private List<VoucherPurchaseEntity> response;
    private int textViewResourceId;
    private Context context;
    /**
     * When true, list position 0 is a placeholder and entity i sits at position i + 1; only
     * getCount and the row views apply this shift.
     */
    private boolean noSelectionOnFirst = false;

    public VoucherPurchaseEntitySpinnerAdapter(@NonNull Context context, int textViewResourceId, List<VoucherPurchaseEntity> response){
        super(context, textViewResourceId, response);
        this.context = context;
        this.response = response;
        this.textViewResourceId = textViewResourceId;
    }

    public VoucherPurchaseEntitySpinnerAdapter(@NonNull Context context, int textViewResourceId, List<VoucherPurchaseEntity> response, boolean noSelectionOnFirst){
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
     * Each call inflates a new row; convertView is not reused. With the placeholder on, a list of
     * three entities gives a count of four, and position 2 shows response.get(1).
     */
    public View getCustomView(int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(noSelectionOnFirst){
            if(position <= 0){
                return getNoSelectionView(parent);
            }
            position--;
        }

        View rowView = inflater.inflate(textViewResourceId, parent, false);
        VoucherPurchaseEntity voucherPurchaseEntity = response.get(position);
        String description = voucherPurchaseEntity.getDescription();

        // The row layout passed in must contain this TextView, otherwise findViewById returns null
        // and setText throws.
        TextView textView = rowView.findViewById(R.id.voucherPurchaseEntityTextView);

        textView.setText(description);

        return rowView;
    }

    private View getNoSelectionView(ViewGroup parent){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return inflater.inflate(R.layout.include_no_selection_textview, parent, false);
    }

}
