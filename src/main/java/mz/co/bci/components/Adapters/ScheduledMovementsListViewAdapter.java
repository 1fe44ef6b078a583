/*
 * Builds list rows for scheduled movements, each showing a label, the next date, the amount and
 * its currency, and marks one selected row. The caller stores the selection with setItemSelected,
 * and getView compares it with each position while drawing.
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
import mz.co.bci.jsonparser.Objects.ScheduledMovement;
import mz.co.bci.utils.FormatterClass;

public class ScheduledMovementsListViewAdapter extends ArrayAdapter<ScheduledMovement> {
    private final Activity context;
    private final List<ScheduledMovement> movLst;
    /**
     * -1 marks no selection; any value that matches no position has the same effect.
     */
    private int selectedPosition = -1;

    public ScheduledMovementsListViewAdapter(Activity context, List<ScheduledMovement> movLst) {
        super(context, R.layout.row_beneficiaries_list, movLst);
        this.context = context;
        this.movLst = movLst;
    }

    @Override
    public int getCount() {
        return movLst.size();
    }

    @Override
    public ScheduledMovement getItem(int position) {
        return movLst.get(position);
    }

    /**
     * Does not call notifyDataSetChanged, so the marker moves only when the caller refreshes the
     * list.
     */
    public void setItemSelected(int selectedPosition){
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View row;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // A new row is inflated on every call; convertView is not reused.
        row = inflater.inflate(R.layout.row_scheduled_movements, parent, false);

        if(selectedPosition == position){
            row.findViewById(R.id.itemSelected).setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the marker's space, so rows line up whether or not they are
            // selected.
            row.findViewById(R.id.itemSelected).setVisibility(View.INVISIBLE);
        }

        ScheduledMovement mov = movLst.get(position);

        TextView textViewName = row.findViewById(R.id.textViewName);
        String label = mov.getDesc();
        // A null or empty description falls back to the credited account number, passed through
        // FormatterClass.
        if(label!=null && label.length()>0){
            textViewName.setText(label);
        }else{
            textViewName.setText(FormatterClass.formatNumberToGroupBy3(mov.getCredAccount()));
        }

        String nDate = mov.getNextDate();
        TextView textViewDate = row.findViewById(R.id.textViewDate);
        // The next-date string is shown through FormatterClass rather than as received.
        textViewDate.setText(FormatterClass.formatDateToDisplay(nDate));

        TextView textViewAmount = row.findViewById(R.id.textViewValue);
        textViewAmount.setText(FormatterClass.formatNumberToDisplay(mov.getAmount()));

        TextView textViewCurrency = row.findViewById(R.id.textViewCurrency);
        textViewCurrency.setText(mov.getAmountCur());
        return row;
    }
}
