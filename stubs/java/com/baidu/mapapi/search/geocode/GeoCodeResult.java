// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.geocode.GeoCodeResult (address -> point).
// The app never asks for forward geocoding, so nothing produces one.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
