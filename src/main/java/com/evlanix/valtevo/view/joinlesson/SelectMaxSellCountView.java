/*
 * Backs the count wheel with maxCount items, where item i shows i+1 followed by personString.
 * setChoosedCount and getChoosedCount convert between a 1-based count and the wheel's 0-based
 * index.
 */
package com.evlanix.valtevo.view.joinlesson;

import android.content.Context;
import android.util.AttributeSet;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.view.AbsCommonWheelVerticalView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.res.StringRes;

@EViewGroup(R.layout.view_common_wheel_selector)
public class SelectMaxSellCountView extends AbsCommonWheelVerticalView{
    int maxCount = 1;

    @StringRes(R.string.person)
    String personString;

    public SelectMaxSellCountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SelectMaxSellCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectMaxSellCountView(Context context) {
        super(context);
    }

    @Override
    protected int getItemsCount() {
        return maxCount;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Example: index 0 shows "1" followed by personString.
        return (index + 1) + personString;
    }
    
    
    /**
     * Refreshes the wheel's adapter so the new item count takes effect.
     */
    public void setMaxCount(int maxCount){
        this.maxCount = maxCount;
        updateAdapter();
    }
    
    public void setChoosedCount(int chooseCount){
        if(wheelVerticalView != null){
            // Count to index: with maxCount 5, a count of 3 selects index 2 and a count of 7 wraps
            // to index 1, which shows 2. Ignored until the wheel is bound.
            wheelVerticalView.setCurrentItem((chooseCount - 1) % getItemsCount());
        }
    }
    
    public int getChoosedCount(){
        // 1 while the wheel is not bound, otherwise the selected index plus one.
        return wheelVerticalView == null ? 1 : ( wheelVerticalView.getCurrentItem() + 1);
    }

}
