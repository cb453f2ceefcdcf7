package com.sellelor.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The build's resource apk and manifest reach Robolectric: the launcher and a string resolve. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildResourcesTest {

    @Test
    public void manifestAndResourcesLoad() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.sellelor.uc", app.getPackageName());
        assertEquals(app.getString(R.string.authorities),
                app.getResources().getString(app.getResources().getIdentifier("authorities", "string", "com.sellelor.uc")));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.sellelor.uc");
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertNotNull(info);
        assertEquals("com.sellelor.uc.activity.login.SplashActivity", info.activityInfo.name);
    }
}
