/*
 * Stores per-user biometric enrollments and the latest failure time for each type in
 * SharedPreferences, encrypted with keys derived from a configured token plus the user id and kept
 * in EncryptionKeysDB. Reads go through a static in-memory cache keyed by record id, such as
 * "ENROLLMENT_VALUES-u1". Writes update that cache at once and queue the encryption and commit on
 * one background thread, so a read right after a write sees the new value before it reaches disk.
 * init must run first, because it opens the preferences and derives the keys. Enrollments are
 * stored as space-separated type codes, and failures as space-separated "code=unixtime" pairs.
 */
package com.rsa.mobile.android.authenticationsdk.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.rsa.mobile.android.authenticationsdk.configuration.Configuration;
import com.rsa.mobile.android.authenticationsdk.configuration.Keys;
import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationType;
import com.rsa.mobile.android.authenticationsdk.log.RsaLog;
import com.rsa.mobile.android.authenticationsdk.utils.SimpleCrypto;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BioAuthenticationEnrollmentDataSourceSP implements BioAuthenticationEnrollmentDataSourceInterface {

    private static final String DEFAULT_ENCRIPTION_KEY = "DEFAULT_ENCRYPTION_KEY_PLACEHOLDER";

    /**
     * Separates a type code from its timestamp inside one failure entry.
     */
    private static final String INNER_VALUES_SPACER = "=";
    /**
     * Separates entries within both the enrollment record and the failure record.
     */
    private static final String VALUES_SPACER = " ";

    private static final String ENROLLMENT_VALUES = "ENROLLMENT_VALUES";
    private static final String AUTHENTICATION_FAILURE_VALUES = "AUTHENTICATION_FAILURE_VALUES";

    private static final String DB_CHECK = "DB_CHECK";

    private static final String TAG = BioAuthenticationEnrollmentDataSourceSP.class.getSimpleName();
    private static byte[] SALT = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};

    SharedPreferences sharedpreferences;

    /**
     * The cache is static, so it is shared by every instance and user until resetCache() runs. An
     * empty string here means the record is absent or unreadable.
     */
    private static HashMap<String, String> cacheSP = new HashMap<>();

    /**
     * A single thread applies queued writes in submission order, so the last write to a record is
     * the one left on disk.
     */
    private static final ExecutorService WRITE_EXECUTOR = Executors.newSingleThreadExecutor();

    private final String SP_PREFERENCES = "SECURITY_PREFERENCES";

    public BioAuthenticationEnrollmentDataSourceSP() {
    }

    @Override
    public void init(Context context) {
        String userId = Configuration.getString(Keys.USER);
        sharedpreferences = context.getSharedPreferences(SP_PREFERENCES, Context.MODE_PRIVATE);

        // Derive and cache the per-user encryption keys
        SimpleCrypto.SecretKeys keys = EncryptionKeysDB.get(userId);
        // Keys are derived once per user id and reused for later instances.
        if (keys == null) {
            String passwordFormKeykeeper = Configuration.getString(Keys.ENCRYPTION_TOKEN, DEFAULT_ENCRIPTION_KEY);
            // The password is the stored token, or the default, followed by the user id, so each
            // user gets different keys.
            String password = passwordFormKeykeeper + userId;

            try {
                keys = SimpleCrypto.generateKeyFromPassword(password, SimpleCrypto.saltString(SALT));
                EncryptionKeysDB.put(userId, keys);
            } catch (GeneralSecurityException e) {
                // If derivation fails, no keys are stored for this user.
                RsaLog.e(TAG, "Error generating key", e);
            }
        }
        // Preloads both records of the current user into the cache.
        readCacheSP();
    }


    private void readCacheSP() {
        String userId = Configuration.getString(Keys.USER);
        if (!cacheSP.containsKey(ENROLLMENT_VALUES + "-" + userId)) {
            String data = decryptFromDB(ENROLLMENT_VALUES + "-" + userId);
            cacheSP.put(ENROLLMENT_VALUES + "-" + userId, data);
        }
        if (!cacheSP.containsKey(AUTHENTICATION_FAILURE_VALUES + "-" + userId)) {
            String data = decryptFromDB(AUTHENTICATION_FAILURE_VALUES + "-" + userId);
            cacheSP.put(AUTHENTICATION_FAILURE_VALUES + "-" + userId, data);
        }
    }

    @Override
    public HashMap<BioAuthenticationType, Long> getAuthenticationFailureHistory(String userId) {
        HashMap<BioAuthenticationType, Long> res = new HashMap<>();

        // For example, "1=1000 2=2500" yields {type 1: 1000, type 2: 2500}. An empty record splits
        // into one empty piece, which the parts check below skips, so the map comes back empty.
        String data = decryptFromDB(AUTHENTICATION_FAILURE_VALUES + "-" + userId);
        String[] values = data.split(VALUES_SPACER);
        if (values.length < 1) {
            return res;
        }

        for (String value : values) {
            String[] keysArray = value.split(INNER_VALUES_SPACER);
            // Entries with fewer than two parts are skipped. A non-numeric part throws
            // NumberFormatException to the caller.
            if (keysArray.length >= 2) {
                int bioAuthType = Integer.parseInt(keysArray[0]);
                long unixtime = Long.parseLong(keysArray[1]);
                // If a type appears twice, the later entry wins.
                res.put(BioAuthenticationType.fromCode(bioAuthType), unixtime);
            }
        }

        return res;
    }

    @Override
    public void addAuthenticationFailureHistory(String userId, BioAuthenticationType type, long unixtime) {
        HashMap<BioAuthenticationType, Long> authMap = getAuthenticationFailureHistory(userId);
        // Replaces any earlier time for the same type, so only the latest failure per type is
        // kept.
        authMap.put(type, unixtime);
        saveAuthenticationFailureHistory(userId, authMap);
    }

    @Override
    public void resetAuthenticationFailureHistory(String userId) {
        // Writing "" makes the next history read return an empty map.
        encryptToDB(AUTHENTICATION_FAILURE_VALUES + "-" + userId, "");
    }

    public void saveAuthenticationFailureHistory(String userId, HashMap<BioAuthenticationType, Long> authMap) {
        String data = "";
        Iterator<BioAuthenticationType> it = authMap.keySet().iterator();
        while (it.hasNext()) {
            BioAuthenticationType role = it.next();
            // Entry order follows HashMap iteration, not insertion order. For example, {1:1000,
            // 2:2500} builds "1=1000 2=2500 ", and the trailing space is trimmed below.
            data += role.getCode() + INNER_VALUES_SPACER + String.valueOf(authMap.get(role)) + VALUES_SPACER;
        }
        if (data.length() > 0) {
            data = data.substring(0, data.length() - 1);
        }

        encryptToDB(AUTHENTICATION_FAILURE_VALUES + "-" + userId, data);
    }

    @Override
    public void addEnrollment(String userId, BioAuthenticationType type) {
        int enrollmentType = type.getCode();
        String data = decryptFromDB(ENROLLMENT_VALUES + "-" + userId);
        RsaLog.d(TAG, "Adding enrollment");
        // Returns without writing when the code's digits already occur anywhere in the record
        // text.
        if (data.indexOf("" + enrollmentType) > -1) {
            return;
        }
        // Each code is added with a leading space. For example, "" becomes " 2", then " 2 3". The
        // empty first piece is skipped when the record is parsed.
        data += VALUES_SPACER + enrollmentType;

        encryptToDB(ENROLLMENT_VALUES + "-" + userId, data);
    }

    @Override
    public void removeEnrollment(String userId, BioAuthenticationType type) {
        int enrollmentType = type.getCode();
        String data = decryptFromDB(ENROLLMENT_VALUES + "-" + userId);
        RsaLog.d(TAG, "Removing enrolment of " + data);
        // An empty record has nothing to remove, so nothing is written.
        if (data.length() < 1) {
            return;
        }
        String modifiedData = "";
        String[] values = data.split(VALUES_SPACER);
        for (String value : values) {
            if (value.length() > 0) {
                // Every occurrence of the code is dropped and the rest keep their order. For
                // example, " 2 3" with code 2 becomes " 3".
                if (Integer.parseInt(value) != enrollmentType) {
                    modifiedData += VALUES_SPACER + value;
                }
            }

        }

        encryptToDB(ENROLLMENT_VALUES + "-" + userId, modifiedData);
    }

    @Override
    public List<BioAuthenticationType> getAllEnrollments(String userId) {
        List<BioAuthenticationType> res = new ArrayList<>();
        String data = decryptFromDB(ENROLLMENT_VALUES + "-" + userId);
        String[] values = data.split(VALUES_SPACER);


        for (String value : values) {
            // Skips the empty piece produced by the leading space.
            if (value.length() == 0) continue;
            int enrollmentType = Integer.parseInt(value);

            res.add(BioAuthenticationType.fromCode(enrollmentType));
        }
        return res;
    }

    @Override
    public String decryptFromDB(String recordId) {
        // A cache hit skips preferences, so a value that is only queued for writing is still
        // returned.
        if (cacheSP.containsKey(recordId))
            return cacheSP.get(recordId);
        String data = sharedpreferences.getString(recordId, "");

        if (data == "") {
            // A missing record is cached as empty, so later reads do not touch preferences.
            cacheSP.put(recordId, "");
            return "";
        }
        try {
            // Decrypts with the keys of the currently configured user, whichever user the record
            // id names.
            SimpleCrypto.SecretKeys keys = EncryptionKeysDB.get(Configuration.getString(Keys.USER));
            SimpleCrypto.CipherTextIvMac cipherTextIvMac = new SimpleCrypto.CipherTextIvMac(data);
            String res = SimpleCrypto.decryptString(cipherTextIvMac, keys);
            cacheSP.put(recordId, res);
            return res;
        } catch (Exception e) {
            RsaLog.e(TAG, "decrypt error", e);
            // A record that fails to decrypt reads as empty until the cache is reset or the record
            // is rewritten.
            cacheSP.put(recordId, "");
            return "";
        }

    }

    @Override
    public void encryptToDB(String recordId, String data) {
        // The cache is updated before the worker is created, because the worker takes its data
        // from the cache when it is constructed.
        cacheSP.put(recordId, data);
        String userId = Configuration.getString(Keys.USER);
        // The user id is captured now, so encryption uses the keys of the user configured at call
        // time.
        WRITE_EXECUTOR.execute(new EncryptToSPWorker(recordId, userId));

    }

    @Override
    public boolean check() {
        // Returns true when a stored marker decrypts to a non-empty value. If no marker exists, it
        // writes the record id as the marker and returns true. If the marker is stored but
        // unreadable, it returns false.
        String dbCheckUserId = DB_CHECK + "-" + Configuration.getString(Keys.USER);
        if (cacheSP.containsKey(dbCheckUserId)) {
            String data = cacheSP.get(dbCheckUserId);
            if (data.length() > 0) {
                return true;
            } else {
                return false;
            }
        }
        String data = sharedpreferences.getString(dbCheckUserId, "");
        if (data.length() == 0) {
            encryptToDB(dbCheckUserId, dbCheckUserId);
            cacheSP.put(dbCheckUserId, dbCheckUserId);
            return true;
        } else {
            String original = decryptFromDB(dbCheckUserId);
            cacheSP.put(dbCheckUserId, original);
            if (original.length() == 0) {
                return false;
            } else {
                return true;
            }
        }

    }

    @Override
    public void resetCache() {
        // Clears the records of every user. Later reads come from preferences, which hold only
        // writes the worker has already committed.
        cacheSP.clear();
    }

    /**
     * Encrypts and saves one record on the write thread.
     */
    private class EncryptToSPWorker implements Runnable {
        String recordId;
        String userID;
        String data;

        public EncryptToSPWorker(String recordId, String userId) {
            this.recordId = recordId;
            this.userID = userId;
            // Takes a snapshot of the value at queue time, so each write in a rapid series
            // persists its own value.
            this.data = cacheSP.get(recordId);
        }

        @Override
        public void run() {
            RsaLog.d(TAG, "Start writing to SP");
            SharedPreferences.Editor editor = sharedpreferences.edit();
            String cipherText = "";
            try {
                SimpleCrypto.SecretKeys keys = EncryptionKeysDB.get(userID);
                SimpleCrypto.CipherTextIvMac textIvMac = SimpleCrypto.encrypt(data, keys);
                cipherText = textIvMac.toString();
            } catch (Exception e) {
                RsaLog.e(TAG, "decrypt error", e);
                // On failure nothing is written, so the stored ciphertext keeps its old value
                // while the cache already holds the new one.
                return;
            }

            editor.putString(recordId, cipherText);
            // commit() blocks only the write thread, and the next queued write starts after it
            // returns.
            editor.commit();
            RsaLog.d(TAG, "Finish writing to SP");
        }
    }

}
