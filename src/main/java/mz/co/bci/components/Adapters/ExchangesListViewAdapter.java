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
import mz.co.bci.jsonparser.Objects.ForeignCurRate;

/**
 * Custom list view adapter
 */
public class ExchangesListViewAdapter extends ArrayAdapter<ForeignCurRate> {

	private Context context;
	private List<ForeignCurRate> objects;

	public ExchangesListViewAdapter(Context context, int textViewResourceId,
									List<ForeignCurRate> objects) {
		super(context, textViewResourceId, objects);

		this.context = context;
		this.objects = objects;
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
	 * Builds one row for a currency with its buy rate, sell rate and an optional flag icon. A new
	 * view is inflated on every call.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {

		// inflate the layout
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.list_view_item_exchange, parent, false);
		ForeignCurRate o = objects.get(position);

		// set the data in the views
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		TextView textViewMoeda = (TextView) view.findViewById(R.id.textViewMoeda);
		TextView buy = (TextView) view.findViewById(R.id.textViewBuy);
		TextView sell = (TextView) view.findViewById(R.id.textViewSell);

		textViewMoeda.setText(o.getCurCode());
		buy.setText(o.getPurchase().toString());
		sell.setText(o.getSale().toString());

		String iconName = o.getCurCode();
		// "try" is a Java keyword and cannot be a resource name, so its drawable is named "tryy".
		// The check runs before lowercasing, so it ignores case to match the code in any case.
		if (iconName.equalsIgnoreCase("try")) {
			iconName = "tryy";
		}
		int id = context.getResources().getIdentifier(iconName.toLowerCase(),
				"drawable", context.getPackageName());
		// getIdentifier returns 0 when no drawable has that name, and then the image keeps
		// whatever the layout sets.
		if (id != 0) {
			imageView.setImageResource(id);
		}

		return view;
	}
}
