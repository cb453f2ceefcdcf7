/*
 * Reads synchronization notices out of UcMessageBody, such as session pinning, mention-read state,
 * login and PC status, group and contact changes, user settings, trip reminders, and group tags or
 * properties. The protocol type chooses the body field. For the login, user-setting and
 * group-property types, the protocol id also chooses between two fields. Every message that gets
 * content is marked not to be saved, and packing is not supported.
 */
package com.sellelor.uc.mq.content;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.SyncMessageId;
import com.sellelor.uc.thrift.SyncMessageType;
import com.sellelor.uc.thrift.UcMessageBody;

/**
 * 同步消息处理类
 */
public class SyncContentParser implements ContentHandler {

    /**
     * Unlike the static TAG of the other parsers, the log tag here is an instance field set from
     * the class's simple name.
     */
    private String tag = SyncContentParser.class.getSimpleName();
    private static SyncContentParser instance;

    private SyncContentParser() {
    }

    /**
     * <p>Title: getInstance</p>
     */
    public static SyncContentParser getInstance() {
        if (instance == null) {
            instance = new SyncContentParser();
        }
        return instance;
    }

    /**
     * <p>Description: 处理同步消息</p>
     */
    @Override
    public void parseContent(Message msg, UcMessageBody body, byte[] extra) {
        // Each branch stores the chosen field as content and its Thrift number as contentFieldId,
        // so consumers know which struct they hold.
        if (msg.protocolType == SyncMessageType.SessionTopType.getValue()) {
            msg.content = body.getSessionTop();
            msg.contentFieldId = UcMessageBody._Fields.SESSION_TOP.getThriftFieldId();
            msg.needSave = false;
        } else if (msg.protocolType == SyncMessageType.AtMessageType.getValue()) {
            msg.content = body.getAtMessageReaded();
            msg.contentFieldId = UcMessageBody._Fields.AT_MESSAGE_READED.getThriftFieldId();
            msg.needSave = false;
        } else if (msg.protocolType == SyncMessageType.UserLoginType.getValue()) {
            // PC status notices come in the same type, read from the pcStatusNotify field; user
            // login notices are read from the loginNotify field.
            if (msg.protocolId == SyncMessageId.PCStatusNotify.getValue()) {
                msg.content = body.getPcStatusNotify();
                msg.contentFieldId = UcMessageBody._Fields.PC_STATUS_NOTIFY.getThriftFieldId();
            } else {
                msg.content = body.getLoginNotify();
                msg.contentFieldId = UcMessageBody._Fields.LOGIN_NOTIFY.getThriftFieldId();
            }
            msg.needSave = false;
        } else if (msg.protocolType == SyncMessageType.GroupScopeType.getValue()) {
            msg.content = body.getGroupScopeNotify();
            msg.contentFieldId = UcMessageBody._Fields.GROUP_SCOPE_NOTIFY.getThriftFieldId();
            msg.needSave = false;
        } else if (msg.protocolType == SyncMessageType.ContactsRelationType.getValue()) {
            msg.content = body.getContactsRelationNotify();
            msg.contentFieldId = UcMessageBody._Fields.CONTACTS_RELATION_NOTIFY.getThriftFieldId();
            msg.needSave = false;
        } else if (msg.protocolType == SyncMessageType.UserSettingType.getValue()) {
            // Only the MeetingAlertSettingNotify and DnPushPCOnlineSettingNotify ids are read. Any
            // other id under this type leaves content unset and needSave unchanged.
            if (msg.protocolId == SyncMessageId.MeetingAlertSettingNotify.getValue()) {
                msg.content = body.getMeetingAlertNotify();
                msg.contentFieldId = UcMessageBody._Fields.MEETING_ALERT_NOTIFY.getThriftFieldId();
                msg.needSave = false;
            } else if (msg.protocolId == SyncMessageId.DnPushPCOnlineSettingNotify.getValue()) {
                msg.content = body.getDnPushNotify();
                msg.contentFieldId = UcMessageBody._Fields.DN_PUSH_NOTIFY.getThriftFieldId();
                msg.needSave = false;
            }
        } else if (msg.protocolType == SyncMessageType.TripRemindType.getValue()) {
            msg.content = body.getTripRemindNotify();
            msg.contentFieldId = UcMessageBody._Fields.TRIP_REMIND_NOTIFY.getThriftFieldId();
            msg.needSave = false;
        } else if (msg.protocolType == SyncMessageType.GroupTagInfoUpdateType.getValue()) {
            msg.content = body.getGroupTagInfoUpdateNotify();
            msg.contentFieldId = UcMessageBody._Fields.GROUP_TAG_INFO_UPDATE_NOTIFY.getThriftFieldId();
            msg.needSave = false;
        } else if (msg.protocolType == SyncMessageType.GroupPropertiesType.getValue()) {
            // Watermark and properties notices share this type and are told apart by protocol id.
            // Other ids here also leave the message untouched.
            if (msg.protocolId == SyncMessageId.GroupWatermarkNotify.getValue()) {
                msg.content = body.getGroupWatermarkNotify();
                msg.contentFieldId = UcMessageBody._Fields.GROUP_WATERMARK_NOTIFY.getThriftFieldId();
                msg.needSave = false;
            } else if (msg.protocolId == SyncMessageId.GroupPropertiesNotify.getValue()) {
                msg.content = body.getGroupPropertiesNotify();
                msg.contentFieldId = UcMessageBody._Fields.GROUP_PROPERTIES_NOTIFY.getThriftFieldId();
                msg.needSave = false;
            }
        } else {
            // Unknown protocol types are logged and kept out of storage, with content left as it
            // was.
            LogUtil.d(tag, "parseContent->Unknown msg protocoltype: %s", msg);
            msg.needSave = false;
        }

    }

    @Override
    public UcMessageBody packContent(Message message) {
        // Always null: sync notices are only parsed here, never packed.
        return null;
    }

}
