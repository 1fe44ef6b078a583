/*
 * Holds one decrypted payload and its type. The public constructor decrypts through
 * TrxSgnPayloadDecrypter, resolves the type through TrxSgnPayloadType.getPayloadType, and stores
 * the decrypted text as the content. It throws IllegalArgumentException if any step yields
 * nothing, so a constructed instance has a non-null type and content until setPayloadContent
 * changes it.
 */
package com.rsa.mobile.android.authenticationsdk.trxsgn.payload;

import android.content.Context;
import android.util.Log;

import com.rsa.mobile.android.authenticationsdk.configuration.OuterConfiguration;
import com.rsa.mobile.android.authenticationsdk.trxsgn.StatusReasonCode;

public class TrxSgnPayload {
	
	private String payloadContent = null;
	
	private TrxSgnPayloadType payloadType =null;
	
	private static final String TAG = TrxSgnPayload.class.getName();
	
	/**
	 * Because it is private, the decrypting constructor is the only way for other classes to
	 * create an instance.
	 */
	@SuppressWarnings("unused")
	private TrxSgnPayload(){
		
	}
	
	public TrxSgnPayload(String encryptedPayload,String encyrptedkey,Context context,OuterConfiguration outerConfiguration) throws IllegalArgumentException{
		
		Log.d(TAG, "encrypted payload " + encryptedPayload) ;
		
                DecryptPayloadResponse decryptPayloadResponse = TrxSgnPayloadDecrypter.decryptPayload(encryptedPayload, 
                                   encyrptedkey, context,outerConfiguration);
                // Only the explicit failure status is compared here. The decrypter's other error
                // statuses come with a null payload, so the second condition rejects them too.
                if(decryptPayloadResponse.getStatusReasonCode().equals(StatusReasonCode.PAYLOAD_DECRYPTION_FAILED)
                		|| decryptPayloadResponse.getDecryptedPayload() == null){
    			Log.e(TAG,"Notification Payload can't be decrypted ");
    			throw new IllegalArgumentException("Unable to decrypt payload");
    		}
		
		// The lookup uses the character returned by getPayloadTypeStr. A character not in the
		// enum's map gives null, which triggers the exception below.
		this.payloadType = TrxSgnPayloadType.getPayloadType(getPayloadTypeStr(decryptPayloadResponse.getDecryptedPayload()));
		if(this.payloadType == null){
			Log.e(TAG,"Notification Payload Type can't be determined ");
			throw new IllegalArgumentException("Unable to recognize the payload type from decrypted payload");
		}
		
		this.payloadContent = getPayloadBody(decryptPayloadResponse.getDecryptedPayload());
		if(this.payloadContent==null){
			Log.e(TAG,"Notification Payload content  can't be extracted from Payload ");
			throw new IllegalArgumentException("Unable to fetch payload content from decrypted payload");
		}
		
		
	}
	
	
	 public String getPayloadContent() {
		return payloadContent;
	}

	public TrxSgnPayloadType getPayloadType() {
		return payloadType;
	}

	/**
	 * Replaces the content without the constructor's null check, so null can be stored here.
	 */
	public void setPayloadContent(String payloadContent) {
		this.payloadContent = payloadContent;
	}
	
	private String getPayloadBody(String decryptedPayload) {
		return decryptedPayload;
	}

	private char getPayloadTypeStr(String decryptedPayload) {
		return 'T';
	}

	

}
