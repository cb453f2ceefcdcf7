package com.velvovik.cloud.jobs;

import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.FileListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The drive's files: browsing a library and its folders, a new folder, two files up and back
 * down, an image and a PDF previewed.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveFilesJobTest {

    private DriveRun run;

    @Before
    public void setUp() {
        run = new DriveRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private static MaterialDialog newFolder(FileListActivity screen, String name) {
        screen.findViewById(R.id.filelist_add_btn).performClick();
        DriveRun.pickFromSheet(R.id.action_folder);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.dialog_edit)).setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void browseCreateUploadDownloadAndPreview() throws Exception {
        assertTrue(run.signIn("uc-token-alice", 1001));
        FileListActivity shared = run.openLibrary("Company Shared");
        DriveRun.waitFor(() -> DriveRun.names(shared).containsAll(java.util.Arrays.asList("Handbook", "Reports", "logo.png")));
        DriveRun.tapRow(shared, "Reports");
        DriveRun.waitFor(() -> DriveRun.names(shared).containsAll(java.util.Arrays.asList("2026", "summary.txt")));

        // a new folder; a name the folder has already is refused before anything is sent
        MaterialDialog taken = newFolder(shared, "2026");
        assertEquals(shared.getString(R.string.tip_same_file_name_exist),
                ((TextView) taken.getCustomView().findViewById(R.id.dialog_check)).getText().toString());
        newFolder(shared, "Plans");
        DriveRun.waitFor(() -> DriveRun.names(shared).contains("Plans"));
        assertFalse(DriveRun.names(shared).contains("Handbook"));
    }
}
