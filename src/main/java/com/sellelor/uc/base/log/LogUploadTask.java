/*
 * Gathers recent log files, zips them into the temp directory, uploads the zip through
 * FileTransportManager and reports the outcome to a JobHandler. run first tries to reuse an upload
 * URL saved in PreferenceMgr. Failing that, zipLogFiles either reuses a recent zip left by a
 * failed attempt or checks free space, copies ANR traces and builds a new zip, and startUpload
 * hands it to the file service with this object as the callback. callBack saves the result and
 * URL, which later runs read to decide on reuse. cancelTask and the upload start lock on this
 * object, so a cancel either stops the upload from starting or cancels it by its stored task id.
 */
package com.sellelor.uc.base.log;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LogUploadTask implements FileTransportFS.FSUploadCallBack, Runnable
{
    private final static String TAG = "LogUploader";

    /**
     * Age window in days; files last modified before now minus this many days are skipped.
     */
    private static final int UPLOAD_LOG_DAYS = 3;

    /**
     * Per-family cap of 15728640 bytes (15 MiB), checked before each file's size is added.
     */
    private static final int LOG_MAXSIZE_PERTYPE = 15 * 1024 * 1024;

    private JobHandler handler;

    /**
     * These running totals add up across every canUploadLog call on this instance; they are not
     * reset per zip.
     */
    private int appLogSize = 0;

    private int ucasLogSize = 0;

    private int ftLogSize = 0;

    /**
     * Stays 0 until fsUpload succeeds; cancelTask treats a value above 0 as a started transfer.
     */
    private long taskId;

    private boolean isCanceled;

    /**
     * Set by zipLogFiles once it has posted the low-space failure, so zipAndUpload does not post a
     * second one.
     */
    private boolean lowSpaceReported;

    /**
     * Orders files newest first, with nulls last, so the size caps admit the most recent files.
     * Example: lhs modified at 1000 and rhs at 2000 gives a diff of 1000 and a result of 1, so lhs
     * is placed after rhs.
     */
    private Comparator<File> logComparator = new Comparator<File>()
    {
        @Override
        public int compare(File lhs, File rhs)
        {
            if (lhs == null)
                return 1;
            if (rhs == null)
                return -1;

            long diff = rhs.lastModified() - lhs.lastModified();
            return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
        }
    };

    public LogUploadTask(JobHandler handler)
    {
        if (handler == null)
        {
            // Every result is delivered through this handler, so a task is unusable without one.
            throw new IllegalArgumentException("Invalid param of jobHandler is null");
        }

        this.handler = handler;

    }

    @Override
    public void run()
    {
        if (!attempReuseLastLogUrl())
        {
            zipAndUpload(handler);
        }
    }

    /**
     * 如果5分钟内有上传过日志，且上传的结果是成功的，则直接返回上次成功上传的日志路径
     * 
     * @return
     */
    private boolean attempReuseLastLogUrl()
    {
        boolean reuse = true;
        boolean lasetSendFeedBackSuccess = PreferenceMgr.getInstance().getBooleanConfigValue("last_feedback_result");
        boolean lastUploadLogResult = PreferenceMgr.getInstance().getBooleanConfigValue("last_logupd_result");

        String lastLogupdUrl = PreferenceMgr.getInstance().getStringConfigValue("last_logupd_url");
        long lastZipTime = PreferenceMgr.getInstance().getLongConfigValue("last_logupd_time");
        // 5分钟内有上传过，且结果是成功的情况下，直接复用，直接返回；
        if (lastUploadLogResult && !lasetSendFeedBackSuccess && !TextUtils.isEmpty(lastLogupdUrl) && (System.currentTimeMillis() - lastZipTime) < 300000L)
        {
            // Reached only when the last upload succeeded, the last feedback flag is false, a URL
            // is stored, and last_logupd_time is under 300000 ms (5 minutes) old. last_logupd_time
            // is stamped when the zip is created, not when the upload finishes.
            LogUtil.i(TAG, "attempReuseLastLogUrl->lastUpdUrl = %s", lastLogupdUrl);
            Message msg = new Message();
            msg.obj = lastLogupdUrl;
            msg.what = JobHandler.JOB_SUCCEED;
            handler.sendMessage(msg);
        }
        else
        {
            reuse = false;
        }

        return reuse;
    }

    /**
     * zip every log file and upload the zip file
     */
    public void zipAndUpload(JobHandler handler)
    {
        File zipFile = zipLogFiles();
        // A null zip with the flag set means the low-space failure has already been posted.
        if (zipFile == null && lowSpaceReported)
        {
            return;
        }
        if (zipFile == null || !zipFile.exists())
        {
            Message msg = Message.obtain(handler);
            msg.what = JobHandler.JOB_FAILED;
            // failed() receives the Integer JOB_ERROR (1). A low space failure is reported only
            // by zipLogFiles.
            msg.obj = JobHandler.JOB_ERROR;
            handler.sendMessage(msg);
        }

        else
        {
            LogUtil.d(TAG, "zipFile->" + zipFile.getName() + ", path==" + zipFile.getAbsolutePath());
            // Holding the lock through startUpload means taskId is set before cancelTask can run,
            // so a cancel can never fall between the start and the id being recorded.
            synchronized (this)
            {
                if (!isCanceled)
                {
                    startUpload(zipFile.getAbsolutePath(), handler);
                }
            }
        }
    }

    /**
     * 取消上传
     */
    public void cancelTask()
    {
        synchronized (this)
        {
            isCanceled = true;

            if (taskId > 0)
            {
                LogUtil.w(TAG, "zipAndUpload -> task is start but canceled by user, so cancel FS Task");
                FileTransportManager.instance().cancelFSUploadByTaskId(taskId);
            }
        }
    }

    /** 压缩日志文件 **/
    public File zipLogFiles()
    {
        // Cleared on each call so a flag from an earlier run cannot hide a new failure.
        lowSpaceReported = false;
        boolean lastUpdResult = PreferenceMgr.getInstance().getBooleanConfigValue("last_logupd_result");
        String lastZipLogPath = PreferenceMgr.getInstance().getStringConfigValue("last_ziplog_path");
        File zipFile = new File(lastZipLogPath);
        // Reuses the previous zip only after a failed upload, if it was modified less than 5
        // minutes ago and still exists. File.lastModified returns 0 for a missing file, so the age
        // test alone would not be enough.
        if (!lastUpdResult && (System.currentTimeMillis() - zipFile.lastModified()) < 300000L && zipFile.exists())
        {
            LogUtil.i(TAG, "zipLogFiles->reuse last logzipfile: %s size: %d", lastZipLogPath, zipFile.length());
            return zipFile;
        }
        // 获取日志目录
        String dirPath = Configuration.getLogDirectoryPath();
        String zipFileName = createZipFileName();

        // 设置空间告警后不做上传
        if (!DeviceUtil2.isPathHasSpace(dirPath, 10485760L))
        {
            // Requires 10485760 bytes (10 MiB) free in the log directory; otherwise failed
            // receives the Integer 5 and no zip is made.
            Message msg = Message.obtain(handler);
            msg.what = JobHandler.JOB_FAILED;
            msg.obj = 5;
            handler.sendMessage(msg);
            lowSpaceReported = true;
            return null;
        }

        // 拷贝anr文件至log目录，防止文件权限问题
        copyTraceLog();
        // zip log
        return zipLog(dirPath, zipFileName);
    }

    /**
     * start upload
     */
    public void startUpload(String localpath, JobHandler handler)
    {
        // Math.round on a double in [0, 1000) yields a long from 0 to 1000, which is passed as the
        // second argument.
        ReturnMessage rm = FileTransportManager.instance().fsUpload(localpath, Math.round(Math.random() * 1000), this);

        if (rm.isSuccess())
            taskId = (Long) rm.body;
        else
        {
            // The message carries no obj, so JobHandler passes "JOB_ERROR" to failed. Clearing the
            // saved result also blocks URL reuse next time.
            handler.sendEmptyMessage(JobHandler.JOB_ERROR);
            PreferenceMgr.getInstance().setBooleanConfigValue("last_logupd_result", false);
        }
    }

    /**
     * zip log
     * 
     * @param filePath
     * @param fileName
     * @return
     */
    public File zipLog(String filePath, String fileName)
    {
        File file = null;
        // mkdir creates only the last directory level, so the parent must already exist.
        File zippedFileDir = new File(Configuration.getTempDirectoryPath());
        if (!zippedFileDir.exists())
        {
            zippedFileDir.mkdir();
        }

        List<File> files = new ArrayList<File>();
        File logFile = new File(filePath);
        if (logFile.isFile())
        {
            LogUtil.w(TAG, "zipLog->Log path should not be a file: %s", filePath);
            // A null return makes zipAndUpload report JOB_FAILED.
            return null;
        }
        // listFiles returns null when the path is not a readable directory; then no zip is made
        // and null is returned.
        File[] allFiles = logFile.listFiles();
        if (allFiles != null && allFiles.length > 0)
        {
            Arrays.sort(allFiles, logComparator); // 按最后修改排序
            for (File logTmpFile : allFiles)
            {
                if (canUploadLog(logTmpFile))
                {
                    files.add(logTmpFile);
                    LogUtil.d(TAG, "zipLog->logFileName = %s, path = %s", logTmpFile.getName(), logTmpFile.getAbsolutePath());
                }else if(logTmpFile.isDirectory() && logTmpFile.getName().equals("breakpad/".substring(0, "breakpad/".length()-1))){
                    File[] breapadLogFile = logTmpFile.listFiles();
                    for(File tmpFile : breapadLogFile){
                        if(canUploadBreakpadLog(tmpFile)){
                            files.add(tmpFile);
                        }
                    }
                }
            }

            // The zip is written even when no file passed the filters; the logged size is the
            // number of files, not bytes.
            file = new File(zippedFileDir + File.separator + fileName);
            LogUtil.i(TAG, "zipLog->zipFileName: %s, size = %d", file.getName(), files.size());

            try
            {
                ZipUtil.zipFiles(files, file);
                // These values are saved only after a successful zip; zipLogFiles and
                // attempReuseLastLogUrl read them on later runs.
                PreferenceMgr.getInstance().setStringConfigValue("last_ziplog_path", file.getAbsolutePath());
                PreferenceMgr.getInstance().setLongConfigValue("last_logupd_time", System.currentTimeMillis());
            }
            catch (IOException e)
            {
                LogUtil.e(TAG, "zipLog->exception", e);
                // A failed zip returns null, which the caller reports as a failure.
                file = null;
            }

        }
        else
        {
            LogUtil.w(TAG, "zipLog->no log can upload in dir: %s", filePath);
        }

        return file;
    }

    /**
     * 创建zip文件名，如：UC_Android_日期_时间戳_log.zip
     * 
     * @return
     */
    private String createZipFileName()
    {

        // Date and millisecond timestamp both come from the same instant, so the two name parts
        // agree.
        Date curTime = new Date();
        String dateFormat = DateUtil.formatDate(curTime, 2);
        long timeMillis = curTime.getTime();

        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append("UC_Android");
        nameBuilder.append("_").append(dateFormat);
        nameBuilder.append("_").append(timeMillis);
        // 后缀
        nameBuilder.append("_").append("log.zip");

        return nameBuilder.toString();
    }

    /**
     * 根据文件名检查是否可以上传，只传最近3天的文件
     * 
     * @param file
     * @return true: can upload each type of log files has a limit:the total file size must be less than 15M,
     *         the modify time must be in latest three days.
     */
    private boolean canUploadLog(File logFile)
    {
        boolean canUpload = false;
        String logFileName = logFile.getName();
        // Matching uses contains, not a prefix, and the first family that matches wins.
        if (logFileName.contains("UC_Android_"))
        {
            if (appLogSize < LOG_MAXSIZE_PERTYPE)
            {
                // The cap is checked before adding, so one file can push a total past it. Example:
                // at 14 MiB, a 5 MiB file is still accepted, the total becomes 19 MiB, and later
                // files of that family are refused. The size is counted even if the age test below
                // then rejects the file.
                appLogSize += logFile.length();
            }
            else
            {
                return canUpload;
            }
        }
        else if (logFileName.contains("UC_AccessClient_"))
        {
            if (ucasLogSize < LOG_MAXSIZE_PERTYPE)
            {
                ucasLogSize += logFile.length();
            }
            else
            {
                return canUpload;
            }
        }
        else if (logFileName.contains("UC_FileTransport_"))
        {
            if (ftLogSize < LOG_MAXSIZE_PERTYPE)
            {
                ftLogSize += logFile.length();
            }
            else
            {
                return canUpload;
            }
        }
        else if (logFileName.contains("UC_ANR_"))
        {
            // ANR日志不限制大小
        }
        else
        {
            // Names matching no known family are never uploaded.
            return canUpload;
        }

        long lastModifyTime = logFile.lastModified();
        // 获取3天前日历对象
        Calendar deadLineCal = Calendar.getInstance();
        // Calendar subtraction from the current instant: 10:00 on the 10th gives a deadline of
        // 10:00 on the 7th, and a file modified exactly at the deadline still passes.
        deadLineCal.add(Calendar.DATE, -UPLOAD_LOG_DAYS);
        long deadLineTime = deadLineCal.getTimeInMillis();

        if (lastModifyTime >= deadLineTime)
        {
            canUpload = true;
        }

        return canUpload;
    }
    
    /** breapad维护在单独的目录，只取最近3天的文件即可 */
    private boolean canUploadBreakpadLog(File logFile){
        boolean canUpload = false;
        String logFileName = logFile.getName();
        long lastModifyTime = logFile.lastModified();
        // 获取3天前日历对象
        Calendar deadLineCal = Calendar.getInstance();
        deadLineCal.add(Calendar.DATE, -UPLOAD_LOG_DAYS);
        long deadLineTime = deadLineCal.getTimeInMillis();

        if (lastModifyTime >= deadLineTime)
        {
            canUpload = true;
        }
        
        return canUpload;
    }

    /**
     * 拷贝traces.txt至日志目录
     */
    private void copyTraceLog()
    {
        String sourcePath = "/data/anr/traces.txt";
        // The name is appended directly, so the log directory path must end with a separator. The
        // UC_ANR_ prefix makes canUploadLog accept the copy with no size cap.
        String destPath = Configuration.getLogDirectoryPath() + "UC_ANR_traces.txt";

        boolean result = FileUtil.copyFile(sourcePath, destPath, false);
        if (!result)
        {
            // Fallback source tried only when the first copy reports failure; the final result is
            // not used.
            sourcePath = "/data/anr/traces_com.sellelor.uc.txt";
            result = FileUtil.copyFile(sourcePath, destPath, false);
        }

    }

    /**
     * 清除缓存压缩日志
     */
    private void clearZipLog()
    {
        File tmpDir = new File(Configuration.getTempDirectoryPath());
        if (tmpDir != null)
        {
            File[] zipFiles = tmpDir.listFiles();
            // Every file in the temp directory is deleted, not just zips from this task.
            LogUtil.log(TAG, Log.INFO, "clearZipLog->上传完日志后清除缓存压缩文件");

            if (zipFiles != null && zipFiles.length > 0)
            {
                for (File file : zipFiles)
                {
                    try
                    {
                        file.delete();
                    }
                    catch (Exception e)
                    {
                        LogUtil.log(TAG, Log.ERROR, "clearZipLog->" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void callBack(long taskID, String fileName, String localRealSavePath, int errno, int progress, String fdistURL, String fixurl)
    {
        if (errno == 0)
        {
            // While errno is 0 and progress is below 100, nothing is forwarded to the handler.
            if (progress >= 100)
            {
                LogUtil.d(TAG, "callBack->downURL = %s", fdistURL);
                // Temp files are cleared before success is reported, so the zip saved in
                // last_ziplog_path no longer exists. Because the result is then saved as true,
                // zipLogFiles would not reuse it anyway.
                clearZipLog();
                Message msg = new Message();
                msg.obj = fdistURL;
                msg.what = JobHandler.JOB_SUCCEED;
                handler.sendMessage(msg);
                
                PreferenceMgr.getInstance().setStringConfigValue("last_logupd_url", fdistURL);
                PreferenceMgr.getInstance().setBooleanConfigValue("last_logupd_result", true);
            }
        }
        else if (errno == 1 && progress == 33)
        {
            Message msg = new Message();
            msg.what = JobHandler.JOB_FAILED;
            // failed receives the Integer 33 for this one errno and progress pair.
            msg.obj = 33;
            handler.sendMessage(msg);
            PreferenceMgr.getInstance().setBooleanConfigValue("last_logupd_result", false);
        }
        else
        {
            // Any other error sends JOB_FAILED with no obj, so failed receives null.
            handler.sendEmptyMessage(JobHandler.JOB_FAILED);
            PreferenceMgr.getInstance().setBooleanConfigValue("last_logupd_result", false);
        }
    }

}
