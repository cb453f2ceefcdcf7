package com.velvovik.cloud;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FileListData;
import com.velvovik.cloud.database.DatabaseHelper;
import com.velvovik.cloud.net.BroadcastIntents;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.sync.SyncHelper;
import com.velvovik.yunku.embed.GkEmbedApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account's libraries and enterprises kept in mounts.db (the library page reads them from
 * there), and a folder's listing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GkEmbedApplication.class)
public class LibrarySyncTest {

    private final CloudTestRig rig = new CloudTestRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
        rig.signIn("ann@example.org", 42);
        rig.route("/1/account/mount", 200, "{\"list\":["
                + "{\"mount_id\":3,\"org_id\":30,\"org_name\":\"Docs\",\"ent_id\":5,\"member_type\":1},"
                + "{\"mount_id\":4,\"org_id\":40,\"org_name\":\"Mine\",\"ent_id\":0,\"member_type\":0}]}");
        rig.route("/1/account/ent", 200, "{\"list\":[{\"ent_id\":5,\"ent_name\":\"Example Corp\",\"member_count\":12,"
                + "\"roles\":[{\"id\":1,\"name\":\"Editor\",\"property\":\"{}\"}]}]}");
        rig.route("/1/member/get_shortcuts", 200, "{\"list\":[]}");
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void refreshStoresLibrariesAndTellsTheLibraryPage() {
        assertTrue(SyncHelper.getInstance().refresh());

        assertEquals("Docs", MountDataBaseManager.getInstance().getMount(3).getLibraryName());
        assertEquals(5, MountDataBaseManager.getInstance().getMountEntId(3));
        EntData ent = MountDataBaseManager.getInstance().getEnt(5);
        assertEquals("Example Corp", ent.getEntName());
        assertEquals("Editor", MountDataBaseManager.getInstance().getEntRoles(5).get(0).getName());

        boolean told = false;
        for (Intent intent : shadowOf(rig.app).getBroadcastIntents()) {
            if (BroadcastIntents.ACTION_REFRESH_LIBRARY.equals(intent.getAction())) {
                told = intent.getBooleanExtra("extra_local_page_refresh", false);
            }
        }
        assertTrue(told);
        assertFalse(SyncHelper.getInstance().isRefreshing());
    }

    @Test
    public void failedRefreshKeepsTheLocalLibraries() {
        assertTrue(SyncHelper.getInstance().refresh());
        rig.route("/1/account/ent", 500, "{\"error_code\":500,\"error_msg\":\"down\"}");

        assertFalse(SyncHelper.getInstance().refresh());

        assertEquals("Docs", MountDataBaseManager.getInstance().getMount(3).getLibraryName());
        assertFalse(SyncHelper.getInstance().isRefreshing());
    }

    @Test
    public void folderListingComesWithItsPath() {
        rig.route("/1/file/ls", 200, "{\"count\":2,\"list\":["
                + "{\"fullpath\":\"reports/2024\",\"filename\":\"2024\",\"dir\":1,\"mount_id\":3},"
                + "{\"fullpath\":\"reports/plan.docx\",\"filename\":\"plan.docx\",\"dir\":0,\"filesize\":2048,"
                + "\"filehash\":\"abc\",\"mount_id\":3,\"last_member_name\":\"Ann\"}]}");

        FileListData list = CloudApi.getInstance().listDirectory(3, "reports/");

        assertEquals(200, list.getCode());
        List<String> names = new ArrayList<String>();
        for (FileData file : list.getFiles()) {
            names.add(file.getFileName());
        }
        assertEquals(2, names.size());
        assertTrue(names.contains("plan.docx"));
        FileData folder = list.getFiles().get(0);
        // a folder's path ends with one slash
        assertEquals("reports/2024/", folder.getDirPath());
        CloudTestRig.Request request = rig.requestsTo("/1/file/ls").get(0);
        assertEquals("3", request.params.get("mount_id"));
        assertEquals("reports/", request.params.get("fullpath"));
    }

    @Test
    public void mountsKeptByAnOlderVersionGetTheLaterColumns() {
        File file = new File(rig.app.getCacheDir(), "v12/mounts.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE compare_mounts(mountid int,name varchar[100],PRIMARY KEY (mountid));");
        old.execSQL("CREATE TABLE compare_ent(entid int,entname varchar[100],PRIMARY KEY (entid));");
        old.setVersion(12);
        old.close();

        // 17 is the mounts schema's current version
        SQLiteDatabase db = new DatabaseHelper(rig.app, file.getPath(), 17).getWritableDatabase();
        db.rawQuery("SELECT ownmemberid, groupcount, roleids, storagepoint FROM compare_mounts", null).close();
        db.rawQuery("SELECT entsuperadmin, membername, membercount FROM compare_ent", null).close();
        db.close();
    }
}
