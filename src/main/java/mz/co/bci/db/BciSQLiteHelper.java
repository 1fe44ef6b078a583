package mz.co.bci.db;

import static mz.co.bci.db.DatabaseConsts.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/*
 * Sql Lite helper.
 */
public class BciSQLiteHelper extends SQLiteOpenHelper {

    /**
     * The one connection opened in the constructor; both getters return it and never open another.
     */
    private SQLiteDatabase db;

    public BciSQLiteHelper(Context context) {
	// Keeps the application context rather than the caller's, so a helper built from a short-lived
	// context does not hold on to it.
	super(context.getApplicationContext(), DATABASE_NAME, null,
		DATABASE_VERSION);
	// Opening here runs onCreate or onUpgrade during construction. It calls super because the
	// override below returns this.db, which is still null at this point.
	this.db = super.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
	// Every statement uses IF NOT EXISTS, so the same sequence also rebuilds the schema after
	// onUpgrade has dropped the tables.
	database.execSQL(getLocationsTableSQL());
	database.execSQL(getPubsTableSQL());
	database.execSQL(getContactsTableSQL());
	database.execSQL(getExchangesTableSQL());
	database.execSQL(getIndexesTableSQL());
	database.execSQL(getSecurityTableSQL());
	database.execSQL(getConfigTableSQL());
	database.execSQL(getEntitiesTableSQL());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	// Any version change, up or down the chain, drops all eight tables and recreates them empty.
	// Raising DATABASE_VERSION therefore discards every cached row.
	Log.w(BciSQLiteHelper.class.getName(), "Upgrading database from version "
		+ oldVersion + " to " + newVersion
		+ ", which will destroy all old data");
	db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATIONS);
	db.execSQL("DROP TABLE IF EXISTS " + TABLE_PUBS);
	db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
	db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXCHANGES);
	db.execSQL("DROP TABLE IF EXISTS " + TABLE_INDEXES);
	db.execSQL("DROP TABLE IF EXISTS " + TABLE_SECURITY);
	db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONFIG);
	db.execSQL("DROP TABLE IF EXISTS " + TABLE_ENTITIES);
	onCreate(db);
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
	// Waits while another thread holds the database lock, then hands back the shared
	// connection. Readable and writable access are the same object.
	while (db.isDbLockedByOtherThreads()) {
	}
	return this.db;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
	while (db.isDbLockedByOtherThreads()) {
	}
	return this.db;
    }

    @Override
    protected void finalize() throws Throwable {
	// Closes the shared connection only when the helper itself is collected.
	db.close();
	super.finalize();
    }

    /*
     * Table locations: Param1: name, Param2: address, Param3: region, Param4:
     * type, Param5: schedule, Param6: latitude, Param7: longitude
     */
    private String getLocationsTableSQL() {
	// Name is the key, so two locations with the same name cannot coexist.
	return "CREATE TABLE IF NOT EXISTS " + TABLE_LOCATIONS + "("
		+ LOCATIONS_NAME + " TEXT PRIMARY KEY, " + LOCATIONS_ADDRESS
		+ " TEXT, " + LOCATIONS_REGION + " TEXT, " + LOCATIONS_TYPE
		+ " TEXT, " + LOCATIONS_SCHEDULE + " TEXT, "
		+ LOCATIONS_LATITUDE + " DOUBLE, " + LOCATIONS_LONGITUDE
		+ " DOUBLE);";
    }

    /*
     * Table Pubs: Param1: campaignId, Param2: campaignAreaId, Param3:
     * campaignSequence, Param4: segmentId, Param5: description
     */
    private String getPubsTableSQL() {
	// Keyed by campaignId. The columns after description exist even though the comment above lists
	// only five.
	return "CREATE TABLE IF NOT EXISTS " + TABLE_PUBS + "("
		+ PUBS_CAMPAIGN_ID + " TEXT PRIMARY KEY, " + PUBS_CAMPAIGN_AREA_ID
		+ " TEXT, " + PUBS_CAMPAIGN_SEQUENCE + " TEXT, "
		+ PUBS_SEGMENT_ID + " TEXT, " + PUBS_DESCRIPTION + " TEXT, "
		+ PUBS_LINK_URL + " TEXT, " + PUBS_START_DATE + " TEXT, "
		+ PUBS_END_DATE + " TEXT, " + PUBS_LAST_IMAGE_UPDATE
		+ " TEXT, " + PUBS_BUS_MOD_ID + " TEXT, " + PUBS_FILE_PATH
		+ " TEXT);";
    }

    /*
     * Table Contacts: Param1: phone1, Param2: phone2, Param3: phone3, Param4:
     * phone4, Param5: website, Param6: addressStreet, Param7: addressCity,
     * Param8: latitude, Param9: longitude
     */
    private String getContactsTableSQL() {
	// No key here. ContactsData deletes before inserting, so it holds at most one row. Column
	// order matters because getContacts reads by position 0 to 8.
	return "CREATE TABLE IF NOT EXISTS " + TABLE_CONTACTS + "("
		+ CONTACTS_PHONE1 + " TEXT, " + CONTACTS_PHONE2 + " TEXT, "
		+ CONTACTS_PHONE3 + " TEXT, " + CONTACTS_PHONE4 + " TEXT, "
		+ CONTACTS_WEBSITE + " TEXT, " + CONTACTS_ADDRESS_STREET
		+ " TEXT, " + CONTACTS_ADDRESS_CITY + " TEXT, "
		+ CONTACTS_LATITUDE + " TEXT, " + CONTACTS_LONGITUDE
		+ " TEXT);";
    }

    /*
     * Table EXCHANGES - Contains the current rates: Param1: Currency, Param2:
     * Quotation Type, Param3: Average, Param4: Sale Rate, Param5: Purchase
     * Rate, Param6: Date (Last Update)
     */
    private String getExchangesTableSQL() {
	// The composite key allows one row per currency and quotation type. ExchangesData relies on
	// this for replace-on-conflict and reads columns by position.
	return "CREATE TABLE IF NOT EXISTS " + TABLE_EXCHANGES + "("
		+ EXCHANGES_CURCODE + " TEXT, " + EXCHANGES_QUOTTYPE + " TEXT, "
		+ EXCHANGES_AVERAGE + " TEXT, " + EXCHANGES_SALE + " TEXT, "
		+ EXCHANGES_PURCHASE + " TEXT, " + EXCHANGES_DATE + " TEXT, "
		+ "PRIMARY KEY (" + EXCHANGES_CURCODE + ", "
		+ EXCHANGES_QUOTTYPE + "));";
    }

    /*
     * Table INDEXES - Contains the current reference rates: Param1: Index
     * Description, Param2: Currency, Param3: Rate, Param4: Date (Last Update)
     */
    private String getIndexesTableSQL() {
	// Without a key or unique column, nothing here can conflict, so every inserted rate becomes a
	// new row.
	return "CREATE TABLE IF NOT EXISTS " + TABLE_INDEXES + "("
		+ INDEXES_DESC + " TEXT," + INDEXES_CURRENCY + " TEXT,"
		+ INDEXES_TAX + " TEXT, " + INDEXES_DATE + " TEXT);";
    }

    /*
     * Table SECURITY: Param1: html
     */
    private String getSecurityTableSQL() {
	return "CREATE TABLE IF NOT EXISTS " + TABLE_SECURITY + "("
		+ SECURITY_HTML + " TEXT);";
    }

    /*
     * Table CONFIG - Contains key/value settings: Param1: key, Param2: value
     */
    private String getConfigTableSQL() {
	return "CREATE TABLE IF NOT EXISTS " + TABLE_CONFIG + "("
		+ CONFIG_KEY + " TEXT PRIMARY KEY, " + CONFIG_VALUE + " TEXT);";
    }

    /*
     * Table ENTITIES: Param1: number, Param2: name
     */
    private String getEntitiesTableSQL() {
	return "CREATE TABLE IF NOT EXISTS " + TABLE_ENTITIES + "("
		+ ENTITIES_NUMBER + " TEXT PRIMARY KEY, " + ENTITIES_NAME
		+ " TEXT);";
    }
}
