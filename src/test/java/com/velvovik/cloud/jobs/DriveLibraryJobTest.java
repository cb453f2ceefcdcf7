package com.velvovik.cloud.jobs;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sellelor.uc.FromStart;
import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.CreateLibraryActivity;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.activitys.LibMemberActivity;
import com.velvovik.cloud.activitys.LibMemberDetailActivity;
import com.velvovik.cloud.activitys.LibSettingActivity;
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

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Libraries and their members: a new library (an empty name refused) shows on the drive's tab; a
 * member taken out of a library from its settings is gone from its member list.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveLibraryJobTest {

    private DriveRun run;

    @Before
    public void setUp() {
        run = new DriveRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private static void tapButton(Activity screen, String text) {
        for (Button button : DriveRun.all(screen.getWindow().getDecorView(), Button.class)) {
            if (text.equals(button.getText().toString())) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** The members the library's member list shows. */
    private static List<MemberData> members(Activity screen) {
        List<MemberData> found = new ArrayList<>();
        for (ListView list : DriveRun.all(screen.getWindow().getDecorView(), ListView.class)) {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof MemberData) {
                    found.add((MemberData) adapter.getItem(i));
                }
            }
        }
        return found;
    }

    private static boolean shows(Activity screen, int memberId) {
        for (MemberData member : members(screen)) {
            if (member.getMemberId() == memberId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aNewLibraryAndAMemberTakenOut() throws Exception {
        LibraryListActivity tab = run.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        List<String> names = new ArrayList<>();
        DriveRun.waitFor(() -> DriveSignInJobTest.libraries(tab.getWindow().getDecorView(), names).contains("Company Shared"));

        LibraryFragment libraries = (LibraryFragment) tab.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        libraries.onOptionsItemSelected(new RoboMenuItem(R.id.btn_lib_menu_create));
        CreateLibraryActivity create = DriveRun.next(tab, CreateLibraryActivity.class);
        tapButton(create, create.getString(R.string.ok));
        assertEquals(create.getString(R.string.name_invalid_file_name), ShadowToast.getTextOfLatestToast());
        DriveRun.all(create.getWindow().getDecorView(), EditText.class).get(0).setText("Trip Plans");
        tapButton(create, create.getString(R.string.ok));
        DriveRun.waitFor(create::isFinishing);
        DriveRun.waitFor(() -> DriveSignInJobTest.libraries(tab.getWindow().getDecorView(), names).contains("Trip Plans"));

        // Company Shared's settings, its members: Dave taken out
        FileListActivity shared = DriveRun.openLibrary(tab, "Company Shared");
        DriveRun.waitFor(() -> DriveRun.names(shared).contains("Reports"));
        DriveRun.tapMenu(shared, "Library settings");
        LibSettingActivity settings = DriveRun.next(shared, LibSettingActivity.class);
        DriveRun.waitFor(() -> settings.findViewById(R.id.ll_lib_setting_member).hasOnClickListeners());
        FromStart.tap(settings, "Members");
        LibMemberActivity members = DriveRun.next(settings, LibMemberActivity.class);
        DriveRun.waitFor(() -> shows(members, 1004) && shows(members, 1002));
        for (ListView view : DriveRun.all(members.getWindow().getDecorView(), ListView.class)) {
            for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
                Object item = view.getAdapter().getItem(i);
                if (item instanceof MemberData && ((MemberData) item).getMemberId() == 1004) {
                    view.getAdapter().getView(i, null, view).findViewById(R.id.item_ll).performClick();
                }
            }
        }
        LibMemberDetailActivity dave = DriveRun.next(members, LibMemberDetailActivity.class);
        tapButton(dave, dave.getString(R.string.delete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        DriveRun.waitFor(dave::isFinishing);

        LibMemberActivity again = Robolectric.buildActivity(LibMemberActivity.class, members.getIntent()).setup().get();
        DriveRun.waitFor(() -> shows(again, 1002) && !shows(again, 1004));
    }
}
