/*
 * Row view for one lesson category held as a JSON object. Its name field becomes the title, and an
 * icon is loaded from a server path built from category1_id. The generated
 * ViewMyLessonCategoryItem_ inflates the layout, binds both views and calls updateContent;
 * setLessonJsonObject calls updateContent again. Only the JSON object is null-checked, so the
 * views must be bound before a non-null object is set.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.net.HttpClient;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.picassohelp.PicassoHelp;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EViewGroup(R.layout.view_my_lesson_category_item_view)
public class ViewMyLessonCategoryItem extends LinearLayout {

	@ViewById TextView titleTextView;

	@ViewById ImageView iconImageView;

	JSONObject lessonJsonObject;

	public ViewMyLessonCategoryItem(Context context) {
		this(context, null);
	}

	public ViewMyLessonCategoryItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}


	public ViewMyLessonCategoryItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);


	}

	@AfterViews
	public void updateContent(){
		if( lessonJsonObject != null ){
			titleTextView.setText(lessonJsonObject.optString("name"));
			updateIcon();
		}
	}

	private void updateIcon(){
		// The white round placeholder shows while loading, and fit scales the image to the
		// ImageView's measured size.
		PicassoHelp.load( Uri.parse( getIconUrl() ) )
			.placeholder(R.drawable.white_round_bg)
			.fit()
			.into(iconImageView);
	}

	private String getIconUrl(){
		// For example, category1_id 12 gives /img/course_category/12.png, which
		// HttpClient.createUrl turns into a request URL. Locale.US keeps the digits ASCII.
		String url = String.format(Locale.US, "/img/course_category/%d.png", getCategoryID());
		return HttpClient.createUrl(url);
	}

	private int getCategoryID(){
		// A missing or non-numeric category1_id reads as 0 through optInt.
		return  lessonJsonObject == null ? 0 : lessonJsonObject.optInt("category1_id");
	}

	public void setLessonJsonObject(JSONObject _lessonObject) {
		lessonJsonObject = _lessonObject;
		updateContent();
	}

	public JSONObject getLessonJsonObject(){
		return lessonJsonObject;
	}

}
