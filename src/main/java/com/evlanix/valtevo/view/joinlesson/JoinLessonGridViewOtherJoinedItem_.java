/*
 * Subclass that inflates the pending-item layout into the other-joined cell and binds
 * titleTextView and contentTextView. It also loads the content format string at construction. The
 * build methods construct the cell and then call onFinishInflate, so a cell built in code, as the
 * grid adapter does, is inflated and bound before it is returned. Binding ends by calling
 * updateContent, which applies the white title and the joined label.
 */
package com.evlanix.valtevo.view.joinlesson;

import android.view.View;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class JoinLessonGridViewOtherJoinedItem_ extends JoinLessonGridViewOtherJoinedItem implements HasViews,
		OnViewChangedListener {

	/**
	 * Keeps the layout from being inflated twice when build and the framework both call
	 * onFinishInflate.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public JoinLessonGridViewOtherJoinedItem_(Context context) {
		super(context);
		init_();
	}

	public JoinLessonGridViewOtherJoinedItem_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public JoinLessonGridViewOtherJoinedItem_(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init_();
	}

	public static JoinLessonGridViewOtherJoinedItem build(Context context) {
		JoinLessonGridViewOtherJoinedItem_ instance = new JoinLessonGridViewOtherJoinedItem_(context);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.view_join_lesson_gridview_item_join_pending, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// This view's notifier is current only while registering; the previous notifier is
		// restored afterwards.
		OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// Fills the inherited format field during construction, before the layout is inflated.
		joinInfoStringFormat = getContext().getResources().getString(
				R.string.join_lesson_gridview_item_to_join_content_format);
		OnViewChangedNotifier.replaceNotifier(previousNotifier_);
	}

	public static JoinLessonGridViewOtherJoinedItem build(Context context, AttributeSet attrs) {
		JoinLessonGridViewOtherJoinedItem_ instance = new JoinLessonGridViewOtherJoinedItem_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	public static JoinLessonGridViewOtherJoinedItem build(Context context, AttributeSet attrs, int defStyle) {
		JoinLessonGridViewOtherJoinedItem_ instance = new JoinLessonGridViewOtherJoinedItem_(context, attrs, defStyle);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	/**
	 * An id missing from the layout leaves its field null. updateContent then runs, so the cell's
	 * look is applied as soon as the views exist.
	 */
	@Override
	public void onViewChanged(HasViews hasViews) {
		titleTextView = (TextView) hasViews.internalFindViewById(R.id.titleTextView);
		contentTextView = (TextView) hasViews.internalFindViewById(R.id.contentTextView);
		updateContent();
	}
}
