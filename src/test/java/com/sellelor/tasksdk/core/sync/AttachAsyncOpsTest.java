package com.sellelor.tasksdk.core.sync;

import com.sellelor.tasksdk.TaskServerRig;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.AttachCallbacks;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.Attach;
import com.sellelor.tasksdk.core.entity.internal.AttachInternal;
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
 * Attachments of a task: a page of the task's files comes from the server, replaces the local rows
 * of its time window and reaches the file list screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AttachAsyncOpsTest {
    private TaskServerRig rig;
    private final List<ReturnData<List<Attach>>> pages = new ArrayList<>();
    private final AttachCallbacks.AttachListCallback listener = new AttachCallbacks.AttachListCallback() {
        @Override
        public void onAttachListLoad(int code, ReturnData<List<Attach>> retData) {
            pages.add(retData);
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
    public void pageFromServerReplacesLocalRowsOfItsWindow() throws Exception {
        TaskInternal task = new TaskInternal();
        task.taskName = "quarterly report";
        task.internalId = 40;
        task.internalMfId = 12;
        assertTrue(DatabaseHelper.getInstance().getTaskDao().insert(task).isOk());
        // a synced file the server no longer lists, inside the window of the page below
        AttachInternal stale = new AttachInternal();
        stale.internalId = 901;
        stale.internalTaskId = 40;
        stale.fileName = "old draft.doc";
        stale.fileUrl = "fs://old";
        stale.createTime = 200;
        stale.syncState = 0;
        ReturnData inserted = DatabaseHelper.getInstance().getAttachDao().insert(stale);
        assertTrue("attach insert: " + inserted.getCode(), inserted.isOk());

        rig.reply("/file/list", "{\"code\":0,\"data\":["
                + "{\"file_id\":902,\"task_id\":40,\"file_name\":\"plan.pdf\",\"file_info\":\"fs://902\",\"create_time\":300},"
                + "{\"file_id\":903,\"task_id\":40,\"file_name\":\"photo.jpg\",\"file_info\":\"fs://903\",\"create_time\":100}]}");

        TaskSdkManager.getInstance().getAttachDao().loadAttachList(task.uid, 1, 10);
        TaskServerRig.awaitMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !pages.isEmpty();
            }
        });

        assertEquals(40, rig.bodies.get(0).getLong("task_id"));
        assertEquals(1, rig.bodies.get(0).getInt("page"));
        assertEquals(10, rig.bodies.get(0).getInt("count"));
        ReturnData<List<Attach>> page = pages.get(0);
        assertEquals(0, page.getCode());
        List<Attach> files = page.getFirstData();
        assertEquals(2, files.size());
        assertEquals("plan.pdf", files.get(0).fileName);
        assertEquals("photo.jpg", files.get(1).fileName);
        assertEquals(task.uid, files.get(1).taskUid);
    }
}
