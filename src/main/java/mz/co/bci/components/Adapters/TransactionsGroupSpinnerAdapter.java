/*
 * Shows transaction group types in a spinner by name. One fixed row layout serves both the closed
 * spinner and its dropdown.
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
import mz.co.bci.jsonparser.Objects.TransactionGroupType;

public class TransactionsGroupSpinnerAdapter extends ArrayAdapter<TransactionGroupType> {

    private Context context;
    private List<TransactionGroupType> response;
    public TransactionsGroupSpinnerAdapter(Context context, int textViewResourceId, List<TransactionGroupType> response) {
        // The resource id goes only to ArrayAdapter; getCustomView inflates its own fixed layout.
        // The count comes from ArrayAdapter, which holds the same list as the response field.
        super(context, textViewResourceId, response);
        this.context = context;
        this.response = response;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // A new row is inflated on every call; convertView is not reused.
        View row = inflater.inflate(R.layout.row_spinner_transactions_group_chooser, parent, false);
        // Position indexes the list directly; no placeholder row exists in this adapter.
        String nome = response.get(position).getNome();

        TextView cardNumber = row.findViewById(R.id.groupNumber);
        cardNumber.setText(nome);


        return row;
    }
}
