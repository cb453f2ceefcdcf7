/*
 * Holds the file-transfer settings in static fields: the server URL, session ID, user ID and log
 * directory are set through the config methods and read back by FileTransportManager at the moment
 * each transfer starts. initFT settles the log directory, falling back to a log folder under the
 * app's files directory. It checks that the directory exists, is a directory and is writable, and
 * only then starts the native FS layer with the fixed app ID and task limits.
 */
package com.sellelor.base.file;

import android.text.TextUtils;

import com.sellelor.base.local.AppContext;
import com.sellelor.base.local.FileUtils2;
import com.sellelor.base.log.AppLog;

import java.io.File;

/**
 * 文件传输静态配置项
 */
public class FTConfig {
	// --------------FT配置
	private static String FT_SERVER_URL;// 后台的URL地址
	static int FT_P2P_MAXTASKCOUNT = 1;// 文件传输最大P2P个数
	/**
	 * Passed unchanged to fsInit, together with the two upload and download limits below.
	 */
	static int FT_FS_APPID = 8;
	static int FT_FS_MAXUPLOADCOUNT = 1;// 文件上传最大个数
	static int FT_FS_MAXDOWNLOADCOUNT = 1;// 文件下载最大个数
	private static String FT_LOG_SAVE_PATH;// FT LOG保存路径

	/**
	 * 配置FT的LOG路径
	 * @param logPath LOG路径
	 */
	public static void configLogPath(String logPath) {
		FT_LOG_SAVE_PATH = logPath;
	}

	/**
	 * 配置FT的后台服务器URL 
	 * @param url 后台服务器URL
	 */
	public static void configServerUrl(String url) {
		FT_SERVER_URL = url;
	}

	private static String loginSessionId;

	/**
	 * 配置登录Session ID
	 * @param sessionId Session ID
	 */
	public static void configLoginSessionId(String sessionId) {
		loginSessionId = sessionId;
	}

	private static long userId;

	/**
	 * 配置用户ID
	 * @param uid 用户ID
	 */
	public static void configUserId(long uid) {
		userId = uid;
	}

	/**
	 * 初始化FT
	 * <br/>未配置LOG路径时使用应用files目录下的log目录
	 */
	public static void initFT() {
		if (TextUtils.isEmpty(FT_LOG_SAVE_PATH)) {
			String defaultLogPath = FileUtils2.joinPath(AppContext.getContext().getFilesDir().getAbsolutePath(), "log");
			FT_LOG_SAVE_PATH = defaultLogPath;
			AppLog.warn("FTConfig", "FT_LOG_SAVE_PATH has not configed, will use defualt path:%s", FT_LOG_SAVE_PATH);
		}

		// check directory
		File dir = new File(FT_LOG_SAVE_PATH);
		// A missing directory is created along with its parents; if that fails, initFT throws
		// before the native layer is touched.
		if (!dir.exists()) {
			boolean create = dir.mkdirs();
			if (!create) {
				throw new IllegalArgumentException("FT_LOG_SAVE_PATH not exist: " + FT_LOG_SAVE_PATH);
			}
		}

		if (!dir.isDirectory()) {
			throw new IllegalArgumentException("FT_LOG_SAVE_PATH must be a directory:" + FT_LOG_SAVE_PATH);
		}

		if (!dir.canWrite()) {
			throw new IllegalArgumentException("FT_LOG_SAVE_PATH can't be write:" + FT_LOG_SAVE_PATH);
		}

		FileTransportFS.fsInit(FT_FS_APPID, FT_FS_MAXUPLOADCOUNT, FT_FS_MAXDOWNLOADCOUNT, FT_LOG_SAVE_PATH);
	}

	/**
	 * 得到文件传输LOG的保存路径
	 * @return 文件传输LOG的保存路径
	 */
	public static String getFtLogSavePath() {
		// Fills in the same default as initFT, so FileTransportFS.getLogPath gets a path even
		// before initFT runs; here the mkdirs result is not checked.
		if (TextUtils.isEmpty(FT_LOG_SAVE_PATH)) {
			String defaultLogPath = FileUtils2.joinPath(AppContext.getContext().getFilesDir().getAbsolutePath(), "log");
			FT_LOG_SAVE_PATH = defaultLogPath;
			File dir = new File(FT_LOG_SAVE_PATH);
			dir.mkdirs();
		}
		return FT_LOG_SAVE_PATH;
	}

	/**
	 * 得到文件传输后台服务器URL
	 * @return 文件传输后台服务器URL
	 */
	public static String getFtServerUrl() {
		return FT_SERVER_URL;
	}

	/**
	 * 得到登录Session ID 
	 * @return 登录Session ID
	 */
	public static String getLoginSessionId() {
		return loginSessionId;
	}

	/**
	 * 得到用户ID
	 * @return 用户ID
	 */
	public static long getUserId() {
		return userId;
	}
}
