/*
 * Shows the last step of adding or changing a WhatsApp banking number as a full-screen activity.
 * It reads the request and response passed as intent extras, writes the request's phone number
 * into the layout, and marks the third of three step indicators as the current one. The confirm
 * button, the toolbar home item and the back key each call ActivitiesWorkFlow.privateActivity with
 * the application context.
 */
package mz.co.bci.banking.Private.WhatsappPhoneNumber;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.jsonparser.RequestObjects.RequestAddWhatsAppNumber;
import mz.co.bci.jsonparser.Responseobjs.ResponseAddWhatsAppNumber;

public class WhatsappPhoneNumberDoneFragment extends SessionActivity {

	protected final String TAG = "TransMobPhoDoneFrag";

	private RequestAddWhatsAppNumber requestAddWhatsAppNumber;
	private ResponseAddWhatsAppNumber responseAddWhatsAppNumber;
	private String logId;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Log.d(TAG, "TransfersMobilePhoneDoneFragment onCreate");

		setContentView(R.layout.whatsapp_phone_number_done_fragment_layout);

		// Both extras are expected under the workflow tags from the screen that started this one,
		// and the request must be present because formatConfirmationFields calls getPhoneNumber on
		// it.
		requestAddWhatsAppNumber = (RequestAddWhatsAppNumber) 
				getIntent().getSerializableExtra(ActivitiesWorkFlow.WHATSAPP_NUMBER_REQUEST_TAG);

		responseAddWhatsAppNumber = (ResponseAddWhatsAppNumber)
				getIntent().getSerializableExtra(ActivitiesWorkFlow.WHATSAPP_NUMBER_RESPONSE_TAG);

		formatConfirmationFields(requestAddWhatsAppNumber, responseAddWhatsAppNumber);

		formatTopMenu();
		
		Button buttonConfirm = (Button) findViewById(R.id.buttonConfirm);

		buttonConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivitiesWorkFlow.privateActivity(WhatsappPhoneNumberDoneFragment.this.getApplicationContext());
			}
		});
	}

	@Override
	public void onResume() {
		Log.d(TAG, "TransfersMobilePhoneDoneFragment onResume");
		super.onResume(); 
		// Title and action bar items are set in onResume, after super, so they are applied again
		// each time the screen returns to the front.
		ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.whatsapp_banking_sub_menu_title), null);
		showActionBarItens(R.drawable.bci_logo_selector, null, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:

			// After starting the navigation, control still falls through to the superclass
			// handler, whose result is returned.
			ActivitiesWorkFlow.privateActivity(this.getApplicationContext());

			break;
		}

		return super.onOptionsItemSelected(item);
	}


	/**
	 * Clears the background of the first two step indicators and gives the third the rounded
	 * shape, so step three reads as the active one; all three keep white text.
	 */
	private void formatTopMenu() {

		// first indicator

		TextView v1 = (TextView) findViewById(R.id.firstIndicator);
		v1.setBackgroundDrawable(null);
		v1.setTextColor(getResources().getColor(R.color.white));

		// second indicator

		TextView v2 = (TextView) findViewById(R.id.secondIndicator);
		v2.setBackgroundDrawable(null);
		v2.setTextColor(getResources().getColor(R.color.white));

		// third indicator

		TextView v3 = (TextView) findViewById(R.id.thirdIndicator);
		v3.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.shape_rounded_corners));	
		v3.setTextColor(getResources().getColor(R.color.white));
	}

	private void formatConfirmationFields(RequestAddWhatsAppNumber request, ResponseAddWhatsAppNumber response) {
		
		// number
		TextView t1 = (TextView) findViewById(R.id.textViewWhatsappNumber);
		t1.setText(request.getPhoneNumber());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, so the default back handling does not run for it;
		// every other key goes to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)){
			ActivitiesWorkFlow.privateActivity(this.getApplicationContext());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}   
}
