/*
 * Shows a teacher's per-course growth figures: a pager of course names drives two dashboards built
 * from drawable levels, one for teaching time and one for teaching rate. After views are bound,
 * the drawables are taken from their image views, the course list is fetched in the background and
 * both pagers get adapters. When the data arrives on the UI thread, the list is replaced and the
 * dashboards move to the first course. Each page change computes target levels from the selected
 * course's JSON and runs one ValueAnimator that moves both dashboards and the time text together,
 * starting from their current state.
 */
package com.evlanix.valtevo.gui.page.personalcenter;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.android.gui.AssociableViewPager;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.CommonWebViewPage;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.model.MyLessonRequest;
import com.evlanix.valtevo.task.CheckLoginTask;
import com.evlanix.net.JSONUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EFragment
public class GrowthCenter extends ActionBarPage {

	/**
	 * Renders the time over the top of its range, e.g. 90 and 180 give "90/180".
	 */
	private final String TIME_TEXT_FORMAT = "%d/%d";

	/**
	 * The score dial has 9 zones of 1111 level units each, so a full dial is 9999, just under the
	 * 10000 maximum a drawable level takes.
	 */
	private final int EXP_SCORE_DAS_BORAD_ZONE_NUMBER = 9;
	private final int MAX_LEVEL = 10000;
	private final int EXP_SCORE_DAS_BOARD_LEVEL_VALUE_PER_ZONE = 1111;

	private final int ANIMATION_DURATION = 300;

	/**
	 * Range bounds for teaching time: [0,60) has maximum 60, [60,180) 180, [180,360) 360 and
	 * [360,720) 720; any other time falls back to 720.
	 */
	private final int[] EXP_TIME_SPAN = { 0, 60, 180, 360, 720 };

	@ViewById
	TextView timeText;
	@ViewById
	ImageView leftBtn;
	@ViewById
	ImageView rightBtn;
	@ViewById
	AssociableViewPager lessonNameViewPager;
	@ViewById
	AssociableViewPager lessonNameAssiciableViewPager;
	@ViewById
	ImageView expTimeLevelImageView;
	@ViewById
	ImageView expTimeProgressImageView;
	@ViewById
	ImageView expTimeLayer4ImageView;
	@ViewById
	ImageView expTimeLayer5ImageView;
	@ViewById
	ImageView expScorePointerImageView;

	/**
	 * Set by the setup methods; each stays null if its view was not bound.
	 */
	Drawable expTimeProgressDrawable;

	/**
	 * The animation now driving the dashboards; it is cancelled before a new one starts, so two
	 * never write the same drawables.
	 */
	ValueAnimator valueAnimator;

	/**
	 * Last time value written to the text; the next animation starts from it, so the number counts
	 * on from what is shown.
	 */
	int lastExpTime = 0;

	CourseListViewPagerAdapter courseListViewPagerAdapter;
	CourseListAssiciableViewPagerAdapter courseListAssiciableViewPagerAdapter;

	Drawable expTimeLayour4Drawable;
	Drawable expTimeLayour5Drawable;
	Drawable extTimeLevelDrawable;

	Drawable expScorePointerDrawable;

	/**
	 * Parsed course objects, the data source of both pager adapters; it is refilled in place so
	 * the adapters keep the same list.
	 */
	List<JSONObject> courseList = new ArrayList<JSONObject>();

	/**
	 * Configures the base page to use an action bar with a right image button before any views are
	 * built.
	 */
	public GrowthCenter() {
		super();
		mActionBarLayoutId = R.layout.action_bar_with_right_button;
		mRightImageButtonResourceId = R.drawable.action_bar_right_image_growth_center_tips;
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_growth_center, null);
	}

	@Override
	@SuppressLint("InflateParams")
	public void onSetuptActionBar(ActionBar actionBar) {
		getActivity().setTitle(R.string.personal_center_growthe_center_title);
		super.onSetuptActionBar(actionBar);
	}

	@Override
	public void onResumePage() {
		super.onResumePage();
		// The role is checked only when the login check returns true; a non-teacher has this page
		// popped and is sent to PersonalCenterPageV2_ instead.
		if (CheckLoginTask.checkAndJumpToLoginPage(true, false)) {
			if (!AccountRequest.isTeacher()) {
				PageActivity.popupPage(GrowthCenter_.class);
				PageActivity.setPage(new PersonalCenterPageV2_(), true);
			}
		}
	}

	@Override
	protected void onAciontBarRightButtonClicked(View bT) {
		// show note
		CommonWebViewPage.showWebPage(R.string.personal_center_growthe_center_notice_title, "/mobile/docs/upgrading.html");
	}

	/**
	 * Runs after view injection; retrieveCourseDatas is a background call that returns at once, so
	 * the adapters below are created before updateCourseList notifies them.
	 */
	@AfterViews
	protected void updateContent() {
		this.setupExpTimeDashBoard();
		this.setupExpSroceDashBoard();
		this.retrieveCourseDatas();
		this.updateViewPagerAdapter();
	}

	private void updateViewPagerAdapter() {
		if (this.lessonNameViewPager != null
				&& this.lessonNameAssiciableViewPager != null) {
			this.courseListViewPagerAdapter = new CourseListViewPagerAdapter();
			this.lessonNameViewPager.setAdapter(this.courseListViewPagerAdapter);
			// Each selected page re-animates the dashboards to that course's figures.
			this.lessonNameViewPager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageSelected(int position) {
							updateDashBoard2Position(position);
						}

						@Override
						public void onPageScrolled(int position,
								float positionOffset, int positionOffsetPixels) {
						}

						@Override
						public void onPageScrollStateChanged(int arg0) {
						}
					});
			this.lessonNameViewPager.setCurrentItem(0);
			
			// The second pager shows blank pages, one per course, and the two pagers are
			// registered as each other's associate.
			this.courseListAssiciableViewPagerAdapter = new CourseListAssiciableViewPagerAdapter();
			this.lessonNameAssiciableViewPager
					.setAdapter(this.courseListAssiciableViewPagerAdapter);
			this.lessonNameAssiciableViewPager
					.setAssociatedViewPager(lessonNameViewPager);
			this.lessonNameViewPager
					.setAssociatedViewPager(lessonNameAssiciableViewPager);
		}
	}

	/**
	 * Needs the layer 4 and 5 views bound whenever the progress and level views are, since only
	 * those two are checked.
	 */
	private void setupExpTimeDashBoard() {
		if (this.expTimeProgressImageView != null
				&& this.expTimeLevelImageView != null) {
			this.expTimeProgressDrawable = this.expTimeProgressImageView
					.getDrawable();

			this.expTimeLayour4Drawable = this.expTimeLayer4ImageView
					.getDrawable();
			this.expTimeLayour5Drawable = this.expTimeLayer5ImageView
					.getDrawable();

			this.extTimeLevelDrawable = this.expTimeLevelImageView
					.getDrawable();
		}
	}

	private void setupExpSroceDashBoard() {
		if (this.expScorePointerImageView != null) {
			this.expScorePointerDrawable = this.expScorePointerImageView
					.getDrawable();
		}
	}

	/**
	 * Sets the progress layer to the level and derives two masking layers from it. Layer 4 gets
	 * 10000 - level, less 2200 once the level passes 2000: level 1000 gives 9000, level 5000 gives
	 * 2800. Layer 5 stays at 10000 until the level passes 8000, then drops to 0.
	 */
	private void setExpTimeLevel(int level) {

		if (this.expTimeProgressDrawable != null
				&& this.expTimeLayour4Drawable != null
				&& this.expTimeLayour5Drawable != null) {

			this.expTimeProgressDrawable.setLevel(level);

			int offset = (int) (level <= 2000 ? 0 : 2200);
			this.expTimeLayour4Drawable.setLevel(MAX_LEVEL - level - offset);

			this.expTimeLayour5Drawable.setLevel(level > 8000 ? 0 : MAX_LEVEL);
		}
	}

	/**
	 * Does nothing when the text view is unbound, which also leaves lastExpTime unchanged.
	 */
	private void setExpTime2TextView(int expTime) {
		if (this.timeText != null) {
			// calculate level first
			final int level = this.getExpTimeLevel(expTime);
			final int expTimeMax = this.getExpTimeRangeMaxValue(expTime);
			// Recorded on every animation frame, so a cancelled animation leaves the value last
			// shown as the next start point.
			this.setLastExpTime(expTime);

			final String timeString = String.format(Locale.US, TIME_TEXT_FORMAT,
					expTime, expTimeMax);

			this.timeText.setText(timeString);

			// This level is the span index from getExpTimeLevel, 1 to 4, not a fraction scaled to
			// 10000.
			this.extTimeLevelDrawable.setLevel(level);
		}
	}

	private void setExpScoreLevel(int level) {
		if (this.expScorePointerDrawable != null) {
			this.expScorePointerDrawable.setLevel(level);
		}
	}

	/**
	 * Reads the progress drawable's present level so a new animation starts where the old one
	 * stopped; 0 if the drawable is absent.
	 */
	private int getCurExpTimeLevel() {
		int result = 0;
		if (this.expTimeProgressDrawable != null) {
			result = this.expTimeProgressDrawable.getLevel();
		}
		return result;
	}

	private int getCurExpScoreLevel() {
		int result = 0;
		if (this.expScorePointerDrawable != null) {
			result = this.expScorePointerDrawable.getLevel();
		}

		return result;
	}

	/**
	 * Fraction of the time's range, scaled to 10000: 90 lies in [60,180), 90/180 = 0.5, giving
	 * level 5000. Times of 720 or more use 720 as the range, so the result can go above 10000.
	 */
	private float calExpTime2Level(int time) {
		int rangeMax = this.getExpTimeRangeMaxValue(time);
		final float level = ((float) time) / rangeMax;

		return MAX_LEVEL * level;
	}

	/**
	 * Rates below 60 fill the first zone in proportion, so 30 gives 555.5. From 60 up, the rate
	 * fills the other 8 zones: 80 gives 1111 + 0.5 * 8888 = 5555, and 100 gives 9999.
	 */
	private float calExpScore2level(int score) {
		float result = 0;
		if (score < 60) {
			result = (score / 60f) * EXP_SCORE_DAS_BOARD_LEVEL_VALUE_PER_ZONE;
		} else {
			final float percenatgeAbove60 = (float) (score - 60) / 40;
			final float levelAbove60 = percenatgeAbove60
					* EXP_SCORE_DAS_BOARD_LEVEL_VALUE_PER_ZONE
					* (EXP_SCORE_DAS_BORAD_ZONE_NUMBER - 1);

			result = EXP_SCORE_DAS_BOARD_LEVEL_VALUE_PER_ZONE + levelAbove60;
		}

		return result;
	}

	/**
	 * Targets come from the selected course, 0 for a position outside the list. Starts come from
	 * the drawables' present levels and the last shown time, so switching pages mid-animation
	 * carries on from the current state.
	 */
	private void updateDashBoard2Position(int position) {
		final int expTime = this.getExpTimeFromListByPos(position);
		// Truncated to int, so 555.5 becomes 555.
		final int targetExpScore = (int) this.calExpScore2level(this
				.getExpScoreFromListByPos(position));
		final int curExpScoreLevel = this.getCurExpScoreLevel();

		final int targetExpTime = (int) this.calExpTime2Level(expTime);
		final int curExpTimeLevel = this.getCurExpTimeLevel();

		if (this.valueAnimator != null) {
			this.valueAnimator.cancel();
		}

		this.valueAnimator = this.getAnimator(curExpScoreLevel, targetExpScore,
				curExpTimeLevel, targetExpTime, this.getLastExpTime(), expTime);

		this.valueAnimator.start();
	}

	/**
	 * The three holders are named only so the update listener can fetch each value; no object's
	 * properties are set. All three run over 300 ms on a decelerating curve, and each frame pushes
	 * the values into the score dial, the time dial and the text.
	 */
	private ValueAnimator getAnimator(int scoreStart, int scoreEnd,
			int timeStart, int timeEnd, int expTimeStart, int targetExpTime) {

		PropertyValuesHolder expScoreLevelHolder = PropertyValuesHolder
				.ofInt("expScoreLevel", scoreStart, scoreEnd);
		PropertyValuesHolder expTimeLevelHolder = PropertyValuesHolder.ofInt(
				"expTimeLevel", timeStart, timeEnd);

		PropertyValuesHolder expTimeHolder = PropertyValuesHolder.ofInt(
				"expTime", expTimeStart, targetExpTime);

		ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
				expScoreLevelHolder, expTimeLevelHolder, expTimeHolder);

		animator.setDuration(ANIMATION_DURATION);
		animator.setInterpolator(new DecelerateInterpolator(1.0f));
		animator.setRepeatMode(ValueAnimator.RESTART);

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int scoreLevel = (Integer) animation
						.getAnimatedValue("expScoreLevel");
				setExpScoreLevel(scoreLevel);

				int timeLevel = (Integer) animation
						.getAnimatedValue("expTimeLevel");
				setExpTimeLevel(timeLevel);

				int expTime = (Integer) animation.getAnimatedValue("expTime");
				setExpTime2TextView(expTime);
			}
		});
		return animator;
	}

	// server communication

	@Background
	protected void retrieveCourseDatas() {
		// Runs on a background thread; the progress window covers the blocking syncCall and is
		// hidden afterwards whether or not data came back.
		ProgressWindowHelper.showProgressWindow();
		DataCacheManager.Result result = DataCacheManager.sTheOne.syncCall(
				MyLessonRequest.class, "getAppliedCourseList", (Object[]) null,
				WebTaskListener.sDefault, "onProcessTaskMessage",
				300000L, false, true);

		ProgressWindowHelper.hideProgressWindow();

		// A result that is not a JSONArray is ignored, leaving the course list and both pagers
		// empty.
		if (result != null && result.getData() != null && result.getData() instanceof JSONArray) {
			JSONArray courseArray = (JSONArray) result.getData();
			updateCourseList(courseArray);
		}
	}

	/**
	 * Runs directly if already on the UI thread, otherwise is posted to it; it relies on
	 * updateViewPagerAdapter having created both adapters.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void updateCourseList(JSONArray courseArray) {
		this.courseList.clear();
		this.courseList.addAll(JSONUtility.toArrayList(courseArray));
		this.courseListViewPagerAdapter.notifyDataSetChanged();
		this.courseListAssiciableViewPagerAdapter.notifyDataSetChanged();
		// Resets the dashboards to the first course; an empty list gives targets of 0.
		this.updateDashBoard2Position(0);
	}

	@Click(R.id.left_btn)
	protected void goPrevPage() {
		int item = this.lessonNameViewPager.getCurrentItem();
		// Stops at the first page.
		if (item != 0) {
			this.lessonNameViewPager.setCurrentItem(item - 1, true);
		}
	}

	@Click(R.id.right_btn)
	protected void goNextPage() {

		int item = this.lessonNameViewPager.getCurrentItem();
		// Stops at the last course; with an empty list size - 1 is -1, so nothing moves.
		if (item < this.courseList.size() - 1) {
			this.lessonNameViewPager.setCurrentItem(item + 1, true);
		}
	}

	/**
	 * Returns the upper bound of the span holding the time: 100 gives 180, 719 gives 720. The last
	 * index is never compared, so negative times and times of 720 or more return 720.
	 */
	private int getExpTimeRangeMaxValue(int time) {
		int timeMax = 60;
		for (int i = 0; i < EXP_TIME_SPAN.length; ++i) {
			if (i == EXP_TIME_SPAN.length - 1) {
				// just use the max value
				timeMax = EXP_TIME_SPAN[i];
				break;
			}

			if (time >= EXP_TIME_SPAN[i] && time < EXP_TIME_SPAN[i + 1]) {
				timeMax = EXP_TIME_SPAN[i + 1];
				break;
			}
		}

		return timeMax;
	}

	/**
	 * Returns the 1-based span index: 30 gives 1, 100 gives 2, 500 gives 4. Times outside every
	 * span return 4, the last index.
	 */
	private int getExpTimeLevel(int time) {
		int level = 0;
		for (int i = 0; i < EXP_TIME_SPAN.length; ++i) {
			if (i == EXP_TIME_SPAN.length - 1) {
				// just use the max value
				level = i;
				break;
			}

			if (time >= EXP_TIME_SPAN[i] && time < EXP_TIME_SPAN[i + 1]) {
				level = i + 1;
				break;
			}
		}

		return level;
	}

	/**
	 * Reads teaching_exp, default 0, and divides by 60 in integer arithmetic, so 3599 becomes 59
	 * before Math.round sees it.
	 */
	private int getExpTimeFromListByPos(int position) {
		int result = 0;
		if (position >= 0 && position < this.courseList.size()) {
			int teach_exp = this.courseList.get(position).optInt("teaching_exp", 0);
			result = Math.round(teach_exp / 60);

		}
		return result;
	}

	/**
	 * Returns 0 when teaching_rate is missing or the position is outside the list.
	 */
	private int getExpScoreFromListByPos(int position) {
		int result = 0;
		if (position >= 0 && position < this.courseList.size()) {

			result = this.courseList.get(position).optInt("teaching_rate", 0);
		}
		return result;
	}

	/**
	 * Inflates one text view per course showing its name; the view itself is the page key, hence
	 * the identity check in isViewFromObject.
	 */
	class CourseListViewPagerAdapter extends PagerAdapter {
		public CourseListViewPagerAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return GrowthCenter.this.courseList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LayoutInflater inflater = LayoutInflater.from(GrowthCenter.this
					.getActivity());
			TextView txt = (TextView) inflater.inflate(
					R.layout.view_growth_center_view_pager_item, null);
			txt.setText(GrowthCenter.this.courseList.get(position).optString("name"));
			container.addView(txt);

			return txt;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * Supplies one blank full-size view per course, so this pager's page count always matches the
	 * name pager.
	 */
	class CourseListAssiciableViewPagerAdapter extends PagerAdapter {
		public CourseListAssiciableViewPagerAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return GrowthCenter.this.courseList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = new View(GrowthCenter.this.getActivity());
			container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	public int getLastExpTime() {
		return lastExpTime;
	}

	public void setLastExpTime(int lastExpTime) {
		this.lastExpTime = lastExpTime;
	}

}
