/*
 * Static helpers that find a chat message's file on the device and act on it. copyOrDownloadFile
 * and getLocalContentPath both first check whether the stored path is already a local file path.
 * If it is not, they ask DownloadPathManager for the local location that the remote file maps to
 * by name and address, and use it only if a file exists there. copyOrDownloadFile hands a found
 * path to the clipboard helper, or passes the download to a listener. saveToGallery copies an
 * existing local file into the external storage camera folder and reports the outcome as a numeric
 * code in ReturnData.
 */
package com.sellelor.library.im.chatutil;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.sellelor.base.db.DownloadPathManager;
import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.FileUtils2;
import com.sellelor.base.local.ReturnData;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.library.im.ImResources;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.CloudFileData;
import com.sellelor.library.im.data.FileData;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.library.im.ui.IChatFileNotExistListener;

import java.io.File;

public class ChatFileUtil {

    /**
     * 复制或下载文件
     *
     * @param context  上下文对象
     * @param path     文件路径或下载地址
     * @param fileName 文件名
     * @return 本地文件存在并已复制返回true，否则返回false
     */
    public static boolean copyOrDownloadFile(final Context context, final String path, String fileName, final IChatFileNotExistListener listener, final Object... args) {
        // A local path is used as it stands. If the file exists the call succeeds; if it is
        // missing an alert is shown and false is returned, with no download attempted.
        if (FileUtils2.isFilePath(path)) {
            if (FileUtils2.fileExists(path)) {
                DeviceUtil.copyTextToClipboard(context, path);
                return true;
            } else {
                DialogHelper.showAlert(context.getString(ImResources.string.common_prompt_dialog_title), context.getString(ImResources.string.chat_file_notexist_msg), context);
                return false;
            }
        } else {
            // A remote address is mapped to its local download location, and a file already there
            // is reused. Otherwise the listener gets the original path, name and extra arguments
            // so it can fetch the file, and false is returned in both download cases.
            String localPath = DownloadPathManager.getOrCreateLocalPath(fileName, path);
            if (FileUtils2.fileExists(localPath)) {
                DeviceUtil.copyTextToClipboard(context, localPath);
                return true;
            } else {
                // With no listener, a remote file that is not yet downloaded just returns false
                // and nothing is fetched.
                if (listener != null) {
                    listener.onChatFileDownload(context, path, fileName, args);
                }
                return false;
            }
        }
    }

    /**
     * Only five file-bearing types are recognised, and text, notice, emoji or any other data gives
     * null. Image, video and voice keep the name in mediaFileName; file and cloud file keep it in
     * fileName.
     */
    public static String getFileName(BaseData data) {
        if (data instanceof ImageData) {
            return ((ImageData) data).mediaFileName;
        }
        if (data instanceof FileData) {
            return ((FileData) data).fileName;
        }
        if (data instanceof VideoData) {
            return ((VideoData) data).mediaFileName;
        }
        if (data instanceof CloudFileData) {
            return ((CloudFileData) data).fileName;
        }
        if (data instanceof VoiceData) {
            return ((VoiceData) data).mediaFileName;
        }
        return null;
    }

    /**
     * Returns a usable local path for the message content, or null when the remote file has not
     * been downloaded yet.
     */
    public static String getLocalContentPath(BaseData data) {
        String contentUrl = data.getDataContentUrl();
        if (FileUtils2.isFilePath(contentUrl)) {
            return contentUrl;
        }

        String fileName = getFileName(data);
        // Uses the same name-and-address mapping as copyOrDownloadFile, so both methods look for a
        // downloaded file in the same place.
        String localPath = DownloadPathManager.getOrCreateLocalPath(fileName, contentUrl);
        if (FileUtils2.fileExists(localPath)) {
            return localPath;
        }

        return null;
    }

    /**
     * 保存到图库
     *
     * @param context  上下文对象
     * @param filePath 文件路径
     * @return 保存结果，成功时携带目标路径
     */
    public static ReturnData<String> saveToGallery(Context context, String filePath) {
        ReturnData<String> rd = new ReturnData<String>();
        // The checks run in order: existence, then SD card, then free space. A missing file
        // therefore reports 152 even on a device without an SD card.
        if (TextUtils.isEmpty(filePath) || !FileUtils2.fileExists(filePath)) {
            rd.setCode(152); // 文件不存在
            return rd;
        }
        // 判断是否有SD卡
        if (!DeviceUtil.hasSDCard(context)) {
            // Returned when DeviceUtil reports no SD card; nothing has been created or copied at
            // this point.
            rd.setCode(151);
            return rd;
        }
        String galleryDir = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
        // Free space is checked against the whole source length before any directory is made or
        // byte copied.
        if (!DeviceUtil.isPathHasSpace(galleryDir, FileUtils2.getFileLength(filePath))) {
            rd.setCode(150); // 空间不足
            return rd;
        }
        // The name is the text after the last separator, so /sdcard/a/b.jpg gives b.jpg. With no
        // separator, lastIndexOf returns -1 and the whole path is kept.
        String fileName = filePath.substring(filePath.lastIndexOf(File.separatorChar) + 1); // 文件名称
        String desPath = galleryDir + "/" + fileName; // 目标路径
        FileUtils2.makeDirectories(galleryDir);
        // A file of the same name and byte length already in the folder counts as saved before.
        // The copy and gallery refresh are skipped and the call still succeeds with that path.
        if (FileUtils2.fileExists(desPath) && FileUtils2.getFileLength(desPath) == FileUtils2.getFileLength(filePath)) { // 已经保存过到图库中
            rd.setCode(0);
            rd.setMessage(desPath);
        } else {
            // Only a fresh copy is announced to the gallery. If the copy fails, code -1 is
            // returned with no message.
            if (FileUtils2.copyFileByPath(filePath, desPath, false)) {
                DeviceUtil.galleryAddMedia(context, desPath); // 刷新图库
                rd.setCode(0);
                rd.setMessage(desPath);
            } else {
                rd.setCode(-1);
            }
        }

        return rd;
    }
}
