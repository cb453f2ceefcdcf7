/*
 * Turns request parameters into URL-encoded query strings and into log text. encodeParams and
 * encodeJsonParams share encodeValue, so both join pairs with '&', write a name alone when its
 * value is null, and use UTF-8 when no charset is given. toLogString uses isPasswordKey to drop
 * password-like names and writes raw, unencoded values, so its output is meant for logs only.
 */
package com.sellelor.uc.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.james.mime4j.stream.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参数编码器<br>
 * 1、格式转换 <br>
 * 2、参数编码 <br>
 * 3、提供敏感信息过滤 <br>
 * 
 *
 */
public class ParamEncoder {
	/**
	 * 编码原请求参数为http请求参数<br>
	 * 
	 * @param params 待编码请求参数
	 * @param charset 编码字符集
	 * @return
	 */
    public static String encodeParams(Iterable<? extends NameValuePair> params, String charset) {
        // Pairs are joined in iteration order; for [(a,"1"),(b,null)] the result is "a=1&b", and
        // an empty iterable gives an empty string.
        StringBuilder result = new StringBuilder();
        for (final NameValuePair param : params) {
            final String encodedName = encodeValue(param.getName(), charset);
            final String encodedValue = encodeValue(param.getValue(), charset);
            // The separator goes before every pair but the first, so no trailing '&' is left.
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(encodedName);
            if (encodedValue != null) {
                result.append("=");
                result.append(encodedValue);
            }
        }
        return result.toString();
    }

    /**
     * 将json格式的参数编码成http请求参数字符串<br>
     * 
     * @param jsonParam 待编码json参数
     * @param charset 编码字符集
     * @return
     */
    public static String encodeJsonParams(JSONObject jsonParam, String charset) {
        // A null object returns null rather than an empty string, while an object with no keys
        // returns "".
        if (jsonParam != null) {
            Iterator<String> keyIter = jsonParam.keys();
            StringBuilder result = new StringBuilder();
            String key;
            String value;
            while (keyIter.hasNext()) {
                key = keyIter.next();
                try {
                    value = jsonParam.getString(key);
                } catch (JSONException e) {
                    // If getString throws, the key is still written, only without '=' and a value.
                    e.printStackTrace();
                    value = null;
                }
                if (result.length() > 0) {
                    result.append("&");
                }
                result.append(encodeValue(key, charset));
                if (value != null) {
                    result.append("=");
                    result.append(encodeValue(value, charset));
                }
            }
            return result.toString();
        }
        return null;
    }

    /**
     * Encodes one token; null stays null so callers can leave out '='. With UTF-8, "a b&c" becomes
     * "a+b%26c", each space turning into '+'.
     */
    private static String encodeValue(String value, String charset) {
        if (value == null) {
            return null;
        }
        String result;
        try {
            result = URLEncoder.encode(value, charset == null ? "UTF-8" : charset);
        } catch (UnsupportedEncodingException e) {// 字符集不支持时使用默认编码
            // The one-argument URLEncoder.encode uses the platform's default charset instead of
            // the requested one.
            result = URLEncoder.encode(value);
        }
        return result;
    }

    /**
     * 检查键名是否是敏感信息,包含关键字password返回true <br>
     * 
     * @param key 检查键名
     * @return 是否是敏感信息
     */
    public static boolean isPasswordKey(String key) {
        if (key == null) {
            return false;
        }
        // The match is a case-insensitive substring test: "new_password" and "Password" both
        // count as sensitive.
        if (key.toLowerCase(Locale.ROOT).contains("password")) {
            return true;
        }
        return false;
    }

    /**
     * 编码请求参数为日志描述字符串<br>
     * 
     * @param params
     * @return
     */
    public static String toLogString(List<NameValuePair> params) {
        if (params == null) {
            return "";
        }
        StringBuilder encodedParam = new StringBuilder();
        // Unlike encodeParams, names and values are appended unencoded and every pair ends with
        // '&', so [(user,"a"),(password,"x")] yields "user=a&".
        for (NameValuePair nameValuePair : params) {
            if (isPasswordKey(nameValuePair.getName())) {// 去除密码
                continue;
            }
            encodedParam.append(nameValuePair.getName()).append("=").
            append(nameValuePair.getValue()).append('&');
        }

        return encodedParam.toString();
    }
}
