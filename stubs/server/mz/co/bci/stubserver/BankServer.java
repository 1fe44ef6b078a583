package mz.co.bci.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stands in for the bank's e-banking server (the host behind the app's target_server,
 * http://localhost:PORT/ebankingApps). It answers the app's JSON POSTs, the public GET lists and
 * the PDF / image GETs from the in-memory state in {@link Bank}, with the field names of the app's
 * jsonparser request/response classes. A JSON answer is a success when its "type" is null;
 * otherwise "type" holds the ErrorHandler code (1 session expired, 2 internal, 3 business,
 * 5 version, 6 input validation, 7 authentication) and "message" the text the app shows.
 *
 * Sessions: the login (json/pub/cust/linp) sets the cookie JSESSIONID; every path with a "priv"
 * segment needs a live, fully authenticated session, else it answers type 1. One-time codes are
 * printed to the console and kept for tests ({@link #lastCode()}).
 *
 * HOW TO ADD A PATH (developer note): in the register(...) method of the module that owns the job
 * (PublicPaths, PrivatePaths, Operations, or a new class called from {@link #registerAll()}), add
 *
 *     server.on("json/priv/cust/xyz", c -> {
 *         JsonObject out = new JsonObject();
 *         out.add("someList", c.list(c.customer.something));   // c.customer, c.bank, c.body ...
 *         return out;                                          // or throw new BankError(3, "text")
 *     });
 *
 * The path is the app's string without the base and without the trailing "?"; whether it needs a
 * session follows from its "priv" segment. Read the request with c.str("field") / c.arg(i, names)
 * / c.amount("field"); return a JsonObject (sent as JSON), a {@link Binary} (PDF/PNG) or any
 * object Gson can write. A money-moving simul/chall/exec triple is one call to
 * Operations.register(server, simulPath, challPath, execPath, kind): the kind only checks the
 * request and says what to book; codes, oper/auth, re-checks and the history are shared.
 */
public class BankServer {

    public static final int DEFAULT_PORT = 8089;
    public static final String BASE = "/ebankingApps";
    public static final String SESSION_COOKIE = "JSESSIONID";
    /** Inner key and value of every service property (PersistentData.serviceProperties). */
    public static final String PROPERTY_ACTIVE = "active";
    public static final String PROPERTY_TRUE = "true";

    /** Answers a request; returns a JsonObject, a Binary or any object Gson can write. */
    public interface Handler {
        Object handle(Call c) throws Exception;
    }

    /** An error answer: the ErrorHandler type code and the text the app shows. */
    public static class BankError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int type;

        public BankError(int type, String message) {
            super(message);
            this.type = type;
        }
    }

    /** A non-JSON answer (PDF, PNG). */
    public static class Binary {
        public final String contentType;
        public final byte[] bytes;

        public Binary(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** One logged-in (or logging-in) user. */
    public static class Session {
        public final String id = UUID.randomUUID().toString().replace("-", "");
        public final Bank.Customer customer;
        public boolean authenticated;       // false while the login SMS code is outstanding
        public String loginCode;
        public long lastAccess = System.currentTimeMillis();
        /** Simulated operations waiting for their execution, by oprId. */
        public final Map<String, Operations.Pending> pending = new ConcurrentHashMap<>();

        Session(Bank.Customer customer) {
            this.customer = customer;
        }
    }

    /** What a handler sees of one request. */
    public static class Call {
        public final BankServer server;
        public final Bank bank;
        public final String path;
        public final String method;
        public final JsonObject body;
        public final Map<String, String> query;
        public final Map<String, String> headers = new HashMap<>();
        public Session session;
        public Bank.Customer customer;
        /** Cookie the answer must set (the login). */
        String setCookie;

        Call(BankServer server, String path, String method, JsonObject body, Map<String, String> query) {
            this.server = server;
            this.bank = server.bank;
            this.path = path;
            this.method = method;
            this.body = body;
            this.query = query;
        }

        /** The same call reading another request body (an operation re-checked at execution). */
        public Call withBody(JsonObject other) {
            Call x = new Call(server, path, method, other, query);
            x.session = session;
            x.customer = customer;
            x.headers.putAll(headers);
            return x;
        }

        /** First non-empty string among the named request fields (body, then query), or null. */
        public String str(String... names) {
            for (String n : names) {
                JsonElement e = body.get(n);
                if (e != null && e.isJsonPrimitive() && !e.getAsString().isEmpty()) return e.getAsString();
                String q = query.get(n);
                if (q != null && !q.isEmpty()) return q;
            }
            return null;
        }

        /**
         * A constructor argument of a request class whose field name is not fixed: the named field
         * if present, else the index-th primitive field of the body (Gson writes fields in
         * declaration order).
         */
        public String arg(int index, String... names) {
            String v = str(names);
            if (v != null) return v;
            int i = 0;
            for (Entry<String, JsonElement> e : body.entrySet()) {
                if (!e.getValue().isJsonPrimitive()) continue;
                if (i++ == index) return e.getValue().getAsString().isEmpty() ? null : e.getValue().getAsString();
            }
            return null;
        }

        public boolean bool(String name) {
            JsonElement e = body.get(name);
            return e != null && e.isJsonPrimitive() && e.getAsBoolean();
        }

        public JsonObject obj(String name) {
            JsonElement e = body.get(name);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        }

        /** A positive amount from the named field; empty or invalid answers type 6. */
        public BigDecimal amount(String name) {
            String v = str(name);
            if (v == null) throw new BankError(6, "Indique o montante.");
            BigDecimal a;
            try {
                a = new BigDecimal(v.trim().replace(",", "."));
            } catch (NumberFormatException e) {
                throw new BankError(6, "Montante invalido: " + v);
            }
            if (a.signum() <= 0) throw new BankError(6, "O montante deve ser superior a zero.");
            return a.setScale(2, RoundingMode.HALF_UP);
        }

        /** One of the logged-in customer's current accounts, or a business error. */
        public Bank.Account ownAccount(String accNum) {
            if (accNum == null) throw new BankError(6, "Indique a conta.");
            String digits = accNum.replaceAll("\\D", "");
            for (Bank.Account a : customer.accounts)
                if (a.accNum.equals(digits)) return a;
            throw new BankError(3, "Conta inexistente: " + accNum);
        }

        /** Gson tree of a list of records. */
        public JsonArray list(Collection<?> items) {
            return server.gson.toJsonTree(items).getAsJsonArray();
        }

        /**
         * One page of items: the request's pageKey (the index of the first item, null for the
         * first page) and size; writes the items under listName and the next pageKey (null at the
         * end) into out.
         */
        public void page(JsonObject out, String listName, List<?> items, int size) {
            int from = 0;
            String key = str("pageKey");
            if (key != null) {
                try {
                    from = Math.max(0, Integer.parseInt(key));
                } catch (NumberFormatException ignored) {
                }
            }
            int to = Math.min(items.size(), from + size);
            out.add(listName, list(from < to ? items.subList(from, to) : new ArrayList<>()));
            if (to < items.size()) out.addProperty("pageKey", String.valueOf(to));
        }
    }

    private static class Route {
        final String path;
        final Handler handler;
        final boolean priv;
        boolean pendingLoginOk;

        Route(String path, Handler handler) {
            this.path = path;
            this.handler = handler;
            this.priv = path.startsWith("priv/") || path.contains("/priv/");
        }
    }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final int port;
    public final Bank bank;
    private HttpServer http;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private volatile String lastCode;
    private volatile String lastMatrix;

    public BankServer() {
        this(DEFAULT_PORT);
    }

    public BankServer(int port) {
        this.port = port;
        this.bank = new Bank(port);
        registerAll();
    }

    /** Every module adds its paths here. */
    private void registerAll() {
        PublicPaths.register(this);
        PrivatePaths.register(this);
        Operations.register(this);
        TransferPaths.register(this);
        PaymentPaths.register(this);
        CardSavingsPaths.register(this);
        ServicesPaths.register(this);
    }

    /** Adds (or replaces) the handler of a path; see the class comment. */
    public void on(String path, Handler handler) {
        routes.put(path, new Route(path, handler));
    }

    /** A private path that also answers while the login SMS code is still outstanding (logout). */
    void onDuringLogin(String path, Handler handler) {
        on(path, handler);
        routes.get(path).pendingLoginOk = true;
    }

    public Collection<String> paths() {
        return routes.keySet();
    }

    public int getPort() {
        return port;
    }

    public String baseUrl() {
        return "http://localhost:" + port + BASE;
    }

    /** The last one-time code issued (login SMS or operation), as printed on the console. */
    public String lastCode() {
        return lastCode;
    }

    /** The confirmation-code positions last asked (reqCred.val, e.g. "1,3,5"). */
    public String lastMatrix() {
        return lastMatrix;
    }

    /** The digits of a customer's confirmation code at the given positions (what the user types). */
    public String matrixAnswer(String user, String positions) {
        StringBuilder b = new StringBuilder();
        String code = bank.customers.get(user).confCode;
        for (String p : positions.split(",")) b.append(code.charAt(Integer.parseInt(p.trim()) - 1));
        return b.toString();
    }

    /** Starts listening (no-op if already started). */
    public synchronized void start() {
        if (http != null) return;
        try {
            http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException("Cannot listen on port " + port, e);
        }
        http.createContext(BASE, this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "bank-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Seeds the bank anew and ends all sessions (between tests). */
    public void reset() {
        synchronized (bank) {
            bank.reset();
            sessions.clear();
            lastCode = null;
            lastMatrix = null;
        }
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BankServer server = new BankServer(port);
        server.start();
        System.out.println("Bank server stand-in listening on port " + port + " (" + server.baseUrl() + ")");
        for (Bank.Customer c : server.bank.customers.values())
            System.out.println("  customer " + c.user + " / access code " + c.accessCode + " / confirmation code "
                    + c.confCode + (c.type == 1 ? " (individual" : " (corporate")
                    + (c.smsLogin ? ", SMS code at login)" : ")"));
    }

    // ---------------------------------------------------------------- codes

    /** Issues a 6-digit one-time code, prints it and keeps it as lastCode. */
    public String issueCode(Bank.Customer c, String purpose) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        lastCode = code;
        System.out.println("[BankServer] one-time code for " + c.user + " (" + purpose + ", to " + c.phone + "): " + code);
        return code;
    }

    /** Picks three distinct positions (1-based, ascending) of the customer's confirmation code. */
    public String issueMatrix(Bank.Customer c) {
        int len = c.confCode.length();
        List<Integer> all = new ArrayList<>();
        for (int i = 1; i <= len; i++) all.add(i);
        java.util.Collections.shuffle(all, random);
        List<Integer> pick = new ArrayList<>(all.subList(0, Math.min(3, len)));
        java.util.Collections.sort(pick);
        StringBuilder b = new StringBuilder();
        for (Integer p : pick) b.append(b.length() > 0 ? "," : "").append(p);
        lastMatrix = b.toString();
        System.out.println("[BankServer] confirmation-code positions for " + c.user + ": " + lastMatrix);
        return lastMatrix;
    }

    /** True when typed holds the digits of the code at the positions (or the whole code). */
    public static boolean matrixMatches(Bank.Customer c, String positions, String typed) {
        if (typed == null) return false;
        typed = typed.trim();
        if (typed.equals(c.confCode)) return true;
        StringBuilder b = new StringBuilder();
        for (String p : positions.split(",")) b.append(c.confCode.charAt(Integer.parseInt(p.trim()) - 1));
        return typed.equals(b.toString());
    }

    /** The value typed into a FilledCredential, whatever its field is called. */
    public static String credentialValue(JsonObject filledCred) {
        if (filledCred == null) return null;
        for (String n : new String[]{"val", "value", "pin", "code", "otp", "token", "credential"}) {
            JsonElement e = filledCred.get(n);
            if (e != null && e.isJsonPrimitive()) return e.getAsString();
        }
        for (Entry<String, JsonElement> e : filledCred.entrySet())
            if (!e.getKey().equals("type") && !e.getKey().equals("key") && e.getValue().isJsonPrimitive())
                return e.getValue().getAsString();
        return null;
    }

    // ---------------------------------------------------------------- sessions

    Session newSession(Call c, Bank.Customer customer) {
        Session s = new Session(customer);
        sessions.put(s.id, s);
        c.session = s;
        c.customer = customer;
        c.setCookie = SESSION_COOKIE + "=" + s.id + "; Path=" + BASE;
        return s;
    }

    void endSession(Session s) {
        if (s != null) sessions.remove(s.id);
    }

    /** Session timeout in ms, from the service-info timeoutSeconds the app also uses. */
    private long timeoutMillis() {
        try {
            return Long.parseLong(bank.serviceInfo.get("timeoutSeconds")) * 1000L;
        } catch (RuntimeException e) {
            return 300_000L;
        }
    }

    private Session sessionOf(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies == null) return null;
        for (String header : cookies)
            for (String part : header.split("[;,]")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].trim().equals(SESSION_COOKIE)) {
                    Session s = sessions.get(kv[1].trim().replace("\"", ""));
                    if (s == null) continue;
                    if (System.currentTimeMillis() - s.lastAccess > timeoutMillis()) {
                        sessions.remove(s.id);
                        continue;
                    }
                    return s;
                }
            }
        return null;
    }

    // ---------------------------------------------------------------- HTTP

    private Route route(String path) {
        Route r = routes.get(path);
        if (r != null) return r;
        // GETs sometimes carry extra segments after the service path: take the longest prefix.
        Route best = null;
        for (Route x : routes.values())
            if (path.startsWith(x.path + "/") && (best == null || x.path.length() > best.path.length())) best = x;
        return best;
    }

    private void serve(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawPath();
        String path = raw.substring(Math.min(raw.length(), BASE.length()));
        while (path.startsWith("/")) path = path.substring(1);
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        Route r = route(path);
        boolean binary = path.startsWith("priv/") || path.startsWith("pub/");
        try {
            if (r == null) {
                System.out.println("[BankServer] no handler for " + ex.getRequestMethod() + " " + path);
                sendJson(ex, 404, error(2, "Servico nao disponivel: " + path), null);
                return;
            }
            JsonObject body = readBody(ex);
            Call c = new Call(this, path, ex.getRequestMethod(), body, query);
            for (Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
                if (!h.getValue().isEmpty()) c.headers.put(h.getKey(), h.getValue().get(0));
            Session s = sessionOf(ex);
            if (s != null) {
                c.session = s;
                c.customer = s.customer;
            }
            if (r.priv && (s == null || (!s.authenticated && !r.pendingLoginOk)))
                throw new BankError(1, "A sua sessao expirou. Por favor autentique-se novamente.");
            if (s != null) s.lastAccess = System.currentTimeMillis();
            Object answer;
            synchronized (bank) {
                answer = r.handler.handle(c);
            }
            if (answer instanceof Binary) {
                Binary b = (Binary) answer;
                ex.getResponseHeaders().set("Content-Type", b.contentType);
                if (c.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", c.setCookie);
                ex.sendResponseHeaders(200, b.bytes.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(b.bytes);
                }
            } else {
                JsonElement json = answer == null ? new JsonObject()
                        : answer instanceof JsonElement ? (JsonElement) answer : gson.toJsonTree(answer);
                sendJson(ex, 200, json, c.setCookie);
            }
        } catch (BankError e) {
            // JSON paths answer errors in the body with 200, as the app reads "type"; document
            // paths answer an HTTP error whose body ErrorHandler parses.
            int status = binary ? (e.type == 1 ? 401 : 400) : 200;
            sendJson(ex, status, error(e.type, e.getMessage()), null);
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, binary ? 500 : 200, error(2, "Erro interno: " + e), null);
        } finally {
            ex.close();
        }
    }

    static JsonObject error(int type, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("type", String.valueOf(type));
        o.addProperty("message", message);
        return o;
    }

    private void sendJson(HttpExchange ex, int status, JsonElement json, String setCookie) throws IOException {
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        if (setCookie != null) ex.getResponseHeaders().add("Set-Cookie", setCookie);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JsonObject readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(out);
        }
        String text = out.toString(StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            throw new BankError(6, "Pedido invalido.");
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            String[] kv = part.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1].replace("+", "%2B"), StandardCharsets.UTF_8) : "");
        }
        return q;
    }
}
