/*
 * Reformats a text view's content as the user types and reads a sendable value back out, in one of
 * four modes picked by a type constant. The modes are amounts with two decimals and a " MZN"
 * suffix, digit strings in NIB or groups-of-three layout, and free text kept behind a fixed
 * description prefix. A constructor builds the one watcher for the chosen mode, startListener and
 * stopListener attach or detach it, and getFormattedText strips the display formatting again.
 * Every watcher detaches itself around its own setText so that the change it makes does not call
 * it again.
 */
package mz.co.bci.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public class TextViewFormatterListener {
  
  public static final int TYPE_AMOUNT = 1;

  public static final int TYPE_NIB = 2;
  
  public static final int TYPE_GROUPBY3 = 3;
  
  public static final int TYPE_DESCRIPTION_PREFIX = 4;

  private TextView textView;
  
  private String prefix;
  
  public String transferPrefixDescription;

  private TextWatcher textWatcher = null;
  
  private int formatterType;

  /**
   * A call whose view has static type EditText picks this overload, being more specific; here the
   * prefix field stays null, so amounts show no prefix, and the string is kept only for the
   * description mode. An unknown type leaves textWatcher null.
   */
  public TextViewFormatterListener(EditText textView, int type, String transferDescriptionPrefixString) {
    this.textView = textView;
    this.formatterType = type;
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
        this.transferPrefixDescription = transferDescriptionPrefixString;
        textWatcher = buildTextWatcherToTransferDescriptionPrefix();
        break;
    }

  }
  
  /**
   * Stores the prefix for every mode: the amount watcher prepends it to the display, and the
   * description mode also uses it as the required leading text.
   */
  public TextViewFormatterListener(TextView textView, int type, String prefix) {
    this.textView = textView;
    this.formatterType = type;
    this.prefix = prefix;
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
        this.transferPrefixDescription = prefix;
        textWatcher = buildTextWatcherToTransferDescriptionPrefix();
        break;
    }
  }
  
  public void startListener(){
    textView.addTextChangedListener(textWatcher);
  }
  
  public void stopListener(){
    textView.removeTextChangedListener(textWatcher);
  }
  
  /**
   * Return the text in argument format
   */
  public String getFormattedText(){
    String formattedText = null;
    // Any type other than the four constants yields null.
    switch (formatterType) {
      case TYPE_AMOUNT:
        formattedText = getAmount();
        break;
      case TYPE_NIB:
        formattedText = getValueWithoutSpaces();
        break;
      case TYPE_GROUPBY3:
        formattedText = getValueWithoutSpaces();
        break;
      case TYPE_DESCRIPTION_PREFIX:
        formattedText = getValueWithPrefix();
        break;
    }
    
    return formattedText;
  }
  
  /**
   * Transform amount to send
   */
  private String getAmount(){
    // Keeps only the digits and puts a point before the last two, so "12,34 MZN" gives "1234" and
    // then "12.34". Fewer than three digits returns null; "5" returns null.
    String value = removeExtraChars(textView.getText().toString());
    String amount;
    int len = value.length();
    if(len >= 3){
      amount = value.substring(0, len - 2) + "." + value.substring(len - 2);
    }else{
      return null;
    }
    
    return amount;
  }
  
  /**
   * Return only the digits of the text
   */
  private String getValueWithoutSpaces(){
    String value = removeExtraChars(textView.getText().toString());
    value = removeExtraChars(value);
    
    return value;
  }
  
  /**
   * Return the text as shown, prefix included
   */
  private String getValueWithPrefix(){
    String value = textView.getText().toString();
   
    return value;
  }
  
  /**
   * Keeps ASCII '0' to '9' only, so an empty or digit-free input gives "". Walking from the end
   * means each deletion only shifts characters that have already been checked.
   */
  private String removeExtraChars(String origin){
    String message = origin;
    StringBuilder sb = new StringBuilder(message);
    int len = message.length();
    for (int idx = len -1; idx >= 0; idx--){
      if (message.charAt(idx) < '0' || message.charAt(idx) > '9') {
        sb.deleteCharAt(idx);
      }
    }    
    return sb.toString();
  }
  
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
        String message = removeExtraChars(textView.getText().toString());
        // Drops leading zeros but the lookahead keeps a final lone zero: "0012" becomes "12",
        // "000" becomes "0".
        message = message.replaceFirst("^0+(?!$)", "");
        int len = message.length();
        // Pads one zero: "12" becomes "012" and then "0.12". "5" becomes "05" and then ".05",
        // which BigDecimal parses as 0.05.
        if(len < 3){
          message = "0" + message;
          len += 1;
        }
        try{
          // With no digits, message is "0" with len 1, so substring(0, -1) throws; the catch then
          // leaves the text as typed.
          String value = message.substring(0, len - 2) + "." + message.substring(len - 2);
          // Without detaching, setText would fire afterTextChanged again and recurse.
          textView.removeTextChangedListener(this);
          if (prefix != null){
            textView.setText(prefix.concat(FormatterClass.formatNumberToDisplay(new BigDecimal(value)).concat(" MZN")));
          }else{
            textView.setText(FormatterClass.formatNumberToDisplay(new BigDecimal(value)).concat(" MZN"));
          }
          textView.addTextChangedListener(this);
        }catch(StringIndexOutOfBoundsException exception){
          
        }
      }
    };
  }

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
        // Only the digits are passed to FormatterClass.formatNumberToNib, so separators it
        // inserted earlier never build up; getFormattedText strips them again.
        String message = removeExtraChars(textView.getText().toString());
        textView.removeTextChangedListener(this);
        textView.setText(FormatterClass.formatNumberToNib(message));
        textView.addTextChangedListener(this);
      }
    };
  }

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
        // Same detach, setText, reattach cycle as the NIB watcher, using
        // FormatterClass.formatNumberToGroupBy3.
        String message = removeExtraChars(textView.getText().toString());
        textView.removeTextChangedListener(this);
        textView.setText(FormatterClass.formatNumberToGroupBy3(message));
        textView.addTextChangedListener(this);
      }
    };
  }
  
  private TextWatcher buildTextWatcherToTransferDescriptionPrefix() {
    return new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Rebuilds when the text no longer starts with the trimmed prefix (the user edited into
        // it) or when it is exactly the prefix. It removes every occurrence of the prefix, then
        // has FormatterClass put it back in front. This runs in onTextChanged; afterTextChanged
        // does nothing.
        if (!StringUtils.startsWith(textView.getText().toString(), transferPrefixDescription.trim()) || StringUtils.equals(textView.getText().toString(), transferPrefixDescription)) {
          String descriptionWithoutPrefix = StringUtils.replace(textView.getText().toString(), transferPrefixDescription, "");
          textView.removeTextChangedListener(this);
          textView.setText(FormatterClass.formatTextToAddPrefix(descriptionWithoutPrefix, transferPrefixDescription));
          textView.addTextChangedListener(this);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
  }
}
