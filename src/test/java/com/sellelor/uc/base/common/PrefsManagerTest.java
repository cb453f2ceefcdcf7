package com.sellelor.uc.base.common;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The user's settings: a reference taken before another thread clears the user instance (a sign-out) still stores a put;
 * threads that ask for the settings at once each get one they can store in.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsManagerTest {

    @Test
    public void aPutOnAUserInstanceClearedMeanwhileIsStored() {
        PrefsManager kept = PrefsManager.getUserInstance();
        PrefsManager.clearUserInstance();
        kept.putBoolean("chat_sound", true);
        assertTrue(kept.getBoolean("chat_sound"));
    }

    @Test
    public void threadsAskingAtOnceAllGetSettingsTheyCanStoreIn() throws Exception {
        java.lang.reflect.Field defaults = PrefsManager.class.getDeclaredField("defaultInstance");
        defaults.setAccessible(true);
        for (int round = 0; round < 200; round++) {
            java.util.concurrent.ExecutorService pool = java.util.concurrent.Executors.newFixedThreadPool(4);
            java.util.List<java.util.concurrent.Future<?>> puts = new java.util.ArrayList<>();
            for (int i = 0; i < 8; i++) {
                puts.add(pool.submit(() -> {
                    PrefsManager.getDefaultInstance().putString("env", "test");
                    PrefsManager.getUserInstance().putString("env", "test");
                }));
            }
            for (java.util.concurrent.Future<?> put : puts) {
                put.get(); // throws what a put threw
            }
            pool.shutdown();
            defaults.set(null, null); // the next round, and the next test, start with none
            PrefsManager.clearUserInstance();
        }
    }
}
