/*
 * Lists the people who authorized an operation, one row each, showing the user, the formatted date
 * and time, and the authorization type. Count, items and rows all read the list passed in, which
 * is kept by reference.
 */
package mz.co.bci.components.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mz.co.bci.R;
import mz.co.bci.jsonparser.Objects.OperationDetailAuthorizers;
import mz.co.bci.utils.FormatterClass;

public class OperationAuthorizationsAdapter extends ArrayAdapter<OperationDetailAuthorizers> {
    private final Activity context;
    private final List<OperationDetailAuthorizers> response;

    public OperationAuthorizationsAdapter(Activity context, List<OperationDetailAuthorizers> list) {
        super(context, R.layout.item_operations_authorization, list);
        this.context = context;
        this.response = list;
    }

    @Override
    public int getCount() {
        return this.response.size();
    }

    @Override
    public OperationDetailAuthorizers getItem(int position) {
        return response.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hash code, so two equal entries get the same id.
        return response.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row, and convertView is never reused.
        View rowView = inflater.inflate(R.layout.item_operations_authorization, parent, false);

        final OperationDetailAuthorizers operation = response.get(position);

        final TextView textViewName = (TextView) rowView.findViewById(R.id.textViewName);
        final TextView textViewDate = (TextView) rowView.findViewById(R.id.textViewDate);
        final TextView textViewAuthorization = (TextView) rowView.findViewById(R.id.textViewAuthorization);

        textViewName.setText(operation.getUserAut());
        // The raw date-time value goes through FormatterClass before it is shown.
        textViewDate.setText(FormatterClass.formatDateTimeToDisplay(operation.getDataHoraAut()));
        textViewAuthorization.setText(operation.getTipoAut());

        return rowView;
    }
}
