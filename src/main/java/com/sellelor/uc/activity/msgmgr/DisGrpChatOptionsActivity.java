/*
 * Shows the settings of one discussion group, chosen by the extra_group_id intent extra, and lets
 * the user change reminders, do-not-disturb, pinning, contact display, name and avatar, or end or
 * leave the group. onCreate binds the views with all four switches disabled. DataLoadTask then
 * fills the shared discussion and memberList fields through progress updates, and only afterwards
 * attaches the switch listeners and enables the switches. Each switch change runs a background
 * task that either updates the model or rolls the switch back. A group-scoped broadcast receiver
 * keeps the screen current, and the context field, set to null in onDestroy, stops late callbacks.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.ResultCallback;
import com.sellelor.uc.activity.chat.task.CancelSessionTopTask;
import com.sellelor.uc.activity.chat.task.GroupSetTopTask;
import com.sellelor.uc.activity.chat.task.SessionUpdateTask;
import com.sellelor.uc.activity.conf.AddConferenceActivity;
import com.sellelor.uc.activity.contact.MemberListActivity;
import com.sellelor.uc.activity.contact.SetReminderTimeActivity;
import com.sellelor.uc.activity.search.SearchFromSpecifiedMsg;
import com.sellelor.uc.adapter.MemberListAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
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
import com.sellelor.uc.base.util.ActivityUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.ThreadUtil;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.base.widget.MessageOptionsMenu;
import com.sellelor.uc.base.widget.OverScrollView;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.contact.MemberInfo;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.thrift.AlertRuleType;
import com.sellelor.uc.thrift.GroupAvatarUpdateContent;
import com.sellelor.uc.thrift.GroupMemberAddContent;
import com.sellelor.uc.thrift.GroupMemberDelContent;
import com.sellelor.uc.thrift.GroupMemberKickContent;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.GroupNameUpdateContent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * DisGrpChatOptionsActivity: display discussion group information
 *
 * @Package com.sellelor.uc.activity.msgmgr
 */
public class DisGrpChatOptionsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OverScrollView.OverScrollListener
{
    public static final String TAG = "DisGrpChatOptionsActivity";

    /**
     * Same object as this activity. It is set to null in onDestroy, and the receiver and task
     * callbacks check it for null to skip UI work after the screen is gone.
     */
    private Context context;

    private RelativeLayout endGroupRl, clearMsgRl, groupMemberRl, setTimeRl, addConfRl, startChatRl,
            groupNameRl;
    private ImageView backBtn;
    private TextView titleTv, groupNameTv, groupNameCountTv, groupMemberCountTv,
            remindWeekTv, remindTimeTv, endQuitTv;
    private Switch remindSwitch, notDisturbSwitch, displayScopeSwitch, chatSetTopSwitch;
    /**
     * Pinned state taken from the launching intent. It only seeds chatSetTopSwitch before that
     * switch has a listener, so seeding starts no task.
     */
    private boolean sessionTop;
    private View remindLine;
    /**
     * waitingDialog is shared by the file upload in uploadAvatar and by UploadAvatarTask, and each
     * of them dismisses it. avatarDialog is built on the first avatar tap and reused after that.
     */
    private Dialog waitingDialog, avatarDialog;

    private ImageView groupAvatarIv, groupNameArrowIv, avatarOperateArea;

    /**
     * quitDialog is rebuilt whenever no copy is showing. pendingDialog is only ever dismissed and
     * cleared, in showQuitDialog.
     */
    private MessageOptionsMenu quitDialog, pendingDialog;
    
    private BroadcastReceiver groupUpdateReceiver;
    
    /**
     * Members last published by DataLoadTask or reread in refreshMemberList. While this is null or
     * empty, refreshMemberList does nothing.
     */
    private List<MemberInfo> memberList;
    /**
     * Group id from the intent, or 0 when the extra is missing. It scopes the broadcast receiver,
     * the DAO queries and the tasks started here.
     */
    private int groupId;
    private MemberListAdapter memberAdapter;
    private int currentUserId;
    /**
     * Group model published by DataLoadTask. It stays null until a load succeeds, so many click
     * handlers return early on null.
     */
    private Discussion discussion;

    /**
     * Request codes for the rename and reminder screens. onActivityResult also handles the literal
     * codes 8, 2 and 7, which belong to the avatar image steps.
     */
    public final int nameUpdateRequest = 10;
    private final int reminderRequest = 11;

    //图片相关
    private String shootImagePath = null;

    // 设置提醒定时触发时间相关
    private int remindRule = AlertRuleType.Monday.getValue();
    /**
     * RemindSetTask reads this when it writes the rule. refreshGroupInfo replaces it with the
     * stored alert time; for example, 34200 is shown as 09:30.
     */
    private int remindSeconds = 32400;// 默认09:00:00，按当天秒数计

    // 提醒定时器的执行时间
    private long remindTime;

    /**
     * Kept in a field so that the failure rollback can detach this exact listener and reattach it
     * around setChecked.
     */
    private CompoundButton.OnCheckedChangeListener displayScopeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_groupchat_options);

        context = this;

        initViews();
        // Set before initData starts DataLoadTask, because the display-scope query, the member
        // loop and isOwner all compare against it.
        currentUserId = MyApplication.getInstance().getAppUserId();
        initData();
    }

    // //////////////////////////////////////////////////////
    // 功能：初始化数据
    // //////////////////////////////////////////////////////
    private void initData()
    {
        Intent intent = getIntent();
        // A missing extra gives 0. The search row checks for groupId > 0, but the other paths use
        // the value as it is.
        groupId = intent.getIntExtra("extra_group_id", 0);
        sessionTop = intent.getBooleanExtra("extra_session_top", false);
        // This setChecked call triggers nothing, because the switch gets its listener only after
        // loading finishes.
        chatSetTopSwitch.setChecked(sessionTop);

        // Registered before loading so that updates arriving during the load are not lost. The
        // member and avatar handlers return early until discussion and memberList exist.
        registerGroupUpdateReceiver();

        // 默认提醒时间为周一9点
        remindTime = TimeUtil.getRemindTime(9, 0, AlertRuleType.Monday.getValue());

        // load discussion and discussion members
        DataLoadTask loadTask = new DataLoadTask();
        // Runs on the shared pool. Progress and the final result come back on the UI thread
        // through onProgressUpdate and onPostExecute.
        loadTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    // //////////////////////////////////////////////////////
    // 功能：初始化界面
    // //////////////////////////////////////////////////////
    private void initViews()
    {
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        clearMsgRl = (RelativeLayout) findViewById(R.id.clear_msg_rl);
        endGroupRl = (RelativeLayout) findViewById(R.id.end_group_rl);
        titleTv = (TextView) findViewById(R.id.common_title_tv);
        titleTv.setText(R.string.project_team_setting);

        groupNameTv = (TextView) findViewById(R.id.group_name_tv);
        groupNameCountTv = (TextView) findViewById(R.id.group_name_tv_0);
        groupNameRl = (RelativeLayout) findViewById(R.id.group_name_rl);

        groupMemberRl = (RelativeLayout) findViewById(R.id.group_memeber_rl);

        setTimeRl = (RelativeLayout) findViewById(R.id.group_set_time_rl);
        remindLine = findViewById(R.id.line_8);
        endQuitTv = (TextView) findViewById(R.id.quit_tv);

        addConfRl = (RelativeLayout) findViewById(R.id.add_conf_btn);
        startChatRl = (RelativeLayout) findViewById(R.id.start_chat_btn);

        remindSwitch = (Switch) findViewById(R.id.set_remind_switch);
        notDisturbSwitch = (Switch) findViewById(R.id.notdisturb_switch);
        displayScopeSwitch = (Switch) findViewById(R.id.chat_display_scope_switch);
        chatSetTopSwitch = (Switch) findViewById(R.id.chat_set_top_switch);

        groupMemberCountTv = (TextView) findViewById(R.id.group_member_count_tv);
        remindWeekTv = (TextView) findViewById(R.id.remind_week_tv);
        remindTimeTv = (TextView) findViewById(R.id.remind_time_tv);

        avatarOperateArea = (ImageView) findViewById(R.id.group_avatar_operate_area);
        groupAvatarIv = (ImageView) findViewById(R.id.group_avatar_iv);
        groupNameArrowIv = (ImageView) findViewById(R.id.group_name_arrow_im);
        RelativeLayout searchRl = (RelativeLayout) findViewById(R.id.search_group_chat_rl);
        searchRl.setOnClickListener(this);

        // we have to set display_scope,not_disturb,remind_setting,chat_settop switch state
        // to be disabled,
        // until we query these status to initial them. see processing in DataLoadTask
        remindSwitch.setClickable(false);
        remindSwitch.setEnabled(false);
        notDisturbSwitch.setClickable(false);
        notDisturbSwitch.setEnabled(false);
        displayScopeSwitch.setClickable(false);
        displayScopeSwitch.setEnabled(false);
        chatSetTopSwitch.setClickable(false);
        chatSetTopSwitch.setEnabled(false);

        backBtn.setVisibility(View.VISIBLE);
        groupMemberRl.setOnClickListener(this);
        setTimeRl.setOnClickListener(this);
        addConfRl.setOnClickListener(this);
        startChatRl.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        clearMsgRl.setOnClickListener(this);
        endGroupRl.setOnClickListener(this);
        groupNameRl.setOnClickListener(this);
        avatarOperateArea.setOnClickListener(this);
    }

    // /////////////////////////////////////////////////////////
    // 功能：设置消息免打扰开关监听
    // /////////////////////////////////////////////////////////
    public void registerNotDisturbListener()
    {
        LogUtil.info(TAG, "start register listener for notdisturbBtn.");
        // Returning true on ACTION_DOWN consumes the touch, so the switch cannot toggle for an
        // ended or left group; isGroupUnavailable also shows the matching alert. All later events
        // return false and reach the switch as usual.
        notDisturbSwitch.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN) { return isGroupUnavailable(); }
                return false;
            }
        });
        notDisturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (discussion == null) { return; }
                // 3 means on and 0 means off for NotDisturbTask, which stores 1 or 0 locally. This
                // listener never flips the switch back if the task fails.
                new NotDisturbTask(context, isChecked ? 3 : 0, discussion.groupId).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
            }
        });
    }

    // /////////////////////////////////////////////////////////
    // 功能：设置会话置顶开关监听
    // /////////////////////////////////////////////////////////
    public void registerSetTopListener()
    {
        LogUtil.info(TAG, "start register listener for chatSettopSwitch.");
        // Same touch guard as the other switches: a consumed ACTION_DOWN leaves the pin state
        // unchanged for an unavailable group.
        chatSetTopSwitch.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN) { return isGroupUnavailable(); }
                return false;
            }
        });
        // The activity itself handles pin changes, so the rollback code in onCheckedChanged can
        // reattach it by reference.
        chatSetTopSwitch.setOnCheckedChangeListener(this);
    }

    // /////////////////////////////////////////////////////////
    // 功能：设置保存到通讯录开关监听
    // /////////////////////////////////////////////////////////
    public void registerDisplayScopeListener()
    {
        displayScopeSwitch.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN) { return isGroupUnavailable(); }
                return false;
            }
        });
        // Sends 1 when checked and 0 otherwise. On failure the switch is set back to !isChecked
        // with its listener removed first, so the rollback does not start a second
        // SessionUpdateTask.
        displayScopeListener = new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked)
            {
                new SessionUpdateTask(groupId, isChecked ? 1 : 0, new FinishCallback<ReturnMessage>()
                {
                    @Override
                    public void onFinish(ReturnMessage result)
                    {
                        handleResult(result);
                    }

                    public void handleResult(ReturnMessage result)
                    {
                        // Only failure is handled; on success the switch keeps the state the user
                        // chose.
                        if (!result.isSuccess())
                        {
                            DialogHelper.showToast(getString(R.string.msg_saveto_address_fail), false);
                            // set switch checked as it has ever been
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
     * Checked starts GroupSetTopTask and unchecked starts CancelSessionTopTask, both with 1 and a
     * null extra. On failure each restores the opposite state with this listener detached, so the
     * restore does not start another task.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked)
        {
            GroupSetTopTask groupSetTopTask = new GroupSetTopTask(DisGrpChatOptionsActivity.this, groupId, 1, null, new ResultCallback<ReturnMessage>()
            {
                @Override
                public void onResult(ReturnMessage returnMessage, Object extra)
                {
                    if (!returnMessage.isSuccess())
                    {
                        // Error code 13002 gets its own toast text; any other failure uses the
                        // general pin-failure text.
                        if (returnMessage.errorCode == 13002)
                        {
                            DialogHelper.showToast(getString(R.string.msg_sessionuntop_fail_max), false);
                        }
                        else
                        {
                            DialogHelper.showToast(getString(R.string.msg_sessiontop_fail), false);
                        }
                        // rollback set top
                        chatSetTopSwitch.setOnCheckedChangeListener(null);
                        chatSetTopSwitch.setChecked(false);
                        chatSetTopSwitch.setOnCheckedChangeListener(DisGrpChatOptionsActivity.this);
                    }
                }
            });
            groupSetTopTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }
        else
        {
            CancelSessionTopTask cancelSessionTopTask = new CancelSessionTopTask(this, this.groupId, 1, null, new ResultCallback<ReturnMessage>()
            {
                @Override
                public void onResult(ReturnMessage returnMessage, Object extra)
                {
                    if (!returnMessage.isSuccess())
                    {
                        DialogHelper.showToast(getString(R.string.msg_sessionuntop_fail), false);
                        // rollback unset top
                        chatSetTopSwitch.setOnCheckedChangeListener(null);
                        chatSetTopSwitch.setChecked(true);
                        chatSetTopSwitch.setOnCheckedChangeListener(DisGrpChatOptionsActivity.this);
                    }
                }
            });
            cancelSessionTopTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }

    }

    // //////////////////////////////////////////////////////
    // 功能：注册广播接收器，监听讨论组更新广播
    // //////////////////////////////////////////////////////
    @SuppressWarnings("unchecked")
    private void registerGroupUpdateReceiver()
    {
        // Only the groupUpdate action is handled, and it dispatches on the message's protocolId.
        // Member add, delete and kick all reload the members from the database through
        // refreshMemberList.
        groupUpdateReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                LogUtil.info(TAG, "onReceive->receive broadcast, action = %s", intent.getAction());
                // context is null after onDestroy, so a broadcast delivered late is dropped here.
                if (DisGrpChatOptionsActivity.this.context == null)
                {
                    LogUtil.warn(TAG, "onReceive -> DisGrpChatOptionsActivity has been destroyed");
                    return;
                }

                String action = intent.getAction();
                if ("com.sellelor.uc.action.groupUpdate".equals(action))
                {
                    // 取出广播中的消息对象
                    Message msg = (Message) intent.getSerializableExtra("extra_message");

                    if (msg == null)
                    {
                        LogUtil.error(TAG, "onReceive->msg is null", msg);
                        return;
                    }

                    // 成员被删除：刷新界面上的成员数据
                    if (msg.protocolId == GroupMessageId.DisMemberDel.getValue())
                    {
                        GroupMemberDelContent contents = (GroupMemberDelContent) msg.content;
                        if (contents == null) { return; }
                        refreshMemberList(contents.groupid, contents.group_name);
                    }
                    // 群名称更新
                    else if (msg.protocolId == GroupMessageId.DisNameUpdate.getValue())
                    {
                        GroupNameUpdateContent contents = (GroupNameUpdateContent) msg.content;
                        if (contents == null) { return; }
                        // A name update can arrive before loading finishes, so the model is
                        // changed only if it exists, while the label is always set.
                        if (discussion != null)
                        {
                            discussion.name = contents.group_name;
                        }
                        groupNameTv.setText(contents.group_name);
                        if (memberList != null)
                        {
                            // The count uses the size of the in-memory list, which this branch
                            // does not reload.
                            groupNameCountTv.setText(DisGrpChatOptionsActivity.this.context.getString(R.string.contact_count_0, contents.group_name, memberList.size()));
                        }
                    }
                    // 增人：刷新界面上的成员数据
                    else if (msg.protocolId == GroupMessageId.DisMemberAdd.getValue())
                    {
                        GroupMemberAddContent contents = (GroupMemberAddContent) msg.content;
                        if (contents == null) { return; }
                        refreshMemberList(contents.groupid, contents.group_name);
                    }
                    // 别人退出
                    else if (msg.protocolId == GroupMessageId.DisMemberKick.getValue())
                    {
                        GroupMemberKickContent contents = (GroupMemberKickContent) msg.content;
                        if (contents == null) { return; }
                        refreshMemberList(contents.groupid, contents.group_name);
                    }
                    // 群主结束群组
                    else if (msg.protocolId == GroupMessageId.DiscussionClose.getValue())
                    {
                        // A close message always shows the ended text, whether or not the current
                        // user owns the group.
                        setEndButtonText(true);
                    }
                    // 群头像更新
                    else if (msg.protocolId == GroupMessageId.DisAvatarUpdate.getValue())
                    {
                        // refreshGroupAvatar ignores an empty URL and does nothing before the
                        // discussion is loaded.
                        GroupAvatarUpdateContent contents = (GroupAvatarUpdateContent) msg.content;
                        refreshGroupAvatar(contents.avatar);
                    }
                }
            }
        };

        // 监听群全局状态，如退出、结束、群名变更
        String localActivityUri = "gnet://com.sellelor.uc/group/update/" + groupId;
        // The URI includes groupId, so this receiver is registered only for the group this screen
        // shows. It is unregistered in onDestroy.
        BroadcastHelper.registerGroupUpdateReceiver(context, groupUpdateReceiver, localActivityUri);
    }

    // //////////////////////////////////////////////////////
    // 功能：刷新内存中和界面上的成员列表
    // //////////////////////////////////////////////////////
    private void refreshMemberList(int groupId, String groupNamme)
    {
        // Nothing is refreshed until DataLoadTask has published a non-empty member list and a
        // discussion that has memberIds.
        if (memberList == null || memberList.size() <= 0)
        {
            return;
        }

        if (discussion == null || discussion.memberIds == null)
        {
            return;
        }

        // An empty name in the broadcast keeps the current name.
        if (!TextUtils.isEmpty(groupNamme) && discussion != null)
        {
            discussion.name = groupNamme;
            this.groupNameTv.setText(groupNamme);
        }

        // 更新讨论组成员列表UI
        ReturnMessage queryResult = AppFactory.getDiscussionDAO().getMembers(groupId);
        // The query runs synchronously on the calling thread. Its result replaces memberList,
        // rebuilds discussion.memberIds and records whether the current user is still in the
        // group. Example: members 5, 8 and 12 with current user 8 give memberIds {5, 8, 12} and
        // isMember true.
        if (queryResult.isSuccess())
        {
            // update discussion model data
            memberList = (List<MemberInfo>) queryResult.body;
            int membersSize = memberList.size();
            int[] membersId = new int[membersSize];
            boolean isMember = false;
            for (int i = 0; i < membersSize; i++)
            {
                membersId[i] = memberList.get(i).userId;
                if (membersId[i] == currentUserId)
                {
                    isMember = true;
                }
            }
            discussion.memberIds = membersId;
            // Owners see the ended state. Other users see either the quit action or the
            // already-left text, depending on whether their id is still in the list.
            if (isOwner(discussion.ownerType))
            {
                setEndButtonText(discussion.isClosed());
            }
            else
            {
                setQuitButtonText(isMember);
            }
            this.groupMemberCountTv.setText(context.getString(R.string.contact_count_1, membersSize));
            this.groupNameCountTv.setText(context.getString(R.string.contact_count_0, discussion.name, membersSize));
        }
        else
        {
            LogUtil.warn(TAG, "refreshMemberList -> after receive a broadcast , try to load this group[%d] from db failed", groupId);
        }
    }

    /**
     * Stores the URL on the model and reloads the avatar view. Both the avatar broadcast and a
     * successful UploadAvatarTask use it.
     */
    public void refreshGroupAvatar(String avatarUrl)
    {
        if (TextUtils.isEmpty(avatarUrl))
        {
            LogUtil.info(TAG, "refreshGroupAvatar->invalid param of avatarUrl null");
            return;
        }
        if (discussion == null)
        {
            LogUtil.info(TAG, "refreshGroupAvatar->invalid discussion null");
            return;
        }
        discussion.avatarUrl = avatarUrl;
        AvatarUtil.setGroupProjectAvatar(groupAvatarIv, avatarUrl);
    }

    /**
     * When ended, shows the already-ended text in common_border_color; otherwise shows the end
     * action in swipe_delete_bg.
     */
    private void setEndButtonText(boolean ended)
    {
        if (ended)
        {
            endQuitTv.setText(R.string.project_team_already_end);
            endQuitTv.setTextColor(context.getResources().getColor(R.color.common_border_color));
        }
        else
        {
            endQuitTv.setText(R.string.project_team_end);
            endQuitTv.setTextColor(context.getResources().getColor(R.color.swipe_delete_bg));
        }
    }

    /**
     * Counterpart of setEndButtonText for non-owners: a member sees the quit action and a
     * non-member sees the already-left text.
     */
    private void setQuitButtonText(boolean isMember)
    {
        if (isMember)
        {
            endQuitTv.setText(R.string.project_team_quit);
            endQuitTv.setTextColor(context.getResources().getColor(R.color.swipe_delete_bg));
        }
        else
        {
            endQuitTv.setText(R.string.project_team_already_exit);
            endQuitTv.setTextColor(context.getResources().getColor(R.color.common_border_color));
        }
    }


    // /////////////////////////////////////////////////////////
    // 功能：设置消息定时提醒开关监听
    // /////////////////////////////////////////////////////////
    public void registerSetRemindListener()
    {
        LogUtil.info(TAG, "start register listener for setTopBtn.");
        remindSwitch.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN) { return isGroupUnavailable(); }
                return false;
            }
        });
        remindSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (discussion == null) { return; }
                // The task reads the current remindRule and remindSeconds fields. These hold the
                // stored alert values after refreshGroupInfo, or the Monday and 32400 defaults.
                new RemindSetTask(context, isChecked ? 3 : 0, discussion.groupId).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
            }
        });
    }

    @Override
    protected void onStart()
    {
        // onStart reapplies the model to the views each time the screen comes back, for example
        // after the rename screen. Before loading finishes, refreshGroupInfo only logs.
        super.onStart();
        LogUtil.info(TAG, "onStart");

        // refresh all the setview information
        refreshGroupInfo();
    }

    @Override
    protected void onStop()
    {
        LogUtil.info(TAG, "onStop");
        super.onStop();
    }

    // //////////////////////////////////////////////////////
    // 功能：处理界面上各元素单击事件
    // //////////////////////////////////////////////////////
    @Override
    public void onClick(View v)
    {
        LogUtil.debug(TAG, "onClick->v.getId = %d", v.getId());
        // Most actions call isGroupUnavailable first, which shows an alert and blocks when the
        // group is ended or the user has left it. Viewing members, clearing messages, search and
        // back skip that check.
        switch (v.getId())
        {
            case R.id.group_set_time_rl:// 定时提醒
                if (isGroupUnavailable()) { return; }
                Intent timeIntent = new Intent(this, SetReminderTimeActivity.class);
                // The time picker gets the current rule and the seconds of the day. It returns a
                // rule and a time in seconds since the epoch, which onActivityResult handles.
                timeIntent.putExtra("extra_voice", remindRule);
                timeIntent.putExtra("remindtime", remindSeconds);
                startActivityForResult(timeIntent, reminderRequest);
                break;
            case R.id.group_memeber_rl: // 成员列表
                if (memberList == null || discussion == null)
                {
                    return;
                }
                Intent listIntent = new Intent(this, MemberListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_discussion", discussion);
                // The cast requires memberList to be an ArrayList of Parcelable MemberInfo, as
                // putParcelableArrayList expects.
                bundle.putParcelableArrayList("extra_contacter_list", (ArrayList<? extends Parcelable>) memberList);
                listIntent.putExtras(bundle);
                startActivity(listIntent);
                break;
            case R.id.add_conf_btn:// 发起会议
                if (isGroupUnavailable()) { return; }
                if (discussion == null) { return; }
                Intent confIntent = new Intent(this, AddConferenceActivity.class);
                confIntent.putExtra("extra_discussion", discussion);
                startActivity(confIntent);
                break;
            case R.id.clear_msg_rl: // 清空聊天记录
                if (discussion == null) { return; }
                // Clears the messages with no availability check and no confirmation.
                SessionMgr.getInstance().clearSessionMsg(discussion.getChatSessionId());
                break;
            case R.id.end_group_rl: // 结束项目组or退出讨论组
                if (isGroupUnavailable()) { return; }
                showQuitDialog();
                break;
            case R.id.start_chat_btn: // 进入项目组会话
                if (isGroupUnavailable()) { return; }
                if (discussion == null) { return; }
                startChat();
                break;
            case R.id.common_back_btn: // 返回
                onBackPressed();
                break;
            case R.id.group_name_rl: // 更新项目组名
                if (discussion == null) { return; }
                // Only the owner may rename; other users get a no-permission toast. The
                // availability check runs only for the owner.
                if (isOwner(discussion.ownerType))
                {
                    if (isGroupUnavailable()) { return; }
                    openGroupNameUpdate();
                }
                else
                {
                    DialogHelper.showToastWithContext(getString(R.string.chatoption_group_no_permission_update_name), context, false);
                }
                break;
            case R.id.group_avatar_operate_area:
                if (discussion == null) { return; }
                if (isOwner(discussion.ownerType))
                {
                    if (isGroupUnavailable()) { return; }
                    // A new temp file name is made on every tap, and the camera writes into it.
                    // The request 2 branch and the crop retry both read this same field.
                    shootImagePath = DirectoryManager.getTempDir() + FileNameUtil.generateName() + ".jpg";
                    if (avatarDialog != null)
                    {
                        avatarDialog.show();
                    }
                    else
                    {
                        int[] targetLocation = new int[2];
                        avatarOperateArea.getLocationOnScreen(targetLocation);
                        // The dialog is placed 38 dp below the top of the avatar area on screen.
                        // It gets this activity as its click listener, which is why its taken,
                        // choose and cancel buttons arrive in this onClick.
                        avatarDialog = DialogHelper.showChooseAvatarDialog(0, targetLocation[1] + DensityUtil.dpToPx(38), context, this);
                    }
                }
                else
                {
                    DialogHelper.showToastWithContext(getString(R.string.chatoption_group_no_permission_update_logo), context, false);
                }
                break;
            case R.id.taken_btn:
                // These three cases use avatarDialog directly; its buttons can only be clicked
                // after the dialog has been built.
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
            case R.id.search_group_chat_rl:
                // Search opens only for a positive group id, with 1 as the second argument to
                // SearchFromSpecifiedMsg.
                if (groupId > 0)
                {
                    IntentUtil.openSearch(this, new SearchFromSpecifiedMsg(groupId, 1));
                }
                break;
        }

    }

    @Override
    public void onBackPressed()
    {
        // A result is set only once the discussion is loaded; the caller then gets the name, the
        // pin state and !joinState as the end-or-quit flag. Before loading, back finishes without
        // RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("extra_group_id", groupId);
        if (discussion != null)
        {
            intent.putExtra("extra_group_name", discussion.name);
            intent.putExtra("extra_is_top", chatSetTopSwitch.isChecked());
            intent.putExtra("extra_end_or_quit", !discussion.joinState);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
        overridePendingTransition(0, R.anim.push_bottom_out);
    }

    /**
     * Checks the ended state first, then membership through DiscussionManager, and shows an alert
     * in either case, so callers only need to return on true.
     */
    public boolean isGroupUnavailable()
    {
        // 表示当前群已经被所有者结束了
        if (AppFactory.getDiscussionDAO().isEnded(groupId))
        {
            DialogHelper.showAlertMessage(getString(R.string.common_prompt_dialog_title), getString(R.string.chatoption_group_end_msg), context);
            return true;
        }

        // 判断当前群是否被自己退出了
        if (!DiscussionManager.getInstance().hasDiscussion(groupId))
        {
            DialogHelper.showAlertMessage(getString(R.string.common_prompt_dialog_title), getString(R.string.chatoption_group_quit_msg), context);
            return true;
        }
        return false;
    }

    private void startChat()
    {
        ChatSessionHelper.startGroupChat(context, discussion, null);
    }

    private void openGroupNameUpdate()
    {
        // Starts the rename screen. Its returned extra_group_name is applied in onActivityResult
        // under nameUpdateRequest.
        Intent nameUpdateIntent = new Intent(context, DiscussionNameUpdateActivity.class);
        nameUpdateIntent.putExtra("extra_group_id", groupId);
        nameUpdateIntent.putExtra("extra_group_name", discussion != null ? discussion.name : "");
        nameUpdateIntent.putExtra("extra_nameupdate_type", discussion.type);
        startActivityForResult(nameUpdateIntent, nameUpdateRequest);
    }

    private void refreshGroupInfo()
    {
        // Called from onStart and after each Discussion published by DataLoadTask; a null model is
        // expected while loading.
        if (discussion == null)
        {
            LogUtil.warn(TAG, "it maybe loading data in background or load failed");
        }
        else
        {
            if (isOwner(discussion.ownerType))
            {
                setEndButtonText(discussion.isClosed());
                groupNameArrowIv.setVisibility(View.VISIBLE);
                avatarOperateArea.setVisibility(View.VISIBLE);
            }
            else
            {
                // For non-owners a closed group takes precedence over join state, so a member of
                // an ended group sees the ended text.
                if (discussion.isClosed())
                {
                    setEndButtonText(true);
                }
                else
                {
                    setQuitButtonText(discussion.joinState);
                }
                groupNameArrowIv.setVisibility(View.GONE);
                avatarOperateArea.setVisibility(View.GONE);
            }
            AvatarUtil.setGroupProjectAvatar(groupAvatarIv, discussion.avatarUrl);
            // An empty stored name falls back to DiscussionManager.getMemberNames, called with
            // avatarUrl.
            String groupName = TextUtils.isEmpty(discussion.name) ? DiscussionManager.getMemberNames(discussion.avatarUrl) : discussion.name;
            groupNameTv.setText(groupName);

            LogUtil.info(TAG, "init switch status");
            // These setChecked calls fire listeners only when the state actually changes, and the
            // listeners exist only after loading has finished.
            remindSwitch.setChecked(discussion.remindState == 1);
            notDisturbSwitch.setChecked(discussion.notDisturb == 1);
            // The reminder time row and its divider are shown only while reminders are on.
            if (discussion.remindState == 1)
            {
                setTimeRl.setVisibility(View.VISIBLE);
                remindLine.setVisibility(View.VISIBLE);
            }
            else
            {
                setTimeRl.setVisibility(View.GONE);
                remindLine.setVisibility(View.GONE);
            }

            // The stored rule and time replace the defaults only when both are positive. Example:
            // alertTime 34200 gives hour 34200/3600 = 9 and minute 570 - 540 = 30, shown as 09:30.
            if (discussion.alertRule > 0 && discussion.alertTime > 0)
            {
                remindRule = discussion.alertRule;
                remindSeconds = discussion.alertTime;
                remindWeekTv.setText(getRuleText(discussion.alertRule));
                int hour = remindSeconds / 3600;
                int minute = remindSeconds / 60 - hour * 60;
                remindTimeTv.setText(formatTime(hour, minute));
            }
        }
    }

    // //////////////////////////////////////////////////////
    // 功能：显示退出讨论组确认对话框
    // //////////////////////////////////////////////////////
    private void showQuitDialog()
    {
        if (discussion == null)
        {
            return;
        }
        // Any pending dialog is closed first, and a new quit dialog is built only when none is
        // showing, so repeated taps do not stack dialogs.
        if (null != pendingDialog)
        {
            pendingDialog.dismiss();
            pendingDialog = null;
        }
        if (quitDialog == null || !quitDialog.isShowing())
        {
            quitDialog = new MessageOptionsMenu(this);
            quitDialog.setCancelVisible(true);
            // Owners get no title and the end-action label; members get a confirm title and a
            // confirm label.
            quitDialog.setTitle(isOwner(discussion.ownerType) ? null : getString(R.string.chatoption_groupquit_confirm_msg));
            quitDialog.setMenuBtn1(isOwner(discussion.ownerType) ? getString(R.string.project_team_end_action) : getString(R.string.setting_base_status_confirm), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The dialog is dismissed before the task starts, and the owner check reads
                    // discussion.ownerType at click time.
                    if (quitDialog != null)
                    {
                        quitDialog.dismiss();
                        quitDialog = null;
                    }
                    endOrQuitGroup(discussion.ownerType);
                }
            });
            quitDialog.show();
        }

    }

    // //////////////////////////////////////////////////////
    // 功能：群主结束项目组，其他成员退出讨论组
    // //////////////////////////////////////////////////////
    private void endOrQuitGroup(int ownerType)
    {
        // Owners run EndGroupTask and everyone else runs GroupQuitTask. On code 0 the model is
        // marked (status bit 1 set, or joinState false), members are reloaded, the main tab opens
        // and this screen finishes. Any other code leaves the screen as it is.
        if (isOwner(ownerType))
        {
            EndGroupTask task = new EndGroupTask(context, groupId, new FinishCallback<Integer>()
            {
                @Override
                public void onFinish(Integer result)
                {
                    handleResult(result);
                }

                public void handleResult(Integer resultCode)
                {
                    if (resultCode == 0 && discussion != null)
                    {
                        discussion.status |= 1;
                        // 刷新成员列表
                        refreshMemberList(groupId, discussion.name);
                        // 返回主界面
                        IntentUtil.openMainTab(context, -1, false, null);
                        finish();
                    }
                }
            });
            task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }
        else
        {
            GroupQuitTask task = new GroupQuitTask(context, groupId, new FinishCallback<Integer>()
            {
                @Override
                public void onFinish(Integer result)
                {
                    handleResult(result);
                }

                public void handleResult(Integer resultCode)
                {
                    if (resultCode == 0 && discussion != null)
                    {
                        discussion.joinState = false;
                        // 刷新成员列表
                        refreshMemberList(groupId, discussion.name);
                        // 返回主界面
                        IntentUtil.openMainTab(context, -1, false, null);
                        finish();
                    }
                }
            });
            task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }
    }

    // //////////////////////////////////////////////////////
    // 功能：处理子界面返回的结果
    // //////////////////////////////////////////////////////
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Dispatches on the request code. Only the rename and crop branches check resultCode.
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.debug(TAG, "onActivityResult-> requestCode = %d", requestCode);
        if (requestCode == nameUpdateRequest)
        {
            if (resultCode == RESULT_OK)
            {
                // Uses the returned name. discussion is loaded here, because the rename row
                // returns early while it is null.
                discussion.name = data.getStringExtra("extra_group_name");
                refreshGroupInfo();
            }
            else if (resultCode == RESULT_CANCELED)
            {
                LogUtil.debug(TAG, "onActivityResult-> update groupname canceled");
            }
        }
        else if (requestCode == reminderRequest)
        {
            // A null intent leaves the reminder unchanged and starts no task.
            if (data == null)
            {
                return;
            }
            remindRule = data.getIntExtra("rule", AlertRuleType.NoDay.getValue());
            // The returned time is in seconds since the epoch. It is kept in remindTime for the
            // alarm and reduced here to seconds of the day in local time, dropping the seconds.
            // Example: 09:30 local gives (9*60 + 30)*60 = 34200.
            remindTime = data.getIntExtra("remindtime", 0);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(remindTime * 1000);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int seconds = hour * 60 + minute;
            seconds *= 60;
            remindSeconds = seconds;

            discussion.alertRule = remindRule;
            discussion.alertTime = remindSeconds;
            remindWeekTv.setText(getRuleText(remindRule));
            remindTimeTv.setText(formatTime(hour, minute));

            // Always starts the task with 3 (on). RemindSetTask reads the remindRule,
            // remindSeconds and remindTime fields just updated above.
            new RemindSetTask(context, 3, groupId).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }
        else if (requestCode == 8)
        {
            // 图片回调
            if (data == null)
            {
                return;
            }
            // A bitmap in the data extra is cropped directly. Otherwise a file path comes from
            // extra_file_name, or from the content URI lookup below.
            Bitmap bitmap = data.getParcelableExtra("data"); //bitmap是用来存放相片的二进制流的,这种方式只能存小缩略图

            if (bitmap != null)
            {
                MediaUtil.startClipPhotoWithBitmap(this, bitmap);
            }
            else
            {
                String imagePath = data.getStringExtra("extra_file_name");
                if (ListUtil.isEmpty(imagePath))
                {
                    Uri uri = data.getData();
                    if (uri == null) { return; }

                    ContentResolver cr = this.getContentResolver();
                    LogUtil.debug(TAG, "onActivityResult-> uri = %s", uri);
                    // Only the first column, _data, is read. A missing row leaves imagePath empty,
                    // and it then goes to the exists check.
                    final Cursor cursor = cr.query(uri, new String[]{"_data", "_display_name", "_size"}, null, null, null);
                    if (cursor != null)
                    {
                        if (cursor.moveToFirst())
                        {
                            imagePath = cursor.getString(0);
                        }
                        cursor.close();
                    }
                }
                if (!FileUtil.exists(imagePath))
                {
                    DialogHelper.showToast(context.getString(R.string.chat_image_resend_notexist_msg), true);
                    return;
                }
                try
                {
                    MediaUtil.startClipPhoto(this, imagePath);
                }
                catch (Exception e)
                {
                    LogUtil.warn(TAG, "onActivityResult->exception", e);
                }
            }

        }
        else if (requestCode == 2)
        {
            LogUtil.info(TAG, "take photo success, try to crop photo");
            // The camera wrote to the shootImagePath chosen when the dialog was opened. Cropping
            // goes ahead only if external storage is available and the file exists.
            if (DeviceUtil2.isExternalStorageAvailable())
            {
                if (!FileUtil.exists(shootImagePath)) { return; }
                LogUtil.info(TAG, "shootImagePath:%s", shootImagePath);
                MediaUtil.startClipPhoto(this, shootImagePath);
            }
            else
            {
                Toast.makeText(this, getString(R.string.common_sdcard_notfound_msg), Toast.LENGTH_LONG).show();
            }
        }
        else if (requestCode == 7)
        {
            // RESULT_OK uploads the cropped file named in extra_media_content. Result code 1
            // relaunches the camera with the same path.
            if (resultCode == RESULT_OK)
            {
                LogUtil.info(TAG, "image crop sucess, try to upload avatar");
                String imagePath = data.getStringExtra("extra_media_content");
                uploadAvatar(imagePath);
                return;
            }
            else if (resultCode == 1)
            {
                MediaUtil.startCameraCapture(this, shootImagePath);
                return;
            }
        }
    }

    // //////////////////////////////////////////////////////
    // 功能：将提醒规则转换成星期文字
    // //////////////////////////////////////////////////////
    private CharSequence getRuleText(int rule)
    {
        // Maps each weekday AlertRuleType value to its text; any other value gives the
        // set-reminder-time prompt.
        CharSequence result;
        if (rule == AlertRuleType.Sunday.getValue())
        {
            result = getString(R.string.project_team_alert_every_sunday);
        }
        else if (rule == AlertRuleType.Monday.getValue())
        {
            result = getString(R.string.project_team_alert_every_monday);
        }
        else if (rule == AlertRuleType.Tuesday.getValue())
        {
            result = getString(R.string.project_team_alert_every_tuesday);
        }
        else if (rule == AlertRuleType.Wednesday.getValue())
        {
            result = getString(R.string.project_team_alert_every_wednesday);
        }
        else if (rule == AlertRuleType.Thursday.getValue())
        {
            result = getString(R.string.project_team_alert_every_thursday);
        }
        else if (rule == AlertRuleType.Friday.getValue())
        {
            result = getString(R.string.project_team_alert_every_friday);
        }
        else if (rule == AlertRuleType.Saturday.getValue())
        {
            result = getString(R.string.project_team_alert_every_saturday);
        }
        else
        {
            result = getString(R.string.project_team_set_remindtime);
        }
        return result;
    }

    private CharSequence formatTime(int hour, int minute)
    {
        // Pads each part to two digits. Example: 9 and 5 give 09:05, and 14 and 30 give 14:30.
        StringBuilder timeSb = new StringBuilder();
        timeSb.append(hour < 10 ? "0" + hour : hour).append(":").append(minute < 10 ? "0" + minute : minute);
        return timeSb.toString();
    }

    // //////////////////////////////////////////////////////
    // 功能：退出当前activity后，对当前activity的数据、listview的数据进行清除
    // //////////////////////////////////////////////////////
    @Override
    protected void onDestroy()
    {
        LogUtil.info(TAG, "onDestroy");
        // The receiver is removed before context is cleared. After this, async callbacks see a
        // null context and skip UI work.
        BroadcastHelper.unregisterLocalReceiver(groupUpdateReceiver);
        if (memberAdapter != null)
        {
            memberAdapter.clear();
            memberAdapter = null;
        }
        context = null;
        super.onDestroy();
    }

    // //////////////////////////////////////////////////////
    // 功能: 上传头像
    // //////////////////////////////////////////////////////
    public void uploadAvatar(final String path)
    {
        // Works in two stages. fsUpload sends the file and reports through this callback; on
        // completion, UploadAvatarTask sends the returned URL to DiscussionManager as the group
        // logo. Code 0 with progress below 100 is ignored.
        FileTransportFS.FSUploadCallBack callBack = new FileTransportFS.FSUploadCallBack()
        {
            @Override
            public void callBack(long taskId, String taskKey, String fid, int resultCode, final int progress, final String downtUrl, String fileFullName)
            {
                if (resultCode == 0)
                {
                    if (progress >= 100)
                    {
                        LogUtil.debug(TAG, "callBack->downURL = %s", downtUrl);
                        if (waitingDialog != null && waitingDialog.isShowing())
                        {
                            waitingDialog.dismiss();
                            waitingDialog = null;
                        }

                        // Links the local file to the download URL through
                        // MediaUtil.cacheImageFile before the logo update starts.
                        MediaUtil.cacheImageFile(downtUrl, path);

                        ThreadUtil.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                UploadAvatarTask task = new UploadAvatarTask(context);
                                // The task is created and executed on the UI thread, since
                                // AsyncTask expects to be started from the main thread.
                                task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, groupId, downtUrl);
                            }
                        });
                    }
                }
                else if (resultCode == 1 && progress == 33)
                {
                    // Code 1 with progress 33 shows the network error message; every other code
                    // shows the general failure message.
                    ThreadUtil.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (waitingDialog != null && waitingDialog.isShowing())
                            {
                                waitingDialog.dismiss();
                                waitingDialog = null;
                            }
                            DialogHelper.showProgressResultCode(context, context.getString(R.string.common_network_error_msg), 33, null);
                        }
                    });
                }
                else
                {
                    ThreadUtil.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (waitingDialog != null && waitingDialog.isShowing())
                            {
                                waitingDialog.dismiss();
                                waitingDialog = null;
                            }
                            DialogHelper.showProgressResultCode(context, getString(R.string.common_failure), -1, null);
                        }
                    });
                }

            }
        };

        // The upload gets a random id from 0 to 1000 and the fixed value 81. Its body holds the
        // task id used for cancelling.
        ReturnMessage returnMessage = FileTransportManager.instance().fsUpload(path, (long) Math.round((Math.random() * 1000)), 81, callBack);

        LogUtil.info(TAG, "try to call [fsUpload] jni api method");
        if (returnMessage.isSuccess())
        {
            // The waiting dialog appears only after fsUpload has accepted the task, and cancelling
            // the dialog cancels that task by id.
            final long taskId = (Long) returnMessage.body;
            // 显示进度窗口
            waitingDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_waiting_msg), context, new DialogInterface.OnCancelListener()
            {

                @Override
                public void onCancel(DialogInterface dialog)
                {
                    LogUtil.info(TAG, "[FS] cancel this fsupload avatar task");
                    FileTransportManager.instance().cancelFSUploadByTaskId(taskId);
                    DialogHelper.showToastWithContext(context.getString(R.string.setting_cancel_update_avatar_task), context, false);

                }
            });
        }
        else
        {
            DialogHelper.showProgressResultCode(context, getString(R.string.common_failure), -1, null);
        }

    }

    private boolean isOwner(int ownerType)
    {
        // The owner test compares ownerType with the current user id, so ownerType holds a user
        // id.
        return ownerType == currentUserId;
    }

    //异步任务加载数据
    class DataLoadTask extends AsyncTask<Void, ReturnMessage, Integer>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            return loadData(params);
        }

        @Override
        protected void onProgressUpdate(ReturnMessage... values)
        {
            handleProgress(values);
        }

        @Override
        protected void onPostExecute(Integer resultCode)
        {
            handleResult(resultCode);
        }

        /**
         * Publishes ReturnMessages whose body type picks the handler: a Discussion, a member List
         * or an Integer display scope. Remote results come first; if the remote discussion load
         * fails, the cached detail from loadDiscussionDetail is published instead. The return
         * value is discResult.errorCode: the discussion load code when that failed, otherwise the
         * member load code.
         */
        protected Integer loadData(Void... params)
        {
            LogUtil.debug(TAG, "dataLoad->get discussion info ...");
            ReturnMessage discResult = DiscussionManager.getInstance().loadDiscussion(groupId);
            int displayScope = -1;
            if (discResult.isSuccess())
            {
                // The Discussion must be published before the members, because the List branch of
                // handleProgress reads discussion.name.
                publishProgress(discResult);
                LogUtil.debug(TAG, "dataLoad-> get discussion member infos ...");
                discResult = DiscussionManager.getInstance().getDiscussionMembers(groupId);
                if (discResult.isSuccess())
                {
                    publishProgress(discResult);
                }
                // query display_scope
                displayScope = AppFactory.getDiscussionDAO().queryDisplayScope(groupId, currentUserId);
                // A negative value means no scope was found. -1 also remains when the remote load
                // failed, so the database value below is published whenever it differs.
                if (displayScope >= 0)
                {
                    ReturnMessage dsResult = new ReturnMessage();
                    dsResult.body = displayScope;
                    publishProgress(dsResult);
                }
                else
                {
                    LogUtil.info(TAG, "dataLoad-> query display_scope is %d ,discussionID:%d , curUserId:%d", displayScope, groupId, currentUserId);
                }
            }
            // discussion members. they will be used first if no discussion load
            ReturnMessage dbResult = DiscussionManager.getInstance().loadDiscussionDetail(groupId, 0);
            // The database detail is loaded in every case, and its members are also used to check
            // the display scope.
            if (dbResult.isSuccess())
            {
                Discussion tmp_disc = (Discussion) dbResult.body;
                List<MemberInfo> dbMemberIDs = tmp_disc.members;

                // Used only when the remote load failed. The Discussion is published first, then
                // its member list in a separate ReturnMessage, so the type dispatch in
                // handleProgress fills in both.
                if (!discResult.isSuccess())
                {
                    publishProgress(dbResult);
                    // start to publish members data
                    ReturnMessage membersResult = new ReturnMessage();
                    membersResult.body = dbMemberIDs;
                    publishProgress(membersResult);
                }

                if (dbMemberIDs != null)
                {
                    // check if display_scope of me is matched
                    for (MemberInfo member : dbMemberIDs)
                    {
                        if (currentUserId == member.userId)
                        {
                            // Example: the query gave -1 and the database row has 1, so 1 is
                            // published and the switch turns on. Equal values publish nothing
                            // more.
                            if (displayScope != member.displayScope)
                            {
                                ReturnMessage scopeResult = new ReturnMessage();
                                scopeResult.body = member.displayScope;
                                publishProgress(scopeResult);
                            }
                            break;
                        }
                    }
                }
            }
            return discResult.errorCode;
        }

        protected void handleProgress(ReturnMessage... values)
        {
            super.onProgressUpdate(values);
            // Only the first value is read; each publishProgress call in loadData passes exactly
            // one.
            ReturnMessage r = values[0];
            Object obj = r.body;

            LogUtil.debug(TAG, "onProgressUpdate->obj: %s", obj);
            if (context == null)
            {
                LogUtil.warn(TAG, "onProgressUpdate->activity has been destroyed");
                return;
            }
            if (obj instanceof Discussion)
            {
                discussion = (Discussion) obj;
                refreshGroupInfo();
            }
            else if (obj instanceof List)
            {
                memberList = (List<MemberInfo>) obj;
                if (memberList != null)
                {
                    int count = memberList.size();
                    groupMemberCountTv.setText(context.getString(R.string.contact_count_1, count));
                    // Reads discussion.name, so a Discussion must already have been published
                    // earlier in the same load.
                    groupNameCountTv.setText(context.getString(R.string.contact_count_0, discussion.name, count));
                }

            }
            else if (obj instanceof Integer)
            {
                int displayScope = (Integer) obj;
                // Runs before the display-scope listener exists, so this setChecked does not start
                // SessionUpdateTask.
                displayScopeSwitch.setChecked(displayScope == 1);
            }
        }

        protected void handleResult(Integer resultCode)
        {
            if (context == null)
            {
                LogUtil.warn(TAG, "onPostExecute->activity has been destroyed");
                return;
            }
            // Non-zero codes are reported: 158 by showing zero counts, and any other code through
            // a network error dialog. In every case the switches are still enabled below.
            if (resultCode != 0)
            {
                LogUtil.error(TAG, "DataLoadTask->error resultcode = %d", resultCode);
                if (resultCode == 158)
                {
                    groupMemberCountTv.setText(context.getString(R.string.contact_count_1, 0));
                    groupNameCountTv.setText(context.getString(R.string.contact_count_0, discussion.name, 0));
                }
                else
                {
                    ErrorHandler.showNetworkError(context, resultCode, null);
                }
            }

            // when data is finished loaded, register all the onCheckedListener to switch buttons
            registerSetRemindListener();
            // Listeners are attached only now, so the setChecked calls made while loading start no
            // tasks.
            registerNotDisturbListener();
            registerSetTopListener();
            registerDisplayScopeListener();
            // when data load finished ,set switch can be handled
            remindSwitch.setClickable(true);
            remindSwitch.setEnabled(true);
            notDisturbSwitch.setClickable(true);
            notDisturbSwitch.setEnabled(true);
            chatSetTopSwitch.setClickable(true);
            chatSetTopSwitch.setEnabled(true);
            displayScopeSwitch.setClickable(true);
            displayScopeSwitch.setEnabled(true);
        }
    }

    /**
     * Sends the uploaded URL to DiscussionManager as the group logo. It takes groupId and the URL
     * as execute arguments and shows the shared waiting dialog while it runs.
     */
    class UploadAvatarTask extends AsyncTask<Object, Void, ReturnMessage>
    {
        private Context context;

        private UploadAvatarTask(Context context)
        {
            this.context = context;
        }

        @Override
        protected ReturnMessage doInBackground(Object... params)
        {
            return executeUpload(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage returnMessage)
        {
            handleUploadResult(returnMessage);
        }

        @Override
        protected void onPreExecute()
        {
            // Replaces waitingDialog; the upload callback already dismissed the earlier one if it
            // was showing. Cancelling calls cancel(true), which leads to onCancelled instead of
            // onPostExecute.
            waitingDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_waiting_msg), context, new DialogInterface.OnCancelListener()
            {

                @Override
                public void onCancel(DialogInterface dialog)
                {
                    LogUtil.info(TAG, "[UCCServer] cancel the task of update avatar");
                    UploadAvatarTask.this.cancel(true);
                    DialogHelper.showToastWithContext(context.getString(R.string.setting_cancel_update_avatar_task), context, false);
                }
            });
            super.onPreExecute();
        }

        protected ReturnMessage executeUpload(Object... params)
        {
            if (params == null || params.length < 2)
            {
                LogUtil.info(TAG, "doInBackground->Invalid params null");
                // With fewer than two arguments it returns error code 101 and never calls the
                // manager.
                return new ReturnMessage(101);
            }
            int groupId = (Integer) params[0];
            String downloadAvatarUrl = (String) params[1];
            ReturnMessage result = DiscussionManager.getInstance().updateGroupLogo(groupId, downloadAvatarUrl);
            // The URL is placed in the body so that handleUploadResult can pass it to
            // refreshGroupAvatar on success.
            result.body = downloadAvatarUrl;
            return result;
        }

        protected void handleUploadResult(ReturnMessage returnMessage)
        {
            if (DisGrpChatOptionsActivity.this.context == null)
            {
                LogUtil.warn(TAG, "onPostExecute -> Activity has been destroyed!");
                return;
            }
            if (waitingDialog != null && waitingDialog.isShowing())
            {
                waitingDialog.dismiss();
            }

            waitingDialog = null;
            int resultCode = returnMessage.errorCode;
            // Success refreshes the avatar. Codes 10151 and 170 each get their own message, and
            // all other codes get the timeout text.
            switch (resultCode)
            {
                case 0:
                    DialogHelper.showProgressResultCode(context, getString(R.string.setting_upload_avatar_success), 0, null);
                    refreshGroupAvatar((String) returnMessage.body);
                    break;
                case 10151:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.common_param_error_msg), 10151, null);
                    break;
                case 170:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.common_network_error_msg), 170, null);
                    break;
                default:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.login_network_timeout_msg), -1, null);
                    break;
            }
            super.onPostExecute(returnMessage);
        }

        @Override
        protected void onCancelled()
        {
            LogUtil.info(TAG, "cancel UCCserver task success!");
            // Only dismisses the dialog; waitingDialog keeps its reference here.
            if (waitingDialog != null)
            {
                waitingDialog.dismiss();
            }
            super.onCancelled();
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // Implements
    // /////////////////////////////////////////////////////////////////////////
    @Override
    public void onHeaderScroll()
    {
        LogUtil.info(TAG, "header scroll");
    }

    @Override
    public void onFooterScroll()
    {
        LogUtil.info(TAG, "footer scroll");
    }

    @Override
    protected void setStatusBarBg(Activity activity)
    {
        ActivityUtil.setStatusBarColor(activity, R.color.base_bg_dark_blue);
    }

    /**
     * enable is 3 for on and anything else for off; the DAO and the server get 1 or 0. The local
     * write comes first, retried once, then the UI update through progress, then the server call.
     * The server's reply does not affect the return value, which is the local result's code, or -1
     * when both local writes fail.
     */
    public class NotDisturbTask extends AsyncTask<Void, ReturnMessage, Integer>
    {

        private Context context;
        private int enable;
        private int groupId;

        public NotDisturbTask(Context context, int enable, int groupId)
        {
            this.context = context;
            this.enable = enable;
            this.groupId = groupId;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            return executeNotDisturb(params);
        }

        @Override
        protected void onPostExecute(Integer resultCode)
        {
            handleResult(resultCode);
        }

        @Override
        protected void onProgressUpdate(ReturnMessage... values)
        {
            handleProgress(values);
        }

        protected Integer executeNotDisturb(Void... params)
        {
            LogUtil.debug("GroupSetNotDisturbTask", "doInBackground->groupid = %d", groupId);
            ReturnMessage result;
            // 先更新本地数据库（失败重试一次），然后刷新 UI ，最后提交服务器
            result = AppFactory.getDiscussionDAO().updateNotDisturb(groupId, enable == 3 ? 1 : 0);
            // The second updateNotDisturb runs only if the first failed, and its result replaces
            // result.
            if (result.isSuccess() || (result = AppFactory.getDiscussionDAO().updateNotDisturb(groupId, enable == 3 ? 1 : 0)).isSuccess())
            {
                //update ui
                LogUtil.info("GroupSetNotDisturbTask", "doInBackground -> update local group[%d] not disturb success , start commit to server", groupId);
                publishProgress(result);

                // commit to server
                DiscussionManager.getInstance().setNotDisturb(groupId, enable == 3 ? 1 : 0);

            }
            else
            {
                LogUtil.warn("GroupSetNotDisturbTask", "doInBackground -> update local group[%d] not disturb failed", groupId);
                return -1;
            }

            return result != null ? result.errorCode : 171;
        }

        protected void handleProgress(ReturnMessage... values)
        {
            if (values == null || values.length == 0)
            {
                return;
            }

            ReturnMessage result = values[0];
            LogUtil.debug("GroupSetNotDisturbTask", "onProgressUpdate->resultCode = ", result.errorCode);
            if (DisGrpChatOptionsActivity.this.context == null)
            {
                LogUtil.warn("GroupSetNotDisturbTask", "onProgressUpdate->activity has been destroyed");
                return;
            }
            if (result.errorCode == 0)
            {
                LogUtil.info("GroupSetNotDisturbTask", "onProgressUpdate -> update group[%d] not disturb success", groupId);
                // Updates the model and broadcasts the new state for this group. discussion is set
                // here, because the switch listener returns early on null.
                if (enable == 3)
                {
                    discussion.notDisturb = 1;
                    BroadcastHelper.broadcastNoDisturb(true, DisGrpChatOptionsActivity.this.groupId);
                }
                else
                {
                    discussion.notDisturb = 0;
                    BroadcastHelper.broadcastNoDisturb(false, DisGrpChatOptionsActivity.this.groupId);
                }
            }
            else
            {
                LogUtil.warn("GroupSetNotDisturbTask", "onProgressUpdate -> update group[%d] not disturb failed", groupId);
            }
        }

        protected void handleResult(Integer resultCode)
        {
            super.onPostExecute(resultCode);
        }
    }

    /**
     * Reads the outer remindRule, remindSeconds and remindTime when it runs rather than copying
     * them, so callers must set those fields before executing it.
     */
    public class RemindSetTask extends AsyncTask<Void, ReturnMessage, Integer>
    {

        private Context context;
        private int enable;
        private int groupId;

        public RemindSetTask(Context context, int enable, int groupId)
        {
            this.context = context;
            this.enable = enable;
            this.groupId = groupId;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            return executeRemindSet(params);
        }

        @Override
        protected void onPostExecute(Integer resultCode)
        {
            handleResult(resultCode);
        }

        @Override
        protected void onProgressUpdate(ReturnMessage... values)
        {
            handleProgress(values);
        }

        protected Integer executeRemindSet(Void... params)
        {
            // Writes the remind state first, retried once; a double failure returns -1 before
            // anything else runs. Then it writes the rule and the seconds of the day as a string,
            // also retried once, and finally calls the server.
            ReturnMessage result = new ReturnMessage();
            // 先更新本地的提醒状态和提醒时间（失败各重试一次），然后刷新 UI ，最后提交服务器
            if (AppFactory.getDiscussionDAO().updateRemindState(groupId, enable == 3 ? 1 : 0).isSuccess()
                    || AppFactory.getDiscussionDAO().updateRemindState(groupId, enable == 3 ? 1 : 0).isSuccess())
            {

            }
            else
            {
                LogUtil.warn("GroupSetTopTask", "doInBackground -> update local group[%d] remind failed", groupId);
                return -1;
            }

            result = AppFactory.getDiscussionDAO().updateAlertRule(groupId, remindRule, String.valueOf(remindSeconds));
            if (result.isSuccess() || (result = AppFactory.getDiscussionDAO().updateAlertRule(groupId, remindRule, String.valueOf(remindSeconds))).isSuccess())
            {
                //update ui
                LogUtil.info("GroupSetTopTask", "doInBackground -> update local group[%d] remind success , start commit to server", groupId);
                // Progress is published before the server call, so the UI shows the local change
                // whatever the server replies.
                publishProgress(result);

                // commit to server
                DiscussionManager.getInstance().setGroupRemind(groupId, remindRule, String.valueOf(remindSeconds), enable == 3 ? 1 : 0);

            }
            else
            {
                LogUtil.warn("GroupSetTopTask", "doInBackground -> update local group[%d] remind failed", groupId);
                return -1;
            }

            return result != null ? result.errorCode : 171;
        }

        protected void handleProgress(ReturnMessage... values)
        {
            if (DisGrpChatOptionsActivity.this.context == null)
            {
                LogUtil.warn("GroupSetTopTask", "handleResult->activity has been destroyed");
                return;
            }
            if (values == null || values.length == 0)
            {
                return;
            }
            ReturnMessage result = values[0];

            if (result.errorCode != 0)
            {
                LogUtil.warn("GroupSetTopTask", "onProgressUpdate -> update group[%d] remind failed", groupId);
            }
            else
            {
                LogUtil.info("GroupSetTopTask", "onProgressUpdate -> update group[%d] remind success", groupId);
                // On: copies the rule and seconds into the model, updates the labels when both are
                // positive, shows the time row and sets the alarm with remindTime cast to int.
                // Off: clears the state, hides the row and cancels this group's alarm.
                if (enable == 3)
                {

                    // 开启提醒,重新设置提醒状态
                    discussion.remindState = 1;
                    discussion.alertRule = remindRule;
                    discussion.alertTime = remindSeconds;
                    if (discussion.alertRule > 0 && discussion.alertTime > 0)
                    {
                        remindWeekTv.setText(getRuleText(discussion.alertRule));
                        int hour = discussion.alertTime / 3600;
                        int minute = discussion.alertTime / 60 - hour * 60;
                        remindTimeTv.setText(formatTime(hour, minute));
                    }

                    setTimeRl.setVisibility(View.VISIBLE);
                    remindLine.setVisibility(View.VISIBLE);
                    ThreadUtil.setRemindAlarm(DisGrpChatOptionsActivity.this.context, (int) remindTime, remindRule, DisGrpChatOptionsActivity.this.groupId);

                }
                else
                {
                    // 停止提醒，取消刚才设置的提醒
                    discussion.remindState = 0;
                    setTimeRl.setVisibility(View.GONE);
                    remindLine.setVisibility(View.GONE);
                    ThreadUtil.cancelRemindAlarm(context, DisGrpChatOptionsActivity.this.groupId);
                }
            }
        }

        protected void handleResult(Integer resultCode)
        {
            super.onPostExecute(resultCode);
        }
    }
}
