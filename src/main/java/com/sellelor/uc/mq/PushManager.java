/*
 * Static entry points the business code uses to drive the push channel. Network changes start or
 * cancel MQConnectTask, while closing the channel cancels the task and releases UcacClient on a
 * background thread. State changes and reconnects are announced as broadcasts so listeners can
 * refresh. Logout is delegated to the settings center, either directly or on a pool thread.
 */
package com.sellelor.uc.mq;

import android.content.Context;
import android.content.Intent;

import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.ThreadPools;

/**
 * 推送管理类:
 *        业务调用接口 
 *
 */
public class PushManager {
	private static final String TAG = "PushManager";

	public static void closeChannel(Context context) {
		//取消推送任务
		MQConnectTask.cancel();
		//关闭推送渠道
		ThreadPools.executeAsyncTask(new Runnable() {
			@Override
			public void run() {
				UcacClient.releaseUCAC();
			}
		});
		LogUtil.i(TAG, "closeChannel->close receive channel success!");
		
	}
	
	public static int getMQStatus() {
		return UcacClient.getChannelState();
	}
	
	public static void notifyChannelStateChangeEvent() {
		Intent intent = new Intent("com.sellelor.uc.action.connState");
		BroadcastUtil.sendBroadcast(intent);
	}
	
	/**
	 * 注销操作
	 */
	public static void logoutFromChannel() {
		AppFactory.getSettingsCenter().processSessionTimeout();
	}
	
	/**
	 * 注销操作
	 */
	public static void logoutFromChannelAync() {
		ThreadPools.executeAsyncTask(new Runnable() {
			@Override
			public void run() {
				logoutFromChannel();
			}
		});
	}
	
	/**
	 * 重连接处理
	 */
	public static void processReconnect(long offlineStartTime) {
		// A zero or negative start time means no offline period was recorded, so no reconnect
		// broadcast is sent.
		if (offlineStartTime <= 0) {
			LogUtil.i(TAG, "startSyncOfflineMsg->invalid offline start time: %d", offlineStartTime);
			return;
		}
		
		LogUtil.i(TAG, "startSyncOfflineMsg->offlineStartTime = %d", offlineStartTime);
		
		Intent intent = new Intent("com.sellelor.uc.action.ucasReconnect");
		BroadcastUtil.sendBroadcast(intent);
	}
	
	public static void processNetworkChange(Context context, boolean isAvailable, int oldNetType, int netType) {
		if (isAvailable) {
			boolean reconnect = false;
			// With no channel, only a new connect task is started. On the same network type,
			// UcacClient is only told to reconnect and a state broadcast goes out. On a changed
			// type, it is told to reconnect and a new task is also attempted.
			if (getMQStatus() == UcacClient.STATE_NONE) {
				reconnect = true;	
			} else if (oldNetType == netType) {
				UcacClient.notifyReconnect();
			} else {
				UcacClient.notifyReconnect();
				reconnect = true;
			}
			
			if (reconnect) {
				MQConnectTask.attemptConnectMQ();
			} else {
				BroadcastUtil.sendBroadcast(new Intent("com.sellelor.uc.action.connState"));
			}
		} else {
			// Losing the network cancels any running connect task and broadcasts the state so
			// listeners can update.
			MQConnectTask.cancel();
			BroadcastUtil.sendBroadcast(new Intent("com.sellelor.uc.action.connState"));
		}
	}
}
