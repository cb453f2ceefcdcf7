package com.velvovik.cloud;

import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FileOperationData;
import com.velvovik.cloud.data.ShareLinkData;
import com.velvovik.cloud.sync.SyncHelper;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.KeyValueStore;
import com.velvovik.library.notify.NotifyManager;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.Hasher;
import com.velvovik.yunku.embed.GkEmbedApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * New folders, files the server already has (no upload then), and share links, as the file
 * screens ask for them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GkEmbedApplication.class)
public class FileOperationsTest {

    private static final String SECRET = "ops-secret";

    private final CloudTestRig rig = new CloudTestRig();
    private final List<String> notified = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        CloudConfig.set(RuntimeEnvironment.getApplication(), CloudConfig.KEY_CLIENT_SECRET, SECRET);
        rig.start();
        rig.signIn("ann@example.org", 42);
        YKConfig.setAuthToken(rig.app, "acc-1");
        rig.route("/1/account/mount", 200, "{\"list\":[{\"mount_id\":3,\"org_id\":30,\"org_name\":\"Docs\",\"ent_id\":5,\"member_type\":1}]}");
        rig.route("/1/account/ent", 200, "{\"list\":[{\"ent_id\":5,\"ent_name\":\"Example Corp\"}]}");
        rig.route("/1/member/get_shortcuts", 200, "{\"list\":[]}");
        assertTrue(SyncHelper.getInstance().refresh());
        NotifyManager.getInstance().setListener(new KeyValueStore() {
            @Override
            public void onEvent(String key, String value) {
                notified.add(value);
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

    @Test
    public void newFolderIsCreatedAndReported() throws Exception {
        rig.route("/2/file/create_folder", 200, "{\"hash\":\"f1\",\"state\":0}");

        FileOperationData result = CloudApi.getInstance().createFileOrFolder(false, 3, "reports/2025/", "", 0);

        assertEquals(200, result.getCode());
        assertEquals("reports/2025/", rig.requestsTo("/2/file/create_folder").get(0).params.get("fullpath"));
        JSONObject event = new JSONObject(notified.get(0));
        assertEquals("add", event.getString("type"));
        assertEquals(1, event.getInt("dir"));
    }

    @Test
    public void fileTheServerHasIsAddedWithoutUpload() throws Exception {
        rig.route("/2/file/create_file", 200, "{\"hash\":\"f2\",\"state\":1,\"filehash\":\"abc\",\"filesize\":10}");

        FileOperationData result = CloudApi.getInstance().createFileOrFolder(true, 3, "reports/plan.pdf", "abc", 10);

        assertEquals(1, result.getState());
        CloudTestRig.Request request = rig.requestsTo("/2/file/create_file").get(0);
        assertEquals("abc", request.params.get("filehash"));
        // hash and size of a file stay out of its signature
        TreeMap<String, String> signed = new TreeMap<String, String>(request.params);
        signed.remove("sign");
        signed.remove("filehash");
        signed.remove("filesize");
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            if (content.length() > 0) {
                content.append("\n");
            }
            content.append(entry.getValue());
        }
        assertEquals(Hasher.hash(AppInfo2.sign(content.toString(), SECRET)), request.params.get("sign"));
        assertEquals("update", new JSONObject(notified.get(0)).getString("type"));
    }

    @Test
    public void shareLinkOfAFolderDropsTheTrailingSlash() throws Exception {
        rig.route("/1/file/create_file_link", 200, "{\"link\":\"" + "https://share.example/l/xyz" + "\"}");
        final List<Object> replies = Collections.synchronizedList(new ArrayList<Object>());
        FileData folder = new FileData();
        folder.setMountId(3);
        folder.setDir(1);
        folder.setFullPath("reports");

        CloudApi.getInstance().createFileLinkAsync(new HttpEngine.ResultCallback() {
            @Override
            public void onResult(int code, Object result, int opt) {
                replies.add(result);
            }
        }, 3, folder, "0", "preview", "", "0", "7");
        CloudTestRig.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !replies.isEmpty();
            }
        });

        assertEquals("https://share.example/l/xyz", ((ShareLinkData) replies.get(0)).getLink());
        CloudTestRig.Request request = rig.requestsTo("/1/file/create_file_link").get(0);
        assertEquals("reports", request.params.get("fullpath"));
        assertEquals("preview", request.params.get("auth"));
    }
}
