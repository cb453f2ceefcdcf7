/*
 * Drives the alerts for an incoming call: a looping ringtone on its own thread, a repeating
 * vibration pattern, or in-call beeps when another call is already up. startRingtone picks the
 * alert from the multipleCalls flag or the live ringer mode, records that choice on the CallInfo,
 * and arms a 60 s guard timer on the first start. stopRingtone cancels the timer and every alert.
 * A registered receiver re-applies ringer-mode changes while a notification runs, unless beeps are
 * playing. destroy stops everything, drops the system services and unregisters the receiver.
 */
package com.pritedex.android.sip.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;

import com.pritedex.android.log.MarketLog;

import java.util.Timer;
import java.util.TimerTask;


/**
 * All start/stop state is guarded by mLock. Notifying lasts from startRingtone until
 * stopRingtone or the 60 s guard timer.
 */
class IncomingCallNotification {
	private final Object mLock = new Object();

	private RingThread ringThread;
	private boolean vibrating;
	private boolean notifying;

	private Timer mGuardTimer;

	private AudioManager audioManager;
	private Vibrator vibrator;
	private BeepNotifier beepNotifier;

	private RingerModeReceiver ringerModeReceiver;

	/**
	 * Pattern for Vibrator.vibrate: wait 0 ms, vibrate 400 ms, pause 2500 ms. startVibration
	 * passes repeat index 0, so the whole pattern loops until cancel.
	 */
	private static final long[] vibratePattern = { 0L, 400L, 2500L };

	IncomingCallNotification() {
		audioManager = (AudioManager) PBXProxy.getInstance().getPBXContext()
				.getSystemService(Context.AUDIO_SERVICE);
		vibrator = (Vibrator) PBXProxy.getInstance().getPBXContext()
				.getSystemService(Context.VIBRATOR_SERVICE);
		beepNotifier = new BeepNotifier(PBXProxy.getInstance().getPBXContext());
		// Registered here for the life of the object and unregistered only in destroy.
		ringerModeReceiver = new RingerModeReceiver();
		PBXProxy.getInstance()
				.getPBXContext()
				.registerReceiver(ringerModeReceiver,
						new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));

	}

	private class GuardTimerTask extends TimerTask {
		@Override
		public void run() {
			MarketLog
					.e("[PRITEDEX]IncomingCallNotification", "GuardTimerTask.run(), "
							+ "notification timer exceeded, shutting down all notification");
			// This runs on the timer's own thread and takes mLock through stopRingtone.
			stopRingtone();
		}
	}

	private class RingerModeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction())) {
				// A missing extra counts as normal mode, which in updateRingerMode starts both
				// vibration and ringing.
				int newRingerMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE,
						AudioManager.RINGER_MODE_NORMAL);
				MarketLog.d("[PRITEDEX]IncomingCallNotification",
						"RingerModeReceiver.onReceive() : AudioManager.RINGER_MODE_CHANGED_ACTION, "
								+ "new mode : " + newRingerMode);
				synchronized (mLock) {
					if (notifying) {
						// While second-call beeps play, ringer-mode changes are ignored, so
						// switching to normal mode cannot start a ringtone over the beeps.
						if (!beepNotifier.isBeeping())
							updateRingerMode(newRingerMode);
					}
				}
			}
		}
	}

	private class RingThread extends Thread {
		private final Ringtone ringtone;
		/**
		 * Set by stopRing's thread. The interrupt that follows also wakes the one-second sleep, so
		 * the loop exits by either route.
		 */
		private boolean stopped;

		public RingThread(Ringtone r) {
			super("[PRITEDEX]IncomingCallNotification:RingThread");
			ringtone = r;
		}

		public void setStopped() {
			MarketLog.d("[PRITEDEX]IncomingCallNotification", "RingThread.setStopped()");
			stopped = true;
		}

		@Override
		public void run() {
			MarketLog.d("[PRITEDEX]IncomingCallNotification", "Starting ringer thread.");
			try {
				// Restarts the ringtone each time it finishes and checks once per second. A null
				// ringtone, from createRingtone finding no URI, ends the thread at once.
				while (ringtone != null && !stopped) {
					ringtone.play();
					while (ringtone.isPlaying() && !stopped) {
						Thread.sleep(1000);
					}
				}
			} catch (InterruptedException e) {
				MarketLog.d("[PRITEDEX]IncomingCallNotification", "Thread interrupted, stop ringing");
			} catch (Throwable e) {
				MarketLog.e("[PRITEDEX]IncomingCallNotification", "General error, aborting rings", e);
			} finally {
				if (ringtone != null) {
					ringtone.stop();
				}
			}
			MarketLog.d("[PRITEDEX]IncomingCallNotification", "Ringer thread stopped.");
		}
	}

	/**
	 * Uses the saved ringtone path when it is non-empty, and otherwise the system default ringtone
	 * URI. Returns null when neither gives a URI.
	 */
	private Ringtone createRingtone() {
		Uri ringtoneUri = null;
		String userRingtoneUri = PBXProxy.getRingtonePath();
		Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		if (!TextUtils.isEmpty(userRingtoneUri)) {
			ringtoneUri = Uri.parse(userRingtoneUri);
		} else {
			ringtoneUri = defaultRingtoneUri;
		}
		if (ringtoneUri != null) {
			return RingtoneManager.getRingtone(PBXProxy.getInstance().getPBXContext(),
					ringtoneUri);
		} else {
			return null;
		}
	}

	private void stopRing() {
		synchronized (mLock) {
			if (ringThread != null) {
				MarketLog.d("[PRITEDEX]IncomingCallNotification", "stopRing()");
				try {
					if (ringThread != null) {
						ringThread.setStopped();
						ringThread.interrupt();
						// Waits at most 100 ms for the thread to end, then drops the reference
						// anyway so a later startRing can create a fresh thread.
						ringThread.join(100);
						ringThread = null;
					}
				} catch (Throwable e) {
					MarketLog.e("[PRITEDEX]IncomingCallNotification", "stopRing(), exception : "
							+ e);
				}
			}
		}
	}

	private void startRing() {
		synchronized (mLock) {
			// Only one ring thread exists at a time. Calling startRing again while it rings does
			// nothing.
			if (ringThread == null) {
				MarketLog.d("[PRITEDEX]IncomingCallNotification", "startRing()");
				ringThread = new RingThread(createRingtone());

				ringThread.start();
			}
		}
	}

	private void startVibration() {
		synchronized (mLock) {
			// The vibrating flag stops the pattern from being restarted from its beginning on
			// repeated starts.
			if (vibrator != null && !vibrating) {
				MarketLog.d("[PRITEDEX]IncomingCallNotification", "startVibration()");
				vibrator.vibrate(vibratePattern, 0);
				vibrating = true;
			}
		}
	}

	private void stopVibration() {
		synchronized (mLock) {
			if (vibrator != null && vibrating) {
				MarketLog.d("[PRITEDEX]IncomingCallNotification", "stopVibration()");
				vibrator.cancel();
				vibrating = false;
			}
		}
	}

	private void startSecondCallBeep() {
		synchronized (mLock) {
			if (!beepNotifier.isBeeping()) {
				MarketLog.d("[PRITEDEX]IncomingCallNotification", "startSeconCallBeep()");
				beepNotifier.startBeep();
			}
		}
	}

	private void stopSecondCallBeep() {
		synchronized (mLock) {
			if (beepNotifier.isBeeping()) {
				MarketLog.d("[PRITEDEX]IncomingCallNotification", "stopSeconCallBeep()");
				beepNotifier.stopBeep();
			}
		}
	}

	private void updateRingerMode(int mode) {
		// Silent stops vibration and ring. Vibrate starts vibration and stops ring. Any other
		// value starts both, and the return skips stopRing.
		switch (mode) {
		case AudioManager.RINGER_MODE_SILENT:
			MarketLog.d("[PRITEDEX]IncomingCallNotification",
					"updateRingerMode(), AudioManager.RINGER_MODE_SILENT");
			stopVibration();
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			MarketLog.d("[PRITEDEX]IncomingCallNotification",
					"updateRingerMode(), AudioManager.RINGER_MODE_VIBRATE");
			startVibration();
			break;
		default:
			MarketLog
					.d("[PRITEDEX]IncomingCallNotification",
							"updateRingerMode(), AudioManager.RINGER_MODE_NORMAL or some undefined or carrier specific constant");
			startVibration();
			startRing();
			return;
		}
		stopRing();
	}

	void stopRingtone() {
		synchronized (mLock) {
			// The guard timer exists only while notifying, so it is cancelled only then. The
			// alerts below are stopped in every case.
			if (notifying) {
				MarketLog.i("[PRITEDEX]IncomingCallNotification",
						"stopRingtone(), mNotifying : " + notifying);
				notifying = false;
				// java.util.Timer allows cancel from inside its own task, so the guard-timer path
				// can safely reach this line.
				mGuardTimer.cancel();
				mGuardTimer = null;
			}
			stopSecondCallBeep();
			stopVibration();
			stopRing();
		}
	}

	void startRingtone(boolean multipleCalls, CallInfo info) {
		synchronized (mLock) {
			// Only the first start arms the guard timer. Later calls while notifying choose the
			// alert again but do not extend the 60 s limit.
			if (!notifying) {
				MarketLog.i("[PRITEDEX]IncomingCallNotification",
						"startRingtone(), mNotifying : " + notifying + ", multipleCalls : "
								+ multipleCalls);
				notifying = true;
				mGuardTimer = new Timer("[PRITEDEX]IncomingCallNotification:mGuardTimer");
				// notifications are shut down after 60 seconds at the latest
				mGuardTimer.schedule(new GuardTimerTask(), 60000L);
			}
			if (multipleCalls) {
				MarketLog.d("[PRITEDEX]IncomingCallNotification",
						"startRingtone(), multiple calls, switching to in-call beeps ");
				// Beeps start first. Silent mode then stops any vibration or ringing left by an
				// earlier single-call start.
				startSecondCallBeep();
				updateRingerMode(AudioManager.RINGER_MODE_SILENT);
				// 100 marks ringing replaced by in-call beeps
				if (info != null)
					info.setRingerMode(100);
			} else {
				stopSecondCallBeep();
				// Reads the live ringer mode. For example, RINGER_MODE_VIBRATE starts vibration
				// and stops any ring thread.
				int mode = audioManager.getRingerMode();
				updateRingerMode(mode);
				if (info != null) {
					info.setRingerMode(mode);
					info.setRingerVolume(audioManager
							.getStreamVolume(AudioManager.STREAM_RING));
				}

			}
		}
	}

	void destroy() {
		// Runs before the fields are nulled, because stopping the alerts uses beepNotifier and
		// vibrator.
		stopRingtone();
		audioManager = null;
		vibrator = null;
		beepNotifier = null;
		if (ringerModeReceiver != null) {
			PBXProxy.getInstance().getPBXContext().unregisterReceiver(ringerModeReceiver);
			ringerModeReceiver = null;
		}
	}

}
