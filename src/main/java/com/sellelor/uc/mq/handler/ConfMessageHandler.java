/*
 * Turns incoming conference queue messages into local conference changes and UI broadcasts, and
 * decides which messages are passed on to the caller. process branches on protocolType, and the
 * invite family is split again by protocolId into invite, accept and reject handlers. Each branch
 * reads the current user id from the application, updates storage through ConferenceManager or the
 * conference DAO, and notifies screens through BroadcastHelper. Returning the message keeps it,
 * while null drops it. Null is returned when the share id equals the current user in the invite,
 * accept, reject and cancel paths, for cancels addressed to another user, for state messages and
 * for unrecognised types.
 */
package com.sellelor.uc.mq.handler;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.CalendarSyncHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.biz.conf.ConfSummary;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceManager;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ConfCancelContent;
import com.sellelor.uc.thrift.ConfCancelMessageId;
import com.sellelor.uc.thrift.ConfChatMessageId;
import com.sellelor.uc.thrift.ConfDelDocContent;
import com.sellelor.uc.thrift.ConfInviteMessageId;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.ConfStateMessageId;
import com.sellelor.uc.thrift.ConfSummaryContent;
import com.sellelor.uc.thrift.ConfSummaryMessageId;
import com.sellelor.uc.thrift.ConfUploadContent;
import com.sellelor.uc.thrift.IQInviteContent;
import com.sellelor.uc.thrift.IQReceiveContent;
import com.sellelor.uc.thrift.IQRejectContent;
import com.sellelor.uc.thrift.RevocationContent;

import java.io.IOException;
import java.util.List;

import net.fortuna.ical4j.data.ParserException;

/**
 * 处理会议消息
 */
public class ConfMessageHandler extends AbstractMessageHandler {
    private static final String TAG = "ConfMessageHandler";

    /**
     * Private so that getInstance, backed by the holder class below, is the way to obtain the
     * handler.
     */
    private ConfMessageHandler() {

    }

    public static ConfMessageHandler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily and once by JVM class initialization.
     */
    private static class InstanceHolder {
        private static final ConfMessageHandler INSTANCE = new ConfMessageHandler();
    }

    /**
     * Report messages pass through unchanged, and any type not listed returns null, which drops
     * the message.
     */
    @Override
    protected Message process(Message msg) {
        // Invite, update and forward all go through processInviteMsg, so an update or forward
        // carrying the IQInvite id runs the same invite logic.
        if (msg.protocolType == ConfMessageType.ConfInviteMsg.getValue()
                || msg.protocolType == ConfMessageType.ConfUpdateMsg.getValue()
                || msg.protocolType == ConfMessageType.ConfForwardMsg.getValue()) { //会议邀请，修改
            return processInviteMsg(msg);
        }
        else if (msg.protocolType == ConfMessageType.ConfCancelMsg.getValue()) { //会议取消
            return processConfCancelMsg(msg);
        }
        else if (msg.protocolType == ConfMessageType.ConfChatMsg.getValue()) { //会议聊天
            return processConfChatMsg(msg);
        }
        else if (msg.protocolType == ConfMessageType.ConfSummaryMsg.getValue()) { //会议纪要
            return processConfSummaryMsg(msg);
        }
        else if (msg.protocolType == ConfMessageType.ConfStateMsg.getValue()) { //会议状态
            return processConfStateMsg(msg);
        }
        else if (msg.protocolType == ConfMessageType.ConfUploadMsg.getValue()) { //上传文件消息
            return processConfUploadMsg(msg);
        }
        else if (msg.protocolType == ConfMessageType.ConfDelDocMsg.getValue()) {
            return processConfDelDocMsg(msg);
        }
        else if(msg.protocolType == ConfMessageType.ConfReportMsg.getValue()){
            return msg;
        }
        else {
            return null;
        }
    }

    /**
     * Second-level dispatch on protocolId; an id other than invite, receive or reject drops the
     * message.
     */
    private Message processInviteMsg(Message msg) {
        if (msg.protocolId == ConfInviteMessageId.IQInvite.getValue()) { //会议邀请消息
            return processConfInviteMsg(msg);
        }
        else if (msg.protocolId == ConfInviteMessageId.IQReceive.getValue()) { //会议接受
            return processConfReceiveMsg(msg);
        }
        else if (msg.protocolId == ConfInviteMessageId.IQReject.getValue()) { //会议拒绝
            return processConfRejectMsg(msg);
        }
        else {
            return null;
        }
    }

    /**
     * Parses the iCalendar payload and applies it locally. If the effective user takes part, the
     * conference is saved, broadcast and usually kept as a message. Otherwise the local copy is
     * deleted and the calendar is resynced.
     */
    private Message processConfInviteMsg(Message msg) {
        int currentUserId = MyApplication.getInstance().getAppUserId();
        // Precondition: msg.content must be a non-null IQInviteContent, because the cast and the
        // field read just below are not guarded.
        IQInviteContent content = (IQInviteContent) msg.content;
        int tempShareUserId = content.shareUserID;
        //1.如果shareId==current，不处理接口返回结果
        if (tempShareUserId == currentUserId) {
            LogUtil.d(TAG, " shareUserId(%d) == currentUserId(%d) so  return", tempShareUserId, currentUserId);
            return null;
        }

        List<Conference> confList = null;
        // Both I/O and iCalendar syntax failures are logged and drop the message instead of
        // propagating to the caller.
        try {
            confList = CalendarSyncHelper.parseIcalendarString(content.icalendar);
        }
        catch (IOException e1) {
            LogUtil.d(TAG, "processConfInviteMsg,exception", e1);
            return null;
        }
        catch (ParserException e1) {
            LogUtil.d(TAG, "processConfInviteMsg,exception", e1);
            return null;
        }

        LogUtil.i(TAG, "msg.protocolType: " + msg.protocolType);

        // A null or empty parse result leaves no conference to act on.
        if (ListUtil.isEmpty(confList)) {
            LogUtil.i(TAG, "confList is null ");
            return null;
        }

        // Only the first parsed conference is used; any further entries in the list are ignored.
        Conference conf = confList.get(0);
        // Ids from the message content take precedence when they are positive, and zero or less
        // keeps the parsed value. Example: content.eventId 0 with a parsed eventId 42 leaves 42.
        conf.eventId = (content.eventId > 0) ? content.eventId : conf.eventId;
        conf.hosterId = (content.hostId > 0) ? content.hostId : conf.hosterId;
        // The effective user is the sharer when one is set, otherwise the current user. Example:
        // shareUserID 0 with current user 7 gives 7. The membership test and the broadcasts below
        // use this id.
        final int userID = (content.shareUserID > 0) ? content.shareUserID : currentUserId;
        // confState is set to 1 before saving, whatever value the parse produced.
        conf.confState = 1;

	    /*
         * 1.初始化用户状态 2.decide how to process this conf according to confList
		 * not include me
		 * 
		 * 2.按照新规则，如果shareuserId==0 && currenUserId !=msg.partList,那么优先按照新规则接受邀请
		 */
        DiscussionManager.getInstance().refreshDiscussion(conf.relateDiscussionId, 0);
        // The membership test uses the effective user, so for a shared calendar it checks the
        // sharer rather than the current user.
        if (conf.isParticipant(userID)) { // 会议邀请
            // The original recurrentFlags is kept before zeroing it for the save, because the
            // update branch below decides from the old value.
            int oldRecurrentFlags = conf.recurrentFlags;
            conf.recurrentFlags = 0;
            // The raw content.shareUserID, which may be 0, is passed here rather than the derived
            // userID.
            ConferenceManager.getInstance().saveOrUpdateConference(content.shareUserID, conf, null);
            // The message is filed under the meeting session key for this event, the same key used
            // for the title update below.
            msg.setChatSessionId(Message.makeKey(Constants.meetingAppId, (int) content.eventId));

            // The title and avatar refresh tests the current user, not userID, so it is skipped
            // when only the sharer is a participant.
            if (conf.isParticipant(currentUserId)) {
                Long sessionId = Message.makeKey(Constants.meetingAppId, (int) content.eventId);
                String confAvatarkey = AvatarUtil.buildConferenceAvatarKey(conf);
                LogUtil.i(TAG, "conf  msg avatar: " + confAvatarkey);
                String confTitle = conf.confName;
                BroadcastHelper.broadcastTitleUpdate(sessionId, confTitle, confAvatarkey);
            }

            if (msg.protocolType == ConfMessageType.ConfInviteMsg.getValue()) { // 会议邀请
                BroadcastHelper.broadcastConfMsg(msg, conf, userID, "com.sellelor.uc.action.confInvite");

                // An invite with a positive parentEventId and lastModifyTime also triggers an
                // exclude broadcast carrying the parent id, that time and the new eventId.
                if (conf.parentEventId > 0 && conf.lastModifyTime > 0) {
                    BroadcastHelper.broadcastRecConfExclude(msg, conf.parentEventId, conf.lastModifyTime, conf.eventId,
                        userID, "com.sellelor.uc.action.recConfExclude");
                }
            }
            else if (msg.protocolType == ConfMessageType.ConfUpdateMsg.getValue()) { // 会议修改
                // An update from someone other than the host is broadcast and then dropped. A null
                // msg.from falls through to the host branch.
                if (null != msg.from && msg.from.getUserID() != conf.hosterId) {
                    BroadcastHelper.broadcastConfMsg(msg, conf, userID, "com.sellelor.uc.action.confUpdate");
                    return null;
                }
                else {
                    // For host updates the pre-save flags decide the outcome: 1 or 65 broadcast
                    // and drop, 65536 drops without a broadcast, and any other value broadcasts
                    // and keeps the message.
                    if (oldRecurrentFlags == 1
                            || oldRecurrentFlags == 65) {
                        BroadcastHelper.broadcastConfMsg(msg, conf, userID, "com.sellelor.uc.action.confUpdate");
                        return null;
                    }
                    else if (oldRecurrentFlags == 65536) {
                        return null;
                    }
                    else {
                        BroadcastHelper.broadcastConfMsg(msg, conf, userID, "com.sellelor.uc.action.confUpdate");
                    }
                }
            }
            else if (msg.protocolType == ConfMessageType.ConfForwardMsg.getValue()) {
                //会议转发消息
                BroadcastHelper.broadcastConfMsg(msg, conf, userID, "com.sellelor.uc.action.confForward");
            }
            // Invites, forwards and host updates that reach this point are returned, so they stay
            // in the meeting session.
            return msg;
        }
        else {
            // When the effective user is not a participant, the local conference is deleted and
            // the calendar is synced with the parsed data.
            LogUtil.i(TAG, "partList has not me");
            processInviteState(conf, content, userID);

            //同步会议到日历数据库中
            CalendarSyncHelper.syncConference(conf);

            return null;
        }
    }

    /**
     * Records an acceptance: the sender's participant state becomes 1 and an accept broadcast is
     * sent. The message is kept only when shareUserID is 0 or less and the host or the sender
     * matches userID.
     */
    private Message processConfReceiveMsg(Message msg) {
        final int currentUserId = MyApplication.getInstance().getAppUserId();
        IQReceiveContent confReceiveContent = (IQReceiveContent) msg.content;
        if (confReceiveContent == null) {
            LogUtil.d(TAG, "processConfRecevieMsg->Invalid msg content null: %s", msg);
            return null;
        }
        if (confReceiveContent.shareUserID == currentUserId) {
            return null;
        }

        // Without a sharer, the message is dropped unless the current user is the host or the
        // sender. Example: host 5, sender 9 and current user 7 drop it.
        if ((confReceiveContent.hostId != currentUserId) && (confReceiveContent.shareUserID <= 0)
                && (msg.from.userID != currentUserId)) {
            return null;
        }
        int startTime = confReceiveContent.startTime;
        long eventId = confReceiveContent.eventId;
        // userId is the accepting participant, the sender. It differs from userID below, which is
        // the sharer or the current user.
        int userId = msg.from.userID;
        final int userID = (confReceiveContent.shareUserID != 0) ? confReceiveContent.shareUserID : currentUserId;

        AppFactory.getConferenceDAO().updateParticipantState(eventId, userId, 1);

        Conference conference = CalendarSyncHelper.parseIcalendar(confReceiveContent.icalendar);
        // The accept broadcast carries the content's startTime, the parsed conference and the
        // sender's id.
        BroadcastHelper.broadcastConfAccept(eventId, confReceiveContent.startTime, conference, userId);
        // With shareUserID 0, userID is the current user, so isMine means the current user is the
        // host or sent the acceptance.
        if (confReceiveContent.shareUserID <= 0) {
            boolean isMine = (userID == confReceiveContent.hostId) || (userID == msg.from.userID);
            if (isMine) {
                return msg;
            }
        }

        return null;
    }

    /**
     * Handles a rejection along the same lines as acceptance, but writes participant state 2. It
     * also syncs the calendar when the current user is the one rejecting.
     */
    private Message processConfRejectMsg(Message msg) {
        final int currentUserId = MyApplication.getInstance().getAppUserId();
        IQRejectContent confRejectContent = (IQRejectContent) msg.content;
        if (confRejectContent.shareUserID == currentUserId) {
            return null;
        }

        // Same filter as acceptance: without a sharer, the message is kept for checking only when
        // the current user is the host or the sender.
        if ((confRejectContent.hostId != currentUserId) && (confRejectContent.shareUserID <= 0)
                && (msg.from.userID != currentUserId)) {
            return null;
        }
        Conference conference = CalendarSyncHelper.parseIcalendar(confRejectContent.icalendar);
        // The calendar sync needs both the current user as sender and a non-null parse result.
        if (msg.from.userID == currentUserId && conference != null) {
            //同步会议到日历数据库中
            CalendarSyncHelper.syncConference(conference);
        }

        int startTime = confRejectContent.startTime;
        long eventId = confRejectContent.eventId;

        final int userID = (confRejectContent.shareUserID == 0) ? MyApplication.getInstance().getAppUserId() : confRejectContent.shareUserID;
        int userId = msg.from.userID;
        int hostId = confRejectContent.hostId;

        // Participant state 2 is written here, where the accept path writes 1.
        AppFactory.getConferenceDAO().updateParticipantState(eventId, userId, 2);

        // The reject broadcast passes 0 as the start time, whereas the accept broadcast passes the
        // content's startTime.
        BroadcastHelper.broadcastConfReject(confRejectContent.eventId, 0, conference, userId);

        // A kept rejection is filed under the meeting session key for the event, as in the invite
        // path.
        if (confRejectContent.shareUserID <= 0) {
            boolean isMine = (userID == hostId) || (userId == currentUserId);
            if (isMine) {
                msg.setChatSessionId(Message.makeKey(Constants.meetingAppId, (int) confRejectContent.eventId));
                return msg;
            }
        }

        return null;
    }

    /**
     * Used when the effective user is not a participant; it deletes the local conference for
     * conf.eventId. Null arguments return before any deletion.
     */
    private void processInviteState(Conference conf, IQInviteContent confInviteContent, int userID) {
        if (conf == null || confInviteContent == null) {
            return;
        }

        if (confInviteContent.isRecurrent == 1) {
            if (conf.recurrentProperty == null) {
                AppFactory.getConferenceDAO().deleteConference(conf.eventId);
            }
        }
        if (confInviteContent.isRecurrent == 1) {
            int startTime = confInviteContent.startTime;
        }

        AppFactory.getConferenceDAO().deleteConference(conf.eventId);
    }

    /**
     * Removes a cancelled conference locally, broadcasts the cancellation and, when there is no
     * sharer, syncs the calendar and keeps the message.
     */
    private Message processConfCancelMsg(Message msg) {
        /*
         * 1.如果shareId==current，不处理接口返回结果 2.如果接收人不是当前用户，就抛弃消息
		 */
        final int currentUserId = MyApplication.getInstance().getAppUserId();
        ConfCancelContent confCancelContent = (ConfCancelContent) msg.content;
        if (confCancelContent.shareUserID == currentUserId) {
            return null;
        }

        // Unless bit 0x10 is set in flags, the message must be addressed to the current user.
        // Example: flags 0x12 has the bit set, so the recipient check is skipped.
        if (((msg.flags & 0x10) == 0) && msg.to.userID != currentUserId) {
            LogUtil.d(TAG, "processConfCancelMsg->msg is send to %d", msg.to.userID);
            return null;
        }
        // A private recipient, when present, must also be the current user, whatever the flags
        // are.
        if (msg.toPrivate != null) {
            if (msg.toPrivate.userID != currentUserId) {
                LogUtil.d(TAG, "processConfCancelMsg-> msg is send to msg.toPrivate =%d,currentUserId=%d ",
                    msg.toPrivate.userID, currentUserId);
                return null;
            }
        }

        final int userID = (confCancelContent.shareUserID != 0) ? confCancelContent.shareUserID : currentUserId;
        Conference conference = CalendarSyncHelper.parseIcalendar(confCancelContent.icalendar);
        // Without a parsed conference there is nothing to delete or broadcast, so the message is
        // dropped.
        if (null == conference) {
            return null;
        }

        long oriStartTime = 0;
        // oriStartTime stays 0 except for default-id cancels of a recurrent conference in state 5.
        // In that case it comes from the content and is also stored as lastModifyTime.
        if (msg.protocolId == ConfCancelMessageId.DefaultId.getValue()) {
            if (conference.isRecurrent && (conference.confState == 5)) {
                oriStartTime = confCancelContent.oriStartTime;
                conference.lastModifyTime = oriStartTime;
            }
        }

        // State 5 is deleted through ConferenceManager using the share id and the conference
        // object. Any other state is deleted by the content's eventId through the DAO.
        if (conference.confState == 5) {
            ConferenceManager.getInstance().deleteConference(confCancelContent.shareUserID, conference);
        }
        else {
            AppFactory.getConferenceDAO().deleteConference(confCancelContent.eventId);
        }

        BroadcastHelper.broadcastConfCancel(confCancelContent.eventId, oriStartTime, conference, userID);

        // Messages marked skipNotify skip the session title refresh.
        if (!msg.skipNotify) {
            Long sessionId = Message.makeKey(Constants.meetingAppId, (int) confCancelContent.eventId);
            String confAvatarKey = AvatarUtil.buildConferenceAvatarKey(conference);
            LogUtil.i(TAG, "processConfCancelMsg -> conf msg avatar :" + confAvatarKey);
            String confTitle = conference.confName;
            BroadcastHelper.broadcastTitleUpdate(sessionId, confTitle, confAvatarKey);
        }

        // Both the calendar sync and keeping the message require shareUserID of 0 or less, so
        // cancels from a shared calendar are applied and then dropped.
        if (confCancelContent.shareUserID <= 0) {
            //同步会议到日历数据库中
            CalendarSyncHelper.syncConference(conference);
        }

        if (confCancelContent.shareUserID <= 0) {
            msg.setChatSessionId(Message.makeKey(Constants.meetingAppId, (int) confCancelContent.eventId));
            return msg;
        }

        return null;

    }

    /**
     * Only callState ids are broadcast, and every state message returns null.
     */
    private Message processConfStateMsg(Message msg) {
        if (msg.protocolId == ConfStateMessageId.callState.getValue()) {
            BroadcastHelper.broadcastCallOutState(msg);
            LogUtil.i(TAG, "processConfStateMsg-->" + msg);
        }
        return null;
    }


    /**
     * Most chat ids are passed through untouched, media goes through ChatMsgProcessor, and
     * revocations are applied locally first. An unknown id is still kept when skipNotify is set;
     * otherwise it is logged and dropped.
     */
    private Message processConfChatMsg(Message msg) {
        if (msg.protocolId == ConfChatMessageId.TextType.getValue()) {
            return msg;
        }
        else if (msg.protocolId == ConfChatMessageId.MediaType.getValue()) {
            return ChatMsgProcessor.getInstance().processMediaMsg(msg);
        }
        else if (msg.protocolId == ConfChatMessageId.RevocationMsg.getValue()) {
            return processRevocationMsg(msg);
        }
        else if (msg.protocolId == ConfChatMessageId.EmojiMsg.getValue()) {
            return msg;
        }
        else if (msg.protocolId == ConfChatMessageId.CloudFileCreate.getValue()) { //云文件创建
            return msg;
        }
        else if (msg.protocolId == ConfChatMessageId.LinkShareMsg.getValue()) {
            return msg;
        }
        else if (msg.protocolId == ConfChatMessageId.SystemNotify.getValue()) {
            return msg;
        }
        else if (msg.protocolId == ConfChatMessageId.MessageForward.getValue()) {
            return msg;
        }
        else if (msg.protocolId == ConfChatMessageId.RoomApproval.getValue()) {
            return msg;
        }
        else if (msg.protocolId == ConfChatMessageId.SharedMedia.getValue()) {
            return msg;
        }
        else if (msg.skipNotify) {
            return msg;
        }
        else {
            LogUtil.i(TAG, "processConfChatMsg->Unknown protocolId of msg: %s", msg);
            return null;
        }
    }

    //处理消息撤回
    private Message processRevocationMsg(Message msg) {
        // The DAO update and broadcast run only when isFromSelf is true; the message is returned
        // in either case.
        if (msg.isFromSelf()) {
            RevocationContent content = (RevocationContent) msg.getContent();
            //revoke message and setting message state into revocation
            long newSeq = content.seq;
            AppFactory.getMessageDAO().revokeMessage(msg.getChatSessionId(), newSeq);
            //broadcast revocation to update chat list view,
            BroadcastHelper.broadcastRevocation(msg.getChatSessionId(), newSeq);
        }
        else {
            LogUtil.d(TAG, "processRevocationMsg->msg not from me or content invalid: %s", msg);
        }
        return msg;
    }

    /**
     * 处理会议纪要消息
     */
    private Message processConfSummaryMsg(Message msg) {
        //1.解析消息
        ConfSummary summary = ConfSummary.fromSummaryContent((ConfSummaryContent) msg.content);
        //2.广播消息
        if (msg.protocolId == ConfSummaryMessageId.SummaryCreate.getValue()) { //纪要创建消息
            // msg.timestamp is in milliseconds and createTime in seconds, for example 2500 becomes
            // 2. Update messages do not set createTime here.
            summary.createTime = msg.timestamp / 1000L;
            BroadcastHelper.broadcastSummaryCreate(summary);
        }
        else if (msg.protocolId == ConfSummaryMessageId.SummaryUpdate.getValue()) { //更新消息
            BroadcastHelper.broadcastSummaryUpdate(summary);
        }

        //3.返回
        return msg;
    }

    /**
     * 处理文件上传消息
     */
    private Message processConfUploadMsg(Message msg) {
        //1.消息内容为null
        ConfUploadContent content = (ConfUploadContent) msg.content;
        // A null content is kept as a message but produces no broadcast.
        if (null == content) {
            return msg;
        }

        //2.解析成纪要
        ConfSummary summary = ConfSummary.fromUploadContent(content);
        summary.createTime = msg.timestamp / 1000; //毫秒时间戳转换为秒
        BroadcastHelper.broadcastSummaryCreate(summary); //上传通知类似创建通知，通知发送给纪要界面

        //3.返回
        return msg;
    }

    /**
     * 处理删除文件消息
     */
    private Message processConfDelDocMsg(Message msg){
        // The delete notice built from the content is broadcast to the summary side, and the
        // message is returned.
        ConfSummary summary = ConfSummary.fromDelDocContent((ConfDelDocContent) msg.content);
        BroadcastHelper.broadcastConfDelDoc(summary);
        return  msg;
    }
}
