package com.rsa.mobilesdk.sdk;

// Stand-in for com.rsa.mobilesdk.sdk.Utils of the device-data SDK whose com.rsa.mobilesdk.sdk.api
// package is in src/main/java (the rest of that SDK is not in the tree). Holds only what
// com.rsa.mobilesdk.sdk.api.BaseNetworkConnection uses.

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Small helpers for the SDK's HTTP calls.
 */
public class Utils {

    private Utils() {
    }

    /**
     * True for a plain http:// URL (any case), false for https:// and anything else.
     */
    public static boolean isHttpUrl(String url) {
        return url != null && url.trim().toLowerCase(Locale.US).startsWith("http://");
    }

    /**
     * The UTF-8 bytes of the text as a stream, e.g. a PEM certificate for CertificateFactory.
     */
    public static InputStream convertStringToInputStream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }
}
