/*
 * Supplies spinner rows for a list of currencies, each row showing the currency id in a TextView
 * inflated from the layout passed to the constructor. getView and getDropDownView both delegate to
 * getCustomView, so the closed spinner and its drop-down rows look the same. When
 * noSelectionOnFirst is set, getCount adds one slot for a hint row and getCustomView shifts later
 * positions down by one before reading the list.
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
import mz.co.bci.jsonparser.Responseobjs.updateData.ResponseCurrenciesList;

public class CurrencySpinnerAdapter extends ArrayAdapter<ResponseCurrenciesList.Currency> {

    private Context context;
    private List<ResponseCurrenciesList.Currency> response;
    private int textViewResourceId;
    private boolean noSelectionOnFirst = false;

    public CurrencySpinnerAdapter(Context context, int textViewResourceId,
                                   List<ResponseCurrenciesList.Currency> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.response = objects;
        this.textViewResourceId = textViewResourceId;
    }


    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {

        return getCustomView(i, view, viewGroup);
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        return getCustomView(i, view, viewGroup);
    }

    @Override
    public int getCount() {

        // The extra slot exists only for the hint row at position 0, so with 3 currencies the
        // spinner reports 4 entries.
        if(noSelectionOnFirst) {
            return response.size() + 1;
        } else {
            return response.size();
        }
    }

    // Builds a row showing the currency id
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        //First element is the "no selection" hint
        if(noSelectionOnFirst){

            // Position 0 or lower gets the hint row and never reads the list. With 3 currencies,
            // position 3 becomes list index 2, the last currency.
            if(position <= 0){
                return getNoSelectionView(parent);
            }
            else {
                //override position so that it starts from 0 after first item
                position = position - 1;
            }

        }

        // A fresh row is inflated on every call and convertView is not reused. The layout must
        // contain a TextView with id textViewSimple for setText to work.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mySpinner = inflater.inflate(textViewResourceId, parent, false);

        String currName = response.get(position).getId();

        TextView name_text = (TextView) mySpinner.findViewById(R.id.textViewSimple);
        name_text.setText(currName);

        return mySpinner;
    }

    private View getNoSelectionView(ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The hint row is returned as inflated, with no text set here.
        View mySpinner = inflater.inflate(R.layout.include_no_selection_textview, parent, false);

        return mySpinner;
    }

}
