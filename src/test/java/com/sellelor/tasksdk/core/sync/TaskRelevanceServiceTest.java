package com.sellelor.tasksdk.core.sync;

import com.sellelor.tasksdk.TaskServerRig;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.TaskRelevanceCallbacks;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.TaskRelevanceInfoEntity;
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
 * Linked tasks: the task screen asks the server what a copied task is linked to and gets the
 * linked task (under its local uid), its manifest and the user's permission.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskRelevanceServiceTest {
    private TaskServerRig rig;
    private final List<ReturnData<TaskRelevanceInfoEntity>> results = new ArrayList<>();
    private final TaskRelevanceCallbacks.TaskRelevanceInfoCallback listener = new TaskRelevanceCallbacks.TaskRelevanceInfoCallback() {
        @Override
        public void onTaskRelevanceInfo(int errcode, ReturnData<TaskRelevanceInfoEntity> returnData) {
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
    public void tearDown() throws Exception {
        TaskSdkManager.getInstance().removeCallbackListener(listener);
        rig.stop();
    }

    private TaskInternal insertTask(long id, long mfId, String name) {
        TaskInternal task = new TaskInternal();
        task.taskName = name;
        task.internalId = id;
        task.internalMfId = mfId;
        assertTrue(DatabaseHelper.getInstance().getTaskDao().insert(task).isOk());
        return task;
    }

    @Test
    public void linkedTaskArrivesWithManifestAndPermission() throws Exception {
        TaskInternal copy = insertTask(47, 12, "print posters");
        TaskInternal original = insertTask(48, 13, "print posters");
        rig.reply("/task/releinfo", "{\"code\":0,\"data\":{\"permission\":1,\"rele_data_type\":5,"
                + "\"task\":{\"task_id\":48,\"mf_id\":13,\"task_name\":\"print posters\"},"
                + "\"manifest\":{\"mf_id\":13,\"mf_name\":\"Marketing\"}}}");

        TaskSdkManager.getInstance().getLabelDao().addLabel(copy.uid);
        TaskServerRig.awaitMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        });

        assertEquals(47, rig.bodies.get(0).getLong("data_id"));
        assertEquals(5, rig.bodies.get(0).getInt("data_type"));
        ReturnData<TaskRelevanceInfoEntity> result = results.get(0);
        assertEquals(0, result.getCode());
        TaskRelevanceInfoEntity info = result.getFirstData();
        assertEquals(original.uid, info.getTask().uid);
        assertEquals("Marketing", info.getManifest().mfName);
        assertTrue(info.isAllow());
        assertTrue(info.isTaskRelevance());
    }
}
