/*
 * Shows services in a spinner by description, optionally behind a placeholder row at position 0.
 * The response field drives getCount, getItem and the row views, and addNewData swaps it and
 * refreshes the spinner. When the placeholder is on, all three shift positions by one in the same
 * way, so a selected position maps straight to getItem.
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
import mz.co.bci.jsonparser.Objects.Service;

public class ServiceCodeSpinnerAdapter extends ArrayAdapter<Service> {

    private Context context;
    private List<Service> response;
    /**
     * Used as the layout of each service row, so that layout must contain the serviceCode view.
     */
    private int textViewResourceId;
    /**
     * Stays false with the three-argument constructor.
     */
    private boolean noSelectionOnFirst = false;

    public ServiceCodeSpinnerAdapter(Context context, int textViewResourceId, List<Service> response) {
        super(context, textViewResourceId, response);
        this.context = context;
        this.response = response;
        this.textViewResourceId = textViewResourceId;
    }

    public ServiceCodeSpinnerAdapter(Context context, int textViewResourceId, List<Service> response, boolean noSelectionOnFirst) {
        super(context, textViewResourceId, response);
        this.context = context;
        this.response = response;
        this.textViewResourceId = textViewResourceId;
        this.noSelectionOnFirst = noSelectionOnFirst;
    }

    /**
     * Replaces only this field. ArrayAdapter's own list, used by filtering, still holds the
     * list from the constructor, while getCount, getItem and the rows follow the new one.
     */
    public void addNewData(List<Service> response){
        this.response = response;
        notifyDataSetChanged();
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
            // One extra slot for the placeholder; two services give a count of three.
            return response.size()  + 1;
        } else {
            return response.size();
        }
    }

    @Override
    public Service getItem(int position) {
        // Position 0 is the placeholder when enabled and has no service.
        if (noSelectionOnFirst) {
            // For example, position 2 returns service 1, and position 0 returns null.
            return position <= 0 ? null : response.get(position - 1);
        }
        return response.get(position);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        if(noSelectionOnFirst) {
            // A negative position also gets the placeholder.
            if (position <= 0) {
                return getNoSelectionView(parent);
            }
            // After this shift, position 2 reads service 1.
            position--;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View row = inflater.inflate(textViewResourceId, parent, false);

        // If the index reaches past the list, the row comes back with its text left as the layout
        // defines it.
        if(position < response.size()) {
            String serviceCode = response.get(position).getDescription();
            TextView separador = row.findViewById(R.id.serviceCode);
            separador.setText(serviceCode);
        }
        return row;
    }

    private View getNoSelectionView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The placeholder uses its own fixed layout whatever row layout was given to the
        // constructor.
        return inflater.inflate(R.layout.include_no_selection_textview, parent, false);
    }
}
