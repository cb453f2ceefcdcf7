package uc;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the UC server's custom expressions (/expression/save|list|delete): each user's own
 * emoji images (kept as the file-server addresses the app sends), listed by change time; a deleted
 * one is listed once more with status 0 so the app drops it.
 */
public class Expressions implements Part {
    private final Map<Integer, List<JSONObject>> byUser = new HashMap<>();
    private int nextIndex = 1;

    @Override
    public void register(UcServer server) {
        byUser.clear();
        nextIndex = 1;
        Routes.add(server, Contacts.UCC + "/expression/save", this::save);
        Routes.add(server, Contacts.UCC + "/expression/list", this::list);
        Routes.add(server, Contacts.UCC + "/expression/delete", this::delete);
    }

    private List<JSONObject> mine(int me) {
        return byUser.computeIfAbsent(me, k -> new ArrayList<>());
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private Object save(int me, Asked a) throws Exception {
        String url = a.str("url", "");
        if (url.isEmpty()) {
            throw new Asked.Refused(101, "no image");
        }
        for (JSONObject e : mine(me)) {
            if (e.getInt("status") == 1 && url.equals(e.getString("url"))) {
                throw new Asked.Refused(12000, "already saved");
            }
        }
        long now = now();
        int index = nextIndex++;
        mine(me).add(new JSONObject().put("id", index).put("index", index).put("user_id", me).put("name", a.str("name", ""))
                .put("describe", a.str("desc", "")).put("url", url).put("thumbnail", a.str("thumbnail", url))
                .put("type", a.num("type", 0)).put("status", 1).put("created", now).put("modified", now));
        return null;
    }

    /** The user's expressions changed after "timestamp"; the reply's timestamp is the latest change. */
    private Object list(int me, Asked a) throws Exception {
        long since = a.num("timestamp", 0), latest = since;
        JSONArray changed = new JSONArray();
        for (JSONObject e : mine(me)) {
            if (e.getLong("modified") > since && (since > 0 || e.getInt("status") == 1)) {
                changed.put(e);
                latest = Math.max(latest, e.getLong("modified"));
            }
        }
        return new Routes.Reply(changed).with("timestamp", latest);
    }

    /** data: a JSON array of the expressions' ids. */
    private Object delete(int me, Asked a) throws Exception {
        JSONArray ids = a.list("data");
        if (ids.length() == 0) {
            throw new Asked.Refused(101, "nothing to delete");
        }
        long now = now();
        for (JSONObject e : mine(me)) {
            if (ids.toString().matches(".*[\\[,\"]" + e.getInt("index") + "[\\],\"].*") && e.getInt("status") == 1) {
                e.put("status", 0).put("modified", now);
            }
        }
        return null;
    }
}
