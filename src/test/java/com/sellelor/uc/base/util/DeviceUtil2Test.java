package com.sellelor.uc.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The upgrade check compares the server's version with the installed one part by part, as numbers:
 * the first differing part decides, and a version that runs out of parts first is the older one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceUtil2Test {

    @Test
    public void partsCompareAsNumbers() {
        assertTrue(DeviceUtil2.compareVersion("2.10", "2.9") > 0);
        assertTrue(DeviceUtil2.compareVersion("2.1.5000", "2.1.10000") < 0);
        assertEquals(0, DeviceUtil2.compareVersion("3.0.1", "3.0.1"));
    }

    @Test
    public void shorterVersionIsOlderAndMissingVersionIsNoUpgrade() {
        assertTrue(DeviceUtil2.compareVersion("1.2", "1.2.0") < 0);
        assertTrue(DeviceUtil2.compareVersion("1.2.0", "1.2") > 0);
        assertEquals(0, DeviceUtil2.compareVersion(null, "1.0"));
    }
}
