package com.velvovik.cloud;

import com.velvovik.cloud.account.CloudApi;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.notify.EventBus;
import com.velvovik.yunku.embed.GkEmbedApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The application chain the host app starts through: GkEmbedApplication - GKApplication -
 * CustomApplication, and the drive's bootstrap that reads the server setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GkEmbedApplication.class)
public class StartPathTest {

    private final CloudTestRig rig = new CloudTestRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void applicationStartsAndApiFollowsTheHostSetting() throws Exception {
        assertSame(rig.app, CustomApplication.getInstance());
        assertSame(rig.app, GKApplication.getInstance());
        assertTrue(GKApplication.getInstance().getDownLoadManager() != null);
        // the account type comes from R.string.authorities, set in attachBaseContext
        assertEquals(rig.app.getString(R.string.authorities), AppConstants.accountType);
        assertEquals(rig.baseUrl, YKConfig.serverHost);

        rig.route("/1/account/info", 200, "{\"member_id\":7,\"member_name\":\"Ann\"}");
        // the API client is built from the setting: its requests reach this machine
        CloudApi.getInstance().getMounts();
        assertEquals(1, rig.requestsTo("/1/account/mount").size());
    }
}
