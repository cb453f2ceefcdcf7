/*
 * Builds a zip of recent log files, app databases, ANR traces and cached feedback images, uploads
 * it through FileTransportManager, and reports the outcome to a JobHandler as JOB_SUCCEED with the
 * download URL, JOB_FAILED or JOB_ERROR. run first tries to reuse a URL from an upload in the last
 * five minutes. Otherwise zipAndUpload calls zipLogFiles, which either reuses a recent zip after a
 * failed upload or calls zipLog, and then uploadFile starts the transfer, whose result arrives
 * later in callBack. The preference keys last_logupd_result, last_logupd_url, last_logupd_time and
 * last_ziplog_path carry state between runs. cancel and zipAndUpload lock the instance around
 * taskId and cancelled.
 */
package com.sellelor.uc.base.log;

import android.os.Message;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.PrefsManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.base.util.ZipUtil;
import com.sellelor.uc.biz.settings.FeedAttach;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 包含方法如下：
 * （1）压缩日志文件
 * （2）上传日志文件
 * （3）清理压缩缓存
 */
public class LogUploader implements FileTransportFS.FSUploadCallBack, Runnable {

	/**
	 * Receives every result message; the constructor rejects null, so the sends never need a null
	 * check.
	 */
	private JobHandler jobHandler;//Handler预留给外部调用者
	/**
	 * Transfer task id, stored by uploadFile when fsUpload starts successfully; cancel only
	 * cancels the transfer once this is positive.
	 */
	private long taskId;
	/**
	 * Set by cancel and checked by zipAndUpload under the same lock just before the upload starts,
	 * so a cancel that arrives during zipping stops the upload.
	 */
	private boolean cancelled; // 要否取消上传任务
	/**
	 * Set by zipLogFiles when it has already sent JOB_FAILED for low disk space, so zipAndUpload
	 * does not send a second failure for the same null zip.
	 */
	private boolean zipFailureSent; // zipLogFiles已发送失败消息

	/**
	 * Running byte totals per log category, used by shouldIncludeFile for its 15MB caps; the shown
	 * code only adds to them, so a second zipLog call on the same instance starts from the earlier
	 * totals.
	 */
	private int androidLogSize = 0;
	private int accessClientLogSize = 0;
	private int fileTransportLogSize = 0;
	private int otherLogSize = 0;
	private int conferenceLogSize = 0;

	/**
	 * Orders files newest first, with null entries last, so the per-category caps in
	 * shouldIncludeFile are filled by the most recent logs and older ones are dropped.
	 */
	private Comparator<File> fileComparator = new Comparator<File>()
	{
		@Override
		public int compare(File object1, File object2) {
			return compareFiles(object1, object2);
		}

		public int compareFiles(File file1, File file2) {

			if (file1 == null) {
				return 1;
			}
			if (file2 == null) {
				return -1;
			}

			// The subtraction takes file2 minus file1, so a newer file1 sorts ahead; e.g. file1 at
			// 2000 ms and file2 at 1000 ms give -1000, and compare returns -1.
			long last1 = file2.lastModified();
			long last2 = file1.lastModified();
			long tem = last1 - last2;
			if (tem > 0) {
				return 1;
			} else if (tem < 0) {
				return -1;
			}
			return 0;
		}
	};

	public LogUploader(JobHandler handler) {
		if (handler == null) {
			throw new IllegalArgumentException("Invalid param of jobHandler is null");
		}
		this.jobHandler = handler;
	}

	/**
	 * Runs on the calling thread; a reusable URL skips both zipping and uploading.
	 */
	@Override
	public void run() {
		// 尝试重复使用上次上传结果
		if (attemptReuseLastLogUrl()) {
			return;
		}

		// 执行压缩，上传任务
		zipAndUpload(jobHandler);
	}

	/**
	 * 如果上次上传的结果成功，就拿上次上传的结果重新用
	 * @return 是否已重复使用上次上传结果
	 */
	private boolean attemptReuseLastLogUrl() {
		// The URL is reused only when the last upload succeeded, last_feedback_result is false,
		// the URL is non-empty and last_logupd_time is less than 300000 ms old. That time is
		// written when the zip is made, not when the upload ends, so the window counts from
		// zipping.
		boolean feedbackSuccess = PrefsManager.getDefaultInstance().getBoolean("last_feedback_result");
		boolean uploadSuccess = PrefsManager.getDefaultInstance().getBoolean("last_logupd_result");
		String lastUpdUrl = PrefsManager.getDefaultInstance().getString("last_logupd_url");
		long lastUpdTime = PrefsManager.getDefaultInstance().getLong("last_logupd_time");
		//上次上传结果成功并且不是提交报告过来的日志，可以直接重复用；
		if(uploadSuccess && !feedbackSuccess && !TextUtils.isEmpty(lastUpdUrl)
				&& (System.currentTimeMillis()- lastUpdTime) < 5*60*1000) {//上次上传的结果必须在5分钟以内
			LogUtil.info("LogUploader", "attempReuseLastLogUrl->lastUpdUrl = %s", lastUpdUrl);
			Message msg = new Message();
			msg.obj = lastUpdUrl;
			msg.what = JobHandler.JOB_SUCCEED;
			// Only this message is sent; callBack does not run, so the zip cache and the stored
			// preferences stay as they were.
			jobHandler.sendMessage(msg);
			return true;
		}
		return false;
	}

	public void zipAndUpload(JobHandler handler) {
		// 准备日志文件
		zipFailureSent = false;
		// zipFailureSent is reset first so that a flag left by an earlier run cannot hide this
		// run's failure. A null or missing zip then sends JOB_FAILED with obj 1, unless
		// zipLogFiles has already sent obj 5.
		File zipFile = zipLogFiles();

		// Send back error since zip log file failed
		if (zipFile == null || !zipFile.exists()) {
			if (!zipFailureSent) {
				Message msg = Message.obtain(handler);
				msg.what = JobHandler.JOB_FAILED;
				msg.obj = 1;
				handler.sendMessage(msg);
			}
			return;
		}
		LogUtil.debug("LogUploader", "zipFile->" + zipFile.getName() + ", path==" + zipFile.getAbsolutePath());

		// Because uploadFile stores taskId while this lock is held, cancel sees either cancelled
		// set before the upload starts or a positive taskId it can cancel.
		synchronized (this) {
			if (cancelled) {
				return;
			}
			// 上传文件
			uploadFile(zipFile.getAbsolutePath(), handler);
		}
	}

	/**
	 * 要取消上传任务
	 */
	public void cancel() {
		synchronized (this) {
			// If the upload has not started yet, this flag alone stops zipAndUpload before it
			// calls uploadFile.
			cancelled = true;
			// 如果任务已经开始上传，则取消FS任务
			if (taskId > 0) {
				LogUtil.warn("LogUploader", "zipAndUpload -> task is start but canceled by user, so cancel FS Task");
				FileTransportManager.instance().cancelFSUploadByTaskId(taskId);
			}
		}
	}


	/**
	 * Returns a zip file or null. An existing zip is reused only after a failed last upload, and
	 * only if the file at last_ziplog_path is still there and was modified less than five minutes
	 * ago. Otherwise the log directory must have 10MB free, ANR traces are copied into it, and
	 * zipLog builds a new zip.
	 */
	public File zipLogFiles() {

		// 尝试重复使用上次压缩日志的结果
		boolean updSuccess = PrefsManager.getDefaultInstance().getBoolean("last_logupd_result");
		String lastLogZipPath = PrefsManager.getDefaultInstance().getString("last_ziplog_path");
		File lastLogZipFile = new File(lastLogZipPath);
		if(!updSuccess//上次上传没有传成功的要重新上传日志
				&& (System.currentTimeMillis() - lastLogZipFile.lastModified()) < 5*60*1000//上次压缩没过5分钟，可以继续用
				&& lastLogZipFile.exists()) {//压缩文件还在，可以继续用
			LogUtil.info("LogUploader", "zipLogFiles->reuse last logzipfile: %s size: %d", lastLogZipPath, lastLogZipFile.length());
			return lastLogZipFile;
		}

		// 准备日志文件
		String logPath = DirectoryManager.getLogDir();
		String zipFileName = createZipFileName();

		// check sdcard
		long minSpaceValue = 10 * 1024 * 1024; // 10MB
		// On low space this sends JOB_FAILED with obj 5 itself and sets zipFailureSent, which
		// suppresses the generic obj 1 failure in zipAndUpload.
		if (!DeviceUtil2.isPathHasSpace(logPath, minSpaceValue)) {
			Message msg = Message.obtain(jobHandler);
			msg.what = JobHandler.JOB_FAILED;
			msg.obj = 5;
			jobHandler.sendMessage(msg);
			zipFailureSent = true;
			return null;
		}

		//拷贝anr日志
		copyAnrTraces();

		return zipLog(logPath, zipFileName);
	}

	/**
	 * Starts an asynchronous upload whose progress and completion come back through callBack on
	 * this instance. A successful start only stores the task id. A failed start sends JOB_ERROR
	 * and records the upload as failed, which lets zipLogFiles reuse the zip on the next run.
	 */
	public void uploadFile(String path, JobHandler handler) {
		ReturnMessage ret = FileTransportManager.instance().
                fsUpload(path, Math.round(Math.random()*1000), 82, this);
		if (ret.isSuccess()) {
			taskId = (Long) ret.body;
		} else {
			handler.sendEmptyMessage(JobHandler.JOB_ERROR); // 上传文件失败
			PrefsManager.getDefaultInstance().putBoolean("last_logupd_result", false);
		}
	}

	/**
	 * Collects the user database, device.db, the rebuilt images directory and the filtered entries
	 * of logPath, then zips them into the temp directory. Returns null when logPath is a file,
	 * when its listing is null or empty, or when zipping throws; on success it records the zip
	 * path and the current time for the reuse checks.
	 */
	public File zipLog(String logPath, String zipFileName) {
		// 准备压缩缓存目录
		File zipTempDir = new File(DirectoryManager.getTempDir());
		if (!zipTempDir.exists()) {
			zipTempDir.mkdir();
		}

		// 将需要压缩的文件目录下所有文件对象取出，不包含zip压缩文件
		List<File> logFiles = new ArrayList<File>();
		File dir = new File(logPath);
		if (dir.isFile()) {
			LogUtil.warn("LogUploader", "zipLog->Log path should not be a file: %s", logPath);
			return null;
		}

		// 将uc数据库添加至压缩文件中
		String ucDbName = MyApplication.getInstance().getGlobalParams().getAsString("global_user_dbname");
		String ucDbPath = Constants.APP_DATA_PATH + "/databases/" + ucDbName;
		File ucDBFile = new File(ucDbPath);
		if (ucDBFile.exists()) {
			LogUtil.info("LogUploader", "upload db: " + ucDbPath);
			logFiles.add(ucDBFile);
		}

		// 将device数据库文件添加至压缩文件中
		String deviceDbPath = Constants.APP_DATA_PATH + "/databases/device.db";
		File deviceDBFile = new File(deviceDbPath);
		if (deviceDBFile.exists()) {
			LogUtil.info("LogUploader", "upload deviceDBFile: " + deviceDBFile);
			logFiles.add(deviceDBFile);
		}

        // 将历史反馈的图片拷贝到文件夹中
        String feedbackImageDirPath = logPath + "images/".substring(0, 6);
        FileUtil.deleteFile(feedbackImageDirPath);
        List<FeedAttach> Imagelist = (List<FeedAttach>) MyApplication.getInstance().pullFromCache("extra_feedback_imagelist");
        if (Imagelist != null) {
            FileUtil.createDir(feedbackImageDirPath);
            for (FeedAttach feedAttach : Imagelist) {
                if (TextUtils.isEmpty(feedAttach.attachUrl)) {
                    continue;
                }
                File src = new File(feedAttach.attachUrl);
                if (src.exists()) {
                    File des = new File(logPath + File.separator + "images/" + src.getName());
                    FileUtil.copyFile(src, des, false);
                }
            }
        }

		File[] files = dir.listFiles();
		if (files != null && files.length > 0) {
			// Sorting newest first before this loop is what makes the size caps keep the latest
			// logs.
			Arrays.sort(files, fileComparator);
			for (File file : files) {
				// 图片不过滤
				if (file.isDirectory() && file.getName().equals("images/".substring(0, 6))) {
					logFiles.add(file);
					continue;
				} else if (shouldIncludeFile(file)) {
					logFiles.add(file);
                    LogUtil.debug("LogUploader", "zipLog->logFileName = %s, path = %s", file.getName(), file.getAbsolutePath());
					continue;
				}

                // Reached only when shouldIncludeFile rejected the entry. For a directory named
                // breakpad, tanglogs or cloudlogs its direct children are added; for any other
                // entry the list is empty.
                logFiles.addAll(collectMatchingFiles(file, new String[] {"breakpad/", "tanglogs/", "cloudlogs/"}));

			}

			File zipFile = new File(zipTempDir + File.separator + zipFileName);
			LogUtil.info("LogUploader", "zipLog->zipFileName: %s, size = %d", zipFile.getName(), logFiles.size());
			try {
				ZipUtil.zipFiles(logFiles, zipFile);
				PrefsManager.getDefaultInstance().putString("last_ziplog_path", zipFile.getAbsolutePath());
				PrefsManager.getDefaultInstance().putLong("last_logupd_time", System.currentTimeMillis());
				return zipFile;
			} catch (IOException e) {
				LogUtil.warn("LogUploader", "zipLog->exception", e);
				return null;
			}
		} else {
			LogUtil.warn("LogUploader", "zipLog->no log can upload in dir: %s", logPath);
			return null;
		}
	}

    // 目录名与给定名称（去掉末尾的"/"）相同时，收集其下所有文件
    private List<File> collectMatchingFiles(File dir, String[] dirNames) {
        List<File> matchingFiles = new ArrayList<File>();
        for (String dirFile : dirNames) {
            // The trailing slash is cut off before comparing, so "breakpad/" matches a directory
            // named breakpad; its children are taken without any age or size limit.
            if (dir.isDirectory() && dir.getName().equals(dirFile.substring(0, dirFile.length() - 1))) {
                File[] matchFiles = dir.listFiles();
                for (File matchFile : matchFiles) {
                    matchingFiles.add(matchFile);
                }
            }
        }

        return matchingFiles;
    }

	private String createZipFileName() {
		Date currentDate = new Date();
		// The epoch-millisecond suffix keeps the names of zips made within the same formatted time
		// distinct.
		String dateTimeTemp = TimeUtil.formatDate(currentDate, 2);
		return "UC_Android_" + dateTimeTemp + "_" + currentDate.getTime() + "_log.zip";
	}

	// 每类日志累计到15MB后不再加入
	private boolean shouldIncludeFile(File file) {
		// Only entries modified in the last three days count. The category is chosen by a name
		// substring, in a fixed order. The cap is checked before the file is added, so the file
		// that crosses 15MB is still taken: with 14MB counted, a 5MB UC_Android_ file is included
		// (19MB in total) and the next one is refused. UC_ANR_ files have no cap, and unmatched
		// names count toward the other total.
		long lastModifyTime = file.lastModified();
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -3); // last 3 days
		if (lastModifyTime >= calendar.getTimeInMillis()) {
			String fileName = file.getName();
			if (fileName.contains("UC_Android_")) {
				if (androidLogSize >= 15 * 1024 * 1024) {
					return false;
				}
				androidLogSize = (int) (androidLogSize + file.length());
				return true;
			}
			if (fileName.contains("UC_AccessClient_")) {
				if (accessClientLogSize >= 15 * 1024 * 1024) {
					return false;
				}
				accessClientLogSize = (int) (accessClientLogSize + file.length());
				return true;
			}
			if (fileName.contains("UC_FileTransport_")) {
				if (fileTransportLogSize >= 15 * 1024 * 1024) {
					return false;
				}
				fileTransportLogSize = (int) (fileTransportLogSize + file.length());
				return true;
			}
			if (fileName.contains("UC_Conference_")) {
				if (conferenceLogSize >= 15 * 1024 * 1024) {
					return false;
				}
				conferenceLogSize = (int) (conferenceLogSize + file.length());
				return true;
			}
			if (fileName.contains("UC_ANR_")) {
				return true;
			}
			if (otherLogSize >= 15 * 1024 * 1024) {
				return false;
			}
			otherLogSize = (int) (otherLogSize + file.length());
			return true;
		}
		return false;
	}

	private void copyAnrTraces() {
		String sourceFile = "/data/anr/traces.txt";
		// Copying into the log directory under a UC_ANR_ name lets zipLog include the file with no
		// cap. If the first source cannot be copied, the app-specific traces file is tried, and
		// the result of that copy is ignored.
		String targetFile = DirectoryManager.getLogDir() + "UC_ANR_traces.txt";
		if (!FileUtil.copyFile(sourceFile, targetFile, false)) {
			sourceFile = "/data/anr/traces_com.sellelor.uc.txt";
			FileUtil.copyFile(sourceFile, targetFile, false);
		}
	}

	// 清除压缩文件缓存
	private void clearZipCache() {
		// Deletes every entry in the temp directory, not just this run's zip, including the file
		// that last_ziplog_path points to.
		String zipPath = DirectoryManager.getTempDir();
		File zipDir = new File(zipPath);
		File[] zipFiles = zipDir.listFiles();
		LogUtil.log("LogUploader", 4, "clearZipLog->上传完日志后清除缓存压缩文件");
		if (zipFiles != null && zipFiles.length > 0) {
			for (File zipFile : zipFiles) {
				try {
					zipFile.delete();
				} catch (Exception e) {
					LogUtil.log("LogUploader", 6, "clearZipLog->" + e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.sellelor.uc.base.file.FileTransportFS.FSUploadCallBack#callBack(long, java.lang.String, java.lang.String, int, int, java.lang.String, java.lang.String)
	 */
	@Override
	public void callBack(long taskId,
						 String fileId,
						 String filePath,
						 int errorCode,
						 int percent,
						 String downURL,
						 String memo) {
		// errorCode 0 with percent below 100 is a progress report and does nothing. Only
		// completion clears the cache, sends the URL and stores it with the success flag that
		// attemptReuseLastLogUrl checks.
		if (errorCode == 0) { // 0 成功，1 失败
			if (percent >= 100) { // 0进度通知，100传输完成
				LogUtil.debug("LogUploader", "callBack->downURL = %s", downURL);
				//清除缓存压缩包
				clearZipCache();

				Message msg = new Message();
				msg.obj = downURL;
				msg.what = JobHandler.JOB_SUCCEED; // 上传成功
				jobHandler.sendMessage(msg);
				PrefsManager.getDefaultInstance().putString("last_logupd_url", downURL);
				PrefsManager.getDefaultInstance().putBoolean("last_logupd_result", true);
			}
		} else if (errorCode == 1 && percent == 33) {
			// A failure reported with percent 33 is passed on as JOB_FAILED with obj 33, and every
			// other failure sends JOB_FAILED with no obj. Both record the upload as failed, so
			// zipLogFiles may reuse the zip.
			Message msg = new Message();
			msg.what = JobHandler.JOB_FAILED;
			msg.obj = 33;
			jobHandler.sendMessage(msg);
			PrefsManager.getDefaultInstance().putBoolean("last_logupd_result", false);
		} else {
			jobHandler.sendEmptyMessage(JobHandler.JOB_FAILED);
			PrefsManager
					.getDefaultInstance()
					.putBoolean("last_logupd_result", false);
		}
	}
}
