package com.velvovik.cloud;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvovik.cloud.activitys.LibNameModifyActivity;
import com.velvovik.cloud.activitys.LockActivityBase;
import com.velvovik.cloud.activitys.UserDeviceManageActivity;
import com.velvovik.cloud.data.DeviceListData;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.sync.SyncHelper;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.yunku.embed.GkEmbedApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Two small screens: renaming a library, and setting the app's lock PIN.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GkEmbedApplication.class)
public class AccountScreensTest {

    private final CloudTestRig rig = new CloudTestRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
        rig.signIn("ann@example.org", 42);
        YKConfig.setAuthToken(rig.app, "acc-1");
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    private static <T extends View> List<T> all(View root, Class<T> type, List<T> into) {
        if (type.isInstance(root)) {
            into.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all(((ViewGroup) root).getChildAt(i), type, into);
            }
        }
        return into;
    }

    @Test
    public void libraryIsRenamed() throws Exception {
        rig.route("/1/account/mount", 200, "{\"list\":[{\"mount_id\":3,\"org_id\":30,\"org_name\":\"Docs\",\"ent_id\":5,\"member_type\":1}]}");
        rig.route("/1/account/ent", 200, "{\"list\":[{\"ent_id\":5,\"ent_name\":\"Example Corp\"}]}");
        rig.route("/1/member/get_shortcuts", 200, "{\"list\":[]}");
        assertTrue(SyncHelper.getInstance().refresh());
        rig.route("/1/library/update", 200, "{\"org_id\":30,\"org_name\":\"Reports\"}");

        Intent intent = new Intent(rig.app, LibNameModifyActivity.class).putExtra("org_id", 30).putExtra("name", "Docs");
        final LibNameModifyActivity activity = Robolectric.buildActivity(LibNameModifyActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        EditText name = all(root, EditText.class, new ArrayList<EditText>()).get(0);
        assertEquals("Docs", name.getText().toString());
        name.setText("Reports");
        all(root, Button.class, new ArrayList<Button>()).get(0).performClick();
        CloudTestRig.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        CloudTestRig.Request request = rig.requestsTo("/1/library/update").get(0);
        assertEquals("30", request.params.get("org_id"));
        assertEquals("Reports", request.params.get("name"));
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(LibNameModifyActivity.RESULT_OK, shadow.getResultCode());
        assertEquals("Reports", shadow.getResultIntent().getStringExtra("name"));
        assertEquals("Reports", MountDataBaseManager.getInstance().getMount(3).getLibraryName());
    }

    @Test
    public void signedInDevicesAreListedAndOneIsRemoved() throws Exception {
        rig.route("/1/account/device_list", 200, "{\"" + DeviceListData.KEY_DEVICES + "\":[{\"device_id\":7,\"device_name\":\"Tablet\","
                + "\"os_name\":\"Android\",\"os_version\":\"14\",\"last_activity\":\"today\"}]}");
        rig.route("/1/account/del_device", 200, "{}");
        final UserDeviceManageActivity activity = Robolectric.buildActivity(UserDeviceManageActivity.class).setup().get();
        CloudTestRig.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !all(activity.getWindow().getDecorView(), Button.class, new ArrayList<Button>()).isEmpty();
            }
        });
        boolean listed = false;
        for (TextView text : all(activity.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            listed |= text.getText().toString().startsWith("Tablet");
        }
        assertTrue(listed);

        all(activity.getWindow().getDecorView(), Button.class, new ArrayList<Button>()).get(0).performClick();
        CloudTestRig.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rig.requestsTo("/1/account/device_list").size() == 2;
            }
        });
        assertEquals("7", rig.requestsTo("/1/account/del_device").get(0).params.get("device_id"));
    }

    @Test
    public void lockPinMustBeTypedTwiceTheSame() {
        LockActivityBase activity = Robolectric.buildActivity(LockActivityBase.class).setup().get();
        View root = activity.getWindow().getDecorView();
        List<EditText> pins = all(root, EditText.class, new ArrayList<EditText>());
        Button save = all(root, Button.class, new ArrayList<Button>()).get(0);

        pins.get(0).setText("1234");
        pins.get(1).setText("1243");
        save.performClick();
        assertFalse(YKConfig.hasLockWords(rig.app));
        assertFalse(activity.isFinishing());

        pins.get(1).setText("1234");
        save.performClick();
        assertEquals(AppInfo2.digest("1234"), YKConfig.getPasswordLockWords(rig.app));
        assertTrue(activity.isFinishing());
    }
}
