package com.sellelor.uc.activity.appcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.external.common.FSDownloader;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.chat.VideoPlayActivity;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.biz.appcenter.BBSManager;
import com.sellelor.uc.biz.appcenter.BBSSubTask;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;
import com.sellelor.uc.biz.cloud.CloudFileManager;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.MediaContent;

import org.json.JSONArray;

import java.util.List;

/**
 * 应用助手子任务界面的基类: one step of a BBS task (text, image, audio, video, location, choice,
 * score, file). A subclass sets its layout, then calls initViews, bindListeners, initTaskData and
 * checkSubTask; it answers navigateSubTask (previous, next or 0 to close) by submitting its reply
 * with SubmitFeedbackTask and gets onSubmitResult back.
 * <p>
 * Modes: the reply of a task that may be changed is edited directly (isEditable); a rejected reply
 * is shown with its audit result (approval mode) and the redo button switches to a new reply
 * (feedback mode) and back.
 */
public abstract class BbsSubTaskBaseActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_SUB_TASK_ID = "extra_bbs_sub_task_id";

    protected static final String ACTION_UPDATE = "update";
    protected static final String ACTION_DELETE = "delete";

    protected String logTag = "BbsSubTaskBaseActivity";

    protected Activity activityContext;

    protected long subTaskId;

    protected BBSSubTask subTask;

    /** 可修改: not a preview, not expired, the server allows changes and the reply is not rejected */
    protected boolean isEditable;

    /** 重做模式: a new reply to a rejected sub task */
    protected boolean isFeedbackMode;

    /** 正在提交 */
    protected boolean isSubmitting;

    /** 任务已过期 */
    protected boolean isDelayed;

    /** 有未提交的修改 */
    protected boolean pendingSubmit;

    /** 提交动作: update or delete */
    protected String actionType = ACTION_UPDATE;

    protected boolean hasImage;

    // title bar
    protected TextView titleTxt;
    protected TextView dateTxt;
    protected ImageView deleteBtn;
    protected View optionBtn;
    protected TextView optionTxt;

    // sub task header
    protected TextView subTaskTitleView;
    protected TextView numberTextView;
    protected TextView descTextView;
    protected LinearLayout descLayout;
    protected View arrowView;
    protected View auditView;

    // bottom bar: previous, next, redo
    protected View bottomBar;
    protected Button btnPre;
    protected Button btnNext;
    protected Button btnRedo;

    /** 子类的第二个广播接收器(上传进度等) */
    protected BroadcastReceiver secondaryReceiver;

    /** 下载网络文件到本地 */
    protected FSDownloader fileResolver = new FSDownloader() {
        @Override
        public int download(String urlString, String savePath) {
            return ServerApi.getInstance().downloadFile(urlString, savePath).errorCode;
        }

        @Override
        public byte[] download(String urlString) {
            return null;
        }

        @Override
        public void updateMaxFileSize(int maxFileSize) {
        }
    };

    private Dialog progressDialog;

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            onNetworkChanged(cm == null ? null : cm.getActiveNetworkInfo(), context);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
        dismissProgress();
        super.onDestroy();
    }

    protected void initViews() {
        titleTxt = (TextView) findViewById(R.id.common_title_tv);
        dateTxt = (TextView) findViewById(R.id.tv_date);
        deleteBtn = (ImageView) findViewById(R.id.common_back_btn);
        optionBtn = findViewById(R.id.common_option_btn);
        optionTxt = (TextView) findViewById(R.id.common_option_tv);
        subTaskTitleView = (TextView) findViewById(R.id.tv_title);
        numberTextView = (TextView) findViewById(R.id.tv_num);
        descTextView = (TextView) findViewById(R.id.tv_desc);
        descLayout = (LinearLayout) findViewById(R.id.ll_desc);
        arrowView = findViewById(R.id.arrow);
        auditView = findViewById(R.id.ibroad_audit);
        bottomBar = findViewById(R.id.ll_bottom_bar);
        btnPre = (Button) findViewById(R.id.btn_pre);
        btnNext = (Button) findViewById(R.id.btn_next);
        btnRedo = (Button) findViewById(R.id.btn_redo);
    }

    protected void bindListeners() {
        setClickListener(deleteBtn);
        setClickListener(btnPre);
        setClickListener(btnNext);
        setClickListener(btnRedo);
    }

    private void setClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    /**
     * 读取子任务: the id comes with the intent, the sub task from the loaded task (BBSTaskHelper).
     */
    protected void initTaskData() {
        subTaskId = getIntent().getLongExtra(EXTRA_SUB_TASK_ID, 0L);
        subTask = BBSTaskHelper.getInstance().findSubTask(subTaskId);
        isDelayed = BBSTaskHelper.getInstance().getExpired();
        if (subTask == null) {
            LogUtil.e(logTag, "initTaskData -> no sub task of id %d", subTaskId);
        }
    }

    protected void initData() {
        initTaskData();
    }

    /**
     * 刷新子任务的状态和公共界面: title, number, description, buttons and audit result.
     */
    protected void checkSubTask() {
        if (subTask == null) {
            return;
        }
        BBSTaskHelper helper = BBSTaskHelper.getInstance();
        isEditable = !helper.getPreview() && !isDelayed && subTask.canModify && !subTask.isRejected();

        if (titleTxt != null && !TextUtils.isEmpty(subTask.title)) {
            titleTxt.setText(subTask.title);
        }
        if (subTaskTitleView != null) {
            subTaskTitleView.setText(subTask.title);
        }
        if (descTextView != null && !TextUtils.isEmpty(subTask.description)) {
            descTextView.setText(subTask.description);
        }
        List<BBSSubTask> subTasks = helper.getSubTasks();
        if (numberTextView != null && subTasks != null) {
            numberTextView.setText((subTasks.indexOf(subTask) + 1) + "/" + subTasks.size());
        }
        if (btnPre != null && btnNext != null && btnRedo != null) {
            helper.updateButtons(btnPre, btnNext, btnRedo, subTask);
            if (isFeedbackMode) {
                btnRedo.setText(R.string.bbs_approval_record);
            }
        }
        if (auditView != null) {
            if (isFeedbackMode) {
                auditView.setVisibility(View.GONE);
            } else {
                helper.showAuditResult(auditView, subTask);
            }
        }
    }

    /**
     * 显示审批结果(原回复): leaves feedback mode. Subclasses keep their input first.
     */
    protected void showApprovalMode() {
        isFeedbackMode = false;
        checkSubTask();
    }

    /**
     * 重做: a new reply to the rejected sub task.
     */
    protected void showFeedbackMode() {
        isFeedbackMode = true;
        checkSubTask();
    }

    /**
     * @param direction R.id.btn_pre, R.id.btn_next or 0 (close)
     */
    protected abstract void navigateSubTask(int direction);

    protected abstract void onSubmitResult(ReturnMessage result, int direction);

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_pre || id == R.id.btn_next) {
            navigateSubTask(id);
        } else if (id == R.id.common_back_btn) {
            navigateSubTask(0);
        } else if (id == R.id.btn_redo) {
            if (isFeedbackMode) {
                showApprovalMode();
            } else {
                showFeedbackMode();
            }
        }
    }

    protected void setUpdateAction() {
        actionType = ACTION_UPDATE;
    }

    protected void setDeleteAction() {
        actionType = ACTION_DELETE;
    }

    protected boolean isUpdateAction() {
        return ACTION_UPDATE.equals(actionType);
    }

    protected boolean isDeleteAction() {
        return ACTION_DELETE.equals(actionType);
    }

    /**
     * 附件已载入界面 (e.g. the images of an image task are in their adapter); the description can
     * now be laid out.
     */
    protected void onImageLoaded() {
    }

    /**
     * 数据已刷新, a submit will not follow (e.g. a question is shown first): ends the submitting state.
     */
    protected void onDataRefreshed() {
        isSubmitting = false;
        dismissProgress();
    }

    protected void showProgress() {
        dismissProgress();
        progressDialog = DialogHelper.showProgressMessage(getString(R.string.common_sending_msg), this, null);
    }

    protected void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    protected void showNoNetDialog() {
        DialogHelper.showToastWithContext(getString(R.string.common_network_error_msg), this, false);
    }

    /**
     * 网络变化; subclasses resume their uploads here.
     */
    protected void onNetworkChanged(NetworkInfo info, Context context) {
        LogUtil.debug(logTag, "onNetworkChanged -> %s", info);
    }

    /**
     * 打开本地或网络文件(附件)
     */
    protected void openDocument(String url, String fileName, long fileSize) {
        DocumentInfo document = new DocumentInfo();
        document.url = url;
        document.title = fileName;
        document.size = fileSize;
        IntentUtil.openFileReceive(this, document);
    }

    /**
     * 打开云库文件(json描述)
     */
    protected void openUrl(String fileJson) {
        CloudFileManager.getInstance().previewFile(this, fileJson);
    }

    /**
     * 播放视频; videoUrl is used when the content has no download url.
     */
    protected void playVideo(MediaContent mediaContent, String videoUrl) {
        if (mediaContent == null) {
            return;
        }
        if (TextUtils.isEmpty(mediaContent.media_down_url) && !TextUtils.isEmpty(videoUrl)) {
            mediaContent.media_down_url = videoUrl;
        }
        Message message = new Message();
        message.content = mediaContent;
        Intent intent = new Intent(this, VideoPlayActivity.class);
        intent.putExtra("extra_message", message);
        startActivity(intent);
    }

    /**
     * 提交子任务回复: params[0] is the reply (attachs); the result goes to onSubmitResult with the
     * direction given here. isSubmitting ends when the result is in.
     */
    protected class SubmitFeedbackTask extends AsyncTask<JSONArray, Void, ReturnMessage> {
        private final int direction;

        public SubmitFeedbackTask(int direction) {
            this.direction = direction;
        }

        @Override
        protected void onPreExecute() {
            isSubmitting = true;
            showProgress();
        }

        @Override
        protected ReturnMessage doInBackground(JSONArray... params) {
            JSONArray attachs = params != null && params.length > 0 ? params[0] : new JSONArray();
            return BBSManager.getInstance().submitBBSSubTask(subTask.taskId, subTask.id, subTask.replyId,
                    subTask.subTaskReplyId, attachs);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            isSubmitting = false;
            dismissProgress();
            if (activityContext == null || isFinishing()) {
                return;
            }
            onSubmitResult(result, direction);
        }
    }
}
