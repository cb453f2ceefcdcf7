/*
 * Builds short, localized one-line descriptions and title/icon pairs for incoming chat and
 * notification messages. getMsgDesc and getMsgTitle choose a category from the high part of the
 * message's session id. Each per-category helper then tests the runtime type of the message
 * content, or its protocol type and id, and fills a string resource. People's names come from
 * getUserName, which turns the current user into the "you" string and looks everyone else up in
 * ContacterCache. getConfId and getIcalendar pull conference identifiers out of meeting-related
 * content. getConfId can unwrap a nested byte[] body one level deep, using the static parseDepth
 * as its guard, and parseDepth is the only state the class keeps.
 */
package com.sellelor.uc.biz.msgmgr;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.CalendarSyncHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.MimeParser;
import com.sellelor.uc.base.util.SmileyUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.appcenter.BBSUtil;
import com.sellelor.uc.biz.appcenter.TudouManager;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.emojis.EmojiManager;
import com.sellelor.uc.mq.content.ContentRouter;
import com.sellelor.uc.mq.content.MessageCodec;
import com.sellelor.uc.mq.content.MessageUtils;
import com.sellelor.uc.thrift.APICustomizedContent;
import com.sellelor.uc.thrift.APIFileContent;
import com.sellelor.uc.thrift.APIImageContent;
import com.sellelor.uc.thrift.APIOAContent;
import com.sellelor.uc.thrift.APITextContent;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.AudioBlockCallContent;
import com.sellelor.uc.thrift.AudioCallMessageId;
import com.sellelor.uc.thrift.AudioChatMessageType;
import com.sellelor.uc.thrift.AudioInviteContent;
import com.sellelor.uc.thrift.AudioRecentCallContent;
import com.sellelor.uc.thrift.AudioRejectCallContent;
import com.sellelor.uc.thrift.CalendarMessageType;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.ClientUpdateContent;
import com.sellelor.uc.thrift.CloudFileContent;
import com.sellelor.uc.thrift.CodeCreateContent;
import com.sellelor.uc.thrift.CommentCreateContent;
import com.sellelor.uc.thrift.CompanyJoinContent;
import com.sellelor.uc.thrift.CompleteInfoContent;
import com.sellelor.uc.thrift.ConfAlertContent;
import com.sellelor.uc.thrift.ConfAlertMessageId;
import com.sellelor.uc.thrift.ConfCancelContent;
import com.sellelor.uc.thrift.ConfChatContent;
import com.sellelor.uc.thrift.ConfChatMessageId;
import com.sellelor.uc.thrift.ConfDelDocContent;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.ConfShareMessageId;
import com.sellelor.uc.thrift.ConfSummaryContent;
import com.sellelor.uc.thrift.ConfSummaryMessageId;
import com.sellelor.uc.thrift.ConfSystemNotifyContent;
import com.sellelor.uc.thrift.ConfUploadContent;
import com.sellelor.uc.thrift.CustomContent;
import com.sellelor.uc.thrift.DeptDeleteContent;
import com.sellelor.uc.thrift.DeptParentChangeContent;
import com.sellelor.uc.thrift.DeptTransferConfirmContent;
import com.sellelor.uc.thrift.DeptTransferContent;
import com.sellelor.uc.thrift.DeptUpdateContent;
import com.sellelor.uc.thrift.DiscussionClose;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.DocumentDelContent;
import com.sellelor.uc.thrift.EmojiContent;
import com.sellelor.uc.thrift.EmployeeEntryConfirmContent;
import com.sellelor.uc.thrift.EmployeeEntryContent;
import com.sellelor.uc.thrift.EmployeeLeaveConfirmContent;
import com.sellelor.uc.thrift.EmployeeLeaveContent;
import com.sellelor.uc.thrift.EmployeeRightsChangeContent;
import com.sellelor.uc.thrift.FileTransmissionInviteContent;
import com.sellelor.uc.thrift.GroupAvatarUpdateContent;
import com.sellelor.uc.thrift.GroupCreateContent;
import com.sellelor.uc.thrift.GroupMemberAddContent;
import com.sellelor.uc.thrift.GroupMemberDelContent;
import com.sellelor.uc.thrift.GroupMemberInfo;
import com.sellelor.uc.thrift.GroupMemberKickContent;
import com.sellelor.uc.thrift.GroupNameUpdateContent;
import com.sellelor.uc.thrift.GroupOwnerTransferContent;
import com.sellelor.uc.thrift.GroupRemindContent;
import com.sellelor.uc.thrift.IQInviteContent;
import com.sellelor.uc.thrift.IQReceiveContent;
import com.sellelor.uc.thrift.IQRejectContent;
import com.sellelor.uc.thrift.InstantIQInviteContent;
import com.sellelor.uc.thrift.LinkShareContent;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.MemberRoleUpdateContent;
import com.sellelor.uc.thrift.MessageForwardContent;
import com.sellelor.uc.thrift.PCClientGuide;
import com.sellelor.uc.thrift.PositionUpdateContent;
import com.sellelor.uc.thrift.PwdExpireContent;
import com.sellelor.uc.thrift.ReportContent;
import com.sellelor.uc.thrift.RevocationContent;
import com.sellelor.uc.thrift.RoomAdminContent;
import com.sellelor.uc.thrift.RoomAdminMessageId;
import com.sellelor.uc.thrift.RoomApplyContent;
import com.sellelor.uc.thrift.RoomApprovalContent;
import com.sellelor.uc.thrift.RoomApprovalType;
import com.sellelor.uc.thrift.RoomInfo;
import com.sellelor.uc.thrift.SharedMediaInfo;
import com.sellelor.uc.thrift.SharedMediaNotifyContent;
import com.sellelor.uc.thrift.SummaryCreateContent;
import com.sellelor.uc.thrift.SystemWelcomeContent;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;
import com.sellelor.uc.thrift.UcMessageBody;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods. Apart from parseDepth, every result is built fresh from the message
 * passed in, the current user id from MyApplication and the contact cache.
 */
public class MessageHelper
{
    private static final String TAG = MessageHelper.class.getSimpleName();

    /**
     * Static and shared by every caller. getConfId sets it to 1 just before it unwraps a nested
     * byte[] body and puts it back to 0 in a finally block and again afterwards. A recursive call
     * therefore sees 1, skips the byte[] branch, and at most one level is unwrapped.
     */
    public static int parseDepth = 0; // 某些消息内嵌套了byte[]，这里只解析一层

    /**
     * 功能描述：获取消息描述
     */
    public static String getMsgDesc(Context context, Message msg, Object... format)
    {
        // Stays null when the session category matches no branch below, and also when the chosen
        // helper finds nothing. The system, organization, conference-share, audio and room-admin
        // helpers can each return null. The format varargs reach only the chat path.
        String desc = null;
        CharSequence seq;

        // All four chat session kinds share one path. Its CharSequence result is turned into a
        // String here, so callers of this method only ever see String or null.
        if (msg.getSessionIdHigh() == Constants.chatNormalType || msg.getSessionIdHigh() == Constants.chatDiscussionType || msg.getSessionIdHigh() == Constants.chatGroupType || msg.getSessionIdHigh() == Constants.chatCloudFileType)
        {
            seq = getChatMsgDesc(context, msg, format);
            desc = seq == null ? null : seq.toString();
        }
        else if (msg.getSessionIdHigh() == Constants.notifyAppId)
        { // 系统消息
            // System notifications are described by content type alone (welcome, client update,
            // password expiry and so on). An unknown type gives null.
            desc = getSystemMsgDesc(context, msg);
        }
        else if (msg.getSessionIdHigh() == Constants.organizationAppId)
        { // 组织架构消息
            desc = getOrgMsgDesc(context, msg);
        }
        else if (msg.getSessionIdHigh() == Constants.meetingAppId)
        { // 会议消息
            // Conference messages never come back null from this helper, because getConfMsgDesc
            // falls back to the generic "new message type" string.
            desc = getConfMsgDesc(context, msg);
        }
        else if (msg.getSessionIdHigh() == Constants.calendarShareType)
        { // 共享会议消息
            // Returns null when the protocol id is not one of the share-notification ids handled
            // in getConfShareMsgDesc.
            desc = getConfShareMsgDesc(context, msg);
        }
        else if (msg.getSessionIdHigh() == Constants.audioUnfamiliarType)
        { // 陌生来电
            // For an AudioRejectCall message this yields null on purpose, so the caller gets no
            // description for rejected calls.
            desc = getAudioMsgDesc(context, msg);
        }
        else if (msg.getSessionIdHigh() == Constants.groupRemindType)
        { // 群组智能提醒消息
            desc = getGroupRemindDesc(context, msg);
        }
        else if (msg.getSessionIdHigh() == Constants.apiAppId)
        { // API
            // The API-app helper returns an empty string rather than null when nothing matches,
            // unlike most other branches here.
            desc = getAppMsgDesc(context, msg);
        }
        else if (msg.getSessionIdHigh() == Constants.todoAppId)
        { // 新任务
            // The task text is first pulled out of the message by TudouManager, then parsed for a
            // task name. When that parse gives null, the description is null too.
            String contents = TudouManager.getTextContent(msg);
            String taskName = TudouManager.getInstance().parseNotifyTaskName(contents);
            desc = taskName == null ? null : taskName;
        }
        else if (msg.getSessionIdHigh() == Constants.roomAppId)
        { // 会议室管理
            // Room-admin messages give null unless the content is a room application or an admin
            // appoint/cancel notice.
            desc = getRoomAdminDesc(context, msg);
        }

        return desc;
    }

    public static CharSequence getChatMsgDesc(Context context, Message msg, Object... format)
    {
        // The branches are tested strictly in order and the first match wins. Two of them test
        // appId and protocolType instead of the content class, so a content class listed earlier
        // takes precedence over them. Any branch that leaves msgDesc null falls through to the
        // generic "new message type" string at the end, and so does the ignored audio call-record
        // case.
        CharSequence msgDesc = null;
        Object content = msg.getContent();
        // The current user's id marks "you" in member-name lists and decides whether an operator
        // is shown by name.
        int selfId = MyApplication.getInstance().getAppUserId();
        if (content instanceof TextContent)
        {
            TextContent textContent = (TextContent) content;
            // The text type selects the decoder. Plain text may carry HTML. Hybrid text is a JSON
            // array with Base64-encoded text parts. OA text is JSON from which only "title" is
            // taken. Every other type is handed to the MIME parser.
            if (textContent.type == TextContentType.PlainText.getValue())
            {
                msgDesc = getPlainTextDesc(textContent.text);
            }
            else if (textContent.type == TextContentType.HybridText.getValue())
            {
                msgDesc = getDescFromHybirdContent(textContent.text);
            }
            else if (textContent.type == TextContentType.OAText.getValue())
            {
                msgDesc = getTitleFromJson(textContent.text);
            }
            else
            {
                msgDesc = getDescFromMimeContent(textContent.text);
            }
        }
        else if (content instanceof CustomContent)
        { // 自定义消息
            msgDesc = getCustomMsgDesc(context, msg, (CustomContent)content);
        }
        else if (content instanceof LinkShareContent)
        {
            // The link title is appended straight after the resource prefix with no separator, so
            // the prefix string must carry any spacing it needs.
            msgDesc = context.getResources().getString(R.string.uc_chat_linkshare_msg) + ((LinkShareContent) content).getLinkTitle();
        }
        else if (content instanceof MediaContent)
        {
            // Reads the same object as content again through the getter and casts it to
            // MediaContent. The media type then picks a voice, image, video or recording hint.
            msgDesc = getMediaDesc((MediaContent) msg.getContent());
        }
        else if (content instanceof EmojiContent)
        {
            EmojiContent emojiContent = (EmojiContent)content;
            // The wording comes from EmojiManager using the emoji package id and its index in the
            // package, not from any text carried in the message.
            msgDesc = EmojiManager.getInstance().getEmojiDesc(context, emojiContent.getPackageId(), emojiContent.getEmIndex());
        }
        else if (content instanceof DocumentContent)
        { // 文件消息
            // Every document message gets the same generic file hint. The file name is not shown.
            msgDesc = context.getString(R.string.common_file_iv_hint);
        }
        else if (content instanceof DocumentDelContent)
        { // 删除文件消息
            DocumentDelContent delContent = (DocumentDelContent)content;
            // The deleting operator is shown as "you" when it is the current user, together with
            // the deleted document's name.
            msgDesc = getDocDelDesc(context, delContent.operatorid, delContent.doc_name);
        }
        else if (content instanceof GroupMemberAddContent)
        { // 添加成员
            GroupMemberAddContent addContent = (GroupMemberAddContent)content;
            int operatorid = addContent.operatorid;
            List<GroupMemberInfo> name_list = addContent.memberList;

            // Names are capped at three. The operator is left out, and the current user, if
            // present, comes first as "you". See getMemberNamesList for how the overflow mark is
            // added.
            String names = getMemberNamesDesc(context, name_list, selfId, operatorid, 3);

            Object[] newFormat;
            // The number and order of format arguments must match the string MessageStringUtil
            // selects. System alerts and the user's own actions pass only the names, while actions
            // by others pass the operator name first and then the names.
            if (addContent.is_system_alert == 1)
            {
                newFormat = new Object[]{names};
            }
            else if (msg.isFromSelf())
            { // 自已创建的群组
                newFormat = new Object[]{names};
            }
            else
            { // 他人创建的群组
                newFormat = new Object[]{getUserName(operatorid), names};
            }
            // The role of the other members feeds the choice of wording. Here 0 is passed as the
            // owner id, whereas the group-create branch passes the sender's id.
            byte role = MessageUtils.getOtherMemberRole(0, addContent.memberList);
            msgDesc = MessageStringUtil.getGroupMemberAddDesc(context, msg.getSessionIdHigh(), msg.isFromSelf(), role, addContent.is_system_alert == 1, newFormat);
        }
        else if (content instanceof GroupMemberDelContent)
        { // 删除成员
            GroupMemberDelContent delContent = (GroupMemberDelContent)content;
            int memberId = delContent.memberId;
            // A single argument, the departing member's name, which comes out as "you" when the
            // current user left.
            Object[] newFormat = new Object[]{getUserName(memberId)};
            msgDesc = MessageStringUtil.getGroupMemberQuitDesc(context, msg.getSessionIdHigh(), msg.isFromSelf(), newFormat);
        }
        else if (content instanceof GroupNameUpdateContent)
        { // 群组名称更新
            GroupNameUpdateContent nameContent = (GroupNameUpdateContent)content;
            String groupName = nameContent.group_name;
            String operator = getUserName(msg.from.userID);
            // The user's own rename passes only the new name. Someone else's rename passes the
            // operator's name first and then the new name.
            Object[] newFormat = msg.isFromSelf() ? new Object[]{groupName} : new Object[]{operator, groupName};
            msgDesc = MessageStringUtil.getGroupNameUpdateDesc(context, msg.getSessionIdHigh(), msg.isFromSelf(), newFormat);
        }
        else if (content instanceof GroupCreateContent)
        { // 群组创建
            GroupCreateContent createContent = (GroupCreateContent)content;
            int operatorid = createContent.operatorid;
            String operator = getUserName(operatorid);
            List<GroupMemberInfo> name_list = createContent.memberList;
            // Same three-name cap as for member adds. The operator (creator) is left out of the
            // list because the operator is named separately.
            String names = getMemberNamesDesc(context, name_list, selfId, operatorid, 3);
            Object[] newFormat = msg.isFromSelf() ? new Object[]{names} : new Object[]{operator, names};
            // The sender is taken as the group owner, both for the role lookup and for the
            // single-member check below.
            int ownerId = msg.from.userID;
            byte role = MessageUtils.getOtherMemberRole(ownerId, createContent.memberList);
            // A member list holding only the sender means a group created with just its creator.
            // That case gets a dedicated "created group" wording with the group name. Every other
            // case reuses the member-add wording without the system-alert flag.
            if (createContent.memberList != null && createContent.memberList.size() == 1 && createContent.memberList.get(0).memberId == ownerId)
            {
                msgDesc = context.getString(R.string.uc_group_tag_create_msg, createContent.getGroup_name());
            }
            else
            {
                msgDesc = MessageStringUtil.getGroupMemberAddDescWithoutFlag(context, msg.getSessionIdHigh(), msg.isFromSelf(), role, newFormat);
            }
        }
        else if (content instanceof SummaryCreateContent)
        { // 纪要创建
            msgDesc = context.getString(R.string.common_file_iv_hint);
        }
        else if (content instanceof InstantIQInviteContent)
        { // 即时会议
            // An instant meeting invite names its inviter, taken from the message sender.
            String inviterName = getUserName(msg.from.userID);
            msgDesc = context.getString(R.string.chat_conf_other_invite_msg, inviterName);
        }
        else if (content instanceof AudioInviteContent)
        { // 语音邀请加入
            String inviterName = getUserName(msg.from.userID);
            msgDesc = context.getString(R.string.call_someone_invite_msg, inviterName);
        }
        else if (content instanceof AudioRecentCallContent)
        { // 语音通话
            // Only one-to-one chats show the call duration, formatted by TimeUtil from the
            // content's duration field. Calls in discussion, group or cloud-file sessions get a
            // generic "call ended" text.
            if (msg.getSessionIdHigh() == Constants.chatNormalType)
            {
                String duration = TimeUtil.formatDuration(((AudioRecentCallContent)content).duration);
                msgDesc = context.getString(R.string.chat_audio_record_msg, duration);
            }
            else
            {
                msgDesc = context.getString(R.string.call_group_call_ended);
            }
        }
        else if (msg.appId == AppId.AppAudio.getValue() && msg.protocolType == AudioChatMessageType.AudioCallRecord.getValue())
        {
            // 该类型消息忽略
        }
        else if (content instanceof FileTransmissionInviteContent)
        {
            // File transmission invites are shown with the same generic file hint as documents.
            msgDesc = context.getString(R.string.common_file_iv_hint);
        }
        else if (content instanceof DiscussionClose)
        { // 结束讨论组
            DiscussionClose endContent = (DiscussionClose)content;
            int operatorId = endContent.operatorId;
            String operator = getUserName(operatorId);
            // When the current user ended the discussion, no format arguments are passed and the
            // self wording is chosen. Otherwise the operator's name is the only argument.
            Object[] newFormat = operatorId != selfId ? new Object[]{operator} : null;
            msgDesc = MessageStringUtil.getGroupEndDesc(context, msg.getSessionIdHigh(), operatorId == selfId, newFormat);
        }
        else if (msg.appId == AppId.AppCalendar.getValue() && msg.protocolType == CalendarMessageType.CalendarShareType.getValue())
        {
            // Calendar-share messages are recognised by appId and protocolType rather than by
            // content class. getConfShareMsgDesc may return null, in which case the generic
            // fallback at the end applies.
            msgDesc = getConfShareMsgDesc(context, msg);
        }
        else if (content instanceof ConfSummaryContent)
        {
            // Summary wording depends on protocol id and on whether the current user made the
            // change. See getConfSummaryDesc.
            msgDesc = getConfSummaryDesc(context, msg);
        }
        else if (content instanceof GroupRemindContent)
        {
            // Group reminders always use one fixed string, whatever their content.
            msgDesc = getGroupRemindDesc(context, msg);
        }
        else if (content instanceof GroupMemberKickContent)
        { // 群组踢人
            GroupMemberKickContent kickContent = (GroupMemberKickContent)content;
            // onlyShowName is true here, so the operator id is not skipped when it appears among
            // the kicked members. When the operator is in that list, the operator name is left
            // empty, so the wording shows only the removed names.
            String names = getMemberNamesList(context, kickContent.memberList, selfId, kickContent.operatorid, 3, true);
            String operator = kickContent.memberList.contains(kickContent.operatorid) ? "" : getUserName(kickContent.operatorid);
            Object[] newFormat;
            if (kickContent.is_system_alert == 1)
            {
                newFormat = new Object[]{names};
            }
            else if (msg.isFromSelf())
            { // 自已创建的群组
                newFormat = new Object[]{names};
            }
            else
            { // 他人创建的群组
                // The order here is names first, then operator, which is the reverse of the
                // member-add branch. The kick string must expect the arguments in this order.
                newFormat = new Object[]{names, operator};
            }
            msgDesc = MessageStringUtil.getGroupMemberKickDesc(context, msg.getSessionIdHigh(), msg.isFromSelf(), kickContent.is_system_alert == 1, newFormat);
        }
        else if (content instanceof CommentCreateContent)
        { // 评论创建
            // An optional first format argument of type Boolean switches on the variant that names
            // the operator. A missing, null or non-Boolean argument means false. For example,
            // getChatMsgDesc(ctx, msg, true) names the commenter, or "you" when the message is
            // from the current user.
            boolean createWithOperator = format != null && format.length > 0 && format[0] instanceof Boolean ? ((Boolean)format[0]).booleanValue() : false;
            CommentCreateContent commentContent = (CommentCreateContent)content;
            if (createWithOperator)
            {
                // The content name is wrapped in literal double quotes before it is put into
                // either template.
                String operator = "\"" + commentContent.contentName + "\"";
                msgDesc = context.getString(R.string.session_group_create_comments_notice, msg.isFromSelf() ? context.getString(R.string.you) : getUserName(commentContent.operatorid), operator);
            }
            else
            {
                String name = "\"" + commentContent.contentName + "\"";
                msgDesc = context.getString(R.string.chat_group_create_comments_notice, name);
            }
        }
        else if (content instanceof GroupAvatarUpdateContent) // 更新群组头像
        {
            GroupAvatarUpdateContent avatarContent = (GroupAvatarUpdateContent)content;
            String operator = getUserName(avatarContent.operatorid);
            // The user's own avatar change passes no format arguments. Someone else's passes only
            // the operator name.
            Object[] newFormat = msg.isFromSelf() ? null : new Object[]{operator};
            msgDesc = MessageStringUtil.getGroupAvatarUpdateDesc(context, msg.getSessionIdHigh(), msg.isFromSelf(), newFormat);
        }
        else if (content instanceof CodeCreateContent)
        {
            msgDesc = context.getString(R.string.common_code_iv_hint);
        }
        else if (content instanceof CloudFileContent)
        {
            // The caller's format arguments are passed through unchanged, so the cloud-file
            // wording can be tuned in the same way as the comment variant.
            msgDesc = MessageStringUtil.getCloudFileMessageDesc(context, msg, format);
        }
        else if (content instanceof MemberRoleUpdateContent)
        {
            Map<Integer, Byte> roleMap = ((MemberRoleUpdateContent)content).roleMap;
            // A null or empty role map is only logged. msgDesc stays null and the method returns
            // the generic fallback.
            if (roleMap != null && roleMap.size() > 0)
            {
                // Member names come from the map's keys with no excluded id and a cap of three.
                // The wording uses the single role value that MessageUtils.firstByteValue takes
                // from the map.
                String names = getMemberNamesList(context, roleMap.keySet(), selfId, 0, 3, false);
                byte role = MessageUtils.firstByteValue(roleMap);
                msgDesc = MessageStringUtil.getCloudAdminDesc(context, role, names);
            }
            else
            {
                LogUtil.d(TAG, "getChatMsgDesc->invalid roleMap empty in MemberRoleUpdateContent: %s", roleMap);
            }
        }
        else if (content instanceof RevocationContent)
        {
            // A recalled message shows a "you recalled" text for the user's own messages. For
            // others, the sender's cached name is used, or an empty name when the lookup returns
            // null.
            if (msg.isFromSelf())
            {
                msgDesc = context.getString(R.string.msg_revocation_me_desc);
            }
            else
            {
                // Looked up directly in ContacterCache rather than through getUserName, so no
                // "you" substitution happens here. That case is already handled by the isFromSelf
                // branch above.
                String name = ContacterCache.getInstance().getNameOrFetch(msg.from.getUserID(), true);
                name = name == null ? "" : name;
                msgDesc = String.format(context.getString(R.string.msg_revocation_desc), name);
            }
        }
        else if (content instanceof GroupOwnerTransferContent)
        {
            GroupOwnerTransferContent cont = (GroupOwnerTransferContent)content;
            int operatorId = cont.getOperatorid();
            String toUser = getUserName(cont.getTransferee());
            // Both the operator and the new owner go through getUserName, so either one is shown
            // as "you" when it is the current user.
            msgDesc = String.format(context.getString(R.string.uc_chat_transfer_group_notify_msg), getUserName(operatorId), toUser);
        }
        else if (content instanceof ReportContent)
        {
            // The report title is appended right after the resource prefix, in the same way as the
            // link-share branch.
            msgDesc = context.getString(R.string.uc_chat_report_msg) + ((ReportContent) content).getReportTitle();
        }
        else if (content instanceof MessageForwardContent)
        {
            msgDesc = context.getString(R.string.chat_msg_history);
        }

        // Any content that no branch described, or that a branch left without a value, is shown
        // with the generic "new message type" string.
        return msgDesc == null ? context.getString(R.string.uc_common_new_msg_type) : msgDesc;
    }

    private static CharSequence getCustomMsgDesc(Context context, Message message, CustomContent customContent)
    {
        // Parses the custom message body as JSON and reads "board_name" and "title". optString
        // gives an empty string for a missing key. msgType 1 and 2 choose between two shared-task
        // wordings, and any other type returns null. A JSON error or null content is logged and
        // also returns null, so the caller falls back.
        String desc = null;
        if (customContent != null && customContent.msg != null)
        {
            try
            {
                JSONObject json = new JSONObject(customContent.msg);
                String boardName = json.optString("board_name");
                String bbsTitle = json.optString("title");

                if (customContent.msgType == 1)
                {
                    desc = context.getString(R.string.bbs_share_task_progress, boardName, bbsTitle);
                }
                else if (customContent.msgType == 2)
                {
                    desc = context.getString(R.string.bbs_share_task_data, boardName, bbsTitle);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                LogUtil.e(TAG, "getChatMsgDesc-> parse content.msg error, " + customContent.msg);
            }
        }
        else
        {
            LogUtil.e(TAG, "getChatMsgDesc-> customContent is null, " + message);
        }
        return desc;
    }

    /**
     * 功能描述：返回删除文档消息的描述
     */
    private static String getDocDelDesc(Context context, int operatorid, String doc_name)
    {
        // The operator is shown as "you" when it is the current user and by cached name otherwise,
        // and is followed by the document name.
        String name = MyApplication.getInstance().getAppUserId() == operatorid ? context.getString(R.string.you) : getUserName(operatorid);
        return context.getString(R.string.chat_doc_del_desc, name, doc_name);
    }

    /**
     * 功能描述：返回群组成员名称拼接的字串
     */
    private static String getMemberNamesDesc(Context context, List<GroupMemberInfo> members, int userID, int operatorid, int maxCount)
    {
        // Converts the member-info list to a list of ids with MessageUtils, then reuses the
        // id-based builder with onlyShowName set to false.
        return getMemberNamesList(context, MessageUtils.getMemberIdList(members), userID, operatorid, maxCount, false);
    }

    private static String getMemberNamesList(Context context, Collection<Integer> memIdList, int selfId, int excludeId, int maxCount, boolean onlyShowName)
    {
        // The current user, when present and not excluded, comes first as "you". Other names
        // follow in collection order, joined by a separator resource. faultCnt counts the names
        // appended so far. Once it reaches maxCount, an overflow mark carrying the total count is
        // appended. For example, ids [1,2,3,4,5] with self 1, excludeId 9 and maxCount 3 give
        // "you", then names 2 and 3; id 4 triggers the mark with total 5. A maxCount of 0 or less
        // means no cap.
        StringBuilder sb = new StringBuilder();
        String seperator = context.getString(R.string.common_separatrix_mark);

        int faultCnt = 0;
        int totalCnt = memIdList.size();
        // totalCnt starts as the collection size and drops by one only when the excluded id is the
        // current user. An excluded id that is not the current user still counts toward the total
        // shown in the overflow mark.
        if (memIdList.contains(selfId))
        {
            if (selfId == excludeId)
            {
                totalCnt--;
            }
            else
            {
                sb.append(context.getString(R.string.you));
                faultCnt++;
            }
        }

        for (Integer user : memIdList)
        {
            // The excluded id, usually the operator, is skipped only when onlyShowName is false.
            // With onlyShowName true, it is listed like any other member.
            if (user == excludeId && !onlyShowName)
            { // 动作执行者
                continue;
            }

            // The cap is checked before the self-skip below, so reaching the limit stops the loop
            // even when the next id is the current user.
            if (maxCount > 0 && faultCnt >= maxCount)
            { // 超过数量上限
                sb.append(context.getString(R.string.common_morethan_maxcount_mark, totalCnt));
                break;
            }

            // The current user was already written as "you" before the loop, or deliberately left
            // out because they were excluded, so the id is not added a second time.
            if (user == selfId)
            { // 自己(已单独处理)
                continue;
            }

            if (sb.length() > 0)
            {
                sb.append(seperator);
            }

            String name = ContacterCache.getInstance().getNameOrFetch(user, true);
            if (!TextUtils.isEmpty(name))
            {
                sb.append(name);
            }
            else
            { // 用户名不存在依然添加空格
                // An unknown name still adds a single space and counts toward the cap. This keeps
                // separators and the overflow count consistent even before contacts are loaded.
                sb.append(' ');
                LogUtil.d(TAG, "getContentDesc->realName of memberId = %d is null", user);
            }
            faultCnt++;
        }
        return sb.toString();
    }

    public static String getAudioMsgDesc(Context context, Message msg)
    {
        // A blocked call reads as "not connected" when the current user placed it and as "missed"
        // otherwise. A rejected call deliberately gets no text. A recent call shows its duration,
        // using a duration of zero when the content is missing. Any other protocol id returns
        // null.
        String desc = null;
        int userID = MyApplication.getInstance().getAppUserId();

        if (msg.protocolId == AudioCallMessageId.AudioBlockCall.getValue())
        {
            desc = msg.from.userID == userID ? context.getString(R.string.chat_audio_notconnect_msg) : context.getString(R.string.chat_audio_miss_msg);
        }
        else if (msg.protocolId == AudioCallMessageId.AudioRejectCall.getValue())
        {
            // 拒接不返回描述
        }
        else if (msg.protocolId == AudioCallMessageId.AudioRecentCall.getValue())
        {
            String duration = null;
            if (msg.content != null)
            {
                // The cast assumes that recent-call messages carry AudioRecentCallContent. Any
                // other non-null content type would throw a ClassCastException here.
                duration = TimeUtil.formatDuration(((AudioRecentCallContent)msg.content).duration);
            }
            else
            {
                LogUtil.d(TAG, "getAudioChatMsgDesc->content is null, msg:%s", msg);
                duration = TimeUtil.formatDuration(0);
            }
            desc = context.getString(R.string.chat_audio_record_msg, duration);
        }
        return desc;
    }

    public static String getGroupRemindDesc(Context context, Message msg)
    {
        // Returns the same fixed reminder string regardless of the message. The parameters exist
        // only to match the other describers.
        return context.getString(R.string.chat_group_remind_msg);
    }

    public static String getAppMsgDesc(Context context, Message msg)
    {
        Object content = msg.content;
        // Starts as an empty string, so an unmatched or null content gives "" rather than null.
        // For plain API text, a non-empty title wins over the body, and the body is used only when
        // the title is empty.
        String desc = "";
        if (content == null)
        {
            LogUtil.d(TAG, "getAppMsgDesc->invalid content null of msg: %s", msg);
        }
        else
        {
            if (content instanceof APITextContent)
            {
                APITextContent textContent = (APITextContent) content;
                if (!TextUtils.isEmpty(textContent.title))
                {
                    desc = textContent.title;
                }
                else if (!TextUtils.isEmpty(textContent.content))
                {
                    desc = textContent.content;
                }
            }
            else if (content instanceof APIOAContent)
            {
                APIOAContent oaContent = (APIOAContent)content;
                // For BBS messages, the board name from the customized JSON is joined to the title
                // with a full-width colon, for example board "News" and title "Hi" give "News：Hi".
                // Without a board name, the title alone is used. Non-BBS messages put the title
                // into the apply-session template.
                if (BBSUtil.isBBSMessage(msg))
                {
                    try
                    {
                        // A null or malformed customizedData throws into the catch below, which
                        // falls back to the bare title. A title that is also empty leaves desc as
                        // "".
                        JSONObject customizedJson = new JSONObject(oaContent.customizedData);
                        String boardName = customizedJson.optString("board_name");
                        if (!TextUtils.isEmpty(boardName))
                        {
                            if (!TextUtils.isEmpty(oaContent.title))
                            {
                                desc = boardName + "：" + oaContent.title;
                            }
                        }
                        else
                        {
                            if (!TextUtils.isEmpty(oaContent.title))
                            {
                                desc = oaContent.title;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        if (!TextUtils.isEmpty(oaContent.title))
                        {
                            desc = oaContent.title;
                        }
                    }
                }
                else
                {
                    if (!TextUtils.isEmpty(oaContent.title))
                    {
                        desc = context.getString(R.string.msg_apply_session_title, oaContent.title);
                    }
                }
            }
            else if (content instanceof APICustomizedContent)
            {
                APICustomizedContent customizedContent = (APICustomizedContent)content;
                String title = "";
                try
                {
                    // data3 holds JSON whose "customizedData" field is itself a JSON string, so it
                    // is parsed twice. getString throws when the key is missing. If that happens
                    // before title is read, the catch finds title still "" and desc stays empty.
                    JSONObject json = new JSONObject(customizedContent.data3);
                    String customizedJson = json.getString("customizedData");
                    json = new JSONObject(customizedJson);
                    String boardName = json.optString("board_name");
                    title = json.optString("title");
                    // Same BBS and non-BBS formatting as the OA branch above, but with the title
                    // taken from the nested customized JSON instead of a content field.
                    if (BBSUtil.isBBSMessage(msg))
                    {
                        if (!TextUtils.isEmpty(boardName))
                        {
                            if (!TextUtils.isEmpty(title))
                            {
                                desc = boardName + "：" + title;
                            }
                        }
                        else
                        {
                            if (!TextUtils.isEmpty(title))
                            {
                                desc = title;
                            }
                        }
                    }
                    else
                    {
                        if (!TextUtils.isEmpty(title))
                        {
                            desc = context.getString(R.string.msg_apply_session_title, title);
                        }
                    }
                }
                catch (Exception e)
                {
                    if (!TextUtils.isEmpty(title))
                    {
                        desc = title;
                    }
                }
            }
            else if (content instanceof APIImageContent)
            {
                // Image and file hints are read through the application instance instead of the
                // passed context, so they use the application's resources.
                desc = MyApplication.getInstance().getString(R.string.common_image_iv_hint);
            }
            else if (content instanceof APIFileContent)
            {
                desc = MyApplication.getInstance().getString(R.string.common_file_iv_hint);
            }
        }
        return desc;
    }

    public static String getConfMsgDesc(Context context, Message msg)
    {
        Object content = msg.content;
        // Conference wording depends on three things: whether the current user hosts, which
        // ConfMessageType the message has (invite, update or forward), and whether the meeting is
        // recurring. Content types that leave desc null end in the generic "new message type"
        // string.
        String desc = null;
        String user = null;
        int userID = MyApplication.getInstance().getAppUserId();

        if (content instanceof IQInviteContent)
        { // 邀请
            IQInviteContent inviteContent = (IQInviteContent)content;
            // The current user is the host, so a plain invite is worded as "you arranged a
            // meeting", with a periodic variant for recurring meetings.
            if (inviteContent.hostId == userID)
            { // 自己主持，则安排会议
                if (msg.protocolType == ConfMessageType.ConfInviteMsg.getValue())
                {
                    desc = inviteContent.isRecurrent == 1 ? context.getString(R.string.msg_conf_host_arrange_period_msg) : context.getString(R.string.msg_conf_host_arrange_msg);
                }
                else if (msg.protocolType == ConfMessageType.ConfUpdateMsg.getValue())
                {
                    desc = context.getString(R.string.msg_conf_host_update_msg);
                }
                else if (msg.protocolType == ConfMessageType.ConfForwardMsg.getValue())
                {
                    // A forward from the current user, or one with sender id 0, is worded as the
                    // host's own forward. Any other sender is named in the forward wording.
                    if (msg.from.userID == userID || msg.from.userID == 0)
                    {
                        desc = inviteContent.isRecurrent == 1 ? context.getString(R.string.msg_conf_host_me_forward_invite_peroid_msg) : context.getString(R.string.msg_conf_host_me_forward_invite_msg);
                    }
                    else
                    {
                        user = getUserName(msg.from.userID);
                        desc = inviteContent.isRecurrent == 1 ? context.getString(R.string.msg_conf_host_forward_invite_peroid_msg, user) : context.getString(R.string.msg_conf_host_forward_invite_msg, user);
                    }
                }
            }
            else
            {
                if (msg.protocolType == ConfMessageType.ConfInviteMsg.getValue())
                {
                    user = getUserName(msg.from.userID); // 获取邀请的用户名
                    desc = inviteContent.isRecurrent == 1 ? context.getString(R.string.msg_conf_part_invite_period_msg, user) : context.getString(R.string.msg_conf_part_invite_msg, user);
                }
                else if (msg.protocolType == ConfMessageType.ConfUpdateMsg.getValue())
                {
                    user = getUserName(msg.from.userID); // 获取邀请的用户名
                    desc = context.getString(R.string.msg_conf_part_update_msg, user);
                }
                else if (msg.protocolType == ConfMessageType.ConfForwardMsg.getValue())
                {
                    // The current user is a participant here. Three cases follow: the user
                    // forwarded the invite themselves and the host is named; the host forwarded
                    // it; or another participant forwarded it, in which case both that participant
                    // and the host are named.
                    if (msg.from.userID == userID)
                    { // 自己转发邀请
                        desc = inviteContent.isRecurrent == 1 ? context.getString(R.string.msg_conf_me_forward_invite_peroidmsg, getUserName(inviteContent.hostId)) : context.getString(R.string.msg_conf_me_forward_invite_msg, getUserName(inviteContent.hostId));
                    }
                    else if (msg.from.userID == inviteContent.hostId)
                    { // 邀请者是会议主持人
                        if (userID == inviteContent.hostId)
                        { // 自己是主持人
                            desc = inviteContent.isRecurrent == 1 ? context.getString(R.string.msg_conf_host_me_forward_invite_peroid_msg) : context.getString(R.string.msg_conf_host_me_forward_invite_msg);
                        }
                        else
                        {
                            String host = getUserName(inviteContent.hostId);
                            desc = inviteContent.isRecurrent == 1 ? context.getString(R.string.msg_conf_host_part_forward_invite_peroid_msg, host) : context.getString(R.string.msg_conf_host_part_forward_invite_msg, host);
                        }
                    }
                    else
                    { // 普通参会人转发邀请
                        user = getUserName(msg.from.userID);
                        String host = getUserName(inviteContent.hostId);
                        desc = inviteContent.isRecurrent == 1 ? context.getString(R.string.msg_conf_other_forward_invite_peroid_msg, user, host) : context.getString(R.string.msg_conf_other_forward_invite_msg, user, host);
                    }
                }
            }
        }
        else if (content instanceof IQReceiveContent)
        {
            user = null;
            IQReceiveContent reContent = (IQReceiveContent)msg.content;
            // When the current user accepted, a forwarded invite names the forwarder from the
            // content, and a direct invite names the recipient in msg.to as the host.
            if (msg.from.userID == userID)
            { // 参与接受的是自己
                if (msg.protocolType == ConfMessageType.ConfForwardMsg.getValue())
                { // 回复接受邀请
                    user = getUserName(reContent.forwardUserID);
                    desc = context.getString(R.string.msg_conf_part_forward_accept_msg, user);
                }
                else
                {
                    user = getUserName(msg.to.userID); // 会议主持人
                    desc = context.getString(R.string.msg_conf_part_accept_msg, user);
                }
            }
            else
            {
                user = getUserName(msg.from.userID); // 参与接受者是他人
                if (msg.protocolType == ConfMessageType.ConfForwardMsg.getValue())
                {
                    // Another participant accepted a forwarded invite. If the current user is the
                    // host, both the accepter and the forwarder are named. Otherwise only the
                    // accepter is named.
                    if (reContent.hostId == MyApplication.getInstance().getAppUserId())
                    {
                        String form = getUserName(reContent.forwardUserID); // 转发用户
                        desc = context.getString(R.string.msg_conf_host_forward_accept_msg, user, form);
                    }
                    else
                    {
                        desc = context.getString(R.string.msg_conf_me_forward_accept_msg, user);
                    }
                }
                else
                {
                    desc = context.getString(R.string.msg_conf_host_accept_msg, user);
                }
            }
        }
        else if (content instanceof IQRejectContent)
        {
            user = null;
            IQRejectContent rjContent = (IQRejectContent)content;
            // Mirrors the accept branch above with reject strings. The current user's own reply
            // names either the forwarder or msg.to. Another participant's reply names that
            // participant, and also the forwarder when the current user hosts.
            if (msg.from.userID == userID)
            { // 参与拒绝的是自己
                if (msg.protocolType == ConfMessageType.ConfForwardMsg.getValue())
                { // 回复拒绝邀请
                    user = getUserName(rjContent.forwardUserID);
                    desc = context.getString(R.string.msg_conf_part_forward_reject_msg, user);
                }
                else
                {
                    user = getUserName(msg.to.userID); // 会议主持人
                    desc = context.getString(R.string.msg_conf_part_reject_msg, user);
                }
            }
            else
            {
                user = getUserName(msg.from.userID); // 参与拒绝者是他人
                if (msg.protocolType == ConfMessageType.ConfForwardMsg.getValue())
                {
                    if (rjContent.hostId == MyApplication.getInstance().getAppUserId())
                    {
                        String form = getUserName(rjContent.forwardUserID); // 转发用户
                        desc = context.getString(R.string.msg_conf_host_forward_reject_msg, user, form);
                    }
                    else
                    {
                        desc = context.getString(R.string.msg_conf_me_forward_reject_msg, user);
                    }
                }
                else
                {
                    desc = context.getString(R.string.msg_conf_host_reject_msg, user);
                }
            }
        }
        else if (content instanceof ConfCancelContent)
        {
            ConfCancelContent canContent = (ConfCancelContent)msg.content;
            // Cancellation from the current user uses the host wording. A cancellation from anyone
            // else names the sender.
            if (msg.from.userID == userID)
            { // 主持人取消会议
                desc = context.getString(R.string.msg_conf_host_cancel_msg);
            }
            else
            { // 参与者取消会议
                user = getUserName(msg.from.userID);
                desc = context.getString(R.string.msg_conf_part_cancel_msg, user);
            }
        } // 会议提醒通知
        else if (content instanceof ConfAlertContent)
        {
            ConfAlertContent alertContent = (ConfAlertContent)content;
            if (msg.protocolId == ConfAlertMessageId.FifteenMinutesAlert.getValue())
            {
                // Minutes until start are computed from startTime in seconds minus the current
                // time, truncated. For example, a start 659 seconds away gives 10. If the start
                // time has already passed, 15 is shown instead.
                int minutes = alertContent.startTime >= TimeUtil.currentTimeSeconds() ?
                        (int)((alertContent.startTime - TimeUtil.currentTimeSeconds()) / 60) :
                        15;
                desc = String.format(context.getString(R.string.msg_conf_willstart_prompt_msg), minutes);
            }
            else if (msg.protocolId == ConfAlertMessageId.ZeroMinutesAlert.getValue())
            {
                desc = context.getString(R.string.conf_3min_start_alert_msg);
            }
            else if (msg.protocolId == ConfAlertMessageId.ConfStartAlert.getValue())
            {
                desc = context.getString(R.string.msg_conf_meeting_prompt_msg);
            }
            else if (msg.protocolId == ConfAlertMessageId.ConfEndAlert.getValue())
            {
                desc = context.getString(R.string.msg_conf_stop_prompt_msg);
            }
        }
        else if (content instanceof ConfChatContent)
        {
            // Meeting chat messages are split by protocolId rather than by content class. For
            // text, only plain and hybrid types get their own decoders, and every other text type
            // takes the MIME path.
            if (msg.protocolId == ConfChatMessageId.TextType.getValue())
            {
                TextContent txtContent = ((ConfChatContent)content).text;
                if (txtContent != null)
                {
                    if (txtContent.type == TextContentType.PlainText.getValue())
                    {
                        desc = getPlainTextDesc(txtContent.text);
                    }
                    else if (txtContent.type == TextContentType.HybridText.getValue())
                    {
                        desc = getDescFromHybirdContent(txtContent.text);
                    }
                    else
                    {
                        desc = getDescFromMimeContent(txtContent.text);
                    }
                }
            }
            else if (msg.protocolId == ConfChatMessageId.MediaType.getValue())
            {
                desc = getMediaDesc(((ConfChatContent)content).media);
            }
            else if (msg.protocolId == ConfChatMessageId.RevocationMsg.getValue())
            {
                // The recall wording matches the chat branch, but the sender's name goes through
                // getUserName here.
                if (msg.isFromSelf())
                {
                    desc = context.getString(R.string.msg_revocation_me_desc);
                }
                else
                {
                    user = null;
                    user = getUserName(msg.from.getUserID());
                    desc = String.format(context.getString(R.string.msg_revocation_desc), user);
                }
            }
            else if (msg.protocolId == ConfChatMessageId.EmojiMsg.getValue())
            {
                EmojiContent emContent = ((ConfChatContent)content).emoji;
                // Like chat emojis, the wording comes from EmojiManager using the package id and
                // emoji index.
                desc = EmojiManager.getInstance().getEmojiDesc(context, emContent.getPackageId(), emContent.getEmIndex());
            }
            else if (msg.protocolId == ConfChatMessageId.CloudFileCreate.getValue())
            {
                // false is passed as the only format argument to the cloud-file wording.
                desc = MessageStringUtil.getCloudFileMessageDesc(context, msg, false);
            }
            else if (msg.protocolId == ConfChatMessageId.LinkShareMsg.getValue())
            {
                // The link title is appended straight after the prefix, in the same way as the
                // chat link-share branch.
                desc = context.getResources().getString(R.string.uc_chat_linkshare_msg) + ((ConfChatContent) content).linkShare.getLinkTitle();
            }
            else if (msg.protocolId == ConfChatMessageId.SystemNotify.getValue())
            {
                ConfSystemNotifyContent cont = (ConfSystemNotifyContent)msg.getContent();
                user = getUserName(msg.from.userID);
                int selfId = MyApplication.getInstance().getAppUserId();
                // The notify lists are checked in a fixed order: deleted rooms, then disabled
                // rooms, then deleted equipment, then disabled equipment. Only the first non-empty
                // list decides the text. Room changes by the current user get a self wording, and
                // changes by others name the sender.
                if (!ListUtil.isEmpty(cont.deletedRoom))
                {
                    if (selfId == msg.from.userID)
                    {
                        desc = context.getString(R.string.uc_conf_system_notify_room_delete_me_desc);
                    }
                    else
                    {
                        desc = String.format(context.getString(R.string.uc_conf_system_notify_room_canceled), user);
                    }
                }
                else if (!ListUtil.isEmpty(cont.disabledRoom))
                {
                    if (selfId == msg.from.userID)
                    {
                        desc = context.getString(R.string.uc_conf_system_notify_room_disable_me_desc);
                    }
                    else
                    {
                        desc = String.format(context.getString(R.string.uc_conf_system_notify_room_canceled), user);
                    }
                }
                else if (!ListUtil.isEmpty(cont.deletedEquip))
                {
                    desc = context.getString(R.string.uc_conf_system_notify_equip_delete_msg_desc);
                }
                else if (!ListUtil.isEmpty(cont.disabledEquip))
                {
                    desc = context.getString(R.string.uc_conf_system_notify_equip_disable_msg_desc);
                }
            }
            else if (msg.protocolId == ConfChatMessageId.MessageForward.getValue())
            {
                desc = context.getString(R.string.chat_msg_history);
            }
            else if (msg.protocolId == ConfChatMessageId.RoomApproval.getValue())
            {
                RoomApprovalContent cont = (RoomApprovalContent) msg.getContent();
                StringBuilder roomName = new StringBuilder();
                boolean isSponsor = false;
                // isSponsor ends up true as soon as any room was applied for by someone other than
                // the current user. It stays false only when every room is the user's own, or when
                // the list is empty.
                if (cont.roomInfoList != null && !cont.roomInfoList.isEmpty())
                {
                    for (RoomInfo roomInfo : cont.roomInfoList)
                    {
                        boolean isMeOwner = roomInfo.applicantId == userID;
                        if (!isSponsor)
                            isSponsor = !isMeOwner;
                    }
                    // Room names are joined with "、" between entries and nothing after the last
                    // one. Only the last entry is guarded against a null name.
                    for (int i = 0; i < cont.roomInfoList.size(); i++)
                    {
                        if (i < cont.roomInfoList.size() - 1)
                        {
                            roomName.append(cont.roomInfoList.get(i).getRoomName());
                            roomName.append("、"); // 多个会议室名称拼接起来
                        }
                        else
                        {
                            roomName.append(cont.roomInfoList.get(i).getRoomName() == null ? "" : cont.roomInfoList.get(i).getRoomName());
                        }
                    }
                }

                // When every room is the user's own, a short self wording is used. Otherwise the
                // joined room names appear in the approve, reject or cancel string. Any other
                // approval type leaves desc null.
                if (cont.type == RoomApprovalType.Approve)
                {
                    if (!isSponsor)
                        desc = context.getString(R.string.uc_room_apply_approval_me);
                    else
                        desc = context.getString(R.string.uc_room_apply_approval, roomName.toString());
                }
                else if (cont.type == RoomApprovalType.Reject)
                {
                    if (!isSponsor)
                        desc = context.getString(R.string.uc_room_apply_reject_me);
                    else
                        desc = context.getString(R.string.uc_room_apply_reject, roomName.toString());
                }
                else if (cont.type == RoomApprovalType.Cancel)
                {
                    if (!isSponsor)
                        desc = context.getString(R.string.uc_room_apply_cancle_me);
                    else
                        desc = context.getString(R.string.uc_room_apply_cancle, roomName.toString());
                }
            }
            else if (msg.protocolId == ConfChatMessageId.SharedMedia.getValue())
            {
                SharedMediaNotifyContent cont = (SharedMediaNotifyContent) msg.getContent();
                List<SharedMediaInfo> mediaInfos = cont.mediaInfos;
                if (mediaInfos != null && !mediaInfos.isEmpty())
                {
                    // Only the first media entry's status is checked. The listed statuses select
                    // the failure text plus a "check detail" suffix, and any other status leaves
                    // desc null, which leads to the generic fallback.
                    short errorCode = mediaInfos.get(0).status;
                    if (errorCode == 4 || errorCode == 5 || errorCode == 6) // 失败状态
                    {
                        desc = context.getString(R.string.uc_conf_msg_shared_media_fail) + context.getString(R.string.uc_conf_msg_shared_check_detail);
                    }
                }
            }
        } // 会议纪要消息
        else if (content instanceof ConfSummaryContent)
        {
            // Conference summaries are handled here too, using the same wording as in chat
            // sessions.
            desc = getConfSummaryDesc(context, msg);
        } // 会议文档消息
        else if (content instanceof ConfUploadContent)
        {
            desc = context.getString(R.string.common_file_iv_hint);
        } // 删除会议文档消息
        else if (content instanceof ConfDelDocContent)
        {
            ConfDelDocContent delContent = (ConfDelDocContent)content;
            // The operator id is narrowed to int to fit the shared document-delete helper, which
            // compares it with the current user id.
            desc = getDocDelDesc(context, (int)delContent.operatorid, delContent.doc_name);
        } // 会议举报消息
        else if (content instanceof ReportContent)
        {
            // The report title is appended right after the prefix, in the same way as the chat
            // report branch.
            desc = context.getString(R.string.uc_chat_report_msg) + ((ReportContent) content).getReportTitle();
        }

        // Conference messages that matched no branch, or that a branch left without a value, get
        // the generic "new message type" string.
        return desc == null ? context.getString(R.string.uc_common_new_msg_type) : desc;
    }

    public static String getConfSummaryDesc(Context context, Message msg)
    {
        // Defaults to the generic string, so protocol ids other than create and update still give
        // text. The cast below requires ConfSummaryContent; any other content would throw a
        // ClassCastException.
        String desc = context.getString(R.string.uc_common_new_msg_type);
        int userID = MyApplication.getInstance().getAppUserId();

        ConfSummaryContent summaryContent = (ConfSummaryContent)msg.content;
        // The operator decides between the "own" wording and the wording that names the operator,
        // for both create and update.
        int operator = summaryContent.operatorid;
        if (msg.protocolId == ConfSummaryMessageId.SummaryCreate.getValue())
        {
            if (operator == userID)
            {
                desc = context.getString(R.string.conf_summary_own_create_notice);
            }
            else
            {
                String userName = getUserName(operator);
                desc = context.getString(R.string.conf_summary_create_notice, userName);
            }
        }
        else if (msg.protocolId == ConfSummaryMessageId.SummaryUpdate.getValue())
        {
            if (operator == userID)
            {
                desc = context.getString(R.string.conf_summary_own_update_notice);
            }
            else
            {
                String userName = getUserName(operator);
                desc = context.getString(R.string.conf_summary_update_notice, userName);
            }
        }

        return desc;
    }

    public static String getOrgMsgDesc(Context context, Message msg)
    {
        Object content = msg.content;
        // Stays null when the content matches none of the organization types, in which case
        // getMsgDesc returns null as well.
        String desc = null;

        if (content instanceof DeptUpdateContent)
        {
            DeptUpdateContent updContent = (DeptUpdateContent)content;
            // Each department and employee notice puts the fields carried in the content into a
            // format string resource. No name lookup is done.
            desc = String.format(context.getString(R.string.msg_org_dept_update_msg), updContent.new_dept_name);
        }
        else if (content instanceof DeptTransferContent)
        {
            DeptTransferContent tranContent = (DeptTransferContent)content;
            desc = String.format(context.getString(R.string.msg_org_dept_transfer_msg), tranContent.dept_name);
        }
        else if (content instanceof PositionUpdateContent)
        {
            PositionUpdateContent posContent = (PositionUpdateContent)content;
            desc = String.format(context.getString(R.string.msg_org_position_update_msg), posContent.dept_name, posContent.new_position);
        }
        else if (content instanceof EmployeeEntryContent)
        {
            EmployeeEntryContent entryContent = (EmployeeEntryContent)content;
            desc = String.format(context.getString(R.string.msg_org_employee_entry_msg), entryContent.user_name, entryContent.position);
        }
        else if (content instanceof EmployeeLeaveContent)
        {
            EmployeeLeaveContent leaveContent = (EmployeeLeaveContent)content;
            desc = String.format(context.getString(R.string.msg_org_employee_leave), leaveContent.user_name, leaveContent.dept_name);
        }
        else if (content instanceof EmployeeRightsChangeContent)
        {
            EmployeeRightsChangeContent rightsContent = (EmployeeRightsChangeContent)content;
            // A rights change for the current user names the department where they became leader.
            // For anyone else, the affected user's name is shown.
            if (rightsContent.user_id == MyApplication.getInstance().getAppUserId())
            {
                desc = String.format(context.getString(R.string.msg_org_dept_leader_msg), rightsContent.dept_name);
            }
            else
            {
                desc = String.format(context.getString(R.string.msg_org_dept_leader_change), rightsContent.user_name);
            }
        }
        else if (content instanceof DeptDeleteContent)
        {
            DeptDeleteContent deleteContent = (DeptDeleteContent)content;
            desc = String.format(context.getString(R.string.msg_org_dept_delete_msg), deleteContent.dept_name);
        }
        else if (content instanceof DeptParentChangeContent)
        {
            DeptParentChangeContent changeContent = (DeptParentChangeContent)content;
            // The department name, the old parent name and the new parent name fill the template
            // in that order.
            desc = context.getString(R.string.msg_org_dept_parent_changed, changeContent.dept_name, changeContent.old_dept_name, changeContent.new_dept_name);
        }
        else if (content instanceof DeptTransferConfirmContent)
        {
            DeptTransferConfirmContent tranContent = (DeptTransferConfirmContent)content;
            desc = String.format(context.getString(R.string.msg_org_employee_transfer_confirm), tranContent.user_name);
        }
        else if (content instanceof DeptTransferConfirmContent)
        {
            DeptTransferConfirmContent tranContent = (DeptTransferConfirmContent)content;
            desc = String.format(context.getString(R.string.msg_org_employee_transfer_reject), tranContent.user_name);
        }
        else if (content instanceof EmployeeEntryConfirmContent)
        {
            EmployeeEntryConfirmContent entryContent = (EmployeeEntryConfirmContent)content;
            desc = String.format(context.getString(R.string.msg_org_employee_entry_confirm), entryContent.user_name);
        }
        else if (content instanceof EmployeeEntryConfirmContent)
        {
            EmployeeEntryConfirmContent entryContent = (EmployeeEntryConfirmContent)content;
            desc = String.format(context.getString(R.string.msg_org_employee_entry_reject), entryContent.user_name);
        }
        else if (content instanceof EmployeeLeaveConfirmContent)
        {
            EmployeeLeaveConfirmContent leaveContent = (EmployeeLeaveConfirmContent)content;
            desc = String.format(context.getString(R.string.msg_org_employee_leave_confirm), leaveContent.user_name);
        }
        else if (content instanceof EmployeeLeaveConfirmContent)
        {
            EmployeeLeaveConfirmContent leaveContent = (EmployeeLeaveConfirmContent)content;
            desc = String.format(context.getString(R.string.msg_org_employee_leave_reject), leaveContent.user_name);
        }
        else if (content instanceof CompanyJoinContent)
        {
            CompanyJoinContent joinContent = (CompanyJoinContent)content;
            desc = String.format(context.getString(R.string.msg_org_employee_added_ecosystem), joinContent.user_name);
        }

        return desc;
    }

    public static String getSystemMsgDesc(Context context, Message msg)
    {
        Object content = msg.content;
        // Null when no system content type matches. A client update shows the description text
        // sent with the message, and a complete-info notice yields an empty string rather than
        // null.
        String desc = null;
        if (content instanceof SystemWelcomeContent)
        {
            desc = context.getString(R.string.msg_system_welcome_desc);
        }
        else if (content instanceof ClientUpdateContent)
        {
            ClientUpdateContent updContent = (ClientUpdateContent)content;
            desc = updContent.desc;
        }
        else if (content instanceof CompleteInfoContent)
        {
            desc = "";
        }
        else if (content instanceof PwdExpireContent)
        {
            desc = context.getString(R.string.msg_system_pwd_expire_msg);
        }
        else if (content instanceof PCClientGuide)
        {
            desc = context.getString(R.string.msg_system_pcclient_guide_msg);
        }

        return desc;
    }

    public static String getConfShareMsgDesc(Context context, Message msg)
    {
        // The current user is the grantor when they sent the message. user is always the other
        // party: the recipient when the current user is the grantor, otherwise the sender.
        boolean isGrantor = MyApplication.getInstance().getAppUserId() == msg.from.userID;
        String user = getUserName(isGrantor ? msg.to.userID : msg.from.userID);

        if (msg.protocolId == ConfShareMessageId.ConfShareCreate.getValue())
        { // 建立共享通知消息
            // Create and cancel pick a grantor or grantee template based on isGrantor. The
            // remaining share notices each use one fixed template with the other party's name.
            return String.format(context.getString(isGrantor ? R.string.msg_confshare_grantor_create_msg : R.string.msg_confshare_grantee_create_msg), user);
        }
        else if (msg.protocolId == ConfShareMessageId.ConfShareCancel.getValue())
        { // 取消共享通知消息
            return String.format(context.getString(isGrantor ? R.string.msg_confshare_grantor_cancel_msg : R.string.msg_confshare_grantee_cancel_msg), user);
        }
        else if (msg.protocolId == ConfShareMessageId.ConfShareGrantorDisable.getValue())
        { // 授权方停用通知消息
            return String.format(context.getString(R.string.msg_confshare_grantor_disable_msg), user);
        }
        else if (msg.protocolId == ConfShareMessageId.ConfShareGranteeDisable.getValue())
        { // 被授权方停用通知消息
            return String.format(context.getString(R.string.msg_confshare_grantee_disable_msg), user);
        }
        else if (msg.protocolId == ConfShareMessageId.ConfShareGrantorLeave.getValue())
        { // 授权方离开通知消息
            return String.format(context.getString(R.string.msg_confshare_grantor_leave_msg), user);
        }
        else if (msg.protocolId == ConfShareMessageId.ConfShareGranteeLeave.getValue())
        { // 被授权方离开通知消息
            return String.format(context.getString(R.string.msg_confshare_grantee_leave_msg), user);
        }
        else if (msg.protocolId == ConfShareMessageId.ConfShareGranteeTransfer.getValue())
        { // 被授权方转让消息
            return String.format(context.getString(R.string.msg_confshare_grantee_transfer_msg), user);
        }
        // Reached for any protocol id outside the share set. Callers then receive null.
        return null;
    }

    /**
     * 功能描述 : 返回消息的标题和头像
     */
    public static String[] getMsgTitle(Context context, Message msg)
    {
        // Slot 0 holds the title and slot 1 the avatar. For resource-based categories, slot 1 is
        // the drawable id written as a decimal string. Chat and API categories replace the whole
        // array with the stored session title, which may be null. Unmatched categories return both
        // slots null.
        String[] info = new String[2];
        if (msg.getSessionIdHigh() == Constants.chatNormalType)
        {
            // All four chat session kinds, and API sessions further down, read the title directly
            // from the stored session info, keyed by the chat session id.
            info = AppFactory.getSessionInfoDAO().querySessionTitle(msg.getChatSessionId());
        }
        else if (msg.getSessionIdHigh() == Constants.chatDiscussionType)
        {
            info = AppFactory.getSessionInfoDAO().querySessionTitle(msg.getChatSessionId());
        }
        else if (msg.getSessionIdHigh() == Constants.chatGroupType)
        {
            info = AppFactory.getSessionInfoDAO().querySessionTitle(msg.getChatSessionId());
        }
        else if (msg.getSessionIdHigh() == Constants.chatCloudFileType)
        {
            info = AppFactory.getSessionInfoDAO().querySessionTitle(msg.getChatSessionId());
        }
        else if (msg.getSessionIdHigh() == Constants.meetingAppId)
        {
            String[] sessionInfo = AppFactory.getSessionInfoDAO().querySessionTitle(msg.getChatSessionId());
            // With no stored session, the meeting name is taken from the iCalendar text in the
            // content. If that fails to parse, a generic conference title is used instead. Slot 1
            // stays null in both cases.
            if (sessionInfo == null)
            {
                String icalendar = getIcalendar(msg);
                Conference conference = CalendarSyncHelper.parseIcalendar(icalendar);
                if (conference != null)
                {
                    info[0] = conference.confName;
                }
                else
                {
                    info[0] = context.getString(R.string.msg_conferencetype_title);
                }
            }
            else
            {
                info = sessionInfo;
            }
        }
        else if (msg.getSessionIdHigh() == Constants.notifyAppId)
        {
            if (msg.content instanceof SystemWelcomeContent)
            {
                info[0] = context.getString(R.string.msg_system_welcome_title);
            }
            else if (msg.content instanceof ClientUpdateContent)
            {
                info[0] = context.getString(R.string.msg_system_client_update_title);
            }
            else if (msg.content instanceof PCClientGuide)
            {
                info[0] = context.getString(R.string.msg_system_pcclient_guide_title);
            }
            else if (msg.content instanceof PwdExpireContent)
            {
                PwdExpireContent pwdContent = (PwdExpireContent)msg.content;
                // A dueDays of zero or less gives the "expired" title. A positive value is shown
                // as the number of days left.
                if (pwdContent.dueDays <= 0)
                {
                    info[0] = context.getString(R.string.msg_system_pwd_expired);
                }
                else
                {
                    info[0] = context.getString(R.string.msg_system_pwd_expire_title, pwdContent.dueDays);
                }
            }
            else
            {
                info[0] = context.getString(R.string.msg_systemtype_title);
            }
            // Every system notification uses the same icon, whichever title was chosen above.
            info[1] = String.valueOf(R.drawable.msg_system);

        }
        else if (msg.getSessionIdHigh() == Constants.organizationAppId)
        {
            info[0] = context.getString(R.string.msg_organizetype_title);
            info[1] = String.valueOf(R.drawable.msg_organize);
        }
        else if (msg.getSessionIdHigh() == Constants.calendarShareType)
        {
            info[0] = context.getString(R.string.msg_confsharetype_title);
            info[1] = String.valueOf(R.drawable.msg_conference);
        }
        else if (msg.getSessionIdHigh() == Constants.audioUnfamiliarType)
        { // 陌生来电
            // The title is the caller's phone number taken from the call content, and it is null
            // when the content is missing or of another type.
            info[0] = getPhoneNum(msg);
            info[1] = String.valueOf(R.drawable.msg_system);
        }
        else if (msg.getSessionIdHigh() == Constants.groupRemindType)
        { // 群组智能提醒
            info[0] = context.getString(R.string.msg_remindtype_title);
            info[1] = String.valueOf(R.drawable.msg_alert);
        }
        else if (msg.getSessionIdHigh() == Constants.apiAppId)
        { // API
            info = AppFactory.getSessionInfoDAO().querySessionTitle(msg.getChatSessionId());
        }
        else if (msg.getSessionIdHigh() == Constants.todoAppId)
        { // 新任务
            String contents = TudouManager.getTextContent(msg);
            // The task title and avatar both come from TudouManager parsing the message text, and
            // its array replaces info.
            info = TudouManager.getInstance().parseNotifyTitle(contents);
        }
        else if (msg.getSessionIdHigh() == Constants.roomAppId)
        { // 会议室管理
            info[0] = context.getString(R.string.uc_room_manager);
            info[1] = String.valueOf(R.drawable.msg_conference);
        }

        // Logs only when the array exists and has both slots, since the DAO or TudouManager may
        // return null or a shorter array.
        if (info != null && info.length >= 2)
            LogUtil.info(TAG, "getMsgTitle->title = %s, avatarUrl = %s", info[0], info[1]);
        return info;
    }

    public static String getUserName(int userId)
    {
        // The current user is shown with the "you" string. Anyone else is looked up in
        // ContacterCache with fetching enabled, and a missing name becomes an empty string so that
        // templates never show "null".
        if (userId == MyApplication.getInstance().getAppUserId())
        {
            return MyApplication.getInstance().getString(R.string.you);
        }
        else
        {
            String name = ContacterCache.getInstance().getNameOrFetch(userId, true);
            return name == null ? "" : name;
        }
    }

    public static String getUserNameOrMine(int userId)
    {
        // Same as getUserName, but the current user becomes the "mine" string, and the cache is
        // asked not to fetch missing names.
        if (userId == MyApplication.getInstance().getAppUserId())
        {
            return MyApplication.getInstance().getString(R.string.mine);
        }
        else
        {
            String name = ContacterCache.getInstance().getNameOrFetch(userId, false);
            return name == null ? "" : name;
        }
    }

    public static String getMediaDesc(MediaContent mediaContent)
    {
        // Compares the media type's numeric value with each ChatMediaType constant. An unlisted
        // type returns null. Both mediaContent and its media type must be non-null.
        String desc = null;
        if (mediaContent.getMedia_type().getValue() == ChatMediaType.MediaTypeAudio.getValue())
        {
            desc = MyApplication.getInstance().getString(R.string.common_voice_iv_hint);
        }
        else if (mediaContent.getMedia_type().getValue() == ChatMediaType.MediaTypeImage.getValue())
        {
            desc = MyApplication.getInstance().getString(R.string.common_image_iv_hint);
        }
        else if (mediaContent.getMedia_type().getValue() == ChatMediaType.MediaTypeVideo.getValue())
        {
            desc = MyApplication.getInstance().getString(R.string.common_video_iv_hint);
        }
        else if (mediaContent.getMedia_type().getValue() == ChatMediaType.MediaTypeMeetingRecord.getValue())
        {
            desc = MyApplication.getInstance().getString(R.string.common_meeting_record_iv_hint);
        }
        else if (mediaContent.getMedia_type().getValue() == ChatMediaType.MediaTypeLiveRecord.getValue())
        {
            desc = MyApplication.getInstance().getString(R.string.common_meeting_broadcasting_hint);
        }
        return desc;
    }

    public static String getDescFromMimeContent(String text)
    {
        // Parts the MIME parser returns as text are appended verbatim, media parts are replaced by
        // their hint, and other part types are dropped. Any exception discards the partial output
        // and returns "".
        StringBuilder sb = new StringBuilder();
        try
        {
            List<Object> contentList = MimeParser.parseMime(text);
            for (Object content : contentList)
            {
                if (content instanceof TextContent)
                {
                    sb.append(((TextContent)content).text);
                }
                else if (content instanceof MediaContent)
                {
                    sb.append(getMediaDesc((MediaContent)content)); // 获取描述
                }
            }
        }
        catch (Exception e)
        {
            LogUtil.d(TAG, "getDescFromMimeContent->exception:", e);
            return "";
        }
        return sb.toString();
    }

    public static String getDescFromHybirdContent(String text)
    {
        try
        {
            // The input must be a JSON array of objects with an integer "type". Type 0 holds
            // Base64 text in "value", which is decoded and turned into a String with the platform
            // default charset. Type 1 becomes the image hint, and other types are skipped. For
            // example, a text part followed by an image part gives the text followed by the image
            // hint. Any parse or decode error returns "".
            StringBuilder sb = new StringBuilder();
            JSONArray content = new JSONArray(text);
            int length = content.length();
            for (int i = 0; i < length; i++)
            {
                JSONObject contentJson = content.getJSONObject(i);
                int type = contentJson.getInt("type");
                if (type == 0)
                { // 文本
                    String rawContent = contentJson.getString("value");
                    sb.append(new String(Base64.decode(rawContent, Base64.DEFAULT)));
                }
                else if (type == 1)
                { // 图片
                    sb.append(MyApplication.getInstance().getString(R.string.common_image_iv_hint));
                }
            }
            return sb.toString();
        }
        catch (Exception e)
        {
            LogUtil.d(TAG, "getDescFromHybirdContent->exception:", e);
            return "";
        }
    }

    public static String getTitleFromJson(String text)
    {
        try
        {
            // Returns the "title" field of a JSON object. Malformed JSON or a missing key returns
            // "".
            JSONObject contentJson = new JSONObject(text);
            return contentJson.getString("title");
        }
        catch (Exception e)
        {
            LogUtil.d(TAG, "getDescFromHybirdContent->exception:", e);
            return "";
        }
    }

    public static String getRoomAdminDesc(Context context, Message message)
    {
        // A room application names the applicant and the room. Admin content is worded only for
        // the appoint and cancel protocol ids, and every other case returns null.
        if (message.content instanceof RoomApplyContent)
        {
            RoomApplyContent roomApply = (RoomApplyContent)message.content;
            return context.getString(R.string.uc_room_aply_dedc, roomApply.getOperatorName(), roomApply.getRoomName());
        }
        else if (message.content instanceof RoomAdminContent)
        {
            if (message.protocolId == RoomAdminMessageId.AdminAppoint.getValue())
                return context.getString(R.string.uc_room_admin_point, ((RoomAdminContent)message.content).adminName);
            else if (message.protocolId == RoomAdminMessageId.AdminCancel.getValue())
                return context.getString(R.string.uc_room_admin_cancle, ((RoomAdminContent)message.content).adminName);
        }

        return null;
    }

    public static String getIcalendar(Message msg)
    {
        // Returns the iCalendar text for invite, accept, reject, alert and cancel content. Any
        // other type, or a null message or content, gives null.
        String icalendar = null;
        if (msg == null || msg.content == null)
        {
            return icalendar;
        }

        if (msg.content instanceof IQInviteContent)
        { // 邀请
            IQInviteContent inviteContent = (IQInviteContent)msg.content;
            icalendar = inviteContent.icalendar;
        }
        else if (msg.content instanceof IQReceiveContent)
        {
            IQReceiveContent reContent = (IQReceiveContent)msg.content;
            icalendar = reContent.icalendar;
        }
        else if (msg.content instanceof IQRejectContent)
        {
            IQRejectContent rjContent = (IQRejectContent)msg.content;
            icalendar = rjContent.icalendar;
        }
        else if (msg.content instanceof ConfAlertContent)
        { // 会议提醒通知
            ConfAlertContent alertContent = (ConfAlertContent)msg.content;
            icalendar = alertContent.icalendar;
        }
        else if (msg.content instanceof ConfCancelContent)
        {
            ConfCancelContent cancelContent = (ConfCancelContent)msg.content;
            icalendar = cancelContent.icalendar;
        }

        return icalendar;
    }

    public static long getConfId(Message msg)
    {
        // Collects an event id and a start time from the conference content types. A nested byte[]
        // body is decoded once to find them. If no event id is found, it is read from the
        // iCalendar text. The result packs both values into one long, and 0 is returned for a null
        // message or content.
        long eventId = 0;
        if (msg == null || msg.content == null)
        {
            return 0;
        }

        long confHashId = 0;
        int startTime = 0;
        String icalendar = "";
        if (msg.content instanceof IQInviteContent)
        { // 邀请
            IQInviteContent inviteContent = (IQInviteContent)msg.content;
            eventId = inviteContent.eventId;
            startTime = inviteContent.startTime;
            icalendar = inviteContent.icalendar;
        }
        else if (msg.content instanceof IQReceiveContent)
        {
            IQReceiveContent reContent = (IQReceiveContent)msg.content;
            eventId = reContent.eventId;
            startTime = reContent.startTime;
            icalendar = reContent.icalendar;
        }
        else if (msg.content instanceof IQRejectContent)
        {
            IQRejectContent rjContent = (IQRejectContent)msg.content;
            eventId = rjContent.eventId;
            startTime = rjContent.startTime;
            icalendar = rjContent.icalendar;
        }
        else if (msg.content instanceof ConfAlertContent)
        { // 会议提醒通知
            ConfAlertContent alertContent = (ConfAlertContent)msg.content;
            eventId = alertContent.eventId;
            startTime = alertContent.startTime;
            icalendar = alertContent.icalendar;
        }
        else if (msg.content instanceof ConfCancelContent)
        {
            ConfCancelContent cancelContent = (ConfCancelContent)msg.content;
            eventId = cancelContent.eventId;
            startTime = cancelContent.startTime;
            icalendar = cancelContent.icalendar;
        }
        else if (msg.content instanceof ConfChatContent)
        {
            eventId = ((ConfChatContent)msg.content).eventId;
        } // 会议纪要消息
        else if (msg.content instanceof ConfSummaryContent)
        {
            ConfSummaryContent summaryContent = (ConfSummaryContent)msg.content;
            eventId = summaryContent.eventId;
            startTime = summaryContent.startTime;
        }
        else if (msg.content instanceof ConfUploadContent)
        { // 上传会议文件消息
            eventId = ((ConfUploadContent)msg.content).eventId;
        } // 删除会议文档消息
        else if (msg.content instanceof ConfDelDocContent)
        {
            eventId = ((ConfDelDocContent)msg.content).eventId;
        } // 会议举报
        else if (msg.content instanceof ReportContent)
        {
            eventId = ((ReportContent)msg.content).eventId;
        } // 某些消息内嵌套了byte[], 这边对其进行解析
        else if (msg.content instanceof byte[] && parseDepth == 0)
        {
            // Marks that one unwrap is in progress, so the recursive getConfId call below cannot
            // take this branch again.
            byte[] body = (byte[])msg.content;
            parseDepth++;

            // A scratch message copies only the routing fields. ContentRouter can then fill its
            // content from the decoded body without touching msg.
            Message tmp = new Message();
            tmp.appId = msg.appId;
            tmp.protocolType = msg.protocolType;
            tmp.protocolId = msg.protocolId;
            tmp.from = msg.from;
            tmp.to = msg.to;

            try
            {
                UcMessageBody content = new UcMessageBody();
                // If decoding fails, eventId stays 0 and the code continues to the iCalendar
                // fallback below with an empty icalendar.
                if (MessageCodec.deserializeInto(content, body))
                {
                    // Meeting chat bodies carry the event id directly in confChat, so no routing
                    // or recursion is needed. A missing confChat gives 0.
                    if (msg.appId == AppId.AppMeeting.getValue() && msg.protocolType == ConfMessageType.ConfChatMsg.getValue())
                    {
                        ConfChatContent confChat = content.confChat;
                        eventId = confChat != null ? confChat.eventId : 0;
                    }
                    else
                    {
                        // Every other decoded body is routed into tmp and measured again. The
                        // finally block below still resets parseDepth before this return
                        // completes.
                        ContentRouter.dispatchParse(tmp, content, body);
                        return getConfId(tmp);
                    }
                }
            }
            finally
            {
                // Resets the guard even when decoding or routing throws, so later unrelated calls
                // can unwrap byte[] content again.
                parseDepth = 0;
            }
        }

        // 重置深度
        parseDepth = 0;

        // Falls back to the event id written inside the iCalendar text when the content carried no
        // event id of its own.
        if (eventId == 0 && icalendar != "")
        {
            // 解析icalandar内部的 eventId
            Conference conference = CalendarSyncHelper.parseIcalendar(icalendar);
            if (conference != null)
            {
                eventId = conference.eventId;
            }
        }

        // A zero event id is only logged. The method still returns the packed value, whose high
        // half is then zero.
        if (eventId == 0)
        {
            LogUtil.e(TAG, "getConfIdFromMsg->exception: %s", msg.toString());
        }

        // confHashId 高32位保存会议ID，低32位保存会议开始时间
        confHashId = eventId << 32 | (startTime > 0 ? startTime : 0);
        // For example, eventId 5 and startTime 100 give 5 × 2^32 + 100 = 21474836580. A start time
        // of zero or less adds nothing to the low half.
        return confHashId;
    }

    public static String getPhoneNum(Message msg)
    {
        // Reads the phone number from recent-call, reject-call and block-call content. Any other
        // content, or a null message, gives null.
        if (msg == null || msg.content == null)
        {
            return null;
        }

        String number = null;
        if (msg.content instanceof AudioRecentCallContent)
        {
            AudioRecentCallContent cont = (AudioRecentCallContent)msg.content;
            number = cont.phoneNum;
        }
        else if (msg.content instanceof AudioRejectCallContent)
        {
            AudioRejectCallContent cont = (AudioRejectCallContent)msg.content;
            number = cont.phoneNum;
        }
        else if (msg.content instanceof AudioBlockCallContent)
        {
            AudioBlockCallContent cont = (AudioBlockCallContent)msg.content;
            number = cont.phoneNum;
        }
        return number;
    }

    public static String getPlainTextDesc(String text)
    {
        // Text that contains HTML is rendered to plain text by Html.fromHtml, and any literal
        // "<br/>" still left is turned into a newline. Text without HTML passes through unchanged.
        // In both cases SmileyUtil.unescapeHtml runs last.
        return SmileyUtil.unescapeHtml(StringUtil2.containsHtml(text) ? Html.fromHtml(text).toString().replaceAll("<br/>", "\n") : text);
    }
}
