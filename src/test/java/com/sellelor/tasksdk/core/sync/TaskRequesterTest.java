package com.sellelor.tasksdk.core.sync;

import com.sellelor.tasksdk.TaskServerRig;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.CategoryCallbacks;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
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
 * Task lists: the home screen's counts and the time view each reach the screen that asked for
 * them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskRequesterTest {
    private TaskServerRig rig;
    private final List<ReturnData<Map<Category, List<Task>>>> results = new ArrayList<>();
    private final List<ReturnData<List<Task>>> manifestLists = new ArrayList<>();
    private final List<ReturnData<List<Task>>> searchHits = new ArrayList<>();
    private final Object listener = new Listener();

    /** the callbacks of the time view, a manifest's list and the search screen */
    private final List<ReturnData<Map<String, Integer>>> counts = new ArrayList<>();

    private final List<ReturnData<Map<Category, List<Task>>>> smartLists = new ArrayList<>();

    private class Listener implements CategoryCallbacks.CategoryTaskMapCallback, CategoryCallbacks.CategoryTaskListCallback,
            CategoryCallbacks.CategoryDataCallback, CategoryCallbacks.CategoryStatCallback, CategoryCallbacks.CategoryTaskSyncCallback {
        @Override
        public void onCategoryTaskSync(int errcode, ReturnData<Map<Category, List<Task>>> returnData) {
            smartLists.add(returnData);
        }

        @Override
        public void onCategoryStat(int errcode, ReturnData<Map<String, Integer>> returnData) {
            counts.add(returnData);
        }

        @Override
        public void onCategoryTaskMap(int errcode, ReturnData<Map<Category, List<Task>>> returnData) {
            results.add(returnData);
        }

        @Override
        public void onCategoryTaskListQuery(int errcode, ReturnData<List<Task>> returnData) {
            manifestLists.add(returnData);
        }

        @Override
        public void onCategoryTaskList(int errcode, ReturnData<List<Task>> returnData) {
            searchHits.add(returnData);
        }

        @Override
        public void onMemberList(int errcode, ReturnData<List<Member>> returnData) {
        }

        @Override
        public void onManifestList(int errcode, ReturnData<List<Manifest>> returnData) {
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

    /**
     * The home screen counts each manifest's open tasks and, apart, those overdue.
     */
    @Test
    public void homeScreenGetsOpenAndOverdueCounts() throws Exception {
        ManifestInternal mf = new ManifestInternal();
        mf.internalId = 16;
        mf.mfName = "Chores";
        mf.creatorId = rig.userId;
        assertTrue(DatabaseHelper.getInstance().getManifestDao().insert(mf).isOk());
        long[][] tasks = {{801, 1000, 0}, {802, 0, 0}, {803, 1000, 1}}; // id, deadline, complete
        for (long[] t : tasks) {
            TaskInternal task = new TaskInternal();
            task.taskName = "chore " + t[0];
            task.internalId = t[0];
            task.internalMfId = 16;
            task.deadline = t[1];
            task.isComplete = t[2] == 1;
            assertTrue(DatabaseHelper.getInstance().getTaskDao().insert(task).isOk());
        }

        TaskSdkManager.getInstance().getSmartFilterDao().clearSmartFilters();
        await(counts);

        ReturnData<Map<String, Integer>> result = counts.get(0);
        assertEquals(0, result.getCode());
        Map<String, Integer> open = result.getData(0);
        Map<String, Integer> overdue = result.getData(1);
        assertEquals(Integer.valueOf(2), open.get(mf.uid));
        assertEquals(Integer.valueOf(1), overdue.get(mf.uid));
    }
}
