/*
 * Exercises the bundled authentication SDK through the calls a host app makes and checks each
 * outcome. setUp installs the host services and clears every process-wide SDK cache and hub
 * registration, so each test starts as a fresh install. Most tests first enroll the fingerprint
 * through runEnrollment, because authentication and fingerprint-confirmed pushes need an enrolled
 * user. Push tests build the same encrypted bundle the bank's server sends (trxPush), hand it to
 * handleNotification and then check the screen started from the application and the update the web
 * API received. ShadowBiometricPrompt decides each fingerprint prompt, and AppDriver.recreate
 * checks that results survive a configuration change.
 */
package mz.co.bci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.microsoft.windowsazure.messaging.NotificationHub;
import com.rsa.mobile.android.authenticationsdk.BioAuthenticateManager;
import com.rsa.mobile.android.authenticationsdk.BioAuthenticateOuterManager;
import com.rsa.mobile.android.authenticationsdk.NotificationOuterManager;
import com.rsa.mobile.android.authenticationsdk.Dialogs.BioAuthFailFragmentDialog;
import com.rsa.mobile.android.authenticationsdk.activity.AuthenticateActivity;
import com.rsa.mobile.android.authenticationsdk.activity.EnrollmentActivity;
import com.rsa.mobile.android.authenticationsdk.activity.HybridTrxSgnActivity;
import com.rsa.mobile.android.authenticationsdk.activity.OfflineTrxSgnActivity;
import com.rsa.mobile.android.authenticationsdk.activity.OnlineTrxSgnActivity;
import com.rsa.mobile.android.authenticationsdk.activity.TokenActivity;
import com.rsa.mobile.android.authenticationsdk.activity.TrxConfirmationActivity;
import com.rsa.mobile.android.authenticationsdk.configuration.OuterConfiguration;
import com.rsa.mobile.android.authenticationsdk.configuration.OuterKeys;
import com.rsa.mobile.android.authenticationsdk.db.BioAuthenticationEnrollmentDataSourceSP;
import com.rsa.mobile.android.authenticationsdk.interfaces.AuthenticateReturnType;
import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationObjects;
import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationType;
import com.rsa.mobile.android.authenticationsdk.interfaces.EnrollmentReturnType;
import com.rsa.mobile.android.authenticationsdk.trxsgn.StatusReasonCode;
import com.rsa.mobile.android.authenticationsdk.trxsgn.enrollment.TrxSgnDeviceEnrollmentHelper;
import com.rsa.mobile.android.authenticationsdk.trxsgn.enrollment.TrxSgnDeviceEnrollmentResponse;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.time.Duration;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import mz.co.bci.stubserver.SdkPaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBiometricPrompt;

/**
 * The bundled authentication SDK driven through its public calls, as a host app would call it:
 * set up, enroll, authenticate, unenroll, push registration, push handling with the web API
 * reporting, device enrollment for transaction signing and the offline code. The fingerprint
 * sensor and the Android key store come from SdkHost; pushes go to the NotificationHub stand-in;
 * results go to the web API stand-in (SdkPaths).
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationSdkTest {
    /**
     * The user the pushes are hashed for. It is also the prefix of every push registration tag.
     */
    private static final String USER = "100200";
    /**
     * Used both in config() and as handleNotification's token, so the two always match.
     */
    private static final String TOKEN = "bioauthentication1234";
    /**
     * The hub name that registrations are kept and looked up under.
     */
    private static final String HUB = "bci-hub";

    private Application app;
    /**
     * A new web API per test, so updates() only holds what the current test caused.
     */
    private SdkPaths webApi;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The host goes in before reset, so the SDK never runs without the host's sensor and key
        // store.
        SdkHost.install(app);
        // the SDK keeps keys and decrypted records in process-wide caches: start each test clean
        BioAuthenticateOuterManager.reset(app);
        new BioAuthenticationEnrollmentDataSourceSP().resetCache();
        NotificationHub.clearRegistrations();
        // Stopped in tearDown.
        webApi = SdkPaths.start();
    }

    @After
    public void tearDown() {
        webApi.stop();
    }

    // ------------------------------------------------------------ 1. set up, list methods

    @Test
    public void setUpListsFingerprintAsEnrollableUntilEnrolled() throws Exception {
        BioAuthenticateOuterManager outer = BioAuthenticateOuterManager.getBioAuthenticateOuterManager(config(USER), app);

        assertNotNull(outer);
        assertEquals(USER, outer.getOuterConfiguration().getString(OuterKeys.USER));
        assertTrue(outer.canEnroll());
        assertFalse(outer.canAuthenticate());
        assertTrue(outer.canUnEnroll());
        BioAuthenticateManager manager = BioAuthenticateManager.getInstance(null, app);
        assertTrue(manager.isInitlized());
        // The manager keeps the SHA-256 hex of the user, not the raw id.
        assertEquals(sha256Hex(USER), manager.getUserId());
        assertEquals(BioAuthenticationType.FINGERPRINT, manager.getEnrollAvailable().get(0).whatIsMyType());

        // with a callback the init runs in the background and reports 0 when done
        CountDownLatch done = new CountDownLatch(1);
        AtomicInteger code = new AtomicInteger(-1);
        // With a callback the init runs in the background and reports its result code through it.
        BioAuthenticateOuterManager.getBioAuthenticateOuterManager(config(USER), app, c -> {
            code.set(c);
            done.countDown();
        });
        // await returns false after 10 seconds, so a callback that never comes fails the test
        // instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(0, code.get());
        assertTrue(BioAuthenticateManager.getInstance(null, app).isInitlized());
    }

    @Test
    public void setUpRefusesAConfigurationWithoutEncryptionTokenAndADeviceWithoutSensorHasNothingToEnroll() {
        OuterConfiguration noToken = new OuterConfiguration();
        noToken.put(OuterKeys.USER, USER);
        // Without an encryption token getInstance gives null instead of a manager.
        assertNull(BioAuthenticateManager.getInstance(noToken, app));

        // With no sensor, enrollment still finishes with RESULT_OK but reports
        // NO_AVAILABLE_METHODS.
        SdkHost.removeFingerprintSensor(app);
        BioAuthenticateOuterManager outer = BioAuthenticateOuterManager.getBioAuthenticateOuterManager(config(USER), app);
        assertFalse(outer.canEnroll());
        assertFalse(outer.canAuthenticate());
        Intent result = runEnrollment(config(USER));
        assertEquals(EnrollmentReturnType.NO_AVAILABLE_METHODS, result.getSerializableExtra(BioAuthenticationObjects.RETURN_RESULT.name()));
    }

    // ------------------------------------------------------------ 2. enroll

    @Test
    public void enrollmentEnrollsTheFingerprintAndKeepsItEncryptedInSharedPreferences() {
        Intent result = runEnrollment(config(USER));

        assertEquals(EnrollmentReturnType.SUCCESS, result.getSerializableExtra(BioAuthenticationObjects.RETURN_RESULT.name()));
        assertEquals(BioAuthenticationType.FINGERPRINT, result.getSerializableExtra(BioAuthenticationObjects.RETURN_TYPE.name()));
        BioAuthenticateOuterManager outer = BioAuthenticateOuterManager.getBioAuthenticateOuterManager(config(USER), app);
        assertTrue(outer.canAuthenticate());
        assertFalse(outer.canEnroll());

        // written in the background, encrypted, under the hashed user
        SharedPreferences security = app.getSharedPreferences("SECURITY_PREFERENCES", 0);
        // The record is keyed by "ENROLLMENT_VALUES-" followed by the hashed user, never by the
        // raw id.
        String record = "ENROLLMENT_VALUES-" + sha256Hex(USER);
        // The record is written in the background, so the test waits up to 10 seconds for it.
        AppDriver.idleUntil(() -> security.contains(record), 10000);
        // The stored value must differ from a space followed by the fingerprint type code, which
        // is what an unencrypted record would hold.
        assertNotEquals(" " + BioAuthenticationType.FINGERPRINT.getCode(), security.getString(record, ""));
        // read back from the stored (encrypted) record, not the cache
        outer.clearCache();
        assertTrue(BioAuthenticateOuterManager.getBioAuthenticateOuterManager(config(USER), app).canAuthenticate());
        // another user is not enrolled
        assertFalse(BioAuthenticateOuterManager.getBioAuthenticateOuterManager(config("300400"), app).canAuthenticate());

        // a second enrollment finds nothing left to enroll
        Intent again = runEnrollment(config(USER));
        assertEquals(EnrollmentReturnType.ALREADY_ENROLLED, again.getSerializableExtra(BioAuthenticationObjects.RETURN_RESULT.name()));
    }

    // ------------------------------------------------------------ 3. authenticate

    @Test
    public void authenticationWithTheFingerprintSucceedsAndAFailureEndsTheSession() {
        runEnrollment(config(USER));

        AuthenticateActivity ok = startAuthentication(config(USER));
        // Passes the prompt that startAuthentication left open.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertResult(ok, AuthenticateReturnType.SUCCESS);

        AuthenticateActivity failed = startAuthentication(config(USER));
        // A lockout error from the prompt ends the session as FAIL.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts");
        assertResult(failed, AuthenticateReturnType.FAIL);

        // not enrolled: the activity ends at once
        Intent notEnrolled = new Intent(app, AuthenticateActivity.class).putExtra("OUTER_CONFIGURATION", config("300400"));
        // With no enrollment for this user, the activity finishes during setup and never shows a
        // prompt.
        AuthenticateActivity none = Robolectric.buildActivity(AuthenticateActivity.class, notEnrolled).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(AuthenticateReturnType.NOT_ENROLLED, shadowOf(none).getResultIntent()
                .getSerializableExtra(BioAuthenticationObjects.RETURN_RESULT.name()));
    }

    @Test
    public void aRecordedFailureBlocksTheMethodDuringTheLockoutAndASuccessClearsTheHistory() {
        runEnrollment(config(USER));
        OuterConfiguration lockout = config(USER);
        // Lockout is 60,000 ms, so a failure counts as blocking for 60 seconds.
        lockout.put(OuterKeys.FAIL_LOCKOUT_DURATION, 60_000L);
        BioAuthenticateManager manager = BioAuthenticateManager.getInstance(lockout, app);

        // A failure stamped now falls inside the 60-second window, so the screen finishes at once
        // with BLOCKED.
        manager.addAuthenticationFailureHistory(BioAuthenticationType.FINGERPRINT, System.currentTimeMillis());
        Intent blockedIntent = new Intent(app, AuthenticateActivity.class).putExtra("OUTER_CONFIGURATION", lockout);
        AuthenticateActivity blocked = Robolectric.buildActivity(AuthenticateActivity.class, blockedIntent).setup().get();
        assertTrue(blocked.isFinishing());
        assertEquals(AuthenticateReturnType.BLOCKED, shadowOf(blocked).getResultIntent()
                .getSerializableExtra(BioAuthenticationObjects.RETURN_RESULT.name()));

        // the lockout has passed: the fingerprint is offered again, and a success clears the history
        manager = BioAuthenticateManager.getInstance(lockout, app);
        // A failure stamped 120,000 ms ago is 60 seconds past the lockout, so the prompt is shown
        // again.
        manager.addAuthenticationFailureHistory(BioAuthenticationType.FINGERPRINT, System.currentTimeMillis() - 120_000L);
        AuthenticateActivity again = startAuthentication(lockout);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertResult(again, AuthenticateReturnType.SUCCESS);
        // The success leaves no failure entry behind.
        assertTrue(BioAuthenticateManager.getInstance(null, app).getAuthenticationFailureHistory().isEmpty());
    }

    @Test
    public void theFailDialogStillReportsItsResultWhenTheScreenIsRecreated() {
        runEnrollment(config(USER));
        AuthenticateActivity auth = startAuthentication(config(USER));
        BioAuthFailFragmentDialog fail = new BioAuthFailFragmentDialog();
        fail.setMessage("Fingerprint not recognised");
        fail.setRetType(AuthenticateReturnType.FAIL);
        fail.setBioType(BioAuthenticationType.FINGERPRINT);
        // Shown under EXIT_DIALOG, the tag by which the recreated activity finds the restored
        // dialog.
        fail.show(auth.getSupportFragmentManager(), BioAuthFailFragmentDialog.EXIT_DIALOG);
        // Idling commits the show transaction. Without it the dialog would not exist yet when the
        // activity is recreated.
        shadowOf(Looper.getMainLooper()).idle();

        // Returns the new resumed instance; the old one is finished.
        AuthenticateActivity recreated = AppDriver.recreate(auth);
        BioAuthFailFragmentDialog shown = (BioAuthFailFragmentDialog) recreated.getSupportFragmentManager()
                .findFragmentByTag(BioAuthFailFragmentDialog.EXIT_DIALOG);
        ((AlertDialog) shown.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the host records the failure of the method the dialog was given
        assertEquals(Collections.singleton(BioAuthenticationType.FINGERPRINT),
                BioAuthenticateManager.getInstance(null, app).getAuthenticationFailureHistory().keySet());
    }

    @Test
    public void theFailDialogClosesByItselfWhileTheAppIsInTheBackground() {
        runEnrollment(config(USER));
        Intent intent = new Intent(app, AuthenticateActivity.class).putExtra("OUTER_CONFIGURATION", config(USER));
        ActivityController<AuthenticateActivity> auth = Robolectric.buildActivity(AuthenticateActivity.class, intent).setup();
        BioAuthFailFragmentDialog fail = new BioAuthFailFragmentDialog();
        fail.setMessage("Fingerprint not recognised");
        fail.setRetType(AuthenticateReturnType.FAIL);
        fail.setBioType(BioAuthenticationType.FINGERPRINT);
        fail.show(auth.get().getSupportFragmentManager(), BioAuthFailFragmentDialog.EXIT_DIALOG);
        shadowOf(Looper.getMainLooper()).idle();

        // the user leaves the app before the dialog's 3 seconds are over
        auth.pause().saveInstanceState(new Bundle()).stop();
        // Three seconds is the dialog's own timeout, after which it closes and records the failure
        // while in the background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(Collections.singleton(BioAuthenticationType.FINGERPRINT),
                BioAuthenticateManager.getInstance(null, app).getAuthenticationFailureHistory().keySet());
    }

    // ------------------------------------------------------------ 4. unenroll

    @Test
    public void unenrollRemovesOneTypeOrAll() {
        runEnrollment(config(USER));
        BioAuthenticateOuterManager outer = BioAuthenticateOuterManager.getBioAuthenticateOuterManager(config(USER), app);
        assertTrue(outer.canAuthenticate());

        // Removing a type that was never enrolled leaves the fingerprint in place.
        outer.unenroll(BioAuthenticationType.DEMO);
        assertTrue(outer.canAuthenticate());
        outer.unenroll(BioAuthenticationType.FINGERPRINT);
        assertFalse(outer.canAuthenticate());
        // With the fingerprint removed, it can be enrolled again.
        assertTrue(outer.canEnroll());

        runEnrollment(config(USER));
        outer = BioAuthenticateOuterManager.getBioAuthenticateOuterManager(config(USER), app);
        assertTrue(outer.canAuthenticate());
        // Without an argument every enrolled type is removed.
        outer.unenroll();
        assertFalse(outer.canAuthenticate());
        // the authentication screen now ends with NOT_ENROLLED
        Intent intent = new Intent(app, AuthenticateActivity.class).putExtra("OUTER_CONFIGURATION", config(USER));
        AuthenticateActivity a = Robolectric.buildActivity(AuthenticateActivity.class, intent).setup().get();
        assertEquals(AuthenticateReturnType.NOT_ENROLLED, shadowOf(a).getResultIntent()
                .getSerializableExtra(BioAuthenticationObjects.RETURN_RESULT.name()));
    }

    // ------------------------------------------------------------ 5. push registration

    @Test
    public void pushRegistrationTagsTheHashedUserAndRemovalDropsIt() throws Exception {
        // Bound to the web API URL and the hub, where registration results are kept.
        NotificationOuterManager push = new NotificationOuterManager(webApi.url(), HUB, "client-key", app);

        assertTrue(push.registerForNotifications("fcm-token-1", USER, null).get(10, TimeUnit.SECONDS));
        // With a null tenant the tag is the hashed user plus "_Default".
        String tag = sha256Hex(USER) + "_Default";
        Map<String, NotificationHub.TemplateRegistration> regs = NotificationHub.getRegistrations(HUB);
        assertEquals(1, regs.size());
        NotificationHub.TemplateRegistration reg = regs.get(tag);
        assertEquals("fcm-token-1", reg.getPNSHandle());
        assertEquals(Arrays.asList(tag), reg.getTags());
        // The template passes the encrypted payload through as a "$(trxPayload)" placeholder.
        assertTrue(reg.getBodyTemplate().contains("\"trxPayload\":\"$(trxPayload)\""));
        // The registration id is kept in default preferences under the tag plus "_registrationID",
        // which unregistering needs.
        assertEquals(reg.getRegistrationId(), PreferenceManager.getDefaultSharedPreferences(app)
                .getString(tag + "_registrationID", null));

        // a tenant gives its own tag; without multi-org the tag is the hash alone
        assertTrue(push.registerForNotifications("fcm-token-1", USER, "bci").get(10, TimeUnit.SECONDS));
        // The tenant name becomes the tag's suffix, so this registration sits beside the
        // "_Default" one.
        assertTrue(NotificationHub.getRegistrations(HUB).containsKey(sha256Hex(USER) + "_bci"));
        // a tenant name that needs escaping is removed under the tag it was registered with
        assertTrue(push.registerForNotifications("fcm-token-1", USER, "BCI Maputo").get(10, TimeUnit.SECONDS));
        // Counted after the "BCI Maputo" registration, so the removal below must take exactly one
        // away.
        int registered = NotificationHub.getRegistrations(HUB).size();
        // The name has a space, so removal must rebuild the same tag that registration built.
        assertTrue(push.unregisterForNotifications(USER, "BCI Maputo").get(10, TimeUnit.SECONDS));
        assertEquals(registered - 1, NotificationHub.getRegistrations(HUB).size());
        OuterConfiguration singleOrg = config(USER);
        // With multi-org support off, the tag is the hash with no suffix.
        singleOrg.put(OuterKeys.MULTI_ORG_SUPPORTED, "false");
        push.setOuterConfigurationLocal(singleOrg);
        assertTrue(push.registerForNotifications("fcm-token-1", USER, null).get(10, TimeUnit.SECONDS));
        assertTrue(NotificationHub.getRegistrations(HUB).containsKey(sha256Hex(USER)));

        // Removes only the tag built under the single-org configuration. The "_Default"
        // registration made earlier stays, as the next line checks.
        assertTrue(push.unregisterForNotifications(USER, null).get(10, TimeUnit.SECONDS));
        assertFalse(NotificationHub.getRegistrations(HUB).containsKey(sha256Hex(USER)));
        assertTrue(NotificationHub.getRegistrations(HUB).containsKey(tag));
    }

    // ------------------------------------------------------------ 6. push handling

    @Test
    public void authTokenPushShowsTheCode() {
        NotificationOuterManager push = new NotificationOuterManager(webApi.url(), HUB, "client-key", app);
        Bundle data = new Bundle();
        data.putString("action", "auth_token");
        data.putString("user", sha256Hex(USER));
        // The code travels in the bundle as plain text and is shown as is.
        data.putString("token", "aB3-9x");

        // false starts TokenActivity directly from the application.
        push.handleNotification(data, TOKEN, false);

        TokenActivity token = startedActivity(TokenActivity.class);
        assertEquals("aB3-9x", ((TextView) token.findViewById(com.rsa.mobile.android.authenticationsdk.activity.R.id.rsa_token_text))
                .getText().toString());

        // shown as a notification whose tap opens the same screen
        push.handleNotification(data, TOKEN, true);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue(shadowOf(notification.contentIntent).isImmutable()); // required from Android 12 (targetSdk 34)
        // The intent stored in the notification's PendingIntent opens the same screen with the
        // code as an extra.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TokenActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("aB3-9x", tap.getStringExtra("token"));
    }

    @Test
    public void authBioPushAsksForTheFingerprintAndReportsTheResultToTheWebApi() {
        runEnrollment(config(USER));
        NotificationOuterManager push = new NotificationOuterManager(webApi.url(), HUB, "client-key", app);
        Bundle data = new Bundle();
        data.putString("action", "auth_bio");
        data.putString("user", sha256Hex(USER));
        data.putString("transactionId", "T-100");
        // The event name is what the confirmation screen shows the user.
        data.putString("event_name", "Login from a new browser");

        push.handleNotification(data, TOKEN, false);

        TrxConfirmationActivity confirm = startedActivity(TrxConfirmationActivity.class);
        assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).contains("Login from a new browser"));
        // Verify starts AuthenticateActivity for a result; its intent is taken so the prompt can
        // be run by hand.
        confirm.findViewById(com.rsa.mobile.android.authenticationsdk.activity.R.id.btn_verify).performClick();
        Intent authIntent = shadowOf(confirm).getNextStartedActivityForResult().intent;
        // The first update the web API receives carries the transaction id and the authentication
        // result.
        Map<String, String> update = fingerprintPassedFor(confirm, authIntent);
        assertEquals("T-100", update.get("transactionId"));
        assertEquals("SUCCESS", update.get("authenticate"));
        shadowOf(Looper.getMainLooper()).idle();
        // After the result the screen shows its status header.
        assertNotNull(confirm.findViewById(com.rsa.mobile.android.authenticationsdk.activity.R.id.tv_header_status));
    }

    @Test
    public void authTrxPushIsDecryptedSignedWithTheDeviceKeyAndReportedToTheWebApi() throws Exception {
        // An empty configuration creates the online key pair that trxPush encrypts to.
        TrxSgnDeviceEnrollmentResponse device = TrxSgnDeviceEnrollmentHelper.getInstance().enroll(app, new OuterConfiguration());
        assertEquals(StatusReasonCode.DEVICE_SUCCESSFULLY_ENROLLED, device.getStatusReasonCode());
        NotificationOuterManager push = new NotificationOuterManager(webApi.url(), HUB, "client-key", app);

        push.handleNotification(trxPush("T-200", false, device.getPublicKey()), TOKEN, false);

        OnlineTrxSgnActivity online = startedActivity(OnlineTrxSgnActivity.class);
        List<String> texts = AppDriver.texts(online.getWindow().getDecorView());
        // Both values come from the decrypted JSON, so seeing them proves the payload was opened
        // with the device key.
        assertTrue(texts.toString(), texts.contains("1500.00"));
        assertTrue(texts.toString(), texts.contains("000123456789"));
        online.findViewById(com.rsa.mobile.android.authenticationsdk.activity.R.id.online_trxsgn_btn_verify).performClick();

        AppDriver.idleUntil(() -> !webApi.updates().isEmpty(), 10000);
        Map<String, String> update = webApi.updates().get(0);
        assertEquals("T-200", update.get("transactionId"));
        // bioValidation is "false" because trxPush sends bioAuthEnabled "false".
        assertEquals("true", update.get("approved"));
        assertEquals("false", update.get("bioValidation"));
        // the signature verifies with the public key the device enrolled
        String payloadString = online.getIntent().getStringExtra("TRX_SGN_PAYLOAD_STRING");
        // The hash is SHA-256 over the transaction id followed by the payload string, e.g. "T-200"
        // + payload.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(("T-200" + payloadString).getBytes(StandardCharsets.UTF_8));
        Signature verify = Signature.getInstance("SHA256withRSA");
        verify.initVerify(device.getPublicKey());
        // The signed bytes are the 32-byte hash followed by the approved and bioValidation flags
        // as text, "true" then "false": 41 bytes in all.
        verify.update(concat(hash, "truefalse".getBytes(StandardCharsets.UTF_8)));
        assertTrue(verify.verify(Base64.getDecoder().decode(update.get("trxSignature"))));

        // an editable transaction opens the hybrid screen
        push.handleNotification(trxPush("T-201", true, device.getPublicKey()), TOKEN, false);
        HybridTrxSgnActivity hybrid = startedActivity(HybridTrxSgnActivity.class);
        assertNotNull(hybrid.findViewById(com.rsa.mobile.android.authenticationsdk.R.id.hybrid_trxsgn_btn_verify));
    }

    @Test
    public void authTrxPushWithTheFingerprintIsSignedWhenTheScreenIsRecreatedDuringThePrompt() throws Exception {
        // The push asks for the fingerprint, so Verify opens a prompt instead of signing at once.
        pushAskingTheFingerprint("T-300", false);

        OnlineTrxSgnActivity online = startedActivity(OnlineTrxSgnActivity.class);
        online.findViewById(com.rsa.mobile.android.authenticationsdk.activity.R.id.online_trxsgn_btn_verify).performClick();
        // The prompt intent is taken before the recreation, because the result must reach the new
        // instance.
        Intent authIntent = shadowOf(online).getNextStartedActivityForResult().intent;
        // the screen turns while the fingerprint is asked
        OnlineTrxSgnActivity recreated = AppDriver.recreate(online);
        Map<String, String> update = fingerprintPassedFor(recreated, authIntent);
        assertEquals("T-300", update.get("transactionId"));
        assertEquals("true", update.get("approved"));
        assertEquals("true", update.get("bioValidation"));
    }

    @Test
    public void editableAuthTrxPushWithTheFingerprintIsSignedWhenTheScreenIsRecreated() throws Exception {
        pushAskingTheFingerprint("T-301", true);

        // the screen turns before the amount is typed: one form, the restored one
        HybridTrxSgnActivity hybrid = AppDriver.recreate(startedActivity(HybridTrxSgnActivity.class));
        // Exactly one fragment means the restored form was reused and no second one was added on
        // recreation.
        assertEquals(1, hybrid.getSupportFragmentManager().getFragments().size());
        // Row 0 is the editable amount field from the first JSON entry.
        type(hybrid.findViewById(com.rsa.mobile.android.authenticationsdk.R.id.lv_hybrid_trxsgn_details), 0, "1200.00");
        hybrid.findViewById(com.rsa.mobile.android.authenticationsdk.R.id.hybrid_trxsgn_btn_verify).performClick();
        Intent authIntent = shadowOf(hybrid).getNextStartedActivityForResult().intent;
        // and again while the fingerprint is asked
        HybridTrxSgnActivity recreated = AppDriver.recreate(hybrid);
        Map<String, String> update = fingerprintPassedFor(recreated, authIntent);
        assertEquals("T-301", update.get("transactionId"));
        assertEquals("true", update.get("approved"));
        assertEquals("true", update.get("bioValidation"));
    }

    // ------------------------------------------------------------ 7. device enrollment, offline signing

    @Test
    @Config(qualifiers = "h1200dp") // a screen tall enough to show every offline field at once
    public void deviceEnrollmentAndOfflineSigningShowTheHmacCode() throws Exception {
        OuterConfiguration offline = new OuterConfiguration();
        offline.put(OuterKeys.OFFLINE_MODE_ENABLED, "true");
        // A signature length of 10 is accepted. The next block shows that 9 is refused.
        offline.put(OuterKeys.OFFLINE_SIGNATURE_LENGTH, "10");
        TrxSgnDeviceEnrollmentHelper helper = TrxSgnDeviceEnrollmentHelper.getInstance();
        assertFalse(helper.isEnrolled(app, offline).isEnrolled());
        // a wrong signature length is refused and leaves no key behind, so the corrected enroll works
        OuterConfiguration wrongLength = new OuterConfiguration();
        wrongLength.put(OuterKeys.OFFLINE_MODE_ENABLED, "true");
        wrongLength.put(OuterKeys.OFFLINE_SIGNATURE_LENGTH, "9");
        // The refused enroll must leave no key behind, or the corrected enroll below would report
        // DEVICE_ALREADY_ENROLLED.
        assertEquals(StatusReasonCode.INVALID_OFFLINE_SIGNATURE_LENGTH, helper.enroll(app, wrongLength).getStatusReasonCode());
        assertFalse(helper.isEnrolled(app, offline).isEnrolled());

        TrxSgnDeviceEnrollmentResponse enrolled = helper.enroll(app, offline);
        assertEquals(StatusReasonCode.DEVICE_SUCCESSFULLY_ENROLLED, enrolled.getStatusReasonCode());
        // The response lists seven comma-separated digest indices, used later to pick the code's
        // bytes.
        assertEquals(7, enrolled.getDigestCodeIndicesArr().split(",").length);
        assertTrue(helper.isEnrolled(app, offline).isEnrolled());
        assertEquals(StatusReasonCode.DEVICE_ALREADY_ENROLLED, helper.enroll(app, offline).getStatusReasonCode());
        // Re-enrollment replaces the key pair, so the HMAC key below must be sealed with the new
        // public key.
        TrxSgnDeviceEnrollmentResponse reenrolled = helper.reenroll(app, offline);
        assertEquals(StatusReasonCode.DEVICE_SUCCESSFULLY_REENROLLED, reenrolled.getStatusReasonCode());
        assertNotEquals(enrolled.getPublicKey(), reenrolled.getPublicKey());

        // the bank sends the HMAC key encrypted with the device's public key
        byte[] hmacKey = new byte[32];
        new SecureRandom().nextBytes(hmacKey);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, reenrolled.getPublicKey());
        String sealed = Base64.getEncoder().encodeToString(rsa.doFinal(hmacKey));
        assertEquals(StatusReasonCode.HMAC_KEY_SUCCESSFULLY_PERSISTED,
                helper.persistHMACKeyForOfflineMode(sealed, app, offline).getStatusReasonCode());

        Intent intent = new Intent(app, OfflineTrxSgnActivity.class).putExtra("OUTER_CONFIGURATION", offline);
        // the screen turns before the fields are filled
        OfflineTrxSgnActivity activity = AppDriver.recreate(Robolectric.buildActivity(OfflineTrxSgnActivity.class, intent).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = activity.findViewById(com.rsa.mobile.android.authenticationsdk.activity.R.id.lv_offline_details);
        // Rows 0 to 2 hold the amount, the account and the correlation id.
        type(rows, 0, "1500");
        type(rows, 1, "000123456789");
        type(rows, 2, "77");
        activity.findViewById(com.rsa.mobile.android.authenticationsdk.activity.R.id.btn_offline_verify).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the code: HMAC-SHA256 over amount + account + correlation id + bio mode, the bytes at the enrolled indices
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(hmacKey, "HmacSHA256"));
        // The MAC input is "1500" + "000123456789" + "77" + "false", with no separators.
        byte[] digest = mac.doFinal(("1500" + "000123456789" + "77" + "false").getBytes(StandardCharsets.UTF_8));
        String[] indices = reenrolled.getDigestCodeIndicesArr().split(",");
        byte[] picked = new byte[indices.length];
        // Each enrolled index picks one of the 32 digest bytes, giving seven bytes.
        for (int i = 0; i < indices.length; i++) picked[i] = digest[Integer.parseInt(indices[i])];
        // Seven bytes encode to 12 Base64 characters ending in "==", so keeping the first 10 drops
        // only the padding.
        String expected = Base64.getEncoder().encodeToString(picked).substring(0, 10);
        assertTrue(AppDriver.texts(activity.getWindow().getDecorView()).toString(),
                AppDriver.texts(activity.getWindow().getDecorView()).contains(expected));

        // unenrolled: key, HMAC key and indices are gone, and the offline screen shows nothing
        assertEquals(StatusReasonCode.DEVICE_SUCCESSFULLY_UNENROLLED, helper.unenroll(app, offline).getStatusReasonCode());
        assertFalse(helper.isEnrolled(app, offline).isEnrolled());
        assertFalse(helper.isHMACKeyAlreadyPersisted(app, offline));
        OfflineTrxSgnActivity after = Robolectric.buildActivity(OfflineTrxSgnActivity.class, intent).setup().get();
        // With no enrollment the offline screen never inflates its field list.
        assertNull(after.findViewById(com.rsa.mobile.android.authenticationsdk.activity.R.id.lv_offline_details));
    }

    // ------------------------------------------------------------ helpers

    static OuterConfiguration config(String user) {
        // Both keys set here are needed: without the encryption token getInstance refuses the
        // configuration.
        OuterConfiguration oc = new OuterConfiguration();
        oc.put(OuterKeys.USER, user);
        oc.put(OuterKeys.ENCRYPTION_TOKEN, TOKEN);
        return oc;
    }

    /** Runs the enrollment screen as a host app starts it; returns the result it set. */
    private Intent runEnrollment(OuterConfiguration oc) {
        Intent intent = new Intent(app, EnrollmentActivity.class).putExtra("OUTER_CONFIGURATION", oc);
        EnrollmentActivity activity = Robolectric.buildActivity(EnrollmentActivity.class, intent).setup().get();
        // Every enrollment outcome, failures such as NO_AVAILABLE_METHODS included, finishes with
        // RESULT_OK; the outcome is in the extras.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    private AuthenticateActivity startAuthentication(OuterConfiguration oc) {
        Intent intent = new Intent(app, AuthenticateActivity.class).putExtra("OUTER_CONFIGURATION", oc);
        AuthenticateActivity activity = Robolectric.buildActivity(AuthenticateActivity.class, intent).setup().get();
        // Idling lets the prompt be shown, so getCurrentPrompt is not null when the test goes on
        // to pass or fail it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        return activity;
    }

    private static void assertResult(AuthenticateActivity activity, AuthenticateReturnType expected) {
        // The prompt's result is handled on the looper, so the test idles until the activity
        // finishes, for at most 10 seconds.
        AppDriver.idleUntil(activity::isFinishing, 10000);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(expected, result.getSerializableExtra(BioAuthenticationObjects.RETURN_RESULT.name()));
        assertEquals(BioAuthenticationType.FINGERPRINT, result.getSerializableExtra(BioAuthenticationObjects.RETURN_TYPE.name()));
    }

    /** Builds the activity the SDK started from the application context. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T startedActivity(Class<T> expected) {
        // The SDK starts its screens from the application context, so they are queued on the
        // application's shadow.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static void type(ListView rows, int position, String text) {
        // getChildAt counts only the rows on screen, so the first visible position is subtracted.
        // An off-screen row gives null, which the tall screen qualifier of the offline test
        // avoids.
        View row = rows.getChildAt(position - rows.getFirstVisiblePosition());
        assertNotNull("row " + position, row);
        ((EditText) row.findViewById(com.rsa.mobile.android.authenticationsdk.activity.R.id.edt_value)).setText(text);
    }

    /** Enrolls the device and pushes a transaction that the fingerprint is to confirm. */
    private void pushAskingTheFingerprint(String transactionId, boolean editableAmount) throws Exception {
        runEnrollment(config(USER));
        TrxSgnDeviceEnrollmentResponse device = TrxSgnDeviceEnrollmentHelper.getInstance().enroll(app, new OuterConfiguration());
        NotificationOuterManager push = new NotificationOuterManager(webApi.url(), HUB, "client-key", app);
        Bundle data = trxPush(transactionId, editableAmount, device.getPublicKey());
        // Overrides the "false" that trxPush puts in, so confirming asks for the fingerprint.
        data.putString("bioAuthEnabled", "true");
        push.handleNotification(data, TOKEN, false);
    }

    /**
     * Passes the fingerprint prompt that authIntent opens, hands its result to the screen that
     * asked for it, and returns the update the web API then gets.
     */
    private Map<String, String> fingerprintPassedFor(Activity screen, Intent authIntent) {
        AuthenticateActivity auth = Robolectric.buildActivity(AuthenticateActivity.class, authIntent).setup().get();
        // Passes the prompt that the AuthenticateActivity just built has open.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        AppDriver.idleUntil(auth::isFinishing, 10000);
        // Hands the prompt's result code and data to the screen, as the system would return a
        // started-for-result activity.
        shadowOf(screen).receiveResult(authIntent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        AppDriver.idleUntil(() -> !webApi.updates().isEmpty(), 10000);
        // Only the first update is returned; each test sends one transaction to a fresh web API.
        return webApi.updates().get(0);
    }

    /**
     * The "auth_trx" push as the bank's server sends it: the transaction JSON encrypted with a
     * fresh AES key, that key and its IV ("iv,key", Base64) encrypted with the device's public key.
     */
    private static Bundle trxPush(String transactionId, boolean editableAmount, PublicKey devicePublicKey) throws Exception {
        // Four entries; only the first one's "e" flag follows editableAmount.
        String json = "{\"am\":{\"value\":\"1500.00\",\"e\":" + editableAmount + ",\"s\":1},"
                + "\"pn\":{\"value\":\"Maria Bila\",\"e\":false,\"s\":2},"
                + "\"an\":{\"value\":\"000123456789\",\"e\":false,\"s\":3},"
                + "\"cr\":{\"value\":\"MZN\",\"e\":false,\"s\":4}}";
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        // One generator fills both the 16-byte AES key and the 16-byte IV.
        SecureRandom random = new SecureRandom();
        random.nextBytes(key);
        random.nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        String payload = Base64.getEncoder().encodeToString(aes.doFinal(json.getBytes(StandardCharsets.UTF_8)));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, devicePublicKey);
        // IV first, then key, each Base64, joined by a comma.
        String keyAndIv = Base64.getEncoder().encodeToString(iv) + "," + Base64.getEncoder().encodeToString(key);
        String sealedKey = Base64.getEncoder().encodeToString(rsa.doFinal(keyAndIv.getBytes(StandardCharsets.UTF_8)));

        Bundle data = new Bundle();
        data.putString("action", "auth_trx");
        data.putString("user", sha256Hex(USER));
        data.putString("transactionId", transactionId);
        data.putString("trxPayload", payload);
        data.putString("encryptedKey", sealedKey);
        data.putString("bioAuthEnabled", "false");
        return data;
    }

    static String sha256Hex(String s) throws RuntimeException {
        try {
            // Uses the SDK's own hex routine, so the digest's letter case and format match the
            // SDK's hashed user.
            return BioAuthenticateManager.bytesToHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // A missing SHA-256 or encoding is a checked exception and is rethrown unchecked, so
            // callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        // copyOf makes the array full length with a zero-filled tail, and arraycopy then writes b
        // over that tail.
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
