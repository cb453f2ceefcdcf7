package com.sellelor.library.im.msgitem;

import com.sellelor.library.im.config.ChatUIConfig;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.CloudFileData;
import com.sellelor.library.im.listener.ChatMsgCallback;

/**
 * Holder for cloud-drive file messages; shown like a file message.
 */
public class CloudFileHolder extends FileHolder
{
    @Override
    public void bindData(BaseData msg, int position, ChatUIConfig config, ChatMsgCallback callback)
    {
        super.bindData(msg, position, config, callback);
        CloudFileData fileData = (CloudFileData) msg;
        bindFile(fileData.fileName, fileData.fileSize);
    }
}
