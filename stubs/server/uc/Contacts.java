package uc;

import com.sellelor.uc.thrift.AddressBookMessageType;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.ContacterRelationUpdateContent;
import com.sellelor.uc.thrift.ContacterRelationUpdateMessageId;
import com.sellelor.uc.thrift.DeviceType;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.MessagePresence;
import com.sellelor.uc.thrift.PresenceMessageID;
import com.sellelor.uc.thrift.PresenceMessageType;
import com.sellelor.uc.thrift.PresenceType;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the UC server's contact and organization service: colleagues (/user/colleague), the starred contacts (/contact/*), the organization tree and partner
 * organizations (/org/*), high-level tags (/tag/*), the phone book the app uploads
 * (/contactserver/phonebook/*) and presence (/presenceserver/presenceapi/presence/status, /org/statusSubscribe; a
 * changed state is pushed to the users that follow it). A star added or removed is pushed to the user's own
 * stream (AppAddressBook, ContacterAdd or ContacterDel, from the user to the contact).
 * Data from seed.json; what the users add, remove and upload is kept for the run.
 */
public class Contacts implements Part {
    static final String UCC = "/uccserver/uccapi";

    private Org org;
    private UcServer server;
    /** user -> starred contact -> time added (ms) */
    private final Map<Integer, Map<Integer, Long>> starred = new HashMap<>();
    /** user -> uploaded phone book */
    private final Map<Integer, JSONArray> phoneBooks = new HashMap<>();
    /** user -> the users whose presence it follows */
    private final Map<Integer, Set<Integer>> watching = new HashMap<>();

    @Override
    public void register(UcServer server) {
        this.server = server;
        org = Groups.org(server);
        starred.clear();
        phoneBooks.clear();
        watching.clear();
        JSONObject contacts = org.seed.optJSONObject("contacts");
        for (java.util.Iterator<String> it = contacts.keys(); it.hasNext(); ) {
            String user = it.next();
            Map<Integer, Long> mine = mine(Integer.parseInt(user));
            JSONArray ids = contacts.optJSONArray(user);
            for (int i = 0; i < ids.length(); i++) {
                mine.put(ids.optInt(i), org.cardVersion * 1000L);
            }
        }
        Routes.add(server, UCC + "/user/colleague", this::colleagues);
        Routes.add(server, UCC + "/contact/inclist", this::starredList);
        Routes.add(server, UCC + "/contact/add", this::add);
        Routes.add(server, UCC + "/contact/delete", this::delete);
        Routes.add(server, UCC + "/contact/search", this::search);
        Routes.add(server, UCC + "/contact/relaCheck", this::relation);
        Routes.add(server, UCC + "/org/list", this::orgList);
        Routes.add(server, UCC + "/org/allMembers", this::allMembers);
        Routes.add(server, UCC + "/org/ecology", this::ecology);
        Routes.add(server, UCC + "/org/statusSubscribe", (me, a) -> watch(me, a, true));
        Routes.add(server, UCC + "/org/statusUnsubscribe", (me, a) -> watch(me, a, false));
        Routes.add(server, UCC + "/tag/list", (me, a) -> tags(""));
        Routes.add(server, UCC + "/tag/search", (me, a) -> tags(a.str("key", "")));
        Routes.add(server, UCC + "/tag/members", this::tagMembers);
        Routes.add(server, "/contactserver/phonebook/upload", this::upload);
        Routes.add(server, "/contactserver/phonebook/list", this::phoneBook);
        Routes.add(server, "/contactserver/phonebook/clear", (me, a) -> {
            phoneBooks.remove(me);
            return null;
        });
        Routes.add(server, "/presenceserver/presenceapi/presence/status", this::presence);
    }

    private int online(List<Integer> ids) {
        int n = 0;
        for (int id : ids) {
            n += server.sessions.containsValue(id) ? 1 : 0;
        }
        return n;
    }

    private Map<Integer, Long> mine(int userId) {
        Map<Integer, Long> map = starred.get(userId);
        if (map == null) {
            map = new java.util.LinkedHashMap<>();
            starred.put(userId, map);
        }
        return map;
    }

    private JSONArray cards(Iterable<Integer> ids) throws JSONException {
        JSONArray array = new JSONArray();
        for (int id : ids) {
            JSONObject card = org.card(id);
            if (card != null) {
                array.put(card);
            }
        }
        return array;
    }

    private static List<Integer> ids(JSONArray array) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                ids.add(Integer.parseInt(String.valueOf(array.opt(i)).trim()));
            } catch (NumberFormatException e) {
                // not a user id
            }
        }
        return ids;
    }

    private Object colleagues(int me, Asked asked) throws Exception {
        JSONObject user = org.users.get(asked.id("target_user_id"));
        if (user == null) {
            throw new Asked.Refused(101, "no such user");
        }
        List<Integer> mates = org.staffOf(user.optInt("department_id"), false);
        mates.remove(Integer.valueOf(user.getInt("user_id")));
        List<Integer> leaders = new ArrayList<>();
        if (user.has("leader_id")) {
            leaders.add(user.getInt("leader_id"));
            mates.remove(Integer.valueOf(user.getInt("leader_id")));
        }
        return new JSONArray().put(new JSONObject().put("colleague_count", mates.size())
                .put("leader_count", leaders.size()).put("colleague", cards(mates)).put("leader", cards(leaders)));
    }

    /** The starred contacts (types 1 and 2; the drive's and tasks' users are theirs). */
    private Object starredList(int me, Asked asked) throws Exception {
        long type = asked.num("type", 1);
        int page = (int) asked.num("page", 1), count = (int) asked.num("count", 100);
        long since = asked.num("time", 0);
        since = since < 100000000000L ? since * 1000L : since; // seconds or milliseconds
        JSONArray all = new JSONArray();
        if (type <= 2) {
            for (Map.Entry<Integer, Long> e : mine(me).entrySet()) {
                JSONObject card = org.card(e.getKey());
                if (card != null && e.getValue() > since) {
                    all.put(card.put("add_time", e.getValue() / 1000L));
                }
            }
        }
        JSONArray pageOf = new JSONArray();
        for (int i = (page - 1) * count; i >= 0 && i < all.length() && i < page * count; i++) {
            pageOf.put(all.get(i));
        }
        return pageOf;
    }

    private Object add(int me, Asked asked) throws Exception {
        int id = asked.id("contact_id");
        JSONObject card = org.card(id);
        if (card == null || id == me) {
            throw new Asked.Refused(101, "no such user");
        }
        if (mine(me).containsKey(id)) {
            throw new Asked.Refused(10509, "contact exists");
        }
        long now = System.currentTimeMillis();
        mine(me).put(id, now);
        starChanged(me, id, ContacterRelationUpdateMessageId.ContacterAdd);
        return new JSONArray().put(card.put("add_time", now / 1000L));
    }

    private Object delete(int me, Asked asked) throws Exception {
        if (mine(me).remove(asked.id("contact_id")) != null) {
            starChanged(me, asked.id("contact_id"), ContacterRelationUpdateMessageId.ContacterDel);
        }
        return null;
    }

    /** The user's clients hear of its own change of a starred contact, as its address book handler reads it. */
    private void starChanged(int me, int contact, ContacterRelationUpdateMessageId change) {
        int site = server.site.optInt("site_id");
        UcMessageHead head = new UcMessageHead();
        head.setVersion((short) 0x0100);
        head.setAppid((short) AppId.AppAddressBook.getValue());
        head.setProtocoltype((byte) AddressBookMessageType.ContacterRelationUpdateMsg.getValue());
        head.setProtocolid((short) change.getValue());
        head.setPri((byte) 1);
        head.setFrom(new JID(me, site, 0));
        head.setTo(new JID(contact, site, 0));
        head.setTimestamp(System.currentTimeMillis());
        server.push(me, head, new UcMessageBody().setContacterRelationUpdate(new ContacterRelationUpdateContent(contact)));
    }

    private Object relation(int me, Asked asked) throws Exception {
        return new JSONArray().put(new JSONObject().put("is_contact", mine(me).containsKey(asked.id("contact_id")) ? 1 : 0));
    }

    /** Users whose account, e-mail, mobile, extension or name holds the key. */
    private Object search(int me, Asked asked) throws Exception {
        String key = asked.str("key", "").trim().toLowerCase(Locale.ROOT);
        if (key.isEmpty()) {
            throw new Asked.Refused(101, "no key");
        }
        List<Integer> found = new ArrayList<>();
        for (JSONObject user : org.users.values()) {
            for (String field : new String[] {"account", "email", "mobile", "pbx_code", "display_name"}) {
                if (user.optString(field).toLowerCase(Locale.ROOT).contains(key)) {
                    found.add(user.getInt("user_id"));
                    break;
                }
            }
        }
        int page = (int) Math.max(1, asked.num("page", 1)), count = (int) asked.num("count", 100);
        return cards(found.subList(Math.min(found.size(), (page - 1) * count), Math.min(found.size(), page * count)));
    }

    /** A department: its members and the departments under it; the company root also names the user's own. */
    private Object orgList(int me, Asked asked) throws Exception {
        int orgId = asked.id("org_id");
        int root = org.root;
        JSONObject dept = org.depts.get(orgId == 0 ? root : orgId);
        if (dept == null) {
            throw new Asked.Refused(101, "no such department");
        }
        int id = dept.getInt("org_id");
        JSONArray members = new JSONArray();
        for (int uid : org.staffOf(id, false)) {
            JSONObject card = org.card(uid);
            members.put(card.put("is_admin", org.users.get(uid).optInt("is_admin")));
        }
        int myDept = org.users.containsKey(me) ? org.users.get(me).optInt("department_id") : 0;
        JSONArray children = new JSONArray();
        for (JSONObject d : org.depts.values()) {
            if (d.optInt("parent_id") == id && d.getInt("org_id") != id) {
                children.put(new JSONObject().put("org_id", d.getInt("org_id")).put("org_name", d.getString("org_name"))
                        .put("parend_id", id).put("count", org.staffOf(d.getInt("org_id"), true).size())
                        .put("is_mydept", d.getInt("org_id") == myDept || org.staffOf(d.getInt("org_id"), true).contains(me) ? 1 : 0));
            }
        }
        JSONObject current = new JSONObject().put("org_id", id).put("org_name", dept.getString("org_name"))
                .put("parent_id", dept.optInt("parent_id")).put("total", org.staffOf(id, true).size())
                .put("count", members.length()).put("member_list", members).put("dept_list", children);
        JSONObject info = new JSONObject().put("dept_list", current);
        if (id == root && org.depts.containsKey(myDept)) {
            JSONObject mine = org.depts.get(myDept);
            info.put("my_dept", new JSONArray().put(new JSONObject().put("org_id", myDept).put("org_name", mine.getString("org_name"))
                    .put("parent_id", mine.optInt("parent_id")).put("count", org.staffOf(myDept, false).size())
                    .put("online", online(org.staffOf(myDept, false)))));
        }
        return new JSONArray().put(info);
    }

    private Object allMembers(int me, Asked asked) throws Exception {
        int orgId = asked.id("org_id");
        if (!org.depts.containsKey(orgId)) {
            throw new Asked.Refused(101, "no such department");
        }
        return new JSONArray().put(new JSONObject().put("member_ids", new JSONArray(org.staffOf(orgId, asked.num("flag", 1) != 0))));
    }

    /** The partner organizations (org_id 0), or one of them with its members. */
    private Object ecology(int me, Asked asked) throws Exception {
        int orgId = asked.id("org_id");
        JSONArray partners = org.seed.getJSONArray("partners");
        JSONObject data = new JSONObject().put("org_id", orgId).put("member_list", new JSONArray());
        JSONArray list = new JSONArray();
        for (int i = 0; i < partners.length(); i++) {
            JSONObject p = partners.getJSONObject(i);
            if (p.optInt("parent_id") == orgId) {
                list.put(new JSONObject().put("org_id", p.getInt("org_id")).put("org_name", p.getString("org_name"))
                        .put("parent_id", orgId).put("count", p.getJSONArray("members").length()));
            }
            if (p.getInt("org_id") == orgId) {
                data.put("org_name", p.getString("org_name"));
                JSONArray members = new JSONArray();
                JSONArray m = p.getJSONArray("members");
                for (int j = 0; j < m.length(); j++) {
                    members.put(org.card(m.getJSONObject(j).getInt("user_id")).put("organizationName", p.getString("org_name")));
                }
                data.put("member_list", members);
            }
        }
        if (orgId != 0 && !data.has("org_name")) {
            throw new Asked.Refused(101, "no such organization");
        }
        return data.put("eco_list", list).put("total", data.getJSONArray("member_list").length());
    }

    /** org_id: the organization whose staff's presence the user follows (or no longer). */
    private synchronized Object watch(int me, Asked asked, boolean on) throws Exception {
        Set<Integer> set = watching.computeIfAbsent(me, k -> new LinkedHashSet<>());
        for (int id : org.staffOf((int) asked.num("org_id", -1), false)) {
            if (on) {
                set.add(id);
            } else {
                set.remove(id);
            }
        }
        return null;
    }

    private Object tags(String key) throws Exception {
        key = key.toLowerCase(Locale.ROOT);
        JSONArray result = new JSONArray();
        JSONArray tags = org.seed.getJSONArray("tags");
        for (int i = 0; i < tags.length(); i++) {
            JSONObject tag = tags.getJSONObject(i);
            JSONArray values = new JSONArray();
            boolean nameHits = tag.getString("tag_name").toLowerCase(Locale.ROOT).contains(key);
            JSONArray all = tag.getJSONArray("values");
            for (int j = 0; j < all.length(); j++) {
                if (nameHits || all.getJSONObject(j).getString("tag_value").toLowerCase(Locale.ROOT).contains(key)) {
                    values.put(all.getJSONObject(j));
                }
            }
            if (values.length() > 0) {
                result.put(new JSONObject().put("tag_id", tag.getInt("tag_id")).put("tag_name", tag.getString("tag_name"))
                        .put("tag_code_name", tag.getString("tag_code_name")).put("tag_value_list", values));
            }
        }
        return result;
    }

    /** Users having every tag asked with one of its values. */
    private Object tagMembers(int me, Asked asked) throws Exception {
        return cards(org.tagged(asked.list("tag_list")));
    }

    private Object upload(int me, Asked asked) throws Exception {
        JSONArray contacts = asked.list("contacts");
        for (int i = 0; i < contacts.length(); i++) {
            if (!(contacts.opt(i) instanceof JSONObject)) {
                throw new Asked.Refused(101, "bad contacts");
            }
        }
        phoneBooks.put(me, contacts);
        return null;
    }

    /** The uploaded phone book; an entry whose mobile is a colleague's names that colleague. */
    private Object phoneBook(int me, Asked asked) throws Exception {
        JSONArray result = new JSONArray();
        JSONArray book = phoneBooks.getOrDefault(me, new JSONArray());
        for (int i = 0; i < book.length(); i++) {
            JSONObject entry = new JSONObject(book.getJSONObject(i).toString());
            for (JSONObject user : org.users.values()) {
                if (!entry.optString("mobile").isEmpty() && entry.optString("mobile").equals(user.optString("mobile"))) {
                    entry.put("user_id", user.getInt("user_id")).put("position", user.optString("position"));
                }
            }
            result.put(entry);
        }
        JSONObject user = org.users.get(me);
        JSONObject dept = user == null ? null : org.depts.get(user.optInt("department_id"));
        return new Routes.Reply(result).with("dept_name", dept == null ? "" : dept.getString("org_name"));
    }

    /** Presence of the users asked: the state a user set (1 online) while holding a session, 6 offline without. */
    private synchronized Object presence(int me, Asked asked) throws Exception {
        Set<Integer> set = watching.computeIfAbsent(me, k -> new LinkedHashSet<>());
        set.addAll(ids(asked.list("subusers")));
        set.removeAll(ids(asked.list("unsubusers")));
        if ("true".equals(asked.str("unsuball", ""))) {
            set.clear();
        }
        JSONArray result = new JSONArray();
        for (int id : ids(asked.list("getusers"))) {
            result.put(new JSONObject().put("user_id", id).put("status", server.sessions.containsValue(id) ? server.user(id).optInt("status", 1) : 6));
        }
        return result;
    }

    /**
     * A user set a new state (its presence message, or /user/status): each user that follows it gets
     * an AppPresence from it on the stream, the push the app's presence handler reads.
     */
    synchronized void statusChanged(int userId) {
        int site = server.site.optInt("site_id");
        MessagePresence presence = new MessagePresence();
        presence.setPri(1);
        presence.setStatus(PresenceType.findByValue(server.user(userId).optInt("status", 1)));
        presence.setDeviceType(DeviceType.Android);
        for (Map.Entry<Integer, Set<Integer>> watcher : watching.entrySet()) {
            if (watcher.getKey() != userId && watcher.getValue().contains(userId)) {
                UcMessageHead head = new UcMessageHead();
                head.setVersion((short) 0x0100);
                head.setAppid((short) AppId.AppPresence.getValue());
                head.setProtocoltype((byte) PresenceMessageType.DefaultType.getValue());
                head.setProtocolid((short) PresenceMessageID.DefaultId.getValue());
                head.setPri((byte) 1);
                head.setFrom(new JID(userId, site, 0));
                head.setTo(new JID(watcher.getKey(), site, 0));
                head.setTimestamp(System.currentTimeMillis());
                server.push(watcher.getKey(), head, new UcMessageBody().setPresence(presence.deepCopy()));
            }
        }
    }

    /** The contacts part (one for the servers of the run). */
    static Contacts running() {
        for (Part part : UcServer.PARTS) {
            if (part instanceof Contacts) {
                return (Contacts) part;
            }
        }
        throw new IllegalStateException("no contacts part");
    }
}
