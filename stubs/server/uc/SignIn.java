// Stands in for the UC server's sign-in side: the CAS account lookup (/cas/casapi/auth/lookUp), the
// login (/uccserver/uccapi/user/login, checking the password the client encrypts), the logout, the
// heartbeat (/message/heartbeat), the HTTP-DNS lookup (/d) that the client asks when it can't reach the CAS host, the third-party token (/user/authorize)
// and the site's welcome pages after the sign-in (/extapi/skin/getcustomerinfo).
package uc;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class SignIn implements Part {

    private static final String UCC = "/uccserver/uccapi";

    @Override
    public void register(UcServer server) {
        server.on("/cas/casapi/auth/lookUp", ex -> lookUp(server, ex));
        server.on(UCC + "/user/login", ex -> login(server, ex));
        server.on(UCC + "/user/logout", ex -> logout(server, ex));
        server.on(UCC + "/user/authorize", ex -> authorize(server, ex));
        server.on(UCC + "/message/heartbeat", ex -> {
            server.userOf(ex);
            server.reply(ex, 0, null);
        });
        server.on("/d", ex -> dns(server, ex));
        server.on("/extapi/skin/getcustomerinfo", ex -> {
            server.userOf(ex);
            // the site's welcome pages (company logo) shown after the sign-in: the seed gives none
            JSONArray pages = server.site.optJSONArray("welcome_pages");
            server.reply(ex, 0, new JSONObject().put("welcomPageImages", pages == null ? new JSONArray() : pages));
        });
    }

    /** The account's cluster: the one site of this server, when the account is known (and its site is asked). */
    private void lookUp(UcServer server, HttpExchange ex) throws Exception {
        Map<String, String> p = server.params(ex);
        JSONObject user = server.userByAccount(p.get("user_account"));
        if (user == null) {
            server.reply(ex, 20103, "account not found", null);
            return;
        }
        String site = p.get("site_url");
        if (site != null && !site.isEmpty() && !site.equalsIgnoreCase(server.site.getString("site_url"))
                && !site.equalsIgnoreCase(server.site.getString("customer_code"))) {
            server.reply(ex, 20106, "site not found", null);
            return;
        }
        JSONObject cluster = new JSONObject()
                .put("uc_cluster_url", server.url())
                .put("ip", server.url())
                .put("customer_code", server.site.getString("customer_code"))
                .put("site_id", server.site.getInt("site_id"))
                .put("site_url", server.site.getString("site_url"));
        server.reply(ex, 0, new JSONArray().put(cluster));
    }

    private void login(UcServer server, HttpExchange ex) throws Exception {
        Map<String, String> p = server.params(ex);
        String account = p.get("user_account");
        String password = p.get("password");
        if (account == null || account.isEmpty() || password == null || password.isEmpty()) {
            server.reply(ex, 10134, "account or password empty", null);
            return;
        }
        JSONObject user = server.userByAccount(account);
        if (user == null) {
            server.reply(ex, 10135, "account not found", null);
            return;
        }
        if ("1".equals(p.get("encrypt"))) {
            password = decrypt(account, password);
        }
        if (!user.getString("password").equals(password)) {
            server.reply(ex, 10136, "account or password error", null);
            return;
        }
        String sid = server.newToken();
        server.sessions.put(sid, user.getInt("user_id"));
        server.reply(ex, 0, new JSONArray().put(loginData(server, user, sid)));
    }

    /** A token for a third party (e.g. the cloud drive) for the account and password; tokenOwner() knows it. */
    private void authorize(UcServer server, HttpExchange ex) throws Exception {
        Map<String, String> p = server.params(ex);
        String account = p.get("user_account");
        JSONObject user = server.userByAccount(account);
        String password = "1".equals(p.get("encrypt")) ? decrypt(account, p.get("password")) : p.get("password");
        if (user == null || !user.getString("password").equals(password)) {
            server.reply(ex, 10136, "account or password error", null);
            return;
        }
        String token = server.newToken();
        server.tokens.put(token, user.getInt("user_id"));
        JSONObject data = new JSONObject().put("access_token", token).put("token_type", "bearer")
                .put("refresh_token", server.newToken()).put("expires_in", 7200).put("scope", p.getOrDefault("grant_type", ""));
        server.reply(ex, 0, new JSONArray().put(data));
    }

    /** The password as the client encrypts it: AES (ECB, PKCS#7) keyed with SHA-256 of the account, Base64. */
    static String decrypt(String account, String encrypted) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(account.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** What the client's login parser reads: session, push, file, upgrade and other servers, site config, profile. */
    static JSONObject loginData(UcServer server, JSONObject user, String sid) throws Exception {
        int id = user.getInt("user_id");
        String url = server.url();
        JSONObject data = new JSONObject()
                .put("user_id", id)
                .put("session_id", sid)
                .put("res_id", 2)
                .put("ucas_https", new JSONObject().put("token", sid).put("cname", "uc" + id).put("domain", url).put("ip", url))
                .put("fs", new JSONObject().put("domain", url + "/ucfserver"))
                .put("relayserver", new JSONObject().put("domain", url + "/"))
                .put("emojiserver", new JSONObject().put("domain", url))
                .put("upgradeserver", new JSONObject()
                        .put("upgradeserver_url", url + "/upgradeserver/version")
                        .put("package_info_url", url + "/upgradeserver/version")
                        .put("package_download_url", url + "/upgradeserver/download")
                        .put("andriod_download_url", url + "/upgradeserver/download"))
                .put("push", new JSONObject().put("domain", url))
                .put("site_config", new JSONObject()
                        .put("visable", server.site.getJSONArray("visable"))
                        .put("is_allow_change_pwd", 1)
                        .put("dialout_status", 1))
                .put("group_config", new JSONObject().put("default",
                        new JSONObject().put("group_count", 50).put("member_count", 200).put("small_member_count", 50)))
                .put("conf_config", new JSONObject().put("max_conf_member_count", 500))
                .put("nav_list", user.has("nav_list") ? user.getJSONArray("nav_list") : server.site.optJSONArray("nav_list"))
                .put("app_config", server.site.getJSONArray("app_config"))
                .put("productType", server.site.optInt("product_type"))
                .put("profile", profile(server, user))
                .putOpt("meetingmanager", RoomBookings.manager(server, id));
        String task = server.servers.get("task");
        if (task != null) {
            data.put("todotaskserver", new JSONObject().put("domain", task));
        }
        String bbs = server.servers.get("bbs");
        if (bbs != null) {
            data.put("bbs_config", new JSONObject().put("http_domain", bbs).put("https_domain", bbs));
        }
        return data;
    }

    /** The user's profile as the login and /user/profile give it. */
    static JSONObject profile(UcServer server, JSONObject user) throws Exception {
        JSONObject dept = server.departments.get(user.getInt("department_id"));
        return new JSONObject()
                .put("user_id", user.getInt("user_id"))
                .put("site_id", server.site.getInt("site_id"))
                .put("customer_code", server.site.getString("customer_code"))
                .put("user_account", user.getString("account"))
                .put("display_name", user.getString("display_name"))
                .put("name_pinyin", user.getString("display_name").toLowerCase())
                .put("department_id", user.getInt("department_id"))
                .put("department", dept == null ? "" : dept.getString("name"))
                .put("position", user.optString("position"))
                .put("avatar", user.optString("avatar"))
                .put("email", user.optString("email", user.getString("account")))
                .put("mobile", user.optString("mobile"))
                .put("personal_sign", user.optString("personal_sign"))
                .put("sex", user.optInt("sex"))
                .put("status", user.optInt("status", 1))
                .put("card_version", user.optLong("card_version", 1))
                .put("force_change_pwd", user.optInt("force_change_pwd"))
                .put("pwd_expired_days", user.optInt("pwd_expired_days", 90))
                .put("is_first_login", user.optInt("is_first_login"))
                .put("is_allow_change_pwd", 1)
                .put("new_tags", user.optJSONArray("new_tags") == null ? new JSONArray() : user.getJSONArray("new_tags"));
    }

    /** Ends the request's session (and so its push stream). */
    private void logout(UcServer server, HttpExchange ex) throws Exception {
        server.userOf(ex);
        server.endSession(sessionOf(server, ex));
        server.reply(ex, 0, null);
    }

    private static String sessionOf(UcServer server, HttpExchange ex) throws Exception {
        for (String sid : new String[]{ex.getRequestHeaders().getFirst("uc_sid"), ex.getRequestHeaders().getFirst("Session-Id"),
                server.params(ex).get("session_id")}) {
            if (sid != null && server.sessions.containsKey(sid)) {
                return sid;
            }
        }
        return "";
    }

    /** HTTP-DNS: dnl=["host",...] -> [{dn, ip}] for the names this server answers for (its own). */
    private void dns(UcServer server, HttpExchange ex) throws Exception {
        JSONArray names = new JSONArray(server.params(ex).getOrDefault("dnl", "[]"));
        JSONArray answer = new JSONArray();
        for (int i = 0; i < names.length(); i++) {
            String name = names.getString(i);
            if (name.equalsIgnoreCase(server.host())) {
                answer.put(new JSONObject().put("dn", name).put("ip", server.host()));
            }
        }
        server.reply(ex, 0, answer);
    }
}
