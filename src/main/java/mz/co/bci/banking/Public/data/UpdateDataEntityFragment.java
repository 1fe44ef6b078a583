/*
 * Runs the first step of the data-update wizard: it collects a name, birth date, NUIT and account
 * or NIB, checks them locally, then checks them with the server before the host may move on. The
 * host's confirm button drives it through isValid. The first passing call starts a POST request
 * and returns false. A successful reply stores the result, sets didCallService and clicks that
 * button again, so the second call returns true. The birth date comes from a date-picker dialog
 * whose chosen parts are kept in fields and turned into a Calendar. The SpiceManager runs only
 * between onStart and onStop.
 */
package mz.co.bci.banking.Public.data;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import mz.co.bci.R;
import mz.co.bci.components.DynamicErrorDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.DataUpdateErrorHandler;
import mz.co.bci.jsonparser.Objects.UserData;
import mz.co.bci.jsonparser.RequestObjects.updateData.RequestEntityInfoValidation;
import mz.co.bci.jsonparser.Responseobjs.updateData.ResponseEntityInfoValidation;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.utils.EditTextFormatterListener;
import mz.co.bci.utils.FormatterClass;
import mz.co.bci.utils.ViewHelper;

import net.simonvt.datepicker.DatePickerDialogFragment;

public class UpdateDataEntityFragment extends AbstractUpdateDataFragment implements DatePickerDialogFragment.OnDatePickerClickInterface {
    private EditText nameEditText;
    private EditText nuitEditText;
    private EditText accountEditText;
    private EditTextFormatterListener accountEditTextListener;
    private CheckBox otherValidateCheck;
    private LinearLayout filterBirthDateLayout;
    private Button buttonSelectedDate;
    private Calendar birthDate;
    private FragmentActivity fragmentActivity;
    private BasePostSpiceRequest<ResponseEntityInfoValidation> validateEntityspiceRequest;
    /**
     * Bound to the in-memory spice service; it is started in onStart and stopped in onStop, so
     * requests run only while the fragment is started.
     */
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    protected final String TAG = "UpdtDataEntityFragment";

    /**
     * Picks the adaptive layout only when both sizes are small: a 360x640 dp screen gives false
     * because 640 exceeds 616, while 360x592 gives true.
     */
    private boolean isSmallDisplayScreen() {
        Configuration configuration = getResources().getConfiguration();
        return configuration.screenHeightDp <= 616 && configuration.screenWidthDp <= 360;
    }

    @Override
    public boolean isValid() {
        // errors is shared state from the parent class; clearing it first means the dialog shows
        // only this pass's failures.
        errors.clear();
        // Each evaluate call adds a message to errors when its check fails, so all failures are
        // gathered and shown in one dialog.
        ViewHelper.evaluate(getContext(), nameEditText, 3, R.string.error_invalid_name, errors);
        ViewHelper.evaluateDateNoFuture(getContext(), birthDate, R.string.error_invalid_date_no_future, errors);
        ViewHelper.evaluate(getContext(), nuitEditText, 9, R.string.error_invalid_nuit, errors);
        ViewHelper.evaluateNibOrAccount(getContext(), accountEditText, R.string.error_invalid_account, R.string.error_invalid_nib, errors);
        ViewHelper.evaluateCheckBox(getContext(), otherValidateCheck.isChecked(), R.string.error_invalid_check_box, errors);
        if (!errors.isEmpty()) {
            new DynamicErrorDialogFragment(getResources().getString(R.string.error), getErrors(), (AppCompatActivity) getActivity()).show();
            return false;
        }
        // The first passing call only starts server validation and returns false, so the host does
        // not advance; the success handler sets didCallService and clicks the confirm button
        // again, and that second call returns true.
        if (!didCallService){
            validateData();
            return false;
        }else
            return true;
    }

    /**
     * Builds the validation request from the form; birthDate must be non-null here, since getTime
     * is called on it.
     */
    private void validateData() {

        RequestEntityInfoValidation request = new RequestEntityInfoValidation();
        // The birth date is sent as zero-padded year-month-day, e.g. 5 January 1990 becomes
        // 1990-01-05.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // Uses the formatter listener's text rather than the raw field, so the account is sent in
        // the listener's NIB format.
        request.setBankAccount(accountEditTextListener.getFormattedText());
        request.setBirthDate(sdf.format(birthDate.getTime()));
        request.setEntityName(nameEditText.getText().toString());
        request.setNuit(nuitEditText.getText().toString());

        this.validateEntityspiceRequest = new BasePostSpiceRequest<>(ResponseEntityInfoValidation.class, request, getParentFragmentManager(), "json/pub/update/entityInfo/validation");
        // With no retry policy, a failed call is reported once to onRequestFailure rather than
        // retried.
        validateEntityspiceRequest.setRetryPolicy(null);
        // Runs asynchronously; the result reaches this fragment through
        // ValidateEntityRequestListener.
        spiceManager.execute(this.validateEntityspiceRequest, new ValidateEntityRequestListener());

    }

    @Override
    public String getFragmentTitle() {
        return getString(R.string.update_data_validate_data_title);
    }

    @Override
    public String getFragmentName() {
        return "UpdateDataEntityFragment";
    }

    /**
     * Returns null, and sendRequest does nothing, because this step's server call happens inside
     * isValid instead.
     */
    @Override
    public String getRequest() {
        return null;
    }

    @Override
    public String getResponse() {
        return null;
    }

    @Override
    public void sendRequest() {
        // NoOp
    }

    /**
     * Routes the validation call's outcome back into the fragment: success to
     * onRequestValidateEntityComplete, failure to DataUpdateErrorHandler, progress to
     * LoadingFragmentHandler.
     */
    private final class ValidateEntityRequestListener implements RequestProgressListener, RequestListener<ResponseEntityInfoValidation> {

        @Override
        public void onRequestSuccess(final ResponseEntityInfoValidation response) {
            onRequestValidateEntityComplete(response);
        }

        @Override
        public void onRequestFailure(final SpiceException e) {
            DataUpdateErrorHandler.handlePrivateError(null,getActivity(),e);
        }

        @Override
        public void onRequestProgressUpdate(final RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress,UpdateDataEntityFragment.this);
        }

    }

    /**
     * Only a successful reply advances: the response is stored on the user data and written back
     * with setBundle, and the flag is set before the click so the re-entered isValid returns true.
     * Otherwise the server's error description is shown and the step stays put.
     */
    private void onRequestValidateEntityComplete(ResponseEntityInfoValidation response) {
        if (response.wasSuccessfully()){
            UserData userData = getUserData();
            userData.setInfoValidation(response);
            setBundle(userData);

            didCallService = true;

            // Goes through the host's click path instead of advancing directly, so isValid runs
            // again and the parent then shows the next step.
            fragmentActivity.findViewById(R.id.buttonUserDataConfirm).callOnClick();
        }else {
            ArrayList<String> list = new ArrayList<>();
            list.add(response.getErrorDescription(getContext()));

            new DynamicErrorDialogFragment(getResources().getString(R.string.error), list, (AppCompatActivity) getActivity()).show();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.v(TAG, "UpdateDataEntityFragment onCreateView");

        View view;
        if (isSmallDisplayScreen())
            view = inflater.inflate(R.layout.update_data_entity_fragment_adaptive, container, false);
        else
            view = inflater.inflate(R.layout.update_data_entity_fragment, container, false);

        nameEditText = view.findViewById(R.id.name_edit_text);
        nuitEditText = view.findViewById(R.id.nuit_edit_text);
        accountEditText = view.findViewById(R.id.account_edit_text);
        otherValidateCheck = view.findViewById(R.id.other_validate_check);

        filterBirthDateLayout = view.findViewById(R.id.filterBirthDateLayout);
        buttonSelectedDate = filterBirthDateLayout.findViewById(R.id.buttonSelectedDate);

        // Kept because the confirm button and the support fragment manager are reached through the
        // activity, not this view.
        fragmentActivity = getActivity();

        return view;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts live NIB formatting of the account field; validateData later reads the formatted
        // text.
        accountEditTextListener = new EditTextFormatterListener(accountEditText, EditTextFormatterListener.TYPE_NIB);
        accountEditTextListener.startListener();

        formatDatePickers();

        // The confirm button lives in the parent layout, found through the activity, and is
        // relabelled as search for this step.
        Button buttonUserDataConfirm = fragmentActivity.findViewById(R.id.buttonUserDataConfirm);
        buttonUserDataConfirm.setText(getResources().getString(R.string.update_data_search));

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset on every resume, so coming back to this step forces a fresh server check before
        // the wizard moves on.
        didCallService = false;

        Log.d(TAG, "UpdateDataEntityFragment onResume");
    }


    /**
     * Parts of the picker date in Calendar form, with the month counted from 0; they stay 0 until
     * formatDatePickers seeds them with today.
     */
    private int mYearStart = 0;
    private int mMonthStart = 0;
    private int mDayStart = 0;

    private String requestStartDate = null;

    /**
     * Only records the chosen parts; the button text and birthDate are updated afterwards in
     * onDatePickerClick.
     */
    private DatePickerDialogFragment.OnDateSetListener mDateSetListenerStartDate = new DatePickerDialogFragment.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            mYearStart = year;
            mMonthStart = monthOfYear;
            mDayStart = dayOfMonth;

            Log.d(TAG, "Selected start date: " + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

        }
    };

    @Override
    public void onDatePickerClick(String tag) {
        // Cleared first, so any tag other than the start-date tag leaves no birth date.
        birthDate = null;

        if (tag.equals(ActivitiesWorkFlow.FRAGMENT_START_DATE_TAG)) {

            // The month is shifted to 1-based and nothing is padded: year 1990, month 0, day 5
            // gives 1990-1-5.
            String dateFormated = mYearStart + "-" + (mMonthStart + 1) + "-" + (mDayStart);

            requestStartDate = FormatterClass.formatDateToServer(dateFormated);
            buttonSelectedDate.setText(dateFormated);
            birthDate = getCalendar(mYearStart, mMonthStart, mDayStart);
        }
    }

    private void formatDatePickers() {
        buttonSelectedDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opens with the last chosen or seeded date and this fragment as the click
                // callback, tagged so onDatePickerClick recognises it.
                DatePickerDialogFragment datePickerDialog = new DatePickerDialogFragment(getContext(),
                        mDateSetListenerStartDate, mYearStart, mMonthStart, mDayStart, UpdateDataEntityFragment.this, ActivitiesWorkFlow.FRAGMENT_START_DATE_TAG);
                datePickerDialog.show(fragmentActivity.getSupportFragmentManager(), ActivitiesWorkFlow.FRAGMENT_START_DATE_TAG);
                Log.d(TAG, "Opening datePickerStartDate");
            }
        });

        // The remove button opens the same picker as the date button.
        Button imageButtonRemove = filterBirthDateLayout.findViewById(R.id.imageButtonRemove);
        imageButtonRemove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                DatePickerDialogFragment datePickerDialog = new DatePickerDialogFragment(getContext(),
                        mDateSetListenerStartDate, mYearStart, mMonthStart, mDayStart, UpdateDataEntityFragment.this, ActivitiesWorkFlow.FRAGMENT_START_DATE_TAG);
                datePickerDialog.show(fragmentActivity.getSupportFragmentManager(), ActivitiesWorkFlow.FRAGMENT_START_DATE_TAG);
                Log.d(TAG, "Opening datePickerStartDate");
            }
        });

        //for the first time open
        if (birthDate == null) {
            // No date yet: show the placeholder text and seed the picker with today's date.
            buttonSelectedDate.setText(getResources().getString(R.string.no_date_defined));

            Calendar now = Calendar.getInstance();

            mYearStart = now.get(Calendar.YEAR);
            mMonthStart = now.get(Calendar.MONTH);
            mDayStart = now.get(Calendar.DAY_OF_MONTH);
        }else {
            // A date kept from before, when the view is rebuilt while the fragment lives on, is
            // redrawn from the stored parts.
            onDatePickerClick(ActivitiesWorkFlow.FRAGMENT_START_DATE_TAG);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
        // Hooks a new listener onto a validation request still pending for this response class, so
        // its reply is not lost after a restart.
        spiceManager.addListenerIfPending(ResponseEntityInfoValidation.class, null, new ValidateEntityRequestListener());
    }

    @Override
    public void onStop() {
        Log.d(TAG, "ContactsFragment onStop");
        // Cancels the in-flight validation and stops the manager, so no reply reaches a stopped
        // fragment.
        if (this.validateEntityspiceRequest != null)
            this.validateEntityspiceRequest.cancel();
        if (spiceManager.isStarted())
            spiceManager.shouldStop();

        super.onStop();
    }

    /**
     * Package-private flag telling isValid the server has accepted the data; it becomes false
     * again at each onResume.
     */
    boolean didCallService = false;
}
