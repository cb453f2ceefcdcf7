/*
 * Plays a short acknowledgement tone again and again, about every 2.5 seconds, until it is told to
 * stop. startBeep sets the beeping flag and posts message 0 at once. Each handled message plays
 * one tone and posts the next. stopBeep only clears the flag, so the next message that arrives
 * plays nothing and posts nothing.
 */
package com.pritedex.android.sip.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Message;

import com.pritedex.android.log.MarketLog;
import com.pritedex.android.utils.ToneGeneratorUtils;


class BeepNotifier {
	private ToneGeneratorUtils toneGenerator = null;
	private Handler handler = null;
	private boolean beeping = false;

	private void repeatBeep() {
		if (beeping) {
			playBeepTone();
			// Removing any queued message 0 before posting the next one keeps exactly one beep
			// pending. A 100 ms tone therefore starts at 0 ms, 2500 ms, 5000 ms and so on.
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 2500);
		}
	}

	protected BeepNotifier(Context context) {
		toneGenerator = new ToneGeneratorUtils(context, AudioManager.STREAM_VOICE_CALL, 50);
		// The no-argument Handler binds to the looper of the thread that constructs this notifier,
		// so beeps are played on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				MarketLog.w("[PRITEDEX]BeepCallNotification", "m_notificator : BEEP");

				if (msg.what == 0)
					repeatBeep();
			}
		};
	}

	public synchronized void startBeep() {
		MarketLog.w("[PRITEDEX]BeepCallNotification", "startBeep : isUsed: " + this.beeping);

		if (!this.beeping) {
			this.beeping = true;
			handler.sendEmptyMessageDelayed(0, 0);
		}
	}

	public synchronized void stopBeep() {
		MarketLog.w("[PRITEDEX]BeepCallNotification", "stopBeep : isUsed: " + this.beeping);

		this.beeping = false;
	}

	public synchronized boolean isBeeping() {
		return this.beeping;
	}

	protected void playBeepTone() {
		if (toneGenerator != null)
			toneGenerator.playTone(ToneGenerator.TONE_PROP_ACK, 100);
	}

}
