package com.sellelor.uc.bbs;

import android.text.TextUtils;

import com.sellelor.uc.api.UCConnection;
import com.sellelor.uc.api.UCJsonRequest;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.biz.appcenter.BBSBoardMsg;
import com.sellelor.uc.biz.appcenter.BBSComment;
import com.sellelor.uc.biz.appcenter.BBSInfo;
import com.sellelor.uc.biz.appcenter.BBSRecord;
import com.sellelor.uc.biz.appcenter.BBSUtil;
import com.sellelor.uc.biz.msgmgr.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用助手(BBS)服务的REST客户端. Requests are JSON posts to Constants.buildBbsUrl(path) (the
 * user's session is added by the request); replies are {code, data}, code 0 is success.
 * <p>
 * Lists of feeds come back as board messages (BBSUtil.buildBBSMessage), boards as BBSBoardMsg and
 * comments as BBSComment trees.
 */
public class BBSClient {
    private static final String TAG = "BBSClient";

    private final UCConnection connection = UCConnection.getInstance();

    private BBSClient() {
    }

    private static class InstanceHolder {
        private static final BBSClient INSTANCE = new BBSClient();
    }

    public static BBSClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    // ---------------- boards ----------------

    /**
     * 板块列表: body is List&lt;BBSBoardMsg&gt;.
     */
    public ReturnMessage requestBoardList(long pageIndex, long timeStamp, int pageSize) {
        JSONObject params = params("page_index", pageIndex, "time_stamp", timeStamp, "page_size", pageSize);
        ReturnMessage rm = post("/board/list", params);
        if (rm.isSuccess()) {
            rm.body = parseBoards(asArray(rm.body));
        }
        return rm;
    }

    /**
     * 一个板块的动态, newest first, older than startId when it is positive: data (and body) is
     * List&lt;Message&gt;.
     */
    public ReturnMessage requestBoardListByType(int boardId, long pageIndex, long startId, int pageSize) {
        JSONObject params = params("board_id", boardId, "page_index", pageIndex, "start_id", startId,
                "page_size", pageSize);
        ReturnMessage rm = post("/board/feeds", params);
        if (rm.isSuccess()) {
            rm.body = parseFeedMessages(asArray(rm.body));
            rm.data = rm.body;
        }
        return rm;
    }

    /**
     * 全部未读数: body is a BBSRecord whose kind is the count.
     */
    public ReturnMessage requestTotalUnreadCount() {
        ReturnMessage rm = post("/board/unread/total", new JSONObject());
        if (rm.isSuccess()) {
            BBSRecord record = new BBSRecord();
            JSONObject data = rm.body instanceof JSONObject ? (JSONObject) rm.body : null;
            record.kind = data != null ? data.optInt("count") : toInt(rm.body);
            record.createTime = data != null ? data.optLong("created_at") : 0L;
            rm.body = record;
        }
        return rm;
    }

    /**
     * 指定板块的未读数: body is List&lt;BBSBoardMsg&gt;.
     */
    public ReturnMessage requestBoardUnreadCount(int[] boardIds) {
        JSONArray ids = new JSONArray();
        if (boardIds != null) {
            for (int id : boardIds) {
                ids.put(id);
            }
        }
        ReturnMessage rm = post("/board/unread", params("board_ids", ids));
        if (rm.isSuccess()) {
            rm.body = parseBoards(asArray(rm.body));
        }
        return rm;
    }

    /**
     * 板块信息: body is a BBSBoardMsg.
     */
    public ReturnMessage requestBoardInfo(int boardId) {
        ReturnMessage rm = post("/board/info", params("board_id", boardId));
        if (rm.isSuccess()) {
            rm.body = rm.body instanceof JSONObject ? parseBoard((JSONObject) rm.body) : null;
        }
        return rm;
    }

    /**
     * 板块全部已读: body is an empty List&lt;Message&gt; (the feed screens read every answer as one).
     */
    public ReturnMessage requestBoardAckRead(int boardId) {
        ReturnMessage rm = post("/board/ack", params("board_id", boardId));
        if (rm.isSuccess()) {
            rm.body = new ArrayList<Message>();
        }
        return rm;
    }

    /**
     * 删除(或仅标记已读)板块中的一条动态: data is the bbs id.
     */
    public ReturnMessage destroyBoardMsg(int bbsId, boolean isReadItOnly) {
        ReturnMessage rm = post("/feed/delete", params("bbs_id", bbsId, "read_only", isReadItOnly ? 1 : 0));
        if (rm.isSuccess()) {
            rm.data = Integer.valueOf(bbsId);
        }
        return rm;
    }

    /**
     * 待办任务数: body is an Integer.
     */
    public ReturnMessage requestTaskTodoCount(long boardId) {
        ReturnMessage rm = post("/task/todo/count", params("board_id", boardId));
        if (rm.isSuccess()) {
            rm.body = Integer.valueOf(countOf(rm.body));
        }
        return rm;
    }

    // ---------------- feeds ----------------

    /**
     * 动态列表 between startId and endId (0: no bound): body is List&lt;Message&gt;.
     */
    public ReturnMessage requestFeedLists(int boardId, long groupId, String feedType, long startId, long endId,
            int count) {
        JSONObject params = params("board_id", boardId, "group_id", groupId, "feed_type", feedType,
                "start_id", startId, "end_id", endId, "count", count);
        ReturnMessage rm = post("/feed/list", params);
        if (rm.isSuccess()) {
            rm.body = parseFeedMessages(asArray(rm.body));
        }
        return rm;
    }

    /**
     * 一条动态(刷新): body is List&lt;Message&gt; with that feed.
     */
    public ReturnMessage requestFeedListsByType(int boardId, long groupId, String feedType, long feedId) {
        JSONObject params = params("board_id", boardId, "group_id", groupId, "feed_type", feedType,
                "feed_id", feedId);
        ReturnMessage rm = post("/feed/info", params);
        if (rm.isSuccess()) {
            JSONArray array = rm.body instanceof JSONObject ? new JSONArray().put(rm.body) : asArray(rm.body);
            rm.body = parseFeedMessages(array);
        }
        return rm;
    }

    /**
     * 搜索动态: body is List&lt;Message&gt;.
     */
    public ReturnMessage requestFeedListsPaged(int boardId, long groupId, String feedType, String keyword,
            int offset, int count) {
        JSONObject params = params("board_id", boardId, "group_id", groupId, "feed_type", feedType,
                "keyword", keyword, "offset", offset, "count", count);
        ReturnMessage rm = post("/feed/search", params);
        if (rm.isSuccess()) {
            rm.body = parseFeedMessages(asArray(rm.body));
        }
        return rm;
    }

    // ---------------- comments ----------------

    /**
     * 发表评论: body is the comment as saved.
     */
    public ReturnMessage createComment(BBSComment comment) {
        JSONObject params = params("bbs_id", comment.bbsId, "root_id", comment.rootId, "parent_id",
                comment.parentId, "reply_id", comment.replyCommentId, "target_uid", comment.targetUId,
                "content", comment.content);
        ReturnMessage rm = post("/comment/create", params);
        if (rm.isSuccess()) {
            rm.body = rm.body instanceof JSONObject ? parseComment((JSONObject) rm.body) : comment;
        }
        return rm;
    }

    /**
     * 评论列表(根评论及其回复), older than endId when it is positive: body is a Map of "data"
     * (List&lt;BBSComment&gt;), "total_count" (Integer) and "board_info" (BBSBoardMsg or null), as the
     * comment list screen reads it.
     */
    public ReturnMessage requestCommentList(long bbsId, long pageIndex, long endId, int pageSize) {
        JSONObject params = params("bbs_id", bbsId, "page_index", pageIndex, "end_id", endId, "page_size", pageSize);
        ReturnMessage rm = post("/comment/list", params);
        if (rm.isSuccess()) {
            List<BBSComment> comments = new ArrayList<BBSComment>();
            JSONArray array = asArray(rm.body);
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    comments.add(parseComment(obj));
                }
            }
            JSONObject data = rm.body instanceof JSONObject ? (JSONObject) rm.body : new JSONObject();
            Map<String, Object> body = new HashMap<String, Object>();
            body.put("data", comments);
            body.put("total_count", Integer.valueOf(data.optInt("total_count", comments.size())));
            body.put("board_info", data.optJSONObject("board_info") != null ? parseBoard(data.optJSONObject("board_info")) : null);
            rm.body = body;
        }
        return rm;
    }

    public ReturnMessage destroyComment(long commentId) {
        return post("/comment/delete", params("comment_id", commentId));
    }

    /**
     * 评论数: body is an Integer.
     */
    public ReturnMessage requestCommentCount(long bbsId) {
        ReturnMessage rm = post("/comment/count", params("bbs_id", bbsId));
        if (rm.isSuccess()) {
            rm.body = Integer.valueOf(countOf(rm.body));
        }
        return rm;
    }

    /**
     * 评论详情: body is a BBSComment.
     */
    public ReturnMessage requestCommentInfo(long commentId) {
        ReturnMessage rm = post("/comment/info", params("comment_id", commentId));
        if (rm.isSuccess()) {
            rm.body = rm.body instanceof JSONObject ? parseComment((JSONObject) rm.body) : null;
        }
        return rm;
    }

    // ---------------- tasks ----------------

    /**
     * 保存子任务回复: body is the saved reply (JSONObject with its id, status and data).
     */
    public ReturnMessage saveSubTaskReply(long taskId, long subTaskId, long replyId, long subTaskReplyId,
            JSONArray attachs) {
        JSONObject params = params("task_id", taskId, "sub_task_id", subTaskId, "reply_id", replyId, "id",
                subTaskReplyId, "data", attachs != null ? attachs : new JSONArray());
        return post("/task/reply/save", params);
    }

    // ---------------- transport and parsing ----------------

    private ReturnMessage post(String path, JSONObject params) {
        ReturnMessage rm = new ReturnMessage();
        UCJsonRequest request = new UCJsonRequest(Constants.buildBbsUrl(path), params, "POST");
        JSONObject json = connection.sendRequest(request);
        if (json == null) {
            LogUtil.e(TAG, "%s->response is null", path);
            rm.errorCode = 173;
            return rm;
        }
        rm.errorCode = json.optInt("code", 174);
        rm.errorMessage = json.optString("msg", null);
        if (rm.errorCode == 0) {
            rm.body = json.opt("data");
        } else {
            LogUtil.w(TAG, "%s->code = %d", path, rm.errorCode);
        }
        return rm;
    }

    /**
     * Pairs of key and value; null values are left out.
     */
    static JSONObject params(Object... keyValues) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                if (keyValues[i + 1] != null) {
                    params.put((String) keyValues[i], keyValues[i + 1]);
                }
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "params->%s", e.getMessage());
        }
        return params;
    }

    private static JSONArray asArray(Object data) {
        if (data instanceof JSONArray) {
            return (JSONArray) data;
        }
        if (data instanceof JSONObject) {
            return ((JSONObject) data).optJSONArray("list");
        }
        return null;
    }

    private static int toInt(Object data) {
        return data instanceof Number ? ((Number) data).intValue() : 0;
    }

    private static int countOf(Object data) {
        return data instanceof JSONObject ? ((JSONObject) data).optInt("count") : toInt(data);
    }

    static List<BBSBoardMsg> parseBoards(JSONArray array) {
        List<BBSBoardMsg> boards = new ArrayList<BBSBoardMsg>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                boards.add(parseBoard(obj));
            }
        }
        return boards;
    }

    static BBSBoardMsg parseBoard(JSONObject obj) {
        BBSBoardMsg board = new BBSBoardMsg();
        board.boardId = obj.optInt("board_id");
        board.boardName = obj.optString("board_name");
        board.firstPinyin = StringUtil2.toSortLetter(board.boardName, false);
        board.avatar = obj.optString("avatar");
        board.bbsId = obj.optLong("bbs_id");
        board.bbsTitle = obj.optString("title");
        board.bbsCreateTime = obj.optLong("created_at");
        board.unreadCount = obj.optInt("unread_count");
        board.category = obj.optString("category");
        board.sendState = 1;
        return board;
    }

    /**
     * A feed: board_id, bbs_id, feed_id, feed_type, elements (html), detailAuth, detailURL and
     * customizedData (json text or object); feeds without customizedData are skipped.
     */
    static BBSInfo parseFeed(JSONObject obj) {
        BBSInfo info = new BBSInfo();
        info.boardId = obj.optInt("board_id");
        info.bbsId = obj.optLong("bbs_id");
        info.feedId = obj.optLong("feed_id");
        info.id = info.feedId;
        info.feedType = obj.optString("feed_type");
        info.elements = obj.optString("elements");
        if (!TextUtils.isEmpty(info.elements)) {
            info.elements = "<html><body style='margin:0;'>" + info.elements + "</body></html>";
        }
        info.detailAuth = obj.optInt("detailAuth");
        info.detailURL = obj.optString("detailURL");
        Object custom = obj.opt("customizedData");
        info.customizedData = custom == null || custom == JSONObject.NULL ? null : custom.toString();
        return info;
    }

    static List<Message> parseFeedMessages(JSONArray array) {
        List<Message> messages = new ArrayList<Message>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            Message message = BBSUtil.buildBBSMessage(parseFeed(obj));
            if (message != null) {
                messages.add(message);
            }
        }
        return messages;
    }

    static BBSComment parseComment(JSONObject obj) {
        BBSComment comment = new BBSComment();
        comment.id = obj.optLong("id");
        comment.bbsId = obj.optLong("bbs_id");
        comment.rootId = obj.optLong("root_id");
        comment.parentId = obj.optLong("parent_id");
        comment.targetUId = obj.optInt("target_uid");
        comment.content = obj.optString("content");
        comment.createTime = obj.optLong("created_at");
        comment.userId = obj.optInt("user_id");
        comment.isEditor = obj.optInt("is_editor") != 0;
        JSONArray children = obj.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            JSONObject child = children.optJSONObject(i);
            if (child != null) {
                comment.addChild(parseComment(child));
            }
        }
        return comment;
    }
}
