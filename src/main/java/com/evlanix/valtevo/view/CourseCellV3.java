/*
 * Adds two optional extras to CourseCell's binding: after the superclass fills the common fields,
 * updateContent shows or hides the distance fee area and the sold-out stamp from the current page
 * item's course data.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evlanix.valtevo.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * CourseCell in the one-course-per-row style: adds the distance fee area for far courses and a
 * sold-out stamp.
 */
@EViewGroup(R.layout.course_cell_v3)
public class CourseCellV3 extends CourseCell {

	/**
	 * Both views are injected by name from course_cell_v3 and may be absent, so each one is
	 * null-checked before use.
	 */
	@ViewById
	View distanceFeeArea;

	@ViewById
	View courseSoldOutImageView;

	public CourseCellV3(Context context) {
		super(context);
	}

	public CourseCellV3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CourseCellV3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void updateContent() {
		// The superclass fills its content first. Without a page item or course info, the two
		// extras keep whatever visibility they last had.
		super.updateContent();
		if (mPageItem != null && mPageItem.mCourseInfo != null) {
			if (distanceFeeArea != null) {
				// A distance of 1 or more (or none given) means the course lies outside the free range.
				distanceFeeArea.setVisibility(mPageItem.mCourseInfo.optInt("distance", 1) >= 1 ? View.VISIBLE : View.GONE);
			}
			if (courseSoldOutImageView != null) {
				// The sold-out state comes from the superclass's hasSoldOut check.
				courseSoldOutImageView.setVisibility(hasSoldOut() ? View.VISIBLE : View.GONE);
			}
		}
	}
}
