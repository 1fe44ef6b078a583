/*
 * Stores which bio authentication types each user is enrolled in, as rows of the SQLite enrollment
 * table holding a user id and a type code. The add, list and remove methods each open a writable
 * database through the helper, run one statement and close the helper again. init must therefore
 * run first to create the helper, and the database field is only meaningful between open and
 * close.
 */
package com.rsa.mobile.android.authenticationsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * SQL data source for enrollments
 */
public class BioAuthenticationEnrollmentDataSourceSQL implements BioAuthenticationEnrollmentDataSourceInterface
{
    /**
     * Set by open and used by the add, list and remove methods; it is not cleared by close.
     */
    private SQLiteDatabase database;
    /**
     * Created by init; open and close both dereference it, so calling any database method before
     * init throws a NullPointerException.
     */
    private BioAuthenticationSQLLiteHelper dbHelper;


    @Override
    public void init(Context context) {
        dbHelper = new BioAuthenticationSQLLiteHelper(context);
    }

    public void open() throws SQLException
    {
        database = dbHelper.getWritableDatabase();
    }


    public void close()
    {
        dbHelper.close();
    }



    // Add this registered method to the DB

    @Override
    public void addEnrollment(String userId, BioAuthenticationType bioAuthenticationType)
    {
        open();
        ContentValues values = new ContentValues();
        values.put(BioAuthenticationSQLLiteHelper.COLUMN_USER_ID, userId);
        // The type is stored as its numeric code, not its name, so rows are read back through
        // BioAuthenticationType.fromCode.
        values.put(BioAuthenticationSQLLiteHelper.COLUMN_ENROLLMENT_TYPE, bioAuthenticationType.getCode());
        // The table has no unique constraint on user and type, so adding the same pair twice
        // stores two rows and getAllEnrollments then lists that type twice.
        database.insert(BioAuthenticationSQLLiteHelper.ENROLLMENT_TABLE_NAME, null,
                values);
        close();
    }



    // Get all the registered method from the DB to this user

    @Override
    public List<BioAuthenticationType> getAllEnrollments(String userId)
    {
        open();

        List<BioAuthenticationType> resultList = new ArrayList<>();

        String selectQuery = "select * from " + BioAuthenticationSQLLiteHelper.ENROLLMENT_TABLE_NAME + " where " + BioAuthenticationSQLLiteHelper.COLUMN_USER_ID +
                "=?";
        // The user id is bound as a query argument rather than joined into the SQL text.
        Cursor cursor = database.rawQuery(selectQuery, new String[] {userId});
        cursor.moveToFirst();
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop never
        // runs and an empty list is returned; a stored code that matches no type comes back as
        // ERROR.
        while (!cursor.isAfterLast())
        {
            // Column 2 holds the enrollment type
            resultList.add(BioAuthenticationType.fromCode(cursor.getInt(2)));
            cursor.moveToNext();
        }
        cursor.close();

        close();

        return resultList;
    }



    // Delete this registered method from the DB

    @Override
    public void removeEnrollment(String userId, BioAuthenticationType bioAuthenticationType)
    {
        open();

        // The code is turned into a string because delete takes its selection arguments as
        // strings.
        int code = bioAuthenticationType.getCode();
        // Every row matching both the user and the type code is removed, so duplicates left by
        // repeated adds go together.
        database.delete(
                BioAuthenticationSQLLiteHelper.ENROLLMENT_TABLE_NAME,
                " " + BioAuthenticationSQLLiteHelper.COLUMN_USER_ID + " = ? and " + BioAuthenticationSQLLiteHelper.COLUMN_ENROLLMENT_TYPE + " = ? ",
                new String[] {userId, "" + code});
        close();
    }

    @Override
    public void addAuthenticationFailureHistory(String userId, BioAuthenticationType bioAuthenticationType, long lastTryTime)
    {

    }

    @Override
    public HashMap<BioAuthenticationType, Long> getAuthenticationFailureHistory(String userId)
    {
        return null;
    }

    @Override
    public void resetAuthenticationFailureHistory(String userId)
    {

    }






    @Override
    public void resetCache()
    {

    }

    @Override
    public boolean check()
    {
        return true;
    }

    @Override
    public void encryptToDB(String key, String value)
    {

    }

    @Override
    public String decryptFromDB(String data)
    {
        return null;
    }
}
