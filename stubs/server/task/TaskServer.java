package task;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Stands in for the task server of the task SDK (com.sellelor.tasksdk): the JSON API under
 * /taskserver that TaskApi, FileApi, MemberApi, EventApi, MessageService and the sync managers
 * call. It signs a UC user in by the UC token (/user/authorize, checked through tokenOwner),
 * keeps manifests, folders, member relations, tasks, subtasks, followers, attachments, task
 * sources, relevance links, inbox rules, user settings and the task chat (notify messages) in
 * memory, takes the clients' writes (/batch/sync, /msg/send) and hands each user what he may see
 * at his next pull (/mf/sync), so what one member does to a shared task the others get.
 * Starts from seed.json beside it.
 */
public class TaskServer {
    /** data type -> the field that holds a row's server id (SyncScheduler.getEntityClass). */
    private static final Map<Integer, String> ID_FIELDS = new HashMap<>();
    /** seed names of the data types. */
    private static final Map<String, Integer> SEED_TYPES = new HashMap<>();
    /** fields that refer to rows of other types and may carry a client's temporary id. */
    private static final String[] REF_FIELDS = {"mf_id", "task_id", "folder_id", "target_folder_id",
            "from_mf_id", "to_mf_id", "from_tid", "to_tid"};
    /** types whose rows belong to one user, not to a manifest. */
    private static final int[] OWN_TYPES = {1, 2, 8, 9, 14, 19};

    static {
        ID_FIELDS.put(1, "smf_id");
        ID_FIELDS.put(2, "folder_id");
        ID_FIELDS.put(3, "mf_id");
        ID_FIELDS.put(4, "mf_mem_id");
        ID_FIELDS.put(5, "task_id");
        ID_FIELDS.put(6, "subtask_id");
        ID_FIELDS.put(7, "file_id");
        ID_FIELDS.put(8, "tag_id");
        ID_FIELDS.put(14, "mt_id");
        ID_FIELDS.put(16, "tt_id");
        ID_FIELDS.put(18, "tr_id");
        ID_FIELDS.put(19, "rule_id");
        ID_FIELDS.put(20, "mt_id");
        ID_FIELDS.put(21, "ts_id");
        SEED_TYPES.put("smart_manifest", 1);
        SEED_TYPES.put("folder", 2);
        SEED_TYPES.put("manifest", 3);
        SEED_TYPES.put("mf_member", 4);
        SEED_TYPES.put("task", 5);
        SEED_TYPES.put("sub_task", 6);
        SEED_TYPES.put("attach", 7);
        SEED_TYPES.put("task_attention", 16);
        SEED_TYPES.put("inbox_rule", 19);
    }

    private final Function<String, String> tokenOwner;
    private HttpServer server;
    private int siteId;
    private String customerCode;
    private final Map<Long, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    /** data type -> server id (or key) -> row in the wire form, with "_owner" for own rows. */
    private final Map<Integer, Map<Object, JSONObject>> rows = new HashMap<>();
    /** user -> a temporary (negative) client id -> the server id given for it. */
    private final Map<Long, Map<Long, Long>> tempIds = new HashMap<>();
    /** the task chat and notifications, in order of seq. */
    private final List<JSONObject> messages = new ArrayList<>();
    /** user -> seqs he has read. */
    private final Map<Long, Set<Long>> readSeqs = new HashMap<>();
    private long nextId = 10000;
    private long clock;
    /** Hands a notice (a chat line's JSON) to a user's push stream: the UC server's, where the app reads task notices. */
    private BiConsumer<Long, String> notices = (user, json) -> { };

    private TaskServer(Function<String, String> tokenOwner) {
        this.tokenOwner = tokenOwner;
    }

    public static TaskServer start(Function<String, String> tokenOwner) {
        TaskServer task = new TaskServer(tokenOwner);
        try {
            task.seed();
            task.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            task.server.createContext("/taskserver/", task::handle);
            task.server.start();
        } catch (Exception e) {
            throw new IllegalStateException("task server", e);
        }
        return task;
    }

    /** Where the notices for other members go (StandIns hands them to the UC stand-in's stream). */
    public void onNotice(BiConsumer<Long, String> notices) {
        this.notices = notices;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/taskserver";
    }

    public void stop() {
        server.stop(0);
    }

    // ---------------------------------------------------------------- seed

    private void seed() throws IOException, JSONException {
        InputStream in = TaskServer.class.getResourceAsStream("seed.json");
        JSONObject seed = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        siteId = seed.getInt("site_id");
        customerCode = seed.getString("customer_code");
        JSONArray list = seed.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            JSONObject user = list.getJSONObject(i);
            users.put(user.getLong("id"), user);
        }
        clock = System.currentTimeMillis() - 86400000L;
        for (Map.Entry<String, Integer> entry : SEED_TYPES.entrySet()) {
            JSONArray seeded = seed.optJSONArray(entry.getKey());
            for (int i = 0; seeded != null && i < seeded.length(); i++) {
                JSONObject row = seeded.getJSONObject(i);
                int type = entry.getValue();
                nextId = Math.max(nextId, row.getLong(ID_FIELDS.get(type)) + 1);
                row.put("update_time", ++clock);
                row.put("create_time", row.optLong("create_time", clock));
                row.put("site_id", siteId);
                if (isOwnType(type)) {
                    row.put("_owner", row.getLong("creator_id"));
                }
                table(type).put(row.getLong(ID_FIELDS.get(type)), row);
            }
        }
        JSONArray chat = seed.optJSONArray("chat");
        for (int i = 0; chat != null && i < chat.length(); i++) {
            JSONObject line = chat.getJSONObject(i);
            JSONObject msg = new JSONObject();
            msg.put("data_id", line.getLong("task_id"));
            msg.put("data_type", 5);
            msg.put("data_sub_type", 15);
            msg.put("msg_type", 1);
            msg.put("data_content", new JSONObject().put("text_type", 1).put("text", line.getString("text")).toString());
            addMessage(line.getLong("from"), msg);
        }
        clock = Math.max(clock, System.currentTimeMillis());
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            String path = exchange.getRequestURI().getPath().substring("/taskserver".length());
            String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
            synchronized (this) {
                if (path.equals("/user/authorize")) {
                    reply = authorize(new JSONObject(text));
                } else {
                    Long user = userOf(exchange);
                    if (user == null) {
                        reply = envelope(14444, null);
                    } else if (path.equals("/contacter/profile")) {
                        reply = profiles(new JSONArray(text));
                    } else {
                        reply = route(path, user, text.isEmpty() ? new JSONObject() : new JSONObject(text));
                    }
                }
            }
        } catch (Exception e) {
            reply = new JSONObject();
            try {
                reply.put("code", 500).put("msg", String.valueOf(e));
            } catch (JSONException ignored) {
            }
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    /** The session of the request headers (User-Id, Session-Id), or null. */
    private Long userOf(HttpExchange exchange) {
        String session = exchange.getRequestHeaders().getFirst("Session-Id");
        String userId = exchange.getRequestHeaders().getFirst("User-Id");
        Long user = session == null ? null : sessions.get(session);
        return user != null && String.valueOf(user).equals(userId) ? user : null;
    }

    private JSONObject route(String path, long user, JSONObject body) throws JSONException {
        switch (path) {
            case "/user/logout":
                sessions.values().remove(user);
                return envelope(0, null);
            case "/mf/sync":
                return pull(user, body);
            case "/batch/sync":
                return batchSync(user, body.getJSONArray("data_list"));
            case "/msg/send":
                return sendMessages(user, body.getJSONArray("data_list"));
            case "/msg/list":
                return messageList(user, body);
            case "/msg/tasknotify/list":
                return taskNotifies(user, body);
            case "/msg/read":
                return markRead(user, body.getLong("data_id"));
            case "/msg/unread/count":
                return unreadCounts(user, body.getJSONArray("id_list"));
            case "/msg/unread/usercount":
            case "/msg/unread/users":
                return unreadUsers(user, body, path.endsWith("usercount"));
            case "/msg/at/list":
                return atMessages(user, body);
            case "/msg/at/delete":
            case "/msg/play":
                return envelope(0, new JSONObject());
            case "/msg/revoke":
                return revoke(user, body);
            case "/msg/session/status":
                return envelope(0, new JSONObject().put("data_list", new JSONArray()));
            case "/stat/task":
                return taskStat(body.getLong("member_id"));
            case "/task/info":
                return taskInfo(user, body.getLong("task_id"));
            case "/task/completelist":
                return completeList(user, body);
            case "/task/completelistbycontacter":
                return completeListByContacter(user, body);
            case "/task/listbytime":
                return listByTime(user, body);
            case "/task/listbytag":
                return listByTag(user, body);
            case "/task/archivelist":
                return archiveList(user, body);
            case "/task/recycle/clear":
                return clearRecycle(user, body.getLong("mf_id"));
            case "/task/releinfo":
                return relevanceInfo(user, body);
            case "/search/list":
                return search(user, body);
            case "/mf/createbytasks":
                return createByTasks(user, body);
            case "/third/query":
                return thirdQuery(user, body);
            case "/third/create":
                return thirdCreate(user, body);
            case "/third/tasklist":
                return thirdTasks(user, body);
            case "/file/list":
            case "/file/info":
                return fileList(user, body);
            case "/file/del":
                return fileDelete(user, body);
            case "/contacter/list":
                return contacters(body);
            case "/event/list":
                // Meetings belong to the UC server's calendar; none is linked to a task here.
                return envelope(0, new JSONObject().put("total", 0).put("event_list", new JSONArray()));
            default:
                return envelope(404, null);
        }
    }

    private JSONObject envelope(int code, Object data) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("msg", code == 0 ? "ok" : "error " + code);
        reply.put("request_id", UUID.randomUUID().toString());
        reply.put("timestamp", clock);
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }

    // ---------------------------------------------------------------- users

    private JSONObject authorize(JSONObject body) throws JSONException {
        String owner = tokenOwner.apply(body.optString("access_token"));
        JSONObject seeded = owner == null ? null : users.get(Long.parseLong(owner));
        if (seeded == null) {
            return envelope(15555, null);
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, seeded.getLong("id"));
        JSONObject user = new JSONObject(seeded.toString());
        user.put("iconUrl", seeded.optString("iconUrl")); // no picture: an empty address
        user.put("session_id", session);
        user.put("site_id", siteId);
        user.put("customer_code", customerCode);
        return envelope(0, user);
    }

    private JSONObject member(long userId) throws JSONException {
        JSONObject user = users.get(userId);
        JSONObject m = new JSONObject();
        m.put("user_id", userId);
        m.put("user_account", user.optString("loginName"));
        m.put("user_name", user.optString("displayName"));
        m.put("name_pinyin", user.optString("namePinyin"));
        m.put("avatar_url", user.optString("iconUrl"));
        m.put("email", user.optString("email"));
        m.put("site_id", siteId);
        m.put("custom_code", customerCode);
        m.put("dept_name", user.optString("organization_name"));
        m.put("position", user.optString("position"));
        return m;
    }

    private JSONObject profiles(JSONArray ids) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            if (users.containsKey(ids.getLong(i))) {
                list.put(member(ids.getLong(i)));
            }
        }
        return envelope(0, list);
    }

    private JSONObject contacters(JSONObject body) throws JSONException {
        JSONArray list = new JSONArray();
        int count = body.optInt("count", 200);
        int skip = Math.max(0, body.optInt("page", 1) - 1) * count;
        for (long id : users.keySet()) {
            if (skip-- <= 0 && list.length() < count) {
                list.put(member(id));
            }
        }
        return envelope(0, list);
    }

    // ---------------------------------------------------------------- rows and who sees them

    private Map<Object, JSONObject> table(int type) {
        Map<Object, JSONObject> table = rows.get(type);
        if (table == null) {
            table = new LinkedHashMap<>();
            rows.put(type, table);
        }
        return table;
    }

    private static boolean isOwnType(int type) {
        for (int own : OWN_TYPES) {
            if (own == type) {
                return true;
            }
        }
        return false;
    }

    private static boolean flag(JSONObject row, String key) {
        Object value = row.opt(key);
        return Boolean.TRUE.equals(value) || (value instanceof Number && ((Number) value).intValue() != 0)
                || "1".equals(value) || "true".equals(value);
    }

    private JSONObject row(int type, long id) {
        return table(type).get(id);
    }

    private boolean isMember(long user, long mfId) {
        for (JSONObject rel : table(4).values()) {
            if (rel.optLong("mf_id") == mfId && rel.optLong("member_id") == user && !flag(rel, "is_deleted")) {
                return true;
            }
        }
        return false;
    }

    private List<Long> members(long mfId) {
        List<Long> list = new ArrayList<>();
        for (JSONObject rel : table(4).values()) {
            if (rel.optLong("mf_id") == mfId && !flag(rel, "is_deleted")) {
                list.add(rel.optLong("member_id"));
            }
        }
        return list;
    }

    /** The manifest a row belongs to, 0 for own rows. */
    private long mfOf(int type, JSONObject row) {
        switch (type) {
            case 3: case 4: case 5: case 20: case 21:
                return row.optLong("mf_id");
            case 6: case 7: case 16:
                JSONObject task = row(5, row.optLong("task_id"));
                return task == null ? 0 : task.optLong("mf_id");
            case 18:
                return row.optLong("to_mf_id");
            default:
                return 0;
        }
    }

    private boolean sees(long user, int type, JSONObject row) {
        if (isOwnType(type)) {
            return row.optLong("_owner") == user;
        }
        if (type == 4 && row.optLong("member_id") == user) {
            return true; // also his own removal
        }
        if (type == 18 && isMember(user, row.optLong("from_mf_id"))) {
            return true;
        }
        return isMember(user, mfOf(type, row));
    }

    private static JSONObject wire(JSONObject row) throws JSONException {
        JSONObject out = new JSONObject(row.toString());
        out.remove("_owner");
        return out;
    }

    /** A member who joins a manifest gets all of it at his next pull. */
    private void touchManifest(long mfId) {
        for (int type : new int[]{3, 4, 5, 6, 7, 16, 18, 20, 21}) {
            for (JSONObject row : table(type).values()) {
                if (mfOf(type, row) == mfId) {
                    try {
                        row.put("update_time", ++clock);
                    } catch (JSONException ignored) {
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- pull

    private JSONObject pull(long user, JSONObject body) throws JSONException {
        int type = body.getInt("data_type");
        long since = body.optLong("start_time");
        int count = body.optInt("count", 200);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : table(type).values()) {
            if (row.optLong("update_time") > since && sees(user, type, row)) {
                found.add(row);
            }
        }
        Collections.sort(found, (a, b) -> Long.compare(a.optLong("update_time"), b.optLong("update_time")));
        JSONArray list = new JSONArray();
        for (int i = 0; i < found.size() && i < count; i++) {
            list.put(wire(found.get(i)));
        }
        return envelope(0, new JSONObject().put("data_type", type).put("data_list", list));
    }

    // ---------------------------------------------------------------- push of data

    private long real(long user, long id) {
        if (id >= 0) {
            return id;
        }
        Long known = tempIds.containsKey(user) ? tempIds.get(user).get(id) : null;
        return known != null ? known : id;
    }

    private void remember(long user, long temp, long id) {
        if (!tempIds.containsKey(user)) {
            tempIds.put(user, new HashMap<Long, Long>());
        }
        tempIds.get(user).put(temp, id);
    }

    private JSONObject batchSync(long user, JSONArray jobs) throws JSONException {
        JSONArray success = new JSONArray();
        JSONArray failed = new JSONArray();
        for (int i = 0; i < jobs.length(); i++) {
            JSONObject job = jobs.getJSONObject(i);
            JSONObject result = new JSONObject();
            result.put("job_id", job.optLong("job_id"));
            result.put("data_type", job.getInt("data_type"));
            result.put("action", job.getInt("action"));
            result.put("old_data_id", job.optLong("data_id"));
            int code = job.getInt("data_type") == 16 ? applyAttentions(user, job, result) : apply(user, job, result);
            result.put("code", code);
            (code == 0 ? success : failed).put(result);
        }
        JSONObject reply = envelope(0, null);
        reply.put("success_data", success);
        reply.put("failed_data", failed);
        return reply;
    }

    /** One job of a row: 1 creates (13 adds a member), 14 deletes, 16 restores, any other action writes its fields. */
    private int apply(long user, JSONObject job, JSONObject result) throws JSONException {
        int type = job.getInt("data_type");
        int action = job.getInt("action");
        JSONObject data = job.getJSONObject("data");
        for (String ref : REF_FIELDS) {
            if (data.has(ref)) {
                data.put(ref, real(user, data.optLong(ref)));
            }
        }
        String idField = ID_FIELDS.get(type);
        Object key;
        long id = real(user, job.optLong("data_id"));
        if (type == 9) {
            key = user + "/" + data.optString("category") + "/" + data.optString("key_name");
        } else if (idField == null) {
            return 1009;
        } else {
            key = id;
        }
        JSONObject row = table(type).get(key);
        if ((action == 1 || action == 13) && row == null) {
            if (!mayCreate(user, type, data)) {
                return 1012;
            }
            row = data;
            if (type != 9) {
                id = nextId++;
                remember(user, job.optLong("data_id"), id);
                key = id;
                row.put(idField, id);
            }
            if (isOwnType(type)) {
                row.put("_owner", user);
            }
            row.put("site_id", siteId);
            row.put("is_deleted", 0);
            table(type).put(key, row);
            created(user, type, row);
        } else if (row == null) {
            return 1009;
        } else if (!sees(user, type, row)) {
            return 1012;
        } else if (action == 14) {
            row.put("is_deleted", 1);
        } else if (action == 16) {
            row.put("is_deleted", 0);
        } else {
            Iterator<String> fields = data.keys();
            while (fields.hasNext()) {
                String field = fields.next();
                if (!field.equals(idField) && !field.equals("update_time")) {
                    row.put(field, data.get(field));
                }
            }
            if (type == 4 && !flag(row, "is_deleted")) {
                touchManifest(row.optLong("mf_id"));
            }
            if (type == 5 && data.has("is_archived")) {
                row.put("_archiver", user); // whom the recycle bin names
            }
        }
        row.put("update_time", ++clock);
        result.put("data_id", type == 9 ? job.optLong("data_id") : id);
        return 0;
    }

    private boolean mayCreate(long user, int type, JSONObject data) {
        if (type == 3 || isOwnType(type)) {
            return true;
        }
        long mfId = mfOf(type, data);
        if (type == 4) {
            JSONObject mf = row(3, mfId);
            // the creator of a new manifest adds its first members; later a member adds others
            return mf != null && (isMember(user, mfId) || mf.optLong("creator_id") == user);
        }
        return isMember(user, mfId);
    }

    private void created(long user, int type, JSONObject row) throws JSONException {
        if (type == 3) {
            row.put("creator_id", user);
            if (row.optLong("manager_id") == 0) {
                row.put("manager_id", user);
            }
        } else if (type == 4) {
            long member = row.optLong("member_id");
            // merge with an earlier relation of the same member
            for (Iterator<JSONObject> it = table(4).values().iterator(); it.hasNext(); ) {
                JSONObject other = it.next();
                if (other != row && other.optLong("mf_id") == row.optLong("mf_id") && other.optLong("member_id") == member) {
                    it.remove();
                }
            }
            if (member != user) {
                JSONObject mf = row(3, row.optLong("mf_id"));
                // the new member's inbox rule files it into his folder
                for (JSONObject rule : table(19).values()) {
                    if (rule.optLong("_owner") == member && !flag(rule, "is_deleted") && mf != null
                            && rule.optLong("from_manager_id") == mf.optLong("manager_id")) {
                        row.put("folder_id", rule.optLong("target_folder_id"));
                    }
                }
                if (row.optLong("folder_id") < 0) {
                    row.put("folder_id", 0);
                }
            }
            touchManifest(row.optLong("mf_id"));
        } else if (type == 19 && flag(row, "is_apply_now")) {
            // "apply now": the owner's present lists of that manager go into the rule's folder too
            for (JSONObject rel : table(4).values()) {
                JSONObject mf = row(3, rel.optLong("mf_id"));
                if (rel.optLong("member_id") == user && !flag(rel, "is_deleted") && mf != null
                        && mf.optLong("manager_id") == row.optLong("from_manager_id")) {
                    rel.put("folder_id", row.optLong("target_folder_id"));
                    rel.put("update_time", ++clock);
                }
            }
        }
    }

    /** Followers of a task as one job: action 23 adds the listed members, 24 removes them. */
    private int applyAttentions(long user, JSONObject job, JSONObject result) throws JSONException {
        JSONObject data = job.getJSONObject("data");
        long taskId = real(user, data.optLong("task_id"));
        JSONObject task = row(5, taskId);
        if (task == null || !isMember(user, task.optLong("mf_id"))) {
            return task == null ? 1009 : 1012;
        }
        JSONArray list = data.optJSONArray("atten_mem_list");
        JSONObject extra = new JSONObject();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            long memberId = item.optLong("member_id");
            JSONObject found = null;
            for (JSONObject tt : table(16).values()) {
                if (tt.optLong("task_id") == taskId && tt.optLong("member_id") == memberId) {
                    found = tt;
                }
            }
            if (found == null) {
                found = new JSONObject().put("tt_id", nextId++).put("task_id", taskId).put("member_id", memberId);
                table(16).put(found.getLong("tt_id"), found);
            }
            found.put("is_deleted", job.getInt("action") == 24 ? 1 : 0);
            found.put("update_time", ++clock);
            extra.put(String.valueOf(item.optLong("tt_id")), String.valueOf(found.getLong("tt_id")));
        }
        result.put("extra_data", extra);
        return 0;
    }

    // ---------------------------------------------------------------- task chat and notifications

    private JSONObject addMessage(long from, JSONObject msg) throws JSONException {
        JSONObject task = row(5, msg.optLong("data_id"));
        msg.put("seq", nextId++);
        msg.put("operate_user_id", from);
        msg.put("operate_user_name", users.get(from).optString("displayName"));
        msg.put("mf_id", task.optLong("mf_id"));
        JSONObject mf = row(3, task.optLong("mf_id"));
        msg.put("mf_name", mf == null ? "" : mf.optString("mf_name"));
        msg.put("task_name", task.optString("task_name"));
        msg.put("msg_state", 2);
        msg.put("is_deleted", 0);
        msg.put("create_time", ++clock); // the server's time orders the chat
        msg.put("update_time", clock);
        messages.add(msg);
        task.put("is_exist_comment", 1);
        markRead(from, msg.getLong("data_id"));
        return msg;
    }

    private JSONObject sendMessages(long user, JSONArray list) throws JSONException {
        JSONArray results = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject req = list.getJSONObject(i);
            JSONObject result = new JSONObject();
            result.put("old_data_id", req.optLong("seq"));
            result.put("msg_type", req.optInt("msg_type"));
            long taskId = real(user, req.optLong("data_id"));
            JSONObject task = row(5, taskId);
            if (task == null || !isMember(user, task.optLong("mf_id"))) {
                result.put("data_id", req.optLong("seq"));
                result.put("code", task == null ? 1009 : 1012);
                results.put(result);
                continue;
            }
            JSONObject msg = new JSONObject(req.toString());
            msg.remove("seq");
            msg.put("data_id", taskId);
            if (req.optInt("msg_type") == 5) {
                result.put("content_id", storeFile(user, task, new JSONObject(req.optString("data_content", "{}"))));
            }
            addMessage(user, msg);
            // as the chat list gives it, with the type of the rows it changed (the task, now with a comment)
            JSONObject notice = new JSONObject(msg.toString()).put("task", wire(task)).put("update_types", new JSONArray().put(5));
            for (long member : members(task.optLong("mf_id"))) {
                if (member != user) {
                    notices.accept(member, notice.toString());
                }
            }
            result.put("data_id", msg.getLong("seq"));
            result.put("code", 0);
            results.put(result);
        }
        return envelope(0, results);
    }

    /** A file sent in a task's chat is one of its attachments. */
    private long storeFile(long user, JSONObject task, JSONObject content) throws JSONException {
        JSONObject attach = new JSONObject();
        for (String field : new String[]{"file_name", "file_size", "file_info", "file_type", "file_thumb",
                "file_thumb_type", "file_duration", "file_suffix"}) {
            if (content.has(field)) {
                attach.put(field, content.get(field));
            }
        }
        long id = nextId++;
        attach.put("file_id", id);
        attach.put("task_id", task.getLong("task_id"));
        attach.put("file_owner_id", user);
        attach.put("file_owner_name", users.get(user).optString("displayName"));
        attach.put("create_time", ++clock);
        attach.put("update_time", clock);
        attach.put("is_deleted", 0);
        table(7).put(id, attach);
        task.put("is_exist_attach", 1);
        task.put("update_time", ++clock);
        return id;
    }

    private List<JSONObject> messagesOf(long taskId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject msg : messages) {
            if (msg.optLong("data_id") == taskId) {
                list.add(msg);
            }
        }
        return list;
    }

    private boolean mayRead(long user, long taskId) {
        JSONObject task = row(5, taskId);
        return task != null && isMember(user, task.optLong("mf_id"));
    }

    private JSONObject messageList(long user, JSONObject body) throws JSONException {
        long taskId = body.getLong("data_id");
        if (!mayRead(user, taskId)) {
            return envelope(1012, null);
        }
        long start = body.optLong("start_time");
        long end = body.optLong("end_time");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject msg : messagesOf(taskId)) {
            long time = msg.optLong("create_time");
            if ((start <= 0 || time >= start) && (end <= 0 || time <= end)) {
                found.add(msg);
            }
        }
        if (body.optInt("is_asc") == 0) {
            Collections.reverse(found);
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < found.size() && i < body.optInt("count", 50); i++) {
            JSONObject msg = new JSONObject(found.get(i).toString());
            msg.put("task", wire(row(5, taskId)));
            list.put(msg);
        }
        return envelope(0, new JSONObject().put("data_list", list));
    }

    private int unread(long user, long taskId) {
        int count = 0;
        Set<Long> read = readSeqs.get(user);
        for (JSONObject msg : messagesOf(taskId)) {
            if (read == null || !read.contains(msg.optLong("seq"))) {
                count++;
            }
        }
        return count;
    }

    private JSONObject taskNotifies(long user, JSONObject body) throws JSONException {
        long mfId = body.optLong("mf_id");
        JSONArray list = new JSONArray();
        for (JSONObject task : table(5).values()) {
            long taskId = task.getLong("task_id");
            List<JSONObject> chat = messagesOf(taskId);
            if (chat.isEmpty() || !mayRead(user, taskId) || (mfId > 0 && task.optLong("mf_id") != mfId)) {
                continue;
            }
            JSONObject last = new JSONObject(chat.get(chat.size() - 1).toString());
            last.put("task_id", taskId);
            last.put("task", wire(task));
            last.put("data_title", task.optString("task_name"));
            last.put("unread_count", unread(user, taskId));
            last.put("is_complete", task.optInt("is_complete"));
            list.put(last);
        }
        return envelope(0, new JSONObject().put("data_list", list));
    }

    private JSONObject markRead(long user, long taskId) throws JSONException {
        if (!readSeqs.containsKey(user)) {
            readSeqs.put(user, new HashSet<Long>());
        }
        for (JSONObject msg : messagesOf(taskId)) {
            readSeqs.get(user).add(msg.optLong("seq"));
        }
        return envelope(0, new JSONObject());
    }

    private JSONObject unreadCounts(long user, JSONArray ids) throws JSONException {
        JSONObject counts = new JSONObject();
        for (int i = 0; i < ids.length(); i++) {
            if (mayRead(user, ids.getLong(i))) {
                counts.put(String.valueOf(ids.getLong(i)), unread(user, ids.getLong(i)));
            }
        }
        return envelope(0, counts);
    }

    private JSONObject unreadUsers(long user, JSONObject body, boolean countOnly) throws JSONException {
        long taskId = body.getLong("data_id");
        if (!mayRead(user, taskId)) {
            return envelope(1012, null);
        }
        JSONArray seqs = body.optJSONArray("seq_list");
        JSONObject data = new JSONObject();
        for (int i = 0; seqs != null && i < seqs.length(); i++) {
            JSONArray who = new JSONArray();
            for (long member : members(row(5, taskId).optLong("mf_id"))) {
                Set<Long> read = readSeqs.get(member);
                if (read == null || !read.contains(seqs.getLong(i))) {
                    who.put(member);
                }
            }
            data.put(String.valueOf(seqs.getLong(i)), countOnly ? (Object) who.length() : who);
        }
        return envelope(0, data);
    }

    private JSONObject atMessages(long user, JSONObject body) throws JSONException {
        JSONArray list = new JSONArray();
        String name = users.get(user).optString("displayName");
        for (JSONObject msg : messagesOf(body.getLong("data_id"))) {
            long seq = msg.optLong("seq");
            boolean inRange = seq >= body.optLong("start_seq") && (body.optLong("end_seq") <= 0 || seq <= body.optLong("end_seq"));
            if (inRange && msg.optString("data_content").contains("@" + name)) {
                list.put(new JSONObject().put("seq", seq).put("from_id", msg.optLong("operate_user_id")));
            }
        }
        return envelope(0, new JSONObject().put("data_list", list));
    }

    private JSONObject revoke(long user, JSONObject body) throws JSONException {
        for (JSONObject msg : messagesOf(body.getLong("data_id"))) {
            if (msg.optLong("seq") == body.optLong("seq")) {
                if (msg.optLong("operate_user_id") != user) {
                    return envelope(1012, null);
                }
                msg.put("is_deleted", 1);
                msg.put("update_time", ++clock);
                return envelope(0, new JSONObject());
            }
        }
        return envelope(1009, null);
    }

    // ---------------------------------------------------------------- task queries

    private List<JSONObject> visibleTasks(long user) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject task : table(5).values()) {
            if (!flag(task, "is_deleted") && isMember(user, task.optLong("mf_id"))) {
                list.add(task);
            }
        }
        return list;
    }

    private JSONArray page(List<JSONObject> found, int count, long lastTaskId) throws JSONException {
        JSONArray list = new JSONArray();
        boolean after = lastTaskId <= 0;
        for (JSONObject task : found) {
            if (after && (count <= 0 || list.length() < count)) {
                list.put(wire(task));
            }
            after = after || task.optLong("task_id") == lastTaskId;
        }
        return list;
    }

    private JSONObject taskStat(long memberId) throws JSONException {
        int done = 0;
        int onTime = 0;
        for (JSONObject task : table(5).values()) {
            if (flag(task, "is_complete") && task.optLong("complete_uid") == memberId && !flag(task, "is_deleted")) {
                done++;
                long end = task.optLong("end_time");
                if (end <= 0 || task.optLong("complete_time") <= end) {
                    onTime++;
                }
            }
        }
        JSONObject stat = new JSONObject().put("cmpl_task_count", done).put("cmpl_ontime_task_count", onTime)
                .put("acquired_gold_count", 0).put("exchanged_gold_count", 0).put("to_donate_gold_count", 0);
        return envelope(0, new JSONObject().put("user_task_stat", stat).put("gold_grant_records", new JSONArray()));
    }

    private JSONObject taskInfo(long user, long taskId) throws JSONException {
        JSONObject task = row(5, taskId);
        if (task == null || flag(task, "is_deleted")) {
            return envelope(1009, null);
        }
        if (!isMember(user, task.optLong("mf_id"))) {
            return envelope(1012, null);
        }
        JSONObject data = wire(task);
        data.put("attach_list", childrenOf(7, taskId));
        data.put("subtask_list", childrenOf(6, taskId));
        return envelope(0, data);
    }

    private JSONArray childrenOf(int type, long taskId) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject row : table(type).values()) {
            if (row.optLong("task_id") == taskId && !flag(row, "is_deleted")) {
                list.put(wire(row));
            }
        }
        return list;
    }

    private JSONObject completeList(long user, JSONObject body) throws JSONException {
        long mfId = body.optLong("mf_id");
        if (!isMember(user, mfId)) {
            return envelope(1012, null);
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject task : visibleTasks(user)) {
            if (task.optLong("mf_id") == mfId && flag(task, "is_complete") && inTime(task.optLong("complete_time"), body)) {
                found.add(task);
            }
        }
        return envelope(0, new JSONObject().put("task_list", page(found, body.optInt("count"), 0)));
    }

    private static boolean inTime(long time, JSONObject body) {
        long start = body.optLong("start_time");
        long end = body.optLong("end_time");
        return (start <= 0 || time >= start) && (end <= 0 || time <= end);
    }

    private JSONObject completeListByContacter(long user, JSONObject body) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject task : visibleTasks(user)) {
            if (flag(task, "is_complete") && task.optLong("complete_uid") == body.optLong("contacter_id")
                    && inTime(task.optLong("complete_time"), body)) {
                found.add(task);
            }
        }
        return envelope(0, page(found, body.optInt("count"), body.optLong("last_task_id")));
    }

    private JSONObject listByTime(long user, JSONObject body) throws JSONException {
        Map<Long, List<JSONObject>> byMf = new LinkedHashMap<>();
        int complete = body.optInt("is_complete", -1);
        for (JSONObject task : visibleTasks(user)) {
            long mfId = task.optLong("mf_id");
            boolean state = complete < 0 || flag(task, "is_complete") == (complete == 1);
            if ((body.optLong("mf_id") <= 0 || body.optLong("mf_id") == mfId) && state
                    && task.optLong("end_time") > 0 && inTime(task.optLong("end_time"), body)) {
                if (!byMf.containsKey(mfId)) {
                    byMf.put(mfId, new ArrayList<JSONObject>());
                }
                byMf.get(mfId).add(task);
            }
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<Long, List<JSONObject>> entry : byMf.entrySet()) {
            data.put(new JSONObject().put("mf_id", entry.getKey())
                    .put("mf_name", row(3, entry.getKey()).optString("mf_name"))
                    .put("task_list", page(entry.getValue(), body.optInt("count"), 0)));
        }
        return envelope(0, data);
    }

    private JSONObject listByTag(long user, JSONObject body) throws JSONException {
        String tag = "#" + body.optString("key_word");
        List<JSONObject> found = new ArrayList<>();
        int complete = body.optInt("is_complete", -1);
        for (JSONObject task : visibleTasks(user)) {
            if (task.optString("task_name").contains(tag) && (complete < 0 || flag(task, "is_complete") == (complete == 1))) {
                found.add(task);
            }
        }
        return envelope(0, page(found, body.optInt("count"), body.optLong("task_id")));
    }

    private JSONObject archiveList(long user, JSONObject body) throws JSONException {
        long mfId = body.optLong("mf_id");
        if (!isMember(user, mfId)) {
            return envelope(1012, null);
        }
        JSONArray list = new JSONArray();
        for (JSONObject task : table(5).values()) {
            boolean out = flag(task, "is_archived") || flag(task, "is_deleted");
            if (task.optLong("mf_id") == mfId && out && !flag(task, "_cleared") && inTime(task.optLong("update_time"), body)) {
                JSONObject action = wire(task);
                action.put("action_user_id", task.optLong("_archiver", task.optLong("complete_uid", task.optLong("creator_id"))));
                action.put("action_time", task.optLong("update_time"));
                list.put(action);
            }
        }
        return envelope(0, new JSONObject().put("action_list", list));
    }

    private JSONObject clearRecycle(long user, long mfId) throws JSONException {
        if (!isMember(user, mfId)) {
            return envelope(1012, null);
        }
        for (JSONObject task : table(5).values()) {
            if (task.optLong("mf_id") == mfId && (flag(task, "is_archived") || flag(task, "is_deleted"))) { // what the bin lists
                task.put("_cleared", 1);
            }
        }
        return envelope(0, new JSONObject());
    }

    /** The task (or checkpoint) at the other end of the item's link: a copy kept linked (relation_type 0). */
    private JSONObject relevanceInfo(long user, JSONObject body) throws JSONException {
        int type = body.optInt("data_type", 5);
        long id = body.getLong("data_id");
        JSONObject item = null;
        for (JSONObject link : table(18).values()) {
            if (!flag(link, "is_deleted") && link.optInt("relation_type") == 0 && link.optInt("from_data_type", 5) == type
                    && (link.optLong("from_tid") == id || link.optLong("to_tid") == id)) {
                item = row(type, link.optLong(link.optLong("from_tid") == id ? "to_tid" : "from_tid"));
            }
        }
        JSONObject task = item == null ? null : type == 6 ? row(5, item.optLong("task_id")) : item;
        if (task == null) {
            return envelope(1009, null);
        }
        JSONObject data = new JSONObject();
        data.put("task", wire(task));
        data.put("manifest", wire(row(3, task.optLong("mf_id"))));
        if (type == 6) {
            data.put("subtask", wire(item));
        }
        data.put("permission", isMember(user, task.optLong("mf_id")) ? 1 : 0);
        data.put("rele_data_type", type);
        return envelope(0, data);
    }

    private JSONObject search(long user, JSONObject body) throws JSONException {
        String keyword = body.optString("keyword").toLowerCase();
        int count = body.optInt("count", 20);
        JSONObject data = new JSONObject();
        if (!body.has("is_complete")) {
            JSONArray mfs = new JSONArray();
            for (JSONObject mf : table(3).values()) {
                long mfId = mf.getLong("mf_id");
                if (!flag(mf, "is_deleted") && isMember(user, mfId) && mf.optString("mf_name").toLowerCase().contains(keyword)
                        && mfs.length() < count) {
                    JSONObject bean = new JSONObject().put("manifest", wire(mf));
                    for (JSONObject third : table(20).values()) {
                        if (third.optLong("mf_id") == mfId) {
                            bean.put("mf_third", wire(third));
                        }
                    }
                    mfs.put(bean);
                }
            }
            return envelope(0, data.put("mf_list", mfs).put("total_count", mfs.length()));
        }
        int complete = body.optInt("is_complete", -1);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject task : visibleTasks(user)) {
            if (task.optString("task_name").toLowerCase().contains(keyword)
                    && (complete < 0 || flag(task, "is_complete") == (complete == 1))) {
                found.add(task);
            }
        }
        JSONArray contacters = new JSONArray();
        for (long id : users.keySet()) {
            if (users.get(id).optString("displayName").toLowerCase().contains(keyword)) {
                contacters.put(member(id));
            }
        }
        int skip = Math.max(0, body.optInt("page", 1) - 1) * count;
        List<JSONObject> shown = found.subList(Math.min(skip, found.size()), found.size());
        return envelope(0, data.put("task_list", page(shown, count, 0)).put("contacter_list", contacters)
                .put("total_count", found.size()));
    }

    // ---------------------------------------------------------------- manifests made by the server

    private JSONObject newManifest(long user, String name, long managerId, long[] memberIds) throws JSONException {
        long mfId = nextId++;
        JSONObject mf = new JSONObject().put("mf_id", mfId).put("mf_name", name).put("creator_id", user)
                .put("manager_id", managerId).put("mf_type", 1).put("is_shared", memberIds.length > 1 ? 1 : 0)
                .put("is_deleted", 0).put("is_archived", 0).put("site_id", siteId).put("create_time", ++clock)
                .put("update_time", clock);
        table(3).put(mfId, mf);
        for (long member : memberIds) {
            JSONObject rel = new JSONObject().put("mf_mem_id", nextId++).put("mf_id", mfId).put("member_id", member)
                    .put("mem_state", 0).put("is_deleted", 0).put("folder_id", 0).put("update_time", ++clock);
            table(4).put(rel.getLong("mf_mem_id"), rel);
            created(user, 4, rel);
        }
        return mf;
    }

    private static long[] ids(JSONArray array, long first) throws JSONException {
        Set<Long> set = new java.util.LinkedHashSet<>();
        if (first > 0) {
            set.add(first);
        }
        for (int i = 0; array != null && i < array.length(); i++) {
            set.add(array.getLong(i));
        }
        long[] out = new long[set.size()];
        int i = 0;
        for (long id : set) {
            out[i++] = id;
        }
        return out;
    }

    private JSONObject createByTasks(long user, JSONObject body) throws JSONException {
        JSONArray taskIds = body.optJSONArray("task_ids");
        Set<Long> memberIds = new java.util.LinkedHashSet<>();
        for (long id : ids(body.optJSONArray("member_ids"), user)) {
            memberIds.add(id);
        }
        for (int i = 0; taskIds != null && i < taskIds.length(); i++) {
            JSONObject task = row(5, taskIds.getLong(i));
            if (task == null || !isMember(user, task.optLong("mf_id"))) {
                return envelope(task == null ? 1009 : 1012, null);
            }
            if (body.optInt("is_copy_member") == 1) {
                memberIds.addAll(members(task.optLong("mf_id")));
            }
        }
        long[] all = new long[memberIds.size()];
        int n = 0;
        for (long id : memberIds) {
            all[n++] = id;
        }
        JSONObject mf = newManifest(user, body.optString("mf_name"), user, all);
        for (int i = 0; taskIds != null && i < taskIds.length(); i++) {
            JSONObject copy = new JSONObject(row(5, taskIds.getLong(i)).toString());
            copy.put("task_id", nextId++).put("mf_id", mf.getLong("mf_id")).put("update_time", ++clock);
            table(5).put(copy.getLong("task_id"), copy);
        }
        return envelope(0, new JSONObject().put("manifest", wire(mf)).put("update_types", new JSONArray().put(3).put(4).put(5)));
    }

    private JSONObject thirdOf(long thirdId, int thirdType) {
        for (JSONObject third : table(20).values()) {
            if (third.optLong("third_id") == thirdId && third.optInt("third_type") == thirdType && !flag(third, "is_deleted")) {
                return third;
            }
        }
        return null;
    }

    private JSONObject thirdQuery(long user, JSONObject body) throws JSONException {
        JSONObject third = thirdOf(body.optLong("third_id"), body.optInt("third_type"));
        if (third == null) {
            return envelope(604, null); // no list yet: the client offers to make one
        }
        if (!isMember(user, third.optLong("mf_id"))) {
            return envelope(609, null);
        }
        JSONObject data = wire(third);
        data.put("is_allow", 1);
        return envelope(0, data);
    }

    private JSONObject thirdCreate(long user, JSONObject body) throws JSONException {
        if (thirdOf(body.optLong("third_id"), body.optInt("third_type")) != null) {
            return envelope(1020, null);
        }
        JSONObject mf = newManifest(user, body.optString("mf_name"), body.optLong("manager_id", user),
                ids(body.optJSONArray("member_ids"), body.optLong("manager_id", user)));
        mf.put("mf_type", 3); // a conference manifest
        JSONObject third = new JSONObject().put("mt_id", nextId++).put("mf_id", mf.getLong("mf_id"))
                .put("third_id", body.optLong("third_id")).put("third_type", body.optInt("third_type"))
                .put("third_manager_id", body.optLong("third_manager_id")).put("is_deleted", 0).put("update_time", ++clock);
        table(20).put(third.getLong("mt_id"), third);
        JSONArray mems = new JSONArray();
        for (JSONObject rel : table(4).values()) {
            if (rel.optLong("mf_id") == mf.getLong("mf_id")) {
                mems.put(wire(rel));
            }
        }
        return envelope(0, new JSONObject().put("manifest", wire(mf)).put("mf_mem_list", mems).put("mf_third", wire(third)));
    }

    private JSONObject thirdTasks(long user, JSONObject body) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject task : visibleTasks(user)) {
            for (JSONObject third : table(20).values()) {
                if (third.optLong("mf_id") == task.optLong("mf_id") && !flag(third, "is_deleted")) {
                    found.add(task);
                    break;
                }
            }
        }
        return envelope(0, new JSONObject().put("data_list", page(found, body.optInt("count"), body.optLong("last_task_id"))));
    }

    // ---------------------------------------------------------------- attachments

    private JSONObject fileList(long user, JSONObject body) throws JSONException {
        long taskId = body.optLong("task_id");
        if (!mayRead(user, taskId)) {
            return envelope(1012, null);
        }
        JSONArray list = new JSONArray();
        for (JSONObject attach : table(7).values()) {
            boolean wanted = !body.has("file_id") || attach.optLong("file_id") == body.optLong("file_id");
            if (attach.optLong("task_id") == taskId && !flag(attach, "is_deleted") && wanted) {
                list.put(wire(attach));
            }
        }
        return envelope(0, list);
    }

    private JSONObject fileDelete(long user, JSONObject body) throws JSONException {
        JSONObject attach = row(7, body.optLong("file_id"));
        if (attach == null || attach.optLong("task_id") != body.optLong("task_id")) {
            return envelope(1009, null);
        }
        if (!mayRead(user, attach.optLong("task_id"))) {
            return envelope(1012, null);
        }
        attach.put("is_deleted", 1);
        attach.put("update_time", ++clock);
        return envelope(0, new JSONObject());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
