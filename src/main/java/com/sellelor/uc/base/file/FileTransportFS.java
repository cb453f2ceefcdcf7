/*
 * Java side of the native filetransport library. It declares the native FS calls for setup, login,
 * upload, download, URL handling and cancellation, and it holds static methods that route upload
 * and download results to callbacks. Routing looks up the callback registered under the task id in
 * FileTransportManager and logs a warning when none is found. The library loads when the class is
 * initialized, and the log path and Logger are kept in static fields.
 */
package com.sellelor.uc.base.file;

import android.content.ContentValues;

import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.file.util.Logger;
import com.sellelor.uc.base.log.LogUtil;

/**
 * 文件传输FS存储服务
 */
public class FileTransportFS {
	private static final String TAG = "FileTransportFS";
    static {
        // Loading happens in this static block, so any first use of the class, even getLogger,
        // loads the library.
        System.loadLibrary("filetransport");
    }

    private static String logPath = null;
    private static Logger logger = null;

    public static Logger getLogger() {
        return logger;
    }

    public static void setLogger(Logger logger) {
        FileTransportFS.logger = logger;
    }

    public static String getLogPath() {
        // When no path has been set through init, the directory from DirectoryManager is returned.
        return logPath != null ? logPath : DirectoryManager.getLogDir();
    }

    /**
     * init records the path for getLogPath and calls loadLibrary again; fsInit takes its own log
     * path argument.
     */
    public static void init(String path) {
        logPath = path;
        System.loadLibrary("filetransport");
    }

    public interface FSDownloadCallBack {
        public void callBack(long taskId, String downURL, String localSavePath, int result, int percent);
    }

    public interface FSUploadCallBack {
        public void callBack(long taskId, String fileKey, String localSavePath, int result, int percent, String downURL, String extra);
    }

    /**
     * Implementations receive mediaDownUrl only through the eight-argument dispatcher below; the
     * seven-argument dispatcher always calls the base method.
     */
    public interface FSUploadCallBack_Ex extends FSUploadCallBack{
        public void callBack(long taskId, String fileKey, String localSavePath, int result, int percent, String downURL, String extra, String mediaDownUrl);
    }

    /**
     * A report for a task id with no registered callback, such as one already removed after it
     * finished, is logged and dropped.
     */
    public static void fsDownloadCallBack(long taskId, String downURL, String localSavePath, int result, int percent) {
        FSDownloadCallBack downTask = FileTransportManager.instance().getFsDownloadTask(taskId);
        if (null != downTask) {
            downTask.callBack(taskId, downURL, localSavePath, result, percent);
        } else {
            LogUtil.warn(TAG, "fsDownloadCallBack->callBack not found, taskId = %d, downURL = %s", taskId, downURL);
        }
    }

    public static void fsUploadCallBack(long taskId, String fileKey, String localSavePath, int result, int percent, String downURL, String extra) {
        FSUploadCallBack uploadTask = FileTransportManager.instance().getFsUploadTask(taskId);
        if (null != uploadTask) {
            uploadTask.callBack(taskId, fileKey, localSavePath, result, percent, downURL, extra);
        } else {
            LogUtil.warn(TAG, "fsUploadCallBack->callBack not found, taskId = %d, localSavePath = %s", taskId, localSavePath);
        }
    }

    public static void fsUploadCallBack(long taskId, String fileKey, String localSavePath, int result, int percent, String downURL, String extra,String mediaDownUrl) {
        FSUploadCallBack uploadTask = FileTransportManager.instance().getFsUploadTask(taskId);
        if (null != uploadTask) {
            // Callbacks that implement FSUploadCallBack_Ex get the eight-argument call with
            // mediaDownUrl. Plain FSUploadCallBack callbacks get the seven-argument call, and
            // mediaDownUrl is not passed on.
            if(uploadTask instanceof FSUploadCallBack_Ex){
                ((FSUploadCallBack_Ex)uploadTask).callBack(taskId, fileKey, localSavePath, result, percent, downURL, extra,mediaDownUrl);
            }else{
                uploadTask.callBack(taskId, fileKey, localSavePath, result, percent, downURL, extra);
            }
        } else {
            LogUtil.warn(TAG, "fsUploadCallBack->callBack not found, taskId = %d, localSavePath = %s", taskId, localSavePath);
        }
    }

    public interface FSSecretKeyCallBack {
        public void callBack(int error);
    }

    public static void fsSecretKeyCallBack(int error) {
    	
    }

    public static native long fsInit(int prodId, int userType, int logLevel, String logPath);
    
	public static native long fsLoginComplete(String userId,FSSecretKeyCallBack secretKeyCallback);

    public static native ContentValues fsUpload(String localSavePath, String filename, long taskId, String fileKey, int businessType, int threadCount, int duration);

    /**
     * fsDownload takes a callback object as an argument, while fsUpload and fsUploadEx take a task
     * id and no callback object.
     */
    public static native ContentValues fsDownload(String downUrl, String filename, String downSavePath, FSDownloadCallBack callBack);
    
    public static native ContentValues fsGetDownloadUrl(String downUrl, String extraInfo, long duration);

    public static native ContentValues fsDecryptDownloadUrl(String encryDownURL);
    
    public static native ContentValues fsSecretDownloadUrl(String downUrl);
    
    public static native long cancelDownload(long taskId);

    public static native long cancelUpload(long taskId);

    public static native long fsUnInit();
    
    public static native ContentValues fsUploadEx(String localSavePath, String filename, long taskId, String fileKey, int businessType, int userType, int threadCount);

    public static native ContentValues isFileDownloading(long taskId);

    public static native ContentValues isFileUploading(long taskId);
}
