package com.sellelor.base.file;

/**
 * Result and progress of a download started with FileTransportManager.fsDownload; called on the
 * main thread.
 */
public interface DownloadCallBack {
    /**
     * @param localKey      key given to fsDownload
     * @param downURL       download URL
     * @param localSavePath where the file was saved
     * @param result        0 success, other failure
     */
    void onResultCallBack(Object localKey, String downURL, String localSavePath, int result);

    /** percent 0-100 */
    void onPercentCallBack(Object localKey, int percent);
}
