package com.velvovik.cloud.jobs;

import android.widget.ImageView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sellelor.uc.FromStart;
import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.activitys.FolderActivity;
import com.velvovik.yunku.embed.activitys.LibraryListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A file's menu: a copy into another library, a move into a folder (onto its own folder it is
 * refused), a favourite that the file's menu shows chosen, and a delete.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveFileMenuJobTest {

    private DriveRun run;

    @Before
    public void setUp() {
        run = new DriveRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** Picks the action from the file's menu; the folder picker it opens. */
    private static FolderActivity pick(FileListActivity screen, String file, int action) throws Exception {
        DriveRun.tapRow(screen, file, R.id.file_item_drop_down_control_more);
        DriveRun.pickFromSheet(action);
        return DriveRun.next(screen, FolderActivity.class);
    }

    /** Opens the favourites picker from the menu of summary.txt; its list, once the server said where the file is. */
    private static ListView favourites(FileListActivity screen) throws Exception {
        ShadowDialog.reset();
        DriveRun.tapRow(screen, "summary.txt", R.id.file_item_drop_down_control_more);
        DriveRun.pickFromSheet(R.id.action_favor);
        DriveRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() != null);
        return (ListView) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.dialog_list);
    }

    @Test
    public void copyMoveFavouriteAndDeleteFromAFilesMenu() throws Exception {
        LibraryListActivity tab = run.signIn(FromStart.ALICE, FromStart.ALICE_PWD);
        FileListActivity shared = DriveRun.openLibrary(tab, "Company Shared");
        DriveRun.waitFor(() -> DriveRun.names(shared).containsAll(Arrays.asList("Handbook", "Reports", "logo.png")));

        // a copy into Alice's own library, picked from the library list
        FolderActivity copy = pick(shared, "logo.png", R.id.action_copy);
        DriveRun.tapItemWhenShown(copy, "Alice Chen's files");
        DriveRun.waitFor(() -> DriveRun.names(copy).contains("Notes"));
        copy.findViewById(R.id.folder_ok_btn).performClick();
        DriveRun.waitFor(copy::isFinishing);

        // a move: onto the folder it is in it is refused, into Reports it goes
        FolderActivity move = pick(shared, "logo.png", R.id.action_move);
        DriveRun.waitFor(() -> DriveRun.names(move).contains("Reports"));
        move.findViewById(R.id.folder_ok_btn).performClick();
        assertEquals(move.getString(R.string.tip_target_path_is_same_with_orginpath), ShadowToast.getTextOfLatestToast());
        DriveRun.tapShownRow(move, "Reports", R.id.folder_item_ll);
        DriveRun.waitFor(() -> DriveRun.names(move).contains("2026"));
        move.findViewById(R.id.folder_ok_btn).performClick();
        DriveRun.waitFor(move::isFinishing);
        DriveRun.refreshUntil(shared, () -> !DriveRun.names(shared).contains("logo.png"));

        DriveRun.tapRow(shared, "Reports");
        DriveRun.refreshUntil(shared, () -> DriveRun.names(shared).containsAll(Arrays.asList("logo.png", "summary.txt")));

        // summary.txt in the first favourites list; the list shows it chosen when the menu is opened again
        favourites(shared).performItemClick(null, 0, 0);
        ListView again = favourites(shared);
        ImageView first = (ImageView) again.getAdapter().getView(0, null, again).findViewById(R.id.collect_checkbox);
        assertEquals(R.drawable.circle_orange_selected, shadowOf(first.getDrawable()).getCreatedFromResId());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).dismiss();

        // the delete asks first
        DriveRun.tapRow(shared, "logo.png", R.id.file_item_drop_down_control_more);
        DriveRun.pickFromSheet(R.id.action_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        DriveRun.refreshUntil(shared, () -> !DriveRun.names(shared).contains("logo.png") && DriveRun.names(shared).contains("summary.txt"));

        FileListActivity own = DriveRun.openLibrary(tab, "Alice Chen's files");
        DriveRun.waitFor(() -> DriveRun.names(own).containsAll(Arrays.asList("Notes", "logo.png")));
    }
}
