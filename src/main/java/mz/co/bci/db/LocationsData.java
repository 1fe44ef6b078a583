/*
 * Keeps map locations in the SQLite "locations" table and reads them back by name, by row position
 * or as a list of names. addLocations empties the table and then inserts each MarkerDetail through
 * createLocation. Each reader opens its own cursor, reads at most one row or one column, and
 * closes the cursor before returning. The database is reached through the helper held by
 * PersistentData, so PersistentData.initDatabaseHelper must have run before any call here. The
 * public methods are static synchronized, so they lock on the class and a refill cannot interleave
 * with another of them.
 */
package mz.co.bci.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import mz.co.bci.banking.Public.maps.Marker;
import mz.co.bci.components.Object.MarkerDetail;

public class LocationsData {
	static private final String TAG = "Locations Data";

	/**
	 * Replaces the whole table: every row is deleted first, then the list is inserted in order,
	 * each insert running as its own statement. An empty list leaves the table empty.
	 */
	synchronized static public void addLocations(ArrayList<MarkerDetail> detailedLocationList) {
		SQLiteDatabase database = PersistentData.getSingleton().getDatabaseHelper().getWritableDatabase();

		refreshTableLocations(database);

		int nEntries = detailedLocationList.size();
		for (int i = 0; i < nEntries; i++) {
			createLocation(database, detailedLocationList.get(i));
		}
	}

	static private void refreshTableLocations(SQLiteDatabase database) {

		database.delete("locations", null, null);
	}

	/**
	 * Gets the address of the first row whose name equals locationName exactly, or null when no
	 * row matches. The name is bound through "?" rather than spliced into the SQL text.
	 */
	synchronized static public String getAddress(String locationName) {

		SQLiteDatabase database = PersistentData.getSingleton().getDatabaseHelper().getReadableDatabase();
		Cursor cursor = database.query("locations",
				new String[] { "address" }, "name = ?", new String[] { locationName }, null, null,
				null);

		String address = null;

		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			address = cursor.getString(0);
			Log.d(TAG, "Address Found:" + address);
		}
		cursor.close();

		return address;
	}

	synchronized static public LatLng getLatLng(String locationName) {
		SQLiteDatabase database = PersistentData.getSingleton().getDatabaseHelper().getReadableDatabase();

		String newString = "";
		// Apostrophes are removed before the lookup, so "A'B" is queried as "AB" and matches only
		// a row stored without the apostrophe. A null locationName throws here.
		if (locationName.contains("'")) {
			newString = locationName.replace("'", "");
		} else {
			newString = locationName;
		}

		// The single string "latitude,longitude" becomes two result columns, read below as index 0
		// and index 1.
		Cursor cursor = database.query("locations", new String[] { "latitude,longitude" },
				"name = ?", new String[] { newString }, null, null, null);

		LatLng position = null;
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			double lat = cursor.getDouble(0);
			double lon = cursor.getDouble(1);
			Log.d(TAG, "LatLong Found: " + String.valueOf(lat) + ", " + String.valueOf(lon));
			position = new LatLng(lat, lon);
		}
		cursor.close();

		return position;
	}

	static private void createLocation(SQLiteDatabase database, MarkerDetail detailedLocation) {
		ContentValues values = new ContentValues();
		values.put("name", detailedLocation.getName());
		values.put("address", detailedLocation.getAddress());
		values.put("region", detailedLocation.getRegion());
		values.put("type", detailedLocation.getType());
		values.put("schedule", detailedLocation.getWorkingHours());
		values.put("latitude", detailedLocation.getLatitude());
		values.put("longitude", detailedLocation.getLongitude());

		// CONFLICT_REPLACE replaces an existing row that clashes on a unique constraint instead of
		// failing. insertWithOnConflict returns -1 on error, and here that value is only logged.
		String rowId = String.valueOf(database.insertWithOnConflict("locations", null, values,
				SQLiteDatabase.CONFLICT_REPLACE));

		Log.d(TAG, "Created Location with id: " + rowId);
	}

	private static void deleteLocation(String locationName) {

		SQLiteDatabase database = PersistentData.getSingleton().getDatabaseHelper().getWritableDatabase();
		database.delete("locations",
				"name = ?", new String[] { locationName });
	}

	/**
	 * Returns every name in the order the query yields them, or an empty list when the table has
	 * no rows.
	 */
	synchronized static public List<String> getAllLocationNames() {
		List<String> locationNames = new ArrayList<String>();
		SQLiteDatabase database = PersistentData.getSingleton().getDatabaseHelper().getReadableDatabase();
		Cursor cursor = database.query("locations",
				new String[] { "name" }, null, null, null, null, null);

		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String locationName = cursor.getString(0);
				locationNames.add(locationName);
				cursor.moveToNext();
			}
		}
		cursor.close();

		return locationNames;
	}

	/**
	 * Returns the row at a zero-based position in an unordered full-table query, or null when the
	 * table is empty. position must lie in 0..getCount()-1. Column indexes 0 to 6 follow the
	 * table's column order and must line up with the Marker constructor's arguments.
	 */
	synchronized static public Marker getMarker(int position) {
		Marker locationDetail;
		SQLiteDatabase database = PersistentData.getSingleton().getDatabaseHelper().getReadableDatabase();
		Cursor cursor = database.query("locations", null, null, null, null, null, null);

		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		} else {
			cursor.moveToPosition(position);
			locationDetail = new Marker(cursor.getString(0), cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4), cursor.getDouble(5), cursor.getDouble(6));
		}

		cursor.close();

		return locationDetail;
	}

	/**
	 * Counts rows by running a full query over the name column and reading the cursor size.
	 */
	synchronized static public int getCount() {
		int count;
		SQLiteDatabase database = PersistentData.getSingleton().getDatabaseHelper().getReadableDatabase();

		Cursor cursor = database.query("locations",
				new String[] { "name" }, null, null, null, null, null);

		count = cursor.getCount();
		cursor.close();

		return count;
	}

}
