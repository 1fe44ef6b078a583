package mz.co.bci;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.banking.LocalServer.LocalServer;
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
 * answers from the bundled assets or, for a path without an asset, from the file under its working
 * directory. The test puts the document it expects there; a path leaving that directory gets 403.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {
    @Rule
    public SpiceServiceRule spice = new SpiceServiceRule();

    private ServiceController<LocalServer> localServer;

    @BeforeClass
    public static void useLocalServer() {
        ApplicationClass.useLocalServer = true;
    }

    @AfterClass
    public static void useTheBankServerAgain() {
        ApplicationClass.useLocalServer = false;
    }

    @Before
    public void startTheServiceTheAppStarted() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("ApplicationClass.onCreate started no service", started);
        assertEquals(LocalServer.class.getName(), started.getComponent().getClassName());
        localServer = Robolectric.buildService(LocalServer.class, started).create().startCommand(0, 1);
    }

    @After
    public void stopTheService() {
        localServer.destroy();
    }

    @Test
    public void appRequestIsAnsweredByTheLocalServerFromItsDocumentRoot() throws Exception {
        assertEquals("http://localhost:9080/ebankingApps", CommunicationCenter.getBaseUrl());
        byte[] pdf = "%PDF-1.4\n% operation proof 42\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
        File document = new File(Environment.getExternalStorageDirectory(), "wwwd/ebankingApps/priv/operproof");
        document.getParentFile().mkdirs();
        Files.write(document.toPath(), pdf);

        Application app = RuntimeEnvironment.getApplication();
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
        AppDriver.idleUntil(() -> answer.get() != null, 20000);
        spiceManager.shouldStop();

        if (answer.get() instanceof Exception) throw (Exception) answer.get();
        assertArrayEquals(pdf, ((ResponseOperationProof) answer.get()).getFile());
    }

    @Test
    public void pathLeavingTheDocumentRootIsForbidden() throws Exception {
        File outside = new File(Environment.getExternalStorageDirectory(), "secret.txt");
        Files.write(outside.toPath(), "not for the server".getBytes(StandardCharsets.UTF_8));

        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:9080/ebankingApps/../../secret.txt").openConnection();
        assertEquals(403, c.getResponseCode());
        HttpURLConnection c2 = (HttpURLConnection) new URL("http://localhost:9080/ebankingApps/json/../../secret.txt").openConnection();
        c2.setRequestMethod("POST");
        assertEquals(403, c2.getResponseCode());
        try (InputStream in = c2.getErrorStream()) {
            assertFalse(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("not for the server"));
        }
    }
}
