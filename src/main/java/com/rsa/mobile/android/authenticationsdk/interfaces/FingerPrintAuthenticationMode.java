package com.rsa.mobile.android.authenticationsdk.interfaces;

/**
 *
 * Modes in which the fingerprint mechanism can be configured
 *
 * ENROLLED_FINGERPRINT:
 * The device initializes the fingerprint classes from
 * the enrolled fingerprint classes on the device
 *
 * ALL_FINGERPRINTS:
 * The device initializes the fingerprint classes from
 * all the fingerprints on the device no matter if one
 * of ur registered users enrolled or not
 *
 */


public enum FingerPrintAuthenticationMode
{
    ENROLLED_FINGERPRINT("ENROLLED_FINGERPRINT"), ALL_FINGERPRINTS("ALL_FINGERPRINTS")

    , ERROR("ERROR");

    private static FingerPrintAuthenticationMode[] values =  values();

    /**
     * Each name equals its constant's identifier, so fromName accepts exactly the enum names.
     */
    String name = "";

    FingerPrintAuthenticationMode(String name)
    {
        this.name = name;
    }


    public String getName()
    {
        return name;
    }


    // reverse lookup method
    public static FingerPrintAuthenticationMode fromName(final String name)
    {
        for( FingerPrintAuthenticationMode p : values )
        {
            if ( p.getName().equals(name) )
            {
                return p;
            }
        }
        // Null, unknown or differently cased names give ERROR.
        return ERROR;
    }
}
