/*
 * Uploads one queued local file to the cloud service in fixed-size blocks, resuming from the
 * offset the server reports. run() first asks the API to create the file entry. If the server
 * already holds the content, it records success at once. Otherwise it opens a session with
 * initUpload, reads progress with requestUploadStatus, sends each block with its CRC through
 * uploadPart, and then polls finishUpload until it stops answering 202. uploadServer and
 * uploadSession are shared state that refreshServer and initUpload may replace mid-upload, and
 * progress is written to this task's content-provider row.
 */
package com.velvovik.cloud.net;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.crypto.FileCipher;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FileOperationData;
import com.velvovik.cloud.database.DatabaseColumns;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.net.NetConnection;
import com.velvovik.library.net.PausableTask;
import com.velvovik.library.net.RequestMethod;
import com.velvovik.library.notify.NotifyManager;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.Hasher;
import com.velvovik.library.util.Logger2;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.CRC32;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class UploadRunnable extends PausableTask {

    Context context;
    DownloadInfo info;
    /**
     * Chosen at the start of run(): 1 MiB on Wi-Fi, 128 KiB otherwise. It sizes the read buffer,
     * the mark limit and every range offset, so it must stay fixed once blocks are being sent.
     */
    private int blockSize;

    public UploadRunnable(Context context, DownloadInfo info) {
        this.context = context;
        this.info = info;
        Logger2.info("UploadRunnable", "info is:" + info.toString());
    }

    /**
     * Base URL taken from createFileOrFolder and replaced by refreshServer after a 5xx;
     * uploadSession comes from upload_init and is sent with every part, status, finish and abort
     * request.
     */
    String uploadServer = "";
    String uploadSession = "";

    @Override
    public void run() {

        InputStream is = null;
        BufferedInputStream bis = null;
        try {
            if (AppInfo2.isWifi(CustomApplication.getInstance())) {
                blockSize = 1024 * 1024;// 1M

            } else {
                blockSize = 128 * 1024;//128k
            }
            String serverPath = info.serverPath;
            String fileName = info.fileName;
            String filehash = info.filehash;
            long filesize = info.totalBytes;
            // Row for this task id; every progress, status and error update below goes to it.
            Uri updateUri = Uri.parse(DatabaseColumns.NetInfoColumns.contentUri + "/" + info.id);
            ContentValues values = new ContentValues();
            values.put("total", filesize);
            CustomApplication.getInstance().getContentResolver()
                    .update(updateUri, values, null, null);
            /**
             * 获取上传server
             */
            boolean isUpdate = FileSyncManager.getInstance().isUpdated(info.mountId, info.serverPath);
            CloudApi api = CloudApi.getInstance();
            FileOperationData fileOperationData = api.createFileOrFolder(isUpdate,
                    info.mountId, serverPath, filehash, filesize, info.sequence, info.dialogId);
            // Both a null result and a non-200 code end in the catch block, which marks the task
            // failed unless it was cancelled; a non-blank error message is saved to the row first.
            if (fileOperationData == null) {
                throw new Exception();
            }
            if (fileOperationData.getCode() != 200) {
                String errorMsg = fileOperationData.getErrorMsg();
                if (!TextUtils.isEmpty(errorMsg.trim())) {
                    values.put("error_description", fileOperationData.getErrorMsg());
                    CustomApplication.getInstance().getContentResolver()
                            .update(updateUri, values, null, null);
                }
                throw new Exception();
            }

            /**
             * 秒传
             */
            if (fileOperationData.getState() == 1) {
                NetManager.getInstance().onDownloadSuccess(context, info.id, filesize, fileOperationData.getHash());
                String localPath = Uri.parse(info.uri).getPath();
                FileCipher.getInstance()
                        .encryptFile(new File(localPath), new File(YKConfig.getFileCachePath(info.filehash)));
                if (info.priority == 0) {
                    Intent intent = BroadcastIntents.buildUploadIntent(info);
                    CustomApplication.getInstance().sendBroadcast(intent);
                }
                return;
            }

            // 获取上传server
            uploadServer = fileOperationData.getServer();

            // 获取上传session
            int code = initUpload(isUpdate, fileOperationData.getHash(),
                    fileName, serverPath, filehash, filesize, info.mountId);
            if (code == 200) {
                values.clear();
                values.put("status", 3);
                values.put("upload_server", uploadServer);
                values.put("upload_session", uploadSession);
                CustomApplication.getInstance().getContentResolver()
                        .update(updateUri, values, null, null);
                File temp = new File(Uri.parse(info.uri).getPath());
                // Only non-content URIs are checked for a file on disk. If that file is gone, the
                // server's view of the path is saved as synced unless its error code is 40402, and
                // the queue item is removed without failing.
                if (!ContentResolver.SCHEME_CONTENT.equals(Uri.parse(info.uri).getScheme()) && !temp.exists()) {
                    // the local file no longer exists
                    FileData fileData = CloudApi.getInstance().getFileInfo(serverPath, info.mountId, "");
                    if (fileData.getErrorCode() != 40402) {
                        FileSyncManager.getInstance().saveSyncedFile(fileData);
                    }
                    NetManager.getInstance().removeItem(context, info.id);
                    return;
                }

                long startBolck = 0;
                // The upload_req body is the count of bytes the server already has; a non-200
                // answer or an unparseable body leaves 0, so the whole file is sent.
                Bundle req = requestUploadStatus();
                int reqCode = req.getInt("code");
                if (reqCode == 200) {
                    String p = req.getString("response");
                    try {
                        startBolck = Long.parseLong(p);
                    } catch (NumberFormatException e) {
                        Logger2.warn("UploadRunnable", "req NumberFormatException");
                        startBolck = 0;
                    }
                }
                // 开始上传数据，按块计算crc，从服务器已接收的位置开始。
                if (URLUtil.isFileUrl(info.uri)) {
                    is = new FileInputStream(Uri.parse(info.uri).getPath());
                } else {
                    is = AppInfo2.openInputStream(context, Uri.parse(info.uri));
                    if (is == null) {
                        is = context.getContentResolver().openInputStream(Uri.parse(info.uri));
                    }
                }
                bis = new BufferedInputStream(is);
                long startPos;
                // startPos is a block index. Example: 1 MiB blocks with 2,097,152 bytes already
                // received gives startPos 2, skips 2 MiB, and the first range sent is
                // "2097152-3145727".
                if (startBolck == 0) {
                    startPos = 0;
                } else {
                    startPos = startBolck / blockSize;
                }

                byte[] b = new byte[blockSize];
                long count = 0;
                CRC32 crc32 = new CRC32();
                if (startBolck > 0) {
                    skipFully(bis, startBolck);
                }
                // The mark lets a rejected block be re-read with reset(). The limit is blockSize
                // because at most one block is read between marks, and markPos holds the stream
                // offset of the mark.
                bis.mark(blockSize);
                long markPos = startBolck;
                while ((count = readBlock(bis, b)) != -1) {
                    try {
                        lock.lock();
                        // Blocks while paused, with the block already read held in b; an interrupt
                        // ends the wait and the upload carries on.
                        while (paused) {
                            resumeCondition.await();
                        }
                    } catch (InterruptedException e) {
                        // 被中断时不再等待，继续上传
                    } finally {
                        lock.unlock();
                    }
                    // Checked after each read, before sending. abortUpload marks the row stopped
                    // and the throw lands in the catch, which skips the failure mark because
                    // isCancelled() is true.
                    if (isCancelled()) {
                        abortUpload();
                        throw new Exception();
                    }
                    long startReadPos = blockSize * startPos;
                    long endReadPos = startReadPos + blockSize - 1;
                    long crc = 0;

                    // The last block's range is clipped to filesize - 1 and its CRC covers only
                    // the remaining bytes. Example: filesize 2,500,000, 1 MiB blocks, startPos 2
                    // gives range 2097152-2499999 and bb of 402,848 bytes.
                    if (endReadPos >= filesize) {
                        endReadPos = (long) (filesize - 1);
                        byte[] bb = new byte[(int) (filesize - blockSize * startPos)];

                        System.arraycopy(b, 0, bb, 0, bb.length);
                        crc32.update(bb);
                        crc = crc32.getValue();
                    } else {
                        crc32.update(b);
                        crc = crc32.getValue();
                    }
                    // Reset so each block's CRC covers that block alone.
                    crc32.reset();
                    Bundle result = uploadPart(startReadPos + "-" + endReadPos,
                            b, (int) count, crc);
                    // If uploadPart hit an exception it returns an empty bundle, so the code reads
                    // 0, falls to the last else and fails the task.
                    int partCode = result.getInt("code");
                    // The stored current value is endReadPos, the inclusive offset of the last
                    // byte accepted.
                    if (partCode == 200) {// 上传成功
                        startPos = startPos + 1;
                        bis.mark(blockSize);
                        markPos += count;
                        values.clear();
                        values.put("current", endReadPos);
                        values.put("status", 3);
                        CustomApplication.getInstance().getContentResolver()
                                .update(updateUri, values, null, null);
                        System.gc();
                    } else if (partCode == 202) {// 上传成功
                        break;
                    } else if (partCode >= 500) {// 服务器挂了，重新获取新的server
                        refreshServer(isUpdate, filesize, serverPath, filehash);
                        bis.reset();
                    } else if (partCode == 401) {
                        initUpload(isUpdate, fileOperationData.getHash(),
                                fileName, serverPath, filehash, filesize, info.mountId);
                        bis.reset();
                    } else if (partCode == 409) {// 需要重传
                        JSONObject jb = new JSONObject(result
                                .getString("response"));
                        String expect = jb.optString("expect");

                        startBolck = Long.parseLong(expect);
                        startPos = startBolck / blockSize;
                        bis.reset();

                        skipFully(bis, startBolck - markPos);
                        bis.mark(blockSize);
                        markPos = startBolck;
                    } else {
                        throw new Exception();
                    }
                }
            }

            // Skipped when upload_init answered 202. Otherwise finishUpload is retried every 3
            // seconds while it returns 202; any code other than 200 or 202 throws inside
            // checkFinish.
            if (code != 202) {
                // 通知服务器完成上传
                while (checkFinish() == 202) {
                    Thread.sleep(3000);
                }
            }
            CompareMount mount = MountDataBaseManager.getInstance().getMount(info.mountId);
            // The file event is sent only when the mount has a non-zero org id and a member type
            // other than 20; its type is decided again by a fresh isUpdated call.
            if (mount.getOrgId() != 0 && mount.getMemberType() != 20) {
                // 发送文件变更通知
                HashMap<String, Object> map = new HashMap<>();
                map.put("mount_id", info.mountId);
                map.put("hash", fileOperationData.getHash());
                map.put("filename", info.fileName);
                map.put("filename_to", "");
                map.put("filehash", info.filehash);
                map.put("filesize", filesize);
                map.put("dir", 0);
                map.put("check_permission", "1");
                map.put("type", FileSyncManager.getInstance().isUpdated(info.mountId, info.serverPath) ? "update" : "add");
                NotifyManager.getInstance().dispatchEvent("file", new Gson().toJson(map));
            }

            // 上传完成，更新本地记录
            NetManager.getInstance().onDownloadSuccess(context, info.id, filesize, fileOperationData.getHash());
            String path = Uri.parse(info.uri).getPath();
            String name = info.filehash;
            FileCipher.getInstance().encryptFile(new File(path), new File(YKConfig.getFileCachePath(name)));

            if (info.priority == 0) {
                Intent intentOperate = BroadcastIntents.buildUploadIntent(info);
                CustomApplication.getInstance().sendBroadcast(intentOperate);
            }
        } catch (Exception e) {
            // A cancelled task was already marked stopped by abortUpload, so only other failures
            // are reported.
            if (!isCancelled()) {
                NetManager.getInstance().onDownloadFailed(context, info.id);
            }
        } finally {
            if (is != null || bis != null) {
                try {
                    is.close();
                    bis.close();
                } catch (IOException e) {
                }
            }
            System.gc();
        }
    }

    /**
     * Fills the buffer across several reads, since one read may return fewer bytes. It returns a
     * short count only at end of stream and -1 only when nothing was read. Example: 1,500,000
     * bytes with a 1 MiB buffer give 1,048,576, then 451,424, then -1.
     */
    private static int readBlock(InputStream in, byte[] buf) throws IOException {
        int n = 0;
        while (n < buf.length) {
            int r = in.read(buf, n, buf.length - n);
            if (r == -1) {
                break;
            }
            n += r;
        }
        return n == 0 ? -1 : n;
    }

    /**
     * skip() may return 0 before the end, so a single byte is read instead. Reaching end of stream
     * throws, so an offset past the file's length fails the task; n at or below 0 skips nothing.
     */
    private static void skipFully(InputStream in, long n) throws IOException {
        while (n > 0) {
            long s = in.skip(n);
            if (s <= 0) {
                if (in.read() == -1) {
                    throw new IOException();
                }
                s = 1;
            }
            n -= s;
        }
    }

    /**
     * 通知服务器完成上传
     */
    private int checkFinish() throws Exception {
        Bundle bundle = finishUpload();
        int code = bundle.getInt("code");
        if (code != 200 && code != 202) {
            throw new Exception();
        }
        return code;
    }

    /**
     * Repeats the create call only to take a new server address; the session and the other fields
     * of the result are not used.
     */
    private void refreshServer(boolean isUpdate, long filesize, String serverPath, String filehash) {
        FileOperationData fileOperationData;
        CloudApi api;
        api = CloudApi.getInstance();
        fileOperationData = api.createFileOrFolder(isUpdate, info.mountId, serverPath, filehash, filesize, info.sequence, info.dialogId);
        uploadServer = fileOperationData.getServer();
    }

    /**
     * 上传初始化方法
     */
    private int initUpload(boolean isUpdate, String pathhash, String filename,
                           String serverPath, String filehash, long filesize, int mountId)
            throws Exception {
        String uploadUrl = uploadServer + "/upload_init";

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-gk-upload-pathhash", pathhash);
        headers.put("x-gk-upload-filename", Hasher.encode(filename));
        headers.put("x-gk-upload-filehash", filehash);
        headers.put("x-gk-upload-filesize", String.valueOf(filesize));
        headers.put("x-gk-upload-mountid", String.valueOf(mountId));
        headers.put("x-gk-token", CloudApi.getInstance().getToken());

        Bundle result = NetConnection.sendRequest2(uploadUrl, RequestMethod.POST, null, headers);
        int code = result.getInt("code");
        if (code == 200) {
            JSONObject jb = new JSONObject(result.getString("response"));
            uploadSession = jb.optString("session");
        } else if (code == 202) {
            // 文件已经存在，直接退出
        } else if (result.getInt("code") >= 500) {
            refreshServer(isUpdate, filesize, serverPath, filehash);
            code = initUpload(isUpdate, pathhash, filename, serverPath,
                    filehash, filesize, mountId);
        } else {

            throw new Exception();// 请求失败
        }
        return code;
    }

    /**
     * 文件上传方法
     */
    private Bundle uploadPart(String range, byte[] data, int length, long crc) {
        Bundle bundle = new Bundle();
        String url = uploadServer + "/upload_part";

        try {
            Headers.Builder heads = new Headers.Builder();
            heads.add("Connection", "Keep-Alive");
            heads.add("x-gk-upload-session", uploadSession);
            heads.add("x-gk-upload-range", range);
            heads.add("x-gk-upload-crc", String.valueOf(crc));

            Request.Builder builder = new Request.Builder();
            RequestBody body = RequestBody.create(MediaType
                    .parse("application/octet-stream"), data, 0, length);
            Request request = builder.url(url).post(body)
                    .headers(heads.build()).build();
            Response response = getHttpClient().newCall(request).execute();

            bundle.putInt("code", response.code());
            bundle.putString("response", response.body().string());
            response.body().close();
        } catch (Exception e) {
            Logger2.error("UploadRunnable", "upload_part(): Exception is: " + e.toString());
        }

        return bundle;
    }

    /**
     * Created on first use and reused for every block of this task.
     */
    private OkHttpClient httpClient;

    private OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = NetConnection.createHttpClient();
        }
        return httpClient;
    }

    /**
     * 上传完成通知服务器方法
     */
    private Bundle finishUpload() {
        String uploadUrl = uploadServer + "/upload_finish";
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-gk-upload-session", uploadSession);
        return NetConnection.sendRequest2(uploadUrl, RequestMethod.POST, null, headers);
    }

    /**
     * 上传状态检查方法
     */
    private Bundle requestUploadStatus() {
        String uploadUrl = uploadServer + "/upload_req";

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-gk-upload-session", uploadSession);

        return NetConnection.sendRequest2(uploadUrl, RequestMethod.GET, null, headers);
    }

    /**
     * Asks the server to drop the session, ignoring its answer, then marks the row stopped.
     */
    public void abortUpload() {
        String uploadUrl = uploadServer + "/upload_abort";
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-gk-upload-session", uploadSession);
        NetConnection.sendRequest2(uploadUrl, RequestMethod.POST, null, headers);
        NetManager.getInstance().markDownloadStopped(context, info.id);
    }

    /**
     * Equality and hash follow info.id, so two tasks for the same queue row count as the same in
     * collections; the id is cast to int for the hash.
     */
    @Override
    public int hashCode() {
        return (int) info.id;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UploadRunnable)) {
            return false;
        }
        return info.id == ((UploadRunnable) o).info.id;
    }
}
