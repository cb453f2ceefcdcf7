// Stand-in for com.broadcast.monitor (origin unknown, not served): counts the receivers an application
// registers and tells a listener when one source registers too many.
package com.broadcast.monitor.core;

import android.app.Application;
import android.content.BroadcastReceiver;

import java.util.HashMap;
import java.util.Map;

public final class BroadcastMonitor {
    /** registrations from one source above which the listener is told */
    public static final int THRESHOLD = 50;

    public interface Listener {
        void onTooManyRegistered(String source, int count);
    }

    private static Listener listener;
    private static final Map<String, Integer> counts = new HashMap<String, Integer>();

    private BroadcastMonitor() {
    }

    public static synchronized void install(Application application, Listener l) {
        listener = l;
        counts.clear();
    }

    /** Records one registration of receiver; the source is the receiver's class name. */
    public static synchronized void onRegister(BroadcastReceiver receiver) {
        String source = receiver == null ? "null" : receiver.getClass().getName();
        Integer count = counts.get(source);
        int n = count == null ? 1 : count + 1;
        counts.put(source, n);
        if (n > THRESHOLD && listener != null) {
            listener.onTooManyRegistered(source, n);
        }
    }

    public static synchronized void onUnregister(BroadcastReceiver receiver) {
        String source = receiver == null ? "null" : receiver.getClass().getName();
        Integer count = counts.get(source);
        if (count != null) {
            if (count <= 1) {
                counts.remove(source);
            } else {
                counts.put(source, count - 1);
            }
        }
    }
}
