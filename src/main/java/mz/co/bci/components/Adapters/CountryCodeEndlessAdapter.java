/*
 * Lists country calling codes and turns a tap on a row into a selection. Each row shows the
 * country name and its code. It also shows a flag, if a drawable named flag_ plus the ISO value
 * exists. A tap either returns name, code and flag name to the calling Activity as a RESULT_OK
 * Intent and finishes it, or, when a CountryCodesListDialogListener was supplied, passes name and
 * code to that listener.
 */
package mz.co.bci.components.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import mz.co.bci.R;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.jsonparser.Objects.CountryCode;

public class CountryCodeEndlessAdapter extends ArrayAdapter<CountryCode> {

    /**
     * A listener that will inform the containing activity when a result has been got from the dialog
     */
    public interface CountryCodesListDialogListener {
        /**
         * Gets the country name and code; the flag name is not passed on this path.
         */
        void onFinishEditCountryCodeDialog(String countryName, String code);
    }

	//Variable to hold the current context
	private final Activity context;
	
	//Variable to hold the parser response
	private final List<CountryCode> response;

    /**
     * Null makes row taps finish the hosting Activity with a result. When non-null, the listener
     * is called and the click handler itself does not finish the Activity.
     */
    private CountryCodesListDialogListener countryCodesListDialogListener;

	public CountryCodeEndlessAdapter(Activity context, List<CountryCode> response) {
		super(context, R.layout.row_country_codes_list, response);

		//Initialize variables values
		this.context = context;
		this.response = response;
        this.countryCodesListDialogListener = null;
	}

    public CountryCodeEndlessAdapter(Activity context, List<CountryCode> response, CountryCodesListDialogListener countryCodesListDialogListener) {
        super(context, R.layout.row_country_codes_list, response);

        //Initialize variables values
        this.context = context;
        this.response = response;
        this.countryCodesListDialogListener = countryCodesListDialogListener;
    }

	@Override
	public int getCount() {
		return response.size();
	}

	@Override
	public CountryCode getItem(int position) {
		return response.get(position);
	}

	@Override
	public long getItemId(int position) {
		return response.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View row;

		row = inflater.inflate(R.layout.row_country_codes_list, parent, false);

		// Final so the click listener created below can capture this row's values.
		final String countryName, countryCode, flagName;
		
		//Read the country values for this row
		countryName = response.get(position).getName();
		countryCode = response.get(position).getCode();
		// Built from the ISO value: an ISO of "pt" gives flag_pt, which is both looked up as a
		// drawable and sent back in the result Intent.
		flagName = "flag_" + response.get(position).getIso();
		
		RelativeLayout videoListMainLayout = (RelativeLayout) row.findViewById(R.id.countryCodesLayout);
		videoListMainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(countryCodesListDialogListener == null) {
					Intent intent=new Intent();
					intent.putExtra(ActivitiesWorkFlow.COUNTRY_NAME_TAG, countryName);
					intent.putExtra(ActivitiesWorkFlow.COUNTRY_CODE_TAG, countryCode);
					intent.putExtra(ActivitiesWorkFlow.COUNTRY_FLAG_TAG, flagName);

					// The result goes to the Activity that started this one for a result.
					context.setResult(Activity.RESULT_OK, intent);
					context.finish();
				} else {
					countryCodesListDialogListener.onFinishEditCountryCodeDialog(countryName, countryCode);
				}
			}
		});

		TextView modelView = (TextView) row.findViewById(R.id.textViewCountryName);
		modelView.setText(countryName);

		TextView dateView = (TextView) row.findViewById(R.id.textViewCountryCode);
		dateView.setText(countryCode);
		
		//Initialize and configure ImageView
		ImageView flagView = (ImageView) row.findViewById(R.id.countryFlag);
		// getIdentifier returns 0 when no drawable of that name exists, so a missing flag leaves
		// the ImageView with whatever the layout gives it.
		int flagImage = context.getResources().getIdentifier("drawable/"+flagName, null, context.getPackageName());
		if (flagImage > 0) {
		    flagView.setImageResource(flagImage);
		}
		
		return row;
	}

}
