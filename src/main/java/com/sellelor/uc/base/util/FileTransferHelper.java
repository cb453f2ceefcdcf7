/*
 * Runs file uploads and downloads through FileTransportManager, answering either JavaScript-bridge
 * callbacks or a plain ResultCallback, and shows a cancellable progress dialog while a task runs.
 * Each public entry point builds a transport callback that maps the reported code and progress to
 * success, network error or generic failure. That callback posts the answer to the UI thread and
 * closes the dialog. The single instance keeps one progressDialog field and one progress map
 * shared by every transfer, so a new transfer replaces the dialog reference held for an earlier
 * one. A task that fails to start is reported at once, with no dialog.
 */
package com.sellelor.uc.base.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.util.LongSparseArray;
import android.util.Base64;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.common.JsApiHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.jsbridge.ApiErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

public class FileTransferHelper {

    private static final String LOG_TAG = FileTransferHelper.class.getSimpleName();

    /**
     * Holds the last progress seen per transport task id: 0 when a task starts, then the value
     * from each successful callback. Entries are only added or overwritten.
     */
    private LongSparseArray<Integer> progressByTaskId;

    /**
     * Holds the dialog of the most recently started transfer; set when a task starts and cleared
     * by dismissProgress.
     */
    private Dialog progressDialog;

    private FileTransferHelper() {
        progressByTaskId = new LongSparseArray<>();
    }

    /**
     * The holder class is initialized on the first call, so the instance is created lazily, and
     * JVM class initialization creates it exactly once.
     */
    public static FileTransferHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static FileTransferHelper INSTANCE = new FileTransferHelper();
    }

    /**
     * Shared start path for uploadImage and uploadVoice, passing a random tag from 0 to 1000 to
     * fsUpload_Ex. On success the body is the Long task id; it seeds the progress map and is
     * captured by the cancel listener. On failure the error is shown and failCallback gets the
     * UNKNOWN code, with no dialog.
     */
    private void startUpload(final String filePath, final Context context, final JsApiHandler.JsCallbacks callbacks, FileTransportFS.FSUploadCallBack_Ex callback) {
        // upload file start
        ReturnMessage result = FileTransportManager.instance().fsUpload_Ex(filePath, Math.round(Math.random() * 1000), 8, callback);
        LogUtil.debug(LOG_TAG, "do fsupload job task"); //$NON-NLS-1$
        if (result.isSuccess()) {
            final long taskId = (Long) result.body;
            progressByTaskId.put(taskId, 0);
            LogUtil.debug(LOG_TAG, "do fsupload succ"); //$NON-NLS-1$

            // Cancelling the dialog cancels the transport task, shows a toast and answers
            // cancelCallback with an empty string.
            progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_waiting_msg), context, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    LogUtil.info(LOG_TAG, "[FS] cancel this fsupload task"); //$NON-NLS-1$
                    FileTransportManager.instance().cancelFSUploadByTaskId(taskId);
                    DialogHelper.showToastWithContext(context.getString(R.string.uc_upload_task_cancel), context, false);
                    callbacks.cancelCallback.onResponse("");
                }
            });
        } else {
            DialogHelper.showProgressResultCode(context, context.getString(R.string.uc_upload_file_failed), -1, null);
            callbacks.failCallback.onResponse(JsApiHandler.errorJson(ApiErrorCode.UNKNOWN.getCode()));
        }
    }

    /**
     * On success, answers successCallback with JSON of the form {"serverId": …, "url": …} built
     * from the transport callback's serverId and download URL.
     */
    public void uploadImage(final String filePath, final Context context, final JsApiHandler.JsCallbacks callbacks) {
        FileTransportFS.FSUploadCallBack_Ex callback = new FileTransportFS.FSUploadCallBack_Ex() {
            @Override
            public void callBack(long taskId, String localPath, String fid, int errorCode, int progress, String downURL, String md5) {
                // not used, handled by the overload with serverId
            }

            @Override
            public void callBack(final long taskId, String localPath, String fid, int opCode, int progress, final String downURL, String md5, final String serverId) {
                // opCode 0 reports progress, and only progress 100 or more completes the task.
                // opCode 1 with progress 33 is treated as a network error. Every other
                // combination, including opCode 1 with other progress values, is a generic upload
                // failure. Intermediate progress only updates the map.
                if (opCode == 0) { // upload success
                    progressByTaskId.put(taskId, progress);
                    if (progress >= 100) { // upload OK
                        LogUtil.debug(LOG_TAG, "callBack->downURL = %s", downURL); //$NON-NLS-1$
                        dismissProgress();
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("serverId", serverId);
                                    obj.put("url", downURL);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                callbacks.successCallback.onResponse(obj.toString());
                            }
                        });
                    }
                } else if (opCode == 1 && progress == 33) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            DialogHelper.showProgressResultCode(context, context.getString(R.string.common_network_error_msg), 33, null);
                            callbacks.failCallback.onResponse(JsApiHandler.errorJson(ApiErrorCode.NETWORK_ERROR.getCode()));
                        }
                    });
                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            DialogHelper.showProgressResultCode(context, context.getString(R.string.uc_upload_file_failed), -1, null);
                            callbacks.failCallback.onResponse(JsApiHandler.errorJson(ApiErrorCode.UNKNOWN.getCode()));
                        }
                    });
                }
            }
        };

        startUpload(filePath, context, callbacks, callback);
    }

    /**
     * duration goes unchanged into the success JSON, next to url and a name taken from filePath.
     */
    public void uploadVoice(final String filePath, final Context context, final JsApiHandler.JsCallbacks callbacks, final int duration) {
        LogUtil.debug(LOG_TAG, "localPath: " + filePath);
        FileTransportFS.FSUploadCallBack_Ex callback = new FileTransportFS.FSUploadCallBack_Ex() {
            @Override
            public void callBack(long taskId, String localPath, String fid, int errorCode, int progress, String downURL, String md5) {
                // ignore this
            }

            @Override
            public void callBack(final long taskId, String localPath, String fid, int opCode, int progress, final String downURL, String md5, final String serverId) {
                LogUtil.debug(LOG_TAG, "upload voice callback execute.....");

                if (opCode == 0) { // upload success
                    progressByTaskId.put(taskId, progress);
                    if (progress >= 100) { // upload OK
                        dismissProgress();
                        LogUtil.info(LOG_TAG, "callBack->downURL = " + downURL + ", localPath: " + filePath); //$NON-NLS-1$ //$NON-NLS-2$
                        // The name is the text between the last '/' and the first ".amr", so
                        // "/rec/v12.amr" gives "v12". filePath must contain ".amr" after its last
                        // '/', or substring throws.
                        final String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.indexOf(".amr"));
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("url", downURL);
                                    obj.put("duration", duration);
                                    obj.put("name", fileName);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                LogUtil.debug(LOG_TAG, "voice record obj: " + obj.toString());
                                callbacks.successCallback.onResponse(obj.toString());
                            }
                        });
                    }
                } else if (opCode == 1 && progress == 33) {
                    // The dialog is dismissed here and again inside the runnable. The second call
                    // does nothing because dismissProgress has already nulled the field.
                    dismissProgress();
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            DialogHelper.showProgressResultCode(context, context.getString(R.string.common_network_error_msg), 33, null);
                            callbacks.failCallback.onResponse(JsApiHandler.errorJson(ApiErrorCode.NETWORK_ERROR.getCode()));
                        }
                    });
                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            DialogHelper.showProgressResultCode(context, context.getString(R.string.uc_upload_file_failed), -1, null);
                            callbacks.failCallback.onResponse(JsApiHandler.errorJson(ApiErrorCode.UNKNOWN.getCode()));
                        }
                    });
                }
            }
        };

        startUpload(filePath, context, callbacks, callback);
    }

    /**
     * Dismisses only a dialog that is still showing, and nulls the field in that case. A dialog
     * the user already closed keeps its reference until the next transfer replaces it.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Resolves fid to a download URL, then builds the local target from that URL and an extension
     * found in the decoded fid. If the file is already there, it is returned at once. Otherwise
     * fsDownload starts with a random tag from 0 to 9999 and the dialog is shown. A fid the
     * transport cannot resolve gives ERROR_FILE_ID, and a failed start gives UNKNOWN.
     */
    public void downloadFile(String fid, final Context context, final JsApiHandler.JsCallbacks callbacks) {
        LogUtil.debug(LOG_TAG, "serverId: " + fid);
        ReturnMessage fsRetMsg = FileTransportManager.instance().fsGetUrlByFid(fid);
        if (fsRetMsg.isSuccess()) {
            String fsDownUrl = (String) fsRetMsg.body;
            // The extension is ".png" only when the decoded name contains ".png" but not ".jpg";
            // otherwise it is ".jpg".
            String urlSuffix = getFileNameFromFid(fid);
            String extension = getFileExtension(urlSuffix);
            String urlPath = MediaUtil.getImageLocalPath(fsDownUrl, extension);

            if (FileUtil.fileExists(urlPath)) { // 文件已存在，直接返回本地文件路径
                // The cached answer is sent on the caller's thread without a dialog, while a
                // finished download is answered from the UI thread; both use the key localPath.
                callbacks.successCallback.onResponse("{\"localPath\":\"" + urlPath + "\"}");
                return;
            }
            FileTransportFS.FSDownloadCallBack callback = new FileTransportFS.FSDownloadCallBack() {
                @Override
                public void callBack(long taskId, String url, final String downloadPath, int errorCode, int progress) {
                    // Uses the same mapping as the uploads: code 0 tracks progress and finishes at
                    // 100, code 1 with progress 33 is a network error, and anything else is a
                    // download failure.
                    if (errorCode == 0) { // download success
                        progressByTaskId.put(taskId, progress);
                        if (progress >= 100) { // download OK
                            LogUtil.debug(LOG_TAG, "callBack->downURL = %s", url); //$NON-NLS-1$
                            dismissProgress();
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callbacks.successCallback.onResponse("{\"localPath\" :\"" + downloadPath + "\"}");
                                }
                            });
                        }
                    } else if (errorCode == 1 && progress == 33) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                DialogHelper.showProgressResultCode(context, context.getString(R.string.common_network_error_msg), 33, null);
                                callbacks.failCallback.onResponse(JsApiHandler.errorJson(ApiErrorCode.NETWORK_ERROR.getCode()));
                            }
                        });
                    } else {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                DialogHelper.showProgressResultCode(context, context.getString(R.string.uc_download_file_failed), -1, null);
                                callbacks.failCallback.onResponse(JsApiHandler.errorJson(ApiErrorCode.UNKNOWN.getCode()));
                            }
                        });
                    }
                }
            };

            ReturnMessage result = FileTransportManager.instance().fsDownload(fsDownUrl, null, urlPath, (long) (Math.random() * 10000), callback);
            // download start
            if (result.isSuccess()) {
                final long taskId = (Long) result.body;
                progressByTaskId.put(taskId, 0);
                // Cancelling cancels the transport download by its task id, shows a toast and
                // answers cancelCallback with an empty string.
                progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_waiting_msg), context, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LogUtil.info(LOG_TAG, "[FS] cancel this fsDownload  task");//$NON-NLS-1$
                        FileTransportManager.instance().cancelFSDownloadByTaskId(taskId);
                        DialogHelper.showToastWithContext(context.getString(R.string.app_cancel_download_image_task), context, false);
                        callbacks.cancelCallback.onResponse("");
                    }
                });
            } else {
                DialogHelper.showProgressResultCode(context, context.getString(R.string.uc_download_file_failed), -1, null);
                callbacks.failCallback.onResponse(JsApiHandler.errorJson(ApiErrorCode.UNKNOWN.getCode()));
            }
        } else {
            // 根据fid获取下载地址失败，调用failCallback
            callbacks.failCallback.onResponse(JsApiHandler.errorJson(ApiErrorCode.ERROR_FILE_ID.getCode()));
        }
    }

    /**
     * Reports to a ResultCallback instead of JsCallbacks: code 0 with the serverId on success, 1
     * with "" on network or other failure, and 2 with "" when the user cancels. It starts the
     * upload itself because startUpload answers through JsCallbacks, but it uses the same start
     * parameters.
     */
    public void uploadWithCallback(String filePath, final Context context, final ResultCallback callback) {
        final FileTransportFS.FSUploadCallBack_Ex proxy = new FileTransportFS.FSUploadCallBack_Ex() {
            @Override
            public void callBack(long taskId, String localPath, String fid, int errorCode, int progress, String downURL, String md5) {
                // not used, handled by the overload with serverId
            }

            @Override
            public void callBack(final long taskId, String localPath, String fid, int opCode, int progress, final String downURL, String md5, final String serverId) {
                if (opCode == 0) { // upload success
                    progressByTaskId.put(taskId, progress);
                    if (progress >= 100) { // upload OK
                        LogUtil.debug(LOG_TAG, "callBack->downURL = %s", downURL); //$NON-NLS-1$
                        dismissProgress();
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(0, serverId);
                            }
                        });
                    }
                } else if (opCode == 1 && progress == 33) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            DialogHelper.showProgressResultCode(context, context.getString(R.string.common_network_error_msg), 33, null);
                            callback.onResult(1, "");
                        }
                    });
                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            DialogHelper.showProgressResultCode(context, context.getString(R.string.uc_upload_file_failed), -1, null);
                            callback.onResult(1, "");
                        }
                    });
                }
            }
        };

        ReturnMessage result = FileTransportManager.instance().fsUpload_Ex(filePath, Math.round(Math.random() * 1000), 8, proxy);

        // upload file start
        if (result.isSuccess()) {
            final long taskId = (Long) result.body;
            progressByTaskId.put(taskId, 0);
            progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_waiting_msg), context, new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    LogUtil.info(LOG_TAG, "[FS] cancel this fsupload task");//$NON-NLS-1$
                    FileTransportManager.instance().cancelFSUploadByTaskId(taskId);
                    DialogHelper.showToastWithContext(context.getString(R.string.app_cancel_upload_image_task), context, false);
                    // A cancel is reported as code 2, with a different toast text from
                    // startUpload's.
                    callback.onResult(2, "");
                }
            });
        } else {
            DialogHelper.showProgressResultCode(context, context.getString(R.string.uc_upload_file_failed), -1, null);
            callback.onResult(1, "");
        }
    }

    /**
     * Returns the text between the last "/" and the first "^^^" of the Base64-decoded (UTF-8)
     * serverId; "dir/photo.png^^^7" gives "photo.png". Null or empty input gives null.
     */
    public String getFileNameFromFid(String serverId) {
        if (serverId == null || serverId.isEmpty()) {
            LogUtil.e(LOG_TAG, "fid is null");
            return null;
        }
        String oriString = new String(Base64.decode(serverId, Base64.DEFAULT), Charset.forName("UTF-8"));
        LogUtil.debug(LOG_TAG, "original String: " + oriString);
        // The decoded text must contain "^^^" after its last '/', or substring throws.
        return oriString.substring(oriString.lastIndexOf("/") + 1, oriString.indexOf("^^^"));
    }

    /**
     * Matching looks anywhere in the text, and ".jpg" is tested first. So "a.jpg.png" gives
     * ".jpg", "a.png" gives ".png", "clip.gif" gives ".jpg", and null or empty gives null.
     */
    public String getFileExtension(String urlPath) {
        if (urlPath == null || urlPath.isEmpty()) {
            return null;
        }
        if (urlPath.contains(".jpg")) {
            return ".jpg";
        } else if (urlPath.contains(".png")){
            return ".png";
        } else { // 默认为jpg
            return ".jpg";
        }
    }

    /**
     * resultCode 0 comes with the serverId, while 1 and 2 come with an empty string.
     */
    public interface ResultCallback {
        void onResult(int resultCode, String serverId);
    }
}
