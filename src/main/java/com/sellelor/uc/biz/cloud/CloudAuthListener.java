/*
 * Receives the result of the cloud token exchange, records it in the shared CloudFileManager state
 * and reacts to it. A zero code marks the user authorized, starts the SDK services and hands the
 * SDK the manager's sync and avatar listeners. Any other code is stored as the auth error, and one
 * code also clears the local token flag and queues a fresh login. Both branches end with the same
 * refresh broadcast.
 */
package com.sellelor.uc.biz.cloud;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.biz.settings.UserInfo;
import com.velvovik.yunku.embed.auth.TokenAuthenticator;
import com.velvovik.yunku.embed.jsbridge.LibraryConfigurator;
import com.velvovik.yunku.embed.jsbridge.ServiceStarter;

public class CloudAuthListener implements TokenAuthenticator.AuthCallback {
    @Override
    public void onResult(int code, String errorMsg) {
        LogUtil.info("CloudAuthenticatorListener", "onAuthenticate->code = %d, msg = %s", Integer.valueOf(code), errorMsg);
        if (code == 0) {
            CloudFileManager.getInstance().setAuthState(true, code);
            initCloudSdk();
            LogUtil.info("CloudAuthenticatorListener", "onAuthenticate->token authorize success");
        }
        else {
            CloudFileManager.getInstance().setAuthState(false, code);
            handleAuthError(code);
            LogUtil.info("CloudAuthenticatorListener", "onAuthenticate->token authorize failure");
        }

        // Sent after setAuthState on both paths, so anything reacting to it reads the new state
        // from CloudFileManager.
        BroadcastHelper.broadcastCloudAuthRefresh();
    }

    /**
     * 初始化云文档SDK
     *
     */
    private void initCloudSdk() {
        ServiceStarter.getInstance().startServices(MyApplication.getInstance());
        LibraryConfigurator.getInstance().setTaskListener(CloudFileManager.getInstance().getSyncListener());
        LibraryConfigurator.getInstance().setImageLoader(CloudFileManager.getInstance().getAvatarListener());
    }

    /**
     * 处理授权异常
     *
     * @param errorCode
     */
    private void handleAuthError(int errorCode) {
        switch (errorCode) {
        case 401144:
            UserInfo user = MyApplication.getInstance().getCurrentUser();
            // Clears the current user's token flag only when a user and token exist and the flag
            // is still set; startLogin then queues token re-initialization on a background thread.
            if (user != null && user.authToken != null && user.authToken.isAuthorized()) {
                user.authToken.setAuthorized(false);
            }

            CloudFileManager.getInstance().startLogin();
            break;
        default:
            break;
        }
    }
}
