/*
 * Grid cell for a seat taken by another user, reusing the pending-item layout and base class. The
 * grid adapter sets the user's nickname as the title. This class paints the title background white
 * and puts a fixed joined label in the content text.
 */
package com.evlanix.valtevo.view.joinlesson;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.evlanix.valtevo.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.view_join_lesson_gridview_item_join_pending)
public class JoinLessonGridViewOtherJoinedItem extends JoinLessonGridViewPendingItem {

	public JoinLessonGridViewOtherJoinedItem(Context context) {
		super(context);
	}

	public JoinLessonGridViewOtherJoinedItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JoinLessonGridViewOtherJoinedItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Runs once the views are bound. The null checks cover a layout that lacks either text view.
	 */
	@AfterViews
	protected void updateContent() {
		if (titleTextView != null)
			titleTextView.setBackgroundColor(Color.WHITE);
		if (contentTextView != null)
			contentTextView.setText(R.string.join_lesson_bar_view_item_title_other_joined);
	}
}
