/*
 * Runs the screen for an audio call, either one-to-one or in a group or discussion, by hosting the
 * SDK's CallFragment and answering its ICallDelegate callbacks. onCreate reads the launch intent
 * into shared fields (conversationType, conferenceId, chatSession, myself, peer, group), then
 * attaches and starts the fragment, starts CallService, arms a group invite timeout and registers
 * broadcast receivers. Each fragment callback turns into messages sent with MessageSender, into
 * conference requests (CREATE, JOIN, QUIT) run by AudioChatRequestTask, and into updates of the
 * shared call record. Replies to those requests come back through onSuccess and onFailure, which
 * start the fragment with a join token. Most callbacks build their target JID from
 * conversationType, so a broadcast that changes the type also changes where later messages go.
 */
package com.sellelor.uc.activity.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.chat.ChatRoomSession;
import com.sellelor.uc.activity.msgmgr.AddMembersTask;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromAddInCall;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.PrefsManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.call.CallManager;
import com.sellelor.uc.biz.call.CallUtil;
import com.sellelor.uc.biz.conf.AudioCallConference;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.msgmgr.MessageSender;
import com.sellelor.uc.mq.handler.AudioChatMessageProcessor;
import com.sellelor.uc.receiver.PhoneStateReceiver;
import com.sellelor.uc.thrift.AudioCancelCallContent;
import com.sellelor.uc.thrift.AudioInviteContent;
import com.sellelor.uc.thrift.AudioReceiveContent;
import com.sellelor.uc.thrift.AudioRecentCallContent;
import com.sellelor.uc.thrift.AudioRejectContent;
import com.sellelor.uc.thrift.JID;
import com.tang.gnettangsdkui.TangSDKInstance;
import com.tang.gnettangsdkui.activitys.CallFragment;
import com.tang.gnettangsdkui.entity.CallState;
import com.tang.gnettangsdkui.entity.CallType;
import com.tang.gnettangsdkui.entity.GroupEntity;
import com.tang.gnettangsdkui.entity.UserEntity;
import com.tang.gnettangsdkui.entity.UserListItemData;
import com.tang.gnettangsdkui.entity.UserStatus;
import com.tang.gnettangsdkui.entity.UserType;
import com.tang.gnettangsdkui.interfaces.ICallDelegate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passes itself as the listener to each AudioChatRequestTask and as the fragment's
 * delegate, so conference results and user actions from the call UI all come back to methods of
 * this one object.
 */
public class CallActivity extends FragmentActivity implements AudioCallConference.AudioCallListener, ICallDelegate
{

    private static final String TAG = "CallActivity";
    /**
     * Set to this in onCreate before anything else runs. Receivers, tasks and the invite timeout
     * all read it.
     */
    private Context context;

    /**
     * Created in initFragment and null before that. Async task callbacks and fragment callbacks
     * use it after onCreate has finished.
     */
    private CallFragment callFragment;

    /**
     * Holds one of the Constants chat type values, and 0 means not yet known. It chooses between
     * the peer branch and the group branch in getCallJid, buildConference, startInviteTimer and
     * initFragment. The session-changed broadcast and the group-creation callback can both rewrite
     * it.
     */
    private int conversationType;
    private ChatRoomSession chatSession;

    /**
     * Comes from an intent extra, or from the SDK when the call is reopened from the floating
     * window. Its user type (Originator or Recipient) decides whether onStartGetJoinKey creates or
     * joins a conference.
     */
    private UserEntity myself;

    /**
     * Set only for one-to-one calls; otherwise it stays null, and getCallName would then fail on
     * it.
     */
    private UserEntity peer;

    private GroupEntity group;

    /**
     * In-memory copy of the numbers persisted under "call_phone_num_list". It is handed to the SDK
     * through getMyPhoneNumberList and kept free of duplicates by onNewPhoneNumberCalled.
     */
    private ArrayList<String> myPhoneNumberList = new ArrayList<>();

    private boolean onlyAdminCanInvite;

    /**
     * Read from the intent only for group or discussion calls. It defaults to true, so when the
     * extra is missing the add-member button is not hidden.
     */
    private boolean isGroupAdmin;

    private CloseSystemDialogReceiver mCloseDialogReceiver;

    private BroadcastReceiver sessionChangedReceiver;

    private boolean fromFloatingWindow = false;

    /**
     * 0 means no conference yet. Whenever it comes from the intent or from a CREATE/JOIN reply, it
     * is copied into the SDK's temp conference ID so that a later reopen can recover it.
     */
    private int conferenceId;

    /**
     * -1 means no quick reply was picked. Any other value indexes quickReplayMessages and becomes
     * the reject reason in onRejectCall.
     */
    private int selectedReplyIndex = -1;

    /**
     * Rebuilt on every getQuickReplayMessages call and null until the first call.
     * onSendQuickReplayMessage and onRejectCall both index into it.
     */
    private ArrayList<String> quickReplayMessages;

    /**
     * Shared object owned by AudioChatMessageProcessor. The cancel, timeout and reject paths fill
     * in its fields and then ask the processor to save it.
     */
    private CallRecord callRecord;

    private BroadcastReceiver incomingCallReceiver;

    private PhoneStateReceiver phoneStateReceiver;

    /**
     * Built during construction on the main thread, so the invite timeout runs on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Stays null unless startInviteTimer armed a group timeout; onDestroy removes it.
     */
    private Runnable inviteTimeoutTask;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Order matters: processExtra fills the fields that initFragment reads to start a peer or
        // group call, and initData hands the finished chatSession to CallService.
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        LogUtil.info(TAG, "-onCreate-");
        // These flags keep the screen on and let the call screen show and wake the device over the
        // lock screen, so an incoming call is visible without unlocking.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.call_layout);

        // Must be assigned before processExtra, because the ChatRoomSession constructor receives
        // this context.
        context = this;
        processExtra();
        initFragment();
        initData();
        // 设置定时器，到了时间后如果状态还是init，则直接退出
        startInviteTimer();
        registerSessionReceivers();
        registerPhoneStateReceivers();
    }

    private void initData()
    {
        LogUtil.info(TAG, "-initData-");
        // With no current user or no user details, the whole phone-number step is skipped and
        // myPhoneNumberList stays empty.
        Contacter contacter = MyApplication.getInstance().getCurrentUser();
        if (contacter != null && contacter.detail != null)
        {
            String workPhone = contacter.detail.workPhone;
            String homePhone = contacter.detail.fixTel;
            // Starts from the stored list and appends the work and home numbers only if they are
            // absent. For example, stored ["111"] with workPhone "222" and fixTel "111" gives
            // ["111", "222"].
            ArrayList<String> phoneNumList = PrefsManager.getDefaultInstance().getStringList("call_phone_num_list");
            if (!TextUtils.isEmpty(workPhone) && !phoneNumList.contains(workPhone))
            {
                phoneNumList.add(workPhone);
            }
            if (!TextUtils.isEmpty(homePhone) && !phoneNumList.contains(homePhone))
            {
                phoneNumList.add(homePhone);
            }

            if (!ListUtil.isEmpty(phoneNumList))
            {
                myPhoneNumberList.addAll(phoneNumList);
            }
            // The list starts from the stored list, so numbers saved before are kept when it is
            // written back. onNewPhoneNumberCalled later appends to the same key.
            PrefsManager.getDefaultInstance().putStringList("call_phone_num_list", phoneNumList);
        }

        // Fetched once here and changed in place by onCancelCall, onTimeOut and onRejectCall.
        callRecord = AudioChatMessageProcessor.getInstance().getCallRecord();

        // 开启service
        Intent intent = new Intent(CallActivity.this, CallService.class);
        intent.putExtra("extra_chatroom_session_param", chatSession);
        try
        {
            // From Android O on, a service started while the app may be in the background has to
            // be started as a foreground service. A failed start is only logged, so the call
            // screen still opens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                startForegroundService(intent);
            }
            else
            {
                startService(intent);
            }
        }
        catch (Exception e)
        {
            LogUtil.info(TAG, "startService -> failed, exception :", e);
        }
    }

    private void processExtra()
    {
        Intent i = getIntent();

        // The session is built from the same intent. If it carries no chat type (0), the type
        // comes from extra_audio_chat_type and is written back, so the session and the field
        // agree.
        chatSession = new ChatRoomSession(context, i);
        conversationType = chatSession.chatType;
        if (conversationType == 0)
        {
            conversationType = i.getIntExtra("extra_audio_chat_type", 0);
            this.chatSession.chatType = conversationType;
        }
        myself = (UserEntity) i.getSerializableExtra("extra_myself_entity");

        // A non-zero conference ID from the intent wins and is stored in the SDK. Otherwise the
        // SDK's stored temp ID is reused, so a reopened screen keeps the running conference.
        int tempId = i.getIntExtra("extra_conf_id", 0);
        if (0 != tempId)
        {
            this.conferenceId = tempId;
            TangSDKInstance.getInstance().setTempConferenceID(conferenceId);
        } else
        {
            this.conferenceId = TangSDKInstance.getInstance().getTempConferenceID();
        }

        LogUtil.info(TAG, "processExtra-> conversationType: " + conversationType + ", conferenceId: " + this.conferenceId);

        fromFloatingWindow = i.getBooleanExtra("extra_from_floating_window", false);
        // The screen is restored from the floating window only when the intent also left the type
        // unresolved. The session then comes from its serialized extra, and the user, peer and
        // group come from the SDK instead of the intent.
        if (fromFloatingWindow && conversationType == 0)
        {
            chatSession = (ChatRoomSession) i.getSerializableExtra("extra_chat_session");
            conversationType = chatSession.chatType;
            myself = TangSDKInstance.getInstance().getMySelf();
            peer = TangSDKInstance.getInstance().getPeer();
            group = TangSDKInstance.getInstance().getGroup();
        }
        else
        {
            // Only these three types are handled. Any other value leaves peer and group null, and
            // later JID lookups then return null.
            if (conversationType == Constants.chatNormalType)
            {
                peer = (UserEntity) i.getSerializableExtra("extra_peer_entity");
            }
            else if (conversationType == Constants.chatDiscussionType || conversationType == Constants.chatGroupType)
            {
                group = (GroupEntity) i.getSerializableExtra("extra_group_entity");
                onlyAdminCanInvite = i.getBooleanExtra("extra_only_admin_can_invite", false);
                isGroupAdmin = i.getBooleanExtra("extra_is_group_admin", true);
            }
        }
    }

    private void initFragment()
    {
        // The SDK writes its logs under a tanglogs folder inside the app's log directory.
        String logDirPath = DirectoryManager.getLogDir() + "tanglogs/";
        callFragment = CallFragment.newInstance(getApplicationContext(), logDirPath);
        callFragment.setDelegate(this);
        FragmentManager fm = getSupportFragmentManager();
        // The transaction commit is asynchronous, but initPeerCall and initGroupCall are called
        // right after it on the fragment object.
        fm.beginTransaction().replace(R.id.call_fragment_holder, callFragment).commit();

        // When the screen returns from floating mode, the fragment is only attached; initPeerCall
        // or initGroupCall is not called again.
        if (this.fromFloatingWindow)
        {
            LogUtil.info(TAG, "return from floating mode");
            return;
        }

        LogUtil.info(TAG, "-initFragment-");
        if (conversationType == Constants.chatNormalType)
        {
            callFragment.initPeerCall(CallType.CallType_Audio.value(), myself, peer);
        }
        else if (conversationType == Constants.chatDiscussionType || conversationType == Constants.chatGroupType)
        {
            callFragment.initGroupCall(CallType.CallType_Audio.value(), myself, group);

            // Members who are not admins in a group where only admins may invite get the config
            // {"FuntionAddMember":{"Hide":1}} passed to configCallUI, which carries the key name
            // the fragment receives.
            if (onlyAdminCanInvite && !isGroupAdmin)
            {
                JSONObject json = new JSONObject();
                JSONObject funcAddMember = new JSONObject();
                try
                {
                    funcAddMember.put("Hide", 1);
                    json.put("FuntionAddMember", funcAddMember);
                    callFragment.configCallUI(json.toString());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private void registerSessionReceivers()
    {
        // for home key press
        mCloseDialogReceiver = new CloseSystemDialogReceiver();
        // This receiver is registered on the context, unlike the others, so onDestroy must
        // unregister it with context.unregisterReceiver. The other receivers go through
        // BroadcastHelper's local unregister.
        context.registerReceiver(mCloseDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        sessionChangedReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                if (action == null)
                {
                    return;
                }
                if (action.equals("com.sellelor.uc.action.session.changed"))
                {
                    int type = intent.getIntExtra("extra_session_type", 0);
                    // A type of 0 means the extra is missing and is ignored. Both the session and
                    // the field are updated, so messages sent later go to the new kind of target.
                    if (type != 0) // conversation type
                    {
                        LogUtil.info(TAG, "conversationType changed: " + type);
                        chatSession.chatType = type;
                        conversationType = type;
                    }
                }
            }
        };
        BroadcastHelper.registerSessionChangedReceiver(sessionChangedReceiver);
    }

    private void registerPhoneStateReceivers()
    {
        phoneStateReceiver = new PhoneStateReceiver();
        BroadcastHelper.registerPhoneStateReceiver(phoneStateReceiver);

        // When the phone-state side broadcasts an incoming phone call, the in-app call is removed
        // from the SDK.
        incomingCallReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                LogUtil.info(TAG, "onReceive->action = %s", action);
                if (action != null && action.equals("com.sellelor.uc.action.phonestate.incoming"))
                {
                    LogUtil.info(TAG, "onReceive->in coming phone finish");
                    TangSDKInstance.getInstance().removeCall();
                }
            }
        };
        BroadcastHelper.registerPhoneIncomingReceiver(incomingCallReceiver);
    }

    private void startInviteTimer()
    {
        // Armed only for group or discussion calls that are still in the Init state when the
        // screen is created; one-to-one calls rely on onTimeOut instead.
        if ((conversationType == Constants.chatDiscussionType || conversationType == Constants.chatGroupType) && TangSDKInstance.getInstance().getCallState() == CallState.CallState_Init)
        {
            LogUtil.info(TAG, "start invite 60s timer");
            inviteTimeoutTask = new Runnable()
            {
                @Override
                public void run()
                {
                    CallState callState = TangSDKInstance.getInstance().getCallState();
                    LogUtil.info(TAG, "callState: " + callState + ", mContext: " + context);
                    // The state is checked again when the timer fires, so a call that reached any
                    // other state within the 60 s keeps running.
                    if (callState == CallState.CallState_Init && context != null)
                    {
                        LogUtil.info(TAG, "group invite timeout to end.");
                        TangSDKInstance.getInstance().stopCall();
                    }
                }
            };

            // 60000 ms is 60 seconds. onDestroy removes the task, so a closed screen does not stop
            // a later call.
            handler.postDelayed(inviteTimeoutTask, 60000L);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; any result that carries data is processed.
        if (data == null)
        {
            return;
        }
        final List<Contacter> selectedMembers = data.getParcelableArrayListExtra("extra_contacter_list");
        LogUtil.info(TAG, "selectedMembers: " + selectedMembers.toString());

        // Request code 1 comes from onInviteMember's one-to-one branch and code 2 from its group
        // branch.
        if (requestCode == 1) //单聊要切换成多人聊天
        {
            LogUtil.info(TAG, "single chat switch to group");
            final ArrayList<UserEntity> memberList = new ArrayList<>();
            for (int i = 0; i < selectedMembers.size(); i++)
            {
                // Each chosen contact joins as a Recipient user.
                memberList.add(selectedMembers.get(i).toUserEntity(UserType.Recipient));
            }

            LogUtil.info(TAG, "confId: " + conferenceId);
            // When the task finishes, the callback takes the new group and reads the chat type
            // back from chatSession, so conversationType follows whatever the session now holds.
            CallGroupCreateTask groupCreateTask = new CallGroupCreateTask(context, chatSession, 2, new FinishCallback<Object>()
            {
                @Override
                public void onFinish(Object obj)
                {
                    group = (GroupEntity) obj;
                    conversationType = chatSession.chatType;
                }
            });

            // The peer's user ID is parsed as a long and cast to int, which keeps only the low 32
            // bits. The same conversion is used for every user and group ID in this class.
            groupCreateTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, selectedMembers, callFragment, memberList, conferenceId, (int) Long.parseLong(this.peer.getUserId()));
        }
        else if (requestCode == 2) // 多人聊天添加成员
        {
            LogUtil.info(TAG, "group chat add members");
            final ArrayList<UserEntity> memberList = new ArrayList<>();
            for (int i = 0; i < selectedMembers.size(); i++)
            {
                memberList.add(selectedMembers.get(i).toUserEntity(UserType.Recipient));
            }

            // Refreshed before the callback, because sendInviteMessage there uses
            // conversationType.
            conversationType = chatSession.chatType;

            // After the members are added to the group, the callback sends one invite from the
            // group JID to each selected member and then adds them all to the fragment in one
            // call. For example, two contacts give two invite messages and one addParticipants
            // call.
            AddMembersTask addTask = new AddMembersTask(context, (int) Long.parseLong(TangSDKInstance.getInstance().getGroup().getGroupId()), selectedMembers, new FinishCallback<Object>()
            {
                @Override
                public void onFinish(Object obj)
                {
                    JID groupJID = new JID((int) Long.parseLong(TangSDKInstance.getInstance().getGroup().getGroupId()), MyApplication.getInstance().getCurSiteId(), 0);

                    for (int i = 0; i < selectedMembers.size(); i++)
                    {
                        JID receiverJID = new JID(selectedMembers.get(i).contacterId, MyApplication.getInstance().getCurSiteId(), 0);
                        sendInviteMessage(groupJID, receiverJID, conferenceId, (int) Long.parseLong(myself.getUserId()), "", conversationType);
                    }
                    callFragment.addParticipants(memberList);
                }
            });
            addTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }
    }

    @Override
    public void onStartGetJoinKey()
    {
        // With no user entity, no join key is requested.
        if (this.myself == null)
        {
            return;
        }
        LogUtil.info(TAG, "-onStartGetJoinKey-");
        AudioCallConference audio = buildConference();
        // An Originator with a known conference (greater than 0) joins it; without one, it creates
        // a new one. A Recipient always joins with the stored ID. Any other user type requests
        // nothing. The reply comes back to onSuccess or onFailure.
        if (this.myself.getUserType() == UserType.Originator)
        {
            LogUtil.info(TAG, "Originator start get joinkey");
            if (this.conferenceId > 0)
            {
                audio.tempConferenceId = this.conferenceId;
                new AudioChatRequestTask(audio, this).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, AudioCallConference.AudioCallRequestType.JOIN);
            }
            else
                new AudioChatRequestTask(audio, this).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, AudioCallConference.AudioCallRequestType.CREATE);
        }
        else if (this.myself.getUserType() == UserType.Recipient)
        {
            LogUtil.info(TAG, "Recipient start get joinkey");
            audio.tempConferenceId = this.conferenceId;
            new AudioChatRequestTask(audio, this).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, AudioCallConference.AudioCallRequestType.JOIN);
        }
    }

    @Override
    public void onStartGetUserProfile(String userID)
    {
        // Empty IDs are rejected. IDs that parse to 0, the fallback passed to parseLong, are
        // rejected as well, so a non-numeric ID or "0" loads no avatar.
        if (userID.length() == 0)
        {
            LogUtil.e(TAG, "invalidate user");
            return;
        }

        long createId = StringUtil2.parseLong(userID, 0L);
        if (createId == 0)
        {
            LogUtil.e(TAG, "parseString error: " + userID);
            return;
        }
        LogUtil.info(TAG, "-onStartGetUserProfile-");

        AvatarLoadTask avatarLoadTask = new AvatarLoadTask(createId);
        avatarLoadTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, callFragment);
    }

    @Override
    public void onStartGetGroupProfile(String groupID)
    {
        if (groupID.length() == 0)
        {
            LogUtil.e(TAG, "invalidate group");
            return;
        }

        // Loads the group on the common pool and then hands it to the fragment so it can refresh
        // the group's name and details.
        AsyncTask groupProfileTask = new GroupEntityTask(Long.parseLong(groupID), new FinishCallback()
        {
            @Override
            public void onFinish(Object obj)
            {
                GroupEntity group = (GroupEntity) obj;
                callFragment.refreshGroupProfile(group);
            }
        });
        groupProfileTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    @Override
    public void onBackPressed()
    {
        LogUtil.info(TAG, "onBackPressed callback");
        handleBackPressed();
    }

    private void handleBackPressed()
    {
        // The shown video is saved first, on both paths.
        TangSDKInstance.getInstance().saveShowingVideo();
        // A Recipient who has not answered yet (state Init) ends the call and closes the screen.
        // In every other case the call keeps running and the screen turns into the floating
        // window.
        if (TangSDKInstance.getInstance().getCallState() == CallState.CallState_Init && TangSDKInstance.getInstance().getMySelf().getUserType() == UserType.Recipient)
        {
            TangSDKInstance.getInstance().finishCall();
            finish();
        }
        else
        {
            onHideView();
        }
    }

    private AudioCallConference buildConference()
    {
        // Identity fields come from the logged-in user, and groupId is set only for group or
        // discussion calls, read from the SDK's current group.
        AudioCallConference audioCall = new AudioCallConference();
        audioCall.userId = MyApplication.getInstance().getAppUserId();
        audioCall.sessionId = MyApplication.getInstance().getCurrentUser().loginSessionID;
        audioCall.resId = MyApplication.getInstance().getCurrentUser().resourceId;
        audioCall.userInfo.clientType = 6;
        audioCall.userInfo.userName = audioCall.userId + "";
        audioCall.userInfo.isOwner = true;
        if (conversationType == Constants.chatDiscussionType || conversationType == Constants.chatGroupType)
        {
            audioCall.groupId = (int) Long.parseLong(TangSDKInstance.getInstance().getGroup().getGroupId());
        }
        return audioCall;
    }

    @Override
    public void onInviteMember()
    {
        Intent intent = new Intent(context, SelectContacterActivity.class);
        // The IDs of everyone already in the call go to the selector through SelectFromAddInCall.
        List<UserListItemData> userItemDataList = TangSDKInstance.getInstance().getUserItemDataList();
        List<String> userIds = new ArrayList<>();
        if (userItemDataList != null)
        {
            for (UserListItemData itemData : userItemDataList)
            {
                userIds.add(itemData.getUserID());
            }
        }
        intent.putExtra("extra_select_from", new SelectFromAddInCall(userIds));

        List<Integer> selectedMemberList = new ArrayList<>();
        if (TangSDKInstance.getInstance().isGroupChat())
        {
            List<UserListItemData> itemDataList = TangSDKInstance.getInstance().getUserItemDataList();
            int size = itemDataList.size();
            for (int i = 0; i < size; i++)
            {
                // Only members who have joined are passed as preselected IDs, joined by
                // StringUtil2.join.
                if (itemDataList.get(i).getUserStatus() == UserStatus.UserStatus_Joined)
                {
                    selectedMemberList.add((int) Long.parseLong(itemDataList.get(i).getUserEntity().getUserId()));
                }
            }
            if (!ListUtil.isEmpty(selectedMemberList))
            {
                intent.putExtra("extra_userid_list", StringUtil2.join(selectedMemberList));
            }
            // The limit counts every list entry, joined or not, and is checked after the intent is
            // built. With 9 entries the toast shows and the selector does not open; with 8 it
            // opens.
            if (itemDataList.size() >= 9)
            {
                DialogHelper.showToast(getString(R.string.call_group_call_limit_person_tip), false);
                return;
            }
            startActivityForResult(intent, 2); // 群聊邀请成员
        }
        else
        {
            // In a one-to-one call the peer is preselected, and the result (code 1) turns the call
            // into a group call.
            selectedMemberList.add((int) Long.parseLong(peer.getUserId()));
            if (!ListUtil.isEmpty(selectedMemberList))
            {
                intent.putExtra("extra_userid_list", StringUtil2.join(selectedMemberList));
            }
            LogUtil.debug(TAG, "selected members: " + selectedMemberList.toArray());
            startActivityForResult(intent, 1); // 选择用户，单聊要转换成多人聊天
        }
    }

    @Override
    public void onInviteMember(String userId)
    {
        LogUtil.info(TAG, "onInviteMember userId: " + userId);
        // Integer.valueOf throws on a non-numeric ID before any task starts.
        int targetID = Integer.valueOf(userId);
        new AsyncTask()
        {
            // Shadows the method's userId parameter. It is filled from params[0] on the background
            // thread and read in onQueryResult on the main thread.
            int userId = 0;

            @Override
            protected Object doInBackground(Object[] params)
            {
                return queryContacter(params);
            }

            @Override
            protected void onPostExecute(Object result)
            {
                onQueryResult((ReturnMessage) result);
            }

            protected ReturnMessage queryContacter(Object... params)
            {
                userId = (Integer) params[0];
                return AppFactory.getContacterDAO().queryContacter(userId);
            }

            protected void onQueryResult(ReturnMessage msg)
            {
                // The invite is sent only when the contact lookup succeeds with a body. It always
                // uses the group chat type, whatever conversationType holds.
                if (msg.isSuccess() && msg.body != null)
                {
                    Contacter contacter = (Contacter) msg.body;
                    JID receiverJID = new JID(userId, MyApplication.getInstance().getCurSiteId(), 0);
                    JID groupJID = new JID((int) Long.parseLong(TangSDKInstance.getInstance().getGroup().getGroupId()), MyApplication.getInstance().getCurSiteId(), 0);

                    sendInviteMessage(groupJID, receiverJID, conferenceId, (int) Long.parseLong(myself.getUserId()), "", Constants.chatGroupType);
                    return;
                }

                LogUtil.e(TAG, "QueryContacter return failed");
            }
        }.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, targetID);
    }

    @Override
    public void onCallSuccess()
    {
        LogUtil.info(TAG, "call succ");
    }

    @Override
    public void onCallFailure()
    {
        LogUtil.info(TAG, "call failed");
    }

    @Override
    public void onHideView()
    {
        LogUtil.info(TAG, "onHideView callback");
        // Without overlay permission, a toast explains it and the screen stays open with the call
        // running.
        if (!DeviceUtil2.checkOverlayPermission())
        {
            DialogHelper.showToast(getApplicationContext().getString(R.string.no_floating_window_permission_prompt), true);
            return;
        }
        if (null != callFragment)
        {
            callFragment.clearData();
        }
        // The screen is closed first. CallService is then told (switch 1) to show the floating
        // window that keeps the call on screen.
        this.finish();
        // 浮窗模式
        Intent intent = new Intent(CallActivity.this, CallService.class);
        intent.putExtra("extra_floating_window_switch", 1);
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                startForegroundService(intent);
            }
            else
            {
                startService(intent);
            }
        }
        catch (Exception e)
        {
            LogUtil.info(TAG, "startService -> failed, exception :", e);
        }
    }

    @Override
    public void onCancelCall()
    {
        LogUtil.info(TAG, "onCancelCall callback");
        // Tells the peer or group the call was cancelled, then sends QUIT for the stored
        // conference. onSwitchToPurePhone and onSwitchToPBX reuse this path.
        sendCancelCallMessage(getCallJid(), null, this.conversationType);
        AudioCallConference audioCall = buildConference();
        audioCall.tempConferenceId = this.conferenceId;
        new AudioChatRequestTask(audioCall, this).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, AudioCallConference.AudioCallRequestType.QUIT);

        // Only one-to-one calls get a log entry. In this class result 1 is written on timeout, 2
        // on reject and 3 on cancel, each with timestamp 0.
        if (!TangSDKInstance.getInstance().isGroupChat())
        {
            LogUtil.info(TAG, "click cancel write call log");
            this.callRecord.callResult = 3;
            this.callRecord.timestamp = 0L;
            AudioChatMessageProcessor.getInstance().saveCallRecord();
        }
    }

    @Override
    public void onFinishCall(int callResult)
    {
        LogUtil.info(TAG, "onFinishCall callback");

        long duration = TangSDKInstance.getInstance().getElapsedCallingTime();
        // A recent-call message is sent only when callResult is at most 1 and the SDK reports
        // success. For example, callResult 0 after 125 elapsed units sends 125 as the duration. A
        // callResult of 2 sends nothing.
        boolean isCallSucceed = callResult <= 1 && TangSDKInstance.getInstance().isCallSucceeded();
        if (TangSDKInstance.getInstance().isGroupChat())
        {
            if (isCallSucceed)
            {
                sendRecentCallMessage(getCallJid(), null, this.conversationType, (int) duration);
            }
        }
        else
        {
            if (isCallSucceed)
            {
                sendRecentCallMessage(getCallJid(), null, this.conversationType, (int) duration);
            }
        }

        AudioCallConference audioCall = buildConference();
        audioCall.tempConferenceId = this.conferenceId;

        LogUtil.info(TAG, "<-----------------send quit conference action to complete---------------->");
        // QUIT is sent on every finish, whether or not the call succeeded.
        new AudioChatRequestTask(audioCall, this).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, AudioCallConference.AudioCallRequestType.QUIT);
    }

    @Override
    public void onTimeOut()
    {
        LogUtil.info(TAG, "onTimeOut->p2p call timeout..");
        // Same steps as onCancelCall, plus a toast, and the log entry is written with result 1.
        sendCancelCallMessage(getCallJid(), null, conversationType);
        DialogHelper.showToast(getString(R.string.call_peer_no_response_error), true);

        AudioCallConference audioCall = buildConference();
        audioCall.tempConferenceId = this.conferenceId;
        new AudioChatRequestTask(audioCall, this).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, AudioCallConference.AudioCallRequestType.QUIT);

        LogUtil.info(TAG, "onTimeOut write call log");
        this.callRecord.callResult = 1;
        this.callRecord.timestamp = 0L;
        AudioChatMessageProcessor.getInstance().saveCallRecord();
    }

    @Override
    public void onParticipantEnter(final UserEntity user)
    {
        DialogHelper.showToast(String.format(getString(R.string.call_newuser_join), user.getUserName()), false);
    }

    @Override
    public void onParticipantLeave(final UserEntity user)
    {
        DialogHelper.showToast(String.format(getString(R.string.call_current_user_exit), user.getUserName()), false);
    }

    @Override
    public void onAcceptCall()
    {
        // Tells the caller the call was accepted, then runs CheckConfTask with this user's ID.
        sendReceiveMessage(getCallJid(), null, conferenceId, (int) Long.parseLong(myself.getUserId()), conversationType);
        CheckConfTask checkConfTask = new CheckConfTask(null);
        checkConfTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, Integer.valueOf(myself.getUserId()));
    }

    @Override
    public void onRejectCall()
    {
        // A quick reply picked earlier through onSendQuickReplayMessage becomes the reject reason;
        // otherwise no reason is sent.
        if (this.selectedReplyIndex != -1)
        {
            sendRejectMessage(getCallJid(), null, conferenceId, (int) Long.parseLong(myself.getUserId()), conversationType, quickReplayMessages.get(selectedReplyIndex));
        }
        else
        {
            sendRejectMessage(getCallJid(), null, conferenceId, (int) Long.parseLong(myself.getUserId()), conversationType, null);
        }

        CheckConfTask checkConfTask = new CheckConfTask(null);
        checkConfTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, Integer.valueOf(myself.getUserId()));

        if (!TangSDKInstance.getInstance().isGroupChat()) // 单聊
        {
            LogUtil.info(TAG, "click reject write call log");
            // For a one-to-one reject the log entry gets call type 0, result 2 and the peer as the
            // other user.
            this.callRecord.callType = 0;
            this.callRecord.callResult = 2;
            this.callRecord.userId = Integer.valueOf(peer.getUserId());
            this.callRecord.timestamp = 0L;
            AudioChatMessageProcessor.getInstance().saveCallRecord();
        }
    }

    private void sendCancelCallMessage(JID groupJID, JID peerJID, int conversationType)
    {
        AudioCancelCallContent audioCancelContent = new AudioCancelCallContent();
        // Each sender passes the group/peer JID from getCallJid and a null peer JID. getCallJid
        // returns null when the target cannot be built, and that null is passed on as it is.
        MessageSender.sendAudioCancelCall(groupJID, chatSession, audioCancelContent, conversationType, peerJID);
    }

    private void sendRecentCallMessage(JID groupJID, JID peerJID, int conversationType, int duration)
    {
        AudioRecentCallContent audioRecentContent = new AudioRecentCallContent(duration);
        MessageSender.sendAudioRecentCall(groupJID, chatSession, audioRecentContent, conversationType, peerJID);
    }

    private void sendInviteMessage(JID fromID, JID toId, int conferenceID, int createUID, String message, int conversationType)
    {
        // The conference ID travels as a decimal string, with the creator's ID and a message text.
        AudioInviteContent audioInviteContent = new AudioInviteContent("" + conferenceID, createUID, message);
        MessageSender.sendAudioInvite(chatSession, audioInviteContent, conversationType, fromID, toId);
    }

    private void sendRejectMessage(JID groupJID, JID peerJID, int conferenceID, int uid, int conversationType, String cause)
    {
        AudioRejectContent audioInviteContent = new AudioRejectContent(String.valueOf(conferenceID), uid);
        // A null or empty cause leaves the reason unset.
        if (cause != null && !cause.isEmpty())
        {
            audioInviteContent.setReason(cause);
        }
        MessageSender.sendAudioReject(groupJID, chatSession, audioInviteContent, conversationType, peerJID);
    }

    private void sendReceiveMessage(JID groupJID, JID peerJID, int conferenceID, int uid, int conversationType)
    {
        AudioReceiveContent audioAcceptContent = new AudioReceiveContent(String.valueOf(conferenceID), uid);
        MessageSender.sendAudioReceive(groupJID, chatSession, audioAcceptContent, conversationType, peerJID);
    }

    @Override
    public ArrayList<String> getMyPhoneNumberList()
    {
        // Returns the live list, so numbers added later through onNewPhoneNumberCalled show up in
        // it.
        return myPhoneNumberList;
    }

    @Override
    public ArrayList<String> getPhoneNumberList(String userId)
    {
        return null;
    }

    @Override
    public void onNewPhoneNumberCalled(String phoneNumber)
    {
        LogUtil.debug(TAG, "add new phone: " + phoneNumber);
        // Empty numbers and numbers already in the in-memory list are ignored. Otherwise the
        // stored list is reloaded, appended to and written back. For example, stored ["111"] plus
        // "333" stores ["111", "333"].
        if (TextUtils.isEmpty(phoneNumber))
        {
            return;
        }

        if (myPhoneNumberList.contains(phoneNumber))
        {
            LogUtil.d(TAG, "this phone number is already exist!: " + phoneNumber);
            return;
        }

        ArrayList<String> phoneNumList = PrefsManager.getDefaultInstance().getStringList("call_phone_num_list");
        phoneNumList.add(phoneNumber);
        myPhoneNumberList.add(phoneNumber);
        PrefsManager.getDefaultInstance().putStringList("call_phone_num_list", phoneNumList);
    }

    @Override
    public void onSwitchToPurePhone()
    {
        LogUtil.info(TAG, "onSwitchToPurePhone callBack");
        onCancelCall();
    }

    @Override
    public void onCallPeerPhoneSucceeded()
    {
        LogUtil.info(TAG, "onCallPeerPhoneSucceeded callBack");
    }

    @Override
    public void onSwitchToPBX()
    {
        LogUtil.info(TAG, "onSwitchToPBX start");
        String peerBindPhoneNum = "";
        if (this.peer != null)
        {
            // With no peer the number stays empty, and the isPhoneNumber check decides whether it
            // can be dialed.
            peerBindPhoneNum = this.peer.getBindPhoneNumber();
        }
        // Nothing happens when CallManager is unavailable. Otherwise the SDK call is stopped,
        // cancelled and quit through onCancelCall, and only then is the number dialed.
        if (CallManager.getInstance().isAvailable())
        {
            if (!CallUtil.isPhoneNumber(peerBindPhoneNum))
            {
                DialogHelper.showToast(getString(R.string.uc_call_invalid_number_msg), false);
                return;
            }
            TangSDKInstance.getInstance().stopCall();
            onCancelCall();
            CallManager.getInstance().callNumber(peerBindPhoneNum);
        }
    }

    @Override
    public ArrayList<String> getQuickReplayMessages()
    {
        // Always five entries, and the last (index 4) is the custom option that
        // onSendQuickReplayMessage treats differently.
        quickReplayMessages = new ArrayList<>();
        quickReplayMessages.add(this.getString(R.string.quick_reply_message1));
        quickReplayMessages.add(this.getString(R.string.quick_reply_message2));
        quickReplayMessages.add(this.getString(R.string.quick_reply_message3));
        quickReplayMessages.add(this.getString(R.string.quick_reply_message4));
        quickReplayMessages.add(this.getString(R.string.quick_reply_message_custom));
        return quickReplayMessages;
    }

    @Override
    public void onSendQuickReplayMessage(int index)
    {
        // Depends on getQuickReplayMessages having filled the list. The last index opens a chat
        // with the caller for a typed reply; any other index is saved for onRejectCall.
        if (index == quickReplayMessages.size() - 1) // 自定义消息
        {
            ChatSessionHelper.startChatWithJid(context, this.chatSession.sessionId, 0, getCallName(), getCallJid(), null,
                    false, null);
        }
        else
        {
            this.selectedReplyIndex = index;
        }
    }

    @Override
    public void onSuccess(ReturnMessage returnMessage)
    {
        // A request that failed shows a toast and stops the SDK call.
        if (!returnMessage.isSuccess())
        {
            DialogHelper.showToast(getString(R.string.call_start_getjoinkey_failed), false);
            TangSDKInstance.getInstance().stopCall();
            return;
        }

        AudioCallConference audio = (AudioCallConference) returnMessage.body;
        // The conference ID from the reply replaces the stored one and is mirrored into the SDK.
        // The invite goes out before the fragment joins with the token, so the peer or group
        // learns the ID.
        this.conferenceId = audio.tempConferenceId;
        TangSDKInstance.getInstance().setTempConferenceID(this.conferenceId);
        sendInviteMessage(getCallJid(), null, audio.tempConferenceId, (int) Long.parseLong(myself.getUserId()), "", conversationType);
        LogUtil.info(TAG, "tempConferenceId ID -> %d", audio.tempConferenceId);
        callFragment.startCallByJoinkey(audio.token);
    }

    @Override
    public void onFailure(ReturnMessage returnMessage)
    {
        // The same failure handling as onSuccess. A reply marked successful here starts the
        // fragment with its token but sends no invite and leaves this.conferenceId unchanged.
        if (!returnMessage.isSuccess())
        {
            DialogHelper.showToast(getString(R.string.call_start_getjoinkey_failed), false);
            TangSDKInstance.getInstance().stopCall();
            return;
        }
        AudioCallConference audio = (AudioCallConference) returnMessage.body;
        LogUtil.info(TAG, "tempConferenceId ID -> %d", audio.tempConferenceId);
        TangSDKInstance.getInstance().setTempConferenceID(audio.tempConferenceId);
        callFragment.startCallByJoinkey(audio.token);
    }

    private JID getCallJid()
    {
        // Returns a JID for the peer or the group, or null when it is missing or the type is
        // unknown. The group is reread from the SDK, because a one-to-one call may have become a
        // group call.
        if (this.conversationType == Constants.chatNormalType)
        {
            if (this.peer != null)
            {
                return new JID((int) Long.parseLong(this.peer.getUserId()), MyApplication.getInstance().getCurSiteId(), 0);
            }
        }
        else if (this.conversationType == Constants.chatDiscussionType || this.conversationType == Constants.chatGroupType)
        {
            this.group = TangSDKInstance.getInstance().getGroup();
            if (this.group != null)
            {
                return new JID((int) Long.parseLong(this.group.getGroupId()), MyApplication.getInstance().getCurSiteId(), 0);
            }
        }
        else
        {
            LogUtil.e(TAG, "invalid call type!");
        }
        return null;
    }

    private String getCallName()
    {
        String name = null;
        // Unlike getCallJid, there is no null check here: a missing peer or SDK group throws.
        if (this.conversationType == Constants.chatNormalType)
        {
            name = this.peer.getUserName();
        }
        else if (this.conversationType == Constants.chatDiscussionType || this.conversationType == Constants.chatGroupType)
        {
            name = TangSDKInstance.getInstance().getGroup().getGroupName();
        }
        else
        {
            LogUtil.e(TAG, "invalid call type!");
        }
        return name;
    }

    @Override
    protected void onDestroy()
    {
        LogUtil.debug(TAG, "onDestroy");
        super.onDestroy();
        // The pending invite timeout is cancelled so that it cannot stop a call after this screen
        // is gone.
        handler.removeCallbacks(inviteTimeoutTask);
        if (mCloseDialogReceiver != null)
        {
            context.unregisterReceiver(mCloseDialogReceiver);
        }
        if (incomingCallReceiver != null)
        {
            BroadcastHelper.unregisterLocalReceiver(incomingCallReceiver);
        }
        if (phoneStateReceiver != null)
        {
            BroadcastHelper.unregisterLocalReceiver(phoneStateReceiver);
        }
        if (sessionChangedReceiver != null)
        {
            BroadcastHelper.unregisterLocalReceiver(sessionChangedReceiver);
        }
    }

    /**
     * The system sends ACTION_CLOSE_SYSTEM_DIALOGS when the user leaves the screen. Only the
     * reason "homekey" is handled, in the same way as Back: an unanswered incoming call ends, and
     * any other call moves to the floating window.
     */
    public class CloseSystemDialogReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            LogUtil.info(TAG, "onReceive action: " + action);
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            {
                String reason = intent.getStringExtra("reason");
                LogUtil.info(TAG, "reason: " + reason);
                if ("homekey".equals(reason))
                {
                    LogUtil.info(TAG, "click homekey");
                    handleBackPressed();
                }
            }
        }
    }
}
