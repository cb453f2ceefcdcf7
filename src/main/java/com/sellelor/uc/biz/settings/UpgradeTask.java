/*
 * Downloads and unpacks an app upgrade on an AsyncTask while showing a cancellable progress
 * dialog, then installs the result or offers a manual download. onPreExecute shows the dialog.
 * doUpgrade, on the worker thread, fetches version info if none was given, asks the server for a
 * download path, downloads the zip while reporting progress through progressCallback, and unzips
 * it into the temp directory. Progress goes through publishProgress to updateProgress, which keeps
 * the highest percentage seen. handleResult or onCancelled then dismisses the dialog and drops the
 * context, versionInfo and dialog references, so a context must be set before execution.
 */
package com.sellelor.uc.biz.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.StatReporter;
import com.sellelor.uc.base.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

public class UpgradeTask extends AsyncTask<Void, Float, ReturnMessage> {
    private Context context;
    private VersionInfo versionInfo;
    private Dialog progressDialog;
    private String waitingMsg; // 进度描述信息内容
    private TextView progressText;
    private FinishCallback<Float> progressCallback;
    /**
     * Highest percentage shown so far; it only grows, so a lower later report never moves the
     * displayed number back.
     */
    private int maxProgress; // UI显示的最大进度百分比
    /**
     * Set in onPreExecute and read in handleResult to report the upgrade duration in milliseconds.
     */
    long startTime;

    /**
     * Each constructor ends up here, so progressCallback is ready before doInBackground passes it
     * to the download.
     */
    public UpgradeTask() {
        initProgressCallback();
    }

    public UpgradeTask(Context context) {
        this();
        this.context = context;
    }

    public UpgradeTask(Context context, VersionInfo versionInfo) {
        this();
        this.context = context;
        this.versionInfo = versionInfo;
    }

    private void initProgressCallback() {
        // onFinish forwards to onProgress, so the final value from the download goes through
        // publishProgress like any other update.
        progressCallback = new FinishCallback<Float>() {
            @Override
            public void onFinish(Float progress) {
                onProgress(progress);
            }

            public void onProgress(Float progress) {
                publishProgress(progress);
            }
        };
    }

    @Override
    protected void onPreExecute() {
        startTime = System.currentTimeMillis();
        waitingMsg = context.getString(R.string.common_waiting_msg);
        // Cancelling the progress dialog does not stop the task directly; it first asks the user
        // to confirm.
        progressDialog = DialogHelper.showProgressMessage(waitingMsg, context, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DialogHelper.showCustomAlertMessage(null, context.getString(R.string.cancle_updategrade),
                        context.getString(R.string.common_yes_btn_title), context.getString(R.string.common_no_btn_title), context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // cancel(true) may interrupt the worker thread, and AsyncTask then
                                // calls onCancelled instead of onPostExecute.
                                cancel(true);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Declining reopens the progress dialog, which the cancel action
                                // had closed.
                                if (progressDialog != null && !progressDialog.isShowing())
                                    progressDialog.show();
                            }
                        }, false);
            }
        });
        // findViewById returns null if the layout lacks this view; updateProgress checks for null
        // before writing to it.
        progressText = (TextView) progressDialog.findViewById(R.id.common_progress_msg);
        super.onPreExecute();
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return doUpgrade(params);
    }

    protected ReturnMessage doUpgrade(Void... params) {
        if (versionInfo == null) {
            // With no version info passed in, it is fetched here; if that also yields null, an
            // error result with code -1 is returned.
            versionInfo = AppBootstrap.fetchVersionInfo();
            if (versionInfo == null)
                return new ReturnMessage(-1);
        }
        ReturnMessage ret = ServerApi.getInstance().requestUpgrade(versionInfo.url, versionInfo.versionName);
        if (ret.isSuccess()) {
            String downloadPath = (String) ret.body;
            // A successful reply without a path is turned into error code 173, the same code set
            // on unzip failures.
            if (TextUtils.isEmpty(downloadPath)) {
                ret.errorCode = 173;
                return ret;
            }

            // 1. 下载zip文件 (the path is on the upgrade server that named it)
            Uri upgradeServer = Uri.parse(Constants.getUpgradeDownloadUrl());
            // Only the scheme and authority come from the configured upgrade URL; the path from
            // the server reply replaces any path it had.
            String downloadBaseUrl = upgradeServer.getScheme() + "://" + upgradeServer.getEncodedAuthority() + downloadPath;
            // For example, versionName 2.1 gives a file named after the app name followed by
            // _2.1.zip in the download directory.
            String tmpFileName = DirectoryManager.getDownloadDir() + context.getString(R.string.app_name) + "_" + versionInfo.versionName + ".zip";

            // 下载并保存本地的升级文件
            // 0- 删除旧的升级文件
            File downloadFile = new File(tmpFileName);
            // A leftover file from an earlier attempt at the same version is removed, and the
            // parent directory is created so the download can write there.
            FileUtil.deleteFile(downloadFile.getAbsolutePath());
            FileUtil.createDir(downloadFile.getParent());

            // 1- 下载升级文件
            ret = ServerApi.getInstance().downloadFileWithProgress(downloadBaseUrl, downloadFile.getAbsolutePath(), progressCallback);
            // A failed download is returned unchanged and the unzip step is skipped.
            if (!ret.isSuccess())
                return ret;

            // 2. 如果下载成功,解压zip文件到临时目录
            if (downloadFile.exists()) {
                try {
                    LogUtil.debug("UpgradeTask", "unzipFile->zipPath = %s, zipSize = %d", tmpFileName, downloadFile.length());
                    // The body is rebuilt as the unZipFile result followed by versionInfo.url;
                    // handleResult later reads this body as the APK path.
                    ret.body = new StringBuilder(ZipUtil.unZipFile(downloadFile, DirectoryManager.getTempDir()))
                            .append(versionInfo.url).toString();
                    // 解压成功后删除下载的zip文件
                    downloadFile.delete();
                } catch (ZipException e) {
                    LogUtil.d("UpgradeTask", "unzipFile-> zip exception: %s", e.getMessage());
                    ret.errorCode = 173; // 解压zip文件发生zip异常
                } catch (IOException e) {
                    LogUtil.d("UpgradeTask", "unzipFile-> io exception: %s", e.getMessage());
                    ret.errorCode = 173; // 解压zip文件发生IO异常
                }
            }
            // If the file is missing after a successful download, ret keeps the body from the
            // download call.
            return ret;
        }
        return ret;
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        updateProgress(values);
    }

    protected void updateProgress(Float... values) {
        // For example, 0.425 becomes 42 after truncation, and a later 0.40 leaves maxProgress at
        // 42.
        int progress = (int) (values[0] * 100);
        if (progress > maxProgress)
            maxProgress = progress;

        // Nothing is shown until progress above zero arrives; the text is the waiting message
        // followed by the percentage, such as 42%.
        if (maxProgress > 0 && progressText != null) {
            progressText.setText(waitingMsg + maxProgress + "%");
        }
    }

    @Override
    protected void onPostExecute(ReturnMessage ret) {
        handleResult(ret);
    }

    /**
     * 处理任务执行结果
     */
    protected void handleResult(ReturnMessage ret) {
        super.onPostExecute(ret);
        // Runs on the UI thread through onPostExecute, so it can dismiss the dialog and open new
        // ones.
        if (progressDialog != null)
            progressDialog.dismiss();

        // On success the version is recorded before the install starts and the elapsed time since
        // onPreExecute is reported; any failure leads to the manual download dialog.
        if (ret.isSuccess()) {
            // 0. 记录升级版本
            DeviceUtil2.addVersionRecord(versionInfo);

            // 1. 解压成功后安装apk
            String apkPath = (String) ret.body;
            LogUtil.debug("UpgradeTask", "onPostExecute->apkPath = %s, apkSize = %d", apkPath, FileUtil.getFileSize(apkPath));
            DeviceUtil2.installApk(context, apkPath);
            StatReporter.reportDuration(context, "update", (int) (System.currentTimeMillis() - startTime));
        } else {
            // UI显示对话框引导手动下载安装
            showManualDownloadDialog(context);
        }
        /*
         * 升级任务执行完毕后 1-无论成功或失败都清除versionInfo对象 2-无论成功或失败都清除progressDialog引用
         */
        versionInfo = null;
        progressDialog = null;
        // The context is cleared too, so nothing here can use it once the task has finished.
        context = null;
    }

    @Override
    protected void onCancelled() {
        // Reached instead of onPostExecute after cancel(true), so it repeats the cleanup of
        // handleResult without installing or showing the manual download dialog.
        LogUtil.debug("UpgradeTask", "onCancelled->user has cancelled the upgrade task");
        if (progressDialog != null)
            progressDialog.dismiss();
        versionInfo = null;
        progressDialog = null;
        context = null;
        super.onCancelled();
    }

    /**
     * UI显示对话框，引导手动下载最新客户端并安装
     */
    private void showManualDownloadDialog(Context context) {
        // One listener serves both buttons; only the positive button opens the download page built
        // from the configured path.
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    String downUrl = Constants.getConfiguredUrl("/bee/client/download-html/download.php", false);
                    // The dialog's own context is used because handleResult clears the context
                    // field right after showing this dialog, before any click can happen.
                    DeviceUtil2.openUri(Uri.parse(downUrl), ((Dialog) dialog).getContext());
                    LogUtil.debug("UpgradeTask", "showDownloadDialog->user manual open downUrl: %s", downUrl);
                } else {
                    LogUtil.debug("UpgradeTask", "showDownloadDialog->user cancel manual download");
                }
            }
        };

        DialogHelper.showCustomAlertMessage(context.getString(R.string.common_prompt_dialog_title),
                context.getString(R.string.launch_manual_upgrade_dialog_message),
                context.getString(R.string.common_confirm_btn_title),
                context.getString(R.string.common_cancel_btn_title), context, clickListener, clickListener, false);
    }
}
