package com.rsa.mobile.android.authenticationsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.rsa.mobile.android.authenticationsdk.BioAuthenticateManager;
import com.rsa.mobile.android.authenticationsdk.configuration.OuterConfiguration;
import com.rsa.mobile.android.authenticationsdk.configuration.OuterKeys;
import com.rsa.mobile.android.authenticationsdk.data.Constants;
import com.rsa.mobile.android.authenticationsdk.interfaces.AuthenticateReturnType;
import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationObjects;
import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationType;
import com.rsa.mobile.android.authenticationsdk.log.RsaLog;
import com.rsa.mobile.android.authenticationsdk.trxsgn.OfflineTransactionProcessResponse;
import com.rsa.mobile.android.authenticationsdk.trxsgn.StatusReasonCode;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Transaction;
import com.rsa.mobile.android.authenticationsdk.trxsgn.TransactionProcessorImpl;
import com.rsa.mobile.android.authenticationsdk.trxsgn.Utility;
import com.rsa.mobile.android.authenticationsdk.trxsgn.enrollment.TrxSgnDeviceEnrollmentHelper;
import com.rsa.mobile.android.authenticationsdk.trxsgn.formfields.FormFieldManager;

import java.util.ArrayList;

/**
 * Activity for creating Offline Transaction signing screen
 * 
 */
public class OfflineTrxSgnActivity extends AppCompatActivity implements OfflineTrxSgnFragment.OnDetailsFragmentListener {

	/**
	 * The TAG
	 */
	private static final String TAG = OfflineTrxSgnActivity.class.toString();

	private Intent broadcastIntent;
	private Utility utility;
	private OfflineTransactionProcessResponse otpr = null;
	private OuterConfiguration configuration;

	/**
	 * Called when the activity is first created. This is where you should do
	 * all of your normal static set up to create views, bind data to lists, and
	 * so on. This method is passed a Bundle object containing the activity's
	 * previous state, if that state was captured.
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trxsgn_offline);
		// setup action bar
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.rsa_trax_sign_actionbar_title);
		}
		Intent intent = getIntent();
		// Declare broadcast intent here which will be used to broadcast the
		// status of enrollment
		broadcastIntent = new Intent();
		// Lets the broadcast reach receivers in packages that are in the stopped state; setPackage
		// below still limits delivery to this app's own package.
		broadcastIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		broadcastIntent.setAction("com.rsa.trsdk.Broadcast");
		// This one intent is reused for every status sent from this activity; each putExtra under
		// "RSAAuthSDKBroadcast" replaces the previous value, so only the latest status is carried.
		broadcastIntent.setPackage(getPackageName());
		utility = new Utility();
		// Enrollment is checked before the HMAC key, so a device that is not enrolled reports
		// DEVICE_NOT_ENROLLED even when its key is also missing. Only the first branch adds a
		// fragment to the container.
		TrxSgnDeviceEnrollmentHelper deviceEnrollmentHelper = TrxSgnDeviceEnrollmentHelper.getInstance();
		// Retrieve the outer configuration passed in the intent.
		configuration = intent.getParcelableExtra("OUTER_CONFIGURATION");
		if (savedInstanceState != null) {
			otpr = (OfflineTransactionProcessResponse) savedInstanceState.getSerializable("OFFLINE_TRX_RESPONSE");
		}
		// Check if device is enrolled or not.
		if (deviceEnrollmentHelper.isEnrolled(getApplicationContext(), configuration).isEnrolled() && deviceEnrollmentHelper.isHMACKeyAlreadyPersisted(this, configuration)) {
			if (savedInstanceState == null) {
			// Device enrolled and HMAC key persisted, initialize Offline
			// Transaction Signing fragment
			OfflineTrxSgnFragment otsf = OfflineTrxSgnFragment.newInstance(getIntent().getExtras(), configuration);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.r2_container, otsf); // add the fragment in the
												// container
			ft.commit();
			}
		} else if (!deviceEnrollmentHelper.isEnrolled(getApplicationContext(), configuration).isEnrolled()) {
			broadcastIntent.putExtra("RSAAuthSDKBroadcast", StatusReasonCode.DEVICE_NOT_ENROLLED);
			sendBroadcast(broadcastIntent);
		} else if (!deviceEnrollmentHelper.isHMACKeyAlreadyPersisted(this, configuration)) {
			broadcastIntent.putExtra("RSAAuthSDKBroadcast", StatusReasonCode.DEVICE_NOT_ENROLLED_OFFLINE);
			sendBroadcast(broadcastIntent);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("OFFLINE_TRX_RESPONSE", otpr);
	}

	/**
	 * Interface for {@link OfflineTrxSgnFragment}
	 */
	@Override
	public void onFragmentInteraction(int buttonIndex, ArrayList formFieldValues) {
		// Do some operation here on return from Offline Transaction Signing
		// Fragment.
		RsaLog.d(TAG, "Got data from fragment");
		// Button 1 processes and signs the transaction, button 2 rejects it; any other index does
		// nothing.
		switch (buttonIndex) {
			case Constants.TRX_ACTION_AUTHENTICATE:
				Log.d(TAG, "Bio Auth Status: " + Utility.getConfigValue(configuration, OuterKeys.BIO_AUTHENTICATION_MODE));
				FormFieldManager frmlMgr = new FormFieldManager();
				Transaction pendingTrx = frmlMgr.getTransactionFromFormFieldArr(formFieldValues);
				// Kept in a field because onActivityResult needs the same response after biometric
				// authentication returns.
				otpr = new TransactionProcessorImpl().processOfflineTransactionInternal(pendingTrx, getApplicationContext(),
						configuration);
				if (otpr.getStatusReasonCode() == StatusReasonCode.OFFLINE_PROCESSING_COMPLETED) {
					Log.d(TAG, "Got otpr");
					// Check for Biometric Authentication
					if (Utility.getConfigValue(configuration, OuterKeys.BIO_AUTHENTICATION_MODE).equals("true")) {
						// If Biometric Authentication is enabled, request the
						// user
						// to authenticate.
						Log.d(TAG, "User has enabled Bio Authentication");
						BioAuthenticateManager bioAuthenticateManager = BioAuthenticateManager.getInstance(configuration, this);
						if (bioAuthenticateManager.canAuthenticate()) {
							Log.d(TAG, "User enrolled for bio authentication, will be redirected to the authentication page");
							Intent bioAuth = new Intent(getApplicationContext(), AuthenticateActivity.class);
							// Request code 1 must match the check in onActivityResult, or the
							// result will be ignored.
							startActivityForResult(bioAuth, 1);
						} else {
							Log.d(TAG, "User not enrolled for bio authentication, will have to enroll first. Sending the same as broadcast");
							broadcastIntent.putExtra("RSAAuthSDKBroadcast", StatusReasonCode.USER_NOT_ENROLLED_BIO_AUTH);
							sendBroadcast(broadcastIntent);
							// The activity closes here because the digest can't be shown until the
							// user enrolls for biometric authentication.
							finish();
						}
					} else {
						// If Biometric Authentication is not enabled, display
						// the digest
						Log.d(TAG, "User has not enabled bio authentication");
						// Send the response to the app
						broadcastIntent.putExtra("RSAAuthSDKBroadcast", otpr); // Send
																				// OTPR
																				// to
																				// the
																				// apps
						sendBroadcast(broadcastIntent);
						handleDisplayOTP(otpr.getDigestCode());
					}

				} else {
					// Send the error code to the app
					Log.d(TAG, "Some error occurred during offline processing. Corresponding status code broadcasted");
					// On failure only the status code is broadcast, not the full response, and the
					// fragment stays on screen.
					broadcastIntent.putExtra("RSAAuthSDKBroadcast",
							otpr.getStatusReasonCode());
					sendBroadcast(broadcastIntent);
				}
				break;
			case Constants.TRX_ACTION_REJECT:
				// A rejected transaction has no digest and is never approved; the last argument
				// records whether biometric mode was on.
				otpr = new OfflineTransactionProcessResponse(null, StatusReasonCode.OFFLINE_REJECTED, false,
						Utility.getConfigValue(configuration, OuterKeys.BIO_AUTHENTICATION_MODE).equals("true"));
				broadcastIntent.putExtra("RSAAuthSDKBroadcast", otpr); // Send
																		// OTPR
																		// to
																		// the
																		// apps
				sendBroadcast(broadcastIntent);
				handleShowTrxStatus(getString(R.string.rsa_trx_sgn_offline_transaction_reject_mssg),
						getString(R.string.rsa_trx_sgn_offline_transaction_reject_mssg_desc), true);
				break;
		}
	}

	/**
	 * Deploy {@link TrxSgnStatusFragment} to show the transaction status.
	 * @param header The status message.
	 * @param message The message description shown along with the status message.
	 * @param tranReject false if called after bio authentication failed. true if called from reject button in the fragment.
	 */
	private void handleShowTrxStatus(String header, String message,
			Boolean tranReject) {
		RsaLog.d(TAG, " handleShowTrxStatus => statusMessage: " + header + ", messageDescription: " + message);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The biometric status screen is used only after a failed biometric check; a rejection
		// always uses the plain status screen.
		if (Utility.getConfigValue(configuration, OuterKeys.BIO_AUTHENTICATION_MODE).equals("true") && tranReject == false) {
			Log.d(TAG, "BioAuthentication is true, so corresponding fragment will be initialized");
			TrxSgnStatusFragmentBioAuth txsf = TrxSgnStatusFragmentBioAuth
					.newInstance(header, message);
			ft.replace(R.id.r2_container, txsf);
			ft.commit();
		} else {
			Log.d(TAG, "Transaction has been rejected, so corresponding fragment will be initialized");
			TrxSgnStatusFragment txsf = TrxSgnStatusFragment.newInstance(header, message);
			ft.replace(R.id.r2_container, txsf);
			ft.commit();
		}

	}

	/**
	 * Deploy {@link TrxSgnOfflineDigestFragment} to show the digest.
	 * @param digest the digest which shall be used as the OTP
	 */
	private void handleDisplayOTP(String digest) {
		RsaLog.d(TAG, "Displaying OTP");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		TrxSgnOfflineDigestFragment txsf = TrxSgnOfflineDigestFragment.newInstance(digest);
		// replace swaps out whatever fragment the container currently holds.
		ft.replace(R.id.r2_container, txsf);
		ft.commit();

	}

	/**
	 * Handles the result of the biometric authentication activity.
	 * @param requestCode the request code the activity was started with
	 * @param resultCode the result code returned by the activity
	 * @param intent the data returned by the activity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		Log.i(TAG, "onActivityResult: requestCode = " + requestCode);

		// A null result intent is ignored, so nothing is broadcast and the current screen stays.
		if (requestCode == 1 && intent != null) {

			AuthenticateReturnType returnResult = (AuthenticateReturnType)
					intent.getSerializableExtra(BioAuthenticationObjects.RETURN_RESULT.name());

			BioAuthenticationType returnType = (BioAuthenticationType)
					intent.getSerializableExtra(BioAuthenticationObjects.RETURN_TYPE.name());

			switch (returnResult.name()) {

				case "SUCCESS": {
					// Send the response to the app
					broadcastIntent.putExtra("RSAAuthSDKBroadcast",
							otpr);
					sendBroadcast(broadcastIntent);
					Log.d(TAG, "Biometric Authentication Successful: Proceeding to display the digest");
					handleDisplayOTP(otpr.getDigestCode());
					break;

				}

				default: {
					Log.d(TAG, "Bio Authentication failed");
					// Marks the response as not approved before it is broadcast, so the app never
					// receives an approval when biometric authentication did not succeed.
					otpr.setApproved(false);
					// Send the response to the app
					broadcastIntent.putExtra("RSAAuthSDKBroadcast",
							otpr);
					sendBroadcast(broadcastIntent);
					handleShowTrxStatus(getString(R.string.rsa_bio_trx_status_failed),
							getString(R.string.rsa_bio_trx_status_instructions), false);
					break;
				}
			}
		}

	}
}
