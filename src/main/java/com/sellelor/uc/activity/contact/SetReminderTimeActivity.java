/*
 * Lets the user pick a time of day and one weekday for a reminder and returns both to the caller.
 * initData reads the current time and rule id from the intent. It fills the time picker, and
 * builds a weekday list from two parallel resource arrays. Row clicks and the picker's listener
 * update the hour, minute and rule fields. On back, the rule id is converted to an AlertRuleType
 * value, and RESULT_OK with rule and remindtime is set only if something changed.
 */
package com.sellelor.uc.activity.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.base.widget.TimePicker;
import com.sellelor.uc.thrift.AlertRuleType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 提醒时间设置
 *
 */
public class SetReminderTimeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TimePicker.OnTimeChangedListener {
    private ImageView backButton;//返回键
    private TextView titleView;//标题
    private TimePicker timePicker;

    private ListView weekList;
    private WeekAdapter adapter;
    /**
     * Rule id of the checked row, taken from alert_rule_id; WeekAdapter compares each row against
     * it.
     */
    private int rule;
    public Context context;
    private int[] ruleIds;
    private int hour;
    private int minute;
    /**
     * Rule id at entry, kept to detect a change on exit.
     */
    private int initialRule;
    /**
     * Time from the intent in seconds, kept to detect a change on exit.
     */
    private int remindTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_up_group_notice_time);
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            // Android 8.0 以外固定竖屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        context = this;

        // initViews must run first, because initData writes into the picker and list that
        // initViews looks up.
        initViews();
        initListeners();
        initData();
    }

    public void initViews(){
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        titleView = (TextView) findViewById(R.id.common_title_tv);

        weekList = (ListView) this.findViewById(R.id.week_list);

        timePicker = (TimePicker) findViewById(R.id.reminder_time_picker);
        timePicker.setIs24HourView(true);

        backButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.project_team_set_reminder_time);

        backButton.setOnClickListener(this);

        weekList.setOnItemClickListener(this);
    }

    /**
     * Left empty, so this screen does nothing in the status-bar hook.
     */
    @Override
    protected void setStatusBarBg(Activity source) {
    }



    public void initListeners() {

    }

    public void initData(){
        remindTime = getIntent().getIntExtra("remindtime", 0);
        // Example: remindtime 30600 gives hour 8 and minute 510 - 480 = 30. Any leftover seconds
        // below a minute are dropped.
        hour = remindTime/3600;
        minute = remindTime/60-hour*60;
        timePicker.setCurrentTime(hour, minute);
        timePicker.setOnTimeChangedListener(this);

        String[] weeks = context.getResources().getStringArray(R.array.week_arrs);
        this.ruleIds = context.getResources().getIntArray(R.array.alert_rule_id);
        List<Week> data = new ArrayList<>();
        // Pairs the i-th week title with the i-th rule id, so alert_rule_id needs at least as many
        // entries as week_arrs.
        for (int i = 0, size = weeks.length; i < size; i++) {
            Week voice = new Week();
            voice.ruleId = ruleIds[i];
            voice.title = weeks[i];
            data.add(voice);
        }
        // Without extra_voice, the first rule id is preselected.
        rule = getIntent().getIntExtra("extra_voice", ruleIds[0]);
        initialRule = rule;
        adapter = new WeekAdapter(data);
        weekList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        LogUtil.info("SetReminderTimeActivity", "onClick -> view.id = %d", v.getId());
        if (v.getId() == R.id.common_back_btn) {
            onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes ruleIds directly because rows follow the same resource order.
        // Redrawing then moves the check mark.
        this.rule = ruleIds[position];
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hour, int minute, String amPm) {
        // Picker values replace the ones decoded from the intent.
        this.hour = hour;
        this.minute = minute;
    }

    @Override
    public void onBackPressed() {
        int rule = toAlertRuleValue(this.rule);
        int remindTime = TimeUtil.getRemindTime(hour, minute, rule);
        // The change test uses the raw hour and minute in seconds, so going back to 8:30 with the
        // same rule sets no result.
        boolean isTimeChanged = (hour * 3600 + minute * 60) != this.remindTime;
        boolean isRuleChanged = initialRule != this.rule;
        boolean isResultChanged = isTimeChanged || isRuleChanged;

        if (isResultChanged) {
            Intent data = new Intent();
            data.putExtra("rule", rule);
            data.putExtra("remindtime", remindTime);
            // Without this call, the caller gets the default RESULT_CANCELED and no data.
            this.setResult(RESULT_OK, data);
        }

        super.onBackPressed();
    }

    /**
     * Maps the selected rule id to its AlertRuleType value. The ids are the powers of two 1
     * through 64, for Monday through Sunday, and any other id gives 0.
     */
    private int toAlertRuleValue(int ruleId) {
        int value = 0;
        switch (rule){
            case 1:
                value = AlertRuleType.Monday.getValue();
                break;
            case 2:
                value = AlertRuleType.Tuesday.getValue();
                break;
            case 4:
                value = AlertRuleType.Wednesday.getValue();
                break;
            case 8:
                value = AlertRuleType.Thursday.getValue();
                break;
            case 16:
                value = AlertRuleType.Friday.getValue();
                break;
            case 32:
                value = AlertRuleType.Saturday.getValue();
                break;
            case 64:
                value = AlertRuleType.Sunday.getValue();
                break;
            default:
                break;
        }

        return value;
    }

    public class WeekAdapter extends BaseAdapter {    // 星期列表适配器
        private List<Week> weeks;
        private boolean hideChecks = false;//是否隐藏选择框

        public WeekAdapter(List<Week> weeks) {
            this.weeks = weeks;
            this.hideChecks = false;
        }

        @Override
        public int getCount() {
            return weeks.size();
        }

        @Override
        public Object getItem(int position) {
            return weeks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {

            super.notifyDataSetChanged();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Reuses convertView and the holder in its tag, so each recycled row is inflated only
         * once.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LogUtil.info("SetReminderTimeActivity", "getView->position = %d", position);
            WeekViewHolder holder;
            LinearLayout rowView = (LinearLayout) convertView;
            if (rowView == null) {
                holder = new WeekViewHolder();
                rowView = (LinearLayout) getLayoutInflater().inflate(R.layout.setting_notice_message_prompt, null);
                holder.nameView = (TextView) rowView.findViewById(R.id.settings_sound_name_tv);
                holder.checkView = (ImageView) rowView.findViewById(R.id.settings_sound_check_btn);
                rowView.setTag(holder);
            } else {
                holder = (WeekViewHolder) rowView.getTag();

            }

            Week week = this.weeks.get(position);
            holder.nameView.setText(week.title);

            // 设置选择框状态
            if (this.hideChecks) {
                holder.checkView.setVisibility(View.GONE);
            } else if (rule == week.ruleId) {
                // Only a row whose ruleId equals the current rule shows the check mark.
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setVisibility(View.GONE);
            }
            return rowView;
        }

        public class WeekViewHolder {
            TextView nameView;
            ImageView checkView;
        }
    }

    /**
     * One list row: its display title and the rule id it selects.
     */
    public class Week implements Serializable {
        private static final long serialVersionUID = 1L;
        public String title;//标题:周一\周二\周三…
        public int ruleId;//id

    }

    /** 配置左右滑动	 */
    @Override
    public boolean isEnableSildingFinishLayout() {
        return true;
    }
}
