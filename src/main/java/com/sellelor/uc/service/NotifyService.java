package com.sellelor.uc.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.mq.UcacClient;

/**
 * Keeps the push stream of the logged-in user running: each start (login, a heartbeat that finds
 * the stream down, a connect) starts the stream unless it is connected or connecting. The stream
 * itself runs in UcacClient's threads.
 */
public class NotifyService extends Service
{
    private static final String TAG = "NotifyService";

    /** Starts the service, or the stream directly where the system refuses a background start. */
    public static void start(Context context)
    {
        try
        {
            context.startService(new Intent(context, NotifyService.class));
        }
        catch (IllegalStateException e)
        {
            LogUtil.w(TAG, "start->service not allowed now, start the stream directly: %s", e.getMessage());
            startStream();
        }
    }

    private static void startStream()
    {
        if (MyApplication.getInstance().getCurrentUser() == null)
        {
            LogUtil.i(TAG, "startStream->no user logged in");
            return;
        }
        if (UcacClient.getChannelState() == UcacClient.STATE_NONE)
        {
            UcacClient.startUCAC();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        startStream();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
