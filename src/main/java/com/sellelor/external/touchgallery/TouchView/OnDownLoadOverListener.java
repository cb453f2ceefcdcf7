package com.sellelor.external.touchgallery.TouchView;

import java.util.EventListener;

/**
 * 图片下载完成时的通知接口
 *
 */
public interface OnDownLoadOverListener extends EventListener {
    /**
     * 通知下载完事了
     * 
     * @param fileUrl
     * 			文件的url地址
     * @param fileSavePath
     * 			文件保存的路径
     */
    void notifyDownLoadOver(String fileUrl, String fileSavePath);
}
