/*
 * A ViewPager adapter with one page per teacher photo. The page count comes from the teacher
 * JSON's m_photo_count, and each page loads its photo through Picasso from a URL built from the
 * teacher id and page index. Image views are cached by that URL, so a page that is destroyed and
 * created again reuses the same view. setTeacherInfo swaps the JSON that both the count and the
 * URL read from.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evlanix.android.net.HttpClient;
import com.evlanix.valtevo.view.Utility;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class TeacherPhotoList extends PagerAdapter {
	/**
	 * The two %d slots take the teacher's user id and the zero-based page index.
	 */
	public static final String TEACHER_PHOTO_URL_FORMAT = "/userinfo/get_photo?user_id=%d&photo_index=%d&m=1";

	private Context mContext;

	private JSONObject mTeacherInfo = null;

	/**
	 * Views are only ever added to this cache, never removed.
	 */
	private Map<String, RoundedImageView> cachedPhotoViewsMap = new HashMap<String, RoundedImageView>();

	public TeacherPhotoList(Context context, JSONObject teacherInfo) {
		mContext = context;
		mTeacherInfo = teacherInfo;
	}

	@Override
	public int getCount() {
		// A missing m_photo_count yields 0, giving an empty pager.
		return mTeacherInfo.optInt("m_photo_count");
	}

	public String getPhotoUrl(int page) {
		// Locale.US keeps the numbers in ASCII digits whatever the device locale; id 42 and page 3
		// give "/userinfo/get_photo?user_id=42&photo_index=3&m=1" before createUrl is applied.
		String string = String.format(Locale.US, TEACHER_PHOTO_URL_FORMAT, getTeacherID(), page);
		return HttpClient.createUrl(string);
	}

	private int getTeacherID() {
		return mTeacherInfo.optInt("id");
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// instantiateItem returns the view itself as the page key, so plain identity is enough
		// here.
		return view == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		RoundedImageView v = getOrCreateRoundedImageView(position);
		Picasso.with(mContext).load(Uri.parse(getPhotoUrl(position))).config(Bitmap.Config.RGB_565)
				.fit().noPlaceholder().into(v);
		container.addView(v);
		return v;
	}
	
	public RoundedImageView getOrCreateRoundedImageView(int page){
		String photoUrl = getPhotoUrl(page);
		// Keyed by URL, so after setTeacherInfo changes the id, new views are created and the old
		// teacher's views stay in the map.
		RoundedImageView roundView = cachedPhotoViewsMap.get(photoUrl);
		if(roundView != null){
			return roundView;
		}
		roundView = new RoundedImageView(mContext);
		int radius = Utility.dip2Px(2, mContext);
		// Two corners get a 2dp radius and the other two stay square.
		roundView.setCornerRadius(radius, radius, 0, 0);
		roundView.setScaleType(ImageView.ScaleType.FIT_XY);
		roundView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		cachedPhotoViewsMap.put(photoUrl, roundView);
		return roundView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view leaves the pager but stays cached, ready for getOrCreateRoundedImageView to
		// hand back.
		container.removeView((View) object);
	}

	public void setTeacherInfo(JSONObject object) {
		// The count is not refreshed here; the pager only picks up the new JSON the next time it
		// queries the adapter.
		mTeacherInfo = object;
	}
}
