/*
 * Turns a stored conversation, a contact pick or a group into the launch of the right Android
 * screen. startSession picks a target from the app id in the top bits of the session id and from
 * the session type. The single, discussion, group and cloud-file launchers each build a session
 * key with Message.makeKey and a JID on the resolved site, then go through startChatWithJid into
 * startChatActivity, which packs every extra onto the implicit chat action. Conference sessions
 * first fetch the conference on a background thread and then hand off to ConfChatTask. Several
 * launchers read the conversation value from the locally stored SessionInfo in SessionMgr when the
 * caller does not supply one.
 */
package com.sellelor.uc.biz.msgmgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.appcenter.AppMsgListActivity;
import com.sellelor.uc.activity.contact.IBroadActivity;
import com.sellelor.uc.activity.chat.RoomManagerActivity;
import com.sellelor.uc.activity.msgmgr.CommonMsgListActivity;
import com.sellelor.uc.activity.msgmgr.StartGroupChatTask;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.appcenter.BBSUtil;
import com.sellelor.uc.biz.appcenter.TudouManager;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceManager2;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.JID;
import com.tang.gnettangsdkui.entity.GroupEntity;
import com.tang.gnettangsdkui.entity.UserEntity;
import com.tang.gnettangsdkui.entity.UserType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 会话公共处理类
 */
public class ChatSessionHelper
{
    /**
     * 根据会话类型启动对应的界面
     */
    public static void startSession(Context context, SessionInfo sessionInfo)
    {
        // The signed shift by 48 keeps the top 16 bits of the 64-bit session id, where the app id
        // sits, so any id whose app part is AppChat opens the chat screen whatever its session
        // type is.
        if (sessionInfo.getChatSessionId() >> 48 == AppId.AppChat.getValue())
        {
            // No content or auto reply is passed; the extra_session_top slot gets true when the
            // session holds a non-empty draft, and the stored unread count is forwarded.
            startChatActivity(context, sessionInfo.getChatSessionId(), sessionInfo.getConversation(), sessionInfo.sessionTitle, sessionInfo.getChatJid(), null,
                    !TextUtils.isEmpty(sessionInfo.getDraft()), false, sessionInfo.newMsgNum, null);
        }
        else if (sessionInfo.getSessionType() == Constants.meetingAppId)
        {
            // The conference lookup inside runs asynchronously, so the next line clears the unread
            // count at once, even if the lookup later fails.
            showConferenceMsg(context, sessionInfo);
            SessionMgr.getInstance().clearNewMsgNum(sessionInfo.getChatSessionId());
        }
        else if (sessionInfo.getSessionType() == Constants.audioUnfamiliarType)
        {
            // For unfamiliar audio sessions the session title is used as the number to dial.
            DeviceUtil2.dialPhone(context, sessionInfo.getSessionTitle());
            SessionMgr.getInstance().clearNewMsgNum(sessionInfo.getChatSessionId());
        }
        else if (sessionInfo.getSessionType() == Constants.notifyAppId)
        {
            // System notifications always show a fixed localized title instead of the stored
            // session title.
            startCommonMsgList(context, sessionInfo.getChatSessionId(), context.getString(R.string.msg_systemtype_title), sessionInfo.getConversation());
        }
        else if (sessionInfo.getSessionType() == Constants.apiAppId)
        {
            startAppMsgList(context, sessionInfo.getChatSessionId(), sessionInfo.sessionTitle, sessionInfo.getConversation(), sessionInfo.getChatJid());
        }
        else if (sessionInfo.getSessionType() == Constants.todoAppId)
        {
            UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
            // Opening is blocked only when a token exists and reports itself unauthorized; a
            // missing user or token lets the list open.
            if (userInfo != null && userInfo.authToken != null && !userInfo.authToken.isAuthorized())
            {
                DialogHelper.showToast(context.getString(R.string.todo_task__auth_error), false);
                return;
            }
            // This branch passes getSessionId, not getChatSessionId as the other branches do.
            TudouManager.getInstance().showNotifyList(context, sessionInfo.getSessionId(), sessionInfo.sessionTitle);
        }
        else if (sessionInfo.getSessionType() == Constants.roomAppId)
        {
            // Room sessions ignore all session data and open the room manager screen.
            Intent intent = new Intent(context, RoomManagerActivity.class);
            context.startActivity(intent);
        }
        else
        {
            // Any other session type falls back to the common message list with the stored title.
            startCommonMsgList(context, sessionInfo.getChatSessionId(), sessionInfo.sessionTitle, sessionInfo.getConversation());
        }
    }

    /**
     * 启动单人会话界面
     */
    public static void startSingleChat(Context context, int targetId, String title, int conversation, int sitedId, Serializable content)
    {
        // A site id of zero or below means the current site.
        if (sitedId <= 0)
            sitedId = MyApplication.getInstance().getCurSiteId();
        // The key combines the normal-chat type with the target id; the JID below addresses the
        // same id on the resolved site, with 0 as its third field.
        long sessionId = Message.makeKey(Constants.chatNormalType, targetId);
        JID toJid = new JID(targetId, sitedId, 0);
        // An empty string rather than null is passed as the auto reply, so the chat screen always
        // receives an extra_msg_auto_reply extra from this path.
        startChatWithJid(context, sessionId, conversation, title, toJid, content, false, "");
    }

    /**
     * 启动单人会话界面，可指定返回标志和自动回复内容
     */
    public static void startSingleChatWithReply(Context context, int targetId, String title, int conversation, int sitedId, Serializable content, boolean needBackReturn,
            String autoReply)
    {
        if (sitedId <= 0)
            sitedId = MyApplication.getInstance().getCurSiteId();
        long sessionId = Message.makeKey(Constants.chatNormalType, targetId);
        JID toJid = new JID(targetId, sitedId, 0);
        startChatWithJid(context, sessionId, conversation, title, toJid, content, needBackReturn, autoReply);
    }

    /**
     * 根据会话ID和目标JID启动聊天界面
     */
    public static void startChatWithJid(Context context, long sessionId, int conversation, String title, JID toJid, Serializable content, boolean needBackReturn,
            String autoReply)
    {
        // Chats opened through this path are never marked as top sessions and carry an unread
        // count of 0.
        startChatActivity(context, sessionId, conversation, title, toJid, content, false, needBackReturn, 0, autoReply);
    }

    /**
     * 启动聊天界面
     */
    public static void startChatActivity(Context context, long sessionId, int conversation, String title, JID toJid, Serializable content, boolean isSessionTop,
            boolean needBackReturn, int newMsgCount, String autoReply)
    {
        // This is an implicit action rather than an explicit class, so the receiving activity is
        // the one that handles this action string.
        Intent intent = new Intent("com.sellelor.uc.action.chat");
        intent.putExtra("extra_session_id", sessionId);
        intent.putExtra("extra_session_title", title);
        intent.putExtra("extra_chat_tojid", toJid);
        intent.putExtra("extra_session_top", isSessionTop);
        intent.putExtra("extra_chat_need_back_return", needBackReturn);
        intent.putExtra("extra_chat_new_msg_count", newMsgCount);
        if (content != null)
        {
            // The cast is unchecked, so callers must only pass lists whose elements are
            // Parcelable; they travel under a separate key from single content.
            if (content instanceof ArrayList<?>)
            {
                intent.putParcelableArrayListExtra("extra_msg_content_list", (ArrayList<? extends Parcelable>) content);
            }
            else
            {
                // Any other Serializable goes under extra_msg_content, so the receiver has to
                // check both keys.
                intent.putExtra("extra_msg_content", content);
            }
        }

        // Unlike the list launchers, which look up the stored value only for negative input, this
        // one also looks it up for 0; for example, passing 0 for a stored session whose
        // conversation is 5 sends 5.
        if (conversation <= 0)
        {
            SessionInfo sessionInfo = SessionMgr.getInstance().getSessionInfoFromLocal(sessionId);
            if (sessionInfo != null)
            {
                conversation = sessionInfo.getConversation();
            }
            else
            {
                // A session that is not stored locally sends 0.
                conversation = 0;
            }
        }
        intent.putExtra("extra_conversation", conversation);

        // A null auto reply adds no extra, but an empty string is still put.
        if (autoReply != null)
            intent.putExtra("extra_msg_auto_reply", autoReply);

        // CLEAR_TOP reuses a chat activity already in the task and drops the activities stacked
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Android refuses startActivity from a non-Activity context unless NEW_TASK is set, so
        // services and the application context get that flag.
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 根据群组类型打开对应的会话界面
     */
    public static void startGroupChat(Context context, Discussion group, Serializable content)
    {
        // A null group is only logged, and no screen opens.
        if (group == null)
        {
            LogUtil.d(ChatSessionHelper.class.getSimpleName(), "startGroupChat->Invalid param of discussion null", group);
            return;
        }

        // Temporary groups use the discussion key type, meeting groups the group type and project
        // groups the cloud-file type; conversation 0 makes startChatActivity read the stored
        // value.
        if (group.isTypeTemp())
        {
            startDiscussionChat(context, group.groupId, group.name, 0, group.siteId, content);
        }
        else if (group.isTypeMeeting())
        {
            startMultiChat(context, group.groupId, group.name, 0, group.siteId, content);
        }
        else if (group.isTypeProject())
        {
            startPublicGroupChat(context, group.groupId, group.name, 0, group.siteId, content);
        }
        else
        {
            // Types matching none of the three checks are only logged, so nothing opens.
            LogUtil.debug(ChatSessionHelper.class.getSimpleName(), "startGroupChat->unknown group type: %d", group.type);
        }
    }

    /**
     * 根据群组类型打开对应的会话界面，可指定返回标志
     */
    public static void startGroupChatWithFlag(Context context, Discussion group, Serializable content, boolean needBackReturn)
    {
        // Same mapping as startGroupChat, but the back-return flag is forwarded to the chat
        // screen.
        if (group == null)
        {
            LogUtil.d(ChatSessionHelper.class.getSimpleName(), "startGroupChat->Invalid param of discussion null", group);
            return;
        }

        if (group.isTypeTemp())
        {
            startDiscussionChatWithFlag(context, group.groupId, group.name, 0, group.siteId, content, needBackReturn);
        }
        else if (group.isTypeMeeting())
        {
            startMultiChatWithFlag(context, group.groupId, group.name, 0, group.siteId, content, needBackReturn);
        }
        else if (group.isTypeProject())
        {
            startPublicGroupChatWithFlag(context, group.groupId, group.name, 0, group.siteId, content, needBackReturn);
        }
        else
        {
            LogUtil.debug(ChatSessionHelper.class.getSimpleName(), "startGroupChat->unknown group type: %d", group.type);
        }
    }

    /**
     * 启动讨论组会话界面
     */
    public static void startDiscussionChat(Context context, int discussionId, String title, int conversation, int sitedId, Serializable content)
    {
        if (sitedId <= 0)
            sitedId = MyApplication.getInstance().getCurSiteId();

        // Because the key type differs, a discussion and a group with the same numeric id give two
        // distinct sessions.
        long sessionId = Message.makeKey(Constants.chatDiscussionType, discussionId);
        JID toJid = new JID(discussionId, sitedId, 0);
        // A null auto reply means no auto-reply extra is added.
        startChatWithJid(context, sessionId, conversation, title, toJid, content, false, null);
    }

    /**
     * 启动讨论组会话界面，可指定返回标志
     */
    public static void startDiscussionChatWithFlag(Context context, int discussionId, String title, int conversation, int sitedId, Serializable content,
            boolean needBackReturn)
    {
        if (sitedId <= 0)
            sitedId = MyApplication.getInstance().getCurSiteId();

        long sessionId = Message.makeKey(Constants.chatDiscussionType, discussionId);
        JID toJid = new JID(discussionId, sitedId, 0);
        startChatWithJid(context, sessionId, conversation, title, toJid, content, needBackReturn, null);
    }

    /**
     * 启动群组会话界面
     */
    public static void startMultiChat(Context context, int discussionId, String title, int conversation, int sitedId, Serializable content)
    {
        if (sitedId <= 0)
            sitedId = MyApplication.getInstance().getCurSiteId();

        // Group chats use the group key type with the same JID layout as discussions.
        long sessionId = Message.makeKey(Constants.chatGroupType, discussionId);
        JID toJid = new JID(discussionId, sitedId, 0);
        startChatWithJid(context, sessionId, conversation, title, toJid, content, false, null);
    }

    /**
     * 启动群组会话界面，可指定返回标志
     */
    public static void startMultiChatWithFlag(Context context, int discussionId, String title, int conversation, int sitedId, Serializable content,
            boolean needBackReturn)
    {
        if (sitedId <= 0)
            sitedId = MyApplication.getInstance().getCurSiteId();

        long sessionId = Message.makeKey(Constants.chatGroupType, discussionId);
        JID toJid = new JID(discussionId, sitedId, 0);
        startChatWithJid(context, sessionId, conversation, title, toJid, content, needBackReturn, null);
    }

    /**
     * 启动云文件群会话界面
     */
    public static void startPublicGroupChat(Context context, int groupId, String title, int conversation, int sitedId, Serializable content)
    {
        if (sitedId <= 0)
        {
            sitedId = MyApplication.getInstance().getCurSiteId();
        }
        // Cloud-file groups use their own key type; the JID still addresses the group id on the
        // resolved site.
        long sessionId = Message.makeKey(Constants.chatCloudFileType, groupId);
        JID toJid = new JID(groupId, sitedId, 0);
        startChatWithJid(context, sessionId, conversation, title, toJid, content, false, null);
    }

    /**
     * 启动云文件群会话界面，可指定返回标志
     */
    public static void startPublicGroupChatWithFlag(Context context, int groupId, String title, int conversation, int sitedId, Serializable content,
            boolean needBackReturn)
    {
        if (sitedId <= 0)
        {
            sitedId = MyApplication.getInstance().getCurSiteId();
        }
        // Same as startPublicGroupChat apart from the forwarded back-return flag.
        long sessionId = Message.makeKey(Constants.chatCloudFileType, groupId);
        JID toJid = new JID(groupId, sitedId, 0);
        startChatWithJid(context, sessionId, conversation, title, toJid, content, needBackReturn, null);
    }

    /**
     * 启动会议相关的聊天界面
     */
    public static void startChatWithConf(Context context, long sessionId, String title, int conversation, JID toJid, boolean noSendMsg, int confId)
    {
        // Unlike startChatActivity, this sends the conversation as given without a local lookup
        // and never adds NEW_TASK, so it needs an Activity context.
        Intent intent = new Intent("com.sellelor.uc.action.chat");
        intent.putExtra("extra_session_id", sessionId);
        intent.putExtra("extra_session_title", title);
        intent.putExtra("extra_conversation", conversation);
        intent.putExtra("extra_chat_tojid", toJid);
        intent.putExtra("no_send_msg", noSendMsg);
        intent.putExtra("extra_conf_id", confId);
        // setFlags replaces any flags on the intent instead of adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /*
     * 发起群组会话。
     */
    public static void startChatWithContacts(Context context, List<Contacter> pickedList, Serializable content, int source, boolean isMultiGroup, String group_name)
    {
        // The method returns only when there are no picks and no group name; a named group with no
        // picks goes on with an empty list.
        if ((pickedList == null || pickedList.size() <= 0) && TextUtils.isEmpty(group_name))
        {
            return;
        }
        if (pickedList == null)
        {
            pickedList = new ArrayList<Contacter>();
        }

        // 只选中一个联系人时直接进入单聊界面
        if (pickedList.size() == 1 && group_name == null)
        {
            Contacter contacter = pickedList.get(0);
            if (contacter != null)
            {
                ChatSessionHelper.startSingleChat(context, contacter.contacterId, contacter.name, 0, contacter.siteId,content);

                if (context instanceof Activity)
                {
                    ((Activity) context).finish();
                }
            }
        }
        else
        {
            final UserInfo user = MyApplication.getInstance().getCurrentUser();

            /*
             * 如果确定只有两个人，且有一个是自己。
             * 如果是双人组，则直接返回。
             */
            if (!pickedList.contains(user))
            {
                pickedList.add(0, user);
            }
            else
            {
                // When the user is already picked and exactly two entries remain with no name, the
                // entry at index 1 is treated as the peer and a single chat opens instead of a
                // group.
                if(pickedList.size() == 2 && group_name == null)
                {
                    Contacter contacter = pickedList.get(1);
                    if (contacter != null)
                    {
                        ChatSessionHelper.startSingleChat(context, contacter.contacterId, contacter.name, 0, contacter.siteId,content);

                        if (context instanceof Activity)
                        {
                            ((Activity) context).finish();
                        }
                        return;
                    }
                }
            }

            // Every other case creates the group asynchronously on the common pool; the list now
            // includes the current user, and the group name goes in as the remark.
            new StartGroupChatTask(context, 0, source, isMultiGroup, content).setRemark(group_name).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, pickedList);
        }
    }

    /**
     * 通用消息列表页启动
     */
    public static void startCommonMsgList(Context context, long sessionId, String title, int conversation)
    {
        Intent intent = new Intent(context, CommonMsgListActivity.class);
        intent.putExtra("extra_session_id", sessionId);
        intent.putExtra("extra_session_title", title);
        // Only a negative value triggers the stored lookup here; 0 is sent as is.
        if (conversation < 0)
        {
            SessionInfo sessionInfo = SessionMgr.getInstance().getSessionInfoFromLocal(sessionId);
            if (sessionInfo != null)
            {
                conversation = sessionInfo.getConversation();
            }
            else
            {
                conversation = 0;
            }
        }
        intent.putExtra("extra_conversation", conversation);

        // setFlags discards any other flags, and there is no NEW_TASK flag, so the caller needs an
        // Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * 点击进入会议详情.
     */
    public static void showConferenceMsg(final Context context, final SessionInfo info)
    {
        if (info == null)
        {
            return;
        }
        // The iCalendar text is read before the branch because both the conference fetch and the
        // direct details screen use it.
        final String icalendar = MessageHelper.getIcalendar(info.lastMsg);
        Message lastMsg = info.lastMsg;
        // Conference and conference-summary messages open the conference chat; all other last
        // messages, including a missing one, open the details screen.
        if (lastMsg != null && (lastMsg.isConfMessage() || lastMsg.isConfSummaryMessage()))
        {
            AsyncTask<Void, Void, ReturnMessage> asyncTask = new AsyncTask<Void, Void, ReturnMessage>()
            {
                @Override
                protected ReturnMessage doInBackground(Void... params)
                {
                    LogUtil.debug(ChatSessionHelper.class.getSimpleName(), "getIdentify:  " + info.getSessionId());
                    // The network or database lookup runs off the main thread; 0L is passed as the
                    // second argument.
                    return ConferenceManager2.getInstance().getConf(info.getSessionId(), 0L, icalendar);
                }

                @Override
                protected void onPostExecute(ReturnMessage result)
                {
                    super.onPostExecute(result);
                    // A failed or null result is dropped silently, with no user feedback.
                    if (result != null && result.isSuccess())
                    {
                        Conference conference = (Conference) result.body;
                        // Whether the current user can invite is passed as ConfChatTask's autoJoin
                        // flag.
                        boolean isConfHost = conference.canInvite(MyApplication.getInstance().getAppUserId());
                        new ConfChatTask(context, conference, isConfHost).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        // This sets the state of this session's conference-chat messages to 4 on
                        // the main thread, and a failure is only logged.
                        ReturnMessage returnMsg = AppFactory.getMessageDAO().updateState(info.getChatSessionId(), Constants.CONF_CHAT_TYPE, 4);
                        if (!returnMsg.isSuccess())
                        {
                            LogUtil.e(ChatSessionHelper.class.getSimpleName(), "showConferenceMsg updateState error");
                        }
                    }
                }
            };
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            // No background fetch is needed here; the details screen gets the session id and the
            // iCalendar text directly.
            IntentUtil.openConferenceMsg(context, info.getSessionId(), 0L, 0, icalendar, null);
        }
    }

    /**
     * 公告消息列表页启动
     */
    public static void startAppMsgList(Context context, long sessionId, String title, int conversation, JID toJid)
    {
        Class<?> activityclass = AppMsgListActivity.class;
        // The cast keeps only the low 32 bits of the session id, and those decide whether the BBS
        // screen replaces the app message list.
        if (BBSUtil.isBBSId((int) sessionId))
        {
            activityclass = IBroadActivity.class;
        }

        Intent intent = new Intent(context, activityclass);
        intent.putExtra("extra_session_id", sessionId);
        intent.putExtra("extra_session_title", title);
        intent.putExtra("extra_chat_tojid", toJid);
        // Only a negative conversation triggers the stored lookup; 0 is kept.
        if (conversation < 0)
        {
            SessionInfo sessionInfo = SessionMgr.getInstance().getSessionInfoFromLocal(sessionId);
            if (sessionInfo != null)
            {
                conversation = sessionInfo.getConversation();
            }
            else
            {
                conversation = 0;
            }
        }
        intent.putExtra("extra_conversation", conversation);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * 启动服务号消息列表界面
     */
    public static void startServiceChat(Context context, int srvId, String title, int atType, int siteId)
    {
        if (siteId <= 0)
            siteId = MyApplication.getInstance().getCurSiteId();
        // The service key combines the api app id with the service id, and atType travels as the
        // conversation value.
        startAppMsgList(context, Message.makeKey(Constants.apiAppId, srvId), title, atType, new JID(srvId, siteId, 0));
    }

    /**
     * 启动单人语音通话界面
     */
    public static void startSingleAudioChat(Context context, UserEntity myself, UserEntity peer, long sessionId, int conversation, String confId)
    {
        LogUtil.debug(ChatSessionHelper.class.getSimpleName(), "startSingleAudioChat start actvity");
        Intent intent = new Intent("com.sellelor.uc.action.call");
        intent.putExtra("extra_myself_entity", myself);
        intent.putExtra("extra_peer_entity", peer);
        intent.putExtra("extra_session_id", sessionId);

        // The conference id goes along only when the caller is the recipient; Integer.valueOf
        // throws NumberFormatException for non-numeric text.
        if (myself.getUserType() == UserType.Recipient && confId != null)
        {
            intent.putExtra("extra_conf_id", Integer.valueOf(confId));
        }

        // A negative conversation is replaced by the stored value, or by 0 if the session is
        // unknown.
        if (conversation < 0)
        {
            SessionInfo sessionInfo = SessionMgr.getInstance().getSessionInfoFromLocal(sessionId);
            if (sessionInfo != null)
            {
                conversation = sessionInfo.getConversation();
            }
            else
            {
                conversation = 0;
            }
        }
        intent.putExtra("extra_conversation", conversation);
        // NEW_TASK is always added, so any context type can start the call screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 启动群组音视频通话界面
     */
    public static void startGroupMediaCallChat(Context context, UserEntity myself, GroupEntity group, long sessionId, String confId, boolean onlyAdminCanInvite,
            boolean isGroupAdmin)
    {
        LogUtil.debug(ChatSessionHelper.class.getSimpleName(), "startGroupMediaCallChat start actvity");
        Intent intent = new Intent("com.sellelor.uc.action.call");
        intent.putExtra("extra_myself_entity", myself);
        intent.putExtra("extra_group_entity", group);
        intent.putExtra("extra_session_id", sessionId);
        intent.putExtra("extra_only_admin_can_invite", onlyAdminCanInvite);
        intent.putExtra("extra_is_group_admin", isGroupAdmin);

        // Integer.valueOf throws NumberFormatException if confId is not numeric.
        if (confId != null)
        {
            intent.putExtra("extra_conf_id", Integer.valueOf(confId));
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
