/*
 * Abstract base for fragments that edit user data. Subclasses supply the request and response
 * strings, title, name, validation and sending, and the base adds shared helpers. User data passes
 * between screens as a serializable extra named "USER_DATA" on the host activity's intent:
 * setBundle writes it and getUserData reads it back. Date buttons get click handlers that either
 * open a picker dialog or reset the label text. getCaptchaValue joins the current time with device
 * build fields.
 */
package mz.co.bci.banking.Public.data;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import mz.co.bci.R;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.jsonparser.Objects.UserData;

import net.simonvt.datepicker.DatePickerDialogFragment;

public abstract class AbstractUpdateDataFragment extends Fragment {
  
  /**
   * Lives as long as the fragment, and getErrors hands out this same list by reference, so entries
   * stay until a caller removes them.
   */
  protected ArrayList<String> errors = new ArrayList<>();

  private UserData userData;

  /**
   * Starts from the current instant and overwrites only year, month and day, so hour, minute and
   * seconds keep the present time. Month is zero-based as in Calendar, so 0 means January.
   */
  protected Calendar getCalendar(int year, int month, int day) {

    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.YEAR, year);
    cal.set(Calendar.MONTH, month);
    cal.set(Calendar.DAY_OF_MONTH, day);
    return cal;
  }

  public abstract String getRequest();

  public abstract String getResponse();

  /**
   * Stores the object on the activity's intent rather than in fragment arguments, so any fragment
   * of the same activity can read it back through getUserData.
   */
  protected void setBundle(UserData userData) {
    Bundle savedInstanceState = new Bundle();
    getActivity().getIntent().putExtra("USER_DATA", userData);
  }

  /**
   * Falls back to a new empty UserData when nothing was stored, so a missing extra never yields
   * null. It needs the fragment attached, because it calls getActivity.
   */
  protected UserData getUserData() {
    if (getActivity().getIntent().hasExtra("USER_DATA")) {
      return (UserData) getActivity().getIntent().getSerializableExtra("USER_DATA");
    }
    return new UserData();
  }

  public abstract String getFragmentTitle();

  public abstract String getFragmentName();

  protected ArrayList<String> getErrors() {
    return errors;
  }

  public abstract void sendRequest();

  public abstract boolean isValid();

  protected void formatDatePickers(
      final DatePickerDialogFragment.OnDateSetListener mDateSetListenerStartDate,
      final Button buttonSelectedStartDate, LinearLayout view,
      final DatePickerDialogFragment.OnDatePickerClickInterface onDatePickerClickInterface,
      final String tag, final int year, final int month, final int day) {
    // Year, month and day are fixed when this method runs, so every dialog opens at those values.
    // The dialog always uses the start-date tag, not the tag parameter.
    buttonSelectedStartDate.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        DatePickerDialogFragment datePickerDialog =
            new DatePickerDialogFragment(getContext(), mDateSetListenerStartDate, year, month, day,
                onDatePickerClickInterface, ActivitiesWorkFlow.FRAGMENT_START_DATE_TAG);
        datePickerDialog.show(getActivity().getSupportFragmentManager(),
            ActivitiesWorkFlow.FRAGMENT_START_DATE_TAG);
      }
    });

    // The button is looked up inside the given layout, so each date row's layout needs its own
    // remove button with this id.
    Button button_Start_Date_remove = view.findViewById(R.id.imageButtonRemove);
    button_Start_Date_remove.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Resets the label only when a tag was supplied. With a null tag the remove button does
        // nothing.
        if (tag != null) {
          buttonSelectedStartDate.setText(getResources().getString(R.string.no_date_defined));
        }
      }
    });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  // Builds a timestamped description of the device.
  public String getCaptchaValue() {
    
    // The pattern gives a 14-digit local timestamp with no separators, from year down to seconds,
    // in the default time zone.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    String captchaValue = simpleDateFormat.format(Calendar.getInstance().getTime()) + " - Android ";
    captchaValue = captchaValue + "-MODEL: " + Build.MODEL;
    captchaValue = captchaValue + "-ID: " + Build.ID;
    captchaValue = captchaValue + "-Manufacture: " + Build.MANUFACTURER;
    captchaValue = captchaValue + "-brand: " + Build.BRAND;
    captchaValue = captchaValue + "-type: " + Build.TYPE;
    captchaValue = captchaValue + "-user: " + Build.USER;
    captchaValue = captchaValue + "-BASE: " + 1;
    captchaValue = captchaValue + "-INCREMENTAL " + Build.VERSION.INCREMENTAL;
    captchaValue = captchaValue + "-SDK  " + Build.VERSION.SDK_INT;
    captchaValue = captchaValue + "-BOARD: " + Build.BOARD;
    captchaValue = captchaValue + "-BRAND " + Build.BRAND;
    captchaValue = captchaValue + "-HOST " + Build.HOST;
    captchaValue = captchaValue + "-Version Code: " + Build.VERSION.RELEASE;

    
    return captchaValue;
  }

}
