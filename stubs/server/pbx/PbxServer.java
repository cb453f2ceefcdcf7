// Stands in for the PBX service of the VoIP SDK (com.pritedex.android), over HTTP on a free port of
// 127.0.0.1: its provisioning server (GET {prov}domains/, the developer key and token check) and its
// REST API under /rest/ (dev/user/, login/, provision/, user/check/). The developer key and token
// are the PBX service's licence: the provisioning and dev/user checks ALWAYS refuse them (errno 500,
// "developer key error"). What a passed check stores on the device (the domain, the PBX user of a UC
// user) is given by seedDevice(); login/ checks the PBX user's password and gives an access token,
// provision/ gives that token's SIP account, user/check/ ties the PBX user to its UC session.
// call/toggle/ records a call (record_start, until record_stop or hangup) for the token's user;
// call/{uuid}/recording/ lists that user's recordings of the call, and recording/{uuid}.wav is one
// recording's audio (silence of the recorded length: the SIP stand-in carries no sound).
package pbx;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class PbxServer {
    /** The SDK's preferences file and its provisioning-URL setting. */
    private static final String PREFS = "Easiio_Shared_Preference", PROVISIONING_URL = "Easiio_Provisioning_Url";

    private final JSONObject domain;
    /** PBX users by their PBX id (easiio_id): user_id, password, sip_passwd, name. */
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    /** Access tokens this server gave -> PBX id. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** PBX id -> the UC user id its UC session belongs to (user/check/). */
    public final Map<String, String> checked = new ConcurrentHashMap<>();
    /** Recordings by the call's uuid, in the order they were started. */
    private final Map<String, List<Recording>> recordings = new ConcurrentHashMap<>();
    private final Function<String, String> tokenOwner;
    private HttpServer http;
    /** The server started last (for a run that seeds what a passed key check stores). */
    private static volatile PbxServer running;

    /** One recording of a call: whose it is, when it started and (once stopped) ended. */
    private static final class Recording {
        final String uuid;
        final String owner;
        final long start = System.currentTimeMillis();
        volatile long end;

        Recording(String uuid, String owner) {
            this.uuid = uuid;
            this.owner = owner;
        }

        long millis() {
            return (end == 0 ? System.currentTimeMillis() : end) - start;
        }
    }

    private PbxServer(JSONObject seed, Function<String, String> tokenOwner) throws Exception {
        this.tokenOwner = tokenOwner;
        domain = seed.getJSONObject("domain");
        JSONArray list = seed.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            users.put(list.getJSONObject(i).getString("easiio_id"), list.getJSONObject(i));
        }
    }

    public static PbxServer start(Function<String, String> tokenOwner) throws Exception {
        String seed;
        try (InputStream in = PbxServer.class.getClassLoader().getResourceAsStream("pbx/seed.json")) {
            seed = new String(readAll(in), StandardCharsets.UTF_8);
        }
        PbxServer server = new PbxServer(new JSONObject(seed), tokenOwner);
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.on("/prov/domains/", server::refuseKey);
        server.on("/rest/dev/user/", server::refuseKey);
        server.on("/rest/login/", server::login);
        server.on("/rest/provision/", server::provision);
        server.on("/rest/user/check/", server::check);
        server.on("/rest/call/toggle/", server::toggle);
        server.on("/rest/call/", server::callRecordings);
        server.on("/rest/recording/", server::audio);
        server.http.start();
        running = server;
        return server;
    }

    public static PbxServer running() {
        return running;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The SDK's provisioning server is this one (the SDK's setting). */
    public void pointApp(Context app) {
        app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PROVISIONING_URL, url() + "/prov/").commit();
    }

    /**
     * What the SDK stores once the developer key passed, for the UC user: the domain (its REST API
     * here) and the PBX user of the login account; the SIP account follows from login/ and provision/.
     */
    public JSONObject domain() throws Exception {
        return new JSONObject(domain.toString()).put("restapi", url() + "/rest/").put("new_php_restapi", url() + "/php/");
    }

    /** The PBX user (easiio_id, password) of a UC user, as dev/user/ would give it; null for none. */
    public JSONObject devUser(int ucUserId) throws Exception {
        for (JSONObject u : users.values()) {
            if (u.getInt("user_id") == ucUserId) {
                return new JSONObject().put("easiio_id", u.getString("easiio_id")).put("password", u.getString("password"));
            }
        }
        return null;
    }

    // ---- the paths ----

    /** The developer key and token: the licence of the PBX service; never granted here. */
    private void refuseKey(HttpExchange ex) throws IOException {
        reply(ex, 500, "{\"errno\":500,\"errmsg\":\"developer key error\"}");
    }

    /** POST username, password: an access token for a seeded PBX user. */
    private void login(HttpExchange ex) throws Exception {
        Map<String, String> form = form(ex);
        JSONObject user = users.get(String.valueOf(form.get("username")));
        if (user == null || !user.getString("password").equals(form.get("password"))) {
            reply(ex, 401, "{\"errno\":401,\"errmsg\":\"wrong user name or password\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.getString("easiio_id"));
        reply(ex, 200, new JSONObject().put("access_token", token).put("easiio_id", user.getString("easiio_id")).toString());
    }

    /** GET with the token: the SIP account of its user. */
    private void provision(HttpExchange ex) throws Exception {
        String id = owner(ex);
        if (id == null) {
            reply(ex, 401, "{\"errno\":401,\"errmsg\":\"no token\"}");
            return;
        }
        JSONObject user = users.get(id);
        JSONObject proxy = new JSONObject().put("host", "sip.pbx.example").put("transport", "TCP").put("port", "5060");
        reply(ex, 200, new JSONObject().put("sip_passwd", user.getString("sip_passwd")).put("phone", id)
                .put("sip_realm", "pbx.example").put("sip_authid", id).put("username", user.getString("name"))
                .put("sip_proxies", new JSONArray().put(proxy)).toString());
    }

    /** POST server_url, access_token (a UC session), easiio_id: the PBX user is that UC user's. */
    private void check(HttpExchange ex) throws Exception {
        Map<String, String> form = form(ex);
        String id = owner(ex);
        String ucUser = tokenOwner.apply(form.get("access_token"));
        JSONObject user = id == null ? null : users.get(id);
        if (user == null || !id.equals(form.get("easiio_id")) || ucUser == null || !ucUser.equals(user.optString("user_id"))) {
            reply(ex, 403, "{\"errno\":403,\"errmsg\":\"not this user\"}");
            return;
        }
        checked.put(id, ucUser);
        reply(ex, 200, "{}");
    }

    /** POST callid, action (record_start, record_stop, hangup) with the token: a call's recording starts or ends. */
    private void toggle(HttpExchange ex) throws Exception {
        Map<String, String> form = form(ex);
        String id = owner(ex);
        String call = form.get("callid");
        if (id == null || call == null || call.isEmpty()) {
            reply(ex, 401, "{\"errno\":401,\"errmsg\":\"no token or call\"}");
            return;
        }
        List<Recording> list = recordings.computeIfAbsent(call, k -> new ArrayList<>());
        synchronized (list) {
            Recording last = list.isEmpty() ? null : list.get(list.size() - 1);
            if ("record_start".equals(form.get("action"))) {
                if (last == null || last.end != 0) {
                    list.add(new Recording(call + "-" + (list.size() + 1), id));
                }
            } else if ("record_stop".equals(form.get("action")) || "hangup".equals(form.get("action"))) {
                if (last != null && last.end == 0) {
                    last.end = System.currentTimeMillis();
                }
            } else {
                reply(ex, 400, "{\"errno\":400,\"errmsg\":\"unknown action\"}");
                return;
            }
        }
        reply(ex, 200, "{}");
    }

    /** GET call/{uuid}/recording/ with the token: the user's recordings of that call (record_ms in seconds). */
    private void callRecordings(HttpExchange ex) throws Exception {
        String id = owner(ex);
        String path = ex.getRequestURI().getPath();
        if (id == null || !path.endsWith("/recording/")) {
            reply(ex, id == null ? 401 : 404, "{\"errno\":404,\"errmsg\":\"not found\"}");
            return;
        }
        String call = path.substring("/rest/call/".length(), path.length() - "/recording/".length());
        JSONArray out = new JSONArray();
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (Recording r : recordings.getOrDefault(call, new ArrayList<>())) {
            if (r.owner.equals(id)) {
                out.put(new JSONObject().put("uuid", r.uuid).put("uri", url() + "/rest/recording/" + r.uuid + ".wav")
                        .put("record_ms", String.valueOf(r.millis() / 1000.0)).put("insert_time", time.format(new Date(r.start))));
            }
        }
        reply(ex, 200, out.toString());
    }

    /** GET recording/{uuid}.wav: the recording's audio, 8 kHz 16-bit mono. */
    private void audio(HttpExchange ex) throws Exception {
        String name = ex.getRequestURI().getPath().substring("/rest/recording/".length());
        Recording found = null;
        for (List<Recording> list : recordings.values()) {
            for (Recording r : list) {
                if (name.equals(r.uuid + ".wav")) {
                    found = r;
                }
            }
        }
        if (found == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        int data = (int) (found.millis() * 8) * 2;
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data);
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.sendResponseHeaders(200, wav.capacity());
        try (OutputStream os = ex.getResponseBody()) {
            os.write(wav.array());
        }
    }

    // ---- helpers ----

    private String owner(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth == null || !auth.startsWith("Token ") ? null : tokens.get(auth.substring(6));
    }

    private interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    private void on(String path, Handler handler) {
        http.createContext(path, ex -> {
            try {
                handler.handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                ex.sendResponseHeaders(500, -1);
            } finally {
                ex.close();
            }
        });
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
