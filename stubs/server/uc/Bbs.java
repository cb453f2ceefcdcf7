package uc;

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
 * their replies), the search of feeds and the replies to a task's sub-tasks, kept for the run; and
 * a feed's page (/bbsapp/bbs/page?id=), the detail address its feeds carry.
 */
public class Bbs implements Part {
    static final String BBS = "/bbsapp/bbs";

    private final Map<Integer, JSONObject> boards = new LinkedHashMap<>();
    /** Feeds by bbs_id (= feed_id), oldest first. */
    private final Map<Long, JSONObject> feeds = new LinkedHashMap<>();
    private final List<JSONObject> comments = new ArrayList<>();
    /** "userId/bbsId" of the feeds a user has read. */
    private final Set<String> read = new HashSet<>();
    private final Map<Long, JSONObject> taskReplies = new HashMap<>();
    private long nextId;
    /** The part serving now (a run reads what users posted from it). */
    private static Bbs serving;

    @Override
    public void register(UcServer server) {
        boards.clear();
        feeds.clear();
        comments.clear();
        read.clear();
        taskReplies.clear();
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
        Routes.add(server, BBS + "/feed/list", (me, a) -> page(feedsOf(a.id("board_id")), a.num("end_id", 0), (int) a.num("count", 20)));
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
        server.on(BBS + "/page", ex -> {
            JSONObject f = feeds.get(Long.parseLong(server.params(ex).getOrDefault("id", "0").replaceAll("\\D", "0")));
            server.text(ex, f == null ? 404 : 200, "text/html; charset=utf-8", f == null ? "no such feed"
                    : "<html><body><h1>" + f.getJSONObject("customizedData").getString("title") + "</h1>" + f.getString("elements") + "</body></html>");
        });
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

    /** The board's feeds, newest first (board 0: every board's). */
    private synchronized List<JSONObject> feedsOf(int boardId) throws Asked.Refused {
        if (boardId != 0) {
            board(boardId);
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject f : feeds.values()) {
            if (boardId == 0 || f.optInt("board_id") == boardId) {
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

    /** The feeds of a board (0: all) whose title or text holds the keyword (case ignored). */
    private synchronized Object search(int me, Asked a) throws Exception {
        String keyword = a.str("keyword", "").trim().toLowerCase();
        if (keyword.isEmpty()) {
            throw new Asked.Refused(101, "no keyword");
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject f : feedsOf(a.id("board_id"))) {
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

    /** A user's reply to a sub-task of a task feed: a new one, or the user's own one again (id). */
    private synchronized Object saveReply(int me, Asked a) throws Exception {
        long taskId = feed(a.num("task_id", 0)).getLong("bbs_id");
        long id = a.num("id", 0);
        JSONObject reply = id > 0 ? taskReplies.get(id) : null;
        if (id > 0 && (reply == null || reply.getInt("user_id") != me)) {
            throw new Asked.Refused(40006, "no such reply");
        }
        if (reply == null) {
            id = nextId++;
            reply = new JSONObject().put("id", id).put("user_id", me).put("task_id", taskId);
            taskReplies.put(id, reply);
        }
        return reply.put("sub_task_id", a.num("sub_task_id", 0)).put("reply_id", a.num("reply_id", 0))
                .put("data", a.list("data")).put("status", 1).put("updated_at", System.currentTimeMillis());
    }
}
