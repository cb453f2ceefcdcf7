/*
 * Reads positions straight from Android's LocationManager across every enabled provider. The
 * constructor registers one shared listener on each provider through requestUpdates, and provider
 * enable or disable events repeat that registration and refresh the provider list. getBestLocation
 * scans the same list for the tightest last-known fix, which is also what the callback receives on
 * every change. stopUpdates removes the listener from all providers.
 */
package com.sellelor.uc.base.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.List;

public class GpsLocator {
	private static final String TAG = "GpsLocator";
	private Context context;
	private LocationManager locationManager;
	/**
	 * Enabled providers from the latest requestUpdates call, refreshed when providers turn on or
	 * off; getBestLocation iterates this list.
	 */
	List<String> providers;
	private GpsCallback callback;
	
	public GpsLocator(Context context) {
		this.context = context;
		this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
		this.requestUpdates();
	}
	
	/**
	 * 选取最好的location
	 * @return 无可用位置时为null，缺少定位权限时为空Location
	 */
	public Location getBestLocation() {
		Location best = null;
		
		for (String provider : this.providers) {
			Location loc = null;
			if (provider != null) {
				// check permission
				if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED &&
						ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION)
								!= PackageManager.PERMISSION_GRANTED) {
					return new android.location.Location("");
				}
				loc = locationManager.getLastKnownLocation(provider);
			}
			
			if (best == null) {
				best = loc;
			} else if (loc != null) {
				// A smaller accuracy means a tighter radius: for example, a network fix at 30 and
				// a GPS fix at 8 yield the GPS fix, and a null fix never replaces one already
				// found.
				if (loc.getAccuracy() < best.getAccuracy()) {
					best = loc;
				}
			}
		}
		
		return best;
	}

	/**
	 * Initialised with the field, before the constructor body runs, so it already exists when the
	 * constructor calls requestUpdates.
	 */
	LocationListener locationListener = new LocationListener() {

		@Override
		public void onProviderEnabled(String provider) {
			Log.i(TAG, "onProviderEnabled provider: " + provider);
            requestUpdates();
		}
		
		@Override
		public void onProviderDisabled(String provider) {
			Log.i(TAG, "onProviderDisabled provider: " + provider);
			requestUpdates();
		}
		
		@Override
		public void onLocationChanged(Location location) {
			if (callback != null) {
				// The changed location itself is ignored; the callback gets the best fix across
				// all providers instead.
				callback.onLocation(getBestLocation());
			}
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (status != LocationProvider.AVAILABLE) {
				Log.i(TAG, "onStatusChanged provider: " + provider + " UNAVAILABLE");
			}
		}
	};
	
	private void requestUpdates() {
		this.providers = locationManager.getProviders(true);
		if (this.providers != null && this.providers.size() > 0) {
			for (String provider : providers) {
				Log.e(TAG, "use provider: " + provider);
                // Asks for updates every 3000 ms or every 1 m moved; registering the same listener
                // again replaces its earlier request on that provider.
                if (locationListener != null) {
                    // check permission
                    if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED && ActivityCompat
                            .checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        // A missing permission stops registration for this provider and for all
                        // the providers after it.
                        return;
                    }
                    // update interval:3s.
                    locationManager.requestLocationUpdates(provider, 3000, 1, locationListener);
                }
			}
		} else {
			Log.e(TAG, "UC: GpsClient -> no provider!");
		}
	}
	
	public void stopUpdates() {
		this.locationManager.removeUpdates(this.locationListener);
	}

	public void setCallback(GpsCallback callback) {
		this.callback = callback;
	}

	public interface GpsCallback {
		public void onLocation(Location location);
	}
}
