/*
 * Performs post-login setup on a background thread in a fixed order. First it syncs contacts, but
 * only if they were never synced. It then initialises the cloud-storage token, fetches settings
 * and login misc data, sets up P2P transfer and constants, stores the app list and loads calendar
 * bind info. After a five-second pause it syncs discussions and conferences, then clears
 * conference caches for the contacts returned by the conference-list sync. Last, it checks for an
 * upgrade unless this was a session-timeout auto-login. The contact and discussion syncs run only
 * when their state is 0, set it to 1 while running, 2 on success and back to 0 on failure.
 */
package com.sellelor.uc.biz.settings;

import android.content.Intent;
import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.PrefsManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.biz.conf.ConferenceManager;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.DiscussionManager;

import java.util.List;

/**
 * 登录之后的初始化任务
 */
public class LoginInitTask extends AsyncTask<Void, Void, Void> {
    private final String TAG = "LoginInitTask";

    private boolean      sessionTimeoutAutoLogin;

    @Override
    protected Void doInBackground(Void... params) {
        return runLoginInit(params);
    }

    public LoginInitTask(boolean isSessionTimeoutAutoLogin) {
        this.sessionTimeoutAutoLogin = isSessionTimeoutAutoLogin;
        LogUtil.info(TAG, "LoginInitTask->isSessionTimeoutAutoLogin: %b", isSessionTimeoutAutoLogin);
    }

    /**
     * 在后台线程中执行登录后的初始化任务
     * 
     * @param params 原始数据参数
     */
    protected Void runLoginInit(Void... params) {
        // A stored contact-sync time of 0 or less counts as never synced, so later logins skip the
        // contact sync.
        if (PrefsManager.getUserInstance().getLong("last_contactersync_time") <= 0L) {
            syncContacters();
        }

        initYunku();

        AppFactory.getSettingsManager().fetchSettings();

        initDataCaches();

        initUserSession();

        loadGroupData();

        syncSessions();

        // An interrupt only shortens the pause; the remaining steps still run.
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
        }
        syncDiscussions();
        syncConferences();

        // The list may be null when the conference sync fails or returns no body; it is passed on
        // as is.
        List<Contacter> ids = getConfContacters();
        ConferenceManager.getInstance().clearConfCacheForContacts(ids);

        // Auto-login after a session timeout skips the upgrade check.
        if (!sessionTimeoutAutoLogin) {
            AppBootstrap.checkUpgrade();
        }

        return null;
    }

    private void initDataCaches() {
        ServerApi.getInstance().fetchLoginMiscData();
    }

    // 同步通讯录
    private void syncContacters() {
        // Skipped unless the state is 0, so a sync already running or done is not repeated. A
        // failure puts the state back to 0 so a later call can retry.
        if (ContacterCache.getInstance().getState() == 0) {
            ContacterCache.getInstance().setState(1);
            ReturnMessage rm = ContacterCache.getInstance().syncContacters();
            if (rm.isSuccess())
                ContacterCache.getInstance().setState(2);
            else {
                LogUtil.warn(TAG, "sync contacters errer, errorcode: %d", rm.errorCode);
                ContacterCache.getInstance().setState(0);
            }
        }
    }

    //同步讨论组
    private void syncDiscussions() {
        if (DiscussionManager.getInstance().getSyncState() == 0) {
            DiscussionManager.getInstance().setSyncState(1);
            ReturnMessage rm = DiscussionManager.getInstance().syncDiscussionsFromServer();
            if (rm.isSuccess()) {
                LogUtil.info(TAG, "sync discussion success");
                DiscussionManager.getInstance().setSyncState(2);
                // The groupSync broadcast is sent only after a successful discussion sync.
                BroadcastHelper.sendLocalBroadcast(new Intent("com.sellelor.uc.action.groupSync"));
            } else {
                LogUtil.error(TAG, "sync discussion errer, errorcode: %d", rm.errorCode);
                DiscussionManager.getInstance().setSyncState(0);
            }
        }
    }

    //同步会议
    private void syncConferences() {
        ConferenceManager.getInstance().getChangedConfInfoList(0, 0L);
    }

    /**
     * Returns the body of syncConfList cast to a list of contacts, or null if the call failed or
     * had no body.
     */
    private List<Contacter> getConfContacters() {
        ReturnMessage rm = ConferenceManager.getInstance().syncConfList();
        if ((rm != null) && (rm.isSuccess()) && (rm.body != null)) {
            return (List) rm.body;
        }

        return null;
    }

    /**
     * Fetches and stores the app list through the settings manager.
     */
    private void loadGroupData() {
        AppFactory.getSettingsManager().syncAppInfos();
    }

    /**
     * Loads the calendar bind info through the settings manager.
     */
    private void syncSessions() {
        AppFactory.getSettingsManager().loadBindInfo();
    }

    /**
     * A P2P setup exception is only logged, so Constants.loadSettings still runs.
     */
    private void initUserSession() {
        try {
            AppBootstrap.initP2PFileTransfer();
        } catch (Exception e) {
            LogUtil.warn("UserLoginReceiver", "login->exception", e);
        }

        Constants.loadSettings(MyApplication.getInstance());
    }

    /**
     * 初始化云库服务session
     */
    private void initYunku() {
        LogUtil.info(TAG, "initYunku->start init yunku");
        AppFactory.getSettingsCenter().initAuthorizeToken();
        LogUtil.info(TAG, "initYunku->end init yunku");
    }

}
