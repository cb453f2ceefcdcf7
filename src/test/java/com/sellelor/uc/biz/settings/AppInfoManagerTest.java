package com.sellelor.uc.biz.settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app centre list as the login sync (SettingsHelper.syncAppInfos) feeds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppInfoManagerTest {

    private static AppInfo app(int appId, String name, String status, int eventCount, boolean displayCount) {
        AppInfo app = new AppInfo();
        app.appId = appId;
        app.name = name;
        app.status = status;
        app.eventCount = eventCount;
        app.displayCount = displayCount;
        return app;
    }

    @Test
    public void syncKeepsTheKnownUnreadCountAndStatusWhenTheServerOmitsThem() {
        AppInfoManager manager = AppInfoManager.getInstance();
        manager.updateAppInfo(101, app(101, "Approval", "online", 3, true));

        manager.updateAppInfo(101, app(101, "Approval", null, -1, false));

        AppInfo stored = manager.getAppInfo(101);
        assertEquals(3, stored.eventCount);
        assertTrue(stored.displayCount);
        assertEquals("online", stored.status);
    }

    @Test
    public void batchUpdateReportsAChangeOnlyForNewOrDifferentApps() {
        AppInfoManager manager = AppInfoManager.getInstance();
        assertTrue(manager.updateAppInfos(Arrays.asList(app(201, "Notice", "online", 0, false))));

        // Same content, status left out by the server: nothing changed.
        assertFalse(manager.updateAppInfos(Arrays.asList(app(201, "Notice", null, 0, false))));

        assertTrue(manager.updateAppInfos(Arrays.asList(app(201, "Notices", "online", 0, false))));
        assertEquals("Notices", manager.getAppInfo(201).name);
    }

    @Test
    public void appIdsBelowOneAreNeverLookedUp() {
        AppInfoManager manager = AppInfoManager.getInstance();
        manager.updateAppInfo(0, app(0, "Nobody", "online", 1, true));
        assertNull(manager.getAppInfo(0));
        assertFalse(manager.isValidAppId(-5));
    }
}
