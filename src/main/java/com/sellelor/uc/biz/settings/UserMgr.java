/*
 * Manages the signed-in user's session: login, logout, password and profile changes, presence, and
 * recovery after a session timeout. Login looks up the user's cluster server, then signs in to it.
 * On success it opens the per-user database, saves the account to the device's history table,
 * connects MQ, sends presence and broadcasts the login. The static loginState and the login time
 * kept in the application's global params are shared across calls. processSessionTimeout reads
 * that login time to skip auto-login within 30 seconds of a login. The synchronized methods lock
 * on the single instance, so login, loginProxy, logout and processSessionTimeout never run at the
 * same time.
 */
package com.sellelor.uc.biz.settings;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.ContacterDAO;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterDetail;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.mq.MQConnectTask;
import com.sellelor.uc.mq.PushManager;
import com.sellelor.uc.mq.UcacClient;
import com.sellelor.uc.mq.msgsender.MessageDeliver;
import com.sellelor.uc.rest.UCClient;
import com.sellelor.uc.thrift.PresenceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class UserMgr {
    private static final String TAG = UserMgr.class.getSimpleName();

    /**
     * Eagerly created when the class loads, so getInstance never returns null and every caller
     * shares one lock for the synchronized methods.
     */
    private static final UserMgr INSTANCE = new UserMgr();

    /**
     * State of the login through this class: 0 not logged in (or failed, or logged out),
     * 1 logging in, 2 logged in.
     */
    public static volatile int loginState = 0;

    /** The one instance (what UserMgr.getInstance() is to return). */
    public static UserMgr getInstance() {
        return INSTANCE;
    }

    /**
     * 查询用户所在集群的服务地址
     */
    public ReturnMessage lookup(String userAccount, String userPwd) {
        // The site URL comes from the advanced-domain preference and is sent along with the
        // credentials so the server can pick the cluster.
        String siteUrl = PreferenceMgr.getInstance().getStringConfigValue("advanced_domain_name");
        return UCClient.getInstance().requestLookupClusterUrl(userAccount, userPwd, siteUrl);
    }

    /**
     * 登录，成功后发送登录广播并返回ReturnMessage对象
     */
    public synchronized ReturnMessage login(String userAccount, String pwd,
            boolean isSessionTimeoutAutoLogin) {
        ReturnMessage rm = null;
        if (!TextUtils.isEmpty(userAccount) && !TextUtils.isEmpty(pwd)) {
            long beginTime = System.currentTimeMillis();
            // Marks login as in progress before any network call; every failure path below sets it
            // back to 0.
            loginState = 1;
            Constants.clearCache();
            // set ClusterServerUrl
            HistoryAccount ha = null;
            rm = lookup(userAccount, pwd);
            // On lookup success the returned HistoryAccount supplies the cluster URL. Error 178
            // lets login continue with ha left null, so loginUC gets an empty site URL. Any other
            // lookup error ends the login and returns the lookup's message.
            if (rm.isSuccess()) {
                ha = (HistoryAccount) rm.body;
                Constants.setClusterServerUrl(ha.serverUrl);
            } else if (rm.errorCode != 178) {
                loginState = 0;
                return rm;
            }

            // login
            rm =
                    UCClient
                            .getInstance()
                            .loginUC(userAccount, pwd, ha != null ? ha.siteUrl : "");
            LogUtil.d(TAG, "login->rm.result = %b", rm.isSuccess());
            // A successful login must carry a map with a "profile" UserInfo; success with a null
            // body is turned into error 173.
            if (rm.isSuccess()) {
                // save last user info to local store
                @SuppressWarnings("unchecked")
                Map<String, Object> returnMap = (Map<String, Object>) rm.body;
                if (returnMap != null) {
                    // The previous user's cached data is dropped before any state of the new user
                    // is stored.
                    clearLastUserCache(userAccount);
                    long loginTime = System.currentTimeMillis();

                    UserInfo user = (UserInfo) returnMap.get("profile");
                    // The password is kept on the profile so saveOrUpdateHistoryAccount can copy
                    // it into the history record.
                    user.password = pwd;

                    Constants.setUrlInfo(user.urlInfo);
                    // The state becomes 2 before the per-user files are set up. initUserParamCache
                    // stores the login time that processSessionTimeout later compares against.
                    loginState = 2;
                    initUserParamCache(user.getDbFileName(), user.getXmlFileName(), loginTime);
                    AppBootstrap.initDb(user.getDbFileName(), 23,
                            R.raw.uc);

                    // The user is made current before being saved as a contact. The contact memory
                    // cache is built only after that save, so it includes the user's own row.
                    MyApplication.getInstance().setUser(user);

                    AppFactory.getContacterDAO().saveContacter(user);
                    ContacterMgr.getInstance().initMemoryCache();
                    saveOrUpdateHistoryAccount(ha, user, loginTime);

                    // connect mq if needed and send presence
                    if (NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
                        // MQ is connected only when the network is up and its status reads 0, but
                        // presence is sent in every successful login.
                        if (PushManager.getMQStatus() == 0) {
                            MQConnectTask.attemptConnectMQ();
                        }
                    }
                    MQConnectTask.sendPresence(true);

                    // 发送登录成功广播
                    sendLoginedBroadcast(isSessionTimeoutAutoLogin);
                    // Callers get a plain success code; the profile map is not passed back.
                    rm = new ReturnMessage(0);
                } else {
                    loginState = 0;
                    LogUtil.e(TAG, "login->return success but body(returnMap) is null!");
                    rm.errorCode = 173;
                }
            } else {
                loginState = 0;
            }


            LogUtil.i(TAG, "login->use time %d ms", System.currentTimeMillis() - beginTime);

        } else {
            // Empty account or password gives 101 without touching loginState.
            rm = new ReturnMessage(101);
        }

        return rm;
    }

    private void clearLastUserCache(String loginingUserAccount) {
        MyApplication.getInstance().clearUserCache();
    }

    /**
     * 包装login方法，登录期间持有电源锁，并处理强制升级的结果码；返回ReturnMessage对象
     */
    public synchronized ReturnMessage loginProxy(String userAccount, String pwd,
            boolean isSessionTimeoutAutoLogin) {
        PowerManager pm =
                (PowerManager) MyApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may turn off, so a background
        // login can finish.
        PowerManager.WakeLock wlock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        wlock.acquire(); // keep the CPU awake while logging in

        ReturnMessage rm = login(userAccount, pwd, isSessionTimeoutAutoLogin);
        // Code 10152 means a forced upgrade. If the body holds a CustomUrlInfo it replaces the URL
        // info, and the fetched version info is marked as forced. handleLoginErrorCode checks
        // NEW_VERSION for this code later.
        switch (rm.errorCode) {
            case 10152:
                if (rm.body instanceof CustomUrlInfo) {
                    Constants.setUrlInfo((CustomUrlInfo) rm.body);
                }
                Constants.NEW_VERSION = AppBootstrap.fetchVersionInfo();
                if (Constants.NEW_VERSION != null) {
                    Constants.NEW_VERSION.isForceUpgrade = true;
                }
                break;
            default:
                break;
        }

        wlock.release();
        return rm;
    }

    /**
     * Picks the record to update in this order: the one already stored under the user's nickName,
     * then the one returned by lookup, then a new one with an empty siteUrl. The chosen record's
     * fields are then overwritten from the profile and the current base URL.
     */
    private void saveOrUpdateHistoryAccount(HistoryAccount ha, final UserInfo user, long loginTime) {
        // save current user account into database.
        ReturnMessage rm =
                AppFactory.getDeviceDBHelper().queryHistoryAccount(user.nickName);
        if (rm.isSuccess()) {
            ha = (HistoryAccount) rm.body;
        } else if (ha == null) {
            ha = new HistoryAccount();
            ha.siteUrl = "";
        }

        ha.customCode = user.customCode;
        ha.siteId = user.siteId;
        ha.serverUrl = Constants.getBaseUrl();
        ha.userAccount = user.nickName;
        ha.password = user.password;
        ha.avatarUrl = user.avatarUrl;
        ha.loginTime = loginTime;
        // loginTime and lastManualLoginTime both get the same value here, whether or not this
        // login was automatic.
        ha.lastManualLoginTime = loginTime;

        int result = AppFactory.getDeviceDBHelper().saveHistoryAccount(ha);
        // A non-zero result triggers exactly one more save attempt; its result is not checked.
        if (result != 0) {
            AppFactory.getDeviceDBHelper().saveHistoryAccount(ha);
        }
    }

    private void sendLoginedBroadcast(boolean isSessionTimeoutAutoLogin) {
        // Receivers read the extra flag to tell a login after a session timeout from an ordinary
        // one.
        Intent intent = new Intent("com.sellelor.uc.action.login");
        intent.putExtra("extra_session_timeout_autologin",
                isSessionTimeoutAutoLogin);
        MyApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * 退出登录，断开mq和推送通道并清除缓存
     */
    public synchronized ReturnMessage logout() {
        // The state is cleared first, before the server call, so it reads as logged out even if
        // the server logout fails.
        loginState = 0;
        ReturnMessage rm = null;
        UserInfo user = MyApplication.getInstance().getCurrentUser();

        TimerUtil.endHeatbeatTask(MyApplication.getInstance());

        // The server is told of the logout only when there is a current user; otherwise the result
        // is 176. The local teardown below runs in both cases.
        if (user != null) {
            rm = UCClient.getInstance().loginout(user.contacterId, user.nickName);
            LogUtil.d(TAG, "logout->result = %b", rm.isSuccess());
            user.status.state = Constants.CONTACTER_STATE_OFFLINE;
        } else {
            rm = new ReturnMessage(176);
        }

        // logout mq and push
        MQConnectTask.cancel();
        PushManager.closeChannel(MyApplication.getInstance());
        FileTransportManager.clear();

        // clear cache
        MyApplication.getInstance().clearCache();
        MyApplication.getInstance().clearUserCache();

        // 用户退出，清除“自动登录”状态
        PreferenceMgr.getInstance().setBooleanConfigValue(
                "auto_login_app", false);

        LogUtil.i(TAG, "logout->user login out");

        return rm;
    }
    /**
     * 忘记密码后根据验证码设置新密码
     */
    public ReturnMessage forgetPwdModify(String userAccount, String pwd, String pwdAgain,
                                         String authcode) {
        ReturnMessage rm = null;
        // The auth code is not checked for emptiness and is passed to the server as is.
        if (!TextUtils.isEmpty(userAccount) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(pwdAgain)) {
            rm = UCClient.getInstance().requestForgetPwdModify(userAccount, pwd, pwdAgain,authcode);
            if (rm.isSuccess()) {
                // After the server accepts, the in-memory password and the stored
                // last_login_user_pwd both change, so later auto-logins use the new password.
                UserInfo user = MyApplication.getInstance().getCurrentUser();
                if (user != null) {
                    user.password = pwd;
                }
                PreferenceMgr.getInstance().setStringConfigValue(
                        "last_login_user_pwd", pwd);
            }
        } else {
            rm = new ReturnMessage(101);
        }
        return rm;
    }
    /**
     * 更新用户个人信息（邮箱，号码）
     * 
     * @param email 新邮箱地址
     * @param mobile 新手机号码
     * @return {@link com.sellelor.uc.base.common.ReturnMessage}
     */
    public ReturnMessage updateUserInfo(String email, String mobile) {
        ReturnMessage rm = null;
        // Both values are required, but only the mobile number is written locally. The result of
        // the local contact save replaces the server's result, so a local failure is reported even
        // when the server accepted.
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(mobile)) {
            rm = UCClient.getInstance().updateUserInfo(email, mobile);
            if (rm.isSuccess()) {
                UserInfo user = MyApplication.getInstance().getCurrentUser();
                if (user != null) {
                    if (user.detail == null) {
                        user.detail = new ContacterDetail();
                    }
                    user.mobile = mobile;
                    rm = AppFactory.getContacterDAO().saveContacter(user);
                }
            }
        } else {
            rm = new ReturnMessage(101);
        }
        return rm;
    }

    /**
     * 修改用户登录密码
     * 
     * @param oldPwd 旧密码
     * @param newPwd 新密码
     * @param pwdAgain 再次验证新密码
     * @return {@link com.sellelor.uc.base.common.ReturnMessage}
     */
    public ReturnMessage modifyPwd(String oldPwd, String newPwd, String pwdAgain) {
        ReturnMessage rm = null;
        if (!TextUtils.isEmpty(oldPwd) && !TextUtils.isEmpty(newPwd) && !TextUtils.isEmpty(pwdAgain)) {
            // Precondition: a user is signed in, since the current user is dereferenced on success
            // without a null check.
            rm = UCClient.getInstance().modifyPassword(oldPwd, newPwd, pwdAgain);
            if (rm.isSuccess()) {
                MyApplication.getInstance().getCurrentUser().password = newPwd;
                PreferenceMgr.getInstance().setStringConfigValue(
                        "last_login_user_pwd", newPwd);
            }
        } else {
            rm = new ReturnMessage(101);
        }
        return rm;
    }

    /**
     * 请求找回密码
     * 
     * @param userAccount 用户账号
     * @return {@link com.sellelor.uc.base.common.ReturnMessage}
     */
    public ReturnMessage forgotPwd(String userAccount) {
        ReturnMessage rm = null;
        if (!TextUtils.isEmpty(userAccount)) {
            rm = UCClient.getInstance().forgotPassword(userAccount);
        } else {
            rm = new ReturnMessage(101);
        }
        return rm;
    }

    /**
     * verify captcha
     * 
     * @param userName
     * @param captch
     * @param needInitAuthCode
     * @return {@link com.sellelor.uc.base.common.ReturnMessage}
     */
    public ReturnMessage verifyCaptcha(String userName, String captch, boolean needInitAuthCode) {
        ReturnMessage rm = null;
        if (!TextUtils.isEmpty(userName)) {
            rm = UCClient.getInstance().verifyCaptcha(userName, captch, needInitAuthCode);
        } else {
            rm = new ReturnMessage(101);
        }
        return rm;
    }

    public ReturnMessage completeUserInfo(Collection<CustomTag> data, boolean isSettingUpd) {
        ReturnMessage rm = null;
        // A null or empty collection gives 101 without contacting the server.
        if (data != null && data.size() > 0) {
            rm = UCClient.getInstance().completeUserInfo(data);
            UserInfo user = MyApplication.getInstance().getCurrentUser();
            // If there is no current user, the server result is returned and no tags are stored
            // locally.
            if (rm.isSuccess() && user != null) {
                // The tags live with the in-memory card (the contact database has no tag table).
                if (user.detail == null) {
                    user.detail = new ContacterDetail();
                }
                if (user.detail.customTags != null) {
                    // With isSettingUpd true, only existing tags with a matching tagId get new
                    // values, and unmatched ones in data are dropped. With it false, everything is
                    // appended, duplicates included. Example: existing {1:"a"} and data {1:"b",
                    // 2:"c"} give {1:"b"} in the first case and {1:"a", 1:"b", 2:"c"} in the
                    // second.
                    if(isSettingUpd){
                        for (CustomTag customTag : user.detail.customTags) {
                            for (CustomTag customTag2 : data) {
                                if (customTag.tagId == customTag2.tagId) {
                                    customTag.tagValue = customTag2.tagValue;
                                }
                            }
                        }
                    }else{
                        user.detail.customTags.addAll(data);
                    }
                } else {
                    user.detail.customTags = new ArrayList<CustomTag>();
                    user.detail.customTags.addAll(data);
                }
            }
        } else {
            rm = new ReturnMessage(101);
        }
        return rm;
    }

    /**
     * 更新用户的头像信息
     * @param portraitUrl
     */
    public ReturnMessage updateHeadPortrait(String portraitUrl) {
        // The local avatar row is updated only after the server succeeds, and the local update's
        // result is what gets returned.
        ReturnMessage rm = UCClient.getInstance().updateHeadPortrait(portraitUrl);
        if (rm.isSuccess()) {
            UserInfo user = MyApplication.getInstance().getCurrentUser();
            rm = AppFactory.getContacterDAO().updateAvatar(user.contacterId, portraitUrl);
        }
        return rm;
    }

    /**
     * 更新当前用户的在线状态
     */
    public void updateLoginState(int state) {
        // A state with no matching PresenceType is ignored. Otherwise the in-memory state changes
        // first, then a presence message is sent.
        PresenceType presence = PresenceType.findByValue(state);
        if (presence != null) {
            UserInfo user = MyApplication.getInstance().getCurrentUser();
            user.status.state = state;

            // 根据登录状态发送PresenceStatus消息
            MessageDeliver.sendStatusMessage(PresenceType.findByValue(state), null);
        }
    }

    /**
     * 修改个人联系人手机号码
     * @param mobileNumber
     */
    public ReturnMessage modifyMobileNumber(String mobileNumber) {
        ReturnMessage rm = null;
        if (!TextUtils.isEmpty(mobileNumber)) {
            UserInfo user = MyApplication.getInstance().getCurrentUser();
            ContacterDAO cDA = AppFactory.getContacterDAO();
            // The local save is tried at most twice. The in-memory mobile changes only when the
            // save succeeds, and a null result is mapped to -1.
            rm = saveMobile(cDA, user.contacterId, mobileNumber);
            if (!rm.isSuccess()) {
                rm = saveMobile(cDA, user.contacterId, mobileNumber);
            }

            if (rm == null) {
                rm = new ReturnMessage(-1);
            } else if (rm.isSuccess()) {
                user.mobile = mobileNumber;
            }
        } else {
            rm = new ReturnMessage(101);
        }
        return rm;
    }

    /**
     * Stores the mobile number in the contact's row (read, changed, saved back); the result of the
     * read when the contact is not in the database.
     */
    private static ReturnMessage saveMobile(ContacterDAO dao, int contacterId, String mobile) {
        // Writes the whole contact row back, so the other fields keep the values just read.
        ReturnMessage rm = dao.queryContacter(contacterId);
        if (!rm.isSuccess() || !(rm.body instanceof Contacter)) {
            return rm;
        }
        Contacter contacter = (Contacter) rm.body;
        contacter.mobile = mobile;
        return dao.saveContacter(contacter);
    }

    /**
     * 发送业务接口请求到服务端确认手机号码，成功后保存到本地
     * 
     * @param countryCode
     * @param phoneNumber
     * @return
     */
    public ReturnMessage confirmPhoneNumber(String countryCode, String phoneNumber) {
        ReturnMessage rm = null;
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(countryCode)) {
            rm = UCClient.getInstance().confirmPhoneNumber(countryCode, phoneNumber);
            if (rm.isSuccess()) {
                UserInfo user = MyApplication.getInstance().getCurrentUser();
                // Once the server confirms, the in-memory mobile changes even if the local save
                // fails. The local save's result is what the caller gets.
                rm = saveMobile(AppFactory.getContacterDAO(), user.contacterId, phoneNumber);
                if (user.detail == null) {
                    user.detail = new ContacterDetail();
                }
                user.mobile = phoneNumber;
                if (rm == null) {
                    rm = new ReturnMessage(-1);
                }
            }
        } else {
            rm = new ReturnMessage(101);
        }
        return rm;
    }

    /**
     * get user info by user id
     * 
     * @param userID
     * @return {@link com.sellelor.uc.biz.contact.Contacter}
     */
    public Contacter getUserInfo(int userID) {
        Contacter user = null;
        boolean getFromServer = false;

        // The local row is used only if it has a detail. Otherwise, or if the contact is missing,
        // the contact is fetched from the server and saved back to the database.
        ReturnMessage rm = AppFactory.getContacterDAO().queryContacter(userID);
        LogUtil.d(TAG, "getUserInfo->rm.result = %b", rm.isSuccess());
        if (rm.isSuccess()) {
            user = (Contacter) rm.body;
            // The database row has no detail (colleagues, superior): a contact without one is
            // fetched from the server.
            getFromServer = user.detail == null;
        }

        if (!rm.isSuccess() || getFromServer) {
            int[] userIDs = {userID};
            rm = UCClient.getInstance().requestUserInfo(userIDs);
            if (rm.isSuccess() && rm.body != null) {
                // The avatar is loaded from its URL when shown (AvatarUtil.loadAvatarFromUrl).
                user = (Contacter) rm.body;
            }
            // saveOrUpdate contacter to db
            AppFactory.getContacterDAO().saveContacter(user);
        }

        return user;
    }

    /**
     * get user info by user account
     * 
     * @param userAccount
     * @return {@link com.sellelor.uc.biz.contact.Contacter}
     */
    public Contacter getUserInfo(String userAccount) {
        // The account is the contact's nickName; the rows of queryAllContacters (the contacts
        // marked as the user's own) are searched one by one.
        ReturnMessage rm = AppFactory.getContacterDAO().queryAllContacters();
        LogUtil.d(TAG, "getUserInfo->rm.result = %b", rm.isSuccess());
        if (rm.isSuccess() && rm.body instanceof java.util.List) {
            // The first case-insensitive match wins. A null account matches nothing and ends in
            // the warning and a null return.
            for (Object each : (java.util.List<?>) rm.body) {
                if (each instanceof Contacter && userAccount != null
                        && userAccount.equalsIgnoreCase(((Contacter) each).nickName)) {
                    return (Contacter) each;
                }
            }
            LogUtil.w(TAG, "getUserInfo->no contacter of account %s", userAccount);
        } else {
            LogUtil.w(TAG, "getUserInfo->query contacter failure: %d",
                    rm.errorCode);
        }

        return null;
    }

    /**
     * 处理session timeout：距上次登录30秒内直接返回true；否则在满足条件时尝试自动登录，失败时处理错误码
     * 
     * @return
     */
    public synchronized boolean processSessionTimeout() {
        LogUtil.i(TAG, "processSessionTimeOut");

        // skip if the last login was within the last 30s
        boolean autoLoginResult = false;
        // The key is written by initUserParamCache at login; if it is missing, 0 is used, which
        // always counts as long ago. Example: login at t and timeout at t+12000 gives 12000 ≤
        // 30000, so true is returned without logging in again. The absolute value also covers a
        // clock set back.
        Long lastLoginTime =
                MyApplication.getInstance().getGlobalParams().getAsLong("global_user_logintime");
        if (Math.abs(System.currentTimeMillis() - (lastLoginTime != null ? lastLoginTime : 0L)) <= 30000L) {
            LogUtil.i(TAG, "processSessionTimeout->interval from lastlogin less than 30s");
            autoLoginResult = true;
        } else {
            // 判断是否满足自动登录条件
            if (AppBootstrap.canAutoLogin()) {
                // disconnect mq and recreate connect
                MQConnectTask.cancel();
                // The MQ task and the UCAC client are torn down before auto-login, so login starts
                // from disconnected channels.
                UcacClient.releaseUCAC();

                LogUtil.i(TAG, "processSessionTimeout->canAutoLogin, try auto logining...");
                // 自动登录
                ReturnMessage rm = AppBootstrap.attemptAutoLogin(true);
                // After a successful auto-login, the message list is told to refresh.
                if (rm.isSuccess()) {
                    autoLoginResult = true;
                    BroadcastUtil.sendBroadcast(new Intent("com.sellelor.uc.action.refreshMsgList"));
                    LogUtil.i(TAG, "processSessionTimeOut->autologin success");
                } else {
                    handleLoginErrorCode(rm.errorCode);
                    LogUtil.i(TAG, "processSessionTimeOut->autologin failure");
                }
            } else {
                LogUtil.i(TAG, "processSessionTimeOut->can't AutoLogin");
                // When auto-login is not allowed, the case is handled like a session timeout, code
                // 10134.
                handleLoginErrorCode(10134);
            }
        }

        return autoLoginResult;
    }

    // 对于未被处理的内部自动登录错误码，以及对于服务器端需返回给UI的错误码displayErrorCode，UI层的处理方法
    private void handleLoginErrorCode(int loginErrorCode) {
        final Context ctx = MyApplication.getInstance();
        String errorMsg = null;
        // 1001 and 1002 are ignored. 10128 and 10134 log out without a message. 10152 logs out and
        // shows a toast only when no version info is known; otherwise it lets the upgrade prompt
        // show. 10437 shows a toast and logs out. Any other code shows a network error toast and
        // stays logged in.
        switch (loginErrorCode) {
            case 1001:
            case 1002:
                break;
            case 10128:
                // clear session data
                MyApplication.getInstance().loginOut();
                break;
            case 10134:// 会话超时
                // clear session data
                MyApplication.getInstance().loginOut();
                break;
            case 10152:// 强制升级
                if (Constants.NEW_VERSION == null) {
                    errorMsg = ctx.getString(R.string.client_old_version_need_update);
                } else {
                    Constants.NEW_VERSION.canAutoPrompt = true;
                }

                // clear session data
                MyApplication.getInstance().loginOut();
                break;
            case 10437:
                errorMsg = ctx.getString(R.string.login_siteurl_undefined_msg);
                MyApplication.getInstance().loginOut();
                break;
            default:
                LogUtil.i(TAG, "handleLoginErrorCode->unknown errorCode = %d", loginErrorCode);
                errorMsg = ctx.getString(R.string.common_login_neterror_msg);
                break;
        }

        if (errorMsg != null) {
            // 延迟500ms后再弹出提示
            final String promptMsg = errorMsg;
            // The toast runs 500 ms later through TimerUtil, not on the calling thread.
            TimerUtil.execute(new Runnable() {
                @Override
                public void run() {
                    PromptUtil.showToastMessage(promptMsg, MyApplication.getInstance(), true);
                }
            }, 500);
        }
    }

    /**
     * @param pSign 签名
     */
    public ReturnMessage updatePersonSign(String pSign) {
        // Only the server keeps the signature, so the server result is returned unchanged.
        ReturnMessage rm = UCClient.getInstance().updatePersonSign(pSign);
        if (rm.isSuccess()) {
            // No signature column in the contact database: the server keeps it.
        }
        return rm;
    }


    /**
     * The login time stored here is the one processSessionTimeout reads for its 30-second window.
     */
    public void initUserParamCache(String userDbName, String userPrefName, long loginTime) {
        ContentValues paramCache = MyApplication.getInstance().getGlobalParams();
        paramCache.put("global_user_dbname", userDbName);
        paramCache.put("global_user_prefname", userPrefName);
        paramCache.put("global_user_logintime", loginTime);
    }

    public ReturnMessage sendHeartbeat() {
        return UCClient.getInstance().sendHeartbeat();
    }

    public void processNetworkChange(Context context, boolean isNetworkActived, int oldNetType,
            int netType) {
        if (isNetworkActived) {
            UserInfo user = MyApplication.getInstance().getCurrentUser();
            // isLogined is true only when a current user exists and isRegistered() returns false.
            boolean isLogined = user != null ? !user.isRegistered() : false;

            // A screen of the signed-in app (not splash, login or password recovery) is on top.
            boolean isLoginedUI =
                    DeviceUtil2.isNotExcludedActivity(MyApplication.getInstance().getTopActivity());
            // The session check runs only when the network comes up, a signed-in screen is on top,
            // and isLogined is false. It runs on a pool thread because processSessionTimeout makes
            // network calls and holds the instance lock.
            if (isLoginedUI && !isLogined) {
                ThreadPools.executeAsyncTask(new Runnable() {
                    @Override
                    public void run() {
                        UserMgr.getInstance().processSessionTimeout();
                    }
                });
            }
        }
    }
}
