/*
 * Uploads subtask attachments one intent at a time on an IntentService worker and reports progress
 * as local broadcasts with the action action_bbs_upload. startUpload records the attachment in the
 * static per-subtask map, clears the stop flag and starts the service. onHandleIntent hands the
 * file to FileTransportManager. Its callback updates the stored progress and marks failures. For
 * finished videos that the video screen is not handling, it also submits the video itself.
 * stopUpload sets the shared stop flag, empties both static maps and cancels the last transfer;
 * later intents and callbacks stop the service when they see the flag.
 */
package com.sellelor.uc.activity.appcenter;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.NotificationHelper;
import com.sellelor.uc.base.util.ThreadUtil;
import com.sellelor.uc.biz.appcenter.BBSManager;
import com.sellelor.uc.biz.appcenter.BBSSubTask;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;
import com.sellelor.uc.biz.appcenter.BBSVideo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BBS上传附件的任务服务
 */
public class BBSUploadService extends IntentService {

    /**
     * Video descriptions by subtask id; buildVideoJson reads and removes each one.
     */
    private static LongSparseArray<String> descriptions = new LongSparseArray<>();
    /**
     * Pending attaches per subtask id, with at most one per subtask after saveAttach. Guarded by
     * the class lock in the synchronized methods and in the upload callback.
     */
    private static HashMap<Long, ArrayList<BBSUploadAttach>> attachesBySubTask = new HashMap<>();
    /**
     * Set by stopUpload and cleared only by startUpload; read by onHandleIntent and by each upload
     * callback.
     */
    private static boolean stopped;
    /**
     * Task id of the last started transfer, kept so stopUpload can cancel it.
     */
    private static long fsUploadTaskId;
    /**
     * Compared with an attach's subtask id in shouldSaveInBackground; a finished video is left to
     * BBSVideoTaskActivity only when they match.
     */
    public static long uploadingSubTaskId;

    public BBSUploadService() {
        super("BBSUploadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.debug("BBSUploadService", "onCreate");
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // startUpload uses startForegroundService from Android O on, so the service must enter the
        // foreground after each start.
        NotificationHelper.startForegroundNotification(this);
        return super.onStartCommand(intent, flags, startId);
    }

    public static void startUpload(Context context, BBSUploadAttach attach) {
        LogUtil.debug("BBSUploadService", "upload");
        // Clearing the flag first lets a new upload run after an earlier stopUpload.
        stopped = false;

        saveAttach(attach);

        Intent intent = new Intent(context, BBSUploadService.class);
        intent.putExtra("extra_bbs_upload_attach", attach);
        try {
            // android O禁止在后台启动service,必须使用context.startForegroundService启动
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            // A failed start is only logged; the attach stays in the map.
            LogUtil.debug("BBSUploadService", "startService -> failed, exception :", e);
        }
    }

    public static synchronized void stopUpload() {
        LogUtil.debug("BBSUploadService", "stop");
        stopped = true;
        attachesBySubTask.clear();
        descriptions.clear();
        if (fsUploadTaskId > 0) {
            FileTransportManager.instance().cancelFSUploadByTaskId(fsUploadTaskId);
        }
    }

    /**
     * Replaces whatever list entry exists; e.g. saving attach B for subtask 7 while A is pending
     * leaves only B, so A's progress is no longer stored.
     */
    public static synchronized void saveAttach(BBSUploadAttach attach) {
        if (attachesBySubTask.containsKey(attach.subTaskId)) {
            ArrayList<BBSUploadAttach> list = attachesBySubTask.get(attach.subTaskId);
            list.clear();
            list.add(attach);
        } else {
            ArrayList<BBSUploadAttach> list = new ArrayList<BBSUploadAttach>();
            list.add(attach);
            attachesBySubTask.put(attach.subTaskId, list);
        }
    }

    public static synchronized void clearAttaches(long subTaskId) {
        if (attachesBySubTask.containsKey(subTaskId)) {
            attachesBySubTask.get(subTaskId).clear();
        }
    }

    /**
     * Returns the stored list itself, or null when nothing was ever saved for that id.
     */
    public static synchronized ArrayList<BBSUploadAttach> getAttaches(long subTaskId) {
        return attachesBySubTask.get(subTaskId);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // Intents queued before stopUpload are dropped here instead of being uploaded.
        if (stopped) {
            LogUtil.debug("BBSUploadService", "onHandleIntent -> stop flag is true, service will stop.");
            this.stopSelf();
            return;
        }

        BBSUploadAttach attach = (BBSUploadAttach) intent.getSerializableExtra("extra_bbs_upload_attach");
        if (attach == null) {
            return;
        }

        // A successful result's body holds the transfer task id; progress and completion arrive
        // through the callback.
        ReturnMessage fsRet = FileTransportManager.instance().fsUpload(attach.localPath, 0, 8,
                new FileTransportFS.FSUploadCallBack() {
                    @Override
                    public void callBack(long taskId, String destFile, String uiState, int resultCode,
                                         int percent, String srcFile, String fileId) {

                        // A stop during a transfer ends the service at the next callback, and that
                        // callback broadcasts nothing.
                        if (stopped) {
                            LogUtil.debug("BBSUploadService", "onHandleIntent -> FSUploadCallBack -> stop flag is true, service will stop.");
                            BBSUploadService.this.stopSelf();
                            return;
                        }

                        Intent i = new Intent("action_bbs_upload");
                        attach.resultCode = resultCode;
                        attach.percent = percent;

                        ArrayList<BBSUploadAttach> list;
                        // The stored entry is matched by uid, so its percent is updated even when
                        // it is a different object than attach.
                        synchronized (BBSUploadService.class) {
                            list = attachesBySubTask.get(attach.subTaskId);
                            if (!ListUtil.isEmpty(list)) {
                                for (BBSUploadAttach a : list) {
                                    if (a.uid.equals(attach.uid)) {
                                        a.percent = percent;
                                        break;
                                    }
                                }
                            }
                        }

                        // Result 0 at 100 percent counts as done. The entry leaves the list, and
                        // list.remove matches it by uid through equals.
                        if (attach.resultCode == 0 && percent >= 100) {
                            LogUtil.debug("BBSUploadService", "upload attach succeed, attach : %s", attach);
                            synchronized (BBSUploadService.class) {
                                if (!ListUtil.isEmpty(list)) {
                                    list.remove(attach);
                                }
                            }

                            // The source path reported by the callback becomes the download URL
                            // used in the video JSON.
                            attach.downUrl = srcFile;
                            // Non-video attaches pass this check, but nothing is submitted for
                            // them here.
                            if (shouldSaveInBackground(attach)) {
                                LogUtil.debug("BBSUploadService", "onHandleIntent->need saveTask in background, attach = %s", attach.toString());
                                if (attach.type.equals("video")) {
                                    JSONArray videoJsonArray = buildVideoJson(attach);
                                    // This submit returns its result directly on the callback's
                                    // thread; only the subtask update is posted through
                                    // ThreadUtil.
                                    final ReturnMessage ret = BBSManager.getInstance().submitBBSSubTask(attach.subTask.taskId, attach.subTaskId, attach.subTask.replyId, attach.subTask.subTaskReplyId, videoJsonArray);

                                    if (ret.isSuccess()) {
                                        ThreadUtil.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                //更新视频
                                                BBSTaskHelper.getInstance().releaseResources();
                                                JSONObject jsonResult = (JSONObject) ret.body;
                                                BBSVideo video = BBSTaskHelper.parseVideo(jsonResult);
                                                BBSSubTask subTask = BBSTaskHelper.getInstance().findSubTask(attach.subTaskId);
                                                if (subTask != null) {
                                                    subTask.video = video;
                                                    subTask.subTaskReplyId = jsonResult.optLong("id");
                                                    // A status in the response wins. Without one, status
                                                    // 2 becomes 9 and other statuses stay as they are.
                                                    if (jsonResult.has("status")) {
                                                        subTask.status = jsonResult.optInt("status");
                                                    } else {
                                                        if (subTask.status == 2) {
                                                            subTask.status = 9;
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    } else {
                                        LogUtil.e("BBSUploadService", "handleResult->dataLoad failure, invalid resultCode= %d",
                                                ret.errorCode);
                                    }
                                }
                            }
                        } else if (attach.resultCode == 1) {
                            // Result 1 marks the stored entry as last failed but keeps it in the
                            // list. Other results below 100 percent only update progress.
                            LogUtil.debug("BBSUploadService", "upload attach failed, attach : %s", attach);
                            synchronized (BBSUploadService.class) {
                                if (!ListUtil.isEmpty(list)) {
                                    for (BBSUploadAttach a : list) {
                                        if (a.uid.equals(attach.uid)) {
                                            a.isLastFailed = true;
                                            LogUtil.debug("BBSUploadService", "upload attach failed, attach : %s", attach);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // Every callback that passes the stop check broadcasts the attach with its
                        // current result and percent.
                        i.putExtra("extra_bbs_upload_attach", attach);
                        BroadcastHelper.sendLocalBroadcast(i);
                    }
                });
        if (fsRet.isSuccess()) {
            // Only a successful start records the task id; otherwise the previous id stays for
            // stopUpload.
            fsUploadTaskId = (Long) fsRet.body;
        }
    }

    /**
     * Builds a one-element array for submitBBSSubTask. id is included only when the subtask
     * already has a video with a uid. The description is removed after reading, so it is sent
     * once. shoot_time is the time of building, and duration is multiplied by 1000.
     */
    private JSONArray buildVideoJson(BBSUploadAttach attach) {
        JSONArray jsonContent = new JSONArray();
        try {
            JSONObject videoObj = new JSONObject();
            if (attach.subTask.video != null && !TextUtils.isEmpty(attach.subTask.video.uid)) {
                videoObj.put("id", attach.subTask.video.uid);
            }

            videoObj.put("file_name", FileNameUtil.generateName() + ".mp4");
            videoObj.put("action", attach.action);
            videoObj.put("thumb", attach.thumb);
            videoObj.put("src", attach.downUrl);
            videoObj.put("duration", attach.duration * 1000);
            videoObj.put("description", getDesc(attach.subTaskId));
            removeDesc(attach.subTaskId);

            JSONObject locationObj = new JSONObject();
            locationObj.put("latitude", attach.latitude);
            locationObj.put("longitude", attach.longitude);
            videoObj.put("location", locationObj);

            videoObj.put("shoot_time", System.currentTimeMillis());
            videoObj.put("address", attach.address);
            jsonContent.put(videoObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonContent;
    }

    /**
     * Returns false only when there is a top activity, the attach is a video, that activity is
     * BBSVideoTaskActivity, and the subtask id is nonzero and equals uploadingSubTaskId. E.g. a
     * video for subtask 5 finishing while uploadingSubTaskId is 5 and that screen is on top is not
     * saved here.
     */
    private boolean shouldSaveInBackground(BBSUploadAttach attach) {
        Context topActivity = MyApplication.getInstance().getTopActivity();
        if (topActivity == null) {
            return true;
        }

        final String currentActivityName = topActivity.getClass().getSimpleName();
        return !attach.type.equals("video")
                || !BBSVideoTaskActivity.class.getSimpleName().equals(currentActivityName)
                || attach.subTaskId == 0
                || attach.subTaskId != uploadingSubTaskId;
    }

    /**
     * Descriptions wait here until buildVideoJson reads and removes them; stopUpload also clears
     * them.
     */
    public static void setDesc(long subTaskId, String desc) {
        descriptions.put(subTaskId, desc);
        LogUtil.debug("BBSUploadService", "setDesc -> %d, %s", subTaskId, desc);
    }

    public static String getDesc(long subTaskId) {
        return descriptions.get(subTaskId);
    }

    public static void removeDesc(long subTaskId) {
        descriptions.remove(subTaskId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.debug("BBSUploadService", "onDestroy");
    }
}
