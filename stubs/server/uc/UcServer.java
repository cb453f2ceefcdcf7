// Stands in for the UC server: its CAS (/cas/casapi), the UCC REST API (/uccserver/uccapi and its
// siblings /extapi, /uniform, /presenceserver, /ucfserver), the upgrade check, the HTTP-DNS lookup
// and the push stream (/stream), over HTTPS on a free port of 127.0.0.1. This class is the frame:
// the seed (site, departments, users), the sessions it gave, the other servers' addresses the login
// reply hands out, the push stream, and the list of parts that serve the paths.
package uc;

import com.sellelor.uc.mq.content.ThriftSerializer;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UcServer {

    /** Every part of the server, once each; a part registers its paths in register(). */
    static final Part[] PARTS = { new SignIn(), new Password(), new Settings(), new Messages(), new Files(), new Contacts(), new Groups(), new Conferences(), new Expressions(), new Apps(), new Bbs(), new Calls(), new Translate(), new GroupSend(), new Comments(), new P2pFiles(), new ShortLinks(), new Upgrades(), new RoomBookings(), new DeletedSummaries() };

    /** A session id or token the server did not give (or that ended): the client's 10101. */
    static class Refused extends RuntimeException {
        Refused() {
            super("session invalid");
        }
    }

    /** A path's handler; it answers with reply() (or text()). */
    public interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    public static final String KEY_PASS = "standin";
    /** A line more often than the client's 80 s read time-out. */
    private static final long NOOP_SECONDS = 30;

    /** The site (site_id, customer_code, site_url, visable, nav_list) as seeded. */
    public final JSONObject site;
    /** Departments by id (id, name). */
    public final Map<Integer, JSONObject> departments = new ConcurrentHashMap<>();
    /** Users by id: the seed, then what the clients change (password, settings, profile fields). */
    public final Map<Integer, JSONObject> users = new ConcurrentHashMap<>();
    /** Session id -> user id, for the sessions this server gave. */
    public final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    /** Other tokens this server gave (e.g. /user/authorize) -> user id. */
    public final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    /** Verification codes "sent" by SMS or mail (account as seeded -> code), for a run to read. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Other servers' base URLs by name ("task", "cloud", "pbx", ...) for the login reply. */
    public final Map<String, String> servers = new ConcurrentHashMap<>();

    private final Map<Integer, LinkedBlockingDeque<String>> outboxes = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> streams = new ConcurrentHashMap<>();
    private final Map<HttpExchange, Map<String, Object>> readOf = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpsServer http;
    private ExecutorService pool;
    private volatile boolean running;

    private UcServer(JSONObject seed) throws Exception {
        site = seed.getJSONObject("site");
        JSONArray depts = seed.getJSONArray("departments");
        for (int i = 0; i < depts.length(); i++) {
            departments.put(depts.getJSONObject(i).getInt("id"), depts.getJSONObject(i));
        }
        JSONArray list = seed.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            users.put(list.getJSONObject(i).getInt("user_id"), list.getJSONObject(i));
        }
    }

    /** Starts a server with a fresh state from seed.json on a free port of 127.0.0.1. */
    public static UcServer start() throws Exception {
        UcServer server = new UcServer(new JSONObject(resource("uc/seed.json")));
        server.http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.http.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "uc-standin");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.pool);
        server.on("/stream", server::stream);
        for (Part part : PARTS) {
            part.register(server);
        }
        server.running = true;
        server.http.start();
        return server;
    }

    public void stop() {
        running = false;
        http.stop(0);
        pool.shutdownNow();
    }

    /** host:port of this server. */
    public String host() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    /** Base URL of this server (https). */
    public String url() {
        return "https://" + host();
    }

    /** The user id (decimal) of a session id or token this server gave, or null. */
    public String tokenOwner(String token) {
        if (token == null) {
            return null;
        }
        Integer id = sessions.get(token);
        if (id == null) {
            id = tokens.get(token);
        }
        return id == null ? null : String.valueOf(id);
    }

    /** A new random id for a session or token. */
    public String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public JSONObject user(int id) {
        return users.get(id);
    }

    /** The user of an account (case ignored), or null. */
    public JSONObject userByAccount(String account) {
        if (account == null) {
            return null;
        }
        for (JSONObject u : users.values()) {
            if (u.optString("account").equalsIgnoreCase(account.trim())) {
                return u;
            }
        }
        return null;
    }

    // ---- requests and replies ----

    /** Serves a path (and everything below it, as HttpServer contexts do). */
    public void on(String path, Handler handler) {
        http.createContext(path, ex -> {
            try {
                handler.handle(ex);
            } catch (Refused e) {
                reply(ex, 10101, "session invalid", null);
            } catch (Throwable e) {
                e.printStackTrace();
                try {
                    ex.sendResponseHeaders(500, -1);
                } catch (IOException ignored) {
                    // the answer was already under way
                }
            } finally {
                readOf.remove(ex);
                ex.close();
            }
        });
    }

    /** The request's body as text (read once, kept for the exchange). */
    public String body(HttpExchange ex) throws IOException {
        Object kept = kept(ex).get("body");
        if (kept == null) {
            kept = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            kept(ex).put("body", kept);
        }
        return (String) kept;
    }

    /**
     * What is read of an exchange, kept for it (an exchange's own attributes are its path's,
     * shared by every request there).
     */
    private Map<String, Object> kept(HttpExchange ex) {
        return readOf.computeIfAbsent(ex, k -> new ConcurrentHashMap<>());
    }

    /** The query's and (for a form) the body's parameters. */
    @SuppressWarnings("unchecked")
    public Map<String, String> params(HttpExchange ex) throws IOException {
        Object kept = kept(ex).get("params");
        if (kept == null) {
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if ("POST".equalsIgnoreCase(ex.getRequestMethod()) && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
                parseForm(body(ex), params);
            }
            kept(ex).put("params", params);
            kept = params;
        }
        return (Map<String, String>) kept;
    }

    /** The request's JSON body (an empty object when there is none). */
    public JSONObject json(HttpExchange ex) throws Exception {
        String body = body(ex).trim();
        return body.isEmpty() ? new JSONObject() : new JSONObject(body);
    }

    /**
     * The user of the request's session (header uc_sid or Session-Id, parameter session_id or
     * sessionId, or a JSON body's sessionId); a session this server did not give is refused with 10101.
     */
    public int userOf(HttpExchange ex) throws Exception {
        String[] candidates = {
                ex.getRequestHeaders().getFirst("uc_sid"),
                ex.getRequestHeaders().getFirst("Session-Id"),
                params(ex).get("session_id"),
                params(ex).get("sessionId"),
        };
        for (String sid : candidates) {
            Integer id = sid == null ? null : sessions.get(sid);
            if (id != null) {
                return id;
            }
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/json")) {
            Integer id = sessions.get(json(ex).optString("sessionId"));
            if (id != null) {
                return id;
            }
        }
        throw new Refused();
    }

    /** The JSON envelope {code, msg, data, timestamp, request_id}; data null goes as []. */
    public void reply(HttpExchange ex, int code, Object data) throws IOException {
        reply(ex, code, code == 0 ? "success" : "failure", data);
    }

    public void reply(HttpExchange ex, int code, String msg, Object data) throws IOException {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
            json.put("data", data == null ? new JSONArray() : data);
            json.put("timestamp", System.currentTimeMillis());
            json.put("request_id", newToken());
        } catch (Exception e) {
            throw new IOException(e);
        }
        text(ex, 200, "application/json; charset=utf-8", json.toString());
    }

    /** A plain answer with the given status and type. */
    public void text(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    // ---- the push stream ----

    /**
     * Sends one message to a user: Base64 of the raw-deflated Thrift head + body, one JSON line on the
     * user's stream; kept (in order) until the user has a stream.
     */
    public void push(int userId, UcMessageHead head, UcMessageBody body) {
        byte[] raw = ThriftSerializer.serializeMessage(head, body);
        Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        try {
            JSONObject line = new JSONObject().put("type", "data")
                    .put("content", Base64.getEncoder().encodeToString(out.toByteArray()));
            outbox(userId).offer(line.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends a session this server gave; the user's stream of that session then ends. */
    public void endSession(String sessionId) {
        Integer userId = sessionId == null ? null : sessions.remove(sessionId);
        if (userId != null && streams.containsKey(userId)) {
            outbox(userId).offerFirst(""); // wakes the stream to look at its session again
        }
    }

    /** The user's stream is open now. */
    public boolean isStreaming(int userId) {
        return streams.containsKey(userId);
    }

    private LinkedBlockingDeque<String> outbox(int userId) {
        return outboxes.computeIfAbsent(userId, k -> new LinkedBlockingDeque<>());
    }

    /** GET /stream?cname=..&token={session id}: an endless answer of JSON lines (data or noop). */
    private void stream(HttpExchange ex) throws Exception {
        String token = params(ex).get("token");
        Integer userId = token == null ? null : sessions.get(token);
        if (userId == null) {
            ex.sendResponseHeaders(401, -1);
            return;
        }
        int generation = streams.merge(userId, 1, Integer::sum);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, 0);
        OutputStream os = ex.getResponseBody();
        LinkedBlockingDeque<String> box = outbox(userId);
        try {
            // a newer stream of the user, the end of the session or of the server ends this one
            while (running && sessions.containsKey(token) && streams.getOrDefault(userId, -1) == generation) {
                String line = box.poll(NOOP_SECONDS, TimeUnit.SECONDS);
                if (streams.getOrDefault(userId, -1) != generation) {
                    if (line != null && !line.isEmpty()) {
                        box.offerFirst(line); // the newer stream sends it
                    }
                    break;
                }
                if ("".equals(line)) {
                    continue;
                }
                try {
                    os.write(((line == null ? "{\"type\":\"noop\"}" : line) + "\n").getBytes(StandardCharsets.UTF_8));
                    os.flush();
                } catch (IOException e) {
                    if (line != null) {
                        box.offerFirst(line);
                    }
                    break;
                }
            }
        } catch (InterruptedException e) {
            // the server stops
        } finally {
            streams.remove(userId, generation);
        }
    }

    // ---- helpers ----

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(name, value);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String resource(String name) throws IOException {
        try (InputStream in = UcServer.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("no " + name + " on the class path");
            }
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    /** The key store (PKCS12, password KEY_PASS) the stand-ins serve TLS from, made on first use. */
    public static synchronized byte[] keyStore() throws Exception {
        sslContext();
        return java.nio.file.Files.readAllBytes(new File("target/standin/uc.p12").toPath());
    }

    /**
     * The server's TLS context: a self-signed key for 127.0.0.1, made once with the JDK's keytool
     * into target/standin (the app's own SSL context trusts any certificate).
     */
    private static synchronized SSLContext sslContext() throws Exception {
        File store = new File("target/standin/uc.p12");
        if (!store.isFile()) {
            store.getParentFile().mkdirs();
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            // made under this process's own name, then moved in whole (test JVMs run side by side)
            File made = new File(store.getParent(), "uc." + ProcessHandle.current().pid() + ".p12");
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "uc", "-keyalg", "RSA", "-keysize", "2048",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "3650", "-storetype", "PKCS12",
                    "-keystore", made.getPath(), "-storepass", KEY_PASS, "-keypass", KEY_PASS)
                    .redirectErrorStream(true).start();
            String output = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                throw new IOException("keytool: " + output);
            }
            java.nio.file.Files.move(made.toPath(), store.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING,
                    java.nio.file.StandardCopyOption.ATOMIC_MOVE);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, KEY_PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, KEY_PASS.toCharArray());
        // the first TLS provider, as the app's side has it (under Robolectric: Conscrypt, which
        // also takes the EC parameters the JDK's own TLS engine would need)
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
