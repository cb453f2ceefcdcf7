// Stand-in for the Baidu map/location SDK (not served; the real client asks Baidu's location
// service). This one reads the platform's last known position (GPS, then network) and reports it
// to the listeners, or a TypeServerError fix when there is none or no permission. The address
// (city, district, street, number), the location description ("near <place>") and the nearby places
// (up to five within 1 km, nearest first), where the option asks for them, come from the place file
// of the search stand-ins (com/baidu/mapapi/search/core/Places): the nearest place within 5 km.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public synchronized void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized void start() {
        started = true;
        requestLocation();
    }

    public synchronized void stop() {
        started = false;
    }

    /** Reports a fix to the listeners (on the main thread); 0 when it was asked for. */
    public int requestLocation() {
        synchronized (this) {
            if (!started) {
                return 1;
            }
        }
        final BDLocation location = locate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<BDLocationListener> copy;
                synchronized (LocationClient.this) {
                    copy = new ArrayList<BDLocationListener>(listeners);
                }
                for (BDLocationListener l : copy) {
                    l.onReceiveLocation(location);
                }
            }
        });
        return 0;
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        if (manager != null) {
            try {
                last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (last == null) {
                    last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            } catch (SecurityException | IllegalArgumentException e) {
                last = null;
            }
        }
        if (last == null) {
            result.setLocType(BDLocation.TypeServerError);
            return result;
        }
        result.setLocType(LocationManager.GPS_PROVIDER.equals(last.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        result.setLatitude(last.getLatitude());
        result.setLongitude(last.getLongitude());
        result.setRadius(last.getAccuracy());
        result.setSpeed(last.getSpeed());
        LatLng point = new LatLng(last.getLatitude(), last.getLongitude());
        List<Places.Place> near = Places.nearest(point, 5000);
        if (!near.isEmpty()) {
            Places.Place place = near.get(0);
            if (option.isNeedAddress) {
                result.setCity(place.city);
                result.setDistrict(place.district);
                result.setStreet(place.street);
                result.setStreetNumber(place.number);
                result.setAddrStr(place.city + ", " + place.address());
            }
            if (option.isNeedLocationDescribe) {
                result.setLocationDescribe("near " + place.name);
            }
        }
        if (option.isNeedLocationPoiList) {
            List<Poi> pois = new ArrayList<Poi>();
            for (Places.Place place : Places.nearest(point, 1000)) {
                if (pois.size() < 5) {
                    pois.add(new Poi(place.uid, place.name, 1.0 / (1 + Places.distance(point, place.location))));
                }
            }
            result.setPoiList(pois);
        }
        return result;
    }
}
