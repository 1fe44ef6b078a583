/*
 * Backs a spinner of plain strings. The closed view and each drop-down entry go through one row
 * layout that puts the string at that index into its groupNumber text view.
 */
package mz.co.bci.components.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import mz.co.bci.R;

public class BeneficiariesListAdapter extends ArrayAdapter<String> {
	
	//Variable to hold the current context
	private Context context;
	
	//Variable to hold the parser response
	private String[] response;
	
	public BeneficiariesListAdapter(Context context, int textViewResourceId,
									String[] response) {
		
		super(context, textViewResourceId, response);
		
		//Initialize variables values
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

	/**
	 * Both spinner states delegate here, so changing this row changes both. A fresh
	 * row_beneficiary_list view is inflated per call, and position must index into response.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View row = inflater.inflate(R.layout.row_beneficiary_list, parent, false);

		// Set the group number text
		TextView textView = (TextView) row.findViewById(R.id.groupNumber);
		textView.setText(response[position]);

		return row;
	}

}
