package mz.co.bci.utils;

import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;

public class ValidationClass {
    
    protected static final String TAG = "LogInComponent";
    
    /**
     * The whole input must match. Any 6 to 12 characters without line breaks pass. Longer input
     * passes only if the extra leading characters are runs of lowercase, then uppercase, then
     * digits.
     */
    private static final String PASS_PATTERN="(([a-z]*)([A-Z]*)([0-9]*).{6,12})";
    
    private ValidationClass(){
        //nothing to do
    }
    
    /**
     * Validate a form where only one email and one expression are required
     */
    
    public static boolean isValidForm(String email, String expression) {
        // The email is checked first; the expression is tested only when the email is valid.
        boolean valid = true;
        if (!isValidEmail(email)) {
            valid = false;
        } else if(!isValidExpression(expression)) {
            valid = false;
        }
        return valid;
    }

    
    /**
     * Check an expression string valid against a pattern
     */
    public static boolean isValidExpression(String expression) {
        Pattern p = Pattern.compile(PASS_PATTERN);
        Matcher m = p.matcher(expression);
        return m.matches();
    }
    
    /**
     * Check an expression string valid against a pattern
     * @param pattern regex pattern
     * @param expression string to check
     */
    public static boolean isValidExpression(String pattern, String expression) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(expression);
        return m.matches();
    }
    
    /**
     * Check an email against android email pattern
     * @return true if valid email
     */
    public static boolean isValidEmail(String email) {
        Pattern p = Patterns.EMAIL_ADDRESS;
        Matcher m = p.matcher(email);
        return m.matches();
    }
    
    public static Boolean isValidName(String name){
        // Rejects only the empty string. Whitespace passes.
        return (name.length() != 0);
    }
    
    /**
     * Returns true when the parsed date is at or before the current instant.
     */
    public static boolean isFutureDate(String transferDate){
    	DateTime now = new DateTime();
    	DateTime transferDateTime = new DateTime(FormatterClass.formatDateToDisplay(transferDate));
        return (now.getMillis() >= transferDateTime.getMillis());
    }
}
