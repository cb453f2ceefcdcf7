package com.sellelor.uc.base.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Parcelable;
import android.os.PatternMatcher;
import android.support.v4.content.LocalBroadcastManager;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.biz.conf.MeetingConfPart;
import com.sellelor.uc.biz.conf.TangConference;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.msgmgr.FileComments;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionInfo;

/**
 * 广播发送
 */
public class BroadcastUtil {

    private static final String TAG = "BroadcastUtil";

    /**
     * 通知有新的消息
     * @param msg 消息内容
     */
    public static void sendChatMsgBroadcast(Message msg) {
        Intent intent = new Intent("com.sellelor.uc.action.newmsg");
        intent.putExtra("extra_message", msg);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/message/" + msg.getSessionIdHigh()
                + "/" + msg.getSessionIdInt()));
        sendBroadcast(intent);
    }

    /**
     * 广播刷新会话消息列表
     * @param chatSessionID 会话ID
     * @param conversation 聊天类型
     */
    public static void refreshConversationBroadcast(long chatSessionID, int conversation) {
        // No data URI is set here, and under IntentFilter matching rules an intent without data
        // reaches only filters that declare no data scheme, so the URI-scoped register methods
        // below cannot pick this broadcast up.
        Intent intent = new Intent("com.sellelor.uc.action.refreshConversation");
        intent.putExtra("extra_session_id", chatSessionID);
        intent.putExtra("extra_conversation", conversation);
        sendBroadcast(intent);
    }

    /**
     * 通知有新的会话
     * @param sInfo 会话信息
     */
    public static void sendSessionBroadcast(SessionInfo sInfo) {
        Intent intent = new Intent("com.sellelor.uc.action.newSession");
        intent.putExtra("extra_session_info", sInfo);
        sendBroadcast(intent);
    }

    /**
     * 通知删除消息
     * @param chatSessionID 会话ID
     */
    public static void sendMsgDelBroadcast(long chatSessionID) {
        Intent intent = new Intent("com.sellelor.uc.action.delMsg");
        intent.putExtra("extra_session_id", chatSessionID);
        sendBroadcast(intent);
    }

    /**
     * 通知消息数更新
     * @param chatSessionID 会话ID
     * @param newMsgNum 消息数
     */
    public static void sendMsgNumUpdateBroadcast(long chatSessionID, int newMsgNum) {
        Intent intent = new Intent("com.sellelor.uc.action.updateMsgNum");
        intent.putExtra("extra_session_id", chatSessionID);
        intent.putExtra("extra_newmsg_num", newMsgNum);
        sendBroadcast(intent);
    }

    /**
     * 通知会话的消息被清空
     * @param chatSessionID 会话ID
     */
    public static void sendMsgClearBroadcast(long chatSessionID) {
        // The 64-bit session id is split into its high and low 32 bits for the path. Example:
        // 0x0000000500000007 (21474836487) yields ".../message/5/7"; when bit 31 is set the low
        // half prints negative, so 0x00000001FFFFFFFF yields ".../message/1/-1".
        String sessionUri = "gnet://com.sellelor.uc/message/" + (int) (chatSessionID >> 32) + "/"
                + (int) chatSessionID;
        Intent intent = new Intent("com.sellelor.uc.action.clearMsg");
        intent.setData(Uri.parse(sessionUri));
        intent.putExtra("extra_session_id", chatSessionID);
        sendBroadcast(intent);
    }

    /**
     * 通知文件传输状态消息
     * @param msg 消息内容
     */
    public static void sendFTMsgBroadcast(Message msg) {
        Intent intent = new Intent("com.sellelor.uc.action.fileStateMsg");
        intent.putExtra("extra_message", msg);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/message/" + msg.getSessionIdHigh()
                + "/" + msg.getSessionIdInt()));
        sendBroadcast(intent);
    }

    /**
     * 通知消息发送成功
     * @param chatSessionID 会话ID
     * @param ackSent 已发送的消息
     */
    public static void sendAckBroadcast(long chatSessionID, Message ackSent) {
        // The URI is derived from chatSessionID rather than from ackSent, so the caller must pass
        // the session that the acknowledged message belongs to.
        Intent intent = new Intent("com.sellelor.uc.action.ack");
        intent.putExtra("extra_message", ackSent);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/message/" + (int) (chatSessionID >> 32)
                + "/" + (int) chatSessionID));
        sendBroadcast(intent);
    }

    /**
     * 广播会议状态变更信息
     * @param confId id
     * @param startTime 会议开始时间
     * @param confState 会议状态
     * @param userId 联系人id
     */
    public static void sendConfStateBroadcast(int confId, long startTime, int confState, int userId) {
        // Conference broadcasts carry ids only as extras and no data URI, so they reach any filter
        // that lists the action with no data constraint, which is how registerConfCancelReceiver
        // and registerConfInviteReceiver build theirs.
        Intent intent = new Intent("com.sellelor.uc.action.confStateChange");
        intent.putExtra("extra_conference_id", confId);
        intent.putExtra("extra_conference_start_time", startTime);
        intent.putExtra("extra_conf_state", confState);
        intent.putExtra("extra_contacter_id", userId);
        sendBroadcast(intent);
    }

    /**
     * 广播拒绝会议消息
     * @param confId id
     * @param startTime 会议开始时间
     * @param userId 联系人id
     */
    public static void sendConfRejectedBroadcast(int confId, long startTime, int userId) {
        Intent intent = new Intent("com.sellelor.uc.action.confReject");
        intent.putExtra("extra_conference_id", confId);
        intent.putExtra("extra_conference_start_time", startTime);
        intent.putExtra("extra_contacter_id", userId);
        sendBroadcast(intent);
    }

    /**
     * 广播拨号会议状态消息
     * @param msg 消息
     */
    public static void sendConfCallOutState(Message msg) {
        // Delivered to receivers set up by registerConfCallOutStateReceiver; the whole Message is
        // the only extra.
        Intent intent = new Intent("com.sellelor.uc.action.calloutstate");
        intent.putExtra("extra_conference_call_out_state_msg", msg);
        sendBroadcast(intent);
    }

    /**
     * 广播接受会议消息
     * @param confId id
     * @param startTime 会议开始时间
     * @param userId 联系人id
     */
    public static void sendConfAcceptBroadcast(int confId, long startTime, int userId) {
        Intent intent = new Intent("com.sellelor.uc.action.confAccept");
        intent.putExtra("extra_conference_id", confId);
        intent.putExtra("extra_conference_start_time", startTime);
        intent.putExtra("extra_contacter_id", userId);
        sendBroadcast(intent);
    }

    /**
     * Carries the same three extras as the accept and reject broadcasts and is one of the four
     * actions registerConfCancelReceiver listens for.
     */
    public static void sendConfUpdateBroadcast(int confId, long startTime, int userId) {
        Intent intent = new Intent("com.sellelor.uc.action.confUpdate");
        intent.putExtra("extra_contacter_id", userId);
        intent.putExtra("extra_conference_id", confId);
        intent.putExtra("extra_conference_start_time", startTime);
        sendBroadcast(intent);
    }

    public static void sendConfInviteBroadcast(int confId, long startTime, int userId) {
        Intent intent = new Intent("com.sellelor.uc.action.confInvite");
        intent.putExtra("extra_contacter_id", userId);
        intent.putExtra("extra_conference_id", confId);
        intent.putExtra("extra_conference_start_time", startTime);
        sendBroadcast(intent);
    }

    /**
     * No register method in this class lists the forward action, so a receiver has to register for
     * it with registerReceiver(receiver, action).
     */
    public static void sendConfForwardBroadcast(int confId, long startTime, int userId) {
        Intent intent = new Intent("com.sellelor.uc.action.confForward");
        intent.putExtra("extra_contacter_id", userId);
        intent.putExtra("extra_conference_id", confId);
        intent.putExtra("extra_conference_start_time", startTime);
        sendBroadcast(intent);
    }

    public static void sendConfRejectBroadcast(int userId, MeetingConfPart changePart) {
        // 确保会议单例已创建
        TangConference.getInstance();
        // Unlike the com.sellelor.uc.action.conf* broadcasts, this one uses the conference event
        // action with a numeric event type extra. The participant name extra is present only when
        // changePart is non-null, so receivers must handle its absence.
        Intent intent = new Intent("com.sellelor.android.tang.conf.event");
        intent.putExtra("tang_conf_event_type", 20);
        if (changePart != null) {
            intent.putExtra("key_tang_conf_change_part_name", changePart.getDisplayName());
        }
        sendBroadcast(intent);
    }

    /**
     * 广播群组更新消息
     * @param msg 消息内容
     */
    public static void sendGroupUpdBroadcast(Message msg) {
        Intent intent = new Intent("com.sellelor.uc.action.groupUpdate");
        intent.putExtra("extra_message", msg);
        // Group updates are scoped by the recipient's userID under /group/update/, which
        // registerGroupUpdReceiver matches by path prefix; msg.to must be non-null.
        intent.setData(Uri.parse("gnet://com.sellelor.uc/group/update/"
                + msg.to.userID));
        sendBroadcast(intent);
    }

    /**
     * 通知新增评论
     * @param chatSessionID 会话ID
     * @param comment 评论内容
     */
    public static void sendCommentCreateBroadcast(long chatSessionID, FileComments comment) {
        Intent intent = new Intent("com.sellelor.uc.action.newComment");
        intent.putExtra("extra_comment", comment);
        // Scoped by the commented file's id, the same /document/<id> path that
        // sendDocumentDelBroadcast uses, so one prefix filter on a document can receive both
        // actions.
        intent.setData(Uri.parse("gnet://com.sellelor.uc/document/" + comment.fileId));
        sendBroadcast(intent);
    }

    /**
     * 通知删除文档
     * @param contentId 文档ID
     * @param msg 消息
     */
    public static void sendDocumentDelBroadcast(long contentId, Message msg) {
        Intent intent = new Intent("com.sellelor.uc.action.docDel");
        intent.putExtra("extra_file_id", contentId);
        intent.putExtra("extra_message", msg);
        intent.setData(Uri.parse("gnet://com.sellelor.uc/document/" + contentId));
        sendBroadcast(intent);
    }

    /**
     * 通知名片更新
     * @param contacter 联系人信息
     */
    public static void sendCardUpdateBroadcast(Contacter contacter) {
        Intent intent = new Intent("com.sellelor.uc.action.cardUpdate");
        intent.setData(Uri.parse("gnet://com.sellelor.uc/contacter/" + contacter.contacterId));
        // The cast selects the Parcelable overload of putExtra, so receivers read the extra with
        // getParcelableExtra.
        intent.putExtra("extra_contacter", (Parcelable) contacter);
        sendBroadcast(intent);
    }

    /**
     * 通知有更新群标题
     * @param chatSessionID 会话ID
     * @param sessionTitle 会话标题
     * @param avatar 头像
     */
    public static void sendSTitleUpdateBroadcast(long chatSessionID, String sessionTitle, String avatar) {
        Intent intent = new Intent("com.sellelor.uc.action.titleUpdate");
        intent.putExtra("extra_session_title", sessionTitle);
        intent.putExtra("extra_session_id", chatSessionID);
        intent.putExtra("extra_session_avatar", avatar);
        // Title updates share the /message/<high>/<low> URI with chat messages, so a conversation
        // screen's prefix filter for its session also covers them, provided this action is in the
        // filter.
        intent.setData(Uri.parse("gnet://com.sellelor.uc/message/" + (int) (chatSessionID >> 32) + "/"
                + (int) chatSessionID));
        sendBroadcast(intent);
    }

    /**
     * 通知部门更新
     * @param orgId 机构ID
     */
    public static void sendDeptUpdateBroadcast(int orgId) {
        Intent intent = new Intent("com.sellelor.uc.action.deptUpdate");
        intent.setData(Uri.parse("gnet://com.sellelor.uc/department/" + orgId));
        sendBroadcast(intent);
    }

    /**
     * 注册群的新消息接收广播
     * @param receiver 接收器
     * @param msgReceiveUri uri
     */
    public static void registerNewMsgReceiver(Context ctx, final BroadcastReceiver receiver, final String action,
            final String msgReceiveUri) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        Uri dataUri = Uri.parse(msgReceiveUri);
        filter.addDataAuthority(dataUri.getHost(), null);
        filter.addDataScheme(dataUri.getScheme());
        filter.addDataPath(dataUri.getPath(), PatternMatcher.PATTERN_PREFIX);
        BroadcastUtil.registerReceiver(receiver, filter);
    }

    /**
     * 注册群组更新消息接收广播
     * @param receiver 接收器
     * @param msgReceiveUri uri
     */
    public static void registerGroupUpdReceiver(Context ctx, final BroadcastReceiver receiver, final String msgReceiveUri) {
        // Builds the filter from the URI the same way as registerNewMsgReceiver, with the action
        // fixed to group updates; the URI should carry the /group/update/ path that
        // sendGroupUpdBroadcast produces.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.groupUpdate");
        Uri dataUri = Uri.parse(msgReceiveUri);
        filter.addDataAuthority(dataUri.getHost(), null);
        filter.addDataScheme(dataUri.getScheme());
        filter.addDataPath(dataUri.getPath(), PatternMatcher.PATTERN_PREFIX);
        BroadcastUtil.registerReceiver(receiver, filter);
    }

    /**
     * 注册群的消息清空消息广播
     * @param receiver 接收器
     * @param dataUri 数据Uri
     */
    public static void registerClearMsgReceiver(Context ctx, final BroadcastReceiver receiver, final String dataUri) {
        // Receives the clear broadcast only for sessions whose /message/... path starts with
        // dataUri's path.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.clearMsg");
        Uri uri = Uri.parse(dataUri);
        filter.addDataAuthority(uri.getHost(), null);
        filter.addDataScheme(uri.getScheme());
        filter.addDataPath(uri.getPath(), PatternMatcher.PATTERN_PREFIX);
        BroadcastUtil.registerReceiver(receiver, filter);
    }

    /**
     * 注册名片更新广播
     * @param receiver 接收器
     * @param receiveUri uri
     */
    public static void registerCardUpdateReceiver(Context ctx, final BroadcastReceiver receiver, final String receiveUri) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.cardUpdate");
        // A null receiveUri constrains the filter by scheme only, so it matches card updates for any contacter.
        if (receiveUri != null) {
            Uri dataUri = Uri.parse(receiveUri);
            filter.addDataAuthority(dataUri.getHost(), null);
            filter.addDataScheme(dataUri.getScheme());
            filter.addDataPath(dataUri.getPath(), PatternMatcher.PATTERN_PREFIX);
        } else {
            filter.addDataScheme("gnet");
        }
        BroadcastUtil.registerReceiver(receiver, filter);
    }

    /**
     * 注册状态消息广播
     * @param receiver 接收器
     * @param statusUri uri
     */
    public static void registerStatusReceiver(Context ctx, final BroadcastReceiver receiver, final String statusUri) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.statusMsg");
        // With a null statusUri the filter declares no data, so it matches only statusMsg intents
        // that carry no data URI.
        if (statusUri != null) {
            Uri dataUri = Uri.parse(statusUri);
            filter.addDataAuthority(dataUri.getHost(), null);
            filter.addDataScheme(dataUri.getScheme());
            filter.addDataPath(dataUri.getPath(), PatternMatcher.PATTERN_PREFIX);
        }
        BroadcastUtil.registerReceiver(receiver, filter);
    }

    /**
     * 注册部门更新广播
     * @param receiver 接收器
     * @param receiveUri uri
     */
    public static void registerDeptUpdateReceiver(Context ctx, final BroadcastReceiver receiver, final String receiveUri) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.deptUpdate");
        // receiveUri is parsed without a null check; its path should be a prefix of
        // /department/<orgId> as built by sendDeptUpdateBroadcast.
        Uri dataUri = Uri.parse(receiveUri);
        filter.addDataAuthority(dataUri.getHost(), null);
        filter.addDataScheme(dataUri.getScheme());
        filter.addDataPath(dataUri.getPath(), PatternMatcher.PATTERN_PREFIX);
        BroadcastUtil.registerReceiver(receiver, filter);
    }

    /**
     * 注册tab列表刷新广播
     * @param receiver 接收器
     * @param dataUri uri
     */
    public static void registerTabRefreshReceiver(Context ctx, final BroadcastReceiver receiver, final String dataUri) {
        // Passing the action to the constructor is equivalent to addAction; the data constraints
        // follow as in the other URI-scoped registrations.
        IntentFilter filter = new IntentFilter("com.sellelor.uc.action.tabRefresh");
        Uri uri = Uri.parse(dataUri);
        filter.addDataAuthority(uri.getHost(), null);
        filter.addDataScheme(uri.getScheme());
        filter.addDataPath(uri.getPath(), PatternMatcher.PATTERN_PREFIX);
        BroadcastUtil.registerReceiver(receiver, filter);
    }

    /**
     * 注册会议取消关闭通知
     * @param receiver 接收器
     */
    public static void registerConfCancelReceiver(Context ctx, final BroadcastReceiver receiver) {
        // One receiver gets four conference actions, so its onReceive must branch on getAction;
        // the invite, forward and call-out broadcasts are not included.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.confStateChange");
        filter.addAction("com.sellelor.uc.action.confReject");
        filter.addAction("com.sellelor.uc.action.confUpdate");
        filter.addAction("com.sellelor.uc.action.confAccept");
        BroadcastUtil.registerReceiver(receiver, filter);
    }

    /**
     * 注册会议Invite
     * @param receiver 接收器
     */
    public static void registerConfInviteReceiver(Context ctx, final BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.confInvite");
        BroadcastUtil.registerReceiver(receiver, filter);
    }

    /**
     * 注册拨号会议消息
     * @param receiver 接收器
     */
    public static void registerConfCallOutStateReceiver(Context ctx, final BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.calloutstate");
        BroadcastUtil.registerReceiver(receiver, filter);
    }

    /**
     * The filter has only the action, so it matches only intents without a data URI. Registering
     * for a URI-scoped action such as com.sellelor.uc.action.newmsg this way would not receive
     * sendChatMsgBroadcast intents.
     */
    public static void registerReceiver(BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        registerReceiver(receiver, filter);
    }

    public static void registerReceiver(final BroadcastReceiver recr, final IntentFilter filter) {
        // All registrations go to the manager obtained from the application instance, the same one
        // sendBroadcast and unregisterReceiver use, so broadcasts stay within this process.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(recr, filter);
    }

    public static void unregisterReceiver(final BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(receiver);
    }

    public static void sendBroadcast(Intent intent) {
        // LocalBroadcastManager.sendBroadcast queues the intent and returns; receivers run later
        // on the main thread, not inside this call.
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
    }
}
