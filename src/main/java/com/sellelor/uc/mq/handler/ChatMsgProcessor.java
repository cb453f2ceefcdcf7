/*
 * Routes each incoming chat message by its protocol type (single chat, discussion, cluster group
 * or cloud file) and then by its protocol id. Each id either passes the message through unchanged
 * or goes to a handler shared across the families. The handlers write the change to the
 * discussion, contacter or message DAOs, adjust session state or alarms, and announce it through
 * BroadcastHelper local broadcasts. Membership handlers reload the discussion through
 * DiscussionManager and, for owned meetings, rewrite its display name and avatar via
 * updateDiscussionInfo. Each path returns the message or null.
 */
package com.sellelor.uc.mq.handler;

import android.content.Intent;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadUtil;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.base.util.VoiceUtil;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.msgmgr.FileComments;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.event.impl.AudioChatManager;
import com.sellelor.uc.mq.content.MessageUtils;
import com.sellelor.uc.thrift.AlertRuleContent;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.CloudFileMessageId;
import com.sellelor.uc.thrift.ClusterMessageId;
import com.sellelor.uc.thrift.CodeDelContent;
import com.sellelor.uc.thrift.CommentCreateContent;
import com.sellelor.uc.thrift.ConfChatContent;
import com.sellelor.uc.thrift.DocumentDelContent;
import com.sellelor.uc.thrift.GroupAvatarUpdateContent;
import com.sellelor.uc.thrift.GroupCreateContent;
import com.sellelor.uc.thrift.GroupMemberAddContent;
import com.sellelor.uc.thrift.GroupMemberDelContent;
import com.sellelor.uc.thrift.GroupMemberKickContent;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.GroupNameUpdateContent;
import com.sellelor.uc.thrift.GroupOwnerTransferContent;
import com.sellelor.uc.thrift.GroupTopContent;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.MsgNotifyContent;
import com.sellelor.uc.thrift.RevocationContent;
import com.tang.gnettangsdkui.TangSDKInstance;
import com.tang.gnettangsdkui.entity.CallState;
import com.tang.gnettangsdkui.entity.GroupEntity;

import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * Overrides process as the only entry point. The class has no instance fields, so calls on the
 * shared instance keep no state of their own between messages.
 */
public class ChatMsgProcessor extends AbstractMessageHandler
{
    /**
     * Initialization-on-demand holder: INSTANCE is built the first time Holder is touched, which
     * is the first getInstance call, and JVM class initialization makes that construction happen
     * once even across threads.
     */
    private static class Holder {
        private static final ChatMsgProcessor INSTANCE = new ChatMsgProcessor();
    }

    /**
     * Returns the one lazily created processor; there is no other way to obtain an instance from
     * outside.
     */
    public static ChatMsgProcessor getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    protected Message process(Message msg)
    {
        // protocolType is compared with getValue of each ChatMessageType constant in turn, and the
        // first match picks the family-specific dispatcher.
        if (msg.protocolType == ChatMessageType.NormalChat.getValue())
        {
            return processSingleMsg(msg);
        }
        else if (msg.protocolType == ChatMessageType.DiscussionChat.getValue())
        {
            return processDiscussionMsg(msg);
        }
        else if (msg.protocolType == ChatMessageType.GroupChat.getValue())
        {
            return processMultiChatMsg(msg);
        }
        else if (msg.protocolType == ChatMessageType.CloudFileChat.getValue()) {
            return processCloudFileMsg(msg);
        }
        // A type outside the four families is only logged at debug level, and null is returned
        // instead of the message.
        LogUtil.d("ChatMsgProcessor", "processMsg->Unknown protocolType of msg: %s", msg);
        return null;
    }

    /**
     * Handles one-to-one chat ids. Only MediaContent, DocumentDel and RevocationMsg trigger work
     * here; every other listed id returns the message untouched.
     */
    private Message processSingleMsg(Message msg)
    {
        if (msg.protocolId == ChatMessageId.TextContent.getValue())
        {
            return msg;
        }
        else if (msg.protocolId == ChatMessageId.EmojiContent.getValue())
        {
            return msg;
        }
        else if (msg.protocolId == ChatMessageId.MediaContent.getValue())
        {
            return processMediaMsg(msg);
        }
        else if (msg.protocolId == ChatMessageId.DocumentSend.getValue())
        {
            return msg;
        }
        else if (msg.protocolId == ChatMessageId.DocumentDel.getValue())
        {
            return deleteDocument(msg);
        }
        else if (msg.protocolId == ChatMessageId.DocumentForward.getValue())
        {
            return msg;
        }
        else if (msg.protocolId == ChatMessageId.DocumentDel.getValue())
        {
            return msg;
        }
        else if (msg.protocolId == ChatMessageId.CodeCreate.getValue())
        {
            return msg;
        }
        else if (msg.protocolId == ChatMessageId.CodeForward.getValue())
        {
            return msg;
        }
        else if (msg.protocolId == ChatMessageId.CodeDel.getValue())
        {
            return msg;
        }
        else if (msg.protocolId == ChatMessageId.CloudFileCreate.getValue()) {
            return msg;
        }
        else if (msg.protocolId == ChatMessageId.RevocationMsg.getValue()) {
            return processRevocation(msg);
        } else if (msg.protocolId == ChatMessageId.LinkShareContent.getValue()) {
            return msg;
        } else if (msg.protocolId == ChatMessageId.ReportContent.getValue()) {
            return msg;
        } else if (msg.protocolId == ChatMessageId.MessageForward.getValue()) {
            return msg;
        } else if (msg.protocolId == ChatMessageId.CustomContent.getValue()) {
            return msg;
        } else if (msg.selfOperated) {
            return msg;
        }
        // An unlisted id on a message that is not self-operated is logged and yields null.
        LogUtil.d("ChatMsgProcessor", "processSingleMsg->Unknown protocolid of msg: %s", msg);
        return null;
    }

    /**
     * Handles discussion ids. Content, member and setting changes go to handlers shared with
     * processMultiChatMsg. AlertRuleUpdate is handled only in this family, while OwnerTransfer is
     * not listed here.
     */
    private Message processDiscussionMsg(Message msg)
    {
        if (msg.protocolId == GroupMessageId.TextContent.getValue())
        {
            return msg;
        }
        else if (msg.protocolId == GroupMessageId.EmojiContent.getValue())
        {
            return msg;
        }
        else if (msg.protocolId == GroupMessageId.MediaContent.getValue())
        {
            return processMediaMsg(msg);
        }
        else if (msg.protocolId == GroupMessageId.SummaryCreate.getValue())
        {
            return msg;
        }
        else if (msg.protocolId == GroupMessageId.DocumentForward.getValue())
        {
            return msg;
        }
        else if (msg.protocolId == GroupMessageId.DocumentDel.getValue())
        {
            return deleteDocument(msg);
        }
        else if (msg.protocolId == GroupMessageId.CodeCreate.getValue())
        {
            return msg;
        }
        else if (msg.protocolId == GroupMessageId.CodeForward.getValue())
        {
            return msg;
        }
        else if (msg.protocolId == GroupMessageId.CodeDel.getValue())
        {
            return deleteCode(msg);
        }
        else if (msg.protocolId == GroupMessageId.CommentCreate.getValue())
        {
            return saveComment(msg);
        }
        else if (msg.protocolId == GroupMessageId.CommentDel.getValue())
        {
            return msg;
        }
        else if (msg.protocolId == GroupMessageId.DiscussionCreate.getValue())
        {
            return processDiscussionCreate(msg);
        }
        else if (msg.protocolId == GroupMessageId.DisMemberAdd.getValue())
        {
            return processMemberAdd(msg);
        }
        else if (msg.protocolId == GroupMessageId.DisMemberDel.getValue())
        {
            return processMemberDel(msg);
        }
        else if (msg.protocolId == GroupMessageId.DisMemberKick.getValue())
        {
            return processMemberKick(msg);
        }
        else if (msg.protocolId == GroupMessageId.DisNameUpdate.getValue())
        {
            return processGroupNameUpdate(msg);
        }
        else if (msg.protocolId == GroupMessageId.DisAvatarUpdate.getValue())
        {
            return processAvatarUpdate(msg);
        }
        else if (msg.protocolId == GroupMessageId.DiscussionClose.getValue())
        {
            return processDiscussionClose(msg);
        }
        else if (msg.protocolId == GroupMessageId.DiscussionTop.getValue())
        {
            return processGroupTop(msg);
        }
        else if (msg.protocolId == GroupMessageId.AlertRuleUpdate.getValue())
        {
            return processAlertRuleUpdate(msg);
        }
        else if (msg.protocolId == GroupMessageId.MsgNotifyUpdate.getValue())
        {
            return processMsgNotifyUpdate(msg);
        }
        else if (msg.protocolId == GroupMessageId.CloudFileCreate.getValue()) {
            return msg;
        }
        else if (msg.protocolId == GroupMessageId.RevocationMsg.getValue()) {
            return processRevocation(msg);
        } else if (msg.protocolId == GroupMessageId.LinkShareContent.getValue()) {
            return msg;
        } else if (msg.protocolId == GroupMessageId.ReportContent.getValue()) {
            return msg;
        } else if (msg.protocolId == GroupMessageId.MessageForward.getValue()) {
            return msg;
        } else if (msg.selfOperated) {
            return msg;
        }
        LogUtil.d("ChatMsgProcessor", "processDiscussionMsg->Unknown protocolid of msg: %s", msg);
        return null;
    }

    /**
     * Handles cluster group ids with the same handlers as discussions, plus OwnerTransfer.
     * AlertRuleUpdate is not in this chain, so for this family it reaches only the selfOperated
     * fallback.
     */
    private Message processMultiChatMsg(Message msg)
    {
        if (msg.protocolId == ClusterMessageId.TextContent.getValue())
        {
            return msg;
        }
        else if (msg.protocolId == ClusterMessageId.EmojiContent.getValue())
        {
            return msg;
        }
        else if (msg.protocolId == ClusterMessageId.MediaContent.getValue())
        {
            return processMediaMsg(msg);
        }
        else if (msg.protocolId == ClusterMessageId.SummaryCreate.getValue())
        {
            return msg;
        }
        else if (msg.protocolId == ClusterMessageId.DocumentForward.getValue())
        {
            return msg;
        }
        else if (msg.protocolId == ClusterMessageId.DocumentDel.getValue())
        {
            return deleteDocument(msg);
        }
        else if (msg.protocolId == ClusterMessageId.CodeCreate.getValue())
        {
            return msg;
        }
        else if (msg.protocolId == ClusterMessageId.CodeForward.getValue())
        {
            return msg;
        }
        else if (msg.protocolId == ClusterMessageId.CodeDel.getValue())
        {
            return deleteCode(msg);
        }
        else if (msg.protocolId == ClusterMessageId.CommentCreate.getValue())
        {
            return saveComment(msg);
        }
        else if (msg.protocolId == ClusterMessageId.CommentDel.getValue())
        {
            return msg;
        }
        else if (msg.protocolId == ClusterMessageId.DiscussionCreate.getValue())
        {
            return processDiscussionCreate(msg);
        }
        else if (msg.protocolId == ClusterMessageId.DisMemberAdd.getValue())
        {
            return processMemberAdd(msg);
        }
        else if (msg.protocolId == ClusterMessageId.DisMemberDel.getValue())
        {
            return processMemberDel(msg);
        }
        else if (msg.protocolId == ClusterMessageId.DisMemberKick.getValue())
        {
            return processMemberKick(msg);
        }
        else if (msg.protocolId == ClusterMessageId.DisNameUpdate.getValue())
        {
            return processGroupNameUpdate(msg);
        }
        else if (msg.protocolId == ClusterMessageId.DisAvatarUpdate.getValue())
        {
            return processAvatarUpdate(msg);
        }
        else if (msg.protocolId == ClusterMessageId.DiscussionTop.getValue())
        {
            return processGroupTop(msg);
        }
        else if (msg.protocolId == ClusterMessageId.MsgNotifyUpdate.getValue())
        {
            return processMsgNotifyUpdate(msg);
        }
        else if (msg.protocolId == ClusterMessageId.CloudFileCreate.getValue()) {
            return msg;
        }
        else if (msg.protocolId == ClusterMessageId.RevocationMsg.getValue()) {
            return processRevocation(msg);
        }
        else if (msg.protocolId == ClusterMessageId.DiscussionClose.getValue()) {
            return processDiscussionClose(msg);
        } else if (msg.protocolId == ClusterMessageId.OwnerTransfer.getValue()) {
            return processOwnerTransfer(msg);
        } else if (msg.protocolId == ClusterMessageId.LinkShareContent.getValue()) {
            return msg;
        } else if (msg.protocolId == ClusterMessageId.ReportContent.getValue()) {
            return msg;
        } else if (msg.protocolId == ClusterMessageId.MessageForward.getValue()) {
            return msg;
        } else if (msg.selfOperated) {
            return msg;
        }
        LogUtil.d("ChatMsgProcessor", "processMultiChatMsg->Unknown protocolid of msg: %s", msg);
        return null;
    }

    /**
     * Handles cloud-file ids. Here DiscussionCreate, DisMemberAdd, DisMemberKick, DisNameUpdate
     * and DiscussionClose run their handler but return null. DisMemberDel, DisAvatarUpdate and
     * MsgNotifyUpdate return the handler's own result, and MemberRoleUpdate is handled only in
     * this family.
     */
    private Message processCloudFileMsg(Message msg) {
        if (msg.protocolId == CloudFileMessageId.TextContent.getValue()) {
            return msg;
        } else if (msg.protocolId == CloudFileMessageId.EmojiContent.getValue()) {
            return msg;
        } else if (msg.protocolId == CloudFileMessageId.MediaContent.getValue()) {
            return processMediaMsg(msg);
        } else if (msg.protocolId == CloudFileMessageId.CommentCreate.getValue()) {
            return saveComment(msg);
        } else if (msg.protocolId == CloudFileMessageId.CommentDel.getValue()) {
            return msg;
        } else if (msg.protocolId == CloudFileMessageId.DiscussionCreate.getValue()) {
            // The handler's DAO writes and broadcasts still happen; only its returned message is
            // discarded in favour of null.
            processDiscussionCreate(msg);
            return null;
        } else if (msg.protocolId == CloudFileMessageId.DisMemberAdd.getValue()) {
            processMemberAdd(msg);
            return null;
        } else if (msg.protocolId == CloudFileMessageId.DisMemberDel.getValue()) {
            return processMemberDel(msg);
        } else if (msg.protocolId == CloudFileMessageId.DisMemberKick.getValue()) {
            processMemberKick(msg);
            return null;
        } else if (msg.protocolId == CloudFileMessageId.DisNameUpdate.getValue()) {
            processGroupNameUpdate(msg);
            return null;
        } else if (msg.protocolId == CloudFileMessageId.DisAvatarUpdate.getValue()) {
            return processAvatarUpdate(msg);
        } else if (msg.protocolId == CloudFileMessageId.DiscussionClose.getValue()) {
            processDiscussionClose(msg);
            return null;
        } else if (msg.protocolId == CloudFileMessageId.MsgNotifyUpdate.getValue()) {
            return processMsgNotifyUpdate(msg);
        } else if (msg.protocolId == CloudFileMessageId.CloudFileCreate.getValue()) {
            return msg;
        } else if (msg.protocolId == CloudFileMessageId.CloudFileUpdate.getValue()) {
            return msg;
        } else if (msg.protocolId == CloudFileMessageId.CloudFileRename.getValue()) {
            return msg;
        } else if (msg.protocolId == CloudFileMessageId.CloudFileMove.getValue()) {
            return msg;
        } else if (msg.protocolId == CloudFileMessageId.CloudFileDel.getValue()) {
            return msg;
        } else if (msg.protocolId == CloudFileMessageId.MemberRoleUpdate.getValue()) {
            return processMemberRoleUpdate(msg);
        } else if (msg.protocolId == CloudFileMessageId.RevocationMsg.getValue()) {
            return processRevocation(msg);
        } else if (msg.protocolId == CloudFileMessageId.LinkShareContent.getValue()) {
            return msg;
        } else if (msg.protocolId == CloudFileMessageId.ReportContent.getValue()) {
            return msg;
        } else if (msg.protocolId == CloudFileMessageId.MessageForward.getValue()) {
            return msg;
        } else if (msg.selfOperated) {
            return msg;
        }
        LogUtil.d("ChatMsgProcessor", "processDiscussionMsg->Unknown protocolid of msg: %s", msg);
        return null;
    }

    /**
     * <p>function：保存评论</p>
     */
    private Message saveComment(Message msg)
    {
        // The cast requires msg.content to be a CommentCreateContent, because a different content
        // type throws ClassCastException. No isContentValid check runs before the fields are read.
        CommentCreateContent content = (CommentCreateContent)msg.content;

        // The comment is assembled from the content fields only to be broadcast under the
        // message's chat session id. Nothing in this method stores it, and the message itself is
        // returned unchanged.
        FileComments fileComment = new FileComments();

        fileComment.fileId = content.contentId;
        fileComment.commentId = content.commentId;
        fileComment.commenterId = content.operatorid;
        fileComment.userName = content.operatorName;
        fileComment.content = content.commentDesc;
        fileComment.createTime = content.createTime;

        //Broadcast new msg to notify doc detail messages
        BroadcastHelper.broadcastNewComment(msg.getChatSessionId(), fileComment);

        return msg;
    }

    /**
     * <p>function：从云中删除一个文档</p>
     */
    private Message deleteDocument(Message msg)
    {
        DocumentDelContent content = (DocumentDelContent)msg.content;

        // Invalid content returns null and sends no deletion broadcast.
        if (!msg.isContentValid()) {
            return null;
        }

        // The deletion is announced with the document's contentId together with the whole message,
        // so receivers get both the target and its context.
        BroadcastHelper.broadcastDocDel(content.contentId, msg);

        return msg;
    }

    /**
     * <p>function：从云中删除一个编码</p>
     */
    private Message deleteCode(Message msg)
    {
        // Code deletion follows the same shape as deleteDocument and reuses broadcastDocDel with
        // the code's contentId. Invalid content likewise returns null.
        CodeDelContent codeDel = (CodeDelContent)msg.content;

        if (!msg.isContentValid())
        {
            return null;
        }

        BroadcastHelper.broadcastDocDel(codeDel.contentId, msg);
        return msg;
    }

    /**
     * Public, unlike the other handlers, and shared by all four families. Its two checks are
     * independent, so one message can both start a download and trigger a broadcast.
     */
    public Message processMediaMsg(Message msg)
    {

        MediaContent mediaContent = (MediaContent)msg.getContent();

        // 下载录音文件
        if (!msg.isFromSelf() && ChatMediaType.MediaTypeAudio.equals(mediaContent.media_type)) {
            // Voice is fetched only for audio sent by someone else. Passing a null callback means
            // no completion or failure is reported back to this class.
            VoiceUtil.downloadVoiceFile(mediaContent.media_down_url, (FileTransportFS.FSDownloadCallBack) null);
        }

        //视频会议广播通知UI更新
        if (ChatMediaType.MediaTypeMeetingRecord.getValue() == mediaContent.media_type.getValue() && msg.content instanceof ConfChatContent) {

            BroadcastHelper.broadcastConfVideo(((ConfChatContent)msg.content).eventId);

        }

        return msg;
    }

    ////////////////////////////////Discussion/////////////////////////////////
    /**
     * <p>function：创建讨论组</p>
     */
    private Message processDiscussionCreate(Message msg)
    {

        // Creation first loads the discussion detail, passing 0 as the second argument, then syncs
        // members and finally broadcasts.
        GroupCreateContent create = (GroupCreateContent)msg.content;

        //通过IM去拉取该讨论组的详细信息
        ReturnMessage returnMessage = DiscussionManager.getInstance().loadDiscussionDetail(create.groupid, 0);
        // Only one extra attempt is made, and its result is not checked. The member sync and the
        // group broadcast run whether or not either load succeeded.
        if(!returnMessage.isSuccess()) {
            //拉取失败则再拉取一次
            DiscussionManager.getInstance().loadDiscussionDetail(create.groupid, 0);
        }

        //拉取成员列表
        DiscussionManager.getInstance().syncMembersWithRetry(create.groupid);

        //广播通知
        BroadcastHelper.broadcastGroupUpdate(msg);

        return msg;
    }

    /**
     * <p>function：讨论组名称改变</p>
     */
    private Message processGroupNameUpdate(Message msg)
    {
        // Validity is checked before the cast, so invalid content returns null and nothing is
        // written.
        if (!msg.isContentValid())
        {
            LogUtil.d("ChatMsgProcessor", "processGroupNameUpdateMsg->Invalid content null of msg: %s", msg);
            return null;
        }

        GroupNameUpdateContent groupNameContent = (GroupNameUpdateContent)msg.content;
        //Update discussion table
        AppFactory.getDiscussionDAO().updateName(groupNameContent.groupid, groupNameContent.group_name, groupNameContent.name_pinyin);

        // The session title is updated only after the discussion table holds the new name and
        // pinyin. The broadcast that follows then reflects both stores.
        SessionMgr.getInstance().updateSessionTitle(msg.getChatSessionId(), groupNameContent.group_name);

        //Broadcast new msg to notify discussion detail messages
        BroadcastHelper.broadcastGroupUpdate(msg);

        return msg;
    }

    /**
     * <p>function：成员被删除</p>
     */
    private Message processMemberDel(Message msg)
    {
        // The self id is read once and used twice: to detect that the removed member is the
        // current user, and to decide from the sender whether the removal was self-operated.
        int selfId = MyApplication.getInstance().getAppUserId();
        GroupMemberDelContent content = (GroupMemberDelContent)msg.content;

        //1.Update discussion member table
        AppFactory.getDiscussionDAO().deleteMember(content.groupid, content.memberId);

        //3.Set discussion status closed
        if (content.memberId == selfId)
        {
            // If the current user is the one removed, the discussion is marked as not joined; the
            // member row itself was already deleted above.
            AppFactory.getDiscussionDAO().updateJoinState(content.groupid, false);
        }

        //4.Mark whether the message was operated by yourself
        if (msg.from != null && msg.from.userID == selfId)
        {
            // Both branches assign, so any selfOperated value the message arrived with is
            // overwritten. A message with a null sender counts as not self-operated.
            msg.selfOperated = true;
        } else
        {
            msg.selfOperated = false;
        }

        //5.Update ContacterTable userId
        ReturnMessage contacterResult = AppFactory.getContacterDAO().queryContacter(content.memberId);
        // When the removed member is not in the local contacter table, ContacterCache is asked for
        // them. The returned info is discarded here, so the call is made only for
        // getContacterInfo's own effects.
        if (!contacterResult.isSuccess())
        {
            ContacterCache.getInstance().getContacterInfo(content.memberId);
        }

        //6.Update discussion meeting logo and name
        ReturnMessage returnMessage = DiscussionManager.getInstance().loadDiscussion(content.groupid);
        // The refresh runs only when the reload succeeds. Owned meetings get members fetched if
        // the list is empty, then a name and avatar rewrite; the count is updated for every loaded
        // discussion.
        if (returnMessage.isSuccess())
        {
            Discussion dis = (Discussion)returnMessage.body;
            if (dis.isOwnedMeeting())
            {
                // 更新会议成员 for meeting
                if (ListUtil.isEmpty(dis.members))
                {
                    // Members are fetched only when the loaded list is empty. updateDiscussionInfo
                    // may derive the logo from them, and a failed fetch leaves the list as it was.
                    ReturnMessage r = DiscussionManager.getInstance().getDiscussionMembers(dis.groupId);
                    if (r.isSuccess())
                    {
                        dis.members = (List)r.body;
                    }
                }
                updateDiscussionInfo(dis, content.group_name, content.avatar, content.group_chat_logo, content.name_pinyin);
            }
            AppFactory.getDiscussionDAO().updateDiscussionCount(dis.groupId);
        }

        //7.Broadcast message to notify session list refresh
        BroadcastHelper.broadcastGroupUpdate(msg);

        return msg;
    }

    /**
     * <p>function：新成员添加</p>
     */
    private Message processMemberAdd(Message msg)
    {
        // The self id decides which reload path runs and whether the discussion is reopened and
        // unmuted for the current user.
        int selfId = MyApplication.getInstance().getAppUserId();
        GroupMemberAddContent create = (GroupMemberAddContent)msg.content;

        // The added ids are extracted from memberList and searched for the current user. For
        // example, added ids {12, 34} with selfId 34 give adding = true.
        boolean adding = ArrayUtils.contains(MessageUtils.getMemberIds(create.memberList), selfId);

        //1.Update discussion member table
        AppFactory.getDiscussionDAO().addMembers(create.groupid, MessageUtils.getMemberIdList(create.memberList));

        //3.if member is me, then reopen discussion and remove outed message,
        //else remove addin message
        ReturnMessage returnMessage = null;
        // A user who was just added gets the full detail reload, the joined flag set to true and
        // the session unmuted. Other users' additions only reload the discussion.
        if (adding)
        {
            //重新获取一次讨论组信息，包括属性和成员
            returnMessage = DiscussionManager.getInstance().loadDiscussionDetail(create.groupid, 0);
            //4.Reset the discussion closed status as opened
            AppFactory.getDiscussionDAO().updateJoinState(create.groupid, true);

            //5.Unmute the discussion session
            SessionMgr.getInstance().setSessionMuted(msg.getChatSessionId(), false);
        } else
        {
            returnMessage = DiscussionManager.getInstance().loadDiscussion(create.groupid);
        }

        //6.Update discussion meeting logo and name
        if (returnMessage.isSuccess())
        {
            Discussion dis = (Discussion)returnMessage.body;
            if (dis.isOwnedMeeting())
            {
                // 更新会议成员 for meeting
                if (ListUtil.isEmpty(dis.members))
                {
                    ReturnMessage r = DiscussionManager.getInstance().getDiscussionMembers(dis.groupId);
                    if (r.isSuccess())
                    {
                        dis.members = (List)r.body;
                    }
                }
                updateDiscussionInfo(dis, create.group_name, create.avatar, create.group_chat_logo, create.name_pinyin);
            }
            AppFactory.getDiscussionDAO().updateDiscussionCount(dis.groupId);

            //7.First sync members before send add_in message online
            DiscussionManager.getInstance().syncMembersWithRetry(create.groupid);
        }

        //8.Send broadcast to notify UI data update and session list refresh
        BroadcastHelper.broadcastGroupUpdate(msg);

        // 通知全局事件发起会议加人
        try
        {
            // After the UI broadcast, the Tang SDK call state is checked. A null state, or Idle or
            // Ended, returns the message without telling the audio layer.
            CallState state = TangSDKInstance.getInstance().getCallState();
            if (null == state)
            {
                return msg;
            }

            if (state != CallState.CallState_Idle && state != CallState.CallState_Ended)
            {
                GroupEntity ge = TangSDKInstance.getInstance().getGroup();
                if (null == ge)
                {
                    return msg;
                }

                // The SDK group id is a string, so msg.to.userID is converted before comparing;
                // for example userID 1024 matches group id "1024". Only a match forwards the
                // addition to the audio chat dispatcher.
                if (ge.getGroupId().equals(String.valueOf(msg.to.userID)))
                {
                    AudioChatManager.getInstance().getDispatcher().onAudioChatParticipantsAdded(msg);
                }
            }
        } catch (Exception e)
        {
            // Any exception from the SDK or the dispatcher is logged and swallowed. The message is
            // then still returned with the membership work above already done.
            LogUtil.e("ChatMsgProcessor", "processGroupMemAddMsg TangSDKInstance execption " + e.getMessage());
        }
        return msg;
    }

    /**
     * <p>function：成员被踢出</p>
     */
    private Message processMemberKick(Message msg)
    {
        int selfId = MyApplication.getInstance().getAppUserId();
        GroupMemberKickContent content = (GroupMemberKickContent)msg.content;

        //1.Delete members kicked out
        AppFactory.getDiscussionDAO().deleteMembers(msg.to.userID, content.memberList);

        // memberList is a List, so selfId is autoboxed to Integer for contains; only an Integer
        // element with the same value matches.
        boolean kicked = content.memberList.contains(selfId);

        //2.Set discussion closed
        if (kicked)
        {
            // A kicked current user loses the joined flag for this discussion, and selfOperated is
            // left as it arrived.
            AppFactory.getDiscussionDAO().updateJoinState(content.groupid, false);
        } else
        {
            if (selfId != content.operatorid)
            {
                // When someone else kicked other members, the message is marked as not
                // self-operated. If the current user is the operator, the incoming flag is kept.
                msg.selfOperated = false;
            }
        }

        //Update discussion meeting logo and name
        ReturnMessage returnMessage = DiscussionManager.getInstance().loadDiscussion(content.groupid);
        // The meeting refresh, count update and member sync all require a successful reload;
        // otherwise only the broadcast below runs.
        if (returnMessage.isSuccess())
        {
            Discussion dis = (Discussion)returnMessage.body;
            if (dis.isOwnedMeeting())
            {
                // 更新会议成员 for meeting
                if (ListUtil.isEmpty(dis.members))
                {
                    ReturnMessage r = DiscussionManager.getInstance().getDiscussionMembers(dis.groupId);
                    if (r.isSuccess())
                    {
                        dis.members = (List)r.body;
                    }
                }
                updateDiscussionInfo(dis, content.group_name, content.avatar, content.group_chat_logo, content.name_pinyin);
            }
            AppFactory.getDiscussionDAO().updateDiscussionCount(dis.groupId);

            //3.Sync members of the discussion
            DiscussionManager.getInstance().syncMembersWithRetry(dis.groupId);
        }

        //4.Send broadcast to notify UI data update and session list refresh
        BroadcastHelper.broadcastGroupUpdate(msg);

        return msg;
    }

    /**
     * <p>function：讨论组被关闭</p>
     */
    private Message processDiscussionClose(Message msg)
    {
        //Update discussion status to closed
        AppFactory.getDiscussionDAO().updateStatus(msg.to.userID, 1);

        //Send broadcast to notify UI data update and session list refresh
        BroadcastHelper.broadcastGroupUpdate(msg);
        // The status write above uses msg.to.userID and the fixed value 1, so this handler reads
        // no content and needs no validity check before returning the message.
        return msg;
    }

    /**
     * The new owner, the transferee, is written to the discussion table first. A local broadcast
     * then carries the transferee as extra_user_id and the group as extra_group_id to listeners of
     * the groupOwnerUpdate action.
     */
    private Message processOwnerTransfer(Message message) {
        GroupOwnerTransferContent groupOwnerTransferContent = (GroupOwnerTransferContent)message.content;
        AppFactory.getDiscussionDAO().updateOwner(groupOwnerTransferContent.getGroupid(), groupOwnerTransferContent.getTransferee());
        Intent groupOwnerUpdate = new Intent("com.sellelor.uc.action.groupOwnerUpdate");
        groupOwnerUpdate.putExtra("extra_user_id", groupOwnerTransferContent.getTransferee());
        groupOwnerUpdate.putExtra("extra_group_id", groupOwnerTransferContent.getGroupid());
        BroadcastHelper.sendLocalBroadcast(groupOwnerUpdate);
        return message;
    }

    /**
     * <p>function：讨论组头像修改</p>
     */
    private Message processAvatarUpdate(Message msg)
    {
        // Invalid content returns null before any cast or write.
        if (!msg.isContentValid()) {
            LogUtil.d("ChatMsgProcessor", "processAvatarUpdateMsg->Invalid content null: %s", msg);
            return null;
        }

        GroupAvatarUpdateContent avatarContent = (GroupAvatarUpdateContent)msg.content;
        AppFactory.getDiscussionDAO().updateAvatar(avatarContent.groupid, avatarContent.avatar);

        //Notify discussion tree and session list update avatar
        BroadcastHelper.broadcastTitleUpdate(msg.getChatSessionId(), null, avatarContent.avatar);

        //Broadcast new msg to notify discussion detail messages
        BroadcastHelper.broadcastGroupUpdate(msg);

        return msg;
    }

    /**
     * <p>function：讨论组签到规则被修改</p>
     */
    private Message processAlertRuleUpdate(Message msg)
    {

        // Only messages sent by the current user with valid content are applied. Every path,
        // including success, returns null.
        if (!msg.isFromSelf() || !msg.isContentValid())
        {
            LogUtil.d("ChatMsgProcessor", "processAlertRuleUdpateMsg->msg not from me or content invalid: %s", msg);
            return null;
        }

        AlertRuleContent alert = (AlertRuleContent)msg.content;

        //Build the alarm id from hour, minute and rule
        int time = alert.time;
        // alert.time is split as seconds: for example 30600 gives hour 30600/3600 = 8 and minute
        // 510 - 8*60 = 30, which with the rule form the alarm id.
        int hour = time / 3600;
        int minute = (time / 60) - hour * 60;
        int alarmId = TimeUtil.getRemindTime(hour, minute, alert.rule);
        MyApplication app = MyApplication.getInstance();

        // State 1 schedules the alarm under the computed id and stores the rule with the time as a
        // decimal string. Any other state cancels the reminder by group id instead of by alarm id.
        if (alert.state == 1)
        {
            //Reset alert on
            ThreadUtil.setRemindAlarm(app, alarmId, alert.rule, alert.groupid);
            AppFactory.getDiscussionDAO().updateAlertRule(alert.groupid, alert.rule, String.valueOf(time));
        } else
        {
            ThreadUtil.cancelRemindAlarm(app, alert.groupid);
        }

        // The remind state is stored in both branches, so the table reflects the new on or off
        // setting even when only a cancel happened.
        AppFactory.getDiscussionDAO().updateRemindState(alert.groupid, alert.state);
        return null;
    }

    /**
     * <p>function：讨论组消息通知设置被修改</p>
     */
    private Message processMsgNotifyUpdate(Message msg)
    {
        // As with alert rules, only self-sent messages with valid content are applied, and null is
        // returned either way.
        if (!msg.isFromSelf() || !msg.isContentValid())
        {
            LogUtil.d("ChatMsgProcessor", "processNotifyUpdate->msg not from me or content invalid: %s", msg);
            return null;
        }

        MsgNotifyContent notify = (MsgNotifyContent)msg.content;
        AppFactory.getDiscussionDAO().updateNotDisturb(notify.groupid, notify.state);
        // The broadcast flag is true only for state 1; any other state value is announced as not
        // muted.
        BroadcastHelper.broadcastNoDisturb(notify.state == 1, notify.groupid);
        return null;
    }

    /**
     * <p>function：讨论组置顶设置被修改</p>
     */
    private Message processGroupTop(Message msg)
    {
        // The pin setting is applied only for self-sent valid messages. It is written to the table
        // with no broadcast and returns null in every path.
        if (!msg.isFromSelf() || !msg.isContentValid())
        {
            LogUtil.d("ChatMsgProcessor", "processGroupTopMsg->msg not from me or content invalid: %s", msg);
            return null;
        }

        GroupTopContent topContent = (GroupTopContent)msg.content;
        AppFactory.getDiscussionDAO().updateTop(topContent.groupid, topContent.isTop);
        return null;
    }

    /**
     * Rewrites a loaded discussion's display fields, broadcasts the new title and saves them. The
     * three callers in this class ignore the returned DAO result.
     */
    private ReturnMessage updateDiscussionInfo(Discussion dis, String groupName, String defAvatar, String meetAvatar, String pinyin)
    {
        //1.Update discussion display avatar
        if (!TextUtils.isEmpty(meetAvatar))
        {
            // A non-empty meeting logo wins outright. Otherwise a non-empty default avatar causes
            // a logo to be rebuilt from the discussion itself rather than using defAvatar's text.
            // With both empty, avatarUrl is left unchanged.
            dis.avatarUrl = meetAvatar;
        } else if (!TextUtils.isEmpty(defAvatar))
        {
            dis.avatarUrl = AvatarUtil.buildDiscussionLogo(dis);
        }

        //2.Update display name
        if (!TextUtils.isEmpty(groupName))
            dis.name = groupName;
        else
            dis.name = DiscussionManager.getMemberNames(dis.avatarUrl);

        //2. Notify discussion list activity and chat activity to refresh name cover
        BroadcastHelper.broadcastTitleUpdate(dis.getChatSessionId(), dis.name, dis.avatarUrl);

        //3. Update discussion name on discussion table
        dis.namePinyin = pinyin;
        // sortKey is set only on the in-memory object, since the DAO call below does not receive
        // it. The pinyin is assigned even when it is null or empty.
        dis.sortKey = StringUtil2.buildSortKey(dis.namePinyin);
        return AppFactory.getDiscussionDAO().updateDiscussion(dis.groupId, dis.avatarUrl, dis.count, dis.name, dis.namePinyin);
    }

    /**
     * @description  撤回消息通知
     */
    private Message processRevocation(Message msg) {
        // A valid revocation marks the sequence number as revoked in the message table before
        // broadcasting, so list receivers read the updated row. Invalid content is only logged,
        // and the message is returned in both cases.
        if (msg.isContentValid()) {
            RevocationContent revocationContent = (RevocationContent)msg.content;
            long mseq = revocationContent.seq;
            AppFactory.getMessageDAO().revokeMessage(msg.getChatSessionId(), mseq);
            //Broadcast revocation to notify message list
            BroadcastHelper.broadcastRevocation(msg.getChatSessionId(), mseq);
        } else {
            LogUtil.d("ChatMsgProcessor", "processRevocationMsg->msg not from me or content invalid: %s", msg);
        }
        return msg;
    }


    /**
     * The discussion is identified by msg.to.userID, and a successful load triggers a member
     * resync. A failure logs the error code, and the message is returned either way.
     */
    private Message processMemberRoleUpdate(Message msg) {
        // 更新成员角色
        ReturnMessage returnMessage = DiscussionManager.getInstance().loadDiscussion(msg.to.userID);
        if (returnMessage.isSuccess()) {
            Discussion dis = (Discussion)returnMessage.body;
            DiscussionManager.getInstance().syncMembersWithRetry(dis.groupId);
        } else {
            LogUtil.d("ChatMsgProcessor", "processMemRoleUpdateMsg->get discussion failed: %d", Integer.valueOf(returnMessage.errorCode));
        }
        return msg;
    }
}
