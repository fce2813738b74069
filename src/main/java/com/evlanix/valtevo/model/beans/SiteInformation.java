/*
 * Holds one site's position, parent ids, flag, fee text and address text, and fetches sites from a
 * remote loader through two shared static RetrieveInfoTask instances: one for a single site by id
 * and one for the sites of a city. Each task builds a RequestInfo that names a loader class and
 * function. It then turns the returned JSON into SiteInformation values through fromJSONObject or
 * fromJSONArray, yielding null when parsing throws. Ordering uses the device location: compareTo
 * measures each site's distance from the current position, and getSortedIDs sorts by that distance
 * before collecting ids.
 */
package com.evlanix.valtevo.model.beans;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.evlanix.android.gui.map.Utility;
import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.model.DistrictSiteRequest;
import com.evlanix.valtevo.model.SiteRequest;
import com.evlanix.valtevo.task.RetrieveInfoTask;
import com.evlanix.net.JSONResultObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SiteInformation implements Comparable<SiteInformation>, Serializable {
    private static final long serialVersionUID = -9034049201155813645L;
    public static final int USER_SET_ADDR_MASK = 0x80000000;

    /**
     * Shared by every caller of getSiteInfoByIdAsync and clearSiteInfoById. Its parse step casts
     * the result to a JSONObject, so a non-object result or any exception while parsing ends as a
     * null SiteInformation rather than an error.
     */
    protected static RetrieveInfoTask<SiteInformation> sRetrieveSiteInfoByIdTask = new RetrieveInfoTask<SiteInformation>() {

        @Override
        protected SiteInformation parseResult(Object resultMessage) {
            SiteInformation siteInfo = null;
            try {
                siteInfo = fromJSONObject((JSONObject) resultMessage);
            } catch (Exception e) {
            }

            return siteInfo;
        }

        // The loader call is described only by class and function name, and the caller's wrapped
        // params are passed through unchanged.
        @Override
        protected RequestInfo makeRequestInfo(Object[] params) {
            RequestInfo info = new RequestInfo();
            info.mLoader = SiteRequest.class;
            info.mLoadFunName = "getSiteInfo";
            info.mParams = params;
            return info;
        }
    };

    /**
     * Shared by the getSitesByCityId and clearSitesByCityId methods. The list is read from the
     * "recommend_sites" entry of the result object, and a missing entry or a failed cast gives a
     * null list.
     */
    protected static RetrieveInfoTask<List<SiteInformation>> sRetrieveSitesByCityIdTask = new RetrieveInfoTask<List<SiteInformation>>() {

        @Override
        protected List<SiteInformation> parseResult(Object resultMessage) {
            List<SiteInformation> siteInfos = null;
            try {
                JSONObject resultJsonObject = (JSONObject) resultMessage;
                JSONArray sites = (JSONArray) JSONResultObject.getRecursive(resultJsonObject, "recommend_sites");
                siteInfos = fromJSONArray(sites);
            } catch (Exception e) {
            }

            return siteInfos;
        }

        @Override
        protected RequestInfo makeRequestInfo(Object[] params) {
            RequestInfo info = new RequestInfo();
            info.mLoader = DistrictSiteRequest.class;
            info.mLoadFunName = "searchDistrictAndSite";
            info.mParams = params;
            return info;
        }
    };

    /**
     * Filled from JSON by fromJSONObject; numeric fields default to 0 and text fields to "" when a
     * key is absent.
     */
    int id;
    int parent0_id;
    int parent1_id;
    int parent2_id;
    double latitude;
    double longitude;
    int flag;
    String fee_desc;
    String address;
    String en_fee_desc;
    String en_address;
    boolean has_photo;
    /**
     * Not read by fromJSONObject, so parsed instances keep "" until setName is called.
     */
    String name = "";

    /**
     * Builds a fresh instance per call; a null input gives null rather than an empty site.
     */
    public static SiteInformation fromJSONObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        } else {
            SiteInformation infomation = new SiteInformation();
            infomation.id = JSONResultObject.getIntRecursive(jsonObject, "id", 0);
            infomation.parent0_id = JSONResultObject.getIntRecursive(jsonObject, "parent0_id", 0);
            infomation.parent1_id = JSONResultObject.getIntRecursive(jsonObject, "parent1_id", 0);
            infomation.parent2_id = JSONResultObject.getIntRecursive(jsonObject, "parent2_id", 0);
            infomation.latitude = JSONResultObject.getDoubleRecursive(jsonObject, "latitude", 0.0);
            infomation.longitude = JSONResultObject.getDoubleRecursive(jsonObject, "longitude", 0.0);
            infomation.flag = JSONResultObject.getIntRecursive(jsonObject, "flag", 0);

            // Only an integer value of exactly 1 counts as having a photo; 0, 2 or a missing key
            // all give false.
            infomation.has_photo = JSONResultObject.getIntRecursive(jsonObject, "has_photo", 0) == 1;

            infomation.fee_desc = JSONResultObject.getStringRecursive(jsonObject, "fee_desc", "");
            infomation.address = JSONResultObject.getStringRecursive(jsonObject, "address", "");
            infomation.en_fee_desc = JSONResultObject.getStringRecursive(jsonObject, "en_fee_desc", "");
            infomation.en_address = JSONResultObject.getStringRecursive(jsonObject, "en_address", "");
            return infomation;
        }
    }

    public static List<SiteInformation> fromJSONArray(JSONArray array) {
        if (array == null) {
            return null;
        } else {
            List<SiteInformation> ret = new ArrayList<SiteInformation>();
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for an entry that is not an object, and fromJSONObject
                // then returns null. The list therefore keeps the array's length and order but may
                // hold null entries.
                JSONObject object = array.optJSONObject(i);
                ret.add(fromJSONObject(object));
            }
            return ret;
        }
    }

    /**
     * Sorts the caller's list in place by distance from the current location, then copies the ids
     * in that order. For sites 300 m, 50 m and 900 m away with ids 7, 3 and 9, the result is [3,
     * 7, 9], and the passed list is reordered the same way.
     */
    public static Integer[] getSortedIDs(List<SiteInformation> informations) {
        if (informations == null) {
            return null;
        } else {
            Collections.sort(informations);
            Integer[] ids = new Integer[informations.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = informations.get(i).getId();
            }
            return ids;
        }
    }

    /**
     * Reads the current location through Utility.getLocatoin and gives null when none is
     * available.
     */
    public static LatLng getCurrentLatLng() {
        BDLocation bl = Utility.getLocatoin(0L);
        LatLng curLoc = null;
        if (bl != null) {
            curLoc = new LatLng(bl.getLatitude(), bl.getLongitude());
        }
        return curLoc;
    }

    public LatLng getLatLng() {
        return new LatLng(getLatitude(), getLongitude());
    }

    /**
     * Measures from the current location to this site with DistanceUtil.getDistance. With no
     * current location it returns 0.0, so every site then compares equal in compareTo.
     */
    public Double getDistanceFromHere() {
        LatLng currentLatLng = getCurrentLatLng();
        if (currentLatLng == null) {
            return 0.0;
        } else {
            return DistanceUtil.getDistance(currentLatLng, getLatLng());
        }
    }

    @Override
    public int compareTo(SiteInformation another) {
        // Sorts nearest first.
        return Double.compare(this.getDistanceFromHere(), another.getDistanceFromHere());
    }

    /**
     * Sites match by id alone; coordinates, names and all other fields are ignored.
     */
    public boolean equals(SiteInformation o) {
        if (o == null) {
            return false;
        } else {
            return o.getId() == this.getId();
        }
    }

    public static List<SiteInformation> getSitesByCityIdSync(int id) {
        return getSitesByCityIdSync(id, false);
    }

    /**
     * @param id
     *            城市id
     */
    public static List<SiteInformation> getSitesByCityIdSync(int id, boolean showProgressBar) {
        // Runs the shared city task's getInfoSync with the city id and a second param of 0; the
        // list is null when the result can't be parsed.
        return sRetrieveSitesByCityIdTask.getInfoSync(RetrieveInfoTask.simpleParamsWrapper(id, 0), showProgressBar);
    }

    /**
     * This short form always passes false for showProgressBar.
     */
    public static void getSitesByCityIdAsync(int id,
            RetrieveInfoTask.OnRetrieveFinishedListener<List<SiteInformation>> callback) {
        sRetrieveSitesByCityIdTask.getInfoAsync(RetrieveInfoTask.simpleParamsWrapper(id, 0), callback, false);
    }

    public static void getSitesByCityIdAsync(int id,
            RetrieveInfoTask.OnRetrieveFinishedListener<List<SiteInformation>> callback, boolean showProgressBar) {
        sRetrieveSitesByCityIdTask.getInfoAsync(RetrieveInfoTask.simpleParamsWrapper(id, 0), callback,
                showProgressBar);
    }

    /**
     * Builds the params exactly as the fetch methods do, (id, 0), so clear receives the same
     * params the fetches used.
     */
    public static void clearSitesByCityId(int id) {
        sRetrieveSitesByCityIdTask.clear(RetrieveInfoTask.simpleParamsWrapper(id, 0));
    }

    /**
     * Single-site fetches wrap only the site id, unlike the city calls, which add a second param
     * of 0.
     */
    public static void getSiteInfoByIdAsync(int siteId,
            RetrieveInfoTask.OnRetrieveFinishedListener<SiteInformation> callback) {
        sRetrieveSiteInfoByIdTask.getInfoAsync(RetrieveInfoTask.simpleParamWrapper(siteId), callback, false);
    }

    public static void getSiteInfoByIdAsync(int siteId,
            RetrieveInfoTask.OnRetrieveFinishedListener<SiteInformation> callback, boolean showProgressBar) {
        sRetrieveSiteInfoByIdTask.getInfoAsync(RetrieveInfoTask.simpleParamWrapper(siteId), callback,
                showProgressBar);
    }

    /**
     * Uses the same single-param wrapping as getSiteInfoByIdAsync for the given site id.
     */
    public static void clearSiteInfoById(int siteId) {
        sRetrieveSiteInfoByIdTask.clear(RetrieveInfoTask.simpleParamWrapper(siteId));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParent0_id() {
        return parent0_id;
    }

    public void setParent0_id(int parent0_id) {
        this.parent0_id = parent0_id;
    }

    public int getParent1_id() {
        return parent1_id;
    }

    public void setParent1_id(int parent1_id) {
        this.parent1_id = parent1_id;
    }

    public int getParent2_id() {
        return parent2_id;
    }

    public void setParent2_id(int parent2_id) {
        this.parent2_id = parent2_id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getFee_desc() {
        return fee_desc;
    }

    public void setFee_desc(String fee_desc) {
        this.fee_desc = fee_desc;
    }

    public String getEn_fee_desc() {
        return en_fee_desc;
    }

    public void setEn_fee_desc(String en_fee_desc) {
        this.en_fee_desc = en_fee_desc;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEn_address() {
        return en_address;
    }

    public void setEn_address(String en_address) {
        this.en_address = en_address;
    }

    public boolean isHas_photo() {
        return has_photo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
