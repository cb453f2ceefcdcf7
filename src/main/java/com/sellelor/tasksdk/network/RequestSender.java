/*
 * Sends a BaseRequest over HttpURLConnection and always returns a JSON object, never throwing to
 * the caller. Failures come back as {"code": N}: 170 when there is no network, 171 when opening or
 * writing fails, 174 when the 200 response body cannot be read or parsed, and 178 for any other
 * HTTP status. sendRequest prepares and opens the connection through openConnection2, which sets
 * timeouts and headers and writes the body. parseResponse then reads the body, ungzipping it when
 * needed, and the connection is disconnected in finally.
 */
package com.sellelor.tasksdk.network;

import android.text.TextUtils;

import com.sellelor.base.local.AppContext;
import com.sellelor.base.local.NetworkUtil;
import com.sellelor.base.log.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSender {

    private static final String TAG = "UCConnection";

    private RequestSender() {
    }

    public static RequestSender getInstance() {
        return InstanceHolder.instance;
    }

    public JSONObject sendRequest(BaseRequest req) {
        // Checked before any connection is opened, so an offline device never touches the URL.
        if (!NetworkUtil.isNetworkConnected(AppContext.getContext()))
            return errorResponse(170);
        HttpURLConnection conn = null;
        JSONObject respJson;
        try {
            // needPrepare is true here, so for example a JsonRequest with a null body is sent as
            // "{}".
            conn = openConnection2(req, true);
            if (conn != null)
                respJson = parseResponse(conn);
            else {
                AppLog.error(TAG, "sendCommonRequet->invalid conn null");
                respJson = errorResponse(171);
            }
        } catch (Exception e) {
            AppLog.errorThrowable(TAG, "sendCommonRequest->io exception", e);
            respJson = errorResponse(171);
        } finally {
            // Runs on every path, including errors, so the connection is released once the
            // response has been read.
            if (conn != null)
                conn.disconnect();
        }
        return respJson;
    }

    /**
     * Returns a connection whose request is written but whose response is unread; the caller must
     * read it and disconnect. On failure it disconnects first and rethrows.
     */
    public HttpURLConnection openConnection2(BaseRequest req, boolean needPrepare) throws Exception {
        HttpURLConnection conn = null;
        try {
            if (needPrepare)
                req.prepare();
            AppLog.info(TAG, "sendCommonRequest->%s", req.toString());
            conn = (HttpURLConnection) req.toUrl().openConnection();
            conn.setRequestMethod(req.getMethod());
            // Allows 20 seconds to connect and 30 seconds between reads of the response.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(30000);  // time wait response
            conn.setRequestProperty("Connection", "Keep-Alive");
            // Pairs with readStream, which ungzips the body when the server answers with gzip
            // encoding.
            conn.setRequestProperty("Accept-Encoding", "gzip");

            // This sets the default for URLConnections created afterwards, not only the caching
            // setting of this connection.
            conn.setDefaultUseCaches(false);

            Map<String, String> headers = req.getHeaders();
            if (headers != null && headers.size() > 0) {
                setHeaders(conn, headers);
            }

            conn.setDoInput(true);
            // Headers must be set before the body is written, because opening the output stream
            // sends the request line and headers.
            writeBody(conn, req);
            return conn;
        } catch (Exception e) {
            AppLog.errorThrowable(TAG, "sendCommonRequest->exception " + e.toString(), e);
            if (conn != null)
                conn.disconnect();
            throw e;
        }
    }

    private void writeBody(URLConnection conn, BaseRequest req) throws IOException {
        // Non-POST requests have nothing to write; their body already travelled in the URL built
        // by toUrl.
        if (!req.isPost())
            return;

        conn.setDoOutput(true);

        // write params
        byte[] bodyBytes = req.getBodyBytes();

        // The length counts encoded bytes, not characters, so multi-byte text is measured
        // correctly.
        conn.setRequestProperty("Content-Length", String.valueOf(bodyBytes != null ? bodyBytes.length : 0));

        // set params type
        if (req.isFormEncoded())
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        else if (req.isJsonType())
            conn.setRequestProperty("Content-Type", "application/json");

        DataOutputStream dos = null;
        try {
            dos = new DataOutputStream(conn.getOutputStream());

            if (bodyBytes != null)
                dos.write(bodyBytes);

            dos.flush();
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private JSONObject parseResponse(HttpURLConnection conn) throws JSONException, IOException {
        JSONObject respJson = null;
        int responseCode = conn.getResponseCode();
        // Only exactly 200 counts as success; any other status, including other 2xx codes, maps to
        // 178.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            try {
                String encoding = conn.getContentEncoding();
                InputStream is = conn.getInputStream();
                byte[] bjson = readStream(is, encoding);
                // The body is decoded as UTF-8 whatever charset the server declares.
                String jsonstr = new String(bjson, "UTF-8");
                respJson = new JSONObject(jsonstr);
            } catch (Exception e) {
                AppLog.errorThrowable(TAG, "parseResponse->exception", e);
                // Read, decompression and JSON parse errors are all reported as 174, not thrown.
                respJson = errorResponse(174);
            }
        } else {
            AppLog.error(TAG, "readResponse->invalid http code: %d", responseCode);
            respJson = errorResponse(178);
        }
        AppLog.info(TAG, "readResponse->respJson = %s", respJson);
        return respJson;
    }

    public static byte[] readStream(InputStream is, String encoding) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int buflen = 1024;
        byte[] buf = new byte[buflen];
        int readlen;
        is = encoding != null && encoding.equalsIgnoreCase("gzip") ? new GZIPInputStream(is) : is;
        // do reading.
        try {
            while ((readlen = is.read(buf)) != -1) {
                bos.write(buf, 0, readlen);
            }
            return bos.toByteArray();
        } finally {
            // Closes the stream passed in, including the caller's original stream when it was
            // wrapped for gzip.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
            try {
                bos.close();
            } catch (Exception ignored) {
            }
        }
    }

    private JSONObject errorResponse(int code) {
        JSONObject json = null;
        // Returns null if the put fails, so callers can receive null instead of an error object.
        try {
            json = new JSONObject().put("code", code);
        } catch (JSONException e) {
            AppLog.error(TAG, "getSimpleRespJson->unthinkable exception!!!!");
        }
        return json;
    }

    private void setHeaders(URLConnection conn, Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (String key : headers.keySet()) {
            String value = headers.get(key);
            // Null or empty keys are skipped; a null value is still passed to setRequestProperty.
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            conn.setRequestProperty(key, value);
            // Builds a log line such as "a=1,b=2," with a trailing comma.
            builder.append(key).append("=").append(value).append(",");
        }

        AppLog.info(TAG, "setRequestHeader->" + builder.toString());
    }

    private static class InstanceHolder {
        private static RequestSender instance = new RequestSender();
    }
}
