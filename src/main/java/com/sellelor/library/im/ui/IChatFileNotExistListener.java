package com.sellelor.library.im.ui;

import android.content.Context;

/**
 * Called when a chat file is not on the device yet and has to be downloaded first.
 */
public interface IChatFileNotExistListener {
    /**
     * @param url    download address
     * @param name   file name
     * @param extras what the caller passed along to ChatFileUtil.copyOrDownloadFile
     */
    void onChatFileDownload(Context context, String url, String name, Object... extras);
}
