/*
 * Declares a download contract with two forms, saving a URL's content to a path or returning it as
 * bytes, plus a settable maximum file size, alongside shared response header names and result and
 * error code constants.
 */
package com.sellelor.external.common;

public interface FSDownloader {
    String HEADER_KEY_FS_RESULT = "X-Tang-Result";
    String HEADER_KEY_FS_NEW_URL = "X-Tang-New-URL";
    String HEADER_KEY_FS_ERRORCODE = "X-Tang-Error-Code";
    
    int FS_RESULT_OK = 0;
    int FS_RESULT_FAILURE = 1;
    int FS_ERRORCODE_NEWURL = 18;
    int FS_ERRORCODE_DELETED = 22;

    int download(String urlString, String savePath);
    byte[] download(String urlString);
    void updateMaxFileSize(int maxFileSize);
}
