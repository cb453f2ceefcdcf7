package com.velvovik.cloud;

import android.content.Intent;
import android.database.Cursor;

import com.velvovik.cloud.crypto.FileCipher;
import com.velvovik.cloud.net.BroadcastIntents;
import com.velvovik.cloud.net.NetManager;
import com.velvovik.cloud.provider.DownloadProvider;
import com.velvovik.yunku.embed.GkEmbedApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A download: the file's url from /2/file/open, the bytes into a temporary file (continued with a
 * Range request when part of it is there), then the file into the encrypted cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GkEmbedApplication.class)
public class DownloadTest {

    private final CloudTestRig rig = new CloudTestRig();
    private final byte[] content = new byte[50000];

    @Before
    public void setUp() throws Exception {
        rig.start();
        rig.signIn("ann@example.org", 42);
        YKConfig.setAuthToken(rig.app, "acc-1");
        Robolectric.setupContentProvider(DownloadProvider.class, AppConstants.defaultValue);
        FileCipher.getInstance().resetKey();
        new Random(11).nextBytes(content);
        rig.route("/2/file/open", 200, "{\"uris\":[\"" + rig.baseUrl + "/dl/plan\"]}");
        rig.routes.put("/dl/plan", new CloudTestRig.Reply() {
            @Override
            public Object[] answer(CloudTestRig.Request request) {
                String range = request.headers.get("range");
                int from = range == null ? 0 : Integer.parseInt(range.replace("bytes=", "").replace("-", ""));
                return new Object[]{range == null ? 200 : 206, Arrays.copyOfRange(content, from, content.length)};
            }
        });
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** Queued as the file screens queue it; the download pool runs it. */
    private void download() throws Exception {
        NetManager.getInstance().addDownloadTask(rig.app, 3, "reports/plan.pdf", "fh7", content.length, 0, 0, "", null);
        CloudTestRig.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the finished download is announced after the file is in the cache
                for (Intent intent : shadowOf(rig.app).getBroadcastIntents()) {
                    if (BroadcastIntents.ACTION_DOWNLOAD.equals(intent.getAction())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void assertCached() throws Exception {
        File cached = new File(YKConfig.getFileCachePath("fh7"));
        assertTrue(FileCipher.getInstance().isEncrypted(cached.getPath()));
        File opened = File.createTempFile("plan", ".pdf");
        assertTrue(FileCipher.getInstance().decryptFile(cached, opened));
        assertArrayEquals(content, Files.readAllBytes(opened.toPath()));
        assertFalse(new File(YKConfig.getTempCachePath("fh7")).exists());
    }

    @Test
    public void fileIsDownloadedIntoTheEncryptedCache() throws Exception {
        download();

        assertEquals("reports/plan.pdf", rig.requestsTo("/2/file/open").get(0).params.get("fullpath"));
        assertNull(rig.requestsTo("/dl/plan").get(0).headers.get("range"));
        assertCached();
    }

    @Test
    public void interruptedDownloadContinuesWhereItStopped() throws Exception {
        File temp = new File(YKConfig.getTempCachePath("fh7"));
        temp.getParentFile().mkdirs();
        Files.write(temp.toPath(), Arrays.copyOf(content, 1000));

        download();

        assertEquals("bytes=1000-", rig.requestsTo("/dl/plan").get(0).headers.get("range"));
        assertCached();
    }

    @Test
    public void aUrlAnsweringWithAnErrorIsPassedForTheNext() throws Exception {
        rig.route("/2/file/open", 200, "{\"uris\":[\"" + rig.baseUrl + "/dl/busy\",\"" + rig.baseUrl + "/dl/plan\"]}");
        rig.route("/dl/busy", 503, "{\"error_code\":50300}");
        NetManager.getInstance().addDownloadTask(rig.app, 3, "reports/plan.pdf", "fh7", content.length, 0, 0, "", null);
        CloudTestRig.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the row is marked done (status 4) just before the file goes into the cache; the
                // temporary file is deleted after that
                Cursor row = NetManager.getInstance().queryDownloadsByUriAndMount(rig.app, "reports/plan.pdf", 3);
                boolean done = row.moveToFirst() && row.getInt(row.getColumnIndex("status")) == 4
                        && !new File(YKConfig.getTempCachePath("fh7")).exists();
                row.close();
                return done;
            }
        });

        assertCached();
    }
}
