/*
 * Shows one contact's profile card and, when the id is the signed-in user's own, lets that user
 * edit their avatar, signature and custom tags. initData works out the contact id, then
 * LoadContacterTask reads the contact from ContacterCache; for a cached contact that is not
 * starred it shows the basic data first. bindContacter and showTags turn the loaded Contacter into
 * the header, department rows and one inflated row per custom tag. CheckStarTask, AddStarTask and
 * RemoveStarTask read and toggle the star (concern) relation, and they change the shared contacter
 * field, in some cases from pool threads. An avatar change runs camera or album, then crop, then
 * file upload, then UploadAvatarTask, with results coming back through onActivityResult. Presence
 * updates arrive through PresenceListener, and a local receiver kept from onStart to onStop
 * reloads the card on department changes and applies star notifications.
 */
package com.sellelor.uc.activity.contact;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.tasksdk.api.TaskAPI;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.call.CallUtil;
import com.sellelor.uc.activity.call.UserCallMenu;
import com.sellelor.uc.activity.chat.ViewImageActivity;
import com.sellelor.uc.activity.chat.ChatDialogListener;
import com.sellelor.uc.activity.settings.EditTextActivity;
import com.sellelor.uc.activity.settings.ModifyUserTagsActivity;
import com.sellelor.uc.activity.settings.QRCodeShowActivity;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.api.rest.ContactSyncManager;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.presence.PresenceManager;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DensityUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.ActivityUtil;
import com.sellelor.uc.base.util.PermissionUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.ThreadUtil;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.ContactsRelationNotifyContent;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.PresenceType;

import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用户名片页面
 */
public class ContacterCardActivity extends BaseActivity implements View.OnClickListener, PresenceManager.PresenceListener {

    final static String TAG = "ContacterCardActivity";
    ScrollView scrollView;
    private ImageButton startChatBtn;
    private View startChatBar, dialArea;
    private TextView nameTv, selfNotesTv, statusTv;
    private ImageView beeIcon;
    private ImageView avatarIv, editAvatarBtn, editSignBtn;
    private RelativeLayout topBar, achieveLayout, qrCodeLayout;
    private LinearLayout userTagsLayout;
    private ImageButton startCallBtn;
    /**
     * The contact currently on screen. It is null until the first bind, is replaced by
     * bindContacter, and has its isVip flag changed by the star tasks, by CheckStarTask and by the
     * department receiver.
     */
    private Contacter contacter;
    /**
     * Set once in initData and compared with getAppUserId throughout to tell the user's own card
     * from another contact's. It stays 0 when neither a view URI nor the id extra supplies a
     * value.
     */
    private int contacterId;
    /**
     * Set to true only in the non-self branch of LoadContacterTask.queryContacter, on a pool
     * thread. The star button checks it before acting and otherwise shows a "not yet loaded"
     * toast.
     */
    private boolean contacterLoaded;
    private ImageView startContacterBtn;// 星标联系人按钮
    ImageView backBtn;
    Context context;

    /**
     * Last relation value from CheckStarTask: 1 means starred and 0 means not. LoadTagsTask falls
     * back to it when the fetched contact does not say it is starred.
     */
    public int starState;// 星标联系人标识

    /**
     * Cleared only by onNoPermission. After that, most click branches in onClick return before
     * doing anything.
     */
    private boolean actionsEnabled = true;
    /**
     * Avatar source chooser. It is created on the first edit-avatar click and reused afterwards,
     * and the taken, choose and cancel buttons inside it dismiss it.
     */
    private Dialog actionDialog;
    /**
     * Shared by the avatar upload flow. uploadAvatar, its transfer callback and UploadAvatarTask
     * all assign and dismiss it. The star tasks and LoadContacterTask declare their own
     * progressDialog fields, which hide this one inside them.
     */
    private Dialog progressDialog;
    /**
     * Read once when the activity object is built. initData uses its config flags to show or hide
     * the dial area and the chat bar.
     */
    private UserInfo userInfo = MyApplication.getInstance().getCurrentUser();

    private RelativeLayout departmentLayout, leaderLayout, colleagueLayout;
    private TextView departmentTv, leaderTv, colleagueTv;
    /**
     * Set by the department receiver. When true, the leader click uses leaderId in place of
     * contacter.detail.leaderId.
     */
    boolean deptUpdated;
    int leaderId;
    /**
     * A new instance is built in each onStart and unregistered in onStop, so there is at most one
     * registration per start/stop cycle.
     */
    BroadcastReceiver deptReceiver;

    /**
     * Tag row last opened for editing. The result handler for request code 23 writes the edited
     * value back into this row's text and its CustomTag.
     */
    private View pendingTagView;// 待更新的用户信息视图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_contacter_card);

        context = ContacterCardActivity.this;

        // initViews must run before initData, because initData changes the visibility and layout
        // params of views that initViews looks up.
        initViews();

        // Starts the contact and star queries. The presence listener registered next is removed
        // again in both onBackPressed and onDestroy.
        initData();

        // 注册联系人状态监听器
        PresenceManager.getInstance().addListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {

        Intent intent = getIntent();

        // A view intent carries the id as the last segment of its data URI. parseId returns a long
        // that is cast to int, so a URI ending in "/42" gives 42. Any other intent falls back to
        // the int extra, with 0 as the default.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            LogUtil.info(TAG, "initData->uri = %s", uri.toString());
            contacterId = (int) ContentUris.parseId(uri);
            LogUtil.debug(TAG, "initData->contacterID = %d", contacterId);
        } else {
            contacterId = intent.getIntExtra("extra_contacter_id", 0);
        }
        // Own card: hides the chat bar, raises the top bar to 294dp, shows the avatar and
        // signature edit buttons and the QR row, and hides the bee icon and star button.
        if (contacterId == MyApplication.getInstance().getAppUserId()) {
            startChatBar.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
            params.height = DensityUtil.dpToPx(294);
            topBar.setLayoutParams(params);
            editAvatarBtn.setVisibility(View.VISIBLE);// self card show the edit avatar
            editSignBtn.setVisibility(View.VISIBLE);
            beeIcon.setVisibility(View.GONE);// hide the bee icon when self card
            startContacterBtn.setVisibility(View.GONE);
            qrCodeLayout.setVisibility(View.VISIBLE);
        }

        // Both tasks run at once on the shared pool and may finish in either order. If
        // CheckStarTask finishes first, contacter is still null and only the star icon changes.
        new LoadContacterTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);

        // 查询星标联系人状态
        new CheckStarTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);

        // The dial area is shown when calls or SMS are enabled. The chat bar is hidden whenever
        // chat is disabled, on any card. Without a user or config, these views keep their layout
        // defaults.
        if (userInfo != null && userInfo.config != null) {
            if (userInfo.config.isCallEnabled() || userInfo.config.isSmsEnabled()) {
                dialArea.setVisibility(View.VISIBLE);
            } else {
                dialArea.setVisibility(View.GONE);
            }
            if (!userInfo.config.isChatEnabled()) {
                startChatBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scroll);

        leaderLayout = (RelativeLayout) findViewById(R.id.leader_lay);
        colleagueLayout = (RelativeLayout) findViewById(R.id.colleague_lay);
        leaderTv = (TextView) findViewById(R.id.leader_tv);
        colleagueTv = (TextView) findViewById(R.id.colleague_tv);

        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        userTagsLayout = (LinearLayout) findViewById(R.id.user_tags_ll);
        statusTv = (TextView) findViewById(R.id.contacter_card_status_tv);
        beeIcon = (ImageView) findViewById(R.id.bee_icon);
        startChatBar = findViewById(R.id.common_start_chat_bar);
        topBar = (RelativeLayout) findViewById(R.id.common_top_bar);
        startChatBtn = (ImageButton) findViewById(R.id.start_chat_tv);
        startCallBtn = (ImageButton) findViewById(R.id.start_call_tv);
        dialArea = findViewById(R.id.contact_dial_area);
        avatarIv = (ImageView) findViewById(R.id.contacter_card_avatar_iv);
        selfNotesTv = (TextView) findViewById(R.id.contacter_card_selfnotes_tv);
        nameTv = (TextView) findViewById(R.id.contacter_card_name_tv);
        departmentTv = (TextView) findViewById(R.id.department_tv);
        departmentLayout = (RelativeLayout) findViewById(R.id.department_lay);

        editAvatarBtn = (ImageView) findViewById(R.id.edit_avatar_btn);
        editSignBtn = (ImageView) findViewById(R.id.edit_sign_btn);

        startContacterBtn = (ImageView) findViewById(R.id.start_contacter);// 星标联系人
        achieveLayout = (RelativeLayout) findViewById(R.id.tudou_achieve_lay);

        qrCodeLayout = (RelativeLayout) findViewById(R.id.qrcode_card_rl);

        // 监听
        avatarIv.setOnClickListener(this);
        // Every listener here is this activity, so all taps go through the single onClick switch
        // on view ids.
        startContacterBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        startChatBtn.setOnClickListener(this);
        startCallBtn.setOnClickListener(this);

        leaderLayout.setOnClickListener(this);
        colleagueLayout.setOnClickListener(this);

        //修改头像
        editAvatarBtn.setOnClickListener(this);
        //修改个性签名
        editSignBtn.setOnClickListener(this);
        achieveLayout.setOnClickListener(this);
        qrCodeLayout.setOnClickListener(this);

        ActivityUtil.setStatusBarColor(this, R.color.base_bg_dark_blue);
    }

    @Override
    public void onPresenceChanged(boolean failed, List<PresenceManager.PresenceInfo> presenceInfos) {
        // Failed or empty updates are ignored, and only the first entry of the list is examined.
        // Entries for other users leave the card unchanged.
        if (!failed && presenceInfos != null && !presenceInfos.isEmpty()) {
            PresenceManager.PresenceInfo pInfo = presenceInfos.get(0);
            if (contacterId == pInfo.userId) {

                // A missing presence is treated as Offline before it is stored and turned into
                // display text.
                if (pInfo.presence == null) {
                    pInfo.presence = PresenceType.Offline;
                }

                String showPresence = AvatarUtil.getPresenceText(this, pInfo.presence);
                // If the text already shown matches, the method returns early, so the stored
                // presence and the icon are not set again.
                if (statusTv.getText().toString().equals(showPresence)) {
                    return;
                }
                // Records the presence in PresenceManager, then updates the label and its
                // left-hand icon from getPresenceIcon.
                PresenceManager.getInstance().setPresence(pInfo.userId, pInfo.presence);
                statusTv.setText(showPresence);
                statusTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(PresenceManager.getPresenceIcon(pInfo.presence)), null,
                        null, null);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on every start and unregistered in onStop, so department and star broadcasts
        // reach the card only while it is visible.
        registerDeptReceiver();

        // request presence only for other users
        if (contacterId != MyApplication.getInstance().getAppUserId()) {
            // The user's own card never asks for presence. For other users the answer arrives
            // later through onPresenceChanged.
            PresenceManager.getInstance().requestPresence(new int[]{contacterId});
        }

    }

    /**
     * 绑定联系人信息
     * 
     * @param contacter 联系人对象
     */
    private void bindContacter(Contacter contacter) {

        // 头像地址变化时广播通知更新联系人
        if (this.contacter != null && contacter.avatarUrl != null && !contacter.avatarUrl.equals(this.contacter.avatarUrl)) {
            // The broadcast goes out only when a contacter was already bound and the new avatar
            // URL differs from it.
            Intent updateData = new Intent("com.sellelor.uc.action.querycontacter");
            updateData.putExtra("extra_contacter", (Serializable) contacter);
            BroadcastHelper.sendLocalBroadcast(updateData);
        }

        // The field is replaced only after the avatar comparison above, because that comparison
        // needs the previously bound value.
        this.contacter = contacter;

        AvatarUtil.loadAvatarFromUrl(avatarIv, (String) null, this.contacter.avatarUrl);
        selfNotesTv.setText(this.contacter.signature);
        // An empty signature shows the default hint on the user's own card. On other cards the bee
        // icon is hidden and the text stays empty.
        if (ListUtil.isEmpty(this.contacter.signature)) {
            if (contacterId == MyApplication.getInstance().getAppUserId()) {
                selfNotesTv.setText(getString(R.string.contact_default_personal_sign));
            } else {
                beeIcon.setVisibility(View.INVISIBLE);
            }
        }
        nameTv.setText(this.contacter.name);

        if (this.contacter.detail != null) {
            leaderTv.setText(this.contacter.detail.leaderName);
            // The count is turned into a string before formatting, so a colleagueCount of 5 is
            // passed to the format as "5".
            colleagueTv.setText(String.format(getString(R.string.contact_card_fellow_count), this.contacter.detail.colleagueCount + ""));
        }
        // The tag rows and the achievement row depend on detail. The achievement row shows only
        // when achievements are enabled and achieveId is non-zero. Without a user config its
        // visibility is left unchanged.
        if (this.contacter.detail != null) {
            showTags(this.contacter.detail.customTags);
            //  判断当前是否开启了成就功能
            UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
            if (userInfo != null && userInfo.config != null) {
                if (userInfo.config.isAchieveEnabled() && this.contacter.detail.achieveId != 0) {
                    achieveLayout.setVisibility(View.VISIBLE);
                } else {
                    achieveLayout.setVisibility(View.GONE);
                }
            }
        }
        // Department names are joined with newlines, so tags {"Sales","East"} show as two lines,
        // "Sales" then "East". A null or empty array hides the whole department row.
        if (contacter.tags != null && contacter.tags.length > 0) {
            departmentLayout.setVisibility(View.VISIBLE);
            StringBuilder depts = new StringBuilder();
            for (int i = 0; i < contacter.tags.length; i++) {
                depts.append(contacter.tags[i]);
                if (i != contacter.tags.length - 1) {
                    depts.append("\n");
                }
            }
            departmentTv.setText(depts.toString());
        } else {
            departmentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 重写该函数以拦截没有可处理应用的意图
     */
    @Override
    public void startActivity(Intent intent) {
        // The match runs on the intent's full toString text, so any intent whose description
        // contains "mailto", "tel" or "http" anywhere is checked for a handler before launch.
        if (intent.toString().indexOf("mailto") != -1 || intent.toString().indexOf("tel") != -1 || intent.toString().indexOf("http") != -1) {
            PackageManager packageManager = getPackageManager();
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
            // With no activity to resolve the intent, an error dialog is shown and the launch is
            // skipped. This avoids the ActivityNotFoundException that the platform's startActivity
            // throws in that case.
            if (resolveInfoList == null || resolveInfoList.size() == 0) {
                LogUtil.error(TAG, "can't found activity for this intent->%s", intent.toString());
                DialogHelper.showProgressResultCode(context, getString(R.string.setting_no_email_client_found), -1, null);
                return;
            }
        }
        super.startActivity(intent);
    }

    /**
     * 绘制联系人标签
     * @param tags
     */
    public void showTags(List<CustomTag> tags) {
        // A null or empty list returns before removeAllViews, so any rows already drawn stay on
        // screen.
        if (tags == null || tags.isEmpty()) {
            return;
        }
        // Clearing first lets bindContacter and LoadTagsTask both call this method without drawing
        // duplicate rows.
        userTagsLayout.removeAllViews();
        boolean isSelfCard = (contacterId == MyApplication.getInstance().getAppUserId());
        int size = tags.size();
        final LayoutInflater layoutInflater = getLayoutInflater();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        final String accountNumber = getResources().getString(R.string.login_useraccount_tv_hint);
        final String phoneNumber = getResources().getString(R.string.setting_base_user_phone);
        final String emailLabel = getResources().getString(R.string.contact_card_email);
        final String name = getResources().getString(R.string.setting_base_user_name);

        for (int i = 0; i < size; i++) {
            final CustomTag customTag = tags.get(i);

            // 值为空时，只在自己的名片上显示可编辑的标签
            if (TextUtils.isEmpty(customTag.tagValue) && (!isSelfCard || !customTag.isEditable())) {
                continue;
            }

            // Inflated without a parent. Its width comes from params when it is added to
            // userTagsLayout at the end of the loop.
            View tagView = layoutInflater.inflate(R.layout.contacter_tag_item, null);
            TextView titleText = (TextView) tagView.findViewById(R.id.title);
            TextView contentText = (TextView) tagView.findViewById(R.id.content);
            ImageView arrowRight = (ImageView) tagView.findViewById(R.id.arrow);

            // Local copy of the value, so that the sex mapping below changes only what is shown
            // and not the CustomTag itself.
            String tagValue = customTag.tagValue;
            final boolean isSendEmail;
            final boolean isAccountNumber;
            // Outside simplified Chinese, fixed English labels are written into tagName. The block
            // below then overwrites the mobile, email, login-name and display-name labels with
            // string resources again, so only the other codes keep these English names.
            if (!DeviceUtil2.isChineseSimplified(this)) {
                if ("tag_u_display_name".equals(customTag.code)) {
                    customTag.tagName = "Name";
                } else if ("tag_u_mobile".equals(customTag.code)) {
                    customTag.tagName = "Mobile";
                } else if ("tag_u_email".equals(customTag.code)) {
                    customTag.tagName = "Email";
                } else if ("tag_u_login_name".equals(customTag.code)) {
                    customTag.tagName = "ID";
                } else if ("tag_u_pbx_extension".equals(customTag.code)) {
                    customTag.tagName = "PBX Ext";
                } else if ("tag_u_phone".equals(customTag.code)) {
                    customTag.tagName = "Work phone";
                } else if ("tag_u_office".equals(customTag.code)) {
                    customTag.tagName = "Office";
                } else if ("tag_u_name".equals(customTag.code)) {
                    customTag.tagName = "First name";
                } else if ("tag_u_surname".equals(customTag.code)) {
                    customTag.tagName = "Last name";
                } else if ("tag_u_sex".equals(customTag.code)) {
                    customTag.tagName = "Sex";
                } else if ("tag_u_positon".equals(customTag.code)) {
                    customTag.tagName = "Position";
                }
            }

            // 根据标签key对数据进行处理
            if ("tag_u_mobile".equals(customTag.code)) {
                // tagName is changed on the shared CustomTag object, so the new label stays in
                // contacter.detail.customTags.
                customTag.tagName = phoneNumber;
                // These two flags decide which tap menu the row gets: email, account (copy only),
                // or the dial menu for dialoutAble tags.
                isSendEmail = false;
                isAccountNumber = false;
            } else if ("tag_u_email".equals(customTag.code)) {
                customTag.tagName = emailLabel;
                isSendEmail = true;
                isAccountNumber = false;
            } else if ("tag_u_login_name".equals(customTag.code)) {
                customTag.tagName = accountNumber;
                isSendEmail = false;
                isAccountNumber = true;
            } else if ("tag_u_display_name".equals(customTag.code)) {
                customTag.tagName = name;
                isSendEmail = false;
                isAccountNumber = false;
            } else if ("tag_u_sex".equals(customTag.code)) {
                // For the sex tag only the shown value changes, via sexText; tagName is kept.
                tagValue = sexText(customTag);
                isSendEmail = false;
                isAccountNumber = false;
            } else {
                isSendEmail = false;
                isAccountNumber = false;
            }

            // 标签key与标签显示名称与标签值绑定
            titleText.setText(customTag.tagName);
            // The title is the possibly renamed tagName. The content is the raw value, or the
            // mapped text for the sex tag.
            contentText.setText(tagValue);

            // Rows with a value get a tap menu. Email offers send, copy and cancel; login name
            // offers copy and cancel; dialable tags offer call, copy and cancel. The value is
            // copied into a final local so the anonymous listener can hold it.
            if (!TextUtils.isEmpty(tagValue)) {
                if (isSendEmail) {
                    final String content = tagValue;
                    tagView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<Integer> actions = new ArrayList<Integer>();
                            actions.add(R.string.send_email_text);
                            actions.add(R.string.msg_copy_menu_title);
                            actions.add(R.string.msg_cancel_menu_title);
                            DialogHelper.showMsgMenuWithTitles(null, actions, null, context, new ActionMenuListener(content), false);
                        }
                    });
                } else if (isAccountNumber) {
                    final String content = tagValue;
                    tagView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<Integer> actions = new ArrayList<Integer>();
                            actions.add(R.string.msg_copy_menu_title);
                            actions.add(R.string.msg_cancel_menu_title);
                            DialogHelper.showMsgMenuWithTitles(null, actions, null, context, new ActionMenuListener(content), false);
                        }
                    });
                } else if (customTag.dialoutAble) { // 电话
                    View callIcon = tagView.findViewById(R.id.phone_icon);
                    // The phone icon is hidden only on the user's own editable rows, which open
                    // the editor instead. Every other dialable row shows it.
                    if (!(customTag.isEditable() && isSelfCard)) {
                        callIcon.setVisibility(View.VISIBLE);
                    } else {
                        callIcon.setVisibility(View.GONE);
                    }

                    final String content = tagValue;
                    tagView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<Integer> actions = new ArrayList<Integer>();
                            actions.add(R.string.make_call_text);
                            actions.add(R.string.msg_copy_menu_title);
                            actions.add(R.string.msg_cancel_menu_title);
                            DialogHelper.showMsgMenuWithTitles(null, actions, null, context, new ActionMenuListener(content), false);
                        }
                    });
                }
            }

            // 自己的联系人信息，可进行编辑
            if (customTag.isEditable() && isSelfCard) {
                // On the user's own editable rows this listener replaces any menu listener set
                // above, because a view keeps one click listener. The CustomTag is stored on the
                // view so that the click and the later result handler use the same object.
                tagView.setTag(customTag);
                final boolean isSexTag = "tag_u_sex".equals(customTag.code);
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remembered so that the result of request code 23 can update this exact
                        // row.
                        pendingTagView = v;
                        CustomTag customTag = (CustomTag) v.getTag();

                        Intent intent;
                        // The sex tag opens its own chooser; all other editable tags share the
                        // generic tag editor.
                        if (isSexTag) {
                            intent = new Intent(ContacterCardActivity.this, ContacterSexModifyActivity.class);
                        } else {
                            intent = new Intent(ContacterCardActivity.this, ModifyUserTagsActivity.class);
                        }

                        if ("tag_u_mobile".equals(customTag.code)) {
                            intent.putExtra("edit_text_title", getString(R.string.contact_edit_mobile));
                        } else if ("tag_u_sex".equals(customTag.code)) {
                            intent.putExtra("edit_text_title", getString(R.string.contact_edit_sex));
                        } else {
                            intent.putExtra("edit_text_title", getString(R.string.contact_edit_tag));
                        }

                        // The whole CustomTag is sent as the content extra and comes back edited
                        // under the same key; onActivityResult reads it as Serializable.
                        intent.putExtra("edit_text_content", customTag);
                        startActivityForResult(intent, 23);
                    }
                });

                tagView.setBackgroundResource(R.drawable.common_list_item_bg);
                // An empty editable tag shows a blue "please enter" style hint in place of a
                // value.
                if (TextUtils.isEmpty(customTag.tagValue)) {
                    // The placeholder uses tagName as its format argument.
                    contentText.setText(getString(R.string.contact_tag_hint, customTag.tagName));
                    contentText.setTextColor(getResources().getColor(R.color.base_text_color_blue));
                }
            } else {
                // Rows the user cannot edit hide the arrow, which marks only editable rows.
                arrowRight.setVisibility(View.GONE);
            }
            userTagsLayout.addView(tagView, params);
        }
    }

    private String sexText(CustomTag tag) {
        // Maps the stored code to a label: "1" gives the man string, "2" the woman string, and
        // anything else, including null, the unset string.
        if ("1".equals(tag.tagValue)) {
            return getString(R.string.uc_common_man);
        } else if ("2".equals(tag.tagValue)) {
            return getString(R.string.uc_common_woman);
        } else {
            return getString(R.string.uc_common_unset);
        }
    }

    @Override
    public void onClick(View v) {
        LogUtil.debug(TAG, "onClick->v.getID = %d", v.getId());
        // Besides the card's own views, this switch also handles the taken, choose and cancel
        // buttons of the avatar dialog, because showChooseAvatarDialog is given this activity as
        // its listener.
        switch (v.getId()) {
            case R.id.contacter_card_avatar_iv: {
                // The preview needs a bound contact, because the image URL comes from
                // contacter.avatarUrl.
                if (!actionsEnabled || this.contacter == null) {
                    return;
                }

                Intent viewImage = new Intent(this, ViewImageActivity.class);
                // The viewer gets a one-item list holding the avatar URL as image media, with
                // extra_need_data set to false.
                List<MediaContent> avatarList = new ArrayList<MediaContent>(1);
                MediaContent content = new MediaContent();
                content.setMedia_down_url(contacter.avatarUrl);
                content.setMedia_type(ChatMediaType.MediaTypeImage);
                avatarList.add(content);

                // This cache flag is set before the viewer opens and removed again in onStop.
                MyApplication.getInstance().pushToCache("extra_preview_avatar", true);

                viewImage.putExtra("extra_media_content_list", (Serializable) avatarList);
                viewImage.putExtra("extra_need_data", false);
                startActivity(viewImage);
            }
                break;

            case R.id.start_contacter:// 星标联系人按钮
                // 可能此时联系人信息还未加载完成，因此首先对联系人信息加载状态进行判断
                if (!actionsEnabled) {
                    return;
                }

                // The loaded flag is checked before contacter is examined, because the star button
                // is usable while LoadContacterTask is still running.
                if (contacterLoaded) {
                    if (this.contacter == null) {
                        LogUtil.error(TAG, "start_contacter ->contacter is null");
                        DialogHelper.showToast(context.getString(R.string.phone_call_menu_user_null), false);
                        return;
                    }
                    // Not starred: AddStarTask runs at once. Starred: a confirmation dialog runs
                    // RemoveStarTask on confirm, and its cancel handler does nothing.
                    if (!contacter.isVip) {
                        new AddStarTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, contacterId);
                    } else {
                        // 显示确认取消星标联系人对话框
                        DialogHelper.showCustomAlertMessageWithColors(null, getString(R.string.contact_card_star_contacter_remove),
                                getString(R.string.close_star_contacter), null, R.color.base_bg_red, R.color.dialog_cancel_btn_color, context,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 确认,取消星标联系人
                                        new RemoveStarTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, contacterId);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }, true);
                    }
                } else {
                    DialogHelper.showToast(context.getString(R.string.user_card_not_complete_load), false);
                    return;
                }
                break;

            case R.id.common_back_btn: {
                this.onBackPressed();
            }
                break;

            case R.id.edit_avatar_btn: {
                if (!actionsEnabled) {
                    return;
                }

                // The chooser is built once and shown again on later clicks.
                if (actionDialog != null) {
                    actionDialog.show();
                    return;
                }
                int[] location = new int[2];
                editAvatarBtn.getLocationOnScreen(location);

                // The chooser drops down 38dp (converted by dpToPx) below the button's top edge in
                // screen coordinates, taken from location[1].
                int dropDownY = location[1] + DensityUtil.dpToPx(38); // 绝对坐标

                actionDialog = DialogHelper.showChooseAvatarDialog(0, dropDownY, this, this);
                break;
            }

            case R.id.tudou_achieve_lay: {
                // Opens the achievement view for this contact through TaskAPI. This branch does
                // not check actionsEnabled.
                TaskAPI.getInstance().showAchieve(this, contacterId);
                break;
            }

            case R.id.edit_sign_btn: {
                if (!actionsEnabled) {
                    return;
                }

                if (contacter != null) {
                    // Opens the text editor with the current signature, a 50-character limit and
                    // request code 22. Nothing happens while contacter is null.
                    startEditText(context.getString(R.string.contact_edit_sign), contacter.signature, 50, 22);
                }
                break;
            }

            case R.id.taken_btn://照相
            {
                actionDialog.dismiss();
                // Asks for the camera permission first. Once granted, the photo is written to
                // faceImage.jpg in the image directory, the same path that request code 2 reads
                // back.
                new com.tbruyelle.rxpermissions2.RxPermissions(this).request(Manifest.permission.CAMERA).subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) throws Exception {
                        boolean permissionGranted = (Boolean) object;
                        if (permissionGranted) {
                            MediaUtil.startCameraCapture(ContacterCardActivity.this, DirectoryManager.getImageDir() + "faceImage.jpg");
                        } else {
                            LogUtil.error(TAG, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.CAMERA)");
                            PermissionUtil.showDeniedToast(6);
                        }
                    }
                });
                break;
            }

            case R.id.choose_btn://图库
            {
                actionDialog.dismiss();
                // The album needs both storage permissions. On denial a toast is shown, and if
                // isDeniedHandled is false the toast is shown again and finishActivitys(false) is
                // called.
                new com.tbruyelle.rxpermissions2.RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                handlePermissionResult((Boolean) o);
                            }

                            public void handlePermissionResult(Boolean granted) throws Exception {
                                if (granted) {
                                    MediaUtil.startAlbumPicker(ContacterCardActivity.this);
                                } else {
                                    LogUtil.error(TAG, "onCreate -> showDeniedToast(UCPermission.REQ_CODE.STORAGE)");
                                    PermissionUtil.showDeniedToast(7);
                                    if (!granted && !PermissionUtil.isDeniedHandled()) {
                                        LogUtil.error(TAG, "onCreate -> showDeniedToast(UCPermission.REQ_CODE.STORAGE)");
                                        PermissionUtil.showDeniedToast(7);
                                        try {
                                            MyApplication.getInstance().finishActivitys(false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
                break;
            }

            case R.id.cancel_btn: // 取消头像操作
            {
                // The dialog object is kept, so the next edit-avatar click shows the same instance
                // again.
                actionDialog.dismiss();
                actionDialog.cancel();
                break;
            }
            case R.id.start_chat_tv: // 开始聊天
            {
                if (!actionsEnabled) {
                    return;
                }

                startChat();
                break;
            }

            case R.id.start_call_tv:// 通话
            {
                if (!actionsEnabled) {
                    return;
                }
                // This branch checks and requests CALL_PHONE and RECORD_AUDIO through the platform
                // APIs with request code 0. Other devices go through RxPermissions.
                if (DeviceUtil2.isManufacturer("xiaomi")) {
                    // Checks both permissions on API 23 and above. With both granted the call
                    // starts at once; otherwise the platform request dialog is shown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
                        int audioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

                        if (hasCameraPermission == PackageManager.PERMISSION_GRANTED && audioPermission == PackageManager.PERMISSION_GRANTED) {
                            CallUtil.startCall(this, contacter);
                        } else {
                            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO }, 0);
                        }
                    }
                } else {
                    // RxPermissions emits one combined boolean. Denial shows toast code 5 when
                    // isDeniedHandled is false, and toast code 3 otherwise.
                    new com.tbruyelle.rxpermissions2.RxPermissions(this).request(Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE).subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            handlePermissionResult((Boolean) o);
                        }

                        public void handlePermissionResult(Boolean granted) throws Exception {
                            if (granted) {
                                CallUtil.startCall(ContacterCardActivity.this, contacter);
                            } else if (!granted && !PermissionUtil.isDeniedHandled()) {
                                LogUtil.error(TAG, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.PHONE)");
                                PermissionUtil.showDeniedToast(5);
                            } else {
                                LogUtil.error(TAG, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.RECORD_AUDIO)");
                                PermissionUtil.showDeniedToast(3);
                            }
                        }
                    });
                }

                break;
            }

            case R.id.leader_lay://上级领导
            {
                if (!actionsEnabled) {
                    return;
                }

                if (contacter == null || contacter.detail == null) {
                    LogUtil.error(TAG, "onClick->viewLeader->contacter or detail is null, %s", contacter);
                    return;
                }

                // Uses leaderId after a department update, otherwise the leader id from the loaded
                // detail. For example, with deptUpdated false and detail.leaderId 17, a new card
                // opens for contact 17. A value of 0 or below shows a "no leader" toast.
                int targetId = deptUpdated ? leaderId : contacter.detail.leaderId;
                if (targetId > 0) {
                    Intent intent = new Intent(this, getClass());
                    intent.putExtra("extra_contacter_id", targetId);
                    startActivity(intent);
                } else {
                    DialogHelper.showToastWithContext(getString(R.string.contact_card_noleader_msg), context, false);
                }

                break;
            }

            case R.id.colleague_lay://身边同事
            {
                if (!actionsEnabled) {
                    return;
                }

                // The colleague list opens only when a count above zero is known. A null contact,
                // a null detail or a zero count all give the same toast.
                if (contacter == null || contacter.detail == null || contacter.detail.colleagueCount == 0) {
                    LogUtil.error(TAG, "onClick->viewLeader->contacter or detail is null, %s", contacter);
                    DialogHelper.showToastWithContext(getString(R.string.contact_card_nofellow_msg), context, false);
                    return;
                }
                Intent intent = new Intent(this, FellowListActivity.class);
                intent.putExtra("extra_contacter_id", contacter.contacterId);

                startActivity(intent);
                break;
            }

            case R.id.qrcode_card_rl: {
                Intent intent = new Intent(this, QRCodeShowActivity.class);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, and clears the preview flag set before the
        // avatar viewer was opened.
        BroadcastHelper.unregisterLocalReceiver(deptReceiver);
        MyApplication.getInstance().removeFromCache("extra_preview_avatar");
    }

    /**
     * 拨打电话号码
     * 
     * @param number 电话号码
     */
    private void callNumber(final String number) {
        // An empty number shows a "no phone number" toast instead of dialling.
        if (!TextUtils.isEmpty(number)) {
            // Numbers containing a slash open UserCallMenu. All others need CALL_PHONE and
            // RECORD_AUDIO before CallUtil places the call.
            if (com.sellelor.uc.biz.call.CallUtil.containsSlash(number)) {
                new UserCallMenu(this, contacter, number).show();
            } else {
                new com.tbruyelle.rxpermissions2.RxPermissions(this).request(Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO)
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                handlePermissionResult((Boolean) o);
                            }

                            public void handlePermissionResult(Boolean granted) throws Exception {
                                if (granted) {
                                    // This CallUtil lives in the biz package and takes the picked
                                    // number as well as the contact. The call button above uses
                                    // the activity-package CallUtil with the contact only.
                                    com.sellelor.uc.biz.call.CallUtil.startCall(context, number, contacter);
                                } else if (!granted && !PermissionUtil.isDeniedHandled()) {
                                    LogUtil.error(TAG, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.PHONE)");
                                    PermissionUtil.showDeniedToast(5);
                                } else {
                                    LogUtil.error(TAG, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.RECORD_AUDIO)");
                                    PermissionUtil.showDeniedToast(3);
                                }
                            }
                        });
            }

        } else {
            DialogHelper.showToastWithContext(context.getString(R.string.contact_card_nophonenum_msg), context, false);
        }
    }

    /**
     * 发送邮件
     * 
     * @param emailCount 邮件地址
     */
    private void sendEmail(String emailCount) {
        if (!TextUtils.isEmpty(emailCount)) {
            Uri uri = Uri.parse(String.format("mailto:%s", emailCount));
            Intent emailReceiver = new Intent(Intent.ACTION_SENDTO, uri);
            startActivity(emailReceiver);
        } else {
            DialogHelper.showToastWithContext(context.getString(R.string.contact_card_noemail_msg), context, false);
        }
    }

    /**
     * 复制文本
     * 
     * @param copyContent 复制的文本
     */
    private void copyText(String copyContent) {
        // Copies the value to the clipboard, then shows a success toast.
        DeviceUtil2.copyToClipboard(copyContent);
        DialogHelper.showToastWithContext(getString(R.string.setting_userinfo_copy_success), context, true);
    }

    /**
     * 开始聊天
     */
    private void startChat() {
        // The chat needs the contact's name and gender, so it cannot start before the first bind.
        if (contacter == null) {
            LogUtil.error(TAG, "data load not complete, userid = %d", contacterId);
            DialogHelper.showToastWithContext(context.getString(R.string.user_card_not_complete_load), context, false);
            return;
        }
        String contacterNickName = contacter.name;
        int gender = contacter.gender;
        // Opens the single chat with this contact's id, name and gender, then finishes the card.
        ChatSessionHelper.startSingleChatWithReply(context, contacterId, contacterNickName, 0, gender, null, true, null);
        finish();
    }

    /**
     * 注册部门变化接收器
     */
    private void registerDeptReceiver() {
        // A deptUpdate broadcast sets deptUpdated and reloads the card. Any other action is
        // checked for a ContactsRelationNotifyContent about this contact: operation 1 marks it
        // starred, 2 unstarred, and any other value is ignored.
        deptReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.sellelor.uc.action.deptUpdate".equals(action)) {
                    deptUpdated = true;
                    refreshCard();
                } else {
                    Serializable data = intent.getSerializableExtra("extra_data");
                    if (data != null && data instanceof ContactsRelationNotifyContent) {
                        ContactsRelationNotifyContent notifyContent = (ContactsRelationNotifyContent) data;
                        if (contacter != null && notifyContent.contacts == contacter.contacterId) {
                            if (notifyContent.operation == 1) {
                                contacter.isVip = true;
                                startContacterBtn.setBackgroundResource(R.drawable.icon_star_contacter_pressed);
                            } else if (notifyContent.operation == 2) {
                                contacter.isVip = false;
                                startContacterBtn.setBackgroundResource(R.drawable.icon_star_contacter);
                            }
                        }
                    }
                }
            }
        };

        // Registered through BroadcastHelper. onStop unregisters it with the matching helper call.
        BroadcastHelper.registerDeptUpdateReceiver(context, deptReceiver, "gnet://com.sellelor.uc/department/");
    }

    /**
     * 刷新联系人名片
     */
    private void refreshCard() {
        LogUtil.debug(TAG, "ContactCard is refreshing");
        // Starts a fresh load that rebinds the whole card. An earlier LoadContacterTask may still
        // be running when this starts.
        new LoadContacterTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    /**
     * 当用户没有权限操作此功能时，显示没有权限，并且不能进行任何操作。
     */
    private void onNoPermission() {
        DialogHelper.showToast(this.getString(R.string.uc_contacter_no_permission), false);
        // Blocks the click branches that check actionsEnabled, then hides the card content below
        // the first block.
        actionsEnabled = false;
        hideChildViews();
    }

    /**
     * 启动文本编辑页面
     * @param title 编辑标题
     * @param contentStr 编辑的初始值
     * @param maxLen 最大值
     * @param requestCode 请求码
     */
    private void startEditText(String title, String contentStr, int maxLen, int requestCode) {
        // The editor returns its text under edit_text_content. onActivityResult tells the result
        // apart by requestCode.
        Intent intent = new Intent(this, EditTextActivity.class);
        intent.putExtra("edit_text_title", title);
        intent.putExtra("edit_text_content", contentStr);
        intent.putExtra("edit_text_max", maxLen);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 点击手机返回按钮
     */
    @Override
    public void onBackPressed() {
        // 取消联系人状态监听器
        PresenceManager.getInstance().removeListener(this);
        // The listener is removed here and again in onDestroy, so it is gone on whichever of the
        // two runs first.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Covers finishing paths that do not pass through onBackPressed, such as startChat's
        // finish.
        PresenceManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * 隐藏页面子视图
     */
    private void hideChildViews() {
        ScrollView vScroll = (ScrollView) findViewById(R.id.scroll);
        // Keeps the first child of the scroll content and marks every later child INVISIBLE, so
        // they keep their space. With four children, indexes 1 to 3 are hidden.
        ViewGroup vgParent = (ViewGroup) vScroll.getChildAt(0);
        if (vgParent.getChildCount() > 1) {
            for (int i = 1; i < vgParent.getChildCount(); i++) {
                vgParent.getChildAt(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The photo file written by the camera branch in onClick is cropped only if external
            // storage is available and the file exists. resultCode is not checked here.
            case 2: // 拍照
                if (DeviceUtil2.isExternalStorageAvailable()) {
                    String avatarPath = DirectoryManager.getImageDir() + "faceImage" + ".jpg";
                    if (FileUtil.fileExists(avatarPath)) {
                        MediaUtil.startClipPhoto(this, avatarPath);
                    }
                } else {
                    Toast.makeText(this, getString(R.string.common_sdcard_notfound_msg), Toast.LENGTH_LONG).show();
                }
                break;

            case 7: // 裁剪图片
                // A successful crop returns the cropped file path, which is uploaded. A resultCode
                // of 1 starts the camera again on the same file.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        LogUtil.info(TAG, "image crop sucess, try to upload avatar");
                        uploadAvatar(data.getStringExtra("extra_media_content"));
                    }
                } else if (resultCode == 1) {
                    MediaUtil.startCameraCapture(this, DirectoryManager.getImageDir() + "faceImage" + ".jpg");
                }
                break;

            case 8: // 从图库选择头像
                if (data != null) {
                    // Some pickers return a bitmap in the "data" extra, which is cropped directly.
                    // Otherwise the path comes from extra_file_name, or from the first column
                    // (_data) of a content resolver query on the returned URI.
                    Bitmap bitmap = data.getParcelableExtra("data");
                    if (bitmap != null) {
                        MediaUtil.startClipPhotoWithBitmap(this, bitmap);
                        return;
                    }
                    String avatarName = data.getStringExtra("extra_file_name");
                    if (ListUtil.isEmpty(avatarName)) {
                        Uri srcUri = data.getData();
                        if (srcUri == null) {
                            return;
                        }
                        ContentResolver resolver = getContentResolver();
                        LogUtil.debug(TAG, "onActivityResult-> uri = %s", srcUri);
                        Cursor cursor = resolver.query(srcUri, new String[] { "_data", "_display_name", "_size" }, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            avatarName = cursor.getString(0);
                        }
                        // The cursor is closed whether or not it had a row. Without a row,
                        // avatarName stays empty and the existence check below rejects it.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    try {
                        if (!FileUtil.fileExists(avatarName)) {
                            DialogHelper.showToast(context.getString(R.string.chat_image_resend_notexist_msg), true);
                            return;
                        } else {
                            MediaUtil.startClipPhoto(this, avatarName);
                        }
                    } catch (Exception e) {
                        LogUtil.error(TAG, "onActivityResult->exception", e);
                    }

                }
                break;

            case 22: // 修改个性签名
                if (resultCode == RESULT_OK) {
                    // Stores the new signature on the bound contact and shows it, or shows the
                    // default hint when it is empty.
                    String signature = data.getStringExtra("edit_text_content");
                    contacter.signature = signature;
                    if (TextUtils.isEmpty(signature)) {
                        selfNotesTv.setText(getString(R.string.contact_default_personal_sign));
                    } else {
                        selfNotesTv.setText(signature);
                    }
                }
                break;

            case 23: // 编辑联系人自定义标签
                // Updates the row's text and colour from the edited tag, mapping the sex code
                // through sexText. The tag is then saved with saveCustomTag whether or not a
                // pending row exists.
                if (data != null) {
                    CustomTag contactTag = (CustomTag) data.getSerializableExtra("edit_text_content");
                    if (pendingTagView != null) {
                        String tagValue = contactTag.tagValue;
                        if ("tag_u_sex".equals(contactTag.code)) {
                            tagValue = sexText(contactTag);
                        }
                        TextView tvName = (TextView) pendingTagView.findViewById(R.id.content);
                        if (TextUtils.isEmpty(tagValue)) {
                            tvName.setText(getString(R.string.contact_tag_hint, contactTag.tagName));
                            tvName.setTextColor(getResources().getColor(R.color.base_text_color_blue));
                        } else {
                            tvName.setText(tagValue);
                            tvName.setTextColor(getResources().getColor(R.color.action_bar_bg));
                        }

                        // The view's tag is the CustomTag drawn in that row. Copying the value
                        // into it keeps the next edit in step, while tagName stays as it was.
                        CustomTag tag = (CustomTag) pendingTagView.getTag();
                        tag.tagValue = contactTag.tagValue;
                    }
                    AppFactory.getContacterDAO().saveCustomTag(contactTag);
                }
                break;
        }
    }

    /**
     * 上传头像
     * 
     * @param fileUrl 图片路径
     */
    public void uploadAvatar(final String fileUrl) {
        FileTransportFS.FSUploadCallBack callBack = new FileTransportFS.FSUploadCallBack() {
            @Override
            public void callBack(long taskId, String fileId, String sessionId, int iResult, int errCode, String downURL, String fileMD5) {
                // Only iResult 0 with errCode at least 100 goes on to update the profile. iResult
                // 0 with a smaller errCode does nothing in this callback. iResult 1 with errCode
                // 33 is shown as a network error; every other result is shown as a failure.
                if (iResult == 0) {
                    if (errCode >= 100) {
                        LogUtil.debug(TAG, "callBack->downURL = %s", downURL);

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        // The local file is cached under the download URL before the profile
                        // update, so the new avatar can be loaded without downloading it again.
                        MediaUtil.cacheImageFile(downURL, fileUrl);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // 启动异步，上传头像
                                new UploadAvatarTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, downURL);
                            }
                        });
                    }
                } else if (iResult == 1 && errCode == 33) {

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ((progressDialog != null) && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }

                            DialogHelper.showProgressResultCode(context, context.getString(R.string.common_network_error_msg),
                                    33, null);
                        }
                    });

                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ((progressDialog != null) && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }

                            DialogHelper.showProgressResultCode(context, getString(R.string.common_failure), -1, null);
                        }
                    });
                }
            }
        };

        // A pseudo-random number from 0 to 1000 inclusive, passed to fsUpload with the path and
        // callback.
        long random = Math.round(Math.random() * 1000.0);
        ReturnMessage rm = FileTransportManager.instance().fsUpload(fileUrl, random, 81, callBack);
        // If the upload fails to start, an error is shown and no progress dialog is opened.
        if (!rm.isSuccess()) {
            DialogHelper.showProgressResultCode(context, getString(R.string.common_failure), -1, null);
            return;
        }

        // The body is the transfer's task id. The cancel listener below captures it to stop that
        // one upload.
        final long taskId = (Long) rm.body;
        progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_waiting_msg), context, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogUtil.info(TAG, "[FS] cancel this fsupload avatar task");
                FileTransportManager.instance().cancelFSUploadByTaskId(taskId);
                DialogHelper.showToastWithContext(context.getString(R.string.setting_cancel_update_avatar_task), context, false);
            }
        });
    }

    /**
     * 上传头像异步任务
     * 
     */
    class UploadAvatarTask extends AsyncTask<String, Void, Integer> {
        /**
         * Holds the download URL passed to execute, so onUploadResult can show it and store it on
         * the user.
         */
        private String fileUrl;

        @Override
        protected Integer doInBackground(String... arg0) {
            return queryUpload(arg0);
        }

        @Override
        protected void onPostExecute(Integer value) {
            onUploadResult(value);
        }


        /**
         * Returns null when already cancelled, 101 when no URL is given, 171 when updateAvatar
         * returns null, and otherwise updateAvatar's errorCode. A cancelled AsyncTask gets
         * onCancelled and not onPostExecute.
         */
        protected Integer queryUpload(String... params) {
            if (isCancelled()) {
                return null;
            }

            int errcode;
            ReturnMessage rm = new ReturnMessage();
            if (params == null || params.length < 1) {
                errcode = 101;
            } else {
                fileUrl = params[0];
                rm = AppFactory.getSettingsCenter().updateAvatar(fileUrl);
                errcode = rm != null ? rm.errorCode : 171;
            }
            return errcode;
        }

        protected void onUploadResult(Integer value) {
            super.onPostExecute(value);

            if (context == null) {
                LogUtil.error(TAG, "onPostExecute -> Activity has been destroyed!");
                return;
            } else {
                // Dismisses the dialog opened in onPreExecute and clears the shared field.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }

            int errorCode = value.intValue();
            // 0 shows the new avatar and writes the URL to the current user, to the bound contact
            // when it is the same user, and to ContacterCache. 170 shows a network error, 10151 a
            // parameter error, and any other code a timeout message.
            switch (errorCode) {
                case 0: {
                    DialogHelper.showProgressResultCode(context, getString(R.string.setting_upload_avatar_success), 0, null);
                    AvatarUtil.loadAvatarFromUrl(avatarIv, null, fileUrl);

                    UserInfo user = MyApplication.getInstance().getCurrentUser();
                    user.avatarUrl = fileUrl;
                    if (contacter != null && contacter.contacterId == user.contacterId) {
                        contacter.avatarUrl = fileUrl;
                    }
                    ContacterCache.getInstance().cacheContacter(user.contacterId, user);
                    break;
                }

                case 170:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.common_network_error_msg), 170, null);
                    break;
                case 10151:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.common_param_error_msg), 10151, null);
                    break;

                default:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.login_network_timeout_msg), -1, null);
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            LogUtil.info(TAG, "cancel UCCserver task success!");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Replaces the shared progressDialog. Cancelling it cancels this task with
            // interruption and shows a toast.
            progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_waiting_msg), context, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    LogUtil.info(TAG, "[UCCServer] cancel the task of update avatar");
                    cancel(true);
                    DialogHelper.showToastWithContext(context.getString(R.string.setting_cancel_update_avatar_task), context, false);
                }
            });
        }
    }

    /**
     * 检测用户是否为星标联系人
     * 
     */
    class CheckStarTask extends AsyncTask<Integer, Void, ReturnMessage> {


        @Override
        protected ReturnMessage doInBackground(Integer... params) {
            return queryStarStatus(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            applyStarStatus(result);
        }


        /**
         * Ignores its arguments, since the task is started without any, and queries the relation
         * for the contacterId field.
         */
        protected ReturnMessage queryStarStatus(Integer... param) {
            return ServerApi.getInstance().fetchContactRelation(contacterId);
        }

        protected void applyStarStatus(ReturnMessage result) {
            // The body is an Integer. 1 marks the bound contact starred, caches it and saves it; 0
            // clears the mark, drops it from the cache and saves it. Both update the icon even
            // when no contact is bound yet. Other values change nothing.
            if (result.isSuccess()) {
                int starState = (Integer) result.body;
                ContacterCardActivity.this.starState = starState;
                if (starState == 1) {// 已关注联系人
                    if (contacter != null && !contacter.isVip) {
                        contacter.isVip = true;
                        // 处理完成之后对联系人数据库进行更新
                        ContacterCache.getInstance().cacheContacter(contacter.contacterId, contacter);
                        AppFactory.getContacterDAO().saveContacter(contacter);
                    }

                    startContacterBtn.setBackgroundResource(R.drawable.icon_star_contacter_pressed);// 更新星标联系人按钮
                } else if (starState == 0) {// 未关注联系人
                    if (contacter != null && contacter.isVip) {
                        contacter.isVip = false;
                        // 处理完成之后对联系人数据库进行更新
                        ContacterCache.getInstance().removeContacter(contacter.contacterId);
                        AppFactory.getContacterDAO().saveContacter(contacter);
                    }
                    startContacterBtn.setBackgroundResource(R.drawable.icon_star_contacter);
                }
            } else {
                LogUtil.error(TAG, "CheckRealTask ->do not query success :" + result.toString());
                return;
            }
        }
    }

    /**
     * 获取联系人标签
     * 
     */
    class LoadTagsTask extends AsyncTask<Integer, Void, ReturnMessage> {

        @Override
        protected ReturnMessage doInBackground(Integer... params) {
            return queryTags(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            applyTags(result);
        }


        /**
         * Fetches the full contact with its tags for the contacterId field; the task's arguments
         * are not used.
         */
        protected ReturnMessage queryTags(Integer... param) {
            return ContacterCache.getInstance().fetchContacter(contacterId, 1, 1);
        }

        protected void applyTags(ReturnMessage result) {
            if (result.isSuccess()) {
                Contacter contacter = (Contacter) result.body;
                if (contacter == null) {
                    return;
                }

                // Keeps the fetched star flag only when a contact is already bound and the ids
                // match; otherwise starState decides. For example, fetched false with starState 1
                // gives true.
                boolean isVip = ContacterCardActivity.this.contacter != null && contacterId == contacter.contacterId
                        ? contacter.isVip : false;
                if (!isVip) {
                    isVip = starState == 1 ? true : false;
                }
                contacter.isVip = isVip;

                // Copies the new tags and any changed colleague count into the bound contact, then
                // sorts by CustomTag's natural order before drawing.
                if (contacter.detail != null && contacter.detail.customTags != null) {
                    if (ContacterCardActivity.this.contacter != null && ContacterCardActivity.this.contacter.detail != null) {
                        ContacterCardActivity.this.contacter.detail.customTags = contacter.detail.customTags;

                        if (contacter.detail.colleagueCount != ContacterCardActivity.this.contacter.detail.colleagueCount) {
                            ContacterCardActivity.this.contacter.detail.colleagueCount = contacter.detail.colleagueCount;
                            colleagueTv.setText(String.format(getString(R.string.contact_card_fellow_count), contacter.detail.colleagueCount + ""));
                        }
                    }

                    Collections.sort(contacter.detail.customTags);
                    showTags(contacter.detail.customTags);
                }
                if (contacter.tags != null && contacter.tags.length > 0) {
                    departmentLayout.setVisibility(View.VISIBLE);
                    StringBuilder depts = new StringBuilder();
                    for (int i = 0; i < contacter.tags.length; i++) {
                        depts.append(contacter.tags[i]);
                        if (i != contacter.tags.length - 1) {
                            depts.append("\n");
                        }
                    }
                    departmentTv.setText(depts.toString());
                } else {
                    departmentLayout.setVisibility(View.GONE);
                }
                // Binding the fetched contact calls showTags again with the sorted list, and
                // removeAllViews keeps the rows single. The contact is then cached.
                bindContacter(contacter);
                ContacterCache.getInstance().cacheContacter(contacter.contacterId, contacter);

            } else {
                // Error code 10192 is handled as "no permission to view this contact". Other
                // failures are only logged.
                if (result.errorCode == 10192) {
                    onNoPermission();
                } else {
                    LogUtil.error(TAG, "TagsLoadTask ->do not query success :" + result.toString());
                    return;
                }
            }
        }
    }

    /**
     * 加载联系人信息的异步任务
     * 
     */
    class LoadContacterTask extends AsyncTask<Integer, Contacter, ReturnMessage> {

        ProgressDialog progressDialog = null;


        @Override
        protected ReturnMessage doInBackground(Integer... params) {
            return queryContacter(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            applyContacter(result);
        }

        @Override
        protected void onProgressUpdate(Contacter... params) {
            publishContacter(params);
        }


        /**
         * The user's own card always reads getContacterInfo and does not set contacterLoaded. For
         * others: if nothing is cached, it fetches; if the cached contact is starred, it uses the
         * cache alone; otherwise it publishes the cached data first, then fetches.
         */
        protected ReturnMessage queryContacter(Integer... param) {
            ReturnMessage rm;
            // 如果是查看自己的名片，则强制读取自己的基本资料
            if (contacterId == MyApplication.getInstance().getAppUserId()) {
                rm = ContacterCache.getInstance().getContacterInfo(contacterId);
            } else {
                Contacter contacter = ContacterCache.getInstance().getContacterDetail(contacterId);
                if (contacter == null) {
                    //数据库不存在此联系人
                    rm = ContacterCache.getInstance().fetchContacter(contacterId, 1, 1);
                    // Marks that this result already holds tags, so applyContacter does not start
                    // LoadTagsTask.
                    rm.data = true;// 标记已加载标签
                } else if (contacter.isVip) {
                    // A starred cached contact is returned without a fetch, and data stays null,
                    // so LoadTagsTask loads its tags next.
                    rm = new ReturnMessage(0, null, contacter);
                } else {
                    //如果不是VIP，直接先显示基本信息
                    publishProgress(contacter);
                    rm = ContacterCache.getInstance().fetchContacter(contacterId, 1, 1);
                    rm.data = true;// 标记已加载标签
                }
                contacterLoaded = true;
            }

            return rm;
        }

        /**
         * Runs on the UI thread through onProgressUpdate, binding the cached basic data while the
         * fetch continues.
         */
        protected void publishContacter(Contacter... params) {
            if (params != null && params.length > 0) {
                bindContacter(params[0]);
            }
        }

        protected void applyContacter(ReturnMessage result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Nothing is bound once the context field is null.
            if (ContacterCardActivity.this.context == null) {
                return;
            }

            if (result.isSuccess()) {
                Contacter contacter = (Contacter) result.body;
                if (contacter != null) {
                    bindContacter(contacter);

                    //如果联系人是自己，不存缓存
                    if (contacter.contacterId != MyApplication.getInstance().getAppUserId()) {
                        ContacterCache.getInstance().cacheContacter(contacter.contacterId, contacter);
                    }

                    // 未加载过标签时，在后台继续查询联系人标签
                    if (result.data == null) {
                        new LoadTagsTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                    }
                } else {
                    // A success with no contact shows a failure dialog that finishes the card when
                    // it is dismissed.
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.common_get_contact_card_failure), -1,
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });

                    return;
                }
            } else {
                // 10192 disables the card through onNoPermission. Other failures show the closing
                // dialog only while the activity is neither finishing nor destroyed.
                if (result.errorCode == 10192) {
                    onNoPermission();
                } else if (!isFinishing() && !isDestroyed()) {
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.common_get_contact_card_failure), -1,
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                    return;
                }
            }
        }
    }

    /**
     * 删除星标联系人异步任务
     * 
     */
    class RemoveStarTask extends AsyncTask<Integer, Void, ReturnMessage> {
        Dialog progressDialog;


        @Override
        protected ReturnMessage doInBackground(Integer... params) {
            return removeStar(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            applyRemoveStar(result);
        }


        /**
         * Returns code 101 when no id is given. The bound contact is marked not starred and the
         * DAO updated before the server call, and that local state is kept whatever the server
         * answers.
         */
        protected ReturnMessage removeStar(Integer... param) {
            if (param == null || param.length < 1) {
                return new ReturnMessage(101);
            }

            int tid = param[0].intValue();
            if (contacter != null) {
                // 无论设置状态成功与否，先设置为非实时联系人状态
                contacter.isVip = false;
                AppFactory.getContacterDAO().updateStarState(tid, false);
            }

            return ContactSyncManager.getInstance().removeConcern(tid);
        }

        protected void applyRemoveStar(ReturnMessage result) {
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (context == null) {
                return;
            }

            // 0 sets the unstarred icon, 170 shows a network error, and any other code shows a
            // generic failure.
            switch (result.errorCode) {
                case 0:
                    startContacterBtn.setBackgroundResource(R.drawable.icon_star_contacter);
                    break;
                case 170:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.common_network_error_msg), 170, null);
                    break;

                default:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.conf_do_fail), -1, null);
                    break;
            }
        }

        @Override
        protected void onPreExecute() {

            // This task's own progress dialog, opened with no cancel listener and closed in
            // applyRemoveStar.
            progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_deleting_msg), context, null);
        }
    }

    /**
     * 添加星标联系人异步任务
     * 
     */
    class AddStarTask extends AsyncTask<Integer, Void, ReturnMessage> {
        Dialog progressDialog;


        @Override
        protected ReturnMessage doInBackground(Integer... params) {
            return addStar(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            applyAddStar(result);
        }


        /**
         * Returns code 101 when no id is given. Unlike removal, the server request goes first and
         * the local starred state and DAO are written after it, whatever the result.
         */
        protected ReturnMessage addStar(Integer... param) {
            if (param == null || param.length < 1) {
                return new ReturnMessage(101);
            }

            int tid = param[0].intValue();
            ReturnMessage rm = null;

            // 发送网络请求，添加星标（关注）联系人
            rm = ContacterCache.getInstance().requestConcern(tid);
            //无论设置状态是否成功，先设置为实时联系人状态
            if (contacter != null) {
                contacter.isVip = true;
                AppFactory.getContacterDAO().saveContacter(contacter);
                AppFactory.getContacterDAO().updateStarState(tid, true);
            }

            return rm;
        }

        protected void applyAddStar(ReturnMessage result) {
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (context == null) {
                return;
            }

            // 0 sets the starred icon, 170 shows a network error, and any other code shows a
            // generic failure.
            switch (result.errorCode) {
                case 0:
                    startContacterBtn.setBackgroundResource(R.drawable.icon_star_contacter_pressed);
                    break;
                case 170:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.common_network_error_msg), 170, null);
                    break;

                default:
                    DialogHelper.showProgressResultCode(context, context.getString(R.string.conf_do_fail), -1, null);
                    break;
            }
        }


        @Override
        protected void onPreExecute() {

            progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_contact_adding_msg), context, null);
        }
    }

    /**
     * 标签菜单响应
     * 
     */
    class ActionMenuListener implements ChatDialogListener {
        /**
         * The tag value captured when its row was drawn, used by the call, email and copy actions.
         */
        private String contentValue;

        ActionMenuListener(String content) {
            contentValue = content;
        }

        @Override
        public void onDialogButtonClick(Dialog dialog, int actionId) {
            // Action ids are the string resource ids used as menu titles in showTags. Cancel falls
            // to default, and the dialog is dismissed after every action.
            switch (actionId) {
                case R.string.make_call_text:// 呼叫
                    callNumber(contentValue);
                    break;

                case R.string.send_email_text:// 发送邮件
                    sendEmail(contentValue);
                    break;

                case R.string.msg_copy_menu_title: // 复制
                    copyText(contentValue);
                    break;

                default:
                    break;
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
