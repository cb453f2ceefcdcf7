package com.sellelor.tasksdk.core.dispatch2;

import android.os.Looper;

import com.sellelor.tasksdk.TaskServerRig;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.NotifyCallbacks;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.Notify;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Task chat, an incoming message: the push the host hands to the SDK is stored and reaches the
 * open chat's listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotifyDispatcherTest {
    private TaskServerRig rig;
    private final List<Notify> received = new ArrayList<>();
    private final NotifyCallbacks.NotifyActionCallback listener = new NotifyCallbacks.NotifyActionCallback() {
        @Override
        public void onNotifyMark(int code, ReturnData<Notify> retData) {
        }

        @Override
        public void onNotifyClear(int code, ReturnData<Notify> retData) {
            received.add(retData.getFirstData());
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
    public void pushedChatMessageIsStoredAndDelivered() {
        String json = "{\"seq\":301,\"data_id\":88,\"data_type\":5,\"data_sub_type\":15,\"action\":1,"
                + "\"msg_type\":1,\"mf_id\":12,\"operate_user_id\":2002,\"operate_user_name\":\"Bob\","
                + "\"data_content\":\"{\\\"text\\\":\\\"hello\\\"}\",\"create_time\":1700000000000}";

        NotifyDispatcher.getInstance().processNotify(json, false);
        shadowOf(Looper.getMainLooper()).idle();

        NotifyInternal stored = (NotifyInternal) DatabaseHelper.getInstance().getNotifyDao().queryByInternalId(301).getFirstData();
        assertEquals(88, stored.internalTaskId);
        assertEquals(2, stored.msgState);
        assertEquals("Bob", stored.operateUserName);

        assertEquals(1, received.size());
        assertEquals("88", received.get(0).taskUid);
        assertEquals("{\"text\":\"hello\"}", received.get(0).dataContent);
    }
}
