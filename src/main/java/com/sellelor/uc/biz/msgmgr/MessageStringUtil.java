/*
 * Picks a localized notice text for chat and cloud-file events and formats it through
 * Context.getString with the caller's arguments. Most methods branch on the conversation type
 * (discussion, group or cloud file) and on whether the actor is the current user. The member-event
 * methods log an unknown type and fall back to a discussion-style or multi-chat resource, while
 * the two toast methods return null for it. getGroupMemberAddDescWithoutFlag delegates to
 * getGroupMemberAddDesc, and getCloudFileMessageDesc builds its text from a message's content,
 * sender and protocol id. Every method is static and no state is kept between calls.
 */
package com.sellelor.uc.biz.msgmgr;

import android.content.Context;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.cloud.CloudFileUtil;
import com.sellelor.uc.thrift.CloudFileContent;
import com.sellelor.uc.thrift.CloudFileMessageId;
import com.sellelor.uc.thrift.MemberRoleType;

/**
 * 消息模块相关的String工具类
 */
public class MessageStringUtil {
    /**
     * 获取Group成员新增消息文本
     *
     * @param convType 会话类型
     * @param isMe 是否包含Me
     * @param roleType 身份类型
     * @param isSystem 是否包含System
     * @param args 格式化参数
     * @return 文本描述
     */
    public static String getGroupMemberAddDesc(Context context, int convType, boolean isMe, byte roleType, boolean isSystem, Object... args) {
        // resId is assigned in every branch, so it needs no initializer; memberDesc stays null
        // unless a cloud-file admin suffix has to be appended after formatting.
        int resId;
        String memberDesc=null;
        if (convType == Constants.chatDiscussionType) {
            resId = isMe ? R.string.chat_group_invitebyme_notice : R.string.chat_group_invitebyother_notice;
        } else if (convType == Constants.chatGroupType) {
            // isSystem only changes the text for group conversations; a system add in a discussion
            // or cloud-file conversation still gets the by-me or by-other invite text.
            if (isSystem) {
                resId = R.string.uc_addmember_system_alert_add;
            } else {
                resId = isMe ? R.string.chat_multi_invitebyme_notice : R.string.chat_multi_invitebyother_notice;
            }
        } else if (convType == Constants.chatCloudFileType) {
            resId = isMe ? R.string.chat_cloud_invitebyme_notice : R.string.chat_cloud_invitebyother_notice;
            // Only cloud-file conversations look at roleType: when it equals the Admin value, the
            // admin text is fetched without format arguments and kept for appending.
            if (roleType == MemberRoleType.Admin.getValue()) {
                memberDesc = context.getString(R.string.chat_cloud_memberadd_admin_msg);
            }
        } else {
            LogUtil.info("MessageStringUtil", "getGroupMemberAddResId->unknown convType = %d, use default group res id", convType);
            // Unknown types use the multi-chat invite texts, not the discussion ones as the other
            // group methods do.
            resId = isMe ? R.string.chat_multi_invitebyme_notice : R.string.chat_multi_invitebyother_notice;
        }
        // args fill only the placeholders of the chosen invite resource; for a cloud-file admin
        // add, the result is the formatted invite text followed directly by the admin text, with
        // no separator in between.
        String addDesc = context.getString(resId, args);
        if (memberDesc != null) {
            addDesc += memberDesc;
        }
        return addDesc;
    }

    /**
     * 获取群成员退出消息文本
     *
     * @param convType 会话类型
     * @param isMe 是否包含Me
     * @param args 格式化参数
     * @return 文本描述
     */
    public static String getGroupMemberQuitDesc(Context context, int convType, boolean isMe, Object... args) {
        // The initializer equals the discussion branch, so an unknown convType still yields the
        // discussion quit text after the log line; isMe does not change which text is chosen.
        int resId = R.string.chat_group_quit_notice;
        if (convType == Constants.chatDiscussionType) {
            resId = R.string.chat_group_quit_notice;
        } else if (convType == Constants.chatGroupType) {
            resId = R.string.chat_multi_quit_notice;
        } else if (convType == Constants.chatCloudFileType) {
            resId = R.string.chat_cloud_quit_notice;
        } else {
            LogUtil.info("MessageStringUtil", "getGroupMemberQuitResId->unknown convType = %d, use default group res id", convType);
        }

        return context.getString(resId, args);
    }

    /**
     * 获取群聊名称更新文本
     *
     * @param convType 会话类型
     * @param isMe 是否包含Me
     * @param args 格式化参数
     * @return 文本描述
     */
    public static String getGroupNameUpdateDesc(Context context, int convType, boolean isMe, Object... args) {
        int resId;
        if (convType == Constants.chatDiscussionType) {
            resId = isMe ? R.string.chat_group_updatebyme_notice : R.string.chat_group_updatebyother_notice;
        } else if (convType == Constants.chatGroupType) {
            resId = isMe ? R.string.chat_multi_updatebyme_notice : R.string.chat_multi_updatebyother_notice;
        } else if (convType == Constants.chatCloudFileType) {
            resId = isMe ? R.string.chat_cloud_updatebyme_notice : R.string.chat_cloud_updatebyother_notice;
        } else {
            LogUtil.info("MessageStringUtil", "getGroupNameUpdateDesc->unknown convType = %d, use default group res id", convType);
            // Unknown types fall back to the discussion by-me or by-other rename texts and still
            // receive args.
            resId = isMe ? R.string.chat_group_updatebyme_notice : R.string.chat_group_updatebyother_notice;
        }

        return context.getString(resId, args);
    }

    /**
     * 获取Group成员新增消息文本<br/>
     * 不包含SYSTEM
     *
     * @param convType 会话类型
     * @param isMe 是否包含Me
     * @param roleType 身份类型
     * @param args 格式化参数
     * @return 文本描述
     */
    public static String getGroupMemberAddDescWithoutFlag(Context context, int convType, boolean isMe, byte roleType, Object... args) {
        // With isSystem fixed to false, a group conversation gets the by-me or by-other invite
        // text instead of the system alert; the other types behave as in the full method.
        return getGroupMemberAddDesc(context, convType, isMe, roleType, false, args);
    }

    /**
     * 获取群聊结束文本
     *
     * @param convType 会话类型
     * @param isMe 是否包含Me
     * @param args 格式化参数
     * @return 文本描述
     */
    public static String getGroupEndDesc(Context context, int convType, boolean isMe, Object... args) {
        // Every branch reassigns resId, so the initializer is never passed to getString; the
        // cloud-file check comes before the group check here, unlike the add and quit methods.
        int resId = R.string.chat_group_endbyme_notice;
        if (convType == Constants.chatDiscussionType) {
            resId = isMe ? R.string.chat_group_endbyme_notice : R.string.chat_group_endbyother_notice;
        } else if (convType == Constants.chatCloudFileType) {
            resId = isMe ? R.string.chat_cloud_endbyme_notice : R.string.chat_cloud_endbyother_notice;
        } else if (convType == Constants.chatGroupType) {
            resId = isMe ? R.string.chat_multi_endbyme_notice : R.string.chat_multi_endbyother_notice;
        } else {
            LogUtil.info("MessageStringUtil", "getGroupEndDesc->unknown convType = %d, use default group res id", convType);
            resId = isMe ? R.string.chat_group_endbyme_notice : R.string.chat_group_endbyother_notice;
        }

        return context.getString(resId, args);
    }

    /**
     * 获取群成员删除消息文本
     *
     * @param convType 会话类型
     * @param isMe 是否包含Me
     * @param isSystem 是否包含System
     * @param args 格式化参数
     * @return 文本描述
     */
    public static String getGroupMemberKickDesc(Context context, int convType, boolean isMe, boolean isSystem, Object... args) {
        int resId = R.string.uc_addmember_system_alert_remove;
        if (convType == Constants.chatDiscussionType) {
            // For discussions and groups isSystem takes precedence over isMe and selects the
            // shared system removal alert; cloud-file kicks never use the system alert.
            resId = isSystem ? R.string.uc_addmember_system_alert_remove : (isMe ? R.string.chat_group_kickbyme_notice : R.string.chat_group_kickbyother_notice);
        } else if (convType == Constants.chatGroupType) {
            resId = isSystem ? R.string.uc_addmember_system_alert_remove : (isMe ? R.string.chat_multi_kickbyme_notice : R.string.chat_multi_kickbyother_notice);
        } else if (convType == Constants.chatCloudFileType) {
            resId = isMe ? R.string.chat_cloud_kickbyme_notice : R.string.chat_cloud_kickbyother_notice;
        } else {
            LogUtil.info("MessageStringUtil", "getGroupMemberKickDesc->unknown convType = %d, use default group res id", convType);
            // Unknown types get the discussion kick texts, so the initial system-alert value only
            // reaches getString if convType matches none of the branches above.
            resId = isMe ? R.string.chat_group_kickbyme_notice : R.string.chat_group_kickbyother_notice;
        }

        return context.getString(resId, args);
    }

    /**
     * 获取群头像更新文本
     *
     * @param convType 会话类型
     * @param isMe 是否包含Me
     * @param args 格式化参数
     * @return 文本描述
     */
    public static String getGroupAvatarUpdateDesc(Context context, int convType, boolean isMe, Object... args) {
        int resId = R.string.chat_group_avatar_setbyme_notice;
        if (convType == Constants.chatDiscussionType) {
            resId = isMe ? R.string.chat_group_avatar_setbyme_notice : R.string.chat_group_avatar_setbyother_notice;
        } else if (convType == Constants.chatCloudFileType) {
            resId = isMe ? R.string.chat_cloud_avatar_setbyme_notice : R.string.chat_cloud_avatar_setbyother_notice;
        } else if (convType == Constants.chatGroupType) {
            // Group conversations use the multichat avatar resources, which follow a different
            // naming from the other group texts.
            resId = isMe ? R.string.chat_multichat_avatar_setbyme_notice : R.string.chat_multichat_avatar_setbyother_notice;
        } else {
            LogUtil.info("MessageStringUtil", "getGroupAvatarUpdateDesc->unknown convType = %d, use default group res id", convType);
            resId = isMe ? R.string.chat_group_avatar_setbyme_notice : R.string.chat_group_avatar_setbyother_notice;
        }

        return context.getString(resId, args);
    }

    /**
     * 获得退出聊天的提示文本
     *
     * @param convType 会话类型
     * @return 提示文本
     */
    public static String getChatQuitToastMsg(Context context, int convType) {
        if (convType == Constants.chatDiscussionType) {
            return context.getString(R.string.chat_group_me_quit_notice);
        } else if (convType == Constants.chatGroupType) {
            return context.getString(R.string.chat_multi_me_quit_notice);
        } else if (convType == Constants.chatCloudFileType) {
            return context.getString(R.string.chat_yunku_quit_msg);
        } else {
            // Any other type returns null, so callers must check the result before showing a
            // toast.
            LogUtil.d("MessageStringUtil", "getChatQuitToastMsg->unknown conversationType: %d", convType);
            return null;
        }
    }

    /**
     * 获取聊天结束的提示文本
     *
     * @param convType 会话类型
     * @return 提示文本
     */
    public static String getChatEndToastMsg(Context context, int convType) {
        if (convType == Constants.chatDiscussionType) {
            return context.getString(R.string.chatoption_group_already_end);
        } else if (convType == Constants.chatGroupType) {
            return context.getString(R.string.chat_multichat_already_end);
        } else if (convType == Constants.chatCloudFileType) {
            return context.getString(R.string.chat_yunku_already_end);
        } else if (convType == Constants.meetingAppId) {
            return context.getString(R.string.conf_chat_cancel_msg);
        } else {
            LogUtil.d("MessageStringUtil", "getChatEndToastMsg->unknown conversationType: %d", convType);
            return null;
        }
    }

    /**
     * 获取云文件变更类消息的文本描述
     *
     * @param context 上下文
     * @param msgEntry 消息对象
     * @return 文本描述
     */
    public static String getCloudFileMessageDesc(Context context, Message msgEntry, Object... args) {
        String msgText = null;
        boolean isSessionActivity = false;
        // An optional leading Boolean in args selects the session-list wording; null args, an
        // empty array or a non-Boolean first element keep the in-chat wording.
        if (args != null && args.length > 0 && (args[0] instanceof Boolean)) {
            isSessionActivity = (Boolean) args[0];
        }

        // The cast requires the message content to be a CloudFileContent; any other content type
        // throws ClassCastException before any text is built.
        CloudFileContent content = (CloudFileContent) msgEntry.getContent();
        boolean isDir = CloudFileUtil.isDirectory(content);
        String operator;
        // Own messages show the localized "you" string as operator; other messages resolve
        // operatorId to a display name through MessageHelper.
        if (msgEntry.isFromSelf()) {
            operator = context.getString(R.string.you);
        } else {
            operator = MessageHelper.getUserName(content.operatorId);
        }

        if (msgEntry.isSupported()) {
            if (isSessionActivity) {
                if (msgEntry.protocolId == CloudFileMessageId.CloudFileCreate.getValue()) {
                    // Session wording always passes only the operator, whatever the protocol, with
                    // the directory or file variant chosen by isDir.
                    msgText = context.getString(isDir ? R.string.session_cloud_create_dir_msg : R.string.session_cloud_create_file_msg, operator);
                } else if (msgEntry.protocolId == CloudFileMessageId.CloudFileDel.getValue()) {
                    msgText = context.getString(isDir ? R.string.session_cloud_delete_dir_msg : R.string.session_cloud_delete_file_msg, operator);
                } else if (msgEntry.protocolId == CloudFileMessageId.CloudFileMove.getValue()) {
                    msgText = context.getString(isDir ? R.string.session_cloud_move_dir_msg : R.string.session_cloud_move_file_msg, operator);
                } else if (msgEntry.protocolId == CloudFileMessageId.CloudFileRename.getValue()) {
                    msgText = context.getString(isDir ? R.string.session_cloud_rename_dir_msg : R.string.session_cloud_rename_file_msg, operator);
                } else if (msgEntry.protocolId == CloudFileMessageId.CloudFileUpdate.getValue()) {
                    msgText = context.getString(isDir ? R.string.session_cloud_update_dir_msg : R.string.session_cloud_update_file_msg, operator);
                }
            } else {
                // In-chat wording varies by protocol: create and update pass no arguments, delete
                // passes operator and fileName, and move and rename also pass fileNameTo.
                if (msgEntry.protocolId == CloudFileMessageId.CloudFileCreate.getValue()) {
                    msgText = context.getString(isDir ? R.string.chat_cloud_create_dir_msg : R.string.chat_cloud_create_file_msg);
                } else if (msgEntry.protocolId == CloudFileMessageId.CloudFileDel.getValue()) {
                    msgText = context.getString(isDir ? R.string.chat_cloud_delete_dir_msg : R.string.chat_cloud_delete_file_msg, operator, content.fileName);
                } else if (msgEntry.protocolId == CloudFileMessageId.CloudFileMove.getValue()) {
                    msgText = context.getString(isDir ? R.string.chat_cloud_move_dir_msg : R.string.chat_cloud_move_file_msg, operator, content.fileName, content.fileNameTo);
                } else if (msgEntry.protocolId == CloudFileMessageId.CloudFileRename.getValue()) {
                    msgText = context.getString(isDir ? R.string.chat_cloud_rename_dir_msg : R.string.chat_cloud_rename_file_msg, operator, content.fileName, content.fileNameTo);
                } else if (msgEntry.protocolId == CloudFileMessageId.CloudFileUpdate.getValue()) {
                    msgText = context.getString(isDir ? R.string.chat_cloud_update_dir_msg : R.string.chat_cloud_update_file_msg);
                }
            }
        } else {
            // Unsupported messages get one generic hint text, whatever their protocol id or the
            // session flag.
            msgText = context.getString(R.string.common_file_iv_hint);
        }
        // A supported message whose protocolId matches none of the five cloud-file ids returns
        // null.
        return msgText;
    }

    /**
     * 获取被设置为管理员消息文本
     *
     * @param context 上下文
     * @param roleType 状态
     * @param args 格式化参数
     * @return 文本描述
     */
    public static String getCloudAdminDesc(Context context, int roleType, Object... args) {
        // Any roleType other than the Admin value, including unknown values, produces the
        // admin-cancelled text.
        if (roleType == MemberRoleType.Admin.getValue()) {
            return context.getString(R.string.chat_cloud_set_admin_msg, args);
        } else {
            return context.getString(R.string.chat_cloud_cancel_admin_msg, args);
        }
    }
}
