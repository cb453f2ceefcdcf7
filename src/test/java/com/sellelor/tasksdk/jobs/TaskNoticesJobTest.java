package com.sellelor.tasksdk.jobs;

import android.widget.ListView;

import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.TaskRun;
import com.sellelor.tasksdk.ui.base.MainActivity;
import com.sellelor.tasksdk.ui.notify.TaskNotifyActivity;
import com.sellelor.uc.FromStart;
import com.sellelor.uc.biz.appcenter.TudouManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;

/**
 * Job 3, from the start: the notifications of a shared list (opened as the message tab's to-do
 * row opens them) list its tasks with a chat; a colleague's comment on another task adds it to the open screen at once,
 * pushed by the task server over the UC server's stream to the app, which hands it to the task
 * SDK, with no sync in between.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskNoticesJobTest {
    private final TaskRun run = new TaskRun();

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    @Test
    public void aColleaguesCommentIsPushedToTheOpenNotifications() throws Exception {
        MainActivity home = run.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        TudouManager.getInstance().showNotifyList2(home, 301, "Release 2.0");
        TaskNotifyActivity notices = TaskRun.next(TaskNotifyActivity.class);
        ListView rows = (ListView) notices.findViewById(R.id.ts_common_list_view);
        TaskRun.await(() -> TaskRun.rows(rows).contains("Write the release notes")); // the task with a chat
        assertFalse(TaskRun.rows(rows).contains("Test the #upgrade path"));

        TaskRun.Peer bob = run.peer(FromStart.BOB, FromStart.BOB_PWD);
        bob.post("/msg/send", new JSONObject().put("data_list", new JSONArray().put(new JSONObject().put("seq", -1)
                .put("data_id", 502).put("data_type", 5).put("data_sub_type", 15).put("mf_id", 301).put("msg_type", 1)
                .put("data_content", new JSONObject().put("text_type", 1).put("text", "Which versions do we upgrade from?").toString())
                .put("create_time", System.currentTimeMillis()))));
        TaskRun.await(() -> TaskRun.rows(rows).contains("Test the #upgrade path"));
    }
}
