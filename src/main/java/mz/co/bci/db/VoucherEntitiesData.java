/*
 * Keeps voucher purchase entities in a static in-memory list. addEntities opens the writable
 * database but writes nothing to it; it swaps in a fresh list and appends the given entities in
 * order. getAllEntities returns that list and getEntity searches it by id. Nothing here is
 * synchronized.
 */
package mz.co.bci.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import mz.co.bci.jsonparser.Objects.VoucherPurchaseEntity;

public class VoucherEntitiesData {
	
	private final static String TAG = "VoucherEntitiesData";
	
	private static List<VoucherPurchaseEntity> voucherPurchaseEntities = new ArrayList<VoucherPurchaseEntity>();

	public static void addEntities(List<VoucherPurchaseEntity> entities) {
		Log.d(TAG, "addEntities entities size: " + entities.size());
		SQLiteDatabase database = PersistentData.getSingleton().getDatabaseHelper().getWritableDatabase();

		refreshEntitiesTable(database);

		for (VoucherPurchaseEntity entity : entities) {
			addEntityToDatabase(entity, database);
		}

	}
	
	/**
	 * Assigns a new list rather than clearing the old one, so a list returned earlier by
	 * getAllEntities keeps its old contents.
	 */
	private static void refreshEntitiesTable(SQLiteDatabase database) {
		voucherPurchaseEntities = new ArrayList<VoucherPurchaseEntity>();
	}
	
	private static void addEntityToDatabase(VoucherPurchaseEntity entity, SQLiteDatabase database) {
		
		voucherPurchaseEntities.add(entity);	
	}
	
	public static List<VoucherPurchaseEntity> getAllEntities() {
		
		Log.d(TAG, "getAllEntities entities size: " + voucherPurchaseEntities.size());
		
		// Returns the stored list itself, so callers that change it change the stored data.
		return voucherPurchaseEntities;
	}
	
	/**
	 * Builds a probe that carries only the id and finds it with indexOf, which matches through
	 * VoucherPurchaseEntity.equals. Returns null when no element is equal.
	 */
	public static VoucherPurchaseEntity getEntity(int entityId) {
		VoucherPurchaseEntity entity = new VoucherPurchaseEntity();
		entity.setId(entityId);
		
		int index = voucherPurchaseEntities.indexOf(entity);
		
		if (index < 0) {
			return null;
		} 
		
		return voucherPurchaseEntities.get(index);
	}

}
