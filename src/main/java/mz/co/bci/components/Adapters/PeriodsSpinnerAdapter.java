/*
 * Backs a spinner of periods, drawing the closed selection and each drop-down row with
 * getCustomView, which shows the period's description. When noSelectionOnFirst is on, position 0
 * is a prompt row drawn from a separate layout. getCount, getItem and getCustomView then read
 * later positions one place earlier. addNewData swaps the list those three read.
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
import mz.co.bci.jsonparser.Objects.Period;

public class PeriodsSpinnerAdapter extends ArrayAdapter<Period> {
    private Context context;
    private List<Period> response;
    private int textViewResourceId;
    /**
     * Only the four-argument constructor sets this to true.
     */
    private boolean noSelectionOnFirst = false;

    public PeriodsSpinnerAdapter(Context ctx, int txtViewResourceId, List<Period> objects) {
        super(ctx, txtViewResourceId, objects);
        context = ctx;
        response = objects;
        textViewResourceId = txtViewResourceId;
    }

    public PeriodsSpinnerAdapter(Context ctx, int txtViewResourceId, List<Period> objects, boolean noSelectionOnFirst) {
        super(ctx, txtViewResourceId, objects);
        context = ctx;
        response = objects;
        textViewResourceId = txtViewResourceId;
        this.noSelectionOnFirst = noSelectionOnFirst;
    }

    /**
     * Replaces the list used for the count, the items and the rows, then redraws. ArrayAdapter's
     * own list is not touched.
     */
    public void addNewData(List<Period> list) {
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
        // Example: four periods with the prompt on give a count of 5.
        if (noSelectionOnFirst)
            return response.size() + 1;
        else
            return response.size();
    }

    @Override
    public Period getItem(int position) {
        // Position 0 returns null, so callers reading the selected item must handle null. Position
        // 1 returns the first period.
        if (noSelectionOnFirst) {
            if (position <= 0)
                return null;
            return response.get(position - 1);
        }
        return response.get(position);
    }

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
        // Each call inflates a new row. The layout must contain a periodCode TextView.
        View mySpinner = inflater.inflate(textViewResourceId, parent, false);
        String dsc = response.get(pos).getDescription();
        TextView main_text = (TextView) mySpinner.findViewById(R.id.periodCode);
        main_text.setText(dsc);

        return mySpinner;
    }

    private View getNoSelectionView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The prompt row's layout is fixed here and does not depend on textViewResourceId.
        View parentView = inflater.inflate(R.layout.include_no_selection_textview, parent, false);
        return parentView;
    }
}
