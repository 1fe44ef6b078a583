/*
 * Shows a list of transaction-signing form fields inside a ListView, collects the user's input for
 * them and reports either a verify or a reject action to the hosting activity. onCreate reads the
 * field list and configuration from the fragment arguments and resets editable values, then
 * onCreateView binds that same list to the inner Adapter, whose rows write text, spinner and date
 * choices straight back into the FormField objects. Because the fragment and the adapter share one
 * list instance, the Verify handler checks the same values the rows edited before passing the list
 * to the listener. The host activity must implement HybridDetailsFragmentListener, and arguments
 * must be set before onCreate runs.
 */
package com.rsa.mobile.android.authenticationsdk.activity;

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

import com.rsa.mobile.android.authenticationsdk.R;
import com.rsa.mobile.android.authenticationsdk.configuration.OuterConfiguration;
import com.rsa.mobile.android.authenticationsdk.configuration.OuterKeys;
import com.rsa.mobile.android.authenticationsdk.data.Constants;
import com.rsa.mobile.android.authenticationsdk.log.RsaLog;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Utility;
import com.rsa.mobile.android.authenticationsdk.trxsgn.formfields.FormField;
import com.rsa.mobile.android.authenticationsdk.trxsgn.formfields.FormFieldType;
import com.rsa.mobile.android.authenticationsdk.utils.SDKUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link HybridDetailsFragmentListener} interface
 * to handle interaction events.
 */
public class HybridTrxSgnFragment extends Fragment {
    /**
     * Class.toString yields the class name prefixed with "class ", and that whole string is used
     * as the log tag.
     */
    private static final String TAG = HybridTrxSgnFragment.class.toString();

    /**
     * Host activity cast in onAttach and cleared in onDetach, so it is only set while the fragment
     * is attached; both button handlers call it.
     */
    private HybridDetailsFragmentListener mListener;
    /**
     * Assigned by newInstance and then reassigned from the arguments in onCreate; read when
     * opening the date picker to get the configured date pattern.
     */
    private OuterConfiguration outerConfiguration = null;
    private ListView mlvPaymentDetails;
    /**
     * False until Verify is tapped and never reset afterwards; while true, every row rebind (for
     * example when scrolling brings a row into view) re-runs the empty-value check and shows that
     * row's error text.
     */
    private boolean mOnFormSubmit;
    /**
     * Same instance is handed to the Adapter as mFormFields, so edits made in rows are visible to
     * the Verify handler and to setDateOnListItem, and this list is what the listener receives.
     */
    private ArrayList<FormField> formFields;
    private Utility utility = null;

    private Button btnVerify;
    private Button btnReject;

    public HybridTrxSgnFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment HybridTrxSgnFragment.
     */
    public static HybridTrxSgnFragment newInstance(Bundle extras, OuterConfiguration outerConfiguration) {
        // The configuration is kept in the arguments too, since only the Bundle survives
        // re-creation through the empty constructor; onCreate reads it back.
        HybridTrxSgnFragment fragment = new HybridTrxSgnFragment();
        fragment.setOuterConfiguration(outerConfiguration);
        // The caller's extras bundle is modified in place and becomes the arguments, so it must
        // already carry the form field list under the key onCreate reads.
        extras.putParcelable(OuterConfiguration.OUTER_CONFIGURATION, outerConfiguration);
        fragment.setArguments(extras);
        return fragment;
    }

    public void setOuterConfiguration(OuterConfiguration outerConfiguration) {
        this.outerConfiguration = outerConfiguration;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        utility = new Utility();

        // Assumes arguments were set, as newInstance does; without them the following reads have
        // no bundle to read from.
        Bundle b = getArguments();
        outerConfiguration = b.getParcelable(OuterConfiguration.OUTER_CONFIGURATION);
        // The key string must match the one the caller used when putting the list into the extras;
        // the cast is unchecked.
        formFields = (ArrayList<FormField>) b.getSerializable("TRX_SGN_FORM_FILEDS");

        // Reset all editable fields to an empty string so that unfilled ones can be detected on submit
        Log.d(TAG, "Initializing form fields to an empty value if they are editable");
        // The list must be non-null here. Example: an editable enum with no value and enum values
        // {"A","B"} becomes "A"; an editable string holding "x" becomes ""; non-editable fields
        // keep their values untouched.
        for (FormField field : formFields) {
            if (field.isEditable()) {
                if (field.getType() == FormFieldType.TYPE_ENUM
                        && (field.getValue() == null || field.getValue().equals(""))) {
                    String[] enumValues = field.getEnumValues();
                    // Default to the first enum value in case the user won't choose any value from the spinner
                    if (enumValues != null && enumValues.length > 0) {
                        field.setValue(enumValues[0]);
                    }
                    // Keeps the enum from being cleared below. An editable enum that already had a
                    // non-empty value does not enter this branch and is set to "" like other
                    // editable fields; an enum with no values stays null or empty.
                    continue;
                }
                field.setValue("");
            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * Fails fast with a descriptive ClassCastException when the host activity does not implement
     * the listener interface.
     */
    private void onAttachToContext(Context context) {
        try {
            mListener = (HybridDetailsFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }
     @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView =  inflater.inflate(R.layout.fragment_hybrid_trx_details, container, false);
        mlvPaymentDetails = (ListView) rootView.findViewById(R.id.lv_hybrid_trxsgn_details);
        // Uses the activity as context for inflating rows and receives the shared formFields list,
        // not a copy.
        Adapter adapter = new Adapter(getActivity(), formFields);
        mlvPaymentDetails.setAdapter(adapter);

        btnVerify = (Button) rootView.findViewById(R.id.hybrid_trxsgn_btn_verify);
        btnVerify.setOnClickListener(verifyClickListener);

        btnReject = (Button) rootView.findViewById(R.id.hybrid_trxsgn_btn_reject);
        btnReject.setOnClickListener(rejectClickListener);

        return rootView;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface HybridDetailsFragmentListener {

        /**
         * which is one of the Constants action codes (authenticate or reject); formFields is the
         * shared, possibly edited list.
         */
        void onFragmentInteraction(int which , ArrayList formFields);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps a detached fragment from holding on to the activity.
        mListener = null;
    }

    /**
     * Maps each FormField to one of four row layouts, recycles rows through view holders stored in
     * the row tag, and writes user input back into the FormField at the row's current position.
     */
    private class Adapter extends BaseAdapter {

        private static final int VIEW_TYPE_TRAX_DETAILS = 0;
        private static final int VIEW_TYPE_TRAX_EDITTEXT = 1;
        private static final int VIEW_TYPE_TRAX_SPINNER = 2;
        private static final int VIEW_TYPE_TRAX_EDITTEXT_NON_EDITABLE = 3;
        /**
         * Must equal the number of distinct values getItemViewType can return, since ListView
         * keeps a separate recycle pool per type and passes getView only a convertView of the
         * matching type.
         */
        private static final int VIEW_COUNT = 4;


        private ArrayList<FormField> mFormFields;
        private Context mContext;

        public Adapter(Context context, ArrayList<FormField> formFields) {
            mContext = context;
            mFormFields = formFields;
        }

        @Override
        public int getCount() {
            // A null list is treated as an empty form rather than throwing.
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

        /**
         * Return an integer indicating the view that should be reused for this type
         * */
        @Override
        public int getItemViewType(int position){

            // Order matters: non-editable string or number fields are matched first, so the second
            // branch only sees editable ones. Dates, editable or not, use the details row, and
            // enums use the spinner. Any other type falls back to BaseAdapter's default of 0,
            // which is the details row as well.
            FormField formField = mFormFields.get(position);

            if(formField.isEditable() == false && (formField.getType() == FormFieldType.TYPE_STRING || formField.getType() == FormFieldType.TYPE_NUMBER))
            {
                return VIEW_TYPE_TRAX_EDITTEXT_NON_EDITABLE;
            }
            else if(formField.getType() == FormFieldType.TYPE_STRING || formField.getType() == FormFieldType.TYPE_NUMBER)
            {
                return VIEW_TYPE_TRAX_EDITTEXT;
            }
            else if(formField.getType() == FormFieldType.TYPE_DATE)
            {
                return VIEW_TYPE_TRAX_DETAILS;
            }
            else if(formField.getType() == FormFieldType.TYPE_ENUM)
            {
                return VIEW_TYPE_TRAX_SPINNER;
            }

            return super.getItemViewType(position);
        }

        /**
         * Indicate how many different views we shall reuse
         * */
        @Override
        public int getViewTypeCount(){

            return VIEW_COUNT;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            FormField formField = mFormFields.get(position);

            // ListView only hands back a recycled view of the same type, so the cast of the cached
            // holder in each case matches.
            int viewType = getItemViewType(position);

            switch (viewType){
                case VIEW_TYPE_TRAX_DETAILS:{
                    final ViewHolderDetails viewHolderDetails;

                    // On first use the row is inflated and its child views cached in a holder
                    // stored as the row's tag; recycled rows reuse that holder.
                    if (convertView == null) {
                        LayoutInflater inflater = LayoutInflater.from(mContext);
                        viewHolderDetails = new ViewHolderDetails();
                        convertView = inflater.inflate(R.layout.item_trax_details,parent, false);

                        viewHolderDetails.row = (RelativeLayout)convertView.findViewById(R.id.layout_row);
                        viewHolderDetails.txtHeader = (TextView) convertView.findViewById(R.id.txt_header);
                        viewHolderDetails.edtValue = (EditText)convertView.findViewById(R.id.edt_value);
                        viewHolderDetails.txtError = (TextView)convertView.findViewById(R.id.txt_error);

                        convertView.setTag(viewHolderDetails);

                    } else {
                        viewHolderDetails = (ViewHolderDetails) convertView.getTag();
                    }

                    // The position is stored as a string tag and read back through
                    // SDKUtils.getViewTagAsInteger when an event fires, so listeners act on the
                    // position the row shows now rather than the one captured when the listener
                    // was created.
                    viewHolderDetails.edtValue.setTag(String.valueOf(position));

                    // Hidden on every bind; only the submit check below can show it again for this
                    // row.
                    viewHolderDetails.txtError.setVisibility(View.GONE);

                    viewHolderDetails.txtHeader.setText(formField.getDisplayName());

                    viewHolderDetails.edtValue.setHint(String.format(getString(R.string.rsa_select_prefix), formField.getDisplayName()));

                    // No input type and not focusable, so tapping never opens the keyboard; the
                    // value changes only through the date picker.
                    viewHolderDetails.edtValue.setInputType(InputType.TYPE_NULL);
                    viewHolderDetails.edtValue.setFocusable(false);
                    viewHolderDetails.edtValue.setText(formField.getValue());

                    // Rows that fell back to the details type without being dates get no click
                    // handler and stay inert.
                    if (formField.getType() == FormFieldType.TYPE_DATE) {

                        viewHolderDetails.edtValue.setClickable(true);
                        viewHolderDetails.edtValue.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This local position shadows getView's parameter and comes from
                                // the tag; -1 means the tag could not be read as a number.
                                int position = SDKUtils.getViewTagAsInteger(viewHolderDetails.edtValue.getTag());
                                if (position != -1) {

                                    // The picker formats the chosen date with the pattern stored
                                    // under OuterKeys.DATE_FORMAT in the configuration.
                                    createDatePicker(position, Utility.getConfigValue(outerConfiguration, OuterKeys.DATE_FORMAT));

                                }
                            }
                        });
                    } else {
                        viewHolderDetails.edtValue.setClickable(false);
                    }

                    // 'Verify' button clicked, perform some validations
                    if (mOnFormSubmit && formField.isEditable()) {
                        // Runs only after Verify was tapped, for editable fields. The value is
                        // expected to be non-null here.
                        String value = formField.getValue();
                        if (value.equals("")) {
                            viewHolderDetails.txtError.setVisibility(View.VISIBLE);
                        }
                    }

                    return convertView;
                }
                case VIEW_TYPE_TRAX_EDITTEXT:{
                    final ViewHolderEditText viewHolderEditText;

                    if (convertView == null) {
                        LayoutInflater inflater = LayoutInflater.from(mContext);
                        viewHolderEditText = new ViewHolderEditText();
                        convertView = inflater.inflate(R.layout.item_trax_edt,parent, false);

                        viewHolderEditText.txtHeader = (TextView) convertView.findViewById(R.id.tv_header);
                        viewHolderEditText.edtValue = (EditText) convertView.findViewById(R.id.edt_value);
                        viewHolderEditText.txtError = (TextView) convertView.findViewById(R.id.txt_error);

                        convertView.setTag(viewHolderEditText);
                    }
                    else{
                         viewHolderEditText = (ViewHolderEditText) convertView.getTag();
                    }

                    viewHolderEditText.edtValue.setTag(String.valueOf(position));

                    viewHolderEditText.txtError.setVisibility(View.GONE);

                    viewHolderEditText.txtHeader.setText(formField.getDisplayName());

                    // The hint is the rsa_enter_prefix resource formatted with the field's display
                    // name.
                    viewHolderEditText.edtValue.setHint(String.format(getString(R.string.rsa_enter_prefix), formField.getDisplayName()));

                    // Check if this field is Correlation Id, if so change the "Done" button on the keyboard
                    if (formField.getDisplayName().equals("Correlation Id")) {
                        viewHolderEditText.edtValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    } else {
                        viewHolderEditText.edtValue.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    }

                    if (formField.getValue()!=null && !formField.getValue().equals("")) {
                        viewHolderEditText.edtValue.setText(formField.getValue());
                    }

                   // Number fields get the numeric keyboard; other fields get plain text input.
                   if (formField.getType() == FormFieldType.TYPE_NUMBER) {
                        viewHolderEditText.edtValue.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        viewHolderEditText.edtValue.setInputType(InputType.TYPE_CLASS_TEXT);
                    }

                   viewHolderEditText.edtValue.setText(formField.getValue());

                    // Each change is written to the field found by the row's tag at change time,
                    // so typing in a recycled row updates the field that row currently shows.
                    viewHolderEditText.edtValue.addTextChangedListener(new TextWatcher(){

                        public void afterTextChanged(Editable s) {}

                        public void  beforeTextChanged(CharSequence s, int start, int count, int after){}

                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            int value = SDKUtils.getViewTagAsInteger(viewHolderEditText.edtValue.getTag());
                            if (value!=-1) {
                                mFormFields.get(value).setValue(s.toString());
                            }

                        }
                    });

                    // 'Verify' button clicked, perform some validations
                    if (mOnFormSubmit) {
                        // Only editable string or number fields reach this row type; onCreate set
                        // them to "" and the watcher stores non-null strings, so the value is
                        // expected to be non-null.
                        String value = formField.getValue();
                        if (value.equals("")) {
                            viewHolderEditText.txtError.setVisibility(View.VISIBLE);
                        }
                    }
                    return convertView;
                }
                // Non-editable string and number fields reuse the details layout as a read-only
                // display and are never checked for emptiness.
                case VIEW_TYPE_TRAX_EDITTEXT_NON_EDITABLE:{
                    final ViewHolderNonEditable viewHolderNonEditable;

                    if (convertView == null) {
                        LayoutInflater inflater = LayoutInflater.from(mContext);
                        viewHolderNonEditable = new ViewHolderNonEditable();
                        convertView = inflater.inflate(R.layout.item_trax_details,parent, false);

                        viewHolderNonEditable.txtHeader = (TextView) convertView.findViewById(R.id.txt_header);
                        viewHolderNonEditable.edtValue = (EditText)convertView.findViewById(R.id.edt_value);
                        viewHolderNonEditable.txtError = (TextView)convertView.findViewById(R.id.txt_error);

                        convertView.setTag(viewHolderNonEditable);

                    } else {
                         viewHolderNonEditable = (ViewHolderNonEditable) convertView.getTag();
                    }

                    viewHolderNonEditable.edtValue.setTag(String.valueOf(position));

                    viewHolderNonEditable.txtError.setVisibility(View.GONE);

                    viewHolderNonEditable.txtHeader.setText(formField.getDisplayName());

                    viewHolderNonEditable.edtValue.setFocusable(false);
                    viewHolderNonEditable.edtValue.setClickable(false);
                    viewHolderNonEditable.edtValue.setText(formField.getValue());

                    return convertView;
                }
                case VIEW_TYPE_TRAX_SPINNER:{
                    final ViewHolderSpinner viewHolderSpinner;

                    if (convertView == null) {
                        LayoutInflater inflater = LayoutInflater.from(mContext);
                        viewHolderSpinner = new ViewHolderSpinner();
                        convertView = inflater.inflate(R.layout.item_trax_spinner,parent, false);

                        viewHolderSpinner.txtHeader = (TextView)convertView.findViewById(R.id.txt_header);
                        viewHolderSpinner.spinnerValues = (Spinner)convertView.findViewById(R.id.sp_values);
                        viewHolderSpinner.txtError = (TextView)convertView.findViewById(R.id.txt_error);

                        convertView.setTag(viewHolderSpinner);
                    }
                    else{
                         viewHolderSpinner = (ViewHolderSpinner) convertView.getTag();
                    }

                    viewHolderSpinner.spinnerValues.setTag(String.valueOf(position));

                    viewHolderSpinner.txtError.setVisibility(View.GONE);

                    viewHolderSpinner.txtHeader.setText(formField.getDisplayName());

                    // The spinner shows display values while the stored value comes from
                    // getEnumValues at the same index, so the two arrays are expected to line up.
                    String [] enumDisplayValues = formField.getEnumDisplayValues();
                    ArrayAdapter<String> adapter= new ArrayAdapter<String>(mContext, R.layout.rsa_simple_spinner_dropdown_item, enumDisplayValues);

                    viewHolderSpinner.spinnerValues.setAdapter(adapter);
                    viewHolderSpinner.spinnerValues.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                            int value = SDKUtils.getViewTagAsInteger(viewHolderSpinner.spinnerValues.getTag());
                            if (value!=-1) {
                                // Example: display values {"Yes","No"} with values {"Y","N"};
                                // picking item 1 stores "N" in the field at the tagged position.
                                String [] enumValues = mFormFields.get(value).getEnumValues();
                                mFormFields.get(value).setValue(enumValues[position]); // only submit the internal values
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }

                    });

                    // Restores the stored choice each time the row is bound, using the field's own
                    // mapping from value to spinner index.
                    int index = formField.getIndexOfValue(formField.getValue());
                    viewHolderSpinner.spinnerValues.setSelection(index);

                    // 'Verify' button clicked, perform some validations
                    if (mOnFormSubmit) {
                        String value = formField.getValue();
                        // Unlike the text rows, a null value is checked here, since an enum
                        // without enum values can keep a null value from onCreate.
                        if (value == null || value.equals("")) {
                            viewHolderSpinner.txtError.setVisibility(View.VISIBLE);
                        }
                    }
                    return convertView;
                }
                default:{
                    break;
                }
            }


            return null;
        }
    }

    /**
     * Hides the keyboard, opens the SDK's date picker, and on a pick formats the date with the
     * given pattern in Locale.US, so digits and month names do not depend on the device locale,
     * then hands the text to setDateOnListItem.
     */
    private void createDatePicker(final int position, final String format) {

        // Hide the keyboard, to not stay active when the date picker will be closed
        hideKeyboard();

        SDKUtils.createDatePicker(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                // A pattern that SimpleDateFormat rejects throws IllegalArgumentException here,
                // inside the picker callback.
                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);

                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year - 1900);
                cal.set(Calendar.MONTH, month - 1);
                cal.set(Calendar.DATE, day);

                String date = sdf.format(new Date((year - 1900), (month - 1), day));
                setDateOnListItem(position, date);
            }
        });
    }

    private void setDateOnListItem(int position, String date) {

        // getChildAt takes an index among the visible children, so the adapter position is offset
        // by the first visible position. Example: position 7 with first visible 5 gives child 2.
        // If the row has scrolled off, no child exists and the date is not stored.
        View v = mlvPaymentDetails.getChildAt(position - mlvPaymentDetails.getFirstVisiblePosition());
        if (v == null) {
            return;
        }

        EditText edtDue = (EditText) v.findViewById(R.id.edt_value);
        if (edtDue == null) {
            return;
        }

        // The tag check confirms the child still shows the same position before updating both the
        // view text and the model value.
        int value = SDKUtils.getViewTagAsInteger(edtDue.getTag());
        if (value!=-1){
            if ( value == position )
            {
                edtDue.setText(date);
                formFields.get(position).setValue(date);
            }
        }

    }
    /**
     * Marks the form as submitted, flags every empty editable field, and notifies the listener
     * only when all of them are filled.
     */
    View.OnClickListener verifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RsaLog.d(TAG,  "'Verify' button tapped, will start Authentication with return code to " + getActivity().toString());
            hideKeyboard();

            // Set before the loop so that rows bound later, including ones scrolled into view,
            // also show their error text.
            mOnFormSubmit = true;
            boolean fieldsValid = true;
            int i = 0;
            // i tracks the list position, one step per field. Any empty editable field clears
            // fieldsValid. Only rows that are on screen show their error here.
            for (FormField field : formFields) {
                if (field.isEditable()) {
                    if (field.getValue() == null || field.getValue().equals("")) {
                        fieldsValid = false;
                        // Same visible-child offset as in setDateOnListItem; off-screen rows get
                        // their error text from getView once mOnFormSubmit is true.
                        int firstVisibleListItemIndex = mlvPaymentDetails.getFirstVisiblePosition();
                        View v2 = mlvPaymentDetails.getChildAt(i - firstVisibleListItemIndex);
                        if (v2 != null) {
                            TextView txtError= (TextView) v2.findViewById(R.id.txt_error);
                            if (txtError != null) {
                                if (field.isEditable() && (field.getValue() == null || field.getValue().equals(""))) {
                                    fieldsValid = false;
                                    txtError.setVisibility(View.VISIBLE);
                                } else {
                                    txtError.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                }
                i++;
            }

            // If any editable field is empty the form stays on screen with its errors and the
            // listener is not called.
            if (fieldsValid) {
                // 1 = verify
                mListener.onFragmentInteraction(Constants.TRX_ACTION_AUTHENTICATE, formFields);
            }
        }
    };

    // Handle 'Reject' button
    View.OnClickListener rejectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reject skips validation and hands the list over as it stands, including any partial
            // input.
            RsaLog.d(TAG, "'Reject' button tapped");
            hideKeyboard();
            // 2 = reject
            mListener.onFragmentInteraction(Constants.TRX_ACTION_REJECT, formFields);
        }
    };

    /**
     * Hides the soft keyboard using the focused view's window token; any exception, such as no
     * activity being attached, is only logged.
     */
    private void hideKeyboard() {
        try {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while hiding keyboard");
        }
    }

    /**
     * Holder for the details layout, used by date rows and by rows that fall back to the details
     * type; the row field is filled but not read in getView.
     */
    private static class ViewHolderDetails
    {
        RelativeLayout row;
        TextView txtHeader;
        EditText edtValue;
        TextView txtError;

    }
    /**
     * Holder for editable string and number rows; it keeps the looked-up child views so rebinding
     * skips findViewById.
     */
    private static class ViewHolderEditText
    {
        TextView txtHeader;
        EditText edtValue;
        TextView txtError;

    }
    /**
     * Holder for read-only string and number rows, which share the details layout but have their
     * own holder class so the cast in getView matches their view type.
     */
    private static class ViewHolderNonEditable
    {
        TextView txtHeader;
        EditText edtValue;
        TextView txtError;
    }
    /**
     * Holder for enum rows, keeping the spinner whose tag carries the row position.
     */
    private static class ViewHolderSpinner
    {
        TextView txtHeader;
        Spinner spinnerValues;
        TextView txtError;
    }
}
