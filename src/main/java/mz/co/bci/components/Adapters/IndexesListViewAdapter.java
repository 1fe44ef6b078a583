/*
 * Lists reference rates as rows that show a description next to a percentage. The rows serve both
 * the closed view and the drop-down of a spinner-style widget. Both views route to one row
 * builder, which reads the stored list by position.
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
import mz.co.bci.jsonparser.Objects.ReferenceRate;

public class IndexesListViewAdapter extends ArrayAdapter<ReferenceRate> {

    private Context context;
    private List<ReferenceRate> objects;

    public IndexesListViewAdapter(Context context, int resource, List<ReferenceRate> objects) {
        super(context, resource, objects);
        this.context = context;
        this.objects = objects;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Sharing one builder keeps drop-down rows identical to the closed view.
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // A new row is inflated on every call and convertView is ignored, so rows are never
        // reused.
        View row = inflater.inflate(R.layout.text_view_item_indexes, parent, false);

        ReferenceRate object = objects.get(position);

        TextView labelTextFrom = (TextView) row.findViewById(R.id.textViewMoeda);
        TextView labelTextValue = (TextView) row.findViewById(R.id.valuesPercent);

        String desc = object.getDesc();
        String taxValue = object.getTax().toString();

        labelTextFrom.setText(desc);
        // The rate's toString gets a percent sign appended, for example 5.25 becomes "5.25%".
        labelTextValue.setText(taxValue+"%");

        return row;
    }

}
