/*
 * Produces a transaction's approval result in one of two ways. The online path signs a payload
 * with the device private key. The offline path turns an HMAC of the transaction into a short user
 * code. Both online entry points go through generate_signature, which hashes the nonce with
 * SHA-256, appends the decision flags, signs the bytes with SHA256withRSA and Base64-encodes the
 * result. The offline methods first RSA-decrypt an HMAC key kept in SharedPreferences using the
 * same private key, then take bytes of the HMAC-SHA256 output at stored indices to form the code.
 * Checked failures come back as a StatusReasonCode inside the response rather than being thrown,
 * and configuration lookups go through Utility.getConfigValue so that unset values fall back to
 * defaults.
 */
package com.rsa.mobile.android.authenticationsdk.trxsgn;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.rsa.mobile.android.authenticationsdk.configuration.OuterConfiguration;
import com.rsa.mobile.android.authenticationsdk.configuration.OuterKeys;
import com.rsa.mobile.android.authenticationsdk.interfaces.TrxSgnTransactionProcessor;
import com.rsa.mobile.android.authenticationsdk.trxsgn.enrollment.KeyUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds no state apart from the static log tag. Each call builds its own KeyUtils, Signature,
 * Cipher and Mac, so calls do not share crypto objects.
 */
public class TransactionProcessorImpl implements TrxSgnTransactionProcessor
{

    private static final String TAG = TransactionProcessorImpl.class.getName();

    /**
     * Signs the supplied nonce and labels the outcome with one of four status codes. The
     * transaction's isEditable flag, not HybridTransactionState, decides between the hybrid and
     * the plain online labels. A signature is produced on rejection too, because the decision is
     * part of the signed bytes. The transaction and the nonce are dereferenced without null
     * checks, so callers must pass non-null values.
     */
    @Override
    public SignedTransaction processOnlineTransactionInternal(Transaction trxToBeAuthorised,
            boolean userDecision,boolean HybridTransactionState, String strNonce, Context context,
            OuterConfiguration configuration)
    {
        // Based on the userDecision generate the signature appropriately
            StatusReasonCode statusReasonCode;
            // Every branch either returns early with a null signature and the failure code, or
            // reaches the final return holding a successful response. The outcome labels are
            // therefore reported only together with a real signature.
            GenerateSignatureResponse res;

            // userDecision selects the approve or reject pair of outcomes. All four branches make
            // the same generate_signature call, so only the reported status code differs between
            // them.
            if (userDecision)
            {
                // If User Accepts the online Transaction
                if(trxToBeAuthorised.isEditable()) {
                    // If User Accepts the Hybrid Online Transaction
                    res = generate_signature(userDecision,HybridTransactionState, strNonce, context,
                            configuration);
                    if (!(res.getStatusReasonCode().equals(StatusReasonCode.SIGNATURE_GENERATED_SUCCESSFULLY)))
                    {
                        return new SignedTransaction(
                                null, res.getStatusReasonCode(), userDecision,HybridTransactionState);
                    }
                    // Chosen only after a successful signature. For example, userDecision true on
                    // an editable transaction yields HYBRID_TRANSACTION_APPROVED.
                    statusReasonCode = StatusReasonCode.HYBRID_TRANSACTION_APPROVED;
                }
                else {
                    Log.d("testing message","Online transaction verified so transaction is approved");
                    // If User Accepts the Online Transaction
                    res = generate_signature(userDecision,HybridTransactionState, strNonce, context,
                            configuration);
                    if (!(res.getStatusReasonCode().equals(StatusReasonCode.SIGNATURE_GENERATED_SUCCESSFULLY)))
                    {
                        return new SignedTransaction(
                                null, res.getStatusReasonCode(), userDecision,HybridTransactionState);
                    }
                    statusReasonCode = StatusReasonCode.ONLINE_TRANSACTION_APPROVED;
                }
            }
            else
            {

                // isEditable decides again here. A rejected editable transaction gets the hybrid
                // code whatever HybridTransactionState holds, although that flag is still signed.
                if(trxToBeAuthorised.isEditable())
                {
                    // If User rejects the Hybrid Online Transaction
                     Log.d(TAG, "User clicked on Reject in Hybrid mode");
                     // The status is assigned before signing here. If signing fails, the failure
                     // code is returned instead, so the rejection code reaches the caller only
                     // alongside a signature.
                     statusReasonCode =  StatusReasonCode.HYBRID_TRANSACTION_REJECTED;
                     res = generate_signature(userDecision,HybridTransactionState, strNonce, context,
                        configuration);
                     if (!(res.getStatusReasonCode().equals(StatusReasonCode.SIGNATURE_GENERATED_SUCCESSFULLY))
                     )
                     {
                        return new SignedTransaction(
                                null, res.getStatusReasonCode(), userDecision,HybridTransactionState);
                     }
                 }

                else
                {
                    // If User rejects the Online Transaction
                    Log.d(TAG, "Online transaction rejected");
                    statusReasonCode = StatusReasonCode.ONLINE_TRANSACTION_REJECTED;
                    res = generate_signature(userDecision,HybridTransactionState, strNonce, context,
                            configuration);
                    if (!(res.getStatusReasonCode().equals(StatusReasonCode.SIGNATURE_GENERATED_SUCCESSFULLY))
                            )
                    {
                    return new SignedTransaction(
                            null, res.getStatusReasonCode(), userDecision,HybridTransactionState);
                      }
                }
            }
            // res holds a successful response at this point, because each branch returned early on
            // any other code.
            Log.d(TAG, "Signed Trx is " + res.getSignature());
            return new SignedTransaction(
                    res.getSignature(), statusReasonCode, userDecision,HybridTransactionState);
        
    }

    /**
     * Public online entry point that checks its inputs before signing. Unlike the internal
     * variant, it builds the nonce from the transaction itself. On success it reports
     * SIGNATURE_GENERATED_SUCCESSFULLY rather than an approved or rejected code.
     */
    @Override
    public SignedTransaction processOnlineTransaction(Transaction trxToBeAuthorised,
            boolean userDecision, boolean HybridTransactionState, Context context, OuterConfiguration configuration)
    {
        GenerateSignatureResponse res;
        // The context is checked before the transaction, so when both are null the caller sees
        // INVALID_CONTEXT_PARAMETER.
        if (context == null)
        {
            Log.d(TAG, "Context object passed is null");
            StatusReasonCode statusReasonCode = StatusReasonCode.INVALID_CONTEXT_PARAMETER;
            return new SignedTransaction(
                    null, statusReasonCode,userDecision,HybridTransactionState);

        }
        if (trxToBeAuthorised == null)
        {
            Log.d(TAG, "Transaction object passed is null");
            StatusReasonCode statusReasonCode = StatusReasonCode.INVALID_TRANSACTION_PARAMETER;
            return new SignedTransaction(
                    null, statusReasonCode,userDecision,HybridTransactionState);

        }
        // A null configuration is replaced with a default one rather than rejected. Every later
        // getConfigValue lookup can then fall back to its built-in values.
        if (configuration == null)
        {
            Log.d(TAG, "Configuration object passed is null, will take default values");
            configuration = new OuterConfiguration();
        }
        // The transaction supplies its own payload string, which becomes the SHA-256 input in
        // generate_signature.
        String strNonce = trxToBeAuthorised.getOnlineStringForSignature();
        Log.d(TAG, "The payload string with trx id is built");
        res = generate_signature(userDecision,HybridTransactionState, strNonce, context,
                configuration);
        // On failure, the specific exception code from generate_signature is passed straight
        // through with a null signature.
        if (!(res.getStatusReasonCode().equals(StatusReasonCode.SIGNATURE_GENERATED_SUCCESSFULLY)))
        {
            Log.d(TAG, "Signature generation failed");
            StatusReasonCode statusReasonCode = res.getStatusReasonCode();
            return new SignedTransaction(
                    null, statusReasonCode,userDecision,HybridTransactionState);
        }
        Log.d(TAG, "Signature generated successfully");
        StatusReasonCode statusReasonCode = StatusReasonCode.SIGNATURE_GENERATED_SUCCESSFULLY;
        return new SignedTransaction(
                res.getSignature(), statusReasonCode,userDecision,HybridTransactionState);
    }

    /**
     * Signs SHA-256(nonce) followed by the UTF-8 text of both flags. For example, userDecision
     * true and HybridTransactionState false give the 9 bytes of "truefalse", so 32 + 9 = 41 bytes
     * are signed. The signature is Base64 with NO_WRAP, so it contains no line breaks. Each
     * checked exception maps to its own StatusReasonCode with a null signature. Unchecked ones,
     * such as those from a null nonce, propagate to the caller.
     */
    private GenerateSignatureResponse generate_signature(boolean userDecision,
            boolean HybridTransactionState, String strNonce, Context context, OuterConfiguration configuration)
    {
        Log.d(TAG, "Proceeding to generate the signature");
        Signature sig = null;
        String signatureStr = null;
        try
        {
            // Generate digest of the payload string

            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // strNonce must be non-null. Calling toString on a String returns the same text.
            byte[] hash = md.digest(strNonce.toString().getBytes("UTF-8"));
            // Get private key from the keystore

            KeyUtils keyUtils = new KeyUtils();
            // KeyUtils resolves the private key from the context and configuration. Keystore,
            // certificate and key-spec errors it raises end up in the matching catch clauses
            // below.
            PrivateKey key = keyUtils.getPrivateKey(context,  configuration);
            // SHA256withRSA hashes its input itself, so the already-hashed nonce is digested a
            // second time together with the flag bytes.
            sig = Signature.getInstance("SHA256withRSA");
            sig.initSign(key);
            // Appending the flags makes the signature differ for the same nonce depending on the
            // decision, for example "truetrue" versus "falsetrue".
            String userDecisionString = String.valueOf(userDecision)+String.valueOf(HybridTransactionState);
            byte[] userDecisionBytes = userDecisionString.getBytes("UTF-8");
            // Digest bytes go first and flag bytes after them. Changing this layout changes every
            // signature produced.
            byte[] allBytesToBeSigned = new byte[hash.length + userDecisionBytes.length];
            System.arraycopy(hash, 0, allBytesToBeSigned, 0, hash.length);
            System.arraycopy(userDecisionBytes, 0, allBytesToBeSigned, hash.length,
                    userDecisionBytes.length);
            sig.update(allBytesToBeSigned);
            byte[] signatureBytes = sig.sign();
            signatureStr = Base64.encodeToString(signatureBytes, Base64.NO_WRAP);
        }
        catch (UnsupportedEncodingException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.UNSUPPORTED_ENCODING_EXCEPTION;
            // The caught exception is attached to the status code so the caller can inspect the
            // cause. Every catch clause in this file follows the same pattern.
            statusReasonCode.setException(e);
            return new GenerateSignatureResponse(null, statusReasonCode);
        }
        catch (SignatureException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.SIGNATURE_EXCEPTION;
            statusReasonCode.setException(e);
            return new GenerateSignatureResponse(null, statusReasonCode);
        }
        catch (InvalidKeyException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.INVALID_KEY_EXCEPTION;
            statusReasonCode.setException(e);
            return new GenerateSignatureResponse(null, statusReasonCode);
        }
        catch (NoSuchAlgorithmException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.NO_SUCH_ALGORITHM_EXCEPTION;
            statusReasonCode.setException(e);
            return new GenerateSignatureResponse(null, statusReasonCode);
        }
        catch (InvalidKeySpecException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.INVALID_KEY_SPEC_EXCEPTION;
            statusReasonCode.setException(e);
            return new GenerateSignatureResponse(null, statusReasonCode);
        }
        catch (CertificateException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.CERTIFICATE_EXCEPTION;
            statusReasonCode.setException(e);
            return new GenerateSignatureResponse(null, statusReasonCode);
        }
        catch (UnrecoverableEntryException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.UNRECOVERABLE_ENTRY_EXCEPTION;
            statusReasonCode.setException(e);
            return new GenerateSignatureResponse(null, statusReasonCode);
        }
        catch (KeyStoreException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.KEYSTORE_EXCEPTION;
            statusReasonCode.setException(e);
            return new GenerateSignatureResponse(null, statusReasonCode);
        }
        catch (IOException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.IO_EXCEPTION;
            statusReasonCode.setException(e);
            return new GenerateSignatureResponse(null, statusReasonCode);
        }
       
        // Reached only when no exception was caught, so signatureStr is set.
        return new GenerateSignatureResponse(
                signatureStr, StatusReasonCode.SIGNATURE_GENERATED_SUCCESSFULLY);
    }

    /**
     * Computes the offline user code without checking its arguments. Context, transaction and
     * configuration must all be non-null: configuration is read before the try block, and the
     * context and transaction are dereferenced directly. Otherwise it follows the same steps as
     * processOfflineTransaction. Every response carries true as its third argument and the
     * bio-authentication flag as its fourth.
     */
    @Override
    public OfflineTransactionProcessResponse processOfflineTransactionInternal(
            Transaction trxToBeAuthorised, Context context, OuterConfiguration configuration)
    {
        // Step 1: get hmac key and indices from preferences and decrypt the
        // hmac key

        byte[] decryptedBytes = null;
        // Declared outside the try so that the indices and the decrypted key read there are still
        // available for the HMAC step after it.
        String hmacKeyStr = null;
        String indicesStr = null;

         Log.d(TAG, "Extracting the hmac key and indices for offline processing");
         //get the status of Bio authentication flag
         new Utility();
         // Exact, case-sensitive match: only the string "true" enables the flag. An unset or empty
         // value becomes "false" through getConfigValue, and any other text also gives false.
         boolean bioAuth =  Utility.getConfigValue(
         configuration,
         OuterKeys.BIO_AUTHENTICATION_MODE)
         .equals("true") ? true : false;

        try
        {
            KeyUtils keyUtils = new KeyUtils();
            // The private key is loaded before the preferences are read, so a keystore failure is
            // reported even when the stored HMAC key is also missing.
            PrivateKey key = keyUtils.getPrivateKey(context, configuration);
            // Read sharedpreferences

            SharedPreferences prefs =
                    context.getSharedPreferences(
                            Utility.getConfigValue(
                                    configuration,
                                    OuterKeys.SHARED_PREFERENCES_NAME),
                            Context.MODE_PRIVATE);

            // Both entries are read from the preferences file named by SHARED_PREFERENCES_NAME,
            // which defaults to trsdk_shared_preferences. A missing entry comes back as null.
            hmacKeyStr = prefs.getString("hmack_key", null);
            indicesStr = prefs.getString("indices", null);

            // validate hmac Key

            if (hmacKeyStr == null)
            {
                // Returned before any decryption. The indices are checked only when the key entry
                // exists, so a missing key masks a missing indices entry.
                StatusReasonCode statusReasonCode = StatusReasonCode.HMAC_KEY_RETRIEVAL_FAILED;
                return new OfflineTransactionProcessResponse(
                        null, statusReasonCode, true,bioAuth);
            }

            // validate indices

            if (indicesStr == null)
            {
                StatusReasonCode statusReasonCode = StatusReasonCode.INDICES_RETRIEVAL_FAILED;
                return new OfflineTransactionProcessResponse(
                        null, statusReasonCode, true,bioAuth);
            }

            Log.d(TAG, "Proceeding to decryption of hmack key for use in offline mode");

            // The stored value is Base64 text of the RSA-encrypted HMAC key. Decrypting it with
            // the private key yields the raw key bytes used for the HMAC.
            byte[] bytesHmacKeyStr = Base64.decode(hmacKeyStr, Base64.DEFAULT);

            // PKCS#1 v1.5 padding must match the scheme the HMAC key was encrypted with. A
            // mismatch surfaces as BAD_PADDING_EXCEPTION.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);

            decryptedBytes = cipher.doFinal(bytesHmacKeyStr);
        }
        catch (NoSuchAlgorithmException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.NO_SUCH_ALGORITHM_EXCEPTION;
            statusReasonCode.setException(e);
            return new OfflineTransactionProcessResponse(
                    null, statusReasonCode, true,bioAuth);
        }
        catch (InvalidKeyException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.INVALID_KEY_EXCEPTION;
            statusReasonCode.setException(e);
            return new OfflineTransactionProcessResponse(
                    null, statusReasonCode, true,bioAuth);
        }
        catch (NoSuchPaddingException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.NO_SUCH_PADDING_EXCEPTION;
            statusReasonCode.setException(e);
            return new OfflineTransactionProcessResponse(
                    null, statusReasonCode, true,bioAuth);
        }
        catch (BadPaddingException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.BAD_PADDING_EXCEPTION;
            statusReasonCode.setException(e);
            return new OfflineTransactionProcessResponse(
                    null, statusReasonCode, true,bioAuth);
        }
        catch (IllegalBlockSizeException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.ILLEGAL_BLOCK_SIZE_EXCEPTION;
            statusReasonCode.setException(e);
            return new OfflineTransactionProcessResponse(
                    null, statusReasonCode, true,bioAuth);
        }
        catch (InvalidKeySpecException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.INVALID_KEY_SPEC_EXCEPTION;
            statusReasonCode.setException(e);
            return new OfflineTransactionProcessResponse(
                    null, statusReasonCode, true,bioAuth);
        }
        catch (CertificateException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.CERTIFICATE_EXCEPTION;
            statusReasonCode.setException(e);
            return new OfflineTransactionProcessResponse(
                    null, statusReasonCode, true,bioAuth);
        }
        catch (UnrecoverableEntryException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.UNRECOVERABLE_ENTRY_EXCEPTION;
            statusReasonCode.setException(e);
            return new OfflineTransactionProcessResponse(
                    null, statusReasonCode, true,bioAuth);
        }
        catch (KeyStoreException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.KEYSTORE_EXCEPTION;
            statusReasonCode.setException(e);
            return new OfflineTransactionProcessResponse(
                    null, statusReasonCode, true,bioAuth);
        }
        catch (IOException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.IO_EXCEPTION;
            statusReasonCode.setException(e);
            return new OfflineTransactionProcessResponse(
                    null, statusReasonCode, true,bioAuth);
        }

        // The HMAC message is the transaction's digest string followed by the raw
        // bio-authentication setting, for example the fields text plus "false" when the setting is
        // unset. The code therefore changes when that setting changes.
        String signingFieldsStr = trxToBeAuthorised.getTransactionStringForDigesting();

        Log.d(TAG, "Bio Auth enabled status is : "+Utility.getConfigValue(
                configuration,
                OuterKeys.BIO_AUTHENTICATION_MODE));

        //append the already existting signingFieldsStr with bioAuth status
       signingFieldsStr= signingFieldsStr.concat(Utility.getConfigValue(
                configuration,
                OuterKeys.BIO_AUTHENTICATION_MODE));

        // Generate the signature based on hmac key and signing fields

        // Extract the indices from the stored string
        String[] indicesToBeExtracted = indicesStr.split(",");

        // computed signature string
        String userCode = "";
        // Create an array to store the bytes that need to be base64 encoded
        byte[] arrayToBeBase64Encoded = new byte[indicesToBeExtracted.length];
        // HMAC-SHA256 gives 32 bytes, and each comma-separated index picks one of them in the
        // order listed. For example, indices "3,0,31" give a 3-byte array holding bytes 3, 0 and
        // 31. An entry that is not a decimal integer, or that falls outside 0 to 31, throws an
        // unchecked exception that these catch clauses do not handle.
        try
        {
            Mac mac = Mac.getInstance("HmacSHA256");
            // The decrypted bytes are used unchanged as the HMAC key, so their length sets the key
            // size.
            SecretKeySpec secretKey = new SecretKeySpec(decryptedBytes, "HmacSHA256");

            mac.init(secretKey);
            byte[] encodedBytes = mac.doFinal(signingFieldsStr.getBytes("UTF-8"));

            for (int i = 0; i < indicesToBeExtracted.length; i++)
            {
                arrayToBeBase64Encoded[i] =
                        encodedBytes[Integer.parseInt(indicesToBeExtracted[i])];
            }
        }
        catch (NoSuchAlgorithmException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.NO_SUCH_ALGORITHM_EXCEPTION;
            statusReasonCode.setException(e);
            return new OfflineTransactionProcessResponse(
                    null, statusReasonCode, true,bioAuth);
        }
        catch (InvalidKeyException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.INVALID_KEY_EXCEPTION;
            statusReasonCode.setException(e);
            return new OfflineTransactionProcessResponse(
                    null, statusReasonCode, true,bioAuth);
        }
        catch (UnsupportedEncodingException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.UNSUPPORTED_ENCODING_EXCEPTION;
            statusReasonCode.setException(e);
            return new OfflineTransactionProcessResponse(
                    null, statusReasonCode, true,bioAuth);
        }
        // convert the encoded bytes to string
        userCode = Base64.encodeToString(arrayToBeBase64Encoded, Base64.DEFAULT);
        // Seven bytes Base64-encode to twelve characters ending in "==", and the DEFAULT flag
        // appends a newline, making thirteen. Dropping the last three leaves the ten data
        // characters. For any other index count, the encoded text is returned with whatever
        // padding and newline it has.
        if (indicesToBeExtracted.length == 7)
        {
            //if the 7 character code is to be sent, discard the extra 3 characters
            userCode = userCode.substring(0, userCode.length()-3);
        }

        return new OfflineTransactionProcessResponse(
                userCode, StatusReasonCode.OFFLINE_PROCESSING_COMPLETED, true,bioAuth);
    }

    /**
     * Offline entry point that checks its inputs first. A null configuration is replaced before
     * bioAuth is read, because getConfigValue dereferences the configuration. The context check
     * then comes before the transaction check. After that it decrypts the stored HMAC key, HMACs
     * the transaction string plus the bio-authentication setting, and encodes the bytes at the
     * stored indices.
     */
    @Override
    public OfflineTransactionProcessResponse processOfflineTransaction(
            Transaction trxToBeAuthorised, Context context, OuterConfiguration configuration)
    {
        // Step 1: get hmac key and indices from preferences and decrypt the
        // hmac key

        byte[] decryptedBytes = null;
        String hmacKeyStr = null;
        String indicesStr = null;

        Log.d(TAG, "extracting the hmac key and indices for offline processing");

        // This defaulting must stay ahead of the bioAuth lookup below, which reads the
        // configuration.
        if (configuration == null)
        {
            Log.d(TAG, "Configuration object passed is null, will take default values");
            configuration = new OuterConfiguration();
        }

        //get the status of Bio authentication flag
        new Utility();
        boolean bioAuth =  Utility.getConfigValue(
                configuration,
                OuterKeys.BIO_AUTHENTICATION_MODE)
                .equals("true") ? true : false;

        // These checks run after bioAuth is known, so even an invalid-parameter response carries
        // the bio-authentication flag.
        if (context == null)
        {
            Log.d(TAG, "Context object passed is null");
            StatusReasonCode statusReasonCode = StatusReasonCode.INVALID_CONTEXT_PARAMETER;

            return new OfflineTransactionProcessResponse(
                    null, statusReasonCode, true,bioAuth);
        }

        if (trxToBeAuthorised == null)
        {
            Log.d(TAG, "Transaction object passed is null");
            StatusReasonCode statusReasonCode = StatusReasonCode.INVALID_TRANSACTION_PARAMETER;

            return new OfflineTransactionProcessResponse(
                    null, statusReasonCode, true,bioAuth);
        }
        try
        {
            KeyUtils keyUtils = new KeyUtils();
            // Same order as the internal variant: a key loading failure takes precedence over a
            // missing HMAC key or indices entry.
            PrivateKey key = keyUtils.getPrivateKey(context, configuration);
            // Read sharedpreferences

            SharedPreferences prefs =
                    context.getSharedPreferences(
                            Utility.getConfigValue(
                                    configuration,
                                    OuterKeys.SHARED_PREFERENCES_NAME),
                            Context.MODE_PRIVATE);

            hmacKeyStr = prefs.getString("hmack_key", null);
            indicesStr = prefs.getString("indices", null);

            // validate hmac Key

            if (hmacKeyStr == null)
            {
                StatusReasonCode statusReasonCode = StatusReasonCode.HMAC_KEY_RETRIEVAL_FAILED;

                return new OfflineTransactionProcessResponse(
                        null, statusReasonCode, true,bioAuth);
            }

            // validate indices

            if (indicesStr == null)
            {
                StatusReasonCode statusReasonCode = StatusReasonCode.INDICES_RETRIEVAL_FAILED;

                return new OfflineTransactionProcessResponse(
                        null, statusReasonCode, true,bioAuth);
            }

            Log.d(TAG, "Proceeding to decryption for use in offline mode");

            byte[] bytesHmacKeyStr = Base64.decode(hmacKeyStr, Base64.DEFAULT);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);

            // doFinal throws BadPaddingException when the PKCS#1 padding check fails, for example
            // if the bytes were encrypted under a different key pair.
            decryptedBytes = cipher.doFinal(bytesHmacKeyStr);

        }
        catch (InvalidKeyException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.INVALID_KEY_EXCEPTION;
            statusReasonCode.setException(e);
            return new OfflineTransactionProcessResponse(
                    null, statusReasonCode, true,bioAuth);
        }
        catch (NoSuchPaddingException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.NO_SUCH_PADDING_EXCEPTION;
            statusReasonCode.setException(e);
            return new OfflineTransactionProcessResponse(
                    null, statusReasonCode, true,bioAuth);
        }
        catch (BadPaddingException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.BAD_PADDING_EXCEPTION;
            statusReasonCode.setException(e);
            return new OfflineTransactionProcessResponse(
                    null, statusReasonCode, true,bioAuth);
        }
        catch (IllegalBlockSizeException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.ILLEGAL_BLOCK_SIZE_EXCEPTION;
            statusReasonCode.setException(e);
            return new OfflineTransactionProcessResponse(
                    null, statusReasonCode, true,bioAuth);
        }
        catch (NoSuchAlgorithmException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.NO_SUCH_ALGORITHM_EXCEPTION;
            statusReasonCode.setException(e);
            return new OfflineTransactionProcessResponse(
                    null, statusReasonCode, true,bioAuth);
        }
        catch (InvalidKeySpecException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.INVALID_KEY_SPEC_EXCEPTION;
            statusReasonCode.setException(e);
            return new OfflineTransactionProcessResponse(
                    null, statusReasonCode, true,bioAuth);
        }
        catch (CertificateException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.CERTIFICATE_EXCEPTION;
            statusReasonCode.setException(e);
            return new OfflineTransactionProcessResponse(
                    null, statusReasonCode, true,bioAuth);
        }
        catch (UnrecoverableEntryException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.UNRECOVERABLE_ENTRY_EXCEPTION;
            statusReasonCode.setException(e);
            return new OfflineTransactionProcessResponse(
                    null, statusReasonCode, true,bioAuth);
        }
        catch (KeyStoreException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.KEYSTORE_EXCEPTION;
            statusReasonCode.setException(e);
            return new OfflineTransactionProcessResponse(
                    null, statusReasonCode, true,bioAuth);
        }
        catch (IOException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.IO_EXCEPTION;
            statusReasonCode.setException(e);
            return new OfflineTransactionProcessResponse(
                    null, statusReasonCode, true,bioAuth);
        }

        if (trxToBeAuthorised == null)
        {
            StatusReasonCode statusReasonCode = StatusReasonCode.INVALID_TRANSACTION_PARAMETER;

            return new OfflineTransactionProcessResponse(
                    null, statusReasonCode, true,bioAuth);
        }

        String signingFieldsStr = trxToBeAuthorised.getTransactionStringForDigesting();

        Log.d(TAG,"Bio Auth enabled status is : "+Utility.getConfigValue(
                configuration,
                OuterKeys.BIO_AUTHENTICATION_MODE));


        //append the already existting signingFieldsStr with bioAuth status
        signingFieldsStr= signingFieldsStr.concat(Utility.getConfigValue(
                configuration,
                OuterKeys.BIO_AUTHENTICATION_MODE));

        Log.d(TAG,"The trx string is : "+signingFieldsStr);

        // Generate the signature based on the saved hmac key and signing fields

        // Extract the indices from the stored string
        String[] indicesToBeExtracted = indicesStr.split(",");

        // computed signature string
        String userCode = "";
        // Create an array to store the bytes that need to be base64 encoded
        byte[] arrayToBeBase64Encoded = new byte[indicesToBeExtracted.length];
        try
        {
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKey = new SecretKeySpec(decryptedBytes, "HmacSHA256");

            mac.init(secretKey);
            byte[] encodedBytes = mac.doFinal(signingFieldsStr.getBytes("UTF-8"));

            // The output array is sized by the number of indices, so the code length follows the
            // stored indices, not the HMAC length.
            for (int i = 0; i < indicesToBeExtracted.length; i++)
            {
                arrayToBeBase64Encoded[i] =
                        encodedBytes[Integer.parseInt(indicesToBeExtracted[i])];
            }
        }
        catch (NoSuchAlgorithmException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.NO_SUCH_ALGORITHM_EXCEPTION;
            statusReasonCode.setException(e);
            return new OfflineTransactionProcessResponse(
                    null, statusReasonCode, true,bioAuth);
        }
        catch (InvalidKeyException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.INVALID_KEY_EXCEPTION;
            statusReasonCode.setException(e);
            return new OfflineTransactionProcessResponse(
                    null, statusReasonCode, true,bioAuth);
        }
        catch (UnsupportedEncodingException e)
        {

            StatusReasonCode statusReasonCode = StatusReasonCode.UNSUPPORTED_ENCODING_EXCEPTION;
            statusReasonCode.setException(e);
            return new OfflineTransactionProcessResponse(
                    null, statusReasonCode, true,bioAuth);
        }
        // convert the encoded bytes to string
        userCode = Base64.encodeToString(arrayToBeBase64Encoded, Base64.DEFAULT);
        // For seven indices, the trailing padding and newline are cut, leaving ten characters.
        if (indicesToBeExtracted.length == 7)
        {
            //if the 7 character code is to be sent, discard the extra 3 characters
            Log.d(TAG, "length of code to be deducted");
            userCode = userCode.substring(0, userCode.length()-3);
        }

        // Success reports OFFLINE_PROCESSING_COMPLETED with the code. Every failure path above
        // returns a null code instead.
        return new OfflineTransactionProcessResponse(
                userCode, StatusReasonCode.OFFLINE_PROCESSING_COMPLETED, true,bioAuth);
    }
}
