package com.sellelor.tasksdk.jobs;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.TaskRun;
import com.sellelor.tasksdk.api.TaskAPI;
import com.sellelor.tasksdk.ui.base.MainActivity;
import com.sellelor.tasksdk.ui.base.MfEntryActivity;
import com.sellelor.tasksdk.ui.task.TaskCreatePopUI;
import com.sellelor.tasksdk.ui.user.AchieveActivity;
import com.sellelor.tasksdk.ui.tasklist.TaskConfListActivity;
import com.sellelor.tasksdk.ui.tasklist.TaskListActivity;
import com.sellelor.uc.FromStart;
import com.sellelor.uc.activity.conf.ConferenceScreensFromStartTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 4, from the start: a colleague's achievements come from the tasks he completed; a
 * conference with no task list offers to make one on its screen, its first task makes it with the
 * conference's members, and the tasks added there (a blank one makes none) show once each; where
 * a colleague made the conference's list meanwhile, the server refuses a second one and the task
 * fails with its notice, while a list she has open stays open.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskViewsJobTest {
    private final TaskRun run = new TaskRun();

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    @Test
    public void achievementsAndAMeetingsTaskList() throws Exception {
        run.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        TaskAPI.getInstance().showAchieve(RuntimeEnvironment.getApplication(), 1002);
        AchieveActivity achieve = TaskRun.next(AchieveActivity.class);
        TextView done = (TextView) achieve.findViewById(R.id.tv_tasks_count);
        TaskRun.await(() -> "1".equals(done.getText().toString())); // Bob completed "Freeze the features"

        // Bob's conference: its screen offers to make its task list, which the first task makes
        TaskRun.Peer bob = run.peer(FromStart.BOB, FromStart.BOB_PWD);
        long eventId = ConferenceScreensFromStartTest.schedule(bob.uc, "Weekly sync", ConferenceScreensFromStartTest.tomorrow(), "1001");
        TaskConfListActivity list = meetingsList(eventId);
        TaskCreatePopUI create = TaskRun.next(TaskCreatePopUI.class);
        EditText input = (EditText) create.findViewById(R.id.ts_common_input_et);
        input.setText("   "); // a blank name makes none
        create.findViewById(R.id.ts_common_complete_btn).performClick();
        input.setText("Send the minutes");
        input.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        TaskRun.await(() -> input.length() == 0); // made: the form is emptied for the next one
        JSONObject third = TaskHomeJobTest.await(bob, 20, "third_id", eventId);
        input.setText("Book the next room");
        create.findViewById(R.id.ts_common_complete_btn).performClick();
        TaskHomeJobTest.await(bob, 5, "task_name", "Book the next room");
        assertEquals("Weekly sync", TaskHomeJobTest.find(bob, 3, "mf_id", third.getLong("mf_id")).getString("mf_name"));
        // the list shows each once
        ListView tasks = (ListView) list.findViewById(R.id.ts_common_list_view);
        TaskRun.await(() -> TaskRun.rows(tasks).toString().equals("[Delete, Book the next room, Delete, Send the minutes]"));
        assertFalse(TaskHomeJobTest.has(bob, 5, "task_name", ""));
    }

    @Test
    public void aMeetingsTaskListMadeTwiceFailsAndTheOpenListStays() throws Exception {
        MainActivity home = run.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        TaskListActivity release = TaskRun.openList(home, "Projects", "Release 2.0");
        TaskRun.Peer bob = run.peer(FromStart.BOB, FromStart.BOB_PWD);
        long eventId = ConferenceScreensFromStartTest.schedule(bob.uc, "Weekly sync", ConferenceScreensFromStartTest.tomorrow(), "1001");
        meetingsList(eventId);
        TaskCreatePopUI create = TaskRun.next(TaskCreatePopUI.class);
        // meanwhile Bob makes the meeting's list: the server makes no second one, so her task fails
        bob.post("/third/create", new JSONObject().put("third_id", eventId).put("third_type", 1).put("mf_name", "Weekly sync"));
        ((EditText) create.findViewById(R.id.ts_common_input_et)).setText("Send the minutes");
        create.findViewById(R.id.ts_common_complete_btn).performClick();
        TaskRun.await(() -> ShadowDialog.getLatestDialog() != null && FromStart.withText(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView(), create.getString(R.string.ts_mf_create_task_conf_failed)) != null);
        assertFalse(release.isFinishing());
        assertTrue(TaskRun.shows(release, "Release 2.0"));
    }

    /** The conference's screen, its task list entry tapped (it offers to make one), and the list's "+" tapped. */
    private static TaskConfListActivity meetingsList(long eventId) throws Exception {
        Activity screen = ConferenceScreensFromStartTest.details(eventId);
        TextView entry = (TextView) screen.findViewById(com.sellelor.uc.R.id.conf_mf_title);
        TaskRun.await(() -> entry.isShown() && entry.getText().toString().equals(screen.getString(com.sellelor.uc.R.string.conf_mf_create_label)));
        screen.findViewById(com.sellelor.uc.R.id.conf_mf_layout).performClick();
        TaskRun.next(MfEntryActivity.class);
        TaskConfListActivity list = TaskRun.next(TaskConfListActivity.class);
        list.findViewById(R.id.ts_common_global_add_btn).performClick();
        return list;
    }
}
