/*
 * Shows a dialog for adding or editing a saved payment favorite: prepaid card charging by
 * reference or by NIB, service payment, TV service payment, and mobile wallet types. There are
 * three ways to open it: blank, prefilled from a payment just made (trxType plus the payment
 * object), or editing an existing FavoriteMeter. Constructors copy their inputs into the fragment
 * arguments, and onCreate reads them back. onCreateView finds the views, attaches input formatters
 * and fills fields, and the type spinner switches which containers are visible. Submit builds a
 * FavoriteMeterRequest for the selected type, validates it, and posts it to the add or edit
 * endpoint through the SpiceManager. On success it shows a message, notifies listInterface and
 * dismisses.
 */
package mz.co.bci.components;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;
import com.octo.android.robospice.request.listener.RequestStatus;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.components.Adapters.EntityListSpinnerAdapter;
import mz.co.bci.components.Adapters.ManageMeterTypeAdapter;
import mz.co.bci.components.favorite.utils.FavoriteValidatedFields;
import mz.co.bci.components.favorite.utils.FavoriteValidator;
import mz.co.bci.components.favorite.utils.bind.TvPaymentUiBinder;
import mz.co.bci.components.interfaces.ListInterfaceAdapter;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.db.ServiceInfoData;
import mz.co.bci.jsonparser.Objects.PaymentEntity;
import mz.co.bci.jsonparser.RequestObjects.FavoriteMeterRequest;
import mz.co.bci.jsonparser.RequestObjects.RequestMultichoicePayment;
import mz.co.bci.jsonparser.RequestObjects.RequestServicePayment;
import mz.co.bci.jsonparser.Responseobjs.FavoriteMeter;
import mz.co.bci.jsonparser.Responseobjs.FavoriteMeterData;
import mz.co.bci.jsonparser.Responseobjs.FavoriteMeterResponse;
import mz.co.bci.jsonparser.Responseobjs.MeterType;
import mz.co.bci.jsonparser.Responseobjs.ResponsePaymentEntity;
import mz.co.bci.jsonparser.communication.Constants;
import mz.co.bci.jsonparser.communication.TransactionCode;
import mz.co.bci.spiceRequests.BaseGetSpiceRequest;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EditTextFormatterListener;

public class FavoriteDialogFragment extends DialogFragment {

		/**
		 * The remaining fields are views found in initAllFields and the init methods. They are
		 * null until onCreateView runs, so no method that touches them may be called earlier.
		 */
		private TextView textViewTitle;
		private EditText ediTextAmount, editTextNib, editTextEntity;
		/**
		 * Rebuilt in onCreate. The instance made in the constructors comes from getActivity(),
		 * which has no activity before the fragment is attached.
		 */
		private FavoriteValidator validator;
		private LinearLayout entityContainer, referenceContainer, amountContainer, buttonContainer, cellphoneContainer, accountantContainer, 
		tvPaymentLayout, prepaidCardLayout, descriptionContainer, checkboxContainer;
		private Button buttonSubmit;
		private EditText descriptionEditText, servicePaymentAmount, servicePaymentReference;
		private EditText edittextReference;
		/**
		 * Types offered in the type spinner. Spinner position p shows list entry p - 1, because
		 * position 0 is treated as a placeholder row.
		 */
		private List<MeterType> list;
		private EditTextFormatterListener etTransferAmountListener, etReferenceListener, nibListener, servicePaymentAmountListener, 
		servicePaymentReferenceListener;
		private Spinner spinnerEntityListChooser, spinnerTypeChooser;
		private ImageView imageViewClose;
		/**
		 * Set when the user picks a type, or by initSpinnerType when the dialog is opened from a
		 * payment. The submit handler branches on selectedType.
		 */
		private MeterType selectedMeterType;
		private String selectedType;
		private Context context;
		private SpinnerAdapter adapter;
		/**
		 * Limits of the entity chosen in the entity spinner, passed to validateBCFields for
		 * reference-based prepaid charging.
		 */
		private BigDecimal minAuthorized, maxAuthorized;
		/**
		 * spinnerEntityListChooserPosition is an index into the entity list, or -1 for the
		 * placeholder row. positionType is an index into list; it stays -1 unless the user picks a
		 * type, and only then is listInterface told to reset after a save.
		 */
		private int spinnerEntityListChooserPosition, positionType =-1;
		/**
		 * Started in onCreate and stopped in onDestroy. Both the entity list request and the save
		 * request run on it, as does the TV payment binder.
		 */
		private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
		private String entity;
		private FavoriteMeter favoriteMeter;
		/**
		 * Starts as the add endpoint. initEditFields and each prepare method switch it to the edit
		 * endpoint when favoriteMeter is set.
		 */
		private String endPoint = "json/priv/favorite/add";
		private String title;
		private ListInterfaceAdapter listInterface;
		/**
		 * Success text shown after saving. It is set to the added message in onCreateView and
		 * replaced by the edited message in initEditFields.
		 */
		private String endMessage;
		private View viewContainer;
		/**
		 * Non-null only when the dialog was opened from a payment. It selects and locks the type,
		 * prefills fields and shows the agreement checkbox.
		 */
		private String trxType;
		private String fieldEntity;
		private String reference;
		private String amount;
		private String nib;
		private String chargingType;
		private int dealerId;
		private  int serviceId;
		private int packageId;
		private int periodId;
		private String currency;
		private BigDecimal value;
		private TvPaymentUiBinder binder;

	/**
	 * The system uses this no-argument constructor when it recreates the fragment; the values then
	 * come back from the arguments in onCreate.
	 */
	public FavoriteDialogFragment() {
	}

	/**
	 * Constructor of the class
	 * @param title parameter to settle title of the dialog
	 * @param list parameter to populate the spinnerTypeChooser
	 */

	public FavoriteDialogFragment(String title, List<MeterType> list, Context context) {
		// Used for a blank add (favoriteMeter is null and trxType is null); the user chooses the
		// type in the spinner.
		super();
		this.title= title;
		this.list = list;
		this.context = context;
		validator = new FavoriteValidator(getActivity());
		keepInArguments();
	}

	/**
	 * For a TV payment, copies the package fields and the value. amount is the value as text, for
	 * example a BigDecimal of 150.00 gives "150.00", and it is left null when the value is null.
	 * For any other trxType only the title, list and trxType are kept.
	 */
	public FavoriteDialogFragment(String title, List<MeterType> list, Context context, String trxType, RequestMultichoicePayment payment) {
		super();
		this.title= title;
		this.list = list;
		this.context = context;
		this.trxType = trxType;
		validator = new FavoriteValidator(getActivity());
		if(trxType.equals(TransactionCode.SERVICE_PAYMENT_TV)) {
			dealerId = payment.getDealerId();
			serviceId = payment.getServiceId();
			packageId = payment.getPackageId();
			periodId = payment.getPeriodId();
			currency = payment.getCurrency();
			value = payment.getValue();
			if(payment.getValue() != null) {
				amount = payment.getValue().toString();
			}
			
		}
		keepInArguments();
	}

	/**
	 * Prefills from a service payment. The reference-based prepaid type and the plain service
	 * payment keep entity and reference; the prepaid one also fixes chargingType to BIZST. Every
	 * other trxType is treated as NIB charging with EURONET, and it keeps the NIB. The amount is
	 * copied in all cases.
	 */
	public FavoriteDialogFragment(String title, List<MeterType> list, Context context, String trxType,	RequestServicePayment payment ) {
		super();
		this.title= title;
		this.list = list;
		this.context = context;
		this.trxType = trxType;
		validator = new FavoriteValidator(getActivity());
		if(trxType.equals(TransactionCode.PREPAID_CARD_CHARGING)){
			fieldEntity = payment.getEnt();
			reference = payment.getRef();
			chargingType = Constants.BIZST;
		}else if(trxType.equals(TransactionCode.SERVICE_PAYMENT)){
			fieldEntity = payment.getEnt();
			reference = payment.getRef();
		}else{
			chargingType = Constants.EURONET;
			nib = payment.getNib();
		}

		amount = payment.getAmount();
		keepInArguments();
	}

	/**
	 * Constructor of the class
	 * @param title parameter to settle title of the dialog
	 * @param list parameter to populate the spinnerTypeChooser
	 * @param favoriteMeter parameter to be used find out the favorite to be edited
	 */
	public FavoriteDialogFragment(String title, List<MeterType> list, Context context, FavoriteMeter favoriteMeter) {
		super();
		this.title= title;
		this.list = list;
		this.context = context;
		this.favoriteMeter = favoriteMeter;
		validator = new FavoriteValidator(getActivity());
		keepInArguments();
	}

	/**
	 * Keeps what the constructors set in the arguments too, so that a fragment the system recreates
	 * gets it back in onCreate.
	 */
	private void keepInArguments() {
		Bundle arguments = new Bundle();
		arguments.putString("title", title);
		// list must be a Serializable implementation such as ArrayList, or this cast throws a
		// ClassCastException. A null list is stored as null.
		arguments.putSerializable("list", (Serializable) list);
		arguments.putString("trxType", trxType);
		arguments.putInt("dealerId", dealerId);
		arguments.putInt("serviceId", serviceId);
		arguments.putInt("packageId", packageId);
		arguments.putInt("periodId", periodId);
		arguments.putString("currency", currency);
		arguments.putSerializable("value", value);
		arguments.putString("amount", amount);
		arguments.putString("fieldEntity", fieldEntity);
		arguments.putString("reference", reference);
		arguments.putString("chargingType", chargingType);
		arguments.putString("nib", nib);
		arguments.putSerializable("favoriteMeter", favoriteMeter);
		setArguments(arguments);
	}

	/**
	 * Set the interface to handle spinnerTypeChooser click item changed
	 * @param listInterface interface that handle action on click item changed
	 */
	public void setListInterface(ListInterfaceAdapter listInterface){
		this.listInterface = listInterface;
	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		// Needs the arguments set by keepInArguments, because getArguments() is read without a
		// null check. Both a freshly built fragment and a recreated one take their values from
		// here, so the fields set by the constructors are overwritten by the same values.
		title = getArguments().getString("title");
		list = (List<MeterType>) getArguments().getSerializable("list");
		context = getActivity();
		validator = new FavoriteValidator(getActivity());
		trxType = getArguments().getString("trxType");
		dealerId = getArguments().getInt("dealerId");
		serviceId = getArguments().getInt("serviceId");
		packageId = getArguments().getInt("packageId");
		periodId = getArguments().getInt("periodId");
		currency = getArguments().getString("currency");
		value = (BigDecimal) getArguments().getSerializable("value");
		amount = getArguments().getString("amount");
		fieldEntity = getArguments().getString("fieldEntity");
		reference = getArguments().getString("reference");
		chargingType = getArguments().getString("chargingType");
		nib = getArguments().getString("nib");
		favoriteMeter = (FavoriteMeter) getArguments().getSerializable("favoriteMeter");
		spiceManager.start(getActivity()); 
	}

	@Override
	public void onDestroy() {
		if (spiceManager.isStarted()) {
			// shouldStop lets the service unbind and release the manager. The guard skips this if
			// onCreate never started it.
			spiceManager.shouldStop();
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart(); 

		if (getDialog() == null) {
			return;
		}

		// Converts 400 dp to pixels for the current screen. For example, at a density of 2.0 the
		// width is 800 px. The height wraps the content.
		int dialogWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, getResources().getDisplayMetrics());
		int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

		getDialog().getWindow().setLayout(dialogWidth, dialogHeight); 
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The init calls below depend on this order. initAllFields must find the containers before
		// anything sets their visibility, and initPrepaidCardChargingLayout must find the NIB,
		// reference and amount fields before initEditFields and initAddChargingFavorite write into
		// them.
		viewContainer = inflater.inflate(R.layout.custom_dialog_favorite_fragment_layout, container);
		initAllFields();
		textViewTitle.setText(title);
		buttonContainer.setVisibility(View.GONE);
		imageViewClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		spinnerTypeChooser = (Spinner)viewContainer.findViewById(R.id.spinnerTypeChooser);
		adapter = new ManageMeterTypeAdapter(context,	R.layout.row_spinner_meter_type, list, true);
		spinnerTypeChooser.setAdapter(adapter);

		endMessage = context.getString(R.string.added_favorite_success_message);
		// All type-specific sections start hidden; the spinner listener or initAddChargingFavorite
		// then reveals the ones that apply.
		hideAllFields();
		spinnerTypeChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the placeholder row, so it maps to -1 and hides the prepaid,
				// description and button sections. For example, spinner position 3 becomes list
				// index 2.
				position = position -1;
				if(position > -1){
					hideAllFields();
					positionType = position;
					selectedMeterType = list.get(position);
					selectedType = selectedMeterType.getId();

					// Both prepaid types share prepaidCardLayout; initPrepaidComponent then picks
					// the reference or NIB sub-form and sets chargingType. Types not matched here
					// leave every section hidden.
					if(selectedType.equals(TransactionCode.PREPAID_CARD_CHARGING) || selectedType.equals(TransactionCode.PREPAID_CARD_CHARGING_NIB)){
						initPrepaidComponent();
						prepaidCardLayout.setVisibility(View.VISIBLE);
						descriptionContainer.setVisibility(View.VISIBLE);
					}else if(selectedType.equals(TransactionCode.SERVICE_PAYMENT)){
						initServicePayment();
					}else if(selectedType.equals(TransactionCode.SERVICE_PAYMENT_TV)){
						iniTvPaymentLayout();
					}else if(selectedType.equals(TransactionCode.MOBILE_TRANSFER_MPESA) ||
							selectedType.equals(TransactionCode.MOBILE_TRANSFER_EMOLA) || selectedType.equals(TransactionCode.MOBILE_TRANSFER_TCML)){
						initMobileWalletLayout();
					}
				}else{
					prepaidCardLayout.setVisibility(View.GONE);
					descriptionContainer.setVisibility(View.GONE);
					buttonContainer.setVisibility(View.GONE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});

		// Builds the TV payment section once, even though it stays hidden until that type is
		// chosen.
		populateLayout();

		initFieldsServicePaymentFields();
		initPrepaidCardChargingLayout();
		initEditFields();
		initDialogContainer();
		// Runs last, so a dialog opened from a payment can override the visibility and values set
		// by the steps before it.
		initAddChargingFavorite();

		return viewContainer;
	}
	
	/**
	 * Finds the entry whose id equals trxType, selects it and disables the spinner. Adapter item i
	 * appears at spinner position i + 1, hence the increment before setSelection. The loop stops
	 * one short of getCount(), so at most getCount() - 1 items are checked.
	 */
	private void initSpinnerType() {
	    int count = spinnerTypeChooser.getAdapter().getCount() - 1;
		    for (int i = 0; i < count; i++) {
		      MeterType type = (MeterType) adapter.getItem(i);
		      if(type.getId().equals(trxType)) {
		    	  i++;
		    	  selectedType = type.getId();
		    	  selectedMeterType = type;
		    	  spinnerTypeChooser.setSelection(i);
		    	  spinnerTypeChooser.setEnabled(false);
		    	  break;
		      }
		    }
    }
	
	/**
	 * Only used for the reference-based prepaid type. It selects the entity whose code equals
	 * fieldEntity from the payment, using the same item i to position i + 1 offset as the type
	 * spinner, and stores its code in entity for validation.
	 */
	private void initSpinnerEntity() {
		if(trxType.equals(TransactionCode.PREPAID_CARD_CHARGING)) {
			SpinnerAdapter spAdapter = spinnerEntityListChooser.getAdapter();
			if(adapter != null) {
				int count = spAdapter.getCount() - 1;
			    for (int i = 0; i < count; i++) {
					  PaymentEntity pe = (PaymentEntity) spAdapter.getItem(i);
					  if(pe.getCode().equals(fieldEntity)) {
						  i++;
						  entity = pe.getCode();
						  spinnerEntityListChooser.setSelection(i);
						  break;
					  }
				    }
			}
		}
	}
	
	/**
	 * For a dialog opened from a payment, it shows the agreement checkbox, description and
	 * buttons, locks the type to trxType and fills the fields from the copied payment values. The
	 * type label and spinner are then hidden entirely.
	 */
	private void initAddChargingFavorite() {
		if(trxType != null) {
			checkboxContainer.setVisibility(View.VISIBLE);
			descriptionContainer.setVisibility(View.VISIBLE);
			buttonContainer.setVisibility(View.VISIBLE);
			prepaidCardLayout.setVisibility(View.GONE);
			initSpinnerType();
			if(trxType.equals(TransactionCode.PREPAID_CARD_CHARGING)) {
				// The entity spinner only gets its items when this asynchronous request returns;
				// formatEntityListSpinnerDataChooser then calls initSpinnerEntity to select
				// fieldEntity.
				getPaymentEntityList();
				edittextReference.setText(reference);
			}else if(trxType.equals(TransactionCode.PREPAID_CARD_CHARGING_NIB)) {
				editTextNib.setText(nib);
			}else if(trxType.equals(TransactionCode.SERVICE_PAYMENT)) {
				servicePaymentReference.setText(reference);
				servicePaymentAmount.setText(amount);
				editTextEntity.setText(fieldEntity);
			}else if(trxType.equals(TransactionCode.SERVICE_PAYMENT_TV)){
				
			}
			// Always written, even for types whose form does not show this prepaid amount field.
			// If amount is null, setText shows an empty field.
			ediTextAmount.setText(amount);
			hideFavoriteTypeSpinner();
		}
	}

	private void initDialogContainer() {
		LinearLayout dialogContainer = (LinearLayout) viewContainer.findViewById(R.id.dialogContainer);
		if(dialogContainer != null) {
			// Touching the dialog background hides the soft keyboard. Returning false leaves the
			// event unconsumed, so other touch handling still runs.
			dialogContainer.setOnTouchListener((v,ev) -> {
				FragmentActivity activity = getActivity();
				if(activity != null) {
					hideKeyBoard(activity);
				}
				return false;
			});
		}
	}

	public void hideKeyBoard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Takes the window token from the dialog's root view while it exists; otherwise it falls
		// back to a new detached View.
		View variavel = viewContainer == null ? new View(activity): viewContainer;
		inputMethodManager.hideSoftInputFromWindow(variavel.getWindowToken(), 0);
	}

	/**
	 * Runs only in edit mode. It switches the button text, endpoint and success message, then
	 * selects and disables the spinner entry matching the favorite's type, with the same item i to
	 * position i + 1 offset.
	 */
	private void initEditFields() {
		if(favoriteMeter != null){
			buttonSubmit.setText(getString(R.string.edition));//update text button
			endPoint = "json/priv/favorite/edit";
			endMessage = context.getString(R.string.edited_favorite_success_message);

			// disable spinner
			if(adapter != null) {
				int count = adapter.getCount() - 1;
				  for (int i = 0; i < count; i++) {
					  MeterType meterType = (MeterType) adapter.getItem(i);
					  if (meterType.getId().equals(favoriteMeter.getType())) {
						  i++;
						  spinnerTypeChooser.setSelection(i);
						  spinnerTypeChooser.setEnabled(false);
						  break;
					  }
				  }
			}
			if(favoriteMeter.getType().equals(TransactionCode.PREPAID_CARD_CHARGING) || favoriteMeter.getType().equals(TransactionCode.PREPAID_CARD_CHARGING_NIB)){
				FavoriteMeterData data = favoriteMeter.getData();
				// A stored NIB means the favorite is NIB charging. Otherwise a non-empty entity
				// means reference charging, and the entity itself is selected later, when the
				// entity list arrives in formatEntityListSpinnerDataChooser.
				if(data.getNib() != null){
					if(data.getNib() != null){
						editTextNib.setText(data.getNib());
					}
					if(data.getAmount() != null){
						ediTextAmount.setText(data.getAmount());
					}
					if(favoriteMeter.getDescription() != null){
						descriptionEditText.setText(favoriteMeter.getDescription());
					}
					
				}else if(data.getEntity() != null && !data.getEntity().isEmpty()){
					if(data.getReference() != null){
						edittextReference.setText(data.getReference());
					}
					if(data.getAmount() != null){
						ediTextAmount.setText(data.getAmount());
					}
					if(favoriteMeter.getDescription() != null){
						descriptionEditText.setText(favoriteMeter.getDescription());
					}

				}

			}else if(favoriteMeter.getType().equals(TransactionCode.SERVICE_PAYMENT)){
				FavoriteMeterData data = favoriteMeter.getData();
				// String.valueOf is called on a value already checked for null, so the field never
				// shows the text "null".
				if(data.getEntity() != null && !data.getEntity().isEmpty()){
					editTextEntity.setText(String.valueOf(data.getEntity()));
				}
				if(data.getReference() != null){
					servicePaymentReference.setText(data.getReference());
				}
				if(data.getAmount() != null){
					servicePaymentAmount.setText(data.getAmount());
				}
				if(favoriteMeter.getDescription() != null){
					descriptionEditText.setText(favoriteMeter.getDescription());
				}

			}else if(favoriteMeter.getType().equals(TransactionCode.SERVICE_PAYMENT_TV)){
			}
		}
	}

	/**
	 * Resets every section to GONE, so that switching types never leaves the previous type's
	 * fields visible.
	 */
	private void hideAllFields() {
		entityContainer.setVisibility(View.GONE);
		referenceContainer.setVisibility(View.GONE);
		amountContainer.setVisibility(View.GONE);
		descriptionContainer.setVisibility(View.GONE);
		cellphoneContainer.setVisibility(View.GONE);
		accountantContainer.setVisibility(View.GONE);
		tvPaymentLayout.setVisibility(View.GONE);
		buttonContainer.setVisibility(View.GONE);
		prepaidCardLayout.setVisibility(View.GONE);
		checkboxContainer.setVisibility(View.GONE);
	}

	private void initAllFields() {
		entityContainer = (LinearLayout) viewContainer.findViewById(R.id.entityContainer);
		referenceContainer = (LinearLayout) viewContainer.findViewById(R.id.referenceContainer);
		amountContainer = (LinearLayout) viewContainer.findViewById(R.id.amountContainer);
		descriptionContainer = (LinearLayout) viewContainer.findViewById(R.id.descriptionLayout);
		cellphoneContainer = (LinearLayout) viewContainer.findViewById(R.id.cellphoneContainer);
		accountantContainer = (LinearLayout) viewContainer.findViewById(R.id.accountantContainer);
		tvPaymentLayout = (LinearLayout) viewContainer.findViewById(R.id.tvPaymentLayout);
		textViewTitle = (TextView) viewContainer.findViewById(R.id.textViewTitle);
		buttonContainer = (LinearLayout) viewContainer.findViewById(R.id.buttonContainer);
		imageViewClose = (ImageView) viewContainer.findViewById(R.id.imageViewClose);
		prepaidCardLayout = (LinearLayout) viewContainer.findViewById(R.id.prepaidCardLayout);
		// These three are looked up inside their containers rather than the root view, so
		// initAllFields must find the containers first.
		descriptionEditText = (EditText)descriptionContainer.findViewById(R.id.editTextDescription);
		buttonSubmit = (Button) buttonContainer.findViewById(R.id.buttonAdd);
		spinnerEntityListChooser = (Spinner)prepaidCardLayout.findViewById(R.id.spinnerEntityList);
		checkboxContainer = (LinearLayout)viewContainer.findViewById(R.id.checkboxContainer);
	}

	/**
	 * Runs for every dialog, whatever the type. It fetches the entity list, attaches the
	 * formatters to the prepaid fields and wires the Cancel and Submit buttons.
	 */
	private void initPrepaidCardChargingLayout(){
		getPaymentEntityList();
		initAmountField();
		initReferenceField();
		initNIBField();
		initButtonEventListener();
	}

	private void hideFavoriteTypeSpinner(){
		TextView textViewTypeLabel = (TextView) viewContainer.findViewById(R.id.textViewTypeLabel);
		LinearLayout spinnerLayout = (LinearLayout) viewContainer.findViewById(R.id.spinnerLayout);
		textViewTypeLabel.setVisibility(View.GONE);
		spinnerLayout.setVisibility(View.GONE);
	}

	private void initAmountField() {
		ediTextAmount = (EditText)prepaidCardLayout.findViewById(R.id.editTextTransferValue);
		if(ediTextAmount != null){
			// The TYPE_AMOUNT formatter owns this field's display format. The submit path reads
			// the value through etTransferAmountListener.getFormattedText() rather than the raw
			// text.
			etTransferAmountListener = new EditTextFormatterListener(ediTextAmount, EditTextFormatterListener.TYPE_AMOUNT);
			etTransferAmountListener.startListener();
		}
	}

	private void initReferenceField() {
		edittextReference = (EditText) prepaidCardLayout.findViewById(R.id.editTextReference);
		// Reference digits are grouped by three while typing; the request uses the formatted text
		// returned by this listener.
		etReferenceListener = new EditTextFormatterListener(edittextReference, EditTextFormatterListener.TYPE_GROUPBY3);
		etReferenceListener.startListener();	
	}

	private void initNIBField() {
		editTextNib =(EditText)prepaidCardLayout.findViewById(R.id.editTextNib);
		nibListener = new EditTextFormatterListener(editTextNib, EditTextFormatterListener.TYPE_NIB);
		nibListener.startListener();
	}

	private void initMobileWalletLayout() {
		cellphoneContainer.setVisibility(View.VISIBLE);
		amountContainer.setVisibility(View.VISIBLE);
		descriptionContainer.setVisibility(View.VISIBLE);
		buttonContainer.setVisibility(View.VISIBLE);
	}

	private void initAccountantLayout() {
		accountantContainer.setVisibility(View.VISIBLE);
		cellphoneContainer.setVisibility(View.VISIBLE);
		amountContainer.setVisibility(View.VISIBLE);
		descriptionContainer.setVisibility(View.VISIBLE);
		buttonContainer.setVisibility(View.VISIBLE);
	}


	private void iniTvPaymentLayout() {
		tvPaymentLayout.setVisibility(View.VISIBLE);
		descriptionContainer.setVisibility(View.VISIBLE);
		buttonContainer.setVisibility(View.VISIBLE);
	}

	private void populateLayout(){
		// The null check keeps the binder and its TV payment views from being initialised twice if
		// onCreateView runs again on the same instance.
		if(binder == null) {
			binder = new TvPaymentUiBinder(getActivity(), getParentFragmentManager());
			binder.init(tvPaymentLayout,spiceManager);
		}
	}

	private void initButtonEventListener() {
		Button buttonCancel = (Button) buttonContainer.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Types without a branch here, such as the mobile wallet ones, submit nothing. Prepaid
		// charging also waits until chargingType has been set by a constructor or by
		// initPrepaidComponent.
		buttonSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectedType.equals(TransactionCode.PREPAID_CARD_CHARGING) || selectedType.equals(TransactionCode.PREPAID_CARD_CHARGING_NIB)){
					if(chargingType != null) {
						preparePrepaidChargingRequest();
					}
				}else if(selectedType.equals(TransactionCode.SERVICE_PAYMENT)){
					prepareServicePaymentRequest();
				}else if(selectedType.equals(TransactionCode.SERVICE_PAYMENT_TV)){
					prepareTvServicePaymentRequest();
				}		
			}
		});
	}
	
	/**
	 * Field values come from the TV payment binder rather than from this fragment's EditTexts.
	 * Only the amount and card number are validated before the request is sent.
	 */
	private void prepareTvServicePaymentRequest() {
		FavoriteMeterRequest request = null;
    	String description = descriptionEditText.getText().toString();
    	if(binder != null) {
    		request = new FavoriteMeterRequest();
    		FavoriteMeterData data = binder.getRequestData().getData();
    		FavoriteValidatedFields validatedFields = new FavoriteValidatedFields(data.getAmount(), data.getCardNum());
    		if(binder.validateFields(validatedFields)) {
    			request.setType(selectedMeterType.getId());
    			request.setDescription(description);
    			request.setData(data);
    			if (favoriteMeter !=null) {
    				request.setId(favoriteMeter.getId());
    				endPoint = "json/priv/favorite/edit";
    			}
    			invokeSaveFavorite(request);
    		}
    	}
	}

	private void prepareServicePaymentRequest() {

		FavoriteMeterRequest request = new FavoriteMeterRequest();
		FavoriteMeterData data = new FavoriteMeterData();
		// Amount and reference are read through their formatters, while the entity code is read as
		// raw text.
		String amount = servicePaymentAmountListener.getFormattedText();
		String description = descriptionEditText.getText().toString();
		String reference = servicePaymentReferenceListener.getFormattedText();
		String entityCode = editTextEntity.getText().toString();

		// When the dialog came from a payment and the agreement box is unchecked, the amount is
		// dropped before validation. The favorite is then saved without an amount, because
		// setAmount below is skipped for null or empty values.
		if(trxType != null && checkboxContainer.getVisibility() == View.VISIBLE) {
			CheckBox checkboxAgreement = (CheckBox) checkboxContainer.findViewById(R.id.checkboxAgreement);
			if(!checkboxAgreement.isChecked()) {
				amount = null;
			}
		}
		// entityCode, reference, amount and description are all checked together; on failure no
		// request is built and nothing is sent.
		if(validator.validateServicePaymentFields(entityCode, reference, amount, description)){
			data.setEntity(entityCode);
			data.setReference(reference);

			if(amount != null && !amount.isEmpty()){
				data.setAmount(amount);
			}

			request.setType(selectedMeterType.getId());
			request.setDescription(description);
			request.setData(data);

			if (favoriteMeter !=null) {
				request.setId(favoriteMeter.getId());
				endPoint = "json/priv/favorite/edit";
			}

			invokeSaveFavorite(request);
		}
	}

	/**
	 * Method that contain logic to submit prepaid card charging request
	 */
	private void preparePrepaidChargingRequest() {		
		FavoriteMeterRequest request = new FavoriteMeterRequest();
		FavoriteMeterData data = new FavoriteMeterData();
		String amount = etTransferAmountListener.getFormattedText();
		String description = descriptionEditText.getText().toString();
		boolean validated = false;

		if(chargingType.equals(Constants.BIZST)){
			String reference = etReferenceListener.getFormattedText();
			validated = validator.validateBCFields(entity, reference, amount , description, minAuthorized, maxAuthorized, spinnerEntityListChooserPosition);
			if(validated){
				data.setEntity(entity);
				data.setReference(reference);
			}
		}else{
			String nib =nibListener.getFormattedText();
			validated = validator.validateECFields(nib, amount, description);
			if(validated){
				data.setNib(nib);
			}
		}

		// Unlike the service payment path, this check runs after validation. An amount that passed
		// validation can therefore still be left out of the saved favorite when the agreement box
		// is unchecked.
		if(trxType != null && checkboxContainer.getVisibility() == View.VISIBLE) {
			CheckBox checkboxAgreement = (CheckBox) checkboxContainer.findViewById(R.id.checkboxAgreement);
			if(!checkboxAgreement.isChecked()) {
				amount = null;
			}
		}

		if(validated){
			if(amount != null){
				data.setAmount(amount);
			}

			request.setType(selectedMeterType.getId());
			request.setDescription(description);
			request.setData(data);

			if(favoriteMeter != null){
				request.setId(favoriteMeter.getId());
				endPoint = "json/priv/favorite/edit";
			}
			invokeSaveFavorite(request);
		}
	}


	private void initServicePayment(){
		entityContainer.setVisibility(View.VISIBLE);
		referenceContainer.setVisibility(View.VISIBLE);
		amountContainer.setVisibility(View.VISIBLE);
		descriptionContainer.setVisibility(View.VISIBLE);
		buttonContainer.setVisibility(View.VISIBLE);
		// Finds the fields again and attaches new formatters each time this type is chosen,
		// replacing the listeners held in the fields.
		initFieldsServicePaymentFields();
	}


	private void initFieldsServicePaymentFields(){
		servicePaymentAmount = (EditText)amountContainer.findViewById(R.id.editTextAmount);
		servicePaymentReference = (EditText)referenceContainer.findViewById(R.id.editTextReference);
		editTextEntity = (EditText)entityContainer.findViewById(R.id.editTextEntity);

		if(servicePaymentAmount != null){
			servicePaymentAmountListener = new EditTextFormatterListener(servicePaymentAmount, EditTextFormatterListener.TYPE_AMOUNT);
			servicePaymentAmountListener.startListener();
		}

		if(servicePaymentReference != null){
			servicePaymentReferenceListener = new EditTextFormatterListener(servicePaymentReference, EditTextFormatterListener.TYPE_GROUPBY3);
			servicePaymentReferenceListener.startListener();
		}
	}

	private void initPrepaidComponent(){
		LinearLayout normalChargingContainer = (LinearLayout) prepaidCardLayout.findViewById(R.id.normal_charging_container);
		LinearLayout commonChargingContainer = (LinearLayout) prepaidCardLayout.findViewById(R.id.common_charging_container);
		LinearLayout nibChargingContainer = (LinearLayout) prepaidCardLayout.findViewById(R.id.nib_charging_container);
		LinearLayout chargingTypeContainer = (LinearLayout) prepaidCardLayout.findViewById(R.id.chargingTypeContainer);

		// The switch below runs after the type-based choice, so an absent key or the value "0"
		// always wins. It forces the reference sub-form and BIZST, and hides the charging type
		// selector.
		String prepaidCardChargingKey = ServiceInfoData.getPrepaidCardChargingKey();
		if(selectedType.equals(TransactionCode.PREPAID_CARD_CHARGING)){
			normalChargingContainer.setVisibility(View.VISIBLE);
			commonChargingContainer.setVisibility(View.VISIBLE);
			nibChargingContainer.setVisibility(View.GONE);
			buttonContainer.setVisibility(View.VISIBLE);
			descriptionContainer.setVisibility(View.VISIBLE);
			// Clears the other sub-form's field, so a value typed before switching type is not
			// carried into the request.
			editTextNib.setText("");
			chargingType = Constants.BIZST;
		}else if(selectedType.equals(TransactionCode.PREPAID_CARD_CHARGING_NIB)){
			commonChargingContainer.setVisibility(View.VISIBLE);
			nibChargingContainer.setVisibility(View.VISIBLE);
			normalChargingContainer.setVisibility(View.GONE);
			buttonContainer.setVisibility(View.VISIBLE);
			descriptionContainer.setVisibility(View.VISIBLE);
			edittextReference.setText("");
			chargingType = Constants.EURONET;
		}
		if(prepaidCardChargingKey == null || prepaidCardChargingKey.equals("0")){
			normalChargingContainer.setVisibility(View.VISIBLE);
			commonChargingContainer.setVisibility(View.VISIBLE);
			nibChargingContainer.setVisibility(View.GONE);
			chargingTypeContainer.setVisibility(View.GONE);
			chargingType = Constants.BIZST;
		}
	}

	private void getPaymentEntityList() {
		BaseGetSpiceRequest<ResponsePaymentEntity> paymentEntityRequest = 
				new BaseGetSpiceRequest<>(ResponsePaymentEntity.class, getParentFragmentManager(), null, "json/pub/payment/service/ppent/lst");
		// Sets a shared static flag on LoadingFragmentHandler before the request starts. With a
		// null retry policy the request is attempted only once.
		LoadingFragmentHandler.keepLoadingAlive = false;
		paymentEntityRequest.setRetryPolicy(null);
		spiceManager.execute(paymentEntityRequest, new PaymentEntityRequestListener());
	}

	/**
	 * Method which invoke a service to save Favorite meter
	 * @param request
	 */
	private void invokeSaveFavorite(FavoriteMeterRequest request) {
		BasePostSpiceRequest<FavoriteMeterResponse> favoriteRrequest = new BasePostSpiceRequest<>(FavoriteMeterResponse.class, request, null, endPoint);
		favoriteRrequest.setRetryPolicy(null);
		spiceManager.execute(favoriteRrequest, new SaveFavoriteRequestListener());	
	}


	private final class PaymentEntityRequestListener implements RequestProgressListener, RequestListener<ResponsePaymentEntity>{

		/**
		 * Holds the latest progress update, so that onRequestSuccess can hand it to
		 * LoadingFragmentHandler to close the loading indicator.
		 */
		private RequestProgress reqProgress;
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ErrorHandler.handlePrivateError(null, getActivity(), spiceException);	
		}

		@Override
		public void onRequestSuccess(ResponsePaymentEntity response) {
			onRequestPaymentEntityComplete(response);
			LoadingFragmentHandler.handleProgress(reqProgress, FavoriteDialogFragment.this);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress reqProgress) {
			if (reqProgress.getStatus() == RequestStatus.PENDING) {
				LoadingFragmentHandler.handleProgress(reqProgress, FavoriteDialogFragment.this);
			}
			this.reqProgress=reqProgress;		
		}
	}

	public void onRequestPaymentEntityComplete(ResponsePaymentEntity response){
		// A response counts as successful only when it is non-null and its type is null. Any other
		// response, including null, goes to ErrorHandler.
		if(response!=null && response.getType()==null){
			formatEntityListSpinnerDataChooser(response);
		}else{
			ErrorHandler.handlePrivateError(response, getActivity());
		}
	}

	private void formatEntityListSpinnerDataChooser(final ResponsePaymentEntity response ){

		EntityListSpinnerAdapter adapter = new EntityListSpinnerAdapter(
				getActivity(), R.layout.row_entities_list, response.getEntityList(), true);

		spinnerEntityListChooser.setAdapter(adapter);
		spinnerEntityListChooser.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {

					@Override
				public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
					// Position 0 is the placeholder row. With 5 entities, positions 0 to 5 map to
					// indices -1 to 4, so position 0 stores -1 and leaves entity, minAuthorized
					// and maxAuthorized at their previous values.
					if(position <= response.getEntityList().size())position--;
					spinnerEntityListChooserPosition = position;
					if(position>=0) {
						entity = response.getEntityList().get(position).getCode();
						minAuthorized = response.getEntityList().get(position).getMinAuthorized();
						maxAuthorized = response.getEntityList().get(position).getMaxAuthorized();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) { }
			});


		// Restores the previously chosen entity. The field starts at 0, so on first load this
		// selects position 1, the first entity; it becomes -1 only after the placeholder row is
		// picked.
		if(spinnerEntityListChooserPosition!=-1) {			
			spinnerEntityListChooser.setSelection(spinnerEntityListChooserPosition+1);
		}
		// With no trxType, an edited favorite gets its stored entity code selected using the item
		// i to position i + 1 offset. A dialog opened from a payment uses initSpinnerEntity
		// instead.
		if(trxType == null) {
			SpinnerAdapter spAdapter = spinnerEntityListChooser.getAdapter();
			if(this.adapter != null && favoriteMeter != null) {
				FavoriteMeterData data = favoriteMeter.getData();
				int count = spAdapter.getCount() - 1;
				  for (int i = 0; i < count; i++) {
					  PaymentEntity item = (PaymentEntity) spAdapter.getItem(i);
					  if(item.getCode().equals(String.valueOf(data.getEntity()))) {
						  spinnerEntityListChooser.setSelection(i+1);
						  break;
					  }
				  }
			}
		}else {
			initSpinnerEntity();
		}
	}

	private class SaveFavoriteRequestListener implements RequestProgressListener, RequestListener<FavoriteMeterResponse> {

		private RequestProgress requestProgress;

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			ErrorHandler.handlePrivateError(context.getString(R.string.no_server), getActivity(), spiceException);
		}

		@Override
		public void onRequestSuccess(FavoriteMeterResponse meter) {
			ErrorHandler.dialogMessage(getString(R.string.success), endMessage, context);
			LoadingFragmentHandler.handleProgress(requestProgress, FavoriteDialogFragment.this);
			// positionType is at least 0 only when the user picked a type in the spinner, so a
			// locked type from a payment or an edit does not trigger resetList.
			if(positionType >= 0 && listInterface != null){
				listInterface.resetList(positionType);
			}
			dismiss();
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress requestProgress) {
			// Progress is shown only while the request is pending, but every update is stored for
			// use in onRequestSuccess.
			if (requestProgress.getStatus() == RequestStatus.PENDING) {
				LoadingFragmentHandler.handleProgress(requestProgress, FavoriteDialogFragment.this);
			}
			this.requestProgress = requestProgress;
		}
	}
}
