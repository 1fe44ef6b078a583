package mz.co.bci.utils;

import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mz.co.bci.R;

/**
 * Entry of the confirmation code positions a confirmation screen asks for (required credential of
 * type "1"). formatMenu reads the positions from the credential's val, the numbers in it in order
 * (e.g. "2,5,7" asks for the 2nd, 5th and 7th character of the code), and builds one labelled
 * single-character box per position at the top of the activity's R.id.pin_confirmation_layout.
 * Typing moves to the next box; deleting in an empty box moves back (BackPinKeyHandler). getPin
 * gives the typed characters in the order asked. A val without numbers gives one box for the whole
 * code.
 */
public class PinMenu {

    private static final String TAG = "PinMenu";
    private static final Object ROW_TAG = "PinMenuRow";
    private static final Pattern POSITION = Pattern.compile("\\d+");

    private final Activity activity;
    private final List<EditText> pinFields = new ArrayList<>();
    private boolean[] hadVal = new boolean[0];

    public PinMenu(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces any boxes an earlier PinMenu built in the same layout. Does nothing when the
     * activity has no R.id.pin_confirmation_layout, once it has shown the fragment being created.
     */
    public void formatMenu(String val) {
        formatMenu(val, false);
    }

    private void formatMenu(final String val, boolean retried) {
        View container = activity.findViewById(R.id.pin_confirmation_layout);
        if (!(container instanceof ViewGroup)) {
            if (!retried) {
                // A fragment that formats the menu in onCreateView is attached to the activity
                // only after that returns: format once more when the window has it.
                activity.getWindow().getDecorView().post(() -> formatMenu(val, true));
                return;
            }
            Log.w(TAG, "No pin_confirmation_layout to format");
            return;
        }
        ViewGroup pinLayout = (ViewGroup) container;
        View oldRow = pinLayout.findViewWithTag(ROW_TAG);
        if (oldRow != null) {
            ((ViewGroup) oldRow.getParent()).removeView(oldRow);
        }

        List<String> positions = new ArrayList<>();
        if (val != null) {
            Matcher matcher = POSITION.matcher(val);
            while (matcher.find()) {
                positions.add(matcher.group());
            }
        }
        boolean wholeCode = positions.isEmpty();
        if (wholeCode) {
            positions.add("");
        }

        LinearLayout row = new LinearLayout(activity);
        row.setTag(ROW_TAG);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_HORIZONTAL);

        pinFields.clear();
        hadVal = new boolean[positions.size()];
        int boxWidth = UnitConverterClass.convertDpToPx(wholeCode ? 160 : 44, activity);
        int margin = UnitConverterClass.convertDpToPx(4, activity);

        for (int i = 0; i < positions.size(); i++) {
            LinearLayout column = new LinearLayout(activity);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            columnParams.setMargins(margin, margin, margin, margin);

            if (!wholeCode) {
                TextView label = new TextView(activity);
                label.setText(positions.get(i) + "\u00BA");
                label.setGravity(Gravity.CENTER_HORIZONTAL);
                column.addView(label);
            }

            EditText field = new EditText(activity);
            field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            field.setGravity(Gravity.CENTER);
            field.setSingleLine(true);
            field.setWidth(boxWidth);
            if (!wholeCode) {
                field.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1) });
            }
            column.addView(field);

            row.addView(column, columnParams);
            pinFields.add(field);
        }

        for (int i = 0; i < pinFields.size(); i++) {
            final int index = i;
            final EditText field = pinFields.get(i);

            BackPinKeyHandler backHandler = new BackPinKeyHandler(this, index);
            backHandler.setTarget(index > 0 ? pinFields.get(index - 1) : null);
            field.setOnKeyListener(backHandler);

            if (!wholeCode) {
                field.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // A typed character marks the box as filled and moves on to the next box.
                        if (s.length() > 0) {
                            putHadVal(true, index);
                            if (index + 1 < pinFields.size()) {
                                moveToEditText(field, pinFields.get(index + 1));
                            }
                        }
                    }
                });
            }
        }

        pinLayout.addView(row, 0);
        pinFields.get(0).requestFocus();
    }

    /**
     * The characters typed, in the order of the positions asked. Empty boxes add nothing.
     */
    public String getPin() {
        StringBuilder pin = new StringBuilder();
        for (EditText field : pinFields) {
            pin.append(field.getText().toString());
        }
        return pin.toString();
    }

    /**
     * Empties every box and puts the focus back on the first.
     */
    public void clearPin() {
        for (int i = 0; i < pinFields.size(); i++) {
            pinFields.get(i).setText("");
            hadVal[i] = false;
        }
        if (!pinFields.isEmpty()) {
            pinFields.get(0).requestFocus();
        }
    }

    /**
     * Whether the box at index held a character before the last delete.
     */
    public boolean getHadPin(int index) {
        return index >= 0 && index < hadVal.length && hadVal[index];
    }

    public void putHadVal(boolean value, int index) {
        if (index >= 0 && index < hadVal.length) {
            hadVal[index] = value;
        }
    }

    /**
     * Moves the focus from one box to another, with the cursor after its text. A null target (the
     * first box has none) leaves the focus where it is.
     */
    public void moveToEditText(EditText from, EditText target) {
        if (target == null) {
            return;
        }
        target.requestFocus();
        target.setSelection(target.getText().length());
    }
}
