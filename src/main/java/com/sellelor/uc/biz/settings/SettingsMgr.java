/*
 * Keeps the user's settings in step between the server and a local settings store, through one
 * shared instance. Server-backed settings call UCClient first and write the local key only when
 * that call succeeds, so a failed upload leaves the stored value as it was. Purely local settings
 * write straight to the settings DAO and, if that write fails, try once more and return the second
 * attempt's result. Other methods pull the full settings map or the app list from the server into
 * local storage, and clear local chat data while moving the session sync time forward.
 */
package com.sellelor.uc.biz.settings;

import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.DeviceDBHelper;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.rest.UCClient;

import java.util.List;

public class SettingsMgr
{
    private final static String TAG = SettingsMgr.class.getSimpleName();

    /**
     * Created when the class loads, and getInstance hands out this same object. The class holds no
     * other instance fields, so all settings state lives in the DAOs and preferences it calls.
     */
    private static final SettingsMgr INSTANCE = new SettingsMgr();

    /** The one instance (what SettingsMgr.getInstance() is to return). */
    public static SettingsMgr getInstance()
    {
        return INSTANCE;
    }
    
    /**
     * 上传接入方式到服务器，成功后更新本地
     * @param accessType
     * @return ReturnMessage , successful or failure 
     */
    public ReturnMessage updateAccessType(int accessType)
    {
        
        // The server is asked first. The local "access_type" key is written only on success, and
        // the server's ReturnMessage is returned whatever the local write gives.
        ReturnMessage rm = UCClient.getInstance().updateAccessType(accessType);
        
        if(rm.isSuccess())
        {
            AppFactory.getSettingsDAO().setIntValue("access_type", accessType);
        }
        return rm;
    }
 
    /***
     * 上传呼叫转移开关状态到服务器，成功后更新本地
     * @param callForwardState
     * @return ReturnMessage , successful or failure
     */
    public ReturnMessage updateCallForwardState(boolean callForwardState)
    {
        ReturnMessage rm  = UCClient.getInstance().updateCallForwardState(callForwardState);

        if(rm.isSuccess())
        {
            // On success the error code is set to 0 before returning, so callers reading errorCode
            // see zero. The result of the local switch write is not checked.
            rm.errorCode = 0;
            AppFactory.getSettingsDAO().setBooleanValue("callfor_switch", callForwardState);
        }
        return rm;
    }
    /**   
     * 上传指定状态下的呼叫转移号码到服务器，成功后更新本地
     * @param callForwardState
     * @param callForwardNumber
     * @return ReturnMessage , successful or failure
     */
    public ReturnMessage updateCallForwardNumber( String callForwardState,String callForwardNumber)
    {
        String key;

		ReturnMessage rm = new ReturnMessage();
        // Maps the state name to its local key, so "busy" gives "callfor_busy_number". Any other
        // value, null included, falls through to the talking-number key.
        if("online".equals(callForwardState))
        {
            key = "callfor_online_number";
        }
        else if("busy".equals(callForwardState))
        {
            key = "callfor_busy_number";
        }
        else if("offline".equals(callForwardState))
        {
            key = "callfor_offline_number";
        }
        else if("away".equals(callForwardState))
        {
            key = "callfor_away_number";
        }
        else   // calls
        {
            key = "callfor_talking_number";
        }

    	// A null or empty state skips the server and returns a fresh ReturnMessage with errorCode
    	// 101. Any other unmatched state, such as "calls", is still sent to the server and stored
    	// under the talking key.
    	if(!TextUtils.isEmpty(callForwardState))
    	{
    		rm  = UCClient.getInstance().updateCallForwardNumber(callForwardState,callForwardNumber);
    		if(rm.isSuccess())
    		{
    			// After the server accepts the number, the local write's ReturnMessage replaces
    			// the server's. The caller therefore sees the outcome of the local store, after
    			// one retry if the first write failed.
    			rm = AppFactory.getSettingsDAO().setStringValue(key, callForwardNumber);
    			
    			if(!rm.isSuccess())
                {
                    rm = AppFactory.getSettingsDAO().setStringValue(key, callForwardNumber);
                }
    		}
    	}
    	else
    	{
    	    rm.errorCode = 101;
    	}
    	return rm;
    }

    
    /**
     * 振动提示状态
     * @param vibrateState
     * @return ReturnMessage , successful or failure
     */
    public ReturnMessage updateVibratePromptState(boolean vibrateState)
    {
        // Local only, with no server call. The write is tried at most twice, and the caller gets
        // the last attempt's result, success or failure.
        ReturnMessage rm = AppFactory.getSettingsDAO().setBooleanValue("msgnotice_vibrate_switch", vibrateState);
        if(!rm.isSuccess())
        {
            rm = AppFactory.getSettingsDAO().setBooleanValue("msgnotice_vibrate_switch", vibrateState);
        }
        return rm;
    }
    /**
     * 声音提示状态
     * @param voiceState 声音提示状态
     * @return ReturnMessage , successful or failure
     */
    public ReturnMessage updateVoicePromptState( boolean voiceState)
    {
        // Follows the same local write-then-retry-once pattern as the vibrate switch.
        ReturnMessage rm = AppFactory.getSettingsDAO().setBooleanValue("msgnotice_sound_switch", voiceState);
        if(!rm.isSuccess())
        {
            rm = AppFactory.getSettingsDAO().setBooleanValue("msgnotice_sound_switch", voiceState);
        }
        return rm;
    }
    /**
     * 声音提示类型
     * @param voice 铃声类型
     * @return ReturnMessage , successful or failure
     */
    public ReturnMessage updateVoicePromptType(int voice)
    {
        // Follows the same pattern for the ringtone value; the int is stored as given, with no
        // range check.
        ReturnMessage rs = AppFactory.getSettingsDAO().setIntValue("msgnotice_sound", voice);
        if(!rs.isSuccess())
        {
            rs = AppFactory.getSettingsDAO().setIntValue("msgnotice_sound",voice);
        }
        return rs;
    }
    
    /**
     * 删除消息是否同步服务器
     * @return ReturnMessage , successful or failure
     */
    public ReturnMessage updateMsgDelSyncServerState(boolean SyncServerState){
    	return null;
    }
    /**
     * 修改聊天界面的字体大小
     * @param fontSize
     * @return ReturnMessage , successful or failure
     */
    public ReturnMessage updateChatFontSize(int fontSize)
    {
        // The font size is stored as given, and the retry follows the pattern above.
        ReturnMessage rm = AppFactory.getSettingsDAO().setIntValue("chat_fontsize", fontSize);
        if(!rm.isSuccess())
        {
            rm = AppFactory.getSettingsDAO().setIntValue("chat_fontsize", fontSize);
        }
        return rm;
    }
    
      
    /**
     * 添加本机号码
     * @param phoneNum
     * @return ReturnMessage , successful or failure
     */
    public ReturnMessage updateLocalNumber(String phoneNum){
    	// The number is stored as a string exactly as passed. getLocalNumber later reads it back
    	// under the same key.
    	ReturnMessage rm = AppFactory.getSettingsDAO().setStringValue("local_number", phoneNum);
        if(!rm.isSuccess())
        {
            rm = AppFactory.getSettingsDAO().setStringValue("local_number", phoneNum);
        }
        
        return rm;
    
    }

	/**
	 * 获取本机号码
	 * 
	 * @param hasCountryCode
	 *            是否包含国家码
	 * @return 本机号码，未设置时返回null
	 */
	public String getLocalNumber(boolean hasCountryCode)
	{
		String phoneNum = null;
		// Both values are read with getNumValue. When hasCountryCode is true they are joined with
		// no separator, so country code "86" and number "12345" give "8612345".
		String countryCode = AppFactory.getSettingsDAO().getNumValue("local_countrycode");
		String localNumber = AppFactory.getSettingsDAO().getNumValue("local_number");
		// The result depends only on the local number. If that number is empty, null is returned
		// whatever the country code holds.
		if (!TextUtils.isEmpty(localNumber))
		{
			phoneNum = (hasCountryCode ? (countryCode + localNumber) : localNumber);
			LogUtil.i(TAG, "getLocalNumber: " + phoneNum);
		}
		return phoneNum;
	}

    /**
     * 添加手机国家码
     * @param countryCode
     * @return ReturnMessage , successful or failure
     */
    public ReturnMessage updateLocalCountryCode(String countryCode){
        // This is stored under "local_countrycode", the key that getLocalNumber prepends to the
        // number.
        ReturnMessage rm = AppFactory.getSettingsDAO().setStringValue("local_countrycode", countryCode);
        if(!rm.isSuccess())
        {
            rm = AppFactory.getSettingsDAO().setStringValue("local_countrycode", countryCode);
        }
        
        return rm;
    }
    /**
     * 通话过程中耳机开关状态
     * @param earpohone
     * @return ReturnMessage , successful or failure
     */
   
    public ReturnMessage updateEarphoneState(boolean earpohone){
    	ReturnMessage rm = AppFactory.getSettingsDAO().setBooleanValue("chat_earphone_switch", earpohone);
        if(!rm.isSuccess())
        {
            rm = AppFactory.getSettingsDAO().setBooleanValue("chat_earphone_switch", earpohone);
        }
        if(rm.isSuccess())
        {
        	// The stored switch is copied into a shared static in Constants only after a write has
        	// succeeded. This keeps the in-memory value from running ahead of storage.
        	Constants.EARPHONE_SWITCH=earpohone;
        }
        return rm;
    }
    /**
     * 设置语言，中文/英文
     * @param langType
     * @return ReturnMessage , successful or failure
     */
    public ReturnMessage udpateLanguageType(int langType){
    	return null;
    }
    /**
     * 设置是否允许与会者邀请人
     * 先上传到服务器
     * 然后更新本地
     * @param isAllowPartInvite
     * @return ReturnMessage , successful or failure
     */
   public ReturnMessage updateConfPartInviteState(boolean isAllowPartInvite)
    {
    	ReturnMessage rm;
        // Unlike updateAccessType, this method does not pass a server failure through. It replaces
        // the failure with a new ReturnMessage(-1), so the server's own error details are dropped.
        ReturnMessage rm1 = UCClient.getInstance().updateAllowConfPartInviteState(isAllowPartInvite);
        if(rm1.isSuccess())
        {
        	rm = AppFactory.getSettingsDAO().setBooleanValue("allow_part_invite_switch", isAllowPartInvite);
            if(!rm.isSuccess())
            {
                rm = AppFactory.getSettingsDAO().setBooleanValue("allow_part_invite_switch", isAllowPartInvite);
            }
            
        }
        else
        {
        	rm= new ReturnMessage(-1);
        }
    	return rm;
    }
    /**
     * 设置会议成员变化提醒
     * @param usermemberPrompt
     * @return ReturnMessage , successful or failure
     */
    public ReturnMessage updateMemberPromptState(boolean usermemberPrompt){
    	return null;
    }
   
    /***
     * 从服务器获取最新的设置参数，并更新到本地数据库
     * @return
     */
    public ReturnMessage syncSettingInfo()
    {
        ReturnMessage rm = UCClient.getInstance().requestSettingsMap();
        if(rm.isSuccess())
        {
            // The body of a successful reply is cast to ContentValues and written to local
            // settings in one call. The result of that write is not checked, and the server reply
            // is returned.
            AppFactory.getSettingsDAO().setValuesFromMap((ContentValues) rm.body);
        }
        return rm;
    }

    /**
     * 获取流量统计
     */
    public ReturnMessage getTrafficStatisticsData()
    {
        return null;
    }
    
    /**
     * 清除所有本地流量统计
     *
     */
    public ReturnMessage clearAllTrafficStatisticsData()
    {
        return null;
    }
    
    public ReturnMessage getValueByKey(String key)
    {
        return null;
    }
    
    /**
     * 清空所有本地聊天信息并清零未读消息数
     * 只删除本地，不删除服务器
     */
    public ReturnMessage clearAllChatMsg()
    {

        // 将最后会话同步时间推到最新消息之后
        ReturnMessage tempRm = AppFactory.getMessageDAO().queryLastMsg(0);
        // If a newest message is found and its timestamp is at or after the stored
        // last_sessionsync_time, the sync time becomes that timestamp plus one. For example, a
        // newest message at 5000 with a stored time of 4000 gives 5001, which keeps the stored
        // time strictly after every message about to be deleted.
        if (tempRm.isSuccess())
        {
            Message tempMsg = (Message) tempRm.body;
            long maxMsgTime = tempMsg.timestamp;
            long lastSyncMsgTime = PreferenceMgr.getUserInstance().getLongConfigValue("last_sessionsync_time");

            // A stored time already later than the newest message is left as it is, so this step
            // only ever moves the sync time forward.
            if (maxMsgTime >= lastSyncMsgTime)
            {
                PreferenceMgr.getUserInstance().setLongConfigValue("last_sessionsync_time", maxMsgTime + 1);
                LogUtil.i(TAG, "clearAllChatMsg->update last_session_sync_time: %d", maxMsgTime);
            }
        }


        // Runs only after the sync time is moved. There is one retry, and the second attempt's rm
        // is what is returned.
        ReturnMessage rm = AppFactory.getMessageDAO().deleteAllMessages();
        if (!rm.isSuccess())
        {
            rm = AppFactory.getMessageDAO().deleteAllMessages();
        }
        
        // Unread counts are cleared with one retry, and the retry's result is ignored. Only the
        // message deletion result reaches the caller.
        ReturnMessage rm2 = AppFactory.getSessionInfoDAO().clearAllNewMsgNum();
        if (!rm2.isSuccess())
        {
            AppFactory.getSessionInfoDAO().clearAllNewMsgNum();
        }
        
        // The refresh broadcast goes out whatever the deletions returned, so message lists redraw
        // even after a failed clear.
        BroadcastUtil.sendBroadcast(new Intent("com.sellelor.uc.action.refreshMsgList"));
        return rm;
    }
    
    /**
     * 获取所有国家码的列表
     * 
     * @return
     */
    public List<CountryCode> getCountryCodeList()
    {
        // Sorted by English name unless the interface language is Chinese (then by pinyin).
        boolean isEnglish = !"zh".equalsIgnoreCase(java.util.Locale.getDefault().getLanguage());
        // isEnglish is true for any default locale language other than "zh", such as "en" or "fr".
        // The query runs against the device database through the application context.
        return DeviceDBHelper.getInstance(MyApplication.getInstance()).queryCountryCodeList(isEnglish);
    }

    /**
     * 日志上传
     * 
     * @param downUrl
     * @param desc
     * @return
     */
    public ReturnMessage logUpload(String downUrl, String desc)
    {
        // The call passes straight through to the server, and nothing is stored locally.
        return UCClient.getInstance().uploadLog(downUrl, desc);
    }

    /***
     * 从服务器获取应用列表，并更新到本地数据库
     * 
     * @return
     */
    public ReturnMessage getAppListFromServer()
    {
        ReturnMessage rm = UCClient.getInstance().requestAppList();
        // The body is checked for null as well as for success before it is cast to a list of
        // AppInfo and saved. The result of the save is not checked, and the server reply is
        // returned either way.
        if (rm.isSuccess() && rm.body != null)
        {
            List<AppInfo> applist = (List<AppInfo>) rm.body;
            AppFactory.getAppInfoDAO().saveAppInfos(applist);
        }

        return rm;
    }
}
