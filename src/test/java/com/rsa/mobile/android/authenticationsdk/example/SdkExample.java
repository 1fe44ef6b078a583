/*
 * Drives the authentication SDK through one whole run in a single Robolectric test: set up,
 * fingerprint enrollment, push registration, device enrollment for transaction signing, one
 * encrypted auth_trx push and its approval. Each step feeds the next. The user given at set up is
 * the one the push is hashed for, and the public key from device enrollment seals the push's AES
 * key. The example prints what each step returned and asserts nothing, so a failing step shows up
 * only in the output or as an exception.
 */
package com.rsa.mobile.android.authenticationsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.microsoft.windowsazure.messaging.NotificationHub;
import com.rsa.mobile.android.authenticationsdk.BioAuthenticateManager;
import com.rsa.mobile.android.authenticationsdk.BioAuthenticateOuterManager;
import com.rsa.mobile.android.authenticationsdk.NotificationOuterManager;
import com.rsa.mobile.android.authenticationsdk.activity.EnrollmentActivity;
import com.rsa.mobile.android.authenticationsdk.activity.OnlineTrxSgnActivity;
import com.rsa.mobile.android.authenticationsdk.activity.R;
import com.rsa.mobile.android.authenticationsdk.configuration.OuterConfiguration;
import com.rsa.mobile.android.authenticationsdk.configuration.OuterKeys;
import com.rsa.mobile.android.authenticationsdk.db.BioAuthenticationEnrollmentDataSourceSP;
import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationObjects;
import com.rsa.mobile.android.authenticationsdk.trxsgn.enrollment.TrxSgnDeviceEnrollmentHelper;
import com.rsa.mobile.android.authenticationsdk.trxsgn.enrollment.TrxSgnDeviceEnrollmentResponse;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import mz.co.bci.SdkHost;
import mz.co.bci.stubserver.SdkPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example of a host app using the authentication SDK (run: mvn test -Dtest=SdkExample). Under
 * Robolectric, with SdkHost standing in for the fingerprint sensor and the Android key store and
 * SdkPaths for the web API, it sets the SDK up, enrolls the fingerprint, registers for pushes,
 * enrolls the device for transaction signing, handles one auth_trx push, approves it on the screen
 * the SDK opens and prints what each step returned.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void example() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host must be installed before any SDK call, because the SDK reads its fingerprint
        // sensor and key store through it from the first call on.
        SdkHost.install(app);
        // the SDK keeps keys and records in process-wide caches: start as a fresh install
        BioAuthenticateOuterManager.reset(app);
        // Without this, a record written by an earlier test in the same process would make the
        // fingerprint look already enrolled.
        new BioAuthenticationEnrollmentDataSourceSP().resetCache();
        // Cleared so that the tag set printed after step 3 holds only this run's registration.
        NotificationHub.clearRegistrations();
        // Started before the push manager, which is given its URL. The finally block stops it even
        // when a step throws.
        SdkPaths webApi = SdkPaths.start();
        try {
            // 1. set up
            OuterConfiguration config = new OuterConfiguration();
            config.put(OuterKeys.USER, "100200");
            // Must be the same token that handleNotification gets below; a configuration without
            // an encryption token is refused at set up.
            config.put(OuterKeys.ENCRYPTION_TOKEN, "bioauthentication1234");
            // Before enrollment this reports canEnroll true and canAuthenticate false.
            BioAuthenticateOuterManager sdk = BioAuthenticateOuterManager.getBioAuthenticateOuterManager(config, app);
            System.out.println("set up: canEnroll=" + sdk.canEnroll() + " canAuthenticate=" + sdk.canAuthenticate());

            // 2. enroll (the SDK's enrollment screen, as the host starts it)
            Intent enroll = new Intent(app, EnrollmentActivity.class).putExtra("OUTER_CONFIGURATION", config);
            // setup() runs the activity through create, start and resume; the enrollment screen
            // sets its result and finishes on its own, with no tap needed.
            EnrollmentActivity enrollment = Robolectric.buildActivity(EnrollmentActivity.class, enroll).setup().get();
            // The result intent carries the outcome and the enrolled type as serializable extras
            // keyed by the enum names.
            Intent enrollResult = shadowOf(enrollment).getResultIntent();
            System.out.println("enrollment: " + enrollResult.getSerializableExtra(BioAuthenticationObjects.RETURN_RESULT.name())
                    + " " + enrollResult.getSerializableExtra(BioAuthenticationObjects.RETURN_TYPE.name())
                    + " -> canAuthenticate=" + sdk.canAuthenticate());

            // 3. register for pushes
            NotificationOuterManager push = new NotificationOuterManager(webApi.url(), "bci-hub", "client-key", app);
            // The call returns a future, and get waits at most 10 seconds for it. With no tenant
            // the tag is the SHA-256 hex of the user followed by "_Default".
            boolean registered = push.registerForNotifications("fcm-device-token", "100200", null).get(10, TimeUnit.SECONDS);
            System.out.println("push registration: " + registered + " tags=" + NotificationHub.getRegistrations("bci-hub").keySet());

            // 4. device enrollment for transaction signing
            TrxSgnDeviceEnrollmentResponse device = TrxSgnDeviceEnrollmentHelper.getInstance().enroll(app, new OuterConfiguration());
            // An empty configuration is enough for the online key pair. Its public key is the one
            // that seals the AES key below.
            System.out.println("device enrollment: " + device.getStatusReasonCode() + " key=" + device.getPublicKey().getAlgorithm());

            // 5. one auth_trx push, as the bank's server would send it to this device
            String json = "{\"am\":{\"value\":\"1500.00\",\"e\":false,\"s\":1},"
                    + "\"an\":{\"value\":\"000123456789\",\"e\":false,\"s\":2}}";
            // 16 random bytes make an AES-128 key, and the IV is 16 bytes because CBC needs one
            // block.
            byte[] key = new byte[16];
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(key);
            new SecureRandom().nextBytes(iv);
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            // The device's RSA key wraps the AES key and IV, so only the enrolled device can open
            // the payload.
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, device.getPublicKey());
            Bundle data = new Bundle();
            data.putString("action", "auth_trx");
            // The user is sent as the hex SHA-256 of the id, made with the SDK's own hex routine,
            // so it matches the hash the SDK computes for the configured user.
            data.putString("user", BioAuthenticateManager.bytesToHex(
                    MessageDigest.getInstance("SHA-256").digest("100200".getBytes(StandardCharsets.UTF_8))));
            data.putString("transactionId", "T-1");
            data.putString("trxPayload", Base64.getEncoder().encodeToString(aes.doFinal(json.getBytes(StandardCharsets.UTF_8))));
            // The sealed plaintext is "Base64(iv),Base64(key)", IV first, all Base64 again after
            // RSA encryption.
            data.putString("encryptedKey", Base64.getEncoder().encodeToString(rsa.doFinal(
                    (Base64.getEncoder().encodeToString(iv) + "," + Base64.getEncoder().encodeToString(key)).getBytes(StandardCharsets.UTF_8))));
            // "false" lets the approval be signed without a fingerprint prompt, so one tap on the
            // screen is enough.
            data.putString("bioAuthEnabled", "false");
            // The last argument false opens the screen at once instead of posting a notification.
            push.handleNotification(data, "bioauthentication1234", false);

            // The SDK starts the screen from the application context, so it is found on the
            // application's shadow, not on an activity.
            Intent opened = shadowOf(app).getNextStartedActivity();
            System.out.println("push handled: opened " + opened.getComponent().getShortClassName());
            OnlineTrxSgnActivity screen = Robolectric.buildActivity(OnlineTrxSgnActivity.class, opened).setup().get();
            // The tap signs the transaction and reports it to the web API.
            screen.findViewById(R.id.online_trxsgn_btn_verify).performClick();
            long deadline = System.currentTimeMillis() + 10000;
            // Polls every 20 ms for at most 10 seconds. If nothing arrives, an empty list is
            // printed and the example still ends normally.
            while (webApi.updates().isEmpty() && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            System.out.println("web API received: " + webApi.updates());
        } finally {
            // Stops the server even when a step above threw.
            webApi.stop();
        }
    }
}
