/*
 * Feeds a spinner with cities from a province/district list response, rendering each city's
 * description into the textViewSimple view of a caller-chosen row layout. When noSelectionOnFirst
 * is set, the adapter reports one more item than the list holds and draws a placeholder row at
 * position 0, shifting every real city down by one. getCount and getCustomView must agree on that
 * offset, so changing one requires changing the other.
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
import mz.co.bci.jsonparser.Responseobjs.updateData.ResponseProvinceList;

public class CitySpinnerAdapter extends ArrayAdapter<ResponseProvinceList.Province.District.City> {
	
	//Variable to hold the current context
	private Context context; 
	
	//Variable to hold the parser response
	private List<ResponseProvinceList.Province.District.City> response;
	
	//Variable to hold the textView resource id
	private int textViewResourceId;

	/**
	 * Defaults to false, so the three-argument constructor gives a plain one-to-one list.
	 */
	private boolean noSelectionOnFirst = false;
	
	public CitySpinnerAdapter(Context context, int textViewResourceId,
							  List<ResponseProvinceList.Province.District.City> data) {
		
		super(context, textViewResourceId, data);
		
		//Initialize variables values
		this.context = context;
		this.response = data;
		this.textViewResourceId = textViewResourceId;
		
	}

	public CitySpinnerAdapter(Context context, int textViewResourceId,
							  List<ResponseProvinceList.Province.District.City> data, boolean noSelectionOnFirst) {
		
		super(context, textViewResourceId, data);
		
		//Initialize variables values
		this.context = context;
		this.response = data;
		this.textViewResourceId = textViewResourceId;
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
		if(noSelectionOnFirst)
			return this.response.size() + 1;

		return this.response.size();
	}

	public View getCustomView(int position, View convertView, ViewGroup parent) {
		if(noSelectionOnFirst) {
			// Example: with 3 cities and the flag set, getCount is 4; position 0 yields the
			// placeholder and position 2 shows the city at index 1.
			if(position <= 0)
				return getNoSelectionView(parent);
			else
				position--; // Decrease position for there is an extra view at the first position
		}

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View row = inflater.inflate(this.textViewResourceId, parent, false);
		
		String cityName;
		
		cityName = response.get(position).getDescription();
		
		//Set text
		TextView labelView = (TextView) row.findViewById(R.id.textViewSimple);
		labelView.setText(cityName);
		
		return row;
	}

	/**
	 * Placeholder row; it carries no city data and ignores textViewResourceId.
	 */
	private View getNoSelectionView(ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.include_no_selection_textview, parent, false);
		return row;
	}

}
