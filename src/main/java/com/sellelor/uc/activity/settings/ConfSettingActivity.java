/*
 * Shows the conference settings screen and lets the user edit each setting on a separate detail
 * screen. On creation it looks up the rows, routes all their clicks to this activity, and starts a
 * background fetch. A result with error code 0 is kept in settingValues, a ContentValues map of
 * setting keys to integer codes, and refreshViews renders each code as label text. Tapping a row
 * opens ConfSettingDetailActivity with the row's key and current value. When that screen returns
 * RESULT_OK, onActivityResult writes the new value back into the same map and renders it again.
 */
package com.sellelor.uc.activity.settings;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;

/**
 * Acts as the click listener for every settings row, so one onClick dispatches on the view id
 * instead of one listener per row.
 */
public class ConfSettingActivity extends BaseActivity implements OnClickListener {
    private static final String TAG = "ConfSettingActivity";

    private TextView titleText;
    private ImageView backButton;
    private RelativeLayout passTypeLayout;
    private TextView passTypeText;
    private RelativeLayout relieveMuteLayout;
    private TextView relieveMuteText;
    private RelativeLayout shareVideoLayout;
    private TextView shareVideoText;
    private TextView videoConfSwitchText;
    private TextView videoModeExceedLabel;
    private ImageView videoPermissionOldAlert;
    private RelativeLayout chatLayout;
    private TextView chatText;
    private RelativeLayout documentLayout;
    private TextView documentText;
    private RelativeLayout commentLayout;
    private TextView commentText;
    private RelativeLayout turnPageLayout;
    private TextView turnPageText;
    private RelativeLayout shareDesktopLayout;
    private TextView shareDesktopText;
    private TextView emailText;
    private RelativeLayout videoModeLayout;
    private RelativeLayout joinByTelLayout;
    private TextView joinConfirmText;
    private RelativeLayout shareDocLayout;
    private RelativeLayout shareDocEnableLayout;
    private TextView shareDocText;
    private TextView shareDocEnableText;
    private RelativeLayout confTipsLayout;
    private TextView confTipsText;
    private RelativeLayout viewUserListLayout;
    private TextView viewUserListText;
    private RelativeLayout shareWhiteboardLayout;
    private TextView shareWhiteboardText;
    private RelativeLayout voicePromptLayout;
    private TextView voicePromptText;

    /**
     * Fetched settings map, null until a fetch finishes with error code 0; onClick reads from it
     * and onActivityResult writes chosen values back into it.
     */
    private ContentValues settingValues;
    /**
     * Set in onCreate and cleared in onDestroy; the fetch callback checks it to tell whether the
     * screen is still alive.
     */
    private Context context;
    /**
     * These int fields hold the codes last rendered; refreshViews overwrites each one on every
     * call.
     */
    private int videoConfMode;
    private int relieveMute;
    private int shareVideo;
    private int passType;
    private int chatMode;
    private int documentMode;
    private int commentMode;
    private int turnPageMode;
    private int waterMark;
    private int emailLang;
    private int securityPass;
    private int shareDoc;
    private int confTips;
    private int viewUserList;
    private int videoControl;
    private int enableDoc;
    private int enableWhiteboard;
    private int muteSoundMsg;
    private View permissionLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views are looked up before listeners are bound, because bindListeners
        // dereferences the view fields, and the fetch starts last because its callback renders
        // into those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_conf);
        LogUtil.debug(TAG, "onCreate");
        context = this;
        initViews();
        bindListeners();
        loadSettings();
    }

    /**
     * Runs FetchSettingTask on the shared COMMON_THREAD_POOL and handles its ReturnMessage in the
     * callback below.
     */
    public void loadSettings() {
        FetchSettingTask task = new FetchSettingTask(0);
        task.setListener(new FinishCallback() {
            @Override
            public void onFinish(Object result) {
                ReturnMessage ret = (ReturnMessage) result;
                // A null or unsuccessful message leaves the screen as it is and shows no dialog.
                if (ret == null || !ret.isSuccess()) {
                    return;
                }
                // context is nulled in onDestroy, so a result that arrives after the screen closed
                // is dropped instead of touching its views.
                if (context == null) {
                    LogUtil.d(TAG, "onPostExecute -> Activity has been destroyed!");
                    return;
                }
                // On a successful message, code 0 stores and renders the settings, code 170 shows
                // the network error text and passes 170 on, and any other code shows the timeout
                // text with -1.
                switch (ret.errorCode) {
                    case 0:
                        settingValues = (ContentValues) ret.body;
                        refreshViews(settingValues);
                        break;
                    case 170:
                        DialogHelper.showProgressResultCode(context, context.getString(R.string.common_network_error_msg),
                                170, null);
                        break;
                    default:
                        DialogHelper.showProgressResultCode(context, context
                                .getString(R.string.login_network_timeout_msg), -1, null);
                        break;
                }
            }
        });
        task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }


    /**
     * Binds every row and label once. The back button is made visible because onClick finishes the
     * activity when it is tapped.
     */
    private void initViews() {
        titleText = findViewById(R.id.common_title_tv);
        backButton = findViewById(R.id.common_back_btn);
        backButton.setVisibility(View.VISIBLE);
        titleText.setText(R.string.uc_conf_setting_title);

        passTypeLayout = findViewById(R.id.rl_pass_type);
        passTypeText = findViewById(R.id.tv_pass_type);
        relieveMuteLayout = findViewById(R.id.rl_relieve_mute);
        relieveMuteText = findViewById(R.id.tv_relieve_mute);
        shareVideoLayout = findViewById(R.id.rl_share_video);
        shareVideoText = findViewById(R.id.tv_share_video);
        videoConfSwitchText = findViewById(R.id.tv_video_conf_switch_tv);
        videoModeExceedLabel = findViewById(R.id.video_mode_exceed_label);
        chatLayout = findViewById(R.id.rl_chat);
        chatText = findViewById(R.id.tv_chat);
        documentLayout = findViewById(R.id.rl_document);
        documentText = findViewById(R.id.tv_document);
        commentLayout = findViewById(R.id.rl_comment);
        commentText = findViewById(R.id.tv_comment);
        turnPageLayout = findViewById(R.id.rl_turn_page);
        turnPageText = findViewById(R.id.tv_turn_page);
        shareDesktopLayout = findViewById(R.id.rl_share_desktop);
        shareDesktopText = findViewById(R.id.tv_share_desktop);
        permissionLayout = findViewById(R.id.permission_ll);
        emailText = findViewById(R.id.tv_email);
        videoModeLayout = findViewById(R.id.rl_video_mode);
        videoPermissionOldAlert = findViewById(R.id.video_permission_old_alert);
        joinByTelLayout = findViewById(R.id.rl_join_conf_by_tel);
        joinConfirmText = findViewById(R.id.tv_join_conf_confirm);
        shareDocLayout = findViewById(R.id.id_share_doc_rl);
        shareDocText = findViewById(R.id.id_share_doc_tv);
        confTipsLayout = findViewById(R.id.id_conf_tips_rl);
        confTipsText = findViewById(R.id.id_conf_tips_tv);
        viewUserListLayout = findViewById(R.id.id_view_user_list_rl);
        viewUserListText = findViewById(R.id.id_view_user_list_tv);
        shareDocEnableLayout = findViewById(R.id.rl_share_doc);
        shareDocEnableText = findViewById(R.id.tv_share_doc);
        shareWhiteboardLayout = findViewById(R.id.rl_share_whiteboard);
        shareWhiteboardText = findViewById(R.id.tv_share_whiteboard);
        voicePromptLayout = findViewById(R.id.rl_voice_prompt);
        voicePromptText = findViewById(R.id.tv_voice_prompt);
    }

    /**
     * The email row is looked up inline and kept in no field, since only its click is needed.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        passTypeLayout.setOnClickListener(this);
        relieveMuteLayout.setOnClickListener(this);
        shareVideoLayout.setOnClickListener(this);
        chatLayout.setOnClickListener(this);
        documentLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        turnPageLayout.setOnClickListener(this);
        shareDesktopLayout.setOnClickListener(this);
        findViewById(R.id.email_setting_rl).setOnClickListener(this);
        shareDocLayout.setOnClickListener(this);
        confTipsLayout.setOnClickListener(this);
        viewUserListLayout.setOnClickListener(this);
        videoModeLayout.setOnClickListener(this);
        joinByTelLayout.setOnClickListener(this);
        shareDocEnableLayout.setOnClickListener(this);
        shareWhiteboardLayout.setOnClickListener(this);
        voicePromptLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_back_btn) {
            finish();
        } else {
            Intent intent = new Intent(context, ConfSettingDetailActivity.class);
            String type = null;

            if (v.getId() == R.id.rl_pass_type) {
                type = "pass_type";
                // The password row needs both stored passwords, so it does nothing until the fetch
                // has filled the map. A missing password is sent as 0.
                if (this.settingValues == null) {
                    return;
                }
                long hostPass = this.settingValues.getAsLong("host_pass") == null ? 0 : this.settingValues.getAsLong("host_pass");
                long attendPass = this.settingValues.getAsLong("attend_pass") == null ? 0 : this.settingValues.getAsLong("attend_pass");
                intent.putExtra("host_pass", hostPass);
                intent.putExtra("attend_pass", attendPass);
            } else if (v.getId() == R.id.rl_video_mode) {
                type = "video_conf_mode_set";
            } else if (v.getId() == R.id.rl_relieve_mute) {
                type = "relieve_mute";
            } else if (v.getId() == R.id.rl_share_video) {
                type = "share_video";
            } else if (v.getId() == R.id.rl_chat) {
                type = "chat";
            } else if (v.getId() == R.id.rl_document) {
                type = "document";
            } else if (v.getId() == R.id.rl_comment) {
                type = "comment";
            } else if (v.getId() == R.id.rl_turn_page) {
                type = "turn_page";
            } else if (v.getId() == R.id.rl_share_desktop) {
                type = "water_mark";
            } else if (v.getId() == R.id.email_setting_rl) {
                type = "email_lang";
            } else if (v.getId() == R.id.id_share_doc_rl) {
                type = "share_doc";
            } else if (v.getId() == R.id.id_conf_tips_rl) {
                type = "conf_tips";
            } else if (v.getId() == R.id.id_view_user_list_rl) {
                type = "view_user_list";
            } else if (v.getId() == R.id.rl_join_conf_by_tel) {
                type = "allow_mobile";
            } else if (v.getId() == R.id.rl_share_doc) {
                type = "enable_doc";
            } else if (v.getId() == R.id.rl_share_whiteboard) {
                type = "enable_whiteboard";
            } else if (v.getId() == R.id.rl_voice_prompt) {
                type = "mute_sound_msg";
            }

            // A view whose id matches none of the rows above gets no key and opens nothing.
            if (type == null) {
                return;
            }
            // -1 marks an unknown value, used when the map is not loaded or lacks the key. For
            // example, tapping chat before the fetch finishes sends ("chat", -1).
            int value = -1;
            if (this.settingValues != null && this.settingValues.getAsInteger(type) != null) {
                value = this.settingValues.getAsInteger(type);
            }
            intent.putExtra("extra_conf_setting_type", type);
            intent.putExtra("extra_conf_setting_value", value);
            // Video control is only passed on when attendee video is on (1). An absent value is
            // sent as 2 here, matching how refreshViews treats an absent value.
            if ("share_video".equals(type) && value == 1) {
                Integer itemValue = settingValues.getAsInteger("video_control");
                intent.putExtra("extra_conf_video_control", itemValue == null ? 2 : itemValue);
            }
            LogUtil.debug(TAG, "type-->" + type + " value-->" + value);
            // onActivityResult only applies results that carry request code 1.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data == null || this.settingValues == null) {
                return;
            }
            if (requestCode == 1) {
                String type = data.getStringExtra("extra_conf_setting_type");
                int value;
                // The detail screen may return the type "video_control". That choice implies
                // attendee video is on, so share_video is forced to 1 and the value comes from the
                // video-control extra. For example, returning control 1 stores share_video=1 and
                // video_control=1, and the label then shows host control.
                if ("video_control".equals(type)) {
                    settingValues.put("share_video", 1);
                    value = data.getIntExtra("extra_conf_video_control", 0);
                } else {
                    // A result without this extra stores 0 for the key.
                    value = data.getIntExtra("extra_conf_setting_value", 0);
                }
                // The key comes from the returned type, so the detail screen decides which entry
                // is overwritten.
                settingValues.put(type, value);
                refreshViews(settingValues);
            }
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.debug(TAG, "onDestroy");
        // Cleared before super.onDestroy so that a fetch finishing later sees null and returns
        // early.
        context = null;
        super.onDestroy();
    }

    /**
     * Rebuilds every label from the map. Some keys are read from values and some from
     * settingValues, but both callers pass settingValues, so they are the same map. Only
     * security_pass (0), video_control (2) and water_mark (0) fall back to a default when absent;
     * the other keys are unboxed directly.
     */
    private void refreshViews(ContentValues values) {
        securityPass = settingValues.getAsInteger("security_pass") == null ? 0 : settingValues.getAsInteger("security_pass");
        // The password type row is shown only when security_pass is 2. Any other value, or an
        // absent one, hides it.
        passTypeLayout.setVisibility(securityPass == 2 ? View.VISIBLE : View.GONE);

        // 视频会议开关
        videoConfMode = values.getAsInteger("video_conf_mode");
        // A video_conf_mode of 1 shows the video mode row. Its text then depends on
        // video_conf_mode_set, where 1 means joining with video by default.
        boolean enabledVideoConf = videoConfMode == 1;

        boolean isVideoDefault = values.getAsInteger("video_conf_mode_set") == 1;

        if (enabledVideoConf) {
            videoModeLayout.setVisibility(View.VISIBLE);
            if (isVideoDefault) {
                videoConfSwitchText.setText(getString(R.string.uc_setting_join_has_video_default));
            } else {
                videoConfSwitchText.setText(getString(R.string.uc_setting_join_no_video_default));
            }
        } else {
            // With video conferencing off, both the mode row and the exceed label are hidden.
            videoModeLayout.setVisibility(View.GONE);
            videoModeExceedLabel.setVisibility(View.GONE);
        }

        shareVideo = values.getAsInteger("share_video");
        // A share_video of 0 shows the fixed "not allowed" text dimmed to half opacity, plus the
        // alert icon. Any other value restores full opacity, hides the icon and takes the text
        // from video_control instead.
        if (shareVideo == 0) {
            shareVideoText.setText(R.string.conf_video_permission_not_allow_attendee);
            shareVideoText.setAlpha(0.5f);
            videoPermissionOldAlert.setVisibility(View.VISIBLE);
        } else {
            shareVideoText.setAlpha(1);
            videoPermissionOldAlert.setVisibility(View.GONE);
            videoControl = values.getAsInteger("video_control") == null ? 2 : settingValues.getAsInteger("video_control");
            // 视频开启情况下，与会者可以开启/主持人独占
            if (videoControl == 1) {
                shareVideoText.setText(R.string.uc_setting_permission_host_control);
            } else if (videoControl == 2) {
                shareVideoText.setText(R.string.uc_setting_permission_attende_control);
            }
        }

        // Like most two-way settings below, 0 picks the first string and any nonzero code picks
        // the second. For example, pass_type 0 shows the fixed code label and 1 shows the security
        // code label.
        passType = values.getAsInteger("pass_type");
        passTypeText.setText(passType == 0 ? R.string.conf_fixed_code : R.string.conf_security_code);

        relieveMute = values.getAsInteger("relieve_mute");
        relieveMuteText.setText(relieveMute == 0 ? R.string.conf_audio_permission_only_master_release : R.string.conf_audio_permission_not_allow_attendee);

        chatMode = values.getAsInteger("chat");
        chatText.setText(chatMode == 0 ? R.string.conf_setting_chat_with_host : R.string.conf_chat_freedom);

        documentMode = values.getAsInteger("document");
        documentText.setText(documentMode == 0 ? R.string.conf_save_share_off : R.string.conf_save_share_on);

        commentMode = values.getAsInteger("comment");
        commentText.setText(commentMode == 0 ? R.string.conf_comment_off : R.string.conf_comment_on);

        turnPageMode = values.getAsInteger("turn_page");
        turnPageText.setText(turnPageMode == 0 ? R.string.conf_turn_page_off : R.string.conf_turn_page_on);

        // An absent water_mark is treated as 0, which shows the desktop-share-without-watermark
        // label.
        waterMark = values.getAsInteger("water_mark") == null ? 0 : values.getAsInteger("water_mark");
        shareDesktopText.setText(waterMark == 0 ? R.string.conf_share_desktop_no_watermark : R.string.conf_share_desktop_has_watermark);

        emailLang = settingValues.getAsInteger("email_lang");
        // Codes 1 and 2 have their own language strings; 0 and any other code fall through to the
        // third one.
        if (emailLang == 1) {
            emailText.setText(getString(R.string.conf_invite_email_lang_1));
        } else if (emailLang == 2) {
            emailText.setText(getString(R.string.conf_invite_email_lang_2));
        } else {
            emailText.setText(getString(R.string.conf_invite_email_lang_3));
        }

        shareDoc = values.getAsInteger("share_doc");
        shareDocText.setText(shareDoc == 0 ? R.string.conf_setting_forbidden_upload_file : R.string.conf_setting_allow_upload_file);
        
        confTips = values.getAsInteger("conf_tips");
        confTipsText.setText(confTips == 0 ? R.string.conf_setting_hidden_toast : R.string.conf_setting_show_toast);
        
        viewUserList = values.getAsInteger("view_user_list");
        viewUserListText.setText(viewUserList == 0 ? R.string.conf_setting_hidden_user_list : R.string.conf_setting_show_user_list);
        
        int allowMobileJoinConf = values.getAsInteger("allow_mobile");
        joinConfirmText.setText(allowMobileJoinConf == 0 ? R.string.uc_setting_not_allow_join_conf_by_mobile : R.string.uc_setting_allow_join_conf_by_mobile);
        // The permission block is made visible only here, so it stays in its layout state until
        // the first render.
        permissionLayout.setVisibility(View.VISIBLE);

        enableDoc = values.getAsInteger("enable_doc");
        // Three levels are handled: 0 forbidden, 1 host only, 2 allowed. Any other code keeps the
        // label from the previous render.
        if (enableDoc == 0) {
            shareDocEnableText.setText(R.string.conf_setting_share_doc_forbidden);
        } else if (enableDoc == 1) {
            shareDocEnableText.setText(R.string.conf_setting_share_doc_only_hoster_allowed);
        } else if (enableDoc == 2) {
            shareDocEnableText.setText(R.string.conf_setting_share_doc_allowed);
        }
        enableWhiteboard = values.getAsInteger("enable_whiteboard");
        // The whiteboard and voice prompt labels use the same rule: 0 means forbidden, and any
        // other code means allowed.
        shareWhiteboardText.setText(enableWhiteboard == 0 ? R.string.conf_setting_share_whiteboard_forbidden : R.string.conf_setting_share_whiteboard_allowed);
        muteSoundMsg = values.getAsInteger("mute_sound_msg");
        voicePromptText.setText(muteSoundMsg == 0 ? R.string.conf_setting_voice_prompt_forbidden : R.string.conf_setting_voice_prompt_allowed);
    }
}
