package com.sellelor.tasksdk.core.sync;

import com.sellelor.tasksdk.TaskServerRig;
import com.sellelor.tasksdk.api.TaskAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.NotifyCallbacks;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.Notify;
import com.sellelor.tasksdk.core.entity.content.ImageContent;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;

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
 * Task chat: the user's image is stored in the task's chat but waits for its upload before the
 * push sync (a text goes at once: TaskChatJobTest); a task list gets the unread counts of its
 * tasks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AsyncNotifyOperatorTest {
    private TaskServerRig rig;
    private TaskInternal task;
    private final List<ReturnData<Notify>> created = new ArrayList<>();
    private final List<ReturnData<Map<String, Integer>>> unread = new ArrayList<>();
    private final Object listener = new Listener();

    private class Listener implements NotifyCallbacks.NotifyActionCallback, NotifyCallbacks.NotifyCountMapCallback {
        @Override
        public void onNotifyMark(int code, ReturnData<Notify> retData) {
            created.add(retData);
        }

        @Override
        public void onNotifyClear(int code, ReturnData<Notify> retData) {
        }

        @Override
        public void onNotifyCountMapResult(int code, ReturnData<Map<String, Integer>> retData) {
            unread.add(retData);
        }
    }

    @Before
    public void setUp() throws Exception {
        rig = new TaskServerRig();
        rig.start();
        TaskSdkManager.getInstance().addCallbackListener(listener);
        task = new TaskInternal();
        task.taskName = "print the flyers";
        task.internalId = 42;
        task.internalMfId = 12;
        assertTrue(DatabaseHelper.getInstance().getTaskDao().insert(task).isOk());
    }

    @After
    public void tearDown() throws Exception {
        TaskSdkManager.getInstance().removeCallbackListener(listener);
        rig.stop();
    }

    private Notify awaitCreated(int count) throws Exception {
        final int n = count;
        TaskServerRig.awaitMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return created.size() >= n;
            }
        });
        ReturnData<Notify> result = created.get(n - 1);
        assertEquals(0, result.getCode());
        return result.getFirstData();
    }

    @Test
    public void anImageWaitsForItsUpload() throws Exception {
        // an image without its uploaded url stays local, under the uid the chat gave it
        ImageContent image = new ImageContent();
        TaskSdkManager.getInstance().getTaskContentDao().updateContentWithTag(task.uid, image, "local-img-1");
        Notify picture = awaitCreated(1);

        assertEquals("local-img-1", picture.uid);
        NotifyInternal storedImage = (NotifyInternal) DatabaseHelper.getInstance().getNotifyDao().queryByUid("local-img-1").getFirstData();
        assertEquals(0, storedImage.syncState);
    }

    /**
     * The counts the server keys by task id come back keyed by the tasks' local uids.
     */
    @Test
    public void unreadCountsArriveByTaskUid() throws Exception {
        rig.reply("/msg/unread/count", "{\"code\":0,\"data\":{\"42\":5}}");

        TaskSdkManager.getInstance().getTaskContentDao().updateContentsStateByKeys(new String[]{task.uid}, 5);
        TaskServerRig.awaitMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !unread.isEmpty();
            }
        });

        assertEquals(42, rig.bodies.get(0).getJSONArray("id_list").getLong(0));
        assertEquals(5, rig.bodies.get(0).getInt("data_type"));
        assertEquals(0, unread.get(0).getCode());
        assertEquals(Integer.valueOf(5), unread.get(0).getFirstData().get(task.uid));
    }

    private NotifyInternal storeNotify(long internalId, long userId, int unreadCount, long updateTime) {
        NotifyInternal notify = new NotifyInternal();
        notify.internalId = internalId;
        notify.internalTaskId = task.internalId;
        notify.operateUserId = userId;
        notify.unreadCount = unreadCount;
        notify.updateTime = updateTime;
        assertTrue(DatabaseHelper.getInstance().getNotifyDao().insert(notify).isOk());
        return notify;
    }

    /**
     * Another user's read receipt for a seq range lowers the unread count of the user's own
     * message even when a message of that other user comes first in the range.
     */
    @Test
    public void batchReadLowersOwnMessageAfterAnothersMessage() throws Exception {
        storeNotify(101, rig.userId + 1, 0, 1000);
        NotifyInternal own = storeNotify(102, rig.userId, 1, 2000);

        TaskAPI.getInstance().processBatchAckRead("12/42", rig.userId + 1, 101, 102, null);

        NotifyInternal stored = (NotifyInternal) DatabaseHelper.getInstance().getNotifyDao().queryByUid(own.uid).getFirstData();
        assertEquals(0, stored.unreadCount);
    }
}
