/*
 * Runs the push channel's long-connection setup on the MQ thread pool, with at most one task
 * started through attemptConnectMQ at a time. The static instance, checked under the TAG lock,
 * marks the running task. doInBackground holds a partial wake lock while UcacClient.startUCAC
 * runs. onPostExecute then restarts the heartbeat timer and, if the channel reports connected,
 * sends a pending Online presence and a heartbeat. Callers set the sendPresence flag beforehand,
 * and it is cleared once the presence is sent.
 */
package com.sellelor.uc.mq;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.mq.msgsender.MessageDeliver;
import com.sellelor.uc.thrift.PresenceType;

/**
 * 推送任务：建立长连接
 */
public class MQConnectTask extends AsyncTask<Void, Void, Integer> {
	private static final String TAG = MQConnectTask.class.getSimpleName();
	/**
	 * The running task, or null; it is set by attemptConnectMQ and onPreExecute and cleared when
	 * the task finishes or is cancelled.
	 */
	private static MQConnectTask instance;
	/**
	 * Static, so a request to announce Online survives across tasks until a connected
	 * onPostExecute consumes it.
	 */
	private static boolean sendPresence = false;
	private Thread connThread;

	private MQConnectTask() {
	}
	
	protected Integer doInBackground(Void... arg0) {
		LogUtil.i(TAG, "connectMQ->connecting...");
		connThread = Thread.currentThread();

		PowerManager pm = (PowerManager) MyApplication.getInstance().getSystemService(Context.POWER_SERVICE);
		// The partial wake lock keeps the CPU running while startUCAC connects, even if the screen
		// goes off.
		PowerManager.WakeLock wlock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		wlock.acquire();
		UcacClient.startUCAC();
		wlock.release();

		return null;
	}

	protected void onPreExecute() {
		LogUtil.d(TAG, "onPreExecute->");
		instance = this;
		super.onPreExecute();
	}

	protected void onPostExecute(Integer result) {
		LogUtil.d(TAG, "onPostExecute->result = %d", result);
		Context context = MyApplication.getInstance().getApplicationContext();
		// Ending the heartbeat task before starting it keeps a single heartbeat schedule.
		TimerUtil.endHeatbeatTask(context);
		TimerUtil.startHeatbeatTask(context);

		// When the channel is not connected, nothing is sent and the presence flag stays set for a
		// later task.
		if (PushManager.getMQStatus() == UcacClient.STATE_CONNECTED) {
			if (sendPresence) {
				MessageDeliver.sendStatusMessage(PresenceType.Online, "");
				sendPresence = false;
			}
			//发送心跳
			MessageDeliver.sendHeatMessage();
		}
		connThread = null;
		instance = null;

		super.onPostExecute(result);
	}

	protected void onCancelled() {
		LogUtil.d(TAG, "onCancelled");
		connThread = null;
		synchronized (TAG) {
			if (instance == this) {
				instance = null;
			}
		}
		super.onCancelled();
	}

	public static void attemptConnectMQ() {
		LogUtil.i(TAG, "attemptConnectMQ");
		synchronized (TAG) {
			// A task that was cancelled but not yet cleared does not block starting a new one.
			if (instance != null && !instance.isCancelled()) {
				LogUtil.i(TAG, "attemptConnectMQ->mq connect task is now executing");
				return;
			}
			instance = new MQConnectTask();
			instance.executeOnExecutor(ThreadPools.MQ_THREAD_POOL, new Void[0]);
		}
	}

	public static void cancel() {
		LogUtil.d(TAG, "cancel");

		if (instance != null) {
			boolean result = instance.cancel(true);
			LogUtil.i(TAG, "cancel->result = %b", result);
		}

	}

	/**
	 * 发送在线状态
	 */
	private void sendStatusMessage() {
		LogUtil.d(TAG, "sendStatusMessage");
		UserInfo user = MyApplication.getInstance().getCurrentUser();
		if (user != null) {
			MessageDeliver.sendStatusMessage(PresenceType.findByValue(user.status.state), "");
		} else {
			LogUtil.w(TAG, "sendStatusMessage->user is null");
		}
	}
	
	public static void sendPresence(boolean isSend) {
		sendPresence = isSend;
	}
}
