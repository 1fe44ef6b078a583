/*
 * Base for transaction payload processors: reports the fixed type "TRANSACTION", which
 * OuterManager matches before parsing, and leaves turning a TrxSgnPayload into a Transaction to
 * subclasses.
 */
package com.rsa.mobile.android.authenticationsdk.trxsgn.payload;

import com.rsa.mobile.android.authenticationsdk.interfaces.TrxSgnPayloadProcessor;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Transaction;

public abstract class TransactionPayloadProcessor implements TrxSgnPayloadProcessor{
	
	public static final String PROCESSOR_TYPE = "TRANSACTION";
	
	@Override
	public String getProcessorType() {
		return PROCESSOR_TYPE;
	}
	
	public abstract Transaction processTransactionPayload(TrxSgnPayload trxSgnPayload);
}
