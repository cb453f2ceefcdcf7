package com.sellelor.base.file;

/**
 * Result and progress of an upload started with FileTransportManager.fsUpload; called on the main
 * thread.
 */
public interface UploadCallBack {
    /**
     * @param localKey      key given to fsUpload
     * @param localFileName local path of the uploaded file
     * @param resultCode    0 success, other failure
     * @param filedUrl      download URL of the uploaded file
     * @param msgId         type reported by the file server
     * @param msgToken      file id on the file server
     */
    void onResultCallBack(Object localKey, String localFileName, int resultCode, String filedUrl, String msgId, String msgToken);

    /** percent 0-100 */
    void onPercentCallBack(Object localKey, int percent);
}
