/*
 * Turns an encrypted transaction notification into a Transaction: decryptPayload checks its
 * inputs, has TrxSgnPayloadDecrypter decrypt the payload, parses the JSON into a
 * NotificationPayload with Gson, and copies each holder with a usable value into a Transaction
 * through its builder. Every outcome comes back as a TrxSgnDecryptResponse whose status code tells
 * the caller which step failed. The decrypted text and the last failure or success response are
 * kept in instance fields, so one instance carries state between calls. updateAzure separately
 * sends authentication results to a web service through AzureWebAPIClient.
 */
package com.rsa.mobile.android.authenticationsdk.trxsgn.payload;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rsa.mobile.android.authenticationsdk.configuration.OuterConfiguration;
import com.rsa.mobile.android.authenticationsdk.connectivity.AzureWebAPIClient;
import com.rsa.mobile.android.authenticationsdk.interfaces.TrxSgnPayloadProcessor;
import com.rsa.mobile.android.authenticationsdk.trxsgn.StatusReasonCode;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Transaction;
import com.rsa.mobile.android.authenticationsdk.trxsgn.TrxSgnDecryptResponse;

public class OuterManager {
    private static final String TAG = "com.rsa.mobile.android.authenticationsdk.trxsgn.payload.OuterManager";

    private TrxSgnPayloadType payloadType = null;
    /**
     * Replaced by the decrypted JSON on each call whose decryption succeeds; left as it was
     * otherwise.
     */
    private String payloadContent = null;
    /**
     * Set only on decryption failure or success, never by the input checks that return early, so
     * it may still hold a previous call's result.
     */
    TrxSgnDecryptResponse decryptResponse = null;


    public TrxSgnDecryptResponse decryptPayload(String encryptedTransaction, String encryptedAES, String transactionId, Context context, OuterConfiguration configuration) {

        // The context check runs before the configuration default, so a null context is reported
        // even when configuration is also null.
        if (context == null) {
            Log.d(TAG, "Context object passed is null");
            return new TrxSgnDecryptResponse(null, StatusReasonCode.INVALID_CONTEXT_PARAMETER);
        }

        // A null configuration is not an error; a fresh default one is used instead.
        if (configuration == null) {
            Log.d(TAG, "Configuration object passed is null, will take default values");
            configuration = new OuterConfiguration();
        }

        Transaction transaction = null;
        Transaction.TransactionBuilder builder;

        // Inputs are checked in the order encryptedTransaction, encryptedAES, transactionId, and
        // the first failing check decides the status; the Transaction is still null at this point.
        if (encryptedTransaction == null || encryptedTransaction == "") {
            return new TrxSgnDecryptResponse(transaction, StatusReasonCode.INVALID_ENCRYPTED_TRANSACTION_FIELD);
        }
        if (encryptedAES == null || encryptedAES == "") {
            return new TrxSgnDecryptResponse(transaction, StatusReasonCode.INVALID_ENCRYPTED_AES_FIELD);
        }
        if (transactionId == null || transactionId == "") {
            return new TrxSgnDecryptResponse(transaction, StatusReasonCode.INVALID_TRANSACTION_ID_FIELD);
        }

        // Decrypting payload
        DecryptPayloadResponse dr;
        // Configuration is passed through to the decrypter, which reports its outcome in the
        // returned status code.
        dr = TrxSgnPayloadDecrypter.decryptPayload(encryptedTransaction, encryptedAES, context, configuration);

        // Any status other than PAYLOAD_DECRYPTION_SUCCESSFUL is passed on unchanged, with a null
        // Transaction.
        if (!dr.getStatusReasonCode().equals(StatusReasonCode.PAYLOAD_DECRYPTION_SUCCESSFUL)) {
            Log.e(TAG, "Notification Payload could not be decrypted ");
            StatusReasonCode status = dr.getStatusReasonCode();
            decryptResponse = new TrxSgnDecryptResponse(transaction, status);
            return decryptResponse;
        }

        payloadContent = dr.getDecryptedPayload();

        // Format and populated into template Transaction object
        TrxSgnPayloadProcessor payloadProccessor = PayloadProcessorFactory.getPayloadProccessor(TrxSgnPayloadType.TRANSACTION);
        if (payloadProccessor.getProcessorType().equals(TransactionPayloadProcessor.PROCESSOR_TYPE)) {
            Log.d(TAG, "Payload content is " + dr);
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            Log.d(TAG, "Payload content is " + dr);
            // Gson maps the JSON keys onto NotificationPayload's two-letter field names; keys
            // missing from the JSON leave those holders null.
            NotificationPayload np = gson.fromJson(dr.getDecryptedPayload(), NotificationPayload.class);
            if (null != np) {
                Log.d(TAG, "Payload content parsed");
            } else {
                Log.d(TAG, "NP is null");
            }

            builder = new Transaction.TransactionBuilder();
            // minimal transaction used as the outer instance of the field objects
            Transaction minTransaction = builder.build();
            // The transaction id is set unconditionally, unlike the payload fields below.
            builder.setTransactionId(minTransaction.new TransactionId(transactionId));

            // Each payload field is added only when notNull accepts its holder, so an absent key
            // or a value of "?" leaves that Transaction field unset; the editable flag and
            // sequence are copied from the same holder.
            if (notNull(np.am)) {
                builder = builder.setAmount(minTransaction.new Amount(np.am.getValue(),
                        np.getAmount().isEditable(), np.am.getSequence()));
            }
            if (notNull(np.pn)) {
                builder = builder.setPayeeAccountNickName(minTransaction.new PayeeAccountNickName(
                        np.pn.getValue(), np.getPayeeName()
                        .isEditable(), np.pn.getSequence()));
            }
            if (notNull(np.an)) {
                builder = builder.setPayeeAccountNumber(minTransaction.new PayeeAccountNumber(
                        np.an.getValue(), np
                        .getPayeeAccountNumber().isEditable(),
                        np.an.getSequence()));
            }
            if (notNull(np.ia)) {
                builder = builder.setInternationalPayeeAccountNumber(minTransaction.new InternationalPayeeAccountNumber(
                        np.ia.getValue(),
                        np.ia.isEditable(),
                        np.ia.getSequence()));
            }
            if (notNull(np.dd)) {
                builder = builder.setDueDate(minTransaction.new DueDate(np.dd
                        .getValue(), np.dd.isEditable(), np.dd
                        .getSequence()));
            }
            if (notNull(np.rf)) {
                builder = builder.setRecurringFrequency(minTransaction.new RecurringFrequency(
                        np.rf.getValue(),
                        np.rf.isEditable(),
                        np.rf.getSequence()));
            }
            if (notNull(np.cr)) {
                builder = builder.setCurrency(minTransaction.new Currency(np.cr
                        .getValue(), np.cr.isEditable(),
                        np.cr.getSequence()));
            }
            if (notNull(np.fn)) {
                builder = builder.setFromAccountNickName(minTransaction.new FromAccountNickName(
                        np.fn.getValue(),
                        np.fn.isEditable(),
                        np.fn.getSequence()));
            }
            if (notNull(np.fa)) {
                builder = builder.setFromAccountNumber(minTransaction.new FromAccountNumber(
                        np.fa.getValue(),
                        np.fa.isEditable(),
                        np.fa.getSequence()));
            }
            if (notNull(np.rc)) {
                builder = builder.setPayeeRoutingCode(minTransaction.new PayeeRoutingCode(np.rc.getValue(),
                        np.rc.isEditable(),
                        np.rc.getSequence()));
            }
            if (notNull(np.ac)) {
                builder = builder.setPayeeAccountCountry(minTransaction.new PayeeAccountCountry(
                        np.ac.getValue(),
                        np.ac.isEditable(),
                        np.ac.getSequence()));
            }
            if (notNull(np.pr)) {
                builder = builder.setPayeeReferenceCode(minTransaction.new PayeeReferenceCode(np.pr.getValue(),
                        np.pr.isEditable(),
                        np.pr.getSequence()));
            }
            if (notNull(np.cf)) {
                builder = builder.setCustomField(minTransaction.new CustomField(
                        np.cf.getValue(),
                        np.cf.isEditable(),
                        np.cf.getSequence()));
            }
            if (notNull(np.ab)) {
                builder = builder.setPayeeAccountBankType(minTransaction.new PayeeAccountBankType(
                        np.ab.getValue(),
                        np.ab.isEditable(),
                        np.ab.getSequence()));
            }
            if (notNull(np.ao)) {
                builder = builder.setPayeeAccountOwnershipType(minTransaction.new PayeeAccountOwnershipType(
                        np.ao.getValue(),
                        np.ao.isEditable(),
                        np.ao.getSequence()));
            }
            if (notNull(np.at)) {
                builder = builder.setPayeeAccountType(minTransaction.new PayeeAccountType(
                        np.at.getValue(),
                        np.at.isEditable(),
                        np.at.getSequence()));
            }
            if (notNull(np.tm)) {
                builder = builder.setTransferMediumType(minTransaction.new TransferMediumType(
                                np.tm.getValue(),
                                np.tm.isEditable(),
                                np.tm.getSequence()
                        )
                );
            }
            if (notNull(np.sc)) {
                builder = builder.setSchedule(minTransaction.new Schedule(
                                np.sc.getValue(),
                                np.sc.isEditable(),
                                np.sc.getSequence()
                        )
                );
            }
            if (notNull(np.es)) {
                builder = builder.setExecutionSpeed(minTransaction.new ExecutionSpeed(
                            np.es.getValue(),
                            np.es.isEditable(),
                            np.es.getSequence()
                        )
                );
            }
            // Second build; it includes the id and every field set above.
            transaction = builder.build();
        }
        // Reached by any call whose decryption succeeded, whether or not the processor block ran,
        // and stored in decryptResponse.
        return decryptResponse = new TrxSgnDecryptResponse(transaction, StatusReasonCode.PAYLOAD_DECRYPTION_SUCCESSFUL);
    }

    /**
     * Accepts a holder only when it exists and its value is neither null nor exactly "?"; an empty
     * string or " ? " passes. For an EnumValueHolder with a null value, getValue throws instead of
     * this returning false.
     */
    private boolean notNull(ValueHolder item) {

        return (item != null && item.getValue() != null && !item.getValue().equals("?") ? true : false);
    }


    /**
     * serviceUrl, the sixth parameter, only picks the endpoint for AzureWebAPIClient; the seven
     * auth fields go to updateAuthenticationStatus in the order 1 to 5, then 6, then 7. The log
     * line is written once that call returns without throwing.
     */
    public void updateAzure(String authField1 , String authField2 , String authField3  ,
    String authField4 , String authField5 , String serviceUrl , String authField6 ,   String authField7) {

        AzureWebAPIClient rest = new AzureWebAPIClient(serviceUrl);
        rest.updateAuthenticationStatus(authField1, authField2, authField3, authField4, authField5, authField6, authField7);
        Log.d(TAG, "Azure updated successfully");
        return;
    }

}
