/*
 * Offers preset repeat choices for a meeting (none, daily, weekly, monthly, yearly) plus a custom
 * one, and hands the chosen RecurrentConfProperty back to the caller. The incoming rule and start
 * Calendar come from the intent, and refreshChecks marks the one matching option. Picking a preset
 * builds a new rule from the start time and returns at once. The custom option opens
 * CustomerSettingCycleRoleActivity and shows its result with a description. Leaving by back also
 * returns RESULT_OK with the current rule, where null means no repeat.
 */
package com.sellelor.uc.activity.conf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfProperty;
import com.sellelor.uc.biz.conf.recurrent.RecurrentHelper;

import java.util.Calendar;

/**
 * 循环周期选择界面
 * <p>功能说明：<p> 用户可以选择会议周期性重复选项
 */
public class CycleRoleActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private ImageView backButton;
    private TextView titleView;
    private RelativeLayout notRepeatLayout; // 不重复选项
    private RelativeLayout weeklyLayout; // 每周选项
    private RelativeLayout dailyLayout; // 每天选项
    private RelativeLayout monthlyLayout; // 每月选项
    private RelativeLayout yearlyLayout; // 每年选项
    private RelativeLayout customLayout; // 自定义选项

    private ImageView notRepeatCheck; // 不重复选中
    private ImageView weeklyCheck; // 每周选项选中
    private ImageView dailyCheck; // 每天选项选中
    private ImageView monthlyCheck; // 每月选项选中
    private ImageView yearlyCheck; // 每年选项选中
    private ImageView customCheck; // 自定义选项选中
    private TextView customDescView; // 自定义选项描述

    /**
     * loadIntentData replaces this default with the Calendar the caller sent, or with null if it
     * sent none.
     */
    private Calendar repeatStartCalendar = Calendar.getInstance(); // 重复开始时间
    // 周期性会议参数
    private RecurrentConfProperty recurrentProperty = null;
    // 从自定义设置界面返回后的标记
    private boolean customPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.cycle_role_activity);
        context = this;
        initViews();
        bindClickListeners();
        loadIntentData();
        // Runs after loadIntentData so the marks reflect the incoming rule.
        refreshChecks();
    }

    private void bindClickListeners() {
        notRepeatLayout.setOnClickListener(this);
        weeklyLayout.setOnClickListener(this);
        dailyLayout.setOnClickListener(this);
        monthlyLayout.setOnClickListener(this);
        yearlyLayout.setOnClickListener(this);
        customLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        titleView = (TextView) findViewById(R.id.common_title_tv);
        titleView.setText(context.getString(R.string.conf_cycle_role_title));
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);

        notRepeatLayout = (RelativeLayout) findViewById(R.id.not_repeate_ly);
        weeklyLayout = (RelativeLayout) findViewById(R.id.weekly_ly);
        dailyLayout = (RelativeLayout) findViewById(R.id.daily_ly);
        monthlyLayout = (RelativeLayout) findViewById(R.id.monthly_ly);
        yearlyLayout = (RelativeLayout) findViewById(R.id.yearly_ly);
        customLayout = (RelativeLayout) findViewById(R.id.customer_settings_ly);

        notRepeatCheck = (ImageView) findViewById(R.id.not_repeate_checked_iv);
        weeklyCheck = (ImageView) findViewById(R.id.weekly_checked_iv);
        dailyCheck = (ImageView) findViewById(R.id.daily_checked_iv);
        monthlyCheck = (ImageView) findViewById(R.id.monthly_checked_iv);
        yearlyCheck = (ImageView) findViewById(R.id.yearly_checked_iv);
        customCheck = (ImageView) findViewById(R.id.customer_settings_checked_iv);
        customDescView = (TextView) findViewById(R.id.customer_settings_desc);
    }

    private void loadIntentData() {
        recurrentProperty = (RecurrentConfProperty) getIntent().getSerializableExtra("extra_recurrent_conf_property");
        repeatStartCalendar = (Calendar) getIntent().getSerializableExtra("extra_repeat_start_time");
    }

    private void refreshChecks() {
        customDescView.setVisibility(View.GONE);
        if (recurrentProperty == null) {
            showCheck(notRepeatCheck);
            return;
        }

        // Set only by onActivityResult and cleared here. A returned custom rule therefore shows
        // under the custom option once, even if it also matches a preset, and later refreshes test
        // the presets again.
        if (customPending) {
            showCheck(customCheck);
            customDescView.setVisibility(View.VISIBLE);
            customDescView.setText(RecurrentHelper.getRecurrentDesc(context, recurrentProperty, DeviceUtil2.isEnglish(this)));
            customPending = false;
            return;
        }

        customDescView.setVisibility(View.GONE);
        customDescView.setText("");

        // The presets are tested in this order, so a rule that matches several shows the first
        // one. There is no yearly test, so a yearly rule shows as custom unless one of these three
        // matches it.
        if (recurrentProperty.isEveryDay()) {
            showCheck(dailyCheck);
        } else if (recurrentProperty.isPerWeek(repeatStartCalendar)) {
            showCheck(weeklyCheck);
        } else if (recurrentProperty.isPerMonth(repeatStartCalendar)) {
            showCheck(monthlyCheck);
        } else {
            showCheck(customCheck);
            customDescView.setVisibility(View.VISIBLE);
            customDescView.setText(RecurrentHelper.getRecurrentDesc(context, recurrentProperty, DeviceUtil2.isEnglish(this)));
        }
    }

    /**
     * Hides all six marks before showing one, so only the given option appears checked.
     */
    private void showCheck(ImageView checkView) {
        notRepeatCheck.setVisibility(View.GONE);
        weeklyCheck.setVisibility(View.GONE);
        dailyCheck.setVisibility(View.GONE);
        monthlyCheck.setVisibility(View.GONE);
        yearlyCheck.setVisibility(View.GONE);
        customCheck.setVisibility(View.GONE);
        checkView.setImageResource(R.drawable.check_item_selected);
        checkView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.not_repeate_ly: // 不重复
                selectCycle(notRepeatCheck, -1);
                break;
            case R.id.daily_ly: // 天
                selectCycle(dailyCheck, 0);
                break;
            case R.id.weekly_ly: // 周
                selectCycle(weeklyCheck, 1);
                break;
            case R.id.monthly_ly: // 月
                selectCycle(monthlyCheck, 2);
                break;
            case R.id.yearly_ly: // 年
                // The yearly option passes type 4 to create, skipping 3.
                selectCycle(yearlyCheck, 4);
                break;
            case R.id.customer_settings_ly: // 自定义
                openCustomSettings();
                break;
            default:
                break;
        }
    }

    private void selectCycle(ImageView checkView, int repeatType) {
        showCheck(checkView);
        if (repeatType < 0) {
            recurrentProperty = null;
        } else {
            // The start time goes in as whole seconds; for example, 90,500 ms becomes 90 s, with
            // the remainder dropped by integer division.
            recurrentProperty = RecurrentConfProperty.create(repeatType, repeatStartCalendar.getTimeInMillis() / 1000);
        }

        customDescView.setVisibility(View.GONE);
        customDescView.setText("");
        // Every preset returns at once; only the custom option keeps this screen open.
        saveAndReturn();
    }

    private void openCustomSettings() {
        Intent intent = new Intent();
        intent.putExtra("extra_recurrent_conf_property", recurrentProperty);
        intent.putExtra("extra_repeat_start_time", repeatStartCalendar);
        intent.setClass(context, CustomerSettingCycleRoleActivity.class);
        // Request code 0 is the only one started here, so onActivityResult doesn't check it.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled custom screen leaves the current rule and checks as they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        recurrentProperty = (RecurrentConfProperty) data.getSerializableExtra("extra_recurrent_conf_property");
        customPending = true;
        refreshChecks();
    }

    private void saveAndReturn() {
        Intent intent = new Intent();
        intent.putExtra("extra_recurrent_conf_property", recurrentProperty);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back never cancels. It returns RESULT_OK with whatever rule is current, including null
        // for no repeat.
        saveAndReturn();
    }
}
