/*
 * Static helpers for building and feeding connections. sendData hands a packet to the shared
 * channel thread pool, newConnection builds a connection from URL parts, and setConnectParams
 * copies a header map onto a connection.
 */
package com.sellelor.uc.base.channel;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPools;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class RequestSender {
    private static final String TAG=RequestSender.class.getSimpleName();

    public static void sendData(UsPacket packet) {
        // Returns at once. UsTask runs packet.write on a pool thread, and any failure there is
        // reported through onErrorCallBack rather than to the caller.
        ThreadPools.CHANNEL_THREAD_POOL.execute(new UsTask(packet));
    }

    public static HttpURLConnection newConnection(NetConnectProtocolType protocol, String szHost, int nPort, String path) throws IOException {
        // Any protocol other than HTTP gets the https scheme, including TCP and UDP.
        String scheme = (protocol == NetConnectProtocolType.HTTP) ? "http" : "https";
        URL url = new URL(scheme, szHost, nPort, path);
        return (HttpURLConnection) url.openConnection();
    }

    public static void setConnectParams(HttpURLConnection conn, Map<String, String> options) {
        if (null == conn || null == options) {
            LogUtil.i(TAG, "setConnectParams->conn or options is null, conn=%s, options=%s ", conn, options);
            return;
        }
        Iterator<String> ier = options.keySet().iterator();
        while (ier.hasNext()) {
            String key = ier.next();
            String value = options.get(key);
            // Content-Length is also logged at info level, but it is still passed to
            // setRequestProperty like any other key.
            if ("Content-Length".equals(key)) {
                LogUtil.i(TAG, "setConnectParams->Content-Length = %s", value);
            }
            conn.setRequestProperty(key, value);
            LogUtil.d(TAG, "setConnectParams->key = %s, value = %s", key, value);
        }
    }

}
