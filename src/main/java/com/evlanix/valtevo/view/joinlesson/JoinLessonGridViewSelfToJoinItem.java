/*
 * A variant of the pending grid cell for a lesson the user is about to join. The title becomes a
 * fixed self-to-join string in the blue color over a rounded blue frame, and the content text
 * takes the regular text color. The styling applies once the views are bound.
 */
package com.evlanix.valtevo.view.joinlesson;

import android.content.Context;
import android.util.AttributeSet;

import com.evlanix.valtevo.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.res.ColorRes;

@EViewGroup(R.layout.view_join_lesson_gridview_item_join_pending)
public class JoinLessonGridViewSelfToJoinItem extends
		JoinLessonGridViewPendingItem {

	public JoinLessonGridViewSelfToJoinItem(Context context) {
		super(context);
	}
	
	public JoinLessonGridViewSelfToJoinItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public JoinLessonGridViewSelfToJoinItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Filled from resources by the subclass during construction, before updateContent can read it.
	 */
	@ColorRes(R.color.blue_color)
	int blueColor;
	
	@ColorRes(R.color.text_color)
	int textColor;
	
	@AfterViews
	protected void updateContent() {
		if(titleTextView != null) {
			titleTextView.setTextColor(blueColor);
			// setBackgroundResource resets padding, so keep and restore it
			int padding_left = titleTextView.getPaddingLeft();
			int padding_top = titleTextView.getPaddingTop();
			int padding_right = titleTextView.getPaddingRight();
			int padding_bottom = titleTextView.getPaddingBottom();
			// The drawable is set before the padding is restored; reversing the two steps would
			// let the new background override the restored values.
			titleTextView.setBackgroundResource(R.drawable.blue_frame_radius2);
			titleTextView.setPadding(padding_left, padding_top, padding_right, padding_bottom);
			titleTextView.setText(R.string.join_lesson_bar_view_item_title_self_to_join);
		}
		
		if(contentTextView != null) {
			// Only the color changes here; the content text itself still comes from setContent.
			contentTextView.setTextColor(textColor);
		}
	}
}
