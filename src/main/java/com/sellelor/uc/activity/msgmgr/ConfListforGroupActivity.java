/*
 * Loads and lists the conferences for the group ID passed in the intent, covering the 180 days up
 * to now, and opens a conference's summary list when a row is tapped. onCreate binds the views and
 * listeners, then starts one GetConfListByGroupIdTask on a shared thread pool. The task runs the
 * request off the main thread. Back on the main thread it stops the loading animation, sets the
 * title, and either fills the adapter or shows an error prompt. The running task is kept in
 * curLoadTask so the back button can cancel it, and onDestroy nulls mContext, which the task
 * checks before touching any view.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.adapter.ConfListForgGroupAdapter;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过群组获取会议列表
 */
public class ConfListforGroupActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView backBtn;
    private TextView titleTV;
    public static final String TAG = "ConfListforGroupActivity";
    private Context mContext;
    private ListView confLV;

    RelativeLayout loadingLayout;
    // 获取组查询任务
    GetConfListByGroupIdTask curLoadTask;
    ViewGroup noConfListView;
    AnimationDrawable anim;

    private ConfListForgGroupAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conf_list_for_group);
        this.mContext = this;
        initView();
        initListener();
        processData();
    }

    private void initView() {
        // 返回按钮
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        // 标题
        titleTV = (TextView) findViewById(R.id.common_title_tv);

        // 读取数据等待动画
        loadingLayout = (RelativeLayout) findViewById(R.id.common_loading_area);
        ImageView loadingIV = (ImageView) loadingLayout.findViewById(R.id.common_progress_bar);
        // The progress image's background must be an AnimationDrawable or this cast throws; it is
        // started in onPreExecute and stopped in onPostExecute.
        anim = (AnimationDrawable) loadingIV.getBackground();

        // 加载无会议内容
        noConfListView = (ViewGroup) getLayoutInflater().inflate(R.layout.noconfsummary, null);
        TextView emptyContent = (TextView) noConfListView.findViewById(R.id.content);
        ImageView emptyImage = (ImageView) noConfListView.findViewById(R.id.no_conf_summary_image);
        emptyImage.setVisibility(View.GONE);

        emptyContent.setText(R.string.no_conf_list);


        // 会议列表
        confLV = (ListView) findViewById(R.id.conf_list);
        ViewGroup parentView = (ViewGroup) confLV.getParent();
        // Inserted at child index 2 of the list's parent so that it is part of the layout when
        // setEmptyView makes it visible.
        parentView.addView(noConfListView, 2);
        confLV.setEmptyView(noConfListView);
        // The adapter starts with an empty list, so the empty view shows until the task's result
        // arrives.
        mAdapter = new ConfListForgGroupAdapter(mContext, new ArrayList<Conference>());
        confLV.setAdapter(mAdapter);
    }

    private void initListener() {
        backBtn.setOnClickListener(this);
        confLV.setOnItemClickListener(this);

    }

    /**
     * process data
     */
    private void processData() {
        int grpId = getIntent().getIntExtra("extra_group_id", 0);
        // A missing extra yields 0, and any ID not above zero starts no task, so the title,
        // animation and list are never updated.
        if (grpId > 0) {
            new GetConfListByGroupIdTask(grpId).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                LogUtil.d(TAG, "cancelCurLoadTask");
                if (curLoadTask != null) {
                    // cancel(true) may interrupt the worker thread; a cancelled task runs
                    // onCancelled instead of onPostExecute, so no views are touched after leaving.
                    curLoadTask.cancel(true);
                }
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        if (mAdapter != null) {
            mAdapter = null;
        }
        // A null mContext tells a still-running task to skip its view updates in onPostExecute.
        mContext = null;
        confLV = null;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Conference conference = mAdapter.getItem(position);
        if (conference != null) {
            Intent intent = new Intent(mContext, ConfSummaryListActivity.class);
            Bundle b = new Bundle();
            b.putSerializable("extra_conference", conference);
            intent.putExtras(b);
            // Opened as a non-recurrent conference; the conference itself travels as a
            // Serializable inside the extras bundle.
            intent.putExtra("extra_is_recurrent", false);
            startActivity(intent);

        }
    }

    /**
     * 刷新列表，更新视图
     */
    private void refreshList(List<Conference> confList) {
        // A null list is replaced by an empty one, so the adapter always receives a list and the
        // empty view appears.
        List<Conference> confls = confList != null ? confList : new ArrayList<Conference>();
        mAdapter.update(confls);
    }

    private void showErrorMsg(int errorCode) {
        // Every failure shows the same network-timeout message with result code -1, whatever
        // errorCode is passed in.
        PromptUtil.showProgressResult(mContext, mContext.getString(R
                .string.login_network_timeout_msg), -1, null);
    }

    class GetConfListByGroupIdTask extends AsyncTask<Void, Void, ReturnMessage> {
        Dialog pDialog;
        int grpId;

        GetConfListByGroupIdTask(int grpId) {
            this.grpId = grpId;
        }

        @Override
        protected ReturnMessage doInBackground(Void... params) {
            int endTime = DateUtil.getCurrentTimeSeconds();
            // 180 days of 86,400 seconds each gives startTime = endTime - 15,552,000, so the
            // request covers roughly the last six months, with 200 passed as the final argument.
            int startTime = endTime - 180 * 24 * 60 * 60;
            return ConferenceMgrImpl.getInstance().requestConfListByGroupId(grpId, startTime, endTime, 200);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            super.onPostExecute(result);
            // mContext is null once onDestroy has run, so the views of a destroyed activity are
            // left alone.
            if (mContext != null) {
                if (pDialog != null) {
                    pDialog.dismiss();
                    pDialog = null;
                }
                titleTV.setText(getString(R.string.conf_history_list));
                loadingLayout.setVisibility(View.GONE);
                anim.stop();

                if (result.isSuccess()) {
                    // This is an unchecked cast; a successful result is expected to carry a List
                    // of Conference in its body.
                    List<Conference> mList = (List<Conference>) result.body;
                    refreshList(mList);
                } else {
                    showErrorMsg(result.errorCode);
                }

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The task registers itself here on the main thread as execution begins, so
            // curLoadTask only ever points at a task that has been started.
            curLoadTask = this;
            anim.start();
        }

        @Override
        protected void onCancelled() {
            // The reference is cleared only on cancel; after a normal finish curLoadTask still
            // points at the completed task, and cancelling a finished task has no effect.
            curLoadTask = null;
            super.onCancelled();
        }
    }
}
