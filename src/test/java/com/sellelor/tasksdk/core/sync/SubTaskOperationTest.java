package com.sellelor.tasksdk.core.sync;

import com.sellelor.tasksdk.TaskServerRig;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.SubTaskCallbacks;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.entity.internal.SubTaskInternal;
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
 * Checkpoints of a task: each one is stored for the push sync, and completing one moves the task's
 * completion percentage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SubTaskOperationTest {
    private TaskServerRig rig;
    private final List<SubTask> created = new ArrayList<>();
    private final List<ReturnData<UpdateReturnValue>> completed = new ArrayList<>();
    private final List<ReturnData<UpdateReturnValue>> updated = new ArrayList<>();
    private final Object listener = new Listener();

    private class Listener implements SubTaskCallbacks.SubTaskCreateCallback, SubTaskCallbacks.SubTaskCompleteCallback,
            SubTaskCallbacks.SubTaskUpdateProCallback {
        @Override
        public void onSubTaskCreate(int code, ReturnData<SubTask> retData) {
            assertEquals(0, retData.getCode());
            created.add(retData.getFirstData());
        }

        @Override
        public void onSubTaskComplete(int code, ReturnData<UpdateReturnValue> retData) {
            completed.add(retData);
        }

        @Override
        public void onSubTaskUpdatePro(int code, ReturnData<UpdateReturnValue> retData) {
            updated.add(retData);
        }
    }

    @Before
    public void setUp() throws Exception {
        rig = new TaskServerRig();
        rig.start();
        TaskSdkManager.getInstance().addCallbackListener(listener);
    }

    @After
    public void tearDown() throws Exception {
        TaskSdkManager.getInstance().removeCallbackListener(listener);
        rig.stop();
    }

    private SubTask create(String taskUid, String name) throws Exception {
        final int before = created.size();
        SubTask subTask = new SubTask();
        subTask.taskUid = taskUid;
        subTask.subtaskName = name;
        TaskSdkManager.getInstance().getSubTaskDao().insertSubTask(subTask);
        TaskServerRig.awaitMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return created.size() > before;
            }
        });
        return created.get(before);
    }

    @Test
    public void completingOneOfTwoCheckpointsMakesHalf() throws Exception {
        TaskInternal task = new TaskInternal();
        task.taskName = "move the office";
        task.internalId = 43;
        task.internalMfId = 12;
        assertTrue(DatabaseHelper.getInstance().getTaskDao().insert(task).isOk());

        SubTask boxes = create(task.uid, "order boxes");
        create(task.uid, "book the van");
        TaskSdkManager.getInstance().getSubTaskDao().completeSubTask(boxes.uid);
        TaskServerRig.awaitMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !completed.isEmpty();
            }
        });

        assertEquals(0, completed.get(0).getCode());
        SubTaskInternal stored = (SubTaskInternal) DatabaseHelper.getInstance().getSubTaskDao().queryByUid(boxes.uid).getFirstData();
        assertTrue(stored.isComplete);
        assertEquals(43, stored.internalTaskId);
        assertEquals(1, stored.syncState);
        TaskInternal parent = (TaskInternal) DatabaseHelper.getInstance().getTaskDao().queryByUid(task.uid).getFirstData();
        assertEquals(50, parent.completePercent);
    }

    /** The member picked as a checkpoint's executor (SubTaskCreateView) is stored as its executor. */
    @Test
    public void pickedExecutorIsStored() throws Exception {
        TaskInternal task = new TaskInternal();
        task.taskName = "move the office";
        task.internalId = 44;
        task.internalMfId = 12;
        assertTrue(DatabaseHelper.getInstance().getTaskDao().insert(task).isOk());

        SubTask boxes = create(task.uid, "order boxes");
        TaskSdkManager.getInstance().getSubTaskDao().updateSubTaskExecutor(boxes.uid, 1003L);
        TaskServerRig.awaitMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !updated.isEmpty();
            }
        });

        assertEquals(0, updated.get(0).getCode());
        SubTaskInternal stored = (SubTaskInternal) DatabaseHelper.getInstance().getSubTaskDao().queryByUid(boxes.uid).getFirstData();
        assertEquals(1003, stored.executorId);
    }
}
