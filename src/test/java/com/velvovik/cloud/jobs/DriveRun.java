package com.velvovik.cloud.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sellelor.uc.FromStart;
import com.sellelor.uc.activity.login.ConfirmPhoneNumberActivity;
import com.sellelor.uc.activity.login.LoginActivity;
import com.sellelor.uc.biz.cloud.CloudFileManager;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.fragment.FileListFragment2;
import com.velvovik.cloud.fragment.LibraryFragment;
import com.velvovik.cloud.views.IphoneTreeView;
import com.velvovik.yunku.embed.activitys.LibraryListActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandIns;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the drive's job tests share: the sign-in from the start to the drive's tab, opening a
 * library, and finding and tapping what a screen shows.
 */
final class DriveRun {

    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Signs the seeded account in from the launcher (the stand-ins started), waits for the drive's
     * single sign-on the UC login starts, runs the drive's services and opens the drive's tab with
     * the intent the main screen gives it (Robolectric's tab host starts none).
     */
    LibraryListActivity signIn(String account, String password) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = FromStart.toLogin();
        Activity main = FromStart.tapLogin(login, account, password);
        if (main instanceof ConfirmPhoneNumberActivity) {
            main = FromStart.confirmPhone(main, StandIns.uc().userByAccount(account).getString("mobile"));
        }
        waitFor(() -> CloudFileManager.getInstance().isAuthorized());
        FromStart.startServices();
        LibraryListActivity tab = (LibraryListActivity) FromStart.openTab(main, -4); // the seeded user's drive tab
        waitFor(() -> YKConfig.hasAccount(app)); // the tab's load registers the drive's account
        return tab;
    }

    /** The end of a run: the push channel, the stand-ins, the drive's client and the process's user go. */
    void stop() {
        FromStart.stop(null);
        CloudApi.reset();
        FromStart.endProcess();
    }

    /** Opens a library from the drive's tab as a tap on its row does; the library's file list. */
    static FileListActivity openLibrary(LibraryListActivity tab, String name) throws Exception {
        return Robolectric.buildActivity(FileListActivity.class, tapTree(tab, item -> item instanceof CompareMount
                && name.equals(((CompareMount) item).getLibraryName()))).setup().get();
    }

    /** Taps the first row of the drive tab's tree whose item matches; the intent the tap started. */
    static Intent tapTree(LibraryListActivity tab, java.util.function.Predicate<Object> match) throws Exception {
        IphoneTreeView[] tree = new IphoneTreeView[1];
        int[] at = {-1, -1};
        waitFor(() -> {
            List<IphoneTreeView> trees = all(tab.getWindow().getDecorView(), IphoneTreeView.class);
            ExpandableListAdapter adapter = trees.isEmpty() ? null : trees.get(0).getExpandableListAdapter();
            for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    if (at[0] < 0 && match.test(adapter.getChild(g, c))) {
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
        return shadowOf(tab).getNextStartedActivity();
    }

    /** Pulls the file list down now and then (as a user would) until the condition holds. */
    static void refreshUntil(FileListActivity screen, Callable<Boolean> condition) throws Exception {
        FileListFragment2 list = (FileListFragment2) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        int[] tries = {0};
        waitFor(() -> {
            if (tries[0]++ % 50 == 0) {
                list.onRefresh();
            }
            return condition.call();
        });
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

    /** Waits for the screen to start an activity of the class (others it started meanwhile are passed over) and creates it. */
    static <T extends Activity> T next(Activity screen, Class<T> type) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent = shadowOf(screen).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                found[0] = intent;
            }
            return found[0] != null;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** The file the list shows under the name. */
    static FileData file(Activity screen, String name) {
        for (ListView list : all(screen.getWindow().getDecorView(), ListView.class)) {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof FileData && name.equals(((FileData) adapter.getItem(i)).getFileName())) {
                    return (FileData) adapter.getItem(i);
                }
            }
        }
        throw new AssertionError("no row " + name + " in " + names(screen));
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

    /** Taps the view of the id on the row the file list shows with the name, as seen (shown, with a size, holding the name). */
    static void tapShownRow(Activity screen, String name, int viewId) {
        for (ListView list : all(screen.getWindow().getDecorView(), ListView.class)) {
            for (int c = 0; c < list.getChildCount(); c++) {
                Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + c);
                if (item instanceof FileData && name.equals(((FileData) item).getFileName())) {
                    View view = list.getChildAt(c).findViewById(viewId);
                    if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || FromStart.withText(view, name) == null) {
                        throw new AssertionError("the row " + name + " is not seen");
                    }
                    view.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no row " + name + " shown in " + names(screen));
    }

    /** Taps the row of a list on the screen whose item's toString or name is the text. */
    static void tapItem(Activity screen, String text) {
        for (ListView list : all(screen.getWindow().getDecorView(), ListView.class)) {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                String name = item instanceof com.velvovik.cloud.data.FileItem ? ((com.velvovik.cloud.data.FileItem) item).getName()
                        : item instanceof CompareMount ? ((CompareMount) item).getLibraryName() : String.valueOf(item);
                if (text.equals(name)) {
                    list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** Taps the item (as tapItem) once the screen shows it. */
    static void tapItemWhenShown(Activity screen, String text) throws Exception {
        waitFor(() -> {
            try {
                tapItem(screen, text);
                return true;
            } catch (AssertionError notYet) {
                return false;
            }
        });
    }

    /** The titles of the items the bottom sheet shown last offers. */
    static List<String> sheetTitles() {
        List<String> titles = new ArrayList<>();
        for (AbsListView list : all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AbsListView.class)) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof MenuItem) {
                    titles.add(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString());
                }
            }
        }
        return titles;
    }

    /** The titles of the items the screen's top bar offers (its buttons and its overflow) that show. */
    static List<String> menuTitles(Activity screen) {
        List<String> titles = new ArrayList<>();
        Menu menu = ((android.support.v7.widget.Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                titles.add(menu.getItem(i).getTitle().toString());
            }
        }
        return titles;
    }

    /** Opens the top bar's overflow by its button (as shown) and taps the item of the words in the list it drops. */
    static void tapMenu(Activity screen, String words) throws Exception {
        android.support.v7.widget.Toolbar bar = screen.findViewById(R.id.toolbar);
        View[] button = new View[1];
        waitFor(() -> {
            for (View view : all(bar, View.class)) {
                if ("More options".contentEquals(String.valueOf(view.getContentDescription())) && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) {
                    button[0] = view;
                }
            }
            return button[0] != null;
        });
        button[0].performClick();
        ListView[] list = new ListView[1];
        int[] at = {-1};
        waitFor(() -> {
            android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            for (ListView view : popup == null || !popup.isShowing() ? new ArrayList<ListView>() : all(popup.getContentView(), ListView.class)) {
                for (int c = 0; c < view.getChildCount(); c++) {
                    View row = view.getChildAt(c);
                    if (FromStart.withText(row, words) != null && row.isShown() && row.getWidth() > 0 && row.getHeight() > 0) {
                        list[0] = view;
                        at[0] = view.getFirstVisiblePosition() + c;
                    }
                }
            }
            return list[0] != null;
        });
        list[0].performItemClick(list[0].getChildAt(at[0] - list[0].getFirstVisiblePosition()), at[0], list[0].getItemIdAtPosition(at[0]));
        shadowOf(Looper.getMainLooper()).idle();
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
        long end = System.currentTimeMillis() + 60000;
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
