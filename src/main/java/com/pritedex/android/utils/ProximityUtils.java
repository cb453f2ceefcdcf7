/*
 * Locks or unlocks the screen in response to proximity. At construction, initialize picks a
 * dimMode: sensor-custom when a proximity sensor and a PowerManager are both found, otherwise
 * no-sensor. In sensor-custom mode the constructor registers ProximityListener, which calls
 * lockScreen or unlockScreen. Both methods act only when their mode mask covers dimMode.
 * Layout-based locking does nothing until setLockerLayout supplies a layout, and destroy
 * unregisters the listener and releases any held wake lock.
 */
package com.pritedex.android.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.pritedex.android.log.MarketLog;
import com.pritedex.android.utils.widgets.ScreenLockerLayout;

import java.lang.reflect.Method;

public class ProximityUtils {
	
	/**
	 * Each mode is a single bit (4, 1, 2), so lock and unlock masks can be combined;
	 * PROXIMITY_DIM_ALL (7) covers every mode.
	 */
	public static final int PROXIMITY_DIM_NO_SENSOR = 4;
	public static final int PROXIMITY_DIM_SENSOR_SCREEN_OFF = 1;
	public static final int PROXIMITY_DIM_SENSOR_CUSTOM = 2;
	public static final int PROXIMITY_DIM_ALL = 7;
	
	private static final String LOG_TAG = "[PRITEDEX]ProximityUtils";
	
	private PowerManager powerManager;
	private SensorManager sensorManager;
	private Sensor proximitySensor;
	private PowerManager.WakeLock wakeLock;
	private ProximityListener sensorListener;
	private ScreenLockerLayout lockerLayout;
	
	private int dimMode = PROXIMITY_DIM_NO_SENSOR;
	
	public ProximityUtils(Context context) {
		initialize(context);
		
		if (dimMode == PROXIMITY_DIM_SENSOR_CUSTOM) {
			sensorListener = new ProximityListener();
			sensorManager.registerListener(sensorListener, proximitySensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		
		ScreenLockerLayout.setRelock(dimMode == PROXIMITY_DIM_NO_SENSOR);
	}
	
	public void destroy() {
		// Unlocking with every mode bit runs first, so the layout is hidden or the wake lock
		// released while the fields are still set.
		unlockScreen(PROXIMITY_DIM_ALL);

		try {
			if (dimMode == PROXIMITY_DIM_SENSOR_CUSTOM) {
				if (sensorManager != null) {
					sensorManager.unregisterListener(sensorListener);
					sensorListener = null;
				}
			}
		} catch (Throwable t) {
			MarketLog.e(LOG_TAG, "proximity.destroy(1):", t);
		}

		powerManager = null;
		sensorManager = null;
		proximitySensor = null;

		try {
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
				wakeLock = null;
			}
		} catch (Throwable t) {
			MarketLog.e(LOG_TAG, "proximity.destroy(2):", t);
		}
	}
	
	public void lockScreen(int mode) {
		// This check proceeds only when mode contains dimMode's bit. With dimMode 2, mode 1 gives
		// 1 & 2 = 0 and returns, while mode 7 gives 7 & 2 = 2 and proceeds.
		if ((mode & dimMode) != dimMode) {
			return;
		}

		try {
			if (dimMode == PROXIMITY_DIM_SENSOR_SCREEN_OFF) {
				if (wakeLock != null && !wakeLock.isHeld()) {
					wakeLock.acquire();
				}
			} else if (dimMode == PROXIMITY_DIM_SENSOR_CUSTOM) {
				if (lockerLayout == null) {
					return;
				}
				lockerLayout.show();

			} else if (dimMode == PROXIMITY_DIM_NO_SENSOR) {
				if (lockerLayout == null) {
					return;
				}

				if (!lockerLayout.isLocked()) {
					// With no sensor, an unlocked layout is shown with LOCK_DELAY_LONG. An already locked
					// layout is shown without a duration.
					lockerLayout.show(ScreenLockerLayout.LOCK_DELAY_LONG);
				} else {
					lockerLayout.show();
				}
			}
		} catch (Throwable t) {
			MarketLog.e(LOG_TAG, "lockScreen:", t);
		}
	}
	
	public void orientationChanged() {
		// Outside wake-lock mode, a locked layout is shown again rather than unlocked. Otherwise
		// wake-lock mode reacquires its lock and the other modes unlock, which does nothing in
		// no-sensor mode because unlockScreen has no branch for it.
		if (dimMode != PROXIMITY_DIM_SENSOR_SCREEN_OFF
				&& lockerLayout != null && lockerLayout.isLocked()) {
			lockScreen(PROXIMITY_DIM_ALL);
			return;
		}

		if (dimMode == PROXIMITY_DIM_SENSOR_SCREEN_OFF) {
			lockScreen(PROXIMITY_DIM_SENSOR_SCREEN_OFF);
		} else {
			unlockScreen(PROXIMITY_DIM_ALL);
		}
	}
	
	public void setLockerLayout(ScreenLockerLayout layout) {
		this.lockerLayout = layout;
	}
	
	public void unlockScreen(int mode) {
		if ((mode & dimMode) != dimMode) {
			return;
		}

		try {
			if (dimMode == PROXIMITY_DIM_SENSOR_SCREEN_OFF) {
				if (wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
				}

			} else if (dimMode == PROXIMITY_DIM_SENSOR_CUSTOM) {
				if (lockerLayout != null) {
					lockerLayout.hide();
				}
			}
		} catch (Throwable t) {
			MarketLog.e(LOG_TAG, "unlockScreen:error:", t);
		}
	}
	
	private void initialize(Context context) {
		MarketLog.d(LOG_TAG, "Initializing proximity");

		try {
			powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			// If sensorManager is null, this line throws, the outer catch logs the error, and
			// dimMode stays no-sensor.
			proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

			if (proximitySensor == null || powerManager == null) {
				return;
			}

			// This is set before the reflection attempt, so a failure there still leaves
			// sensor-custom mode.
			dimMode = PROXIMITY_DIM_SENSOR_CUSTOM;

			try {
				@SuppressWarnings("JavaReflectionMemberAccess")
				Method getSupportedWakeLockFlags = powerManager.getClass().getDeclaredMethod("getSupportedWakeLockFlags");
				int supportedFlags = (Integer) getSupportedWakeLockFlags.invoke(powerManager);
				int desiredFlags = PowerManager.class.getDeclaredField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);

				if ((supportedFlags & desiredFlags) != 0) {
					wakeLock = powerManager.newWakeLock(desiredFlags, "Easiio Proximity Lock");
					// Because the lock is not reference counted, a single release frees it however
					// many times acquire ran.
					wakeLock.setReferenceCounted(false);

					// the custom locker layout is used even when the wake lock is available
					dimMode = PROXIMITY_DIM_SENSOR_SCREEN_OFF;
					dimMode = PROXIMITY_DIM_SENSOR_CUSTOM;
				}
			} catch (Exception e) {
				MarketLog.i(LOG_TAG,
						"Impossible to get power manager supported wake lock flags: "
								+ e.toString());
			}
		} catch (Throwable e) {
			MarketLog.w(LOG_TAG, "Error when evaluating proximity options: " + e.toString());
		}
	}

	private class ProximityListener implements SensorEventListener {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		/**
		 * TYPE_PROXIMITY:
		 * distance：Gets a distance value measured by the proximity sensor in centimeters.
		 */
		@Override
		public void onSensorChanged(SensorEvent event) {
			values = event.values;
			// A reading counts as near when it is in [0, 5) cm and below the sensor's maximum
			// range. For example, 3.0 with a range of 8 locks, while 5.0 unlocks.
			upProximity = values[0] >= 0 && values[0] < PROXIMITY_THRESHOLD &&
					values[0] < event.sensor.getMaximumRange();

			if (upProximity) {
				// These calls pass the mask check only in sensor-custom mode, the only mode in
				// which this listener is registered.
				lockScreen(PROXIMITY_DIM_SENSOR_CUSTOM);
			} else {
				unlockScreen(PROXIMITY_DIM_SENSOR_CUSTOM);
			}
		}

		private static final float PROXIMITY_THRESHOLD = 5.0f;
		private boolean upProximity;
		private float[] values;
	}
}
