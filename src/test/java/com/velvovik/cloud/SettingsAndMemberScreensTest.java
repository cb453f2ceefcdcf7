package com.velvovik.cloud;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.activitys.ContactMemberSelectActivity;
import com.velvovik.cloud.activitys.PreviewActivity;
import com.velvovik.cloud.activitys.UserSecurityActivity;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.views.SwitchButton;
import com.velvovik.yunku.embed.GkEmbedApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings' security screen, a library's member picker and a file's image preview open as
 * their callers open them; the picker lists the library's members with their avatar addresses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GkEmbedApplication.class)
public class SettingsAndMemberScreensTest {

    private final CloudTestRig rig = new CloudTestRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
        shadowOf(rig.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        rig.signIn("ann@example.org", 42);
        rig.route("/1/account/info", 200, "{\"member_id\":42,\"member_name\":\"Ann\",\"email\":\"ann@example.org\",\"favorite_names\":{\"1\":\"Red\"}}");
        rig.route("/1/account/mount", 200, "{\"list\":["
                + "{\"mount_id\":3,\"org_id\":30,\"org_name\":\"Docs\",\"ent_id\":5,\"member_type\":1,\"property\":\"{}\"}]}");
        rig.route("/1/account/ent", 200, "{\"list\":[{\"ent_id\":5,\"ent_name\":\"Example Corp\"}]}");
        rig.route("/1/library/logos", 200, "{\"list\":[]}");
        rig.route("/1/member/get_shortcuts", 200, "{\"list\":[]}");
        assertTrue(CloudApi.getInstance().initAccount());
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void securityScreenTurnsTheLockOff() {
        YKConfig.setScreenLock(rig.app, true);
        ActivityController<UserSecurityActivity> controller = Robolectric.buildActivity(UserSecurityActivity.class).setup();
        controller.newIntent(new Intent(rig.app, UserSecurityActivity.class).putExtra("screen_psw_close", true));
        SwitchButton lockSwitch = (SwitchButton) controller.get().findViewById(R.id.screen_lock_sb);
        assertFalse(lockSwitch.isChecked());
        assertFalse(YKConfig.isScreenLock(rig.app));
    }

    @Test
    public void memberPickerListsTheLibraryMembers() throws Exception {
        rig.route("/1/library/members", 200, "{\"list\":["
                + "{\"org_id\":30,\"mount_id\":3,\"ent_id\":5,\"member_id\":7,\"member_name\":\"Bob\",\"member_email\":\"bob@example.org\",\"state\":1},"
                + "{\"org_id\":30,\"mount_id\":3,\"ent_id\":5,\"member_id\":8,\"member_name\":\"Cai\",\"member_email\":\"cai@example.org\",\"state\":1}],"
                + "\"error_list\":[]}");
        Intent intent = new Intent(rig.app, ContactMemberSelectActivity.class).putExtra("mount_id", 3)
                .putExtra("check_mode", 15).putExtra("member_in_dialog", new ArrayList<MemberData>());
        final ContactMemberSelectActivity activity = Robolectric.buildActivity(ContactMemberSelectActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.yk_contact_member_select_lv);
        CloudTestRig.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        ListAdapter adapter = list.getAdapter();
        MemberData bob = (MemberData) adapter.getItem(0);
        assertEquals("Bob", bob.getName());
        assertTrue(bob.getAvatarUrl(), bob.getAvatarUrl().endsWith("/1/account/avatar?member_id=7"));
        assertEquals("30", rig.requestsTo("/1/library/members").get(0).params.get("org_id"));
    }

    @Test
    public void imagePreviewOfOneFileHidesItsIndex() {
        FileData photo = new FileData();
        photo.setFileName("beach.png");
        photo.setFullPath("beach.png");
        photo.setMountId(3);
        Intent intent = new Intent(rig.app, PreviewActivity.class).putExtra("gallery_mode", 0).putExtra("filedata", photo)
                .putExtra("preview_type", 0).putExtra("preview_file_type", "image");
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        View title = activity.getSupportActionBar().getCustomView();
        assertEquals(View.INVISIBLE, title.findViewById(R.id.gallery_indexer_tv).getVisibility());
        assertFalse(activity.isFinishing());
    }
}
