/*
 * Tracks whether this object holds transient audio focus on the in-call stream that Compatibility
 * picks, so repeated focus or unFocus calls reach AudioManager only once per change. init must be
 * called with the AudioManager before focus or unFocus, because both use it.
 */
package com.pritedex.android.media;

import android.media.AudioManager;

import com.pritedex.android.log.MarketLog;
import com.pritedex.android.utils.Compatibility;

public class AudioFocusWrapper {
	private boolean focused = false;
	
	private AudioManager audioManager = null;
	/**
	 * Focus changes from the system are only logged. focused is not updated here, so it reflects
	 * only this object's own requests.
	 */
	private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			MarketLog.d("[PRITEDEX]AudioFocusWrapper", "Focus changed:" + focusChange + " isMusicActive:" + audioManager.isMusicActive());
		}
	};
	
	public void init(AudioManager audioManager) {
		this.audioManager = audioManager;
	}
	
	public synchronized void focus() {
		MarketLog.w("[PRITEDEX]AudioFocusWrapper", " focus" + ", isFocused " + focused + " isMusicActive " + audioManager.isMusicActive());
		if(!focused) {
			audioManager.requestAudioFocus(focusListener, Compatibility.getInCallStream(), AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			focused = true;
		}
	}
	
	public synchronized void unFocus() {
		MarketLog.i("[PRITEDEX]AudioFocusWrapper", " unFocus" + ", isFocused " + focused + " isMusicActive " + audioManager.isMusicActive());
		if(focused) {
			audioManager.abandonAudioFocus(focusListener);
			focused = false;				
		}
	}	
}
