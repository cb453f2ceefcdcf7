package com.sellelor.uc.base.common;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user's settings: a reference taken before another thread clears the user instance (a sign-out) still stores a put. */
@RunWith(RobolectricTestRunner.class)
public class PrefsManagerTest {

    @Test
    public void aPutOnAUserInstanceClearedMeanwhileIsStored() {
        PrefsManager kept = PrefsManager.getUserInstance();
        PrefsManager.clearUserInstance();
        kept.putBoolean("chat_sound", true);
        assertTrue(kept.getBoolean("chat_sound"));
    }
}
