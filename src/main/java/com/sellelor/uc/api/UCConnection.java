/*
 * Sends HTTP requests described by UCRequest objects and reports each outcome as a JSONObject with
 * a "code" field instead of throwing. sendRequest adds the user params, and openConnection
 * configures the connection and writes any POST body. parseResponse then turns the status and body
 * into JSON, and processResponse checks the result for session-failure codes. Timeouts,
 * connection, DNS or SSL failures and expired sessions lead to retrySendRequest. It bumps the
 * request's resend counter, strips the user params and calls sendRequest again, bounded by
 * UCRequest.canRetry. The same request object is mutated across attempts (URL, params, counter),
 * and downloadFile is a separate GET path that streams a body into a local file.
 */
package com.sellelor.uc.api;

import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ErrorCodeConstants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.biz.settings.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:统一的Http请求发送和应答处理类
 */
public class UCConnection {
    /**
     * Private so the single shared instance from getInstance is the only one.
     */
    private UCConnection() {}

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and the
     * JVM's class initialisation makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static UCConnection INSTANCE = new UCConnection();
    }

    public static UCConnection getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Full send path with user params added and every retry cause handled. Retries recurse back
     * into this method with the same request object. Each retry re-runs addCommonParams after
     * removeUserParams has stripped the old values, so params are not duplicated and pick up the
     * current session.
     */
    public JSONObject sendRequest(UCRequest httpRequest) {
        HttpURLConnection connection = null;
        if (httpRequest == null) {
            LogUtil.e("UCConnection", "sendCommonRequest->invalid param of request null");
            return buildCodeResponse(101);
        }
        // Checked before any work, so an offline call returns the no-network code without touching
        // the request or its counter.
        if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
            LogUtil.d("UCConnection", "sendCommonRequest->network not available");
            return buildCodeResponse(ErrorCodeConstants.UCC_NONETWORK_ERRORCODE);
        }
        try {
            connection = openConnection(httpRequest, true);
            // openConnection returns null only for a null request or no network. Both are checked
            // above, but the network can drop between the two checks.
            return connection != null ? processResponse(parseResponse(connection), httpRequest) : buildCodeResponse(-1);
        } catch (MalformedURLException e) {
            LogUtil.e("UCConnection", "sendCommonRequest->invalid pattern of url: %s, exception: %s", httpRequest.getUrl(), e.getMessage());
            return buildCodeResponse(102);
        } catch (ProtocolException e) {
            LogUtil.e("UCConnection", "sendCommonRequest->invalid param of method: %s, exception = %s", httpRequest.getMethod(), e.getMessage());
            return buildCodeResponse(102);
        } catch (SocketTimeoutException e) {
            LogUtil.e("UCConnection", "sendCommonRequest->socket timeout, exception: %s", e.getMessage());
            // A timeout resends to the same URL. The shared resend counter caps this together with
            // the other retry causes.
            if (httpRequest.canRetry()) {
                return retrySendRequest(httpRequest);
            } else {
                LogUtil.i("UCConnection", "sendCommonRequest->request resend times too often, can't retry");
                return buildCodeResponse(ErrorCodeConstants.UCC_NETWORK_CONNECT_ERRORCODE);
            }
        } catch (HttpRetryException e) {
            LogUtil.e("UCConnection", "sendCommonRequest->http retry, exception: %s", e.getMessage());
            if (httpRequest.canRetry()) {
                return retrySendRequest(httpRequest);
            } else {
                LogUtil.i("UCConnection", "sendCommonRequest->request resend times too often, can't retry");
                return buildCodeResponse(ErrorCodeConstants.UCC_NETWORK_CONNECT_ERRORCODE);
            }
        } catch (UnknownHostException | SSLException | ConnectException | ConnectTimeoutException e) {
            LogUtil.d("UCConnection", "sendCommonRequest->UnknownHostException", e);
            if (httpRequest.canRetry()) {
                String url = httpRequest.getUrl();
                // 只有地址被替换后才重发
                String newUrl = null;
                // If the URL starts from the base URL and Constants.lastUrl is non-empty, that
                // prefix is swapped for lastUrl.
                if (url.contains(Constants.getBaseUrl())) {
                    if (!TextUtils.isEmpty(Constants.lastUrl)) {
                        newUrl = url.replace(Constants.getBaseUrl(), Constants.lastUrl);
                    }
                } else if (url.contains(Constants.getServerHost())) {
                    ReturnMessage r = ServerApi.getInstance().fetchIpAddresses(new String[]{Constants.getServerHost()});
                    if (r.isSuccess()) {
                        if (r.data != null) {
                            JSONArray entries = (JSONArray) r.data;
                            for (int i = 0; i < entries.length(); i++) {
                                try {
                                    JSONObject entry = entries.getJSONObject(i);
                                    // The first entry whose "dn" matches the host, ignoring case,
                                    // ends the scan. If its "ip" is empty, no replacement is made
                                    // and no retry follows.
                                    if (Constants.getServerHost().equalsIgnoreCase(entry.optString("dn"))) {
                                        String ip = entry.optString("ip");
                                        if (!TextUtils.isEmpty(ip)) {
                                            newUrl = url.replace(Constants.getServerHost(), ip);
                                        }
                                        break;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                    }
                }
                if (newUrl != null) {
                    // The new URL stays on the request, so every later attempt of this call uses
                    // it.
                    httpRequest.setUrl(newUrl);
                    return retrySendRequest(httpRequest);
                }
            } else {
                LogUtil.i("UCConnection", "sendCommonRequest->request resend times too often, can't retry");
            }
            // Reached when no alternative address was found or the limit is hit: 180 for unknown
            // host, 181 for SSL failures, the connect error code for the rest.
            if (e instanceof UnknownHostException) {
                return buildCodeResponse(180);
            } else if (e instanceof SSLException) {
                return buildCodeResponse(181);
            } else {
                return buildCodeResponse(ErrorCodeConstants.UCC_NETWORK_CONNECT_ERRORCODE);
            }
        } catch (JSONException e) {
            // A non-JSON body on a 200 is already handled inside parseResponse, so a JSONException
            // here comes from adding the redirect URL in the 301/302 branch.
            LogUtil.d("UCConnection", "sendCommonRequest->json exception", e);
            return buildCodeResponse(ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE);
        } catch (Exception e) {
            // Every other failure, such as an IOException while writing the body or reading the
            // status, becomes the connect error code without a retry.
            LogUtil.d("UCConnection", "sendCommonRequest->io exception", e);
            return buildCodeResponse(ErrorCodeConstants.UCC_NETWORK_CONNECT_ERRORCODE);
        } finally {
            // Non-null only when openConnection returned. If it failed partway, it already
            // disconnected before rethrowing.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sends without adding user params and with only the timeout case retried. Connection, DNS and
     * SSL errors fall to the generic catch. A timeout retry goes through sendRequest, which does
     * add the user params on that attempt.
     */
    public JSONObject sendRequestOnce(UCRequest httpRequest) {
        HttpURLConnection connection = null;
        if (httpRequest == null) {
            LogUtil.e("UCConnection", "sendCommonRequest->invalid param of request null");
            return buildCodeResponse(101);
        }
        if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
            LogUtil.d("UCConnection", "sendCommonRequest->network not available");
            return buildCodeResponse(ErrorCodeConstants.UCC_NONETWORK_ERRORCODE);
        }
        try {
            connection = openConnection(httpRequest, false);
            return connection != null ? processResponse(parseResponse(connection), httpRequest) : buildCodeResponse(-1);
        } catch (MalformedURLException e) {
            LogUtil.e("UCConnection", "sendCommonRequest->invalid pattern of url: %s, exception: %s", httpRequest.getUrl(), e.getMessage());
            return buildCodeResponse(102);
        } catch (ProtocolException e) {
            LogUtil.e("UCConnection", "sendCommonRequest->invalid param of method: %s, exception = %s", httpRequest.getMethod(), e.getMessage());
            return buildCodeResponse(102);
        } catch (SocketTimeoutException e) {
            LogUtil.e("UCConnection", "sendCommonRequest->socket timeout, exception: %s", e.getMessage());
            if (httpRequest.canRetry()) {
                return retrySendRequest(httpRequest);
            } else {
                LogUtil.i("UCConnection", "sendCommonRequest->request resend times too often, can't retry");
                return buildCodeResponse(ErrorCodeConstants.UCC_NETWORK_CONNECT_ERRORCODE);
            }
        } catch (JSONException e) {
            LogUtil.d("UCConnection", "sendCommonRequest->json exception", e);
            return buildCodeResponse(ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE);
        } catch (Exception e) {
            LogUtil.d("UCConnection", "sendCommonRequest->io exception", e);
            return buildCodeResponse(ErrorCodeConstants.UCC_NETWORK_CONNECT_ERRORCODE);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns a connection whose headers are set and whose POST body, if any, is already written.
     * The caller reads the response and must disconnect. On failure it disconnects itself and
     * rethrows, so sendRequest's catch blocks can sort the error.
     */
    public HttpURLConnection openConnection(UCRequest httpRequest, boolean needSetParams) throws Exception {
        HttpURLConnection connection = null;
        if (httpRequest == null) {
            LogUtil.e("UCConnection", "sendCommonRequest->invalid param of request null");
            return null;
        }
        if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
            LogUtil.d("UCConnection", "sendCommonRequest->network not available");
            return null;
        }
        try {
            if (needSetParams) {
                // Must run before toString and buildUrl, so the user params show in the log and
                // end up in the GET query or POST body.
                httpRequest.addCommonParams();
            }
            LogUtil.i("UCConnection", "sendCommonRequest->%s", httpRequest.toString());
            connection = (HttpURLConnection) httpRequest.buildUrl().openConnection();
            NetworkUtil.setupConnection(connection);
            connection.setRequestMethod(httpRequest.getMethod());
            // Going past these limits (20 s to connect, 30 s per read) raises
            // SocketTimeoutException, which sendRequest turns into a retry.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Connection", "Keep-Alive");
            //如果开启了gzip压缩，服务端返回的结果就是gzip压缩过的，而不是未压缩的文本，则需要在返回之后进行解压
            connection.setRequestProperty("Accept-Encoding", "gzip");
            // 设置请求的客户端类型
            connection.setRequestProperty("uc_ctype", String.valueOf(2));
            UserInfo user = MyApplication.getInstance().getCurrentUser();
            // Identity headers are sent only when a user is logged in. Without one, the request
            // goes out with just the client-type header.
            if (user != null) {
                connection.setRequestProperty("uc_uid", String.valueOf(user.contacterId));
                connection.setRequestProperty("uc_sid", String.valueOf(user.loginSessionID));
                connection.setRequestProperty("User-Id", String.valueOf(user.contacterId));
                connection.setRequestProperty("Session-Id", user.loginSessionID);
                connection.setRequestProperty("v", "1");
            }
            connection.setDefaultUseCaches(false);
            connection.setDoInput(true);
            // Must come after every setRequestProperty call. getOutputStream connects, and
            // HttpURLConnection does not allow headers to be set once connected.
            writeRequestBody(connection, httpRequest);
        } catch (Exception e) {
            LogUtil.d("UCConnection", "sendCommonRequest->exception", e);
            if (connection != null) {
                connection.disconnect();
            }
            // Rethrown unchanged so the caller can tell, for example, a timeout from a bad URL.
            throw e;
        }
        return connection;
    }

    /**
     * Only POST sends a body, and non-POST params go into the query in UCRequest.buildUrl.
     * Content-Length is the encoded byte count, e.g. a form body "a=1" gives 3. Form and JSON
     * requests get matching Content-Types, and any other paramType gets none.
     */
    private void writeRequestBody(URLConnection connection, UCRequest httpRequest) throws IOException {
        if (!httpRequest.isPost()) {
            return;
        }
        connection.setDoOutput(true);
        byte[] content = httpRequest.getBodyBytes();
        connection.setRequestProperty("Content-Length", String.valueOf(content != null ? content.length : 0));
        if (httpRequest.isFormType()) {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        } else if (httpRequest.isJsonType()) {
            connection.setRequestProperty("Content-Type", "application/json");
        }
        DataOutputStream dos = null;
        try {
            // This opens the connection and sends the headers set so far.
            dos = new DataOutputStream(connection.getOutputStream());
            if (content != null) {
                dos.write(content);
            }
            dos.flush();
        } finally {
            // A failure while closing is ignored, so a body that was already written and flushed
            // is not reported as a failure.
            try {
                if (dos != null) dos.close();
            } catch (IOException e2) {
                // do nothing
            }
        }
    }

    /**
     * Only a 200 body is parsed. A 301/302 becomes a JSON whose code is the status itself, with
     * the Location header under "uc_cluster_url". Any other status gets the HTTP-error code. A 200
     * body that is not JSON, or fails to read, becomes an error code here instead of throwing.
     */
    private JSONObject parseResponse(HttpURLConnection connection) throws JSONException, IOException {
        JSONObject respJson;
        // Sends the request if it hasn't gone out yet (GET) and blocks for the status. An
        // IOException here propagates to the sender's catch blocks.
        int responseCode = connection.getResponseCode();
        String requestId;
        if (responseCode == 200) {
            String content = null;
            try {
                InputStream inputStream = connection.getInputStream();
                // readStream unzips when the server answers with gzip, which the Accept-Encoding
                // header allows. The bytes are then decoded as UTF-8.
                content = new String(UCConnection.readStream(inputStream, connection.getContentEncoding()), "UTF-8");
                respJson = new JSONObject(content);
            } catch (JSONException e) {
                LogUtil.e("UCConnection", "parseResponse->json exception, content = %s", content);
                respJson = buildCodeResponse(ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE);
            } catch (Exception e) {
                LogUtil.d("UCConnection", "parseResponse->exception", e);
                respJson = buildCodeResponse(ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE);
            }
        } else if (responseCode == 301 || responseCode == 302) {
            respJson = buildCodeResponse(responseCode);
            String cluster_header_url = connection.getHeaderField("Location");
            if (!TextUtils.isEmpty(cluster_header_url)) {
                //这个是集群重定向到具体某个server下的url
                respJson.put("uc_cluster_url", cluster_header_url);
            }
        } else {
            LogUtil.d("UCConnection", "readResponse -> error, responseCode = %d", responseCode);
            respJson = buildCodeResponse(ErrorCodeConstants.UCC_HTTP_RESPONSE_ERROR);
        }
        // optString gives an empty string when the server sent no request_id. The id is used only
        // for logging.
        requestId = respJson.optString("request_id");
        try {
            // The logged JSON is cut to 10000 characters. Errors while logging are caught so they
            // cannot change the returned result.
            LogUtil.i("UCConnection", "readResponse->respJson = %s, requestId = %s",
                    StringUtil2.safeSubstring(respJson.toString(), 0, 10000), requestId);
        } catch (Throwable th) {
            LogUtil.e("UCConnection", "readResponse->respJson print error. requestId = %s", requestId);
        }
        return respJson;
    }

	/**
	 * Reads the whole stream into memory in 1 KB chunks. It wraps the stream in GZIPInputStream
	 * only when the encoding equals "gzip", ignoring case, so a null encoding means raw bytes.
	 * Both streams are closed in the finally block, with close errors ignored.
	 */
	public static byte[] readStream(InputStream inStream, String contentEncoding) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
			inStream = new GZIPInputStream(inStream);
		}
		try {
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			return outStream.toByteArray();
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (Exception e) {
			}
			try {
				outStream.close();
			} catch (Exception e) {
			}
		}
	}
    /**
     * For codes 10101 and 710102, the session-timeout handling runs and the request is resent if
     * it reports success and retries remain. A logout URL is returned as is, so it never triggers
     * that handling. All other responses, including a missing code (optInt gives 0), pass through
     * unchanged.
     */
    private JSONObject processResponse(JSONObject jsonObj, UCRequest httpRequest) {
        int errorCode = jsonObj.optInt("code");
        if (errorCode == 10101 || errorCode == 710102) {
            //鉴权失败
            LogUtil.i("UCConnection", "sendCommonRequest->errorCode=" + errorCode);
            if (!httpRequest.getUrl().contains("/user/logout")) {
                boolean autoLoginResult = AppFactory.getSettingsCenter().processSessionTimeout();
                if (autoLoginResult && httpRequest.canRetry()) {
                    // The resend strips the old user params, and sendRequest adds them again from
                    // the now-current session.
                    return retrySendRequest(httpRequest);
                } else {
                    LogUtil.i("UCConnection", "processResponse->request can't retry, autologinResult: %b, resend times: %d",
                            autoLoginResult, httpRequest.getResendTimes());
                }
            }
        }
        return jsonObj;
    }

    /**
     * put with a non-null key and an int value does not throw, so in practice this returns
     * {"code": code}. The null return exists only on the catch path.
     */
    private JSONObject buildCodeResponse(int code) {
        JSONObject respJson = null;
        try {
            respJson = new JSONObject().put("code", code);
        } catch (JSONException e) {
            LogUtil.e("UCConnection", "getSimpleRespJson->unthinkable exception!!!!");
        }
        return respJson;
    }

    /**
     * The counter rises before the resend so canRetry sees it. Starting from 0, the checks pass at
     * 0, 1 and 2 and fail at 3, giving at most four attempts per call across all retry causes.
     */
    private JSONObject retrySendRequest(UCRequest httpRequest) {
        if (httpRequest == null) {
            return buildCodeResponse(101);
        }
        httpRequest.incrementResendTimes();
        LogUtil.i("UCConnection", "retrySendRequest->");
        // Without this, a form request would carry user_id and session_id twice after sendRequest
        // re-adds them.
        httpRequest.removeUserParams();
        return sendRequest(httpRequest);
    }

	/**
	 * Plain GET download with no user params or headers added. The progress callback is used only
	 * when the server states a positive length. A saved length above 0 gives code 0 plus
	 * "downloadFileSize". An empty save gives the server-response error code, and a non-200 status
	 * gives the HTTP-error code.
	 */
	public JSONObject downloadFile(String urlString, String localSavePath, FinishCallback<Float> callback) {
		if (urlString == null || localSavePath == null) {
			LogUtil.e("UCConnection", "downloadFile->invalid param of url = %s, localSavePath = %s", urlString, localSavePath);
			return buildCodeResponse(101);
		}
		LogUtil.i("UCConnection", "downloadFile->url: %s, localSavePath = %s", urlString, localSavePath);
		JSONObject response = null;
		InputStream in = null;
		HttpURLConnection httpUrlConnection = null;
		try {
			URL url = new URL(urlString);
			httpUrlConnection = (HttpURLConnection) url.openConnection();
			NetworkUtil.setupConnection(httpUrlConnection);
			httpUrlConnection.setRequestMethod("GET");
			httpUrlConnection.setReadTimeout(30000);
			httpUrlConnection.setUseCaches(false);
			httpUrlConnection.connect();
			int responseCode = httpUrlConnection.getResponseCode();
			if (responseCode == 200) {
				// getContentLength returns -1 when the server sends no length, which selects the
				// save without progress below.
				int fileLength = httpUrlConnection.getContentLength();
				in = httpUrlConnection.getInputStream();
				long len = -1;
				if (fileLength > 0 && callback != null) {
					len = FileUtil.saveToFile(in, localSavePath, fileLength, callback);
				} else {
					len = FileUtil.saveToFile(in, localSavePath);
				}
				if (len > 0) {
					response = buildCodeResponse(0);
					response.put("downloadFileSize", len);
				} else {
					response = buildCodeResponse(ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE);
				}
			} else {
				response = buildCodeResponse(ErrorCodeConstants.UCC_HTTP_RESPONSE_ERROR);
			}
		} catch (JSONException e) {
			LogUtil.d("UCConnection", "sendCommonRequest->json exception", e);
			response = buildCodeResponse(ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE);
		} catch (MalformedURLException e) {
			LogUtil.e("UCConnection", "sendCommonRequest->invalid pattern of url: %s, \n exception: %s", urlString, e.getMessage());
			response = buildCodeResponse(102);
		} catch (ProtocolException e) {
			LogUtil.e("UCConnection", "sendCommonRequest->protocol exception = %s", e.getMessage());
			response = buildCodeResponse(102);
		} catch (Exception e) {
			LogUtil.d("UCConnection", "sendCommonRequest->io exception", e);
			response = buildCodeResponse(ErrorCodeConstants.UCC_NETWORK_CONNECT_ERRORCODE);
		} finally {
			// The input stream is closed before the disconnect, and a close failure is ignored so
			// it cannot replace the result.
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}
		return response;
	}

}
