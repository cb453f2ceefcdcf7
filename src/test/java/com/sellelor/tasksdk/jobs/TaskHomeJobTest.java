package com.sellelor.tasksdk.jobs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.TaskRun;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.ui.manifest.FolderSelectActivity;
import com.sellelor.tasksdk.ui.base.MainActivity;
import com.sellelor.tasksdk.ui.manifest.MFCreateActivity;
import com.sellelor.tasksdk.ui.tasklist.MFMemberListActivity;
import com.sellelor.tasksdk.ui.tasklist.MFSettingActivity;
import com.sellelor.tasksdk.ui.tasklist.TaskListActivity;
import com.sellelor.uc.FromStart;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1, from the start: a seeded user signs in, the login signs him in to tasks and the task tab
 * lists his manifests, in his folders; with the home's "New" he makes a folder, and a manifest with
 * a colleague, which reaches the colleague, filed by the colleague's inbox rule. A list's manager
 * takes a member off it in its members' screen (the row's swipe menu), and the server has it; a
 * list moved out of its folder with its "Move to" is at the root on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskHomeJobTest {
    private final TaskRun run = new TaskRun();

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    @Test
    public void theManagerTakesAMemberOffAList() throws Exception {
        MainActivity home = run.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        TaskListActivity release = TaskRun.openList(home, "Projects", "Release 2.0");
        // the list's title opens its settings, and "all members" its members
        View title = release.findViewById(R.id.ts_common_title_lv);
        TaskRun.await(title::hasOnClickListeners);
        title.performClick();
        MFSettingActivity settings = TaskRun.next(MFSettingActivity.class);
        settings.findViewById(R.id.ts_task_setting_all_member).performClick();
        MFMemberListActivity members = TaskRun.next(MFMemberListActivity.class);
        ListView list = (ListView) members.findViewById(R.id.ts_common_list_view);
        TaskRun.await(() -> TaskRun.rows(list).contains("Bob Li"));

        // Bob's row slid open and its "Delete" tapped: Bob is off the list at the next sync
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            View row = list.getAdapter().getView(p, null, list);
            if (FromStart.withText(row, "Bob Li") != null) {
                FromStart.withText(row, members.getString(R.string.ts_common_delete)).performClick();
                break;
            }
        }
        TaskRun.await(() -> !TaskRun.rows(list).contains("Bob Li")); // his row leaves the screen
        TaskRun.Peer alice = TaskRun.me();
        TaskRun.await(() -> {
            JSONArray rows = alice.post("/mf/sync", new JSONObject().put("data_type", 4).put("start_time", 0)
                    .put("count", 200)).getJSONObject("data").getJSONArray("data_list");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject rel = rows.getJSONObject(i);
                if (rel.getLong("mf_id") == 301 && rel.getLong("member_id") == 1002) {
                    return rel.optInt("is_deleted") == 1;
                }
            }
            return true;
        });
    }

    @Test
    public void homeListsManifestsAndANewSharedOneReachesTheColleague() throws Exception {
        MainActivity home = run.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        TaskRun.await(() -> TaskRun.shows(home, "Errands") && TaskRun.shows(home, "Projects"));

        // the home's "New": a folder, then a list; an empty list name can't be sent
        create(home, home.getString(R.string.new_folder));
        AlertDialog folder = (AlertDialog) ShadowDialog.getLatestDialog();
        TaskRun.await(folder::isShowing); // its "OK" takes the name once shown
        ((EditText) folder.findViewById(com.sellelor.base.R.id.base_dialog_input_et)).setText("Trips");
        folder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TaskRun.await(() -> TaskRun.shows(home, "Trips"));
        create(home, home.getString(R.string.ts_mf_create_title));
        MFCreateActivity create = TaskRun.next(MFCreateActivity.class);
        TextView done = (TextView) create.findViewById(R.id.common_complete_btn);
        EditText name = (EditText) create.findViewById(R.id.ts_mf_create_et).findViewById(R.id.ts_common_input_et);
        name.setText("   ");
        assertFalse(done.isEnabled());
        name.setText("Launch party");
        // Bob picked in the app's contact picker
        ListView members = (ListView) create.findViewById(R.id.ts_common_list_view);
        members.getAdapter().getView(0, null, members).performClick(); // its header, "add members"
        Intent ask = shadowOf(create).peekNextStartedActivityForResult().intent;
        TaskRun.answer(create, ask, TaskRun.pick(ask, 1002, "Bob Li"));
        TaskRun.await(() -> members.getAdapter().getCount() == 3); // the header, Alice and Bob
        done.performClick();
        done.performClick(); // a second tap while the list is being made makes no second one
        TaskRun.next(TaskListActivity.class);

        TaskRun.Peer bob = run.peer(FromStart.BOB, FromStart.BOB_PWD);
        JSONObject manifest = await(bob, 3, "mf_name", "Launch party");
        JSONObject relation = await(bob, 4, "mf_id", manifest.getLong("mf_id"));
        assertEquals(202, relation.getLong("folder_id"));
        int made = 0;
        for (Manifest mf : DatabaseHelper.getInstance().getManifestDao().queryManifests(1001, false).getFirstData()) {
            made += "Launch party".equals(mf.mfName) ? 1 : 0;
        }
        assertEquals(1, made);
    }

    @Test
    public void aListMovesOutOfItsFolder() throws Exception {
        MainActivity home = run.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        TaskListActivity release = TaskRun.openList(home, "Projects", "Release 2.0");
        TaskRun.find(release, Toolbar.class).getMenu().performIdentifierAction(R.id.ts_tasklist_more_icon, 0);
        ListView more = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_menu_list);
        shadowOf(more).populateItems();
        FromStart.withText(more, release.getString(R.string.ts_common_move_to)).performClick();
        FolderSelectActivity where = TaskRun.next(FolderSelectActivity.class);
        TaskRun.await(() -> TaskRun.shows(where, "Projects"));
        TaskRun.tap(where, where.getString(R.string.ts_folder_noselect_title)); // the root, out of any folder
        TaskRun.answer(release, where.getIntent(), where);
        TaskRun.await(() -> find(TaskRun.me(), 4, "mf_id", 301).getLong("folder_id") == 0);
    }

    /** Taps the home's "New" in its menu, then the entry of the dialog it shows. */
    private static void create(MainActivity home, String entry) throws Exception {
        Menu menu = TaskRun.find(home, Toolbar.class).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if ("New".contentEquals(menu.getItem(i).getTitle())) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
        View[] row = new View[1];
        TaskRun.await(() -> (row[0] = FromStart.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry)) != null);
        ((View) row[0].getParent()).performClick();
    }

    /** The row of the type that the peer's next pull brings with the field's value. */
    static JSONObject await(TaskRun.Peer peer, int type, String field, Object value) throws Exception {
        JSONObject[] found = new JSONObject[1];
        TaskRun.await(() -> (found[0] = find(peer, type, field, value)) != null);
        return found[0];
    }

    static boolean has(TaskRun.Peer peer, int type, String field, Object value) throws Exception {
        return find(peer, type, field, value) != null;
    }

    static JSONObject find(TaskRun.Peer peer, int type, String field, Object value) throws Exception {
        JSONArray rows = peer.post("/mf/sync", new JSONObject().put("data_type", type).put("start_time", 0)
                .put("count", 200)).getJSONObject("data").getJSONArray("data_list");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (String.valueOf(value).equals(row.optString(field)) && (type != 4 || field.equals("member_id")
                    || row.getLong("member_id") == peer.userId)) {
                return row;
            }
        }
        return null;
    }
}
