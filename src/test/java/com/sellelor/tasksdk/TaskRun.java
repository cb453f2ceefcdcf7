package com.sellelor.tasksdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.base.local.PreferencesHelper;
import com.sellelor.base.local.ThreadPools;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.network.JsonRequest;
import com.sellelor.tasksdk.network.RequestSender;
import com.sellelor.tasksdk.ui.base.MainActivity;
import com.sellelor.tasksdk.ui.tasklist.TaskListActivity;
import com.sellelor.uc.FromStart;
import com.sellelor.uc.SecondUser;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectedDataStore;
import com.sellelor.uc.biz.contact.Contacter;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandIns;

import static org.robolectric.Shadows.shadowOf;

/**
 * A run of the task jobs from the program's start: the seeded user signs in on the login screen
 * (FromStart), the app's login signs the task SDK in to the task stand-in with the UC token it got,
 * and the task tab opens the task home; the other screens open with the intents the app gives
 * them. A colleague is another client of the same servers, speaking through the SDK's own
 * request classes.
 */
public class TaskRun {
    private final List<SecondUser> colleagues = new ArrayList<>();
    /** The app's main screen, whose tab the task home is. */
    public Activity main;

    /** The SDK's session, database helper and preferences outlive a test's application: each run starts signed out, on a new device. */
    private static void newDevice() throws Exception {
        UserSession.getInstance().clear();
        forget(DatabaseHelper.class, "instance");
        forget(PreferencesHelper.class, "defaultInstance");
        forget(PreferencesHelper.class, "namedInstance");
        // a sync the test before asked for and ended before it ran (or whose end no main looper took) would
        // hold its kind as pending or running: a new process has none
        com.sellelor.tasksdk.util.SyncScheduler.cancelAllSync();
        for (String flag : new String[] {"queryInFlight", "queryQueued", "loadInFlight", "syncInFlight", "syncQueued"}) {
            Field f = com.sellelor.tasksdk.core.sync.TaskRequestDispatcher.class.getDeclaredField(flag);
            f.setAccessible(true);
            f.set(TaskSdkManager.getInstance().getSettingDao(), false);
        }
    }

    private static void forget(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Signs the seeded account in from the launcher, waits for the task SDK's sign-in and first
     * full sync that the login starts, then taps the task tab; returns the task home.
     */
    public MainActivity signIn(String account, String password) throws Exception {
        newDevice();
        main = FromStart.signIn(account, password);
        long userId = FromStart.uc().userByAccount(account).getLong("user_id");
        await(() -> UserSession.getInstance().getUser() != null
                && UserSession.getInstance().getUserId() == userId && !syncing());
        return (MainActivity) FromStart.openTab(main, -6);
    }

    public static boolean syncing() {
        return TaskSdkManager.getInstance().getSettingDao().isLoading();
    }

    /** Waits for the app to ask for the screen and starts it, as the system would. */
    public static <T extends Activity> T next(Class<T> cls) throws Exception {
        return Robolectric.buildActivity(cls, asked(cls)).setup().get();
    }

    /** Waits for the app to ask for the screen; the intent it asked with. */
    public static Intent asked(Class<? extends Activity> cls) throws Exception {
        Intent[] found = new Intent[1];
        await(() -> { // screens started meanwhile on top (the first-use guide) are passed over
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * The app's contact picker that a screen asked for with the intent: the person put in its
     * selection (as the contact tests do) and confirmed there; picked again while the picker's own
     * loading resets its selection, or while it takes the confirm for a quick repeat of one before.
     */
    public static SelectContacterActivity pick(Intent ask, int userId, String name) throws Exception {
        SelectContacterActivity picker = Robolectric.buildActivity(SelectContacterActivity.class, new Intent(ask)).setup().get();
        Contacter person = new Contacter();
        person.contacterId = userId;
        person.name = name;
        FromStart.until(() -> {
            if (!picker.isFinishing()) {
                SelectedDataStore.getInstance().addSelected(person);
                SelectedDataStore.getInstance().addDisplay(person);
                picker.findViewById(com.sellelor.uc.R.id.confirm_btn).performClick();
            }
            return picker.isFinishing();
        });
        return picker;
    }

    /** Hands a finished picker's answer back to the screen that asked for it with the intent, as the system does. */
    public static void answer(Activity asker, Intent ask, Activity picker) {
        if (!picker.isFinishing()) {
            throw new AssertionError("the picker gave no answer");
        }
        SelectedDataStore.getInstance().clearAll();
        shadowOf(asker).receiveResult(ask, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Starts a screen with the intent the app gives it. */
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Every text shown in the screen's views. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Every text shown under the view (a dialog's window, say). */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The first view of the class on the screen. */
    public static <T extends View> T find(Activity activity, Class<T> cls) {
        List<View> found = new ArrayList<>();
        all(activity.getWindow().getDecorView(), found);
        for (View view : found) {
            if (cls.isInstance(view)) {
                return cls.cast(view);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " on " + activity);
    }

    private static void all(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** From the task home: taps the folder, then its list; returns the list's screen. */
    public static TaskListActivity openList(MainActivity home, String folder, String name) throws Exception {
        await(() -> shows(home, folder));
        tap(home, folder);
        Thread.sleep(1000); // the home takes no second tap within a second
        tap(home, name);
        return next(TaskListActivity.class);
    }

    /** Taps the row of a list on the screen that shows the text, as a finger does (a row with its own click listener, e.g. an "add" bar, takes the tap). */
    public static void tap(Activity activity, String text) {
        List<View> found = new ArrayList<>();
        all(activity.getWindow().getDecorView(), found);
        for (View view : found) {
            AbsListView list = view instanceof AbsListView && view.isShown() ? (AbsListView) view : null;
            for (int p = 0; list != null && list.getAdapter() != null && p < list.getAdapter().getCount(); p++) {
                View row = list.getAdapter().getView(p, null, list);
                if (FromStart.withText(row, text) != null) {
                    if (!row.hasOnClickListeners() || !row.performClick()) {
                        list.performItemClick(row, p, list.getAdapter().getItemId(p));
                    }
                    return;
                }
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The texts of every row of a list, as its adapter draws them (scrolled out or not). */
    public static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), out);
        }
        return out;
    }

    public static boolean shows(Activity activity, String text) {
        for (String shown : texts(activity)) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The alarm the app set for the action goes off: its intent is handed to the receivers the manifest declares for it, as the system does. */
    public static void alarm(String action) throws Exception {
        android.app.AlarmManager alarms = (android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE);
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            for (android.content.pm.ResolveInfo receiver : action.equals(intent.getAction())
                    ? RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(intent, 0)
                    : new ArrayList<android.content.pm.ResolveInfo>()) {
                ((android.content.BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance())
                        .onReceive(RuntimeEnvironment.getApplication(), intent);
            }
        }
    }

    /** Runs the main looper until the condition holds, for at most sixty seconds. */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not reached within 60 s");
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A colleague's client: signs in to the UC stand-in (SecondUser), then to tasks with that UC session. */
    public Peer peer(String account, String password) throws Exception {
        SecondUser uc = SecondUser.signIn(account, password);
        colleagues.add(uc);
        JSONObject body = new JSONObject().put("access_token", uc.info.loginSessionID).put("auth_type", 1)
                .put("consumer_type", 1).put("client_info", new JSONObject().put("client_type", 2));
        JSONObject reply = RequestSender.getInstance().sendRequest(
                new JsonRequest(ServerConfig.getUrl("/user/authorize"), body, "POST"));
        return new Peer(uc, uc.id(), reply.getJSONObject("data").getString("session_id"));
    }

    /** The signed-in user's own session: what the server keeps for him, read back. */
    public static Peer me() {
        return new Peer(null, UserSession.getInstance().getUserId(), UserSession.getInstance().getUser().sessionId);
    }

    public static class Peer {
        /** The colleague's UC client (none for the user himself). */
        public final SecondUser uc;
        public final long userId;
        final String session;

        Peer(SecondUser uc, long userId, String session) {
            this.uc = uc;
            this.userId = userId;
            this.session = session;
        }

        public JSONObject post(String path, JSONObject body) {
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Id", String.valueOf(userId));
            headers.put("Session-Id", session);
            headers.put("v", "5");
            return RequestSender.getInstance().sendRequest(new JsonRequest(ServerConfig.getUrl(path), body, headers));
        }
    }

    /** Lets the SDK's work end before the server goes, so none runs into the next test. */
    public void stop() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPools.threadPoolExecutor;
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && !syncing()
                    && shadowOf(Looper.getMainLooper()).isIdle()) {
                break;
            }
            Thread.sleep(5);
        }
        for (SecondUser colleague : colleagues) {
            colleague.close();
        }
        StandIns.stop();
    }
}
