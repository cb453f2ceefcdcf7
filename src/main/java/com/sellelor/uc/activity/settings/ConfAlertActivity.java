/*
 * Lets the user pick one value from a list: the meeting alert time (type 1) or the participant
 * join time (type 3), as chosen by the intent's extra_conf_properties_type. initViews loads the
 * value array and marks the row that matches the incoming value, and AlertAdapter shows the
 * matching labels with a check on selectedIndex. A tap saves the new value on a pool thread, the
 * alert time through SaveAlertTask and the join time through UpdateSettingTask. On success the
 * value goes back to the caller and the screen closes; on failure the previous row is checked
 * again. The saving flag allows only one save at a time.
 */
package com.sellelor.uc.activity.settings;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.settings.UserInfo;

public class ConfAlertActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    /**
     * Index of the checked row; it moves to the tapped row before the save starts and moves back
     * on failure.
     */
    private int selectedIndex;
    /**
     * Alert minutes, parallel to the conf_alert labels; a row position indexes both arrays.
     */
    private int[] intValues;
    /**
     * Join time values, parallel to the participant_join_des labels.
     */
    private String[] stringValues;
    /**
     * True while a save is running; taps are ignored until its result arrives.
     */
    private boolean saving;
    private AlertAdapter adapter;
    private TextView titleView;
    /**
     * 0 for alert minutes, 1 for join time strings; any type other than 3 keeps the default 0.
     */
    private int listType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc_setting_conf_alert);

        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.common_title_tv);
        View back = findViewById(R.id.common_back_btn);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
        // 180 is used when the caller passes no current alert minutes.
        int minute = getIntent().getIntExtra("extra_data", 180);
        int propertiesType = getIntent().getIntExtra("extra_conf_properties_type", 1);
        String participantJoinTime = getIntent().getStringExtra("extra_setting_participant_join_time");
        if (propertiesType == 1) {// 会议提醒
            titleView.setText(getString(R.string.setting_conf_alert));
            this.intValues = getResources().getIntArray(R.array.conf_alert_value);
            listType = 0;
        } else if (propertiesType == 3) {// 参会人员加入时间
            titleView.setText(R.string.uc_participant_join_time);
            this.stringValues = getResources().getStringArray(R.array.participant_join_value);
            listType = 1;
        }

        // If no value matches, selectedIndex keeps its default 0 and the first row shows as
        // checked.
        if (listType == 0) {
            for (int i = 0; i < intValues.length; i++) {
                if (minute == intValues[i]) {
                    selectedIndex = i;
                    break;
                }
            }
        } else {
            for (int i = 0; i < stringValues.length; i++) {
                // Calling equals on the array element means a null join time does not throw; it
                // simply matches nothing.
                if (stringValues[i].equals(participantJoinTime)) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        listView = (ListView) findViewById(R.id.listview);
        this.adapter = new AlertAdapter(propertiesType);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int which, long id) {
                // Taps on the checked row or during a save do nothing.
                if (which != selectedIndex && !saving) {
                    saving = true;
                    // The old index is kept so that either result path can restore it.
                    final int previousIndex = selectedIndex;
                    selectedIndex = which;
                    if (listType == 0) {
                        SaveAlertTask task = new SaveAlertTask();
                        task.previousIndex = previousIndex;
                        // The tapped row's minutes are the task's only parameter.
                        task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, intValues[which]);
                    } else {
                        ContentValues values = new ContentValues();
                        // The chosen join time string is passed under advance_hours.
                        values.put("advance_hours", stringValues[which]);
                        // On success the chosen join-time string goes back under the same key it
                        // came in with, and the screen closes; otherwise the previous row is restored.
                        // The task calls back on success only, so the failure is handled in
                        // notifyResult.
                        new UpdateSettingTask(0, value -> {
                            ReturnMessage message = (ReturnMessage) value;
                            if (message.isSuccess()) {// 修改入会时间成功
                                Intent intent = new Intent();
                                intent.putExtra("extra_setting_participant_join_time", stringValues[which]);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }) {
                            @Override
                            protected void notifyResult(ReturnMessage result) {
                                // Runs before the base class handling, so the flag and a failed
                                // selection are reset first.
                                saving = false;
                                if (result == null || !result.isSuccess()) {
                                    selectedIndex = previousIndex;
                                    adapter.notifyDataSetChanged();
                                }
                                super.notifyResult(result);
                            }
                        }.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, values);
                    }

                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            default:
                break;
        }

    }

    class AlertAdapter extends BaseAdapter {
        String[] items;

        public AlertAdapter(int propertiesType) {
            // Labels come from a different array than the values, so each label array must match
            // its value array in length and order.
            if (propertiesType == 1) {
                items = getResources().getStringArray(R.array.conf_alert);
            } else if (propertiesType == 3) {
                items = getResources().getStringArray(R.array.participant_join_des);
            }
        }

        @Override
        public int getCount() {
            // Any type other than 1 or 3 leaves items null, and the list is then empty.
            int count = 0;
            if (items != null) {
                count = items.length;
            }
            return count;
        }

        @Override
        public Object getItem(int i) {
            // getItem and getItemId carry no data; the click handler works only from the row
            // position.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AlertItemHolder holder = null;
            // A new row is inflated once and keeps its views in the tag; recycled rows reuse them.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.uc_setting_conf_alert_item, null);
                holder = new AlertItemHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.check = (ImageView) convertView.findViewById(R.id.imageview);
                convertView.setTag(holder);
            } else {
                holder = (AlertItemHolder) convertView.getTag();
            }

            holder.title.setText(items[position]);
            // The check is shown or hidden on every bind, because a recycled row may still show it
            // from an earlier position.
            if (position == selectedIndex) {
                holder.check.setVisibility(View.VISIBLE);
            } else {
                holder.check.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    class AlertItemHolder {
        TextView title;
        ImageView check;
    }

    class SaveAlertTask extends AsyncTask<Integer, Void, ReturnMessage> {
        int value;
        int previousIndex;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ReturnMessage doInBackground(Integer... params) {
            // Runs on the pool thread, so the server call and the local store stay off the main
            // thread.
            return saveAlertInterval(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage returnMessage) {
            onSaveResult(returnMessage);
        }

        protected ReturnMessage saveAlertInterval(Integer... params) {
            // Kept in a field for onSaveResult; AsyncTask makes fields written in doInBackground
            // visible in onPostExecute.
            value = params[0];
            ReturnMessage returnMessage = ServerApi.getInstance().updateConfAlertTime(value);
            // The local alert_interval_time is stored only after the server accepts the change.
            if (returnMessage.isSuccess()) {
                // 把配置的提醒时间存到本地
                ContentValues values = new ContentValues();
                values.put("alert_interval_time", params[0]);
                AppFactory.getSettingsDAO().setValuesFromMap(values);
            }
            return returnMessage;
        }

        protected void onSaveResult(ReturnMessage result) {
            // Runs on the main thread; after this, another tap can start a save.
            saving = false;
            if (result.isSuccess()) {
                adapter.notifyDataSetChanged();

                MyApplication application = MyApplication.getInstance();
                UserInfo user = application.getCurrentUser();
                if (user != null && user.config != null) {
                    // The in-memory user config is updated as well, but only when a current user
                    // and its config exist.
                    user.config.alertIntervalTime = value;
                }

                Intent intent = new Intent();
                // The new minutes go back under extra_data, the same key the screen read its
                // starting value from.
                intent.putExtra("extra_data", value);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // On failure the previous row is checked again and a toast is shown.
                selectedIndex = previousIndex;
                adapter.notifyDataSetChanged();
                DialogHelper.showToastWithContext(getString(R.string.common_operate_failure_msg), ConfAlertActivity.this, true);
            }
        }
    }

}
