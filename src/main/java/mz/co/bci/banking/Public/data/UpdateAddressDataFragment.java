/*
 * Collects a customer's new home address and a proof-of-residence image, then submits them to the
 * server as one step of a multi-step data update. When the fragment is created it fetches the
 * whole province, district and city tree in one request. The response fills the province spinner,
 * a province choice fills the district spinner, and a district choice fills the city spinner, with
 * each level preselecting a stored value. On confirm, isValid checks the fields and then posts the
 * address with the image encoded as base64. On success it presses the confirm button again, so the
 * second isValid call returns true and the flow moves on; the SpiceManager that runs both requests
 * is started in onStart and stopped in onStop.
 */
package mz.co.bci.banking.Public.data;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import java.util.ArrayList;
import java.util.List;

import mz.co.bci.R;
import mz.co.bci.banking.DataRefreshMenuItem;
import mz.co.bci.components.Adapters.CitySpinnerAdapter;
import mz.co.bci.components.Adapters.CustomSpinnerAdapter;
import mz.co.bci.components.Adapters.DistrictSpinnerAdapter;
import mz.co.bci.components.CustomButtonsDialogMultiChoiceFragment;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.controller.DataUpdateErrorHandler;
import mz.co.bci.jsonparser.Objects.UserData;
import mz.co.bci.jsonparser.RequestObjects.updateData.RequestAddressData;
import mz.co.bci.jsonparser.Responseobjs.updateData.ResponseProvinceList;
import mz.co.bci.jsonparser.Responseobjs.updateData.ResponseSendAddressData;
import mz.co.bci.spiceRequests.BaseGetSpiceRequest;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.ImageUtils;
import mz.co.bci.utils.ViewHelper;

import uk.co.androidalliance.edgeeffectoverride.EdgeEffectScrollView;

/**
 * Of the parent's step methods, sendRequest and dataRefresh are empty and getRequest and
 * getResponse return null; the real submission is started from isValid through sendData.
 */
public class UpdateAddressDataFragment extends AbstractUpdateDataFragment implements DataRefreshMenuItem {
    private EditText addressEditText;
    private Spinner provinceSpinner;
    private Spinner citySpinner;
    private Spinner districtSpinner;
    private CheckBox checkLivingInMoz;
    private BaseGetSpiceRequest spiceRequest;
    private BasePostSpiceRequest<ResponseSendAddressData> sendAddressDataBasePostSpiceRequest;
    private LinearLayout fileAttach;
    private LinearLayout mozambiqueFieldsLayout;
    private TextView bottomMenuText;
    /**
     * Passed with selectedImage to ImageUtils, which needs it to know whether selectedImage is a
     * file path or a content Uri string.
     */
    private int imageType; //1 - gallery    2 - camera
    /**
     * Holds the absolute file path for a camera photo or the Uri string for a gallery pick; it
     * stays null until something is chosen, and isValid then reports the attachment as missing.
     */
    private String selectedImage;
    private Uri selectedImageUri;
    private TextView textViewAttachLabel;
    protected final String TAG = "UpdatePersonalDataFrag";

    /**
     * Set only after the server accepts the address, so the next isValid call returns true instead
     * of sending the data again.
     */
    private boolean didCallService = false;
    /**
     * Stays false until the first setupCities finishes; until then the spinners preselect values
     * from getInfoValidation, and afterwards from getAddressData, which sendData fills.
     */
    private boolean addressDataFilled = false;

    /**
     * The three lists back the spinners by index: a spinner position is used directly as a list
     * index, and index 0 is the placeholder with an empty id.
     */
    private List<ResponseProvinceList.Province> provinces = new ArrayList<>();
    private List<ResponseProvinceList.Province.District> districts = new ArrayList<>();
    private List<ResponseProvinceList.Province.District.City> cities = new ArrayList<>();

    /**
     * The request codes let onActivityResult tell a camera result from a gallery result.
     */
    static final int REQUEST_IMAGE_CAPTURE = 100;
    static final int REQUEST_IMAGE_PICKER = 101;
    /**
     * Created before the camera is launched; the camera writes into it through EXTRA_OUTPUT, and
     * its name and path are read back in onActivityResult.
     */
    private File photoFile = null;

    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    /**
     * Both limits must hold: a 320x568 dp screen counts as small, while 360x640 does not because
     * 640 is above 616.
     */
    private boolean isSmallDisplayScreen() {
        final Configuration configuration = getResources().getConfiguration();
        return configuration.screenHeightDp <= 616 && configuration.screenWidthDp <= 360;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts must define every id looked up below, or the casts and later calls fail.
        View updateAddressDataView;
        if (isSmallDisplayScreen())
            updateAddressDataView = inflater.inflate(R.layout.update_address_data_fragment_adaptive, container, false);
        else
            updateAddressDataView = inflater.inflate(R.layout.update_address_data_fragment, container, false);
        addressEditText = (EditText) updateAddressDataView.findViewById(R.id.address_edit_text);
        provinceSpinner = (Spinner) updateAddressDataView.findViewById(R.id.province_spinner);
        citySpinner = (Spinner) updateAddressDataView.findViewById(R.id.city_spinner);
        districtSpinner = (Spinner) updateAddressDataView.findViewById(R.id.district_spinner);
        fileAttach = (LinearLayout) updateAddressDataView.findViewById(R.id.address_data_file_attach_layout);
        textViewAttachLabel = (TextView) updateAddressDataView.findViewById(R.id.textViewAttachLabel);
        bottomMenuText = (TextView) updateAddressDataView.findViewById(R.id.bottomMenuText);
        checkLivingInMoz = (CheckBox) updateAddressDataView.findViewById(R.id.living_moz_check);
        mozambiqueFieldsLayout = (LinearLayout) updateAddressDataView.findViewById(R.id.mozambique_fields_layout);
        return updateAddressDataView;
    }

    @Override
    public String getFragmentTitle() {
        return getString(R.string.update_data_address_data_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "UpdateAddressDataFragment onResume");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UserData userData = getUserData();
        // The info dialog shows only while provinces is empty, which is the first view creation; a
        // view rebuilt after the list has loaded skips it.
        if (userData.getInfoValidation().isProofOfResidenceUpdated() && provinces.isEmpty()) {
            ArrayList<String> errors = new ArrayList<>();
            errors.add(getString(R.string.update_data_address_updated_info));
            new DynamicErrorDialogFragment(getResources().getString(R.string.info), errors, (AppCompatActivity) getActivity()).show();
        }
        onInit();
        // The fragment instance keeps its lists when only its view is rebuilt, so the new spinner
        // is re-bound without fetching the tree again.
        if (!provinces.isEmpty()) {
            setupProvinces(provinces);
        }

        // isValid and sendData read the same checkbox, so hidden province fields are neither
        // validated nor sent.
        checkLivingInMoz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mozambiqueFieldsLayout.setVisibility(View.VISIBLE);
                } else {
                    mozambiqueFieldsLayout.setVisibility(View.GONE);
                }
            }
        });

        // Posting defers the scroll until after layout, so fullScroll works on measured content;
        // the scroll view belongs to the activity, not to this fragment's view.
        getActivity().findViewById(R.id.scrollView).post(new Runnable() {
            public void run() {
                ((EdgeEffectScrollView) getActivity().findViewById(R.id.scrollView)).fullScroll(View.FOCUS_UP);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The province tree is requested once per fragment instance, not once per view, which is
        // why the lists survive a rebuilt view.
        callServices();
    }

    /**
     * Returns false both when there are errors and on the first error-free pass, which only starts
     * sendData. Trace: first confirm sends the data and returns false; on success didCallService
     * becomes true and confirm is clicked again; this call then returns true.
     */
    @Override
    public boolean isValid() {
        //this method is called on confirm pressed
        errors.clear();
        // Each evaluate call adds a message to errors when its check fails; province and district
        // are checked only while the living-in-Mozambique box is ticked.
        ViewHelper.evaluate(getContext(), addressEditText, 3, R.string.error_invalid_address, errors);
        if (checkLivingInMoz.isChecked()) {
            ViewHelper.evaluate(getContext(), provinceSpinner, 1, R.string.error_invalid_province, errors);
            ViewHelper.evaluate(getContext(), districtSpinner, 1, R.string.error_invalid_district, errors);
        }
        ViewHelper.evaluate(getContext(), fileAttach, selectedImage, R.string.error_invalid_attach_address, errors);

        if (!errors.isEmpty()) {
            new DynamicErrorDialogFragment(getResources().getString(R.string.error), getErrors(), (AppCompatActivity) getActivity()).show();
        } else {
            if (!didCallService) {
                //the data is sent first; confirmation continues once the request succeeds
                sendData();
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the same values into the shared UserData and passes it to setBundle before the
     * request runs, so the stored address data no longer depends on the server's answer.
     */
    private void sendData() {
        RequestAddressData requestAddressData = new RequestAddressData();
        UserData data = getUserData();
        // The image is read and encoded on the calling thread, with imageType telling ImageUtils
        // how to interpret selectedImage.
        String fileBase64 = ImageUtils.getFileBase64(selectedImage, imageType, getActivity());
        String fileExtension = ImageUtils.getFileExtension(selectedImage, imageType);

        requestAddressData.setEntityBankId(data.getPersonalData().getEntityBankId());
        requestAddressData.setAddress(this.addressEditText.getText().toString());
        requestAddressData.setCaptchaId(getCaptchaValue());
        if (checkLivingInMoz.isChecked()) {
            // The spinner positions index straight into the lists because each adapter was built
            // on the same list object.
            requestAddressData.setProvince(this.provinces.get(this.provinceSpinner.getSelectedItemPosition()).getId());
            requestAddressData.setDistrict(this.districts.get(this.districtSpinner.getSelectedItemPosition()).getId());
            requestAddressData.setCity(this.cities.get(this.citySpinner.getSelectedItemPosition()).getId());
            // The labels receive the human-readable descriptions, while the request carries only
            // the ids.
            data.getLabels().setProvince(this.provinces.get(this.provinceSpinner.getSelectedItemPosition()).getDescription());
            data.getLabels().setDistrict(this.districts.get(this.districtSpinner.getSelectedItemPosition()).getDescription());
            data.getLabels().setCity(this.cities.get(this.citySpinner.getSelectedItemPosition()).getDescription());
        }

        requestAddressData.setFile(fileBase64);
        requestAddressData.setFileExtension(fileExtension);

        data.setAddressData(requestAddressData);

        setBundle(data);

        sendAddressDataBasePostSpiceRequest = new BasePostSpiceRequest<>(ResponseSendAddressData.class, requestAddressData, getParentFragmentManager(), "json/pub/update/entityInfo/proofOfResidence");
        // A null retry policy means RoboSpice makes no automatic retries, so a failed submission
        // goes straight to SaveAddressDataRequestListener.onRequestFailure.
        sendAddressDataBasePostSpiceRequest.setRetryPolicy(null);
        spiceManager.execute(sendAddressDataBasePostSpiceRequest, new SaveAddressDataRequestListener());
    }

    private void callServices() {
        getProvinceList();
    }

    private void onInit() {
        // Fills the address from the stored validation data, sets the attachment row's visibility,
        // and wires the listeners that can reveal it later.
        UserData data = getUserData();
        if (data.getInfoValidation().getAddress() != null) {
            addressEditText.setText(data.getInfoValidation().getAddress());
        }
        bottomMenuText.setText(getString(R.string.update_data_attach_residence_file));

        // The tag gates the watcher below: text changes reveal the attachment row only after the
        // field has gained or lost focus at least once, since any focus change sets it to true.
        addressEditText.setTag(false);

        addressEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                addressEditText.setTag(true);
            }
        });

        addressEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Reveals the attachment row only for non-empty text typed after the focus flag
                // has been set; clearing the text never hides it again.
                if (!s.toString().equals("") && (boolean) addressEditText.getTag()) {
                    fileAttach.setVisibility(View.VISIBLE);
                    textViewAttachLabel.setVisibility(View.VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) { }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) { }
        });

        fileAttach.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showImagePicker();
            }
        });

        // On the first view provinces is empty, so the row starts hidden; on a rebuilt view it
        // stays as laid out with the chosen file's name shown, or is hidden if nothing was chosen.
        if (!provinces.isEmpty()) {
            if (this.selectedImage != null) {
                // For a camera photo the label shows the photo file's name; for a gallery
                // pick it is replaced by the name resolved from the Uri.
                String imageFileName = new File(selectedImage).getName();

                if (this.imageType == ImageUtils.IMAGE_PICKER) { //gallery
                    imageFileName = ImageUtils.getFileName(selectedImageUri, getActivity());
                }
                bottomMenuText.setText(imageFileName);

            } else {
                fileAttach.setVisibility(View.GONE);
                textViewAttachLabel.setVisibility(View.GONE);
            }

        } else {
            fileAttach.setVisibility(View.GONE);
            textViewAttachLabel.setVisibility(View.GONE);
        }

        // This overrides the branches above: while proof of residence is not yet updated, the
        // attachment row is always shown.
        if (!data.getInfoValidation().isProofOfResidenceUpdated()) {
            fileAttach.setVisibility(View.VISIBLE);
            textViewAttachLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null response goes to the error handler, and an empty province list leaves the spinner
     * untouched. Otherwise a placeholder with an empty id is inserted first unless the first entry
     * already has an empty id, so a repeated call does not add a second one.
     */
    public void onRequestProvinceListComplete(ResponseProvinceList response) {
        Log.v("UpdatePersonalDataFrag", "onRequestProvinceListComplete response" + response);
        if (response != null) {
            if (response.getProvinces() != null && !response.getProvinces().isEmpty()) {
                List<ResponseProvinceList.Province> list = response.getProvinces();
                if (!list.isEmpty() && !list.get(0).getId().equalsIgnoreCase("")) {
                    list.add(0, new ResponseProvinceList.Province("", getString(R.string.provinces_list_select)));
                }
                setupProvinces(list);
            }
        } else {
            DataUpdateErrorHandler.handlePrivateError(response, getActivity());
        }
    }

    /**
     * Builds the province adapter on the list itself, so spinner positions and list indexes match,
     * then preselects a province, which fires the listener and cascades to districts.
     */
    private void setupProvinces(List<ResponseProvinceList.Province> provinces) {
        this.provinces = provinces;
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity(),
                R.layout.row_spinner_simple_chooser, provinces);
        provinceSpinner.setAdapter(adapter); // Set the custom adapter to the spinner

        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the placeholder at position 0 does not touch the district and city
                // spinners, which keep whatever they last showed.
                if (position != 0)
                    setupDistricts(provinces.get(position).getDistricts());

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        UserData userData = getUserData();

        // Before the first full cascade the stored profile province is used; afterwards it is the
        // province saved by sendData, and only if one was saved.
        if (!addressDataFilled)
            provinceSpinner.setSelection(getProvincePosition(userData.getInfoValidation().getProvince()));
        else {
            if (userData.getAddressData().getProvince() != null) {
                provinceSpinner.setSelection(getProvincePosition(userData.getAddressData().getProvince()));
            }
        }

    }

    private void setupDistricts(List<ResponseProvinceList.Province.District> districts) {
        this.districts = districts;

        // The city spinner is emptied whenever a new district list is set, so cities from an
        // earlier province are not shown; the cities field itself keeps its old list.
        citySpinner.setAdapter(new CitySpinnerAdapter(getActivity(),
                R.layout.row_spinner_simple_chooser, new ArrayList<ResponseProvinceList.Province.District.City>()));

        ResponseProvinceList.Province.District selectDefaultOptionDistrict = new ResponseProvinceList.Province.District();
        selectDefaultOptionDistrict.setId("");
        selectDefaultOptionDistrict.setDescription(getResources().getString(R.string.generic_select));

        // Inserts the placeholder into the list passed in, which is the province's own district
        // list, unless that list already starts with it.
        if (districts.isEmpty() || !"".equals(districts.get(0).getId()))
            districts.add(0, selectDefaultOptionDistrict);
        DistrictSpinnerAdapter districtAdapter = new DistrictSpinnerAdapter(getActivity(),
                R.layout.row_spinner_simple_chooser, districts);

        districtSpinner.setAdapter(districtAdapter); // Set the custom adapter to the spin

        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0)
                    setupCities(districts.get(position).getCities());

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        UserData userData = getUserData();

        // The same choice of source as for provinces, here applied to the district id.
        if (!addressDataFilled)
            districtSpinner.setSelection(getDistrictPosition(userData.getInfoValidation().getDistrict()));
        else {
            if (userData.getAddressData().getDistrict() != null) {
                districtSpinner.setSelection(getDistrictPosition(userData.getAddressData().getDistrict()));
            }
        }
    }

    private void setupCities(List<ResponseProvinceList.Province.District.City> cities) {
        this.cities = cities;
        ResponseProvinceList.Province.District.City selectDefaultOptionCity = new ResponseProvinceList.Province.District.City();
        selectDefaultOptionCity.setId("");
        selectDefaultOptionCity.setDescription(getResources().getString(R.string.generic_select));

        // Inserts the placeholder into the district's own city list, making index 0 the "select"
        // entry, unless the list already starts with it.
        if (cities.isEmpty() || !"".equals(cities.get(0).getId()))
            cities.add(0, selectDefaultOptionCity);
        CitySpinnerAdapter cityAdapter = new CitySpinnerAdapter(getActivity(),
                R.layout.row_spinner_simple_chooser, cities);
        citySpinner.setAdapter(cityAdapter); // Set the custom adapter to the spinner

        UserData userData = getUserData();

        if (!addressDataFilled)
            citySpinner.setSelection(getCityPosition(userData.getInfoValidation().getCity()));
        else {
            if (userData.getAddressData().getCity() != null) {
                citySpinner.setSelection(getCityPosition(userData.getAddressData().getCity()));
            }
        }
        // Setting the flag here means only the first full province, district and city cascade
        // preselects from the profile data.
        addressDataFilled = true;
    }

    private void getProvinceList() {
        Log.v(TAG, "UpdateAddressDataFragment getProvinceList");

        // One GET returns the entire nested tree; districts and cities are then taken from each
        // Province object without further requests.
        spiceRequest = new BaseGetSpiceRequest<>(ResponseProvinceList.class, getChildFragmentManager(), null, "json/pub/update/entityInfo/cfg/provdistrictcity/lst");
        LoadingFragmentHandler.keepLoadingAlive = false;
        spiceRequest.setRetryPolicy(null);
        spiceManager.execute(spiceRequest, new ProvinceSpiceRequestListener());
    }



    /**
     * Sends failures to the shared error handler, progress to the loading overlay, and a success
     * to onRequestProvinceListComplete; onStart also uses it to reattach to a pending request.
     */
    private final class ProvinceSpiceRequestListener implements RequestProgressListener, RequestListener<ResponseProvinceList> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            DataUpdateErrorHandler.handlePrivateError(null, getActivity(), spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, UpdateAddressDataFragment.this);
        }

        @Override
        public void onRequestSuccess(ResponseProvinceList responseProvinceList) {
            onRequestProvinceListComplete(responseProvinceList);
        }
    }

    /**
     * Same routing as the province listener, except that a success goes to
     * onRequestAddressPersonalData.
     */
    private final class SaveAddressDataRequestListener implements RequestProgressListener, RequestListener<ResponseSendAddressData> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            DataUpdateErrorHandler.handlePrivateError(null, getActivity(), spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
            LoadingFragmentHandler.handleProgress(requestProgress, UpdateAddressDataFragment.this);
        }

        @Override
        public void onRequestSuccess(ResponseSendAddressData responseSendAddressData) {
            onRequestAddressPersonalData(responseSendAddressData);
        }
    }



    @Override
    public void onStart() {
        super.onStart();
        // addListenerIfPending reattaches a listener to a province request still running from
        // before a stop, so its result still reaches this fragment.
        spiceManager.start(getActivity());
        spiceManager.addListenerIfPending(ResponseProvinceList.class, null, new ProvinceSpiceRequestListener());
    }

    @Override
    public void onStop() {
        Log.d(TAG, "ContactsFragment onStop");
        // Cancels the province request and asks the manager to unbind from the activity; onStart
        // starts it again.
        if (spiceRequest != null)
            spiceRequest.cancel();
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    /*------------------------       Utils        ------------------------*/

    public int getProvincePosition(String provinceId) {
        // Linear search by id that returns the matching index, or 0 (the placeholder) when nothing
        // matches. Example: ids "", "A", "B" and input "B" stop at 2 and return 2; input "X" runs
        // hit up to 3, which equals the size, so 0 is returned.
        int hit = 0;
        for (ResponseProvinceList.Province p : provinces) {
            if (provinceId.equals(p.getId()))
                break;
            hit++;
        }
        return hit == provinces.size() ? 0 : hit;
    }

    public int getDistrictPosition(String districtId) {
        // Same search over the current district list; an unknown id selects the placeholder.
        int hit = 0;
        for (ResponseProvinceList.Province.District d : districts) {
            if (districtId.equals(d.getId()))
                break;
            hit++;
        }
        return hit == districts.size() ? 0 : hit;
    }

    public int getCityPosition(String cityId) {
        // Same search over the current city list; an unknown id selects the placeholder.
        int hit = 0;
        for (ResponseProvinceList.Province.District.City c : cities) {
            if (cityId.equals(c.getId()))
                break;
            hit++;
        }
        return hit == cities.size() ? 0 : hit;
    }

    private void showImagePicker() {
        // The first button takes a photo with the camera and the second picks from the external
        // image store; each dismisses the dialog after starting its activity.
        CustomButtonsDialogMultiChoiceFragment dialog = new CustomButtonsDialogMultiChoiceFragment(getString(R.string.info),
                getString(R.string.update_data_file_nuit_type),
                getString(R.string.update_data_pick_from_camera),
                getString(R.string.update_data_pick_from_storage));
        dialog.setFirstButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchTakePictureIntent(REQUEST_IMAGE_CAPTURE);
                dialog.dismiss();
            }
        });
        dialog.setSecondButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, REQUEST_IMAGE_PICKER);
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), "CustomDialogMultiChoiceFragment");
    }

    public void dispatchTakePictureIntent(int requestCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                photoFile = ImageUtils.createImageFile(getActivity());
            } catch (IOException ex) {
                // Error occurred while creating the File
                photoFile = null;
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The FileProvider Uri lets the camera app write into the app's private photo
                // file.
                Uri photoURI = FileProvider.getUriForFile(getActivity(),
                        getString(R.string.file_provider_authorities),
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, requestCode);
            }
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the previous selection untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE_CAPTURE:
                    // A camera result stores the absolute path of photoFile, the same file created
                    // in dispatchTakePictureIntent.
                    imageType = ImageUtils.IMAGE_CAMERA;
                    bottomMenuText.setText(photoFile.getName());
                    selectedImage = photoFile.getAbsolutePath();
                    break;
                case REQUEST_IMAGE_PICKER:
                    // A gallery result keeps both the Uri string for upload and the Uri itself,
                    // which onInit later uses to look up a display name.
                    Uri selectedImage = data.getData();
                    imageType = ImageUtils.IMAGE_PICKER;
                    bottomMenuText.setText(selectedImage.toString());
                    this.selectedImage = selectedImage.toString();
                    this.selectedImageUri = selectedImage;
                    break;
            }
        }
    }

    private void onRequestAddressPersonalData(ResponseSendAddressData response) {
        // On success the flag is set before the activity's confirm button is clicked, so the
        // isValid call that click triggers returns true. On failure the flag stays false, and the
        // next confirm sends the data again.
        if (response.wasSuccessfully()){
            didCallService = true;
            getActivity().findViewById(R.id.buttonUserDataConfirm).callOnClick();
        } else {
            ArrayList<String> errorsReponse = new ArrayList<>();
            errorsReponse.add(response.getErrorDescription(getContext()));
            new DynamicErrorDialogFragment(getResources().getString(R.string.error), errorsReponse, (AppCompatActivity) getActivity()).show();
        }
    }

    @Override
    public void sendRequest() {

    }

    @Override
    public String getFragmentName() {
        // A fixed name is returned here instead of one taken from the class.
        return "UpdateAddressDataFragment";
    }

    @Override
    public String getRequest() {
        return null;
    }

    @Override
    public String getResponse() {
        return null;
    }

    @Override
    public void dataRefresh() {

    }
}
