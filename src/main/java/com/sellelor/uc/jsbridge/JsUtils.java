package com.sellelor.uc.jsbridge;

import android.content.Context;
import android.webkit.WebView;

import com.sellelor.uc.base.log.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Helpers of BridgeWebView: names and data of the JS bridge calls and the bridge script itself.
 * <p>
 * A value returned by a JS function arrives (after the console prefix __JS_RETURN_DATA_PREFIX__)
 * as "functionName/data"; a native call of a JS function is a URL such as
 * "javascript:WebViewJavascriptBridge._fetchQueue();", whose function name is "_fetchQueue".
 */
public class JsUtils {
	private static final String TAG = "JsUtils";

	private static final String JS_PREFIX = "javascript:";

	private static final String BRIDGE_OBJECT = "WebViewJavascriptBridge.";

	private JsUtils() {
	}

	/**
	 * 返回数据中的函数名, e.g. "_fetchQueue/[...]" gives "_fetchQueue"; the whole text when it has no
	 * data part.
	 */
	public static String getReturnFunctionName(String returnData) {
		if (returnData == null) {
			return null;
		}
		int index = returnData.indexOf('/');
		return index < 0 ? returnData : returnData.substring(0, index);
	}

	/**
	 * 返回数据中的数据部分, e.g. "_fetchQueue/[...]" gives "[...]"; null when there is none.
	 */
	public static String getReturnData(String returnData) {
		if (returnData == null) {
			return null;
		}
		int index = returnData.indexOf('/');
		return index < 0 ? null : returnData.substring(index + 1);
	}

	/**
	 * 调用url中的函数名, e.g. "javascript:WebViewJavascriptBridge._fetchQueue();" gives "_fetchQueue".
	 */
	public static String getFunctionName(String jsUrl) {
		if (jsUrl == null) {
			return null;
		}
		String name = jsUrl.startsWith(JS_PREFIX) ? jsUrl.substring(JS_PREFIX.length()) : jsUrl;
		if (name.startsWith(BRIDGE_OBJECT)) {
			name = name.substring(BRIDGE_OBJECT.length());
		}
		int index = name.indexOf('(');
		return (index < 0 ? name : name.substring(0, index)).trim();
	}

	/**
	 * 注入assets中的js文件
	 */
	public static void loadLocalJs(WebView view, String assetPath) {
		String js = readAsset(view.getContext(), assetPath);
		if (js == null) {
			LogUtil.warn(TAG, "loadLocalJs->no asset %s", assetPath);
			return;
		}
		view.loadUrl(JS_PREFIX + js);
	}

	static String readAsset(Context context, String assetPath) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetPath);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// Line comments would swallow the rest of the one-line javascript: URL.
				if (line.trim().startsWith("//")) {
					continue;
				}
				sb.append(line).append('\n');
			}
			return sb.toString();
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
