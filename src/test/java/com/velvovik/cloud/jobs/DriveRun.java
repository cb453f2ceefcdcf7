package com.velvovik.cloud.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.os.Looper;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.biz.cloud.CloudFileManager;
import com.sellelor.uc.biz.settings.AuthTokenInfo;
import com.sellelor.uc.biz.settings.UserInfo;
import com.velvovik.cloud.R;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.fragment.LibraryFragment;
import com.velvovik.cloud.views.IphoneTreeView;
import com.velvovik.yunku.embed.activitys.LibraryListActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import cloud.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the drive's job tests share: the drive's stand-in with the tokens a UC sign-in hands out,
 * the single sign-on the UC app runs after its login, the services the app starts (Robolectric
 * starts none by itself), and finding views on a screen.
 */
final class DriveRun {

    final Application app = RuntimeEnvironment.getApplication();
    final Map<String, String> ucTokens = new HashMap<>();
    final CloudServer cloud;

    DriveRun() {
        ucTokens.put("uc-token-alice", "1001");
        ucTokens.put("uc-token-bob", "1002");
        cloud = CloudServer.start(ucTokens::get);
        cloud.pointApp(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    void stop() {
        cloud.stop();
        CloudApi.reset();
    }

    /** The UC app's call after its login: the drive exchanges the token; true when it is signed in. */
    boolean signIn(String ucToken, int userId) throws Exception {
        UserInfo user = new UserInfo();
        user.contacterId = userId;
        user.siteId = 100;
        MyApplication.getInstance().setUser(user);
        AuthTokenInfo info = new AuthTokenInfo();
        info.accessToken = ucToken;
        CloudFileManager.getInstance().setAuthState(false, -1);
        CloudFileManager.getInstance().authorize(info);
        waitFor(() -> CloudFileManager.getInstance().getAuthErrorCode() != -1);
        runStartedServices();
        return CloudFileManager.getInstance().isAuthorized();
    }

    /** Creates and starts each service the app asked for since the last call. */
    @SuppressWarnings("unchecked")
    void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /** Opens a library from the drive's tab as a tap on its row does; the library's file list. */
    FileListActivity openLibrary(String name) throws Exception {
        LibraryListActivity tab = Robolectric.buildActivity(LibraryListActivity.class).setup().get();
        IphoneTreeView[] tree = new IphoneTreeView[1];
        int[] at = {-1, -1};
        waitFor(() -> {
            List<IphoneTreeView> trees = all(tab.getWindow().getDecorView(), IphoneTreeView.class);
            ExpandableListAdapter adapter = trees.isEmpty() ? null : trees.get(0).getExpandableListAdapter();
            for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    Object item = adapter.getChild(g, c);
                    if (item instanceof CompareMount && name.equals(((CompareMount) item).getLibraryName())) {
                        tree[0] = trees.get(0);
                        at[0] = g;
                        at[1] = c;
                    }
                }
            }
            return at[0] >= 0;
        });
        LibraryFragment fragment = (LibraryFragment) tab.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        fragment.onChildClick(tree[0], null, at[0], at[1], 0);
        Intent opened = shadowOf(tab).getNextStartedActivity();
        return Robolectric.buildActivity(FileListActivity.class, opened).setup().get();
    }

    /** The names the file list shows now. */
    static List<String> names(Activity screen) {
        List<String> names = new ArrayList<>();
        for (ListView list : all(screen.getWindow().getDecorView(), ListView.class)) {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof FileData) {
                    names.add(((FileData) adapter.getItem(i)).getFileName());
                }
            }
        }
        return names;
    }

    /** Taps the row of the file list that shows the name. */
    static void tapRow(Activity screen, String name) {
        tapRow(screen, name, R.id.file_item_rl);
    }

    /** Taps the view of the id on the row of the file list that shows the name. */
    static void tapRow(Activity screen, String name, int viewId) {
        for (ListView list : all(screen.getWindow().getDecorView(), ListView.class)) {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof FileData && name.equals(((FileData) adapter.getItem(i)).getFileName())) {
                    adapter.getView(i, null, list).findViewById(viewId).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no row " + name + " in " + names(screen));
    }

    /** Picks the item of the bottom sheet shown last by its menu id. */
    static void pickFromSheet(int itemId) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        for (AbsListView list : all(sheet.getWindow().getDecorView(), AbsListView.class)) {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof MenuItem && ((MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                    list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no such item on the sheet");
    }

    /** Runs the main looper (and its clock) until the condition holds; background work posts there. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View root, Class<T> type, List<T> into) {
        if (type.isInstance(root)) {
            into.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), type, into);
            }
        }
    }
}
