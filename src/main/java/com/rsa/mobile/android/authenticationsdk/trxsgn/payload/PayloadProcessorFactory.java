package com.rsa.mobile.android.authenticationsdk.trxsgn.payload;

import com.rsa.mobile.android.authenticationsdk.interfaces.TrxSgnPayloadProcessor;

/**
 * 
 * Payload processor factory that returns an instance of TrxSgnPayloadProcessor
 * based on the {@link TrxSgnPayloadType}.
 * 
 */
public class PayloadProcessorFactory {

	/**
	 * Returns an instance of payload processor given a payload type.
	 */
	public static TrxSgnPayloadProcessor getPayloadProccessor(
			TrxSgnPayloadType payloadType) {

		// payloadType is ignored, and every call returns a new TransactionPayloadProcessorImpl.
		return new TransactionPayloadProcessorImpl();

	}
}
