/*
 * Helpers for attachment files. One copies a local file into the external camera album, registers
 * it with the gallery, and reports the outcome as a ReturnData code. Others convert an Attach into
 * a FileContent and show a "file not exists" prompt. The remaining two build a download URL from a
 * file type and file info, and keep only attachments whose names map to a known media type.
 */
package com.sellelor.tasksdk.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.TextUtils;

import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.MediaFile;
import com.sellelor.base.local.FileUtils2;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.entity.Attach;
import com.sellelor.tasksdk.core.entity.User;
import com.sellelor.tasksdk.core.entity.content.FileContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件工具类
 */
public class FileHelper {
    /**
     * Checks run in a fixed order and return at the first failure: a missing or empty path gives
     * 152, no SD card gives 151, and too little space gives 150. Success gives 0 with the target
     * path as the message, and a failed copy gives -1.
     */
    public   static ReturnData<String> copyToCameraAlbum(Context context, String path) {
        ReturnData<String> ret = new ReturnData<String>();
        if (TextUtils.isEmpty(path) || !FileUtils2.fileExists(path)) {
            return ret.setCode(152);
        }
        // 检查SD卡是否存在
        if (!DeviceUtil.hasSDCard(context)) {
            return ret.setCode(151);
        }
        String sdcard = Environment.getExternalStorageDirectory().toString();
        String cameraPathRoot = sdcard + "/DCIM/Camera";
        // 检查空间是否充足
        if (!DeviceUtil.isPathHasSpace(cameraPathRoot, FileUtils2.getFileLength(path))) {
            return ret.setCode(150);
        }
        // The target keeps only the text after the last separator, so "/a/b/c.jpg" becomes the
        // album folder plus "/c.jpg". A path with no separator gives index -1 + 1 = 0 and keeps
        // the whole string.
        String targetPath = cameraPathRoot + "/" + path.substring(path.lastIndexOf(File.separatorChar) + 1);
        // 不存在的路径先创建路径
        FileUtils2.makeDirectories(cameraPathRoot);
        // A same-named file of equal length is taken as already copied, so no copy and no gallery
        // scan happen and the existing path is returned.
        if (FileUtils2.fileExists(targetPath) && FileUtils2.getFileLength(targetPath) == FileUtils2.getFileLength(path)) {
            ret.setCode(0).setMessage(targetPath);
        } else if (FileUtils2.copyFileByPath(path, targetPath, false)) {
            // The gallery is told about the file only after a fresh copy succeeds.
            DeviceUtil.galleryAddMedia(context, targetPath);
            ret.setCode(0).setMessage(targetPath);
        } else {
            ret.setCode(-1);
        }
        return ret;
    }

    /**
     * 转换Attach为FileContent
     */
    public static FileContent toFileContent(Attach attach) {
        FileContent content = new FileContent();
        content.fileName = attach.fileName;
        content.fileInfo = attach.fileUrl;
        content.fileType = attach.fileType;
        content.fileThumb = attach.fileThumb;
        content.fileThumbType = attach.fileThumbType;
        content.fileSize = (int) attach.fileSize;
        content.fileSuffix = attach.fileSuffix;
        content.fileDuration = attach.fileDuration;
        return content;
    }

    public static void showFileNotExistDialog(Context context, DialogInterface.OnClickListener listener) {
        DialogHelper.showAlert(context.getString(R.string.common_prompt_dialog_title),
                context.getString(R.string.ts_file_not_exist_error), context, listener, null, false);
    }

    /**
     * For type 2 with a logged-in user, the URL is built from the user's fserverUrl, with fileInfo
     * as fid and userId as u. For example, fileInfo "abc" and userId 7 give fserverUrl +
     * "/hddown?fid=abc&u=7". Every other type, or type 2 with no user, returns fileInfo unchanged.
     */
    public static String buildDownloadUrl(byte fileType, String fileInfo) {
        if (fileType == 2) {
            // fserver文件
            User user = UserSession.getInstance().getUser();
            if (user != null) {
                return String.format("%s/hddown?fid=%s&u=%d", user.fserverUrl, fileInfo, user.userId);
            } else {
                return fileInfo;
            }
        } else if (fileType == 1) {
            // 云文件
            return fileInfo;
        } else {
            return fileInfo;
        }
    }

    /**
     * Returns null for null or empty input, but an empty list when nothing matches. An attachment
     * is kept only if it is an FS file and MediaFile recognises its name.
     */
    public static List<Attach> filterFsFiles(List<Attach> attaches) {
        if (CollectionUtils.isEmpty(attaches)) {
            return null;
        }
        List<Attach> fsFiles = new ArrayList<Attach>();
        for (Attach attach : attaches) {
            if (attach.isFSFile() && MediaFile.getFileType(attach.fileName) != null) {
                fsFiles.add(attach);
            }
        }
        return fsFiles;
    }
}
