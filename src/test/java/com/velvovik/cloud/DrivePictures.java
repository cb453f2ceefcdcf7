package com.velvovik.cloud;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.sellelor.uc.Pictures;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.activitys.ContactMemberSelectActivity;
import com.velvovik.cloud.activitys.FileCollectActivity;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.activitys.PreviewActivity;
import com.velvovik.cloud.activitys.UserSecurityActivity;
import com.velvovik.yunku.embed.GkEmbedApplication;
import com.velvovik.yunku.embed.activitys.LibraryListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Pictures of the drive's main screens (not a test of the suite). */
@RunWith(RobolectricTestRunner.class)
@Config(application = GkEmbedApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrivePictures {
    private final CloudTestRig rig = new CloudTestRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
        shadowOf(rig.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        rig.signIn("ann@example.org", 42);
        rig.route("/1/account/info", 200, "{\"member_id\":42,\"member_name\":\"Ann\",\"email\":\"ann@example.org\",\"favorite_names\":{\"1\":\"Red\",\"2\":\"Blue\"}}");
        rig.route("/1/account/mount", 200, "{\"list\":["
                + "{\"mount_id\":3,\"org_id\":30,\"org_name\":\"Docs\",\"ent_id\":5,\"member_type\":1,\"property\":\"{}\"},"
                + "{\"mount_id\":4,\"org_id\":40,\"org_name\":\"Photos\",\"ent_id\":5,\"member_type\":1,\"property\":\"{}\"}]}");
        rig.route("/1/account/ent", 200, "{\"list\":[{\"ent_id\":5,\"ent_name\":\"Example Corp\"}]}");
        rig.route("/1/library/logos", 200, "{\"list\":[]}");
        rig.route("/1/member/get_shortcuts", 200, "{\"list\":[]}");
        rig.route("/1/file/ls", 200, "{\"count\":2,\"list\":[{\"fullpath\":\"plan.docx\",\"filename\":\"plan.docx\","
                + "\"dir\":0,\"filesize\":2048,\"filehash\":\"abc\",\"mount_id\":3},"
                + "{\"fullpath\":\"Reports\",\"filename\":\"Reports\",\"dir\":1,\"filesize\":0,\"filehash\":\"\",\"mount_id\":3}]}");
        rig.route("/1/file/favorites", 200, "{\"list\":[{\"fullpath\":\"budget.xlsx\",\"filename\":\"budget.xlsx\","
                + "\"dir\":0,\"filesize\":10,\"filehash\":\"def\",\"mount_id\":3}]}");
        CloudApi.getInstance().initAccount();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    private void shoot(Class<? extends Activity> cls, Intent intent, String name) throws Exception {
        final Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        try {
            CloudTestRig.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return false;
                }
            });
        } catch (AssertionError ignored) {
        }
        Pictures.save(activity, name);
    }

    @Test
    public void libraries() throws Exception {
        shoot(LibraryListActivity.class, new Intent(rig.app, LibraryListActivity.class), "drive-libraries");
    }

    @Test
    public void files() throws Exception {
        shoot(FileListActivity.class, new Intent(rig.app, FileListActivity.class).putExtra("mount_id", 3), "drive-files");
    }

    @Test
    public void favourites() throws Exception {
        shoot(FileCollectActivity.class, new Intent(rig.app, FileCollectActivity.class).putExtra("collect_type", 2), "drive-favourites");
    }

    @Test
    public void gallery() throws Exception {
        ArrayList<String> paths = new ArrayList<String>();
        for (String n : new String[]{"a.png", "b.png"}) {
            File f = new File(rig.app.getCacheDir(), n);
            f.createNewFile();
            paths.add(f.getAbsolutePath());
        }
        Intent intent = new Intent(rig.app, PreviewActivity.class).putExtra("preview_file_type", "image")
                .putExtra("gallery_mode", 2).putExtra("localFilePath", paths.get(0)).putStringArrayListExtra("pic_array_list", paths);
        shoot(PreviewActivity.class, intent, "drive-gallery");
    }

    @Test
    public void others() throws Exception {
        Object[][] screens = {
                {com.velvovik.yunku.embed.activitys.SettingActivity.class, new Intent(rig.app, com.velvovik.yunku.embed.activitys.SettingActivity.class), "drive-setting"},
                {com.velvovik.cloud.activitys.SearchActivity.class, new Intent(rig.app, com.velvovik.cloud.activitys.SearchActivity.class), "drive-search"},
                {com.velvovik.cloud.activitys.LibSettingActivity.class, new Intent(rig.app, com.velvovik.cloud.activitys.LibSettingActivity.class).putExtra("mount_id", 3), "drive-lib-setting"},
                {com.velvovik.cloud.activitys.FolderActivity.class, new Intent(rig.app, com.velvovik.cloud.activitys.FolderActivity.class).putExtra("mount_id", 3).putExtra("folder_action", "move"), "drive-folder"},
        };
        for (Object[] screen : screens) {
            try {
                shoot((Class<? extends Activity>) screen[0], (Intent) screen[1], (String) screen[2]);
            } catch (Throwable e) {
                System.out.println("picture failed: " + screen[2] + " " + e);
            }
        }
    }

    @Test
    public void security() throws Exception {
        shoot(UserSecurityActivity.class, new Intent(rig.app, UserSecurityActivity.class), "drive-security");
    }

    @Test
    public void memberSelect() throws Exception {
        shoot(ContactMemberSelectActivity.class, new Intent(rig.app, ContactMemberSelectActivity.class)
                .putExtra("mount_id", 3).putExtra("check_mode", 15).putExtra("member_in_dialog", new ArrayList<com.velvovik.cloud.data.MemberData>()), "drive-member-select");
    }
}
