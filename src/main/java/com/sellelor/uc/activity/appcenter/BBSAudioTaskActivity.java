/*
 * Shows one audio sub-task and lets the user record, upload, delete and submit its audio.
 * checkSubTask reads subTask.audioUrl, feedback mode and any locally saved file, and from them
 * decides whether the recording panel or the playback bar is shown. A finished recording arrives
 * through onAudioFileSaved and is uploaded by UploadAudioTask, whose progress callback stores the
 * returned file id in uploadedSrc. navigateSubTask turns uploadedSrc and audioFile into a JSON
 * update or delete request, and onSubmitResult copies the server's attachment data back into
 * subTask before moving on. A call-state listener, registered in onStart and removed in onDestroy,
 * pauses recording while the phone rings and resumes it when the line is idle.
 */
package com.sellelor.uc.activity.appcenter;

import android.Manifest;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.base.util.PermissionUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.VoiceUtil;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;

import io.reactivex.functions.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音频子任务详情页面。
 */
public class BBSAudioTaskActivity extends BbsSubTaskBaseActivity implements BBSAudioBar.OnAudioBarListener,
        BBSAudioPanel.AudioPanelListener {

    private LinearLayout reUploadLayout;

    private LinearLayout deleteLayout;

    private TextView stateText;

    private BBSAudioBar audioBar;

    private BBSAudioPanel audioPanel;

    private View tipsView;

    /**
     * True when the sub-task has no server-side audio URL; recomputed on every checkSubTask call
     * and used to pick between the recording panel and the playback bar.
     */
    private boolean audioUrlEmpty;

    /**
     * Last recording saved on this device. It is set by onAudioFileSaved and cleared by a local
     * delete, and both re-upload and submit read its path.
     */
    private File audioFile;

    /**
     * File id reported by the upload at 100 percent. It is cleared at the start of every upload
     * and on a local delete, so an empty value means there is no finished upload to submit.
     */
    private String uploadedSrc;

    /**
     * Progress popup anchored to the audio panel; the upload task dismisses it when the upload
     * completes or fails.
     */
    private PopupWindow uploadPopup;

    private TelephonyManager telephonyManager;

    /**
     * Non-null only while registered, which lets registerPhoneStateListener ignore repeated
     * onStart calls.
     */
    private PhoneStateListener phoneListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_audio_task);
        logTag = BBSAudioTaskActivity.class.getSimpleName();
        LogUtil.i(logTag, "onCreate");

        // Views must be looked up before listeners are bound and before checkSubTask toggles their
        // visibility.
        initViews();
        bindListeners();
        initTaskData();
        checkSubTask();
        // The storage request is answered asynchronously; the consumer below runs once with the
        // combined result.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isGranted) throws Exception {
                onPermissionResult(isGranted);
            }

            public void onPermissionResult(Boolean isGranted) throws Exception {
                // A denial closes activities unless storage permission is held after all.
                if (!isGranted && !PermissionUtil.hasStoragePermission()) {
                    LogUtil.d(logTag, "onCreate -> showDeniedToast(UCPermission.REQ_CODE.STORAGE)");
                    PermissionUtil.showDeniedToast(7);
                    try {
                        MyApplication.getInstance().finishActivitys(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, but the null check in registerPhoneStateListener
        // makes every call after the first a no-op.
        registerPhoneStateListener();
    }

    @Override
    protected void initViews() {
        super.initViews();
        audioPanel = (BBSAudioPanel) findViewById(R.id.audio_panel);
        audioBar = (BBSAudioBar) findViewById(R.id.audio_bar);
        tipsView = findViewById(R.id.rl_tips);
        stateText = (TextView) findViewById(R.id.tv_state);
        reUploadLayout = (LinearLayout) findViewById(R.id.ll_re_upload);
        deleteLayout = (LinearLayout) findViewById(R.id.ll_del);
        // 显示重置按钮
        audioPanel.setShowResetBtn(true);
        // 设置最长录音时长，2 小时 = 7200000 毫秒
        audioPanel.setMaxRecTime(2 * 60 * 60 * 1000);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        audioBar.setOnAudioBarListener(this);
        audioPanel.setOnAudioPanelListener(this);
        deleteLayout.setOnClickListener(this);
        reUploadLayout.setOnClickListener(this);
    }

    @Override
    protected void initTaskData() {
        super.initTaskData();
        audioPanel.reset();
        audioBar.reset();
    }

    @Override
    protected void checkSubTask() {
        super.checkSubTask();
        if (subTask == null) {
            LogUtil.e(logTag, "initTaskData -> get subTask error, this activity must finish. subTask id = "
                    + subTaskId);
            finish(); // 获取任务为空，直接关闭页面
            return;
        }

        // Caches the server-audio check for this pass; it is recomputed on each call, including
        // after a delete.
        audioUrlEmpty = TextUtils.isEmpty(subTask.audioUrl);
        // Hides all optional views first so that each branch only turns on what it needs; a reset
        // after a delete would otherwise leave the old delete or re-upload controls showing.
        tipsView.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.GONE);
        reUploadLayout.setVisibility(View.GONE);
        stateText.setVisibility(View.GONE);

        if (audioUrlEmpty || isFeedbackMode) {
            /**
             * 音频未录制或者 Feedback 状态显示 audio panel
             */
            audioPanel.setEnabled(true);
            audioPanel.setVisibility(View.VISIBLE);
            audioBar.setVisibility(View.GONE);

            // 已录制的音频文件存在时直接显示录音文件
            if (audioFile != null && audioFile.exists()) {
                audioPanel.setVisibility(View.GONE);
                audioBar.setVisibility(View.VISIBLE);
                audioBar.setUrl(audioFile.getAbsolutePath());
                // The measured length is divided by 1000 with integer division, so 65400 becomes
                // 65.
                audioBar.setDuration(VoiceUtil.getVoiceDuration(audioFile.getAbsolutePath()) / 1000);
                tipsView.setVisibility(View.VISIBLE);
                showSavedStatus();
                deleteLayout.setVisibility(View.VISIBLE);
            }
        } else {
            /**
             * 音频已录制且非 Feedback 状态显示 audio bar
             */
            audioPanel.setEnabled(isEditable);
            audioPanel.setVisibility(View.GONE);
            audioBar.setVisibility(View.VISIBLE);
            audioBar.setUrl(subTask.audioUrl);
            // 设置音频条播放时长，由服务端返回
            audioBar.setDuration(subTask.audioDuration / 1000);

            if (isEditable) {
                tipsView.setVisibility(View.VISIBLE);
                showSavedStatus();
                deleteLayout.setVisibility(View.VISIBLE);
            }
        }

        // 已延期或子任务不可编辑时禁用录音按钮
        if (isDelayed || !subTask.canModify) {
            ImageView startRecView = audioPanel.getIcStartRec();
            if (startRecView != null) {
                startRecView.setEnabled(false);
            }
        }
    }

    @Override
    protected void showFeedbackMode() {
        // Stops playback before the base class switches to feedback mode.
        audioBar.stopVoice();
        super.showFeedbackMode();
    }

    @Override
    protected void showApprovalMode() {
        // Leaving mid-recording needs confirmation. Confirming discards the unsaved recording
        // through reset and then switches modes; cancelling keeps the current mode and the
        // recording.
        if (audioPanel.isInRecord()) {
            DialogHelper.showShortCustomAlertMessage(null,
                    activityContext.getString(R.string.uc_bbs_audio_not_saved_alert), activityContext,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            audioPanel.reset();
                            // The qualified super call reaches the base implementation from inside
                            // the anonymous listener; calling showApprovalMode here would run this
                            // override and show the dialog again.
                            BBSAudioTaskActivity.super.showApprovalMode();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }, false);
        } else {
            audioBar.stopVoice();
            super.showApprovalMode();
        }
    }

    private void registerPhoneStateListener() {
        if (phoneListener != null) {
            return;
        }

        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        phoneListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Call changes are ignored while the playback bar is showing instead of the panel.
                if (audioPanel.getVisibility() == View.GONE) {
                    LogUtil.i(logTag, "onCallStateChanged -> audioPanel is hidden, return");
                    return;
                }
                // Only idle and ringing are handled; any other state, such as an answered call,
                // falls to default and leaves the recorder as it is.
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        LogUtil.i(logTag, "onCallStateChanged -> CALL_STATE_IDLE");
                        audioPanel.recContinue(); // 继续录音
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        LogUtil.i(logTag, "onCallStateChanged -> CALL_STATE_RINGING");
                        audioPanel.recPause(); // 暂停录音
                        break;
                    default:
                        break;
                }
            }
        };

        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_del: { // delete audio task
                showDeleteConfirmDialog();
                break;
            }
            case R.id.ll_re_upload: {
                // The re-upload control is made visible only after a failed upload, and that
                // upload always started from audioFile's path.
                new UploadAudioTask(audioFile.getAbsolutePath()).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                break;
            }
        }
    }

    /**
     * 显示删除录音确认对话框
     */
    private void showDeleteConfirmDialog() {
        DialogHelper.showShortCustomAlertMessage(null, activityContext.getString(R.string.bbs_task_attach_delete_tip),
                activityContext, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (!isFeedbackMode && !TextUtils.isEmpty(subTask.audioUrl)) { // 删除已提交的录音
                            // Marks the next submission as a delete. Tag -1 keeps the page open:
                            // on success, onSubmitResult's delete branch refreshes in place, and
                            // on failure only tag 0 closes the page.
                            setDeleteAction();
                            navigateSubTask(-1);
                        } else {
                            // A recording that was never submitted is discarded locally: the file
                            // reference and upload id are dropped, both widgets are reset, and
                            // checkSubTask shows the recording panel again.
                            audioFile = null;
                            uploadedSrc = null;
                            audioPanel.reset();
                            audioBar.reset();
                            checkSubTask();
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }, false);
    }

    @Override
    protected void navigateSubTask(final int itemTag) {
        if (isSubmitting) { // 正在提交任务
            // A second navigation while a submit is pending is ignored apart from resetting the
            // action to update.
            setUpdateAction();
            return;
        }

        if (audioPanel.isInRecord()) { // 录音中未保存录音文件
            onDataRefreshed();
            DialogHelper.showShortCustomAlertMessage(null,
                    activityContext.getString(R.string.uc_bbs_audio_not_saved_alert), activityContext, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // 停止录音
                            audioPanel.destroy();
                            BBSTaskHelper.getInstance().navigate(activityContext, itemTag, subTask);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }, false);
            return;
        }

        // A visible re-upload control means the last upload failed, so the user is warned that the
        // audio is not saved before leaving.
        if (reUploadLayout.getVisibility() == View.VISIBLE) {
            onDataRefreshed();
            DialogHelper.showShortCustomAlertMessage(null,
                    activityContext.getString(R.string.uc_bbs_audio_save_failed_tip), activityContext, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            BBSTaskHelper.getInstance().navigate(activityContext, itemTag, subTask);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }, false);
            return;
        }

        // Decides whether a request is needed. In feedback mode it is skipped when nothing was
        // uploaded. For an update it is skipped when the page is not editable or nothing was
        // uploaded. For a delete it is skipped only when the page is not editable. Example:
        // editable, update action, uploadedSrc "abc" gives false, so the audio is submitted.
        if (isFeedbackMode ? TextUtils.isEmpty(uploadedSrc) :
                isUpdateAction() ? (!isEditable || TextUtils.isEmpty(uploadedSrc)) : !isEditable) {
            // 无需提交音频时直接跳转
            BBSTaskHelper.getInstance().navigate(activityContext, itemTag, subTask);
            setUpdateAction();
            return;
        }

        // 设置提交状态，防止重复提交任务
        isSubmitting = true;
        // 提交音频子任务
        JSONArray subTaskArray = new JSONArray();
        JSONObject subTaskObj = new JSONObject();
        try {
            // The attachment id, when known, tells the server which existing attachment to update
            // or delete.
            if (!TextUtils.isEmpty(subTask.attachId)) {
                subTaskObj.put("id", subTask.attachId);
            }
            if (isUpdateAction()) {
                subTaskObj.put("src", uploadedSrc);
                subTaskObj.put("file_name", FileNameUtil.generateName() + ".amr");
                // uploadedSrc is only ever set by an upload started from audioFile's path, so
                // audioFile is still set whenever an update reaches this line.
                subTaskObj.put("duration", VoiceUtil.getVoiceDuration(audioFile.getAbsolutePath()));
            } else {
                subTaskObj.put("action", "delete");
            }
            subTaskArray.put(subTaskObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The single-element array is passed as the task's parameter; the result comes back
        // through onSubmitResult with the same itemTag.
        new SubmitFeedbackTask(itemTag).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new JSONArray[]{subTaskArray});
    }

    @Override
    protected void onSubmitResult(ReturnMessage result, final int itemTag) {
        if (result.isSuccess()) {
            BBSTaskHelper.getInstance().releaseResources();
            // After a successful delete the page stays open: clearing audioUrl makes checkSubTask
            // show the recording panel again.
            if (isDeleteAction()) {
                // 删除录音后刷新界面
                subTask.audioUrl = null;
                checkSubTask();
                setUpdateAction();
                LogUtil.i(logTag, "handleResult -> delete audio success");
                return;
            }

            JSONObject json = (JSONObject) result.body;
            LogUtil.i(logTag, "handleResult-> success, json = ", json.toString());
            JSONArray dataArray = json.optJSONArray("data");
            if (dataArray != null) {
                // Each element overwrites the same fields, so with several entries the last one
                // wins.
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject attObj = dataArray.optJSONObject(i);
                    subTask.attachId = attObj.optString("id");
                    subTask.audioUrl = attObj.optString("src");
                    subTask.audioDuration = attObj.optInt("duration");
                }
            }
            BBSTaskHelper.getInstance().navigate(activityContext, itemTag, subTask);
            LogUtil.i(logTag, "handleResult -> submit task success");
        } else {
            LogUtil.e(logTag, "handleResult -> failure, invalid resultCode= %d", result.errorCode);
            ErrorHandler.showBbsTaskError(activityContext, result.errorCode, null);
            // On failure only tag 0 closes the page; other tags leave the user where they are.
            if (itemTag == 0) {
                finish();
            }
        }
        // Every completed submission, success or failure, returns the action to update for the
        // next one.
        setUpdateAction();
    }

    @Override
    public void onAudioFileSaved(File file) {
        // A missing or absent file is logged and ignored, so audioFile keeps its previous value.
        if (file == null || !file.exists()) {
            LogUtil.e(logTag, "onAudioSave -> failed, audio file is null or not exists!");
            return;
        }
        audioFile = file;
        // Uploading starts as soon as a recording is saved; there is no separate save step.
        new UploadAudioTask(file.getAbsolutePath()).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    @Override
    public void onPlayState(boolean isPlaying, boolean isPaused) {
        // Non-editable tasks never toggle the delete control. On editable tasks it is hidden while
        // audio plays and shown again when playback stops or pauses.
        if (!isEditable) {
            return;
        }

        if (isPlaying) {
            deleteLayout.setVisibility(View.GONE);
        } else {
            deleteLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlayProgress(int position, int duration, int percent) {

    }

    private void showSavedStatus() {
        stateText.setVisibility(View.VISIBLE);
        stateText.setText(R.string.uc_common_saved);
        stateText.setTextColor(getResources().getColor(R.color.base_text_color_blue));
    }

    private void showUploadFailedStatus() {
        stateText.setVisibility(View.VISIBLE);
        stateText.setText(R.string.uc_common_upload_failed);
        stateText.setTextColor(getResources().getColor(R.color.grape_fruit));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (telephonyManager != null && phoneListener != null) {
            // LISTEN_NONE stops call-state callbacks; clearing the field lets a later registration
            // proceed.
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            phoneListener = null;
        }
        audioPanel.destroy();
        audioBar.destroy();
    }

    /**
     * Uploads one file on the common thread pool. The transport callback runs in the background
     * and only publishes progress, so every UI change happens in onProgressUpdate on the main
     * thread.
     */
    public class UploadAudioTask extends AsyncTask<Void, Object, ReturnMessage> {

        String filePath;

        public UploadAudioTask(String filePath) {
            this.filePath = filePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing the id first means a failed upload never leaves an earlier file id to be
            // submitted.
            uploadedSrc = null;
            tipsView.setVisibility(View.VISIBLE);
            uploadPopup = DialogHelper.showProgressPopup(activityContext, audioPanel,
                    getString(R.string.bbs_uploading));
            uploadPopup.setOutsideTouchable(false);
        }

        @Override
        protected ReturnMessage doInBackground(Void... params) {
            return uploadFile(params);
        }

        protected ReturnMessage uploadFile(Void... params) {
            return FileTransportManager.instance().fsUpload(filePath, 0L, 8,
                    new FileTransportFS.FSUploadCallBack() {

                        @Override
                        public void callBack(long msgid, String sessionid, String from, int process, int percent,
                                             String file_id, String file_path) {
                            // Process 0 is a progress report and any other value is treated as
                            // failure. Progress is published as (0, percent, file id) and failure
                            // as (1).
                            if (process == 0) {// 进度上报
                                publishProgress(0, percent, file_id);

                            } else {// 传送失败
                                publishProgress(1);
                            }
                        }
                    });

        }

        @Override
        protected void onProgressUpdate(Object... values) {
            int status = (Integer) values[0];
            switch (status) {
                case 0: { // upload
                    int percent = (Integer) values[1];
                    // Intermediate percentages change nothing on screen; only 100 or more
                    // completes the upload and records the file id.
                    if (percent >= 100) {
                        uploadedSrc = (String) values[2];
                        uploadPopup.dismiss();
                        audioPanel.setVisibility(View.GONE);
                        audioBar.setVisibility(View.VISIBLE);
                        audioBar.reset();
                        audioBar.setUrl(filePath);
                        audioBar.setDuration(VoiceUtil.getVoiceDuration(filePath) / 1000);
                        showSavedStatus();
                        deleteLayout.setVisibility(View.VISIBLE);
                        reUploadLayout.setVisibility(View.GONE);
                        LogUtil.i(logTag, "FSUploadTask -> success, filePath = %s", filePath);
                    }
                    break;
                }
                case 1: {
                    // On failure the recording stays playable from the local path, and the
                    // re-upload control appears next to delete.
                    uploadPopup.dismiss();
                    audioPanel.setVisibility(View.GONE);
                    audioBar.setVisibility(View.VISIBLE);
                    audioBar.reset();
                    audioBar.setUrl(filePath);
                    audioBar.setDuration(VoiceUtil.getVoiceDuration(filePath) / 1000);
                    showUploadFailedStatus();
                    deleteLayout.setVisibility(View.VISIBLE);
                    reUploadLayout.setVisibility(View.VISIBLE);
                    LogUtil.e(logTag, "FSUploadTask -> failed, filePath = %s", filePath);
                    break;
                }
            }
        }
    }
}
