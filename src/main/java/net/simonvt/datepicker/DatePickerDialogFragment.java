package net.simonvt.datepicker;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Locale;

/**
 * Dialog around a platform DatePicker with a formatted date title and a confirm button. Every date
 * change is reported to OnDateSetListener. Confirm dismisses the dialog and reports the fragment
 * tag.
 */
public class DatePickerDialogFragment extends DialogFragment implements DialogInterface.OnClickListener, android.widget.DatePicker.OnDateChangedListener {
    /**
     * When fragmentTag equals this value, past dates are disabled.
     */
    private static String FRAGMENT_TRANSFERS_TAG = "fragmentTransfers";

    private final int year;
    private final int month;
    private final int day;
    private final OnDateSetListener mCallBack;
    private android.widget.DatePicker mDatePicker;
    private Context context;
    private final OnDatePickerClickInterface clickCallback;
    private TextView dialogFragmentTitle;
    private String fragmentTag;

    private Calendar mCalendar;

    /**
     * Used by the system when it recreates the dialog (e.g. on rotation). Its callbacks can't be
     * had again, so such a dialog closes itself in onCreate.
     */
    public DatePickerDialogFragment() {
        this(null, 0, null, 0, 0, 0, null, null);
    }

    public DatePickerDialogFragment(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth, OnDatePickerClickInterface clickCallback, String fragmentTag) {
        // Chooses a dialog theme only before Honeycomb, otherwise 0. The other constructor does
        // not keep the theme.
        this(context, (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? R.style.Theme_Dialog_Alert : 0, callBack, year, monthOfYear, dayOfMonth, clickCallback, fragmentTag);
    }


    /**
     * @param context The context the dialog is to run in.
     * @param theme  the theme (not used)
     * @param callBack How the parent is notified that the date is set.
     * @param year The initial year of the dialog.
     * @param monthOfYear The initial month of the dialog.
     * @param dayOfMonth The initial day of the dialog.
     */
    public DatePickerDialogFragment(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth, OnDatePickerClickInterface clickCallback, String fragmentTag) {

        // Kept for formatting the title in updateTitle.
        this.context = context;

        this.year = year;
        this.month = monthOfYear;
        this.day = dayOfMonth;

        this.mCallBack = callBack;

        // Reused by updateTitle. Only year, month and day are overwritten, so the time of day
        // stays at construction time.
        mCalendar = Calendar.getInstance();

        this.clickCallback = clickCallback;

        this.fragmentTag = fragmentTag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated dialog has no callback to report the date to; the form's date button opens
        // a new one.
        if (clickCallback == null)
            dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Window features must be requested before the dialog content is set, so this comes before
        // inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Changes the process-wide default locale to the resource locale. All later default-locale
        // formatting is affected.
        Locale.setDefault(getResources().getConfiguration().locale);

        View view = inflater.inflate(R.layout.date_picker_layout, container);
        dialogFragmentTitle = (TextView) view.findViewById(R.id.dialogFragmentTitle);
        mDatePicker = (android.widget.DatePicker) view.findViewById(R.id.datePicker);


        // fragmentTag must not be null here. For transfers, the minimum date is now, so earlier
        // days cannot be picked.
        if (fragmentTag.equals(FRAGMENT_TRANSFERS_TAG)) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            mDatePicker.setMinDate(System.currentTimeMillis());

        }

        // Sets the initial date and registers this fragment for change events.
        mDatePicker.init(year, month, day, this);

        updateTitle(year, month, day);

        Button dialogFragmentConfirmButton = (Button) view.findViewById(R.id.dialogFragmentConfirmButton);

        // The font is read from assets each time the view is created.
        dialogFragmentConfirmButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/US101.TTF"));

        dialogFragmentConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback, so the callback runs with the dialog already
                // closing.
                dismiss();
                clickCallback.onDatePickerClick(fragmentTag);
            }
        });

        return view;

    }

    /**
     * On click. Does nothing.
     *
     * @param dialog  the dialog
     * @param which   the button clicked
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    /**
     * On date changed. Set new date to {@code DatePicker}
     *
     * @param view        the new date
     * @param year        the year
     * @param monthOfYear the month of year
     * @param dayOfMonth  the day of month
     */
    @Override
    public void onDateChanged(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Re-initialising keeps the picker on the new date with this listener attached. The
        // callback is notified on every change, not only on confirm.
        mDatePicker.init(year, monthOfYear, dayOfMonth, this);
        tryNotifyDateSet();

        updateTitle(year, monthOfYear, dayOfMonth);
    }

    public android.widget.DatePicker getDatePicker() {
        return mDatePicker;
    }

    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        mDatePicker.updateDate(year, monthOfYear, dayOfMonth);
    }

    private void tryNotifyDateSet() {
        if (mCallBack != null) {
            Log.d("DATE_PICKER_DIALOG_FRAG", "Callback is ok");
            // Clearing focus first commits any value still being edited, so the getters return it.
            mDatePicker.clearFocus();

            mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        }

        Log.d("DATE_PICKER_DIALOG_FRAG", "Callback null");
    }

    /**
     * The callback used to indicate the user is done filling in the date.
     */
    public interface OnDateSetListener {

        /**
         * @param view       The view associated with this listener.
         * @param year       The year that was set.
         * @param monthOfYear The month that was set (0-11) for compatibility
         * with {@link java.util.Calendar}.
         * @param dayOfMonth The day of the month that was set.
         */
        void onDateSet(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }


    /**
     * monthOfYear is 0-based, as in Calendar. The title shows an abbreviated weekday and month
     * with the day and year.
     */
    private void updateTitle(int year, int monthOfYear, int dayOfMonth) {
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, monthOfYear);
        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        int flags = DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_ABBREV_WEEKDAY
                | DateUtils.FORMAT_ABBREV_MONTH;
        String titleDateFormat = DateUtils.formatDateTime(context, mCalendar.getTimeInMillis(),  flags);
        dialogFragmentTitle.setText(titleDateFormat);
    }

    public interface OnDatePickerClickInterface {
        void onDatePickerClick (String fragmentTag);
    }



}
