/*
 * Supplies spinner rows for payment entities, each showing the entity's name and code. The same
 * view serves both the closed spinner and the drop-down. With noSelectionOnFirst, a placeholder
 * row asking the user to select an entity is shown first. getCount then adds one, and
 * getCustomView shifts later positions down by one. For example, with 3 entities the spinner has 4
 * positions, and position 2 shows the entity at index 1.
 */
package mz.co.bci.components.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mz.co.bci.R;
import mz.co.bci.jsonparser.Objects.PaymentEntity;

public class EntityListSpinnerAdapter extends ArrayAdapter<PaymentEntity> {

	// Tag para o log
	private static final String TAG = "EntityListSpinnerAdaptr";

	private Context context;
	private List<PaymentEntity> spinnerData;
	/**
	 * When true, position 0 is the placeholder and the entity rows start at position 1.
	 */
	private boolean noSelectionOnFirst;

	public EntityListSpinnerAdapter(Context context, int textViewResourceId,
			List<PaymentEntity> objects, boolean noSelectionOnFirst) {
		super(context, textViewResourceId, objects);

		this.context = context;
		this.spinnerData = objects;
		this.noSelectionOnFirst = noSelectionOnFirst;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}
	
	@Override
	public int getCount() {
		// The extra position is for the placeholder row. With an empty list, only the placeholder
		// remains.
		if (noSelectionOnFirst) {
			return spinnerData.size() + 1;
		} else {
			return spinnerData.size();
		}
	}

	public View getCustomView(int position, View convertView, ViewGroup parent) {

		Log.d(TAG, "Creating View");

		if (noSelectionOnFirst) {
			// Position 0 becomes the placeholder. The decrement maps later spinner positions onto
			// list indexes.
			if (position <= 0) {
				return getNoSelectionView(parent);
			} else {
				position--;
			}
		}
		// Cria o layout que ira aparecer em cada linha do spinner
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and convertView is ignored.
		View row = inflater.inflate(R.layout.row_entities_list, parent, false);

		TextView label = (TextView) row.findViewById(R.id.textViewEntityName);
		TextView subTitle = (TextView) row.findViewById(R.id.textViewEntityNumber);

		String labelText = spinnerData.get(position).getName();
		String subTitleText = spinnerData.get(position).getCode();

		label.setText(labelText);
		subTitle.setText(subTitleText);

		return row;
	}
	
	/**
	 * Inflates include_no_selection_textview and sets it to the error_select_entity string.
	 */
	private View getNoSelectionView(ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(
                        R.layout.include_no_selection_textview, parent, false);

        TextView selectText = (TextView) customView.findViewById(R.id.selectId);
        selectText.setText(R.string.error_select_entity);
		return customView;
	}

}
