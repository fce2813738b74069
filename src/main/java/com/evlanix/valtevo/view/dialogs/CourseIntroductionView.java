/*
 * Dialog content describing a course template: its name, its description, up to four join-size
 * slots with their prices, and a confirm button that reports a positive result to the hosting
 * dialog. setCourseTemplatInfo stores the JSON and calls updateContent, which also runs after the
 * views are bound. updateContent does nothing until both the title view and the template exist.
 */
package com.evlanix.valtevo.view.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evlanix.valtevo.R;
import com.evlanix.net.JSONResultObject;

import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;
import org.androidannotations.annotations.res.StringRes;
import org.json.JSONObject;

@EViewGroup(R.layout.dialog_course_search_page_course_introduction)
public  class CourseIntroductionView extends AbsBaseDialogView {

	@ViewById
	TextView title,desc, price0, price1, price2, price3;
	
	@ViewsById({R.id.joinInfo0, R.id.joinInfo1,R.id.joinInfo2,R.id.joinInfo3})
	List<View> joinInfosList;

	@StringRes(R.string.rmb)
	String rmbString;
	
	public CourseIntroductionView(Context context) {
		super(context);
	}

	public CourseIntroductionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CourseIntroductionView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@AfterViews
	protected void updateContent() {
		if (title != null && courseTemplatInfo != null) {
			setupTitle();
			setupDesc();
			setupJoinInfoLayoutVisibility();
			
			setupJoinInfoPrice();
		}
		
	}
	private void setupDesc() {
		if (title != null) {
			title.setText(getTitle());
		}
	}

	private void setupTitle() {
		if (desc != null) {
			desc.setText(getDesc());
		}
	}
	
	private void setupJoinInfoPrice() {
		if (price0 != null) {
			// Each price is shown with two decimals in the default locale after the currency
			// prefix. For example, 12.5 becomes the prefix followed by 12.50, or 12,50 in locales
			// that use a comma.
			price0.setText(rmbString +String.format(Locale.getDefault(), "%.2f",  getPrice0()));
			price1.setText(rmbString +String.format(Locale.getDefault(), "%.2f",  getPrice1()));
			price2.setText(rmbString +String.format(Locale.getDefault(), "%.2f",  getPrice2()));
			price3.setText(rmbString +String.format(Locale.getDefault(), "%.2f",  getPrice3()));
		}
	}
	
	private void setupJoinInfoLayoutVisibility() {
		// All slots are hidden first, then the first min(max_sell_count, slot count) are shown.
		// For max_sell_count 2, joinInfo0 and joinInfo1 become visible, and the other two stay
		// invisible while keeping their space.
		if (joinInfosList != null) {
			for (int i = 0; i < joinInfosList.size(); i++) {
				joinInfosList.get(i).setVisibility(View.INVISIBLE);
			}
			
			int maxCount = getMaxSellCount();
			
			// A count above the number of slots stops at the last slot instead of indexing past
			// the list.
			for (int i = 0; i < maxCount; i++) {
				if (i < joinInfosList.size()) {
					joinInfosList.get(i).setVisibility(View.VISIBLE);
				}else {
					break;
				}
			} 
		}
	}

	private CharSequence getTitle() {
		return JSONResultObject.getStringRecursive(courseTemplatInfo, "name");
	}

	private CharSequence getDesc() {
		return JSONResultObject.getStringRecursive(courseTemplatInfo, "description");
	}

	
	private Double getPrice0() {
		return JSONResultObject.getDoubleRecursive(courseTemplatInfo, "price");
		
	}
	private Double getPrice1() {
		return JSONResultObject.getDoubleRecursive(courseTemplatInfo, "price1");
		
	}
	private Double getPrice2() {
		return JSONResultObject.getDoubleRecursive(courseTemplatInfo, "price2");
		
	}
	private Double getPrice3() {
		return JSONResultObject.getDoubleRecursive(courseTemplatInfo, "price3");
		
	}
	
	
	private int getMaxSellCount() {
		return JSONResultObject.getIntRecursive(courseTemplatInfo, "max_sell_count", 1);
	}


	/**
	 * Holds the template set through setCourseTemplatInfo; it stays null until then, which keeps
	 * updateContent from doing anything.
	 */
	JSONObject courseTemplatInfo;

	private boolean isJoinable() {
		return JSONResultObject.getIntRecursive(courseTemplatInfo, "max_sell_count", 0) > 1;
	}

	@Click(R.id.confirmBtn)
	protected void onConfirmButtonClicked() {
		// Sends RESULT_POSITIVE to the listener registered by the hosting dialog.
		notifyResultPositiveToDialog();
	}

	
	public void setCourseTemplatInfo(JSONObject templatInfo) {
		this.courseTemplatInfo = templatInfo;
		
		updateContent();
		
	}
	

}
