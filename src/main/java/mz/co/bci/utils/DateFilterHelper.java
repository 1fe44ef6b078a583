package mz.co.bci.utils;

import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import mz.co.bci.R;
import mz.co.bci.controller.ActivitiesWorkFlow;

import net.simonvt.datepicker.DatePickerDialogFragment;

/**
 * The start and end date filter of the movement and operation lists. Each of the rows
 * filterStartDateLayout and filterEndDateLayout has a label, a button that opens a
 * DatePickerDialogFragment and a remove button that clears the date. Null dates mean no filter.
 */
public class DateFilterHelper {

    private static final String TAG = "DateFilterHelper";

    private final DateRow startDate = new DateRow(ActivitiesWorkFlow.FRAGMENT_START_DATE_TAG);
    private final DateRow endDate = new DateRow(ActivitiesWorkFlow.FRAGMENT_END_DATE_TAG);

    /**
     * Binds both rows under view; the pickers open on today's date. Bound again to the same view
     * (a fragment resuming), the buttons keep the dates already chosen.
     */
    public void formatDatePickers(View view, FragmentManager fragmentManager) {
        startDate.format(view.findViewById(R.id.filterStartDateLayout), R.string.account_statements_start_date, fragmentManager);
        endDate.format(view.findViewById(R.id.filterEndDateLayout), R.string.account_statements_end_date, fragmentManager);
    }

    public String getRequestStartDate() {
        return startDate.requestDate;
    }

    public String getRequestEndDate() {
        return endDate.requestDate;
    }

    /**
     * One date row. The picker only stores the values it shows; the date is taken when its
     * confirm button is tapped (onDatePickerClick).
     */
    private static final class DateRow implements DatePickerDialogFragment.OnDateSetListener,
            DatePickerDialogFragment.OnDatePickerClickInterface {

        private final String fragmentTag;
        private Button buttonSelectedDate;
        // The request date, in the server's form.
        private String requestDate = null;
        private int mYear;
        private int mMonth;
        private int mDay;

        DateRow(String fragmentTag) {
            this.fragmentTag = fragmentTag;
        }

        void format(View layout, int label, final FragmentManager fragmentManager) {
            TextView labelView = (TextView) layout.findViewById(R.id.textViewLabel);
            labelView.setText(layout.getResources().getString(label));
            buttonSelectedDate = (Button) layout.findViewById(R.id.buttonSelectedDate);
            if (requestDate == null) {
                buttonSelectedDate.setText(layout.getResources().getString(R.string.no_date_defined));
            }
            buttonSelectedDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment(v.getContext(),
                            DateRow.this, mYear, mMonth, mDay, DateRow.this, fragmentTag);
                    datePickerDialogFragment.show(fragmentManager, fragmentTag);
                    Log.d(TAG, "Opening " + fragmentTag);
                }
            });
            layout.findViewById(R.id.imageButtonRemove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (requestDate != null) {
                        requestDate = null;
                        showDate(v.getResources().getString(R.string.no_date_defined), "fonts/Roboto-Thin.ttf");
                    }
                }
            });

            // Pickers open on today's date. Calendar.MONTH is zero-based, as the picker expects.
            final Calendar cal = Calendar.getInstance();
            mYear = cal.get(Calendar.YEAR);
            mMonth = cal.get(Calendar.MONTH);
            mDay = cal.get(Calendar.DAY_OF_MONTH);
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            mYear = year;
            mMonth = month;
            mDay = day;
            Log.d(TAG, "Selected " + fragmentTag + ": " + year + "-" + (month + 1) + "-" + day);
        }

        @Override
        public void onDatePickerClick(String tag) {
            // The button shows the day as yyyy-MM-dd; the request carries the same day in the
            // server's ISO-8601 form.
            Calendar c = Calendar.getInstance();
            c.set(mYear, mMonth, mDay);
            String date = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
            requestDate = FormatterClass.formatDateToServer(date);
            showDate(date, "fonts/Roboto-Regular.ttf");
        }

        private void showDate(String text, String font) {
            buttonSelectedDate.setText(text);
            buttonSelectedDate.setTypeface(Typeface.createFromAsset(buttonSelectedDate.getContext().getAssets(), font));
        }
    }
}
