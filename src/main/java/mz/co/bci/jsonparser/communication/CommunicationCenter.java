/*
 * Holds where the app sends its requests: one shared cookie store, a base URL, and many relative
 * service paths. The base URL is picked on each call to getBaseUrl() between a fixed local address
 * and a value read from the app's string resources. The class is used only through static members
 * and is never instantiated. The resource value is read when the class first initializes, so the
 * application context must be ready by then. The String constants are compile-time literals that
 * get copied into calling code, so reading one of them does not by itself start that
 * initialization.
 */
package mz.co.bci.jsonparser.communication;

import java.net.CookieManager;

import mz.co.bci.R;
import mz.co.bci.banking.ApplicationClass;

public class CommunicationCenter {

	/**
	 * The private constructor stops anyone from creating an instance, so every member is reached
	 * statically.
	 */
	private CommunicationCenter() {
	}

	/**
	 * One CookieManager for the whole process. Declaring it here does not register it with
	 * CookieHandler; it only keeps cookies for code that passes it along or reads from it. The
	 * no-argument constructor gives an in-memory store with the ACCEPT_ORIGINAL_SERVER policy, so
	 * the stored cookies are lost when the process ends.
	 */
	public static final CookieManager msCookieManager = new CookieManager();

	/**
	 * This runs once, during static initialization. If getAppContext() returns null at that
	 * moment, the call throws, the class fails to initialize, and every later use of it throws
	 * NoClassDefFoundError. The value is never read again, so a changed resource only takes effect
	 * in a new process.
	 */
	private static String baseUrl = ApplicationClass.getAppContext()
			.getResources().getString(R.string.target_server);

	/**
	 * This address is returned only while ApplicationClass.useLocalServer is true.
	 */
	private static final String LOCAL_SERVER_BASE_URL = "http://localhost:9080/ebankingApps";

	/**
	 * The flag is checked on every call rather than cached. Changing useLocalServer at runtime
	 * therefore switches the host for the very next request, with no restart.
	 */
	public static String getBaseUrl() {
		if (ApplicationClass.useLocalServer)
			return LOCAL_SERVER_BASE_URL;
		else
			return baseUrl;
	}
	/**
	 * These three values are not service paths: they have no "json/" prefix and no slash. They are
	 * plain string identifiers kept alongside the paths.
	 */
	public static final String BIO_STATE = "BioStatus";
    public static final String FID_STATE = "FidStatus";
	public static final String B_BOX = "bbox";

	/**
	 * The paths that follow are relative and carry no host. Most start with "json/pub/" or
	 * "json/priv/", and that second segment is what separates the two groups.
	 */
	public static final String SERVICE_OPER_AUTH = "json/priv/rsa/oper/auth";

	private static final String SERVICE_RSA_UPDATE_USER = "json/priv/cust/rsa/user/update";

	/**
	 * The login pair share no path prefix. One sits directly under "cust", and the other sits
	 * under "cust/rsa/login".
	 */
	public static final String SERVICE_LOGIN = "json/pub/cust/linp";
	public static final String SERVICE_LOGIN_AUTH = "json/pub/cust/rsa/login/auth";

	public static final String SERVICE_LOGOUT = "json/priv/cust/lout";

	/**
	 * The "caccl" path here differs by a single letter from "caaccl" in SERVICE_CARD_ACCOUNTS_LIST
	 * further down. Copy the right one when wiring a new call.
	 */
	public static final String SERVICE_CURRENT_ACCOUNTS_LIST = "json/priv/cust/caccl";

	/**
	 * Not the same endpoint as SERVICE_CURRENT_ACCOUNT_DETAILS further down, which points at
	 * "bcdb". The names differ only by a trailing S.
	 */
	public static final String SERVICE_CURRENT_ACCOUNT_DETAIL = "json/priv/cust/caccd";

	public static final String SERVICE_CREDIT_CARDS = "json/priv/cust/ccardl";

	/**
	 * A path ending in "?" with no "json/" prefix is a query-string stem. Parameters are added
	 * straight after the question mark, for example "priv/ccext?" + "a=1" gives "priv/ccext?a=1".
	 * The same shape appears in SERVICE_DATA, SERVICE_NUIB, SERVICE_CAMPAIGN_LIST_SERVLET and
	 * SERVICE_OPERATION_PROOF.
	 */
	public static final String SERVICE_CREDIT_CARD_EXTRACT = "priv/ccext?";

	public static final String SERVICE_CREDIT_CARD_EXTRACT_LIST = "json/priv/cust/ccardel";

	public static final String SERVICE_DATA = "priv/bankDetailsPdf?";

	public static final String SERVICE_NUIB = "priv/accountpdf?";

	/**
	 * The entityInfo paths sit under "json/pub/update/entityInfo". Its lookup lists sit one level
	 * deeper, under "cfg/.../lst".
	 */
	public static final String SERVICE_DOCUMENT_TYPE_LIST = "json/pub/update/entityInfo/cfg/documentType/lst";

	public static final String SERVICE_VALIDATE_ENTITY = "json/pub/update/entityInfo/validation";

	public static final String SERVICE_PERSONAL_DATA = "json/pub/update/entityInfo/personalData";
	public static final String SERVICE_ADDRESS_DATA = "json/pub/update/entityInfo/proofOfResidence";
	public static final String SERVICE_WAGE_DATA = "json/pub/update/entityInfo/wageStatement";

	public static final String SERVICE_CONFIRM = "json/pub/update/entityInfo/confirm";

	public static final String SERVICE_PROVINCE_LIST = "json/pub/update/entityInfo/cfg/provdistrictcity/lst";
	public static final String SERVICE_CURRENCIES_LIST = "json/pub/update/entityInfo/cfg/currency/lst";
	public static final String SERVICE_PLACES_OF_ISSUE_LIST = "json/pub/update/entityInfo/cfg/placeOfIssue/lst";
	public static final String SERVICE_PRO_ACTIVITIES_LIST = "json/pub/update/entityInfo/cfg/profActivity/lst";

	/**
	 * The general reference-data paths share the "json/pub/gen/" stem. Only
	 * SERVICE_CAMPAIGN_LIST_SERVLET breaks it, by dropping "json/" and ending in "?".
	 */
	public static final String SERVICE_EXCHANGES_LIST = "json/pub/gen/fcr/lst";
	public static final String SERVICE_BRANCH_LIST = "json/pub/gen/brch/lst";
	public static final String SERVICE_CAMPAIGN_LIST = "json/pub/gen/campaign/lst";
	public static final String SERVICE_CONTACTS = "json/pub/gen/cont";
	public static final String SERVICE_CAMPAIGN_LIST_SERVLET = "pub/gen/campaign/img?";
	public static final String SERVICE_TRANSACTION_TYPES_LIST = "json/pub/gen/trx/lst";
	public static final String SERVICE_SERVICE_INFO = "json/pub/gen/si";
	public static final String SERVICE_TRANSFER_DESCRIPTION_PREFIX = "json/pub/gen/transfer/prefix";
	public static final String SERVICE_USAGE_CONDITIONS = "json/pub/gen/ucond";
	public static final String SERVICE_REFERENCE_RATE_LIST = "json/pub/gen/rr/lst";

	public static final String SERVICE_PENDING_OPERATIONS = "json/priv/auth/list";

	public static final String SERVICE_PENDING_OPERATIONS_TREATMENT = "json/priv/auth/treatment";
	/**
	 * The three steps of treating a pending operation share the stem "json/priv/auth/treatment".
	 * They differ only in the last segment: chall, simul or exec. The bare stem is a separate
	 * constant of its own.
	 */
	public static final String SERVICE_PENDING_OPERATIONS_TREATMENT_CHALL = "json/priv/auth/treatment/chall";
	public static final String SERVICE_PENDING_OPERATIONS_TREATMENT_SIMUL = "json/priv/auth/treatment/simul";
	public static final String SERVICE_PENDING_OPERATIONS_TREATMENT_EXEC = "json/priv/auth/treatment/exec";

    /**
     * Each transfer kind follows the same chall/simul/exec pattern under "json/priv/trf/<kind>/".
     * SERVICE_CANCEL_TRANSFER is the only one with no kind segment and no step variants.
     */
    public static final String SERVICE_EXTERNAL_TRANSFER_CHALL = "json/priv/trf/external/chall";
    public static final String SERVICE_SIMULATE_EXTERNAL_TRANSFER = "json/priv/trf/external/simul";
    public static final String SERVICE_EXECUTE_EXTERNAL_TRANSFER = "json/priv/trf/external/exec";
    public static final String SERVICE_CANCEL_TRANSFER = "json/priv/trf/cancel";

    public static final String SERVICE_INTERNAL_TRANSFER_CHALL = "json/priv/trf/internal/chall";
    public static final String SERVICE_SIMULATE_INTERNAL_TRANSFER = "json/priv/trf/internal/simul";
    public static final String SERVICE_EXECUTE_INTERNAL_TRANSFER = "json/priv/trf/internal/exec";

    public static final String SERVICE_CHALLENGE_MOBILE_PHONE_TRANSFER = "json/priv/trf/mobile/chall";
    public static final String SERVICE_SIMULATE_MOBILE_PHONE_TRANSFER = "json/priv/trf/mobile/simul";
    public static final String SERVICE_EXECUTE_MOBILE_PHONE_TRANSFER = "json/priv/trf/mobile/exec";

    public static final String SERVICE_FOREIGN_CURRENCY_TRANSFER_CHALL = "json/priv/trf/foreigncur/chall";
    public static final String SERVICE_SIMULATE_FOREIGN_CURRENCY_TRANSFER = "json/priv/trf/foreigncur/simul";
    public static final String SERVICE_EXECUTE_FOREIGN_CURRENCY_TRANSFER = "json/priv/trf/foreigncur/exec";

	/**
	 * The favorites paths share "json/priv/favorite/", while the type list nests one level deeper
	 * under "type". The list-removal constant points at plain "remove".
	 */
	public static final String SERVICE_CONSULT_FAVORITE_LIST = "json/priv/favorite/lst";
	public static final String SERVICE_ADD_FAVORITE = "json/priv/favorite/add";
	public static final String SERVICE_EDIT_FAVORITE = "json/priv/favorite/edit";
	public static final String SERVICE_REMOVE_FAVORITE_LIST = "json/priv/favorite/remove";
	public static final String SERVICE_CONSULT_FAVORITE_TYPE_LIST = "json/priv/favorite/type/lst";

	public static final String SERVICE_INTEREST_RATE_LIST = "json/priv/cust/sairol";

	public static final String SERVICE_SIMULATE_CREDIT = "json/pub/credit/simulator";

	public static final String SERVICE_SECURE_MESSAGES = "json/priv/cust/sm";
	public static final String SERVICE_SEND_MESSAGES = "json/priv/cust/sms";

	public static final String SERVICE_CONSULT_ACCOUNTANT_TYPES = "json/priv/accountants/fa/types";
	public static final String SERVICE_CREATE_ACCOUNTANT = "json/priv/accountants/fa/create";
	public static final String SERVICE_EDIT_ACCOUNTANT = "json/priv/accountants/fa/edit";
	public static final String SERVICE_CONSULT_ACCOUNTANT_LIST = "json/priv/accountants/fa/lst";
	public static final String SERVICE_REMOVE_ACCOUNTANT = "json/priv/accountants/fa/remove";

	/**
	 * These four account paths sit directly under "json/priv/cust/" with short final segments.
	 * Names and paths do not follow a shared rule, so check each one against its constant name.
	 */
	public static final String SERVICE_ACCOUNT_STATEMENTS = "json/priv/cust/caccm";
	public static final String SERVICE_CURRENT_INTEGRATED_POSITION = "json/priv/cust/intpos";
	public static final String SERVICE_OPERATION_DETAIL = "json/priv/cust/opdet";
	public static final String SERVICE_OPERATION_LIST = "json/priv/cust/oplst";

	public static final String SERVICE_OPERATION_PROOF = "priv/operproof?";

	public static final String SERVICE_AVAILABLE_PRODUCTS_LIST = "json/priv/cust/aprdl";

	public static final String SERVICE_PRE_PAID_CARDS = "json/priv/cust/ppcard/lst";
	public static final String SERVICE_PRE_PAID_CARDS_DETAIL = "json/priv/cust/ppcard/dtl";
	public static final String SERVICE_PRE_PAID_CARDS_STATEMENTS = "json/priv/cust/ppcard/mov";

	public static final String SERVICE_SATISFACTION_SURVEY = "json/priv/survey/answer";

	// CARD ACCOUNT PAYMENT
	public static final String SERVICE_CARD_ACCOUNT_PAYMENT_CHALL = "json/priv/payment/cardacc/chall";
	public static final String SERVICE_CARD_ACCOUNT_PAYMENT_SIMUL = "json/priv/payment/cardacc/simul";
	public static final String SERVICE_CARD_ACCOUNT_PAYMENT_EXEC = "json/priv/payment/cardacc/exec";

	/**
	 * Note "caaccl" here against "caccl" in SERVICE_CURRENT_ACCOUNTS_LIST. The detail paths show
	 * the same split: "caaccd" versus "caccd".
	 */
	public static final String SERVICE_CARD_ACCOUNTS_LIST = "json/priv/cust/caaccl";

	public static final String SERVICE_CARD_ACCOUNT_DETAIL = "json/priv/cust/caaccd";
	public static final String SERVICE_CARD_ACCOUNT_CHANGE_PAYMENT_MODE = "json/priv/card/cacpm/exec";

	public static final String SERVICE_CARD_ACCOUNT_LAST_EXTRACT_DETAIL = "json/priv/cust/caaccled";

	public static final String SERVICE_DEBIT_CARDS_STATEMENTS = "json/priv/cust/dcardm";

	public static final String SERVICE_DEBIT_CARDS_LIST = "json/priv/cust/dcardl";

	public static final String SERVICE_MULTICHOICE_ENTITY_LIST = "json/priv/cust/mcae";

	public static final String SERVICE_PAYMENT_ENTITY_LIST = "json/priv/payment/service/entl";

	/**
	 * Unlike its neighbours, the mobile wallet list sits under "json/pub/".
	 */
	public static final String SERVICE_MOBILE_WALLET_ENTITY_LIST = "json/pub/transfer/mobile/wallet/lst";

	public static final String SERVICE_SIMULATE_MULTICHOICE_PAYMENT = "json/priv/payment/mca/simul";
	public static final String SERVICE_EXECUTE_MULTICHOICE_PAYMENT = "json/priv/payment/mca/exec";
	public static final String SERVICE_CHALLENGE_MULTICHOICE_PAYMENT = "json/priv/payment/mca/chall";

	public static final String SERVICE_TV_CABO_LOOK_UP = "json/priv/lookup/tvcabo";
	
	/**
	 * These three paths nest under "json/priv/payment/service/bprt/". That puts them inside the
	 * stem used by the general service payment triple further down, which ends at "service/chall",
	 * "service/simul" and "service/exec".
	 */
	public static final String SERVICE_VM_PAYMENT_CHALL = "json/priv/payment/service/bprt/chall";

	public static final String SERVICE_VM_PAYMENT_SIMUL = "json/priv/payment/service/bprt/simul";

	public static final String SERVICE_VM_PAYMENT_EXEC = "json/priv/payment/service/bprt/exec";

	public static final String SERVICE_CHALLENGE_TV_PAYMENT = "json/priv/payment/zaps/chall";
	public static final String SERVICE_SIMULATE_TV_PAYMENT = "json/priv/payment/zaps/simul";
	public static final String SERVICE_TV_PAYMENT = "json/priv/payment/zaps/exec";

	/**
	 * Cash advance and reinforcement have only simul and exec paths; there is no chall variant for
	 * either.
	 */
	public static final String SERVICE_EXECUTE_CASH_ADVANCE = "json/priv/payment/chad/exec";
	public static final String SERVICE_SIMULATE_CASH_ADVANCE = "json/priv/payment/chad/simul";

	public static final String SERVICE_EXECUTE_REINFORCEMENT_PAYMENT = "json/priv/payment/cardr/exec";
	public static final String SERVICE_SIMULATE_REINFORCEMENT_PAYMENT = "json/priv/payment/cardr/simul";

	public static final String SERVICE_BENEFICIARIES_LIST = "json/priv/cust/fb/lst";
	public static final String SERVICE_PERSONALIZATION_ADD_BENEF = "json/priv/cust/fb/create";
	public static final String SERVICE_PERSONALIZATION_DELETE_BENEF = "json/priv/cust/fb/remove";
	public static final String SERVICE_PERSONALIZATION_EDIT_BENEF = "json/priv/cust/fb/edit";

	public static final String SERVICE_PREPAID_CARD_ENTITY_LIST = "json/pub/payment/service/ppent/lst";

	/**
	 * In this group the exec path is the bare stem, and chall and simul add a segment after it.
	 * The password change, confirmation-code change and WhatsApp number groups below follow the
	 * same shape, not the "/exec" suffix used elsewhere.
	 */
	public static final String SERVICE_BIOMETRY_EXEC = "json/priv/biometry/enable/disable";
	public static final String SERVICE_BIOMETRY_CHALL = "json/priv/biometry/enable/disable/chall";
	public static final String SERVICE_BIOMETRY_SIMUL =  "json/priv/biometry/enable/disable/simul";
	public static final String SERVICE_VERIFY_USER_BIOMETRY = "json/priv/biometry/consult";

	/**
	 * Unlike every other path in this class, this one starts with a slash.
	 */
	public static final String SERVICE_PERSONALIZATION_FINGERPRINT = "/json/priv/actv/bio";

	public static final String SERVICE_PERSONALIZATION_CHANGE_PW_EXEC = "json/priv/cust/chgpwd";
	public static final String SERVICE_PERSONALIZATION_CHANGE_PW_CHALL = "json/priv/cust/chgpwd/chall";
	public static final String SERVICE_PERSONALIZATION_CHANGE_PW_SIMUL = "json/priv/cust/chgpwd/simul";

	public static final String SERVICE_PERSONALIZATION_CHANGE_CONFIRMATION_CODE_EXEC = "json/priv/cust/chgckey";
	public static final String SERVICE_PERSONALIZATION_CHANGE_CONFIRMATION_CODE_CHALL = "json/priv/cust/chgckey/chall";
	public static final String SERVICE_PERSONALIZATION_CHANGE_CONFIRMATION_CODE_SIMUL = "json/priv/cust/chgckey/simul";

	public static final String SERVICE_CURRENT_ACCOUNT_DETAILS = "json/priv/cust/bcdb";
	public static final String SERVICE_SAVING_ACCOUNT_DETAILS = "json/priv/cust/saccd";
	public static final String SERVICE_SAVING_ACCOUNTS_LIST = "json/priv/cust/saccl";
	
	
	/**
	 * The "TV_" name prefix sets this constant apart from the others, but its path is an ordinary
	 * "json/priv/cust/" entry.
	 */
	public static final String TV_SERVICE_CURRENT_ACCOUNTS_LIST = "json/priv/cust/zaps";

	public static final String SERVICE_CREATE_UPDATE_WHATSAPP_BANKING_NUMBER = "json/priv/whtsapp/create";
	public static final String SERVICE_CHALLENGE_UPDATE_WHATSAPP_BANKING_NUMBER = "json/priv/whtsapp/create/chall";
	public static final String SERVICE_SIMULATE_UPDATE_WHATSAPP_BANKING_NUMBER = "json/priv/whtsapp/create/simul";
	/**
	 * The get path ends in a "post" segment, which is part of the path string itself.
	 */
	public static final String SERVICE_GET_WHATSAPP_BANKING_NUMBER = "json/priv/whtsapp/get/post";

	public static final String SERVICE_SCHEDULED_MOVEMENTS = "json/priv/cust/schedm";

	public static final String SERVICE_VOUCHER_PURCHASE_ENTITY_LIST = "json/priv/voucher/purchase/entl";
	public static final String SERVICE_VOUCHER_PURCHASE_DETAIL = "json/priv/voucher/purchase/detl";

	public static final String SERVICE_VOUCHER_PURCHASE_CHALL = "json/priv/voucher/purchase/chall";
	public static final String SERVICE_VOUCHER_PURCHASE_SIMUL = "json/priv/voucher/purchase/simul";
	public static final String SERVICE_VOUCHER_PURCHASE_EXEC = "json/priv/voucher/purchase/exec";

	public static final String SERVICE_SERVICE_PAYMENT_CHALL = "json/priv/payment/service/chall";
	public static final String SERVICE_SERVICE_PAYMENT_SIMULATION = "json/priv/payment/service/simul";
	public static final String SERVICE_SERVICE_PAYMENT_EXECUTION = "json/priv/payment/service/exec";

	public static final String SERVICE_SEND_EMAIL = "json/priv/cust/cadsm";

	public static final String SERVICE_PREPAID_CARD_CHARGING_CHALL = "json/priv/prepaid/card/charging/chall";
	public static final String SERVICE_PREPAID_CARD_CHARGING_SIMULATION = "json/priv/prepaid/card/charging/simul";
	public static final String SERVICE_PREPAID_CARD_CHARGING_EXECUTION = "json/priv/prepaid/card/charging/exec";

    /**
     * Commodity exchange spells out the steps as challenge, simulate and execute rather than
     * chall, simul and exec. The constant names drop the SERVICE_ prefix, and AUTHORIZE maps to
     * the "approval" segment.
     */
    public static final String COMMODITY_EXCHANGE_AUTHORIZE_CHALLENGE= "json/priv/commodity/exchange/approval/challenge";
    public static final String COMMODITY_EXCHANGE_AUTHORIZE_SIMULATE = "json/priv/commodity/exchange/approval/simulate";
    public static final String COMMODITY_EXCHANGE_AUTHORIZE_EXECUTE = "json/priv/commodity/exchange/approval/execute";

    /**
     * SUBSCRIBE maps to the "accession" segment, not "subscribe". The separate "subscribe" path is
     * SERVICE_COMMODITY_EXCHANGE_SUBSCRIBE below.
     */
    public static final String COMMODITY_EXCHANGE_SUBSCRIBE_CHALLENGE= "json/priv/commodity/exchange/accession/challenge";
    public static final String COMMODITY_EXCHANGE_SUBSCRIBE_SIMULATE = "json/priv/commodity/exchange/accession/simulate";
    public static final String COMMODITY_EXCHANGE_SUBSCRIBE_EXECUTE = "json/priv/commodity/exchange/accession/execute";

    /**
     * UNSUBSCRIBE maps to the "cancel" segment.
     */
    public static final String COMMODITY_EXCHANGE_UNSUBSCRIBE_CHALLENGE= "json/priv/commodity/exchange/cancel/challenge";
    public static final String COMMODITY_EXCHANGE_UNSUBSCRIBE_SIMULATE = "json/priv/commodity/exchange/cancel/simulate";
    public static final String COMMODITY_EXCHANGE_UNSUBSCRIBE_EXECUTE = "json/priv/commodity/exchange/cancel/execute";

    public static final String SERVICE_COMMODITY_EXCHANGE_SUBSCRIBE = "json/priv/commodity/exchange/subscribe";
    public static final String SERVICE_COMMODITY_EXCHANGE_CONSULT = "json/priv/commodity/exchange/consult/subscription";

    public static final String SERVICE_COMMODITY_EXCHANGE_LIST = "json/priv/commodity/exchange/request/lst";

	/**
	 * Savings operations have only simul and exec paths. MOBILIZATION in the constant names maps
	 * to the "liquidate" segment.
	 */
	public static final String SERVICE_SUBSCRIBE_SAVINGS_ACCOUNT_SIMULATE = "json/priv/savings/subscribe/simul";
	public static final String SERVICE_SUBSCRIBE_SAVINGS_ACCOUNT_EXECUTE = "json/priv/savings/subscribe/exec";
	public static final String SERVICE_REINFORCEMENT_SAVINGS_ACCOUNT_SIMULATE = "json/priv/savings/reinforcement/simul";
	public static final String SERVICE_REINFORCEMENT_SAVINGS_ACCOUNT_EXECUTE = "json/priv/savings/reinforcement/exec";
	public static final String SERVICE_MOBILIZATION_SAVINGS_ACCOUNT_SIMULATE = "json/priv/savings/liquidate/simul";
	public static final String SERVICE_MOBILIZATION_SAVINGS_ACCOUNT_EXECUTE = "json/priv/savings/liquidate/exec";
}
