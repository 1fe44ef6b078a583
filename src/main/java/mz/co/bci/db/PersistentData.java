/*
 * Process-wide holder for state that many screens share: the current user and server, the session
 * timeout, service properties, authentication methods, a memory cache of bitmaps and the SQLite
 * helper. getSingleton creates the one instance on first use. initDatabaseHelper must be called
 * with a Context before LocationsData, SecurityData or ServiceInfoData touch the database, because
 * they all go through getDatabaseHelper. Access to the bitmap cache is synchronized on the cache
 * object; the other fields are plain unsynchronized getters and setters.
 */
package mz.co.bci.db;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import java.util.HashMap;
import java.util.List;

import mz.co.bci.banking.SessionTimeout;
import mz.co.bci.components.Object.Server;
import mz.co.bci.components.Object.User;
import mz.co.bci.jsonparser.Objects.AuthenticationMethod;

public class PersistentData {
    protected static final String TAG = "Persistent Data";
    /**
     * Static and null until initDatabaseHelper runs; each later call replaces it.
     */
    private static BciSQLiteHelper databaseHelper;

    private User user;
    private Server server;

    /**
     * Maximum heap in KB. For example, a 256 MB heap gives 262144 KB, so the cache below gets
     * 262144 / 3 = 87381 KB.
     */
    private final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    private SessionTimeout sessionTimeout = null;

    private LruCache<String, Bitmap> memoryCache;
    private HashMap<String, HashMap<String, String>> serviceProperties;
    private String rsaSdk;
    private List<AuthenticationMethod> authenticationMethods;
    private AuthenticationMethod defaultAuthenticationMethod;

    private static PersistentData persis;

    /**
     * Private, so the only instance comes from getSingleton.
     */
    private PersistentData() {
        super();
        // Use 1/3rd of the available memory (in KB) for this memory cache.
        memoryCache = new LruCache<String, Bitmap>(maxMemory / 3) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Measures each entry in KB to match the KB capacity. A 1000x1000 ARGB_8888 bitmap
                // is 4,000,000 bytes, which counts as 3906.
                return bitmap.getByteCount() / 1024;
            }
        };

        serviceProperties = new HashMap<String, HashMap<String, String>>();

    }

    /**
     * Synchronized so that two threads making the first call cannot each build an instance.
     */
    public static synchronized PersistentData getSingleton() {
        if (persis == null)
            persis = new PersistentData();
        return persis;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Server getServer() {
        return server;
    }

    public void setServer(Server server) {
        this.server = server;
    }

    /**
     * Creates a SessionTimeout on first read, and again after setSessionTimeout(null).
     */
    public SessionTimeout getSessionTimeout() {
        if (sessionTimeout == null) {
            sessionTimeout = new SessionTimeout();
        }

        return sessionTimeout;
    }

    public void setSessionTimeout(SessionTimeout sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    public void addBitmap(String key, Bitmap bmap) {
        synchronized (memoryCache) {
            memoryCache.put(key, bmap);
        }
    }

    public void removeBitmap(String key) {
        synchronized (memoryCache) {
            memoryCache.remove(key);
        }
    }

    /**
     * get also marks a found entry as recently used, so this check delays that entry's eviction.
     */
    public boolean containsKey(String key) {
        synchronized (memoryCache) {
            return memoryCache.get(key) != null ? true : false;
        }
    }

    public Bitmap getBitmap(String key) {
        synchronized (memoryCache) {
            return memoryCache.get(key);
        }
    }

    public void initDatabaseHelper(Context context) {
        databaseHelper = new BciSQLiteHelper(context);
    }

    public BciSQLiteHelper getDatabaseHelper() {
        return databaseHelper;
    }

    /**
     * Returns the stored map itself, so changes made by callers are visible to every other user of
     * the singleton.
     */
    public HashMap<String, HashMap<String, String>> getServiceProperties() {
        return serviceProperties;
    }

    public void setServiceProperties(HashMap<String, HashMap<String, String>> serviceProperties) {
        this.serviceProperties = serviceProperties;
    }

    public String getRsaSdk() {
        return rsaSdk;
    }

    public void setRsaSdk(String rsaSdk) {
        this.rsaSdk = rsaSdk;
    }

    public List<AuthenticationMethod> getAuthenticationMethods() {
        return authenticationMethods;
    }

    public void setAuthenticationMethods(List<AuthenticationMethod> authenticationMethods) {
        this.authenticationMethods = authenticationMethods;
    }

    public AuthenticationMethod getDefaultAuthenticationMethod() {
        return defaultAuthenticationMethod;
    }

    public void setDefaultAuthenticationMethod(AuthenticationMethod defaultAuthenticationMethod) {
        this.defaultAuthenticationMethod = defaultAuthenticationMethod;
    }

}
