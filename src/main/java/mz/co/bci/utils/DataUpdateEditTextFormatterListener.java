/*
 * Attaches a TextWatcher to an EditText that rewrites the text into one of four formats as the
 * user types, and reads the value back in plain form. The constructor picks the watcher from
 * formatterType, startListener and stopListener attach and detach it, and getFormattedText undoes
 * the display format. Each watcher removes itself before setText and re-adds itself afterwards, so
 * its own edit does not trigger it again. An unknown type leaves the watcher null, and
 * getFormattedText then returns null.
 */
package mz.co.bci.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public class DataUpdateEditTextFormatterListener {

	/**
	 * Only TYPE_AMOUNT is public, so outside code can name no other type constant.
	 */
	private static final int TYPE_DESCRIPTION_PREFIX = 4;
	public static final int TYPE_AMOUNT = 1;
	private static final int TYPE_NIB = 2;
	private static final int TYPE_GROUPBY3 = 3;

	private EditText editText;
	private int formatterType;
	private TextWatcher textWatcher = null;
	/**
	 * Used only by the prefix type; the two-argument constructor sets it to an empty string.
	 */
	private String transferPrefixDescription;

	public DataUpdateEditTextFormatterListener(EditText editText, int formatterType) {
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
		case TYPE_DESCRIPTION_PREFIX:
			// With an empty prefix, every non-empty text starts with it without equalling it, so
			// the watcher leaves typed text unchanged.
			this.transferPrefixDescription = "";
			textWatcher = buildTextWatcherToTransferDescriptionPrefix();
			break;
		default:
			break;
		}
	}

	/**
	 * Matches the two-argument constructor, except that the prefix type uses the given prefix; the
	 * other types ignore it.
	 */
	public DataUpdateEditTextFormatterListener(EditText editText, int formatterType, String transferPrefixDescription) {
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
		case TYPE_DESCRIPTION_PREFIX:
			this.transferPrefixDescription = transferPrefixDescription;
			textWatcher = buildTextWatcherToTransferDescriptionPrefix();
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
	 * Stops the formatter listener on the edittext.
	 */
	public void stopListener() {
		editText.removeTextChangedListener(textWatcher);
	}

	/**
	 * Gets the value on the textView with the correct formatter
	 */
	public String getFormattedText() {
		switch (formatterType) {
		case TYPE_AMOUNT:
			return getAmount();
		case TYPE_NIB:
			return getValueWithoutSpaces();
		case TYPE_GROUPBY3:
			return getValueWithoutSpaces();
		case TYPE_DESCRIPTION_PREFIX:
			return getValueWithPrefix();
		default:
			return null;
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
		// Fewer than three digits gives null: "12" returns null, while "0,12" strips to "012" and
		// returns "0.12".
		if (len < 3) {
			return null;
		}

		// The digits are read as cents: "1.234,56" strips to "123456", and a point before the last
		// two gives "1234.56".
		int decimalPoint = len - 2;

		return amount.substring(0, decimalPoint) + "." + amount.substring(decimalPoint);
	}

	/**
	 * Both the NIB and group-by-3 types return only the digits, e.g. "1234 5678" gives "12345678".
	 */
	private String getValueWithoutSpaces() {
		String nibI = editText.getText().toString();
		nibI = removeExtraChars(nibI);
		nibI = removeExtraChars(nibI);
		return nibI;
	}

	/**
	 * Returns the raw text, prefix included.
	 */
	private String getValueWithPrefix(){
		return editText.getText().toString();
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

		// Scans from the end so that deleting at i never shifts builder positions still to be
		// checked against the unchanged source string.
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
				String amount = editText.getText().toString();
				amount = removeExtraChars(amount);

				// A field cleared of digits is left as it is rather than rewritten to zero.
				if (amount.length() == 0) {
					return;
				}

				// Drops leading zeros left by the previous display but keeps a lone zero. Typing 7
				// after "0.05" gives digits "0057", then "57", padded to "057", then "0.57".
				amount = amount.replaceFirst("^0+(?!$)", "");

				int len = amount.length();
				// Padding happens only once: a single digit "5" becomes "05" and then ".05", which
				// BigDecimal parses as 0.05.
				if (len < 3) {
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
				String nib = editText.getText().toString();
				// Only non-digits are stripped here; the NIB layout comes entirely from
				// FormatterClass.formatNumberToNib, so separators from the previous pass do not
				// build up.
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
				String value = editText.getText().toString();
				value = removeExtraChars(value);

				editText.removeTextChangedListener(this);
				// As with NIB, grouping is left to FormatterClass; the watcher only feeds it
				// digits.
				editText.setText(FormatterClass.formatNumberToGroupBy3(value));
				editText.addTextChangedListener(this);
				editText.setSelection(editText.length());
			}
		};
	}

	private TextWatcher buildTextWatcherToTransferDescriptionPrefix() {
		return new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Text that starts with the trimmed prefix but differs from the full prefix is
				// left alone. Otherwise, for example when the user deletes into the prefix or the
				// text equals the prefix, the prefix is removed wherever it occurs and
				// formatTextToAddPrefix rebuilds the text.
				if(StringUtils.startsWith(editText.getText().toString(), transferPrefixDescription.trim())){

					if(!StringUtils.equals(editText.getText().toString(), transferPrefixDescription)){
						return;
					}
				}

				String amount = StringUtils.replace(editText.getText().toString(), transferPrefixDescription, "");
				editText.removeTextChangedListener(this);
				editText.setText(FormatterClass.formatTextToAddPrefix(amount, transferPrefixDescription));
				editText.addTextChangedListener(this);
				editText.setSelection(editText.length());
			}
		};
	}


}
