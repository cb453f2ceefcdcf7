/*
 * Runs one media conversion on a background thread and delivers the outcome on the main thread.
 * The constructor's taskType picks the job in runConvert: a list of MediaInfo, one image path or
 * one video path, passed as the first execute argument. Each job first checks that the download
 * directory has room for the source bytes, then asks MediaHelper to build BaseData. Results carry
 * code 0 with data, -1 on conversion failure or cancellation, 150 when space is short, or 11 for
 * an unknown task type. onPreExecute may show a progress popup; onConvertResult dismisses it,
 * gives feedback when the context is an Activity, and hands the result to the callback through
 * notifyCallback.
 */
package com.sellelor.library.im.media;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.PopupWindow;

import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.LocalFileUtil;
import com.sellelor.base.local.ReturnData;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.ToastUtils;
import com.sellelor.library.im.ImResources;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.listener.ResultCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Description
 */

public class MediaConvertTask extends AsyncTask<Object, Integer, ReturnData> {
  private final String TAG = MediaConvertTask.class.getSimpleName();

  private Context context;
  private PopupWindow progressPopup;
  private ResultCallback<ReturnData> callback;
  private boolean showLoading;
  private int taskType;

  public MediaConvertTask(Context context, int taskType, ResultCallback<ReturnData> callback,
      boolean forceConvert) {
    // Convenience form that always shows the loading popup, so context must then be an Activity.
    this(context, taskType, callback, true, forceConvert);
  }

  public MediaConvertTask(
      Context context, int taskType, ResultCallback<ReturnData> callback,
      boolean showLoading, boolean forceConvert) {
    this.context = context;
    this.callback = callback;
    this.showLoading = showLoading;
    this.taskType = taskType;
    this.forceConvert = forceConvert;
  }

  @Override
  protected ReturnData doInBackground(Object... params) {
    return runConvert(params);
  }

  /**
   * Dispatch: 1 converts a media list, 3 an image, 2 a video; params[0] must hold the matching
   * List or String path, and for a known type params must not be empty.
   */
  protected ReturnData runConvert(Object... params) {
    AppLog.debug(TAG, "doinBackground->params is empty:%b", CollectionUtils.isEmpty(params));
    int taskType = this.taskType;
    if (taskType == 1) {
      return convertMediaList(params);
    }
    if (taskType == 3) {
      return convertImage(params);
    }
    if (taskType == 2) {
      return convertVideo(params);
    }

    return new ReturnData<>(11);
  }

  private ReturnData<List<BaseData>> convertMediaList(Object... params) {
    ReturnData<List<BaseData>> rm = new ReturnData<List<BaseData>>();
    CopyOnWriteArrayList<MediaInfo> mediaList = new CopyOnWriteArrayList<MediaInfo>((List) params[0]);
    boolean hasSpace = false;

    // Required space is the sum of the source file sizes; for example, a 3 MB photo plus a 5 MB
    // video needs 8 MB free in the download directory.
    long needSpace = MediaHelper.getTotalSize(mediaList);
    AppLog.debug(TAG, "convertMediaInfoToData->need space %d bytes", needSpace);

    hasSpace = DeviceUtil.isPathHasSpace(LocalFileUtil.getDownloadDir(), needSpace);
    if (hasSpace) {  // 媒体信息转换为数据对象
      List<BaseData> mediaData = MediaHelper.convertMediaInfoToData(mediaList);
      if (mediaData != null) {
        rm.setCode(0).setData(mediaData);
      } else {
        rm.setCode(-1);
      }
    } else { // 存储空间不足
      rm.setCode(150);
    }
    return rm;
  }

  private ReturnData<BaseData> convertImage(Object... params) {
    ReturnData<BaseData> returnWrapper = new ReturnData<BaseData>();
    String imgPath = (String) params[0];
    boolean hasSpace = false;
    BaseData data = null;
    long needSpace = MediaHelper.getFileSize(imgPath);
    AppLog.debug(TAG, "compressImageInfo->need space %d bytes", needSpace);
    hasSpace = DeviceUtil.isPathHasSpace(LocalFileUtil.getDownloadDir(), needSpace);
    if (hasSpace) {
      data = MediaHelper.compressImage(imgPath);
      if (data != null) {
        returnWrapper.setCode(0).setData(data);
      } else {
        returnWrapper.setCode(-1);
      }
    } else { // 存储空间不足
      returnWrapper.setCode(150);
    }

    return returnWrapper;
  }

  private ReturnData<BaseData> convertVideo(Object... params) {
    ReturnData<BaseData> returnWrapper = new ReturnData<BaseData>();
    String videoPath = (String) params[0];
    boolean hasSpace = false;
    BaseData data = null;

    long needSpace = MediaHelper.getFileSize(videoPath);
    AppLog.debug(TAG, "compressImageInfo->need space %d bytes", needSpace);
    hasSpace = DeviceUtil.isPathHasSpace(LocalFileUtil.getDownloadDir(), needSpace);
    if (hasSpace) {  // 生成视频信息对象
      data = MediaHelper.genVideoData(videoPath);
      if (data != null) {
        returnWrapper.setCode(0).setData(data);
      } else {
        returnWrapper.setCode(-1);
      }
    } else { // 存储空间不足
      returnWrapper.setCode(150);
    }
    return returnWrapper;
  }

  private boolean forceConvert;

  @Override
  protected void onPreExecute() {
    AppLog.debug(TAG, "onPreExecute->loading dialog showable : %b", showLoading);
    if (showLoading) {
      // The cast requires an Activity whenever showLoading is true.
      progressPopup = DialogHelper.showProgress((Activity) context, context.getString(ImResources.string.common_waiting_msg) );
    }
    super.onPreExecute();
  }

  @Override
  protected void onPostExecute(ReturnData rm) {
    onConvertResult(rm);
  }

  protected void onConvertResult(ReturnData rm) {
    AppLog.debug(TAG, "onPostExecute-> rm = %s", rm);
    if (progressPopup != null) {
      progressPopup.dismiss();
      progressPopup = null;
    }
    // Without an Activity no toast or dialog is shown and the raw result is passed straight on;
    // failures other than a full disk get a toast first.
    if (rm.isSuccess() || !(context instanceof Activity)) {
      notifyCallback(rm);
    } else {
      if (rm.getCode() != 150) {
        ToastUtils.showToastWithDuration(context, context.getString(ImResources.string.chat_media_convert_failure_msg), true);
        notifyCallback(rm);
      } else {
        // For code 150 the callback is delayed until the user clicks the storage-full alert.
        showFullDialog(context, rm);
      }
    }
    super.onPostExecute(rm);
  }

  private void notifyCallback(ReturnData rm) {
    if (callback != null) {
      callback.onResult(rm);
    }
    // Clearing callback and context makes later calls deliver nothing, so the result reaches the
    // callback at most once.
    callback = null;
    context = null;
  }

  private void showFullDialog(Context context, final ReturnData rm) {
    // The message depends on whether DeviceUtil reports an SD card. The local listener shadows the
    // callback field, while notifyCallback still uses the field.
    final int msgResId = DeviceUtil.hasSDCard(context) ? ImResources.string.common_sdcard_full_msg : ImResources.string.common_disk_full_msg;
    DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        notifyCallback(rm);
      }
    };

    DialogHelper.showAlert(null, context.getString(msgResId), context, callback, null, false);
  }

  @Override
  protected void onCancelled() {
    AppLog.warn(TAG, "onCancelled->unexpected convert task cancelled");
    if (progressPopup != null) {
      progressPopup.dismiss();
      progressPopup = null;
    }
    // Cancellation reports code -1, so a waiting caller still hears back.
    notifyCallback(new ReturnData(-1));
    super.onCancelled();
  }
}
