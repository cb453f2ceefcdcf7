package com.sellelor.tasksdk.jobs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.TaskRun;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.ui.base.MainActivity;
import com.sellelor.tasksdk.ui.base.TaskEntryActivity;
import com.sellelor.tasksdk.ui.manifest.MFSelectActivity;
import com.sellelor.tasksdk.ui.manifest.MemberSelectActivity;
import com.sellelor.tasksdk.ui.task.SubTaskCreatePopUI;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;
import com.sellelor.tasksdk.ui.task.TaskCreatePopUI;
import com.sellelor.tasksdk.ui.tasklist.TaskListActivity;
import com.sellelor.uc.FromStart;
import com.sellelor.uc.activity.chat.ChatFromStartTest;
import com.sellelor.uc.activity.chat.ChatRoomActivity;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.biz.msgmgr.Message;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2, from the start: tasks made with a shared list's "+" (one after the other; a blank name
 * makes none), a task made from a colleague's chat message with the message's menu, a checkpoint
 * and a follower on a shared task, its executor picked in the task's member picker, and the new
 * tasks completed at once with the list's multi-select; the colleague's next pull has them. Two
 * tasks copied at once into another list, their members kept (the option picked by its label, above OK).
 */
@RunWith(RobolectricTestRunner.class)
public class TaskEditJobTest {
    private final TaskRun run = new TaskRun();

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    private static String uidOf(long taskId) {
        return (String) DatabaseHelper.getInstance().getTaskDao().queryUid(taskId).getFirstData();
    }

    private static boolean done(TaskRun.Peer peer, String name) throws Exception {
        JSONObject task = TaskHomeJobTest.find(peer, 5, "task_name", name);
        return task.getString("is_complete").matches("1|true") && task.getLong("complete_uid") == 1001;
    }

    @Test
    public void tasksMadeAndEditedReachTheColleague() throws Exception {
        MainActivity home = run.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        TaskListActivity release = TaskRun.openList(home, "Projects", "Release 2.0");

        // the list's "+": a blank name makes nothing, then two tasks one after the other
        release.findViewById(R.id.ts_common_global_add_btn).performClick();
        TaskCreatePopUI create = TaskRun.next(TaskCreatePopUI.class);
        EditText input = (EditText) create.findViewById(R.id.ts_common_input_et);
        input.setText("   ");
        create.findViewById(R.id.ts_common_complete_btn).performClick();
        input.setText("Book the venue");
        input.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        TaskRun.Peer bob = run.peer(FromStart.BOB, FromStart.BOB_PWD);
        JSONObject venue = TaskHomeJobTest.await(bob, 5, "task_name", "Book the venue");
        input.setText("Print the flyers");
        create.findViewById(R.id.ts_common_complete_btn).performClick();

        // Bob's chat message, made a task from its menu
        Message order = bob.uc.sendText(1001, "Order the cake");
        ChatRoomActivity room = ChatFromStartTest.openChat(home, "Order the cake").get();
        ListView rows = (ListView) room.findViewById(com.sellelor.uc.R.id.chat_room_list_view);
        TaskRun.await(() -> shown(rows, "Order the cake") != null);
        shown(rows, "Order the cake").performLongClick();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(com.sellelor.uc.R.id.msg_menu_list);
        for (int p = 0; p < menu.getAdapter().getCount(); p++) {
            if (menu.getAdapter().getItemId(p) == com.sellelor.uc.R.string.msg_text_menu_create_task) {
                menu.getAdapter().getView(p, null, menu).findViewById(com.sellelor.uc.R.id.menu_item_btn).performClick();
            }
        }
        TaskRun.next(TaskEntryActivity.class);

        // the shared task's screen: a checkpoint with its "add" bar (a blank one makes none)
        TaskRun.tap(release, "Write the release notes");
        TaskContentActivity task = TaskRun.next(TaskContentActivity.class);
        TaskRun.await(() -> TaskRun.shows(task, "Write the release notes"));
        task.findViewById(R.id.ts_task_title_open_bar).performClick(); // its details
        TaskRun.await(() -> task.findViewById(R.id.ts_task_detail_subtask_lv).isShown());
        TaskRun.tap(task, task.getString(R.string.ts_task_detail_add_subtask_hint));
        SubTaskCreatePopUI checkpoint = TaskRun.next(SubTaskCreatePopUI.class);
        EditText name = (EditText) checkpoint.findViewById(R.id.ts_common_input_et);
        name.setText("  ");
        checkpoint.findViewById(R.id.ts_common_complete_btn).performClick();
        name.setText("List the known issues");
        checkpoint.findViewById(R.id.ts_common_complete_btn).performClick();
        // Carol picked as follower: the followers' bar opens the task's member picker, whose
        // "add from organization" opens the app's contact picker (Carol put in its selection, as
        // the contact tests do), confirmed there with its question, then in the member picker
        task.findViewById(R.id.ts_task_attention_bar).performClick();
        MemberSelectActivity followers = TaskRun.next(MemberSelectActivity.class);
        TaskRun.await(() -> TaskRun.shows(followers, "Bob Li"));
        TaskRun.tap(followers, followers.getString(R.string.ts_member_add_from_oranization_label));
        Intent ask = shadowOf(followers).peekNextStartedActivityForResult().intent;
        SelectContacterActivity contacts = TaskRun.pick(ask, 1003, "Carol Wang");
        ShadowDialog.getLatestDialog().findViewById(R.id.ts_task_transfer_manager_positive_btn).performClick();
        TaskRun.answer(followers, ask, contacts);
        TaskRun.await(() -> TaskRun.shows(followers, "Carol Wang"));
        followers.findViewById(R.id.confirm_btn).performClick();
        TaskRun.answer(task, followers.getIntent(), followers);
        TaskRun.await(() -> Arrays.toString(DatabaseHelper.getInstance().getMfMemRelationDao().getMemberIds(301).getFirstData())
                .contains("1003")); // a follower joins the list
        // the executor, picked among the list's members (Carol now one) in the task's member picker
        Thread.sleep(1000); // the task screen takes no tap within a second of the last
        task.findViewById(R.id.ts_action_bar_executor_area).performClick();
        MemberSelectActivity executor = TaskRun.next(MemberSelectActivity.class);
        TaskRun.await(() -> TaskRun.shows(executor, "Carol Wang"));
        TaskRun.tap(executor, "Carol Wang");
        TaskRun.answer(task, executor.getIntent(), executor);

        JSONObject flyers = TaskHomeJobTest.await(bob, 5, "task_name", "Print the flyers");
        assertEquals(301, venue.getLong("mf_id"));
        TaskHomeJobTest.await(bob, 6, "subtask_name", "List the known issues");
        TaskHomeJobTest.await(bob, 16, "member_id", 1003);
        TaskHomeJobTest.await(bob, 4, "member_id", 1003);
        TaskRun.await(() -> TaskHomeJobTest.find(bob, 5, "task_id", 501).getLong("executor_id") == 1003);
        TaskRun.Peer alice = TaskRun.me();
        JSONObject cake = TaskHomeJobTest.await(alice, 5, "task_name", "Order the cake");
        assertEquals(311, cake.getLong("mf_id")); // her inbox
        JSONObject source = TaskHomeJobTest.await(alice, 21, "task_id", cake.getLong("task_id"));
        assertEquals(order.seq, source.getLong("source_id"));
        assertEquals(1, source.getLong("source_type")); // a single chat

        // the list's multi-select: both new tasks completed at once
        String[] both = {uidOf(venue.getLong("task_id")), uidOf(flyers.getLong("task_id"))};
        TaskRun.find(release, Toolbar.class).getMenu().performIdentifierAction(R.id.ts_tasklist_more_icon, 0);
        ListView more = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_menu_list);
        shadowOf(more).populateItems();
        View cancel = FromStart.withText(more, release.getString(R.string.base_menu_dialog_cancel_title));
        assertTrue("the menu's Cancel is seen", cancel != null && cancel.isShown() && cancel.getHeight() > 0);
        FromStart.withText(more, release.getString(R.string.ts_common_multiselect)).performClick();
        ListView tasks = (ListView) release.findViewById(R.id.ts_common_list_view);
        TaskRun.await(() -> TaskRun.rows(tasks).contains("Book the venue") && TaskRun.rows(tasks).contains("Print the flyers"));
        TaskRun.tap(release, "Book the venue");
        TaskRun.tap(release, "Print the flyers");
        release.findViewById(R.id.ll_done).performClick();
        TaskRun.await(() -> done(bob, "Book the venue") && done(bob, "Print the flyers"));
        TaskRun.await(() -> {
            int done = 0;
            for (String uid : both) {
                done += ((TaskInternal) DatabaseHelper.getInstance().getTaskDao().queryByUid(uid).getFirstData()).syncState == 0 ? 1 : 0;
            }
            return done == 2;
        });
        assertFalse(TaskHomeJobTest.has(bob, 5, "task_name", "")); // the blank names
        assertFalse(TaskHomeJobTest.has(bob, 6, "subtask_name", ""));
    }

    @Test
    public void twoTasksGetDeadlines() throws Exception {
        MainActivity home = run.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        TaskListActivity release = TaskRun.openList(home, "Projects", "Release 2.0");
        TaskRun.Peer bob = run.peer(FromStart.BOB, FromStart.BOB_PWD);
        ListView tasks = (ListView) release.findViewById(R.id.ts_common_list_view);
        for (String name : new String[]{"Write the release notes", "Test the #upgrade path"}) {
            TaskRun.await(() -> TaskRun.rows(tasks).contains(name)); // the list loads after it opens
            TaskRun.tap(release, name);
            TaskContentActivity task = TaskRun.next(TaskContentActivity.class);
            TaskRun.await(() -> TaskRun.shows(task, name));
            if (name.startsWith("Write")) { // a blank name is refused (the name dialog stays)
                // the first task opened shows its guide once: it is closed first, with its close shown
                TaskRun.await(() -> ShadowDialog.getLatestDialog() instanceof com.sellelor.tasksdk.ui.view.UserFirstUseDialog);
                View close = ShadowDialog.getLatestDialog().findViewById(R.id.ts_firstuse_cancel);
                TaskRun.await(() -> close.isShown() && close.getWidth() > 0 && close.getHeight() > 0);
                close.performClick();
                Thread.sleep(1000); // the task screen takes no tap within a second of the list's
                task.findViewById(R.id.common_title_area).performClick();
                AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
                ((EditText) rename.findViewById(com.sellelor.base.R.id.base_dialog_input_et)).setText("  ");
                rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                assertTrue(rename.isShowing());
                rename.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                Thread.sleep(1000); // the task screen takes no tap within a second of the last
            }
            task.findViewById(R.id.ts_action_bar_deadline_area).performClick();
            // the date dialog's month page: the 20th tapped
            View[] day = new View[1];
            TaskRun.await(() -> (day[0] = FromStart.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "20")) != null);
            // its days whole: the dialog spans the screen's width
            assertEquals(task.getWindow().getDecorView().getWidth(), ShadowDialog.getLatestDialog().getWindow().getDecorView().getWidth());
            ((View) day[0].getParent()).performClick();
            TaskRun.await(() -> TaskHomeJobTest.find(bob, 5, "task_name", name).optLong("end_time") > 0);
            task.finish();
            Thread.sleep(1000); // the list takes no tap within a second of the last
        }
    }

    @Test
    public void twoTasksAreCopiedWithTheirMembers() throws Exception {
        MainActivity home = run.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        TaskListActivity release = TaskRun.openList(home, "Projects", "Release 2.0");
        // the list's multi-select: both open tasks copied into "Errands", their members kept
        TaskRun.find(release, Toolbar.class).getMenu().performIdentifierAction(R.id.ts_tasklist_more_icon, 0);
        ListView more = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_menu_list);
        shadowOf(more).populateItems();
        FromStart.withText(more, release.getString(R.string.ts_common_multiselect)).performClick();
        ListView tasks = (ListView) release.findViewById(R.id.ts_common_list_view);
        TaskRun.await(() -> TaskRun.rows(tasks).contains("Write the release notes") && TaskRun.rows(tasks).contains("Test the #upgrade path"));
        TaskRun.tap(release, "Write the release notes");
        TaskRun.tap(release, "Test the #upgrade path");
        release.findViewById(R.id.ll_copy).performClick();
        MFSelectActivity select = TaskRun.next(MFSelectActivity.class);
        TaskRun.await(() -> TaskRun.shows(select, "Errands"));
        Thread.sleep(1000); // the picker takes no tap within a second of the last
        TaskRun.tap(select, "Errands");
        Dialog confirm = ShadowDialog.getLatestDialog();
        View members = FromStart.withText(confirm.getWindow().getDecorView(), release.getString(R.string.ts_task_copy_confirm_include_member));
        View ok = confirm.findViewById(R.id.ts_common_positive_btn);
        TaskRun.await(() -> ok.getHeight() > 0); // laid out
        int[] option = new int[2], button = new int[2];
        members.getLocationOnScreen(option);
        ok.getLocationOnScreen(button);
        assertTrue("the options stand above OK", members.getHeight() > 0 && option[1] + members.getHeight() <= button[1]);
        members.performClick();
        ok.performClick();
        TaskRun.answer(release, select.getIntent(), select);
        // on the server: each task's copy, in "Errands"; Bob's task stays his
        long notes = TaskHomeJobTest.await(TaskRun.me(), 18, "from_tid", 501).getLong("to_tid");
        long upgrade = TaskHomeJobTest.await(TaskRun.me(), 18, "from_tid", 502).getLong("to_tid");
        assertEquals(302, TaskHomeJobTest.find(TaskRun.me(), 5, "task_id", upgrade).getLong("mf_id"));
        JSONObject copy = TaskHomeJobTest.find(TaskRun.me(), 5, "task_id", notes);
        assertEquals(302, copy.getLong("mf_id"));
        assertEquals(1002, copy.getLong("executor_id"));
    }

    @Test
    public void aListOfCopiesSortsByDeadline() throws Exception {
        MainActivity home = run.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        TaskListActivity release = TaskRun.openList(home, "Projects", "Release 2.0");
        ListView tasks = (ListView) release.findViewById(R.id.ts_common_list_view);
        // Bob's 60 tasks copied into the list in one go (so made in the same instant), due on
        // three days
        TaskRun.Peer bob = run.peer(FromStart.BOB, FromStart.BOB_PWD);
        JSONArray copies = new JSONArray();
        for (int i = 0; i < 60; i++) {
            copies.put(new JSONObject().put("job_id", i + 1).put("data_type", 5).put("action", 1).put("data_id", -1 - i)
                    .put("data", new JSONObject().put("task_name", "Check item " + i).put("mf_id", 301)
                            .put("order_num", 10 + i * 7 % 60).put("create_time", 1764590400000L)
                            .put("end_time", 1767225600000L + i % 3 * 86400000L)));
        }
        bob.post("/batch/sync", new JSONObject().put("data_list", copies));
        TaskRun.alarm("com.sellelor.task.action.sync");
        TaskRun.await(() -> taskRows(tasks) == 62);

        // sorted by deadline from the sort menu: the first day's tasks lead
        TaskRun.find(release, Toolbar.class).getMenu().performIdentifierAction(R.id.ts_tasklist_sort_icon, 0);
        ListView sorts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_menu_list);
        shadowOf(sorts).populateItems();
        FromStart.withText(sorts, release.getString(R.string.ts_task_list_sort_by_deadline)).performClick();
        TaskRun.await(() -> true);
        for (int p = 0; p < 20; p++) {
            String name = ((Task) tasks.getAdapter().getItem(p)).taskName;
            assertEquals(name, 0, Integer.parseInt(name.substring("Check item ".length())) % 3);
        }
    }

    /** The number of the list's rows that are tasks. */
    private static int taskRows(ListView rows) {
        int n = 0;
        for (int p = 0; rows.getAdapter() != null && p < rows.getAdapter().getCount(); p++) {
            n += rows.getAdapter().getItem(p) instanceof Task ? 1 : 0;
        }
        return n;
    }

    /** The view of a list's row that shows the text, or null. */
    private static View shown(ListView rows, String text) {
        for (int p = 0; rows.getAdapter() != null && p < rows.getAdapter().getCount(); p++) {
            View found = FromStart.withText(rows.getAdapter().getView(p, null, rows), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
