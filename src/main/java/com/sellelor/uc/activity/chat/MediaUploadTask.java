/*
 * Uploads one local file to a file server in the background and reports start, progress and
 * outcome to an FSUploadCallBack on the UI thread. doInBackground picks the first reachable
 * server, and checkAndUpload sends a GET to "/chk" with the file's MD5. From the X-Tang response
 * headers it either finishes at once with a returned file id, or calls upload, which POSTs the
 * URL-encoded params followed by file bytes from a server-given offset. onPreExecute records the
 * start time and hands the task to a DefaultFSUploadCallBack. onPostExecute clears that reference
 * and, on success, passes a "/hddown" download URL built from the file id.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.DefaultFSUploadCallBack;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.base.file.HttpFuncHelper;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.UniqueKeyUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * media upload task
 */
public class MediaUploadTask extends AsyncTask<Object, ReturnMessage, ReturnMessage> {

    private static final String TAG = MediaUploadTask.class.getSimpleName();

    /**
     * Read for the MD5, size, name and bytes during upload, and again in onPostExecute for the
     * rate log, so the file should stay in place until the task ends.
     */
    private String localPath;

    private Context context;

    /**
     * Gets every status report; nulled at the end of onPostExecute, after which this task reports
     * nothing more.
     */
    private FileTransportFS.FSUploadCallBack callBack;

    /**
     * Set in onPreExecute and subtracted in onPostExecute, so the logged duration spans the whole
     * check and upload.
     */
    private long startTime;

    private String serverUrl;

    public MediaUploadTask(String localPath, FileTransportFS.FSUploadCallBack callBack) {
        LogUtil.d(TAG, "constructor, localPath = %s", localPath);
        this.localPath = localPath;
        this.callBack = callBack;
        this.context = MyApplication.getInstance();
    }

    @Override
    protected ReturnMessage doInBackground(Object... params) {
        LogUtil.d(TAG, "doInBackground");

        // A one-entry list, so the loop tests only the "/chk" URL.
        String[] servers = {Constants.buildUcfUrl("/chk", false)};

        for (String server : servers) {
            Uri uri = Uri.parse(server);
            if (NetworkUtil.isHostReachable(uri.getHost())) {
                this.serverUrl = server;
                return checkAndUpload(server);
            }
            LogUtil.w(TAG, "uploadMedia->host unreachable:%s", server);
        }

        return new ReturnMessage(1);
    }


    @Override
    protected void onPostExecute(ReturnMessage result) {
        LogUtil.d(TAG, "onPostExecute ,result = %s", result);
        long size = FileUtil.getFileSize(localPath) / 1024;
        long duration = System.currentTimeMillis() - startTime;
        int rate = 0;
        if (duration > 0) {
            rate = (int) (size / (duration / 1000.0));
        }
        LogUtil.i(TAG, "uploadFile->fileSize = %dKB, duration = %dms, rate = %dKB/s",
                size, duration, rate);
        if (result.isSuccess()) {
            String downUrl =
                    Constants.buildUcfUrl("/hddown", false) + "?fid=" + result.body;
            // Success is the only path that reports 100 percent, because onProgressUpdate holds
            // back 100 so it arrives with the URL.
            callBack.callBack(0, null, null, result.errorCode, 100, downUrl, null);
        } else {
            callBack.callBack(0, null, null, result.errorCode, 0, null, null);
        }
        // Must run before callBack is nulled, because maskTaskRef reads callBack to find the
        // DefaultFSUploadCallBack.
        maskTaskRef(null);
        this.context = null;
        this.callBack = null;
        super.onPostExecute(result);
    }


    @Override
    protected void onPreExecute() {
        LogUtil.d(TAG, "onPreExecute");
        // Reports code 0 at 0 percent before any network work, so the receiver can show the upload
        // as started.
        callBack.callBack(0, null, null, 0, 0, null, null);
        startTime = System.currentTimeMillis();
        maskTaskRef(this);
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(ReturnMessage... values) {
        ReturnMessage rm = values[0];
        int percent = 0;
        if (rm.body instanceof Integer) {
            percent = (Integer) rm.body;
        }
        if (percent < 100) {
            callBack.callBack(0, null, null, rm.errorCode, percent, null, null);
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        LogUtil.d(TAG, "onCancelled");
        cancel(true);
        // Cancellation is reported as code 1 at 0 percent, the same code used when no server host
        // is reachable.
        callBack
                .callBack(0, null, null, 1, 0, null, null);
        maskTaskRef(null);
        super.onCancelled();
    }


    /**
     * Each helper step returns 0 on success; the first nonzero value becomes errorCode and ends
     * the method, and so does an HTTP status other than 200. Only after both checks are the X-Tang
     * headers read.
     */
    private ReturnMessage checkAndUpload(String serverUrl) {
        ReturnMessage rm = new ReturnMessage();
        int userId = MyApplication.getInstance().getAppUserId();
        String sessionId = MyApplication.getInstance().getLoginSessionID();
        String filePath = this.localPath;
        Uri url = Uri.parse(serverUrl);
        String scheme = url.getScheme();
        String serverHost = url.getHost();
        // Uri.getPort gives -1 when the URL has no explicit port, and that value goes to connect
        // unchanged.
        int port = url.getPort();
        String path = url.getPath();

        File file = new File(filePath);
        String md5 = UniqueKeyUtil.generateMD5FromFile(file);
        List<NameValuePair> paramList = new ArrayList<NameValuePair>(10);
        paramList.add(new BasicNameValuePair("a", "8"));
        paramList.add(new BasicNameValuePair("u", String
                .valueOf(userId)));
        paramList.add(new BasicNameValuePair("k", sessionId));
        paramList.add(new BasicNameValuePair("swf", "0"));
        paramList.add(new BasicNameValuePair("md5", md5));

        String params = HttpFuncHelper.getRequestParamStr(paramList);
        // The GET carries its params as the query string, since this request has no body.
        path += "?" + params;

        // Emptied so openRequest receives no entries for this GET.
        paramList.clear();

        // params carry the session id, so only their length is logged
        LogUtil.i(TAG, "upload->paramLen = %d", params.length());

        HttpFuncHelper helper = new HttpFuncHelper();
        long result = helper.init();
        if (result != 0) {
            rm.errorCode = (int) result;
            return rm;
        }

        result = helper.connect(scheme, serverHost, port);
        if (result != 0) {
            rm.errorCode = (int) result;
            return rm;
        }

        result = helper.openRequest(path, "GET", paramList);
        if (result != 0) {
            rm.errorCode = (int) result;
            return rm;
        }

        result = helper.closeRequest();
        if (result != 0) {
            rm.errorCode = (int) result;
            return rm;
        }

        int responseCode =
                StringUtil.parseStringToInt(helper.getResponseHeader("Status-Code"));
        if (responseCode != 200) {
            rm.errorCode = responseCode;
            return rm;
        }

        LogUtil.i(TAG, "check->response code= %d", responseCode);

        int tangResult =
                StringUtil.parseStringToInt(helper.getResponseHeader("X-Tang-Result"));
        LogUtil.i(TAG, "check->tang-result = %d", tangResult);

        int tangOffset =
                StringUtil.parseStringToInt(helper.getResponseHeader("X-Tang-File-Offset"));
        LogUtil.i(TAG, "check->tang-offset = %d", tangOffset);

        String tangFileId = helper.getResponseHeader("X-Tang-File-Id");
        LogUtil.i(TAG, "check->tang-fileId = %s", tangFileId);

        int tangCode =
                StringUtil.parseStringToInt(helper.getResponseHeader("X-Tang-Error-Code"));
        LogUtil.i(TAG, "check->tang-code = %d", tangCode);

        // A nonzero X-Tang-Result is an error. With result 0 and offset 0, an empty file id means
        // a full upload from byte 0, while a present id ends the check with that id and no upload.
        // A nonzero offset resumes: 524288 means the first 524288 bytes are skipped and only the
        // rest is sent.
        if (tangResult == 0) {
            String uploadServer = Constants.buildUcfUrl("/up", false);
            if (tangOffset == 0) {
                if (TextUtils.isEmpty(tangFileId)) {
                    rm = upload(uploadServer, 0, md5);
                } else {
                    // tangResult is 0 on this branch, so this is the success case with the
                    // existing id as body.
                    rm.errorCode = tangResult;
                    rm.body = tangFileId;
                }
            } else {
                rm = upload(uploadServer, tangOffset, md5);
            }
        } else {
            LogUtil.e(TAG, "check->check fs state error, x-tang-error-code = %d", tangCode);
            rm.errorCode = tangResult;
            rm.body = tangFileId;
        }
        return rm;
    }

    /**
     * The body is the params string followed by the file bytes from offset. "len" and "off" tell
     * the server the total file size and where these bytes start, and the response headers give
     * the final code and file id.
     */
    private ReturnMessage upload(String serverUrl, int offset, String md5) {
        ReturnMessage rm = new ReturnMessage();
        int userId = MyApplication.getInstance().getAppUserId();
        String sessionId = MyApplication.getInstance().getLoginSessionID();
        String filePath = this.localPath;
        Uri url = Uri.parse(serverUrl);
        String scheme = url.getScheme();
        String serverHost = url.getHost();
        int port = url.getPort();
        String path = url.getPath();
        long fileLen = FileUtil.getFileSize(filePath);

        List<NameValuePair> paramList = new ArrayList<NameValuePair>(10);
        paramList.add(new BasicNameValuePair("a", "8"));
        paramList.add(new BasicNameValuePair("u", String
                .valueOf(userId)));
        paramList.add(new BasicNameValuePair("k", sessionId));
        paramList.add(new BasicNameValuePair("len", String
                .valueOf(fileLen)));
        paramList.add(new BasicNameValuePair("swf", "0"));
        paramList.add(new BasicNameValuePair("md5", md5));

        paramList.add(new BasicNameValuePair("outputType", "0"));
        paramList.add(new BasicNameValuePair("thumbnail", "0"));
        // Keeps only the name after the last separator; a path with no separator gives lastIndexOf
        // -1, so the whole path is used.
        paramList.add(new BasicNameValuePair("nam", filePath
                .substring(filePath.lastIndexOf(File.separatorChar) + 1)));
        paramList.add(new BasicNameValuePair("off", String.valueOf(offset)));
        paramList.add(new BasicNameValuePair("data", ""));

        String params = HttpFuncHelper.getRequestParamStr(paramList);
        int paramsLen = params.length();
        paramList.clear();
        // params carry the session id, so only their length is logged
        LogUtil.i(TAG, "upload->paramLen = %d, fileLen = %d", paramsLen,
                fileLen);

        // This entry is the only one passed to openRequest. Example: 200 characters of params plus
        // a 1,000,000-byte file sent from offset 0 gives 1000200.
        paramList.add(new BasicNameValuePair("Content-Length", String
                .valueOf(paramsLen + fileLen - offset)));

        HttpFuncHelper helper = new HttpFuncHelper();
        long result = helper.init();
        if (result != 0) {
            rm.errorCode = (int) result;
            return rm;
        }

        result = helper.connect(scheme, serverHost, port);
        if (result != 0) {
            rm.errorCode = (int) result;
            return rm;
        }

        result = helper.openRequest(path, "POST", paramList);
        if (result != 0) {
            rm.errorCode = (int) result;
            return rm;
        }

        // write datas
        BufferedInputStream in = null;
        try {
            // The params must go first, since Content-Length counts them ahead of the file bytes.
            result = helper.writeData(params.getBytes(), paramsLen);
            if (result != 0) {
                rm.errorCode = (int) result;
                return rm;
            }

            in = new BufferedInputStream(new FileInputStream(filePath));
            // skip may move fewer bytes than asked, so it loops until offset is reached. A return
            // of 0 or less throws, which ends in errorCode 1.
            long skipped = 0;
            while (skipped < offset) {
                long n = in.skip(offset - skipped);
                if (n <= 0) {
                    throw new IOException("skip failed");
                }
                skipped += n;
            }
            int tmpLen;
            int lastProgress = 0, percent = 0;
            byte[] buff = new byte[2048];
            // Counting from offset makes the percent cover the whole file. Example: fileLen
            // 1000000 with offset 500000 gives count 502048 after the first 2048-byte read, so 50
            // percent is published at once.
            long count = offset;
            while ((tmpLen = in.read(buff)) != -1) {
                helper.writeData(buff, tmpLen);
                count += tmpLen;
                percent = (int) (count * 100 / fileLen);
                // Publishes only when the whole percent rises, so there are at most 100 updates.
                // A new object is published for each one.
                if (percent > lastProgress) {
                    lastProgress = percent;
                    ReturnMessage progress = new ReturnMessage(0);
                    progress.body = Integer.valueOf(percent);
                    publishProgress(progress);
                    LogUtil.d(TAG, "write data len = %d, progress = %d", tmpLen, percent);
                }
            }
            LogUtil.i(TAG, "testUploadToFS->count = %d", count);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            rm.errorCode = 1;
            return rm;
        } catch (IOException e) {
            e.printStackTrace();
            rm.errorCode = 1;
            return rm;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }

        // closeRequest ends the POST; the reply is then checked as in checkAndUpload, with a
        // non-200 status returned as the code.
        result = helper.closeRequest();
        if (result != 0) {
            rm.errorCode = (int) result;
            return rm;
        }

        int responseCode =
                StringUtil.parseStringToInt(helper.getResponseHeader("Status-Code"));
        if (responseCode != 200) {
            rm.errorCode = responseCode;
            return rm;
        }
        LogUtil.i(TAG, "testUploadToFS->response code= %d", responseCode);

        int contentLength =
                StringUtil.parseStringToInt(helper.getResponseHeader("Content-Length"));
        LogUtil.i(TAG, "testUploadToFS->content length = %d", contentLength);

        int tangResult =
                StringUtil.parseStringToInt(helper.getResponseHeader("X-Tang-Result"));
        LogUtil.i(TAG, "testUploadTofs->tang-result = %d", tangResult);

        String tangFileId = helper.getResponseHeader("X-Tang-File-Id");
        LogUtil.i(TAG, "testUploadTofs->tang-fileId = %s", tangFileId);

        int tangCode =
                StringUtil.parseStringToInt(helper.getResponseHeader("X-Tang-Error-Code"));
        LogUtil.i(TAG, "testUploadTofs->tang-code = %d", tangCode);
        // errorCode and body carry the X-Tang-Result and file id, which onPostExecute turns into
        // the download URL.
        rm.errorCode = tangResult;
        rm.body = tangFileId;
        return rm;
    }

    /**
     * Only a DefaultFSUploadCallBack is given the task; any other callback type, or a null one, is
     * left alone.
     */
    private void maskTaskRef(AsyncTask task) {
        if (callBack != null && callBack instanceof DefaultFSUploadCallBack) {
            DefaultFSUploadCallBack tempCallBack = (DefaultFSUploadCallBack) callBack;
            tempCallBack.setTask(task);
        }
    }
}
