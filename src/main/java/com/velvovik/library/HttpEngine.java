/*
 * Base for network engines: it holds login token state, signs request parameter maps and downloads
 * a file to disk in the background. signParams puts the subclass's getToken value into the map and
 * then calls buildSignature. buildSignature sorts the keys with keyComparator, joins their values
 * with newlines and signs the text through AppInfo2, optionally hashing the result. download2 runs
 * at most one AsyncTask at a time through the downloadTask field and reports progress and
 * completion to a DownloadListener2.
 */
package com.velvovik.library;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.velvovik.library.net.NetConnection;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.Hasher;
import com.velvovik.library.util.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class HttpEngine {

    /**
     * Login state for subclasses; within this class only accessToken is read, by hasAccessToken.
     */
    protected String accessToken;
    protected String previousAccessToken;
    protected String refreshToken;
    protected long loginDateline;

    /**
     * Non-null while a download is running; download2 ignores new calls until onPostExecute clears
     * it.
     */
    private AsyncTask downloadTask;    //下载aysncTask

    protected HttpEngine() {

    }

    public boolean hasAccessToken() {
        // True only for a non-null, non-empty token.
        return !TextUtils.isEmpty(accessToken);
    }

    /**
     * Supplies the value that signParams stores under the token key.
     */
    public abstract String getToken();

    public String buildSignature(HashMap<String, String> inTreeMap, String str, boolean isbinary) {
        // Convenience overload that excludes no keys.
        return buildSignature(inTreeMap, str, isbinary, new ArrayList<String>());
    }


    //生成signature方法
    protected String buildSignature(HashMap<String, String> inTreeMap, String str, boolean isbinary,
                                    ArrayList<String> exclude) {
        ArrayList<String> keyCollection = new ArrayList<>(inTreeMap.keySet());
        // Sorting makes the signed text independent of HashMap iteration order.
        Collections.sort(keyCollection, keyComparator);
        String objectValue, content;
        content = "";
        int size;
        if ((size = inTreeMap.size()) > 0) {
            // Every key but the last is checked against exclude and is skipped if its value is
            // null; each kept value is followed by a newline.
            for (int i = 0; i < size - 1; i++) {
                objectValue = keyCollection.get(i);
                if (exclude == null || !exclude.contains(objectValue)) {
                    if ((objectValue = inTreeMap.get(objectValue)) != null) {
                        content += objectValue + "\n";
                    }
                }
            }
            // The last sorted key's value is appended without a newline and without consulting
            // exclude. Example: {b=2, a=1, token=t} sorts to a, b, token and gives 1\n2\nt.
            content += inTreeMap.get(keyCollection.get(size - 1));
        }
        // With isbinary set, the AppInfo2.sign result goes through Hasher.hash before it is
        // returned.
        if (isbinary) {
            return Hasher.hash(AppInfo2.sign(content, str));
        } else {
            return AppInfo2.sign(content, str);
        }
    }

    //为inTreeMap对象添加必传token和sign对象（网络访问）
    protected void signParams(HashMap<String, String> inTreeMap, String str, boolean isbinary,
                              ArrayList<String> exclude) {
        // Both keys are removed first, so the signature covers the fresh token and never a sign
        // value left from an earlier call.
        inTreeMap.remove("token");
        inTreeMap.remove("sign");
        inTreeMap.put("token", getToken());
        // sign is added last, so it is not part of the text it signs.
        inTreeMap.put("sign", buildSignature(inTreeMap, str, isbinary, exclude));
    }

    // 用于生成signature进行字典排序的方法
    private Comparator<String> keyComparator = new Comparator<String>() {

        @Override
        public int compare(String key1, String key2) {
            // Natural String order compares UTF-16 code units, so uppercase keys sort before
            // lowercase ones.
            return key1.compareTo(key2);
        }
    };


    /**
     * Generic result hook carrying a request code, a result object and an error type.
     */
    public interface ResultCallback {
        public void onResult(int requestCode, Object result, int errorType);
    }


    //下载文件异步回调工具类
    public interface DownloadListener2 {
        /**
         * Called on the background thread with a percentage of fileSize.
         */
        void onProgress(int progress);

        /**
         * code is 1 when no network was available and -1 after the task has run.
         */
        void onFinished(boolean success, int code);
    }

    public void download2(final String url, final String path, final DownloadListener2 listener, final long fileSize) {
        long startFrom = 0;
        // Without a network the listener gets onFinished(false, 1) and no task starts.
        if (!AppInfo2.isNetworkAvailable()) {
            if (listener != null) {
                listener.onFinished(false, 1);
            }

            return;
        }

        // A call made while a download is running is dropped without notifying its listener.
        if (downloadTask == null) {

            downloadTask = new AsyncTask<String, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(String... strings) {
                    // Missing parent folders are created and any existing file at path is removed,
                    // so each download starts from an empty file.
                    File tempFile = new File(path);
                    if (!tempFile.getParentFile().exists()) {
                        tempFile.getParentFile().mkdirs();
                    }

                    if (tempFile.exists()) {
                        tempFile.delete();
                    }

                    if (!tempFile.exists()) {
                        try {
                            tempFile.createNewFile();
                        } catch (IOException e) {
                            Logger2.error("HttpEngine", "download(): Exception is: " + e.toString());
                            return false;
                        }
                    }

                    OkHttpClient okClient = NetConnection.createHttpClient();
                    Request request = new Request.Builder().url(url).get().build();

                    InputStream isStream = null;
                    FileOutputStream fos = null;
                    boolean success = false;
                    try {
                        Response response = okClient.newCall(request).execute();
                        // Any status other than 200 deletes the file and reports failure.
                        if (response.code() != 200) {
                            tempFile.delete();
                            return false;
                        }
                        if (response.body() == null) {
                            tempFile.delete();
                        } else {
                            isStream = response.body().byteStream();

                            int len = 0;
                            // startFrom is 0, so counting starts at the first byte received.
                            long totalFileSize = startFrom;

                            byte[] buf = new byte[2048];

                            if (listener != null) {
                                listener.onProgress((int) (100 * totalFileSize / fileSize));
                            }

                            fos = new FileOutputStream(path);
                            while ((len = isStream.read(buf)) > 0) {
                                totalFileSize += len;
                                fos.write(buf, 0, len);
                                if (listener != null) {
                                    // Example: with fileSize 10000, the first 2048-byte read
                                    // reports 2048 * 100 / 10000 = 20.
                                    listener.onProgress((int) (totalFileSize * 100 / fileSize));
                                }
                            }

                            // success is set only after the whole body has been written.
                            success = true;
                        }
                        response.body().close();

                    } catch (Exception e) {
                        Logger2.error("HttpEngine", "download(): Exception is: " + e.toString());
                        // A failure removes the partial file.
                        tempFile.delete();
                    } finally {
                        // Both streams are closed here on the success path and on the failure
                        // path.
                        if (isStream != null) {
                            try {
                                isStream.close();
                            } catch (IOException e) {
                                Logger2.error("HttpEngine", "download(): Exception is: " + e.toString());
                            }
                        }

                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                Logger2.error("HttpEngine", "download(): Exception is: " + e.toString());
                            }
                        }
                    }
                    return success;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // Runs on the UI thread; clearing downloadTask lets the next download2 call
                    // start a new task.
                    super.onPostExecute(result);

                    if (listener != null) {
                        listener.onFinished(result, -1);
                    }
                    downloadTask = null;
                }
            }.execute("");
        }
    }
}
