package com.sellelor.tasksdk.core.entity.content;

/**
 * 消息内容(文本、图片、语音、视频、文件)
 */
public interface IContent {
    String TAG = "IContent";

    String toJson();

    void updateContentUrl(byte fileType, String fileInfo);

    void updateThumb(byte thumbType, String thumb);

    String getContentUrl();
}
