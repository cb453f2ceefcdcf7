/*
 * Resolves where the app keeps its files and builds the directory tree there. The root is the
 * external storage path when storage is mounted, or the internal files path otherwise. getRootPath
 * reruns initDirectoryPath whenever the current root folder is missing, so the root is chosen and
 * created on first use. Most folder getters append a fixed segment to that root, but log and
 * breakpad always sit under internal storage. initUserDirectory adds a per-account folder, and
 * cutInternalDataToExternal moves internal top-level entries to the external root.
 */
package com.sellelor.uc.base.common;

import android.content.Context;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.base.util.UniqueKeyUtil;

import java.io.File;

/**
 * 功能: 这里定义的是系统目录的配置
 */
public class Configuration
{
    private final static String TAG = Configuration.class.getSimpleName();

    /**
     * Default root, kept only while a folder exists at this path; otherwise the first getRootPath
     * call replaces it with the external or internal root.
     */
    private static String ROOT_PATH = "/mnt/sdcard/G-Net/uc/";
    /**
     * Stays empty until initUserDirectory receives a non-empty account.
     */
    private static String USER_PATH = "";

    /**
     * 返回目录
     *
     * @return
     */
    public static String getRootPath() {
        // The root can be switched here: if the chosen folder disappears, for example when storage
        // is unmounted, the next call picks again between external and internal storage.
        if (! FileUtil.isDirExist(ROOT_PATH)) {
            initDirectoryPath();
        }
        return ROOT_PATH;
    }

    /**
     * 缓存目录
     *
     * @return
     */
    public static String getCacheDirectoryPath() {
        return getRootPath() + "cache/";
    }

    /**
     * 日志目录
     *
     * @return
     */
    public static String getLogDirectoryPath() {
        // Built from the internal root rather than getRootPath, so logs stay internal even when
        // the root is external; this is why cutInternalDataToExternal skips "/log" paths.
        return getInternalROOTPath() + "log/";
    }

    /**
     * breakpad日志目录
     *
     * @return
     */
    public static String getBreakpadDirectoryPath() {
        return getLogDirectoryPath() + "breakpad/";
    }

    /**
     * 下载目录
     *
     * @return
     */
    public static String getDownloadDirectoryPath() {
        return getRootPath() + "download/";
    }

    /**
     * 临时文件目录
     *
     * @return
     */
    public static String getTempDirectoryPath() {
        return getRootPath() + "temp/";
    }

    /**
     * 图片目录
     *
     * @return
     */
    public static String getUserImageDirectoryPath() {
        return getRootPath() + "image/";
    }

    /**
     * 视频目录
     *
     * @return
     */
    public static String getUserVideoDirectoryPath() {
        return getRootPath() + "video/";
    }

    /**
     * getUserVoiceDirectoryPath
     *
     * @return
     */
    public static String getUserVoiceDirectoryPath() {
        return getRootPath() + "voice/";
    }

    public static String getPortraitDirectoryPath() {
        return getRootPath() + "avatar/";
    }

    /**
     * 获取document目录
     *
     * @return
     */
    public static String getDocumentDirectoryPath() {
        return getRootPath() + "docs/";
    }


    /**
     * 获取 External 存储目录
     *
     * @return
     */
    public static String getExternalROOTPath() {
        return DeviceUtil2.getExternalStoragePath() + "G-Net/uc/";
    }


    /**
     * 获取内部存储的ROOT目录路径
     *
     * @return
     */
    public static String getInternalROOTPath() {
        return DeviceUtil2.getInternalFilesPath();
    }

    /**
     * 初始化目录
     */
    public static void initDirectoryPath() {
        if (DeviceUtil2.isExternalStorageMounted()) {
            LogUtil.d(TAG, "initDirectory->has sdcard, will use external path");
            // The external path is recomputed on each call, so a changed storage path is picked up
            // the next time setup runs.
            ROOT_PATH = getExternalROOTPath();
        } else {
            LogUtil.d(TAG, "initDirectory->not has sdcard, will use internal path");
            ROOT_PATH = getInternalROOTPath();
        }


        File rootDir = new File(ROOT_PATH);
        // Setup stops when the root cannot be created, after posting the toast through TimerUtil
        // when the path lacks space. The subdirectory steps would call getRootPath, and so this
        // method, again.
        if (!rootDir.exists() && !rootDir.mkdirs()) {
            //创建失败的话提示用户存储空间不足
            LogUtil.w(TAG, "initDirectory->create root path failure, rootpath = " + ROOT_PATH);
            if (!DeviceUtil2.hasMinFreeSpace(ROOT_PATH)) {
                TimerUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        Context context = MyApplication.getInstance();
                        PromptUtil.showToastMessage(context
                                        .getString(R.string.common_disk_notenough_msg),
                                context, true);
                    }
                });
            }
            // ROOT_PATH keeps the path that could not be created, so the next getRootPath call
            // finds it missing and runs this setup again.
            return;
        }


        //临时目录
        File tmpDir = new File(getTempDirectoryPath());
        // Plain mkdir is enough for the folders directly under the root, because the root exists
        // by this point.
        if (!tmpDir.exists()) {
            tmpDir.mkdir();
        }

        //cache目录
        File cacheDir = new File(getCacheDirectoryPath());
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }

        //log目录
        File logDir = new File(getLogDirectoryPath());
        if (!logDir.exists()) {
            // mkdirs is used here because the log folder sits under the internal root, whose
            // parents may not exist yet.
            logDir.mkdirs();
        }
        //打开读写权限
        logDir.setReadable(true, false);
        // The false second argument grants each permission to all users, not only the owner.
        logDir.setWritable(true, false);
        logDir.setExecutable(true, false);

        //breakpad日志目录
        File crashDir = new File(getBreakpadDirectoryPath());
        if (!crashDir.exists()) {
            // mkdir works here only because the log folder above was created first.
            crashDir.mkdir();
        }
        //打开读写权限
        crashDir.setReadable(true, false);
        crashDir.setWritable(true, false);
        crashDir.setExecutable(true, false);

        //下载目录
        File downloadDir = new File(getDownloadDirectoryPath());
        if (!downloadDir.exists()) {
            downloadDir.mkdir();
        }

        //用户图片目录
        File imageDir = new File(getUserImageDirectoryPath());
        if (!imageDir.exists()) {
            imageDir.mkdir();
        }

        //用户视频目录
        File videoDir = new File(getUserVideoDirectoryPath());
        if (!videoDir.exists()) {
            videoDir.mkdir();
        }

        //用户语音目录
        File voiceDir = new File(getUserVoiceDirectoryPath());
        if (!voiceDir.exists()) {
            voiceDir.mkdir();
        }

        //图像目录
        File portraitDir = new File(getPortraitDirectoryPath());
        if (!portraitDir.exists()) {
            portraitDir.mkdir();
        }

        //文档目录
        File documentDir = new File(getDocumentDirectoryPath());
        if (!documentDir.exists()) {
            documentDir.mkdir();
        }

    }


    /**
     * 初始化对应用户的目录
     *
     * @param usrAccount
     */
    public static void initUserDirectory(String usrAccount) {
        if (!TextUtils.isEmpty(usrAccount)) {
            // Reads ROOT_PATH directly instead of calling getRootPath, so it does not trigger root
            // setup. Call it after the root exists, or mkdir below fails. For example, root
            // "/x/G-Net/uc/" and an account hash h give "/x/G-Net/uc/h/".
            USER_PATH = ROOT_PATH + UniqueKeyUtil.generateMD5(usrAccount) + File.separatorChar;
            File usrDir = new File(USER_PATH);
            if (!usrDir.exists()) {
                usrDir.mkdir();
            }
        }
    }


    /**
     * 把内部存储目录的文件迁移到外部目录
     */
    public static void cutInternalDataToExternal() {
        String internalPath = Configuration.getInternalROOTPath();
        String externalPath = Configuration.getExternalROOTPath();

        // A null listing ends the move early. An empty array simply runs the loop zero times.
        File[] internalRootDir = FileUtil.listFiles(internalPath);
        if (internalRootDir == null) {
            LogUtil.w(TAG, "cutInternalDataToExternal->no subdir exist in internal");
            return;
        }

        for (File dir : internalRootDir) {
            // This is a substring test on the whole absolute path, so an entry named "logos" also
            // matches and is skipped.
            if (dir.getAbsolutePath().contains("/log")) {
                continue;
            }

            // Keeps only the last path segment. For example, "/data/.../files/image" gives
            // "image", which is copied to the external root plus "image".
            String instDir = dir.getAbsolutePath().substring(
                    dir.getAbsolutePath().lastIndexOf(File.separatorChar) + 1
            );
            // The delete runs only when copyFileOrDir reports every file copied.
            if (FileUtil.copyFileOrDir(dir.getAbsolutePath(), externalPath + instDir, false)) {
                FileUtil.deleteFile(dir.getAbsolutePath());
            }
        }
    }
}
