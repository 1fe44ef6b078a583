/*
 * Supplies spinner rows for a list of document types, each showing the type description in a
 * textViewSimple TextView inside the layout passed to the constructor. getView and getDropDownView
 * both delegate to getCustomView, so the closed spinner and the drop-down match. When
 * noSelectionOnFirst is set, getCount adds a slot for a hint row at position 0, and getCustomView
 * shifts later positions down by one before reading the list.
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
import mz.co.bci.jsonparser.Responseobjs.updateData.ResponseDocTypes;

public class DocumentTypeSpinnerAdapter extends ArrayAdapter<ResponseDocTypes.DocumentType> {

    private Context context;
    private List<ResponseDocTypes.DocumentType> response;
    private int textViewResourceId;
    private boolean noSelectionOnFirst = false;

    public DocumentTypeSpinnerAdapter(Context context, int textViewResourceId,
                                  List<ResponseDocTypes.DocumentType> objects) {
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

        // The extra slot is for the hint row, so 3 document types would report 4 entries.
        if(noSelectionOnFirst) {
            return response.size() + 1;
        } else {
            return response.size();
        }
    }

    // Builds a row showing the document type description
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        //First element is the "no selection" hint
        if(noSelectionOnFirst){

            // Position 0 or lower yields the hint and never reads the list. With 3 types, position
            // 3 maps to index 2.
            if(position <= 0){
                return getNoSelectionView(parent);
            }
            else {
                //override position so that it starts from 0 after first item
                position = position - 1;
            }

        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused. The layout must hold
        // a textViewSimple TextView.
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
