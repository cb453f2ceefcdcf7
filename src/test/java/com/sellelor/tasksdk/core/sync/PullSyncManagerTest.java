package com.sellelor.tasksdk.core.sync;

import com.sellelor.tasksdk.TaskServerRig;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * Background sync, pull: the tasks the server lists under /mf/sync are stored locally, and the
 * next pull asks only for changes since the server time of the last one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PullSyncManagerTest {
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
    public void serverTasksAreStoredAndTheNextPullStartsAtTheSyncTime() throws Exception {
        rig.reply("/mf/sync", "{\"code\":0,\"timestamp\":3000,\"data\":{\"data_type\":5,\"data_list\":["
                + "{\"task_id\":501,\"task_name\":\"from the server\",\"mf_id\":12,\"creator_id\":2002,"
                + "\"create_time\":1500,\"update_time\":2000,\"is_complete\":0,\"is_deleted\":0}]}}",
                "{\"code\":0,\"timestamp\":3100,\"data\":{\"data_type\":5,\"data_list\":[]}}");

        ReturnData ret = PullSyncManager.getInstance().syncType((byte) 5);
        assertEquals(0, ret.getCode());
        assertEquals(1, ret.getData(0));

        JSONObject first = rig.bodies.get(0);
        assertEquals(0, first.getLong("start_time"));
        assertEquals(1, first.getInt("is_first_sync"));
        assertEquals(5, first.getInt("data_type"));

        String uid = (String) DatabaseHelper.getInstance().getTaskDao().queryUid(501).getFirstData();
        TaskInternal stored = (TaskInternal) DatabaseHelper.getInstance().getTaskDao().queryByUid(uid).getFirstData();
        assertEquals("from the server", stored.taskName);
        assertEquals(12, stored.internalMfId);
        assertEquals(0, stored.syncState);

        PullSyncManager.getInstance().syncType((byte) 5);
        JSONObject second = rig.bodies.get(1);
        assertEquals(3000, second.getLong("start_time"));
        assertEquals(0, second.getInt("is_first_sync"));
    }
}
