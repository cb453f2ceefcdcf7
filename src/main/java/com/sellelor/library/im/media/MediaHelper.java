/*
 * Collects the static helpers the chat media flow uses. They launch video capture, the album
 * picker and the system camera, show a capture-type menu, check storage and camera or microphone
 * permissions, and turn picked files into ImageData, VideoData or VoiceData for sending. The album
 * and camera launchers run the storage and permission checks first and return early when one
 * fails; the checks start an asynchronous permission request without waiting for it. The data
 * builders are used by MediaConvertTask on a background thread: image files are recompressed into
 * a temporary JPEG, video and voice files stay where they are, and each result carries file name,
 * size and, where built, a Base64 thumbnail and a duration in seconds.
 */
package com.sellelor.library.im.media;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.FileUtils2;
import com.sellelor.base.local.LocalFileUtil;
import com.sellelor.base.local.NetworkStatus;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.BitmapUtils2;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.base.util.StringHasher;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.base.util.VideoThumbUtils;
import com.sellelor.base.widget.DialogMenuAdapter;
import com.sellelor.library.im.ImResources;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.library.im.listener.MenuDialogListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Description: 媒体相关的帮助类
 */

public class MediaHelper {

  private final static String TAG = "MediaHelper";

    /**
     * 开启视频录像拍摄
     * @param activity 当前activity
     * @param requestCode 请求码
     * @param params 参数
     */
    public static void startVideoCapture(Activity activity, int requestCode,
              Bundle params) {
        // Starts the in-app recorder with no storage or permission check; params are passed
        // through unchanged as extras.
        Intent intent = new Intent(activity, VideoCaptureActivity.class);
        if (params != null) {
            intent.putExtras(params);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 开启相册
     * @param activity 当前activity
     * @param requestCode 请求码
     * @param params 参数
     */
    public static void startAlbum(Activity activity, int requestCode, Bundle params) {

        if (!checkSdCard(activity)) {
          return;
        }

        Intent intent = new Intent(activity, AlbumsActivity.class);
        // Defaults are media type 1, at most 8 items, 60 seconds and 200 * 1024 * 1024 =
        // 209,715,200 bytes. params are copied in afterwards, so a Bundle holding the same keys
        // overrides them.
        intent.putExtra("extra_media_type", 1);
        intent.putExtra("picture_picken_action_name", PicturePickenAction.CHOOSE_IMG.getValue());
        intent.putExtra("extra_media_max_count", 8);
        intent.putExtra("extra_media_max_duration", 60);
          intent.putExtra("extra_media_max_size", 200 * 1024 * 1024);
        if (params != null) {
          intent.putExtras(params);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 开启图片拍摄
     * @param activity 当前activity
     * @param requestCode 请求码
     * @param params 参数
     * @return 图片拍摄文件路径，失败返回 null
     */
    public static String startImageCapture(Activity activity, int requestCode, Bundle params) {
      AppLog.debug(TAG, "startCaptureImage->requestCode: %d", requestCode);
      // Each failed check returns null without launching, and the check may have started a
      // permission prompt, so the user has to try again after granting.
      if (!checkSdCard(activity)) {
        return null;
      }
      if (!checkCameraPermission(activity, false)) {
        return null;
      }
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      String filePath = null;
      if (params != null) {
        intent.putExtras(params);
        filePath = params.getString("extra_file_path");
      }
      // When extra_file_path is missing or FileUtils2 does not accept it as absolute, a new .jpg
      // path in the download directory is used instead.
      if (!FileUtils2.isAbsolutePath(filePath)) {
        filePath =  LocalFileUtil.createDownloadFilePath(".jpg");
      }
      File file = new File(filePath);
      // An empty file is created up front; if that fails, nothing is launched and null is
      // returned.
      if (!file.exists()) {
        try {
          file.createNewFile();
        } catch (IOException e) {
          AppLog.error(TAG, "startCaptureImage->create temp imagefile io exception: %s", e.getMessage());
          return null;
        }
      }

      intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
      activity.startActivityForResult(intent, requestCode);
      // Returned so the caller can find the photo once the activity result arrives.
      return filePath;
    }

  /**
   * 显示图片/视频拍摄选择菜单
   * @param activity 当前activity
   * @param hasImageCapture 可以图片拍摄
   * @param hasVideoCapture 可以视频拍摄
   * @param menuClickListener 菜单点击事件监听
   * @return true 调用后有显示菜单 ; false 调用后无显示菜单
   */
  public static boolean showCaptureMenu(Activity activity, boolean hasImageCapture,
      boolean hasVideoCapture, final MenuDialogListener menuClickListener) {
    if (!hasImageCapture && !hasVideoCapture) {
      AppLog.error(TAG, "invalid params, neither image nor video are all false");
      return false;
    }
    if (menuClickListener == null) {
      AppLog.error(TAG, "invalid param of menuClickListener can't be null");
      return false;
    }

    // Menu entries are string resource ids; the click listener below maps the clicked id back to
    // image or video.
    List<Integer> menus = new ArrayList<Integer>(3);
    if (hasImageCapture) {
      menus.add(ImResources.string.im_chat_media_image_capture_label);
    }
    if (hasVideoCapture) {
      menus.add(ImResources.string.im_chat_media_video_capture_label);
    }

    DialogHelper.showMenu(null, menus, activity, new DialogMenuAdapter.OnMenuClickListener() {
      @Override
      public void onClick(Dialog source, int labelResId) {
        if (labelResId == ImResources.string.im_chat_media_image_capture_label) {
          menuClickListener.onImageMenuClick(source);
        } else if (labelResId == ImResources.string.im_chat_media_video_capture_label) {
          menuClickListener.onVideoMenuClick(source);
        }

        // The dialog is dismissed after any click, including ids that match neither entry.
        if (source != null) {
          source.dismiss();
        }
      }
    }, false);

    return true;
  }

  /**
   * 媒体读取权限检测。
   * @param context context
   * @return true 媒体可读取 ; false 不可读取
   */
  public static boolean checkSdCard(final Context context) {
    // Returns false at once whenever no SD card is reported. For an Activity it also fires an
    // asynchronous WRITE_EXTERNAL_STORAGE request, whose outcome does not change this return
    // value.
    if (!DeviceUtil.hasSDCard(context)) {
      // 主动请求SD卡读取权限
      if (context instanceof Activity) {
        // The subscription only shows an alert on denial; it does not retry the original action
        // after a grant.
        new com.tbruyelle.rxpermissions2.RxPermissions((Activity)context)
            .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(new io.reactivex.functions.Consumer<com.tbruyelle.rxpermissions2.Permission>() {
              @Override
              public void accept(com.tbruyelle.rxpermissions2.Permission permission) throws Exception {
                if (permission.granted) {
                  Log.d(TAG, permission.name + " is granted.");
                } else if (permission.shouldShowRequestPermissionRationale) {
                  Log.d(TAG, permission.name + " is denied. More info should be provided.");
                  DialogHelper.showAlert(null, context.getString(ImResources.string.common_sdcard_notfound_msg),
                      context);
                } else {
                  Log.d(TAG, permission.name + " is denied.");
                  DialogHelper.showAlert(null, context.getString(ImResources.string.common_sdcard_notfound_msg),
                      context);
                }
              }
            });
      }
      AppLog.warn(TAG, "hasSdcard->sdcard not found");
      return false;
    }
    return true;
  }

  /**
   * 检查拍摄权限
   * @param context context
   * @param hasVideoCapture 是否还需检查录音权限
   * @return true 有权限 ; false 无权限
   */
  public static boolean checkCameraPermission(final Context context, boolean hasVideoCapture) {
    // Checks run in order: camera first, then the microphone only for video. The first missing
    // permission is requested asynchronously when context is an Activity, and false is returned
    // without checking the rest.
    if (!NetworkStatus.hasCameraPermission(context)) {
      // 主动请求摄像头权限
      if (context instanceof Activity) {
        new com.tbruyelle.rxpermissions2.RxPermissions((Activity)context)
            .requestEach(Manifest.permission.CAMERA)
            .subscribe(new io.reactivex.functions.Consumer<com.tbruyelle.rxpermissions2.Permission>() {
              @Override
              public void accept(com.tbruyelle.rxpermissions2.Permission permission) throws Exception {
                if (permission.granted) {
                  Log.d(TAG, permission.name + " is granted.");
                } else if (permission.shouldShowRequestPermissionRationale) {
                  Log.d(TAG, permission.name + " is denied. More info should be provided.");
                  DialogHelper.showAlert(context.getString(ImResources.string.common_camera_shoot_dialog_title),
                      context.getString(ImResources.string.common_camera_open_permission_error), context);
                } else {
                  Log.d(TAG, permission.name + " is denied.");
                  DialogHelper.showAlert(context.getString(ImResources.string.common_camera_shoot_dialog_title),
                      context.getString(ImResources.string.common_camera_open_permission_error), context);
                }
              }
            });
      }
      AppLog.warn(TAG, "checkCameraPermission->not have camera permission");
      return false;
    }

    if (!hasVideoCapture) {
      return true;
    }

    if (!NetworkStatus.hasRecordAudioPermission(context)) {
      // 主动请求麦克风权限
      if (context instanceof Activity) {
        new com.tbruyelle.rxpermissions2.RxPermissions((Activity)context)
            .requestEach(Manifest.permission.RECORD_AUDIO)
            .subscribe(new io.reactivex.functions.Consumer<com.tbruyelle.rxpermissions2.Permission>() {
              @Override
              public void accept(com.tbruyelle.rxpermissions2.Permission permission) throws Exception {
                if (permission.granted) {
                  Log.d(TAG, permission.name + " is granted.");
                } else if (permission.shouldShowRequestPermissionRationale) {
                  Log.d(TAG, permission.name + " is denied. More info should be provided.");
                  DialogHelper.showAlert(context.getString(ImResources.string.common_camera_shoot_dialog_title),
                      context.getString(ImResources.string.common_camera_shoot_audio_permission_error), context);
                } else {
                  Log.d(TAG, permission.name + " is denied.");
                  DialogHelper.showAlert(context.getString(ImResources.string.common_camera_shoot_dialog_title),
                      context.getString(ImResources.string.common_camera_shoot_audio_permission_error), context);
                }
              }
            });
      }
      AppLog.warn(TAG, "checkCameraPermission->not have audio permission");
      return false;
    }
    return true;
  }

  /**
   * Runs the conversion synchronously, so MediaConvertTask calls it from its background step.
   */
  public static List<BaseData> convertMediaInfoToData(CopyOnWriteArrayList<MediaInfo> mediaInfoList) {
    List<BaseData> list = new ArrayList<BaseData>(mediaInfoList.size());
    BaseData data = null;

    // Type 1 is compressed as an image and type 3 is kept as a video. Any other type, or a
    // conversion returning null, is logged and skipped, so the result can be shorter than the
    // input and is empty rather than null when nothing matches.
    for (MediaInfo mediaInfo : mediaInfoList) {
      data = null;
      if (mediaInfo.mediaType == 1) {
        data = compressImage(mediaInfo.path);
      } else if (mediaInfo.mediaType == 3) {
        data = genVideoData(mediaInfo.path);
      }

      if (data == null) {
        AppLog.error(TAG, "convertMediaInfoToData->failed, mediaInfo: %s", mediaInfo);
        continue;
      }
      list.add(data);
    }

    return list;
  }

  public static ImageData compressImage(String path) {
    // Output goes to a new temporary .jpg with a generated name, so the source file is left as it
    // is.
    String destPath = LocalFileUtil.getTmpFilePath(StringHasher.generate()+ ".jpg");
    ImageData mdtImg = new ImageData();

    // 默认压缩至900K
    Bitmap bitmap = BitmapUtils2.decodeThumbFromFile(path, 900 * 1024);
    // Decoding aims at 900 * 1024 = 921,600 bytes; a null bitmap means decoding failed and no
    // output file is written.
    if (bitmap == null) {
      AppLog.error(TAG, "compress image failed, source path: %s", path);
      return null;
    }
    BitmapUtils2.saveBitmapToFile(bitmap, destPath);
    // The thumbnail is read back from the saved file, not the source, and travels Base64-encoded
    // inside the data.
    Bitmap thumbBitmap = BitmapUtils2.getThumbFromFile(destPath);
    String base64Img = BitmapUtils2.bitmapToBase64(thumbBitmap);
    mdtImg.mediaDownUrl = destPath;
    mdtImg.mediaThumb = base64Img;
    mdtImg.mediaThumbType = 1;
    mdtImg.mediaFileName = FileUtils2.getFileName(destPath);
    // Size is measured on the compressed file and narrowed to int.
    mdtImg.mediaSize = (int) FileUtils2.getFileLength(destPath);

    return mdtImg;
  }

  public static VideoData genVideoData(String videoPath) {
    VideoData video = new VideoData();
    // The video is not copied; mediaDownUrl is the original path and the size is read from it.
    video.mediaDownUrl = videoPath;
    Bitmap bitmap = VideoThumbUtils.getVideoThumbnail(videoPath);
    String base64Img = BitmapUtils2.bitmapToBase64(bitmap);
    video.mediaThumb = base64Img;
    video.mediaThumbType = 1;
    video.mediaFileName = FileUtils2.getFileName(videoPath);
    video.mediaSize = (int) FileUtils2.getFileLength(videoPath);
    // Duration is in whole seconds from parseMediaDuration, or 0 when it cannot be parsed.
    video.mediaDuration = parseMediaDuration(videoPath);
    return video;
  }

  /**
   * Builds data the same way as genVideoData but with no thumbnail, and always returns a new
   * object.
   */
  public static VoiceData genVoiceData(String audioPath) {
    VoiceData voice = new VoiceData();
    voice.mediaDownUrl = audioPath;
    voice.mediaFileName = FileUtils2.getFileName(audioPath);
    voice.mediaDuration = parseMediaDuration(audioPath);
    voice.mediaSize = (int) FileUtils2.getFileLength(audioPath);

    AppLog.debug(TAG, "genVoiceData->%s", voice);
    return voice;
  }

  public static long getTotalSize(List<MediaInfo> mediaInfoList) {
    // Null or empty input gives 0; otherwise the lengths of all paths are added, for example
    // 1,048,576 and 2,097,152 bytes sum to 3,145,728.
    if (CollectionUtils.isEmpty(mediaInfoList)) {
      return 0L;
    }

    long sum = 0L;
    for (MediaInfo mediaInfo : mediaInfoList) {
      sum += FileUtils2.getFileLength(mediaInfo.path);
    }

    return sum;
  }

  public static long getFileSize(String path) {
    return FileUtils2.getFileLength(path);
  }

  /**
   * 解析媒体时长（秒）
   * @param path 媒体文件路径
   * @return 时长，解析失败返回 0
   */
  public static int parseMediaDuration(String path) {
    MediaMetadataRetriever duration = new MediaMetadataRetriever();
    try {
      duration.setDataSource(path);
      // The retriever reports milliseconds; integer division truncates, so 61,999 ms becomes 61
      // seconds.
      return StringUtils2.stringToInt(duration.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))/1000;
    } catch (IllegalArgumentException ex) {
      Log.e(TAG, "parseMediaDuration->failed: " + ex.getMessage());
      return 0;
    } finally {
      try {
        duration.release();
      } catch (Exception e) {
        Log.e(TAG, "parseMediaDuration->release failed: " + e.getMessage());
      }
    }
  }
}
