/*
 * Shows one meeting summary read-only. onCreate binds the views and reads a ConfSummary from the
 * launching intent. If one is present, it starts LoadSummaryTask on a shared thread pool, which
 * fetches details by the summary's summaryId through ConferenceManager2. The task shows a progress
 * dialog before the query. On the main thread it then either fills the subject, time, creator and
 * HTML content views from the returned ConfTimeRange, or shows a network timeout message.
 * onDestroy cancels the task and clears the context and summary the task relies on.
 */
package com.sellelor.uc.activity.conf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.conf.ConfSummary;
import com.sellelor.uc.biz.conf.ConfTimeRange;
import com.sellelor.uc.biz.conf.ConferenceManager2;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;

/**
 * 会议纪要详情，仅展示会议纪要内容详情，不提供操作入口，如：编辑
 *
 */
public class ConfSummaryInfoActivity extends BaseActivity implements View.OnClickListener
{

    private static final String TAG = "ConfSummaryInfoActivity";

    /**
     * 上下文信息
     */
    private Context context;

    /**
     * 标题布局
     */
    private RelativeLayout titleLayout;

    /**
     * 标题名称
     */
    private TextView titleTV;

    /**
     * 返回按钮
     */
    private ImageView backButton;

    /**
     * 会议纪要名称名称
     */
    private TextView subjectTV;

    /**
     * 会议纪要时间名称
     */
    private TextView timeTV;

    /**
     * 会议纪要内容
     */
    private WebView contentWV;

    /**
     * 会议纪要创建时间
     */
    private TextView createTimeTV;

    /**
     * 会议纪要
     */
    private ConfSummary summary;

    /**
     * 查询会议纪要详情的任务
     */
    private LoadSummaryTask loadSummaryTask;

    /**
     * Views must be found before listeners and data use them; the task started in initData
     * delivers its result only after onCreate returns, so configWebViews still runs before any
     * content is loaded.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogUtil.info(TAG, "onCreate");

        setContentView(R.layout.conf_summary_info); // 设置layout
        context = this;
        initViews();
        initListener();
        initData();
        configWebViews();
    }

    private void initListener()
    {
        LogUtil.info(TAG, "initListener");
        backButton.setOnClickListener(this);
    }

    private void initViews()
    {
        LogUtil.info(TAG, "initViews");

        // find layout
        titleLayout = (RelativeLayout)findViewById(R.id.conf_detail_title);

        // back button and title
        backButton = (ImageView)titleLayout.findViewById(R.id.common_back_btn);
        backButton.setVisibility(View.VISIBLE);
        titleTV = (TextView)findViewById(R.id.common_title_tv);
        titleTV.setText(getString(R.string.conf_summary_info_title));

        // subject textView
        subjectTV = (TextView)findViewById(R.id.conf_summary_info_subject_body);

        // time textView
        timeTV = (TextView)findViewById(R.id.conf_summary_info_time_body);

        // content webView
        contentWV = (WebView)findViewById(R.id.question_wv);

        // create time textView
        createTimeTV = (TextView)findViewById(R.id.conf_summary_create_time_content);

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initData()
    {

        Intent intent = getIntent();
        // Null when the extra is absent; then no query runs and the views keep what the layout
        // gives them.
        summary = (ConfSummary)intent.getSerializableExtra("extra_conference_summary");
        LogUtil.info(TAG, "mconfSummary = %s", String.valueOf(summary));

        // 加载项目纪要详情
        if (summary != null)
        {
            loadSummaryTask = new LoadSummaryTask();
            // Runs on the shared COMMON_THREAD_POOL rather than AsyncTask's default serial
            // executor.
            loadSummaryTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configWebViews()
    {
        LogUtil.info(TAG, "configWebViews");

        // webView support javaScript
        contentWV.getSettings().setJavaScriptEnabled(true);

        // 设置编码格式
        contentWV.getSettings().setDefaultTextEncodingName("utf-8");
        contentWV.setBackgroundColor(getResources().getColor(R.color.base_bg_white));

        // 设置自适应屏幕
        contentWV.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // The fixed-width font size is a dimension resolved to whole pixels.
        contentWV.getSettings().setDefaultFixedFontSize(getResources().getDimensionPixelOffset(R.dimen.LargeTextSize));

        // 设置隐藏滚动条
        contentWV.setHorizontalScrollBarEnabled(false);
        contentWV.setVerticalScrollBarEnabled(false);

    }

    protected void onDestroy()
    {
        LogUtil.info(TAG, "onDestroy");
        if (loadSummaryTask != null)
        {
            // cancel(false) lets a running query finish but stops AsyncTask from calling
            // onPostExecute, so configureUi never touches views or the cleared context after
            // destroy.
            loadSummaryTask.cancel(false);
            loadSummaryTask = null;
        }
        this.context = null;
        this.summary = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        LogUtil.debug(TAG, "onClick -> view.id = %d", v.getId());
        int viewId = v.getId();

        if (viewId == R.id.common_back_btn)
        {
            onBackPressed();
        }

    }

    @Override
    public boolean isEnableSildingFinishLayout()
    {
        return false;
    }

    private void showTimeoutToast(int errorCode)
    {
        // Shows the same network timeout message with result code -1 whatever failure occurred.
        DialogHelper.showProgressResultCode(context, context.getString(R.string.login_network_timeout_msg), -1, null);
    }

    /**
     * 配置UI
     * 
     */
    private void configureUi(ConfTimeRange summaryInfo)
    {
        // Any exception while filling the views is logged, and the views already set stay as they
        // are.
        try
        {
            // 若事务信息存在,则更新标题名称,描述信息,描述中的图片
            if (summaryInfo != null)
            {
                LogUtil.info(TAG, "configureUi -> info = %s,info.taskDesc = %s", summaryInfo.toString(), summaryInfo.remark);

                // The creator is looked up in the contact cache using the range's repeatType
                // value; the label below shows its name with endTime when isEndAfterStart() is
                // true, else startTime.
                Contacter contacter = ContacterCache.getInstance().fetchContacter(summaryInfo.repeatType);

                // 项目纪要名称
                subjectTV.setText(getString(R.string.project_team_summary_title) + StringUtil2.nullToEmpty(summaryInfo.title));

                // 项目纪要时间
                timeTV.setText(getString(R.string.project_team_summary_time) + formatTime(context, summaryInfo.updateTime));

                // 创建者以及创建时间
                createTimeTV.setText(String.format(getString(R.string.chatoption_summary_info_create_label), contacter.name, formatTime(context, summaryInfo.isEndAfterStart() ? summaryInfo.endTime : summaryInfo.startTime)));

                contentWV.setVisibility(View.VISIBLE);
                // The range's location field carries the HTML body; null becomes empty so trim()
                // below cannot fail.
                String viewBodyHtml = StringUtil2.nullToEmpty(summaryInfo.location);

                // 没有配置样式的内容 默认配置一个
                if (!viewBodyHtml.trim().startsWith("<style>"))
                {
                    // Only content that, after trimming, does not already begin with <style> gets
                    // this default: "<p>Hi</p>" becomes this style block followed by "<p>Hi</p>",
                    // while "  <style>p{}</style>..." is kept as is.
                    String style = "<style>* {font-size:16px;line-height:20px;color:#3B4F61;word-break:break-all;} img {max-width:310px;} </style>";
                    viewBodyHtml = style + viewBodyHtml;
                }

                // Escaped through StringUtil2 before loadData, with the charset named in the MIME
                // type so non-ASCII text is decoded as UTF-8.
                contentWV.loadData(StringUtil2.escapeForWebView(viewBodyHtml), "text/html; charset=UTF-8", null);
            }
            else
            {
                LogUtil.warn(TAG, "summary info is null");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.error(TAG, "configureUi -> error!" + e.getMessage());
        }
    }

    /**
     * 
     * 格式化时间
     */
    private String formatTime(Context context, long time)
    {
        // Joins the date part and the clock part of the same timestamp with one space, both
        // formatted by TimeUtil for this context.
        StringBuilder sb = new StringBuilder();
        sb.append(TimeUtil.formatDate(context, time, false, true));
        sb.append(" ");
        sb.append(TimeUtil.formatTime(time, false, context));
        return sb.toString();
    }

    @Override
    protected void setStatusBarBg(Activity ac)
    {

    }

    /**
     * 该任务用于查询项目组纪要详情
     * 
     */
    class LoadSummaryTask extends AsyncTask<Void, Void, ReturnMessage>
    {
        /**
         * Created in onPreExecute and dismissed once the result arrives; nulled afterwards so it
         * is dismissed at most once.
         */
        Dialog progressDialog;

        protected ReturnMessage queryDetail(Void... params)
        {
            ReturnMessage rm = new ReturnMessage();

            // Reads the activity's summary on the worker thread; initData starts the task only
            // when summary is non-null.
            long summaryId = ConfSummaryInfoActivity.this.summary.summaryId;

            LogUtil.info(TAG, "start query summary detail info,   summaryId = %d", summaryId);

            rm = ConferenceManager2.getInstance().queryConf(summaryId);

            return rm;
        }

        protected void showResult(ReturnMessage result)
        {
            super.onPostExecute(result);

            // 关闭进度框
            if (progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // 查询成功
            if (result.isSuccess() && result.body != null)
            {
                LogUtil.info(TAG, "query summary detail success");

                // 更新UI
                ConfTimeRange summaryInfo = (ConfTimeRange)result.body;

                configureUi(summaryInfo);
            }
            else
            {
                // Reached for a failed result and for a successful one with no body.
                LogUtil.error(TAG, "query summary detail failed, error code = %d", result.errorCode);
                showTimeoutToast(result.errorCode);
            }
        }

        @Override
        protected ReturnMessage doInBackground(Void... params)
        {
            // Runs on the background thread, so queryDetail must not touch views.
            return queryDetail(params);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            String progressMsg = context.getString(R.string.common_waiting_msg);
            // Runs on the main thread before the query starts, so the dialog is visible while
            // doInBackground works.
            progressDialog = DialogHelper.showProgressMessage(progressMsg, context, null);
        }

        @Override
        protected void onPostExecute(ReturnMessage result)
        {
            // AsyncTask calls this on the main thread only if the task was not cancelled.
            showResult(result);
        }
    }

}
