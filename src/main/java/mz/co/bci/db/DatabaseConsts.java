package mz.co.bci.db;

/**
 * Constants for the DB.
 */
public class DatabaseConsts {

    /** The database name. */
    protected static final String DATABASE_NAME = "bci_database.db";

    /** The database version. */
    protected static final int DATABASE_VERSION = 37;

    /** The table locations. */
    protected static final String TABLE_LOCATIONS = "locations";

    /** The locations name. */
    protected static final String LOCATIONS_NAME = "name";

    /** The locations address. */
    protected static final String LOCATIONS_ADDRESS = "address";

    /** The locations region. */
    protected static final String LOCATIONS_REGION = "region";

    /** The locations type. */
    protected static final String LOCATIONS_TYPE = "type";

    /** The locations schedule. */
    protected static final String LOCATIONS_SCHEDULE = "schedule";

    /** The locations latitude. */
    protected static final String LOCATIONS_LATITUDE = "latitude";

    /** The locations longitude. */
    protected static final String LOCATIONS_LONGITUDE = "longitude";

    /** The pubs table. */
    protected static final String TABLE_PUBS = "pubs";

    /** The pubs campaign id. */
    protected static final String PUBS_CAMPAIGN_ID = "campaignId";

    /** The pubs campaign area id. */
    protected static final String PUBS_CAMPAIGN_AREA_ID = "campaignAreaId";

    /** The pubs campaign sequence. */
    protected static final String PUBS_CAMPAIGN_SEQUENCE = "campaignSequence";

    /** The pubs segment id. */
    protected static final String PUBS_SEGMENT_ID = "segmentId";

    /** The pubs description. */
    protected static final String PUBS_DESCRIPTION = "description";

    /** The pubs link url. */
    protected static final String PUBS_LINK_URL = "linkurl";

    /** The pubs start date. */
    protected static final String PUBS_START_DATE = "startDate";

    /** The pubs end date. */
    protected static final String PUBS_END_DATE = "endDate";

    /** The pubs last image update. */
    protected static final String PUBS_LAST_IMAGE_UPDATE = "lastImageUpdate";

    /** The table contacts. */
    protected static final String TABLE_CONTACTS = "contacts";

    /** The phone. */
    protected static final String CONTACTS_PHONE = "phone";

    /** The phone. */
    protected static final String CONTACTS_PHONE1 = "phone1";

    /** The phone. */
    protected static final String CONTACTS_PHONE2 = "phone2";

    /** The phone. */
    protected static final String CONTACTS_PHONE3 = "phone3";

    /** The phone. */
    protected static final String CONTACTS_PHONE4 = "phone4";

    /** The website. */
    protected static final String CONTACTS_WEBSITE = "website";

    /** The address street. */
    protected static final String CONTACTS_ADDRESS_STREET = "addressStreet";

    /** The address city. */
    protected static final String CONTACTS_ADDRESS_CITY = "addressCity";

    /** The latitude. */
    protected static final String CONTACTS_LATITUDE = "latitude";

    /** The longitude. */
    protected static final String CONTACTS_LONGITUDE = "longitude";

    /** The bus mod id. */
    protected static final String PUBS_BUS_MOD_ID = "busModId";

    /** The file path. */
    protected static final String PUBS_FILE_PATH = "filePath";

    // EXCHANGE RATES
    /** The table for exchanges. */
    protected static final String TABLE_EXCHANGES = "exchanges";

    /** The currency code. */
    protected static final String EXCHANGES_CURCODE = "curCode";

    /** The quotation type. */
    protected static final String EXCHANGES_QUOTTYPE = "quotType";

    /** The average. */
    protected static final String EXCHANGES_AVERAGE = "average";

    /** The sale rate. */
    protected static final String EXCHANGES_SALE = "sale";

    /** The purchase rate. */
    protected static final String EXCHANGES_PURCHASE = "purchase";

    /** The date. */
    protected static final String EXCHANGES_DATE = "date";

    // INDEXES RATES
    /** The table for indexes. */
    protected static final String TABLE_INDEXES = "indexes";

    /** The desc. */
    protected static final String INDEXES_DESC = "desc";

    /** The currency. */
    protected static final String INDEXES_CURRENCY = "currency";

    /** The tax. */
    protected static final String INDEXES_TAX = "tax";

    /** The date. */
    protected static final String INDEXES_DATE = "date";

    // SECURITY
    /** The security table. */
    protected static final String TABLE_SECURITY = "security";

    /** The security html. */
    protected static final String SECURITY_HTML = "html";

    // CONFIG
    /** The table for config table. */
    protected static final String TABLE_CONFIG = "config";

    /** The table for voucher entities. */
    protected static final String TABLE_VOUCHER_ENTITIES = "voucherEntities";

    /** The key config value. */
    protected static final String CONFIG_KEY = "key";

    /** the config value. */
    protected static final String CONFIG_VALUE = "value";

    /** The version. */
    protected static final String CONFIG_KEY_VERSION = "version";

    /** The language. */
    protected static final String CONFIG_KEY_LANGUAGE = "language";

    /** The timeout. */
    protected static final String CONFIG_KEY_TIMEOUT = "timeout";

    /** The currency 1 (EN). */
    protected static final String CONFIG_KEY_EXCHANGE_RATE_CURRENCY1_EN = "currencyExchangeEN1";

    /** The currency 1 (PT). */
    protected static final String CONFIG_KEY_EXCHANGE_RATE_CURRENCY1_PT = "currencyExchangePT1";

    /** The note 1 (EN). */
    protected static final String CONFIG_KEY_EXCHANGE_RATE_NOTE1_EN = "exchangeNotesEN1";

    /** The note 1 (PT). */
    protected static final String CONFIG_KEY_EXCHANGE_RATE_NOTE1_PT = "exchangeNotesPT1";

    /** The currency 2 (EN). */
    protected static final String CONFIG_KEY_EXCHANGE_RATE_CURRENCY2_EN = "currencyExchangeEN2";

    /** The currency 2 (PT). */
    protected static final String CONFIG_KEY_EXCHANGE_RATE_CURRENCY2_PT = "currencyExchangePT2";

    /** The note 2 (EN). */
    protected static final String CONFIG_KEY_EXCHANGE_RATE_NOTE2_EN = "exchangeNotesEN2";

    /** The note 2 (PT). */
    protected static final String CONFIG_KEY_EXCHANGE_RATE_NOTE2_PT = "exchangeNotesPT2";

    /** The segment id. */
    protected static final String CONFIG_KEY_SEGMENT_ID = "segmentID";

    /** The perc. pay list. */
    protected static final String CONFIG_KEY_PERC_PAY_LIST = "percPayList";

    /**
     * Unlike the camel-case keys above, the newer keys are dotted strings. Only the value is
     * stored, so the constant name can change freely but the text cannot.
     */
    protected static final String CONFIG_KEY_FORBIDDEN_COMPONENT = "cards.filterComponent";

    /** The price list url. */
    protected static final String CONFIG_KEY_PRICE_LIST_URL = "priceListUrl";

    /**
     * The text is kept exactly as written. A stored key matches only the identical string.
     */
    protected static final String CONFIG_KEY_LOYALTY_TERMS_AND_CONDITIONS = "loyality.terms.and.conditions";

    protected static final String CONFIG_KEY_TERMS_ACCOUNT_AND_CONDITIONS = "term.accounts.terms.and.conditions";

    protected static final String CONFIG_KEY_COMMODITIES_EXCHANGE_TERMS_AND_CONDITIONS = "commodity.exchange.terms.and.conditions";
    /**
     * This key carries no CONFIG_KEY prefix, but it has the same dotted form as the config keys
     * around it.
     */
    protected static final String COMMODITY_EXCHANGE_LIST = "commodity.exchange.list";

    // Prefixes
    /** The prefix mpesa key in the config table. */
    protected static final String CONFIG_KEY_EXCHANGE_MPESA_PREFIX = "mpesaPrefix";

    /** The prefix emola key in the config table. */
    protected static final String CONFIG_KEY_EXCHANGE_EMOLA_PREFIX = "emolaPrefix";

    /** The prefix movel key in the config table. */
    protected static final String CONFIG_KEY_EXCHANGE_MOVEL_PREFIX = "movelPrefix";

    /** The prefix transfer key in the config table. */
    protected static final String CONFIG_KEY_TRANSFER_PREFIX = "transferPrefix";

    // Entities
    /** The name. */
    protected static final String ENTITIES_NAME = "name";

    /** The number. */
    protected static final String ENTITIES_NUMBER = "number";

    /** The table for entities. */
    protected static final String TABLE_ENTITIES = "entities";

    /**
     * Public and not final, unlike the protected final constants above, so any class can read it
     * and also reassign it.
     */
    public static String FAVORITE_VOUCHER_PURCHASE = "favorite.voucher.purchase.id";

    public static String FAVORITE_ACCOUNTANT = "favorite.accountant.id";

    /**
     * Shares the vm.realtime.payment prefix with the public keys further down, which extend it
     * with reference, account, invoice and MSISDN suffixes.
     */
    protected static final String CONFIG_KEY_VM_REALTIME_PAYMENT = "vm.realtime.payment";

    protected static final String CONFIG_KEY_TVCABO_ENTITY = "tvcabo.entity";

    public static String FAVORITE_TV_PAYMENT = "favorite.tv.payment.id";

    /**
     * Although the name ends in TAG, the value has the same dotted form as the config keys, not a
     * log tag.
     */
    public static String PREPAID_CARD_CHARGING_TAG = "nib.prepaid.payment";
    public static String FAVORITE_CREDIT_CARD_CHARGING = "favorite.credit.card.charging.id";

    /**
     * The capital S must stay. SQLite's default text comparison is case-sensitive, so
     * "justification.limit.state" would be a different key.
     */
    public static String CONFIG_JUSTIFICATION_LIMIT_STATE = "justification.limit.State";
    public static String CONFIG_JUSTIFICATION_LIMIT_AMOUNT = "justification.limit.amount";

    /**
     * Public and non-final like the other favorite and justification keys, while the related
     * commodity exchange keys above are protected final.
     */
    public static String COMMODITY_EXCHANGE_CORPORATE_STATE = "commodity.exchange.corporate.status";

    public static String CONFIG_KEY_VM_REALTIME_REFERENCE = "vm.realtime.payment.reference.nr";

    public static String CONFIG_KEY_VM_REALTIME_ACCOUNT = "vm.realtime.payment.va.account.nr";

    public static String CONFIG_KEY_VM_REALTIME_INVOICE = "vm.realtime.payment.invoice.nr";

    /**
     * Last of the four vm.realtime.payment sub-keys. All of them are public, mutable statics.
     */
    public static String CONFIG_KEY_VM_REALTIME_MSISDN = "vm.realtime.payment.msisdn";

}
