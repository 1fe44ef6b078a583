/*
 * Backs a spinner of prepaid cards, showing each card's PAN in both the closed selection and the
 * drop-down list through getCustomView. When the four-argument constructor sets
 * noSelectionOnFirst, the count gains one and position 0 draws a prompt row. Later positions then
 * read the card one place earlier.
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
import mz.co.bci.jsonparser.Objects.PrePaidCardDetail;

public class PrePaidCardsSpinnerAdapter extends ArrayAdapter<PrePaidCardDetail> {
    private Context context;
    private List<PrePaidCardDetail> response;
    private int textViewResourceId;
    /**
     * Only the four-argument constructor can set this to true.
     */
    private boolean noSelectionOnFirst = false;

    public PrePaidCardsSpinnerAdapter(Context ctx, int txtViewResourceId, List<PrePaidCardDetail> objects) {
        super(ctx, txtViewResourceId, objects);
        context = ctx;
        response = objects;
        textViewResourceId = txtViewResourceId;
    }

    public PrePaidCardsSpinnerAdapter(Context ctx, int txtViewResourceId, List<PrePaidCardDetail> objects, boolean noSelectionOnFirst) {
        super(ctx, txtViewResourceId, objects);
        context = ctx;
        response = objects;
        textViewResourceId = txtViewResourceId;
        this.noSelectionOnFirst = noSelectionOnFirst;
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
        // Example: two cards with the prompt give 3 rows.
        if (noSelectionOnFirst)
            return response.size() + 1;
        else
            return response.size();
    }

    /**
     * Each call inflates a new row. The textViewResourceId layout must contain
     * prePaidCardPanTextView.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        int pos = position;
        if (noSelectionOnFirst) {
            // Position 0, or any position below it, returns the prompt. Position 1 shows the first
            // card.
            if (position <= 0) {
                return getNoSelectionView(parent);
            } else {
                pos = position - 1;
            }
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mySpinner = inflater.inflate(textViewResourceId, parent, false);
        // The PAN is shown exactly as getPan returns it.
        String dsc = response.get(pos).getPan();
        TextView main_text = (TextView) mySpinner.findViewById(R.id.prePaidCardPanTextView);
        main_text.setText(dsc);

        return mySpinner;
    }

    private View getNoSelectionView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The prompt layout is fixed and does not depend on textViewResourceId.
        View v = inflater.inflate(R.layout.include_no_selection_textview, parent, false);

        return v;
    }
}
