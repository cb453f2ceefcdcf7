package uc;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the UC server's BBS (app assistant) service under /bbsapp/bbs: the boards of
 * bbs.json and their feeds, each user's unread feeds, the comments users post on a feed (roots with
 * their replies), the search of feeds and each user's reply to a task's sub-tasks, kept for the run,
 * which the task board's editors audit (/bbsapp/bbs/task/reply/audit, their web page's call); and
 * a feed's page (/bbsapp/bbs/page?id=), the detail address its feeds carry: a task's page signs in
 * to the app's JS bridge (with the signature made from the ticket of the BBS app) and holds the
 * task, the user's reply and its audits, which it hands to the bridge (processSubTask,
 * openAuditHistoryWindow).
 */
public class Bbs implements Part {
    static final String BBS = "/bbsapp/bbs";
    /** The app id of the BBS (its pages' bridge tickets are of this app). */
    static final int APP_ID = 10488557;

    final Map<Integer, JSONObject> boards = new LinkedHashMap<>();
    /** Feeds by bbs_id (= feed_id), oldest first. */
    final Map<Long, JSONObject> feeds = new LinkedHashMap<>();
    private final List<JSONObject> comments = new ArrayList<>();
    /** "userId/bbsId" of the feeds a user has read. */
    private final Set<String> read = new HashSet<>();
    /** Task feeds' sub-tasks: bbs_id -> {audit_type, sub_task_list}. */
    private final Map<Long, JSONObject> tasks = new HashMap<>();
    /** "userId/bbsId" -> the user's reply to the task: {id, status, sub_reply_list {sub-task id: sub-reply}, audits}. */
    private final Map<String, JSONObject> replies = new HashMap<>();
    private long nextId;
    /** The part serving now (a run reads what users posted from it). */
    private static Bbs serving;

    @Override
    public void register(UcServer server) {
        boards.clear();
        feeds.clear();
        comments.clear();
        read.clear();
        tasks.clear();
        replies.clear();
        nextId = 7001;
        serving = this;
        try {
            JSONObject seed = new JSONObject(UcServer.resource("uc/bbs.json"));
            JSONArray list = seed.getJSONArray("boards");
            for (int i = 0; i < list.length(); i++) {
                boards.put(list.getJSONObject(i).getInt("board_id"), list.getJSONObject(i));
            }
            list = seed.getJSONArray("feeds");
            for (int i = 0; i < list.length(); i++) {
                JSONObject f = list.getJSONObject(i);
                long id = nextId++;
                feeds.put(id, new JSONObject().put("board_id", f.getInt("board_id")).put("bbs_id", id).put("feed_id", id)
                        .put("feed_type", f.getString("feed_type")).put("elements", f.getString("elements"))
                        .put("detailAuth", 1).put("detailURL", server.url() + BBS + "/page?id=" + id + "&comment_enable=1")
                        .put("customizedData", new JSONObject().put("created_at", f.getLong("created_at")).put("title", f.getString("title"))));
                if (f.has("sub_tasks")) {
                    tasks.put(id, new JSONObject().put("audit_type", f.optInt("audit_type")).put("sub_task_list", f.getJSONArray("sub_tasks")));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("bbs.json", e);
        }
        Routes.add(server, BBS + "/board/list", (me, a) -> boardList(me));
        Routes.add(server, BBS + "/board/feeds", (me, a) -> page(feedsOf(a.id("board_id")), a.num("start_id", 0), (int) a.num("page_size", 20)));
        Routes.add(server, BBS + "/board/unread/total", (me, a) -> new JSONObject().put("count", unread(me, 0)));
        Routes.add(server, BBS + "/board/unread", (me, a) -> unreadOf(me, a.list("board_ids")));
        Routes.add(server, BBS + "/board/info", (me, a) -> boardInfo(me, board(a.id("board_id"))));
        Routes.add(server, BBS + "/board/ack", (me, a) -> ack(me, board(a.id("board_id")).getInt("board_id")));
        Routes.add(server, BBS + "/feed/list", (me, a) -> page(feedsOf(a.id("board_id"), a.str("feed_type", "")), a.num("end_id", 0), (int) a.num("count", 20)));
        Routes.add(server, BBS + "/feed/info", (me, a) -> feed(a.num("feed_id", 0)));
        Routes.add(server, BBS + "/feed/search", this::search);
        Routes.add(server, BBS + "/feed/delete", (me, a) -> {
            read.add(me + "/" + feed(a.num("bbs_id", 0)).getLong("bbs_id"));
            return null;
        });
        Routes.add(server, BBS + "/comment/create", this::comment);
        Routes.add(server, BBS + "/comment/list", this::commentList);
        Routes.add(server, BBS + "/comment/count", (me, a) -> new JSONObject().put("count", commentsOf(feed(a.num("bbs_id", 0)).getLong("bbs_id")).size()));
        Routes.add(server, BBS + "/comment/info", (me, a) -> tree(commentById(a.num("comment_id", 0))));
        Routes.add(server, BBS + "/comment/delete", this::deleteComment);
        Routes.add(server, BBS + "/task/todo/count", (me, a) -> new JSONObject().put("count", unread(me, board(a.id("board_id")).getInt("board_id"))));
        Routes.add(server, BBS + "/task/reply/save", this::saveReply);
        Routes.add(server, BBS + "/task/reply/audit", this::audit);
        server.on(BBS + "/page", ex -> page(server, ex));
    }

    /** A feed's page; a task's page for the signed-in user signs in to the bridge and holds the task and the user's reply. */
    private void page(UcServer server, HttpExchange ex) throws Exception {
        Map<String, String> p = server.params(ex);
        long id = Long.parseLong(p.getOrDefault("id", "0").replaceAll("\\D", "0"));
        JSONObject f;
        String script = "";
        synchronized (this) {
            f = feeds.get(id);
            Integer me = server.sessions.get(String.valueOf(p.get("uc_token")));
            if (f != null && me != null && tasks.containsKey(id)) {
                JSONObject reply = replies.get(me + "/" + id);
                JSONObject taskInfo = new JSONObject(tasks.get(id).toString()).put("bbs_id", id).put("type", "task").put("allow_expired", 1)
                        .put("current_sub_task_id", tasks.get(id).getJSONArray("sub_task_list").getJSONObject(0).getInt("id"));
                JSONObject audits = new JSONObject().put("title", f.getJSONObject("customizedData").getString("title")).put("type", 1);
                if (reply != null) {
                    taskInfo.put("reply_info", new JSONObject().put("status", reply.getInt("status")).put("sub_reply_list", reply.getJSONObject("sub_reply_list")));
                    audits.put("status", reply.getInt("status")).put("data", reply.getJSONArray("audits"));
                }
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                String nonce = Long.toHexString(Double.doubleToLongBits(Math.random()));
                String signature = Apps.sha1(Apps.running().ticketOf(me, APP_ID) + timestamp + nonce);
                script = "<script>\nbbs.config({timestamp: \"" + timestamp + "\", randomStr: \"" + nonce + "\", signature: \"" + signature + "\"});\n"
                        + "var taskInfo = " + taskInfo + ";\nvar auditHistory = " + audits + ";\n"
                        + "function openSubTask(id) { taskInfo.current_sub_task_id = id; bbs.processSubTask({taskInfo: taskInfo}); }\n"
                        + "function openAudits() { bbs.openAuditHistoryWindow(auditHistory); }\n</script>\n";
            }
        }
        server.text(ex, f == null ? 404 : 200, "text/html; charset=utf-8", f == null ? "no such feed"
                : "<html><body><h1>" + f.getJSONObject("customizedData").getString("title") + "</h1>" + f.getString("elements") + script + "</body></html>");
    }

    /** The comments posted on the running server, oldest first. */
    public static List<JSONObject> posted() {
        synchronized (serving) {
            return new ArrayList<>(serving.comments);
        }
    }

    private synchronized JSONObject board(int id) throws Asked.Refused {
        JSONObject board = boards.get(id);
        if (board == null) {
            throw new Asked.Refused(40001, "no such board");
        }
        return board;
    }

    private synchronized JSONObject feed(long id) throws Asked.Refused {
        JSONObject feed = feeds.get(id);
        if (feed == null) {
            throw new Asked.Refused(40002, "no such feed");
        }
        return feed;
    }

    private List<JSONObject> feedsOf(int boardId) throws Asked.Refused {
        return feedsOf(boardId, "");
    }

    /** The board's feeds of the type (empty: all), newest first (board 0: every board's). */
    private synchronized List<JSONObject> feedsOf(int boardId, String type) throws Asked.Refused {
        if (boardId != 0) {
            board(boardId);
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject f : feeds.values()) {
            if ((boardId == 0 || f.optInt("board_id") == boardId) && (type.isEmpty() || type.equals(f.optString("feed_type")))) {
                list.add(0, f);
            }
        }
        return list;
    }

    /** Up to count feeds older than the given id (0: from the newest). */
    private static JSONArray page(List<JSONObject> list, long olderThan, int count) {
        JSONArray out = new JSONArray();
        for (JSONObject f : list) {
            if ((olderThan <= 0 || f.optLong("bbs_id") < olderThan) && out.length() < (count <= 0 ? 20 : count)) {
                out.put(f);
            }
        }
        return out;
    }

    private synchronized int unread(int me, int boardId) throws Exception {
        int count = 0;
        for (JSONObject f : feedsOf(boardId)) {
            count += read.contains(me + "/" + f.getLong("bbs_id")) ? 0 : 1;
        }
        return count;
    }

    private synchronized Object boardList(int me) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject b : boards.values()) {
            out.put(boardInfo(me, b));
        }
        return out;
    }

    /** The board with its newest feed and the user's unread count. */
    private synchronized JSONObject boardInfo(int me, JSONObject b) throws Exception {
        JSONObject info = new JSONObject(b.toString()).put("unread_count", unread(me, b.getInt("board_id")));
        List<JSONObject> list = feedsOf(b.getInt("board_id"));
        if (!list.isEmpty()) {
            JSONObject custom = list.get(0).getJSONObject("customizedData");
            info.put("bbs_id", list.get(0).getLong("bbs_id")).put("title", custom.getString("title")).put("created_at", custom.getLong("created_at"));
        }
        return info;
    }

    private synchronized Object unreadOf(int me, JSONArray ids) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            if (boards.containsKey(ids.optInt(i))) {
                out.put(boardInfo(me, boards.get(ids.optInt(i))));
            }
        }
        return out;
    }

    private synchronized Object ack(int me, int boardId) throws Exception {
        for (JSONObject f : feedsOf(boardId)) {
            read.add(me + "/" + f.getLong("bbs_id"));
        }
        return null;
    }

    /** The feeds of a board (0: all) and of the asked type (none: all) whose title or text holds the keyword (case ignored). */
    private synchronized Object search(int me, Asked a) throws Exception {
        String keyword = a.str("keyword", "").trim().toLowerCase();
        if (keyword.isEmpty()) {
            throw new Asked.Refused(101, "no keyword");
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject f : feedsOf(a.id("board_id"), a.str("feed_type", ""))) {
            String text = (f.getJSONObject("customizedData").getString("title") + " " + f.getString("elements")).toLowerCase();
            if (text.contains(keyword)) {
                found.add(f);
            }
        }
        int offset = (int) a.num("offset", 0), count = (int) a.num("count", 20);
        JSONArray out = new JSONArray();
        for (int i = Math.max(offset, 0); i < found.size() && out.length() < count; i++) {
            out.put(found.get(i));
        }
        return out;
    }

    private synchronized List<JSONObject> commentsOf(long bbsId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : comments) {
            if (c.optLong("bbs_id") == bbsId) {
                list.add(c);
            }
        }
        return list;
    }

    private synchronized JSONObject commentById(long id) throws Asked.Refused {
        for (JSONObject c : comments) {
            if (c.optLong("id") == id) {
                return c;
            }
        }
        throw new Asked.Refused(40003, "no such comment");
    }

    /** A comment on a feed (root_id 0) or a reply in a root's thread; empty content is refused. */
    private synchronized Object comment(int me, Asked a) throws Exception {
        long bbsId = feed(a.num("bbs_id", 0)).getLong("bbs_id");
        String content = a.str("content", "").trim();
        if (content.isEmpty()) {
            throw new Asked.Refused(40004, "empty comment");
        }
        long rootId = a.num("root_id", 0);
        if (rootId > 0 && commentById(rootId).optLong("bbs_id") != bbsId) {
            throw new Asked.Refused(40003, "no such comment");
        }
        JSONObject c = new JSONObject().put("id", nextId++).put("bbs_id", bbsId).put("root_id", rootId)
                .put("parent_id", a.num("parent_id", 0)).put("target_uid", a.num("target_uid", 0)).put("content", content)
                .put("created_at", System.currentTimeMillis()).put("user_id", me).put("is_editor", 0);
        comments.add(c);
        return c;
    }

    /** A root comment with its replies as children. */
    private synchronized JSONObject tree(JSONObject root) throws Exception {
        JSONObject out = new JSONObject(root.toString());
        JSONArray children = new JSONArray();
        for (JSONObject c : comments) {
            if (c.optLong("root_id") == root.getLong("id")) {
                children.put(c);
            }
        }
        return out.put("children", children);
    }

    /**
     * Root comments newest first, older than end_id when it is positive, page_size a page:
     * {list, total_count (all the feed's comments), board_info (the feed's board)}.
     */
    private synchronized Object commentList(int me, Asked a) throws Exception {
        JSONObject feed = feed(a.num("bbs_id", 0));
        long bbsId = feed.getLong("bbs_id"), endId = a.num("end_id", 0);
        int size = (int) a.num("page_size", 20);
        JSONArray out = new JSONArray();
        List<JSONObject> list = commentsOf(bbsId);
        for (int i = list.size() - 1; i >= 0 && out.length() < (size <= 0 ? 20 : size); i--) {
            JSONObject c = list.get(i);
            if (c.optLong("root_id") == 0 && (endId <= 0 || c.getLong("id") < endId)) {
                out.put(tree(c));
            }
        }
        return new JSONObject().put("list", out).put("total_count", list.size())
                .put("board_info", boardInfo(me, board(feed.getInt("board_id"))));
    }

    /** Only its writer deletes a comment; its replies go with it. */
    private synchronized Object deleteComment(int me, Asked a) throws Exception {
        JSONObject c = commentById(a.num("comment_id", 0));
        if (c.getInt("user_id") != me) {
            throw new Asked.Refused(40005, "not the writer");
        }
        long id = c.getLong("id");
        comments.removeIf(x -> x.optLong("id") == id || x.optLong("root_id") == id);
        return null;
    }

    /** The sub-task of a task feed. */
    private synchronized JSONObject subTask(long taskId, long subTaskId) throws Exception {
        JSONArray list = tasks.containsKey(taskId) ? tasks.get(taskId).getJSONArray("sub_task_list") : new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getLong("id") == subTaskId) {
                return list.getJSONObject(i);
            }
        }
        throw new Asked.Refused(40006, "no such sub-task");
    }

    /**
     * A user's reply to a sub-task of a task feed (the user's own one again when id is given): each
     * item of data updates the kept item of its id (or is added with a new id), or deletes it; the
     * sub-reply then waits for its audit.
     */
    private synchronized Object saveReply(int me, Asked a) throws Exception {
        long taskId = feed(a.num("task_id", 0)).getLong("bbs_id"), subTaskId = a.num("sub_task_id", 0);
        subTask(taskId, subTaskId);
        JSONObject reply = replies.get(me + "/" + taskId);
        if (reply == null) {
            reply = new JSONObject().put("id", nextId++).put("user_id", me).put("task_id", taskId).put("status", 0)
                    .put("sub_reply_list", new JSONObject()).put("audits", new JSONArray());
            replies.put(me + "/" + taskId, reply);
        }
        JSONObject sub = reply.getJSONObject("sub_reply_list").optJSONObject(String.valueOf(subTaskId));
        long id = a.num("id", 0);
        if (id > 0 && (sub == null || sub.getLong("id") != id)) {
            throw new Asked.Refused(40006, "no such reply");
        }
        if (sub == null) {
            sub = new JSONObject().put("id", nextId++).put("reply_id", reply.getLong("id")).put("sub_task_id", subTaskId).put("data", new JSONArray());
            reply.getJSONObject("sub_reply_list").put(String.valueOf(subTaskId), sub);
        }
        JSONArray asked = a.list("data"), kept = sub.getJSONArray("data");
        for (int i = 0; i < asked.length(); i++) {
            JSONObject item = asked.getJSONObject(i);
            JSONArray left = new JSONArray();
            for (int k = 0; k < kept.length(); k++) {
                if (item.optString("id").isEmpty() || !item.optString("id").equals(kept.getJSONObject(k).optString("id"))) {
                    left.put(kept.getJSONObject(k));
                }
            }
            kept = left;
            if (!"delete".equals(item.optString("action"))) {
                JSONObject copy = new JSONObject(item.toString());
                copy.remove("action");
                kept.put(copy.optString("id").isEmpty() ? copy.put("id", String.valueOf(nextId++)) : copy);
            }
        }
        reply.put("status", 0);
        return sub.put("data", kept).put("status", 0).put("updated_at", System.currentTimeMillis());
    }

    /** A task board's editor passes (1) or rejects (2) a user's sub-reply, with an opinion. */
    private synchronized Object audit(int me, Asked a) throws Exception {
        JSONObject feed = feed(a.num("task_id", 0));
        JSONArray editors = board(feed.getInt("board_id")).optJSONArray("editors");
        boolean editor = false;
        for (int i = 0; editors != null && i < editors.length(); i++) {
            editor |= editors.getInt(i) == me;
        }
        if (!editor) {
            throw new Asked.Refused(40007, "not an editor of the board");
        }
        JSONObject reply = replies.get(a.num("user_id", 0) + "/" + feed.getLong("bbs_id"));
        JSONObject sub = reply == null ? null : reply.getJSONObject("sub_reply_list").optJSONObject(String.valueOf(a.num("sub_task_id", 0)));
        int status = (int) a.num("status", 0);
        if (sub == null) {
            throw new Asked.Refused(40006, "no such reply");
        } else if (status != 1 && status != 2) {
            throw new Asked.Refused(101, "status is 1 or 2");
        }
        long now = System.currentTimeMillis();
        sub.put("status", status).put("audit_opinion", a.str("audit_opinion", "")).put("audit_user_id", me).put("audit_at", now);
        reply.getJSONArray("audits").put(new JSONObject().put("sub_task_id", sub.getLong("sub_task_id")).put("status", status)
                .put("audit_opinion", a.str("audit_opinion", "")).put("audit_user_ids", me).put("audit_at", now));
        // the reply is rejected when a sub-reply is, passed when all are
        int all = 1;
        for (java.util.Iterator<String> keys = reply.getJSONObject("sub_reply_list").keys(); keys.hasNext(); ) {
            int s = reply.getJSONObject("sub_reply_list").getJSONObject(keys.next()).getInt("status");
            all = s == 2 || all == 2 ? 2 : s == 1 && all == 1 ? 1 : 0;
        }
        reply.put("status", all);
        return sub;
    }

    /** The users' replies to tasks on the running server. */
    public static List<JSONObject> replies() {
        synchronized (serving) {
            return new ArrayList<>(serving.replies.values());
        }
    }
}
