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
 * Tasks: creating one with an executor, completing one from its list, and deleting one for good
 * from the recycle bin.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskOperatorTest {
    private TaskServerRig rig;
    private final List<ReturnData<UpdateReturnValue>> writes = new ArrayList<>();
    private final List<ReturnData<Task>> details = new ArrayList<>();
    private final List<ReturnData<String>> deletions = new ArrayList<>();
    private final Object listener = new Listener();

    private final List<ReturnData<Task>> creations = new ArrayList<>();

    private class Listener implements TaskCallbacks.TaskWriteCallback, TaskCallbacks.TaskDetailCallback,
            TaskCallbacks.TaskRenameCallback, TaskCallbacks.TaskCreateCallback {
        @Override
        public void onTaskCreate(int errcode, ReturnData<Task> returnData) {
            creations.add(returnData);
        }

        @Override
        public void onTaskWrite(int errcode, ReturnData<UpdateReturnValue> returnData) {
            writes.add(returnData);
        }

        @Override
        public void onTaskUndoDelete(int errcode, ReturnData<Task> returnData) {
        }

        @Override
        public void onTaskDetail(int errcode, ReturnData<Task> returnData) {
            details.add(returnData);
        }

        @Override
        public void onTaskDelete(int errcode, ReturnData<String> returnData) {
            deletions.add(returnData);
        }

        @Override
        public void onTaskReopen(int errcode, ReturnData<Task> returnData) {
        }
    }

    private static void await(final List<?> results) throws Exception {
        TaskServerRig.awaitMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        });
    }

    private ManifestInternal insertManifest() {
        ManifestInternal mf = new ManifestInternal();
        mf.internalId = 12;
        mf.mfName = "Launch";
        mf.creatorId = rig.userId;
        mf.completeCount = 2;
        mf.createTime = 100;
        mf.updateTime = 100;
        assertTrue(DatabaseHelper.getInstance().getManifestDao().insert(mf).isOk());
        return mf;
    }

    private TaskInternal insertTask(long id, String name) {
        TaskInternal task = new TaskInternal();
        task.taskName = name;
        task.internalId = id;
        task.internalMfId = 12;
        task.createTime = 100;
        task.updateTime = 100;
        assertTrue(DatabaseHelper.getInstance().getTaskDao().insert(task).isOk());
        return task;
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

    @Test
    public void completedTaskIsQueuedAndCountedInItsManifest() throws Exception {
        insertManifest();
        TaskInternal task = insertTask(41, "book the hall");

        TaskSdkManager.getInstance().getTaskDao().completeTask(task.uid);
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

    /**
     * Deleting from the recycle bin deletes the task for good (flagged for the push sync) and
     * tells the bin which task went.
     */
    @Test
    public void recycleBinDeleteRemovesTheTask() throws Exception {
        insertManifest();
        TaskInternal task = insertTask(45, "old idea");

        TaskSdkManager.getInstance().getTaskDao().deleteTask(task.uid);
        await(deletions);

        assertTrue(details.isEmpty());
        assertEquals(0, deletions.get(0).getCode());
        assertEquals(task.uid, deletions.get(0).getFirstData());
        TaskInternal stored = (TaskInternal) DatabaseHelper.getInstance().getTaskDao().queryByUid(task.uid).getFirstData();
        assertTrue(stored.isDeleted);
        assertEquals(1, stored.syncState);
    }

    /**
     * A task typed with an executor lands in the chosen manifest, is queued for the push sync and
     * makes its creator and executor members and followers.
     */
    @Test
    public void createdTaskIsQueuedWithItsPeople() throws Exception {
        ManifestInternal mf = insertManifest();
        Task task = new Task();
        task.taskName = "fix the sign";
        task.mfId = mf.uid;
        task.executorId = 2002;

        TaskSdkManager.getInstance().getTaskDao().insertTask(task);
        await(creations);

        ReturnData<Task> result = creations.get(0);
        assertEquals(0, result.getCode());
        TaskInternal stored = (TaskInternal) DatabaseHelper.getInstance().getTaskDao().queryByUid(result.getFirstData().uid).getFirstData();
        assertEquals("fix the sign", stored.taskName);
        assertEquals(12, stored.internalMfId);
        assertEquals(rig.userId, stored.creatorId);
        assertEquals(1, stored.syncState);
        long[] followers = DatabaseHelper.getInstance().getTaskAttentionDao().queryAttentionIds(stored.internalId).getFirstData();
        java.util.Arrays.sort(followers);
        assertEquals(2, followers.length);
        assertEquals(rig.userId, followers[0]);
        assertEquals(2002, followers[1]);
        long[] members = DatabaseHelper.getInstance().getMfMemRelationDao().getMemberIds(12).getFirstData();
        assertEquals(2, members.length);
    }
}
