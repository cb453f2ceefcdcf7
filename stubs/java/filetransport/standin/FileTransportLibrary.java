// Stand-in for the native file-transfer library "filetransport" (libfiletransport.so), which cannot
// be had. The C stand-in stubs/native/filetransport.c forwards every native method of
// com.sellelor.uc.base.file.FileTransportFS to the static method of the same name here.
//
// The file server is the "/ucfserver" of the host named in fsLoginComplete's JSON
// ({"loginServerDomain": login URL, "userid", "sessionid", "siteid"}), so the host comes from the
// app's server setting.
// Uploads: POST {server}/up?a=<business type>&u=<user>&k=<session>&nam=<file name>&off=0 with the
// file as the body; reply headers X-Tang-Result (0 = stored) and X-Tang-File-Id; the download URL
// reported is {server}/hddown?fid=<id>&u=<user>, and the file id goes as the media id of the extended
// report (fsUploadEx). Results go to FileTransportFS.fsUploadCallBack.
// Downloads: http(s) or file: URLs are fetched into the save path; results go to
// FileTransportFS.fsDownloadCallBack. Reports come from worker threads after the call has returned,
// as the library does. ContentValues answers carry "error_code" and "task_id" or "download_url".
package filetransport.standin;

import android.content.ContentValues;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class FileTransportLibrary {
    private static final String FS_CLASS = "com.sellelor.uc.base.file.FileTransportFS";
    /** time before a worker starts, so the caller has registered the task id it was given */
    private static final long START_DELAY_MS = 50;

    private static final AtomicLong nextDownloadId = new AtomicLong(1L << 40);
    private static final Map<Long, Boolean> running = new ConcurrentHashMap<Long, Boolean>();
    private static final ExecutorService workers = Executors.newCachedThreadPool();

    private static volatile String server;
    private static volatile String userId = "";
    private static volatile String sessionId = "";

    private FileTransportLibrary() {
    }

    private static ContentValues result(int errorCode, long taskId) {
        ContentValues values = new ContentValues();
        values.put("error_code", String.valueOf(errorCode));
        values.put("task_id", String.valueOf(taskId));
        return values;
    }

    public static long fsInit(int prodId, int userType, int logLevel, String logPath) {
        return 0;
    }

    public static long fsLoginComplete(String param, Object secretKeyCallback) {
        try {
            JSONObject json = new JSONObject(param);
            URI login = new URI(json.getString("loginServerDomain"));
            server = login.getScheme() + "://" + login.getHost() + (login.getPort() > 0 ? ":" + login.getPort() : "")
                    + "/ucfserver";
            userId = json.optString("userid", "");
            sessionId = json.optString("sessionid", "");
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }

    public static long fsUnInit() {
        for (Long id : running.keySet()) {
            running.put(id, Boolean.FALSE);
        }
        return 0;
    }

    public static ContentValues fsUpload(String localSavePath, String filename, long taskId, String fileKey,
                                         int businessType, int threadCount, int duration) {
        return upload(localSavePath, filename, taskId, fileKey, businessType, false);
    }

    public static ContentValues fsUploadEx(String localSavePath, String filename, long taskId, String fileKey,
                                           int businessType, int userType, int threadCount) {
        return upload(localSavePath, filename, taskId, fileKey, businessType, true);
    }

    private static ContentValues upload(final String localPath, final String filename, final long taskId,
                                        final String fileKey, final int businessType, final boolean extended) {
        final String base = server;
        if (base == null || localPath == null || !new File(localPath).isFile()) {
            return result(1, taskId);
        }
        running.put(taskId, Boolean.TRUE);
        workers.execute(new Runnable() {
            @Override
            public void run() {
                sleep();
                String downUrl = null;
                String fid = null;
                int code = 1;
                try {
                    File file = new File(localPath);
                    String name = filename != null ? filename : file.getName();
                    String query = "a=" + businessType + "&u=" + enc(userId) + "&k=" + enc(sessionId) + "&nam="
                            + enc(name) + "&off=0";
                    HttpURLConnection conn = (HttpURLConnection) new URL(base + "/up?" + query).openConnection();
                    com.sellelor.uc.base.util.NetworkUtil.setupConnection(conn); // the library takes the server's certificate, as the app does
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
                        int percent = (int) Math.min(99, done * 100 / Math.max(1, file.length()));
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            uploadCallBack(taskId, fileKey, localPath, 0, percent, null, null, extended);
                        }
                    }
                    in.close();
                    out.close();
                    if (!isRunning(taskId)) {
                        conn.disconnect();
                        return;
                    }
                    fid = conn.getHeaderField("X-Tang-File-Id");
                    if (conn.getResponseCode() / 100 == 2 && "0".equals(conn.getHeaderField("X-Tang-Result"))
                            && fid != null && fid.length() > 0) {
                        downUrl = base + "/hddown?fid=" + enc(fid) + "&u=" + enc(userId);
                        code = 0;
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    code = 1;
                }
                if (isRunning(taskId)) {
                    uploadCallBack(taskId, fileKey, localPath, code, code == 0 ? 100 : 0, downUrl, code == 0 ? fid : null, extended);
                }
                running.remove(taskId);
            }
        });
        return result(0, taskId);
    }

    public static ContentValues fsDownload(final String downUrl, String filename, final String downSavePath,
                                           Object callBack) {
        if (downUrl == null || downSavePath == null) {
            return result(1, 0);
        }
        final long taskId = nextDownloadId.getAndIncrement();
        running.put(taskId, Boolean.TRUE);
        workers.execute(new Runnable() {
            @Override
            public void run() {
                sleep();
                int code = 1;
                File target = new File(downSavePath);
                File part = new File(downSavePath + ".part");
                try {
                    if (target.getParentFile() != null) {
                        target.getParentFile().mkdirs();
                    }
                    URLConnection conn = new URL(downUrl).openConnection();
                    com.sellelor.uc.base.util.NetworkUtil.applyHostnameVerifier(conn);
                    if (conn instanceof HttpURLConnection && ((HttpURLConnection) conn).getResponseCode() / 100 != 2) {
                        throw new IllegalStateException("http " + ((HttpURLConnection) conn).getResponseCode());
                    }
                    long total = conn.getContentLengthLong();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(part);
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
                        if (total > 0) {
                            int percent = (int) Math.min(99, done * 100 / total);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                downloadCallBack(taskId, downUrl, downSavePath, 0, percent);
                            }
                        }
                    }
                    in.close();
                    out.close();
                    if (!isRunning(taskId)) {
                        part.delete();
                        return;
                    }
                    target.delete();
                    code = part.renameTo(target) ? 0 : 1;
                } catch (Exception e) {
                    part.delete();
                    code = 1;
                }
                if (isRunning(taskId)) {
                    downloadCallBack(taskId, downUrl, downSavePath, code, code == 0 ? 100 : 0);
                }
                running.remove(taskId);
            }
        });
        return result(0, taskId);
    }

    /** a full URL stays as it is; a file id becomes {server}/hddown?fid=<id>&u=<user> */
    public static ContentValues fsGetDownloadUrl(String downUrl, String extraInfo, long duration) {
        ContentValues values = new ContentValues();
        if (downUrl == null || downUrl.length() == 0 || (!downUrl.contains("://") && server == null)) {
            values.put("error_code", "1");
            return values;
        }
        values.put("error_code", "0");
        values.put("download_url", downUrl.contains("://") ? downUrl
                : server + "/hddown?fid=" + enc(downUrl) + "&u=" + enc(userId));
        return values;
    }

    /** URLs are not encrypted by this stand-in: the URL is answered as it is */
    public static ContentValues fsDecryptDownloadUrl(String encryDownURL) {
        return plainUrl(encryDownURL);
    }

    public static ContentValues fsSecretDownloadUrl(String downUrl) {
        return plainUrl(downUrl);
    }

    private static ContentValues plainUrl(String url) {
        ContentValues values = new ContentValues();
        values.put("error_code", url == null ? "1" : "0");
        values.put("download_url", url);
        return values;
    }

    public static long cancelDownload(long taskId) {
        return cancel(taskId);
    }

    public static long cancelUpload(long taskId) {
        return cancel(taskId);
    }

    private static long cancel(long taskId) {
        if (running.containsKey(taskId)) {
            running.put(taskId, Boolean.FALSE);
            return 0;
        }
        return 1;
    }

    public static ContentValues isFileDownloading(long taskId) {
        return state(taskId);
    }

    public static ContentValues isFileUploading(long taskId) {
        return state(taskId);
    }

    private static ContentValues state(long taskId) {
        ContentValues values = result(0, taskId);
        values.put("status", isRunning(taskId) ? "1" : "0");
        return values;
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

    private static void uploadCallBack(long taskId, String fileKey, String localPath, int code, int percent,
                                       String downUrl, String fid, boolean extended) {
        try {
            Class<?> fs = Class.forName(FS_CLASS);
            if (extended) {
                Method m = fs.getMethod("fsUploadCallBack", long.class, String.class, String.class, int.class,
                        int.class, String.class, String.class, String.class);
                m.invoke(null, taskId, fileKey, localPath, code, percent, downUrl, null, fid);
            } else {
                Method m = fs.getMethod("fsUploadCallBack", long.class, String.class, String.class, int.class,
                        int.class, String.class, String.class);
                m.invoke(null, taskId, fileKey, localPath, code, percent, downUrl, null);
            }
        } catch (Exception e) {
            // the Java side is gone; nothing to report to
        }
    }

    private static void downloadCallBack(long taskId, String downUrl, String localPath, int code, int percent) {
        try {
            Class<?> fs = Class.forName(FS_CLASS);
            Method m = fs.getMethod("fsDownloadCallBack", long.class, String.class, String.class, int.class, int.class);
            m.invoke(null, taskId, downUrl, localPath, code, percent);
        } catch (Exception e) {
            // the Java side is gone; nothing to report to
        }
    }

    private static String enc(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
