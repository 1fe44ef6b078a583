/*
 * Converts a one-letter transfer period code into its Portuguese label, e.g. "M" to "Mensal" and
 * "U" to the end-of-month label. Any other code, lowercase letters included, throws
 * IllegalStateException, and a null code throws from the switch itself.
 */
package mz.co.bci.utils;

public class DateUtils {

    public String processTrfPeriodType(String trfPeriodType){
        String trfPeriodDescription = "";

        switch (trfPeriodType){
            case "W":
                trfPeriodDescription = "Semanal";
                break;
            case "M":
                trfPeriodDescription = "Mensal";
                break;
            case "Q":
                trfPeriodDescription = "Quinzenal";
                break;
            case "T":
                trfPeriodDescription = "Trimestral";
                break;
            case "S":
                trfPeriodDescription = "Semestral";
                break;
            case "Y":
                trfPeriodDescription = "Anual";
                break;
            case "U":
                trfPeriodDescription = "Fim do m\u00eas";
                break;
            case "D":
                trfPeriodDescription = "Di\u00e1ria";
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + trfPeriodType);
        }

        return trfPeriodDescription;
    }
}
