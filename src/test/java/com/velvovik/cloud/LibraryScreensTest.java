package com.velvovik.cloud;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.activitys.FileCollectActivity;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.activitys.LibSpaceActivity;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.fragment.LibraryFragment;
import com.velvovik.cloud.views.IphoneTreeView;
import com.velvovik.yunku.embed.GkEmbedApplication;
import com.velvovik.yunku.embed.activitys.LibraryListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's cloud tab (LibraryListActivity) lists the account's libraries, and a library opens
 * on its folder list; a library's custom size takes a plain number and refuses one too long.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GkEmbedApplication.class)
public class LibraryScreensTest {

    private final CloudTestRig rig = new CloudTestRig();

    @Before
    public void setUp() throws Exception {
        rig.start();
        // the library page loads once the storage permission is there
        shadowOf(rig.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        rig.signIn("ann@example.org", 42);
        rig.route("/1/account/info", 200, "{\"member_id\":42,\"member_name\":\"Ann\",\"email\":\"ann@example.org\",\"favorite_names\":{\"1\":\"Red\",\"2\":\"Blue\"}}");
        rig.route("/1/account/mount", 200, "{\"list\":["
                + "{\"mount_id\":3,\"org_id\":30,\"org_name\":\"Docs\",\"ent_id\":5,\"member_type\":1,\"property\":\"{}\"}]}");
        rig.route("/1/account/ent", 200, "{\"list\":[{\"ent_id\":5,\"ent_name\":\"Example Corp\"}]}");
        rig.route("/1/library/logos", 200, "{\"list\":[]}");
        rig.route("/1/member/get_shortcuts", 200, "{\"list\":[]}");
        rig.route("/1/file/ls", 200, "{\"count\":1,\"list\":[{\"fullpath\":\"plan.docx\",\"filename\":\"plan.docx\","
                + "\"dir\":0,\"filesize\":2048,\"filehash\":\"abc\",\"mount_id\":3}]}");
        assertTrue(CloudApi.getInstance().initAccount());
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void cloudTabListsTheLibrariesAndOpensOne() throws Exception {
        final LibraryListActivity activity = Robolectric.buildActivity(LibraryListActivity.class).setup().get();
        CloudTestRig.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                IphoneTreeView tree = find(activity.getWindow().getDecorView(), IphoneTreeView.class);
                return tree != null && tree.getExpandableListAdapter() != null;
            }
        });
        IphoneTreeView tree = find(activity.getWindow().getDecorView(), IphoneTreeView.class);
        ExpandableListAdapter adapter = tree.getExpandableListAdapter();
        int group = -1;
        int child = -1;
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                Object item = adapter.getChild(g, c);
                if (item instanceof CompareMount && "Docs".equals(((CompareMount) item).getLibraryName())) {
                    group = g;
                    child = c;
                }
            }
        }
        assertTrue("the library is listed", group >= 0);

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        ((LibraryFragment) fragment).onChildClick(tree, null, group, child, 0);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getIntExtra("mount_id", 0));
    }

    @Test
    public void cloudTabPassesANewConnectionOnToTheDownloads() throws Exception {
        LibraryListActivity activity = Robolectric.buildActivity(LibraryListActivity.class).setup().get();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = new ArrayList<String>();
        for (Intent broadcast : shadowOf(rig.app).getBroadcastIntents()) {
            sent.add(broadcast.getAction());
        }
        assertTrue(sent.contains("com.velvovik.cloud.action_net"));
    }

    @Test
    public void libraryOpensOnItsFiles() throws Exception {
        Intent intent = new Intent(rig.app, FileListActivity.class).putExtra("mount_id", 3);
        final FileListActivity activity = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
        assertEquals("Docs", activity.getTitle().toString());
        CloudTestRig.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = find(activity.getWindow().getDecorView(), ListView.class);
                return list != null && list.getAdapter() != null && names(list.getAdapter()).contains("plan.docx");
            }
        });
        CloudTestRig.Request request = rig.requestsTo("/1/file/ls").get(0);
        assertEquals("3", request.params.get("mount_id"));
        assertEquals("", request.params.get("fullpath"));
    }

    @Test
    public void favouritesListShowsItsFiles() throws Exception {
        rig.route("/1/file/favorites", 200, "{\"list\":[{\"fullpath\":\"budget.xlsx\",\"filename\":\"budget.xlsx\","
                + "\"dir\":0,\"filesize\":10,\"filehash\":\"def\",\"mount_id\":3}]}");
        Intent intent = new Intent(rig.app, FileCollectActivity.class).putExtra("collect_type", 2);
        final FileCollectActivity activity = Robolectric.buildActivity(FileCollectActivity.class, intent).setup().get();
        CloudTestRig.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = find(activity.getWindow().getDecorView(), ListView.class);
                return list != null && list.getAdapter() != null && names(list.getAdapter()).contains("budget.xlsx");
            }
        });
        assertEquals("2", rig.requestsTo("/1/file/favorites").get(0).params.get("favorite_type"));
    }

    @Test
    public void aLibrarySizeTooLongForANumberIsRefusedAndAPlainOneTaken() {
        LibSpaceActivity space = Robolectric.buildActivity(LibSpaceActivity.class).setup().get();
        space.findViewById(R.id.rl_cloud_space_custom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText size = (EditText) dialog.findViewById(R.id.dialog_edit);
        size.setText("12345678901");
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_check).getVisibility());
        size.setText("50");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("50", ((TextView) space.findViewById(R.id.tv_cloud_space_custom)).getText().toString());
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof FileData) {
                names.add(((FileData) item).getFileName());
            }
        }
        return names;
    }
}
