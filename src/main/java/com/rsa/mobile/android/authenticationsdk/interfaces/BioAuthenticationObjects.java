package com.rsa.mobile.android.authenticationsdk.interfaces;

/**
 *
 * INTERFACE FOR BIO AUTHENTICATION FRAMEWORK
 *
 * Enum to let the caller know what is the bundle object he can expect to get from
 * the callback
 */



public enum BioAuthenticationObjects
{
    // If the object is the type of the Authentication return
    RETURN_TYPE,
    // If the object is the end result of the operation
    RETURN_RESULT
}
