/*
 * Applies multi-device sync notifications to local state. process picks one handler: first by
 * SessionTopContent type, then by protocol id. Each handler casts the content to the type it
 * expects and updates a DAO, a cache or an application value. It then sends a local broadcast,
 * mostly carrying the content object or a key from it. Every handler assumes the content type
 * matches the protocol id. Protocol ids with no branch are ignored, and process returns null on
 * every path.
 */
package com.sellelor.uc.mq.handler;

import android.content.ContentValues;
import android.content.Intent;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.biz.appcenter.TudouManager;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.LocationCache;
import com.sellelor.uc.biz.conf.LocationInfo;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.msgmgr.AtMessageManager;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.thrift.AtMessageReadedContent;
import com.sellelor.uc.thrift.ContactsRelationNotifyContent;
import com.sellelor.uc.thrift.DnPushPCOnlineSettingNotifyContent;
import com.sellelor.uc.thrift.GroupPropertiesContent;
import com.sellelor.uc.thrift.GroupScopeNotifyContent;
import com.sellelor.uc.thrift.GroupTagInfoUpdateContent;
import com.sellelor.uc.thrift.GroupWatermarkNotifyContent;
import com.sellelor.uc.thrift.MeetingAlertSettingNotifyContent;
import com.sellelor.uc.thrift.PCStatusNotifyContent;
import com.sellelor.uc.thrift.SessionTopContent;
import com.sellelor.uc.thrift.SessionType;
import com.sellelor.uc.thrift.SyncMessageId;
import com.sellelor.uc.thrift.TripRemindContent;

import java.util.List;

public class SyncProcessor extends AbstractMessageHandler {
    private static SyncProcessor instance = null;

    private SyncProcessor() {

    }

    public static SyncProcessor getInstance() {
        if (instance == null) {
            instance = new SyncProcessor();
        }

        return instance;
    }

    @Override
    protected Message process(Message msg) {
        // The type check comes first, so session-top content is handled here whatever its protocol
        // id.
        if (msg.content instanceof SessionTopContent) {
            handleSessionTop(msg);
        } else if (msg.protocolId == SyncMessageId.AtMessageReaded.getValue()) { // @消息已读
            handleAtMessageRead(msg);
        } else if (msg.protocolId == SyncMessageId.UserLoginNotify.getValue()) { // 在其他设备登录
            sendLoginNotify(msg.timestamp);
        } else if (msg.protocolId == SyncMessageId.GroupScopeNotify.getValue()) { // 群组成员权限变更通知
            handleGroupScope((GroupScopeNotifyContent) msg.content);
        } else if (msg.protocolId == SyncMessageId.ContactsRelationNotify.getValue()) { // 特别关注联系人变更通知
            handleContactsRelation(msg);
        } else if (msg.protocolId == SyncMessageId.MeetingAlertSettingNotify.getValue()) {
            handleMeetingAlertSetting(msg);
        } else if (msg.protocolId == SyncMessageId.TripRemindNotify.getValue()) {
            handleTripRemind(msg);
        } else if (msg.protocolId == SyncMessageId.GroupTagInfoUpdateNotify.getValue()) {
            handleGroupTagInfoUpdate(msg);
        } else if (msg.protocolId == SyncMessageId.GroupPropertiesNotify.getValue()) {
            handleGroupProperties(msg);
        } else if (msg.protocolId == SyncMessageId.BroadcastInfoNotify.getValue()) {
            // Only clears mute states; the message content is not read.
            SessionMgr.getInstance().clearMuteStates();
        } else if (msg.protocolId == SyncMessageId.PCStatusNotify.getValue()) { // PC端登录通知
            handlePcStatus(msg);
        } else if (msg.protocolId == SyncMessageId.DnPushPCOnlineSettingNotify.getValue()) {// 脱机后是否推送通知
            handleDnPushPcOnline(msg);
        } else if (msg.protocolId == SyncMessageId.GroupWatermarkNotify.getValue()) {// 群组水印开关或密点开关变更通知
            handleGroupWatermark(msg);
        }

        return null;
    }

    // 处理会话置顶通知
    private void handleSessionTop(Message msg) {
        // findByValue returns null for a protocol id with no SyncMessageId constant, and then no
        // broadcast is sent.
        SyncMessageId contactsRelationNotify = SyncMessageId.findByValue(msg.protocolId);
        if (contactsRelationNotify != null) {
            BroadcastHelper.broadcastTopSession(contactsRelationNotify,
                (SessionTopContent) msg.content);
        }
    }

    /**
     * 会议提醒设置改变
     *
     * @param msg 消息实体
     */
    private void handleMeetingAlertSetting(Message msg) {
        MeetingAlertSettingNotifyContent meetingAlertSettingNotifyContent = (MeetingAlertSettingNotifyContent) msg.content;
        // 更新数据库中会议提醒的设置信息
        ContentValues cv = new ContentValues();
        // The interval is stored under alert_interval_time before the broadcast, so receivers that
        // read settings get the new value.
        cv.put("alert_interval_time", meetingAlertSettingNotifyContent.alertTime);
        AppFactory.getSettingsDAO().setValuesFromMap(cv);

        // 广播会议提醒设置变更
        Intent intent = new Intent("com.sellelor.uc.action.confAlertTime");
        intent.putExtra("extra_data", meetingAlertSettingNotifyContent.alertTime);
        BroadcastHelper.sendLocalBroadcast(intent);
    }

    /**
     * 修改群标签
     *
     * @param msg
     */
    private void handleGroupTagInfoUpdate(Message msg) {
        GroupTagInfoUpdateContent groupTagInfoUpdateContent = (GroupTagInfoUpdateContent) msg.content;
        // The tag info is stored before the broadcast; the whole content object goes into the
        // intent.
        AppFactory.getDiscussionDAO().updateTagInfo(groupTagInfoUpdateContent.groupid,
            groupTagInfoUpdateContent.tagInfo);
        Intent intent = new Intent("com.sellelor.uc.action.groupTagUpdate");
        intent.putExtra("extra_data", groupTagInfoUpdateContent);
        BroadcastHelper.sendLocalBroadcast(intent);
    }

    /**
     * 修改群组属性
     *
     * @param msg
     */
    private void handleGroupProperties(Message msg) {
        GroupPropertiesContent groupPropertiesContent = (GroupPropertiesContent) msg.content;
        // The count limit and the admin-invite flag are written by two separate DAO calls keyed by
        // the same group id.
        AppFactory.getDiscussionDAO().updateReachCountLimit(groupPropertiesContent.getGroupid(),
            groupPropertiesContent.reachCountLimit);
        AppFactory.getDiscussionDAO().updateOnlyAdminInvite(groupPropertiesContent.getGroupid(),
            groupPropertiesContent.onlyAdmininvite);
        Intent intent = new Intent("com.sellelor.uc.action.groupproperties_notify");
        intent.putExtra("extra_data", groupPropertiesContent);
        BroadcastHelper.sendLocalBroadcast(intent);
    }

    /**
     * 处理@消息已读
     *
     * @param msg
     */
    private void handleAtMessageRead(Message msg) {
        AtMessageReadedContent content = (AtMessageReadedContent) msg.content;
        List<Long> seqs = content.getSeqList();
        // An empty or missing seq list returns early, so there is no fetch and no broadcast.
        if(ListUtil.isEmpty(seqs)) return;
        
        int contactId = content.to.userID;
        // The raw session type is turned into its SessionType constant and back to an int for the
        // comparisons below.
        int sessionType = SessionType.findByValue(content.getSessionType()).getValue();
        long fullId;
        // For a conference, the key is built from the conference's eventId rather than contactId.
        // If the lookup fails, fullId stays 0.
        if (sessionType == SessionType.ConferenceType.getValue()) {
            ReturnMessage retInfo = AppFactory.getConferenceDAO().queryConference(contactId);
            if (retInfo != null && retInfo.isSuccess()) {
                Conference conf = (Conference) retInfo.body;
                fullId = Message.makeKey(Message.toConvTypeIdOf(SessionType.findByValue(content
                    .getSessionType())), (int) conf.eventId);
            } else {
                fullId = 0;
            }
        } else if (sessionType != SessionType.ThirdpartyType.getValue()) {
            // All other non-thirdparty session types are keyed by their conversation type and
            // contactId.
            fullId = Message.makeKey(Message.toConvTypeIdOf(SessionType.findByValue(content
                .getSessionType())), contactId);
        } else {
            long todoId = Message.getConvTypeId(SessionType.ThirdpartyType, msg.serviceId);
            if (todoId==Constants.todoAppId) {
                TudouManager.getInstance().processAtMsgRead(content.getFullId(), msg.from.userID, content.getSeqList());
                return;
            }
            fullId = 0;
        }
        // The fetch runs even when fullId is 0, but broadcasts need a positive key. Example: a
        // failed conference lookup fetches with 0 and sends no broadcasts.
        AtMessageManager.getInstance().fetchAtMessages(fullId, contactId, 1);
        if (fullId > 0) {
            // One broadcast per seq: three seqs under the same fullId give three broadcasts.
            for (Long seq : seqs) {
                BroadcastHelper.broadcastAtMsgReaded(fullId, seq);
            }
        }
    }

    /**
     * 发送在其他设备登录的通知广播
     *
     * @param devType 设备类型
     */
    private void sendLoginNotify(long devType) {
        // The caller passes msg.timestamp as devType, so that value is what goes into extra_data.
        Intent intent = new Intent("com.sellelor.uc.action.loginnotify");
        intent.putExtra("extra_data", devType);
        BroadcastHelper.sendLocalBroadcast(intent);
    }

    /**
     * 群组是否显示
     *
     * @param content GroupScopeNotifyContent
     */
    private void handleGroupScope(GroupScopeNotifyContent content) {
        // The display scope is stored for the current app user only, then the group id and scope
        // are broadcast as separate extras.
        AppFactory.getDiscussionDAO().updateDisplayScope(content.groupid,
            MyApplication.getInstance().getAppUserId(), content.displayScope);
        Intent intent = new Intent("com.sellelor.uc.action.groupscope");
        intent.putExtra("group", content.groupid);
        intent.putExtra("display_scope", content.displayScope);
        BroadcastHelper.sendLocalBroadcast(intent);
    }

    /**
     * 特别关注联系人列表变更通知
     *
     * @param msg 消息实体
     */
    private void handleContactsRelation(Message msg) {
        ContactsRelationNotifyContent contactsRelationNotifyContent = (ContactsRelationNotifyContent) msg.content;
        // The cache lookup is done once, before branching, so both operations share its result.
        Contacter c = ContacterCache.getInstance().fetchContacter(
            contactsRelationNotifyContent.contacts);
        // Operation 1 marks the contact VIP and operation 2 removes it; any other value does
        // nothing.
        if (contactsRelationNotifyContent.operation == 1) {
            if (c != null) {
                c.isVip = true;
                // 赋值内存中
                ContacterCache.getInstance().cacheContacter(c.contacterId, c);
                Intent intent = new Intent("com.sellelor.uc.action.newContacter");
                intent.putExtra("extra_data", contactsRelationNotifyContent);
                BroadcastHelper.sendLocalBroadcast(intent);
                AppFactory.getContacterDAO().saveContacter(c);
            } else {
                LogUtil.info("SyncMsgProcessor", "add info is null");
            }
        } else if (contactsRelationNotifyContent.operation == 2) {
            // When removing, the cache entry and broadcast happen even if no contact was found.
            // When adding, a missing contact means no broadcast at all.
            ContacterCache.getInstance().removeContacter(contactsRelationNotifyContent.contacts);
            Intent intent = new Intent("com.sellelor.uc.action.newContacter");
            intent.putExtra("extra_data", contactsRelationNotifyContent);
            BroadcastHelper.sendLocalBroadcast(intent);
            if (c != null) {
                c.isVip = false;
                // The database record is kept with isVip false rather than deleted.
                AppFactory.getContacterDAO().saveContacter(c);
            } else {
                LogUtil.info("SyncMsgProcessor", "del info is null");
            }
        }
    }

    /**
     * 处理同步消息中的行程分享
     *
     * @param msg 消息实体
     */
    private void handleTripRemind(Message msg) {
        TripRemindContent trip = (TripRemindContent) msg.content;
        long event = trip.getEventId();
        // A non-positive event id is ignored, for every trip type.
        if (event <= 0)
            return;
        // Types 1 and 2 store a location, type 3 stores null for the event, and type 4 only sends
        // a reminder. Any other type does nothing.
        switch (trip.type) {
            case 1:
            case 2:
                LocationInfo loc = new LocationInfo();
                loc.address = trip.origin.getDesc();
                loc.latitude = trip.origin.getLat();
                loc.longitude = trip.origin.getLng();
                // The destination's description, latitude and longitude are stored in placeName,
                // altitude and accuracy, and the duration in timestamp. Readers of LocationCache
                // find the destination in these fields.
                loc.placeName = trip.dest.getDesc();
                loc.altitude = trip.dest.getLat();
                loc.accuracy = trip.dest.getLng();
                loc.timestamp = trip.getDuration();
                LocationCache.getInstance().putLocation(event, loc);
                Intent intent = new Intent("com.sellelor.uc.action.tripRemindChanged");
                intent.putExtra("extra_event_id", event);
                BroadcastHelper.sendLocalBroadcast(intent);
                break;
            case 3:
                // Storing null for the event id marks that the trip has no location; the change is
                // then broadcast like types 1 and 2.
                LocationCache.getInstance().putLocation(event, null);
                Intent intent1 = new Intent("com.sellelor.uc.action.tripRemindChanged");
                intent1.putExtra("extra_event_id", event);
                BroadcastHelper.sendLocalBroadcast(intent1);
                break;
            case 4:
                Intent intent2 = new Intent("com.sellelor.uc.action.tripRemindNotify");
                intent2.putExtra("extra_event_id", event);
                // Type 4 leaves LocationCache untouched and sends current time, duration and event
                // name as extras.
                intent2.putExtra("extra_current_datetime", trip.getCurrentTime());
                intent2.putExtra("extra_datetime", trip.getDuration());
                intent2.putExtra("extra_eventname", trip.getEventName());
                BroadcastHelper.sendLocalBroadcast(intent2);
                break;
            default:
                break;
        }
    }

    /* 处理同步消息中pc登录通知 */
    private void handlePcStatus(Message msg) {
        PCStatusNotifyContent pcStatus = (PCStatusNotifyContent) msg.content;
        // client_type is cached for every notification. The status is cached only for type 3
        // (pc_status) and type 7 (mac_status). Any other type caches just the client type, and the
        // notification is still broadcast.
        MyApplication.getInstance().pushToCache("client_type",
            (int) pcStatus.clientType);
        if (pcStatus.clientType == 3) {
            MyApplication.getInstance().pushToCache("pc_status",
                (int) pcStatus.status);
        } else if (pcStatus.clientType == 7) {
            MyApplication.getInstance().pushToCache("mac_status",
                (int) pcStatus.status);
        }

        Intent intent = new Intent("com.sellelor.uc.action.pc_status_notify");
        intent.putExtra("extra_data", pcStatus);
        BroadcastHelper.sendLocalBroadcast(intent);
    }

    /* 处理同步消息中脱机后是否推送给pc通知 */
    private void handleDnPushPcOnline(Message msg) {
        DnPushPCOnlineSettingNotifyContent setting = (DnPushPCOnlineSettingNotifyContent) msg.content;
        // The flag is cached in the application before the whole setting object is broadcast.
        MyApplication.getInstance().pushToCache("dnpush_pconline",
            setting.dnPushFlag);
        Intent intent = new Intent("com.sellelor.uc.action.dn_push_pc_online_notify");
        intent.putExtra("extra_data", setting);
        BroadcastHelper.sendLocalBroadcast(intent);
    }

    /* 处理同步消息中群组水印开关或密点开关变更通知 */
    private void handleGroupWatermark(Message msg) {
        GroupWatermarkNotifyContent watermark = (GroupWatermarkNotifyContent) msg.content;
        // The watermark is written to the discussion store before the broadcast, so receivers
        // reading it see the new value.
        AppFactory.getDiscussionDAO().updateWatermark(watermark.groupid, watermark.watermark);
        Intent intent = new Intent("com.sellelor.uc.action.group_watermark_notify");
        intent.putExtra("extra_data", watermark);
        BroadcastHelper.sendLocalBroadcast(intent);
    }
}
