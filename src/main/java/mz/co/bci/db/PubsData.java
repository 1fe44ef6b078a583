package mz.co.bci.db;

import static mz.co.bci.db.DatabaseConsts.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mz.co.bci.jsonparser.Objects.CampaignList;

/**
 * The login screen campaigns in the "pubs" table, with the path of each campaign's downloaded
 * image. Of a campaign the table keeps the id, business module, link and last image update; the
 * other columns stay empty. Rows are read in the order they were first stored.
 */
public class PubsData {

    private final static String TAG = "PubsData";

    private static final String[] CAMPAIGN_COLUMNS = new String[] { PUBS_CAMPAIGN_ID, PUBS_BUS_MOD_ID,
	    PUBS_LINK_URL, PUBS_LAST_IMAGE_UPDATE };

    private static final String WHERE_CAMPAIGN_ID = PUBS_CAMPAIGN_ID + " = ?";

    /**
     * Makes the table hold exactly the given campaigns. A campaign already stored keeps its image
     * path while its last image update is unchanged; a changed update clears the path, so the new
     * image is downloaded. Campaigns missing from the list are removed.
     */
    public static synchronized void addCampaigns(List<CampaignList> campaigns) {
	SQLiteDatabase db = PersistentData.getSingleton().getDatabaseHelper()
		.getWritableDatabase();
	Set<String> ids = new HashSet<>();

	db.beginTransaction();
	try {
	    for (CampaignList campaign : campaigns) {
		String campaignId = campaign.getCampaignId();
		if (campaignId == null) {
		    continue;
		}
		ids.add(campaignId);

		ContentValues values = new ContentValues();
		values.put(PUBS_BUS_MOD_ID, String.valueOf(campaign.getBusModId()));
		values.put(PUBS_LINK_URL, campaign.getTargetUrl());
		values.put(PUBS_LAST_IMAGE_UPDATE, campaign.getLastImageUpdateDate());

		CampaignList stored = queryCampaign(db, campaignId);
		if (stored == null) {
		    values.put(PUBS_CAMPAIGN_ID, campaignId);
		    long insertId = db.insert(TABLE_PUBS, null, values);
		    Log.d(TAG, "Added Campaign with id: " + insertId);
		} else {
		    String storedUpdate = stored.getLastImageUpdateDate();
		    if (storedUpdate == null || !storedUpdate.equals(campaign.getLastImageUpdateDate())) {
			values.putNull(PUBS_FILE_PATH);
		    }
		    db.update(TABLE_PUBS, values, WHERE_CAMPAIGN_ID, new String[] { campaignId });
		}
	    }

	    for (String storedId : getAllCampaignIds(db)) {
		if (!ids.contains(storedId)) {
		    db.delete(TABLE_PUBS, WHERE_CAMPAIGN_ID, new String[] { storedId });
		}
	    }
	    db.setTransactionSuccessful();
	} finally {
	    db.endTransaction();
	}
    }

    /**
     * Clears the image path of every campaign whose image file no longer exists, so that image is
     * downloaded again. The campaigns themselves stay.
     */
    public static synchronized void refreshPubsTable() {
	SQLiteDatabase db = PersistentData.getSingleton().getDatabaseHelper()
		.getWritableDatabase();
	Cursor cursor = db.query(TABLE_PUBS, new String[] { PUBS_CAMPAIGN_ID, PUBS_FILE_PATH },
		PUBS_FILE_PATH + " IS NOT NULL", null, null, null, null);
	List<String> missing = new ArrayList<>();
	if (cursor.moveToFirst()) {
	    while (!cursor.isAfterLast()) {
		if (!new File(cursor.getString(1)).exists()) {
		    missing.add(cursor.getString(0));
		}
		cursor.moveToNext();
	    }
	}
	cursor.close();

	for (String campaignId : missing) {
	    ContentValues values = new ContentValues();
	    values.putNull(PUBS_FILE_PATH);
	    db.update(TABLE_PUBS, values, WHERE_CAMPAIGN_ID, new String[] { campaignId });
	}
    }

    /**
     * The stored campaign with this id (compared as text), or null.
     */
    public static synchronized CampaignList getCampaignById(Object campaignId) {
	SQLiteDatabase db = PersistentData.getSingleton().getDatabaseHelper()
		.getReadableDatabase();
	return queryCampaign(db, campaignId);
    }

    /**
     * Takes the database handle, because inside addCampaigns' transaction the helper's getters
     * would wait for the lock this thread holds.
     */
    private static CampaignList queryCampaign(SQLiteDatabase db, Object campaignId) {
	Cursor cursor = db.query(TABLE_PUBS, CAMPAIGN_COLUMNS, WHERE_CAMPAIGN_ID,
		new String[] { String.valueOf(campaignId) }, null, null, null);

	CampaignList campaign = null;
	if (cursor.moveToFirst()) {
	    campaign = toCampaign(cursor);
	}
	cursor.close();
	return campaign;
    }

    /**
     * position counts from 0 in the order the campaigns were stored. Out of range gives null.
     */
    public static synchronized CampaignList getCampaignByPosition(int position) {
	SQLiteDatabase db = PersistentData.getSingleton().getDatabaseHelper()
		.getReadableDatabase();
	Cursor cursor = db.query(TABLE_PUBS, CAMPAIGN_COLUMNS, null, null, null, null, "rowid");

	CampaignList campaign = null;
	if (cursor.moveToPosition(position)) {
	    campaign = toCampaign(cursor);
	}
	cursor.close();
	return campaign;
    }

    /**
     * Campaigns of exactly this business module, in the order they were stored. Never null.
     */
    public static synchronized List<CampaignList> getCampaignsByBusModID(int busModId) {
	List<CampaignList> campaigns = new ArrayList<>();
	SQLiteDatabase db = PersistentData.getSingleton().getDatabaseHelper()
		.getReadableDatabase();
	Cursor cursor = db.query(TABLE_PUBS, CAMPAIGN_COLUMNS, PUBS_BUS_MOD_ID + " = ?",
		new String[] { String.valueOf(busModId) }, null, null, "rowid");

	if (cursor.moveToFirst()) {
	    while (!cursor.isAfterLast()) {
		campaigns.add(toCampaign(cursor));
		cursor.moveToNext();
	    }
	}
	cursor.close();
	return campaigns;
    }

    public static synchronized int getCount() {
	SQLiteDatabase db = PersistentData.getSingleton().getDatabaseHelper()
		.getReadableDatabase();
	Cursor cursor = db.query(TABLE_PUBS, new String[] { PUBS_CAMPAIGN_ID }, null, null, null,
		null, null);
	int count = cursor.getCount();
	cursor.close();
	return count;
    }

    /**
     * The path of the campaign's downloaded image, or null when none is recorded.
     */
    public static synchronized String getFilePath(Object campaignId) {
	SQLiteDatabase db = PersistentData.getSingleton().getDatabaseHelper()
		.getReadableDatabase();
	Cursor cursor = db.query(TABLE_PUBS, new String[] { PUBS_FILE_PATH }, WHERE_CAMPAIGN_ID,
		new String[] { String.valueOf(campaignId) }, null, null, null);

	String filePath = null;
	if (cursor.moveToFirst()) {
	    filePath = cursor.getString(0);
	}
	cursor.close();
	return filePath;
    }

    /**
     * Records the image path of a stored campaign. An unknown campaign id changes nothing.
     */
    public static synchronized void putFilePath(String campaignId, String filePath) {
	SQLiteDatabase db = PersistentData.getSingleton().getDatabaseHelper()
		.getWritableDatabase();
	ContentValues values = new ContentValues();
	values.put(PUBS_FILE_PATH, filePath);
	int rows = db.update(TABLE_PUBS, values, WHERE_CAMPAIGN_ID, new String[] { campaignId });
	Log.d(TAG, "File path stored for campaign " + campaignId + ": " + (rows > 0));
    }

    private static List<String> getAllCampaignIds(SQLiteDatabase db) {
	List<String> ids = new ArrayList<>();
	Cursor cursor = db.query(TABLE_PUBS, new String[] { PUBS_CAMPAIGN_ID }, null, null, null,
		null, null);
	if (cursor.moveToFirst()) {
	    while (!cursor.isAfterLast()) {
		ids.add(cursor.getString(0));
		cursor.moveToNext();
	    }
	}
	cursor.close();
	return ids;
    }

    /**
     * CampaignList has no constructor for its fields, so the row is handed to Gson, which fills
     * the fields of the same names. Columns follow CAMPAIGN_COLUMNS.
     */
    private static CampaignList toCampaign(Cursor cursor) {
	JsonObject json = new JsonObject();
	json.addProperty("campaignId", cursor.getString(0));
	String busModId = cursor.getString(1);
	try {
	    json.addProperty("busModId", busModId != null ? Integer.parseInt(busModId) : 0);
	} catch (NumberFormatException e) {
	    json.addProperty("busModId", 0);
	}
	json.addProperty("targetUrl", cursor.getString(2));
	json.addProperty("lastImageUpdateDate", cursor.getString(3));
	return new Gson().fromJson(json, CampaignList.class);
    }
}
