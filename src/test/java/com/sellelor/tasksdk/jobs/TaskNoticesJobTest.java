package com.sellelor.tasksdk.jobs;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.TaskRun;
import com.sellelor.tasksdk.ui.notify.TaskNotifyActivity;
import com.sellelor.uc.FromStart;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.biz.msgmgr.SessionInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 3, from the start: a colleague's comment on a shared list's task is pushed by the task server
 * over the UC server's stream to the app, which hands it to the task SDK and shows the list's to-do
 * row on the message tab; the row opens the list's notifications, which show the tasks with a chat,
 * and a further comment on another task adds it to the open screen at once, with no sync between.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskNoticesJobTest {
    private final TaskRun run = new TaskRun();

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    @Test
    public void aColleaguesCommentMakesTheToDoRowAndReachesTheOpenNotifications() throws Exception {
        run.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        TaskRun.Peer bob = run.peer(FromStart.BOB, FromStart.BOB_PWD);
        comment(bob, 502, "Which versions do we upgrade from?");

        Activity tab = FromStart.openTab(run.main, -1);
        ListView sessions = TaskRun.find(tab, ListView.class);
        int[] at = {-1};
        TaskRun.await(() -> {
            for (int p = 0; p < sessions.getAdapter().getCount(); p++) {
                Object row = sessions.getAdapter().getItem(p);
                if (row instanceof SessionInfo && ((SessionInfo) row).getSessionType() == Constants.todoAppId) {
                    at[0] = p;
                }
            }
            return at[0] >= 0;
        });
        TextView title = sessions.getAdapter().getView(at[0], null, sessions).findViewById(com.sellelor.uc.R.id.session_item_title_tv);
        assertEquals("the row shows its list", "Release 2.0", title.getText().toString());
        sessions.performItemClick(null, at[0], 0);
        TaskNotifyActivity notices = TaskRun.next(TaskNotifyActivity.class);
        assertEquals("Release 2.0", ((TextView) notices.findViewById(R.id.ts_common_title_tv)).getText().toString());
        ListView rows = (ListView) notices.findViewById(R.id.ts_common_list_view);
        TaskRun.await(() -> TaskRun.rows(rows).contains("Write the release notes") // the tasks with a chat
                && TaskRun.rows(rows).contains("Test the #upgrade path"));
        assertFalse(TaskRun.rows(rows).contains("Freeze the features"));

        comment(bob, 503, "Frozen since Monday?");
        TaskRun.await(() -> TaskRun.rows(rows).contains("Freeze the features"));
        assertTrue(TaskRun.rows(rows).contains("25/12/01, completed by Bob Li")); // the day the seed has it completed
    }

    private static void comment(TaskRun.Peer bob, long task, String text) throws Exception {
        bob.post("/msg/send", new JSONObject().put("data_list", new JSONArray().put(new JSONObject().put("seq", -1)
                .put("data_id", task).put("data_type", 5).put("data_sub_type", 15).put("mf_id", 301).put("msg_type", 1)
                .put("data_content", new JSONObject().put("text_type", 1).put("text", text).toString())
                .put("create_time", System.currentTimeMillis()))));
    }
}
