package com.sellelor.tasksdk.core.sync;

import com.sellelor.tasksdk.TaskServerRig;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.MfCallbacks;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;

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
 * Manifests: handing a list to another manager makes that person a member too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ManifestTaskQueueTest {
    private TaskServerRig rig;
    private final List<ReturnData<UpdateReturnValue>> updates = new ArrayList<>();
    private final Object listener = new Listener();

    private class Listener implements MfCallbacks.MfKeyCallback {
        @Override
        public void onMfKeyUpdate(int code, ReturnData<UpdateReturnValue> retData) {
            updates.add(retData);
        }

        @Override
        public void onMfKeyLoad(int code, ReturnData<Manifest> retData) {
        }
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
    public void newManagerBecomesAMember() throws Exception {
        ManifestInternal mf = new ManifestInternal();
        mf.internalId = 17;
        mf.mfName = "Budget";
        mf.creatorId = rig.userId;
        mf.managerId = rig.userId;
        assertTrue(DatabaseHelper.getInstance().getManifestDao().insert(mf).isOk());
        assertTrue(DatabaseHelper.getInstance().getMfMemRelationDao().addMembers(17, new long[]{rig.userId}).isOk());

        TaskSdkManager.getInstance().getManifestDao().updateManifestManager(mf.uid, 2005);
        TaskServerRig.awaitMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !updates.isEmpty();
            }
        });

        assertEquals(0, updates.get(0).getCode());
        ManifestInternal stored = (ManifestInternal) DatabaseHelper.getInstance().getManifestDao().queryByUid(mf.uid).getFirstData();
        assertEquals(2005, stored.managerId);
        assertEquals(1, stored.syncState);
        long[] members = DatabaseHelper.getInstance().getMfMemRelationDao().getMemberIds(17).getFirstData();
        Arrays.sort(members);
        assertArrayEquals(new long[]{rig.userId, 2005}, members);
    }
}
