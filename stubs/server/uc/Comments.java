// Stands in for the UC server's comments on group documents (/uccserver/uccapi/comments/list|submit),
// as the document screen (DocReviewActivity) reads and writes them: a member of the document's group
// comments on it, the other members are told (AppChat, DiscussionChat, GroupMessageId.CommentCreate),
// and the comments come back newest first, a page at a time by time. A single chat's document (P2pFiles)
// takes comments from its two users too (the client sends group_id 0 for it); they read them on its
// review screen (no push: the client sends no peer for them).
package uc;

import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.CommentCreateContent;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Comments implements Part {
    /** the comments on every document, oldest first */
    private final List<JSONObject> comments = new ArrayList<>();
    private long nextId = 90001;

    @Override
    public void register(UcServer server) {
        synchronized (comments) {
            comments.clear();
            nextId = 90001;
        }
        // GET file_id, start_time, end_time (seconds; 0: open), count
        Routes.add(server, "/uccserver/uccapi/comments/list", (me, a) -> {
            long file = a.num("file_id", 0), start = a.num("start_time", 0), end = a.num("end_time", 0);
            int count = (int) Math.max(1, a.num("count", 20));
            if (!p2pDocument(file, me)) {
                document(file, me);
            }
            JSONArray page = new JSONArray();
            synchronized (comments) {
                for (int i = comments.size() - 1; i >= 0 && page.length() < count; i--) {
                    JSONObject c = comments.get(i);
                    long time = c.getLong("create_time");
                    if (c.getLong("file_id") == file && (start <= 0 || time > start) && (end <= 0 || time < end)) {
                        page.put(c);
                    }
                }
            }
            return page;
        });
        // POST group_id, data={file_id, content_type, content (URL-escaped), user_name, to_user_id, title}
        Routes.add(server, "/uccserver/uccapi/comments/submit", (me, a) -> {
            JSONObject data = a.obj("data");
            long file = data.optLong("file_id");
            Object[] found = p2pDocument(file, me) ? new Object[] { new JSONObject(), new ArrayList<Integer>() } : document(file, me);
            JSONObject doc = (JSONObject) found[0];
            if (doc.has("group_id") && doc.getInt("group_id") != a.id("group_id")) {
                throw new Asked.Refused(10470, "no such document in the group");
            }
            String content = data.optString("content");
            if (content.trim().isEmpty()) {
                throw new Asked.Refused(101, "no content");
            }
            JSONObject comment;
            synchronized (comments) {
                long now = System.currentTimeMillis() / 1000L;
                comment = new JSONObject().put("comments_id", nextId++).put("from_commenter_id", me)
                        .put("user_name", data.optString("user_name", server.user(me).optString("display_name")))
                        .put("content", content).put("create_time", now).put("file_id", file)
                        .put("file_type", data.optInt("content_type"));
                comments.add(comment);
                doc.put("comment_count", doc.optInt("comment_count") + 1);
            }
            int site = server.site.optInt("site_id");
            @SuppressWarnings("unchecked")
            List<Integer> members = (List<Integer>) found[1];
            for (int member : members) {
                if (member == me) {
                    continue;
                }
                UcMessageHead head = new UcMessageHead();
                head.setAppid((short) AppId.AppChat.getValue());
                head.setProtocoltype((byte) ChatMessageType.DiscussionChat.getValue());
                head.setProtocolid((short) GroupMessageId.CommentCreate.getValue());
                head.setPri((byte) 17);
                head.setFrom(new JID(me, site, 0));
                head.setTo(new JID(doc.getInt("group_id"), site, 0));
                head.setConversation(doc.getInt("group_id"));
                head.setTimestamp(System.currentTimeMillis());
                server.push(member, head, new UcMessageBody().setCommentCreate(new CommentCreateContent(me,
                        comment.getString("user_name"), comment.getLong("comments_id"), file, doc.optString("title"),
                        (byte) 0, content, (int) comment.getLong("create_time"))));
            }
            return new JSONArray().put(comment);
        });
    }

    /** Whether the document is one of a single chat the user is in. */
    private static boolean p2pDocument(long file, int me) {
        for (Part part : UcServer.PARTS) {
            if (part instanceof P2pFiles && ((P2pFiles) part).has(file, me)) {
                return true;
            }
        }
        return false;
    }

    /** The document (and its group's active members) when the user is in its group; refused as not found otherwise. */
    private static Object[] document(long file, int me) throws Asked.Refused {
        for (Part part : UcServer.PARTS) {
            if (part instanceof Groups) {
                Object[] found = ((Groups) part).documentFor(file, me);
                if (found != null) {
                    return found;
                }
            }
        }
        throw new Asked.Refused(10470, "no such document");
    }
}
