package com.sellelor.tasksdk.jobs;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.library.im.ImResources;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.widget.ChatActionBar;
import com.sellelor.tasksdk.TaskRun;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.ui.base.MainActivity;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;
import com.sellelor.tasksdk.ui.task.TaskFileListActivity;
import com.sellelor.tasksdk.ui.tasklist.TaskListActivity;
import com.sellelor.uc.FromStart;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3, from the start: while the user is signed in, a colleague comments on a shared task and
 * sends a file to it; the user opens the task from its list (which holds the open tasks) and its
 * screen shows the comment at its next sync, his reply reaches the colleague as unread (a blank
 * one is not sent), and the file is among the task's attachments.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskChatJobTest {
    private final TaskRun run = new TaskRun();

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    private static JSONObject message(int type, JSONObject content) throws Exception {
        return new JSONObject().put("seq", -1).put("data_id", 501).put("data_type", 5).put("data_sub_type", 15)
                .put("mf_id", 301).put("msg_type", type).put("data_content", content.toString())
                .put("create_time", System.currentTimeMillis());
    }

    private static JSONArray chat(TaskRun.Peer peer) throws Exception {
        return peer.post("/msg/list", new JSONObject().put("data_id", 501).put("count", 50).put("is_asc", 1))
                .getJSONObject("data").getJSONArray("data_list");
    }

    @Test
    public void commentsGoBothWaysAndAFileBecomesAnAttachment() throws Exception {
        MainActivity home = run.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        TaskRun.Peer bob = run.peer(FromStart.BOB, FromStart.BOB_PWD);
        bob.post("/msg/send", new JSONObject().put("data_list", new JSONArray()
                .put(message(1, new JSONObject().put("text_type", 1).put("text", "I will draft them tonight")))
                .put(message(5, new JSONObject().put("file_name", "notes.txt").put("file_size", 120)
                        .put("file_info", "fs://notes").put("file_type", 0).put("file_suffix", "txt")))));

        // the home's folder "Projects", its list "Release 2.0" (the open tasks), the shared task
        TaskListActivity release = TaskRun.openList(home, "Projects", "Release 2.0");
        ListView tasks = (ListView) release.findViewById(R.id.ts_common_list_view);
        TaskRun.await(() -> TaskRun.rows(tasks).contains("Write the release notes"));
        assertFalse(TaskRun.rows(tasks).contains("Freeze the features"));
        TaskRun.tap(release, "Write the release notes");
        TaskContentActivity task = TaskRun.next(TaskContentActivity.class);
        TaskRun.await(() -> TaskRun.shows(task, "Write the release notes"));
        ListView rows = (ListView) task.findViewById(ImResources.id.chat_room_list_view);
        TaskRun.await(() -> TaskRun.rows(rows).contains("I will draft them tonight"));
        EditText input = (EditText) TaskRun.find(task, ChatActionBar.class).findViewById(ImResources.id.chat_text_tv);
        input.setText("   ");
        task.findViewById(ImResources.id.common_send_btn).performClick();
        input.setText("Thanks Bob");
        task.findViewById(ImResources.id.common_send_btn).performClick();
        TaskRun.await(() -> chat(bob).length() == 4);
        JSONObject reply = chat(bob).getJSONObject(3);
        assertEquals(1001, reply.getLong("operate_user_id"));
        assertEquals("Thanks Bob", new JSONObject(reply.getString("data_content")).getString("text"));
        JSONObject unread = bob.post("/msg/unread/count", new JSONObject().put("id_list", new JSONArray().put(501))
                .put("data_type", 5)).getJSONObject("data");
        assertEquals(1, unread.getInt("501"));

        TaskFileListActivity files = TaskRun.launch(new Intent(RuntimeEnvironment.getApplication(), TaskFileListActivity.class)
                .putExtra("extra_task_uid", task.getIntent().getStringExtra("extra_task_uid")));
        TaskRun.await(() -> TaskRun.shows(files, "notes.txt"));
    }

    /** Scrolled up to yesterday's comment, the chat's date bar reads that comment's day. */
    @Test
    public void theDateBarReadsTheDayOfTheTopComment() throws Exception {
        MainActivity home = run.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        TaskRun.Peer bob = run.peer(FromStart.BOB, FromStart.BOB_PWD);
        JSONArray today = new JSONArray();
        for (int i = 1; i <= 9; i++) {
            today.put(message(1, new JSONObject().put("text_type", 1).put("text", "Section " + i + " is drafted")));
        }
        bob.post("/msg/send", new JSONObject().put("data_list", today));

        TaskListActivity release = TaskRun.openList(home, "Projects", "Release 2.0");
        ListView tasks = (ListView) release.findViewById(R.id.ts_common_list_view);
        TaskRun.await(() -> TaskRun.rows(tasks).contains("Write the release notes"));
        TaskRun.tap(release, "Write the release notes");
        TaskContentActivity task = TaskRun.next(TaskContentActivity.class);
        ListView rows = (ListView) task.findViewById(ImResources.id.chat_room_list_view);
        TaskRun.await(() -> TaskRun.rows(rows).contains("Section 9 is drafted"));
        // the comment seeded yesterday, at the top of the list
        rows.setSelection(rows.getHeaderViewsCount());
        View bar = ((ViewGroup) rows.getParent()).getChildAt(1);
        BaseData top = (BaseData) rows.getAdapter().getItem(rows.getHeaderViewsCount());
        BaseData next = (BaseData) rows.getAdapter().getItem(rows.getHeaderViewsCount() + 1);
        String day = DateTimeUtils2.formatRelativeDate(task, top.timestamp);
        assertNotEquals(day, DateTimeUtils2.formatRelativeDate(task, next.timestamp));
        TaskRun.await(() -> rows.getFirstVisiblePosition() == rows.getHeaderViewsCount());
        assertEquals(day, TaskRun.texts(bar).get(0));
    }

    /** A task the peer adds to "Release 2.0" (a job of his next sync); its id. */
    private static long add(TaskRun.Peer peer, String name) throws Exception {
        JSONObject job = new JSONObject().put("job_id", 1).put("data_type", 5).put("action", 1).put("data_id", -1)
                .put("data", new JSONObject().put("task_name", name).put("mf_id", 301));
        return peer.post("/batch/sync", new JSONObject().put("data_list", new JSONArray().put(job)))
                .getJSONArray("success_data").getJSONObject(0).getLong("data_id");
    }

    @Test
    public void aColleaguesNewTasksReachTheOpenList() throws Exception {
        MainActivity home = run.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        TaskListActivity release = TaskRun.openList(home, "Projects", "Release 2.0");
        ListView tasks = (ListView) release.findViewById(R.id.ts_common_list_view);
        TaskRun.await(() -> TaskRun.rows(tasks).contains("Write the release notes"));
        // Bob's new task with his comment: the comment's notice brings it (a sync some seconds later)
        TaskRun.Peer bob = run.peer(FromStart.BOB, FromStart.BOB_PWD);
        JSONObject comment = message(1, new JSONObject().put("text_type", 1).put("text", "Signed with the new key"));
        bob.post("/msg/send", new JSONObject().put("data_list", new JSONArray().put(comment.put("data_id", add(bob, "Sign the installer")))));
        TaskRun.await(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return TaskRun.rows(tasks).contains("Sign the installer");
        });
        // one with no comment comes with the sync alarm
        add(bob, "Publish the checksums");
        TaskRun.alarm("com.sellelor.task.action.sync");
        TaskRun.await(() -> TaskRun.rows(tasks).contains("Publish the checksums"));
    }

    @Test
    public void aLinkInACommentOpensAsWritten() throws Exception {
        MainActivity home = run.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        String link = "https://www.example.com/Release2/Notes.html?id=AbC";
        String bare = "httpbin.example.com/get"; // a host whose name begins with http, written without a scheme
        run.peer(FromStart.BOB, FromStart.BOB_PWD).post("/msg/send", new JSONObject().put("data_list", new JSONArray()
                .put(message(1, new JSONObject().put("text_type", 1).put("text", link)))
                .put(message(1, new JSONObject().put("text_type", 1).put("text", bare)))));

        TaskListActivity release = TaskRun.openList(home, "Projects", "Release 2.0");
        ListView tasks = (ListView) release.findViewById(R.id.ts_common_list_view);
        TaskRun.await(() -> TaskRun.rows(tasks).contains("Write the release notes"));
        TaskRun.tap(release, "Write the release notes");
        TaskContentActivity task = TaskRun.next(TaskContentActivity.class);
        ListView rows = (ListView) task.findViewById(ImResources.id.chat_room_list_view);
        TaskRun.await(() -> TaskRun.rows(rows).contains(link));
        FromStart.tap(task, link);
        assertEquals(link, browsed().getDataString());
        TaskRun.await(() -> TaskRun.rows(rows).contains(bare));
        FromStart.tap(task, bare);
        assertEquals("http://" + bare, browsed().getDataString());
    }

    /** The last page the app asked a browser to show. */
    private static Intent browsed() {
        Intent browse = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                browse = i;
            }
        }
        return browse;
    }
}
