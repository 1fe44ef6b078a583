/*
 * Encrypts and decrypts file contents with keys looked up for the configured user, and also offers
 * a byte-wise XOR and a one-shot AES/CBC string encryption. Both file helpers fetch keys through
 * createKey before any I/O and hand the cipher work to SimpleCrypto. Writing stores the
 * ciphertext's string form as text. Reading parses only the first line of the file back into a
 * CipherTextIvMac before decrypting.
 */
package com.rsa.mobile.android.authenticationsdk.utils;

import android.util.Base64;

import com.rsa.mobile.android.authenticationsdk.configuration.Configuration;
import com.rsa.mobile.android.authenticationsdk.configuration.Keys;
import com.rsa.mobile.android.authenticationsdk.db.EncryptionKeysDB;
import com.rsa.mobile.android.authenticationsdk.log.RsaLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    private final static String TAG = CryptoUtils.class.getName();

    /**
     * Encrypts a buffer content and stores it in an encrypted format into a file
     *
     * @param fileName The file name/location
     * @param buffer   The buffer to store into a file
     * @return error code
     */
    public static int writeFileContent(String fileName, byte[] buffer) {

        long start;
        long end;

        start = System.currentTimeMillis();
        // Keys are resolved first, so when none are stored for the user the method returns 1
        // without creating or touching the file.
        SimpleCrypto.SecretKeys secretKeys = createKey();
        if (secretKeys == null)
            return 1;
        try {
            String ciphertext = SimpleCrypto.encrypt(buffer, secretKeys).toString();

            PrintWriter out = new PrintWriter(fileName);
            out.print(ciphertext);
            out.flush();
            out.close();

        } catch (Exception e) {
            RsaLog.e(TAG, e.getMessage(), e);
            // Any exception from encryption or writing is logged and reported as 10; 0 is returned
            // only after the file was written.
            return 10;
        }
        end = System.currentTimeMillis();
        RsaLog.d(TAG, "Took " + (end - start) + " ms reading " + fileName + " size " + buffer.length);
        return 0;
    }

    /**
     * Returns the decrypted bytes, or null when no keys exist for the user or when reading,
     * parsing or decrypting throws.
     */
    public static byte[] readFileContent(String fileName) {
        long start;
        long end;

        byte[] buffer = null;
        start = System.currentTimeMillis();
        SimpleCrypto.SecretKeys secretKeys = createKey();
        if (secretKeys == null)
            return null;
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(new File(fileName)));
            // Only the first line is read, so the stored ciphertext string must not span lines.
            String cipherBlock = bufferedReader.readLine();
            bufferedReader.close();

            buffer = SimpleCrypto.decrypt(new SimpleCrypto.CipherTextIvMac(cipherBlock), secretKeys);
            end = System.currentTimeMillis();
            RsaLog.d(TAG, "Took " + (end - start) + " ms reading " + fileName + " size " + buffer.length);

        } catch (Exception e) {
            RsaLog.e(TAG, e.getMessage(), e);
        }
        return buffer;
    }


    public static SimpleCrypto.SecretKeys createKey() {
        // May return null; both file helpers check for that before using the keys.
        SimpleCrypto.SecretKeys secretKeys = EncryptionKeysDB.get(Configuration.getString(Keys.USER));
        return secretKeys;
    }

    public static byte[] xor(byte[] data, byte[] key) {
        // The output is as long as the shorter input and the key is not repeated; for example, 5
        // data bytes with a 3-byte key give 3 bytes, and the last 2 data bytes are dropped.
        int length = Math.min(data.length, key.length);
        byte[] xoredData = new byte[length];
        for (int i = 0; i < length; i++) {
            xoredData[i] = (byte) (data[i] ^ key[i]);
        }
        return xoredData;
    }

    public static String encrypt(String seed, String ivx, String cleartext) {
        try {
            // seed and ivx are used as raw UTF-8 bytes, so the key must be 16, 24 or 32 bytes and
            // the IV 16 bytes, or init throws and null is returned.
            IvParameterSpec iv = new IvParameterSpec(ivx.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(seed.getBytes("UTF-8"), "AES");


            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            // The cleartext is encoded with the platform default charset, unlike seed and ivx.
            byte[] encrypted = cipher.doFinal(cleartext.getBytes());
            System.out.println("encrypted string: "
                    + Base64.encodeToString(encrypted, Base64.DEFAULT));

            // Base64.DEFAULT wraps long output into lines and ends it with a newline.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return null;
    }

}
