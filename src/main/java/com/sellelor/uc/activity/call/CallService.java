/*
 * Runs audio calls as an Android service: onCreate starts the Tang SDK and registers this object
 * on the audio-chat dispatcher, and each incoming audio-chat message is then turned into a Tang
 * SDK HandleMessage call or a background lookup. ReceiveCallTask and GetDiscussionInfoTask do
 * those lookups off the main thread and finish by opening the single or group call screen through
 * ChatSessionHelper. Handlers share the static instance, the chatSession handed in by a start
 * intent, and the callRecord owned by AudioChatMessageProcessor, which they fill in before it is
 * saved. The static startCall path throttles attempts and checks call state and presence before it
 * starts an outgoing call. A floating overlay, turned on through a start-intent flag, reopens the
 * call screen when it is tapped.
 */
package com.sellelor.uc.activity.call;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.ResultCallback;
import com.sellelor.uc.activity.chat.ChatRoomSession;
import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.activity.chat.GetDiscussionInfoTask;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.presence.PresenceManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.NotificationHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.conf.AudioCallConference;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.event.MessageEventListener;
import com.sellelor.uc.event.impl.AudioChatManager;
import com.sellelor.uc.mq.handler.AudioChatMessageProcessor;
import com.sellelor.uc.thrift.AudioChatMessageType;
import com.sellelor.uc.thrift.AudioInviteContent;
import com.sellelor.uc.thrift.AudioRecentCallContent;
import com.sellelor.uc.thrift.AudioRejectContent;
import com.sellelor.uc.thrift.PresenceType;
import com.tang.gnettangsdkui.TangSDKInstance;
import com.tang.gnettangsdkui.activitys.FloatCallView;
import com.tang.gnettangsdkui.entity.CallState;
import com.tang.gnettangsdkui.entity.MessageType;
import com.tang.gnettangsdkui.entity.UserEntity;
import com.tang.gnettangsdkui.entity.UserType;

import java.util.ArrayList;
import java.util.List;

/**
 * a service for call
 */

public class CallService extends Service implements View.OnClickListener, AudioCallConference.AudioCallListener, MessageEventListener {
    /**
     * Tag shared by the instance handlers and the static call-start helpers.
     */
    private static String logTag = "CallService";
    /**
     * Set in onCreate and passed as the Context when the invitation handler builds a
     * ReceiveCallTask.
     */
    private static CallService instance;
    /**
     * Static overlay view; showFloatWindow removes any old view before it adds a new one, so at
     * most one is attached through this field.
     */
    private static FloatCallView floatView;
    private WindowManager windowManager;
    /**
     * Taken from MyApplication and changed in place each time showFloatWindow runs.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Set only from onStartCommand when the intent carries a ChatRoomSession; the group-switch
     * branch of the invitation handler writes chatType into it and onClick passes it on, so those
     * paths expect it to be set already.
     */
    private ChatSession chatSession;

    /**
     * Fetched once in onCreate; handlers write fields into it step by step and then call
     * AudioChatMessageProcessor.saveCallRecord to store it.
     */
    private CallRecord callRecord;

    private PhoneCallMenuConstants task = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service is driven only through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // init for tang
        TangSDKInstance.init(this.getApplicationContext(), DirectoryManager.getLogDir() + "tanglogs/");

        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = ((MyApplication) getApplication()).getLayoutParams();
        instance = this;

        callRecord = AudioChatMessageProcessor.getInstance().getCallRecord();
        // Paired with removeListener in onDestroy; from here on the dispatcher routes the
        // onAudioChat* callbacks to this service.
        AudioChatManager.getInstance().getDispatcher().addListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.debug(logTag, "start service -> onStartCommand");
        // The foreground notification is posted before the intent is checked, so it also goes up
        // when the system restarts the service with a null intent.
        NotificationHelper.startForegroundNotification(this);
        if(intent == null) {
            LogUtil.debug(logTag, "onStartCommand intent is null");
            return super.onStartCommand(intent, flags, startId);
        }
        ChatRoomSession chatRoomSession = (ChatRoomSession) intent.getSerializableExtra("extra_chatroom_session_param");
        int ifShowFloatWindow  = intent.getIntExtra("extra_floating_window_switch", -1);
        // A session extra wins over the window flag; the overlay is shown only when no session is
        // given and the flag is exactly 1, and the flag defaults to -1 when it is absent.
        if(chatRoomSession != null) {
            this.chatSession = chatRoomSession;
        }else if(ifShowFloatWindow == 1){
            showFloatWindow();
        }else {
            LogUtil.debug(logTag, "invalid intent extra data");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * True only when both the sender user id and the resource id match the current login, meaning
     * this same device sent the message; the accept and reject handlers use it to skip their own
     * echoes.
     */
    private boolean isHandledByCurrentDevice(Message message) {
        Boolean isHandled = false;
        if (message.from.userID == MyApplication.getInstance().getAppUserId()
                && message.from.resID == MyApplication.getInstance().getCurrentUser().getJID().resID) {
            isHandled = true;
            LogUtil.debug(logTag, "current device handled");
        }
        return isHandled;
    }
    @Override
    public void onAudioChatInvitationReceived(Message message) { //OnAudioChatInvitationReceived
        LogUtil.debug(logTag, "OnAudioChatInvitationReceived: " + message);
        // The presence and the local SDK call state decide whether to act: presence Call with an
        // idle or ended SDK means another device is in the call, so the message is ignored at the
        // final else.
        int appUserId = MyApplication.getInstance().getAppUserId();
        PresenceType myPresenceType = PresenceManager.getInstance().getPresence(appUserId);
        LogUtil.debug(logTag, "myStatus = " + myPresenceType);
        CallState callState = TangSDKInstance.getInstance().getCallState();
        LogUtil.debug(logTag, "device callstate: " + callState);
        // A null state counts as not in call, the same as Idle or Ended.
        boolean bDeviceInCall = (callState != null && callState != CallState.CallState_Idle && callState != CallState.CallState_Ended);
        if (myPresenceType != PresenceType.Call || bDeviceInCall) {
            AudioInviteContent audioInviteContent = (AudioInviteContent)message.content;
            LogUtil.debug(logTag, "getConfId: "+ TangSDKInstance.getInstance().getConfId() +  ", getTempConferenceID: " + TangSDKInstance.getInstance().getTempConferenceID() + ", confId: "+audioInviteContent.confId);
            // True when the invite is for the temp conference this device already holds, is a
            // discussion or group invite, and the SDK is still in a 1:1 call, meaning an upgrade
            // to group. confId must parse as a long or Long.parseLong throws.
            boolean bNeedSwitchGroup =  (TangSDKInstance.getInstance().getTempConferenceID() ==  Long.parseLong(audioInviteContent.confId)) &&
                    (message.protocolType == AudioChatMessageType.DiscussionType.getValue() ||
                            message.protocolType == AudioChatMessageType.GroupType.getValue()) && !TangSDKInstance.getInstance().isGroupChat();
            // Example: presence Online and SDK Idle gives bDeviceInCall false and goes on; SDK
            // Talking with no switch ends in the "user in call" log.
            if (bNeedSwitchGroup || !bDeviceInCall) {
                //already exist conference instance, cannot receive new call
                if (TangSDKInstance.getInstance().isConferenceCreated() && !bNeedSwitchGroup) {
                    LogUtil.debug(logTag, "already exist conference instance, cannot receive call");
                    return;
                }
                if (message.protocolType == AudioChatMessageType.DefaultType.getValue()) {
                    // Passing AudioCallRecord as callType makes the task take its single-contact
                    // path.
                    ReceiveCallTask task = new ReceiveCallTask(instance, message, AudioChatMessageType.AudioCallRecord.getValue(), message.from.userID);
                    task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                    LogUtil.debug(logTag, "peer invitation type: " + message.protocolType);
                    // The record is only filled here; the reject and recent-call handlers add
                    // their fields and then save it.
                    callRecord.callType = 0;
                    callRecord.userId = message.from.userID;
                    callRecord.timestamp = message.timestamp;
                    LogUtil.debug(logTag, "invitation write call log");
                }else if (message.protocolType == AudioChatMessageType.DiscussionType.getValue() ||
                        message.protocolType == AudioChatMessageType.GroupType.getValue()) {
                    LogUtil.debug(logTag, "group invitation type: " + message.protocolType);
                    if (bNeedSwitchGroup) {
                        LogUtil.debug(logTag, "1:1 switch to group");
                        // Loads the discussion named by message.to.userID and moves the running
                        // SDK call onto the resulting group entity.
                        GetDiscussionInfoTask task = new GetDiscussionInfoTask(new ResultCallback<Discussion>() {
                            @Override
                            public void onResult(Discussion discussion, Object obj) {
                                ArrayList<UserEntity> refUsers = (ArrayList<UserEntity>)obj;
                                TangSDKInstance.getInstance().switchToGroup(discussion.toGroupEntity(null, refUsers));
                            }
                        });
                        task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, message.to.userID, 0);
                        // The held session's type is switched to discussion or group and
                        // broadcast, so session listeners learn that the 1:1 chat became a group
                        // call.
                        if (message.protocolType == AudioChatMessageType.DiscussionType.getValue()) {
                            chatSession.chatType = Constants.chatDiscussionType;
                        }else if (message.protocolType == AudioChatMessageType.GroupType.getValue()) {
                            chatSession.chatType = Constants.chatGroupType;
                        }
                        BroadcastHelper.broadcastSessionChanged(chatSession.chatType);
                    }else{
                        //start group call
                        LogUtil.debug(logTag, "start group call task");
                        // The protocol type becomes the task's callType, which makes it take the
                        // discussion/group path.
                        ReceiveCallTask task = new ReceiveCallTask(instance, message, message.protocolType, message.from.userID);
                        task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                    }
                }
            }else{
                LogUtil.debug(logTag, "user in call, bNeedSwitchGroup: " + bNeedSwitchGroup);
            }
        } else {
            LogUtil.debug(logTag, "current device not in call ignore");
        }
    }

    @Override
    public void onAudioChatAccepted(Message message) {//OnAudioChatAccepted
        LogUtil.debug(logTag, "OnAudioChatAccepted: " + ", myResid: " + MyApplication.getInstance().getCurrentUser().getJID().resID + ", peerResId: " + message.from.resID);
        if(isHandledByCurrentDevice(message)) {
            return;
        }
        LogUtil.debug(logTag, "call accepted!");
        // The peer id goes to the SDK as a decimal string; messages from this same device have
        // already returned above.
        TangSDKInstance.getInstance().HandleMessage(MessageType.MessageType_Accept, Long.toString(message.from.userID), null);
    }

    @Override
    public void onAudioChatRejected(Message message) {//OnAudioChatRejected
        LogUtil.debug(logTag, "OnAudioChatRejected: " + message + ", myResid: " + MyApplication.getInstance().getCurrentUser().getJID().resID + ", peerResId: " + message.from.resID);
        if(isHandledByCurrentDevice(message)) {
            return;
        }
        LogUtil.debug(logTag, "call rejected!");
        AudioRejectContent audioRejectContent = (AudioRejectContent)message.content;
        CallState callState = TangSDKInstance.getInstance().getCallState();
        boolean isSelfCall = (message.from.userID == MyApplication.getInstance().getAppUserId());
        // Unlike the invitation handler, a null state here counts as in call.
        boolean bInCall =  (callState != CallState.CallState_Idle && callState != CallState.CallState_Ended);
        // The reason toast needs a non-blank reason, a sender other than the current user, an
        // active local call and a cached contact.
        if (!isSelfCall && bInCall) {
            String tips = audioRejectContent.reason;
            if (tips != null && !(tips.trim().length() == 0)) {
                // show dialog tips
                Contacter contacter= ContacterCache.getInstance().fetchContacter(message.from.userID);
                if (contacter != null) {
                    String content = contacter.name + ": " + audioRejectContent.reason;
                    // For a 1:1 session the toast appears only when the reject was addressed to
                    // the current user; for discussion or group sessions it always appears.
                    if (message.getSessionIdHigh() == Constants.chatNormalType
                            && message.to.userID == MyApplication.getInstance().getAppUserId()) {
                        DialogHelper.showToast(content, true);
                    } else if (message.getSessionIdHigh() == Constants.chatDiscussionType || message.getSessionIdHigh() == Constants.chatGroupType) {
                        DialogHelper.showToast(content, true);
                    }
                }
            }
        }
        // Sent whether or not a toast was shown, for any reject not sent by this device.
        TangSDKInstance.getInstance().HandleMessage(MessageType.MessageType_Rejected, Long.toString(message.from.userID), null);

        // Only 1:1 rejects from another user are logged, as callType 1 with callResult 2 and the
        // reject's timestamp.
        if (message.from.userID != MyApplication.getInstance().getAppUserId() && message.protocolType == AudioChatMessageType.DefaultType.getValue()) {
            LogUtil.debug(logTag, "rejectCall msg write call log");
            callRecord.userId = message.from.userID;
            callRecord.callType = 1;
            callRecord.callResult = 2;
            callRecord.timestamp = message.timestamp;
            AudioChatMessageProcessor.getInstance().saveCallRecord();
            // If the SDK has already ended the call, a QUIT request leaves the temp conference
            // named in the reject; confId is parsed as an int here, and results come back through
            // onSuccess and onFailure.
            if (TangSDKInstance.getInstance().getCallState() == CallState.CallState_Ended) {
                AudioCallConference confrence = AudioCallConference.createForCurrentUser();
                confrence.tempConferenceId = Integer.valueOf(audioRejectContent.confId);
                new AudioChatRequestTask(confrence, this).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, AudioCallConference.AudioCallRequestType.QUIT);
            }
        }
    }

    @Override
    public void onAudioChatLeft(Message message) {

    }

    @Override
    public void onAudioChatStatusChanged(Message message) {

    }

    @Override
    public void onAudioChatCancelCall(Message message) {//OnAudioChatCancelCall
        LogUtil.debug(logTag, "OnAudioChatCancelCall: " + message);
        // Unlike accept and reject, this has no check for the device's own messages and passes
        // every cancel to the SDK.
        TangSDKInstance.getInstance().HandleMessage(MessageType.MessageType_Cancelled,Long.toString(message.from.userID), null);
    }

    @Override
    public void onAudioChatRecentCall(Message message) {//OnAudioChatRecentCall
        LogUtil.debug(logTag, "OnAudioChatRecentCall: " + message);
        // Only 1:1 calls are logged; the other fields come from earlier handlers such as the
        // invitation.
        if (message.protocolType == AudioChatMessageType.DefaultType.getValue()) {
            LogUtil.debug(logTag, "rencentCall msg write call log");
            AudioRecentCallContent audioRecentCallContent = (AudioRecentCallContent)message.content;
            // The duration arrives in seconds and is stored in milliseconds, so 65 becomes 65000.
            callRecord.duration = audioRecentCallContent.duration * 1000;
            callRecord.callResult = 0;
            callRecord.timestamp = message.timestamp;
            AudioChatMessageProcessor.getInstance().saveCallRecord();
        }
    }

    @Override
    public void onAudioChatParticipantsAdded(Message message) { //media add participant
        // Fetches the discussion named by message.to.userID and gives only its member entities to
        // the SDK; the Discussion object is not used.
        GetDiscussionInfoTask task = new GetDiscussionInfoTask(new ResultCallback<Discussion>() {
            @Override
            public void onResult(Discussion discussion, Object obj) {
                ArrayList<UserEntity> refUsers = (ArrayList<UserEntity>)obj;
                TangSDKInstance.getInstance().addParticipants(refUsers);
            }
        });
        task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, message.to.userID, 0);
    }

    /**
     * Loads the caller's data in doInBackground and opens the call screen in onPostExecute on the
     * main thread; callType is either AudioCallRecord for 1:1 or the discussion/group protocol
     * type.
     */
    public class ReceiveCallTask extends AsyncTask<Void, Void, Object> {
        private int callType;
        private Message message;
        private int peerId;
        private Context context;
        private Discussion discussion;
        private ArrayList<UserEntity> userList;

        public ReceiveCallTask(Context context, Message message, int callType, int peerId) {
            this.message = message;
            this.callType = callType;
            this.peerId = peerId;
            this.context = context;
        }

        @Override
        protected Object doInBackground(Void... params) {
            return loadReceiverContacts(params);
        }

        /**
         * 1:1 returns a one-element contact list, or null when getContacterInfo fails.
         * Discussion/group returns an empty ReturnMessage only as a non-null marker, because the
         * discussion is fetched later in onPostExecute. Any other callType returns null.
         */
        protected Object loadReceiverContacts(Void... values) {
            List<Contacter> contacters = null;
            if (callType == AudioChatMessageType.AudioCallRecord.getValue()) {
                LogUtil.debug("StartReceiveCallTask", "getContacterCard start");
                ReturnMessage returnMessage = ContacterCache.getInstance().getContacterInfo(peerId);
                if (returnMessage.isSuccess()) {
                    Contacter contacter = (Contacter) returnMessage.body;
                    contacters = new ArrayList<Contacter>(1);
                    contacters.add(contacter);
                    return contacters;
                }
            } else if (callType == AudioChatMessageType.DiscussionType.getValue() || callType == AudioChatMessageType.GroupType.getValue()) {
                LogUtil.debug("StartReceiveCallTask", "getDiscussionGroup start");
                return new ReturnMessage();
            }
            return contacters;
        }
        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object result) {
            // A null result, from a failed lookup or an unknown type, shows a failure toast and
            // starts no call.
            if (result == null) { //failure
                LogUtil.debug("StartReceiveCallTask", "onPostExecute->result is null");
                DialogHelper.showToastWithContext(context.getString(R.string.common_operate_failure_msg), context,false);
                return;
            } else {
                AudioInviteContent audioInviteContent = null;
                // The cast is guarded, so audioInviteContent stays null when the content is some
                // other type; the 1:1 branch then reads its confId.
                if(message.content instanceof AudioInviteContent) {
                    audioInviteContent = (AudioInviteContent) message.content;
                }
                LogUtil.debug("StartReceiveCallTask", "audio invite type: " + callType);
                if (callType == AudioChatMessageType.AudioCallRecord.getValue()) {
                    Contacter selfContacter = ContacterCache.getInstance().fetchContacter(MyApplication.getInstance().getAppUserId());
                    // The current user joins as Recipient and the caller as Originator, under a
                    // normal-chat session key built from the message's session user id.
                    ChatSessionHelper.startSingleAudioChat(context, selfContacter.toUserEntity(UserType.Recipient), ((List<Contacter>) result).get(0).toUserEntity(UserType.Originator), Message.makeKey(Constants.chatNormalType, message.getSessionUserId()), 0, audioInviteContent.confId);
                } else if (callType == AudioChatMessageType.DiscussionType.getValue() || callType == AudioChatMessageType.GroupType.getValue()) {
                    // The group screen is opened only after the discussion and its members arrive;
                    // they are stored in the task fields before use.
                    GetDiscussionInfoTask task = new GetDiscussionInfoTask(new ResultCallback<Discussion>() {
                        @Override
                        public void onResult(Discussion discussionResult, Object map) {
                            discussion = discussionResult;
                            userList = (ArrayList<UserEntity>)map;
                            // Stays 0 only for a type matching neither branch, which the enclosing
                            // check already excludes.
                            long sessionId = 0;
                            if(callType == AudioChatMessageType.DiscussionType.getValue()) {
                                sessionId = Message.makeKey(Constants.chatDiscussionType, message.getSessionUserId());
                            }else if(callType == AudioChatMessageType.GroupType.getValue()){
                                sessionId = Message.makeKey(Constants.chatGroupType, message.getSessionUserId());
                            }
                            AudioInviteContent audioInviteContent = (AudioInviteContent) message.content;
                            Contacter selfContacter = ContacterCache.getInstance().fetchContacter(MyApplication.getInstance().getAppUserId());
                            // The last two flags are the comparisons maxMembers == 1 and ownerType
                            // equal to the current user's contacter id.
                            ChatSessionHelper.startGroupMediaCallChat(context, selfContacter.toUserEntity(UserType.Recipient),
                                    discussion.toGroupEntity(null,userList),
                                    sessionId, audioInviteContent.confId,
                                    discussion.maxMembers == 1, discussion.ownerType == selfContacter.contacterId);
                        }
                    });
                    task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, message.to.userID, 0);

                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 显示会议浮窗
     */
    public void showFloatWindow() {
        // Removes any overlay already showing, so repeated starts with the window flag do not
        // stack views.
        hideFloatWindow();
        floatView = new FloatCallView(this);
        floatView.setOnClickListener(this);

        int maxWidth = windowManager.getDefaultDisplay().getWidth();
        int maxHeight = windowManager.getDefaultDisplay().getHeight();

        layoutParams = ((MyApplication) getApplication()).getLayoutParams();

        // Xiaomi and Meizu below Android 7.1 get TYPE_TOAST. Android 8.0 and later require
        // TYPE_APPLICATION_OVERLAY for app overlays, and every other case uses TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 && (DeviceUtil2.isManufacturer("xiaomi") ||
                DeviceUtil2.isManufacturer("meizu"))) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so key input stays with other windows and touches
        // outside the bubble reach what lies behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // With left/top gravity this puts the view at the right edge, halfway down; a 1080x1920
        // display gives x=1080 and y=960.
        layoutParams.x = maxWidth;
        layoutParams.y = maxHeight / 2;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        floatView.setParams(layoutParams);

        windowManager.addView(floatView, layoutParams);
    }

    /**
     * 移除会议浮窗
     */
    private void hideFloatWindow() {
        if (floatView != null) {
            // Resetting the field to null makes later calls, such as the one in onDestroy, do
            // nothing.
            windowManager.removeView(floatView);
            floatView = null;
        }
    }
    /**
     * 点击浮窗
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // The overlay is removed before the call screen opens, so both are never shown at once.
        hideFloatWindow();
        Intent intent = new Intent("com.sellelor.uc.action.call");
        intent.putExtra("extra_from_floating_window", true);
        intent.putExtra("extra_chat_session", chatSession);
        // NEW_TASK is needed because the activity is started from a Service context rather than an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public static void startCall(final Context context, final ChatRoomSession chatSession) {
        // This is checked before the call state, so an attempt that is then refused still uses up
        // the 3-second window.
        if (isCallThrottled(3000)) {
            DialogHelper.showToast(context.getString(R.string.call_starting_call_proc), false);
            return;
        }
        CallState callState = TangSDKInstance.getInstance().getCallState();
        // A new call is allowed only from Idle or Ended; any other state shows the in-call error.
        if ((callState == CallState.CallState_Idle || callState == CallState.CallState_Ended)) {
            LogUtil.debug(logTag, "starting call...");
            int appUserId = MyApplication.getInstance().getAppUserId();
            PresenceType myPresenceType = PresenceManager.getInstance().getPresence(appUserId);

            // When this user is marked Meeting or Call, the call starts only from the alert's
            // click listener instead of right away.
            if ((myPresenceType == PresenceType.Meeting || myPresenceType == PresenceType.Call) ) {
                DialogHelper.showCustomAlertMessage(context.getString(R.string.call_prompt_title_text),
                        context.getString(R.string.call_owner_busy_tips),
                        context.getString(R.string.common_cancel_btn_title),
                        context.getString(R.string.common_confirm_btn_title),
                        context,
                        null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startCallProc(context, chatSession);
                            }
                        }, true);
            }else{
                startCallProc(context, chatSession);
            }
        }else{
            LogUtil.e(logTag, "current device in call!");
            DialogHelper.showShortCustomAlertMessage(context.getString(R.string.call_prompt_title_text),
                    context.getString(R.string.call_owner_incall_error),
                    context,
                    null, null, true);
        }
    }

    private static void startCallProc(final Context context, final ChatRoomSession chatSession) {
        // Contact chats start a 1:1 call at once; other sessions first load the discussion by
        // session id.
        if(chatSession.isContacterChat() ) {
            LogUtil.debug(logTag, "start p2p call");
            StartCallTask task = new StartCallTask(context, chatSession);
            task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }else{
            LogUtil.debug(logTag, "start group call.");
            GetDiscussionInfoTask task = new GetDiscussionInfoTask(new ResultCallback<Discussion>() {
                @Override
                public void onResult(Discussion discussion, Object obj) {
                    ArrayList<UserEntity> refUsers = (ArrayList<UserEntity>)obj;
                    startGroupCallProc(context, chatSession, discussion, refUsers);
                }
            });
            task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, chatSession.getIntSessionId(), 0);
        }
    }

    private static void startGroupCallProc(final Context context, final ChatRoomSession chatSession,
                                           final Discussion discussion, final ArrayList<UserEntity> refUsers) {
        // A hidden discussion offers to join its running conference; a pinned one that is not
        // hidden does nothing, and only the else branch starts a new call.
        if (discussion.isHidden() || discussion.isPinned()) {
            if (discussion.isHidden()) {
                LogUtil.debug(logTag, "startGroupCallProc in call");
                DialogHelper.showCustomAlertMessage(
                        context.getString(R.string.call_prompt_title_text),
                        context.getString(R.string.call_group_incall_error),
                        context.getString(R.string.common_cancel_btn_title), context
                                .getString(R.string.call_group_incall_join_menu),
                        context,
                        null,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String confId = null;
                                String reserveCode = null;
                                // The conference id to join is read from the discussion's
                                // statusInfo under the tempConferenceId key.
                                confId = Discussion.getValueFromStatusInfo(discussion.statusInfo, "tempConferenceId");
                                reserveCode = Discussion.getValueFromStatusInfo(discussion.statusInfo, "reserveCode");
                                Contacter contacter = ContacterCache.getInstance().fetchContacter(MyApplication.getInstance().getAppUserId());
                                // Unlike the incoming path, the current user joins as Originator
                                // here.
                                ChatSessionHelper.startGroupMediaCallChat(context, contacter.toUserEntity(UserType.Originator),
                                        discussion.toGroupEntity(null,refUsers),
                                        chatSession.sessionId, confId,
                                        discussion.maxMembers == 1, discussion.ownerType == contacter.contacterId);
                            }

                        }, true);
            }
        } else {
            LogUtil.debug(logTag, "startGroupCallProc in normal");
            StartCallTask task = new StartCallTask(context, chatSession);
            task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }
    }

    /**
     * Starts at 0, so the first check always passes.
     */
    private static long lastStartTime = 0;

    /**
     * Synchronized so callers on different threads read and update lastStartTime consistently. The
     * window is reset only by a call that passes: with a 3000 limit, calls at t=0, 2000 and 3500
     * give false, true and false.
     */
    public synchronized static boolean isCallThrottled(int milliseconds) {
        long currentTime = System.currentTimeMillis();
        long delta = currentTime - lastStartTime;
        if (delta < milliseconds) {
            return true;
        }
        lastStartTime = currentTime;
        return false;
    }

    @Override
    public void onSuccess(ReturnMessage response) {

    }

    @Override
    public void onFailure(ReturnMessage response) {

    }
    @Override
    public void onDestroy() {
        // The overlay is removed before super.onDestroy so the window manager does not keep a view
        // from a destroyed service.
        hideFloatWindow();
        super.onDestroy();
        // Unregistering stops the dispatcher from calling this destroyed service.
        AudioChatManager.getInstance().getDispatcher().removeListener(this);
    }
}
