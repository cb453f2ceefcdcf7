/*
 * Wraps HttpURLConnection in a step-by-step request API that returns numeric codes, with 0 meaning
 * success. connect only stores the scheme, host and port. openRequest builds the URL, opens the
 * connection and applies the headers. writeData sends the body, and closeRequest closes only the
 * output stream so the response can still be read. getResponseHeader and readData read the reply,
 * and disconnect releases the streams and the connection. The connection and both streams live in
 * fields shared across these calls, so openRequest must come before the others; the streams are
 * created lazily on first use.
 */
package com.sellelor.base.file;

import android.text.TextUtils;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.StringUtils2;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * HTTP网络连接类
 */
public class HttpFuncHelper {
	private static final String TAG = "HttpFuncHelper";
	/**
	 * These two keys are treated as pseudo-headers and answered from the connection's status code
	 * and content length, not from the raw header map.
	 */
	private static final String HEADER_RESPONSE_CODE = "Status-Code";
	private static final String HEADER_CONTENT_LENGTH = "Content-Length";
	private static final boolean DEBUG = true;

	private String scheme = "http";
	private String serverHost;
	private int serverPort;
	private BufferedInputStream inStream;
	private DataOutputStream outStream;
	private HttpURLConnection conn;

	/**
	 * 创建实例
	 * @return 实例
	 */
	public static HttpFuncHelper newInstance() {
		if (DEBUG) AppLog.debug(TAG, "newInstance->");
		return new HttpFuncHelper();
	}

	/**
	 * 初始化连接
	 * @return 错误码 0-成功，其他-失败
	 */
	public long init() {
		if (DEBUG) AppLog.debug(TAG, "init->");
		return 0;
	}

	/**
	 * 连接服务器
	 * @param scheme 协议标识
	 * @param serverHost 服务器域名
	 * @param serverPort 服务器端口
	 * @return 0-成功，其他-失败
	 */
	public long connect(String scheme, String serverHost, int serverPort) {
		AppLog.info(TAG, "connect->start scheme = %s, serverHost = %s, port = %d", scheme,
		        serverHost, serverPort);
		// An empty scheme keeps the previous value, "http" by default.
		if (!TextUtils.isEmpty(scheme)) {
			this.scheme = scheme;
		}
		this.serverHost = serverHost;
		this.serverPort = serverPort;
		AppLog.info(TAG, "connect->end");
		return 0;
	}

	/**
	 * 打开发送请求的连接 
	 * @param urlPath HTTP请求路径
	 * @param method HTTP请求方法，如:GET、POST
	 * @param headerList 请求头信息列表
	 * @return 错误码 0-成功，其他-失败
	 */
	public long openRequest(String urlPath, String method, List<NameValuePair> headerList) {
		int ret = 0;
		// A positive port is appended after a colon; port 0 or a negative port leaves the scheme's
		// default. For example, port 8080 adds ":8080", and urlPath is added after it unchanged.
		String serverURL = scheme + "://" + serverHost + (serverPort > 0 ? ":" + serverPort : "") + urlPath;
		AppLog.info(TAG, "openRequest->start serverURL = %s", serverURL);

		try {
			URL url = new URL(serverURL);
			conn = (HttpURLConnection) url.openConnection();
			// The read timeout is 20 seconds; headers are set before any connect because
			// HttpURLConnection rejects request properties and streaming mode once connected.
			conn.setReadTimeout(20000);
			conn.setUseCaches(false); // 禁用缓存
			conn.setRequestMethod(method);

			/* 设置请求头信息 */
			setRequestHeader(headerList);
			// GET connects at once. POST only enables input and output, and the connection opens
			// when writeData first asks for the output stream. Other methods do neither.
			if ("GET".equals(method)) {
				conn.connect();
			} else if ("POST".equals(method)) {
				conn.setDoInput(true);
				conn.setDoOutput(true);
			}
			AppLog.info(TAG, "openRequest-> success, serverURL = %s, method = %s", serverURL, method);

		} catch (MalformedURLException mue) {
			// A malformed URL and an unsupported method both return 11; any other failure returns
			// 33.
			ret = 11;
			AppLog.warn(TAG, "openRequest->create URL instance error, the pattern of url(%s) not valid!", serverURL);
		} catch (ProtocolException e) {
			ret = 11;
			AppLog.warnThrowable(TAG, "openRequest->set Request Method error", e);
		} catch (Exception e) {
			ret = 33;
			AppLog.warnThrowable(TAG, "openRequest->openConnection error", e);
		}
		AppLog.info(TAG, "openRequest->end, errorCode = %d", ret);
		return ret;
	}

	/**
	 * 往服务器写数据
	 * @param data 请求的数据
	 * @param dataLength 数据长度
	 * @return 0-成功，其他-失败
	 */
	public long writeData(byte[] data, int dataLength) {
		AppLog.info(TAG, "writeData->start, dataLength = %d", dataLength);
		int ret = 0;
		try {
			if (outStream == null) {
				outStream = new DataOutputStream(conn.getOutputStream());
			}
			// Writes the first dataLength bytes of data. A length beyond the array, or a null
			// conn, ends in the catch and returns 1.
			outStream.write(data, 0, dataLength);
			AppLog.debug(TAG, "writeData->write data. dataLength = %d", dataLength);
		} catch (Exception e) {
			AppLog.errorThrowable(TAG, "writeData->exception:", e);
			ret = 1;
		}
		AppLog.info(TAG, "writeData->end, errorCode = %d", ret);
		return ret;
	}

	/**
	 * 关闭请求
	 * @return 0-成功，其他-失败
	 */
	public long closeRequest() {
		AppLog.info(TAG, "closeRequest->start");
		int ret = 0;
		// Only the output stream is closed; conn and the input stream stay open so the response
		// can be read afterwards.
		if (outStream != null) {
			try {
				outStream.close();
			} catch (Exception e) {
				AppLog.errorThrowable(TAG, "closeRequest->exception:", e);
				ret = 1;
			}
			outStream = null;
		}
		System.gc();
		AppLog.info(TAG, "closeRequest->end");
		return ret;
	}

	/**
	 * 读服务器的响应头（发请求以后，才能读取响应头信息）
	 * @param key 取得什么信息的关键字
	 * @return 结果值，为空失败
	 */
	public String getResponseHeader(String key) {
		AppLog.info(TAG, "getResponseHeader->start key = %s", key);
		String value = null;
		if (HEADER_RESPONSE_CODE.equals(key)) {
			value = String.valueOf(getResponseCode());
		} else if (HEADER_CONTENT_LENGTH.equals(key)) {
			value = String.valueOf(getContentLength());
		} else {
			// Any other key is looked up on the connection and yields null when the header is
			// absent. The pseudo-keys give "0" for a status that could not be read and "-1" for an
			// unknown length.
			value = conn.getHeaderField(key);
		}
		AppLog.info(TAG, "getResponseHeader->end key = %s, value = %s", key, value);
		return value;
	}

	/**
	 * 读服务器返回的内容
	 * @param buffer 存储服务器返回的数据
	 * @param dataLength 要读取的长度
	 * @return 读取数据的长度，失败返回负数
	 */
	public int readData(byte[] buffer, int dataLength) {
		AppLog.info(TAG, "readData->start dataLength = %d", dataLength);
		/* 总共读入的字节数 */
		int readLength = 0;
		int bytesRead = 0;
		int bytesLeft = dataLength;
		try {
			if (inStream == null) {
				inStream = new BufferedInputStream(conn.getInputStream());
			}
			// Reads until dataLength bytes are in or the stream ends. For example, dataLength 1000
			// filled by reads of 600 and 400 returns 1000. End of stream after 300 bytes returns
			// 300, and end of stream with nothing read returns 0.
			while ((bytesRead = inStream.read(buffer, readLength, bytesLeft)) != -1) {
				AppLog.debug(TAG, "readData->process len = %d, left = %d", bytesRead, bytesLeft);
				/* 已读取的字节数 */
				readLength += bytesRead;
				bytesLeft = dataLength - readLength;
				if (readLength == dataLength) {
					break;
				}
			}
			if (bytesRead == -1 && readLength == 0) {
				readLength = 0;
			}
			AppLog.debug(TAG, "readData->success, readlength = %d", readLength);
		} catch (Exception e) {
			AppLog.errorThrowable(TAG, "readData->exception: ", e);
			// Any exception, including a null conn, gives -1, which callers can tell apart from
			// the 0 returned at end of stream.
			readLength = -1;
		}
		AppLog.info(TAG, "readData->end read length = %d", readLength);
		return readLength;
	}

	/**
	 * 关闭连接
	 * @return 0-成功，其他-失败
	 */
	public long disconnect() {
		AppLog.info(TAG, "disconnect->start");
		/* 关闭输入流 */
		if (inStream != null) {
			try {
				inStream.close();
			} catch (IOException e) {
				AppLog.error(TAG, "disconnect->inStream exception: %s", e.getMessage());
			} finally {
				inStream = null;
			}
		}
		if (outStream != null) {
			try {
				outStream.close();
			} catch (IOException e) {
				AppLog.error(TAG, "disconnect->outStream exception: %s", e.getMessage());
			} finally {
				outStream = null;
			}
		}
		if (conn != null) {
			conn.disconnect();
			conn = null;
		}
		System.gc();
		AppLog.info(TAG, "disconnect->end");
		return 0;
	}

	/**
	 * 关闭、释放
	 * @return 0-成功，其他-失败
	 */
	public long unInit() {
		if (DEBUG) AppLog.debug(TAG, "unInit");
		return 0;
	}

	private int getResponseCode() {
		int reponseCode = 0;
		try {
			reponseCode = conn.getResponseCode();
			if (DEBUG) AppLog.debug(TAG, "getResponseCode->responseCode = %d", reponseCode);
		} catch (IOException e) {
			AppLog.errorThrowable(TAG, "getResponseCode->exception", e);
		}
		return reponseCode;
	}

	private int getContentLength() {
		return conn.getContentLength();
	}

	private void setRequestHeader(List<NameValuePair> headerList) {
		if (headerList != null) {
			for (NameValuePair header : headerList) {
				// Content-Length is not sent as a property; it switches the connection to
				// fixed-length streaming, and a non-numeric value becomes 0. Headers with an empty
				// name are skipped.
				if (HEADER_CONTENT_LENGTH.equals(header.getName())) {
					int contentLength = StringUtils2.parseIntOrDefault(header.getValue(), 0);
					conn.setFixedLengthStreamingMode(contentLength);
					AppLog.info(TAG, "setRequestHeader->fixed length = %d", contentLength);
				} else if (!TextUtils.isEmpty(header.getName())) {
					conn.setRequestProperty(header.getName(), header.getValue());
					AppLog.info(TAG, "setRequestHeader->name = %s, value = %s", header.getName(),
					        header.getValue());
				}
			}
		}
	}

	/**
	 * 获取请求参数字符串, 格式如key=value&key1=value1...
	 * @param params 参数列表
	 * @return 参数字符串
	 */
	public static String getRequestParamStr(List<NameValuePair> params) {
		String res = null;
		if (params != null && params.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (NameValuePair param : params) {
				sb.append(param.getName());
				sb.append("=");
				sb.append(param.getValue());
				sb.append('&');
			}
			// Each pair adds a trailing '&', and the last one is cut off here: [a=1, b=2] gives
			// "a=1&b=2". A null or empty list returns null.
			res = sb.substring(0, sb.length() - 1);
		}
		return res;
	}

}
