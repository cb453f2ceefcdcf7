/*
 * Lets the user build a custom repeat rule: a daily, weekly or monthly mode, an interval from the
 * picker, and chosen weekdays or days of the month. A RecurrentConfProperty from the intent seeds
 * the fields in loadIntentData. setCycleMode then redraws the tabs, picker and grids through
 * updateCycleTabs. Grid taps and picker changes update the selection fields and refresh the
 * summary text. Saving writes the fields back into the property and returns it with RESULT_OK,
 * while leaving by back asks first.
 */
package com.sellelor.uc.activity.conf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.DisplayStrings;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.widget.CycleNumberPicker;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfProperty;
import com.sellelor.uc.biz.conf.recurrent.RecurrentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 定制重复周期界面
 * <p>功能说明：<p> 用户可以设定周期性重复的参数
 */
public class CustomerSettingCycleRoleActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, CycleNumberPicker.OnCycleNumberChangeListener {

    private String logTag = CustomerSettingCycleRoleActivity.class.getSimpleName();

    private Context context;
    private TextView titleView;
    private TextView saveView;
    private ImageView backView;
    private TextView summaryView;
    private TextView dailyView; // 天
    private TextView weeklyView; // 周
    private TextView monthlyView; // 月
    private CycleNumberPicker cycleNumberPicker; // 循环周期值选择器
    private GridView weekGrid; // 一周天数
    private GridView dayGrid; // 一月天数
    private LinearLayout weekLayout;
    private LinearLayout dayOfMonthLayout;

    private WeekAdapter weekAdapter;
    private NumberAdapter dayOfMonthAdapter;

    // 周期性会议参数
    private RecurrentConfProperty recurrentProperty = null;

    /**
     * Holds the result of DeviceUtil2.isEnglish. When true, the picker unit gets an "s" for
     * intervals above 1, and the summary helper receives the flag too.
     */
    private boolean is24HourFormat;
    private String[] weekNames;
    /**
     * Paired with weekNames by index. updateCycleTabs uses index 0 of both together as the default
     * weekday.
     */
    private String[] weekValues;
    private List<String> selectedWeekdays;
    private List<String> selectedWeekNames;
    /**
     * Holds day numbers 1–31 as shown to the user, while the day grid works in 0-based positions,
     * where position i shows day i+1.
     */
    private List<Integer> selectedDays;
    private Integer[] dayOfMonthItems;
    private Integer[] dayOfMonthValues;

    private int cycleMode = 0; // 循环模式类型：0=天；1=周；2=月
    private String cycleType; // 循环模式类型：daily=天；weekly=周；monthly=月
    /**
     * Replaced in loadIntentData. updateCycleTabs then resets it from the property's interval or
     * to 1.
     */
    private int cycleValue = -1; // 循环数值
    private long repeatStartTime = 0; // 重复开始时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.customer_setting_cycle_role_activity);
        context = this;
        initViews();
        bindListeners();
        // Must run after initViews and bindListeners, because the setCycleMode call inside it
        // touches the tab views, the picker and both adapters.
        loadIntentData();
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.common_back_btn);
        titleView = (TextView) findViewById(R.id.common_title_tv);
        saveView = (TextView) findViewById(R.id.common_option_tv);
        titleView.setText(context.getString(R.string.conf_customer_cycle_role_title));
        saveView.setText(context.getString(R.string.conf_customer_cycle_role_save));
        backView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        saveView.setVisibility(View.VISIBLE);

        summaryView = (TextView) findViewById(R.id.cycle_role_tv);
        summaryView.setMovementMethod(ScrollingMovementMethod.getInstance());
        dailyView = (TextView) findViewById(R.id.select_cycle_daily_tv);
        weeklyView = (TextView) findViewById(R.id.select_cycle_weekly_tv);
        monthlyView = (TextView) findViewById(R.id.select_cycle_monthly_tv);

        cycleNumberPicker = (CycleNumberPicker) findViewById(R.id.cycle_number_picker);
        // A placeholder range and unit; updateCycleTabs sets the real ones once the mode is known.
        cycleNumberPicker.setPickerData(1, 99, getResources().getString(R.string.day));

        weekGrid = (GridView) findViewById(R.id.select_week_gv);
        initWeekData();
        weekAdapter = new WeekAdapter(context, weekNames, true, null);
        weekGrid.setAdapter(weekAdapter);

        dayGrid = (GridView) findViewById(R.id.select_day_of_month_gv);
        initDayOfMonthData();
        dayOfMonthAdapter = new NumberAdapter(context, dayOfMonthItems, true, null);
        dayGrid.setAdapter(dayOfMonthAdapter);

        weekLayout = (LinearLayout) findViewById(R.id.select_week_ly);
        dayOfMonthLayout = (LinearLayout) findViewById(R.id.select_day_of_month_ly);
    }

    private void setSelectedDay(int day) {
        List<Integer> selectedDays = new ArrayList<Integer>();
        selectedDays.add(day);
        setSelectedDays(selectedDays);
    }

    /**
     * A null or empty list is ignored and the previous selection kept. When selectedDays is the
     * list taken from the incoming property, it is cleared and refilled in place, so that
     * property's list changes as well.
     */
    private void setSelectedDays(List<Integer> days) {
        if (ListUtil.isEmpty(days)) {
            return;
        }
        if (this.selectedDays == null) {
            this.selectedDays = new ArrayList<Integer>();
        }
        this.selectedDays.clear();
        this.selectedDays.addAll(days);
    }

    private void setSelectedWeekday(String weekday) {
        List<String> weekdays = new ArrayList<String>();
        weekdays.add(weekday);
        this.setSelectedWeekdays(weekdays);
    }

    /**
     * Same rule as setSelectedDays: null or empty input keeps the old weekdays.
     */
    private void setSelectedWeekdays(List<String> weekdays) {
        if (ListUtil.isEmpty(weekdays)) {
            return;
        }
        if (selectedWeekdays == null) {
            selectedWeekdays = new ArrayList<String>();
        }
        this.selectedWeekdays.clear();
        this.selectedWeekdays.addAll(weekdays);
    }

    /**
     * Unlike the list setters, this one always replaces the selection, even when weekName is null.
     */
    private void setSelectedWeekName(String weekName) {
        if (selectedWeekNames == null) {
            selectedWeekNames = new ArrayList<String>();
        }
        this.selectedWeekNames.clear();
        this.selectedWeekNames.add(weekName);
    }

    private void loadIntentData() {
        is24HourFormat = DeviceUtil2.isEnglish(this);
        recurrentProperty = (RecurrentConfProperty) getIntent().getSerializableExtra("extra_recurrent_conf_property");
        repeatStartTime = getIntent().getLongExtra("extra_repeat_start_time", 0);
        // With no incoming rule the screen starts as a daily rule with interval 1.
        if (recurrentProperty == null) {
            cycleMode = 0;
            cycleValue = 1;
            cycleType = "daily";
            setCycleMode(cycleMode);
        } else {
            LogUtil.info(logTag, "recurrentConfProperty = %s", recurrentProperty.toString());
            cycleMode = recurrentProperty.recurrentType;
            cycleValue = recurrentProperty.interval;
            // Weekly takes daysOfWeek and its local names, while modes 0 and 2 take daysOfMonth.
            // The lists are the property's own objects, not copies.
            if (cycleMode == 0) {
                selectedDays = recurrentProperty.daysOfMonth;
            } else if (cycleMode == 1) {
                selectedWeekdays = recurrentProperty.daysOfWeek;
                selectedWeekNames = RecurrentHelper.toLocalWeeks(selectedWeekdays);
            } else if (cycleMode == 2) {
                selectedDays = recurrentProperty.daysOfMonth;
            }
            setCycleMode(cycleMode);
        }
    }

    private void bindListeners() {
        dailyView.setOnClickListener(this);
        weeklyView.setOnClickListener(this);
        monthlyView.setOnClickListener(this);
        dayGrid.setOnItemClickListener(this);
        weekGrid.setOnItemClickListener(this);
        cycleNumberPicker.setOnCycleNumberChangeListener(this);
        backView.setOnClickListener(this);
        saveView.setOnClickListener(this);
    }

    private void initDayOfMonthData() {
        dayOfMonthItems = new Integer[31];
        dayOfMonthValues = new Integer[31];
        // Fills 31 entries so that index i holds day i+1; for example index 0 holds 1 and index 30
        // holds 31.
        for (int i = 0; i <= 30; i++) {
            dayOfMonthItems[i] = i + 1;
            dayOfMonthValues[i] = dayOfMonthItems[i];
        }
    }

    private void initWeekData() {
        weekNames = getResources().getStringArray(R.array.week);
        weekValues = RecurrentConfProperty.WEEK_KEYS;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                confirmBack();
                break;
            case R.id.select_cycle_daily_tv:
                setCycleMode(0);
                break;
            case R.id.select_cycle_weekly_tv:
                setCycleMode(1);
                break;
            case R.id.select_cycle_monthly_tv:
                setCycleMode(2);
                break;
            // Save returns at once, without the prompt that back shows.
            case R.id.common_option_tv:
                saveAndReturn();
                break;
            default:
                break;
        }
    }

    /**
     * Creates the property if the screen opened without one, then overwrites its fields from the
     * current state. cycleType decides which day list is kept: daily keeps neither, weekly keeps
     * only daysOfWeek, and monthly keeps only daysOfMonth.
     */
    private void saveAndReturn() {
        if (recurrentProperty == null) {
            recurrentProperty = new RecurrentConfProperty();
        }
        recurrentProperty.frequency = cycleType;
        recurrentProperty.recurrentType = cycleMode;
        recurrentProperty.interval = cycleValue;
        if (cycleType.equals("daily")) {
            recurrentProperty.daysOfWeek = null;
            recurrentProperty.daysOfMonth = null;
        } else if (cycleType.equals("weekly")) {
            recurrentProperty.daysOfWeek = selectedWeekdays;
            recurrentProperty.daysOfMonth = null;
        } else if (cycleType.equals("monthly")) {
            recurrentProperty.daysOfMonth = selectedDays;
            recurrentProperty.daysOfWeek = null;
        }

        Intent intent = new Intent();
        // Uses the same key the caller reads, so CycleRoleActivity picks the rule up in
        // onActivityResult.
        intent.putExtra("extra_recurrent_conf_property", recurrentProperty);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The positive button saves and returns like Save. The other button finishes without calling
     * setResult, so the caller gets RESULT_CANCELED and keeps its old rule.
     */
    private void confirmBack() {
        DialogHelper.showCustomAlertMessage(context.getString(R.string.common_prompt_dialog_title),
                context.getString(R.string.conf_customer_cycle_role_back_press_msg),
                context.getString(R.string.conf_customer_cycle_role_save),
                context.getString(R.string.common_continue_back_btn_title), context,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveAndReturn();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, false);
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the same prompt instead of closing at once.
        confirmBack();
    }

    /**
     * cycleMode is set before updateCycleTabs so that the summary it refreshes uses the new mode.
     * A value outside 0–2 changes cycleMode but redraws nothing.
     */
    private void setCycleMode(int mode) {
        cycleMode = mode;
        if (mode == 0) {
            updateCycleTabs(true, false, false);
        } else if (mode == 1) {
            updateCycleTabs(false, true, false);
        } else if (mode == 2) {
            updateCycleTabs(false, false, true);
        }
    }

    private void updateCycleTabs(boolean daily, boolean weekly, boolean monthly) {
        dailyView.setBackgroundColor(getResources().getColor(R.color.base_bg_white));
        weeklyView.setBackgroundColor(getResources().getColor(R.color.base_bg_white));
        monthlyView.setBackgroundColor(getResources().getColor(R.color.base_bg_white));
        dailyView.setTextColor(getResources().getColor(R.color.base_bg_dark_blue));
        weeklyView.setTextColor(getResources().getColor(R.color.base_bg_dark_blue));
        monthlyView.setTextColor(getResources().getColor(R.color.base_bg_dark_blue));

        // The stored interval is reused only if it fits the tab's mode and range. For example, a
        // weekly rule with interval 3 opened on the monthly tab fails isMonthly and falls back to
        // 1. A daily interval of 120 exceeds 99 and also falls back to 1.
        if (recurrentProperty != null && recurrentProperty.interval > 0) {
            cycleValue = recurrentProperty.interval;
            if (daily && (cycleValue > 99 || !recurrentProperty.isDaily())) {
                cycleValue = 1;
            } else if (weekly && (cycleValue > 52 || !recurrentProperty.isWeekly())) {
                cycleValue = 1;
            } else if (monthly && (cycleValue > 12 || !recurrentProperty.isMonthly())) {
                cycleValue = 1;
            }
        } else {
            cycleValue = 1;
        }
        if (daily) {
            dailyView.setBackgroundColor(getResources().getColor(R.color.base_bg_dark_blue));
            dailyView.setTextColor(getResources().getColor(R.color.base_bg_white));
            cycleNumberPicker.setPickerData(1, 99, getString(R.string.day)
                    + ((is24HourFormat && cycleValue > 1) ? "s" : "")); // 数值大于1时单位使用复数形式
            dayOfMonthLayout.setVisibility(View.GONE);
            weekLayout.setVisibility(View.GONE);
            cycleType = "daily";
            cycleNumberPicker.setValue(cycleValue);
        } else if (weekly) {
            weeklyView.setBackgroundColor(getResources().getColor(R.color.base_bg_dark_blue));
            weeklyView.setTextColor(getResources().getColor(R.color.base_bg_white));
            cycleNumberPicker.setPickerData(1, 52, getString(R.string.week_desc)
                    + ((is24HourFormat && cycleValue > 1) ? "s" : "")); // 数值大于1时单位使用复数形式
            dayOfMonthLayout.setVisibility(View.GONE);
            weekLayout.setVisibility(View.VISIBLE);
            cycleType = "weekly";
            cycleNumberPicker.setValue(cycleValue);

            // Opening the weekly tab with nothing chosen selects the first weekday in the stored
            // value, the names and the grid together, so the summary starts with one weekday.
            if (ListUtil.isEmpty(selectedWeekdays)) {
                setSelectedWeekday(weekValues[0]);
                setSelectedWeekName(weekNames[0]);

                List<Integer> weeks = new ArrayList<Integer>();
                weeks.add(0);
                weekAdapter.setSelectedPositions(weeks);
            } else {
                weekAdapter.setSelectedPositions(RecurrentHelper.toWeekIndexes(selectedWeekdays));
            }
        } else if (monthly) {
            monthlyView.setBackgroundColor(getResources().getColor(R.color.base_bg_dark_blue));
            monthlyView.setTextColor(getResources().getColor(R.color.base_bg_white));
            cycleNumberPicker.setPickerData(1, 12, getString(R.string.month)
                    + ((is24HourFormat && cycleValue > 1) ? "s" : "")); // 数值大于1时单位使用复数形式
            dayOfMonthLayout.setVisibility(View.VISIBLE);
            weekLayout.setVisibility(View.GONE);
            cycleType = "monthly";
            cycleNumberPicker.setValue(cycleValue);

            // Opening the monthly tab with no days chosen picks day 1. The day numbers are then
            // turned into grid positions for the adapter.
            if (ListUtil.isEmpty(selectedDays)) {
                setSelectedDay(1);
            }
            dayOfMonthAdapter.setSelectedPositions(RecurrentHelper.toZeroBased(selectedDays));
        }
        refreshSummary();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both grids share this listener, so the adapter type tells them apart. After clickItem,
        // the whole selection is read back from the adapter and converted, replacing the lists
        // rather than editing them.
        if (parent.getAdapter() instanceof NumberAdapter) {
            dayOfMonthAdapter.clickItem(position);
            selectedDays = RecurrentHelper.toOneBased(dayOfMonthAdapter.getSelectedPositions());
        } else if (parent.getAdapter() instanceof WeekAdapter) {
            weekAdapter.clickItem(position);
            selectedWeekdays = RecurrentHelper.toWeekKeys(weekAdapter.getSelectedPositions());
            selectedWeekNames = RecurrentHelper.toWeekNames(weekAdapter.getSelectedPositions());
        }
        refreshSummary();
    }

    @Override
    public void onCycleNumberChange(NumberPicker numberPicker, int oldValue, int newValue) {
        // The ranges here repeat those in updateCycleTabs (99 days, 52 weeks, 12 months) and must
        // change with them; only the unit text switches between singular and plural. For example,
        // moving from 1 to 2 weeks in English shows the week unit plus "s".
        cycleValue = newValue;
        // 数值大于1时单位使用复数形式
        if (is24HourFormat) {
            if (cycleValue > 1) {
                if (cycleMode == 0) {
                    cycleNumberPicker.setPickerData(1, 99, getString(R.string.day) + "s");
                } else if (cycleMode == 1) {
                    cycleNumberPicker.setPickerData(1, 52, getString(R.string.week_desc) + "s");
                } else if (cycleMode == 2) {
                    cycleNumberPicker.setPickerData(1, 12, getString(R.string.month) + "s");
                }
            } else {
                if (cycleMode == 0) {
                    cycleNumberPicker.setPickerData(1, 99, getString(R.string.day));
                } else if (cycleMode == 1) {
                    cycleNumberPicker.setPickerData(1, 52, getString(R.string.week_desc));
                } else if (cycleMode == 2) {
                    cycleNumberPicker.setPickerData(1, 12, getString(R.string.month));
                }
            }
        }
        refreshSummary();
    }

    private void refreshSummary() {
        // Rebuilt from the fields after every change. Both day lists are passed whatever the mode,
        // together with cycleMode.
        summaryView.setText(RecurrentHelper.getRecurrentDescSpan(context, cycleMode, cycleValue, selectedDays, selectedWeekdays, 0, 0, is24HourFormat));
    }
}
