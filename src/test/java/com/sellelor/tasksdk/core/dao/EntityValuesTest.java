package com.sellelor.tasksdk.core.dao;

import com.sellelor.tasksdk.TaskServerRig;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.internal.Internal;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.TagInternal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Rows keep what was written to them: a manifest's sort order, each member added to a list at once, and a
 * tag's unsynced state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EntityValuesTest {
    private TaskServerRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new TaskServerRig();
        rig.start();
    }

    @After
    public void tearDown() throws Exception {
        rig.stop();
    }

    @Test
    public void manifestKeepsItsTaskOrderApartFromItsManager() {
        ManifestInternal mf = new ManifestInternal();
        mf.internalId = 12;
        mf.mfName = "Launch";
        mf.creatorId = rig.userId;
        mf.managerId = 99;
        mf.taskOrderBy = 3;
        mf.createTime = 1000;
        mf.updateTime = 1000;
        assertEquals(0, DatabaseHelper.getInstance().getManifestDao().insert(mf).getCode());

        ManifestInternal stored = DatabaseHelper.getInstance().getManifestDao().queryByInternalId(12).getFirstData();
        assertEquals(3, stored.taskOrderBy);
        assertEquals(99, stored.managerId);
    }

    @Test
    public void everyMemberAddedToAListAtOnceIsKept() {
        long[] members = new long[200];
        for (int i = 0; i < members.length; i++) {
            members[i] = 3000 + i;
        }
        assertEquals(0, DatabaseHelper.getInstance().getMfMemRelationDao().addMembers(12, members).getCode());
        assertEquals(members.length, DatabaseHelper.getInstance().getMfMemRelationDao().getMemberIds(12).getFirstData().length);
    }

    @Test
    public void unsyncedTagIsListedForTheNextPush() {
        TagInternal tag = new TagInternal();
        tag.internalId = -3;
        tag.tagName = "urgent";
        tag.updateTime = 1000;
        tag.syncState = 1;
        tag.action = 3;
        assertEquals(0, DatabaseHelper.getInstance().getTagDao().insert(tag).getCode());

        ReturnData<List<Internal>> unsynced = DatabaseHelper.getInstance().getTagDao().queryList(0, 20);
        assertEquals(1, unsynced.getFirstData().size());
        TagInternal stored = (TagInternal) unsynced.getFirstData().get(0);
        assertEquals(3, stored.action);
    }
}
