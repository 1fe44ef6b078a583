/*
 * Recovers a payload's plaintext using hybrid decryption. decryptPayload first decrypts an
 * RSA-encrypted block with the private key that KeyUtils loads; that block holds a
 * comma-separated, Base64-encoded IV and AES key. It then passes both, together with the payload,
 * to decryptSymmetric for AES-CBC decryption. Checked failures are not thrown; they become a
 * DecryptPayloadResponse with a null payload and a status code carrying the exception.
 */
package com.rsa.mobile.android.authenticationsdk.trxsgn.payload;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.rsa.mobile.android.authenticationsdk.configuration.OuterConfiguration;
import com.rsa.mobile.android.authenticationsdk.trxsgn.StatusReasonCode;
import com.rsa.mobile.android.authenticationsdk.trxsgn.enrollment.KeyUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Used for decrypting the encrypted payload
 * 
 */
public class TrxSgnPayloadDecrypter {

	private static final String TAG = TrxSgnPayloadDecrypter.class.getName();

	/**
	 * Unwraps the "IV,key" pair with the device private key and decrypts the
	 * payload with it.
	 * 
	 * @param encryptedPayload
	 * @param signedPayload the RSA-encrypted IV and symmetric key
	 * @return the decrypted payload and its status
	 */
	public static DecryptPayloadResponse decryptPayload(
			String encryptedPayload, String signedPayload, Context context,
			OuterConfiguration outerConfiguration) {
		Log.i(TAG, "Proceeding to decrypting the transaction payload");
		String decryptedPayload = null;

		try {
			// Loading the key depends on the context and configuration passed in, and can raise
			// the keystore, certificate and key-spec exceptions handled below.
			PrivateKey privateKey = new KeyUtils().getPrivateKey(context,
					outerConfiguration);

			Log.d("TAG", "Encrypted key is " + signedPayload);

			Log.d("TAG", "Encrypted payload is " + encryptedPayload);

			// Uses PKCS#1 v1.5 padding. A key block encrypted for a different key pair usually
			// fails at doFinal with BadPaddingException.
			Cipher md = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			md.init(Cipher.DECRYPT_MODE, privateKey);
			byte[] signedPayloadBytes = md.doFinal(Base64.decode(signedPayload,
					Base64.DEFAULT));

			// The decrypted bytes are UTF-8 text of the form "iv,key", each part in Base64.
			// split(",") returns at least one element, so text without a comma makes elements[1]
			// throw ArrayIndexOutOfBoundsException, which none of the catches handles.
			String symmetricKeyAndIV = new String(signedPayloadBytes, "UTF8");
			String[] elements = symmetricKeyAndIV.split(",");

			// The IV comes first and the key second. Swapping them would make decryptSymmetric
			// fail on the key or IV length.
			String iV = elements[0];
			String symmetricKey = elements[1];

			decryptedPayload = decryptSymmetric(encryptedPayload, symmetricKey,
					iV);
			Log.d(TAG,"The payload was decrypted");


		} catch (IOException e) {
			// UnsupportedEncodingException from either UTF-8 conversion is a subclass of
			// IOException, so it also lands in this catch.
			StatusReasonCode statusReasonCode = StatusReasonCode.IO_EXCEPTION;
			statusReasonCode.setException(e);
			return new DecryptPayloadResponse(null,statusReasonCode);
			
		} catch (NoSuchAlgorithmException e) {
			StatusReasonCode statusReasonCode = StatusReasonCode.NO_SUCH_ALGORITHM_EXCEPTION;
			statusReasonCode.setException(e);
			return new DecryptPayloadResponse(null,statusReasonCode);
		} catch (InvalidKeyException e) {
			StatusReasonCode statusReasonCode = StatusReasonCode.INVALID_KEY_EXCEPTION;
			statusReasonCode.setException(e);
			return new DecryptPayloadResponse(null,statusReasonCode);
		} catch (NoSuchPaddingException e) {
			StatusReasonCode statusReasonCode = StatusReasonCode.NO_SUCH_PADDING_EXCEPTION;
			statusReasonCode.setException(e);
			return new DecryptPayloadResponse(null,statusReasonCode);
		} catch (BadPaddingException e) {
			StatusReasonCode statusReasonCode = StatusReasonCode.BAD_PADDING_EXCEPTION;
			statusReasonCode.setException(e);
			return new DecryptPayloadResponse(null,statusReasonCode);
		} catch (IllegalBlockSizeException e) {
			StatusReasonCode statusReasonCode = StatusReasonCode.ILLEGAL_BLOCK_SIZE_EXCEPTION;
			statusReasonCode.setException(e);
			return new DecryptPayloadResponse(null,statusReasonCode);
		}  catch (InvalidKeySpecException e) {
			StatusReasonCode statusReasonCode = StatusReasonCode.INVALID_KEY_SPEC_EXCEPTION;
			statusReasonCode.setException(e);
			return new DecryptPayloadResponse(null,statusReasonCode);
		} catch (CertificateException e) {
			StatusReasonCode statusReasonCode = StatusReasonCode.CERTIFICATE_EXCEPTION;
			statusReasonCode.setException(e);
			return new DecryptPayloadResponse(null,statusReasonCode);
		} catch (UnrecoverableEntryException e) {
			StatusReasonCode statusReasonCode = StatusReasonCode.UNRECOVERABLE_ENTRY_EXCEPTION;
			statusReasonCode.setException(e);
			return new DecryptPayloadResponse(null,statusReasonCode);
		} catch (KeyStoreException e) {
			StatusReasonCode statusReasonCode = StatusReasonCode.KEYSTORE_EXCEPTION;
			statusReasonCode.setException(e);
			return new DecryptPayloadResponse(null,statusReasonCode);
		} catch (InvalidAlgorithmParameterException e) {
			StatusReasonCode statusReasonCode = StatusReasonCode.INVALID_ALGORITHM_PARAMETER_EXCEPTION;
			statusReasonCode.setException(e);
			return new DecryptPayloadResponse(null,statusReasonCode);
		} 
		
		// Reached only when no exception was thrown, so the payload passed here is the decrypted
		// text.
		return new DecryptPayloadResponse(decryptedPayload,StatusReasonCode.PAYLOAD_DECRYPTION_SUCCESSFUL);

	}

	public static String decryptSymmetric(String cipherTextStr, String key,
			String iv) throws NoSuchPaddingException,
			NoSuchAlgorithmException, InvalidAlgorithmParameterException,
			InvalidKeyException, BadPaddingException,
			IllegalBlockSizeException, UnsupportedEncodingException {
		// create a byte array of the IV
		final byte[] ivBytes = Base64.decode(iv, Base64.DEFAULT);
		final byte[] cipherText = Base64.decode(cipherTextStr, Base64.DEFAULT);

		byte[] encodedKey = Base64.decode(key, Base64.DEFAULT);
		// The decoded key must be 16, 24 or 32 bytes for AES; any other length makes init throw
		// InvalidKeyException.
		SecretKeySpec originalKey = new SecretKeySpec(encodedKey, "AES");

		// Set the IV
		final IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

		// create the cipher
		final Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// CBC needs a 16-byte IV. A 24-character Base64 IV decodes to exactly 16 bytes, while
		// other lengths make init throw InvalidAlgorithmParameterException. A wrong key or IV
		// usually surfaces at doFinal as BadPaddingException when the PKCS5 padding is checked.
		aesCipher.init(Cipher.DECRYPT_MODE, originalKey, ivSpec);

		// Decrypt in one phase
		byte[] decrypted = aesCipher.doFinal(cipherText);

		// doFinal has already stripped the padding, so only the plaintext bytes are decoded as
		// UTF-8.
		return new String(decrypted, "UTF-8");
	}

}
