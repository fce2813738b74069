/*
 * Holds a fixed table of city codes and names and answers lookups by code or by name. The
 * constructor copies the CITIES rows once into an insertion-ordered map, so lookups and getCities
 * walk the cities in table order.
 */
package com.evlanix.district;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cities the app knows, keyed by their administrative division code (GB/T 2260): the
 * municipalities, the provincial capitals and the other large cities.
 */
public class CityData {
    /**
     * Each row is {Integer code, String name}; the constructor casts element 0 to Integer and
     * element 1 to String, so a row of another shape throws ClassCastException when an instance is
     * built.
     */
    private static final Object[][] CITIES = {
            {110100, "北京市"}, {120100, "天津市"}, {310100, "上海市"}, {500100, "重庆市"},
            {130100, "石家庄市"}, {140100, "太原市"}, {150100, "呼和浩特市"}, {210100, "沈阳市"},
            {210200, "大连市"}, {220100, "长春市"}, {230100, "哈尔滨市"}, {320100, "南京市"},
            {320200, "无锡市"}, {320500, "苏州市"}, {330100, "杭州市"}, {330200, "宁波市"},
            {340100, "合肥市"}, {350100, "福州市"}, {350200, "厦门市"}, {360100, "南昌市"},
            {370100, "济南市"}, {370200, "青岛市"}, {410100, "郑州市"}, {420100, "武汉市"},
            {430100, "长沙市"}, {440100, "广州市"}, {440300, "深圳市"}, {440600, "佛山市"},
            {441900, "东莞市"}, {450100, "南宁市"}, {460100, "海口市"}, {460200, "三亚市"},
            {510100, "成都市"}, {510700, "绵阳市"}, {511100, "乐山市"}, {520100, "贵阳市"},
            {530100, "昆明市"}, {540100, "拉萨市"}, {610100, "西安市"}, {620100, "兰州市"},
            {630100, "西宁市"}, {640100, "银川市"}, {650100, "乌鲁木齐市"},
    };

    /** In table order, keyed by id. */
    protected final Map<Integer, CityItem> mCitiesById = new LinkedHashMap<Integer, CityItem>();

    public CityData() {
        for (Object[] city : CITIES) {
            // A repeated code would keep the later name at its first position, since re-putting a
            // key does not change a LinkedHashMap's order.
            mCitiesById.put((Integer) city[0], new CityItem((Integer) city[0], (String) city[1]));
        }
    }

    /**
     * @return null for an unknown id
     */
    public CityItem getCityById(int cityId) {
        return mCitiesById.get(cityId);
    }

    /**
     * @return the city's full name, or null for an unknown id
     */
    public String getNameById(int cityId) {
        CityItem item = getCityById(cityId);
        return item == null ? null : item.getName();
    }

    /**
     * Matches the full name or the name without the trailing "市", so "成都" and "成都市" both find
     * 成都市.
     * 
     * @return null if cityName is null or unknown
     */
    public CityItem getCityByName(String cityName) {
        if (cityName == null)
            return null;
        // The trimmed input and each stored name both go through removeCitySuffix, so like forms
        // are compared; the scan is linear and the first match in table order wins.
        String shortName = DistrictManager.removeCitySuffix(cityName.trim());
        for (CityItem item : mCitiesById.values()) {
            if (DistrictManager.removeCitySuffix(item.getName()).equals(shortName))
                return item;
        }
        return null;
    }

    public Collection<CityItem> getCities() {
        // A read-only view of the map's values, not a copy, so callers cannot add or remove cities
        // through it.
        return Collections.unmodifiableCollection(mCitiesById.values());
    }
}
