/*
 * Turns a decrypted transaction-signing payload into a Transaction. processTransactionPayload uses
 * Gson to parse the payload's JSON content into a NotificationPayload. For each value holder that
 * carries a usable value, it wraps that value, its editable flag and its sequence in the matching
 * Transaction inner class and passes it to a TransactionBuilder; fields that are absent stay
 * unset. getTransactionPayloadString runs the same parse but returns only the parsed object's
 * string form. The private notNull check decides which holders count as present.
 */
package com.rsa.mobile.android.authenticationsdk.trxsgn.payload;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Transaction;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Transaction.Amount;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Transaction.Currency;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Transaction.CustomField;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Transaction.DueDate;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Transaction.ExecutionSpeed;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Transaction.FromAccountNickName;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Transaction.FromAccountNumber;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Transaction.InternationalPayeeAccountNumber;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Transaction.PayeeAccountBankType;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Transaction.PayeeAccountCountry;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Transaction.PayeeAccountNickName;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Transaction.PayeeAccountNumber;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Transaction.PayeeAccountOwnershipType;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Transaction.PayeeAccountType;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Transaction.PayeeReferenceCode;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Transaction.PayeeRoutingCode;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Transaction.RecurringFrequency;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Transaction.Schedule;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Transaction.TransferMediumType;

/**
 * Used for processing the transaction payload to an object of type <code>Transaction</code>
 * 
 */
public class TransactionPayloadProcessorImpl extends TransactionPayloadProcessor {

	private static final String TAG = TransactionPayloadProcessorImpl.class
			.getName();

	@Override
	public Transaction processTransactionPayload(TrxSgnPayload payload) {
		// Gson uses this pattern for any java.util.Date fields of the mapped classes, so date text
		// must read year-month-day, a space, then hour:minute:second on a 24-hour clock.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.create();

		Log.d(TAG, "Parsing the payload content");
		// For null content Gson returns null rather than throwing. Malformed JSON instead raises a
		// JsonSyntaxException, which this method does not catch.
		NotificationPayload np = gson.fromJson(payload.getPayloadContent(),
				NotificationPayload.class);

		if (np != null) {
			Log.d(TAG, "Payload content parsed");
		} else {
			Log.d(TAG, "NP is null");
		}

		Transaction.TransactionBuilder ccTransactionBuilder = new Transaction.TransactionBuilder();

		// Only used as the enclosing instance for the inner value classes
		Transaction dummyTransaction = ccTransactionBuilder.build();

		// When parsing gives null, callers get a Transaction from an untouched builder, with no
		// fields set, rather than null.
		if (np == null) {
			return ccTransactionBuilder.build();
		}

		// A holder is applied only if it exists, has a non-null value, and that value is not the
		// literal "?". A holder whose value is "?" is skipped exactly as if it were missing.
		if (notNull(np.am)) {
			// Every block copies the same three attributes: value, editable flag and sequence. The
			// sequence is an Integer and may be null, which is passed through unchanged.
			Amount a = dummyTransaction.new Amount(np.am.getValue(), np
					.am.isEditable(), np.am.getSequence());
			// The setter's return value is assigned back to the builder variable, so the chain
			// works whether the setter returns the same builder or a new one.
			ccTransactionBuilder = ccTransactionBuilder.setAmount(a);
		}

		if (notNull(np.pn)) {
			PayeeAccountNickName n = dummyTransaction.new PayeeAccountNickName(
					np.pn.getValue(), np.pn
							.isEditable(), np.pn.getSequence());
			ccTransactionBuilder = ccTransactionBuilder.setPayeeAccountNickName(n);
		}

		if (notNull(np.an)) {
			PayeeAccountNumber p = dummyTransaction.new PayeeAccountNumber(np
					.an.getValue(), np
					.an.isEditable(), np
					.an.getSequence());
			ccTransactionBuilder = ccTransactionBuilder.setPayeeAccountNumber(p);
		}
		
		if (notNull(np.ia)) {
			InternationalPayeeAccountNumber p = dummyTransaction.new InternationalPayeeAccountNumber(np
					.ia.getValue(), np
					.ia.isEditable(), np
					.ia.getSequence());
			ccTransactionBuilder = ccTransactionBuilder.setInternationalPayeeAccountNumber(p);
		}

		if (notNull(np.dd)) {
			DueDate dd = dummyTransaction.new DueDate(np.dd
					.getValue(), np.dd.isEditable(), np.dd
					.getSequence());
			ccTransactionBuilder = ccTransactionBuilder.setDueDate(dd);
		}
		
		if(notNull(np.rf)){
			RecurringFrequency rf = dummyTransaction.new RecurringFrequency(np.rf
					.getValue(),np.rf.isEditable(),np.rf.getSequence());
			ccTransactionBuilder = ccTransactionBuilder.setRecurringFrequency(rf);
		}

		if (notNull(np.cr)) {
			Currency c = dummyTransaction.new Currency(np.cr
					.getValue(), np.cr.isEditable(), np.cr
					.getSequence());
			ccTransactionBuilder = ccTransactionBuilder.setCurrency(c);
		}

		if (notNull(np.fn)) {
			FromAccountNickName from = dummyTransaction.new FromAccountNickName(
					np.fn.getValue(), np
							.fn.isEditable(), np
							.fn.getSequence());
			ccTransactionBuilder = ccTransactionBuilder.setFromAccountNickName(from);
		}

		if (notNull(np.fa)) {
			FromAccountNumber from = dummyTransaction.new FromAccountNumber(np
					.fa.getValue(), np
					.fa.isEditable(), np
					.fa.getSequence());
			ccTransactionBuilder = ccTransactionBuilder.setFromAccountNumber(from);
		}

		if (notNull(np.rc)) {
			PayeeRoutingCode prc = dummyTransaction.new PayeeRoutingCode(np
					.rc.getValue(), np
					.rc.isEditable(), np
					.rc.getSequence());
			ccTransactionBuilder = ccTransactionBuilder.setPayeeRoutingCode(prc);
		}

		if (notNull(np.ac)) {
			PayeeAccountCountry pac = dummyTransaction.new PayeeAccountCountry(
					np.ac.getValue(), np
							.ac.isEditable(), np
							.ac.getSequence());
			ccTransactionBuilder = ccTransactionBuilder.setPayeeAccountCountry(pac);
		}

		if (notNull(np.pr)) {
			PayeeReferenceCode prc = dummyTransaction.new PayeeReferenceCode(np
					.pr.getValue(), np
					.pr.isEditable(), np
					.pr.getSequence());
			ccTransactionBuilder = ccTransactionBuilder.setPayeeReferenceCode(prc);
		}

		if (notNull(np.cf)) {
			CustomField cf = dummyTransaction.new CustomField(
					np.cf.getValue(), np.cf
							.isEditable(), np.cf.getSequence());
			ccTransactionBuilder = ccTransactionBuilder.setCustomField(cf);
		}

		if (notNull(np.ab)) {
			PayeeAccountBankType pabt = dummyTransaction.new PayeeAccountBankType(
					np.ab.getValue(),
					np.ab.isEditable(),
					np.ab.getSequence());
			ccTransactionBuilder = ccTransactionBuilder.setPayeeAccountBankType(pabt);
		}

		if (notNull(np.ao)) {
			PayeeAccountOwnershipType paot = dummyTransaction.new PayeeAccountOwnershipType(
					np.ao.getValue(),
					np.ao.isEditable(),
					np.ao.getSequence());
			ccTransactionBuilder = ccTransactionBuilder.setPayeeAccountOwnershipType(paot);
		}

		if (notNull(np.at)) {
			PayeeAccountType pat = dummyTransaction.new PayeeAccountType(np
					.at.getValue(), np
					.at.isEditable(), np
					.at.getSequence());
			ccTransactionBuilder = ccTransactionBuilder.setPayeeAccountType(pat);
		}

		if (notNull(np.tm)) {
			TransferMediumType t = dummyTransaction.new TransferMediumType(np
					.tm.getValue(), np
					.tm.isEditable(), np
					.tm.getSequence());
			ccTransactionBuilder = ccTransactionBuilder.setTransferMediumType(t);
		}

		if (notNull(np.sc)) {
			Schedule s = dummyTransaction.new Schedule(np.sc
					.getValue(), np.sc.isEditable(), np
					.sc.getSequence());
			ccTransactionBuilder = ccTransactionBuilder.setSchedule(s);
		}

		if (notNull(np.es)) {
			ExecutionSpeed s = dummyTransaction.new ExecutionSpeed(np
					.es.getValue(), np.es
					.isEditable(), np.es.getSequence());
			ccTransactionBuilder = ccTransactionBuilder.setExecutionSpeed(s);
		}

		// At this point the builder holds only the fields whose holders passed notNull; the rest
		// keep whatever the builder starts with.
		return ccTransactionBuilder.build();
	}

	/**
	 * Returns true only when all three checks pass. The && short-circuits, so getValue() is never
	 * called on a null holder, and a null value is never compared with "?".
	 */
	private boolean notNull(ValueHolder object) {
		return ((object != null) && (object.getValue() != null) && (!object
				.getValue().equals("?")));
	}

	/**
	 * Uses the same Gson configuration as processTransactionPayload, so both methods parse content
	 * identically.
	 */
	public String getTransactionPayloadString(final TrxSgnPayload payload) {
		Log.d(TAG,"Payload content is " + payload);
		final Gson gson = new GsonBuilder().setDateFormat(
				"yyyy-MM-dd HH:mm:ss").create();
		Log.d(TAG,"Parsing the payload content");
		final NotificationPayload np = gson.fromJson(payload.getPayloadContent(),
				NotificationPayload.class);

		// An empty string, not null, signals that parsing produced nothing, so callers can use the
		// result directly.
		return np != null ? np.toString() : "";
	}

}
