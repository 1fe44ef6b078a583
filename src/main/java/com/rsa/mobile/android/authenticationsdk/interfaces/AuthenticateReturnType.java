/*
 * Numbers each authentication outcome with a fixed code from 0 to 9 and maps a code back to its
 * constant.
 */
package com.rsa.mobile.android.authenticationsdk.interfaces;

/**
 * Statuses of authentication
 */
public enum AuthenticateReturnType {
    NOT_INITIALIZED(9),
    BLOCKED(8),
    NOT_ENROLLED(7),
    TIMEOUT(6),
    CANCEL(5),
    NOT_SUPPORTED(4),
    NOT_REGISTERED(3),
    FAIL(2),
    SUCCESS(1),
    ERROR(0);

    /**
     * Cached once because values() builds a new array on every call.
     */
    private static AuthenticateReturnType[] values =  values() ;

    // fields
    private final int code;

    AuthenticateReturnType(int code) {
        this.code = code;

    }

    public int getCode() {
        return code;
    }

    // reverse lookup method
    public static AuthenticateReturnType fromCode( int code )
    {
        for( AuthenticateReturnType p : values )
        {
            if ( p.getCode() == code )
            {
                return p;
            }
        }

        // Example: fromCode(12) matches no constant and returns ERROR, the same result as
        // fromCode(0).
        return ERROR;
    }
}
