package com.rsa.mobile.android.authenticationsdk.interfaces;

/**
 *
 * TYPES OF "DATA SOURCE" FOR ENROLLMENT MANAGEMENT
 *
 * THIS LIBRARY CAN CONFIGURE TO DIFFERENT DATA SOURCES
 *
 * SHARED PREFERENCES
 * DATABASE
 *
 * EACH TYPE NAMES ITS DATA SOURCE IMPLEMENTATION CLASS
 *
 */




public enum BioAuthenticationDataSourceType
{
    /**
     * The third value names the implementing class in the db package, so renaming that class needs
     * this string changed too.
     */
    SHARED_PREFERENCES(1, "SHARED_PREFERENCES",
            "BioAuthenticationEnrollmentDataSourceSP"),
    SQL(2, "SQL", "BioAuthenticationEnrollmentDataSourceSQL"),
    /**
     * ERROR names no implementation class.
     */
    ERROR(0, "Error", "");

    private static BioAuthenticationDataSourceType[] values =  values();

    // fields
    private final int code;
    /**
     * getName returns this field, which can differ from Enum.name(): ERROR gives "Error".
     */
    private String name;
    private String clazz;


    BioAuthenticationDataSourceType(int code, String name,
                                   String classDesctiption)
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
    public static BioAuthenticationDataSourceType fromCode(int code)
    {
        for( BioAuthenticationDataSourceType p : values )
        {
            if ( p.getCode() == code )
            {
                return p;
            }
        }
        // Any unknown code, including a missing setting read as 0, maps to ERROR.
        return ERROR;
    }
}
