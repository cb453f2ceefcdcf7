package com.sellelor.tasksdk.core.sync;

import com.sellelor.tasksdk.TaskServerRig;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.MfThirdCallbacks;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.MfThird;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.MfThirdInternal;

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
 * Conference manifests: opening a meeting's task list asks the server whether the user may see it,
 * then finds the meeting's manifest locally for a member.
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

    @Test
    public void memberGetsTheMeetingsManifest() throws Exception {
        ManifestInternal mf = new ManifestInternal();
        mf.internalId = 30;
        mf.mfName = "Weekly sync";
        mf.creatorId = 2002;
        mf.mfType = 3;
        assertTrue(DatabaseHelper.getInstance().getManifestDao().insert(mf).isOk());
        MfThirdInternal third = new MfThirdInternal();
        third.internalId = 31;
        third.mfId = 30;
        third.thirdId = 5005;
        third.thirdType = 1;
        third.thirdManagerId = 2002;
        assertTrue(DatabaseHelper.getInstance().getMfThirdDao().insert(third).isOk());
        assertTrue(DatabaseHelper.getInstance().getMfMemRelationDao().addMembers(30, new long[]{2002, rig.userId}).isOk());
        rig.reply("/third/query", "{\"code\":0,\"data\":{\"is_allow\":true}}");

        ReturnData<MfThird> result = openMeeting(5005);

        assertEquals(5005, rig.bodies.get(0).getLong("third_id"));
        assertEquals(1, rig.bodies.get(0).getLong("third_type"));
        assertEquals(0, result.getCode());
        assertEquals(mf.uid, result.getFirstData().mfUid);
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
