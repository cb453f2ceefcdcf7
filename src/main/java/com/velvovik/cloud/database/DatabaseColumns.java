/*
 * Holds constants shared by the database code: the sync states a file can be in, and for the
 * netinfo table a content URI and a check of HTTP status codes.
 */
package com.velvovik.cloud.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.velvovik.cloud.AppConstants;

public class DatabaseColumns
{
    public enum SyncStatus {
        UPLOADING,//上传中
        ORG_FOLDER_CREATE,//创建文件夹中
        DOWNLOADING,//文件下载中
        NORMALLY,//正常状态
        SYNCED,//文件已同步到本地
        REMOTE,//文件没同步到本地
        DELETED,//文件被删除
        DISKDELETE,//本地文件被删除
        ADDED_UPLOAD_QUEUE,//上传队列中
        UPLOAD_CANCELING,//上传取消中
        CACHING,//同步中
        UPLOADING_ERROR,//上传出错
        CACHING_ERROR,//同步出错
    }
    public final static class NetInfoColumns implements BaseColumns {
        /**
         * Built once when the class loads, from AppConstants.defaultValue as authority and netinfo
         * as path.
         */
        public static Uri contentUri=Uri.parse("content://"+AppConstants.defaultValue+"/netinfo");
        public static boolean isErrorCode(int statusCode)//4xx 或 5xx 状态码
        {
            // The lower bound is inclusive and the upper exclusive: 400 and 599 give true, 399 and
            // 600 give false.
            if(statusCode>=400&&statusCode<600)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }

}
