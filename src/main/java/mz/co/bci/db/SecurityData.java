/*
 * Keeps one HTML string in the "security" table. addSecurityHtml deletes every row and then
 * inserts the new text, so the table holds at most one row after it runs. getSecurityHtml reads
 * the first column of the first row. None of these methods are synchronized.
 */
package mz.co.bci.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SecurityData {
    private static final String TAG = "SecurityData";

    static public void addSecurityHtml(String html) {
        SQLiteDatabase database = PersistentData.getSingleton().getDatabaseHelper().getWritableDatabase();

        refreshSecurityTable(database);

        ContentValues values = new ContentValues();
        values.put("html", html);

        // insert returns -1 on failure, and that value is only logged.
        String rowId = String.valueOf(database.insert("security", null, values));

        Log.d(TAG, "Created Contacts with id: " + rowId);
    }

    static private void refreshSecurityTable(SQLiteDatabase database) {

        database.delete("security", null, null);
    }

    static public String getSecurityHtml() {
        String html;

        SQLiteDatabase database = PersistentData.getSingleton().getDatabaseHelper().getReadableDatabase();

        Cursor cursor = database.query("security", null, null, null, null, null, null);

        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        // Reads column 0 of a select-all, which requires html to be the table's first column.
        html = cursor.getString(0);
        cursor.close();

        return html;
    }

    /**
     * Reports how many rows the table holds, normally 0 or 1 given how addSecurityHtml refills it.
     */
    static public int getCount() {
        int count;
        SQLiteDatabase database = PersistentData.getSingleton().getDatabaseHelper().getReadableDatabase();

        Cursor cursor = database.query("security", null, null, null, null, null, null);
        count = cursor.getCount();

        Log.d(TAG, "getCount: " + count);

        cursor.close();
        return count;
    }
}
