package com.sellelor.tasksdk.core.sync;

import com.sellelor.tasksdk.TaskServerRig;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.MfThirdCallbacks;
import com.sellelor.tasksdk.core.entity.MfThird;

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
 * Conference manifests: the server's 604 (a meeting without a manifest) passes on (a member's
 * manifest and another meeting's refusal: TaskViewsJobTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MfThirdFetcherTest {
    private TaskServerRig rig;
    private final List<ReturnData<MfThird>> results = new ArrayList<>();
    private final MfThirdCallbacks.MfThirdGetCallback listener = new MfThirdCallbacks.MfThirdGetCallback() {
        @Override
        public void onMfThirdGet(int code, ReturnData<MfThird> retData) {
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

    private ReturnData<MfThird> openMeeting(long confId) throws Exception {
        TaskSdkManager.getInstance().getSyncDao().updateSync(confId, 1L, rig.userId, 0L, false);
        TaskServerRig.awaitMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        });
        return results.get(0);
    }

    /**
     * The server's 604 (the meeting has no manifest yet) comes without a status and is passed on.
     */
    @Test
    public void meetingWithoutManifestAnswers604() throws Exception {
        rig.reply("/third/query", "{\"code\":604}");

        ReturnData<MfThird> result = openMeeting(5006);

        assertEquals(604, result.getCode());
    }
}
