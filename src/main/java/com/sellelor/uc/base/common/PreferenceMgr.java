/*
 * Wraps Android SharedPreferences in two lazily built singletons: a common one on the app's
 * default preferences, and a per-user one on a private file named by the "global_user_prefname"
 * global parameter, or, when that is empty, by the last logged-in account read through the common
 * instance. Each instance keeps one SharedPreferences and one Editor that all of its setters
 * reuse. Getters give "", 0, false or null for an empty key or a missing value. String sets use
 * the native set API and fall back to numbered keys when that method is absent. clearUserInstance
 * drops the user singleton so the next getUserInstance reopens the file by the current name.
 */
package com.sellelor.uc.base.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.biz.settings.UserInfo;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 配置管理类，保存用户配置
 * 
 */
public class PreferenceMgr
{
    private static final String TAG = PreferenceMgr.class.getSimpleName();

    private SharedPreferences pref;

    /**
     * Created once from pref and shared by every setter, so pending puts from different calls land
     * in the same batch until a commit.
     */
    private SharedPreferences.Editor editor;

    /**
     * Volatile so the double-checked creation below publishes a fully set up instance to other
     * threads.
     */
    private static volatile PreferenceMgr commonInstance;

    /**
     * Stays bound to one preferences file until clearUserInstance resets it.
     */
    private static volatile PreferenceMgr userInstance;

    private PreferenceMgr()
    {

    }

    /**
     * 获得单例实例
     */
    public static PreferenceMgr getInstance()
    {
        // The unlocked check avoids taking the class lock on every call once the instance exists.
        if (null == commonInstance)
        {
            synchronized (PreferenceMgr.class)
            {
                if (null == commonInstance)
                {
                    // pref and editor are filled in before the instance is stored, so no thread
                    // sees it with null fields.
                    PreferenceMgr instance = new PreferenceMgr();
                    instance.pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
                    instance.editor = instance.pref.edit();
                    commonInstance = instance;
                }
            }
        }
        return commonInstance;
    }

    public static PreferenceMgr getUserInstance()
    {
        if (null == userInstance)
        {
            synchronized (PreferenceMgr.class)
            {
                // The name is read under the class lock, the same lock clearUserInstance takes, so
                // a reset and a rebuild cannot interleave.
                String userPrefName = MyApplication.getInstance().getGlobalParams().getAsString("global_user_prefname");
                if (TextUtils.isEmpty(userPrefName))
                {
                    // 说明是未登陆状态,此时数据存储在LastUserPref中
                    userPrefName = UserInfo.toXmlFileName(getLastUserKey());
                    LogUtil.w(TAG, "getUserInstance->user not login, will use lastUserPref:%s", userPrefName);
                }
                
                // A second check, since another thread may have built the instance while this one
                // waited for the lock.
                if (null == userInstance)
                {
                    PreferenceMgr instance = new PreferenceMgr();
                    instance.pref = MyApplication.getInstance().getSharedPreferences(userPrefName, Context.MODE_PRIVATE);
                    instance.editor = instance.pref.edit();
                    userInstance = instance;
                }
            }
        }
        return userInstance;
    }

    public static String getLastUserKey()
    {
        // Reads the account from the common preferences, not the user one, which is why
        // getUserInstance can call it before its own instance exists; a never-stored key gives "".
        String lastUserAccount = getInstance().getStringConfigValue("last_login_user_account");
        return UserInfo.hashAccountKey(lastUserAccount);
    }

    /**
     * 得到String配置项值
     * 
     * @param key
     * @return String
     */
    public String getStringConfigValue(String key)
    {
        // A null or empty key returns "" without touching the preferences; a missing key also
        // gives "".
        if (!TextUtils.isEmpty(key))
        {
            return pref.getString(key, "");
        }
        else
        {
            return "";
        }
    }

    /**
     * 得到Set<String>配置项值
     * 
     * @param key
     * @return Set
     */
    public Set<String> getStringSetConfigValue(String key)
    {
        // Stays null for an empty key or when no set is stored, so callers must check for null.
        Set<String> strSet = null;
        if (!TextUtils.isEmpty(key))
        {
            
            try
            {
                // 可能因为运行在android 2.x系统上 此方法不支持 会抛NoSuchMethodError exception
                strSet = pref.getStringSet(key, null);
            }
            catch (NoSuchMethodError e)
            {
                LogUtil.i(TAG, "running on 2.x system, change api\n" + e.getMessage());
                // Older platforms store a set as numbered string keys, read back by the helper
                // below.
                strSet = getStringSetConfigValue2x(key);
            }
        }
        return strSet;
    }
    
    /**
     * Reads key_1, key_2 and so on, stopping at the first missing number; with "tags_1" and
     * "tags_2" stored it returns two strings, but if "tags_1" is absent it returns null even when
     * "tags_2" exists. Repeated values collapse in the HashSet.
     */
    private Set<String> getStringSetConfigValue2x(String key)
    {
        Set<String> strSet = null;
        int count = 1;
        String attr = key.concat("_").concat(String.valueOf(count));
        if (pref.contains(attr))
        {
            // 有此set
            strSet = new HashSet<String>();
            do
            {
                strSet.add(pref.getString(attr, ""));
                count++;
                attr = key.concat("_").concat(String.valueOf(count));
            } 
            while (pref.contains(attr));
        }
        return strSet;
    }
    
    private void setStringSetConfigValue2x(String key, Set<String> set)
    {
        // A null or empty set returns at once and leaves any earlier numbered entries in place.
        if ((set == null) || (set.size() <= 0)) return;
        
        String attr;
        int count = 1;
        Iterator<String> iter = set.iterator();
        while (iter.hasNext())
        {
            String strValue = iter.next();
            // Empty strings are skipped without using up a number, so the stored keys stay
            // consecutive and the reader does not stop early.
            if (!TextUtils.isEmpty(strValue))
            {
                attr = key.concat("_").concat(String.valueOf(count));
                editor.putString(attr, strValue);
                count++;
            }
        }
        // Removes numbers left over from an earlier, larger set; after writing {"a","b"} over
        // three stored values, count is 3, key_3 is removed and key_4 ends the loop. The check
        // reads committed values from pref, not pending edits, and these puts and removes stay
        // pending in the shared editor rather than being committed here.
        attr = key.concat("_").concat(String.valueOf(count));
        while (pref.contains(attr))
        {
            editor.remove(attr);
            count++;
            attr = key.concat("_").concat(String.valueOf(count));
        }
    }
    
    /**
     * 得到int配置项值
     * 
     * @param key
     * @return int
     */
    public int getIntConfigValue(String key)
    {
        if (!TextUtils.isEmpty(key))
        {
            return pref.getInt(key, 0);
        }
        else
        {
            return 0;
        }
    }

    /**
     * 得到long配置项值
     * 
     * @param key
     * @return long
     */
    public long getLongConfigValue(String key)
    {
        if (!TextUtils.isEmpty(key))
        {
            return pref.getLong(key, 0);
        }
        else
        {
            return 0;
        }
    }

    /**
     * 得到boolean配置项值
     * 
     * @param key
     * @return boolean
     */
    public boolean getBooleanConfigValue(String key)
    {
        if (!TextUtils.isEmpty(key))
        {
            return pref.getBoolean(key, false);
        }
        else
        {
            return false;
        }
    }

    /**
     * 存储字符串配置项
     * 
     * @param key
     * @param value
     */
    public void setStringConfigValue(String key, String value)
    {
        if (!TextUtils.isEmpty(key))
        {
            editor.putString(key, value);
            // commit writes synchronously before returning, so a following read sees the value.
            editor.commit();
        }
    }

    /**
     * 存储Set<String> 配置项
     * 
     * @param key
     * @param set
     */
    public void setStringSetConfigValue(String key, Set<String> set)
    {
        if (!TextUtils.isEmpty(key))
        {
            try
            {
                // 可能因为运行在android 2.x系统上 此方法不支持 会抛NoSuchMethodError exception
                editor.putStringSet(key, set);
                editor.commit();
            }
            catch (NoSuchMethodError e)
            {
                LogUtil.i(TAG, "running on 2.x system, change api\n" + e.getMessage());
                setStringSetConfigValue2x(key, set);
            }
        }
    }
    
    /**
     * 存储int配置项
     * 
     * @param key
     * @param value
     */
    public void setIntConfigValue(String key, int value)
    {
        if (!TextUtils.isEmpty(key))
        {
            editor.putInt(key, value);
            editor.commit();
        }
    }

    /**
     * 存储long配置项
     * 
     * @param key
     * @param value
     */
    public void setLongConfigValue(String key, long value)
    {
        if (!TextUtils.isEmpty(key))
        {
            editor.putLong(key, value);
            editor.commit();
        }
    }

    /**
     * 存储boolean配置项
     * 
     * @param key
     * @param value
     */
    public void setBooleanConfigValue(String key, boolean value)
    {
        if (!TextUtils.isEmpty(key))
        {
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * 初始化基本配置项
     */
    public void init()
    {
        // Overwrites these keys with their defaults in one commit; keys not listed keep their
        // values. Resetting the last login account to "" changes what getLastUserKey hashes.
        editor.putBoolean("first_start_app", true);
        editor.putBoolean("first_login_app", true);
        editor.putBoolean("auto_login_app", false);
        editor.putBoolean("last_quit_by_crash", false);
        editor.putString("last_login_user_account", "");
        editor.putString("last_login_user_pwd", "");
        editor.putLong("last_manual_login_time", 0L);

        editor.putString("interface_version", String.valueOf(1.0));
        editor.putInt("message_version", 0);
        editor.putInt("socket_timeout_seconds", 10);
        editor.putString("user_des_key", "<user-des-key>");
        editor.putInt("client_version", DeviceUtil2.getClientVersionCode());
        editor.putString("uc_current_env_key", Constants.UC_CURRENT_ENV_SERVER);
        editor.commit();
    }

    /**
     * 删除指定的配置项
     * 
     * @param key
     */
    public void removeConfigValue(String key)
    {
        if (!TextUtils.isEmpty(key))
        {
            editor.remove(key);
            editor.commit();
        }
    }

    /**
     * 清除所有的配置
     */
    public void clear()
    {
        // Empties every key in this instance's file, common or user, not both.
        editor.clear();
        editor.commit();
    }

    /**
     * 清除userInstance实例
     */
    public static synchronized void clearUserInstance()
    {
        LogUtil.i(TAG, "clearUserInstance");
        if (null != userInstance)
        {
            userInstance.pref = null;
            userInstance.editor = null;
            userInstance = null;
        }
    }
}
