/*
 * Drives a spinner of credit cards using the same row_spinner_card_chooser layout as
 * CardAccountsListSpinnerAdapter. Its accountName and accountNumber views here hold the card's
 * getCardName1 value and its card number. The closed selection and the drop-down entries are drawn
 * identically.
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
import mz.co.bci.jsonparser.Objects.CreditCardDetail;
import mz.co.bci.utils.FormatterClass;

public class CreditCardsSpinnerAdapter extends ArrayAdapter<CreditCardDetail> {

	//Variable to hold the current context
	private Context context;
	
	//Variable to hold the parser response
	private List<CreditCardDetail> response;
	
	public CreditCardsSpinnerAdapter(Context context, int textViewResourceId,
			List<CreditCardDetail> data) {
		
		super(context, textViewResourceId, data);
		
		//Initialize variables values
		this.context = context;
		this.response = data;
		
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) { 
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		return getCustomView(position, convertView, parent);
	}

	/**
	 * A new row is inflated on each call, and position must be a valid index into the list.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View row = inflater.inflate(R.layout.row_spinner_card_chooser, parent, false);
		String cardName, cardNumb;
		
		cardName = response.get(position).getCardName1();
		// Puts the credit_card_number string resource and a space before the card number, grouped
		// by FormatterClass.formatNumberToGroupBy3.
		cardNumb = context.getResources().getString(R.string.credit_card_number) + " " + FormatterClass.formatNumberToGroupBy3(response.get(position).getCardNum());
		
		TextView cardNameView = (TextView) row.findViewById(R.id.accountName);
		cardNameView.setText(cardName);
		
		TextView cardNumberView = (TextView) row.findViewById(R.id.accountNumber);
		cardNumberView.setText(cardNumb);

		return row;
	}

}
