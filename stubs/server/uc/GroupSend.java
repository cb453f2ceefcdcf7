// Stands in for the UC server's group send (/uccserver/uccapi/message/groupSend): one message of a user
// to several people at once, each getting it in a one-to-one chat with the sender, as the group-send
// screen (GroupMsgEditActivity through CloudFaqService.sendGroupMessage) posts it; the sender's list of
// what it group-sent (/message/groupSendList, a broadcast-assistant message each) and its deletion
// (/message/groupSendDelete), as GroupMsgListActivity asks for them.
package uc;

import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.PriType;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupSend implements Part {
    private long lastId;
    /** sender -> what it group-sent, oldest first (the list's message JSON) */
    private final Map<Integer, List<JSONObject>> sent = new HashMap<>();

    @Override
    public void register(UcServer server) {
        lastId = 0;
        sent.clear();
        // POST to_user_ids=[ids], content={content_type, content, content_desc}, time (seconds)
        Routes.add(server, "/uccserver/uccapi/message/groupSend", (me, a) -> {
            JSONArray ids = a.list("to_user_ids");
            JSONObject content = a.obj("content");
            String text = content.optString("content");
            if (text.trim().isEmpty()) {
                throw new Asked.Refused(101, "no content");
            }
            Set<Integer> to = new LinkedHashSet<>();
            for (int i = 0; i < ids.length(); i++) {
                int id = Integer.parseInt(String.valueOf(ids.get(i)).trim());
                if (server.user(id) == null) {
                    throw new Asked.Refused(10404, "no such user " + id);
                }
                if (id != me) {
                    to.add(id);
                }
            }
            if (to.isEmpty()) {
                throw new Asked.Refused(101, "no receiver");
            }
            int site = server.site.optInt("site_id");
            UcMessageBody body = new UcMessageBody().setText(new TextContent((byte) content.optInt("content_type"), text));
            long seq = next();
            JSONArray receivers = new JSONArray();
            for (int id : to) {
                receivers.put(id);
            }
            synchronized (sent) {
                sent.computeIfAbsent(me, k -> new ArrayList<>()).add(new JSONObject().put("id", seq).put("seq", seq)
                        .put("from_user_id", me).put("from_site_id", site).put("to_user_id", me).put("to_site_id", site)
                        .put("app_id", AppId.AppBroadcastAssist.getValue()).put("protocol_type", ChatMessageType.NormalChat.getValue())
                        .put("protocol_id", ChatMessageId.TextContent.getValue()).put("pri", PriType.thrift_type.getValue())
                        .put("timestamp", seq).put("to_user_ids", receivers)
                        .put("content", Base64.getEncoder().encodeToString(com.sellelor.uc.mq.content.ThriftSerializer.serialize(body))));
            }
            for (int id : to) {
                UcMessageHead head = new UcMessageHead();
                head.version = 0x0100;
                head.seq = next();
                head.id = (int) head.seq;
                head.timestamp = head.seq;
                head.appid = (short) AppId.AppChat.getValue();
                head.protocoltype = (byte) ChatMessageType.NormalChat.getValue();
                head.protocolid = (short) ChatMessageId.TextContent.getValue();
                head.pri = (byte) PriType.thrift_type.getValue();
                head.from = new JID(me, site, 0);
                head.to = new JID(id, site, 0);
                server.push(id, head, body.deepCopy());
            }
            return null;
        });
        // GET count, time (ms; 0: now), last_msg_id: the sender's group sends before them, newest first
        Routes.add(server, "/uccserver/uccapi/message/groupSendList", (me, a) -> {
            long before = a.num("time", 0), last = a.num("last_msg_id", 0);
            int count = (int) Math.max(1, a.num("count", 12));
            JSONArray page = new JSONArray();
            synchronized (sent) {
                List<JSONObject> mine = sent.getOrDefault(me, new ArrayList<>());
                for (int i = mine.size() - 1; i >= 0 && page.length() < count; i--) {
                    JSONObject msg = mine.get(i);
                    if ((before <= 0 || msg.getLong("timestamp") < before) && (last <= 0 || msg.getLong("id") < last)) {
                        page.put(msg);
                    }
                }
            }
            return page;
        });
        // POST msg_ids=[ids] or all=1
        Routes.add(server, "/uccserver/uccapi/message/groupSendDelete", (me, a) -> {
            boolean all = a.num("all", 0) == 1;
            Set<Long> ids = new LinkedHashSet<>();
            JSONArray asked = all ? new JSONArray() : a.list("msg_ids");
            for (int i = 0; i < asked.length(); i++) {
                ids.add(Long.parseLong(String.valueOf(asked.get(i)).trim()));
            }
            synchronized (sent) {
                for (Iterator<JSONObject> it = sent.getOrDefault(me, new ArrayList<>()).iterator(); it.hasNext(); ) {
                    if (all || ids.contains(it.next().getLong("id"))) {
                        it.remove();
                    }
                }
            }
            return null;
        });
    }

    private synchronized long next() {
        lastId = Math.max(lastId + 1, System.currentTimeMillis());
        return lastId;
    }
}
