package com.sellelor.uc.base.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PatternMatcher;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.biz.conf.ConfSummary;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.msgmgr.FileComments;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.receiver.PhoneStateReceiver;
import com.sellelor.uc.thrift.SessionTopContent;
import com.sellelor.uc.thrift.SyncMessageId;

import java.io.Serializable;

/**
 * Holds no state; every member is static, and all sending and registering goes through the three
 * LocalBroadcastManager wrappers at the end, which use MyApplication.getInstance() as the context.
 */
public class BroadcastHelper {

    /**
     * 广播新消息
     * 
     * @param msg 消息对象
     */
    public static void broadcastNewMsg(Message msg) {
        // The URI path /message/<high>/<low> comes from the message's getSessionIdHigh and
        // getSessionIdInt values. It is the same form that broadcastClearMsg builds from a long
        // session id, so a receiver registered on that prefix sees only this session's events. msg
        // must be non-null because it is dereferenced here.
        Intent intent = new Intent("com.sellelor.uc.action.newmsg");
        intent.putExtra("extra_message", msg);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/message/" + msg.getSessionIdHigh() + "/" + msg.getSessionIdInt()));
        sendLocalBroadcast(intent);
    }

    /**
     * 以指定action广播消息
     */
    public static void broadcastMsgAction(String action, Message message) {
        // Same extra and URI as broadcastNewMsg, but the caller chooses the action. Because the
        // intent carries data, a receiver needs a filter with both this action and a gnet URI, for
        // example one built by registerActionDataReceiver.
        Intent intent = new Intent(action);
        intent.putExtra("extra_message", message);
        intent.setData(Uri.parse(
                "gnet://com.sellelor.uc/message/" + message.getSessionIdHigh() + "/" + message.getSessionIdInt()));
        sendLocalBroadcast(intent);
    }
    
    /**
     * 广播会议通知
     * 
     * @param msg 消息对象
     */
    public static void broadcastConfMsg(Message msg, Conference conference, int contacterId, String broadAction) {
        // conference must be non-null, since startTime and eventId are read directly. The path
        // /conf/<eventId> is the prefix registerConfInviteReceiver filters on, so this reaches
        // those receivers only when broadAction is confInvite, confUpdate or confForward.
        Intent intent = new Intent(broadAction);
        intent.putExtra("extra_message", msg);
        intent.putExtra("extra_conference", conference);
        intent.putExtra("extra_user_id", contacterId);
        intent.putExtra("extra_conference_start_time", conference.startTime);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/conf/" + conference.eventId));
        sendLocalBroadcast(intent);
    }

    /**
     * 接收周期会议单例排除
     *
     * @param receiver 接收器
     * @param parentEventId 会议父id
     */
    public static void registerConfExcludeReceiver(BroadcastReceiver receiver, String parentEventId) {
        // With a parentEventId, the filter takes only intents whose URI path starts with
        // /recconf/exclude/<parentEventId>, the form broadcastRecConfExclude sends. Matching is by
        // prefix, so id 12 also admits /recconf/exclude/123.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.recConfExclude");

        // When parentEventId is null, no data rule is added. IntentFilter then accepts only
        // intents that carry no data URI.
        if (parentEventId != null) {
            // 添加周期会议排除URI
            Uri uri = Uri.parse("gnet://com.sellelor.uc/recconf/exclude/" + parentEventId);
            // A null port lets the authority match any port. Scheme, host and path must all match
            // the intent's URI.
            filter.addDataAuthority(uri.getHost(), null);
            filter.addDataScheme(uri.getScheme());
            filter.addDataPath(uri.getPath(), PatternMatcher.PATTERN_PREFIX);
        }
        registerLocalReceiver(receiver, filter);
    }

    /**
     * 广播周期会议单例排除
     *
     * @param msg           消息对象
     * @param parentEventId 会议父id
     * @param oriEventId    会议原start时间
     * @param eventId       会议id
     * @param contacterId   操作者id
     */
    public static void broadcastRecConfExclude(Message msg, long parentEventId, long oriEventId, long eventId, int contacterId, String broadAction) {
        // The filter from registerConfExcludeReceiver matches only when broadAction is the
        // recConfExclude action it registers. oriEventId is sent as extra_ori_start_time, the same
        // key the cancel, reject and accept broadcasts use.
        Intent intent = new Intent(broadAction);
        intent.putExtra("extra_message", msg);
        intent.putExtra("extra_parent_event_id", parentEventId);
        intent.putExtra("extra_user_id", contacterId);
        intent.putExtra("extra_ori_start_time", oriEventId);
        intent.putExtra("extra_event_id", eventId);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/recconf/exclude/" + parentEventId));
        sendLocalBroadcast(intent);
    }

    /**
     * 简单的Action广播
     */
    public static void sendBroadcastAction(String action) {
        // The intent has no data URI, so it reaches action-only filters such as those from
        // registerCustomActionReceiver, but not filters that carry a data rule.
        sendLocalBroadcast(new Intent(action));
    }

    /**
     * 接收共享周期会议单例排除
     * 
     * @param receiver 接收器
     */
    public static void registerShareRecConfExcludeReceiver(BroadcastReceiver receiver) {
        // Action-only filter, so it takes shareRecConfExclude intents only when they are sent
        // without a data URI.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.shareRecConfExclude");

        registerLocalReceiver(receiver, filter);
    }

    /**
     * 接收周期会议单例排除，以及共享周期会议后的排除
     *
     * @param receiver 接收器
     */
    public static void registerRecurrentExcludeReceiver(BroadcastReceiver receiver) {
        // An empty parent id filters on the path prefix every parent shares; the notices carry that
        // address, so a filter without one would not take them.
        registerConfExcludeReceiver(receiver, "");
        // Adds a second filter for the same receiver. A single unregisterLocalReceiver call
        // removes both filters.
        registerShareRecConfExcludeReceiver(receiver);
    }

    /**
     * 广播订阅号新消息
     *
     * @param msg 消息对象
     */
    public static void broadcastOaStateNewMsg(Message msg) {
        // No data URI is set. Every action-only receiver for this action gets each message
        // whatever its session, and must read extra_message to tell them apart.
        Intent intent = new Intent("com.sellelor.uc.action.oastate.newmsg");
        intent.putExtra("extra_message", msg);
        sendLocalBroadcast(intent);
    }

    /**
     * 广播应用事件未读数
     *
     * @param msg 消息对象
     */
    public static void broadcastAppEventNumber(Message msg) {
        // As with the subscription broadcast, the message travels only in extra_message, and
        // receivers filter by action alone.
        Intent intent = new Intent("com.sellelor.uc.action.app.eventnumber");
        intent.putExtra("extra_message", msg);
        sendLocalBroadcast(intent);
    }
    /**
     * 广播应用事件更改
     *
     * @param msg 消息对象
     */
    public static void broadcastAppChangeEvent(Message msg) {
        Intent intent = new Intent("com.sellelor.uc.action.app.change.event");
        intent.putExtra("extra_message", msg);
        sendLocalBroadcast(intent);
    }

    /**
     * 广播最近联系人刷新
     *
     * @param sessionId 会话id
     */
    public static void broadcastRefreshConversation(long sessionId, int conversation) {
        // Receivers cannot filter by session here; they must compare extra_session_id themselves.
        // The caller's conversation int is passed through untouched.
        Intent intent = new Intent("com.sellelor.uc.action.refreshConversation");
        intent.putExtra("extra_session_id", sessionId);
        intent.putExtra("extra_conversation", conversation);
        sendLocalBroadcast(intent);
    }

    /**
     * 广播新会话
     *
     * @param sessioninfo 会话对象
     */
    public static void broadcastNewSession(SessionInfo sessioninfo) {
        // A null session is dropped silently, so no receiver is woken with a missing extra.
        if (sessioninfo == null) {
            return;
        }
        Intent intent = new Intent("com.sellelor.uc.action.newSession");
        intent.putExtra("extra_session_info", sessioninfo);
        sendLocalBroadcast(intent);
    }

    public static void broadcastCloudAuthRefresh() {
        // Pure signal with no extras or URI; receivers only learn that the refresh happened.
        Intent intent = new Intent("com.sellelor.uc.action.cloudAuthRefresh");
        sendLocalBroadcast(intent);
    }

    /**
     * 广播删除消息
     *
     * @param sessionId 会话id
     */
    public static void broadcastDelMsg(long sessionId) {
        // Unlike broadcastClearMsg, this sets no URI, so session-scoped filters never see it. The
        // session travels only as an extra.
        Intent intent = new Intent("com.sellelor.uc.action.delMsg");
        intent.putExtra("extra_session_id", sessionId);
        sendLocalBroadcast(intent);
    }

    /**
     * 广播消息撤销
     * @param sessionId 会话id
     * @param seq 消息seq
     */
    public static void broadcastRevocation(long sessionId, long seq) {
        // The sequence number goes under the plain key "seq", not an extra_-prefixed key, so
        // receivers must read that exact name.
        Intent intent = new Intent("com.sellelor.uc.action.revocation");
        intent.putExtra("seq", seq);
        intent.putExtra("extra_session_id", sessionId);
        sendLocalBroadcast(intent);
    }

    /**
     * 广播更新会议Mf状态
     *
     * @param sessionId 会议id
     */
    public static void broadcastUpdateTudouConfMf(long sessionId, boolean isAllow, boolean isMember, String uid, boolean isLocal) {
        // The id is stored as extra_conf_id, while most other broadcasts use extra_session_id. The
        // three flags and uid are passed through as given.
        Intent intent = new Intent("com.sellelor.uc.action.updateTudouConfMf");
        intent.putExtra("extra_conf_id", sessionId);
        intent.putExtra("mf_is_allow", isAllow);
        intent.putExtra("mf_is_member", isMember);
        intent.putExtra("mf_uid", uid);
        intent.putExtra("mf_is_local", isLocal);
        sendLocalBroadcast(intent);
    }

    public static void broadcastRefreshTudouConfMf() {
        // Carries no extras; receivers reload whatever state they need.
        Intent intent = new Intent("com.sellelor.uc.action.refreshTudouConfMf");
        sendLocalBroadcast(intent);
    }

    /**
     * 广播更新会话新消息数
     *
     * @param sessionId 会话id
     * @param newMsgNum 新消息数
     */
    public static void broadcastUpdateMsgNum(long sessionId, int newMsgNum) {
        // The count uses the same extra_newmsg_num key as broadcastNewMsgNumber, but under a
        // different action and together with a session id.
        Intent intent = new Intent("com.sellelor.uc.action.updateMsgNum");
        intent.putExtra("extra_session_id", sessionId);
        intent.putExtra("extra_newmsg_num", newMsgNum);
        sendLocalBroadcast(intent);
    }

    /**
     * 广播更新Mf会话归档状态
     *
     * @param sessionId  会话id
     * @param isArchived 是否归档会话
     */
    public static void broadcastTudouMfArchived(long sessionId, boolean isArchived) {
        // Action-only broadcast, so receivers pick the session out of extra_session_id.
        Intent intent = new Intent("com.sellelor.uc.action.updateTudouMfArchived");
        intent.putExtra("extra_session_id", sessionId);
        intent.putExtra("is_archived", isArchived);
        sendLocalBroadcast(intent);
    }

    /**
     * 广播更新Mf会话删除状态
     *
     * @param sessionId 会话id
     */
    public static void broadcastTudouMfDeleted(long sessionId, boolean isDeleted) {
        // Same shape as the archive broadcast, with the flag under is_deleted.
        Intent intent = new Intent("com.sellelor.uc.action.updateTudouMfDeleted");
        intent.putExtra("extra_session_id", sessionId);
        intent.putExtra("is_deleted", isDeleted);
        sendLocalBroadcast(intent);
    }

    /**
     * 广播会话是否被@的标志
     * 
     * @param sessionId 会话id
     * @param atFlag 是否被@标志
     */
    public static void broadcastAtFlag(long sessionId, boolean atFlag) {
        // No URI is set; every receiver of updateAtFlag gets all sessions' flag changes.
        Intent intent = new Intent("com.sellelor.uc.action.updateAtFlag");
        intent.putExtra("extra_session_id", sessionId);
        intent.putExtra("extra_at_flag", atFlag);
        sendLocalBroadcast(intent);
    }

    /**
     * 广播删除选中条目
     * 
     * @param item 选中的条目
     */
    public static void broadcastSelectedItemDelete(Serializable item) {
        // Any Serializable is accepted. Receivers must cast extra_deleted_item back to the type
        // the sender used.
        Intent intent = new Intent("com.sellelor.uc.action.selectedItemDelete");
        intent.putExtra("extra_deleted_item", item);
        sendLocalBroadcast(intent);
    }

    /**
     * 广播清空消息
     * 
     * @param sessionId 会话id
     */
    public static void broadcastClearMsg(long sessionId) {
        String uri = "gnet://com.sellelor.uc/message/" + (int) (sessionId >> 32) + "/" + (int) sessionId;
        Intent intent = new Intent("com.sellelor.uc.action.clearMsg");
        // This URI is what registerClearMsgReceiver matches as a path prefix. The long id is also
        // kept whole in the extra.
        intent.setData(Uri.parse(uri));
        intent.putExtra("extra_session_id", sessionId);
        sendLocalBroadcast(intent);
    }

    /**
     * 广播文件消息
     * 
     * @param msg 消息对象
     */
    public static void broadcastFileStateMsg(Message msg) {
        // Uses the same session URI as broadcastNewMsg, so one session-scoped filter can add this
        // action too.
        Intent intent = new Intent("com.sellelor.uc.action.fileStateMsg");
        intent.putExtra("extra_message", msg);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/message/" + msg.getSessionIdHigh() + "/" + msg.getSessionIdInt()));
        sendLocalBroadcast(intent);
    }
    
    /**
     * 广播新消息ack
     * 
     * @param sessionId 会话id
     * @param autoAck 消息ack
     */
    public static void broadcastAck(long sessionId, Message autoAck) {
        // The URI comes only from sessionId, split as in broadcastClearMsg. The ack message itself
        // goes under extra_message.
        Intent intent = new Intent("com.sellelor.uc.action.ack");
        intent.putExtra("extra_message", autoAck);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/message/" + (int) (sessionId >> 32) + "/" + (int) sessionId));
        sendLocalBroadcast(intent);
    }

    /**
     * 广播会议取消消息
     */
    public static void broadcastConfCancel(long eventId, long oriEventId, Conference conference, int contacterId) {
        // The path /confcancel/<eventId> is what registerConfCancelReceiver builds from its
        // confId. The actor goes under extra_contacter_id, whereas broadcastConfMsg uses
        // extra_user_id.
        Intent intent = new Intent("com.sellelor.uc.action.confCancel");
        intent.putExtra("extra_event_id", eventId);
        intent.putExtra("extra_conference", conference);
        intent.putExtra("extra_ori_start_time", oriEventId);
        intent.putExtra("extra_contacter_id", contacterId);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/confcancel/" + eventId));
        sendLocalBroadcast(intent);
    }

    /**
     * 广播置顶会话
     * 
     * @param id 消息id
     * @param content 置顶内容
     */
    public static void broadcastTopSession(SyncMessageId id, SessionTopContent content) {
        // Uses bare keys "id" and "content" rather than extra_-prefixed ones, and sets no URI.
        Intent intent = new Intent("com.sellelor.uc.action.topsession");
        intent.putExtra("id", id);
        intent.putExtra("content", content);
        sendLocalBroadcast(intent);
    }

    /**
     * 广播免打扰
     * 
     * @param groupId 变化的群组id
     */
    public static void broadcastNoDisturb(boolean pullFromServer, int groupId) {
        Intent intent = new Intent("com.sellelor.uc.action.nodisturb");
        intent.putExtra("extra_no_disturb", pullFromServer);
        intent.putExtra("extra_group_id", groupId);
        sendLocalBroadcast(intent);
    }

    /**
     * 广播@消息已读
     * 
     * @param sessionId 会话id
     * @param message @消息
     */
    public static void broadcastAtMsgReaded(long sessionId, long message) {
        Intent intent = new Intent("com.sellelor.uc.action.atMsgReaded");
        // The long is boxed and placed in a Bundle as a Serializable under extra_at_message, then
        // copied into the intent's extras.
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_at_message", message);
        intent.putExtras(bundle);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/message/" + (int) (sessionId >> 32) + "/" + (int) sessionId));
        sendLocalBroadcast(intent);
    }

    /**
     * 广播拒绝参加会议
     */
    public static void broadcastConfReject(long eventId, long oriEventId, Conference conference, int contacterId) {
        // The path /confreject/<eventId> matches the prefix registerConfRejectReceiver adds for
        // the same id.
        Intent intent = new Intent("com.sellelor.uc.action.confReject");
        intent.putExtra("extra_conference", conference);
        intent.putExtra("extra_event_id", eventId);
        intent.putExtra("extra_ori_start_time", oriEventId);
        intent.putExtra("extra_contacter_id", contacterId);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/confreject/" + eventId));
        sendLocalBroadcast(intent);
    }

    /**
     * 广播会议呼叫状态
     * 
     * @param msg 呼叫状态消息
     */
    public static void broadcastCallOutState(Message msg) {
        // Uses its own extra key, extra_conference_call_out_state_msg, rather than extra_message.
        // Receivers register through registerCallOutStateReceiver.
        Intent intent = new Intent("com.sellelor.uc.action.calloutstate");
        intent.putExtra("extra_conference_call_out_state_msg", msg);
        sendLocalBroadcast(intent);
    }

    /**
     * 广播参加会议
     */
    public static void broadcastConfAccept(long eventId, long oriEventId, Conference conference, int contacterId) {
        // The path /confaccept/<eventId> matches the prefix registerConfAcceptReceiver adds for
        // the same id.
        Intent intent = new Intent("com.sellelor.uc.action.confAccept");
        intent.putExtra("extra_conference", conference);
        intent.putExtra("extra_event_id", eventId);
        intent.putExtra("extra_ori_start_time", oriEventId);
        intent.putExtra("extra_contacter_id", contacterId);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/confaccept/" + eventId));
        sendLocalBroadcast(intent);
    }

    /**
     * 广播群更新
     * 
     * @param msg 群更新消息
     */
    public static void broadcastGroupUpdate(Message msg) {
        // The URI is keyed by msg.to.userID, so msg and its to field must be non-null. Receivers
        // register that path with registerGroupUpdateReceiver.
        Intent intent = new Intent("com.sellelor.uc.action.groupUpdate");
        intent.putExtra("extra_message", msg);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/group/update/" + msg.to.userID));
        sendLocalBroadcast(intent);
    }

    /**
     * 广播新评论
     */
    public static void broadcastNewComment(long sessionId, FileComments comment) {
        // The URI is keyed by the comment's fileId, giving the same /document/<fileId> path that
        // broadcastDocDel uses.
        Intent intent = new Intent("com.sellelor.uc.action.newComment");
        intent.putExtra("extra_comment", comment);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/document/" + comment.fileId));
        sendLocalBroadcast(intent);
    }

    /**
     * 广播会议纪要创建
     * 
     * @param summary 会议纪要
     */
    public static void broadcastSummaryCreate(ConfSummary summary) {
        // A null summary is ignored. The create URI stops at the event id.
        if (summary == null) {
            return;
        }

        Intent intent = new Intent("com.sellelor.uc.action.summaryCreate");
        intent.putExtra("extra_conference_summary", summary);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/confsummary/" + summary.eventId));
        sendLocalBroadcast(intent);
    }

    /**
     * 广播会议纪要更新
     * 
     * @param summary 会议纪要
     */
    public static void broadcastSummaryUpdate(ConfSummary summary) {
        Intent intent = new Intent("com.sellelor.uc.action.summaryUpdate");
        intent.putExtra("extra_conference_summary", summary);
        // The update URI appends the summary id, so a /confsummary/<eventId> prefix takes both
        // create and update for that event, while /confsummary/<eventId>/<summaryId> narrows to
        // one summary. summary must be non-null here, unlike in broadcastSummaryCreate.
        intent.setData(Uri.parse("gnet://com.sellelor.uc/confsummary/" + summary.eventId + "/" + summary.summaryId));
        sendLocalBroadcast(intent);
    }

    /**
     * 广播文档删除
     * 
     * @param fileId 文件id
     * @param msg 文件删除消息
     */
    public static void broadcastDocDel(long fileId, Message msg) {
        // The file id is both an extra and the URI path, so document-scoped filters and
        // action-only readers of extra_file_id both work.
        Intent intent = new Intent("com.sellelor.uc.action.docDel");
        intent.putExtra("extra_file_id", fileId);
        intent.putExtra("extra_message", msg);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/document/" + fileId));
        sendLocalBroadcast(intent);
    }

    /**
     * 广播名片更新
     * 
     * @param contacter 联系人
     */
    public static void broadcastCardUpdate(Contacter contacter) {
        Intent intent = new Intent("com.sellelor.uc.action.cardUpdate");
        intent.setData(Uri.parse("gnet://com.sellelor.uc/contacter/" + contacter.contacterId));
        // The cast selects putExtra's Parcelable overload, so receivers read the contact back with
        // getParcelableExtra.
        intent.putExtra("extra_contacter", (Parcelable) contacter);
        sendLocalBroadcast(intent);
    }

    /**
     * 广播会话title信息
     */
    public static void broadcastTitleUpdate(long sessionId, String title, String avatar) {
        // Title and avatar may be null; the URI uses the same high/low split as broadcastClearMsg.
        Intent intent = new Intent("com.sellelor.uc.action.titleUpdate");
        intent.putExtra("extra_session_title", title);
        intent.putExtra("extra_session_id", sessionId);
        intent.putExtra("extra_session_avatar", avatar);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/message/" + (int) (sessionId >> 32) + "/" + (int) sessionId));
        sendLocalBroadcast(intent);
    }

    public static void broadcastDeptUpdate(int deptId) {
        Intent intent = new Intent("com.sellelor.uc.action.deptUpdate");
        // The department id alone makes up the path, which registerDeptUpdateReceiver matches by
        // prefix.
        intent.setData(Uri.parse("gnet://com.sellelor.uc/department/" + deptId));
        sendLocalBroadcast(intent);
    }

    /**
     * 注册广播接收器
     * 
     * @param context 上下文
     * @param receiver 接收器
     * @param action 广播action
     * @param dataUriString 广播数据uri
     */
    public static void registerActionDataReceiver(Context context, BroadcastReceiver receiver, String action, String dataUriString) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);

        // A null URI leaves an action-only filter, which matches only intents sent without data.
        if (dataUriString != null) {
            Uri uri = Uri.parse(dataUriString);
            filter.addDataAuthority(uri.getHost(), null);
            filter.addDataScheme(uri.getScheme());
            filter.addDataPath(uri.getPath(), PatternMatcher.PATTERN_PREFIX);
        }

        registerLocalReceiver(receiver, filter);
    }

    /**
     * 接收群更新
     */
    public static void registerGroupUpdateReceiver(Context context, BroadcastReceiver receiver, String dataUri) {
        // dataUri must be non-null: there is no null check, and Uri.parse throws on null.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.groupUpdate");

        Uri uri = Uri.parse(dataUri);
        filter.addDataAuthority(uri.getHost(), null);
        filter.addDataScheme(uri.getScheme());
        filter.addDataPath(uri.getPath(), PatternMatcher.PATTERN_PREFIX);
        registerLocalReceiver(receiver, filter);
    }

    /**
     * 接收清空消息
     */
    public static void registerClearMsgReceiver(Context context, BroadcastReceiver receiver, String dataUri) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.clearMsg");

        Uri uri = Uri.parse(dataUri);
        filter.addDataAuthority(uri.getHost(), null);
        filter.addDataScheme(uri.getScheme());
        filter.addDataPath(uri.getPath(), PatternMatcher.PATTERN_PREFIX);
        registerLocalReceiver(receiver, filter);
    }

    /**
     * 接收联系人名片更新
     * 
     * @param contacterId 名片数据uri
     */
    public static void registerCardUpdateReceiver(Context context, BroadcastReceiver receiver, String contacterId) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.cardUpdate");

        if (contacterId != null) {
            Uri uri = Uri.parse(contacterId);
            filter.addDataAuthority(uri.getHost(), null);
            filter.addDataScheme(uri.getScheme());
            filter.addDataPath(uri.getPath(), PatternMatcher.PATTERN_PREFIX);
        } else {
            // With no id, a scheme-only rule matches every cardUpdate, since each one carries a
            // gnet URI. A filter with no data rule would match none of them.
            filter.addDataScheme("gnet");
        }

        registerLocalReceiver(receiver, filter);
    }

    /**
     * 接收部门更新
     * 
     * @param deptId 部门数据uri
     */
    public static void registerDeptUpdateReceiver(Context context, BroadcastReceiver receiver, String deptId) {
        // deptId must be a full non-null URI string, as in registerDeptUpdateReceiver's callers'
        // /department/<id> form.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.deptUpdate");

        Uri uri = Uri.parse(deptId);
        filter.addDataAuthority(uri.getHost(), null);
        filter.addDataScheme(uri.getScheme());
        filter.addDataPath(uri.getPath(), PatternMatcher.PATTERN_PREFIX);
        registerLocalReceiver(receiver, filter);
    }

    /**
     * 接收会议拒绝、接受、邀请
     */
    public static void registerConfReceivers(BroadcastReceiver receiver, String confId) {
        // Registers three separate filters on one receiver, each built from the same confId. A
        // null confId makes all three action-only.
        registerConfRejectReceiver(receiver, confId);
        registerConfAcceptReceiver(receiver, confId);
        registerConfInviteReceiver(receiver, confId);
    }

    /**
     * 接收会议拒绝、接受
     */
    public static void registerConfReplyReceiver(BroadcastReceiver receiver, String confId) {
        registerConfRejectReceiver(receiver, confId);
        registerConfAcceptReceiver(receiver, confId);
    }

    /**
     * 接收会议取消
     */
    public static void registerConfCancelReceiver(BroadcastReceiver receiver, String confId) {
        // The confId is appended to /confcancel/, matching the path broadcastConfCancel builds
        // from eventId.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.confCancel");

        if (confId != null) {
            // 添加会议取消URI
            Uri uri = Uri.parse("gnet://com.sellelor.uc/confcancel/" + confId);
            filter.addDataAuthority(uri.getHost(), null);
            filter.addDataScheme(uri.getScheme());
            filter.addDataPath(uri.getPath(), PatternMatcher.PATTERN_PREFIX);
        }
        registerLocalReceiver(receiver, filter);
    }

    /**
     * 接收拒绝参加会议
     */
    public static void registerConfRejectReceiver(BroadcastReceiver receiver, String confId) {
        // Paired with broadcastConfReject, which builds its URI from eventId the same way.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.confReject");

        if (confId != null) {
            // 添加会议拒绝URI
            Uri uri = Uri.parse("gnet://com.sellelor.uc/confreject/" + confId);
            filter.addDataAuthority(uri.getHost(), null);
            filter.addDataScheme(uri.getScheme());
            filter.addDataPath(uri.getPath(), PatternMatcher.PATTERN_PREFIX);
        }
        registerLocalReceiver(receiver, filter);
    }
    
    /**
     * 接收参加会议
     */
    public static void registerConfAcceptReceiver(BroadcastReceiver receiver, String confId) {
        // Paired with broadcastConfAccept's /confaccept/<eventId> URI.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.confAccept");

        if (confId != null) {
            // 添加会议接受URI
            Uri uri = Uri.parse("gnet://com.sellelor.uc/confaccept/" + confId);
            filter.addDataAuthority(uri.getHost(), null);
            filter.addDataScheme(uri.getScheme());
            filter.addDataPath(uri.getPath(), PatternMatcher.PATTERN_PREFIX);
        }
        registerLocalReceiver(receiver, filter);
    }

    /**
     * 接收会议邀请、更新、转发
     */
    public static void registerConfInviteReceiver(BroadcastReceiver receiver, String conId) {
        // One filter carries three actions: an intent matches when its action is any of them and
        // its URI path starts with /conf/<conId>.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.confInvite");
        filter.addAction("com.sellelor.uc.action.confUpdate");
        filter.addAction("com.sellelor.uc.action.confForward");
        if (conId != null) {
            // 添加会议更新URI
            Uri uri = Uri.parse("gnet://com.sellelor.uc/conf/" + conId);
            filter.addDataAuthority(uri.getHost(), null);
            filter.addDataScheme(uri.getScheme());
            filter.addDataPath(uri.getPath(), PatternMatcher.PATTERN_PREFIX);
        }
        registerLocalReceiver(receiver, filter);
    }

    /**
     * 发送一条视频通知
     */
    public static void broadcastConfVideo(long conId) {
        // Sets only a URI and no extras. Receivers must use this exact action string and path
        // segment.
        Intent intent = new Intent("com.sellelor.uc.action.confvedio");
        intent.setData(Uri.parse("gnet://com.sellelor.uc/confvedio/" + conId));
        sendLocalBroadcast(intent);
    }

    /**
     * 发送一条文档删除通知
     * 
     * @param confSummary 会议纪要
     */
    public static void broadcastConfDelDoc(ConfSummary confSummary) {
        // confSummary must be non-null, because its eventId is read for the URI.
        Intent intent = new Intent("com.sellelor.uc.action.confdeldoc");
        intent.putExtra("extra_conference_summary", confSummary);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/confdeldoc/" + confSummary.eventId));
        sendLocalBroadcast(intent);
    }

    /**
     * 会议共享创建通知
     * 
     * @param shareId 共享id
     */
    public static void broadcastConfShareCreate(int shareId) {
        // The share id is the only payload, and no URI is set.
        Intent intent = new Intent("com.sellelor.uc.action.confshare.create");
        intent.putExtra("extra_share_id", shareId);
        sendLocalBroadcast(intent);
    }

    /**
     * 会议共享取消通知
     * 
     * @param shareId 共享id
     */
    public static void broadcastConfShareCancel(int shareId) {
        Intent intent = new Intent("com.sellelor.uc.action.confshare.cancel");
        intent.putExtra("extra_share_id", shareId);
        sendLocalBroadcast(intent);
    }

    /**
     * 广播来电
     * 
     * @param phoneNumber 来电号码
     */
    public static void broadcastPhoneIncoming(String phoneNumber) {
        // The number may be null; it is passed through unchanged under extra_phone_number.
        Intent intent = new Intent("com.sellelor.uc.action.phonestate.incoming");
        intent.putExtra("extra_phone_number", phoneNumber);
        sendLocalBroadcast(intent);
    }

    /**
     * 广播接听电话
     * 
     * @param phoneNumber 接听的号码
     */
    public static void broadcastPhoneAcceptCall(String phoneNumber) {
        // Shares the extra key with the incoming and outgoing broadcasts; only the action differs.
        Intent intent = new Intent("com.sellelor.uc.action.phonestate.acceptcall");
        intent.putExtra("extra_phone_number", phoneNumber);
        sendLocalBroadcast(intent);
    }

    /**
     * 广播去电
     * 
     * @param phoneNumber 去电号码
     */
    public static void broadcastPhoneOutgoing(String phoneNumber) {
        Intent intent = new Intent("com.sellelor.uc.action.phonestate.outgoing");
        intent.putExtra("extra_phone_number", phoneNumber);
        sendLocalBroadcast(intent);
    }

    /**
     * 接收来电
     */
    public static void registerPhoneIncomingReceiver(BroadcastReceiver receiver) {
        // Action-only, matching broadcastPhoneIncoming, which sets no URI.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.phonestate.incoming");
        registerLocalReceiver(receiver, filter);
    }

    /**
     * 注册电话状态广播接收器
     */
    public static void registerPhoneStateReceiver(PhoneStateReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerLocalReceiver(receiver, filter);
    }

    /**
     * 广播会话信息变化
     */
    public static void broadcastSessionChanged(int sessionType) {
        // Receivers tell kinds of change apart by extra_session_type.
        Intent intent = new Intent("com.sellelor.uc.action.session.changed");
        intent.putExtra("extra_session_type", sessionType);
        sendLocalBroadcast(intent);
    }

    /**
     * 接收会话信息变化
     */
    public static void registerSessionChangedReceiver(BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.session.changed");
        registerLocalReceiver(receiver, filter);
    }

    /**
     * 接收广播会议呼叫状态
     */
    public static void registerCallOutStateReceiver(Context context, BroadcastReceiver receiver) {
        // Matches broadcastCallOutState, which sends no URI.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.calloutstate");
        registerLocalReceiver(receiver, filter);
    }

    /**
     * 广播新消息数改变
     */
    public static void broadcastNewMsgNumber(int newMsgNum) {
        // A global count with no session id, unlike broadcastUpdateMsgNum.
        Intent intent = new Intent("com.sellelor.uc.action.newmsgnumber");
        intent.putExtra("extra_newmsg_num", newMsgNum);
        sendLocalBroadcast(intent);
    }

    public static void broadcastRefreshWebview() {
        // Plain action name without the com.sellelor.uc prefix; receivers must use this exact
        // string.
        Intent intent = new Intent("action_refresh_webview");
        sendLocalBroadcast(intent);
    }

    /**
     * 重新翻译消息
     * @param msg 消息
     */
    public static void broadcastRedoTranslateMsg(@Nullable Message msg, boolean isTranslate) {
        // A null message is dropped. The boolean goes under extra_is_return.
        if (msg == null) {
            return;
        }
        Intent intent = new Intent("com.sellelor.uc.action.redoTranslateMsg");
        intent.putExtra("extra_message", msg);
        intent.putExtra("extra_is_return", isTranslate);
        sendLocalBroadcast(intent);
    }

    /**
     *  语音转文字消息
     * @param msg 语音消息
     */
    public static void broadcastVoice2TxtMsg(@Nullable Message msg, boolean isTranslate) {
        // Same shape as broadcastRedoTranslateMsg, under the voice2TxtMsg action.
        if (msg == null) {
            return;
        }
        Intent intent = new Intent("com.sellelor.uc.action.voice2TxtMsg");
        intent.putExtra("extra_message", msg);
        intent.putExtra("extra_is_return", isTranslate);
        sendLocalBroadcast(intent);
    }

    /**
     * Action-only filter: it takes only intents of that action that carry no data URI.
     */
    public static void registerCustomActionReceiver(BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        registerLocalReceiver(receiver, filter);
    }

    /**
     * 本地广播注册
     */
    public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Registering the same receiver again adds another filter rather than replacing the first.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(receiver, filter);
    }

    /**
     * 取消本地广播注册
     */
    public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
        // Removes every filter registered for this receiver, including all filters added by the
        // combined register methods.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(receiver);
    }

    /**
     * 发送本地广播
     */
    public static void sendLocalBroadcast(Intent intent) {
        // LocalBroadcastManager posts delivery to the main thread, so receivers run after this
        // call returns. Its boolean result, whether any receiver matched, is discarded.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
    }

}
