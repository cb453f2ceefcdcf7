package com.sellelor.tasksdk.core.sync;

import com.sellelor.tasksdk.TaskServerRig;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.entity.Member;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The member directory: a colleague's profile is fetched once from the server and then served from
 * the local member table.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MemberManagerTest {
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
    public void profileIsFetchedOnceThenServedLocally() throws Exception {
        rig.reply("/contacter/profile", "{\"code\":0,\"data\":[{\"user_id\":2003,\"user_account\":\"carol\",\"user_name\":\"Carol\","
                + "\"name_pinyin\":\"carol\",\"mobile\":\"555-0100\"}]}");

        ReturnData<Member> first = TaskSdkManager.getInstance().getMemberDao().queryMember(2003);
        ReturnData<Member> second = TaskSdkManager.getInstance().getMemberDao().queryMember(2003);

        assertEquals(0, first.getCode());
        assertEquals("Carol", first.getFirstData().userName);
        assertEquals(0, second.getCode());
        assertEquals("555-0100", second.getFirstData().mobile);
        assertEquals(1, rig.paths.size());
        assertEquals("/taskserver/contacter/profile", rig.paths.get(0));
    }
}
