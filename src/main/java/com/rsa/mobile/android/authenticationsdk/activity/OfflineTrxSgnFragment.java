/*
 * Shows an offline transaction-signing form as a scrolling list and reports the user's choice to
 * the host activity. onCreate builds the FormField list from the
 * OFFLINE_TRANSACTION_SIGNING_FIELDS configuration value and seeds the values. The inner Adapter
 * draws each field as a text or number row, a date row that opens a picker, or an enum spinner.
 * Row listeners write edits straight back into those same FormField objects, finding their field
 * through a position string kept as the view's tag. Verify needs every value to be non-empty
 * before it calls the host's OnDetailsFragmentListener with the authenticate action. Reject calls
 * the listener at once with the reject action.
 */
package com.rsa.mobile.android.authenticationsdk.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rsa.mobile.android.authenticationsdk.configuration.OuterConfiguration;
import com.rsa.mobile.android.authenticationsdk.configuration.OuterKeys;
import com.rsa.mobile.android.authenticationsdk.data.Constants;
import com.rsa.mobile.android.authenticationsdk.log.RsaLog;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Utility;
import com.rsa.mobile.android.authenticationsdk.trxsgn.formfields.FormField;
import com.rsa.mobile.android.authenticationsdk.trxsgn.formfields.FormFieldManager;
import com.rsa.mobile.android.authenticationsdk.trxsgn.formfields.FormFieldType;
import com.rsa.mobile.android.authenticationsdk.utils.SDKUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The host activity must implement OnDetailsFragmentListener. Create instances through newInstance
 * so that the arguments hold the configuration that onCreate reads back.
 */
public class OfflineTrxSgnFragment extends Fragment {


    private static final String TAG = OfflineTrxSgnFragment.class.toString();

    /**
     * Set in onAttach and cleared in onDetach. Both button listeners call it without a null check,
     * so they depend on the fragment being attached.
     */
    private OnDetailsFragmentListener mListener;
    /**
     * The Adapter holds this same list instance, so values written by row listeners are the ones
     * Verify checks and the listener receives.
     */
    private ArrayList<FormField> formFields;
    /**
     * Besides showing the rows, this view is used to find the laid-out child for a list position
     * (child index = position minus first visible position).
     */
    private ListView mlvPaymentDetails;
    private Button btnReject;
    private Button btnVerify;

    // "mOnFormSubmit" flag is to highlight the fields with error or proper value.
    private boolean mOnFormSubmit;
    private OuterConfiguration outerConfiguration = null;
    private TextView[] validationArr = null;
    private HashMap<Integer, ArrayList<TextView>> validationMap = new HashMap<>();
    private Utility utility = null;

    /**
     * outerConfiguration is kept in the arguments bundle too, so a fragment the system recreates
     * through the no-arg constructor gets it back in onCreate.
     */
    public static OfflineTrxSgnFragment newInstance(Bundle formFieldBundle, OuterConfiguration outerConfiguration) {
        OfflineTrxSgnFragment fragment = new OfflineTrxSgnFragment();
        fragment.setOuterConfiguration(outerConfiguration);
        formFieldBundle.putParcelable(OuterConfiguration.OUTER_CONFIGURATION, outerConfiguration);
        fragment.setArguments(formFieldBundle);
        return fragment;
    }


    /**
     * Public mutator method for setting outerConfiguration
     *
     * @param outerConfiguration
     */
    public void setOuterConfiguration(OuterConfiguration outerConfiguration) {
        this.outerConfiguration = outerConfiguration;
    }


    public OfflineTrxSgnFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utility = new Utility();
        FormFieldManager formFieldManager = new FormFieldManager();

        // outerConfiguration is read back from the arguments, where a recreated fragment also has
        // it, since the field list is built from its OFFLINE_TRANSACTION_SIGNING_FIELDS value.
        outerConfiguration = getArguments().getParcelable(OuterConfiguration.OUTER_CONFIGURATION);
        // getArguments() must be non-null here, which newInstance ensures. The same configuration
        // later supplies the DATE_FORMAT pattern for the date picker.
        formFields = formFieldManager.getFormFieldsForOfflineTrx(Utility.getConfigValue(outerConfiguration, OuterKeys.OFFLINE_TRANSACTION_SIGNING_FIELDS), getActivity());
        // Avoiding NPE
        Log.d(TAG, "Initializing all form fields to an empty/default values");
        for (FormField formField : formFields) {
            // Enum fields start with their first raw value, matching the spinner's initial first
            // item, so they never count as empty. Enum fields without values keep whatever value
            // FormFieldManager gave them.
            if (formField.getType() == FormFieldType.TYPE_ENUM) {
                String[] enumValues = formField.getEnumValues();
                if (enumValues != null && enumValues.length > 0) {
                    formField.setValue(enumValues[0]);
                }
            } else {
                formField.setValue("");
            }

        }

        /*validation TextViews*/
        validationArr = new TextView[formFields.size()];

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs the listener cast as soon as the fragment is attached, so a host of the wrong type
        // fails early and not on the first button tap.
        onAttachToContext(context);
    }

    private void onAttachToContext(Context context) {
        try {
            // The cast fails with ClassCastException when the host does not implement
            // OnDetailsFragmentListener. The exception is rethrown with the context's name in the
            // message.
            mListener = (OnDetailsFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_offline_trx_details, container, false);

        mlvPaymentDetails = (ListView) view.findViewById(R.id.lv_offline_details);
        // getActivity() is the adapter's context for inflating row layouts and building spinner
        // adapters.
        Adapter adapter = new Adapter(getActivity(), formFields);
        mlvPaymentDetails.setAdapter(adapter);

        btnVerify = (Button) view.findViewById(R.id.btn_offline_verify);
        btnVerify.setOnClickListener(verifyClickListener);

        btnReject = (Button) view.findViewById(R.id.btn_offline_reject);
        btnReject.setOnClickListener(rejectClickListener);


        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host activity so the detached fragment does not keep it
        // alive.
        mListener = null;
    }


    /**
     * Create an instance of DatePickerDialog component.
     */
    private void createDatePicker(final int position, final String fieldDateFormat) {
        // Closes any keyboard left open by a text row before the dialog appears.
        hideKeyboard();
        SDKUtils.createDatePicker(getActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The pattern comes from the DATE_FORMAT configuration value, and
                        // Locale.US keeps month and day names independent of the device language.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(fieldDateFormat, Locale.US);
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year - 1900);
                        calendar.set(Calendar.MONTH, monthOfYear - 1);
                        calendar.set(Calendar.DATE, dayOfMonth);

                        Date date = new Date(year - 1900, monthOfYear - 1, dayOfMonth);
                        String formattedExpiryDate = simpleDateFormat.format(date);

                        // position is the list position read from the tapped field's tag, not a
                        // child index.
                        setDateOnListItem(position, formattedExpiryDate);
                    }
                });
    }


    /**
     * Sets date obtained, from DatePickerDialog to respective list item.
     *
     * @param itemPosition
     * @param formattedDate
     */
    private void setDateOnListItem(int itemPosition, String formattedDate) {
        // Turns the list position into a child index. With first visible position 3 and item 5,
        // the child is getChildAt(2). If the row has scrolled out of view, getChildAt returns null
        // and nothing is stored.
        View view = mlvPaymentDetails.getChildAt(itemPosition - mlvPaymentDetails.getFirstVisiblePosition());
        if (view != null) {
            EditText calenderField = (EditText) view.findViewById(R.id.edt_value);
            if (calenderField != null) {
                int tag = SDKUtils.getViewTagAsInteger(calenderField.getTag());
                if (tag != -1) {
                    // A recycled row may now show another field. Comparing its tag with
                    // itemPosition keeps the date from landing in the wrong field.
                    if (itemPosition == tag) {
                        calenderField.setText(formattedDate);
                        // The model is updated along with the visible text, so Verify sees the
                        // picked date even if the row is later recycled.
                        formFields.get(itemPosition).setValue(formattedDate);
                    }
                }

            }
        }
    }


    /**
     * In this file buttonType is Constants.TRX_ACTION_AUTHENTICATE from Verify or
     * Constants.TRX_ACTION_REJECT from Reject. formFields is the live list holding the user's
     * values.
     */
    public interface OnDetailsFragmentListener {
        void onFragmentInteraction(int buttonType, ArrayList formFields);
    }


    /**
     * Binds FormField objects to one of three row layouts, reusing views through a view holder
     * stored in each row's tag.
     */
    private class Adapter extends BaseAdapter {

        /**
         * The type ids run from 0 to 2, and VIEW_COUNT must stay equal to their number so ListView
         * hands back convertViews of the matching layout.
         */
        private static final int VIEW_TYPE_TRAX_DETAILS = 0;
        private static final int VIEW_TYPE_TRAX_EDITTEXT = 1;
        private static final int VIEW_TYPE_TRAX_SPINNER = 2;
        private static final int VIEW_COUNT = 3;
        private Context mContext;
        private ArrayList<FormField> mFormFields;


        //constructor to take up the ArrayList and Context
        public Adapter(Context context, ArrayList<FormField> items) {
            mContext = context;
            mFormFields = items;
        }

        @Override
        public int getCount() {
            // A null list gives an empty list view and not a crash.
            return mFormFields == null ? 0 : mFormFields.size();
        }

        @Override
        public Object getItem(int position) {
            return mFormFields.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            FormField formField = mFormFields.get(position);
            // STRING and NUMBER share the text row, DATE uses the details row with a picker, and
            // ENUM uses the spinner row.
            if (formField.getType() == FormFieldType.TYPE_STRING || formField.getType() == FormFieldType.TYPE_NUMBER) {
                return VIEW_TYPE_TRAX_EDITTEXT;
            } else if (formField.getType() == FormFieldType.TYPE_DATE) {
                return VIEW_TYPE_TRAX_DETAILS;
            } else if (formField.getType() == FormFieldType.TYPE_ENUM) {
                return VIEW_TYPE_TRAX_SPINNER;
            }
            // Any other type falls back to BaseAdapter's default of 0, so it is drawn with the
            // date row.
            return super.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_COUNT;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;

            ViewHolderDetails viewHolderDetails = null;
            ViewHolderEditText viewHolderEditText = null;
            ViewHolderSpinner viewHolderSpinner = null;

            //Referencing the current item according to position.
            final FormField formField = mFormFields.get(position);
            // Because getViewTypeCount declares the three types, a non-null convertView here
            // always came from the same type, so casting its tag to that holder is consistent.
            int type = getItemViewType(position);

            switch (type) {

                case VIEW_TYPE_TRAX_DETAILS:

                    if (convertView == null) {
                        //Inflating the layout
                        final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                        viewHolderDetails = new ViewHolderDetails();

                        view = layoutInflater.inflate(R.layout.item_trax_details, parent, false);
                        viewHolderDetails.row = (RelativeLayout) view.findViewById(R.id.layout_row);
                        viewHolderDetails.txtHeader = (TextView) view.findViewById(R.id.txt_header);
                        viewHolderDetails.edtValue = (EditText) view.findViewById(R.id.edt_value);
                        viewHolderDetails.txtError = (TextView) view.findViewById(R.id.txt_error);

                        view.setTag(viewHolderDetails);
                    } else {
                        view = convertView;
                        viewHolderDetails = (ViewHolderDetails) view.getTag();
                    }

                    // The position is stored as a String tag. Listeners read it back with
                    // SDKUtils.getViewTagAsInteger when they fire, so a recycled view always
                    // points at the field it currently shows.
                    viewHolderDetails.edtValue.setTag(String.valueOf(position));
                    // Recycled rows may carry a shown error from an earlier field. The error is
                    // hidden first and shown again below only when this field is empty after a
                    // submit.
                    viewHolderDetails.txtError.setVisibility(View.GONE);
                    viewHolderDetails.txtHeader.setText(formField.getDisplayName());

                    viewHolderDetails.edtValue.setHint(String.format(getString(R.string.rsa_select_prefix), formField.getDisplayName()));
                    // No input type, not focusable, but clickable: tapping the field opens the
                    // date picker and never raises a keyboard.
                    viewHolderDetails.edtValue.setInputType(InputType.TYPE_NULL);
                    viewHolderDetails.edtValue.setText(formField.getValue());

                    viewHolderDetails.edtValue.setFocusable(false);
                    viewHolderDetails.edtValue.setClickable(true);

                    final ViewHolderDetails viewHolderDetailsFinal = viewHolderDetails;
                    viewHolderDetails.edtValue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A result of -1 means the tag could not be read, and the picker is
                            // not opened.
                            int itemPosition = SDKUtils.getViewTagAsInteger(viewHolderDetailsFinal.edtValue.getTag());
                            if (itemPosition != -1) {
                                createDatePicker(itemPosition, Utility.getConfigValue(outerConfiguration, OuterKeys.DATE_FORMAT));
                            }
                        }
                    });
                    // Once Verify has been pressed, rows bound later, such as those scrolled into
                    // view, show their error if still empty.
                    if (mOnFormSubmit) {
                        if (formField.getValue().equals("")) {
                            viewHolderDetails.txtError.setVisibility(View.VISIBLE);
                        }
                    }

                    break;

                case VIEW_TYPE_TRAX_EDITTEXT:

                    if (convertView == null) {
                        //Inflating the layout
                        final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                        viewHolderEditText = new ViewHolderEditText();

                        view = layoutInflater.inflate(R.layout.item_trax_edt, parent, false);

                        viewHolderEditText.txtHeader = (TextView) view.findViewById(R.id.tv_header);
                        viewHolderEditText.edtValue = (EditText) view.findViewById(R.id.edt_value);
                        viewHolderEditText.txtError = (TextView) view.findViewById(R.id.txt_error);

                        view.setTag(viewHolderEditText);

                    } else {
                        view = convertView;
                        viewHolderEditText = (ViewHolderEditText) view.getTag();
                    }

                    // The new position is tagged before setText below. Any watcher still attached
                    // then writes the same value back to this field and not to the row's previous
                    // one.
                    viewHolderEditText.edtValue.setTag(String.valueOf(position));
                    viewHolderEditText.txtError.setVisibility(View.GONE);

                    viewHolderEditText.txtHeader.setText(formField.getDisplayName());

                    viewHolderEditText.edtValue.setHint(String.format(getString(R.string.rsa_enter_prefix), formField.getDisplayName()));
                    // The field shown as Correlation Id gets a Done key. Every other text field
                    // gets Next to move to the following input.
                    if (formField.getDisplayName().equals("Correlation Id")) {
                        viewHolderEditText.edtValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    } else {
                        viewHolderEditText.edtValue.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    }

                    if (formField.getValue() != null && !formField.getValue().equals("")) {
                        viewHolderEditText.edtValue.setText(formField.getValue());
                    }

                    // NUMBER fields get a numeric keyboard, and STRING fields a text keyboard.
                    if (formField.getType() == FormFieldType.TYPE_NUMBER) {
                        viewHolderEditText.edtValue.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        viewHolderEditText.edtValue.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                    viewHolderEditText.edtValue.setText(formField.getValue());

                    final ViewHolderEditText viewHolderEditTextFinal = viewHolderEditText;
                    // A recycled row still holds the watcher from its last binding. Removing it
                    // stops stacked watchers from firing on every keystroke.
                    if (viewHolderEditText.textWatcher != null) {
                        viewHolderEditText.edtValue.removeTextChangedListener(viewHolderEditText.textWatcher);
                    }
                    viewHolderEditText.textWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // The position is read from the tag at keystroke time, so the typed
                            // text goes to whichever field this row currently shows.
                            int itemPosition = SDKUtils.getViewTagAsInteger(viewHolderEditTextFinal.edtValue.getTag());
                            if (itemPosition != -1) {
                                mFormFields.get(itemPosition).setValue(charSequence.toString());
                            }

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    };
                    // The watcher is added after setText, so filling in the stored value does not
                    // pass through this new watcher.
                    viewHolderEditText.edtValue.addTextChangedListener(viewHolderEditText.textWatcher);
                    if (mOnFormSubmit) {
                        if (formField.getValue().equals("")) {
                            viewHolderEditText.txtError.setVisibility(View.VISIBLE);
                        }
                    }

                    break;

                case VIEW_TYPE_TRAX_SPINNER:

                    if (null == convertView) {
                        //Inflating the layout
                        final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                        viewHolderSpinner = new ViewHolderSpinner();

                        view = layoutInflater.inflate(R.layout.item_trax_spinner, parent, false);
                        viewHolderSpinner.txtHeader = (TextView) view.findViewById(R.id.txt_header);
                        viewHolderSpinner.spinnerValues = (Spinner) view.findViewById(R.id.sp_values);
                        viewHolderSpinner.txtError = (TextView) view.findViewById(R.id.txt_error);

                        view.setTag(viewHolderSpinner);

                    } else {
                        view = convertView;
                        viewHolderSpinner = (ViewHolderSpinner) view.getTag();
                    }

                    viewHolderSpinner.spinnerValues.setTag(String.valueOf(position));
                    viewHolderSpinner.txtError.setVisibility(View.GONE);

                    viewHolderSpinner.txtHeader.setText(formField.getDisplayName());

                    final ViewHolderSpinner finalViewHolderSpinner = viewHolderSpinner;
                    // The spinner shows getEnumDisplayValues, but the value stored on selection
                    // comes from getEnumValues at the same index, so both arrays must line up.
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, R.layout.rsa_simple_spinner_dropdown_item, formField.getEnumDisplayValues());
                    viewHolderSpinner.spinnerValues.setAdapter(arrayAdapter);
                    // The listener is replaced on every bind so it reads the tag for the row's
                    // current position.
                    viewHolderSpinner.spinnerValues.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            int itemPosition = SDKUtils.getViewTagAsInteger(finalViewHolderSpinner.spinnerValues.getTag());
                            if (itemPosition != -1) {
                                String[] enumValues = mFormFields.get(itemPosition).getEnumValues();
                                mFormFields.get(itemPosition).setSelectedSpinnerPosition(i);
                                // Stores both the index, used to restore the spinner when the row
                                // is bound again, and the raw enum value that Verify checks and
                                // the listener receives.
                                mFormFields.get(itemPosition).setValue(enumValues[i]);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    // A negative stored position leaves the spinner on its default first item.
                    int selectedPosition = formField.getSelectedSpinnerPosition();
                    if (selectedPosition >= 0) {
                        viewHolderSpinner.spinnerValues.setSelection(selectedPosition);
                    }

                    if (mOnFormSubmit) {
                        if (formField.getValue().equals("")) {
                            viewHolderSpinner.txtError.setVisibility(View.VISIBLE);
                        }
                    }

                    break;
            }

            return view;
        }

        private class ViewHolderDetails {
            RelativeLayout row;
            TextView txtHeader;
            EditText edtValue;
            TextView txtError;
        }

        private class ViewHolderSpinner {
            TextView txtHeader;
            Spinner spinnerValues;
            TextView txtError;
        }

        private class ViewHolderEditText {
            TextView txtHeader;
            EditText edtValue;
            TextView txtError;
            TextWatcher textWatcher;
        }
    }

    /**
     * Hides the virtual keyboard if it's present.
     */
    private void hideKeyboard() {
        /*
         * Try to hide any pre-existing keyboard
         */
        try {
            // getActivity() can be null when the fragment is detached. The resulting exception is
            // caught below, so hiding the keyboard never breaks the caller.
            Activity currentActivity = getActivity();

            View currentFocusedView = currentActivity.getCurrentFocus();

            if (currentFocusedView != null) {
                InputMethodManager inputManager = (InputMethodManager) currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The window token is taken from the focused view. Without a focused view there is
                // no keyboard to hide, and the call is skipped.
                inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
            }
        } catch (Exception e) {
            // A failure to hide the keyboard is only logged, so the date picker or button action
            // still goes ahead.
            Log.e(TAG, "Error while hiding keyboard");
        }


    }

    View.OnClickListener verifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // getActivity() is used directly here, so this listener assumes the fragment is
            // attached when tapped.
            RsaLog.d(TAG, "'Verify' button tapped, will start Authentication with return code to " + getActivity().toString());
            hideKeyboard();
            int i = 0;
            boolean isAllValid = true;
            // Set before the loop and never cleared, so from now on every row bound by the adapter
            // marks its empty fields.
            mOnFormSubmit = true;

            for (FormField formField : formFields) {

                // Only rows currently laid out have a child view. For rows off screen, the error
                // view is not touched here, but their value still counts toward isAllValid.
                int firstPosition = mlvPaymentDetails.getFirstVisiblePosition();
                // Example: with first visible position 2 and field 4, child 2 is used. For rows
                // above or below the screen the index is out of range, getChildAt returns null,
                // and only the value check below applies.
                View childView = mlvPaymentDetails.getChildAt(i - firstPosition);

                /*** Highlighting the wrong fields case***/
                if (childView != null) {
                    TextView txtError = (TextView) childView.findViewById(R.id.txt_error);

                    if (txtError != null) {
                        if (formField.getValue().equals("")) {
                            txtError.setVisibility(View.VISIBLE);
                            isAllValid = false;
                        } else {
                            txtError.setVisibility(View.GONE);
                        }
                    }
                }
                // Validity is judged on the model value for every field, so an empty field that is
                // off screen still blocks submission.
                if (formField.getValue().equals("")) {
                    isAllValid = false;
                }
                i++;

            }

            // If any field is empty, nothing is sent. The errors stay visible and the user stays
            // on the form.
            if (isAllValid) {
                mListener.onFragmentInteraction(Constants.TRX_ACTION_AUTHENTICATE, formFields);
            }


        }
    };

    View.OnClickListener rejectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RsaLog.d(TAG, "'Reject' button tapped");
            hideKeyboard();
            // Rejection skips validation and sends the fields as they currently stand, possibly
            // empty.
            mListener.onFragmentInteraction(Constants.TRX_ACTION_REJECT, formFields);
        }
    };

}
