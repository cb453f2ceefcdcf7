/*
 * Prepares picked media for sending off the main thread and reports the outcome as a ReturnMessage
 * to a FinishCallback. It first checks that the target directory has room for the input's total
 * size, then turns the input into MediaContent. mediaType selects the input: 1 is a list of
 * MediaInfo copied into storage, 3 is a single image path and 2 is a single video path.
 * onPreExecute can show a waiting dialog. onPostExecute dismisses it, shows an error dialog on
 * failure, calls the callback and then drops the callback and context; onCancelled only dismisses
 * the dialog and drops both.
 */
package com.sellelor.uc.activity.chat;

import com.sellelor.library.im.media.MediaInfo;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ActivityUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.thrift.MediaContent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaCompressTask extends AsyncTask<Object, Integer, ReturnMessage> {

    private FinishCallback<ReturnMessage> callback;

    private Context context;

    private Dialog loadingDialog;

    private boolean showLoading;

    /**
     * The codes used are 1 for a MediaInfo list, 2 for a video path and 3 for an image path. Any
     * other value skips every branch and returns the ReturnMessage exactly as constructed.
     */
    private int mediaType;

    private final String logTag = MediaCompressTask.class.getSimpleName();

    public MediaCompressTask(Context context, int mediaType, FinishCallback<ReturnMessage> callback, boolean showLoading) {
        this.context = context;
        this.callback = callback;
        this.showLoading = showLoading;
        this.mediaType = mediaType;
    }

    @Override
    protected ReturnMessage doInBackground(Object... params) {
        LogUtil.debug(logTag, "doinBackground->params = %s", params);

        ReturnMessage rm = new ReturnMessage();

        if (mediaType == 1) {
            CopyOnWriteArrayList<MediaInfo> imgList = (CopyOnWriteArrayList<MediaInfo>) params[0];
            // The space needed is the sum of all file sizes. For example, images of 1, 2 and 3 MB
            // need 6 MB free. Lists are checked against the root directory, single images against
            // the image directory and videos against the video directory.
            long needSize = MediaHelper.getTotalSize(imgList);
            LogUtil.debug(logTag, "compressMediaInfo->need space %d bytes", needSize);
            if (DeviceUtil2.isPathHasSpace(DirectoryManager.getRootDir(), needSize)) {
                List<MediaContent> list = MediaHelper.toMediaContentsCopied(imgList);
                // toMediaContentsCopied leaves out images it could not save. A list shorter than
                // imgList, or even an empty one, still counts as success here.
                if (list != null) {
                    rm.errorCode = 0;
                    rm.body = list;
                } else {
                    rm.errorCode = -1;
                }
            } else {
                rm.errorCode = 201;
            }
        } else if (mediaType == 3) {
            String imgPath = (String) params[0];
            long needSize = MediaHelper.getFileSize(imgPath);
            LogUtil.debug(logTag, "compressImageInfo->need space %d bytes", needSize);
            if (DeviceUtil2.isPathHasSpace(DirectoryManager.getImageDir(), needSize)) {
                MediaContent content = MediaHelper.getImageContent(imgPath);
                if (content != null) {
                    rm.errorCode = 0;
                    rm.body = content;
                } else {
                    rm.errorCode = -1;
                }
            } else {
                rm.errorCode = 201;
            }
        } else if (mediaType == 2) {
            String videoPath = (String) params[0];
            long needSize = MediaHelper.getFileSize(videoPath);
            LogUtil.debug(logTag, "compressImageInfo->need space %d bytes", needSize);
            if (DeviceUtil2.isPathHasSpace(DirectoryManager.getVideoDir(), needSize)) {
                MediaContent content = MediaHelper.getVideoContent(videoPath);
                if (content != null) {
                    rm.errorCode = 0;
                    rm.body = content;
                } else {
                    rm.errorCode = -1;
                }
            } else {
                rm.errorCode = 201;
            }
        }

        return rm;
    }

    @Override
    protected void onPreExecute() {
        LogUtil.debug(logTag, "onPreExecute->loading dialog showable : %b", showLoading);
        // The dialog is created on the main thread before background work starts, so context must
        // still be usable at this point.
        if (showLoading) {
            loadingDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_waiting_msg), context,
                    null);
        }
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(ReturnMessage rm) {
        LogUtil.debug(logTag, "onPostExecute-> rm = %s", rm);
        // For a destroyed activity, this returns before the dialog is dismissed, the callback runs
        // or the references are cleared.
        if (ActivityUtil.isActivityDestroyed(context)) {
            LogUtil.d(logTag, "onPostExecute-> activity destroyed");
            return;
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // 显示转码结果提示
        if (!rm.isSuccess() && context instanceof Activity) {
            if (rm.errorCode != 201) {
                DialogHelper.showProgressResultCode(context,
                        context.getString(R.string.chat_media_compress_failure_msg), -1,
                        null);
            } else {
                int errorMsgResId;
                if (DeviceUtil2.isExternalStorageAvailable()) {
                    errorMsgResId = R.string.common_sdcard_full_msg;
                } else {
                    errorMsgResId = R.string.common_disk_full_msg;
                }
                DialogHelper.showProgressResultCode(context, context.getString(errorMsgResId),
                        -1, null);
            }
        }
        // The callback runs for success and failure alike, after any dialog has been handled.
        if (callback != null) {
            callback.onFinish(rm);
        }
        // Clearing these fields means the task keeps no reference to the activity or the callback
        // once it finishes.
        callback = null;
        context = null;
        super.onPostExecute(rm);
    }

    @Override
    protected void onCancelled() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        callback = null;
        context = null;
        super.onCancelled();
    }

}
