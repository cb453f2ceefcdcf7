package com.pritedex.android.utils;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.pritedex.android.EasiioApplication;
import com.pritedex.android.log.MarketLog;
import com.pritedex.android.media.EasiioMediaManager;

/**
 * Follows the bluetooth headset and its SCO audio link, and tells the media manager when the
 * headset comes or goes.
 */
public class BluetoothAPIWrapper {
    private static final String TAG = "[PRITEDEX]BluetoothAPIWrapper";
    private AudioManager audioManager;
    private EasiioMediaManager mediaManager;
    private Context context;
    private volatile boolean headsetConnected = false;
    private volatile boolean audioConnected = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                headsetConnected = state == BluetoothProfile.STATE_CONNECTED;
                MarketLog.i(TAG, "headset connected = " + headsetConnected);
                if (mediaManager != null) {
                    mediaManager.notifyBluetoothRouteChanged(headsetConnected);
                }
            } else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
                audioConnected = state == AudioManager.SCO_AUDIO_STATE_CONNECTED;
                MarketLog.i(TAG, "sco audio connected = " + audioConnected);
            }
        }
    };

    public void init(AudioManager audioManager, EasiioMediaManager mediaManager) {
        this.audioManager = audioManager;
        this.mediaManager = mediaManager;
        this.context = EasiioApplication.getContextEasiio();
        if (context != null) {
            IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            try {
                context.registerReceiver(receiver, filter);
            } catch (Exception e) {
                MarketLog.w(TAG, "registerReceiver failed: " + e.toString());
            }
        }
    }

    public void destroy() {
        if (context != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
            }
            context = null;
        }
        setBluetoothOn(false);
        mediaManager = null;
    }

    public boolean bluetoothHeadsetConnected() {
        return headsetConnected;
    }

    public boolean audioConnected() {
        return audioConnected;
    }

    /**
     * Starts or stops the SCO link that carries call audio to the headset.
     */
    public void setBluetoothOn(boolean on) {
        if (audioManager == null) {
            return;
        }
        try {
            if (on) {
                audioManager.startBluetoothSco();
                audioManager.setBluetoothScoOn(true);
            } else {
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
            }
        } catch (Exception e) {
            MarketLog.w(TAG, "setBluetoothOn(" + on + ") failed: " + e.toString());
        }
    }
}
