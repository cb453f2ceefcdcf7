/*
 * Describes one chat in serializable form: title, session id, conversation, the peer and local
 * jids, the send flag and the chat type. It is built four ways: from the launching intent's
 * extras, from explicit values through init, from a Message, or through the Discussion and
 * Contacter factories. Each path sets localJid to the current user. The type comes from the high
 * 32 bits of sessionId, or from the message's getSessionIdHigh. The predicates compare chatType
 * against Constants, and getIntSessionId keeps the low 32 bits.
 */
package com.sellelor.uc.activity.chat;

import android.content.Intent;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageHelper;
import com.sellelor.uc.mq.content.MessageUtils;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.JID;

import java.io.Serializable;

/**
 * Identifies a chat: its session id, type, title and the jids taking part.
 */
public class ChatSession implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized sessions readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 6519149408824277598L;

    private static final String TAG = "ChatSession";

    public String title;
    public long sessionId;
    public int conversation;
    
    /**
     * toJid is the peer (a contacter or a discussion group); localJid is the signed-in user.
     */
    public JID toJid;
    public JID localJid;
    
    public boolean noSendMsg;
    
    public int chatType;
    
    public int confId;

    /**
     * Leaves every field at its default; the factories and the no-arg subclass constructor fill in
     * what they need.
     */
    protected ChatSession() {
        // empty
    }

    public ChatSession(Intent i) {

        // Missing extras fall back to 0, null or false, so an intent with no session id yields
        // chatType 0. confId is set only by this constructor.
        conversation = i.getIntExtra("extra_conversation", 0);
        title = i.getStringExtra("extra_session_title");
        sessionId = i.getLongExtra("extra_session_id", 0);
        toJid = (JID)i.getSerializableExtra("extra_chat_tojid");

        noSendMsg = i.getBooleanExtra("no_send_msg", false);
        localJid = MessageUtils.getCurrentUserJID();
        // the chat type is kept in the high 32 bits of the session id
        chatType = (int) (sessionId >> 32);
        confId = i.getIntExtra("extra_conf_id", 0);
        LogUtil.i(TAG, "Constructor->build from param: chsid = %d, stitle = %s, conv = %d, toJid - %s, noSendMsg = %b",
                sessionId, title, conversation, toJid, noSendMsg);
    }

    public ChatSession(long sessionId, String title, int conversation, JID toJid, boolean noSendMsg){
        init(sessionId, title, conversation, toJid, noSendMsg);
    }
    
    /**
     * Re-populates an existing instance in place; confId is left as it was.
     */
    public void init(long sessionId, String title, int conversation, JID toJid, boolean noSendMsg) {
        this.sessionId = sessionId;
        this.title = title;
        this.conversation = conversation;
        this.toJid = toJid;
        this.noSendMsg = noSendMsg;
        this.localJid = MessageUtils.getCurrentUserJID();
        this.chatType = (int) (sessionId >> 32);
        LogUtil.i(TAG, "init->init from param: chsid = %d, stitle = %s, conv = %d, toJid - %s, noSendMsg = %b",
                sessionId, title, conversation, toJid, noSendMsg);
    }

    /**
     * noSendMsg and confId keep their defaults here, and chatType comes from the message instead
     * of being shifted out of sessionId.
     */
    public ChatSession(Message msg) {
        this.conversation = msg.conversation;
        this.sessionId = msg.getChatSessionId();
        this.chatType = msg.getSessionIdHigh();
        this.toJid = msg.getChatJID();
        this.localJid = MessageUtils.getCurrentUserJID();

        String[] nameWithPhone = MessageHelper.getMsgTitle(MyApplication.getInstance(), msg);
        // A null or empty title array leaves title null; any phone part after index 0 is ignored.
        if (null != nameWithPhone && nameWithPhone.length >= 1) {
            this.title = nameWithPhone[0];
        }
        LogUtil.i(TAG, "Constructor->build from msg: %s", msg);
    }

    public static ChatSession fromDiscussion(Discussion discussion) {
        ChatSession session = new ChatSession();
        session.sessionId = discussion.getChatSessionId();
        session.chatType = (int) (session.sessionId >> 32);
        session.localJid = MessageUtils.getCurrentUserJID();
        session.conversation = 0;
        // The discussion's group id is used as the JID user id, with 0 as the third field.
        session.toJid = new JID(discussion.groupId, discussion.siteId, 0);
        session.noSendMsg = false;
        session.title = discussion.name;
        return session;
    }

    public static ChatSession fromContacter(Contacter contacter) {
        ChatSession session = new ChatSession();
        session.chatType = Constants.chatNormalType;
        // Message.makeKey combines the normal chat type and the contacter id into the session id.
        session.sessionId = Message.makeKey(session.chatType, contacter.contacterId);
        session.localJid = MessageUtils.getCurrentUserJID();
        session.conversation = 0;
        session.toJid = new JID(contacter.contacterId, contacter.siteId, 0);
        session.noSendMsg = false;
        session.title = contacter.name;
        return session;
    }
    
    public boolean isConfChat(){
        return chatType == Constants.meetingAppId;
    }
    
    public boolean isGroupChat(){
        // True only for the group type.
        return chatType == Constants.chatGroupType;
    }
    
    public boolean isContacterChat(){
        return chatType == Constants.chatNormalType;
    }
    
    public boolean isBroadcastChat() {
        return chatType == Constants.apiAppId;
    }
    
    /**
     * Discussion, group and cloud-file chats count as multi-user; conference chats do not.
     */
    public boolean isMultiUser(){
        return (chatType == Constants.chatDiscussionType || chatType == Constants.chatGroupType || chatType == Constants.chatCloudFileType);
    }

    public int getIntSessionId() {

        // The cast keeps only the low 32 bits; for sessionId (3L << 32) | 100 this returns 100,
        // while chatType is 3.
        return (int) sessionId;
    }

    /**
     * Falls back to 0 with a warning when toJid was never set.
     */
    public int getToUserId() {
        if (null != toJid) {
            return toJid.userID;
        }
        
        LogUtil.w(TAG, "getToId -> toJID is null, return 0");
        return 0;
    }
    
    /**
     * Non-conference chats get null; conference chats get five ConfMessageType values: chat,
     * summary, upload, deleted document and report.
     */
    public int[] getConfMsgTypes() {
        return !isConfChat() ? null : new int[]{ConfMessageType.ConfChatMsg.getValue(),
                                                ConfMessageType.ConfSummaryMsg.getValue(),
                                                com.sellelor.uc.thrift.ConfMessageType.ConfUploadMsg.getValue(),
                                                com.sellelor.uc.thrift.ConfMessageType.ConfDelDocMsg.getValue(),
                                                com.sellelor.uc.thrift.ConfMessageType.ConfReportMsg.getValue()};
    }
    
}
