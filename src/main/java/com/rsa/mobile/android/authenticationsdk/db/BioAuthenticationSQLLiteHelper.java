/*
 * Creates and versions the SQLite file that holds the enrollment table, with an autoincrement id,
 * a required user id text column and an integer enrollment type. Android calls onCreate when the
 * file does not exist yet and onUpgrade when the stored version is lower than DATABASE_VERSION.
 * The upgrade drops the table and rebuilds it empty, so raising the version discards every stored
 * enrollment.
 */
package com.rsa.mobile.android.authenticationsdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rsa.mobile.android.authenticationsdk.log.RsaLog;

/**
 * Class for sqlite helping enrollment DB
 */
public class BioAuthenticationSQLLiteHelper extends SQLiteOpenHelper {

    public static final String ENROLLMENT_TABLE_NAME = "enrollment";
    public static final String DATABASE_NAME = "bio.authentication.db";

    /**
     * The create statement puts user_id at column index 1 and enrollment_type at index 2; the SQL
     * data source reads the type by that position, so reordering the columns breaks it.
     */
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_ENROLLMENT_TYPE = "enrollment_type";

    private static final int DATABASE_VERSION = 1;

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table IF NOT EXISTS "
            + ENROLLMENT_TABLE_NAME + "( "
            + "id integer primary key autoincrement, "
            + COLUMN_USER_ID +" text not null," + COLUMN_ENROLLMENT_TYPE
            + " integer"
            + ");";

    public BioAuthenticationSQLLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        RsaLog.w(BioAuthenticationSQLLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // IF EXISTS keeps the drop from failing when the table was never created.
        db.execSQL("DROP TABLE IF EXISTS " + ENROLLMENT_TABLE_NAME);
        onCreate(db);
    }
}
