/*
 * Wraps SharedPreferences in two cached helpers: a fixed default store and a single slot for a
 * named store. Each helper holds one editor that commits every write synchronously. Reads fall
 * back to an empty string, 0 or false when the key is empty or absent, and writes with an empty
 * key are ignored.
 */
package com.sellelor.base.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public class PreferencesHelper {
   private static final String TAG = "PreferencesHelper";
   private SharedPreferences preferences;
   private android.content.SharedPreferences.Editor editor;
   private static PreferencesHelper defaultInstance = null;
   private static PreferencesHelper namedInstance = null;
   private boolean custom = false;
   private String preferencesName;

   private PreferencesHelper(Context context, String preferencesName, boolean custom) {
      this.custom = custom;
      this.preferencesName = preferencesName;
      this.initPreferences(context, preferencesName);
   }

   /**
    * Because creation is double-checked, the context from the first call opens the store and
    * contexts passed later are ignored.
    */
   public static PreferencesHelper getDefault(Context context) {
      if (defaultInstance == null) {
         synchronized(PreferencesHelper.class) {
            if (defaultInstance == null) {
               defaultInstance = new PreferencesHelper(context, "common_preferences", false);
            }
         }
      }

      return defaultInstance;
   }

   private void initPreferences(Context context, String preferencesName) {
      // MODE_PRIVATE limits the file to this app's user id.
      this.preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
      this.editor = this.preferences.edit();
   }

   public SharedPreferences getPreferences() {
      return this.preferences;
   }

   public static PreferencesHelper getInstance(Context context, String preferencesName) {
      // Only the last named helper is cached, so asking for a different name replaces it: "a",
      // then "b", then "a" builds three helpers. A null name becomes "null" here, which never
      // equals the stored null, so every such call builds a new helper.
      if (namedInstance == null || !String.valueOf(preferencesName).equals(namedInstance.preferencesName)) {
         synchronized(PreferencesHelper.class) {
            if (namedInstance == null || !String.valueOf(preferencesName).equals(namedInstance.preferencesName)) {
               namedInstance = new PreferencesHelper(context, preferencesName, true);
            }
         }
      }

      return namedInstance;
   }

   public String getString2(String key) {
      return !TextUtils.isEmpty(key) && this.getPreferences() != null ? this.getPreferences().getString(key, "") : "";
   }

   public long getLong2(String key) {
      return !TextUtils.isEmpty(key) && this.getPreferences() != null ? this.getPreferences().getLong(key, 0L) : 0L;
   }

   public boolean getBoolean2(String key) {
      return !TextUtils.isEmpty(key) && this.getPreferences() != null ? this.getPreferences().getBoolean(key, false) : false;
   }

   public void putString(String key, String value) {
      if (!TextUtils.isEmpty(key)) {
         this.editor.putString(key, value);
         // commit blocks until the write is done and returns false on failure, which is only
         // logged here; putLong and putBoolean discard that result.
         if (!this.editor.commit()) {
            Log.e(TAG, "setString-> set failed!key=" + key);
         }
      }

   }

   public void putLong(String key, long value) {
      if (!TextUtils.isEmpty(key)) {
         this.editor.putLong(key, value);
         this.editor.commit();
      }

   }

   public void putBoolean(String key, boolean value) {
      if (!TextUtils.isEmpty(key)) {
         this.editor.putBoolean(key, value);
         this.editor.commit();
      }

   }

   public void remove(String key) {
      if (!TextUtils.isEmpty(key)) {
         this.editor.remove(key);
         if (!this.editor.commit()) {
            Log.e(TAG, "remove-> remove failed!key = " + key);
         }
      }

   }
}
