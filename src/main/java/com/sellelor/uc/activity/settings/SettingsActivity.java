/*
 * Runs the settings screen. It shows the current user's name and avatar, the login and PC
 * notification switches, the conference alert interval, the access type and the participant join
 * time, and has rows that open other settings screens. onCreate binds the views and then calls
 * loadSettings. loadSettings fills values from the app cache and the user config, registers one
 * receiver for card, alert, PC-online and upgrade broadcasts, and starts three background tasks
 * that read the local DAO and fetch server settings. A new avatar goes from camera or gallery
 * through cropImage and onActivityResult, which saves a PNG, to uploadAvatar and then
 * AvatarUploadTask. Most async callbacks test the context field, which onDestroy nulls, and skip
 * UI work once the screen is gone.
 */
package com.sellelor.uc.activity.settings;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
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
import com.sellelor.uc.activity.settings.AppListActivity;
import com.sellelor.uc.activity.contact.ContacterCardActivity;
import com.sellelor.uc.activity.login.LoginActivity;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.presence.PresenceManager;
import com.sellelor.uc.base.db.SettingsDAO;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.ThreadUtil;
import com.sellelor.uc.base.widget.MessageOptionsMenu;
import com.sellelor.uc.biz.appcenter.TudouManager;
import com.sellelor.uc.biz.cloud.CloudFileManager;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.settings.AppBootstrap;
import com.sellelor.uc.biz.settings.LogoutTask;
import com.sellelor.uc.biz.settings.UserInfo;
import com.tang.gnettangsdkui.TangSDKInstance;
import com.tang.gnettangsdkui.entity.CallState;

import java.io.File;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = SettingsActivity.class.getSimpleName();

    /**
     * Set in onCreate and nulled in onDestroy. Background callbacks treat null here as the sign
     * that the activity has been destroyed and return without touching views.
     */
    Context context;
    /**
     * Assigned in loadSettings and cleared in onDestroy. The background tasks fetch their own DAO
     * through AppFactory and do not read this field.
     */
    SettingsDAO settingsDao;
    ImageView avatarView;
    TextView userNameView;
    RelativeLayout userInfoLayout, pwdUpdateLayout, messageLayout, chatOptionsLayout,
        localNumberLayout, aboutGnetLayout, contactUsLayout, accessTypeLayout, appCenterLayout, joinDurationLayout,
        confAlertLayout, yunkuLayout, tudouLayout, clearCacheLayout;
    TextView accessTypeTextView, confAlertTimeTextView, participantAdvanceTimeView;
    Button clearCacheButton, quitButton;
    /**
     * The clear-cache, quit and face menus all send their button clicks to this activity's
     * onClick. A shared button id is told apart by checking which of these dialogs is showing.
     */
    MessageOptionsMenu clearCacheDialog;
    MessageOptionsMenu quitDialog = null;
    MessageOptionsMenu faceDialog = null;
    /**
     * Shared by uploadAvatar, AvatarUploadTask and SyncSettingsTask. Whichever finishes dismisses
     * it and sets it to null, so a later finisher finds nothing to dismiss.
     */
    private Dialog progressDialog;
    /**
     * True means call-out. It is set from the DB value, from server access_type (0 gives true) or
     * from the AccessTypeOptionsActivity result, and it is passed to that screen as its starting
     * value.
     */
    private boolean isCallOut = true;
    /**
     * Last interval given to showConfAlertInterval. It is kept even when no label matches, and it
     * is sent to ConfAlertActivity as the current value.
     */
    private int confAlertInterval = 500;
    private BroadcastReceiver settingsReceiver;
    /**
     * Parallel resource arrays: alertLabels[i] is the text shown for alertValues[i]. Both must be
     * loaded before showConfAlertInterval runs.
     */
    private String[] alertLabels;
    private int[] alertValues;
    private Switch loginNotifySwitch, pcNotifySwitch;
    /**
     * Path of the last cropped avatar PNG, written in the crop result branch just before the
     * upload starts.
     */
    private String avatarPath;
    private ContentValues serverValues;
    /**
     * Raw join-time string last shown. It is kept even when it matches no known value, and it is
     * handed to the picker screen.
     */
    private String participantJoinTime;
    private View calendarOptionsView, pwdModifyLine;
    private ImageView newVersionPromptView;
    private TextView titleTextView;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before loadSettings, because loadSettings writes straight into the
        // upgrade badge, the switches and the text views that initViews looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        this.context = this;
        initViews();
        loadSettings();
    }

    public void loadSettings() {
        refreshUpgradePrompt();
        // The cached value must be an Integer. 1 checks the PC switch and any other integer
        // unchecks it. A missing or non-integer value leaves the switch as laid out. The setter
        // keeps this change from starting a server update.
        Object pconlineObj = MyApplication.getInstance().pullFromCache("dnpush_pconline");
        if (pconlineObj != null && pconlineObj instanceof Integer) {
            boolean checked = (int)pconlineObj == 1;
            setPcNotifyChecked(checked);
        }

        // Loaded before showConfAlertInterval and before the receiver is registered, because both
        // of them index into these arrays.
        alertLabels = getResources().getStringArray(R.array.conf_alert);
        alertValues = getResources().getIntArray(R.array.conf_alert_value);
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        // Without a current user the alert row keeps its layout text until the sync task or a
        // broadcast supplies an interval.
        if (user != null) {
            showConfAlertInterval(user.getConfig().alertIntervalTime);
        }
        registerSettingsReceiver();
        settingsDao = AppFactory.getSettingsDAO();
        // Both tasks run on the shared pool, and the shown code sets no order between their
        // onPostExecute calls. Whichever posts last decides the access type text and the login
        // switch.
        new LoadSettingsTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[0]);
        new SyncSettingsTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[0]);
        final FetchSettingTask fetchSettingTask = new FetchSettingTask(0);
        fetchSettingTask.setListener(new FinishCallback() {
            @Override
            public void onFinish(Object param) {
                ReturnMessage response = (ReturnMessage) param;
                // A null or unsuccessful response shows nothing. Only a successful response is
                // looked at for its error code.
                if (response != null && response.isSuccess()) {
                    if (context == null) {
                        LogUtil.d(TAG, "onPostExecute -> Activity has been destroyed!");
                        return;
                    }
                    int result = response.errorCode;
                    // Code 0 stores the ContentValues and shows them. Code 170 shows the network
                    // error message. Any other code shows the timeout message with result code -1.
                    if (result == 0) {
                        serverValues = (ContentValues) response.body;
                        applyServerValues(serverValues);
                    } else if (result == 170) {
                        DialogHelper.showProgressResultCode(context, getString(R.string.common_network_error_msg), 170,
                                null);
                    } else {
                        DialogHelper.showProgressResultCode(context, getString(R.string.login_network_timeout_msg), -1, null);
                    }
                }
            }
        });
        fetchSettingTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[0]);
    }

    /**
     * Only the "advance_hours" value is used; it goes to the participant join time row.
     */
    private void applyServerValues(ContentValues param) {
        if (param == null) {
            return;
        }
        showParticipantJoinTime(param.getAsString("advance_hours"));
    }

    /**
     * Called once at load and again on each upgrade broadcast, so the badge follows the current
     * upgrade state.
     */
    private void refreshUpgradePrompt() {
        if (AppBootstrap.needUpgrade(Constants.NEW_VERSION, false)) {
            newVersionPromptView.setVisibility(View.VISIBLE);
        } else {
            newVersionPromptView.setVisibility(View.GONE);
        }
    }

    /**
     * Linear search for the matching value. For example, if the values were {0, 300, 600}, an
     * interval of 600 would show labels[2]. An interval that matches nothing shows alertLabels[1],
     * while confAlertInterval keeps the raw value.
     */
    private void showConfAlertInterval(int interval) {
        confAlertInterval = interval;
        for (int i = 0; i < alertValues.length; i++) {
            if (interval == alertValues[i]) {
                confAlertTimeTextView.setText(alertLabels[i]);
                return;
            }
        }
        confAlertTimeTextView.setText(alertLabels[1]);
    }

    private void updatePwdModifyVisibility(boolean isVisible) {

        // The divider is shown only when the password row is shown and the user info row is
        // visible as well. Otherwise it would separate nothing.
        pwdUpdateLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        pwdModifyLine.setVisibility((isVisible && userInfoLayout.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);

    }

    @Override
    protected void onResume() {

        // Refreshed on every resume, so edits made on other screens, such as name or avatar,
        // appear on return. A participantJoinFlag of 0 hides the join duration row.
        UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
        if (userInfo != null) {
            userNameView.setText(userInfo.name);
            String avatarPath = userInfo.avatarUrl;
            AvatarUtil.loadAvatarFromUrl(avatarView, null, avatarPath);
            if (userInfo.participantJoinFlag == 0) {
                joinDurationLayout.setVisibility(View.GONE);
            } else {
                joinDurationLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // With no current user the avatar loader is called with a null URL.
            AvatarUtil.loadAvatarFromUrl(avatarView, null, (String) null);
        }

        // The yunku row appears only when the cloud file manager reports a cloud user.
        if (CloudFileManager.getInstance().isCloudUser()) {
            yunkuLayout.setVisibility(View.VISIBLE);
        } else {
            yunkuLayout.setVisibility(View.GONE);
        }

        // Conference rows are shown when there is no user, no config, or conferences are enabled.
        // The access type row is then hidden only if the config fixes or hides it.
        if (userInfo == null || (userInfo.config == null || userInfo.config.isConfEnabled())) {
            if (userInfo != null && userInfo.config != null
                    && (userInfo.config.isAccessTypeFixed() || userInfo.config.isAccessTypeHidden())) {
                accessTypeLayout.setVisibility(View.GONE);
            } else {
                accessTypeLayout.setVisibility(View.VISIBLE);
            }
            calendarOptionsView.setVisibility(View.VISIBLE);

            confAlertLayout.setVisibility(View.VISIBLE);
        } else {
            accessTypeLayout.setVisibility(View.GONE);
            calendarOptionsView.setVisibility(View.GONE);
            confAlertLayout.setVisibility(View.GONE);
        }

        // super.onResume is called after the visibility updates rather than first.
        super.onResume();
    }

    private void initViews() {
        // Every clickable row, both buttons and the back arrow get this activity as their
        // listener, so all navigation is handled in onClick.
        titleTextView = (TextView) findViewById(R.id.common_title_tv);
        avatarView = (ImageView) findViewById(R.id.setting_user_avatar_iv);
        userNameView = (TextView) findViewById(R.id.setting_user_name_tv);
        userInfoLayout = (RelativeLayout) findViewById(R.id.userinfo);
        pwdUpdateLayout = (RelativeLayout) findViewById(R.id.pwdupdate);
        pwdModifyLine = findViewById(R.id.pwd_modify_line);
        messageLayout = (RelativeLayout) findViewById(R.id.message);
        chatOptionsLayout = (RelativeLayout) findViewById(R.id.chatoptions);
        calendarOptionsView = findViewById(R.id.calendaroptions);
        calendarOptionsView.setOnClickListener(this);
        newVersionPromptView = (ImageView) findViewById(R.id.new_version_prompt_iv);
        localNumberLayout = (RelativeLayout) findViewById(R.id.local_number);
        aboutGnetLayout = (RelativeLayout) findViewById(R.id.aboutgnet);
        contactUsLayout = (RelativeLayout) findViewById(R.id.contactus);
        accessTypeLayout = (RelativeLayout) findViewById(R.id.access_type);
        joinDurationLayout = (RelativeLayout) findViewById(R.id.participant_join_duration);
        participantAdvanceTimeView = (TextView) findViewById(R.id.participant_advance_time_tv);
        yunkuLayout = (RelativeLayout) findViewById(R.id.uc_setting_yunku);
        tudouLayout = (RelativeLayout) findViewById(R.id.uc_setting_tudou);
        appCenterLayout = (RelativeLayout) findViewById(R.id.app_center);
        clearCacheButton = (Button) findViewById(R.id.common_clear_btn);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.clearcache);
        quitButton = (Button) findViewById(R.id.common_quit_btn);
        accessTypeTextView = (TextView) findViewById(R.id.tv_access_type);
        confAlertTimeTextView = (TextView) findViewById(R.id.conf_alert_time);
        loginNotifySwitch = (Switch) findViewById(R.id.setting_loginnotify_cb);
        pcNotifySwitch = (Switch) findViewById(R.id.setting_pc_notify_cb);
        confAlertLayout = (RelativeLayout) findViewById(R.id.conf_alert);

        loginNotifySwitch.setOnCheckedChangeListener(this);
        pcNotifySwitch.setOnCheckedChangeListener(this);

        titleTextView.setText(R.string.uc_common_setting_title);
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        backButton.setVisibility(View.VISIBLE);
        quitButton.setOnClickListener(this);
        clearCacheButton.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        contactUsLayout.setOnClickListener(this);
        aboutGnetLayout.setOnClickListener(this);
        chatOptionsLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        localNumberLayout.setOnClickListener(this);
        pwdUpdateLayout.setOnClickListener(this);
        accessTypeLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        appCenterLayout.setOnClickListener(this);
        yunkuLayout.setOnClickListener(this);
        tudouLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        confAlertLayout.setOnClickListener(this);
        joinDurationLayout.setOnClickListener(this);

        // The custom_client resource flag hides the contact-us row together with its divider line.
        if (getResources().getBoolean(R.bool.custom_client)) {
            contactUsLayout.setVisibility(View.GONE);
            findViewById(R.id.line2).setVisibility(View.GONE);
        }

        // The tudou row is hidden unconditionally here, although its click case stays in onClick.
        tudouLayout.setVisibility(View.GONE);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Setting type 1 is the login notify switch and 2 is the PC notify switch. Code paths that
        // set a switch go through the setters, which detach this listener, so only user toggles
        // reach here and send a server update.
        switch (buttonView.getId()) {
        case R.id.setting_loginnotify_cb:
            new NotifySettingTask(1).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Boolean[]{isChecked});
            break;

        case R.id.setting_pc_notify_cb:
            new NotifySettingTask(2).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Boolean[]{isChecked});
            break;

        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.debug(TAG, "onDestroy");
        // Only the local receiver is unregistered here. Nulling context afterwards makes pending
        // task callbacks return early.
        BroadcastHelper.unregisterLocalReceiver(settingsReceiver);
        progressDialog = null;
        settingsDao = null;
        context = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean isEnableSildingFinishLayout() {
        return true;
    }

    @Override
    public boolean isSetStatusBarTranslucent() {
        return false;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Request codes used by this screen: 6 access type, 7 alert interval, 8 join time, 3
        // camera, 4 gallery, 2 crop. They are matched in onActivityResult.
        switch (v.getId()) {
        case R.id.access_type:
            intent = new Intent(this, AccessTypeOptionsActivity.class);
            intent.putExtra("access_type", isCallOut);
            startActivityForResult(intent, 6);
            break;

        case R.id.app_center:
            intent = new Intent(this, AppListActivity.class);
            startActivity(intent);
            break;

        case R.id.chatoptions:
            intent = new Intent(this, ChatOptionsActivity.class);
            startActivity(intent);
            break;

        case R.id.contactus:
            intent = new Intent(this, ContactUsActivity.class);
            startActivity(intent);
            break;

        case R.id.aboutgnet:
            intent = new Intent(this, AboutGnetActivity.class);
            startActivity(intent);
            break;

        case R.id.local_number:
            intent = new Intent(this, LocalNumberComfirmActivity.class);
            startActivity(intent);
            break;
        case R.id.userinfo:
            intent = new Intent(this, ContacterCardActivity.class);
            // The card screen is opened for the app user's own id. SINGLE_TOP reuses that screen
            // if it is already on top of the stack.
            intent.putExtra("extra_contacter_id", MyApplication.getInstance().getAppUserId());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            break;

        case R.id.pwdupdate:
            // 修改密码
            intent = new Intent(this, PwdModifyActivity.class);
            startActivity(intent);

            break;

        case R.id.message:
            intent = new Intent(this, MsgNoticeOptionsActivity.class);
            startActivity(intent);
            break;

        case R.id.calendaroptions:
            intent = new Intent(this, CalendarSettingActivity.class);
            startActivity(intent);
            break;
        case R.id.conf_alert:
            intent = new Intent(this, ConfAlertActivity.class);
            intent.putExtra("extra_data", confAlertInterval);
            intent.putExtra("extra_conf_properties_type", 1);
            startActivityForResult(intent, 7);
            break;

        case R.id.clearcache:
            intent = new Intent(this, ClearLocalCacheActivity.class);
            startActivity(intent);
            break;

        case R.id.uc_setting_yunku:
            CloudFileManager.getInstance().openSettings(this);
            break;

        case R.id.uc_setting_tudou:
            TudouManager.getInstance().open(this);
            break;

        case R.id.participant_join_duration:
            // The same ConfAlertActivity serves both the alert interval and the join time. The
            // extra_conf_properties_type value (1 or 3) selects the mode, and each mode uses its
            // own result code.
            intent = new Intent(this, ConfAlertActivity.class);
            intent.putExtra("extra_setting_participant_join_time", participantJoinTime);
            intent.putExtra("extra_conf_properties_type", 3);
            startActivityForResult(intent, 8);
            break;
        // Button 1 of the clear-cache dialog. It dismisses the dialog and clears all chat messages
        // with a direct call on the UI thread, then toasts the result code.
        case R.id.common_menu_btn1:
            if (clearCacheDialog != null) {
                clearCacheDialog.dismiss();
                clearCacheDialog = null;
            }

            showLogResult(AppFactory.getSettingsManager().clearAllChatMsg());
            break;

        // Button 2 belongs to both the quit dialog and the face dialog. The branch taken depends
        // on which of them is currently showing.
        case com.sellelor.uc.R.id.common_menu_btn2:
            if (quitDialog != null && quitDialog.isShowing()) {
                quitDialog.dismiss();
                quitDialog = null;

                CallState callState = TangSDKInstance.getInstance().getCallState();
                if (null != callState) {
                    LogUtil.debug(TAG, "device callstate: " + callState.name());
                }

                // Logout is refused unless the call state is Idle or Ended. A null call state
                // equals neither, so it is refused too, and a prompt about the ongoing call is
                // shown.
                if (callState != CallState.CallState_Idle && callState != CallState.CallState_Ended) {
                    DialogHelper.showShortCustomAlertMessage(context.getString(R.string.call_prompt_title_text),
                            context.getString(R.string.call_owner_incall_cannot_exit_error), context, null, null, true);
                    return;
                }
                // The push channel (the lasting network connection) is closed on a pool thread, in
                // parallel with the logout task rather than before it.
                com.sellelor.uc.mq.MQConnectTask.cancel();
                ThreadPools.executeAsyncTask(new Runnable() {

                    @Override
                    public void run() {
                        com.sellelor.uc.mq.UcacClient.releaseUCAC();
                    }

                });
                // 退出登陆
                new LogoutTask(context, new FinishCallback() {
                    @Override
                    public void onFinish(Object param) {
                        onLogoutResult((Integer) param);
                    }

                    protected void onLogoutResult(Integer result) {
                        LogUtil.debug(TAG, "onFinish->result = %d", result);
                        MyApplication.getInstance().finishActivitys(true);
                        if (context != null) {
                            Intent loginIntent = new Intent(context, LoginActivity.class);
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(loginIntent);
                        }
                        finish();

                        clearLocalLoginData();
                    }
                }, true).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[0]);

            } else if (faceDialog != null && faceDialog.isShowing()) {

                if (Build.VERSION.SDK_INT >= 24) {
                    StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
                    StrictMode.setVmPolicy(vmPolicy);
                }
                Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                // The camera writes into faceImage.jpg in the image directory only when external
                // storage is available. API 24 and above get a FileProvider content URI, and older
                // levels get a plain file URI. Without storage no output extra is set, and the
                // result branch shows a toast instead.
                if (DeviceUtil2.isExternalStorageAvailable()) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(SettingsActivity.this,
                                getPackageName() + ".FileReceiveActivity.fileprovider", new File(DirectoryManager.getImageDir() + "faceImage.jpg"))); // 判断存储卡是否可用，存储照片文件
                    }else {
                        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(DirectoryManager.getImageDir() + "faceImage.jpg"))); // 判断存储卡是否可用，存储照片文件
                    }
                }
                startActivityForResult(getImageByCamera, 3);
            }
            break;

        case R.id.common_menu_btn3:

            // Button 3 of the face dialog opens the system gallery picker. Its result comes back
            // under request code 4.
            faceDialog.dismiss();
            faceDialog = null;

            Intent getImage = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(getImage, 4);

            break;

        case R.id.common_back_btn:
            finish();
            break;
        case R.id.common_clear_btn:

            // The clear and quit buttons toggle their dialogs: a second press while the dialog
            // shows dismisses it instead of stacking a new one.
            if (clearCacheDialog != null && clearCacheDialog.isShowing()) {
                clearCacheDialog.dismiss();
                clearCacheDialog = null;
            } else {
                showClearCacheDialog();
            }
            break;

        case R.id.common_quit_btn:
            if (quitDialog != null && quitDialog.isShowing()) {
                quitDialog.dismiss();
                quitDialog = null;
            } else {
                showQuitDialog();
            }
            break;

        default:
            break;
        }
    }

    /**
     * The string is matched exactly against participant_join_value. For example, a value at index
     * 2 shows labels[2]. An unmatched string shows labels[0], while the raw string is still stored
     * for the picker.
     */
    private void showParticipantJoinTime(String timeStr) {
        participantJoinTime = timeStr;
        String[] labels = getResources().getStringArray(R.array.participant_join_des);
        String[] values = getResources().getStringArray(R.array.participant_join_value);
        for (int i = 0; i < values.length; i++) {
            if (timeStr.equals(values[i])) {
                participantAdvanceTimeView.setText(labels[i]);
                return;
            }
        }
        participantAdvanceTimeView.setText(labels[0]);
    }

    private void clearLocalLoginData() {
        // Runs after finish(). It resets presence state and removes the stored one-key conference
        // entry from the global parameters.
        PresenceManager.getInstance().reset();

        // 退出成功清空数据
        MyApplication.getInstance().getGlobalParams().remove("global_one_key_conf");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped before any request code is examined, so no
        // branch below sees a non-OK result.
        if (resultCode != RESULT_OK) {
            LogUtil.d(TAG, "invalid resultCode from activity result");
            return;
        }

        Bitmap bm = null;

        switch (requestCode) {
        case 4:
            // Some pickers return a bitmap in "data". In that case the returned URI is cropped
            // directly. Otherwise the file path is looked up in MediaStore and turned into a URI
            // that the crop activity can read.
            bm = data.getParcelableExtra("data");
            if (bm != null) {
                cropImage(data.getData());
            } else {
                Uri uri = data.getData();
                ContentResolver cr = this.getContentResolver();
                LogUtil.debug(TAG, "onActivityResult-> uri = %s", uri);
                Cursor cursor = cr.query(uri, new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE}, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    // Index 0 is the DATA column, because it is listed first in the projection.
                    // The cursor is closed in the finally block, or in the else branch when it has
                    // no rows.
                    String imagePath = cursor.getString(0);
                    File chooseFile = new File(imagePath);

                    try {

                        Uri chooseImagePath;
                        if (Build.VERSION.SDK_INT>=24) {
                            chooseImagePath = FileProvider.getUriForFile(SettingsActivity.this,
                                    getPackageName() + ".FileReceiveActivity.fileprovider", chooseFile);
                        }else {
                            chooseImagePath =Uri.fromFile(chooseFile);
                        }
                        cropImage(chooseImagePath);

                    } catch (Exception e) {
                        LogUtil.d(TAG, "onActivityResult->exception", e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else if (cursor != null) {
                    cursor.close();
                }
            }
            break;
        // Because the crop intent asks for return-data, the 128x128 result arrives as a bitmap in
        // "data". The png name comes from generateName() when user.avatarUrl is set, or from the nick
        // name otherwise.
        case 2:
            bm = data.getParcelableExtra("data");
            // save the cropped avatar image before uploading it
            UserInfo user = MyApplication.getInstance().getCurrentUser();
            // The name is built by generateName(), with no argument when an avatar URL already
            // exists and with the nick name otherwise. The file is saved under the avatar
            // directory and then uploaded.
            String fileName = !TextUtils.isEmpty(user.avatarUrl) ? FileNameUtil.generateName() + ".png" : FileNameUtil.generateName(user.nickName) + ".png";
            avatarPath = DirectoryManager.getAvatarDir() + fileName;
            MediaUtil.savePngFile(bm, avatarPath);
            uploadAvatar(avatarPath);
            // The face dialog is closed only after the upload has been started.
            if (faceDialog != null && faceDialog.isShowing()) {
                faceDialog.dismiss();
                faceDialog = null;
            }
            break;

        case 3:
            // The camera branch ignores the returned intent data. It reads the photo from
            // faceImage.jpg, which EXTRA_OUTPUT pointed the camera at, and rebuilds the URI by API
            // level in the same way as the capture did.
            if (!DeviceUtil2.isExternalStorageAvailable()) {
                Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
            } else {
                File file = new File(DirectoryManager.getImageDir() + "faceImage.jpg");
                Uri chooseImagePath;
                if (Build.VERSION.SDK_INT>=24) {
                    chooseImagePath = FileProvider.getUriForFile(SettingsActivity.this,
                            getPackageName() + ".FileReceiveActivity.fileprovider", file);
                }else {
                    chooseImagePath =Uri.fromFile(file);
                }
                cropImage(chooseImagePath);
            }

            break;

        case 6:
            Bundle bundle = data.getExtras();
            // A missing extra defaults to call-out (true), and the label is updated to match.
            isCallOut = bundle.getBoolean("access_type", true);
            accessTypeTextView.setText(getString(isCallOut ? R.string.common_call_out_title : R.string.common_call_in_title));
            break;

        case 7:
            if (data != null) {
                // -1 marks a missing extra, and then the current interval is left unchanged.
                final int interval = data.getIntExtra("extra_data", -1);
                if (interval != -1) {
                    showConfAlertInterval(interval);
                }
            }
            break;

        case 8:
            // The picked join-time string goes through the same lookup as the server value.
            String timeStr = data.getStringExtra("extra_setting_participant_join_time");
            showParticipantJoinTime(timeStr);
            break;

        default:
            break;
        }

    }

    /**
     * 覆盖父类处理方法，不屏蔽系统back键
     */
    @Override
    public void onBackPressed() {
        LogUtil.debug(TAG, "onBackPressed");
        // When this screen is hosted inside a parent activity, back is passed to the parent so the
        // parent handles it. Otherwise the base behaviour applies.
        if (getParent() != null) {
            getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    private void setLoginNotifyChecked(boolean checked) {
        // The listener is removed around setChecked so that setting the value from code does not
        // start a NotifySettingTask, and then it is attached again.
        loginNotifySwitch.setOnCheckedChangeListener(null);
        loginNotifySwitch.setChecked(checked);
        loginNotifySwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Same detach, set and reattach sequence for the PC switch. It is used by the cache value, the
     * broadcast and the failure rollback.
     */
    private void setPcNotifyChecked(boolean checked) {
        pcNotifySwitch.setOnCheckedChangeListener(null);
        pcNotifySwitch.setChecked(checked);
        pcNotifySwitch.setOnCheckedChangeListener(this);
    }

    protected void cropImage(Uri uri) {

        // Asks the system crop activity for a square 1:1 crop scaled to 128x128 and returned
        // inline as a bitmap. The read grant lets the crop activity open content URIs from the
        // FileProvider. The result arrives as request code 2.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 128);
        intent.putExtra("outputY", 128);
        intent.putExtra("return-data", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivityForResult(intent, 2);
    }

    // 显示日志操作结果
    private void showLogResult(ReturnMessage returnMsg) {
        // Codes -1, 0 and 155 map to failure, success and database-locked toasts. Any other code
        // shows nothing.
        if (returnMsg.errorCode == -1) {
            DialogHelper.showToastWithContext(getString(R.string.setting_base_msg_logging_failure), this, true);
        } else if (returnMsg.errorCode == 0) {
            DialogHelper.showToastWithContext(getString(R.string.setting_base_msg_logging_success), this, true);
        } else if (returnMsg.errorCode == 155) {
            DialogHelper.showToastWithContext(getString(R.string.setting_base_db_locked), this, true);
        }
    }

    /**
     * 上传头像
     *
     * @param photoPath
     */
    public void uploadAvatar(final String photoPath) {

        // Two-stage upload. The file transfer layer uploads the PNG and reports through this
        // callback; on completion AvatarUploadTask sends the resulting download URL to the
        // settings center. Status 0 with progress below 100 is an ongoing report and is ignored.
        FileTransportFS.FSUploadCallBack callback = new FileTransportFS.FSUploadCallBack() {

            @Override
            public void callBack(long taskId, String taskTag, String fileSvrName, int status, int progress, final String downURL, String netId) {

                // the task notify success
                if (status == 0) {
                    if (progress >= 100) {
                        LogUtil.debug(TAG, "callBack->downURL = %s", downURL);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        // The local PNG is cached under its download URL, so the avatar can be
                        // shown from the file without downloading it again.
                        MediaUtil.cacheImageFile(downURL, photoPath);

                        // The task is created and started through the UI thread helper, because
                        // AsyncTask execution is meant to start on the main thread and this
                        // callback's thread is not fixed by the shown code.
                        ThreadUtil.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                new AvatarUploadTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new String[]{downURL});
                            }

                        });

                    }
                } else if (status == 1 && progress == 33) {

                    ThreadUtil.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            if (context == null) {
                                return;
                            }
                            DialogHelper.showProgressResultCode(context, context.getString(R.string.common_network_error_msg), 33, null);
                        }
                    });

                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            if (context == null) {
                                return;
                            }
                            DialogHelper.showProgressResultCode(context, getString(R.string.common_failure), -1, null);
                        }
                    });

                }
            }
        };

        // On success the body holds the upload task id as a Long. The tag argument is a random
        // long from 0 to 1000 produced by Math.round.
        final ReturnMessage result = FileTransportManager.instance().fsUpload(photoPath, Math.round(Math.random() * 1000), 81, callback);
        if (result.isSuccess()) {
            final long taskId = (Long) result.body;
            // Cancelling the waiting dialog cancels the file upload by its task id, so the
            // callback is not expected to reach the completed branch afterwards.
            progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_waiting_msg), context, new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {

                    LogUtil.debug(TAG, "[FS] cancel this fsupload avatar task");
                    // cancel the fsupload task
                    FileTransportManager.instance().cancelFSUploadByTaskId(taskId);
                    DialogHelper.showToastWithContext(context.getString(R.string.setting_cancel_update_avatar_task), context, false);
                }
            });
        } else {
            DialogHelper.showProgressResultCode(context, getString(R.string.common_failure), -1, null);
        }
    }

    /**
     * 显示清除日志内容
     */
    private void showClearCacheDialog() {
        // Menu button 1 is routed to this activity, which handles it in the common_menu_btn1 case
        // of onClick.
        clearCacheDialog = new MessageOptionsMenu(this);
        clearCacheDialog.setCancelVisible(true);
        clearCacheDialog.setTitle(getString(R.string.setting_clear_msg_title));
        clearCacheDialog.setMenuBtn1(getString(R.string.setting_clear_menu1), this);
        clearCacheDialog.show();
    }

    /**
     * update my informatiion
     */
    private void registerSettingsReceiver() {
        // The user id is captured once here. Card updates for other contacts are ignored even if a
        // later broadcast reaches this receiver.
        int userId = MyApplication.getInstance().getAppUserId();

        settingsReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if ("com.sellelor.uc.action.cardUpdate".equals(intent.getAction())) {
                    LogUtil.debug(TAG, "onReceive->receive cardUpdate broadcast, action = %s", intent.getAction());
                    // The contact id is taken from the last path segment of the broadcast's data
                    // URI. Only an update for the current user's own id changes the avatar.
                    int contacterId = (int) ContentUris.parseId(intent.getData());
                    Contacter contacter = (Contacter) intent.getParcelableExtra("extra_contacter");
                    if (contacter == null) {
                        LogUtil.d(TAG, "onRecevie->invalid param contacter null: %d", contacterId);
                        return;
                    }
                    if (contacterId == userId) {
                        AvatarUtil.loadAvatarFromUrl(avatarView, null, contacter.avatarUrl);
                    }
                } else if ("com.sellelor.uc.action.confAlertTime".equals(intent.getAction())) {
                    // An alert broadcast without the extra falls back to 300 before the label
                    // lookup.
                    int alertTime = intent.getIntExtra("extra_data", 300);
                    showConfAlertInterval(alertTime);
                } else if ("com.sellelor.uc.action.dn_push_pc_online_notify".equals(intent.getAction())) {
                    Object pconlineObj = MyApplication.getInstance().pullFromCache("dnpush_pconline");
                    if (pconlineObj != null && pconlineObj instanceof Integer) {
                        boolean checked = (int)pconlineObj == 1;
                        setPcNotifyChecked(checked);
                    }
                } else if ("com.sellelor.uc.action.upgrade".equals(intent.getAction())) {
                    refreshUpgradePrompt();
                }
            }
        };

        // The same receiver instance is registered twice: once for card updates filtered by this
        // user's contact URI, and once for the three local actions.
        BroadcastHelper.registerCardUpdateReceiver(context, settingsReceiver, "gnet://com.sellelor.uc/contacter/" + userId);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.confAlertTime");
        filter.addAction("com.sellelor.uc.action.dn_push_pc_online_notify");
        filter.addAction("com.sellelor.uc.action.upgrade");
        BroadcastHelper.registerLocalReceiver(settingsReceiver, filter);
    }

    private void showQuitDialog() {
        // Menu button 2 is routed to onClick, where a showing quitDialog selects the logout
        // branch.
        quitDialog = new MessageOptionsMenu(this);
        quitDialog.setCancelVisible(true);
        quitDialog.setTitle(getString(R.string.setting_quit_title));
        quitDialog.setMenuBtn2(getString(R.string.setting_quit_menu1), this);
        quitDialog.show();
    }

    /**
     * load settings from db thread
     */
    public class LoadSettingsTask extends AsyncTask<Void, Void, boolean[]> {

        @Override
        protected boolean[] doInBackground(Void... params) {
            return loadSettingsFromDb(params);
        }

        protected boolean[] loadSettingsFromDb(Void... params) {
            boolean[] values = new boolean[2];
            String notifyStr = AppFactory.getDao(SettingsDAO.class).getNumValue("login_notify");
            values[1] = "1".equals(notifyStr);
            values[0] = AppFactory.getDao(SettingsDAO.class).getAccessTypeValue("access_type");
            return values;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(boolean[] result) {
            applyLoadedSettings(result);
        }

        protected void applyLoadedSettings(boolean[] values) {
            // The result is dropped after onDestroy, so destroyed views are never written.
            if (context == null) {
                LogUtil.d(TAG, "onPostExecute -> Activity has been destroyed!");
                return;
            }
            isCallOut = values[0];
            accessTypeTextView.setText(isCallOut ? getString(R.string.common_call_out_title) : getString(R.string.common_call_in_title));

            setLoginNotifyChecked(values[1]);
        }
    }

    /**
     * 同步设置到服务端线程
     */
    public class SyncSettingsTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return syncSettingsFromServer((Void[]) params);
        }

        protected ReturnMessage syncSettingsFromServer(Void... params) {
            ReturnMessage result = new ReturnMessage();
            // A task cancelled before it starts returns null. AsyncTask then calls onCancelled
            // instead of onPostExecute, so the null never reaches applySyncResult.
            if (this.isCancelled()) {
                return null;
            }
            result = AppFactory.getSettingsManager().fetchSettings();
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object returnMessage) {
            applySyncResult((ReturnMessage) returnMessage);
        }

        protected void applySyncResult(ReturnMessage result) {
            super.onPostExecute(result);
            if (context == null) {
                LogUtil.d(TAG, "onPostExecute -> Activity has been destroyed!");
                return;
            }
            // Any shared progress dialog is dismissed and cleared before the values are applied,
            // even if another operation opened it.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
            if (result.errorCode == 0) {
                ContentValues values = (ContentValues) result.body;
                if (values.containsKey("access_type")) {
                    Integer accessType = values.getAsInteger("access_type");
                    if (accessType != null) {
                        // Server access_type 0 means call-out and any other value means call-in.
                        // alert_interval_time goes through the same label lookup as local values,
                        // and login_notify 1 checks the switch.
                        isCallOut = (0 == accessType ? true : false);
                        accessTypeTextView.setText(isCallOut ? getString(R.string.common_call_out_title) : getString(R.string.common_call_in_title));
                    }
                }
                if (values.containsKey("alert_interval_time")) {
                    int interval = values.getAsInteger("alert_interval_time");
                    showConfAlertInterval(interval);
                }

                Integer loginNotifyInt = values.getAsInteger("login_notify");
                if (loginNotifyInt != null) {
                    setLoginNotifyChecked(loginNotifyInt == 1);
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            LogUtil.debug(TAG, "cancel SyncSetting task success!");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Sends the uploaded avatar URL to the settings center, then updates the view and the contact
     * cache. It returns 101 when no URL is given and 171 when the response is null; otherwise it
     * returns the server error code.
     */
    class AvatarUploadTask extends AsyncTask {

        private String avatarUrl;

        @Override
        protected Object doInBackground(Object[] params) {
            return uploadAvatarToServer((String[]) params);
        }

        protected Integer uploadAvatarToServer(String... params) {
            if (this.isCancelled()) {
                return null;
            }
            int result;
            ReturnMessage response = new ReturnMessage();
            if (params == null || params.length < 1) {
                return 101;
            }

            // Kept in a field so that onPostExecute can show and cache the same URL after a
            // success.
            avatarUrl = params[0];

            response = AppFactory.getSettingsCenter().updateAvatar(avatarUrl);
            if (response != null) {
                result = response.errorCode;
            } else {
                result = 171;
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (context == null) {
                return;
            }

            // The waiting dialog is opened before the background work starts. Cancelling it
            // interrupts the task, and onCancelled then dismisses the dialog.
            progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_waiting_msg), context, new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    AvatarUploadTask.this.cancel(true);
                    DialogHelper.showToastWithContext(context.getString(R.string.setting_cancel_update_avatar_task), context, false);
                }
            });
        }

        @Override
        protected void onPostExecute(Object result) {
            onAvatarUploadResult((Integer) result);
        }

        protected void onAvatarUploadResult(Integer integer) {
            super.onPostExecute(integer);
            if (context == null) {
                LogUtil.d(TAG, "onPostExecute -> Activity has been destroyed!");
                return;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;

            switch (integer) {
            // On success the new URL is shown, stored on the current user and written to the
            // contact cache. The user is passed as a Contacter, so UserInfo is a Contacter
            // subtype.
            case 0:
                DialogHelper.showProgressResultCode(context, getString(R.string.setting_upload_avatar_success), 0, null);
                AvatarUtil.loadAvatarFromUrl(avatarView, null, avatarUrl);
                UserInfo user = MyApplication.getInstance().getCurrentUser();
                user.avatarUrl = avatarUrl;
                ContacterCache.getInstance().cacheContacters(java.util.Collections.<Contacter>singletonList(user), true);
                break;
            case 170:
                DialogHelper.showProgressResultCode(context, context.getString(R.string.common_network_error_msg), 170,
                        null);
                break;
            case 10151:
                DialogHelper.showProgressResultCode(context, context.getString(R.string.common_param_error_msg),
                        10151, null);
                break;

            // Any code other than 0, 170 and 10151, including 101 and 171, shows the timeout
            // message with code -1.
            default:
                DialogHelper.showProgressResultCode(context, context.getString(R.string.login_network_timeout_msg), -1, null);
                break;
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            LogUtil.debug(TAG, "cancel UCCserver task success!");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Sends one notification switch change to the server. Type 1 is login notify and type 2 is PC
     * notify. Each toggle creates its own task with its own waiting dialog.
     */
    public class NotifySettingTask extends AsyncTask {

        private int settingType;
        Dialog waitingDialog;
        private boolean enabled;

        @Override
        protected Object doInBackground(Object[] params) {
            return updateNotifySetting((Boolean[]) params);
        }

        public NotifySettingTask(int settingType) {
            super();
            this.settingType = settingType;
        }

        @Override
        protected void onPreExecute() {
            waitingDialog = DialogHelper.showProgressMessage(getString(R.string.common_sending_msg), context, null);
        }

        protected Integer updateNotifySetting(Boolean... params) {
            // Starts at 101, which is returned when no value is passed or the type is neither 1
            // nor 2. A null response gives 171; otherwise the server error code is returned.
            int code = 101;
            ReturnMessage rsp = null;
            if (params != null && params.length > 0) {
                if (settingType == 1) {
                    enabled = params[0];
                    rsp = ServerApi.getInstance().updateLoginNotify(enabled);
                    if (rsp != null) {
                        code = rsp.errorCode;
                    } else {
                        code = 171;
                    }

                } else if (settingType == 2) {
                    enabled = params[0];
                    rsp = ServerApi.getInstance().updatePcNotify(enabled);
                    if (rsp != null) {
                        code = rsp.errorCode;
                    } else {
                        code = 171;
                    }
                }
            }
            return code;
        }

        @Override
        protected void onPostExecute(Object result) {
            onNotifySettingResult((Integer) result);
        }

        protected void onNotifySettingResult(Integer integer) {
            super.onPostExecute(integer);

            // The waiting dialog is dismissed before the context check, so it is closed even when
            // the activity is already gone.
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
            if (context == null) {
                LogUtil.d(TAG, "onPostExecute -> Activity has been destroyed!");
                return;
            }

            switch (integer) {
            // On success the new value is stored: login notify as "1" or "0" in the settings DAO,
            // PC notify as 1 or 0 in the app cache, which loadSettings reads back on the next
            // visit.
            case 0:
                if (settingType == 1) {
                    AppFactory.getSettingsDAO().setStringValue("login_notify", enabled ? "1" : "0");
                } else if (settingType == 2) {
                    MyApplication.getInstance().pushToCache("dnpush_pconline", enabled ? 1 : 0);
                }
                break;
            case 170:
                // Code 170 puts the switch back to its previous state through the listener-free
                // setters, so the rollback does not send another update. Other failure codes leave
                // the switch as the user set it and show a generic failure toast.
                if (settingType == 1) {
                    setLoginNotifyChecked(!enabled);
                } else if (settingType == 2) {
                    setPcNotifyChecked(!enabled);
                }
                DialogHelper.showToast(getString(R.string.common_network_error_msg), false);
                break;

            default:
                DialogHelper.showToast(getString(R.string.common_failure), false);
                break;
            }
        }

    }

}
