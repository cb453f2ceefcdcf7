package uc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the UC server's organization directory: the company and its departments (a tree by
 * parent_id), the staff (the server's users), the partner organizations and their people, the
 * high-level tags and the meeting rooms, from seed.json.
 */
final class Org {
    final JSONObject seed;
    final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    final Map<Integer, JSONObject> depts = new LinkedHashMap<>();
    final int siteId, root;
    final long cardVersion = System.currentTimeMillis() / 1000L;

    Org(UcServer server) {
        try {
            seed = new JSONObject(UcServer.resource("uc/seed.json"));
            siteId = server.site.optInt("site_id");
            root = seed.getInt("company_id");
            for (JSONObject d : server.departments.values()) {
                depts.put(d.getInt("id"), new JSONObject().put("org_id", d.getInt("id")).put("org_name", d.getString("name"))
                        .put("parent_id", d.optInt("parent_id")));
            }
            users.putAll(new java.util.TreeMap<>(server.users));
            JSONArray array = seed.getJSONArray("partners");
            for (int i = 0; i < array.length(); i++) {
                JSONArray members = array.getJSONObject(i).getJSONArray("members");
                for (int j = 0; j < members.length(); j++) {
                    JSONObject m = members.getJSONObject(j);
                    m.put("is_ecology_user", 1).put("department", array.getJSONObject(i).getString("org_name"));
                    users.put(m.getInt("user_id"), m);
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("seed.json: " + e.getMessage(), e);
        }
    }

    String name(int userId) {
        JSONObject user = users.get(userId);
        return user == null ? String.valueOf(userId) : user.optString("display_name");
    }

    boolean staff(int userId) {
        JSONObject user = users.get(userId);
        return user != null && user.optInt("is_ecology_user") == 0;
    }

    /** Users having every tag asked with one of its values: [{"tag_id":1,"tag_value":[11,12]}]. */
    List<Integer> tagged(JSONArray wanted) throws JSONException {
        List<Integer> found = new ArrayList<>();
        for (JSONObject user : users.values()) {
            JSONObject tags = user.optJSONObject("tags");
            boolean all = tags != null && wanted.length() > 0;
            for (int i = 0; all && i < wanted.length(); i++) {
                JSONObject w = wanted.getJSONObject(i);
                int has = tags.optInt(String.valueOf(w.getInt("tag_id")));
                JSONArray values = w.getJSONArray("tag_value");
                all = false;
                for (int j = 0; j < values.length(); j++) {
                    all |= values.optInt(j) == has;
                }
            }
            if (all) {
                found.add(user.getInt("user_id"));
            }
        }
        return found;
    }

    /** The members of a department and of the departments under it. */
    List<Integer> staffOf(int orgId, boolean deep) {
        List<Integer> ids = new ArrayList<>();
        for (JSONObject user : users.values()) {
            int dept = user.optInt("department_id");
            if (dept != 0 && (dept == orgId || deep && under(dept, orgId))) {
                ids.add(user.optInt("user_id"));
            }
        }
        return ids;
    }

    private boolean under(int dept, int orgId) {
        for (JSONObject d = depts.get(dept); d != null; d = depts.get(d.optInt("parent_id"))) {
            if (d.optInt("org_id") == orgId) {
                return true;
            }
            if (d.optInt("parent_id") == 0) {
                break;
            }
        }
        return false;
    }

    /** A user as the contact parsers read one (card and detail fields). */
    JSONObject card(int userId) throws JSONException {
        JSONObject user = users.get(userId);
        if (user == null) {
            return null;
        }
        JSONObject card = new JSONObject();
        card.put("user_account", user.optString("account"));
        card.put("name_pinyin", user.optString("display_name").toLowerCase());
        for (String key : new String[] {"user_id", "display_name", "position",
                "department_id", "mobile", "email", "pbx_code", "sex", "leader_id", "is_ecology_user"}) {
            if (user.has(key)) {
                card.put(key, user.get(key));
            }
        }
        JSONObject dept = depts.get(user.optInt("department_id"));
        card.put("department", dept == null ? user.optString("department") : dept.getString("org_name"));
        card.put("site_id", siteId).put("card_version", cardVersion).put("avatar", "").put("personal_sign", "");
        card.put("status", 1).put("device", 2);
        if (user.has("leader_id")) {
            card.put("leader_name", name(user.getInt("leader_id")));
        }
        int colleagues = staffOf(user.optInt("department_id"), false).size();
        card.put("colleague_num", Math.max(0, colleagues - 1));
        List<JSONObject> up = new ArrayList<>();
        for (JSONObject d = dept; d != null; d = d.optInt("parent_id") == 0 ? null : depts.get(d.optInt("parent_id"))) {
            up.add(0, new JSONObject().put("name", d.getString("org_name")));
        }
        if (dept == null && user.has("department")) { // a partner's person: the partner organization
            up.add(new JSONObject().put("name", user.getString("department")));
        }
        JSONArray path = new JSONArray(up);
        if (path.length() > 0) {
            card.put("department_path", new JSONArray().put(path));
        }
        JSONArray userTags = new JSONArray();
        // the user's own fields, as the card reads them: the system tags by their codes
        String[][] fields = {{"tag_u_positon", "Position", "position"}, {"tag_u_mobile", "Mobile", "mobile"}, {"tag_u_email", "Email", "email"}};
        for (int i = 0; i < fields.length; i++) {
            if (user.has(fields[i][2])) {
                userTags.put(new JSONObject().put("tag_id", -1 - i).put("tag_code", fields[i][0]).put("tag_name", fields[i][1])
                        .put("tag_value", user.getString(fields[i][2])).put("tag_order", i - fields.length));
            }
        }
        JSONObject tags = user.optJSONObject("tags");
        JSONArray seedTags = seed.getJSONArray("tags");
        for (int i = 0; tags != null && i < seedTags.length(); i++) {
            JSONObject tag = seedTags.getJSONObject(i);
            int valueId = tags.optInt(String.valueOf(tag.getInt("tag_id")));
            JSONArray values = tag.getJSONArray("values");
            for (int j = 0; j < values.length(); j++) {
                if (values.getJSONObject(j).getInt("tag_value_id") == valueId) {
                    userTags.put(new JSONObject().put("tag_id", tag.getInt("tag_id")).put("tag_name", tag.getString("tag_name"))
                            .put("tag_value", values.getJSONObject(j).getString("tag_value")).put("tag_order", i));
                }
            }
        }
        card.put("user_tags", userTags);
        return card;
    }
}
