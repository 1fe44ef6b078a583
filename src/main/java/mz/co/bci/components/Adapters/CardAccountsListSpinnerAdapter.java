/*
 * Drives a spinner of card accounts, drawing the closed selection and the drop-down entries with
 * the same row_spinner_card_chooser layout. Each row shows the account name on one line. The other
 * line shows the credit_cards_label string followed by the account number grouped by threes.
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
import mz.co.bci.jsonparser.Objects.CardAccountDetail;
import mz.co.bci.utils.FormatterClass;

public class CardAccountsListSpinnerAdapter extends ArrayAdapter<CardAccountDetail> {
	
	//Variable to hold the current context
	private Context context;
	
	//Variable to hold the parser response
	private List<CardAccountDetail> response;
	
	public CardAccountsListSpinnerAdapter(Context context, int textViewResourceId,
			List<CardAccountDetail> data) {
		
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
	 * Both getView and getDropDownView land here. A new row is inflated on each call, and position
	 * must be within the list.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View row = inflater.inflate(R.layout.row_spinner_card_chooser, parent, false);
		String accName, accNumb;
		
		accName = response.get(position).getAccountName();
		// The label comes from string resources, so it follows the device's resource
		// configuration. A single space separates it from the formatted number.
		accNumb = context.getResources().getString(R.string.credit_cards_label) + " " + FormatterClass.formatNumberToGroupBy3(response.get(position).getAccNum());
		
		TextView accNameView = (TextView) row.findViewById(R.id.accountName);
		accNameView.setText(accName);
		
		TextView accNumberView = (TextView) row.findViewById(R.id.accountNumber);
		accNumberView.setText(accNumb);

		return row;
	}

}
