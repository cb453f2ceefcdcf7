/*
 * Implements settings operations behind the settings screens. Server-backed ones, such as access
 * type, settings fetch, app list, calendar bind info and Exchange sync info, call the server first
 * and mirror successful results locally. Local ones write one key through the settings DAO, retry
 * once if the first write fails, and return the second result. The instance holds a phone number
 * between setPhoneNumber and confirmPhoneNumber, so they must be called in that order on the same
 * object. Clearing chats moves the session-sync time past the newest message before deleting
 * messages and sessions.
 */
package com.sellelor.uc.biz.settings;

import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.api.conf.ConfApi;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.PrefsManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.DeviceDBHelper;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.CalendarSyncHelper;
import com.sellelor.uc.biz.appcenter.TudouManager;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.msgmgr.Message;

import java.util.List;

/**
 * 设置相关的业务逻辑处理类<br>
 */
public class SettingsHelper {

    private static final String TAG = "SettingsHelper";

    /**
     * 待确认的手机号码(setPhoneNumber), sent by confirmPhoneNumber
     */
    private String phoneNumber;

    /**
     * 更新接入方式
     * 
     * @param accessType 接入方式
     * @return ReturnMessage
     */
    public ReturnMessage setAccessType(final int accessType) {
        // The local access_type is written only after the server accepts the change; a server
        // failure leaves it untouched.
        final ReturnMessage result = ServerApi.getInstance().updateAccessType(accessType);
        if (result.isSuccess()) {
            AppFactory.getSettingsDAO().setIntValue("access_type", accessType);
        }
        return result;
    }

    /**
     * 设置消息震动开关状态
     * 
     * @param vibrateSwitch 振动开关状态
     * @return ReturnMessage
     */
    public ReturnMessage setVibrateSwitch(final boolean vibrateSwitch) {
        // A failed write is retried once, and the second result is returned whether or not it
        // succeeds.
        ReturnMessage result = AppFactory.getSettingsDAO().setBooleanValue("msgnotice_vibrate_switch", vibrateSwitch);
        if (!result.isSuccess()) {
            result = AppFactory.getSettingsDAO().setBooleanValue("msgnotice_vibrate_switch", vibrateSwitch);
        }
        return result;
    }

    /**
     * 设置消息声音开关状态
     * 
     * @param soundSwitch 声音开关状态
     * @return ReturnMessage
     */
    public ReturnMessage setSoundSwitch(final boolean soundSwitch) {
        ReturnMessage result = AppFactory.getSettingsDAO().setBooleanValue("msgnotice_sound_switch", soundSwitch);
        if (!result.isSuccess()) {
            result = AppFactory.getSettingsDAO().setBooleanValue("msgnotice_sound_switch", soundSwitch);
        }
        return result;
    }

    /**
     * 设置待确认的手机号码
     */
    public void setPhoneNumber(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * 确认手机号码: sends the number given to setPhoneNumber with this country code and stores it
     * in the user's card.
     */
    public ReturnMessage confirmPhoneNumber(final String countryCode) {
        // Sends null as the number if setPhoneNumber was never called on this instance.
        return UserMgr.getInstance().confirmPhoneNumber(countryCode, phoneNumber);
    }

    /**
     * 设置消息提示音
     * 
     * @param type 提示音
     * @return ReturnMessage
     */
    public ReturnMessage setSoundType(final int type) {
        ReturnMessage result = AppFactory.getSettingsDAO().setIntValue("msgnotice_sound", type);
        if (!result.isSuccess()) {
            result = AppFactory.getSettingsDAO().setIntValue("msgnotice_sound", type);
        }
        return result;
    }

    /**
     * 设置聊天界面字体大小
     * 
     * @param fontSize 字体大小
     * @return ReturnMessage
     */
    public ReturnMessage setChatFontSize(final int fontSize) {
        ReturnMessage result = AppFactory.getSettingsDAO().setIntValue("chat_fontsize", fontSize);
        if (!result.isSuccess()) {
            result = AppFactory.getSettingsDAO().setIntValue("chat_fontsize", fontSize);
        }
        return result;
    }

    /**
     * 设置本机号码
     * 
     * @param localNumber 号码
     * @return ReturnMessage
     */
    public ReturnMessage setLocalNumber(final String localNumber) {
        ReturnMessage result = AppFactory.getSettingsDAO().setStringValue("local_number", localNumber);
        if (!result.isSuccess()) {
            result = AppFactory.getSettingsDAO().setStringValue("local_number", localNumber);
        }
        return result;
    }

    /**
     * 获取本机号码
     * 
     * @param containCountryCode 是否包含国家码
     * @return String 本机号码
     */
    public String getLocalNumber(final boolean containCountryCode) {
        // With containCountryCode, the two strings are joined with nothing between them; for
        // example "+1" and "5550100" give "+15550100". An empty local number returns null before
        // any joining.
        String countryCode = AppFactory.getSettingsDAO().getStringValue("local_countrycode");
        String localNumber = AppFactory.getSettingsDAO().getStringValue("local_number");
        if (TextUtils.isEmpty(localNumber)) {
            return null;
        }
        if (containCountryCode) {
            localNumber = countryCode + localNumber;
        }
        LogUtil.info(TAG, "getLocalNumber: " + localNumber);
        return localNumber;
    }

    /**
     * 设置本机号码的国家码
     * 
     * @param localCountryCode 国家码
     * @return ReturnMessage
     */
    public ReturnMessage setLocalCountryCode(final String localCountryCode) {
        ReturnMessage result = AppFactory.getSettingsDAO().setStringValue("local_countrycode", localCountryCode);
        if (!result.isSuccess()) {
            result = AppFactory.getSettingsDAO().setStringValue("local_countrycode", localCountryCode);
        }
        return result;
    }

    /**
     * 取得最后一次选择的国家码
     * 
     */
    public String getLastCountryCode() {
        // Lookup order is the last chosen code, then the local country code, then "+86" when both
        // are empty.
        String lastCountryCode = AppFactory.getSettingsDAO().getStringValue("last_country_code");//如果用户选择过，那么就使用用户最后一次选择的国家码
        if (TextUtils.isEmpty(lastCountryCode)) {
            lastCountryCode = AppFactory.getSettingsDAO().getStringValue("local_countrycode");//如果用户没有改过，或者没有选择过，使用本地国家码
            if (TextUtils.isEmpty(lastCountryCode)) {
                lastCountryCode = "+86";//如果连本地国家码也没有的话，那么国家码默认给一个+86
            }
        }
        return lastCountryCode;
    }

    /**
     * 设置外放或耳机模式
     * 
     * @param earphoneSwitch 若为true，则用耳机模式打开；为false，则用外放模式打开
     * @return ReturnMessage
     */
    public ReturnMessage setEarphoneSwitch(final boolean earphoneSwitch) {
        ReturnMessage result = AppFactory.getSettingsDAO().setBooleanValue("chat_earphone_switch", earphoneSwitch);
        if (!result.isSuccess()) {
            result = AppFactory.getSettingsDAO().setBooleanValue("chat_earphone_switch", earphoneSwitch);
        }
        // The in-memory flag and the audio mode change only after the value is stored, so they
        // match what was saved.
        if (result.isSuccess()) {
            Constants.EARPHONE_SWITCH = earphoneSwitch;
            TudouManager.getInstance().updateEarphoneMode(earphoneSwitch);
        }
        return result;
    }

    /**
     * 获取配置参数
     * 
     * @return rm.body contain all settings
     */
    public ReturnMessage fetchSettings() {
        // On success every returned value is stored and the current user is marked settingsLoaded.
        // Then alert_interval_time is copied into the user config and dnpush_pconline is cached
        // and broadcast, each only when present.
        final ReturnMessage rm = ServerApi.getInstance().fetchSettings();
        if (rm.isSuccess()) {
            final ContentValues config = (ContentValues) rm.body;
            AppFactory.getSettingsDAO().setValuesFromMap(config);
            final UserInfo loadedUser = MyApplication.getInstance().getCurrentUser();
            if (loadedUser != null) {
                loadedUser.settingsLoaded = true;
            }

            if (config.containsKey("alert_interval_time")) {
                int alertInterTime = config.getAsInteger("alert_interval_time");
                final UserInfo user = MyApplication.getInstance().getCurrentUser();
                if (user != null && user.config != null) {
                    user.config.alertIntervalTime = alertInterTime;
                }
            }

            if (config.containsKey("dnpush_pconline")) {
                int dnPushPcOnline = config.getAsInteger("dnpush_pconline");
                MyApplication.getInstance().pushToCache("dnpush_pconline", dnPushPcOnline);
                BroadcastHelper.sendLocalBroadcast(new Intent("com.sellelor.uc.action.dn_push_pc_online_notify"));
            }
        }
        return rm;
    }

    /**
     * 清除所有聊天记录
     * 
     * @return ReturnMessage
     */
    public ReturnMessage clearAllChatMsg() {

        // find last message
        ReturnMessage msgResult = AppFactory.getMessageDAO().queryLastMsg(0L);
        // If the newest message is at 1000 and the last session sync is at 900, the sync time
        // becomes 1001. If it is already 1200, it is left alone.
        if (msgResult.isSuccess()) {
            long timeMS = ((Message) msgResult.body).timestamp;
            if (timeMS >= PrefsManager.getUserInstance().getLong("last_sessionsync_time")) {
                PrefsManager.getUserInstance().putLong("last_sessionsync_time", timeMS + 1);
                LogUtil.info(TAG, "clearAllChatMsg->update last_session_sync_time: %d", timeMS);
            }
        }
        // clear all message
        ReturnMessage result = AppFactory.getMessageDAO().deleteAllMessages();
        // Both deletes are retried once on failure. The method returns the first message-delete
        // result, and session-delete results are not returned.
        if (!result.isSuccess()) {
            AppFactory.getMessageDAO().deleteAllMessages();
        }

        // clear session info
        if (!AppFactory.getSessionInfoDAO().deleteAllSessions().isSuccess()) {
            AppFactory.getSessionInfoDAO().deleteAllSessions();
        }

        // send refresh message list broadcast
        BroadcastHelper.sendLocalBroadcast(new Intent("com.sellelor.uc.action.refreshMsgList"));

        return result;
    }

    /**
     * 获取国家码列表
     * 
     * @param forecast 查询参数
     */
    public List<CountryCode> getCountryCodes(final boolean forecast) {
        // Country codes come from the local device database, not the server.
        final DeviceDBHelper dbHelper = DeviceDBHelper.getInstance(MyApplication.getInstance());
        return dbHelper.queryCountryCodeList(forecast);
    }

    public ReturnMessage uploadLog(final String logUrl, final String content, final String phoneNumber) {
        return ServerApi.getInstance().uploadLog(logUrl, content, phoneNumber);
    }

    /**
     * 同步应用（工作台）信息
     */
    public ReturnMessage syncAppInfos() {
        ReturnMessage rm = ServerApi.getInstance().fetchAppList();
        if (rm.isSuccess() && rm.body != null) {
            // All apps are saved first, then each non-null entry also updates the in-memory
            // AppInfoManager by its appId.
            List<AppInfo> apps = (List<AppInfo>) rm.body;
            AppFactory.getAppInfoDAO().saveAppInfos(apps);
            for (AppInfo app : apps) {
                if (app != null) {
                    AppInfoManager.getInstance().updateAppInfo(app.appId, app);
                }
            }
        }

        return rm;
    }

    /**
     * A failed or empty bind request stores an unbound CalendarAccount(false), so earlier bind
     * info is replaced either way, and initCalendarId runs after both outcomes. Without a current
     * user nothing changes.
     */
    public void loadBindInfo() {
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        if (user != null) {
            ReturnMessage rm = ConfApi.getInstance().requestBindInfo(user.contacterId, user.loginSessionID);
            CalendarAccount account;
            if (rm.isSuccess() && rm.body != null) {
                account = (CalendarAccount) rm.body;
                MyApplication.getInstance().setBindInfo(account);
            } else {
                account = new CalendarAccount(false);
                MyApplication.getInstance().setBindInfo(account);
            }
            CalendarSyncHelper.initCalendarId();
        } else {
            LogUtil.error(TAG, "getAccountBindInfo failed with invalid user info");
        }
    }

    /**
     * Only the first entry is used. When it has an external id, the conference object and its
     * stored row get that id and sync time. The server result is returned whatever happened.
     */
    public ReturnMessage fetchExchangeSyncInfo(Conference conference) {
        long[] eventIds = new long[] { conference.eventId};
        ReturnMessage rm = ConfApi.getInstance().requestGetExchangeSyncInfo(eventIds);

        //如果成功，则应当更新externalId
        if ((rm != null) && (rm.isSuccess()) && (rm.body != null)) {
            EventSyncInfo[] data = (EventSyncInfo[]) rm.body;
            if (data.length > 0) {
                EventSyncInfo eventSyncInfo = data[0];
                if (eventSyncInfo.hasExternalId()) {
                    conference.externalId = eventSyncInfo.externalId;
                    conference.lastSyncDate = eventSyncInfo.syncTime;
                    LogUtil.info(TAG, "requestGetExchangeSyncInfo->, conference.externalId=%s ", conference.externalId);
                    //更新externalId到数据库中
                    saveSyncInfo(conference.eventId, conference.externalId, conference.lastSyncDate);
                } else {
                    LogUtil.info(TAG, "requestGetExchangeSyncInfo-> return null.not update db. ");
                }
            } else {
                LogUtil.info(TAG, "requestGetExchangeSyncInfo-> success,but rm.body is null");
            }
        }

        return rm;
    }

    /**
     * Stores the Exchange id and sync time in the conference's row (read, changed, saved back);
     * nothing when the conference is not stored.
     */
    private static void saveSyncInfo(long eventId, String externalId, long lastSyncTime) {
        ReturnMessage rm = AppFactory.getConferenceDAO().queryConference(eventId);
        if (rm.isSuccess() && rm.body instanceof Conference) {
            Conference stored = (Conference) rm.body;
            stored.externalId = externalId;
            stored.lastSyncDate = lastSyncTime;
            AppFactory.getConferenceDAO().saveConference(stored);
        }
    }

    /**
     * The stored row is updated even when the server request fails; the server result is what is
     * returned.
     */
    public ReturnMessage saveExchangeSyncInfo(long eventId, String externalId, long lastSyncTime) {
        //通知服务器保存同步信息
        ReturnMessage ret = ConfApi.getInstance().requestSetExchangeSyncInfo(eventId, externalId);

        LogUtil.info(TAG, " requestSetExchangeSyncInfo->  save externalId to db.");
        //保存externalId
        saveSyncInfo(eventId, externalId, lastSyncTime);

        return ret;
    }

}
