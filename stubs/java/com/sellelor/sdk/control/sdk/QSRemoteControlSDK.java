// Stand-in for the box remote-control SDK (com.sellelor.sdk.control, QSRemoteControl), which cannot be had:
// settings are kept; no meeting box can be reached, so every join ends in
// onJoinConferenceWithBoxIdFailed with a "not available" result (on the main thread).
package com.sellelor.sdk.control.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QSRemoteControlSDK {
    /** error code of a join the stand-in cannot perform */
    public static final int ERROR_NOT_AVAILABLE = 1;

    private final List<QSRemoteControlListener> listeners = new CopyOnWriteArrayList<QSRemoteControlListener>();
    private String workPath;
    private QSRemoteControlSDKConstants.Environment environment;
    private QSRemoteControlSDKConstants.Language language;
    private long userId;
    private String paramKey;
    private String paramValue;

    public void initSdkEx(Context context, String workPath, QSRemoteControlSDKConstants.Environment environment) {
        this.workPath = workPath;
        this.environment = environment;
    }

    public void setLanguage(Context context, QSRemoteControlSDKConstants.Language language) {
        this.language = language;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setJoinConferenceParam(String key, String value) {
        this.paramKey = key;
        this.paramValue = value;
    }

    public void addListener(QSRemoteControlListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAll() {
        listeners.clear();
    }

    public void joinConferenceWithBoxId(Context context, JoinConferenceInfo info) {
        fail();
    }

    public void joinConference(Context context, JoinConferenceInfo info) {
        fail();
    }

    private void fail() {
        final ConferenceErrorResult result = new ConferenceErrorResult(ERROR_NOT_AVAILABLE,
                "Meeting box remote control is not available");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (QSRemoteControlListener listener : listeners) {
                    listener.onJoinConferenceWithBoxIdFailed(result);
                }
            }
        });
    }
}
