package com.sellelor.tasksdk.core.sync;

import com.sellelor.tasksdk.TaskServerRig;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.TaskCallbacks;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * One manifest's tasks: completing a task from the list marks it done by the user, queues it for
 * the push sync and counts it in its manifest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskOperatorTest {
    private TaskServerRig rig;
    private final List<ReturnData<UpdateReturnValue>> writes = new ArrayList<>();
    private final TaskCallbacks.TaskWriteCallback listener = new TaskCallbacks.TaskWriteCallback() {
        @Override
        public void onTaskWrite(int errcode, ReturnData<UpdateReturnValue> returnData) {
            writes.add(returnData);
        }

        @Override
        public void onTaskSave(int errcode, ReturnData<Task> returnData) {
        }
    };

    @Before
    public void setUp() throws Exception {
        rig = new TaskServerRig();
        rig.start();
        TaskSdkManager.getInstance().addCallbackListener(listener);
    }

    @After
    public void tearDown() {
        TaskSdkManager.getInstance().removeCallbackListener(listener);
        rig.stop();
    }

    @Test
    public void completedTaskIsQueuedAndCountedInItsManifest() throws Exception {
        ManifestInternal mf = new ManifestInternal();
        mf.internalId = 12;
        mf.mfName = "Launch";
        mf.creatorId = rig.userId;
        mf.completeCount = 2;
        mf.createTime = 100;
        mf.updateTime = 100;
        assertTrue(DatabaseHelper.getInstance().getManifestDao().insert(mf).isOk());
        TaskInternal task = new TaskInternal();
        task.taskName = "book the hall";
        task.internalId = 41;
        task.internalMfId = 12;
        task.createTime = 100;
        task.updateTime = 100;
        assertTrue(DatabaseHelper.getInstance().getTaskDao().insert(task).isOk());

        TaskSdkManager.getInstance().getTaskDao().archiveTask(task.uid);
        TaskServerRig.awaitMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !writes.isEmpty();
            }
        });

        ReturnData<UpdateReturnValue> result = writes.get(0);
        assertEquals(0, result.getCode());
        assertEquals(9, result.getFirstData().action);
        assertEquals(task.uid, result.getFirstData().uid);
        TaskInternal stored = (TaskInternal) DatabaseHelper.getInstance().getTaskDao().queryByUid(task.uid).getFirstData();
        assertTrue(stored.isComplete);
        assertEquals(rig.userId, stored.completeUserId);
        assertEquals(result.getTimestamp(), stored.completeTime);
        assertEquals(1, stored.syncState);
        ManifestInternal storedMf = (ManifestInternal) DatabaseHelper.getInstance().getManifestDao().queryByInternalId(12).getFirstData();
        assertEquals(3, storedMf.completeCount);
    }
}
