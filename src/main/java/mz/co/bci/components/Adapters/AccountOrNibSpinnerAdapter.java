/*
 * Feeds a Spinner from a plain String array. The closed selection and every drop-down entry are
 * drawn with the same row layout, which shows the string at the matching index in its type text
 * view.
 */
package mz.co.bci.components.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import mz.co.bci.R;

public class AccountOrNibSpinnerAdapter extends ArrayAdapter<String> {
	
	// Tag for logging
	private static final String TAG = "AccountOrNibSpinnerAdapter";
	
	//Variable to hold the current context
	private Context context;
	
	//Variable to hold the data for the Spinner
	private String[] spinnerData;
	
	public AccountOrNibSpinnerAdapter(Context context, int textViewResourceId,
			String[] response) {
		
		super(context, textViewResourceId, response);
		
		// Initialize the values for the spinner
		this.context = context;
		this.spinnerData = response;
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
	 * Both spinner states come through here, so they always look the same. A new
	 * row_spinner_account_nib_chooser row is inflated on each call without consulting convertView.
	 * Position must be a valid index into spinnerData or the array access throws.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "Creating View");
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View row = inflater.inflate(R.layout.row_spinner_account_nib_chooser, parent, false);

		// Set the type text
		TextView amountView = (TextView) row.findViewById(R.id.type);
		amountView.setText(spinnerData[position]);

		return row;
	}

}
