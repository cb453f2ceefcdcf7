package com.velvovik.library.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.velvovik.library.CustomApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers of the drive: network state, names and paths, formatting, hashing and signing,
 * soft keyboard, bitmaps and permissions.
 */
public class AppInfo2 {

    /** Characters that a file or folder name must not hold. */
    public static final String SPECIAL_CHARS = "\\/:*?\"<>|";

    /** 16 bytes that open the key of the encrypted cache (with the account's 8 bytes). */
    private static final String KEY_PREFIX = "velvovik.cache.k";

    // ---------------------------------------------------------------- network

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork(CustomApplication.getInstance());
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiConnected(Context context) {
        return isWifi(context);
    }

    // ---------------------------------------------------------------- names and paths

    public static boolean containsSpecialChar(CharSequence name) {
        if (name == null) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (SPECIAL_CHARS.indexOf(name.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    /** "." and ".." and names of dots only. */
    public static boolean isSpecialFileName(String name) {
        return name != null && name.length() > 0 && name.replace(".", "").length() == 0;
    }

    /** An empty (or blank) name, or one ending in a dot or a space. */
    public static boolean isInvalidFolderName(String name) {
        if (name == null || name.trim().length() == 0) {
            return true;
        }
        return name.endsWith(".") || name.endsWith(" ");
    }

    public static boolean isNameIllegal(String name) {
        return isInvalidFolderName(name) || containsSpecialChar(name) || isSpecialFileName(name);
    }

    /** Trims the name and drops the characters a name must not hold. */
    public static String normalizeFileName(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : name.trim().toCharArray()) {
            if (SPECIAL_CHARS.indexOf(c) < 0) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The path without the slashes around it; null gives "". */
    public static String formatPath(String path) {
        if (path == null) {
            return "";
        }
        int start = 0;
        int end = path.length();
        while (start < end && path.charAt(start) == '/') {
            start++;
        }
        while (end > start && path.charAt(end - 1) == '/') {
            end--;
        }
        return path.substring(start, end);
    }

    /** The last segment of a path ("a/b/c.txt" gives "c.txt"). */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        String p = path;
        while (p.endsWith("/") && p.length() > 1) {
            p = p.substring(0, p.length() - 1);
        }
        int index = p.lastIndexOf('/');
        return index >= 0 ? p.substring(index + 1) : p;
    }

    public static String getFileNameFromPath(String path) {
        return getFileName(path);
    }

    public static String getNameFromPath(String path) {
        return getFileName(path);
    }

    /** The last segment with its leading separator ("/sdcard/Download" gives "/Download"). */
    public static String getFolderName(String path) {
        return "/" + getFileName(path);
    }

    public static String getPathName(String path) {
        return getFileName(path);
    }

    /** The path before the last segment, without a trailing slash ("a/b/c" gives "a/b"). */
    public static String getParentPath(String path) {
        if (path == null) {
            return "";
        }
        String p = path;
        while (p.endsWith("/") && p.length() > 1) {
            p = p.substring(0, p.length() - 1);
        }
        int index = p.lastIndexOf('/');
        return index > 0 ? p.substring(0, index) : "";
    }

    /** The folder of a file ("" at the root); callers add the separator they need. */
    public static String getParentDirectory(String path) {
        return getParentPath(path);
    }

    public static String getStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The default camera-upload folder below the storage root. */
    public static String buildSyncPath(String storageRoot) {
        return storageRoot + "/" + Environment.DIRECTORY_DCIM + "/Camera";
    }

    /** The path of a content: or file: uri (MediaStore data column for content). */
    public static String getPathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = CustomApplication.getInstance().getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri.getPath();
    }

    public static InputStream openInputStream(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return new FileInputStream(uri.getPath());
        }
        return context.getContentResolver().openInputStream(uri);
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    public static long getFolderSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    public static String readAssetText(Context context, String assetPath, String charset) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), charset);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** "a=1&b=x%20y" as a map of decoded values. */
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (TextUtils.isEmpty(query)) {
            return map;
        }
        for (String pair : query.split("&")) {
            int index = pair.indexOf('=');
            String key = index >= 0 ? pair.substring(0, index) : pair;
            String value = index >= 0 ? pair.substring(index + 1) : "";
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                map.put(key, value);
            }
        }
        return map;
    }

    /** host plus the url-encoded params as a query. */
    public static String buildUrl(String host, HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder(host == null ? "" : host);
        if (params != null && !params.isEmpty()) {
            sb.append(sb.indexOf("?") >= 0 ? "&" : "?");
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!first) {
                    sb.append('&');
                }
                first = false;
                sb.append(Hasher.encode(entry.getKey())).append('=')
                        .append(Hasher.encode(entry.getValue() == null ? "" : entry.getValue()));
            }
        }
        return sb.toString();
    }

    public static boolean isInternalUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            String host = Uri.parse(url).getHost();
            if (host == null) {
                return false;
            }
            for (String domain : internalDomains) {
                if (host.equals(domain) || host.endsWith("." + domain)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** The drive's own domains, set by the app's configuration. */
    public static String[] internalDomains = new String[0];

    public static String join(String[] values, String separator) {
        return TextUtils.join(separator, values);
    }

    public static String join(int[] values, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    /** "/a//b/" gives "/a/b": one leading slash, no doubled or trailing ones. */
    public static String normalizePath(String path) {
        if (path == null) {
            return "";
        }
        String p = path.replace('\\', '/').replaceAll("/{2,}", "/");
        if (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String valueOrDefault(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    // ---------------------------------------------------------------- time and formatting

    public static long getCurrentTime() {
        return System.currentTimeMillis() / 1000L;
    }

    public static long getTimestamp() {
        return System.currentTimeMillis() / 1000L;
    }

    public static long getUploadExtra() {
        return System.currentTimeMillis() / 1000L;
    }

    /** A dateline in seconds, "yyyy-MM-dd HH:mm". */
    public static String formatDate(long seconds) {
        return formatDate(seconds * 1000L, "yyyy-MM-dd HH:mm", null);
    }

    public static String formatDate(long millis, String pattern, Context context) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatTime(long seconds) {
        return formatDate(seconds * 1000L, "yyyy-MM-dd HH:mm", null);
    }

    public static String formatTime(long millis, String pattern, Context context) {
        return formatDate(millis, pattern, context);
    }

    public static String formatTime(long seconds, Context context) {
        return formatDateline(seconds, context);
    }

    /**
     * A dateline in seconds: "HH:mm" today, "MM-dd HH:mm" this year, else "yyyy-MM-dd".
     */
    public static String formatDateline(long seconds, Context context) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(seconds * 1000L);
        String pattern;
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        return formatDate(seconds * 1000L, pattern, context);
    }

    public static String formatSize(Context context, long size) {
        if (size < 0) {
            size = 0;
        }
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    public static String formatFileSize(Context context, long size) {
        return formatSize(context, size);
    }

    /** The names of the permissions known to the map, joined with "、"; unknown ones are left out. */
    public static String formatPermissions(Context context, ArrayList<String> permissions, HashMap<String, Integer> names) {
        return joinNames(context, permissions, names);
    }

    public static String joinNames(Context context, ArrayList<String> keys, HashMap<String, Integer> names) {
        StringBuilder sb = new StringBuilder();
        if (keys != null) {
            for (String key : keys) {
                Integer resId = names.get(key);
                if (resId == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append("、");
                }
                sb.append(context.getString(resId));
            }
        }
        return sb.toString();
    }

    /** text with [start, end) coloured and given the style (Typeface.BOLD etc.). */
    public static SpannableStringBuilder buildColoredText(String text, int color, int style, int start, int end) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        if (start >= 0 && end <= text.length() && start < end) {
            ssb.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /** The keyword (case-insensitive) in highlightColor, the rest in normalColor. */
    public static SpannableStringBuilder highlightKeyword(Context context, String text, String keyword, int normalColorRes, int highlightColorRes) {
        if (text == null) {
            text = "";
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(normalColorRes)), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!TextUtils.isEmpty(keyword)) {
            String lower = text.toLowerCase();
            String key = keyword.toLowerCase();
            int index = lower.indexOf(key);
            while (index >= 0) {
                ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(highlightColorRes)), index,
                        index + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                index = lower.indexOf(key, index + key.length());
            }
        }
        return ssb;
    }

    /**
     * Like highlightKeyword; when the text does not hold the keyword but the name's initials
     * (letters) start with it, the initials' characters are highlighted instead.
     */
    public static SpannableStringBuilder highlightKeywordWithLetter(Context context, String text, String letters, String keyword,
                                                                    int normalColorRes, int highlightColorRes) {
        if (text == null) {
            text = "";
        }
        if (TextUtils.isEmpty(keyword) || text.toLowerCase().contains(keyword.toLowerCase())
                || TextUtils.isEmpty(letters) || !letters.toLowerCase().startsWith(keyword.toLowerCase())) {
            return highlightKeyword(context, text, keyword, normalColorRes, highlightColorRes);
        }
        SpannableStringBuilder ssb = highlightKeyword(context, text, null, normalColorRes, highlightColorRes);
        int count = Math.min(keyword.length(), text.length());
        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(highlightColorRes)), 0, count,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /** Up to 10 characters before the keyword are kept, with "..." when more were cut. */
    public static String cutAroundKeyword(String keyword, String text) {
        if (text == null) {
            return "";
        }
        if (TextUtils.isEmpty(keyword)) {
            return text;
        }
        int index = text.toLowerCase().indexOf(keyword.toLowerCase());
        if (index <= 10) {
            return text;
        }
        return "..." + text.substring(index - 10);
    }

    // ---------------------------------------------------------------- hashing and signing

    public static String md5(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] utf8(String s) {
        try {
            return (s == null ? "" : s).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The lock PIN as stored: lowercase hex MD5. */
    public static String digest(String text) {
        return md5(utf8(text));
    }

    /** The account password as sent and stored: lowercase hex MD5. */
    public static String encodePassword(String password) {
        return md5(utf8(password));
    }

    public static String encryptPassword(String password) {
        return encodePassword(password);
    }

    /** Base64 (no wrap) of HMAC-SHA1 of content with the key; a null key counts as "". */
    public static String sign(String content, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            byte[] keyBytes = utf8(key);
            if (keyBytes.length == 0) {
                keyBytes = new byte[1];
            }
            mac.init(new SecretKeySpec(keyBytes, "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(utf8(content)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getKeyPrefix() {
        return KEY_PREFIX;
    }

    public static byte[] getKeyBytes(int accountId) {
        return longToBytes(accountId);
    }

    /** Big-endian, 8 bytes. */
    public static byte[] longToBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) (value & 0xff);
            value >>= 8;
        }
        return bytes;
    }

    // ---------------------------------------------------------------- device and apps

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String generateFileName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getUserAgentInfo(Context context) {
        return "Android;" + Build.VERSION.RELEASE + ";" + Build.MODEL + ";" + getVersionName(context);
    }

    public static Drawable getAppIcon(String packageName) {
        try {
            return CustomApplication.getInstance().getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppLabel(String packageName) {
        PackageManager pm = CustomApplication.getInstance().getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /** Thumbnails are skipped on a metered (non Wi-Fi) connection. */
    public static boolean shouldSkipThumbnails(Context context) {
        return !isWifi(context);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    public static void openActivity(Activity activity, Class<?> activityClass) {
        activity.startActivity(new Intent(activity, activityClass));
    }

    /** Shows the chooser for a local file. */
    public static void openWithOtherApp(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String mime = CustomApplication.getInstance().getFileMimeType(path);
        intent.setDataAndType(Uri.fromFile(file), mime);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- keyboard

    public static void showSoftInput(Context context, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showKeyboard(Context context, EditText editText) {
        showSoftInput(context, editText);
    }

    public static void showSoftKeyboard(Context context, EditText editText) {
        showSoftInput(context, editText);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        hideKeyboard(activity, view != null ? view : activity.getWindow().getDecorView());
    }

    public static void hideSoftInput(Activity activity) {
        hideKeyboard(activity);
    }

    // ---------------------------------------------------------------- permissions

    /** True when all are granted; otherwise asks for them and returns false. */
    public static boolean checkPermissions(Activity activity, String[] permissions, int requestCode) {
        ArrayList<String> missing = new ArrayList<String>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    public static boolean checkPermissions(Fragment fragment, String[] permissions, int requestCode) {
        ArrayList<String> missing = new ArrayList<String>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(fragment.getActivity(), p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        fragment.requestPermissions(missing.toArray(new String[0]), requestCode);
        return false;
    }

    // ---------------------------------------------------------------- bitmaps

    public static Bitmap loadBitmap(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        OutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Saves the bitmap (round unless square) under the app cache and returns its path. */
    public static String saveBitmap(Bitmap bitmap, Context context, boolean square) {
        Bitmap out = processBitmap(bitmap, context, square);
        String path = new File(context.getCacheDir(), "avatar_" + UUID.randomUUID() + ".png").getAbsolutePath();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            out.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        return path;
    }

    /** A round crop of the bitmap, or the bitmap itself when square is asked. */
    public static Bitmap processBitmap(Bitmap bitmap, Context context, boolean square) {
        if (bitmap == null || square) {
            return bitmap;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }
}
