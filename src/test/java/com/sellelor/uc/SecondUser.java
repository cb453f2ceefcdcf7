package com.sellelor.uc;

import android.util.Base64;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.api.ParamEncoder;
import com.sellelor.uc.api.RequestParamBuilder;
import com.sellelor.uc.api.ResponseParser;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.conf.AudioCallConference;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.mq.builder.EmojiMessageBuilder;
import com.sellelor.uc.mq.builder.MessageFactory;
import com.sellelor.uc.mq.builder.TextMessageBuilder;
import com.sellelor.uc.mq.content.ContentRouter;
import com.sellelor.uc.mq.content.MessageCodec;
import com.sellelor.uc.mq.content.ThriftSerializer;
import com.sellelor.uc.thrift.AckMessageID;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.AudioCancelCallContent;
import com.sellelor.uc.thrift.AudioChatMessageId;
import com.sellelor.uc.thrift.AudioChatMessageType;
import com.sellelor.uc.thrift.AudioInviteContent;
import com.sellelor.uc.thrift.AudioReceiveContent;
import com.sellelor.uc.thrift.AudioRecentCallContent;
import com.sellelor.uc.thrift.EmojiContent;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.PresenceType;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;

import standin.StandIns;

/**
 * A second user of the UC stand-in, beside the user on the screen: another client of the same
 * server. It signs in over the app's REST login (the app's login parameters, password encryption
 * and login reply parser), reads its push stream and sends on /message/send, building and coding
 * messages with the app's own builders and Thrift codec. Use: {@code SecondUser b =
 * SecondUser.signIn("bob@example.com", "Bob#2026"); b.sendText(1001, "hi"); Message m =
 * b.await(x -> ..., 60000); b.close();}
 */
public final class SecondUser implements AutoCloseable {

    /** The user as the login reply gave it (contacterId, siteId, loginSessionID, ...). */
    public final UserInfo info;
    private final List<Message> received = new ArrayList<>();
    private volatile boolean closed;

    private SecondUser(UserInfo info) {
        this.info = info;
    }

    /** Signs in on the running UC stand-in (StandIns.uc()) and opens the user's push stream. */
    @SuppressWarnings("unchecked")
    public static SecondUser signIn(String account, String password) throws Exception {
        String encrypted = ServerApi.getInstance().encryptPassword(account, password);
        String form = ParamEncoder.encodeParams(
                new RequestParamBuilder().buildLoginParams(account, encrypted, 1, "second-user", null, true), "UTF-8");
        JSONObject reply = new JSONObject(new String(post(StandIns.uc().url() + "/uccserver/uccapi/user/login", form.getBytes("UTF-8"),
                "application/x-www-form-urlencoded"), StandardCharsets.UTF_8));
        if (reply.getInt("code") != 0) {
            throw new IllegalStateException("sign-in of " + account + " refused: " + reply);
        }
        Map<String, Object> data = new ResponseParser().parseLoginResponse(reply);
        SecondUser user = new SecondUser((UserInfo) data.get("profile"));
        user.openStream();
        return user;
    }

    public int id() {
        return info.contacterId;
    }

    public JID jid() {
        return new JID(info.contacterId, info.siteId, 0);
    }

    /** Sends a text to a user (a single chat). */
    public Message sendText(int toUserId, String text) throws Exception {
        return send(Constants.chatNormalType, toUserId, new TextContent((byte) TextContentType.PlainText.getValue(), text));
    }

    /**
     * Sends a content (TextContent, EmojiContent, MediaContent, DocumentContent, ...) to a chat of the given type
     * (Constants.chatNormalType with a user id, chatGroupType or chatDiscussionType with a group id),
     * built by the app's message builders, mentioning the users given (groupAtUsers); returns the
     * message with the server's seq and conversation, or throws when the server refused it.
     */
    public Message send(int chatType, int toId, Object content, JID... mentioned) throws Exception {
        ChatSession session = new ChatSession(Message.makeKey(chatType, toId), "", 0,
                new JID(toId, info.siteId, 0), false);
        session.localJid = jid();
        Message msg = content instanceof TextContent ? TextMessageBuilder.getInstance().build(session, content)
                : content instanceof EmojiContent ? EmojiMessageBuilder.getInstance().build(session, content)
                : MessageFactory.buildChatMessage(session, content);
        if (mentioned.length > 0) {
            msg.groupAtUsers = new java.util.ArrayList<>(java.util.Arrays.asList(mentioned));
        }
        return post(msg);
    }

    /**
     * Calls a user in the app as the app's call screen does: a call conference of this user on the
     * server, and its invitation (AppAudio) to the callee; returns the conference id.
     */
    public int call(int toUserId) throws Exception {
        int conference = callConference("createCallConference", 0).getInt("tempConferenceId");
        sendAudio(toUserId, AudioChatMessageId.AudioInvite, UcMessageBody._Fields.AUDIO_INVITE,
                new AudioInviteContent(String.valueOf(conference), id(), ""));
        return conference;
    }

    /** Answers a call this user was invited to, as the app's call screen does: joins its conference and tells the caller. */
    public void answer(int fromUserId, int conference) throws Exception {
        callConference("joinCallConference", conference);
        sendAudio(fromUserId, AudioChatMessageId.AudioReceive, UcMessageBody._Fields.AUDIO_RECEIVE,
                new AudioReceiveContent(String.valueOf(conference), id()));
    }

    /** Cancels this user's call before it is answered, as the app's call screen does: the cancel to the callee, and leaving the conference. */
    public void cancelCall(int toUserId, int conference) throws Exception {
        sendAudio(toUserId, AudioChatMessageId.AudioCancelCall, UcMessageBody._Fields.CALL_CANCEL, new AudioCancelCallContent());
        callConference("leaveCallConference", conference);
    }

    /** Ends this user's side of an answered call: the recent-call notice (its seconds) to the peer, and leaving the conference. */
    public void endCall(int toUserId, int conference, int seconds) throws Exception {
        sendAudio(toUserId, AudioChatMessageId.AudioRecentCall, UcMessageBody._Fields.CALL_RECENT, new AudioRecentCallContent(seconds));
        callConference("leaveCallConference", conference);
    }

    /** A 1:1 call's signal, with the head the app's audio message sender gives it. */
    private void sendAudio(int toUserId, AudioChatMessageId kind, UcMessageBody._Fields field, Object content) throws Exception {
        Message msg = new Message();
        msg.version = 256;
        msg.timestamp = System.currentTimeMillis();
        msg.appId = (short) AppId.AppAudio.getValue();
        msg.pri = com.sellelor.uc.biz.msgmgr.MessageSender.getAudioMessageFlags(Constants.chatNormalType);
        msg.protocolType = (byte) AudioChatMessageType.DefaultType.getValue();
        msg.protocolId = (short) kind.getValue();
        msg.from = jid();
        msg.to = new JID(toUserId, info.siteId, 0);
        msg.content = content;
        msg.contentFieldId = field.getThriftFieldId();
        msg.seq = TimeUtil.createSeq();
        post(msg);
    }

    /** A request of the call conference service (uniform/rs/call) for this user, made from the app's conference model; its data. */
    private JSONObject callConference(String request, int conference) throws Exception {
        AudioCallConference conf = new AudioCallConference();
        conf.userId = id();
        conf.sessionId = info.loginSessionID;
        conf.tempConferenceId = conference;
        JSONObject json = request.startsWith("create") ? conf.toBasicJson() : request.startsWith("join") ? conf.toReserveJson() : conf.toTempUserJson();
        JSONObject reply = new JSONObject(new String(post(StandIns.uc().url() + "/uniform/rs/call/" + request,
                json.toString().getBytes(StandardCharsets.UTF_8),
                "application/json; charset=utf-8"), StandardCharsets.UTF_8));
        if (reply.getInt("code") != 0) {
            throw new IllegalStateException(request + " refused: " + reply);
        }
        return reply.getJSONObject("data");
    }

    /** Posts a built message; returns it with the server's seq and conversation, or throws when the server refused it. */
    private Message post(Message msg) throws Exception {
        if (msg.id == 0) {
            msg.id = (int) msg.seq;
        }
        JSONObject ack = post(ThriftSerializer.serializeMessage(ThriftSerializer.toMessageHead(msg), ContentRouter.dispatchPack(msg)));
        msg.seq = ack.getLong("seq");
        msg.conversation = ack.getInt("conversation");
        msg.timestamp = ack.getLong("timestamp");
        return msg;
    }

    /** Sets this user's state as the app's status screen does: the app's presence message (AppPresence) from this user. */
    public void setStatus(PresenceType status) throws Exception {
        Message msg = MessageCodec.decodeMessage(MessageFactory.buildStatusMsg(status, ""));
        msg.from = jid();
        post(msg);
    }

    /** Tells the server this user read a message it received (an AppAck read); its sender learns it. */
    public void read(Message msg) throws Exception {
        post(ThriftSerializer.serializeMessage(ackHead(msg), MessageFactory.buildAckBody(msg, AckMessageID.AckRead)));
    }

    /** Stores bytes on the file server; returns the download URL a media or file message carries. */
    public String upload(String name, byte[] bytes) throws Exception {
        String base = StandIns.uc().url() + "/ucfserver";
        HttpsURLConnection conn = open(base + "/up?a=8&u=" + id() + "&k=" + enc(info.loginSessionID) + "&nam=" + enc(name) + "&off=0");
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(bytes);
        }
        String fid = conn.getHeaderField("X-Tang-File-Id");
        if (conn.getResponseCode() != 200 || !"0".equals(conn.getHeaderField("X-Tang-Result")) || fid == null) {
            throw new IllegalStateException("upload refused: " + conn.getHeaderField("X-Tang-Error-Code"));
        }
        return base + "/hddown?fid=" + enc(fid) + "&u=" + id();
    }

    /** The bytes at a download URL (as the file server serves them). */
    public byte[] download(String url) throws Exception {
        HttpsURLConnection conn = open(url);
        try (InputStream in = conn.getInputStream()) {
            return readAll(in);
        }
    }

    /**
     * Waits up to ms for a pushed message (chat, ack, ...) that matches; null when none came. The app
     * on the screen keeps running meanwhile (its main looper's tasks run).
     */
    public Message await(Predicate<Message> which, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            synchronized (received) {
                for (Message msg : received) {
                    if (which.test(msg)) {
                        return msg;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                received.wait(Math.min(left, 100));
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** The pushed messages so far, decoded by the app's codec. */
    public List<Message> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Posts a JSON body with this user's session to a path of the UC stand-in (e.g. the conference service); returns the reply. */
    public JSONObject call(String path, JSONObject body) throws Exception {
        body.put("userId", id()).put("sessionId", info.loginSessionID);
        return new JSONObject(new String(post(StandIns.uc().url() + path, body.toString().getBytes(StandardCharsets.UTF_8),
                "application/json; charset=utf-8"), StandardCharsets.UTF_8));
    }

    /** Signs out (the server then ends the user's stream). */
    @Override
    public void close() {
        closed = true;
        try {
            post(StandIns.uc().url() + "/uccserver/uccapi/user/logout?session_id=" + enc(info.loginSessionID), new byte[0],
                    "application/x-www-form-urlencoded");
        } catch (Exception e) {
            // the server stopped already
        }
    }

    // ---- the wire ----

    /** The app's ack head for a message this user got, sent from this user. */
    private UcMessageHead ackHead(Message msg) {
        UcMessageHead head = MessageFactory.buildAckHead(msg, AckMessageID.AckRead);
        head.from = jid();
        return head;
    }

    /** Posts one message (head + body) as a batch of one; returns its ack, or throws on a refusal. */
    private JSONObject post(byte[] record) throws Exception {
        byte[] batch = new byte[4 + record.length];
        for (int i = 0; i < 4; i++) {
            batch[i] = (byte) (record.length >> (8 * i));
        }
        System.arraycopy(record, 0, batch, 4, record.length);
        Deflater deflater = new Deflater();
        deflater.setInput(batch);
        deflater.finish();
        ByteArrayOutputStream zlib = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            zlib.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        String url = StandIns.uc().url() + "/uccserver/uccapi/message/send?user_id=" + id() + "&session_id=" + enc(info.loginSessionID);
        JSONObject reply = new JSONObject(new String(post(url, zlib.toByteArray(), "text/html; charset=utf-8"), StandardCharsets.UTF_8));
        JSONArray sent = reply.getJSONArray("success_data");
        if (sent.length() != 1) {
            throw new IllegalStateException("message refused: " + reply.getJSONArray("failed_data"));
        }
        return sent.getJSONObject(0);
    }

    private void openStream() throws Exception {
        android.net.Uri ucas = android.net.Uri.parse(info.ucasAddress);
        String url = ucas.getScheme() + "://" + ucas.getHost() + (ucas.getPort() > 0 ? ":" + ucas.getPort() : "")
                + "/stream?cname=" + enc(info.channelName) + "&token=" + enc(info.loginSessionID);
        HttpsURLConnection stream = open(url);
        stream.setReadTimeout(0);
        stream.setRequestProperty("uc_ctype", "2");
        stream.setRequestProperty("uc_uid", String.valueOf(id()));
        if (stream.getResponseCode() != 200) {
            throw new IllegalStateException("stream refused: " + stream.getResponseCode());
        }
        final BufferedReader reader = new BufferedReader(new InputStreamReader(stream.getInputStream(), StandardCharsets.UTF_8));
        Thread t = new Thread(() -> {
            try {
                for (String line; !closed && (line = reader.readLine()) != null; ) {
                    JSONObject json = new JSONObject(line);
                    if (!"data".equals(json.optString("type"))) {
                        continue;
                    }
                    byte[] raw = readAll(new InflaterInputStream(new java.io.ByteArrayInputStream(
                            Base64.decode(json.getString("content"), Base64.DEFAULT)), new Inflater(true)));
                    Message msg = MessageCodec.decodeMessage(raw);
                    if (msg != null) {
                        synchronized (received) {
                            received.add(msg);
                            received.notifyAll();
                        }
                    }
                }
            } catch (Exception e) {
                // the stream ended (signed out, or the server stopped)
            }
        }, "second-user-" + id());
        t.setDaemon(true);
        t.start();
    }

    private static HttpsURLConnection open(String url) throws Exception {
        HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
        NetworkUtil.setupConnection(conn);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        return conn;
    }

    private static byte[] post(String url, byte[] body, String type) throws Exception {
        HttpsURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", type);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IllegalStateException(url.substring(0, url.indexOf('?') < 0 ? url.length() : url.indexOf('?'))
                    + ": HTTP " + conn.getResponseCode());
        }
        try (InputStream in = conn.getInputStream()) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }
}
