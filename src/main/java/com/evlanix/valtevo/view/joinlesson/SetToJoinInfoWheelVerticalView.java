/*
 * A wheel listing how many others may join and the price reduction for each, read from a
 * LessonToJoinInfo. Item index i stands for i+1 joiners, so the wheel offers counts up to the
 * teacher's max sell count minus the buyer. Each content update refreshes the adapter and scrolls
 * to the item that matches the stored buyer count.
 */
package com.evlanix.valtevo.view.joinlesson;

import android.content.Context;
import android.util.AttributeSet;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.LessonToJoinInfo;
import com.evlanix.valtevo.view.AbsCommonWheelVerticalView;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.res.StringRes;

@EViewGroup(R.layout.view_common_wheel_selector)
public class SetToJoinInfoWheelVerticalView extends AbsCommonWheelVerticalView{
	
	public SetToJoinInfoWheelVerticalView(Context context) {
		this(context, null);
	} 

	public SetToJoinInfoWheelVerticalView(Context context, AttributeSet attrs) { 
		this(context, attrs, 0);
	}

	public SetToJoinInfoWheelVerticalView(Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle);
		itemResId=R.layout.view_set_to_join_wheel_item; 
	}
	
	@StringRes(R.string.set_to_joinable_person_and_price_format)
	String lessonPriceInfoFormat; 
	
	LessonToJoinInfo lessonToJoinInfo; 
	double originalPrice;

	public void setJoinLessonPriceHelper(LessonToJoinInfo joinLessonPriceHelper) {
		this.lessonToJoinInfo=joinLessonPriceHelper;
		// The price is cached once here, and every item text uses this value rather than a fresh
		// read.
		originalPrice=joinLessonPriceHelper.getOriginalPrice(); 
		updateContent();
	}
	
	@AfterViews
	protected void updateContent(){
		
		updateAdapter();
		scrollToPreviousSetMarkPrice(); 
	}
	
	protected void scrollToPreviousSetMarkPrice() {

		if (wheelVerticalView!=null && lessonToJoinInfo!=null) {
			
			int markedPos=lessonToJoinInfo.getMaxSellCountOfBuyer();
			// This inverts the dialog's mapping: a max count of 3 maps to index 1, and counts
			// below 2, such as the not-joinable 1, map to index 0.
			wheelVerticalView.setCurrentItem(markedPos<2?0:markedPos-2); 
		}
	}

	@Override
	protected int getItemsCount() {
		// A teacher max of 5 gives 4 items, for 1 to 4 joiners; with no info set there are no
		// items.
		return lessonToJoinInfo==null?0:lessonToJoinInfo.getMaxSellCountOfTeacher()-1; 
	}

	@Override
	protected CharSequence getItemText(int index) {
		
		return getLessonPriceInfoString(index+1); 
	}
	
	protected CharSequence getLessonPriceInfoString(int joinPersonCount){
		
		double rebate=originalPrice-lessonToJoinInfo.getPrice( joinPersonCount);
		// A negative reduction is shown as 0.
		return String.format(Locale.US,lessonPriceInfoFormat,joinPersonCount,rebate<0?0:rebate);
	}
}
