/*
 * Keeps one ongoing call notification, posted under EasiioConstants.NOTIFICATION_ID_CALL_UPDATE,
 * in step with call broadcasts sent inside the app. The singleton's constructor captures the
 * current application context and registers a receiver. Each broadcast either rebuilds the
 * notification through notifyIncomingCall or updateCallsCount and posts it with show(), or removes
 * it with cancel(). The fields isIncomingCall, callsCount and displayText, and the two activity
 * intents, carry state from one broadcast to the next. onAppContextChanged() replaces the instance
 * when the application context changes, and an instance whose receiver sees a different context
 * destroys itself.
 */
package com.pritedex.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.pritedex.android.call.VoipCallStatusActivity;
import com.pritedex.android.call.VoipInCallActivity;
import com.pritedex.android.log.MarketLog;
import com.pritedex.android.sip.service.CallInfo;

public class EasiioCallNotification {

	private final static String		LOG_TAG			= "[PRITEDEX]EasiioCallNotification";

	private static EasiioCallNotification	instance		= null;

	private final String				notificationTitle;
	private Notification				notification	= null;
	private Context						context			= null;

	private Intent						callStatusIntent;
	private Intent						inCallIntent;

	private boolean						isIncomingCall	= false;
	private int							callsCount		= 0;
	private String						displayText		= "";
	private String						partnerName		= "";

	/**
	 * Any exception raised while handling a broadcast, including from building or posting the
	 * notification, is caught and logged here rather than thrown out of onReceive.
	 */
	private BroadcastReceiver	callReceiver	= new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				MarketLog.i(LOG_TAG, "onReceive(): action: " + action);

				// The instance is valid only while its captured context is the same object as the
				// application's current context. On a mismatch it unregisters and clears its
				// fields instead of posting for a stale context.
				boolean isValid = EasiioCallNotification.this.context != null;
				if (isValid) {
					isValid = EasiioCallNotification.this.context == EasiioApplication.getContextEasiio();
				}

				if (!isValid) {
					MarketLog.e(LOG_TAG, "context is invalid");
					destroy();
					return;
				}

				if (EasiioConstants.ACTION_VOIP_START_INCOMING_CALL.equals(action)) {
					CallInfo call_info = intent.getParcelableExtra(EasiioConstants.EXTRA_VOIP_INCOMING_CALL_INFO);
					MarketLog.i(LOG_TAG, "onReceive(): calls_number=" + (call_info == null ? "call_info==null!!!" : call_info.getPartnerContact()));
					// A start broadcast without the CallInfo extra is ignored, and the current
					// notification stays as it is.
					if (call_info == null) {
						return;
					}

					isIncomingCall = true;
					notifyIncomingCall(call_info);
					show();
				} else if (EasiioConstants.ACTION_VOIP_STOP_INCOMING_CALL.equals(action)) {
					isIncomingCall = false;

					// If calls are still counted, the last display text is reused with state
					// "disconnected". That state gets no status wording, so the text is shown
					// plain. With no counted calls the notification is removed.
					if (callsCount > 0) {
						updateCallsCount(displayText, partnerName, "disconnected", callsCount);
						show();
					} else {
						cancel();
					}
				} else if (EasiioConstants.ACTION_VOIP_CALL_CHANGED.equals(action)) {
					String number = intent.getStringExtra(EasiioConstants.EXTRA_VOIP_CALL_TO_NUMBER);
					String display_name = intent.getStringExtra(EasiioConstants.EXTRA_VOIP_CALL_TO_NAME);
					// A missing count extra reads as -1 and, like zero, removes the notification.
					int callsTotal = intent.getIntExtra(EasiioConstants.EXTRA_VOIP_CALL_COUNT, -1);
					String state = intent.getStringExtra(EasiioConstants.EXTRA_VOIP_CALL_STATE);

					if (callsTotal <= 0) {
						cancel();
					} else {
						// Clearing the flag makes updateCallsCount target the call status screen.
						isIncomingCall = false;

						updateCallsCount(number, display_name, state, callsTotal);
						if (callsTotal <= 0) {
							cancel();
						} else {
							show();
						}
					}
				}
			} catch (Throwable t) {
				MarketLog.w(LOG_TAG, "onReceive error: " + Log.getStackTraceString(t));
			}
		}

	};

	/**
	 * EasiioApplication.getContextEasiio() must already return the context to use, because show()
	 * and the receiver later compare that object by identity.
	 */
	private EasiioCallNotification() {
		MarketLog.i(LOG_TAG, "EasiioCallNotification(): constructor");

		context = EasiioApplication.getContextEasiio();

		// Until a broadcast rebuilds it, show() would post this bare ongoing notification.
		notification = new Notification();
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		notificationTitle = EasiioApplication.getCallNotificationTitle();
		callStatusIntent = new Intent(context, VoipCallStatusActivity.class);
		callStatusIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		inCallIntent = new Intent(context, VoipInCallActivity.class);
		inCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		IntentFilter filter = new IntentFilter();
		filter.addAction(EasiioConstants.ACTION_VOIP_CALL_CHANGED);
		filter.addAction(EasiioConstants.ACTION_VOIP_START_INCOMING_CALL);
		filter.addAction(EasiioConstants.ACTION_VOIP_STOP_INCOMING_CALL);
		filter.addAction(EasiioConstants.ACTION_VOIP_MISSED_INCOMING_CALL);
		// The receiver stays registered until destroy(); every new instance registers its own
		// receiver. From Android 13 it is registered as not exported, as the SDK's own actions
		// come only from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(callReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(callReceiver, filter);
		}

		callsCount = 0;
		displayText = "";
		partnerName = "";
	}

	private synchronized void notifyIncomingCall(CallInfo call_info) {
		if (call_info == null) {
			return;
		}

		MarketLog.i(LOG_TAG, "notifyIncomingCall(callsNumber=" + call_info.getPartnerContact() + ")");

		// The partner name wins, then the partner contact, then the "easiio_unknown" string. For
		// example, an empty name with contact "200" formats "200" into the incoming-call string.
		String display_name = call_info.getPartnerContact();

		String name = call_info.getPartnerName();
		if (!TextUtils.isEmpty(name)) {
			display_name = name;
		} else if (TextUtils.isEmpty(display_name)) {
			display_name = context.getString(FindRes.getInstance(context).string("easiio_unknown"));
		}

		String title = context.getString(FindRes.getInstance(context).string("easiio_voip_call_status_incoming"), display_name);

		// The CallInfo is stored on the shared inCallIntent, so it stays attached to later
		// PendingIntents built from that intent until it is replaced.
		inCallIntent.putExtra(EasiioConstants.EXTRA_VOIP_INCOMING_CALL_INFO, call_info);

		String iconName = EasiioApplication.getCallNotificationIcon();
		// Request code 0 with FLAG_UPDATE_CURRENT reuses the existing PendingIntent for this
		// activity and replaces its extras, so a tap delivers the newest CallInfo.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, inCallIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		notification = new Notification.Builder(context).setContentTitle(notificationTitle).setContentText(title).setWhen(System.currentTimeMillis()).setSmallIcon(TextUtils.isEmpty(iconName) ? FindRes.getInstance(context).drawable("easiio_icon_notification_voip_call") : FindRes.getInstance(context).drawable(iconName)).setContentIntent(pendingIntent).setOngoing(true).getNotification();
	}

	private synchronized void updateCallsCount(String number, String name, String state, int callsTotal) {
		MarketLog.i(LOG_TAG, "updateCallsCount(number=" + number + ", callsTotal=" + callsTotal + "); mIsIncomingCall=" + isIncomingCall);
		// The new total is stored before anything else, so even the early return leaves callsCount
		// current for the stop-incoming branch.
		callsCount = callsTotal;
		// With no incoming call and no calls left, the previous notification object is kept as it
		// was.
		if (!isIncomingCall && callsTotal <= 0) {
			return;
		}

		// The text falls back from name to number to "easiio_unknown". The state then wraps it:
		// "connecting" or "early" use the connecting string, "confirmed" uses the in-call string,
		// and any other state leaves it plain. For example, an empty name, number "200" and state
		// "early" give "200" in the connecting string.
		if (!TextUtils.isEmpty(name)) {
			displayText = name;
		} else {
			displayText = TextUtils.isEmpty(number) ? context.getString(FindRes.getInstance(context).string("easiio_unknown")) : number;
		}

		if (!TextUtils.isEmpty(state)) {
			if (state.equals("connecting") || state.equals("early")) {
				displayText = context.getString(FindRes.getInstance(context).string("easiio_voip_call_status_connecting"), displayText);
			} else if (state.equals("confirmed")) {
				displayText = context.getString(FindRes.getInstance(context).string("easiio_voip_call_status_in_call"), displayText);
			}
		}

		Intent intent;
		// A tap opens the in-call screen while a call is ringing and the call status screen
		// otherwise.
		if (isIncomingCall) {
			intent = this.inCallIntent;
		} else {
			intent = this.callStatusIntent;
		}

		String iconName = EasiioApplication.getCallNotificationIcon();
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		notification = new Notification.Builder(context).setContentTitle(notificationTitle).setContentText(displayText).setWhen(System.currentTimeMillis()).setSmallIcon(TextUtils.isEmpty(iconName) ? FindRes.getInstance(context).drawable("easiio_icon_notification_voip_call") : FindRes.getInstance(context).drawable(iconName)).setContentIntent(pendingIntent).setOngoing(true).getNotification();
	}

	/**
	 * The notification is cancelled first, while the context is still set. If unregisterReceiver
	 * throws, the fields below are not cleared. Once the context is cleared, show() returns early
	 * and cancel() fails inside its own catch.
	 */
	private void destroy() {
		try {
			MarketLog.d(LOG_TAG, "destroy...");
			cancel();
			context.unregisterReceiver(callReceiver);

			callReceiver = null;
			context = null;
			notification = null;
			callStatusIntent = null;
			inCallIntent = null;
		} catch (Exception e) {
			MarketLog.e(LOG_TAG, "destroy" + " e:" + e);
		}
	}

	/**
	 * Creating the instance also registers its receiver. Synchronization means concurrent first
	 * calls build only one.
	 */
	public static synchronized EasiioCallNotification getInstance() {
		if (instance == null) {
			instance = new EasiioCallNotification();
		}

		return instance;
	}

	/**
	 * The old instance cancels its notification and unregisters first. The new one captures the
	 * application's current context and registers against it.
	 */
	public static synchronized void onAppContextChanged() {
		if (instance != null) {
			instance.destroy();
		}

		instance = new EasiioCallNotification();
	}

	/**
	 * Failures here, including a cleared context, are logged rather than thrown.
	 */
	public void cancel() {
		MarketLog.d(LOG_TAG, "cancel()...");
		try {
			NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNM.cancel(EasiioConstants.NOTIFICATION_ID_CALL_UPDATE);
		} catch (Exception e) {
			MarketLog.e(LOG_TAG, "cancel" + " e:" + e);
		}
	}

	/**
	 * The current notification object is posted under the fixed id and replaces whatever was shown
	 * with that id. This happens only while the captured context is still the application's
	 * current one.
	 */
	public void show() {
		MarketLog.i(LOG_TAG, "show()...");

		boolean isValid = context != null;
		if (isValid) {
			isValid = context == EasiioApplication.getContextEasiio();
		}

		if (!isValid) {
			MarketLog.w(LOG_TAG, "show(): Application context changed; return");
			return;
		}
		try {
			NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNM.notify(EasiioConstants.NOTIFICATION_ID_CALL_UPDATE, notification);
		} catch (Exception e) {
			MarketLog.e(LOG_TAG, "show" + " e:" + e);
		}
	}
}
