// Stand-in for the Baidu search SDK (not served): a reverse lookup answers, on the main thread, with
// the address of the nearest place of the place file beside the search stand-ins (see
// core/Places) within 5 km of the point, or RESULT_NOT_FOUND when none is that near.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class GeoCoder {
    private static final double MAX_METERS = 5000;

    private OnGetGeoCoderResultListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    List<Places.Place> near = Places.nearest(option.location, MAX_METERS);
                    ReverseGeoCodeResult result = new ReverseGeoCodeResult(option.location,
                            near.isEmpty() ? null : near.get(0).address());
                    if (near.isEmpty()) {
                        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                    }
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
