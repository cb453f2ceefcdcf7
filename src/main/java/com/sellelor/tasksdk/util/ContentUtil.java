package com.sellelor.tasksdk.util;

import android.text.TextUtils;

import com.sellelor.tasksdk.core.entity.content.IContent;
import com.sellelor.tasksdk.core.entity.content.TextContent;

/**
 * 消息内容工具
 */
public class ContentUtil {

    /**
     * A file, image, voice or video message whose file is not uploaded yet has no content url; it
     * stays local until the upload fills the url in. Text messages are never local.
     */
    public static boolean isLocalContent(IContent content) {
        if (content == null || content instanceof TextContent) {
            return false;
        }
        return TextUtils.isEmpty(content.getContentUrl());
    }
}
