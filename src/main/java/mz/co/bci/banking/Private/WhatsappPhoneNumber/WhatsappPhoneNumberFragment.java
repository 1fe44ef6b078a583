/*
 * Lets a signed-in user register or replace the phone number used for WhatsApp banking. On
 * creation it asks the server for the current number through RoboSpice, presets the country code
 * to 258, and builds the country-code spinner from numbered string resources, which it also saves
 * through CountryCodeData. The lookup result chooses between the add and update titles and fills
 * currentNumber, which later blocks submitting that same number again. Confirm validates the
 * entered number and then posts a simulation request. A response with no type opens
 * WhatsappPhoneNumberConfirmationFragment with both request and response, and any other result
 * goes to ErrorHandler.
 */
package mz.co.bci.banking.Private.WhatsappPhoneNumber;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.ArrayList;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.CountryCodeSpinnerAdapter;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.CountryCodeData;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;
import mz.co.bci.jsonparser.Objects.CountryCode;
import mz.co.bci.jsonparser.Objects.FilledCredential;
import mz.co.bci.jsonparser.RequestObjects.RequestAddWhatsAppNumber;
import mz.co.bci.jsonparser.RequestObjects.RequestGetWhatsAppNumber;
import mz.co.bci.jsonparser.Responseobjs.ResponseAddWhatsAppNumber;
import mz.co.bci.jsonparser.Responseobjs.ResponseCountryCodeList;
import mz.co.bci.jsonparser.Responseobjs.ResponseGetWhatsAppNumber;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;

import org.apache.commons.lang3.StringUtils;

public class WhatsappPhoneNumberFragment extends SessionActivity {

	protected final String TAG = "WhatsappPhoneNumberFrag";

	private Button buttonConfirm;

	private LinearLayout linearLayoutOldNumber;

	private EditText editTextMobileNumberCode;

	private EditText editTextPhoneNumberValue;

	private EditText  editTextCurrentPhoneNumberValue;

	private LayoutInflater inflater;

	private ViewGroup container;

	private View fragmentView;

	private RequestAddWhatsAppNumber requestAddWhatsAppNumber;

	private String mobileNumber;

	/**
	 * Country code without the plus sign; setCountryCode compares the chosen code against it to
	 * pick the 9-character length limit.
	 */
	private final String MOZ_PHONE_CODE = "258";

	private final String MOZ_ISO_CODE = "MZ";

	/**
	 * Number already registered, stored with a leading plus, for example "+258821234567"; it stays
	 * null when the server returns none, and that turns off the same-number check.
	 */
	private String currentNumber;

	private Spinner spinnerCountryCode;

	// Mozambique phone number: 9 digits starting with 8
	private final String MOZ_PHONE_NUMEBER_REGEX = "^8[0-9]{8}$";

	// An international phone number can have any number of digits
	private final String INT_PHONE_NUMEBER_REGEX = "\\d+";

	// 9 characters are for Mozambique phone number
	private final int MOZ_PHONE_NUMBER_LENGHT = 9;

	// 14 characters are for international phone number
	private final int INT_PHONE_NUMBER_LENGHT = 14;

	/**
	 * Spinner index of the user's last pick; -1 means nothing has been picked yet, and
	 * formatCountryCodeChooser restores the index when it is not -1.
	 */
	private int spinnerCountryCodePosition = -1;

	private String lastValidCountryCode = null;

	/**
	 * Started in onCreate and asked to stop in onDestroy; both server requests and both
	 * pending-listener reattachments go through this manager.
	 */
	private SpiceManager spiceManager = new SpiceManager( InMemorySpringAndroidSpiceService.class );

	/**
	 * This method assumed a 9 digit Mozambique phone number
	 */
	public static boolean isMozambiqueMobileOperator(String phoneNumber) {

		// authorized Mozambique operator code
		String authorizedMozPhoneNumberPreffix = "82,83,84,85,86,87";

		// A non-null value whose length is not exactly nine is rejected before its prefix is read;
		// for example "841234567" passes the length test and its prefix "84" is then looked up.
		if (phoneNumber != null && phoneNumber.length() != 9) {
			return false;
		}

		// A substring test on the comma-separated list, so the two-character prefix counts as
		// authorized when it appears anywhere in that string.
		return authorizedMozPhoneNumberPreffix.contains(phoneNumber.substring(0, 2));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Log.d(TAG, "WhatsappPhoneNumberFragment onCreate");

		// The manager is started before the listeners are reattached; addListenerIfPending
		// connects a listener to a matching request that is still pending, so an earlier request
		// can report to this instance.
		spiceManager.start( this );  
		spiceManager.addListenerIfPending(ResponseAddWhatsAppNumber.class, null,  new WhatsappSimulateRequestListener());
		spiceManager.addListenerIfPending(ResponseGetWhatsAppNumber.class, null,  new WhatsappGetRequestListener());

		setContentView(R.layout.whatsapp_banking_add_number_fragment_layout);

		editTextMobileNumberCode = (EditText) findViewById(R.id.editTextMobileNumberCode);

		editTextPhoneNumberValue = (EditText) findViewById(R.id.editTextPhoneNumberValue);
		editTextCurrentPhoneNumberValue = (EditText) findViewById(R.id.editTextCurrentPhoneNumberValue);
		linearLayoutOldNumber = (LinearLayout) findViewById(R.id.linearLayoutOldNumber);
		spinnerCountryCode = (Spinner) findViewById(R.id.spinnerCountryCode);
		linearLayoutOldNumber.setVisibility(View.GONE);
		ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.whatsapp_banking_mobile), null);
		showActionBarItens(R.drawable.bci_logo_selector, null, true);

		buttonConfirm = (Button) findViewById(R.id.buttonConfirm);

		buttonConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onConfirm();
			}
		});

		// The number lookup runs asynchronously, setCountryCode puts "+258" and its length filter
		// on the fields, and getCountryCodeList then builds the spinner and selects the Mozambique
		// entry itself.
		getWhatsappNumber();
		setCountryCode(MOZ_PHONE_CODE, true);
		getCountryCodeList();
	}

	@Override
	public void onDestroy() {

		spiceManager.shouldStop();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:

			finish();
			break;
		}

		return true;
	}

	private void getWhatsappNumber() {

		BasePostSpiceRequest<ResponseGetWhatsAppNumber> dr = 
				new BasePostSpiceRequest<ResponseGetWhatsAppNumber>(ResponseGetWhatsAppNumber.class, new RequestGetWhatsAppNumber(),  getSupportFragmentManager(), "json/priv/whtsapp/get/post");
		
		// A null retry policy means a failed lookup is reported once and is not retried.
		dr.setRetryPolicy(null);
		spiceManager.execute( dr, new WhatsappGetRequestListener());  
	}

	private void onConfirm() {

		String spinerTextValue = editTextMobileNumberCode.getText().toString();

		String editTextPhoneNumber = editTextPhoneNumberValue.getText().toString();

		// validateFields shows its own error dialog; the combined number below is built either way
		// but is sent only when validFields is true.
		boolean validFields = validateFields(editTextPhoneNumber, spinerTextValue);

		// Joins the code field and the number, then removes the plus: "+258" and "821234567" give
		// "258821234567".
		mobileNumber = editTextMobileNumberCode.getText() + editTextPhoneNumberValue.getText().toString();
		mobileNumber = mobileNumber.replace("+", "");

		if (validFields) {

			requestAddWhatsAppNumber = new RequestAddWhatsAppNumber();

			requestAddWhatsAppNumber.setPhoneNumber(mobileNumber);

			AuthenticationMethod defaultAuthenticationMethod = PersistentData.getSingleton().getDefaultAuthenticationMethod();

			// Without a default authentication method, the request is sent with no filled
			// credential.
			if (defaultAuthenticationMethod != null) {

				FilledCredential filledCredential = new FilledCredential(String.valueOf(defaultAuthenticationMethod.getType()));

				requestAddWhatsAppNumber.setFilledCred(filledCredential);
			}
						
			BasePostSpiceRequest<ResponseAddWhatsAppNumber> dr = 
					new BasePostSpiceRequest<ResponseAddWhatsAppNumber>(ResponseAddWhatsAppNumber.class, requestAddWhatsAppNumber,  getSupportFragmentManager(), "json/priv/whtsapp/create/simul");
			
			dr.setRetryPolicy(null);
			spiceManager.execute( dr, new WhatsappSimulateRequestListener());  
		}
	}
	
	/**
	 * A response with a null type counts as success; a null response, or one that has a type, goes
	 * to ErrorHandler.
	 */
	public void onRequestWhatsappSimulationComplete(ResponseAddWhatsAppNumber response) {

		if (response != null && response.getType() == null) {

			Intent intent = new Intent(this, WhatsappPhoneNumberConfirmationFragment.class);
			intent.putExtra(ActivitiesWorkFlow.WHATSAPP_NUMBER_RESPONSE_TAG, response);
			intent.putExtra(ActivitiesWorkFlow.WHATSAPP_NUMBER_REQUEST_TAG, requestAddWhatsAppNumber); 
			startActivity(intent);
			return;
		}
		ErrorHandler.handlePrivateError(response, this);

	}

	public void onRequestWhatsappGetComplete(ResponseGetWhatsAppNumber response) {
		
		if (response != null) {

			if (response.getPhoneNumber() != null) {
				
				// A plus is added in front so the stored value has the same form as countryCode +
				// mobileNumber in validateFields, for example "+258821234567".
				String phoneNumber = "+"+response.getPhoneNumber();
				editTextCurrentPhoneNumberValue.setText(phoneNumber);
				currentNumber = phoneNumber;
				linearLayoutOldNumber.setVisibility(View.VISIBLE);
				ActionBarTitle.setActionBarTitle(this, getResources().getString(R.string.whatsapp_banking_update_title), null);
				
			} else {
				
				// With no number on record, the old-number row stays hidden and the add title is
				// used.
				ActionBarTitle.setActionBarTitle(this, getResources().getString(R.string.whatsapp_banking_add_title), null);
			}
		}
	}
	
	private boolean validateFields(String mobileNumber, String countryCode) {

		boolean validFields = true;
		ArrayList<String> errors = new ArrayList<String>();

		// The operator check runs only when the code field is exactly "+258"; e.g. "+258" with
		// "911234567" fails because "91" is not in the list, and an empty number fails the length
		// test. Any other code is checked only for empty fields.
		if (countryCode.equals("+258") && !isMozambiqueMobileOperator(mobileNumber)) {

			errors.add(getString(R.string.whatsapp_banking_wrong_phone_number));

		} else {

			if (countryCode.isEmpty() || mobileNumber.isEmpty()) {

				errors.add(getString(R.string.whatsapp_banking_wrong_phone_number));
			}
		}
		
		// With "+258821234567" on record, entering "+258" and "821234567" builds the same string,
		// and the same-number error is added.
		if (currentNumber != null) {
			
			String newPhoneNumber = countryCode+mobileNumber;
			if (currentNumber.equals(newPhoneNumber)) {
				
				errors.add(getString(R.string.whatsapp_banking_current_same_as_phone_number));	
			}
		}

		// All collected messages are shown together in a single dialog, and validation then fails.
		if (!errors.isEmpty()) {

			DynamicErrorDialogFragment dedf = new DynamicErrorDialogFragment(getResources().getString(R.string.error), errors, this);
			dedf.show();
			validFields = false;
		}
		
		return validFields;
	}
	
	/**
	 * Builds the spinner list from string resources named code_NNN, name_NNN and iso_NNN, where
	 * NNN is the index left-padded to three digits, so index 1 gives "001".
	 */
	private void getCountryCodeList() {

		Log.d(TAG, "getCountryCodeList!"); 

		// list with country codes, names, .. 
		List<CountryCode> list = new ArrayList<CountryCode>();
		int k = 1;

		String sk = "" + k;
		sk = StringUtils.leftPad(sk, 3, "0");
		String keyCode = "code_" + sk;

		int resIDCode = 0;
		resIDCode = this.getResources().getIdentifier(keyCode, "string", this.getPackageName());

		String strResCode="";

		// getIdentifier returns 0 when no resource has that name, and that case becomes an empty
		// string here.
		if (resIDCode==0) {
			strResCode = "";
		} else {
			strResCode =  (String) this.getResources().getText(resIDCode);
		}

		String keyName = "name_" + sk;

		int resIDName = 0;
		resIDName = this.getResources().getIdentifier(keyName, "string", this.getPackageName());

		String strResName = "";

		if (resIDName==0) { 
			strResName = "";
		} else {
			strResName =   (String) this.getResources().getText(resIDName);
		}

		String keyIso = "iso_" + sk;

		int resIDIso = 0;
		resIDIso = this.getResources().getIdentifier(keyIso, "string", this.getPackageName());

		String strResIso = "";

		if (resIDIso==0) { 
			strResIso = "";
		} else {
			strResIso =   (String) this.getResources().getText(resIDIso);
		}

		// The list ends at the first index whose code or name is missing or blank; an empty ISO
		// value does not end it.
		while ( StringUtils.isNotBlank(strResCode) && StringUtils.isNotBlank(strResName)) {

			CountryCode cc = new CountryCode();
			// code
			cc.setCode(strResCode);
			// name
			cc.setName(strResName);
			// iso
			cc.setIso(strResIso);

			list.add(cc);

			// next code name set

			k++;
			sk = "" + k;
			sk = StringUtils.leftPad(sk, 3, "0");
			keyCode = "code_" + sk;

			resIDCode = 0;
			resIDCode = this.getResources().getIdentifier(keyCode, "string", this.getPackageName());

			if (resIDCode==0) {
				strResCode = "";
			} else {
				//catching exceptions here so code doesnt crash
				try {
					strResCode = (String) this.getResources().getText(resIDCode);
				} catch (Resources.NotFoundException e) {
					continue;
				}
			}

			try {
				keyName = "name_" + sk;

				resIDName = 0;
				resIDName = this.getResources().getIdentifier(keyName, "string", this.getPackageName());

				if (resIDName==0) {
					strResName = "";
				} else {
					strResName =   (String) this.getResources().getText(resIDName);
				}

				keyIso = "iso_" + sk;

				resIDIso = 0;
				resIDIso = this.getResources().getIdentifier(keyIso, "string", this.getPackageName());

				if (resIDIso==0) {
					strResIso = "";
				} else {
					strResIso =   (String) this.getResources().getText(resIDIso);
				}
			} catch (Resources.NotFoundException e) {
				// resource not found, keep the previous values
			}
		}


		// Mozambique entry built from the constants; it is added only when the list does not
		// already contain it according to CountryCode's equals.
		CountryCode bciCurrentCode = new CountryCode();
		bciCurrentCode.setCode(MOZ_PHONE_CODE);
		bciCurrentCode.setName(getResources().getString(R.string.voucher_phone_default_country)); // MOZ
		bciCurrentCode.setIso(MOZ_ISO_CODE); // MZ

		if ( list.isEmpty() || !(list.contains(bciCurrentCode))) {

			list.add(bciCurrentCode); 
		}

		// add all country codes to db
		CountryCodeData.addCountryCodes(list);

		ResponseCountryCodeList responseCountryCodeList = new ResponseCountryCodeList(); 
		responseCountryCodeList.setCountryCodes(list);

		formatCountryCodeChooser(responseCountryCodeList);

		// Makes Mozambique the first selection; a position of -1 means it was not found, and the
		// spinner keeps its default.
		int bciCurrentCodePosition = list.indexOf(bciCurrentCode);

		if (bciCurrentCodePosition > -1) {
			spinnerCountryCode.setSelection(bciCurrentCodePosition);
		}
	}

	/**
	 * Gives the code a leading plus, writes it to the code field, and limits the number field to 9
	 * characters for 258 and 14 for any other code; for example "351" becomes "+351" with a
	 * 14-character limit. A null code changes nothing.
	 */
	private void setCountryCode(String countryCode, boolean setSpiner) {

		if (countryCode == null) {
			return;
		} 

		lastValidCountryCode = countryCode.replace("+","");

		if (!countryCode.startsWith("+")) {
			countryCode = "+" + countryCode;
		}

		editTextMobileNumberCode.setText(countryCode);

		String phoneCode = countryCode.replace("+", "");

		InputFilter filterArray[] = new InputFilter[1];

		if (MOZ_PHONE_CODE.equals(phoneCode)) {

			filterArray[0] = new InputFilter.LengthFilter(MOZ_PHONE_NUMBER_LENGHT);

		} else {

			filterArray[0] = new InputFilter.LengthFilter(INT_PHONE_NUMBER_LENGHT);
		}

		editTextPhoneNumberValue.setFilters(filterArray);

		if (setSpiner) {

			// The lookup builds a CountryCode that carries only the code, so finding it depends on
			// CountryCode's equals matching on the code alone.
			CountryCode bciCurrentCode = new CountryCode();
			bciCurrentCode.setCode(phoneCode);

			int bciCurrentCodePosition = CountryCodeData.getAllCountryCodes().indexOf(bciCurrentCode);

			if (bciCurrentCodePosition > -1) {

				spinnerCountryCode.setSelection(bciCurrentCodePosition);
			}
		}
	}

	private void formatCountryCodeChooser(final ResponseCountryCodeList response) {

		spinnerCountryCode.setAdapter(new CountryCodeSpinnerAdapter(
				this, R.layout.row_spinner_country_code_chooser,
				response.getCountryCodes()));

		spinnerCountryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				String code = ""
						+ response.getCountryCodes().get(position).getCode();

				// Passing false stops setCountryCode from setting the spinner selection again
				// while a selection is being handled.
				setCountryCode(code, false);

				spinnerCountryCodePosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		// Restores the user's last pick when the adapter is built again after a choice was made.
		if (spinnerCountryCodePosition != -1) {
			spinnerCountryCode.setSelection(spinnerCountryCodePosition);
		}
	}

	
	/**
	 * Connects the lookup request to the activity: success goes to onRequestWhatsappGetComplete,
	 * failure goes to ErrorHandler with a null response, and progress goes to
	 * LoadingFragmentHandler.
	 */
	private final class WhatsappGetRequestListener implements  RequestProgressListener , RequestListener<ResponseGetWhatsAppNumber> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ErrorHandler.handlePrivateError(null, WhatsappPhoneNumberFragment.this, spiceException);
		}

		@Override
		public void onRequestSuccess(ResponseGetWhatsAppNumber result) {
			onRequestWhatsappGetComplete(result);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, WhatsappPhoneNumberFragment.this);
		}
	}
	
	
	/**
	 * Same routing for the add simulation request, except that success goes to
	 * onRequestWhatsappSimulationComplete.
	 */
	private final class WhatsappSimulateRequestListener implements  RequestProgressListener , RequestListener<ResponseAddWhatsAppNumber> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ErrorHandler.handlePrivateError(null, WhatsappPhoneNumberFragment.this, spiceException);
		}

		@Override
		public void onRequestSuccess(ResponseAddWhatsAppNumber result) {
			onRequestWhatsappSimulationComplete(result);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, WhatsappPhoneNumberFragment.this);
		}
	}
}
