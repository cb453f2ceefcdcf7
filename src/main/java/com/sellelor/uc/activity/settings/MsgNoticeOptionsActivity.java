/*
 * Shows and saves the message-notification settings: a vibrate switch, a sound switch and the
 * chosen prompt sound. At creation it reads the stored values through SettingsDAO. Switch changes
 * are written through the settings manager and copied into static flags on Constants. Tapping the
 * prompt-sound row opens MsgNoticePromptActivity with request code 7 and the current selection.
 * When that screen returns a result, the sound name shown here and Constants.SYSTEM_SOUND_ID are
 * updated.
 */
package com.sellelor.uc.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.SettingsDAO;
import com.sellelor.uc.base.log.LogUtil;

public class MsgNoticeOptionsActivity extends BaseActivity implements View.OnClickListener {
    static final String TAG = "MsgNoticeOptionsActivity";
    SettingsDAO settingsDao;
    TextView titleText;
    ImageView backButton;
    Switch shakeSwitch;
    Switch voiceSwitch;
    RelativeLayout promptVoiceLayout;
    TextView voiceNameText; // 声音名称
    View hideLine;

    /**
     * savedVoice is read once at creation. selectedVoice starts equal to it and changes only when
     * a sound comes back from the prompt screen, so each tap on the row passes the latest pick.
     */
    int savedVoice; // 已保存的声音编号
    public int selectedVoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_notice_message);
        initViews();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.common_title_tv);
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        promptVoiceLayout = (RelativeLayout) findViewById(R.id.prompt_voice_RL);
        voiceNameText = (TextView) findViewById(R.id.away_right);
        shakeSwitch = (Switch) findViewById(R.id.switch_shake);
        voiceSwitch = (Switch) findViewById(R.id.switch_voice);
        hideLine = findViewById(R.id.hide_line);

        settingsDao = AppFactory.getSettingsDAO();

        // 获取声音
        savedVoice = settingsDao.getVoiceValue("msgnotice_sound", true);
        // Copying the stored number lets the prompt screen open with it checked; later results
        // overwrite only selectedVoice, never savedVoice.
        selectedVoice = savedVoice;

        // 显示声音名称
        voiceNameText.setText(getSoundName(selectedVoice));

        // 读取震动的值
        shakeSwitch.setChecked(settingsDao.getBooleanValue("msgnotice_vibrate_switch"));

        // 读取声音的值
        voiceSwitch.setChecked(settingsDao.getBooleanValue("msgnotice_sound_switch"));

        // 根据声音值判断，是否隐藏提示音布局
        if (settingsDao.getBooleanValue("msgnotice_sound_switch")) {
            // hideLine is not set here; onStart hides it when the sound switch is off, and the
            // sound switch listener keeps it in step with the row afterwards.
            promptVoiceLayout.setVisibility(View.VISIBLE);
        } else {
            promptVoiceLayout.setVisibility(View.GONE);
        }

        titleText.setText(R.string.setting_base_notice_message);
        backButton.setVisibility(View.VISIBLE);

        // 设置监听
        backButton.setOnClickListener(this);
        promptVoiceLayout.setOnClickListener(this);

        /** 振动的switch监听事件 **/
        shakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches do the same work: persist through the settings manager, then
                // mirror the value into Constants.ENABLE_VIBRITE.
                if (isChecked == true) {
                    LogUtil.debug(TAG, "isChecked=%s", isChecked);
                    AppFactory.getSettingsManager().setVibrateSwitch(isChecked);
                    Constants.ENABLE_VIBRITE = isChecked;
                } else {
                    LogUtil.debug(TAG, "isChecked=%s", isChecked);
                    AppFactory.getSettingsManager().setVibrateSwitch(isChecked);
                    Constants.ENABLE_VIBRITE = isChecked;
                }
            }
        });

        /** 声音开关的switch监听事件 **/
        voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch has already flipped when this runs, so a failed save must put the
                // check back.
                ReturnMessage ret = AppFactory.getSettingsManager().setSoundSwitch(isChecked);
                if (!ret.isSuccess()) {
                    // Detaching first stops the setChecked call below from re-entering this
                    // listener and trying to save the reverted value. Here `this` is this
                    // anonymous listener, so it is reattached unchanged.
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.setChecked(!isChecked);
                    buttonView.setOnCheckedChangeListener(this);
                    return;
                }
                if (isChecked == true) {
                    promptVoiceLayout.setVisibility(View.VISIBLE);
                    // The prompt row and its divider line show or hide together, and
                    // Constants.ENABLE_SOUND follows the switch.
                    hideLine.setVisibility(View.VISIBLE);
                    Constants.ENABLE_SOUND = true;
                } else {
                    promptVoiceLayout.setVisibility(View.GONE);
                    hideLine.setVisibility(View.GONE);
                    Constants.ENABLE_SOUND = false;
                }

            }
        });

    }

    @Override
    protected void onStart() {
        // Runs before the base onStart on every start, so the divider stays hidden whenever sound
        // is off, including the first display.
        if (!voiceSwitch.isChecked()) {
            hideLine.setVisibility(View.GONE);
        }
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        LogUtil.info(TAG, "onDestroy");
        settingsDao = null;
        super.onDestroy();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.prompt_voice_RL:
                Intent intent = new Intent(this, MsgNoticePromptActivity.class);
                intent.putExtra("extra_voice", selectedVoice);
                // Request code 7 ties this launch to the case 7 branch in onActivityResult.
                startActivityForResult(intent, 7);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A prompt screen closed without a result brings no data or RESULT_OK, so it is only
        // logged and the previous selection and name stay.
        if (data != null && resultCode == RESULT_OK) {
            LogUtil.debug(TAG, "onActivityResult->requestCode = %d, resultCode = %d, data = %s", requestCode, resultCode, data);
            switch (requestCode) {
                case 7:
                    // A missing extra reads as 0, which getSoundName maps to the name at index 10.
                    selectedVoice = data.getIntExtra("extra_voice", 0);
                    voiceNameText.setText(getSoundName(selectedVoice));
                    // The voice number is shifted down by one before lookup, so a selection of 3
                    // asks getVoiceResId for entry 2.
                    Constants.SYSTEM_SOUND_ID = Constants.getVoiceResId(selectedVoice - 1);
                    break;
                default:
                    break;

            }
        } else {
            LogUtil.warn(TAG, "invalid resultCode or empty data from activity result");
        }
    }

    /**
     * 获取声音名称
     */
    private String getSoundName(int soundIndex) {
        String[] soundNames = getResources().getStringArray(R.array.sound_name);
        // 0 maps to index 10; any other n maps to index n - 1, so 1 gives the first name and 3
        // gives the third. The array needs at least 11 entries for 0, and an n past its length
        // throws ArrayIndexOutOfBoundsException.
        String soundName = soundIndex == 0 ? soundNames[10]
                : soundNames[(soundIndex - 1)];
        return soundName;
    }
}
