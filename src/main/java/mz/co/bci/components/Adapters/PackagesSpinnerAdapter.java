/*
 * Backs a spinner of packages, drawing getView and getDropDownView both through getCustomView,
 * which shows each package's description. An optional prompt row can sit at position 0. When it is
 * on, getCount, getItem and getCustomView all read later positions one place earlier. addNewData
 * can swap the list those three read while the spinner is attached.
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
import mz.co.bci.jsonparser.Objects.Package;

public class PackagesSpinnerAdapter extends ArrayAdapter<Package> {
    private Context context;
    private List<Package> response;
    private int textViewResourceId;
    /**
     * Only the four-argument constructor sets this. When true, position 0 is a prompt row and
     * every later position reads the list one place earlier.
     */
    private boolean noSelectionOnFirst = false;

    public PackagesSpinnerAdapter(Context ctx, int txtViewResourceId, List<Package> objects) {
        super(ctx, txtViewResourceId, objects);
        context = ctx;
        response = objects;
        textViewResourceId = txtViewResourceId;
    }

    public PackagesSpinnerAdapter(Context ctx, int txtViewResourceId, List<Package> objects, boolean noSelectionOnFirst) {
        super(ctx, txtViewResourceId, objects);
        context = ctx;
        response = objects;
        textViewResourceId = txtViewResourceId;
        this.noSelectionOnFirst = noSelectionOnFirst;
    }

    /**
     * Swaps the list that the count, items and rows read from, then redraws. The list
     * ArrayAdapter was built with stays as it was.
     */
    public void addNewData(List<Package> list) {
        response = list;
        this.notifyDataSetChanged();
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
        // Example: two packages with the prompt give a count of 3.
        if (noSelectionOnFirst)
            return response.size() + 1;
        else
            return response.size();
    }

    @Override
    public Package getItem(int position) {
        // getItem(0) returns null for the prompt row, so selection handlers must check for null.
        // getItem(2) returns the second package.
        if (noSelectionOnFirst) {
            if (position <= 0)
                return null;
            return response.get(position - 1);
        }
        return response.get(position);
    }

    /**
     * Each call inflates a new row. The layout given as textViewResourceId must hold a packageCode
     * TextView.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        int pos = position;
        if (noSelectionOnFirst) {
            if (position <= 0) {
                return getNoSelectionView(parent);
            } else {
                pos = position - 1;
            }
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mySpinner = inflater.inflate(textViewResourceId, parent, false);
        String dsc = response.get(pos).getDescription();
        TextView main_text = (TextView) mySpinner.findViewById(R.id.packageCode);
        main_text.setText(dsc);

        return mySpinner;
    }

    private View getNoSelectionView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The prompt row uses its own fixed layout, not textViewResourceId.
        View parentView = inflater.inflate(R.layout.include_no_selection_textview, parent, false);
        return parentView;
    }
}
