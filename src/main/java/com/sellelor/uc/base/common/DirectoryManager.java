/*
 * Builds and hands out the app's storage paths, choosing at each call between an external
 * "G-Net/uc/" root and the internal files directory. getRootDir reselects the root, creates the
 * whole tree through createDirectories when the root is missing, and the other getters append a
 * subfolder and create it on demand. Cache and log folders stay under the internal root whatever
 * root is chosen. moveInternalDataToExternal copies internal subfolders other than log to the
 * external root and deletes each original only after a successful copy.
 */
package com.sellelor.uc.base.common;

import android.content.Context;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.PermissionUtil;
import com.sellelor.uc.base.util.ThreadUtil;

import java.io.File;

public class DirectoryManager {

    private static final String TAG = "DirectoryManager";
    /**
     * 根路径
     */
    private static String rootPath = "/mnt/sdcard/G-Net/uc/";

    private static String tempPath = "";

    /**
     * 取得根目录
     */
    public static String getRootDir() {
        // The root is recomputed on each call, so if external storage becomes available or
        // unavailable between calls, later paths move with it.
        selectRootDir();
        // Full setup runs only when the root itself is missing; otherwise each subfolder getter
        // creates its own folder.
        if (false == FileUtil.isDirExist(rootPath)) {
            createDirectories();
        }
        return rootPath;
    }

    /**
     * 取得缓存目录
     */
    public static String getCacheDir() {
        // Built on the internal root, so cache files never follow rootPath to external storage.
        String path = getInternalRootDir() + "cache/";
        FileUtil.createDir(path);
        return path;
    }

    /**
     * 取得log目录
     */
    public static String getLogDir() {
        String path = getInternalRootDir() + "log/";
        FileUtil.createDir(path);
        return path;
    }

    public static String getBreakpadDir() {
        // breakpad sits inside log, and getLogDir has already created that parent.
        String path = getLogDir() + "breakpad/";
        FileUtil.createDir(path);
        return path;
    }

    public static String getCloudLogsDir() {
        String path = getLogDir() + "cloudlogs/";
        FileUtil.createDir(path);
        return path;
    }

    /**
     * 取得下载目录
     */
    public static String getDownloadDir() {
        String path = getRootDir() + "download/";
        FileUtil.createDir(path);
        return path;
    }

    /**
     * 取得临时目录
     */
    public static String getTempDir() {
        String path = getRootDir() + "temp/";
        FileUtil.createDir(path);
        return path;
    }

    /**
     * 图片目录
     */
    public static String getImageDir() {
        String path = getRootDir() + "image/";
        FileUtil.createDir(path);
        return path;
    }

    public static String getVideoDir() {
        String path = getRootDir() + "video/";
        FileUtil.createDir(path);
        return path;
    }

    public static String getVoiceDir() {
        String path = getRootDir() + "voice/";
        FileUtil.createDir(path);
        return path;
    }

    /**
     * 联系人头像目录
     */
    public static String getAvatarDir() {
        String path = getRootDir() + "avatar/";
        FileUtil.createDir(path);
        return path;
    }


    /**
     * 有存储权限时使用外部uc目录下的docs目录，否则使用根目录下的docs目录
     */
    public static String getDocsDir() {
        String path;
        // The choice rests on storage permission, while getRootDir rests on storage availability,
        // so without permission the path can still be external if getRootDir picked external
        // storage.
        if (PermissionUtil.hasStoragePermission()) {
            path = getExternalRootDir() + "docs/";
        } else {
            path = getRootDir() + "docs/";
        }
        FileUtil.createDir(path);
        return path;
    }

    public static String getExternalRootDir() {
        // The string is appended with no separator, so the platform path must end with one; for
        // "/sdcard/" the result is "/sdcard/G-Net/uc/".
        return DeviceUtil2.getExternalStoragePath() + "G-Net/uc/";
    }

    public static String getInternalRootDir() {
        // Returned unchanged; callers append names such as "cache/", so it is expected to end with
        // a separator.
        return DeviceUtil2.getInternalFilesPath();
    }

    /**
     * 选择存放目录的根path：有SD卡时使用外部目录，否则使用内部目录
     */
    public static void selectRootDir() {
        // Writes the shared static rootPath with no locking.
        if (DeviceUtil2.isExternalStorageAvailable()) {
            LogUtil.info(TAG, "initDirectory->has sdcard, will use external path");
            rootPath = getExternalRootDir();

        } else { // 没有SD卡，使用内部目录
            LogUtil.info(TAG, "initDirectory->not has sdcard, will use internal path");
            rootPath = getInternalRootDir();
        }
    }

    /**
     * 创建根目录及所有子目录
     */
    public static void createDirectories() {

        // Repeats the selection so that a direct call without getRootDir still builds under the
        // current root.
        if (DeviceUtil2.isExternalStorageAvailable()) {
            LogUtil.info(TAG, "initDirectory->has sdcard, will use external path");
            rootPath = getExternalRootDir();

        } else { // 没有SD卡，使用内部目录
            LogUtil.info(TAG, "initDirectory->not has sdcard, will use internal path");
            rootPath = getInternalRootDir();
        }

        // create the root path
        File fileRootPath = new File(rootPath);
        // mkdirs returns false when the directory already exists, so the existence check comes
        // first to keep that case from looking like a failure.
        if (false == fileRootPath.exists()) {
            if (false == fileRootPath.mkdirs()) {
                LogUtil.d(TAG, "initDirectory->create root path failure, rootpath = " + rootPath);
                // A failed mkdirs stops setup; the low-space toast shows only when free space is
                // low. The subdirectory getters below would call getRootDir, and so this method,
                // again.
                if (false == DeviceUtil2.hasMinFreeSpace(rootPath)) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Context context = MyApplication.getInstance();
                            DialogHelper.showToastWithContext(context.getString(R.string.common_disk_notenough_msg), context, true);
                        }
                    });
                }
                return;
            }
        }

        // 隐藏图片、视频、音频等目录，不让相册、音频管理器查询媒体文件
        hideDirectory(fileRootPath);

        // getTempDir already calls FileUtil.createDir; mkdir here runs only if the folder is still
        // absent after that.
        File fileTemp = new File(getTempDir());
        if (!fileTemp.exists()) {
            fileTemp.mkdir();
        }

        File fileCache = new File(getCacheDir());
        if (!fileCache.exists()) {
            fileCache.mkdir();
        }

        File fileLog = new File(getLogDir());
        if (!fileLog.exists()) {
            // mkdirs also creates the internal root if needed, since log hangs under the internal
            // root rather than rootPath.
            fileLog.mkdirs();
        }

        // log目录对本应用可读写、可进入
        fileLog.setReadable(true, true);
        fileLog.setWritable(true, true);
        fileLog.setExecutable(true, true);

        File fileBreakpad = new File(getBreakpadDir());
        if (!fileBreakpad.exists()) {
            fileBreakpad.mkdir();
        }

        // breakpad gets the same owner-only read, write and execute flags as log.
        fileBreakpad.setReadable(true, true);
        fileBreakpad.setWritable(true, true);
        fileBreakpad.setExecutable(true, true);

        File fileCloudLogs = new File(getCloudLogsDir());
        if (!fileCloudLogs.exists()) {
            fileCloudLogs.mkdir();
        }

        File fileDownload = new File(getDownloadDir());
        if (!fileDownload.exists()) {
            fileDownload.mkdir();
        }

        File fileImage = new File(getImageDir());
        if(!fileImage.exists()){
            fileImage.mkdir();
        }

        File fileVideo = new File(getVideoDir());
        if(!fileVideo.exists()){
            fileVideo.mkdir();
        }

        File fileVoice = new File(getVoiceDir());
        if(!fileVoice.exists()){
            fileVoice.mkdir();
        }

        File fileAvatar = new File(getAvatarDir());
        if(!fileAvatar.exists()){
            fileAvatar.mkdir();
        }

        // docs may resolve to the external tree even when rootPath is internal, depending on
        // storage permission.
        File fileDocs = new File(getDocsDir());
        if(!fileDocs.exists()){
            fileDocs.mkdir();
        }
    }

    /**
     * 在目录下创建.nomedia文件
     *
     * @param dir 目标dir
     */
    private static void hideDirectory(File dir) {
        try {
            File file = new File(dir.getAbsolutePath() + "/.nomedia");
            // The marker is created only once; an IOException is logged and setup goes on without
            // it.
            if (!file.exists()) {
                file.createNewFile();
                LogUtil.log(TAG, " hideDir -> nomedia file create success: %s", file.getAbsolutePath());
            }
        } catch (Exception e) {
            LogUtil.log(TAG, " hideDir -> nomedia file create failed", e);
        }
    }


    /** 将内部files目录下除log外的所有子目录移动到外部uc目录下 */
    public static void moveInternalDataToExternal() {
        String intPath = getInternalRootDir();
        String extPath = getExternalRootDir();

        File[] subDirArr = FileUtil.listSubDirs(intPath);
        // A null listing is treated as nothing to move.
        if (subDirArr == null) {
            LogUtil.d(TAG, "cutInternalDataToExternal->no subdir exist in internal");
            return;
        }
        for (File subDir : subDirArr) {
            // 跳过log目录
            if (subDir.getAbsolutePath().contains("/log")) {
                continue;
            }

            // The name is the text after the last separator: ".../files/image" gives "image",
            // copied to the external root as ".../G-Net/uc/image".
            String subDirName = subDir.getAbsolutePath().substring(subDir.getAbsolutePath().lastIndexOf(File.separatorChar) + 1);
            // The internal copy is deleted only when copyFileOrDir reports every file copied.
            if (FileUtil.copyFileOrDir(subDir.getAbsolutePath(), extPath + subDirName, false)) {
                FileUtil.deleteFile(subDir.getAbsolutePath());
            }
        }
    }
}
