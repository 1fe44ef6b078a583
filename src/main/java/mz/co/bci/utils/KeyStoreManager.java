/*
 * Keeps one AES secret key in a KeyStore of the platform's default type, loaded empty and never
 * saved to a stream by this class. The constructor must run first: it creates the store, wraps the
 * given password as the entry protection and initializes the store. savePrivateKey generates a new
 * key and stores it under an alias equal to the store type name, replacing any earlier one.
 * getPrivateKey reads that same entry back with the same protection. Checked exceptions are caught
 * and logged or printed.
 */
package mz.co.bci.utils;

import android.util.Log;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class KeyStoreManager {


    private String keyStoreName;
    private KeyStore keyStore;
    private KeyStore.ProtectionParameter protectionParameter;


    public KeyStoreManager(char[] password) {

        try {
            keyStoreName = KeyStore.getDefaultType();
            keyStore = KeyStore.getInstance(keyStoreName);

            protectionParameter = new KeyStore.PasswordProtection(password);
            char[] pass = { 'X', 'X', 'X', 'X', 'X', 'X', '\0', '\0', '\0', '\0' };
            keyStoreLoad(pass);

        } catch (KeyStoreException e) {
            Log.e("KeyStoreManager", "Problem verified. " + e.getMessage());
        }


    }

    private void keyStoreLoad(char[] password) {

        try {

            // A null stream initializes an empty store; until load is called, setEntry and
            // getEntry throw KeyStoreException.
            keyStore.load(null, password);

        } catch (CertificateException|IOException|NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }


    public void savePrivateKey() {

        SecretKey secretKey = null;
        try {
            secretKey = KeyGenerator.getInstance("AES").generateKey();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        KeyStore.Entry entry = new KeyStore.SecretKeyEntry(secretKey);

        try {
            keyStore.setEntry(keyStoreName, entry, protectionParameter);

        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
    }

    public void getPrivateKey() {

        try {
           KeyStore.Entry entry = keyStore.getEntry(keyStoreName, protectionParameter);
           if (entry != null) {
               entry.getAttributes();
           }

        } catch (KeyStoreException|UnrecoverableEntryException|NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

    }

}
