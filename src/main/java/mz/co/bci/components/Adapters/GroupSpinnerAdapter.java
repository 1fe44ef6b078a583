/*
 * Shows each string of the array as one row in row_spinner_group_chooser. The same view is used
 * for both the closed spinner and its drop-down.
 */
package mz.co.bci.components.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import mz.co.bci.R;

public class GroupSpinnerAdapter extends ArrayAdapter<String> {

	private Context context;
	/**
	 * The rows are built from this array, indexed directly by spinner position.
	 */
	private String[] response;

	public GroupSpinnerAdapter(Context context, int textViewResourceId,
			String[] response) {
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
		// Cria o layout que ira aparecer em cada linha do spinner
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and convertView is ignored. The textViewResourceId
		// given to the constructor is not used when building rows.
		View row = inflater.inflate(R.layout.row_spinner_group_chooser, parent, false);
		TextView groupNumber = (TextView) row.findViewById(R.id.groupNumber);

		// The position must be a valid index into the array.
		groupNumber.setText(response[position]);

		return row;
	}

}
