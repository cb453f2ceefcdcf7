package com.sellelor.tasksdk;

import android.app.Activity;
import android.content.Intent;

import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.ui.base.MainActivity;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;
import com.sellelor.tasksdk.ui.task.TaskCreateActivity;
import com.sellelor.tasksdk.ui.tasklist.TaskArchiveListActivity;
import com.sellelor.tasksdk.ui.tasklist.TaskListActivity;
import com.sellelor.uc.Pictures;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/** Pictures of the task screens (not a test of the suite). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskPictures {
    private TaskServerRig rig;
    private ManifestInternal stored;
    private TaskInternal first;

    @Before
    public void setUp() throws Exception {
        rig = new TaskServerRig();
        rig.start();
        ManifestInternal mf = new ManifestInternal();
        mf.internalId = 19;
        mf.mfName = "Move";
        mf.creatorId = rig.userId;
        mf.managerId = rig.userId;
        mf.mfType = 1;
        DatabaseHelper.getInstance().getManifestDao().insert(mf);
        DatabaseHelper.getInstance().getMfMemRelationDao().addMembers(19, new long[]{rig.userId});
        String[] names = {"pack books", "call movers", "old lamp"};
        for (int i = 0; i < names.length; i++) {
            TaskInternal task = new TaskInternal();
            task.taskName = names[i];
            task.internalId = 1001 + i;
            task.internalMfId = 19;
            task.isComplete = i == 2;
            DatabaseHelper.getInstance().getTaskDao().insert(task);
            if (i == 0) {
                first = task;
            }
        }
        stored = (ManifestInternal) DatabaseHelper.getInstance().getManifestDao().queryByUid(mf.uid).getFirstData();
    }

    @After
    public void tearDown() throws Exception {
        rig.stop();
    }

    private void shoot(Class<? extends Activity> cls, Intent intent, String name) throws Exception {
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        try {
            TaskServerRig.awaitMain(new Callable<Boolean>() {
                public Boolean call() {
                    return false;
                }
            });
        } catch (Throwable ignored) {
        }
        Pictures.save(activity, name);
    }

    private Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    @Test
    public void home() throws Exception {
        shoot(MainActivity.class, intent(MainActivity.class), "task-home");
    }

    @Test
    public void list() throws Exception {
        shoot(TaskListActivity.class, intent(TaskListActivity.class).putExtra("extra_manifest", stored), "task-list");
    }

    @Test
    public void detail() throws Exception {
        shoot(TaskContentActivity.class, intent(TaskContentActivity.class).putExtra("extra_task_uid", first.uid), "task-detail");
    }

    @Test
    public void create() throws Exception {
        shoot(TaskCreateActivity.class, intent(TaskCreateActivity.class).putExtra("extra_task_create_type", 2).putExtra("extra_manifest", stored), "task-create");
    }

    @Test
    public void createPop() throws Exception {
        shoot(com.sellelor.tasksdk.ui.task.TaskCreatePopUI.class, intent(com.sellelor.tasksdk.ui.task.TaskCreatePopUI.class).putExtra("extra_task_create_type", 2).putExtra("extra_manifest", stored), "task-create-pop");
    }

    @Test
    public void setting() throws Exception {
        shoot(com.sellelor.tasksdk.ui.tasklist.MFSettingActivity.class, intent(com.sellelor.tasksdk.ui.tasklist.MFSettingActivity.class).putExtra("extra_manifest", stored), "task-setting");
    }

    @Test
    public void others() throws Exception {
        Object[][] screens = {
                {com.sellelor.tasksdk.ui.notify.TaskNotifyActivity.class, intent(com.sellelor.tasksdk.ui.notify.TaskNotifyActivity.class).putExtra("extra_mf_id", 19L).putExtra("extra_mf_name", "Move"), "task-notify"},
                {com.sellelor.tasksdk.ui.search.GlobalSearchActivity.class, intent(com.sellelor.tasksdk.ui.search.GlobalSearchActivity.class), "task-search"},
                {com.sellelor.tasksdk.ui.manifest.MFSelectActivity.class, intent(com.sellelor.tasksdk.ui.manifest.MFSelectActivity.class).putExtra("extra_manifest", stored), "task-mf-select"},
                {com.sellelor.tasksdk.ui.user.SettingActivity.class, intent(com.sellelor.tasksdk.ui.user.SettingActivity.class), "task-user-setting"},
                {com.sellelor.tasksdk.ui.task.TaskFileListActivity.class, intent(com.sellelor.tasksdk.ui.task.TaskFileListActivity.class).putExtra("extra_task_uid", first.uid), "task-files"},
                {com.sellelor.tasksdk.ui.manifest.MFCreateActivity.class, intent(com.sellelor.tasksdk.ui.manifest.MFCreateActivity.class), "task-mf-create"},
        };
        for (Object[] screen : screens) {
            try {
                shoot((Class<? extends Activity>) screen[0], (Intent) screen[1], (String) screen[2]);
            } catch (Throwable e) {
                System.out.println("picture failed: " + screen[2] + " " + e);
            }
        }
    }

    @Test
    public void archive() throws Exception {
        shoot(TaskArchiveListActivity.class, intent(TaskArchiveListActivity.class).putExtra("extra_manifest", stored), "task-archive");
    }

    @Test
    public void dialogs() throws Exception {
        Activity host = Robolectric.buildActivity(com.sellelor.tasksdk.ui.user.SettingActivity.class, intent(com.sellelor.tasksdk.ui.user.SettingActivity.class)).setup().get();
        android.app.Dialog[] dialogs = {
                new com.sellelor.tasksdk.ui.view.UserConfirmDialog(host, "Delete this rule?", null, null),
                new com.sellelor.tasksdk.ui.view.UserConfirmGetDialog(host, "Done", null),
                new com.sellelor.tasksdk.ui.view.UserConfirmApplyDialog(host, null, null),
                new com.sellelor.tasksdk.ui.view.TaskCopyConfirmDialog(host, host.getString(R.string.ts_task_list_setting_copy_task),
                        host.getString(R.string.ts_task_list_setting_copy_task_msg, 1, "Move"), 1, 0, 0, null, null),
                new com.sellelor.tasksdk.ui.view.DateSelectDialog(host, 0, null),
        };
        for (int i = 0; i < dialogs.length; i++) {
            dialogs[i].show();
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            android.view.View decor = dialogs[i].getWindow().getDecorView();
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF808080);
            decor.draw(new android.graphics.Canvas(bitmap));
            new java.io.File("target/pictures").mkdirs();
            try (java.io.FileOutputStream os = new java.io.FileOutputStream("target/pictures/task-dialog-" + i + ".png")) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, os);
            }
            dialogs[i].dismiss();
        }
    }
}
