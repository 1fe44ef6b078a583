package com.rsa.mobile.android.authenticationsdk.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password based encryption with an integrity check. A password and a salt give two keys through
 * PBKDF2: an AES key that encrypts (AES-CBC, PKCS5 padding, a fresh random IV per message) and an
 * HMAC-SHA256 key that signs IV and ciphertext. decrypt checks the signature before it decrypts,
 * so a changed or truncated value fails instead of giving garbage. The text form of a message is
 * "iv:mac:ciphertext", each part Base64 on a single line.
 */
public class SimpleCrypto
{
    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String CIPHER = "AES";
    private static final String HMAC_ALGORITHM = "HmacSHA256";
    private static final String PBE_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final int PBE_ITERATION_COUNT = 10000;
    private static final int AES_KEY_LENGTH_BITS = 128;
    private static final int HMAC_KEY_LENGTH_BITS = 256;
    private static final int IV_LENGTH_BYTES = 16;
    private static final int BASE64_FLAGS = Base64.NO_WRAP;
    private static final String UTF8 = "UTF-8";

    /**
     * Base64 form of a salt, as generateKeyFromPassword takes it.
     */
    public static String saltString(byte[] salt)
    {
        return Base64.encodeToString(salt, BASE64_FLAGS);
    }

    /**
     * Derives both keys from the password and the Base64 salt. The same password and salt always
     * give the same keys.
     */
    public static SecretKeys generateKeyFromPassword(String password, String salt) throws GeneralSecurityException
    {
        byte[] saltBytes = Base64.decode(salt, BASE64_FLAGS);
        PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), saltBytes, PBE_ITERATION_COUNT,
                AES_KEY_LENGTH_BITS + HMAC_KEY_LENGTH_BITS);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(PBE_ALGORITHM);
        byte[] keyBytes = keyFactory.generateSecret(keySpec).getEncoded();
        keySpec.clearPassword();

        // The first bits are the AES key, the rest the HMAC key.
        byte[] confidentialityKeyBytes = Arrays.copyOfRange(keyBytes, 0, AES_KEY_LENGTH_BITS / 8);
        byte[] integrityKeyBytes = Arrays.copyOfRange(keyBytes, AES_KEY_LENGTH_BITS / 8,
                (AES_KEY_LENGTH_BITS + HMAC_KEY_LENGTH_BITS) / 8);

        return new SecretKeys(new SecretKeySpec(confidentialityKeyBytes, CIPHER),
                new SecretKeySpec(integrityKeyBytes, HMAC_ALGORITHM));
    }

    public static CipherTextIvMac encrypt(String plaintext, SecretKeys secretKeys)
            throws UnsupportedEncodingException, GeneralSecurityException
    {
        return encrypt(plaintext.getBytes(UTF8), secretKeys);
    }

    public static CipherTextIvMac encrypt(byte[] plaintext, SecretKeys secretKeys) throws GeneralSecurityException
    {
        byte[] iv = new byte[IV_LENGTH_BYTES];
        new SecureRandom().nextBytes(iv);

        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeys.confidentialityKey, new IvParameterSpec(iv));
        byte[] cipherText = cipher.doFinal(plaintext);

        byte[] mac = generateMac(iv, cipherText, secretKeys.integrityKey);
        return new CipherTextIvMac(cipherText, iv, mac);
    }

    /**
     * Throws GeneralSecurityException when the MAC does not match, i.e. the value was changed or
     * the keys are not the ones it was encrypted with.
     */
    public static byte[] decrypt(CipherTextIvMac civ, SecretKeys secretKeys) throws GeneralSecurityException
    {
        byte[] computedMac = generateMac(civ.iv, civ.cipherText, secretKeys.integrityKey);
        if (!MessageDigest.isEqual(computedMac, civ.mac))
        {
            throw new GeneralSecurityException("MAC check failed: the ciphertext was altered or the keys are wrong");
        }

        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKeys.confidentialityKey, new IvParameterSpec(civ.iv));
        return cipher.doFinal(civ.cipherText);
    }

    public static String decryptString(CipherTextIvMac civ, SecretKeys secretKeys)
            throws UnsupportedEncodingException, GeneralSecurityException
    {
        return new String(decrypt(civ, secretKeys), UTF8);
    }

    // HMAC-SHA256 over iv followed by ciphertext
    private static byte[] generateMac(byte[] iv, byte[] cipherText, SecretKey integrityKey) throws GeneralSecurityException
    {
        Mac mac = Mac.getInstance(HMAC_ALGORITHM);
        mac.init(integrityKey);
        mac.update(iv);
        mac.update(cipherText);
        return mac.doFinal();
    }

    /**
     * The two keys derived from one password: AES for confidentiality, HMAC for integrity.
     */
    public static class SecretKeys
    {
        private final SecretKey confidentialityKey;
        private final SecretKey integrityKey;

        public SecretKeys(SecretKey confidentialityKey, SecretKey integrityKey)
        {
            this.confidentialityKey = confidentialityKey;
            this.integrityKey = integrityKey;
        }
    }

    /**
     * An encrypted message: ciphertext, the IV it was encrypted with and the MAC over both.
     */
    public static class CipherTextIvMac
    {
        private static final String PART_SEPARATOR = ":";

        private final byte[] cipherText;
        private final byte[] iv;
        private final byte[] mac;

        public CipherTextIvMac(byte[] cipherText, byte[] iv, byte[] mac)
        {
            this.cipherText = cipherText;
            this.iv = iv;
            this.mac = mac;
        }

        /**
         * Parses the form toString gives, "iv:mac:ciphertext" in Base64. Anything else (null,
         * another number of parts, bad Base64) throws IllegalArgumentException.
         */
        public CipherTextIvMac(String base64IvMacCiphertext)
        {
            if (base64IvMacCiphertext == null)
            {
                throw new IllegalArgumentException("Cannot parse a null value");
            }
            String[] parts = base64IvMacCiphertext.trim().split(PART_SEPARATOR);
            if (parts.length != 3)
            {
                throw new IllegalArgumentException("Cannot parse iv:mac:ciphertext");
            }
            this.iv = Base64.decode(parts[0], BASE64_FLAGS);
            this.mac = Base64.decode(parts[1], BASE64_FLAGS);
            this.cipherText = Base64.decode(parts[2], BASE64_FLAGS);
        }

        @Override
        public String toString()
        {
            return Base64.encodeToString(iv, BASE64_FLAGS) + PART_SEPARATOR
                    + Base64.encodeToString(mac, BASE64_FLAGS) + PART_SEPARATOR
                    + Base64.encodeToString(cipherText, BASE64_FLAGS);
        }
    }
}
