package com.sellelor.tasksdk.core.sync;

import com.sellelor.tasksdk.TaskServerRig;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.IntCallbacks;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.internal.Internal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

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

    /** A task edited here (action 2) that the server already knows under its id. */
    private void insertEditedTask(long id, long updateTime) {
        TaskInternal task = new TaskInternal();
        task.taskName = "task " + id;
        task.internalId = id;
        task.internalMfId = 12;
        task.creatorId = rig.userId;
        task.createTime = 900;
        task.updateTime = updateTime;
        task.action = 2;
        task.syncState = 1;
        assertTrue(DatabaseHelper.getInstance().getTaskDao().insert(task).isOk());
    }

    private static String jobs(List<Long> ids, int code) {
        StringBuilder sb = new StringBuilder();
        for (long id : ids) {
            sb.append(sb.length() > 0 ? "," : "").append("{\"job_id\":1000,\"data_type\":5,\"action\":2,\"data_id\":")
                    .append(id).append(",\"old_data_id\":").append(id).append(",\"code\":").append(code).append("}");
        }
        return "[" + sb + "]";
    }

    /**
     * Twenty edits of one type that the server turns down (with a code that keeps the rows) are
     * sent once; the sync then ends instead of sending the same batch again and again.
     */
    @Test
    public void aRejectedFullBatchIsNotSentAgain() throws Exception {
        List<Long> ids = new ArrayList<>();
        for (long id = 501; id <= 520; id++) {
            insertEditedTask(id, 500 + id);
            ids.add(id);
        }
        // A second request would get an error.
        rig.reply("/batch/sync", "{\"code\":0,\"success_data\":[],\"failed_data\":" + jobs(ids, 1009) + "}",
                "{\"code\":500}");

        ReturnData ret = DataSyncer.getInstance().syncAll();

        assertEquals(0, ret.getCode());
        assertEquals(1, rig.paths.size());
    }

    /**
     * Twenty-five edits made in the same millisecond all reach the server in one sync: the rows
     * after the first batch share its last row's update time.
     */
    @Test
    public void editsOfTheSameMillisecondAreAllSent() throws Exception {
        List<Long> all = new ArrayList<>();
        for (long id = 601; id <= 625; id++) {
            insertEditedTask(id, 1000);
            all.add(id);
        }
        // the first batch is the first 20 rows of the same query DataSyncer makes
        List<Long> first = new ArrayList<>();
        for (Object row : (List) DatabaseHelper.getInstance().getTaskDao().queryList(0, 20).getFirstData()) {
            first.add(((Internal) row).getDataId());
        }
        List<Long> rest = new ArrayList<>(all);
        rest.removeAll(first);
        rig.reply("/batch/sync", "{\"code\":0,\"success_data\":" + jobs(first, 0) + ",\"failed_data\":[]}",
                "{\"code\":0,\"success_data\":" + jobs(rest, 0) + ",\"failed_data\":[]}", "{\"code\":500}");

        assertEquals(0, DataSyncer.getInstance().syncAll().getCode());

        for (long id : all) {
            TaskInternal stored = (TaskInternal) DatabaseHelper.getInstance().getTaskDao().queryByInternalId(id).getFirstData();
            assertEquals("task " + id, 0, stored.syncState);
        }
    }

    /**
     * A data sync asked for while one runs (a local change during a sync) runs when that one ends:
     * the edit the first run could not send reaches the server.
     */
    @Test
    public void aSyncAskedForDuringARunFollowsIt() throws Exception {
        insertEditedTask(701, 1000);
        final List<ReturnData> results = new ArrayList<>();
        IntCallbacks.IntRawCallback listener = new IntCallbacks.IntRawCallback() {
            @Override
            public void onIntRawResult(int requestId, ReturnData result) {
                results.add(result);
            }
        };
        TaskSdkManager.getInstance().addCallbackListener(listener);
        rig.reply("/batch/sync", "{\"code\":500}",
                "{\"code\":0,\"success_data\":" + jobs(Collections.singletonList(701L), 0) + ",\"failed_data\":[]}");
        try {
            TaskSdkManager.getInstance().getSettingDao().startDataSync();
            TaskSdkManager.getInstance().getSettingDao().startDataSync();
            TaskServerRig.awaitMain(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return results.size() >= 2;
                }
            });
        } finally {
            TaskSdkManager.getInstance().removeCallbackListener(listener);
        }

        assertEquals(0, results.get(1).getCode());
        TaskInternal stored = (TaskInternal) DatabaseHelper.getInstance().getTaskDao().queryByInternalId(701).getFirstData();
        assertEquals(0, stored.syncState);
    }
}
