/*
 * Polls the transfer database every 500 ms and mirrors one transfer's state onto a list item or a
 * dialog. Each bound item view gets a ProgressTask. The task reads its ProgressSyncData from the
 * progress bar's tag and picks a download or upload query by sync type. Based on the row's status,
 * it shows a percentage, shows failure views, or marks the item synced and stops. The adapter
 * constructor serves list items, whose position comes from the view's tag; the dialog constructor
 * serves single-file types that dismiss the dialog and use target as the file. All tasks share one
 * lock and a handler on the constructing thread's looper.
 */
package com.velvovik.cloud.transfer;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.data.DialogMessageData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.ProgressSyncData;
import com.velvovik.cloud.data.SyncItemData;
import com.velvovik.cloud.data.SyncPathData;
import com.velvovik.cloud.database.DatabaseColumns;
import com.velvovik.cloud.net.FileSyncManager;
import com.velvovik.cloud.net.NetManager;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.util.DialogUtils2;
import com.velvovik.library.util.Logger2;

import java.util.HashMap;

/**
 * 作用: 在具体的列表项上或者具体的对话框上显示进度, 限于对一个列表项中的一个进度,  或者对话框中的一个进度显示.
 */
public class ProgressSyncManager {
    /**
     * Held for the whole of each poll step; setPaused uses it to wake waiting threads.
     */
    private final Object lock = new Object();

    private boolean paused;

    private BaseAdapter adapter;
    /**
     * One task per item view; binding the same view again replaces its entry in the map.
     */
    private HashMap<View, ProgressTask> progressTasks = new HashMap<View, ProgressTask>();
    private Handler handler = new Handler();

    /**
     * Set only by the dialog constructor; the single-file dialog types dismiss it on success or
     * failure.
     */
    private Dialog dialog;

    /**
     * Cast to FileData and updated when a preview cache finishes.
     */
    private Object target;

    public ProgressSyncManager(Dialog dialog, Object target) {
        this.dialog = dialog;
        this.target = target;
    }
    public ProgressSyncManager(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Must run before startPolling or stopPolling for the view, since both look the task up in
     * this map. A retry view id of 0 means the item has no retry view.
     */
    public void bindProgress(View itemView, int progressBarId, int statusTextId, int retryViewId) {
        ProgressTask progressTask = new ProgressTask(itemView, progressBarId, statusTextId, retryViewId);
        progressTasks.put(itemView, progressTask);
    }

    /**
     * The first poll runs 500 ms later; a task that is already polling is left alone, so repeated
     * calls don't double the schedule.
     */
    public void startPolling(View itemView) {
        ProgressTask progressTask = progressTasks.get(itemView);
        if(!progressTask.isPolling()) {
            progressTask.polling = true;
            handler.postDelayed(progressTask, 500);
        }
    }

    /**
     * Removes the pending run and marks the task finished, so a step in progress won't repost.
     */
    public void stopPolling(View itemView) {
        ProgressTask progressTask = progressTasks.get(itemView);
        if(progressTasks.get(itemView).isPolling()) {
            progressTask.stopTask();
        }
    }

    /**
     * Setting false wakes every thread waiting on lock.
     */
    public void setPaused(boolean paused) {
        synchronized (lock) {
            this.paused = paused;
            if (!this.paused) {
                lock.notifyAll();
            }
        }
    }

    /**
     * One polling loop per item view: finished decides whether run reposts itself, and polling
     * tells startPolling whether a loop is already scheduled.
     */
    public class ProgressTask implements Runnable {
        private ProgressBar progressBar;
        private TextView statusText;
        private View retryView;
        private View itemView;
        private boolean finished;
        private boolean polling = false;

        /**
         * statusText may be absent, as the later null checks allow; retryView stays null when its
         * id is 0.
         */
        public ProgressTask(View itemView, int progressBarId, int statusTextId, int retryViewId) {
            this.itemView = itemView;
            progressBar = (ProgressBar) itemView.findViewById(progressBarId);
            statusText = (TextView) itemView.findViewById(statusTextId);
            if(retryViewId != 0) {
                retryView = itemView.findViewById(retryViewId);
            }
        }

        /**
         * Position is the Integer tag on the item view, or -1 when the view or the tag is missing.
         */
        public int getPosition() {
            if(itemView == null) {
                return -1;
            } else if(itemView.getTag() == null) {
                return -1;
            } else {
                try {
                    return (Integer) itemView.getTag();
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }

        /**
         * One poll step. Downloads for list and single-file types are queried by name and the
         * value from getProgress; list uploads also pass the path; dialog uploads are queried by
         * path alone. On the first row, status 4 marks the item synced and stops, 5 stops and
         * shows failure, 3 shows a percentage, and any other value shows an indeterminate bar.
         */
        @Override
        public void run() {
            synchronized (lock) {
                polling = true;
                finished = false;
                ProgressSyncData syncData = (ProgressSyncData)progressBar.getTag();

                Cursor c = null;
                if (syncData.getSyncType().equals(ProgressSyncData.SyncType.CACHE_FILE_LIST)
                        || syncData.getSyncType().equals(ProgressSyncData.SyncType.CACHE_RECEIVE_FILES)) {
                    //缓存文件列表和服务器文件下载
                    SyncItemData itemData = (SyncItemData)syncData;
                    c = NetManager.getInstance().queryDownloadsByUriAndMount(CustomApplication.getInstance(), itemData.getName(), itemData.getProgress());
                } else if (syncData.getSyncType().equals(ProgressSyncData.SyncType.UPLOAD_FILE_LIST)) {
                    //文件列表上传
                    SyncItemData itemData = (SyncItemData)syncData;
                    c = NetManager.getInstance().queryUploadsByPathMountHash(CustomApplication.getInstance(), itemData.getName(), itemData.getProgress(), syncData.getPath());
                } else if (syncData.getSyncType().equals(ProgressSyncData.SyncType.UPLOAD_DIALOG_MESSAGE)) {
                    //对话框上传
                    SyncPathData pathData = (SyncPathData)syncData;
                    c = NetManager.getInstance().queryUploadsByPath(GKApplication.getInstance(), syncData.getPath());
                } else if (syncData.getSyncType().equals(ProgressSyncData.SyncType.CACHE_SINGLE_PREVIEW_FILE_WITH_DIALOG)
                        || syncData.getSyncType().equals(ProgressSyncData.SyncType.CACHE_SINGLE_RECEIVE_FILE_WITH_DIALOG)) {
                    //缓存单个文件进度
                    SyncItemData itemData = (SyncItemData)syncData;
                    c = NetManager.getInstance().queryDownloadsByUriAndMount(CustomApplication.getInstance(), itemData.getName(), itemData.getProgress());
                }
                // With no cursor or no row, finished is set, so the loop stops without changing
                // the views.
                if (c != null) {
                    if (c.getCount() > 0) {
                        if (c.moveToNext()) {
                            int statusFlag = c.getInt(5);
                            long total = c.getLong(9);
                            long current = c.getLong(8);
                            // Column 5 is the status, 8 the current amount and 9 the total.
                            if (statusFlag == 4) {
                                //处理同步完成逻辑
                                markSynced(syncData);
                                stopTask();
                            } else if (statusFlag == 5) {
                                //处理同步失败逻辑
                                int position = getPosition();
                                stopTask();
                                showFailure(syncData.getSyncType());
                                if (syncData.getSyncType().equals(ProgressSyncData.SyncType.UPLOAD_DIALOG_MESSAGE)) {
                                    TextUtils.isEmpty(c.getString(23));
                                } else if (syncData.getSyncType().equals(ProgressSyncData.SyncType.UPLOAD_FILE_LIST)) {
                                    // Columns 11 and 12 give the mount id and hash used to mark
                                    // the stored file as an upload error; the adapter item gets
                                    // the same status, so the list shows it after a refresh.
                                    int mountId = c.getInt(11);
                                    String hash = c.getString(12);
                                    FileSyncManager.getInstance().setStatus(mountId, hash, DatabaseColumns.SyncStatus.UPLOADING_ERROR);
                                    try {
                                        FileData fileData = (FileData)adapter.getItem(position);
                                        fileData.setSyncStatus(DatabaseColumns.SyncStatus.UPLOADING_ERROR.ordinal());
                                    } catch (IndexOutOfBoundsException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (statusFlag == 3) {
                                //处理同步进行中逻辑
                                int progress = (int)(current / (float)total * 100);
                                showProgress(progress);
                            } else {
                                //处理其他情况
                                progressBar.setIndeterminate(true);
                                if (statusText != null) {
                                    statusText.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        finished = true;
                    }
                    c.close();
                } else {
                    finished = true;
                }
            }
            // finished is true after stopTask or an empty query, so only a step still in progress
            // schedules the next one, 500 ms later.
            if (!finished) {
                handler.postDelayed(this, 500);
            }
        }

        /**
         * Can be called from inside run; removing callbacks and setting finished together keep
         * that step from reposting.
         */
        public void stopTask() {
            Logger2.debug("ProgressSyncManager", "stop");
            polling = false;
            handler.removeCallbacks(this);
            finished = true;
        }

        public boolean isPolling() {
            return polling;
        }

        /**
         * Chooses the message by type. The two single-file dialog types only dismiss the dialog
         * and show a toast, returning before any view change. The other types hide the bar and
         * show the status text with an error icon, plus the retry view when there is one.
         * Dialog-message uploads also reveal the item's fail icon.
         */
        private void showFailure(ProgressSyncData.SyncType syncType) {
            int stringId = 0;
            if (syncType.equals(ProgressSyncData.SyncType.UPLOAD_FILE_LIST)) {
                stringId = R.string.upload_failed;
            } else if (syncType.equals(ProgressSyncData.SyncType.CACHE_FILE_LIST)
            ||  syncType.equals(ProgressSyncData.SyncType.CACHE_RECEIVE_FILES)) {
                stringId = R.string.yk_file_list_item_cache_failed;
            } else if (syncType.equals(ProgressSyncData.SyncType.CACHE_SINGLE_PREVIEW_FILE_WITH_DIALOG)
                    || syncType.equals(ProgressSyncData.SyncType.CACHE_SINGLE_RECEIVE_FILE_WITH_DIALOG)) {
                //取消缓存
                dialog.dismiss();
                //显示错误
                DialogUtils2.showToast(R.string.yk_file_list_item_cache_failed);
                return;
            } else if (syncType.equals(ProgressSyncData.SyncType.UPLOAD_DIALOG_MESSAGE)) {
                //找到itemview 的重发按钮显示
                View errview = itemView.findViewById(R.id.dialog_message_normal_item_fail_iv);
                errview.setVisibility(View.VISIBLE);
            }
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.GONE);
            if(statusText != null) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(stringId);
                statusText.setCompoundDrawablesWithIntrinsicBounds(null, null, GKApplication.getInstance().getResources().getDrawable(R.drawable.signup_error), null);
            }
            if(retryView != null) {
                retryView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Shows the bar at the given percentage and hides the status text.
         */
        private void showProgress(int progress) {
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
            if(statusText != null) {
                statusText.setVisibility(View.GONE);
            }
        }

        /**
         * Applies the finished state for each type. List caches mark the stored file synced. List
         * uploads mark the item synced and copy the hash from the file FileSyncManager returns for
         * its path. Dialog messages get type 5. Preview caches mark target synced, dismiss the
         * dialog and show a toast. Receive types change nothing. An IndexOutOfBoundsException from
         * an adapter lookup is printed and swallowed.
         */
        private void markSynced(ProgressSyncData syncData) {
            try {
            if (syncData.getSyncType().equals(ProgressSyncData.SyncType.CACHE_FILE_LIST)) {
                //文件列表文件缓存
                int position = getPosition();
                FileData fileData = (FileData)adapter.getItem(position);
                if (fileData != null) {
                    FileSyncManager.getInstance().updateStatus(fileData, DatabaseColumns.SyncStatus.SYNCED);
                    adapter.notifyDataSetChanged();
                }
            } else if (syncData.getSyncType().equals(ProgressSyncData.SyncType.CACHE_RECEIVE_FILES)) {
                    //cache receive files

            } else if (syncData.getSyncType().equals(ProgressSyncData.SyncType.UPLOAD_FILE_LIST)) {
                //文件列表上传完成
                int position = getPosition();
                FileData fileData = (FileData)adapter.getItem(position);
                if (fileData != null) {
                    FileData remoteFile = FileSyncManager.getInstance().getFileByPath(fileData.getDirPath(), fileData.getMountId());
                    fileData.setSyncStatus(DatabaseColumns.SyncStatus.SYNCED.ordinal());
                    if (remoteFile != null) {
                        fileData.setHash(remoteFile.getHash());
                    }
                    adapter.notifyDataSetChanged();
                }
            } else if (syncData.getSyncType().equals(ProgressSyncData.SyncType.UPLOAD_DIALOG_MESSAGE)) {
                //message 上传完成
                int position = getPosition();
                DialogMessageData messageData = (DialogMessageData)adapter.getItem(position);
                if (messageData != null) {
                    messageData.setType(5);
                }
                // The adapter is refreshed even when the item is null, unlike in the list
                // branches.
                adapter.notifyDataSetChanged();
            } else if (syncData.getSyncType().equals(ProgressSyncData.SyncType.CACHE_SINGLE_PREVIEW_FILE_WITH_DIALOG)) {
                //打开时缓存完成
                FileData fileData = (FileData)target;
                if (fileData != null) {
                    //fileData显示已缓存状态
                    FileSyncManager.getInstance().updateStatus(fileData, DatabaseColumns.SyncStatus.SYNCED);
                    //关闭对话框
                    dialog.dismiss();
                    //显示缓存成功
                    DialogUtils2.showToast(R.string.cache_success_toast);
                }
            } else if (syncData.getSyncType().equals(ProgressSyncData.SyncType.CACHE_SINGLE_RECEIVE_FILE_WITH_DIALOG)) {
                //接收时缓存完成
            }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }


}
