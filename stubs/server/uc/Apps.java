package uc;

import com.sun.net.httpserver.HttpExchange;

import com.sellelor.uc.thrift.APIMessageId;
import com.sellelor.uc.thrift.APIOAContent;
import com.sellelor.uc.thrift.UcMessageBody;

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
 * the signature made from the ticket this server gave the page's user for that app. A page's form
 * (/webapp/{appId}/submit?text=) sends the user's leader an OA approval request from the app,
 * whose buttons (/webapp/{appId}/decide?id=&status=, the receiver's) approve or reject it; its
 * sender withdraws it (/webapp/{appId}/withdraw?id=; the change is pushed to the receiver). Its state
 * is kept by the message side.
 * A page's call over the PBX (the bridge's pbxCall) has its record posted to /webapp/{appId}/calls,
 * which keeps it.
 * The web client's sign-in by code (/weblogin/ticket: a new login ticket its page shows as a QR
 * code; /weblogin/state?ticket=: whom it signed in): the scan address opened with a waiting ticket
 * as the scanned code signs it in as the session's user, once.
 * (The site's welcome pages, /extapi/skin/getcustomerinfo, are served by SignIn.)
 */
public class Apps implements Part {
    private final Map<Integer, JSONObject> apps = new LinkedHashMap<>();
    /** "userId/appId" -> the ticket given for it. */
    private final Map<String, String> tickets = new ConcurrentHashMap<>();
    private String sweepUrl;
    /** OA requests by id: {appId, from, to, seq, status}. */
    private final Map<Integer, JSONObject> requests = new ConcurrentHashMap<>();
    /** The web's login tickets: ticket -> the user it signed in (0 while it waits). */
    private final Map<String, Integer> webLogins = new ConcurrentHashMap<>();
    /** The records of the calls the pages had the app make over the PBX, as the app posted them. */
    private final java.util.List<JSONObject> calls = new java.util.ArrayList<>();
    /** OA states: 11 waits for the receiver, 1 approved, 2 rejected, 3 withdrawn. */
    static final int WAITING = 11, APPROVED = 1, REJECTED = 2, WITHDRAWN = 3;

    @Override
    public void register(UcServer server) {
        apps.clear();
        tickets.clear();
        requests.clear();
        webLogins.clear();
        calls.clear();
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
        server.on("/weblogin/", ex -> webLogin(server, ex));
    }

    /** The app part (one for the servers of the run). */
    static Apps running() {
        for (Part part : UcServer.PARTS) {
            if (part instanceof Apps) {
                return (Apps) part;
            }
        }
        throw new IllegalStateException("no app part");
    }

    /** The call records the web apps' pages got posted on the running server, oldest first. */
    public static java.util.List<JSONObject> calls() {
        Apps apps = running();
        synchronized (apps) {
            return new java.util.ArrayList<>(apps.calls);
        }
    }

    /** A seeded app of that id (users send it messages). */
    boolean has(int appId) {
        return apps.containsKey(appId);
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

    /** data: {siteId, appId, build}; one ticket a user and app, the same at each ask; app 0: the scan page's (the app opens it with no app). */
    private Object ticket(int me, Asked a) throws Exception {
        JSONObject data = a.obj("data");
        long asked = data.optLong("appId");
        int appId = asked == Bbs.APP_ID || asked == 0 ? (int) asked : app(asked).getInt("appId"); // the BBS's pages and the scan page too
        return new JSONObject().put("ticket", ticketOf(me, appId));
    }

    String ticketOf(int userId, int appId) {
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
        if (parts.length > 3 && parts[3].equals("calls")) {
            synchronized (this) {
                calls.add(server.json(ex).put("appId", app.getInt("appId")).put("user_id", userId)); // a call the page had the app make
            }
            server.text(ex, 200, "application/json; charset=utf-8", new JSONObject().put("code", 0).toString());
            return;
        }
        if (parts.length > 3 && !parts[3].equals("index.html")) {
            server.text(ex, 200, "application/json; charset=utf-8", request(server, app.getInt("appId"), userId, parts[3], server.params(ex)).toString());
            return;
        }
        String scanned = server.params(ex).get("scan");
        if (scanned != null) {
            webLogins.replace(scanned, 0, userId); // a waiting web login ticket is signed in as the scanner
        }
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = Long.toHexString(Double.doubleToLongBits(Math.random()));
        String signature = sha1(ticketOf(userId, scanned != null ? 0 : app.getInt("appId")) + timestamp + nonce); // as the scan page, with the scan ticket
        String html = UcServer.resource("uc/webapp.html").replace("{{TITLE}}", app.getString("title"))
                .replace("{{TOKEN}}", server.params(ex).get("uc_token")).replace("{{TIMESTAMP}}", timestamp).replace("{{NONCE}}", nonce).replace("{{SIGNATURE}}", signature)
                .replace("{{CALLS}}", server.url() + "/webapp/" + app.getInt("appId") + "/calls?uc_token=" + server.params(ex).get("uc_token"));
        server.text(ex, 200, "text/html; charset=utf-8", html);
    }

    /** GET /weblogin/ticket: {ticket}; GET /weblogin/state?ticket=: {status: waiting | signed_in, user_id, display_name}. */
    private void webLogin(UcServer server, HttpExchange ex) throws Exception {
        JSONObject answer = new JSONObject();
        if (ex.getRequestURI().getPath().endsWith("/ticket")) {
            String ticket = Long.toHexString(Double.doubleToLongBits(Math.random()));
            webLogins.put(ticket, 0);
            answer.put("ticket", ticket);
        } else {
            Integer userId = webLogins.get(String.valueOf(server.params(ex).get("ticket")));
            if (userId == null) {
                server.text(ex, 404, "text/plain", "no such ticket");
                return;
            }
            answer.put("status", userId == 0 ? "waiting" : "signed_in");
            if (userId != 0) {
                answer.put("user_id", userId).put("display_name", server.user(userId).optString("display_name"));
            }
        }
        server.text(ex, 200, "application/json; charset=utf-8", answer.toString());
    }

    /** The page's form and the OA message's buttons: {id} of a new request, or {status} (-1: refused). */
    private JSONObject request(UcServer server, int appId, int me, String action, Map<String, String> p) throws Exception {
        if (action.equals("submit")) {
            String text = p.getOrDefault("text", "").trim();
            JSONObject to = server.user(server.user(me).optInt("leader_id")); // the request goes to the sender's leader
            if (text.isEmpty() || to == null) {
                return new JSONObject().put("status", -1);
            }
            int id = requests.size() + 1;
            String base = server.url() + "/webapp/" + appId + "/";
            JSONArray buttons = new JSONArray()
                    .put(new JSONObject().put("title", "Approve").put("url", base + "decide?id=" + id + "&status=" + APPROVED).put("urlauth", 1))
                    .put(new JSONObject().put("title", "Reject").put("url", base + "decide?id=" + id + "&status=" + REJECTED).put("urlauth", 1));
            JSONArray elements = new JSONArray()
                    .put(new JSONObject().put("type", "text").put("content", server.user(me).optString("display_name") + ": " + text))
                    .put(new JSONObject().put("type", "action").put("status", WAITING).put("buttons", buttons))
                    .put(new JSONObject().put("type", "text").put("status", APPROVED).put("content", "Approved"))
                    .put(new JSONObject().put("type", "text").put("status", REJECTED).put("content", "Rejected"))
                    .put(new JSONObject().put("type", "text").put("status", WITHDRAWN).put("content", "Withdrawn"));
            APIOAContent oa = new APIOAContent();
            oa.title = apps.get(appId).getString("title");
            oa.status = WAITING;
            oa.elements = elements.toString();
            UcMessageBody body = new UcMessageBody();
            body.setApiOA(oa);
            long seq = Messages.running().fromApp(appId, server.site.getInt("site_id"), to.getInt("user_id"), (byte) APIMessageId.OA.getValue(), body);
            requests.put(id, new JSONObject().put("appId", appId).put("from", me).put("to", to.getInt("user_id")).put("seq", seq).put("status", WAITING));
            return new JSONObject().put("id", id);
        }
        JSONObject r = requests.get(Integer.parseInt(p.getOrDefault("id", "0").replaceAll("\\D", "0")));
        int status = action.equals("withdraw") ? WITHDRAWN : Integer.parseInt(p.getOrDefault("status", "0").replaceAll("\\D", "0"));
        // only the receiver decides, only the sender withdraws, and only while the request waits
        boolean allowed = r != null && r.getInt("appId") == appId && (action.equals("withdraw") ? r.getInt("from") == me
                : action.equals("decide") && r.getInt("to") == me && (status == APPROVED || status == REJECTED));
        if (!allowed || r.getInt("status") != WAITING) {
            return new JSONObject().put("status", -1);
        }
        r.put("status", status);
        if (action.equals("withdraw")) {
            Messages.running().oaChanged(r.getLong("seq"), status); // the app tells the message side, which pushes it to the receiver; a receiver's decision its client reports
        }
        return new JSONObject().put("status", status);
    }

    static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
