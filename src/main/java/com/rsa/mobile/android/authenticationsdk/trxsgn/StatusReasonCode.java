/*
 * Describes the outcome of an SDK operation as a numeric code, a level string and a description,
 * with an optional exception attached later. The public static constants are the prebuilt
 * outcomes, made through the private constructor. The public no-argument constructor yields code 0
 * with a null level and description. Codes fall into ranges: 0 for success, 1001–1052 for generic
 * errors and warnings, 2001–2029 for enrollment, signing and offline processing, 3001–3014 for
 * wrapped library exceptions, and 3015–3019 for bio-auth and initialization. Since equals is not
 * overridden and there is no readResolve, a deserialized copy matches a constant only by
 * getStatusCode, not by ==.
 */
package com.rsa.mobile.android.authenticationsdk.trxsgn;

import java.io.Serializable;

/**
 * Structure used to represent the Status of the various functions.
 *
 */
public class StatusReasonCode implements Serializable {

    /**
     * These level strings are not final, so they are plain static fields assigned in textual
     * order. They must stay declared above the constants at the end of the class; otherwise those
     * constants would be built while these are still null and would report a null level.
     */
    private static String LEVEL_ERROR = "ERROR";
    private static String LEVEL_WARNING = "WARN";
    private static String LEVEL_INFO = "INFO";


    /**
     * Numeric identifier. Every constant below has a distinct value, so the code alone tells which
     * constant an instance matches.
     */
    private int statusCode;
    private String statusDescription;
    /**
     * Holds one of the three LEVEL strings for the constants, and null for an instance made by the
     * public constructor.
     */
    private String statusLevel;

    /**
     * Optional cause, assigned only through setException. Neither constructor sets it, so it stays
     * null until a caller assigns it.
     */
    private Exception exception;

    public Exception getException() {
        return exception;
    }

    /**
     * Changes this instance in place. When it is called on one of the shared static constants,
     * every other holder of that same constant sees the exception.
     */
    public void setException(Exception exception) {
        this.exception = exception;
    }
    /**
     * Leaves statusCode at 0, which is also the code of OK, and leaves statusLevel and
     * statusDescription null. The class has no setters for those three fields, so such an instance
     * cannot be filled in afterwards.
     */
    public StatusReasonCode(){

    }
    /**
     * Private, so the constants at the end of the class are the only fully populated instances.
     * The arguments come in the order code, level, description, which differs from the order in
     * which the fields are assigned.
     */
    private StatusReasonCode(int statusCode, String statusLevel, String statusDescription) {

        this.statusCode = statusCode;
        this.statusDescription = statusDescription;
        this.statusLevel = statusLevel;

    }

    /**
     * Retrieves the status description
     *
     * @return The Status Description
     */
    public String getStatusDescription() {
        return statusDescription;
    }

    /**
     * Retrieves the status code
     *
     * @return The Status Code
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Retrieves the status level. Possible values are ERROR, WARN, INFO.
     *
     * @return The Status Level
     */
    public String getStatusLevel() {
        // Returns the LEVEL string fixed at construction. Warnings use the spelling WARN, not
        // WARNING, when compared as strings.
        return statusLevel;
    }

    @Override
    public String toString() {

        // Joins the three fields on separate lines. For GENERAL_ERR this gives Status Reason Code:
        // 1002, then Status Level: ERROR, then Status Description: General Error with its trailing
        // space. The attached exception is left out.
        String ret = "Status Reason Code: " + statusCode +
                "\nStatus Level: " + statusLevel +
                "\nStatus Description: " + statusDescription;

        return ret;

    }
    /**
     * The Operation was success
     **/
    public static final StatusReasonCode OK = new StatusReasonCode(0, LEVEL_INFO, "OK ");

    // Errors
    public static final StatusReasonCode UNKNOWN_ERR = new StatusReasonCode(1001, LEVEL_ERROR, "Unknown Error ");
    /**
     * Together with UNKNOWN_ERR just above, codes 1001 to 1004 are the generic failures, all at
     * the ERROR level.
     */
    public static final StatusReasonCode GENERAL_ERR = new StatusReasonCode(1002, LEVEL_ERROR, "General Error ");
    public static final StatusReasonCode PLATFORM_ERR = new StatusReasonCode(1003, LEVEL_ERROR, "Platform Error ");
    public static final StatusReasonCode MISSING_ARGUMENT_ERR = new StatusReasonCode(1004, LEVEL_ERROR, "Missing Argument Error ");

    /**
     * Codes 1051 and 1052 are the generic warnings at the WARN level.
     */
    public static final StatusReasonCode GENERAL_WARN = new StatusReasonCode(1051, LEVEL_WARNING, "General Warning ");
    public static final StatusReasonCode MULTIPLE_WARN = new StatusReasonCode(1052, LEVEL_WARNING, "Multiple Warnings ");

    /**
     * Codes 2001 to 2029 report enrollment, signing and offline outcomes, and their level varies
     * within the group. For example, 2001 is WARN, 2002 is INFO and 2004 is ERROR, so callers
     * match the specific constant or code rather than the level.
     */
    public static final StatusReasonCode DEVICE_ALREADY_ENROLLED = new StatusReasonCode(2001, LEVEL_WARNING, "Device is already enrolled for the transaction signing capabilities.");
    public static final StatusReasonCode DEVICE_SUCCESSFULLY_ENROLLED = new StatusReasonCode(2002, LEVEL_INFO, "Device is successfully enrolled for the transaction signing capabilities.");
    /**
     * Persisting the HMAC key is reported as offline enrollment, which makes 2003 the offline
     * counterpart of 2002.
     */
    public static final StatusReasonCode HMAC_KEY_SUCCESSFULLY_PERSISTED = new StatusReasonCode(2003, LEVEL_INFO, "Device is successfully enrolled for the offline processing.");
    public static final StatusReasonCode HMAC_KEY_PARAMETER_INVALID = new StatusReasonCode(2004, LEVEL_ERROR, "The hmac key argument is null.");
    public static final StatusReasonCode DEVICE_SUCCESSFULLY_UNENROLLED = new StatusReasonCode(2005, LEVEL_INFO, "Device is successfully un - enrolled for the transaction signing capabilities.");
    public static final StatusReasonCode DEVICE_ALREADY_ENROLLED_OFFLINE = new StatusReasonCode(2006, LEVEL_INFO, "Device is already enrolled for the offline processing.");
    public static final StatusReasonCode DEVICE_SUCCESSFULLY_UENROLLED_OFFLINE = new StatusReasonCode(2007, LEVEL_INFO, "Device is successfully un enrolled for the offline processing.");
    public static final StatusReasonCode INVALID_ENCRYPTED_AES_FIELD = new StatusReasonCode(2008, LEVEL_ERROR, "The encrypted AES field is invalid");
    public static final StatusReasonCode DEVICE_NOT_ENROLLED = new StatusReasonCode(2009, LEVEL_WARNING, "Device is not enrolled for Transaction Signing capabilities");
    public static final StatusReasonCode DEVICE_NOT_ENROLLED_OFFLINE = new StatusReasonCode(2010, LEVEL_WARNING, "Device is not enrolled for Offline Transaction Signing capabilities");
    public static final StatusReasonCode DEVICE_SUCCESSFULLY_REENROLLED = new StatusReasonCode(2011, LEVEL_INFO, "Device is successfully re-enrolled for the transaction signing capabilities.");
    public static final StatusReasonCode INVALID_TRANSACTION_ID_FIELD = new StatusReasonCode(2012, LEVEL_ERROR, "The encrypted AES field is invalid");
    /**
     * Codes 2013 to 2016 split by mode and result: online or hybrid, approved or rejected. All
     * four are at INFO, so a rejection is told apart by its code, not its level.
     */
    public static final StatusReasonCode ONLINE_TRANSACTION_APPROVED = new StatusReasonCode(2013, LEVEL_INFO, "Online transaction is approved/successfully signed and payment is allowed");
    public static final StatusReasonCode HYBRID_TRANSACTION_APPROVED = new StatusReasonCode(2014, LEVEL_INFO, "Hybrid transaction is approved/successfully signed and payment is allowed");
    public static final StatusReasonCode ONLINE_TRANSACTION_REJECTED = new StatusReasonCode(2015, LEVEL_INFO, "Online transaction is rejected and payment is not allowed");
    public static final StatusReasonCode HYBRID_TRANSACTION_REJECTED = new StatusReasonCode(2016, LEVEL_INFO, "Hybrid transaction is rejected and payment is not allowed");
    /**
     * 2017 is the offline completion outcome, alongside OFFLINE_REJECTED at 2029.
     */
    public static final StatusReasonCode OFFLINE_PROCESSING_COMPLETED = new StatusReasonCode(2017, LEVEL_INFO, "The offline processing is complete and the digest has been created");
    public static final StatusReasonCode PAYLOAD_DECRYPTION_FAILED = new StatusReasonCode(2018, LEVEL_WARNING, "The encrypted payload could not be decrypted");
    public static final StatusReasonCode INVALID_ENCRYPTED_TRANSACTION_FIELD = new StatusReasonCode(2019, LEVEL_ERROR, "The encrypted transaction field is invalid");
    public static final StatusReasonCode PAYLOAD_DECRYPTION_SUCCESSFUL = new StatusReasonCode(2020, LEVEL_WARNING, "The encrypted was decrypted successfully");
    public static final StatusReasonCode INVALID_TRANSACTION_PARAMETER = new StatusReasonCode(2021, LEVEL_ERROR, "The transaction object received is null");
    public static final StatusReasonCode SIGNATURE_GENERATED_SUCCESSFULLY = new StatusReasonCode(2022, LEVEL_WARNING, "Signature generated successfully");
    public static final StatusReasonCode USER_NOT_ENROLLED_BIO_AUTH = new StatusReasonCode(2023, LEVEL_WARNING, "The user is not enrolled for Bio Authentication. Bio Auth Enrollment required");
    public static final StatusReasonCode IS_ENROLLED_SUCCESSFUL = new StatusReasonCode(2024, LEVEL_WARNING, "Is enrolled call was successfully executed");
    public static final StatusReasonCode HMAC_KEY_RETRIEVAL_FAILED = new StatusReasonCode(2025, LEVEL_WARNING, "Hmac key could not be retrieved for offline processing");
    public static final StatusReasonCode INDICES_RETRIEVAL_FAILED = new StatusReasonCode(2026, LEVEL_WARNING, "Indices could not be retrieved for offline processing");
    public static final StatusReasonCode INVALID_CONTEXT_PARAMETER = new StatusReasonCode(2027, LEVEL_WARNING, "The context passed is either null or invalid");
    /**
     * By its description, offline signature lengths of 8, 10 or 12 are accepted, and this code
     * reports any other requested length.
     */
    public static final StatusReasonCode INVALID_OFFLINE_SIGNATURE_LENGTH = new StatusReasonCode(2028, LEVEL_WARNING, "The signature length passed is invalid,it should be 8, 10 or 12");
    public static final StatusReasonCode OFFLINE_REJECTED = new StatusReasonCode(2029, LEVEL_ERROR, "The Offline transaction was rejected");

    /**
     * Codes 3001 to 3014 each name one checked exception type from the Java security, crypto or IO
     * libraries, all at ERROR. setException can carry the caught instance alongside the code.
     */
    public static final StatusReasonCode UNSUPPORTED_ENCODING_EXCEPTION = new StatusReasonCode(3001, LEVEL_ERROR, "An error occurred due to unsupported encoding exception");
    public static final StatusReasonCode INVALID_KEY_EXCEPTION = new StatusReasonCode(3002, LEVEL_ERROR, "An error due to invalid key exception");
    public static final StatusReasonCode NO_SUCH_ALGORITHM_EXCEPTION = new StatusReasonCode(3003, LEVEL_ERROR, "An error occurred due to no such algorithm exception");
    public static final StatusReasonCode NO_SUCH_PADDING_EXCEPTION = new StatusReasonCode(3004, LEVEL_ERROR, "An error occurred due to no such padding exception");
    public static final StatusReasonCode BAD_PADDING_EXCEPTION = new StatusReasonCode(3005, LEVEL_ERROR, "An error occurred due to a bad padding exception");
    public static final StatusReasonCode ILLEGAL_BLOCK_SIZE_EXCEPTION = new StatusReasonCode(3006, LEVEL_ERROR, "An error occurred due to a illegal block size exception");
    public static final StatusReasonCode INVALID_KEY_SPEC_EXCEPTION = new StatusReasonCode(3007, LEVEL_ERROR, "An error occurred due to invalid key spec exception");
    public static final StatusReasonCode CERTIFICATE_EXCEPTION = new StatusReasonCode(3008, LEVEL_ERROR, "An error occurred due to certificate exception");
    public static final StatusReasonCode UNRECOVERABLE_ENTRY_EXCEPTION = new StatusReasonCode(3009, LEVEL_ERROR, "An error occurred due to Unrecoverable Entry Exception");
    public static final StatusReasonCode KEYSTORE_EXCEPTION = new StatusReasonCode(3010, LEVEL_ERROR, "An error occurred due to keystore exception");
    public static final StatusReasonCode IO_EXCEPTION = new StatusReasonCode(3011, LEVEL_ERROR, "An error occurred due to an IO exception");
    public static final StatusReasonCode SIGNATURE_EXCEPTION = new StatusReasonCode(3012, LEVEL_ERROR, "An error occurred due to a signature exception");
    public static final StatusReasonCode INVALID_ALGORITHM_PARAMETER_EXCEPTION = new StatusReasonCode(3013, LEVEL_ERROR, "An error occurred due to a invalid algorithm parameter exception");
    public static final StatusReasonCode NO_SUCH_PROVIDER_EXCEPTION = new StatusReasonCode(3014, LEVEL_ERROR, "An error occurred due to a no such provider exception");

    /**
     * Codes 3015 to 3018 report the bio-auth activity and its result. Approval and rejection are
     * both at INFO, and only 3018 is at ERROR.
     */
    public static final StatusReasonCode FINISH_BUTTON_CLICKED = new StatusReasonCode(3015, LEVEL_INFO, "The finish button has been clicked by the customer in the activity");
    public static final StatusReasonCode BIOAUTH_REJECTED = new StatusReasonCode(3016, LEVEL_INFO, "The Bio-Auth transaction was rejected");
    public static final StatusReasonCode BIOAUTH_APPROVED = new StatusReasonCode(3017, LEVEL_INFO, "The Bio-Auth transaction was approved");
    public static final StatusReasonCode BIOAUTH_ERROR = new StatusReasonCode(3018, LEVEL_ERROR, "An error occurred while bio-authentication");

    /**
     * 3019 is the highest code in use. Giving a new constant a code that is already taken would
     * make two constants indistinguishable wherever only the code is compared.
     */
    public static final StatusReasonCode NOT_INITIALIZED = new StatusReasonCode(3019, LEVEL_ERROR, "SDK is not initialized");
}
