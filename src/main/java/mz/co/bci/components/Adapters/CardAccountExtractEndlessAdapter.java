/*
 * Renders a list of credit card extract entries, one inflated item_card_account_extract row per
 * entry. Each row shows the formatted actual balance and the single currency given at
 * construction. It also shows an upper-cased month label derived from the entry number and the
 * formatted entry date.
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
import mz.co.bci.jsonparser.Objects.CreditCardExtract;
import mz.co.bci.utils.FormatterClass;

public class CardAccountExtractEndlessAdapter extends ArrayAdapter<CreditCardExtract> {

	//Variable to hold the current context
	private final Activity context;
	
	//Variable to hold the parser response
	private final List<CreditCardExtract> response;

	//Variable to hold the selected currency
	private String currency;
	
	public CardAccountExtractEndlessAdapter(Activity context, List<CreditCardExtract> response, String currency) {
		super(context, R.layout.row_beneficiaries_list, response);

		this.context = context;
		this.response = response;
		this.currency = currency;
		
	}

	@Override
	public int getCount() {
		return response.size();
	}

	@Override
	public CreditCardExtract getItem(int position) {
		return response.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the entry's hashCode widened to long, so entries with equal hash codes get the
		// same id.
		return response.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row;

		row = inflater.inflate(R.layout.item_card_account_extract, parent, false);

		String amount, month, date;

		amount = FormatterClass.formatNumberToDisplay(response.get(position).getBalActual());
		// getNum must hold a decimal integer string. Integer.parseInt throws NumberFormatException
		// otherwise, for example on an empty or null value, and the row is then never built.
		month = FormatterClass.formatNumberToMonth(Integer.parseInt(response.get(position).getNum()));
		date = FormatterClass.formatDateToDisplay(response.get(position).getDate());

		TextView amountView = (TextView) row.findViewById(R.id.textViewAmount);
		amountView.setText(amount);

		TextView currencyView = (TextView) row.findViewById(R.id.textViewCurrency);
		// Every row shows the same currency, since it is held once for the whole adapter rather
		// than read per entry.
		currencyView.setText(currency);

		TextView monthView = (TextView) row.findViewById(R.id.textViewMonth);
		monthView.setText(month.toUpperCase());

		TextView dateView = (TextView) row.findViewById(R.id.textViewDate);
		dateView.setText(date);
		
		return row;
	}
}
