/*
 * Supplies a list view with rows built from a list of phone number strings. The count, the items
 * and the views all read the list the caller passed in, which is kept by reference, so changes to
 * it appear after notifyDataSetChanged. getView reuses a recycled row when the list view offers
 * one and inflates the layout only when it doesn't.
 */
package mz.co.bci.components.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mz.co.bci.R;

/**
 * List adapter of the bank's phone numbers on the contacts screen. Each row shows one number in
 * the row layout's R.id.phoneNumber text view.
 */
public class PhoneNumberEndlessAdapter extends ArrayAdapter<String> {

	private final Activity context;
	private final int layoutResourceId;
	private final List<String> phoneNumbers;

	public PhoneNumberEndlessAdapter(Activity context, int layoutResourceId, List<String> phoneNumbers) {
		super(context, layoutResourceId, phoneNumbers);

		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.phoneNumbers = phoneNumbers;
	}

	@Override
	public int getCount() {
		return phoneNumbers.size();
	}

	@Override
	public String getItem(int position) {
		return phoneNumbers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an id follows the row slot rather than the number shown in
		// it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is false because the list view attaches the row itself; parent is
			// passed only so the layout parameters are resolved.
			row = inflater.inflate(layoutResourceId, parent, false);
		}

		String phoneNumber = phoneNumbers.get(position);

		TextView phoneNumberView = (TextView) row.findViewById(R.id.phoneNumber);
		phoneNumberView.setText(phoneNumber);

		return row;
	}
}
