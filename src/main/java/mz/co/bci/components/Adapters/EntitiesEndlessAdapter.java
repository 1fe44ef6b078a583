/*
 * Shows payment entities as clickable rows with their name and code. A click hands that pair back
 * to the caller in one of two ways. If a dialog listener was supplied, it receives the pair
 * through onFinishEditDialog. Otherwise the pair is set as the hosting activity's OK result under
 * the beneficiary name and account number tags, and the activity finishes.
 */
package mz.co.bci.components.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import mz.co.bci.R;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.jsonparser.Objects.PaymentEntity;

public class EntitiesEndlessAdapter extends ArrayAdapter<PaymentEntity> {

	/**
	 * An Activity rather than a plain Context, because the no-listener path calls setResult and
	 * finish on it.
	 */
	private final Activity context;
	private final List<PaymentEntity> response;
	/**
	 * Null selects the activity-result path in the row click handler.
	 */
	private EntitiesListDialogListener entitiesListDialogListener;
	
	// Interface used as listener to update data
	public interface EntitiesListDialogListener {
		/**
		 * Receives the chosen entity's name as inputText and its code as accountNumber.
		 */
		void onFinishEditDialog(String inputText, String accountNumber);
	}

	/**
	 * Without a listener, a row click ends the hosting activity with the selection as its result.
	 */
	public EntitiesEndlessAdapter(Activity context, List<PaymentEntity> response) {
		super(context, R.layout.row_entities_list_fragment, response);

		this.context = context;
		this.response = response;
		this.entitiesListDialogListener = null;
	}

	public EntitiesEndlessAdapter(Activity context, List<PaymentEntity> response,
			EntitiesListDialogListener entitiesListDialogListener) {
		super(context, R.layout.row_entities_list_fragment, response);

		this.context = context;
		this.response = response;
		this.entitiesListDialogListener = entitiesListDialogListener;
	}

	@Override
	public int getCount() {
		return response.size();
	}

	@Override
	public PaymentEntity getItem(int position) {
		return response.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the entity's hashCode, so equal entities get the same id.
		return response.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and convertView is ignored.
		View rowView = inflater.inflate(R.layout.row_entities_list_fragment, parent, false);

		// Name and code are final so the click handler can capture the values shown in this row.
		final String name = response.get(position).getName();
		final String code = response.get(position).getCode();

		RelativeLayout beneficiariesLayout = (RelativeLayout) rowView.findViewById(R.id.beneficiariesLayout);

		// without a dialog listener the selection is returned to the calling activity
		beneficiariesLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (entitiesListDialogListener == null) {
					Intent intent = new Intent();
					intent.putExtra(ActivitiesWorkFlow.BENEFICIARIES_NAME_TAG, name);
					intent.putExtra(ActivitiesWorkFlow.BENEFICIARIES_ACCOUNT_NUMBER_TAG, code);

					context.setResult(Activity.RESULT_OK, intent);
					context.finish();
				} else {
					entitiesListDialogListener.onFinishEditDialog(name, code);
				}
			}
		});

		TextView currentAcctHistoricName = (TextView) rowView.findViewById(R.id.textViewBeneficiaryName);
		currentAcctHistoricName.setText(name);

		TextView currentAcctHistoricNib = (TextView) rowView.findViewById(R.id.textViewBeneficiaryAccountNumber);
		currentAcctHistoricNib.setText(code);

		return rowView;
	}

}
