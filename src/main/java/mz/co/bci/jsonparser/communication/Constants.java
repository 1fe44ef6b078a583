package mz.co.bci.jsonparser.communication;

/**
 * The wallet labels here differ from TransactionCode's transfer codes, e.g. "MPESA" versus "MPES".
 */
public class Constants {

    public static String BIZST = "BC";
    public static String EURONET = "EC";

    // Labels for the carriers of mobile wallet
    public static String EMOLA_LABEL = "EMOLA";
    public static String MPESA_LABEL = "MPESA";
    public static String MOVEL_LABEL = "MOVEL";
}
