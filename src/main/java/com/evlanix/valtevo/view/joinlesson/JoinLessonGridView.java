/*
 * Lays out the seats of a group lesson in a grid, one cell per seat up to the buyer limit, and
 * draws divider lines over it. setLessonToJoinInfo stores the lesson data and installs a new
 * adapter. The adapter picks each cell's type from the sold count and from whether the current
 * user has already joined. Dividers are added to viewRoot after a short delay so the grid has
 * measured sizes. Tapping the cell that offers the user a seat notifies the registered
 * OnSelToJoinButtonClickedListener.
 */
package com.evlanix.valtevo.view.joinlesson;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.evlanix.android.gui.Utility;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.model.beans.LessonToJoinInfo;
import com.evlanix.valtevo.model.beans.UserInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_join_lesson_gridview)
public class JoinLessonGridView extends FrameLayout implements AdapterView.OnItemClickListener {

	@ViewById
	GridView gridView;

	@ViewById
	FrameLayout viewRoot;

	LessonToJoinInfo lessonToJoinInfo;
	OnSelToJoinButtonClickedListener onSelToJoinLessonClickedListener;

	public JoinLessonGridView(Context context) {
		super(context);
	}

	public JoinLessonGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JoinLessonGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Runs after view binding and on every setLessonToJoinInfo call. Nothing happens until both
	 * the grid and the data exist; each run installs a fresh adapter and schedules dividers.
	 */
	@AfterViews
	protected void updateContent() {

		if (gridView != null && lessonToJoinInfo != null) {
			gridView.setAdapter(new DefaultJoinLessonGridViewAdapter());
			gridView.setOnItemClickListener(this);
			updateDivider();
		}
	}

	protected void updateDivider() {
		if (lessonToJoinInfo == null)
			return;

		// Zero seats means no cells, so no dividers are drawn.
		final int maxJoinCount = lessonToJoinInfo.getMaxSellCountOfBuyer();
		if (maxJoinCount == 0)
			return;

		// Delayed by 100 ms so that getWidth, getHeight and getNumColumns return values from a
		// finished layout.
		gridView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (gridView == null)
					return;
				// Vertical lines split the inner width evenly. For example, 3 columns with a 300
				// px inner width put lines at 100 and 200 px, plus the left padding.
				int width = gridView.getWidth() - gridView.getPaddingLeft() - gridView.getPaddingRight();
				int vDividersCount = gridView.getNumColumns() - 1;
				for (int i = 1; i <= vDividersCount; ++i) {
					int leftMargin = (int) (((float) (i * width)) / (vDividersCount + 1))
							+ gridView.getPaddingLeft();
					viewRoot.addView(onCreateVerticalDivider(leftMargin));
				}
			}
		}, 100);

		// Three or fewer seats fit in one row, so no horizontal line is needed.
		if (maxJoinCount <= 3)
			return;

		gridView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (gridView == null)
					return;
				int height = gridView.getHeight();
				// The row count assumes three cells per row. For example, 7 seats give (7-1)/3 = 2
				// lines, at one third and two thirds of the grid height.
				int hDividersCount = (maxJoinCount - 1) / 3;
				for (int i = 1; i <= hDividersCount; ++i) {
					int topMargin = (int) (((float) (i * height)) / (hDividersCount + 1));
					viewRoot.addView(onCreateHorizontalDivider(topMargin));
				}
			}
		}, 100);
	}

	/**
	 * A 1 px line across the full width, inset 10 dp on each side.
	 */
	protected View onCreateHorizontalDivider(int topMargin) {
		View divider = new View(getContext());
		divider.setBackgroundResource(R.color.text_hint_color);

		LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);

		layoutParams.topMargin = topMargin;
		layoutParams.leftMargin = Utility.dip2Px(10, getContext());
		layoutParams.rightMargin = Utility.dip2Px(10, getContext());

		divider.setLayoutParams(layoutParams);

		return divider;
	}

	protected View onCreateVerticalDivider(int leftMargin) {
		View divider = new View(getContext());
		divider.setBackgroundResource(R.color.text_hint_color);

		// A 1 px line as tall as the grid minus 10 dp at top and bottom, centred vertically at the
		// given left offset. It reads the grid height at call time, so it is meant to run after
		// layout.
		LayoutParams layoutParams = new LayoutParams(1, gridView.getHeight() - Utility.dip2Px(10, getContext()) * 2);

		layoutParams.leftMargin = leftMargin;
		layoutParams.gravity = Gravity.CENTER_VERTICAL;

		divider.setLayoutParams(layoutParams);

		return divider;
	}

	public void setLessonToJoinInfo(LessonToJoinInfo lessonToJoinInfo) {
		this.lessonToJoinInfo = lessonToJoinInfo;
		updateContent();
	}

	public static interface OnSelToJoinButtonClickedListener {
		public void onSelToJoinButtonClicked();
	}

	private class DefaultJoinLessonGridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One cell for every seat the lesson allows, not one per joined user.
			return lessonToJoinInfo.getMaxSellCountOfBuyer();
		}

		@Override
		public Object getItem(int position) {
			return lessonToJoinInfo.getUserInfo(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Expects a user at this position, so the adapter uses it only for positions below the
		 * sold count.
		 */
		protected JoinLessonGridViewPendingItem getOtherJoinedItem(int position) {
			UserInfo userInfo = (UserInfo) getItem(position);
			JoinLessonGridViewPendingItem view = JoinLessonGridViewOtherJoinedItem_.build(getContext());
			view.setTitle(userInfo.getNickName());
			return view;
		}

		protected JoinLessonGridViewPendingItem getSelfJoinedItem(int position) {
			JoinLessonGridViewPendingItem view = JoinLessonGridViewSelfJoinedItem_.build(getContext());
			// Seats are numbered from 1, and each shows the rebate price for its position.
			view.setContent(position + 1, lessonToJoinInfo.getRebatePrice(position));
			return view;
		}

		protected JoinLessonGridViewPendingItem getSelfToJoinItem(int position) {
			JoinLessonGridViewPendingItem view = JoinLessonGridViewSelfToJoinItem_.build(getContext());
			view.setContent(position + 1, lessonToJoinInfo.getRebatePrice(position));
			return view;
		}

		protected JoinLessonGridViewPendingItem getJoinPendingItem(int position) {
			JoinLessonGridViewPendingItem view = JoinLessonGridViewPendingItem_.build(getContext());
			view.setContent(position + 1, lessonToJoinInfo.getRebatePrice(position));
			return view;
		}

		/**
		 * Example with 2 of 5 seats sold and the user not joined: positions 0 and 1 show the
		 * joined users, 2 offers the user a seat, and 3 and 4 are pending. If the user has joined,
		 * their own sold cell uses the self-joined look and no offer cell appears.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JoinLessonGridViewPendingItem view;

			int soldCount = lessonToJoinInfo.getSoldCount();
			boolean isMeJoined = lessonToJoinInfo.isMeJoined();
			if (position < soldCount) {
				UserInfo userInfo = (UserInfo) getItem(position);
				if (isMeJoined && AccountRequest.isMe(userInfo.getId()))
					view = getSelfJoinedItem(position);
				else
					view = getOtherJoinedItem(position);
			} else {
				if (position == soldCount && !isMeJoined)
					view = getSelfToJoinItem(position);
				else
					view = getJoinPendingItem(position);
			}
			return view;
		}
	}

	/**
	 * Only the offer cell reacts. Taps on any other cell type, or with no listener set, do
	 * nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (view instanceof JoinLessonGridViewSelfToJoinItem)
			if (onSelToJoinLessonClickedListener != null)
				onSelToJoinLessonClickedListener.onSelToJoinButtonClicked();
	}

	public void setOnSelToJoinLessonClickedListener(OnSelToJoinButtonClickedListener onSelToJoinLessonClickedListener) {
		this.onSelToJoinLessonClickedListener = onSelToJoinLessonClickedListener;
	}
}
