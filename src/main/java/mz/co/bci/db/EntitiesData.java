package mz.co.bci.db;

import static mz.co.bci.db.DatabaseConsts.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import mz.co.bci.jsonparser.Objects.PaymentEntity;

/**
 * The payment entities (number and name) in the "entities" table. Only code and name are kept,
 * so entities read back have no authorized limits.
 */
public class EntitiesData {

    private final static String TAG = "EntitiesData";

    /**
     * Replaces the whole table with the given list. An entity whose code repeats an earlier one
     * replaces it.
     */
    public static synchronized void addEntities(List<PaymentEntity> entities) {
	SQLiteDatabase db = PersistentData.getSingleton().getDatabaseHelper()
		.getWritableDatabase();
	EntitiesData.refreshEntitiesTable(db);

	if (entities == null) {
	    return;
	}
	for (PaymentEntity entity : entities) {
	    EntitiesData.addEntityToDatabase(entity, db);
	}
    }

    private static void addEntityToDatabase(PaymentEntity entity, SQLiteDatabase db) {
	ContentValues values = new ContentValues();
	values.put(ENTITIES_NUMBER, entity.getCode());
	values.put(ENTITIES_NAME, entity.getName());

	long insertId = db.insertWithOnConflict(TABLE_ENTITIES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	Log.d(TAG, "Added Entity with id: " + insertId);
    }

    private static void refreshEntitiesTable(SQLiteDatabase db) {
	db.delete(TABLE_ENTITIES, null, null);
    }

    /**
     * Entities in the order they were stored. Never null; empty when nothing is stored.
     */
    public static synchronized List<PaymentEntity> getAllEntities() {
	List<PaymentEntity> entities = new ArrayList<>();
	SQLiteDatabase db = PersistentData.getSingleton().getDatabaseHelper()
		.getReadableDatabase();
	String[] columns = new String[] { ENTITIES_NUMBER, ENTITIES_NAME };
	Cursor cursor = db.query(TABLE_ENTITIES, columns, null, null, null, null, "rowid");

	if (cursor.moveToFirst()) {
	    while (!cursor.isAfterLast()) {
		entities.add(new PaymentEntity(cursor.getString(0), cursor.getString(1)));
		cursor.moveToNext();
	    }
	}
	cursor.close();
	return entities;
    }
}
