// Stand-in for the Baidu map/location SDK (not served; the real search asks Baidu's place
// service). This one answers from the place file beside the search stand-ins (see
// core/Places): a city search finds the places of that city whose name holds the keyword, ten a
// page (pageNum from 0); none is RESULT_NOT_FOUND. The result comes on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiSearch {
    private static final int PAGE_SIZE = 10;

    private OnGetPoiSearchResultListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        final OnGetPoiSearchResultListener l = listener;
        if (option == null || l == null) {
            return false;
        }
        final PoiResult result = new PoiResult();
        List<Places.Place> found = Places.search(option.city, option.keyword);
        for (int i = option.pageNum * PAGE_SIZE; i >= 0 && i < found.size() && i < (option.pageNum + 1) * PAGE_SIZE; i++) {
            result.getAllPoi().add(found.get(i).toPoiInfo());
        }
        result.error = result.getAllPoi().isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onGetPoiResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
