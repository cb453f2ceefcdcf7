package com.sellelor.tasksdk.core.sync;

import com.sellelor.tasksdk.TaskServerRig;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.AttenMemCallbacks;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Followers of a task: choosing a new set drops the ones left out, adds the new ones, and makes
 * the new ones members of the task's manifest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MemberAsyncOpsTest {
    private TaskServerRig rig;
    private final List<ReturnData> results = new ArrayList<>();
    private final AttenMemCallbacks.AttenMemOpCallback listener = new AttenMemCallbacks.AttenMemOpCallback() {
        @Override
        public void onAttenMemOp(int code, ReturnData retData) {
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
    public void newFollowerSetReplacesTheOld() throws Exception {
        ManifestInternal mf = new ManifestInternal();
        mf.internalId = 12;
        mf.mfName = "Launch";
        mf.creatorId = rig.userId;
        assertTrue(DatabaseHelper.getInstance().getManifestDao().insert(mf).isOk());
        assertTrue(DatabaseHelper.getInstance().getMfMemRelationDao().addMembers(12, new long[]{rig.userId, 2002, 2003}).isOk());
        TaskInternal task = new TaskInternal();
        task.taskName = "rent a stage";
        task.internalId = 46;
        task.internalMfId = 12;
        assertTrue(DatabaseHelper.getInstance().getTaskDao().insert(task).isOk());
        assertTrue(DatabaseHelper.getInstance().getTaskAttentionDao().insertAttentions(46, new long[]{2002, 2003}, false, false).isOk());

        TaskSdkManager.getInstance().getChatDao().setAttentionMembers(task.uid, new long[]{2003, 2004});
        TaskServerRig.awaitMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        });

        assertEquals(0, results.get(0).getCode());
        long[] followers = DatabaseHelper.getInstance().getTaskAttentionDao().queryAttentionIds(46).getFirstData();
        Arrays.sort(followers);
        assertArrayEquals(new long[]{2003, 2004}, followers);
        long[] members = DatabaseHelper.getInstance().getMfMemRelationDao().getMemberIds(12).getFirstData();
        Arrays.sort(members);
        assertEquals(2004, members[members.length - 1]);
        assertEquals(4, members.length);
    }
}
