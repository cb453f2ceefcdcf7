/*
 * Static helpers for local files: path string handling, existence, size, deletion, copying and
 * writing, directory creation, picking a type icon, and opening a file in another app. Extensions
 * are taken from the raw text after the last dot, and that text drives both setFileIconWithLabel
 * and getMimeType, which fall back to MediaFile for types they do not match themselves. openFile
 * links the open flow: it checks that the file exists, takes its suffix, and either starts an APK
 * install or shows an ACTION_VIEW chooser with the MIME type from getMimeType.
 */
package com.sellelor.base.local;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.R;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.base.util.ToastUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 文件(目录)操作相关的工具类
 */
public class FileUtils2 {
    private static final String TAG = "FileUtils2";

    /**
     * 合并父级目录和子级目录
     *
     * @param parent
     *            父级目录
     * @param child
     *            子级目录
     * @return 合并目录
     */
    public static String joinPath(String parent, String child) {
        // A separator is inserted only when neither the end of parent nor the start of child has
        // one, e.g. "/sdcard" + "a.txt" and "/sdcard/" + "a.txt" both give "/sdcard/a.txt"; an
        // empty parent has no trailing separator, so "" + "a" gives "/a".
        boolean lastHasSeparator = false;
        boolean firstHasSeparator = false;
        int len = parent.length();
        if (len > 0 && parent.charAt(len - 1) == File.separatorChar) {
            lastHasSeparator = true;
        }
        if (!lastHasSeparator) {
            if (child.length() > 0 && child.charAt(0) == File.separatorChar) {
                firstHasSeparator = true;
            }
        }
        if (lastHasSeparator || firstHasSeparator) {
            return parent + child;
        }
        return parent + File.separatorChar + child;
    }

    /**
     * 判断文件是否存在（包含文件夹）
     *
     * @param path
     * @return
     */
    public static boolean fileExists(String path) {
        if(path == null){
            return false;
        }
        File file = new File(path);
        return file.exists();
    }


    /**
     * 判断是否是文件路径.
     *
     * @param filePath  待判断的路径
     */
    public static boolean isFilePath(String filePath) {
        if(TextUtils.isEmpty(filePath)){
            return false;
        }
        // Only the text prefix is checked: the file need not exist, and a relative path such as
        // "a/b" returns false.
        return filePath.startsWith("file://") || filePath.startsWith("/");
    }

    /**
     * 获取文件(文件夹)的字节长度
     *
     * @param path
     * @return
     */
    public static long getFileLength(String path) {
        if(path == null){
            return 0;
        }
        long length = 0;
        File file = new File(path);
        // A missing file and a null path both report 0, the same as an empty file.
        if (file.exists()) {
            length = file.length();
        }
        return length;
    }

    /**
     * 删除文件或者目录
     *
     * @param path
     */
    public static void deleteFile(String path) {
        if(path == null){
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            // File.delete removes only files and empty directories; when it fails, the method
            // falls back to a recursive shell rm.
            boolean result = file.delete();
            if (!result) {
                try {
                    // exec starts the process without waiting for it, so the path may still exist
                    // when this method returns; only a failure to start the process is logged.
                    Runtime.getRuntime().exec(new String[]{"rm", "-r", "-f", path});
                } catch (IOException e) {
                    Log.w(TAG, "deleteFile->delete file by rm: " + e.getMessage());
                }
            }
        }
    }

    /**
     * 判断是否为绝对路径
     * @param path
     * @return
     */
    public static boolean isAbsolutePath(String path) {
        if (path == null) {
            return false;
        }

        File file = new File(path);
        return file.isAbsolute();
    }

    /**
     * 移除文件路径中的文件扩展名
     *
     * @param path 待处理路径
     * @return
     */
    public static String removeExtension(String path) {
        if (path == null) {
            return null;
        }
        int extIndex = path.lastIndexOf('.');
        // Cuts at the last dot, e.g. "/a/b.tar.gz" gives "/a/b.tar"; a path without a dot is
        // returned unchanged.
        return extIndex < 0 ? path : path.substring(0, extIndex);
    }

    /**
     * 获取文件路径的父路径
     *
     * @param path 待处理路径
     * @return
     */
    public static String getParentPath(String path) {
        // path must contain a separator, or lastIndexOf returns -1 and substring throws;
        // "/sdcard/a.txt" gives "/sdcard", and "/a.txt" gives an empty string.
        return path.substring(0, path.lastIndexOf(File.separatorChar));
    }

    /**
     * 获取文件路径的文件名
     *
     * @param path 待处理路径
     * @return
     */
    public static String getFileName(String path) {
        // With no separator, -1 + 1 is 0 and the whole string is returned; a trailing separator
        // yields an empty name.
        return path.substring(path.lastIndexOf(File.separatorChar) + 1);
    }

    /**
     * 获取文件路径的扩展名
     *
     * @param path 待处理路径
     * @return
     */
    public static String getFileExtension(String path) {
        if (path == null) {
            return null;
        }
        int extIndex = path.lastIndexOf('.');
        if (extIndex < 0) {
            return null;
        }
        // The dot itself is skipped, so "photo.JPG" gives "JPG" with its case kept, and "name."
        // leaves nothing after the dot and returns null.
        extIndex++;
        return path.length() > extIndex ? path.substring(extIndex) : null;
    }

    /**
     * 存储转化的数据到path中
     *
     * @param content
     *            文件转化的数据
     * @param path
     *            待存储文件的路径
     * @return 成功返回true, 失败返回false
     */
    public static boolean writeBytesToFile(byte[] content, String path) {
        FileOutputStream fos = null;
        try {
            // The target is created or truncated, and the content is written in one call; any I/O
            // failure is logged and returns false.
            fos = new FileOutputStream(path);
            fos.write(content);
            fos.flush();
            return true;
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // Ignore
                }
            }

        }
        return false;
    }

    /**
     * 复制文件
     *
     * @param sourceFile
     *            源文件
     * @param targetFile
     *            目标
     * @param isOverWrite
     *            true 时追加到目标文件末尾, 否则覆盖目标文件
     * @return
     */
    public static boolean copyFile(File sourceFile, File targetFile, boolean isOverWrite) {
        boolean isSuccess = false;
        BufferedInputStream inBuff = null;
        BufferedOutputStream outBuff = null;

        // A missing source returns false before any target stream is opened, so the target is
        // neither created nor truncated.
        if (!sourceFile.exists()) {
            Log.e(TAG, "Copy file failure, sourceFile " + sourceFile.getAbsolutePath()
                    + " not exist!");
            return isSuccess;
        }

        Log.i(TAG, "targetPath: " + targetFile.getAbsolutePath());
        long total = 0;
        int len = 0;
        try {
            // 新建文件输入流并对它进行缓冲
            inBuff = new BufferedInputStream(new FileInputStream(sourceFile));
            // 新建文件输出流并对它进行缓冲
            outBuff = new BufferedOutputStream(new FileOutputStream(targetFile, isOverWrite));

            // 缓冲数组
            byte[] bufArray = new byte[1024];
            Log.d(TAG, "Begin copy ...");
            // Copies in 1024-byte chunks until read returns -1; total is used only in the log
            // line.
            while ((len = inBuff.read(bufArray)) != -1) {
                outBuff.write(bufArray, 0, len);
                total += len;
            }
            outBuff.flush();
            Log.d(TAG, "copyFile->copy successful1! Total bytes of copy Content: "
                    + total + "B");

            // Success is set only after the whole copy and flush; an IOException part way leaves
            // it false and may leave a partial target.
            isSuccess = true;
        } catch (IOException e) {
            Log.e(TAG, "copyFile->Exception in copy file method. " + e);
        } finally {
            // 关闭流
            if (inBuff != null) {
                try {
                    inBuff.close();
                } catch (IOException e) {
                    Log.w(TAG, e.getMessage());
                }
            }
            if (outBuff != null) {
                try {
                    outBuff.close();
                } catch (IOException e) {
                    Log.w(TAG, e.getMessage());
                }
            }
        }

        return isSuccess;
    }

    /**
     * 创建目录及其父目录
     *
     * @param path 待创建的路径
     * @return
     */
    public static boolean makeDirectories(String path) {
        if (path == null) {
            return false;
        }
        boolean isSuccess = false;
        File file = new File(path);
        // An existing path counts as success without checking that it is a directory; otherwise
        // mkdirs creates any missing parents and its result is returned.
        if (!file.exists()) {
            isSuccess = file.mkdirs();
        }else{
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 是否为代码文件.
     *
     * @param context  上下文对象
     * @param suffix   扩展文件名
     * @return
     */
    public static boolean isCodeFile(Context context, String suffix) {
        if(suffix == null){
            return false;
        }
        // The suffix gets a leading dot and is lower-cased before lookup, so "JAVA" and ".java"
        // both search for ".java".
        if(!suffix.startsWith(".")){
            suffix = "." + suffix;
        }
        String[] suffixArray = context.getResources().getStringArray(R.array.code_suffix_array);
        // Arrays.binarySearch needs code_suffix_array sorted in ascending order with lower-case
        // dotted entries, or matches can be missed.
        return Arrays.binarySearch(suffixArray, suffix.toLowerCase()) >= 0;
    }

    /**
     * 根据文件类型设置对应的图标
     *  @param iconView 图标视图
     * @param filePath 文件路径
     */
    public static void setFileIcon(ImageView iconView,  String filePath)
    {
        setFileIconWithLabel(iconView, null, filePath);
    }

    /**
     * 文件图标支持加后缀标签
     *
     * @param iconView 图标视图
     * @param fileLabelView 标签视图（默认为后缀）
     * @param filePath 文件路径
     */
    public static void setFileIconWithLabel(ImageView iconView, TextView fileLabelView, String filePath){
        Context context = iconView.getContext();
        String extension = "";
        // The extension is the text after the last dot, or empty if the path is empty or has no
        // dot; it is used both for matching and as the label text.
        if(!TextUtils.isEmpty(filePath)) {
            int index = filePath.lastIndexOf('.');
            if (index >= 0) {
                extension = filePath.substring(index + 1);
            }
        }
        int iconResId;
        boolean showFileLabelView = false;
        // Branch order settles overlaps: office types match by extension before MediaFile checks
        // the full path, and code files come before the remaining fixed extensions. Only the
        // image, video, audio and default branches show the label, so "report.docx" gets the Word
        // icon with the label hidden.
        if ("DOC".equalsIgnoreCase(extension) || "DOCX".equalsIgnoreCase(extension)
                || "RTF".equalsIgnoreCase(extension)) {
            iconResId = R.drawable.file_type_word;
        } else if ("XLS".equalsIgnoreCase(extension) || "XLSX".equalsIgnoreCase(extension)) {
            iconResId = R.drawable.file_type_xls;
        } else if ("PPT".equalsIgnoreCase(extension) || "PPTX".equalsIgnoreCase(extension)) {
            iconResId = R.drawable.file_type_ppt;
        } else if (MediaFile.isImageFile(filePath)) {
            iconResId = R.drawable.file_type_image;
            showFileLabelView = true;
        } else if (MediaFile.isVideoFile(filePath)) {
            iconResId = R.drawable.file_type_video;
            showFileLabelView = true;
        } else if (MediaFile.isAudioFile(filePath)) {
            iconResId = R.drawable.file_type_audio;
            showFileLabelView = true;
        } else if (isCodeFile(context, extension)) {
            iconResId = R.drawable.file_type_code;
        } else if ("TXT".equalsIgnoreCase(extension)) {
            iconResId = R.drawable.file_type_txt;
        } else if ("PDF".equalsIgnoreCase(extension)) {
            iconResId = R.drawable.file_type_pdf;
        } else if ("DMG".equalsIgnoreCase(extension)) {
            iconResId = R.drawable.file_type_dmg;
        } else if ("ISO".equalsIgnoreCase(extension)) {
            iconResId = R.drawable.file_type_iso;
        } else if ("IPA".equalsIgnoreCase(extension)) {
            iconResId = R.drawable.file_type_ipa;
        } else if ("APK".equalsIgnoreCase(extension)) {
            iconResId = R.drawable.file_type_apk;
        } else if ("MD".equalsIgnoreCase(extension)) {
            iconResId = R.drawable.file_type_markdown;
        } else if ("CDR".equalsIgnoreCase(extension)) {
            iconResId = R.drawable.file_type_cdr;
        } else if ("GKNOTE".equalsIgnoreCase(extension)) {
            iconResId = R.drawable.file_type_gknote;
        }  else if ("AI".equalsIgnoreCase(extension)){
            iconResId = R.drawable.file_type_ai;
        } else if ("PSD".equalsIgnoreCase(extension)){
            iconResId = R.drawable.file_type_psd;
        } else {
            iconResId = R.drawable.file_type_default;
            showFileLabelView = true;
        }
        // The label view is optional; when it is given, its text is set even when it is hidden.
        if (fileLabelView != null) {
            fileLabelView.setVisibility(showFileLabelView ? View.VISIBLE : View.GONE);
            fileLabelView.setText(extension.toUpperCase());
        }
        iconView.setImageResource(iconResId);
    }

    /**
     * 拷贝文件
     *
     * @param sourcePath
     *            源文件path
     * @param targetPath
     *            目标path
     * @param isOverWrite
     *            true 时追加到目标文件末尾, 否则覆盖目标文件
     * @return
     */
    public static boolean copyFileByPath(String sourcePath, String targetPath,
            boolean isOverWrite) {
        // Null paths are logged and return false, because new File(null) would throw.
        if (sourcePath == null || targetPath == null) {
            AppLog.warn(TAG, "copyFile->Invalid param of sourceFile %s or targetFile %s", sourcePath, targetPath);
            return false;
        }
        File sourceFile = new File(sourcePath);
        File targetFile = new File(targetPath);
        return copyFile(sourceFile, targetFile, isOverWrite);
    }

    /**
     * 通过Activity打开文件.
     *
     * @param context - 上下文对象
     * @param filePath - 文件路径
     */
    public static void openFile(Context context, String filePath) {
        if (!fileExists(filePath)) {
            ToastUtils.showToast(context, context.getString(R.string.chat_file_notexist_msg));
            return;
        }

        // getFileSuffix returns null for a name with no extension, and getMimeType then reaches
        // its final branch.
        String suffix = getFileSuffix(filePath);
        // APK files, matched without regard to case, go to the package installer instead of the
        // chooser.
        if ("apk".equalsIgnoreCase(suffix)) {
            installApk(context, filePath);
        } else {
            startFileViewer(context, filePath, getMimeType(suffix));
        }
    }

    /**
     * 打开指定路径的文件.
     * @param path - 文件路径
     * @param mimeType - 文件类型
     */
    public static void startFileViewer(Context context, String path, String mimeType) {
        AppLog.info(TAG, "showFileViewIntent->localPath = %s, mimeType = %s", path, mimeType);

        // The chooser lets the user pick the app each time; if no activity can handle the intent,
        // an alert dialog is shown instead of an exception.
        Intent intent = Intent.createChooser(createViewIntent(path, mimeType),
                context.getString(R.string.common_choose_open_mode));

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLog.warn(TAG, "showFileViewIntent->exception: %s", e.getMessage());
            DialogHelper.showAlert(context.getString(R.string.common_prompt_dialog_title),
                    context.getString(R.string.common_choose_open_failure_msg), context);
        }
    }

    /**
     * 创建ACTION_VIEW的Intent.
     * @param path - 文件路径
     * @param mimeType - 类型
     * @return Intent
     */
    public static Intent createViewIntent(String path, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // FLAG_ACTIVITY_NEW_TASK is needed when the intent is started from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(path));
        // With no MIME type only the URI is set; otherwise setDataAndType sets both at once,
        // because setData clears any type set earlier.
        if (TextUtils.isEmpty(mimeType)) {
            intent.setData(uri);
        }
        else {
            intent.setDataAndType(uri, mimeType);
        }
        return intent;
    }

    /**
     * 获取文件后缀名
     * @param name
     * @return
     */
    public static String getFileSuffix(String name){
        if (name == null) {
            return null;
        }
        // Follows the same rules as getFileExtension: the text after the last dot, or null if
        // there is no dot or nothing after it.
        int extIndex = name.lastIndexOf('.');
        if (extIndex < 0) {
            return null;
        }
        extIndex++;
        return name.length() > extIndex ? name.substring(extIndex) : null;
    }

    /**
     * 安装apk文件.
     * @param context 上下文对象
     * @param filePath 文件路径
     */
    public static void installApk(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // ActivityNotFoundException is not caught here, unlike in startFileViewer, so it reaches
        // the caller.
        context.startActivity(intent);
    }

    /**
     * 根据文件后缀获取文件类型.
     *
     * @param suffix - 后缀
     * @return 文件类型
     */
    public static String getMimeType(String suffix) {
        // Unmatched suffixes default to application/octet-stream; matching ignores case, so "Pdf"
        // gives application/pdf.
        String fileType = "application/octet-stream";
        if("DOC".equalsIgnoreCase(suffix) || "DOCX".equalsIgnoreCase(suffix)) {
            fileType = "application/msword";
        }
        else if("XLS".equalsIgnoreCase(suffix) || "XLSX".equalsIgnoreCase(suffix)) {
            fileType = "application/vnd.ms-excel";
        }
        else if("PPT".equalsIgnoreCase(suffix) || "PPTX".equalsIgnoreCase(suffix)) {
            fileType = "application/vnd.ms-powerpoint";
        }
        else if("PDF".equalsIgnoreCase(suffix)) {
            fileType = "application/pdf";
        }
        else if("RTF".equalsIgnoreCase(suffix)) {
            fileType = "application/msword";
        }
        else if("HTML".equalsIgnoreCase(suffix)) {
            fileType = "text/html";
        }
        else if("APK".equalsIgnoreCase(suffix)) {
            fileType = "application/vnd.android.package-archive";
        }
        else if("TXT".equalsIgnoreCase(suffix)) {
            fileType = "text/plain";
        }
        else if("GKNOTE".equalsIgnoreCase(suffix)) {
            fileType = "text/gknote";
        }
        else {
            // Other suffixes are looked up in MediaFile with a leading dot, and a null result
            // keeps the default.
            MediaFile.MediaFileType mimeType = MediaFile.getFileType("." + suffix);
            if (mimeType != null) {
                fileType = mimeType.mimeType;
            }
        }

        return fileType;
    }
}
