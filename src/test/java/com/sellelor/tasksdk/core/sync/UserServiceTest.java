package com.sellelor.tasksdk.core.sync;

import com.sellelor.tasksdk.TaskServerRig;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.UserSettingCallbacks;
import com.sellelor.tasksdk.core.entity.TaskStatData;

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

/**
 * Achievements: a member's task statistics and gold grants come from the server to the
 * achievements screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserServiceTest {
    private TaskServerRig rig;
    private final List<ReturnData<TaskStatData>> results = new ArrayList<>();
    private final UserSettingCallbacks.TaskStatCallback listener = new UserSettingCallbacks.TaskStatCallback() {
        @Override
        public void onTaskStat(int errcode, ReturnData<TaskStatData> returnData) {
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

    @Test
    public void statisticsAndGoldGrantsReachTheScreen() throws Exception {
        rig.reply("/stat/task", "{\"code\":0,\"data\":{\"user_task_stat\":{\"cmpl_task_count\":42,"
                + "\"acquired_gold_count\":7,\"to_donate_gold_count\":3},"
                + "\"gold_grant_records\":[{\"member_id\":2002,\"gold_count\":2}]}}");

        TaskSdkManager.getInstance().getUserDao().queryTaskStat(2002);
        TaskServerRig.awaitMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        });

        assertEquals(2002, rig.bodies.get(0).getLong("member_id"));
        ReturnData<TaskStatData> result = results.get(0);
        assertEquals(0, result.getCode());
        TaskStatData stat = result.getFirstData();
        assertEquals(42, stat.cmplTaskCount);
        assertEquals(3, stat.toDonateGoldCount);
        assertEquals(1, stat.goldRecordList.size());
        assertEquals(2, stat.goldRecordList.get(0).goldCount);
    }
}
