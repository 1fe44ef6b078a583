/*
 * Shows dealers in a spinner by description, optionally behind a placeholder row at position 0.
 * getCount, getItem and getCustomView each apply the same one-place shift when the placeholder is
 * on. getItem reads through ArrayAdapter's list while the rows read the response field; both refer
 * to the list passed to the constructor.
 */
package mz.co.bci.components.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mz.co.bci.R;
import mz.co.bci.jsonparser.Objects.Dealer;

public class TVDealerCodeSpinnerAdapter extends ArrayAdapter<Dealer> {

    private Context context;
    private List<Dealer> response;
    /**
     * When true, dealer i is shown at position i + 1. getItem applies the same shift and
     * returns null for the placeholder.
     */
    private boolean noSelectionOnFirst = false;
    /**
     * Used as the layout of each dealer row, so that layout must contain the serviceCode view.
     */
    private int textViewResourceId;

    public TVDealerCodeSpinnerAdapter(Context context, int textViewResourceId, List<Dealer> response) {
        super(context, textViewResourceId, response);
        this.context = context;
        this.response = response;
        this.textViewResourceId = textViewResourceId;
    }

    public TVDealerCodeSpinnerAdapter(Context context, int textViewResourceId, List<Dealer> response, boolean noSelectionOnFirst) {
        super(context, textViewResourceId, response);
        this.context = context;
        this.response = response;
        this.textViewResourceId = textViewResourceId;
        this.noSelectionOnFirst = noSelectionOnFirst;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public int getCount() {
        if (noSelectionOnFirst) {
            // The extra slot holds the placeholder; four dealers give a count of five.
            return response.size()  + 1;
        } else {
            return response.size();
        }
    }

    @Override
    public Dealer getItem(int position) {
        if (noSelectionOnFirst) {
            // Position 1 returns dealer 0; the placeholder and any negative position return null.
            return position <= 0 ? null : super.getItem(position - 1);
        }
        return super.getItem(position);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        if(noSelectionOnFirst) {
            if (position <= 0) {
                // A negative position also gets the placeholder.
                return getNoSelectionView(parent);
            }
            // After this shift, position 1 reads dealer 0.
            position--;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // A new row is inflated on every call; convertView is not reused.
        View row = inflater.inflate(textViewResourceId, parent, false);

        String serviceCode = response.get(position).getDescription();
        TextView separador = row.findViewById(R.id.serviceCode);
        separador.setText(serviceCode);

        return row;
    }

    private View getNoSelectionView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The placeholder uses its own fixed layout whatever row layout was given to the
        // constructor.
        return inflater.inflate(R.layout.include_no_selection_textview, parent, false);
    }
}
