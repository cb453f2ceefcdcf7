package com.sellelor.tasksdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.base.local.PreferencesHelper;
import com.sellelor.base.local.ThreadPools;
import com.sellelor.tasksdk.api.TaskAPI;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.common.config.ServerEnv;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.network.JsonRequest;
import com.sellelor.tasksdk.network.RequestSender;
import com.sellelor.uc.biz.appcenter.TudouManager;
import com.sellelor.uc.biz.settings.AuthTokenInfo;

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

import task.TaskServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * A run of the task jobs: the task server's stand-in with its seed, the SDK pointed at it and
 * signed in with a UC token the way the app's login does (TudouManager.authorize), the screens
 * opened with the intents the app gives them, and a second member as another client of the same
 * server, speaking through the SDK's own request classes.
 */
public class TaskRun {
    public final TaskServer server;

    /** The task stand-in alone, the SDK pointed at it as the login reply's task server does. */
    public TaskRun() throws Exception {
        server = TaskServer.start(token -> token.startsWith("uc-token-") ? token.substring(9) : null);
        Application app = RuntimeEnvironment.getApplication();
        ServerConfig.setEnv(ServerEnv.ENV_ONLINE, server.url()); // what the UC login reply's task server sets
        TaskAPI.getInstance().initApplication(app);
        newDevice();
    }

    /** The SDK's session, database helper and preferences outlive a test's application: each run starts signed out, on a new device. */
    private static void newDevice() throws Exception {
        UserSession.getInstance().clear();
        forget(DatabaseHelper.class, "instance");
        forget(PreferencesHelper.class, "defaultInstance");
        forget(PreferencesHelper.class, "namedInstance");
    }

    private static void forget(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Signs the SDK in as a seeded user and waits for the first full sync to end. */
    public void signIn(long userId) throws Exception {
        AuthTokenInfo token = new AuthTokenInfo();
        token.accessToken = "uc-token-" + userId;
        TudouManager.getInstance().authorize(token, null);
        await(() -> UserSession.getInstance().getUser() != null
                && UserSession.getInstance().getUserId() == userId && !syncing());
    }

    public static boolean syncing() {
        return TaskSdkManager.getInstance().getSettingDao().isLoading();
    }

    /** Waits for the app to ask for the screen and starts it, as the system would. */
    public static <T extends Activity> T next(Class<T> cls) throws Exception {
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
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    /** Starts a screen with the intent the app gives it. */
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Every text shown in the screen's views. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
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

    /** Runs the main looper until the condition holds, for at most twenty seconds. */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not reached within 20 s");
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Another member's client: signs in with his UC token and sends the SDK's requests. */
    public Peer peer(long userId) throws Exception {
        return new Peer(userId);
    }

    public static class Peer {
        public final long userId;
        final String session;

        Peer(long userId) throws Exception {
            this.userId = userId;
            JSONObject body = new JSONObject().put("access_token", "uc-token-" + userId).put("auth_type", 1)
                    .put("consumer_type", 1).put("client_info", new JSONObject().put("client_type", 2));
            JSONObject reply = RequestSender.getInstance().sendRequest(
                    new JsonRequest(ServerConfig.getUrl("/user/authorize"), body, "POST"));
            session = reply.getJSONObject("data").getString("session_id");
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
        server.stop();
    }
}
