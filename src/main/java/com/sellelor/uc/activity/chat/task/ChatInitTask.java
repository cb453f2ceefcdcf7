package com.sellelor.uc.activity.chat.task;

import android.os.AsyncTask;

import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.log.LogUtil;

/**
 * 聊天界面初始化: before a chat screen's input bar and media panel are used, makes sure the folders
 * they write to (voice recordings, pictures, videos, downloads) exist, off the main thread.
 */
public class ChatInitTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "ChatInitTask";

    @Override
    protected Void doInBackground(Void... params) {
        // createDirectories picks the root (SD card or internal) and creates every subfolder; the
        // getters below only report where each kind of media goes.
        DirectoryManager.createDirectories();
        LogUtil.d(TAG, "doInBackground->voice %s, image %s, video %s", DirectoryManager.getVoiceDir(),
                DirectoryManager.getImageDir(), DirectoryManager.getVideoDir());
        return null;
    }
}
