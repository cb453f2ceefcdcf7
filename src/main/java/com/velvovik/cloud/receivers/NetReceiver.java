/*
 * Logs broadcasts. Connectivity changes and the app's download, error, open, share and upload
 * actions each go to a handler that writes the intent to Logger2. The connectivity check sits
 * apart from the chain of app actions, so a connectivity broadcast is handled there and then falls
 * through the chain without a match. The handlers are public and not final, so a subclass can
 * override any of them.
 */
package com.velvovik.cloud.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.velvovik.cloud.net.BroadcastIntents;
import com.velvovik.library.util.Logger2;

public class NetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts with no action are ignored.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            onConnectReceived(intent);
        }
        if (BroadcastIntents.ACTION_DOWNLOAD.equals(action)) {
            onDownloadReceived(intent);
        } else if (BroadcastIntents.ACTION_ERROR.equals(action)) {
            onErrorReceived(intent);
        } else if (BroadcastIntents.ACTION_OPEN.equals(action)) {
            onOpenReceived(intent);
        } else if (BroadcastIntents.ACTION_SHARE.equals(action)) {
            onSendReceived(intent);
        } else if (BroadcastIntents.ACTION_UPLOAD.equals(action)) {
            onUploadCompleteReceived(intent);
        } else if (BroadcastIntents.ACTION_VERSION_VIEW.equals(action)) {

        }
    }

    /**
     * Each handler only logs the whole intent under the NetReceiver tag; nothing else happens on
     * receipt.
     */
    public void onDownloadReceived(Intent intent) {
        Logger2.log("NetReceiver", "onReceiverDownload intent is:" + intent);
    }

    public void onErrorReceived(Intent intent) {
        Logger2.log("NetReceiver", "onReceiverError intent is:" + intent);
    }

    public void onOpenReceived(Intent intent) {
        Logger2.log("NetReceiver", "onReceiverOpen intent is:" + intent);
    }

    public void onSendReceived(Intent intent) {
        Logger2.log("NetReceiver", "onReceiverSend intent is:" + intent);
    }

    public void onUploadCompleteReceived(Intent intent) {
        Logger2.log("NetReceiver", "onReceiverUploadComplete intent is:" + intent);
    }

    public void onConnectReceived(Intent intent) {
        Logger2.log("NetReceiver", "onReceiverConnect intent is:" + intent);
    }

}
