package com.sellelor.tasksdk.core.sync;

import com.sellelor.tasksdk.TaskServerRig;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Background sync, data push: the server's answer to a /batch/sync job gives a task written
 * locally (temporary negative id, unsynced) its server id and marks it synced, also behind a
 * task-attention batch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataSyncerTest {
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

    private TaskInternal insertLocalTask(String name, long tempId) {
        TaskInternal task = new TaskInternal();
        task.taskName = name;
        task.internalId = tempId;
        task.internalMfId = 12;
        task.creatorId = rig.userId;
        task.createTime = 900;
        task.updateTime = 1000;
        task.action = 1;
        task.syncState = 1;
        ReturnData ret = DatabaseHelper.getInstance().getTaskDao().insert(task);
        assertTrue("insert failed: " + ret.getCode(), ret.isOk());
        return task;
    }

    /**
     * A success list that begins with a task-attention batch (type 16, ids in extra_data) still
     * applies the entries after it.
     */
    @Test
    public void entriesAfterAnAttentionBatchAreApplied() throws Exception {
        TaskInternal task = insertLocalTask("call the supplier", -6);
        // Only the first request is answered with success; a pass that finds the task still
        // unsynced gets an error and ends the sync.
        rig.reply("/batch/sync", "{\"code\":0,\"success_data\":["
                + "{\"job_id\":1000,\"data_type\":16,\"action\":23,\"extra_data\":{\"-9\":\"555\"},\"code\":0},"
                + "{\"job_id\":1000,\"data_type\":5,\"action\":1,\"data_id\":778,\"old_data_id\":-6,\"code\":0}],"
                + "\"failed_data\":[]}", "{\"code\":500}");

        DataSyncer.getInstance().syncAll();

        TaskInternal stored = (TaskInternal) DatabaseHelper.getInstance().getTaskDao().queryByUid(task.uid).getFirstData();
        assertEquals(778, stored.internalId);
        assertEquals(0, stored.syncState);
    }
}
