/*
 * Frame layout for a sold lesson block: the block text goes in the title, and an attendance mark
 * has its visibility and drawable level driven by the block's attend status. The block may arrive
 * before or after the child views are bound, so setLessonBlock and the after-views hook both call
 * updateContent. It does nothing until both are present.
 */
package com.evlanix.valtevo.view.lessonblocks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.LessonBlock;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_lessonblock_sold)
public class SoldLessonBlock extends FrameLayout implements LessonBlockView {

	@ViewById 
	TextView title;
	
	@ViewById 
	ImageView attendaceMark;

	/**
	 * Block being shown; null until setLessonBlock is called.
	 */
	LessonBlock block;
	
	public SoldLessonBlock(Context context) {
		super(context);
	}
		
	public SoldLessonBlock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SoldLessonBlock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@AfterViews
	protected void updateContent() {
		// Whichever comes second, binding the views or setting the block, is the call that
		// actually fills in the content.
		if (title == null || block == null)
			return;
		title.setText(block.getBlockText());
		// an attend status of -1 means no check-in mark is shown
		attendaceMark.setVisibility(block.getAttendStatus() != -1 ? View.VISIBLE : View.GONE);
		// The attend status also becomes the drawable level, so the mark's image changes with the
		// status value.
		attendaceMark.getDrawable().setLevel(block.getAttendStatus());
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
