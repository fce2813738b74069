/*
 * Variant of the address suggestion row for history entries. The name line stays the same, while
 * the address line gets a numbered label from SELF_DEFINED_ADDRESS_FORMAT. The index arrives
 * through the two-argument setPoiInfo.
 */
package com.evlanix.valtevo.view.sites;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.mapapi.search.core.PoiInfo;
import com.evlanix.district.Utils;
import com.evlanix.valtevo.R;

import java.util.Locale;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.view_address_auto_complete_item)
public class HistoryAddressAutoCompleteItemView extends AddressAutoCompleteItemView {
    
    /**
     * %d takes index and %s takes the shortened address; for example, index 2 with address A gives
     * 我的历史地址2 - A.
     */
    final static String SELF_DEFINED_ADDRESS_FORMAT = "我的历史地址%d - %s";
    
    /**
     * Stays 0 when only the one-argument setPoiInfo is used.
     */
    int index = 0;
    
    public HistoryAddressAutoCompleteItemView(Context context) {
        super(context);
    }
    
    public HistoryAddressAutoCompleteItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public HistoryAddressAutoCompleteItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void setupPoiAddress() {

        if (poiAddress != null && poiInfo != null) {

            // Passing Locale.getDefault makes number formatting follow the device locale.
            poiAddress.setText(String.format(Locale.getDefault(), SELF_DEFINED_ADDRESS_FORMAT, index, Utils.removeCityeAddress(poiInfo.address)));
        }
    }
    
    public void setPoiInfo(PoiInfo poiInfo, int index) {
        // index is stored first because setPoiInfo redraws at once; setting it afterwards would
        // show the previous number.
        this.index = index;
        setPoiInfo(poiInfo);
    }
}
