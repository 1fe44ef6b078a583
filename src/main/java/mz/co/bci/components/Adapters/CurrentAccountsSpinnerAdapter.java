/*
 * Supplies spinner rows for current accounts, each showing the account name, the number grouped by
 * FormatterClass, the available balance with its sign, and the base currency, all in a fixed
 * account-chooser row layout. getView and getDropDownView both delegate to getCustomView. With the
 * four-argument constructor and hasNoSelectionOnFirst true, getCount reports one extra slot and
 * position 0 shows a prompt row built from the same layout. Later positions are shifted down by
 * one before the list is read.
 */
package mz.co.bci.components.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.jsonparser.Objects.CurrentAccountDetail;
import mz.co.bci.utils.FormatterClass;

public class CurrentAccountsSpinnerAdapter extends ArrayAdapter<CurrentAccountDetail>{

    private Context context;
    private List<CurrentAccountDetail> response;
    private int textViewResourceId;
    /**
     * Only the four-argument constructor sets this. The three-argument one leaves it false, so
     * positions match list indexes one to one.
     */
    private boolean noSelectionOnFirst = false;

    public CurrentAccountsSpinnerAdapter(Context context, int textViewResourceId,
                                 List<CurrentAccountDetail> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.response = objects;
        this.textViewResourceId = textViewResourceId;
    }


    public CurrentAccountsSpinnerAdapter(Context context, int textViewResourceId, List<CurrentAccountDetail> objects,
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

        // With the hint on and 2 accounts, this returns 3.
        if(noSelectionOnFirst) {
            return response.size() + 1;
        } else {
            return response.size();
        }
    }

    // Builds a row with account name, number, balance and currency
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        //First Element is hint - text "Select Any Account"
        if(noSelectionOnFirst){

            // With the hint on and 2 accounts, position 0 returns the prompt, while positions 1
            // and 2 read list indexes 0 and 1.
            if(position <= 0){
                return getNoSelectionView(parent);
            }
            else {
                //override position so that it starts from 0 after first item
                position = position - 1;
            }

        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row layout is fixed here rather than taken from the constructor argument. A new view
        // is inflated on every call, without reusing convertView.
        View mySpinner = inflater.inflate(R.layout.row_spinner_account_chooser, parent, false);

        String accName = response.get(position).getAccName();
        String accNumber = response.get(position).getAccNum();
        String balSign = response.get(position).getBalSign();
        BigDecimal balance = response.get(position).getAvailAmount();
        // The balance is formatted before the sign is checked, so the zero test below compares
        // against the formatted text "0.00", not the BigDecimal.
        String formatedBalance = FormatterClass.formatNumberToDisplay(balance);
        String currency = response.get(position).getBaseCur();

        TextView name_text = (TextView) mySpinner.findViewById(R.id.accountName);
        name_text.setText(accName);
        TextView number_text = (TextView) mySpinner.findViewById(R.id.accountNumber);
        number_text.setText(FormatterClass.formatNumberToGroupBy3(accNumber));
        TextView balance_text = (TextView) mySpinner.findViewById(R.id.accountBalance);

        // A "-" sign goes before the amount with a space between them. A "+" sign or a formatted
        // zero shows the amount alone. Any other sign sets no text, leaving the balance TextView
        // as the layout defines it. balSign must be non-null for equals to run.
        if(balSign.equals("-")){
            balance_text.setText(balSign + " " + formatedBalance);

        } else if(balSign.equals("+") || formatedBalance.equals("0.00")){
            balance_text.setText(formatedBalance);

        }
        TextView currency_text = (TextView) mySpinner.findViewById(R.id.accountCurrency);
        currency_text.setText(currency);

        return mySpinner;
    }

    private View getNoSelectionView(ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mySpinner = inflater.inflate(R.layout.row_spinner_account_chooser, parent, false);

        // The prompt reuses the account row layout and fills only its select_account TextView with
        // the select_any_account string.
        TextView textView = (TextView) mySpinner.findViewById(R.id.select_account);
        textView.setText(R.string.select_any_account);

        return mySpinner;
    }

}
