/*
 * Wraps one HttpURLConnection behind a step-by-step API that returns numeric result codes and does
 * not throw. A caller stores the target with connect, opens a GET or POST with openRequest, then
 * either writes a body with writeData and finishes it with closeRequest, or reads the response
 * with readData and getResponseHeader. disconnect releases everything. The connection and both
 * streams are fields, so one instance handles one request at a time. init and unInit only log and
 * return 0.
 */
package com.sellelor.uc.mq;

import android.content.Context;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Description: CometClient类，为MQTT客户端提供HTTP访问功能<br/>
 */
public class CometClient
{
    /**
     * With DEBUG true, every guarded log call runs.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = "CometClient";
    private static final String HEADER_RESPONSE_CODE = "Status-Code";
    private static final String HEADER_CONTENT_LENGTH = "Content-Length";
    private HttpURLConnection conn;
    private DataOutputStream outStream;
    private InputStream inStream;
    /**
     * Log suffix set by openRequest, _DS for GET and _US for POST; it stays empty until the first
     * open.
     */
    private String SUB_TAG = "";
    /**
     * Used when connect is given an empty scheme.
     */
    private String scheme = "http";
    private String serverHost;
    private int serverPort;
    
    /**
     * 初始化CometClient实例
     * @return
     */
    public static CometClient newInstance()
    {
        if(DEBUG)
        {
            LogUtil.d(TAG, "newInstance->");
        }
        return new CometClient();
    }
    
    /**
     * 检查网络可用
     * @return true：有网，false：无网
     */
    public static boolean networkUsable()
    {
        boolean isAvailable = false;
        Context ctx = MyApplication.getInstance().getApplicationContext();
        isAvailable = NetworkUtil.isNetworkAvailable(ctx);
        return isAvailable;
    }

    /**
     * Description: 初始化<br/>
     * @return 执行结果错误码
     */
    public long init() {
        if(DEBUG)
            LogUtil.d(TAG + SUB_TAG, "init->");
        return 0;
    }

    /**
     * Description: 连接服务器<br/>
     * @param scheme 协议模式
     * @param serverHost 服务器host地址
     * @param port 服务器port端口
     * @return 执行结果错误码
     */
    public long connect(String scheme, String serverHost, int port) {
        if (DEBUG)
            LogUtil.i(TAG + SUB_TAG, "connect->start scheme = %s, serverHost = %s, port = %d",
                      scheme, serverHost, port);
        // A null or empty scheme keeps the previous one, while host and port are stored as given.
        // No network work happens here; openRequest uses these values later.
        if(!TextUtils.isEmpty(scheme))
            this.scheme = scheme;
        this.serverHost = serverHost;
        this.serverPort = port;
        if (DEBUG)
            LogUtil.i(TAG + SUB_TAG, "connect->end");
        return 0;
    }

    /**
     * Description: 打开Pull请求<br/>
     * @param uriPath 请求路径
     * @param method 请求method, GET 或 POST
     * @param requestHeaders 请求头
     * @return 执行结果错误码
     */
    public long openRequest(String uriPath, String method,
                            List<NameValuePair> requestHeaders)
    {
        String serverURL = scheme + "://" + serverHost + (serverPort>0?":"+serverPort:"")
                           + uriPath;
        if (DEBUG)
            LogUtil.i(TAG + SUB_TAG, "openRequest->start serverURL = %s, method = %s",
                      serverURL, method);
        // Result codes: 0 on success, 2 for a malformed URL or a rejected method, and -1 for any
        // other failure.
        long ret = 0;
        try {
            // 构造server URL
            URL uri = new URL(serverURL);
            // 打开一个HttpURLConnection连接
            conn = (HttpURLConnection) uri.openConnection();
            // 设置连接主机超时时间
            conn.setConnectTimeout(20*1000);
            // 设置请求method
            conn.setRequestMethod(method);
            // 设置请求头
            setRequestHeader(requestHeaders);

            // A GET connects at once with a 20-minute read timeout (20*60*1000 ms) so a long-held
            // pull response can wait. A POST only enables output with a 20-second read timeout and
            // connects when its output stream is first requested. Any other method is neither
            // given a read timeout nor connected here.
            if ("GET".equals(method)) {
                SUB_TAG = "_DS";
                // 设置从主机读取数据超时时间
                conn.setReadTimeout(20*60*1000);
                conn.setDoInput(true);
                conn.connect();
            } else if ("POST".equals(method)) {
                SUB_TAG = "_US";
                conn.setReadTimeout(20*1000);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                conn.setRequestProperty("connection", "keep-alive");
            }
        } catch (MalformedURLException e) {// new URL
            if (DEBUG)
                LogUtil.w(TAG + SUB_TAG, "openRequest->create URL instance error, the pattern of url(%s) not "
                                              + "valid!", serverURL);
            ret = 2;
        } catch (ProtocolException e) {// setRequestMethod
            if (DEBUG)
                LogUtil.w(TAG + SUB_TAG, "openRequest->set Request Method error: %s ", e.getMessage());
            ret = 2;
        } catch (Exception e) {// new URL
            if (DEBUG)
                LogUtil.w(TAG + SUB_TAG, "openRequest->openConnection error: %s", e.getMessage());
            ret = -1;
        }
        if (DEBUG)
            LogUtil.i(TAG + SUB_TAG, "openRequest->end, errorCode = %d", ret);

        return ret;
    }

    /**
     * Description: 写数据<br/>
     * @param data 写数据
     * @param dataLength 写数据长度，data指定数据的有效长度
     * @return 执行结果错误码
     */
    public long writeData(byte[] data, int dataLength) {
        if (DEBUG)
            LogUtil.i(TAG + SUB_TAG, "writeData->start, dataLength = %d", dataLength);
        long ret = 0;
        try {
            // The output stream is opened once per request and reused by later writeData calls
            // until closeRequest or disconnect clears it; opening it starts the POST connection.
            if (outStream == null) {
                outStream = new DataOutputStream(conn.getOutputStream());
            }
            // Only the first dataLength bytes are written; a length beyond the array throws and
            // gives -1.
            outStream.write(data, 0, dataLength);
            if (DEBUG)
                LogUtil.d(TAG + SUB_TAG, "writeData->write data. dataLength = %d", dataLength);
        } catch (Exception e) {
            if (DEBUG)
                LogUtil.e(TAG + SUB_TAG, "writeData->exception: %s", e.getMessage());
            ret = -1;
        }
        if (DEBUG)
            LogUtil.i(TAG + SUB_TAG, "writeData->end, errorCode = %d", ret);
        return ret;
    }

    /**
     * Description: 关闭写<br/>
     * <br/>
     * @return 执行结果错误码
     */
    public long closeRequest() {
        if (DEBUG)
            LogUtil.i(TAG + SUB_TAG, "closeRequest->start");
        long result = 0;
        // Closing the output stream ends the request body, but the connection stays open so the
        // response can still be read.
        if (outStream != null) {
            try {
                outStream.close();
            } catch (Exception e) {
                if (DEBUG)
                    LogUtil.e(TAG + SUB_TAG, "closeRequest->exception: %s", e.getMessage());
                result = -1;
            }
            outStream = null;
        }
        // System.gc only asks the runtime to collect; it does not force it.
        System.gc();
        if (DEBUG)
            LogUtil.i(TAG + SUB_TAG, "closeRequest->end");
        return result;
    }

    /**
     * Description: 获取回应头<br/>
     * @param name 回应头名称
     * @return 回应头的值
     */
    public String getResponseHeader(String name) {
        if (DEBUG)
            LogUtil.i(TAG + SUB_TAG, "getResponseHeader->start key = %s", name);
        String value = null;

        // Two names are computed rather than looked up: Status-Code returns the HTTP status (0 if
        // it cannot be read), and Content-Length returns the connection's content length, which is
        // -1 when unknown. Any other name returns the raw header value, or null if it is absent.
        if (HEADER_RESPONSE_CODE.equals(name)) {
            value = String.valueOf(getResponseCode());
        } else if (HEADER_CONTENT_LENGTH.equals(name)) {
            value = String.valueOf(getContentLength());
        } else {
            value = conn.getHeaderField(name);
        }

        if (DEBUG)
            LogUtil.i(TAG + SUB_TAG, "getResponseHeader->end key = %s, value = %s", name, value);
        return value;
    }

    /**
     * Description: 读取数据<br/>
     * 
     * @param data 请求body数据
     * @param requestLen 希望读取的数据长度
     * @return 实际读取的数据长度，负数为异常错误码
     */
    public int readData(byte[] data, int requestLen) {
        if (DEBUG)
            LogUtil.i(TAG + SUB_TAG, "readData->start dataLength = %d", requestLen);
        int ret = -1;
        try {
            // The input stream is opened once per request; for a POST, this sends the request if
            // it was not sent already.
            if (inStream == null) {
                inStream = new BufferedInputStream(conn.getInputStream());
            }
            ret = inStream.read(data, 0, requestLen);
            // Because end of stream is turned into 0, a negative result from this method always
            // means an exception occurred.
            if (ret == -1) {
                if (DEBUG)
                    LogUtil.i(TAG + SUB_TAG, "readData->read invalid length = %d", ret);
                ret = 0;
            }
            if (DEBUG)
                LogUtil.d(TAG + SUB_TAG, "readData->success, readlength = %d", ret);
        } catch (Exception e) {
            ret = -1;
            // When reading fails, for example because getInputStream throws on an HTTP error
            // status, the error body is written to the log.
            readErr();
            if (DEBUG)
                LogUtil.e(TAG + SUB_TAG, "readData->exception: ", e);
        }
        if (DEBUG)
            LogUtil.i(TAG + SUB_TAG, "readData->end read length = %d", ret);
        return ret;
    }

    /**
     * Drains the error stream into the log in chunks of at most 1024 bytes, decoded with the
     * platform charset. A null error stream makes the read throw inside the try, and that is
     * logged too.
     */
    private void readErr() {
        InputStream err = null;
        try {
            byte[] data = new byte[1024];
            err = conn.getErrorStream();
            int ret = -1;
            while ((ret = err.read(data)) > 0) {
                LogUtil.w(TAG, "readErr->%s", new String(data, 0, ret));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "readErr->exception: %s", e.getMessage());
        } finally {
            if (err != null) {
                try {
                    err.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Description: 断开连接<br/>
     * 
     * @return 执行结果错误码
     */
    public long disconnect() {
        if (DEBUG)
            LogUtil.i(TAG + SUB_TAG, "disconnect->start");
        // The streams are cleared before the connection so the next request creates its own. The
        // finally blocks null them even when close fails.
        if (inStream != null) {
            try {
                inStream.close();
            } catch (IOException e) {
                if (DEBUG)
                    LogUtil.e(TAG + SUB_TAG, "disconnect->inStream exception: %s",
                              e.getMessage());
                readErr();
            } finally {
                inStream = null;
            }
        }

        if (outStream != null) {
            try {
                outStream.close();
            } catch (IOException e) {
                if (DEBUG)
                    LogUtil.e(TAG + SUB_TAG, "disconnect->outStream exception: %s",
                              e.getMessage());
            } finally {
                outStream = null;
            }
        }

        // Once conn is null, openRequest must run again before any read, write or header call on
        // this instance.
        if (conn != null) {
            conn.disconnect();
            conn = null;
        }
        System.gc();
        if (DEBUG)
            LogUtil.i(TAG + SUB_TAG, "disconnect->end");
        return 0;
    }

    /**
     * Description: 反初始化<br/>
     * <br/>
     * @return 执行结果错误码
     */
    public long unInit() {
        if (DEBUG)
            LogUtil.d(TAG + SUB_TAG, "unInit");
        return 0;
    }

    /**
     * Gives 0 instead of throwing when the status cannot be read.
     */
    private int getResponseCode() {
        int responseCode = 0;
        try {
            responseCode = conn.getResponseCode();
            if (DEBUG)
                LogUtil.d(TAG + SUB_TAG, "getResponseCode->responseCode = %d",
                          responseCode);
        } catch (Exception e) {
            if (DEBUG)
                LogUtil.e(TAG + SUB_TAG, "getResponseCode->exception", e);
            responseCode = 0;
        }
        return responseCode;
    }

    private int getContentLength() {
        return conn.getContentLength();
    }

    private void setRequestHeader(List<NameValuePair> requestHeaders) {
        if (null != requestHeaders) {
            for (NameValuePair nameVal : requestHeaders) {
                // A Content-Length entry is not sent as a request property. Its value is parsed
                // with 0 as the fallback and sets fixed-length streaming mode, so the body written
                // must total exactly that many bytes.
                if (HEADER_CONTENT_LENGTH.equals(nameVal.getName())) {
                    int fixedLength = StringUtil.parseStringToInt(nameVal
                                               .getValue(), 0);
                    conn.setFixedLengthStreamingMode(fixedLength);
                    if (DEBUG)
                        LogUtil.i(TAG + SUB_TAG, "setRequestHeader->fixed length = %d",
                                  fixedLength);
                } else {
                    // Entries with a null or empty name are skipped.
                    if (!TextUtils.isEmpty(nameVal.getName())) {
                        conn.setRequestProperty(nameVal.getName(), nameVal
                                                     .getValue());
                        if (DEBUG)
                            LogUtil.i(TAG + SUB_TAG, "setRequestHeader->name = %s, value = %s",
                                      nameVal.getName(), nameVal.getValue());
                    }
                }
            }
        }
    }
}
