/*
 * Wraps Android SharedPreferences in two lazily built singletons, one over the app-wide default
 * file and one over a per-user file. The user file name comes from the global_user_prefname global
 * parameter or, when that is empty, from the hashed last-login account stored in the default file.
 * Getters fall back to empty or zero values, and puts commit synchronously through one editor kept
 * per instance. clearUserInstance drops the user singleton so the next getUserInstance resolves
 * the file name again.
 */
package com.sellelor.uc.base.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.biz.settings.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class PrefsManager {
    private static final String TAG = "PrefsManager";
    /**
     * volatile, and each instance is built in full before it is published here, so the
     * double-checked locks below never hand out a half-built instance.
     */
    private static volatile PrefsManager defaultInstance;
    private static volatile PrefsManager userInstance;

    private SharedPreferences prefs;
    /**
     * Created together with prefs in initPrefs and reused by every put method; commit writes each
     * change before returning.
     */
    private SharedPreferences.Editor editor;
    /**
     * Chooses between the per-user file and the default file each time initPrefs runs.
     */
    private boolean userScoped;

    private PrefsManager() {
    }

    /**
     * get PrefManager instance to do global configure save/retrive operation
     */
    public static PrefsManager getDefaultInstance() {
        if (defaultInstance == null) {
            synchronized (PrefsManager.class) {
                if (defaultInstance == null) {
                    PrefsManager instance = new PrefsManager();
                    instance.userScoped = false;
                    instance.initPrefs();
                    defaultInstance = instance;
                }
            }
        }
        return defaultInstance;
    }

    private void initPrefs() {
        if (this.userScoped) {
            // Read on each initPrefs, so a later rebuild through getPrefs can open a different
            // file than the first one did.
            String userPrefName = MyApplication.getInstance().getGlobalParams().getAsString("global_user_prefname");
            // The fallback calls getDefaultInstance, which may lock PrefsManager.class while
            // getUserInstance already holds that lock; Java locks are reentrant on the same
            // thread, so this does not block.
            if (TextUtils.isEmpty(userPrefName)) {
                String lastUserAccountHash = PrefsManager.getLastLoginUser();
                userPrefName = UserInfo.toXmlFileName(lastUserAccountHash);
                LogUtil.d(TAG, "getUserInstance->user not login, will use lastUserPref:%s", userPrefName);
            }
            this.prefs = MyApplication.getInstance().getSharedPreferences(userPrefName, Context.MODE_PRIVATE);
            this.editor = this.prefs.edit();
        } else {
            this.prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
            this.editor = this.prefs.edit();
        }
    }

    public SharedPreferences getPrefs() {
        // prefs is null on an instance emptied by clearUserInstance; rebuilding it here also
        // replaces the editor, so later puts write to the rebuilt file.
        if (this.prefs == null) {
            initPrefs();
            if (this.prefs == null) {
                LogUtil.d(TAG, "getPref-> create fail");
            }
        }

        return this.prefs;
    }

    /**
     * get PrefsManager instance for specified phone user
     * do save or retrive user-specific configure operation
     */
    public static PrefsManager getUserInstance() {
        if (userInstance == null) {
            synchronized (PrefsManager.class) {
                if (userInstance == null) {
                    PrefsManager instance = new PrefsManager();
                    instance.userScoped = true;
                    instance.initPrefs();
                    userInstance = instance;
                }
            }
        }
        return userInstance;
    }

    public static String getLastLoginUser() {
        String account = PrefsManager.getDefaultInstance().getString("last_login_user_account");
        return UserInfo.hashAccountKey(account);
    }

    public String getString(String key) {
        // An empty key and an absent value both give "", so callers cannot tell them apart;
        // getInt, getLong and getBoolean do the same with 0, 0L and false.
        if ((TextUtils.isEmpty(key)) || (getPrefs() == null)) {
            return "";
        }

        return getPrefs().getString(key, "");
    }

    public int getInt(String key) {
        if ((TextUtils.isEmpty(key)) || (getPrefs() == null)) {
            return 0;
        }

        return getPrefs().getInt(key, 0);
    }

    public long getLong(String key) {
        if ((TextUtils.isEmpty(key)) || (getPrefs() == null)) {
            return 0L;
        }

        return getPrefs().getLong(key, 0L);
    }

    public boolean getBoolean(String key) {
        if ((TextUtils.isEmpty(key)) || (getPrefs() == null)) {
            return false;
        }

        return getPrefs().getBoolean(key, false);
    }

    public void putString(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        this.editor.putString(key, value);
        // commit writes synchronously and returns false on failure; putString and removeValue log
        // that result.
        if (!this.editor.commit()) {
            LogUtil.e(TAG, "setStringConfigValue-> set failed!key=%s", key);
        }
    }

    public void putInt(String key, int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        this.editor.putInt(key, value);
        this.editor.commit();
    }

    public void putLong(String key, long value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        this.editor.putLong(key, value);
        this.editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        this.editor.putBoolean(key, value);
        this.editor.commit();
    }

    public ArrayList<String> getStringList(String key) {
        // Reads a value written by putStringList: pieces are split on '#' and empty ones dropped,
        // so "a#b#" gives [a, b], and an item that itself holds '#' comes back as two items.
        String stringList = getPrefs().getString(key, "");
        ArrayList<String> setStringList = new ArrayList<>();
        if (!stringList.isEmpty()) {
            String[] myStringList = stringList.split("#");
            for (String s : myStringList) {
                if (!s.isEmpty()) {
                    setStringList.add(s);
                }
            }
        }
        return setStringList;
    }

    public void putStringList(String key, List<String> list) {
        // A null or empty list is stored as "", which reads back as an empty list.
        if (ListUtil.isEmpty(list)) {
            this.editor.putString(key, "");
            this.editor.commit();
            return;
        }

        // Each item is followed by '#', so [a, b] is stored as "a#b#"; empty items vanish on
        // reading.
        String stringList = "";
        for (String item : list) {
            stringList += item;
            stringList += "#";
        }
        this.editor.putString(key, stringList);
        this.editor.commit();
    }

    /**
     * Writes all defaults in one commit to whichever file this instance uses, including clearing
     * the last login account and password.
     */
    public void saveDefaults() {
        editor.putBoolean("first_start_app", true);
        editor.putBoolean("first_login_app", true);
        editor.putBoolean("auto_login_app", false);
        editor.putBoolean("login_by_company", false);
        editor.putBoolean("last_quit_by_crash", false);
        editor.putString("last_login_user_account", "");
        editor.putString("last_login_user_pwd", "");
        editor.putLong("last_manual_login_time", 0L);
        // String.valueOf(1.0) stores the text "1.0".
        editor.putString("interface_version", String.valueOf(1.0));
        editor.putInt("message_version", 0);
        editor.putInt("socket_timeout_seconds", 10);
        editor.putInt("client_version", DeviceUtil2.getClientVersionCode());
        editor.putString("uc_current_env_key",
                Constants.UC_CURRENT_ENV_SERVER);
        editor.commit();
    }

    public void removeValue(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        this.editor.remove(key);
        if (!this.editor.commit()) {
            LogUtil.e(TAG, "removeConfigValue-> remove failed!key = %s", key);
        }
    }

    /**
     * A PrefsManager reference kept from before this call (on another thread) has null prefs; its
     * getters rebuild prefs and editor through getPrefs, and its put methods use the old editor
     * until a getter has run.
     */
    public synchronized static void clearUserInstance() {
        LogUtil.info(TAG, "clearUserInstance");
        // Runs under the same class lock as the creation blocks, so it cannot interleave with
        // building a new user instance.
        if (null != userInstance) {
            userInstance.prefs = null;
            userInstance = null;
        }
    }
}
