/*
 * Keeps secret keys in one static map keyed by string, so every caller in the process sees the
 * same entries until reset. reset empties that map and also removes every entry from the private
 * SECURITY_PREFERENCES shared preferences file.
 */
package com.rsa.mobile.android.authenticationsdk.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.rsa.mobile.android.authenticationsdk.utils.SimpleCrypto;

import java.util.HashMap;

/**
 *
 * CACHE STRUCTURE FOR SECRET KEYS
 *
 */




public class EncryptionKeysDB
{
    private static HashMap<String, SimpleCrypto.SecretKeys> encriptionKeys = new HashMap<>();



    public static void put (String key, SimpleCrypto.SecretKeys data)
    {
        // A repeated key replaces the earlier keys; get returns null for a key that was never put.
        encriptionKeys.put(key, data);
    }

    public static SimpleCrypto.SecretKeys get (String key)
    {
        return encriptionKeys.get(key);
    }






    // Clean the key cache

    public static void reset(Context context)
    {
        encriptionKeys.clear();

        // Clear local persistence

        String prefName = "SECURITY_PREFERENCES";
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.clear();
        // commit writes synchronously and returns only once the clear has been stored.
        e.commit();
    }


}
