/*
 * Shows one spinner row per array entry, with a title and subtitle taken from the entry split on
 * ";". The same view is used for the closed spinner and the drop-down.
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

public class ExchangeSpinnerAdapter extends ArrayAdapter<String> {

	// Tag para o log
	private static final String TAG = "ExchangeSpinnerAdapter";

	private Context context;
	/**
	 * Each entry is read as "title;subtitle".
	 */
	private String[] spinnerData;

	public ExchangeSpinnerAdapter(Context context, int textViewResourceId,
			String[] objects) {
		super(context, textViewResourceId, objects);

		this.context = context;
		this.spinnerData = objects;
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

		// Cria o layout que ira aparecer em cada linha do spinner
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and convertView is ignored.
		View row = inflater.inflate(R.layout.row_spinner_exchange_chooser, parent, false);

		TextView label = (TextView) row.findViewById(R.id.exchangeTitle);
		TextView subTitle = (TextView) row.findViewById(R.id.exchangeSubTitle);

		String labelAndSubTitle = spinnerData[position];

		// For example, "A;B" gives the title A and the subtitle B. Index 1 is read, so an entry
		// with no text after its first ";" has no subtitle part to read. Any parts after the
		// second are not shown.
		String[] labelAndSubTitleSplitted = labelAndSubTitle.split(";");

		label.setText(labelAndSubTitleSplitted[0]);
		subTitle.setText(labelAndSubTitleSplitted[1]);

		return row;
	}
}
