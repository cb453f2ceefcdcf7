/*
 * Stores two flags through chained setters, then apply() logs the session out and, once logout
 * reports back, writes the flags into YKConfig settings and starts the app again.
 */
package com.velvovik.yunku.embed.jsbridge;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.account.SessionFileUtil;
import com.velvovik.library.callback.OnResultListener;

/**
 * 应用配置参数
 */
public class ConfigApplier {

    private boolean syncEnabled;
    private boolean notifyEnabled;

    /**
     * Returns this so the setters and apply() can be chained in one expression.
     */
    public ConfigApplier setNotifyEnabled(boolean notifyEnabled) {
		this.notifyEnabled = notifyEnabled;
	    return this;
    }

    public ConfigApplier setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
        return this;
    }

    public void apply() {
        // The config writes and the restart run only inside the logout callback, so they happen
        // after logout has reported its result.
        SessionFileUtil.logOutWithCallback(GKApplication.getInstance(), new OnResultListener() {
            @Override
            public void onResult() {
                com.velvovik.cloud.YKConfig.setDebugMode(GKApplication.getInstance(), syncEnabled);
                com.velvovik.cloud.YKConfig.setHttps(GKApplication.getInstance(), notifyEnabled);
				com.velvovik.cloud.AppStarter.start(GKApplication.getInstance());
            }
        }, false);
    }
}
