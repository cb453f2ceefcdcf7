// Stands in for the UC server's documents of a single chat (/uccserver/uccapi/p2p/file/save|list|info|delete),
// as the app's ServerApi calls them: a user saves a document into the chat with another user (to_user_id),
// both list it (newest first, a page from 1 at a time) and read it; only its uploader deletes it. The
// client sends no chat message of it: the save makes one in the chat of the two users (a cloud file, or a
// document on the file server) and pushes it to both.
package uc;

import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.CloudFileContent;
import com.sellelor.uc.thrift.CloudFileDetailType;
import com.sellelor.uc.thrift.CloudType;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.PriType;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class P2pFiles implements Part {
    private final Map<Long, JSONObject> documents = new LinkedHashMap<>();
    private long nextId = 95001;

    @Override
    public void register(UcServer server) {
        synchronized (documents) {
            documents.clear();
            nextId = 95001;
        }
        String p2p = "/uccserver/uccapi/p2p/file";
        // POST to_user_id, op_type, data={doc_name, down_url, size, format, ...}
        Routes.add(server, p2p + "/save", (me, a) -> {
            int to = a.id("to_user_id");
            if (to == me || server.user(to) == null) {
                throw new Asked.Refused(10240, "no such user to share with");
            }
            JSONObject data = a.obj("data");
            boolean cloud = data.optInt("cloud_type") == CloudType.VelvoVik.getValue(); // a cloud file has no download URL
            if (data.optString("doc_name").trim().isEmpty() || data.optString("down_url").isEmpty() && !cloud) {
                throw new Asked.Refused(101, "no document");
            }
            long now = System.currentTimeMillis() / 1000L;
            JSONObject doc;
            synchronized (documents) {
                long id = nextId++;
                doc = new JSONObject().put("content_id", id).put("user_id", me).put("to_user_id", to)
                        .put("created", now).put("modify", now).put("doc_info", data.toString());
                documents.put(id, doc);
            }
            int site = server.site.optInt("site_id");
            UcMessageHead head = new UcMessageHead();
            head.setAppid((short) AppId.AppChat.getValue());
            head.setProtocoltype((byte) ChatMessageType.NormalChat.getValue());
            head.setPri((byte) PriType.thrift_type.getValue());
            head.setFrom(new JID(me, site, 0));
            head.setTo(new JID(to, site, 0));
            UcMessageBody body = new UcMessageBody();
            if (cloud) {
                head.setProtocolid((short) ChatMessageId.CloudFileCreate.getValue());
                body.setCloudFile(new CloudFileContent((byte) CloudType.VelvoVik.getValue(), (byte) CloudFileDetailType.VelvoVikCreate.getValue(),
                        data.optString("doc_name"), "", data.optLong("size"), (byte) data.optInt("is_dir"), data.optInt("file_counts"),
                        data.optString("detail_content"), (int) now, me, server.user(me).optString("display_name"), doc.getLong("content_id")));
            } else {
                head.setProtocolid((short) ChatMessageId.DocumentSend.getValue());
                body.setDocSend(new DocumentContent(me, data.optString("doc_name"), data.optString("down_url"))
                        .setSize(data.optInt("size")).setContentId(doc.getLong("content_id")));
            }
            for (Part part : UcServer.PARTS) {
                if (part instanceof Messages) {
                    ((Messages) part).make(head, body);
                }
            }
            return doc;
        });
        // GET to_user_id, page, count: the documents of the chat between the user and to_user_id
        Routes.add(server, p2p + "/list", (me, a) -> {
            int peer = a.id("to_user_id");
            List<JSONObject> chat = new ArrayList<>();
            synchronized (documents) {
                for (JSONObject doc : documents.values()) {
                    int from = doc.getInt("user_id"), to = doc.getInt("to_user_id");
                    if (from == me && to == peer || from == peer && to == me) {
                        chat.add(0, doc);
                    }
                }
            }
            int page = (int) Math.max(1, a.num("page", 1)), count = (int) Math.max(1, a.num("count", 12));
            return new JSONArray(chat.subList(Math.min(chat.size(), (page - 1) * count), Math.min(chat.size(), page * count)));
        });
        Routes.add(server, p2p + "/info", (me, a) -> new JSONArray().put(document(a, me)));
        // POST content_id
        Routes.add(server, p2p + "/delete", (me, a) -> {
            JSONObject doc = document(a, me);
            if (doc.getInt("user_id") != me) {
                throw new Asked.Refused(10362, "only the uploader may");
            }
            synchronized (documents) {
                documents.remove(doc.getLong("content_id"));
            }
            return null;
        });
    }

    /** Whether the document is one of a chat the user is in, for the comment part. */
    boolean has(long id, int userId) {
        synchronized (documents) {
            JSONObject doc = documents.get(id);
            return doc != null && (doc.optInt("user_id") == userId || doc.optInt("to_user_id") == userId);
        }
    }

    /** A document of a chat the user is in. */
    private JSONObject document(Asked a, int me) throws Asked.Refused {
        synchronized (documents) {
            JSONObject doc = documents.get(a.num("content_id", 0));
            if (doc == null || doc.optInt("user_id") != me && doc.optInt("to_user_id") != me) {
                throw new Asked.Refused(10470, "no such document");
            }
            return doc;
        }
    }
}
