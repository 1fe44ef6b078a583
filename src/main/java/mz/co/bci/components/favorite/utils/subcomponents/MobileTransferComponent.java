/*
 * Provides an Android view where the user picks a mobile wallet entity from a spinner and types a
 * phone number for a mobile-transfer favorite. The constructor inflates the layout, binds the
 * spinner and edit text, then fetches the wallet entity list asynchronously through the
 * SpiceManager. On success the listener fills the spinner, installs a selection handler that
 * stores the chosen wallet in mobileWallet and, when a FavoriteMeter was supplied, preselects its
 * entity and phone. validateFields checks the wallet choice and phone number, and getRequestData
 * then copies them into the meter; getRequestData needs mobileWallet to be set, which
 * validateFields checks.
 */
package mz.co.bci.components.favorite.utils.subcomponents;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.components.Adapters.MobileWalletSimpleSpinnerAdapter;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.components.favorite.utils.Utils;
import mz.co.bci.components.favorite.utils.bind.UiBinderInterface;
import mz.co.bci.jsonparser.Objects.MobileWallet;
import mz.co.bci.jsonparser.Responseobjs.FavoriteMeter;
import mz.co.bci.jsonparser.Responseobjs.FavoriteMeterData;
import mz.co.bci.jsonparser.Responseobjs.ResponseMobileWalletEntityList;
import mz.co.bci.jsonparser.communication.Constants;
import mz.co.bci.jsonparser.communication.TransactionCode;
import mz.co.bci.spiceRequests.BaseGetSpiceRequest;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class MobileTransferComponent extends LinearLayout implements UiBinderInterface{

	/**
	 * Wallet chosen in the spinner; only the selection listener sets it, so it stays null until an
	 * entry after position 0 is selected.
	 */
	private MobileWallet mobileWallet;
	//Layout components
	private EditText editTextPhoneNumberValue;
	private Spinner spinnerTypeMobileTransferChooser;
	//Other vars
	private final Activity context;
	private final View view;
	private final SpiceManager spiceManager;
	/**
	 * Favorite being edited, or null when creating a new one; getRequestData writes into this same
	 * object when present.
	 */
	private FavoriteMeter meter;
	private final FragmentManager fragmentManager;

	public MobileTransferComponent(FragmentManager fragmentManager, SpiceManager spiceManager, Activity context, FavoriteMeter meter) {
		super(context);
		this.context = context;
		this.spiceManager = spiceManager;
		this.meter = meter;
		this.fragmentManager = fragmentManager;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the inflated layout becomes a child of this LinearLayout, so
		// findViewById on the returned view reaches its widgets.
		view = inflater.inflate(R.layout.mobile_transfer_layout_container, this,true);
		// Binding must come before initialisation, because the request callback and keyboard
		// helper use the bound spinner and view.
		bindComponents();
		initBoundLayoutComponents();
	}

	private void initBoundLayoutComponents(){
		//init spinner
		getMobileWalletEntityList();
		//hide keyboard
		hideKeyBoard(context);
	}

	private void bindComponents() {
		spinnerTypeMobileTransferChooser = (Spinner) view.findViewById(R.id.spinnerTypeMobileTransferChooser);
		editTextPhoneNumberValue = (EditText) view.findViewById(R.id.editTextPhoneNumberValue);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Inserts the inflated view as the first child.
		addView(view, 0);
	}

	/**
	 * Reuses the stored meter and its data when present, otherwise creates new ones, then stores
	 * the wallet's entity id as additionalField and the raw phone text; for example wallet id X
	 * and text "841234567" give additionalField X and phoneNumber "841234567".
	 */
	@Override
	public FavoriteMeter getRequestData() {

		//Create a request or get an already created meter
		FavoriteMeter meter = new FavoriteMeter();
		FavoriteMeter nMeter = this.meter;
		if (nMeter!=null)
			meter = nMeter;
		//Get inner data
		FavoriteMeterData data = meter.getData();
		if (data== null)
			data = new FavoriteMeterData();
		//update inner data
		data.setAdditionalField(this.mobileWallet.getEntityId());
		data.setPhoneNumber(editTextPhoneNumberValue.getText().toString());
		//reset meter
		meter.setData(data);
		return meter;
	}

	@Override
	public boolean validateFields(final FavoriteMeter meter) {

		// A phone number is accepted only if, after removing "+258", it starts with one of these
		// two-digit prefixes.
		final List<String>  validPrefixes = Arrays.asList("82","83","84","85","86","87");
		final ArrayList<String> errorMessages = new ArrayList<>();

		//Validate mobileType
		final String numberPhone = editTextPhoneNumberValue.getText().toString();
		// Detects the placeholder entry by comparing the selected row's text with the "select
		// entity" string.
		View view = spinnerTypeMobileTransferChooser.getSelectedView();
		if (view!= null)
		if (((TextView) view.findViewById(R.id.typeMobileTransferTextView)).getText().toString().equalsIgnoreCase(context.getString(R.string.error_select_entity))) {
			// Each failing check clears the list first, so only the last failing check's message
			// is shown; with no wallet and text "12345", only the phone error appears.
			errorMessages.clear();
			errorMessages.add(context.getString(R.string.select_any_movel_account));
		}
		if (mobileWallet == null) {
			errorMessages.clear();
			errorMessages.add(context.getString(R.string.select_any_movel_account));
		}

		// Example: "+258841234567" becomes "841234567", whose first two characters "84" are in the
		// list; "911234567" yields "91" and fails.
		if (!validPrefixes.contains(StringUtils.substring(StringUtils.removeStart(numberPhone, "+258"), 0, 2))) {
			errorMessages.clear();
			errorMessages.add(context.getString(R.string.error_phone_number));
		}

		// Length is measured on the raw text, prefix included, so "84123456" (8 characters) fails
		// even though its prefix is valid.
		if(numberPhone.length()<9)
		{
			errorMessages.clear();
			errorMessages.add(context.getString(R.string.error_phone_number));
		}

		if (!errorMessages.isEmpty())
		{
			// The dialog needs context to be an AppCompatActivity; the cast fails otherwise.
			new DynamicErrorDialogFragment(
					getResources().getString(R.string.error), errorMessages, (AppCompatActivity) context).show();
			return false;
		}
		return true;
	}

	/**
	 * Appends amount and phone messages to msgs and returns the same list; a non-numeric or empty
	 * amount skips all amount checks, and the phone must be exactly 9 characters.
	 */
	private ArrayList<String> validateEmola(String telefone, MobileWallet mobEntity, ArrayList<String> msgs, String value) {
		if (value!=null&&!value.isEmpty())
			if (NumberUtils.isNumber(value))
		{
			double amount = Double.parseDouble(value);

			if (amount < 0) {
				msgs.add(getResources().getString(R.string.error_invalid_amount));
			}
			if (mobEntity!=null)
			if(new BigDecimal(value).compareTo(mobEntity.getMaxAuthorized())>0) {
				msgs.add(getResources().getString(R.string.error_maximum_amount_authorized_mpesa).replace("{1}", FormatterClass.formatNumberToDisplay(mobEntity.getMaxAuthorized(),2)));
			}

			if (mobEntity!=null)
			if(mobEntity.getMinAuthorized().compareTo(new BigDecimal(value))>0) {
				msgs.add(getResources().getString(R.string.error_minimum_amount_authorized_mpesa).replace("{1}", FormatterClass.formatNumberToDisplay(mobEntity.getMinAuthorized(),2)));
			}
		}

		if (telefone==null || telefone.equals(""))
		{
			msgs.add(getResources().getString(R.string.error_phone_number));
		}else if (telefone.length()!=9)
			msgs.add(getResources().getString(R.string.error_phone_number));

		return msgs;
	}

	/**
	 * Applies the same rules and message keys as validateEmola: non-negative amount, within the
	 * entity's minimum and maximum, and a 9-character phone.
	 */
	private ArrayList<String> validateMpesa(String telefone, MobileWallet mobEntity, ArrayList<String> msgs, String value) {

		if (value!=null&&!value.isEmpty())
			if (NumberUtils.isNumber(value))
			{
				double amount = Double.parseDouble(value);

				if (amount < 0) {
					msgs.add(getResources().getString(R.string.error_invalid_amount));
				}
				if (mobEntity!=null)
					if(new BigDecimal(value).compareTo(mobEntity.getMaxAuthorized())>0) {
						msgs.add(getResources().getString(R.string.error_maximum_amount_authorized_mpesa).replace("{1}", FormatterClass.formatNumberToDisplay(mobEntity.getMaxAuthorized(),2)));
					}

				if (mobEntity!=null)
					if(mobEntity.getMinAuthorized().compareTo(new BigDecimal(value))>0) {
						msgs.add(getResources().getString(R.string.error_minimum_amount_authorized_mpesa).replace("{1}", FormatterClass.formatNumberToDisplay(mobEntity.getMinAuthorized(),2)));
					}
			}

		if (telefone==null || telefone.equals(""))
		{
			msgs.add(getResources().getString(R.string.error_phone_number));
		}else if (telefone.length()!=9)
			msgs.add(getResources().getString(R.string.error_phone_number));

		return msgs;
	}

	/**
	 * Unlike the other two validators there is no minimum check, and the sign test uses BigDecimal
	 * instead of a double.
	 */
	private ArrayList<String> validateContaMovel(String telefone, MobileWallet mobEntity, ArrayList<String> msgs,
			String value) {

		if (value!=null&&!value.isEmpty())
			if (NumberUtils.isNumber(value))
		{
			if (new BigDecimal(value).compareTo(BigDecimal.ZERO)<0) {
				msgs.add(getResources().getString(R.string.error_invalid_amount));
			}
			if (mobEntity!=null)
				if (new BigDecimal(value).compareTo(mobEntity.getMaxAuthorized())>0) {
					msgs.add(getResources().getString(R.string.error_maximum_amount_authorized_conta_movel).replace("{1}",FormatterClass.formatNumberToDisplay(mobEntity.getMaxAuthorized(),2)));
				}
		}

		try {
			if (telefone==null || telefone.equals(""))
			{
				msgs.add(getResources().getString(R.string.error_phone_number));
			}
			else if (telefone.length()!=9)
				msgs.add(getResources().getString(R.string.error_phone_number));
		}catch (StringIndexOutOfBoundsException e)
		{
			msgs.add(getResources().getString(R.string.error_phone_number));
		}

		return msgs;
	}

	@Override
	public void enableVisualComponent(String code) {
		// Shows the view and, if the spinner already has an adapter, selects the wallet whose
		// entity id matches the label for the given transaction code, then locks the spinner.
		setVisibility(VISIBLE);
		SpinnerAdapter adapter = spinnerTypeMobileTransferChooser.getAdapter();
		if (adapter!=null)
		{
			int lastSpinnerIndex = adapter.getCount()-1;
			// Reads adapter item i but selects position i+1, the same one-position offset the
			// selection listener undoes with pos-1; the loop stops before the last adapter index.
			for (int i = 0; i < lastSpinnerIndex; i++) {
				MobileWallet wallet = (MobileWallet) adapter.getItem(i);
				if (wallet!=null)
					if (wallet.getEntityId()!=null)
					{
						String type = wallet.getEntityId();
						if (TransactionCode.MOBILE_TRANSFER_EMOLA.equals(code) &&
								type.equals(Constants.EMOLA_LABEL)) {
							spinnerTypeMobileTransferChooser.setSelection(i+1);
							break;
						}
						else if (TransactionCode.MOBILE_TRANSFER_MPESA.equals(code) &&
								type.equals(Constants.MPESA_LABEL)) {
							spinnerTypeMobileTransferChooser.setSelection(i+1);
							break;
						}
						else if (TransactionCode.MOBILE_TRANSFER_TCML.equals(code) &&
								type.equals(Constants.MOVEL_LABEL)) {
							spinnerTypeMobileTransferChooser.setSelection(i+1);
							break;
						}
					}
			}
			// Disabled after the preselection so the user cannot switch the wallet type for this
			// transaction code.
			spinnerTypeMobileTransferChooser.setEnabled(false);
		}
	}

	@Override
	public void hideKeyBoard(Activity context) {
		Utils.hideKeyBoard(context, view);
	}

	/**
	 * Requests the list of mobile wallet entities used to fill the spinner
	 */
	private void getMobileWalletEntityList() {

		BaseGetSpiceRequest<ResponseMobileWalletEntityList> request =
				new BaseGetSpiceRequest<>(ResponseMobileWalletEntityList.class,  fragmentManager,
						null, "json/pub/transfer/mobile/wallet/lst");
		LoadingFragmentHandler.keepLoadingAlive = false;
		// A null retry policy means RoboSpice does not retry the request, so a failed fetch leaves
		// the spinner without an adapter.
		request.setRetryPolicy(null);
		this.spiceManager.execute(request, new MobileWalletEntitySpiceRequestListener());
	}

	private void formatMobileWalletEntityChooser(final ResponseMobileWalletEntityList object) {
		// The adapter receives the wallet list from the response; the selection handler below
		// indexes into that same list.
		spinnerTypeMobileTransferChooser.setAdapter(new MobileWalletSimpleSpinnerAdapter(context, R.layout.row_spinner_mobile_type_transfer_chooser,object.getMobileWallets(),true));
		spinnerTypeMobileTransferChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(
					AdapterView<?> arg0, View arg1, int pos,
					long position) {
				// Position 0 is ignored and keeps any earlier choice; position 2, for example,
				// selects list entry 1.
				if (pos>0)
					mobileWallet = object.getMobileWallets().get(pos - 1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// The spinner is locked right after filling, so the wallet is only chosen by code, through
		// the edit preselection or enableVisualComponent.
		spinnerTypeMobileTransferChooser.setEnabled(false);
		// Only in edit mode are the stored entity and phone copied into the widgets.
		if (meter!=null)
			initMobileWalletEditFields();
	}

	/**
	 * Requires meter.getData() to be non-null; selects the entry whose entity id equals the stored
	 * additionalField, using the same i+1 offset, then shows the phone without "+258", so
	 * "+258841234567" appears as "841234567".
	 */
	private void initMobileWalletEditFields(){
		//init spinner
		SpinnerAdapter adapter = spinnerTypeMobileTransferChooser.getAdapter();
		FavoriteMeterData data = meter.getData();
		if (adapter!=null) {
			int lastSpinnerIndex = adapter.getCount()-1;
			for (int i = 0; i < lastSpinnerIndex; i++) {
				MobileWallet wallet = (MobileWallet) adapter.getItem(i);
				if (wallet.getEntityId().equals(data.getAdditionalField())) {
					spinnerTypeMobileTransferChooser.setSelection(i + 1);
					break;
				}
			}
		}
		String phoneNumber = data.getPhoneNumber();
		if (phoneNumber!=null){
			String phoneNumberWithoutPrefix = StringUtils.removeStart(phoneNumber, "+258");
			editTextPhoneNumberValue.setText(phoneNumberWithoutPrefix);
		}
	}

	private final class MobileWalletEntitySpiceRequestListener  implements
			RequestProgressListener, RequestListener<ResponseMobileWalletEntityList> {

		private RequestProgress reqProgress;

		@Override
		public void onRequestSuccess(ResponseMobileWalletEntityList mobileWallets) {
			// An empty or missing list leaves the spinner unfilled and the edit fields unset.
			if(mobileWallets!=null && mobileWallets.getMobileWallets()!=null && !mobileWallets.getMobileWallets().isEmpty())
				formatMobileWalletEntityChooser(mobileWallets);
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress requestProgress) {
			// Keeps the most recent progress report from the request.
			reqProgress = requestProgress;
		}
	}
}
