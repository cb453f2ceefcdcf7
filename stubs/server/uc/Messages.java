// Stands in for the UC server's message side: /uccserver/uccapi/message/send (the client's batches of
// Thrift messages, to users, groups or apps: zlib, up to five records [uint32 little-endian length][head + body], one ack per
// record that echoes the client's message id with the stored seq), which stores each message and
// pushes it on to the streams of its receivers (the peer of a single chat, the members of a group or
// discussion, or the one member its toPrivate names) with an AckSent (AppAck) back to the sender, and the acks the clients send (read,
// received, played), kept as each message's read state and pushed back to its sender. The message
// REST calls of the chat screens answer from what is stored: the session sync (/message/list), the
// offline messages, a chat's history (/message/content, /message/contentbyid), the messages of a
// forwarded bundle (/message/contentbyseq), the latest messages of conversations, the unread counts
// and readers of a group's messages, read marks (/message/statuschange, /message/statuschangebyid),
// the last call invitation, the group messages that mention the user (/message/atList, less those
// taken off with /message/atDelete), OA message states (and the messages apps send, e.g. OA approval requests), search in the messages (/search/list, with its total_count) and the
// feedback with its log (/common/logUpload, kept on the user as "feedback").
package uc;

import com.sellelor.uc.thrift.AckMessageID;
import com.sellelor.uc.thrift.AckMessageType;
import com.sellelor.uc.thrift.AckRead;
import com.sellelor.uc.thrift.AckSent;
import com.sellelor.uc.thrift.APIControlMessageId;
import com.sellelor.uc.thrift.APIMessageType;
import com.sellelor.uc.thrift.APIOAStatusChangeContent;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.PriType;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;
import com.sun.net.httpserver.HttpExchange;

import org.apache.thrift.TBase;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TMemoryInputTransport;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntFunction;
import java.util.zip.Inflater;

public class Messages implements Part {
    /** A user not in the group (the client's "group quit") and a group that is no more ("group ended"). */
    static final int NOT_MEMBER = 10450, GROUP_ENDED = 10243;

    private static final Map<UcServer, IntFunction<Collection<Integer>>> MEMBERS = new IdentityHashMap<>();

    /**
     * The members a group's or discussion's messages go to: the groups part of the same server sets
     * this once (group id -> the active members, or null for a group that is not there or ended).
     */
    static synchronized void members(UcServer server, IntFunction<Collection<Integer>> lookup) {
        MEMBERS.put(server, lookup);
    }

    private static synchronized Collection<Integer> membersOf(UcServer server, int groupId) {
        IntFunction<Collection<Integer>> lookup = MEMBERS.get(server);
        return lookup == null ? null : lookup.apply(groupId);
    }

    /** One stored message, as sent, with the server's seq, time and conversation. */
    static final class Stored {
        final UcMessageHead head;
        final UcMessageBody body;
        final byte[] bodyBytes;
        /** who sees it: the sender and its receivers */
        final Set<Integer> members = new LinkedHashSet<>();
        /** receivers that read it */
        final Set<Integer> readers = new HashSet<>();
        final boolean group;
        boolean revoked;

        Stored(UcMessageHead head, UcMessageBody body, byte[] bodyBytes, boolean group) {
            this.head = head;
            this.body = body;
            this.bodyBytes = bodyBytes;
            this.group = group;
        }

        int from() {
            return head.from.userID;
        }

        boolean read(int userId) {
            return userId == from() || readers.contains(userId);
        }
    }

    private UcServer server;
    private final List<Stored> stored = new ArrayList<>();
    /** user -> the seqs of the messages mentioning the user that the user took off the @ list */
    private final Map<Integer, Set<Long>> atDeleted = new HashMap<>();
    /** conversation key (a pair of users, or a group) -> conversation id */
    private final Map<String, Integer> conversations = new HashMap<>();
    private long lastSeq;

    @Override
    public void register(UcServer server) {
        this.server = server;
        synchronized (this) { // each start begins with no messages
            stored.clear();
            atDeleted.clear();
            conversations.clear();
        }
        synchronized (oaStates) {
            oaStates.clear();
        }
        server.on("/uccserver/uccapi/message/send", this::send);
        server.on("/uccserver/uccapi/message/list", this::sessionSync);
        server.on("/uccserver/uccapi/message/offline", this::offline);
        server.on("/uccserver/uccapi/message/content", this::history);
        server.on("/uccserver/uccapi/message/contentbyid", this::history);
        server.on("/uccserver/uccapi/message/contentbyseq", this::bundle);
        server.on("/uccserver/uccapi/message/latestcontents", this::latest);
        server.on("/uccserver/uccapi/message/unreadusercount", ex -> unread(ex, false));
        server.on("/uccserver/uccapi/message/unreaduserlist", ex -> unread(ex, true));
        server.on("/uccserver/uccapi/message/statuschange", this::readConversations);
        server.on("/uccserver/uccapi/message/statuschangebyid", this::readChat);
        server.on("/uccserver/uccapi/message/lastaudioinvite", this::lastAudioInvite);
        server.on("/uccserver/uccapi/message/atList", this::atList);
        server.on("/uccserver/uccapi/message/atDelete", this::atDelete);
        server.on("/uccserver/uccapi/message/oastatusbyid", this::oaStatus);
        server.on("/uccserver/uccapi/message/oastatuschangebyappid", this::oaStatusChange);
        server.on("/uccserver/uccapi/search/list", this::search);
        server.on("/uccserver/uccapi/common/logUpload", ex -> {
            JSONObject user = server.user(server.userOf(ex));
            synchronized (user) { // data={user_id, desc, log_url, phone, ...}: the user's feedback, kept on the user
                if (!user.has("feedback")) {
                    user.put("feedback", new JSONArray());
                }
                user.getJSONArray("feedback").put(new JSONObject(server.params(ex).getOrDefault("data", "{}")));
            }
            server.reply(ex, 0, null);
        });
    }

    // ---- /message/send ----

    /** POST ?user_id&session_id, body: zlib of up to five [length][head + body] records. */
    private void send(HttpExchange ex) throws Exception {
        int user = server.userOf(ex);
        byte[] batch = inflate(UcServer.readAll(ex.getRequestBody()));
        JSONArray sent = new JSONArray(), failed = new JSONArray();
        for (int off = 0; off + 4 <= batch.length; ) {
            int len = (batch[off] & 0xff) | (batch[off + 1] & 0xff) << 8 | (batch[off + 2] & 0xff) << 16
                    | (batch[off + 3] & 0xff) << 24;
            byte[] record = Arrays.copyOfRange(batch, off + 4, off + 4 + len);
            off += 4 + len;
            UcMessageHead head = new UcMessageHead();
            read(head, record);
            UcMessageBody body = new UcMessageBody();
            byte[] bodyBytes = Arrays.copyOfRange(record, record.length - head.length, record.length);
            if (head.length > 0) {
                read(body, bodyBytes);
            }
            int code = head.from == null || head.from.userID != user ? 10101 : take(user, head, body, bodyBytes);
            (code == 0 ? sent : failed).put(new JSONObject().put("code", code).put("app_id", head.appid)
                    .put("msg_id", head.id).put("conversation", head.conversation).put("seq", head.seq)
                    .put("timestamp", head.timestamp));
        }
        server.text(ex, 200, "application/json; charset=utf-8",
                new JSONObject().put("success_data", sent).put("failed_data", failed).toString());
    }

    /** Stores and routes one message of user; 0 or the error code of its ack. */
    private synchronized int take(int user, UcMessageHead head, UcMessageBody body, byte[] bodyBytes) {
        if (head.appid == AppId.AppAck.getValue()) {
            takeAck(user, head, body);
            return 0;
        }
        if (head.to == null || head.to.userID == 0) {
            // to the server itself (presence, heartbeat): nothing to route; a presence is the user's state (/user/status)
            if (body.isSetPresence() && body.presence.status != null) {
                try {
                    server.user(user).put("status", body.presence.status.getValue());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                Contacts.running().statusChanged(user);
            }
            head.seq = nextSeq();
            head.timestamp = head.seq;
            return 0;
        }
        boolean group = (head.pri & PriType.group_type.getValue()) != 0;
        Set<Integer> receivers = new LinkedHashSet<>();
        if (group) {
            Collection<Integer> members = membersOf(server, head.to.userID);
            if (members == null) {
                return GROUP_ENDED;
            }
            if (!members.contains(user)) {
                return NOT_MEMBER;
            }
            if (head.toPrivate != null && head.toPrivate.userID != 0) {
                // a group message for one member only (a group call's invitation to a user added to the call)
                if (!members.contains(head.toPrivate.userID)) {
                    return NOT_MEMBER;
                }
                receivers.add(head.toPrivate.userID);
            } else {
                receivers.addAll(members);
            }
        } else if (head.appid == AppId.AppAPI.getValue() && Apps.running().has(head.to.userID)) {
            // to an app: kept in the user's chat with it, for the app's server
        } else {
            if (server.user(head.to.userID) == null) {
                return 10404;
            }
            receivers.add(head.to.userID);
        }
        receivers.remove(user);

        head.seq = nextSeq();
        head.timestamp = head.seq;
        head.conversation = conversation(group ? "g" + head.to.userID
                : Math.min(user, head.to.userID) + ":" + Math.max(user, head.to.userID));
        Stored msg = new Stored(head, body, bodyBytes, group);
        msg.members.add(user);
        msg.members.addAll(receivers.isEmpty() ? Collections.singleton(head.to.userID) : receivers);
        stored.add(msg);
        if (body.isSetRevocation()) {
            Stored original = bySeq(body.revocation.seq);
            if (original != null && original.from() == user) {
                original.revoked = true;
            }
        }

        for (int receiver : receivers) {
            server.push(receiver, head.deepCopy(), body.deepCopy());
        }
        // the sender's copy is stored as sent, with the server's seq, time and conversation
        pushAck(user, head, AckMessageID.AckSent, new JID(0, head.from.siteID, 0));
        return 0;
    }

    /**
     * A message the server makes in the single chat of head.from and head.to (a document saved into
     * it): stored with its seq, time and conversation as if sent, and pushed to both users.
     */
    synchronized void make(UcMessageHead head, UcMessageBody body) throws Exception {
        int from = head.from.userID, to = head.to.userID;
        head.seq = nextSeq();
        head.timestamp = head.seq;
        head.conversation = conversation(Math.min(from, to) + ":" + Math.max(from, to));
        Stored msg = new Stored(head, body, new org.apache.thrift.TSerializer(new TBinaryProtocol.Factory()).serialize(body), false);
        msg.members.add(from);
        msg.members.add(to);
        stored.add(msg);
        for (int user : msg.members) {
            server.push(user, head.deepCopy(), body.deepCopy());
        }
    }

    /** An AppAck of a client: read, received or played marks of messages it got. */
    private void takeAck(int user, UcMessageHead head, UcMessageBody body) {
        if (head.protocoltype == AckMessageType.BatchAckType.getValue()) {
            for (Stored msg : stored) {
                if (msg.head.conversation == head.conversation && msg.members.contains(user) && msg.from() != user) {
                    msg.readers.add(user);
                }
            }
            return;
        }
        long seq = body.isSetAckRead() ? body.ackRead.seq : body.isSetAckReceived() ? body.ackReceived.seq : head.seq;
        Stored msg = bySeq(seq);
        if (msg == null || msg.from() == user || !msg.members.contains(user)) {
            return;
        }
        if (head.protocolid == AckMessageID.AckRead.getValue() || head.protocolid == AckMessageID.AckPlay.getValue()) {
            msg.readers.add(user);
        }
        if (head.protocolid != AckMessageID.AckSent.getValue()) {
            pushAck(msg.from(), msg.head, AckMessageID.findByValue(head.protocolid), new JID(user, head.from.siteID, 0));
        }
    }

    /** Pushes an AppAck of kind about the message of head to user, from the given JID. */
    private void pushAck(int user, UcMessageHead of, AckMessageID kind, JID from) {
        UcMessageHead ack = new UcMessageHead();
        ack.version = 0x0100;
        ack.id = of.id;
        ack.seq = of.seq;
        ack.appid = (short) AppId.AppAck.getValue();
        ack.pri = of.pri;
        ack.protocoltype = (byte) AckMessageType.DefaultType.getValue();
        ack.protocolid = (short) kind.getValue();
        ack.from = from;
        ack.to = new JID(user, of.from.siteID, 0);
        ack.conversation = of.conversation;
        ack.timestamp = of.timestamp;
        UcMessageBody body = new UcMessageBody();
        if (kind == AckMessageID.AckSent) {
            body.setAckSent(new AckSent(of.id, of.seq, of.conversation));
        } else {
            body.setAckRead(new AckRead(of.id, of.seq));
        }
        server.push(user, ack, body);
    }

    synchronized long nextSeq() {
        lastSeq = Math.max(lastSeq + 1, System.currentTimeMillis());
        return lastSeq;
    }

    private int conversation(String key) {
        return conversations.computeIfAbsent(key, k -> conversations.size() + 1);
    }

    private Stored bySeq(long seq) {
        for (Stored msg : stored) {
            if (msg.head.seq == seq) {
                return msg;
            }
        }
        return null;
    }

    // ---- the REST calls ----

    /** The messages user sees, newest first, of the given chat (null: all), in [start, end). */
    private synchronized List<Stored> visible(int user, Integer conversation, long start, long end) {
        List<Stored> list = new ArrayList<>();
        for (Stored msg : stored) {
            if (msg.members.contains(user) && !msg.revoked && (conversation == null || msg.head.conversation == conversation)
                    && msg.head.timestamp > start && (end <= 0 || msg.head.timestamp < end)) {
                list.add(msg);
            }
        }
        Collections.reverse(list);
        return list;
    }

    /** The conversation of a chat between user and a peer or a group, or null when none was held. */
    private synchronized Integer conversationWith(int user, int peer) {
        Integer conv = conversations.get("g" + peer);
        if (conv != null) {
            return conv;
        }
        return conversations.get(Math.min(user, peer) + ":" + Math.max(user, peer));
    }

    private JSONObject json(Stored msg, int viewer) throws Exception {
        UcMessageHead h = msg.head;
        JSONObject json = new JSONObject().put("id", h.id).put("seq", h.seq)
                .put("from_user_id", h.from.userID).put("from_site_id", h.from.siteID).put("from_res_id", h.from.resID)
                .put("to_user_id", h.to.userID).put("to_site_id", h.to.siteID).put("to_res_id", h.to.resID)
                .put("app_id", h.appid).put("conversation", h.conversation).put("protocol_id", h.protocolid)
                .put("protocol_type", h.protocoltype).put("pri", h.pri).put("controlPri", h.controlPri)
                .put("channelPri", h.channelPri).put("timestamp", h.timestamp)
                .put("content", Base64.getEncoder().encodeToString(msg.bodyBytes))
                .put("is_read", msg.read(viewer) ? 1 : 0);
        if (h.isSetGroupAtUsers()) {
            JSONArray at = new JSONArray();
            for (JID jid : h.groupAtUsers) {
                at.put(new JSONObject().put("userID", jid.userID).put("siteID", jid.siteID).put("resID", jid.resID));
            }
            json.put("groupat_users", at.toString());
        }
        return json;
    }

    private JSONArray array(List<Stored> list, int viewer, int count) throws Exception {
        JSONArray array = new JSONArray();
        for (Stored msg : list) {
            if (count > 0 && array.length() >= count) {
                break;
            }
            array.put(json(msg, viewer));
        }
        return array;
    }

    private static long number(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value.trim());
    }

    /** GET /message/list: the last message of each chat changed since start_time, and its unread count. */
    private void sessionSync(HttpExchange ex) throws Exception {
        int user = server.userOf(ex);
        Map<String, String> p = server.params(ex);
        int count = (int) number(p, "count");
        Map<Integer, Stored> last = new HashMap<>();
        Map<Integer, Integer> unread = new HashMap<>();
        List<Stored> latest = new ArrayList<>();
        for (Stored msg : visible(user, null, number(p, "start_time"), number(p, "end_time"))) {
            int conv = msg.head.conversation;
            if (!last.containsKey(conv)) {
                last.put(conv, msg);
                latest.add(msg);
            }
            if (!msg.read(user)) {
                unread.merge(conv, 1, Integer::sum);
            }
        }
        JSONArray status = new JSONArray();
        for (Map.Entry<Integer, Integer> e : unread.entrySet()) {
            status.put(new JSONObject().put("conv_id", e.getKey()).put("count", e.getValue()));
        }
        JSONObject data = new JSONObject().put("msg_list", array(latest, user, count))
                .put("contact_info", new JSONArray()).put("group_info", new JSONArray()).put("conv_status", status);
        server.reply(ex, 0, new JSONArray().put(data));
    }

    /** GET /message/offline: the messages to the user not read yet. */
    private void offline(HttpExchange ex) throws Exception {
        int user = server.userOf(ex);
        Map<String, String> p = server.params(ex);
        List<Stored> list = new ArrayList<>();
        for (Stored msg : visible(user, null, number(p, "start_time"), number(p, "end_time"))) {
            if (!msg.read(user)) {
                list.add(msg);
            }
        }
        server.reply(ex, 0, array(list, user, (int) number(p, "count")));
    }

    /**
     * GET /message/content (conversation) and /message/contentbyid (from_user_id, to_user_id: a peer
     * or a group): a chat's messages in the time range, newest first (oldest first with reverse=1).
     */
    private void history(HttpExchange ex) throws Exception {
        int user = server.userOf(ex);
        Map<String, String> p = server.params(ex);
        Integer conv = p.containsKey("conversation") ? Integer.valueOf((int) number(p, "conversation"))
                : conversationWith(user, (int) number(p, "to_user_id"));
        // from start_time on, that message included
        List<Stored> list = conv == null ? new ArrayList<>() : visible(user, conv, number(p, "start_time") - 1, number(p, "end_time"));
        if ("1".equals(p.get("reverse"))) {
            Collections.reverse(list);
        }
        server.reply(ex, 0, array(list, user, (int) number(p, "count")));
    }

    /**
     * GET /message/atList?at_type (the group), count, page: the group's messages the user sees that
     * mention the user (groupAtUsers) and that the user did not take off, newest first, a page of
     * count. The client keeps content_type as the chat of the mention and session_type as whose
     * avatar its tips bar shows (the sender).
     */
    private void atList(HttpExchange ex) throws Exception {
        int user = server.userOf(ex);
        Map<String, String> p = server.params(ex);
        Integer conv = conversationWith(user, (int) number(p, "at_type"));
        JSONArray data = new JSONArray();
        int count = (int) number(p, "count"), skip = (int) number(p, "page") * count;
        synchronized (this) {
            Set<Long> deleted = atDeleted.getOrDefault(user, Collections.emptySet());
            for (Stored msg : conv == null ? new ArrayList<Stored>() : visible(user, conv, 0, 0)) {
                if (msg.from() == user || !msg.head.isSetGroupAtUsers() || deleted.contains(msg.head.seq)
                        || msg.head.groupAtUsers.stream().noneMatch(jid -> jid.userID == user) || skip-- > 0) {
                    continue;
                }
                if (count > 0 && data.length() >= count) {
                    break;
                }
                data.put(new JSONObject().put("msg_id", msg.head.seq).put("session_type", msg.from())
                        .put("content_type", msg.head.to.userID).put("user_id", msg.from())
                        .put("user_name", server.user(msg.from()).optString("display_name")));
            }
        }
        server.reply(ex, 0, data);
    }

    /** POST /message/atDelete at_type, period, msg_ids=[seq]: those mentions leave the user's @ list. */
    private void atDelete(HttpExchange ex) throws Exception {
        int user = server.userOf(ex);
        JSONArray ids = new JSONArray(server.params(ex).getOrDefault("msg_ids", "[]"));
        synchronized (this) {
            Set<Long> deleted = atDeleted.computeIfAbsent(user, k -> new HashSet<>());
            for (int i = 0; i < ids.length(); i++) {
                deleted.add(ids.getLong(i));
            }
        }
        server.reply(ex, 0, null);
    }

    /** POST /message/contentbyseq data=[seq]: the message and, for a forwarded bundle, the messages it holds. */
    private void bundle(HttpExchange ex) throws Exception {
        int user = server.userOf(ex);
        JSONArray seqs = new JSONArray(server.params(ex).getOrDefault("data", "[]"));
        List<Stored> list = new ArrayList<>();
        synchronized (this) {
            for (int i = 0; i < seqs.length(); i++) {
                Stored msg = bySeq(seqs.getLong(i));
                if (msg == null || !msg.members.contains(user)) {
                    continue;
                }
                list.add(msg);
                if (msg.body.isSetMessageForward()) {
                    for (long seq : msg.body.messageForward.seqList) {
                        Stored held = bySeq(seq);
                        if (held != null) {
                            list.add(held);
                        }
                    }
                }
            }
        }
        server.reply(ex, 0, array(list, user, 0));
    }

    /** POST /message/latestcontents data=[{conversation, count}]: the latest messages by conversation. */
    private void latest(HttpExchange ex) throws Exception {
        int user = server.userOf(ex);
        JSONArray asked = new JSONArray(server.params(ex).getOrDefault("data", "[]"));
        JSONObject data = new JSONObject();
        for (int i = 0; i < asked.length(); i++) {
            JSONObject item = asked.getJSONObject(i);
            int conv = item.getInt("conversation");
            data.put(String.valueOf(conv), array(visible(user, conv, 0, 0), user, item.optInt("count")));
        }
        server.reply(ex, 0, data);
    }

    /** POST type, to_user_id, data=[seq]: per message, how many (or which) receivers have not read it. */
    private void unread(HttpExchange ex, boolean who) throws Exception {
        int user = server.userOf(ex);
        JSONArray seqs = new JSONArray(server.params(ex).getOrDefault("data", "[]"));
        JSONObject data = new JSONObject();
        synchronized (this) {
            for (int i = 0; i < seqs.length(); i++) {
                Stored msg = bySeq(seqs.getLong(i));
                if (msg == null || !msg.members.contains(user)) {
                    continue;
                }
                JSONArray users = new JSONArray();
                for (int member : msg.members) {
                    if (!msg.read(member)) {
                        users.put(member);
                    }
                }
                data.put(String.valueOf(msg.head.seq), who ? users : (Object) users.length());
            }
        }
        server.reply(ex, 0, data);
    }

    /** GET conv_ids=[conversation]: the user read these conversations. */
    private void readConversations(HttpExchange ex) throws Exception {
        int user = server.userOf(ex);
        JSONArray ids = new JSONArray(server.params(ex).getOrDefault("conv_ids", "[]"));
        synchronized (this) {
            for (int i = 0; i < ids.length(); i++) {
                for (Stored msg : stored) {
                    if (msg.head.conversation == ids.getInt(i) && msg.members.contains(user)) {
                        msg.readers.add(user);
                    }
                }
            }
        }
        server.reply(ex, 0, null);
    }

    /** POST to_user_id (a peer or a group) [, seq]: the user read the chat (up to seq). */
    private void readChat(HttpExchange ex) throws Exception {
        int user = server.userOf(ex);
        Map<String, String> p = server.params(ex);
        Integer conv = conversationWith(user, (int) number(p, "to_user_id"));
        long upTo = number(p, "seq");
        synchronized (this) {
            for (Stored msg : stored) {
                if (conv != null && msg.head.conversation == conv && msg.members.contains(user) && (upTo <= 0 || msg.head.seq <= upTo)) {
                    msg.readers.add(user);
                }
            }
        }
        server.reply(ex, 0, null);
    }

    /** GET: the latest call invitation (AppAudio) to the user that is not answered yet. */
    private void lastAudioInvite(HttpExchange ex) throws Exception {
        int user = server.userOf(ex);
        List<Stored> list = new ArrayList<>();
        for (Stored msg : visible(user, null, 0, 0)) {
            if (msg.head.appid == AppId.AppAudio.getValue() && msg.from() != user && msg.body.isSetAudioInvite()) {
                list.add(msg);
                break;
            }
        }
        server.reply(ex, 0, array(list, user, 1));
    }

    /** The state of each OA message (an app's approval request) by its seq, as its app or its receiver last set it. */
    private final Map<Long, Integer> oaStates = new HashMap<>();

    /**
     * An app's message to a user (the app's server sends it): stored in the chat of the user and the
     * app, and pushed to the user; an OA message's state is kept from its content. Returns its seq.
     */
    synchronized long fromApp(int appId, int siteId, int to, byte protocolId, UcMessageBody body) {
        UcMessageHead head = appHead(appId, siteId, to, APIMessageType.AppMsg.getValue(), protocolId);
        Stored msg = new Stored(head, body, com.sellelor.uc.mq.content.ThriftSerializer.serialize(body), false);
        msg.members.add(to);
        stored.add(msg);
        if (body.isSetApiOA()) {
            oaState(head.seq, body.apiOA.status);
        }
        server.push(to, head.deepCopy(), body.deepCopy());
        return head.seq;
    }

    /**
     * A to-do (task server) notice: its JSON as the text of a third-party message of the to-do
     * service (the login's app_config names its id) pushed to the user, to be acked and shown. It is
     * addressed to the notice's list, whose id keys the list's to-do conversation.
     */
    public static void todoNotice(int to, String json) {
        Messages messages = running();
        int list;
        try {
            list = (int) new JSONObject(json).getLong("mf_id");
        } catch (JSONException e) {
            throw new IllegalArgumentException("a notice names its list", e);
        }
        UcMessageHead head = messages.appHead(0, messages.server.site.optInt("site_id"), list, 0, 0);
        head.appid = (short) AppId.AppThirdparty.getValue();
        head.setServiceid(messages.server.site.optJSONArray("app_config").optJSONObject(0).optLong("app_id"));
        head.setControlPri((byte) 5);
        UcMessageBody body = new UcMessageBody();
        body.setText(new com.sellelor.uc.thrift.TextContent().setText(json));
        messages.server.push(to, head, body);
    }

    private UcMessageHead appHead(int appId, int siteId, int to, int protocolType, int protocolId) {
        UcMessageHead head = new UcMessageHead();
        head.version = 0x0100;
        head.seq = nextSeq();
        head.id = (int) head.seq;
        head.timestamp = head.seq;
        head.appid = (short) AppId.AppAPI.getValue();
        head.protocoltype = (byte) protocolType;
        head.protocolid = (byte) protocolId;
        head.pri = (byte) PriType.thrift_type.getValue();
        head.from = new JID(appId, siteId, 0);
        head.to = new JID(to, siteId, 0);
        head.conversation = conversation(Math.min(to, appId) + ":" + Math.max(to, appId));
        return head;
    }

    /** An app changed the state of its OA message of that seq: kept, and pushed to the message's receiver (an app control message). */
    synchronized void oaChanged(long seq, int status) {
        oaState(seq, status);
        Stored msg = bySeq(seq);
        APIOAStatusChangeContent change = new APIOAStatusChangeContent();
        change.seq = seq;
        change.newStatus = (short) status;
        change.externalData = "";
        UcMessageBody body = new UcMessageBody();
        body.setApiOAStatusChange(change);
        server.push(msg.head.to.userID, appHead(msg.from(), msg.head.from.siteID, msg.head.to.userID, APIMessageType.AppControl.getValue(),
                APIControlMessageId.OAStatusChange.getValue()), body);
    }

    /** The message part (one for the servers of the run). */
    static Messages running() {
        for (Part part : UcServer.PARTS) {
            if (part instanceof Messages) {
                return (Messages) part;
            }
        }
        throw new IllegalStateException("no message part");
    }

    /** An OA message's state on the running server (null: no such OA message). */
    public static Integer oaStateOf(long seq) {
        return running().oaState(seq);
    }

    /** An OA message's state (null: no such OA message). */
    Integer oaState(long seq) {
        synchronized (oaStates) {
            return oaStates.get(seq);
        }
    }

    void oaState(long seq, int status) {
        synchronized (oaStates) {
            oaStates.put(seq, status);
        }
    }

    /** The OA message of that seq from app_id that user got, or null. */
    private synchronized Stored oaMessage(int user, JSONObject asked) {
        Stored msg = bySeq(asked.optLong("seq"));
        return msg != null && msg.members.contains(user) && msg.from() == asked.optInt("app_id") && oaState(msg.head.seq) != null ? msg : null;
    }

    /** POST data=[{app_id, seq}]: the states of the user's OA messages, [{seq, status}]. */
    private void oaStatus(HttpExchange ex) throws Exception {
        int user = server.userOf(ex);
        JSONArray asked = new JSONArray(server.params(ex).getOrDefault("data", "[]"));
        JSONArray data = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            Stored msg = oaMessage(user, asked.getJSONObject(i));
            if (msg != null) {
                data.put(new JSONObject().put("seq", msg.head.seq).put("status", oaState(msg.head.seq)));
            }
        }
        server.reply(ex, 0, data);
    }

    /** POST data=[{app_id, seq, status}]: the user acted on these OA messages of the apps. */
    private void oaStatusChange(HttpExchange ex) throws Exception {
        int user = server.userOf(ex);
        JSONArray asked = new JSONArray(server.params(ex).getOrDefault("data", "[]"));
        JSONArray data = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            Stored msg = oaMessage(user, asked.getJSONObject(i));
            if (msg != null && asked.getJSONObject(i).has("status")) {
                oaState(msg.head.seq, asked.getJSONObject(i).getInt("status"));
                data.put(new JSONObject().put("seq", msg.head.seq).put("status", oaState(msg.head.seq)));
            }
        }
        server.reply(ex, 0, data);
    }

    /**
     * GET query, scope[, to_user_id]: the messages whose text holds the query (one hit a message);
     * with to_user_id, those of that chat only (a search in a chat).
     */
    private void search(HttpExchange ex) throws Exception {
        int user = server.userOf(ex);
        Map<String, String> p = server.params(ex);
        String query = p.getOrDefault("query", "").toLowerCase();
        Integer chat = p.containsKey("to_user_id") ? conversationWith(user, (int) number(p, "to_user_id")) : null;
        JSONArray hits = new JSONArray();
        if (!query.isEmpty() && (chat != null || !p.containsKey("to_user_id"))) {
            for (Stored msg : visible(user, chat, 0, 0)) {
                if (msg.body.isSetText() && msg.body.text.text.toLowerCase().contains(query)) {
                    hits.put(json(msg, user).put("content", msg.body.text.text).put("match_count", 1));
                }
            }
        }
        JSONObject found = new JSONObject().put("msg", chat == null ? hits : new JSONArray())
                .put("p2p_group_msg", chat == null ? new JSONArray() : hits);
        found = Found.into(found, server, user, query, chat == null);
        int total = 0; // the reply's count of what it found, which the search screen reads
        for (java.util.Iterator<String> kinds = found.keys(); kinds.hasNext(); ) {
            total += found.getJSONArray(kinds.next()).length();
        }
        server.text(ex, 200, "application/json; charset=utf-8", new JSONObject().put("code", 0).put("msg", "success")
                .put("data", new JSONArray().put(found)).put("total_count", total).toString());
    }

    // ---- codec ----

    private static void read(TBase<?, ?> into, byte[] bytes) throws Exception {
        into.read(new TBinaryProtocol(new TMemoryInputTransport(bytes), false, true));
    }

    private static byte[] inflate(byte[] zlib) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(zlib);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!inflater.finished()) {
            int n = inflater.inflate(buf);
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                break;
            }
            out.write(buf, 0, n);
        }
        inflater.end();
        return out.toByteArray();
    }
}
