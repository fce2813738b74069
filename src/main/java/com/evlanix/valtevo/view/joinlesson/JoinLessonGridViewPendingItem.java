/*
 * A grid cell for the join-lesson screen that shows a title and a content line built from a head
 * count and a price. Its text views and format string are filled in by its underscore subclass
 * during construction and inflation, so both setters do nothing until the views are bound.
 */
package com.evlanix.valtevo.view.joinlesson;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlanix.valtevo.R;

import java.util.Locale;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EViewGroup(R.layout.view_join_lesson_gridview_item_join_pending)
public class JoinLessonGridViewPendingItem extends FrameLayout {

	@ViewById
	protected TextView titleTextView;
	
	@ViewById
	protected TextView contentTextView;
	
	/**
	 * The format is given an int and then a double, so its placeholders must accept those types in
	 * that order or String.format throws.
	 */
	@StringRes(R.string.join_lesson_gridview_item_to_join_content_format)
	String joinInfoStringFormat;
	
	
	public JoinLessonGridViewPendingItem(Context context) {
		super(context);
	}

	public JoinLessonGridViewPendingItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JoinLessonGridViewPendingItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setTitle(String title) {
		if(titleTextView != null) {
			titleTextView.setText(title);
		}
	}
	
	/**
	 * Locale.US keeps the decimal separator a dot whatever the device locale; with a format such
	 * as "%d / %.2f", person 3 and price 12.5 give "3 / 12.50".
	 */
	public void setContent(int person, double price) {
		if(contentTextView != null) {
			contentTextView.setText( String.format(Locale.US, joinInfoStringFormat, person, price));
		}
	}

}
