/*
 * Backs a spinner of products, each row showing the product's description and its currency. The
 * closed selection and the drop-down rows both come from getCustomView.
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
import mz.co.bci.jsonparser.Objects.Product;

public class ProductListSpinnerAdapter extends ArrayAdapter<Product> {
    private Context context;
    private List<Product> response;

    /**
     * layoutResourceId only reaches ArrayAdapter. Rows drawn here are always inflated from
     * row_simple_spinner.
     */
    public ProductListSpinnerAdapter(Context context, int layoutResourceId, List<Product> objects) {
        super(context, layoutResourceId, objects);

        this.context = context;
        response = objects;
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomView(pos, cnvtView, prnt);
    }

    public View getCustomView(int pos, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row. The description goes into accountName and the currency
        // into accountNumber.
        View mySpinner = inflater.inflate(R.layout.row_simple_spinner, parent, false);

        final String desc = response.get(pos).getDesc();
        final String cur = response.get(pos).getCur();

        final TextView accountName = (TextView) mySpinner.findViewById(R.id.accountName);
        accountName.setText(desc);

        final TextView accountNumber = (TextView) mySpinner.findViewById(R.id.accountNumber);
        accountNumber.setText(cur);

        return mySpinner;
    }
}
