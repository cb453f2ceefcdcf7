package com.sellelor.tasksdk.jobs;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.TaskRun;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.ui.base.MainActivity;
import com.sellelor.tasksdk.ui.base.TaskEntryActivity;
import com.sellelor.tasksdk.ui.task.TaskCreateActivity;
import com.sellelor.uc.FromStart;
import com.sellelor.uc.activity.chat.ChatFromStartTest;
import com.sellelor.uc.activity.chat.ChatRoomActivity;
import com.sellelor.uc.biz.msgmgr.Message;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 2, from the start: tasks made on the create screen (one after the other; an empty name makes
 * none), a task made from a colleague's chat message with the message's menu, a checkpoint, a
 * follower and a batch completion on a shared task; the colleague's next pull has them.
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
        String mfUid = (String) DatabaseHelper.getInstance().getManifestDao().queryUid(301).getFirstData();
        ManifestInternal release = (ManifestInternal) DatabaseHelper.getInstance().getManifestDao().queryByUid(mfUid).getFirstData();

        TaskCreateActivity create = TaskRun.launch(new Intent(RuntimeEnvironment.getApplication(), TaskCreateActivity.class)
                .putExtra("extra_task_create_type", 2).putExtra("extra_manifest", release));
        EditText input = (EditText) create.findViewById(R.id.ts_common_input_et);
        create.findViewById(R.id.tv_create).performClick(); // nothing typed: nothing made
        input.setText("Book the venue");
        input.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        TaskRun.Peer bob = run.peer(FromStart.BOB, FromStart.BOB_PWD);
        JSONObject venue = TaskHomeJobTest.await(bob, 5, "task_name", "Book the venue");
        input.setText("Print the flyers");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);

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

        // on the shared task: a checkpoint, Carol as follower, then both new tasks completed at once
        SubTask check = new SubTask();
        check.taskUid = uidOf(501);
        check.subtaskName = "List the known issues";
        TaskSdkManager.getInstance().getSubTaskDao().insertSubTask(check);
        TaskSdkManager.getInstance().getChatDao().updateChatMembers(uidOf(501), new long[]{1001, 1003});

        JSONObject flyers = TaskHomeJobTest.await(bob, 5, "task_name", "Print the flyers");
        assertEquals(301, venue.getLong("mf_id"));
        TaskHomeJobTest.await(bob, 6, "subtask_name", "List the known issues");
        TaskHomeJobTest.await(bob, 16, "member_id", 1003);
        TaskHomeJobTest.await(bob, 4, "member_id", 1003); // a follower joins the manifest
        TaskRun.Peer alice = TaskRun.me();
        JSONObject cake = TaskHomeJobTest.await(alice, 5, "task_name", "Order the cake");
        assertEquals(311, cake.getLong("mf_id")); // her inbox
        JSONObject source = TaskHomeJobTest.await(alice, 21, "task_id", cake.getLong("task_id"));
        assertEquals(order.seq, source.getLong("source_id"));
        assertEquals(1, source.getLong("source_type")); // a single chat

        String[] both = {uidOf(venue.getLong("task_id")), uidOf(flyers.getLong("task_id"))};
        TaskSdkManager.getInstance().getTaskDao().deleteTasks(both); // the batch bar's "complete"
        TaskRun.await(() -> done(bob, "Book the venue") && done(bob, "Print the flyers"));
        TaskRun.await(() -> {
            int done = 0;
            for (String uid : both) {
                done += ((TaskInternal) DatabaseHelper.getInstance().getTaskDao().queryByUid(uid).getFirstData()).syncState == 0 ? 1 : 0;
            }
            return done == 2;
        });
        assertTrue(TaskHomeJobTest.has(bob, 5, "task_name", "Book the venue"));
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
