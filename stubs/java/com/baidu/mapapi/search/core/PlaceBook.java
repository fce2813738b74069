// Not part of the Baidu SDK: the small place list that the stand-in GeoCoder and PoiSearch answer
// from (a few named places in each city the backend stand-in seeds, around its sites; BD09 coordinates).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public final class PlaceBook {
    /** A point farther than this from every place is outside the stand-in's city. */
    public static final double MAX_REVERSE_DISTANCE = 50000;

    // name, address, latitude, longitude, city
    private static final Object[][] PLACES = {
            {"天安门", "北京市东城区东长安街", 39.915119, 116.403963, "北京市"},
            {"王府井百货大楼", "北京市东城区王府井大街255号", 39.917600, 116.417800, "北京市"},
            {"北京西站", "北京市丰台区莲花池东路118号", 39.901300, 116.328400, "北京市"},
            {"北京南站", "北京市丰台区永外大街车站路12号", 39.871300, 116.385300, "北京市"},
            {"北京大学", "北京市海淀区颐和园路5号", 39.992900, 116.316500, "北京市"},
            {"清华大学", "北京市海淀区双清路30号", 40.009000, 116.333500, "北京市"},
            {"中关村广场", "北京市海淀区中关村大街", 39.983800, 116.316000, "北京市"},
            {"国家体育场", "北京市朝阳区国家体育场南路1号", 39.998500, 116.403400, "北京市"},
            {"三里屯太古里", "北京市朝阳区三里屯路19号", 39.938000, 116.461000, "北京市"},
            {"国贸商城", "北京市朝阳区建国门外大街1号", 39.909500, 116.459500, "北京市"},
            {"春熙路", "成都市锦江区春熙路", 30.657000, 104.080000, "成都市"},
            {"远洋太古里", "成都市锦江区中纱帽街8号", 30.654500, 104.083500, "成都市"},
            {"东大街", "成都市锦江区东大街", 30.650500, 104.089000, "成都市"},
            {"天府广场", "成都市青羊区人民南路一段86号", 30.659800, 104.065700, "成都市"},
            {"宽窄巷子", "成都市青羊区长顺上街127号", 30.668000, 104.053000, "成都市"},
            {"人民公园", "成都市青羊区少城路12号", 30.660500, 104.057500, "成都市"},
            {"解放碑", "重庆市渝中区民族路", 29.557000, 106.577000, "重庆市"},
            {"洪崖洞", "重庆市渝中区嘉陵江滨江路88号", 29.562500, 106.578500, "重庆市"},
            {"西湖", "杭州市西湖区龙井路1号", 30.246000, 120.150000, "杭州市"},
            {"武林广场", "杭州市下城区武林广场", 30.273000, 120.164000, "杭州市"},
    };

    private PlaceBook() {
    }

    private static PoiInfo place(int i) {
        PoiInfo info = new PoiInfo();
        info.uid = "standin-poi-" + (i + 1);
        info.name = (String) PLACES[i][0];
        info.address = (String) PLACES[i][1];
        info.city = (String) PLACES[i][4];
        info.location = new LatLng((Double) PLACES[i][2], (Double) PLACES[i][3]);
        return info;
    }

    /**
     * Fresh copies of the places whose name contains the keyword, in list order. An empty city
     * matches any; otherwise the city names must contain one another ("北京" matches "北京市").
     */
    public static List<PoiInfo> search(String city, String keyword) {
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        if (keyword == null || keyword.trim().length() == 0) {
            return found;
        }
        String c = city == null ? "" : city.trim();
        for (int i = 0; i < PLACES.length; i++) {
            String placeCity = (String) PLACES[i][4];
            if (c.length() > 0 && !placeCity.contains(c) && !c.contains(placeCity)) {
                continue;
            }
            if (((String) PLACES[i][0]).contains(keyword.trim())) {
                found.add(place(i));
            }
        }
        return found;
    }

    /** A fresh copy of the place nearest to the point, or null if none is within MAX_REVERSE_DISTANCE. */
    public static PoiInfo nearest(LatLng point) {
        PoiInfo best = null;
        double bestDistance = MAX_REVERSE_DISTANCE;
        for (int i = 0; i < PLACES.length; i++) {
            PoiInfo info = place(i);
            double d = DistanceUtil.getDistance(point, info.location);
            if (d <= bestDistance) {
                best = info;
                bestDistance = d;
            }
        }
        return best;
    }
}
