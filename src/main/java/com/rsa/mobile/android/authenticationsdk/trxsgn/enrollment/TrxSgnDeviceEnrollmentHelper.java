/*
 * Manages the device's enrollment for transaction signing: a key pair held through the shared
 * KeyUtils marks online enrollment, and the SharedPreferences entries "indices" and "hmack_key",
 * in the file named by the configuration, hold the offline state. Every public operation replaces
 * a null configuration with a default OuterConfiguration and, except isHMACKeyAlreadyPersisted,
 * first rejects a null context. enroll and reenroll generate a key pair; when offline mode is on
 * they also draw distinct random digest indices, store them, and return them with the public key
 * and a random entropy string. unenroll deletes the key pair and then clears the HMAC key and the
 * stored indices, and persistHMACKeyForOfflineMode is accepted only after online enrollment.
 * Checked exceptions from key handling are reported as StatusReasonCode values in the returned
 * response instead of being thrown.
 */
package com.rsa.mobile.android.authenticationsdk.trxsgn.enrollment;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.rsa.mobile.android.authenticationsdk.configuration.OuterConfiguration;
import com.rsa.mobile.android.authenticationsdk.configuration.OuterKeys;
import com.rsa.mobile.android.authenticationsdk.interfaces.TrxSgnEnrollmentHelper;
import com.rsa.mobile.android.authenticationsdk.interfaces.TrxSgnEnrollmentResponse;
import com.rsa.mobile.android.authenticationsdk.trxsgn.StatusReasonCode;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Utility;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

/**
 * This class helps with operations such as enrolling,re-enrolling or unenrolling a device.
 * <p/>
 * Also it provides information about enrollment status for offline and online mode.
 * <p/>
 * Once you enroll to online mode, you can enroll for offline mode. persistHMACKeyForOfflineMode
 * enables a user to use offline mode for digital signatures.
 */
public class TrxSgnDeviceEnrollmentHelper implements TrxSgnEnrollmentHelper {

    private static final String TAG = TrxSgnDeviceEnrollmentHelper.class.getName();

    /**
     * Constant defining the key size for the devices.
     */
    private static final int KEY_SIZE = 2048;

    private KeyStore keystore;

    /**
     * Created eagerly when the class loads, so getInstance normally returns this same object; any
     * instance created inside the package shares the static keyUtils below.
     */
    private static TrxSgnDeviceEnrollmentHelper deviceEnrollmentHelper = new TrxSgnDeviceEnrollmentHelper();

    /**
     * Static, so it is shared by every instance of this class; every key check, generation, lookup
     * and deletion goes through it.
     */
    private static KeyUtils keyUtils = new KeyUtils();

    /**
     * Although it is an instance method, it replaces the static KeyUtils, so the change affects
     * every instance and every later call, including calls made through getInstance.
     */
    public void setKeyUtils(KeyUtils keyUtils) {
        TrxSgnDeviceEnrollmentHelper.keyUtils = keyUtils;
    }

    /**
     * Package-private, so code outside this package obtains the object through getInstance.
     */
    TrxSgnDeviceEnrollmentHelper() {
    }

    /**
     * Provides access to this singleton.
     *
     * @return The singleton for this object.
     */
    public static TrxSgnDeviceEnrollmentHelper getInstance() {
        // The field is set at class load, so this branch runs only if the field has been set to
        // null elsewhere; it then creates a fresh instance.
        if (deviceEnrollmentHelper == null) {
            deviceEnrollmentHelper = new TrxSgnDeviceEnrollmentHelper();
        }
        return deviceEnrollmentHelper;

    }

    /**
     * Reports online enrollment as whether KeyUtils finds the key for this configuration. A null
     * context returns false with INVALID_CONTEXT_PARAMETER. Each caught key store, certificate,
     * algorithm or I/O error also returns false with its own code, and no exception is attached.
     * enroll, reenroll, unenroll and persistHMACKeyForOfflineMode branch only on the boolean, so
     * to them such an error reads as not enrolled.
     */
    @Override
    public IsEnrolledResponse isEnrolled(Context context, OuterConfiguration configuration) {
        Boolean isEnrolled = false;
        Log.d(TAG, "isEnrolled() called");
        boolean isPresent = false;

        if (context == null) {
            Log.d(TAG, "Context object passed is null");
            return new IsEnrolledResponse(false, StatusReasonCode.INVALID_CONTEXT_PARAMETER);
        }

        if (configuration == null) {
            Log.d(TAG, "Configuration object passed is null, will take default values");
            configuration = new OuterConfiguration();
        }

        try {
            isPresent = keyUtils.isKeyPresent(context, configuration);
            if (isPresent) {
                Log.i(TAG, "The device is already enrolled");
                isEnrolled = true;
            } else {
                Log.i(TAG, "The device is not enrolled");
                isEnrolled = false;
            }
        } catch (CertificateException ex) {
            return new IsEnrolledResponse(false, StatusReasonCode.CERTIFICATE_EXCEPTION);
        } catch (NoSuchAlgorithmException ex) {
            return new IsEnrolledResponse(false, StatusReasonCode.NO_SUCH_ALGORITHM_EXCEPTION);
        } catch (KeyStoreException ex) {
            return new IsEnrolledResponse(false, StatusReasonCode.KEYSTORE_EXCEPTION);
        } catch (IOException ex) {
            return new IsEnrolledResponse(false, StatusReasonCode.IO_EXCEPTION);
        }

        // Both outcomes of a completed check carry IS_ENROLLED_SUCCESSFUL, so callers must read
        // isEnrolled() for the answer, not the status code.
        return new IsEnrolledResponse(isEnrolled, StatusReasonCode.IS_ENROLLED_SUCCESSFUL);
    }

    /**
     * Creates the online key pair and, when offline mode is enabled, the digest indices and
     * entropy that go with it. An existing key yields DEVICE_ALREADY_ENROLLED with a null public
     * key, and nothing is regenerated. Each checked exception from key handling is attached to its
     * status code with setException and returned with a null public key. A non-numeric signature
     * length makes Integer.valueOf throw NumberFormatException, which none of the catch blocks
     * below handle, after the key pair has already been generated.
     */
    @Override
    public TrxSgnDeviceEnrollmentResponse enroll(Context context, OuterConfiguration configuration) {

        new Utility();
        if (context == null) {
            Log.d(TAG, "Context object passed is null");
            return new TrxSgnDeviceEnrollmentResponse(null, StatusReasonCode.INVALID_CONTEXT_PARAMETER);
        }

        if (configuration == null) {
            Log.d(TAG, "Configuration object passed is null, will take default values");
            configuration = new OuterConfiguration();
        }

        Log.d(TAG, "Online enroll() method invoked");

        TrxSgnDeviceEnrollmentResponse deviceEnrollResponse = null;

        // isEnrolled also returns false after a caught key store error, so such an error leads
        // here to an attempt to generate a new key pair.
        IsEnrolledResponse isEnrolledResponse = isEnrolled(context, configuration);

        if (isEnrolledResponse.isEnrolled()) {
            Log.i(TAG, "The device is already enrolled for online capabilities");
            deviceEnrollResponse = new TrxSgnDeviceEnrollmentResponse(null,
                    StatusReasonCode.DEVICE_ALREADY_ENROLLED);
        } else {
            try {

                // The key pair is created before the offline settings are read. An invalid
                // signature length deletes it again before returning.
                keyUtils.generateKeyPair(context, configuration);

                // Because our user wasn't enrolled (no existing keys) and the
                // key generation went well, create new value and store it in
                // SharedPreferences ...
                if (Utility.getConfigValue(configuration, OuterKeys.OFFLINE_MODE_ENABLED).equals("true")) {
                    Log.d(TAG, "Offline mode is enabled, entropy and indices will be generated");
                    String indices = null;

                    int offlineSignatureLength = Integer.valueOf(Utility.getConfigValue(
                            configuration, OuterKeys.OFFLINE_SIGNATURE_LENGTH));
                    int arraySize;

                    // Maps the signature length to the number of digest indices drawn: 8 gives 6,
                    // 10 gives 7 and 12 gives 9. Any other value, such as 9, ends enrollment with
                    // INVALID_OFFLINE_SIGNATURE_LENGTH.
                    if (offlineSignatureLength == 8) {
                        arraySize = 6;
                    } else if (offlineSignatureLength == 10) {
                        arraySize = 7;
                    } else if (offlineSignatureLength == 12) {
                        arraySize = 9;
                    } else {
                        Log.d(TAG,
                                "The signature length parameter has an illegal value, it should be 8,10 or 12");
                        // The key pair generated above is removed, so a retried enroll with a
                        // valid length can generate it again.
                        keyUtils.deleteKeyPair(context, configuration);
                        return new TrxSgnDeviceEnrollmentResponse(null,
                                StatusReasonCode.INVALID_OFFLINE_SIGNATURE_LENGTH);
                    }

                    SecureRandom secRandom = new SecureRandom();
                    int digestCodeIndicesArr[] = new int[arraySize];

                    // i advances only when a draw is accepted, so the loop repeats until arraySize
                    // distinct values are held. nextInt(31) yields 0 to 30, but unfilled slots
                    // still hold 0, so 0 always counts as present. The indices are therefore
                    // distinct values from 1 to 30, and with at most 9 needed out of 30 the loop
                    // ends.
                    for (int i = 0; i != arraySize; ) {
                        int random = secRandom.nextInt(31);
                        if (is_element_present(digestCodeIndicesArr, random) == false) {

                            digestCodeIndicesArr[i] = random;
                            i++;
                        }
                    }

                    // Joins the indices in draw order with commas and no spaces. A length of 8
                    // gives six entries, for example "14,3,27,9,30,21".
                    indices = String.valueOf(digestCodeIndicesArr[0]);
                    for (int i = 1; i < arraySize; i++) {
                        indices = indices + "," + digestCodeIndicesArr[i];
                    }

                    // Written to the preference file named by the configuration. commit writes
                    // synchronously, so the indices are stored before the response is returned.
                    // unenroll later removes the same "indices" key.
                    SharedPreferences preferences = context.getSharedPreferences(
                            Utility.getConfigValue(configuration, OuterKeys.SHARED_PREFERENCES_NAME),
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();

                    editor.putString("indices", indices);
                    editor.commit();

                    // get the entropy
                    int entropy = secRandom.nextInt(Integer.MAX_VALUE);
                    // nextInt(Integer.MAX_VALUE) gives 0 to 2147483646, returned as its decimal
                    // string. Unlike the indices, this code does not store the entropy on the
                    // device, so the returned response holds its only copy here.
                    String entropyStr = String.valueOf(entropy);

                    // Read back from KeyUtils after generation and returned so the caller can
                    // verify this device's signatures.
                    PublicKey publicKey = keyUtils.getPublicKey(context, configuration);

                    deviceEnrollResponse = new TrxSgnDeviceEnrollmentResponse(publicKey,
                            StatusReasonCode.DEVICE_SUCCESSFULLY_ENROLLED, indices, entropyStr);

                } else {
                    Log.d(TAG, "Offline mode is not enabled, entropy and indices will not be generated");
                    PublicKey publicKey = keyUtils.getPublicKey(context, configuration);
                    deviceEnrollResponse = new TrxSgnDeviceEnrollmentResponse(publicKey,
                            StatusReasonCode.DEVICE_SUCCESSFULLY_ENROLLED);
                }
            } catch (UnrecoverableEntryException ex) {
                // The caught exception is attached to the status code through setException before
                // it is returned, so callers can inspect the cause. The same pattern repeats for
                // each exception type below.
                StatusReasonCode statusReasonCode = StatusReasonCode.UNRECOVERABLE_ENTRY_EXCEPTION;
                statusReasonCode.setException(ex);
                return new TrxSgnDeviceEnrollmentResponse(null, statusReasonCode);

            } catch (InvalidKeySpecException ex) {
                StatusReasonCode statusReasonCode = StatusReasonCode.INVALID_KEY_SPEC_EXCEPTION;
                statusReasonCode.setException(ex);
                return new TrxSgnDeviceEnrollmentResponse(null, statusReasonCode);
            } catch (NoSuchAlgorithmException ex) {
                StatusReasonCode statusReasonCode = StatusReasonCode.NO_SUCH_ALGORITHM_EXCEPTION;
                statusReasonCode.setException(ex);
                return new TrxSgnDeviceEnrollmentResponse(null, statusReasonCode);
            } catch (CertificateException ex) {
                StatusReasonCode statusReasonCode = StatusReasonCode.CERTIFICATE_EXCEPTION;
                statusReasonCode.setException(ex);
                return new TrxSgnDeviceEnrollmentResponse(null, statusReasonCode);
            } catch (InvalidAlgorithmParameterException ex) {
                StatusReasonCode statusReasonCode = StatusReasonCode.INVALID_ALGORITHM_PARAMETER_EXCEPTION;
                statusReasonCode.setException(ex);
                return new TrxSgnDeviceEnrollmentResponse(null, statusReasonCode);
            } catch (KeyStoreException ex) {
                StatusReasonCode statusReasonCode = StatusReasonCode.KEYSTORE_EXCEPTION;
                statusReasonCode.setException(ex);
                return new TrxSgnDeviceEnrollmentResponse(null, statusReasonCode);
            } catch (IOException ex) {
                StatusReasonCode statusReasonCode = StatusReasonCode.IO_EXCEPTION;
                statusReasonCode.setException(ex);
                return new TrxSgnDeviceEnrollmentResponse(null, statusReasonCode);
            } catch (NoSuchProviderException ex) {
                StatusReasonCode statusReasonCode = StatusReasonCode.NO_SUCH_PROVIDER_EXCEPTION;
                statusReasonCode.setException(ex);
                return new TrxSgnDeviceEnrollmentResponse(null, statusReasonCode);
            }

        }
        // Reached for the already-enrolled case and for both successful branches; every failure
        // path has already returned.
        return deviceEnrollResponse;
    }


    /**
     * Replaces an existing enrollment. It first calls unenroll to drop the key pair, the HMAC key
     * and the stored indices. It then generates a new key pair and, in offline mode, new indices
     * and entropy, as enroll does, but reports DEVICE_SUCCESSFULLY_REENROLLED. A device with no
     * key gets DEVICE_NOT_ENROLLED, and nothing is created or removed.
     */
    @Override
    public TrxSgnDeviceEnrollmentResponse reenroll(Context context, OuterConfiguration configuration) {
        new Utility();
        if (context == null) {
            Log.d(TAG, "Context object passed is null");
            return new TrxSgnDeviceEnrollmentResponse(null, StatusReasonCode.INVALID_CONTEXT_PARAMETER);
        }

        if (configuration == null) {
            Log.d(TAG, "Configuration object passed is null, will take default values");
            configuration = new OuterConfiguration();
        }

        Log.d(TAG, "re-enroll() for online invoked");

        TrxSgnDeviceEnrollmentResponse re_enrollResponse = null;
        try {
            IsEnrolledResponse isEnrolledResponse = isEnrolled(context, configuration);
            if (isEnrolledResponse.isEnrolled()) {
                Log.d(TAG,
                        "The device is already enrolled, proceeding to delete the existing key and creating a new one. Also new indices and entropy will be generated");

                // The unenroll response is ignored, so key generation below runs even if the
                // deletion failed. In that case unenroll returned before clearing the HMAC key and
                // the indices.
                unenroll(context, configuration);

                keyUtils.generateKeyPair(context, configuration);
                if (Utility.getConfigValue(configuration, OuterKeys.OFFLINE_MODE_ENABLED).equals("true")) {
                    Log.d(TAG, "Offline mode is enabled, entropy and indices will be generated");
                    String indices = null;

                    int offlineSignatureLength = Integer.valueOf(Utility.getConfigValue(
                            configuration, OuterKeys.OFFLINE_SIGNATURE_LENGTH));
                    int arraySize;

                    if (offlineSignatureLength == 8) {
                        arraySize = 6;
                    } else if (offlineSignatureLength == 10) {
                        arraySize = 7;
                    } else if (offlineSignatureLength == 12) {
                        arraySize = 9;
                    } else {
                        Log.d(TAG,
                                "The signature length parameter has an illegal value, it should be 8,10 or 12");
                        // Returning here leaves the state unenroll produced plus the key pair
                        // generated above. The previous indices and HMAC key are not restored.
                        return new TrxSgnDeviceEnrollmentResponse(null,
                                StatusReasonCode.INVALID_OFFLINE_SIGNATURE_LENGTH);
                    }

                    SecureRandom secRandom = new SecureRandom();
                    int digestCodeIndicesArr[] = new int[arraySize];

                    // Same draw as in enroll: distinct indices from 1 to 30, because the zeroed
                    // unfilled slots make 0 always count as present.
                    for (int i = 0; i != arraySize; ) {
                        int random = secRandom.nextInt(31);
                        if (is_element_present(digestCodeIndicesArr, random) == false) {

                            digestCodeIndicesArr[i] = random;
                            i++;
                        }
                    }

                    indices = String.valueOf(digestCodeIndicesArr[0]);
                    for (int i = 1; i < arraySize; i++) {
                        indices = indices + "," + digestCodeIndicesArr[i];
                    }

                    SharedPreferences preferences = context.getSharedPreferences(
                            Utility.getConfigValue(configuration, OuterKeys.SHARED_PREFERENCES_NAME),
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();

                    // Written synchronously under the same "indices" key that enroll uses and
                    // unenroll removes.
                    editor.putString("indices", indices);
                    editor.commit();

                    // get the entropy
                    int entropy = secRandom.nextInt(Integer.MAX_VALUE);
                    String entropyStr = String.valueOf(entropy);

                    PublicKey publicKey = keyUtils.getPublicKey(context, configuration);

                    re_enrollResponse = new TrxSgnDeviceEnrollmentResponse(publicKey,
                            StatusReasonCode.DEVICE_SUCCESSFULLY_REENROLLED, indices, entropyStr);

                } else {
                    Log.d(TAG, "Offline mode is not enabled, entropy and indices will not be generated");

                    PublicKey publicKey = keyUtils.getPublicKey(context, configuration);

                    re_enrollResponse = new TrxSgnDeviceEnrollmentResponse(publicKey,
                            StatusReasonCode.DEVICE_SUCCESSFULLY_REENROLLED);

                }

            } else {
                Log.i(TAG, "The user is not enrolled yet: User should be enrolled before calling enroll");

                re_enrollResponse = new TrxSgnDeviceEnrollmentResponse(null,
                        StatusReasonCode.DEVICE_NOT_ENROLLED);

            }

        } catch (UnrecoverableEntryException ex) {
            // Exceptions from generating or reading the new key reach these handlers after
            // unenroll has already run, so the previous enrollment is not restored.
            StatusReasonCode statusReasonCode = StatusReasonCode.UNRECOVERABLE_ENTRY_EXCEPTION;
            statusReasonCode.setException(ex);
            return new TrxSgnDeviceEnrollmentResponse(null, statusReasonCode);

        } catch (InvalidKeySpecException ex) {
            StatusReasonCode statusReasonCode = StatusReasonCode.INVALID_KEY_SPEC_EXCEPTION;
            statusReasonCode.setException(ex);
            return new TrxSgnDeviceEnrollmentResponse(null, statusReasonCode);
        } catch (NoSuchAlgorithmException ex) {
            StatusReasonCode statusReasonCode = StatusReasonCode.NO_SUCH_ALGORITHM_EXCEPTION;
            statusReasonCode.setException(ex);
            return new TrxSgnDeviceEnrollmentResponse(null, statusReasonCode);
        } catch (CertificateException ex) {
            StatusReasonCode statusReasonCode = StatusReasonCode.CERTIFICATE_EXCEPTION;
            statusReasonCode.setException(ex);
            return new TrxSgnDeviceEnrollmentResponse(null, statusReasonCode);
        } catch (InvalidAlgorithmParameterException ex) {
            StatusReasonCode statusReasonCode = StatusReasonCode.INVALID_ALGORITHM_PARAMETER_EXCEPTION;
            statusReasonCode.setException(ex);
            return new TrxSgnDeviceEnrollmentResponse(null, statusReasonCode);
        } catch (KeyStoreException ex) {
            StatusReasonCode statusReasonCode = StatusReasonCode.KEYSTORE_EXCEPTION;
            statusReasonCode.setException(ex);
            return new TrxSgnDeviceEnrollmentResponse(null, statusReasonCode);
        } catch (IOException ex) {
            StatusReasonCode statusReasonCode = StatusReasonCode.IO_EXCEPTION;
            statusReasonCode.setException(ex);
            return new TrxSgnDeviceEnrollmentResponse(null, statusReasonCode);
        } catch (NoSuchProviderException ex) {
            StatusReasonCode statusReasonCode = StatusReasonCode.NO_SUCH_PROVIDER_EXCEPTION;
            statusReasonCode.setException(ex);
            return new TrxSgnDeviceEnrollmentResponse(null, statusReasonCode);
        }

        return re_enrollResponse;

    }

    /**
     * Disassociates a device from a user based on the <code>OuterConfiguration</code> supplied.
     *
     * @param context       The Android <code>Context</code> currently in use.
     * @param configuration The <code>Outerconfiguration<code> used to obtain preferences.
     * @return <code>TrxSgnEnrollmentResponse</code>.
     */
    @Override
    public TrxSgnEnrollmentResponse unenroll(Context context, OuterConfiguration configuration) {
        new Utility();

        // A null context returns before anything is touched. Otherwise the key pair is deleted
        // only when isEnrolled reports one, while the offline cleanup further down runs in both
        // cases.
        if (context == null) {
            Log.d(TAG, "Context object passed is null");
            return new TrxSgnDeviceEnrollmentResponse(null, StatusReasonCode.INVALID_CONTEXT_PARAMETER);
        }

        if (configuration == null) {
            Log.d(TAG, "Configuration object passed is null, will take default values");
            configuration = new OuterConfiguration();
        }

        Log.d(TAG, "unenroll() for online invoked");

        TrxSgnEnrollmentResponse unenrollResponse = null;

        IsEnrolledResponse isEnrolledReponse = isEnrolled(context, configuration);

        if (isEnrolledReponse.isEnrolled()) {
            Log.i(TAG, "Deleting the key/pair for the user");

            // A deletion error returns at once with the matching code and no attached exception,
            // and skips the HMAC key and indices cleanup below.
            try {
                keyUtils.deleteKeyPair(context, configuration);

            } catch (KeyStoreException ex) {
                Log.d(TAG, "Exception occurred while deleting the key pair");
                return new TrxSgnEnrollmentResponse(StatusReasonCode.KEYSTORE_EXCEPTION);

            } catch (CertificateException ex) {
                Log.d(TAG, "Exception occurred while deleting the key pair");
                return new TrxSgnEnrollmentResponse(StatusReasonCode.CERTIFICATE_EXCEPTION);
            } catch (NoSuchAlgorithmException ex) {
                Log.d(TAG, "Exception occurred while deleting the key pair");
                return new TrxSgnEnrollmentResponse(StatusReasonCode.NO_SUCH_ALGORITHM_EXCEPTION);
            } catch (IOException ex) {
                Log.d(TAG, "Exception occurred while deleting the key pair");
                return new TrxSgnEnrollmentResponse(StatusReasonCode.IO_EXCEPTION);
            }

            // A successful removal returns the device response subtype with a null public key, but
            // the not-enrolled branch returns the base response type. Callers should go by the
            // status code, not the class.
            unenrollResponse = new TrxSgnDeviceEnrollmentResponse(null,
                    StatusReasonCode.DEVICE_SUCCESSFULLY_UNENROLLED);

        } else {
            Log.i(TAG, "User not enrolled yet");
            unenrollResponse = new TrxSgnEnrollmentResponse(StatusReasonCode.DEVICE_NOT_ENROLLED);

        }

        Log.d(TAG, "Deleting the stored indices and calling unenroll offline");
        // Runs whether or not a key pair existed, so unenroll on a device that was never enrolled
        // still clears any stored HMAC key. The offline result is not merged into the returned
        // response.
        unenrollOfflineMode(context, configuration);

        //delete the stored indices for the user
        SharedPreferences indicesHolder = context.getSharedPreferences(
                Utility.getConfigValue(configuration, OuterKeys.SHARED_PREFERENCES_NAME),
                Context.MODE_PRIVATE);
        // apply writes to disk asynchronously, unlike the commit used when the indices are stored.
        // The in-memory preferences drop "indices" at once, so later reads in this process no
        // longer see it.
        SharedPreferences.Editor editor = indicesHolder.edit();
        editor.remove("indices");
        editor.apply();

        return unenrollResponse;
    }

    /**
     * Checks the shared preferences to determine whether the <code>hmac</code> key is currently persisted.
     *
     * @param context       The Android <code>Context</code> currently in use.
     * @param configuration The <code>Outerconfiguration<code> used to obtain preferences.
     * @return <code>true<code> if the <code>hmac</code> key is persisted.
     */
    @Override
    public boolean isHMACKeyAlreadyPersisted(Context context, OuterConfiguration configuration) {
        // Decides from the presence of the "hmack_key" entry alone; the stored value is never read
        // or checked.
        Boolean HMACKeyAlreadyPersisted = false;
        Log.d(TAG, "Checking whether the hmack key is already stored");
        new Utility();

        if (configuration == null) {
            Log.d(TAG, "Configuration object passed is null, will take default values");
            configuration = new OuterConfiguration();
        }

        // Unlike the other public methods, this one does not check the context for null, so
        // callers must pass a non-null context.
        SharedPreferences settings = context.getSharedPreferences(
                Utility.getConfigValue(configuration, OuterKeys.SHARED_PREFERENCES_NAME),
                Context.MODE_PRIVATE);
        if (settings.contains("hmack_key")) {
            Log.i(TAG, "Hmack key exists, the user is enrolled");
            HMACKeyAlreadyPersisted = true;

        } else {
            Log.i(TAG, "Hmack key does not exist,the user is not enrolled");
            HMACKeyAlreadyPersisted = false;

        }

        return HMACKeyAlreadyPersisted;
    }


    /**
     * Stores the <code>hmac</code> key in the shared preferences.
     *
     * @param hmacKey       The <code>hmac</code> key.
     * @param context       The Android <code>Context</code> currently in use.
     * @param configuration The <code>Outerconfiguration<code> used to obtain preferences.
     * @return <code>TrxSgnEnrollmentResponse<code>.
     */
    @Override
    public TrxSgnEnrollmentResponse persistHMACKeyForOfflineMode(
            String hmacKey, Context context, OuterConfiguration configuration) {

        // Stores the HMAC key for offline signing only when the device already holds an online key
        // pair. A null key returns HMAC_KEY_PARAMETER_INVALID, and a missing key pair returns
        // DEVICE_NOT_ENROLLED. An existing entry is never overwritten: a second call returns
        // DEVICE_ALREADY_ENROLLED_OFFLINE and keeps the first value, so replacing it needs
        // unenrollOfflineMode first.
        new Utility();

        if (context == null) {
            Log.d(TAG, "Context object passed is null");
            return new TrxSgnDeviceEnrollmentResponse(null, StatusReasonCode.INVALID_CONTEXT_PARAMETER);
        }

        if (configuration == null) {
            Log.d(TAG, "Configuration object passed is null, will take default values");
            configuration = new OuterConfiguration();
        }

        TrxSgnEnrollmentResponse enrollOfflineResponse = null;

        //check if hmac key is null
        if (hmacKey == null) {
            // Checked after the context and configuration, so a null context together with a null
            // key reports INVALID_CONTEXT_PARAMETER.
            return new TrxSgnEnrollmentResponse(StatusReasonCode.HMAC_KEY_PARAMETER_INVALID);
        }

        // check if the device is enrolled for online transaction
        IsEnrolledResponse isEnrolledReponse = isEnrolled(context, configuration);

        if (isEnrolledReponse.isEnrolled()) {

            // Check if the hmackey is already persisted
            if (isHMACKeyAlreadyPersisted(context, configuration) == false) { // means the key is not already stored for this user

                //persist the hmac key for this user
                SharedPreferences Indices = context.getSharedPreferences(
                        Utility.getConfigValue(configuration, OuterKeys.SHARED_PREFERENCES_NAME),
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = Indices.edit();

                // Stored as given under "hmack_key" with a synchronous commit; this is the entry
                // that isHMACKeyAlreadyPersisted and unenrollOfflineMode look for.
                editor.putString("hmack_key", hmacKey);
                editor.commit();

                enrollOfflineResponse = new TrxSgnEnrollmentResponse(
                        StatusReasonCode.HMAC_KEY_SUCCESSFULLY_PERSISTED);

            } else {
                // the user is already enrolled
                Log.d(TAG, "The device is already enrolled for offline processing");
                enrollOfflineResponse = new TrxSgnEnrollmentResponse(
                        StatusReasonCode.DEVICE_ALREADY_ENROLLED_OFFLINE);

            }

        } else {
            // the user is not enrolled for online mode
            enrollOfflineResponse = new TrxSgnEnrollmentResponse(StatusReasonCode.DEVICE_NOT_ENROLLED);

        }

        return enrollOfflineResponse;
    }

    /**
     * Deletes the stored <code>hmac</code> key from the shared preferences.
     *
     * @param context       The Android <code>Context</code> currently in use.
     * @param configuration The <code>Outerconfiguration<code> used to obtain preferences.
     * @return <code>TrxSgnEnrollmentResponse<code>.
     */
    public TrxSgnEnrollmentResponse unenrollOfflineMode(Context context, OuterConfiguration configuration) {
        // Removes the stored HMAC key without checking online enrollment, so it still works after
        // the key pair is gone. unenroll calls it after its key step unless that deletion threw.
        new Utility();

        if (context == null) {
            Log.d(TAG, "Context object passed is null");
            return new TrxSgnDeviceEnrollmentResponse(null, StatusReasonCode.INVALID_CONTEXT_PARAMETER);
        }

        if (configuration == null) {
            Log.d(TAG, "Configuration object passed is null, will take default values");
            configuration = new OuterConfiguration();
        }

        TrxSgnEnrollmentResponse unenrollOfflineResponse = null;
        // Only an existing entry is removed. A missing one returns DEVICE_NOT_ENROLLED_OFFLINE and
        // changes nothing.
        if (isHMACKeyAlreadyPersisted(context, configuration)) { // means the key is already stored
            Log.i(TAG, "Deleting the stored hmack key");

            // delete the stored hmak key for the user
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    Utility.getConfigValue(configuration, OuterKeys.SHARED_PREFERENCES_NAME),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // apply updates the in-memory preferences at once. An immediate
            // isHMACKeyAlreadyPersisted or persistHMACKeyForOfflineMode call in this process
            // therefore sees the key as gone before the disk write finishes.
            editor.remove("hmack_key");
            editor.apply();

            unenrollOfflineResponse = new TrxSgnEnrollmentResponse(
                    StatusReasonCode.DEVICE_SUCCESSFULLY_UENROLLED_OFFLINE);

        } else {
            // the user is not enrolled for offline processing
            Log.i(TAG, "The device is not enrolled for offline processing");
            unenrollOfflineResponse = new TrxSgnEnrollmentResponse(
                    StatusReasonCode.DEVICE_NOT_ENROLLED_OFFLINE);

        }

        return unenrollOfflineResponse;
    }

    /**
     * Checks whether a value is already present in the array, to avoid duplicates when
     * generating random numbers for it.
     *
     * @param args  The array.
     * @param input The value to check.
     * @return <code>true</code> if the value is present, <code>false</code> otherwise.
     */
    public Boolean is_element_present(int[] args, int input) {
        // Scans the whole array, filled slots or not, and stops at the first match. A freshly
        // allocated array therefore reports 0 as present from the start. The result is a boxed
        // Boolean that callers compare with == false, which unboxes it.
        Boolean status = false;
        for (int index = 0; index < args.length; index++) {
            if (input == args[index]) {
                status = true;
                break;
            }
        }
        return status;

    }

}
