package com.sellelor.uc.biz.emojis;

/**
 * 动态表情中的一个表情
 */
public class DynamicEmojiItem
{
    /** 所在表情包 */
    public String packageId;

    /** 在表情包中的序号 */
    public int index;

    /** 名称(默认语言) */
    public String name;

    /** 名称(其他语言) */
    public String localizedName;

    /** 缩略图: asset路径或url */
    public String imageUrl;

    /** gif在assets中的路径 */
    public String gifPath;

    /** gif路径: isAsset时为asset路径，否则为文件路径 */
    public String path;

    public boolean isAsset;
}
