/*
 * Supplies a spinner with countries, drawing each as its name plus a flag drawable looked up by
 * flag_ and the ISO value. The row layout is chosen by the caller and must contain
 * textViewCountryName and countryFlag. With noSelectionOnFirst set, getCount reports one extra
 * item and position 0 renders a placeholder, so each real country sits one position after its list
 * index. Closed and drop-down views share one rendering path.
 */
package mz.co.bci.components.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mz.co.bci.R;
import mz.co.bci.jsonparser.Objects.CountryCode;

public class CountryCodeSpinnerAdapter extends ArrayAdapter<CountryCode> {
	
	//Variable to hold the current context
	private Context context;
	
	//Variable to hold the parser response
	private final List<CountryCode> response;

	//Variable to hold the text view resource id
	private int textViewResourceId;

	/**
	 * False unless the four-argument constructor sets it, giving a one-to-one mapping of positions
	 * to countries.
	 */
	private boolean noSelectionOnFirst = false;
	
	public CountryCodeSpinnerAdapter(Context context, int textViewResourceId,
			List<CountryCode> response) {
		
		super(context, textViewResourceId, response);
		
		//Initialize variables values
		this.context = context;
		this.response = response;
		this.textViewResourceId = textViewResourceId;
		
	}

	public CountryCodeSpinnerAdapter(Context context, int textViewResourceId,
									 List<CountryCode> response, boolean noSelectionOnFirst) {

		super(context, textViewResourceId, response);

		//Initialize variables values
		this.context = context;
		this.response = response;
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
            // Example: with 5 countries and the flag on, getCount is 5+1=6; position 0 is the
            // placeholder and position 3 draws the country at index 2.
            if(position <= 0)
                return getNoSelectionView(parent);
            else
                    position--; // Decrease position for there is an extra view at the first position
        }

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View row = inflater.inflate(this.textViewResourceId, parent, false);

		String countryName, countryFlagName;
		
		//Read the country name and flag name
		countryName = response.get(position).getName();
		countryFlagName= "flag_" + response.get(position).getIso();
		
		//Set the country name
		TextView countryNameView = (TextView) row.findViewById(R.id.textViewCountryName);
		countryNameView.setText(countryName);
		
		//Initialize and configure ImageView
		ImageView flagView = (ImageView) row.findViewById(R.id.countryFlag);
		// A zero id means no such drawable, so the image is only set for positive ids and
		// otherwise keeps the layout's own content.
		int flagImage = context.getResources().getIdentifier("drawable/"+countryFlagName, null, context.getPackageName());
		if (flagImage > 0) {
		    flagView.setImageResource(flagImage);
		}
		
		return row;
	}

	/**
	 * Inflates the shared no-selection layout rather than textViewResourceId, so the placeholder
	 * looks the same whatever row layout the caller chose.
	 */
	private View getNoSelectionView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.include_no_selection_textview, parent, false);
        return row;
    }

}
