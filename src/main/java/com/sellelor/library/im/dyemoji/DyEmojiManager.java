/*
 * Keeps the supported emoji groups in one lazily created instance and finds an emoji by name or
 * code across those groups.
 */
package com.sellelor.library.im.dyemoji;

import android.content.Context;

import com.sellelor.base.util.StringUtils2;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 管理当前支持的动态表情
 *
 */
public class DyEmojiManager {

    private static DyEmojiManager instance;
    // 堵塞队列
    public static Executor executor = new ThreadPoolExecutor(0, 1,
        10L, TimeUnit.SECONDS,
        new LinkedBlockingQueue<Runnable>(10000));

    private DyEmojiManager() {
    }

    public static DyEmojiManager getInstance() {
        if (null == instance) {
            instance = new DyEmojiManager();
        }

        return instance;
    }

    public List<DyEmojiGroup> getGroups() {
        return groups;
    }

    // 当前支持的的表情组集
    private List<DyEmojiGroup> groups;

    /**
     * Compares str, ignoring case, with each emoji's name or code and returns the first hit in
     * group order, then item order; for example "SMILE" finds "smile". The hit gets its group's
     * enabled flag and package id written into it. Blank input, no groups or no match return null.
     */
    public DyEmoji findEmoji(Context context, String str) {
        if (StringUtils2.isBlank(str)) {
            return null;
        }
        List<DyEmojiGroup> groups = getGroups();
        if (null == groups) {
            return null;
        }
        for (int i = 0; i < groups.size(); i++) {
            DyEmojiGroup group = groups.get(i);
            if (group.items != null) {
                for (int j = 0; j < group.items.size(); j++) {
                    DyEmoji emoji = group.items.get(j);
                    if ((emoji.name != null && str.compareToIgnoreCase(emoji.name) == 0) ||
                        (emoji.code != null && str.compareToIgnoreCase(emoji.code) == 0)) {
                        emoji.inUse = group.enabled;
                        emoji.packageId = group.packageId;
                        return emoji;
                    }
                }
            }
        }

        return null;
    }

}
