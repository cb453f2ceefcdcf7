package com.sellelor.tasksdk.core.sync;

import com.sellelor.tasksdk.TaskServerRig;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.FolderCallbacks;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.internal.FolderInternal;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.MfMemInternal;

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
 * Folders on the home screen: dropping one manifest onto another makes a folder holding both, for
 * this user only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FolderTaskTest {
    private TaskServerRig rig;
    private final List<ReturnData<Object>> results = new ArrayList<>();
    private final FolderCallbacks.FolderObjectCallback listener = new FolderCallbacks.FolderObjectCallback() {
        @Override
        public void onFolderObjectLoad(int code, ReturnData<Object> retData) {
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

    private ManifestInternal manifest(long id, String name) {
        ManifestInternal mf = new ManifestInternal();
        mf.internalId = id;
        mf.mfName = name;
        mf.creatorId = rig.userId;
        assertTrue(DatabaseHelper.getInstance().getManifestDao().insert(mf).isOk());
        assertTrue(DatabaseHelper.getInstance().getMfMemRelationDao().addMembers(id, new long[]{rig.userId, 2002}).isOk());
        return mf;
    }

    @Test
    public void folderMadeFromTwoManifestsHoldsBoth() throws Exception {
        ManifestInternal launch = manifest(12, "Launch");
        ManifestInternal party = manifest(13, "Party");
        Folder folder = new Folder();
        folder.folderName = "Events";

        TaskSdkManager.getInstance().getFolderDao().createFolder(folder, new String[]{launch.uid, party.uid});
        TaskServerRig.awaitMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        });

        ReturnData<Object> result = results.get(0);
        assertEquals(0, result.getCode());
        FolderInternal stored = (FolderInternal) result.getData(0);
        assertEquals("Events", stored.folderName);
        assertEquals(rig.userId, stored.creatorId);
        assertEquals(1, stored.syncState);
        for (long mfId : new long[]{12, 13}) {
            MfMemInternal mine = DatabaseHelper.getInstance().getMfMemRelationDao().getRelation(mfId, rig.userId).getFirstData();
            assertEquals(stored.internalId, mine.internalFolderId);
            assertEquals(6, mine.action);
        }
        MfMemInternal others = DatabaseHelper.getInstance().getMfMemRelationDao().getRelation(12, 2002).getFirstData();
        assertEquals(0, others.internalFolderId);
    }

    @Test
    public void manifestMovedToTheEndOfItsFolderIsHeldOnceThere() {
        Folder folder = new Folder();
        ManifestInternal launch = new ManifestInternal();
        launch.uid = "mf-launch";
        ManifestInternal party = new ManifestInternal();
        party.uid = "mf-party";
        folder.insert(launch, 0);
        folder.insert(party, 1);

        folder.insert(launch, 2);
        assertEquals(2, folder.getChildCount());
        assertEquals(launch, folder.getChild(1));
    }
}
