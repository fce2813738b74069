/*
 * Shows one course category as an icon and a name in a tile whose height is six fifths of its
 * width, and reports taps on its container to a listener. setCategoryItem stores the item and
 * refreshes; the refresh also runs once the views are bound and does nothing until both an item
 * and the image view exist, so the item can be set before or after binding. The icon URL is built
 * from the category id and loaded through PicassoHelp with a placeholder.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.net.HttpClient;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.CourseCategoryItem;
import com.evlanix.valtevo.picassohelp.PicassoHelp;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_course_category_normal_child_view)
public class CourseCategoryNormalChildView extends LinearLayout {

	/**
	 * Filled with the category id, e.g. id 12 gives /img/course_category/12.png, which
	 * HttpClient.createUrl then turns into the full URL.
	 */
	public static final String VIEW_ICON_ADDRESS_FORMAT = "/img/course_category/%d.png";

	@ViewById
	ImageView courseCategoryChildItemImageView;
	@ViewById
	TextView courseCategoryChildItemTv;
	private CourseCategoryItem mCategoryItem;

	private Context mContext;

	/**
	 * Position of the parent entry this tile belongs to; only stored and read back here, default
	 * 0.
	 */
	int parentPos = 0;

	OnCourseCategoryItemClickListener onCourseCategoryItemClickListener;

	public CourseCategoryNormalChildView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public CourseCategoryNormalChildView(Context context) {
		this(context, null);
	}

	@AfterViews
	void updateContent() {
		// Both checks are needed: the item may arrive before the views are bound, and binding may
		// happen before any item is set.
		if (mCategoryItem != null && courseCategoryChildItemImageView != null) {
			updateIcon();
			updateTitle();
		}
	}

	private void updateTitle() {
		courseCategoryChildItemTv.setText(getTitle());
	}

	private void updateIcon() {

		PicassoHelp.load(getIconUrl()).placeholder(R.drawable.white_round_bg)

		.into(courseCategoryChildItemImageView);
	}

	private String getTitle() {
		return mCategoryItem == null ? "" : mCategoryItem.getName();
	}

	private String getIconUrl() {
		// Locale.US keeps the id in ASCII digits whatever the device locale, so the path stays the
		// same on every device.
		String url = String.format(Locale.US, VIEW_ICON_ADDRESS_FORMAT, mCategoryItem.getId());
		return HttpClient.createUrl(url);
	}

	public void setCategoryItem(CourseCategoryItem item) {
		mCategoryItem = item;
		updateContent();
	}

	public CourseCategoryItem getCategoryItem() {
		return mCategoryItem;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Example: a measured width of 300 gives a height of 300 * 6 / 5 = 360, and the children
		// are measured again against that exact height so they fill the taller tile.
		int newH = getMeasuredWidth() * 6 / 5;
		setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(newH, MeasureSpec.EXACTLY));
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(newH, MeasureSpec.EXACTLY));
	}

	/**
	 * Only taps on the container child are forwarded; the listener receives this view and the
	 * current item, which is null if none was set.
	 */
	@Click(R.id.container)
	public void onClick(View v) {
		notifyOnClickListener();
	}

	private void notifyOnClickListener() {
		if (onCourseCategoryItemClickListener != null) {
			onCourseCategoryItemClickListener.onCourseCategoryItemClick(this, getCategoryItem());
		}
	}

	public void setOnCourseCategoryItemClickListener(OnCourseCategoryItemClickListener onClickListener) {
		onCourseCategoryItemClickListener = onClickListener;
	}

	public int getParentPos() {
		return parentPos;
	}

	public void setParentPos(int parentPos) {
		this.parentPos = parentPos;
	}

	public interface OnCourseCategoryItemClickListener {
		void onCourseCategoryItemClick(View view, CourseCategoryItem item);
	}

}
