// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.poi.PoiDetailResult. The app never asks
// for place details, so nothing produces one.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
