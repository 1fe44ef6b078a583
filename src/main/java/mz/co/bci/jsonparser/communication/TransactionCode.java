package mz.co.bci.jsonparser.communication;

/**
 * Every code here is four characters long, shorter than the matching wallet labels in Constants.
 */
public class TransactionCode {

	// MOBILE TRANSFER TRANSACTION CODE
	public static String MOBILE_TRANSFER_EMOLA = "EMOL";
	public static String MOBILE_TRANSFER_MPESA = "MPES";
	public static String MOBILE_TRANSFER_TCML = "TCML";

	// Services
	public static String SERVICE_PAYMENT = "PAGS";
	public static String SERVICE_PAYMENT_TV = "PPAG";

	// Voucher Purchase
	public static String MOBILE_VOUCHER_PURCHASE = "CREC";

	// PrePaid Card Charging
	public static String PREPAID_CARD_CHARGING = "PGS2";

	// PrePaid Card Charging by NIB
	public static String PREPAID_CARD_CHARGING_NIB = "BCPP";
}
