/*
 * Keeps an in-memory cache of site information, indexed two ways: a list of sites per city id and
 * a single site per site id. A refresh first gets the enabled cities from CityInfomation, then
 * each city's sites from SiteInformation. Each site list goes through udateSiteInformationMaps,
 * which fills both maps and stamps mLastUpdateTime. The readers check that stamp against a 24-hour
 * lifetime. When it has run out they start an asynchronous refresh but do not wait for it, so they
 * return whatever the maps hold at that moment.
 */
package com.evlanix.valtevo.model;

import com.evlanix.district.DistrictManager;
import com.evlanix.valtevo.model.beans.CityInfomation;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.task.RetrieveInfoTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 统一管理站点信息
 */
public class SiteManager {

    /**
     * 默认的地点信息缓存时间
     */
    private static final long DEFAULT_LIVE_TIME = 24 * 60 * 60 * 1000;

    /**
     * Shared instance that callers reach through this field; the cache lives in instance fields,
     * so data is only shared between callers that go through this object.
     */
    public static SiteManager sTheOne = new SiteManager();

    /**
     * 根据城市ID分组的站点信息
     */
    private Map<Integer, List<SiteInformation>> mSitesByEnabledCitiesMap = new HashMap<Integer, List<SiteInformation>>();

    /**
     * Holds the last array built by getIDs, which returns it again when the current city's list is
     * null.
     */
    private Integer[] mIDs = null;

    /**
     * 用于根据ID精确地获取站点信息
     */
    private final Map<Integer, SiteInformation> mAllSitesInfomationsMap = new HashMap<Integer, SiteInformation>();

    /**
     * Starting at -1 makes isCacheExpired true on the first read, because current epoch
     * milliseconds minus -1 is far above 86,400,000.
     */
    private long mLastUpdateTime = -1;

    /**
     * 刷新地址信息。调用者必须在后台线程调用
     * @return 是否成功更新了站点信息
     */
    public boolean refreshSitesInfoSync(){
        boolean result = false;

        CityInfomation.clearEnabledCityInfomations();

        final List<CityInfomation> infomations = CityInfomation.getEnabledCityInfomationsSync();
        // A null or empty city list leaves the maps and the timestamp untouched and returns false.
        if(infomations != null && infomations.size() != 0) {
            for (CityInfomation cityInfomation : infomations) {
                final int cityId = cityInfomation.getCityId();

                // A negative id ends the whole refresh with false, but cities handled earlier in
                // the loop are already stored and timestamped. For cities [3, -1, 5], city 3 is
                // stored, the method returns at -1, and city 5 is never fetched.
                if (cityId < 0) {
                    return result;
                }

                SiteInformation.clearSitesByCityId(cityId);

                List<SiteInformation> siteInformations = SiteInformation.getSitesByCityIdSync(cityId);

                if(siteInformations != null) {
                    udateSiteInformationMaps(cityId, siteInformations);
                }else{
                    // A null site list for one city also ends the refresh with false, keeping
                    // earlier cities' updates.
                    return result;
                }
            }

            // udateSiteInformationMaps already stamped each city, so this sets the time once more
            // after the last city.
            refreshLastUpdateTime();

            result = true;
        }

        return result;
    }

    /**
     * 通知刷新站点信息。
     */
    public void refreshSitesInfoAsync(){

        CityInfomation.clearEnabledCityInfomations();

        // The callback runs once the city list has been retrieved, and this method returns before
        // any map changes. Each city then starts its own site request, whose callback writes that
        // city's list into the maps.
        CityInfomation.getEnabledCityInfomationsAsync(new RetrieveInfoTask.OnRetrieveFinishedListener< List<CityInfomation> >() {
            @Override
            public void onRetrieveFinished(List< CityInfomation> info) {
                if(info != null){
                    for(CityInfomation cityInfomation : info){

                        final int cityId = cityInfomation.getCityId();

                        if(cityId >= 0){
                            SiteInformation.clearSitesByCityId(cityId);

                            SiteInformation.getSitesByCityIdAsync(cityId, new RetrieveInfoTask.OnRetrieveFinishedListener<List<SiteInformation>>() {
                                @Override
                                public void onRetrieveFinished(List<SiteInformation> info) {
                                    if(info != null){
                                        udateSiteInformationMaps(cityId, info);
                                    }
                                }
                            });
                        }else{
                            // Stops at the first negative id; site requests already started for
                            // earlier cities still finish and update the maps.
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces the city's list outright but only adds to the id map, so a site dropped from a
     * city's list stays reachable by id. If two sites share an id, the later one wins. Stamping
     * the time here restarts the expiry clock for all cities, even when only this one was
     * refreshed.
     */
    protected void udateSiteInformationMaps(int cityId, List<SiteInformation> info){

        if(info != null) {

            mSitesByEnabledCitiesMap.put(cityId, info);

            for (SiteInformation infomation : info) {
                mAllSitesInfomationsMap.put(infomation.getId(), infomation);
            }

            refreshLastUpdateTime();
        }
    }

    /**
     * 返回当前城市的所有场地ID,并拍好序
     */
    public Integer[] getIDs(){
        // This call may start an async refresh as a side effect.
        final List<SiteInformation> curSiteInformations = getSiteListInCity();

        if( curSiteInformations != null ){
            mIDs = SiteInformation.getSortedIDs( curSiteInformations );
        }

        // Returns an empty array, not null, when no ids have ever been computed.
        return mIDs == null ? new Integer[0] : mIDs;
    }

    /**
     * 返回当前城市的站点信息
     */
    public List<SiteInformation> getSiteListInCity(){
        // Uses the city that DistrictManager currently holds.
        return getSiteListInCity( DistrictManager.sTheOne.getCurrentCity().getId() );
    }

    /**
     * 返回指定城市的站点信息。返回为null可能没有进行更新过站点信息
     */
    public List<SiteInformation> getSiteListInCity(final int cityId){
        // On expiry the refresh only starts here, so this call still returns the old list, or null
        // if the city was never loaded.
        if(mSitesByEnabledCitiesMap == null || isCacheExpired()){
            refreshSitesInfoAsync();
        }

        return mSitesByEnabledCitiesMap != null ? mSitesByEnabledCitiesMap.get(cityId) : null;
    }

    /**
     * 根据ID异步获取站点信息
     * @param listener 在第一次本地缓存中没有此站点信息时会去服务器更新站点信息
     */
    public void getSiteInfomationByIdAsync(final int id, final OnGotSiteInformationListener listener){

        // Same non-blocking refresh as in getSiteListInCity; the lookup below reads the map as it
        // stands now.
        if(isCacheExpired()){
            refreshSitesInfoAsync();
        }

        SiteInformation siteInformation = mAllSitesInfomationsMap.get(id);

        // On a cache miss the single site is fetched and put into the id map only; the per-city
        // lists are not changed.
        if(siteInformation == null){
            SiteInformation.getSiteInfoByIdAsync(id, new RetrieveInfoTask.OnRetrieveFinishedListener<SiteInformation>() {
                @Override
                public void onRetrieveFinished(SiteInformation info) {

                    // A null result is not cached, but it is still passed to the listener.
                    if(mAllSitesInfomationsMap != null && info != null){
                        mAllSitesInfomationsMap.put(info.getId(), info);
                    }

                    if(listener != null) {
                        listener.onGotSiteInformationListener( info );
                    }
                }
            });
        }else if(listener != null){
            listener.onGotSiteInformationListener( siteInformation );
        }
    }

    /**
     * Receives the site found by getSiteInfomationByIdAsync, called directly on a cache hit or
     * from the retrieval callback on a miss, possibly with null.
     */
    public interface OnGotSiteInformationListener {

        /**
         * 调用此回调方法是在 getSiteInfomationByIdAsync 方法的所在线程，因此可能不在主线
         * @param siteInfomation
         */
        void onGotSiteInformationListener(SiteInformation siteInfomation);
    }

    private void refreshLastUpdateTime(){
        mLastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Example: after an update at time T, a check at T + 86,400,000 is not expired, and one at T +
     * 86,400,001 is.
     */
    private boolean isCacheExpired(){
        return System.currentTimeMillis() - mLastUpdateTime > DEFAULT_LIVE_TIME;
    }


}
