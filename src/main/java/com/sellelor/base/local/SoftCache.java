/*
 * Keeps one process-wide map from string keys to softly held values, so the garbage collector may
 * reclaim values under memory pressure. Null or empty keys are ignored on every call and read back
 * as null.
 */
package com.sellelor.base.local;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class SoftCache {
   private static final String TAG = "SoftCache";
   private HashMap<String, SoftReference<Object>> cache = new HashMap<>(5);

   private SoftCache() {
   }

   public static SoftCache getInstance() {
      return SoftCache.InstanceHolder.INSTANCE;
   }

   public void put(String key, Object value) {
      if (key != null && !"".equals(key)) {
         SoftReference<Object> old = this.cache.get(key);
         // Clearing the replaced reference drops its hold on the old value right away.
         if (old != null) {
            old.clear();
         }

         SoftReference<Object> value1 = new SoftReference<>(value);
         this.cache.put(key, value1);
      }
   }

   public Object get(String key) {
      if (key != null && !"".equals(key)) {
         SoftReference<Object> value = this.cache.get(key);
         if (value != null) {
            Object result = value.get();
            // A collected value leaves a dead entry, which is removed here. A value stored as null
            // behaves the same way and is dropped on its first read.
            if (result == null) {
               value.clear();
               this.cache.remove(key);
            }

            return result;
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   public void remove(String key) {
      if (key != null && !"".equals(key)) {
         SoftReference<Object> value = this.cache.remove(key);
         if (value != null) {
            value.clear();
         }

      }
   }

   private static class InstanceHolder {
      private static final SoftCache INSTANCE = new SoftCache();
   }
}
