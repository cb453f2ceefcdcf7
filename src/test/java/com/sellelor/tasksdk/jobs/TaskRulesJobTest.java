package com.sellelor.tasksdk.jobs;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.TaskRun;
import com.sellelor.tasksdk.ui.manifest.FolderSelectActivity;
import com.sellelor.tasksdk.ui.user.InboxRuleSettingActivity;
import com.sellelor.tasksdk.ui.user.InboxRuleSettingMemSelectActivity;
import com.sellelor.tasksdk.ui.user.SettingActivity;
import com.sellelor.uc.FromStart;
import com.sellelor.uc.activity.settings.MeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Job 4, from the start: an inbox rule made in the task settings of the "Me" screen (the manager
 * picked among those of the user's lists, a folder picked among his; "done" does nothing before
 * both are chosen), applied at once, goes to the server with the next sync and files the
 * manager's present list into the folder (a list shared later is filed by the server as in
 * TaskHomeJobTest); deleting it asks first and takes it off the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskRulesJobTest {
    private final TaskRun run = new TaskRun();

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    @Test
    public void anInboxRuleFilesTheManagersLists() throws Exception {
        run.signIn(FromStart.DAVE, FromStart.DAVE_PWD);
        run.main.findViewById(com.sellelor.uc.R.id.userIconEntry).performClick();
        MeActivity me = TaskRun.next(MeActivity.class);
        me.findViewById(com.sellelor.uc.R.id.tudou_setting_layout).performClick();
        SettingActivity settings = TaskRun.next(SettingActivity.class);
        FromStart.tap(settings, settings.getString(R.string.ts_setting_inbox_rule_create_msg)); // the settings' "new rule"
        InboxRuleSettingActivity rule = TaskRun.next(InboxRuleSettingActivity.class);
        TextView done = (TextView) rule.findViewById(R.id.tv_title_right);
        Dialog before = ShadowDialog.getLatestDialog();
        done.performClick(); // nothing chosen yet
        assertEquals(before, ShadowDialog.getLatestDialog());

        FromStart.tap(rule, rule.getString(R.string.ts_setting_inbox_rule_from_who));
        InboxRuleSettingMemSelectActivity who = TaskRun.next(InboxRuleSettingMemSelectActivity.class);
        TaskRun.await(() -> TaskRun.shows(who, "Carol Wang")); // the manager of "Customer visits"
        TaskRun.tap(who, "Carol Wang");
        TaskRun.answer(rule, who.getIntent(), who);
        Thread.sleep(1000); // the screens take no tap within a second of the last
        FromStart.tap(rule, rule.getString(R.string.ts_folder_select_title));
        FolderSelectActivity where = TaskRun.next(FolderSelectActivity.class);
        TaskRun.await(() -> TaskRun.shows(where, "Clients"));
        TaskRun.tap(where, "Clients");
        TaskRun.answer(rule, where.getIntent(), where);
        done.performClick();
        Dialog apply = ShadowDialog.getLatestDialog(); // it asks whether to apply the rule now
        assertEquals(rule.getString(R.string.ts_setting_inbox_rule_apply_now_msg),
                ((TextView) apply.findViewById(R.id.ts_task_transfer_manager_message_tv)).getText().toString());
        apply.findViewById(R.id.ts_task_transfer_manager_positive_btn).performClick(); // apply it now
        TaskRun.await(rule::isFinishing);

        TaskRun.Peer dave = TaskRun.me();
        JSONObject saved = TaskHomeJobTest.await(dave, 19, "from_manager_id", 1003);
        assertEquals(203, saved.getLong("target_folder_id"));
        TaskRun.await(() -> TaskHomeJobTest.find(dave, 4, "mf_id", 303).getLong("folder_id") == 203);
        // the settings list the rule, with its manager and folder
        ListView rules = (ListView) settings.findViewById(R.id.ts_common_list_view);
        TaskRun.await(() -> TaskRun.rows(rules).toString().contains("Carol Wang") && TaskRun.rows(rules).toString().contains("Clients"));
        // deleting it asks first, with each of OK and Cancel shown once
        Dialog last = ShadowDialog.getLatestDialog();
        rules.getAdapter().getView(0, null, rules).findViewById(R.id.ts_setting_inbox_rule_item_delete_button).performClick();
        Dialog sure = FromStart.dialogAfter(last);
        List<String> words = TaskRun.texts(sure.getWindow().getDecorView());
        assertEquals(1, Collections.frequency(words, settings.getString(R.string.ts_common_confirm)));
        assertEquals(1, Collections.frequency(words, settings.getString(R.string.ts_common_cancel)));
        sure.findViewById(R.id.ts_task_transfer_manager_positive_btn).performClick();
        TaskRun.await(() -> rules.getAdapter().getCount() == 0);
    }
}
