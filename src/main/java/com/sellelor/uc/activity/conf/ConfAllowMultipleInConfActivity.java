/*
 * Lets the user choose how a conference may be joined: a main gnet switch and, under it, hardware,
 * box and lync switches. The starting state comes from intent extras and is shown by refreshUi,
 * after which each switch updates its own boolean field. Which rows are shown depends on the
 * current user's config and the show extras. Pressing back returns the gnet, hardware, box and
 * lync flags as the activity result, so the fields, not the switches, are what the caller
 * receives.
 */
package com.sellelor.uc.activity.conf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.PrefsManager;
import com.sellelor.uc.base.util.AppUtil;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.settings.UserInfo;

public class ConfAllowMultipleInConfActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private LinearLayout moreJoinConfLayout;
    private FrameLayout hardwareLayout;
    private View hardwareReadOnlyBg;
    private RelativeLayout boxPermissionLayout;
    private RelativeLayout lyncLayout;
    private Switch gnetSwitch;
    private Switch hardwareSwitch;
    private Switch boxSwitch;
    private Switch lyncSwitch;

    private TextView hardwareTextView;

    private boolean gnetChecked;
    private boolean allowHardware;
    private boolean allowBox;
    private boolean allowLync;
    private boolean showHardware;
    private boolean showLync;
    private boolean recurrent;
    private boolean createModeFlag;
    private long confStartTime;

    private ImageView backButton;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_in_conf_method_layout);
        // Views are looked up first because refreshUi writes to them, and listeners are bound last
        // so the setChecked calls made while refreshing do not reach onCheckedChanged.
        initViews();
        readExtras();
        refreshUi();
        bindListeners();
    }

    private void initViews() {
        moreJoinConfLayout = (LinearLayout) findViewById(R.id.select_more_join_conf_layout);
        hardwareLayout = (FrameLayout) findViewById(R.id.cloud_conference_allow_hardware_ly);
        hardwareReadOnlyBg = findViewById(R.id.cloud_conference_allow_hardware_onlyread_bg);
        boxPermissionLayout = (RelativeLayout) findViewById(R.id.cloud_conference_box_permission_ly);
        lyncLayout = (RelativeLayout) findViewById(R.id.cloud_conference_allow_lync_layout);

        gnetSwitch = (Switch) findViewById(R.id.conf_gnet_cb);
        hardwareSwitch = (Switch) findViewById(R.id.add_conf_gnet_allow_hardware_switch);
        boxSwitch = (Switch) findViewById(R.id.add_conf_is_allow_box_switch);
        lyncSwitch = (Switch) findViewById(R.id.add_conf_gnet_allow_lync_switch);

        hardwareTextView = (TextView) findViewById(R.id.add_cloud_allow_hardware_tv);

        backButton= (ImageView) findViewById(R.id.common_back_btn);
        titleText= (TextView) findViewById(R.id.common_title_tv);
        backButton.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.conf_join_conf_method_title));
    }

    /**
     * With no intent every flag keeps its field default of false, including showHardware and
     * showLync, whose extra defaults are true; a missing start time reads as 0.
     */
    private void readExtras() {

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        gnetChecked = intent.getBooleanExtra("extra_gnet_check_status", false);
        allowHardware = intent.getBooleanExtra("extra_is_allow_hardware_video", false);
        allowBox = intent.getBooleanExtra("extra_is_allow_box", false);
        allowLync = intent.getBooleanExtra("extra_is_allow_lync", false);
        showHardware = intent.getBooleanExtra("extra_show_hardware_video", true);
        showLync = intent.getBooleanExtra("extra_show_lync", true);
        recurrent = intent.getBooleanExtra("extra_is_recurrent", false);
        confStartTime = intent.getLongExtra("extra_conf_start_time", 0);
        createModeFlag = intent.getBooleanExtra("extra_conf_create_mode", false);
    }

    private void refreshUi() {
        gnetSwitch.setChecked(gnetChecked);
        updateBoxLayout();
        updatePermissions();
        // For a recurrent conference whose start time has passed, the hardware row is greyed,
        // covered by its read-only background and its switch disabled, while allowHardware keeps
        // the value already set, so it is still returned on back.
        if (recurrent && hasStarted()) {
            hardwareReadOnlyBg.setVisibility(View.VISIBLE);
            hardwareTextView.setTextColor(getResources().getColor(R.color.gnet_base_text_color_grey));
            hardwareSwitch.setEnabled(false);
        }
    }

    /**
     * Does nothing when there is no current user or user config. Each optional row is shown only
     * when the user config enables it and the caller's show extra allows it; otherwise the
     * matching flag is forced to false so it is never returned as allowed.
     */
    private void updatePermissions() {
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        if (user != null && user.config != null) {
            // The box row is hidden whenever AppUtil.isGooglePlay() is true, but boxSwitch is
            // still set from allowBox and allowBox is not cleared.
            boxPermissionLayout.setVisibility(AppUtil.isGooglePlay() ? View.GONE : View.VISIBLE);
            boxSwitch.setChecked(allowBox);

            if (user.config.isHardwareVideoEnabled() && showHardware) {
                hardwareLayout.setVisibility(View.VISIBLE);

                // The preference is set the first time the hardware row is shown with the main
                // option on; only that first time, and only in create mode, does hardware start
                // switched on.
                boolean isFirstInThe = PrefsManager.getUserInstance().getBoolean("join_meeting_hardware_default");
                // The preference is written even outside create mode, so a later create-mode visit
                // no longer turns hardware on by default.
                if (!isFirstInThe && gnetChecked) {
                    PrefsManager.getUserInstance().putBoolean("join_meeting_hardware_default", true);
                    if(createModeFlag){
                        allowHardware = true;
                    }
                }
                hardwareSwitch.setChecked(allowHardware);
            } else {
                allowHardware = false;
            }

            if (user.config.isLyncEnabled() && showLync) {
                lyncLayout.setVisibility(View.VISIBLE);
                lyncSwitch.setChecked(allowLync);
            } else {
                allowLync = false;
            }
        }
    }

    private void bindListeners() {
        gnetSwitch.setOnCheckedChangeListener(this);
        hardwareSwitch.setOnCheckedChangeListener(this);
        boxSwitch.setOnCheckedChangeListener(this);
        lyncSwitch.setOnCheckedChangeListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
        }
    }

    /**
     * Turning the gnet switch off clears the three sub-option flags and hides their group without
     * unchecking the sub-switches. Turning it back on runs updatePermissions, which sets the
     * switches from the cleared flags, so box and lync come back off, and hardware comes back off
     * unless the first-time create-mode rule applies.
     */
    private void updateBoxLayout() {
        if (gnetChecked) {
            moreJoinConfLayout.setVisibility(View.VISIBLE);
            updatePermissions();
        } else {
            allowLync = false;
            allowBox = false;
            allowHardware = false;
            moreJoinConfLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both the back button and the system back key end here; the four flags are returned with
     * RESULT_OK under the same keys they were read from, while the show, recurrent, start time and
     * create mode values are not returned.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("extra_gnet_check_status", gnetChecked);
        intent.putExtra("extra_is_allow_hardware_video", allowHardware);
        intent.putExtra("extra_is_allow_box", allowBox);
        intent.putExtra("extra_is_allow_lync", allowLync);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Each switch writes only its own flag; the gnet switch also lays out the sub-option group
     * again and reapplies permissions through updateBoxLayout.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.conf_gnet_cb:
                gnetChecked = isChecked;
                updateBoxLayout();
                break;
            case R.id.add_conf_gnet_allow_hardware_switch:
                allowHardware = isChecked;
                break;
            case R.id.add_conf_is_allow_box_switch:
                allowBox = isChecked;
                break;
            case R.id.add_conf_gnet_allow_lync_switch:
                allowLync = isChecked;
                break;
        }
    }

    /**
     * Strictly greater: a start time equal to now counts as not started, while the default start
     * time of 0 counts as started for any positive current time.
     */
    private boolean hasStarted() {
        // TimeUtil.currentTimeSeconds() must use the same unit as the start time passed in.
        return TimeUtil.currentTimeSeconds() > confStartTime;
    }
}
