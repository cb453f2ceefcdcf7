/*
 * Coordinates login, logout, session-timeout recovery and account updates on one shared instance,
 * calling the server through ServerApi and keeping the results in MyApplication, Constants,
 * preferences and the databases. A login resolves the domain, sends the login request, clears the
 * old user's state, installs the new user, stores the login data in the global params, saves the
 * contact and history account, then starts the push service and a background init task. The login
 * time stored in the global params lets isRecentLogin skip repeat logins within 30 seconds. Login,
 * logout, token setup and timeout handling are synchronized on this instance, so they never
 * overlap.
 */
package com.sellelor.uc.biz.settings;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.SessionListActivity;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.api.rest.ContactSyncManager;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.PrefsManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.DBHelper;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.presence.PresenceManager;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BadgeUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DesCipher;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.ThreadUtil;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;
import com.sellelor.uc.biz.appcenter.TudouManager;
import com.sellelor.tasksdk.api.TaskAPI;
import com.sellelor.tasksdk.common.config.ServerEnv;
import com.sellelor.uc.biz.call.CallManager;
import com.sellelor.uc.biz.cloud.CloudFileManager;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.ContacterDetail;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.biz.emojis.EmojiManager;
import com.sellelor.uc.mq.UcacClient;
import com.sellelor.uc.service.NotifyService;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Collection;
import java.util.Map;

/**
 * manage most of login/logout sequential operations.
 */
public class LoginManager {
    /**
     * Also used as the tag of the wake lock taken during login.
     */
    private static final String logTag = "LoginManager";

    /**
     * Private so the only instance is the one made by InstanceHolder.
     */
    private LoginManager() {
    }

    /**
     * The holder class is loaded, and the instance built, on the first call; JVM class
     * initialization makes that happen once, even with several threads.
     */
    public static LoginManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public ReturnMessage checkLoginDomain(String username, String password, String siteurl) {
        // A null or empty site URL falls back to the domain kept under "advanced_domain_name"; a
        // given site URL is used as is.
        String domain = TextUtils.isEmpty(siteurl) ? PrefsManager.getDefaultInstance().getString(
                "advanced_domain_name") : siteurl;
        return ServerApi.getInstance().lookupUser(username, password, domain);
    }

    public synchronized ReturnMessage login(String username, String password, String siteurl,
            int deviceType, String deviceSpecialInfo, boolean isAutoSwitch) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            // Error 101 for a missing username or password, returned before any network request.
            return new ReturnMessage(101);
        }

        // 处于登录态时检查避免短时间内疯狂重复登录
        if (isRecentLogin()) {
            LogUtil.info(logTag, "login->interval from lastlogin less than 30s");
            // Callers get success code 0 although no request is sent and the current session is
            // kept.
            return new ReturnMessage(0);
        }

        long startForDebug = System.currentTimeMillis();

        Constants.pendingCount = 1;

        // Cached values from the previous session are dropped before the domain lookup so none of
        // them carry over into it.
        Constants.clearCache();
        HistoryAccount historyAccount = null;
        ReturnMessage rm = checkLoginDomain(username, password, siteurl);
        // On a successful lookup, the cluster server URL and the last server IP are set before the
        // login request is sent.
        if (rm.isSuccess()) {
            historyAccount = (HistoryAccount) rm.body;
            Constants.setClusterServerUrl(historyAccount.serverUrl);
            Constants.lastUrl = historyAccount.serverIp;
        } else {
            // Error 178 from the lookup does not stop the login: it goes on with historyAccount
            // still null. Any other lookup error is returned unchanged.
            if (rm.errorCode != 178) {
                return rm;
            }
        }

        // The raw siteurl argument is passed here, not the domain that checkLoginDomain fell back
        // to.
        rm = ServerApi.getInstance().login(username, password, deviceType, deviceSpecialInfo,
                siteurl);
        LogUtil.info(logTag, "login->rm.result = %b", rm.isSuccess());
        if (rm.isSuccess()) {
            @SuppressWarnings("unchecked")
            Map<String, Object> returnMap = (Map<String, Object>) rm.body;
            if (returnMap != null) {
                UserInfo userInfo = (UserInfo) returnMap.get("profile");
                // This database name drives the cache clearing, the global params entry and the
                // database setup below, so all three point at the same user's files.
                String userDbName = userInfo.getDbFileName();
                //第一步,清理当前用户的缓存数据
                MyApplication.getInstance().clearUserCache(userDbName);

                //第二步,清理上个用户的登录状态,把属性恢复到初始化值
                PresenceManager.getInstance().reset();
                long loginTime = System.currentTimeMillis();

                // The plain password is kept on the user object because saveHistoryAccount and
                // initAuthorizeToken read it from there.
                userInfo.password = password;
                EmojiManager.getInstance().setEmojiAddress(userInfo.emojiAddress);
                Constants.setUrlInfo(userInfo.urlInfo);
                Constants.pendingCount = 2;

                //第三步,设置当前登录用户
                MyApplication.getInstance().setUser(userInfo);
                //为方便查看错误日志,将用户名输出到bugly上面
                CrashReport.setUserId(userInfo.name);

                //第四步, 将登录返回的信息进行存储
                saveLoginInfo(userDbName, userInfo.getXmlFileName(), loginTime);

                // A login from an automatic switch skips creating or opening the user database.
                if (!isAutoSwitch) {
                    AppBootstrap.initDb(userDbName, DBHelper.DB_VERSION, R.raw.uc);
                } else {
                    LogUtil.info(logTag, "login —> skip initDB");
                }

                ReturnMessage useroprs = AppFactory.getContacterDAO().saveContacter(userInfo);
                // The save result is only logged; a failed contact save does not end the login.
                LogUtil.info(logTag, "login->save userinfo result : %d", useroprs.errorCode);
                // Reloaded after the save so the cache contains the newly saved contact record of
                // the logged-in user.
                ContacterCache.getInstance().reload();

                int performCode = saveHistoryAccount(historyAccount, siteurl, userInfo, loginTime);
                // Only code 156 on a manual login rebuilds the device database and saves once
                // more. Each call already tries twice, so at most four saves happen. The result is
                // only logged.
                if (performCode == 156 && !isAutoSwitch) {
                    LogUtil.d(logTag,
                            "login -> saveOrUpdateHistoryAccount failed, will reinit device db");
                    // 保存失败时，重新初始化device库并再次保存用户信息
                    AppBootstrap.reInitDeviceDb();
                    performCode = saveHistoryAccount(historyAccount, siteurl, userInfo, loginTime);
                    LogUtil.info(logTag, "login -> saveOrUpdateHistoryAccount again, result = %d",
                            performCode);
                }

                String pushChannelURL = (String) returnMap.get("push");
                // The push channel URL is stored even when the map has no "push" entry.
                PrefsManager.getDefaultInstance().putString("push", pushChannelURL);

                // With no network, the push client is not released and the notify service is not
                // started, but the sync task below still runs.
                if (NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
                    UcacClient.releaseUCAC();
                    NotifyService.start(MyApplication.getInstance());
                }
                // The init task runs on a thread pool; login returns without waiting for it.
                startSyncTask(isAutoSwitch);

                // Success is reported even when the history account could not be saved.
                rm = new ReturnMessage(0);
            } else {
                Constants.pendingCount = 0;
                LogUtil.e(logTag, "login->return success but body(returnMap) is null!");
                // A success with no body becomes error 173 so callers do not read a null profile.
                rm.errorCode = 173;
            }
        } else {
            // The server's error message is returned as it came.
            Constants.pendingCount = 0;
        }

        long endForDebug = System.currentTimeMillis();
        LogUtil.info(logTag, "login->use time %d ms", (endForDebug - startForDebug));
        return rm;
    }

    public synchronized ReturnMessage loginWithWakeLock(String username, String password,
            String siteurl, int clientType, boolean isAutoSwitch) {
        PowerManager pm = (PowerManager) MyApplication.getInstance().getSystemService(
                Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the network login is in progress; it is
        // released after the error handling below.
        PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, logTag);
        mWakeLock.acquire();
        // The device model is sent as the device-specific information.
        ReturnMessage rm = login(username, password, siteurl, clientType, Build.MODEL,
                isAutoSwitch);
        switch (rm.errorCode) {
            // For 10152 a CustomUrlInfo body replaces the URL info, and any fetched version info
            // is marked as a forced upgrade.
            case 10152:
                if (rm.body instanceof CustomUrlInfo) {
                    Constants.setUrlInfo((CustomUrlInfo) rm.body);
                }
                Constants.NEW_VERSION = AppBootstrap.fetchVersionInfo();
                if (Constants.NEW_VERSION != null) {
                    Constants.NEW_VERSION.isForceUpgrade = true;
                }
                break;
            case 14303:
                // For 14303 an UpgradeUrlInfo body becomes the tips info; other body types are
                // ignored.
                if (rm.body instanceof UpgradeUrlInfo) {
                    Constants.setTipsInfo((UpgradeUrlInfo) rm.body);
                }
                break;
            default:
                break;
        }

        mWakeLock.release();
        return rm;
    }

    private int saveHistoryAccount(HistoryAccount historyAccount, String siteurl, UserInfo userInfo,
            long loginTime) {
        // The account is looked up by nickname: an existing record keeps its other fields and gets
        // the fields below overwritten, otherwise a new record is filled.
        ReturnMessage oprs = AppFactory.getDeviceDBHelper().queryHistoryAccount(userInfo.nickName);
        if (oprs.isSuccess()) {
            historyAccount = (HistoryAccount) oprs.body;
        } else {
            historyAccount = new HistoryAccount();
        }
        historyAccount.siteUrl = siteurl;
        historyAccount.customCode = userInfo.customCode;
        historyAccount.siteId = userInfo.siteId;
        // Taken from Constants at save time, so it reflects the cluster URL set by the lookup in
        // login.
        historyAccount.serverUrl = Constants.getBaseUrl();
        historyAccount.userAccount = userInfo.nickName;
        historyAccount.password = userInfo.password;
        historyAccount.avatarUrl = userInfo.avatarUrl;
        historyAccount.loginTime = loginTime;

        // Set on every call, including logins from an automatic switch.
        historyAccount.lastManualLoginTime = loginTime;
        int i = AppFactory.getDeviceDBHelper().saveHistoryAccount(historyAccount);

        // 保存失败时重试一次
        if (i != 0) {
            // The retry's result is returned whatever it is; for example a first 156 and then 0
            // gives 0.
            return AppFactory.getDeviceDBHelper().saveHistoryAccount(historyAccount);
        } else {
            return i;
        }
    }

    private void startSyncTask(boolean isAutoSwitch) {
        LoginInitTask loginTask = new LoginInitTask(isAutoSwitch);
        loginTask.executeOnExecutor(ThreadPools.SERIAL_THREAD_POOL);
    }

    public synchronized ReturnMessage logout() {
        // Same as logoutAndClear with a server request.
        return logoutAndClear(true);
    }

    public synchronized ReturnMessage logoutAndClear(boolean bServer) {
        // The current user is read before the caches below are cleared, because the server logout
        // needs its ids.
        Constants.pendingCount = 0;
        UserInfo userInfo = MyApplication.getInstance().getCurrentUser();

        // 清理正在显示的notification消息
        ThreadUtil.clearNotifications(MyApplication.getInstance());

        // The push client and the cloud, call and task services are stopped before the login flags
        // are reset and the server is told.
        releaseServices();

        // Turning off the auto-login flag and the per-user login state keeps the next start or
        // timeout from logging back in on its own.
        PrefsManager.getDefaultInstance().putBoolean("auto_login_app", false);
        PrefsManager.getUserInstance().putBoolean("state_is_login", false);

        ReturnMessage rm;

        // The server logout runs only when a user is known and bServer is true; otherwise the
        // result is error 176, but the local cleanup still runs.
        if (userInfo != null && bServer) {
            rm = ServerApi.getInstance().logout(userInfo.contacterId, userInfo.nickName);
            LogUtil.debug(logTag, "logout->result = %b", rm.isSuccess());
            // The offline state is set on the captured user object whatever the server returned.
            userInfo.status.state = Constants.CONTACTER_STATE_OFFLINE;
        } else {
            rm = new ReturnMessage(176);
        }

        // The local state below is cleared whether or not the server logout succeeded.
        FileTransportManager.clear();
        MyApplication.getInstance().clearCache();
        MyApplication.getInstance().clearUserCache();
        SessionListActivity.clearSessionList();

        //清除应用的badge
        BadgeUtil.addAppBadge(MyApplication.getInstance().getApplicationContext(), 0);

        // 清除应用助手数据
        BBSTaskHelper.getInstance().reset();

        LogUtil.info(logTag, "logout->user login out");
        return rm;
    }

    public ReturnMessage updatePassword(String username, String newPassword, String confirmPassword,
            String mobileCode) {
        // Error 101 unless username and both new-password fields are set; mobileCode is not
        // checked here.
        ReturnMessage rm = new ReturnMessage(101);
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(newPassword)
                && !TextUtils.isEmpty(confirmPassword)) {
            rm = ServerApi.getInstance().resetInitialPassword(username, newPassword, confirmPassword,
                    mobileCode);
            if (rm.isSuccess()) {
                UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
                if (userInfo != null) {
                    // The in-memory password is updated so later token requests send the new one.
                    userInfo.password = newPassword;
                }
                // kept encrypted, as the login screen keeps it and reads it back
                PrefsManager.getDefaultInstance().putString("last_login_user_pwd", DesCipher.encrypt(MyApplication.getInstance(), newPassword));
            }
        }
        return rm;
    }

    public ReturnMessage resetPassword(String oldPassword, String newPassword, String confirmPassword) {
        // Error 101 unless all three password fields are set; only the server compares them.
        ReturnMessage rm = new ReturnMessage(101);
        if (!TextUtils.isEmpty(oldPassword) && !TextUtils.isEmpty(newPassword)
                && !TextUtils.isEmpty(confirmPassword)) {
            rm = ServerApi.getInstance().changePassword(oldPassword, newPassword, confirmPassword);
            if (rm.isSuccess()) {
                UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
                if (userInfo != null) {
                    userInfo.password = newPassword;
                }
                // kept encrypted, as the login screen keeps it and reads it back
                PrefsManager.getDefaultInstance().putString("last_login_user_pwd", DesCipher.encrypt(MyApplication.getInstance(), newPassword));
            }
        }
        return rm;
    }

    public ReturnMessage verifyAccount(String identify, int codeType) {
        // Error 101 for an empty identifier, without a server call.
        ReturnMessage rm = new ReturnMessage(101);
        if (!TextUtils.isEmpty(identify)) {
            rm = ServerApi.getInstance().verifyAccount(identify, codeType);
        }
        return rm;
    }

    public ReturnMessage verifyCode(String identify, String code, boolean isSend2Mobile,
            int codeType) {
        // Only the identifier is checked; an empty code is still sent to the server.
        ReturnMessage rm = new ReturnMessage(101);
        if (!TextUtils.isEmpty(identify)) {
            rm = ServerApi.getInstance().verifyCode(identify, code, isSend2Mobile, codeType);
        }
        return rm;
    }

    public ReturnMessage saveCustomTags(Collection<CustomTag> customTags, boolean isDelete) {
        // Error 101 for a null or empty collection; the tags themselves are not stored locally
        // here.
        ReturnMessage rm = new ReturnMessage(101);
        if (customTags != null && customTags.size() > 0) {
            rm = ServerApi.getInstance().updateTags(customTags);
            UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
            // After a successful update, a user without detail gets an empty ContacterDetail.
            if (rm.isSuccess() && userInfo != null && userInfo.detail == null) {
                userInfo.detail = new ContacterDetail();
            }
        }
        return rm;
    }

    public ReturnMessage updateAvatar(String avatarUrl) {
        // The server is updated first; the local avatar is changed only on success, and the local
        // DAO's result is what is returned.
        ReturnMessage rm = ServerApi.getInstance().updateHeadPortrait(avatarUrl);
        if (rm.isSuccess()) {
            UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
            rm = AppFactory.getContacterDAO().updateAvatar(userInfo.contacterId,
                    avatarUrl);
        }
        return rm;
    }

    public ReturnMessage updatePersonSign(String personSign) {
        // The contact database keeps no signature column: the server's copy is the one, and it
        // comes back with the next sync of the own card.
        return ServerApi.getInstance().updatePersonSign(personSign);
    }

    public void saveLoginInfo(String dbname, String prefname, long logintime) {
        // These entries go into the application's global params in memory; the login time is what
        // isRecentLogin reads.
        ContentValues params = MyApplication.getInstance().getGlobalParams();
        params.put("global_user_dbname", dbname);
        params.put("global_user_prefname", prefname);
        params.put("global_user_logintime", Long.valueOf(logintime));
    }

    public ReturnMessage sendHeartbeat() {
        return ServerApi.getInstance().sendHeartbeat();
    }

    public synchronized void initAuthorizeToken() {
        UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
        if (userInfo == null) {
            // With no user, the call falls through to the timeout path, which may auto-login. The
            // lock is reentrant, so calling it from here is allowed.
            LogUtil.e(logTag, "initAuthorizeToken->Invalid userInfo null, Maybe current user not login!");
            processSessionTimeout();
            return;
        }

        // A token is needed only for the task, cloud disk and PBX features; with all three off
        // nothing is requested.
        if (userInfo.config != null && !userInfo.config.isTodoEnabled()
                && !userInfo.config.isCloudDiskEnabled() && !userInfo.config.isPbxEnabled()) {
            LogUtil.info(logTag, "initAuthorizeToken —> no need to uthorize");
            return;
        }

        ReturnMessage rm;
        // A missing token or one not authorized leads to a new password-grant request.
        if (userInfo.authToken == null) {
            rm = ServerApi.getInstance().requestAuthToken(userInfo.nickName,
                    userInfo.password, "password", userInfo.siteId);
        } else if (!userInfo.authToken.isAuthorized()) {
            rm = ServerApi.getInstance().requestAuthToken(userInfo.nickName,
                    userInfo.password, "password", userInfo.siteId);
        } else if (userInfo.authToken.isRetryAllowed()) {
            LogUtil.info(logTag, "initAuthorizeToken->reuse avaliable token");
            rm = new ReturnMessage(0, null, userInfo.authToken);
            userInfo.authToken.recordFailure();
        } else {
            LogUtil.info(logTag, "can't reuse token, waiting for refresh token");
            return;
        }

        if (rm.isSuccess()) {
            // The token from the reply, or the reused one, is stored on the user before the
            // services below are authorized with it.
            userInfo.authToken = (AuthTokenInfo) rm.body;
            // 云管理授权
            if (userInfo.getConfig().isCloudDiskEnabled()) {
                CloudFileManager.getInstance().authorize(userInfo.authToken);
            } else {
                // Without cloud disk access, the cloud state is set to unauthorized with code
                // 401141.
                CloudFileManager.getInstance().setAuthState(false, 401141);
            }

            // PBX授权
            if (userInfo.getConfig().isPbxEnabled()) {
                // The call service is logged out before logging in again, so the new login starts
                // from a clean session.
                CallManager.getInstance().logout();
                CallManager.getInstance().login();
            } else {
                LogUtil.info(logTag, "initAuthorizeToken->can't use pbx, config = %s", userInfo.getConfig());
            }

            // 土豆授权
            if (userInfo.getConfig().isTodoEnabled()) {
                // The task service id and the task domain are set before authorizing, so the SDK
                // has its environment when the token arrives.
                TudouManager.getInstance().setTodoServiceId(userInfo.getMsgAppValue("gnet_uc_todo_task"));
                TaskAPI.getInstance().initEnv(ServerEnv.ENV_ONLINE.getCode(), userInfo.todoTaskDomain);
                TudouManager.getInstance().authorize(userInfo.authToken, userInfo.customData);
            }

        } else {
            LogUtil.e(logTag, "initAuthorizeToken->get token failed, errorCode: %d", rm.errorCode);
        }
    }

    /**
     * Despite the name, this runs the settings center's session-timeout handling on a background
     * thread and returns at once.
     */
    public void clearCacheAsync() {
        ThreadPools.executeAsyncTask(new Runnable() {
            public void run() {
                AppFactory.getSettingsCenter().processSessionTimeout();
            }
        });
    }

    private boolean isRecentLogin() {
        // This flag is set while an automatic login runs; a login within 30 seconds counts as
        // recent only when it is not set.
        Boolean autoLogin = (Boolean) MyApplication.getInstance().getGlobalParams()
                .getAsBoolean("global_ucmobile_auto_login");
        Long lastTimeLong = (Long) MyApplication.getInstance().getGlobalParams()
                .getAsLong("global_user_logintime");
        long lastLoginTime = lastTimeLong != null ? lastTimeLong.longValue() : 0;
        // The absolute difference counts a clock change in either direction. Example: login at
        // 1,000,000 ms and now 1,020,000 ms gives 20,000 ≤ 30,000, so true; with no login time the
        // start is 0 and the gap is far larger.
        long intevalTime = Math.abs(System.currentTimeMillis() - lastLoginTime);
        return (autoLogin == null || !autoLogin.booleanValue()) && (intevalTime <= 30 * 1000);
    }

    private void releaseServices() {
        // The push client is released first, then cloud (only with permission), call and task
        // services.
        UcacClient.releaseUCAC();

        if (CloudFileManager.getInstance().hasCloudPermission()) {
            CloudFileManager.getInstance().logout(MyApplication.getInstance());
        }

        CallManager.getInstance().logout();

        TudouManager.getInstance().logout();
    }

    public synchronized boolean processSessionTimeout() {
        LogUtil.info(logTag, "processSessionTimeOut");
        // Returns true without acting after a login within the last 30 seconds.
        if (isRecentLogin()) { // 处于登录态时检查避免短时间内疯狂重复登录
            LogUtil.info(logTag, "processSessionTimeout->interval from lastlogin less than 30s");
            return true;
        }

        Boolean autoLogin = (Boolean) MyApplication.getInstance().getGlobalParams()
                .getAsBoolean("global_ucmobile_auto_login");
        // An automatic login already in progress is also treated as handled.
        if (autoLogin != null && autoLogin.booleanValue()) {
            return true;
        }

        Constants.pendingCount = 0;
        // Without stored credentials for auto-login, error 10134 is handled, which logs the user
        // out.
        if (AppBootstrap.canAutoLogin()) {
            releaseServices();
            // Channel state 1 is set before the attempt and 0 after a failure; a success leaves it
            // at 1.
            UcacClient.updateChannelState(1);
            LogUtil.info(logTag, "processSessionTimeout->canAutoLogin, try auto logining...");
            ReturnMessage rm = AppBootstrap.attemptAutoLogin(true);
            if (!rm.isSuccess()) {
                handleLoginError(rm.errorCode);
                UcacClient.updateChannelState(0);
                LogUtil.info(logTag, "processSessionTimeOut->autologin failure");
                return false;
            } else {
                // A successful login asks the message list to refresh through a local broadcast.
                BroadcastHelper.sendLocalBroadcast(new Intent("com.sellelor.uc.action.refreshMsgList"));
                LogUtil.info(logTag, "processSessionTimeOut->autologin success");
                return true;
            }
        } else {
            LogUtil.info(logTag, "processSessionTimeOut->can't AutoLogin");
            handleLoginError(10134);
        }
        return false;
    }

    private void handleLoginError(int errCode) {
        Context context = MyApplication.getInstance();
        String toastMsg = null;

        // 10437 shows a message and logs out; 1001 and 1002 do nothing; 10128 and 10134 log out
        // silently. 10152 logs out, showing a message only without version info. Any other code
        // shows the network error message and stays logged in.
        switch (errCode) {
            case 10437:
                toastMsg = context.getString(R.string.login_siteurl_undefined_msg);
                MyApplication.getInstance().loginOut();
                break;
            case 1001:
            case 1002:
                break;
            case 10128:
            case 10134:
                MyApplication.getInstance().loginOut();
                break;
            case 10152:
                if (Constants.NEW_VERSION == null) {
                    toastMsg = context.getString(R.string.client_old_version_need_update);
                } else {
                    Constants.NEW_VERSION.isForceUpgrade = true;
                }
                MyApplication.getInstance().loginOut();
                break;
            default:
                LogUtil.info(logTag, "handleLoginErrorCode->unknown errorCode = %d", errCode);
                toastMsg = context.getString(R.string.common_login_neterror_msg);
                break;
        }

        if (toastMsg != null) {
            final String text = toastMsg;
            // The message is shown 500 ms later, after the logout above has begun.
            ThreadUtil.postDelayed(new Runnable() {
                public void run() {
                    DialogHelper.showToastWithContext(text, MyApplication.getInstance(), true);
                }
            }, 500);
        }
    }

    public Contacter getUserInfo(final int contacterId) {
        Contacter userInfo = null;
        ReturnMessage rm = AppFactory.getContacterDAO().queryContacter(contacterId);
        LogUtil.debug(logTag, "getUserInfo->rm.result = %b", rm.isSuccess());
        boolean justSync = false;
        // A local contact is kept, but one with no detail, or with extension 0, level 0 and no
        // position, is fetched again from the server.
        if (rm.isSuccess()) {
            userInfo = (Contacter) rm.body;
            // The database row has no detail (extension, level, position): a contact without one
            // in memory is synced from the server.
            if (userInfo.detail == null || ((userInfo.detail.extNumber == 0) && (userInfo.detail.level == 0)
                    && (TextUtils.isEmpty(userInfo.detail.position)))) {
                justSync = true;
            }
        }

        if (!rm.isSuccess() || justSync) {
            // Reached when the local lookup failed or the detail was empty; only this one id is
            // requested.
            rm = ContactSyncManager.getInstance().getContacters(new int[] { contacterId });
            if (rm.isSuccess()) {
                // The body is the list of the asked contacts (here one).
                if ((rm.body != null) && !((java.util.List<?>) rm.body).isEmpty()) {
                    // The avatar is loaded from its URL when shown (AvatarUtil.loadAvatarFromUrl);
                    // no local copy is kept here.
                    userInfo = (Contacter) ((java.util.List<?>) rm.body).get(0);
                }
            }
            // When the sync fails, the local record, if any, is saved back unchanged.
            if (userInfo != null) {
                AppFactory.getContacterDAO().saveContacter(userInfo);
            }
        }

        // Null when neither the database nor the server had the contact.
        return userInfo;
    }

    /**
     * Holds the instance so it is built only when getInstance is first called.
     */
    private static class InstanceHolder {
        private static LoginManager INSTANCE = new LoginManager();
    }
}
