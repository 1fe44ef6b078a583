package mz.co.bci.utils;

/**
 * Holds the log tag used around the device and SMS retriever checks.
 */
public class AppSignatureHelper {

    public static final String TAG = AppSignatureHelper.class.getSimpleName();
}
