/*
 * Gives the bundled authentication SDK, under Robolectric, the fingerprint hardware and the
 * Android key store it expects. install registers a security provider named "AndroidKeyStore" and
 * empties the shared ENTRIES map; it also turns on the fingerprint feature, biometric answer and
 * permissions through Robolectric shadows. The provider's KeyStore service and its RSA and EC
 * KeyPairGenerator services share ENTRIES. Generators create pairs with another installed provider
 * and file them under the KeyGenParameterSpec alias. The key store reads and removes entries from
 * that same map and wraps each public key in a KeyCertificate, so pairs generated earlier are
 * found by alias later. install must run before the SDK generates or looks up keys.
 */
package mz.co.bci;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.security.keystore.KeyGenParameterSpec;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host parts a device has and the Robolectric host lacks, for the bundled authentication SDK
 * (com.rsa.mobile.android.authenticationsdk), whose own code runs unchanged:
 * - a fingerprint sensor with an enrolled finger: the FEATURE_FINGERPRINT system feature, a
 *   BiometricManager that answers BIOMETRIC_SUCCESS (Robolectric's shadow) and the USE_BIOMETRIC
 *   permission granted; the prompt itself is Robolectric's ShadowBiometricPrompt;
 * - the Android key store: a java.security.Provider named "AndroidKeyStore" (stands in for the
 *   platform's keystore provider) with the KeyStore type "AndroidKeyStore" and RSA / EC key pair
 *   generators that take a KeyGenParameterSpec and keep the generated pairs in memory under the
 *   spec's alias.
 */
public final class SdkHost {
    /**
     * Used both as the provider's name and as the KeyStore type, so lookups of the
     * "AndroidKeyStore" type find this provider.
     */
    private static final String NAME = "AndroidKeyStore";
    /** The key store's entries: alias -> generated pair. */
    private static final Map<String, KeyPair> ENTRIES = new ConcurrentHashMap<>();

    /**
     * Only static methods; the class is never instantiated.
     */
    private SdkHost() {
    }

    /** Adds the fingerprint sensor and the key store; the key store starts empty. */
    public static void install(Application app) {
        // Replaced on every install: a provider left by an earlier sandbox holds another class's map.
        Security.removeProvider(NAME);
        // addProvider appends at the lowest priority; it is found by its name and its
        // "AndroidKeyStore" type.
        Security.addProvider(new KeyStoreProvider());
        // Pairs from an earlier test are dropped, so the key store starts empty.
        ENTRIES.clear();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        BiometricManager biometricManager = app.getSystemService(BiometricManager.class);
        ShadowBiometricManager shadowBiometricManager = Shadow.extract(biometricManager);
        // setCanAuthenticate(true) makes the BiometricManager report that authentication is
        // possible.
        shadowBiometricManager.setCanAuthenticate(true);
        // Both the newer and the older biometric permissions are granted.
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC, Manifest.permission.USE_FINGERPRINT);
    }

    /** A device without a fingerprint sensor. */
    public static void removeFingerprintSensor(Application app) {
        // Only the system feature is turned off; the biometric manager and permissions stay as
        // install left them.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, false);
    }

    private static final class KeyStoreProvider extends Provider {
        private static final long serialVersionUID = 1L;

        KeyStoreProvider() {
            super(NAME, "1.0", "In-memory stand-in for the Android key store");
            // newInstance is overridden because Service's default builds the class named here by
            // reflection; here the instance is built directly.
            putService(new Service(this, "KeyStore", NAME, MemoryKeyStore.class.getName(), null, null) {
                @Override
                public Object newInstance(Object param) {
                    return new MemoryKeyStore();
                }
            });
            // The loop variable is final so each anonymous service keeps its own algorithm.
            for (final String algorithm : new String[]{"RSA", "EC"}) {
                putService(new Service(this, "KeyPairGenerator", algorithm, MemoryKeyPairGenerator.class.getName(), null, null) {
                    @Override
                    public Object newInstance(Object param) {
                        return new MemoryKeyPairGenerator(algorithm);
                    }
                });
            }
        }
    }

    /** Generates the pair with the JDK's own provider and files it under the spec's alias. */
    private static final class MemoryKeyPairGenerator extends KeyPairGeneratorSpi {
        private final String algorithm;
        /**
         * Null until initialize receives a KeyGenParameterSpec. Calling generateKeyPair first ends
         * in IllegalStateException.
         */
        private KeyGenParameterSpec spec;

        MemoryKeyPairGenerator(String algorithm) {
            this.algorithm = algorithm;
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            // Only spec-based initialization is accepted, since the alias comes from the spec.
            throw new UnsupportedOperationException("the Android key store needs a KeyGenParameterSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("expected a KeyGenParameterSpec");
            }
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = null;
                // Uses the first other provider offering the algorithm, in preference order. This
                // one is skipped so the generator does not call itself. If there is no other
                // provider, generator stays null and the call ends in IllegalStateException.
                for (Provider p : Security.getProviders("KeyPairGenerator." + algorithm)) {
                    if (!NAME.equals(p.getName())) {
                        generator = KeyPairGenerator.getInstance(algorithm, p);
                        break;
                    }
                }
                // An EC spec that names its parameters, such as a curve, uses them. Otherwise the
                // spec's size is used when above 0, or else 2048 for RSA and 256 for EC.
                if ("EC".equals(algorithm) && spec.getAlgorithmParameterSpec() != null) {
                    generator.initialize(spec.getAlgorithmParameterSpec());
                } else {
                    generator.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : ("RSA".equals(algorithm) ? 2048 : 256));
                }
                KeyPair pair = generator.generateKeyPair();
                // A second pair under the same alias replaces the first.
                ENTRIES.put(spec.getKeystoreAlias(), pair);
                return pair;
            } catch (Exception e) {
                // Checked exceptions are wrapped because generateKeyPair may not throw them.
                throw new IllegalStateException(e);
            }
        }
    }

    /** A self-description of the public key, as the key store's certificate for an alias. */
    private static final class KeyCertificate extends Certificate {
        private static final long serialVersionUID = 1L;
        private final PublicKey publicKey;

        KeyCertificate(PublicKey publicKey) {
            // The type is reported as X.509, but the encoded form is the bare public key.
            super("X.509");
            this.publicKey = publicKey;
        }

        @Override
        public byte[] getEncoded() {
            // Returns the public key's own encoding, not a certificate structure.
            return publicKey.getEncoded();
        }

        @Override
        public void verify(PublicKey key) {
        }

        @Override
        public void verify(PublicKey key, String sigProvider) {
        }

        @Override
        public String toString() {
            return "KeyCertificate[" + publicKey.getAlgorithm() + "]";
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }
    }

    private static final class MemoryKeyStore extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            // The password is ignored. The private key is returned, or null for an unknown alias.
            KeyPair pair = ENTRIES.get(alias);
            return pair == null ? null : pair.getPrivate();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate c = engineGetCertificate(alias);
            // A chain of exactly one certificate, or null when the alias is unknown.
            return c == null ? null : new Certificate[]{c};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyPair pair = ENTRIES.get(alias);
            return pair == null ? null : new KeyCertificate(pair.getPublic());
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
            KeyPair pair = ENTRIES.get(alias);
            // Combines the private key with the one-certificate chain; protParam is ignored.
            return pair == null ? null
                    : new KeyStore.PrivateKeyEntry(pair.getPrivate(), engineGetCertificateChain(alias));
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // No creation time is kept, so a known alias reports the time of the call.
            return ENTRIES.containsKey(alias) ? new Date() : null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // The public key is taken from chain[0], so the chain must hold at least one
            // certificate.
            ENTRIES.put(alias, new KeyPair(chain[0].getPublicKey(), (PrivateKey) key));
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            // Raw key bytes cannot be stored.
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            // Certificate-only entries cannot be stored.
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            // Enumerates the map's live key set, which is weakly consistent under concurrent
            // changes.
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            // Every entry holds a private key, so any known alias is a key entry.
            return ENTRIES.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            // No entry is a certificate-only entry.
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, KeyPair> e : ENTRIES.entrySet()) {
                // Finds the alias whose public key equals the certificate's public key; null when
                // none does.
                if (e.getValue().getPublic().equals(cert.getPublicKey())) {
                    return e.getKey();
                }
            }
            return null;
        }

        /**
         * Nothing is written: entries live only in ENTRIES.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        /**
         * Nothing is read: loading with a null stream leaves ENTRIES as it is.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
