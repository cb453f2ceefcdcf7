package com.sellelor.base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sellelor.base.local.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * Download files get a local path per URL in task_base.db: a second URL with the same file name is
 * numbered, the same URL keeps its path, and the suffix is matched ignoring case.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadPathManagerTest {
    private File dir;

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl");
        DownloadPathManager.setDownloadPath(dir.getAbsolutePath());
    }

    @Test
    public void sameNameFromAnotherUrlIsNumberedAndSameUrlKeepsItsPath() {
        String first = DownloadPathManager.getOrCreateLocalPath("report.PDF", "http://files.example/a");
        String second = DownloadPathManager.getOrCreateLocalPath("report.pdf", "http://files.example/b");
        String third = DownloadPathManager.getOrCreateLocalPath("report.pdf", "http://files.example/c");

        assertEquals(new File(dir, "report.pdf").getAbsolutePath(), first);
        assertEquals(new File(dir, "report(1).pdf").getAbsolutePath(), second);
        assertEquals(new File(dir, "report(2).pdf").getAbsolutePath(), third);
        assertEquals(second, DownloadPathManager.getOrCreateLocalPath("report.pdf", "http://files.example/b"));
    }

    @Test
    public void directoryPartsOfTheNameAreDropped() {
        String path = DownloadPathManager.getOrCreateLocalPath("../../etc/passwd.txt", "http://files.example/x");
        assertEquals(new File(dir, "passwd.txt").getAbsolutePath(), path);
        assertTrue(path.startsWith(dir.getAbsolutePath()));
    }
}
