/*
 * Runs the online transaction-signing screen. onCreate reads the OuterConfiguration extra and, if
 * the device is enrolled, shows OnlineTrxSgnFragment; if not, it only broadcasts
 * DEVICE_NOT_ENROLLED. The fragment reports Verify or Reject through onFragmentInteraction, which
 * builds a Transaction from the form fields and signs it with TransactionProcessorImpl. In bio
 * mode, approval waits for AuthenticateActivity, and onActivityResult does the signing. Each
 * outcome is either pushed with AzureWebAPIClient.updateAuthenticationStatus or broadcast as a
 * SignedTransaction, and then a status fragment replaces the details. transaction, client and
 * signedTransaction are fields because the bio path spans two callbacks.
 */
package com.rsa.mobile.android.authenticationsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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
import com.rsa.mobile.android.authenticationsdk.trxsgn.formfields.FormFieldManager;

import java.util.ArrayList;

public class OnlineTrxSgnActivity extends AppCompatActivity implements OnlineTrxSgnFragment.OnlineDetailsFragmentListener {

    /**
     * Class.toString() gives the "class " prefix followed by the fully qualified name, so that is
     * the log tag.
     */
    private static final String TAG = OnlineTrxSgnActivity.class.toString();

    // Variables
    private String transactionId;       // Transaction ID received as an extra
    /**
     * Appended to transactionId to form the string argument passed to every
     * processOnlineTransactionInternal call. onCreate overwrites it with the extra only when the
     * device is enrolled.
     */
    private String payloadString = "";  // Payload string received as an extra
    private String azureMobileServiceURL;   // Azure Mobile Service URL
    private SignedTransaction signedTransaction = null; // signedTransaction instance used by this activity
    /**
     * Created when the user taps Authenticate, or again in onCreate after recreation.
     * onActivityResult uses it without creating one.
     */
    private AzureWebAPIClient client = null;     // Azure WEB API Client
    /**
     * Set in onFragmentInteraction, saved in onSaveInstanceState, and read back in onCreate so
     * that the bio result can still sign it.
     */
    private Transaction transaction = null;     // Transaction instance used by this activity
    /**
     * Reused for every broadcast. Each putExtra writes the same "RSAAuthSDKBroadcast" key, so a
     * send carries only the latest status code or SignedTransaction.
     */
    private Intent broadcastIntent = null;
    private Utility utility;        // Utility Object
    private OuterConfiguration configuration;

    private String tenantId = null;
    /**
     * The initializer is always replaced in onCreate. When true, updateAuthenticationStatus gets
     * the seven-argument form with tenantId and accessKey; otherwise it gets the five-argument
     * form.
     */
    private boolean isTenantDependent = true;
    private String accessKey = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trxsgn_online);

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(R.string.rsa_trax_sign_actionbar_title);

        Intent intent = getIntent();

        // Instantiate the broadcastIntent
        broadcastIntent = new Intent();
        // Restricting the broadcast to this app's package means only receivers in the same package
        // get status results. The stopped-packages flag lets them receive it even if stopped.
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        broadcastIntent.setAction("com.rsa.trsdk.Broadcast");

        utility = new Utility();

        /** obtain an instance of the TrxSgnDeviceEnrollmentHelper */
        TrxSgnDeviceEnrollmentHelper trxSgnDeviceEnrollmentHelper = TrxSgnDeviceEnrollmentHelper.getInstance();
        // The configuration extra must be present, because the next line dereferences it without a
        // null check.
        configuration = (OuterConfiguration) intent.getParcelableExtra("OUTER_CONFIGURATION");
        tenantId = configuration.getString(OuterKeys.TENANT_ID);
        // Boolean.parseBoolean is true only for "true" (case ignored). A missing or any other
        // value gives false and selects the call without tenant data.
        isTenantDependent = Boolean.parseBoolean(configuration.getString(OuterKeys.TENANT_DEPENDENT));
        accessKey = configuration.getString(OuterKeys.ACCESS_KEY);


        /** Check if the device is enrolled for Transaction Signing */
        if (trxSgnDeviceEnrollmentHelper.isEnrolled(getApplicationContext(), configuration).isEnrolled()) {
            // Get the data received as extras
            Bundle incomingBundle = getIntent().getExtras();
            // Read only when the device is enrolled, so on the not-enrolled path transactionId and
            // the URL stay null.
            transactionId = incomingBundle.getString("transactionId");
            azureMobileServiceURL = incomingBundle.getString("extra_azure_url");

            if (azureMobileServiceURL == null)
                Log.e(TAG, "Missing azure mobile service URL");

            Log.d(TAG, "AzureMobileServiceURL = " + azureMobileServiceURL);
            Log.d(TAG, "Transaction Id = " + transactionId);

            payloadString = incomingBundle.getString("TRX_SGN_PAYLOAD_STRING");
            // The whole incoming bundle becomes the fragment's arguments, and the fragment reads
            // its form fields from there.
            OnlineTrxSgnFragment onlineTrxSgnFragment = OnlineTrxSgnFragment.newInstance(incomingBundle, configuration);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // The fragment is added only on first creation. After recreation the FragmentManager
            // restores the existing fragment, so adding it again would stack a second copy in
            // rl_container.
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.rl_container, onlineTrxSgnFragment);
                fragmentTransaction.commit();
            } else {
                // A bio authentication result may arrive after a recreation: it needs the
                // transaction being signed and the client again.
                transaction = (Transaction) savedInstanceState.getSerializable("ONLINE_TRX");
                // The client is not saved in the state bundle, so it is rebuilt from the URL for
                // onActivityResult.
                client = new AzureWebAPIClient(azureMobileServiceURL);
            }

        } else {

            /** Sending the status code as broadcast - DEVICE_NOT_ENROLLED*/
            broadcastIntent.putExtra("RSAAuthSDKBroadcast", StatusReasonCode.DEVICE_NOT_ENROLLED);
            // No fragment is added on this path, so the container stays empty and only the
            // broadcast reports the outcome.
            sendBroadcast(broadcastIntent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Before any button tap this stores null. The value is cast back to Transaction in
        // onCreate.
        outState.putSerializable("ONLINE_TRX", transaction);
    }

    /**
     * An eventType matching neither Constants.TRX_ACTION_AUTHENTICATE nor TRX_ACTION_REJECT only
     * rebuilds the transaction field and does nothing more.
     */
    @Override
    public void onFragmentInteraction(int eventType, ArrayList formFields) {
        // 1 -> Verify, 2 -> Reject
        RsaLog.d(TAG, "Got data from fragment");
        // Get the corresponding Transaction Object
        FormFieldManager formFieldManager = new FormFieldManager();
        // Kept in the field so that onActivityResult can sign this same transaction after bio
        // authentication.
        transaction = formFieldManager.getTransactionFromFormFieldArr(formFields);
        if (eventType == Constants.TRX_ACTION_AUTHENTICATE) {
            Log.d(TAG, "Authenticate clicked for online mode");

            // Assigned to the field here, because the bio branch only launches
            // AuthenticateActivity and the later push in onActivityResult needs the client.
            client = new AzureWebAPIClient(azureMobileServiceURL);
            /** User has enabled Bio Authentication */
            if (Utility.getConfigValue(configuration, OuterKeys.BIO_AUTHENTICATION_MODE).equals("true")) {
                Log.d(TAG, "User has enabled Bio Authentication");

                BioAuthenticateManager bioAuthenticateManager;

                // The AZURE_PUSH setting decides which factory, getInstance1 or getInstance,
                // supplies the manager.
                if (Utility.getConfigValue(configuration, OuterKeys.AZURE_PUSH).equals("true")) {
                    bioAuthenticateManager = BioAuthenticateManager.getInstance1(configuration, this);
                } else {
                    bioAuthenticateManager = BioAuthenticateManager.getInstance(configuration, this);
                }

                /** Device is enrolled for Bio Authentication */
                if (bioAuthenticateManager.canAuthenticate()) {
                    Log.d(TAG, "User enrolled for bio authentication, will be redirected to the authentication page");
                    Intent intent = new Intent(getApplicationContext(), AuthenticateActivity.class);
                    // Request code 1 is the only code onActivityResult acts on.
                    startActivityForResult(intent, 1);

                    /** Device has not been enrolled for Bio Authentication */
                } else {
                    Log.d(TAG, "User not enrolled for bio authentication, will have to enroll first. Sending the same as broadcast");
                    /** Sending the status code as broadcast - USER_NOT_ENROLLED_BIO_AUTH*/
                    broadcastIntent.putExtra("RSAAuthSDKBroadcast", StatusReasonCode.USER_NOT_ENROLLED_BIO_AUTH);
                    sendBroadcast(broadcastIntent);

                    // With bio mode on and false passed as isTrxRejected, handleShowTrxStatus
                    // shows TrxSgnStatusFragmentBioAuth.
                    handleShowTrxStatus(getString(R.string.rsa_bio_trx_not_enrolled_error)
                            , getString(R.string.rsa_bio_trx_not_enrolled_error_instructions)
                            , false);
                }
                // User has not enabled Bio Authentication
            } else {
                Log.d(TAG, "User has not enabled Bio Authentication");

                // 1. Send this information to the TransactionProcessor
                TransactionProcessorImpl transactionProcessorImpl = new TransactionProcessorImpl();
                // Non-bio approval passes the flags (true, false). Across this class the first
                // flag is true on approval paths and the second is true after bio authentication.
                signedTransaction = transactionProcessorImpl.processOnlineTransactionInternal(
                        transaction, true, false, transactionId + payloadString, getApplicationContext(), configuration);

                // Get the corresponding status reason
                StatusReasonCode returnStatus = signedTransaction.getStatusReasonCode();

                // Only ONLINE_TRANSACTION_APPROVED leads to a push or SignedTransaction broadcast
                // and a status screen. Any other code is broadcast alone, and the details fragment
                // stays visible.
                if (returnStatus == StatusReasonCode.ONLINE_TRANSACTION_APPROVED) {

                    /** Azure push enabled */
                    if (Utility.getConfigValue(configuration, OuterKeys.AZURE_PUSH).equals("true")) {
                        Log.d(TAG, "Azure push enabled, so updating Azure");
                        if (isTenantDependent) {
                            // The string arguments seen in this class are as follows. The first is
                            // "false" on non-bio paths and "true" after bio authentication. The
                            // second is always "true". The last is "true" for approvals and
                            // "false" for rejections.
                            client.updateAuthenticationStatus(transactionId,
                                    signedTransaction.getEncryptedTransactionStr(), "false", "true", "true", tenantId, accessKey);
                        } else {
                            client.updateAuthenticationStatus(transactionId,
                                    signedTransaction.getEncryptedTransactionStr(), "false", "true", "true");
                        }
                        /** Azure push not enabled */
                    } else {
                        Log.d(TAG, "Azure push not enabled, so broadcasting the SignedTransaction Object");
                        // Send the Signed Transaction Object as a broadcast
                        broadcastIntent.putExtra("RSAAuthSDKBroadcast", signedTransaction);
                        sendBroadcast(broadcastIntent);
                    }
                    handleShowTrxStatus(getString(R.string.rsa_trx_sgn_online_transaction_success_mssg)
                            , getString(R.string.rsa_trx_sgn_online_transaction_success_mssg_desc)
                            , false);

                } else {
                    Log.d(TAG, "Some error occurred during online processing. Corresponding status code broadcasted");
                    // Send the corresponding status code as a broadcast
                    broadcastIntent.putExtra("RSAAuthSDKBroadcast", signedTransaction.getStatusReasonCode());
                    sendBroadcast(broadcastIntent);
                }
            }
        } else if (eventType == Constants.TRX_ACTION_REJECT) {
            // A rejection passes false as the first flag. The second flag is the bio-mode setting
            // itself, so a rejection in bio mode is signed as (false, true) without any biometric
            // prompt.
            signedTransaction = new TransactionProcessorImpl().processOnlineTransactionInternal
                    (transaction, false, Utility.getConfigValue(configuration, OuterKeys.BIO_AUTHENTICATION_MODE).equals("true")
                            , transactionId + payloadString, getApplicationContext(), configuration
                    );
            if (signedTransaction.getStatusReasonCode() == StatusReasonCode.ONLINE_TRANSACTION_REJECTED) {
                /** Azure push enabled */
                if (Utility.getConfigValue(configuration, OuterKeys.AZURE_PUSH).equals("true")) {
                    Log.d(TAG, "Azure push enabled, so updating Azure");
                    // This local client shadows the field, so the field keeps whatever value it
                    // had before.
                    AzureWebAPIClient client = new AzureWebAPIClient(azureMobileServiceURL);
                    if (isTenantDependent) {
                        client.updateAuthenticationStatus(transactionId,
                                signedTransaction.getEncryptedTransactionStr(), "false", "true", "false", tenantId, accessKey);
                    } else {
                        client.updateAuthenticationStatus(transactionId,
                                signedTransaction.getEncryptedTransactionStr(), "false", "true", "false");
                    }
                    /** Azure push not enabled */
                } else {
                    Log.d(TAG, "Azure push not enabled, so broadcasting the SignedTransaction Object");
                    // Send the Signed Transaction Object as a broadcast
                    broadcastIntent.putExtra("RSAAuthSDKBroadcast", signedTransaction);
                    sendBroadcast(broadcastIntent);
                }
                // Passing true as isTrxRejected forces the plain TrxSgnStatusFragment even when
                // bio mode is on.
                handleShowTrxStatus(getString(R.string.rsa_trx_sgn_online_transaction_reject_mssg)
                        , getString(R.string.rsa_trx_sgn_online_transaction_reject_mssg_desc)
                        , true);
            } else {
                broadcastIntent.putExtra("RSAAuthSDKBroadcast", signedTransaction.getStatusReasonCode());
                sendBroadcast(broadcastIntent);
            }
        }
    }

    /**
     * Replace the current fragment with the status fragment
     *
     * @param heading   - header to be given for status fragment
     * @param desc      - description to be given for status fragment
     * @param isTrxRejected - to check if transaction was rejected or not
     */
    private void handleShowTrxStatus(String heading, String desc, Boolean isTrxRejected) {
        // Both branches replace whatever is in rl_container, normally the details fragment, with a
        // status fragment built from the heading and description strings.
        RsaLog.d(TAG, " handleShowTrxStatus => statusMessage: " + heading + ", messageDescription: " + desc);

        // Create the fragmentManager, and the fragmentTransaction
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        /** User has enabled Bio Authentication */
        if ((Utility.getConfigValue(configuration, OuterKeys.BIO_AUTHENTICATION_MODE).equals("true")) && (!isTrxRejected)) {
            Log.d(TAG, "BioAuthentication is true, so corresponding fragment will be initialized");
            TrxSgnStatusFragmentBioAuth trxSgnStatusFragmentBioAuth = TrxSgnStatusFragmentBioAuth.newInstance(heading, desc);
            fragmentTransaction.replace(R.id.rl_container, trxSgnStatusFragmentBioAuth);
            fragmentTransaction.commit();
            /** User has not enabled Bio Authentication OR transaction has been rejected*/
        } else {
            Log.d(TAG, "BioAuthentication is false,or transaction has been rejected, so corresponding fragment will be initialized");
            TrxSgnStatusFragment statusFragment = TrxSgnStatusFragment.newInstance(heading, desc);
            fragmentTransaction.replace(R.id.rl_container, statusFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Retrieve the result
        Log.i(TAG, "onActivityResult: requestCode = " + requestCode);
        // A result without data, for example a cancelled AuthenticateActivity, is ignored. In that
        // case nothing is signed or broadcast.
        if ((requestCode == 1) && (data != null)) {
            // Both extras are keyed by the names of the BioAuthenticationObjects constants.
            AuthenticateReturnType result = (AuthenticateReturnType) data.getSerializableExtra(BioAuthenticationObjects.RETURN_RESULT.name());
            BioAuthenticationType typeUsed = (BioAuthenticationType) data.getSerializableExtra(BioAuthenticationObjects.RETURN_TYPE.name());
            // The result extra must be present, since name() is called on it without a null check.
            Log.d(TAG, "Bio Auth result is: " + result.name());

            //Bio Authentication is successful
            if (result.name() == "SUCCESS") {
                Log.d(TAG, "Bio Authentication is successful");
                TransactionProcessorImpl transactionProcessor = new TransactionProcessorImpl();
                // Signs the field transaction, set by the last Verify tap or restored in onCreate,
                // with flags (true, true).
                signedTransaction = transactionProcessor.processOnlineTransactionInternal(transaction, true, true, transactionId + payloadString, getApplicationContext(), configuration);

                StatusReasonCode statusReasonCode = signedTransaction.getStatusReasonCode();

                /** If the transaction was successful, then update the status to the Azure WEB API portal */
                if (statusReasonCode == StatusReasonCode.ONLINE_TRANSACTION_APPROVED) {

                    /** Azure push enabled */
                    if (Utility.getConfigValue(configuration, OuterKeys.AZURE_PUSH).equals("true")) {
                        Log.d(TAG, "Azure push enabled, so updating Azure");
                        if (isTenantDependent) {
                            // Uses the field client created in onFragmentInteraction or rebuilt in
                            // onCreate after recreation.
                            client.updateAuthenticationStatus(transactionId,
                                    signedTransaction.getEncryptedTransactionStr(), "true", "true", "true", tenantId, accessKey);
                        } else {
                            client.updateAuthenticationStatus(transactionId,
                                    signedTransaction.getEncryptedTransactionStr(), "true", "true", "true");
                        }
                        /** Azure push not enabled */
                    } else {
                        Log.d(TAG, "Azure push not enabled, so broadcasting the SignedTransaction Object");
                        // Send the Signed Transaction Object as a broadcast
                        broadcastIntent.putExtra("RSAAuthSDKBroadcast", signedTransaction);
                        sendBroadcast(broadcastIntent);
                    }
                    handleShowTrxStatus(getString(R.string.rsa_bio_trx_status_success)
                            , getString(R.string.rsa_bio_trx_status_instructions)
                            , false);
                } else {
                    Log.d(TAG, "Some error occurred during online processing. Corresponding status code broadcasted");
                    // Send the corresponding status code as a broadcast
                    broadcastIntent.putExtra("RSAAuthSDKBroadcast", signedTransaction.getStatusReasonCode());
                    sendBroadcast(broadcastIntent);
                }
            } else {
                // Every result that does not take the success branch ends here. The transaction is
                // then signed as a bio rejection with flags (false, true).
                Log.d(TAG, "Bio Authentication failed");
                TransactionProcessorImpl transactionProcessor = new TransactionProcessorImpl();
                signedTransaction = transactionProcessor.processOnlineTransactionInternal(transaction, false, true, transactionId + payloadString, getApplicationContext(), configuration);
                StatusReasonCode statusReasonCode = signedTransaction.getStatusReasonCode();

                // Only ONLINE_TRANSACTION_REJECTED leads to a push or broadcast and a status
                // screen. Any other code is broadcast alone.
                if (statusReasonCode == StatusReasonCode.ONLINE_TRANSACTION_REJECTED) {

                    /** Azure push enabled */
                    if (Utility.getConfigValue(configuration, OuterKeys.AZURE_PUSH).equals("true")) {
                        Log.d(TAG, "Azure push enabled, so updating Azure");
                        if (isTenantDependent) {
                            client.updateAuthenticationStatus(transactionId,
                                    signedTransaction.getEncryptedTransactionStr(), "true", "true", "false", tenantId, accessKey);
                        } else {
                            client.updateAuthenticationStatus(transactionId,
                                    signedTransaction.getEncryptedTransactionStr(), "true", "true", "false");
                        }
                        /** Azure push not enabled */
                    } else {
                        Log.d(TAG, "Azure push not enabled, so broadcasting the SignedTransaction Object");
                        // Send the Signed Transaction Object as a broadcast
                        broadcastIntent.putExtra("RSAAuthSDKBroadcast", signedTransaction);
                        sendBroadcast(broadcastIntent);
                    }
                    // A bio failure passes false as isTrxRejected, so in bio mode it still gets
                    // TrxSgnStatusFragmentBioAuth, here with the failure heading.
                    handleShowTrxStatus(getString(R.string.rsa_bio_trx_status_failed)
                            , getString(R.string.rsa_bio_trx_status_instructions), false);
                } else {
                    Log.d(TAG, "Some error occurred during online processing. Corresponding status code broadcasted");
                    // Send the corresponding status code as a broadcast
                    broadcastIntent.putExtra("RSAAuthSDKBroadcast", signedTransaction.getStatusReasonCode());
                    sendBroadcast(broadcastIntent);
                }
            }
        }
    }
}
