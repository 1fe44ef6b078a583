/*
 * Supplies spinner rows for a list of districts, each showing the district description in a
 * textViewSimple TextView inside the layout passed to the constructor. getView and getDropDownView
 * both call getCustomView, so the closed spinner and the drop-down rows match. The four-argument
 * constructor can enable a leading hint row. getCount then adds one, position 0 inflates
 * include_no_selection_textview, and positions 1..n read list indexes 0..n-1.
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
import mz.co.bci.jsonparser.Responseobjs.updateData.ResponseProvinceList;

public class DistrictSpinnerAdapter extends ArrayAdapter<ResponseProvinceList.Province.District> {

    private Context context;
    private List<ResponseProvinceList.Province.District> response;
    private int textViewResourceId;
    /**
     * Left false by the three-argument constructor and set only through hasNoSelectionOnFirst.
     */
    private boolean noSelectionOnFirst = false;

    public DistrictSpinnerAdapter(Context context, int textViewResourceId,
                              List<ResponseProvinceList.Province.District> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.response = objects;
        this.textViewResourceId = textViewResourceId;
    }

    public DistrictSpinnerAdapter(Context context, int textViewResourceId, List<ResponseProvinceList.Province.District> objects,
                                  boolean hasNoSelectionOnFirst){
        super(context, textViewResourceId, objects);
        this.context = context;
        this.response = objects;
        this.textViewResourceId = textViewResourceId;
        this.noSelectionOnFirst = hasNoSelectionOnFirst;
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

        // The hint takes its own slot, so 4 districts report 5 entries when this is on.
        if(noSelectionOnFirst) {
            return response.size() + 1;
        } else {
            return response.size();
        }
    }

    // Builds a row showing the district description
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        //First element is the "no selection" hint
        if(noSelectionOnFirst){

            // Position 0 or lower returns the hint without touching the list. With 4 districts,
            // position 4 becomes index 3, the last district.
            if(position <= 0){
                return getNoSelectionView(parent);
            }
            else {
                //override position so that it starts from 0 after first item
                position = position - 1;
            }

        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated each time from the constructor's layout id, without reusing
        // convertView. That layout needs a textViewSimple TextView for the description.
        View mySpinner = inflater.inflate(textViewResourceId, parent, false);

        String name = response.get(position).getDescription();

        TextView name_text = (TextView) mySpinner.findViewById(R.id.textViewSimple);
        name_text.setText(name);

        return mySpinner;
    }

    private View getNoSelectionView(ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The hint row is returned as inflated, with no text set here.
        View mySpinner = inflater.inflate(R.layout.include_no_selection_textview, parent, false);

        return mySpinner;
    }

}
