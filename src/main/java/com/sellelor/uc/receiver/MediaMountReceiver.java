package com.sellelor.uc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPools;

public class MediaMountReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i("MediaMountReceiver", "onReceive->action = %s", intent.getAction());
        // Mounting recreates the directories before the data move is queued, so the move finds
        // them in place. Unmounting only recreates them.
        if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
            DirectoryManager.createDirectories();
            ThreadPools.executeAsyncTask(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i("MediaMountReceiver", "run->begin transfer internal data to external path");
                    DirectoryManager.moveInternalDataToExternal();
                }
            });
        } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())) {
            DirectoryManager.createDirectories();
        }
    }

}
