/*
 * Stores reference rates in the indexes table and reads them back as ReferenceRate objects.
 * addIndexes empties the table and writes each rate with one shared date. getAllIndexes returns
 * every row, getDate returns that shared date and getCount the number of rows. The rate goes in as
 * BigDecimal text and is parsed back with the BigDecimal string constructor.
 */
package mz.co.bci.db;

import static mz.co.bci.db.DatabaseConsts.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import mz.co.bci.jsonparser.Objects.ReferenceRate;

/**
 * The Class IndexesData.
 */
public class IndexesData {

    private final static String TAG = "IndexesData";

    /**
     * Adds the indexes.
     *
     * @param rateList
     *            the rate list
     */
    public static void addIndexes(List<ReferenceRate> rateList,String date) {
	SQLiteDatabase db = PersistentData.getSingleton().getDatabaseHelper()
		.getWritableDatabase();
	// Clearing the table first leaves only the latest batch in it.
	IndexesData.refreshIndexesTable(db);

	for (ReferenceRate rate : rateList) {
	    IndexesData.addRefRateToDatabase(rate,date, db);
	}
    }

    /**
     * Adds a reference rate.
     *
     * @param rate
     *            the rate
     */
    private static void addRefRateToDatabase(ReferenceRate rate,String date, SQLiteDatabase db) {
	ContentValues values = new ContentValues();
	values.put(INDEXES_DESC, rate.getDesc());
	values.put(INDEXES_CURRENCY, rate.getCurr());
	values.put(INDEXES_TAX, rate.getTax().toString());
	values.put(INDEXES_DATE, date);

	// The indexes table has no primary key or unique constraint, so CONFLICT_REPLACE finds nothing
	// to replace. Each call adds a row, duplicates included.
	long insertId = db.insertWithOnConflict(TABLE_INDEXES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	Log.d(TAG, "Added Reference Rate with id: " + insertId);
    }

    /**
     * Refresh indexes table.
     *
     * @param db
     *            the db
     */
    private static void refreshIndexesTable(SQLiteDatabase db) {
	db.delete(TABLE_INDEXES, null, null);
    }

    /**
     * Gets the all indexes.
     *
     * @return the all indexes
     */
    public static ArrayList<ReferenceRate> getAllIndexes() {
	ArrayList<ReferenceRate> rateList = new ArrayList<>();
	SQLiteDatabase db = PersistentData.getSingleton().getDatabaseHelper()
		.getReadableDatabase();
	Cursor cursor = db.query(TABLE_INDEXES, null, null, null, null, null,
		null);

	if (cursor.moveToFirst()) {
	    while (!cursor.isAfterLast()) {
		// Columns are read by position: description, currency and rate. A stored rate that is not
		// valid decimal text makes the BigDecimal constructor throw NumberFormatException.
		rateList.add(new ReferenceRate(cursor.getString(0), cursor.getString(1), new BigDecimal(cursor.getString(2))));
		cursor.moveToNext();
	    }
	} else {
	    cursor.close();
	    // When there are no rows, the caller gets a new empty list, never null.
	    return new ArrayList<>();
	}
	cursor.close();
	return rateList;
    }

    /**
     * Gets the count.
     *
     * @return the count
     */
    public static int getCount() {
	SQLiteDatabase db = PersistentData.getSingleton().getDatabaseHelper()
		.getReadableDatabase();
	Cursor cursor = db.query(TABLE_INDEXES, null, null, null, null, null,
		null);
	int count = cursor.getCount();
	cursor.close();
	return count;
    }

    /**
     * Gets the date.
     *
     * @return the date
     */
    public static String getDate() {
	SQLiteDatabase db = PersistentData.getSingleton().getDatabaseHelper()
		.getReadableDatabase();
	String[] columns = new String[] { INDEXES_DATE };
	// All rows share the batch date, so the single row returned by the limit of 1 is enough. An
	// empty table gives null.
	Cursor cursor = db.query(TABLE_INDEXES, columns, null, null, null, null,
		null, "1");

	if (cursor.moveToFirst()) {
	    String date = cursor.getString(0);
	    cursor.close();
	    return date;
	} else {
	    cursor.close();
	    return null;
	}
    }
}
