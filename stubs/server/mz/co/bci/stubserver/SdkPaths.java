package mz.co.bci.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stands in for the authentication SDK's web API (the Azure mobile service that the SDK's
 * connectivity.AzureWebAPIClient reports results to). That service is not the bank's e-banking
 * server: its URL is the one the host app hands to NotificationOuterManager and is carried in the
 * push as "extra_azure_url", so it is served here on its own small HTTP server on localhost.
 *
 * GET  {url}/api/update?authenticate=..&transactionId=..[&trxSignature=..&bioValidation=..&approved=..]
 * POST {url}/api/update?  with the same names as request headers (tenant-dependent form, plus
 *      tenantId and client_access_key)
 * Each call is recorded (one map per call: the names above, as sent) and answered 200 {"updated":true};
 * a call without transactionId or authenticate is answered 400 and not recorded.
 */
public class SdkPaths {

    private static final String[] NAMES = {"authenticate", "transactionId", "trxSignature", "bioValidation",
            "approved", "tenantId", "client_access_key"};

    private final HttpServer http;
    private final List<Map<String, String>> updates = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private SdkPaths(HttpServer http) {
        this.http = http;
    }

    /** Starts the web API on a free localhost port. */
    public static SdkPaths start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            SdkPaths paths = new SdkPaths(http);
            http.createContext("/api/update", paths::update);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "sdk-web-api");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            return paths;
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The service URL a host app gives the SDK (no trailing slash). */
    public String url() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    /** The results reported so far, oldest first. */
    public List<Map<String, String>> updates() {
        synchronized (updates) {
            return new ArrayList<>(updates);
        }
    }

    public void stop() {
        http.stop(0);
    }

    private void update(HttpExchange ex) throws IOException {
        try {
            Map<String, String> call = new LinkedHashMap<>();
            Map<String, String> query = new LinkedHashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            for (String n : NAMES) {
                String v = query.get(n);
                if (v == null) v = ex.getRequestHeaders().getFirst(n);
                if (v != null) call.put(n, v);
            }
            call.put("method", ex.getRequestMethod());
            byte[] body;
            int status;
            if (call.get("transactionId") == null || call.get("authenticate") == null) {
                status = 400;
                body = "{\"updated\":false}".getBytes(StandardCharsets.UTF_8);
            } else {
                updates.add(call);
                System.out.println("[SdkPaths] web API update " + call);
                status = 200;
                body = "{\"updated\":true}".getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        } finally {
            ex.close();
        }
    }
}
