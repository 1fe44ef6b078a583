/*
 * Supplies spinner rows for debit cards, each showing the card product name and a label made of
 * the credit_card_number string followed by the card number grouped by FormatterClass. getView and
 * getDropDownView share getCustomView. There is no getCount override and no hint row, so the row
 * count is the list size as ArrayAdapter reports it.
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
import mz.co.bci.jsonparser.Objects.DebitCardDetail;
import mz.co.bci.utils.FormatterClass;

public class DebitCardsSpinnerAdapter extends ArrayAdapter<DebitCardDetail>{

    private Context context;
    private List<DebitCardDetail> response;

    public DebitCardsSpinnerAdapter(Context context, int textViewResourceId,
                                    List<DebitCardDetail> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.response = objects;
    }


    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {

        return getCustomView(i, view, viewGroup);
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        return getCustomView(i, view, viewGroup);
    }

    // Builds a row with the card product name and card number
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The card-chooser layout is fixed here and a new row is inflated on every call. The card
        // name and number go into the accountName and accountNumber ids.
        View mySpinner = inflater.inflate(R.layout.row_spinner_card_chooser, parent, false);

        String cardName = response.get(position).getProdName();
        // The label is the resource text, a single space, then the grouped card number.
        String cardLabel = context.getResources().getString(R.string.credit_card_number) + " " +
                FormatterClass.formatNumberToGroupBy3(response.get(position).getCardNum());


        TextView name_text = (TextView) mySpinner.findViewById(R.id.accountName);
        name_text.setText(cardName);

        TextView number_text = (TextView) mySpinner.findViewById(R.id.accountNumber);
        number_text.setText(cardLabel);

        return mySpinner;
    }

}
