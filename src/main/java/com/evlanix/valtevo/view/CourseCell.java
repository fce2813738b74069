/*
 * Renders one course listing from the JSON teacher and course data of a CoursePageItem: teacher
 * photo, teacher name, course name, length, price, rate, teacher grade, video and language marks,
 * a sold-out overlay and a max-sell badge. setPageItem stores the item, makes the whole cell
 * clickable and refreshes; the refresh also runs once the views are bound and does nothing until
 * both the photo view and an item exist. Each setup step checks its own view for null, so the
 * layout may omit any of those views. A tap opens either the sold-out detail page or the normal
 * course detail page in the current PageActivity.
 */
package com.evlanix.valtevo.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.loader.CoursePageLoader;
import com.evlanix.valtevo.gui.page.CourseDetailPage;
import com.evlanix.valtevo.gui.page.CourseDetailPage_;
import com.evlanix.valtevo.gui.page.SoldOutCourseDetailPage;
import com.evlanix.valtevo.gui.page.SoldOutCourseDetailPage_;
import com.evlanix.valtevo.picassohelp.PicassoHelp;
import com.evlanix.valtevo.utils.CommonUrlUtils;
import com.evlanix.valtevo.utils.CourseUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EViewGroup(R.layout.course_cell)
public class CourseCell extends LinearLayout implements View.OnClickListener {

	public static CourseCell create(final Context context, final ViewGroup parent) {
		return CourseCell_.build(context);
	}

	@ViewById(R.id.photo_image_view)
	ImageView photoImageView;

	@ViewById
	View canSpeakChineseMark;

	@ViewById
	LinearLayout courseSoldOutLayout;

	@ViewById(R.id.teacher_name)
	TextView teacherNameTextView;
	@ViewById(R.id.course_name)
	TextView courseNameTextView;
	@ViewById(R.id.course_price)
	TextView coursePriceTextView;
	@ViewById(R.id.course_period)
	TextView coursePeriodTextView;
	@ViewById(R.id.course_rate_text_view)
	TextView courseRateTextView;

	@ViewById
	ImageView maxSellCountMark;

	@ViewById(R.id.video_button)
	ImageView videoButton;

	@ViewById(R.id.course_teacher_grade_imageview)
	ImageView teacherGradeImageView;

	CoursePageLoader.CoursePageItem mPageItem;

	@StringRes(R.string.rmb)
	String stringRMB;

	@StringRes(R.string.minute)
	String stringMinute;

	public CourseCell(final Context context) {
		this(context, null);
	}

	public CourseCell(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CourseCell(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * With REUSE the body runs directly when already on the UI thread and is posted there
	 * otherwise, so setPageItem may be called from any thread.
	 */
	@AfterViews
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void updateContent() {

		if (photoImageView != null && mPageItem != null) {

			setupTeacherPhoto();

			setupTeacherName();

			setupCourseName();

			setupCoursePeriod();

			setupCoursePrice();

			setupCourseRate();

			setupTeacherGrade();

			setupVideoButton();

			setupSoldOutLayoutState();

			setupCanSpeakChineseMark();

			setupMaxCourseCellMark();
		}

	}

	protected void setupMaxCourseCellMark() {
		if (maxSellCountMark != null) {
			// The count becomes the drawable level so the drawable can pick its badge by level;
			// with no item or no field the level is 1.
			maxSellCountMark.setImageLevel(getCourseMaxSellCount());
		}
	}

	protected void setupCanSpeakChineseMark() {
		if (canSpeakChineseMark != null) {
			canSpeakChineseMark.setVisibility(canSpeakChinese() ? View.VISIBLE : View.GONE);
		}
	}

	protected void setupSoldOutLayoutState() {
		if (courseSoldOutLayout != null) {
			courseSoldOutLayout.setVisibility(hasSoldOut() ? View.VISIBLE : View.GONE);
		}
	}

	protected void setupVideoButton() {

		if (videoButton != null) {
			videoButton.setVisibility(hasVideo() ? View.VISIBLE : View.GONE);
		}

	}

	protected void setupTeacherGrade() {
		if (teacherGradeImageView != null) {
			// The grade is shown the same way, as the image level of the grade drawable.
			teacherGradeImageView.setImageLevel(getTeacherGrade());
		}
	}

	protected void setupCourseRate() {
		if (courseRateTextView != null) {
			courseRateTextView.setText(getCourseRate());
		}
	}

	protected void setupCoursePrice() {
		if (coursePriceTextView != null) {
			coursePriceTextView.setText(getCoursePrice());
		}
	}

	protected void setupCoursePeriod() {
		if (coursePeriodTextView != null) {
			coursePeriodTextView.setText(getCoursePeriod());
		}
	}

	protected void setupCourseName() {
		if (courseNameTextView != null) {
			courseNameTextView.setText(getCourseName());
		}
	}

	protected void setupTeacherName() {
		if (teacherNameTextView != null) {
			teacherNameTextView.setText(getTeacherName());
		}
	}

	protected void setupTeacherPhoto() {
		if (photoImageView != null) {
			if (hasFigure()) {
				// When has_figure is 1 the teacher's promotion image for this course is loaded,
				// with the default figure shown while it loads; otherwise the default figure is
				// loaded directly. Both loads use the same tag string and fit the image with a
				// center crop.
				PicassoHelp.load(Uri.parse(CommonUrlUtils.getUserPromotionFigureUrl(getTeacherId(), getCourseId())))
						.tag("Course_cell_photo_tag")
						.placeholder(R.drawable.icon_default_figure).fit().centerCrop()
						.into(photoImageView);
			} else {
				PicassoHelp.load(R.drawable.icon_default_figure).tag("Course_cell_photo_tag").fit().centerCrop()
						.into(photoImageView);
			}
		}
	}

	protected boolean canSpeakChinese() {
		// Any positive speak_chinese value counts; a missing field reads as 0, so the mark stays
		// hidden.
		return mPageItem != null && mPageItem.mTeacherInfo.optInt("speak_chinese", 0) > 0;
	}

	protected boolean hasSoldOut() {
		// A negative time_order_level means sold out; the default of 1 treats a missing field as
		// still on sale.
		return mPageItem != null && mPageItem.mCourseInfo.optInt("time_order_level", 1) < 0;
	}

	protected boolean hasFigure() {
		return mPageItem != null && mPageItem.mTeacherInfo.optInt("has_figure", 0) == 1;
	}

	protected int getTeacherId() {
		return mPageItem != null ? mPageItem.mCourseInfo.optInt("seller_id", 0) : 0;
	}

	protected int getCourseId() {
		return mPageItem != null ? mPageItem.mCourseInfo.optInt("id", 0) : 0;
	}

	protected CharSequence getTeacherName() {
		return mPageItem == null ? "" : mPageItem.mTeacherInfo.optString("nickname");
	}

	protected CharSequence getCourseName() {
		return mPageItem == null ? "" : mPageItem.mCourseInfo.optString("name");
	}

	protected CharSequence getCoursePeriod() {
		// Example: a period of "25" shows "25" followed by the minute string; a missing field
		// gives an empty string from optString, so only the unit shows.
		return mPageItem == null ? "" : mPageItem.mCourseInfo.optString("period") + stringMinute;
	}

	protected CharSequence getCoursePrice() {
		// The currency string is prefixed before Utility formats the text, e.g. a price of "99"
		// becomes the rmb string followed by "99".
		return mPageItem == null ? "" : Utility.getPriceSpannableString(stringRMB
				+ mPageItem.mCourseInfo.optString("price"));
	}

	protected CharSequence getCourseRate() {
		return mPageItem == null ? "" : mPageItem.mCourseInfo.optString("teaching_rate") + "%";
	}

	protected boolean hasVideo() {
		// The default of -1 keeps the button hidden when video_count is missing; only a count
		// above 0 shows it.
		return mPageItem != null && mPageItem.mTeacherInfo.optInt("video_count", -1) > 0;
	}

	protected int getTeacherGrade() {
		int level = 0;

		if (mPageItem != null) {
			// teaching_exp is treated as minutes and truncated to whole hours: 150 gives 2. When
			// the field is missing optDouble returns NaN, which casts to 0.
			int teachingHours = (int) (mPageItem.mCourseInfo.optDouble("teaching_exp") / 60d);

			level = CourseUtils.calculateTeacherLevel(teachingHours,
					mPageItem.mCourseInfo.optInt("teaching_rate"));
		}

		return level;
	}

	protected int getCourseMaxSellCount() {
		return mPageItem != null ? mPageItem.mCourseInfo.optInt("max_sell_count", 1) : 1;
	}

	public void setPageItem(CoursePageLoader.CoursePageItem pageItem) {
		this.mPageItem = pageItem;
		// The listener is set only here, so a cell does not react to taps until its first item is
		// set.
		setOnClickListener(this);
		this.updateContent();
	}

	@Override
	public void onClick(View v) {
		final Activity a = Application.getCurrentActivity();
		// Both branches need the current activity to be a PageActivity; for any other activity the
		// tap does nothing.
		if (a instanceof PageActivity && hasSoldOut()) {
			// A sold-out course opens the page that offers a message to its teacher instead.
			final SoldOutCourseDetailPage page = new SoldOutCourseDetailPage_();
			page.setCourseInfo(mPageItem.mCourseInfo);
			PageActivity.setPage(page, true);
		} else if (a instanceof PageActivity) {
			final CourseDetailPage page = new CourseDetailPage_();
			page.setCourseInfo(mPageItem.mCourseInfo);
			// Only the normal detail page receives the site that was selected in the list.
			page.setInitSelectedSite(mPageItem.mSelectedSiteInfo);
			PageActivity.setPage(page, true);
		}
	}
}
