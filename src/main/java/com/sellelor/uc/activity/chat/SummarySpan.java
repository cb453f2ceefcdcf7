/*
 * Clickable text span that opens a document attachment. On click it builds a local path in the
 * docs directory from the document URL and format, then opens the file if it already exists.
 * Otherwise it starts a download through FileTransportManager, with this span as the progress
 * callback, and shows a cancellable waiting dialog. callBack hands its work to the UI thread,
 * which dismisses the dialog and then shows a network error or opens the finished file.
 * showSummary stores context and documentInfo in fields so that callBack can use them later.
 */
package com.sellelor.uc.activity.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.style.URLSpan;
import android.view.View;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadUtil;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;

public class SummarySpan extends URLSpan implements FileTransportFS.FSDownloadCallBack {
    private DocumentInfo documentInfo;
    private Dialog waitingDialog;
    private Context context;

    /**
     * The URL passed to URLSpan is null; onClick is overridden, so this class never follows a URL
     * itself.
     */
    protected SummarySpan() {
        super((String) null);
    }

    @Override
    public void onClick(View widget) {
        // Uses the clicked widget's context; showSummary then stores it for the download callback.
        Context context = widget.getContext();
        DocumentInfo info = this.documentInfo;
        showSummary(context, info);
        LogUtil.debug("SummarySpan", "onClick->summary: %s", info);
    }

    @Override
    public void callBack(final long taskId, String fileId, final String filePath, final int result, int percent) {
        LogUtil.debug("SummarySpan", "downloadMedia->taskId = %d, result = %d, percent = %d", taskId, result, percent);

        // Any nonzero result is treated as failure. With result 0, calls below 100 percent are
        // only progress and are ignored. For example, result 0 at 40 percent does nothing, while
        // result 0 at 100 percent opens the file.
        if (result != 0) {
            ThreadUtil.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    dismissWaitingDialog();
                    ErrorHandler.showNetworkError(context, result, null);
                }
            });

        } else {
            if (percent >= 100) {
                ThreadUtil.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissWaitingDialog();
                        FileUtil.openFile(context, filePath, documentInfo.getFormatName());
                    }
                });
            }
        }
    }

    void dismissWaitingDialog() {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
            // Nulling the field makes a second call harmless, since both the error path and the
            // success path dismiss the dialog.
            waitingDialog = null;
        }
    }

    public void showSummary(Context context, DocumentInfo documentInfo) {
        this.context = context;
        this.documentInfo = documentInfo;
        // The same URL and format always give the same path, so a document downloaded once opens
        // from disk on later clicks.
        String filePath = DirectoryManager.getDocsDir() +
                FileNameUtil.fromUrl(documentInfo.url) + "." + documentInfo.getLowerFormat();
        boolean fileExisted = FileUtil.fileExists(filePath);

        if (fileExisted) {
            FileUtil.openFile(context, filePath, documentInfo.getFormatName());
        } else {
            downloadDocument(context, documentInfo, filePath);
        }
    }

    private void downloadDocument(final Context context, DocumentInfo documentInfo, String filePath) {
        // A random id from 0 to 9999 is passed to fsDownload; cancelling uses the id the manager
        // returns in result.body instead.
        long taskId = (long) (Math.random() * 10000);
        ReturnMessage result = FileTransportManager.instance().fsDownload(documentInfo.url, null, filePath, taskId, this);

        if (result.isSuccess()) {
            // The task id in the message body is turned into a string and parsed as an int before
            // being captured by the cancel listener.
            final int taskId1 = StringUtil2.parseInt(String.valueOf(result.body));
            waitingDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_waiting_msg), context, new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    //取消附件下载任务
                    FileTransportManager.instance().cancelFSDownloadByTaskId(taskId1);
                    LogUtil.debug("SummarySpan", "onCancel->summary download task has been canceled");
                }
            });

        } else {
            // When the download cannot start, no waiting dialog is created and the returned error
            // code is shown.
            ErrorHandler.showNetworkError(context, result.errorCode, null);
        }
    }
}
