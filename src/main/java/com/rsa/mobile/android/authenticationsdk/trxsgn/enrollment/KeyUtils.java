/*
 * Creates, reads, checks and deletes one RSA key pair for the SDK, stored under names taken from
 * the configuration. On API level 18 and above the pair lives in the Android keystore under the
 * alias from the KEYSTORE_NAME setting. Below 18 it is generated in software and kept as Base64
 * strings in the shared preferences file named by SHARED_PREFERENCES_NAME. The storage chosen
 * depends only on the device API level, so generate, get, check and delete all look in the same
 * place on a given device. Every public method takes the same instance lock, and both getters turn
 * any failure into a null result instead of an exception.
 */
package com.rsa.mobile.android.authenticationsdk.trxsgn.enrollment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.rsa.mobile.android.authenticationsdk.configuration.OuterConfiguration;
import com.rsa.mobile.android.authenticationsdk.configuration.OuterKeys;
import com.rsa.mobile.android.authenticationsdk.log.RsaLog;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Utility;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.concurrent.locks.ReentrantLock;

import javax.security.auth.x500.X500Principal;

public class KeyUtils {

    private static final String TAG = KeyUtils.class.getName();
    /**
     * Per-instance lock, not static: it makes key operations run one at a time only among callers
     * sharing this KeyUtils object, while separate instances can still touch the same alias
     * concurrently.
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * It generates the public/private key & stores them in keystore.
     *
     * @param context       Application context
     * @param configuration The configuration object passed in to the SDK
     * @throws NoSuchProviderException "No Such Provider" exception
     */
    public void generateKeyPair(Context context, OuterConfiguration configuration) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {

        // Taken before any work so that generation cannot interleave with a read or delete on this
        // instance; the finally below releases it even when generation throws.
        lock.lock();
        try {
            RsaLog.i(TAG, "Proceeding to generate public/private key");
            // The validity window runs from the current moment to the same moment ten calendar
            // years later, and both keystore specs below use this pair of bounds.
            Calendar notBefore = Calendar.getInstance();
            Calendar notAfter = Calendar.getInstance();
            notAfter.add(Calendar.YEAR, 10);

            // API 18 to 22 use the legacy KeyPairGeneratorSpec and API 23 and up use
            // KeyGenParameterSpec; both generate the pair inside AndroidKeyStore under the
            // configured alias.
            if (Build.VERSION.SDK_INT >= 18) {
                if (Build.VERSION.SDK_INT < 23) {
                    RsaLog.d(TAG, "API level < 23, so storing the key pair in the keystore");
                    KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                            .setAlias(Utility.getConfigValue(configuration, OuterKeys.KEYSTORE_NAME))
                            .setSubject(new X500Principal("CN=Sample Name, O=Android Authority"))
                            .setSerialNumber(BigInteger.ONE)
                            .setStartDate(notBefore.getTime())
                            .setEndDate(notAfter.getTime())
                            .build();

                    KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                    kpg.initialize(spec);
                    // The returned pair is not kept, because the keystore persists it under the
                    // alias and the getters fetch it back by that alias.
                    kpg.generateKeyPair();
                } else {

                    //if API level is 23(M) or above we will use the key generator to generate the key inside keystore
                    RsaLog.d(TAG, "API level > 23, so storing the key pair in the keystore");
                    // The keystore enforces these authorizations, so the key can only be used to
                    // encrypt, decrypt or sign with SHA-256 digests, PKCS#1 padding and ECB; any
                    // other transformation is rejected when the key is used.
                    KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                            Utility.getConfigValue(configuration, OuterKeys.KEYSTORE_NAME),
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_SIGN)
                            .setCertificateSubject(new X500Principal("CN=Sample Name, O=Android Authority"))
                            .setCertificateSerialNumber(BigInteger.ONE)
                            .setDigests(KeyProperties.DIGEST_SHA256)
                            .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                            .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                            .setKeyValidityStart(notBefore.getTime())
                            .setKeyValidityEnd(notAfter.getTime())
                            .build();

                    KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                    kpg.initialize(spec);
                    kpg.generateKeyPair();
                }
            } else {

                //if API level < 18 we will use Shared Preferences to store the key-pair
                RsaLog.d(TAG, "API level <18, so storing the key pair in the shared preferences");
                // Below API 18 there is no AndroidKeyStore provider, so a 2048-bit pair is made
                // with the default provider in software.
                KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
                kpg.initialize(2048);
                KeyPair keyPair = kpg.genKeyPair();
                PrivateKey privateKey = keyPair.getPrivate();
                // getEncoded yields X.509 SubjectPublicKeyInfo bytes for the public key and PKCS#8
                // bytes for the private key, which getPublicKey and getPrivateKey rebuild with the
                // matching spec classes.
                String publicKey = Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_PADDING);
                String privKey = Base64.encodeToString(privateKey.getEncoded(), Base64.NO_PADDING);

                SharedPreferences.Editor editor = context.getSharedPreferences(Utility.getConfigValue(configuration, OuterKeys.SHARED_PREFERENCES_NAME), Context.MODE_PRIVATE).edit();
                editor.putString("PublicKey", publicKey);
                editor.putString("PrivateKey", privKey);
                // apply updates the in-memory preferences at once and writes to disk
                // asynchronously, so a read on the same preferences right after this call already
                // sees both strings.
                editor.apply();
            }

        } finally {
            lock.unlock();
        }
    }

    /**
     * This method extracts the public key from the keystore
     *
     * @param context       Application Context
     * @param configuration The configuration object passed in to the SDK
     * @return PublicKey public key
     */
    public PublicKey getPublicKey(Context context, OuterConfiguration configuration) throws KeyStoreException, UnrecoverableEntryException, NoSuchAlgorithmException, IOException, CertificateException, InvalidKeySpecException {
        lock.lock();

        try {
            RsaLog.i(TAG, "Proceeding to extract the public key");

            if (Build.VERSION.SDK_INT >= 18) {
                RsaLog.i(TAG, "Extracting the public key from the keystore");

                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                // AndroidKeyStore has to be loaded before use, and it takes no stream or password,
                // hence the two null arguments.
                keyStore.load(null, null);

                // Generating the public key on Android API level 28 & above
                if (Build.VERSION.SDK_INT >= 28) {
                    // If the alias is absent, getCertificate returns null and the resulting
                    // NullPointerException lands in the catch below, so the method returns null.
                    return keyStore.getCertificate(Utility.getConfigValue(configuration, OuterKeys.KEYSTORE_NAME)).getPublicKey();
                }

                // Generating the public key on Android API level between 18 & 27
                KeyStore.Entry entry = keyStore.getEntry(Utility.getConfigValue(configuration, OuterKeys.KEYSTORE_NAME), null);
                // On API 18 to 27 the entry is fetched and cast to PrivateKeyEntry; a missing
                // alias gives a null entry and a non key pair entry fails the cast, and both end
                // in the catch.
                return ((KeyStore.PrivateKeyEntry) entry).getCertificate().getPublicKey();
            } else {
                RsaLog.i(TAG, "Extracting the public key from shared preferences");
                SharedPreferences prefs = context.getSharedPreferences(
                        Utility.getConfigValue(configuration, OuterKeys.SHARED_PREFERENCES_NAME),
                        Context.MODE_PRIVATE);

                // The stored Base64 string is decoded back into X.509 bytes. A value that does not
                // hold a valid encoded key makes decoding or key building throw, which the catch
                // turns into null.
                String publicKey = prefs.getString("PublicKey", "");
                byte[] bytes = Base64.decode(publicKey, Base64.DEFAULT);
                X509EncodedKeySpec spec = new X509EncodedKeySpec(bytes);
                return KeyFactory.getInstance("RSA").generatePublic(spec);
            }
        } catch (Throwable t) {
            // Every failure, checked or not, is swallowed here, so callers must read null as no
            // usable public key rather than expect the declared exceptions.
            return null;
        } finally {
            lock.unlock();
        }
    }

    /**
     * This method extracts the private key from the keystore
     *
     * @param context       Application Context
     * @param configuration The configuration object passed in to the SDK
     * @return PrivateKey private key
     */

    public PrivateKey getPrivateKey(Context context, OuterConfiguration configuration) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException, UnrecoverableEntryException, InvalidKeySpecException {
        RsaLog.i(TAG, "Proceeding to extract the private key");
        lock.lock();

        try {
            // The branches follow the same API split as generateKeyPair: 18 to 22 and 23 and up
            // read AndroidKeyStore, and anything lower reads shared preferences.
            if (Build.VERSION.SDK_INT >= 18 && Build.VERSION.SDK_INT <= 22) {
                RsaLog.i(TAG, "Extracting the private key from the keystore. API level between 18 & 22");
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null, null);
                KeyStore.Entry entry = keyStore.getEntry(Utility.getConfigValue(configuration, OuterKeys.KEYSTORE_NAME), null);
                // If the key under the alias is not an RSAPrivateKey, the cast throws and the
                // catch returns null.
                return ((RSAPrivateKey) ((KeyStore.PrivateKeyEntry) entry).getPrivateKey());
            } else if (Build.VERSION.SDK_INT >= 23) {
                RsaLog.i(TAG, "Extracting the private key from the keystore. API level 23 or above");

                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null, null);

                // Generating the private key on Android API level 28 & above
                if (Build.VERSION.SDK_INT >= 28) {
                    // getKey is called with no password. It returns null when the alias is
                    // missing, and that null passes straight through as the result.
                    return ((PrivateKey) keyStore.getKey(Utility.getConfigValue(configuration, OuterKeys.KEYSTORE_NAME), null));
                }

                // Generating the private key on Android API level between 23 & 27
                KeyStore.Entry entry = keyStore.getEntry(Utility.getConfigValue(configuration, OuterKeys.KEYSTORE_NAME), null);
                // API 23 to 27 read the same key through its entry; a null or non key pair entry
                // throws, and the catch returns null.
                return ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
            } else {
                RsaLog.i(TAG, "Extracting the private key from the shared preferences. API level 17 or below");

                SharedPreferences prefs = context.getSharedPreferences(
                        Utility.getConfigValue(configuration, OuterKeys.SHARED_PREFERENCES_NAME),
                        Context.MODE_PRIVATE);

                // The PKCS#8 string written by generateKeyPair is decoded and rebuilt with the
                // default RSA KeyFactory.
                String privateKey = prefs.getString("PrivateKey", "");
                byte[] bytes = Base64.decode(privateKey, Base64.DEFAULT);
                PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(bytes);
                return KeyFactory.getInstance("RSA").generatePrivate(spec);
            }
        } catch (Throwable t) {
            // As in getPublicKey, any failure becomes null instead of one of the declared
            // exceptions.
            return null;
        } finally {
            lock.unlock();
        }
    }

    /**
     * This method deletes the key pair from the keystore
     *
     * @param context       Application Context
     * @param configuration The configuration object passed in to the SDK
     * @throws KeyStoreException        "Key Store" exception
     * @throws CertificateException     "Certificate" exception
     * @throws NoSuchAlgorithmException "No Such Algorithm" exception
     * @throws IOException              "IO" exception
     */
    public void deleteKeyPair(Context context, OuterConfiguration configuration) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        lock.lock();
        try {
            RsaLog.i(TAG, "Proceeding to delete the key pair");

            if (Build.VERSION.SDK_INT >= 18) {
                RsaLog.i(TAG, "Proceeding to delete the key pair from the keystore");

                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null, null);

                RsaLog.i(TAG, "Deleting the key/pair for the user");
                // Removing the alias entry drops the private key and its certificate together, so
                // getPublicKey and getPrivateKey both return null afterwards.
                keyStore.deleteEntry(Utility.getConfigValue(configuration, OuterKeys.KEYSTORE_NAME));
            } else {

                RsaLog.i(TAG, "Proceeding to delete the key pair from the shared preferences");
                SharedPreferences.Editor editor = context.getSharedPreferences(Utility.getConfigValue(configuration, OuterKeys.SHARED_PREFERENCES_NAME), Context.MODE_PRIVATE).edit();
                // Both strings are removed in one editor, so after apply isKeyPresent reports
                // false below API 18.
                editor.remove("PublicKey");
                editor.remove("PrivateKey");
                editor.apply();
            }
        } finally {
            lock.unlock();
        }

    }

    /**
     * This method responsible for checking public private key are present or not
     *
     * @param context       Application Context
     * @param configuration The configuration object passed in to the SDK
     * @return true if exists else false
     */
    public boolean isKeyPresent(Context context, OuterConfiguration configuration) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        lock.lock();

        try {
            if (Build.VERSION.SDK_INT >= 18) {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null, null);

                // Only the alias is checked here, not whether the entry under it holds a usable
                // key pair.
                if (keyStore.containsAlias(Utility.getConfigValue(configuration, OuterKeys.KEYSTORE_NAME))) {
                    RsaLog.i(TAG, "The key pair is present in the keystore");
                    return true;
                } else {
                    RsaLog.i(TAG, "The key pair does not exist in the keystore");
                    return false;
                }
            } else {
                SharedPreferences sharedPreferences = context.getSharedPreferences(
                        Utility.getConfigValue(configuration, OuterKeys.SHARED_PREFERENCES_NAME),
                        Context.MODE_PRIVATE);

                // Both entries must exist; a store holding only one of the two strings counts as
                // absent, which matches the pair that generateKeyPair writes and deleteKeyPair
                // removes.
                if (sharedPreferences.contains("PublicKey") && sharedPreferences.contains("PrivateKey")) {
                    RsaLog.i(TAG, "The key pair is present in the shared preferences");
                    return true;
                } else {
                    RsaLog.i(TAG, "The key pair is not present in the shared preferences");
                    return false;
                }
            }
        } finally {
            lock.unlock();
        }
    }
}
