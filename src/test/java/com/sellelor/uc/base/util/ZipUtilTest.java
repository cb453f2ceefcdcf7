package com.sellelor.uc.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

/**
 * The log upload packs the log files (a folder's files under the folder's name) and the upgrade
 * unpacks its package into the temporary folder; an entry that would land outside that folder is
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZipUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void logsPackAndUnpackWithTheirFolders() throws Exception {
        File log = tmp.newFile("uc.log");
        write(log, "line 1");
        File crash = new File(tmp.getRoot(), "crash/native.txt");
        write(crash, "dump");
        File zip = new File(tmp.getRoot(), "logs.zip");

        ZipUtil.zipFiles(Arrays.asList(log, crash.getParentFile()), zip);
        String dest = ZipUtil.unZipFile(zip, new File(tmp.getRoot(), "out").getPath());

        assertEquals(new File(tmp.getRoot(), "out").getPath(), dest);
        assertEquals("line 1", read(new File(dest, "uc.log")));
        assertEquals("dump", read(new File(dest, "crash/native.txt")));
    }

    @Test
    public void aPackageWithAFolderEntryUnpacks() throws Exception {
        File zip = new File(tmp.getRoot(), "pkg.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("assets/"));
        out.closeEntry();
        out.putNextEntry(new ZipEntry("assets/version"));
        out.write("9.0".getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
        out.close();

        String dest = ZipUtil.unZipFile(zip, new File(tmp.getRoot(), "out").getPath());

        assertEquals(new File(tmp.getRoot(), "out").getPath(), dest);
        assertEquals("9.0", read(new File(dest, "assets/version")));
    }

    @Test
    public void entryOutsideTheTargetIsRefused() throws Exception {
        File zip = new File(tmp.getRoot(), "evil.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("../escaped.txt"));
        out.write("x".getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
        out.close();
        File dest = new File(tmp.getRoot(), "pkg/unpacked");
        try {
            ZipUtil.unZipFile(zip, dest.getPath());
            fail("an entry outside the target was written");
        } catch (ZipException expected) {
            // refused
        }
        assertFalse(new File(tmp.getRoot(), "pkg/escaped.txt").exists());
    }
}
