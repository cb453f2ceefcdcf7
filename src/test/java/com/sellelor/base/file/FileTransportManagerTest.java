package com.sellelor.base.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A download through FileTransportManager (native fs library, here its stand-in) reports its
 * result on the main thread to the caller's callback with the caller's key, and the task is
 * forgotten afterwards; a failed download reports a nonzero result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileTransportManagerTest {

    private static final class Recorder implements DownloadCallBack {
        final List<Object[]> results = new ArrayList<>();

        @Override
        public void onResultCallBack(Object localKey, String downURL, String localSavePath, int result) {
            results.add(new Object[]{localKey, localSavePath, result});
        }

        @Override
        public void onPercentCallBack(Object localKey, int percent) {
        }
    }

    private static void awaitResult(Recorder recorder) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (recorder.results.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadDeliversTheFileAndForgetsTheTask() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File source = new File(dir, "source.bin");
        byte[] content = new byte[20000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(content);
        }
        File target = new File(dir, "out/target.bin");
        Recorder recorder = new Recorder();

        int started = FileTransportManager.instance().fsDownload(source.toURI().toString(), null,
                target.getAbsolutePath(), "key-1", recorder);
        assertEquals(0, started);
        assertTrue(FileTransportManager.instance().isFileDownloading("key-1"));

        awaitResult(recorder);
        assertEquals(1, recorder.results.size());
        assertEquals("key-1", recorder.results.get(0)[0]);
        assertEquals(0, recorder.results.get(0)[2]);
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
        assertFalse(FileTransportManager.instance().isFileDownloading("key-1"));
    }

    @Test
    public void missingSourceReportsFailure() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        Recorder recorder = new Recorder();
        FileTransportManager.instance().fsDownload(new File(dir, "nothing-here").toURI().toString(), null,
                new File(dir, "t2.bin").getAbsolutePath(), "key-2", recorder);

        awaitResult(recorder);
        assertEquals(1, recorder.results.size());
        assertNotEquals(0, recorder.results.get(0)[2]);
        assertFalse(new File(dir, "t2.bin").exists());
    }
}
