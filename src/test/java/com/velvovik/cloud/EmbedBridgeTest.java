package com.velvovik.cloud;

import android.content.Intent;

import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.account.SessionFileUtil;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.sync.SyncHelper;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.KeyValueStore;
import com.velvovik.library.notify.EventBus;
import com.velvovik.library.notify.NotifyManager;
import com.velvovik.yunku.embed.GkEmbedApplication;
import com.velvovik.yunku.embed.activitys.LibraryListActivity;
import com.velvovik.yunku.embed.auth.TokenAuthenticator;
import com.velvovik.yunku.embed.dispatch.ErrorMessages;
import com.velvovik.yunku.embed.jsbridge.FileInfoHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What passes between the drive and the host app: the host's events (open the libraries, end the
 * sign-in), the file changes the drive reports back, and the file information the host asks for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GkEmbedApplication.class)
public class EmbedBridgeTest {

    private final CloudTestRig rig = new CloudTestRig();
    private final List<Integer> authResults = Collections.synchronizedList(new ArrayList<Integer>());
    private final List<String[]> notified = Collections.synchronizedList(new ArrayList<String[]>());

    @Before
    public void setUp() throws Exception {
        rig.start();
        // a callback is kept although the text is no JSON object (nothing is sent then)
        TokenAuthenticator.getInstance().exchangeToken("not json", new TokenAuthenticator.AuthCallback() {
            @Override
            public void onResult(int resultCode, String message) {
                authResults.add(resultCode);
            }
        });
        NotifyManager.getInstance().setListener(new KeyValueStore() {
            @Override
            public void onEvent(String key, String value) {
                notified.add(new String[]{key, value});
            }

            @Override
            public String onRequest(String key, String value) {
                return value;
            }
        });
    }

    @After
    public void tearDown() {
        NotifyManager.getInstance().setListener(null);
        rig.stop();
    }

    private void syncLibraries() {
        rig.route("/1/account/mount", 200, "{\"list\":["
                + "{\"mount_id\":3,\"org_id\":30,\"org_name\":\"Docs\",\"ent_id\":5,\"member_type\":1},"
                + "{\"mount_id\":4,\"org_id\":40,\"org_name\":\"Mine\",\"ent_id\":0,\"member_type\":0}]}");
        rig.route("/1/account/ent", 200, "{\"list\":[{\"ent_id\":5,\"ent_name\":\"Example Corp\"}]}");
        rig.route("/1/member/get_shortcuts", 200, "{\"list\":[]}");
        assertTrue(SyncHelper.getInstance().refresh());
    }

    @Test
    public void hostEventsOpenTheLibrariesOrEndTheSignIn() {
        EventBus.getInstance().dispatch("{\"act\":1}", rig.app);
        Intent started = shadowOf(rig.app).getNextStartedActivity();
        assertEquals(LibraryListActivity.class.getName(), started.getComponent().getClassName());

        EventBus.getInstance().dispatch("{\"act\":2}", rig.app);
        assertEquals(Collections.singletonList(401144), authResults);

        // unknown acts and text that is no JSON do nothing
        EventBus.getInstance().dispatch("{\"act\":9}", rig.app);
        EventBus.getInstance().dispatch("act=1", rig.app);
        assertNull(shadowOf(rig.app).getNextStartedActivity());
        assertEquals(1, authResults.size());
    }

    @Test
    public void sessionWithNeitherPasswordNorKeyEndsTheHostsSignIn() {
        rig.signIn("ann@example.org", 42);

        assertFalse(SessionFileUtil.isTokenValid(rig.app));

        assertEquals(Collections.singletonList(401144), authResults);
        assertFalse(YKConfig.hasAccount(rig.app));
    }

    @Test
    public void deletionInAnEnterpriseLibraryIsReportedToTheHost() throws Exception {
        rig.signIn("ann@example.org", 42);
        syncLibraries();
        rig.route("/1/file/del", 200, "{}");
        final List<Object> replies = Collections.synchronizedList(new ArrayList<Object>());
        HttpEngine.ResultCallback callback = new HttpEngine.ResultCallback() {
            @Override
            public void onResult(int code, Object result, int opt) {
                replies.add(result);
            }
        };

        FileData shared = new FileData();
        shared.setMountId(3);
        shared.setFullPath("reports/plan.docx");
        shared.setFileName("plan.docx");
        CloudApi.getInstance().deleteFilesAsync(3, new ArrayList<FileData>(Collections.singletonList(shared)), callback);
        CloudTestRig.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return replies.size() == 1;
            }
        });
        assertEquals("reports/plan.docx", rig.requestsTo("/1/file/del").get(0).params.get("fullpaths"));
        assertEquals(1, notified.size());
        assertEquals("file", notified.get(0)[0]);
        JSONObject event = new JSONObject(notified.get(0)[1]);
        assertEquals("delete", event.getString("type"));
        assertEquals("plan.docx", event.getString("filename"));

        // a personal library (enterprise 0) reports nothing
        FileData own = new FileData();
        own.setMountId(4);
        own.setFullPath("notes.txt");
        CloudApi.getInstance().deleteFilesAsync(4, new ArrayList<FileData>(Collections.singletonList(own)), callback);
        CloudTestRig.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return replies.size() == 2;
            }
        });
        assertEquals(1, notified.size());
    }

    @Test
    public void fileInformationForTheHost() throws Exception {
        rig.signIn("ann@example.org", 42);
        syncLibraries();
        rig.route("/2/file/info", 200, "{\"filename\":\"plan.docx\",\"fullpath\":\"reports/plan.docx\",\"mount_id\":3,"
                + "\"create_member_id\":8,\"create_member_name\":\"Bob\",\"last_dateline\":1700000000}");
        rig.route("/1/contact/member_id_to_out_id", 200, "{\"list\":[{\"member_id\":8,\"out_id\":\"77\",\"ent_id\":5}]}");

        JSONObject info = new JSONObject(FileInfoHelper.getInstance().getFileInfo("h1", 3));

        assertEquals("Bob", info.getString("create_member_name"));
        assertEquals(77, info.getInt("member_id"));
        assertEquals("h1", rig.requestsTo("/2/file/info").get(0).params.get("hash"));

        rig.route("/2/file/info", 404, "{\"error_code\":40402,\"error_msg\":\"file not found\"}");
        JSONObject error = new JSONObject(FileInfoHelper.getInstance().getFileInfo("h2", 3));
        // a file that is gone (or hidden) is reported with the server's own code and message
        assertEquals(40402, error.getInt("error"));
        assertEquals("file not found", error.getString("message"));

        rig.route("/2/file/info", 500, "{\"error_code\":50000,\"error_msg\":\"busy\"}");
        JSONObject other = new JSONObject(FileInfoHelper.getInstance().getFileInfo("h3", 3));
        assertEquals(ErrorMessages.getErrorMessage(500), other.getString("message"));
    }
}
