package com.sellelor.uc.biz.msgmgr;

import android.content.Context;
import android.support.v4.util.LongSparseArray;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.mq.msgsender.MessageBuilder;
import com.sellelor.uc.mq.msgsender.MessageDeliver;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.AudioInviteContent;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.ContentType;
import com.sellelor.uc.thrift.GroupType;
import com.sellelor.uc.thrift.InstantConfInviteMessageId;
import com.sellelor.uc.thrift.InstantIQInviteContent;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.UcMessageBody;

import java.util.List;

/**
 * Caches one InstantConference per chat session; put replaces any earlier entry for the same
 * session ID.
 */
public class InstantConfHelper {
    private static LongSparseArray<InstantConference> instantConfMap = new LongSparseArray<InstantConference>(5);
    private static final String TAG = "InstantConfHelper";

    /**
     * get the conference of the specified chat session
     *
     * @return the conference instance
     */
    public static InstantConference getSessionConf(long chatSessionID) {
        return instantConfMap.get(chatSessionID);
    }

    /**
     * used to remove the session conference
     */
    public static void removeSessionConf(long chatSessionID) {
        instantConfMap.remove(chatSessionID);
    }

    /**
     * used toA put key/value pair to cache
     *
     * @param chatSessionID id of the chat session
     * @param conf instance of conference
     */
    public static void putSessionConf(long chatSessionID, InstantConference conf) {
        instantConfMap.put(chatSessionID, conf);
    }

    /**
     * used to clear all the session conference
     */
    public static void clearSessionConf() {
        instantConfMap.clear();
    }

    /**
     * used to tell whether the user is in a conference or not
     *
     * @return true/false, whether in conference or not
     */
    public static boolean isInMeeting(long sessionID) {
        // An unknown session counts as not in a meeting, and a cached one counts only while its
        // confState is 3, the value both message parsers set.
        InstantConference conf = instantConfMap.get(sessionID);
        return (conf == null) ? false : (conf.confState == 3);
    }
    
    public static boolean isInMeeting(long sessionID, int confId) {
        InstantConference conf = instantConfMap.get(sessionID);
        // Also requires the cached conference to carry the given conf ID, so a different
        // conference in the same session returns false.
        return (conf == null) ? false : ((conf.confID == confId) && (conf.confState == 3));
    }

    /**
     * used to get instant conference info from message
     *
     * @param msg message.
     * @return Instant Conference info.
     */
    public static Conference getConferenceFromMessage(Message msg) {
        Conference conf = new Conference();
        if (msg.content instanceof InstantIQInviteContent) {
            InstantIQInviteContent content = (InstantIQInviteContent) msg.content;
            conf.confId = content.confId;
            conf.confPwd = content.confPwd;
            conf.hosterId = content.hostId;
            // isReserve 0 means instant; any other value marks the conference as not instant.
            conf.isInstant = (content.isReserve == 0);
        } else if (msg.content instanceof AudioInviteContent) {
            AudioInviteContent content = (AudioInviteContent) msg.content;
            // Audio invites always get conf ID 0 and count as instant; other content types leave
            // these fields at their defaults.
            conf.confId = 0;
            conf.confPwd = content.confPwd;
            conf.hosterId = content.hostId;
            conf.isInstant = true;
        }
        conf.startTime = msg.timestamp / 1000;
        // End time is always start plus 1800 in the unit of msg.timestamp divided by 1000.
        conf.endTime = conf.startTime + 1800;
        String[] result = MessageHelper.getMsgTitle(MyApplication.getInstance(), msg);
        // A null or empty title array leaves confName null.
        if (result != null && result.length > 0) {
            conf.confName = result[0];
        }
        conf.confState = 3;
        Contacter contacter = ContacterMgr.getInstance().getContacter(conf.hosterId);
        // An unknown host leaves hosterName null.
        conf.hosterName = (contacter != null ? contacter.name : null);
        conf.confMode = DeviceUtil2.getLanguageType();
        return conf;
    }

    /**
     * used to get instant conference info from message
     *
     * @param msg message.
     * @return Instant Conference info.
     */
    public static InstantConference getInstantConfFromMessage(Message msg) {
        InstantConference conf = new InstantConference();
        // Start time is the message timestamp divided by 1000, and end time is 1800 later in that
        // unit. For example, a timestamp of 5000000 gives start 5000 and end 6800.
        conf.startTime = msg.timestamp / 1000;
        conf.endTime = conf.startTime + 1800;
        conf.confState = 3;
        conf.msgSeq = msg.seq;
        conf.chatSessionID = msg.getChatSessionId();
        conf.inviteState = 0;

        if (msg.content instanceof InstantIQInviteContent) {
            InstantIQInviteContent content = (InstantIQInviteContent) msg.content;
            conf.confID = content.confId;
            conf.confPwd = content.confPwd;
            conf.hosterID = content.hostId;
            // Only isReserve == 1 marks a reservation; 0 and other values leave it false.
            conf.isReserve = (content.isReserve == 1);
        } else if (msg.content instanceof AudioInviteContent) {
            AudioInviteContent content = (AudioInviteContent) msg.content;
            conf.confID = 0;
            conf.confPwd = content.confPwd;
            conf.hosterID = content.hostId;
        }

        Contacter contacter = ContacterMgr.getInstance().getContacter(conf.hosterID);
        // A known host gets the default subject built from the host's name. Otherwise the name
        // falls back to the message title, and stays null if there is none.
        if (contacter != null) {
            conf.hosterName = (contacter != null ? contacter.name : null);
            conf.confName = MyApplication.getInstance().getString(R.string.add_confrence_default_subject, conf.hosterName);
        } else {
            String[] result = MessageHelper.getMsgTitle(MyApplication.getInstance(), msg);
            if (result != null && result.length > 0) {
                conf.confName = result[0];
            }
        }
        return conf;
    }

    /**
     * used to get conference/instant-conference participant list
     *
     * @return participant list
     */
    public static List<ConferencePart> getConfPartsFromCurrentChat(long sessionID) {
        ReturnMessage rm;
        // The high 32 bits of a session ID hold the session type and the low 32 bits hold the ID.
        // For a single chat, the low bits are the other user's ID, queried together with the
        // current user.
        if (sessionID >> 32 == Constants.chatNormalType) {
            // 如果是一对一的讨论组，将讨论组的另外一个用户加入参与者名单
            int[] partIds = new int[] { MyApplication.getInstance().getAppUserId(), (int) sessionID };
            rm = AppFactory.getConferenceDAO().queryConfPartList(partIds);
        } else {
            // For other session types, the low 32 bits are passed as the group ID.
            rm = AppFactory.getConferenceDAO().queryConfPartList((int) sessionID);
        }

        // Returns null when the query fails, so callers must check before iterating.
        return rm.isSuccess() ? (List<ConferencePart>) rm.body : null;
    }

    /**
     * startInstantConf: used to create instant conf
     *
     * @param partList participate list
     * @param title conf title, default is null
     * @return ReturnMessage
     */
    public static ReturnMessage startInstantConf(long sessionID, List<ConferencePart> partList, String title) {
        ReturnMessage rm;

        // 创建即时会议
        rm = ConferenceMgrImpl.getInstance().createInstantConf(title, partList);

        return rm;
    }

    /**
     * used to send instantconf invitation.
     *
     * @param partList the <code>Participant</code> to send
     * @param hostId the host ID
     * @param confID the conf ID
     * @param confPwd the conference password
     */
    public static ReturnMessage sendInstantConfInvitation(List<Contacter> partList, int hostId, int confID, String confPwd, boolean isInstant) {
        ReturnMessage rm;
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        // With no logged-in user nothing is sent and 10101 is returned.
        if (user == null) {
            LogUtil.e(TAG, "sendInstantConfInvitation-> user is null");
            rm = new ReturnMessage(10101);
        } else {
            JID from = new JID(user.contacterId, user.getJID().siteID, user.resourceId);
            InstantIQInviteContent content = new InstantIQInviteContent(confID, hostId, confPwd);
            // isInstant true encodes as 0; the isSet flag makes the optional field count as
            // present.
            content.isReserve = (byte) (isInstant ? 0 : 1);
            content.setIsReserveIsSet(true);
            // Priority byte is the bitwise OR of the person-target group type and the thrift
            // content type.
            byte pri = (byte) (GroupType.to_person.getValue() | ContentType.thrift_type.getValue());
            // Each contact gets a separate single-chat message sharing the same content object. An
            // empty list sends nothing and still returns 0.
            for (Contacter part : partList) {
                long chatSessionID = Message.makeKey(Constants.chatNormalType, part.contacterId);
                int conversation = AppFactory.getSessionInfoDAO().getConversation(chatSessionID);
                MessageDeliver.sendChatMessage(new Message(DateUtil.getCurrentTimeSeconds(), (short) 256, pri, (byte) ConfMessageType.NormalInstantConfInviteMsg.getValue(),
                        (short) InstantConfInviteMessageId.IQInvite.getValue(), (short) AppId.AppMeeting.getValue(), content, System.currentTimeMillis(), conversation, from, new JID(part.contacterId, part.siteId, 0),
                        0L, 0, UcMessageBody._Fields.INSTANT_INVITE.getThriftFieldId(),
                        MessageBuilder.getControlPri(false, false, false, false), MessageBuilder.getChannelPri(true, false, false, false, false), null));
            }
            // Returns 0 once the loop ends, whatever each send did.
            rm = new ReturnMessage(0);
        }
        return rm;
    }

    /**
     * joinInstantConf: used to join instant conf
     *
     * @param confID conf ID
     * @param confPwd conf code
     * @return ReturnMessage
     */
    public static ReturnMessage joinInstantConf(int confID, String confPwd) {
        return null;
    }

    /**
     * monitorInstantConf: used to monitor instant conf
     *
     * @param confID conf ID
     * @return ReturnMessage
     */
    public static ReturnMessage monitorInstantConf(int confID) {
        return null;
    }

    /**
     * used to get instant conference name
     *
     * @param context Android执行环境
     * @param hosterId 即时会议的创建者
     * @return String
     */
    public static String getInstantConfName(Context context, int hosterId) {
        Contacter hoster = ContacterMgr.getInstance().getContacter(hosterId);
        // An unknown host puts an empty string into the subject.
        return context.getString(R.string.add_confrence_default_subject, hoster != null ? hoster.name : "");
    }
}
