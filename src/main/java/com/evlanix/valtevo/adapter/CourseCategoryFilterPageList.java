/*
 * Extends the course list adapter with an optional banner row placed before every course row.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.valtevo.R;

public class CourseCategoryFilterPageList extends CourseList {
	boolean mHasBanner = false;

	public CourseCategoryFilterPageList(Context context) {
		super(context);
		mSingleColumnModeMaxCount = 0;
	}

	@Override
	public int getCount() {
		// With a banner there is one extra row, for example 5 courses give 6 rows.
		return mHasBanner ? super.getCount() + 1 : super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (position == 0 && mHasBanner) {
			return LayoutInflater.from(mContext).inflate(R.layout.view_banner,
					parent, false);
		} else {
			if (mHasBanner) {
				// Shifts past the banner row, so list position 3 maps to base item 2.
				position--;
			}
			return super.getView(position, convertView, parent);
		}
	}
}
