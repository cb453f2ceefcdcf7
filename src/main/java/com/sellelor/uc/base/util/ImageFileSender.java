/*
 * Sends media, text, image and file messages for JS bridge calls and reports the outcome to the JS
 * callbacks. Each send method passes or builds the content, starts the send through a new
 * MessageSender with a SendCallback, and then shows a progress dialog. On failure or success the
 * callback moves to the UI thread, dismisses the dialog and answers JS with an UNKNOWN error JSON
 * or an empty string. The single progressDialog field is shared by all sends, so a new send
 * dismisses a dialog still showing and any completion dismisses whichever dialog is current at
 * that time.
 */
package com.sellelor.uc.base.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.common.JsApiHandler;
import com.sellelor.uc.jsbridge.ApiErrorCode;
import com.sellelor.uc.thrift.APIFileContent;
import com.sellelor.uc.thrift.APIFileDetailType;
import com.sellelor.uc.thrift.APIImageContent;
import com.sellelor.uc.thrift.APITextContent;

public class ImageFileSender {
  /**
   * Package-visible so UploadProgressCallback logs under the same tag.
   */
  static final String TAG = "ImageFileSender";
  private Dialog progressDialog;
  /**
   * Upload percent by transfer key, filled in by UploadProgressCallback.
   */
  LongSparseArray<Integer> uploadProgress = new LongSparseArray<Integer>();

  /**
   * Private, so getInstance is the only way to obtain an instance.
   */
  private ImageFileSender(){}

  /**
   * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class initialisation
   * makes that creation happen once.
   */
  private static class InstanceHolder {
    private static ImageFileSender INSTANCE = new ImageFileSender();
  }

  public static ImageFileSender getInstance() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * The path and msgType go to MessageSender unchanged; the send is started before the dialog
   * below is shown.
   */
  public void sendMediaMsg(final String path, final Context context, final JsApiHandler.JsCallbacks callbacks, final int msgType){
    MessageSender messageSender = new MessageSender(context);
    messageSender.sendMediaMessage(msgType, path, new MessageSender.SendCallback() {

      @Override
      public void onStart(long l) {
        // The key only appears in logs here; it is not kept.
        Log.d(TAG,"start sending msg with key " + l);
      }

      @Override
      public void onProgress(int i, int j) {

      }

      @Override
      public void onFailure(long l) {
        Log.d(TAG,"send msg failed with key " + l);
        // Dismissing and answering JS run together in one UI-thread task, so the dialog is gone
        // before JS gets the result.
        ThreadUtil.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // The field is nulled so a second completion does not try to dismiss this dialog
            // again.
            if (progressDialog != null && progressDialog.isShowing()) {
              progressDialog.dismiss();
              progressDialog = null;
            }
            // The failure key is not passed on; JS gets the UNKNOWN code for every failure.
            callbacks.failCallback.onResponse(JsApiHandler.errorJson(ApiErrorCode.UNKNOWN.getCode()));
          }
        });

      }

      @Override
      public void onSuccess(long l) {
        Log.d(TAG,"send msg success with key " + l);
        ThreadUtil.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (progressDialog != null && progressDialog.isShowing()) {
              progressDialog.dismiss();
              progressDialog = null;
            }
            // Success carries no data, only an empty string.
            callbacks.successCallback.onResponse("");
          }
        });
      }
    });
    // The old dialog is dismissed before the field is overwritten; otherwise it would stay on
    // screen with no reference left to close it.
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    // The cancel listener does nothing: cancelling hides the dialog, but the send goes on and JS
    // is still answered later.
    progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_waiting_msg), context, new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
      }
    });

  }

  /**
   * Sends the text to the app msgType as an API text message; the result reaches JS like the
   * image and file sends.
   */
  public void sendTextMessage(final String message, final Context context, final JsApiHandler.JsCallbacks callbacks, final int msgType){

    MessageSender messageSender = new MessageSender(context);
    // Callbacks and dialog handling behave as in sendMediaMsg.
    messageSender.sendTextMessage(msgType, new APITextContent(message), new MessageSender.SendCallback() {

      @Override
      public void onStart(long l) {
        Log.d(TAG,"start sending msg with key " + l);
      }

      @Override
      public void onProgress(int i, int j) {

      }

      @Override
      public void onFailure(long l) {
        Log.d(TAG,"send msg failed with key " + l);
        ThreadUtil.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (progressDialog != null && progressDialog.isShowing()) {
              progressDialog.dismiss();
              progressDialog = null;
            }
            callbacks.failCallback.onResponse(JsApiHandler.errorJson(ApiErrorCode.UNKNOWN.getCode()));
          }
        });

      }

      @Override
      public void onSuccess(long l) {
        Log.d(TAG,"send msg success with key " + l);
        ThreadUtil.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (progressDialog != null && progressDialog.isShowing()) {
              progressDialog.dismiss();
              progressDialog = null;
            }
            callbacks.successCallback.onResponse("");
          }
        });
      }
    });
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_waiting_msg), context, new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
      }
    });

  }

  /**
   * Builds image content with the local path as mediaId and a Base64 thumbnail, which is read and
   * encoded on the calling thread before the send starts.
   */
  public void sendImageMsg(final String path, final Context context, final JsApiHandler.JsCallbacks callbacks, final int msgType){

    MessageSender messageSender = new MessageSender(context);
    APIImageContent apiImageContent = new APIImageContent();
    apiImageContent.mediaId = path;
    // The file-detail enum value is narrowed to byte to fit the field.
    apiImageContent.detailType = (byte) APIFileDetailType.FSType.getValue();
    apiImageContent.mediaThumb =  MediaUtil.encodeBitmapBase64(MediaUtil.getThumbnail(path));
    messageSender.sendImageMessage(msgType, apiImageContent, new MessageSender.SendCallback() {

      @Override
      public void onStart(long l) {
        Log.d(TAG,"start sending msg with key " + l);
      }

      @Override
      public void onProgress(int i, int j) {

      }

      @Override
      public void onFailure(long l) {
        Log.d(TAG,"send msg failed with key " + l);
        ThreadUtil.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (progressDialog != null && progressDialog.isShowing()) {
              progressDialog.dismiss();
              progressDialog = null;
            }
            callbacks.failCallback.onResponse(JsApiHandler.errorJson(ApiErrorCode.UNKNOWN.getCode()));
          }
        });

      }

      @Override
      public void onSuccess(long l) {
        Log.d(TAG,"send msg success with key " + l);
        ThreadUtil.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (progressDialog != null && progressDialog.isShowing()) {
              progressDialog.dismiss();
              progressDialog = null;
            }
            callbacks.successCallback.onResponse("");
          }
        });
      }
    });
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_waiting_msg), context, new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
      }
    });

  }

  /**
   * Both fileName and mediaId hold the full local path; the rest matches sendMediaMsg.
   */
  public void sendFileMsg(final String path, final Context context, final JsApiHandler.JsCallbacks callbacks, final int msgType){

    MessageSender messageSender = new MessageSender(context);
    APIFileContent apiFileContent = new APIFileContent();
    apiFileContent.fileName = path;
    apiFileContent.mediaId = path;
    apiFileContent.detailType = (byte) APIFileDetailType.FSType.getValue();
    messageSender.sendFileMessage(msgType, apiFileContent, new MessageSender.SendCallback() {

      @Override
      public void onStart(long l) {
        Log.d(TAG,"start sending msg with key " + l);
      }

      @Override
      public void onProgress(int i, int j) {

      }

      @Override
      public void onFailure(long l) {
        Log.d(TAG,"send msg failed with key " + l);
        ThreadUtil.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (progressDialog != null && progressDialog.isShowing()) {
              progressDialog.dismiss();
              progressDialog = null;
            }
            callbacks.failCallback.onResponse(JsApiHandler.errorJson(ApiErrorCode.UNKNOWN.getCode()));
          }
        });

      }

      @Override
      public void onSuccess(long l) {
        Log.d(TAG,"send msg success with key " + l);
        ThreadUtil.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (progressDialog != null && progressDialog.isShowing()) {
              progressDialog.dismiss();
              progressDialog = null;
            }
            callbacks.successCallback.onResponse("");
          }
        });
      }
    });
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_waiting_msg), context, new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
      }
    });

  }
}
