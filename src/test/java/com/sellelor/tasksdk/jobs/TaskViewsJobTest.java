package com.sellelor.tasksdk.jobs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.TaskRun;
import com.sellelor.tasksdk.api.TaskAPI;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.ui.base.MfEntryActivity;
import com.sellelor.tasksdk.ui.user.AchieveActivity;
import com.sellelor.tasksdk.ui.tasklist.TaskConfListActivity;
import com.sellelor.uc.FromStart;
import com.sellelor.uc.biz.appcenter.TudouManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 4, from the start: a colleague's achievements come from the tasks he completed; a meeting's
 * task list made from the meeting with its first task reaches its members (a meeting without a
 * name makes none), and the meeting's screen learns the user is a member of that list.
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

        long[] members = {1001, 1002};
        TudouManager.getInstance().createMf(RuntimeEnvironment.getApplication(), 7001, "  ", 1001, members, 1800000000L);
        TaskRun.next(MfEntryActivity.class);
        TudouManager.getInstance().createMf(RuntimeEnvironment.getApplication(), 7002, "Weekly sync", 1001, members, 1800000000L);
        TaskRun.next(MfEntryActivity.class);
        TaskConfListActivity list = TaskRun.next(TaskConfListActivity.class);
        // the meeting's list is made on the server with its first task (the create bar's call)
        Task first = new Task();
        first.taskName = "Send the minutes";
        first.createTime = System.currentTimeMillis();
        TaskSdkManager.getInstance().getTaskDao().insertTaskInManifest(first,
                (Manifest) list.getIntent().getParcelableExtra("extra_manifest"));

        TaskRun.Peer bob = run.peer(FromStart.BOB, FromStart.BOB_PWD);
        JSONObject third = TaskHomeJobTest.await(bob, 20, "third_id", 7002);
        JSONObject manifest = TaskHomeJobTest.find(bob, 3, "mf_id", third.getLong("mf_id"));
        assertEquals("Weekly sync", manifest.getString("mf_name"));
        assertFalse(TaskHomeJobTest.has(bob, 20, "third_id", 7001));
        TaskHomeJobTest.await(bob, 5, "task_name", "Send the minutes");

        // the conference screen asks whether each meeting has a task list (its answer a broadcast)
        List<Intent> answers = new ArrayList<>();
        LocalBroadcastManager.getInstance(list).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!intent.getBooleanExtra("mf_is_local", true)) {
                    answers.add(intent);
                }
            }
        }, new IntentFilter("com.sellelor.uc.action.updateTudouConfMf"));
        TudouManager.getInstance().queryMfStatus(list, 7002, 1001, 1001, false);
        TaskRun.await(() -> answers.size() == 1);
        TudouManager.getInstance().queryMfStatus(list, 7001, 1001, 1001, false);
        TaskRun.await(() -> answers.size() == 2);
        assertTrue(answers.get(0).getBooleanExtra("mf_is_member", false));
        assertEquals(((Manifest) list.getIntent().getParcelableExtra("extra_manifest")).uid, answers.get(0).getStringExtra("mf_uid"));
        assertFalse(answers.get(1).getBooleanExtra("mf_is_allow", true));
    }
}
