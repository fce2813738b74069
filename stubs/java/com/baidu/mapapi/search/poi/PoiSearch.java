// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.poi.PoiSearch: keyword search in a city,
// answered from the stand-in place list (places whose name contains the keyword), delivered later
// on the main thread like the SDK's network answer.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceBook;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener mListener;
    private boolean mDestroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    /** Returns false if the request could not be sent (destroyed, or no keyword). */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (mDestroyed || option == null || option.mKeyword == null || option.mKeyword.length() == 0) {
            return false;
        }
        List<PoiInfo> all = PlaceBook.search(option.mCity, option.mKeyword);
        final PoiResult result;
        if (all.isEmpty()) {
            result = new PoiResult(null, 0);
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            int capacity = Math.max(1, option.mPageCapacity);
            int from = Math.min(all.size(), Math.max(0, option.mPageNum) * capacity);
            result = new PoiResult(new ArrayList<PoiInfo>(all.subList(from, Math.min(all.size(), from + capacity))),
                    all.size());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    mListener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    /** Drops the listener; answers still pending are not delivered. */
    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }
}
