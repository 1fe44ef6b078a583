/*
 * Backs a spinner of places of issue, drawing both the closed selection and each drop-down row
 * through getCustomView. It shows each place's description in a textViewSimple view. The list is
 * kept by reference. getCount and getCustomView share a prompt scheme: position 0 can be a prompt
 * row and later positions then read one place earlier.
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
import mz.co.bci.jsonparser.Responseobjs.updateData.ResponsePlacesOfIssue;

public class PlacesOfIssueSpinnerAdapter extends ArrayAdapter<ResponsePlacesOfIssue.PlaceOfIssue> {
    private Context context;
    private List<ResponsePlacesOfIssue.PlaceOfIssue> response;
    private int textViewResourceId;
    /**
     * Defaults to false and is read by getCount and getCustomView. When true, the count gains one
     * and position 0 becomes the prompt.
     */
    private boolean noSelectionOnFirst = false;

    public PlacesOfIssueSpinnerAdapter(Context ctx, int txtViewResourceId, List<ResponsePlacesOfIssue.PlaceOfIssue> objects) {
        super(ctx, txtViewResourceId, objects);
        context = ctx;
        response = objects;
        textViewResourceId = txtViewResourceId;
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomView(pos, cnvtView, prnt);
    }

    @Override
    public int getCount() {
        if (noSelectionOnFirst)
            return response.size() + 1;
        else
            return response.size();
    }

    /**
     * Each call inflates a new row, and convertView is ignored.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        int pos = position;
        if (noSelectionOnFirst) {
            // Example: with the prompt on and three places, position 3 reads response.get(2).
            if (position <= 0) {
                return getNoSelectionView(parent);
            } else {
                pos = position - 1;
            }
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mySpinner = inflater.inflate(textViewResourceId, parent, false);
        String dsc = response.get(pos).getDescription();
        TextView main_text = (TextView) mySpinner.findViewById(R.id.textViewSimple);
        main_text.setText(dsc);

        return mySpinner;
    }

    private View getNoSelectionView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The prompt row's layout is fixed and separate from textViewResourceId.
        View parentView = inflater.inflate(R.layout.include_no_selection_textview, parent, false);
        return parentView;
    }
}
