/*
 * Gathers a user's identity data and posts it as one step of a data-update flow: document, NUIT,
 * issue dates and places, birthplace, marital status and two image attachments. onCreate starts
 * GET requests for document types and places of issue. Their listeners fill spinners whose lists
 * get a placeholder at index 0, then preselect values from the stored UserData. isValid checks the
 * form; on its first valid pass it calls sendData and returns false. A successful save sets
 * didCallService and clicks the activity's confirm button again. Spinner positions index straight
 * into the backing lists, so each adapter must wrap the list it indexes.
 */
package mz.co.bci.banking.Public.data;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.components.Adapters.CountryCodeSpinnerAdapter;
import mz.co.bci.components.Adapters.DocumentTypeSpinnerAdapter;
import mz.co.bci.components.Adapters.PlacesOfIssueSpinnerAdapter;
import mz.co.bci.components.Adapters.SimpleSpinnerAdapter;
import mz.co.bci.components.CustomButtonsDialogMultiChoiceFragment;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.DataUpdateErrorHandler;
import mz.co.bci.db.CountryCodeData;
import mz.co.bci.jsonparser.Objects.CountryCode;
import mz.co.bci.jsonparser.Objects.UserData;
import mz.co.bci.jsonparser.RequestObjects.updateData.RequestSavePersonalData;
import mz.co.bci.jsonparser.Responseobjs.updateData.ResponseDocTypes;
import mz.co.bci.jsonparser.Responseobjs.updateData.ResponsePlacesOfIssue;
import mz.co.bci.jsonparser.Responseobjs.updateData.ResponseSendPersonalData;
import mz.co.bci.spiceRequests.BaseGetSpiceRequest;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.ImageUtils;
import mz.co.bci.utils.JSONUtils;
import mz.co.bci.utils.ViewHelper;

import net.simonvt.datepicker.DatePickerDialogFragment;

import org.apache.commons.lang3.StringUtils;

import uk.co.androidalliance.edgeeffectoverride.EdgeEffectScrollView;

/**
 * Implements OnDatePickerClickInterface so the date dialogs, which receive this fragment and a
 * tag, can commit a picked date through onDatePickerClick.
 */
public  class UpdatePersonalDataFragment extends AbstractUpdateDataFragment implements DatePickerDialogFragment.OnDatePickerClickInterface{


	protected final String TAG = "UpdatePersonalDataFrag";
	/**
	 * Together these build the default country entry that getCountryCodes makes sure is in the
	 * list and that setCountryCodeAdapter preselects in both country spinners.
	 */
	private final String MOZ_PHONE_CODE = "258";
	private final String MOZ_ISO_CODE = "MZ";

	private Button fromDateButton;
	private Button thruDateButton;
	private EditText nameEditText;
	private EditText documentNumberEditText;
	private EditText nuitEditText;

	/**
	 * Set only after the save request succeeds and reset in onResume; while false, a valid form
	 * triggers sendData instead of letting isValid return true.
	 */
	boolean didCallService = false;

	private LinearLayout fromDateLayout;
	private LinearLayout thruDateLayout;
	private LinearLayout docFileAttachLayout;
	private LinearLayout nuitFileAttachLayout;

	private TextView textViewTop;

	private TextView docBottomMenuText;
	private TextView nuitBottomMenuText;

	private File temp_path;

	/**
	 * Server-format copies of the chosen dates; null means no date is set, and the remove buttons
	 * act only when these are non-null.
	 */
	private String requestFromDate = null;
	private String requestThruDate = null;

	private Spinner countryOfIssueSpinner;
	private Spinner countryBirthPlaceSpinner;
	private Spinner maritalStatusSpinner;
	private Spinner placeOfIssueSpinner;
	private Spinner documentTypeSpinner;

	/**
	 * Backs both country spinners, so a spinner position is an index into this list; replaced by
	 * setCountryCodeAdapter.
	 */
	private List<CountryCode> countryCodes = new ArrayList<>();
	/**
	 * Hold the server lists with the placeholder entry at index 0 once loaded; an empty list means
	 * the response has not arrived yet, which onViewCreated, onInit and onStart test.
	 */
	private List<ResponsePlacesOfIssue.PlaceOfIssue> placesOfIssue = new ArrayList<>();
	private List<ResponseDocTypes.DocumentType> documentTypes = new ArrayList<>();

	/**
	 * Make preselection from the server's validation data happen once; later list refreshes select
	 * from the personal data already entered.
	 */
	private boolean documentsPreSelected = false;
	private boolean placeOfIssuePreSelected = false;

	/**
	 * Started in onStart and stopped in onStop; all three requests run through it.
	 */
	private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
	private BaseGetSpiceRequest<ResponsePlacesOfIssue> issuePlaceSpiceRequest;
	private BaseGetSpiceRequest<ResponseDocTypes> docListSpiceRequest;
	private BasePostSpiceRequest<ResponseSendPersonalData> sendPersonalDataBasePostSpiceRequest;

	/**
	 * Record whether each attachment came from the gallery picker or the camera; passed to
	 * ImageUtils with the stored path and used in onInit to choose how the file name is read.
	 */
	private int docType;
	private int nuitType;

	/**
	 * Picker results hold the content URI as a string, camera results the absolute file path; null
	 * until an image is chosen.
	 */
	private String docSelectedImage;
	private String nuitSelectedImage;
	private Uri selectedImageDocURI;
	private Uri selectedImageNuitURI;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to route a
	 * result to the document or the NUIT attachment.
	 */
	final static int REQUEST_DOC_IMAGE_CAPTURE = 100;
	final static int REQUEST_DOC_IMAGE_PICKER = 101;
	final static int REQUEST_NUIT_IMAGE_CAPTURE = 102;
	final static int REQUEST_NUIT_IMAGE_PICKER = 103;

	/**
	 * Year, zero-based month and day that seed each date dialog and that onDatePickerClick turns
	 * into the button text and Calendar.
	 */
	private int mYearStart, mMonthStart, mDayStart, mYearEnd, mMonthEnd, mDayEnd;

	/**
	 * Null when no date is set; passed to the ViewHelper date checks in isValid and formatted as
	 * yyyy-MM-dd in sendData.
	 */
	private Calendar fromDate;
	private Calendar thruDate;

	/**
	 * Target file of the last camera capture; kept as a field because onActivityResult reads its
	 * name and path when the camera returns.
	 */
	File photoFile = null;


	/**
	 * Parses a yyyy-MM-dd string with a lenient SimpleDateFormat, so out-of-range parts roll over:
	 * "2020-02-30" becomes 1 March 2020. Any failure, including a null or malformed string, yields
	 * null, which setFromDate and setThruDate treat as no date.
	 */
	public static Calendar toCalendar(String date){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date netDate = (formatter.parse(date));
			Calendar gc = Calendar.getInstance();
			gc.setTime(netDate);
			return gc;
		}catch(Exception e){
			return null;
		}
	}

	public UpdatePersonalDataFragment() {
		// Required empty public constructor
	}

	@Override
	public String getFragmentTitle() {
		return getString(R.string.update_data_personal_data_title);
	}

	/**
	 * Runs every field check before looking at errors, so the dialog lists all problems at once.
	 * Returns true only on a pass after a successful save; the first valid pass posts the data and
	 * returns false so the flow waits for the response.
	 */
	@Override
	public boolean isValid() {

		// errors is not declared here; clearing it drops messages left from an earlier attempt.
		errors.clear();

		ViewHelper.evaluate(getContext(), documentNumberEditText,3,R.string.error_invalid_document_number, errors);
		ViewHelper.evaluate(getContext(), nuitEditText, 9,R.string.error_invalid_nuit, errors);
		ViewHelper.evaluateDateNoFuture(getContext(), fromDate,R.string.error_invalid_date_no_future, errors);
		ViewHelper.evaluateDateNoPast(getContext(), thruDate,R.string.error_invalid_date_no_past, errors);
		ViewHelper.evaluate(getContext(), placeOfIssueSpinner, 1,R.string.error_invalid_place_of_issue, errors);
		ViewHelper.evaluate(getContext(), documentTypeSpinner, 1,R.string.error_invalid_document_type, errors);
		ViewHelper.evaluate(getContext(), countryOfIssueSpinner, 1,R.string.error_invalid_country_of_issue, errors);
		ViewHelper.evaluate(getContext(), maritalStatusSpinner, 1,R.string.error_invalid_marital_status, errors);
		ViewHelper.evaluate(getContext(), docFileAttachLayout, docSelectedImage,R.string.error_invalid_attach_id, errors);

		if (!errors.isEmpty()) {
			new DynamicErrorDialogFragment(getResources().getString(R.string.error), getErrors(), (AppCompatActivity) getActivity()).show();
			return false;
		}

		// First valid pass: post the data; onRequestSavePersonalData later sets didCallService and
		// clicks the confirm button again.
		if (!didCallService) {

			sendData();
			return false;

		} else {
			return true;

		}
	}

	/**
	 * Builds the save request from the form and stores it in UserData before posting. Each spinner
	 * position is used as an index into its backing list, so position 0 of the place and document
	 * spinners maps to the placeholder entry.
	 */
	private void sendData() {

		RequestSavePersonalData requestSavePersonalData = new RequestSavePersonalData();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		UserData userData = getUserData();

		// Attachments are read and Base64-encoded on the calling thread, using the source type
		// recorded in onActivityResult.
		String fileBase64 = ImageUtils.getFileBase64(docSelectedImage, docType, getActivity());
		String fileExtension =  ImageUtils.getFileExtension(docSelectedImage, docType);

		String nuitFileBase64 = ImageUtils.getFileBase64(nuitSelectedImage, nuitType, getActivity());
		String nuitFileExtension =  ImageUtils.getFileExtension(nuitSelectedImage, nuitType);

		// Both country spinners share countryCodes, so the selected position gives the entry whose
		// iso is passed to JSONUtils.getIso3Country.
		requestSavePersonalData.setCountryOfIssue(JSONUtils.getIso3Country(getActivity(), countryCodes.get(this.countryOfIssueSpinner.getSelectedItemPosition()).getIso()));
		requestSavePersonalData.setPlaceOfBirth(JSONUtils.getIso3Country(getActivity(), countryCodes.get(this.countryBirthPlaceSpinner.getSelectedItemPosition()).getIso()));
		requestSavePersonalData.setEntityBankId(userData.getInfoValidation().getEntityId());
		requestSavePersonalData.setIdentityDocNumber(documentNumberEditText.getText().toString());
		requestSavePersonalData.setNuit(nuitEditText.getText().toString());

		requestSavePersonalData.setIssueDate(sdf.format(this.fromDate.getTime()));
		requestSavePersonalData.setExpiryDate(sdf.format(this.thruDate.getTime()));
		requestSavePersonalData.setPlaceOfIssue(placesOfIssue.get(this.placeOfIssueSpinner.getSelectedItemPosition()).getId());
		requestSavePersonalData.setIdentityDocType(documentTypes.get(this.documentTypeSpinner.getSelectedItemPosition()).getId());
		// marital_statuses_id and marital_statuses are parallel arrays: the spinner shows the
		// second, and its position picks the id from the first, so both must keep the same order
		// and length.
		requestSavePersonalData.setMaritalStatus(getResources().getStringArray(R.array.marital_statuses_id)[this.maritalStatusSpinner.getSelectedItemPosition()]);
		requestSavePersonalData.setCaptchaId(getCaptchaValue());

		requestSavePersonalData.setNuitAttach(nuitFileBase64);
		requestSavePersonalData.setNuitAttachExtension(nuitFileExtension);
		requestSavePersonalData.setFile(fileBase64);
		requestSavePersonalData.setFileExtension(fileExtension);

		// UserData gets the request and the display labels and is saved via setBundle before the
		// network call, so these values are stored even if the save later fails.
		userData.setPersonalData(requestSavePersonalData);
		userData.getLabels().setIdentityDocType(documentTypes.get(this.documentTypeSpinner.getSelectedItemPosition()).getDescription());
		userData.getLabels().setCountryOfIssue(countryCodes.get(this.countryOfIssueSpinner.getSelectedItemPosition()).getName());
		userData.getLabels().setMaritalStatus(getResources().getStringArray(R.array.marital_statuses)[this.maritalStatusSpinner.getSelectedItemPosition()]);

		setBundle(userData);

		// Posted with no retry policy; the response goes to SavePersonalDataRequestListener.
		sendPersonalDataBasePostSpiceRequest = new BasePostSpiceRequest<>(ResponseSendPersonalData.class, requestSavePersonalData, getParentFragmentManager(), "json/pub/update/entityInfo/personalData");
		sendPersonalDataBasePostSpiceRequest.setRetryPolicy(null);

		spiceManager.execute(sendPersonalDataBasePostSpiceRequest, new SavePersonalDataRequestListener());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list requests start before the view exists; their listeners fill the spinners once
		// responses arrive.
		callServices();
	}

	/**
	 * True only when the height is at most 616dp and the width at most 360dp: a 360x640 screen
	 * gets the normal layout, a 360x600 one the adaptive layout.
	 */
	private boolean isSmallDisplayScreen() {
		Configuration configuration = this.getResources().getConfiguration();
		return configuration.screenHeightDp <= 616 && configuration.screenWidthDp <= 360;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view;

		// Both layouts must declare the same view ids, since every lookup below serves either one.
		if (isSmallDisplayScreen())
			view = inflater.inflate(R.layout.update_personal_data_fragment_adaptive, container, false);
		else
			view = inflater.inflate(R.layout.update_personal_data_fragment, container, false);

		documentTypeSpinner = view.findViewById(R.id.document_type_spinner);
		docFileAttachLayout = view.findViewById(R.id.personal_data_file_attach_layout);
		nuitFileAttachLayout = view.findViewById(R.id.nuit_file_attach_layout);
		documentNumberEditText = view.findViewById(R.id.document_number_edit_text);
		nuitEditText = view.findViewById(R.id.nuit_edit_text);
		nameEditText = view.findViewById(R.id.name_edit_text);
		fromDateLayout = view.findViewById(R.id.from_date_issue_Layout);
		thruDateLayout = view.findViewById(R.id.thru_date_issue_Layout);
		// Both date rows include the same sub-layout, so each button is looked up inside its own
		// row rather than in the whole view.
		fromDateButton = fromDateLayout.findViewById(R.id.buttonSelectedDate);
		thruDateButton = thruDateLayout.findViewById(R.id.buttonSelectedDate);
		countryOfIssueSpinner = view.findViewById(R.id.country_code_issue_spinner);
		countryBirthPlaceSpinner = view.findViewById(R.id.country_birth_place_spinner);
		maritalStatusSpinner = view.findViewById(R.id.marital_status_spinner);
		placeOfIssueSpinner = view.findViewById(R.id.place_of_issue_spinner);
		textViewTop = view.findViewById(R.id.textViewTop);

		// Each attachment row reuses the same bottomMenuText id, so the lookup is scoped to its
		// row.
		docBottomMenuText = docFileAttachLayout.findViewById(R.id.bottomMenuText);
		nuitBottomMenuText = nuitFileAttachLayout.findViewById(R.id.bottomMenuText);


		return view;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The notice shows only while documentTypes is empty, that is before the list has loaded,
		// so a rebuilt view with the list already loaded does not show it again.
		if (getUserData().getInfoValidation().isNuitUpdated() && documentTypes.size() == 0){
			ArrayList<String> errors = new ArrayList<>();
			errors.add(getString(R.string.update_data_nuit_updated_info));
			new DynamicErrorDialogFragment(getResources().getString(R.string.info), errors, (AppCompatActivity) getActivity()).show();
		}

		onInit();

		// When the view is rebuilt with lists already loaded, the placeholder is removed before
		// replaying the completion handler, which adds it back: [Select, A, B] becomes [A, B] and
		// then [Select, A, B] again, restoring the adapter and selection without a duplicate
		// placeholder.
		if(documentTypes.size() > 0) {
			ResponseDocTypes responseDocTypes = new ResponseDocTypes();
			documentTypes.remove(0);
			responseDocTypes.setDocumentTypes(documentTypes);
			onRequestDocumentListComplete(responseDocTypes);
		}
		if(placesOfIssue.size() > 0) {
			ResponsePlacesOfIssue responsePlacesOfIssue = new ResponsePlacesOfIssue();
			placesOfIssue.remove(0);
			responsePlacesOfIssue.setPlacesOfIssue(placesOfIssue);
			onRequestPlacesOfIssueComplete(responsePlacesOfIssue);
		}

		((Button)(getActivity().findViewById(R.id.buttonUserDataConfirm))).setText(getResources().getString(R.string.update_data_next));

		// Posted so the scroll runs after layout, bringing the activity's scroll view back to the
		// top for this step.
		getActivity().findViewById(R.id.scrollView).post(new Runnable() {
			public void run() {
				((EdgeEffectScrollView) getActivity().findViewById(R.id.scrollView)).fullScroll(View.FOCUS_UP);
			}
		});

	}

	/**
	 * Sets up adapters, date rows and attachment rows. With no lists loaded it fills fields from
	 * the server data; otherwise it only restores the attachment labels from the fields kept on
	 * this fragment.
	 */
	private void onInit() {

		maritalStatusSpinner.setAdapter(new SimpleSpinnerAdapter(getContext(), getResources().getStringArray(R.array.marital_statuses)));
		setCountryCodeAdapter();

		formatFromDatePickers();
		formatThruDatePickers();

		// 1 = identity document attachment, 2 = NUIT attachment
		docFileAttachLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showImagePicker(1);
			}
		});

		nuitFileAttachLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showImagePicker(2);
			}
		});

		docBottomMenuText.setText(getString(R.string.update_data_attach_doc_file));
		nuitBottomMenuText.setText(getString(R.string.update_data_attach_nuit_file));

		// An empty documentTypes is taken as the sign of a first setup, so server values are
		// applied only then.
		if (documentTypes.size() == 0){
			setValues();
		}else{
			String imagePath = docSelectedImage;
			if (imagePath != null) {

				// type 1 = picked content URI, otherwise a file path
				String filename = ((docType == ImageUtils.IMAGE_PICKER)?
						ImageUtils.getFileName(selectedImageDocURI, getActivity()) :
						ImageUtils.getFileName(imagePath));

				// Keeps the default prompt text when no file name can be derived.
				if(!filename.equals("")) {
					docBottomMenuText.setText(filename);
				}
			}
			if (nuitBottomMenuText != null) {

				String filename = ((nuitType == ImageUtils.IMAGE_PICKER)?
						ImageUtils.getFileName(selectedImageNuitURI, getActivity()) :
						ImageUtils.getFileName(nuitSelectedImage));

				if(!filename.equals("")) {
					nuitBottomMenuText.setText(filename);
				}
			}
		}

		// When the NUIT is marked updated, a complete 9-character NUIT becomes read-only and the
		// NUIT attachment row is hidden.
		if(getUserData().getInfoValidation().isNuitUpdated()){

			if (nuitEditText.getText().length() == 9)
				nuitEditText.setEnabled(false);

			nuitFileAttachLayout.setVisibility(View.GONE);
		}


	}

	private void callServices() {

		getDocumentTypes();
		getPlacesOfIssue();

	}

	/**
	 * Fills each field only when the server value is non-null; the name, document number and dates
	 * are trimmed first, and an empty marital status leaves the spinner at its first entry.
	 */
	private void setValues() {

		UserData userData = getUserData();

		if (userData.getInfoValidation().getNuit() != null)
			nuitEditText.setText(userData.getInfoValidation().getNuit());
		if (userData.getInfoValidation().getFullname() != null)
			nameEditText.setText(userData.getInfoValidation().getFullname().trim());
		if (userData.getInfoValidation().getIdInfo().getDocNumber() != null)
			documentNumberEditText.setText(userData.getInfoValidation().getIdInfo().getDocNumber().trim());
		if (userData.getInfoValidation().getMaritalStatus() != null && !userData.getInfoValidation().getMaritalStatus().equals(""))
			maritalStatusSpinner.setSelection(getMaritalStatusPosition(userData.getInfoValidation().getMaritalStatus()));

		if (userData.getInfoValidation().getIdInfo().getIssueDate() != null)
			setFromDate(userData.getInfoValidation().getIdInfo().getIssueDate().trim());
		if (userData.getInfoValidation().getIdInfo().getExpiryDate() != null)
			setThruDate(userData.getInfoValidation().getIdInfo().getExpiryDate().trim());
	}



	/**
	 * fragmentTypeRequest 1 means the identity document and any other value the NUIT; it picks
	 * both the prompt text and which pair of request codes the camera and gallery buttons use.
	 */
	private void showImagePicker(final int fragmentTypeRequest) {
		String request = ((fragmentTypeRequest == 1)?
				getString(R.string.update_data_file_document_type):
				getString(R.string.update_data_file_nuit_type));

		final CustomButtonsDialogMultiChoiceFragment dialog = new CustomButtonsDialogMultiChoiceFragment(getString(R.string.info),
				request , getString(R.string.update_data_pick_from_camera),
				getString(R.string.update_data_pick_from_storage));

		dialog.setFirstButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispatchTakePictureIntent((fragmentTypeRequest == 1)?REQUEST_DOC_IMAGE_CAPTURE:REQUEST_NUIT_IMAGE_CAPTURE);
				dialog.dismiss();
			}
		});

		dialog.setSecondButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_PICK on the external images collection returns a content URI, handled in
				// onActivityResult.
				Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(pickPhoto , (fragmentTypeRequest == 1)?REQUEST_DOC_IMAGE_PICKER:REQUEST_NUIT_IMAGE_PICKER);
				dialog.dismiss();
			}
		});

		dialog.show(getChildFragmentManager(), "CustomDialogMultiChoiceFragment");
	}

	/**
	 * Does nothing when no app can handle image capture or no file is available; otherwise the
	 * intent carries EXTRA_OUTPUT, so the camera writes the full image to photoFile through a
	 * FileProvider URI.
	 */
	public void dispatchTakePictureIntent(int requestCode) {
		Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Ensure that there's a camera activity to handle the intent
		if (takePicture.resolveActivity(getActivity().getPackageManager()) != null) {

			// Create the File where the photo should go
			try {
				photoFile = ImageUtils.createImageFile(getActivity());
			} catch (IOException ex) {
				// Error occurred while creating the File
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				// The authority must match a FileProvider declared in the app's manifest, or
				// getUriForFile throws IllegalArgumentException.
				Uri photoURI = FileProvider.getUriForFile(getActivity(),
						getString(R.string.file_provider_authorities),
						photoFile);
				takePicture.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				startActivityForResult(takePicture, requestCode);
			}
		}
	}

	/**
	 * Fetches the places-of-issue list with no retry policy; results reach
	 * onRequestPlacesOfIssueComplete through PlacesOfIssueSpiceRequestListener.
	 */
	private void getPlacesOfIssue() {
		Log.v(TAG, "UpdateAddressDataFragment getProvinceList");

		issuePlaceSpiceRequest = new BaseGetSpiceRequest<>(ResponsePlacesOfIssue.class, getChildFragmentManager(), null , "json/pub/update/entityInfo/cfg/placeOfIssue/lst");
		LoadingFragmentHandler.keepLoadingAlive = false;
		issuePlaceSpiceRequest.setRetryPolicy(null);

		spiceManager.execute(issuePlaceSpiceRequest, new PlacesOfIssueSpiceRequestListener());
	}

	/**
	 * Fetches the document-type list the same way; results reach onRequestDocumentListComplete
	 * through DocumentsListSpiceRequestListener.
	 */
	private void getDocumentTypes() {
		Log.v(TAG, "UpdateAddressDataFragment getProvinceList");

		docListSpiceRequest = new BaseGetSpiceRequest<>(ResponseDocTypes.class, getChildFragmentManager(), null , "json/pub/update/entityInfo/cfg/documentType/lst");
		LoadingFragmentHandler.keepLoadingAlive = false;
		docListSpiceRequest.setRetryPolicy(null);

		spiceManager.execute(docListSpiceRequest, new DocumentsListSpiceRequestListener());
	}

	/**
	 * Both country spinners wrap the same countryCodes list, which sendData relies on. The default
	 * entry is found with indexOf on a new CountryCode, which depends on CountryCode's equals;
	 * getCountryCodes uses that same equality to add the entry when missing, so the lookup has a
	 * match.
	 */
	private void setCountryCodeAdapter() {
		CountryCode countryCode;
		countryCodes = getCountryCodes();

		countryOfIssueSpinner.setAdapter(new CountryCodeSpinnerAdapter(getActivity(), R.layout.row_spinner_country_code_chooser, countryCodes));
		countryBirthPlaceSpinner.setAdapter(new CountryCodeSpinnerAdapter(getActivity(), R.layout.row_spinner_country_code_chooser, countryCodes));

		countryCode = new CountryCode();
		countryCode.setCode(MOZ_PHONE_CODE);
		countryCode.setName(getResources().getString(R.string.voucher_phone_default_country));
		countryCode.setIso(MOZ_ISO_CODE);

		countryOfIssueSpinner.setSelection(countryCodes.indexOf(countryCode));
		countryBirthPlaceSpinner.setSelection(countryCodes.indexOf(countryCode));

	}

	/**
	 * The date button opens a dialog seeded with the start fields, and the remove button clears
	 * the date. Without a date the seed becomes today; otherwise the existing date is drawn again
	 * through onDatePickerClick.
	 */
	private void formatFromDatePickers() {
		fromDateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment(getContext(), mDateSetListenerFromDate,
						mYearStart, mMonthStart, mDayStart, UpdatePersonalDataFragment.this, ActivitiesWorkFlow.FRAGMENT_START_DATE_TAG);
				dialogFragment.show(getActivity().getSupportFragmentManager(), ActivitiesWorkFlow.FRAGMENT_START_DATE_TAG);

				Log.d(TAG, "Opening datePickerStartDate");
			}
		});

		Button imageButtonRemove = fromDateLayout.findViewById(R.id.imageButtonRemove);

		imageButtonRemove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (requestFromDate != null) {
					requestFromDate = null;
					fromDate = null;
					fromDateButton.setText(getResources().getString(R.string.no_date_defined));
				}
			}
		});

		// When the view is rebuilt with a date kept in fromDate, the button text is rebuilt from
		// the seed fields.
		if (fromDate == null) {
			fromDateButton.setText(getResources().getString(R.string.no_date_defined));
			Calendar calendar = Calendar.getInstance();
			mYearStart = calendar.get(Calendar.YEAR);
			mMonthStart = calendar.get(Calendar.MONTH);
			mDayStart = calendar.get(Calendar.DAY_OF_MONTH);
		} else onDatePickerClick(ActivitiesWorkFlow.FRAGMENT_START_DATE_TAG);
	}

	/**
	 * Expiry counterpart of formatFromDatePickers, using the end seed fields and the end-date tag.
	 */
	private void formatThruDatePickers() {
		thruDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment(getContext(), mDateSetListenerThruDate,
						mYearEnd, mMonthEnd, mDayEnd, UpdatePersonalDataFragment.this, ActivitiesWorkFlow.FRAGMENT_END_DATE_TAG);
				dialogFragment.show(getActivity().getSupportFragmentManager(), ActivitiesWorkFlow.FRAGMENT_END_DATE_TAG);
				Log.d(TAG, "Opening datePickerStartDate");
			}
		});

		Button imageButtonRemove = thruDateLayout.findViewById(R.id.imageButtonRemove);

		imageButtonRemove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (requestThruDate != null) {
					requestThruDate = null;
					thruDate = null;
					thruDateButton.setText(getResources().getString(R.string.no_date_defined));
				}
			}
		});

		if (thruDate == null) {
			thruDateButton.setText(getResources().getString(R.string.no_date_defined));
			Calendar calendar = Calendar.getInstance();
			mYearEnd = calendar.get(Calendar.YEAR);
			mMonthEnd = calendar.get(Calendar.MONTH);
			mDayEnd = calendar.get(Calendar.DAY_OF_MONTH);
		} else onDatePickerClick(ActivitiesWorkFlow.FRAGMENT_END_DATE_TAG);
	}

	/**
	 * Only stores the picked date. The text, server string and Calendar are produced in
	 * onDatePickerClick, the callback this fragment hands to the dialog together with the start
	 * tag.
	 */
	private DatePickerDialogFragment.OnDateSetListener mDateSetListenerFromDate = new DatePickerDialogFragment.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			mYearStart = year;
			mMonthStart = month;
			mDayStart = day;
			Log.d(TAG, "Selected start date: " + year + "-" + (month + 1) + "-" + day);
		}
	};

	/**
	 * Same as the start listener, for the expiry seed fields.
	 */
	private DatePickerDialogFragment.OnDateSetListener mDateSetListenerThruDate = new DatePickerDialogFragment.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			mYearEnd = year;
			mMonthEnd = month;
			mDayEnd = day;
			Log.d(TAG, "Selected start date: " + year + "-" + (month + 1) + "-" + day);

		}
	};

	/**
	 * Months are zero-based in the seed fields and unpadded in the text: year 2021, month 2, day 5
	 * gives "2021-3-5", which formatDateToServer converts and getCalendar turns into a Calendar.
	 * The tag decides which date is updated; any other tag changes nothing.
	 */
	@Override
	public void onDatePickerClick(String datePickedTag) {
		if (datePickedTag.equals(ActivitiesWorkFlow.FRAGMENT_START_DATE_TAG)) {
			StringBuilder sb = new StringBuilder().append(mYearStart).append("-").append(mMonthStart + 1).append("-").append(mDayStart);
			requestFromDate = FormatterClass.formatDateToServer(sb.toString());
			fromDateButton.setText(sb.toString());
			fromDate = getCalendar(mYearStart, mMonthStart, mDayStart);
		}
		if (datePickedTag.equals(ActivitiesWorkFlow.FRAGMENT_END_DATE_TAG)) {
			StringBuilder sb = new StringBuilder().append(mYearEnd).append("-").append(mMonthEnd + 1).append("-").append(mDayEnd);
			requestThruDate = FormatterClass.formatDateToServer(sb.toString());
			thruDateButton.setText(sb.toString());
			thruDate = getCalendar(mYearEnd, mMonthEnd, mDayEnd);
		}
	}

	/**
	 * Reads country entries from string resources named code_NNN, name_NNN and iso_NNN, numbering
	 * from 001 with three-digit zero padding (counter 12 gives 012). Reading stops at the first
	 * number whose code or name is missing or blank; a missing iso becomes an empty string. The
	 * list is registered with CountryCodeData before it is returned.
	 */
	private List<CountryCode> getCountryCodes() {
		Log.d(TAG, "getCountryCodeList!");
		List<CountryCode> countyCodes = new ArrayList<>();

		Integer counter = 1;

		String id = StringUtils.leftPad("" + counter, 3, "0");
		int nameID = -1;
		String code = "";
		String iso = "";
		String name = "";

		// getIdentifier returns 0 for a missing resource, which is read as an empty value.
		nameID = getResources().getIdentifier("code_" + id, "string", getActivity().getPackageName());
		if (nameID == 0) {
			code = "";
		} else {

			code = (String) getResources().getText(nameID);
		}

		nameID = getResources().getIdentifier("name_" + id, "string", getActivity().getPackageName());
		if (nameID == 0) {
			name = "";
		} else {

			name = (String) getResources().getText(nameID);
		}

		nameID = getResources().getIdentifier("iso_" + id, "string", getActivity().getPackageName());
		if (nameID == 0) {
			iso = "";
		} else {
			iso = (String) getResources().getText(nameID);
		}

		// The condition tests the values read for the current counter, so each entry is added
		// before the next number is read.
		while (StringUtils.isNotBlank(code) && StringUtils.isNotBlank(name)) {


			CountryCode countryCode = new CountryCode();
			countryCode.setCode(code);
			countryCode.setName(name);
			countryCode.setIso(iso);

			countyCodes.add(countryCode);

			counter++;
			id = StringUtils.leftPad("" + counter, 3, "0");

			try {
				nameID = getResources().getIdentifier("code_" + id, "string", getActivity().getPackageName());
				if (nameID == 0) {
					code = "";
				} else {

					code = (String) getResources().getText(nameID);
				}
			} catch (Resources.NotFoundException ex) {
				continue;

			}

			try {
				nameID = getResources().getIdentifier("name_" + id, "string", getActivity().getPackageName());
				if (nameID == 0) {
					name = "";
				} else {
					name = (String) getResources().getText(nameID);
				}

				nameID = getResources().getIdentifier("iso_" + id, "string", getActivity().getPackageName());
				if (nameID == 0) {
					iso = "";
				} else {
					iso = (String) getResources().getText(nameID);
				}

			} catch (Resources.NotFoundException ex) {
				continue;

			}
		}

		CountryCode countryCode = new CountryCode();
		countryCode.setCode(MOZ_PHONE_CODE);
		countryCode.setName(getResources().getString(R.string.voucher_phone_default_country));
		countryCode.setIso(MOZ_ISO_CODE);

		// An empty list also fails contains, so the default entry, whenever it is added, ends up
		// last in the list.
		if ((countyCodes.isEmpty()) || (!countyCodes.contains(countryCode)) ) {
			countyCodes.add(countryCode);
		}

		CountryCodeData.addCountryCodes(countyCodes);
		return countyCodes;
	}

	/**
	 * Ignores cancelled or failed results. Picker results keep the returned URI and its string
	 * form, while camera results use photoFile, set by dispatchTakePictureIntent before the camera
	 * started. The type recorded here is passed to ImageUtils in sendData and used by onInit.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_DOC_IMAGE_PICKER:
					selectedImageDocURI = data.getData();
					docType = ImageUtils.IMAGE_PICKER;
					docBottomMenuText.setText(ImageUtils.getFileName(selectedImageDocURI, getActivity()));
					docSelectedImage = selectedImageDocURI.toString();
					break;

				case REQUEST_DOC_IMAGE_CAPTURE:
					docType = ImageUtils.IMAGE_CAMERA;
					docBottomMenuText.setText(photoFile.getName());
					docSelectedImage =  photoFile.getAbsolutePath();
					break;

				case REQUEST_NUIT_IMAGE_PICKER:
					selectedImageNuitURI = data.getData();
					nuitType = ImageUtils.IMAGE_PICKER;
					nuitBottomMenuText.setText(ImageUtils.getFileName(selectedImageNuitURI, getActivity()));
					nuitSelectedImage = selectedImageNuitURI.toString();
					break;

				case REQUEST_NUIT_IMAGE_CAPTURE:
					nuitType = ImageUtils.IMAGE_CAMERA;
					nuitBottomMenuText.setText(photoFile.getName());
					nuitSelectedImage =  photoFile.getAbsolutePath();
					break;

			}
		}
	}

	@Override
	public String getFragmentName() {
		return "UpdatePersonalDataFragment";
	}

	@Override
	public void sendRequest() {

	}

	@Override
	public String getRequest() {
		return null;
	}

	@Override
	public String getResponse() {
		return null;
	}

	/**
	 * On success, sets didCallService before clicking the activity's confirm button, so a
	 * following isValid call returns true instead of posting again. On failure the server's error
	 * text is shown and didCallService stays false, so the next attempt posts again.
	 */
	private void onRequestSavePersonalData(ResponseSendPersonalData responseSendPersonalData) {

		if (responseSendPersonalData.wasSuccessfully()) {
			didCallService = true;
			((getActivity().findViewById(R.id.buttonUserDataConfirm))).callOnClick();

		} else {
			ArrayList<String> errors = new ArrayList<>();
			errors.add(responseSendPersonalData.getErrorDescription(getContext()));
			new DynamicErrorDialogFragment(getResources().getString(R.string.error), errors, (AppCompatActivity) getActivity()).show();

		}
	}

	/**
	 * Ignores a response without a list. Inserts a placeholder with an empty id at index 0 and
	 * rebuilds the adapter. While documentsPreSelected is false and the validation data holds a
	 * document type, that type is selected and the flag set; otherwise the type saved in the
	 * personal data is selected. Unmatched ids fall back to the placeholder.
	 */
	private void onRequestDocumentListComplete(ResponseDocTypes responseDocTypes) {

		if (responseDocTypes.getDocumentTypes() != null) {

			documentTypes = responseDocTypes.getDocumentTypes();
			documentTypes.add(0, new ResponseDocTypes.DocumentType("", getString(R.string.generic_select)));
			documentTypeSpinner.setAdapter(new DocumentTypeSpinnerAdapter(getActivity(), R.layout.row_spinner_simple_chooser, documentTypes));

			UserData userData = getUserData();

			if (!documentsPreSelected && userData.getInfoValidation().getIdInfo().getDocType() != null) {
				documentTypeSpinner.setSelection(getDocTypePosition(userData.getInfoValidation().getIdInfo().getDocType()));
				documentsPreSelected = true;
			} else {
				String identityDocType = userData.getPersonalData().getIdentityDocType();
				documentTypeSpinner.setSelection(getDocTypePosition(identityDocType));
			}


		}
	}

	/**
	 * Places-of-issue counterpart of onRequestDocumentListComplete, using placeOfIssuePreSelected
	 * and the saved place of issue.
	 */
	private void onRequestPlacesOfIssueComplete(ResponsePlacesOfIssue response) {

		if (response.getPlacesOfIssue() != null) {

			placesOfIssue  = response.getPlacesOfIssue();

			placesOfIssue.add(0, new ResponsePlacesOfIssue.PlaceOfIssue("", getString(R.string.generic_select)));

			placeOfIssueSpinner.setAdapter(new PlacesOfIssueSpinnerAdapter(getActivity(), R.layout.row_spinner_simple_chooser,placesOfIssue));

			UserData userData = getUserData();

			if (!placeOfIssuePreSelected && userData.getInfoValidation().getIdInfo().getPlaceOfIssue()!= null) {
				placeOfIssueSpinner.setSelection(getPlaceOfIssuePosition(userData.getInfoValidation().getIdInfo().getPlaceOfIssue()));
				placeOfIssuePreSelected = true;
			} else{
				String placeOfIssue = userData.getPersonalData().getPlaceOfIssue();
				placeOfIssueSpinner.setSelection(getPlaceOfIssuePosition(placeOfIssue));
			}

		}
	}

	/**
	 * Spice Progress request/response listener for main application
	 */
	private final class PlacesOfIssueSpiceRequestListener implements RequestProgressListener, RequestListener<ResponsePlacesOfIssue>
	{

		/**
		 * Failures are passed to DataUpdateErrorHandler with the hosting activity; placesOfIssue
		 * keeps its previous contents.
		 */
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			DataUpdateErrorHandler.handlePrivateError(null, getActivity(), spiceException);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			// Progress is forwarded to LoadingFragmentHandler with this fragment as its host.
			LoadingFragmentHandler.handleProgress(progress, UpdatePersonalDataFragment.this);
		}

		@Override
		public void onRequestSuccess(ResponsePlacesOfIssue response) {
			onRequestPlacesOfIssueComplete(response);


		}

	}

	/**
	 * Spice Progress request/response listener for main application
	 */
	private final class DocumentsListSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseDocTypes>
	{

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// A failed list request leaves documentTypes as it was, so an empty list still counts
			// as not loaded.
			DataUpdateErrorHandler.handlePrivateError(null, getActivity(), spiceException);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, UpdatePersonalDataFragment.this);
		}

		@Override
		public void onRequestSuccess(ResponseDocTypes response) {
			onRequestDocumentListComplete(response);
		}

	}

	/**
	 * Spice Progress request/response listener for main application
	 */
	private final class SavePersonalDataRequestListener implements RequestProgressListener, RequestListener<ResponseSendPersonalData>
	{

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// A failed save leaves didCallService false, so the next valid confirm posts again.
			DataUpdateErrorHandler.handlePrivateError(null, getActivity(), spiceException);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress progress) {
			LoadingFragmentHandler.handleProgress(progress, UpdatePersonalDataFragment.this);
		}

		@Override
		public void onRequestSuccess(ResponseSendPersonalData response) {
			onRequestSavePersonalData(response);
		}

	}

	/**
	 * Starts spiceManager with the activity, then reattaches new listeners to any still-pending
	 * requests for these two result types, so responses still reach the spinners after a stop and
	 * restart.
	 */
	@Override
	public void onStart() {
		super.onStart();
		spiceManager.start(getActivity());

		spiceManager.addListenerIfPending(ResponseDocTypes.class, null, new DocumentsListSpiceRequestListener());
		spiceManager.addListenerIfPending(ResponsePlacesOfIssue.class, null, new PlacesOfIssueSpiceRequestListener());

		// Lists whose requests were cancelled in onStop before arriving are requested again.
		if (docListSpiceRequest != null && docListSpiceRequest.isCancelled() && documentTypes.isEmpty()) {
			getDocumentTypes();
		}
		if (issuePlaceSpiceRequest != null && issuePlaceSpiceRequest.isCancelled() && placesOfIssue.isEmpty()) {
			getPlacesOfIssue();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to the fragment needs a new successful save before isValid can return true.
		didCallService = false;
	}

	/**
	 * Cancels all three requests before stopping spiceManager; onStart checks isCancelled on the
	 * list requests to decide which lists to request again.
	 */
	@Override
	public void onStop() {
		Log.d(TAG, "ContactsFragment onStop");
		if (this.issuePlaceSpiceRequest != null) {
			this.issuePlaceSpiceRequest.cancel();
		}

		if (this.docListSpiceRequest != null) {
			this.docListSpiceRequest.cancel();
		}

		if (this.sendPersonalDataBasePostSpiceRequest != null) {
			this.sendPersonalDataBasePostSpiceRequest.cancel();
		}

		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}

		super.onStop();
	}

	/**
	 * Linear search of marital_statuses_id that returns the matching position, or 0 when none
	 * matches, so an unknown status selects the first entry. The argument must be non-null, which
	 * setValues ensures.
	 */
	public int getMaritalStatusPosition(String maritalStatus){
		int index = 0;
		String[] data = getResources().getStringArray(R.array.marital_statuses_id);
		for (String maritalStatusId :data) {
			if (maritalStatus.equals(maritalStatusId)){
				return index;
			}else index++;
		}
		return 0;
	}

	/**
	 * Compares each trimmed id with the argument as given: with [("", Select), ("A1", ...)], "A1"
	 * gives 1, and an unknown or null id gives 0, the placeholder.
	 */
	public int getPlaceOfIssuePosition(String placeOfIssueId){
		int index = 0;
		for ( ResponsePlacesOfIssue.PlaceOfIssue placeOfIssue: placesOfIssue) {
			if (placeOfIssue.getId().trim().equals(placeOfIssueId)){
				return index;
			}else index++;
		}
		return 0;
	}

	/**
	 * Same search over documentTypes; once the list is loaded, 0 is the placeholder.
	 */
	public int getDocTypePosition(String docTypeId){
		int index = 0;
		for ( ResponseDocTypes.DocumentType documentType: documentTypes) {
			if (documentType.getId().trim().equals(docTypeId)){
				return index;
			}else index++;
		}
		return 0;
	}

	/**
	 * Sets the issue date from a yyyy-MM-dd string. On success it fills the server string, the
	 * button text (as given) and the dialog seed fields; if parsing fails fromDate becomes null
	 * and the rest stays as it was.
	 */
	public void setFromDate(String date){
			this.fromDate = toCalendar(date);
			if (fromDate != null){
					this.requestFromDate  = FormatterClass.formatDateToServer(date);
					fromDateButton.setText(date);
					mYearStart = this.fromDate.get(Calendar.YEAR);
					mMonthStart = this.fromDate.get(Calendar.MONTH);
					mDayStart = this.fromDate.get(Calendar.DAY_OF_MONTH);
			}
	}

	/**
	 * Expiry counterpart of setFromDate, filling requestThruDate, the button and the end seed
	 * fields.
	 */
	public void setThruDate(String date){
		this.thruDate= toCalendar(date);
		if (thruDate != null){
			this.requestThruDate = FormatterClass.formatDateToServer(date);
			thruDateButton.setText(date);
			mYearEnd = this.thruDate.get(Calendar.YEAR);
			mMonthEnd = this.thruDate.get(Calendar.MONTH);
			mDayEnd= this.thruDate.get(Calendar.DAY_OF_MONTH);
		}
	}



}
