/*
 * Keeps one shared manager. Building it loads the caller's configuration into the global
 * Configuration store, fills in defaults and derives the user ID, then runs
 * InitAuthenticationManager either on the calling thread or on a new thread. That init work opens
 * the enrollment store and registers the methods the device supports. After that, the query
 * methods intersect three sets: the methods registered in availableAuthenticationMethods, the
 * types the store records as enrolled for userID, and the configured ENROLLMENT_METHODS order. The
 * manager is itself the callback given to each method, so enrollment and unenrollment results
 * update the store before being passed to the callback from setCallback. Calls that use db need
 * the init work to have run, since that work assigns db.
 */
package com.rsa.mobile.android.authenticationsdk;

import android.content.Context;
import android.util.Log;

import com.rsa.mobile.android.authenticationsdk.analytics.Analytics;
import com.rsa.mobile.android.authenticationsdk.analytics.EventRequest;
import com.rsa.mobile.android.authenticationsdk.configuration.Configuration;
import com.rsa.mobile.android.authenticationsdk.configuration.Keys;
import com.rsa.mobile.android.authenticationsdk.configuration.OuterConfiguration;
import com.rsa.mobile.android.authenticationsdk.db.BioAuthenticationConfigurationDataSourceSP;
import com.rsa.mobile.android.authenticationsdk.db.BioAuthenticationEnrollmentDataSourceInterface;
import com.rsa.mobile.android.authenticationsdk.interfaces.AuthenticateReturnType;
import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationCallback;
import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationDataSourceType;
import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationInterface;
import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationType;
import com.rsa.mobile.android.authenticationsdk.interfaces.EnrollmentReturnType;
import com.rsa.mobile.android.authenticationsdk.log.RsaLog;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class BioAuthenticateManager implements BioAuthenticationCallback, Serializable {
    private static final String TAG = "BioAuthManager";
    /**
     * Holds the most recently built instance. Each getInstance call with a non-null configuration
     * replaces it, and a call with a null configuration just returns it, which is null if none was
     * ever built.
     */
    private static BioAuthenticateManager myInstance = null;

    private BioAuthenticationCallback callback;
    private Analytics analytics;
    private Context context;

    /**
     * Set to true when the init work succeeds, by work() itself and again on the synchronous path
     * of getInstance. Callers on the background path can poll isInitlized.
     */
    protected boolean initlized = false;

    /**
     * Filled by the init work with one entry per configured type whose method could be built and
     * reports device support, keyed by the method's own whatIsMyType value.
     */
    protected HashMap<BioAuthenticationType, BioAuthenticationInterface> availableAuthenticationMethods =
            new HashMap<BioAuthenticationType, BioAuthenticationInterface>();
    protected BioAuthenticationEnrollmentDataSourceInterface db;
    /**
     * Key for every store lookup. getInstance sets it to the SHA-256 hex of the configured user;
     * getInstance1 uses the configured user value as it is.
     */
    private String userID;

    /**
     * Keeps the application context rather than the given one, so the long-lived singleton holds
     * no reference to the caller's activity or service.
     */
    private BioAuthenticateManager(Context context) {
        this.context = context.getApplicationContext();
        analytics = Analytics.getInstance(this.context);
    }

    public static synchronized BioAuthenticateManager getInstance(OuterConfiguration myOuterConfiguration, Context context) {
        return getInstance(myOuterConfiguration, context, null);
    }

    public static synchronized BioAuthenticateManager getInstance1(OuterConfiguration myOuterConfiguration, Context context) {
        return getInstance1(myOuterConfiguration, context, null);
    }

    /**
     * Returns null if the configuration fails check(), or on the synchronous path if init returns
     * a nonzero code. With a callback, it starts init on a new thread and returns the instance at
     * once, before db and the method map are ready.
     */
    public static synchronized BioAuthenticateManager getInstance(OuterConfiguration myOuterConfiguration, Context context, InitAuthenticationMangerCallback initAuthenticationMangerCallback) {

        if (myOuterConfiguration != null) {
            if (!myOuterConfiguration.check()) {
                RsaLog.e(TAG, "Configuration ERROR can not proceed");
                return null;
            }

            Configuration.fillMe(myOuterConfiguration);
            // The data source is always overwritten with shared preferences, whatever fillMe
            // copied in.
            Configuration.put(Keys.ENROLLMENT_DATA_SOURCE, BioAuthenticationDataSourceType.SHARED_PREFERENCES);

            // Defaults fill only missing keys, so values copied in by fillMe win. The timeout
            // default is 1000 * 60 * 5 = 300000 ms.
            if (Configuration.getObject(Keys.ENROLLMENT_METHODS) == null) {
                Configuration.put(Keys.ENROLLMENT_METHODS, new Object[]{BioAuthenticationType.FINGERPRINT});
            }
            if (Configuration.getObject(Keys.AUTHENTICATION_TIMEOUT) == null) {
                Configuration.put(Keys.AUTHENTICATION_TIMEOUT, 1000 * 60 * 5L); //5mins
            }
            Configuration.put(Keys.OUTER_CONFIGURATION, myOuterConfiguration);
            myInstance = new BioAuthenticateManager(context);
            String user = Configuration.getString(Keys.USER);
            String hash = null;
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                // The user name is replaced by the 64 uppercase hex characters of its SHA-256
                // digest, both in Configuration and in userID.
                hash = bytesToHex(md.digest(user.getBytes(StandardCharsets.UTF_8)));
            } catch (NoSuchAlgorithmException ne) {
                Log.e("BioAuthManager", "Unable to hash the username");
            }
            // If SHA-256 is unavailable, the plain user value becomes the user ID.
            if (hash != null) {
                Configuration.put(Keys.USER, hash);
                myInstance.userID = hash;
            } else {
                myInstance.userID = user;
            }

            if (initAuthenticationMangerCallback == null) {
                // Synchronous path: work() runs on this thread. A nonzero code, such as 10 for a
                // failed store check, returns null even though myInstance already holds the new,
                // uninitialized manager.
                if (new InitAuthenticationManager(context, myInstance, initAuthenticationMangerCallback).work() == 0) {
                    myInstance.initlized = true;
                    return myInstance;
                }
                return null; // This means error
            } else {
                // Background path: run() calls work() and then reports its code to the callback.
                // The returned instance should not be used for store calls until that report
                // arrives.
                Thread backgroundTask = new Thread(new InitAuthenticationManager(context, myInstance, initAuthenticationMangerCallback));
                backgroundTask.start();
            }
        }
        return myInstance;
    }

    /**
     * Follows the same flow as getInstance, but it takes the user value from Configuration without
     * hashing. Before init, it also copies the saved fingerprint-dialog preference into
     * FINGERPRINT_SCREEN_AS_DIALOG, and work() writes that value back.
     */
    public static synchronized BioAuthenticateManager getInstance1(OuterConfiguration myOuterConfiguration, Context context, InitAuthenticationMangerCallback initAuthenticationMangerCallback) {

        if (myOuterConfiguration != null) {
            if (!myOuterConfiguration.check()) {
                RsaLog.e(TAG, "Configuration ERROR can not proceed");
                return null;
            }

            Configuration.fillMe(myOuterConfiguration);
            Configuration.put(Keys.ENROLLMENT_DATA_SOURCE, BioAuthenticationDataSourceType.SHARED_PREFERENCES);

            if (Configuration.getObject(Keys.ENROLLMENT_METHODS) == null) {
                Configuration.put(Keys.ENROLLMENT_METHODS, new Object[]{BioAuthenticationType.FINGERPRINT});
            }
            if (Configuration.getObject(Keys.AUTHENTICATION_TIMEOUT) == null) {
                Configuration.put(Keys.AUTHENTICATION_TIMEOUT, 1000 * 60 * 5L); //5mins
            }
            Configuration.put(Keys.OUTER_CONFIGURATION, myOuterConfiguration);
            myInstance = new BioAuthenticateManager(context);
            // Reads the preference before init so that work() saves the same value it found,
            // rather than a value from the configuration.
            boolean fingerPrintScreenDialogStatus =myInstance.getFingerPrintScreenDialogStatus();
            Configuration.put(Keys.FINGERPRINT_SCREEN_AS_DIALOG, fingerPrintScreenDialogStatus);
            String hash = Configuration.getString(Keys.USER);
            myInstance.userID = hash;


            if (initAuthenticationMangerCallback == null) {
                if (new InitAuthenticationManager(context, myInstance, initAuthenticationMangerCallback).work() == 0) {
                    myInstance.initlized = true;
                    return myInstance;
                }
                return null; // This means error
            } else {
                Thread backgroundTask = new Thread(new InitAuthenticationManager(context, myInstance, initAuthenticationMangerCallback));
                backgroundTask.start();
            }
        }
        return myInstance;
    }

    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte becomes two uppercase hex digits, high nibble first. For example, byte -1 is
     * masked to 255 (0xFF) and gives "FF", and byte 10 gives "0A". An empty array yields an empty
     * string.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Returns only the methods that are both registered on this device and recorded as enrolled
     * for userID. Enrolled types with no registered method are skipped. Each call also records an
     * analytics event.
     */
    public HashMap<BioAuthenticationType, BioAuthenticationInterface> getAllAvailableAuthenticationsMethods() {
        RsaLog.d(TAG, "getAllAvailableAuthenticationsMethods");
        analytics.add(new EventRequest(context, EventRequest.Category.API, EventRequest.Action.GET_ALL_AVAILABLE_METHODS));
        List<BioAuthenticationType> enrollmentList = db.getAllEnrollments(userID);
        HashMap<BioAuthenticationType, BioAuthenticationInterface> retval = new HashMap<BioAuthenticationType, BioAuthenticationInterface>();
        for (BioAuthenticationType enrollment : enrollmentList) {
            BioAuthenticationInterface b = availableAuthenticationMethods.get(enrollment);
            if (b != null) {
                retval.put(b.whatIsMyType(), b);
            }
        }
        return retval;
    }

    /**
     * Puts the enrolled methods in the order of the configured ENROLLMENT_METHODS array. For
     * example, with configuration [FINGERPRINT] and FINGERPRINT enrolled and registered, the list
     * holds one method; with nothing enrolled, it is empty.
     */
    public List<BioAuthenticationInterface> getAllAvailableAuthenticationsMethodsList() {
        HashMap<BioAuthenticationType, BioAuthenticationInterface> allAvailableAuthenticationsMethods = getAllAvailableAuthenticationsMethods();
        List<BioAuthenticationInterface> retval = new LinkedList<BioAuthenticationInterface>();
        BioAuthenticationType[] allEnrollmentsAllMethods = getEnrollmentMethodsFromObject((Object[]) Configuration.getObject(Keys.ENROLLMENT_METHODS));
        for (BioAuthenticationType b : allEnrollmentsAllMethods) {
            BioAuthenticationInterface ret = allAvailableAuthenticationsMethods.get(b);
            if (ret != null) {
                retval.add(ret);
            }
        }
        return retval;
    }

    /**
     * Gives the complement of the enrolled list: configured, registered methods whose type is not
     * yet recorded as enrolled for userID, in configuration order.
     */
    public List<BioAuthenticationInterface> getEnrollAvailable() {
        List<BioAuthenticationType> enrollmentList = db.getAllEnrollments(userID);
        List<BioAuthenticationInterface> retval = new ArrayList<BioAuthenticationInterface>();
        BioAuthenticationType[] allEnrollmentsAllMethods = getEnrollmentMethodsFromObject((Object[]) Configuration.getObject(Keys.ENROLLMENT_METHODS));
        for (BioAuthenticationType b : allEnrollmentsAllMethods) {
            BioAuthenticationInterface ret = availableAuthenticationMethods.get(b);
            if (ret != null && !enrollmentList.contains(ret.whatIsMyType())) {
                retval.add(ret);
            }
        }
        return retval;
    }

    /**
     * Asks each enrolled method to unenroll and removes its record at once, without waiting for
     * unEnrollmentResult. A later SUCCESS result removes the same record again.
     */
    public void unenrollment() {
        List<BioAuthenticationInterface> allAvailableAuthenticationsMethodsList = getAllAvailableAuthenticationsMethodsList();
        RsaLog.d(TAG, "unenrollment - number of methods " + allAvailableAuthenticationsMethodsList.size());
        analytics.add(new EventRequest(context, EventRequest.Category.API, EventRequest.Action.UNENROLL_ALL));
        for (BioAuthenticationInterface bioAuthenticationInterface : allAvailableAuthenticationsMethodsList) {
            bioAuthenticationInterface.unenrollment();
            db.removeEnrollment(userID, bioAuthenticationInterface.whatIsMyType());
        }
    }

    /**
     * Acts only if the given type is currently enrolled and registered. Analytics is recorded for
     * FINGERPRINT only; other types add no event.
     */
    public void unenrollment(BioAuthenticationType type) {
        List<BioAuthenticationInterface> allAvailableAuthenticationsMethodsList = getAllAvailableAuthenticationsMethodsList();
        for (BioAuthenticationInterface bioAuthenticationInterface : allAvailableAuthenticationsMethodsList) {
            if (bioAuthenticationInterface.whatIsMyType() == type) {
                bioAuthenticationInterface.unenrollment();
                db.removeEnrollment(userID, bioAuthenticationInterface.whatIsMyType());
                switch (type) {
                    case FINGERPRINT:
                        analytics.add(new EventRequest(context, EventRequest.Category.API, EventRequest.Action.UNENROLL_FINGER));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void setCallback(BioAuthenticationCallback callback) {
        this.callback = callback;
    }

    /**
     * Methods report here because the init work set this manager as their callback. Results go on
     * to the callback from setCallback, which must be set before any authentication starts.
     */
    @Override
    public void authenticateResult(AuthenticateReturnType ret, BioAuthenticationType type) {
        RsaLog.d("Authenticate", "authenticate");
        callback.authenticateResult(ret, type);
    }

    @Override
    public void enrollmentResult(EnrollmentReturnType ret, BioAuthenticationType type) {
        RsaLog.d("Authenticate", "Enrollment");
        // Only a successful enrollment is recorded in the store, so canAuthenticate and
        // getEnrollAvailable reflect it on their next call. Every result is still forwarded.
        if (ret == EnrollmentReturnType.SUCCESS) {
            db.addEnrollment(userID, type);
        }
        callback.enrollmentResult(ret, type);
    }

    @Override
    public void unEnrollmentResult(EnrollmentReturnType ret, BioAuthenticationType type) {
        // Removes the record on success, but unlike the other two results, it does not forward
        // anything to the outer callback.
        if (ret == EnrollmentReturnType.SUCCESS) {
            db.removeEnrollment(userID, type);
        }
    }

    /**
     * True when at least one configured method is both registered and enrolled for userID.
     */
    public boolean canAuthenticate() {
        return !getAllAvailableAuthenticationsMethodsList().isEmpty();
    }

    public boolean canEnroll() {
        return getEnrollAvailable().size() > 0;
    }

    public boolean canUnEnroll() {
        return true;
    }

    /**
     * The failure-history calls are all scoped to the userID fixed when this instance was built.
     */
    public HashMap<BioAuthenticationType, Long> getAuthenticationFailureHistory() {
        return db.getAuthenticationFailureHistory(userID);
    }

    public void addAuthenticationFailureHistory(BioAuthenticationType type, long details) {
        db.addAuthenticationFailureHistory(userID, type, details);
    }

    public void resetAuthenticationFailureHistory() {
        db.resetAuthenticationFailureHistory(userID);
    }

    public HashMap<BioAuthenticationType, BioAuthenticationInterface> getAvailableAuthenticationMethods() {
        return availableAuthenticationMethods;
    }

    /**
     * Casts each element in turn, so a null array or any element that is not a
     * BioAuthenticationType throws. The output keeps the input order and length.
     */
    public static BioAuthenticationType[] getEnrollmentMethodsFromObject(Object[] fromObject) {
        BioAuthenticationType[] ret = new BioAuthenticationType[fromObject.length];
        for (int i = 0; i < fromObject.length; i++) {
            ret[i] = (BioAuthenticationType) fromObject[i];
        }
        return ret;
    }

    public void encryptToDB(String key, String data) {
        db.encryptToDB(key, data);
    }

    public String decryptFromDB(String key) {
        return db.decryptFromDB(key);
    }

    public boolean isInitlized() {
        return initlized;
    }

    public void clearCache() {
        db.resetCache();
    }

    public String getUserId() {
        return userID;
    }

    /**
     * Writes straight to the shared-preferences configuration store; getInstance1 reads the value
     * back on its next call.
     */
    public void saveFingerPrintScreenDialogStatus(boolean fingerPrintScreenDialogStatus) {
        BioAuthenticationConfigurationDataSourceSP
                .getInstance(context.getApplicationContext())
                .saveFingerPrintScreenDialogStatus(fingerPrintScreenDialogStatus);
    }
    public boolean getFingerPrintScreenDialogStatus() {
        boolean fingerPrintScreenDialogStatus = BioAuthenticationConfigurationDataSourceSP
                .getInstance(context.getApplicationContext())
                .getFingerPrintScreenDialogStatus();
        return  fingerPrintScreenDialogStatus;
    }
}
