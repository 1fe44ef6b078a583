/*
 * Static helpers that turn raw values into display text and back. They prefix and space-group
 * account numbers, format BigDecimal amounts and parse typed amounts, convert ISO date strings to
 * day-first output, and map status and transaction codes to labels. The number, month and most
 * date helpers read the locale from ApplicationClass.getAppContext() on each call, so that context
 * must be ready first. formatAmountValue and getAmount share removeExtraChars to reduce input to
 * digits. formatDate and getCurrentDateFormattedToDisplay build on the other date helpers. Nothing
 * is kept between calls apart from the log tag.
 */
package mz.co.bci.utils;

import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mz.co.bci.R;
import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.jsonparser.Objects.TransactionType;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimeParser;

public class FormatterClass {

    private static String TAG = "FormatterClass";

    /**
     * Returns null for null input and "" for empty or whitespace-only text; otherwise prefix +
     * text, so ("12", "x") gives "x12". A null prefix is concatenated as the text null.
     */
    public static String formatTextToAddPrefix(String targetText, String prefix) {
        if (targetText == null) {
            return null;
        }

        if (!StringUtils.isEmpty(targetText) && !StringUtils.isBlank(targetText)) {
            String finalFormattedString = prefix + targetText;
            return "" + finalFormattedString;

        }
        return "";
    }

    /**
     * Inserts a space before every index that is a multiple of 3, counting from the left, so the
     * last group may be short: "1234567" becomes "123 456 7". Null stays null and "" stays "".
     */
    public static String formatNumberToGroupBy3(String targetText) {

        if (targetText == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();

        int targetTextLength = targetText.length();

        // Index 0 is appended outside the loop because 0 % 3 == 0 would otherwise put a space at
        // the front.
        if (targetTextLength > 0) {
            builder.append(targetText.charAt(0));
        }
        for (int i = 1; i < targetTextLength; i++) {
            if (i % 3 == 0) {
                builder.append(" ");
            }
            builder.append(targetText.charAt(i));
        }
        return builder.toString();
    }

    /**
     * Keeps at most the first 21 characters and groups them 4, 4, 4, 4, 3 and 2 by inserting a
     * space before indexes 4, 8, 12, 16 and 19. "ABCDEFGHIJKLMNOPQRSTUVW" becomes "ABCD EFGH IJKL
     * MNOP QRS TU"; shorter input just stops after its last character.
     */
    public static String formatNumberToNib(String targetText) {
        if (targetText == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        int targetTextLength = targetText.length();
        if (targetTextLength > 21) {
            targetTextLength = 21;
        }
        for (int i = 0; i < targetTextLength; i++) {
            if ((i == 4) || (i == 8) || (i == 12) || (i == 16) || (i == 19)) {
                builder.append(" ");
            }
            builder.append(targetText.charAt(i));
        }
        return builder.toString();
    }

    /**
     * Text starting with "PT" or "MZ" becomes its first four characters, a space, and the rest
     * grouped by formatNumberToNib, which keeps at most 21 further characters. Any other text is
     * returned unchanged. Input needs at least two characters, and four when it starts with one of
     * those codes, or substring throws.
     */
    public static String formatStringToIBAN(String targetText) {

        if (targetText == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();

        int targetTextLength = targetText.length();

        if (!targetText.substring(0, 2).equals("PT")
                && !targetText.substring(0, 2).equals("MZ")) {
            return targetText;
        } else {
            return builder.append(targetText.substring(0, 4)).append(" ").append(formatNumberToNib(targetText.substring(4, targetTextLength))).toString();
        }
    }

    /**
     * Rounds toward positive infinity to two decimals (1234.561 becomes 1234.57, -1.239 becomes
     * -1.23). It prints exactly two fraction digits with the locale's grouping, e.g. "1,234.57" in
     * an English locale.
     */
    public static String formatNumberToDisplay(BigDecimal fromBigDecimal) {

        if (fromBigDecimal == null) {
            return null;
        }

        BigDecimal c = fromBigDecimal.setScale(2, RoundingMode.CEILING);

        NumberFormat numberFormatter = NumberFormat.getInstance(ApplicationClass.getAppContext().getResources().getConfiguration().locale);
        numberFormatter.setMaximumFractionDigits(2);
        numberFormatter.setMinimumFractionDigits(2);
        return numberFormatter.format(c);
    }

    /**
     * Turns typed text into an amount whose last two digits are cents: every non-digit is dropped,
     * so "12.345" gives "12345" and then 123.45, shown through formatNumberToDisplay. Separators
     * in the input are ignored, not read. Text must not be null.
     */
    public static String formatAmountValue(String text) {
        String target = removeExtraChars(text);
        // Strips leading zeros but keeps a final zero, so "000" becomes "0" and "0050" becomes
        // "50".
        target = target.replaceFirst("^0+(?!$)", "");
        // Text with no digits becomes "0" here and ends as 0.00; without this, new BigDecimal("")
        // would throw. A single digit such as "5" becomes "05", i.e. 0.05.
        if (target.length() < 3)
            target = "0" + target;
        BigDecimal bd = new BigDecimal(target).movePointLeft(2);
        return formatNumberToDisplay(bd);
    }

    /**
     * Keeps only the ASCII digits 0 to 9. The loop runs from the end, so each deleteCharAt leaves
     * the positions still to be checked unchanged; that is why s, not sb, can be indexed with i.
     */
    private static String removeExtraChars(String s) {
        int len = s.length();

        StringBuilder sb = new StringBuilder(s);

        for (int i = len - 1; i >= 0; i--)
            if (s.charAt(i) < '0' || s.charAt(i) > '9')
                sb.deleteCharAt(i);
        return sb.toString();
    }

    /**
     * Returns the digits of s with a dot before the last two, as plain text: "R 1.234,56" gives
     * "1234.56", and leading zeros stay ("00123" gives "001.23"). Fewer than three digits give
     * null.
     */
    public static String getAmount(String s) {
        String target = removeExtraChars(s);
        int len = target.length();
        if (len < 3)
            return null;

        return target.substring(0, len - 2) + "." + target.substring(len - 2);
    }

    /**
     * Same as the two-decimal version but with a caller-chosen scale: with 3, 1.2341 rounds up to
     * 1.235 and prints three fraction digits.
     */
    public static String formatNumberToDisplay(BigDecimal fromBigDecimal, int numberOfDecimals) {

        if (fromBigDecimal == null) {
            return null;
        }
        BigDecimal c = fromBigDecimal.setScale(numberOfDecimals, RoundingMode.CEILING);

        NumberFormat numberFormatter = NumberFormat.getInstance(ApplicationClass.getAppContext().getResources().getConfiguration().locale);
        numberFormatter.setMaximumFractionDigits(numberOfDecimals);
        numberFormatter.setMinimumFractionDigits(numberOfDecimals);
        return numberFormatter.format(c);
    }

    /**
     * Parses text in the app locale's number format, e.g. "1,234.5" in an English locale gives
     * 1234.5. Parsing starts at the beginning and stops at the first unusable character. The value
     * passes through Number.toString, so a fractional value arrives via a double. Returns null
     * when the start of the text cannot be parsed.
     */
    public static BigDecimal formatNumberToServer(String fromText) {
        BigDecimal bigDecimal = null;
        NumberFormat numberFormatter = NumberFormat.getInstance(ApplicationClass.getAppContext().getResources().getConfiguration().locale);
        try {
            // Convert a localized number to a BigDecimal.
            Number number = numberFormatter.parse(fromText);
            bigDecimal = new BigDecimal(number.toString());

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return bigDecimal;
    }

    public static String formatDateToDisplay(String fromText) {

        if (fromText == null) {
            return null;
        }

        DateTimeParser[] parsers = {DateTimeFormat.forPattern("yyyy-MM-dd").getParser()};
        DateTimeFormatter formatter = new DateTimeFormatterBuilder().append(DateTimeFormat.forPattern("dd-MM-yyyy").getPrinter(), parsers).toFormatter();
        // The DateTime string constructor reads fromText as ISO-8601 in the default time zone and
        // throws on other text. The formatter then prints that instant day first as dd-MM-yyyy.
        DateTime dateToDisplay = new DateTime(fromText);
        return formatter.withLocale(ApplicationClass.getAppContext().getResources().getConfiguration().locale).print(dateToDisplay);
    }

    public static String formatDate(String sourceDate) {
        // Reduces sourceDate to a calendar day through formatDateToServerDate, then prints it as
        // dd-MM-yyyy with SimpleDateFormat in the default locale.
        Date date = formatDateToServerDate(sourceDate);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        return sdf.format(date);
    }

    public static String formatDateTimeToDisplay(String fromText) {

        if (fromText == null) {
            return null;
        }

        // Everything from the first '+' on is cut off, so an offset such as +02:00 is dropped. The
        // rest is read as local time in the default zone and printed as dd-MM-yyyy HH:mm.
        String[] splitted = fromText.split("\\+");
        DateTimeParser[] parsers = {DateTimeFormat.forPattern("yyyy-MM-dd HH:mm").getParser()};
        DateTimeFormatter formatter = new DateTimeFormatterBuilder().append(DateTimeFormat.forPattern("dd-MM-yyyy HH:mm").getPrinter(), parsers).toFormatter();

        DateTime dateToDisplay = new DateTime(splitted[0]);

        return formatter.withLocale(ApplicationClass.getAppContext().getResources().getConfiguration().locale).print(dateToDisplay);
    }

    /**
     * Reads a yyyyMM value and prints it as yyyy-MM, so "YYYYMM"-shaped input comes out as
     * "YYYY-MM". Any failure, including null or malformed input, is logged and leaves "-" as the
     * result.
     */
    public static String formatCardExpirationDateToDisplay(String cardExpirationDate) {

        String expirationDate = "-";

        DateTimeParser[] parsers = {DateTimeFormat.forPattern("yyyyMM").getParser()};
        DateTimeFormatter formatter = new DateTimeFormatterBuilder().append(null, parsers).toFormatter();

        try {
            // parseLocalDate sets the day to the first of the month; its ISO text is then read
            // back by the DateTime constructor at the start of that day.
            DateTime dateToDisplay = new DateTime(formatter.parseLocalDate(cardExpirationDate).toString());

            Locale usedLocale = ApplicationClass.getAppContext().getResources().getConfiguration().locale;

            expirationDate = DateTimeFormat.forPattern("yyyy-MM").withLocale(usedLocale).print(dateToDisplay);

            Log.d(TAG, "formatExpirationDateToDisplay: " + expirationDate);
        } catch (Exception e) {
            Log.e(TAG, "Error parsing card expiration date");
        }

        return expirationDate;
    }


    /**
     * Parses ISO text and returns DateTime's full ISO form in the default zone, with milliseconds
     * and offset.
     */
    public static String formatDateToServer(String fromText) {
        return new DateTime(fromText).toString();
    }

    /**
     * Normalizes ISO text through DateTime, then reads only the leading yyyy-MM-dd part, because
     * SimpleDateFormat.parse ignores the trailing time and offset. The result is midnight of that
     * day in the default time zone, or null if parsing fails.
     */
    public static Date formatDateToServerDate(String fromText) {
        String outputPattern = "yyyy-MM-dd";
        String str = new DateTime(fromText).toString();
        SimpleDateFormat inputFormat = new SimpleDateFormat(outputPattern);
        Date date = null;
        try {
            date = inputFormat.parse(str);
        } catch (ParseException e) {
            // unparseable date, null is returned
        }
        return date;
    }

    /**
     * Returns the locale's full month name for 1 to 12, e.g. 3 gives "March" in English. If the
     * target month is shorter, the current day is clamped, which does not change the name. Values
     * outside 1 to 12 make withMonthOfYear throw.
     */
    public static String formatNumberToMonth(int numberOfMonth) {

        Locale usedLocale = ApplicationClass.getAppContext().getResources().getConfiguration().locale;

        DateTime dateToDisplay = DateTime.now().withMonthOfYear(numberOfMonth);
        return DateTimeFormat.forPattern("MMMM").withLocale(usedLocale).print(dateToDisplay);
    }

    /**
     * Replaces only spaces with %20 and copies every other character as is, so "a b&c" becomes
     * "a%20b&c".
     */
    public static String formatGetParameter(String textToFormat) {

        StringBuilder builder = new StringBuilder();
        int length = textToFormat.length();
        char c;

        for (int i = 0; i < length; i++) {
            c = textToFormat.charAt(i);
            if (c == ' ')
                builder.append("%20");
            else
                builder.append(c);
        }

        return builder.toString();
    }

    /**
     * True only when every character is an ASCII letter of either case, a digit or a space; empty
     * text is true. "Abc 12" passes, while "a-b" and accented letters fail.
     */
    public static boolean isSanitized(String text) {
        String patternString = "[^a-z0-9 ]";
        Pattern pattern = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);

        boolean result = matcher.find();

        if (result) {
            Log.d(TAG, "found illegal char");
            return false;
        } else {
            return true;
        }
    }


    /**
     * Maps the codes C, F, P and T, case-sensitively, to localized status labels from the app
     * resources. Any other character comes back as a one-character string, so 'c' yields "c".
     */
    public static String formatStatusCode(char statusCode) {

        String formattedStatus;

        switch (statusCode) {
            case 'C':
                formattedStatus = ApplicationClass.getAppContext().getResources().getString(R.string.operations_historic_details_status_canceled);
                break;

            case 'F':
                formattedStatus = ApplicationClass.getAppContext().getResources().getString(R.string.operations_historic_details_status_failed);
                break;
            case 'P':
                formattedStatus = ApplicationClass.getAppContext().getResources().getString(R.string.operations_historic_details_status_pending);
                break;
            case 'T':
                formattedStatus = ApplicationClass.getAppContext().getResources().getString(R.string.operations_historic_details_status_processed);
                break;
            default:
                formattedStatus = statusCode + "";
                break;


        }

        return formattedStatus;
    }

    public static String getCurrentDateFormattedToDisplay() {
        Calendar calendar = Calendar.getInstance();
        // Builds today as year-month-day text without zero padding, adding 1 to MONTH because
        // Calendar counts months from 0, and hands it to formatDateToDisplay.
        String dateToFormat = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);

        return formatDateToDisplay(dateToFormat);
    }

    /**
     * Returns the name of the first TransactionType whose code equals trxCode ignoring case. No
     * match, an empty list or a null trxCode gives "". The list is scanned in order on every call.
     */
    public static String formatTrxCodeToDisplay(String trxCode, ArrayList<TransactionType> transactionTypes) {

        for (TransactionType transactionType : transactionTypes) {
            if (transactionType.getTrxCode().equalsIgnoreCase(trxCode))
                return transactionType.getName();
        }

        return "";

    }
}
