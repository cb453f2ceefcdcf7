package com.sellelor.tasksdk.ui.task;

import android.content.Intent;
import android.widget.TextView;

import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.TaskServerRig;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The task screen opens a task from the local database, shows its name and leaves the task in
 * place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskContentActivityTest {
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
    public void openedTaskStaysAndShows() throws Exception {
        ManifestInternal mf = new ManifestInternal();
        mf.internalId = 12;
        mf.mfName = "Launch";
        mf.creatorId = rig.userId;
        assertTrue(DatabaseHelper.getInstance().getManifestDao().insert(mf).isOk());
        final TaskInternal task = new TaskInternal();
        task.taskName = "order the banners";
        task.internalId = 51;
        task.internalMfId = 12;
        assertTrue(DatabaseHelper.getInstance().getTaskDao().insert(task).isOk());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskContentActivity.class);
        intent.putExtra("extra_task_uid", task.uid);
        ActivityController<TaskContentActivity> controller = Robolectric.buildActivity(TaskContentActivity.class, intent).setup();
        final TextView title = (TextView) controller.get().findViewById(R.id.ts_action_bar_title_tv);
        TaskServerRig.awaitMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return title.getText().toString().contains("order the banners");
            }
        });

        assertTrue(!controller.get().isFinishing());
        TaskInternal stored = (TaskInternal) DatabaseHelper.getInstance().getTaskDao().queryByUid(task.uid).getFirstData();
        assertEquals(false, stored.isDeleted);
        controller.destroy();
    }
}
