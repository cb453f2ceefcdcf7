/*
 * Writes and reads files laid out as a 32-byte header followed by the stream contents, passed
 * chunk by chunk through ByteCipher. buildHeader builds the header and isEncrypted recognises it
 * by its first 16 bytes. encryptStream and decryptFile write or skip that header around the same
 * 8192-byte read loop. Both loops take their key from getKey, which builds it once under a lock
 * and caches it in the one shared instance until resetKey clears it.
 */
package com.velvovik.cloud.crypto;

import com.velvovik.cloud.account.SessionFileUtil;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.ByteCipher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class FileCipher {
    /**
     * Marker that fills the first 16 bytes of every header; isEncrypted compares against exactly
     * these bytes.
     */
    private static final byte[] fileHeader = {96, 54, -74, 72, -33, -115, 78, 19, -102, -9, -2, -79, -42, -21, 78, -127};
    // Placeholder key
    public static final byte[] secretKey = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Eight zero bytes that fill the rest of the 32-byte header after the marker and the length
     * bytes.
     */
    private static final byte[] padding = new byte[8];
    /**
     * Derived key shared by every caller of the singleton, guarded by lock; it is null until the
     * first getKey after construction or after resetKey.
     */
    private byte[] cachedKey;
    private final Object lock = new Object();

    private FileCipher() {
    }

    public static FileCipher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isEncrypted(String pathname) {
        byte[] header = new byte[16];

        try {
            File file = new File(pathname);
            byte[] buffer = new byte[32];
            InputStream inputStream = new FileInputStream(file);
            try {
                // Only the first 16 of up to 32 bytes read are compared; on a missing, unreadable
                // or empty file the header stays zero-filled, and the exceptions are only printed,
                // never rethrown.
                if (inputStream.read(buffer, 0, 32) != -1) {
                    System.arraycopy(buffer, 0, header, 0, 16);
                }
            } finally {
                inputStream.close();
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return Arrays.equals(header, fileHeader);
    }

    // 32-byte header: magic bytes, encoded length, zero padding
    public byte[] buildHeader(long fileLength) {
        byte[] header = new byte[32];
        byte[] fileHeader = FileCipher.fileHeader;
        // The three copies fit the 32-byte array only when longToBytes yields at most 8 bytes,
        // since the marker and the padding already take 24.
        byte[] lengthBytes = AppInfo2.longToBytes(fileLength);
        System.arraycopy(fileHeader, 0, header, 0, fileHeader.length);
        System.arraycopy(lengthBytes, 0, header, fileHeader.length, lengthBytes.length);
        System.arraycopy(padding, 0, header, fileHeader.length + lengthBytes.length, padding.length);
        return header;
    }

    public byte[] getKey() {
        synchronized (lock) {
            // Built lazily and only once per reset, so every caller between two resetKey calls
            // receives the same array instance.
            if (cachedKey == null) {
                cachedKey = SessionFileUtil.mergeWithKey(secretKey, 40);
            }
            return cachedKey;
        }
    }

    public void resetKey()
    {
        synchronized (lock)
        {
            // The next getKey call rebuilds the key from secretKey.
            cachedKey=null;
        }
    }

    public boolean encryptFile(File sourceFile, File targetFile) {
        try {
            InputStream inputStream = new FileInputStream(sourceFile);

            return encryptStream(inputStream, targetFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean encryptStream(InputStream inputStream, File targetFile) {
        try {
            // Creates missing parent directories and the target file first; a createNewFile
            // failure is only printed, and the FileOutputStream below then decides whether writing
            // goes ahead.
            if (!targetFile.getParentFile().isDirectory())
                targetFile.getParentFile().mkdirs();
            if (!targetFile.exists()) {
                try {
                    targetFile.createNewFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            FileOutputStream outputStream = new FileOutputStream(targetFile);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
            int count;

            // The length field records what available() reports for the source stream at this
            // moment, before anything has been read.
            byte[] header = buildHeader(inputStream.available());
            bufferedOutputStream.write(header, 0, header.length);

            byte[] buffer = new byte[8192];
            count = bufferedInputStream.read(buffer);

            // Each chunk of up to 8192 bytes gets a fresh ByteCipher from the cached key, and only
            // count bytes of the result are written, so a short last read of 100 bytes writes
            // exactly 100.
            while (count != -1) {
                ByteCipher encoder = new ByteCipher(getKey());
                buffer = encoder.encrypt(buffer);
                bufferedOutputStream.write(buffer, 0, count);
                count = bufferedInputStream.read(buffer);
            }
            inputStream.close();
            bufferedInputStream.close();
            bufferedOutputStream.close();
        } catch (Exception ex) {
            // Any exception while creating, writing or ciphering returns false with nothing
            // printed, unlike decryptFile.
            return false;
        }

        return true;
    }

    /**
     * Writes everything after the 32-byte header to targetFile, passing each chunk through
     * ByteCipher.decrypt with the key from getKey; returns false if the target cannot be created
     * or any exception occurs.
     */
    public boolean decryptFile(File sourceFile, File targetFile) {
        try {
            if (!targetFile.getParentFile().isDirectory())
                targetFile.getParentFile().mkdirs();
            if (!targetFile.exists()) {
                try {
                    targetFile.createNewFile();
                } catch (IOException ex) {
                    return false;
                }
            }

            InputStream inputStream = new FileInputStream(sourceFile);
            FileOutputStream outputStream = new FileOutputStream(targetFile);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
            int count;

            // Skip the 32-byte header written by buildHeader
            bufferedInputStream.skip(32);

            byte[] buffer = new byte[8192];
            count = bufferedInputStream.read(buffer);
            while (count != -1) {
                ByteCipher decoder = new ByteCipher(getKey());
                buffer = decoder.decrypt(buffer);
                bufferedOutputStream.write(buffer, 0, count);
                count = bufferedInputStream.read(buffer);
            }
            inputStream.close();
            bufferedInputStream.close();
            bufferedOutputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The JVM initialises INSTANCE when getInstance first touches this class, so exactly one
     * FileCipher is built without explicit locking.
     */
    private static class InstanceHolder {
        private static final FileCipher INSTANCE = new FileCipher();
    }
}
