package com.rsa.mobile.android.authenticationsdk.trxsgn.enrollment;

import com.rsa.mobile.android.authenticationsdk.interfaces.TrxSgnEnrollmentResponse;
import com.rsa.mobile.android.authenticationsdk.trxsgn.StatusReasonCode;

import java.security.PublicKey;

/**
 * The TrxSgnDeviceEnrollmentResponse is returned from TrxSgnDeviceEnrollmentHelper when the
 * enroll, reenroll and unenroll operations are performed. A public key is returned in some cases.
 */
public class TrxSgnDeviceEnrollmentResponse extends TrxSgnEnrollmentResponse {
    private PublicKey publicKey;
    private String digestCodeIndices;
    private String entropy;

    /**
     * Empty constructor.
     */
    private TrxSgnDeviceEnrollmentResponse() {
        // Passes a null status code to the superclass, and every field stays null.
        super(null);
    }

    /**
     * Allows a TrxSgnDeviceEnrollmentResponse to constructed for online-only transaction signing
     * (for example, when Offline Mode is disabled).
     *
     * @param publicKey The public key to use for verifying your user's digital signature.
     * @param statusReasonCode Defines different (possibly internal) status codes.
     */
    public TrxSgnDeviceEnrollmentResponse(PublicKey publicKey, StatusReasonCode statusReasonCode) {
        // Online-only form: the digest code indices and the entropy stay null.
        super(statusReasonCode);
        this.publicKey = publicKey;
        this.digestCodeIndices = null;
    }

    /**
     * Allows a TrxSgnDeviceEnrollmentResponse to be fully constructed.
     * The inclusion of array elements indicates entropy and offline mode are enabled.
     *
     * @param publicKey The public key to use for verifying your user's digital signature.
     * @param statusReasonCode Defines different (possibly internal) status codes.
     * @param digestCodeIndices String containing entries for comma-separated indices of digests for offline verification.
     * @param entropy Entropy for use in digital signatures.
     */
    public TrxSgnDeviceEnrollmentResponse(PublicKey publicKey, StatusReasonCode statusReasonCode, String digestCodeIndices, String entropy) {
        super(statusReasonCode);
        this.publicKey = publicKey;
        this.digestCodeIndices = digestCodeIndices;
        this.entropy = entropy;
    }

    /**
     * Allows a TrxSgnDeviceEnrollmentResponse object to be constructed that takes a StatusReasonCode
     * and digestCodeIndices parameters.
     *
     * @param statusReasonCode Defines different (possibly internal) status codes.
     * @param digestCodeIndices String containing entries for comma-separated indices of digests for offline verification.
     * @param entropy Entropy for use in digital signatures.
     */
    public TrxSgnDeviceEnrollmentResponse(StatusReasonCode statusReasonCode, String digestCodeIndices, String entropy) {
        // No public key, so getPublicKey returns null for responses built this way.
        super(statusReasonCode);
        this.publicKey = null;
        this.digestCodeIndices = digestCodeIndices;
        this.entropy = entropy;
    }

    /**
     * Gets the public key.
     *
     *
     * @return The public key to use for validating your user's digital signature
     */
    public PublicKey getPublicKey() {
        // Null whenever the operation produced no key, including DEVICE_ALREADY_ENROLLED, unenroll
        // and every error.
        return publicKey;
    }

    /**
     * Gets the comma-separated indices of the digits shown to a signing user when in offline mode.
     *
     * @return String containing comma-separated digits for an offline Digital Signature
     */
    public String getDigestCodeIndicesArr() {
        // Despite the method name, this is a single string such as "3,17,8". It is null when
        // offline mode was off or the operation failed.
        return digestCodeIndices;
    }

    /**
     * Gets the entropy value for offline mode.
     *
     * @return String containing entropy values
     */
    public String getEntropy() {
        // Decimal string of a non-negative int. It is null unless one of the constructors that
        // take an entropy argument set it.
        return entropy;
    }
}
