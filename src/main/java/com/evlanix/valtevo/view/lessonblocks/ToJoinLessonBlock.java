/*
 * Frame layout for a lesson that can still be joined, showing how many seats are taken as sold/max
 * in joinState. As with the sold block, setLessonBlock and the after-views hook both call
 * updateContent, which waits until both the views and the block are present.
 */
package com.evlanix.valtevo.view.lessonblocks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.LessonBlock;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_lessonblock_to_join)
public class ToJoinLessonBlock extends FrameLayout implements LessonBlockView {

	@ViewById 
	TextView title;
	
	@ViewById 
	TextView joinState;

	LessonBlock block;
	
	public ToJoinLessonBlock(Context context) {
		super(context);
	}
		
	public ToJoinLessonBlock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ToJoinLessonBlock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@AfterViews
	protected void updateContent() {
		// Needs both title and block; setupLessonToJoinInfo then checks joinState separately.
		if (title == null || block == null)
			return;
		setupLessonToJoinInfo();
	}
	
	private void setupLessonToJoinInfo() {
		if (joinState == null || block == null)
			return;
		int joinStudentCount = block.getSoldCount();
		int totalSeatCount = block.getMaxSellCount();
		// Only a partly filled lesson with more than one seat gets the count: 3 sold of 5 seats
		// gives 3/5, while 0 sold, a full lesson or a single seat leaves joinState unchanged.
		if (totalSeatCount > 1 && joinStudentCount > 0 && joinStudentCount < totalSeatCount) {
			// The leading empty string makes this string concatenation, so the char '/' is
			// appended as text and not added to the int as a number.
			joinState.setText("" + joinStudentCount + '/' + totalSeatCount);
		}
	}
	
	@Override
	public void setLessonBlock(LessonBlock lessonBlock) {
		block = lessonBlock;
		updateContent();
	}
	
	@Override
	public LessonBlock getLessonBlock() {
		return block;
	}
	
	@Override
	public View getBlockView() {
		return this;
	}
}
