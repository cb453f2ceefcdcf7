package com.sellelor.uc.rest;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.ErrorCodeConstants;
import com.sellelor.uc.base.common.PrefsManager;
import com.sellelor.uc.base.log.JobHandler;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.biz.settings.UserInfo;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * HTTP transport of the older client (UCClient), on Apache HttpClient: the servers' JSON
 * envelope {"code":..} comes back as a JSONObject. When no answer can be had the object carries
 * a local code: 170 no network, 171 I/O, 172 time-out, 173 no valid answer, 174 not JSON, 178 an
 * HTTP status other than 200, 180 unknown host, 181 TLS. A 301/302 answer becomes
 * {"code":301|302, "uc_cluster_url": Location}. The session cookies of the login are kept
 * (saveLoginCookies) and sent with every request.
 */
public class HttpManager
{
    private static final String TAG = "HttpManager";

    private static final int CONNECT_TIMEOUT = 20000;

    private static final int READ_TIMEOUT = 30000;

    private static final int MAX_SEND_TIMES = 3;

    private static final String COOKIES_KEY = "uc_login_cookies";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static HttpManager instance;

    private final BasicCookieStore cookieStore = new BasicCookieStore();

    private final CloseableHttpClient client;

    private HttpManager()
    {
        RequestConfig config = RequestConfig.custom().setConnectTimeout(CONNECT_TIMEOUT).setSocketTimeout(READ_TIMEOUT)
                .setRedirectsEnabled(false).build();
        client = HttpClients.custom().setDefaultRequestConfig(config).setDefaultCookieStore(cookieStore)
                .setSSLSocketFactory(new TlsSocketFactory(NetworkUtil.getSslContext()))
                .addInterceptorLast(new HttpRequestInterceptor()
                {
                    // the login now goes through the newer client (no cookies here): its session
                    // goes along as that client sends it, in the uc_uid / uc_sid headers
                    @Override
                    public void process(HttpRequest request, HttpContext context)
                    {
                        UserInfo user = MyApplication.getInstance().getCurrentUser();
                        if (user != null && !request.containsHeader("uc_sid"))
                        {
                            request.addHeader("uc_uid", String.valueOf(user.contacterId));
                            request.addHeader("uc_sid", String.valueOf(user.loginSessionID));
                        }
                    }
                })
                .build();
        loadCookies();
    }

    /**
     * TLS sockets of the SSL context, the host name not checked (as with NoopHostnameVerifier).
     * httpclient's SSLConnectionSocketFactory can't be used: its static part reads
     * AllowAllHostnameVerifier.INSTANCE, which the platform's older org.apache.http classes lack.
     */
    private static final class TlsSocketFactory implements LayeredConnectionSocketFactory
    {
        private final SSLSocketFactory factory;

        TlsSocketFactory(SSLContext context)
        {
            factory = context.getSocketFactory();
        }

        @Override
        public Socket createSocket(HttpContext context) throws IOException
        {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                InetSocketAddress localAddress, HttpContext context) throws IOException
        {
            Socket sock = socket != null ? socket : createSocket(context);
            if (localAddress != null)
            {
                sock.bind(localAddress);
            }
            sock.connect(remoteAddress, connectTimeout);
            return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException
        {
            SSLSocket ssl = (SSLSocket) factory.createSocket(socket, target, port, true);
            ssl.startHandshake();
            return ssl;
        }
    }

    public static synchronized HttpManager getInstance()
    {
        if (instance == null)
        {
            instance = new HttpManager();
        }
        return instance;
    }

    // ---- requests ----

    public HttpUriRequest getHttpGet(String url, List<NameValuePair> params)
    {
        String query = params == null || params.isEmpty() ? "" : URLEncodedUtils.format(params, UTF8);
        String full = query.length() == 0 ? url : url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
        return new HttpGet(full);
    }

    public HttpUriRequest getHttpPost(String url, List<NameValuePair> params)
    {
        HttpPost post = new HttpPost(url);
        if (params != null)
        {
            post.setEntity(new UrlEncodedFormEntity(params, UTF8));
        }
        return post;
    }

    public HttpUriRequest getHttpPost(String url, JSONObject json)
    {
        HttpPost post = new HttpPost(url);
        post.setEntity(new StringEntity(json == null ? "{}" : json.toString(), ContentType.APPLICATION_JSON));
        return post;
    }

    // ---- sending ----

    /** Sends the request (resent up to three times on a time-out or a refused connection). */
    public JSONObject sendCommonRequest(UCRequest request)
    {
        HttpUriRequest httpRequest = request == null ? null : request.getHttpRequest();
        if (httpRequest == null)
        {
            return localError(101);
        }
        JSONObject result = null;
        for (int i = 0; i < MAX_SEND_TIMES; i++)
        {
            result = sendCommonRequest(httpRequest);
            int code = result.optInt("code", -1);
            if (code != 172 && code != 170)
            {
                break;
            }
            request.increatResendTimes();
            LogUtil.w(TAG, "sendCommonRequest->resend %s, code = %d", request.getUrl(), code);
        }
        return result;
    }

    public JSONObject sendCommonRequest(HttpUriRequest request)
    {
        HttpResponse response = null;
        try
        {
            response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            if (status == HttpStatus.SC_MOVED_PERMANENTLY || status == HttpStatus.SC_MOVED_TEMPORARILY)
            {
                JSONObject json = new JSONObject();
                json.put("code", status);
                json.put("uc_cluster_url", getResponseHeader(response, "Location"));
                return json;
            }
            if (status != HttpStatus.SC_OK)
            {
                LogUtil.w(TAG, "sendCommonRequest->%s answered %d", request.getURI().getPath(), status);
                return localError(ErrorCodeConstants.UCC_HTTP_RESPONSE_ERROR);
            }
            String body = EntityUtils.toString(response.getEntity(), UTF8);
            if (body == null || body.length() == 0)
            {
                return localError(ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE);
            }
            return new JSONObject(body);
        }
        catch (JSONException e)
        {
            LogUtil.w(TAG, "sendCommonRequest->not json: %s", e.getMessage());
            return localError(ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE);
        }
        catch (Exception e)
        {
            return localError(codeOf(e, request));
        }
        finally
        {
            consume(response);
        }
    }

    /** The raw answer; null when none came. The caller reads (or consumes) its entity. */
    public HttpResponse sendRequestForResponse(HttpUriRequest request)
    {
        try
        {
            return client.execute(request);
        }
        catch (Exception e)
        {
            codeOf(e, request);
            return null;
        }
    }

    /** Uploads a file (multipart field "file" plus the params); the handler hears the progress. */
    public JSONObject sendFileRequest(String url, Map<String, String> params, File file, final JobHandler handler)
    {
        if (file == null || !file.isFile())
        {
            return localError(101);
        }
        final String boundary = "----uc" + Long.toHexString(System.nanoTime());
        StringBuilder head = new StringBuilder();
        if (params != null)
        {
            for (Map.Entry<String, String> e : params.entrySet())
            {
                head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(e.getKey())
                        .append("\"\r\n\r\n").append(e.getValue()).append("\r\n");
            }
        }
        head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
                .append(file.getName()).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
        final byte[] prefix = head.toString().getBytes(UTF8);
        final byte[] suffix = ("\r\n--" + boundary + "--\r\n").getBytes(UTF8);
        final File upload = file;
        AbstractHttpEntity entity = new AbstractHttpEntity()
        {
            @Override
            public boolean isRepeatable()
            {
                return true;
            }

            @Override
            public long getContentLength()
            {
                return prefix.length + upload.length() + suffix.length;
            }

            @Override
            public InputStream getContent() throws IOException
            {
                throw new UnsupportedOperationException("write only");
            }

            @Override
            public void writeTo(OutputStream out) throws IOException
            {
                out.write(prefix);
                InputStream in = new FileInputStream(upload);
                try
                {
                    byte[] buffer = new byte[8192];
                    long sent = 0;
                    long total = Math.max(1, upload.length());
                    int len;
                    int lastPercent = -1;
                    while ((len = in.read(buffer)) != -1)
                    {
                        out.write(buffer, 0, len);
                        sent += len;
                        int percent = (int) (sent * 100 / total);
                        if (handler != null && percent != lastPercent)
                        {
                            handler.sendProgressMsg(percent);
                            lastPercent = percent;
                        }
                    }
                }
                finally
                {
                    in.close();
                }
                out.write(suffix);
                out.flush();
            }

            @Override
            public boolean isStreaming()
            {
                return false;
            }
        };
        entity.setContentType("multipart/form-data; boundary=" + boundary);
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        return sendCommonRequest(post);
    }

    /** Saves the body of a GET of the url to the file; {"code":0} when it was saved. */
    public JSONObject downloadFile(String url, List<NameValuePair> params, String localSavePath)
    {
        HttpUriRequest request = getHttpGet(url, params);
        HttpResponse response = null;
        try
        {
            response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            if (status != HttpStatus.SC_OK)
            {
                return localError(ErrorCodeConstants.UCC_HTTP_RESPONSE_ERROR);
            }
            HttpEntity entity = response.getEntity();
            OutputStream out = new FileOutputStream(localSavePath);
            try
            {
                entity.writeTo(out);
            }
            finally
            {
                out.close();
            }
            return localError(0);
        }
        catch (Exception e)
        {
            new File(localSavePath).delete();
            return localError(codeOf(e, request));
        }
        finally
        {
            consume(response);
        }
    }

    // ---- headers ----

    public static String getResponseHeader(HttpResponse response, String name)
    {
        Header header = response == null ? null : response.getFirstHeader(name);
        return header == null ? null : header.getValue();
    }

    /** The header as a number; -1 when it is missing or not a number. */
    public static int getResponseHeaderInt(HttpResponse response, String name)
    {
        String value = getResponseHeader(response, name);
        if (value == null)
        {
            return -1;
        }
        try
        {
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }

    // ---- cookies ----

    /** Keeps the cookies the login set, for the next start of the app. */
    public void saveLoginCookies()
    {
        JSONArray array = new JSONArray();
        try
        {
            for (Cookie cookie : cookieStore.getCookies())
            {
                JSONObject c = new JSONObject();
                c.put("name", cookie.getName());
                c.put("value", cookie.getValue());
                c.put("domain", cookie.getDomain());
                c.put("path", cookie.getPath());
                array.put(c);
            }
        }
        catch (JSONException e)
        {
            LogUtil.w(TAG, "saveLoginCookies->%s", e.getMessage());
        }
        PrefsManager.getDefaultInstance().putString(COOKIES_KEY, array.toString());
    }

    private void loadCookies()
    {
        String saved = PrefsManager.getDefaultInstance().getString(COOKIES_KEY);
        if (saved == null || saved.length() == 0)
        {
            return;
        }
        try
        {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject c = array.getJSONObject(i);
                BasicClientCookie cookie = new BasicClientCookie(c.getString("name"), c.optString("value"));
                cookie.setDomain(c.optString("domain", null));
                cookie.setPath(c.optString("path", "/"));
                cookieStore.addCookie(cookie);
            }
        }
        catch (JSONException e)
        {
            LogUtil.w(TAG, "loadCookies->%s", e.getMessage());
        }
    }

    // ---- errors ----

    private static int codeOf(Exception e, HttpUriRequest request)
    {
        String path = request == null ? "" : request.getURI().getPath();
        LogUtil.w(TAG, "request %s failed: %s", path, e.toString());
        if (e instanceof UnknownHostException)
            return 180;
        if (e instanceof SSLException)
            return 181;
        if (e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException)
            return 172;
        if (e instanceof HttpHostConnectException)
            return 170;
        return 171;
    }

    private static JSONObject localError(int code)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("code", code);
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static void consume(HttpResponse response)
    {
        if (response != null)
        {
            try
            {
                EntityUtils.consume(response.getEntity());
            }
            catch (IOException e)
            {
                // the connection is dropped then
            }
        }
    }
}
