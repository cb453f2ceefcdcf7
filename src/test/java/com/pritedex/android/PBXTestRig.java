package com.pritedex.android;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.pritedex.android.api.IResponseListener;
import com.pritedex.android.execution.CommandProcessor;
import com.pritedex.android.sip.service.PBXEventListener;
import com.pritedex.android.sip.service.PBXProxy;
import com.pritedex.android.sip.service.PBXService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the PBX tests share: a local provisioning and PBX REST server (found through the
 * provisioning-URL setting), the SDK bound to a PBXService, the stand-in SIP library in place,
 * and a PBXEventListener that records what the SDK reports.
 */
final class PBXTestRig {
    static final String KEY = "dev-key";
    static final String TOKEN = "dev-token";
    static final String PBX_USER = "7881234567";

    final Application app = RuntimeEnvironment.getApplication();
    final Events events = new Events();
    HttpServer server;
    ExecutorService serverThreads;
    ServiceController<PBXService> serviceController;
    String baseUrl;
    /** HTTP status the server answers the dev-user request with. */
    volatile int devUserStatus = 200;

    void start() throws Exception {
        resetSdk();
        startServer();
        app.getSharedPreferences("Easiio_Shared_Preference", Context.MODE_PRIVATE).edit().clear()
                .putString("Easiio_Provisioning_Url", baseUrl + "prov/").commit();
        bindSdk();
    }

    /** The SIP library in place and the SDK bound to its PBXService (as the app's start binds it). */
    void bindSdk() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        installSipLibrary();
        serviceController = Robolectric.buildService(PBXService.class);
        PBXService service = serviceController.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PBXService.class), service.onBind(null));
        EasiioApplication.setApplicationContext(app);
        serviceController.create();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PBXProxy.getInstance().getService() != null;
            }
        });
    }

    void stop() throws Exception {
        if (server != null) {
            server.stop(0);
            serverThreads.shutdownNow();
        }
        resetSdk();
    }

    /** Logs in as the UC app does (CallManager.login) and waits for the listener. */
    int[] login(String key, String token) {
        PBXProxy.initDeveloperKeyAndToken(key, token);
        final int[] result = {Integer.MIN_VALUE};
        PBXProxy.getInstance().devLogin("42", null, new IResponseListener() {
            public void onResponseResult(boolean success, int code, String msg, Object object) {
                result[0] = code;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != Integer.MIN_VALUE;
            }
        });
        return result;
    }

    /**
     * Logs in and waits until the SIP stack has registered (register state 200) and its start has
     * ended: the registration is reported while the start still runs, and a call made before it
     * ends is not dialled.
     */
    void loginAndRegister() {
        PBXProxy.getInstance().setPBXEventListener(events);
        login(KEY, TOKEN);
        events.await("register 200");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PBXProxy.getInstance().getService().isConnected();
            }
        });
    }

    /** Waits until the service marks the current call answered, which it does after it tells listeners of the confirmed state. */
    static void awaitAnswer() {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PBXProxy.getInstance().getCurrentCallInfo().getAcceptTime() > 0;
            }
        });
    }

    /** Runs the main looper, its clock going with the wall clock, until the condition holds; fails after 60 s. */
    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        serverThreads = Executors.newCachedThreadPool();
        server.setExecutor(serverThreads);
        baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        server.createContext("/prov/domains/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String query = ex.getRequestURI().getQuery();
                if (query == null || !query.contains("developer_key=" + KEY) || !query.contains("token=" + TOKEN)) {
                    reply(ex, 500, "{\"errno\":500,\"errmsg\":\"developer key error\"}");
                    return;
                }
                reply(ex, 200, "{\"domain_id\":\"1\",\"name\":\"test\",\"restapi\":\"" + baseUrl + "rest/\",\"new_php_restapi\":\"" + baseUrl + "php/\"}");
            }
        });
        server.createContext("/rest/dev/user/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                if (devUserStatus != 200) {
                    reply(ex, devUserStatus, "{\"errno\":" + devUserStatus + ",\"errmsg\":\"refused\"}");
                    return;
                }
                reply(ex, 200, "{\"easiio_id\":\"" + PBX_USER + "\",\"password\":\"secret\"}");
            }
        });
        server.createContext("/rest/login/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                reply(ex, 200, "{\"access_token\":\"pbx-token\"}");
            }
        });
        server.createContext("/rest/provision/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (!"Token pbx-token".equals(auth)) {
                    reply(ex, 401, "{\"errno\":401,\"errmsg\":\"no token\"}");
                    return;
                }
                reply(ex, 200, "{\"sip_passwd\":\"sippw\",\"phone\":\"" + PBX_USER + "\",\"sip_realm\":\"pbx.example\","
                        + "\"sip_authid\":\"" + PBX_USER + "\",\"username\":\"Tester\","
                        + "\"sip_proxies\":[{\"host\":\"sip.pbx.example\",\"transport\":\"TCP\",\"port\":\"5060\"}]}");
            }
        });
        server.createContext("/rest/makecall/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String[] parts = ex.getRequestURI().getPath().split("/");
                // /rest/makecall/{from}/to/{to}/
                reply(ex, 200, "{\"call_id\":\"api-1\",\"caller_number\":\"" + parts[3] + "\",\"callee_number\":\"" + parts[5] + "\"}");
            }
        });
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                reply(ex, 200, "{}");
            }
        });
        server.start();
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    /** PBXService loads the SIP library from lib/ beside the files directory. */
    private void installSipLibrary() throws IOException {
        File lib = null;
        for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
            File f = new File(dir, "libpjsua_app.so");
            if (f.isFile()) {
                lib = f;
            }
        }
        assertTrue("libpjsua_app.so (stubs/native) not on java.library.path", lib != null);
        File target = new File(app.getFilesDir().getParent(), "lib/libpjsua_app.so");
        target.getParentFile().mkdirs();
        Files.copy(lib.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** The SDK keeps process-wide singletons; each test starts from none. */
    static void resetSdk() throws Exception {
        Field instance = PBXProxy.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        PBXProxy proxy = (PBXProxy) instance.get(null);
        if (proxy != null && EasiioApplication.getContextEasiio() != null) {
            if (proxy.getService() != null) {
                Field processor = PBXService.class.getDeclaredField("mCommandProcessor");
                processor.setAccessible(true);
                CommandProcessor commands = (CommandProcessor) processor.get(proxy.getService());
                proxy.getService().onDestroy();
                // the service stops its stack on its command thread, after what is queued there;
                // the next test's stack starts only then (the main looper, whose screens may
                // still ask the destroyed service, is left alone)
                long end = System.currentTimeMillis() + 60000;
                while (commands != null && (commands.getNumberOfEnqueuedCommands() > 0 || commands.getCommandIdUnderExecution() != 0)) {
                    assertTrue("the stack's stop timed out", System.currentTimeMillis() < end);
                    Thread.sleep(10);
                }
            }
            proxy.destroy(false);
        }
        instance.set(null, null);
        org.pjsip.pjsua.pjsua_appJNI.teardownuac();
        org.pjsip.pjsua.pjsua_appJNI.setRemoteBehaviour(org.pjsip.pjsua.pjsua_appJNI.RemoteBehaviour.ANSWER, 300);
    }

    /** Records what the SDK reports, as strings like "register 200" or "log 1 200". */
    static class Events implements PBXEventListener {
        final List<String> list = new ArrayList<String>();

        synchronized void add(String e) {
            list.add(e);
        }

        synchronized boolean has(String e) {
            return list.contains(e);
        }

        void await(final String e) {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return has(e);
                }
            });
        }

        public void onPJSIPServiceStateChange(int state) {
            add("register " + state);
        }

        public void onIncomingCallRejectReply(String partner, boolean success, String msg) {
        }

        public void onCallStatusChanged(int callId, String state, String code) {
            add("call " + callId + " " + state + " " + code);
        }

        public void onTwoCallStatusChanged(String callId, String caller, String callee, String state, String createTime) {
        }

        public void onVoIPCallScreenHide() {
        }

        public void onNewCallLog(String contact, int callType, String code, boolean videoCall, int recordType,
                                 long createTime, long acceptTime, long endTime, String callUUID) {
            add("log " + contact + " " + callType + " " + code);
        }
    }
}
