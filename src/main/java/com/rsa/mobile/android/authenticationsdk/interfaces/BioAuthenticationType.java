/*
 * Lists the bio authentication types, each with a numeric code, a display name and a class path
 * string, and looks a type up by code or by name. Codes 2, 3, 6, 7 and 8 belong to no type. Any
 * lookup that matches nothing returns ERROR, whose code is 0.
 */
package com.rsa.mobile.android.authenticationsdk.interfaces;

/**
 * Type of bio authentication from the ones we support
 */
public enum BioAuthenticationType
{
    FINGERPRINT(1, "Fingerprint", "fingerprint.FingerprintAuthentication")

, DEMO(4, "Demo", "demo.Demo"), DEMO1(5, "Demo1", "demo.Demo1")

    , CANCEL(9, "Cancel", ""), NOT_RELEVANT(10, "Not Relevant", ""), UN_IMPLEMENTED(11, "Un implemented", ""), ERROR(0, "Error", "");

    private static BioAuthenticationType[] values =  values();

    // fields
    private final int code;
    private String name;
    /**
     * Empty for the types that carry no class path, namely CANCEL, NOT_RELEVANT, UN_IMPLEMENTED
     * and ERROR.
     */
    private String clazz;


    BioAuthenticationType(int code, String name, String classDesctiption)
    {
        this.code = code;
        this.name = name;
        this.clazz = classDesctiption;
    }


    public int getCode()
    {
        return code;
    }

    public String getName()
    {
        return name;
    }

    public String getClazz()
    {
        return clazz;
    }

    // reverse lookup method
    public static BioAuthenticationType fromCode(int code)
    {
        for( BioAuthenticationType p : values )
        {
            if ( p.getCode() == code )
            {
                return p;
            }
        }
        return ERROR;
    }


    // reverse lookup method
    public static BioAuthenticationType fromName(String name)
    {
        for( BioAuthenticationType p : values )
        {
            // Matching is exact and case-sensitive on the display name, so fromName("fingerprint")
            // returns ERROR; a null name also returns ERROR because equals(null) is false.
            if ( p.getName().equals(name) )
            {
                return p;
            }
        }
        return ERROR;
    }


}
