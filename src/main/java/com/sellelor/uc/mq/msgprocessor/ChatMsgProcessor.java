/*
 * Applies the local side effects of incoming chat messages for one-to-one, discussion and group
 * chats, and decides whether each message is passed back. processMsg picks a dispatcher by
 * protocolType, and that dispatcher picks a handler by protocolId. Handlers update the discussion
 * tables, sessions and contacts, fetch data from the server and send broadcasts. Each path returns
 * either the message, possibly unchanged, or null for an unknown type or id, invalid content, or a
 * settings change made by the current user. The class is used as a single shared instance.
 */
package com.sellelor.uc.mq.msgprocessor;

import android.content.Context;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.base.util.VoiceUtil;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.msgmgr.FileComments;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.mq.msgparser.MessageParserUtil;
import com.sellelor.uc.thrift.AlertRuleContent;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.ClusterMessageId;
import com.sellelor.uc.thrift.CodeDelContent;
import com.sellelor.uc.thrift.CommentCreateContent;
import com.sellelor.uc.thrift.DocumentDelContent;
import com.sellelor.uc.thrift.GroupAvatarUpdateContent;
import com.sellelor.uc.thrift.GroupCreateContent;
import com.sellelor.uc.thrift.GroupMemberAddContent;
import com.sellelor.uc.thrift.GroupMemberDelContent;
import com.sellelor.uc.thrift.GroupMemberKickContent;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.GroupNameUpdateContent;
import com.sellelor.uc.thrift.GroupTopContent;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.MsgNotifyContent;

import org.apache.commons.lang.ArrayUtils;

/**
 * Every handler casts message.content to the thrift content type that matches the protocolId, so a
 * new id must be routed to a handler that expects the right content class.
 */
public class ChatMsgProcessor extends AbsMessageProcessor {
    private static final String TAG = "ChatMsgProcessor";

    /**
     * Holder idiom: the JVM creates the instance once, when getInstance first touches
     * InstanceHolder, so no locking is needed.
     */
    private static class InstanceHolder {
        private static final ChatMsgProcessor instance = new ChatMsgProcessor();
    }

    public static ChatMsgProcessor getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns the result of the matching dispatcher; null means the type was unknown or the
     * dispatcher rejected the message.
     */
    @Override
    protected Message processMsg(Message message) {
        if (message.protocolType == ChatMessageType.NormalChat.getValue()) { // 单聊消息
            return processSingleChatMsg(message);
        } else if (message.protocolType == ChatMessageType.DiscussionChat.getValue()) { // 讨论组消息
            return processDiscussionChatMsg(message);
        } else if (message.protocolType == ChatMessageType.GroupChat.getValue()) { // 群组消息
            return processMultiChatMsg(message);
        } else {
            LogUtil.w(TAG, "processMsg->Unknown protocolType of msg: %s", message);
        }
        return null;
    }

    /**
     * In one-to-one chat only media content has a side effect. Text, document, code and deletion
     * ids are returned untouched, and an unrecognised id yields null.
     */
    private Message processSingleChatMsg(Message message) {
        // An empty branch marks an id as known, so the message is returned as is rather than
        // rejected below.
        if (message.protocolId == ChatMessageId.TextContent.getValue()) { // 文本消息
        } else if (message.protocolId == ChatMessageId.MediaContent.getValue()) { // 多媒体消息
            message = processMediaContentMsg(message);
        } else if (message.protocolId == ChatMessageId.DocumentSend.getValue()
                || message.protocolId == ChatMessageId.DocumentForward.getValue()) { // 文件相关消息
        } else if (message.protocolId == ChatMessageId.DocumentDel.getValue()) {
        } else if (message.protocolId == ChatMessageId.CodeCreate.getValue()
                || message.protocolId == ChatMessageId.CodeForward.getValue()) { // 二维码和群文件消息
        } else if (message.protocolId == ChatMessageId.CodeDel.getValue()) {
        } else {
            LogUtil.w(TAG, "processSingleMsg->Unknown protocolid of msg: %s", message);
            return null;
        }
        return message;
    }

    /**
     * Discussion chat is the widest dispatcher. It is the only path that handles document and code
     * deletion, comment creation, closing a discussion and alert-rule updates.
     */
    private Message processDiscussionChatMsg(Message message) {
        if (message.protocolId == GroupMessageId.TextContent.getValue()) { // 文本消息
        } else if (message.protocolId == GroupMessageId.MediaContent.getValue()) { // 多媒体消息
            message = processMediaContentMsg(message);
        } else if (message.protocolId == GroupMessageId.SummaryCreate.getValue()
                || message.protocolId == GroupMessageId.DocumentForward.getValue()) { // 文件相关消息
        } else if (message.protocolId == GroupMessageId.DocumentDel.getValue()) {
            message = processDocumentDelMsg(message);
        } else if (message.protocolId == GroupMessageId.CodeCreate.getValue()
                || message.protocolId == GroupMessageId.CodeForward.getValue()) { // 二维码和群文件消息
        } else if (message.protocolId == GroupMessageId.CodeDel.getValue()) {
            message = processCodeDelMsg(message);
        } else if (message.protocolId == GroupMessageId.CommentCreate.getValue()) { // 评论消息
            message = processCommentCreateMsg(message);
        } else if (message.protocolId == GroupMessageId.CommentDel.getValue()) {

        } else if (message.protocolId == GroupMessageId.DiscussionCreate.getValue()) { // 创建
            message = processGroupCreateMsg(message);
        } else if (message.protocolId == GroupMessageId.DisMemberAdd.getValue()) { // 添加成员
            message = processGroupMemAddMsg(message);
        } else if (message.protocolId == GroupMessageId.DisMemberDel.getValue()) { // 退出
            message = processGroupMemQuitMsg(message);
        } else if (message.protocolId == GroupMessageId.DisMemberKick.getValue()) { // 踢出
            message = processGroupMemKickMsg(message);
        } else if (message.protocolId == GroupMessageId.DisNameUpdate.getValue()) { // 修改讨论组名
            message = processGroupNameUpdateMsg(message);
        } else if (message.protocolId == GroupMessageId.DisAvatarUpdate.getValue()) {
            message = processGroupAvatarMsg(message);
        } else if (message.protocolId == GroupMessageId.DiscussionClose.getValue()) { // 解散
            message = processGroupCloseMsg(message);
        } else if (message.protocolId == GroupMessageId.DiscussionTop.getValue()) {
            // The top, alert-rule and notify handlers always return null, so these settings
            // messages never come back from processMsg.
            message = processGroupTopMsg(message);
        } else if (message.protocolId == GroupMessageId.AlertRuleUpdate.getValue()) {
            message = processAlertRuleUdpateMsg(message);
        } else if (message.protocolId == GroupMessageId.MsgNotifyUpdate.getValue()) {
            message = processNotifyUpdateMsg(message);
        } else {
            LogUtil.w(TAG, "processDiscussionMsg->Unknown protocolid of msg: %s", message);
            return null;
        }
        return message;
    }

    /**
     * Group chat shares the member, name, avatar, top and notify handlers with discussions, but
     * returns document, code and comment ids without side effects. It has no close or alert-rule
     * branch, so those ids fall through to the unknown case.
     */
    private Message processMultiChatMsg(Message message) {
        if (message.protocolId == ClusterMessageId.TextContent.getValue()) { // 文本消息
        } else if (message.protocolId == ClusterMessageId.MediaContent.getValue()) { // 多媒体消息
            message = processMediaContentMsg(message);
        } else if (message.protocolId == ClusterMessageId.SummaryCreate.getValue()
                || message.protocolId == ClusterMessageId.DocumentForward.getValue()) { // 文件相关消息
        } else if (message.protocolId == ClusterMessageId.DocumentDel.getValue()) {
        } else if (message.protocolId == ClusterMessageId.CodeCreate.getValue()
                || message.protocolId == ClusterMessageId.CodeForward.getValue()) { // 二维码和群文件消息
        } else if (message.protocolId == ClusterMessageId.CodeDel.getValue()) {
        } else if (message.protocolId == ClusterMessageId.CommentCreate.getValue()) { // 评论消息
        } else if (message.protocolId == ClusterMessageId.CommentDel.getValue()) {

        } else if (message.protocolId == ClusterMessageId.DiscussionCreate.getValue()) { // 创建
            message = processGroupCreateMsg(message);
        } else if (message.protocolId == ClusterMessageId.DisMemberAdd.getValue()) { // 添加成员
            message = processGroupMemAddMsg(message);
        } else if (message.protocolId == ClusterMessageId.DisMemberDel.getValue()) { // 退出
            message = processGroupMemQuitMsg(message);
        } else if (message.protocolId == ClusterMessageId.DisMemberKick.getValue()) { // 踢出
            message = processGroupMemKickMsg(message);
        } else if (message.protocolId == ClusterMessageId.DisNameUpdate.getValue()) { // 修改讨论组名
            message = processGroupNameUpdateMsg(message);
        } else if (message.protocolId == ClusterMessageId.DisAvatarUpdate.getValue()) {
            message = processGroupAvatarMsg(message);
        } else if (message.protocolId == ClusterMessageId.DiscussionTop.getValue()) {
            message = processGroupTopMsg(message);
        } else if (message.protocolId == ClusterMessageId.MsgNotifyUpdate.getValue()) {
            message = processNotifyUpdateMsg(message);
        } else {
            LogUtil.w(TAG, "processMultiChatMsg->Unknown protocolid of msg: %s", message);
            return null;
        }
        return message;
    }

    /**
     * Copies the comment fields into a FileComments object and broadcasts it with the chat session
     * id. The message itself is returned unchanged.
     */
    private Message processCommentCreateMsg(Message message) {
        CommentCreateContent comment = (CommentCreateContent) message.content;
        FileComments commentObj = new FileComments();
        commentObj.fileId = comment.contentId;
        commentObj.commentId = comment.commentId;
        commentObj.commenterId = comment.operatorid;
        commentObj.userName = comment.operatorName;
        commentObj.content = comment.commentDesc;
        commentObj.createTime = comment.createTime;
        BroadcastUtil.sendCommentCreateBroadcast(message.getChatSessionId(), commentObj);
        return message;
    }

    /**
     * Invalid content makes the message null, so no broadcast is sent. Otherwise the deleted
     * content id and the message are broadcast.
     */
    private Message processDocumentDelMsg(Message message) {
        DocumentDelContent documentContent = (DocumentDelContent) message.content;
        if (!message.isContentValid()) {
            message = null;
        } else {
            BroadcastUtil.sendDocumentDelBroadcast(documentContent.contentId, message);
        }

        return message;
    }

    /**
     * Mirrors processDocumentDelMsg: code deletion is sent through the same document-deletion
     * broadcast, keyed by the code's contentId.
     */
    private Message processCodeDelMsg(Message message) {
        CodeDelContent codeContent = (CodeDelContent) message.content;
        if (!message.isContentValid()) {
            message = null;
        } else {
            BroadcastUtil.sendDocumentDelBroadcast(codeContent.contentId, message);
        }
        return message;
    }

    /**
     * Public, so other code can call it directly. The content is read through getChatContent, not
     * the content field.
     */
    public Message processMediaContentMsg(Message message) {
        MediaContent mediaContent = (MediaContent) message.getChatContent();
        // Voice files are downloaded ahead of time only for audio sent by someone else; the
        // current user's own audio and other media types are skipped.
        if (!message.isFromSelf() && ChatMediaType.MediaTypeAudio.equals(mediaContent.media_type)) { // 语音消息，下载语音文件
            VoiceUtil.downloadVoiceFile(mediaContent.media_down_url, null);
        }
        return message;
    }

    /**
     * Loads the new discussion from the server, then syncs its members and broadcasts the update.
     */
    private Message processGroupCreateMsg(Message message) {
        GroupCreateContent contentObj = (GroupCreateContent) message.content;
        ReturnMessage getRm = DiscussionMgr.getInstance().getDiscussionFromServer(contentObj.groupid);

        // A failed fetch is retried exactly once. The member sync and broadcast below run whether
        // or not either attempt succeeded.
        if (!getRm.isSuccess()) { // 获取失败，再尝试一次
            getRm = DiscussionMgr.getInstance().getDiscussionFromServer(contentObj.groupid);
        }
        // 同步讨论组成员
        DiscussionMgr.getInstance().syncDiscussionMembers(contentObj.groupid);
        BroadcastUtil.sendGroupUpdBroadcast(message);

        return message;
    }

    /**
     * Writes the new name and its pinyin to the discussion table, retitles the chat session and
     * broadcasts. Invalid content logs a warning and returns null, with no update.
     */
    private Message processGroupNameUpdateMsg(Message message) {
        if (message.isContentValid()) {
            GroupNameUpdateContent contentObj = (GroupNameUpdateContent) message.content;
            // 修改数据库中的讨论组名称
            AppFactory.getDiscussionDAO().updateName(contentObj.groupid, contentObj.group_name, contentObj.name_pinyin);
            // 修改对应session标题
            SessionMgr.getInstance().updateSessionTitle(message.getChatSessionId(), contentObj.group_name);
            // 发送讨论组更新广播
            BroadcastUtil.sendGroupUpdBroadcast(message);
        } else {
            LogUtil.w(TAG, "processGroupNameUpdateMsg->Invalid content null of msg: %s", message);
            return null;
        }

        return message;
    }

    /**
     * Removes one member who left, then refreshes the counts and the default name for the rest of
     * the discussion.
     */
    private Message processGroupMemQuitMsg(Message message) {
        int userId = MyApplication.getInstance().getAppUserId();
        GroupMemberDelContent contentObj = (GroupMemberDelContent) message.content;
        AppFactory.getDiscussionDAO().deleteMember(contentObj.groupid, contentObj.memberId);

        // When the member who left is the current user, the discussion is marked as no longer
        // joined, but its row is kept.
        if (contentObj.memberId == userId) { // 如果退出的是当前用户，则标记为已退出
            AppFactory.getDiscussionDAO().updateJoinState(contentObj.groupid, false);
        }
        // 本地无该用户时发送用户名片请求
        ReturnMessage getRm = AppFactory.getContacterDAO().queryContacter(contentObj.memberId);
        // A failed local lookup means the contact is not stored yet, so a contact card is
        // requested for the departed member.
        if (!getRm.isSuccess()) {
            ContacterMgr.getInstance().getContacterCard(contentObj.memberId, 0L);

        }
        // 获取讨论组基本信息，讨论组名称为默认名称时，进行更新
        ReturnMessage getrm = DiscussionMgr.getInstance().getDiscussionGroup(contentObj.groupid);
        // Uses the discussion data already held locally, not a server fetch. If that lookup fails,
        // the name and member count are left as they are.
        if (getrm.isSuccess()) {
            Discussion discussion = (Discussion) getrm.body;
            // Only a default name is replaced, so a name someone chose explicitly is never
            // overwritten by the one carried in the message.
            if (discussion.isTempName()) {
                updateGroupNameFromMsg(discussion, contentObj.group_name, contentObj.avatar, contentObj.name_pinyin);
            }
            AppFactory.getDiscussionDAO().updateDiscussionCount(discussion.groupId);
        }
        // The broadcast is sent even if the discussion could not be loaded.
        BroadcastUtil.sendGroupUpdBroadcast(message);
        return message;
    }

    /**
     * Saves the added members, then reloads the discussion. The reload comes from the server if
     * the current user is one of the new members, and from local data otherwise.
     */
    private Message processGroupMemAddMsg(Message message) {
        int curUserId = MyApplication.getInstance().getAppUserId();
        GroupMemberAddContent contentObj = (GroupMemberAddContent) message.content;
        // Member ids are pulled out of memberList so the current user can be found with
        // ArrayUtils.contains.
        int[] update_member_ids = MessageParserUtil.getMemberInfoIds(contentObj.memberList);// 更新的成员
        // 判断是否添加了自己
        boolean addMyself = ArrayUtils.contains(update_member_ids, curUserId);
        // 插入或更新讨论组成员数据
        AppFactory.getDiscussionDAO().saveOrUpdateMemberList(contentObj.groupid, contentObj.memberList);
        ReturnMessage getrm;

        // A user who was just added may have no valid local copy of the discussion, so it is
        // fetched in full and the user is marked as joined again.
        if (addMyself) {
            // 更新数据
            getrm = DiscussionMgr.getInstance().getDiscussionFromServer(contentObj.groupid);
            // 修改自己在该群中的状态为 "未退出" 并将session置为需要同步状态。
            AppFactory.getDiscussionDAO().updateJoinState(contentObj.groupid, true);

            // Sets the session's sync flag to false, so the session is treated as needing a sync.
            SessionMgr.getInstance().putSyncFlag(message.getChatSessionId(), false);
        } else {
            // 获取基本信息
            getrm = DiscussionMgr.getInstance().getDiscussionGroup(contentObj.groupid);
        }

        // Name, count and member sync depend on the fetch succeeding; a failure leaves only the
        // member rows saved above.
        if (getrm.isSuccess()) {
            Discussion discussion = (Discussion) getrm.body;
            // 讨论组名称为默认名称时，进行更新
            if (discussion.isTempName()) {
                updateGroupNameFromMsg(discussion, contentObj.group_name, contentObj.avatar, contentObj.name_pinyin);
            }

            AppFactory.getDiscussionDAO().updateDiscussionCount(discussion.groupId);
            // 发送增量成员同步
            DiscussionMgr.getInstance().syncDiscussionMembers(contentObj.groupid);
        }

        BroadcastUtil.sendGroupUpdBroadcast(message);

        return message;
    }

    /**
     * Like processGroupMemQuitMsg but for a list of removed members. Here the member rows are
     * deleted under message.to.userID, while every other step uses contentObj.groupid.
     */
    private Message processGroupMemKickMsg(Message message) {
        int userId = MyApplication.getInstance().getAppUserId();
        GroupMemberKickContent contentObj = (GroupMemberKickContent) message.content;
        // 删除被踢出的成员
        AppFactory.getDiscussionDAO().deleteMembers(message.to.userID, contentObj.memberList);

        // 移除的人中有自己，标记为已退出
        if (contentObj.memberList.contains(userId)) {
            // memberList holds boxed ids, so contains compares the int user id after autoboxing.
            AppFactory.getDiscussionDAO().updateJoinState(contentObj.groupid, false);
        }

        // 获取讨论组基本信息
        ReturnMessage getrm = DiscussionMgr.getInstance().getDiscussionGroup(contentObj.groupid);
        // After the default-name and count update, a member sync runs against the server, unlike
        // the quit path.
        if (getrm.isSuccess()) {
            Discussion discussion = (Discussion) getrm.body;
            // 讨论组名称为默认名称时，进行更新
            if (discussion.isTempName()) {
                updateGroupNameFromMsg(discussion, contentObj.group_name, contentObj.avatar, contentObj.name_pinyin);
            }

            AppFactory.getDiscussionDAO().updateDiscussionCount(discussion.groupId);
            // 发送增量成员同步
            DiscussionMgr.getInstance().syncDiscussionMembers(discussion.groupId);
        }

        BroadcastUtil.sendGroupUpdBroadcast(message);
        return message;
    }

    /**
     * Writes status 1 for the discussion identified by message.to.userID, then broadcasts. The
     * content is not read.
     */
    private Message processGroupCloseMsg(Message message) {
        AppFactory.getDiscussionDAO().updateStatus(message.to.userID, 1);

        BroadcastUtil.sendGroupUpdBroadcast(message);
        return message;
    }

    /**
     * Stores the new avatar and pushes it to the session with a null title, so only the image
     * changes. Invalid content returns null.
     */
    private Message processGroupAvatarMsg(Message message) {
        if (message.isContentValid()) {
            GroupAvatarUpdateContent contentObj = (GroupAvatarUpdateContent) message.content;
            // 更新对应讨论组数据中的logo
            AppFactory.getDiscussionDAO().updateAvatar(contentObj.groupid, contentObj.avatar);
            // 更新对应session数据中的logo
            BroadcastUtil.sendSTitleUpdateBroadcast(message.getChatSessionId(), null, contentObj.avatar);
            BroadcastUtil.sendGroupUpdBroadcast(message);
        } else {
            LogUtil.w(TAG, "processAvatarUpdateMsg->Invalid content null: %s", message);
            return null;
        }
        return message;
    }

    /**
     * Acts only on the current user's own change with valid content; any other message is only
     * logged. Returns null in every case.
     */
    private Message processAlertRuleUdpateMsg(Message message) {
        if (message.isFromSelf() && message.isContentValid()) {
            AlertRuleContent contentObj = (AlertRuleContent) message.content;
            // time is split into hours and minutes. For example, time = 30600 gives hours = 30600
            // / 3600 = 8 and mins = 30600 / 60 - 8 * 60 = 510 - 480 = 30, that is 08:30.
            int hours = contentObj.time / 3600;
            int mins = contentObj.time / 60 - (hours * 60);
            int nextTime = DateUtil.parseNextAlertTime(hours, mins, contentObj.rule);

            Context context = MyApplication.getInstance();

            // State 1 schedules the reminder and stores the rule with time as a string. Any other
            // state cancels the scheduled task but leaves the stored rule.
            if (contentObj.state == 1) {    // 开启提醒
                TimerUtil.registRemindTask(context, nextTime, contentObj.rule, contentObj.groupid);
                AppFactory.getDiscussionDAO().updateAlertRule(contentObj.groupid, contentObj.rule, String.valueOf(contentObj.time));
            } else {    // 终止提醒
                TimerUtil.endRemindTask(context, contentObj.groupid);
            }
            // The new state is written both when the reminder is turned on and when it is turned
            // off.
            AppFactory.getDiscussionDAO().updateRemindState(contentObj.groupid, contentObj.state);
        } else {
            LogUtil.w(TAG, "processAlertRuleUdpateMsg->msg not from me or content invalid: %s", message);
        }
        return null;
    }

    /**
     * Stores the do-not-disturb state only for the current user's own valid change, and always
     * returns null.
     */
    private Message processNotifyUpdateMsg(Message message) {
        if (message.isFromSelf() && message.isContentValid()) {
            MsgNotifyContent contentObj = (MsgNotifyContent) message.content;
            AppFactory.getDiscussionDAO().updateNotDisturb(contentObj.groupid, contentObj.state);
        } else {
            LogUtil.w(TAG, "processNotifyUpdate->msg not from me or content invalid: %s", message);
        }
        return null;
    }

    /**
     * Stores the pinned-to-top flag only for the current user's own valid change, and always
     * returns null.
     */
    private Message processGroupTopMsg(Message message) {
        if (message.isFromSelf() && message.isContentValid()) {
            GroupTopContent contentObj = (GroupTopContent) message.content;
            AppFactory.getDiscussionDAO().updateTop(contentObj.groupid, contentObj.isTop);
        } else {
            LogUtil.w(TAG, "processGroupTopMsg->msg not from me or content invalid: %s", message);
        }
        return null;
    }

    /**
     * Rebuilds a discussion's avatar, name and pinyin from a member-change message, updates the
     * session title and saves the result. All three callers ignore the returned ReturnMessage.
     */
    private ReturnMessage updateGroupNameFromMsg(Discussion discussion, String group_name, String avatar,
                                                 String name_pinyin) {
        // 生成新logo
        if (!TextUtils.isEmpty(avatar)) {
            // A new logo is built only when the message carries an avatar; otherwise the existing
            // avatarUrl is kept and reused below.
            discussion.avatarUrl = AvatarUtil.getNewLogoFromAvatar(discussion.groupId, avatar, discussion.joinState);
        }

        // 更新名称
        if (!TextUtils.isEmpty(group_name)) {
            discussion.name = group_name;
        } else {
            // Without a name in the message, the name is derived from avatarUrl. That is why the
            // avatar step must run first.
            discussion.name = DiscussionMgr.getNameStrByIds(discussion.avatarUrl);
        }
        // 更新title
        long tempSessionID = discussion.getChatSessionId();
        // The session is retitled before the pinyin is computed; the broadcast carries only the
        // name and avatar.
        BroadcastUtil.sendSTitleUpdateBroadcast(tempSessionID, discussion.name, discussion.avatarUrl);

        // 更新数据库
        discussion.namePinyin = name_pinyin;
        // The pinyin from the message is converted by StringUtil.getPinYinGroup before it is
        // stored.
        discussion.namePinyin = StringUtil.getPinYinGroup(discussion.namePinyin);
        // Saves avatar, count, name and pinyin in one call. count is the value in memory, which
        // the callers then refresh with updateDiscussionCount.
        return AppFactory.getDiscussionDAO().updateDiscussion(discussion.groupId, discussion.avatarUrl,
                discussion.count, discussion.name, discussion.namePinyin);
    }
}
