package com.sellelor.uc.base.util;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.thrift.APIFileDetailType;

/**
 * 应用消息(API消息)中文件、图片的地址
 */
public class MessageSender {

    /**
     * The address of an API message's file: a URL-type id is the address itself, a file-server id
     * is resolved by the file transport; null when it can't be resolved.
     *
     * @param mediaId 文件ID或地址
     * @param detailType APIFileDetailType的值
     */
    public static String buildMediaUrl(String mediaId, short detailType) {
        if (mediaId == null || mediaId.length() == 0) {
            return null;
        }
        if (detailType == APIFileDetailType.URLType.getValue()) {
            return mediaId;
        }
        ReturnMessage rm = FileTransportManager.instance().fsGetUrlByFid(mediaId);
        return rm.isSuccess() ? (String) rm.body : null;
    }
}
