/*
 * Shows chat settings: text size, earphone mode and an auto-reply switch with its message. Values
 * are loaded from SettingsDAO into the views, and then the listeners are attached so loading does
 * not trigger saves. Text size and the auto-reply message are edited in child activities started
 * for a result and applied in onActivityResult. The auto-reply switch saves to the server and then
 * locally, putting the switch back when either step fails.
 */
package com.sellelor.uc.activity.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.SettingsDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.settings.UserInfo;

public class ChatOptionsActivity extends BaseActivity implements View.OnClickListener {
    TextView titleView;
    ImageView backButton;
    TextView fontSizeText;
    TextView autoReplyText;
    Switch earSwitch;
    Switch autoReplySwitch;
    RelativeLayout fontSizeLayout;
    LinearLayout chatLayout;
    SettingsDAO settingsDao;
    Context context;

    /**
     * Kept in a field so handleResult can detach and reattach the same listener while it reverts
     * the switch.
     */
    CompoundButton.OnCheckedChangeListener autoReplyListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Sends the message text currently shown, trimmed, together with the new switch state.
            saveAutoReply(checked, autoReplyText.getText().toString().trim());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_chat_setting);
        this.context = this;
        this.settingsDao = AppFactory.getSettingsDAO();
        initViews();
        initData();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.common_title_tv);
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        fontSizeLayout = (RelativeLayout) findViewById(R.id.chat_font_size);
        fontSizeText = (TextView) findViewById(R.id.away_right);
        autoReplyText = (TextView) findViewById(R.id.auto_reply_tv);
        earSwitch = (Switch) findViewById(R.id.switch_ear);
        autoReplySwitch = (Switch) findViewById(R.id.switch_auto_reply);
        chatLayout = (LinearLayout) findViewById(R.id.ll_chat);

        findViewById(R.id.auto_reply_ll).setOnClickListener(this);
    }

    private void initData() {
        // The stored size value is turned into its label here, and ChatFontSizeOptionsActivity
        // later matches that label to preselect a row.
        int fontSize = settingsDao.getVoiceValue("chat_fontsize", false);
        fontSizeText.setText(fontSizeName(fontSize));

        boolean earSwitchValue = settingsDao.getBooleanValue("chat_earphone_switch");
        earSwitch.setChecked(earSwitchValue);

        boolean autoReplyValue = settingsDao.getBooleanValue("auto_response");
        autoReplySwitch.setChecked(autoReplyValue);

        String value = settingsDao.getStringValue("auto_response_message");
        // With no saved message the default auto-reply text is shown, and that text is what gets
        // sent if the switch is toggled.
        if (TextUtils.isEmpty(value)) {
            value = getString(R.string.uc_seetings_auto_reply_msg);
        }
        ChatMsgItemFactory.setMessageText(this, autoReplyText, value, null);

        titleView.setText(R.string.setting_base_chat_setting);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        fontSizeLayout.setOnClickListener(this);

        // Listeners are attached only after setChecked has loaded the saved values, so loading
        // does not fire a save.
        earSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Constants.EARPHONE_SWITCH changes only when the settings manager reports
                    // success; on failure the switch keeps its new position while the global flag
                    // stays as it was.
                    if (AppFactory.getSettingsManager().setEarphoneSwitch(isChecked).isSuccess()) {
                        Constants.EARPHONE_SWITCH = true;
                    }
                } else {
                    if (AppFactory.getSettingsManager().setEarphoneSwitch(isChecked).isSuccess()) {
                        Constants.EARPHONE_SWITCH = false;
                    }
                }
            }
        });

        autoReplySwitch.setOnCheckedChangeListener(autoReplyListener);

        UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
        // The chat block is hidden only when a config is present and reports chat disabled; with
        // no user or config it stays visible.
        if (userInfo != null && userInfo.config != null) {
            if (!(userInfo.config.isChatEnabled())) {
                chatLayout.setVisibility(View.GONE);
            }
        }
    }

    private void saveAutoReply(final boolean autoReply, final String message) {
        // Runs the server update on the common thread pool rather than the default serial
        // executor, and handles the result on the main thread.
        new AsyncTask<Void, Void, ReturnMessage>() {
            @Override
            protected ReturnMessage doInBackground(Void... voids) {
                return runUpdate(voids);
            }

            @Override
            protected void onPostExecute(ReturnMessage returnMessage) {
                handleResult(returnMessage);
            }

            protected ReturnMessage runUpdate(Void... voids) {
                return ServerApi.getInstance().updateAutoReply(autoReply ? 1 : 0, message);
            }

            protected void handleResult(ReturnMessage ret) {
                if (ret.isSuccess()) {
                    // The server accepted the change, so it is written locally as 1 or 0; if that
                    // write fails the switch is still put back and the user is told.
                    if (!settingsDao.setIntValue("auto_response", autoReply ? 1 : 0).isSuccess()) {
                        DialogHelper.showToast(ChatOptionsActivity.this.getString(R.string.common_operate_failure_msg), false);
                        // The listener is removed while reverting so setChecked does not start
                        // another save for the reverted state.
                        autoReplySwitch.setOnCheckedChangeListener(null);
                        autoReplySwitch.setChecked(!autoReply);
                        autoReplySwitch.setOnCheckedChangeListener(autoReplyListener);
                    }
                } else {
                    DialogHelper.showToast(ChatOptionsActivity.this.getString(R.string.common_operate_failure_msg), false);
                    autoReplySwitch.setOnCheckedChangeListener(null);
                    autoReplySwitch.setChecked(!autoReply);
                    autoReplySwitch.setOnCheckedChangeListener(autoReplyListener);
                }
            }
        }.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    @Override
    protected void onDestroy() {
        LogUtil.info("ChatOptionsActivity", "onDestroy");
        super.onDestroy();
    }

    private String fontSizeName(int fontSizeType) {
        String fontSizeName = null;
        // Maps the stored size to its label: 0 large, 1 middle, anything else small.
        if (fontSizeType == 0) {
            fontSizeName = getString(R.string.setting_chatsetting_fontsize_big);
        } else if (fontSizeType == 1) {
            fontSizeName = getString(R.string.setting_chatsetting_fontsize_middle);
        } else {
            fontSizeName = getString(R.string.setting_chatsetting_fontsize_small);
        }
        return fontSizeName;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                ChatOptionsActivity.this.onBackPressed();
                break;
            case R.id.chat_font_size:
                Intent intent = new Intent(this, ChatFontSizeOptionsActivity.class);
                // The request code 7 and the current label are sent so the child can preselect the
                // matching row.
                intent.putExtra(ChatOptionsActivity.class.getSimpleName(), fontSizeText.getText());
                startActivityForResult(intent, 7);
                break;
            case R.id.auto_reply_ll:
                Intent autoReplyIntent = new Intent(this, AutoReplyActivity.class);
                autoReplyIntent.putExtra("extra_data", autoReplyText.getText().toString());
                // Request code 333 returns the edited message under the same extra_data key it was
                // sent with.
                startActivityForResult(autoReplyIntent, 333);
                break;
            default:
                break;
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results only log a warning, leaving the label, font constant and
        // message as they were.
        if (data != null && resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 7:
                    Bundle extras = data.getExtras();
                    int fontSize = extras.getInt("chat_fontsize");
                    if (fontSize == 0) {
                        fontSizeText.setText(R.string.setting_chatsetting_fontsize_big);
                        Constants.FONT_SIZE = R.dimen.ChatLargeTextSize;
                    } else if (fontSize == 1) {
                        fontSizeText.setText(R.string.setting_chatsetting_fontsize_middle);
                        Constants.FONT_SIZE = R.dimen.ChatMiddleTextSize;
                    } else {
                        fontSizeText.setText(R.string.setting_chatsetting_fontsize_small);
                        Constants.FONT_SIZE = R.dimen.ChatSmallTextSize;
                    }
                    // Runs after Constants.FONT_SIZE is updated, so the reply preview uses the
                    // new size.
                    ChatMsgItemFactory.setTextSize(this, autoReplyText);
                    break;
                case 333:
                    String message = data.getStringExtra("extra_data");
                    // Only the displayed text changes here; the switch state and saved setting are
                    // not touched.
                    ChatMsgItemFactory.setMessageText(this, autoReplyText, message, null);
                    break;
                default:
                    break;
            }
        } else {
            LogUtil.warn("ChatOptionsActivity", "invalid resultCode or empty data from activity result");
        }
    }
}
