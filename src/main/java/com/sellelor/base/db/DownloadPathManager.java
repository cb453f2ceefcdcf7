/*
 * Maps a download URL and a requested file name to a local save path, and records each mapping as
 * a database row through the summary DAO. getOrCreateLocalPath first reuses the path already
 * stored for the URL. Otherwise it builds a new name in the download directory, adding a "(n)"
 * counter when the same name and suffix are already taken there. The directory comes from the
 * static downloadPath, and falls back to the app's internal files directory while that is empty.
 * recordSavePath registers a file that already exists on disk.
 */
package com.sellelor.base.db;

import android.text.TextUtils;

import com.sellelor.base.local.AppContext;
import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.FileUtils2;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.StringHasher;

import java.io.File;

public class DownloadPathManager {
    private static final String TAG = "DownloadPathManager";
    /**
     * Empty until setDownloadPath succeeds; shared by every caller of this class.
     */
    private static String downloadPath = "";

    public static void setDownloadPath(String path) {
        // Fails unless the directory exists or can be created; on failure the field keeps its
        // previous value.
        if (!(FileUtils2.fileExists(path) || FileUtils2.makeDirectories(path))) { throw new IllegalArgumentException("parma of downloadPath invalid: " + path); }

        downloadPath = path;
        AppLog.info(TAG, "config download path: %s", path);
    }

    private static String getDownloadDir() {
        if (!TextUtils.isEmpty(downloadPath)) {
            return downloadPath;
        }
        return DeviceUtil.getInternalFilesDir(AppContext.getContext());
    }

   private static String buildLocalFilePath(String fileUrl, String fileSuffix) {
       // A separator is added when the directory lacks one; e.g. hash "abc" and
       // suffix "pdf" give dir + "/abc.pdf".
       String dir = getDownloadDir();
       String localSavePath = dir + (dir.endsWith(File.separator) ? "" : File.separator) + StringHasher.hash(fileUrl);
       if (!TextUtils.isEmpty(fileSuffix)) {
           localSavePath += "." + fileSuffix;
       }
       return localSavePath;
   }

   /**
    * Splits an existing file path into parent, base name and extension and stores them under the
    * URL. Returns true only when the DAO insert reports 0; because that insert replaces on
    * conflict, an earlier row for the same URL is overwritten.
    */
   public static boolean recordSavePath(String fileUrl, String localSavePath) {
       if (!FileUtils2.fileExists(localSavePath)) {
           AppLog.warn(TAG, "save url path failed, param of localSavePath not exist: %s", localSavePath);
           return false;
       }

       String parentPath = FileUtils2.getParentPath(localSavePath);
       String fileName = FileUtils2.getFileName(localSavePath);
       String rawName = FileUtils2.removeExtension(fileName);
       String suffix = FileUtils2.getFileExtension(fileName);
       FileSummaryInfo fileSummaryInfo = new FileSummaryInfo(0, fileUrl, parentPath, rawName, suffix, 0);
       int result = TaskDbHelper.getInstance().getSummaryDao().insert(fileSummaryInfo);
       AppLog.info(TAG, "save url path result: %d, url = %s, path: %s", result, fileUrl, localSavePath);
       return (result == 0);
   }

    public static String getOrCreateLocalPath(String fileName, String fileUrl) {
        // Strips directory parts so only the last path element can reach the stored name.
        fileName = baseName(fileName);
        String fileSuffix = FileUtils2.getFileExtension(fileName);
        if (fileSuffix != null) {
            fileSuffix = fileSuffix.toLowerCase();   // 扩展名构件存储路径时需要忽略大小写
        } else {
            fileSuffix = "";
        }
        String rawName = FileUtils2.removeExtension(fileName);
        FileSummaryInfo fileSummaryInfo = TaskDbHelper.getInstance().getSummaryDao().queryByUrl(fileUrl);
        if (fileSummaryInfo != null) {     // 已存在相同url的文件
            String localFileSavePath = buildFullPath(fileSummaryInfo);
            // A stored path is reused when the file is present, or when its parent directory can
            // still be written to.
            if (FileUtils2.fileExists(localFileSavePath)) {
                return localFileSavePath;
            } else {
                File parentFile = new File(FileUtils2.getParentPath(localFileSavePath));
                if (parentFile.canWrite()) {
                    return localFileSavePath;
                }
            }
        }

        String localDir = getDownloadDir();
        // Rows come back highest count first, so this is the latest duplicate; e.g. a stored
        // "report" row with count 2 makes the new row count 3, giving "report(3).pdf".
        FileSummaryInfo newItem = TaskDbHelper.getInstance().getSummaryDao().queryByPathNameSuffix(localDir, rawName, fileSuffix);
        if (newItem == null) {    // 不存在相同文件原始名称
            newItem = new FileSummaryInfo(0, fileUrl, localDir, rawName, fileSuffix, 0);
        } else {    // 已经存在
            int fileCount = newItem.getCount();
            newItem = new FileSummaryInfo(0, fileUrl, localDir, rawName, fileSuffix, ++fileCount);
        }
        // Any older row with the same URL, such as one whose directory was not writable, is
        // replaced by this one.
        int result = TaskDbHelper.getInstance().getSummaryDao().insert(newItem);
        String localSavePath;
        if (result == 0) {   // 写入成功
            localSavePath = buildFullPath(newItem);
        } else {    // 写入失败，构建一条独一无二的路径
            // Falls back to a name made from the hashed URL, which does not depend on the record
            // that failed to save.
            localSavePath = buildLocalFilePath(fileUrl, fileSuffix);

        }
        return localSavePath;
    }

    /**
     * Returns the last path element; "." and ".." become empty so they cannot name the current or
     * parent directory.
     */
    private static String baseName(String fileName) {
        if (fileName == null) {
            return null;
        }
        String name = new File(fileName).getName();
        if (".".equals(name) || "..".equals(name)) {
            return "";
        }
        return name;
    }

    /**
     * Builds path, separator, name, optional "(count)" and optional "." plus suffix; e.g. path
     * "/d", name "a", count 2, suffix "txt" gives "/d/a(2).txt". Expects a non-empty stored path.
     */
    private static String buildFullPath(FileSummaryInfo fileSummaryInfo) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(fileSummaryInfo.getFilePath());
        if (buffer.charAt(buffer.length() - 1) != File.separatorChar) {
            buffer.append(File.separatorChar);
        }

        buffer.append(fileSummaryInfo.getFileName());
        if (fileSummaryInfo.getCount() > 0) {
            buffer.append("(" + fileSummaryInfo.getCount() + ")");
        }
        if (!TextUtils.isEmpty(fileSummaryInfo.getFileSuffix())) {
            buffer.append(".");
            buffer.append(fileSummaryInfo.getFileSuffix());
        }
        return buffer.toString();
    }
}
