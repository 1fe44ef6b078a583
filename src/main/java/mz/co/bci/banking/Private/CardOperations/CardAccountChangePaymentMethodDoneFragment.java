/*
 * Shows the outcome of a card account's minimum-payment change on its own screen, reading the
 * account number, payment amount and status from the launching Intent. The status picks a success
 * or pending icon and text unless ErrorHandler.showPendingMessages returns true for the
 * transfer-step-3 key. The confirm button and the Back key both leave through
 * ActivitiesWorkFlow.privateActivity instead of going back to the form.
 */
package mz.co.bci.banking.Private.CardOperations;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.utils.FormatterClass;

/**
 * Activity responsible for displaying the result of a change of minimum payment mode of a cards account
 */
public class CardAccountChangePaymentMethodDoneFragment extends SessionActivity {

	protected String tag = "CardOperationsChangePaymentOptionDoneFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(tag, "CardOperationsChangePaymentOptionDoneFragment onCreate");

		setContentView(R.layout.card_operations_change_payment_option_done_fragment_layout);
		

		// CardAccountChangePaymentMethodFragment puts these extras. The amount arrives with its
		// percent sign, for example "50%", and is shown unchanged.
		String cardAccountNumber = getIntent().getStringExtra(ActivitiesWorkFlow.CARD_ACCOUNT_NUMBER_TAG);
		String paymentAmount = getIntent().getStringExtra(ActivitiesWorkFlow.PAYMENT_AMOUNT_TAG);
		String status = getIntent().getStringExtra(ActivitiesWorkFlow.STATUS_TAG);

		ImageView imageView = (ImageView) findViewById(R.id.imageViewCheck);
		TextView textViewCheck = (TextView) findViewById(R.id.textViewCheck);
		// A true result skips the status block, so the icon and text stay as the layout defines
		// them. The compare ignores case, so "SUCCESS" and "success" both match. A status that is
		// neither success nor pending also leaves them untouched.
		if (!ErrorHandler.showPendingMessages(ActivitiesWorkFlow.TRANSFER_STEP3_TAG, this)) {
			if (status.equalsIgnoreCase(ActivitiesWorkFlow.STATUS_SUCCESS)) {
				imageView.setImageResource(R.drawable.check);
				textViewCheck.setText(getResources().getString(R.string.transfers_success));
			} else if (status.equalsIgnoreCase(ActivitiesWorkFlow.STATUS_PENDING)) {
				imageView.setImageResource(R.drawable.pending_symbol);
				textViewCheck.setText(getResources().getString(R.string.transfers_pending));
			}
		}

		TextView textAccountNumber = (TextView) findViewById(R.id.textViewAccountNumberValue);
		// The account number goes through FormatterClass.formatNumberToGroupBy3, while the amount
		// is shown as received.
		textAccountNumber.setText(FormatterClass.formatNumberToGroupBy3(cardAccountNumber));
		TextView textPaymentAmount = (TextView) findViewById(R.id.textViewPaymentOptionValue);
		textPaymentAmount.setText(paymentAmount);

		Button buttonRepeat = (Button) findViewById(R.id.buttonConfirm);

		buttonRepeat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivitiesWorkFlow.privateActivity(getApplicationContext());
			}
		});

	}

	@Override
	public void onResume() {
		Log.d(tag, "CardOperationsChangePaymentOptionDoneFragment onResume");
		super.onResume();
		ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.card_operations_title),
				getResources().getString(R.string.card_operations_menu_change));
		showActionBarItens(R.drawable.bci_logo_selector,null, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, so the default finish does not pop back to the
		// submission form.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivitiesWorkFlow.privateActivity(getApplicationContext());
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
