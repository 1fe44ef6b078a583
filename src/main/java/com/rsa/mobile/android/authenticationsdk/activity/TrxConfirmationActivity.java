/*
 * Hosts the transaction confirmation flow in a single fragment container and reports each outcome
 * by broadcast. onCreate reads the transaction id, service URL and outer configuration from the
 * launching intent. It shows the details fragment, or, when the authentication manager is missing,
 * uninitialized or unable to authenticate, it broadcasts the reason and shows the status fragment
 * at once. The details fragment calls back through onFragmentInteraction: Verify starts
 * AuthenticateActivity for a result, and Reject reports a cancel. Both a rejection and a returned
 * result are pushed to the web API when the push setting is "true", then broadcast and shown
 * through handleShowTrxStatus.
 */
package com.rsa.mobile.android.authenticationsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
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
import com.rsa.mobile.android.authenticationsdk.trxsgn.BioAuthTransactionResponse;
import com.rsa.mobile.android.authenticationsdk.trxsgn.StatusReasonCode;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Utility;

/**
 * Represents the activity containing the Transaction Confirmation fragments (Transaction Details and Authentication
 * Status).
 *
 * This activity shows the transaction details to the user (Transaction Details Fragment) and also shows the
 * conclusion of the entire flow (Transaction Authentication Status fragment).
 *
 */
public class TrxConfirmationActivity extends AppCompatActivity implements TrxDetailsFragment.OnDetailsFragmentListener
{
    private static final String TAG = TrxConfirmationActivity.class.toString();

    private String                  azureMobileServiceURL;
    /**
     * Read from the "transactionId" extra and sent with every status update to the web API.
     */
    private String                  transactionId   = "";
    private String tenantId = null;
    /**
     * Selects which updateAuthenticationStatus overload is called; onCreate overwrites this
     * default from the configuration.
     */
    private boolean isTenantDependent = true;
    private String accessKey = null;
    /**
     * Built once in onCreate and reused by handleBroadcast; each call replaces the single
     * "RSAAuthSDKBroadcast" extra before sending.
     */
    private Intent                  mBroadCastIntent = null;
    /**
     * Compared with equals("true"), so only that exact lowercase text turns on status updates to
     * the web API.
     */
    private String                  mAzurePush = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trx_confirmation);

        // set title
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.rsa_bio_auth_details_actionbar_title);
        }

        mBroadCastIntent = new Intent();
        mBroadCastIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mBroadCastIntent.setAction("com.rsa.trsdk.Broadcast");
        mBroadCastIntent.setPackage(getPackageName());

        Intent lIntent = getIntent();
        transactionId = lIntent.getExtras().getString("transactionId");
        azureMobileServiceURL = lIntent.getExtras().getString("extra_azure_url");

        if (azureMobileServiceURL == null)
        {
            // A missing URL is only logged, and the activity carries on.
            Log.e(TAG, "Missing azure mobile service URL");
        }

        OuterConfiguration outerConfig = lIntent.getParcelableExtra("OUTER_CONFIGURATION");
        mAzurePush = Utility.getConfigValue(outerConfig, OuterKeys.AZURE_PUSH);
        tenantId = outerConfig.getString(OuterKeys.TENANT_ID);
        // Boolean.parseBoolean returns true only for "true" in any letter case. A missing or
        // different value selects the update overload that takes no tenant id or access key.
        isTenantDependent = Boolean.parseBoolean(outerConfig.getString(OuterKeys.TENANT_DEPENDENT));
        accessKey = outerConfig.getString(OuterKeys.ACCESS_KEY);


        BioAuthenticateManager bioAuthenticateManager =  BioAuthenticateManager.getInstance1(outerConfig,this);
        // When the manager is null or uninitialized, the user never sees the transaction details.
        // A NOT_INITIALIZED broadcast goes out with both status flags false, and the status screen
        // is shown directly.
        if (bioAuthenticateManager == null || ! bioAuthenticateManager.isInitlized())
        {
            AuthenticateReturnType retType = AuthenticateReturnType.NOT_INITIALIZED;
            BioAuthenticationType bioType = BioAuthenticationType.NOT_RELEVANT;
            /* TODO this activity might be limited using flag no history */

            handleBroadcast(StatusReasonCode.NOT_INITIALIZED,false,false);

            handleShowTrxStatus(retType,bioType);
        }else
        {
            // When canAuthenticate is false, the outcome is broadcast as
            // USER_NOT_ENROLLED_BIO_AUTH and shown as NOT_REGISTERED, which the status fragment
            // renders with its not-enrolled text.
            if (bioAuthenticateManager.canAuthenticate())
            {
                // get bundle (for extracting fragment's data)
                Bundle args = getIntent().getExtras();

                // Create a new fragment instance
                TrxDetailsFragment detailsFragment = TrxDetailsFragment.newInstance(args);

                // The details screen is added here, and handleShowTrxStatus later swaps it out
                // with replace.
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                // display fragment starting from first screen in the flow, which is Details
                fragmentTransaction.add(R.id.rl_container, detailsFragment).commit();

            }else
            {
                AuthenticateReturnType retType = AuthenticateReturnType.NOT_REGISTERED;
                BioAuthenticationType bioType = BioAuthenticationType.NOT_RELEVANT;
                /* TODO this activity might be limited using flag no history */
                handleBroadcast(StatusReasonCode.USER_NOT_ENROLLED_BIO_AUTH,false,false);

                handleShowTrxStatus(retType,bioType);
            }
        }
    }

    @Override
    public void onFragmentInteraction(int actionId)
    {
        RsaLog.d(TAG, "Got data from fragment");
        switch (actionId)
        {
            // Verify on details fragment
            case Constants.TRX_ACTION_AUTHENTICATE:
                // start authentication activity awaiting for result
                Intent lIntent = new Intent(this, AuthenticateActivity.class);
                // Request code 1 must match the case in onActivityResult, the only place this
                // result is handled.
                startActivityForResult(lIntent, 1);
                break;
            // Reject on details fragment
            case Constants.TRX_ACTION_REJECT:
                AuthenticateReturnType retType = AuthenticateReturnType.CANCEL;
                BioAuthenticationType bioType = BioAuthenticationType.CANCEL;

                // A rejection is reported to the web API as the CANCEL string, broadcast as
                // BIOAUTH_REJECTED with both flags false, and shown with the failed header.
                if (mAzurePush.equals("true"))
                {
                    String status = retType.toString();
                    AzureWebAPIClient azureClient = new AzureWebAPIClient(azureMobileServiceURL);
                    if(isTenantDependent) {
                        azureClient.updateAuthenticationStatus(transactionId, status, tenantId, accessKey);
                    }else {
                        azureClient.updateAuthenticationStatus(transactionId, status);
                    }
                }
                handleBroadcast(StatusReasonCode.BIOAUTH_REJECTED,false,false);
                handleShowTrxStatus(retType,bioType);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult: requestCode = " + requestCode);
        switch(requestCode)
        {
            // result of the authentication started by 'Verify'
            case 1:
                // Without result data nothing is reported, broadcast or shown, so the details
                // fragment stays in the container.
                if (data == null)
                {
                    Log.e(TAG, "Missing mandatory data");
                    break;
                }
                // extract result from activity
                AuthenticateReturnType retType = (AuthenticateReturnType) data.getSerializableExtra(BioAuthenticationObjects.RETURN_RESULT.name());
                BioAuthenticationType   bioType = (BioAuthenticationType)data.getSerializableExtra(BioAuthenticationObjects.RETURN_TYPE.name());

                String status = retType.toString();
                if (mAzurePush.equals("true"))
                {
                    AzureWebAPIClient azureClient = new AzureWebAPIClient(azureMobileServiceURL);
                    if(isTenantDependent) {
                        azureClient.updateAuthenticationStatus(transactionId, status, tenantId, accessKey);
                    }else {
                        azureClient.updateAuthenticationStatus(transactionId, status);
                    }
                }

                // Both outcomes broadcast BIOAUTH_APPROVED with the transaction flag true, and
                // only the authorization flag tells success from failure. For example, a FAIL
                // result sends (BIOAUTH_APPROVED, true, false).
                if(retType.getCode() == AuthenticateReturnType.SUCCESS.getCode()) {
                    handleBroadcast(StatusReasonCode.BIOAUTH_APPROVED,true,true);
                }else {
                    handleBroadcast(StatusReasonCode.BIOAUTH_APPROVED,true,false);
                }

                handleShowTrxStatus(retType,bioType);

                break;
            default:
                break;
        }
    }

    /**
     * Handles broadcasting to the receiver.
     */
    private void handleBroadcast(StatusReasonCode statusReasonCode, boolean userTransactionStatus, boolean userAuthorizationStatus)
    {
        // Wraps the reason code and both flags in one BioAuthTransactionResponse under the key the
        // other screens also use, so a single receiver handles every outcome.
        mBroadCastIntent.putExtra("RSAAuthSDKBroadcast", new BioAuthTransactionResponse(statusReasonCode, userTransactionStatus, userAuthorizationStatus));
        sendBroadcast(mBroadCastIntent);
    }

    /**
     * Handles status screen display.
     *
     * @param retType - return type of authentication transaction
     * @param bioType  - biometrics type
     */
    private void handleShowTrxStatus(AuthenticateReturnType retType, BioAuthenticationType bioType)
    {
        RsaLog.d(TAG, TAG + " handleShowTrxStatus => retType: " + retType + ", bioType: " + bioType);
        // Only the int codes are passed, and newInstance stores them in the fragment arguments.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // create a new instance of Transaction Auth Status fragment
        TrxAuthenticationStatusFragment trxAuthStatusFragment = TrxAuthenticationStatusFragment.newInstance(retType.getCode(), bioType.getCode());

        // replace current fragment
        fragmentTransaction.replace(R.id.rl_container, trxAuthStatusFragment);
        // replace drops whatever fragment the container holds, whether that is the details
        // fragment or none.
        fragmentTransaction.commit();
    }
}
