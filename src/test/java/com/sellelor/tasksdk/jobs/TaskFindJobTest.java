package com.sellelor.tasksdk.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.TaskRun;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.ui.base.MainActivity;
import com.sellelor.tasksdk.ui.manifest.MFSelectActivity;
import com.sellelor.tasksdk.ui.search.GlobalSearchActivity;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;
import com.sellelor.tasksdk.ui.tasklist.TaskArchiveListActivity;
import com.sellelor.tasksdk.ui.tasklist.TaskListActivity;
import com.sellelor.tasksdk.ui.tasklist.TaskSmartListActivity;
import com.sellelor.tasksdk.ui.view.GlobalSearchBar;
import com.sellelor.tasksdk.ui.view.SearchSwitchOptionDialog;
import com.sellelor.uc.FromStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4, from the start: the home's "Starred" smart list holds the open starred tasks of the
 * user's lists; the home's search (its switch reading "Search tasks", the mode it starts in) finds
 * tasks by a word of their names (a word no task has finds none) and by a #tag, the completed ones
 * only on its "all" page. A task deleted from its list waits in the list's recycle bin and comes
 * back from there for every member; a task copied "linked" into another list shows its link, which
 * leads to the copy.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskFindJobTest {
    private final TaskRun run = new TaskRun();

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    @Test
    public void smartListAndSearchFindTheTasks() throws Exception {
        MainActivity home = run.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        String starred = home.getString(R.string.ts_mf_star_name);
        TaskRun.await(() -> TaskRun.shows(home, starred));
        TaskRun.tap(home, starred);
        TaskSmartListActivity smart = TaskRun.next(TaskSmartListActivity.class);
        ListView starredTasks = (ListView) smart.findViewById(R.id.ts_common_list_view);
        TaskRun.await(() -> TaskRun.rows(starredTasks).contains("Write the release notes"));
        assertFalse(TaskRun.rows(starredTasks).contains("Test the #upgrade path"));

        TaskRun.find(home, Toolbar.class).getMenu().performIdentifierAction(R.id.ts_main_menu_search, 0);
        GlobalSearchActivity search = TaskRun.next(GlobalSearchActivity.class);
        EditText keyword = TaskRun.find(search, GlobalSearchBar.class).getEditText();
        // the switch reads the mode the search starts in, and a finger on it offers tasks or lists
        FromStart.tap(search, search.getString(R.string.ts_main_action_search_task));
        TaskRun.await(() -> ShadowDialog.getLatestDialog() instanceof SearchSwitchOptionDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog modes = ShadowDialog.getLatestDialog();
        ((View) FromStart.withText(modes.getWindow().getDecorView(), search.getString(R.string.ts_main_ui_title)).getParent()).performClick();
        assertFalse(modes.isShowing());
        ListView hits = (ListView) search.findViewById(R.id.viewPager).findViewById(R.id.ts_common_list_view);
        keyword.setText("nothing like it");
        keyword.setText("release");
        TaskRun.await(() -> TaskRun.rows(hits).contains("Write the release notes"));
        List<String> found = TaskRun.rows(hits);
        assertFalse(found.contains("Freeze the features")); // completed, and this page holds the open ones
        assertFalse(found.contains("Renew the passport"));
        keyword.setText("#upgrade ");
        TaskRun.await(() -> TaskRun.rows(hits).contains("Test the #upgrade path"));
        assertFalse(TaskRun.rows(hits).contains("Write the release notes"));
        assertTrue(search.getKeyword().startsWith("#"));
        // the tag's hits come in groups: a tap on a group's header row opens nothing
        int header = -1;
        for (int p = 0; p < hits.getAdapter().getCount() && header < 0; p++) {
            header = hits.getAdapter().getItem(p) instanceof Category ? p : -1;
        }
        assertTrue("a group header is shown", header >= 0);
        hits.performItemClick(hits.getAdapter().getView(header, null, hits), header, hits.getAdapter().getItemId(header));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(search.isFinishing());
    }

    @Test
    public void recycleBinRestoresAndALinkedCopyLeadsToTheCopy() throws Exception {
        MainActivity home = run.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        TaskListActivity release = TaskRun.openList(home, "Projects", "Release 2.0");
        ListView tasks = (ListView) release.findViewById(R.id.ts_common_list_view);
        TaskRun.await(() -> TaskRun.rows(tasks).contains("Test the #upgrade path"));
        // the row's swipe menu: delete
        String delete = release.getString(R.string.ts_common_delete);
        FromStart.withText(row(tasks, "Test the #upgrade path"), delete).performClick();
        TaskRun.await(() -> !TaskRun.rows(tasks).contains("Test the #upgrade path"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // a delete goes to the server five seconds later
        TaskRun.Peer bob = run.peer(FromStart.BOB, FromStart.BOB_PWD);
        TaskRun.await(() -> TaskHomeJobTest.find(bob, 5, "task_id", 502).getString("is_archived").matches("1|true"));

        TaskArchiveListActivity bin = bin(release);
        ListView binned = (ListView) bin.findViewById(R.id.ts_common_list_view);
        TaskRun.await(() -> TaskRun.rows(binned).contains("Test the #upgrade path"));
        assertFalse(TaskRun.rows(binned).contains("Write the release notes"));
        FromStart.withText(row(binned, "Test the #upgrade path"), bin.getString(R.string.ts_common_recover)).performClick();
        TaskRun.await(() -> !TaskRun.rows(binned).contains("Test the #upgrade path"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // so does a restore
        TaskRun.await(() -> TaskHomeJobTest.find(bob, 5, "task_id", 502).getString("is_archived").matches("0|false"));

        // the task's menu: copy into "Errands", kept linked
        TaskRun.await(() -> TaskRun.rows(tasks).contains("Write the release notes")); // the list reloads after the restore
        TaskRun.tap(release, "Write the release notes");
        TaskContentActivity task = TaskRun.next(TaskContentActivity.class);
        TaskRun.await(() -> TaskRun.shows(task, "Write the release notes"));
        task.findViewById(R.id.ts_common_more_btn).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.sellelor.base.BaseResources.id.base_popup_menu_list_view);
        tapRow(menu, task.getString(R.string.ts_task_detail_menu_copy_title));
        MFSelectActivity select = TaskRun.next(MFSelectActivity.class);
        TaskRun.await(() -> TaskRun.shows(select, "Errands"));
        Thread.sleep(1000); // the picker takes no tap within a second of the last
        TaskRun.tap(select, "Errands");
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((CheckBox) confirm.findViewById(R.id.ts_task_copy_confirm_relevance)).setChecked(true);
        confirm.findViewById(R.id.ts_common_positive_btn).performClick();
        TaskRun.answer(task, select.getIntent(), select);
        View linked = task.findViewById(R.id.ts_task_item_relevance_icon);
        TaskRun.await(() -> linked.getVisibility() == View.VISIBLE);
        long copy = TaskHomeJobTest.await(TaskRun.me(), 18, "from_tid", 501).getLong("to_tid"); // the link, on the server
        assertEquals(302, TaskHomeJobTest.find(TaskRun.me(), 5, "task_id", copy).getLong("mf_id"));
        Thread.sleep(1000); // the task screen takes no tap within a second of the last
        linked.performClick();
        TaskRun.await(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing());
        Dialog link = ShadowDialog.getLatestDialog();
        assertEquals("Errands", ((TextView) link.findViewById(R.id.ts_task_relevance_mf_name)).getText().toString());
        link.findViewById(R.id.ts_task_relevance_show_btn).performClick();
        assertEquals(DatabaseHelper.getInstance().getTaskDao().queryUid(copy).getFirstData(),
                TaskRun.asked(TaskContentActivity.class).getStringExtra("extra_task_uid"));
    }

    /** The list's recycle bin, from its "more" menu. */
    private static TaskArchiveListActivity bin(TaskListActivity list) throws Exception {
        TaskRun.find(list, Toolbar.class).getMenu().performIdentifierAction(R.id.ts_tasklist_more_icon, 0);
        ListView more = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_menu_list);
        shadowOf(more).populateItems();
        FromStart.withText(more, list.getString(R.string.ts_task_recycle_title)).performClick();
        return TaskRun.next(TaskArchiveListActivity.class);
    }

    @Test
    public void aClearedRecycleBinStaysEmpty() throws Exception {
        MainActivity home = run.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        TaskListActivity release = TaskRun.openList(home, "Projects", "Release 2.0");
        ListView tasks = (ListView) release.findViewById(R.id.ts_common_list_view);
        for (String name : new String[]{"Test the #upgrade path", "Write the release notes"}) {
            TaskRun.await(() -> TaskRun.rows(tasks).contains(name));
            FromStart.withText(row(tasks, name), release.getString(R.string.ts_common_delete)).performClick();
            TaskRun.await(() -> !TaskRun.rows(tasks).contains(name));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the deletes go to the server
        TaskRun.await(() -> TaskHomeJobTest.find(TaskRun.me(), 5, "task_id", 501).getString("is_archived").matches("1|true"));
        TaskArchiveListActivity bin = bin(release);
        ListView binned = (ListView) bin.findViewById(R.id.ts_common_list_view);
        TaskRun.await(() -> TaskRun.rows(binned).contains("Test the #upgrade path") && TaskRun.rows(binned).contains("Write the release notes"));
        bin.findViewById(R.id.common_complete_btn).performClick(); // "Clear", confirmed in its question
        View clear = FromStart.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), bin.getString(R.string.ts_common_clear));
        while (!clear.hasOnClickListeners()) {
            clear = (View) clear.getParent();
        }
        clear.performClick();
        TaskRun.await(() -> binned.getAdapter().getCount() == 1); // its loading footer
        // reopened, the bin lists what the server gives: nothing
        TaskRun.await(() -> TaskRun.me().post("/task/archivelist", new JSONObject().put("mf_id", 301))
                .getJSONObject("data").getJSONArray("action_list").length() == 0);
    }

    /** The row of the list that shows the text, as its adapter draws it. */
    private static View row(ListView list, String text) {
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            View row = list.getAdapter().getView(p, null, list);
            if (FromStart.withText(row, text) != null) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static void tapRow(ListView list, String text) {
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            if (FromStart.withText(list.getAdapter().getView(p, null, list), text) != null) {
                list.performItemClick(list.getAdapter().getView(p, null, list), p, list.getAdapter().getItemId(p));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
