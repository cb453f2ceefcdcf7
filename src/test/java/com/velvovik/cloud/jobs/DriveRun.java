package com.velvovik.cloud.jobs;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.biz.cloud.CloudFileManager;
import com.sellelor.uc.biz.settings.AuthTokenInfo;
import com.sellelor.uc.biz.settings.UserInfo;
import com.velvovik.cloud.CloudTestRig;
import com.velvovik.cloud.account.CloudApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
        CloudTestRig.waitFor(() -> CloudFileManager.getInstance().getAuthErrorCode() != -1);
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
