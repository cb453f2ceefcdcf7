package com.sellelor.uc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.settings.AppBootstrap;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i("BootCompletedReceiver", "onReceive->action = %s", intent.getAction());
        // The action is not checked, so any broadcast delivered here starts the init task.
        AppBootstrap.startInitTask();
    }

}
