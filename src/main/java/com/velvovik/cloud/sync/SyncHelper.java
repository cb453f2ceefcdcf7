package com.velvovik.cloud.sync;

import android.content.Context;

import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.fragment.LibraryFragment;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.exception.GKException;
import com.velvovik.library.util.Logger2;

/**
 * Brings the account's metadata up to date with the server: libraries, enterprises and
 * shortcuts, then the library page is told to reload from the local copy. One refresh runs at a
 * time; the services call it while the app is visible, and it runs again when the app comes
 * back (attach).
 */
public class SyncHelper {

    private static final String TAG = "SyncHelper";

    private static SyncHelper instance;

    private volatile boolean refreshing;
    private Context context;

    public static synchronized SyncHelper getInstance() {
        if (instance == null) {
            instance = new SyncHelper();
        }
        return instance;
    }

    /** Forgets the state of the signed-out account. */
    public static synchronized void clear() {
        instance = null;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** The app came to the foreground: refresh in the background unless one is running. */
    public void attach(Context context) {
        this.context = context.getApplicationContext();
        if (refreshing) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, TAG).start();
    }

    /** Runs on the caller's (background) thread; false when another refresh runs or one fails. */
    public boolean refresh() {
        synchronized (this) {
            if (refreshing) {
                return false;
            }
            refreshing = true;
        }
        try {
            CloudApi api = CloudApi.getInstance();
            api.initMounts();
            api.initEnts();
            api.initShortcuts();
            Context target = context != null ? context : CustomApplication.getInstance();
            if (target != null) {
                LibraryFragment.sendLocalPageRefresh(target, true);
            }
            return true;
        } catch (GKException e) {
            Logger2.warn(TAG, "refresh failed: " + e.getMessage());
            return false;
        } finally {
            refreshing = false;
        }
    }
}
