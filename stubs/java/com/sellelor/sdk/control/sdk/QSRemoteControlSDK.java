// Stand-in for the box remote-control SDK (com.sellelor.sdk.control, QSRemoteControl), which cannot be had:
// settings are kept; a join names the meeting box (its box id) and the stand-in joins it: the box's
// conference (box id, name, meeting password, conference id) is kept as joined until the next join.
// A join without a box id fails: onJoinConferenceWithBoxIdFailed with a "no box" result (on the
// main thread), and nothing is joined.
package com.sellelor.sdk.control.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QSRemoteControlSDK {
    /** error code of a join that names no box */
    public static final int ERROR_NO_BOX = 1;

    private final List<QSRemoteControlListener> listeners = new CopyOnWriteArrayList<QSRemoteControlListener>();
    private String workPath;
    private QSRemoteControlSDKConstants.Environment environment;
    private QSRemoteControlSDKConstants.Language language;
    private long userId;
    private String paramKey;
    private String paramValue;
    private volatile JoinConferenceInfo joined;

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
        join(info);
    }

    public void joinConference(Context context, JoinConferenceInfo info) {
        join(info);
    }

    /** The conference the named box joined last (null before a join or after a failed one). */
    public JoinConferenceInfo getJoinedConference() {
        return joined;
    }

    private void join(JoinConferenceInfo info) {
        if (info == null || TextUtils.isEmpty(info.getBoxId())) {
            joined = null;
            fail();
            return;
        }
        joined = info;
    }

    private void fail() {
        final ConferenceErrorResult result = new ConferenceErrorResult(ERROR_NO_BOX,
                "No meeting box was named for the join");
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
