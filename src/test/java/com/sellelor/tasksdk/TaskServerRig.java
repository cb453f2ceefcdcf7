package com.sellelor.tasksdk;

import android.os.Looper;

import com.sellelor.base.local.AppContext;
import com.sellelor.base.local.ThreadPools;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.common.config.ServerEnv;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.entity.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * A signed-in task SDK user and a local task server: each path answers with the JSON the test
 * gives it, and every request body is kept. The server URL reaches the SDK through its setting
 * (ServerConfig.setEnv), as a run points it at this machine.
 */
public class TaskServerRig {
    private static long nextUserId = 1001L;

    /** The signed-in user; each rig has its own, so each test gets its own database. */
    public final long userId = nextUserId++;

    public final List<String> paths = new ArrayList<>();
    public final List<JSONObject> bodies = new ArrayList<>();
    public final List<Map<String, List<String>>> headers = new ArrayList<>();
    private final Map<String, List<String>> replies = new ConcurrentHashMap<>();
    private HttpServer server;

    public void start() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        User user = new User();
        user.userId = userId;
        user.userName = "Alice";
        user.sessionId = "session-1";
        user.siteId = 7;
        UserSession.getInstance().setUser(user);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] body = readAll(exchange.getRequestBody());
                synchronized (TaskServerRig.this) {
                    paths.add(path);
                    headers.add(exchange.getRequestHeaders());
                    try {
                        bodies.add(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                    } catch (Exception e) {
                        bodies.add(new JSONObject());
                    }
                }
                String reply = null;
                List<String> queue = replies.get(path);
                if (queue != null) {
                    synchronized (queue) {
                        reply = queue.size() > 1 ? queue.remove(0) : queue.get(0);
                    }
                }
                byte[] out = (reply != null ? reply : "{\"code\":404}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        ServerConfig.setEnv(ServerEnv.ENV_TEST, "http://localhost:" + server.getAddress().getPort() + "/taskserver");
    }

    /**
     * The replies of a path, one a request in turn; the last one answers every later request.
     */
    public void reply(String path, String... json) {
        List<String> queue = new ArrayList<>();
        for (String j : json) {
            queue.add(j);
        }
        replies.put("/taskserver" + path, queue);
    }

    /**
     * The managers run their work on a thread pool and hand the result to the main thread; this
     * runs the main looper until the condition holds, for at most a minute.
     */
    public static void awaitMain(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no result on the main thread within 60 s");
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public void stop() throws InterruptedException {
        // The managers' work left on the shared pool would otherwise run into the next test's
        // user and database.
        // Results the main thread still holds may start more work, so both are drained in turn.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPools.threadPoolExecutor;
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) {
                break;
            }
            Thread.sleep(5);
        }
        if (server != null) {
            server.stop(0);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
