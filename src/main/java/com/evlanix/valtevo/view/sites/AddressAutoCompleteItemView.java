/*
 * Suggestion row for an address search. It shows a Baidu PoiInfo's name, and its address after
 * passing it through Utils.removeCityeAddress. updateContent fills both text views through
 * setupPoiName and setupPoiAddress, which subclasses can override. It runs after binding and on
 * every setPoiInfo.
 */
package com.evlanix.valtevo.view.sites;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.evlanix.district.Utils;
import com.evlanix.valtevo.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_address_auto_complete_item)
public class AddressAutoCompleteItemView extends FrameLayout {
    
    @ViewById
    TextView poiAddress;
    
    @ViewById
    TextView poiName;
    
    PoiInfo poiInfo;
    
    public AddressAutoCompleteItemView(Context context) {
        super(context);
    }
    
    public AddressAutoCompleteItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public AddressAutoCompleteItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @AfterViews
    protected void updateContent() {

        // Requires the name view and the POI. Each setup method checks its own view again, so
        // either one can safely be called on its own.
        if (poiName != null && poiInfo != null) {
            
            setupPoiName();
            setupPoiAddress();
        }
    }
    
    /**
     * Overridable, so a subclass can change the address line while updateContent stays as it is.
     */
    protected void setupPoiAddress() {
        
        if(poiAddress != null && poiInfo != null){
            
            poiAddress.setText(Utils.removeCityeAddress(poiInfo.address));
        }
    }
    
    protected void setupPoiName() {

        if (poiName != null && poiInfo != null) {

            poiName.setText(poiInfo.name);
        }
    }
    
    public PoiInfo getPoiInfo() {
        return poiInfo;
    }

    /**
     * Setting null leaves the old text on screen, because updateContent then returns early.
     */
    public void setPoiInfo(PoiInfo poiInfo) {
        this.poiInfo = poiInfo;
        updateContent();
    }

}
