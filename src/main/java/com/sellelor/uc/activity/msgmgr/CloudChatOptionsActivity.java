/*
 * Settings screen for a cloud chat group: group name and avatar, a do-not-disturb switch, a
 * pin-to-top switch and a link into message search. On create it reads the group id and pinned
 * state from the intent, keeps both switches disabled, registers a group-update receiver and
 * starts DataLoadTask. Only when that task finishes are the switch listeners attached and the
 * switches enabled, even if loading failed. Name and avatar broadcasts patch the cached Discussion
 * and the views. The context field doubles as a liveness flag: onDestroy sets it to null and every
 * asynchronous callback checks it before touching the UI.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.ResultCallback;
import com.sellelor.uc.activity.chat.task.CancelSessionTopTask;
import com.sellelor.uc.activity.chat.task.GroupSetTopTask;
import com.sellelor.uc.activity.search.SearchFromSpecifiedMsg;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ActivityUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.widget.OverScrollView;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.GroupAvatarUpdateContent;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.GroupNameUpdateContent;

public class CloudChatOptionsActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, OverScrollView.OverScrollListener {
    public static final String TAG = "CloudChatOptionsActivity";
    /**
     * Read from the intent, 0 when the extra is missing; search opens only for a positive id.
     */
    private int groupId;
    /**
     * Non-null while the activity is alive; onDestroy clears it, and the receiver and tasks test
     * it to skip UI work after destruction.
     */
    private Context context;
    /**
     * Null until DataLoadTask publishes a loaded Discussion; refreshViews, the broadcast handlers
     * and onBackPressed all check for null.
     */
    private Discussion discussion;
    private ImageView backButton;
    private TextView titleView;
    private TextView groupNameView;
    private Switch notDisturbSwitch;
    private ImageView groupAvatarView;
    /**
     * Initial pinned state from the intent only; later changes live in setTopSwitch.
     */
    private boolean sessionTop;
    private Switch setTopSwitch;
    private BroadcastReceiver updateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_cloudchat_options);
        context = this;
        initViews();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        groupId = intent.getIntExtra("extra_group_id", 0);
        sessionTop = intent.getBooleanExtra("extra_session_top", false);

        // The switch is set before any change listener is attached, so this does not start a pin
        // request.
        setTopSwitch.setChecked(sessionTop);

        // Must run after groupId is read, because the receiver's filter string is built from the
        // id.
        registerUpdateReceiver();
        new DataLoadTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[0]);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        titleView = (TextView) findViewById(R.id.common_title_tv);
        titleView.setText(R.string.yunku_chat_setting);

        groupNameView = (TextView) findViewById(R.id.group_name_tv_0);
        notDisturbSwitch = (Switch) findViewById(R.id.notdisturb_switch);
        groupAvatarView = (ImageView) findViewById(R.id.group_avatar_iv);
        setTopSwitch = (Switch) findViewById(R.id.cloudchat_set_top_switch);

        RelativeLayout chatSearchView = (RelativeLayout) findViewById(R.id.search_cloud_chat_rl);
        chatSearchView.setOnClickListener(this);


        // Both switches stay disabled until DataLoadTask.finishLoad enables them and attaches
        // listeners, so no toggle can happen earlier.
        notDisturbSwitch.setClickable(false);
        notDisturbSwitch.setEnabled(false);
        setTopSwitch.setClickable(false);
        setTopSwitch.setEnabled(false);

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
    }

    public void registerNotDisturbListener() {
        LogUtil.info(TAG, "start register listener for notdisturbBtn.");
        notDisturbSwitch.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true on ACTION_DOWN consumes the touch, so the switch cannot flip for
                // an ended or left group. isSessionUnavailable also shows the alert explaining
                // why. Other touch events pass through.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    return isSessionUnavailable();
                }
                return false;
            }
        });

        notDisturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Value 3 means on and 0 means off; GroupSetNotDisturbTask maps 3 to a stored
                // value of 1 and anything else to 0.
                int status = isChecked ? 3 : 0;
                new GroupSetNotDisturbTask(context, status, groupId).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL,
                        new Void[0]);
            }
        });
    }

    public void registerTopListener() {
        LogUtil.info(TAG, "start register listener for chatSettopSwitch.");
        setTopSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    return isSessionUnavailable();
                }
                return false;
            }
        });
        // The activity itself is the listener, so the revert code in the task callbacks can detach
        // it and reattach it by reference.
        setTopSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Checking the switch requests a pin and unchecking cancels it. Each failure callback
        // flips the switch back to its prior state.
        if (isChecked) {
            new GroupSetTopTask(CloudChatOptionsActivity.this, groupId, 1, null,
                    new ResultCallback<ReturnMessage>() {
                        @Override
                        public void onResult(ReturnMessage result, Object tag) {
                            if (!result.isSuccess()) {
                                // Error code 13002 gets its own toast text
                                // (msg_sessionuntop_fail_max); every other failure shows the
                                // generic pin-failed toast.
                                if ((result.errorCode == 13002)) {
                                    DialogHelper.showToast(getString(R.string.msg_sessionuntop_fail_max), false);
                                } else {
                                    DialogHelper.showToast(getString(R.string.msg_sessiontop_fail), false);
                                }
                                //恢复状态
                                setTopSwitch.setOnCheckedChangeListener(null);
                                // The listener was detached just before this call, so reverting to
                                // unchecked does not re-enter onCheckedChanged and start a cancel
                                // request. It is reattached right after.
                                setTopSwitch.setChecked(false);
                                setTopSwitch.setOnCheckedChangeListener(CloudChatOptionsActivity.this);
                            }
                        }
                    }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[0]);
        } else {
            new CancelSessionTopTask(CloudChatOptionsActivity.this, groupId, 1, null,
                    new ResultCallback<ReturnMessage>() {
                        @Override
                        public void onResult(ReturnMessage result, Object tag) {
                            if (!result.isSuccess()) {
                                DialogHelper.showToast(getString(R.string.msg_sessionuntop_fail), false);
                                //恢复状态
                                setTopSwitch.setOnCheckedChangeListener(null);
                                // Same detach-revert-reattach pattern, restoring the pinned state
                                // after a failed cancel.
                                setTopSwitch.setChecked(true);
                                setTopSwitch.setOnCheckedChangeListener(CloudChatOptionsActivity.this);
                            }
                        }
                    }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[0]);
        }
    }

    private void registerUpdateReceiver() {
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.info(TAG, "onReceive->receive broadcast, action = %s", intent.getAction());
                // A broadcast can still arrive after onDestroy has cleared context, so it is
                // ignored then.
                if (CloudChatOptionsActivity.this.context == null) {
                    LogUtil.warn(TAG, "onReceive -> DisGrpChatOptionsActivity has been destroyed");
                    return;
                }

                // Only the group-update action is handled; any other action delivered to this
                // receiver does nothing.
                if ("com.sellelor.uc.action.groupUpdate".equals(intent.getAction())) {
                    Message msg = (Message) intent.getSerializableExtra("extra_message");
                    if (msg == null) {
                        LogUtil.error(TAG, "onReceive->msg is null", msg);
                        return;
                    }
                    // A name update changes the cached Discussion too, so onBackPressed returns
                    // the new name to the caller.
                    if (msg.protocolId == GroupMessageId.DisNameUpdate.getValue()) {
                        GroupNameUpdateContent contentBody = (GroupNameUpdateContent) msg.content;
                        if (contentBody == null) {
                            return;
                        }
                        if (discussion != null) {
                            discussion.name = contentBody.group_name;
                        }
                        groupNameView.setText(contentBody.group_name);
                    } else if (msg.protocolId == GroupMessageId.DisAvatarUpdate.getValue()) {
                        GroupAvatarUpdateContent content = (GroupAvatarUpdateContent) msg.content;
                        // refreshGroupAvatar ignores an empty URL and does nothing until the
                        // Discussion has loaded.
                        refreshGroupAvatar(content.avatar);
                    }
                }
            }
        };

        // The filter is scoped to this group's id, so updates for other groups do not reach this
        // receiver.
        String customIntentFilter = "gnet://com.sellelor.uc/group/update/" + groupId;
        BroadcastHelper.registerGroupUpdateReceiver(context, updateReceiver, customIntentFilter);
    }

    public void refreshGroupAvatar(String avatarUrl) {
        if (TextUtils.isEmpty(avatarUrl)) {
            LogUtil.info(TAG, "refreshGroupAvatar->invalid param of avatarUrl null");
            return;
        }
        if (discussion == null) {
            LogUtil.info(TAG, "refreshGroupAvatar->invalid discussion null");
            return;
        }
        // The cached URL is updated first, so a later refreshViews keeps the new avatar.
        discussion.avatarUrl = avatarUrl;
        AvatarUtil.setCloudGroupAvatar(groupAvatarView, avatarUrl);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.info(TAG, "onStart");
        // On the first start the load is usually still running and only a warning is logged. On
        // later starts the views are redrawn from the cached Discussion.
        refreshViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.search_cloud_chat_rl:
                if (groupId > 0) {
                    // 打开搜索页面
                    IntentUtil.openSearch(this, new SearchFromSpecifiedMsg(groupId, 3));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set only once the Discussion has loaded; before that, the activity closes
        // without setting a result here.
        Intent result = new Intent();
        result.putExtra("extra_group_id", groupId);
        if (discussion != null) {
            result.putExtra("extra_group_name", discussion.name);
            result.putExtra("extra_is_top", setTopSwitch.isChecked());
            // Inverse of joinState: true tells the caller the group has ended or the user has
            // left.
            result.putExtra("extra_end_or_quit", !discussion.joinState);
            setResult(Activity.RESULT_OK, result);
        }
        super.onBackPressed();
        // Must run after super.onBackPressed so the exit animation applies to this activity's
        // finish.
        overridePendingTransition(0, R.anim.push_bottom_out);
    }

    public boolean isSessionUnavailable() {
        // The ended check comes first, so an ended group shows the ended message even if the user
        // has also left it. Either case returns true and blocks the touch.
        if (AppFactory.getDiscussionDAO().isEnded(groupId)) {
            String prompt = getString(R.string.chat_yunku_already_end);
            DialogHelper.showAlertMessage(getString( R.string.common_prompt_dialog_title), prompt, context);
            return true;
        }
        if (!DiscussionManager.getInstance().hasDiscussion(groupId)) {
            String prompt = getString(R.string.chat_yunku_quit_msg);
            DialogHelper.showAlertMessage(getString( R.string.common_prompt_dialog_title), prompt, context);
            return true;
        }
        return false;
    }

    private void refreshViews() {
        if (discussion == null) {
            LogUtil.warn(TAG, "it maybe loading data in background or load failed");
        } else {
            AvatarUtil.setCloudGroupAvatar(groupAvatarView, discussion.avatarUrl);
            groupNameView.setText(discussion.name);
            // A stored sequence of 1 means do-not-disturb is on, matching the value
            // GroupSetNotDisturbTask writes for mode 3.
            notDisturbSwitch.setChecked(discussion.sequence == 1 ? true : false);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.info(TAG, "onDestroy");
        // The receiver is unregistered before context is cleared, so late broadcasts and task
        // callbacks see null and skip UI updates.
        BroadcastHelper.unregisterLocalReceiver(updateReceiver);
        context = null;
        super.onDestroy();
    }

    /**
     * Applies a do-not-disturb change: it writes it through the discussion DAO, with one retry. On
     * success it publishes the result so the UI thread can update the cached Discussion and
     * broadcast the change, then calls DiscussionManager.setNotDisturb. The DAO returns -1 when
     * both attempts fail, and in that case neither progress nor DiscussionManager runs.
     */
    public class GroupSetNotDisturbTask extends AsyncTask<Void, ReturnMessage, Integer> {
        private Context context;
        private int mode;
        private int groupId;

        @Override
        protected Integer doInBackground(Void... params) {
            return setNotDisturb(params);
        }

        @Override
        protected void onProgressUpdate(ReturnMessage... values) {
            applyNotDisturbResult(values);
        }

        @Override
        protected void onPostExecute(Integer result) {
            finishTask(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        public GroupSetNotDisturbTask(Context context, int mode, int groupId) {
            this.context = context;
            this.mode = mode;
            this.groupId = groupId;
        }

        protected Integer setNotDisturb(Void... params) {
            LogUtil.debug("GroupSetNotDisturbTask", "doInBackground->groupid = %d", groupId);
            ReturnMessage result = AppFactory.getDiscussionDAO().updateNotDisturb(groupId,
                    (mode == 3 ? 1 : 0));
            if (!result.isSuccess()) {
                // Exactly one retry with the same arguments; a second failure ends the task.
                result = AppFactory.getDiscussionDAO().updateNotDisturb(groupId,
                        (mode == 3 ? 1 : 0));
                if (!result.isSuccess()) {
                    LogUtil.warn("GroupSetNotDisturbTask", "doInBackground -> update local group[%d] not disturb failed",
                            groupId);
                    return -1;
                }
            }
            LogUtil.info("GroupSetNotDisturbTask",
                    "doInBackground -> update local group[%d] not disturb success , start commit to server", groupId);
            // Progress is published before DiscussionManager.setNotDisturb runs, so the broadcast
            // reflects the local write regardless of what that call does.
            publishProgress(result);
            DiscussionManager.getInstance().setNotDisturb(groupId,
                    (mode == 3 ? 1 : 0));
            return (result != null ? result.errorCode : 171);
        }

        protected void applyNotDisturbResult(ReturnMessage... values) {
            if (values == null || values.length == 0){
                return;
            }
            LogUtil.debug("GroupSetNotDisturbTask", "onProgressUpdate->resultCode = ", values[0].errorCode);

            // Tests the activity's context, not this task's own field, which is never cleared.
            if (CloudChatOptionsActivity.this.context == null) {
                LogUtil.warn("GroupSetNotDisturbTask", "onProgressUpdate->activity has been destroyed");
                return;
            }

            if (values[0].errorCode != 0) {
                LogUtil.warn("GroupSetNotDisturbTask", "onProgressUpdate -> update group[%d] not disturb failed", groupId);
            } else {
                LogUtil.info("GroupSetNotDisturbTask", "onProgressUpdate -> update group[%d] not disturb success", groupId);
                if (mode == 3) {
                    if (discussion != null) {
                        discussion.sequence = 1;
                    }
                    // Broadcasts with the activity's groupId, which is the same id this task was
                    // built with.
                    BroadcastHelper.broadcastNoDisturb(true, CloudChatOptionsActivity.this.groupId);
                } else {
                    if (discussion != null) {
                        discussion.sequence = 0;
                    }
                    BroadcastHelper.broadcastNoDisturb(false, CloudChatOptionsActivity.this.groupId);
                }
            }
        }

        /**
         * The returned code is ignored here, so a failed local write is only logged and never
         * shown to the user.
         */
        protected void finishTask(Integer result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Loads the group's Discussion in the background. It publishes the Discussion only on success
     * and returns the error code for finishLoad to report.
     */
    class DataLoadTask extends AsyncTask<Void, ReturnMessage, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            return loadDiscussion(params);
        }

        @Override
        protected void onProgressUpdate(ReturnMessage... values) {
            applyDiscussionUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer result) {
            finishLoad(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Integer loadDiscussion(Void... params) {
            LogUtil.debug(TAG, "dataLoad->get discussion info ...");
            ReturnMessage result = DiscussionManager.getInstance().loadDiscussion(groupId);
            if (result.isSuccess()) {
                publishProgress(result);
            }
            // Zero on success; any other code makes finishLoad show a network error.
            return result.errorCode;
        }

        protected void applyDiscussionUpdate(ReturnMessage... values) {
            super.onProgressUpdate(values);
            Object discuss = values[0].body;
            LogUtil.debug(TAG, "onProgressUpdate->obj: %s", discuss);
            if (context == null) {
                LogUtil.warn(TAG, "onProgressUpdate->activity has been destroyed");
                return;
            }
            // The body is used only when it is actually a Discussion; otherwise the views keep
            // their defaults.
            if (discuss instanceof Discussion) {
                discussion = (Discussion) discuss;
                refreshViews();
            }
        }

        protected void finishLoad(Integer result) {
            if (context == null) {
                LogUtil.warn(TAG, "onPostExecute->activity has been destroyed");
                return;
            }
            // The error is shown, but the screen still goes on to enable the switches.
            if (result != 0) {
                LogUtil.error(TAG, "DataLoadTask->error resultcode = %d", result);
                ErrorHandler.showNetworkError(context, result, null);
            }
            // Listeners are attached here even after a failed load, so the switches work. The
            // touch guard via isSessionUnavailable still blocks ended or left groups.
            registerNotDisturbListener();
            registerTopListener();
            notDisturbSwitch.setClickable(true);
            notDisturbSwitch.setEnabled(true);
            setTopSwitch.setClickable(true);
            setTopSwitch.setEnabled(true);

            super.onPostExecute(result);
        }
    }

    @Override
    public void onHeaderScroll() {
        // The overscroll callbacks only log; no other behaviour is tied to them.
        LogUtil.info(TAG, "header scroll");
    }

    @Override
    public void onFooterScroll() {
        LogUtil.info(TAG, "footer scroll");
    }

    @Override
    protected void setStatusBarBg(Activity activity) {
        // Overrides the base activity's status bar color with the dark blue background for this
        // screen.
        ActivityUtil.setStatusBarColor(activity, R.color.base_bg_dark_blue);
    }
}
