/*
 * Small static helpers for text chat content: cutting a message to a character limit, wrapping
 * text and mentioned user ids into a TextData, and opening a link in the browser after adding a
 * missing http scheme and confirming that the result is a URL.
 */
package com.sellelor.library.im.chatutil;

import android.content.Context;
import android.net.Uri;

import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.library.im.data.TextData;

import java.util.Locale;

/**
 * Desction: 针对文本聊天内容处理，如内容校验、渲染等
 */
public class ChatTextUtil {

    /**
     * 截取字符串
     *
     * @param msg 待截取的字符串
     * @param limit 最大允许的字符数
     * @return 返回截取后的字符串
     */
    public static String truncate(String msg, int limit) {
        // msg must be non-null. The limit counts UTF-16 chars, so "hello" with limit 3 gives
        // "hel", and a limit at or above the length returns msg unchanged.
        if (msg.length() > limit) {
            return msg.substring(0, limit);
        } else {
            return msg;
        }
    }

    public static TextData createTextData(String msg, long[] atUsers) {
        TextData textData = new TextData();
        textData.msgContent = msg;
        textData.atUsers = atUsers;
        return textData;
    }

    public static void openLink(Context context, String url) {
        if (context == null || CollectionUtils.isBlank(url)) {
            return;
        }
        String tempurl = url;
        if (!tempurl.toLowerCase(Locale.getDefault()).startsWith("http://") && !tempurl.toLowerCase(Locale.getDefault()).startsWith("https://")) {
            tempurl = "http://" + tempurl;
        }
        url = CollectionUtils.normalizeUrl(tempurl);
        // Nothing is opened when normalisation returns null or the result does not pass the URL
        // check.
        if (url != null && CollectionUtils.isUrl(url.toString())) {
            DeviceUtil.openLinkByBrowser(Uri.parse(url).normalizeScheme(), context);
        }
    }
}
