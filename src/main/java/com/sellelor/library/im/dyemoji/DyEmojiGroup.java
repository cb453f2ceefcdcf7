/*
 * Groups the emojis of one package; lookups copy enabled onto each emoji's inUse.
 */
package com.sellelor.library.im.dyemoji;

import java.util.List;

/**
 * 组表情的描述
 *
 */
public class DyEmojiGroup {

    public String packageId;

    public String packageName;

    // 是否开启
    public boolean enabled;

    // 表情集合
    public List<DyEmoji> items;

}
