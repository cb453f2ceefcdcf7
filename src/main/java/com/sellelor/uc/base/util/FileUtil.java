package com.sellelor.uc.base.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Files and folders by path: existence, sizes, names and suffixes, copying, moving, deleting,
 * reading and writing bytes, and opening a file in another app by its MIME type.
 */
public class FileUtil
{
    private static final String TAG = "FileUtil";

    private static final int BUFFER_SIZE = 8192;

    private static final Set<String> CODE_SUFFIXES = new HashSet<String>(Arrays.asList("c", "h", "cpp", "hpp", "cc", "cs", "java",
            "kt", "js", "ts", "py", "rb", "go", "php", "swift", "m", "mm", "sh", "sql", "xml", "json", "html", "htm", "css", "lua",
            "pl", "scala", "groovy", "yaml", "yml"));

    public static final int DOC_TYPE_OTHER = 0;
    public static final int DOC_TYPE_WORD = 1;
    public static final int DOC_TYPE_EXCEL = 2;
    public static final int DOC_TYPE_PPT = 3;
    public static final int DOC_TYPE_PDF = 4;
    public static final int DOC_TYPE_TEXT = 5;
    public static final int DOC_TYPE_IMAGE = 6;
    public static final int DOC_TYPE_AUDIO = 7;
    public static final int DOC_TYPE_VIDEO = 8;
    public static final int DOC_TYPE_CODE = 9;
    public static final int DOC_TYPE_ARCHIVE = 10;

    // ---- existence and size ----

    public static boolean exists(String path)
    {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    public static boolean fileExists(String path)
    {
        return exists(path) && new File(path).isFile();
    }

    /** A file that is there and not empty. */
    public static boolean isValidFile(String path)
    {
        return fileExists(path) && new File(path).length() > 0;
    }

    public static boolean isDirExist(String path)
    {
        return path != null && new File(path).isDirectory();
    }

    /** A folder that is there (or can be made) and can be written. */
    public static boolean isPathValid(String path)
    {
        if (path == null || path.trim().length() == 0)
        {
            return false;
        }
        File dir = new File(path);
        return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }

    public static boolean isAbsolutePath(String path)
    {
        return path != null && path.startsWith("/");
    }

    /** A path on this device (not a url). */
    public static boolean isLocalPath(String path)
    {
        return path != null && (path.startsWith("/") || path.startsWith("file://"));
    }

    public static long getFileSize(String path)
    {
        return path == null ? 0 : new File(path).length();
    }

    /** Bytes of all files in the folder and its sub-folders. */
    public static long getDirSize(File dir)
    {
        if (dir == null || !dir.exists())
        {
            return 0;
        }
        if (dir.isFile())
        {
            return dir.length();
        }
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                size += getDirSize(child);
            }
        }
        return size;
    }

    public static File[] listFiles(String path)
    {
        File[] files = path == null ? null : new File(path).listFiles();
        return files == null ? new File[0] : files;
    }

    public static File[] listSubDirs(String path)
    {
        File[] dirs = path == null ? null : new File(path).listFiles(new java.io.FileFilter()
        {
            @Override
            public boolean accept(File file)
            {
                return file.isDirectory();
            }
        });
        return dirs == null ? new File[0] : dirs;
    }

    // ---- names ----

    /** Last part of a path or url, without a query. */
    public static String getName(String path)
    {
        if (path == null)
        {
            return null;
        }
        String p = path;
        int query = p.indexOf('?');
        if (query >= 0 && !p.startsWith("/"))
        {
            p = p.substring(0, query);
        }
        int slash = p.lastIndexOf('/');
        return slash >= 0 ? p.substring(slash + 1) : p;
    }

    /** Suffix after the last dot of the name, without the dot; "" when there is none. */
    public static String getFileSuffix(String name)
    {
        String fileName = getName(name);
        if (fileName == null)
        {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        return dot >= 0 && dot < fileName.length() - 1 ? fileName.substring(dot + 1) : "";
    }

    public static String getFileNameWithoutSuffix(String name)
    {
        String fileName = getName(name);
        if (fileName == null)
        {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /** MIME type of a suffix (or of a file name's suffix); "*&#47;*" when unknown. */
    public static String getMimeType(String suffixOrName)
    {
        String ext = suffixOrName == null ? "" : suffixOrName;
        if (ext.indexOf('.') >= 0)
        {
            ext = getFileSuffix(ext);
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
        return type == null ? "*/*" : type;
    }

    public static boolean isCodeFile(Context context, String format)
    {
        return format != null && CODE_SUFFIXES.contains(format.toLowerCase(Locale.ROOT));
    }

    /** One of the DOC_TYPE_ kinds of a document format (its suffix). */
    public static int getDocTypeByFormat(String format)
    {
        if (format == null)
        {
            return DOC_TYPE_OTHER;
        }
        String f = format.toLowerCase(Locale.ROOT);
        if (f.equals("doc") || f.equals("docx") || f.equals("rtf") || f.equals("wps"))
            return DOC_TYPE_WORD;
        if (f.equals("xls") || f.equals("xlsx") || f.equals("csv") || f.equals("et"))
            return DOC_TYPE_EXCEL;
        if (f.equals("ppt") || f.equals("pptx") || f.equals("dps"))
            return DOC_TYPE_PPT;
        if (f.equals("pdf"))
            return DOC_TYPE_PDF;
        if (f.equals("txt") || f.equals("log") || f.equals("md"))
            return DOC_TYPE_TEXT;
        if (CODE_SUFFIXES.contains(f))
            return DOC_TYPE_CODE;
        if (f.equals("zip") || f.equals("rar") || f.equals("7z") || f.equals("gz") || f.equals("tar"))
            return DOC_TYPE_ARCHIVE;
        String mime = getMimeType(f);
        if (mime.startsWith("image/"))
            return DOC_TYPE_IMAGE;
        if (mime.startsWith("audio/"))
            return DOC_TYPE_AUDIO;
        if (mime.startsWith("video/"))
            return DOC_TYPE_VIDEO;
        return DOC_TYPE_OTHER;
    }

    /** file:// url of a local path. */
    public static String toLocalFileUrl(String path)
    {
        if (path == null)
        {
            return null;
        }
        return path.startsWith("file://") ? path : Uri.fromFile(new File(path)).toString();
    }

    /** Where the download of a url is kept: the docs folder, named by the url's digest and suffix. */
    public static String getLocalPathForUrl(String url)
    {
        if (url == null)
        {
            return null;
        }
        String suffix = getFileSuffix(url);
        return DirectoryManager.getDocsDir() + FileNameUtil.fromUrl(url) + (suffix.length() > 0 ? "." + suffix : "");
    }

    // ---- folders ----

    public static boolean createDir(String path)
    {
        if (path == null)
        {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Deletes what is in the folder; the folder stays. */
    public static void clearDir(String path)
    {
        File[] children = listFiles(path);
        for (File child : children)
        {
            deleteRecursively(child);
        }
    }

    public static boolean deleteFile(String path)
    {
        return path != null && deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file)
    {
        if (!file.exists())
        {
            return true;
        }
        if (file.isDirectory())
        {
            File[] children = file.listFiles();
            if (children != null)
            {
                for (File child : children)
                {
                    deleteRecursively(child);
                }
            }
        }
        return file.delete();
    }

    // ---- copying and moving ----

    public static boolean copyFile(String src, String dest, boolean overwrite)
    {
        if (src == null || dest == null)
        {
            return false;
        }
        return copyFile(new File(src), new File(dest), overwrite);
    }

    /** Copies a file; an existing target is kept unless overwrite is set (true is then answered). */
    public static boolean copyFile(File src, File dest, boolean overwrite)
    {
        if (src == null || dest == null || !src.isFile())
        {
            return false;
        }
        if (dest.exists() && !overwrite)
        {
            return true;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.isDirectory())
        {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try
        {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            copy(in, out);
            return true;
        }
        catch (IOException e)
        {
            LogUtil.w(TAG, "copyFile->%s to %s: %s", src, dest, e.getMessage());
            return false;
        }
        finally
        {
            close(in);
            close(out);
        }
    }

    public static boolean copyFileOrDir(String src, String dest, boolean overwrite)
    {
        if (src == null || dest == null)
        {
            return false;
        }
        File from = new File(src);
        if (from.isFile())
        {
            return copyFile(from, new File(dest), overwrite);
        }
        if (!from.isDirectory())
        {
            return false;
        }
        boolean ok = createDir(dest);
        for (File child : listFiles(src))
        {
            ok &= copyFileOrDir(child.getAbsolutePath(), new File(dest, child.getName()).getAbsolutePath(), overwrite);
        }
        return ok;
    }

    public static boolean moveFile(String src, String dest)
    {
        if (src == null || dest == null)
        {
            return false;
        }
        File from = new File(src);
        File to = new File(dest);
        File parent = to.getParentFile();
        if (parent != null && !parent.isDirectory())
        {
            parent.mkdirs();
        }
        if (from.renameTo(to))
        {
            return true;
        }
        return copyFile(from, to, true) && from.delete();
    }

    // ---- bytes ----

    public static byte[] readBytes(String path)
    {
        if (!fileExists(path))
        {
            return null;
        }
        InputStream in = null;
        try
        {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        }
        catch (IOException e)
        {
            LogUtil.w(TAG, "readBytes->%s: %s", path, e.getMessage());
            return null;
        }
        finally
        {
            close(in);
        }
    }

    /** Writes the bytes to the file (made with its folders), replacing what was there. */
    public static boolean writeBytes(byte[] data, String path)
    {
        if (data == null || path == null)
        {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory())
        {
            parent.mkdirs();
        }
        OutputStream out = null;
        try
        {
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        }
        catch (IOException e)
        {
            LogUtil.w(TAG, "writeBytes->%s: %s", path, e.getMessage());
            return false;
        }
        finally
        {
            close(out);
        }
    }

    /** Saves the stream to the file; answers the bytes written, -1 on failure. */
    public static int saveToFile(InputStream in, String path)
    {
        return saveToFile(in, path, 0, null);
    }

    /**
     * Saves the stream to the file; with a total length the callback hears the share done (0 to
     * 1) as it goes. Answers the bytes written, -1 on failure.
     */
    public static int saveToFile(InputStream in, String path, int totalLength, FinishCallback<Float> callback)
    {
        if (in == null || path == null)
        {
            return -1;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory())
        {
            parent.mkdirs();
        }
        OutputStream out = null;
        int written = 0;
        try
        {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, len);
                written += len;
                if (callback != null && totalLength > 0)
                {
                    callback.onFinish(Math.min(1f, written / (float) totalLength));
                }
            }
            out.flush();
            return written;
        }
        catch (IOException e)
        {
            LogUtil.w(TAG, "saveToFile->%s: %s", path, e.getMessage());
            return -1;
        }
        finally
        {
            close(out);
        }
    }

    /** Copies a drawable resource of the app to folder/name as PNG; true when it is there. */
    public static boolean saveResourceToFile(int resId, String folder, String name)
    {
        File target = new File(folder, name);
        if (target.isFile())
        {
            return true;
        }
        Context context = com.sellelor.uc.MyApplication.getInstance();
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap == null)
        {
            return false;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return writeBytes(out.toByteArray(), target.getAbsolutePath());
    }

    /** Opens the file in an app for its MIME type; false when no app takes it. */
    public static boolean openFile(Context context, String path, String mimeType)
    {
        if (context == null || path == null)
        {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(Uri.fromFile(new File(path)), mimeType == null ? getMimeType(path) : mimeType);
        try
        {
            context.startActivity(intent);
            return true;
        }
        catch (ActivityNotFoundException e)
        {
            LogUtil.w(TAG, "openFile->no app for %s (%s)", path, mimeType);
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        while ((len = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, len);
        }
        out.flush();
    }

    private static void close(java.io.Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (IOException e)
            {
                // nothing to do
            }
        }
    }
}
