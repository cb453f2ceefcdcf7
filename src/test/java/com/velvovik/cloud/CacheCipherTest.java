package com.velvovik.cloud;

import com.velvovik.cloud.crypto.FileCipher;
import com.velvovik.yunku.embed.GkEmbedApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The encrypted download cache: a 32-byte header, then the content enciphered 8 KB at a time with
 * a key of the signed-in account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GkEmbedApplication.class)
public class CacheCipherTest {

    private final CloudTestRig rig = new CloudTestRig();
    private File dir;

    @Before
    public void setUp() throws Exception {
        rig.start();
        rig.signIn("ann@example.org", 42);
        FileCipher.getInstance().resetKey();
        dir = Files.createTempDirectory("cipher").toFile();
    }

    @After
    public void tearDown() {
        FileCipher.getInstance().resetKey();
        rig.stop();
    }

    @Test
    public void cachedFileIsEncryptedAndComesBackWhole() throws Exception {
        byte[] content = new byte[20000];
        new Random(7).nextBytes(content);
        File plain = new File(dir, "plain.bin");
        Files.write(plain.toPath(), content);
        File cached = new File(dir, "cache/abc");
        File opened = new File(dir, "open/abc");

        assertTrue(FileCipher.getInstance().encryptFile(plain, cached));
        assertTrue(FileCipher.getInstance().isEncrypted(cached.getPath()));
        assertFalse(FileCipher.getInstance().isEncrypted(plain.getPath()));
        byte[] stored = Files.readAllBytes(cached.toPath());
        assertEquals(32 + content.length, stored.length);
        assertFalse(Arrays.equals(content, Arrays.copyOfRange(stored, 32, stored.length)));

        assertTrue(FileCipher.getInstance().decryptFile(cached, opened));
        assertArrayEquals(content, Files.readAllBytes(opened.toPath()));
    }

    @Test
    public void anotherAccountCannotReadTheCache() throws Exception {
        byte[] content = "quarterly figures".getBytes("UTF-8");
        File plain = new File(dir, "plain.txt");
        Files.write(plain.toPath(), content);
        File cached = new File(dir, "cache/def");
        assertTrue(FileCipher.getInstance().encryptFile(plain, cached));

        YKConfig.setAccountId(rig.app, 43);
        FileCipher.getInstance().resetKey();
        File opened = new File(dir, "open/def");
        assertTrue(FileCipher.getInstance().decryptFile(cached, opened));

        assertFalse(Arrays.equals(content, Files.readAllBytes(opened.toPath())));
    }
}
