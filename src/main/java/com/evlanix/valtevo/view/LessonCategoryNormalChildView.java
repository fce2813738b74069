/*
 * Grid cell for one course category. The static factory inflates it from a layout. setCategoryItem
 * then finds its child views, loads the category image from the configured host through Picasso
 * and shows the category name. Its measured height is forced to 6/5 of its width. Clicks on the
 * inner button are sent to this view's onClick.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.android.app.EvlanixWebApplicationContext;
import com.evlanix.android.gui.ButtonViewGroup;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.CourseCategoryItem;
import com.squareup.picasso.Picasso;

public class LessonCategoryNormalChildView extends ButtonViewGroup {
	
	private ImageView mImageView;
	private Button mButton;
	private TextView mTextView;
	private CourseCategoryItem mCategoryItem;	
	private Context mContext;
	private String mHostAddress;
	
	public LessonCategoryNormalChildView(Context context) {
		this(context, null);
	}
	
	public LessonCategoryNormalChildView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUIs(context);
	}	
	
	/**
	 * The context is kept for the Picasso load in initUI.
	 */
	private void initUIs(Context context){
		mContext = context;
		
	}
	
	public static LessonCategoryNormalChildView getCourseCategoryChildItemView(Context context, ViewGroup parent) {
		// The cast works only if the layout's root element is this class. attachToRoot is false,
		// so the caller must add the view to parent itself.
		return (LessonCategoryNormalChildView) LayoutInflater.from(context).inflate(R.layout.view_course_category_normal_child_view, parent, false);
	}
	
	/**
	 * The child views are looked up here, not in the constructor, so this must run before the view
	 * can show anything; each call repeats the lookup and the image load.
	 */
	public void setCategoryItem(CourseCategoryItem item ) {
		mCategoryItem = item;
		initUI();
	}

	private void initUI() {
		findUIs();
		// The host is read from an application resource each time an item is set.
		mHostAddress = (String) EvlanixWebApplicationContext.getApplication().getResource("com.evlanix.net.hostaddr");
		
		Picasso.with(mContext).load(Uri.parse("http://" + mHostAddress + "/img/course_category/" + mCategoryItem.getId()+".png"))
			.placeholder(R.drawable.white_round_bg)
			.into(mImageView);
		
		mTextView.setText(mCategoryItem.getName());
	}

	private void findUIs() {
		mImageView = (ImageView) findViewById(R.id.courseCategoryChildItemImageView);
		mButton  = (Button) findViewById(R.id.courseCategoryChildItemBtn);
		mTextView = (TextView) findViewById(R.id.courseCategoryChildItemTv);
		// The view itself is the click listener, so button taps go to onClick below.
		mButton.setOnClickListener(this);
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int measuredWidth = getMeasuredWidth();
		int lessonNumButtonViewHeight = measuredWidth ;
		// height is fixed at 6/5 of the measured width
		int heightMeasureSpecTemp = MeasureSpec.makeMeasureSpec(lessonNumButtonViewHeight*6/5, MeasureSpec.EXACTLY);
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpecTemp);
		// Measuring again with the exact height spec lets the children lay out against the forced
		// 6/5 height, for example 120 px for a width of 100 px.
		super.onMeasure(widthMeasureSpec, heightMeasureSpecTemp);
	}
	
	public CourseCategoryItem getCategoryItem() {
		return mCategoryItem;
	}

	@Override
	public void onClick(View v) {
		openFilterPage();
	}
	
	private void openFilterPage(){
		
	}

	

}
