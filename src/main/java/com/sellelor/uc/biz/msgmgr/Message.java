/*
 * Holds one message as a serializable record: header fields (ids, priorities, protocol type and
 * id, application id), a content object, sender and receiver JIDs, and local display and send
 * state. getChatSessionId derives a 64-bit conversation key from appId, protocolType and the
 * participants through makeKey, with the conversation type in the high 32 bits and a peer, group
 * or other id in the low bits, and caches it in sessionId. getSessionIdInt, getSessionIdHigh,
 * getSessionUserId and getChatJID all build on that key. Most is* predicates classify the message
 * by appId, protocolType, protocolId or the runtime type of the content that getContent unwraps
 * from a ConfChatContent by protocolId. Static helpers translate between SessionType values,
 * conversation type constants and numeric session codes, and equality prefers the sequence number
 * and otherwise falls back to sender plus message id.
 */
package com.sellelor.uc.biz.msgmgr;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.CalendarUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.biz.appcenter.BBSUtil;
import com.sellelor.uc.biz.appcenter.TudouManager;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.mq.UcacClient;
import com.sellelor.uc.mq.builder.MessageFactory;
import com.sellelor.uc.mq.builder.CloudFileMessageBuilder;
import com.sellelor.uc.mq.content.ThriftSerializer;
import com.sellelor.uc.thrift.APIFileContent;
import com.sellelor.uc.thrift.APIImageContent;
import com.sellelor.uc.thrift.APIMessageType;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.AudioChatMessageType;
import com.sellelor.uc.thrift.CalendarMessageType;
import com.sellelor.uc.thrift.ChannelPriType;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.CloudFileContent;
import com.sellelor.uc.thrift.CloudFileMessageId;
import com.sellelor.uc.thrift.CodeCreateContent;
import com.sellelor.uc.thrift.ConfChatContent;
import com.sellelor.uc.thrift.ConfChatMessageId;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.ConfUploadContent;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.EmojiContent;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.IQInviteContent;
import com.sellelor.uc.thrift.InstantConfInviteMessageId;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.LinkShareContent;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.MessageForwardContent;
import com.sellelor.uc.thrift.PriType;
import com.sellelor.uc.thrift.ReportContent;
import com.sellelor.uc.thrift.SessionType;
import com.sellelor.uc.thrift.SummaryCreateContent;
import com.sellelor.uc.thrift.SystemProtoMessageType;
import com.sellelor.uc.thrift.TextContent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 存储消息的数据结构
 */
public class Message implements Serializable, Comparable
{
    private static final long serialVersionUID = -5211270990225277400L;
    /**
     * 消息id
     */
    public int id;
    /**
     * 版本
     */
    public short version;
    /**
     * 优先级控制位
     */
    public byte pri;
    /**
     * 消息的协议类型
     */
    public byte protocolType;
    /**
     * 消息协议id
     */
    public short protocolId;
    /**
     * 消息所属应用类型
     */
    public short appId;
    /**
     * 消息内容
     */
    public Object content;
    /**
     * 消息发送接收时间
     */
    public long timestamp;
    /**
     * 对话id
     */
    public int conversation;
    /**
     * 消息发送者
     */
    public JID from;
    /**
     * 消息接收者
     */
    public JID to;
    /**
     * 消息序号
     */
    public long seq;
    /**
     * 消息状态
     */
    public byte state;
    /**
     * 内容字段标识
     */
    public short contentFieldId;
    /**
     * 消息控制优先级
     */
    public byte controlPri;
    /**
     * 通道优先级
     */
    public short channelPri;
    /**
     * 该消息是否持久化，默认是true
     */
    public boolean persist = true;
    /**
     * 是否at我
     */
    public byte atFlag;
    /**
     * at的用户集合
     */
    public List<JID> groupAtUsers;
    /**
     * 业务id
     */
    public long serviceId;
    /**
     * 标签
     */
    public String tag;
    /**
     * 扩展内容
     */
    public String extra;
    /**
     * 未读数，默认是-1
     */
    public int unReadCount = -1;
    /** 内容无法解码的消息仍留在列表中，以此标记 */
    public boolean parseFailed;
    /**
     * 私聊消息接收人
     */
    public JID toPrivate;
    /**
     * Printed by toString under the msgContent label; the decoded content object itself lives in
     * content.
     */
    public String msgContent;
    /**
     * 消息内容长度
     */
    public int contentLen;
    public String ext;
    public int flags;
    public int extraType;
    public int[] ids;
    /**
     * 聊天会话id
     */
    private long sessionId;
    /**
     * Starts at -1 rather than 0.
     */
    public long lastId = -1;
    /**
     * 语音转文本状态：0-未转换 1-转换中 2-已转换 3-转换失败
     */
    public int voiceToTextStatus;
    /**
     * 语音转换得到的文本
     */
    public String voiceText;
    /**
     * 翻译状态：0-不显示 1-翻译中 2-已翻译 3-翻译失败
     */
    public int translateState;
    /**
     * 翻译结果
     */
    public String translateText;
    /**
     * 会话草稿（会话列表的最后一条消息带出）
     */
    public String draft;
    /**
     * 是否需要通知、是否需要保存（推送处理时设置）
     */
    public boolean needNotify = true;
    /**
     * Defaults to true like needNotify; skipNotify below starts false.
     */
    public boolean needSave = true;
    public boolean skipNotify;
    /**
     * 是否是本人在其他端的操作
     */
    public boolean selfOperated;
    /**
     * 消息相关的用户id（需要加载名字）
     */
    public int[] receiverIds;
    /**
     * 置顶序号
     */
    public String topIndex;
    /**
     * 会议id（无消息内容时由服务器给出）
     */
    public long eventId;
    /**
     * 服务器给出的显示文本（搜索结果）
     */
    public String displayText;
    /**
     * 有效时间（本地构建的群组通知消息设置）
     */
    public int validTime;
    /**
     * 消息的发送选项（聊天界面设置）
     */
    public int sendOption;
    /**
     * 群发消息的接收人
     */
    public List<JID> receivers;

    /**
     * Defaults every message to the control priority built from four true flags and to channel 0;
     * the full constructor runs this first and then overwrites both with its arguments.
     */
    public Message()
    {
        controlPri = MessageFactory.toControlPri(true, true, true, true);
        channelPri = (short)ChannelPriType.channel0.getValue();
    }

    /**
     * @param id
     * @param version
     * @param pri
     * @param protocoltype
     * @param protocolid
     * @param appid
     * @param msgContent
     * @param timestamp
     * @param conversation
     * @param from
     * @param to
     * @param seq
     * @param state
     * @param contentFieldId
     * @param controlPri
     * @param channelPri
     * @param toPrivate
     */
    public Message(int id, short version, byte pri, byte protocoltype, short protocolid, short appid, Object msgContent, long timestamp, int conversation,
        JID from, JID to, long seq, int state, short contentFieldId, byte controlPri, short channelPri, JID toPrivate)
    {
        // Runs the no-argument constructor first so every default is in place before the argument
        // values are copied over it.
        this();
        this.id = id;
        this.version = version;
        this.pri = pri;
        this.protocolType = protocoltype;
        this.protocolId = protocolid;
        this.appId = appid;
        this.content = msgContent;
        this.timestamp = timestamp;
        this.conversation = conversation;
        this.from = from;
        this.to = to;
        this.seq = seq;
        // The int argument is narrowed to a byte, so only its low 8 bits are kept.
        this.state = (byte)state;
        this.contentFieldId = contentFieldId;
        this.controlPri = controlPri;
        this.channelPri = channelPri;
        this.toPrivate = toPrivate;
    }

    @Override
    public String toString()
    {
        String contentDisplay = "";
        if (content != null)
        {
            // Caps the printed content at its first 1000 characters so very large contents do not
            // flood the log.
            contentDisplay = content.toString().length() > 1000 ? content.toString().substring(0, 1000) : content.toString();
        }
        // Prints the sessionId field directly rather than calling getChatSessionId, so it shows 0
        // until the key has been computed or set.
        return "Message [id=" + id + ", version=" + version + ", pri=" + pri + ", protocoltype=" + protocolType + ", protocolid=" + protocolId + ", appid="
            + appId + ", msgContent=" + msgContent + ", timestamp=" + timestamp + ", conversation=" + conversation + ", from=" + from + ", to=" + to + ", seq="
            + seq + ", chatSessionID=" + sessionId + ", state=" + state + ", contentLen= " + contentLen + ", contentFieldId=" + contentFieldId
            + ", toPrivate=" + toPrivate + ", controlPri=" + controlPri + ", channelPri=" + channelPri + ", groupAtUsers=" + groupAtUsers
            + ", serviceId=" + serviceId
            + ", content=" + contentDisplay + ", unReadCount= " + unReadCount + "]";
    }

    /**
     * Mixes only the sender's user id (0 when from is null) and the message id; seq does not enter
     * the hash. Example: userID 7 and id 3 give 31 * (31 + 7) + 3 = 1181.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        int hashCode = 0;
        if (from != null)
        {
            hashCode = from.userID;
        }
        result = prime * result + hashCode;
        result = prime * result + id;
        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }

        Message remoteMsg = (Message)obj;

        // When both sides carry a positive seq, the answer depends on seq alone and sender and id
        // are ignored.
        if (seq > 0 && remoteMsg.seq > 0)
        {
            if (seq != remoteMsg.seq)
                return false;
            else
                return true;
        }

        // Without a usable seq, a null sender on either side makes two distinct objects unequal
        // even if every other field matches.
        if (from == null || remoteMsg.from == null)
        {
            return false;
        }
        // seq号不可用时，比较发送者和消息id
        if (!(from.equals(remoteMsg.from)))
        {
            return false;
        }

        // Reached only when both senders are non-null and equal, so the message id decides.
        return id == remoteMsg.id;
    }

    /**
     * Orders by timestamp ascending and breaks ties by seq only when both seqs are positive;
     * otherwise equal timestamps compare as 0. A null argument returns -1. Example: both at
     * timestamp 100 with seq 5 and 9 gives -1.
     */
    public int compareByTime(Message msg)
    {
        if (msg == null)
        {
            return -1;
        }
        if (timestamp > msg.timestamp)
        {
            return 1;
        }
        else if (timestamp < msg.timestamp)
        {
            return -1;
        }
        else
        {
            if (seq > 0 && msg.seq > 0)
            {
                if (seq > msg.seq)
                    return 1;
                else if (seq < msg.seq)
                    return -1;
            }
            return 0;
        }
    }

    /**
     * 获得单聊对方的id
     * @param selfId 自己的id
     */
    private int getPeerUserId(int selfId)
    {
        // Returns whichever side is not selfId; for a message the user sent to themself both sides
        // match and the receiver's id is returned.
        return from.userID == selfId ? to.userID : from.userID;
    }

    /**
     * 获取chatsession的id
     */
    public long getChatSessionId()
    {
        // Starts from the cached value, so any branch below that assigns nothing leaves the
        // previous cache in place when it is stored at the end.
        long chatsessionid = sessionId;
        // Only a positive cached key is trusted; 0 or a negative value sends every call through
        // the full derivation again.
        if (sessionId > 0)
            return sessionId;

        // The logged-in user's id, needed to tell which side of a one-to-one message is the peer.
        int me = MyApplication.getInstance().getAppUserId();
        if (appId == AppId.AppChat.getValue())
        {
            if (protocolType == ChatMessageType.NormalChat.getValue())
            {
                // One-to-one chats are keyed by the other person's id, so messages in both
                // directions land in the same session.
                chatsessionid = makeKey(Constants.chatNormalType, getPeerUserId(me));
            }
            else if (protocolType == ChatMessageType.DiscussionChat.getValue())
            {
                // Discussion, group and cloud-file chats are keyed by the receiver, which holds
                // the group's id.
                chatsessionid = makeKey(Constants.chatDiscussionType, to.userID);
            }
            else if (protocolType == ChatMessageType.GroupChat.getValue())
            {
                chatsessionid = makeKey(Constants.chatGroupType, to.userID);
            }
            else if (protocolType == ChatMessageType.CloudFileChat.getValue())
            {
                chatsessionid = makeKey(Constants.chatCloudFileType, to.userID);
            }
        }
        else if (appId == AppId.AppOrganization.getValue())
        {
            // The low word is fixed at 0, so every organization message shares a single session.
            chatsessionid = makeKey(Constants.organizationAppId, 0);
        }
        else if (appId == AppId.AppMeeting.getValue())
        {
            // Invites join the inviter's one-to-one session only when they are IQInvite messages
            // from someone else; any other invite keeps the starting value.
            if (protocolType == ConfMessageType.NormalInstantConfInviteMsg.getValue())
            {
                if (protocolId == InstantConfInviteMessageId.IQInvite.getValue() && (from.userID != me))
                {
                    chatsessionid = makeKey(Constants.chatNormalType, getPeerUserId(me));
                }
            }
            else if (protocolType == ConfMessageType.DiscussionInstantConfInviteMsg.getValue())
            {
                if (protocolId == InstantConfInviteMessageId.IQInvite.getValue() && from.userID != me)
                {
                    chatsessionid = makeKey(Constants.chatDiscussionType, to.userID);
                }
            }
            else
            {
                // Other meeting messages are keyed by the high 32 bits of the conference id that
                // MessageHelper extracts.
                long confID = MessageHelper.getConfId(this);
                chatsessionid = makeKey(Constants.meetingAppId, (int)(confID >> 32));
            }
        }
        else if (appId == AppId.AppNotify.getValue())
        {
            // Group reminders are filed under the discussion session of the receiver rather than
            // under the notification app.
            if (protocolType == SystemProtoMessageType.GroupRemind.getValue())
            {
                chatsessionid = makeKey(Constants.chatDiscussionType, to.userID);
            }
            else
            {
                // Each notification protocol type gets its own session, keyed by protocolType.
                chatsessionid = makeKey(Constants.notifyAppId, protocolType);
            }
        }
        else if (appId == AppId.AppFiletransfer.getValue())
        {
            chatsessionid = makeKey(Constants.chatNormalType, getPeerUserId(me));
        }
        else if (appId == AppId.AppAudio.getValue())
        {
            if (protocolType == AudioChatMessageType.DefaultType.getValue())
            {
                chatsessionid = makeKey(Constants.chatNormalType, getPeerUserId(me));
            }
            else if (protocolType == AudioChatMessageType.AudioCallRecord.getValue())
            {
                // A call record whose sender and receiver are the same user is filed under the
                // phone-number session instead of a peer session.
                if (from.userID == to.userID)
                {
                    // The phone number is parsed as a long (0 when unparsable) and masked to its
                    // low 31 bits so the int stays non-negative. Example: 5000000000 masks to
                    // 705032704.
                    chatsessionid = makeKey(Constants.audioUnfamiliarType, (int)(StringUtil2.parseLong(MessageHelper.getPhoneNum(this), 0L) & 0x7fffffffL));
                }
                else
                {
                    chatsessionid = makeKey(Constants.chatNormalType, getPeerUserId(me));
                }
            }
            else if (protocolType == AudioChatMessageType.AudioUnfamiliarCallRecord.getValue())
            {
                // Calls from unknown numbers always use the phone-number session, keyed the same
                // way as above.
                chatsessionid = makeKey(Constants.audioUnfamiliarType, (int)(StringUtil2.parseLong(MessageHelper.getPhoneNum(this), 0L) & 0x7fffffffL));
            }
            else if (protocolType == AudioChatMessageType.DiscussionType.getValue())
            {
                chatsessionid = makeKey(Constants.chatDiscussionType, to.userID);
            }
            else if (protocolType == AudioChatMessageType.GroupType.getValue())
            {
                chatsessionid = makeKey(Constants.chatGroupType, to.userID);
            }
        }
        else if (appId == AppId.AppCalendar.getValue())
        {
            chatsessionid = makeKey(Constants.chatNormalType, getPeerUserId(me));
        }
        else if (appId == AppId.AppAPI.getValue())
        {
            if (protocolType == APIMessageType.AppMsg.getValue())
            {
                // With the direct_type bit set in pri the receiver is the key; otherwise the
                // sender is, so replies and incoming app messages meet in one session.
                if ((pri & PriType.direct_type.getValue()) == PriType.direct_type.getValue())
                    chatsessionid = makeKey(Constants.apiAppId, to.userID);
                else
                    chatsessionid = makeKey(Constants.apiAppId, from.userID);
            }
        }
        else if (appId == AppId.AppTodoTask.getValue())
        {
            // 待办消息不更新会话id
        }
        else if (appId == AppId.AppThirdparty.getValue())
        {
            if (serviceId == TudouManager.getInstance().getTodoServiceId())
            {
                chatsessionid = makeKey(Constants.todoAppId, to.userID);
            }
        }
        else if (appId == AppId.AppRoomManagement.getValue())
        {
            chatsessionid = makeKey(Constants.roomAppId, to.userID);
        }
        else
        {
            // Unknown app ids store 0, which is not cached as valid, so the next call derives
            // again.
            chatsessionid = 0;
        }
        // Stores whatever was chosen so later positive results are returned directly by the early
        // exit above.
        this.sessionId = chatsessionid;
        return chatsessionid;
    }

    public int getSessionUserId()
    {
        // Conference messages report the receiver's user id; all others report the low word of the
        // session key.
        if (isConfMessage())
        {
            return to.userID;
        }
        else
        {
            return getSessionIdInt();
        }
    }
    
    /**
     * A positive value here short-circuits getChatSessionId from then on; 0 or negative forces it
     * to derive the key again.
     */
    public void setChatSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * 获取chatsession，id低位
     */
    public int getSessionIdInt()
    {
        // The low 32 bits: the peer, group or protocol id, or 0 for organization messages.
        long chatsessionid = getChatSessionId();
        return (int)chatsessionid;
    }

    /**
     * 获取chatsession，id高位
     */
    public int getSessionIdHigh()
    {
        // The high 32 bits: the conversation type constant passed to makeKey.
        long chatsessionid = getChatSessionId();
        return (int)(chatsessionid >> 32);
    }

    /**
     * 消息本地唯一索引构造公式，发送者userId和消息id拼装
     */
    public long getMsgKey()
    {
        // Sender user id in the high 32 bits and message id in the low bits. Example: userID 2 and
        // id 5 give 8589934597; isSending looks up send and upload queues with this key.
        return ((long)(from.userID)) << 32 | (long)id;
    }

    /**
     * 当前消息是否为当前登录账号发送
     * @return  true-是  false- 否
     */
    public boolean isFromSelf()
    {
        // Compares only the user id, so messages sent by the same account from another device also
        // count as from self; isSelfUser is the stricter test.
        return from.userID == MyApplication.getInstance().getAppUserId();
    }

    /**
     * 获取描述，可多线程
     * @param args
     */
    public String getDesc(Object... args)
    {
        // A null description from the helper becomes an empty string so callers can display the
        // result directly.
        String res = MessageHelper.getMsgDesc(MyApplication.getInstance(), this, args);
        if (res == null)
            return "";
        return res;
    }

    /**
     * 获取发送消息发送失败状态
     * @return  true-是  false- 否
     */
    public boolean isSendFailed()
    {
        // True for a state-0 message that is no longer in flight, i.e. one that was never sent.
        return !isSending() && state == 0;
    }

    /**
     * 获取消息发送中状态
     * @return  true-正在发送 false- 非发送消息或者发送失败或者已发送
     */
    public boolean isSending() {
        // Messages whose state is not 0 are never reported as sending, whatever the queues hold.
        LogUtil.log("Message", " isSending state start-> state = %s", state);
        if (this.state != 0)
            return false;
        // 判断发送消息是否在队列中
        boolean bIsSending = MessageSender.isWaitingForAck(getMsgKey());
        LogUtil.log("Message", " isSending state -> isSending = %s", bIsSending);
        if (!bIsSending) {
            // 判断文件消息是否在上传队列中
            if (FileTransportManager.instance().getFsUploadCallByLocalKey(getMsgKey()) != null) {
                LogUtil.log("Message", " isSending state -> FSUploadCallBack is not null ");
                return true;
            } else {
                LogUtil.log("Message", " isSending state -> FSUploadCallBack is  null ");
                return false;
            }
        }

        return bIsSending;
    }

    /**
     * 判断当前消息是否为多媒体消息
     * @return  true-多媒体消息 false-非多媒体消息
     */
    public boolean isMediaMessage()
    {
        // API images count only when MessageSender reports local content; API files always count.
        // Chat media count whether local or on the file server (the menu's copy and voice-to-text
        // download what is not local).
        if (content instanceof APIImageContent)
        {
            // API images count only when the sender helper reports local content; API files count
            // unconditionally.
            return MessageSender.isLocalImageContent((APIImageContent)content);
        }
        else if (content instanceof APIFileContent)
        {
            return true;
        }
        else if (content instanceof MediaContent)
        {
            return true;
        }
        else if (content instanceof ConfChatContent)
        {
            // Only the media variant of a conference chat can count; other conference chat kinds
            // fall through to false.
            if (protocolId == ConfChatMessageId.MediaType.getValue())
            {
                return MessageSender.isLocalMediaContent(((ConfChatContent)content).media);
            }
        }
        return false;
    }

    /**
     * 获取多媒体内容
     */
    public Object getContent()
    {
        // Starts null, so a ConfChatContent whose protocolId matches no branch below yields null.
        Object obj = null;
        if (content instanceof ConfChatContent)
        {
            // Conference chat content is a wrapper; protocolId picks which of its fields holds the
            // real payload.
            if (protocolId == ConfChatMessageId.TextType.getValue())
            {
                obj = ((ConfChatContent)content).text;
            }
            else if (protocolId == ConfChatMessageId.MediaType.getValue())
            {
                obj = ((ConfChatContent)content).media;
            }
            else if (protocolId == ConfChatMessageId.RevocationMsg.getValue())
            {
                obj = ((ConfChatContent)content).revocation;
            }
            else if (protocolId == ConfChatMessageId.EmojiMsg.getValue())
            {
                obj = ((ConfChatContent)content).emoji;
            }
            else if (protocolId == ConfChatMessageId.CloudFileCreate.getValue())
            {
                obj = ((ConfChatContent)content).cloudFileContent;
            }
            else if (protocolId == ConfChatMessageId.LinkShareMsg.getValue())
            {
                obj = ((ConfChatContent)content).linkShare;
            }
            else if (protocolId == ConfChatMessageId.SystemNotify.getValue())
            {
                obj = ((ConfChatContent)content).systemNotify;
            }
            else if (protocolId == ConfChatMessageId.MessageForward.getValue())
            {
                obj = ((ConfChatContent)content).messageForward;
            }
            else if (protocolId == ConfChatMessageId.RoomApproval.getValue())
            {
                obj = ((ConfChatContent)content).roomApproval;
            }
            else if (protocolId == ConfChatMessageId.SharedMedia.getValue())
            {
                obj = ((ConfChatContent)content).sharedMediaNotify;
            }
        }
        else
        {
            // Any other content is returned as stored, with no unwrapping.
            obj = content;
        }
        return obj;
    }

    /**
     * 设置多媒体消息内容
     * @param data
     */
    public void setContent(Object data)
    {
        // Mirrors getContent but writes only the text, media and emoji fields of a conference
        // chat; any other protocolId leaves the wrapper unchanged. The cast throws
        // ClassCastException when data does not match the protocolId.
        if (content instanceof ConfChatContent)
        {
            if (protocolId == ConfChatMessageId.TextType.getValue())
            {
                ((ConfChatContent)content).setText((TextContent)data);
            }
            else if (protocolId == ConfChatMessageId.MediaType.getValue())
            {
                ((ConfChatContent)content).setMedia((MediaContent)data);
                ((ConfChatContent)content).setMediaIsSet(true);
            }
            else if (protocolId == ConfChatMessageId.EmojiMsg.getValue())
            {
                ((ConfChatContent)content).setEmoji((EmojiContent)data);
                ((ConfChatContent)content).setEmojiIsSet(true);
            }

        }
        else
        {
            // Outside conference chat the whole content object is replaced.
            content = data;
        }
    }

    /**
     * 是否为群组类型消息
     * @return   true-群组 false - 单聊
     */
    public boolean isGroupType()
    {
        // Tests only the group_type bit of pri, independent of appId and protocolType.
        return (pri & PriType.group_type.getValue()) != 0x0;
    }

    /**
     * 是否为自动回复消息
     * @return   true-自动消息 false-非自动消息
     */
    public boolean isAutoResp()
    {
        boolean isAutoResp = false;
        // Uses the unwrapped content, so text inside a conference chat is checked too.
        Object content = getContent();
        if (content instanceof TextContent)
        {
            TextContent textContent = (TextContent)content;
            isAutoResp = (textContent.auto_resp == 1);
        }
        return isAutoResp;
    }

    /**
     * 由协议类型和协议id组成的类型标识
     */
    public int getTypeKey()
    {
        // Packs protocolType into the upper 16 bits and protocolId into the lower ones. Example:
        // type 1 and id 3 give 65539.
        return protocolType << 16 | protocolId;
    }

    /**
     * <p>Title: getChatJID<／p>
     * <p>Description:根据消息获取对应的JID<／p>
     */
    public JID getChatJID()
    {
        JID chatJID;
        // The conversation type comes from the session key, so this depends on getChatSessionId
        // having a meaningful result.
        final int convType = getSessionIdHigh();
        if (convType == Constants.chatNormalType)
        {
            // In a one-to-one chat the side whose user id equals the key's low word is the peer to
            // return.
            if (getSessionIdInt() == from.userID)
            {
                chatJID = from;
            }
            else
            {
                chatJID = to;
            }
        }
        else if (convType == Constants.chatDiscussionType)
        {
            chatJID = to;
        }
        else if (convType == Constants.chatGroupType)
        {
            chatJID = to;
        }
        else if (convType == Constants.chatCloudFileType)
        {
            chatJID = to;
        }
        else if (convType == Constants.meetingAppId)
        {
            // When the 0x10 bit of pri is clear the group id is looked up from the content; when
            // it is set the receiver is used.
            if ((pri & 0x10) == 0)
            {
                if (content instanceof IQInviteContent)
                {
                    int chatID = ((IQInviteContent)content).groupID;
                    // An invite carries the group id itself; the sender's site is reused and the
                    // resource is 0.
                    chatJID = new JID(chatID, from.siteID, 0);
                }
                else
                {
                    // Other meeting messages need the related discussion id from the message's
                    // iCalendar; when parsing fails the receiver is used and the miss is logged.
                    Conference conf = CalendarUtil.parseIcalendar(MessageHelper.getIcalendar(this));
                    if (conf != null)
                    {
                        chatJID = new JID(conf.relateDiscussionId, from.siteID, 0);
                    }
                    else
                    {
                        chatJID = to;
                        LogUtil.d("Message", "getChatJID->can't get groupId from msg: %s", this);
                    }
                }
            }
            else
            {
                chatJID = to;
            }
        }
        else
        {
            // For any other conversation type the JID of the party that is not the logged-in user
            // is chosen.
            int loginUserId = MyApplication.getInstance().getAppUserId();
            if (from.userID == loginUserId)
            {
                chatJID = to;
            }
            else
            {
                chatJID = from;
            }
            LogUtil.d("Message", "getChatJID->Unknown convType %d, will use %s as chatJID", convType, chatJID);
        }
        // In the branches that return from or to, the JID is that same object, so this assignment
        // also changes the message's own sender or receiver site.
        chatJID.siteID = MyApplication.getInstance().getCurSiteId();
        return chatJID;
    }

    /**
     * <p>Title: isDocument<／p>
     * <p>Description: 是否为文档消息<／p>
     */
    public boolean isDocument()
    {
        Object content = getContent();
        // Chat documents, chat summaries and conference uploads all count as documents.
        return content instanceof DocumentContent || content instanceof SummaryCreateContent || content instanceof ConfUploadContent;
    }

    /**
     * <p>Title: isCloudFile<／p>
     * <p>Description: 是否是云文件消息<／p>
     */
    public boolean isCloudFile()
    {
        Object content = getContent();
        // Move, delete and rename notices carry cloud file content too but are excluded here;
        // isCloudFileMsg includes them.
        return content instanceof CloudFileContent && protocolId != CloudFileMessageId.CloudFileMove.getValue()
            && protocolId != CloudFileMessageId.CloudFileDel.getValue() && protocolId != CloudFileMessageId.CloudFileRename.getValue();
    }

    /**
     * State of a voice message being recorded in the chat room: 1 while the placeholder row is
     * recording, 2 once the recording is finished, 0 for every other message. Not sent.
     */
    public transient int recordState;

    /** Text a row highlights in this message (the searched word), null for none. Not sent. */
    public transient String keyword;

    /**
     * Whether the row can show read states: a chat message the user sent that the server took
     * (state 0 is still sending or failed; the sent ack sets 2, read acks 4 or 5).
     */
    public boolean hasReadStatus()
    {
        // Requires the user to be the sender, a one-to-one, group or discussion chat, and a state
        // past 0.
        return isFromSelf() && (isSingleChat() || isGroupChat() || isDiscussionChat()) && state != 0;
    }

    /** True while this is the placeholder of a voice message still being recorded. */
    public boolean isRecording()
    {
        return recordState == 1;
    }

    /**
     * Any cloud-file notice, moves, deletions and renames included (protocolId tells which);
     * {@link #isCloudFile()} is the narrower test for files shown as such.
     */
    public boolean isCloudFileMsg()
    {
        // Checks the unwrapped content, so cloud files referenced inside conference chats are
        // included.
        return getContent() instanceof CloudFileContent;
    }

    /** 会话中分享的云文件（单聊、讨论组、群聊） */
    public boolean isCloudFileShare()
    {
        // Excludes cloud-file group chats and meeting messages, which have their own tests below.
        return isCloudFileMsg() && !isCloudFileChat() && !isConfMessage();
    }

    /** 云库群中以链接共享的文件 */
    public boolean isCloudFileLink()
    {
        return isCloudFileChat() && protocolId == CloudFileMessageId.LinkShareContent.getValue();
    }

    /** 云库群中的文件操作通知（创建、更新、移动等） */
    public boolean isCloudFileOp()
    {
        return isCloudFileChat() && isCloudFileMsg();
    }

    /** 会议聊天中引用的云文件 */
    public boolean isCloudFileRef()
    {
        return isConfMessage() && isCloudFileMsg();
    }

    /** 没有单独转发菜单分支、但可转发的消息：链接分享、报表、合并转发 */
    public boolean isForwardableMessage()
    {
        // Grouped together because none of these has its own forwarding branch.
        return isLinkShare() || isReport() || isForward();
    }

    /** 多选转发时不能转发的消息：语音、录音、未发出的消息和撤回通知 */
    public boolean isForwardForbidden()
    {
        Object c = getContent();
        // Any media other than images and videos, for example audio, cannot be forwarded.
        if (c instanceof MediaContent && ((MediaContent)c).media_type != ChatMediaType.MediaTypeImage
            && ((MediaContent)c).media_type != ChatMediaType.MediaTypeVideo)
            return true;
        // Because && binds tighter than ||, this reads as (own message still at state 0) or a
        // revocation notice.
        return isFromSelf() && state == 0 || isRevocation();
    }

    /** 日程应用的消息 */
    public boolean isAppCalendar()
    {
        return appId == AppId.AppCalendar.getValue();
    }

    /** 已读：4已读，5语音已播放 */
    public boolean isRead()
    {
        // Covers both 4 and 5, so played voice messages also count as read.
        return state >= 4;
    }

    /** 本账号在其他设备上发出、同步过来的消息 */
    public boolean isMultiDeviceSync()
    {
        // The user id matches the account but the resource or site differs from the current login.
        return isFromSelf() && !isSelfUser();
    }

    /** 离线期间发出、在本次连接建立后才收到的消息 */
    public boolean isOffline()
    {
        // A timestamp of 0 is excluded; anything earlier than the moment the client connected
        // counts as offline.
        return timestamp > 0 && timestamp < UcacClient.getConnectedTime();
    }

    /** 周期会议的邀请 */
    public boolean isRecurrentEvent()
    {
        // Checks the raw content, not getContent, since invites are not wrapped.
        return content instanceof IQInviteContent && ((IQInviteContent)content).isRecurrent == 1;
    }

    /** 会议聊天消息的会议信息（会议id、开始时间及消息体），非会议聊天时为null */
    public ConfChatContent getConferenceInfo()
    {
        // Returns the wrapper itself, unlike getContent, so callers get the conference fields as
        // well as the payload.
        return content instanceof ConfChatContent ? (ConfChatContent)content : null;
    }

    /** 聊天中收到的BBS消息 */
    public boolean isChatBbsMsg()
    {
        // Only API messages are passed to the forum check.
        return isApi() && BBSUtil.isBBSMessage(this);
    }

    /** 会议中的消息（会议聊天、上传、纪要） */
    public boolean isConfBbsMsg()
    {
        // Any meeting message qualifies; no protocol type is checked.
        return isConfMessage();
    }

    /** 不属于单聊会话的消息 */
    public boolean isOtherSessionMsg()
    {
        // Everything that is not a one-to-one chat, including notifications, API and meeting
        // messages.
        return !isSingleChat();
    }

    /**
     * The event (conference) id a conference message is about, 0 for other messages.
     */
    public long getEventId()
    {
        // Looks at the raw content so each conference-related content type can supply its own
        // event id.
        Object c = content;
        if (c instanceof ConfChatContent) return ((ConfChatContent) c).eventId;
        if (c instanceof ConfUploadContent) return ((ConfUploadContent) c).eventId;
        if (c instanceof IQInviteContent) return ((IQInviteContent) c).eventId;
        if (c instanceof com.sellelor.uc.thrift.IQReceiveContent) return ((com.sellelor.uc.thrift.IQReceiveContent) c).eventId;
        if (c instanceof com.sellelor.uc.thrift.IQRejectContent) return ((com.sellelor.uc.thrift.IQRejectContent) c).eventId;
        if (c instanceof com.sellelor.uc.thrift.ConfAlertContent) return ((com.sellelor.uc.thrift.ConfAlertContent) c).eventId;
        if (c instanceof com.sellelor.uc.thrift.ConfCancelContent) return ((com.sellelor.uc.thrift.ConfCancelContent) c).eventId;
        if (c instanceof com.sellelor.uc.thrift.ConfDelDocContent) return ((com.sellelor.uc.thrift.ConfDelDocContent) c).eventId;
        if (c instanceof com.sellelor.uc.thrift.ConfSummaryContent) return ((com.sellelor.uc.thrift.ConfSummaryContent) c).eventId;
        if (c instanceof com.sellelor.uc.thrift.TripRemindContent) return ((com.sellelor.uc.thrift.TripRemindContent) c).eventId;
        // No matching content type, so the server-given eventId field is used; it stays 0 when
        // never set.
        return eventId;
    }

    /**
     * <p>Title: isCodeCreate<／p>
     * <p>Description: 是否是研发云消息<／p>
     */
    public boolean isCodeCreate()
    {
        return getContent() instanceof CodeCreateContent;
    }

    /**
     * <p>Title: isText<／p>
     * <p>Description: 是否是文本消息<／p>
     */
    public boolean isText()
    {
        return getContent() instanceof TextContent;
    }

    /**
     * <p>Title: isEmoji<／p>
     * <p>Description: 是否是表情消息<／p>
     */
    public boolean isEmoji()
    {
        return getContent() instanceof EmojiContent;
    }

    /**
     * <p>Title: isMedia<／p>
     * <p>Description: 是否是媒体消息<／p>
     */
    public boolean isMedia()
    {
        return getContent() instanceof MediaContent;
    }

    /**
     * <p>Title: isAudio<／p>
     * <p>Description: 是否是语音消息<／p>
     */
    public boolean isAudio()
    {
        Object content = getContent();
        // Media whose type is audio; images and videos are tested separately below.
        return content instanceof MediaContent && ((MediaContent)content).media_type == ChatMediaType.MediaTypeAudio;
    }

    /**
     * <p>Title: isLinkShare<／p>
     * <p>Description:是否是链接分享消息<／p>
     */
    public boolean isLinkShare()
    {
        return getContent() instanceof LinkShareContent;
    }

    /**
     * <p>Title: isReport<／p>
     * <p>Description:是否是报表消息<／p>
     */
    public boolean isReport()
    {
        return getContent() instanceof ReportContent;
    }

    /**
     * <p>Title: isImage<／p>
     * <p>Description:是否是图片消息<／p>
     */
    public boolean isImage()
    {
        Object content = getContent();
        return content instanceof MediaContent && ((MediaContent)content).media_type == ChatMediaType.MediaTypeImage;
    }

    /**
     * <p>Title: isVideo<／p>
     * <p>Description:是否是视频消息<／p>
     */
    public boolean isVideo()
    {
        Object content = getContent();
        return content instanceof MediaContent && ((MediaContent)content).media_type == ChatMediaType.MediaTypeVideo;
    }

    public boolean isForward()
    {
        return getContent() instanceof MessageForwardContent;
    }

    public boolean isCalendarShare()
    {
        return appId == AppId.AppCalendar.getValue() && protocolType == CalendarMessageType.CalendarShareType.getValue();
    }

    /**
     * <p>Title: updateStateAfterSend<／p>
     * <p>Description: 消息发送出去后更新状态，语音消息标记为其他状态<／p>
     */
    public void updateStateAfterSend()
    {
        // Unwraps the content so conference media audio is detected too.
        Object content = getContent();
        boolean isAudio = (content instanceof MediaContent && ((MediaContent)content).media_type == ChatMediaType.MediaTypeAudio);
        if (isAudio)
        {
            // Audio becomes 3 after sending unless it is already 5, which is kept as is.
            if (state != 5)
                state = 3;
            else
                state = 5;
        }
        else
        {
            // Every non-audio message goes straight to 4 after sending.
            state = 4;
        }
    }

    /**
     * <p>Title: isConfForward<／p>
     * <p>Description: 判读发送消息是否为会议转发消息<／p>
     */
    public boolean isConfForward()
    {
        return appId == AppId.AppMeeting.getValue() && protocolType == ConfMessageType.ConfForwardMsg.getValue();
    }

    /**
     * <p>Title: isConfMessage<／p>
     * <p>Description: 判断发送消息是否为会议消息<／p>
     * @return  true-是  false-否
     */
    public boolean isConfMessage()
    {
        return appId == AppId.AppMeeting.getValue();
    }

    /**
     * <p>Title: isConfChatOrUpload<／p>
     * <p>Description: 判断发送消息是否为会议聊天或上传消息<／p>
     * @return  true-是  false-否
     */
    public boolean isConfChatOrUpload()
    {
        // Meeting messages of the chat or upload protocol types only; summaries and invites do not
        // count.
        return isConfMessage() && (protocolType == ConfMessageType.ConfChatMsg.getValue()
            || protocolType == ConfMessageType.ConfUploadMsg.getValue());
    }

    /**
     * 判断发送消息是否为会议实时更新消息
     */
    public boolean isConfUpdate()
    {
        return appId == AppId.AppMeeting.getValue() && protocolType == ConfMessageType.ConfUpdateMsg.getValue();
    }

    public boolean isSingleChat()
    {
        // Audio-app messages share the chat protocol values, so audio one-to-one and group
        // messages count here; discussion and cloud-file chats require the chat app.
        return (appId == AppId.AppChat.getValue() || appId == AppId.AppAudio.getValue()) && protocolType == ChatMessageType.NormalChat.getValue();
    }

    public boolean isGroupChat()
    {
        return (appId == AppId.AppChat.getValue() || appId == AppId.AppAudio.getValue()) && protocolType == ChatMessageType.GroupChat.getValue();
    }

    public boolean isDiscussionChat()
    {
        return appId == AppId.AppChat.getValue() && protocolType == ChatMessageType.DiscussionChat.getValue();
    }

    public boolean isCloudFileChat()
    {
        return appId == AppId.AppChat.getValue() && protocolType == ChatMessageType.CloudFileChat.getValue();
    }

    public boolean isOrganization()
    {
        return appId == AppId.AppOrganization.getValue();
    }

    public boolean isApi()
    {
        return appId == AppId.AppAPI.getValue();
    }

    public boolean isTodoOrThirdparty()
    {
        return TudouManager.isTudouMessage(this);
    }

    public boolean isRoomManagement()
    {
        return appId == AppId.AppRoomManagement.getValue();
    }

    public boolean isMeetingChat()
    {
        return appId == AppId.AppMeeting.getValue() && protocolType == ConfMessageType.ConfChatMsg.getValue();
    }

    public boolean isConfCancelMsg()
    {
        return appId == AppId.AppMeeting.getValue() && protocolType == ConfMessageType.ConfCancelMsg.getValue();
    }

    public boolean isConfRejectMsg()
    {
        // Meeting invite messages whose protocolId is the reject variant.
        return appId == AppId.AppMeeting.getValue() && protocolType == ConfMessageType.ConfInviteMsg.getValue()
            && protocolId == com.sellelor.uc.thrift.ConfInviteMessageId.IQReject.getValue();
    }

    public boolean isAppNotice()
    {
        return appId == AppId.AppNotify.getValue();
    }

    public boolean isAppMsg()
    {
        return isApi();
    }

    public boolean isProjectChat()
    {
        return appId == AppId.AppTodoTask.getValue();
    }

    /**
     * 用户发出的聊天消息（单聊、群聊、讨论组、云库群、会议聊天）
     */
    public boolean isUserMsg()
    {
        // Any of the five chat kinds users type into; notifications and app messages are left out.
        return isSingleChat() || isGroupChat() || isDiscussionChat() || isCloudFileChat() || isMeetingChat();
    }

    /**
     * 显示文本：服务器给出的文本，没有时取消息描述
     */
    public String getDisplayText(boolean useDesc)
    {
        // Non-empty server text wins; otherwise the description is computed only when useDesc is
        // true, else an empty string is returned.
        if (displayText != null && displayText.length() > 0)
            return displayText;
        return useDesc ? getDesc() : "";
    }

    /**
     * 会议纪要消息
     */
    public boolean isConfSummaryMessage()
    {
        return appId == AppId.AppMeeting.getValue() && protocolType == ConfMessageType.ConfSummaryMsg.getValue();
    }

    /**
     * 纪要消息（聊天纪要或会议纪要）
     */
    public boolean isSummaryMessage()
    {
        Object c = getContent();
        return c instanceof SummaryCreateContent || c instanceof com.sellelor.uc.thrift.ConfSummaryContent;
    }

    /**
     * 客户端能否显示的消息：云库文件消息只支持云库（VelvoVik）的文件
     */
    public boolean isSupported()
    {
        Object c = getContent();
        // Cloud file content is supported only for one cloud type.
        if (c instanceof CloudFileContent)
        {
            return ((CloudFileContent)c).cloudType == com.sellelor.uc.thrift.CloudType.VelvoVik.getValue();
        }
        // Otherwise any non-null unwrapped content is shown, so a conference chat with an
        // unmatched protocolId is unsupported.
        return c != null;
    }

    public boolean isContentValid()
    {
        // Checks the raw content, so a conference wrapper counts as content even when getContent
        // would return null.
        return hasContent();
    }

    /**
     * 标记为已读
     */
    public void markRead()
    {
        // Sets 4 unconditionally, so a played voice message at 5 is moved back to 4.
        state = 4;
    }

    public void setMsgReadState()
    {
        markRead();
    }

    /**
     * 是否是撤回消息
     */
    public boolean isRevocation()
    {
        // Chat messages match on protocolId alone, whatever protocolType; meeting messages also
        // need the chat protocol type.
        return appId == AppId.AppChat.getValue() && protocolId == GroupMessageId.RevocationMsg.getValue()
            || appId == AppId.AppMeeting.getValue() && protocolType == ConfMessageType.ConfChatMsg.getValue()
            && protocolId == ConfChatMessageId.RevocationMsg.getValue();
    }

    /**
     * 解析会议信息
     * @param icalendar
     */
    public Conference parseConference(String icalendar)
    {
        // Uses only the given string; no field of this message is read.
        return CalendarUtil.parseIcalendar(icalendar);
    }

    /**
     * 获取消息内容的序列化字节数组
     */
    public byte[] serializeContent()
    {
        // Serializes the raw content, so conference chats are sent with their wrapper.
        return ThriftSerializer.serialize(content);
    }

    /**
     * 消息是否有内容
     * @return 有true， 无false
     */
    public boolean hasContent()
    {
        return content != null;
    }

    /**
     * 通道优先级、控制优先级和优先级控制位拼装成的标志位
     */
    public long getFlagsLong()
    {
        // Channel priority sits above bit 16, control priority in bits 8 to 15 and pri in the low
        // byte. Example: channelPri 1, controlPri 3, pri 2 give 66306.
        return (long)channelPri << 16 | (long)controlPri << 8 | (long)pri;
    }

    /**
     * 从标志位中拆分出优先级控制位、控制优先级和通道优先级
     * @param flags
     */
    public void setFlagsLong(long flags)
    {
        // Each field is recovered by shifting and truncating. Example: 66306 yields pri 2,
        // controlPri 3 and channelPri 1.
        pri = (byte)flags;
        controlPri = (byte)(flags >> 8);
        channelPri = (short)(flags >> 16);
    }

    /**
     * 获取私聊接收人的userid，无私聊接收人时取接收者的userid
     */
    public int getToPrivateUserId()
    {
        // Falls back to the receiver when there is no private recipient.
        return toPrivate != null ? toPrivate.userID : to.userID;
    }

    public boolean isSelfUser()
    {
        UserInfo curLoginUserInfo = MyApplication.getInstance().getCurrentUser();
        // With nobody logged in no message can be from this device, so false is returned.
        if (curLoginUserInfo == null)
        {
            return false;
        }

        // All three parts must match, so the same account on another device or site is not self
        // here.
        return from.userID == curLoginUserInfo.contacterId && from.resID == curLoginUserInfo.resourceId && from.siteID == curLoginUserInfo.getJID().siteID;
    }

    /**
     * 群消息判断是否@我
     */
    public boolean isAtFlagSet()
    {
        // Only the exact value 1 means the user was mentioned.
        return atFlag == 1;
    }

    /**
     * 判断消息是否为指定类型
     * @param sessionType
     */
    public boolean isSessionType(SessionType sessionType)
    {
        // A null type matches nothing.
        if (sessionType == null)
        {
            return false;
        }

        boolean res = false;
        switch (sessionType)
        {
            case SingleChat:
                res = isSingleChat();
                break;
            case DiscussionChat:
                res = isDiscussionChat();
                break;
            case GroupChat:
                res = isGroupChat();
                break;
            case CloudFileChat:
                res = isCloudFileChat();
                break;
            case ConferenceType:
                res = isConfMessage();
                break;
            case OrganizationType:
                res = isOrganization();
                break;
            case APIType:
                res = isApi();
                break;
            case TodoTaskType:
                res = isTodoOrThirdparty();
                break;
            case ThirdpartyType:
                res = isTodoOrThirdparty();
                break;
            case RoomManagementType:
                res = isRoomManagement();
                break;
            // SystemType and any unlisted type fall here and yield false.
            default:
                break;
        }
        return res;
    }

    public static int getSessionCode(SessionType type)
    {
        int res = -1;
        if (type == null)
        {
            return res;
        }

        switch (type)
        {
            case SingleChat:
                res = 0;
                break;
            case DiscussionChat:
            case GroupChat:
            case CloudFileChat:
            case ConferenceType:
                res = 1;
                break;
            case OrganizationType:
                res = 2;
                break;
            case APIType:
                res = 3;
                break;
            case SystemType:
                break;
            case TodoTaskType:
                res = SessionType.TodoTaskType.getValue();
                break;
            case ThirdpartyType:
                res = SessionType.ThirdpartyType.getValue();
                break;
            default:
                break;
        }
        return res;
    }

    public static int toConvTypeIdOf(SessionType type)
    {
        return getConvTypeId(type, 0);
    }

    public static int getConvTypeId(SessionType type, long serviceID)
    {
        int res = -1;
        if (type == null)
        {
            return res;
        }

        switch (type)
        {
            case SingleChat:
                res = Constants.chatNormalType;
                break;
            case DiscussionChat:
                res = Constants.chatDiscussionType;
                break;
            case GroupChat:
                res = Constants.chatGroupType;
                break;
            case CloudFileChat:
                res = Constants.chatCloudFileType;
                break;
            case ConferenceType:
                res = Constants.meetingAppId;
                break;
            case OrganizationType:
                res = Constants.organizationAppId;
                break;
            case SystemType:
                res = Constants.notifyAppId;
                break;
            case APIType:
                res = Constants.apiAppId;
                break;
            case TodoTaskType:
                res = Constants.todoAppId;
                break;
            case ThirdpartyType:
                if (serviceID == TudouManager.getInstance().getTodoServiceId())
                {
                    res = Constants.todoAppId;
                }
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * 获取SessionType
     * @param conversationType
     */
    public static SessionType toSessionType(int conversationType)
    {
        // Inverse of getConvTypeId for the listed constants; any other value, room management
        // included, is logged and returns null.
        if (conversationType == Constants.chatNormalType)
            return SessionType.SingleChat;
        else if (conversationType == Constants.chatDiscussionType) // 多人聊天
            return SessionType.DiscussionChat;
        else if (conversationType == Constants.chatGroupType)     // 固化群聊天
            return SessionType.GroupChat;
        else if (conversationType == Constants.chatCloudFileType)
            return SessionType.CloudFileChat;
        else if (conversationType == Constants.meetingAppId)
            return SessionType.ConferenceType;
        else if (conversationType == Constants.organizationAppId)
            return SessionType.OrganizationType;
        else if (conversationType == Constants.notifyAppId)
            return SessionType.SystemType;
        else if (conversationType == Constants.apiAppId)
            return SessionType.APIType;
        else if (conversationType == Constants.todoAppId)
            return SessionType.TodoTaskType;
        else
            LogUtil.d("Message", "unknown conversationtype :" + conversationType);
        return null;
    }

    public static int getSessionCodeFromConvId(int conversationType)
    {
        int res = -1;
        if (conversationType == Constants.chatNormalType)
            res = 0;
        else if (conversationType == Constants.chatDiscussionType || conversationType == Constants.chatGroupType || conversationType == Constants.groupRemindType
            || conversationType == Constants.meetingAppId || conversationType == Constants.calendarShareType || conversationType == Constants.chatCloudFileType)
            res = 1;
        else if (conversationType == Constants.organizationAppId)
            res = 2;
        else if (conversationType == Constants.apiAppId)
            res = 3;
        else if (conversationType == Constants.roomAppId)
            res = SessionType.RoomManagementType.getValue();
        else if (conversationType == Constants.todoAppId)
            res = SessionType.ThirdpartyType.getValue();
        return res;
    }

    /**
     * 获取sessiontype的值
     * @param conversationType
     */
    public static int toSessionTypeValue(int conversationType)
    {
        // Group reminders count as group chats and calendar shares as conferences; unknown types
        // give -1.
        int res = -1;
        if (conversationType == Constants.chatNormalType)
            res = SessionType.SingleChat.getValue();
        else if (conversationType == Constants.chatDiscussionType)
            res = SessionType.DiscussionChat.getValue();
        else if (conversationType == Constants.chatGroupType || conversationType == Constants.groupRemindType)
            res = SessionType.GroupChat.getValue();
        else if (conversationType == Constants.meetingAppId || conversationType == Constants.calendarShareType)
            res = SessionType.ConferenceType.getValue();
        else if (conversationType == Constants.organizationAppId)
            res = SessionType.OrganizationType.getValue();
        else if (conversationType == Constants.apiAppId)
            res = SessionType.APIType.getValue();
        else if (conversationType == Constants.todoAppId)
            res = SessionType.ThirdpartyType.getValue();
        return res;
    }

    public String getGroupAtUsersJson()
    {
        // A null or empty list yields an empty string rather than an empty JSON array.
        if (ListUtil.isEmpty(groupAtUsers))
            return "";
        try
        {
            JSONArray titles = new JSONArray();
            for (JID title : groupAtUsers)
            {
                // Each mentioned user is written as an object with userID, siteID and resID, the
                // keys parseGroupAtUsersArray reads back.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userID", title.userID);
                jsonObject.put("siteID", title.siteID);
                jsonObject.put("resID", title.resID);
                titles.put(jsonObject);
            }
            return titles.toString();
        }
        catch (Exception e)
        {
            // Any JSON failure also yields an empty string.
            return "";
        }
    }

    public List<JID> parseGroupAtUsers(String json)
    {
         try
            {
                // Text that is not a JSON array returns null and leaves groupAtUsers unchanged.
                return parseGroupAtUsersArray(new JSONArray(json));
            }
            catch (Exception e)
            {
                return null;
            }
    }

    public List<JID> parseGroupAtUsersArray(JSONArray array)
    {
        // An empty array returns null without touching groupAtUsers.
        if (ListUtil.isEmpty(array))
            return null;
        try
        {
            int len = array.length();
            List<JID> users = new ArrayList<>(len);
            for (int i = 0; i < len; i++)
            {
                JSONObject jsonObject = array.getJSONObject(i);
                // Entries without userID are skipped; an entry with userID but missing siteID or
                // resID throws, and the whole parse returns null.
                if (jsonObject.has("userID"))
                {
                    JID title = new JID();
                    title.userID = jsonObject.getInt("userID");
                    title.siteID = jsonObject.getInt("siteID");
                    title.resID = jsonObject.getInt("resID");
                    users.add(title);
                }
            }
            // Replaces the stored list only after every entry parsed.
            groupAtUsers = users;
            return groupAtUsers;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public boolean containsSelfAtUser()
    {
        // Checks without changing the list.
        return containsSelfAtUser(false);
    }

    /**
     * @param removeMineUser 为true时从at用户集合中移除自己
     */
    public boolean containsSelfAtUser(boolean removeMineUser)
    {
        if (ListUtil.isEmpty(groupAtUsers))
            return false;

        // Matching uses only the user id against the logged-in user.
        int localAppUserId = MyApplication.getInstance().getAppUserId();
        for (Iterator<JID> it = groupAtUsers.iterator(); it.hasNext();)
        {
            JID usr = it.next();
            if (usr.userID == localAppUserId)
            {
                // Removes just the first match, then returns, so a duplicate entry for the user
                // would stay.
                if (removeMineUser)
                    it.remove();
                return true;
            }
        }
        return false;
    }

    @Override
    public int compareTo(Object another)
    {
        // Any argument that is not a Message throws ClassCastException here; ordering is that of
        // compareByTime.
        Message msg = (Message)another;
        return compareByTime(msg);
    }

    /**
     * 高32位为会话类型，低位为id
     */
    public static long makeKey(int high, int low)
    {
        // Places the conversation type in the high 32 bits and ORs the id into the low ones.
        // Example: high 2 and low 42 give 8589934634.
        return low | (long)high << 32;
    }
}
