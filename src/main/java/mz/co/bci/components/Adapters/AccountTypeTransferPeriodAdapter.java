package mz.co.bci.components.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mz.co.bci.R;

/**
 * Holds spinner strings and builds rows for them. It extends no adapter class, so none of these
 * methods override a framework method.
 */
public class AccountTypeTransferPeriodAdapter {
	
	// Tag for logging
	private static final String TAG = "ExchangeSpinnerAdapter";
	
	//Variable to hold the current context
	private Context context;
	
	//Variable to hold the data for the Spinner
	private String[] spinnerData;
	
	public AccountTypeTransferPeriodAdapter(Context context, int textViewResourceId,
			String[] response) {
		
		// Initialize the values for the spinner
		this.context = context;
		this.spinnerData = response;
	}
	
	public View getDropDownView(int position, View convertView, ViewGroup parent) { 
		return getCustomView(position, convertView, parent);
	}
	public View getView(int position, View convertView, ViewGroup parent) { 
		return getCustomView(position, convertView, parent);
	}
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "Creating View");
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View row = inflater.inflate(R.layout.row_spinner_transfer_period_chooser, parent, false);

		// Set the transfer type name (the part before the first ';')
		TextView amountView = (TextView) row.findViewById(R.id.transferTypeName);
		// Only the text before the first ';' is shown. "A;B" shows "A", a string without ';' shows
		// whole, and ";B" shows an empty name.
		amountView.setText(spinnerData[position].split(";")[0]);
		
		return row;
	}

}
