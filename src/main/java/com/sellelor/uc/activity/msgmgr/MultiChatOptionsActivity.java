/*
 * Shows and edits the settings of one group chat: name, avatar, member count, do-not-disturb, pin
 * to top, history display scope, invite setting, watermark, and the quit, end and transfer
 * actions. onCreate finds the views with every switch disabled, reads the group id from the
 * intent, registers a broadcast receiver and starts DataLoadTask. That task publishes the
 * discussion, member list and display scope to the UI thread piece by piece, and only its
 * onPostExecute attaches the switch listeners and enables the switches. Each switch change runs a
 * background request; on failure the switch is set back with its listener detached, so the revert
 * sends nothing. The fields discussion, memberList and contacterList are shared by the load task,
 * the receiver and onActivityResult, and refreshView redraws the screen from discussion. A new
 * avatar goes from camera or album through cropping to fsUpload and then UpdateAvatarTask.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.ResultCallback;
import com.sellelor.uc.activity.chat.task.CancelSessionTopTask;
import com.sellelor.uc.activity.chat.task.GroupSetTopTask;
import com.sellelor.uc.activity.chat.task.SessionUpdateTask;
import com.sellelor.uc.activity.contact.MemberListActivity;
import com.sellelor.uc.activity.search.SearchFromSpecifiedMsg;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromTransferGroup;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ActivityUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DensityUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.ThreadUtil;
import com.sellelor.uc.base.widget.MessageOptionsMenu;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.contact.MemberInfo;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.GroupAvatarUpdateContent;
import com.sellelor.uc.thrift.GroupMemberAddContent;
import com.sellelor.uc.thrift.GroupMemberDelContent;
import com.sellelor.uc.thrift.GroupMemberKickContent;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.GroupNameUpdateContent;
import com.sellelor.uc.thrift.GroupPropertiesContent;
import com.sellelor.uc.thrift.GroupTagInfoUpdateContent;
import com.sellelor.uc.thrift.GroupWatermarkNotifyContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for every clickable row and for the avatar dialog buttons, and as
 * the checked-change listener for the pin-to-top switch only; the other switches get their own
 * anonymous listeners.
 */
public class MultiChatOptionsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "MultiChatOptionsActivity";

    /**
     * These three codes are matched in onActivityResult next to the literal codes 2, 7 and 8, so
     * they must stay distinct from those values.
     */
    public final int requestRenameCode = 241;
    public final int requestTransferCode = 242;
    public final int requestQuitTransferCode = 243;

    /**
     * Set in onCreate and nulled in onDestroy; the receiver and the async callbacks test it for
     * null to skip UI work once the activity is gone.
     */
    private Context activityContext;

    private ImageView backBtn;
    private RelativeLayout quitRl;
    private RelativeLayout transferGroupRl;
    private TextView titleTv;

    private RelativeLayout nameRl;
    private TextView nameTv;
    private TextView multiChatNameTv;

    private ImageView firstAvatarIv;
    private ImageView secondAvatarIv;
    private ImageView groupAvatarIv;
    private ImageView avatarOperateArea; //群头像编辑区域

    private RelativeLayout searchChatRl;

    private TextView memberCountTv;
    private RelativeLayout memberRl;
    private RelativeLayout setInviteRl;
    private RelativeLayout waterBgRl;
    private TextView quitTv;

    private Switch notDisturbSwitch;
    private Switch setTopSwitch;
    private Switch displayScopeSwitch;
    private Switch inviteSwitch;
    private Switch waterBgSwitch;

    private MessageOptionsMenu actionSheet;

    /**
     * Read from the intent extra in initData and 0 when that extra is absent; every task, the
     * search action and the broadcast URI use this value.
     */
    private int groupId; // 群ID

    /**
     * Null until DataLoadTask publishes it, so most handlers and the member-row click return early
     * while it is still null.
     */
    private Discussion discussion;
    /**
     * Filled from getDiscussionMembers and later from the DAO in refreshMemberList; it drives the
     * member count text and decides whether broadcasts refresh anything.
     */
    private List<MemberInfo> memberList;
    /**
     * Taken from the members of a refreshDiscussion result; it is handed to MemberListActivity and
     * supplies the current user's display scope.
     */
    private List<MemberInfo> contacterList;

    private Dialog avatarDialog; //头像设置对话框
    private String shootImagePath; //生成的头像临时文件的完整路径
    /**
     * Shared by uploadAvatar and UpdateAvatarTask; whichever starts last overwrites the field, and
     * every result path dismisses the dialog stored here.
     */
    private Dialog waitingDialog;

    private BroadcastReceiver groupUpdateReceiver;
    /**
     * Initial pin state from the caller's intent; it only seeds setTopSwitch before any listener
     * is attached.
     */
    private boolean sessionTop;
    private int currentUserId;
    /**
     * These listeners are kept in fields so a programmatic setChecked can detach one and then
     * attach the same instance again.
     */
    private CompoundButton.OnCheckedChangeListener displayScopeListener;
    private CompoundButton.OnCheckedChangeListener inviteListener;
    private CompoundButton.OnCheckedChangeListener watermarkListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_multichat_options);
        activityContext = this;
        // initViews must run before initData, which calls setChecked on setTopSwitch;
        // currentUserId is read before initData because the receiver and DataLoadTask compare
        // owners and members against it.
        initViews();
        currentUserId = MyApplication.getInstance().getAppUserId();
        initData();
    }

    private void initData() {
        Intent rcvIntent = getIntent();
        // The receiver URI is built from groupId, so this read must come before
        // registerGroupReceiver.
        groupId = rcvIntent.getIntExtra("extra_group_id", 0);
        sessionTop = rcvIntent.getBooleanExtra("extra_session_top", false);
        // No listener is attached yet, so setting the checked state here sends no pin or unpin
        // request.
        setTopSwitch.setChecked(sessionTop);
        // The receiver is registered before loading starts, so updates that arrive during the load
        // are seen; its handlers tolerate a null discussion.
        registerGroupReceiver();
        // Loading runs on the shared pool; the switches stay disabled until this task's
        // onPostExecute.
        new DataLoadTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    private void initViews() {
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        quitRl = (RelativeLayout) findViewById(R.id.quit_multichat_rl);

        titleTv = (TextView) findViewById(R.id.common_title_tv);
        titleTv.setText(R.string.multi_chat_setting);

        nameTv = (TextView) findViewById(R.id.multichat_name_tv);
        groupAvatarIv = (ImageView) findViewById(R.id.group_avatar_iv);
        firstAvatarIv = (ImageView) findViewById(R.id.first_avatar__iv);
        secondAvatarIv = (ImageView) findViewById(R.id.second_avatar__iv);
        avatarOperateArea = (ImageView) findViewById(R.id.group_avatar_operate_area);
        avatarOperateArea.setOnClickListener(this);
        searchChatRl = (RelativeLayout) findViewById(R.id.search_chat_rl);
        searchChatRl.setOnClickListener(this);

        transferGroupRl = (RelativeLayout) findViewById(R.id.transfer_group_rl);
        transferGroupRl.setOnClickListener(this);

        multiChatNameTv = (TextView) findViewById(R.id.multi_chat_name_tv);
        nameRl = (RelativeLayout) findViewById(R.id.multichat_name_rl);
        memberRl = (RelativeLayout) findViewById(R.id.multichat_memeber_rl);
        setInviteRl = (RelativeLayout) findViewById(R.id.multichat_set_invite_rl);
        waterBgRl = (RelativeLayout) findViewById(R.id.water_bg_rl);
        quitTv = (TextView) findViewById(R.id.quit_tv);
        notDisturbSwitch = (Switch) findViewById(R.id.notdisturb_switch);
        setTopSwitch = (Switch) findViewById(R.id.multichat_set_top_switch);
        displayScopeSwitch = (Switch) findViewById(R.id.multichat_display_scope_switch);
        inviteSwitch = (Switch) findViewById(R.id.multichat_invite_switch);
        waterBgSwitch = (Switch) findViewById(R.id.water_bg_switch);
        memberCountTv = (TextView) findViewById(R.id.multichat_member_count_tv);
        // 禁用switch按钮,防止变量没有初始化,触发listener
        notDisturbSwitch.setClickable(false);
        // DataLoadTask.onPostExecute enables every switch again, whether the load succeeded or
        // not.
        notDisturbSwitch.setEnabled(false);
        setTopSwitch.setClickable(false);
        setTopSwitch.setEnabled(false);
        displayScopeSwitch.setClickable(false);
        displayScopeSwitch.setEnabled(false);
        inviteSwitch.setClickable(false);
        inviteSwitch.setEnabled(false);
        waterBgSwitch.setClickable(false);
        waterBgSwitch.setEnabled(false);

        backBtn.setVisibility(View.VISIBLE);
        memberRl.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        quitRl.setOnClickListener(this);
        // The avatar area, search row and transfer row got click listeners above; the taken,
        // choose and cancel buttons reach onClick through the avatar dialog, which is built with
        // this activity as its listener.
        nameRl.setOnClickListener(this);
    }

    /**
     * 注册设置消息免打扰监听
     */
    public void registerNotDisturbListener() {
        LogUtil.i(TAG, "start register listener for notdisturbBtn.");
        // On ACTION_DOWN the touch is consumed when checkGroupAvailable returns true, so an ended
        // or left group shows an alert and the switch does not toggle; later events of a gesture
        // that was not blocked pass through.
        notDisturbSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    return checkGroupAvailable();
                }
                return false;
            }
        });

        notDisturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The task needs discussion.groupId, so a toggle before the discussion is loaded
                // sends nothing.
                if (discussion == null) {
                    return;
                }
                // Mode 3 means on and 0 means off; SetNotDisturbTask turns 3 into 1 and anything
                // else into 0 for the DAO and DiscussionManager.
                new SetNotDisturbTask(activityContext, isChecked ? 3 : 0, discussion.groupId).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
            }
        });
    }

    /**
     * 注册设置置顶监听
     */
    public void registerSetTopListener() {
        LogUtil.i(TAG, "start register listener for chatSettopSwitch.");
        // The activity itself handles this switch, and its revert code attaches
        // MultiChatOptionsActivity.this again after a failed request.
        setTopSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * 群成员查看历史消息范围设置监听
     */
    public void registerDisplayScopeListener() {
        // The same touch guard as the do-not-disturb switch: a blocked group consumes ACTION_DOWN
        // and shows the alert instead of toggling.
        displayScopeSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    return checkGroupAvailable();
                }
                return false;
            }
        });

        displayScopeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Sends 1 for checked and 0 for unchecked; isChecked is final so the callback can
                // know which state to restore.
                new SessionUpdateTask(groupId, isChecked ? 1 : 0, new FinishCallback() {
                    @Override
                    public void onFinish(Object object) {
                        handleResult((ReturnMessage) object);
                    }

                    public void handleResult(ReturnMessage result) {
                        if (!result.isSuccess()) {
                            DialogHelper.showToast(getString(R.string.msg_saveto_address_fail), false);
                            // Detaching the listener before setChecked(!isChecked) keeps the
                            // revert from starting another SessionUpdateTask. For example, turning
                            // the switch on with a failed save shows the toast and returns the
                            // switch to off without a second request.
                            displayScopeSwitch.setOnCheckedChangeListener(null);
                            displayScopeSwitch.setChecked(!isChecked);
                            displayScopeSwitch.setOnCheckedChangeListener(displayScopeListener);
                        }
                    }
                }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
            }
        };

        displayScopeSwitch.setOnCheckedChangeListener(displayScopeListener);
    }

    /**
     * 群组邀请设置
     */
    public void registerInviteListener() {
        inviteSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    return checkGroupAvailable();
                }
                return false;
            }
        });

        inviteListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Runs ServerApi.updateInviteStatus on the shared pool and handles the
                // ReturnMessage on the UI thread in onPostExecute.
                new AsyncTask<Void, Void, ReturnMessage>() {
                    @Override
                    protected ReturnMessage doInBackground(Void... params) {
                        return updateInviteStatus(params);
                    }

                    @Override
                    protected void onPostExecute(ReturnMessage result) {
                        onInviteResult(result);
                    }

                    protected ReturnMessage updateInviteStatus(Void... params) {
                        return ServerApi.getInstance().updateInviteStatus(groupId, isChecked ? 1 : 0);
                    }

                    protected void onInviteResult(ReturnMessage result) {
                        if (!result.isSuccess()) {
                            DialogHelper.showToast(getString(R.string.common_operate_fail), false);
                            // On failure the switch goes back to its previous state with
                            // inviteListener detached, so the revert makes no second server call.
                            inviteSwitch.setOnCheckedChangeListener(null);
                            inviteSwitch.setChecked(!isChecked);
                            inviteSwitch.setOnCheckedChangeListener(inviteListener);
                        }
                    }
                }.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
            }
        };

        inviteSwitch.setOnCheckedChangeListener(inviteListener);
    }

    /**
     * 群水印设置监听
     */
    public void registerWatermarkListener() {
        // The same touch guard again, so the watermark cannot be toggled for an ended or left
        // group.
        waterBgSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    return checkGroupAvailable();
                }
                return false;
            }
        });

        watermarkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Follows the same pattern as the invite switch, but calls
                // ServerApi.updateWatermark with 1 or 0 for the checked state.
                new AsyncTask<Void, Void, ReturnMessage>() {
                    @Override
                    protected ReturnMessage doInBackground(Void... params) {
                        return updateWatermark(params);
                    }

                    @Override
                    protected void onPostExecute(ReturnMessage result) {
                        onWatermarkResult(result);
                    }

                    protected ReturnMessage updateWatermark(Void... params) {
                        return ServerApi.getInstance().updateWatermark(groupId, isChecked ? 1 : 0);
                    }

                    protected void onWatermarkResult(ReturnMessage result) {
                        if (!result.isSuccess()) {
                            DialogHelper.showToast(getString(R.string.common_operate_fail), false);
                            // The revert detaches watermarkListener first; without that, restoring
                            // the old state would send the opposite update to the server.
                            waterBgSwitch.setOnCheckedChangeListener(null);
                            waterBgSwitch.setChecked(!isChecked);
                            waterBgSwitch.setOnCheckedChangeListener(watermarkListener);
                        }
                    }
                }.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
            }
        };

        waterBgSwitch.setOnCheckedChangeListener(watermarkListener);
    }

    /**
     * Pins the session with GroupSetTopTask when checked and unpins it with CancelSessionTopTask
     * when unchecked; both receive groupId and 1, and a failure reverts the switch.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            new GroupSetTopTask(this, groupId, 1, null, new ResultCallback<ReturnMessage>() {
                @Override
                public void onResult(ReturnMessage result, Object extraData) {
                    if (!result.isSuccess()) {
                        // Error code 13002 selects a separate toast text; any other failure while
                        // pinning shows the generic pin-failure text.
                        if (result.errorCode == 13002) {
                            DialogHelper.showToast(getString(R.string.msg_sessionuntop_fail_max), false);
                        } else {
                            DialogHelper.showToast(getString(R.string.msg_sessiontop_fail), false);
                        }
                        // The listener is detached while the switch is forced back to off, so the
                        // revert does not start CancelSessionTopTask.
                        setTopSwitch.setOnCheckedChangeListener(null);
                        setTopSwitch.setChecked(false);
                        setTopSwitch.setOnCheckedChangeListener(MultiChatOptionsActivity.this);
                    }
                }
            }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        } else {
            new CancelSessionTopTask(this, groupId, 1, null, new ResultCallback<ReturnMessage>() {
                @Override
                public void onResult(ReturnMessage result, Object extraData) {
                    if (!result.isSuccess()) {
                        DialogHelper.showToast(getString(R.string.msg_sessionuntop_fail), false);
                        setTopSwitch.setOnCheckedChangeListener(null);
                        // A failed unpin puts the switch back on without running GroupSetTopTask.
                        setTopSwitch.setChecked(true);
                        setTopSwitch.setOnCheckedChangeListener(MultiChatOptionsActivity.this);
                    }
                }
            }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }

    }

    /**
     * One receiver handles the group-update messages and four local actions, and it changes
     * discussion and the views in place.
     */
    private void registerGroupReceiver() {
        groupUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.i(TAG, "onReceive->receive broadcast, action = %s", intent.getAction());
                // After onDestroy, activityContext is null and any late broadcast is ignored.
                if (null == activityContext) {
                    LogUtil.w(TAG, "onReceive -> DisGrpChatOptionsActivity has been destroyed");
                    return;
                }

                // This action is not among the actions in the local filter below; it carries a
                // Message whose protocolId is matched against GroupMessageId values.
                if ("com.sellelor.uc.action.groupUpdate".equals(intent.getAction())) {
                    Message msg = (Message) intent.getSerializableExtra("extra_message");
                    if (null == msg) {
                        LogUtil.e(TAG, "onReceive->msg is null", msg);
                        return;
                    }

                    int value = msg.protocolId;

                    if (value == GroupMessageId.DisMemberDel.getValue()) {
                        GroupMemberDelContent groupMemberDelContent = (GroupMemberDelContent) msg.content;
                        if (groupMemberDelContent == null) {
                            return;
                        }
                        // Member removal reloads the member list from the DAO and may also carry a
                        // new group name.
                        refreshMemberList(groupMemberDelContent.groupid, groupMemberDelContent.group_name);
                    } else if (value == GroupMessageId.DisNameUpdate.getValue()) {
                        GroupNameUpdateContent groupUpdate = (GroupNameUpdateContent) msg.content;
                        if (groupUpdate == null) {
                            return;
                        }
                        if (discussion != null) {
                            // The name is stored even when refreshMemberList returns early because
                            // the member list has not loaded yet.
                            discussion.name = groupUpdate.group_name;
                        }
                        refreshMemberList(groupUpdate.groupid, groupUpdate.group_name);
                    } else if (value == GroupMessageId.DisMemberAdd.getValue()) {
                        GroupMemberAddContent groupMemberAddContent = (GroupMemberAddContent) msg.content;
                        if (groupMemberAddContent == null) {
                            return;
                        }
                        refreshMemberList(groupMemberAddContent.groupid, groupMemberAddContent.group_name);
                    } else if (value == GroupMessageId.DisMemberKick.getValue()) {
                        GroupMemberKickContent groupMemberKickContent = (GroupMemberKickContent) msg.content;
                        if (groupMemberKickContent == null) {
                            return;
                        }
                        if (discussion != null) {
                            // Only the kick case decrements count; member removal and addition
                            // rely on the reloaded list instead.
                            discussion.count --;
                        }
                        refreshMemberList(groupMemberKickContent.groupid, groupMemberKickContent.group_name);
                    } else if (value == GroupMessageId.DiscussionClose.getValue()) {
                        // Close always shows the ended text, whatever the user's role.
                        setEndedState(true);
                    } else if (value == GroupMessageId.DisAvatarUpdate.getValue()) {
                        GroupAvatarUpdateContent groupAvatarUpdateContent = (GroupAvatarUpdateContent) msg.content;
                        if (groupAvatarUpdateContent == null) {
                            return;
                        }
                        // The avatar URL in the message replaces the composite avatar with a
                        // single group image.
                        refreshGroupAvatar(groupAvatarUpdateContent.avatar);
                    }
                } else if ("com.sellelor.uc.action.groupOwnerUpdate".equals(intent.getAction())) {
                    int userId = intent.getIntExtra("extra_user_id", 0);
                    int updateId = intent.getIntExtra("extra_group_id", 0);
                    // A positive user id for the same group becomes discussion.ownerType, and
                    // refreshView re-checks owner-only rows such as transfer, invite and
                    // watermark.
                    if (userId > 0 && discussion != null && updateId == discussion.groupId) {
                        discussion.ownerType = userId;
                        refreshView();
                    }
                } else if ("com.sellelor.uc.action.groupTagUpdate".equals(intent.getAction())) {
                    // The tag text is stored in description and contacterList is refreshed in the
                    // background, without redrawing the screen.
                    GroupTagInfoUpdateContent tagInfoUpdateContent = (GroupTagInfoUpdateContent) intent.getSerializableExtra("extra_data");
                    if (discussion != null && discussion.groupId == tagInfoUpdateContent.groupid) {
                        discussion.description = tagInfoUpdateContent.tagInfo;
                        loadMembers();
                    }
                } else if ("com.sellelor.uc.action.groupproperties_notify".equals(intent.getAction())) {
                    // reachCountLimit is copied into onlineCount and onlyAdmininvite into
                    // maxMembers, and maxMembers then drives inviteSwitch.
                    GroupPropertiesContent groupPropertiesContent = (GroupPropertiesContent) intent.getSerializableExtra("extra_data");
                    if (discussion != null && discussion.groupId == groupPropertiesContent.getGroupid()) {
                        discussion.onlineCount = groupPropertiesContent.reachCountLimit;
                        discussion.maxMembers = groupPropertiesContent.onlyAdmininvite;
                        // The switch is synced only when ownerType equals currentUserId and the
                        // state differs; a maxMembers value other than 0 or 1 leaves the switch as
                        // it is. For example, maxMembers 1 with the switch off turns it on
                        // silently.
                        if (discussion.ownerType == currentUserId) {
                            if (discussion.maxMembers == 1) {
                                if (!inviteSwitch.isChecked()) {
                                    inviteSwitch.setOnCheckedChangeListener(null);
                                    inviteSwitch.setChecked(true);
                                    inviteSwitch.setOnCheckedChangeListener(inviteListener);
                                }
                            } else if (discussion.maxMembers == 0) {
                                if (inviteSwitch.isChecked()) {
                                    inviteSwitch.setOnCheckedChangeListener(null);
                                    inviteSwitch.setChecked(false);
                                    inviteSwitch.setOnCheckedChangeListener(inviteListener);
                                }
                            }
                        }
                    }
                } else if ("com.sellelor.uc.action.group_watermark_notify".equals(intent.getAction())) {
                    GroupWatermarkNotifyContent groupWatermarkNotifyContent = (GroupWatermarkNotifyContent) intent.getSerializableExtra("extra_data");
                    if (discussion != null && discussion.groupId == groupWatermarkNotifyContent.getGroupid()) {
                        // The long watermark value is cast to int and stored in lastReadIndex;
                        // then 1 turns waterBgSwitch on and 0 turns it off, for owners only, with
                        // the listener detached.
                        discussion.lastReadIndex = (int) groupWatermarkNotifyContent.watermark;
                        if (discussion.ownerType == currentUserId) {
                            if (discussion.lastReadIndex == 1) {
                                if (!waterBgSwitch.isChecked()) {
                                    waterBgSwitch.setOnCheckedChangeListener(null);
                                    waterBgSwitch.setChecked(true);
                                    waterBgSwitch.setOnCheckedChangeListener(watermarkListener);
                                }
                            } else if (discussion.lastReadIndex == 0) {
                                if (waterBgSwitch.isChecked()) {
                                    waterBgSwitch.setOnCheckedChangeListener(null);
                                    waterBgSwitch.setChecked(false);
                                    waterBgSwitch.setOnCheckedChangeListener(watermarkListener);
                                }
                            }
                        }
                    }
                }
            }
        };

        // The local filter covers the owner, tag, properties and watermark actions; group messages
        // come through the URI registration below.
        IntentFilter ownerFilter = new IntentFilter("com.sellelor.uc.action.groupOwnerUpdate");
        ownerFilter.addAction("com.sellelor.uc.action.groupTagUpdate");
        ownerFilter.addAction("com.sellelor.uc.action.groupproperties_notify");
        ownerFilter.addAction("com.sellelor.uc.action.group_watermark_notify");
        BroadcastHelper.registerLocalReceiver(groupUpdateReceiver, ownerFilter);

        // The URI ends with groupId, so it matches only this group's updates.
        String groupObserversUri = "gnet://com.sellelor.uc/group/update/" + groupId;
        BroadcastHelper.registerGroupUpdateReceiver(activityContext, groupUpdateReceiver, groupObserversUri);
    }

    /**
     * Reloads the members from the DAO on the calling thread and updates memberIds, the quit text
     * and the counts; it returns early until memberList and discussion.memberIds exist.
     */
    private void refreshMemberList(int groupId, String groupName) {
        if (null == memberList || memberList.size() <= 0) {
            return;
        }
        if (null == discussion || discussion.memberIds == null) {
            return;
        }
        // An empty or null name keeps the current one, so member-only changes do not blank the
        // title.
        if (!TextUtils.isEmpty(groupName)) {
            discussion.name = groupName;
            nameTv.setText(groupName);
        }

        ReturnMessage result = AppFactory.getDiscussionDAO().getMembers(groupId);
        if (result.isSuccess()) {
            List<MemberInfo> infoList = (List<MemberInfo>) result.body;
            this.memberList = infoList;
            boolean isQuit = false;
            // isQuit becomes true when currentUserId is still among the members, and that selects
            // the quit action text. For example, members with ids 5, 9 and 12 and currentUserId 9
            // give memberIds {5, 9, 12} and isQuit true.
            int memberCount = infoList.size();
            int[] resultArray = new int[memberCount];
            for (int i = 0; i < memberCount; i++) {
                MemberInfo uInfo = infoList.get(i);
                resultArray[i] = uInfo.userId;
                if (resultArray[i] == currentUserId) {
                    isQuit = true;
                }
            }
            discussion.memberIds = resultArray;
            // Owners get the end-group text or the ended text; non-owners get the ended, quit or
            // already-quit text, in that order of checks.
            if (isOwner(discussion.ownerType)) {
                setEndedState(discussion.isPinned());
            } else {
                if (discussion.isPinned()) {
                    quitTv.setText(R.string.project_team_already_end);
                    quitTv.setTextColor(activityContext.getResources().getColor(R.color.swipe_delete_bg));
                } else {
                    if (isQuit) {
                        quitTv.setText(R.string.multi_chat_quit);
                        quitTv.setTextColor(activityContext.getResources().getColor(R.color.swipe_delete_bg));
                    } else {
                        // Without the current user among the members, the row reads as already
                        // quit in the border color.
                        quitTv.setText(R.string.multi_chat_already_quit);
                        quitTv.setTextColor(activityContext.getResources().getColor(R.color.common_border_color));
                    }
                }
            }
            // Both count texts use the size of the reloaded list, not discussion.count.
            memberCountTv.setText(activityContext.getString(R.string.contact_count_1, memberCount));
            multiChatNameTv.setText(activityContext.getString(R.string.contact_count_0, discussion.name, memberCount));
        } else {
            LogUtil.w(TAG, "refreshMemberList -> after receive a broadcast , try to load this group[%d] from db failed", groupId);
        }
    }

    /**
     * Refreshes contacterList in the background and publishes nothing, so the screen changes only
     * on a later redraw or member-row click.
     */
    private void loadMembers() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return loadMembersInBackground(params);
            }

            protected Void loadMembersInBackground(Void... params) {
                ReturnMessage result = DiscussionManager.getInstance().refreshDiscussion(groupId, 0);
                if (result.isSuccess()) {
                    // This local variable shadows the field, so only contacterList changes and the
                    // field discussion keeps its old object.
                    Discussion discussion = (Discussion) result.body;
                    contacterList = discussion.members;
                }
                return null;
            }
        }.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    /**
     * true shows the ended text in the border color; false shows the owner's end-group action in
     * the delete color.
     */
    private void setEndedState(boolean isEnded) {
        if (isEnded) {
            quitTv.setText(R.string.project_team_already_end);
            quitTv.setTextColor(activityContext.getResources().getColor(R.color.common_border_color));
        } else {
            //群主退出群组时为群结束提示
            quitTv.setText(R.string.multi_chat_end);
            quitTv.setTextColor(activityContext.getResources().getColor(R.color.swipe_delete_bg));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning from rename or transfer redraws the screen; on the
        // first start discussion is still null and only a log line is written.
        refreshView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.multichat_memeber_rl:
                // The member screen needs both the loaded discussion and contacterList; until the
                // background refresh fills contacterList, the tap does nothing.
                if (contacterList == null || discussion == null) {
                    return;
                }
                Intent intent = new Intent(this, MemberListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_discussion", discussion);
                // The cast requires contacterList to be an ArrayList at runtime.
                bundle.putParcelableArrayList("extra_contacter_list", (ArrayList<? extends Parcelable>) contacterList);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.quit_multichat_rl:
                // checkGroupAvailable returns true when the action is blocked, so true means
                // return without opening the dialog.
                if (checkGroupAvailable()) {
                    return;
                }
                showQuitDialog();
                break;
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.multichat_name_rl:
                if (checkGroupAvailable()) {
                    return;
                }
                openNameUpdate();
                break;
            case R.id.search_chat_rl:
                // Search opens only for a positive groupId, so a missing extra (0) disables it.
                if (groupId > 0) {
                    IntentUtil.openSearch(this, new SearchFromSpecifiedMsg(groupId, 2));
                }
                break;
            case R.id.group_avatar_operate_area:
                //群组不可用时,不能设置头像
                if (checkGroupAvailable()) {
                    return;
                }
                // A new temp path is made on every tap, before the dialog shows, so a camera
                // capture and a later retry write to the path from the latest tap.
                shootImagePath = DirectoryManager.getTempDir() + FileNameUtil.generateName() + ".jpg";
                // The dialog is built once and shown again on later taps, keeping its first
                // position.
                if (null != avatarDialog) {
                    /**
                     * 弹出对话框
                     */
                    avatarDialog.show();
                } else {
                    int[] out = new int[2];

                    avatarOperateArea.getLocationOnScreen(out);

                    // The dialog's y offset is the area's top on screen plus 38dp; for example, a
                    // top at 400px and a dpToPx(38) result of 76 give 476.
                    avatarDialog = DialogHelper.showChooseAvatarDialog(0, out[1] + DensityUtil.dpToPx(38), activityContext, this);
                }
                break;
            // These three buttons belong to the avatar dialog, so avatarDialog is non-null
            // whenever they are clicked.
            case R.id.taken_btn:
                avatarDialog.dismiss();
                MediaUtil.startCameraCapture(this, shootImagePath);
                break;
            case R.id.choose_btn:
                avatarDialog.dismiss();
                MediaUtil.startAlbumPicker(this);
                break;
            case R.id.cancel_btn:
                avatarDialog.dismiss();
                avatarDialog.cancel();
                break;
            case R.id.transfer_group_rl:
                if (checkGroupAvailable()) {
                    return;
                }
                if (discussion != null) {
                    Intent transferIntent = new Intent(this, SelectContacterActivity.class);
                    // Plain transfer uses the two-argument SelectFromTransferGroup; the
                    // quit-and-transfer path in showQuitDialog adds a 1 and uses a different
                    // request code.
                    transferIntent.putExtra("extra_select_from", new SelectFromTransferGroup(discussion, null));
                    transferIntent.putExtra("extra_group_id", discussion.groupId);
                    startActivityForResult(transferIntent, requestTransferCode);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("extra_group_id", groupId);
        if (discussion != null) {
            intent.putExtra("extra_group_name", discussion.name);
            intent.putExtra("extra_is_top", setTopSwitch.isChecked());
            intent.putExtra("extra_end_or_quit", !discussion.joinState);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
        overridePendingTransition(0, R.anim.push_bottom_out);
    }

    /**
     * Returns true, after showing an alert, when the action must be blocked because the DAO marks
     * the group ended or DiscussionManager no longer has it; false means go ahead. The ended check
     * comes first, so an ended group shows only that message.
     */
    public boolean checkGroupAvailable() {
        if (AppFactory.getDiscussionDAO().isEnded(groupId)) {
            DialogHelper.showAlertMessage(getString(R.string.common_prompt_dialog_title), getString(R.string.chat_multichat_already_end), activityContext);
            return true;
        } else if (!DiscussionManager.getInstance().hasDiscussion(groupId)) {
            DialogHelper.showAlertMessage(getString(R.string.common_prompt_dialog_title), getString(R.string.chatoption_multichat_quit_msg), activityContext);
            return true;
        }
        return false;
    }

    /**
     * 打开群名更改界面
     */
    private void openNameUpdate() {
        if (discussion == null) {
            LogUtil.w(TAG, "discussion is null");
            return;
        }
        Intent intent = new Intent(activityContext, DiscussionNameUpdateActivity.class);
        intent.putExtra("extra_group_id", groupId);
        intent.putExtra("extra_group_name", discussion != null ? discussion.name : "");
        intent.putExtra("extra_nameupdate_type", discussion.type);
        startActivityForResult(intent, requestRenameCode);
    }

    /**
     * Redraws from discussion: quit text, transfer row, name, do-not-disturb state, title count,
     * avatar and owner-only rows; it only logs while discussion is null.
     */
    private void refreshView() {
        if (discussion == null) {
            LogUtil.w(TAG, "it maybe loading data in background or load failed");
        } else {
            // Owners see the transfer row and the end text; others see the ended, already-quit or
            // quit text depending on isPinned and joinState.
            if (isOwner(discussion.ownerType)) {
                setEndedState(discussion.isPinned());
                transferGroupRl.setVisibility(View.VISIBLE);
            } else {
                transferGroupRl.setVisibility(View.GONE);
                if (discussion.isPinned()) {
                    quitTv.setText(R.string.project_team_already_end);
                    quitTv.setTextColor(activityContext.getResources().getColor(R.color.swipe_delete_bg));
                } else {
                    if (!discussion.joinState) {
                        quitTv.setText(R.string.multi_chat_already_quit);
                        quitTv.setTextColor(activityContext.getResources().getColor(R.color.common_border_color));
                    } else {
                        quitTv.setText(R.string.multi_chat_quit);
                        quitTv.setTextColor(activityContext.getResources().getColor(R.color.swipe_delete_bg));
                    }
                }
            }
            // An empty name falls back to member names built by DiscussionManager.getMemberNames
            // from avatarUrl.
            if (TextUtils.isEmpty(discussion.name)) {
                nameTv.setText(DiscussionManager.getMemberNames(discussion.avatarUrl));
            } else {
                nameTv.setText(discussion.name);
            }
            // sequence 1 means checked; CompoundButton notifies its listener only on a real
            // change, so redrawing with the same value sends no request.
            notDisturbSwitch.setChecked(discussion.sequence == 1);//设置NotDisturb按钮状态
            // The count stays 0 while memberList is null or empty, so the title shows 0 before the
            // members load.
            int count = 0;
            if (!ListUtil.isEmpty(memberList)) {
                count = memberList.size();
            }
            multiChatNameTv.setText(activityContext.getString(R.string.contact_count_0, discussion.name, count));
            AvatarUtil.setMultiChatAvatarWithOwner(firstAvatarIv, secondAvatarIv, groupAvatarIv, discussion.avatarUrl, discussion.groupId);
            // The invite and watermark rows appear only when ownerType equals currentUserId.
            setInviteRl.setVisibility(discussion.ownerType == currentUserId ? View.VISIBLE : View.GONE);
            waterBgRl.setVisibility(discussion.ownerType == currentUserId ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 退出或解散群确认dialog
     *
     */
    private void showQuitDialog() {
        // Builds a new action sheet only when none is showing; owners get end-group and
        // transfer-and-quit buttons, others get one confirm button under a confirmation title.
        if (discussion == null) {
            return;
        }
        if (actionSheet == null || !actionSheet.isShowing()) {
            actionSheet = new MessageOptionsMenu(this);
            actionSheet.setCancelVisible(true);
            // owner is fixed when the sheet is built, and it decides both button texts and which
            // click path runs.
            final boolean owner = isOwner(discussion.ownerType);
            actionSheet.setTitle(owner ? null : getString(R.string.chatoption_groupquit_confirm_msg));
            actionSheet.setMenuBtn1(getString(owner ? R.string.multi_chat_end_action : R.string.setting_base_status_confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionSheet != null) {
                        actionSheet.dismiss();
                        // The field is cleared so the next tap builds a fresh sheet with the
                        // current owner state.
                        actionSheet = null;
                    }
                    if (owner) {
                        // Ending needs a second confirmation; the negative button only dismisses
                        // the alert.
                        DialogHelper.showCustomAlertMessage(null, getString(R.string.uc_chat_transfer_group_end_msg), getString(R.string.common_confirm_btn_title),
                                getString(R.string.common_cancel_btn_title), MultiChatOptionsActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // exitGroup checks ownership again with isOwner, so the call uses
                                // the owner state at click time.
                                exitGroup(discussion.ownerType);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, true);
                    } else {
                        exitGroup(discussion.ownerType);
                    }
                }
            });
            if (owner) {
                actionSheet.setMenuBtn2(getString(R.string.uc_chat_transfer_group_and_quit_msg), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionSheet != null) {
                            actionSheet.dismiss();
                            actionSheet = null;
                        }
                        Intent transferIntent = new Intent(MultiChatOptionsActivity.this, SelectContacterActivity.class);
                        // The extra 1 and requestQuitTransferCode make the result close this
                        // screen after the transfer.
                        transferIntent.putExtra("extra_select_from", new SelectFromTransferGroup(discussion, 1, null));
                        transferIntent.putExtra("extra_group_id", discussion.groupId);
                        startActivityForResult(transferIntent, requestQuitTransferCode);
                    }
                });
            }
            actionSheet.show();
        }
    }

    /**
     * 退出群聊,如果是群主则解散群
     *
     *
     */
    private void exitGroup(int ownerType) {
        // Owners end the group through EndGroupTask; others leave through GroupQuitTask; both
        // callbacks treat result code 0 as success.
        if (isOwner(ownerType)) {
            new EndGroupTask(activityContext, groupId, new FinishCallback() {
                @Override
                public void onFinish(Object object) {
                    handleEndResult((Integer) object);
                }

                public void handleEndResult(Integer resultCode) {
                    if (activityContext == null) {
                        return;
                    }
                    if (resultCode == 0) {
                        if (null != discussion) {
                            // Sets the lowest bit of flags, redraws the quit text, opens the main
                            // tab and finishes; a non-zero code leaves the screen open.
                            discussion.flags = discussion.flags | 1;
                            refreshMemberList(MultiChatOptionsActivity.this.groupId, discussion.name);
                            IntentUtil.openMainTab(activityContext, -1, false, null);
                            finish();
                        }
                    }
                }
            }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        } else {
            new GroupQuitTask(activityContext, groupId, new FinishCallback() {
                @Override
                public void onFinish(Object object) {
                    handleQuitResult((Integer) object);
                }

                public void handleQuitResult(Integer resultCode) {
                    if (activityContext == null) {
                        return;
                    }
                    if (resultCode == 0) {
                        if (null != discussion) {
                            // Clearing joinState makes a later refreshView show the already-quit
                            // text, and onBackPressed would report ended or quit.
                            discussion.joinState = false;
                            refreshMemberList(MultiChatOptionsActivity.this.groupId, discussion.name);
                            IntentUtil.openMainTab(activityContext, -1, false, null);
                            finish();
                        }
                    }
                }
            }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result below is handled only with RESULT_OK, except the crop retry (requestCode 7,
        // resultCode 1).
        if (resultCode == RESULT_OK || (requestCode == 7 && resultCode == 1)) {
            if (requestCode == requestRenameCode) {
                // The new name from the rename screen goes into discussion and refreshView shows
                // it.
                discussion.name = data.getStringExtra("extra_group_name");
                refreshView();
            } else if (requestCode == requestTransferCode) {
                // A non-zero user id becomes the new ownerType, and refreshView then hides the
                // transfer, invite and watermark rows for the former owner.
                int owner = data.getIntExtra("extra_user_id", 0);
                if (owner != 0) {
                    if (discussion != null) {
                        discussion.ownerType = owner;
                        refreshView();
                    }
                }
            } else if (requestCode == requestQuitTransferCode) {
                // After transfer-and-quit, the user is no longer a member, so the screen records
                // that, opens the main tab and finishes.
                int owner = data.getIntExtra("extra_user_id", 0);
                if (owner != 0) {
                    if (discussion != null) {
                        discussion.joinState = false;
                        discussion.ownerType = owner;
                        IntentUtil.openMainTab(activityContext, -1, false, null);
                        finish();
                    }
                }
            } else if (requestCode == 8) {
                if (data == null) {
                    return;
                }
                // A bitmap in the "data" extra goes straight to cropping; otherwise a file path is
                // taken from the extra or from MediaStore.
                Bitmap bitmap = data.getParcelableExtra("data");
                String fileName;
                if (bitmap != null) {
                    MediaUtil.startClipPhotoWithBitmap(this, bitmap);
                } else {
                    fileName = data.getStringExtra("extra_file_name");
                    if (ListUtil.isEmpty(fileName)) {
                        Uri uri = data.getData();
                        if (uri == null) {
                            return;
                        }
                        ContentResolver cr = getContentResolver();
                        // The file path is the first projected column, DATA, so it is read at
                        // index 0 from the first row; an empty cursor leaves fileName empty.
                        Cursor cursor = cr.query(uri, new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE}, null, null, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                fileName = cursor.getString(0);
                            }
                            cursor.close();
                        }
                    }
                    // A path that was not found or does not exist ends the flow with a toast
                    // instead of starting the crop.
                    if (!FileUtil.exists(fileName)) {
                        DialogHelper.showToast(activityContext.getString(R.string.chat_image_resend_notexist_msg), true);
                        return;
                    }
                    try {
                        MediaUtil.startClipPhoto(this, fileName);
                    } catch (Exception e) {
                        LogUtil.w(TAG, "onActivityResult->exception", e);
                    }
                }
            } else if (requestCode == 2) {
                LogUtil.i(TAG, "take photo success, try to crop photo");
                // A capture is cropped only when external storage is available and the file exists
                // at the shootImagePath set by the last avatar-area tap.
                if (DeviceUtil2.isExternalStorageAvailable()) {
                    if (!FileUtil.exists(shootImagePath)) {
                        return;
                    }
                    LogUtil.i(TAG, "shootImagePath:%s", shootImagePath);
                    MediaUtil.startClipPhoto(this, shootImagePath);
                } else {
                    Toast.makeText(this, getString(R.string.common_sdcard_notfound_msg), Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 7) {
                // A crop with RESULT_OK uploads the cropped file; resultCode 1 restarts the camera
                // with the same shootImagePath.
                if (resultCode == Activity.RESULT_OK) {
                    LogUtil.i(TAG, "image crop sucess, try to upload avatar");
                    String bitmapAbsPath = data.getStringExtra("extra_media_content");

                    uploadAvatar(bitmapAbsPath);
                } else if (resultCode == 1) {
                    MediaUtil.startCameraCapture(this, shootImagePath);
                }
            }
        }
    }

    /**
     * Uploads the cropped file and, once the upload reports completion, starts UpdateAvatarTask
     * with groupId and the returned fileUrl.
     */
    public void uploadAvatar(final String filePath) {
        FileTransportFS.FSUploadCallBack cb = new FileTransportFS.FSUploadCallBack() {
            @Override
            public void callBack(long taskId, String fileId, String localPath, int result, int fsSid, String fileUrl, String remark) {
                if (result == 0) {
                    // upload task percentage
                    if (fsSid >= 100) {
                        if (waitingDialog != null && waitingDialog.isShowing()) {
                            waitingDialog.dismiss();
                            waitingDialog = null;
                        }
                        MediaUtil.cacheImageFile(fileUrl, filePath);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (activityContext == null) {
                                    return;
                                }
                                new UpdateAvatarTask(activityContext).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, groupId, fileUrl);
                            }
                        });
                    }
                } else if (result == 1 && fsSid == 33) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (waitingDialog != null && waitingDialog.isShowing()) {
                                waitingDialog.dismiss();
                                waitingDialog = null;
                            }

                            if (activityContext == null) {
                                return;
                            }
                            DialogHelper.showProgressResultCode(activityContext, activityContext.getString(R.string.common_network_error_msg), 33, null);
                        }
                    });
                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (waitingDialog != null && waitingDialog.isShowing()) {
                                waitingDialog.dismiss();
                                waitingDialog = null;
                            }

                            if (activityContext == null) {
                                return;
                            }
                            DialogHelper.showProgressResultCode(activityContext, getString(R.string.common_failure), -1, null);
                        }
                    });
                }
            }
        };

        // The second argument is a random number from 0 to 1000; on success the body holds the
        // long task id used for cancelling.
        final ReturnMessage result = FileTransportManager.instance().fsUpload(filePath, Math.round(Math.random() * 1000), 81, cb);
        LogUtil.i(TAG, "try to call [fsUpload] jni api method");
        if (result.isSuccess()) {
            final long taskId = (Long) result.body;
            // The waiting dialog appears only after the upload has started, and cancelling it
            // cancels that task id.
            waitingDialog = DialogHelper.showProgressMessage(activityContext.getString(R.string.common_waiting_msg), activityContext, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    LogUtil.i(TAG, "[FS] cancel this fsupload avatar task");
                    FileTransportManager.instance().cancelFSUploadByTaskId(taskId);
                    DialogHelper.showToastWithContext(activityContext.getString(R.string.setting_cancel_update_avatar_task), activityContext, false);
                }
            });
        } else {
            DialogHelper.showProgressResultCode(activityContext, getString(R.string.common_failure), -1, null);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // activityContext is nulled after unregistering, so callbacks that finish later return
        // early.
        BroadcastHelper.unregisterLocalReceiver(groupUpdateReceiver);
        activityContext = null;
        super.onDestroy();
    }

    /**
     * 底层更新其他客户端头像，本地接收消息后更新群头像
     *
     *
     */
    public void refreshGroupAvatar(String avatarUrl) {
        if (TextUtils.isEmpty(avatarUrl)) {
            LogUtil.i(TAG, "refreshGroupAvatar->invalid param of avatarUrl null");
            return;
        }
        if (null == discussion) {
            LogUtil.i(TAG, "refreshGroupAvatar->invalid discussion null");
            return;
        }
        discussion.avatarUrl = avatarUrl;
        groupAvatarIv.setVisibility(View.VISIBLE);
        firstAvatarIv.setVisibility(View.GONE);
        secondAvatarIv.setVisibility(View.GONE);
        AvatarUtil.setGroupAvatar(groupAvatarIv, avatarUrl);
    }

    /**
     * Its groupId field shadows the activity's groupId; the background work uses the task's value,
     * while the broadcast uses the activity's.
     */
    public class SetNotDisturbTask extends AsyncTask<Void, ReturnMessage, Integer> {
        private Context context;
        private int notDisturbMode;
        private int groupId;

        public SetNotDisturbTask(Context context, int notDisturbMode, int groupId) {
            this.context = context;
            this.notDisturbMode = notDisturbMode;
            this.groupId = groupId;
        }

        /**
         * Writes the local DAO first and tries once more with the same value if that fails,
         * returning -1 when both fail. Otherwise it publishes the local result to the UI thread,
         * then calls DiscussionManager.setNotDisturb on the background thread and returns the
         * local result's error code.
         */
        protected Integer runInBackground(Void... params) {
            ReturnMessage result = null;
            // 先更新本地数据库，再更新服务器端
            result = AppFactory.getDiscussionDAO().updateNotDisturb(this.groupId, notDisturbMode == 3 ? 1 : 0);
            if (!result.isSuccess()) {
                result = AppFactory.getDiscussionDAO().updateNotDisturb(this.groupId, this.notDisturbMode == 3 ? 1 : 0);
                if (!result.isSuccess()) {
                    LogUtil.w("GroupSetNotDisturbTask", "doInBackground -> update local group[%d] not disturb failed", this.groupId);
                    return -1;
                }
            }

            LogUtil.i("GroupSetNotDisturbTask", "doInBackground -> update local group[%d] not disturb success , start commit to server", this.groupId);

            publishProgress(result);

            DiscussionManager.getInstance().setNotDisturb(this.groupId, notDisturbMode == 3 ? 1 : 0);

            return result != null ? result.errorCode : 171;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            super.onPostExecute(resultCode);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return runInBackground(params);
        }

        @Override
        protected void onProgressUpdate(ReturnMessage[] result) {
            // A non-empty array with error code 0 is needed before discussion.sequence is updated.
            if (result == null || result.length == 0) {
                return;
            }

            if (activityContext == null) {
                LogUtil.w("GroupSetNotDisturbTask", "onProgressUpdate->activity has been destroyed");
                return;
            }

            if (result[0].errorCode != 0) {
                LogUtil.w("GroupSetNotDisturbTask", "onProgressUpdate -> update group[%d] not disturb failed", this.groupId);
                return;
            }

            LogUtil.i("GroupSetNotDisturbTask", "onProgressUpdate -> update group[%d] not disturb success", this.groupId);
            // Mode 3 sets sequence to 1 and broadcasts true; any other mode sets 0 and broadcasts
            // false, so other screens learn of the change.
            if (notDisturbMode == 3) {
                discussion.sequence = 1;
                BroadcastHelper.broadcastNoDisturb(true, MultiChatOptionsActivity.this.groupId);
            } else {
                discussion.sequence = 0;
                BroadcastHelper.broadcastNoDisturb(false, MultiChatOptionsActivity.this.groupId);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * 更改头像异步任务, 调用服务器接口
     */
    class UpdateAvatarTask extends AsyncTask<Object, Object, ReturnMessage> {
        private Context context;

        private UpdateAvatarTask(Context context) {
            this.context = context;
        }

        protected ReturnMessage uploadInBackground(Object... params) {
            // Expects params to be [groupId as Integer, avatarUrl as String]; fewer than two
            // values return a ReturnMessage with code 101.
            if (null == params || params.length < 2) {
                LogUtil.i(TAG, "doInBackground->Invalid params null");
                return new ReturnMessage(101);
            }
            int groupId = (Integer) params[0];
            String avatarUrl = (String) params[1];

            ReturnMessage result = DiscussionManager.getInstance().updateGroupLogo(groupId, avatarUrl);
            // The body is replaced with the URL so the UI thread can redraw the avatar from the
            // result alone.
            result.body = avatarUrl;
            return result;
        }

        @Override
        protected ReturnMessage doInBackground(Object... params) {
            return uploadInBackground(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            applyUploadResult(result);
        }

        @Override
        protected void onPreExecute() {
            // Replaces any dialog stored in waitingDialog; cancelling it calls cancel(true), so
            // onCancelled runs instead of onPostExecute.
            waitingDialog = DialogHelper.showProgressMessage(this.context.getString(R.string.common_waiting_msg), this.context, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    LogUtil.i(TAG, "[UCCServer] cancel the task of update avatar");
                    cancel(true);
                    DialogHelper.showToastWithContext(context.getString(R.string.setting_cancel_update_avatar_task), context, false);
                }
            });
            super.onPreExecute();
        }

        protected void applyUploadResult(ReturnMessage result) {
            if (activityContext == null) {
                LogUtil.w(TAG, "onPostExecute -> Activity has been destroyed!");
                return;
            }

            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
            waitingDialog = null;
            int errorId = result.errorCode;
            // Code 0 shows success and redraws the avatar, 170 shows a network error, 10151 a
            // parameter error, and every other code the timeout text with -1.
            switch (errorId) {
                case 0:
                    DialogHelper.showProgressResultCode(this.context, getString(R.string.setting_upload_avatar_success), 0, null);
                    refreshGroupAvatar((String) result.body);

                    break;
                case 170:
                    DialogHelper.showProgressResultCode(this.context, this.context.getString(R.string.common_network_error_msg), 170, null);
                    break;
                case 10151:
                    DialogHelper.showProgressResultCode(this.context, this.context.getString(R.string.common_param_error_msg), 10151, null);
                    break;
                default:
                    DialogHelper.showProgressResultCode(this.context, this.context.getString(R.string.login_network_timeout_msg), -1, null);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            LogUtil.i(TAG, "cancel UCCserver task success!");
            // After cancel(true), onPostExecute does not run, so the dialog is dismissed here.
            if (waitingDialog != null) {
                waitingDialog.dismiss();
            }
            super.onCancelled();
        }
    }

    /**
     * Loads the discussion, members and display scope in the background, publishes each with
     * publishProgress, and turns the switches on in onPostExecute.
     */
    class DataLoadTask extends AsyncTask<Void, ReturnMessage, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onProgressUpdate(ReturnMessage[] result) {
            super.onProgressUpdate(result);
            // The body type decides the branch: a Discussion redraws the settings, a List updates
            // the counts, and an Integer sets the display-scope switch.
            Object object = result[0].body;
            if (activityContext == null) {
                LogUtil.w(TAG, "onProgressUpdate->activity has been destroyed");
                return;
            }

            if (object instanceof Discussion) {
                discussion = (Discussion) object;
                // Progress runs before onPostExecute registers the listeners, so inviteListener
                // and watermarkListener are still null here and setChecked sends nothing; a later
                // Discussion publish replaces the field with the refreshed object.
                setInviteRl.setVisibility(discussion.ownerType == currentUserId ? View.VISIBLE : View.GONE);
                inviteSwitch.setOnCheckedChangeListener(null);
                inviteSwitch.setChecked(discussion.maxMembers == 1);
                inviteSwitch.setOnCheckedChangeListener(inviteListener);

                waterBgRl.setVisibility(discussion.ownerType == currentUserId ? View.VISIBLE : View.GONE);
                waterBgSwitch.setOnCheckedChangeListener(null);
                waterBgSwitch.setChecked(discussion.lastReadIndex == 1);
                waterBgSwitch.setOnCheckedChangeListener(watermarkListener);

                refreshView();
            } else if (object instanceof List) {
                // Members are published only after a successful discussion load, so
                // discussion.name is available for the title here.
                memberList = (List<MemberInfo>) object;
                if (memberList != null) {
                    int count = memberList.size();
                    memberCountTv.setText(activityContext.getString(R.string.contact_count_1, count));
                    multiChatNameTv.setText(activityContext.getString(R.string.contact_count_0, discussion.name, count));
                }
            } else if (object instanceof Integer) {
                int scope = (Integer) object;
                // displayScopeListener is not registered yet, so this sets the state without a
                // SessionUpdateTask.
                displayScopeSwitch.setChecked(scope == 1);
            }

        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            if (activityContext == null) {
                LogUtil.w(TAG, "onPostExecute->activity has been destroyed");
                return;
            }

            // Code 158 shows zero members instead of an error dialog; any other non-zero code goes
            // to ErrorHandler.
            if (resultCode != 0) {
                LogUtil.e(TAG, "DataLoadTask->error resultcode = %d", resultCode);
                if (resultCode == 158) {
                    memberCountTv.setText(activityContext.getString(R.string.contact_count_1, 0));
                    multiChatNameTv.setText(activityContext.getString(R.string.contact_count_0, discussion.name, 0));
                } else {
                    ErrorHandler.showNetworkError(activityContext, resultCode, null);
                }
            }
            // Listeners are attached and switches enabled even after a failed load, so the user
            // can still toggle them.
            registerNotDisturbListener();
            registerSetTopListener();
            registerDisplayScopeListener();
            registerInviteListener();
            registerWatermarkListener();
            notDisturbSwitch.setClickable(true);
            notDisturbSwitch.setEnabled(true);
            setTopSwitch.setClickable(true);
            setTopSwitch.setEnabled(true);
            displayScopeSwitch.setClickable(true);
            displayScopeSwitch.setEnabled(true);
            inviteSwitch.setClickable(true);
            inviteSwitch.setEnabled(true);
            waterBgSwitch.setClickable(true);
            waterBgSwitch.setEnabled(true);
        }

        /**
         * Returns the error code of the last local result: loadDiscussion on failure, otherwise
         * getDiscussionMembers, since result is reassigned. For example, a loaded discussion with
         * members failing on 158 returns 158 and skips publishing the refreshed discussion.
         */
        protected Integer loadInBackground(Void... params) {
            ReturnMessage result = DiscussionManager.getInstance().loadDiscussion(groupId);
            int currentScope;
            if (result.isSuccess()) {
                publishProgress(new ReturnMessage[]{result});
                result = DiscussionManager.getInstance().getDiscussionMembers(groupId);
                if (result.isSuccess()) {
                    publishProgress(new ReturnMessage[]{result});
                }
                // A scope below zero is only logged, and currentScope keeps that value for the
                // comparison below.
                currentScope = AppFactory.getDiscussionDAO().queryDisplayScope(groupId, currentUserId);  //群员设置查看历史消息范围
                if (currentScope >= 0) {
                    ReturnMessage scopeResult = new ReturnMessage();
                    scopeResult.body = currentScope;
                    publishProgress(new ReturnMessage[]{scopeResult});
                } else {
                    LogUtil.i(TAG, "dataLoad-> query display_scope is %d ,discussionID:%d , curUserId:%d",currentScope, groupId, currentUserId);
                }
            } else {
                currentScope = -1;
            }
            // The refresh runs even when the local load failed, so contacterList can fill in
            // either case.
            ReturnMessage refreshResult = DiscussionManager.getInstance().refreshDiscussion(groupId, 0);
            if (refreshResult.isSuccess()) {
                contacterList = ((Discussion) refreshResult.body).members;

                if (result.isSuccess()) {
                    publishProgress(new ReturnMessage[]{refreshResult});
                }
                if (contacterList != null) {
                    for (MemberInfo contacter : contacterList) {
                        if (currentUserId == contacter.userId) {
                            // The current user's display scope from the refreshed members is
                            // published when it differs from the local one; for example, a local
                            // -1 and a member value of 1 turn the switch on.
                            if (currentScope != contacter.displayScope) {
                                ReturnMessage scopeResult = new ReturnMessage();
                                scopeResult.body = contacter.displayScope;
                                publishProgress(new ReturnMessage[]{scopeResult});
                            }
                            break;
                        }
                    }
                }
            }
            return result.errorCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Ownership means ownerType equals currentUserId.
     */
    private boolean isOwner(int ownerType) {
        return ownerType == currentUserId;
    }

    @Override
    protected void setStatusBarBg( final Activity activity) {
        ActivityUtil.setStatusBarColor(activity, R.color.base_bg_dark_blue);
    }
}
