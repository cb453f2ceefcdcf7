package com.sellelor.tasksdk.core.sync;

import com.sellelor.tasksdk.TaskServerRig;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.CategoryCallbacks;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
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
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The time view: the tasks due in a window come from the server grouped by manifest, are stored
 * locally and reach the screen under the local ids of their manifests and tasks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskRequesterTest {
    private TaskServerRig rig;
    private final List<ReturnData<Map<Category, List<Task>>>> results = new ArrayList<>();
    private final CategoryCallbacks.CategoryTaskMapCallback listener = new CategoryCallbacks.CategoryTaskMapCallback() {
        @Override
        public void onCategoryTaskMap(int errcode, ReturnData<Map<Category, List<Task>>> returnData) {
            results.add(returnData);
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
    public void tasksOfATimeWindowArriveByManifest() throws Exception {
        ManifestInternal mf = new ManifestInternal();
        mf.internalId = 12;
        mf.mfName = "Launch";
        mf.creatorId = rig.userId;
        assertTrue(DatabaseHelper.getInstance().getManifestDao().insert(mf).isOk());
        rig.reply("/task/listbytime", "{\"code\":0,\"data\":["
                + "{\"mf_id\":12,\"mf_name\":\"Launch\",\"task_list\":[{\"task_id\":501,\"mf_id\":12,"
                + "\"task_name\":\"print badges\",\"deadline\":1500,\"create_time\":100,\"update_time\":100}]},"
                + "{\"mf_id\":77,\"mf_name\":\"Someone's list\",\"task_list\":[]}]}");

        TaskSdkManager.getInstance().getSmartFilterDao().insertSmartFilterFull(1000L, 2000L, 20, 0L, 2, null);
        TaskServerRig.awaitMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        });

        JSONObject body = rig.bodies.get(0);
        assertEquals(1000, body.getLong("start_time"));
        assertEquals(2000, body.getLong("end_time"));
        assertEquals(20, body.getInt("count"));
        assertEquals(2, body.getInt("is_complete"));
        ReturnData<Map<Category, List<Task>>> result = results.get(0);
        assertEquals(0, result.getCode());
        // the manifest without tasks brings no group
        assertEquals(1, result.getFirstData().size());
        Map.Entry<Category, List<Task>> group = result.getFirstData().entrySet().iterator().next();
        assertEquals(mf.uid, group.getKey().catId);
        Task task = group.getValue().get(0);
        TaskInternal stored = (TaskInternal) DatabaseHelper.getInstance().getTaskDao().queryByUid(task.uid).getFirstData();
        assertEquals(501, stored.internalId);
        assertEquals("print badges", stored.taskName);
        assertEquals(mf.uid, task.mfId);
    }
}
