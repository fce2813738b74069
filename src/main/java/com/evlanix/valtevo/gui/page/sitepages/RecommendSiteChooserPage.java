/*
 * Draws site markers on the lesson site map with a separate icon for unselected sites that fall in
 * a paid range area, and shows a transportation fee when such a marker is clicked. Range areas
 * come from addRangeSitesInfomation and are kept in one shared list that every lookup reads, so
 * they must be loaded before sites are added or clicked for the fee icon and fee message to
 * appear. A position counts as paid when the preferred range containing it (free ranges first,
 * then the nearest centre) is not free. The fee is the gap from the position to the edge of the
 * nearest free range times a fixed rate per kilometre.
 */
package com.evlanix.valtevo.gui.page.sitepages;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.evlanix.android.utils.ResUtils;
import com.evlanix.android.utils.T;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.RangeSitesInformation;
import com.evlanix.valtevo.model.beans.SiteInformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecommendSiteChooserPage extends LessonSiteChooserPage {
    protected BitmapDescriptor mFeeUnSelectedMarkerDescriptor;

    @Override
    public void onResumePage() {
        super.onResumePage();
        T.showShort( R.string.str_only_recommend_site_allowed);
    }

    @Override
    protected void initMap() {
        super.initMap();
        // addSite and setMarkerSelect swap this icon in, so it has to be set here before any
        // marker is drawn.
        mFeeUnSelectedMarkerDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.fee_site_marker);
        transportationFeeFormat = ResUtils.getString(R.string.lesson_range_site_transportation_fee_format);
    }

    @Override
    protected void addSite(SiteInformation siteInformation) {
        BitmapDescriptor tempBitmapDescriptor = mUnSelectedMarkerDescriptor;
        // The shared unselected icon is swapped only around the super call and restored after it,
        // so the next site starts again from the base icon.
        mUnSelectedMarkerDescriptor = isContainedByFeeRangeSite(siteInformation.getLatLng()) ? mFeeUnSelectedMarkerDescriptor : mUnSelectedMarkerDescriptor;
        super.addSite(siteInformation);
        mUnSelectedMarkerDescriptor = tempBitmapDescriptor;
    }

    @Override
    protected void setMarkerSelect(Marker marker, boolean isSelected) {
        if (marker != null)
            if (!isSelected) {
                BitmapDescriptor tempBitmapDescriptor = mUnSelectedMarkerDescriptor;
                // Same temporary swap as in addSite; selected markers keep the inherited icon
                // whatever range they lie in.
                mUnSelectedMarkerDescriptor = isContainedByFeeRangeSite(marker.getPosition()) ? mFeeUnSelectedMarkerDescriptor : mUnSelectedMarkerDescriptor;
                super.setMarkerSelect(marker, isSelected);
                mUnSelectedMarkerDescriptor = tempBitmapDescriptor;
            } else
                super.setMarkerSelect(marker, isSelected);
    }

    protected static final float TRANSPORT_FEE_PER_KM = 6F;
    protected String transportationFeeFormat;

    @Override
    public boolean onMarkerClick(Marker marker) {
        boolean ret = super.onMarkerClick(marker);
        if (isContainedByFeeRangeSite(marker.getPosition())) {
            double distance = getDistanceFromNearestFreeRange(marker.getPosition());
            // A result of -1 means no free range gave a positive gap; clamping it makes the fee 0.
            if (distance < 0)
                distance = 0;
            // The gap is in metres and is converted to kilometres, e.g. 1500 m gives 6 * 1.5 = 9.
            float fee = (float) (TRANSPORT_FEE_PER_KM * (distance / 1000f));

            T.showShort(String.format(transportationFeeFormat, fee));
        }
        return ret;
    }

    protected Double getDistanceFromNearestFreeRange(LatLng postion) {
        // -1 marks that no gap has been taken yet; only a positive gap can become the first value,
        // and after that any smaller gap replaces it.
        Double distance = -1d;
        for (RangeSitesInformation sitesInfomation : mRangeSitesInfomations) {
            if (sitesInfomation.isFree()) {
                // Gap measured from the range edge: a centre 2000 m away with radius 500 gives
                // 1500.
                double dis = DistanceUtil.getDistance(sitesInfomation.getLatLng(), postion) - sitesInfomation.getRadius();
                if (distance < 0) {
                    if (dis > 0)
                        distance = dis;
                } else {
                    if (dis < distance)
                        distance = dis;
                }
            }
        }
        return distance;
    }

    /**
     * 点击的点是否含在距离较近的付费site中
     */
    protected boolean isContainedByFeeRangeSite(LatLng position) {
        RangeSitesInformation sitesInformation = findTopRangeSiteContainsThisPosition(position);
        return sitesInformation != null && !sitesInformation.isFree();
    }

    /**
     * 返回包含该位置的首选range site（免费优先，其次距离较近）
     */
    protected RangeSitesInformation findTopRangeSiteContainsThisPosition(LatLng position) {
        List<RangeSitesInformation> candidate = new ArrayList<>();
        for (RangeSitesInformation siteInformation : mRangeSitesInfomations) {
            if (siteInformation.contains(position)) {
                candidate.add(siteInformation);
            }
        }

        // Returns null when no range contains the position, which isContainedByFeeRangeSite treats
        // as not paid.
        if (candidate.size() == 0)
            return null;

        Collections.sort(candidate, new Comparator<RangeSitesInformation>() {
            @Override
            public int compare(RangeSitesInformation rangeSitesInformation, RangeSitesInformation t1) {
                // Free ranges sort before paid ones; two free ranges compare equal, and two paid
                // ones are ordered by the distance from the position to their centres.
                return rangeSitesInformation.isFree() ? (t1.isFree() ? 0 : -1)
                        : (t1.isFree() ? 1 : Double.compare(DistanceUtil.getDistance(position, rangeSitesInformation.getLatLng()), DistanceUtil.getDistance(position, t1.getLatLng())));
            }
        });
        return candidate.get(0);
    }

    final List<RangeSitesInformation> mRangeSitesInfomations = new ArrayList<>();

    public void addRangeSitesInfomation(List<RangeSitesInformation> datas) {
        // Replaces the stored ranges rather than appending to them; null leaves the list empty.
        mRangeSitesInfomations.clear();
        if (datas != null)
            mRangeSitesInfomations.addAll(datas);
    }

}
