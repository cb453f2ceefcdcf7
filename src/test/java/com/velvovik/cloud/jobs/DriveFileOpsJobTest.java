package com.velvovik.cloud.jobs;

import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sellelor.uc.FromStart;
import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.FileListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/**
 * Changing files from a file's menu: a rename (a name the folder has is refused), a lock and an unlock.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveFileOpsJobTest {

    private DriveRun run;

    @Before
    public void setUp() {
        run = new DriveRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private static MaterialDialog rename(FileListActivity screen, String file, String name) {
        DriveRun.tapRow(screen, file, R.id.file_item_drop_down_control_more);
        DriveRun.pickFromSheet(R.id.action_rename);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.dialog_edit)).setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return dialog;
    }

    private static void lockShown(FileListActivity screen, int lock) throws Exception {
        DriveRun.refreshUntil(screen, () -> DriveRun.names(screen).contains("summary-q1.txt") && DriveRun.file(screen, "summary-q1.txt").getLock() == lock);
    }

    @Test
    public void renameLockAndUnlockFromAFilesMenu() throws Exception {
        FileListActivity shared = DriveRun.openLibrary(run.signIn(FromStart.BOB, FromStart.BOB_PWD), "Company Shared");
        DriveRun.waitFor(() -> DriveRun.names(shared).contains("Reports"));
        DriveRun.tapRow(shared, "Reports");
        DriveRun.waitFor(() -> DriveRun.names(shared).contains("summary.txt"));

        MaterialDialog taken = rename(shared, "summary.txt", "2026");
        assertEquals(shared.getString(R.string.tip_same_file_name_exist),
                ((TextView) taken.getCustomView().findViewById(R.id.dialog_check)).getText().toString());
        taken.dismiss();
        rename(shared, "summary.txt", "summary-q1.txt");
        DriveRun.waitFor(() -> DriveRun.names(shared).contains("summary-q1.txt") && !DriveRun.names(shared).contains("summary.txt"));

        DriveRun.tapRow(shared, "summary-q1.txt", R.id.file_item_drop_down_control_more);
        DriveRun.pickFromSheet(R.id.action_lock);
        // read back from the server: the list pulled down again shows the file locked (by this user)
        lockShown(shared, 2);
        DriveRun.tapRow(shared, "summary-q1.txt", R.id.file_item_drop_down_control_more);
        DriveRun.pickFromSheet(R.id.action_lock);
        lockShown(shared, 0);
    }
}
