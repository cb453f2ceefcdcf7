/*
 * Decides where call or test audio plays: the earpiece (ROUTE_INTERNAL), the speaker or a
 * Bluetooth headset, and reacts to wired headset plugs. startAudio raises the mode and picks a
 * first route. The route and toggle methods, and the headset and Bluetooth events, all switch
 * routes through setAudioRoute. setAudioRoute drives AudioManager and BluetoothAPIWrapper,
 * reapplies the platform audio mode and reports an AudioState to the IPBXCallback. stopAudio
 * returns to the earpiece, and destroy tears everything down; the synchronized methods share
 * callMode and currentRoute.
 */
package com.pritedex.android.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.pritedex.android.EasiioApplication;
import com.pritedex.android.log.MarketLog;
import com.pritedex.android.sip.service.IPBXCallback;
import com.pritedex.android.sip.service.PBXProxy;
import com.pritedex.android.utils.BluetoothAPIWrapper;
import com.pritedex.android.utils.Compatibility;

public class EasiioMediaManager {

	public static final int MODE_DETACHED = 0;
	public static final int MODE_TEST_SPEAKER = 1;
	public static final int MODE_TEST_INTERNAL = 2;
	public static final int MODE_IN_CALL = 3;
	public static final int ROUTE_INTERNAL = 0;
	public static final int ROUTE_SPEAKER = 1;
	public static final int ROUTE_BLUETOOTH = 2;

	
	private int callMode = MODE_DETACHED;

	private IPBXCallback routeCallback;

	private AudioManager audioManager;
	private AudioFocusWrapper focusWrapper;
	private BluetoothAPIWrapper bluetoothWrapper;
	private HeadsetReceiver headsetReceiver;
	/**
	 * Holds the last route that setAudioRoute applied or that getAudioState or startAudio
	 * detected. It starts at 0, ROUTE_INTERNAL, and can lag the real device state until one of
	 * those methods runs.
	 */
	private int currentRoute;

	public static final String getModeTag(int value) {
		if (value == MODE_DETACHED) {
			return "MODE_DETACHED";
		} else if (value == MODE_IN_CALL) {
			return "MODE_IN_CALL";
		} else  if (value == MODE_TEST_INTERNAL) {
			return "MODE_TEST_INTERNAL";
		} else if (value == MODE_TEST_SPEAKER){
			return "MODE_TEST_SPEAKER";
		}
		return  "MODE_UNDEFINED";
	}

	public static final String getRouteTag(int value) {
		if (value == ROUTE_INTERNAL) {
			return "ROUTE_INTERNAL";
		} else if (value == ROUTE_SPEAKER) {
			return "ROUTE_SPEAKER";
		} else if (value == ROUTE_BLUETOOTH) {
			return "ROUTE_BLUETOOTH";
		}
		return "ROUTE_UNDEFINED";
	}

	/**
	 * Needs PBXProxy to already hold a context. The headset receiver is registered before
	 * routeCallback is set, but callMode is still MODE_DETACHED at that point, so an early plug
	 * broadcast neither re-routes nor notifies.
	 */
	public EasiioMediaManager(IPBXCallback routeCallback) {
		MarketLog.i("[PRITEDEX]EasiioMediaManager", "create()");
		
		callMode = MODE_DETACHED;
		
		
		audioManager = (AudioManager) PBXProxy.getInstance().getPBXContext().getSystemService(Context.AUDIO_SERVICE);
		audioManager.setParameters("noise_suppression=auto;");
		
		
		if (audioManager.isSpeakerphoneOn()) {
			MarketLog.e("[PRITEDEX]EasiioMediaManager", "Constructor:Speaker is ON");
		}
		
		bluetoothWrapper = new BluetoothAPIWrapper();
		bluetoothWrapper.init(audioManager, this);


		focusWrapper = new AudioFocusWrapper();
		focusWrapper.init(audioManager);
		
		headsetReceiver = new HeadsetReceiver();
		PBXProxy.getInstance().getPBXContext().registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		
		this.routeCallback = routeCallback;
	}

	public void changeAudioMuteState(boolean state) {
    	MarketLog.i("[PRITEDEX]EasiioMediaManager", "changeAudioMuteState state = " + state);
		audioManager.setMicrophoneMute(state);
		notifyAudioRouteChanged();
	}
	
	/**
	 * Muting runs before bluetoothWrapper is destroyed, because the notification it triggers reads
	 * Bluetooth state through the wrapper. After this the wrappers are null, so no other method
	 * may be called on this instance.
	 */
	public synchronized void destroy() {
		MarketLog.i("[PRITEDEX]EasiioMediaManager", "destroy()");
		
		stopAudio();

		changeAudioMuteState(true);

		bluetoothWrapper.destroy();
		bluetoothWrapper = null;

		if (headsetReceiver != null) {
			PBXProxy.getInstance().getPBXContext().unregisterReceiver(headsetReceiver);
			headsetReceiver = null;
		}
		callMode = MODE_DETACHED;

		focusWrapper = null;
		routeCallback = null;
	}

	/**
	 * Speaker wins over Bluetooth, and Bluetooth counts only when the headset is connected and its
	 * audio link is up. Everything else reports ROUTE_INTERNAL, including a plugged-in wired
	 * headset.
	 */
	private int detectCurrentRoute() {
		int route = ROUTE_INTERNAL;

		if (audioManager.isSpeakerphoneOn()) {
			route = ROUTE_SPEAKER;
		} else if (bluetoothWrapper.bluetoothHeadsetConnected() && bluetoothWrapper.audioConnected()) {
			route = ROUTE_BLUETOOTH;
		} else {
			if(headsetReceiver.isConnected()){

			}else{
				route = ROUTE_INTERNAL;
			}

		}
		return route;
	}

	/**
	 * Besides building the snapshot, this refreshes currentRoute from the detected route.
	 * speakerEnabled is the opposite of the wired headset flag, because setAudioRoute refuses the
	 * speaker while a headset is plugged in.
	 */
	public synchronized AudioState getAudioState() {
		int currentRoute = detectCurrentRoute();

		if (this.currentRoute != currentRoute) {
			this.currentRoute = currentRoute;
		}

		AudioState audioState = new AudioState();
		audioState.setMute(audioManager.isMicrophoneMute());
		audioState.setBluetooth(this.currentRoute == ROUTE_BLUETOOTH);
		audioState.setBluetoothEnabled(bluetoothWrapper.bluetoothHeadsetConnected());
		audioState.setSpeaker(this.currentRoute == ROUTE_SPEAKER);
		audioState.setSpeakerEnabled(!headsetReceiver.isConnected());
		audioState.setHeadset(headsetReceiver.isConnected());

		return audioState;
	}


	
	private synchronized void notifyAudioRouteChanged() {
		AudioState audioState = getAudioState();
		MarketLog.d("[PRITEDEX]EasiioMediaManager", "notifyRouteChanged(), audioState : " + audioState);

		// Callback exceptions are caught and logged, so a failing listener cannot abort the route
		// change that led to the notification.
		try {
			if (routeCallback != null) {
				routeCallback.on_audio_route_changed(audioState);
			}
		} catch (Throwable e) {
			MarketLog.e("[PRITEDEX]EasiioMediaManager", "notifyRouteChanged(), general callback notification exception", e);
		}
	}

	/**
	 * On API 11 and up, the in-call mode comes from EasiioApplication.getAudioMode, after a reset
	 * to MODE_NORMAL on the two devices Compatibility names. Leaving a call sets MODE_NORMAL.
	 */
	private void applyAudioMode(boolean setCallMode) {
		int manufacturerCode = Compatibility.getManufacturerCode();
		int apiLevel = Compatibility.getApiLevel();
		MarketLog.d("[PRITEDEX]EasiioMediaManager", "Settings audio mode " + "inCall : " + setCallMode + ", manufacturerCode : " + manufacturerCode
				+ ", apiLevel : " + apiLevel);

		// Below API 11, Sony before API 8 gets the requested mode and returns. Makers other than
		// Motorola and Samsung pass through MODE_IN_CALL, and every other path ends in MODE_NORMAL
		// whatever setCallMode is.
		if (apiLevel < 11) {
			if (manufacturerCode != Compatibility.MANUFACTURER_MOTOROLA && manufacturerCode != Compatibility.MANUFACTURER_SAMSUNG) {
				if (manufacturerCode == Compatibility.MANUFACTURER_SONY && apiLevel < 8) {
					audioManager.setMode(setCallMode ? AudioManager.MODE_IN_CALL : AudioManager.MODE_NORMAL);
					return;
				}
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			}
			audioManager.setMode(AudioManager.MODE_NORMAL);
		} else {
			
			if(Compatibility.isMotorolaDroidXT907() || Compatibility.isHtcOne()){
				audioManager.setMode(AudioManager.MODE_NORMAL);

			}
				

			if (setCallMode) {
				int audioMode = EasiioApplication.getAudioMode();
				MarketLog.w("[PRITEDEX]EasiioMediaManager", "setAudioMode audioMode = " + audioMode);
				audioManager.setMode(audioMode);
			} else{
				audioManager.setMode(AudioManager.MODE_NORMAL);

			}
		}
	}

	/**
	 * Acts only during MODE_IN_CALL. It reports the new state first. Then, if a headset connected
	 * and audio is not already on Bluetooth, it moves the call to Bluetooth; a disconnect only
	 * notifies.
	 */
	public synchronized void notifyBluetoothRouteChanged(boolean connected) {
		if (callMode == MODE_IN_CALL) {
			notifyAudioRouteChanged();
			MarketLog.d("[PRITEDEX]EasiioMediaManager", "notifyBluetoothRouteChanged(), current : " + getRouteTag(currentRoute));

			int currentRoute = detectCurrentRoute();

			if (connected && currentRoute != ROUTE_BLUETOOTH) {
				if (bluetoothWrapper.bluetoothHeadsetConnected()) {
					setAudioRoute(ROUTE_BLUETOOTH, false);
				}
			}
		}
	}

	/**
	 * Every route switch goes through here. A speaker request while a wired headset is plugged in
	 * becomes ROUTE_INTERNAL. The speakerphone and Bluetooth are set so that only the target is
	 * on; the audio mode is then reapplied, and listeners are notified last so they see the final
	 * state.
	 */
	private synchronized void setAudioRoute(int route, boolean unmuteMic) {
		MarketLog.i("[PRITEDEX]EasiioMediaManager", "setAudioRoute() " + "current : " + getRouteTag(currentRoute) + " new : " + getRouteTag(route));
		if (route == ROUTE_SPEAKER && headsetReceiver.isConnected()) {
			MarketLog.w("[PRITEDEX]EasiioMediaManager", "setAudioRoute(), trying to set route to Speaker, while headset connected, aborting");
			route = ROUTE_INTERNAL;
		}

		currentRoute = route;

		if (unmuteMic) {
			audioManager.setMicrophoneMute(false);
		}

		switch (route) {
			case ROUTE_INTERNAL:
				audioManager.setSpeakerphoneOn(false);
				bluetoothWrapper.setBluetoothOn(false);
				break;
			case ROUTE_SPEAKER:
				bluetoothWrapper.setBluetoothOn(false);
				audioManager.setSpeakerphoneOn(true);
				break;
			case ROUTE_BLUETOOTH:
				audioManager.setSpeakerphoneOn(false);
				bluetoothWrapper.setBluetoothOn(true);
				break;
		}

		applyAudioMode(true);
		notifyAudioRouteChanged();
	}

	/**
	 * During a call, plugging in a wired headset moves audio to ROUTE_INTERNAL unless Bluetooth is
	 * active, and unplugging only notifies. After a plug, listeners are notified twice: once
	 * inside setAudioRoute and once here.
	 */
	public synchronized void notifyHeadsetRouteChanged(boolean connected) {
		if (callMode == MODE_IN_CALL) {
			int currentRoute = detectCurrentRoute();


			if (connected && currentRoute != ROUTE_BLUETOOTH) {

				setAudioRoute(ROUTE_INTERNAL, false);
			}
			notifyAudioRouteChanged();
			MarketLog.d("[PRITEDEX]EasiioMediaManager", "notifyHeadsetRouteChanged(), current : " + getRouteTag(this.currentRoute) + ", connected : "
					+ connected);
		}
	}

	public synchronized void reSetCurrentAudioRoute() {
		int currentRoute = detectCurrentRoute();
		setAudioRoute(currentRoute, false);
	}

	public synchronized void routeBluetooth() {
		if (bluetoothWrapper.bluetoothHeadsetConnected()) {
			int currentRoute = detectCurrentRoute();
			MarketLog.d("[PRITEDEX]EasiioMediaManager", "routeBluetooth(), current : " + getRouteTag(currentRoute));

			if (currentRoute != ROUTE_BLUETOOTH) {
				setAudioRoute(ROUTE_BLUETOOTH, false);
			}
		} else {
			MarketLog.w("[PRITEDEX]EasiioMediaManager", "routeBluetooth(), route bluetooth, when BT is not connected, ignoring");
		}
	}



	public synchronized void routeInternal() {
		int currentRoute = detectCurrentRoute();
		MarketLog.d("[PRITEDEX]EasiioMediaManager", "routeInternal(), current : " + getRouteTag(currentRoute));
		if (currentRoute != ROUTE_INTERNAL) {


			setAudioRoute(ROUTE_INTERNAL, false);
		}
	}

	public synchronized void routeSpeaker() {
		if (headsetReceiver.isConnected()) {
			MarketLog.w("[PRITEDEX]EasiioMediaManager", "routeSpeaker(), route speaker event when headset connecting, aborting request");
			return;
		}

		int currentRoute = detectCurrentRoute();
		MarketLog.d("[PRITEDEX]EasiioMediaManager", "routeSpeaker(), current : " + getRouteTag(currentRoute));
		if (currentRoute != ROUTE_SPEAKER) {


			if (!headsetReceiver.isConnected()) {
				setAudioRoute(ROUTE_SPEAKER, false);
			}
		}

	}

	/**
	 * Only a higher mode value takes effect. For example, TEST_SPEAKER 1 to IN_CALL 3 proceeds,
	 * but IN_CALL 3 to TEST_SPEAKER 1 is ignored until stopAudio resets the mode to MODE_DETACHED
	 * 0. Audio focus is requested last, after the route is set.
	 */
	public synchronized void startAudio(int newMode) {
		

		if (newMode != callMode) {
			
			MarketLog.d("[PRITEDEX]EasiioMediaManager", "startAudio(), TRY " + getModeTag(callMode) + "->" + getModeTag(newMode));
		}

		if (newMode > callMode) {
			MarketLog.e("[PRITEDEX]EasiioMediaManager", "[PRITEDEX]EasiioMediaManager: startAudio(): " + getModeTag(newMode));

			callMode = newMode;
			applyAudioMode(true);

			// Test modes set the voice call stream to its maximum volume (flag 0 shows no volume
			// UI) and pick a fixed route.
			if (callMode == MODE_TEST_SPEAKER) {
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
				setAudioRoute(ROUTE_SPEAKER, false);
			} else if (callMode == MODE_TEST_INTERNAL) {
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
				setAudioRoute(ROUTE_INTERNAL, false);
			} else if (callMode == MODE_IN_CALL) {
				currentRoute = detectCurrentRoute();
				MarketLog.d("[PRITEDEX]EasiioMediaManager", "startAudio(), initial route : " + getRouteTag(currentRoute));

				if (bluetoothWrapper.bluetoothHeadsetConnected()) {
					routeBluetooth();
				} else {
					setAudioRoute(ROUTE_INTERNAL, false);
				}
			}

			focusWrapper.focus();
		}
	}

	/**
	 * callMode is cleared before re-routing, so later headset and Bluetooth events no longer
	 * change the route. The route goes back to internal with the microphone unmuted, then focus is
	 * released, then the mode returns to MODE_NORMAL.
	 */
	public synchronized void stopAudio() {
		MarketLog.i("[PRITEDEX]EasiioMediaManager", "stopAudio()" + " mode : " + getModeTag(callMode));

		if (callMode != MODE_DETACHED) {
			MarketLog.e("[PRITEDEX]EasiioMediaManager", "[PRITEDEX]EasiioMediaManager: stopAudio()");
			callMode = MODE_DETACHED;

			setAudioRoute(ROUTE_INTERNAL, true);
			focusWrapper.unFocus();
			applyAudioMode(false);


		}
	}


	/**
	 * Bluetooth goes to ROUTE_INTERNAL, and any other route, including the speaker, goes to
	 * Bluetooth. Unlike routeBluetooth, this does not first check that a headset is connected.
	 */
	public synchronized void toggleBluetooth() {
		int currentRoute = detectCurrentRoute();
		MarketLog.d("[PRITEDEX]EasiioMediaManager", "toggleBluetooth(), current : " + getRouteTag(currentRoute));
		int newRoute = currentRoute == ROUTE_BLUETOOTH ? ROUTE_INTERNAL : ROUTE_BLUETOOTH;
		setAudioRoute(newRoute, false);
	}


	
	/**
	 * The speaker goes to ROUTE_INTERNAL, and any other route, including Bluetooth, goes to the
	 * speaker. Ignored while a wired headset is plugged in.
	 */
	public synchronized void toggleSpeaker() {
		if (headsetReceiver.isConnected()) {
			MarketLog.w("[PRITEDEX]EasiioMediaManager", "toggleSpeaker(), toggle speaker event when headset connecting, strange issue");
			return;
		}

		int currentRoute = detectCurrentRoute();
		MarketLog.d("[PRITEDEX]EasiioMediaManager", "toggleSpeaker(), current : " + getRouteTag(currentRoute));
		int newRoute = currentRoute == ROUTE_SPEAKER ? ROUTE_INTERNAL : ROUTE_SPEAKER;

		setAudioRoute(newRoute, false);
	}
	
	
	/**
	 * connected stays false until the first plug broadcast, and a missing state extra counts as
	 * unplugged (0). Each broadcast calls notifyHeadsetRouteChanged, which re-routes only during a
	 * call.
	 */
	private class HeadsetReceiver extends BroadcastReceiver {
		private boolean connected;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
				int state = intent.getIntExtra("state", 0);
				String headsetName = intent.getStringExtra("name");
				int hasMic = intent.getIntExtra("microphone", 1);

				connected = (state == 1);
				notifyHeadsetRouteChanged(connected);

				MarketLog.i(
						"[PRITEDEX]EasiioMediaManager",
						"HeadsetStateReceiver(), name : " + headsetName + (state == 0 ? ", disconnected" : ", connected")
								+ (hasMic == 0 ? ", without mic" : ", has mic"));


			}
		}

		private boolean isConnected() {
			return connected;
		}
	}
}
