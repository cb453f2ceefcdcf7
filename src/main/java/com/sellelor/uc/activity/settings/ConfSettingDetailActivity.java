/*
 * Lets the user pick one value for a single conference setting, chosen by the
 * extra_conf_setting_type extra, from two or three checkable rows, and saves it to the server.
 * loadExtras reads the stored value and turns it into a row index with mapIndex. initViews labels
 * the rows for that type and checks the current one, and onClick records the tapped row in
 * selectedIndex. commit either closes unchanged or starts SaveSettingTask, which converts the row
 * back to a stored value, calls ServerApi off the main thread and hands the new value to the
 * caller through setResult. Video permission is handled apart: it is renamed to video_control and
 * tracks a mode value from videoControl instead of a row index.
 */
package com.sellelor.uc.activity.settings;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;

/**
 * All selection state lives in fields, so each launch handles one setting type. initViews rewrites
 * settingType for share_video, and every later step reads the new name.
 */
public class ConfSettingDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ConfSettingDetailActivity";
    private Context context;
    private LinearLayout firstLayout;
    private LinearLayout secondLayout;
    private LinearLayout thirdLayout;
    private TextView titleView;
    private TextView firstText;
    private TextView secondText;
    private TextView thirdText;
    private ImageView rightImageOne;
    private ImageView rightImageTwo;
    private ImageView rightImageThree;
    private ImageView backButton;
    private Button completeButton;
    /**
     * Stored value from the extras, turned into a row index by mapIndex in loadExtras. For the
     * two-row types a missing extra (-1) becomes row 1, since mapIndex returns 1 for anything but
     * 1. For share_video it stays unchanged, so 0 and 1 choose the two layouts in initViews.
     */
    private int settingValue;
    private String settingType;
    /**
     * Used only by the pass_type fixed-code tip; 0 when the extra is absent.
     */
    private long hostPass;
    private long attendPass;
    /**
     * -1 means no row has been chosen yet. For every type, commit treats this as nothing to save.
     */
    private int selectedIndex = -1;
    private TextView tipText;
    private RelativeLayout bottomTipLayout;
    private ImageView compErrImage;
    /**
     * Video mode from extra_conf_video_control, -1 when absent. In the video_control flow 1 stands
     * for the second row and 2 for the first, and commit compares selectedIndex with it directly.
     */
    private int videoControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_conf_detail);
        LogUtil.info(TAG, "onCreate");
        context = this;
        // Extras must be read before initViews, which switches on settingType and checks the row
        // for settingValue.
        loadExtras();
        initViews();
    }

    private void loadExtras() {
        settingValue = getIntent().getIntExtra("extra_conf_setting_value", -1);
        videoControl = getIntent().getIntExtra("extra_conf_video_control", -1);
        settingType = getIntent().getStringExtra("extra_conf_setting_type");
        hostPass = getIntent().getLongExtra("host_pass", 0);
        attendPass = getIntent().getLongExtra("attend_pass", 0);
        // Example for chat: a stored 1 becomes row 0 and a stored 0 becomes row 1.
        settingValue = mapIndex(settingValue);
        LogUtil.info("ConfSettingActivity", "index-->" + settingValue);
    }

    private void initViews() {

        firstLayout = (LinearLayout) findViewById(R.id.rl_first);
        secondLayout = (LinearLayout) findViewById(R.id.rl_second);
        thirdLayout = (LinearLayout) findViewById(R.id.rl_third);
        firstText = (TextView) findViewById(R.id.tv_first);
        secondText = (TextView) findViewById(R.id.tv_second);
        thirdText = (TextView) findViewById(R.id.tv_third);
        titleView = (TextView) findViewById(R.id.common_title_tv);
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        rightImageOne = (ImageView) findViewById(R.id.common_right_imgone);
        rightImageTwo = (ImageView) findViewById(R.id.common_right_imgtwo);
        rightImageThree = (ImageView) findViewById(R.id.common_right_imgthree);
        tipText = (TextView) findViewById(R.id.tv_str);
        bottomTipLayout = (RelativeLayout) findViewById(R.id.bottom_tip_rl);
        compErrImage = (ImageView) findViewById(R.id.conf_setting_alert_comp_err);

        backButton.setVisibility(View.VISIBLE);

        completeButton = (Button) findViewById(R.id.common_complete_btn);
        completeButton.setText(R.string.uc_common_save);
        completeButton.setVisibility(View.VISIBLE);

        // All five clickable views share onClick, which dispatches on the view id.
        backButton.setOnClickListener(this);
        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);
        completeButton.setOnClickListener(this);

        // settingType must be present, because a switch on a null String throws
        // NullPointerException. An unlisted type keeps the layout's default texts but still
        // reaches applyIndex.
        switch (settingType) {
            case "pass_type":

                titleView.setText(R.string.conf_code);
                firstText.setText(R.string.conf_fixed_code);
                secondText.setText(R.string.conf_security_code);
                break;
            case "share_video": {
                titleView.setText(R.string.conf_video_permission);
                firstText.setText(R.string.uc_setting_permission_attende_control);
                secondText.setText(R.string.uc_setting_permission_host_control);
                // Renamed before anything else reads it, so applyIndex, commit, mapIndex and the
                // result intent all see video_control from here on.
                settingType = "video_control";

                // With settingValue 0 the third row is shown checked but faded and disabled, so a
                // tap on it does not reach onClick, and the compatibility tip appears.
                // selectedIndex stays -1, so saving without picking another row just closes.
                if (settingValue == 0) {
                    thirdLayout.setVisibility(View.VISIBLE);
                    thirdLayout.setAlpha(0.3f);
                    thirdLayout.setEnabled(false);

                    findViewById(R.id.line3).setVisibility(View.VISIBLE);
                    thirdText.setText(R.string.conf_video_permission_not_allow_attendee);

                    rightImageThree.setVisibility(View.VISIBLE);
                    bottomTipLayout.setVisibility(View.VISIBLE);
                    compErrImage.setVisibility(View.VISIBLE);
                    tipText.setText(getString(R.string.uc_conf_video_mode_compatible_tip));
                    tipText.setAlpha(0.5f);
                } else if (settingValue == 1) {
                    bottomTipLayout.setVisibility(View.GONE);
                    if (videoControl == 1) {
                        rightImageOne.setVisibility(View.GONE);
                        rightImageTwo.setVisibility(View.VISIBLE);
                    } else if (videoControl == 2) {
                        rightImageOne.setVisibility(View.VISIBLE);
                        rightImageTwo.setVisibility(View.GONE);
                    }
                    selectedIndex = videoControl;
                }
                // Returns instead of breaking, so applyIndex(settingValue) is skipped, because
                // here settingValue is the share flag rather than a row index.
                return;
            }
            case "chat":
                titleView.setText(R.string.conf_chat);
                firstText.setText(R.string.conf_chat_freedom);
                secondText.setText(R.string.conf_setting_chat_with_host);
                break;
            case "document":
                titleView.setText(R.string.conf_save_share);
                firstText.setText(R.string.conf_save_share_on);
                secondText.setText(R.string.conf_save_share_off);
                break;
            case "comment":
                titleView.setText(R.string.conf_comment);
                firstText.setText(R.string.conf_comment_on);
                secondText.setText(R.string.conf_comment_off);
                break;
            case "turn_page":
                titleView.setText(R.string.conf_turn_page);
                firstText.setText(R.string.conf_turn_page_on);
                secondText.setText(R.string.conf_turn_page_off);
                break;
            case "water_mark":
                titleView.setText(R.string.conf_look_share_desktop);
                firstText.setText(R.string.conf_share_desktop_no_watermark);
                secondText.setText(R.string.conf_share_desktop_has_watermark);
                break;
            case "video_conf_mode_set":
                titleView.setText(R.string.conf_video_conference_title);
                firstText.setText(R.string.uc_setting_join_no_video_default);
                secondText.setText(R.string.uc_setting_join_has_video_default);
                break;
            case "relieve_mute":
                titleView.setText(R.string.conf_relieve_mute);
                firstText.setText(R.string.conf_audio_permission_not_allow_attendee);
                secondText.setText(R.string.conf_audio_permission_only_master_release);
                break;
            case "share_doc":
                titleView.setText(R.string.conf_setting_upload_file);
                firstText.setText(R.string.conf_setting_allow_upload_file);
                secondText.setText(R.string.conf_setting_forbidden_upload_file);
                break;
            case "conf_tips":
                titleView.setText(R.string.conf_setting_toast);
                firstText.setText(R.string.conf_setting_show_toast);
                secondText.setText(R.string.conf_setting_hidden_toast);
                break;
            case "view_user_list":
                titleView.setText(R.string.conf_setting_user_list);
                firstText.setText(R.string.conf_setting_show_user_list);
                secondText.setText(R.string.conf_setting_hidden_user_list);
                break;
            // Stored values 3, 1 and 2 map to the first, second and third row, since mapIndex
            // swaps 0 and 3. A stored 0 becomes row 3, which applyIndex does not handle, so no row
            // is checked.
            case "email_lang":
                titleView.setText(R.string.conf_invite_email_lang_tip);
                firstText.setText(R.string.conf_invite_email_lang_3);
                secondText.setText(R.string.conf_invite_email_lang_1);
                thirdText.setText(R.string.conf_invite_email_lang_2);

                thirdLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.line3).setVisibility(View.VISIBLE);
                break;
            // Stored 2 is the first row, 1 the second and 0 the third, because mapIndex swaps 0
            // and 2.
            case "enable_doc":
                titleView.setText(getString(R.string.conf_setting_share_doc));
                firstText.setText(R.string.conf_setting_share_doc_allowed);
                secondText.setText(R.string.conf_setting_share_doc_only_hoster_allowed);
                thirdText.setText(R.string.conf_setting_share_doc_forbidden);

                thirdLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.line3).setVisibility(View.VISIBLE);
                break;
            case "enable_whiteboard":
                titleView.setText(getString(R.string.conf_setting_share_whiteboard));
                firstText.setText(R.string.conf_setting_share_whiteboard_allowed);
                secondText.setText(R.string.conf_setting_share_whiteboard_forbidden);
                break;
            case "mute_sound_msg":
                titleView.setText(getString(R.string.conf_setting_voice_prompt));
                firstText.setText(R.string.conf_setting_voice_prompt_allowed);
                secondText.setText(R.string.conf_setting_voice_prompt_forbidden);
                break;
            case "allow_mobile":
                titleView.setText(getString(R.string.uc_cloud_join_conf_by_tel));
                firstText.setText(R.string.uc_setting_allow_join_conf_by_mobile);
                secondText.setText(R.string.uc_setting_not_allow_join_conf_by_mobile);
                break;
        }
        //select button response for current value
        applyIndex(settingValue);
    }

    /**
     * Moves the check mark to row i, 0 to 2; any other value, such as -1 or 3, changes nothing.
     * For pass_type it also refreshes the tip for fixed or automatic codes. For video_control it
     * overwrites selectedIndex with the mode value: row 0 stores 2 and row 1 stores 1, even though
     * onClick has just set 0 or 1. Row 2 leaves selectedIndex as onClick set it.
     */
    private void applyIndex(int i) {
        if (i == 0) { //left button
            if ("pass_type".equals(settingType)) {
                // hostPass and attendPass are passed as the two format arguments of the fixed-code
                // tip.
                tipText.setText(getString(R.string.conf_code_setting_fixed_pass_tip, hostPass, attendPass));
            } else if ("video_control".equals(settingType)) {
                selectedIndex = 2;
            }
            rightImageOne.setVisibility(View.VISIBLE);
            rightImageTwo.setVisibility(View.GONE);
            rightImageThree.setVisibility(View.GONE);
        } else if (i == 1) { //middle button
            if ("pass_type".equals(settingType)) {
                tipText.setText(R.string.conf_code_setting_auto_pass_tip);
            } else if ("video_control".equals(settingType)) {
                selectedIndex = 1;
            }
            rightImageOne.setVisibility(View.GONE);
            rightImageTwo.setVisibility(View.VISIBLE);
            rightImageThree.setVisibility(View.GONE);
        } else if (i == 2) { //right button
            rightImageOne.setVisibility(View.GONE);
            rightImageTwo.setVisibility(View.GONE);
            rightImageThree.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Row taps store the row index first and then call applyIndex, which may replace it with a
        // video mode value.
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.common_complete_btn:
                commit();
                break;
            case R.id.rl_first:
                selectedIndex = 0;
                applyIndex(selectedIndex);
                break;
            case R.id.rl_second:
                selectedIndex = 1;
                applyIndex(selectedIndex);
                break;
            case R.id.rl_third:
                selectedIndex = 2;
                applyIndex(selectedIndex);
                break;
        }
    }

    /**
     * Closes without sending a request when the choice equals the current value. Video control
     * compares mode values with videoControl. Other types compare row indexes. Both also close when
     * no row was picked.
     */
    public void commit() {
        if ("video_control".equals(settingType)) {
            if (selectedIndex == videoControl || selectedIndex == -1) {
                this.finish();
                return;
            }
        } else {
            // settingValue is already a row index from loadExtras, so this compares index to
            // index.
            if (settingValue == selectedIndex || selectedIndex == -1) {
                this.finish();
                return;
            }
        }

        // The target id is always 0 here. The task gets the unconverted row index, or the mode
        // value for video_control, and converts it itself.
        int targetId = 0;
        SaveSettingTask task = new SaveSettingTask(targetId, settingType, selectedIndex);
        // Runs on the shared pool rather than AsyncTask's default serial executor. The screen
        // stays open until onPostExecute decides whether to finish.
        task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    /**
     * Sends one setting to the server on ThreadPools.COMMON_THREAD_POOL. On success it returns the setting
     * to the caller in the same encoding the extras arrived in.
     */
    private class SaveSettingTask extends AsyncTask<Void, Integer, ReturnMessage> {
        /**
         * value starts as the row index, and save overwrites it with the stored value, so
         * handleResult returns the converted value. AsyncTask makes this write in doInBackground
         * visible in onPostExecute.
         */
        private int targetId;
        private String type;
        private int value;

        public SaveSettingTask(int targetId, String type, int index) {
            super();
            this.type = type;
            this.value = index;
            this.targetId = targetId;
        }

        /**
         * Runs on the worker thread. mapIndex reads the activity's settingType, which equals type
         * because commit passes settingType in. Example: chat row 1 becomes stored 0 and is sent
         * as chat=0.
         */
        protected ReturnMessage save(Void... params) {
            value = mapIndex(value);
            ContentValues cv = new ContentValues();
            cv.put(type, value);
            // A video mode is sent together with share_video=1, the flag value for which initViews
            // makes both mode rows active.
            if ("video_control".equals(type)) {
                cv.put("share_video", 1);
            }

            // Blocking server call. Its ReturnMessage goes to onPostExecute, and handleResult also
            // covers a null result.
            return ServerApi.getInstance().updateConfSetting(targetId, cv);
        }

        protected void handleResult(ReturnMessage result) {
            // context is cleared in onDestroy, so a result that arrives after the screen closed is
            // dropped without setResult or a toast.
            if (result == null || context == null) {
                LogUtil.warn(TAG, "Activity has been destroyed or data invalidate.");
                return;
            }
            if (result.isSuccess()) {

                // The caller gets the type under its new name, video_control rather than
                // share_video, with the mode under extra_conf_video_control. Other types get the
                // stored value under extra_conf_setting_value. These are the same keys loadExtras
                // reads.
                Intent intent = new Intent();
                intent.putExtra("extra_conf_setting_type", type);
                if ("video_control".equals(type)) {
                    intent.putExtra("extra_conf_video_control", value);
                } else {
                    intent.putExtra("extra_conf_setting_value", value);
                }
                setResult(RESULT_OK, intent);
                finish();
            } else {
                String desc;
                // Error codes 13603 and 13604 get their own messages and any other failure a
                // generic one. The screen stays open, so the user can save again.
                if (result.errorCode == 13603) {
                    desc = getString(R.string.conf_account_not_exist);
                } else if (result.errorCode == 13604) {
                    desc = getString(R.string.conf_account_is_in_meeting);
                } else {
                    desc = getString(R.string.common_operate_failure_msg);
                }
                DialogHelper.showToastWithContext(desc,
                        context, true);
            }
        }

        @Override
        protected ReturnMessage doInBackground(Void[] params) {
            return save(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            handleResult(result);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.info(TAG, "onDestroy");
        // Clearing context lets a still-running SaveSettingTask see that the screen is gone.
        context = null;
        super.onDestroy();
    }

    /**
     * Converts between stored values and row indexes, and each branch is its own inverse, so
     * loadExtras and save share it. Identity types pass through unchanged, email_lang swaps 0 and
     * 3, and enable_doc swaps 0 and 2. Every other type maps 1 to 0 and anything else, including 0
     * and -1, to 1, which makes it its own inverse on 0 and 1.
     */
    private int mapIndex(int index) {
        LogUtil.info(TAG, "changeCode-->" + index);
        if ("video_conf_mode_set".equals(settingType) || "pass_type".equals(settingType) ||
                "share_video".equals(settingType) || "video_control".equals(settingType)
                || "water_mark".equals(settingType)) {
            return index;
        } else if ("email_lang".equals(settingType)) {
            if (index == 3) {
                return 0;
            } else if (index == 0) {
                return 3;
            } else {
                return index;
            }
        } else if ("enable_doc".equals(settingType)) {
            if (index == 2) {
                return 0;
            } else if (index == 0) {
                return 2;
            } else {
                return index;
            }
        }
        return index == 1 ? 0 : 1;
    }
}
