/*
 * Lets a signed-in user register or replace the WhatsApp number linked to their banking profile.
 * Once the view exists, it builds the country-code spinner from numbered string resources,
 * defaulting to Mozambique, and asks the server for any number already registered. Picking a
 * spinner entry sets the "+code" prefix and the digit limit for the number field. On confirm, the
 * fields are checked and a simulation request is posted. A successful reply opens the confirmation
 * screen. A shared SpiceManager runs both requests, and two inner listener classes pass their
 * results back to this fragment.
 */
package mz.co.bci.banking.Private.WhatsappPhoneNumber;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.util.ArrayList;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.Adapters.CountryCodeSpinnerAdapter;
import mz.co.bci.components.DynamicErrorDialogFragment;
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
import mz.co.bci.widget.TypefacedEditTextView;

import org.apache.commons.lang3.StringUtils;

public class WhatsappPhoneNumberFragmentTablet extends Fragment {
  /*-**********************************Variables***********************************************-*/

  protected final String TAG = "WhatsappPhoneNumberFrag";

  /**
   * Country dialling code without the "+", compared against the stripped text of the code field
   * and the spinner entries.
   */
  private final String MOZ_PHONE_CODE = "258";
  private final String MOZ_ISO_CODE = "MZ";
  private final String MOZ_PHONE_NUMEBER_REGEX = "^8[0-9]{8}$"; // +258 13 characters long
  private final String INT_PHONE_NUMEBER_REGEX = "\\d+";
  /**
   * Digits allowed after the +258 prefix, matching the length rule in isMozambiqueMobileOperator.
   */
  private final int MOZ_PHONE_NUMBER_LENGHT = 9;  // +258 is 13 characters long
  /**
   * Digit limit for the number field under any country code other than 258.
   */
  private final int INT_PHONE_NUMBER_LENGHT = 14;
  /**
   * Last spinner position the user picked; -1 means none yet, so the Mozambique default may still
   * be applied.
   */
  private int spinnerCountryCodePosition = -1;

  /**
   * Country code last applied by setCountryCode, stored without the "+".
   */
  private String lastValidCountryCode = null;

  private TypefacedEditTextView editTextMobileNumberCode;
  private EditText editTextPhoneNumberValue;
  private LinearLayout linearLayoutOldNumber;
  private TypefacedEditTextView editTextCurrentPhoneNumberValue;
  private Button buttonConfirm;
  /**
   * mobileNumber is the number sent in the add request, digits only with the country code in
   * front. currentNumber is the number already registered, with a leading "+", or null if the
   * server returned none.
   */
  private String mobileNumber, currentNumber;
  private Spinner spinnerCountryCode;
  private View viewContainer;

  private Private2Activity parentActivity;

  // Spice related objects
  private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
  /**
   * Kept after onConfirm so the same request can be handed to the confirmation fragment when the
   * simulation succeeds.
   */
  private RequestAddWhatsAppNumber requestAddWhatsAppNumber;
  /*-**************************************************************************************-*/

  public static boolean isMozambiqueMobileOperator(String number) {
    // A number passes when it has exactly 9 characters and its first two characters appear in the
    // operator list. For example, "841234567" passes, and "12345678" fails on length.
    boolean valid = true;


    // Mozambican mobile numbers are 9 digits long
    if (number == null || number.length() != 9) {
      valid = false;
      return valid;
    }

    String sMobileOperator = "82,83,84,85,86,87";
    String number2Digits = number.substring(0, 2);
    // A substring search on the comma-separated text, so any listed two-digit prefix such as "84"
    // matches.
    if (!sMobileOperator.contains(number2Digits)) {
      valid = false;
    }
    return valid;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    viewContainer = inflater.inflate(R.layout.whatsapp_banking_add_number_fragment_layout, container, false);

    // Mobile
    editTextMobileNumberCode = (TypefacedEditTextView) viewContainer.findViewById(R.id.editTextMobileNumberCode);
    editTextPhoneNumberValue = (EditText) viewContainer.findViewById(R.id.editTextPhoneNumberValue);
    linearLayoutOldNumber = (LinearLayout) viewContainer.findViewById(R.id.linearLayoutOldNumber);
    editTextCurrentPhoneNumberValue = (TypefacedEditTextView) viewContainer.findViewById(R.id.editTextCurrentPhoneNumberValue);
    spinnerCountryCode = (Spinner) viewContainer.findViewById(R.id.spinnerCountryCode);

    // hide current number view by default
    linearLayoutOldNumber.setVisibility(View.GONE);

    buttonConfirm = (Button) viewContainer.findViewById(R.id.buttonConfirm);

    return viewContainer;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Set before the requests below, because they use the activity's fragment manager and their
    // callbacks report through it.
    parentActivity = (Private2Activity) super.getActivity();

    buttonConfirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onConfirm();
      }
    });

    // Fills the spinner before the server call, so the code prefix and length filter are in place
    // while the registered number loads.
    getCountryCodeList();
    getWhatsappNumber();

  }

  @Override
  public void onDestroy() {
    // Stops the service connection begun in onCreate.
    if (spiceManager.isStarted()) {
      spiceManager.shouldStop();
    }
    super.onDestroy();
  }

  /**
   * Starts the spice manager and reattaches listeners to pending requests
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Starts before onViewCreated, which runs later in the lifecycle and needs the manager running
    // to execute requests.
    spiceManager.start(getActivity());

    // Reattaches the listeners to requests still pending, for example after the fragment is
    // recreated, so their results still reach this fragment.
    spiceManager.addListenerIfPending(ResponseAddWhatsAppNumber.class, null, new WhatsappSimulateRequestListener());
    spiceManager.addListenerIfPending(ResponseGetWhatsAppNumber.class, null, new WhatsappGetRequestListener());
  }

  private void getWhatsappNumber() {
    final BasePostSpiceRequest<ResponseGetWhatsAppNumber> simulateRequest = new BasePostSpiceRequest<ResponseGetWhatsAppNumber>(ResponseGetWhatsAppNumber.class,
        new RequestGetWhatsAppNumber(), parentActivity.getSupportFragmentManager(), "json/priv/whtsapp/get/post");
    // A null retry policy means a failed call is not retried and goes straight to the listener's
    // failure path.
    simulateRequest.setRetryPolicy(null);
    spiceManager.execute(simulateRequest, new WhatsappGetRequestListener());
  }

  private void onConfirm() {
    String currentCode = editTextMobileNumberCode.getText().toString();
    String currentNumber = editTextPhoneNumberValue.getText().toString();

    // Validation takes the code and the digits separately, because the 258 rule checks only the
    // digits.
    boolean isValid = validateFields(currentNumber, currentCode);


    // Joins the code field and the digits, then strips the "+". For example, "+258" and
    // "841234567" give "258841234567".
    currentNumber = editTextMobileNumberCode.getText() + editTextPhoneNumberValue.getText().toString();
    mobileNumber = currentNumber.replace("+", "");

    if (isValid) {
      requestAddWhatsAppNumber = new RequestAddWhatsAppNumber();
      requestAddWhatsAppNumber.setPhoneNumber(mobileNumber);
      AuthenticationMethod method = PersistentData.getSingleton().getDefaultAuthenticationMethod();
      // The default authentication method, when one exists, is sent as a credential holding only
      // its type.
      if (method != null) {
        requestAddWhatsAppNumber.setFilledCred(new FilledCredential(String.valueOf(method.getType())));
      }
      final BasePostSpiceRequest<ResponseAddWhatsAppNumber> simulateRequest = new BasePostSpiceRequest<>(ResponseAddWhatsAppNumber.class,
              requestAddWhatsAppNumber, parentActivity.getSupportFragmentManager(), "json/priv/whtsapp/create/simul");
      simulateRequest.setRetryPolicy(null);
      spiceManager.execute(simulateRequest, new WhatsappSimulateRequestListener());
    }
  }

  /**
   * A reply with a null type counts as success. Anything else, including a null reply, goes to the
   * shared error handler.
   */
  public void onRequestWhatsappSimulationComplete(ResponseAddWhatsAppNumber response) {
    if (response != null && response.getType() == null) {
      FragmentTransaction fragmentTransaction = this.getActivity().getSupportFragmentManager().beginTransaction();
      WhatsappPhoneNumberConfirmationFragmentTablet fragment = new WhatsappPhoneNumberConfirmationFragmentTablet(requestAddWhatsAppNumber, response);
      fragmentTransaction.replace(R.id.frameContent, fragment);
      // Added to the back stack, so Back from the confirmation screen returns to this form.
      fragmentTransaction.addToBackStack("whatsappNumber");
      fragmentTransaction.commit();

    } else {
      ErrorHandler.handlePrivateError(response, this.parentActivity);
    }
  }

  public void onRequestWhatsappGetComplete(ResponseGetWhatsAppNumber response) {
    if (response != null) {
      // When a number is registered, it is shown with a "+" and kept in currentNumber for the
      // same-number check. The title switches to the update wording. With no number, the add
      // wording is used. A null reply changes nothing.
      if (response.getPhoneNumber() != null) {
        String registeredNumber = "+" + response.getPhoneNumber();
        editTextCurrentPhoneNumberValue.setText(registeredNumber);
        currentNumber = registeredNumber;
        linearLayoutOldNumber.setVisibility(View.VISIBLE);
        ActionBarTitle.setActionBarTitle(parentActivity, getResources().getString(R.string.whatsapp_banking_update_title), null);

      } else {
        ActionBarTitle.setActionBarTitle(parentActivity, getResources().getString(R.string.whatsapp_banking_add_title), null);

      }

    }
  }

  /**
   * Collects every error before showing anything, so the dialog can list a bad number and a repeat
   * of the current number together. Returns true only when the list stays empty.
   */
  private boolean validateFields(String phoneNumber, String currentCode) {
    ArrayList<String> errors = new ArrayList<>();

    // Under +258 the digits must pass the operator check. Under any other code, both fields only
    // have to be non-empty.
    if (currentCode.equals("+" + MOZ_PHONE_CODE)) {
      if (!isMozambiqueMobileOperator(phoneNumber)) {
        errors.add(getString(R.string.whatsapp_banking_wrong_phone_number));
      }
    } else if (currentCode.isEmpty() || phoneNumber.isEmpty()) {
      errors.add(getString(R.string.whatsapp_banking_wrong_phone_number));
    }

    if (currentNumber != null) {

      // Compared in "+code digits" form, the same form as currentNumber. For example, "+258" plus
      // "841234567" equals a registered "+258841234567".
      String newNumber = currentCode + phoneNumber;
      if (currentNumber.equals(newNumber)) {
        errors.add(getString(R.string.whatsapp_banking_current_same_as_phone_number));
      }

    }

    if (!errors.isEmpty()) {
      new DynamicErrorDialogFragment(this.getResources().getString(R.string.error), errors, (AppCompatActivity) this.getActivity()).show();
      return false;
    }

    return true;
  }

  private void getCountryCodeList() {
    Log.d(TAG, "getCountryCodeList!");
    List<CountryCode> countryCodes = new ArrayList<CountryCode>();

    String code;
    String name;
    String iso;
    // Index starts on #1 because this index will be concatenated to the
    // individual resource ID (001 to 999)
    Integer index = 1;
    // Pads the index to three digits, so 1 becomes "001" and 12 becomes "012", to build names like
    // code_001.
    String indexWithZeros = StringUtils.leftPad(index + "", 3, "0");
    // getIdentifier returns 0 when no resource has that name, and that case is read as an empty
    // string.
    int resourceId = getResources().getIdentifier("code_" + indexWithZeros, "string", getActivity().getPackageName());
    // If resourceId is equal to 0, then there is no such resource from
    // droid.
    code = resourceId == 0 ? "" : (String) getResources().getText(resourceId);

    resourceId = getResources().getIdentifier("name_" + indexWithZeros, "string", getActivity().getPackageName());
    name = resourceId == 0 ? "" : (String) getResources().getText(resourceId);

    resourceId = getResources().getIdentifier("iso_" + indexWithZeros, "string", getActivity().getPackageName());
    iso = resourceId == 0 ? "" : (String) getResources().getText(resourceId);

    // Reads consecutive indexes and stops at the first one whose code or name is blank. Entries
    // after a gap are never read. An entry is still added if its iso is missing.
    while (StringUtils.isNotBlank(code) && StringUtils.isNotBlank(name)) {
      CountryCode cc = new CountryCode();
      cc.setCode(code);
      cc.setName(name);
      cc.setIso(iso);
      countryCodes.add(cc);

      index++;
      indexWithZeros = StringUtils.leftPad(index + "", 3, "0");
      try {
        resourceId = getResources().getIdentifier("code_" + indexWithZeros, "string", getActivity().getPackageName());
        code = resourceId == 0 ? "" : (String) getResources().getText(resourceId);

        resourceId = getResources().getIdentifier("name_" + indexWithZeros, "string", getActivity().getPackageName());
        name = resourceId == 0 ? "" : (String) getResources().getText(resourceId);

        resourceId = getResources().getIdentifier("iso_" + indexWithZeros, "string", getActivity().getPackageName());
        iso = resourceId == 0 ? "" : (String) getResources().getText(resourceId);
      } catch (Resources.NotFoundException e) {
        // Resource isn't found on Droid.
      }
    }

    CountryCode currentCountry = new CountryCode();
    currentCountry.setCode(MOZ_PHONE_CODE);
    currentCountry.setName(this.getResources().getString(R.string.voucher_phone_default_country));
    currentCountry.setIso(MOZ_ISO_CODE);

    // Adds the Mozambique entry only when the list's equality check finds no match for it, so the
    // default is always available to select.
    if (countryCodes.isEmpty() || !countryCodes.contains(currentCountry)) {
      countryCodes.add(currentCountry);
    }

    // Stored globally so setCountryCode can later find a spinner position by code.
    CountryCodeData.addCountryCodes(countryCodes);

    ResponseCountryCodeList response = new ResponseCountryCodeList();
    response.setCountryCodes(countryCodes);

    formatCountryCodeChooser(response);

    int currentCountryCodePosition = countryCodes.indexOf(currentCountry);
    // Selects Mozambique only if the user has not picked a position yet, so an earlier choice is
    // kept when the view is rebuilt.
    if (currentCountryCodePosition > -1 && spinnerCountryCodePosition == -1) {
      spinnerCountryCode.setSelection(currentCountryCodePosition);
    }
  }

  private void setCountryCode(String countryCode, boolean setSpinnerValue) {
    if (countryCode == null) {
      return;
    }
    // Store last valid country code
    lastValidCountryCode = countryCode.replace("+", "");

    // Callers may pass the code with or without "+". It is shown with one and compared without.
    if (!countryCode.startsWith("+")) {
      countryCode = "+" + countryCode;
    }

    editTextMobileNumberCode.setText(countryCode);
    countryCode = countryCode.replace("+", "");

    InputFilter[] fArray = new InputFilter[1];
    // For example, "258" limits the number field to 9 characters, and "351" allows 14.
    if (this.MOZ_PHONE_CODE.equals(countryCode)) {
      fArray[0] = new InputFilter.LengthFilter(MOZ_PHONE_NUMBER_LENGHT);
    } else {
      fArray[0] = new InputFilter.LengthFilter(INT_PHONE_NUMBER_LENGHT);
    }
    editTextPhoneNumberValue.setFilters(fArray);

    // Set country spinner
    if (setSpinnerValue) {
      // Builds a lookup entry holding only the code and finds its position in the stored list. If
      // there is no match, the spinner is left as it is.
      CountryCode cc = new CountryCode();
      cc.setCode(countryCode);

      List<CountryCode> countries = CountryCodeData.getAllCountryCodes();
      int idx = countries.indexOf(cc);
      if (idx > -1) {
        spinnerCountryCode.setSelection(idx);
      }
    }
  }

  private void formatCountryCodeChooser(final ResponseCountryCodeList response) {

    spinnerCountryCode.setAdapter(new CountryCodeSpinnerAdapter(getActivity(), R.layout.row_spinner_country_code_chooser, response.getCountryCodes()));

    spinnerCountryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Get country code
        String cCode = "" + response.getCountryCodes().get(position).getCode();
        // Passes false, because the spinner already shows this entry.
        setCountryCode(cCode, false);

        // Store spinner last position
        spinnerCountryCodePosition = position;
      }

      @Override
      public void onNothingSelected(AdapterView<?> parentView) {
      }
    });

    // Restores the user's earlier pick on the new adapter.
    if (spinnerCountryCodePosition != -1) {
      spinnerCountryCode.setSelection(spinnerCountryCodePosition);
    }
  }
  /*-***************************************spice**************************************************-*/

  private final class WhatsappSimulateRequestListener implements RequestProgressListener, RequestListener<ResponseAddWhatsAppNumber> {
    public void onRequestFailure(SpiceException ex) {
      // Transport failures have no reply object, so only the exception is passed on.
      ErrorHandler.handlePrivateError(null, WhatsappPhoneNumberFragmentTablet.this.parentActivity, ex);
    }

    public void onRequestSuccess(ResponseAddWhatsAppNumber response) {
      onRequestWhatsappSimulationComplete(response);
    }

    @Override
    public void onRequestProgressUpdate(RequestProgress progress) {
      // Lets the shared handler show or hide the loading indicator while the request runs.
      LoadingFragmentHandler.handleProgress(progress, WhatsappPhoneNumberFragmentTablet.this.parentActivity);
    }
  }

  /**
   * Same failure and progress handling as the simulation listener, but success fills in the
   * registered number instead of moving to confirmation.
   */
  private final class WhatsappGetRequestListener implements RequestProgressListener, RequestListener<ResponseGetWhatsAppNumber> {
    public void onRequestFailure(SpiceException ex) {
      ErrorHandler.handlePrivateError(null, WhatsappPhoneNumberFragmentTablet.this.parentActivity, ex);
    }

    public void onRequestSuccess(ResponseGetWhatsAppNumber response) {
      onRequestWhatsappGetComplete(response);
    }

    @Override
    public void onRequestProgressUpdate(RequestProgress progress) {
      LoadingFragmentHandler.handleProgress(progress, WhatsappPhoneNumberFragmentTablet.this.parentActivity);
    }
  }
  /*-****************************************************************************************-*/
}
