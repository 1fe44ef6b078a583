/*
 * Shows the description of each credelec type in one row layout, used for both the closed spinner
 * and its dropdown.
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
import mz.co.bci.jsonparser.Responseobjs.CredelecType;

public class MetersTypeSpinnerAdapter extends ArrayAdapter<CredelecType> {

	private Context context;
	private List<CredelecType> response;
	
	/**
	 * The list is held both here and in ArrayAdapter; getCustomView reads this reference.
	 */
	public MetersTypeSpinnerAdapter(Context context, int textViewResourceId, List<CredelecType> response) {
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

	/**
	 * convertView is passed in but not used; a new row is inflated each time and filled from the
	 * list at this position.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		   View row = inflater.inflate(R.layout.row_spinner_group_manage_ben_chooser, parent, false);
		   TextView groupNumberView = (TextView) row.findViewById(R.id.groupNumber);
		   groupNumberView.setText(response.get(position).getDescription());
		return row;
	}

	
}
