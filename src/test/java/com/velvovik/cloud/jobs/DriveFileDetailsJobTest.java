package com.velvovik.cloud.jobs;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sellelor.uc.FromStart;
import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.activitys.FolderPermissionsActivity;
import com.velvovik.cloud.activitys.HistoryActivity;
import com.velvovik.cloud.activitys.LinkSettingActivity;
import com.velvovik.cloud.activitys.PreviewActivity;
import com.velvovik.cloud.activitys.PermissionSelectActivity;
import com.velvovik.cloud.activitys.SearchActivity;
import com.velvovik.cloud.data.ActivityData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.fragment.LibraryFragment;
import com.velvovik.yunku.embed.activitys.LibraryListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * A file's versions (an older one brought back), a link to it (a link with a password mode and no
 * password is refused before anything is sent; the link hands out the file's bytes), a search of
 * all libraries, and a member's permissions on a folder of a library the user manages.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveFileDetailsJobTest {

    private DriveRun run;

    @Before
    public void setUp() {
        run = new DriveRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** The items of the screen's lists that are of the type. */
    private static <T> java.util.List<T> items(android.app.Activity screen, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        for (ListView list : DriveRun.all(screen.getWindow().getDecorView(), ListView.class)) {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (type.isInstance(adapter.getItem(i))) {
                    found.add(type.cast(adapter.getItem(i)));
                }
            }
        }
        return found;
    }

    /** Taps the view of the id on the row of the screen's lists that shows the item. */
    private static void tapRowOf(android.app.Activity screen, Object item, int viewId) {
        for (ListView list : DriveRun.all(screen.getWindow().getDecorView(), ListView.class)) {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (adapter.getItem(i) == item) {
                    adapter.getView(i, null, list).findViewById(viewId).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no row of " + item);
    }

    /** The row the screen's list lays out for the item. */
    private static View shownRow(android.app.Activity screen, Object item) {
        for (ListView list : DriveRun.all(screen.getWindow().getDecorView(), ListView.class)) {
            for (int c = 0; c < list.getChildCount(); c++) {
                if (list.getItemAtPosition(list.getFirstVisiblePosition() + c) == item) {
                    return list.getChildAt(c);
                }
            }
        }
        throw new AssertionError("no row of " + item + " laid out");
    }

    /** Whether the view is seen whole: shown, with a size, nothing of it cut off. */
    private static boolean seen(View view) {
        Rect shown = new Rect();
        return view != null && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight();
    }

    /** Taps the view as a finger on it does, once it is seen. */
    private static void tapSeen(View view) throws Exception {
        DriveRun.waitFor(() -> seen(view));
        view.performClick();
        FromStart.idle();
    }

    private static void pickLinkKind(LinkSettingActivity screen, int which) {
        screen.findViewById(R.id.rl_link_permissions).performClick();
        MaterialDialog kinds = (MaterialDialog) ShadowDialog.getLatestDialog();
        kinds.onItemSelected(kinds, new View(screen), which, "", false);
    }

    @Test
    public void versionsLinkSearchAndAMembersPermissions() throws Exception {
        LibraryListActivity tab = run.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        FileListActivity shared = DriveRun.openLibrary(tab, "Company Shared");
        DriveRun.waitFor(() -> DriveRun.names(shared).contains("Reports"));
        DriveRun.tapRow(shared, "Reports");
        DriveRun.waitFor(() -> DriveRun.names(shared).contains("summary.txt"));

        // the versions: the older one brought back becomes the file's content
        byte[] flat = "Sales are flat.\n".getBytes("UTF-8");
        DriveRun.tapRow(shared, "summary.txt", R.id.file_item_drop_down_control_more);
        DriveRun.pickFromSheet(R.id.action_history);
        HistoryActivity history = DriveRun.next(shared, HistoryActivity.class);
        DriveRun.waitFor(() -> items(history, ActivityData.class).size() == 2);
        ActivityData older = null;
        for (ActivityData version : items(history, ActivityData.class)) {
            older = version.getFileSize() == flat.length ? version : older;
        }
        // its row's drop-down, as shown, drops View and Restore: View previews the older content
        View row = shownRow(history, older);
        tapSeen(row.findViewById(R.id.file_item_dropdown_btn));
        DriveRun.waitFor(() -> seen(FromStart.withText(row, "View")) && seen(FromStart.withText(row, "Restore")));
        tapSeen(FromStart.withText(row, "View"));
        PreviewActivity look = DriveRun.next(history, PreviewActivity.class);
        DriveRun.waitFor(() -> look.findViewById(R.id.note_plain_text_tv) != null
                && ((TextView) look.findViewById(R.id.note_plain_text_tv)).getText().toString().startsWith("Sales are flat."));
        look.finish();
        tapSeen(FromStart.withText(row, "Restore"));
        DriveRun.waitFor(() -> items(history, ActivityData.class).size() == 3);
        DriveRun.refreshUntil(shared, () -> DriveRun.file(shared, "summary.txt").getFileSize() == flat.length);

        // a link copied: the kind that needs a password is refused without one
        DriveRun.tapRow(shared, "summary.txt", R.id.file_item_drop_down_control_share);
        assertEquals(java.util.Arrays.asList("Activities", "Copy link"), DriveRun.sheetTitles());
        DriveRun.pickFromSheet(R.id.action_uc_copy_link);
        LinkSettingActivity link = DriveRun.next(shared, LinkSettingActivity.class);
        assertEquals("Copy link", link.getTitle().toString());
        pickLinkKind(link, 1);
        link.onOptionsItemSelected(new RoboMenuItem(R.id.btn_menu_share_link));
        assertEquals(link.getString(R.string.link_password_warning_toast), ShadowToast.getTextOfLatestToast());
        pickLinkKind(link, 0);
        link.onOptionsItemSelected(new RoboMenuItem(R.id.btn_menu_share_link));
        DriveRun.waitFor(link::isFinishing);
        String url = ((ClipboardManager) link.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(flat, in.readAllBytes());
        }

        // a search of all libraries from the drive's tab
        LibraryFragment libraries = (LibraryFragment) tab.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        libraries.onOptionsItemSelected(new RoboMenuItem(R.id.btn_lib_menu_search));
        SearchActivity search = DriveRun.next(tab, SearchActivity.class);
        ((EditText) search.findViewById(R.id.search_stick_edit)).setText("summ");
        DriveRun.waitFor(() -> {
            for (TextView text : DriveRun.all(search.getWindow().getDecorView(), TextView.class)) {
                if (text.getText().toString().equals("summary.txt")) {
                    return true;
                }
            }
            return false;
        });

        // in Company Shared, which Alice owns, Bob may no longer delete in Reports
        shared.findViewById(R.id.file_list_return).performClick(); // back from Reports
        DriveRun.waitFor(() -> DriveRun.names(shared).contains("Reports"));
        DriveRun.tapRow(shared, "Reports", R.id.file_item_drop_down_control_more);
        DriveRun.pickFromSheet(R.id.action_permissions);
        PermissionSelectActivity members = DriveRun.next(shared, PermissionSelectActivity.class);
        MemberData[] bob = new MemberData[1];
        DriveRun.waitFor(() -> {
            for (MemberData member : items(members, MemberData.class)) {
                bob[0] = member.getMemberId() == 1002 ? member : bob[0];
            }
            return bob[0] != null && bob[0].getPermissions().contains("file_delete");
        });
        tapRowOf(members, bob[0], R.id.item_ll);
        FolderPermissionsActivity bobs = DriveRun.next(members, FolderPermissionsActivity.class);
        bobs.findViewById(R.id.btn_setting_permission_del).performClick();
        bobs.onOptionsItemSelected(new RoboMenuItem(R.id.btn_menu_ok));
        DriveRun.waitFor(bobs::isFinishing);

        PermissionSelectActivity again = Robolectric.buildActivity(PermissionSelectActivity.class, members.getIntent()).setup().get();
        DriveRun.waitFor(() -> {
            for (MemberData member : items(again, MemberData.class)) {
                if (member.getMemberId() == 1002) {
                    return member.getPermissions().contains("file_read") && !member.getPermissions().contains("file_delete");
                }
            }
            return false;
        });
    }
}
