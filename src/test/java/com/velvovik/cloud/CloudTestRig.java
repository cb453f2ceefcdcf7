package com.velvovik.cloud;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velvovik.cloud.account.CloudApi;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the drive tests share: a local API server the app is pointed at through the cloud_config
 * setting (the drive's own bootstrap reads it), canned replies by path, the requests it got, and
 * a signed-in account.
 */
public final class CloudTestRig {

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, String> params, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
            this.body = body;
        }
    }

    public interface Reply {
        /** {status, body (a String or byte[])}. */
        Object[] answer(Request request);
    }

    public final Application app = RuntimeEnvironment.getApplication();
    final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    final Map<String, Reply> routes = new ConcurrentHashMap<String, Reply>();
    HttpServer server;
    String baseUrl;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Request request = read(exchange);
                requests.add(request);
                Reply reply = routes.get(request.path);
                Object[] answer = reply != null ? reply.answer(request) : new Object[]{404, "{\"error_code\":40402,\"error_msg\":\"not found\"}"};
                byte[] body = answer[1] instanceof byte[] ? (byte[]) answer[1] : ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders((Integer) answer[0], body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        baseUrl = "http://localhost:" + server.getAddress().getPort();
        // the run's setting: the API host is this machine
        CloudConfig.set(app, CloudConfig.KEY_API_HOST, baseUrl);
        CloudConfig.set(app, CloudConfig.KEY_WEB_HOST, baseUrl);
        AppStarter.start((GKApplication) app);
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        CloudApi.reset();
    }

    public void route(String path, final int status, final String body) {
        routes.put(path, new Reply() {
            @Override
            public Object[] answer(Request request) {
                return new Object[]{status, body};
            }
        });
    }

    public List<Request> requestsTo(String path) {
        List<Request> result = new ArrayList<Request>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.path.equals(path)) {
                    result.add(r);
                }
            }
        }
        return result;
    }

    /** An account of the drive's type, with an access token, as a finished sign-in leaves it. */
    public Account signIn(String name, int accountId) {
        AccountManager manager = AccountManager.get(app);
        Account account = new Account(name, AppConstants.accountType);
        manager.addAccountExplicitly(account, "", null);
        YKConfig.setAccountId(app, accountId);
        return account;
    }

    /** Runs the main looper until the condition holds (background work posts its results there). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            // the clock moves on too, for work posted with a delay
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        parse(query, params);
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            body.write(buffer, 0, count);
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body.toByteArray(), StandardCharsets.UTF_8), params);
        }
        Map<String, String> headers = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> entry : exchange.getRequestHeaders().entrySet()) {
            headers.put(entry.getKey().toLowerCase(), entry.getValue().get(0));
        }
        return new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params, headers, body.toByteArray());
    }

    private static void parse(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    Context context() {
        return app;
    }
}
