// Stands in for the people side of the UC server's global search (/uccserver/uccapi/search/list,
// served by the message part): the users whose name or account holds the query, as contact cards.
package uc;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

final class Found {
    private Found() {
    }

    /**
     * Adds to a global search's reply (not one in a chat) the users found, and an empty list of each
     * other kind the reply's parser reads (groups, conferences, departments, ...: none is searched here).
     */
    static JSONObject into(JSONObject found, UcServer server, String query, boolean global) throws Exception {
        if (global) {
            found.put("user", users(server, query));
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
}
