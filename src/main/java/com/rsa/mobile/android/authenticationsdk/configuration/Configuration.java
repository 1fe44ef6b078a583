/*
 * Holds the SDK's process-wide settings in one static map from Keys to values. fillMe replaces the
 * whole map with the contents of a client OuterConfiguration, translating each OuterKeys to its
 * internal Keys, and the rest of the SDK then reads settings through the typed getters. Each typed
 * getter returns null, or the given default, when the key is absent or holds another type, so a
 * value must be put with the exact boxed type it will later be read as.
 */
package com.rsa.mobile.android.authenticationsdk.configuration;

import java.util.HashMap;

/**
 *
 * central configuration class of the SDK - all fields and component persist data here
 *
 * attribute List:
 *              config - all the (key,value) pairs of the configuration with the enum Keys
 */

public class Configuration {

    private static String TAG = Configuration.class.getSimpleName();

    /**
     * Shared by every caller in the process, with no per-instance state; a value stays until the
     * next put for its key or the next fillMe.
     */
    private static HashMap<Keys, Object> config = new HashMap<>();

    public static void put(Keys key, Object value) {
        config.put(key, value);
    }

    public static Object getObject(Keys key) {
        return config.get(key);
    }

    public static Object getObject(Keys key, Object defaultValue) {
        Object object = getObject(key);

        if(object == null)
            return defaultValue;
        else
            return object;
    }

    /**
     * Works for a value of any type because it uses toString, unlike the typed getters.
     */
    public static String getString(Keys key) {
        if(getObject(key) == null)
            return null;
        else
            return config.get(key).toString();
    }

    public static Integer getInteger(Keys key) {
        Object object = getObject(key);

        if(object == null || !(object instanceof Integer))
            return null;
        else
            return (Integer) object;
    }

    public static Integer getInteger(Keys key, Integer defaultValue) {
        Integer integer = getInteger(key);

        if(integer == null)
            return defaultValue;
        else
            return integer;
    }

    public static Long getLong(Keys key) {
        Object object = getObject(key);

        // An Integer 5 stored under a key reads here as null, not 5L, because instanceof admits
        // only Long.
        if(object == null || !(object instanceof Long))
            return null;
        else
            return (Long) object;
    }

    public static Long getLong(Keys key, long defaultValue) {
        Object object = getObject(key);

        if(object == null || !(object instanceof Long))
            return defaultValue;
        else
            return (Long) object;
    }

    public static String getString(Keys key, String defaultValue) {
        String string = getString(key);

        if(string == null)
            return defaultValue;
        else
            return string;
    }

    public static Float getFloat(Keys key) {
        Object object = getObject(key);

        if(object == null || !(object instanceof Float))
            return null;
        else
            return (Float) object;
    }

    public static Float getFloat(Keys key, Float defaultValue) {
        Float f = getFloat(key);

        if(f == null)
            return defaultValue;
        else
            return f;
    }

    public static Boolean getBoolean(Keys key) {
        Object object = getObject(key);

        if(object == null || !(object instanceof Boolean))
            return null;
        else
            return (Boolean) object;
    }

    public static Boolean getBoolean(Keys key, Boolean defaultValue) {
        Boolean b = getBoolean(key);

        if(b == null)
            return defaultValue;
        else
            return b;
    }

    public static void fillMe(OuterConfiguration config) {
        // Clearing first means keys the new configuration lacks do not keep older values. Each
        // outer key is mapped through getKey, so a client's KEYSTORE_NAME value lands under
        // Keys.KEYSYORE_NAME.
        Configuration.config.clear();
        for(OuterKeys outerKey : config.getKeys()) {
            Object object = config.getObject(outerKey);
            Keys key = outerKey.getKey();
            Configuration.put(key, object);
        }
    }

}
