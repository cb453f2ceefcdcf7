package uc;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the UC server's app centre (/extapi/app/list, /app/get, /app/batchget), its scan
 * setting (/extapi/sweep/get: the address a scanned code opens) and the web apps' tickets
 * (/extapi/ticket/getticket), with the seeded apps of apps.json; and for the seeded web apps
 * themselves (/webapp/{appId}/index.html): a page that signs itself in to the app's JS bridge with
 * the signature made from the ticket this server gave the page's user for that app.
 * (The site's welcome pages, /extapi/skin/getcustomerinfo, are served by SignIn.)
 */
class Apps implements Part {
    private final Map<Integer, JSONObject> apps = new LinkedHashMap<>();
    /** "userId/appId" -> the ticket given for it. */
    private final Map<String, String> tickets = new ConcurrentHashMap<>();
    private String sweepUrl;

    @Override
    public void register(UcServer server) {
        apps.clear();
        tickets.clear();
        try {
            JSONObject seed = new JSONObject(UcServer.resource("uc/apps.json"));
            JSONArray list = seed.getJSONArray("apps");
            for (int i = 0; i < list.length(); i++) {
                JSONObject app = list.getJSONObject(i);
                // the seeded addresses are this server's paths
                if (!app.getString("androidURL").isEmpty()) {
                    app.put("androidURL", server.url() + app.getString("androidURL"));
                }
                apps.put(app.getInt("appId"), app);
            }
            sweepUrl = server.url() + seed.getString("sweepURL");
        } catch (Exception e) {
            throw new IllegalStateException("apps.json", e);
        }
        Routes.add(server, "/extapi/app/list", (me, a) -> new JSONArray(apps.values()));
        Routes.add(server, "/extapi/app/get", this::get);
        Routes.add(server, "/extapi/app/batchget", this::batchGet);
        Routes.add(server, "/extapi/sweep/get", (me, a) -> new JSONObject().put("sweepURL", sweepUrl));
        Routes.add(server, "/extapi/ticket/getticket", this::ticket);
        server.on("/webapp/", ex -> page(server, ex));
    }

    private JSONObject app(long appId) throws Asked.Refused {
        JSONObject app = apps.get((int) appId);
        if (app == null) {
            throw new Asked.Refused(60001, "no such app");
        }
        return app;
    }

    private Object get(int me, Asked a) throws Exception {
        return app(a.num("appId", 0));
    }

    /** The asked apps that exist, in the order asked. */
    private Object batchGet(int me, Asked a) throws Exception {
        JSONArray ids = a.list("appIds"), found = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject app = apps.get(ids.optInt(i));
            if (app != null) {
                found.put(app);
            }
        }
        return found;
    }

    /** data: {siteId, appId, build}; one ticket a user and app, the same at each ask. */
    private Object ticket(int me, Asked a) throws Exception {
        JSONObject data = a.obj("data");
        int appId = app(data.optLong("appId")).getInt("appId");
        return new JSONObject().put("ticket", ticketOf(me, appId));
    }

    private String ticketOf(int userId, int appId) {
        return tickets.computeIfAbsent(userId + "/" + appId, k -> Long.toHexString(Double.doubleToLongBits(Math.random())));
    }

    /** GET /webapp/{appId}/index.html?uc_token={session id}&..: the app's page for the session's user. */
    private void page(UcServer server, HttpExchange ex) throws Exception {
        String[] parts = ex.getRequestURI().getPath().split("/");
        JSONObject app = parts.length > 2 && parts[2].matches("\\d+") ? apps.get(Integer.parseInt(parts[2])) : null;
        Integer userId = server.sessions.get(String.valueOf(server.params(ex).get("uc_token")));
        if (app == null) {
            server.text(ex, 404, "text/plain", "no such page");
            return;
        }
        if (userId == null) {
            server.text(ex, 403, "text/plain", "not signed in");
            return;
        }
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = Long.toHexString(Double.doubleToLongBits(Math.random()));
        String signature = sha1(ticketOf(userId, app.getInt("appId")) + timestamp + nonce);
        String html = UcServer.resource("uc/webapp.html").replace("{{TITLE}}", app.getString("title"))
                .replace("{{TIMESTAMP}}", timestamp).replace("{{NONCE}}", nonce).replace("{{SIGNATURE}}", signature);
        server.text(ex, 200, "text/html; charset=utf-8", html);
    }

    static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
