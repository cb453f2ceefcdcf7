package com.sellelor.tasksdk.ui.tasklist;

import android.content.Intent;

import com.sellelor.tasksdk.TaskServerRig;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.Task;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A manifest's screen lists its open tasks, with the completed ones behind the divider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskListActivityTest {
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

    private static List<String> taskNames(TaskListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (Object item : adapter.getItems()) {
            if (item instanceof Task) {
                names.add(((Task) item).taskName);
            }
        }
        return names;
    }

    @Test
    public void manifestScreenListsOpenTasks() throws Exception {
        ManifestInternal mf = new ManifestInternal();
        mf.internalId = 19;
        mf.mfName = "Move";
        mf.creatorId = rig.userId;
        mf.managerId = rig.userId;
        mf.mfType = 1;
        assertTrue(DatabaseHelper.getInstance().getManifestDao().insert(mf).isOk());
        assertTrue(DatabaseHelper.getInstance().getMfMemRelationDao().addMembers(19, new long[]{rig.userId}).isOk());
        String[] names = {"pack books", "call movers", "old lamp"};
        for (int i = 0; i < names.length; i++) {
            TaskInternal task = new TaskInternal();
            task.taskName = names[i];
            task.internalId = 1001 + i;
            task.internalMfId = 19;
            task.isComplete = i == 2;
            assertTrue(DatabaseHelper.getInstance().getTaskDao().insert(task).isOk());
        }
        ManifestInternal stored = (ManifestInternal) DatabaseHelper.getInstance().getManifestDao().queryByUid(mf.uid).getFirstData();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskListActivity.class);
        intent.putExtra("extra_manifest", stored);
        ActivityController<TaskListActivity> controller = Robolectric.buildActivity(TaskListActivity.class, intent).setup();
        final TaskListActivity activity = controller.get();
        TaskServerRig.awaitMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return taskNames(activity.adapter).size() >= 2;
            }
        });

        List<String> shown = taskNames(activity.adapter);
        assertEquals(2, shown.size());
        assertTrue(shown.contains("pack books"));
        assertTrue(shown.contains("call movers"));
        controller.destroy();
    }
}
