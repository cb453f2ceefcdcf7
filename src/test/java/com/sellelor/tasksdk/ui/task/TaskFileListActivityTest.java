package com.sellelor.tasksdk.ui.task;

import android.content.Intent;

import com.sellelor.tasksdk.TaskServerRig;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * The attachments screen of a task lists the task's files, and only the user's own files can be
 * swiped to delete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskFileListActivityTest {
    private TaskServerRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new TaskServerRig();
        rig.start();
    }

    @After
    public void tearDown() throws Exception {
        rig.stop();
    }

    @Test
    public void ownFilesAloneCanBeSwiped() throws Exception {
        TaskInternal task = new TaskInternal();
        task.taskName = "press kit";
        task.internalId = 50;
        task.internalMfId = 12;
        assertTrue(DatabaseHelper.getInstance().getTaskDao().insert(task).isOk());
        rig.reply("/file/list", "{\"code\":0,\"data\":["
                + "{\"file_id\":951,\"task_id\":50,\"file_name\":\"logo.png\",\"file_info\":\"fs://951\",\"file_owner_id\":"
                + rig.userId + ",\"create_time\":300},"
                + "{\"file_id\":952,\"task_id\":50,\"file_name\":\"brief.doc\",\"file_info\":\"fs://952\",\"file_owner_id\":2002,"
                + "\"create_time\":200}]}");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskFileListActivity.class);
        intent.putExtra("extra_task_uid", task.uid);
        ActivityController<TaskFileListActivity> controller = Robolectric.buildActivity(TaskFileListActivity.class, intent).setup();
        final TaskFileListActivity activity = controller.get();
        TaskServerRig.awaitMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.canSwipe(0) || activity.canSwipe(1);
            }
        });

        assertTrue(activity.canSwipe(0));
        assertTrue(!activity.canSwipe(1));
        controller.destroy();
    }
}
