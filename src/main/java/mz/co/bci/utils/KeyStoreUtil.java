package mz.co.bci.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import mz.co.bci.banking.ApplicationClass;

/**
 * Encrypts and decrypts the logins that EntitiesFactor saves. AES-256 in GCM mode with a key that
 * is generated once and kept, Base64 encoded, in the app's private "keystore_util" preferences
 * (a file apart from EntitiesFactor's "bbox", so clearing that one keeps the key). A cipher text is
 * Base64 of a random 12-byte IV followed by the encrypted bytes and the 16-byte tag.
 */
public class KeyStoreUtil {

    private static final String TAG = "KeyStoreUtil";
    private static final String PREFERENCES = "keystore_util";
    private static final String PREF_KEY = "aes_key";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH_BITS = 128;

    private final SecureRandom random = new SecureRandom();

    /**
     * Encrypts both strings with fresh IVs. The map holds them under "key" and "value". Returns
     * null when encryption fails.
     */
    public Map<String, String> ency(String key, String value) {
        try {
            SecretKey secretKey = getSecretKey();
            Map<String, String> encrypted = new HashMap<>();
            encrypted.put("key", encrypt(key, secretKey));
            encrypted.put("value", encrypt(value, secretKey));
            return encrypted;
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "Encryption failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Reverses ency for one string. A null input gives null. Text that was not produced with the
     * kept key, or was altered, makes this throw.
     */
    public String decrypt(String encrypted) throws GeneralSecurityException {
        if (encrypted == null) {
            return null;
        }
        byte[] data;
        try {
            data = Base64.decode(encrypted, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("Not a Base64 cipher text", e);
        }
        if (data.length < IV_LENGTH) {
            throw new GeneralSecurityException("Cipher text too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getSecretKey(),
                new GCMParameterSpec(TAG_LENGTH_BITS, data, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private String encrypt(String plain, SecretKey secretKey) throws GeneralSecurityException {
        if (plain == null) {
            return null;
        }
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(TAG_LENGTH_BITS, iv));
        byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * Reads the kept key, generating and storing it on first use. Synchronized on the class so two
     * instances cannot each store a different first key.
     */
    private static SecretKey getSecretKey() throws GeneralSecurityException {
        synchronized (KeyStoreUtil.class) {
            SharedPreferences preferences = ApplicationClass.getAppContext()
                    .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String stored = preferences.getString(PREF_KEY, null);
            if (stored != null) {
                return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
            }
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            SecretKey secretKey = generator.generateKey();
            // commit, not apply: the key must be on disk before anything encrypted with it is.
            preferences.edit()
                    .putString(PREF_KEY, Base64.encodeToString(secretKey.getEncoded(), Base64.NO_WRAP))
                    .commit();
            return secretKey;
        }
    }
}
