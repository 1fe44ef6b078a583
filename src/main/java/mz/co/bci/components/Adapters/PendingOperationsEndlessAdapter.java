/*
 * Shows pending operations in a list that grows as more pages arrive through addNewData, and marks
 * one chosen row. Count, items and rows read only operList; ArrayAdapter is given no list, so its
 * own list stays empty. The caller sets the selected position with setItemSelected, and that value
 * decides which row shows the itemSelected marker the next time rows are drawn.
 */
package mz.co.bci.components.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.jsonparser.Objects.PendingOperation;
import mz.co.bci.jsonparser.Objects.TransactionType;
import mz.co.bci.utils.FormatterClass;

public class PendingOperationsEndlessAdapter extends ArrayAdapter<PendingOperation> {
    private Context context;
    private List<PendingOperation> operList;
    private final ArrayList<TransactionType> trxList;
    /**
     * -1 means no row is selected, since no row has that position.
     */
    private int selectedPosition = -1;

    public PendingOperationsEndlessAdapter(Context context, List<PendingOperation> list, ArrayList<TransactionType> trxList) {
        super(context, R.layout.item_pending_operation);
        this.context = context;
        // The list is stored by reference, so addNewData also appends to the caller's list.
        this.operList = list;
        this.trxList = trxList;
    }

    @Override
    public int getCount() {
        return this.operList.size();
    }

    @Override
    public PendingOperation getItem(int position) {
        return operList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return operList.get(position).hashCode();
    }

    /**
     * Only stores the position. The marker changes when rows are next drawn, for example after
     * notifyDataSetChanged.
     */
    public void setItemSelected(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void addNewData(List<PendingOperation> newList) {
        // New items go after the existing ones, so rows already shown keep their items.
        for (int i = 0; i < newList.size(); i++) {
            this.operList.add(newList.get(i));
        }
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row and convertView is not reused, so the marker's visibility
        // is set on every row.
        View rowView = inflater.inflate(R.layout.item_pending_operation, parent, false);

        if (selectedPosition == position) {
            rowView.findViewById(R.id.itemSelected).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the marker's space, unlike GONE, so selected and unselected rows
            // line up.
            rowView.findViewById(R.id.itemSelected).setVisibility(View.INVISIBLE);
        }

        final PendingOperation operation = operList.get(position);

        final TextView textViewName = (TextView) rowView.findViewById(R.id.textViewName);
        // The transaction code is turned into display text, with trxList as the lookup.
        textViewName.setText(FormatterClass.formatTrxCodeToDisplay(operation.getTransactionType(), trxList));

        final TextView textViewDate = (TextView) rowView.findViewById(R.id.textViewDate);
        textViewDate.setText(FormatterClass.formatDateToDisplay(operation.getOperDate()));

        final TextView textViewUser = (TextView) rowView.findViewById(R.id.textViewUser);
        textViewUser.setText(operation.getUser());

        final TextView textViewAmount = (TextView) rowView.findViewById(R.id.textViewAmount);
        textViewAmount.setText(FormatterClass.formatNumberToDisplay(operation.getAmount()));

        final TextView textViewCurrency = (TextView) rowView.findViewById(R.id.textViewCurrency);
        textViewCurrency.setText(operation.getCurrency());

        return rowView;
    }
}
