package com.sellelor.uc.biz.emojis;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个动态表情包
 */
public class DynamicEmojiGroup
{
    /** 表情包类型，也是表情包id，如quiffguy */
    public String type;

    public String packageId;

    /** 标签图标: asset路径或url */
    public String iconUrl;

    /** 表情在assets中 */
    public boolean isLocal;

    public List<DynamicEmojiItem> items = new ArrayList<DynamicEmojiItem>();
}
