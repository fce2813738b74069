/*
 * Binds either one teacher-matched SearchResultInfo or a list of infos for one course template to
 * a single row; mGroup being null or not records which mode the row is in. updateContent fills the
 * shared course name. For a single result it shows the teacher, price, sold-out mark and seller
 * figure; for a group it hides those and shows the template icon. onClick uses the same mode to
 * push either a course detail page or a template search page.
 */
package com.evlanix.valtevo.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.CourseDetailPage;
import com.evlanix.valtevo.gui.page.CourseDetailPage_;
import com.evlanix.valtevo.gui.page.CourseSearchPage;
import com.evlanix.valtevo.gui.page.CourseSearchPage_;
import com.evlanix.valtevo.model.beans.SearchResultInfo;
import com.evlanix.valtevo.picassohelp.PicassoHelp;
import com.evlanix.valtevo.utils.CommonUrlUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

import java.util.List;

/**
 * One row of the search results: either a course whose teacher name matched (teacher figure,
 * name, course and price; a click opens the course) or the group of courses sharing a course
 * template whose name matched (template icon and name; a click lists the template's courses).
 */
@EViewGroup(R.layout.view_search_result_list_item)
public class SearchResultListItem extends LinearLayout implements View.OnClickListener {

	@ViewById
	ImageView figureImageView;

	@ViewById
	TextView teacherName;

	@ViewById(R.id.course_name)
	TextView courseNameTextView;

	@ViewById
	TextView priceTextView;

	@ViewById
	View soldOutMark;

	/**
	 * Currency prefix that is put in front of the raw price string.
	 */
	@StringRes(R.string.rmb)
	String stringRMB;

	/** The teacher-matched result, or the first of the course group. */
	SearchResultInfo mInfo;
	/** The course group, or null for a teacher-matched result. */
	List<SearchResultInfo> mGroup;

	public SearchResultListItem(Context context) {
		super(context);
	}

	public SearchResultListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSearchResultInfos(SearchResultInfo info) {
		mInfo = info;
		// Clearing mGroup switches a reused row back to single-result mode.
		mGroup = null;
		updateContent();
	}

	public void setSearchResultInfos(List<SearchResultInfo> infos) {
		mGroup = infos;
		// A null or empty list leaves mInfo null, so updateContent stops early and the row keeps
		// its previous texts, and a click does nothing.
		mInfo = (infos == null || infos.isEmpty()) ? null : infos.get(0);
		updateContent();
	}

	@AfterViews
	protected void updateContent() {
		// The listener is set on every update, including the @AfterViews call, so the row is
		// clickable before data arrives. In that case onClick just returns.
		setOnClickListener(this);
		// A null teacherName stands for all injected views, meaning injection has not run yet.
		if (teacherName == null || mInfo == null)
			return;
		courseNameTextView.setText(mInfo.getCourseName());
		if (mGroup == null) {
			teacherName.setVisibility(View.VISIBLE);
			teacherName.setText(mInfo.getTeacherName());
			priceTextView.setVisibility(View.VISIBLE);
			// The price is the raw string from the course JSON with no reformatting: "99" shows as
			// the rmb string followed by 99.
			priceTextView.setText(Utility.getPriceSpannableString(stringRMB
					+ mInfo.getCourseInfo().optString("price")));
			// A negative time_order_level marks the course sold out. A missing value counts as 1,
			// which is not sold out.
			soldOutMark.setVisibility(mInfo.getCourseInfo().optInt("time_order_level", 1) < 0 ? View.VISIBLE : View.GONE);
			// The figure is the seller's photo, looked up by seller_id.
			PicassoHelp.load(Uri.parse(CommonUrlUtils.getUserPhotoImageUrlById(mInfo.getCourseInfo().optInt("seller_id"))))
					.placeholder(R.drawable.icon_default_figure).fit().centerCrop().into(figureImageView);
		} else {
			// Group rows hide the teacher, price and sold-out mark and show the template icon in
			// the figure slot.
			teacherName.setVisibility(View.GONE);
			priceTextView.setVisibility(View.GONE);
			soldOutMark.setVisibility(View.GONE);
			PicassoHelp.load(Uri.parse(CommonUrlUtils.getCommonUrlString(CommonUrlUtils.COURSE_TEMPLATE_ICON_URL_FORMAT,
					mInfo.getCourseTemplateId())))
					.placeholder(R.drawable.icon_default_figure).fit().centerCrop().into(figureImageView);
		}
	}

	@Override
	public void onClick(View v) {
		// A page is pushed only when the current activity is a PageActivity; otherwise the click
		// does nothing.
		final Activity a = Application.getCurrentActivity();
		if (mInfo == null || !(a instanceof PageActivity))
			return;
		if (mGroup == null) {
			// The generated CourseDetailPage_ subclass is the one built, so its annotations take
			// effect. The same holds for CourseSearchPage_ below.
			final CourseDetailPage page = new CourseDetailPage_();
			page.setCourseInfo(mInfo.getCourseInfo());
			PageActivity.setPage(page, true);
		} else {
			final CourseSearchPage page = new CourseSearchPage_();
			page.setCourseTemplateId(mInfo.getCourseTemplateId());
			PageActivity.setPage(page, true);
		}
	}
}
