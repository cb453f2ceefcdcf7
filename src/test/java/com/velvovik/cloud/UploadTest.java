package com.velvovik.cloud;

import android.net.Uri;

import com.velvovik.cloud.crypto.FileCipher;
import com.velvovik.cloud.net.DownloadInfo;
import com.velvovik.cloud.net.UploadRunnable;
import com.velvovik.cloud.provider.DownloadProvider;
import com.velvovik.cloud.sync.SyncHelper;
import com.velvovik.library.KeyValueStore;
import com.velvovik.library.notify.NotifyManager;
import com.velvovik.yunku.embed.GkEmbedApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An upload to the upload server the API names: session, parts with their range and CRC, finish;
 * then the file is in the encrypted cache and the host hears of it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GkEmbedApplication.class)
public class UploadTest {

    private final CloudTestRig rig = new CloudTestRig();
    private final List<String> notified = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        rig.start();
        rig.signIn("ann@example.org", 42);
        YKConfig.setAuthToken(rig.app, "acc-1");
        Robolectric.setupContentProvider(DownloadProvider.class, AppConstants.defaultValue);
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
        FileCipher.getInstance().resetKey();
    }

    @After
    public void tearDown() {
        NotifyManager.getInstance().setListener(null);
        rig.stop();
    }

    @Test
    public void fileGoesUpInCheckedPartsAndIsCached() throws Exception {
        byte[] content = new byte[300 * 1024 + 17];
        new Random(3).nextBytes(content);
        File local = File.createTempFile("plan", ".pdf");
        Files.write(local.toPath(), content);

        rig.route("/2/file/create_file", 200, "{\"hash\":\"h9\",\"state\":0,\"server\":\"" + rig.baseUrl + "/up\"}");
        rig.route("/up/upload_init", 200, "{\"session\":\"s1\"}");
        rig.route("/up/upload_req", 200, "0");
        rig.route("/up/upload_part", 200, "{}");
        rig.route("/up/upload_finish", 200, "{}");

        DownloadInfo info = new DownloadInfo(1, Uri.fromFile(local).toString(), "plan.pdf", "application/pdf", "plan.pdf",
                0, 1, 0, "fh9", 0, content.length, 0, "reports/plan.pdf", 3, 1, "", 0, 0, "");
        new UploadRunnable(rig.app, info).run();

        CloudTestRig.Request init = rig.requestsTo("/up/upload_init").get(0);
        assertEquals("fh9", init.headers.get("x-gk-upload-filehash"));
        assertEquals(String.valueOf(content.length), init.headers.get("x-gk-upload-filesize"));
        assertEquals("acc-1", init.headers.get("x-gk-token"));

        ByteArrayOutputStream received = new ByteArrayOutputStream();
        long expectedStart = 0;
        for (CloudTestRig.Request part : rig.requestsTo("/up/upload_part")) {
            assertEquals("s1", part.headers.get("x-gk-upload-session"));
            String[] range = part.headers.get("x-gk-upload-range").split("-");
            assertEquals(expectedStart, Long.parseLong(range[0]));
            long end = Long.parseLong(range[1]);
            assertEquals(end - expectedStart + 1, part.body.length);
            CRC32 crc = new CRC32();
            crc.update(part.body);
            assertEquals(String.valueOf(crc.getValue()), part.headers.get("x-gk-upload-crc"));
            received.write(part.body);
            expectedStart = end + 1;
        }
        assertArrayEquals(content, received.toByteArray());
        assertEquals(1, rig.requestsTo("/up/upload_finish").size());

        File cached = new File(YKConfig.getFileCachePath("fh9"));
        assertTrue(FileCipher.getInstance().isEncrypted(cached.getPath()));
        File opened = File.createTempFile("opened", ".pdf");
        assertTrue(FileCipher.getInstance().decryptFile(cached, opened));
        assertArrayEquals(content, Files.readAllBytes(opened.toPath()));
        assertEquals("add", new JSONObject(notified.get(notified.size() - 1)).getString("type"));
    }

    @Test
    public void resumedUploadSendsTheBytesAfterTheServersOffset() throws Exception {
        byte[] content = new byte[1024 * 1024 + 200 * 1024 + 17];
        new Random(5).nextBytes(content);
        File local = File.createTempFile("film", ".mp4");
        Files.write(local.toPath(), content);
        int received = 1024 * 1024;

        rig.route("/2/file/create_file", 200, "{\"hash\":\"h8\",\"state\":0,\"server\":\"" + rig.baseUrl + "/up\"}");
        rig.route("/up/upload_init", 200, "{\"session\":\"s2\"}");
        rig.route("/up/upload_req", 200, String.valueOf(received));
        rig.route("/up/upload_part", 200, "{}");
        rig.route("/up/upload_finish", 200, "{}");

        DownloadInfo info = new DownloadInfo(2, Uri.fromFile(local).toString(), "film.mp4", "video/mp4", "film.mp4",
                0, 1, 0, "fh8", 0, content.length, 0, "reports/film.mp4", 3, 1, "", 0, 0, "");
        new UploadRunnable(rig.app, info).run();

        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        long expectedStart = received;
        for (CloudTestRig.Request part : rig.requestsTo("/up/upload_part")) {
            String[] range = part.headers.get("x-gk-upload-range").split("-");
            assertEquals(expectedStart, Long.parseLong(range[0]));
            sent.write(part.body);
            expectedStart = Long.parseLong(range[1]) + 1;
        }
        assertArrayEquals(Arrays.copyOfRange(content, received, content.length), sent.toByteArray());
    }
}
