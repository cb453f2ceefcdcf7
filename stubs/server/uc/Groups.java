package uc;

import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.CloudFileMessageId;
import com.sellelor.uc.thrift.CloudType;
import com.sellelor.uc.thrift.ClusterMessageId;
import com.sellelor.uc.thrift.DiscussionClose;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.DocumentDelContent;
import com.sellelor.uc.thrift.GroupAvatarUpdateContent;
import com.sellelor.uc.thrift.GroupCreateContent;
import com.sellelor.uc.thrift.GroupMemberAddContent;
import com.sellelor.uc.thrift.GroupMemberDelContent;
import com.sellelor.uc.thrift.GroupMemberInfo;
import com.sellelor.uc.thrift.GroupMemberKickContent;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.GroupNameUpdateContent;
import com.sellelor.uc.thrift.GroupOwnerTransferContent;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the UC server's discussion and group service (/group/*): create, members (add,
 * kick, quit), name and logo, owner transfer, end, and each member's settings (scope, do not
 * disturb, reminders, top, invite rule, watermark). Every change is pushed to the members' streams
 * (AppChat, DiscussionChat, the GroupMessageId of the change). Seeded from seed.json's groups.
 */
public class Groups implements Part {
    private static final Map<UcServer, Org> ORGS = new IdentityHashMap<>();

    /** The organization data of a UC stand-in (one per server, shared by its parts). */
    static synchronized Org org(UcServer server) {
        return ORGS.computeIfAbsent(server, Org::new);
    }

    static final class Member {
        final int userId;
        long joinTime = System.currentTimeMillis() / 1000L;
        int joinState, rule, remindTime, disturb, top, remind, scope;

        Member(int userId) {
            this.userId = userId;
        }
    }

    static final class Group {
        int id, adminId, status, nameFlag = 1, display = 1, onlyAdminInvite, watermark, mountId;
        String name, logo = "";
        long created = System.currentTimeMillis() / 1000L, modified = created;
        final Map<Integer, Member> members = new LinkedHashMap<>();

        boolean in(int userId) {
            Member m = members.get(userId);
            return m != null && m.joinState == 0;
        }

        List<Integer> active() {
            List<Integer> ids = new ArrayList<>();
            for (Member m : members.values()) {
                if (m.joinState == 0) {
                    ids.add(m.userId);
                }
            }
            return ids;
        }
    }

    private UcServer server;
    private Org org;
    final Map<Integer, Group> groups = new LinkedHashMap<>();
    private int nextId = 3100;
    /** document id -> the document shared into a group (its data as the app sent it, with id, group_id, created) */
    private final Map<Long, JSONObject> documents = new LinkedHashMap<>();
    private long nextDocument = 70001;

    @Override
    public void register(UcServer server) {
        this.server = server;
        org = org(server);
        groups.clear();
        nextId = 3100;
        documents.clear();
        nextDocument = 70001;
        Messages.members(server, this::membersOf);
        JSONArray seeded = org.seed.optJSONArray("groups");
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            JSONObject s = seeded.optJSONObject(i);
            Group g = new Group();
            g.id = s.optInt("group_id");
            g.name = s.optString("group_name");
            g.adminId = s.optInt("admin_id");
            JSONArray members = s.optJSONArray("members");
            for (int j = 0; j < members.length(); j++) {
                g.members.put(members.optInt(j), new Member(members.optInt(j)));
            }
            groups.put(g.id, g);
        }
        String ucc = Contacts.UCC + "/group";
        Routes.add(server, ucc + "/info", (me, a) -> new JSONArray().put(json(a.id("group_id") == 0 && a.id("mount_id") != 0
                ? libraryGroup(a.id("mount_id"), me) : group(a, me, false), me)));
        Routes.add(server, ucc + "/all", this::list);
        Routes.add(server, ucc + "/list", this::list);
        Routes.add(server, ucc + "/create", this::create);
        Routes.add(server, ucc + "/addMember", this::addMembers);
        Routes.add(server, ucc + "/kick", this::kick);
        Routes.add(server, ucc + "/quit", this::quit);
        Routes.add(server, ucc + "/end", this::end);
        Routes.add(server, ucc + "/transfer", this::transfer);
        Routes.add(server, ucc + "/nameUpdate", this::rename);
        Routes.add(server, ucc + "/logoUpdate", this::logo);
        Routes.add(server, ucc + "/invitestatus", (me, a) -> {
            Group g = admin(a, me);
            g.onlyAdminInvite = a.id("onlyAdminInvite");
            return touched(g);
        });
        Routes.add(server, ucc + "/watermark", (me, a) -> {
            Group g = admin(a, me);
            g.watermark = a.id("watermark");
            return touched(g);
        });
        Routes.add(server, ucc + "/setScope", (me, a) -> {
            member(a, me).scope = a.id("display_scope");
            return null;
        });
        Routes.add(server, ucc + "/nodisturb", (me, a) -> {
            member(a, me).disturb = a.id("type");
            return null;
        });
        Routes.add(server, ucc + "/setTop", (me, a) -> {
            member(a, me).top = (int) a.num("is_top", a.num("type", 1));
            return null;
        });
        Routes.add(server, ucc + "/remind", (me, a) -> {
            Member m = member(a, me);
            m.rule = a.id("rule");
            m.remindTime = (int) a.num("remindtime", 0);
            m.remind = a.id("type");
            return null;
        });
        Routes.add(server, ucc + "/unbind", (me, a) -> {
            admin(a, me).mountId = 0;
            return null;
        });
        Routes.add(server, ucc + "/meetingSave", this::saveDocument);
        Routes.add(server, ucc + "/meeting", this::documentsOf);
        Routes.add(server, ucc + "/fileInfo", (me, a) -> new JSONArray().put(document(a, me)));
        Routes.add(server, ucc + "/fileDel", this::deleteDocument);
    }

    /** A document shared into a group by a member; with need_send_msg 1 the members are told (DocumentForward). */
    private Object saveDocument(int me, Asked a) throws Exception {
        Group g = group(a, me, true);
        JSONObject doc = new JSONObject(a.obj("data").toString());
        boolean cloud = doc.optInt("cloud_type") == CloudType.VelvoVik.getValue(); // a cloud file has no file URL
        if (doc.optString("title").trim().isEmpty() || doc.optString("file_url").isEmpty() && !cloud) {
            throw new Asked.Refused(101, "no document");
        }
        JSONObject kept = cloud ? cloudDocument(g.id, doc) : null;
        if (kept != null) {
            doc = kept;
        } else {
            long id = nextDocument++;
            long now = System.currentTimeMillis() / 1000L;
            doc.put("id", id).put("contentId", id).put("group_id", g.id).put("user_id", me).put("user_name", org.name(me))
                    .put("created", now).put("modify", now).put("comment_count", 0);
            if (a.str("content_type", null) != null) {
                doc.put("content_type", a.num("content_type", 0));
            }
            documents.put(id, doc);
        }
        long id = doc.getLong("id");
        if (a.num("need_send_msg", 0) == 1) {
            pushAll(g, me, GroupMessageId.DocumentForward.getValue(), new UcMessageBody().setDocSend(new DocumentContent(me,
                    doc.optString("title"), doc.optString("file_url")).setSize(doc.optInt("size")).setContentId(id)
                    .setThumbnail(doc.optString("thumbnail"))), null);
        }
        return doc;
    }

    /** The group's document of a drive file (its library and hash) saved before: a group keeps one a file. */
    private JSONObject cloudDocument(int groupId, JSONObject saved) {
        for (JSONObject doc : documents.values()) {
            if (doc.optInt("group_id") == groupId && doc.optInt("cloud_type") == saved.optInt("cloud_type")
                    && doc.optString("mount_id").equals(saved.optString("mount_id"))
                    && doc.optString("hash_code").equals(saved.optString("hash_code"))) {
                return doc;
            }
        }
        return null;
    }

    /** A group's documents, newest first, a page (from 1) at a time. */
    private Object documentsOf(int me, Asked a) throws Exception {
        Group g = group(a, me, false);
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject doc : documents.values()) {
            if (doc.getInt("group_id") == g.id) {
                mine.add(0, doc);
            }
        }
        int page = (int) Math.max(1, a.num("page", 1)), count = (int) Math.max(1, a.num("count", 12));
        return new JSONArray(mine.subList(Math.min(mine.size(), (page - 1) * count), Math.min(mine.size(), page * count)));
    }

    /** A document of a group the user is in. */
    private JSONObject document(Asked a, int me) throws Asked.Refused {
        JSONObject doc = documents.get(a.num("file_id", 0));
        Group g = doc == null ? null : groups.get(doc.optInt("group_id"));
        if (g == null || !g.members.containsKey(me)) {
            throw new Asked.Refused(10240, "no such document");
        }
        return doc;
    }

    /** The sharer or the group's owner deletes a document; the members are told (DocumentDel). */
    private Object deleteDocument(int me, Asked a) throws Exception {
        JSONObject doc = document(a, me);
        Group g = group(a, me, true);
        if (doc.getInt("group_id") != g.id || doc.getInt("user_id") != me && g.adminId != me) {
            throw new Asked.Refused(10362, "only the sharer or the owner may");
        }
        documents.remove(doc.getLong("id"));
        pushAll(g, me, GroupMessageId.DocumentDel.getValue(),
                new UcMessageBody().setDocDel(new DocumentDelContent(me, doc.getLong("id"), doc.optString("title"))), null);
        return null;
    }

    /** A document and the active members of its group when the user is one of them, for the comment part (null: none). */
    Object[] documentFor(long id, int userId) {
        JSONObject doc = documents.get(id);
        Group g = doc == null ? null : groups.get(doc.optInt("group_id"));
        return g == null || (g.status & 1) != 0 || !g.in(userId) ? null : new Object[] { doc, g.active() };
    }

    /** A conference's group (not on the group list, status 4 as the app marks a meeting group): the host and the attendees; its id. */
    int conferenceGroup(int hostId, String name, List<Integer> members) {
        Group g = new Group();
        g.id = nextId++;
        g.adminId = hostId;
        g.name = name;
        g.display = 0;
        g.status = 4;
        g.members.put(hostId, new Member(hostId));
        groups.put(g.id, g);
        conferenceMembers(g.id, members);
        return g.id;
    }

    /** Keeps a conference's group in step with its attendees: those added join (again), those left out leave. */
    void conferenceMembers(int groupId, List<Integer> members) {
        Group g = groups.get(groupId);
        for (Member m : g.members.values()) {
            m.joinState = m.userId == g.adminId || members.contains(m.userId) ? 0 : 1;
        }
        for (int id : members) {
            g.members.putIfAbsent(id, new Member(id));
        }
        touched(g);
    }

    /** The active members of a group, for the message part (null for no such group or an ended one). */
    List<Integer> membersOf(int groupId) {
        Group g = groups.get(groupId);
        return g == null || (g.status & 1) != 0 ? null : g.active();
    }

    private Object touched(Group g) {
        g.modified = System.currentTimeMillis() / 1000L;
        return null;
    }

    private Group group(Asked a, int me, boolean active) throws Asked.Refused {
        int id = a.id("group_id");
        if (id == 0) {
            id = a.obj("data").optInt("group_id");
        }
        Group g = groups.get(id);
        if (g == null || !g.members.containsKey(me)) {
            throw new Asked.Refused(10240, "no such group");
        }
        if (active && (g.status & 1) != 0) {
            throw new Asked.Refused(10243, "group ended");
        }
        if (active && !g.in(me)) {
            throw new Asked.Refused(10450, "not a member");
        }
        return g;
    }

    /** The going group made for a drive library (its mount id) that the user is in. */
    private Group libraryGroup(int mountId, int me) throws Asked.Refused {
        for (Group g : groups.values()) {
            if (g.mountId == mountId && (g.status & 1) == 0 && g.in(me)) {
                return g;
            }
        }
        throw new Asked.Refused(10240, "no such group");
    }

    private Member member(Asked a, int me) throws Asked.Refused {
        return group(a, me, false).members.get(me);
    }

    private Group admin(Asked a, int me) throws Asked.Refused {
        Group g = group(a, me, true);
        if (g.adminId != me) {
            throw new Asked.Refused(10362, "only the owner may");
        }
        return g;
    }

    private JSONArray members(Group g) throws JSONException {
        JSONArray array = new JSONArray();
        for (Member m : g.members.values()) {
            array.put(new JSONObject().put("user_id", m.userId).put("join_time", m.joinTime).put("join_state", m.joinState)
                    .put("rule", m.rule).put("remindtime", m.remindTime).put("is_disturb", m.disturb).put("is_top", m.top)
                    .put("remind", m.remind).put("display_scope", m.scope).put("member_status", m.joinState));
        }
        return array;
    }

    private JSONObject json(Group g, int me) throws JSONException {
        Member mine = g.members.get(me);
        return new JSONObject().put("group_id", g.id).put("group_name", g.name).put("group_pinyin", g.name.toLowerCase())
                .put("created", g.created).put("site_id", org.siteId).put("name_flag", g.nameFlag).put("group_status", g.status)
                .put("is_display", g.display).put("admin_id", g.adminId).put("onlyAdminInvite", g.onlyAdminInvite)
                .put("watermark", g.watermark).put("group_logo", g.logo).put("mount_id", g.mountId)
                .put("member_count", g.active().size()).put("is_disturb", mine == null ? 0 : mine.disturb)
                .put("is_top", mine == null ? 0 : mine.top).put("member_list", members(g));
    }

    /** The user's groups changed after last_group_time, a page at a time. */
    private Object list(int me, Asked a) throws Exception {
        long since = a.num("last_group_time", 0);
        int page = (int) Math.max(1, a.num("page", 1)), count = (int) a.num("count", 100);
        List<Group> mine = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.containsKey(me) && g.modified > since) {
                mine.add(g);
            }
        }
        JSONArray array = new JSONArray();
        for (Group g : mine.subList(Math.min(mine.size(), (page - 1) * count), Math.min(mine.size(), page * count))) {
            array.put(json(g, me));
        }
        return array;
    }

    private List<Integer> ids(JSONArray members) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; members != null && i < members.length(); i++) {
            Object o = members.opt(i);
            int id = o instanceof JSONObject ? ((JSONObject) o).optInt("user_id") : Integer.parseInt(String.valueOf(o));
            if (org.users.containsKey(id) && !ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** A new group of the user, the members named in data.member and the users having the tags of tag_data; no name: the members' names. */
    private Object create(int me, Asked a) throws Exception {
        List<Integer> ids = ids(a.obj("data").optJSONArray("member"));
        if (!a.str("tag_data", "").isEmpty()) {
            for (int id : org.tagged(a.list("tag_data"))) {
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        ids.remove(Integer.valueOf(me));
        if (ids.isEmpty()) {
            throw new Asked.Refused(101, "no members");
        }
        ids.add(0, me);
        Group g = new Group();
        g.id = nextId++;
        g.adminId = me;
        g.name = a.str("group_name", "").trim();
        g.display = (int) a.num("is_display", 1);
        g.status = (int) a.num("group_status", 0) & ~1;
        g.mountId = a.obj("cloud_library_info").optInt("mount_id");
        if (g.name.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int id : ids) {
                sb.append(sb.length() == 0 ? "" : ", ").append(org.name(id));
            }
            g.name = sb.toString();
            g.nameFlag = 0;
        }
        for (int id : ids) {
            g.members.put(id, new Member(id));
        }
        groups.put(g.id, g);
        GroupCreateContent content = new GroupCreateContent(me, g.id, g.name, infos(g, ids), g.logo, g.name.toLowerCase(), "");
        pushAll(g, me, GroupMessageId.DiscussionCreate.getValue(), new UcMessageBody().setGroupCreate(content), null);
        return new JSONArray().put(json(g, me));
    }

    private List<GroupMemberInfo> infos(Group g, List<Integer> ids) {
        List<GroupMemberInfo> list = new ArrayList<>();
        for (int id : ids) {
            list.add(new GroupMemberInfo(id, (int) g.members.get(id).joinTime, (byte) (id == g.adminId ? 1 : 0)));
        }
        return list;
    }

    private Object addMembers(int me, Asked a) throws Exception {
        Group g = group(a, me, true);
        if (g.onlyAdminInvite == 1 && g.adminId != me) {
            throw new Asked.Refused(10362, "only the owner may invite");
        }
        List<Integer> added = new ArrayList<>();
        for (int id : ids(a.obj("data").optJSONArray("member"))) {
            if (!g.in(id)) {
                g.members.put(id, new Member(id));
                added.add(id);
            }
        }
        if (added.isEmpty()) {
            throw new Asked.Refused(101, "no new members");
        }
        touched(g);
        GroupMemberAddContent content = new GroupMemberAddContent(me, g.id, infos(g, added), g.name, g.logo, "",
                g.name.toLowerCase(), (byte) 0);
        pushAll(g, me, GroupMessageId.DisMemberAdd.getValue(), new UcMessageBody().setGroupAdd(content), null);
        return new JSONArray().put(json(g, me));
    }

    private Object kick(int me, Asked a) throws Exception {
        Group g = admin(a, me);
        List<Integer> kicked = new ArrayList<>();
        for (int id : ids(a.obj("data").optJSONArray("member_ids"))) {
            if (g.in(id) && id != me) {
                kicked.add(id);
            }
        }
        if (kicked.isEmpty()) {
            throw new Asked.Refused(101, "nobody to remove");
        }
        GroupMemberKickContent content = new GroupMemberKickContent(me, g.id, kicked, g.name, g.logo, "",
                g.name.toLowerCase(), (byte) 0);
        List<Integer> told = g.active();
        for (int id : kicked) {
            g.members.get(id).joinState = 1;
        }
        touched(g);
        pushAll(g, me, GroupMessageId.DisMemberKick.getValue(), new UcMessageBody().setGroupKick(content), told);
        return null;
    }

    /** The user leaves; an owner who leaves hands the group to the next member. */
    private Object quit(int me, Asked a) throws Exception {
        Group g = group(a, me, true);
        List<Integer> told = g.active();
        g.members.get(me).joinState = 1;
        if (g.adminId == me && !g.active().isEmpty()) {
            g.adminId = g.active().get(0);
        }
        touched(g);
        GroupMemberDelContent content = new GroupMemberDelContent(me, g.id, me);
        content.setGroup_name(g.name);
        content.setName_pinyin(g.name.toLowerCase());
        pushAll(g, me, GroupMessageId.DisMemberDel.getValue(), new UcMessageBody().setGroupDel(content), told);
        return null;
    }

    private Object end(int me, Asked a) throws Exception {
        Group g = admin(a, me);
        g.status |= 1;
        touched(g);
        DiscussionClose content = new DiscussionClose(me);
        content.setGroupid(g.id);
        pushAll(g, me, GroupMessageId.DiscussionClose.getValue(), new UcMessageBody().setGroupClose(content), null);
        return null;
    }

    private Object transfer(int me, Asked a) throws Exception {
        Group g = admin(a, me);
        int to = a.id("transferee");
        if (to == me || !g.in(to)) {
            throw new Asked.Refused(101, "not a member");
        }
        g.adminId = to;
        List<Integer> told = g.active();
        if (a.num("type", 0) == 1) {
            g.members.get(me).joinState = 1;
        }
        touched(g);
        push(told, me, g, ChatMessageType.GroupChat.getValue(), ClusterMessageId.OwnerTransfer.getValue(),
                new UcMessageBody().setOwnerTransfer(new GroupOwnerTransferContent(me, g.id, to)));
        return null;
    }

    private Object rename(int me, Asked a) throws Exception {
        Group g = group(a, me, true);
        String name = a.obj("data").optString("group_name", "").trim();
        if (name.isEmpty()) {
            throw new Asked.Refused(101, "empty name");
        }
        g.name = name;
        g.nameFlag = 1;
        touched(g);
        pushAll(g, me, GroupMessageId.DisNameUpdate.getValue(),
                new UcMessageBody().setGroupName(new GroupNameUpdateContent(me, g.id, name, name.toLowerCase())), null);
        return new JSONArray().put(json(g, me));
    }

    private Object logo(int me, Asked a) throws Exception {
        Group g = group(a, me, true);
        g.logo = a.str("logo_url", "");
        touched(g);
        pushAll(g, me, GroupMessageId.DisAvatarUpdate.getValue(),
                new UcMessageBody().setGroupAvatar(new GroupAvatarUpdateContent(me, g.id, g.logo)), null);
        return null;
    }

    /** In the group's own kind (is_display 2: a group, 3: a cloud group, which has no document ids; else a discussion), under its id of the same name. */
    private void pushAll(Group g, int from, int protocolId, UcMessageBody body, List<Integer> to) {
        String name = GroupMessageId.findByValue(protocolId).name();
        int type = ChatMessageType.DiscussionChat.getValue();
        if (g.display == 2) {
            type = ChatMessageType.GroupChat.getValue();
            protocolId = ClusterMessageId.valueOf(name).getValue();
        } else if (g.display == 3 && !name.startsWith("Document")) {
            type = ChatMessageType.CloudFileChat.getValue();
            protocolId = CloudFileMessageId.valueOf(name).getValue();
        }
        push(to == null ? g.active() : to, from, g, type, protocolId, body);
    }

    private void push(List<Integer> to, int from, Group g, int type, int protocolId, UcMessageBody body) {
        for (int userId : to) {
            UcMessageHead head = new UcMessageHead();
            head.setAppid((short) AppId.AppChat.getValue());
            head.setProtocoltype((byte) type);
            head.setProtocolid((short) protocolId);
            head.setPri((byte) 17);
            head.setFrom(new JID(from, org.siteId, 0));
            head.setTo(new JID(g.id, org.siteId, 0));
            head.setConversation(g.id);
            head.setTimestamp(System.currentTimeMillis());
            server.push(userId, head, body);
        }
    }
}
