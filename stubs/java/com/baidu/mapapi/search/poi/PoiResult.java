// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.poi.PoiResult: one page of found places.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
    private final List<PoiInfo> mPois;
    private final int mTotalPoiNum;

    PoiResult(List<PoiInfo> pois, int totalPoiNum) {
        mPois = pois;
        mTotalPoiNum = totalPoiNum;
    }

    /** The places of the requested page; null when nothing was found. */
    public List<PoiInfo> getAllPoi() {
        return mPois;
    }

    /** Matches over all pages. */
    public int getTotalPoiNum() {
        return mTotalPoiNum;
    }
}
