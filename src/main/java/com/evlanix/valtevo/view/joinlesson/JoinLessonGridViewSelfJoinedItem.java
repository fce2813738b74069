/*
 * A variant of the pending grid cell for a lesson the user has already joined. It uses the same
 * layout, but the title is replaced by a fixed self-joined string on a white background, and both
 * texts take the regular text color. The styling runs once, when the views are bound.
 */
package com.evlanix.valtevo.view.joinlesson;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.evlanix.valtevo.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.res.ColorRes;

@EViewGroup(R.layout.view_join_lesson_gridview_item_join_pending)
public class JoinLessonGridViewSelfJoinedItem extends JoinLessonGridViewPendingItem {

	/**
	 * Both colors are injected, but this class reads only textColor.
	 */
	@ColorRes(R.color.text_color)
	int textColor;
	
	@ColorRes(R.color.blue_color)
	int blueColor;
	
	public JoinLessonGridViewSelfJoinedItem(Context context) {
		super(context);
	}

	public JoinLessonGridViewSelfJoinedItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JoinLessonGridViewSelfJoinedItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Overwrites any title set before binding; a later setTitle call replaces the fixed string
	 * again.
	 */
	@AfterViews
	protected void updateContent() {
		if(titleTextView != null) {
			titleTextView.setTextColor(textColor);
			titleTextView.setBackgroundColor(Color.WHITE);
			titleTextView.setText(R.string.join_lesson_bar_view_item_title_self_joined);
		}
		
		if(contentTextView != null) {
			contentTextView.setTextColor(textColor);
		}
	}
}
