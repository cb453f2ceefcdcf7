/*
 * Shows one member's task statistics: completed tasks, gold earned, on-time rate and a list of
 * gold records, plus the remaining and already-exchanged gold when the member is the signed-in
 * user. onCreate binds the views and the record adapter, asks the user DAO for the statistics, and
 * then registers this activity as an SDK callback listener. The answer arrives asynchronously in
 * onTaskStat, which fills in the views. onDestroy removes the listener.
 */
package com.sellelor.tasksdk.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.ui.ErrorHandler;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.callback.UserSettingCallbacks;
import com.sellelor.tasksdk.core.entity.TaskStatData;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.view.ListViewForScrollView;

import java.text.DecimalFormat;

public class AchieveActivity extends BaseActivity implements View.OnClickListener, UserSettingCallbacks.TaskStatCallback {
    private Context context;
    private Toolbar toolbar;
    private TextView titleView;
    private TextView titleRightView;
    private TextView tasksCountView;
    private TextView goldCountView;
    private TextView accuracyView;
    private ListViewForScrollView recordListView;
    private LinearLayout exchangeLayout;
    private TextView leftCountView;
    private TextView exchangedCountView;
    private Button exchangeButton;

    /**
     * Created in initAdapter before any data arrives; onTaskStat later replaces its contents with
     * the returned gold records.
     */
    private GoldRecordAdapter recordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_achieve);
        AppLog.info(simpleName, "onCreate");
        context = this;

        initToolbar();
        initViews();
        initAdapter();
        // The stats query is sent here, before registerListener, so the result is delivered only
        // through onTaskStat after registration.
        loadData();
        registerListener();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
        titleView = (TextView) findViewById(R.id.ts_common_title_tv);
        titleView.setText(R.string.ts_achieve_title);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initViews() {
        titleRightView = (TextView) findViewById(R.id.tv_title_right);
        tasksCountView = (TextView) findViewById(R.id.tv_tasks_count);
        goldCountView = (TextView) findViewById(R.id.tv_gold_count);
        accuracyView = (TextView) findViewById(R.id.tv_accuracy);

        recordListView = (ListViewForScrollView) findViewById(R.id.ts_common_list_view);

        exchangeLayout = (LinearLayout) findViewById(R.id.ll_exchange);
        leftCountView = (TextView) findViewById(R.id.tv_left_count);
        exchangedCountView = (TextView) findViewById(R.id.tv_exchanged_count);
        exchangeButton = (Button) findViewById(R.id.btn_exchange);

        exchangeButton.setOnClickListener(AchieveActivity.this);
    }

    private void initAdapter() {
        recordAdapter = new GoldRecordAdapter(context);
        recordListView.setAdapter(recordAdapter);
    }

    private void loadData() {
        // A missing extra yields -1, and the stats query below is still sent with that id.
        long userId = getIntent().getLongExtra("extra_member_id", -1L);
        // The exchange area is shown only when the id is real and equals the session user, so
        // other members' pages never show it.
        if ((userId == UserSession.getInstance().getUserId()) && (userId != -1L)) {
            exchangeLayout.setVisibility(View.VISIBLE);
        }
        TaskSdkManager.getInstance().getUserDao().queryTaskStat(userId);
    }

    private void registerListener() {
        TaskSdkManager.getInstance().addCallbackListener(this);
    }

    private void unregisterListener() {
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_exchange) {
            // The exchange button has no action.
        }
    }

    @Override
    public void onTaskStat(int callId, ReturnData<TaskStatData> ret) {
        AppLog.info(simpleName, "callId = %d, result = %s", callId, ret);
        // On failure only an error toast is shown and the views keep their layout defaults.
        if (!ret.isOk()) {
            AppLog.info(simpleName, "failed callId = %d, result = %s", callId, ret);
            ErrorHandler.showErrorToast(context, ret.getCode());
            return;
        }

        // All displayed values come from the first element of the result.
        TaskStatData stat = ret.getFirstData();
        titleRightView.setVisibility(View.VISIBLE);
        titleRightView.setText(getString(R.string.ts_achieve_can_give_golds,
                                         stat.toDonateGoldCount));
        tasksCountView.setText("" + stat.cmplTaskCount);
        goldCountView.setText("" + stat.acquiredGoldCount);

        exchangedCountView.setText(getString(R.string.ts_achieve_have_exchanged_gold,
                                             stat.exchangedGoldCount));

        // Remaining gold is acquired minus exchanged; for example, 120 acquired and 50 exchanged
        // shows 70.
        int leftCount = stat.acquiredGoldCount - stat.exchangedGoldCount;
        leftCountView.setText("" + leftCount);

        // Zero completed tasks is handled separately so the rate below never divides by zero.
        if (stat.cmplTaskCount == 0) {
            accuracyView.setText("0%");
        }
        else {
            // The rate is a percentage of completed tasks that were on time; for example, 7 of 9
            // gives 77.777…, which "0.0" formats as "77.8%".
            float v = stat.cmplOnTimeTaskCount * 100F / stat.cmplTaskCount;
            DecimalFormat df = new DecimalFormat("0.0");
            String s = df.format(v);
            accuracyView.setText(s + "%");
        }

        recordAdapter.setRecords(stat.goldRecordList);
        // The list is only revealed here and never hidden again, so an empty result leaves it in
        // its layout state.
        if (!stat.goldRecordList.isEmpty()) {
            recordListView.setVisibility(View.VISIBLE);
        }

        // Only a remaining count of exactly 0 dims and disables the button; any other value,
        // including a negative one, enables it.
        exchangeButton.setAlpha(leftCount == 0 ? 0.5f : 1.0f);
        exchangeButton.setEnabled(leftCount == 0 ? false : true);
    }

    @Override
    protected void onDestroy() {
        AppLog.info(simpleName, "onDestroy");
        // The callback listener is removed before the context is cleared, so no later onTaskStat
        // reaches a destroyed screen.
        unregisterListener();

        context = null;
        super.onDestroy();
    }
}
