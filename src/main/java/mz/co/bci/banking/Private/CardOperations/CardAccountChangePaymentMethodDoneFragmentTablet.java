/*
 * Tablet counterpart of the result screen, shown as a Fragment inside Private2Activity instead of
 * as a standalone activity. The three values come in through the constructor and are mirrored into
 * the argument Bundle, and onCreate reloads them from there. onCreateView then inflates the same
 * layout as the phone screen and fills in the status icon, account number and amount the same way.
 * The host must be a Private2Activity, because the view, click and resume code all cast
 * getActivity() to it.
 */
package mz.co.bci.banking.Private.CardOperations;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import mz.co.bci.R;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.utils.FormatterClass;

/**
 * {@link Fragment} responsible for displaying the result of a change of minimum payment mode of a cards account
 */
public class CardAccountChangePaymentMethodDoneFragmentTablet extends Fragment {

	protected final String TAG = "CardOperationsChangePaymentOptionDoneFragment";
	/**
	 * The root view is kept across onCreateView calls so that an earlier instance can be detached
	 * from its parent before a new one is inflated.
	 */
	private LinearLayout ll;
	String cardAccountNumber;
	String paymentAmount;
	String status;

	/**
	 * The system uses this empty constructor when it recreates the fragment. The values then come
	 * only from the arguments Bundle that the other constructor set.
	 */
	public CardAccountChangePaymentMethodDoneFragmentTablet() {
	}

	public CardAccountChangePaymentMethodDoneFragmentTablet(String cardAccountNumber, String paymentAmount, String status) {
		this.cardAccountNumber = cardAccountNumber;
		this.paymentAmount = paymentAmount;
		this.status = status;
		// Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
		Bundle arguments = new Bundle();
		arguments.putString(ActivitiesWorkFlow.CARD_ACCOUNT_NUMBER_TAG, cardAccountNumber);
		arguments.putString(ActivitiesWorkFlow.PAYMENT_AMOUNT_TAG, paymentAmount);
		arguments.putString(ActivitiesWorkFlow.STATUS_TAG, status);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The values are read from the arguments rather than taken from the fields, because the
		// fields are unset when the fragment was rebuilt through the empty constructor.
		cardAccountNumber = getArguments().getString(ActivitiesWorkFlow.CARD_ACCOUNT_NUMBER_TAG);
		paymentAmount = getArguments().getString(ActivitiesWorkFlow.PAYMENT_AMOUNT_TAG);
		status = getArguments().getString(ActivitiesWorkFlow.STATUS_TAG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(TAG, "CardOperationsChangePaymentOptionDoneFragment onCreate");

		// An earlier view that is still attached somewhere is removed, so it does not stay in a
		// parent next to the newly inflated layout.
		if (ll != null) {
			ViewGroup parent = (ViewGroup) ll.getParent();
			if (parent != null) {
				parent.removeView(ll);
			}
		}

		// Inflate the layout for this fragment
		ll = (LinearLayout) inflater.inflate(R.layout.card_operations_change_payment_option_done_fragment_layout, container, false);

		ImageView imageView = (ImageView) ll.findViewById(R.id.imageViewCheck);
		TextView textViewCheck = (TextView) ll.findViewById(R.id.textViewCheck);
		// Same rule as the phone screen. A true return leaves the status icon and text as the
		// layout has them. Otherwise success or pending, compared ignoring case, chooses them.
		if (!ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP3_TAG, (Private2Activity) getActivity())) {
			if (status.equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)) {
				imageView.setImageResource(R.drawable.check);
				textViewCheck.setText(getResources().getString(R.string.transfers_success));
			} else if (status.equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)) {
				imageView.setImageResource(R.drawable.pending_symbol);
				textViewCheck.setText(getResources().getString(R.string.transfers_pending));
			}
		}

		TextView textAccountNumber = (TextView) ll.findViewById(R.id.textViewAccountNumberValue);
		// The account number is grouped by FormatterClass.formatNumberToGroupBy3, and the amount,
		// such as "50%", is shown as passed in.
		textAccountNumber.setText(FormatterClass.formatNumberToGroupBy3(cardAccountNumber));
		TextView textPaymentAmount = (TextView) ll.findViewById(R.id.textViewPaymentOptionValue);
		textPaymentAmount.setText(paymentAmount);

		Button buttonRepeat = (Button) ll.findViewById(R.id.buttonConfirm);

		buttonRepeat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves through ActivitiesWorkFlow.privateActivity, using the host's application
				// context.
				ActivitiesWorkFlow.privateActivity(((Private2Activity) getActivity()).getApplicationContext());
			}
		});

		return ll;
	}

	@Override
	public void onResume() {
		// After the base resume, the host's support action bar gets its up arrow turned on.
		super.onResume();
		((Private2Activity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

}
