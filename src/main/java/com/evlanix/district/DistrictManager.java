/*
 * Keeps one shared city registry and a current city whose id is held in memory and saved in
 * preferences. Name and city lookups go through CityData. getCurrentCity uses the saved id when
 * one is set. Otherwise it takes the city named by the GPS location, or the default city when
 * there is none, and saves that id, so later calls return it without asking GPS again.
 * setCurrentCityById saves an id only when CityData knows it.
 */
package com.evlanix.district;

import com.baidu.location.BDLocation;
import com.evlanix.android.gui.map.Utility;
import com.evlanix.android.preference.PreferenceUtil;

import java.util.Collection;

public class DistrictManager {
    public static final String DEFAULT_CITY_NAME = "成都";
    public static DistrictManager sTheOne = new DistrictManager();
    /**
     * Worked out once at class load by looking up the default name in the shared instance's city
     * data.
     */
    public static final int DEFAULT_CITY_ID = sTheOne.getCityByName(DEFAULT_CITY_NAME).getId();

    /**
     * Preference key under which the current city id is stored as a long.
     */
    private static final String LAST_CHOOSED_CITY_PREF_KEY = "DistrictManager_last_choosed_city_key";

    /**
     * Read from preferences while the instance is built, before mCityData exists;
     * restoreChooseCityId does not touch mCityData, so this order works.
     */
    protected int            mUserChoosedCurrentCityId = restoreChooseCityId();                                // current
                                                                                                               // city
                                                                                                               // choosed
                                                                                                               // by
                                                                                                               // user
                                                                                                               // manually,
                                                                                                               // not
                                                                                                               // the
                                                                                                               // city
                                                                                                               // by
                                                                                                               // gps,
                                                                                                               // -1
                                                                                                               // for
                                                                                                               // not
                                                                                                               // set
    protected CityData       mCityData                 = new CityData();

    /**
     * Not public; callers use the shared sTheOne.
     */
    protected DistrictManager() {

    }

    public String getCityNameById(int cityId) {
        return mCityData.getNameById(cityId);
    }

    public String getShortCityNameById(int cityId) {
        String name = getCityNameById(cityId);
        return removeCitySuffix(name);
    }

    public CityItem getCityByName(String cityName) {
        return mCityData.getCityByName(cityName);
    }

    /**
     * Strips a single trailing 市 only, so 成都市 becomes 成都 and a name without it comes back
     * unchanged.
     */
    public static String removeCitySuffix(String name) {
        if (name.endsWith("市"))
            name = name.substring(0, name.length() - 1);
        return name;
    }

    /**
     * 
     * @return null if no location or no city of the location is known
     */
    public CityItem getCurrentCityByGPS() {
        CityItem cityByGPS = null;
        BDLocation lc = Utility.getLocatoin(0L);
        // Gives a city only when there is a location, it carries a city name, and CityData matches
        // that name; otherwise the result stays null.
        if (lc != null && lc.getCity() != null) {
            cityByGPS = mCityData.getCityByName(lc.getCity());
        }
        return cityByGPS;
    }

    /**
     * get current location
     * 
     * @return current city choosed by user or current cityItem obtained by GPS, NOTICE: may be null
     */
    public CityItem getCurrentCity() {
        CityItem ret = null;
        // Any negative id counts as unset, including the -1 that restoreChooseCityId returns when
        // nothing is stored.
        if (mUserChoosedCurrentCityId < 0) {
            ret = getCurrentCityByGPS();
            if (ret == null) {
                ret = mCityData.getCityById(DEFAULT_CITY_ID);
            }
            // Saves the GPS or default city as if the user had chosen it, so every later call
            // takes the else branch even after the device moves to another city.
            saveChooseCityId(ret.getId());
        } else {
            ret = mCityData.getCityById(mUserChoosedCurrentCityId);
        }

        return ret;
    }

    public boolean setCurrentCityById(int cityId) {
        boolean ret = false;
        // An id that CityData does not know returns false and leaves the current city unchanged.
        if (mCityData.getCityById(cityId) != null) {
            saveChooseCityId(cityId);
            ret = true;
        }
        return ret;
    }

    public Collection<CityItem> getCities() {
        return mCityData.getCities();
    }

    protected void saveChooseCityId(int cityId) {
        // Both the field and the preference are updated, so this session and the next start see
        // the same city.
        mUserChoosedCurrentCityId = cityId;
        PreferenceUtil.putLong(LAST_CHOOSED_CITY_PREF_KEY, cityId);
    }

    protected int restoreChooseCityId() {
        // The stored long is narrowed back to int. A missing key gives -1, which means unset.
        return (int) PreferenceUtil.getLongByKey(LAST_CHOOSED_CITY_PREF_KEY, -1L);
    }
}
