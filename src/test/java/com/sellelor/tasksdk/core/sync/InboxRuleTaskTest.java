package com.sellelor.tasksdk.core.sync;

import com.sellelor.tasksdk.TaskServerRig;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.InboxRuleCallbacks;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.InboxRule;
import com.sellelor.tasksdk.core.entity.internal.FolderInternal;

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
 * Inbox rules: "manifests from manager X go to folder Y" is stored for the push sync and listed
 * with its folder and the manager's profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InboxRuleTaskTest {
    private TaskServerRig rig;
    private final List<ReturnData<InboxRule>> added = new ArrayList<>();
    private final InboxRuleCallbacks.InboxRuleAddCallback listener = new InboxRuleCallbacks.InboxRuleAddCallback() {
        @Override
        public void onInboxRuleAdd(int code, ReturnData<InboxRule> retData) {
            added.add(retData);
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
    public void ruleIsStoredAndListedWithFolderAndManager() throws Exception {
        FolderInternal folder = new FolderInternal();
        folder.internalId = 60;
        folder.folderName = "From Bob";
        folder.creatorId = rig.userId;
        assertTrue(DatabaseHelper.getInstance().getFolderDao().insert(folder).isOk());
        rig.reply("/contacter/profile", "{\"code\":0,\"data\":[{\"user_id\":2002,\"user_account\":\"bob\",\"user_name\":\"Bob\"}]}");

        InboxRule rule = new InboxRule();
        rule.fromManagerId = 2002;
        rule.targetFolderUid = folder.uid;
        TaskSdkManager.getInstance().getInboxRuleDao().insertInboxRule(rule);
        TaskServerRig.awaitMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !added.isEmpty();
            }
        });
        assertEquals(0, added.get(0).getCode());

        ReturnData<List<InboxRule>> listed = TaskSdkManager.getInstance().getInboxRuleDao().queryInboxRules();

        assertEquals(0, listed.getCode());
        InboxRule stored = listed.getFirstData().get(0);
        assertEquals(60, stored.targetFolderId);
        assertEquals(folder.uid, stored.targetFolderUid);
        assertEquals(rig.userId, stored.creatorId);
        assertEquals("Bob", stored.fromManager.userName);
    }
}
