package com.sellelor.tasksdk.core.sync;

import com.sellelor.tasksdk.TaskServerRig;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.CommonCallbacks;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.EventBean;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;

import org.json.JSONObject;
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
 * A task's meetings: the coming meetings linked to a task are asked for by the task's server id
 * and arrive with their URL-encoded summaries decoded, and the total.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventAsyncOpsTest {
    private TaskServerRig rig;
    private final List<ReturnData> results = new ArrayList<>();
    private final CommonCallbacks.CommonCallback listener = new CommonCallbacks.CommonCallback() {
        @Override
        public void onCommonResult(int code, ReturnData retData) {
            results.add(retData);
        }
    };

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
    public void comingMeetingsOfATaskArrive() throws Exception {
        TaskInternal task = new TaskInternal();
        task.taskName = "plan the offsite";
        task.internalId = 49;
        task.internalMfId = 12;
        assertTrue(DatabaseHelper.getInstance().getTaskDao().insert(task).isOk());
        rig.reply("/event/list", "{\"code\":0,\"data\":{\"total\":3,\"event_list\":["
                + "{\"event_id\":9001,\"summary\":\"Weekly%20review\",\"start_time\":1700000000}]}}");

        TaskSdkManager.getInstance().getTaskUpdateDao().loadTaskEvents(task.uid, 1600000000L, 0, 200, 0L, true, false, 0L, false);
        TaskServerRig.awaitMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        });

        JSONObject body = rig.bodies.get(0);
        assertEquals(49, body.getLong("task_id"));
        assertEquals(1600000000L, body.getLong("start_time"));
        assertEquals(200, body.getInt("count"));
        assertEquals(1, body.getInt("reverse"));
        ReturnData result = results.get(0);
        assertEquals(0, result.getCode());
        List<EventBean> events = (List<EventBean>) result.getData(0);
        assertEquals("Weekly review", events.get(0).summary);
        assertEquals(3, result.getData(1));
    }
}
