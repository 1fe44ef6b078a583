/*
 * Tests the public area's refusals against the in-process BankServer, driving the app through
 * AppDriver and the login and wizard helpers of PublicJobsTest. Each check reads one or more of
 * three things: the latest dialog's message, the queue of started activities, and the server's
 * state, such as the last SMS code it issued or the update data stored for customer 100200. setUp
 * resets the server before every test, so no test depends on another's leftovers. sessionCookie
 * and post let a test act as a plain HTTP client with the app's session cookie, to see how the
 * server treats that session after something the app did.
 */
package mz.co.bci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import mz.co.bci.banking.Public.PublicActivity2;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.communication.CommunicationCenter;
import mz.co.bci.stubserver.BankServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Rules and error paths of the public area: the login's own check of empty fields, the server's
 * answer to a wrong access code and to a wrong SMS code, cancelling the SMS step (a logout), and
 * the update-data wizard's server-side check of the document number.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicRulesTest {
    @Rule
    public SpiceServiceRule spice = new SpiceServiceRule();

    /**
     * The shared server from AppDriver.server(), fetched again for every test.
     */
    private BankServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
        // The reset is what lets the empty-fields test expect lastCode() to be null: no code may
        // be left over from an earlier test.
        server.reset();
        AppDriver.device(false);
        // storage permission granted at an earlier start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void emptyFieldsGetTheAppsOwnMessageAndNoRequest() {
        Activity pub = AppDriver.start();
        // The password is empty, so the app refuses the login itself with error_empty and sends
        // nothing.
        PublicJobsTest.typeLogin(pub, "100200", "");
        assertEquals(pub.getString(R.string.error_empty), PublicJobsTest.latestDialogMessage());
        // A null last code shows the login request never reached the server.
        assertNull("nothing was sent", server.lastCode());
    }

    @Test
    public void wrongAccessCodeShowsTheServersMessage() {
        Activity pub = AppDriver.start();
        // Counting the dialogs first makes the wait below need a new dialog, not an older one
        // whose message might already be there.
        int before = ShadowDialog.getShownDialogs().size();
        PublicJobsTest.typeLogin(pub, "100200", "9999");
        AppDriver.idleUntil(() -> ShadowDialog.getShownDialogs().size() > before
                && PublicJobsTest.latestDialogMessage() != null, 20000);

        // The dialog shows the server's own message for a wrong access code, not an app string.
        assertEquals("Codigo de utilizador ou codigo de acesso invalido.", PublicJobsTest.latestDialogMessage());
        // After the refusal the password field is emptied.
        assertEquals("", ((EditText) pub.findViewById(R.id.login_password)).getText().toString());
        // No activity was started, so the login did not go on.
        assertNull(shadowOf(pub).peekNextStartedActivity());
    }

    @Test
    public void wrongSmsCodeIsRefusedByTheServer() {
        Activity pub = AppDriver.start();
        PublicJobsTest.typeLogin(pub, "100200", "1234");
        // The SMS dialog that follows a correct access code.
        DialogFragment sms = PublicJobsTest.dialogFragment(pub, "success");
        // Picks a code that cannot be the one the server issued: if the server sent 000000 the
        // test types 111111, otherwise 000000.
        String wrong = server.lastCode().equals("000000") ? "111111" : "000000";
        ((EditText) sms.getDialog().findViewById(R.id.sms_token_et)).setText(wrong);
        int before = ShadowDialog.getShownDialogs().size();
        sms.getDialog().findViewById(R.id.dialogFragmentConfirmButton).performClick();
        // Waits for both a new dialog and the server's message for a wrong SMS code.
        AppDriver.idleUntil(() -> ShadowDialog.getShownDialogs().size() > before
                && "Codigo SMS invalido.".equals(PublicJobsTest.latestDialogMessage()), 20000);

        // The SMS dialog stays open after the refusal, so the user can type the code again.
        assertTrue(sms.getDialog().isShowing());
        assertNull(shadowOf(pub).peekNextStartedActivity());
    }

    @Test
    public void cancellingTheSmsStepLogsOut() {
        Activity pub = AppDriver.start();
        PublicJobsTest.typeLogin(pub, "100200", "1234");
        DialogFragment sms = PublicJobsTest.dialogFragment(pub, "success");
        // Taken while the session is still live, so the post below can reuse it after the logout.
        String cookie = sessionCookie();
        sms.getDialog().findViewById(R.id.close).performClick();
        AppDriver.idleUntil(() -> shadowOf(pub).peekNextStartedActivity() != null, 20000);

        Intent next = shadowOf(pub).getNextStartedActivity();
        // Closing the SMS step returns to PublicActivity2.
        assertEquals(PublicActivity2.class.getName(), next.getComponent().getClassName());
        // The logged-in user is cleared on the app's side too.
        assertNull(PersistentData.getSingleton().getUser());
        // the server ended the session: its SMS code no longer lets anyone in
        String answer = post("json/pub/cust/rsa/login/auth", cookie,
                "{\"filledCred\":{\"type\":\"3\",\"val\":\"" + server.lastCode() + "\"}}");
        // The server answers the old session's valid SMS code with type "1"; the whole answer is
        // the failure message.
        assertTrue(answer, answer.contains("\"type\":\"1\""));
    }

    @Test
    public void updateDataRefusesADocumentNumberThatDoesNotFitItsType() {
        // Prepared before the activity starts, ahead of attachPhoto below.
        PublicJobsTest.cameraApp();
        Activity pub = AppDriver.start();
        PublicJobsTest.toPersonalDataStep(pub);
        ((EditText) pub.findViewById(R.id.document_number_edit_text)).setText("12AB");
        PublicJobsTest.attachPhoto(pub, R.id.personal_data_file_attach_layout);
        pub.findViewById(R.id.buttonUserDataConfirm).performClick();
        // Only the server's message for this number and type ends the wait.
        AppDriver.idleUntil(() -> "Numero de documento invalido para o tipo BI.".equals(PublicJobsTest.latestDialogMessage()), 20000);

        // The document number field is still on screen, so the wizard did not leave the personal
        // data step.
        assertTrue(pub.findViewById(R.id.document_number_edit_text) != null);
        // Nothing was stored under "personal" for customer 100200.
        assertTrue(!server.bank.customers.get("100200").updateData.has("personal"));
    }

    @Test
    public void updateDataRefusesAnIssueDateTheUserRemoved() {
        PublicJobsTest.cameraApp();
        Activity pub = AppDriver.start();
        PublicJobsTest.toPersonalDataStep(pub);
        // The remove button inside the issue-date layout clears the issue date.
        pub.findViewById(R.id.from_date_issue_Layout).findViewById(R.id.imageButtonRemove).performClick();
        PublicJobsTest.attachPhoto(pub, R.id.personal_data_file_attach_layout);
        pub.findViewById(R.id.buttonUserDataConfirm).performClick();
        // The expected message is the app's own string, so one idle of the main looper is enough;
        // there is no server answer to wait for.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(pub.getString(R.string.error_invalid_date_no_future), PublicJobsTest.latestDialogMessage());
        // Nothing was stored under "personal" for customer 100200.
        assertTrue(!server.bank.customers.get("100200").updateData.has("personal"));
    }

    /** The session cookie the app holds now (name=value). */
    static String sessionCookie() {
        // The whole cookie list as one string, for example "[a=1, NAME=3fa9]", where NAME is
        // BankServer.SESSION_COOKIE.
        String cookies = CommunicationCenter.msCookieManager.getCookieStore().getCookies().toString();
        assertTrue(cookies, cookies.contains(BankServer.SESSION_COOKIE));
        // Keeps only the session cookie's "name=hex" pair, so the example above gives "NAME=3fa9".
        // If the value is not hex, the regex does not match and the string is returned unchanged.
        return cookies.replaceAll(".*(" + BankServer.SESSION_COOKIE + "=[0-9a-f]+).*", "$1");
    }

    /** Posts to the stand-in as a client with that cookie would. */
    static String post(String path, String cookie, String json) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                    new java.net.URL(AppDriver.server().baseUrl() + "/" + path).openConnection();
            c.setRequestMethod("POST");
            // A request body needs setDoOutput(true) before getOutputStream is called.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("Cookie", cookie);
            c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            // HttpURLConnection's getInputStream throws an IOException for an error status, so an
            // error answer fails the test below rather than returning a body.
            return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // Wrapping the IOException lets callers skip a throws clause and still see a network
            // failure as a failed test.
            throw new AssertionError(e);
        }
    }
}
