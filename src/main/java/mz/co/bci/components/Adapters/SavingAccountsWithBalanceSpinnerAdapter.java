/*
 * Shows saving accounts in a spinner, each row with name, formatted number, formatted balance and
 * currency, using a row layout chosen by the caller. When noSelectionOnFirst is set, a placeholder
 * row comes before the accounts: getCount adds one slot and getCustomView shifts every later
 * position down by one before reading the list. The same builder serves the closed spinner and its
 * dropdown.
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
import mz.co.bci.jsonparser.Objects.SavingAccountDetail;
import mz.co.bci.utils.FormatterClass;

public class SavingAccountsWithBalanceSpinnerAdapter extends ArrayAdapter<SavingAccountDetail> {

    private Context context;
    private List<SavingAccountDetail> response;
    /**
     * Used as the layout of every account row, so that layout must contain accountName,
     * accountNumber, accountBalance and accountCurrency.
     */
    private int textViewResourceId;
    /**
     * Stays false with the three-argument constructor.
     */
    private boolean noSelectionOnFirst = false;

    public SavingAccountsWithBalanceSpinnerAdapter(Context context, int textViewResourceId, List<SavingAccountDetail> response) {
        super(context, textViewResourceId, response);
        this.context = context;
        this.response = response;
        this.textViewResourceId = textViewResourceId;
    }

    public SavingAccountsWithBalanceSpinnerAdapter(Context context, int textViewResourceId, List<SavingAccountDetail> response, boolean noSelectionOnFirst) {
        super(context, textViewResourceId, response);
        this.context = context;
        this.response = response;
        this.textViewResourceId = textViewResourceId;
        this.noSelectionOnFirst = noSelectionOnFirst;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public int getCount() {
        if (noSelectionOnFirst) {
            // The extra slot holds the placeholder; three accounts give a count of four.
            return response.size()  + 1;
        } else {
            return response.size();
        }
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        if(noSelectionOnFirst) {
            // The check also catches a negative position, which gets the placeholder too.
            if (position <= 0) {
                return getNoSelectionView(parent);
            }
            // Maps adapter positions to list indexes: position 1 reads account 0, and position 3
            // reads account 2.
            position--;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // A new row is inflated on every call; convertView is not reused.
        View row = inflater.inflate(textViewResourceId, parent, false);
        String accName = response.get(position).getAccName();
        String accNum = response.get(position).getAccNum();
        String balance = FormatterClass.formatNumberToDisplay(response.get(position).getAmount());
        String baseCur = response.get(position).getBaseCur();

        TextView accountName = row.findViewById(R.id.accountName);
        accountName.setText(accName);

        TextView accountNumber = row.findViewById(R.id.accountNumber);
        accountNumber.setText(FormatterClass.formatNumberToGroupBy3(accNum));

        TextView accountBalance = row.findViewById(R.id.accountBalance);
        accountBalance.setText(balance);

        TextView accountCurrency = row.findViewById(R.id.accountCurrency);
        accountCurrency.setText(baseCur);

        return row;
    }

    private View getNoSelectionView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The placeholder uses its own fixed layout whatever row layout was given to the
        // constructor.
        return inflater.inflate(R.layout.include_no_selection_textview, parent, false);
    }
}
