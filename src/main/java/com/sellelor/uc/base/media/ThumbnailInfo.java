package com.sellelor.uc.base.media;

/**
 * 相册中一个文件的缩略图来源: 本地路径与媒体库ID
 */
public class ThumbnailInfo {
    public long id;
    public String data;
}
