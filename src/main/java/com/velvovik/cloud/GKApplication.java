/*
 * Application object for the app: it locks the UI after the app leaves the foreground, notices
 * edits to files opened in outside apps, shows the update dialog, reacts to SD card removal, stops
 * background services, and owns the download and upload thread pools. Activity pauses post delayed
 * messages to a main-looper handler. If no activity is visible when a message fires, the handler
 * sets config flags, and activityResumed reads those flags on the next resume. The pools and the
 * static instance are only set up in onCreate, so the pool methods and static helpers depend on it
 * having run.
 */
package com.velvovik.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velvovik.cloud.account.DialogUtil;
import com.velvovik.cloud.account.SessionFileUtil;
import com.velvovik.cloud.activitys.FileModifyActivity;
import com.velvovik.cloud.activitys.MainActivity2;
import com.velvovik.cloud.activitys.PasswordLockActivity;
import com.velvovik.cloud.data.FileMetaData;
import com.velvovik.cloud.database.DatabaseHelper;
import com.velvovik.cloud.net.NetStatusReceiver;
import com.velvovik.cloud.net.PreviewSettingManager;
import com.velvovik.cloud.net.SyncType;
import com.velvovik.cloud.net.ThreadPoolManager;
import com.velvovik.cloud.notification.DownloadNotifier;
import com.velvovik.cloud.receivers.SyncResumeCallback;
import com.velvovik.cloud.services.ChatService;
import com.velvovik.cloud.services.CompareService;
import com.velvovik.cloud.services.DownloadService;
import com.velvovik.cloud.services.SyncService;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.notify.ContextListener;
import com.velvovik.library.notify.EventBus;
import com.velvovik.library.util.DialogUtils2;
import com.velvovik.library.util.Logger2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GKApplication extends CustomApplication {

	private static final String LOG_TAG = "GKApplication";

	/**
	 * Message codes handled by MainThreadHandler; senders on any thread can post them through
	 * getHandler.
	 */
	public static final int MSG_DETECT_LOCK = 1;
	public static final int MSG_CROSS_THREAD_TOAST = 2;
	public static final int MSG_CROSS_THREAD_CAN_UPDATE_DIALOG = 3;
	public static final int MSG_LONG_TIME_BACKGROUND = 5;

	/**
	 * Set through setShareUris and reset to null by deleteShareData and onCreate.
	 */
	private ArrayList<Uri> mShareUris = null;
	private FileMetaData mVersionData = null;
	/**
	 * Becomes true once the update dialog has been shown and then blocks it, except when arg1 is
	 * CLICK_FROM_SETTING.
	 */
	private boolean checked;

	/**
	 * Bound to the main looper, so messages sent from worker threads are handled on the UI thread.
	 */
	private final MainThreadHandler mHandler = new MainThreadHandler(this);

	public Handler getHandler() {
		return this.mHandler;
	}

	public static GKApplication getInstance() {
		return (GKApplication) (instance);
	}

	@Override
	public void activityPaused() {
		super.activityPaused();

		// Any pending lock check is removed before a new one is posted, so only one is ever
		// queued. Switching activities within 1000 ms resumes one before the check fires, so the
		// app does not lock.
		if (YKConfig.hasLockWords(GKApplication.getInstance())) {
			getHandler().removeMessages(MSG_DETECT_LOCK);
			getHandler().sendEmptyMessageDelayed(MSG_DETECT_LOCK, 1000);
		} else if (YKConfig.isLockPattern(GKApplication.getInstance())) {
			getHandler().removeMessages(MSG_DETECT_LOCK);
			getHandler().sendEmptyMessageDelayed(MSG_DETECT_LOCK, 1000);
		}
		// Earlier background checks are not removed first, so each pause queues its own check 3000
		// ms later.
		getHandler().sendEmptyMessageDelayed(MSG_LONG_TIME_BACKGROUND, 3000);
	}

	@Override
	public void activityResumed() {
		super.activityResumed();

		// The lock screen opens only when a lock word is set and MSG_DETECT_LOCK marked the status
		// while hidden. The status is cleared right away so the next resume does not open it
		// again. NEW_TASK is needed to start an activity from an Application context.
		if (YKConfig.hasLockWords(this)
				&& YKConfig.isPasswordLockStatus(this)) {
			Logger2.log(LOG_TAG, "lock action");

			Intent lockInput = new Intent(this, PasswordLockActivity.class);
			lockInput.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(lockInput);

			YKConfig.setPasswordLockStatus(this, false);
		}
		if (YKConfig.isLockPattern(this)) {
			YKConfig.isPasswordLockStatus(this);
		}

		// Example: stored modify time 1000 and file lastModified 2000 start FileModifyActivity and
		// leave the flag set, so later resumes check again. An unchanged or missing file clears
		// the flag.
		if (YKConfig.isOutsideOpened(this)) {
			File f = new File(YKConfig.getFilePath(this));
			if (f.exists()) {
				if (YKConfig.getModifyTime(this) < f.lastModified()) {
					Intent intent = new Intent(this, FileModifyActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(
							"filemodify_uri",
							Uri.fromFile(new File(YKConfig.getFilePath(this))));
					startActivity(intent);
				} else {
					YKConfig.setOutsideOpened(this, false);
				}
			} else {
				YKConfig.setOutsideOpened(this, false);
			}

		}
	}

	/**
	 * Static and holding only a weak reference, so queued messages do not keep the application
	 * strongly reachable; a cleared reference drops the message.
	 */
	private static class MainThreadHandler extends Handler {

		private final WeakReference<GKApplication> appRef;

		public MainThreadHandler(GKApplication app) {
			super(Looper.getMainLooper());
			this.appRef = new WeakReference<GKApplication>(app);
		}

		@Override
		public void handleMessage(Message msg) {
			final GKApplication app = appRef.get();
			if (null == app) {
				return;
			}

			switch (msg.what) {
			case MSG_DETECT_LOCK:
				// Checked after the 1 s delay, so the lock status is set only if the app is still
				// in the background.
				if (!app.isActivityVisible()) {
					Logger2.log(LOG_TAG, "lock");
					YKConfig.setPasswordLockStatus(GKApplication.getInstance(), true);
				}
				break;
			case MSG_CROSS_THREAD_TOAST:
				// msg.obj must be non-null; its toString text is shown.
				DialogUtils2.showToast(msg.obj.toString());
				break;
			case MSG_LONG_TIME_BACKGROUND:
				// After 3 s with no visible activity, the list is flagged to refresh when the app
				// wakes up.
				if (!app.isActivityVisible()) {
					YKConfig.setListRefreshWhenWakeUp(GKApplication.getInstance(), true);
				}
				break;
			case MSG_CROSS_THREAD_CAN_UPDATE_DIALOG:
				// The update dialog shows at most once, unless arg1 is CLICK_FROM_SETTING. It
				// never shows without version data.
				if (app.mVersionData == null || (app.checked && msg.arg1 != CLICK_FROM_SETTING)) {
					break;
				}

				// msg.obj is expected to be a Context; null falls back to MainActivity2's
				// instance.
				Context context = (Context) msg.obj;
				if (context == null) {
					context = MainActivity2.getInstance();
				}
				final Context dialogContext = context;

				DialogUtil.showNewVersionDialog(context, new AlertDialogBuilder.ButtonListener() {
					@Override
					public void onButtonPressed(DialogInterface dialog) {
						// mVersionData is read when the button is pressed, not when the dialog was
						// built.
						SessionFileUtil.downloadApk(dialogContext, app.mVersionData);
					}
				}, app.mVersionData);

				app.checked = true;
				break;
			default:
				break;
			}
		}
	}

	public FileMetaData getVersionData() {
		return this.mVersionData;
	}

	public void setVersionData(FileMetaData data) {
		this.mVersionData = data;
	}

	@Override
	public void onCreate() {
		Logger2.log(LOG_TAG, "onCreate");
		super.onCreate();
		// getInstance and the static service helpers return or use this value.
		instance = this;

		mShareUris = null;

		IntentFilter sdCardReceiver = new IntentFilter();
		sdCardReceiver.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		sdCardReceiver.addAction(Intent.ACTION_MEDIA_EJECT);
		sdCardReceiver.addAction(Intent.ACTION_MEDIA_REMOVED);
		sdCardReceiver.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media broadcasts carry file: URIs, so the filter matches them only with this data
		// scheme.
		sdCardReceiver.addDataScheme("file");
		registerReceiver(mSDCardReceiver, sdCardReceiver);

		NetStatusReceiver.setListener(new SyncResumeCallback());

		AppInitializer.init(this);

		PreviewSettingManager.getInstance().cachePreviewSettings();

		// Created here, so every pause/resume/idle method below needs onCreate to have run first.
		mDownLoadManager = new ThreadPoolManager();
		mUploadManager = new ThreadPoolManager();
	}

	/**
	 * Deletes depth-first: children first, then the directory itself, and a plain file is deleted
	 * directly. Example: dir/a/b.txt removes b.txt, then a, then dir. The first failed child stops
	 * the walk and returns false, so some children may already be gone.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		return dir.delete();
	}

	public void deleteShareData() {
		mShareUris = null;
	}

	public ArrayList<Uri> getShareUris() {
		return mShareUris;
	}

	public void setShareUris(ArrayList<Uri> uris) {
		mShareUris = uris;
	}

	BroadcastReceiver mSDCardReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// UNMOUNTED and EJECT are received but ignored; only removal and bad removal reach
			// onSDCardRemove.
			if (Intent.ACTION_MEDIA_REMOVED.equals(intent.getAction())
					|| Intent.ACTION_MEDIA_BAD_REMOVAL.equals(intent
					.getAction())) {
				onSDCardRemove(intent.getData().getPath());
				Logger2.log(LOG_TAG, "onReceiver action is:" + Intent.ACTION_MEDIA_REMOVED);
			}
		}
	};

	private static void onSDCardRemove(String path) {
		// The toast appears only when the removed path is the primary external storage directory.
		if (path.equals(Environment.getExternalStorageDirectory().toString())) {
			DialogUtils2.showToast(R.string.tip_sdcard_was_removed);
		}
	}

	/**
	 * Passed as arg1 with MSG_CROSS_THREAD_CAN_UPDATE_DIALOG to show the dialog even after it was
	 * already shown.
	 */
	public static final int CLICK_FROM_SETTING = 1;

	/**
	 * Clears download notifications, stops all four services and closes databases before ending
	 * the process. It returns whether the exit runnable was queued. new Handler() uses the
	 * caller's Looper, so this must run on a thread that has one, such as the main thread.
	 */
	public static boolean killApplicationMySelf() {
		if (getInstance() == null) {
			return false;
		}

		DownloadNotifier.getInstance().clearAll();

		Intent downloadService = new Intent();
		downloadService.setClass(getInstance(), DownloadService.class);
		getInstance().stopService(downloadService);

		Intent syncService = new Intent();
		syncService.setClass(getInstance(), SyncService.class);
		getInstance().stopService(syncService);

		Intent compareService = new Intent();
		compareService.setClass(getInstance(), CompareService.class);
		getInstance().stopService(compareService);

		Intent chatService = new Intent();
		chatService.setClass(getInstance(), ChatService.class);
		getInstance().stopService(chatService);

		DatabaseHelper.closeAllDatabases();
		SyncType.clearInstances();

		return new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				System.exit(0);
			}
		}, 10);
	}

	/**
	 * Does the same cleanup as killApplicationMySelf but keeps ChatService running and the process
	 * alive. It is synchronized on the class, so concurrent calls run one at a time.
	 */
	public static synchronized boolean killUnuseService() {
		if (getInstance() == null) {
			return false;
		}

		DownloadNotifier.getInstance().clearAll();

		Intent downloadService = new Intent();
		downloadService.setClass(getInstance(), DownloadService.class);
		getInstance().stopService(downloadService);

		Intent syncService = new Intent();
		syncService.setClass(getInstance(), SyncService.class);
		getInstance().stopService(syncService);

		Intent compareService = new Intent();
		compareService.setClass(getInstance(), CompareService.class);
		getInstance().stopService(compareService);

		DatabaseHelper.closeAllDatabases();
		SyncType.clearInstances();
		return true;
	}

	public static boolean stopChatService() {
		if (getInstance() == null) {
			return false;
		}

		Intent chatService = new Intent();
		chatService.setClass(getInstance(), ChatService.class);
		getInstance().stopService(chatService);
		return true;
	}

	private ThreadPoolManager mDownLoadManager;
	private ThreadPoolManager mUploadManager;

	public ThreadPoolManager getDownLoadManager() {
		return mDownLoadManager;
	}

	public ThreadPoolManager getUploadManager() {
		return mUploadManager;
	}

	/**
	 * Pauses only the foreground executors; sync work on the upload manager's background executor
	 * keeps running.
	 */
	public void pausePoolManager() {
		mDownLoadManager.pauseForegroundExecutor();
		mUploadManager.pauseForegroundExecutor();
	}

	public void pauseDownloadTask() {
		mDownLoadManager.pauseForegroundExecutor();
	}

	public void pauseUploadTask() {
		mUploadManager.pauseForegroundExecutor();
	}

	public void resumeDownloadTask() {
		mDownLoadManager.resumeForegroundExecutor();
	}

	public void resumeUploadTask() {
		mUploadManager.resumeForegroundExecutor();
	}

	public void resumePoolManager() {
		mDownLoadManager.resumeForegroundExecutor();
		mUploadManager.resumeForegroundExecutor();
	}

	/**
	 * Sync runs on the upload manager's background executor, so pausing sync leaves foreground
	 * uploads alone.
	 */
	public void pauseSyncManager() {
		mUploadManager.pauseBackgroundExecutor();
	}

	public void resumeSyncManager() {
		mUploadManager.resumeBackgroundExecutor();
	}

	public boolean syncIsPause() {
		return mUploadManager.isBackgroundIdle();
	}

	/**
	 * True when either manager is idle, not only when both are.
	 */
	public boolean poolManagerIsPause() {
		return mDownLoadManager.isIdle() || mUploadManager.isIdle();
	}

	/**
	 * True means the download manager is idle.
	 */
	public boolean getDownloadStatus() {
		return mDownLoadManager.isIdle();
	}

	public boolean uploadIsPause() {
		return mUploadManager.isIdle();
	}

	public void registerIMethod(ContextListener bus) {
		EventBus.getInstance().setListener(bus);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		AppConstants.defaultAccountName = base.getString(R.string.authorities);
		AppConstants.accountType = AppConstants.defaultAccountName;
		AppConstants.accountDomain = AppConstants.defaultAccountName;
		AppConstants.defaultValue = AppConstants.defaultAccountName;
	}
}
