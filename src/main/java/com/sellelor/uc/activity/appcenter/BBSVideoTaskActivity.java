/*
 * Drives one video sub-task screen: the user shoots or picks a video, BBSUploadService uploads it
 * in the background, and progress comes back as action_bbs_upload broadcasts that redraw the
 * thumbnail area. onCreate runs initViews, bindListeners, initTaskData and checkSubTask in that
 * order; checkSubTask reads showApproval, which initTaskData sets. After that it creates the
 * upload receiver and starts the locator. The fields mediaContent, videoUrl and waitingWifiUpload
 * are shared by the click handlers, activity results, the receiver and network changes, and
 * tvState's text also serves as the marker that shouldUploadVideo reads. Leaving the page either
 * submits the JSON from buildSubmitParams through SubmitFeedbackTask, with the outcome handled in
 * onSubmitResult, or navigates directly when nothing needs submitting.
 */
package com.sellelor.uc.activity.appcenter;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.VideoCaptureActivity;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ActivityUtil;
import com.sellelor.uc.base.util.BaiduLocator;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.PermissionUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;

import java.util.ArrayList;

import io.reactivex.functions.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BBS视频任务页面。
 */
public class BBSVideoTaskActivity extends BbsSubTaskBaseActivity {
    private ImageView ivThumb;
    private ImageView ivEmpty;
    private LinearLayout llShoot;
    private ImageView ivPlay;
    private TextView tvTip;
    private EditText etInfo;
    private View rlTips;
    private TextView tvState;
    private LinearLayout llReUpload;
    private LinearLayout llDel;
    private LinearLayout llContainer;
    /**
     * Video being shown or uploaded. Its media_down_url holds the server src, the path of a picked
     * or shot video, or the download URL set when an upload broadcast reaches 100 percent.
     * resetUploadState sets it to null.
     */
    private MediaContent mediaContent;
    /** 视频文件路径 */
    private String videoUrl;
    private BaiduLocator locationHelper;
    /** 是否等待WIFI网络上传视频，网络切换时据此开始上传 */
    private boolean waitingWifiUpload;
    /**
     * True when this instance was opened through showApprovalMode to view the approval record. It
     * hides the editing controls, makes navigateSubTask navigate without saving, stops
     * checkSubTask before pending uploads are shown, and keeps onDestroy from clearing
     * uploadingSubTaskId.
     */
    private boolean showApproval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_video_task);

        // Set before the init calls so that every later log line carries the class name.
        logTag = BBSVideoTaskActivity.class.getSimpleName();
        LogUtil.debug(logTag, "onCreate");
        initViews();
        bindListeners();
        initTaskData();
        checkSubTask();
        registerNetworkReceiver();
        // Storage read access is requested up front. If it is denied and still missing, a denied
        // toast is shown and finishActivitys(false) is called; any exception from that call is
        // only printed.
        new com.tbruyelle.rxpermissions2.RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean result) throws Exception {
                    if (!result && !PermissionUtil.hasStoragePermission()) {
                        LogUtil.d(logTag, "onCreate -> showDeniedToast(UCPermission" + ".REQ_CODE.STORAGE)");
                        PermissionUtil.showDeniedToast(7);
                        try {
                            MyApplication.getInstance().finishActivitys(false);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });
        // Started here so that buildUploadAttach and buildSubmitParams can read position and
        // address from this locator. Both of them create a locator if this field is null, and
        // onDestroy stops it.
        locationHelper = new BaiduLocator(this);
        locationHelper.start();
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.ivThumb = (ImageView)findViewById(R.id.iv_thumb);
        this.llShoot = (LinearLayout)findViewById(R.id.ll_shoot);
        this.ivPlay = (ImageView)findViewById(R.id.iv_play);
        this.etInfo = (EditText)findViewById(R.id.et_info);
        this.tvTip = (TextView)findViewById(R.id.tv_tip);
        this.tvState = (TextView)findViewById(R.id.tv_state);
        this.llReUpload = (LinearLayout)findViewById(R.id.ll_re_upload);
        this.llDel = (LinearLayout)findViewById(R.id.ll_del);
        this.llContainer = (LinearLayout)findViewById(R.id.ll_container);
        this.ivEmpty = (ImageView)findViewById(R.id.iv_empty);
        this.rlTips = findViewById(R.id.rl_tips);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // All four clicks go to onClick below, which calls super.onClick before switching on the
        // view id.
        this.ivPlay.setOnClickListener(this);
        this.llShoot.setOnClickListener(this);
        this.llDel.setOnClickListener(this);
        this.llReUpload.setOnClickListener(this);
    }

    @Override
    protected void initTaskData() {
        super.initTaskData();
        // A missing sub task is only logged here. checkSubTask runs next in onCreate and finishes
        // the activity for the same condition.
        if (subTask == null) {
            LogUtil.e(logTag, "initData -> get subTask error, this activity must finish. subTask id = "
                    + subTaskId);
            return;
        }

        // Records which sub task is on screen. onDestroy resets it to 0 unless this is an approval
        // instance.
        BBSUploadService.uploadingSubTaskId = subTaskId;

        // 查看审批记录
        showApproval = getIntent().getBooleanExtra("extra_show_approval", false);
        if(showApproval){
            bottomBar.setVisibility(View.GONE);
            auditView.setVisibility(View.VISIBLE);
            optionTxt.setVisibility(View.GONE);
            titleTxt.setText(R.string.bbs_approval_record);
            deleteBtn.setImageResource(R.drawable.common_backbtn);

            if (dateTxt != null) {
                dateTxt.setVisibility(View.VISIBLE);
                // English mode formats auditAt as, for example, "2020-01-31 09:05" and hides
                // optionBtn. Other languages use the Chinese pattern and set optionBtn to
                // INVISIBLE, so it still takes up its space in the layout.
                boolean isENMode = "en".equals(DeviceUtil2.getLanguage(activityContext));
                String format = isENMode ? "yyyy-MM-dd HH:mm" : "yyyy年MM月dd日 HH:mm";
                String time = TimeUtil.formatByPattern(format, subTask.auditAt);
                dateTxt.setText(getString(R.string.bbs_task_approval_time, time));
                optionBtn.setVisibility(isENMode ? View.GONE : View.INVISIBLE);
            }
        }

        // Shooting is enabled only when the task is not delayed and the server allows
        // modification. Input follows isDesc, and the field is enabled only in editable or
        // feedback mode.
        llShoot.setEnabled(!isDelayed && subTask.canModify);
        ActivityUtil.setInputEnabled(etInfo, subTask.isDesc);
        etInfo.setEnabled(isEditable || isFeedbackMode);
    }

    @Override
    protected void checkSubTask() {
        super.checkSubTask();
        // Covers the case where initTaskData returned early without a sub task.
        if (subTask == null) {
            LogUtil.e(logTag, "initTaskData -> get subTask error, this activity must finish. subTask id = "
                    + subTaskId);
            finish();
            return;
        }

        // 重新初始化上传状态，并开启广播监听
        if (isFeedbackMode) {
            resetUploadState();
            if (secondaryReceiver != null) {
                BroadcastHelper.registerCustomActionReceiver(secondaryReceiver, "action_bbs_upload");
            }
            // Only the first queued attachment is bound and shown.
            ArrayList<BBSUploadAttach> uploadAttaches = BBSUploadService.getAttaches(subTaskId);
            if (ListUtil.isEmpty(uploadAttaches)) {
                return;
            }

            BBSUploadAttach curAttach = uploadAttaches.get(0);
            bindUploadAttach(curAttach);
            showUploadProgress(curAttach);
            // A previously failed upload is put into the failed layout, with re-upload and delete
            // visible. No upload starts here.
            if (curAttach.isLastFailed) {
                LogUtil.debug(logTag, "initTaskData -> isLastFailed video, start to reupload, %s", curAttach);
                dismissNoNetDialog();
            }
            else {
                LogUtil.debug(logTag, "initTaskData -> is not LastFailed video");
            }
            return;
        }

        if (subTask.video == null) {
            resetUploadState();
        }
        else {
            // Rebuilds mediaContent from the server video. Duration is stored in seconds, and
            // buildSubmitParams multiplies it by 1000 when it sends the value back.
            mediaContent = new MediaContent();
            mediaContent.media_down_url = subTask.video.src;
            mediaContent.media_thumb = subTask.video.thumb;
            mediaContent.media_duration = subTask.video.duration / 1000; // ms => s
            mediaContent.media_type = ChatMediaType.MediaTypeVideo;
            setVideoThumb(mediaContent.media_thumb);

            llContainer.setVisibility(View.VISIBLE);
            ivPlay.setVisibility(View.VISIBLE);
            ivEmpty.setVisibility(View.GONE);
            llShoot.setVisibility(View.GONE);
            rlTips.setVisibility(View.VISIBLE);
            llDel.setVisibility(isEditable ? View.VISIBLE : View.GONE);
            llReUpload.setVisibility(View.GONE);
            etInfo.setText(subTask.video.description);
            // Editable tasks show the saved marker, which shouldUploadVideo later reads back from
            // tvState. Read-only tasks drop the input hint instead.
            if (isEditable) {
                showUploadSavedState();
            }
            else {
                etInfo.setHint(null);
            }
        }

        // Approval instances stop here, so queued uploads are never drawn over the record.
        if(showApproval){
            return;
        }

        // 如果是可编辑模式，并且存在未上传的附件，则显示上传的缩略图、进度和状态
        ArrayList<BBSUploadAttach> uploadAttaches = BBSUploadService.getAttaches(subTaskId);
        // A queued upload replaces the server video in the view, because bindUploadAttach
        // overwrites mediaContent, videoUrl and the description.
        if (isEditable && !ListUtil.isEmpty(uploadAttaches)) {
            BBSUploadAttach curAttach = uploadAttaches.get(0);
            bindUploadAttach(curAttach);
            showUploadProgress(curAttach);
            if (curAttach.isLastFailed) {
                LogUtil.debug(logTag, "initTaskData -> isLastFailed video, start to reupload, %s", curAttach);
                dismissNoNetDialog();
            }
            else {
                LogUtil.debug(logTag, "initTaskData -> is not LastFailed video");
            }
        }
    }

    /**
     * Rebuilds the view and mediaContent from a queued attachment: the loading layout, its
     * thumbnail, the description the service stored for that sub task, and its local path in
     * videoUrl. media_down_url is left unset, so buildUploadAttach falls back to videoUrl when the
     * same video is uploaded again.
     */
    private void bindUploadAttach(BBSUploadAttach attach) {
        showLoadingState();
        setVideoThumb(attach.thumb);
        etInfo.setText(BBSUploadService.getDesc(attach.subTaskId));
        videoUrl = attach.localPath;
        mediaContent = new MediaContent();
        mediaContent.media_thumb = attach.thumb;
        mediaContent.media_duration = attach.duration;
        mediaContent.media_filesize = attach.size;
        mediaContent.media_type = ChatMediaType.MediaTypeVideo;
    }

    private void registerNetworkReceiver() {
        // Creates the upload broadcast receiver. It is registered only in feedback or editable
        // mode, and onDestroy unregisters it whenever the field is non-null.
        secondaryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BBSUploadAttach attach =
                        (BBSUploadAttach)intent.getSerializableExtra("extra_bbs_upload_attach");
                // Only broadcasts that carry an attachment for this sub task are handled; all
                // others return.
                if (attach == null) {
                    return;
                }
                if (attach.subTaskId != subTaskId) {
                    return;
                }

                // 视频文件路径发生变化时，重置界面信息
                if (videoUrl != null && !videoUrl.equals(attach.localPath)) {
                    showLoadingState();
                    setVideoThumb(attach.thumb);
                    videoUrl = attach.localPath;
                    mediaContent = new MediaContent();
                    mediaContent.media_thumb = attach.thumb;
                    mediaContent.media_duration = attach.duration;
                    mediaContent.media_filesize = attach.size;
                    mediaContent.media_type = ChatMediaType.MediaTypeVideo;
                    mediaContent.media_down_url = videoUrl;
                }
                // resultCode 0 carries progress and 1 switches the view to the failed layout. Any
                // other code is ignored.
                switch (attach.resultCode) {
                // 后台上传进度信息
                    case 0:
                        showUploadProgress(attach);
                        // At 100 percent the download URL replaces the local path in
                        // media_down_url and the saved marker appears, so the next navigation can
                        // submit the video. If mediaContent is null, the progress text still
                        // updates but the layout stays as it is.
                        if (attach.percent >= 100) {
                            if (mediaContent != null) {
                                mediaContent.media_down_url = attach.downUrl;
                                tvTip.setVisibility(View.GONE);
                                ivPlay.setVisibility(View.VISIBLE);
                                ivEmpty.setVisibility(View.GONE);
                                rlTips.setVisibility(View.VISIBLE);
                                showUploadSavedState();
                                llDel.setVisibility(View.VISIBLE);
                                llReUpload.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case 1:
                        dismissNoNetDialog();
                        break;
                    default:
                        break;
                }
            }
        };
        if (isFeedbackMode || isEditable) {
            BroadcastHelper.registerCustomActionReceiver(secondaryReceiver, "action_bbs_upload");
        }
    }

    /**
     * Switches to the failed layout: the placeholder image replaces play, the tip shows the
     * failure text in red, the state text shows failure, and both delete and re-upload are
     * visible. confirmDeleteAttach treats a visible re-upload button as meaning that only the
     * local form needs clearing.
     */
    private void dismissNoNetDialog() {
        ivPlay.setVisibility(View.GONE);
        ivEmpty.setVisibility(View.VISIBLE);
        tvTip.setVisibility(View.VISIBLE);
        tvTip.setTextColor(getResources().getColor(R.color.grape_fruit));
        tvTip.setText(R.string.bbs_video_upload_fail);
        rlTips.setVisibility(View.VISIBLE);
        showUploadFailedState();
        llDel.setVisibility(View.VISIBLE);
        llReUpload.setVisibility(View.VISIBLE);
    }

    private void showUploadProgress(BBSUploadAttach uploadAttach) {
        // Worked example: percent 40 and size 1000 give 0.4, so the tip shows "400 B/1000 B"
        // (sizes with two decimals from KB up). The uploaded part is truncated to a long first.
        float percent = uploadAttach.percent / 100f;
        String sizePercent = StringUtil2.formatFileSize((long)(uploadAttach.size * percent), 2);
        String sizeTotal = StringUtil2.formatFileSize(uploadAttach.size, 2);
        String curSize = sizePercent + "/" + sizeTotal;
        tvTip.setTextColor(getResources().getColor(R.color.white));
        tvTip.setText(getString(R.string.bbs_uploading_with_progress, curSize));
    }

    /** 上传失败的提示信息 */
    private void showUploadFailedState() {
        tvState.setVisibility(View.VISIBLE);
        tvState.setText(R.string.uc_common_upload_failed);
        tvState.setTextColor(getResources().getColor(R.color.grape_fruit));
    }

    /** 上传成功的提示信息 */
    private void showUploadSavedState() {
        tvState.setVisibility(View.VISIBLE);
        // shouldUploadVideo compares tvState's text with this same string, so it also marks a
        // finished upload.
        tvState.setText(R.string.uc_common_saved);
        tvState.setTextColor(getResources().getColor(R.color.base_text_color_blue));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // 点击开始拍摄视频
            case R.id.ll_shoot:
                // The camera opens only when all four permissions are granted. On denial, the
                // first missing permission in the order camera, then location, otherwise audio,
                // picks which toast is shown.
                new com.tbruyelle.rxpermissions2.RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission
                                .ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest
                                .permission.RECORD_AUDIO)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean result) throws Exception {
                                if (result) {//granted
                                    startVideoCapture();
                                } else {
                                    if (!result && !PermissionUtil.hasCameraPermission()) {
                                        LogUtil.d(logTag, "registerReceiver -> showDeniedToast(UCPermission" +
                                                ".REQ_CODE.CAMERA)");
                                        PermissionUtil.showDeniedToast(6);
                                    } else if (!result && !PermissionUtil.hasLocationPermission()) {
                                        //为了能获取到位置信息需要授权
                                        LogUtil.d(logTag, "registerReceiver -> showDeniedToast(UCPermission" +
                                                ".REQ_CODE" +
                                                ".LOCATION)");
                                        PermissionUtil.showDeniedToast(2);
                                    } else {
                                        //为了能录音需要授权
                                        LogUtil.d(logTag, "registerReceiver -> showDeniedToast(UCPermission" +
                                                ".REQ_CODE" +
                                                ".RECORD_AUDIO)");
                                        PermissionUtil.showDeniedToast(3);
                                    }
                                }
                            }
                        });
                break;
            // 点击重新上传视频
            case R.id.ll_re_upload:
                // With no network the no-network dialog opens. Otherwise the loading layout is
                // shown and uploadVideo restarts the upload from the current mediaContent.
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    showNoNetDialog();
                }
                else {
                    showLoadingState();
                    uploadVideo();
                }
                break;
            // 点击删除视频
            case R.id.ll_del:
                confirmDeleteAttach();
                break;
            // 点击播放视频
            case R.id.iv_play:
                // Both the media record and the local path are passed. After an upload completes,
                // media_down_url holds the remote URL while videoUrl still holds the local path.
                playVideo(mediaContent, videoUrl);
                break;
            default:
                break;
        }
    }

    /** 删除前确认 */
    private void confirmDeleteAttach() {
        DialogInterface.OnClickListener listenerOk = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 根据自身状态决定是只删除UI或者服务器数据
                BBSUploadService.clearAttaches(subTaskId);
                waitingWifiUpload = false;
                // In feedback mode, or when the upload has failed, only the local form is reset.
                // Otherwise the delete action is set and navigateSubTask(-1) runs; it submits the
                // delete when shouldUploadVideo still sees a saved video.
                if (isFeedbackMode || llReUpload.getVisibility() == View.VISIBLE) {
                    resetUploadState();
                    LogUtil.debug(logTag, "delete video on UI. isRedoing = true");
                }
                else {
                    setDeleteAction();
                    navigateSubTask(-1);
                    LogUtil.debug(logTag, "delete video on Server. isRedoing = false");
                }
            }
        };

        DialogInterface.OnClickListener listenerCancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        String message = activityContext.getString(R.string.bbs_task_attach_delete_tip);
        DialogHelper.showShortCustomAlertMessage(null, message, activityContext, listenerOk, listenerCancel, false);
    }

    /** 重置界面信息 */
    private void resetUploadState() {
        // Clears both media fields. After this, shouldUploadVideo returns false, and
        // buildUploadAttach, which reads mediaContent, must wait until a new video is set.
        this.mediaContent = null;
        this.videoUrl = null;
        this.etInfo.setEnabled(isEditable || isFeedbackMode);
        this.etInfo.setText("");
        this.etInfo.setHint(R.string.bbs_video_task_input_desc_tip);

        this.llContainer.setVisibility(View.GONE);
        this.llShoot.setVisibility(View.VISIBLE);
        this.llReUpload.setVisibility(View.GONE);
        this.llDel.setVisibility(View.GONE);
        this.tvState.setVisibility(View.GONE);
        this.rlTips.setVisibility(View.GONE);
    }

    @Override
    protected void navigateSubTask(int hyper) {
        // 查看模式
        if(showApproval){
            BBSTaskHelper.getInstance().navigate(activityContext, hyper, subTask);
            return;
        }

        // 节流控制
        if (isSubmitting) {
            setUpdateAction();
            return;
        }

        // 无需提交时直接跳转
        if (!shouldUploadVideo() && null != subTask) {
            if (subTask.isDesc) {
                String desc = etInfo.getText().toString().trim();
                BBSUploadService.setDesc(this.subTaskId, desc);
            }

            // 检查是否有后台执行的上传任务
            if (handlePendingUpload(hyper)) {
                return;
            }

            // 基于Wifi策略，判断是否需要等待WIFI网络切换，然后继续上传视频
            resumeWaitingUpload();

            // 开始外部跳转
            BBSTaskHelper.getInstance().navigate(activityContext, hyper, subTask);
            setUpdateAction();
            return;
        }

        // isSubmitting is set before the task starts, so repeated taps take the early return
        // above. SubmitFeedbackTask reports back through onSubmitResult.
        isSubmitting = true;
        JSONArray params = buildSubmitParams();
        new BbsSubTaskBaseActivity.SubmitFeedbackTask(hyper).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, params);
    }

    /**
     * 检测是否有后台上传任务
     * 
     * @param hyper
     *            跳转参数
     * @return 有后台任务且用户选择延后跳转，返回true；否则都返回false。
     */
    private boolean handlePendingUpload(final int hyper) {
        ArrayList<BBSUploadAttach> attaches = BBSUploadService.getAttaches(this.subTaskId);
        // Only update actions with queued attachments show the prompt. Deletes and empty queues
        // return false, and the caller navigates immediately.
        if (ListUtil.isEmpty(attaches) || !isUpdateAction()) {
            return false;
        }
        onDataRefreshed();
        String message = activityContext.getString(R.string.uc_bbs_upload_video_tip);
        DialogInterface.OnClickListener listenerOk = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // 可以晚点跳转
                BBSTaskHelper.getInstance().navigate(activityContext, hyper, subTask);
            }
        };
        DialogInterface.OnClickListener listenerCancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        DialogHelper.showShortCustomAlertMessage(null, message, activityContext, listenerOk, listenerCancel, false);
        // Returns true whether the user later confirms or cancels; navigation happens only in the
        // confirm callback.
        return true;
    }

    /**
     * 检测是否有需要上传的视频
     * 
     * @return true表示需要提交，false不用提交（删除视频或者任务不可编辑）
     */
    private boolean shouldUploadVideo() {
        boolean shouldUploadVideo = false;
        // Feedback mode submits any uploaded video that shows the saved marker, without comparing
        // it with the server copy.
        if (isFeedbackMode) {
            shouldUploadVideo =
                    mediaContent != null && !TextUtils.isEmpty(mediaContent.media_down_url)
                            && tvState.getVisibility() == View.VISIBLE
                            && tvState.getText().equals(getString(R.string.uc_common_saved));
        }
        else {
            // 任务可编辑，并且存在待上传的视频，才需要提交。
            boolean hasVideoAttach =
                    isEditable && mediaContent != null && tvState.getVisibility() == View.VISIBLE
                            && tvState.getText().equals(getString(R.string.uc_common_saved));

            // 任务编辑保存模式，只有视频本身或者描述发生变更，才需要提交。
            boolean haveContent =
                    hasVideoAttach && subTask.video != null && isUpdateAction();
            // Example: in edit mode with a saved server video whose src equals media_down_url and
            // whose description is unchanged, both checks are false and nothing is submitted.
            // Editing only the text makes hasDescChanged true. Without a server video,
            // hasVideoAttach alone decides.
            if (haveContent) {
                boolean hasMediaChanged = mediaContent != null && !subTask.video.src.equals(mediaContent.media_down_url);
                boolean hasDescChanged = !etInfo.getText().toString().trim().equals(subTask.video.description);
                shouldUploadVideo = hasMediaChanged || hasDescChanged;// 视频变动，描述变动
            }
            else {
                shouldUploadVideo = hasVideoAttach;
            }
        }
        return shouldUploadVideo;
    }

    /** 恢复等待上传视频 */
    private void resumeWaitingUpload() {
        // A video still waiting for Wi-Fi is saved as a failed attachment before leaving, so
        // checkSubTask shows it with re-upload next time. Without location permission, a request
        // is made instead, and onRequestPermissionsResult saves the attachment when request code 2
        // comes back granted.
        if (waitingWifiUpload) {
            // 记录当前的位置信息
            if (PermissionUtil.hasLocationPermission()) {
                BBSUploadAttach attach = buildUploadAttach();
                attach.isLastFailed = true;

                BBSUploadService.saveAttach(attach);
            }
            else {
                PermissionUtil.requestLocationPermission(this);
            }
        }
    }

    @Override
    protected void onSubmitResult(ReturnMessage result, int hyper) {
        if (result.isSuccess()) {
            BBSTaskHelper.getInstance().releaseResources();// 释放附件资源
            // An update replaces subTask.video with the parsed response and navigates. A delete
            // clears the video and resets the form, and the page stays open.
            if (isUpdateAction()) {
                JSONObject jsonObject = (JSONObject)result.body;
                LogUtil.debug(logTag, "handleResult-> success, json = ", jsonObject.toString());
                subTask.video = BBSTaskHelper.parseVideo(jsonObject);
                BBSTaskHelper.getInstance().navigate(activityContext, hyper, subTask);
                LogUtil.debug(logTag, "handleResult -> submit task success");
            }
            else {
                subTask.video = null;// 清除视频
                resetUploadState();
                LogUtil.debug(logTag, "handleResult -> delete video success");
            }
        }
        else {
            LogUtil.e(logTag, "handleResult -> failure, invalid resultCode= %d", result.errorCode);
            ErrorHandler.showBbsTaskError(activityContext, result.errorCode, null);
            // On failure, hyper 0 closes the activity; any other value keeps the page open.
            if (hyper == 0) {
                finish();
            }
        }
        // The action is reset to update after every result, so the next navigation defaults to
        // saving.
        setUpdateAction();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 从图库中选取一个视频
            case 9:
                if (data == null) {
                    return;
                }
                @SuppressWarnings("unchecked")
                ArrayList<MediaContent> mediaContents =
                        (ArrayList<MediaContent>)data
                                .getSerializableExtra("picture_picken_media_content");
                // An empty list breaks and still reaches super.onActivityResult. Null data or a
                // null first item returns before it.
                if (mediaContents == null || mediaContents.isEmpty()) {
                    break;
                }
                mediaContent = mediaContents.get(0);
                if (mediaContent == null) {
                    LogUtil.e(logTag, "onActivityResult->choose video->mediaContent is null");
                    return;
                }
                llShoot.setVisibility(View.GONE);
                llContainer.setVisibility(View.VISIBLE);
                setVideoThumb(mediaContent.media_thumb);
                videoUrl = (mediaContent).media_down_url;
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            waitingWifiUpload = true;
                            showLoadingState();
                            // The wait tip shows "0" as the uploaded part before the formatted
                            // total size. No upload starts until onNetworkChanged sees Wi-Fi.
                            String sizePercent = "0";
                            String sizeTotal = StringUtil2.formatFileSize(mediaContent.media_filesize, 2);
                            String curSize = sizePercent + "/" + sizeTotal;
                            tvTip.setTextColor(getResources().getColor(R.color.white));
                            tvTip.setText(getString(R.string.bbs_uploading_wait_wifi, curSize));
                        }
                        else if (which == DialogInterface.BUTTON_POSITIVE) {
                            waitingWifiUpload = false;
                            showLoadingState();
                            uploadVideo();
                        }
                    }
                };
                // Off Wi-Fi, the same listener handles both buttons: the negative button waits for
                // Wi-Fi and the positive button uploads now. The return also skips
                // super.onActivityResult.
                if (!NetworkUtil.isWifiConnected(activityContext)) {
                    DialogHelper.showShortCustomAlertMessage(null,
                            getString(R.string.uc_upload_video_no_wifi_tip), activityContext, listener, listener, false);
                    return;
                }
                else {
                    waitingWifiUpload = false;
                    showLoadingState();
                    uploadVideo();
                }
                break;

            // 拍摄视频
            case 4:
                if (resultCode == RESULT_OK && data != null) {
                    mediaContent = (MediaContent)data.getSerializableExtra("extra_media_content");
                    // The capture screen's boolean extra decides between waiting for Wi-Fi and
                    // uploading at once. onNetworkChanged picks up the wait later.
                    waitingWifiUpload = data.getBooleanExtra("extra_show_no_wifi_alert", false);
                    if (mediaContent == null) {
                        LogUtil.e(logTag, "onActivityResult -> shoot video -> mediaContent is null");
                        return;
                    }
                    llContainer.setVisibility(View.VISIBLE);
                    setVideoThumb(mediaContent.media_thumb);
                    videoUrl = (mediaContent).media_down_url;
                    showLoadingState();
                    if (waitingWifiUpload) {
                        String sizePercent = "0";
                        String sizeTotal = StringUtil2.formatFileSize(mediaContent.media_filesize, 2);
                        String curSize = sizePercent + "/" + sizeTotal;
                        tvTip.setTextColor(getResources().getColor(R.color.white));
                        tvTip.setText(getString(R.string.bbs_uploading_wait_wifi, curSize));
                        LogUtil.debug(logTag, "onActivityResult -> is waiting wifi to upload video");
                    }
                    else {
                        uploadVideo();
                    }
                }

                else if (resultCode == 1) {
                    // Result code 1 asks for the four permissions again and reopens the camera if
                    // they are granted. Code 2 shows the camera start failure alert.
                    new com.tbruyelle.rxpermissions2.RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission
                            .ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest
                            .permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean result) throws Exception {
                            if (result) {//granted
                                startVideoCapture();
                            } else {
                                if (!result && !PermissionUtil.hasCameraPermission()) {
                                    LogUtil.d(logTag, "registerReceiver -> showDeniedToast(UCPermission" +
                                            ".REQ_CODE" +
                                            ".CAMERA)");
                                    PermissionUtil.showDeniedToast(6);
                                } else if (!result && !PermissionUtil.hasLocationPermission()) {
                                    //为了能获取到位置信息需要授权
                                    LogUtil.d(logTag, "registerReceiver -> showDeniedToast(UCPermission" +
                                            ".REQ_CODE" +
                                            ".LOCATION)");
                                    PermissionUtil.showDeniedToast(2);
                                } else {
                                    //为了能录音需要授权
                                    LogUtil.d(logTag, "registerReceiver -> showDeniedToast(UCPermission" +
                                            ".REQ_CODE" +
                                            ".RECORD_AUDIO)");
                                    PermissionUtil.showDeniedToast(3);
                                }
                            }
                        }
                    });
                }
                else if (resultCode == 2) {
                    DialogHelper.showAlertMessage(getString(R.string.uc_camera_shoot_start_failed),
                            getString(R.string.no_camera_open_permission_operation_tip), activityContext);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNetworkChanged(NetworkInfo info, Context context) {
        super.onNetworkChanged(info, context);

        // 此标志在切换到WIFI网络时使用一次，使用后立即重置。
        if (!waitingWifiUpload) {
            return;
        }
        // The flag is used once Wi-Fi connects. If the new network is not Wi-Fi, the wait
        // is kept and no upload starts.
        if (NetworkUtil.isWifiConnected(activityContext)) {
            waitingWifiUpload = false;
            LogUtil.debug(logTag, "upload -> now is wifi network, prepare upload video...");
            uploadVideo();
        }
    }

    /** 上传视频 */
    private void uploadVideo() {
        // The upload starts only after fine location is granted, because buildUploadAttach stamps
        // the attachment with the locator's position and address. The progress text is then primed
        // from the new attachment.
        new com.tbruyelle.rxpermissions2.RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) throws Exception {
                // 记录当前的位置信息
                if (result) {//granted
                    BBSUploadAttach attach = buildUploadAttach();
                    BBSUploadService.startUpload(activityContext, attach);

                    showUploadProgress(attach);
                    LogUtil.debug(logTag, "upload -> start to upload video, video path = %s", attach.localPath);
                } else {
                    PermissionUtil.showDeniedToast(2);
                    LogUtil.d(logTag, "upload -> failed, no location permission");
                }
            }
        });

    }

    @NonNull
    private BBSUploadAttach buildUploadAttach() {
        BBSUploadAttach attach = new BBSUploadAttach();
        attach.type = "video";
        attach.thumb = mediaContent.media_thumb;
        attach.localPath = TextUtils.isEmpty(mediaContent.media_down_url) ? videoUrl : mediaContent.media_down_url;
        attach.size = mediaContent.media_filesize;
        attach.duration = mediaContent.media_duration;
        attach.subTaskId = subTaskId;
        attach.subTask = subTask;

        // 记录当前的位置信息
        if (locationHelper == null) {
            locationHelper = new BaiduLocator(this);
        }
        // The returned Location is used directly, so the locator has to return one. The coordinate
        // type string is passed as given.
        Location location = locationHelper.getLocationFor("bd09ll");
        attach.latitude = location.getLatitude();
        attach.longitude = location.getLongitude();
        attach.address = locationHelper.getAddress();
        return attach;
    }

    /**
     * Shared layout for an upload in progress or waiting for Wi-Fi: the placeholder and tip are
     * visible, while every action button and the state text are hidden, so the video can't be
     * deleted, played or re-uploaded meanwhile.
     */
    private void showLoadingState() {
        llContainer.setVisibility(View.VISIBLE);
        ivPlay.setVisibility(View.GONE);
        tvTip.setVisibility(View.VISIBLE);
        llShoot.setVisibility(View.GONE);
        rlTips.setVisibility(View.GONE);
        llDel.setVisibility(View.GONE);
        llReUpload.setVisibility(View.GONE);
        tvState.setVisibility(View.GONE);
        ivEmpty.setVisibility(View.VISIBLE);
    }

    private void startVideoCapture() {
        DeviceUtil2.isRecordAudioAvailable(activityContext);
        Intent intent = new Intent(activityContext, VideoCaptureActivity.class);
        intent.putExtra("extra_record_time", 7200);
        // Request code 4 matches the shoot case in onActivityResult.
        startActivityForResult(intent, 4);
    }

    /**
     * 设置视频缩略图
     * 
     * @param base64Data
     */
    private void setVideoThumb(String base64Data) {
        Bitmap thumbBitmap = MediaUtil.getThumbFromBase64Data(base64Data);
        // When the Base64 data does not decode, the earlier thumbnail stays on screen.
        if (thumbBitmap == null) {
            LogUtil.e(logTag, "setVideoThumb->getThumbFromBase64Data -> thumb is null");
            return;
        }
        ivThumb.setImageBitmap(thumbBitmap);
    }

    /**
     * Builds a one-element array for SubmitFeedbackTask. id is sent only when the server video has
     * a uid, and file, source, duration and description are added only for the update action.
     */
    private JSONArray buildSubmitParams() {
        JSONArray array = new JSONArray();
        try {
            JSONObject obj = new JSONObject();
            if (null != subTask.video && !TextUtils.isEmpty(subTask.video.uid)) {
                obj.put("id", subTask.video.uid);
            }
            obj.put("action", actionType);
            if (actionType == "update") {
                obj.put("file_name", FileNameUtil.generateName() + ".mp4");
                obj.put("src", mediaContent.media_down_url);
                obj.put("duration", mediaContent.media_duration * 1000);// s => ms
                obj.put("description", etInfo.getText().toString().trim());

                // 记录当前的位置信息
                if (locationHelper == null) {
                    locationHelper = new BaiduLocator(this);
                }
                // Location, shoot time, address and thumb are added only when location permission
                // is held. Otherwise a permission request is made and the object is sent without
                // them.
                if (PermissionUtil.hasLocationPermission()) {
                    Location location = locationHelper.getLocationFor("bd09ll");
                    JSONObject objLoc = new JSONObject();
                    objLoc.put("latitude", location.getLatitude());
                    objLoc.put("longitude", location.getLongitude());
                    obj.put("location", objLoc);
                    obj.put("shoot_time", System.currentTimeMillis());// 使用当前时间作为拍摄时间
                    obj.put("address", locationHelper.getAddress());
                    obj.put("thumb", mediaContent.media_thumb);
                }else {
                    PermissionUtil.requestLocationPermission(this);
                }

            }
            array.put(obj);

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On touch-down outside the focused view, focus is cleared and the keyboard hidden before
        // normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View viewFocus = getCurrentFocus();
            if (ActivityUtil.isTouchOutside(viewFocus, ev)) {
                viewFocus.clearFocus();
                hideInputMethodPanel();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void showApprovalMode() {
        // Opens a new instance of this screen for the same sub task with the approval flag, which
        // initTaskData reads.
        Intent intent = new Intent(this, BBSVideoTaskActivity.class);
        intent.putExtra("extra_bbs_sub_task_id", subTaskId);
        intent.putExtra("extra_show_approval", true);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Approval instances leave uploadingSubTaskId alone, because they are opened from the
        // editing instance, which set it.
        if (!showApproval) {
            BBSUploadService.uploadingSubTaskId = 0;
        }

        if (locationHelper != null) {
            locationHelper.stop();
        }
        if (secondaryReceiver !=  null) {
            BroadcastHelper.unregisterLocalReceiver(secondaryReceiver);
        }
    }

    @Override
    public void onRequestPermissionsResult ( int requestCode , @NonNull String[] permissions , @NonNull int[]
            grantResults ) {
        super.onRequestPermissionsResult ( requestCode , permissions , grantResults );
        switch (requestCode){
            // 位置权限
            case 2:
                // A location grant while waiting for Wi-Fi saves the video as a failed attachment,
                // the same as resumeWaitingUpload does when permission is already held.
                if(waitingWifiUpload && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    BBSUploadAttach attach = buildUploadAttach();
                    attach.isLastFailed = true;

                    BBSUploadService.saveAttach(attach);
                }
                break;
        }
    }
}
