package mz.co.bci.components.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import mz.co.bci.R;
import mz.co.bci.db.PersistentData;

/**
 * Spinner adapter for client numbers. Every row shows the current user's name above its own client
 * number.
 */
public class ClientSpinnerAdapter extends ArrayAdapter<String> {
	
	// Tag for logging
	private static final String TAG = "ClientSpinnerAdapter";
	
	//Variable to hold the current context
	private Context context;
	
	//Variable to hold the data for the client Spinner
	private String[] spinnerData;
	
	// Variable to hold the current user name
	private String userName;
	
	public ClientSpinnerAdapter(Context context, int textViewResourceId,
			String[] response) {
		
		super(context, textViewResourceId, response);
		
		// Initialize the values for the spinner
		this.context = context;
		this.spinnerData = response;
		// Read once here, so later changes to the stored user do not reach this adapter.
		// PersistentData must already hold a user.
		userName = PersistentData.getSingleton().getUser().getName();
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
		Log.d(TAG, "Creating View");
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View row = inflater.inflate(R.layout.row_spinner_client_chooser, parent, false);
		
		// Set the client name
		TextView clientTitle = (TextView) row.findViewById(R.id.clientTitle);
		clientTitle.setText(userName);
		
		// Set the client number
		TextView clientNumber = (TextView) row.findViewById(R.id.clientNumberValue);
		// position must index spinnerData.
		clientNumber.setText(spinnerData[position]);
		
		return row;
	}

}
