// Stands in for the UC server's account and settings side under /uccserver/uccapi/user: the profile
// fields a user changes (/user/update: mobile, avatar, signature, ...), the user's settings
// (/user/setting, /user/settingUpdate: call forwarding, auto reply, login and PC notices, conference
// alert), the conference settings (/user/confsetting, /user/confsettingupdate), the profile tags to
// complete (/user/tagUpdate), the other devices' online state (/user/miscdata) and presence states
// (/user/status), and the users' profiles (/user/profile). All kept for the run and given back at
// the next sign-in.
package uc;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;

class Settings implements Part {

    private static final String USER = "/uccserver/uccapi/user";

    @Override
    public void register(UcServer server) {
        server.on(USER + "/update", ex -> update(server, ex));
        server.on(USER + "/setting", ex -> server.reply(ex, 0, new JSONArray().put(section(server, server.userOf(ex), "settings"))));
        server.on(USER + "/settingUpdate", ex -> settingUpdate(server, ex));
        server.on(USER + "/confsetting", ex -> server.reply(ex, 0, new JSONArray().put(section(server, target(server, ex), "conf_settings"))));
        server.on(USER + "/confsettingupdate", ex -> confSettingUpdate(server, ex));
        server.on(USER + "/tagUpdate", ex -> tagUpdate(server, ex));
        server.on(USER + "/miscdata", ex -> miscData(server, ex));
        server.on(USER + "/status", ex -> status(server, ex));
        server.on(USER + "/profile", ex -> profiles(server, ex));
    }

    /** data={"field":value,...}: the user's own profile fields. */
    private void update(UcServer server, HttpExchange ex) throws Exception {
        JSONObject user = server.user(server.userOf(ex));
        JSONObject data = new JSONObject(server.params(ex).getOrDefault("data", "{}"));
        synchronized (user) {
            for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                String field = it.next();
                user.put(field, data.get(field));
            }
            user.put("card_version", user.optLong("card_version", 1) + 1);
        }
        server.reply(ex, 0, null);
    }

    /** user_id=1001,1002,...: the profiles of the known ones (as the login gives the own one). */
    private void profiles(UcServer server, HttpExchange ex) throws Exception {
        server.userOf(ex);
        JSONArray list = new JSONArray();
        // user_ids: a JSON array (URL-encoded once more by the app's request packer); else user_id: the ids
        // asked come first, the app adds its own user_id after them
        String ids = server.params(ex).containsKey("user_ids") ? java.net.URLDecoder.decode(server.params(ex).get("user_ids"), "UTF-8")
                : Asked.of(server, ex).str("user_id", "");
        for (String id : ids.replaceAll("[\\[\\]\\s]", "").split(",")) {
            JSONObject user = id.trim().matches("\\d+") ? server.user(Integer.parseInt(id.trim())) : null;
            if (user != null) {
                // the card counts the colleagues of the department, less the user and the leader
                java.util.List<Integer> mates = Groups.org(server).staffOf(user.optInt("department_id"), false);
                mates.remove(Integer.valueOf(user.getInt("user_id")));
                mates.remove(Integer.valueOf(user.optInt("leader_id")));
                JSONObject profile = SignIn.profile(server, user).put("colleague_num", mates.size());
                JSONObject card = Groups.org(server).card(user.getInt("user_id"));
                for (String key : new String[] {"leader_id", "leader_name", "department_path", "user_tags"}) {
                    profile.putOpt(key, card.opt(key)); // what the contact card reads of a colleague
                }
                list.put(profile);
            } else if (id.trim().matches("\\d+") && Groups.org(server).card(Integer.parseInt(id.trim())) != null) {
                list.put(Groups.org(server).card(Integer.parseInt(id.trim()))); // a partner organization's person
            }
        }
        server.reply(ex, 0, list);
    }

    /** data={"answer_policy"|"general"|"conf": {...}}: each part's fields replace the kept ones. */
    private void settingUpdate(UcServer server, HttpExchange ex) throws Exception {
        JSONObject settings = section(server, server.userOf(ex), "settings");
        JSONObject data = new JSONObject(server.params(ex).getOrDefault("data", "{}"));
        synchronized (settings) {
            for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                String part = it.next();
                JSONObject kept = settings.optJSONObject(part);
                if (kept == null) {
                    settings.put(part, kept = new JSONObject());
                }
                JSONObject given = data.getJSONObject(part);
                for (Iterator<String> f = given.keys(); f.hasNext(); ) {
                    String field = f.next();
                    kept.put(field, given.get(field));
                }
            }
        }
        server.reply(ex, 0, null);
    }

    /** data={field: value,...} for the user's (or target_user_id's) conference settings. */
    private void confSettingUpdate(UcServer server, HttpExchange ex) throws Exception {
        JSONObject settings = section(server, target(server, ex), "conf_settings");
        JSONObject data = new JSONObject(server.params(ex).getOrDefault("data", "{}"));
        synchronized (settings) {
            for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                String field = it.next();
                settings.put(field, data.get(field));
            }
        }
        server.reply(ex, 0, null);
    }

    /** data=[{tag_id, tag_name, tag_value, tag_type, tag_scope}]: filled tags leave the user's "to complete" list (new_tags). */
    private void tagUpdate(UcServer server, HttpExchange ex) throws Exception {
        JSONObject user = server.user(server.userOf(ex));
        JSONArray given = new JSONArray(server.params(ex).getOrDefault("data", "[]"));
        synchronized (user) {
            JSONObject values = user.optJSONObject("tag_values");
            if (values == null) {
                user.put("tag_values", values = new JSONObject());
            }
            JSONArray open = user.optJSONArray("new_tags") == null ? new JSONArray() : user.getJSONArray("new_tags");
            JSONArray left = new JSONArray();
            for (int i = 0; i < given.length(); i++) {
                values.put(String.valueOf(given.getJSONObject(i).getInt("tag_id")), given.getJSONObject(i));
            }
            for (int i = 0; i < open.length(); i++) {
                if (!values.has(String.valueOf(open.getJSONObject(i).getInt("tag_id")))) {
                    left.put(open.getJSONObject(i));
                }
            }
            user.put("new_tags", left);
        }
        server.reply(ex, 0, null);
    }

    /** The user's desktop clients' online state: none signs in here but this client. */
    private void miscData(UcServer server, HttpExchange ex) throws Exception {
        server.userOf(ex);
        server.reply(ex, 0, new JSONObject().put("device_online_status", new JSONObject().put("pc_status", 0).put("mac_status", 0)));
    }

    /** POST userStatus=n sets the user's own state; GET target_user_ids=[..] reads states. */
    private void status(UcServer server, HttpExchange ex) throws Exception {
        int me = server.userOf(ex);
        Map<String, String> p = server.params(ex);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            server.user(me).put("status", Integer.parseInt(p.get("userStatus")));
            Contacts.running().statusChanged(me);
            server.reply(ex, 0, null);
            return;
        }
        JSONArray list = new JSONArray();
        for (int id : ids(p.get("target_user_ids"))) {
            if (server.user(id) != null) {
                list.put(new JSONObject().put("user_id", id).put("device", 2).put("status", state(server, id)));
            }
        }
        server.reply(ex, 0, list);
    }

    /** The state a user set while signed in; offline (6) without a session. */
    private static int state(UcServer server, int id) {
        return server.sessions.containsValue(id) ? server.user(id).optInt("status", 1) : 6;
    }

    /** A user's settings part ("settings" or "conf_settings"), made from the seed's defaults at first use. */
    private static JSONObject section(UcServer server, int userId, String name) throws Exception {
        JSONObject user = server.user(userId);
        synchronized (user) {
            JSONObject kept = user.optJSONObject(name);
            if (kept == null) {
                JSONObject defaults = server.site.optJSONObject("default_" + name);
                user.put(name, kept = new JSONObject(defaults == null ? "{}" : defaults.toString()));
            }
            return kept;
        }
    }

    /** The request's user, or target_user_id when it names a known user. */
    private static int target(UcServer server, HttpExchange ex) throws Exception {
        int me = server.userOf(ex);
        String target = server.params(ex).get("target_user_id");
        return target != null && server.user(Integer.parseInt(target)) != null ? Integer.parseInt(target) : me;
    }

    /** A JSON list of ids as the older client sends it (URL-encoded once more). */
    private static int[] ids(String value) throws Exception {
        if (value == null) {
            return new int[0];
        }
        if (value.startsWith("%")) {
            value = URLDecoder.decode(value, "UTF-8");
        }
        JSONArray array = new JSONArray(value);
        int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = array.getInt(i);
        }
        return ids;
    }
}
