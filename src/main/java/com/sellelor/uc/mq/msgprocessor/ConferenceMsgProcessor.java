/*
 * Routes incoming conference messages by protocol type to a handler, which returns the message the
 * caller should surface, or null to drop it. Each handler reads the current user id from the
 * application and casts msg.content to the payload type for that id. It then filters out echoes
 * from shared users and messages not meant for this user. After that it updates the conference and
 * instant-conference tables through AppFactory DAOs, the device calendar through CalendarUtil, and
 * listening screens through BroadcastUtil. Invite, update and forward messages all take one invite
 * path, which saves or deletes the user's participation depending on whether the parsed iCalendar
 * lists them. Several handlers set the returned message's chat session id from the meeting app id
 * and conference id.
 */
package com.sellelor.uc.mq.msgprocessor;

import com.sellelor.uc.Interfaces.event.IConferenceEvent;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.CalendarUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;
import com.sellelor.uc.biz.msgmgr.InstantConfHelper;
import com.sellelor.uc.biz.msgmgr.InstantConference;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.core.UCService;
import com.sellelor.uc.thrift.ConfAlertContent;
import com.sellelor.uc.thrift.ConfAlertMessageId;
import com.sellelor.uc.thrift.ConfCancelContent;
import com.sellelor.uc.thrift.ConfCancelMessageId;
import com.sellelor.uc.thrift.ConfChatMessageId;
import com.sellelor.uc.thrift.ConfInviteMessageId;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.ConfStateMessageId;
import com.sellelor.uc.thrift.IQInviteContent;
import com.sellelor.uc.thrift.IQReceiveContent;
import com.sellelor.uc.thrift.IQRejectContent;
import com.sellelor.uc.thrift.InstantConfInviteMessageId;
import com.sellelor.uc.thrift.InstantIQReceiveContent;
import com.sellelor.uc.thrift.InstantIQRejectContent;

import java.io.IOException;
import java.util.List;

import net.fortuna.ical4j.data.ParserException;

/**
 * Conference Msg Processor
 */
public class ConferenceMsgProcessor extends AbsMessageProcessor
{
    private final static String TAG = ConferenceMsgProcessor.class.getSimpleName();

    private IConferenceEvent mConferenceEventListener;

    // singleInstance mode
    private static class InstanceHolder
    {
        /**
         * Class initialization of the holder runs once, on the first getInstance call, so the
         * constructor and its listener lookup run exactly once.
         */
        private final static ConferenceMsgProcessor instance = new ConferenceMsgProcessor();
    }

    private ConferenceMsgProcessor()
    {
        // The listener is read once, when the singleton is built, and is not refreshed afterwards.
        mConferenceEventListener = UCService.getInstance().getConferenceEventListener();
    }

    @Override
    protected Message processMsg(Message msg)
    {
        // Stays null for any protocol type not matched below, so unknown types are dropped
        // silently.
        Message needNotifyMsg = null;
        if (msg.protocolType == ConfMessageType.NormalInstantConfInviteMsg.getValue()
                || msg.protocolType == ConfMessageType.DiscussionInstantConfInviteMsg.getValue())
        {
            needNotifyMsg = processInstantConfMsg(msg);
        }
        else if (msg.protocolType == ConfMessageType.ConfInviteMsg.getValue()
                || msg.protocolType == ConfMessageType.ConfUpdateMsg.getValue()
                || msg.protocolType == ConfMessageType.ConfForwardMsg.getValue())
        {
            needNotifyMsg = processConfIQMsg(msg);
        }
        else if (msg.protocolType == ConfMessageType.ConfCancelMsg.getValue())
        {
            needNotifyMsg = processConfCancelMsg(msg);
        }
        else if (msg.protocolType == ConfMessageType.ConfAlertMsg.getValue())
        {
            needNotifyMsg = processConfRemindMsg(msg);
        }
        else if (msg.protocolType == ConfMessageType.ConfChatMsg.getValue())
        {
            needNotifyMsg = processConfChatMsg(msg);
        }
        else if (msg.protocolType == ConfMessageType.ConfSummaryMsg.getValue())
        {
            needNotifyMsg = processConfSummaryMsg(msg);
        }
        else if (msg.protocolType == ConfMessageType.ConfStateMsg.getValue())
        {
            // The handler is called only for its broadcast side effect, and whatever it returns is
            // overwritten on the next line.
            needNotifyMsg = processConfStateMsg(msg);
            // state messages are not stored
            needNotifyMsg = null;
        }

        return needNotifyMsg;
    }

    /**
     * Returns the single shared processor; callers go through the base class, which invokes
     * processMsg.
     */
    public static ConferenceMsgProcessor getInstance()
    {
        return InstanceHolder.instance;
    }

    /***********************************/
    /***************** 即时会议处理  ****************/
    /***********************************/

    /**
     * 接收即时会议消息
     *
     * @param msg
     * @return 是否需要UI层展示通知消息
     */
    private Message processInstantConfMsg(Message msg)
    {
        Message needNotifyMsg = null;
        // Instant-conference messages echoed back from the current user are only logged, and null
        // is returned.
        if (msg.from.userID == MyApplication.getInstance().getAppUserId())   //msg from me
        {
            LogUtil.w(TAG, "processInstantConfMsg->instant conference msg from current user, msg = %s", msg);
        }
        else
        {
            if (msg.protocolId == InstantConfInviteMessageId.IQInvite.getValue()) //invite msg
            {
                // Only invites are stored and surfaced; the conference is built from the message
                // and saved or updated through the instant conference DAO.
                InstantConference instantConference = InstantConfHelper.getInstantConfFromMessage(msg);
                AppFactory.getInstantConfDAO().saveOrUpdateInstantConf(instantConference);
                needNotifyMsg = msg;
            }
            else if (msg.protocolId == InstantConfInviteMessageId.IQReceive.getValue()) // receive msg
            {
                // The receive and reject branches never set needNotifyMsg, so these messages
                // always return null whether or not their content is present.
                InstantIQReceiveContent receiveContent = (InstantIQReceiveContent) msg.content;
                if (receiveContent == null)
                {
                    return needNotifyMsg;
                }
                int confId = receiveContent.confId;
                if (receiveContent.isReserve != 0)
                {
                }
            }
            else if (msg.protocolId == InstantConfInviteMessageId.IQReject.getValue()) // reject msg
            {
                InstantIQRejectContent rejectContent = (InstantIQRejectContent) msg.content;
                if (rejectContent == null)
                {
                    return needNotifyMsg;
                }
                int confId = rejectContent.confId;
                if (rejectContent.isReserve != 0)
                {
                }
            }
        }
        return needNotifyMsg;
    }

    /***********************************/
    /***************** 会议处理  ******************/
    /***********************************/

    /**
     * 处理会议提醒的相关IQ消息，包括邀请类，接受类和拒绝类三种消息
     *
     * @param msg
     * @return
     */
    private Message processConfIQMsg(Message msg)
    {
        // Handles the three protocol types routed here (invite, update, forward) by their
        // second-level protocol id; any other id returns null.
        Message needNotifyMsg = null;
        if (msg.protocolId == ConfInviteMessageId.IQInvite.getValue())
        {
            needNotifyMsg = processConfInviteMsg(msg);
        }
        else if (msg.protocolId == ConfInviteMessageId.IQReceive.getValue())
        {
            needNotifyMsg = processConfReceiveMsg(msg);
        }
        else if (msg.protocolId == ConfInviteMessageId.IQReject.getValue())
        {
            needNotifyMsg = processConfRejectMsg(msg);
        }
        return needNotifyMsg;
    }

    /**
     * 接收会议邀请消息，包括邀请、更新、转发
     *
     * @param msg
     * @return
     */
    private Message processConfInviteMsg(Message msg)
    {
        Message needNotifyMsg = null;
        final int currentUserID = MyApplication.getInstance().getAppUserId();
        IQInviteContent iqInviteContent = (IQInviteContent) msg.content;
        int shareUserID = iqInviteContent.shareUserID;
        // This check reads iqInviteContent fields straight after the cast.
        if (shareUserID == currentUserID)
        { //when sharing,  receiving self share users' invite iq, so ignore it
            LogUtil.w(TAG, " shareUserId(%d) == currentUserId(%d) so  return", shareUserID, currentUserID);
            return needNotifyMsg;
        }
        List<Conference> confList;
        try
        {
            // Any IO or parser failure while reading the iCalendar text is logged and drops the
            // message.
            confList = CalendarUtil.parseICalendar(iqInviteContent.icalendar);
        }
        catch (IOException e)
        {
            LogUtil.e(TAG, "processConfInviteMsg,exception", e);
            return needNotifyMsg;
        }
        catch (ParserException e)
        {
            LogUtil.e(TAG, "processConfInviteMsg,exception", e);
            return needNotifyMsg;
        }
        // A null or empty result drops the message; when several conferences parse, only the first
        // is used.
        if (confList == null || confList.size() < 1)
        {
            return needNotifyMsg;
        }
        Conference conference = confList.get(0);
        // Positive ids in the IQ payload override the parsed values, while zero or negative ones
        // keep them. For example, payload confId 0 with calendar confId 42 leaves 42.
        conference.confId = (iqInviteContent.confId > 0) ? iqInviteContent.confId : conference.confId;
        conference.hosterId = (iqInviteContent.hostId > 0) ? iqInviteContent.hostId : conference.hosterId;
        // The shared user when sharing is active (positive id), otherwise the current user; this
        // is the user whose participation is saved or removed below.
        int user_id = (iqInviteContent.shareUserID > 0) ? iqInviteContent.shareUserID : currentUserID;
        // Every invite, update or forward resets the parsed conference's state to 1 before it is
        // stored.
        conference.confState = 1;

        if (msg.protocolType == ConfMessageType.ConfInviteMsg.getValue())
        {
            // The broadcast kind follows the protocol type. The start time is narrowed to int, and
            // the sender is taken from msg.from.
            BroadcastUtil.sendConfInviteBroadcast(conference.confId, (int) conference.startTime, msg.from.userID);
        }
        else if (msg.protocolType == ConfMessageType.ConfUpdateMsg.getValue())
        {
            BroadcastUtil.sendConfUpdateBroadcast(conference.confId, (int) conference.startTime, msg.from.userID);
        }
        else if (msg.protocolType == ConfMessageType.ConfForwardMsg.getValue())
        {
            BroadcastUtil.sendConfForwardBroadcast(conference.confId, (int) conference.startTime, msg.from.userID);
        }

        //update the DataBase
        if (!conference.isParticipant(user_id))
        {   //DB and calendar
            // If user_id is not in the parsed participant list, that user's rows are deleted and
            // the calendar event is removed by eventId. needNotifyMsg stays null, so nothing is
            // shown.
            LogUtil.i(TAG, "partList has not me");
            processDelConference(conference, iqInviteContent, user_id);
            CalendarUtil.delConferenceByIdFromCalendar(MyApplication.getInstance(), conference.eventId);
        }
        else
        {
            // Saving may also trigger a detail request for recurrent series; see
            // processSaveConference.
            processSaveConference(conference, iqInviteContent, user_id);
            // not a shared conference, so update the local calendar
            if (iqInviteContent.shareUserID <= 0)
            {
                CalendarUtil.modifyConferenceFromCalendar(MyApplication.getInstance(), conference);
            }
            //set sid to message
            msg.setChatSessionId(Message.makeKey(Constants.meetingAppId, conference.confId));
            //update session title
            Long sesstionId = Message.makeKey(Constants.meetingAppId, conference.confId);
            // The session key is the same one just set on the message, so the session list shows
            // the conference name and avatar for this chat.
            String avatar = AvatarUtil.buildConferenceAvatarKey(conference);
            LogUtil.i(TAG, "conf  msg avatar" + avatar);
            String sesstionTitle = conference.confName;
            BroadcastUtil.sendSTitleUpdateBroadcast(sesstionId, sesstionTitle, avatar);
            // Only invites that keep the user as a participant are surfaced.
            needNotifyMsg = msg;
        }
        return needNotifyMsg;
    }

    /**
     * 接受会议消息
     *
     * @param msg
     * @return
     */
    private Message processConfReceiveMsg(Message msg)
    {
        Message needNotifyMsg = null;
        int currentUserID = MyApplication.getInstance().getAppUserId();
        IQReceiveContent receiveContent = (IQReceiveContent) msg.content;
        // A missing payload is logged and the message dropped.
        if (receiveContent == null)
        {
            LogUtil.w(TAG, "processConfRecevieMsg->Invalid msg content null: %s", msg);
            return needNotifyMsg;
        }

        if (receiveContent.shareUserID == currentUserID)
        { //when sharing,  receiving self share users' accept iq, so ignore it
            return needNotifyMsg;
        }

        if (receiveContent.hostId != currentUserID && receiveContent.shareUserID <= 0 && msg.from.userID != currentUserID)
        {
            // not host, not shared and not from me, so ignore
            return needNotifyMsg;
        }

        int startTime = receiveContent.startTime;
        int confId = receiveContent.confId;
        // The sender is the accepting participant. Their invite state is set to 1, and an accept
        // broadcast carries the payload's conference id and start time.
        int acceptId = msg.from.userID;
        // Picks the shared user for any nonzero shareUserID, otherwise the current user.
        int userid = receiveContent.shareUserID != 0 ? receiveContent.shareUserID : currentUserID;
        int hostId = receiveContent.hostId;
        // 收到会议接收后要更改用户状态
        AppFactory.getConferenceDAO().updateParticipantState(confId, acceptId, 1);
        // 待通知上层&刷新会议界面
        BroadcastUtil.sendConfAcceptBroadcast(receiveContent.confId, receiveContent.startTime, acceptId);
        // 仅主持人或接受者本人需要展示消息
        if (receiveContent.shareUserID <= 0 && (userid == hostId || userid == acceptId))
        {
            // When shareUserID is 0, the earlier filter already ensures the current user is host
            // or sender, so userid equals hostId or acceptId and the accept is always shown. A
            // positive shareUserID never shows it.
            needNotifyMsg = msg;
        }
        return needNotifyMsg;
    }

    /**
     * 拒绝会议消息，本人消息和其他与会者消息
     *
     * @param msg
     * @return
     */
    private Message processConfRejectMsg(Message msg)
    {
        Message needNotifyMsg = null;
        final int currentUserId = MyApplication.getInstance().getAppUserId();
        IQRejectContent rejectContent = (IQRejectContent) msg.content;
        // Echoes of the shared user's own reject are dropped before any other work.
        if (rejectContent.shareUserID == currentUserId)
        { //when sharing,  receiving self share users' reject iq, so ignore it
            return needNotifyMsg;
        }

        if (rejectContent.hostId != currentUserId && rejectContent.shareUserID <= 0 && msg.from.userID != currentUserId)
        {
            // not host, not shared and not from me, so ignore
            return needNotifyMsg;
        }

        //self reject message, update the calendar.
        if (msg.from.userID == currentUserId)
        {
            //delete the conference from local calendar.
            Conference delConference = CalendarUtil.parseIcalendar(rejectContent.icalendar);
            // Only the user's own rejection removes the device calendar event, keyed by the
            // iCalendar's eventId; a failed parse leaves the calendar as is.
            if (delConference != null)
            {
                CalendarUtil.delConferenceByIdFromCalendar(MyApplication.getInstance(), delConference.eventId);
            }
        }

        int startTime = rejectContent.startTime;
        int confId = rejectContent.confId;
        // Shared user when shareUserID is nonzero, otherwise the current user; this decides below
        // whether the host view shows the message.
        int userid = (rejectContent.shareUserID == 0) ? MyApplication.getInstance().getAppUserId() : rejectContent.shareUserID;
        // The sender is the rejecting participant. Their state is first set to 2, and their
        // participant row is then deleted when they are the current or shared user.
        int rejectId = msg.from.userID;
        int hostId = rejectContent.hostId;
        //update conference participant invite state
        AppFactory.getConferenceDAO().updateParticipantState(confId, rejectId, 2);
        // The row is deleted only when the rejecter is the current user or the shared user.
        if (rejectId == currentUserId || rejectId == rejectContent.shareUserID)
        {
            //remove the relation of the rejecting user
            AppFactory.getConferenceDAO().deleteParticipant(confId, rejectId);
        }
        // 拒绝会议后要刷新会议界面
        BroadcastUtil.sendConfRejectedBroadcast(rejectContent.confId, rejectContent.startTime, rejectId);
        //保存消息并通知群聊界面更新
        if (rejectContent.shareUserID <= 0 && (userid == hostId || rejectId == currentUserId))
        {
            //set sid to message
            msg.setChatSessionId(Message.makeKey(Constants.meetingAppId, rejectContent.confId));
            // Shown only without sharing, and only to the host or to the rejecting user
            // themselves, inside the conference chat session.
            needNotifyMsg = msg;
        }
        return needNotifyMsg;
    }

    /**
     * 删除会议
     *
     * @param conference
     * @param userid
     * @return
     */
    private void processDelConference(Conference conference, IQInviteContent iqInviteContent, int userid)
    {
        // With a null conference or payload nothing is deleted.
        if (conference == null || iqInviteContent == null)
        {
            return;
        }
        // update db first
        if (iqInviteContent.isRecurrent == 1)
        {   // recurrent conference
            // A recurrent payload whose parsed conference has no recurrence rule is treated as one
            // occurrence and deleted at the payload start time. With a rule, the user's
            // participant rows for the conference are removed.
            if (conference.recurrentProperty == null)
            {
                //recurrent conference instance,so delete the special conference's instance.
                AppFactory.getConferenceDAO().delConference(userid, conference.confId, iqInviteContent.startTime);
            }
            else
            {//recurrent conference series, so delete all the recurrent conference'participants.
                AppFactory.getConferenceDAO().deleteParticipant(conference.confId, userid);
            }
        }
        else
        {// not recurrent conference
            // Non-recurrent conferences drop only this user's participant rows, keeping the
            // conference for others.
            AppFactory.getConferenceDAO().deleteParticipant(conference.confId, userid);
        }
        // delConfPart always runs. It gets the payload start time for recurrent conferences and 0
        // otherwise, so isRecurrent 0 with start 5000 passes 0.
        int startTime = 0;
        if (iqInviteContent.isRecurrent == 1)
        {
            startTime = iqInviteContent.startTime;
        }
        AppFactory.getConferenceDAO().delConfPart(conference.confId, startTime, userid);
    }

    /**
     * 保存会议
     *
     * @param conference
     * @param iqInviteContent
     * @param userid
     */
    private void processSaveConference(Conference conference, IQInviteContent iqInviteContent, int userid)
    {
        // With a null conference or payload nothing is saved.
        if (conference == null || iqInviteContent == null)
        {
            return;
        }
        // The flag is only set to true, when the payload value is 1; any other payload value keeps
        // the parsed flag.
        conference.isRecurrent = (iqInviteContent.isRecurrent == 1) ? true : conference.isRecurrent;
        if (iqInviteContent.isRecurrent == 1)
        {
            AppFactory.getConferenceDAO().saveConference(conference);
        }
        else
        {
            AppFactory.getConferenceDAO().saveConference(conference);
        }
        // For a recurrent series, conference details are requested for a window starting at
        // today's midnight and spanning getRecurrentTimestamp. With midnight T and span S the
        // range is T to T+S, both narrowed to int.
        if (conference.isRecurrent && conference.recurrentProperty != null)
        {
            int startTime = (int) DateUtil.getToday00Time();
            int endTime = (int) (startTime + conference.getRecurrentTimestamp());
            ConferenceMgrImpl.getInstance().requestConfDetail(userid, startTime, endTime, conference.confId, null);
        }
    }

    /**
     * 处理取消会议消息，包括本人取消和主持人取消两种消息
     *
     * @param msg
     * @return 是否需要通知UI层展示消息
     */
    private Message processConfCancelMsg(Message msg)
    {
        Message needNotifyMsg = null;
        final int currentUserId = MyApplication.getInstance().getAppUserId();

        ConfCancelContent cancelContent = (ConfCancelContent) msg.content;
        // Echoes of the shared user's own cancel are dropped before any other work.
        if (cancelContent.shareUserID == currentUserId)
        { //when sharing,  receiving self share users' cancel iq, so ignore it
            return needNotifyMsg;
        }
        // Bit 0x10 of msg.pri is tested. When it is clear, only a message addressed to the current
        // user goes on; others are logged and dropped.
        if ((msg.pri & 0x10) == 0
                && msg.to.userID != currentUserId)
        {
            //msg is not for all subscribers and not sent to the current user
            LogUtil.w(TAG, "processConfCancelMsg->msg is send to %d", msg.to.userID);
            return needNotifyMsg;
        }
        // Shared user when shareUserID is nonzero, otherwise the current user; cancelConf acts for
        // this user.
        int userId = (cancelContent.shareUserID == 0) ? currentUserId : cancelContent.shareUserID;
        // The parsed conference is used only for its eventId, name and avatar. A null result skips
        // the calendar and title steps, but the database cancel still runs.
        Conference cancelledConference = CalendarUtil.parseIcalendar(cancelContent.icalendar);
        // State 5 is the same value sent in the state broadcasts below.
        if (cancelledConference != null)
        {
            // cancelled
            cancelledConference.confState = 5;
        }
        // DefaultId cancels the occurrence at the payload start time. RecurrentConfCancel passes 0
        // as the start time to both the DAO and the broadcast. Other ids change neither.
        if (msg.protocolId == ConfCancelMessageId.DefaultId.getValue())
        {
            //update DB, delete conference
            AppFactory.getConferenceDAO().cancelConf(userId, cancelContent.confId, cancelContent.startTime);
            BroadcastUtil.sendConfStateBroadcast(cancelContent.confId, cancelContent.startTime, 5, msg.from.userID);
            // The session title is refreshed only when this user sent the cancel and the iCalendar
            // parsed.
            if (msg.isFromSelf() && cancelledConference != null)
            {
                Long sesstionId = Message.makeKey(Constants.meetingAppId, cancelContent.confId);
                String avatar = AvatarUtil.buildConferenceAvatarKey(cancelledConference);
                LogUtil.i(TAG, "processConfCancelMsg -> conf msg avatar :" + avatar);
                String sesstionTitle = cancelledConference.confName;
                BroadcastUtil.sendSTitleUpdateBroadcast(sesstionId, sesstionTitle, avatar); //send local broadcast for update session title
            }
        }
        else if (msg.protocolId == ConfCancelMessageId.RecurrentConfCancel.getValue())
        {
            //update DB, delete follow conference
            AppFactory.getConferenceDAO().cancelConf(userId, cancelContent.confId, 0L);
            BroadcastUtil.sendConfStateBroadcast(cancelContent.confId, 0L, 5, msg.from.userID);
        }
        //remove conference from calendar
        if (cancelledConference != null)
        {
            CalendarUtil.delConferenceByIdFromCalendar(MyApplication.getInstance(), cancelledConference.eventId);
        }

        // Cancels without sharing are surfaced in the conference chat session; shared ones return
        // null.
        if (cancelContent.shareUserID <= 0)
        {
            //set sid to message
            msg.setChatSessionId(Message.makeKey(Constants.meetingAppId, cancelContent.confId));
            needNotifyMsg = msg;
        }
        else
        {
            needNotifyMsg = null;
        }
        return needNotifyMsg;
    }

    /**
     * 处理会议提醒消息
     *
     * @param msg
     * @return
     */
    private Message processConfRemindMsg(Message msg)
    {
        Message needNotifyMsg = null;
        LogUtil.d(TAG, "processConfAlertMsg");
        int currentUserId = MyApplication.getInstance().getAppUserId();

        ConfAlertContent alertContent = (ConfAlertContent) msg.content;
        // A missing payload is logged, and null is returned without any state change.
        if (alertContent == null)
        {
            LogUtil.w(TAG, "processConfAlertMsg->content is null");
        }
        else
        {
            // Shared-user alerts return early, so the shareUserID <= 0 test further down always
            // holds.
            if (alertContent.shareUserID > 0)
            {
                return needNotifyMsg;
            }
            // Looked up by conference, occurrence start time and current user. Values 2 or -1 stop
            // every alert id, including join, quit, start and end.
            int confState = AppFactory.getConferenceDAO().queryConfPartInviteState(alertContent.confId, alertContent.startTime, currentUserId);
            if (confState == 2 || confState == -1)
            {
                //如果本地没有本人，或者状态是拒绝，所以不再接收该会议的提醒
                LogUtil.w(TAG, "processConfAlertMsg->this.conf is rejected or not contain me");
                return needNotifyMsg;
            }
            // Only scheduled (isInstant 0) 15-minute and on-time alerts are surfaced. They store
            // state 2 or 3 respectively and broadcast the same value.
            if ((msg.protocolId == ConfAlertMessageId.FifteenMinutesAlert.getValue() //15 minutes alert msg 15分钟会议提醒消息
                    || msg.protocolId == ConfAlertMessageId.ZeroMinutesAlert.getValue())    // 0 minutes alert msg 准时会议提醒消息
                    && alertContent.isInstant == 0
                    && alertContent.shareUserID <= 0)
            {
                //update conference state in DB
                if (msg.protocolId == ConfAlertMessageId.FifteenMinutesAlert.getValue())
                {
                    AppFactory.getConferenceDAO().updateConfState(alertContent.confId, alertContent.startTime, 2);
                }
                else
                {
                    AppFactory.getConferenceDAO().updateConfState(alertContent.confId, alertContent.startTime, 3);
                }
                //update ui
                BroadcastUtil.sendConfStateBroadcast(alertContent.confId, alertContent.startTime,
                        msg.protocolId == ConfAlertMessageId.FifteenMinutesAlert.getValue() ? 2 : 3, msg.from.userID);
                needNotifyMsg = msg;
            }
            else if (msg.protocolId == ConfAlertMessageId.PartJoinAlert.getValue())
            {
                // Join and quit change the user's meeting info only when the current user's
                // contact id matches the sender; these alerts return null.
                UserInfo curUser = MyApplication.getInstance().getCurrentUser();
                if (curUser.contacterId == msg.from.userID)
                {
                    SessionMgr.getInstance().updateUserMeetingInfo(true, alertContent.confId);
                }
            }
            else if (msg.protocolId == ConfAlertMessageId.PartQuitAlert.getValue())
            {
                UserInfo curUser = MyApplication.getInstance().getCurrentUser();
                if (curUser.contacterId == msg.from.userID)
                {
                    SessionMgr.getInstance().updateUserMeetingInfo(false, alertContent.confId);
                }
            }
            else if (msg.protocolId == ConfAlertMessageId.ConfStartAlert.getValue())
            {
                // A start alert stores and broadcasts state 3 without surfacing the message.
                AppFactory.getConferenceDAO().updateConfState(alertContent.confId, alertContent.startTime, 3);
                //update ui
                BroadcastUtil.sendConfStateBroadcast(alertContent.confId, alertContent.startTime, 3, msg.from.userID);
            }
            else if (msg.protocolId == ConfAlertMessageId.ConfEndAlert.getValue())
            {
                // An end alert marks state 4 in both the scheduled and instant conference tables.
                AppFactory.getConferenceDAO().updateConfState(alertContent.confId, alertContent.startTime, 4);
                AppFactory.getInstantConfDAO().updateConfState(alertContent.confId, 4);
                //update ui
                BroadcastUtil.sendConfStateBroadcast(alertContent.confId, alertContent.startTime, 4, msg.from.userID);
                // Only instant conferences also end their session through SessionMgr.
                if (alertContent.isInstant == 1)
                {
                    SessionMgr.getInstance().processConfEnd(alertContent.confId);
                }
            }
        }

        return needNotifyMsg;
    }

    /**
     * 处理会议状态消息
     */
    private Message processConfStateMsg(Message msg)
    {
        // Only callState messages are broadcast; the method always returns null.
        if (msg.protocolId == ConfStateMessageId.callState.getValue())
        {
            BroadcastUtil.sendConfCallOutState(msg);
            LogUtil.i(TAG, "processConfStateMsg-->" + msg);
        }
        return null;
    }

    /**
     * 处理会议群组消息，包括文件和文字
     *
     * @param msg
     * @return
     */
    private Message processConfChatMsg(Message msg)
    {
        Message needNotifyMsg = null;
        // Text is surfaced as is, media goes to ChatMsgProcessor and its return value is surfaced,
        // and other ids are logged and dropped.
        if (msg.protocolId == ConfChatMessageId.TextType.getValue())
        {
            needNotifyMsg = msg;
        }
        else if (msg.protocolId == ConfChatMessageId.MediaType.getValue())
        {
            needNotifyMsg = ChatMsgProcessor.getInstance().processMediaContentMsg(msg);
        }
        else
        {
            LogUtil.i(TAG, "processConfChatMsg->Unknown protocolId of msg: %s", msg);
        }
        return needNotifyMsg;
    }

    /**
     * 处理会议纪要消息
     *
     * @param msg
     * @return
     */
    private Message processConfSummaryMsg(Message msg)
    {
        // Summary messages are always surfaced unchanged.
        return msg;
    }

}
