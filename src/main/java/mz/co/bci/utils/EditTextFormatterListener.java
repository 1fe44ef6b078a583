/*
 * Keeps an EditText formatted in one of four ways while the user types, and reads the value back
 * in a form ready for processing. A constructor picks a TextWatcher by type constant.
 * startListener and stopListener attach and detach that same watcher, so formatting does nothing
 * until startListener is called. Each watcher rewrites the field itself and then moves the cursor
 * to the end. getFormattedText uses the same type constant to choose how to read the value back:
 * amounts get a decimal point, NIB and group-by-3 values are reduced to digits, and prefixed
 * descriptions are returned exactly as shown.
 */
package mz.co.bci.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public class EditTextFormatterListener {

    /**
     * Both constructors and getFormattedText accept these constants. Any other value leaves
     * textWatcher null and makes getFormattedText return null.
     */
    public static final int TYPE_AMOUNT = 1;
    public static final int TYPE_NIB = 2;
    public static final int TYPE_GROUPBY3 = 3;
    public static final int TYPE_DESCRIPTION_PREFIX = 4;

    private int formatterType;
    private TextWatcher textWatcher=null;
    private EditText editText;
    /**
     * This prefix is kept at the start of the field in TYPE_DESCRIPTION_PREFIX mode. The
     * description watcher reads it on every change.
     */
    public String transferPrefixDescription;

    public EditTextFormatterListener(EditText _editText, int _formatterType){
        editText = _editText;
        formatterType=_formatterType;
        caseType(_formatterType);
    }

    /**
     * The watcher choice matches caseType. For TYPE_DESCRIPTION_PREFIX, this constructor also
     * stores the prefix before building the watcher.
     */
    public EditTextFormatterListener(EditText _editText, int _formatterType, String prefix){
        editText = _editText;
        formatterType=_formatterType;
        switch (_formatterType){
            case TYPE_AMOUNT:
                textWatcher=buildTextWatcherToAmount();
                break;
            case TYPE_NIB:
                textWatcher = buildTextWatcherToNib();
                break;
            case TYPE_GROUPBY3:
                textWatcher = buildTextWatcherToGroupBy3();
                break;
            case TYPE_DESCRIPTION_PREFIX:
                transferPrefixDescription=prefix;
                textWatcher = buildTextWatcherToTransferDescriptionPrefix();
                break;
        }
    }

    private void caseType(int formatterType){
        switch (formatterType){
            case TYPE_AMOUNT:
                textWatcher=buildTextWatcherToAmount();
                break;
            case TYPE_NIB:
                textWatcher = buildTextWatcherToNib();
                break;
            case TYPE_GROUPBY3:
                textWatcher = buildTextWatcherToGroupBy3();
                break;
            case TYPE_DESCRIPTION_PREFIX:
                textWatcher = buildTextWatcherToTransferDescriptionPrefix();
                break;
        }
    }

    public void startListener(){
        editText.addTextChangedListener(textWatcher);
    }

    public void stopListener(){
        editText.removeTextChangedListener(textWatcher);
    }

    public String getFormattedText(){
        switch (formatterType){
            case TYPE_AMOUNT:
                return getAmount();
            case TYPE_NIB:
                return getValueWithoutSpaces();
            case TYPE_GROUPBY3:
                return getValueWithoutSpaces();
            case TYPE_DESCRIPTION_PREFIX:
                return getValueWithPrefix();
        }
        return null;
    }

    /**
     * Keeps only the digits and treats the last two as cents. For example, a display of "1 234,56"
     * gives digits "123456" and returns "1234.56". Fewer than three digits returns null, so "0,05"
     * (digits "005") gives "0.05", but a bare "5" gives null.
     */
    private String getAmount(){
        String amount = removeExtraChars(editText.getText().toString());
        int amountLength=amount.length();
        if(amountLength<3)
            return null;
        return amount.substring(0,amountLength-2)+"."+amount.substring(amountLength-2);
    }

    private String getValueWithoutSpaces(){
        return removeExtraChars(removeExtraChars(editText.getText().toString()));
    }

    private String getValueWithPrefix(){
        return editText.getText().toString();
    }

    /**
     * Keeps only ASCII digits (codes 48 to 57), so "-1 234,5" becomes "12345". The checks read the
     * unchanged input while deletions go to the copy. Walking from the end means each deletion
     * never shifts the indexes that are still to be checked.
     */
    private String removeExtraChars(String input) {
        int dimension = input.length();
        StringBuilder sb = new StringBuilder(input);
        for (int i = (dimension - 1); i >= 0; i--) {
            if (input.charAt(i) < 48 || input.charAt(i) > 57) {
                sb.deleteCharAt(i);
            }
        }
        return sb.toString();
    }

    private TextWatcher buildTextWatcherToAmount(){
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Leading zeros are stripped, but the lookahead keeps a lone zero. So "00012"
                // becomes "12" and "000" becomes "0".
                String input = removeExtraChars(editText.getText().toString()).replaceFirst("^0+(?!$)", "");
                int lengthInput = input.length();
                String decimalAmount;
                // Guarantees a cents position. "12" becomes "012" and then "0.12". A single digit
                // "5" becomes "05", which splits into ".05", a form BigDecimal accepts.
                if(lengthInput<(3)) {
                    input = "0"+input;
                    lengthInput++;
                }
                // Empty input becomes "0", and substring(0, -1) then throws. The catch leaves the
                // field as the user typed it.
                try {
                    decimalAmount = input.substring(0, (lengthInput-2)) +
                            "." +input.substring(lengthInput-2);

                    // setText fires the watchers again, so this watcher is detached first. Without
                    // that, it would re-enter itself on its own output.
                    editText.removeTextChangedListener(this);
                    editText.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(decimalAmount)));
                    editText.addTextChangedListener(this);
                    editText.setSelection(editText.length());
                }catch (StringIndexOutOfBoundsException e){

                }

            }
        };
    }

    private TextWatcher buildTextWatcherToNib(){
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Bare digits are taken first so that separators inserted by the previous pass are
                // not kept. The formatting is then rebuilt from scratch on every change.
                String input = removeExtraChars(editText.getText().toString());

                editText.removeTextChangedListener(this);
                editText.setText(FormatterClass.formatNumberToNib(input));
                editText.addTextChangedListener(this);
                editText.setSelection(editText.length());

            }
        };
    }

    private TextWatcher buildTextWatcherToGroupBy3(){
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // This is the same digits-only rebuild as the NIB watcher, differing only in which
                // FormatterClass method formats the digits.
                String input = removeExtraChars(editText.getText().toString());

                editText.removeTextChangedListener(this);
                editText.setText(FormatterClass.formatNumberToGroupBy3(input));
                editText.addTextChangedListener(this);
                editText.setSelection(editText.length());

            }
        };
    }

    private TextWatcher buildTextWatcherToTransferDescriptionPrefix(){
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Unlike the other watchers, this one works in onTextChanged. It rewrites the field
            // when the text no longer starts with the trimmed prefix, or when it is exactly the
            // prefix. Text that keeps the prefix and adds to it is left alone.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!StringUtils.startsWith(editText.getText().toString(), transferPrefixDescription.trim())||StringUtils.equals(editText.getText().toString(), transferPrefixDescription)){
                    // Every occurrence of the prefix is removed, not only a leading one, before
                    // formatTextToAddPrefix puts it back.
                    String input = StringUtils.replace(editText.getText().toString(),transferPrefixDescription,"");
                    editText.removeTextChangedListener(this);
                    editText.setText(FormatterClass.formatTextToAddPrefix(input,transferPrefixDescription));
                    editText.addTextChangedListener(this);
                    editText.setSelection(editText.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

}
