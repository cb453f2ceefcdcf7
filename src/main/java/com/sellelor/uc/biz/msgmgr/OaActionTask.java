/*
 * Runs one action request off the UI thread and hands the resulting ReturnMessage to an
 * OaActionHelper.ActionCallback. The URL comes from the first execute parameter. When neither
 * textValue nor imageValue was given, doInBackground sends a GET through openConnection and reads
 * the body with readResponseString and readStream; otherwise postAction posts a JSON body through
 * UCConnection. onPreExecute calls the callback before the request starts, and onPostExecute
 * passes the result, which may be null, to callback.onResult.
 */
package com.sellelor.uc.biz.msgmgr;

import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.api.UCConnection;
import com.sellelor.uc.api.UCJsonRequest;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于Action请求的异步任务Task<br/>
 * 泛型参数：输入参数对应doInBackground()方法，进度对应onProgressUpdate（）方法
 */
public class OaActionTask extends AsyncTask<Object, ReturnMessage, ReturnMessage> {
    /* 请求回调函数 */
    private OaActionHelper.ActionCallback callback = null;
    private final String TAG = "OaActionTask";
    /* 文本请求key */
    private String textKey = null;
    /* 文本请求值 */
    private String textValue = null;
    /* 图片请求key */
    private String imageKey = null;
    /* 图片请求值 */
    private String imageValue = null;
    /* 上下文对象 */
    private Context context = null;

    /**
     * 构造函数
     *
     * @param callback 接口回调函数
     */
    public OaActionTask(Context context, String textKey, String textValue, OaActionHelper.ActionCallback callback) {
        // Text-only constructor: imageKey and imageValue stay null, so a non-null textValue sends
        // the request through postAction.
        this.callback = callback;
        this.textValue = textValue;
        this.context = context;
        this.textKey = textKey;
    }

    /**
     * Both pairs may hold nulls here; postAction adds a pair to the body only when its key and
     * value are both non-null.
     */
    public OaActionTask(Context context, String textKey, String textValue, String imageKey, String imageValue, OaActionHelper.ActionCallback callback) {
        this.callback = callback;
        this.textValue = textValue;
        this.context = context;
        this.textKey = textKey;
        this.imageKey = imageKey;
        this.imageValue = imageValue;
    }

    @Override
    protected ReturnMessage doInBackground(Object... params) {
        ReturnMessage msg = new ReturnMessage();
        // Only the two values choose GET or POST: a textKey with a null textValue still gives a
        // GET, and params[0] must be non-null or toString throws.
        if (null == textValue && null == imageValue) {
            HttpURLConnection connection = null;
            try {
                connection = openConnection(params[0].toString());
                if (connection == null) {
                    // A null return reaches onPostExecute unchanged, so the callback gets null
                    // rather than a message with an error code.
                    return null;
                }
                int code = connection.getResponseCode();
                // A 200 sets errorCode 0, though body may still be null if reading fails; any
                // other status is stored in errorCode with no body.
                if (code == HttpURLConnection.HTTP_OK) {
                    msg.body = readResponseString(connection);
                    msg.errorCode = 0;
                } else {
                    msg.errorCode = code;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // The connection is disconnected on every exit from the try, including the early
                // null return and the IOException path.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        } else {
            msg = postAction(params[0].toString(), textKey, textValue, imageKey, imageValue);
        }
        return msg;
    }

    @Override
    protected void onCancelled(ReturnMessage result) {
        super.onCancelled(result);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        super.onPostExecute(result);
        // callback is called without a null check, so both constructors need a non-null callback.
        callback.onResult(context, result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // onCancel is the start notice: the helper passes it on as onFail while the action is
        // DOING, and the message list then redraws the row and starts its progress loop.
        callback.onCancel();
    }

    @Override
    protected void onProgressUpdate(ReturnMessage... progress) {
        super.onProgressUpdate(progress);
    }

    public HttpURLConnection openConnection(String url) {
        HttpURLConnection connection = null;

        try {
            LogUtil.info(TAG, "sendCommonRequest->%s", url);
            URL realUrl = new URL(url);
            connection = (HttpURLConnection) realUrl.openConnection();
            // HTTPS connections use the socket factory and hostname verifier from NetworkUtil
            // instead of the platform defaults.
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(NetworkUtil.getSSLSocketFactory());
                ((HttpsURLConnection) connection).setHostnameVerifier(NetworkUtil.HOSTNAME_VERIFIER);
            }

            connection.setRequestMethod("GET");
            // Timeouts are in milliseconds: 20 s to connect and 30 s for each read.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Connection", "Keep-Alive");
            // Asking for gzip lets the server compress the body; readStream unpacks it when the
            // response's content encoding says gzip.
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setRequestProperty("uc_ctype", String.valueOf(2));
            connection.setDefaultUseCaches(false);
            connection.connect();
        } catch (Exception e) {
            LogUtil.d(TAG, "sendCommonRequest->exception", e);
            if (connection != null) {
                connection.disconnect();
            }
        }

        return connection;
    }

    /**
     * 解析http响应消息
     */
    private String readResponseString(HttpURLConnection connection) {
        String data = null;
        try {
            byte[] responseBytes = readStream(connection.getInputStream(), connection.getContentEncoding());
            // Bytes are decoded as UTF-8 whatever charset the response declares; any read or
            // decode failure is logged and yields null.
            data = new String(responseBytes, "UTF-8");
        } catch (Exception e) {
            LogUtil.d(TAG, "parseResponse->exception", e);
        }

        return data;
    }

    /**
     * 从输入流读取全部字节，gzip编码时先解压
     */
    public static byte[] readStream(InputStream inStream, String gzip) throws Exception {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        // The encoding match ignores case; a missing or different encoding reads the stream as it
        // is.
        if (gzip != null && gzip.equalsIgnoreCase("gzip")) {
            inStream = new GZIPInputStream(inStream);
        }
        try {
            byte[] buffer = new byte[1024];
            int len = 0;
            // Reads in 1024-byte chunks until end of stream; a 2500-byte body, for example, takes
            // reads of 1024, 1024 and 452 bytes.
            while ((len = inStream.read(buffer)) != -1) {
                outSteam.write(buffer, 0, len);
            }
            return outSteam.toByteArray();
        } finally {
            // Both streams are closed in finally and close failures are swallowed, so only read or
            // decompression errors reach the caller.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception ex) {
                }
            }
            try {
                outSteam.close();
            } catch (Exception ex) {
            }
        }
    }


    /**
     * 处理请求
     */
    private ReturnMessage postAction(String url, String textKey, String textValue, String imageKey, String imageValue) {
        ReturnMessage msg = new ReturnMessage();
        JSONObject textObj = new JSONObject();
        JSONObject imageObj = new JSONObject();
        JSONObject jsonObj = new JSONObject();
        try {
            // The body takes the form {"text":{textKey:textValue},"image":{imageKey:imageValue}},
            // and each part is present only when its pair is complete.
            if (null != textKey && null != textValue) {
                textObj.put(textKey, textValue);
                jsonObj.put("text", textObj);
            }

            if (null != imageKey && null != imageValue) {
                imageObj.put(imageKey, imageValue);
                jsonObj.put("image", imageObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UCJsonRequest jsonRequest = new UCJsonRequest(url, jsonObj, "POST");
        UCConnection.getInstance();
        JSONObject jret = UCConnection.getInstance().sendRequest(jsonRequest);
        if (jret != null) {
            try {
                // The server's code field becomes errorCode, and body is set only when that code
                // is 0.
                msg.errorCode = jret.getInt("code");
                if (msg.errorCode == 0) {
                    msg.body = jret.toString();
                }
            } catch (Exception e) {
                // A missing or non-integer code field gives errorCode 174.
                msg.errorCode = 174;
                LogUtil.d("requestAction", "requestAction->json exception", e);
            }
        } else {
            LogUtil.e("requestAction", "requestAction->response of jsonObj is null!");
            // A null response from sendRequest gives errorCode 173, with no body.
            msg.errorCode = 173;
        }

        return msg;
    }
}
