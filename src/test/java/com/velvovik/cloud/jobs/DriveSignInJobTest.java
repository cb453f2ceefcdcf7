package com.velvovik.cloud.jobs;

import android.view.View;
import android.widget.ExpandableListAdapter;

import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.views.IphoneTreeView;
import com.velvovik.yunku.embed.activitys.LibraryListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The drive's single sign-on from the UC app: the token the UC login handed out is exchanged for
 * the drive's, and the drive's tab lists the user's libraries.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveSignInJobTest {

    private DriveRun run;

    @Before
    public void setUp() {
        run = new DriveRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void singleSignOnOpensTheDrivesTabOnTheUsersLibraries() throws Exception {
        // a token the UC server never gave is refused
        assertFalse(run.signIn("forged-token", 1001));

        assertTrue(run.signIn("uc-token-alice", 1001));
        LibraryListActivity tab = Robolectric.buildActivity(LibraryListActivity.class).setup().get();
        List<String> names = new ArrayList<>();
        DriveRun.waitFor(() -> !libraries(tab.getWindow().getDecorView(), names).isEmpty());
        assertTrue(names.toString(), names.contains("Alice Chen's files"));
        assertTrue(names.contains("Company Shared"));
        assertFalse(names.contains("Bob Li's files"));
    }

    static List<String> libraries(View root, List<String> into) {
        into.clear();
        List<IphoneTreeView> trees = DriveRun.all(root, IphoneTreeView.class);
        ExpandableListAdapter adapter = trees.isEmpty() ? null : trees.get(0).getExpandableListAdapter();
        if (adapter != null) {
            for (int g = 0; g < adapter.getGroupCount(); g++) {
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    Object item = adapter.getChild(g, c);
                    if (item instanceof CompareMount) {
                        into.add(((CompareMount) item).getLibraryName());
                    }
                }
            }
        }
        return into;
    }
}
