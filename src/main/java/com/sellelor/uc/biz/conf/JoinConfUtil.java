/*
 * Joins a conference either inside the app through the Tang SDK or by launching a separate Tang
 * client app. joinTangConference gathers the user id, account, pcode and the host or attendee
 * password. checkClientTypeAndJoin then asks ConferenceManager for the client type on a pool
 * thread. Back on the main thread, type 2 goes to joinConfFromInnerLib; any other type reports 0
 * to the callback and launches the external client when isTangClientInstalled is true, or opens
 * its install page otherwise. The static userAccount and userIconUrl are shared between these
 * steps and overwritten on each join.
 */
package com.sellelor.uc.biz.conf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.PrefsManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.presence.PresenceManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.StatReporter;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.conf.json.ConferenceManager;
import com.sellelor.uc.thrift.PresenceType;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.ConferenceReq;
import com.cydelix.sdk.TangCallback;
import com.cydelix.sdk.TangInterface;
import com.tang.gnettangsdkui.TangSDKInstance;

public class JoinConfUtil {

    private static final String TAG = "JoinConfUtil";

    /**
     * joinTangConference sets this value, and the in-app path replaces it with the user's name;
     * because it is static, each join overwrites it.
     */
    private static String userAccount;

    private static String userIconUrl;

    /**
     * 唐x客户端可用的最低版本
     */
    private static final String MIN_TANG_CLIENT_VERSION = "1.0.97";

    /**
     * 判断是否安装唐x客户端
     */
    public static boolean isTangClientInstalled() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = MyApplication.getInstance().getPackageManager()
                    .getPackageInfo("com.cydelix.tangphone", PackageManager.GET_ACTIVITIES);
            if (null != packageInfo && !TextUtils.isEmpty(packageInfo.versionName)) {
                // A compareVersion result of 0 or more is taken to mean the installed version is
                // at least MIN_TANG_CLIENT_VERSION. A blank versionName or a package that is not
                // installed returns false.
                int v = DeviceUtil2.compareVersion(packageInfo.versionName.trim(), MIN_TANG_CLIENT_VERSION.trim());
                if (v >= 0) {
                    LogUtil.info(TAG, "isTangClientInstalled->tangclient version can be used: %s", packageInfo.versionName);
                    return true;
                } else {
                    LogUtil.info(TAG, "isTangClientInstalled->tangclient version is too old: %s", packageInfo.versionName);
                    return false;
                }
            } else {
                LogUtil.info(TAG, "isTangClientInstalled->invalid info or versionName is null: %s", packageInfo);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "isTangClientInstalled nameNotFound: " + e.getMessage());
        }

        return false;
    }

    /**
     * 通过唐x客户端加入会议
     */
    public static void joinConfFromTangClient(Context context, String action, String className, int confId, int userId,
                                              String name, String confPwd, String pcode) {
        try {
            // 直接组建intent跳转到唐x客户端
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK is needed because checkClientTypeAndJoin passes the
            // application context, and a non-activity context can only start an activity in a new
            // task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // The action argument is used as the package name of an explicit component, so no
            // resolution by action takes place.
            intent.setComponent(new ComponentName(action, className));
            intent.putExtra("pcode", pcode);
            intent.putExtra("userId", userId);
            intent.putExtra("username", name);
            intent.putExtra("password", confPwd);
            intent.putExtra("conferenceId", String.valueOf(confId));
            intent.putExtra("from", "uc");
            intent.putExtra("ucDomain", Constants.getPreferredHost());
            UserInfo currentUser = MyApplication.getInstance().getCurrentUser();
            // The icon URL is sent as null when nobody is logged in.
            intent.putExtra("icon_url", null != currentUser ? currentUser.avatarUrl : null);
            intent.setAction(Intent.ACTION_MAIN);
            context.startActivity(intent);
            // 加入会议错误率
            StatReporter.reportEvent(context, "joinmeeting", "errorcode", "true");
        } catch (Exception e) {
            // Any launch failure, such as a component that cannot be found, shows a toast and
            // reports a failed join instead of propagating.
            LogUtil.e(TAG, "joinConfFromTangClient-> join fail :" + e);
            DialogHelper.showToast(context.getString(R.string.conf_detail_quick_join_meet_fail), false);
            // 加入会议错误率
            StatReporter.reportEvent(context, "joinmeeting", "errorcode", "false");
        }

    }

    /**
     * 加入唐x会议
     */
    public static void joinTangConference(final Context context, final Conference conf, final FinishCallback<ReturnMessage> callback) {
        //获取当前登录账号的id,如果未登录,会为0
        UserInfo loginUser = MyApplication.getInstance().getCurrentUser();

        // userId stays 0 when nobody is logged in, and that also drives the isHoster password
        // choice below.
        int userId = 0;
        String tangPcode = "";
        String confPwd = "";
        int confId = conf.confId;

        if (null != loginUser) {
            userAccount = String.valueOf(loginUser.contacterId);
            tangPcode = getTangPcode();
            userId = loginUser.contacterId;
        } else {
            // Without a logged-in user, the last stored account and the value stored under
            // last_login_user_pwd are used as account and pcode.
            userAccount = PrefsManager.getUserInstance().getString("last_login_user_account");
            tangPcode = PrefsManager.getUserInstance().getString("last_login_user_pwd");
        }
        // Hosts join with hosterPwd, and everyone else uses confPwd.
        confPwd = conf.isHoster(userId) ? conf.hosterPwd : conf.confPwd;
        LogUtil.info(TAG, "joinTangConference->confName = %s, userAccount = %s, confId = %d, eventId = %d",
                conf.confName, userAccount, conf.confId, conf.eventId);
        checkClientTypeAndJoin(context, confId, userId, tangPcode, confPwd, conf, callback);
    }

    private static String getTangPcode() {
        // Reads a pcode from default preferences and falls back to a fixed default string when
        // that value is missing or empty.
        String customPcode = PrefsManager.getDefaultInstance().getString("cydelix_ad_meeting_20151026");
        if (TextUtils.isEmpty(customPcode)) {
            customPcode = "DEFAULT_PCODE_PLACEHOLDER";
        }
        return customPcode;
    }


    private static void checkClientTypeAndJoin(final Context context, final int confId, final int userId,
                                               final String tangPcode, final String confPwd, final Conference conf, final FinishCallback<ReturnMessage> callback) {
        // Running on COMMON_THREAD_POOL instead of AsyncTask's default serial executor keeps the
        // client-type request from waiting behind other tasks.
        new AsyncTask<Void, Void, ReturnMessage>() {
            @Override
            protected ReturnMessage doInBackground(Void... params) {
                return getClientType(params);
            }

            @Override
            protected void onPostExecute(ReturnMessage result) {
                handleClientType(result);
            }

            protected ReturnMessage getClientType(Void... params) {
                return ConferenceManager.getInstance().requestClientType();
            }

            protected void handleClientType(ReturnMessage result) {
                // A null result or one without a body counts as failure: the callback gets -1, a
                // toast is shown and no join is attempted.
                if ((null == result) || !result.hasBody()) {
                    LogUtil.e(TAG, "getClientType invalid request");
                    if (null != callback) {
                        callback.onFinish(new ReturnMessage(-1));
                    }
                    DialogHelper.showToast(context.getString(R.string.conf_detail_quick_join_meet_fail), true);
                    return;
                }

                // The body is unboxed as an Integer. A value of 2 selects the in-app SDK, and any
                // other value selects the external client.
                int clientType = (int) result.body;
                LogUtil.info(TAG, "clientType: " + clientType);

                UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
                if (clientType == 2) { // 使用内部sdk加入
                    // The email comes from the user's tag_u_email custom tag and stays empty when
                    // there is no user, no detail or no tag.
                    String wemail = "";
                    if (null != userInfo) {
                        userAccount = userInfo.name;
                        userIconUrl = userInfo.avatarUrl;
                        CustomTag customTag = null;
                        if (userInfo.detail != null) {
                            customTag = userInfo.detail.findCustomTag("tag_u_email");
                        }
                        if (null != customTag) {
                            wemail = customTag.tagValue;
                        }

                    }
                    joinConfFromInnerLib(context, confId, userId, userAccount, conf.hosterId, confPwd, userIconUrl, false, wemail, callback);
                } else {
                    if (null != callback) {
                        // Success is reported before the external client is launched or the
                        // install page is opened, so the callback does not reflect the outcome of
                        // the launch.
                        callback.onFinish(new ReturnMessage(0));
                    }
                    if (isTangClientInstalled()) {
                        joinConfFromTangClient(MyApplication.getInstance(), "com.cydelix.tangphone", "com.cydelix.tangphone.MainActivity", confId, userId, userAccount, tangPcode, confPwd);
                    } else {
                        IntentUtil.openTangClientInstall(context, conf);
                    }
                }
            }

        }.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new Void[]{});

    }

    /**
     * 通过sdk的内部库加入会议
     *
     * @param email         邮箱
     */
    public static void joinConfFromInnerLib(final Context context, final int confId, final int userId, String name, int hostId, String confPwd, String iconUrl, boolean showInputName,
                                            String email, final FinishCallback<ReturnMessage> callback) {
        // If the SDK already holds a conference, the callback gets -1 at once. The join stops only
        // when the user's presence is Call; otherwise it continues, and the join result below may
        // call the callback again.
        if (TangSDKInstance.getInstance().isConferenceCreated()) {
            PresenceType userPresence = PresenceManager.getInstance().getPresence(MyApplication.getInstance().getAppUserId());
            if (callback != null) {
                callback.onFinish(new ReturnMessage(-1));
            }
            if (userPresence == PresenceType.Call) { // 已经在通话场景，不允许加入会议
                DialogHelper.showAlertMessage(null, context.getString(R.string.call_in_call_instance_cannot_start_conf), context);
                return;
            }
        }

        TangInterface.showMinimzeFucBtn(TangInterface.MeetingMinimze.YES);
        ConferenceReq conferenceReq = new ConferenceReq("" + userId, name, confPwd, iconUrl);
        conferenceReq.setConferenceId(String.valueOf(confId));
        conferenceReq.setUcDomain(Constants.getPreferredHost());
        conferenceReq.setShowInputName(showInputName);
        conferenceReq.setFrom("uc");
        conferenceReq.setEmail(email);
        conferenceReq.setShowInvite(true);
        conferenceReq.setInvitationType(TangInterface.InvitationType.GNET_ADDRESS_BOOK);
        // A PSTN call number is set only when a non-empty local_number is stored in settings.
        String clientNumber = AppFactory.getSettingsDAO().getStringValue("local_number");
        if (!StringUtil2.isEmpty(clientNumber)) {
            conferenceReq.setPstnCallNumber(clientNumber);
        }
        try {
            TangInterface.joinConference(context, conferenceReq, new TangCallback<String>() {
                @Override
                public void onCallback(BaseResp<String> resp) {
                    // A null response counts as a failed join: the callback gets -1 and a failure
                    // statistic is reported.
                    if (resp == null) {
                        if (callback != null) {
                            callback.onFinish(new ReturnMessage(-1));
                        }
                        // 加入会议错误率,
                        StatReporter.reportEvent(context, "joinmeeting", "errorcode", "false");
                        return;
                    }

                    LogUtil.info(TAG, "joinConfFromInnerLib result: " + resp.getResult() + ", errCode: " + resp.getErrorCode() + ", errMsg: " + resp.getErrorMessage());
                    if (!resp.getResult()) {
                        if (callback != null) {
                            callback.onFinish(new ReturnMessage(-1));
                        }

                        int errCode = resp.getErrorCode();
                        // Error 50710 triggers a state update for this conference through the
                        // conference DAO on a pool thread, which keeps database work off the
                        // callback thread. A failed update is only logged, and no failure
                        // statistic is reported for this code.
                        if (errCode == 50710) {
                            Runnable updateState = new Runnable() {
                                @Override
                                public void run() {
                                    ReturnMessage updateRsp = AppFactory.getConferenceDAO().updateConfState(confId, 0L, 1);
                                    if (updateRsp == null || !updateRsp.isSuccess()) {
                                        LogUtil.e(TAG, "update gnet state failed");
                                    }
                                }
                            };
                            ThreadPools.executeAsyncTask(updateState);
                        } else if (50746 == errCode) { // 外网手机号不能通过APP主动加入电话呼入会议
                            DialogHelper.showToastWithContext(context.getString(R.string.call_out_conf_notallow_mobile), context, true);
                            // Returning right after the toast means neither the failure statistic
                            // nor the server error message is shown for this code.
                            return;
                        } else {
                            StatReporter.reportEvent(context, "joinmeeting", "errorcode", "false");
                        }

                        // For the remaining failures, including 50710, the server's error message
                        // is shown when it is not empty.
                        if (!StringUtil2.isEmpty(resp.getErrorMessage())) {
                            DialogHelper.showToast(resp.getErrorMessage(), true);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFinish(new ReturnMessage(0));
                        }
                        // 加入会议错误率,
                        StatReporter.reportEvent(context, "joinmeeting", "errorcode", "true");
                    }
                }
            });
        } catch (Exception e) {
            // An exception from joinConference is only logged, and the callback is not notified in
            // that case.
            LogUtil.e(TAG, "Join conference from lib failed: " + e);
        }
    }

}
