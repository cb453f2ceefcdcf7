/*
 * Base class for receiving a file. Subclasses start, stop and locate the transfer and call
 * publishProgress, which passes (error, percent) to the listener unless the user cancelled the
 * receive or no listener is set. init and unInit switch cancelByUser, and show opens the received
 * file or reports that it is missing.
 */
package com.sellelor.uc.base.file;

import android.content.Context;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileUtil;

public abstract class FileRecv {
    private static final String TAG = "FileRecv";

    public abstract void startRecv();

    public abstract void stopRecv();

    //是否已经接收过了
    public abstract boolean isAlreadyReceived();

    //是否正在处于接收状态中
    public abstract boolean isReceiving();

    //获取本地接收到文件保存的全路径
    public abstract String getFileLocalPath();

    //进度更新监听
    protected OnProgressUpdateListener listener;

    /**
     * Set by unInit and cleared by init; while it is true, publishProgress drops every update.
     */
    protected boolean cancelByUser = false;

    protected void init() {
        cancelByUser = false;//开始接收时恢复至－》可回调状态
    }

    protected void unInit() {
        cancelByUser = true;
    }

    //查看文件
    public void show(Context context) {
        if (null == context) {
            LogUtil.warn(TAG, "show -> context is null!");
            return;
        }

        String filePath = getFileLocalPath();
        if (FileUtil.exists(filePath)) {
            // The suffix decides the action: "apk" in any letter case goes to installation, and
            // anything else is opened with the MIME type FileUtil derives from the suffix.
            String type = FileUtil.getFileSuffix(filePath);
            if ("apk".equalsIgnoreCase(type)) {
                DeviceUtil2.installApk(context, filePath);
            } else {
                FileUtil.openFile(context, filePath, FileUtil.getMimeType(type));
            }
        } else {
            DialogHelper.showToastWithContext(context.getString(R.string.chat_file_notexist_msg), context, true);
        }
    }

    public void setListener(OnProgressUpdateListener updateListener) {
        listener = updateListener;
    }

    protected void publishProgress(int error, int percent) {
        if (null != listener) {
            if (cancelByUser) {
                LogUtil.info(TAG, "publishProgress->already cancelled by user, stop publish progress");
            } else {
                listener.onProgressUpdate(error, percent);
            }
        } else {
            LogUtil.warn(TAG, "publishProgress->progress listener is null");
        }
    }


    public interface OnProgressUpdateListener {
        void onProgressUpdate(int error, int percent);
    }

}
