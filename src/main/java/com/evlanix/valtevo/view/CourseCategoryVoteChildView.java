/*
 * Shows one course category as a voting tile: a caption and a circular progress bar filled to the
 * item's hit count over its count base, in a tile whose height is six fifths of its width. Whether
 * an item was already voted is kept per category id in one storage shared by all tiles, so the
 * voted look carries over to new views. When the progress bar reports a vote, the view records it,
 * switches to the voted look, adds one to the shown progress and sends the vote asynchronously
 * through DataCacheManager. setCategoryItem and view binding both trigger the refresh, which waits
 * until both the item and the caption exist.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.app.BasicStorage;
import com.evlanix.app.BasicStorageFactory;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.CourseCategoryItem;
import com.evlanix.valtevo.model.CourseCategoryRequest;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_course_category_vote_child_view)
public class CourseCategoryVoteChildView extends LinearLayout implements VoteCircleProgressBar.OnVoteStateChangedListener {

	private static final String VOTED_ITEM_STORAGE_NAME = "Voted_item_storage";

	/**
	 * Static, so every tile reads and writes the same storage; keys are category ids, 1 marks a
	 * voted item and a missing key reads as 0.
	 */
	private static BasicStorage mBasicStorage = BasicStorageFactory.instance().getStorage(VOTED_ITEM_STORAGE_NAME);

	private CourseCategoryItem mCourseCategoryItem;

	@ViewById
	TextView courseCategoryVoteItemCaption;
	@ViewById
	VoteCircleProgressBar courseCategoryVoteItemCircleProgressBar;

	public CourseCategoryVoteChildView(Context context) {
		this(context, null);
	}

	public CourseCategoryVoteChildView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CourseCategoryVoteChildView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@AfterViews
	void updateContent() {
		if (getCourseCategoryItem() != null && courseCategoryVoteItemCaption != null) {
			updateProgress();
			setTitle();
			updateVoteStatus();
		}
	}

	private void setTitle() {
		courseCategoryVoteItemCaption.setText(getCourseCategoryItem().getName());
	}

	private void updateProgress() {

		if (getCourseCategoryItem() != null) {
			// Example: a hit count of 30 over a count base of 120 gives a progress of 0.25.
			float progress = (float) getCourseCategoryItem().getHitCount() / (float) getCourseCategoryItem().getCountBase();
			courseCategoryVoteItemCircleProgressBar.setProgress(progress);
		}

		// Registered on each refresh so the bar reports votes back to this view.
		courseCategoryVoteItemCircleProgressBar.setVoteStateChangedListener(this);
	}

	private void addProgressByOne() {
		// Shows the new vote locally without refetching: 30 hits over 120 becomes 31 / 120, about
		// 0.258. The item's own hit count is left unchanged, so a later refresh draws the unbumped
		// value again.
		float progress = (float) (getCourseCategoryItem().getHitCount() + 1) / (float) getCourseCategoryItem().getCountBase();
		courseCategoryVoteItemCircleProgressBar.setProgress(progress);
	}

	private void updateVoteStatus() {
		// Any nonzero stored value counts as voted; this method only switches to the voted look
		// and never switches back.
		if (readVotedStateFromStorage() != 0) {
			
			String inforString = getContext().getResources().getString(R.string.course_category_vote_after_vote_caption);
			courseCategoryVoteItemCircleProgressBar.setText(inforString);

			courseCategoryVoteItemCircleProgressBar.setVoted(true);
		} 
	}

	public void setCategoryItem(CourseCategoryItem courseCategoryItem) {
		mCourseCategoryItem = courseCategoryItem;
		updateContent();
	}

	public CourseCategoryItem getCourseCategoryItem() {
		return mCourseCategoryItem;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int newH = getMeasuredWidth() * 6 / 5;
		setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(newH, MeasureSpec.EXACTLY));
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(newH, MeasureSpec.EXACTLY));
	}

	private Long readVotedStateFromStorage() {
		return getCourseCategoryItem() != null ? mBasicStorage.getLong(String.valueOf(getCourseCategoryItem().getId()), 0L) : 0L;
	}

	private void storeVotedStateIntoStorage() {
		if (getCourseCategoryItem() != null) {
			mBasicStorage.put(String.valueOf(getCourseCategoryItem().getId()), 1l);
		}
	}

	@Override
	public void onVoteStateChanged() {
		// Storing comes first because updateVoteStatus reads the storage and would otherwise not
		// show the after-vote caption; the server call runs last.
		storeVotedStateIntoStorage();
		updateVoteStatus();
		addProgressByOne();
		doVote();
	}

	private void doVote() {
		int id = getCourseCategoryItem().getId();
		// The category id is the only argument passed to CourseCategoryRequest's doVoteItem, named
		// as a string; replies go to the default WebTaskListener.
		DataCacheManager.sTheOne.ayncCall(CourseCategoryRequest.class, "doVoteItem", new Object[] { id },
				WebTaskListener.sDefault,

				-1L, false, false);
	}

}
