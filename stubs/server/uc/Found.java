// Stands in for the global side of the UC server's search (/uccserver/uccapi/search/list, served by
// the message part): the users, the user's groups and conferences, the departments, the BBS boards
// and posts whose name, title or text holds the query.
package uc;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

final class Found {
    private Found() {
    }

    /**
     * Adds to a global search's reply (not one in a chat) what the user finds of each kind, and an
     * empty list of each other kind the reply's parser reads.
     */
    static JSONObject into(JSONObject found, UcServer server, int me, String query, boolean global) throws Exception {
        if (global && !query.isEmpty()) {
            found.put("user", users(server, query));
            for (Part part : UcServer.PARTS) {
                if (part instanceof Groups) {
                    found.put("group_chat", groups((Groups) part, me, query));
                } else if (part instanceof Conferences) {
                    found.put("conf", conferences((Conferences) part, me, query));
                } else if (part instanceof Bbs) {
                    boards((Bbs) part, server, query, found);
                }
            }
            JSONArray depts = new JSONArray();
            for (JSONObject d : Groups.org(server).depts.values()) {
                if (holds(query, d.getString("org_name"))) {
                    depts.put(d);
                }
            }
            found.put("org", depts);
        }
        for (String kind : new String[] {"user", "group", "group_chat", "msg", "conf", "cloud_group", "p2p_group_msg", "org",
                "cloud_disk_user", "todo_task_user", "broadcast", "bbs"}) {
            if (!found.has(kind)) {
                found.put(kind, new JSONArray());
            }
        }
        return found;
    }

    /** The cards of the users whose display name or account holds the query (lower-cased). */
    static JSONArray users(UcServer server, String query) throws Exception {
        Org org = Groups.org(server);
        JSONArray cards = new JSONArray();
        for (JSONObject user : org.users.values()) {
            if (!query.isEmpty() && (user.optString("display_name").toLowerCase(Locale.ROOT).contains(query)
                    || user.optString("account").toLowerCase(Locale.ROOT).contains(query))) {
                cards.put(org.card(user.getInt("user_id")));
            }
        }
        return cards;
    }

    private static boolean holds(String query, String... texts) {
        for (String text : texts) {
            if (text != null && text.toLowerCase(Locale.ROOT).contains(query)) {
                return true;
            }
        }
        return false;
    }

    /** The user's groups (discussions, group_type 1; not a conference's own group) whose name holds the query. */
    private static JSONArray groups(Groups part, int me, String query) throws Exception {
        JSONArray found = new JSONArray();
        for (Groups.Group g : part.groups.values()) {
            if (g.in(me) && (g.status & 4) == 0 && holds(query, g.name)) {
                found.put(new JSONObject().put("group_id", g.id).put("group_name", g.name).put("group_pinyin", g.name.toLowerCase(Locale.ROOT))
                        .put("created", g.created).put("group_type", 1).put("group_status", g.status)
                        .put("member_count", g.active().size()).put("group_logo", g.logo).put("mount_id", g.mountId));
            }
        }
        return found;
    }

    /** The user's conferences whose title, place or summary holds the query, as their iCalendar text. */
    private static JSONArray conferences(Conferences part, int me, String query) throws Exception {
        JSONArray found = new JSONArray();
        for (Conferences.Conf c : part.confs.values()) {
            if (c.sees(me) && !c.cancelled && holds(query, c.title, c.location, c.summary)) {
                found.put(new JSONObject().put("eventId", c.eventId).put("content", part.ical(c, "\n")));
            }
        }
        return found;
    }

    /** The BBS boards whose name holds the query ("broadcast") and the posts whose title or text does ("bbs"). */
    private static void boards(Bbs part, UcServer server, String query, JSONObject found) throws Exception {
        JSONArray boards = new JSONArray(), posts = new JSONArray();
        synchronized (part) {
            for (JSONObject b : part.boards.values()) {
                if (holds(query, b.getString("board_name"))) {
                    boards.put(new JSONObject().put("board_id", b.getInt("board_id")).put("board_name", b.getString("board_name"))
                            .put("avatar", b.optString("avatar")).put("category", b.optString("category")));
                }
            }
            for (JSONObject f : part.feeds.values()) {
                JSONObject b = part.boards.get(f.getInt("board_id"));
                if (holds(query, f.getJSONObject("customizedData").getString("title"), f.getString("elements"))) {
                    // the post's page, to which the app adds ?id=..&category=..&comment_enable=..
                    posts.put(new JSONObject().put("user_id", 0).put("bbs_id", f.getLong("bbs_id")).put("board_id", b.getInt("board_id"))
                            .put("board_name", b.getString("board_name")).put("avatar", b.optString("avatar"))
                            .put("category", b.optString("category")).put("title", f.getJSONObject("customizedData").getString("title"))
                            .put("site_id", server.site.getInt("site_id")).put("comment_enable", 1).put("is_auth", 1)
                            .put("link", server.url() + Bbs.BBS + "/page"));
                }
            }
        }
        found.put("broadcast", boards).put("bbs", posts);
    }
}
