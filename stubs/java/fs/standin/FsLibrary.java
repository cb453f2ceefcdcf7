// Stand-in for the native file-transfer library "fs" (libfs.so), which cannot be had. The C
// stand-in stubs/native/fs.c forwards every native method of com.sellelor.base.file.FileTransportFS
// and FileTransportP2P to the static method of the same name here.
//
// Downloads: HTTP(S) or file: URLs are fetched into the save path on a worker thread; progress and
// the result go to the callback the caller passed (FileTransportFS.FSDownloadCallBack.callBack).
// Uploads: the file is POSTed as the request body to the server URL (query: user_id, session_id,
// type, fid, file_name); a JSON reply {"url": download URL, "fid": file id} completes it, and the
// result goes to FileTransportFS.fsUploadCallBack. P2P transfers need a peer and fail (error 1).
// Results are reported from worker threads after the call has returned, as the library does.
package fs.standin;

import android.content.ContentValues;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class FsLibrary {
    private static final String FS_CLASS = "com.sellelor.base.file.FileTransportFS";
    /** time before a worker starts, so the caller has registered the task id it was given */
    private static final long START_DELAY_MS = 50;

    private static final AtomicLong nextTaskId = new AtomicLong(1);
    private static final Map<Long, Boolean> running = new ConcurrentHashMap<Long, Boolean>();
    private static final ExecutorService workers = Executors.newCachedThreadPool();

    private FsLibrary() {
    }

    private static ContentValues result(int errorCode, long taskId) {
        ContentValues values = new ContentValues();
        values.put("error_code", String.valueOf(errorCode));
        values.put("task_id", String.valueOf(taskId));
        return values;
    }

    public static long fsInit(int appId, int fsMaxUploadCount, int fsMaxDownloadCount, String strlogPath) {
        return 0;
    }

    public static long fsUnInit() {
        for (Long id : running.keySet()) {
            running.put(id, Boolean.FALSE);
        }
        return 0;
    }

    public static ContentValues fsUpload(String serverURL, String localFilePath, long userID, String sessionID,
                                         int uploadFileType, int fid) {
        return fsUploadEx(serverURL, localFilePath, userID, sessionID, uploadFileType, fid);
    }

    public static ContentValues fsUploadEx(final String serverURL, final String localFilePath, final long userID,
                                           final String sessionID, final int uploadFileType, final int fid) {
        if (serverURL == null || localFilePath == null || !new File(localFilePath).isFile()) {
            return result(1, 0);
        }
        final long taskId = nextTaskId.getAndIncrement();
        running.put(taskId, Boolean.TRUE);
        workers.execute(new Runnable() {
            @Override
            public void run() {
                sleep();
                String url = null;
                String fileId = null;
                int code = 1;
                try {
                    File file = new File(localFilePath);
                    String query = "user_id=" + userID + "&session_id=" + enc(sessionID) + "&type=" + uploadFileType
                            + "&fid=" + fid + "&file_name=" + enc(file.getName());
                    HttpURLConnection conn = (HttpURLConnection) new URL(serverURL
                            + (serverURL.contains("?") ? "&" : "?") + query).openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setFixedLengthStreamingMode(file.length());
                    conn.setRequestProperty("Content-Type", "application/octet-stream");
                    OutputStream out = conn.getOutputStream();
                    InputStream in = new FileInputStream(file);
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int n;
                    int lastPercent = -1;
                    while ((n = in.read(buf)) > 0) {
                        if (!isRunning(taskId)) {
                            break;
                        }
                        out.write(buf, 0, n);
                        done += n;
                        int percent = file.length() == 0 ? 99 : (int) Math.min(99, done * 100 / file.length());
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            uploadCallBack(taskId, null, localFilePath, 0, percent, null, String.valueOf(uploadFileType));
                        }
                    }
                    in.close();
                    out.close();
                    if (!isRunning(taskId)) {
                        conn.disconnect();
                        return;
                    }
                    if (conn.getResponseCode() / 100 == 2) {
                        JSONObject reply = new JSONObject(readAll(conn.getInputStream()));
                        url = reply.optString("url", null);
                        fileId = reply.optString("fid", null);
                        code = url != null ? 0 : 1;
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    code = 1;
                }
                if (isRunning(taskId)) {
                    uploadCallBack(taskId, url, localFilePath, code, code == 0 ? 100 : 0, fileId, String.valueOf(uploadFileType));
                }
                running.remove(taskId);
            }
        });
        return result(0, taskId);
    }

    public static ContentValues fsDownload(final String downUrl, final String fileMD5, final String localSavePath,
                                           final Object callback) {
        if (downUrl == null || localSavePath == null) {
            return result(1, 0);
        }
        final long taskId = nextTaskId.getAndIncrement();
        running.put(taskId, Boolean.TRUE);
        workers.execute(new Runnable() {
            @Override
            public void run() {
                sleep();
                int code = 1;
                File target = new File(localSavePath);
                File part = new File(localSavePath + ".part");
                try {
                    if (target.getParentFile() != null) {
                        target.getParentFile().mkdirs();
                    }
                    URLConnection conn = new URL(downUrl).openConnection();
                    com.sellelor.uc.base.util.NetworkUtil.applyHostnameVerifier(conn); // the library takes the server's certificate, as the app does
                    if (conn instanceof HttpURLConnection && ((HttpURLConnection) conn).getResponseCode() / 100 != 2) {
                        throw new IllegalStateException("http " + ((HttpURLConnection) conn).getResponseCode());
                    }
                    long total = conn.getContentLengthLong();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(part);
                    MessageDigest md5 = MessageDigest.getInstance("MD5");
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int n;
                    int lastPercent = -1;
                    while ((n = in.read(buf)) > 0) {
                        if (!isRunning(taskId)) {
                            break;
                        }
                        out.write(buf, 0, n);
                        md5.update(buf, 0, n);
                        done += n;
                        if (total > 0) {
                            int percent = (int) Math.min(99, done * 100 / total);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                downloadCallBack(callback, taskId, downUrl, localSavePath, 0, percent);
                            }
                        }
                    }
                    in.close();
                    out.close();
                    if (!isRunning(taskId)) {
                        part.delete();
                        return;
                    }
                    if (fileMD5 != null && fileMD5.length() > 0 && !fileMD5.equalsIgnoreCase(hex(md5.digest()))) {
                        throw new IllegalStateException("md5 mismatch");
                    }
                    target.delete();
                    code = part.renameTo(target) ? 0 : 1;
                } catch (Exception e) {
                    part.delete();
                    code = 1;
                }
                if (isRunning(taskId)) {
                    downloadCallBack(callback, taskId, downUrl, localSavePath, code, code == 0 ? 100 : 0);
                }
                running.remove(taskId);
            }
        });
        return result(0, taskId);
    }

    public static long cancelUpload(long taskID) {
        return cancel(taskID);
    }

    public static long cancelDownload(long taskID) {
        return cancel(taskID);
    }

    private static long cancel(long taskID) {
        if (running.containsKey(taskID)) {
            running.put(taskID, Boolean.FALSE);
            return 0;
        }
        return 1;
    }

    public static ContentValues isFileUploading(long uploadID) {
        return state(uploadID);
    }

    public static ContentValues isFileDownloading(long downloadID) {
        return state(downloadID);
    }

    private static ContentValues state(long taskId) {
        ContentValues values = result(0, taskId);
        values.put("status", isRunning(taskId) ? "1" : "0");
        return values;
    }

    /** the download URL of a stored file: the server URL with the file id (fid) and user id */
    public static ContentValues fsGetDownloadUrl(String serverURL, String fid, long userID) {
        ContentValues values = new ContentValues();
        if (serverURL == null || fid == null) {
            values.put("error_code", "1");
            return values;
        }
        values.put("error_code", "0");
        values.put("download_url", serverURL + (serverURL.contains("?") ? "&" : "?") + "fid=" + enc(fid)
                + "&user_id=" + userID);
        return values;
    }

    public static long p2pInit(long taskId, String sessionId, int userId, String logPath) {
        return 0;
    }

    public static void p2pUnInit() {
    }

    /** size, MD5 and name of a file about to be offered */
    public static ContentValues p2pAnalyzeFile(String filePath) {
        ContentValues values = new ContentValues();
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            values.put("error_code", "1");
            return values;
        }
        values.put("error_code", "0");
        values.put("file_name", file.getName());
        values.put("file_size", String.valueOf(file.length()));
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md5.update(buf, 0, n);
            }
            in.close();
            values.put("file_md5", hex(md5.digest()));
        } catch (Exception e) {
            values.put("error_code", "1");
        }
        return values;
    }

    public static long p2pStopReceiveFile(long userId) {
        return 0;
    }

    public static long p2pStopSendFile(long userId) {
        return 0;
    }

    public static ContentValues p2pStartReceiveFile(long taskID, long fromUserID, String fileID, String localSavePath,
                                                    long fileSize, long fileOffset, byte packageType,
                                                    String virtualAddress, short virtualSize, String fileMD5,
                                                    long fileType) {
        return result(1, taskID);
    }

    public static long p2pStartSendFile(long taskID, long toUserID, long fileID, String localSavePath,
                                        short packageType, String fileName, short virtualPort, String fileMD5,
                                        long fileType) {
        return 1;
    }

    private static boolean isRunning(long taskId) {
        return Boolean.TRUE.equals(running.get(taskId));
    }

    private static void sleep() {
        try {
            Thread.sleep(START_DELAY_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void uploadCallBack(long taskId, String url, String localSavePath, int resultCode, int percent,
                                       String fid, String type) {
        try {
            Class<?> fs = Class.forName(FS_CLASS);
            Method m = fs.getMethod("fsUploadCallBack", long.class, String.class, String.class, int.class, int.class,
                    String.class, String.class);
            m.invoke(null, taskId, url, localSavePath, resultCode, percent, fid, type);
        } catch (Exception e) {
            // the Java side is gone; nothing to report to
        }
    }

    private static void downloadCallBack(Object callback, long taskId, String url, String localSavePath,
                                         int resultCode, int percent) {
        if (callback == null) {
            return;
        }
        try {
            for (Class<?> type : callback.getClass().getInterfaces()) {
                if (type.getName().equals(FS_CLASS + "$FSDownloadCallBack")) {
                    Method m = type.getMethod("callBack", long.class, String.class, String.class, int.class, int.class);
                    m.setAccessible(true);
                    m.invoke(callback, taskId, url, localSavePath, resultCode, percent);
                    return;
                }
            }
        } catch (Exception e) {
            // the listener is gone; nothing to report to
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static String enc(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
