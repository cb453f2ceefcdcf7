// Stands in for the PBX service of the VoIP SDK (com.pritedex.android), over HTTP on a free port of
// 127.0.0.1: its provisioning server (GET {prov}domains/, the developer key and token check) and its
// REST API under /rest/ (dev/user/, login/, provision/, user/check/). The developer key and token
// are the PBX service's licence: the provisioning and dev/user checks ALWAYS refuse them (errno 500,
// "developer key error"). What a passed check stores on the device (the domain, the PBX user of a UC
// user) is given by seedDevice(); login/ checks the PBX user's password and gives an access token,
// provision/ gives that token's SIP account, user/check/ ties the PBX user to its UC session.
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
import java.util.HashMap;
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
    private final Function<String, String> tokenOwner;
    private HttpServer http;
    /** The server started last (for a run that seeds what a passed key check stores). */
    private static volatile PbxServer running;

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
