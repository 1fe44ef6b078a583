/*
 * Formats amount, NIB and groups-of-three input like the data-update listener, but allows a blank
 * field: the watchers skip blank text, and getFormattedText returns an empty string for it. Each
 * watcher rebuilds the display from the digits in afterTextChanged, detaching itself around
 * setText so that its own change does not trigger it again. startListener attaches the watcher,
 * and this class offers no way to detach it.
 */
package mz.co.bci.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public class EditTexBlanktFormatterListener {
	public static final int TYPE_AMOUNT = 1;
	public static final int TYPE_NIB = 2;
	public static final int TYPE_GROUPBY3 = 3;

	private EditText editText;
	private int formatterType;
	private TextWatcher textWatcher = null;

	public EditTexBlanktFormatterListener(EditText editText, int formatterType) {
		this.editText = editText;
		this.formatterType = formatterType;

		switch (formatterType) {
		case TYPE_AMOUNT:
			textWatcher = buildTextWatcherToAmount();
			break;
		case TYPE_NIB:
			textWatcher = buildTextWatcherToNib();
			break;
		case TYPE_GROUPBY3:
			textWatcher = buildTextWatcherToGroupBy3();
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the formatter listener on the edittext.
	 */
	public void startListener() {
		editText.addTextChangedListener(textWatcher);
	}

	/**
	 * Gets the value on the textView with the correct formatter
	 */
	public String getFormattedText() {
		// Whitespace-only text counts as blank, so "" is returned before the type is checked, even
		// for an unknown type.
		if(StringUtils.isBlank(editText.getText().toString())){
			return "";
		}else {
			switch (formatterType) {
				case TYPE_AMOUNT:
					return getAmount();
				case TYPE_NIB:
					return getValueWithoutSpaces();
				case TYPE_GROUPBY3:
					return getValueWithoutSpaces();
				default:
					return null;
			}
		}
	}

	/**
	 * From the text on editText getting the ammount string (Double)
	 *
	 * @return String with the amount
	 */
	private String getAmount() {
		String amount = editText.getText().toString();
		amount = removeExtraChars(amount);

		int len = amount.length();
		// Non-blank text with fewer than three digits still yields null, e.g. "5".
		if (len < 3) {
			return null;
		}

		int decimalPoint = len - 2;

		return amount.substring(0, decimalPoint) + "." + amount.substring(decimalPoint);
	}

	/**
	 * Returns the digits only, as for the NIB and group-by-3 types of the other listener.
	 */
	private String getValueWithoutSpaces() {
		String nibI = editText.getText().toString();
		nibI = removeExtraChars(nibI);
		nibI = removeExtraChars(nibI);
		return nibI;
	}

	/**
	 * Removes extra chars, (just use numbers)
	 * 
	 * @param amount
	 *            string to be treated
	 */
	private String removeExtraChars(String amount) {
		int totalChars = amount.length();

		StringBuilder amoutBuilder = new StringBuilder(amount);

		for (int i = totalChars - 1; i >= 0; i--) {
			if (amount.charAt(i) < '0' || amount.charAt(i) > '9') {
				amoutBuilder.deleteCharAt(i);
			}
		}
		return amoutBuilder.toString();
	}

	/**
	 * TextWatcher Builder to amount
	 */
	private TextWatcher buildTextWatcherToAmount() {
		return new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text with no digits that is not blank, such as "-", strips to "" and is
				// rewritten as "0.00".
				if(StringUtils.isBlank(editText.getText().toString())){
					return;
				}

				String amount = editText.getText().toString();
				amount = removeExtraChars(amount);

				amount = amount.replaceFirst("^0+(?!$)", "");

				int len = amount.length();
				// Padding repeats until there are three digits: "5" becomes "005" and then "0.05",
				// and a lone "0" becomes "000" and then "0.00".
				while (len < 3) {
					len++;
					amount = "0" + amount;
				}

				int decimalPoint = len - 2;
				amount = amount.substring(0, decimalPoint) + "." + amount.substring(decimalPoint);

				editText.removeTextChangedListener(this);
				editText.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(amount)));
				editText.addTextChangedListener(this);
				editText.setSelection(editText.length());
			}

		};
	}

	/**
	 * TextWatcher Builder to NIB format
	 */
	private TextWatcher buildTextWatcherToNib() {
		return new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the field leaves it empty instead of passing blank text to the NIB
				// formatter.
				if(StringUtils.isBlank(editText.getText().toString())){
					return;
				}

				String nib = editText.getText().toString();
				nib = removeExtraChars(nib);
				editText.removeTextChangedListener(this);
				editText.setText(FormatterClass.formatNumberToNib(nib));
				editText.addTextChangedListener(this);
				editText.setSelection(editText.length());
			}
		};
	}

	/**
	 * TextWatcher Builder to groupby 3 format
	 */
	private TextWatcher buildTextWatcherToGroupBy3() {
		return new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Blank text is skipped here too, so an emptied field stays empty.
				if(StringUtils.isBlank(editText.getText().toString())){
					return;
				}

				String value = editText.getText().toString();
				value = removeExtraChars(value);

				editText.removeTextChangedListener(this);
				editText.setText(FormatterClass.formatNumberToGroupBy3(value));
				editText.addTextChangedListener(this);
				editText.setSelection(editText.length());
			}
		};
	}

}
