package com.velvovik.library.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;

/**
 * File names (extension and kind), file icons, and small whole-file reads and writes.
 */
public class FileNameUtils {

    /**
     * The server's preview formats: a kind ("doc", "image", "video", "text", "gknote") to its
     * extensions. Null until the settings have been loaded; the defaults below apply meanwhile.
     */
    public static HashMap<String, String[]> previewSettings;

    private static final String[] IMAGE = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private static final String[] VIDEO = {"mp4", "3gp", "mov", "avi", "mkv", "rmvb", "wmv", "flv", "m4v"};
    private static final String[] AUDIO = {"mp3", "wav", "amr", "aac", "m4a", "ogg", "flac", "wma"};
    private static final String[] TEXT = {"txt", "md", "markdown", "log", "xml", "json", "csv", "ini", "java", "c", "h", "js", "css"};
    private static final String[] DOC = {"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "odt", "ods", "odp", "rtf", "wps"};
    private static final String[] THUMBNAIL = {"jpg", "jpeg", "png", "gif", "bmp", "webp", "psd", "ai"};

    public static class FileInfo {
        public String hash;
        public long size;
        public String name;
    }

    /** The lowercase part after the last dot, or "". */
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        int slash = name.lastIndexOf('/');
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot < slash || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static boolean in(String ext, String[] list) {
        for (String s : list) {
            if (s.equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }

    /** The server's list for the kind when it has one, else the built-in list. */
    private static boolean isKind(String name, String kind, String[] defaults) {
        String ext = getExtension(name);
        if (ext.length() == 0) {
            return false;
        }
        HashMap<String, String[]> settings = previewSettings;
        if (settings != null && settings.get(kind) != null) {
            return in(ext, settings.get(kind));
        }
        return in(ext, defaults);
    }

    /**
     * The preview kind of the file: the previewSettings key whose list holds its extension (the
     * built-in image and video lists until the settings are loaded), or "doc" (the kind the
     * preview server converts) when none does.
     */
    public static String getFileTypeKey(String name) {
        String ext = getExtension(name);
        HashMap<String, String[]> settings = previewSettings;
        if (settings != null) {
            for (java.util.Map.Entry<String, String[]> entry : settings.entrySet()) {
                if (entry.getValue() != null && in(ext, entry.getValue())) {
                    return entry.getKey();
                }
            }
        } else if (in(ext, IMAGE)) {
            return "image";
        } else if (in(ext, VIDEO)) {
            return "video";
        }
        return "doc";
    }

    public static boolean isImage(String name) {
        return isKind(name, "image", IMAGE);
    }

    public static boolean isImageFile(String name) {
        return in(getExtension(name), IMAGE);
    }

    public static boolean isVideo(String name) {
        return isKind(name, "video", VIDEO);
    }

    public static boolean isText(String name) {
        return isKind(name, "text", TEXT);
    }

    public static boolean isTextFile(String name) {
        return isText(name);
    }

    public static boolean isDocument(String name) {
        return isKind(name, "doc", DOC);
    }

    public static boolean isGknote(String name) {
        return "gknote".equals(getExtension(name));
    }

    public static boolean isPdf(String name) {
        return "pdf".equals(getExtension(name));
    }

    public static boolean isThumbnailSupported(String name) {
        return in(getExtension(name), THUMBNAIL);
    }

    /** The icon of the file's kind: drawable "ic_<ext>", then "ic_<kind>", then "ic_file". */
    public static int getFileIconResId(Context context, String name) {
        String ext = getExtension(name);
        String kind;
        if (in(ext, IMAGE)) {
            kind = "img";
        } else if (in(ext, VIDEO)) {
            kind = "video";
        } else if (in(ext, AUDIO)) {
            kind = "music";
        } else if (ext.startsWith("xls") || ext.equals("csv")) {
            kind = "xls";
        } else if (ext.startsWith("doc") || ext.equals("wps") || ext.equals("rtf")) {
            kind = "doc";
        } else if (ext.startsWith("ppt")) {
            kind = "ppt";
        } else if (in(ext, TEXT)) {
            kind = "txt";
        } else if (ext.equals("zip") || ext.equals("rar") || ext.equals("7z") || ext.equals("gz")) {
            kind = "zip";
        } else {
            kind = ext;
        }
        String pkg = context.getPackageName();
        int id = ext.length() == 0 ? 0 : context.getResources().getIdentifier("ic_" + ext, "drawable", pkg);
        if (id == 0) {
            id = context.getResources().getIdentifier("ic_" + kind, "drawable", pkg);
        }
        if (id == 0) {
            id = context.getResources().getIdentifier("ic_file", "drawable", pkg);
        }
        return id != 0 ? id : android.R.drawable.ic_menu_agenda;
    }

    public static int getFileIcon(Context context, String name) {
        return getFileIconResId(context, name);
    }

    // ---------------------------------------------------------------- encoding

    /** UTF-8 url encoding, spaces as %20. */
    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static String encode(String value) {
        return urlEncode(value);
    }

    public static Uri fromFile(File file) {
        return Uri.fromFile(file);
    }

    // ---------------------------------------------------------------- files

    public static boolean copyFile(File from, File to) {
        InputStream in = null;
        try {
            in = new FileInputStream(from);
            return saveStream(in, to);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /** Writes the stream to the file (making its folder); the stream is left open. */
    public static boolean saveStream(InputStream in, File to) {
        OutputStream out = null;
        try {
            if (to.getParentFile() != null && !to.getParentFile().isDirectory()) {
                to.getParentFile().mkdirs();
            }
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public static byte[] readBytes(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** The file's text, or null when it can't be read. */
    public static String readFile(String path, String charset) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        byte[] bytes = readBytes(path);
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, charset);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static boolean writeText(String path, String content, String charset) {
        OutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null && !file.getParentFile().isDirectory()) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            out.write((content == null ? "" : content).getBytes(charset));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /** The display name of a content: uri, or the last path segment. */
    public static String getFileName(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        String last = uri.getLastPathSegment();
        return last == null ? "" : last;
    }

    /** Name, size and SHA-1 (lowercase hex) of the content of the uri. */
    public static FileInfo getFileInfo(Context context, Uri uri) {
        FileInfo info = new FileInfo();
        info.name = getFileName(context, uri);
        InputStream in = null;
        try {
            in = AppInfo2.openInputStream(context, uri);
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];
            int count;
            long size = 0;
            while ((count = in.read(buffer)) != -1) {
                md.update(buffer, 0, count);
                size += count;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            info.hash = sb.toString();
            info.size = size;
        } catch (Exception e) {
            e.printStackTrace();
            info.hash = "";
        } finally {
            closeQuietly(in);
        }
        return info;
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
