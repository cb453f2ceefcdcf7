/*
 * Shows one reusable progress dialog while a cloud file is fetched and then opened or sent. show()
 * has two paths. A cached file is opened at once through the main-thread handler. Otherwise a
 * download starts: its percentage arrives through progressListener, and its status changes arrive
 * as download broadcasts handled by handleDownloadBroadcast, where a finished download also routes
 * to the handler's open step. The broadcast receiver lives only between the dialog's show and
 * dismiss callbacks, and dismissing interrupts any open thread. Because one instance is shared,
 * each show() call replaces the activity, views, dialog and open mode that every later callback
 * uses.
 */
package com.velvovik.cloud.transfer;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.account.DialogUtil;
import com.velvovik.cloud.account.SessionFileUtil;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.net.BroadcastIntents;
import com.velvovik.cloud.net.DownloadTask;
import com.velvovik.cloud.net.NetManager;
import com.velvovik.cloud.receivers.NetReceiver;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.DialogUtils2;
import com.velvovik.library.util.Logger2;

import java.lang.ref.WeakReference;

/**
 * 显示文件下载及打开进度的对话框
 */
public class DownloadDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

    /**
     * Replaced on each show(); the open callbacks and broadcast handling dismiss whatever dialog
     * this field holds at that moment.
     */
    private Dialog dialog;
    private Activity activity;
    private TextView statusText, countText;
    /**
     * Thread returned by SessionFileUtil.openFileAsync, kept so that dismissing the dialog can
     * interrupt the open.
     */
    private Thread openThread;
    private ProgressBar progressBar;
    private FileData fileData;
    private NetReceiver receiver;
    /**
     * dialogShowing gates broadcast handling; progressStarted makes the handler set the bar to
     * determinate 0..100 only on the first progress message. onDismiss resets both.
     */
    private boolean dialogShowing, progressStarted;
    /**
     * Set by the first broadcast whose status falls into the switch's default branch, so the bar
     * leaves indeterminate mode once per showing.
     */
    private boolean progressReady = false;

    private String tag = DownloadDialog.class.getSimpleName();

    /**
     * Mode passed to show(): 0 selects the opening text and any other value the sending text, and
     * 5 selects the photo-specific toasts in OpenAsyncCallback.
     */
    private int openMode;

    protected DownloadDialog() {
    }

    /**
     * Registering here rather than in show() ties the receiver to the dialog actually being on
     * screen; onDismiss undoes it.
     */
    public void onShow(DialogInterface dialog) {
        registerDownloadReceiver(activity);
    }

    /**
     * Resets the per-showing flags so the next show() starts with an indeterminate bar and ignores
     * broadcasts until it is shown again.
     */
    public void onDismiss(DialogInterface dialog) {
        progressStarted = false;
        progressReady = false;
        dialogShowing = false;
        unregisterDownloadReceiver(activity);
    }


    public static DownloadDialog getInstance() {
        return DownloadDialogHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance() call, and class initialization
     * guarantees a single instance.
     */
    private static class DownloadDialogHolder {
        private static final DownloadDialog INSTANCE = new DownloadDialog();
    }

    /**
     * Expects a non-null activity and file on the UI thread. Builds and shows the dialog, then
     * takes one of three paths: a cached file is opened via MSG_CACHE_EXIST; with the network
     * available a download starts, keyed by mount id, dir path, hash and size, with
     * fileData.getExtra() passed along; otherwise the dialog closes and a toast is shown.
     */
    public void show(final Activity activity, FileData fileData, int openMode, int dataType) {
        this.openMode = openMode;
        this.activity = activity;
        final String localHash = fileData.getFileHash();
        final long localSize = fileData.getFileSize();
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_progressbar, null);
        statusText = (TextView) view.findViewById(R.id.dialog_status_tv);
        countText = (TextView) view.findViewById(R.id.dialog_progress_bar_count_tv);
        progressBar = (ProgressBar) view.findViewById(R.id.dialog_progress_pb);
        dialog = AlertDialogBuilder.create(activity).setTitleText(fileData.getFileName())
                .setCancelable(false)
                .setCustomView(view)
                .setOnShowListener(this)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    // Runs the shared dismiss cleanup first, then interrupts any open in progress;
                    // the builder gets only this listener for dismissal, so onDismiss is reached
                    // through this delegation.
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        DownloadDialog.this.onDismiss(dialog);
                        if (openThread != null) {
                            //终止预览操作
                            openThread.interrupt();
                        }
                    }
                })
                .setNegativeListener(new AlertDialogBuilder.ButtonListener() {
                    // Dismisses first, which triggers the cleanup above, and then removes queued
                    // downloads for this file's directory path and data type.
                    @Override
                    public void onButtonPressed(DialogInterface dialog) {
                        dialog.dismiss();
                        NetManager.getInstance().removeDownloadsByUriDataType(activity, fileData.getDirPath(), dataType);
                    }
                }).build();
        // showDialog does nothing if the activity is finishing; once shown, onShow registers the
        // receiver.
        showDialog(dialog);
        dialogShowing = true;
        this.fileData = fileData;
        statusText.setText(this.openMode == 0 ? R.string.opening : R.string.tip_is_downloading);

        //缓存存在的话显示打开
        if (SessionFileUtil.isFileCached(localHash, localSize)) {
            progressBar.setIndeterminate(true);
            statusText.setText(this.openMode == 0 ? R.string.opening : R.string.sending);
            handler.sendEmptyMessage(MSG_CACHE_EXIST);
        } else if (AppInfo2.isNetworkAvailable()) {
            String fid = fileData.getExtra();
            // Files with an empty dir path get their file name as full path before the download
            // starts.
            fillFileName(fileData);
            SessionFileUtil.startDownload(activity, fileData.getMountId(), fileData.getDirPath(), localHash, localSize, 0, fid, dataType, progressListener);
        } else {
            dismissDialog(dialog);
            DialogUtils2.showToast(R.string.tip_net_is_not_available);
        }
    }
    /**
     * Ignores broadcasts delivered to another activity's receiver or arriving while no dialog is
     * showing. It reads the download row named by the intent's "extra.id" and acts on the integer
     * in column 5. For example, a row holding 4 there swaps the text to opening or sending, hides
     * the percentage and schedules MSG_CACHE_EXIST after 100 ms. Any earlier pending message is
     * dropped first, so the file is opened once.
     */
    private void handleDownloadBroadcast(Intent intent, Activity acitivity) {
        if (this.activity != null && this.activity != acitivity) {
            return;
        }
        if (!dialogShowing) {
            return;
        }
        long id = intent.getLongExtra("extra.id", -1);
        Cursor c = NetManager.getInstance().queryItemCursor(id);
        if (c.moveToFirst()) {
            int statusFlag = c.getInt(5);
            // The default label sits above cases 5 and 6, but Java matches cases by value, so 5
            // and 6 still dismiss and report; only other values reach default.
            switch (statusFlag) {
                case 1:
                    statusText.setText(R.string.connecting);
                    progressBar.setIndeterminate(true);
                    break;
                case 4:
                    statusText.setText(openMode == 0 ? R.string.opening : R.string.sending);
                    progressBar.setIndeterminate(true);
                    countText.setVisibility(View.INVISIBLE);
                    Message msg = new Message();
                    msg.obj = acitivity;
                    msg.what = MSG_CACHE_EXIST;
                    handler.removeMessages(MSG_CACHE_EXIST);
                    handler.sendMessageDelayed(msg, 100);
                    break;
                default:
                    if (!progressReady) {
                        progressReady = true;
                        progressBar.setIndeterminate(false);
                    }
                    break;
                case 5:
                case 6:
                    dismissDialog(dialog);
                    // Column 22 holds the error text; an empty one falls back to the generic
                    // download-error toast.
                    String errorMsg = c.getString(22);
                    if (TextUtils.isEmpty(errorMsg)) {
                        DialogUtils2.showToast(R.string.tip_download_occur_error);
                    } else {
                        DialogUtils2.showToastText(errorMsg);
                    }
                    break;
            }
        }
        // Closed on every path, including when moveToFirst finds no row.
        c.close();
    }

    /**
     * Message codes for DialogHandler. MSG_PROGRESS_UI and MSG_PROGRESS both update the bar, but
     * only MSG_PROGRESS sets max and determinate mode on every message.
     */
    public static final int MSG_CACHE_EXIST = 7;
    public static final int MSG_PROGRESS = 13;
    public final static int MSG_PROGRESS_UI = 6;
    private final Handler handler = new DialogHandler(this);

    /**
     * Bound to the main looper, so progress posted from any thread updates the views on the UI
     * thread. The weak reference lets the owner be collected, after which messages are dropped.
     */
    private static class DialogHandler extends Handler {

        private final WeakReference<DownloadDialog> ownerRef;

        public DialogHandler(DownloadDialog dialog) {
            super(Looper.getMainLooper());
            ownerRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final DownloadDialog owner = ownerRef.get();

            if (owner == null) {
                return;
            }

            switch (msg.what) {
                case MSG_PROGRESS_UI:
                    if (!owner.progressStarted) {
                        owner.progressStarted = true;
                        owner.progressBar.setIndeterminate(false);
                        owner.progressBar.setMax(100);
                    }
                    // Example: arg1 42 sets the bar to 42 of 100 and the counter to "42 %".
                    owner.progressBar.setProgress(msg.arg1);
                    owner.countText.setText(msg.arg1 + " %");
                    break;
                case MSG_CACHE_EXIST:
                    // Opens with the fields stored by the last show(); msg.obj is not read here.
                    // The returned thread is kept so it can be interrupted on dismiss.
                    owner.openThread = SessionFileUtil.openFileAsync(owner.activity, owner.new OpenAsyncCallback(), owner.openMode, owner.fileData);
                    break;

                case MSG_PROGRESS:
                    owner.progressBar.setIndeterminate(false);
                    owner.progressBar.setMax(100);
                    owner.progressBar.setProgress(msg.arg1);
                    owner.countText.setText(msg.arg1 + " %");
                    break;
            }
        }
    }

    /**
     * Posts each download percentage to the handler, which applies it on the main thread.
     */
    private DownloadTask.ProgressListener progressListener = new DownloadTask.ProgressListener() {
        @Override
        public void onProgress(int progress) {
            Message msg = new Message();
            msg.what = MSG_PROGRESS_UI;
            msg.arg1 = progress;
            handler.sendMessage(msg);
        }
    };

    /**
     * Both callbacks switch to the UI thread because they touch the dialog and show toasts.
     */
    private class OpenAsyncCallback implements SessionFileUtil.DownloadCallback {

        /**
         * Any progress report closes the dialog here; open mode 5 also shows the photo-added
         * toast.
         */
        @Override
        public void onProgress(int progress) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissDialog(dialog);
                    if (openMode == 5) {
                        DialogUtil.postToastRes(R.string.toast_add_cellphone_photo_success);
                    }
                }
            });
        }

        /**
         * Mode 5 shows a fixed failure toast instead of the given message.
         */
        @Override
        public void onError(final String errorMsg) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissDialog(dialog);
                    if (openMode == 5) {
                        DialogUtils2.showToast(R.string.toast_add_cellphone_photo_fail);
                    } else {
                        DialogUtils2.showToastText(errorMsg);
                    }
                }
            });
        }
    }


    /**
     * Creates a fresh receiver per showing, bound to the activity that showed the dialog, so
     * handleDownloadBroadcast can filter on it. A rejected registration is logged rather than
     * thrown.
     */
    private void registerDownloadReceiver(Activity activity) {
        if (activity == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastIntents.ACTION_DOWNLOAD);
        receiver = new NetReceiver() {
            @Override
            public void onDownloadReceived(Intent intent) {
                super.onDownloadReceived(intent);
                handleDownloadBroadcast(intent, activity);
                if (activity instanceof FileListActivity) {
                    FileListActivity.isMultiSelect();
                }
            }
        };
        try {
            activity.registerReceiver(receiver, filter);
        } catch (IllegalArgumentException e) {
            Logger2.warn(tag, "registerReceiver: " + e.getMessage());
        }
    }

    /**
     * The receiver field is kept after unregistering; an IllegalArgumentException, such as for a
     * receiver that is not registered, is logged and ignored.
     */
    private void unregisterDownloadReceiver(Activity activity) {
        if (activity == null) {
            return;
        }

        if (receiver != null) {
            try {
                activity.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Logger2.warn(tag, "unregisterReceiver: " + e.getMessage());
            }
        }
    }

    /**
     * Skips showing on a null or finishing activity, and does not show the same dialog twice.
     */
    private void showDialog(Dialog d) {
        if (d != null && activity != null && !activity.isFinishing()) {
            if (!d.isShowing()) {
                d.show();
            }
        }
    }

    private void dismissDialog(Dialog d) {
        if (d != null && activity != null && !activity.isFinishing()) {
            d.dismiss();
        }
    }

    /**
     * Only the full path is touched; a non-empty dir path leaves the data unchanged.
     */
    private void fillFileName(FileData fileData) {
        if (TextUtils.isEmpty(fileData.getDirPath())) {
            fileData.setFullPath(fileData.getFileName());
        }
    }
}
