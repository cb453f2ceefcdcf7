/*
 * Copies a ConfUploadContent's operator id, document name, download URL, size and content id into
 * a new DocumentContent, casting operator id and size to int.
 */
package com.sellelor.uc.biz.msgmgr;

import com.sellelor.uc.thrift.ConfUploadContent;
import com.sellelor.uc.thrift.DocumentContent;

/**
 * @desc 应用层消息转换器
 */
public class ConfUploadConverter
{

    public static DocumentContent toDocumentContent(ConfUploadContent upload)
    {
        DocumentContent ret = new DocumentContent();
        ret.setOperatorid((int) upload.operatorid);
        ret.setDoc_name(upload.doc_name);
        ret.setDown_url(upload.down_url);
        ret.setSize((int) upload.size);
        ret.setContentId(upload.contentId);
        return ret;
    }

}
