/*
 * Carries response data from HttpURLConnection to native code through static native callbacks
 * keyed by the channel handle. readResponse flattens the status and headers into one string map,
 * delivers it through onRequestCallBack, and returns the status. DsTask is a thread that polls a
 * body stream and delivers each chunk through onDataCallBack. It reports problems through
 * onErrorCallBack until its stop flag is set or an exception ends it.
 */
package com.sellelor.uc.base.channel;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResponseReceiver {
    private static final String TAG = "ResponseReceiver";

    public static int readResponse(HttpURLConnection tunnel, long channel) throws IOException {
        if (null == tunnel) {
            LogUtil.e(TAG, "readResponse->connection is null");
        }
        Map<String, String> response = new HashMap<String, String>();
        // getResponseCode connects if needed and blocks until the status line arrives or the read
        // timeout fires. An IOException propagates to the caller.
        int responseCode = tunnel.getResponseCode();
        // The status is stored under the key Status-Code. HttpURLConnection lists the raw status
        // line under a null key, so the map also holds a null key, which HashMap allows.
        response.put("Status-Code", String.valueOf(responseCode));
        Map<String, List<String>> headers = tunnel.getHeaderFields();
        Set<Map.Entry<String, List<String>>> entrySet = headers.entrySet();
        for (Iterator<Map.Entry<String, List<String>>> ier = entrySet.iterator(); ier.hasNext();) {
            Map.Entry<String, List<String>> item = ier.next();
            LogUtil.d(TAG, "getResponseHeader->key = %s, value = %s", item.getKey(), item.getValue());
            response.put(item.getKey(), getString(item.getValue()));
        }
        
        onRequestCallBack(response, channel);
        LogUtil.i(TAG, "readResponse->read response success");
        return responseCode;
    }

    /**
     * Joins a header's values with ';'. For example, [a, b, c] gives a;b;c and a single value
     * gives just that value. An empty list gives an empty string, and null gives null.
     */
    private static String getString(List<String> strList) {
        if (null == strList) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder();
            int len = strList.size();
            for (int i = 0; i < len; i++) {
                sb.append(strList.get(i));
                if (i != len - 1) {
                    sb.append(';');
                }
            }
            return sb.toString();
        }
    }

    public static class DsTask extends Thread {

        private static final String TAG = "DsTask";
        private InputStream in;
        /**
         * volatile, so a stop requested from HttpChannel's thread is seen by the loop on its next
         * pass.
         */
        private volatile boolean stopFlag;
        private long channel;

        public void setStopFlag(boolean stopFlag) {
            this.stopFlag = stopFlag;
        }
        
        public DsTask(InputStream dsStream, long channel) {
            this.in = dsStream;
            this.channel = channel;
            this.stopFlag = false;
            LogUtil.i(TAG, "Constructor->in = %s, channel = %d", in, channel);
        }

        @Override
        public void run() {
            LogUtil.d(TAG, "run");
            // Each read takes at most 128 bytes, so a larger pending amount is delivered over
            // several callbacks.
            byte[] buffer = new byte[128];
            try {
                while (!stopFlag) {
                    if (null != in) {
                        // available() is checked first so that read normally finds bytes ready.
                        // When nothing is available, the loop goes straight to its next pass.
                        int count = in.available();
                        if (count > 0) {
                            LogUtil.d(TAG, "run->available count = %d", count);
                            // in.read方法返回的是数组中有效数据的个数，不是数组的长度。
                            try {
                                count = in.read(buffer);
                            } catch (SocketTimeoutException e) {
                                LogUtil.e(TAG, "run->read time out: %s", e.getMessage());
                                continue; // 继续进行读取
                            }
                            // A non-positive count is reported as SOCKET_READ_ZERO, and the loop
                            // keeps running.
                            if (count > 0) {
                                // The callback gets the shared buffer plus count, so only the
                                // first count bytes are new. The same array is overwritten by the
                                // next read.
                                onDataCallBack(buffer, count, channel);
                                LogUtil.d(TAG, "run->read data: %s",StringUtil.bytesToHexString(buffer));
                            } else {
                                onErrorCallBack(ErrorCode.SOCKET_READ_ZERO, " read error, count = " + count, channel);//表示读到了数据空的结尾
                                LogUtil.d(TAG, "run->read error, count less than 0: %d", count);
                            }
                        }
                    } else {
                        onErrorCallBack(ErrorCode.SOCKET_READ_ERROR, "read error, ds stream is null", channel);
                        LogUtil.d(TAG, "run->read error, input stream is null");
                    }
                }
                LogUtil.i(TAG, "run->task execute over, stopFlag = %b, channel =%d", stopFlag, channel);
            } catch (IOException e) {
                LogUtil.e(TAG, "run->io exception", e);
                onErrorCallBack(ErrorCode.SOCKET_IOEXCEPTION, e.getMessage(), channel);
            } catch (Exception e) {
                LogUtil.e(TAG, "run->exception", e);
                onErrorCallBack(ErrorCode.SOCKET_OTHER_ERROR, e.getMessage(), channel);
            } finally {
                // Dropping the reference lets the stream be collected once HttpChannel also
                // releases it. The stream is not closed here.
                this.in = null;
            }
        }
    }

    /**
     * Implemented in native code. Every channel argument in these callbacks is the handle
     * HttpChannel was created with.
     */
    public native static void onRequestCallBack(Map<String, String> headers, long channel);

    public native static void onDataCallBack(byte[] data, int length, long channel);

    public native static void onErrorCallBack(long errorCode, String err, long channel);

    public native static void setSendReadyFlag(boolean isReady, long channel);
}
