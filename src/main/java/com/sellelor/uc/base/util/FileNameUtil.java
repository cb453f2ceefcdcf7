package com.sellelor.uc.base.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names of local files: new unique names for files made here, and stable names (the MD5 of the
 * url) for files fetched from a url, so a second fetch finds the first.
 */
public class FileNameUtil
{
    private static final AtomicInteger COUNTER = new AtomicInteger();

    private static final Random RANDOM = new Random();

    /** A name no other call gives: time in ms, a counter and a random part. */
    public static String generateName()
    {
        return String.format(Locale.US, "%d_%d_%04d", System.currentTimeMillis(), COUNTER.incrementAndGet() & 0xffff,
                RANDOM.nextInt(10000));
    }

    /** A unique name after the prefix (a name or an account); the prefix's digest keeps it a file name. */
    public static String generateName(String prefix)
    {
        if (prefix == null || prefix.length() == 0)
        {
            return generateName();
        }
        return md5(prefix) + "_" + generateName();
    }

    /** Stable name of the file of a url: the MD5 of the url. */
    public static String fromUrl(String url)
    {
        return md5(url == null ? "" : url);
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String md5(String text)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((text == null ? "" : text).getBytes("UTF-8"));
            return StringUtil.bytesToHexString(digest);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

}
