/*
 * Controls one range-site circle: free or paid state, centre with address, radius and selection.
 * Delete and update report completion through nested listener callbacks. Unsaved and saved state
 * can also be queried.
 */
package com.evlanix.valtevo.interfaces;

import com.baidu.mapapi.model.LatLng;
import com.evlanix.valtevo.model.beans.RangeSitesInformation;

public interface RangeSiteCircleViewOperator {
    void reset();

    void setAsFree();

    void setAsFee();

    void setCenter(LatLng position, String address);

    void setRange(int range);

    public RangeSitesInformation getRangeSitesInfomation();

    void setSelected(boolean isSelected);

    void delete(OnRangeSiteCircleViewDeletedListener listener);

    void update(OnRangeSiteCircleViewUpdatedListener listener);

    boolean hasUnsavedChanges();

    boolean hasSaved();

    interface OnRangeSiteCircleViewUpdatedListener {
        void onRangeSiteCircleViewUpdated();
    }

    interface OnRangeSiteCircleViewDeletedListener {
        void OnRangeSiteCircleViewDeleted();
    }
}
