/*
 * Static checks for form fields. Each evaluate method tests one view, value or flag and, on
 * failure, appends the text of the given string resource to the caller's errors list, so several
 * checks can be run in a row and the list inspected at the end. The isValid helpers supply the
 * text tests.
 */
package mz.co.bci.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

public class ViewHelper {
    private static Context context;

    public static String s(TextView curView) {
        return curView.getText().toString();
    }

    public static boolean isValid(TextView tv) {

        return !TextUtils.isEmpty(tv.getText().toString());

    }

    /**
     * Counts only non-whitespace characters, so "12 34" has length 4.
     */
    public static boolean isValid(TextView tv, int minLength) {

        return isValid(tv)
                && StringUtils.length(StringUtils.deleteWhitespace(tv
                        .getText().toString())) >= minLength;

    }

    /**
     * Input of fewer than 17 non-whitespace characters is treated as an account and only has to be
     * non-empty; anything longer must pass the NIB check.
     */
    public static void evaluateNibOrAccount(Context context, TextView curView,
            int existNibMessage, int invalidNibMessage, ArrayList<String> errors) {

        if (StringUtils.length(StringUtils.deleteWhitespace(curView.getText()
                .toString())) < 17) {
            ViewHelper.evaluate(context, curView, 1, existNibMessage, errors);
        } else {
            ViewHelper.evaluateNib(context, curView, invalidNibMessage, errors);
        }
    }

    public static void evaluateNib(Context context, TextView curView,
            int message, ArrayList<String> errors) {

        int length = StringUtils.length(StringUtils.deleteWhitespace(curView
                .getText().toString()));

        // Fails unless there are exactly 21 non-whitespace characters and the raw text starts with
        // "0008"; because the prefix test uses the raw text, a leading space fails it.
        if (!isValid(curView) || length != 21
                || !StringUtils.startsWith(curView.getText().toString(), "0008")) {
            errors.add(context.getResources().getString(message));
        }

    }
    
    public static void evaluateEmail(Context context, TextView curView,
            int message, ArrayList<String> errors) {

        if (!isValid(curView) || !ValidationClass.isValidEmail(curView.getText().toString())) {
            errors.add(context.getResources().getString(message));
        }

    }

    public static void evaluateDateNoFuture(Context context, Calendar date,
            int message, ArrayList<String> errors) {

        // Compares against the current instant, time included, so a date later today counts as
        // future; a null date fails too.
        Calendar today = Calendar.getInstance();

        if (date == null || date.after(today)) {
            errors.add(context.getResources().getString(message));
        }
    }

    public static void evaluateCheckBox(Context context, boolean isChecked,
            int message, ArrayList<String> errors) {

        if (!isChecked) {
            errors.add(context.getResources().getString(message));
        }

    }

    public static void evaluateDateNoPast(Context context, Calendar date,
            int message, ArrayList<String> errors) {

        // Mirror of evaluateDateNoFuture: null, or any moment earlier than now, including earlier
        // today, fails.
        Calendar today = Calendar.getInstance();
        if (date == null || today.after(date)) {
            errors.add(context.getResources().getString(message));
        }

    }

    public static void evaluate(Context context, TextView curView,
            int minLength, int message, ArrayList<String> errors) {

        if (!isValid(curView, minLength)) {
            errors.add(context.getResources().getString(message));
        }

    }

    public static void evaluate(Context context, Spinner spinner,
            int minLength, int message, ArrayList<String> errors) {

        // minLength acts as the lowest allowed position: passing 1 rejects position 0, and no
        // selection (-1) fails for any minLength of 0 or more.
        if (spinner.getSelectedItemPosition() < minLength) {
            errors.add(context.getResources().getString(message));
        }

    }

    public static void evaluate(Context context, LinearLayout curView,
            String text, int message, ArrayList<String> errors) {

        // A hidden layout passes whatever the text; only a shown layout with null or empty text
        // fails.
        if (curView.isShown() && (text == null || text.equals(""))) {

            errors.add(context.getResources().getString(message));

        }

    }

}
