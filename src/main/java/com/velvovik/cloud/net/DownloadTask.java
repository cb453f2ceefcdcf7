/*
 * Runs one download as a PausableTask. run picks a URL source from info.source, and downloadFiles
 * fetches the URLs in turn with OkHttp into a temp file keyed by the file hash, resuming with a
 * Range header when that file already holds bytes. Progress and the final state are written to the
 * content-provider row for info.id. A finished temp file is encrypted into info.fileName through
 * FileCipher and then deleted. The notify methods report success, failure or waiting to NetManager
 * and send a broadcast chosen by info.action, while the read loop blocks on the inherited lock and
 * resumeCondition while paused and stops once cancelled.
 */
package com.velvovik.cloud.net;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;

import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.crypto.FileCipher;
import com.velvovik.cloud.database.DatabaseColumns;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.net.NetConnection;
import com.velvovik.library.net.PausableTask;
import com.velvovik.library.util.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tasks compare and hash by info.id, so a hash set or map treats two tasks for the same record as
 * one.
 */
public class DownloadTask extends PausableTask {
    /**
     * Receives a whole percentage of bytes written against info.totalBytes, and only when that
     * percentage changes.
     */
    public interface ProgressListener {
        void onProgress(int progress);
    }

    public ProgressListener listener;
    private Context context;
    private DownloadInfo info;
    /**
     * Last percentage passed to the listener. It starts at 0, so a first computed 0% is not
     * reported.
     */
    private int lastProgress = 0;

    public DownloadTask(Context context, DownloadInfo info, ProgressListener listener) {
        this.context = context;
        this.info = info;
        this.listener = listener;
        Logger2.debug("NetThread", "mInfo is:" + this.info.toString());
    }

    @Override
    public void run() {
        // An empty file name leaves nowhere to encrypt the result, so the task fails at once
        // without any network call.
        if (TextUtils.isEmpty(this.info.fileName)) {
            this.notifyError();
        } else if (this.info.source == 1) {
            String[] urls = CloudApi.getInstance().getUrlByFilehash(this.info.mountId, this.info.filehash);
            downloadFiles(urls);
        } else if (this.info.source == 0) {
            // Source 0 looks up URLs by mount id, uri and hid.
            downloadFiles(CloudApi.getInstance().getOpenUrls(this.info.mountId, this.info.uri,
                    this.info.hid));
        } else if (this.info.source == 2) {
            // Source 2 resolves a single URL through ContacterLoadTask and downloads inside its
            // callback. On error it reports failure, then stores the message as the row's
            // error_description. Any other source value does nothing.
            new ContacterLoadTask(this.info.title, this.info.filehash, this.info.mountId)
                    .load(new ContacterLoadTask.Callback() {
                        @Override
                        public void onSuccess(String url) {
                            downloadFiles(new String[]{url});
                        }

                        @Override
                        public void onError(String message) {
                            notifyError();
                            updateErrorDescription(message);
                        }
                    });
        }
    }

    private void updateErrorDescription(String errorDescription) {
        // Addresses this download's row by appending info.id to the provider URI, and changes only
        // error_description.
        Uri uri = Uri.parse(DatabaseColumns.NetInfoColumns.contentUri + "/" + this.info.id);
        ContentValues values = new ContentValues();
        values.put("error_description", errorDescription);
        CustomApplication.getInstance().getContentResolver().update(uri, values, null, null);
    }

    private void downloadFiles(String[] urls) {
        // The temp path is derived from the file hash, so a later task for the same hash finds the
        // partial bytes and resumes from them.
        String tempPath = YKConfig.getTempCachePath(info.filehash);
        File tempFile = new File(tempPath);

        // Each read fills at most these 1024 bytes.
        byte[] buffer = new byte[1024];

        Uri uri = Uri.parse(DatabaseColumns.NetInfoColumns.contentUri + "/" + info.id);
        FileOutputStream outputStream = null;
        PowerManager.WakeLock wakeLock = null;

        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the download goes on. The finally
            // block releases it on every exit once it has been created.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NetThread");
            wakeLock.acquire();

            long currentLength = 0;
            boolean isResume = false;
            // A non-empty temp file is reopened for appending and the request asks only for the
            // rest. An empty temp file with totalBytes 0 counts as finished at once. An empty file
            // with a non-zero total falls through and downloads from byte 0, and a missing file is
            // created first.
            if (tempFile.exists()) {
                currentLength = tempFile.length();
                if (currentLength > 0) {
                    outputStream = new FileOutputStream(tempFile, true);
                    isResume = true;
                } else if (info.totalBytes == 0) {
                    ContentValues updateValues = new ContentValues();
                    updateValues.put("current", currentLength);
                    updateValues.put("lastmodify", System.currentTimeMillis());
                    updateValues.put("total", 0L);
                    updateValues.put("status", 4);
                    context.getContentResolver().update(uri, updateValues, null, null);

                    notifyFinished();
                    tempFile.createNewFile();
                    return;
                }
            } else {
                tempFile.createNewFile();
            }

            // With no URL to try, the task deletes the temp file, even one holding partial bytes,
            // and reports failure.
            if (urls == null || urls.length <= 0) {
                notifyError();
                tempFile.delete();
                return;
            }

            // lastModify is the time of the last progress write and lastedModify the byte count at
            // that write. Because lastModify starts at 0, the first write only waits for more than
            // 4096 new bytes.
            long lastModify = 0;
            long lastedModify = currentLength;

            // URLs are tried in order. A connection failure or an error status moves on to the
            // next URL, and reading a response to its end returns from the method.
            for (int i = 0, length = urls.length; i < length; i++) {
                String url = urls[i];
                // Checked before the request so that a failed connection to such a host ends the
                // whole task with the inner-server error text instead of trying more URLs.
                boolean isUnknownHost = YKConfig.isUnknownHost(url);
                OkHttpClient client = NetConnection.createHttpClient();

                Headers.Builder headerBuilder = new Headers.Builder();
                if (isResume) {
                    // With 5000 bytes already on disk this sends "Range: bytes=5000-", asking for
                    // everything from offset 5000 to the end.
                    headerBuilder.add("Range", "bytes=" + currentLength + "-");
                }

                Request request = new Request.Builder()
                        .headers(headerBuilder.build())
                        .url(url)
                        .get()
                        .build();

                Response response;
                try {
                    response = client.newCall(request).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isUnknownHost) {
                        updateErrorDescription(context.getString(R.string.yk_file_preview_error_inner_server));
                        notifyError();
                        return;
                    }
                    // Any other connection failure marks the row waiting and moves on to the next
                    // URL.
                    notifyPending();
                    continue;
                }

                int code = response.code();

                // Accepted pairs are 200 for a fresh request and 206 for a resumed one. A 200 on a
                // resumed request means the server sent the whole file. Codes flagged by
                // isErrorCode skip to the next URL, and any other code has its body read anyway.
                if ((!isResume && code == 200) || (isResume && code == 206)) {
                    // 200: whole file, 206: requested range
                } else if (code == 200) {
                    Logger2.info("NetThread", "onResponse StatusCode == 200");
                    Logger2.info("NetThread", "Server not support  StatusCode == 200");

                    // server ignored the range, start the file over
                    if (outputStream != null) {
                        // The open append stream is closed, the temp file is recreated empty and
                        // reopened without append mode, and isResume is cleared so later steps
                        // treat this as a fresh download.
                        outputStream.close();
                        new File(tempPath).delete();
                        new File(tempPath).createNewFile();
                        outputStream = new FileOutputStream(tempPath);
                        currentLength = 0;
                        isResume = false;
                    }
                    Logger2.info("NetThread", "entryStream Length is:" + response.body().byteStream().available());
                } else if (DatabaseColumns.NetInfoColumns.isErrorCode(code)) {
                    notifyPending();
                    // The unread body is closed so OkHttp can release its connection before the
                    // next URL.
                    response.body().close();
                    continue;
                }

                // totalLength is set only for resumed downloads, from Content-Length. At end of
                // stream a null value makes the row's total equal the bytes written.
                String totalLength = null;
                if (isResume) {
                    String rangeHeader = response.header("Accept-Ranges");
                    if (rangeHeader != null) {
                        Logger2.info("NetThread", "AcceptRange header is:" + rangeHeader.toString());
                    }

                    String contextHeader = response.header("Content-Length");
                    if (contextHeader != null) {
                        totalLength = contextHeader;
                    }
                    Logger2.info("NetThread", "Context Length header is:" + contextHeader);
                    // A resumed response without Content-Length marks the row waiting and ends the
                    // task instead of appending data of unknown size.
                    if (totalLength == null) {
                        notifyPending();
                        return;
                    }

                    if (outputStream == null) {
                        outputStream = new FileOutputStream(new File(tempPath), true);
                    }
                }

                InputStream inputStream;
                try {
                    inputStream = response.body().byteStream();
                } catch (NumberFormatException e) {
                    this.notifyPending();
                    return;
                }
                int readLength = 0;

                // Each pass first blocks while paused, then reads one buffer. After cancellation
                // the loop exits at the next check and the response is closed.
                while (!isCancelled()) {
                    // await releases the lock until resumeCondition is signalled. The inner while
                    // rechecks paused after each wakeup.
                    lock.lock();
                    try {
                        while (paused) {
                            resumeCondition.await();
                        }
                    } catch (InterruptedException e) {
                        // an interrupt just ends the wait
                    } finally {
                        lock.unlock();
                    }

                    try {
                        readLength = inputStream.read(buffer);
                    } catch (IOException e) {
                        // A read failure saves the bytes written so far with status 1 and marks
                        // the row waiting. The temp file stays, so a later run resumes from
                        // currentLength.
                        ContentValues updateValues = new ContentValues();
                        updateValues.put("current", currentLength);
                        updateValues.put("status", 1);
                        context.getContentResolver().update(uri, updateValues, null, null);

                        notifyPending();
                        return;
                    }

                    // At end of stream the row is saved with status 4 and the final count, the
                    // temp file is encrypted into info.fileName and deleted, and success is
                    // reported. For example, a fresh 10000-byte download stores current and total
                    // as 10000.
                    if (readLength == -1) {
                        ContentValues updateValues = new ContentValues();
                        updateValues.put("current", currentLength);

                        if (totalLength == null) {
                            updateValues.put("total", currentLength);
                        }
                        updateValues.put("lastmodify", System.currentTimeMillis());
                        updateValues.put("status", 4);
                        context.getContentResolver().update(uri, updateValues, null, null);
                        FileCipher.getInstance().encryptFile(new File(tempPath), new File(info.fileName));

                        new File(tempPath).delete();

                        notifyFinished();
                        return;
                    }

                    try {
                        if (outputStream == null) {
                            // A fresh download only created its temp file before the loop, so the
                            // append stream is opened here on the first write.
                            outputStream = new FileOutputStream(tempPath, true);
                        }
                        outputStream.write(buffer, 0, readLength);
                    } catch (IOException e) {
                        e.printStackTrace();
                        notifyPending();
                    }

                    currentLength += readLength;
                    long currentTime = System.currentTimeMillis();

                    // Progress is written at most once per 1500 ms and only after more than 4096
                    // new bytes. With lastedModify at 8192, the next write needs currentLength
                    // above 12288 as well as the time gap, and it stores status 3.
                    if ((currentLength - lastedModify) > 4096
                            && (currentTime - lastModify) > 1500) {
                        ContentValues updateValues = new ContentValues();
                        updateValues.put("current", currentLength);
                        updateValues.put("status", 3);
                        updateValues.put("lastmodify", System.currentTimeMillis());
                        context.getContentResolver().update(uri, updateValues, null, null);

                        // The percentage uses info.totalBytes from the record, not the response's
                        // Content-Length.
                        notifyProgress(this.info.totalBytes, currentLength);

                        lastModify = currentTime;
                        lastedModify = currentLength;
                    }

                    int status = this.info.status;
                }
                // cancelled: drop this response and go on with the next url
                response.body().close();
            }
        } catch (Exception e) {
            // Any other exception, such as failing to create or reopen the temp file, fails the
            // whole task.
            e.printStackTrace();

            notifyError();
        } finally {
            // Closed on every exit, including the returns above, before the wake lock is released.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }


    private void notifyProgress(long totalBytes, long currentByte) {
        if (listener != null) {
            // For example, 2500 of 10000 bytes gives 250000 / 10000 = 25. The multiplication is
            // done on long before the cast, so large byte counts do not overflow int.
            int progress = (int) ((currentByte * 100) / totalBytes);

            if (lastProgress == progress) {
                return;
            }
            lastProgress = progress;
            listener.onProgress(progress);
        }
    }

    private void notifyFinished() {
        // Reports success with the record's totalBytes, then broadcasts by action: 0 download, 1
        // open, 2 share, 4 version view. Any other action sends no broadcast.
        NetManager.getInstance().onDownloadSuccess(context, this.info.id, this.info.totalBytes, "");

        if (this.info.action == 0) {
            Intent intent = BroadcastIntents.buildDownloadIntent(this.info);
            this.context.sendBroadcast(intent);
        } else if (this.info.action == 1) {
            Intent intent = BroadcastIntents.buildOpenIntent(this.info);
            this.context.sendBroadcast(intent);
        } else if (this.info.action == 2) {
            Intent intent = BroadcastIntents.buildShareIntent(this.info);
            this.context.sendBroadcast(intent);
        } else if (this.info.action == 4) {
            Intent intent = BroadcastIntents.buildVersionViewIntent(this.info);
            this.context.sendBroadcast(intent);
        }
    }

    /**
     * Reports the failure to NetManager. Only action 0 also gets a broadcast.
     */
    void notifyError() {
        Logger2.info("NetThread", "notifyError");
        NetManager.getInstance().onDownloadFailed(context, info.id);
        if (this.info.action == 0) {
            Intent intent = BroadcastIntents.buildDownloadIntent(this.info);
            this.context.sendBroadcast(intent);
        }
    }

    /**
     * Marks the row as waiting in NetManager so the download can be retried. As with failure, only
     * action 0 broadcasts.
     */
    void notifyPending() {
        Logger2.info("NetThread", "notifyPending");
        NetManager.getInstance().markDownloadWaiting(context, info.id);
        if (info.action == 0) {
            Intent intent = BroadcastIntents.buildDownloadIntent(info);
            this.context.sendBroadcast(intent);
        }
    }

    @Override
    public int hashCode() {
        // The cast keeps only the low 32 bits of id. Ids that differ only above those bits share a
        // hash but are still told apart by equals.
        return (int) this.info.id;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DownloadTask)) {
            return false;
        }
        DownloadTask task = (DownloadTask) o;
        return this.info.id == task.info.id;
    }
}
