/*
 * Keeps a single row of contact details in the contacts table, replacing it on each save and
 * rebuilding a ResponseContacts from it on read. addContacts clears the table and inserts the new
 * row inside one transaction, so a failed insert brings the old row back. getContacts reads the
 * first row by column position, and getCount reports how many rows exist.
 */
package mz.co.bci.db;

import static mz.co.bci.db.DatabaseConsts.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import mz.co.bci.jsonparser.Responseobjs.ResponseContacts;

/**
 * The Class ContactsData.
 */
public class ContactsData {

    private final static String TAG = "ContactsData";

    /**
     * Adds the contacts.
     *
     * @param contacts the contacts
     */
    public static void addContacts(ResponseContacts contacts) {
	SQLiteDatabase db = PersistentData.getSingleton().getDatabaseHelper()
		.getWritableDatabase();
	// The delete and the insert share this transaction, so the delete only lasts if
	// setTransactionSuccessful is reached.
	db.beginTransaction();
	try {
	ContactsData.refreshContactsTable(db);

	List<String> phoneLst = contacts.getPhoneLst();
	ContentValues values = new ContentValues();
	// phone columns are numbered from 1
	int[] count = {1};
	phoneLst.forEach(p-> {
	    values.put(CONTACTS_PHONE + count[0], p);
	    count[0]++;
	});
	values.put(CONTACTS_WEBSITE, contacts.getWebSite());
	values.put(CONTACTS_ADDRESS_STREET, contacts.getAddressStreet());
	values.put(CONTACTS_ADDRESS_CITY, contacts.getAddressCity());
	values.put(CONTACTS_LATITUDE, contacts.getAddressLatitude());
	values.put(CONTACTS_LONGITUDE, contacts.getAddressLongitude());

	long insertId = db.insert(TABLE_CONTACTS, null, values);
	if (insertId == -1) {
	    Log.e(TAG, "Could not create Contacts, previous contacts kept");
	    // Returning before marking success makes endTransaction roll back the delete, which leaves
	    // the previous row in place.
	    return;
	}
	db.setTransactionSuccessful();
	Log.d(TAG, "Created Contacts with id: " + insertId);
	} finally {
	    db.endTransaction();
	}
    }

    /**
     * Refresh contacts table.
     *
     * @param db
     *            the db
     */
    private static void refreshContactsTable(SQLiteDatabase db) {
	db.delete(TABLE_CONTACTS, null, null);
    }

    /**
     * Gets the contacts.
     *
     * @return the contacts
     */
    public static ResponseContacts getContacts() {
	SQLiteDatabase db = PersistentData.getSingleton().getDatabaseHelper()
		.getReadableDatabase();
	Cursor cursor = db.query(TABLE_CONTACTS, null, null, null, null, null,
		null);

	// Only the first row is read. The indexes follow the column order of the CREATE TABLE: phone1
	// to phone4, then website, street, city, latitude and longitude.
	if (cursor.moveToFirst()) {
	    List<String> phoneLst = new ArrayList<>();
	    String phone1 = cursor.getString(0);
	    phoneLst.add(phone1);
	    String phone2 = cursor.getString(1);
	    phoneLst.add(phone2);
	    String phone3 = cursor.getString(2);
	    phoneLst.add(phone3);
	    String phone4 = cursor.getString(3);
	    phoneLst.add(phone4);
	    String website = cursor.getString(4);
	    String addressStreet = cursor.getString(5);
	    String addressCity = cursor.getString(6);
	    String latitude = cursor.getString(7);
	    String longitude = cursor.getString(8);

	    cursor.close();

	    // The constructor takes the arguments in a different order from the columns: street and
	    // city come before website.
	    return new ResponseContacts(phoneLst,addressStreet,addressCity,website,latitude,longitude);
	}
	cursor.close();
	// An empty table gives null, not an empty object.
	return null;
    }

    /**
     * Gets the count.
     *
     * @return the count
     */
    public static int getCount() {
	SQLiteDatabase db = PersistentData.getSingleton().getDatabaseHelper()
		.getReadableDatabase();
	Cursor cursor = db.query(TABLE_CONTACTS, null, null, null, null, null,
		null);

	int count = cursor.getCount();
	Log.d(TAG, "getCount: " + count);

	cursor.close();
	return count;
    }
}
