/*
 * Fetches an image over HTTP into memory and writes it to a file path, returning 0 on success and
 * -1 otherwise. getFromHttp opens the connection with 10-second timeouts and treats a non-200
 * status or a non-zero X-Tang-Result header as an error. Otherwise it reads the body while capping
 * its size. On FS error code 18 with an X-Tang-New-URL header, it fetches that URL through the
 * same path. URLs that returned 404 or exceeded the cap go into a synchronized set kept by the
 * instance and are skipped later without a request.
 */
package com.sellelor.external.common;

import android.text.TextUtils;
import android.util.Log;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.NetworkUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * FS图片下载类，扩展自AFinal的下载器
 * 同时支持通过FS协议和非FS协议（http协议）下载图片，支持服务器返回新URL时重新下载
 */
public class FSBitmapDownloader extends net.tsz.afinal.bitmap.download.SimpleDownloader implements BitmapDownloader {
    /** largest image downloaded, in bytes (10 MB) */
    protected int maxFileSize = 10 * 1024 * 1024;
    /** URLs that failed for good (not found, too large): not fetched again */
    private final java.util.Set<String> failedUrls = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());

    /**
     * Gives 0 only when bytes were fetched and also written, and -1 otherwise, so callers cannot
     * tell an empty URL, a skipped URL, a network error or an oversized body from a failed write.
     */
    @Override
    public int downloadToFile(String urlString, String path) {
        int result = 0;
        byte[] cont = getFromHttp(urlString);
        if (cont != null) {
            boolean saveResult = FileUtil.writeBytes(cont, path);
            LogUtil.debug("FSBitmapDownloader", "download->saveResult: %b", saveResult);
            if (!saveResult) {
                result = -1;
            }
        } else {
            result = -1;
        }

        return result;

    }

    /**
     * 重写从网络获取图像，添加对FS协议的支持
     */
    @Override
    protected byte[] getFromHttp(String urlString) {
        byte[] result = null;
        if (TextUtils.isEmpty(urlString)) {
            Log.e("FSBitmapDownloader", "getFromHttp->Invalid param of urlString:" + urlString);
            return result;
        }
        // Nothing here removes entries from the set, so a URL that once returned 404 stays skipped
        // for the life of this downloader.
        if (failedUrls.contains(urlString)) {
            return result;
        }

        HttpURLConnection urlConnection = null;
        java.io.InputStream in = null;
        try {
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Setup has to happen before getResponseCode below, because that call sends the
            // request.
            NetworkUtil.applyHostnameVerifier(urlConnection);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            final int statusCode = urlConnection.getResponseCode();
            // Any status other than 200 fails, including other 2xx codes such as 204.
            if (statusCode != 200){
                return handleHttpErrorCode(urlString, urlConnection, statusCode);
            }

            //TANG ERROR
            int tangResult = urlConnection.getHeaderFieldInt("X-Tang-Result", 0);
            // A missing header reads as 0, so plain HTTP servers pass this check, while any
            // non-zero value counts as an FS error even with status 200.
            if (tangResult != 0){
                return handleFSErrorCode(urlString, urlConnection);
            }

            int content_length = urlConnection.getContentLength();
            // getContentLength returns -1 when the length is unknown, so such responses are
            // checked against the limit while reading instead.
            if (content_length > maxFileSize) {
                // With the 10 MB cap, a declared length of 10485761 fails here and 10485760
                // passes; the URL is then recorded and not fetched again.
                onDownloadFailed(urlString, 3, false);
                return result;
            }
            in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            int current = 0;
            // The size is checked after each byte, so an unknown-length body stops at maxFileSize
            // + 1 bytes and the partial data is dropped.
            while ((current = in.read()) != -1) {
                dataStream.write(current);
                if (dataStream.size() > maxFileSize) {
                    onDownloadFailed(urlString, 3, false);
                    return result;
                }
            }
            result = dataStream.toByteArray();
        } catch (IOException e) {

            // When a connection exists, the failure goes through handleHttpErrorCode and yields
            // null. Only a malformed URL, or a second failing status lookup, reaches the log
            // below.
            try {
                if (urlConnection != null){
                    final int statusCode = urlConnection.getResponseCode();
                    return handleHttpErrorCode(urlString, urlConnection, statusCode);
                }
            } catch (IOException ie) {
                Log.e("FSBitmapDownloader", "GetResponseCode Error - " + urlString + " : " + e);
            }

            Log.e("FSBitmapDownloader", "Error in downloadBitmap - " + urlString + " : " + e);
        } finally {
            // Runs on every return path, including the early returns in the try and after a nested
            // fetch for a new URL has finished.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e) {
                }
            }
        }

        return result;
    }

    private byte[] handleHttpErrorCode(String urlString, HttpURLConnection conn, int code){
        LogUtil.debug("FSBitmapDownloader", "handleHttpErrorCode->download bitmap error, code = " + code + ", urlString = " + urlString);
        // Only 404 is recorded, so a 500 is tried again on the next call.
        if (code == 404) {
            onDownloadFailed(urlString, 3, false);
        }

        // Always null, so any non-200 status yields no data; 404 additionally calls onDownloadFailed with 3 and
        // false.
        return null;
    }

    private byte[] handleFSErrorCode(String urlString, HttpURLConnection conn){
        int errorCode = conn.getHeaderFieldInt("X-Tang-Error-Code", 0);
        LogUtil.debug("FSBitmapDownloader", "handleFSErrorCode->errorCode = %d", errorCode);
        // Code 18 restarts the whole fetch on the new URL, including the skip check and size cap.
        // Other codes return null and are not recorded.
        if (errorCode == 18){
            String newUrl = conn.getHeaderField("X-Tang-New-URL");
            LogUtil.debug("FSBitmapDownloader", "handleFSErrorCode->newUrl = %s", newUrl);
            if (newUrl != null){
                return getFromHttp(newUrl);
            }else{
                LogUtil.d("FSBitmapDownloader", "handleFSErrorCode->newUrl is null");
            }
        }

        return null;
    }

    /**
     * Records a download that failed (reason 3: not found or too large); one that is not to be
     * retried is not fetched again.
     */
    protected void onDownloadFailed(String urlString, int reason, boolean retry) {
        Log.w("FSBitmapDownloader", "download failed, reason = " + reason + ", url = " + urlString);
        // Every call shown passes false, so each report records the URL; adding a URL twice
        // changes nothing.
        if (!retry) {
            failedUrls.add(urlString);
        }
    }

    /**
     * Takes effect on the next fetch; for example 0 makes any non-empty body fail and records its
     * URL.
     */
    public void updateMaxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    /** priority of the thread a download runs on (Thread.MIN_PRIORITY to MAX_PRIORITY) */
    @Override
    public void setPriority(int priority) {
        // Thread.setPriority rejects values outside 1..10, so 15 becomes 10 and 0 becomes 1; the
        // calling thread changes.
        Thread.currentThread().setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
    }
}
