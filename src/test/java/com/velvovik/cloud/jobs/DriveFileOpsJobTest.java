package com.velvovik.cloud.jobs;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sellelor.uc.FromStart;
import com.sellelor.uc.activity.msgmgr.DocReviewActivity;
import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.activitys.LibMemberActivity;
import com.velvovik.cloud.activitys.LibSettingActivity;
import com.velvovik.cloud.activitys.PreviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A file of a library the user doesn't own opened (its comments screen, two comments posted, listed again when it is reopened) and previewed; changing files from a
 * file's menu: a rename (a name the folder has is refused, the dialog stays open), a lock and an unlock.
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
        assertEquals(java.util.Arrays.asList("Lock", "Send", "Details", "History", "Delete", "Add to favorites", "Move", "Copy", "Rename"),
                DriveRun.sheetTitles()); // a file's menu: its actions in words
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
    public void aFileOfAnotherOwnersLibraryPreviewedRenamedLockedAndUnlocked() throws Exception {
        FileListActivity shared = DriveRun.openLibrary(run.signIn(FromStart.BOB, FromStart.BOB_PWD), "Company Shared");
        DriveRun.waitFor(() -> DriveRun.names(shared).contains("Reports"));
        // the list's menu sorts by its words
        DriveRun.tapMenu(shared, "Sort");
        assertEquals(java.util.Arrays.asList("By name", "By date", "By size"), DriveRun.sheetTitles());
        ShadowDialog.getLatestDialog().dismiss();
        // the library's members opened once (the app keeps them for the library's comment group)
        DriveRun.tapMenu(shared, "Library settings");
        LibSettingActivity settings = DriveRun.next(shared, LibSettingActivity.class);
        DriveRun.waitFor(() -> settings.findViewById(R.id.ll_lib_setting_member).hasOnClickListeners());
        FromStart.tap(settings, "Members");
        LibMemberActivity members = DriveRun.next(settings, LibMemberActivity.class);
        DriveRun.waitFor(() -> FromStart.withText(members.getWindow().getDecorView(), "Dave Zhou") != null);
        DriveRun.tapRow(shared, "Reports");
        DriveRun.waitFor(() -> DriveRun.names(shared).contains("summary.txt"));

        // a file of Alice's library opens in its comments screen, from which it is previewed
        DriveRun.tapRow(shared, "summary.txt");
        Intent comments = shadowOf(shared).getNextStartedActivity();
        comments.setComponent(new ComponentName(shared, shared.getPackageManager().resolveActivity(comments, 0).activityInfo.name));
        DocReviewActivity review = Robolectric.buildActivity(DocReviewActivity.class, comments).setup().get();
        // two comments posted, listed under the file's name
        DriveRun.waitFor(() -> "summary.txt".equals(((TextView) review.findViewById(com.sellelor.uc.R.id.doc_name_tv)).getText().toString()));
        ListView posted = review.findViewById(com.sellelor.uc.R.id.doc_comments_lv);
        for (String text : new String[] {"Looks good", "Ship it"}) {
            ((EditText) review.findViewById(com.sellelor.uc.R.id.comment_text_tv)).setText(text);
            review.findViewById(com.sellelor.uc.R.id.common_send_btn).performClick();
            DriveRun.waitFor(() -> FromStart.withText(posted, text) != null);
        }
        // the screen opened again lists them (the file's document in the library's group is the one commented on)
        review.finish();
        DocReviewActivity again = Robolectric.buildActivity(DocReviewActivity.class, comments).setup().get();
        ListView listed = again.findViewById(com.sellelor.uc.R.id.doc_comments_lv);
        DriveRun.waitFor(() -> FromStart.withText(listed, "Looks good") != null && FromStart.withText(listed, "Ship it") != null);
        View icon = again.findViewById(com.sellelor.uc.R.id.doc_icon_ly);
        assertTrue("the file's icon is seen", icon.isShown() && icon.getWidth() > 0 && icon.getHeight() > 0);
        icon.performClick();
        PreviewActivity note = DriveRun.next(again, PreviewActivity.class);
        DriveRun.waitFor(() -> note.findViewById(R.id.note_plain_text_tv) != null
                && ((TextView) note.findViewById(R.id.note_plain_text_tv)).getText().toString().startsWith("Sales are up."));

        MaterialDialog taken = rename(shared, "summary.txt", "2026");
        assertEquals(shared.getString(R.string.tip_same_file_name_exist),
                ((TextView) taken.getCustomView().findViewById(R.id.dialog_check)).getText().toString());
        assertTrue("the dialog stays open", taken.isShowing());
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
