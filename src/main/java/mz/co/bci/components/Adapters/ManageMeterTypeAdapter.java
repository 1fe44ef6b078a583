/*
 * Feeds a spinner with meter type names and can put a select placeholder ahead of the real
 * entries. When noSelectionOnFirst is set, getCount adds one slot and getCustomView, used for both
 * the closed spinner and its dropdown, maps positions back onto the list by subtracting one.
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
import mz.co.bci.jsonparser.Responseobjs.MeterType;

public class ManageMeterTypeAdapter extends ArrayAdapter<MeterType> {

	private Context context;
	private List<MeterType> list;
	private boolean noSelectionOnFirst = false;

	/**
	 * Leaves context and list unset, so getCount and getCustomView depend on the other
	 * constructor.
	 */
	public ManageMeterTypeAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public ManageMeterTypeAdapter(Context context, int textViewResourceId, List<MeterType> list, boolean noSelectionOnFirst) {
		super(context, textViewResourceId, list);
		this.context = context;
		this.list = list;
		this.noSelectionOnFirst = noSelectionOnFirst;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, parent);
	}

	@Override
	public int getCount() { // here is where i add an extra item at the start of the list
		if(noSelectionOnFirst){
			return list.size() + 1;
		}else{
			return list.size();
		}
	}

	/**
	 * With the placeholder on, position 0 gives the placeholder row and position 3 shows list item
	 * 2. A new row is inflated on every call, and a position past the end of the list gives a row
	 * with no text set.
	 */
	public View getCustomView(int position, ViewGroup parent) {
		if(noSelectionOnFirst){
			if(position <= 0){
				return getNoSelectionView(parent);
			}
			else position -= 1;
		}
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.row_spinner_meter_type, parent, false);
        if (list.size() > position) {
            MeterType item = list.get(position);
            TextView type = (TextView) row.findViewById(R.id.select_type);
            type.setText(item.getName());
        }
		return row;
	}
	private View getNoSelectionView(ViewGroup parent){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.row_spinner_meter_type, parent, false);
		TextView type = (TextView) row.findViewById(R.id.select_type);
		// The placeholder shows the select label and drops the text view's background, which sets
		// it apart from real types.
		type.setText(R.string.select_lbl);
		type.setBackground(null);
		return row;
	}
}
