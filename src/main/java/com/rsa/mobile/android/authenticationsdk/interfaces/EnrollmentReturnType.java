/*
 * Numbers each enrollment outcome with a code and a display name, and maps a code back to its
 * constant. Code 4 belongs to no constant, so fromCode(4) falls through to ERROR like any other
 * unknown code.
 */
package com.rsa.mobile.android.authenticationsdk.interfaces;

/**
 * Statuses of enrollment to the bio authentication library
 */
public enum EnrollmentReturnType {

    ENROLLD(11, "Enrolled"), NOT_ENROLLD(10,
            "Not Enrolled"), NOT_INITIALIZED(
            9, "Not Initialized"), NO_AVAILABLE_METHODS(8, "No Available Methods"), ALREADY_ENROLLED(7,
            "Already Enrolled"), NOT_REGISTERED(6,
            "Not Registered"), CANCEL(5, "Cancel"), NOT_SUPPORTED(3, "Not Supported"), FAIL(2, "Fail"), SUCCESS(1, "Success"), ERROR(0, "Error");

    /**
     * Cached once because values() builds a new array on every call.
     */
    private static EnrollmentReturnType[] values = values();

    // fields
    private final int code;
    private String name;

    EnrollmentReturnType(int code, String name)
    {
        this.code = code;
        this.name = name;
    }

    public int getCode()
    {
        return code;
    }

    public String getName()
    {
        return name;
    }

    // reverse lookup method
    public static EnrollmentReturnType fromCode( int code )
    {
        for( EnrollmentReturnType p : values )
        {
            if ( p.getCode() == code )
            {
                return p;
            }
        }
        // Reached for any code with no constant; callers cannot tell it apart from a real ERROR
        // code of 0.
        return ERROR;
    }

}
