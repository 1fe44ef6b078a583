package mz.co.bci.banking.rsa;

import java.util.Properties;

/**
 * Settings handed to the device-data SDK (MobileAPI.initSDK) by BaseActivity: collect all device
 * data including location, with the time limits below.
 */
public class RSAProperties {

    /** Which data the SDK collects. */
    private static final String CONFIGURATION_KEY = "Configuration-key";
    /** Collect the device data and the location. */
    private static final String COLLECT_ALL_DEVICE_DATA_AND_LOCATION = "2";

    /** How long, in minutes, a location fix may be awaited. */
    private static final String TIMEOUT_MINUTES_KEY = "Timeout-Minutes-key";
    /** How long, in minutes, the SDK waits before collecting location again. */
    private static final String SILENT_PERIOD_MINUTES_KEY = "Silent-Period-Minutes-key";
    /** Oldest location fix, in minutes, that is still used. */
    private static final String BEST_LOCATION_AGE_MINUTES_KEY = "Best-Location-Age-Minutes-key";
    /** Worst accuracy, in metres, a location fix may have. */
    private static final String MAX_ACCURACY_KEY = "Max-Accuracy-key";
    /** Whether the collected data carries a timestamp. */
    private static final String ADD_TIMESTAMP_KEY = "Add-timestamp-key";

    /**
     * Returns a new Properties object on each call, so the caller may change it freely.
     */
    public static Properties getSdkProperties() {
        Properties properties = new Properties();
        properties.setProperty(CONFIGURATION_KEY, COLLECT_ALL_DEVICE_DATA_AND_LOCATION);
        properties.setProperty(TIMEOUT_MINUTES_KEY, "3");
        properties.setProperty(SILENT_PERIOD_MINUTES_KEY, "15");
        properties.setProperty(BEST_LOCATION_AGE_MINUTES_KEY, "1");
        properties.setProperty(MAX_ACCURACY_KEY, "100");
        properties.setProperty(ADD_TIMESTAMP_KEY, "1");
        return properties;
    }
}
