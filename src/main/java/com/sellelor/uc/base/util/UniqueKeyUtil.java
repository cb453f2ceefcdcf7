/*
 * Produces identifiers and MD5 hex digests: a random UUID without hyphens, and MD5 values of a
 * string, a byte array or a sample of a file. Each digest method passes the 16-byte digest to
 * byteToHexString and gets a 32-character lowercase hex string. Each returns null instead of a
 * digest on bad input or failure.
 */
package com.sellelor.uc.base.util;

import android.text.TextUtils;

import com.sellelor.uc.base.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 生成唯一key的工具类
 * 
 */
public class UniqueKeyUtil
{
    private static final String TAG = UniqueKeyUtil.class.getSimpleName();
    
    /**
     * UniqueKeyUtil
     */
    private UniqueKeyUtil()
    {
        
    }
    
    /**
     * <p>
     * 生成UUID
     * </p>
     * 
     * @return String 去掉连字符的UUID
     */
    public static String generateRandomUUID()
    {
        String uuid = UUID.randomUUID().toString();
        
        // UUID.toString gives 36 characters with hyphens at indexes 8, 13, 18 and 23. The
        // substrings skip those hyphens and leave 32 hex digits.
        uuid = uuid.substring(0, 8) + uuid.substring(9, 13) + uuid.substring(14, 18) + uuid.substring(19, 23)
            + uuid.substring(24);
        return uuid;
    }
    
    /**
     * <p>
     * md5加密
     * </p>
     * 
     * @param str 需要加密的字符串
     * @return md5加密后的字符串
     */
    public static String generateMD5(String str)
    {
        String temp = null;
        
        // Null or empty input returns null without hashing.
        if (!TextUtils.isEmpty(str))
        {
            // getBytes uses the platform default charset, so for non-ASCII text the digest depends
            // on that charset.
            byte[] temp1 = str.getBytes();
            
            try
            {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(temp1);
                temp = byteToHexString(md.digest());
                
            } catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
        }
        
        return temp;
    }
    
    /**
     * <p>
     * 生成文件md5
     * </p>
     * 
     * @param file 文件
     * @return String
     */
    public static String generateMD5FromFile(File file)
    {
        MessageDigest md;
        
        byte[] b = null;
        int length = 0;
        int offset = 0;
        String temp = null;
        
        RandomAccessFile inStream = null;
        
        try
        {
            md = MessageDigest.getInstance("MD5");
            inStream = new RandomAccessFile(file, "r");
            
            // 长度不超过384字节时，把整个文件内容送给md5算法去做
            // 否则读取开头（跳过200字节）、中间、结尾各128字节
            int fsize = (int)file.length();
            // Files of 384 bytes or less are hashed whole. Larger files are hashed from three
            // 128-byte windows, so the result is not the file's full MD5 and can only be compared
            // with values from this method. For a 1000-byte file the windows start at 200, 436 and
            // 872.
            if (fsize <= 384)
            {
                b = new byte[fsize];
                // read may return fewer bytes than asked, so only length bytes are fed. An empty
                // file reads 0 bytes and gives the MD5 of no input.
                length = inStream.read(b);
                if (length != -1)
                {
                    md.update(b, 0, length);
                }
            }
            else
            {
                // 从逻辑文件开头开始读
                b = new byte[128]; // 读取指定长度128字节
                offset = 200; // 偏移200字节，即跳过200字节后开始读
                // The file pointer starts at 0, so this lands on byte 200.
                inStream.skipBytes(offset);
                length = inStream.read(b);
                if (length != -1)
                {
                    md.update(b, 0, length); // 生产数据摘要
                }
                
                // 从逻辑文件中间开始读
                b = new byte[128];
                // Centres the 128-byte window on the file's midpoint, e.g. 1000 / 2 - 64 = 436.
                // For a 385-byte file the windows overlap.
                offset = fsize / 2 - 64; // 偏移指定字节，即跳到文件中间开始读
                inStream.seek(offset); // 游标移到指定位置
                LogUtil.i(TAG, "getFileMD5->seek to offset: %d", offset);
                length = inStream.read(b);
                if (length != -1)
                {
                    md.update(b, 0, length); // 生产数据摘要
                }
                
                // 从逻辑文件结尾开始读
                b = new byte[128];
                
                // The last window always ends exactly at end of file.
                offset = fsize - 128; // 偏移指定字节，即读取最后128字节
                inStream.seek(offset); // 游标移到指定位置
                LogUtil.i(TAG, "getFileMD5->seek to offset: %d", offset);
                length = inStream.read(b);
                if (length != -1)
                {
                    md.update(b, 0, length); // 生产数据摘要
                }
            }
            
            b = md.digest();
            temp = byteToHexString(b);
        } catch (Exception e)
        {
            // Any failure, such as a missing file or no MD5 support, is logged and gives null; the
            // finally block still closes the file.
            LogUtil.e(TAG, "generateFileMd5->exception msg = %s", e.getMessage());
            return null;
        } finally
        {
            if (null != inStream)
            {
                try
                {
                    inStream.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        return temp;
    }
    
    /**
     * <p>
     * 生成byte[]的md5值
     * </p>
     * 
     * @param bytes
     * @return
     */
    public static String generateMD5FromBytes(byte[] bytes)
    {
        String temp = null;
        MessageDigest md = null;
        // A null array returns null. An empty array is still hashed, unlike the empty string in
        // generateMD5.
        if (null != bytes)
        {
            try
            {
                md = MessageDigest.getInstance("MD5");
                md.update(bytes);
                
                bytes = md.digest();
                temp = byteToHexString(bytes);
                
            } catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
        }
        
        return temp;
    }
    
    private static String byteToHexString(byte[] tmp)
    {
        char[] str;
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        
        str = new char[16 * 2];
        int k = 0;
        
        // Reads exactly 16 bytes, the MD5 digest length. Each byte becomes two characters, high
        // nibble first.
        for (int i = 0; i < 16; i++)
        { // i by turns convert 00~255 to hexDigits.
            byte byte0 = tmp[i];
            // The byte is sign-extended to int before the shift, so the mask is needed. For
            // example, 0xAB (-85) becomes 0xFFFFFFAB, >>> 4 gives 0x0FFFFFFA, and & 0xf gives 'a';
            // the low nibble then gives 'b'.
            str[k++] = hexDigits[byte0 >>> 4 & 0xf];
            str[k++] = hexDigits[byte0 & 0xf];
        }
        
        return new String(str);
    }
    
}
