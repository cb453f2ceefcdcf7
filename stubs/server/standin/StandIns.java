// Starts the stand-ins of the app's servers (the UC server and the others wired in below) on free
// ports of 127.0.0.1, each with a fresh state from its seed, and points the app's own settings at them.
// Tests call start() in their set-up; StartApp calls it before the launcher intent.
package standin;

import android.content.Context;

import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.PrefsManager;

import java.util.ArrayList;
import java.util.List;

import cloud.CloudServer;
import pbx.PbxServer;
import task.TaskServer;
import uc.Messages;
import uc.UcServer;

public final class StandIns {

    private static UcServer uc;
    /** The app's environment server before the stand-ins took its place. */
    private static String builtInEnv;
    /** How to stop each server started (the UC server's first). */
    private static final List<Runnable> stops = new ArrayList<>();

    private StandIns() {
    }

    /** Starts every server (a fresh state; any running ones are stopped first) and points the app at them. */
    public static synchronized UcServer start(Context app) {
        stop();
        try {
            uc = UcServer.start();
            stops.add(uc::stop);
            // Other servers, one wiring each
            TaskServer task = TaskServer.start(uc::tokenOwner);
            stops.add(task::stop);
            uc.servers.put("task", task.url());
            task.onNotice((to, json) -> Messages.todoNotice(to.intValue(), json));
            CloudServer cloud = CloudServer.start(uc::tokenOwner);
            stops.add(cloud::stop);
            uc.servers.put("cloud", cloud.url());
            cloud.pointApp(app);
            PbxServer pbx = PbxServer.start(uc::tokenOwner);
            stops.add(pbx::stop);
            uc.servers.put("pbx", pbx.url());
            pbx.pointApp(app);
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stand-ins don't start", e);
        }
        pointApp(uc);
        return uc;
    }

    /** The running UC server (null when none runs). */
    public static synchronized UcServer uc() {
        return uc;
    }

    public static synchronized void stop() {
        for (Runnable s : stops) {
            s.run();
        }
        stops.clear();
        if (uc != null) {
            leaveApp();
        }
        uc = null;
    }

    /**
     * The environment server (its CAS and, until the lookup names one, its cluster) and the
     * HTTP-DNS address become this machine's UC stand-in.
     */
    private static void pointApp(UcServer server) {
        builtInEnv = Constants.UC_CURRENT_ENV_SERVER;
        PrefsManager.getDefaultInstance().putString("uc_current_env_key", server.host());
        PrefsManager.getDefaultInstance().putString("http_dns_url", server.url() + "/d");
        Constants.UC_CURRENT_ENV_SERVER = server.host();
        Constants.clearCache();
    }

    /** The app's settings no longer point at the stopped servers (the process-wide ones outlive a test). */
    private static void leaveApp() {
        PrefsManager.getDefaultInstance().removeValue("uc_current_env_key");
        PrefsManager.getDefaultInstance().removeValue("http_dns_url");
        Constants.UC_CURRENT_ENV_SERVER = builtInEnv;
        Constants.clearCache();
    }
}
