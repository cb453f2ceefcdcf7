package com.pritedex.android;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.pritedex.android.receiver.BootBroadcastReceiver;
import com.pritedex.android.sip.service.PBXProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Getting the SDK up: after boot (or unlock, a network change, the SDK's restart broadcast) the
 * receiver starts the keep-alive service, once; a binding that brings no service (as Robolectric
 * gives when no binder is set) leaves the proxy connecting instead of failing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PBXBootTest {

    @Test
    public void aBindingWithoutServiceLeavesTheProxyConnecting() throws Exception {
        PBXTestRig.resetSdk();
        try {
            EasiioApplication.setApplicationContext(RuntimeEnvironment.getApplication());
            ShadowLooper.idleMainLooper();
            assertNull(PBXProxy.getInstance().getService());
            assertEquals(PBXProxy.CONNECTING, PBXProxy.getInstance().getServiceConnectionState());
        } finally {
            PBXTestRig.resetSdk();
        }
    }

    @Test
    public void bootStartsTheKeepServiceOnlyWhenItIsNotRunning() {
        Application app = RuntimeEnvironment.getApplication();
        BootBroadcastReceiver receiver = new BootBroadcastReceiver();

        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(EasiioKeepService.class.getName(), started.getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, EasiioKeepService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        receiver.onReceive(app, new Intent(BootBroadcastReceiver.ACTION_DESTROY));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
