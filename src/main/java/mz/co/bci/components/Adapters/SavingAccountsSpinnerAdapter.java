/*
 * Shows saving accounts in a spinner, each row with the account name and the account number run
 * through FormatterClass. The same row builder serves the closed spinner and its dropdown.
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

public class SavingAccountsSpinnerAdapter extends ArrayAdapter<SavingAccountDetail> {

    private Context context;
    private List<SavingAccountDetail> response;
    public SavingAccountsSpinnerAdapter(Context context, int textViewResourceId, List<SavingAccountDetail> response) {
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
        // A new row is inflated on every call and convertView is not reused.
        View row = inflater.inflate(R.layout.row_spinner_saving_accounts_chooser, parent, false);
        // Position indexes the list directly; no placeholder row exists in this adapter.
        String accName = response.get(position).getAccName();
        String accNum = response.get(position).getAccNum();

        TextView accountName = row.findViewById(R.id.accountName);
        accountName.setText(accName);

        TextView accountNumber = row.findViewById(R.id.accountNumber);
        accountNumber.setText(FormatterClass.formatNumberToGroupBy3(accNum));

        return row;
    }
}
