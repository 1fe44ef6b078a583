/*
 * Lets the user approve or reject a hybrid transaction on the device, then signs it and reports
 * the result. onCreate reads the configuration and the transaction bundle from the launching
 * intent and, if the device is enrolled, shows a form fragment. The fragment calls
 * onFragmentInteraction with the tapped button and the edited form fields. Approval either signs
 * at once or, when bio mode is on and the user can authenticate, opens an authentication screen
 * whose answer arrives in onActivityResult, which then signs. Each outcome goes to the web API
 * when Azure push is on, or else out as a broadcast, and a status fragment then replaces the form.
 */
package com.rsa.mobile.android.authenticationsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rsa.mobile.android.authenticationsdk.BioAuthenticateManager;
import com.rsa.mobile.android.authenticationsdk.configuration.OuterConfiguration;
import com.rsa.mobile.android.authenticationsdk.configuration.OuterKeys;
import com.rsa.mobile.android.authenticationsdk.connectivity.AzureWebAPIClient;
import com.rsa.mobile.android.authenticationsdk.data.Constants;
import com.rsa.mobile.android.authenticationsdk.interfaces.AuthenticateReturnType;
import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationObjects;
import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationType;
import com.rsa.mobile.android.authenticationsdk.log.RsaLog;
import com.rsa.mobile.android.authenticationsdk.trxsgn.SignedTransaction;
import com.rsa.mobile.android.authenticationsdk.trxsgn.StatusReasonCode;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Transaction;
import com.rsa.mobile.android.authenticationsdk.trxsgn.TransactionProcessorImpl;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Utility;
import com.rsa.mobile.android.authenticationsdk.trxsgn.enrollment.TrxSgnDeviceEnrollmentHelper;
import com.rsa.mobile.android.authenticationsdk.trxsgn.formfields.FormField;
import com.rsa.mobile.android.authenticationsdk.trxsgn.formfields.FormFieldManager;
import com.rsa.mobile.android.authenticationsdk.trxsgn.payload.NotificationPayload;

import java.util.ArrayList;

/**
 *  This Activity class handles the signing of a hybrid transaction at the device end.
 * After signing the transaction at the device end, the result is either sent
 * via azure or broadcast, depending on the configuration.
 */

public class HybridTrxSgnActivity extends AppCompatActivity
        implements HybridTrxSgnFragment.HybridDetailsFragmentListener {

    /**
     * Class.toString() gives the tag "class " followed by the full class name.
     */
    private static final String TAG = HybridTrxSgnActivity.class.toString();
    /**
     * Taken from the bundle; it is prefixed to the payload string to form the data the processor
     * signs, and it is the first argument of every updateAuthenticationStatus call.
     */
    private String transactionId;
    /**
     * payloadString starts empty, is overwritten from the bundle in onCreate, and is rebuilt by
     * replaceActuals on the approve and bio paths; the reject button uses whatever value it holds
     * at that moment.
     */
    private String payloadString = "", azureMobileServiceURL;
    /**
     * Built anew on each button tap from azureMobileServiceURL; onActivityResult does not build
     * it, so it relies on the approve tap or the recreation branch of onCreate having set it.
     */
    private AzureWebAPIClient azureClient = null;
    /**
     * Result of the last processing call; its status reason code decides whether the result is
     * reported or only the code is broadcast.
     */
    private SignedTransaction signedTransaction = null;
    /**
     * Built from the form fields at tap time and saved in the instance state, so onActivityResult
     * can still sign it after the activity is recreated.
     */
    private Transaction transaction = null;
    /**
     * Initial transaction passed in the launching bundle under TRX_SGN_INIT_TRANSACTION.
     */
    private Transaction hybridTransaction;
    /**
     * Raw JSON of the notification; replaceActuals parses it again on every call, so each rebuild
     * starts from the values as received, not from earlier edits.
     */
    private String payload_json = null;
    /**
     * Form fields kept between the approve tap and the bio result; saved and restored with the
     * instance state.
     */
    private ArrayList formFields = null;
    /**
     * One intent reused for every broadcast; each send overwrites the same "RSAAuthSDKBroadcast"
     * extra, so a receiver sees only the latest value, a status code or a SignedTransaction.
     */
    private Intent broadcastIntent = null;
    private OuterConfiguration outerConfiguration = null;
    private Utility utility = null;
    private String tenantId = null;
    /**
     * Overwritten in onCreate; when true, tenantId and accessKey are added to the web API calls.
     */
    private boolean isTenantDependent = true;
    private String accessKey = null;

    /**
     * If the device is enrolled, loads the transaction data from the intent and shows the form;
     * otherwise it broadcasts DEVICE_NOT_ENROLLED and leaves the container without a form.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trxsgn_hybrid);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(R.string.rsa_trax_sign_actionbar_title);

        Intent modeSelectionIntent = getIntent();
        broadcastIntent = new Intent();
        // setPackage limits delivery to receivers in this app's own package.
        broadcastIntent.setPackage(getPackageName());
        // Lets the broadcast also reach the package while it is in the stopped state.
        broadcastIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        broadcastIntent.setAction("com.rsa.trsdk.Broadcast");

        utility = new Utility();
        // The launching intent must carry OUTER_CONFIGURATION; the following lines dereference it.
        outerConfiguration = (OuterConfiguration) modeSelectionIntent.getParcelableExtra("OUTER_CONFIGURATION");
        tenantId = outerConfiguration.getString(OuterKeys.TENANT_ID);
        // Boolean.parseBoolean yields true only for "true" in any letter case; null or any other
        // text gives false.
        isTenantDependent =  Boolean.parseBoolean(outerConfiguration.getString(OuterKeys.TENANT_DEPENDENT));
        accessKey = outerConfiguration.getString(OuterKeys.ACCESS_KEY);

        // Enrollment is checked against the same configuration passed to later processing calls.
        if (TrxSgnDeviceEnrollmentHelper.getInstance().isEnrolled(getApplicationContext(), outerConfiguration).isEnrolled()) {
            Bundle bundle = getIntent().getExtras();
            // These four extras are read by key: transaction id, signed payload string, raw
            // payload JSON and web API URL.
            transactionId = bundle.getString("transactionId");
            payloadString = bundle.getString("TRX_SGN_PAYLOAD_STRING");
            payload_json = bundle.getString("payload_json");
            azureMobileServiceURL = bundle.getString("extra_azure_url");
            // A missing URL is only logged; execution continues and the client is later built with
            // null.
            if(null == azureMobileServiceURL) {
                Log.e(TAG, "Missing azure mobile service URL");
            }
            Log.d(TAG, "AzureMobileServiceURL = " + azureMobileServiceURL);
            Log.d(TAG, "Transaction Id = " + transactionId);

            hybridTransaction = (Transaction) bundle.getSerializable("TRX_SGN_INIT_TRANSACTION");
            // The fragment gets the full bundle and configuration, from which it builds the
            // editable form.
            HybridTrxSgnFragment fragment = HybridTrxSgnFragment.newInstance(bundle, outerConfiguration);
            // A recreated activity gets its form back from the fragment manager.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.rl_container, fragment).commit();
            } else {
                // A bio authentication result may arrive after a recreation: it needs the
                // transaction being signed, its form fields and the client again.
                transaction = (Transaction) savedInstanceState.getSerializable("HYBRID_TRX");
                formFields = (ArrayList) savedInstanceState.getSerializable("HYBRID_TRX_FORM_FIELDS");
                // The client is not kept in the instance state, so it is rebuilt here from the URL
                // read above.
                azureClient = new AzureWebAPIClient(azureMobileServiceURL);
            }
        } else {
            // The status code is broadcast, but the activity itself stays open.
            broadcastIntent.putExtra("RSAAuthSDKBroadcast", StatusReasonCode.DEVICE_NOT_ENROLLED); //device not enrolled
            sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Both values may still be null if no button was tapped before the state was saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("HYBRID_TRX", transaction);
        outState.putSerializable("HYBRID_TRX_FORM_FIELDS", formFields);
    }

    /**
     * Called by the form fragment. Only TRX_ACTION_AUTHENTICATE and TRX_ACTION_REJECT are handled;
     * any other btnId passes through the switch with no effect.
     */
    @Override
    public void onFragmentInteraction(int btnId, ArrayList formFields) {
        TransactionProcessorImpl processor;
        RsaLog.d(TAG, "Got data from fragment");
        FormFieldManager formFieldManager = new FormFieldManager();
        switch (btnId) {
            case Constants.TRX_ACTION_AUTHENTICATE:
                Log.d(TAG, "Authenticate clicked for hybrid transaction");
                // The transaction is rebuilt from the fields as edited in the form, not taken from
                // the bundle.
                transaction = formFieldManager.getTransactionFromFormFieldArr(formFields);

                // The setting counts as on only when it equals the exact string "true"; "TRUE" or
                // "1" takes the non-bio branch.
                if(Utility.getConfigValue(outerConfiguration, OuterKeys.BIO_AUTHENTICATION_MODE).equals("true")){
                    Log.d(TAG, "User has enabled Bio Authentication");
                    BioAuthenticateManager bioAuthenticateManager;
                    // The Azure push setting selects which factory of the manager is used.
                    if(Utility.getConfigValue(outerConfiguration, OuterKeys.AZURE_PUSH).equals("true")){
                        bioAuthenticateManager = BioAuthenticateManager.getInstance1(outerConfiguration, this);
                    }else{
                        bioAuthenticateManager = BioAuthenticateManager.getInstance(outerConfiguration, this);
                    }
                    // Stored before the branch because onActivityResult needs the fields to
                    // rebuild the payload.
                    this.formFields = formFields;
                    if(bioAuthenticateManager.canAuthenticate()){
                        // Created before leaving the screen, since onActivityResult uses this
                        // client to report the result.
                        azureClient = new AzureWebAPIClient(azureMobileServiceURL);
                        Log.d(TAG,"User enrolled for bio authentication, will be redirected to the authentication page");
                        Intent bioAuthActivityIntent = new Intent(getApplicationContext(), AuthenticateActivity.class);
                        // request code 1: bio authentication result, handled in onActivityResult
                        startActivityForResult(bioAuthActivityIntent, 1);
                        // Leaves the switch at once; signing is deferred to onActivityResult.
                        break;
                    }else{
                        Log.d(TAG,"User not enrolled for bio authentication, will have to enroll first. Sending the same as broadcast");
                        broadcastIntent.putExtra("RSAAuthSDKBroadcast", StatusReasonCode.USER_NOT_ENROLLED_BIO_AUTH);
                        sendBroadcast(broadcastIntent);
                        // rejected is false here, so in bio mode the bio status fragment shows
                        // this error.
                        handleShowTrxStatus(getString(R.string.rsa_bio_trx_not_enrolled_error), getString(R.string.rsa_trx_sgn_online_transaction_success_mssg_desc), false);
                        break;
                    }
                }else{
                    Log.d(TAG, "User has not enabled Bio Authentication");
                    azureClient = new AzureWebAPIClient(azureMobileServiceURL);
                    // Folds the edited values into the payload, so the signed data reflects what
                    // the user saw and changed.
                    payloadString = replaceActuals(formFields, payload_json);
                    Log.d(TAG,"New payload string built");
                    processor = new TransactionProcessorImpl();
                    // Second argument is true on approval and false on rejection; third is false
                    // here and true only after the bio screen. The data is the id plus payload,
                    // e.g. "T1" + "{...}" gives "T1{...}".
                    signedTransaction = processor.processOnlineTransactionInternal(transaction, true, false, transactionId + payloadString, getApplicationContext(), outerConfiguration);
                    // Only an APPROVED code is reported as a result; any other code is broadcast
                    // alone and the form stays on screen.
                    if (signedTransaction.getStatusReasonCode() == StatusReasonCode.HYBRID_TRANSACTION_APPROVED) {
                        if (Utility.getConfigValue(outerConfiguration, OuterKeys.AZURE_PUSH).equals("true")) {
                            Log.d(TAG, "Azure push enabled, so updating Azure");
                            if (isTenantDependent) {
                                // Third flag is "false" for no bio check, fourth is always "true",
                                // fifth is "true" for approval; the tenant variant also sends
                                // tenantId and accessKey.
                                azureClient.updateAuthenticationStatus(transactionId, signedTransaction.getEncryptedTransactionStr(), "false", "true", "true", tenantId, accessKey);
                            } else {
                                azureClient.updateAuthenticationStatus(transactionId, signedTransaction.getEncryptedTransactionStr(), "false", "true", "true");
                            }
                        } else {
                            Log.d(TAG, "Azure push not enabled, so broadcasting the SignedTransaction Object");
                            // Without Azure push the whole signed object goes to the host app
                            // instead of the web API.
                            broadcastIntent.putExtra("RSAAuthSDKBroadcast", signedTransaction);
                            sendBroadcast(broadcastIntent);
                        }
                        // Replaces the form with the approval status.
                        handleShowTrxStatus(getString(R.string.rsa_trx_sgn_online_transaction_success_mssg), getString(R.string.rsa_trx_sgn_online_transaction_success_mssg_desc), false);
                    } else {
                        Log.d(TAG, "Some error occurred during hybrid processing. Corresponding status code broadcasted");
                        broadcastIntent.putExtra("RSAAuthSDKBroadcast", signedTransaction.getStatusReasonCode());
                        sendBroadcast(broadcastIntent);
                    }
                }
                break;

            // Reject signs at once; no bio check is asked for on this path.
            case Constants.TRX_ACTION_REJECT:
                azureClient = new AzureWebAPIClient(azureMobileServiceURL);
                Log.d(TAG, "Reject clicked by user in hybrid mode");
                // Built from the fields as well, so the rejected transaction matches what was on
                // screen.
                transaction = formFieldManager.getTransactionFromFormFieldArr(formFields);
                processor = new TransactionProcessorImpl();
                // replaceActuals is not called, so the signed data is the id plus the current
                // payloadString.
                signedTransaction = processor.processOnlineTransactionInternal(transaction, false, false, transactionId + payloadString, getApplicationContext(), outerConfiguration);

                // REJECTED is the expected result of a successful rejection; any other code is
                // treated as an error.
                if (signedTransaction.getStatusReasonCode() == StatusReasonCode.HYBRID_TRANSACTION_REJECTED) {
                    if (Utility.getConfigValue(outerConfiguration, OuterKeys.AZURE_PUSH).equals("true")) {
                        Log.d(TAG, "Azure push enabled, so updating Azure");
                        if (isTenantDependent) {
                            // The fifth flag "false" marks the rejection, in contrast to the
                            // approval calls.
                            azureClient.updateAuthenticationStatus(transactionId, signedTransaction.getEncryptedTransactionStr(), "false", "true", "false", tenantId, accessKey);
                        } else {
                            azureClient.updateAuthenticationStatus(transactionId, signedTransaction.getEncryptedTransactionStr(), "false", "true", "false");
                        }
                    } else {
                        Log.d(TAG, "Azure push not enabled, so broadcasting the SignedTransaction Object");
                        broadcastIntent.putExtra("RSAAuthSDKBroadcast", signedTransaction);
                        sendBroadcast(broadcastIntent);
                    }
                    // rejected = true forces the plain status fragment even when bio mode is on.
                    handleShowTrxStatus(getString(R.string.rsa_trx_sgn_online_transaction_reject_mssg), getString(R.string.rsa_trx_sgn_online_transaction_reject_mssg_desc),true);
                } else {
                    Log.d(TAG, "Some error occurred during hybrid processing. Corresponding status code broadcasted");
                    broadcastIntent.putExtra("RSAAuthSDKBroadcast", signedTransaction.getStatusReasonCode());
                    sendBroadcast(broadcastIntent);
                }
                break;

        }
    }

    /**
     * Parses the payload JSON with Gson, copies the value of each editable field whose name
     * matches a known key into the payload, and returns the payload's toString. Non-editable
     * fields and unknown names leave the JSON value as it was; an empty list returns the payload
     * unchanged.
     */
    private String replaceActuals(ArrayList<FormField> formFields, String payload_json) {
        // Date fields in the JSON are read with the pattern yyyy-MM-dd HH:mm:ss, e.g. "2000-01-31
        // 13:05:00".
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        NotificationPayload notificationPayload = gson.fromJson(payload_json, NotificationPayload.class);
        Log.d(TAG, "Replacing the edited values in the payload");
        for (FormField field : formFields) {
            // Only fields the user could edit may change the payload; e.g. a non-editable AMOUNT
            // keeps the JSON amount.
            if (!field.isEditable())
                continue;
            // Names are matched case-sensitively; each match ends with continue, so e.g. an
            // editable AMOUNT "250.00" sets only the amount value and skips the remaining checks.
            if (field.getName().equals("AMOUNT")) {
                notificationPayload.getAmount().setValue(field.getValue());
                continue;
            }
            if (field.getName().equals("PAYEE_ACCOUNT_NICK_NAME")) {
                notificationPayload.getPayeeName().setValue(field.getValue());
                continue;
            }
            if (field.getName().equals("PAYEE_ACCOUNT_NUMBER")) {
                notificationPayload.getPayeeAccountNumber().setValue(field.getValue());
                continue;
            }
            if (field.getName().equals("DUE_DATE")) {
                notificationPayload.getDueDate().setValue(field.getValue());
                continue;
            }
            if (field.getName().equals("RECURRING_FREQUENCY")) {
                notificationPayload.getRecurringFrequency().setValue(field.getValue());
                continue;
            }
            if (field.getName().equals("EXECUTION_SPEED")) {
                notificationPayload.getExecutionSpeed().setValue(field.getValue());
                continue;
            }
            if (field.getName().equals("CURRENCY")) {
                notificationPayload.getCurrency().setValue(field.getValue());
                continue;
            }
            if (field.getName().equals("FROM_ACCOUNT_NICKNAME")) {
                notificationPayload.getFromAccountNickname().setValue(field.getValue());
                continue;
            }
            if (field.getName().equals("FROM_ACCOUNT_NUMBER")) {
                notificationPayload.getFromAccountNumber().setValue(field.getValue());
                continue;
            }
            if (field.getName().equals("PAYEE_ACCOUNT_TYPE")) {
                notificationPayload.getPayeeAccountType().setValue(field.getValue());
                continue;
            }
            if (field.getName().equals("TRANSFER_MEDIUM_TYPE")) {
                notificationPayload.getTransferMediumType().setValue(field.getValue());
                continue;
            }
            if (field.getName().equals("PAYEE_ACCOUNT_BANK_TYPE")) {
                notificationPayload.getPayeeAccountBankType().setValue(field.getValue());
                continue;
            }
            if (field.getName().equals("PAYEE_ACCOUNT_OWNERSHIP_TYPE")) {
                notificationPayload.getPayeeAccountOwnershipType().setValue(field.getValue());
                continue;
            }
            if (field.getName().equals("PAYEE_ROUTING_CODE")) {
                notificationPayload.getPayeeRoutingCode().setValue(field.getValue());
                continue;
            }
            if (field.getName().equals("PAYEE_ACCOUNT_COUNTRY")) {
                notificationPayload.getPayeeAccountCountry().setValue(field.getValue());
                continue;
            }
            if (field.getName().equals("PAYEE_REFERENCE_CODE")) {
                notificationPayload.getPayeeReferenceCode().setValue(field.getValue());
                continue;
            }
            if (field.getName().equals("PAYEE_INTERNATIONAL_ACCOUNT_NUMBER")) {
                notificationPayload.getInternationalAccountNumber().setValue(field.getValue());
                continue;
            }
            // This is the last check, so it needs no continue.
            if (field.getName().equals("CUSTOM_FIELD")) {
                notificationPayload.getCustomField().setValue(field.getValue());
            }

        }
        // The string form of the edited payload becomes part of the data that is signed.
        String oldPayloadString = notificationPayload.toString();
        Log.d(TAG, "Edited values replaced in the payload");
        return oldPayloadString;
    }

    /**
     * Replaces whatever is in rl_container, normally the form, with a status fragment built from
     * the two messages.
     */
    private void handleShowTrxStatus(String ustatusMessage, String utrxStatusDesc, Boolean rejected) {
        RsaLog.d(TAG, " handleShowTrxStatus => statusMessage: " + ustatusMessage + ", messageDescription: " + utrxStatusDesc);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // The bio status fragment is used only when bio mode is "true" and the outcome is not a
        // rejection.
        if(Utility.getConfigValue(outerConfiguration, OuterKeys.BIO_AUTHENTICATION_MODE).equals("true") && rejected == false) {
            //show Bio Authentication fragment and inside this show bioAuth failed/success
            Log.d(TAG,"BioAuthentication is true, so corresponding fragment will be initialized");
            TrxSgnStatusFragmentBioAuth statusFragmentBioAuth = TrxSgnStatusFragmentBioAuth.newInstance(ustatusMessage, utrxStatusDesc);
            ft.replace(R.id.rl_container, statusFragmentBioAuth);
            ft.commit();
        } else {
            Log.d(TAG,"BioAuthentication is false,or transaction has been rejected, so corresponding fragment will be initialized");
            // Plain status fragment for non-bio mode and for every rejection.
            TrxSgnStatusFragment statusFragment= TrxSgnStatusFragment.newInstance(ustatusMessage, utrxStatusDesc);
            ft.replace(R.id.rl_container, statusFragment);
            ft.commit();
        }
    }

    /**
     * Receives the bio authentication screen's answer and signs the stored transaction with the
     * bio flag set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        Log.i(TAG, "onActivityResult: requestCode = " + requestCode);
        // request code 1: result of the bio authentication screen
        if (requestCode == 1 && null != intentData) {
            // Result and type are read from extras keyed by the enum constant names.
            AuthenticateReturnType resultReturnType =
                    (AuthenticateReturnType) intentData.getSerializableExtra(BioAuthenticationObjects.RETURN_RESULT.name());
            BioAuthenticationType type =
                    (BioAuthenticationType) intentData.getSerializableExtra(BioAuthenticationObjects.RETURN_TYPE.name());
            Log.d(TAG, "Bio Auth result is: " + resultReturnType.name());
            // The SUCCESS branch signs an approval; the else branch signs a rejection.
            if(resultReturnType.name() == "SUCCESS") {
                // Rebuilt from the fields saved at tap time, which survive recreation through the
                // instance state.
                payloadString = replaceActuals(formFields, payload_json);
                Log.d(TAG,"New payload string built");
                TransactionProcessorImpl processor = new TransactionProcessorImpl();
                // Both flags true: approval with the bio check passed.
                signedTransaction = processor.processOnlineTransactionInternal(transaction, true, true, transactionId + payloadString, getApplicationContext(), outerConfiguration);
                if (signedTransaction.getStatusReasonCode() == StatusReasonCode.HYBRID_TRANSACTION_APPROVED) {
                    if (Utility.getConfigValue(outerConfiguration, OuterKeys.AZURE_PUSH).equals("true")) {
                        Log.d(TAG, "Azure push enabled, so updating Azure");
                        if (isTenantDependent) {
                            // Third flag is now "true", marking that the bio check was done.
                            azureClient.updateAuthenticationStatus(transactionId, signedTransaction.getEncryptedTransactionStr(), "true", "true", "true", tenantId, accessKey);
                        } else {
                            azureClient.updateAuthenticationStatus(transactionId, signedTransaction.getEncryptedTransactionStr(), "true", "true", "true");
                        }
                    } else {
                        Log.d(TAG, "Azure push not enabled, so broadcasting the SignedTransaction Object");
                        broadcastIntent.putExtra("RSAAuthSDKBroadcast", signedTransaction);
                        sendBroadcast(broadcastIntent);
                    }
                    // Bio success status; rejected is false so the bio fragment is shown.
                    handleShowTrxStatus(getString(R.string.rsa_bio_trx_status_success), getString(R.string.rsa_bio_trx_status_instructions), false);
                } else {
                    Log.d(TAG, "Some error occurred during hybrid processing. Corresponding status code broadcasted");
                    broadcastIntent.putExtra("RSAAuthSDKBroadcast", signedTransaction.getStatusReasonCode());
                    sendBroadcast(broadcastIntent);
                }
            } else {
                // The rejection after the bio screen also uses the edited payload, unlike the
                // reject button path.
                payloadString = replaceActuals(formFields, payload_json);
                Log.d(TAG,"New payload string built");
                TransactionProcessorImpl processor = new TransactionProcessorImpl();
                // Approval false, bio true: a rejection that followed the bio screen.
                signedTransaction = processor.processOnlineTransactionInternal(transaction, false, true, transactionId + payloadString, getApplicationContext(), outerConfiguration);
                if (signedTransaction.getStatusReasonCode() == StatusReasonCode.HYBRID_TRANSACTION_REJECTED) {
                    if (Utility.getConfigValue(outerConfiguration, OuterKeys.AZURE_PUSH).equals("true")) {
                        Log.d(TAG, "Azure push enabled, so updating Azure");
                        if (isTenantDependent) {
                            // Same reporting as the approval branch, but with the fifth flag
                            // "false".
                            azureClient.updateAuthenticationStatus(transactionId, signedTransaction.getEncryptedTransactionStr(), "true", "true", "false", tenantId, accessKey);
                        } else {
                            azureClient.updateAuthenticationStatus(transactionId, signedTransaction.getEncryptedTransactionStr(), "true", "true", "false");
                        }
                    } else {
                        Log.d(TAG, "Azure push not enabled, so broadcasting the SignedTransaction Object");
                        broadcastIntent.putExtra("RSAAuthSDKBroadcast", signedTransaction);
                        sendBroadcast(broadcastIntent);
                    }
                    // rejected is passed as false so the failure is shown in the bio status
                    // fragment.
                    handleShowTrxStatus(getString(R.string.rsa_bio_trx_status_failed), getString(R.string.rsa_bio_trx_status_instructions), false);
                } else {
                    Log.d(TAG, "Some error occurred during hybrid processing. Corresponding status code broadcasted");
                    broadcastIntent.putExtra("RSAAuthSDKBroadcast", signedTransaction.getStatusReasonCode());
                    sendBroadcast(broadcastIntent);
                }
            }
        }
    }
}
