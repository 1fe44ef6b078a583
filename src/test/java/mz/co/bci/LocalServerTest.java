/*
 * Runs the app with the static ApplicationClass.useLocalServer flag raised for the whole class, so
 * each application Robolectric creates starts the LocalServer service. The test then builds that
 * service from the very intent the app recorded. The flag is set in a class-level hook because it
 * must already hold when the application is created, and it is lowered after the last test. Each
 * test gets a freshly started service and destroys it afterwards. Between those points a test
 * reaches the server over plain HTTP, through a SpiceManager request, or through the app's own
 * screens.
 */
package mz.co.bci;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.banking.LocalServer.LocalServer;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.banking.Public.LocationsFragment;
import mz.co.bci.banking.SplashScreenActivity;
import mz.co.bci.db.ContactsData;
import mz.co.bci.db.ExchangesData;
import mz.co.bci.db.IndexesData;
import mz.co.bci.db.LocationsData;
import mz.co.bci.db.PubsData;
import mz.co.bci.db.SecurityData;
import mz.co.bci.jsonparser.Responseobjs.ResponseOperationProof;
import mz.co.bci.jsonparser.communication.CommunicationCenter;
import mz.co.bci.spiceRequests.GetPdfSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * ApplicationClass.useLocalServer: set before the application is created, onCreate starts the
 * app's own LocalServer service (Robolectric records the start; the test runs the service it
 * names, as the system would), requests go to http://localhost:9080/ebankingApps, and the server
 * answers from the bundled assets (src/main/assets/wwwd) or, for a path without an asset, from the
 * file under its working directory. The test puts the document it expects there; a path leaving
 * that directory gets 403. Started from the launcher without the bank-server stand-in, the public
 * tabs and the login to the integrated position are answered from the assets.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {
    @Rule
    public SpiceServiceRule spice = new SpiceServiceRule();

    private ServiceController<LocalServer> localServer;

    @BeforeClass
    public static void useLocalServer() {
        // Static, so it outlives each per-test application, and set before any test so it is
        // already true when Robolectric creates the application.
        ApplicationClass.useLocalServer = true;
    }

    @AfterClass
    public static void useTheBankServerAgain() {
        // Lowered so test classes run later in the same JVM take the bank-server path again.
        ApplicationClass.useLocalServer = false;
    }

    @Before
    public void startTheServiceTheAppStarted() {
        Application app = RuntimeEnvironment.getApplication();
        // Takes the first start recorded on the shadow application; null means onCreate asked for
        // no service, and the assertion names that case.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("ApplicationClass.onCreate started no service", started);
        assertEquals(LocalServer.class.getName(), started.getComponent().getClassName());
        // Builds the service from the recorded intent so it sees what the app sent, then runs
        // create and startCommand (flags 0, start id 1) as the system would on a first start.
        localServer = Robolectric.buildService(LocalServer.class, started).create().startCommand(0, 1);
    }

    @After
    public void stopTheService() {
        // Each test owns its service instance, so it is torn down here even when the test fails.
        localServer.destroy();
    }

    @Test
    public void appRequestIsAnsweredByTheLocalServerFromItsDocumentRoot() throws Exception {
        assertEquals("http://localhost:9080/ebankingApps", CommunicationCenter.getBaseUrl());
        byte[] pdf = "%PDF-1.4\n% operation proof 42\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
        // The document is placed under wwwd in external storage, at the path the operation-proof
        // request is expected to reach.
        File document = new File(Environment.getExternalStorageDirectory(), "wwwd/ebankingApps/priv/operproof");
        // Files.write does not create directories, so the parent chain must exist first.
        document.getParentFile().mkdirs();
        Files.write(document.toPath(), pdf);

        Application app = RuntimeEnvironment.getApplication();
        // A separate SpiceManager is started on the application and stopped once an answer
        // arrives; the listener stores either the exception or the response in the AtomicReference
        // so the polling lambda can read it.
        SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
        spiceManager.start(app);
        AtomicReference<Object> answer = new AtomicReference<>();
        spiceManager.execute(new GetPdfSpiceRequest<>(ResponseOperationProof.class, null,
                        new String[]{"42", "2024-05-02"}, CommunicationCenter.SERVICE_OPERATION_PROOF, app),
                new RequestListener<ResponseOperationProof>() {
                    @Override
                    public void onRequestFailure(SpiceException e) {
                        answer.set(e);
                    }

                    @Override
                    public void onRequestSuccess(ResponseOperationProof proof) {
                        answer.set(proof);
                    }
                });
        // Polls for up to 20000 ms until either callback has stored something.
        AppDriver.idleUntil(() -> answer.get() != null, 20000);
        spiceManager.shouldStop();

        // A failed request is rethrown so the test reports the request's own cause instead of a
        // class-cast error.
        if (answer.get() instanceof Exception) throw (Exception) answer.get();
        // The bytes written above must come back unchanged.
        assertArrayEquals(pdf, ((ResponseOperationProof) answer.get()).getFile());
    }

    @Test
    public void pathLeavingTheDocumentRootIsForbidden() throws Exception {
        // The file sits at the root of external storage, outside wwwd, so reaching it takes the
        // dot segments in the URLs below.
        File outside = new File(Environment.getExternalStorageDirectory(), "secret.txt");
        Files.write(outside.toPath(), "not for the server".getBytes(StandardCharsets.UTF_8));

        // A GET and a POST under json must both be refused with 403, covering two request methods
        // and two starting paths.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:9080/ebankingApps/../../secret.txt").openConnection();
        assertEquals(403, c.getResponseCode());
        HttpURLConnection c2 = (HttpURLConnection) new URL("http://localhost:9080/ebankingApps/json/../../secret.txt").openConnection();
        c2.setRequestMethod("POST");
        assertEquals(403, c2.getResponseCode());
        // A 403 puts the body in the error stream; this check proves the refusal does not carry
        // the file's contents.
        try (InputStream in = c2.getErrorStream()) {
            assertFalse(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("not for the server"));
        }
    }

    @Test
    public void appStartedWithoutTheBankServerFillsThePublicTabsAndLogsInFromItsAssets() {
        // the launcher as AppDriver.start() opens it, without starting the bank-server stand-in
        AppDriver.device(false);
        // setup drives the splash through its lifecycle; the main looper is then advanced 1.1 s
        // before the next started activity is taken as the public screen.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Activity pub = AppDriver.next(splash);
        // Waits until publication "1" has a file path before any tab is used.
        AppDriver.idleUntil(() -> PubsData.getFilePath("1") != null, 20000);

        // Tab 2 holds the simulator form; after submit, waitFor searches the decor view until
        // textEdit2 exists, and it must read 60.
        PublicJobsTest.selectTab(pub, 2);
        ((EditText) pub.findViewById(R.id.budgetTextField)).setText("60000");
        ((EditText) pub.findViewById(R.id.billTextField)).setText("5000");
        ((EditText) pub.findViewById(R.id.age_value)).setText("35");
        pub.findViewById(R.id.simulatorSubmitButton).performClick();
        AppDriver.waitFor(() -> pub.findViewById(R.id.textEdit2) != null, pub.getWindow().getDecorView());
        assertEquals("60", ((TextView) pub.findViewById(R.id.textEdit2)).getText().toString());

        PublicJobsTest.selectTab(pub, 3);
        // Each public tab is selected and its data store polled until the expected counts are
        // reached: 4 exchanges and 2 indexes here, then 2 locations and at least one contact
        // further down.
        AppDriver.idleUntil(() -> ExchangesData.getCount() == 4 && IndexesData.getCount() == 2, 20000);
        PublicJobsTest.selectTab(pub, 4);
        AppDriver.idleUntil(() -> SecurityData.getCount() > 0, 20000);
        assertTrue(SecurityData.getSecurityHtml().contains("Nunca partilhe"));
        PublicJobsTest.selectTab(pub, 5);
        // The locations fragment gets onMapReady called directly with InertMap.map(); the location
        // count is polled only after that call.
        AppDriver.find(((androidx.fragment.app.FragmentActivity) pub).getSupportFragmentManager(),
                LocationsFragment.class).onMapReady(InertMap.map());
        AppDriver.idleUntil(() -> LocationsData.getCount() == 2, 20000);
        PublicJobsTest.selectTab(pub, 6);
        AppDriver.idleUntil(() -> ContactsData.getCount() > 0, 20000);
        // Runs pending main-looper work so the contacts view is bound before its address text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Maputo, Av. Exemplo 100", ((TextView) pub.findViewById(R.id.textViewAddressBody)).getText().toString());

        PublicJobsTest.selectTab(pub, 0);
        // Back on tab 0, login with these credentials must reach the private home, which must show
        // the balance and the account-type label.
        Private2Activity priv = AppDriver.login(pub, "123456", "1234");
        AppDriver.waitFor(() -> AppDriver.texts(priv.getWindow().getDecorView()).contains("150.000,00 MZN"),
                priv.getWindow().getDecorView());
        assertTrue(AppDriver.texts(priv.getWindow().getDecorView()).contains("Contas a Ordem"));
    }
}
