package com.sellelor.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.login.ConfirmPhoneNumberActivity;
import com.sellelor.uc.activity.login.LoginActivity;
import com.sellelor.uc.activity.login.SplashActivity;
import com.sellelor.uc.base.common.PrefsManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import standin.StandIns;
import uc.UcServer;

/**
 * Runs the program from its start as a new user does: the stand-in servers, the launcher, the privacy
 * terms (agree), the permission prompt (allow), the login screen with a seeded account, the phone
 * confirmation a first sign-in on a device asks for, then the main screen. Job tests start here.
 */
public final class FromStart {

    /** Seeded accounts and their passwords (see stubs/server/uc/seed.json). */
    public static final String ALICE = "alice@example.com", ALICE_PWD = "Alice#2026";
    public static final String BOB = "bob@example.com", BOB_PWD = "Bob#2026";
    public static final String CAROL = "carol@example.com", CAROL_PWD = "Carol#2026"; // must change her initial password
    public static final String DAVE = "dave@example.com", DAVE_PWD = "Dave#2026";

    private FromStart() {
    }

    /** Starts the stand-ins and signs the account in from the launcher (a new device); returns the main screen. */
    public static Activity signIn(String account, String password) throws Exception {
        Activity login = toLogin();
        Activity next = tapLogin(login, account, password);
        if (next instanceof ConfirmPhoneNumberActivity) {
            next = confirmPhone(next, StandIns.uc().userByAccount(account).getString("mobile"));
        }
        assertEquals("the main screen follows the sign-in", MainActivity.class, next.getClass());
        startServices();
        return next;
    }

    /**
     * Each test has a new application (with empty settings), but the app's process-wide holders of
     * its settings stay from the test before: they let go of them, as in a new process.
     */
    private static void newDevice() throws Exception {
        java.lang.reflect.Field defaults = PrefsManager.class.getDeclaredField("defaultInstance");
        defaults.setAccessible(true);
        defaults.set(null, null);
        PrefsManager.clearUserInstance();
        com.sellelor.uc.base.common.PreferenceMgr.clearUserInstance();
        // the start's init task of the test before (the application's own, 5 s after it started) may
        // have ended with no main looper left to tell: a new process has none running
        java.lang.reflect.Field init = com.sellelor.uc.biz.settings.InitTask.class.getDeclaredField("instance");
        init.setAccessible(true);
        init.set(null, null);
        java.lang.reflect.Field connect = com.sellelor.uc.mq.MQConnectTask.class.getDeclaredField("instance"); // the same for the push channel's
        connect.setAccessible(true);
        connect.set(null, null);
        com.sellelor.uc.biz.conf.ConferenceManager.getInstance().clearUpdateFlags();
        // nor the push channel of the test before, whose retries would connect as this test's user
        com.sellelor.uc.mq.UcacClient.releaseUCAC();
        // nor the sync task of the test before's sign-in, which goes on after its 5 s pause: it would find this
        // test's server without its session and sign this test's app out, finishing its screens
        java.util.concurrent.ThreadPoolExecutor serial = (java.util.concurrent.ThreadPoolExecutor) com.sellelor.uc.base.util.ThreadPools.SERIAL_THREAD_POOL;
        for (int i = 0; i < 300 && (serial.getActiveCount() > 0 || !serial.getQueue().isEmpty()); i++) {
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper(); // what it asked of the main thread runs before this test's screens exist
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            System.out.println("FromStart: left from before: a screen asked for");
        }
    }

    /** A new process's chat state: no conversation list kept, no chat open. */
    public static void newChatProcess() {
        com.sellelor.uc.activity.msgmgr.SessionListActivity.clearSessionList();
        com.sellelor.uc.biz.msgmgr.SessionMgr.getInstance().setCurChatSessionID(0);
    }

    /** The end of a test with a second client: that client, the push channel and the stand-ins go. */
    public static void stop(SecondUser other) {
        if (other != null) {
            other.close();
        }
        com.sellelor.uc.mq.UcacClient.releaseUCAC();
        StandIns.stop();
    }

    /** The process ends (what it saved stays): the in-memory user and the app's global values go. */
    public static void endProcess() {
        MyApplication.getInstance().setUser(null);
        MyApplication.getInstance().getGlobalParams().clear();
    }

    /** Runs the services the app asked to start (as the device would), e.g. the push stream's keeper. */
    public static void startServices() throws Exception {
        Map<String, ServiceController<? extends Service>> running = new HashMap<>(); // one instance a service, as on a device
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = running.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                running.put(name, service);
            }
            service.withIntent(intent).startCommand(0, running.size());
        }
        idle();
    }

    /** From the launcher through the privacy terms and the permission prompt to the screen after the splash. */
    public static Activity launch() throws Exception {
        if (StandIns.uc() == null) {
            StandIns.start(RuntimeEnvironment.getApplication());
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        idle();
        Dialog terms = ShadowDialog.getLatestDialog();
        if (terms != null && terms.isShowing() && terms.findViewById(R.id.tv_action_right) != null) {
            ((TextView) terms.findViewById(R.id.tv_action_right)).performClick();
            idle();
        }
        allowPermissions(splash);
        return next(splash);
    }

    /** Starts the stand-ins (a fresh state) and goes from the launcher to the login screen (a first start on a new device). */
    public static LoginActivity toLogin() throws Exception {
        newDevice();
        StandIns.start(RuntimeEnvironment.getApplication());
        Activity screen = launch();
        assertEquals(LoginActivity.class, screen.getClass());
        return (LoginActivity) screen;
    }

    /** Types the account and password on the login screen and taps "Log in"; returns the next screen. */
    public static Activity tapLogin(Activity login, String account, String password) throws Exception {
        ((EditText) login.findViewById(R.id.init_loginaccount_tv)).setText(account);
        ((EditText) login.findViewById(R.id.init_loginpwd_tv)).setText(password);
        login.findViewById(R.id.init_login_btn).performClick();
        return next(login);
    }

    /** Types the phone number on the confirmation screen and completes it; returns the next screen. */
    public static Activity confirmPhone(Activity confirm, String phone) throws Exception {
        ((EditText) confirm.findViewById(R.id.init_confirm_phone_tv)).setText(phone);
        confirm.findViewById(R.id.common_complete_btn).performClick();
        return next(confirm);
    }

    /** Answers the open permission prompt of an activity (the system's screen it started): every permission asked is granted. */
    public static void allowPermissions(Activity activity) {
        ShadowActivity.IntentForResult asked = null;
        for (int i = 0; i < 20 && asked == null; i++) {
            ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
            if (started != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(started.intent.getAction())) {
                asked = shadowOf(activity).getNextStartedActivityForResult();
                shadowOf(activity).getNextStartedActivity();
            } else {
                idle();
            }
        }
        if (asked != null) {
            grant(activity, asked);
        }
    }

    /** Grants every permission of the prompt the activity started, and tells the asker. */
    private static void grant(Activity activity, ShadowActivity.IntentForResult asked) {
        String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        int[] granted = new int[names.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        Fragment asker = activity.getFragmentManager().findFragmentByTag("RxPermissions");
        if (asker != null) {
            asker.onRequestPermissionsResult(asked.requestCode, names, granted);
        } else {
            activity.onRequestPermissionsResult(asked.requestCode, names, granted);
        }
        idle();
    }

    /** Waits (up to 60 s, running the main looper and its delayed tasks) for the activity to start another; starts it. */
    public static Activity next(Activity from) throws Exception {
        for (int i = 0; i < 600 && shadowOf(from).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        Intent intent = shadowOf(from).getNextStartedActivity();
        // an outside app's screen (none here), the same screen again, or the login screen the app
        // asks for in a new task when a late answer tells of an ended session (of this test's
        // earlier screens or of the test before) is no next screen
        while (intent != null && (intent.getComponent() == null || intent.getComponent().getClassName().equals(from.getClass().getName())
                || (intent.getComponent().getClassName().equals(LoginActivity.class.getName()) && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0))) {
            System.out.println("FromStart: not started: " + intent);
            ShadowActivity.IntentForResult asked = shadowOf(from).peekNextStartedActivityForResult();
            if (asked != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(asked.intent.getAction())) {
                grant(from, shadowOf(from).getNextStartedActivityForResult()); // a prompt that came after allowPermissions had looked (a busy machine)
            }
            for (int i = 0; i < 600 && shadowOf(from).peekNextStartedActivity() == null; i++) {
                Thread.sleep(100);
                idle();
            }
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("a screen follows " + from.getClass().getSimpleName(), intent);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity next = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return next;
    }

    /** Waits (up to 20 s) for a dialog other than the one given to show; returns it. */
    public static Dialog dialogAfter(Dialog before) throws Exception {
        for (int i = 0; i < 200 && (ShadowDialog.getLatestDialog() == before || ShadowDialog.getLatestDialog() == null); i++) {
            Thread.sleep(100);
            idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog shows", dialog != before ? dialog : null);
        return dialog;
    }

    /** The view under root that shows the text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger on the words, once they are shown with a size: the row or button that holds them takes the tap. */
    public static void tap(Activity screen, String word) throws Exception {
        tap(screen.getWindow().getDecorView(), word);
    }

    /** The same in a window of its own (a popup menu's content). */
    public static void tap(View root, String word) throws Exception {
        assertTrue("'" + word + "' is shown", until(() -> {
            View shown = withText(root, word);
            return shown != null && shown.isShown() && shown.getWidth() > 0 && shown.getHeight() > 0;
        }));
        touch(root, withText(root, word), false);
    }

    /** A finger on the view's middle, through its window's root; held, a long press. */
    public static void touch(View root, View view, boolean hold) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 200));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(0, hold ? 1000 : 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A finger's swipe up over the view (its lower to its upper part); the frames drawn after it run the scroll's animation, as Robolectric draws none. */
    public static void swipeUp(View root, View over) {
        int[] at = new int[2];
        over.getLocationInWindow(at);
        float x = at[0] + over.getWidth() / 2f, from = at[1] + over.getHeight() * 0.9f, to = at[1] + over.getHeight() * 0.15f;
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int step = 1; step <= 10; step++) {
            root.dispatchTouchEvent(MotionEvent.obtain(0, step * 30, MotionEvent.ACTION_MOVE, x, from + (to - from) * step / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(0, 330, MotionEvent.ACTION_UP, x, to, 0));
        for (int frame = 0; frame < 3; frame++) {
            idle();
            root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        }
        idle();
    }

    /** Waits (up to 60 s, for a busy machine) until the condition holds. */
    public static boolean until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(100);
            idle();
        }
        return condition.call();
    }

    /** Runs the main looper's due tasks and those due within the next half second. */
    public static void idle() {
        ShadowLooper.idleMainLooper();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps the main screen's tab of the nav id and starts its screen with the intent the main screen gives it (Robolectric's tab host starts none). */
    public static Activity openTab(Activity main, int navId) throws Exception {
        java.lang.reflect.Field ids = MainActivity.class.getDeclaredField("tabIds"), intents = MainActivity.class.getDeclaredField("tabIntents");
        ids.setAccessible(true);
        intents.setAccessible(true);
        int tab = ((java.util.List<?>) ids.get(main)).indexOf(navId);
        assertNotNull("the main screen shows the tab " + navId, tab >= 0 ? main : null);
        main.findViewById(new int[] { R.id.main_rbt_1, R.id.main_rbt_2, R.id.main_rbt_3, R.id.main_rbt_4, R.id.main_rbt_5 }[tab]).performClick();
        Intent intent = ((Intent[]) intents.get(main))[tab];
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle();
        return screen;
    }

    /** The running UC stand-in. */
    public static UcServer uc() {
        return StandIns.uc();
    }
}
