/*
 * Stores foreign currency rates in the exchanges table as text and reads them back as
 * ForeignCurRate objects. addExchanges empties the table and writes two rate lists, stamping every
 * row with one shared date. getAllExchanges returns the rows of one quotation type, getDate
 * returns that shared date and getCount the number of rows. Rates go in through
 * BigDecimal.toString and come back through the BigDecimal string constructor.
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

import mz.co.bci.jsonparser.Objects.ForeignCurRate;

/**
 * The Class ExchangesData.
 */
public class ExchangesData {

    private final static String TAG = "ExchangesData";

    /**
     * Adds the exchanges.
     *
     * @param rateList
     *            the rate list
     */
    public static void addExchanges(List<ForeignCurRate> rateList,List<ForeignCurRate> highRateList,String date) {
	SQLiteDatabase db = PersistentData.getSingleton().getDatabaseHelper()
		.getWritableDatabase();
	// Every earlier rate is removed first, so the table holds only the latest batch.
	ExchangesData.refreshExchangesTable(db);

	for (ForeignCurRate rate : rateList) {
	    ExchangesData.addExchangeToDatabase(rate,date, db);
	}
	// High rates are written after the standard ones. Where both lists share a currency and
	// quotation type, the high-rate row replaces the earlier one.
	for (ForeignCurRate rate : highRateList) {
	    ExchangesData.addExchangeToDatabase(rate,date, db);
	}
    }

    /**
     * Adds an exchange.
     *
     * @param rate
     *            the rate
     */
    private static void addExchangeToDatabase(ForeignCurRate rate,String date, SQLiteDatabase db) {
	ContentValues values = new ContentValues();
	values.put(EXCHANGES_CURCODE, rate.getCurCode());
	values.put(EXCHANGES_QUOTTYPE, rate.getQuotType());
	values.put(EXCHANGES_AVERAGE, rate.getAvg().toString());
	values.put(EXCHANGES_SALE, rate.getSale().toString());
	values.put(EXCHANGES_PURCHASE, rate.getPurchase().toString());
	values.put(EXCHANGES_DATE, date);

	// The primary key is (curCode, quotType), so CONFLICT_REPLACE overwrites a row with the same
	// pair instead of failing. The returned row id is only logged.
	long insertId = db.insertWithOnConflict(TABLE_EXCHANGES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	Log.d(TAG, "Added Exchange with id: " + insertId);
    }

    /**
     * Refresh exchanges table.
     *
     * @param db
     *            the db
     */
    private static void refreshExchangesTable(SQLiteDatabase db) {
	db.delete(TABLE_EXCHANGES, null, null);
    }

    /**
     * Gets the all exchanges.
     *
     * @return the all exchanges
     */
    public static ArrayList<ForeignCurRate> getAllExchanges(String quotType) {
	ArrayList<ForeignCurRate> rateList = new ArrayList<>();
	SQLiteDatabase db = PersistentData.getSingleton().getDatabaseHelper()
		.getReadableDatabase();
	// String.valueOf turns a null type into the text "null", which matches only rows that hold
	// that text.
	String[] selectionArgs = new String[] { String.valueOf(quotType) };
	String where = EXCHANGES_QUOTTYPE + " = ?";
	Cursor cursor = db.query(TABLE_EXCHANGES, null, where, selectionArgs, null,
		null, null);

	if (cursor.moveToFirst()) {
	    while (!cursor.isAfterLast()) {
		// Columns are read by position: currency, quotation type, average, sale and purchase. The
		// stored date is not carried into the object.
		rateList.add(new ForeignCurRate(cursor.getString(0), cursor.getString(1), new BigDecimal(cursor.getString(2)), new BigDecimal(cursor.getString(3)), new BigDecimal(cursor.getString(4))));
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
	Cursor cursor = db.query(TABLE_EXCHANGES, null, null, null, null, null,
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
	String[] columns = new String[] { EXCHANGES_DATE };
	// Every row of a batch carries the same date, so the single row returned by the limit of 1
	// stands for the whole table. An empty table gives null.
	Cursor cursor = db.query(TABLE_EXCHANGES, columns, null, null, null,
		null, null, "1");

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
